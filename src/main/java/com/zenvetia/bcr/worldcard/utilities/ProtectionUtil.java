package com.zenvetia.bcr.worldcard.utilities;

import android.content.Context;

import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;

public class ProtectionUtil {
	/**
	 * True when this install holds a licence key (AppPreferenceManager.setLicenseKey stored it
	 * after a licence check passed).
	 */
	public static boolean checkLicense(Context aContext) {
		return AppPreferenceManager.getInstance().hasLicenseKey(aContext);
	}
}
