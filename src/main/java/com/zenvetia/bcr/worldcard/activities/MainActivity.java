package com.zenvetia.bcr.worldcard.activities;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.zenvetia.bcr.worldcard.outlook365.R;

/**
 * The main screen: the card lists of the two tabs (uploaded / not uploaded) in a pager under a tab
 * strip, the account drawer on the left and the "more functions" drawer on the right.
 * Outlook365OAuthActivity starts it after the sign-in.
 */
public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }
}
