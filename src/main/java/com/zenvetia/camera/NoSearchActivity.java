package com.zenvetia.camera;

import android.app.Activity;

/**
 * An Activity on which the search key does nothing: the camera screens handle their own keys.
 */
public class NoSearchActivity extends Activity {

    @Override
    public boolean onSearchRequested() {
        return false;
    }
}
