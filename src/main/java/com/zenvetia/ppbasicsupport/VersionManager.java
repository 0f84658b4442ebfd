/*
 * Classifies the running app into one of the APP_VERSION codes by matching its package name, read
 * from the PackageManager, against a fixed list of prefixes. Callers get a plain int, which is 0
 * (WEUP) both when no prefix matches and when the lookup fails.
 */
package com.zenvetia.ppbasicsupport;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.zenvetia.ppbasicsupport.UIDefs.APP_VERSION;

public class VersionManager {

    private static final String TAG = "BasicVersionManager";

    /**
     * Prefixes are tested in the order written and the first match wins, so a name starting with
     * an earlier prefix never reaches a later one. Two different prefixes both map to EAST_CHT.
     */
    public static int getAppVersion(Context mContext) {
        int appFlag = 0;
        PackageManager manager;
        ApplicationInfo info;

        try {
            manager = mContext.getApplicationContext().getPackageManager();
            info = manager.getApplicationInfo(mContext.getPackageName(), 0);

            if (info.packageName.startsWith("com.zenvetia.bcr.worldcard.chinese")) {
                appFlag = APP_VERSION.EAST_CHT;
            } else if (info.packageName
                    .startsWith("com.zenvetia.bcr.worldcard.japanese")) {
                appFlag = APP_VERSION.EAST_JAP;
            } else if (info.packageName
                    .startsWith("com.zenvetia.bcr.worldcard.korean")) {
                appFlag = APP_VERSION.EAST_KSC;
            } else if (info.packageName
                    .startsWith("com.zenvetia.bcr.worldcard.amazon.lite")) {
                appFlag = APP_VERSION.EAST_CHT;
            }  else if (info.packageName.startsWith("com.zenvetia.bcr.worldcard.cloud")) {
                // Enterprise scan flag
                appFlag = APP_VERSION.ENTERPRISE;
            } else if (info.packageName
                    .startsWith("com.zenvetia.bcr.worldcard.salesforce")) {
                appFlag = APP_VERSION.WORLDCARD_SF;
            } else if (info.packageName
                    .startsWith("com.zenvetia.bcr.worldcard.outlook365")) {
                appFlag = APP_VERSION.WORLDCARD_OC365;
            } else if (info.packageName.startsWith("com.gigacloud.bcr.gigacard.cloud")) {
                appFlag = APP_VERSION.ENTERPRISE_GIGA;
            }
            else {
                appFlag = APP_VERSION.WEUP;
            }

        } catch (PackageManager.NameNotFoundException e) {
            // Failures are only logged; appFlag keeps its initial 0, the same value as WEUP, so
            // callers cannot tell a failed lookup from an unmatched package.
            e.printStackTrace();
            Log.d(TAG, "NameNotFoundException: " + e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "Exception: " + e.getMessage());
        }

        return appFlag;
    }

}
