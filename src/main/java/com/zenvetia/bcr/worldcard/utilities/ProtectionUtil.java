package com.zenvetia.bcr.worldcard.utilities;

import android.content.Context;

import com.zenvetia.bcr.license.PPLicenseChecker;

import java.io.File;

/**
 * Licence state of the app on this device.
 */
public class ProtectionUtil {

    /**
     * True when an activation code was accepted by the licence server on this device, i.e. the
     * activation file PPLicenseChecker keeps is in the app's data folder.
     */
    public static boolean checkLicense(final Context aContext) {
        return new File(aContext.getApplicationInfo().dataDir, PPLicenseChecker.CODE_FILE).isFile();
    }
}
