// Stand-in for the old Dropbox SDK (com.dropbox.client2, API v1, not served), used by the app's
// com.zenvetia.cloudstorage.Dropbox only; see DropboxAPI. Only the members Dropbox calls.
package com.dropbox.client2.exception;

/**
 * The session holds no OAuth2 token the server takes (not signed in, or an old OAuth1 pair).
 */
public class DropboxUnlinkedException extends DropboxException {
    public DropboxUnlinkedException() {
        super("The session is not linked to an account.");
    }
}
