package com.zenvetia.fileexplorer;

import android.os.AsyncTask;

/**
 * A thumbnail load of FEExternalFileAdapter and the row it was started for, kept so a recycled
 * row can cancel it.
 */
public class FERecordTask {
    public int position;
    public AsyncTask<?, ?, ?> asyncTask;

    public FERecordTask(int aPosition, AsyncTask<?, ?, ?> aAsyncTask) {
        position = aPosition;
        asyncTask = aAsyncTask;
    }
}
