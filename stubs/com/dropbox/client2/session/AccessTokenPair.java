// Stand-in for the old Dropbox SDK (com.dropbox.client2, API v1, not served), used by the app's
// com.zenvetia.cloudstorage.Dropbox only; see DropboxAPI. Only the members Dropbox calls.
package com.dropbox.client2.session;

/**
 * An OAuth1 token and its secret, as stored from an old sign-in; the server this hands on to takes
 * OAuth2 tokens only, so a session holding just this pair is refused as unlinked.
 */
public class AccessTokenPair {
    public final String key;
    public final String secret;

    public AccessTokenPair(String key, String secret) {
        this.key = key;
        this.secret = secret;
    }
}
