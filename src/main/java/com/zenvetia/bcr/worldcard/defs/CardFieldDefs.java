/*
 * Declares integer constants that describe a card's fields: base type codes, subtype codes built
 * from them, per-field count and text-length limits, dense ordinals for normalized fields, value
 * data types, preferred-action codes and slot positions inside a field's data. It has no methods.
 * The nested classes act only as namespaces, so related codes are reached by path, such as
 * SUBTYPE.PHONE.MOBILE. The several numbering schemes overlap in value, so a number makes sense
 * only together with the scheme it came from.
 */
package com.zenvetia.bcr.worldcard.defs;

/**
 * A class as the definitions of the max type of each card's field and the way to value these fields.
 */
public class CardFieldDefs {
    public static final int NUMBER_OF_SYNC_DATA = 4;
	/**
	 * The highest slot declared in DATA_INDEX is 12 (PREF_ACTION_ID), one less than this count of
	 * 13, so every named slot from 0 to 12 fits within it.
	 */
	public static final int NUMBER_OF_DATA = 13;
	/**
	 * Equals the number of ordinals in NORMALIZED_FIELDS_ORDINAL, which run from 0 to 20 with no
	 * gaps; adding an ordinal means raising this as well to keep the two equal.
	 */
	public static final int REQUIRED_NORMALIZED_FIELDS_COUNTS = 21;

    /**
     * The constants of the source
     */
    public static final class SOURCE {
        public static final int USER_CREATED = 0;
        public static final int FRONT_RECOGNITION = 1;
        public static final int REAR_RECOGNITION = 2;
    }

    /**
     * The constants of the max number of the subtype
     */
    public static final class MAX_NUMBER_OF_FIELD {
        public static final int SEX = 1;
        public static final int BIRTHDAY = 1;
        public static final int NICKNAME = 1;
        public static final int COMPANY_REGISTRATION_NUMBER = 1;
        public static final int NOTE = 1;

        public static final int PHONE = 16;
        public static final int EMAIL = 6;
        public static final int WEB = 6;
        public static final int ORGANIZATION = 6;
        public static final int ADDRESS = 6;
        public static final int INSTANT_MESSAGE = 10;
        public static final int DATE = 4;
        public static final int NAME = 4;
        public static final int CUSTOM_FIELD = 16;

        /**
         * Company, department and job title each allow 6, the same as ORGANIZATION.
         */
        public static final int COMPANY = 6;
        public static final int DEPARTMENT = 6;
        public static final int JOB_TITLE = 6;
    }
    /*
        * The constants of the max text length of the field
        */
    public static final class MAX_TEXT_LENGTH_OF_FIELD {
        public static final int CATEGORY_NAME = 40;
        public static final int NICKNAME = 64;
        public static final int COMPANY_REGISTRATION_NUMBER = 32;
        public static final int NOTE = 32000;

        public static final int PHONE = 40;
        public static final int EMAIL = 80;
        public static final int WEB = 255;
        public static final int INSTANT_MESSAGE = 128;
        public static final int SOCIAL_NETWORK = 128;
        public static final int CUSTOM_FIELD_KEY = 64;
        public static final int CUSTOM_FIELD_VALUE = 128;
        /**
         * Free-text custom values get 256, twice the 128 allowed for an ordinary custom value.
         */
        public static final int CUSTOM_FIELD_VALUE_TEXT = 256;

        /**
         * Limits for each part of an address; the slots where those parts sit are given separately
         * in DATA_INDEX.ADDRESS.
         */
        public static final class ADDRESS {
            public static final int STREET = 255;
            public static final int CITY = 40;
            public static final int POSTAL_CODE = 20;
            public static final int STATE = 80;
            public static final int COUNTRY = 80;
            public static final int COUNTRY_CODE = 16;
        }
        public static final class ORGANIZATION {
            public static final int COMPANY_NAME = 255;
            public static final int COMPANY_PHONETIC_NAME = 128;
            public static final int DEPARTMENT = 80;
            public static final int JOB_TITLE = 128;
        }
        public static final class NAME {
            public static final int PREFIX_NAME = 64;
            public static final int FIRST_NAME = 40;
            public static final int MIDDLE_NAME = 64;
            public static final int LAST_NAME = 80;
            public static final int SUFFIX_NAME = 40;

            public static final int FIRST_PHONETIC_NAME = 64;
            public static final int LAST_PHONETIC_NAME = 64;
        }

        public static final int ACCOUNT_NAME = 32; // ACCOUNT_NAME, MAX_TEXT_LENGTH

        /**
         * These five limits are all 40.
         */
        public static final int INDUSTRY = 40; // INDUSTRY
        public static final int RATING = 40; // RATING
        public static final int RECORDTYPE = 40; // RECORDTYPE
        public static final int STATUS = 40; // STATUS
        public static final int LEAD_SOURCE = 40; // LEAD_SOURCE
    }

    /**
     * The ordinals of the normalized fields
     */
    public static final class NORMALIZED_FIELDS_ORDINAL {
        public static final int NAME = 0;
        public static final int PHONE = 1;
        public static final int EMAIL = 2;
        public static final int ORGANIZATION = 3;
        public static final int ADDRESS = 4;
        public static final int WEB = 5;
        public static final int INSTANT_MESSAGE = 6;
        public static final int BIRTHDAY = 7;
        public static final int DATE = 8;
        public static final int NICKNAME = 9;
        public static final int COMPANY_REGISTRATION_NUMBER = 10;
        public static final int NOTE = 11;
        public static final int CUSTOM_FIELD = 12;
        public static final int PP_ACCOUNT = 13;
        public static final int SEX = 14;
        public static final int HIDE_FIELD = 15;
        public static final int STATUS = 16;
        public static final int LEAD_SOURCE = 17;
        public static final int INDUSTRY = 18;
        public static final int RATING = 19;
        public static final int RECORDTYPE = 20;
    }

    /**
     * The types
     */
    public static final class TYPE {
        public static final int NONE = 0;
        public static final int NAME = 1;
        public static final int COMPANY = 2;
        public static final int ADDRESS = 3;
        public static final int DEPARTMENT = 4;
        public static final int JOB_TITLE = 5;
        public static final int PHONE = 6;
        public static final int EMAIL = 7;
        public static final int WEB = 8;
        public static final int INSTANT_MESSAGE = 9;
        public static final int DATE = 10;
        public static final int NOTE = 11;
        public static final int SEX = 12;
        public static final int OTHER = 13;

        /**
         * These ids sit above 19, the highest base code, so they can never equal a base type. They
         * are not declared in numeric order: HIDE_FIELD is 102 and CUSTOM_FIELD is 101.
         */
        public static final int ORGANIZATION = 100; // normalized field id
        public static final int HIDE_FIELD = 102; // normalized field id
        public static final int CUSTOM_FIELD = 101; // normalized field id
        // Other normalized fields
        public static final int PP_ACCOUNT = 103;
        public static final int BIRTHDAY = 104;
        public static final int NICKNAME = 105;

        /**
         * Codes 14 to 19 carry on the base sequence after OTHER = 13, and STATUS, RATING,
         * LEAD_SOURCE, INDUSTRY and RECORDTYPE each get a subtype band below.
         */
        public static final int COMPANY_REGISTRATION_NUMBER = 14;
        public static final int STATUS = 15;
        public static final int LEAD_SOURCE = 16;
        public static final int INDUSTRY = 17;
        public static final int RATING = 18;
        public static final int RECORDTYPE = 19;
    }

    /**
     * The constants of the subtypes
     */
    public static final class SUBTYPE {
        public static final int NONE = 0;
        public static final class DATE {
            /**
             * The band starts at 1000 because TYPE.DATE is 10.
             */
            public static final int NONE = 100 * TYPE.DATE;           // 1000
            public static final int BIRTHDAY = 100 * TYPE.DATE + 1;   // 1001
            public static final int ANNIVERSARY = 100 * TYPE.DATE + 2; // 1002
            public static final int OTHER = 100 * TYPE.DATE + 3;      // 1003
        }

        public static final class ADDRESS {
            public static final int NONE = 100 * TYPE.ADDRESS;      // 300
            /**
             * HOME is declared first but is 302, while WORK is 301, so the numeric order is the
             * reverse of the listing.
             */
            public static final int HOME = 100 * TYPE.ADDRESS + 2;  // 302
            public static final int WORK = 100 * TYPE.ADDRESS + 1;  // 301
            public static final int OTHER = 100 * TYPE.ADDRESS + 3; // 303
        }
        public static final class PHONE {
            /**
             * The band uses offsets 1 to 9 and then 11, so 610 is not assigned.
             */
            public static final int NONE = 100 * TYPE.PHONE;      // 600
            public static final int WORK = 100 * TYPE.PHONE + 1;  // 601
            public static final int MOBILE = 100 * TYPE.PHONE + 2;
            public static final int HOME = 100 * TYPE.PHONE + 3;
            public static final int OTHER = 100 * TYPE.PHONE + 4;
            public static final int WORK_FAX = 100 * TYPE.PHONE + 5;

            public static final int MAIN = 100 * TYPE.PHONE + 6;
            public static final int IPHONE = 100 * TYPE.PHONE + 7;
            public static final int PAGER = 100 * TYPE.PHONE + 8;
            public static final int HOME_FAX = 100 * TYPE.PHONE + 9;  // 609

            public static final int GOOGLE_VOICE = 100 * TYPE.PHONE + 11; // 611
        }
        public static final class EMAIL {
            public static final int NONE = 100 * TYPE.EMAIL;      // 700
            public static final int WORK = 100 * TYPE.EMAIL + 1;  // 701
            public static final int HOME = 100 * TYPE.EMAIL + 2;  // 702
            public static final int OTHER = 100 * TYPE.EMAIL + 3; // 703
        }
        public static final class WEB {
            /**
             * Offsets 1 to 10 give 801 to 810, from TYPE.WEB = 8.
             */
            public static final int NONE = 100 * TYPE.WEB;
            public static final int HOMEPAGE = 100 * TYPE.WEB + 1;
            public static final int WORK = 100 * TYPE.WEB + 2;
            public static final int HOME = 100 * TYPE.WEB + 3;
            public static final int OTHER = 100 * TYPE.WEB + 4;
            public static final int FACEBOOK = 100 * TYPE.WEB + 5;
            public static final int TWITTER = 100 * TYPE.WEB + 6;
            public static final int PLURK = 100 * TYPE.WEB + 7;
            public static final int LINKEDIN = 100 * TYPE.WEB + 8;
            public static final int BLOG = 100 * TYPE.WEB + 9;
            public static final int PROFILE = 100 * TYPE.WEB + 10;
        }
        public static final class INSTANT_MESSAGE {
            public static final int NONE = 100 * TYPE.INSTANT_MESSAGE;         // 900
            public static final int SKYPE = 100 * TYPE.INSTANT_MESSAGE + 1;    // 901
            public static final int MSN = 100 * TYPE.INSTANT_MESSAGE + 2;      // 902
            public static final int YAHOO = 100 * TYPE.INSTANT_MESSAGE + 3;    // 903
            public static final int ICQ = 100 * TYPE.INSTANT_MESSAGE + 4;      // 904
            public static final int QQ = 100 * TYPE.INSTANT_MESSAGE + 5;       // 905
            public static final int JABBER = 100 * TYPE.INSTANT_MESSAGE + 6;   // 906
            public static final int GOOGLE_TALK = 100 * TYPE.INSTANT_MESSAGE + 7; // 907
            public static final int AIM = 100 * TYPE.INSTANT_MESSAGE + 8;          // 908
            public static final int OTHER = 100 * TYPE.INSTANT_MESSAGE + 9;        // 909
        }

        /**
         * Built on TYPE.STATUS = 15, giving 1500 to 1504.
         */
        public static final class LEADSTATUS {
            public static final int NONE = 100 * TYPE.STATUS;                   // 1500
            public static final int OPEN_NOT_CONTACTED = 100 * TYPE.STATUS + 1;
            public static final int WORKING_CONTACTED = 100 * TYPE.STATUS + 2;
            public static final int CLOSED_CONVERTED = 100 * TYPE.STATUS + 3;
            public static final int CLOSED_NOT_CONVERTED = 100 * TYPE.STATUS + 4;
        }

        /**
         * Built on TYPE.RATING = 18, so these run from 1801 to 1804. They share member names with
         * LEADSTATUS but not values: OPEN_NOT_CONTACTED is 1801 here and 1501 there.
         */
        public static final class LEADRATING {
            public static final int NONE = 100 * TYPE.RATING;                   // 1800
            public static final int OPEN_NOT_CONTACTED = 100 * TYPE.RATING + 1;
            public static final int WORKING_CONTACTED = 100 * TYPE.RATING + 2;
            public static final int CLOSED_CONVERTED = 100 * TYPE.RATING + 3;
            public static final int CLOSED_NOT_CONVERTED = 100 * TYPE.RATING + 4;
        }

        public static final class LEADSOURCE {
            /**
             * Built on TYPE.LEAD_SOURCE = 16, giving 1600 to 1605.
             */
            public static final int NONE = 100 * TYPE.LEAD_SOURCE;               // 1600
            public static final int WEBB = 100 * TYPE.LEAD_SOURCE + 1;
            public static final int PHONE_INQUIRY = 100 * TYPE.LEAD_SOURCE + 2;
            public static final int PARTNER_REFERRAL = 100 * TYPE.LEAD_SOURCE + 3;
            public static final int PURCHASED_LIST = 100 * TYPE.LEAD_SOURCE + 4;
            public static final int OTHER = 100 * TYPE.LEAD_SOURCE + 5;
        }

        public static final class LEADINDUSTRY {
            /**
             * The band uses 32 offsets: OTHER is 1700 + 32 = 1732, well below 1800, where the
             * RATING band starts.
             */
            public static final int NONE = 100 * TYPE.INDUSTRY;                             // 1700
            public static final int AGRICULTURE = 100 * TYPE.INDUSTRY + 1;
            public static final int APPAREL = 100 * TYPE.INDUSTRY + 2;
            public static final int BANKING = 100 * TYPE.INDUSTRY + 3;
            public static final int BIOTECHNOLOGY = 100 * TYPE.INDUSTRY + 4;
            public static final int CHEMICALS = 100 * TYPE.INDUSTRY + 5;

            public static final int COMMUNICATIONS = 100 * TYPE.INDUSTRY + 6;
            public static final int CONSTRUCTION = 100 * TYPE.INDUSTRY + 7;
            public static final int CONSULTING = 100 * TYPE.INDUSTRY + 8;
            public static final int EDUCATION = 100 * TYPE.INDUSTRY + 9;
            public static final int ELECTRONICS = 100 * TYPE.INDUSTRY + 10;

            public static final int ENERGY = 100 * TYPE.INDUSTRY + 11;
            public static final int ENGINEERING = 100 * TYPE.INDUSTRY + 12;
            public static final int ENTERTAINMENT = 100 * TYPE.INDUSTRY + 13;
            public static final int ENVIRONMENTAL = 100 * TYPE.INDUSTRY + 14;
            public static final int FINANCE = 100 * TYPE.INDUSTRY + 15;

            public static final int FOOD_AND_BEVERAGE = 100 * TYPE.INDUSTRY + 16;
            public static final int GOVERNMENT = 100 * TYPE.INDUSTRY + 17;
            public static final int HEALTHCARE = 100 * TYPE.INDUSTRY + 18;
            public static final int HOSPITALITY = 100 * TYPE.INDUSTRY + 19;
            public static final int INSURANCE = 100 * TYPE.INDUSTRY + 20;

            public static final int MACHINERY = 100 * TYPE.INDUSTRY + 21;
            public static final int MANUFACTURING = 100 * TYPE.INDUSTRY + 22;
            public static final int MEDIA = 100 * TYPE.INDUSTRY + 23;
            public static final int NOT_FOR_PROFIT = 100 * TYPE.INDUSTRY + 24;
            public static final int RECREATION = 100 * TYPE.INDUSTRY + 25;

            public static final int RETAIL = 100 * TYPE.INDUSTRY + 26;
            public static final int SHIPPING = 100 * TYPE.INDUSTRY + 27;
            public static final int TECHNOLOGY = 100 * TYPE.INDUSTRY + 28;
            public static final int TELECOMMUNICATIONS = 100 * TYPE.INDUSTRY + 29;
            public static final int TRANSPORTATION = 100 * TYPE.INDUSTRY + 30;

            public static final int UTILITIES = 100 * TYPE.INDUSTRY + 31;
            public static final int OTHER = 100 * TYPE.INDUSTRY + 32;
        }

        /**
         * Built on TYPE.RECORDTYPE = 19, giving 1900 for none, 1901 for CONTACTS and 1902 for
         * LEAD; it is the highest band, ending below 2000.
         */
        public static final class SALESFORCERECORDTYPE {
            public static final int NONE = 100 * TYPE.RECORDTYPE;               // 1900
            public static final int CONTACTS = 100 * TYPE.RECORDTYPE + 1;
            public static final int LEAD = 100 * TYPE.RECORDTYPE + 2;
        }
    }

    /**
     * The datatype for each field value
     */
    public static final class VALUE_TYPE {
        public static final int NONE = 0;
        public static final int STRING = 1;
        public static final int INTEGER = 2;
        public static final int DATETIME = 3;
        public static final int DICTIONARY = 4;
        public static final int OPTION = 5;
    }

    /**
     * Codes from 0 (no action) to 8 for the action linked to a field entry.
     */
    public static final class PREF_ACTION {
        public static final int NONE = 0;
        public static final int PHONE_CALL = 1;
        public static final int SMS = 2;
        public static final int EMAIL = 3;
        public static final int MAP = 4;
        public static final int WEBSITE = 5;
        public static final int FACE_TIME = 6;
        public static final int HANGOUTS = 7;
        public static final int SKYPE = 8;
    }

    /**
     * The index for the field data
     */
    public static final class DATA_INDEX {

        public static final class NAME {
            public static final int PREFIX_NAME     = 0;
            public static final int FIRST_NAME      = 1;
            public static final int MIDDLE_NAME     = 2;
            public static final int LAST_NAME       = 3;
            public static final int SUFFIX_NAME     = 4;

            public static final int FIRST_PHONETIC_NAME = 5;
            public static final int LAST_PHONETIC_NAME = 7;

            public static final int NICKNAME = 8;
        }
        public static final class COMPANY {
            /**
             * COMBINATION_ID is 10 in COMPANY, DEPARTMENT, JOB_TITLE and ORGANIZATION alike.
             */
            public static final int COMBINATION_ID = 10;

            /**
             * In a COMPANY field the phonetic name is at slot 0, but in an ORGANIZATION field it
             * is at slot 2.
             */
            public static final int COMPANY_PHONETIC_NAME = 0;
        }
        public static final class DEPARTMENT { public static final int COMBINATION_ID = 10; }
        public static final class JOB_TITLE { public static final int COMBINATION_ID = 10; }
        public static final class ORGANIZATION {
            public static final int COMBINATION_ID = 10;

            /**
             * Each part is stored as an id slot followed by its value slot: company at 0 and 1
             * (with its phonetic name at 2), department at 3 and 4, and job title at 5 and 6.
             */
            public static final int FIELD_ID_COMPANY = 0;
            public static final int COMPANY_NAME = 1;
            public static final int COMPANY_PHONETIC_NAME = 2;
            public static final int FIELD_ID_DEPARTMENT = 3;
            public static final int DEPARTMENT = 4;
            public static final int FIELD_ID_JOB_TITLE = 5;
            public static final int JOB_TITLE = 6;
        }

        public static final class ADDRESS {
            public static final int CITY = 1;
            public static final int STATE = 2;
            public static final int POSTAL_CODE = 3;
            public static final int COUNTRY = 4;
            public static final int COUNTRY_CODE = 5;
            public static final int GPS = 6;
            public static final int FORMAT_ID = 7; // for geocode
            public static final int BAIDU_GPS = 8; // for geocode

            /**
             * STREET is declared last but takes slot 0, so the address parts fill slots 0 to 8.
             */
            public static final int STREET = 0;
            /**
             * PREF_ACTION_ID is 12 here and in PHONE, EMAIL, WEB and INSTANT_MESSAGE, the last
             * slot below NUMBER_OF_DATA.
             */
            public static final int PREF_ACTION_ID = 12;
        }
        public static final class PHONE { public static final int PREF_ACTION_ID = 12; }
        public static final class EMAIL { public static final int PREF_ACTION_ID = 12; }
        public static final class WEB { public static final int PREF_ACTION_ID = 12; }
        public static final class INSTANT_MESSAGE { public static final int PREF_ACTION_ID = 12; }

        /**
         * Hidden and custom fields both keep their label at slot 0.
         */
        public static final class HIDE_FIELD { public static final int LABEL = 0; }

        public static final class CUSTOM_FIELD { public static final int LABEL = 0; }
    }
}
