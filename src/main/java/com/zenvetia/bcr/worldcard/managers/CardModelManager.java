/*
 * Static helpers that turn business-card data into a form that can be shown and exported:
 * recognition-language tables built from resources, name and address joining, field-type labels,
 * grouping of a card's fields into fixed-order lists, emptiness and duplicate filtering, group
 * membership, export file paths, and kana and phonetic index keys. createNormalizedFields is the
 * hub. It sorts raw CardFieldModel entries into 21 lists whose positions match
 * getFieldTypeByNormalizedFieldsOrdinal and createDefaultNormalizedField, and isEmptyCard,
 * isEmptyCardText and both filters work out a list's field type from its position. Its app-version
 * mode, required counts and address flags are static and rewritten on each call, and
 * createDefaultNormalizedField reads mApVersion and clears two of those flags. Address text and
 * phonetic readings come from the native JNISDK_ADDR and JNISDK_PHONETIC calls, while
 * Outlook365_IO, CSV_IO, Excel_IO, VCard_IO and WCXF_IO do the uploads and exports.
 */
package com.zenvetia.bcr.worldcard.managers;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.zenvetia.addrconvert.JNISDK_ADDR;
import com.zenvetia.bcr.worldcard.defs.UIDefs;
import com.zenvetia.bcr.worldcard.exchange.CSV_IO;
import com.zenvetia.bcr.worldcard.exchange.Excel_IO;
import com.zenvetia.bcr.worldcard.exchange.Outlook365_IO;
import com.zenvetia.bcr.worldcard.exchange.VCard_IO;
import com.zenvetia.bcr.worldcard.exchange.WCXF_IO;
import com.zenvetia.bcr.worldcard.managers.database.Card;
import com.zenvetia.bcr.worldcard.models.card.CardFieldModel;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.models.group.GroupModel;
import com.zenvetia.bcr.worldcard.outlook365.R;
import com.zenvetia.bcr.worldcard.utilities.DateTimeUtil;
import com.zenvetia.bcr.worldcard.utilities.FileUtil;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;
import com.zenvetia.phonetic.JNISDK_PHONETIC;
import com.zenvetia.ppbasicsupport.Exceptions.RecordContentErrorException;
import com.zenvetia.ppbasicsupport.PPLog;
import com.zenvetia.ppoutlook365support.Outlook365OAuthActivity;

import java.io.File;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import com.zenvetia.bcr.worldcard.defs.CardFieldDefs;

public class CardModelManager {
	/**
	 * App version from VersionManager, stored by createNormalizedFields;
	 * createDefaultNormalizedField reads it for ordinal 8, and it stays 0 until the first
	 * createNormalizedFields call.
	 */
	private static int mApVersion;
	/**
	 * Recognition kernel IDs, built lazily by initKernelSupportLanguage in the same group order as
	 * mSupportRecogLangName; the same list instance is returned to callers and refilled in place.
	 */
	private static List<Integer> mSupportRecogLangTable = new ArrayList<Integer>();
	/**
	 * Display names read from string-array resources, one entry per array item, appended group by
	 * group in the same order as the kernel ID table.
	 */
	private static List<String> mSupportRecogLangName = new ArrayList<String>();
	/**
	 * Record type string; createNormalizedFields overwrites it from a type 19 field while in
	 * version 7 mode, falling back to Outlook365OAuthActivity.getDefaultRecordType() when the
	 * value is empty.
	 */
	private static String mRecordType = "Contacts";
	private static boolean mRecordTypeSelectedDone = false;
	/**
	 * The work, other and home flags each let only the first address of their subtype be promoted
	 * to main within one createNormalizedFields pass; that method resets all three at its start.
	 */
	private static boolean mIsWorkAddressReady = false;
	private static boolean mIsOtherAddressReady = false;
	/**
	 * Mode flags derived from the app version at the start of createNormalizedFields: version 6
	 * sets bForWorldSF, version 7 sets bForWorldOL365, and any other version leaves both false.
	 */
	private static boolean bForWorldSF = false;
	private static boolean bForWorldOL365 = false;
	/**
	 * Reassigned along with REQUIRED_HOME_PHONE_COUNT for versions 6 and 7; any other version
	 * keeps whatever values an earlier call left.
	 */
	private static int REQUIRED_BUSINESS_PHONE_COUNT = 1;
	private static int REQUIRED_HOME_PHONE_COUNT = 1;
	/**
	 * Upper bound of the email filler loops in createNormalizedFields; it has to stay within the
	 * check array of the active branch, which is 1 for version 6 and 3 for version 7, and the
	 * assignments there keep to that.
	 */
	private static int REQUIRED_EMAIL_COUNT = 3;
	private static boolean mIsHomeAddressReady = false;

	/**
	 * Returns the cached kernel ID table and builds it on first use. Because both tables are built
	 * together, this call also fills the name table.
	 */
	public static List<Integer> getSupportRecogLangTable(Context aContext) {
		// Null or empty triggers a rebuild; otherwise the same mutable list is returned, so a
		// later regeneration through getSupportRecogLangName changes what earlier callers hold.
		if (mSupportRecogLangTable == null || mSupportRecogLangTable.size() <= 0) {
			initKernelSupportLanguage(aContext);
		}
		return mSupportRecogLangTable;
	}

	// 初始化識別語系表格
	private static void initKernelSupportLanguage(Context aContext) {
		// Clears in place rather than replacing, so lists already handed out see the rebuilt
		// content and repeated initialisation does not pile up duplicate entries.
		if (mSupportRecogLangTable == null) {
			mSupportRecogLangTable = new ArrayList<Integer>();
		} else {
			mSupportRecogLangTable.clear();
		}
		if (mSupportRecogLangName == null) {
			mSupportRecogLangName = new ArrayList<String>();
		} else {
			mSupportRecogLangName.clear();
		}

		// The call order fixes the order of both tables. Each group's name count comes from its
		// array resource and its ID count from the switch in getSupportLangTable, so callers that
		// pair the two lists rely on those counts matching.
		getSupportLangTable(aContext, 0, R.array.ENGLISH_LANGUAGE_ARRAY);
		getSupportLangTable(aContext, 1, R.array.TRADCHINESE_LANGUAGE_ARRAY);
		getSupportLangTable(aContext, 9, R.array.JAPAN_LANGUAGE_ARRAY);
		getSupportLangTable(aContext, 10, R.array.KOREAN_LANGUAGE_ARRAY);

		getSupportLangTable(aContext, 3, R.array.WESTEUP_LANGUAGE_ARRAY);
		getSupportLangTable(aContext, 4, R.array.EASTEUP_LANGUAGE_ARRAY);
		getSupportLangTable(aContext, 5, R.array.NORTHEUP_LANGUAGE_ARRAY);
		getSupportLangTable(aContext, 6, R.array.AME_LANGUAGE_ARRAY);
		getSupportLangTable(aContext, 7, R.array.RUSSIA_LANGUAGE_ARRAY);
		getSupportLangTable(aContext, 8, R.array.GREEK_LANGUAGE_ARRAY);
		getSupportLangTable(aContext, 11, R.array.TURKEY_LANGUAGE_ARRAY);
		getSupportLangTable(aContext, 13, R.array.THAI_LANGUAGE_ARRAY);
	}

	/**
	 * 取得識別語言表：加入語言名稱並加入對應的辨識核心語系代號
	 * @param aLang
	 * @param aResourceID
	 */
	private static void getSupportLangTable(Context aContext, int aLang, int aResourceID) {
		// getStringArray throws if aResourceID is not a string-array resource; every item of the
		// array is appended, in resource order.
		String[] wLanguages = aContext.getResources().getStringArray(aResourceID);
		for (int wI = 0, wSize = wLanguages.length; wI < wSize; wI++) {
			mSupportRecogLangName.add(wLanguages[wI]);
		}

		// Maps a group number to the kernel IDs that getResIDFromKernelID turns into language
		// names. For example, group 1 adds 0 and 2 (Lang_B5 and Lang_GB), and group 0 adds only 3
		// (Lang_EN). A group with no case still adds its names but no IDs.
		switch (aLang) {
		case 0:
			mSupportRecogLangTable.add(3);
			break;
		case 1:
			mSupportRecogLangTable.add(0);
			mSupportRecogLangTable.add(2);
			break;
		case 3:
			mSupportRecogLangTable.add(4);
			mSupportRecogLangTable.add(5);
			mSupportRecogLangTable.add(6);
			mSupportRecogLangTable.add(7);
			mSupportRecogLangTable.add(12);
			mSupportRecogLangTable.add(19);
			break;
		case 4:
			mSupportRecogLangTable.add(9);
			mSupportRecogLangTable.add(10);
			mSupportRecogLangTable.add(23);
			mSupportRecogLangTable.add(24);
			break;
		case 5:
			mSupportRecogLangTable.add(8);
			mSupportRecogLangTable.add(11);
			mSupportRecogLangTable.add(17);
			mSupportRecogLangTable.add(18);
			break;
		case 6:
			mSupportRecogLangTable.add(21);
			mSupportRecogLangTable.add(22);
			break;
		case 7:
			mSupportRecogLangTable.add(14);
			break;
		case 8:
			mSupportRecogLangTable.add(20);
			break;
		case 9:
			mSupportRecogLangTable.add(15);
			break;
		case 10:
			mSupportRecogLangTable.add(16);
			break;
		case 11:
			mSupportRecogLangTable.add(13);
			break;
		case 12:
			mSupportRecogLangTable.add(25);
			break;
		case 13:
			mSupportRecogLangTable.add(26);
			break;
		default:
			break;
		}
	}

	/**
	 * 取得對應識別語種表名稱
	 * @param aContext
	 * @param aToRegenerate
	 * @return
	 */
	public static List<String> getSupportRecogLangName(Context aContext, boolean aToRegenerate) {
		// aToRegenerate forces a rebuild from the current resources even when the cache is filled,
		// and that rebuild also refills the kernel ID table.
		if ((mSupportRecogLangName == null || mSupportRecogLangName.size() <= 0) || aToRegenerate) {
			initKernelSupportLanguage(aContext);
		}
		return mSupportRecogLangName;
	}

	/**
	 * Picks the preference order by script. When no part starts with a CJK character, the western
	 * order from AppPreferenceManager is used; otherwise the eastern order is used. Both go to the
	 * five-argument overload.
	 */
	public static String getCombinedFullName(Context aContext, String aFirstName, String aMiddleName, String aLastName) {
		//
		// 不含CJK字元的一律用西洋姓名的方式呈現
		//
		if (isWesternName(aContext, aFirstName, aMiddleName, aLastName)) {
			return getCombinedFullName(aContext, aFirstName, aMiddleName, aLastName
					, AppPreferenceManager.getInstance().getWesternNameOrder(aContext));
		} else {
			return getCombinedFullName(aContext, aFirstName, aMiddleName, aLastName
					, AppPreferenceManager.getInstance().getEasternNameOrder(aContext));
		}
	}

	/**
	 * aContext is not used. A name counts as western only when none of the three parts starts with
	 * a character isCJKString accepts, so "Smith" with a CJK first name is not western.
	 */
	public static boolean isWesternName(Context aContext, String aFirstName, String aMiddleName, String aLastName) {
		return (!isCJKString(aFirstName) && !isCJKString(aMiddleName) && !isCJKString(aLastName));
	}

	/**
	 * Joins the combined first name and the last name in the order given by aNameOrder and puts a
	 * single space between them only for western names. Order 0 puts the first name first; order 1
	 * and any unknown value put the last name first.
	 */
	public static String getCombinedFullName(Context aContext, String aFirstName, String aMiddleName, String aLastName,
											 int aNameOrder) {
		String wFullName = "";
		String wCombinedFirstName = "";

		boolean wIsWestern = isWesternName(aContext, aFirstName, aMiddleName, aLastName);

		//
		// Combine the first name and middle name.
		//
		wCombinedFirstName = getCombinedFirstName(aFirstName, aMiddleName);

		// Worked examples: ("John", "Q", "Smith", 0) gives "John Smith", because
		// getCombinedFirstName drops the middle name when the first name is not CJK, and order 1
		// gives "Smith John". ("明", null, "李", 1) gives "李明" with no space. A missing part simply
		// leaves out its text and the space.
		switch (aNameOrder) {
		case 0:
			if (StringUtil.isValid(wCombinedFirstName)) {
				wFullName += wCombinedFirstName;
			}
			if (StringUtil.isValid(aLastName)) {
				// The space is added only when something is already in wFullName, so a last name
				// on its own never gets a leading space.
				if (StringUtil.isValid(wFullName) && wIsWestern) {
					wFullName += " ";
				}
				wFullName += aLastName;
			}
			break;

		case 1:
		default:
			if (StringUtil.isValid(aLastName)) {
				wFullName += aLastName;
			}
			if (StringUtil.isValid(wCombinedFirstName)) {
				// 西洋姓名中間要加空格
				if (StringUtil.isValid(wFullName) && wIsWestern) {
					wFullName += " ";
				}
				wFullName += wCombinedFirstName;
			}
			break;
		}

		return wFullName;
	}

	/**
	 * 取得合併名：
	 * 合併first name與middle name，
	 * 如果first name是CJK字元，就將middle name放在前面
	 * @param aFirstName
	 * @param aMiddleName
	 * @return
	 */
	public static String getCombinedFirstName(String aFirstName, String aMiddleName) {
		String wFirstName = "";
		// Cases: a CJK first name gets the middle name in front ("明" with "小" gives "小明"); a
		// non-CJK first name is returned alone and the middle name is dropped ("John" with "Q"
		// gives "John"); an empty first name returns the middle name; both empty give "".
		if (aFirstName != null && aFirstName.length() > 0) {
			if (isCJKString(aFirstName)) {
				if (!StringUtil.isValid(aMiddleName)) {
					aMiddleName = "";
				}
				if (StringUtil.isValid(aFirstName)) {
					wFirstName = aMiddleName + aFirstName;
				} else {
					wFirstName = aMiddleName;
				}
			} else {
				if (StringUtil.isValid(aFirstName)) {
					wFirstName = aFirstName;
				}
			}
		} else if (aMiddleName != null && aMiddleName.length() > 0) {
			wFirstName = aMiddleName;
		}
		return wFirstName;
	}

	/**
	 * 判斷字串的第一個字元是否為CJK語系(中、日、韓)
	 * @param aString
	 * @return
	 */
	public static boolean isCJKString(String aString) {
		if (!StringUtil.isValid(aString))
			return false;

		// Only the first character is tested, against Han ideograph, kana, bopomofo and Hangul
		// ranges including their halfwidth forms. "李明" is CJK, "Smith" is not, and a mixed string
		// like "A明" is not.
		char wCh = aString.charAt(0);
		return (wCh >= '\u3400' && wCh <= '\u4db5')
				|| (wCh >= '\u4e00' && wCh <= '\u9fbb')
				|| (wCh >= '\uf900' && wCh <= '\ufa2d')
				|| (wCh >= '\ufa30' && wCh <= '\ufa6a')
				|| (wCh >= '\ufa70' && wCh <= '\ufad9')
				|| (wCh >= '\uff66' && wCh <= '\uff9d')
				|| (wCh >= '\uffa1' && wCh <= '\uffdc')
				|| (wCh >= '\u3100' && wCh <= '\u312f')
				|| (wCh >= '\u3040' && wCh <= '\u30ff')
				|| (wCh >= '\u31f0' && wCh <= '\u31ff')
				|| (wCh >= '\uac00' && wCh <= '\ud7af')
				|| (wCh >= '\u1100' && wCh <= '\u11ff')
				|| (wCh >= '\u3130' && wCh <= '\u318f');
	}

	/**
	 * 取得Card欄位種類名稱
	 * @param aContext
	 * @param aFieldType
	 * @return
	 */
	public static String getCardFieldTypeString(Context aContext, int aFieldType) {
		// Maps a field type code to its localised label. Types 2 and 100 share the company label,
		// and an unknown type returns "".
		String wRStr = "";
		switch (aFieldType) {
		case 1:
			wRStr = aContext.getResources().getString(R.string.Com_FieldType_Name);
			break;
		case 2:
		case 100:
			wRStr = aContext.getResources().getString(R.string.Com_FieldType_Company);
			break;
		case 6:
			wRStr = aContext.getResources().getString(R.string.Com_FieldType_Phone);
			break;
		case 7:
			wRStr = aContext.getResources().getString(R.string.Com_FieldType_Email);
			break;
		case 3:
			wRStr = aContext.getResources().getString(R.string.Com_FieldType_Address);
			break;
		case 8:
			wRStr = aContext.getResources().getString(R.string.Com_FieldType_Web);
			break;
		case 10:
			wRStr = aContext.getResources().getString(R.string.Com_FieldType_Date);
			break;
		case 9:
			wRStr = aContext.getResources().getString(R.string.Com_FieldType_InstantMessage);
			break;
		case 11:
			wRStr = aContext.getResources().getString(R.string.Com_FieldType_Note);
			break;
		case 14:
			wRStr = aContext.getResources().getString(R.string.Com_FieldType_CompanyRegistrationNumber);
			break;
		case 104:
			wRStr = aContext.getResources().getString(R.string.Com_FieldType_Birthday);
			break;
		case 105:
			wRStr = aContext.getResources().getString(R.string.Com_FieldType_Nickname);
			break;
		case 15:
			wRStr = aContext.getResources().getString(R.string.Com_FieldType_Status);
			break;
		case 16:
			wRStr = aContext.getResources().getString(R.string.Com_FieldType_LeadSource);
			break;
		case 17:
			wRStr = aContext.getResources().getString(R.string.Com_FieldType_Industry);
			break;
		case 18:
			wRStr = aContext.getResources().getString(R.string.Com_FieldType_Rating);
			break;
		default:
			break;
		}
		return wRStr;
	}

	/**
	 * Subtype codes follow the pattern type × 100 + n, so phone 6 uses 601 to 605 and date 10 uses
	 * 1001 to 1003. The subtype is looked up only under its own type, and any pair not listed
	 * returns "".
	 */
	public static String getCardFieldSubTypeString(Context aContext, int aFieldType, int aSubType) {
		String wRStr = "";
		switch (aFieldType) {
		case 6:
			switch (aSubType) {
			case 601:
				wRStr = aContext.getResources().getString(R.string.Com_FieldSubType_Work);
				break;
			case 602:
				wRStr = aContext.getResources().getString(R.string.Com_FieldSubType_Mobile);
				break;
			case 603:
				wRStr = aContext.getResources().getString(R.string.Com_FieldSubType_Home);
				break;
			case 604:
				wRStr = aContext.getResources().getString(R.string.Com_FieldSubType_Other);
				break;
			case 605:
				wRStr = aContext.getResources().getString(R.string.Com_FieldSubType_WorkFax);
				break;
			default:
				break;
			}
			break;
		case 7:
			switch (aSubType) {
			case 701:
				wRStr = aContext.getResources().getString(R.string.Com_FieldSubType_Work);
				break;
			case 702:
				wRStr = aContext.getResources().getString(R.string.Com_FieldSubType_Home);
				break;
			case 703:
				wRStr = aContext.getResources().getString(R.string.Com_FieldSubType_Other);
				break;
			default:
				break;
			}
			break;
		case 3:
			switch (aSubType) {
			case 301:
				wRStr = aContext.getResources().getString(R.string.Com_FieldSubType_Work);
				break;
			case 302:
				wRStr = aContext.getResources().getString(R.string.Com_FieldSubType_Home);
				break;
			case 303:
				wRStr = aContext.getResources().getString(R.string.Com_FieldSubType_Other);
				break;
			default:
				break;
			}
			break;
		case 8:
			switch (aSubType) {
			case 801:
				wRStr = aContext.getResources().getString(R.string.Com_FieldSubType_Homepage);
				break;
			case 802:
				wRStr = aContext.getResources().getString(R.string.Com_FieldSubType_Work);
				break;
			case 803:
				wRStr = aContext.getResources().getString(R.string.Com_FieldSubType_Home);
				break;
			case 804:
				wRStr = aContext.getResources().getString(R.string.Com_FieldSubType_Other);
				break;
			case 810:
				wRStr = aContext.getResources().getString(R.string.Com_FieldSubType_Profile);
				break;
			case 809:
				wRStr = aContext.getResources().getString(R.string.Com_FieldSubType_Blog);
				break;
			default:
				break;
			}
			break;
		case 9:
			switch (aSubType) {
			case 901:
				wRStr = aContext.getResources().getString(R.string.Com_FieldSubType_Skype);
				break;
			case 902:
				wRStr = aContext.getResources().getString(R.string.Com_FieldSubType_MSN);
				break;
			case 903:
				wRStr = aContext.getResources().getString(R.string.Com_FieldSubType_Yahoo);
				break;
			case 904:
				wRStr = aContext.getResources().getString(R.string.Com_FieldSubType_ICQ);
				break;
			case 905:
				wRStr = aContext.getResources().getString(R.string.Com_FieldSubType_QQ);
				break;
			case 906:
				wRStr = aContext.getResources().getString(R.string.Com_FieldSubType_Jabber);
				break;
			case 907:
				wRStr = aContext.getResources().getString(R.string.Com_FieldSubType_GoogleTalk);
				break;
			case 908:
				wRStr = aContext.getResources().getString(R.string.Com_FieldSubType_AIM);
				break;
			case 909:
				wRStr = aContext.getResources().getString(R.string.Com_FieldSubType_Other);
				break;
			default:
				break;
			}
			break;
		case 10:
			switch (aSubType) {
			case 1001:
				wRStr = aContext.getResources().getString(R.string.Com_FieldSubType_Birthday);
				break;
			case 1002:
				wRStr = aContext.getResources().getString(R.string.Com_FieldSubType_Anniversary);
				break;
			case 1003:
				wRStr = aContext.getResources().getString(R.string.Com_FieldSubType_Other);
				break;
			}
			break;
		default:
			break;
		}
		return wRStr;
	}

	/**
	 * Returns the label for one slot of a multi-part field's data array. Name slots run 0 to 5
	 * plus 7 (slot 6 has no label), company uses 1, 2, 4 and 6, and address uses 0 to 5. Anything
	 * else returns "".
	 */
	public static String getCardFieldDataString(Context aContext, int aFieldType, int aDataIndex, String aCountryCode) {
		String wRStr = "";
		switch (aFieldType) {
		case 1:
			switch (aDataIndex) {
			case 0:
				wRStr = aContext.getResources().getString(R.string.Com_FieldData_PrefixName);
				break;
			case 1:
				wRStr = aContext.getResources().getString(R.string.Com_FieldData_FirstName);
				break;
			case 2:
				wRStr = aContext.getResources().getString(R.string.Com_FieldData_MiddleName);
				break;
			case 3:
				wRStr = aContext.getResources().getString(R.string.Com_FieldData_LastName);
				break;
			case 4:
				wRStr = aContext.getResources().getString(R.string.Com_FieldData_SuffixName);
				break;
			case 5:
				wRStr = aContext.getResources().getString(R.string.Com_FieldData_FirstPhoneticName);
				break;
			case 7:
				wRStr = aContext.getResources().getString(R.string.Com_FieldData_LastPhoneticName);
				break;
			default:
				break;
			}
			break;
		case 100:
			switch (aDataIndex) {
			case 1:
				wRStr = aContext.getResources().getString(R.string.Com_FieldData_CompanyName);
				break;
			case 2:
				wRStr = aContext.getResources().getString(R.string.Com_FieldData_CompanyPhoneticName);
				break;
			case 4:
				wRStr = aContext.getResources().getString(R.string.Com_FieldData_Department);
				break;
			case 6:
				wRStr = aContext.getResources().getString(R.string.Com_FieldData_JobTitle);
				break;
			default:
				break;
			}
			break;
		case 3:
			switch (aDataIndex) {
			case 0:
				wRStr = aContext.getResources().getString(R.string.Com_FieldData_Street);
				break;
			case 1:
				// The country code comparison ignores case and uses Locale.TAIWAN and Locale.JAPAN
				// country codes ("TW", "JP"). Those two countries get their own labels for slots 1
				// and 2, and every other code, including an empty one, gets the generic city and
				// province labels.
				if (StringUtil.isValid(aCountryCode) && aCountryCode.equalsIgnoreCase(Locale.TAIWAN.getCountry())) {
					wRStr = aContext.getResources().getString(R.string.Com_FieldData_TownshipOrDistrict_Taiwan);
				} else if (StringUtil.isValid(aCountryCode) && aCountryCode.equalsIgnoreCase(Locale.JAPAN.getCountry())) {
					wRStr = aContext.getResources().getString(R.string.Com_FieldData_CountyOrCity_Japan);
				} else {
					wRStr = aContext.getResources().getString(R.string.Com_FieldData_City);
				}
				break;
			case 2:
				if (StringUtil.isValid(aCountryCode) && aCountryCode.equalsIgnoreCase(Locale.TAIWAN.getCountry())) {
					wRStr = aContext.getResources().getString(R.string.Com_FieldData_CountyOrCity_Taiwan);
				} else if (StringUtil.isValid(aCountryCode) && aCountryCode.equalsIgnoreCase(Locale.JAPAN.getCountry())) {
					wRStr = aContext.getResources().getString(R.string.Com_FieldData_Prefecture_Japan);
				} else {
					wRStr = aContext.getResources().getString(R.string.Com_FieldData_ProvinceOrState);
				}
				break;
			case 3:
				wRStr = aContext.getResources().getString(R.string.Com_FieldData_PostalCode);
				break;
			case 4:
				wRStr = aContext.getResources().getString(R.string.Com_FieldData_Country);
				break;
			case 5:
				wRStr = aContext.getResources().getString(R.string.Com_FieldData_CountryCode);
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
		return wRStr;
	}

	/**
	 * 將欄位文字截斷至最大長度
	 * @param aText
	 * @return
	 */
	public static String filterTextOfField(String aText, int aMaxLength) {
		// Cuts only text longer than aMaxLength, so "abcdef" with limit 4 becomes "abcd" and
		// shorter text is returned whole; a null or empty input is passed straight to
		// StringUtil.filterNull.
		String wFilteredText = aText;
		// 注意，這裡也都涵蓋了if (wFilteredText != null && wFilteredText.length() > 0) 了
		if (StringUtil.isValid(wFilteredText) && wFilteredText.length() > aMaxLength) {
			wFilteredText = wFilteredText.substring(0, aMaxLength);
		}
		return StringUtil.filterNull(wFilteredText);
	}

	/**
	 * Builds one empty field of the type that belongs to a normalized ordinal. The ordinals match
	 * the list order returned by createNormalizedFields, with ordinal 7 producing a type 10
	 * birthday-subtype field.
	 */
	public static CardFieldModel createDefaultNormalizedField(int aNormalizedFieldsOrdinal) {
		CardFieldModel wNormalizedFields = new CardFieldModel();
		// Clears the shared work and other address flags on every call but leaves the home flag
		// alone; ordinal 4 then sets the work flag again, because the default address it builds is
		// a main work address.
		mIsWorkAddressReady = false;
		mIsOtherAddressReady = false;

		switch (aNormalizedFieldsOrdinal) {
		case 0:
			wNormalizedFields.mType = 1;
			wNormalizedFields.mValueType = 4;
			break;
		case 1:
			wNormalizedFields.mType = 6;
			wNormalizedFields.mSubtype = 601;
			wNormalizedFields.mValueType = 1;
			break;
		case 2:
			wNormalizedFields.mType = 7;
			wNormalizedFields.mSubtype = 701;
			wNormalizedFields.mValueType = 1;
			break;
		case 3:
			wNormalizedFields.mType = 100;
			wNormalizedFields.mValueType = 4;
			break;
		case 4:
			wNormalizedFields.mType = 3;
			wNormalizedFields.mSubtype = 301;
			wNormalizedFields.mValueType = 4;
			mIsWorkAddressReady = true;
			wNormalizedFields.mIsMain = true;
			break;
		case 5:
			wNormalizedFields.mType = 8;
			wNormalizedFields.mSubtype = 802;
			wNormalizedFields.mValueType = 1;
			break;
		case 6:
			wNormalizedFields.mType = 9;
			wNormalizedFields.mSubtype = 901;
			wNormalizedFields.mValueType = 1;
			break;
		case 7:
			wNormalizedFields.mType = 10;
			wNormalizedFields.mValueType = 3;
			wNormalizedFields.mSubtype = 1001;
			break;
		case 8:
			wNormalizedFields.mType = 10;
			// The ordinal 8 subtype depends on mApVersion as last set by createNormalizedFields:
			// version 7 gives birthday 1001, and any other value, including 0 before the first
			// call, gives 1002.
			if (mApVersion == 7) {
				wNormalizedFields.mSubtype = 1001;
			} else {
				wNormalizedFields.mSubtype = 1002;
			}
			wNormalizedFields.mValueType = 3;
			break;
		case 9:
			wNormalizedFields.mType = 105;
			wNormalizedFields.mValueType = 1;
			break;
		case 10:
			wNormalizedFields.mType = 14;
			wNormalizedFields.mValueType = 1;
			break;
		case 11:
			wNormalizedFields.mType = 11;
			wNormalizedFields.mValueType = 1;
			break;
		case 12:
			wNormalizedFields.mType = 101;
			wNormalizedFields.mValueType = 1;
			break;
		case 13:
			wNormalizedFields.mType = 103;
			wNormalizedFields.mValueType = 1;
			break;
		case 14:
			wNormalizedFields.mType = 12;
			wNormalizedFields.mValueType = 1;
			break;
		case 15:
			wNormalizedFields.mType = 102;
			wNormalizedFields.mValueType = 1;
			break;
		case 16:
			wNormalizedFields.mType = 15;
			wNormalizedFields.mValueType = 1;
			break;
		case 17:
			wNormalizedFields.mType = 16;
			wNormalizedFields.mValueType = 1;
			break;
		case 18:
			wNormalizedFields.mType = 17;
			wNormalizedFields.mValueType = 1;
			break;
		case 19:
			wNormalizedFields.mType = 18;
			wNormalizedFields.mValueType = 1;
			break;
		case 20:
			wNormalizedFields.mType = 19;
			wNormalizedFields.mValueType = 1;
			break;
		default:
			break;
		}
		return wNormalizedFields;
	}

	/**
	 * 建立標準正規化名片欄位：
	 * 將欄位依類型分組，並依app版本補上必要的空白欄位
	 */
	public static ArrayList<ArrayList<CardFieldModel>> createNormalizedFields(final Context aContext, ArrayList<CardFieldModel> aFields) {
		// The mode flags, required counts and address flags are static, so each call resets or
		// rewrites them before grouping.
		bForWorldSF = false;
		bForWorldOL365 = false;

		// Version 6 and version 7 each set their mode and the required counts; other versions
		// leave both mode flags false, so only the must-have pass near the end adds filler fields.
		mApVersion = VersionManager.getAppVersion(aContext);
		if (mApVersion == 6) {
			bForWorldSF = true;
			REQUIRED_BUSINESS_PHONE_COUNT = 1;
			REQUIRED_HOME_PHONE_COUNT = 1;
			REQUIRED_EMAIL_COUNT = 1;
		} else if (mApVersion == 7) {
			bForWorldOL365 = true;
			REQUIRED_BUSINESS_PHONE_COUNT = 2;
			REQUIRED_HOME_PHONE_COUNT = 2;
			REQUIRED_EMAIL_COUNT = 3;
		}

		// The work, home and other flags are reset here.
		mIsWorkAddressReady = false;
		mIsOtherAddressReady = false;
		mIsHomeAddressReady = false;

		// One list per normalized ordinal. The birthday list is never filled here, because type
		// 104 input is rewritten to a type 10 date below.
		ArrayList<ArrayList<CardFieldModel>> wNormalizedFields = new ArrayList<ArrayList<CardFieldModel>>();
		ArrayList<CardFieldModel> wNameFieldCheck = new ArrayList<CardFieldModel>();
		ArrayList<CardFieldModel> wPhoneFieldsCheck = new ArrayList<CardFieldModel>();
		ArrayList<CardFieldModel> wEmailFieldsCheck = new ArrayList<CardFieldModel>();
		ArrayList<CardFieldModel> wCompanyFieldCheck = new ArrayList<CardFieldModel>();
		ArrayList<CardFieldModel> wAddressFieldsCheck = new ArrayList<CardFieldModel>();
		ArrayList<CardFieldModel> wWebFieldsCheck = new ArrayList<CardFieldModel>();
		ArrayList<CardFieldModel> wInstantMessageFieldsCheck = new ArrayList<CardFieldModel>();
		ArrayList<CardFieldModel> wBirthdayFieldCheck = new ArrayList<CardFieldModel>();
		ArrayList<CardFieldModel> wDateFieldsCheck = new ArrayList<CardFieldModel>();
		ArrayList<CardFieldModel> wNicknameFieldCheck = new ArrayList<CardFieldModel>();
		ArrayList<CardFieldModel> wB2BInvoicesFieldCheck = new ArrayList<CardFieldModel>();
		ArrayList<CardFieldModel> wNoteFieldCheck = new ArrayList<CardFieldModel>();
		ArrayList<CardFieldModel> wLabelFieldCheck = new ArrayList<CardFieldModel>();
		ArrayList<CardFieldModel> wSubjectFieldCheck = new ArrayList<CardFieldModel>();
		ArrayList<CardFieldModel> wDescriptionFieldCheck = new ArrayList<CardFieldModel>();
		ArrayList<CardFieldModel> wFaxFieldCheck = new ArrayList<CardFieldModel>();
		ArrayList<CardFieldModel> wStatusFieldCheck = new ArrayList<CardFieldModel>();
		ArrayList<CardFieldModel> wLeadSourceFieldCheck = new ArrayList<CardFieldModel>();
		ArrayList<CardFieldModel> wIndustryFieldCheck = new ArrayList<CardFieldModel>();
		ArrayList<CardFieldModel> wRatingFieldCheck = new ArrayList<CardFieldModel>();
		ArrayList<CardFieldModel> wRecordTypeIDFieldCheck = new ArrayList<CardFieldModel>();

		// 至少要有一個的欄位類型清單
		ArrayList<Integer> wMustHaveFields = new ArrayList<Integer>();
		// Index i of wFieldExistenceCheck records whether type wMustHaveFields.get(i) has been
		// seen or filled, so the order of this list only has to agree with itself.
		wMustHaveFields.add(1);
		wMustHaveFields.add(6);
		wMustHaveFields.add(7);
		wMustHaveFields.add(100);
		wMustHaveFields.add(3);
		wMustHaveFields.add(8);
		wMustHaveFields.add(10);
		wMustHaveFields.add(14);
		wMustHaveFields.add(11);
		wMustHaveFields.add(102);
		if (bForWorldSF) {
			wMustHaveFields.add(16);
			wMustHaveFields.add(15);
			wMustHaveFields.add(17);
			wMustHaveFields.add(18);
			wMustHaveFields.add(19);
		} else if (bForWorldOL365) {
			wMustHaveFields.add(105);
		}

		// Size example: the base list has 10 types, version 6 adds five for 15, and version 7 adds
		// nickname 105 for 11.
		int wMaxNormalizedFieldSize = wMustHaveFields.size();
		boolean[] wFieldExistenceCheck = new boolean[wMaxNormalizedFieldSize];
		for (int i = 0, wSize = wFieldExistenceCheck.length; i < wSize; i++) {
			wFieldExistenceCheck[i] = false;
		}

		// The first non-empty card ID among the fields is copied onto every filler field. An empty
		// aFields leaves it "" and produces one filler per must-have type.
		String wCardID = "";
		for (CardFieldModel cfm : aFields) {
			if (wCardID == null || wCardID.isEmpty()) {
				wCardID = cfm.mCardID;
			}

			// 每出現一種類型的欄位，將待檢查清單對應布林變數設為 true
			int wArrayIndex = wMustHaveFields.indexOf(cfm.mType);
			if (wArrayIndex != -1) {
				wFieldExistenceCheck[wArrayIndex] = true;
			}

			// Main fields are inserted at index 0 and others appended, so for input A (main), B, C
			// (main) the list ends up C, A, B: the last main field leads.
			switch (cfm.mType) {
			case 1:
				// In version 7, the first name field also produces a nickname field whose value is
				// that name's mData[8], unless a nickname was already added. Later name fields do
				// not add another one.
				if (mApVersion == 7 && wNicknameFieldCheck.size() == 0) {
					CardFieldModel wTempNicknameField = new CardFieldModel();
					wTempNicknameField.mType = 105;
					wTempNicknameField.mCardID = cfm.mCardID;
					wTempNicknameField.mValue = cfm.mData[8];
					wTempNicknameField.mValueType = 1;
					wTempNicknameField.mIsMain = cfm.mIsMain;
					if (wTempNicknameField.mIsMain) {
						wNicknameFieldCheck.add(0, wTempNicknameField);
					} else {
						wNicknameFieldCheck.add(wTempNicknameField);
					}
				}
				if (cfm.mIsMain) {
					wNameFieldCheck.add(0, cfm);
				} else {
					wNameFieldCheck.add(cfm);
				}
				break;
			case 6:
				if (cfm.mIsMain) {
					wPhoneFieldsCheck.add(0, cfm);
				} else {
					wPhoneFieldsCheck.add(cfm);
				}
				break;
			case 7:
				if (cfm.mIsMain) {
					wEmailFieldsCheck.add(0, cfm);
				} else {
					wEmailFieldsCheck.add(cfm);
				}
				break;
			case 100:
				if (cfm.mIsMain) {
					wCompanyFieldCheck.add(0, cfm);
				} else {
					wCompanyFieldCheck.add(cfm);
				}
				break;
			case 3:
				// Only the first work address (301), the first home address (302) and the first
				// other address (303) are promoted to main.
				if (!mIsWorkAddressReady && cfm.mSubtype == CardFieldDefs.SUBTYPE.ADDRESS.WORK) {//工作地址只挑一個
					cfm.mIsMain = true;
					mIsWorkAddressReady = true;
				}
				if (!mIsHomeAddressReady && cfm.mSubtype == CardFieldDefs.SUBTYPE.ADDRESS.HOME) {
					cfm.mIsMain = true;
					mIsHomeAddressReady = true;
				}
				if (!mIsOtherAddressReady && cfm.mSubtype == CardFieldDefs.SUBTYPE.ADDRESS.OTHER) {//其它地址只會挑一個
					cfm.mIsMain = true;
					mIsOtherAddressReady = true;
				}
				// Only a work address that is main goes to the front; main home and other
				// addresses keep their arrival order behind it.
				if (cfm.mSubtype == CardFieldDefs.SUBTYPE.ADDRESS.WORK && cfm.mIsMain) {
					wAddressFieldsCheck.add(0, cfm);//讓工作地址排在第一個
				} else {
					wAddressFieldsCheck.add(cfm);
				}
				break;
			case 8:
				// Every web field is stored as subtype 802, whatever subtype it arrived with.
				cfm.mSubtype = 802;
				if (cfm.mIsMain) {
					wWebFieldsCheck.add(0, cfm);
				} else {
					wWebFieldsCheck.add(cfm);
				}
				break;
			case 9:
				if (cfm.mIsMain) {
					wInstantMessageFieldsCheck.add(0, cfm);
				} else {
					wInstantMessageFieldsCheck.add(cfm);
				}
				break;
			case 10:
			case 104:
				// Both birthday (104) and date (10) input become type 10 with subtype 1001, so an
				// anniversary or other date keeps its value but is relabelled as a birthday.
				cfm.mType = 10;
				cfm.mSubtype = 1001;

				if (cfm.mIsMain) {
					wDateFieldsCheck.add(0, cfm);
				} else {
					wDateFieldsCheck.add(cfm);
				}
				break;
			case 14:
				if (cfm.mIsMain) {
					wB2BInvoicesFieldCheck.add(0, cfm);
				} else {
					wB2BInvoicesFieldCheck.add(cfm);
				}
				break;
			case 11:
				if (cfm.mIsMain) {
					wNoteFieldCheck.add(0, cfm);
				} else {
					wNoteFieldCheck.add(cfm);
				}
				break;
			case 19:
				// Outside version 7 the record type field is still grouped, but mRecordType is not
				// touched.
				if (bForWorldOL365) {
					if (cfm.mValue != null && (!cfm.mValue.isEmpty())) {
						mRecordType = cfm.mValue;
					} else {//強制給一個預設選項
						mRecordType = Outlook365OAuthActivity.getDefaultRecordType();
					}
				}
				// The record type field is always made main, so the else branch below is not
				// reached and each such field goes to the front.
				cfm.mIsMain = true;
				if (cfm.mIsMain) {
					wRecordTypeIDFieldCheck.add(0, cfm);
				} else {
					wRecordTypeIDFieldCheck.add(cfm);
				}
				break;
			case 101:
				if (cfm.mIsMain) {
					wLabelFieldCheck.add(0, cfm);
				} else {
					wLabelFieldCheck.add(cfm);
				}
				break;
			case 103:
				if (cfm.mIsMain) {
					wSubjectFieldCheck.add(0, cfm);
				} else {
					wSubjectFieldCheck.add(cfm);
				}
				break;
			case 12:
				if (cfm.mIsMain) {
					wDescriptionFieldCheck.add(0, cfm);
				} else {
					wDescriptionFieldCheck.add(cfm);
				}
				break;
			case 102:
				if (cfm.mIsMain) {
					wFaxFieldCheck.add(0, cfm);
				} else {
					wFaxFieldCheck.add(cfm);
				}
				break;
			default:
				break;
			}
		}

		if (bForWorldSF) {
			// Version 6 keeps one required email slot, for a work address.
			boolean[] wEmailTypeCheck = new boolean[1];
			wEmailTypeCheck[0] = false;//Work
			for (CardFieldModel cfm : wEmailFieldsCheck) {
				if (cfm.mSubtype == CardFieldDefs.SUBTYPE.EMAIL.WORK) {
					// A work email found at index 1 is made main and swapped with index 0; one
					// already at index 0 stays, and one at index 2 or later is left in place.
					// ArrayList.set does not change the list structure, so swapping during the
					// for-each loop does not break the iterator.
					if (wEmailFieldsCheck.indexOf(cfm) == 1) {
						cfm.mIsMain = true;
						CardFieldModel wFirstEmail = wEmailFieldsCheck.get(0);
						wEmailFieldsCheck.set(0, cfm);
						wEmailFieldsCheck.set(1, wFirstEmail);
					}
					wEmailTypeCheck[0] = true;
				}
			}
			// With REQUIRED_EMAIL_COUNT at 1, when no work email exists one empty main email with
			// subtype 701 is appended to the end. The email type is also marked present so the
			// must-have pass does not add a second filler.
			for (int i = 0, wSize = REQUIRED_EMAIL_COUNT; i < wSize; i++) {
				if (!wEmailTypeCheck[i]) {
					int wRequiredEmailArrayIndex = wMustHaveFields.indexOf(7);
					if (wRequiredEmailArrayIndex != -1 && !wFieldExistenceCheck[wRequiredEmailArrayIndex]) {
						wFieldExistenceCheck[wRequiredEmailArrayIndex] = true;
					}

					wEmailTypeCheck[i] = true;
					CardFieldModel wNeedEmailCheckField = new CardFieldModel();
					wNeedEmailCheckField.mType = 7;
					wNeedEmailCheckField.mValueType = 1;
					wNeedEmailCheckField.mCardID = wCardID;
					wNeedEmailCheckField.mValue = "";
					wNeedEmailCheckField.mIsMain = true;
					if (i == 0) {
						wNeedEmailCheckField.mSubtype = 701;
					}
					wEmailFieldsCheck.add(wNeedEmailCheckField);
				}
			}
		} else if (bForWorldOL365) {
			// Version 7 wants three main email slots. Every email becomes main, and any subtype
			// other than CardFieldDefs.SUBTYPE.EMAIL.WORK is replaced by 701.
			boolean[] wEmailTypeCheck = new boolean[3];
			wEmailTypeCheck[0] = false;
			wEmailTypeCheck[1] = false;
			wEmailTypeCheck[2] = false;
			for (CardFieldModel cfm : wEmailFieldsCheck) {
				int wEmailFieldPos = wEmailFieldsCheck.indexOf(cfm);
				if (cfm.mSubtype != CardFieldDefs.SUBTYPE.EMAIL.WORK) {
					cfm.mSubtype = 701;
				}
				cfm.mIsMain = true;
				wEmailFieldsCheck.set(wEmailFieldPos, cfm);
				wEmailFieldsCheck.set(wEmailFieldPos, cfm);
				// Slots 0 to 2 count as filled once a field sits there; fourth and later emails
				// stay but fill no slot.
				if (wEmailFieldPos < wEmailTypeCheck.length) {
					wEmailTypeCheck[wEmailFieldPos] = true;
				}
			}
			// Example: one existing email leaves slots 1 and 2 empty, so two empty main 701 emails
			// are appended, giving three emails in total.
			for (int i = 0, wSize = REQUIRED_EMAIL_COUNT; i < wSize; i++) {
				if (!wEmailTypeCheck[i]) {
					int wRequiredEmailArrayIndex = wMustHaveFields.indexOf(7);
					if (wRequiredEmailArrayIndex != -1 && !wFieldExistenceCheck[wRequiredEmailArrayIndex]) {
						wFieldExistenceCheck[wRequiredEmailArrayIndex] = true;
					}

					wEmailTypeCheck[i] = true;
					CardFieldModel wNeedEmailCheckField = new CardFieldModel();
					wNeedEmailCheckField.mType = 7;
					wNeedEmailCheckField.mValueType = 1;
					wNeedEmailCheckField.mCardID = wCardID;
					wNeedEmailCheckField.mValue = "";
					wNeedEmailCheckField.mIsMain = true;
					wNeedEmailCheckField.mSubtype = 701;
					wEmailFieldsCheck.add(wNeedEmailCheckField);
				}
			}
		}

		if (bForWorldSF) {
			// Version 6 requires one phone of each of five subtypes, in the order work, mobile,
			// home, other, work fax, and each missing one is inserted near its slot.
			boolean[] wPhoneTypeCheck = new boolean[5];
			wPhoneTypeCheck[0] = false;//Work
			wPhoneTypeCheck[1] = false;//Mobile
			wPhoneTypeCheck[2] = false;//Home
			wPhoneTypeCheck[3] = false;//Other
			wPhoneTypeCheck[4] = false;//Work fax
			for (CardFieldModel cfm : wPhoneFieldsCheck) {
				if (cfm.mSubtype == CardFieldDefs.SUBTYPE.PHONE.WORK) {
					wPhoneTypeCheck[0] = true;
				}
				if (cfm.mSubtype == CardFieldDefs.SUBTYPE.PHONE.MOBILE) {
					wPhoneTypeCheck[1] = true;
				}
				if (cfm.mSubtype == CardFieldDefs.SUBTYPE.PHONE.HOME) {
					wPhoneTypeCheck[2] = true;
				}
				if (cfm.mSubtype == CardFieldDefs.SUBTYPE.PHONE.OTHER) {
					wPhoneTypeCheck[3] = true;
				}
				if (cfm.mSubtype == CardFieldDefs.SUBTYPE.PHONE.WORK_FAX) {
					wPhoneTypeCheck[4] = true;
				}
			}

			// Example: phones [mobile] give, step by step, [work, mobile], then [work, mobile,
			// home], then other at index 3 and fax at index 4, ending as work, mobile, home,
			// other, work fax. Fillers here are not main.
			for (int i = 0; i < 5; i++) {
				if (!wPhoneTypeCheck[i]) {
					int wRequiredPhoneArrayIndex = wMustHaveFields.indexOf(6);
					if (wRequiredPhoneArrayIndex != -1 && !wFieldExistenceCheck[wRequiredPhoneArrayIndex]) {
						wFieldExistenceCheck[wRequiredPhoneArrayIndex] = true;
					}

					wPhoneTypeCheck[i] = true;

					CardFieldModel wNeedPhoneCheckField = new CardFieldModel();
					wNeedPhoneCheckField.mType = 6;
					wNeedPhoneCheckField.mValueType = 1;
					wNeedPhoneCheckField.mCardID = wCardID;
					wNeedPhoneCheckField.mValue = "";
					wNeedPhoneCheckField.mIsMain = false;
					switch(i)
					{
						case 0:
							wNeedPhoneCheckField.mSubtype = 601;
							break;
						case 1:
							wNeedPhoneCheckField.mSubtype = 602;
							break;
						case 2:
							wNeedPhoneCheckField.mSubtype = 603;
							break;
						case 3:
							wNeedPhoneCheckField.mSubtype = 604;
							break;
						case 4:
							wNeedPhoneCheckField.mSubtype = 605;
							break;
						default:
							break;
					}
					// The list may be shorter than i when earlier slots were already present;
					// appending in that case avoids the IndexOutOfBoundsException that add(i, ...)
					// would throw for i greater than the size.
					if (wPhoneFieldsCheck.size() < i) {
						wPhoneFieldsCheck.add(wNeedPhoneCheckField);
					} else {
						wPhoneFieldsCheck.add(i, wNeedPhoneCheckField);
					}
				}
			}
		} else if (bForWorldOL365) {
			// Version 7 wants two work phones, one mobile and two home phones. Slot 0 and slot 1
			// both take work, slots 3 and 4 both take home, and a third work or home phone fills
			// no slot.
			boolean[] wPhoneTypeCheck = new boolean[5];
			wPhoneTypeCheck[0] = false;//Work
			wPhoneTypeCheck[1] = false;//Work
			wPhoneTypeCheck[2] = false;//Mobile
			wPhoneTypeCheck[3] = false;//Home
			wPhoneTypeCheck[4] = false;//Home
			for (CardFieldModel cfm : wPhoneFieldsCheck) {
				// The else-if chain lets each phone fill at most one slot, so the first work phone
				// takes slot 0 and only a second one takes slot 1.
				if (cfm.mSubtype == CardFieldDefs.SUBTYPE.PHONE.WORK && !wPhoneTypeCheck[0]) {
					wPhoneTypeCheck[0] = true;
				} else if (cfm.mSubtype == CardFieldDefs.SUBTYPE.PHONE.WORK && !wPhoneTypeCheck[1]) {
					wPhoneTypeCheck[1] = true;
				} else if (cfm.mSubtype == CardFieldDefs.SUBTYPE.PHONE.MOBILE) {
					wPhoneTypeCheck[2] = true;
				} else if (cfm.mSubtype == CardFieldDefs.SUBTYPE.PHONE.HOME && !wPhoneTypeCheck[3]) {
					wPhoneTypeCheck[3] = true;
				} else if (cfm.mSubtype == CardFieldDefs.SUBTYPE.PHONE.HOME && !wPhoneTypeCheck[4]) {
					wPhoneTypeCheck[4] = true;
				}
			}

			// Example: an empty phone list ends as five empty main phones with subtypes 601, 601,
			// 602, 603 and 603.
			for (int i = 0; i < 5; i++) {
				if (!wPhoneTypeCheck[i]) {
					int wRequiredPhoneArrayIndex = wMustHaveFields.indexOf(6);
					if (wRequiredPhoneArrayIndex != -1 && !wFieldExistenceCheck[wRequiredPhoneArrayIndex]) {
						wFieldExistenceCheck[wRequiredPhoneArrayIndex] = true;
					}

					wPhoneTypeCheck[i] = true;

					CardFieldModel wNeedPhoneCheckField = new CardFieldModel();
					wNeedPhoneCheckField.mType = 6;
					wNeedPhoneCheckField.mValueType = 1;
					wNeedPhoneCheckField.mCardID = wCardID;
					wNeedPhoneCheckField.mValue = "";
					wNeedPhoneCheckField.mIsMain = true;
					switch(i)
					{
						case 0:
							wNeedPhoneCheckField.mSubtype = 601;
							break;
						case 1:
							wNeedPhoneCheckField.mSubtype = 601;
							break;
						case 2:
							wNeedPhoneCheckField.mSubtype = 602;
							break;
						case 3:
							wNeedPhoneCheckField.mSubtype = 603;
							break;
						case 4:
							wNeedPhoneCheckField.mSubtype = 603;
							break;
						default:
							break;
					}
					if (wPhoneFieldsCheck.size() < i) {
						wPhoneFieldsCheck.add(wNeedPhoneCheckField);
					} else {
						wPhoneFieldsCheck.add(i, wNeedPhoneCheckField);
					}
				}
			}
		}

		if (bForWorldSF) {
			// Version 6 requires a work address and an other address; the fillers are not main and
			// are placed at index 0 and 1 when the list is long enough.
			boolean[] wAddressTypeCheck = new boolean[2];
			wAddressTypeCheck[0] = false;//Work
			wAddressTypeCheck[1] = false;//Other
			for (CardFieldModel cfm : wAddressFieldsCheck) {
				if (cfm.mSubtype == CardFieldDefs.SUBTYPE.ADDRESS.WORK) {
					wAddressTypeCheck[0] = true;
				}
				if (cfm.mSubtype == CardFieldDefs.SUBTYPE.ADDRESS.OTHER) {
					wAddressTypeCheck[1] = true;
				}
			}

			for (int i = 0; i < 2; i++) {
				if (!wAddressTypeCheck[i]) {
					wAddressTypeCheck[i] = true;
					CardFieldModel wNeedAddressCheckField = new CardFieldModel();

					int wRequiredAddressArrayIndex = wMustHaveFields.indexOf(3);
					if (wRequiredAddressArrayIndex != -1 && !wFieldExistenceCheck[wRequiredAddressArrayIndex]) {
						wFieldExistenceCheck[wRequiredAddressArrayIndex] = true;
					}

					wNeedAddressCheckField.mType = 3;
					wNeedAddressCheckField.mValueType = 1;
					wNeedAddressCheckField.mCardID = wCardID;
					wNeedAddressCheckField.mValue = "";
					wNeedAddressCheckField.mIsMain = false;

					switch(i)
					{
						case 0:
							wNeedAddressCheckField.mSubtype = 301;
							break;
						case 1:
							wNeedAddressCheckField.mSubtype = 303;
							break;
						default:
							break;
					}
					if (wAddressFieldsCheck.size() < i) {
						wAddressFieldsCheck.add(wNeedAddressCheckField);
					} else {
						wAddressFieldsCheck.add(i, wNeedAddressCheckField);
					}
				}
			}
		} else if (bForWorldOL365) {
			// Version 7 requires work, home and other addresses, and its fillers are main.
			// Subtypes seen in the input count even when they were not promoted to main above.
			boolean[] wAddressTypeCheck = new boolean[3];
			wAddressTypeCheck[0] = false;//Work
			wAddressTypeCheck[1] = false;//Home
			wAddressTypeCheck[2] = false;//Other
			for (CardFieldModel cfm : wAddressFieldsCheck) {
				if (cfm.mSubtype == CardFieldDefs.SUBTYPE.ADDRESS.WORK) {
					wAddressTypeCheck[0] = true;
				} else if (cfm.mSubtype == CardFieldDefs.SUBTYPE.ADDRESS.HOME) {
					wAddressTypeCheck[1] = true;
				} else if (cfm.mSubtype == CardFieldDefs.SUBTYPE.ADDRESS.OTHER) {
					wAddressTypeCheck[2] = true;
				}
			}

			for (int i = 0; i < 3; i++) {
				if (!wAddressTypeCheck[i]) {
					wAddressTypeCheck[i] = true;
					CardFieldModel wNeedAddressCheckField = new CardFieldModel();

					int wRequiredAddressArrayIndex = wMustHaveFields.indexOf(3);
					if (wRequiredAddressArrayIndex != -1 && !wFieldExistenceCheck[wRequiredAddressArrayIndex]) {
						wFieldExistenceCheck[wRequiredAddressArrayIndex] = true;
					}

					wNeedAddressCheckField.mType = 3;
					wNeedAddressCheckField.mValueType = 1;
					wNeedAddressCheckField.mCardID = wCardID;
					wNeedAddressCheckField.mValue = "";
					wNeedAddressCheckField.mIsMain = true;

					switch(i)
					{
						case 0:
							wNeedAddressCheckField.mSubtype = 301;
							break;
						case 1:
							wNeedAddressCheckField.mSubtype = 302;
							break;
						case 2:
							wNeedAddressCheckField.mSubtype = 303;
							break;
					}
					if (wAddressFieldsCheck.size() < i) {
						wAddressFieldsCheck.add(wNeedAddressCheckField);
					} else {
						wAddressFieldsCheck.add(i, wNeedAddressCheckField);
					}
				}
			}
		}

		if (bForWorldOL365) {
			// Version 7 requires a birthday date. Any date field with the birthday subtype counts,
			// and since type 104 and type 10 input were both set to 1001 above, any date at all
			// satisfies it.
			boolean[] wDateTypeCheck = new boolean[1];
			wDateTypeCheck[0] = false;// Birthday
			PPLog.traceLog("KaiDebug20190711", "dateFieldsCheck.size = " + wDateFieldsCheck.size());
			for (CardFieldModel cfm : wDateFieldsCheck) {
				PPLog.traceLog("KaiDebug20190711", "cfm.mSubtype = " + cfm.mSubtype);
				PPLog.traceLog("KaiDebug20190711", "CardFieldDefs.SUBTYPE.DATE.BIRTHDAY = 1001");
				if (cfm.mSubtype == CardFieldDefs.SUBTYPE.DATE.BIRTHDAY) {
					wDateTypeCheck[0] = true;
				}
			}

			for (int i = 0; i < 1; i++) {
				// Because i is only 0, a missing birthday filler is inserted at index 0 and the
				// date type is marked present in both branches.
				if (wDateTypeCheck[i]) {
					int wRequiredDateArrayIndex = wMustHaveFields.indexOf(10);
					if (wRequiredDateArrayIndex != -1 && !wFieldExistenceCheck[wRequiredDateArrayIndex]) {
						wFieldExistenceCheck[wRequiredDateArrayIndex] = true;
					}
				} else {
					wDateTypeCheck[i] = true;
					CardFieldModel wNeedBirthdayCheckField = new CardFieldModel();

					int wRequiredDateArrayIndex = wMustHaveFields.indexOf(10);
					if (wRequiredDateArrayIndex != -1 && !wFieldExistenceCheck[wRequiredDateArrayIndex]) {
						wFieldExistenceCheck[wRequiredDateArrayIndex] = true;
					}

					wNeedBirthdayCheckField.mType = 10;
					wNeedBirthdayCheckField.mValueType = 3;
					wNeedBirthdayCheckField.mCardID = wCardID;
					wNeedBirthdayCheckField.mValue = "";
					wNeedBirthdayCheckField.mIsMain = true;
					wNeedBirthdayCheckField.mSubtype = 1001;
					PPLog.traceLog("KaiDebug20190711", "Create newField.mSubtype = " + wNeedBirthdayCheckField.mSubtype);
					if (wDateFieldsCheck.size() < i) {
						wDateFieldsCheck.add(wNeedBirthdayCheckField);
					} else {
						wDateFieldsCheck.add(i, wNeedBirthdayCheckField);
					}
				}
			}

			// A web field with CardFieldDefs.SUBTYPE.WEB.WORK counts as present; all web input was
			// set to 802 above, so any web field qualifies, and otherwise an empty main 802 web
			// field is put first.
			boolean[] wWebTypeCheck = new boolean[1];
			wWebTypeCheck[0] = false;
			for (CardFieldModel cfm : wWebFieldsCheck) {
				if (cfm.mSubtype == CardFieldDefs.SUBTYPE.WEB.WORK) {
					wWebTypeCheck[0] = true;
				}
			}

			for (int i = 0; i < 1; i++) {
				if (wWebTypeCheck[i]) {
					int wRequiredWebArrayIndex = wMustHaveFields.indexOf(8);
					if (wRequiredWebArrayIndex != -1 && !wFieldExistenceCheck[wRequiredWebArrayIndex]) {
						wFieldExistenceCheck[wRequiredWebArrayIndex] = true;
					}
				} else {
					wWebTypeCheck[i] = true;
					CardFieldModel wNeedWebTypeCheckField = new CardFieldModel();

					int wRequiredWebArrayIndex = wMustHaveFields.indexOf(8);
					if (wRequiredWebArrayIndex != -1 && !wFieldExistenceCheck[wRequiredWebArrayIndex]) {
						wFieldExistenceCheck[wRequiredWebArrayIndex] = true;
					}

					wNeedWebTypeCheckField.mType = 8;
					wNeedWebTypeCheckField.mValueType = 1;
					wNeedWebTypeCheckField.mCardID = wCardID;
					wNeedWebTypeCheckField.mValue = "";
					wNeedWebTypeCheckField.mIsMain = true;
					wNeedWebTypeCheckField.mSubtype = 802;

					if (wWebFieldsCheck.size() < i) {
						wWebFieldsCheck.add(wNeedWebTypeCheckField);
					} else {
						wWebFieldsCheck.add(i, wNeedWebTypeCheckField);
					}
				}
			}

			// Any nickname entry counts, including one made from a name's mData[8] above, so a
			// filler nickname appears only when the card had neither a name nor a nickname.
			boolean[] wNicknameTypeCheck = new boolean[1];
			wNicknameTypeCheck[0] = false;
			for (CardFieldModel cfm : wNicknameFieldCheck) {
				wNicknameTypeCheck[0] = true;
			}

			for (int i = 0; i < 1; i++) {
				if (wNicknameTypeCheck[i]) {
					int wRequiredNicknameArrayIndex = wMustHaveFields.indexOf(105);
					if (wRequiredNicknameArrayIndex != -1 && !wFieldExistenceCheck[wRequiredNicknameArrayIndex]) {
						wFieldExistenceCheck[wRequiredNicknameArrayIndex] = true;
					}
				} else {
					wNicknameTypeCheck[i] = true;
					CardFieldModel wNeedNicknameCheckField = new CardFieldModel();

					int wRequiredNicknameArrayIndex = wMustHaveFields.indexOf(105);
					if (wRequiredNicknameArrayIndex != -1 && !wFieldExistenceCheck[wRequiredNicknameArrayIndex]) {
						wFieldExistenceCheck[wRequiredNicknameArrayIndex] = true;
					}

					wNeedNicknameCheckField.mType = 105;
					wNeedNicknameCheckField.mValueType = 1;
					wNeedNicknameCheckField.mCardID = wCardID;
					wNeedNicknameCheckField.mValue = "";
					wNeedNicknameCheckField.mIsMain = true;

					if (wNicknameFieldCheck.size() < i) {
						wNicknameFieldCheck.add(wNeedNicknameCheckField);
					} else {
						wNicknameFieldCheck.add(i, wNeedNicknameCheckField);
					}
				}
			}
		}

		// 最後再看有沒有定義的欄位類型未被處理
		for (int i = 0; i < wMaxNormalizedFieldSize; i++) {
			// Last pass: for each must-have type still unseen, one filler is created. Fillers
			// start as not main and are appended, except notes and record types, which are made
			// main and go first.
			if (!wFieldExistenceCheck[i]) {
				int wFieldType = wMustHaveFields.get(i);
				wFieldExistenceCheck[i] = true;

				CardFieldModel wNewCardField = new CardFieldModel();
				wNewCardField.mType = wFieldType;
				wNewCardField.mCardID = wCardID;
				wNewCardField.mIsMain = false;

				switch (wFieldType) {
				case 1:
					// In version 7 a filler name also produces a nickname from its own mData[8]
					// when no nickname exists yet, matching what the grouping loop does for real
					// name fields.
					if (mApVersion == 7 && wNicknameFieldCheck.size() == 0) {
						CardFieldModel wTempNicknameField = new CardFieldModel();
						wTempNicknameField.mType = 105;
						wTempNicknameField.mCardID = wNewCardField.mCardID;
						wTempNicknameField.mValue = wNewCardField.mData[8];
						wTempNicknameField.mValueType = 1;
						wTempNicknameField.mIsMain = wNewCardField.mIsMain;
						if (wTempNicknameField.mIsMain) {
							wNicknameFieldCheck.add(0, wTempNicknameField);
						} else {
							wNicknameFieldCheck.add(wTempNicknameField);
						}
					}
					wNewCardField.mValueType = 1;
					if (wNewCardField.mIsMain) {
						wNameFieldCheck.add(0, wNewCardField);
					} else {
						wNameFieldCheck.add(wNewCardField);
					}
					break;
				case 6:
					wNewCardField.mValueType = 1;
					wNewCardField.mSubtype = 601;
					if (wNewCardField.mIsMain) {
						wPhoneFieldsCheck.add(0, wNewCardField);
					} else {
						wPhoneFieldsCheck.add(wNewCardField);
					}
					break;
				case 7:
					wNewCardField.mValueType = 1;
					wNewCardField.mSubtype = 701;
					if (wNewCardField.mIsMain) {
						wEmailFieldsCheck.add(0, wNewCardField);
					} else {
						wEmailFieldsCheck.add(wNewCardField);
					}
					break;
				case 100:
					wNewCardField.mValueType = 1;
					if (wNewCardField.mIsMain) {
						wCompanyFieldCheck.add(0, wNewCardField);
					} else {
						wCompanyFieldCheck.add(wNewCardField);
					}
					break;
				case 3:
					wNewCardField.mValueType = 1;
					wNewCardField.mSubtype = 301;
					if (wNewCardField.mIsMain) {
						wAddressFieldsCheck.add(0, wNewCardField);
					} else {
						wAddressFieldsCheck.add(wNewCardField);
					}
					break;
				case 8:
					wNewCardField.mValueType = 1;
					wNewCardField.mSubtype = 802;
					if (wNewCardField.mIsMain) {
						wWebFieldsCheck.add(0, wNewCardField);
					} else {
						wWebFieldsCheck.add(wNewCardField);
					}
					break;
				case 9:
					wNewCardField.mValueType = 1;
					if (wNewCardField.mIsMain) {
						wInstantMessageFieldsCheck.add(0, wNewCardField);
					} else {
						wInstantMessageFieldsCheck.add(wNewCardField);
					}
					break;
				case 104:
					// a birthday is stored as a date field
					wNewCardField.mType = 10;
					// falls through
				case 10:
					wNewCardField.mValueType = 3;
					// Only version 7 sets the birthday subtype on a filler date; other versions
					// leave whatever subtype a new CardFieldModel starts with.
					if (mApVersion == 7) {
						wNewCardField.mSubtype = 1001;
					}
					if (wNewCardField.mIsMain) {
						wDateFieldsCheck.add(0, wNewCardField);
					} else {
						wDateFieldsCheck.add(wNewCardField);
					}
					break;
				case 11:
					wNewCardField.mValueType = 1;
					// Notes are forced to main, so a filler note is always inserted at index 0.
					wNewCardField.mIsMain = true;
					if (wNewCardField.mIsMain) {
						wNoteFieldCheck.add(0, wNewCardField);
					} else {
						wNoteFieldCheck.add(wNewCardField);
					}
					break;
				case 12:
					wNewCardField.mValueType = 1;
					if (wNewCardField.mIsMain) {
						wDescriptionFieldCheck.add(0, wNewCardField);
					} else {
						wDescriptionFieldCheck.add(wNewCardField);
					}
					break;
				case 101:
					wNewCardField.mValueType = 1;
					if (wNewCardField.mIsMain) {
						wLabelFieldCheck.add(0, wNewCardField);
					} else {
						wLabelFieldCheck.add(wNewCardField);
					}
					break;
				case 102:
					wNewCardField.mValueType = 1;
					if (wNewCardField.mIsMain) {
						wFaxFieldCheck.add(0, wNewCardField);
					} else {
						wFaxFieldCheck.add(wNewCardField);
					}
					break;
				case 103:
					wNewCardField.mValueType = 1;
					if (wNewCardField.mIsMain) {
						wSubjectFieldCheck.add(0, wNewCardField);
					} else {
						wSubjectFieldCheck.add(wNewCardField);
					}
					break;
				case 105:
					PPLog.debugLog("Acme", "正常情況下, 只要有名字, 暱稱應該是不需要補充");
					wNewCardField.mValueType = 1;
					if (wNewCardField.mIsMain) {
						wNicknameFieldCheck.add(0, wNewCardField);
					} else {
						wNicknameFieldCheck.add(wNewCardField);
					}
					break;
				case 14:
					wNewCardField.mValueType = 1;
					if (wNewCardField.mIsMain) {
						wB2BInvoicesFieldCheck.add(0, wNewCardField);
					} else {
						wB2BInvoicesFieldCheck.add(wNewCardField);
					}
					break;
				case 19:
					wNewCardField.mValueType = 1;
					// A filler record type takes the default record type value and subtype 0 and
					// is made main.
					wNewCardField.mValue = Outlook365OAuthActivity.getDefaultRecordType();
					wNewCardField.mSubtype = 0;
					wNewCardField.mIsMain = true;

					if (wNewCardField.mIsMain) {
						wRecordTypeIDFieldCheck.add(0, wNewCardField);
					} else {
						wRecordTypeIDFieldCheck.add(wNewCardField);
					}
					break;
				default:
					break;
				}
			}
		}

		// The add order defines the ordinals: 0 name, 1 phone, 2 email, 3 company, 4 address, 5
		// web, 6 instant message, 7 birthday, 8 date, 9 nickname, 10 type 14, 11 note, 12 label,
		// 13 subject, 14 description, 15 fax, 16 to 19 types 15 to 18, 20 record type.
		// getFieldTypeByNormalizedFieldsOrdinal relies on this order.
		wNormalizedFields.add(wNameFieldCheck);
		wNormalizedFields.add(wPhoneFieldsCheck);
		wNormalizedFields.add(wEmailFieldsCheck);
		wNormalizedFields.add(wCompanyFieldCheck);
		wNormalizedFields.add(wAddressFieldsCheck);
		wNormalizedFields.add(wWebFieldsCheck);
		wNormalizedFields.add(wInstantMessageFieldsCheck);
		wNormalizedFields.add(wBirthdayFieldCheck);
		wNormalizedFields.add(wDateFieldsCheck);
		wNormalizedFields.add(wNicknameFieldCheck);
		wNormalizedFields.add(wB2BInvoicesFieldCheck);
		wNormalizedFields.add(wNoteFieldCheck);
		wNormalizedFields.add(wLabelFieldCheck);
		wNormalizedFields.add(wSubjectFieldCheck);
		wNormalizedFields.add(wDescriptionFieldCheck);
		wNormalizedFields.add(wFaxFieldCheck);
		wNormalizedFields.add(wStatusFieldCheck);
		wNormalizedFields.add(wLeadSourceFieldCheck);
		wNormalizedFields.add(wIndustryFieldCheck);
		wNormalizedFields.add(wRatingFieldCheck);
		wNormalizedFields.add(wRecordTypeIDFieldCheck);

		// 將檢查清單給釋放
		wMustHaveFields.clear();

		return wNormalizedFields;
	}

	/**
	 * 建立唯一的識別代號
	 * @param aLength 指定長度
	 * @return 根據所給定的長度而建立的識別碼
	 */
	public static String createUniqueID(int aLength) {
		// Builds 10 bytes (two from the current time, six from SecureRandom, two checksum bytes)
		// and returns the first aLength of them as lowercase hex, so aLength 10 gives a
		// 20-character ID. aLength has to be at most 10, the size of the message array.
		long wMilliSeconds = (new Date()).getTime();

		//初始化一個亂數產生器
		SecureRandom wSecureRandomizer = new SecureRandom();
		wSecureRandomizer.setSeed(wMilliSeconds);

		byte[] wMessage = new byte[10];

		// In Java, % on a negative value keeps the sign, and the cast keeps only the low 8 bits,
		// so these bytes can be negative; convertByteToHex masks each one into two hex digits.
		wMessage[0] = (byte)((wMilliSeconds >> 8) % 255);
		wMessage[1] = (byte)(wMilliSeconds % 255);
		wMessage[2] = (byte)(wSecureRandomizer.nextLong() % 255);
		wMessage[3] = (byte)(wSecureRandomizer.nextLong() % 255);
		wMessage[4] = (byte)(wSecureRandomizer.nextLong() % 255);
		wMessage[5] = (byte)(wSecureRandomizer.nextLong() % 255);
		wMessage[6] = (byte)(wSecureRandomizer.nextLong() % 255);
		wMessage[7] = (byte)(wSecureRandomizer.nextLong() % 255);

		// 最後兩個位元組為前面資料的檢查和
		int wMessageChecksum = 0;
		// Adds the bytes as signed values; with aLength 10 that covers bytes 0 to 7, and the sum
		// is then split into the two checksum bytes.
		for (int i = 0; i < aLength - 2; i++) {
			wMessageChecksum += wMessage[i];
		}
		wMessage[8] = (byte)((wMessageChecksum >> 8) % 255);
		wMessage[9] = (byte)(wMessageChecksum % 255);

		String wUniqueID = "";
		// Each byte becomes exactly two characters, for example 0x3A gives "3a" and -1 gives "ff".
		for (int j = 0; j < aLength; j++) {
			wUniqueID += convertByteToHex(wMessage[j]);
		}

		return wUniqueID;
	}

	/**
	 * Returns all 27 kernel IDs 0 to 26 exactly once, with the device language's ID first when it
	 * has its own case and a fixed order after it. The result depends only on
	 * getLocalLanguageKernelID; no app version is read.
	 */
	public static ArrayList<Byte> getRecognitionLanguageKernelIDsFromAppVersion(Context aContext)
	{
		ArrayList<Byte> wKernelIDs = new ArrayList<Byte>();

		// IDs such as 3 (English and any unlisted language), 8, 10, 11, 13, 14, 17, 18, 25 and 26
		// have no case and get the default list, which begins with 3. Example: a Japanese device
		// gives 15 first, then 3, 0, 1, 2, 16.
		switch(getLocalLanguageKernelID(aContext))
		{
			case 0:
				wKernelIDs.add((byte) 0);
				wKernelIDs.add((byte) 1);
				wKernelIDs.add((byte) 2);
				wKernelIDs.add((byte) 3);
				wKernelIDs.add((byte) 15);
				wKernelIDs.add((byte) 16);
				wKernelIDs.add((byte) 5);
				wKernelIDs.add((byte) 4);
				wKernelIDs.add((byte) 6);
				wKernelIDs.add((byte) 7);
				wKernelIDs.add((byte) 22);
				wKernelIDs.add((byte) 19);
				wKernelIDs.add((byte) 21);
				wKernelIDs.add((byte) 12);
				wKernelIDs.add((byte) 10);
				wKernelIDs.add((byte) 9);
				wKernelIDs.add((byte) 23);
				wKernelIDs.add((byte) 24);
				wKernelIDs.add((byte) 14);
				wKernelIDs.add((byte) 13);
				wKernelIDs.add((byte) 17);
				wKernelIDs.add((byte) 18);
				wKernelIDs.add((byte) 20);
				wKernelIDs.add((byte) 11);
				wKernelIDs.add((byte) 8);
				wKernelIDs.add((byte) 25);
				wKernelIDs.add((byte) 26);
				break;
			case 2:
				wKernelIDs.add((byte) 2);
				wKernelIDs.add((byte) 0);
				wKernelIDs.add((byte) 1);
				wKernelIDs.add((byte) 3);
				wKernelIDs.add((byte) 15);
				wKernelIDs.add((byte) 16);
				wKernelIDs.add((byte) 5);
				wKernelIDs.add((byte) 4);
				wKernelIDs.add((byte) 6);
				wKernelIDs.add((byte) 7);
				wKernelIDs.add((byte) 22);
				wKernelIDs.add((byte) 19);
				wKernelIDs.add((byte) 21);
				wKernelIDs.add((byte) 12);
				wKernelIDs.add((byte) 10);
				wKernelIDs.add((byte) 9);
				wKernelIDs.add((byte) 23);
				wKernelIDs.add((byte) 24);
				wKernelIDs.add((byte) 14);
				wKernelIDs.add((byte) 13);
				wKernelIDs.add((byte) 17);
				wKernelIDs.add((byte) 18);
				wKernelIDs.add((byte) 20);
				wKernelIDs.add((byte) 11);
				wKernelIDs.add((byte) 8);
				wKernelIDs.add((byte) 25);
				wKernelIDs.add((byte) 26);
				break;
			case 12:
				wKernelIDs.add((byte) 12);
				wKernelIDs.add((byte) 3);
				wKernelIDs.add((byte) 5);
				wKernelIDs.add((byte) 4);
				wKernelIDs.add((byte) 6);
				wKernelIDs.add((byte) 7);
				wKernelIDs.add((byte) 22);
				wKernelIDs.add((byte) 19);
				wKernelIDs.add((byte) 21);
				wKernelIDs.add((byte) 0);
				wKernelIDs.add((byte) 1);
				wKernelIDs.add((byte) 2);
				wKernelIDs.add((byte) 15);
				wKernelIDs.add((byte) 16);
				wKernelIDs.add((byte) 10);
				wKernelIDs.add((byte) 9);
				wKernelIDs.add((byte) 23);
				wKernelIDs.add((byte) 24);
				wKernelIDs.add((byte) 14);
				wKernelIDs.add((byte) 13);
				wKernelIDs.add((byte) 17);
				wKernelIDs.add((byte) 18);
				wKernelIDs.add((byte) 20);
				wKernelIDs.add((byte) 11);
				wKernelIDs.add((byte) 8);
				wKernelIDs.add((byte) 25);
				wKernelIDs.add((byte) 26);
				break;
			case 19:
				wKernelIDs.add((byte) 19);
				wKernelIDs.add((byte) 3);
				wKernelIDs.add((byte) 5);
				wKernelIDs.add((byte) 4);
				wKernelIDs.add((byte) 6);
				wKernelIDs.add((byte) 7);
				wKernelIDs.add((byte) 22);
				wKernelIDs.add((byte) 21);
				wKernelIDs.add((byte) 12);
				wKernelIDs.add((byte) 0);
				wKernelIDs.add((byte) 1);
				wKernelIDs.add((byte) 2);
				wKernelIDs.add((byte) 15);
				wKernelIDs.add((byte) 16);
				wKernelIDs.add((byte) 10);
				wKernelIDs.add((byte) 9);
				wKernelIDs.add((byte) 23);
				wKernelIDs.add((byte) 24);
				wKernelIDs.add((byte) 14);
				wKernelIDs.add((byte) 13);
				wKernelIDs.add((byte) 17);
				wKernelIDs.add((byte) 18);
				wKernelIDs.add((byte) 20);
				wKernelIDs.add((byte) 11);
				wKernelIDs.add((byte) 8);
				wKernelIDs.add((byte) 25);
				wKernelIDs.add((byte) 26);
				break;
			case 4:
				wKernelIDs.add((byte) 4);
				wKernelIDs.add((byte) 3);
				wKernelIDs.add((byte) 5);
				wKernelIDs.add((byte) 6);
				wKernelIDs.add((byte) 7);
				wKernelIDs.add((byte) 22);
				wKernelIDs.add((byte) 19);
				wKernelIDs.add((byte) 21);
				wKernelIDs.add((byte) 12);
				wKernelIDs.add((byte) 0);
				wKernelIDs.add((byte) 1);
				wKernelIDs.add((byte) 2);
				wKernelIDs.add((byte) 15);
				wKernelIDs.add((byte) 16);
				wKernelIDs.add((byte) 10);
				wKernelIDs.add((byte) 9);
				wKernelIDs.add((byte) 23);
				wKernelIDs.add((byte) 24);
				wKernelIDs.add((byte) 14);
				wKernelIDs.add((byte) 13);
				wKernelIDs.add((byte) 17);
				wKernelIDs.add((byte) 18);
				wKernelIDs.add((byte) 20);
				wKernelIDs.add((byte) 11);
				wKernelIDs.add((byte) 8);
				wKernelIDs.add((byte) 25);
				wKernelIDs.add((byte) 26);
				break;
			case 5:
				wKernelIDs.add((byte) 5);
				wKernelIDs.add((byte) 3);
				wKernelIDs.add((byte) 4);
				wKernelIDs.add((byte) 6);
				wKernelIDs.add((byte) 7);
				wKernelIDs.add((byte) 22);
				wKernelIDs.add((byte) 19);
				wKernelIDs.add((byte) 21);
				wKernelIDs.add((byte) 12);
				wKernelIDs.add((byte) 0);
				wKernelIDs.add((byte) 1);
				wKernelIDs.add((byte) 2);
				wKernelIDs.add((byte) 15);
				wKernelIDs.add((byte) 16);
				wKernelIDs.add((byte) 10);
				wKernelIDs.add((byte) 9);
				wKernelIDs.add((byte) 23);
				wKernelIDs.add((byte) 24);
				wKernelIDs.add((byte) 14);
				wKernelIDs.add((byte) 13);
				wKernelIDs.add((byte) 17);
				wKernelIDs.add((byte) 18);
				wKernelIDs.add((byte) 20);
				wKernelIDs.add((byte) 11);
				wKernelIDs.add((byte) 8);
				wKernelIDs.add((byte) 25);
				wKernelIDs.add((byte) 26);
				break;
			case 6:
				wKernelIDs.add((byte) 6);
				wKernelIDs.add((byte) 3);
				wKernelIDs.add((byte) 5);
				wKernelIDs.add((byte) 4);
				wKernelIDs.add((byte) 7);
				wKernelIDs.add((byte) 22);
				wKernelIDs.add((byte) 19);
				wKernelIDs.add((byte) 21);
				wKernelIDs.add((byte) 12);
				wKernelIDs.add((byte) 0);
				wKernelIDs.add((byte) 1);
				wKernelIDs.add((byte) 2);
				wKernelIDs.add((byte) 15);
				wKernelIDs.add((byte) 16);
				wKernelIDs.add((byte) 10);
				wKernelIDs.add((byte) 9);
				wKernelIDs.add((byte) 23);
				wKernelIDs.add((byte) 24);
				wKernelIDs.add((byte) 14);
				wKernelIDs.add((byte) 13);
				wKernelIDs.add((byte) 17);
				wKernelIDs.add((byte) 18);
				wKernelIDs.add((byte) 20);
				wKernelIDs.add((byte) 11);
				wKernelIDs.add((byte) 8);
				wKernelIDs.add((byte) 25);
				wKernelIDs.add((byte) 26);
				break;
			case 7:
				wKernelIDs.add((byte) 7);
				wKernelIDs.add((byte) 3);
				wKernelIDs.add((byte) 5);
				wKernelIDs.add((byte) 4);
				wKernelIDs.add((byte) 6);
				wKernelIDs.add((byte) 22);
				wKernelIDs.add((byte) 19);
				wKernelIDs.add((byte) 21);
				wKernelIDs.add((byte) 12);
				wKernelIDs.add((byte) 0);
				wKernelIDs.add((byte) 1);
				wKernelIDs.add((byte) 2);
				wKernelIDs.add((byte) 15);
				wKernelIDs.add((byte) 16);
				wKernelIDs.add((byte) 10);
				wKernelIDs.add((byte) 9);
				wKernelIDs.add((byte) 23);
				wKernelIDs.add((byte) 24);
				wKernelIDs.add((byte) 14);
				wKernelIDs.add((byte) 13);
				wKernelIDs.add((byte) 17);
				wKernelIDs.add((byte) 18);
				wKernelIDs.add((byte) 20);
				wKernelIDs.add((byte) 11);
				wKernelIDs.add((byte) 8);
				wKernelIDs.add((byte) 25);
				wKernelIDs.add((byte) 26);
				break;
			case 15:
				wKernelIDs.add((byte) 15);
				wKernelIDs.add((byte) 3);
				wKernelIDs.add((byte) 0);
				wKernelIDs.add((byte) 1);
				wKernelIDs.add((byte) 2);
				wKernelIDs.add((byte) 16);
				wKernelIDs.add((byte) 5);
				wKernelIDs.add((byte) 4);
				wKernelIDs.add((byte) 6);
				wKernelIDs.add((byte) 7);
				wKernelIDs.add((byte) 22);
				wKernelIDs.add((byte) 19);
				wKernelIDs.add((byte) 21);
				wKernelIDs.add((byte) 12);
				wKernelIDs.add((byte) 10);
				wKernelIDs.add((byte) 9);
				wKernelIDs.add((byte) 23);
				wKernelIDs.add((byte) 24);
				wKernelIDs.add((byte) 14);
				wKernelIDs.add((byte) 13);
				wKernelIDs.add((byte) 17);
				wKernelIDs.add((byte) 18);
				wKernelIDs.add((byte) 20);
				wKernelIDs.add((byte) 11);
				wKernelIDs.add((byte) 8);
				wKernelIDs.add((byte) 25);
				wKernelIDs.add((byte) 26);
				break;
			case 16:
				wKernelIDs.add((byte) 16);
				wKernelIDs.add((byte) 3);
				wKernelIDs.add((byte) 0);
				wKernelIDs.add((byte) 1);
				wKernelIDs.add((byte) 2);
				wKernelIDs.add((byte) 15);
				wKernelIDs.add((byte) 5);
				wKernelIDs.add((byte) 4);
				wKernelIDs.add((byte) 6);
				wKernelIDs.add((byte) 7);
				wKernelIDs.add((byte) 22);
				wKernelIDs.add((byte) 19);
				wKernelIDs.add((byte) 21);
				wKernelIDs.add((byte) 12);
				wKernelIDs.add((byte) 10);
				wKernelIDs.add((byte) 9);
				wKernelIDs.add((byte) 23);
				wKernelIDs.add((byte) 24);
				wKernelIDs.add((byte) 14);
				wKernelIDs.add((byte) 13);
				wKernelIDs.add((byte) 17);
				wKernelIDs.add((byte) 18);
				wKernelIDs.add((byte) 20);
				wKernelIDs.add((byte) 11);
				wKernelIDs.add((byte) 8);
				wKernelIDs.add((byte) 25);
				wKernelIDs.add((byte) 26);
				break;
			default:
				wKernelIDs.add((byte) 3);
				wKernelIDs.add((byte) 5);
				wKernelIDs.add((byte) 4);
				wKernelIDs.add((byte) 6);
				wKernelIDs.add((byte) 7);
				wKernelIDs.add((byte) 22);
				wKernelIDs.add((byte) 19);
				wKernelIDs.add((byte) 21);
				wKernelIDs.add((byte) 12);
				wKernelIDs.add((byte) 0);
				wKernelIDs.add((byte) 1);
				wKernelIDs.add((byte) 2);
				wKernelIDs.add((byte) 15);
				wKernelIDs.add((byte) 16);
				wKernelIDs.add((byte) 10);
				wKernelIDs.add((byte) 9);
				wKernelIDs.add((byte) 23);
				wKernelIDs.add((byte) 24);
				wKernelIDs.add((byte) 14);
				wKernelIDs.add((byte) 13);
				wKernelIDs.add((byte) 17);
				wKernelIDs.add((byte) 18);
				wKernelIDs.add((byte) 20);
				wKernelIDs.add((byte) 11);
				wKernelIDs.add((byte) 8);
				wKernelIDs.add((byte) 25);
				wKernelIDs.add((byte) 26);
				break;
		}

		return wKernelIDs;
	}

	/**
	 * Reads the language and country from the Context's configuration locale, not from
	 * Locale.getDefault() as getSystemLanguageID does, and maps them to a recognition kernel ID.
	 * Any language not listed returns 3, the same as English.
	 */
	public static int getLocalLanguageKernelID(Context aContext)
	{
		String wLang = aContext.getResources().getConfiguration().locale.getCountry();
		String wLocalLang = aContext.getResources().getConfiguration().locale.getLanguage();
		// Chinese is split by country: the PRC country code gives 2, and any other region, such as
		// TW or HK, gives 0.
		if (wLocalLang.compareToIgnoreCase(java.util.Locale.CHINESE.getLanguage()) == 0) {
			if (wLang.compareToIgnoreCase(java.util.Locale.PRC.getCountry()) == 0) {
				return 2;
			} else {
				return 0;
			}
		} else if (wLocalLang.compareToIgnoreCase(java.util.Locale.ENGLISH.getLanguage()) == 0) {
			return 3;
		} else if (wLocalLang.compareToIgnoreCase(java.util.Locale.FRENCH.getLanguage()) == 0) {
			return 5;
		} else if (wLocalLang.compareToIgnoreCase(java.util.Locale.GERMAN.getLanguage()) == 0) {
			return 4;
		} else if (wLocalLang.compareToIgnoreCase(java.util.Locale.JAPANESE.getLanguage()) == 0) {
			return 15;
		} else if (wLocalLang.compareToIgnoreCase(java.util.Locale.KOREAN.getLanguage()) == 0) {
			return 16;
		} else if (wLocalLang.compareToIgnoreCase(java.util.Locale.ITALIAN.getLanguage()) == 0) {
			return 6;
		} else if (wLocalLang.compareToIgnoreCase("pt") == 0) {
			return 19;
		} else if (wLocalLang.compareToIgnoreCase("ru") == 0) {
			return 14;
		} else if (wLocalLang.compareToIgnoreCase("es") == 0) {
			return 7;
		} else if (wLocalLang.compareToIgnoreCase("sv") == 0) {
			return 11;
		} else if (wLocalLang.compareToIgnoreCase("nl") == 0) {
			return 12;
		} else if (wLocalLang.compareToIgnoreCase("da") == 0) {
			return 17;
		} else if (wLocalLang.compareToIgnoreCase("fi") == 0) {
			return 18;
		} else if (wLocalLang.compareToIgnoreCase("no") == 0) {
			return 8;
		} else if (wLocalLang.compareToIgnoreCase("pl") == 0) {
			return 10;
		} else if (wLocalLang.compareToIgnoreCase("tr") == 0) {
			return 13;
		} else if (wLocalLang.compareToIgnoreCase("uk") == 0 || wLocalLang.compareToIgnoreCase("gb") == 0) {
			return 3;
		} else if (wLocalLang.compareToIgnoreCase("ar") == 0) {
			return 25;
		} else if (wLocalLang.compareToIgnoreCase("th") == 0) {
			return 26;
		} else {
			return 3;
		}
	}

	/**
	 * 根據辨識核心語系代號集合，取得對應的語言名稱資源ID
	 * @param aKernelIDs
	 * @return
	 */
	public static ArrayList<Integer> getRecognitionLanguageResIDsFromLanguageKernelIDs(ArrayList<Byte> aKernelIDs) {
		ArrayList<Integer> wResIDs = new ArrayList<Integer>();

		for (Byte aID : aKernelIDs) {
			wResIDs.add(getResIDFromKernelID(aID));
		}

		return wResIDs;
	}

	/**
	 * Maps a kernel ID 0 to 26 to the resource ID of its language name string; any other ID
	 * returns 0, which is not a valid resource. Unboxing a null Byte in the switch throws
	 * NullPointerException.
	 */
	public static int getResIDFromKernelID(Byte aKernelID) {
		switch (aKernelID) {
		case 0:
			return R.string.Lang_B5;
		case 1:
			return R.string.Lang_HK;
		case 2:
			return R.string.Lang_GB;
		case 3:
			return R.string.Lang_EN;
		case 4:
			return R.string.Lang_DE;
		case 5:
			return R.string.Lang_FR;
		case 6:
			return R.string.Lang_IT;
		case 7:
			return R.string.Lang_ES;
		case 8:
			return R.string.Lang_NO;
		case 9:
			return R.string.Lang_HU;
		case 10:
			return R.string.Lang_PL;
		case 11:
			return R.string.Lang_SE;
		case 12:
			return R.string.Lang_NL;
		case 13:
			return R.string.Lang_TR;
		case 14:
			return R.string.Lang_RU;
		case 15:
			return R.string.Lang_JP;
		case 16:
			return R.string.Lang_KS;
		case 17:
			return R.string.Lang_DK;
		case 18:
			return R.string.Lang_FI;
		case 19:
			return R.string.Lang_PT;
		case 20:
			return R.string.Lang_GR;
		case 21:
			return R.string.Lang_BR;
		case 22:
			return R.string.Lang_MX;
		case 23:
			return R.string.Lang_CZ;
		case 24:
			return R.string.Lang_SK;
		case 25:
			return R.string.Lang_AR;
		case 26:
			return R.string.Lang_TH;
		default:
			return 0;
		}
	}

	/**
	 * 取得國別名稱
	 * @param aCountryCode
	 * @param aKernelID
	 * @return
	 */
	public static String getCountryNameByCode(Context aContext, String aCountryCode, int aKernelID) {
		ArrayList<String> wArrayList_CountryNameTable = new ArrayList<String>();
		ArrayList<String> wArrayList_CountryCodeTable = new ArrayList<String>();
		String wCountryResultString = "";
		int wKernelID = aKernelID;

		// 未指定語系時採用本地語系
		if (wKernelID < 0) {
			// A negative aKernelID means no language was given, so the device language chosen by
			// getLocalLanguageKernelID picks the name table.
			wKernelID = getLocalLanguageKernelID(aContext);
		}
		wArrayList_CountryNameTable =  getAllCountryNameTable(aContext, wKernelID);
		wArrayList_CountryCodeTable =  getAllCountryCodeTable(aContext);
		if (wArrayList_CountryNameTable == null || wArrayList_CountryNameTable.size() == 0 || wArrayList_CountryCodeTable == null || wArrayList_CountryCodeTable.size() == 0) {
			return null;
		}

		// 由國別代碼提取出所需的資訊
		int wTableIndex = 0;
		// The code is lower-cased before lookup, so the code table is expected to hold lower-case
		// codes. An empty code keeps index 0 and so returns the first name in the table.
		if (StringUtil.isValid(aCountryCode)) {
			wTableIndex = wArrayList_CountryCodeTable.indexOf(aCountryCode.toLowerCase());
		}

		// The two tables are paired by index; an unknown code (index -1) or an index past the end
		// of the name table also falls back to entry 0.
		if (wTableIndex != -1 && wTableIndex < wArrayList_CountryNameTable.size()) {
			wCountryResultString = wArrayList_CountryNameTable.get(wTableIndex);
		} else {
			wCountryResultString = wArrayList_CountryNameTable.get(0);
		}

		return wCountryResultString;
	}

	// 匯入指定語系的國別名稱表
	private static ArrayList<String> getAllCountryNameTable(Context aContext, int aKernelID) {
		ArrayList<String> wArrayList_CountryNameTable = new ArrayList<String>();
		int wKernelID = aKernelID;

		// Kernel IDs 0 and 1 share the traditional Chinese table. Every ID without its own case,
		// English 3 included, uses the United States table.
		switch (wKernelID) {
			case 0:
			case 1: // 繁體中文
				Collections.addAll(wArrayList_CountryNameTable, aContext.getResources().getStringArray(R.array.TRADITIONAL_CHINESE_ADDRESS_COUNTRY_STRING_TABLE));
				break;
			case 2:
				Collections.addAll(wArrayList_CountryNameTable, aContext.getResources().getStringArray(R.array.SIMPLIFIED_CHINESE_ADDRESS_COUNTRY_STRING_TABLE));
				break;
			case 4:
				Collections.addAll(wArrayList_CountryNameTable, aContext.getResources().getStringArray(R.array.GERMAN_ADDRESS_COUNTRY_STRING_TABLE));
				break;
			case 5:
				Collections.addAll(wArrayList_CountryNameTable, aContext.getResources().getStringArray(R.array.FRANCE_ADDRESS_COUNTRY_STRING_TABLE));
				break;
			case 6:
				Collections.addAll(wArrayList_CountryNameTable, aContext.getResources().getStringArray(R.array.ITALY_ADDRESS_COUNTRY_STRING_TABLE));
				break;
			case 7:
				Collections.addAll(wArrayList_CountryNameTable, aContext.getResources().getStringArray(R.array.SPANISH_ADDRESS_COUNTRY_STRING_TABLE));
				break;
			case 12:
				Collections.addAll(wArrayList_CountryNameTable, aContext.getResources().getStringArray(R.array.DUTCH_ADDRESS_COUNTRY_STRING_TABLE));
				break;
			case 19:
				Collections.addAll(wArrayList_CountryNameTable, aContext.getResources().getStringArray(R.array.PORTUGUESE_ADDRESS_COUNTRY_STRING_TABLE));
				break;
			case 15: // 日文
				Collections.addAll(wArrayList_CountryNameTable, aContext.getResources().getStringArray(R.array.JAPANESE_ADDRESS_COUNTRY_STRING_TABLE));
				break;
			case 16: // 韓文
				Collections.addAll(wArrayList_CountryNameTable, aContext.getResources().getStringArray(R.array.KOREAN_ADDRESS_COUNTRY_STRING_TABLE));
				break;
			case 25:
			case 26:
			default:
				Collections.addAll(wArrayList_CountryNameTable, aContext.getResources().getStringArray(R.array.UNITED_STATES_ADDRESS_COUNTRY_STRING_TABLE));
				break;
		}

		return wArrayList_CountryNameTable;
	}

	// 匯入固定國碼表
	private static ArrayList<String> getAllCountryCodeTable(Context aContext) {
		ArrayList<String> wArrayList_CountryCodeTable = new ArrayList<String>();

		// A single code table is shared by every language, and getCountryNameByCode relies on it
		// being aligned index by index with each name table.
		Collections.addAll(wArrayList_CountryCodeTable, aContext.getResources().getStringArray(R.array.ADDRESS_COUNTRY_CODE_TABLE));
		return wArrayList_CountryCodeTable;
	}

	/**
	 * 串聯出完整的地址字串
	 * @param aAddressFieldData
	 * @return
	 */
	public static String getCombinedFullAddress(String[] aAddressFieldData) {
		// The array needs at least 8 entries: indices 0 to 5 are street, city, province, postal
		// code, country and country code, and index 7 may hold a numeric address format ID. Index
		// 6 is not read.
		String wStreet = aAddressFieldData[0];
		String wCity = aAddressFieldData[1];
		String wProvince = aAddressFieldData[2];
		String wZipCode = aAddressFieldData[3];
		String wCountry = aAddressFieldData[4];
		String wCountryCode = aAddressFieldData[5];
		// 有指定地址格式時直接採用
		int wAddressLangID;
		// An explicit format in index 7 is parsed after trimming; text that is not an integer
		// makes Integer.valueOf throw NumberFormatException.
		if(StringUtil.isValid(aAddressFieldData[7])) {
			wAddressLangID = Integer.valueOf(aAddressFieldData[7].trim()).intValue();
		} else {
			// Without an explicit format, the native detection is called with -1 for both the
			// output and recognition language and the system language ID as the local language.
			wAddressLangID = CardModelManager.getAddressFormatID(wStreet, wCity, wProvince, wZipCode, wCountry, wCountryCode, -1, -1, CardModelManager.getSystemLanguageID());
		}
		return CardModelManager.getCombinedFullAddress(wStreet, wCity, wProvince, wZipCode, wCountry, wCountryCode, wAddressLangID, true);
	}

	/**
	 * Converts each part to a trimmed char array, with null for a missing part, and asks the
	 * native JNISDK_ADDR.AddressFormatID for a format ID. The country part is never null: it
	 * defaults to 128 zero chars.
	 */
	public static int getAddressFormatID(String aStreet, String aCity, String aState, String aZip, String aCountry, String aCountryCode, int aOutLangID, int aRecognizeLangID, int aLocalLangID) {
		char[] wStreet = null;
		char[] wCity = null;
		char[] wState = null;
		char[] wZip = null;
		char[] wCountry = new char[128];
		Arrays.fill(wCountry, (char) 0);
		char[] wCountryCode =null;

		if(StringUtil.isValid(aStreet)) wStreet = aStreet.trim().toCharArray();
		if(StringUtil.isValid(aCity)) wCity = aCity.trim().toCharArray();
		if(StringUtil.isValid(aState)) wState = aState.trim().toCharArray();
		if(StringUtil.isValid(aZip)) wZip = aZip.trim().toCharArray();
		if(StringUtil.isValid(aCountry)) wCountry = aCountry.trim().toCharArray();
		// Only the first two characters of the code are kept, followed by a zero terminator; a
		// code shorter than two characters is passed as null.
		if(StringUtil.isValid(aCountryCode) && aCountryCode.length() >=2) {
			wCountryCode = new char[3];
			wCountryCode[0] = aCountryCode.charAt(0);
			wCountryCode[1] = aCountryCode.charAt(1);
			wCountryCode[2] = (char)0;
		}
		return JNISDK_ADDR.AddressFormatID(wStreet, wCity, wState, wZip, wCountry, aOutLangID, wCountryCode, aRecognizeLangID, aLocalLangID);
	}

	/**
	 * Reads Locale.getDefault(), not the Context configuration used by getLocalLanguageKernelID.
	 * Unlisted languages return the same value as English. Chinese returns three different values
	 * for CN, for TW or HK, and for any other region; Portuguese differs only for region "BR".
	 */
	public static short getSystemLanguageID(){
		// Both values come from the default locale at the time of the call, so a change of default
		// locale is seen by the next call. Codes are compared without regard to case.
		String wLocalLang = Locale.getDefault().getLanguage();
		String wLang = Locale.getDefault().getCountry();

		if(wLocalLang.compareToIgnoreCase("AF") == 0){
			return (short) 1078;
		}else if(wLocalLang.compareToIgnoreCase("SQ") == 0){
			return (short) 1052;
		}else if(wLocalLang.compareToIgnoreCase("AR") == 0){
			return (short) 1025;
		}else if(wLocalLang.compareToIgnoreCase("HY") == 0){
			return (short) 1067;
		}else if(wLocalLang.compareToIgnoreCase("AZ") == 0){
			return (short) 1068;
		}else if(wLocalLang.compareToIgnoreCase("EU") == 0){
			return (short) 1069;
		}else if(wLocalLang.compareToIgnoreCase("BE") == 0){
			return (short) 1059;
		}else if(wLocalLang.compareToIgnoreCase("BG") == 0){
			return (short) 1026;
		}else if(wLocalLang.compareToIgnoreCase("CA") == 0){
			return (short) 1027;
		}else if (wLocalLang.compareToIgnoreCase("ZH") == 0) {
			if (wLang.compareToIgnoreCase("CN") == 0) {
				return (short) 2052;
			}else if (wLang.compareToIgnoreCase("TW") == 0 || wLang.compareToIgnoreCase("HK") == 0) {
				return (short) 1028;
			} else {
				return (short) 4;
			}
		}else if(wLocalLang.compareToIgnoreCase("HR") == 0){
			return (short) 1050;
		}else if(wLocalLang.compareToIgnoreCase("CS") == 0){
			return (short) 1029;
		}else if(wLocalLang.compareToIgnoreCase("DA") == 0){
			return (short) 1030;
		}else if(wLocalLang.compareToIgnoreCase("NL") == 0){
			return (short) 1043;
		}else if(wLocalLang.compareToIgnoreCase("EN") == 0){
			return (short) 1033;
		}else if(wLocalLang.compareToIgnoreCase("ET") == 0){
			return (short) 1061;
		}else if(wLocalLang.compareToIgnoreCase("FO") == 0){
			return (short) 1080;
		}else if(wLocalLang.compareToIgnoreCase("FA") == 0){
			return (short) 1065;
		}else if(wLocalLang.compareToIgnoreCase("FI") == 0){
			return (short) 1035;
		}else if(wLocalLang.compareToIgnoreCase("FR") == 0){
			return (short) 1036;
		}else if(wLocalLang.compareToIgnoreCase("KA") == 0){
			return (short) 1079;
		}else if(wLocalLang.compareToIgnoreCase("DE") == 0){
			return (short) 1031;
		}else if(wLocalLang.compareToIgnoreCase("EL") == 0){
			return (short) 1032;
		}else if(wLocalLang.compareToIgnoreCase("IW") == 0){
			return (short) 1037;
		}else if(wLocalLang.compareToIgnoreCase("HI") == 0){
			return (short) 1081;
		}else if(wLocalLang.compareToIgnoreCase("HU") == 0){
			return (short) 1038;
		}else if(wLocalLang.compareToIgnoreCase("IS") == 0){
			return (short) 1039;
		}else if(wLocalLang.compareToIgnoreCase("IN") == 0){
			return (short) 1057;
		}else if(wLocalLang.compareToIgnoreCase("IT") == 0){
			return (short) 1040;
		}else if(wLocalLang.compareToIgnoreCase("JA") == 0){
			return (short) 1041;
		}else if(wLocalLang.compareToIgnoreCase("KK") == 0){
			return (short) 1087;
		}else if(wLocalLang.compareToIgnoreCase("KY") == 0){
			return (short) 1111;
		}else if (wLocalLang.compareToIgnoreCase("KO") == 0) {
			// 韓語
			return (short) 1042;
		}else if(wLocalLang.compareToIgnoreCase("LV") == 0){
			return (short) 1062;
		}else if(wLocalLang.compareToIgnoreCase("LT") == 0){
			return (short) 1063;
		}else if(wLocalLang.compareToIgnoreCase("MK") == 0){
			return (short) 1071;
		}else if(wLocalLang.compareToIgnoreCase("ML") == 0){
			return (short) 1086;
		}else if(wLocalLang.compareToIgnoreCase("MR") == 0){
			return (short) 1102;
		}else if(wLocalLang.compareToIgnoreCase("NO") == 0){
			return (short) 1044;
		}else if(wLocalLang.compareToIgnoreCase("PL") == 0){
			return (short) 1045;
		}else if(wLocalLang.compareToIgnoreCase("PT") == 0){
			if(wLang.compareToIgnoreCase("BR") == 0){
				return (short) 1046;
			}
			return (short) 2070;
		}else if (wLocalLang.compareToIgnoreCase("RO") == 0) {
			return (short) 1048;
		}else if(wLocalLang.compareToIgnoreCase("RU") == 0){
			return (short) 1049;
		}else if(wLocalLang.compareToIgnoreCase("SA") == 0){
			return (short) 1103;
		}else if(wLocalLang.compareToIgnoreCase("SR") == 0){
			return (short) 2074;
		}else if(wLocalLang.compareToIgnoreCase("SK") == 0){
			return (short) 1051;
		}else if(wLocalLang.compareToIgnoreCase("SL") == 0){
			return (short) 1060;
		}else if(wLocalLang.compareToIgnoreCase("ES") == 0){
			return (short) 1034;
		}else if(wLocalLang.compareToIgnoreCase("SW") == 0){
			return (short) 1089;
		}else if(wLocalLang.compareToIgnoreCase("SV") == 0){
			return (short) 1053;
		}else if(wLocalLang.compareToIgnoreCase("TA") == 0){
			return (short) 1097;
		}else if(wLocalLang.compareToIgnoreCase("TT") == 0){
			return (short) 1092;
		}else if(wLocalLang.compareToIgnoreCase("TH") == 0){
			return (short) 1054;
		}else if(wLocalLang.compareToIgnoreCase("TR") == 0){
			return (short) 1055;
		}else if(wLocalLang.compareToIgnoreCase("UK") == 0){
			return (short) 1058;
		}else if(wLocalLang.compareToIgnoreCase("UR") == 0){
			return (short) 1056;
		}else if(wLocalLang.compareToIgnoreCase("UZ") == 0){
			return (short) 1091;
		}else if(wLocalLang.compareToIgnoreCase("VI") == 0){
			return (short) 1066;
		}else{
			return (short) 1033;
		}
	}

	/**
	 * Returns the native full-address string for the given parts; aAddressFormat -1 makes the
	 * format be detected first. With aIsShowCountry false an empty country is passed, although the
	 * buffer is still sized to include the country length.
	 */
	public static String getCombinedFullAddress(String aStreet, String aCity, String aState, String aZip, String aCountry, String aCountryCode, int aAddressFormat, boolean aIsShowCountry){
		String wAddressResult = "";
		char[] wStreetChars = null;
		char[] wCityChars = null;
		char[] wStateChars = null;
		char[] wZipChars = null;
		char[] wCountryChars = null;
		// The buffer size starts at 16 and grows by each trimmed part. Example: street "1 Main St"
		// (9), city "Springfield" (11) and zip "12345" (5) give 16 + 25 = 41 chars.
		int wStreetCharLength = 16;
		int wLanCode = aAddressFormat;

		if(wLanCode == -1) {
			wLanCode = CardModelManager.getAddressFormatID(aStreet, aCity, aState, aZip, aCountry, aCountryCode, wLanCode, -1, CardModelManager.getSystemLanguageID());
		}
		if(StringUtil.isValid(aStreet)) {
			wStreetCharLength += aStreet.trim().length();
			wStreetChars = aStreet.trim().toCharArray();
		}

		if(StringUtil.isValid(aCity)) {
			wStreetCharLength += aCity.trim().length();
			wCityChars = aCity.trim().toCharArray();
		}

		if(StringUtil.isValid(aState)) {
			wStreetCharLength += aState.trim().length();
			wStateChars = aState.trim().toCharArray();
		}

		if(StringUtil.isValid(aZip)) {
			wStreetCharLength += aZip.trim().length();
			wZipChars = aZip.trim().toCharArray();
		}

		if(StringUtil.isValid(aCountry)) {
			wStreetCharLength += aCountry.trim().length();
			wCountryChars = aCountry.trim().toCharArray();
		}

		// The char array starts as all zero chars, and JNISDK_ADDR.FullAddress writes the joined
		// address into it.
		char[] wAddressResultChars = new char[wStreetCharLength];
		if(aIsShowCountry){
			JNISDK_ADDR.FullAddress(wStreetChars, wCityChars, wStateChars, wZipChars, wCountryChars, wLanCode, wAddressResultChars);
		} else{
			JNISDK_ADDR.FullAddress(wStreetChars, wCityChars, wStateChars, wZipChars, "".toCharArray(), wLanCode, wAddressResultChars);
		}
		// trim removes every leading and trailing char up to U+0020, which includes the unused
		// zero chars left at the end of the buffer.
		wAddressResult = String.valueOf(wAddressResultChars).trim();

		return wAddressResult;
	}

	/**
	 * Reads street, city, province and postal code from indices 0 to 3 and the country code from
	 * index 5; the country name at index 4 is not used.
	 */
	public static String getMapSearchableAddress(String[] aAddressFieldData) {
		String wStreet = aAddressFieldData[0];
		String wCity = aAddressFieldData[1];
		String wProvince = aAddressFieldData[2];
		String wZipCode = aAddressFieldData[3];
		String wCountryCode = aAddressFieldData[5];

		return getMapSearchableAddress(wStreet, wCity, wProvince, wZipCode, wCountryCode);
	}

	/**
	 * 將地址欄位組成可供地圖搜尋的字串
	 * @return
	 */
	public static String getMapSearchableAddress(String aStreet, String aCity, String aState, String aZip, String aCountryCode) {
		char[] wStreetChars = null;
		char[] wZipChars = null;
		char[] wCityChars = null;
		char[] wStateChars = null;
		char[] wCountryCodeChars = null;

		// Unlike getCombinedFullAddress, parts are neither trimmed nor given a fixed allowance, so
		// the buffer depends only on the raw lengths.
		int wStreetCharLength = 0;

		if(aStreet != null && aStreet.length() > 0) {
			wStreetCharLength += aStreet.length();
			wStreetChars = aStreet.toCharArray();
		}

		if(aCity != null && aCity.length() > 0) {
			wStreetCharLength += aCity.length();
			wCityChars = aCity.toCharArray();
		}

		if(aState != null && aState.length() > 0) {
			wStreetCharLength += aState.length();
			wStateChars = aState.toCharArray();
		}

		if(aZip != null && aZip.length() > 0) {
			// 台灣的郵遞區號只取前三碼
			if (aCountryCode != null && aCountryCode.equalsIgnoreCase("TW") && aZip.length() > 3) {
				// A Taiwanese code keeps only the first three characters of a longer zip, so
				// "10617" becomes "106"; other countries keep the zip whole.
				aZip = aZip.substring(0, 3);
			}
			wStreetCharLength += aZip.length();
			wZipChars = aZip.toCharArray();
		}

		// A missing country code is passed as three zero chars rather than null.
		wCountryCodeChars = new char[3];
		if(aCountryCode != null && aCountryCode.length() > 0) {
			// Any non-empty code needs at least two characters, because charAt(1) is read without
			// a length check.
			wCountryCodeChars[0] = aCountryCode.charAt(0);
			wCountryCodeChars[1] = aCountryCode.charAt(1);
			wCountryCodeChars[2] = 0;
		}

		// With every part empty, the buffer has length 0.
		char[] wAddressResultChars = new char[wStreetCharLength * 2];//Max length
		int wAddressLength = JNISDK_ADDR.GoogleMapAddress(wStreetChars, wCityChars, wStateChars, wZipChars, wCountryCodeChars, wAddressResultChars);
		// A negative length from JNISDK_ADDR.GoogleMapAddress means failure and gives "";
		// otherwise the buffer is trimmed, which drops its trailing zero chars.
		if(wAddressLength >= 0) {
			return String.valueOf(wAddressResultChars).trim();
		} else {
			return "";
		}
	}

	/**
	 * 若尚未存在，新增Unuploaded群組
	 * @param aGroups
	 */
	public static void addUnuploaded(ArrayList<GroupModel> aGroups) {
		// Adds the group with mID 201 only when none is present, so repeated calls leave a single
		// entry; a null list is ignored.
		if (aGroups != null) {
			boolean wHasUnuploadedGroup = false;
			for (GroupModel gm : aGroups) {
				if (gm.mID == 201) {
					wHasUnuploadedGroup = true;
					break;
				}
			}

			if (!wHasUnuploadedGroup) {
				GroupModel wUnuploadedGroup = new GroupModel();
				wUnuploadedGroup.mID = 201;
				aGroups.add(wUnuploadedGroup);
			}
		}
	}

	/**
	 * Adds a group with mID 2 without first checking for one, so each call adds another entry;
	 * removeFavorite removes only the first.
	 */
	public static void addFavorite(ArrayList<GroupModel> aGroups) {
		if (aGroups != null) {
			GroupModel wUnuploadedGroup = new GroupModel();
			wUnuploadedGroup.mID = 2;
			aGroups.add(wUnuploadedGroup);
		}
	}

	/**
	 * Finds the first group with mID 201 and removes it by index; a missing group or a null list
	 * leaves the list unchanged.
	 */
	public static void removeUnuploaded(ArrayList<GroupModel> aGroups) {
		if (aGroups != null) {
			int wIndex = -1;
			for (GroupModel gm : aGroups) {
				if (gm.mID == 201) {
					wIndex = aGroups.indexOf(gm);
					break;
				}
			}

			if (wIndex != -1) {
				aGroups.remove(wIndex);
			}
		}
	}

	public static void removeFavorite(ArrayList<GroupModel> aGroups) {
		if (aGroups != null) {
			int wIndex = -1;
			for (GroupModel gm : aGroups) {
				if (gm.mID == 2) {
					wIndex = aGroups.indexOf(gm);
					break;
				}
			}

			if (wIndex != -1) {
				aGroups.remove(wIndex);
			}
		}
	}

	/**
	 * True when any group in the list has mID 201; a null or empty list gives false.
	 */
	public static boolean isUnuploaded(ArrayList<GroupModel> aGroups) {
		if (aGroups != null) {
			for (GroupModel gm : aGroups) {
				if (gm.mID == 201) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * True when any group in the list has mID 2; a null or empty list gives false.
	 */
	public static boolean isFavorite(ArrayList<GroupModel> aGroups) {
		if (aGroups != null) {
			for (GroupModel gm : aGroups) {
				if (gm.mID == 2) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Loads the front and rear card image files, by card ID, into the model's image byte fields;
	 * the result of FileUtil.readBytesFromFile is stored as returned.
	 */
	public static boolean setCardImageInfo(final CardModel aCardModel) {
		if (aCardModel != null) {
			aCardModel.mImage.mFrontImageBytes = FileUtil.readBytesFromFile(ImageManager.getCardImagePath(aCardModel.mID, true));
			aCardModel.mImage.mRearImageBytes  = FileUtil.readBytesFromFile(ImageManager.getCardImagePath(aCardModel.mID, false));
		}

		// Returns false in every case, after loading as well, so the result says nothing about
		// whether the images were read.
		return false;
	}

	/**
	 * 檢查名片是否為空：有頭像或正面圖檔就不是空的，其餘由欄位內容判斷
	 * @return
	 */
	public static boolean isEmptyCard(String aCardID, ArrayList<ArrayList<CardFieldModel>> aFieldsList) {
		// A profile image or a front card image makes the card non-empty before any field is
		// checked; a rear image alone does not.
		if (FileUtil.isFileExists(ImageManager.getProfileImagePath(aCardID)) || FileUtil.isFileExists(ImageManager.getCardImagePath(aCardID, true))) {
			return false;
		}

		// Each list's field type comes from its position in aFieldsList, not from the fields' own
		// mType, so the list has to be in the ordinal order createNormalizedFields produces.
		for (int i = 0, wSize = aFieldsList.size(); i < wSize; i++) {
			ArrayList<CardFieldModel> wFields = aFieldsList.get(i);
			int wFieldsType = getFieldTypeByNormalizedFieldsOrdinal(i);
			for (CardFieldModel pField : wFields) {
				if (!isEmptyField(wFieldsType, pField)) {
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * 檢查單一Card欄位是否為空值
	 * @param aFieldsType
	 * @param aField
	 * @return
	 */
	private static boolean isEmptyField(int aFieldsType, CardFieldModel aField) {
		// The check depends on the group type passed in. Single-value types test mValue with
		// StringUtil.isValid, while notes and types 15 to 19 use StringUtil.isNotEmpty instead.
		switch (aFieldsType) {
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 14:
			case 104:
			case 105:
				return !StringUtil.isValid(aField.mValue);
			case 11:
			case 15:
			case 16:
			case 17:
			case 18:
			case 19:
				return !StringUtil.isNotEmpty(aField.mValue);
			// An address is empty when street, city, province, postal code and country are all
			// invalid; the country code in slot 5 is ignored.
			case 3:
				if (StringUtil.isValid(aField.mData[0])
						|| StringUtil.isValid(aField.mData[1])
						|| StringUtil.isValid(aField.mData[2])
						|| StringUtil.isValid(aField.mData[4])
						|| StringUtil.isValid(aField.mData[3])) {
					return false;
				}
				break;
			// A name is checked on slots 0 to 5 and 7; slot 6 is not examined.
			case 1:
				if (StringUtil.isValid(aField.mData[0])
						|| StringUtil.isValid(aField.mData[1])
						|| StringUtil.isValid(aField.mData[2])
						|| StringUtil.isValid(aField.mData[3])
						|| StringUtil.isValid(aField.mData[4])
						|| StringUtil.isValid(aField.mData[5])
						|| StringUtil.isValid(aField.mData[7])) {
					return false;
				}
				break;
			// A company is checked on its name, phonetic name, department and job title slots: 1,
			// 2, 4 and 6.
			case 100:
				if (StringUtil.isValid(aField.mData[1])
						|| StringUtil.isValid(aField.mData[2])
						|| StringUtil.isValid(aField.mData[6])
						|| StringUtil.isValid(aField.mData[4])) {
					return false;
				}
				break;
			// Fax (102) and subject (103) fields always count as empty, so the filters remove all
			// of them and they never make a card non-empty.
			case 102:
			case 103:
				return true;
			// Types without a case, such as label 101 and description 12, always count as
			// non-empty.
			default:
				return false;
		}
		return true;
	}

	/**
	 * 檢查是否為內容空值：只看正面圖檔與文字資料
	 * @return
	 */
	public static boolean isEmptyCardText(String aCardID, ArrayList<ArrayList<CardFieldModel>> aFieldsList) {
		// Same field test as isEmptyCard, but the profile image is ignored; only a front card
		// image makes the card non-empty.
		if (FileUtil.isFileExists(ImageManager.getCardImagePath(aCardID, true))) {
			return false;
		}

		for (int i = 0, wSize = aFieldsList.size(); i < wSize; i++) {
			ArrayList<CardFieldModel> wFields = aFieldsList.get(i);
			int wFieldsType = getFieldTypeByNormalizedFieldsOrdinal(i);
			for (CardFieldModel pField : wFields) {
				if (!isEmptyField(wFieldsType, pField)) {
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * 移除空白及重複的欄位
	 * @param aFieldsList
	 */
	public static void filterEmptyOrDuplicateFields(ArrayList<ArrayList<CardFieldModel>> aFieldsList) {
		// List types come from positions, so aFieldsList has to follow the normalized ordinal
		// order; every list is filtered in place.
		for (int i = 0, wSize = aFieldsList.size(); i < wSize; i++) {
			ArrayList<CardFieldModel> wFields = aFieldsList.get(i);
			int wFieldsType = getFieldTypeByNormalizedFieldsOrdinal(i);
			// The shallow clone keeps the original entries while the real list is cleared and
			// refilled with the ones that survive, in their original order.
			@SuppressWarnings("unchecked") ArrayList<CardFieldModel> wTempFields = (ArrayList<CardFieldModel>)wFields.clone();
			wFields.clear();
			for (CardFieldModel cfm : wTempFields) {
				if (!isEmptyField(wFieldsType, cfm)) {
					boolean wIsDifferent = true;
					// 與已經加入的欄位比較是否有相同的內容
					for (CardFieldModel smFm : wFields) {
						wIsDifferent = true;
						// Duplicate rules: phone, email, web, instant message and date need the
						// same subtype and value; single-value types need the same value;
						// addresses need the same subtype and slots 0 to 4; names slots 0 to 5 and
						// 7; companies slots 1, 2, 4 and 6. Other types are never duplicates.
						switch (wFieldsType) {
						case 6:
						case 7:
						case 8:
						case 9:
						case 10:
							if (cfm.mSubtype == smFm.mSubtype && StringUtil.isEqualString(cfm.mValue, smFm.mValue))
								wIsDifferent = false;
							break;
						case 11:
						case 14:
						case 15:
						case 16:
						case 17:
						case 18:
						case 19:
						case 104:
						case 105:
							if (StringUtil.isEqualString(cfm.mValue, smFm.mValue))
								wIsDifferent = false;
							break;
						case 3:
							if (cfm.mSubtype == smFm.mSubtype &&
									StringUtil.isEqualString(cfm.mData[0], smFm.mData[0])
									&& StringUtil.isEqualString(cfm.mData[1], smFm.mData[1])
									&& StringUtil.isEqualString(cfm.mData[2], smFm.mData[2])
									&& StringUtil.isEqualString(cfm.mData[4], smFm.mData[4])
									&& StringUtil.isEqualString(cfm.mData[3], smFm.mData[3])) {
								wIsDifferent = false;
							}
							break;
						case 1:
							if (StringUtil.isEqualString(cfm.mData[0], smFm.mData[0])
									&& StringUtil.isEqualString(cfm.mData[1], smFm.mData[1])
									&& StringUtil.isEqualString(cfm.mData[2], smFm.mData[2])
									&& StringUtil.isEqualString(cfm.mData[3], smFm.mData[3])
									&& StringUtil.isEqualString(cfm.mData[4], smFm.mData[4])
									&& StringUtil.isEqualString(cfm.mData[5], smFm.mData[5])
									&& StringUtil.isEqualString(cfm.mData[7], smFm.mData[7])) {
								wIsDifferent = false;
							}
							break;
						case 100:
							if (StringUtil.isEqualString(cfm.mData[1], smFm.mData[1])
									&& StringUtil.isEqualString(cfm.mData[2], smFm.mData[2])
									&& StringUtil.isEqualString(cfm.mData[4], smFm.mData[4])
									&& StringUtil.isEqualString(cfm.mData[6], smFm.mData[6])) {
								wIsDifferent = false;
							}
							break;
						default:
							break;
						}
						if (!wIsDifferent) {
							break;
						}
					}
					// The first occurrence wins; a later equal field is dropped whatever its
					// mIsMain flag.
					if (wIsDifferent) {
						wFields.add(cfm);
					}
				}
			}
		}
	}

	/**
	 * 只保留主要欄位並移除其中重複的資料內容
	 * @param aFieldsList
	 */
	public static void filterDuplicateFieldsOnly(ArrayList<ArrayList<CardFieldModel>> aFieldsList) {
		for (int i = 0, wSize = aFieldsList.size(); i < wSize; i++) {
			ArrayList<CardFieldModel> wFields = aFieldsList.get(i);
			int wFieldsType = getFieldTypeByNormalizedFieldsOrdinal(i);
			@SuppressWarnings("unchecked") ArrayList<CardFieldModel> wTempFields = (ArrayList<CardFieldModel>) wFields.clone();
			wFields.clear();
			for (CardFieldModel cfm : wTempFields) {
				// A non-main field is skipped even when it is unique, so a list without main
				// fields ends up empty.
				if(!cfm.mIsMain) continue;
				{
					boolean wIsDifferent = true;
					// 與已經加入的欄位比較是否有相同的內容
					for (CardFieldModel smFm : wFields) {
						// Reset for each earlier field so that the flag only reports the
						// comparison with the current one; the loop stops at the first match.
						wIsDifferent = true;
						switch (wFieldsType) {
						case 6:
						case 7:
						case 8:
						case 9:
						case 10:
							if (cfm.mSubtype == smFm.mSubtype && StringUtil.isEqualString(cfm.mValue, smFm.mValue))
								wIsDifferent = false;
							break;
						case 11:
						case 14:
						case 15:
						case 16:
						case 17:
						case 18:
						case 19:
						case 104:
						case 105:
							if (StringUtil.isEqualString(cfm.mValue, smFm.mValue))
								wIsDifferent = false;
							break;
						case 3:
							if (cfm.mSubtype == smFm.mSubtype &&
									StringUtil.isEqualString(cfm.mData[0], smFm.mData[0])
									&& StringUtil.isEqualString(cfm.mData[1], smFm.mData[1])
									&& StringUtil.isEqualString(cfm.mData[2], smFm.mData[2])
									&& StringUtil.isEqualString(cfm.mData[4], smFm.mData[4])
									&& StringUtil.isEqualString(cfm.mData[3], smFm.mData[3])) {
								wIsDifferent = false;
							}
							break;
						case 1:
							if (StringUtil.isEqualString(cfm.mData[0], smFm.mData[0])
									&& StringUtil.isEqualString(cfm.mData[1], smFm.mData[1])
									&& StringUtil.isEqualString(cfm.mData[2], smFm.mData[2])
									&& StringUtil.isEqualString(cfm.mData[3], smFm.mData[3])
									&& StringUtil.isEqualString(cfm.mData[4], smFm.mData[4])
									&& StringUtil.isEqualString(cfm.mData[5], smFm.mData[5])
									&& StringUtil.isEqualString(cfm.mData[7], smFm.mData[7])) {
								wIsDifferent = false;
							}
							break;
						case 100:
							if (StringUtil.isEqualString(cfm.mData[1], smFm.mData[1])
									&& StringUtil.isEqualString(cfm.mData[2], smFm.mData[2])
									&& StringUtil.isEqualString(cfm.mData[4], smFm.mData[4])
									&& StringUtil.isEqualString(cfm.mData[6], smFm.mData[6])) {
								wIsDifferent = false;
							}
							break;
						default:
							break;
						}
						if (!wIsDifferent) {
							PPLog.traceLog("KaiDebug20190715", "偵測到重複的欄位 : " + cfm.mType + ", subType = " + cfm.mSubtype + ", value = " + cfm.mValue + ", isMain = " + cfm.mIsMain);
							break;
						}
					}
					if (wIsDifferent) {
						wFields.add(cfm);
					}
				}
			}
		}
	}

	/**
	 * Loads the completed card by ID and calls DBManager.mBatch.deleteBatchCardField for every
	 * field whose mSource is 1 when wIsFront is true, or 2 when it is false. The card has to
	 * exist, since its mNormalizedFields is read without a null check.
	 */
	public static void removeRectFields(Context aContext, String aCardID, boolean wIsFront) {
		CardModel mCardModel = Card.queryCompletedCard(aContext, aCardID);
		for (int i = 0, wFieldsSize = mCardModel.mNormalizedFields.size(); i < wFieldsSize; i++) {
			for (CardFieldModel pField : mCardModel.mNormalizedFields.get(i)) {
				// The main entry is deleted through mSyncData[0], so each matching field needs a
				// non-empty mSyncData; the department and job title entries are deleted only when
				// their sync arrays are present and non-empty.
				if (wIsFront && pField.mSource == 1) {
					DBManager.mBatch.deleteBatchCardField(pField.mCardID, pField.mSyncData[0]);
					if (pField.mDepartmentSyncData != null && pField.mDepartmentSyncData.length > 0) {
						DBManager.mBatch.deleteBatchCardField(pField.mCardID, pField.mDepartmentSyncData[0]);
					}
					if (pField.mJobTitleSyncData != null && pField.mJobTitleSyncData.length > 0) {
						DBManager.mBatch.deleteBatchCardField(pField.mCardID, pField.mJobTitleSyncData[0]);
					}
				} else if (!wIsFront && pField.mSource == 2) {
					DBManager.mBatch.deleteBatchCardField(pField.mCardID, pField.mSyncData[0]);
					if (pField.mDepartmentSyncData != null && pField.mDepartmentSyncData.length > 0) {
						DBManager.mBatch.deleteBatchCardField(pField.mCardID, pField.mDepartmentSyncData[0]);
					}
					if (pField.mJobTitleSyncData != null && pField.mJobTitleSyncData.length > 0) {
						DBManager.mBatch.deleteBatchCardField(pField.mCardID, pField.mJobTitleSyncData[0]);
					}
				}
			}
		}
	}

	/**
	 * 清除指定面所有card field 中的 Rect 資料
	 * @param aFields
	 * @param wIsFront
	 */
	public static void removeRectFields(ArrayList<ArrayList<CardFieldModel>> aFields, boolean wIsFront) {
		// Works on the given in-memory lists instead of loading the card: matching fields lose all
		// three rects and get the same batch deletions as the Context overload.
		for (int i = 0, wFieldsSize = aFields.size(); i < wFieldsSize; i++) {
			for (CardFieldModel pField : aFields.get(i)) {
				if (wIsFront && pField.mSource == 1) {
					pField.mRect = null;
					pField.mDepartmentRect = null;
					pField.mJobTitleRect = null;
					DBManager.mBatch.deleteBatchCardField(pField.mCardID, pField.mSyncData[0]);
					if (pField.mDepartmentSyncData != null && pField.mDepartmentSyncData.length > 0) {
						DBManager.mBatch.deleteBatchCardField(pField.mCardID, pField.mDepartmentSyncData[0]);
					}
					if (pField.mJobTitleSyncData != null && pField.mJobTitleSyncData.length > 0) {
						DBManager.mBatch.deleteBatchCardField(pField.mCardID, pField.mJobTitleSyncData[0]);
					}
				} else if (!wIsFront && pField.mSource == 2) {
					pField.mRect = null;
					pField.mDepartmentRect = null;
					pField.mJobTitleRect = null;
					DBManager.mBatch.deleteBatchCardField(pField.mCardID, pField.mSyncData[0]);
					if (pField.mDepartmentSyncData != null && pField.mDepartmentSyncData.length > 0) {
						DBManager.mBatch.deleteBatchCardField(pField.mCardID, pField.mDepartmentSyncData[0]);
					}
					if (pField.mJobTitleSyncData != null && pField.mJobTitleSyncData.length > 0) {
						DBManager.mBatch.deleteBatchCardField(pField.mCardID, pField.mJobTitleSyncData[0]);
					}
				}
			}
		}
	}

	// 上傳到Outlook365，單張名片上傳成功後再更新頭像
	public static Map<String, String> insertOutlook365(Context aContext, ArrayList<String> aCardIDs, Handler aUploadActivityHandler)
			throws RecordContentErrorException,RecordContentErrorException {
		// Uploads through Outlook365_IO.insertOutlook365; the returned map is passed back
		// unchanged.
		Map<String ,String> wSalesforceID = Outlook365_IO.insertOutlook365(aContext, aCardIDs, aUploadActivityHandler, 0);
		// The profile is updated only when exactly one card was sent and one entry came back. In
		// that case aContext is cast to Activity, so a non-Activity context throws
		// ClassCastException there.
		if (wSalesforceID.size() == 1 && aCardIDs.size() == 1) {
			CardModel mCardModel = Card.queryCompletedCard(aContext, aCardIDs.get(0));
			Outlook365_IO.updateProfile((Activity)aContext, mCardModel, false, false, aUploadActivityHandler);
		}
		return wSalesforceID;
	}

	// 更新Outlook365上的資料，若遠端已刪除則改為重新新增
	public static Map <String, String> updateOutlook365(Context aContext, ArrayList<String> aCardIDs, ArrayList<String> aSalesforceIDs, Handler aUploadActivityHandler)
			throws RecordContentErrorException{
		try {
			// Same single-card profile rule as insertOutlook365.
			Map <String, String> wSalesforceID = Outlook365_IO.updateOutlook365(aContext, aCardIDs, aSalesforceIDs, aUploadActivityHandler, 0);
			if (wSalesforceID.size() == 1 && aCardIDs.size() == 1) {
				CardModel mCardModel = Card.queryCompletedCard(aContext, aCardIDs.get(0));
				Outlook365_IO.updateProfile((Activity)aContext, mCardModel, false, false, aUploadActivityHandler);
			}
			return wSalesforceID;
		} catch (RecordContentErrorException e) {
			// The stack trace is printed before the message is examined.
			e.printStackTrace();
			String wErrorMsg = e.getMessage();
			// A remote entity_is_deleted error triggers a fresh insert, and its result is
			// returned. It returns null for every other RecordContentErrorException, and a null
			// message throws on toLowerCase.
			if (wErrorMsg.toLowerCase().contains("entity_is_deleted")) {
				Map <String, String> wSalesforceID = Outlook365_IO.insertOutlook365(aContext, aCardIDs, aUploadActivityHandler, 0);
				if (wSalesforceID.size() == 1 && aCardIDs.size() == 1) {
					CardModel mCardModel = Card.queryCompletedCard(aContext, aCardIDs.get(0));
					Outlook365_IO.updateProfile((Activity)aContext, mCardModel, false, false, aUploadActivityHandler);
				}
				return wSalesforceID;
			}
			return null;
		}
	}

	/**
	 * 將單張名片匯出成名片交換格式(WCXF)的檔案，並回傳檔案路徑
	 */
	public static String exportWCXFAndGetPath(Context aContext, String aListID, Handler aFinishHandler) {
		// Wraps the single ID in a list and uses the multi-card export, so both produce the same
		// file naming.
		ArrayList<String> wListIDs = new ArrayList<String>();
		wListIDs.add(aListID);
		return exportWCXFAndGetPath(aContext, wListIDs, aFinishHandler);
	}

	/**
	 * 回傳合併匯出WCXF的檔案路徑
	 *
	 * @param aContext
	 * @param aListIDs
	 * @param aFinishHandler
	 */
	public static String exportWCXFAndGetPath(Context aContext, ArrayList<String> aListIDs, Handler aFinishHandler) {
		// The name is "android_" plus the local time as yyyyMMdd_HHmmss plus ".wcxf"; the time
		// resolves to the second, so two exports within one second share a path.
		String wFileName = "android_";
		wFileName += DateTimeUtil.getCurrentDate("yyyyMMdd_HHmmss", TimeZone.getDefault()) + ".wcxf";
		String wStoragePath = FileManager.WCXF_PATH + wFileName;

		// 進行本地匯出功能
		WCXF_IO.exportWCXF(aContext, aListIDs, false, aFinishHandler, wStoragePath);

		// The path is built before WCXF_IO.exportWCXF runs and is returned whatever the export's
		// outcome.
		return wStoragePath;
	}

	/**
	 * Wraps the single ID in a list so single-card and multi-card exports use the same naming.
	 */
	public static String exportXLSXAndGetPath(Context aContext, String aListID, Handler aFinishHandler) {
		ArrayList<String> wListIDs = new ArrayList<String>();
		wListIDs.add(aListID);
		return exportXLSXAndGetPath(aContext, wListIDs, aFinishHandler);
	}

	/**
	 * 回傳合併匯出XLSX的檔案路徑
	 *
	 * @param aContext
	 * @param aListIDs
	 * @param aFinishHandler
	 */
	public static String exportXLSXAndGetPath(Context aContext, ArrayList<String> aListIDs, Handler aFinishHandler) {
		String wFileName = "android_";
		wFileName += DateTimeUtil.getCurrentDate("yyyyMMdd_HHmmss", TimeZone.getDefault()) + ".xlsx";
		// XLSX files go into FileManager.CSV_PATH, the same folder as CSV exports, under
		// "android_" plus the timestamp plus ".xlsx".
		String wStoragePath = FileManager.CSV_PATH + wFileName;

		// 進行本地匯出功能
		Excel_IO.exportExcel(aContext, aListIDs, 0, aFinishHandler, wStoragePath);

		return wStoragePath;
	}

	/**
	 * 回傳單一匯出CSV的檔案路徑
	 *
	 * @param aContext
	 * @param aListID
	 * @param aFinishHandler
	 */
	public static String exportCSVAndGetPath(Context aContext, String aListID, int aExportProduct, Handler aFinishHandler) {
		ArrayList<String> wListIDs = new ArrayList<String>();
		wListIDs.add(aListID);
		return exportCSVAndGetPath(aContext, wListIDs, aExportProduct, aFinishHandler);
	}

	/**
	 * 回傳合併匯出CSV的檔案路徑，
	 * 檔名為"android_yyyyMMdd_HHmmss"加上依格式而定的後綴
	 * @param aContext
	 * @param aListIDs
	 * @param aFinishHandler
	 */
	public static String exportCSVAndGetPath(Context aContext, ArrayList<String> aListIDs, int aExportProduct, Handler aFinishHandler) {
		String wFileName = "android_";
		wFileName += DateTimeUtil.getCurrentDate("yyyyMMdd_HHmmss", TimeZone.getDefault());
		// Product 0 adds "_Gmail" and product 4 adds "_Outlook" before ".csv"; any other product
		// gets no suffix, for example "android_yyyyMMdd_HHmmss.csv".
		switch (aExportProduct) {
		case 0:
			wFileName += "_Gmail";
			break;
		case 4:
			wFileName += "_Outlook";
			break;
		default:
			break;
		}
		wFileName += ".csv";
		String wStoragePath = FileManager.CSV_PATH + wFileName;

		// 進行本地匯出功能
		CSV_IO.exportCSV(aContext, aListIDs, aExportProduct, aFinishHandler, wStoragePath);

		return wStoragePath;
	}

	public static String exportVCardAndGetPath(Context aContext, String aListID, int aIndex) {
		// A card that fails this check gets no file and returns "".
		if (Card.queryCardExist(aListID, 1)) {
			CardModel mCardModel = Card.querySimpleCard(aContext, aListID);

			// The name is the timestamp, then the display name or the no-name string with spaces
			// and path separators turned into underscores, then aIndex + 1 in two digits; aIndex 0
			// ends in "_01.vcf". Returns "" when the card does not exist.
			String wFileName = DateTimeUtil.getCurrentDate("yyyyMMdd_HHmmss", TimeZone.getDefault()) + "_";
			wFileName += (StringUtil.isValid(mCardModel.mDisplayName) ? mCardModel.mDisplayName : aContext.getResources().getString(R.string.Com_NoName)).replace(" ", "_").replace(File.separator, "_");
			wFileName += String.format("_%02d", aIndex + 1) + ".vcf";
			String wStoragePath = FileManager.V_CARD_PATH + wFileName;

			// 進行本地匯出功能
			VCard_IO.exportVCard(aContext, aListID, wStoragePath);

			return wStoragePath;
		}

		return "";
	}

	/**
	 * 返回字元的索引標籤字串，
	 * 依字元類型(數字、英文字母、亞洲語系、歐洲語系)組出不同的結果
	 * @param aContext
	 * @param rs
	 * @param aFirstPhonetic
	 * @return
	 */
	public static String getPhoneticSection(Context aContext, char[] rs, char aFirstPhonetic) {
		String wReturnCHS = "";
		// Builds an index key of eight parts from the first character: the character itself
		// upper-cased, a Korean reading, a kana row, three readings from CHFindVoice modes 1 to 3,
		// an upper-case Latin letter or Thai table entry, and a European letter group. Null or
		// empty rs returns "".
		if (rs != null && rs.length > 0) {
			// Only rs[0] drives most parts; the Japanese and Thai lookups receive the whole array.
			char wch = rs[0];
			//返回大寫或原本的字元
			if (wch >= 'a' && wch <= 'z') {
				wReturnCHS += Character.toUpperCase(wch);
			} else {
				wReturnCHS += wch;
			}

			// 確認是否有提供語音訊息
			if (aFirstPhonetic == '\uFFFF') {
				char wPhonetic = JNISDK_PHONETIC.KSFindVoice(wch, 0);
				if (wPhonetic != '\uFFFF') {
					wReturnCHS += wPhonetic;
				} else {
					wReturnCHS += wch;
				}
			} else {
				// A supplied Hangul jamo phonetic is used directly; anything else is looked up
				// from the character first, with aFirstPhonetic as the fallback.
				if (isKoreanPhonetic(aFirstPhonetic)) { //是否為韓文
					wReturnCHS += aFirstPhonetic;
				} else {
					char wPhonetic = JNISDK_PHONETIC.KSFindVoice(wch, 0);
					if (wPhonetic != '\uFFFF') {
						wReturnCHS += wPhonetic;
					} else {
						wReturnCHS += aFirstPhonetic;
					}
				}
			}


			// The app data directory, with a trailing separator, is passed as bytes to
			// JPFindVoice; the 1025-char buffer starts as zero chars, which trim removes later.
			String dataPath = aContext.getApplicationInfo().dataDir + File.separator;
			char[] text = new char[1025];
			// 確認是否有提供語音訊息
			if (aFirstPhonetic == '\uFFFF') {
				if(JNISDK_PHONETIC.JPFindVoice(rs, text, dataPath.getBytes(), (byte) 0) == 1) {
					// 傳回平假名的索引值
					String m = String.valueOf(text).trim();
					if (m.length() > 0) {
						wReturnCHS += getHiraganaIndex(m.charAt(0));
					} else {
						wReturnCHS += wch;
					}
				} else {
					wReturnCHS += wch;
				}
			} else {
				//判斷是否為日文
				char keyi = getHiraganaIndex(aFirstPhonetic);
				// The range runs from ぁ to ん, so a supplied hiragana or katakana phonetic, which
				// getHiraganaIndex maps to its hiragana row, is used directly. For example, 'カ'
				// gives 'か'.
				if (keyi >= 12353 && keyi <= 12435) {
					wReturnCHS += keyi;
				} else {
					if(JNISDK_PHONETIC.JPFindVoice(rs, text, dataPath.getBytes(), (byte) 0) == 1) {
						// 傳回平假名的索引值
						String m = String.valueOf(text).trim();
						if (m.length() > 0) {
							wReturnCHS += getHiraganaIndex(m.charAt(0));
						} else {
							wReturnCHS += aFirstPhonetic;
						}
					} else {
						wReturnCHS += aFirstPhonetic;
					}
				}
			}

			// Modes 1, 2 and 3 each add one part, with the original character as the fallback for
			// any mode that finds nothing.
			char retch = JNISDK_PHONETIC.CHFindVoice(wch, 1);
			if(retch!='\uFFFF'){
				wReturnCHS += retch;
			} else {
				wReturnCHS += wch;
			}

			retch = JNISDK_PHONETIC.CHFindVoice(wch, 2);
			if(retch!='\uFFFF'){
				wReturnCHS += retch;
			} else {
				wReturnCHS += wch;
			}

			retch = JNISDK_PHONETIC.CHFindVoice(wch, 3);
			if(retch!='\uFFFF'){
				wReturnCHS += retch;
			} else {
				wReturnCHS += wch;
			}

			// 取得英文字母的前置字元
			if ((wch >= 'A' && wch <= 'Z') || (wch >= 'a' && wch <= 'z')) {
				wReturnCHS += Character.toUpperCase(wch);
			} else { //Thai Language
				// 由表格搜尋
				byte idx_thai = JNISDK_PHONETIC.Thai2index(rs);
				if (idx_thai < 0 || idx_thai >= UIDefs.THAI_TABLE.length) {
					wReturnCHS += "#";
				} else {
					wReturnCHS += UIDefs.THAI_TABLE[idx_thai];
				}
			}

			// 歐洲語系的字母歸類
			if(wch >= 'A' && wch <= 'Z' || wch >= 'a' && wch <= 'z'){
				// Accented letters fold to a base letter in either case, for example 'è' or 'É' to
				// 'E' and 'ü' to 'U'; an ASCII 'b' gives 'B'.
				wReturnCHS += Character.toUpperCase(wch);
			} else if(wch == '\u00C0' || wch == '\u00E0' ) { //À
				wReturnCHS += 'A';
			} else if(wch == '\u00C9' || wch == '\u00CB' || wch == '\u00CA' || wch == '\u00E8' || wch == '\u00EB' || wch == '\u00EA'){
				wReturnCHS += 'E';
			} else if(wch == '\u00DC' || wch == '\u00FC') { //Ü,ü
				wReturnCHS += 'U';
			} else if(wch == '\u00C5' || wch == '\u00E5') { //Å
				// Å, Ä and Ö keep their own upper-case letter instead of folding, so 'ä' gives
				// 'Ä'.
				wReturnCHS += "\u00C5";
			} else if(wch == '\u00C4' || wch == '\u00E4') { //Ä,ä
				wReturnCHS += "\u00C4";
			} else if(wch == '\u00D6' || wch == '\u00F6') { //Ö,ö
				wReturnCHS += "\u00D6";
			} else {
				wReturnCHS += wch;
			}
		}

		return wReturnCHS;
	}

	/**
	 * 假名索引查表：傳回所屬行的代表平假名
	 * @param str
	 * @return
	 */
	public static char getHiraganaIndex(char str) {
		//假名依行分組
		String array_A = "ぁ|あ|ァ|ア|ｧ|ｱ";
		String array_Ai = "ぃ|い|ィ|イ|ｨ|ｲ";
		String array_U = "ぅ|う|ゔ|ゥ|ウ|ｩ|ｳ";
		String array_E = "ぇ|え|ェ|エ|ｪ|ｴ";
		String array_O = "ぉ|お|ォ|オ|ｫ|ｵ";
		String array_Ca = "か|が|カ|ガ|ｶ";
		String array_Ci = "き|ぎ|キ|ギ|ｷ";
		String array_Cu = "く|ぐ|ク|グ|ｸ";
		String array_Ce = "け|げ|ケ|ゲ|ｹ";
		String array_Co = "こ|ご|コ|ゴ|ｺ";
		String array_Sa = "さ|ざ|サ|ザ|ｻ";
		String array_Si = "し|じ|シ|ジ|ｼ";
		String array_Su = "す|ず|ス|ズ|ｽ";
		String array_Se = "せ|ぜ|セ|ゼ|ｾ";
		String array_So = "そ|ぞ|ソ|ゾ|ｿ";
		String array_Ta = "た|だ|タ|ダ|ﾀ";
		String array_Ti = "ち|ぢ|チ|ヂ|ﾁ";
		String array_Tu = "っ|つ|づ|ッ|ツ|ヅ|ｯ|ﾂ";
		String array_Te = "て|で|テ|デ|ﾃ";
		String array_To = "と|ど|ト|ド|ﾄ";
		String array_Na = "な|ナ|ﾅ";
		String array_Ni = "に|ニ|ﾆ";
		String array_Nu = "ぬ|ヌ|ﾇ";
		String array_Ne = "ね|ネ|ﾈ";
		String array_No = "の|ノ|ﾉ";
		String array_Ha = "は|ば|ぱ|ハ|バ|パ|ﾊ";
		String array_Hi = "ひ|び|ぴ|ヒ|ビ|ピ|ﾋ";
		String array_Hu = "ふ|ぶ|ぷ|フ|ブ|プ|ﾌ";
		String array_He = "\u3078|\u3079|\u307a|\u30d8|\u30d9|\u30da|\uff8d";
		String array_Ho = "ほ|ぼ|ぽ|ホ|ボ|ポ|ﾎ";
		String array_Ma = "ま|マ|ﾏ";
		String array_Mi = "み|ミ|ﾐ";
		String array_Mu = "む|ム|ﾑ";
		String array_Me = "め|メ|ﾒ";
		String array_Mo = "も|モ|ﾓ";
		String array_Ya = "\u3083|\u3084|\u30e3|\u30e4|\uff94";
		String array_Yu = "\u3085|\u3086|\u30e5|\u30e6|\uff6d";
		String array_Yo = "\u3087|\u3088|\u30e7|\u30e8|\uff6e";
		String array_Ra = "ら|ラ|ﾗ";
		String array_Ri = "り|リ|ﾘ";
		String array_Ru = "る|ル|ﾙ";
		String array_Re = "れ|レ|ﾚ";
		String array_Ro = "ろ|ロ|ﾛ";
		String array_Wa = "ゎ|わ|ヮ|ワ|ﾜ";
		String array_Wi = "ゐ|ヰ";
		String array_We = "\u3091|\u30f1";
		String array_Wu = "ｦ|を|ヲ";
		String array_N = "ん|ン|ﾝ";
		// Groups are tested in order and the first match decides; the test is a substring check on
		// the pipe-joined strings, which hold the hiragana, katakana and halfwidth forms of one
		// row. Examples: 'ガ' and 'ｶ' give 'か', 'ゃ' gives 'や', and 'A' comes back unchanged.
		if (array_A.contains(String.valueOf(str))) {
			return 'あ';
		} else if (array_Ai.contains(String.valueOf(str))) {
			return 'い';
		} else if (array_U.contains(String.valueOf(str))) {
			return 'う';
		} else if (array_E.contains(String.valueOf(str))) {
			return 'え';
		} else if (array_O.contains(String.valueOf(str))) {
			return 'お';
		} else if (array_Ca.contains(String.valueOf(str))) {
			return 'か';
		} else if (array_Ci.contains(String.valueOf(str))) {
			return 'き';
		} else if (array_Cu.contains(String.valueOf(str))) {
			return 'く';
		} else if (array_Ce.contains(String.valueOf(str))) {
			return 'け';
		} else if (array_Co.contains(String.valueOf(str))) {
			return 'こ';
		} else if (array_Sa.contains(String.valueOf(str))) {
			return 'さ';
		} else if (array_Si.contains(String.valueOf(str))) {
			return 'し';
		} else if (array_Su.contains(String.valueOf(str))) {
			return 'す';
		} else if (array_Se.contains(String.valueOf(str))) {
			return 'せ';
		} else if (array_So.contains(String.valueOf(str))) {
			return 'そ';
		} else if (array_Ta.contains(String.valueOf(str))) {
			return 'た';
		} else if (array_Ti.contains(String.valueOf(str))) {
			return 'ち';
		} else if (array_Tu.contains(String.valueOf(str))) {
			return 'つ';
		} else if (array_Te.contains(String.valueOf(str))) {
			return 'て';
		} else if (array_To.contains(String.valueOf(str))) {
			return 'と';
		} else if (array_Na.contains(String.valueOf(str))) {
			return 'な';
		} else if (array_Ni.contains(String.valueOf(str))) {
			return 'に';
		} else if (array_Nu.contains(String.valueOf(str))) {
			return 'ぬ';
		} else if (array_Ne.contains(String.valueOf(str))) {
			return 'ね';
		} else if (array_No.contains(String.valueOf(str))) {
			return 'の';
		} else if (array_Ha.contains(String.valueOf(str))) {
			return 'は';
		} else if (array_Hi.contains(String.valueOf(str))) {
			return 'ひ';
		} else if (array_Hu.contains(String.valueOf(str))) {
			return 'ふ';
		} else if (array_He.contains(String.valueOf(str))) {
			return 'へ';
		} else if (array_Ho.contains(String.valueOf(str))) {
			return 'ほ';
		} else if (array_Ma.contains(String.valueOf(str))) {
			return 'ま';
		} else if (array_Mi.contains(String.valueOf(str))) {
			return 'み';
		} else if (array_Mu.contains(String.valueOf(str))) {
			return 'む';
		} else if (array_Me.contains(String.valueOf(str))) {
			return 'め';
		} else if (array_Mo.contains(String.valueOf(str))) {
			return 'も';
		} else if (array_Ya.contains(String.valueOf(str))) {
			return 'や';
		} else if (array_Yu.contains(String.valueOf(str))) {
			return 'ゆ';
		} else if (array_Yo.contains(String.valueOf(str))) {
			return 'よ';
		} else if (array_Ra.contains(String.valueOf(str))) {
			return 'ら';
		} else if (array_Ri.contains(String.valueOf(str))) {
			return 'り';
		} else if (array_Ru.contains(String.valueOf(str))) {
			return 'る';
		} else if (array_Re.contains(String.valueOf(str))) {
			return 'れ';
		} else if (array_Ro.contains(String.valueOf(str))) {
			return 'ろ';
		} else if (array_Wa.contains(String.valueOf(str))) {
			return 'わ';
		} else if (array_Wi.contains(String.valueOf(str))) {
			return 'ゐ';
		} else if (array_We.contains(String.valueOf(str))) {
			return '\u3091';
		} else if (array_Wu.contains(String.valueOf(str))) {
			return 'を';
		} else if (array_N.contains(String.valueOf(str))) {
			return 'ん';
		} else {
			return str;
		}
	}

	/**
	 * The conversion function from Japanese Katakana to Hiragana only
	 * @param aChar
	 * @return
	 */
	public static char getHiragana(char aChar) {
		// transform japanese katakana to hiragana only
		int wResult = -1;
		// Linear search of UIDefs.JAPAN_KATAKANA; the found index is used in
		// UIDefs.JAPAN_HIRAGANA, so the two arrays have to be the same length and aligned. A
		// character not in the table is returned unchanged.
		for (int i = 0, wSize = UIDefs.JAPAN_KATAKANA.length; i < wSize; i++) {
			if (aChar == UIDefs.JAPAN_KATAKANA[i]) {
				wResult = i;
				break;
			}
		}

		if (wResult != -1) {
			return UIDefs.JAPAN_HIRAGANA[wResult];
		} else {
			return aChar;
		}
	}

	/**
	 * 依使用者設定的索引模式取得排序語系
	 * @return
	 */
	public static int getSortLangFromIndexMode(Context aContext) {
		// The index mode is read for the current app version and mapped to a sort language, for
		// example mode 0 gives 4; mode 5 and any unknown mode give 0.
		int wIndexMode = AppPreferenceManager.getIndexMode(aContext, VersionManager.getAppVersion(aContext));
		switch (wIndexMode) {
		case 0:
			return 4;
		case 1:
			return 3;
		case 2:
			return 5;
		case 3:
			return 2;
		case 4:
			return 1;
		case 6:
			return 6;
		case 7:
			return 7;
		default:
			return 0;
		}
	}

	/**
	 * 依介面語系取得名稱的讀音
	 * @param aContext
	 * @param aName: 要取得讀音的名稱
	 * @return
	 */
	public static String getPhonetic(Context aContext, String aName) {
		String retStr = null;
		// UI language 3 uses reading type 16 and UI language 2 uses type 15; any other UI language
		// returns null.
		int wAppLang = VersionManager.getUILanguage(aContext);
		if (wAppLang == 3) {
			retStr = getDoPhonetic(aName, 16, 1, aContext.getApplicationInfo().dataDir + File.separator);

			if (retStr != null) {
				retStr = retStr.trim();
			}
		} else if (wAppLang == 2) {
			// The type 15 result is the whole 1025-char buffer, so trimming first removes its
			// trailing zero chars.
			retStr = getDoPhonetic(aName, 15, 1, aContext.getApplicationInfo().dataDir + File.separator);

			if (retStr != null) {
				retStr = retStr.trim();
				// 只取第一個'|'之前的讀音
				String retStr_ = "";
				// Keeps the text before the first '|', so "やまだ|やまた" gives "やまだ"; text without '|'
				// is kept whole, and a leading '|' gives "".
				for (int i = 0; i < retStr.length(); i++) {
					char word = retStr.charAt(i);
					if (word != '|') {
						retStr_ += word;
					} else {
						break;
					}
				}

				retStr = retStr_;
			}
		}

		return retStr;
	}

	/**
	 * 取得讀音
	 * @param aName: 要取得讀音的名稱
	 * @param aLan: 語言種類 [15: 日文; 16: 韓文漢字]
	 * @param aMode: 傳給韓文讀音查詢的模式
	 * @param aTextSDPath: 讀音字庫所在目錄
	 * @return: 回傳讀音資料，失敗則為null
	 */
	private static String getDoPhonetic(String aName, int aLan, int aMode, String aTextSDPath) {
		// An empty name returns null; a null name throws on length().
		int inputLength = aName.length();
		if (inputLength <= 0) return null;

		char[] retBuf = new char[1025];

		// Type 15 returns the whole buffer untrimmed on status 1 and null on any other status.
		if(aLan==15) {
			int retStatus = JNISDK_PHONETIC.JPFindVoice(aName.toCharArray(), retBuf,  aTextSDPath.getBytes(), (byte)0);

			if(retStatus==1)  {
				return String.valueOf(retBuf);
			} else {
				return null;
			}
		} else if(aLan==16) {
			// Only characters from U+4E00 to U+9FA5 are looked up, each into the buffer slot with
			// its own index; any failed lookup makes the whole result null. Other characters leave
			// a zero char in their slot, and trim removes those only at the ends.
			for (int i = 0; i < inputLength; i++) {
				if (aName.charAt(i) >= 0x4e00 && aName.charAt(i) <= 0x9fa5) {
					char wPhonetic = JNISDK_PHONETIC.KSFindVoice(aName.charAt(i), aMode); //取得讀音
					if (wPhonetic != '\uFFFF') {
						retBuf[i] = wPhonetic;
					} else {
						return null;
					}
				}
			}

			return String.valueOf(retBuf).trim();
		}

		return null;
	}

	/**
	 * 取得日文/韓文名稱的讀音列表
	 * @param aContext
	 * @param aName
	 * @return
	 */
	public static String getPhoneticList(Context aContext, String aName) {
		String retStr = null;
		// Same selection as getPhonetic, but the type 15 result is returned without trimming or
		// cutting at '|', so it keeps the full buffer including its trailing zero chars.
		int wAppLang = VersionManager.getUILanguage(aContext);
		if (wAppLang == 3) {
			retStr = getDoPhonetic(aName, 16, 1, aContext.getApplicationInfo().dataDir + File.separator);
			if (retStr != null) {
				retStr = retStr.trim();
			}
		} else if (wAppLang == 2) {
			retStr = getDoPhonetic(aName, 15, 1, aContext.getApplicationInfo().dataDir + File.separator);
		}

		return retStr;
	}

	/*
	 * 去除公司名稱前後的法人類型字樣(如"(株)"或"株式会社")
	 */
	public static String getTrimCompany(String wCompanyName) {
		// Removes the listed legal-form words, their bracketed abbreviations in half- and
		// full-width brackets, and the escaped single characters from both ends; null or empty
		// input is returned as is.
		if (wCompanyName != null && wCompanyName.length() > 0) {
			String wTrimStr[] = {"株式会社", "有限会社", "財団法人", "社団法人", "学校法人",
					"宗教法人", "合資会社", "合名会社", "相互会社", "医療法人",
					"独立行政法人", "社団法人", "農業協同組合", "農事組合法人",
					"(株)", "(有)", "(財)", "(資)", "(名)", "(社)", "(協)", "(農)",
					"（株）", "（有）", "（財）", "（資）", "（名）", "（社）", "（協）", "（農）",
					"\u3231", "\u3232", "\u3236", "\u323e", "\u3234", "\u3233", "\u323f"};

			boolean IsEffect = true;
			// Repeats until no marker starts the name, so stacked markers all go: "(株)株式会社ABC"
			// loses "(株)" in the first pass and "株式会社" in the second, giving "ABC".
			while (IsEffect) {
				boolean EindStart = false;
				for (String aTrim : wTrimStr) {
					if (wCompanyName.startsWith(aTrim)) {
						// replace removes every occurrence of the matched marker, not only the
						// leading one: "株式会社A株式会社" becomes "A" in one step.
						wCompanyName = wCompanyName.replace(aTrim, "");
						EindStart = true;
					}
				}

				if (!EindStart) {
					IsEffect = false;
				}
			}

			IsEffect = true;
			// The same repetition for trailing markers, so "ABC株式会社" becomes "ABC".
			while (IsEffect) {
				boolean EindEnd = false;
				for (String aTrim : wTrimStr) {
					if (wCompanyName.endsWith(aTrim)) {
						wCompanyName = wCompanyName.replace(aTrim, "");
						EindEnd = true;
					}
				}

				if (!EindEnd) {
					IsEffect = false;
				}
			}
		}

		return wCompanyName;
	}

	/**
	 * 判斷是否含有日文假名
	 * @param input
	 * @return 有日文假名，回傳 true
	 */
	public static boolean containsJapaneseWord(String input) {
		boolean isContains = false;
		// One character in ァ to ヶ or ぁ to ゖ is enough; halfwidth katakana and the long-vowel mark
		// 'ー' are outside these ranges, so "漢字" and "ｶﾅ" both give false.
		if (StringUtil.isValid(input)) {
			char[] chars = input.toCharArray();
			for (char ch : chars) {
				// 片假名或平假名
				if (('ァ' <= ch && ch <= 'ヶ') || ('ぁ' <= ch && ch <= 'ゖ')) {
					isContains = true;
					break;
				}
			}
		}
		return isContains;
	}

	/**
	 * 輸入平假名，輸出片假名，
	 * 非平假名的字，則原樣輸出
	 * @param input
	 * @return
	 */
	public static String covertHiragana2Katakana(String input) {
		String result = "";
		// Null or invalid input gives ""; other characters are copied unchanged.
		if (StringUtil.isValid(input)) {
			char[] chars = input.toCharArray();
			for (int charCode : chars) {
				// 平假名區間
				if ((12353) <= charCode && charCode <= 12438) {
					// 平假名轉片假名, 二者之間差( 12449 - 12353 = 96)
					int katakanaCode = (12449) + (charCode - 12353);
					// Example: 'あ' is 12354 and becomes 12450, 'ア'; a 'A' stays 'A'.
					result += (char) katakanaCode;
				} else {
					result += (char) charCode;
				}
			}
		}
		return result;
	}

	/**
	 * 輸入片假名，輸出平假名，
	 * 非片假名的字，則原樣輸出
	 * @param input
	 * @return
	 */
	public static String covertKatakana2Hiragana(String input) {
		String result = "";
		// Null or invalid input gives ""; other characters are copied unchanged.
		if (StringUtil.isValid(input)) {
			char[] chars = input.toCharArray();
			for (int charCode : chars) {
				// 片假名區間
				if ((12449) <= charCode && charCode <= 12534) {
					// 片假名轉平假名, 二者之間差( 12449 - 12353 = 96)
					int hiraganaCode = charCode - (12449 - 12353);
					// Example: 'カ' is 12459 and becomes 12363, 'か'.
					result += (char) hiraganaCode;
				} else {
					result += (char) charCode;
				}
			}
		}
		return result;
	}

	/**
	 * Appends to aOutputFields in the order work, mobile, home, other, work fax, main, pager, then
	 * every other subtype (iPhone, home fax, Google Voice, ...).
	 */
	public static void addPhoneFieldsInOrder(ArrayList<CardFieldModel> aPhoneFields, ArrayList<CardFieldModel> aOutputFields) {
		ArrayList<CardFieldModel> wWorkPhones = new ArrayList<CardFieldModel>();
		ArrayList<CardFieldModel> wMobilePhones = new ArrayList<CardFieldModel>();
		ArrayList<CardFieldModel> wHomePhones = new ArrayList<CardFieldModel>();
		ArrayList<CardFieldModel> wWebPhones = new ArrayList<CardFieldModel>();
		ArrayList<CardFieldModel> wDirectPhones = new ArrayList<CardFieldModel>();
		ArrayList<CardFieldModel> wWorkFaxPhones = new ArrayList<CardFieldModel>();
		ArrayList<CardFieldModel> wMainPhones = new ArrayList<CardFieldModel>();
		ArrayList<CardFieldModel> wPagerPhones = new ArrayList<CardFieldModel>();
		ArrayList<CardFieldModel> wOtherPhones = new ArrayList<CardFieldModel>();
		ArrayList<CardFieldModel> wCustomPhones = new ArrayList<CardFieldModel>();

		// aOutputFields is only appended to, never cleared, and each subtype bucket keeps its
		// input order.
		for (CardFieldModel cfm : aPhoneFields) {
			switch (cfm.mSubtype) {
				case 601:
					wWorkPhones.add(cfm);
					break;
				case 602:
					wMobilePhones.add(cfm);
					break;
				case 603:
					wHomePhones.add(cfm);
					break;
				case 605:
					wWorkFaxPhones.add(cfm);
					break;
				case 604:
					wOtherPhones.add(cfm);
					break;
				case 606:
					wMainPhones.add(cfm);
					break;
				case 608:
					wPagerPhones.add(cfm);
					break;
				default:
					wCustomPhones.add(cfm);
					break;
			}
		}
		aOutputFields.addAll(wWorkPhones);
		aOutputFields.addAll(wMobilePhones);
		aOutputFields.addAll(wHomePhones);
		aOutputFields.addAll(wOtherPhones);
		aOutputFields.addAll(wWorkFaxPhones);
		aOutputFields.addAll(wWebPhones);
		aOutputFields.addAll(wMainPhones);
		aOutputFields.addAll(wDirectPhones);
		aOutputFields.addAll(wPagerPhones);
		aOutputFields.addAll(wCustomPhones);
	}

	public static void addUploaded(final ArrayList<GroupModel> aGroups) {
		if (aGroups != null) {
			// Adds the group with mID 200 only when none is present, so repeated calls leave a
			// single entry.
			boolean wHasUploadedGroup = false;
			for (GroupModel gm : aGroups) {
				if (gm.mID == 200) {
					wHasUploadedGroup = true;
					break;
				}
			}

			if (!wHasUploadedGroup) {
				GroupModel wUploadedGroup = new GroupModel();
				wUploadedGroup.mID = 200;
				aGroups.add(wUploadedGroup);
			}
		}
	}

	public static void removeUploaded(ArrayList<GroupModel> aGroups) {
		if (aGroups != null) {
			// Removes the first group with mID 200 by index; a null list or a missing group leaves
			// the list unchanged.
			int wIndex = -1;
			for (GroupModel gm : aGroups) {
				if (gm.mID == 200) {
					wIndex = aGroups.indexOf(gm);
					break;
				}
			}

			if (wIndex != -1) {
				aGroups.remove(wIndex);
			}
		}
	}

	/**
	 * 根據欄位類型傳回Field Action
	 * @param aCardFieldType
	 * @return
	 */
	public static int getActionByFieldType(int aCardFieldType, int aCardFieldSubType) {
		// Example: an email field gives action 3, which getActionResourceID turns into
		// selector_action_email. Among instant messages only subtype 901 has an action (8); every
		// other type and subtype gives 0.
		switch (aCardFieldType) {
		case 6:
			return 1;
		case 7:
			return 3;
		case 3:
			return 4;
		case 8:
			return 5;
		case 9:
			switch (aCardFieldSubType) {
			case 901:
				return 8;
			default:
				return 0;
			}
		default:
			return 0;
		}
	}

	/**
	 * 根據Field Action的分類傳回Resource ID
	 * @param aFieldAction
	 * @return
	 */
	public static int getActionResourceID(int aFieldAction) {
		// Any action without a case, including 0 and 1, gets the phone selector.
		switch (aFieldAction) {
		case 2:
			return R.drawable.selector_action_sms;
		case 3:
			return R.drawable.selector_action_email;
		case 4:
			return R.drawable.selector_action_map;
		case 6:
			return R.drawable.selector_action_facetime;
		case 7:
			return R.drawable.selector_action_hangouts;
		case 8:
			return R.drawable.selector_action_skype;
		default:
			return R.drawable.selector_action_phone;
		}
	}

	/**
	 * Reverse of the list order built by createNormalizedFields, for example ordinal 4 gives
	 * address type 3. Ordinal 7 gives 104 even though createDefaultNormalizedField builds a type
	 * 10 field for it; an ordinal outside 0 to 20 gives 0.
	 */
	public static int getFieldTypeByNormalizedFieldsOrdinal(int aNormalizedFieldsOrdinal) {
		int wFieldType = 0;
		switch (aNormalizedFieldsOrdinal) {
		case 0:
			wFieldType = 1;
			break;
		case 1:
			wFieldType = 6;
			break;
		case 2:
			wFieldType = 7;
			break;
		case 3:
			wFieldType = 100;
			break;
		case 4:
			wFieldType = 3;
			break;
		case 5:
			wFieldType = 8;
			break;
		case 6:
			wFieldType = 9;
			break;
		case 7:
			wFieldType = 104;
			break;
		case 8:
			wFieldType = 10;
			break;
		case 9:
			wFieldType = 105;
			break;
		case 10:
			wFieldType = 14;
			break;
		case 11:
			wFieldType = 11;
			break;
		case 12:
			wFieldType = 101;
			break;
		case 13:
			wFieldType = 103;
			break;
		case 14:
			wFieldType = 12;
			break;
		case 15:
			wFieldType = 102;
			break;
		case 16:
			wFieldType = 15;
			break;
		case 17:
			wFieldType = 16;
			break;
		case 18:
			wFieldType = 17;
			break;
		case 19:
			wFieldType = 18;
			break;
		case 20:
			wFieldType = 19;
			break;
		default:
			break;
		}
		return wFieldType;
	}

	/**
	 * Per-type field limits, for example 16 phones, 6 emails and 1 note; any type not listed, such
	 * as 15 to 19, 102 or 103, gives 0.
	 */
	public static int getMaxNumberOfCardField(int aFieldType) {
		int wMax = 0;
		switch (aFieldType) {
		case 1:
			wMax = 4;
			break;
		case 2:
		case 3:
		case 4:
		case 5:
			wMax = 6;
			break;
		case 6:
			wMax = 16;
			break;
		case 7:
		case 8:
			wMax = 6;
			break;
		case 9:
			wMax = 10;
			break;
		case 10:
			wMax = 4;
			break;
		case 11:
		case 12:
			wMax = 1;
			break;
		case 14:
			wMax = 1;
			break;
		case 100:
			wMax = 6;
			break;
		case 101:
			wMax = 16;
			break;
		case 104:
		case 105:
			wMax = 1;
			break;
		default:
			break;
		}
		return wMax;
	}

	/**
	 * 轉換成十六進位字串
	 * @param byteInt
	 * @return
	 */
	private static String convertByteToHex(byte byteInt) {
		int data[] = new int[2];

		// The byte is sign-extended to int before >>>, and the 0x0f mask keeps only the high
		// nibble of the byte: -1 becomes 0xFFFFFFFF, and shifting and masking give 15, so it
		// prints as "ff".
		data[1] = (byteInt>>>4) & 0x0f;   //高4bit
		data[0] = (byteInt&0x0f);         //低4bit

		StringBuffer buf = new StringBuffer();

		buf.append(toHexChar(data[1]));
		buf.append(toHexChar(data[0]));
		return buf.toString();
	}

	/**
	 * 將4bit數值轉為十六進位字元
	 * @param i
	 * @return
	 */
	private static char toHexChar(int i) {
		//0-9轉為'0'-'9'，10-15轉為'a'-'f'
		if ((0 <= i) && (i <= 9)) {
			// Example: 3 gives '3' and 11 gives 'b'; callers pass values already masked to 0 to
			// 15.
			return (char)('0' + i);
		} else {
			return (char)('a' + (i - 10));
		}
	}

	/**
	 * 判斷是否為韓文字母
	 * @param aKeyi
	 * @return
	 */
	private static boolean isKoreanPhonetic(char aKeyi) {
		// Accepts chars U+3131 to U+314E inclusive; getPhoneticSection uses the result to decide
		// whether a supplied phonetic goes straight into the Korean part.
		return (aKeyi >= 12593 && aKeyi <= 12622);
	}

}
