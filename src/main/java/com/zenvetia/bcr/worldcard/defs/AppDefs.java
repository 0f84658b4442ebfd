/*
 * Holds application-wide constants: a debug switch, intent action and extra keys, activity request
 * codes, file suffixes and network-type codes. It has no logic. Its static final primitives and
 * strings are copied into the classes that use them when those classes are built, so a changed
 * value only takes effect once those classes are built again.
 */
package com.zenvetia.bcr.worldcard.defs;

/**
 * A class defines some system-wide global variables for this application.
 */
public class AppDefs {
	/**
	 * Fixed at false; code that tests it takes its debug branch only after this is changed and the
	 * app is rebuilt.
	 */
	public static final boolean ENABLE_DEBUG = false;
	
	// For company special build
	public static final String PACKAGE_ACTION = "";

	/**
	 * Notification
	 */
	public static final int NOTIFY_INTERVAL_TIME = 5000;
	public static final String ACTION_NOTIFICATION = "ZenveTiaActionNotification";
	public static final String ACTION_NOTIFICATION_DESTORY = "ZenveTiaActionNotificationDestory";

	/**
	 * Import data
	 */
	public static final String INTENT_IMPORT_DATA = "import_data";
	public static final String INTENT_BATCH_RECOGNIZE = "batch_recognize";
	
	
	/**
	 * Search
	 */
	public static final String TAG_FRAGMENT_SEARCH_CONATCT_FIELD = "add_search_contact_field";
	public static final String TAG_FRAGMENT_SEARCH_CUSTOM_FIELD = "add_search_custom_field";
	
	/**
	 * Intent Update Action
	 */
	public static final String INTENT_UPDATE_ACTION = "com.zenvetia.update";
	/**
	 * These short strings serve as keys alongside INTENT_UPDATE_ACTION, so sender and receiver
	 * must use the same constant, not a retyped literal.
	 */
	public static final String INTENT_UPDATE_NOTIFY = "notify_update";
	public static final String INTENT_UPDATE_SETTING = "setting_update";
	public static final String INTENT_UPDATE_GROUP = "group_id";
	public static final String INTENT_UPDATE_CARD = "card_id";
	public static final String INTENT_UPDATE_CARD_MODIFIED = "card_modified";
	public static final String INTENT_UPDATE_CARD_DELETED = "card_deleted";
	public static final String INTENT_UPDATE_CARD_NUMBER = "card_number";
	public static final String INTENT_UPDATE_CATEGORY = "update_category";
	public static final String INTENT_UPDATE_CARD_CATEGORY = "card_category";
	
	/**
	 * Request codes into the specified activity
	 */
	public static final int INAPPBILLING_INTENT_REQUESTCODE = 1001;
	public static final int CHUNGHWA_INTENT_REQUESTCODE = 1002;
	public static final int ACTIVE_CODE_MESSAGE = 1003;
	public static final int LVL_MESSAGE =1004;
	public static final String ACTION_QUERY_SUBSCRIPTION_STATUS = "query_subscription_status";

    public static final String GMAIL_TYPE = "com.google";
	/**
	 * Both suffixes include the leading dot, so they can be matched against the end of a file name
	 * as they stand.
	 */
	public static final String VCARD_VCF_TAG = ".vcf";
	public static final String WCXF_TAG = ".wcxf";

	/**
	 * Network kinds as plain ints, with 0 meaning no network and 1 to 3 rising by generation.
	 */
	public static final class NETWORK_TYPE {
		public static final int NONE = 0;
		public static final int MOBILE_2G = 1;
		public static final int MOBILE_3G = 2;
		public static final int MOBILE_4G = 3;
	}
	
	public static final String LOGO_TAG = "Contoso";

	public static final String CHUNGHWA_CHS_NAME = "\u5317\u98ce";
	public static final String CHUNGHWA_CHT_NAME = "\u5317\u98a8";
	public static final String CHUNGHWA_EN_NAME = "Northwind";

	public static final int GOOGLE_API_VERSION = 1;
	public static final int FIXED_BUG_VERSION = 1;

    public static final String WC_SF = "com.zenvetia.bcr.worldcard.salesforce"; // World Card Salesforce
    public static final String WC_OL365 = "com.zenvetia.bcr.worldcard.outlook365"; // World Card Office 365
}
