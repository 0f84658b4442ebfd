/*
 * Stand-in for the sign-in of the Dropbox SDK (com.dropbox.core.android.Auth of dropbox-core-sdk,
 * which opens the Dropbox app or a browser). This class takes the SDK's place on the class path
 * (target/classes comes first): the sign-in is granted at once, with no network, and hands back a
 * fresh access token for the app key; its screen (the AuthActivity stand-in) closes at once, and
 * the app reads the token when it comes back to the front.
 */
package com.dropbox.core.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class Auth {
    private static String sToken;

    public static synchronized void startOAuth2Authentication(Context context, String appKey) {
        if (context == null || appKey == null || appKey.isEmpty()) {
            throw new IllegalArgumentException("'context' and 'appKey' can't be null");
        }
        sToken = "sl." + appKey + "." + UUID.randomUUID().toString().replace("-", "");
        Intent intent = new Intent(context, AuthActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * The token of the last sign-in, or null when none was granted.
     */
    public static synchronized String getOAuth2Token() {
        return sToken;
    }
}
