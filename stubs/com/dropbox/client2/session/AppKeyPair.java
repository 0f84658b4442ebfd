// Stand-in for the old Dropbox SDK (com.dropbox.client2, API v1, not served), used by the app's
// com.zenvetia.cloudstorage.Dropbox only; see DropboxAPI. Only the members Dropbox calls.
package com.dropbox.client2.session;

/**
 * The app's key; the sign-in this hands on to (the Dropbox SDK's Auth) needs no secret.
 */
public class AppKeyPair {
    public final String key;

    public AppKeyPair(String key, String secret) {
        this.key = key;
    }
}
