/*
 * Builds a plain-text diagnostic report for user feedback, and separately writes memory figures to
 * the Android log. getFeedbackInfo appends "KEY = value" lines in a fixed order: device and OS,
 * app preferences, accounts, network, camera sizes, then contact groups. It calls the private
 * helpers for available memory, operator name and network type. getNetworkType may ask for
 * READ_PHONE_STATE and block its calling thread until the permission callback reports back, so the
 * whole report can wait on the user. logMemoryInfo writes its figures to the log and returns
 * nothing.
 */
package com.zenvetia.bcr.worldcard.utilities;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.hardware.Camera;
import android.os.Build;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;

import com.google.android.datatransport.cct.internal.NetworkConnectionInfo;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.VersionManager;
import com.zenvetia.bcr.worldcard.managers.database.MySetting;
import com.zenvetia.bcr.worldcard.outlook365.R;
import com.zenvetia.ppbasicsupport.NetworkUtil;
import com.zenvetia.ppbasicsupport.PPLog;
import com.zenvetia.ppbasicsupport.PermissionHelper;

import java.util.List;

public class LogUtil {

    public static void writeToFile(Context aContext, String aDataText) {
    }

    public static void writeToLogFile(Context aContext, String aDataText) {
    }

    public static void writeToTimeFile(Context aContext, String aDataText) {
    }

    public static void writeToPhotoFile(Context aContext, String aDataText) {
    }

	public static void writeToLogMemory(Context aContext, String aDataText) {
	}

    /**
     * The report is one growing string in which every entry ends with "\n", with the title and a
     * separator line first. A RuntimeException from the camera section returns the text built up
     * to that point, so the contact group section appears only when the camera section completes.
     */
    public static String getFeedbackInfo(Context aContext, String aPromptTitle, boolean aIsLitePurchased) {
        String versionInfo = aPromptTitle + "\n";
        versionInfo += "=================================\n";
        // Tablet/Model informations.
        versionInfo += "MANUFACTURER = " + android.os.Build.MANUFACTURER + "\n";
        versionInfo += "MODEL = " + android.os.Build.MODEL + "\n";
        versionInfo += "AD = " + PromotionUtil.getAdUrl(aContext, false) + "\n";
        versionInfo += "AD phonekit = " + PromotionUtil.getAdUrl(aContext, true) + "\n";
        // Android system informations.
        versionInfo += "VERSION.SDK = " + Build.VERSION.SDK + "\n";
        versionInfo += "VERSION.RELEASE = " + Build.VERSION.RELEASE + "\n";
        // AM informations.
        versionInfo += "PACKAGE_NAME = " + aContext.getApplicationInfo().packageName + "\n";
        // Other informations.
        versionInfo += "TIME_ZONE = " + java.util.TimeZone.getDefault().getDisplayName() + "\n";
        versionInfo += "LOCALE COUNTRY = " + java.util.Locale.getDefault().getCountry() + "\n";
        versionInfo += "LOCALE LANGUAGE = " + java.util.Locale.getDefault().getDisplayLanguage() + "\n";
        // Sync method.
        versionInfo += "SYNC_METHOD = " + AppPreferenceManager.getInstance().getSyncMethod(aContext) + "\n";
        // Sync start time.
        versionInfo += "SYNC_START_TIME = " + MySetting.queryData(104) + "\n";
        // Sync Finish time.
        versionInfo += "SYNC_FINISH_TIME = " + MySetting.queryData(101) + "\n";
        // AM version code.
        try {
            // If the package lookup fails, the stack trace is printed and the version line is left
            // out, and the rest of the report is still built.
            versionInfo += "APP VersionCode = " +
                    aContext.getPackageManager().getPackageInfo(
                            aContext.getApplicationContext().getPackageName(), 0).versionCode + "\n";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Screen size informations.
        WindowManager winMgr = (WindowManager) aContext.getSystemService(Context.WINDOW_SERVICE);
        // With no WindowManager the two screen lines are left out rather than failing the report.
        if (winMgr != null) {
            versionInfo += "SCREEN WIDTH = " + winMgr.getDefaultDisplay().getWidth() + "\n";
            versionInfo += "SCREEN HEIGHT = " + winMgr.getDefaultDisplay().getHeight() + "\n";
        }
        // Available RAM (Amount of available memory in Bytes)
        versionInfo += "AVAILABLE MEMORY = " + getMemoryInfo(aContext) + "\n";

        // Account informations.
        AccountManager accountManager = AccountManager.get(aContext);
        // Only the type of each account is reported, indexed from zero, so two accounts give
        // ACCOUNT TYPE[0] and ACCOUNT TYPE[1].
        if (accountManager != null) {
            Account[] list = accountManager.getAccounts();
            if (list != null) {
                for (int i = 0; i < list.length; i++) {
                    versionInfo += "ACCOUNT TYPE[" + i + "] = " + list[i].type + "\n";
                }
            }
        }
        // Account settings.
        versionInfo += "getExportToSystemValue = " + AppPreferenceManager.getInstance().getExportToContact(aContext) + "\n";
        versionInfo += "getTargetAccountCategory = " + AppPreferenceManager.getInstance().getTargetAccountCategory(aContext) + "\n";
        versionInfo += "getTargetAccountName = " + AppPreferenceManager.getInstance().getTargetAccountName(aContext) + "\n";
        versionInfo += "getTargetAccountType = " + AppPreferenceManager.getInstance().getTargetAccountType(aContext) + "\n";
        versionInfo += "getIsMotoBlur = " + AppPreferenceManager.getInstance().getIsMotoBlur(aContext) + "\n";
        versionInfo += "getKernelVersion = " + AppPreferenceManager.getInstance().getKernelVersion(aContext) + "\n";

        // Cardholder informations.
        versionInfo += "getIndexByName = " + AppPreferenceManager.getInstance().getWesternNameOrder(aContext) + "\n";
        versionInfo += "getCardholderCategoryID = " + AppPreferenceManager.getInstance().getCardholderCategoryID(aContext) + "\n";
        versionInfo += "getExportLang = " + AppPreferenceManager.getInstance().getExportLang(aContext) + "\n";

        // System UI language.
        versionInfo += "getDefaultUiLang = " + VersionManager.getSystemLang(aContext) + "\n";

        // Network informations.
        versionInfo += "network name (telephony) = " + getNetworkName(aContext) + "\n";
        // This call can show a permission request and wait for the answer, so the remaining
        // sections are built only after the user responds.
        versionInfo += "network type (telephony) = " + getNetworkType(aContext) + "\n";
        versionInfo += "network type = " + NetworkUtil.getNetworkTypeName(aContext) + "\n";

        // Camera informations.
        Camera camera = null;
        try {
            // Camera.open opens the first back-facing camera, returns null when there is none and
            // throws RuntimeException when the camera is unavailable, which leads to the early
            // return below.
            camera = Camera.open();
            if (camera != null) {
                final Camera.Parameters param = camera.getParameters();

                List<Camera.Size> previewList = param.getSupportedPreviewSizes();
                if (previewList != null && previewList.size() > 0) {
                    // Each supported preview size adds a WIDTH line and a HEIGHT line under the
                    // same index, so three sizes give six lines, CAMERA[0] to CAMERA[2].
                    for (int i = 0; i < previewList.size(); i++) {
                        versionInfo += "CAMERA[" + i + "].WIDTH = " + param.getSupportedPreviewSizes().get(i).width + "\n";
                        versionInfo += "CAMERA[" + i + "].HEIGHT = " + param.getSupportedPreviewSizes().get(i).height + "\n";
                    }
                }
                List<Camera.Size> jpgList = param.getSupportedPictureSizes();
                if (jpgList != null && jpgList.size() > 0) {
                    // Picture sizes follow the same pattern as preview sizes but under the JPG
                    // prefix.
                    for (int i = 0; i < jpgList.size(); i++) {
                        versionInfo += "JPG[" + i + "].WIDTH = " + param.getSupportedPictureSizes().get(i).width + "\n";
                        versionInfo += "JPG[" + i + "].HEIGHT = " + param.getSupportedPictureSizes().get(i).height + "\n";
                    }
                }

                // Focus areas are read only on API 14 and later, and are listed only when the
                // device supports at least one. The loop also guards against getFocusAreas
                // returning null.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    versionInfo += "CAMERA MaxNumFocusAreas = " + param.getMaxNumFocusAreas() + "\n";
                    if (param.getMaxNumFocusAreas() > 0) {
                        List<Camera.Area> focusAreas = param.getFocusAreas();
                        for (int a = 0; focusAreas != null && a < focusAreas.size(); a++) {
                            Camera.Area area = focusAreas.get(a);
                            versionInfo += "CAMERA FOCUS AREA WEIGHT = " + area.weight + "\n";
                            versionInfo += "CAMERA FOCUS AREA LEFT = " + area.rect.left + "\n";
                            versionInfo += "CAMERA FOCUS AREA TOP = " + area.rect.top + "\n";
                            versionInfo += "CAMERA FOCUS AREA RIGHT = " + area.rect.right + "\n";
                            versionInfo += "CAMERA FOCUS AREA BOTTOM = " + area.rect.bottom + "\n";
                        }
                    }
                }
                // The camera is released before the contact query, so it is free again once the
                // camera section is done.
                camera.release();
            }
        } catch (RuntimeException ex) {
            // The camera is released on failure too, because a camera opened before the exception
            // would otherwise stay held.
            if (camera != null) {
                camera.release();
            }
            return versionInfo;
        }

        // Sync group.
        final String[] displayFields = {
                ContactsContract.Groups.ACCOUNT_TYPE,
                ContactsContract.Groups.ACCOUNT_NAME,
                ContactsContract.Groups.TITLE,
                ContactsContract.Groups._ID,
                ContactsContract.Groups.SYNC1,
                ContactsContract.Groups.SYNC3};

        // The columns are read by position below, 0 to 5 in the order of displayFields, so the
        // array and the getString indices must change together. Rows come back sorted by group
        // _ID.
        Cursor cursor = aContext.getContentResolver().query(ContactsContract.Groups.CONTENT_URI, displayFields, null, null, ContactsContract.Groups._ID);
        if (cursor != null) {
            versionInfo += "getCount = " + cursor.getCount() + "\n";

            while (cursor.moveToNext()) {
                versionInfo += "Account TYPE = " + cursor.getString(0) + "\n";
                versionInfo += "Account NAME = " + cursor.getString(1) + "\n";
                versionInfo += "Account TITLE = " + cursor.getString(2) + "\n";
                versionInfo += "Account ID = " + cursor.getString(3) + "\n";
                versionInfo += "Account SYNC1 = " + cursor.getString(4) + "\n";
                versionInfo += "Account SYNC3 = " + cursor.getString(5) + "\n";
            }
            // The cursor is closed only after every row has been appended.
            cursor.close();
        }

        return versionInfo;
    }

    /**
     * Returns the system's available memory in bytes, or -1 when no ActivityManager is returned.
     */
    private static long getMemoryInfo(Context aContext) {
        ActivityManager am = (ActivityManager) aContext.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            ActivityManager.MemoryInfo minfo = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(minfo);
            return minfo.availMem;
        }
        return -1;
    }

    /**
     * Returns the operator name from TelephonyManager, or "unknown" when the service is
     * unavailable.
     */
    private static String getNetworkName(Context aContext) {
        TelephonyManager localTelephonyManager = (TelephonyManager) aContext.getSystemService(Context.TELEPHONY_SERVICE);
        if (localTelephonyManager != null) {
            return localTelephonyManager.getNetworkOperatorName();
        }
        return "unknown";
    }

    /**
     * Returns the TelephonyManager network type, or the NONE value from NetworkConnectionInfo when
     * there is no telephony service or the permission is refused. The type parameter T exists only
     * to cast aContext for PermissionHelper, so callers should pass a context that also implements
     * ActivityCompat.OnRequestPermissionsResultCallback.
     */
    private static <T extends Context & ActivityCompat.OnRequestPermissionsResultCallback> int getNetworkType(Context aContext) {
        TelephonyManager localTelephonyManager = (TelephonyManager) aContext.getSystemService(Context.TELEPHONY_SERVICE);
        if (localTelephonyManager != null) {
            // flags[0] is the object that is locked and waited on, and flags[1] is the completion
            // flag the callback sets. Using an array lets the lambda change it.
            final Boolean []flags = {false, false};
            if (ActivityCompat.checkSelfPermission(aContext, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                final String[] permissions = {android.Manifest.permission.READ_PHONE_STATE};
                String title = aContext.getString(com.zenvetia.piwikaar.R.string.app_name);
                String msgs = aContext.getString(R.string.Com_permissions_read_phone_state_reason);
                String[] manualInstructions = {aContext.getString(R.string.Com_permissions_manual_read_phone_state)};
                PermissionHelper.requestPermissionsWithCallback((T) aContext, permissions, R.id.Request_Read_Phone_State,
                        title, msgs, 0, manualInstructions, (requestCode, permissions1, grantResults) -> {
                            // The callback logs each requested permission with its grant result,
                            // then sets the completion flag and wakes the waiter. It acts only on
                            // the Request_Read_Phone_State code, so any other code leaves the
                            // waiter blocked.
                            PPLog.releaseLog("SampleDebugGo", "獲取權限的結果, id 是否符合? " + (requestCode == R.id.Request_Read_Phone_State));
                            if (requestCode == R.id.Request_Read_Phone_State) {
                                for (int index = 0; index < permissions1.length; index++) {
                                    PPLog.releaseLog("SampleDebugGo", "權限 : " + permissions1[index]);
                                    PPLog.releaseLog("SampleDebugGo", "授權 : " + grantResults[index]);
                                }
                                synchronized (flags[0]) {
                                    flags[1] = true;
                                    flags[0].notifyAll();
                                }
                            }
                        });

                // Block until the permission callback has reported back.
                synchronized (flags[0]) {
                    // The loop waits in 100 ms slices and rechecks flags[1] each time, so a notify
                    // that arrives before the wait begins still ends the loop within one slice. An
                    // interrupt is printed and the loop carries on. The loop exits only after the
                    // callback has run.
                    while (true) {
                        try {
                            flags[0].wait(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (flags[1] == true) {
                            break;
                        }
                    }
                    // The permission is checked again here because the callback only signals
                    // completion, and its grant results are logged but not used.
                    if (ActivityCompat.checkSelfPermission(aContext, android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                        return localTelephonyManager.getNetworkType();
                    } else {
                        return NetworkConnectionInfo.NetworkType.NONE.getValue();
                    }
                }
            } else {
                // When the permission is already granted, the network type is returned without any
                // prompt or wait.
                return localTelephonyManager.getNetworkType();
            }
        }
        return NetworkConnectionInfo.NetworkType.NONE.getValue();
    }

	/**
	 * Log the ram information of system.
	 */
	public static void logMemoryInfo(Context aContext, String TAG) {
		// getMemoryClass gives the app's heap limit in megabytes. MemoryInfo reports system-wide
		// available memory, the low-memory flag and its threshold, in bytes.
		final ActivityManager activityManager = (ActivityManager) aContext.getSystemService(Context.ACTIVITY_SERVICE);
		final int memoryClass = activityManager.getMemoryClass();

		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(memoryInfo);

		Log.i(TAG, "\n------------ RAM -------------");
		Log.i(TAG, "mem class: " + memoryClass);
		Log.i(TAG, "mem avail: " + memoryInfo.availMem);
		Log.i(TAG, "low mem:   " + memoryInfo.lowMemory);
		Log.i(TAG, "threshold: " + memoryInfo.threshold);

		Runtime runtime = Runtime.getRuntime();

		// Dividing by 1048576 (1024 × 1024) turns bytes into whole megabytes and drops the
		// remainder, so 5,000,000 bytes is logged as 4. Used memory is total minus free heap, so
		// 64 MB total with 20 MB free logs 44.
		Log.i(TAG, "Used Memory:  " + (runtime.totalMemory() - runtime.freeMemory()) / 1048576L);
		Log.i(TAG, "Free Memory:  " + runtime.freeMemory() / 1048576L);
		Log.i(TAG, "Total Memory: " + runtime.totalMemory() / 1048576L);
		Log.i(TAG, "Max Memory:   " + runtime.maxMemory() / 1048576L);
	}
}
