// Stand-in for the native phone-number cutter com.zenvetia.cpn.JNISDK_CPN (not available): tidies a
// number's spacing, adds the country calling code when asked, and splits off an extension.
package com.zenvetia.cpn;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JNISDK_CPN {

    /**
     * Calling codes by the app's country number (AddressUtil.getSystemCountryCode): 1 TW, 2 US,
     * 3 CN, ... 44 HR; 0 is unknown.
     */
    private static final int[] CALLING_CODES = {0, 886, 1, 86, 852, 1, 44, 91, 65, 60, 62, 81, 82, 61, 49, 33, 39,
            34, 351, 31, 55, 43, 32, 41, 47, 36, 48, 46, 45, 358, 90, 7, 30, 52, 420, 421, 64, 63, 66, 84, 359, 357,
            386, 40, 385};
    /** Italy (16) keeps the leading 0 after the calling code. */
    private static final int KEEPS_TRUNK_ZERO = 16;

    private static final Pattern EXTENSION = Pattern.compile("^(.*?\\d[\\d)\\s.\\-/]*?)\\s*(?:,|#|;|(?i:ext\\.?|x)\\s*)\\s*(\\d+)\\s*$");

    /**
     * Writes aNumber to aOut with single spaces; with aAddCountryCode and a known aCountry, a
     * national number gets "+<code> " in front instead of its leading 0.
     */
    public static int CutPhoneNumber(char[] aNumber, char[] aOut, byte aCountry, boolean aAddCountryCode) {
        if (aNumber == null || aOut == null) {
            return -1;
        }
        String number = String.valueOf(aNumber).replace('\0', ' ').trim().replaceAll("\\s+", " ");
        int country = aCountry & 0xff;
        if (aAddCountryCode && country > 0 && country < CALLING_CODES.length && number.length() > 0
                && Character.isDigit(number.charAt(0))) {
            String national = number;
            if (national.startsWith("0") && country != KEEPS_TRUNK_ZERO) {
                national = national.substring(1);
            }
            if (!national.startsWith("0") || country == KEEPS_TRUNK_ZERO) {
                number = "+" + CALLING_CODES[country] + " " + national;
            }
        }
        return put(number, aOut);
    }

    /** Splits "number ext. 12", "number x12", "number #12" or "number,12" into aOut and aExtension. */
    public static int CutExtension(char[] aNumber, char[] aOut, char[] aExtension) {
        if (aNumber == null || aOut == null || aExtension == null) {
            return -1;
        }
        String number = String.valueOf(aNumber).replace('\0', ' ').trim();
        Matcher m = EXTENSION.matcher(number);
        if (m.matches()) {
            put(m.group(1).trim(), aOut);
            put(m.group(2), aExtension);
            return 1;
        }
        put(number, aOut);
        Arrays.fill(aExtension, '\0');
        return 0;
    }

    private static int put(String aText, char[] aOut) {
        Arrays.fill(aOut, '\0');
        int length = Math.min(aText.length(), aOut.length);
        aText.getChars(0, length, aOut, 0);
        return length;
    }
}
