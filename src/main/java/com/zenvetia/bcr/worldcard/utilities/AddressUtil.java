/*
 * Static helpers that convert between country codes, localized country names and the numeric
 * language and country ids used by the native JNISDK_ADDR address library. Localized names come
 * from a string-array resource picked by a kernel language id. They are matched by position with
 * the ADDRESS_COUNTRY_CODE_TABLE resource: a code's index from indexOf is the index read from the
 * name list. A comma-separated preference string holds the user's frequently used codes.
 * updateUserDefineCountryCode rewrites it with the newest code first, and two getFrequently...
 * methods read it into parallel arrays that end with one extra slot. The address methods turn
 * field strings into char arrays, size an output buffer, let the native library fill it, and trim
 * the result.
 */
package com.zenvetia.bcr.worldcard.utilities;

import android.content.Context;

import com.zenvetia.addrconvert.JNISDK_ADDR;
import com.zenvetia.bcr.preference.PreferenceInfo;
import com.zenvetia.bcr.worldcard.models.card.CardFieldModel;
import com.zenvetia.bcr.worldcard.outlook365.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * Holds no fields, so nothing is cached between calls; every method re-reads resources,
 * preferences or the locale each time it runs.
 */
public class AddressUtil {

    /**
     * @param aContext
     *            The parent context
     * @param aCountryCode
     *            The card's country code
     * @param aKernelLanguage
     *            The language code of the card
     * @return The frequently country name table
     */
    public static String[] getFrequentlyCountryNameTable(final Context aContext, final String aCountryCode, final int aKernelLanguage) {
    	// Next free slot in the result; after the loop it equals the number of custom codes, which
    	// is the slot that receives "More".
    	int iIndex = 0;
    	
    	String[] iTempCountryNameTable = null;
    	
    	// Same preference string read by getFrequentlyDisplayCountryCodeTable, so entry i here
    	// names the code at entry i there as long as the preference does not change between the
    	// two calls.
    	String iCustomCodeTableString = PreferenceInfo.getInstance().getCustomCountryCodeValue(aContext);
    	
        if (iCustomCodeTableString != null && iCustomCodeTableString.length() > 0) {
	    	// String.split drops trailing empty strings, so a stored value such as "tw,us," yields
	    	// two codes, not three.
	    	String[] iCountryCodeTable = iCustomCodeTableString.split(",");
	    	int iCount = iCountryCodeTable.length;
			
	        // One slot per stored code plus one trailing slot for "More"; for "tw,us," that is
	        // three slots.
	        iTempCountryNameTable = new String[iCount+1];
			
            int iNameIndex;
            int iNamePosition;
            String iName;

            // Both lists are rebuilt from resources on every call; the name list depends on
            // aKernelLanguage while the code list is language independent.
            ArrayList<String> iAllCountryNameTable = AddressUtil.getAllCountryNameTable(aContext, aKernelLanguage);
            ArrayList<String> iAllCountryCodeTable = AddressUtil.getAllCountryCodeTable(aContext);

            for(int i = 0; i < iCount; i++){
                iNamePosition = 0;
                // indexOf is case-sensitive, so the stored code is lowercased before the lookup;
                // mixed-case entries such as "TW" are looked up as "tw".
                iNameIndex = iAllCountryCodeTable.indexOf(iCountryCodeTable[i].toLowerCase());
                // A code missing from the code table (index -1), or whose index lies past the end
                // of the name list, leaves iNamePosition at 0, so the first name in the list is
                // shown instead of failing.
                if(iNameIndex != -1 && iNameIndex < iAllCountryNameTable.size()){
                    iNamePosition = iNameIndex;
                }

                // Example: a stored "zz" absent from the code table gives iNameIndex -1, so
                // iNamePosition stays 0 and the name at position 0 fills this slot.
                iName = iAllCountryNameTable.get(iNamePosition);
                iTempCountryNameTable[iIndex++] = iName;                
            }
        } 
        else {
        	// No custom list (null or empty preference): the result holds only the "More" entry at
        	// index 0.
        	iTempCountryNameTable = new String[1];
        }
        // In the loop branch iIndex now equals iCount, the extra slot reserved above; in the empty
        // branch it is still 0.
        iTempCountryNameTable[iIndex] = "More";
        
        return iTempCountryNameTable;
    }

    /**
     * @param aContext
     *            The parent context
     * @param aKernelLanguage
     *            The language code of the card
     * @return The all country name table
     */
    private static ArrayList<String> getAllCountryNameTable(final Context aContext, final int aKernelLanguage) {
        // A new list is built on each call, so callers may change it without affecting later
        // calls.
        ArrayList<String> iAllCountryNameTable = new ArrayList<String>();

        // Kernel language ids select the localized country name table
        if (aKernelLanguage == 0 || aKernelLanguage == 1) {
            // Ids 0 and 1 share the traditional Chinese table; getLocalDefaultLanguage returns 0
            // for a Chinese locale outside the PRC.
            String[] iTemp = aContext.getResources().getStringArray(R.array.TRADITIONAL_CHINESE_ADDRESS_COUNTRY_STRING_TABLE);

            for (String string : iTemp) {
                iAllCountryNameTable.add(string);
            }
        } else if (aKernelLanguage == 5) {
            String[] iTemp = aContext.getResources().getStringArray(R.array.FRANCE_ADDRESS_COUNTRY_STRING_TABLE);

            for (String string : iTemp) {
                iAllCountryNameTable.add(string);
            }
        } else if (aKernelLanguage == 6) {
            String[] iTemp = aContext.getResources().getStringArray(R.array.ITALY_ADDRESS_COUNTRY_STRING_TABLE);

            for (String string : iTemp) {
                iAllCountryNameTable.add(string);
            }
        } else if (aKernelLanguage == 7) {
            String[] iTemp = aContext.getResources().getStringArray(R.array.SPANISH_ADDRESS_COUNTRY_STRING_TABLE);

            for (String string : iTemp) {
                iAllCountryNameTable.add(string);
            }
        } else if (aKernelLanguage == 4) {
            String[] iTemp = aContext.getResources().getStringArray(R.array.GERMAN_ADDRESS_COUNTRY_STRING_TABLE);

            for (String string : iTemp) {
                iAllCountryNameTable.add(string);
            }
        } else if (aKernelLanguage == 12) {
            String[] iTemp = aContext.getResources().getStringArray(R.array.DUTCH_ADDRESS_COUNTRY_STRING_TABLE);

            for (String string : iTemp) {
                iAllCountryNameTable.add(string);
            }
        } else if (aKernelLanguage == 19) {
            String[] iTemp = aContext.getResources().getStringArray(R.array.PORTUGUESE_ADDRESS_COUNTRY_STRING_TABLE);

            for (String string : iTemp) {
                iAllCountryNameTable.add(string);
            }
        } else if (aKernelLanguage == 15) {
            String[] iTemp = aContext.getResources().getStringArray(R.array.JAPANESE_ADDRESS_COUNTRY_STRING_TABLE);

            for (String string : iTemp) {
                iAllCountryNameTable.add(string);
            }
        } else if (aKernelLanguage == 16) {
            String[] iTemp = aContext.getResources().getStringArray(R.array.KOREAN_ADDRESS_COUNTRY_STRING_TABLE);

            for (String string : iTemp) {
                iAllCountryNameTable.add(string);
            }
        } else if (aKernelLanguage == 2) {
            // Id 2 is what getLocalDefaultLanguage returns for a Chinese language with the PRC
            // country.
            String[] iTemp = aContext.getResources().getStringArray(R.array.SIMPLIFIED_CHINESE_ADDRESS_COUNTRY_STRING_TABLE);

            for (String string : iTemp) {
                iAllCountryNameTable.add(string);
            }
        } else {
            // Every id without its own branch lands here, including 3 (English) and ids such as 8,
            // 10, 11, 13, 14, 17, 18, 25 and 26 that getLocalDefaultLanguage can return.
            String[] iTemp = aContext.getResources().getStringArray(R.array.UNITED_STATES_ADDRESS_COUNTRY_STRING_TABLE);

            for (String string : iTemp) {
                iAllCountryNameTable.add(string);
            }
        }

        // Callers pair positions in this list with positions in getAllCountryCodeTable, so the
        // order of every language table has to follow ADDRESS_COUNTRY_CODE_TABLE.
        return iAllCountryNameTable;
    }

    /**
     * @param aContext
     *            The parent context
     * @return The all country code table
     */
    private static ArrayList<String> getAllCountryCodeTable(final Context aContext) {
        // The resource array is copied into an ArrayList so callers can use indexOf and contains
        // on it.
        ArrayList<String> iAllCountryCodeTable = new ArrayList<String>();

        // Entries are compared case-sensitively against lowercased codes by
        // getFrequentlyCountryNameTable, getDefaultCountryCode and queryCountryNameByCode.
        String[] iTemp = aContext.getResources().getStringArray(R.array.ADDRESS_COUNTRY_CODE_TABLE);

        for (String string : iTemp) {
            iAllCountryCodeTable.add(string);
        }

        return iAllCountryCodeTable;
    }

    /**
     * @param aContext
     *            The parent context
     * @param aCountryCode
     *            The card's country code
     * @param aKernelLanguage
     *            The language code of the card
     * @return The frequently display country code table
     */
    public static String[] getFrequentlyDisplayCountryCodeTable(final Context aContext, final String aCountryCode, final int aKernelLanguage) {
    	// Next free slot; after the loop it equals the number of stored codes, where the trailing
    	// "1" goes.
    	int iIndex = 0;
    	
        String[] iDisplayCountryCodeTable = null;
        
        // Read from the same preference as getFrequentlyCountryNameTable so both arrays have the
        // same length and order.
        String iCustomCodeTableString = PreferenceInfo.getInstance().getCustomCountryCodeValue(aContext);

    	
    	if (iCustomCodeTableString != null && iCustomCodeTableString.length() > 0) {

	    	// Trailing empty strings are dropped by split, matching the count used for the name
	    	// array.
	    	String[] iCountryCodeTable = iCustomCodeTableString.split(",");
	    	
	    	int iCount = iCountryCodeTable.length;
	    	// One slot per stored code plus the final "1" slot, which sits at the same index as
	    	// "More" in the name array.
	    	iDisplayCountryCodeTable = new String[iCount+1];
	        
	        for (int i = 0; i < iCount; i++) {
	            // Codes are copied exactly as stored, without lowercasing, unlike the name lookup
	            // which lowercases before searching.
	            iDisplayCountryCodeTable[iIndex++] = iCountryCodeTable[i];
	        }

			
        } 
	        else {
	        	// No custom list: only the "1" entry, at index 0.
	        	iDisplayCountryCodeTable = new String[1];
	        }
        
        // iIndex is iCount after the loop or 0 in the empty branch, so this always fills the last
        // slot.
        iDisplayCountryCodeTable[iIndex] = "1";
        
        return iDisplayCountryCodeTable;
    }


    /**
     * @param aContext
     *            The parent context
     * @param aKernelLanguage
     *            The language code of the card
     * @return The second display country name table
     */
    public static String[] getSecondDisplayCountryNameTable(final Context aContext, final int aKernelLanguage) {
        // Full localized name list for the language; it is not filtered by the user's custom list.
        ArrayList<String> iCountryNameTable = getAllCountryNameTable(aContext, aKernelLanguage);

        String[] iDisplayCountryNameTable = new String[iCountryNameTable.size()];
        // Copies in order, so index i here pairs with index i of getSecondDisplayCountryCodeTable.
        for (int i = 0; i < iDisplayCountryNameTable.length; i++) {
            iDisplayCountryNameTable[i] = iCountryNameTable.get(i);
        }
        return iDisplayCountryNameTable;
    }

    /**
     * @param aContext
     *            The parent context
     * @return The second display country code table
     */
    public static String[] getSecondDisplayCountryCodeTable(final Context aContext) {
        ArrayList<String> iCountryCodeTable = AddressUtil.getAllCountryCodeTable(aContext);

        String[] iDisplayCountryCodeTable = new String[iCountryCodeTable.size()];
        // Same order as the resource, matching the name array from
        // getSecondDisplayCountryNameTable.
        for (int i = 0; i < iDisplayCountryCodeTable.length; i++) {
            iDisplayCountryCodeTable[i] = iCountryCodeTable.get(i);
        }
        return iDisplayCountryCodeTable;
    }

    /**
     * @param aContext
     *            The parent context
     * @return The default country code
     */
    public static String getDefaultCountryCode(final Context aContext) {
        ArrayList<String> iCountryCodeTable = AddressUtil.getAllCountryCodeTable(aContext);

        // Country of the resource configuration locale, lowercased to match the code table; for a
        // Taiwan locale "TW" becomes "tw".
        String iCountryCode = aContext.getResources().getConfiguration().locale.getCountry().toLowerCase();

        if (iCountryCode != null && iCountryCode.length() > 0) {
            // The table check comes first, so "gb" turns into "uk" only when "gb" itself is not in
            // the table; "uk" is returned without checking that it is in the table.
            if (iCountryCodeTable.contains(iCountryCode)) {
                return iCountryCode;
            } else if (iCountryCode.compareToIgnoreCase("gb") == 0) {
                return "uk";
            }
        }

        // Fallback when the locale has no country, or its country is neither in the table nor
        // "gb".
        return Locale.ENGLISH.getCountry().toLowerCase();
    }    

    /**
     * @param aContext
     *            The parent context
     * @param aCountryCode
     *            The card's country code
     * @param aKernelLanguage
     *            The language code of the card
     * @return The country name by country code
     */
    public static String queryCountryNameByCode(final Context aContext, final String aCountryCode, final int aKernelLanguage) {
        int iKernelLanguage;

        // -1 means no language was given, so the id is derived from the device locale through
        // getLocalDefaultLanguage.
        if(aKernelLanguage == -1) {
            iKernelLanguage = AddressUtil.getLocalDefaultLanguage(aContext);
        } else {
            iKernelLanguage = aKernelLanguage;
        }

        ArrayList<String> iUICountryNameTable = AddressUtil.getAllCountryNameTable(aContext, iKernelLanguage);
        ArrayList<String> iUICountryCodeTable = AddressUtil.getAllCountryCodeTable(aContext);

        // Guard against an empty resource table, which would make the get(0) fallback below throw.
        if (iUICountryNameTable == null || iUICountryNameTable.size() == 0 || iUICountryCodeTable == null
                || iUICountryCodeTable.size() == 0) {
            return null;
        }

        // Starting at 0 means a null or empty code returns the first name in the list.
        int iNameIndex = 0;
        if (iUICountryCodeTable != null && aCountryCode != null && aCountryCode.length() > 0) {
            // Lowercased before indexOf because the lookup is case-sensitive; "US" is searched as
            // "us".
            iNameIndex = iUICountryCodeTable.indexOf(aCountryCode.toLowerCase());
        }

        // A missing code (-1) or an index past the name list also falls back to position 0, so the
        // method returns a name whenever both tables are non-empty.
        if (iNameIndex == -1) {
            iNameIndex = 0;
        } else if (iNameIndex >= iUICountryNameTable.size()) {
            iNameIndex = 0;
        }

        // Example: if "jp" sits at index 7 of the code table, this returns entry 7 of the name
        // list chosen by iKernelLanguage.
        return iUICountryNameTable.get(iNameIndex);
    }

    /***
     * Convert system language to kernel language.
     * 
     * @param aContext
     *            The parent context
     * @return The local default language
     */
    public static int getLocalDefaultLanguage(final Context aContext) {
        String iCountryCode;
        String iLanguage;

        // Read from the resource configuration locale, which can differ from Locale.getDefault()
        // used by getSystemLanguage and getSystemCountryCode.
        iCountryCode = aContext.getResources().getConfiguration().locale.getCountry();
        iLanguage = aContext.getResources().getConfiguration().locale.getLanguage();

        // Chinese is split by country: the PRC country gives 2 (simplified table), any other
        // country gives 0 (traditional table).
        if (iLanguage.compareToIgnoreCase(Locale.CHINESE.getLanguage()) == 0) {
        	 if (iCountryCode.compareToIgnoreCase(Locale.PRC.getCountry()) == 0) {
                 return 2;
             } else {
                 return 0;
             }
        } else if ((iLanguage.compareToIgnoreCase(Locale.ENGLISH.getLanguage()) == 0)) {
        	// English returns 3, which has no branch of its own in getAllCountryNameTable and so
        	// uses the United States name table.
        	return 3;
        } else if ((iLanguage.compareToIgnoreCase(Locale.FRENCH.getLanguage()) == 0)) {
        	return 5;
        } else if ((iLanguage.compareToIgnoreCase(Locale.GERMAN.getLanguage()) == 0)) {
        	return 4;
        } else if ((iLanguage.compareToIgnoreCase(Locale.JAPANESE.getLanguage()) == 0)) {
        	return 15;
        } else if ((iLanguage.compareToIgnoreCase(Locale.KOREAN.getLanguage()) == 0)) {
        	return 16;
        } else if ((iLanguage.compareToIgnoreCase(Locale.ITALIAN.getLanguage()) == 0)) {
        	return 6;
        } else if ((iLanguage.compareToIgnoreCase("pt") == 0)) { //portuguese
        	return 19;
        }else if ((iLanguage.compareToIgnoreCase("ru") == 0)) { //russian
        	return 14;
        } else if ((iLanguage.compareToIgnoreCase("es") == 0)) { //spanish
        	return 7;
        } else if ((iLanguage.compareToIgnoreCase("sv") == 0)) { // swedish
        	return 11;
        } else if ((iLanguage.compareToIgnoreCase("nl") == 0)) { // dutch
        	return 12;
        } else if ((iLanguage.compareToIgnoreCase("da") == 0)) { // danish
        	return 17;
        } else if ((iLanguage.compareToIgnoreCase("fi") == 0)) { // finnish
        	return 18;
        } else if ((iLanguage.compareToIgnoreCase("no") == 0)) { // norwegian
        	return 8;
        } else if ((iLanguage.compareToIgnoreCase("pl") == 0)) { //polish
        	return 10;
        } else if ((iLanguage.compareToIgnoreCase("tr") == 0)) { // turkish
        	return 13;
        } else if ((iLanguage.compareToIgnoreCase("uk") == 0) || (iLanguage.compareToIgnoreCase("gb") == 0)) { // uk
        	return 3;
        } else if ((iLanguage.compareToIgnoreCase("ar") == 0)) { // arabic
        	return 25;
        } else if ((iLanguage.compareToIgnoreCase("th") == 0)) { // thai
        	return 26;
        } else {
        	// Any unlisted language uses 3, the same id as English.
        	return 3;
        }
    }

    /**
     * @param aStreet
     *            The string of street field
     * @param aCity
     *            The string of city field
     * @param aState
     *            The string of state field
     * @param aZip
     *            The string of Zip field
     * @param aCountry
     *            The string of Country field
     * @param aCountryCode
     *            The string of Country code
     * @param aAddrFormat
     *            see JNISDK_ADDR class constants.
     * @param aRecogLang
     *            see JNISDK_ADDR class constants.
     * @param aSystemLang
     *            see JNISDK_ADDR class constants.
     * @param aIsShowCountry
     *            show the country field or not.
     * @return full address data
     */
    public static String getFullAddress(final String aStreet, final String aCity,
                                        final String aState, final String aZip,
                                        final String aCountry, final String aCountryCode,
                                        int aAddrFormat, final int aRecogLang, final short aSystemLang,
                                        final boolean aIsShowCountry) {
        // Three chars: the first two of the country code followed by a zero terminator for the
        // native call.
        char[] iNationCode = new char[3];
        int iNationCodeLength = 0;

        // A non-empty code must have at least two characters, because charAt(1) on a one-character
        // code throws StringIndexOutOfBoundsException.
        if (aCountryCode != null && aCountryCode.length() > 0) {
            iNationCode[0] = aCountryCode.charAt(0);
            iNationCode[1] = aCountryCode.charAt(1);
            iNationCode[2] = 0;
            // Works as a flag (1 means a code was supplied), not as a character count.
            iNationCodeLength = 1;
        }

        char iStr[];
        char iCity[];
        char iState[];
        char iZip[];
        char iCountry[];
        char iRFromOCRMoreAddress[];

        // Fields are trimmed and null fields stay null; these arrays are used only by the format
        // detection call below.
        if (aStreet != null) {
            iStr = aStreet.trim().toCharArray();
        } else {
            iStr = null;
        }
        if (aCity != null) {
            iCity = aCity.trim().toCharArray();
        } else {
            iCity = null;
        }
        if (aState != null) {
            iState = aState.trim().toCharArray();
        } else {
            iState = null;
        }
        if (aZip != null) {
            iZip = aZip.trim().toCharArray();
        } else {
            iZip = null;
        }
        // A missing country is passed as a 128-char zero-filled array instead of null; after
        // format detection its trimmed content becomes iUseCountry.
        if (aCountry != null && aCountry.length() > 0) {
            iCountry = aCountry.trim().toCharArray();
        } else {
            iCountry = new char[128];
            Arrays.fill(iCountry, (char) 0);
        }

        int iFormatID = aAddrFormat;
        // A format id of zero or less asks the native library to choose a format from the fields
        // themselves.
        if (iFormatID <= 0) {
            // The language id for detection comes from the default locale through
            // getSystemLanguage, not from aSystemLang.
            short iSysLang = AddressUtil.getSystemLanguage();

            // The nation code array goes to the native call only when a code was supplied;
            // otherwise null is passed.
            if (iNationCodeLength == 1) {
                iFormatID = JNISDK_ADDR.AddressFormatID(iStr, iCity, iState, iZip, iCountry, aAddrFormat,
                        iNationCode, -1, iSysLang);
            } else {
                iFormatID = JNISDK_ADDR.AddressFormatID(iStr, iCity, iState, iZip, iCountry, aAddrFormat, null, -1, iSysLang);
            }
        }

        String iUseCountryCode = String.valueOf(iNationCode).trim();

        String iUseCountry;
        // When no country was given, the country text is read from the 128-char array, and trim()
        // strips its zero padding.
        if (aCountry == null || aCountry.length() == 0) {
            iUseCountry = String.valueOf(iCountry).trim();
        } else {
            iUseCountry = aCountry;
        }

        // Output buffer size: 16 spare chars plus the trimmed length of every field; street "1
        // Main St" (9), city "Boston" (6), state "MA" (2), zip "02108" (5) and country "USA" (3)
        // give 16 + 25 = 41 chars.
        int iAddressSize = 16;

        // The field arrays are rebuilt from the original strings, so they no longer carry anything
        // the detection call may have written into them.
        if (aStreet != null) {
            iAddressSize += aStreet.trim().length();
            iStr = aStreet.trim().toCharArray();
        } else {
            iStr = null;
        }

        if (aCity != null) {
            iAddressSize += aCity.trim().length();
            iCity = aCity.trim().toCharArray();
        } else {
            iCity = null;
        }

        if (aState != null) {
            iAddressSize += aState.trim().length();
            iState = aState.trim().toCharArray();
        } else {
            iState = null;
        }

        if (aZip != null) {
            iAddressSize += aZip.trim().length();
            iZip = aZip.trim().toCharArray();
        } else {
            iZip = null;
        }

        // iUseCountry is never null at this point (it is either a non-empty aCountry or a trimmed
        // String), so this branch is always taken.
        if (iUseCountry != null) {
            iAddressSize += iUseCountry.trim().length();
            iRFromOCRMoreAddress = iUseCountry.trim().toCharArray();
        } else {
            iRFromOCRMoreAddress = null;
        }

        // Zero-filled by Java, so unused space after the native output is trimmed away at the end.
        char iAddr[] = new char[iAddressSize];

        // When the country is hidden, an empty char array is passed in its place, keeping the
        // other fields and the same format id.
        if (aIsShowCountry) {
            JNISDK_ADDR.FullAddress(iStr, iCity, iState, iZip, iRFromOCRMoreAddress, iFormatID, iAddr);
        } else {
            JNISDK_ADDR.FullAddress(iStr, iCity, iState, iZip, "".toCharArray(), iFormatID, iAddr);
        }

        // trim() drops the trailing zero chars of the unused buffer and any leading or trailing
        // spaces.
        return String.valueOf(iAddr).trim();
    }

    /**
     * @return system language
     */
    public static short getSystemLanguage() {
        // Uses the JVM default locale rather than a Context configuration; language codes are
        // compared case-insensitively.
        String iLanguage = Locale.getDefault().getLanguage();
        String iCountry = Locale.getDefault().getCountry();

        if ((iLanguage.compareToIgnoreCase("AF") == 0)) {
            return 1078;
        } else if ((iLanguage.compareToIgnoreCase("SQ") == 0)) {
            return 1052;
        } else if ((iLanguage.compareToIgnoreCase("AR") == 0)) {
            return 1025;
        } else if ((iLanguage.compareToIgnoreCase("HY") == 0)) {
            return 1067;
        } else if ((iLanguage.compareToIgnoreCase("AZ") == 0)) {
            return 1068;
        } else if ((iLanguage.compareToIgnoreCase("EU") == 0)) {
            return 1069;
        } else if ((iLanguage.compareToIgnoreCase("BE") == 0)) {
            return 1059;
        } else if ((iLanguage.compareToIgnoreCase("BG") == 0)) {
            return 1026;
        } else if ((iLanguage.compareToIgnoreCase("CA") == 0)) {
            return 1027;
        } else if ((iLanguage.compareToIgnoreCase("ZH") == 0)) {
            // Chinese depends on the country: CN gives one id, TW or HK give another, and any
            // other country falls to 4.
            if (iCountry.compareToIgnoreCase("CN") == 0) {
                return 2052;
            } else if (iCountry.compareToIgnoreCase("TW") == 0 || iCountry.compareToIgnoreCase("HK") == 0) {
                return 1028;
            } else {
                return 4;
            }
        } else if ((iLanguage.compareToIgnoreCase("HR") == 0)) {
            return 1050;
        } else if ((iLanguage.compareToIgnoreCase("CS") == 0)) {
            return 1029;
        } else if ((iLanguage.compareToIgnoreCase("DA") == 0)) {
            return 1030;
        } else if ((iLanguage.compareToIgnoreCase("NL") == 0)) {
            return 1043;
        } else if ((iLanguage.compareToIgnoreCase("EN") == 0)) {
            return 1033;
        } else if ((iLanguage.compareToIgnoreCase("ET") == 0)) {
            return 1061;
        } else if ((iLanguage.compareToIgnoreCase("FO") == 0)) {
            return 1080;
        } else if ((iLanguage.compareToIgnoreCase("FA") == 0)) {
            return 1065;
        } else if ((iLanguage.compareToIgnoreCase("FI") == 0)) {
            return 1035;
        } else if ((iLanguage.compareToIgnoreCase("FR") == 0)) {
            return 1036;
        } else if ((iLanguage.compareToIgnoreCase("KA") == 0)) {
            return 1079;
        } else if ((iLanguage.compareToIgnoreCase("DE") == 0)) {
            return 1031;
        } else if ((iLanguage.compareToIgnoreCase("EL") == 0)) {
            return 1032;
        } else if ((iLanguage.compareToIgnoreCase("IW") == 0)) {
            return 1037;
        } else if ((iLanguage.compareToIgnoreCase("HI") == 0)) {
            return 1081;
        } else if ((iLanguage.compareToIgnoreCase("HU") == 0)) {
            return 1038;
        } else if ((iLanguage.compareToIgnoreCase("IS") == 0)) {
            return 1039;
        } else if ((iLanguage.compareToIgnoreCase("IN") == 0)) {
            return 1057;
        } else if ((iLanguage.compareToIgnoreCase("IT") == 0)) {
            return 1040;
        } else if ((iLanguage.compareToIgnoreCase("JA") == 0)) {
            return 1041;
        } else if ((iLanguage.compareToIgnoreCase("KK") == 0)) {
            return 1087;
        } else if ((iLanguage.compareToIgnoreCase("KY") == 0)) {
            return 1111;
        } else if ((iLanguage.compareToIgnoreCase("KO") == 0)) {
            return 1042;
        } else if ((iLanguage.compareToIgnoreCase("LV") == 0)) {
            return 1062;
        } else if ((iLanguage.compareToIgnoreCase("LT") == 0)) {
            return 1063;
        } else if ((iLanguage.compareToIgnoreCase("MK") == 0)) {
            return 1071;
        } else if ((iLanguage.compareToIgnoreCase("ML") == 0)) {
            return 1086;
        } else if ((iLanguage.compareToIgnoreCase("MR") == 0)) {
            return 1102;
        } else if ((iLanguage.compareToIgnoreCase("NO") == 0)) {
            return 1044;
        } else if ((iLanguage.compareToIgnoreCase("PL") == 0)) {
            return 1045;
        } else if ((iLanguage.compareToIgnoreCase("PT") == 0)) {
            // Portuguese is split by country: BR gives one id, every other country the other.
            if (iCountry.compareToIgnoreCase("BR") == 0) {
                return 1046;
            } else {
                return 2070;
            }
        } else if ((iLanguage.compareToIgnoreCase("RO") == 0)) {
            return 1048;
        } else if ((iLanguage.compareToIgnoreCase("RU") == 0)) {
            return 1049;
        } else if ((iLanguage.compareToIgnoreCase("SA") == 0)) {
            return 1103;
        } else if ((iLanguage.compareToIgnoreCase("SR") == 0)) {
            return 2074;
        } else if ((iLanguage.compareToIgnoreCase("SK") == 0)) {
            return 1051;
        } else if ((iLanguage.compareToIgnoreCase("SL") == 0)) {
            return 1060;
        } else if ((iLanguage.compareToIgnoreCase("ES") == 0)) {
            return 1034;
        } else if ((iLanguage.compareToIgnoreCase("SW") == 0)) {
            return 1089;
        } else if ((iLanguage.compareToIgnoreCase("SV") == 0)) {
            return 1053;
        } else if ((iLanguage.compareToIgnoreCase("TA") == 0)) {
            return 1097;
        } else if ((iLanguage.compareToIgnoreCase("TT") == 0)) {
            return 1092;
        } else if ((iLanguage.compareToIgnoreCase("TH") == 0)) {
            return 1054;
        } else if ((iLanguage.compareToIgnoreCase("TR") == 0)) {
            return 1055;
        } else if ((iLanguage.compareToIgnoreCase("UK") == 0)) {
            return 1058;
        } else if ((iLanguage.compareToIgnoreCase("UR") == 0)) {
            return 1056;
        } else if ((iLanguage.compareToIgnoreCase("UZ") == 0)) {
            return 1091;
        } else if ((iLanguage.compareToIgnoreCase("VI") == 0)) {
            return 1066;
        } else {
            // Any unlisted language gets the same id as English (1033).
            return 1033;
        }
    }

    /**
     * @param aField
     *            The card field
     * @return google map address
     */
    public static String getGoogleMapAddress(final CardFieldModel aField) {

        // Default result: if the native call fails, the field's display value is returned
        // unchanged.
        String iString = aField.mValue.toString();
        char iStr[] = null;
        char iCity[] = null;
        char iState[] = null;
        char iZip[] = null;
        char iMoreAddress[] = null;

        // Entries 0 to 3 and 5 of mData are read, so the array needs at least six elements; entry
        // 4 is not used here.
        String iTemp = aField.mData[0];
        if (iTemp != null) {
            // Null entries become empty strings, so the native call always gets non-null arrays.
            iTemp = iTemp.trim();
        } else {
            iTemp = "";
        }

        iStr = iTemp.toCharArray();

        iTemp = aField.mData[1];
        if (iTemp != null) {
            iTemp = iTemp.trim();
        } else {
            iTemp = "";
        }

        iCity = iTemp.toCharArray();

        iTemp = aField.mData[2];
        if (iTemp != null) {
            iTemp = iTemp.trim();
        } else {
            iTemp = "";
        }

        iState = iTemp.toCharArray();

        iTemp = aField.mData[3];
        if (iTemp != null) {
            iTemp = iTemp.trim();
        } else {
            iTemp = "";
        }

        iZip = iTemp.toCharArray();

        iTemp = aField.mData[5];
        if (iTemp != null) {
            iTemp = iTemp.trim();
        } else {
            iTemp = "";
        }

        iMoreAddress = iTemp.toCharArray();

        // Buffer size: the larger of the summed field lengths and the display value length, then
        // doubled; fields of 9, 6, 2, 5 and 0 chars (22) against a 30-char value give 30 * 2 = 60.
        int iDataSize = iStr.length + iCity.length + iState.length + iZip.length + iMoreAddress.length;

        if (iDataSize < aField.mValue.length()) {
            iDataSize = aField.mValue.length();
        }

        iDataSize *= 2;

        char[] iAddr = new char[iDataSize];

        // The native call writes the map address into iAddr and returns a status; a negative
        // status means failure.
        int iStatus = JNISDK_ADDR.GoogleMapAddress(iStr, iCity, iState, iZip, iMoreAddress, iAddr);

        if (iStatus >= 0) {
            // trim() drops the unused zero tail of the doubled buffer.
            iString = String.valueOf(iAddr).trim();
        }
        return iString;
    }

    /**
     * @param aCountryCode
     *            The string of country code
     * @return system used country code
     */
    public static byte getSystemCountryCode(final String aCountryCode) {
        String iCountryCode = aCountryCode;

        // A null or empty code falls back to the default locale's country; if that is also empty,
        // no branch matches and 0 is returned.
        if (aCountryCode == null || aCountryCode.length() == 0) {
            iCountryCode = Locale.getDefault().getCountry();
        }

        // 0 is the result for any code not listed below.
        byte iSyscountry = 0;

        if (iCountryCode.compareToIgnoreCase("TW") == 0) {
            iSyscountry = 1;
        } else if (iCountryCode.compareToIgnoreCase("US") == 0) {
            iSyscountry = 2;
        } else if (iCountryCode.compareToIgnoreCase("CN") == 0) {
            iSyscountry = 3;
        } else if (iCountryCode.compareToIgnoreCase("HK") == 0) {
            iSyscountry = 4;
        } else if (iCountryCode.compareToIgnoreCase("CA") == 0) {
            iSyscountry = 5;
        } else if (iCountryCode.compareToIgnoreCase("UK") == 0) {
            iSyscountry = 6;
        } else if (iCountryCode.compareToIgnoreCase("IN") == 0) {
            iSyscountry = 7;
        } else if (iCountryCode.compareToIgnoreCase("SG") == 0) {
            iSyscountry = 8;
        } else if (iCountryCode.compareToIgnoreCase("MY") == 0) {
            iSyscountry = 9;
        } else if (iCountryCode.compareToIgnoreCase("ID") == 0) {
            iSyscountry = 10;
        } else if (iCountryCode.compareToIgnoreCase("JP") == 0) {
            iSyscountry = 11;
        } else if (iCountryCode.compareToIgnoreCase("KR") == 0) {
            iSyscountry = 12;
        } else if (iCountryCode.compareToIgnoreCase("AU") == 0) {
            iSyscountry = 13;
        } else if (iCountryCode.compareToIgnoreCase("DE") == 0) {
            iSyscountry = 14;
        } else if (iCountryCode.compareToIgnoreCase("FR") == 0) {
            iSyscountry = 15;
        } else if (iCountryCode.compareToIgnoreCase("IT") == 0) {
            iSyscountry = 16;
        } else if (iCountryCode.compareToIgnoreCase("ES") == 0) {
            iSyscountry = 17;
        } else if (iCountryCode.compareToIgnoreCase("PT") == 0) {
            iSyscountry = 18;
        } else if (iCountryCode.compareToIgnoreCase("NL") == 0) {
            iSyscountry = 19;
        } else if (iCountryCode.compareToIgnoreCase("BR") == 0) {
            iSyscountry = 20;
        } else if (iCountryCode.compareToIgnoreCase("AT") == 0) {
            iSyscountry = 21;
        } else if (iCountryCode.compareToIgnoreCase("BE") == 0) {
            iSyscountry = 22;
        } else if (iCountryCode.compareToIgnoreCase("CH") == 0) {
            iSyscountry = 23;
        } else if (iCountryCode.compareToIgnoreCase("NO") == 0) {
            iSyscountry = 24;
        } else if (iCountryCode.compareToIgnoreCase("HU") == 0) {
            iSyscountry = 25;
        } else if (iCountryCode.compareToIgnoreCase("PL") == 0) {
            iSyscountry = 26;
        } else if (iCountryCode.compareToIgnoreCase("SE") == 0) {
            iSyscountry = 27;
        } else if (iCountryCode.compareToIgnoreCase("DK") == 0) {
            iSyscountry = 28;
        } else if (iCountryCode.compareToIgnoreCase("FI") == 0) {
            iSyscountry = 29;
        } else if (iCountryCode.compareToIgnoreCase("TR") == 0) {
            iSyscountry = 30;
        } else if (iCountryCode.compareToIgnoreCase("RU") == 0) {
            iSyscountry = 31;
        } else if (iCountryCode.compareToIgnoreCase("GR") == 0) {
            iSyscountry = 32;
        } else if (iCountryCode.compareToIgnoreCase("MX") == 0) {
            iSyscountry = 33;
        } else if (iCountryCode.compareToIgnoreCase("CZ") == 0) {
            iSyscountry = 34;
        } else if (iCountryCode.compareToIgnoreCase("SK") == 0) {
            iSyscountry = 35;
        } else if (iCountryCode.compareToIgnoreCase("NZ") == 0) {
            iSyscountry = 36;
        } else if (iCountryCode.compareToIgnoreCase("PH") == 0) {
            iSyscountry = 37;
        } else if (iCountryCode.compareToIgnoreCase("TH") == 0) {
            iSyscountry = 38;
        } else if (iCountryCode.compareToIgnoreCase("VN") == 0) {
            iSyscountry = 39;
        } else if (iCountryCode.compareToIgnoreCase("BG") == 0) {
            iSyscountry = 40;
        } else if (iCountryCode.compareToIgnoreCase("CY") == 0) {
            iSyscountry = 41;
        } else if (iCountryCode.compareToIgnoreCase("SI") == 0) {
            iSyscountry = 42;
        } else if (iCountryCode.compareToIgnoreCase("RO") == 0) {
            iSyscountry = 43;
        } else if (iCountryCode.compareToIgnoreCase("HR") == 0) {
            iSyscountry = 44;
        } else if (iCountryCode.compareToIgnoreCase("IE") == 0) {
            iSyscountry = 45;
        } else if (iCountryCode.compareToIgnoreCase("LI") == 0) {
            iSyscountry = 46;
        } else if (iCountryCode.compareToIgnoreCase("LU") == 0) {
            iSyscountry = 47;
        } else if (iCountryCode.compareToIgnoreCase("BY") == 0) {
            iSyscountry = 48;
        } else if (iCountryCode.compareToIgnoreCase("UA") == 0) {
            iSyscountry = 49;
        } else if (iCountryCode.compareToIgnoreCase("EE") == 0) {
            iSyscountry = 50;
        } else if (iCountryCode.compareToIgnoreCase("KZ") == 0) {
            iSyscountry = 51;
        } else if (iCountryCode.compareToIgnoreCase("LV") == 0) {
            iSyscountry = 52;
        } else if (iCountryCode.compareToIgnoreCase("LT") == 0) {
            iSyscountry = 53;
        }

        return iSyscountry;
    }

    /**
     * @param aContext
     *            The parent context
     * @param aNewCountryCode
     *            The user-defined country code
     */
    public static void updateUserDefineCountryCode(final Context aContext, final String aNewCountryCode) {
    	// Stored as a comma-separated list with a trailing comma, newest code first.
    	String iCountryCode = PreferenceInfo.getInstance().getCustomCountryCodeValue(aContext);
    	
    	// A null preference leaves storage untouched, so nothing is written in that case.
    	if (iCountryCode != null) {

	        String[] iCountryCodeArray = iCountryCode.split(",");
	        boolean iIsExistCountryCode = false;
	
	        for (int i = 0; i < iCountryCodeArray.length; i++) {
	            // Case-insensitive, so "TW" and "tw" count as the same code; aNewCountryCode must
	            // not be null or compareToIgnoreCase throws.
	            if (aNewCountryCode.compareToIgnoreCase(iCountryCodeArray[i]) == 0) {
	                iIsExistCountryCode = true;
	            }
	        }
	
	        // The new code always goes first, keeping the case the caller passed.
	        String iTempString = aNewCountryCode + ",";
	
	        for (int i = 0; i < iCountryCodeArray.length; i++) {
	            if (iIsExistCountryCode == false) {
	                // For a code that is new, only the first 24 old entries are kept, capping the
	                // list at 25 codes.
	                if (i < 24) {
	                    if (aNewCountryCode.compareToIgnoreCase(iCountryCodeArray[i]) != 0) {
	                        iTempString += iCountryCodeArray[i] + ",";
	                    }
	                }
	            } else {
	                // For a code already present, every other entry is kept in order and the old
	                // occurrence is dropped, moving it to the front; "us,jp,tw," with new "tw"
	                // becomes "tw,us,jp,".
	                if (aNewCountryCode.compareToIgnoreCase(iCountryCodeArray[i]) != 0) {
	                    iTempString += iCountryCodeArray[i] + ",";
	                }
	            }
	        }
	        // The rebuilt string replaces the stored value in full, including its trailing comma.
	        PreferenceInfo.getInstance().setCustomCountryCodeValue(aContext, iTempString);
    	} 
    	
    }
    
    /**
     * @param aContext
     *            The parent context
     * @return The default country code
     */
    public static String getDefaultCountryCodeByRecog(final Context aContext) {
        ArrayList<String> iCountryCodeTable = AddressUtil.getAllCountryCodeTable(aContext);

        // Configuration locale country lowercased to match the code table entries.
        String iCountryCode = aContext.getResources().getConfiguration().locale.getCountry().toLowerCase();

        if (iCountryCode != null && iCountryCode.length() > 0) {
            // Unlike getDefaultCountryCode, "gb" is renamed to "uk" before the table check, so
            // "uk" is returned only if the table contains it.
            if (iCountryCode.compareToIgnoreCase("gb") == 0) {
                iCountryCode = "uk";
            }

            if (iCountryCodeTable.contains(iCountryCode)) {
                return iCountryCode;
            }
        }

        // Fallback when the locale has no country, or its country (after the gb rename) is not in
        // the table.
        return Locale.ENGLISH.getCountry().toLowerCase();
    } 

    /**
     * @param aField
     *            The card field
     * @return if the field only contains country, returns true
     */
    public static boolean CheckAddressFieldOnlyCountry(final CardFieldModel aField) {
        // Entries 0 to 4 of mData are read, so the array needs at least five elements.
        String iStreet = aField.mData[0];
        String iCity = aField.mData[1];
        String iState = aField.mData[2];
        String iZipcode = aField.mData[3];
        String iCountry = aField.mData[4];

        // True when street, city, state and zip all fail StringUtil.isValid; the country entry
        // plays no part in the test, so a field with every part empty also returns true.
        if ((!StringUtil.isValid(iZipcode)) && (!StringUtil.isValid(iState)) && (!StringUtil.isValid(iCity)) && (!StringUtil.isValid(iStreet))) {
            return true;
        }

        return false;
    }    
}
