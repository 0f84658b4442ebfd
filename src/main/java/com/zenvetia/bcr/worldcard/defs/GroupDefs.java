package com.zenvetia.bcr.worldcard.defs;

public class GroupDefs {
	/**
	 * Title of the Android contacts system group of starred contacts; it is left out of the
	 * group lists of an account.
	 */
	public static final String STARRED_IN_ANDROID = "Starred in Android";

	/**
	 * Target category id meaning "the app's own categories" rather than a group of a phone
	 * contacts account.
	 */
	public static final long LOCAL_CATEGORY_INDEX = -1L;
}
