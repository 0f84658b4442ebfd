// Stand-in for the old Dropbox SDK (com.dropbox.client2, API v1, not served), used by the app's
// com.zenvetia.cloudstorage.Dropbox only; see DropboxAPI. Only the members Dropbox calls.
package com.dropbox.client2;

/**
 * Told how many bytes of a transfer are done, of how many.
 */
public abstract class ProgressListener {
    public abstract void onProgress(long bytes, long total);
}
