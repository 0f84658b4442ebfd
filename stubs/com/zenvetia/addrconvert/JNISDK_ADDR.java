// Stand-in for the native address formatter com.zenvetia.addrconvert.JNISDK_ADDR (not available):
// picks a layout from the country (East Asian: country, postcode, region, city, street; else
// street, city, region postcode, country), fills in the country name from its code, and lays the
// parts out as one line.
package com.zenvetia.addrconvert;

import java.util.Locale;

public class JNISDK_ADDR {

    /** Street first, country last. */
    private static final int FORMAT_WESTERN = 1;
    /** Country first, street last. */
    private static final int FORMAT_EAST_ASIAN = 2;

    /**
     * Layout id for the address. aFormat above 0 is kept. When aCountry is an empty (NUL-filled)
     * buffer and aCountryCode names a country, its English name is written into aCountry.
     */
    public static int AddressFormatID(char[] aStreet, char[] aCity, char[] aState, char[] aZip, char[] aCountry,
                                      int aFormat, char[] aCountryCode, int aRecogLang, int aSystemLang) {
        String code = text(aCountryCode);
        if (aCountry != null && text(aCountry).length() == 0 && code.length() >= 2) {
            String name = new Locale("", code.substring(0, 2).toUpperCase(Locale.US)).getDisplayCountry(Locale.ENGLISH);
            if (name.length() > 2) {
                name.getChars(0, Math.min(name.length(), aCountry.length), aCountry, 0);
            }
        }
        if (aFormat > 0) {
            return aFormat;
        }
        return isEastAsian(code, text(aCountry)) ? FORMAT_EAST_ASIAN : FORMAT_WESTERN;
    }

    /** Writes the address laid out by aFormat into aOut (NUL-padded; cut at its length). */
    public static int FullAddress(char[] aStreet, char[] aCity, char[] aState, char[] aZip, char[] aCountry,
                                  int aFormat, char[] aOut) {
        String street = text(aStreet);
        String city = text(aCity);
        String state = text(aState);
        String zip = text(aZip);
        String country = text(aCountry);
        String address;
        if (aFormat == FORMAT_EAST_ASIAN) {
            address = join(" ", country, zip, state, city, street);
        } else {
            address = join(", ", street, city, join(" ", state, zip), country);
        }
        return put(address, aOut);
    }

    /** The address as a map search would take it; returns its length, -1 when there is none. */
    public static int GoogleMapAddress(char[] aStreet, char[] aCity, char[] aState, char[] aZip, char[] aCountryCode,
                                       char[] aOut) {
        String code = text(aCountryCode);
        String country = code.length() >= 2 ? new Locale("", code.substring(0, 2).toUpperCase(Locale.US))
                .getDisplayCountry(Locale.ENGLISH) : "";
        String address = join(", ", text(aStreet), text(aCity), join(" ", text(aState), text(aZip)), country);
        if (address.length() == 0) {
            return -1;
        }
        return put(address, aOut);
    }

    private static boolean isEastAsian(String aCode, String aCountry) {
        String code = aCode.length() >= 2 ? aCode.substring(0, 2).toUpperCase(Locale.US) : "";
        for (String c : new String[]{"TW", "CN", "HK", "MO", "JP", "KR"}) {
            if (c.equals(code) || new Locale("", c).getDisplayCountry(Locale.ENGLISH).equalsIgnoreCase(aCountry)) {
                return true;
            }
        }
        return false;
    }

    private static String text(char[] aChars) {
        if (aChars == null) {
            return "";
        }
        String s = String.valueOf(aChars);
        int end = s.indexOf('\0');
        return (end >= 0 ? s.substring(0, end) : s).trim();
    }

    private static String join(String aSeparator, String... aParts) {
        StringBuilder sb = new StringBuilder();
        for (String part : aParts) {
            if (part.length() > 0) {
                if (sb.length() > 0) {
                    sb.append(aSeparator);
                }
                sb.append(part);
            }
        }
        return sb.toString();
    }

    private static int put(String aText, char[] aOut) {
        if (aOut == null) {
            return -1;
        }
        java.util.Arrays.fill(aOut, '\0');
        int length = Math.min(aText.length(), aOut.length);
        aText.getChars(0, length, aOut, 0);
        return length;
    }
}
