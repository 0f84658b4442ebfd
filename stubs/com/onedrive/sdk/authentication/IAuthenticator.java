/*
 * Stand-in for the OneDrive SDK for Android (com.onedrive.sdk, not served): sign-in of a client.
 * The stand-in drive keeps its files in a local folder (see extensions/LocalDrive); requests run at
 * once on the calling thread and callbacks are called there.
 */
package com.onedrive.sdk.authentication;

import android.app.Activity;

import com.onedrive.sdk.concurrency.ICallback;

public interface IAuthenticator {
    IAccountInfo login(Activity activity);

    IAccountInfo getAccountInfo();

    void logout(ICallback<Void> callback);
}
