package com.zenvetia.bcr.worldcard.utilities;

import android.content.Context;
import android.util.Log;

/**
 * Usage traces ("CardView/phone", "Save_Card/Contacts/Create", ...). Nothing is sent anywhere:
 * each trace is written to the log, prefixed with the app set by setPiwikInfo.
 */
public class PiWikTraceUtil {
	private static final String TAG = "PiWikTraceUtil";

	private String mAppName = "";

	public void setPiwikInfo(Context aContext) {
		if (aContext != null) {
			mAppName = aContext.getPackageName();
		}
	}

	public void sendTrace(String aPath) {
		Log.i(TAG, mAppName + "/" + aPath);
	}
}
