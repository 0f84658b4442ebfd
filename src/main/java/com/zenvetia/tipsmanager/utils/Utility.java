package com.zenvetia.tipsmanager.utils;

import android.app.Activity;

public class Utility {
    /**
     * Height of the system status bar in pixels, 0 when the platform names none.
     */
    public static int getStatusBarHeight(Activity activity) {
        int result = 0;
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = activity.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
}
