// Stand-in for the old Dropbox SDK (com.dropbox.client2, API v1, not served), used by the app's
// com.zenvetia.cloudstorage.Dropbox only; see DropboxAPI. Only the members Dropbox calls.
package com.dropbox.client2.exception;

/**
 * The server refused a call: error is its HTTP status (401 bad token, 404 not found, 406 too many
 * entries, 403 any other refusal), reason its message. server and location are not told by the
 * Dropbox SDK this hands on to, so they stay null.
 */
public class DropboxServerException extends DropboxException {
    public final int error;
    public final String reason;
    public String server;
    public String location;

    public DropboxServerException(int error, String reason) {
        super(error + " " + reason);
        this.error = error;
        this.reason = reason;
    }
}
