/*
 * Holds the integer codes for the app variants; VersionManager.getAppVersion returns one of them,
 * chosen by package name, with WEUP (0) as its default.
 */
package com.zenvetia.ppbasicsupport;

public class UIDefs {
	public static final class APP_VERSION {
		public static final int WEUP 	= 0;
		public static final int EAST_CHT 	= 1;
		public static final int EAST_JAP 	= 2;
		public static final int EAST_KSC 	= 3;
		public static final int ENTERPRISE = 4;
		public static final int ENTERPRISE_GIGA = 5;
		public static final int WORLDCARD_SF = 6;
		public static final int WORLDCARD_OC365 = 7;
	}
}
