/*
 * Stand-in for the OneDrive SDK for Android (com.onedrive.sdk, not served): client built after sign-in; its drive is the local folder files/OneDrive of the app.
 * The stand-in drive keeps its files in a local folder (see LocalDrive); requests run at once on
 * the calling thread and callbacks are called there.
 */
package com.onedrive.sdk.extensions;

import android.app.Activity;

import com.onedrive.sdk.authentication.IAuthenticator;
import com.onedrive.sdk.concurrency.ICallback;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.core.IClientConfig;

public class OneDriveClient implements IOneDriveClient {
    private final IAuthenticator mAuthenticator;
    private final LocalDrive mDrive;

    private OneDriveClient(IAuthenticator authenticator, LocalDrive drive) {
        mAuthenticator = authenticator;
        mDrive = drive;
    }

    @Override
    public IAuthenticator getAuthenticator() {
        return mAuthenticator;
    }

    @Override
    public DriveRequestBuilder getDrive() {
        return mAuthenticator.getAccountInfo() == null ? null : new DriveRequestBuilder(mDrive);
    }

    public static class Builder {
        private IClientConfig mConfig;

        public Builder fromConfig(IClientConfig config) {
            mConfig = config;
            return this;
        }

        public void loginAndBuildClient(Activity activity, ICallback<IOneDriveClient> callback) {
            try {
                if (mConfig.getAuthenticator().login(activity) == null) {
                    throw new ClientException("Sign-in failed.", null);
                }
                java.io.File folder = new java.io.File(activity.getFilesDir(), "OneDrive");
                if (!folder.isDirectory() && !folder.mkdirs()) {
                    throw new ClientException("Cannot open the drive folder.", null);
                }
                callback.success(new OneDriveClient(mConfig.getAuthenticator(), new LocalDrive(folder)));
            } catch (ClientException e) {
                callback.failure(e);
            }
        }
    }
}
