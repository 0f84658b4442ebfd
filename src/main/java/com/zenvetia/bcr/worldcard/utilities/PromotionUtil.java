package com.zenvetia.bcr.worldcard.utilities;

import android.content.Context;
import android.os.Build;

import com.zenvetia.bcr.worldcard.superstore.SuperStoreUtility;
import com.zenvetia.ppbasicsupport.Utility;

import java.util.Locale;

/**
 * The promotion page's address, as PromotionAdActivity builds it.
 */
public class PromotionUtil {
	private static final String MAIN_AD_NAME = "worldcardmobile";
	private static final String DOCK_AD_NAME = "phonekit";

	public static String getAdUrl(Context aContext, boolean aIsPhoneKit) {
		String url = "http://mobile.vendor-home.example/index.asp?OSType=Android&OSV=" + Build.VERSION.RELEASE + "&";
		url = url + "SWV=" + SuperStoreUtility.getBuildTime(aContext) + "&";
		url = url + "Product=" + (aIsPhoneKit ? DOCK_AD_NAME : MAIN_AD_NAME) + "&";
		url = url + "lang-ver=" + Locale.getDefault().getCountry() + "&";
		url = url + "Regional=" + Utility.convertIDToCode();
		return url;
	}
}
