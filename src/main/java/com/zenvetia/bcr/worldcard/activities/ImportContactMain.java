/*
 * Lets the user pick an account in ImportAccountFragment as the first step of importing phone
 * contacts, and its back button cancels. When a child started with request code 100 returns
 * RESULT_OK, that OK is passed on and this screen closes.
 */
package com.zenvetia.bcr.worldcard.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zenvetia.bcr.worldcard.interfaces.exchange.ImportAccountFragment;
import com.zenvetia.bcr.worldcard.outlook365.R;

public class ImportContactMain extends FragmentActivity {
    /**
     * Extra keys shared with ContactListActivity, which reads the account name and category under
     * them.
     */
    public static String ACCOUNT_NAME = "ACCOUNT_NAME";
    public static String ACCOUNT_CATEGORY = "ACCOUNT_CATEGORY";
    
    /**
     * The same value 9020 that ImportActivity checks in onActivityResult before passing OK up.
     */
    public static final int REQUEST_CODE_IMPORT = 9020;
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 100 && resultCode == RESULT_OK){
            setResult(RESULT_OK);
            finish();


        }

    
    }

    @Override
    public void onCreate(Bundle aIcicle) {
        super.onCreate(aIcicle);
        setContentView(R.layout.import_phone_contact);

        ((FrameLayout)findViewById(R.id.frameLayout_BackButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        
        // Added fresh on every onCreate; replace() drops any fragment restored into the container
        // after recreation.
        ImportAccountFragment importAccountFragment = new ImportAccountFragment();
        
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.linearLayout_container, importAccountFragment);
        fragmentTransaction.commit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }
}
