/*
 * Hosts SettingFragment in a container and returns RESULT_OK to the caller whether the user leaves
 * by the on-screen back frame or by the hardware Back key.
 */
package com.zenvetia.bcr.worldcard.activities;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.zenvetia.bcr.worldcard.interfaces.setting.SettingFragment;
import com.zenvetia.bcr.worldcard.outlook365.R;

public class SettingActivity extends FragmentActivity {
    public static final int REQUEST_CODE_SETTING = 9009;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_setting);
        FrameLayout sBackButton = (FrameLayout) this.findViewById(R.id.frameLayout_BackButton);
        sBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View aView) {
                SettingActivity.this.setResult(RESULT_OK);
                SettingActivity.this.finish();
            }
        });
        // Uses the platform fragment manager rather than the support one, so SettingFragment has
        // to be a platform fragment for this to compile.
        getFragmentManager().beginTransaction().replace(R.id.frameLayout_SettingFragment, new SettingFragment()).commit();
    }

    @Override
    public boolean onKeyDown(int aKeyCode, KeyEvent aEvent) {
        // Back is consumed and always reports RESULT_OK, matching the on-screen button.
        if (aKeyCode == KeyEvent.KEYCODE_BACK) {
            this.setResult(RESULT_OK);
            this.finish();
            return true;
        }
        return super.onKeyDown(aKeyCode, aEvent);
    }
}
