package com.zenvetia.cloudstorage;

import android.content.Context;

/**
 * Provider 7, Google Drive reached through Google sign-in: the account and token it signs in with
 * are kept and used exactly as GoogleDrive (provider 3) keeps and uses them, so it hands every
 * request on to GoogleDrive.
 */
public class GoogleDriveSignIn {

    private GoogleDriveSignIn() {
    }

    public static CloudBase getInstance() {
        return GoogleDrive.getInstance();
    }

    /**
     * The sign-in result is read once; no client stays connected after it.
     */
    public static void disConnectApi() {
    }

    public static boolean storeName(Context context, String name) {
        return GoogleDrive.storeName(context, name);
    }

    public static boolean storeToken(Context context, String token) {
        return GoogleDrive.storeToken(context, token);
    }

    protected static class LoginTask extends GoogleDrive.LoginTask {
        protected LoginTask(Context contextForUI, Context contextForAuth, int id) {
            super(contextForUI, contextForAuth, id);
        }
    }
}
