package com.zenvetia.bcr.worldcard;

import androidx.multidex.MultiDexApplication;

import com.zenvetia.bcr.worldcard.activities.MainActivity;
import com.zenvetia.bcr.worldcard.managers.VersionManager;
import com.zenvetia.ppbasicsupport.PPLog;
import com.zenvetia.ppbasicsupport.Utility;
import com.zenvetia.ppoutlook365support.Outlook365OAuthActivity;

/**
 * Runs once per process before any activity starts, so the Outlook 365 setup, the data move and
 * the log root are in place before MainActivity or LeadingActivity runs.
 */
public class WorldCard_SF_OL365 extends MultiDexApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        int appVersion = VersionManager.getAppVersion(this);
        // Outlook 365 edition
        if (appVersion == 7) {
            // Initiate this application to acquire business
            // card data in Outlook 365.
            Outlook365OAuthActivity.Initiate(this, MainActivity.class);
        }

        // Move the data files to the application's home directory
        Utility.MoveDataToHome(this, getPackageName());

        // Initiate PPLog utility
        PPLog.InitRootDir(this);
    }
}
