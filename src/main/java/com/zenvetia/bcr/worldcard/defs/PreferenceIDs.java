/*
 * Fixes, as compile-time String constants, the exact text of the keys under which the app's
 * settings, flags and records are saved, plus a few small int code sets and a nested set of
 * extra-key names. Nothing here reads or writes a stored value, keeps state or needs calls in any
 * order. Only the text of a key decides which entry it addresses; the Java field name does not.
 * Each static final field set from a literal is inlined into the classes that use it, so a changed
 * value reaches only the callers that are recompiled.
 */
package com.zenvetia.bcr.worldcard.defs;

/*
 * The IDs for the shared preference. 
 */
public class PreferenceIDs {

	/**
	 * Restore details are split into three keys: storage, its user name and time. Backup details
	 * are split into four: storage, user name, time and file size. The last two backup keys sit
	 * further down, among the three CHUNGHWA_ keys.
	 */
	public static final String LAST_RESTORE_STORAGE_USERNAME = "last_restore_storage_username";
	public static final String LAST_RESTORE_STORAGE          = "last_restore_storage";
	public static final String LAST_RESTORE_TIME             = "last_restore_time";
	public static final String LAST_BACKUP_STORAGE_USERNAME  = "last_backup_storage_username";
	public static final String LAST_BACKUP_STORAGE           = "last_backup_storage";
    public static final String IS_BUY_PHONEKIT               = "is_buy_phonekit";
    /**
     * These three keys have different strings, so each one addresses its own entry; a time kept
     * under one is never read back through another.
     */
    public static final String CHUNGHWA_DOUBLE_CHECK_TIME    = "chunghwa_double_check_time";
    public static final String CHUNGHWA_CACHE_TIMES          = "chunghwa_cache_times";
    public static final String CHUNGHWA_CHECK_TIME           = "chunghwa_check_time";
    public static final String LAST_BACKUP_TIME              = "last_backup_time";
    public static final String LAST_BACKUP_FILE_SIZE         = "last_backup_file_size";
    public static final String CHUNGHWA_DISABLE_BUTTON       = "chunghwa_disable_button";
    
    /*
     * Purchase
     */
	public static final String IAP_ACCOUNT                   = "iap_account_key";
	/**
	 * The activation mode, code, account and date are four separate keys, so the state they
	 * describe is spread over four entries rather than held in one.
	 */
	public static final String ACTIVATION_MODE               = "activation_mode_key";
	public static final String ACTIVATION_CODE               = "activation_code_key";
	public static final String ACTIVATION_ACCOUNT            = "activation_account_key";
	public static final String ACTIVATION_DATE               = "activation_date_key";
	public static final String ORDER_TOKEN                   = "purchase_order_token";
	
	public static final String PROMOTION_AD_DATE             = "promotion_ad_date_key";
	
	public static final String UI_LANGUAGE                   = "ui_language_key";
	public static final String EXPORT_LANGUAGE               = "export_language_key";
	public static final String ACTIVE_CODE_KEY               = "main_setting_accode_key";
    public static final String RECOGNIZE_LANGUAGE            = "recognize_language_key";

    public static final String BACK_RECOGNIZE_LANGUAGE       = "back_recognize_language_key";
    /**
     * The strings of the PHONEKIT_ keys start with either dock_ or main_setting_, never phonekit_.
     * A search of stored keys by a phonekit prefix would match none of them.
     */
    public static final String PHONEKIT_AUTO_KEY             = "dock_auto_mode_key";

    public static final String CAPTURE_MODE                  = "capture_mode_key";
    public static final String CARD_SIDE_MODE                = "card_side_mode";
	public static final String PHONEKIT_SETTING_AUTO_KEY     = "main_setting_dock_mode_key";
	/**
	 * Unlike most keys here, this value and the next contain spaces and capitals. A key matches
	 * only by its full, case-sensitive text, so it must be kept exactly as written.
	 */
	public static final String MAX_CARD_LIMIT                = "Max Card Count";
	public static final String USED_CARD_NUMBER              = "Used Card Count";
	
	public static final String PHONEKIT_FAVORITE_KEY         = "main_setting_style_dock_key";
	
	public static final String CAMERA_MODE                   = "camera_mode_key";
	
	public static final String CARD_DATA_PATH                = "card_data_path_key";
	
	/**
	 * CARD_SAVE_PATH_KEY and BACKUP_PATH_KEY hold different strings from SAVE_PATH and BACKUP_PATH
	 * below. The two pairs therefore name separate entries, and using one constant in place of its
	 * near-namesake addresses a different entry.
	 */
	public static final String CARD_SAVE_PATH_KEY            = "save_path_key";
	public static final String BACKUP_PATH_KEY               = "backup_path_key";
	
    public static final String BACKUP_FORMAT                 = "bakcup_format_key";
    /**
     * BACKUP_ENABLE_KEY and RESTORE_ENABLE_KEY share the backup_ prefix in their text but are
     * distinct values, each for its own entry.
     */
    public static final String BACKUP_ENABLE_KEY             = "backup_backup_key";
    public static final String RESTORE_ENABLE_KEY            = "backup_restore_key";
    public static final String BACKUP_IMAGE_ENABLE_KEY       = "backup_mode_check_key";
	
	/**
	 * CARD_INDEX_MODE_KEY holds "operating_index_key", and CARDHOLDER_INDEX_MODE further down
	 * holds "operating_index_mode_key". They are two separate entries despite the shared prefix.
	 */
	public static final String CARD_INDEX_MODE_KEY           = "operating_index_key";
	public static final String CARD_EAST_SORT_MODE_KEY       = "operating_index_east_name_key";
	public static final String CARD_WEUP_SORT_MODE_KEY       = "operating_index_name_key";
	public static final String NAME_ORDER_TYPE_KEY           = "operating_sortby_key";
	public static final String FILTER_DUPLICATE_ENABLE_KEY   = "operating_filter_record_check_key";
	
	public static final String CARD_TRANS_LANG_KEY           = "export_chinese_as_key";

    /**
     * Shared and exported file formats have their own keys, so each can hold a different value.
     */
    public static final String SHARED_FILE_FORMAT            = "shared_file_format_key";
    public static final String EXPORTED_FILE_FORMAT          = "exported_file_format_key";
	public static final String PASSWORD_Content_KEY          = "password_content_key";
	
	public static final String PP_ACOUNT_ID                  = "zenvetia_account_id_key";
	
	public static final String BACKUP_PATH                   = "operating_backup_path_key";
	
	public static final String SAVE_PATH                     = "operating_save_path_key";
	
	public static final String COPY_FILE                     = "file_copy_key";
	
	/**
	 * Each of the four FIRST_ keys has its own string, so each flag is set and read on its own.
	 */
	public static final String FIRST_RUN                     = "first_run_key";
	public static final String FIRST_OPEN_APP                = "first_open_app_key";
	public static final String FIRST_OPEN_LINK               = "first_open_link_key";
	public static final String FIRST_GUIDE                   = "first_guide_key";
	
	public static final String KERNEL_VERSION                = "kernel_version_key";
	
	/**
	 * Every IS_FIRST_OPEN_ key below has a string of its own. Each therefore stands for a separate
	 * entry, and setting one leaves the others as they are.
	 */
	public static final String IS_FIRST_OPEN_NOTIFY                     	= "is_first_open_notify";
	
	public static final String IS_FIRST_OPEN_SELECTING                     	= "is_first_open_selecting";
	
	public static final String IS_FIRST_OPEN_CARD_HOLDER                    = "is_first_open_card_holder";
	public static final String IS_FIRST_OPEN_CARD_HOLDER_HAVE_DATA          = "is_first_open_card_holder_have_data";
	public static final String IS_FIRST_OPEN_FAVORITES_HOLDER               = "is_first_open_favorites_holder";
    public static final String IS_FIRST_OPEN_CAMERA                         = "is_first_open_camera";
	public static final String IS_FIRST_OPEN_CAMERA_BASE                    = "is_first_open_camera_base";
    public static final String IS_FIRST_OPEN_CAMERA_WITH_SLIDING_GESTURE    = "is_first_open_camera_with_sliding_gesture";
    public static final String IS_FIRST_OPEN_CARD_VIEWER                    = "is_first_open_card_viewer";
	public static final String IS_FIRST_OPEN_CARD_VIEWER_WITH_LONG_CLICK_ITEM = "is_first_open_card_viewer_with_long_click_item";
	public static final String IS_FIRST_OPEN_CARD_EDITOR                    = "is_first_open_card_editor";
	public static final String IS_FIRST_OPEN_CARD_EDITOR_WITH_ADD_FRONT_IMAGE = "is_first_open_card_editor_with_add_front_image";
	public static final String IS_FIRST_OPEN_CARD_EDITOR_WITH_ADD_REAR_IMAGE  = "is_first_open_card_editor_with_add_rear_image";
	public static final String IS_FIRST_OPEN_CARD_VIEWER_WITH_TURNOVER_BUTTON = "is_first_open_card_viewer_with_turnover_button";
	public static final String IS_FIRST_OPEN_CARD_EDITOR_WITH_TURNOVER_BUTTON = "is_first_open_card_editor_with_turnover_button";
	public static final String IS_FIRST_OPEN_CATEGORY                       = "is_first_open_category";
	public static final String IS_FIRST_OPEN_CATEGORY_EDITOR                = "is_first_open_category_editor";
	public static final String IS_FIRST_OPEN_E_SIGNATURE                    = "is_first_open_e_signature";
	/**
	 * The x and y values use two keys. Saving only one of them leaves the other at whatever it
	 * held before.
	 */
	public static final String LINK_FOCUS_XPOINT                = "link_focus_xpoint";
	public static final String LINK_FOCUS_YPOINT               = "link_focus_ypoint";


	/**
	 * Several sync keys follow, with distinct strings. SYNC_ACCOUNT, AUTO_SYNC_ACCOUNT and
	 * LAST_SYNC_ACCOUNT are three separate entries, not one shared account value.
	 */
	public static final String SYNC_METHOD_KEY               = "sync_method_key";
	public static final String SYNC_NETWORK_TYPE             = "sync_network_type_key";
    public static final String SYNC_LOGIN_ACCOUNT            = "sync_login_account_key";
    public static final String CARDHOLDER_CATEGORY           = "cardholder_category_key";
    public static final String CARDHOLDER_CATEGORY_ID        = "cardholder_category_id_key";
	public static final String CARDHOLDER_SORTBY_ID          = "cardholder_sortby_id_key";
	/**
	 * The string of this key starts with operating_ while its neighbours start with cardholder_,
	 * so grouping stored keys by prefix splits this set.
	 */
	public static final String CARDHOLDER_INDEX_MODE         = "operating_index_mode_key";
	public static final String CARDHOLDER_INDEXBY_NAME       = "cardholder_indexby_name_key";
    public static final String CARDHOLDER_INDEXBY_EAST_NAME  = "cardholder_indexby_east_name_key";

	public static final String SYNC_ACCOUNT                  = "sync_account_key";
	public static final String AUTO_SYNC_ACCOUNT             = "auto_sync_account_key";
    public static final String LAST_SYNC_ACCOUNT             = "last_sync_account_key";
    public static final String SYNC_LAST_TIME                = "sync_last_time_key";

	/**
	 * The dialog key and the api key differ only in their last word but are two separate entries.
	 */
	public static final String UPGRADE_GOOGLE_DIALOG_KEY     = "upgrade_google_dialog_key";
	public static final String UPGRADE_GOOGLE_API_KEY        = "upgrade_google_api_key";
	
    public static final String PHONEKIT_FIRST_RUN_KEY        = "main_setting_phonekit_first_key";
    public static final String PHONEKIT_AD_KEY               = "main_setting_phonekit_ad_key";
    public static final String PHONEKIT_HINT_SKIP_KEY        = "dock_hint_skip_key";
    public static final String PHONEKIT_SKIP_KEY             = "dock_skip_mode_key";

    public static final String IMAGE_PROCESS_TWIST           = "image_process_twist";
    public static final String IMAGE_PROCESS_LIGHT           = "image_process_light";
    /**
     * CAMERA_FLASH, FLASH_STATUS and QRCODE_CAMERA_FLASH have three different strings, so each
     * holds its own flash value.
     */
    public static final String CAMERA_FLASH                  = "camera_flash";
    public static final String FLASH_STATUS                  = "flash_status_key";
    
    public static final String FOCUS_STATUS                  = "focus_status_key";

    public static final String QRCODE_CAMERA_FLASH           = "qrcode_camera_flash";
    
    public static final String PROMOTION_KEY                 = "operating_promotion_ad_key";
    
    public static final String FIXED_BUG_KEY                 = "fixed_bug_key";
    
    public static final String PHONE_NUMBER_FORMAT_KEY       = "phone_format_key";
    
    public static final String PHONE_NUMBER_COUNTRY_CODE_KEY = "phone_country_code_key";
    
	/**
	 * The three export keys are distinct. EXPORT_CATEGORY_KEY holds "export_cardholder_key", and
	 * its text does not contain "category".
	 */
	public static final String EXPORT_CATEGORY_KEY           = "export_cardholder_key";
	public static final String EXPORT_CONTACT_CATEGORY_KEY   = "export_contact_category_key";
	public static final String EXPORT_CONTACT_ENABLE_KEY     = "export_contact_check_key";
	
    public static final String SORT_CATEGORY_KEY             = "sort_category_key";
    
    /**
     * This is the only top-level constant that is a number rather than a key string. It holds 25,
     * and nothing in this class checks any count against it.
     */
    public static final int MAX_USER_DEFINE_COUNTRYCODE     = 25;
    
    /**
     * Seven keys follow, one for each contact field named in its constant. They share the
     * shared_text_from_ prefix and no two values are equal.
     */
    public static final String SHARED_TEXT_FROM_NAME   		= "shared_text_from_name";
    public static final String SHARED_TEXT_FROM_COMPANY 	= "shared_text_from_company";
    public static final String SHARED_TEXT_FROM_PHONE   	= "shared_text_from_phone";
    public static final String SHARED_TEXT_FROM_EMAIL   	= "shared_text_from_email";
    public static final String SHARED_TEXT_FROM_ADDRESS 	= "shared_text_from_address";
    public static final String SHARED_TEXT_FROM_WEB     	= "shared_text_from_web";
    public static final String SHARED_TEXT_FROM_IM      	= "shared_text_from_im";

    public static final String OPEN_IN      			    = "openin";
    
    /* Cloud Storage */
    public static final String CLOUD_STORAGE_TOKEN_ONE_DRIVE    = "cloud_storage_token_one_drive";
    /**
     * The first cloud group has four keys: token, account, offline logout and username. The second
     * group has three, and the last two services have only a username key each.
     */
    public static final String CLOUD_STORAGE_ACCOUNT_ONE_DRIVE  = "cloud_storage_account_one_drive";
    public static final String CLOUD_STORAGE_OFFLINE_LOGOUT_ONE_DRIVE  = "cloud_storage_offline_logout_one_drive";
    public static final String CLOUD_STORAGE_USERNAME_ONE_DRIVE = "cloud_storage_username_one_drive";
    
    public static final String CLOUD_STORAGE_TOKEN_GOOGLE_DRIVE    = "cloud_storage_token_google_drive";
    public static final String CLOUD_STORAGE_ACCOUNT_GOOGLE_DRIVE  = "cloud_storage_account_google_drive";
    public static final String CLOUD_STORAGE_USERNAME_GOOGLE_DRIVE = "cloud_storage_username_google_drive";
    public static final String CLOUD_STORAGE_USERNAME_DROPBOX      = "cloud_storage_username_dropbox";
    public static final String CLOUD_STORAGE_USERNAME_HUAWEI_DBANK = "cloud_storage_username_huawei_dbank";
    
    public static final String REMIND_ME_LATER               = "remind_me_later_key";
    public static final String LINK_REMIND_ME_LATER          = "link_remind_me_later_key";
    
    public static final String CARD_FIND_DUPLICATE_KEY       = "find_duplicate_key";
    
    /**
     * Each of these notify and agreement keys is separate. LAST_BACKUP_NOTIFY_DATE and
     * BACKUP_NOTIFY, for example, are two entries, not one.
     */
    public static final String EULA                          = "eula_key";
    public static final String LAST_BACKUP_NOTIFY_DATE       = "last_backup_notify_date_key";
    public static final String BACKUP_NOTIFY                 = "backup_notify_key";
    public static final String DATE_NOTIFY                   = "date_notify_key";
    public static final String CONTACT_NOTIFY                = "contact_notify_key";

    public static final String LOGIN_SYNC_STATUS             = "login_sync_status";

	/**
	 * The codes run 0 to 3 and are distinct within this class. However, 0 also appears in
	 * GUIDE_TYPE and LICENSE_MODE, so an int alone does not tell which set it belongs to. Any code
	 * already saved keeps its meaning only while these numbers stay unchanged.
	 */
	public static final class USE_PHONEKIT {
		public static final int FIRST  = 0;
		public static final int SKIP   = 1;
		public static final int MANUAL = 2;
		public static final int SECOND = 3;
	}
	
	/**
	 * There are two codes, 0 and 1.
	 */
	public static final class GUIDE_TYPE {
		public static final int FIRST  = 0;
		public static final int OTHER  = 1;
	}
	
	/**
	 * The six codes run 0 to 5 with no gaps. An int left at its Java default of 0 equals NONE, so
	 * an unset int field reads as NONE rather than as any other mode.
	 */
	public static final class LICENSE_MODE {
		public static final int NONE      = 0;
		public static final int CODE      = 1;
		public static final int CHINA     = 2;
		public static final int CHUNGHWA  = 3;
		public static final int PLAY      = 4;
		public static final int AMAZON    = 5;
	}
	
	/**
	 * These ten names are Strings, not ints. Only SHOW_BUTTON uses camelCase text; the others are
	 * snake_case.
	 */
	public static final class EXTRA_KEY {
		public static final String IMAGE_PARAMETER = "image_parameter_extra_key";
		public static final String PHONEKIT        = "phonekit_extra_key";
		public static final String MORE_APP        = "more_app_key";
		public static final String CAMERA_VIDEO    = "camera_video_extra_key";
		public static final String MAIN_CAMERA     = "main_camera_extra_key";
		public static final String CARD_SIDE       = "card_side_extra_key";
		public static final String IMAGE_PREVIEW   = "image_preview_extra_key";
		public static final String SHOW_BUTTON     = "isShowButton";
        public static final String MANUALLY        = "manually_key";
        public static final String PAIED           = "paied_extra_key";
	}

    public static final String IS_FIRST_LOGIN_GMAIL  = "is_first_login_gmail";
	public static final String IS_GOOGLE_DRIVE  = "is_google_drive";
    
    public static final String IS_NEW_NOTIFY  = "is_new_notify";
    
    /**
     * Like the card count keys above, these seven values contain spaces and capitals and must be
     * matched exactly. The two expiry keys are separate entries.
     */
    public static final String LOGIN_SALESFORCE_ACCOUNT  = "Login Salesforce Account";
    public static final String SUBSCRIPTION_ACCOUNT      = "Subscription Account";
    public static final String SUBSCRIPTION_PAYMENT      = "Subscription Payment Method";
    public static final String SUBSCRIPTION_AUTO_RENEW   = "Subscription Auto Renew";
    public static final String EVALUATION_STATUS         = "Evaluation Status";
    public static final String EXPIRED_SUBSCRIPTION_DATE = "Subscription Expired Date";
    public static final String EXPIRED_SUBSCRIPTION_TOLERANT_DATE = "Subscription Expired Tolerant Date";
    
    public static final String LAST_RESTORE_FILE_NAME    = "last_restore_file_name";
    
    public static final String MOTOROLA_BLUR             = "motorola_blur_key";
    
    public static final String CLOUD_DRIVE_TYPE_ID       = "cloud_drive_type_id_key";

    public static final String FIRST_CHAR_TO_UPPER_CASE_KEY  = "first_char_to_upper_case_key";
    
    /**
     * The export account keys have strings starting with account_ rather than export_, so their
     * text does not match the export_ keys above.
     */
    public static final String EXPORT_ACCOUNT_NAME            = "account_mail_key";
    public static final String EXPORT_ACCOUNT_TYPE            = "account_type_key";
    
    public static final String EXPORT_ACCOUNT_CATEGORY            = "account_category_key";
    public static final String EXPORT_ACCOUNT_CATEGORY_ID            = "account_category_id_key";
    
    public static final String NEARBY_CONTACTS_DISTANCE_UNIT = "nearby_contacts_distance_unit";
    
    /*
     * Motorola Blur
     */
    public static final String EAS_NAME_1  = "motorola_blur_name_1";
    /**
     * There are eight numbered name and id pairs. The name and the id of one slot share the same
     * digit suffix, and a ninth slot would need two new constants, since no array or loop covers
     * them.
     */
    public static final String EAS_ID_1    = "motorola_blur_id_1";
	
    public static final String EAS_NAME_2  = "motorola_blur_name_2";
    public static final String EAS_ID_2    = "motorola_blur_id_2";
	
    public static final String EAS_NAME_3  = "motorola_blur_name_3";
    public static final String EAS_ID_3    = "motorola_blur_id_3";
	
    public static final String EAS_NAME_4  = "motorola_blur_name_4";
    public static final String EAS_ID_4    = "motorola_blur_id_4";
	
    public static final String EAS_NAME_5  = "motorola_blur_name_5";
    public static final String EAS_ID_5    = "motorola_blur_id_5";
	
    public static final String EAS_NAME_6  = "motorola_blur_name_6";
    public static final String EAS_ID_6    = "motorola_blur_id_6";
	
    public static final String EAS_NAME_7  = "motorola_blur_name_7";
    public static final String EAS_ID_7    = "motorola_blur_id_7";
	
    public static final String EAS_NAME_8  = "motorola_blur_name_8";
    public static final String EAS_ID_8    = "motorola_blur_id_8";
    
    /**
     * Unlike the keys around it, this value has a dotted, package-style form rather than
     * snake_case text.
     */
    public static final String GMAIL_TYPE  = "com.google";
    
    /**
     * The three USER_ keys end in _with_value in both the Java name and the string, and each names
     * its own entry.
     */
    public static final String USER_ACCOUNT_NAME_WITH_VALUE = "user_account_name_with_value";
    public static final String USER_TOKEN_WITH_VALUE        = "user_token_with_value";
    public static final String USER_IDENTITY_WITH_VALUE     = "user_identity_with_value";
    
    public static final String CUSTOM_COUNTRYCODE = "custom_country_code_key";
    
    /**
     * HAS_LICENSE_CHECK, LICENSE_CHECK_TIME and SUBSCRIPTION_CHECK_TIME are three separate keys,
     * so a check flag and its time are stored apart.
     */
    public static final String HAS_LICENSE_CHECK  = "has_license_check_key";
    public static final String LICENSE_CHECK_TIME = "license_check_time";
    
    public static final String SUBSCRIPTION_CHECK_TIME = "subscription_check_time";
    
    public static final String HAS_MOVE_IMAGE_PATH = "has_move_image_path_key";
    
    /**
     * Any key added after this one needs a string not used by any constant above. Two constants
     * with the same text would address one entry.
     */
    public static final String HAS_REMOVED_THUMBNAILS = "has_removed_thumbnails";
    
}
