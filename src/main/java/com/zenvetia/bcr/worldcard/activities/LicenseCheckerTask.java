package com.zenvetia.bcr.worldcard.activities;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

/**
 * Keeps a context and a handler. doInBackground always returns "ok", and none of the UI-thread
 * callbacks act on the result.
 */
public class LicenseCheckerTask extends AsyncTask<Void, Integer, String> {
    Context mContext = null;
    Handler mHandler = null;
    
    public LicenseCheckerTask(Context aContext, Handler aHandler) {
        mContext = aContext;
        
        mHandler = aHandler;
    }

    @Override
    protected void onPostExecute(String result) {
        // This is executed on UI thread.

    }

    @Override
    protected void onPreExecute() {
        // This is executed on UI thread.
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // This is executed on UI thread.


    }

    @Override
    protected String doInBackground(Void... params) {
        // This is executed on background thread. Do not put any UI related
        // stuffs here.

        return "ok";

    }
}
