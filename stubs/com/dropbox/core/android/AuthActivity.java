/*
 * Stand-in for the sign-in screen of the Dropbox SDK (com.dropbox.core.android.AuthActivity of
 * dropbox-core-sdk, which opens the Dropbox app or a browser). This class takes the SDK's class's
 * place on the class path: the sign-in Auth started is already granted, so the screen closes at once
 * and the app that opened it comes back to the front and reads the token.
 */
package com.dropbox.core.android;

import android.app.Activity;
import android.os.Bundle;

public class AuthActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
