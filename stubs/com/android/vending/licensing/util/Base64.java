// Stand-in for the License Verification Library's Base64 utility
// (com.android.vending.licensing.util.Base64, not served): standard Base64 with padding and no
// line breaks; decoding skips white space and refuses anything else outside the alphabet.
package com.android.vending.licensing.util;

public class Base64 {

    public static String encode(byte[] source) {
        return java.util.Base64.getEncoder().encodeToString(source);
    }

    public static byte[] decode(String s) throws Base64DecoderException {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c != ' ' && c != '\t' && c != '\n' && c != '\r' && c != '\f') {
                sb.append(c);
            }
        }
        try {
            return java.util.Base64.getDecoder().decode(sb.toString());
        } catch (IllegalArgumentException e) {
            throw new Base64DecoderException(e.getMessage());
        }
    }

    public static byte[] decode(byte[] source) throws Base64DecoderException {
        return decode(new String(source, java.nio.charset.StandardCharsets.ISO_8859_1));
    }
}
