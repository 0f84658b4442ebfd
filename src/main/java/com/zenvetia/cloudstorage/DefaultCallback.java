package com.zenvetia.cloudstorage;

import android.content.Context;

import com.onedrive.sdk.concurrency.ICallback;
import com.onedrive.sdk.core.ClientException;

/**
 * OneDrive callback that does nothing unless a method is overridden; failures are logged.
 */
public class DefaultCallback<T> implements ICallback<T> {
    private final Context mContext;

    public DefaultCallback(Context context) {
        mContext = context;
    }

    @Override
    public void success(T result) {
    }

    @Override
    public void failure(ClientException error) {
        if (error != null) {
            android.util.Log.d(DefaultCallback.class.getName(), "" + error.getMessage());
        }
    }
}
