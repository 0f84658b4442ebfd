// Stand-in for the old Dropbox SDK (com.dropbox.client2, API v1, not served), used by the app's
// com.zenvetia.cloudstorage.Dropbox only; see DropboxAPI. Only the members Dropbox calls.
package com.dropbox.client2.exception;

/**
 * A download ended before the whole file came.
 */
public class DropboxPartialFileException extends DropboxException {
    public DropboxPartialFileException(long bytes) {
        super("Only " + bytes + " bytes came.");
    }
}
