/*
 * Stand-in for the OneDrive SDK for Android (com.onedrive.sdk, not served): Microsoft account sign-in. The stand-in signs in at once, with no screen: the account gets a fresh token, and logout drops it.
 * The stand-in drive keeps its files in a local folder (see extensions/LocalDrive); requests run at
 * once on the calling thread and callbacks are called there.
 */
package com.onedrive.sdk.authentication;

import android.app.Activity;

import com.onedrive.sdk.concurrency.ICallback;

import java.util.UUID;

public abstract class MSAAuthenticator implements IAuthenticator {
    private IAccountInfo mAccountInfo;

    public abstract String getClientId();

    public abstract String[] getScopes();

    @Override
    public synchronized IAccountInfo login(Activity activity) {
        final String token = getClientId() + ":" + UUID.randomUUID();
        mAccountInfo = new IAccountInfo() {
            @Override
            public AccountType getAccountType() {
                return AccountType.MicrosoftAccount;
            }

            @Override
            public String getAccessToken() {
                return token;
            }
        };
        return mAccountInfo;
    }

    @Override
    public synchronized IAccountInfo getAccountInfo() {
        return mAccountInfo;
    }

    @Override
    public void logout(ICallback<Void> callback) {
        synchronized (this) {
            mAccountInfo = null;
        }
        callback.success(null);
    }
}
