/*
 * Stand-in for the sign-in of the Dropbox SDK (com.dropbox.core.android.Auth of dropbox-core-sdk,
 * which opens the Dropbox app or a browser). This class takes the SDK's place on the class path
 * (target/classes comes first): the sign-in is granted at once, with no screen and no network, and
 * hands back a fresh access token for the app key; the app reads it when it comes back to the
 * front.
 */
package com.dropbox.core.android;

import android.content.Context;

import java.util.UUID;

public class Auth {
    private static String sToken;

    public static synchronized void startOAuth2Authentication(Context context, String appKey) {
        if (context == null || appKey == null || appKey.isEmpty()) {
            throw new IllegalArgumentException("'context' and 'appKey' can't be null");
        }
        sToken = "sl." + appKey + "." + UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * The token of the last sign-in, or null when none was granted.
     */
    public static synchronized String getOAuth2Token() {
        return sToken;
    }
}
