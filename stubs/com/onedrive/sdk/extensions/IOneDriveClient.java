/*
 * Stand-in for the OneDrive SDK for Android (com.onedrive.sdk, not served): a signed-in client.
 * The stand-in drive keeps its files in a local folder (see LocalDrive); requests run at once on
 * the calling thread and callbacks are called there.
 */
package com.onedrive.sdk.extensions;

import com.onedrive.sdk.authentication.IAuthenticator;

public interface IOneDriveClient {
    IAuthenticator getAuthenticator();

    /**
     * Null once the account has signed out.
     */
    DriveRequestBuilder getDrive();
}
