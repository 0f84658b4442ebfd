/*
 * Hosts FavoritesEditorFragment and reports RESULT_OK to its caller whenever back closes it.
 */
package com.zenvetia.bcr.worldcard.activities;

import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zenvetia.bcr.worldcard.interfaces.favoriteseditor.FavoritesEditorFragment;
import com.zenvetia.bcr.worldcard.outlook365.R;

/**
 * This activity hosts the favorites editor fragment.
 */
public class FavoritesEditorActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_favoriteseditor);
        
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // A fresh fragment is added on every onCreate, also after recreation, and replace() drops
        // the one restored into the container.
        FavoritesEditorFragment favoritesEditorFragment = FavoritesEditorFragment.newInstance();
        fragmentTransaction.replace(R.id.frameLayout_FavoritesEditorFragment, favoritesEditorFragment);
        fragmentTransaction.commit();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            
            // Back always answers OK, so the result does not tell the caller whether anything was
            // edited; returning true keeps the default back handling from also running.
            setResult(RESULT_OK);
            finish();
            return true;
            
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
