// Stand-in for the native reading dictionaries com.zenvetia.phonetic.JNISDK_PHONETIC (not
// available). Without the dictionaries it gives only what the scripts themselves tell: the initial
// consonant of a Hangul syllable, the kana reading of kana, the Latin letter of a Latin letter,
// the Bopomofo symbol of a Bopomofo symbol, and the consonant index of Thai text. Everything else
// has no reading (0xFFFF, or 0 from JPFindVoice).
package com.zenvetia.phonetic;

import java.util.Arrays;

public class JNISDK_PHONETIC {

    private static final char NONE = '\uffff';
    /** Hangul compatibility jamo of the 19 initial consonants, in syllable order. */
    private static final String INITIALS = "\u3131\u3132\u3134\u3137\u3138\u3139\u3141\u3142\u3143\u3145\u3146"
            + "\u3147\u3148\u3149\u314a\u314b\u314c\u314d\u314e";

    /**
     * Korean reading of aChar: mode 0 gives the initial consonant (index letter), any other mode
     * the syllable itself. Jamo read as themselves.
     */
    public static char KSFindVoice(char aChar, int aMode) {
        if (aChar >= '\uac00' && aChar <= '\ud7a3') {
            return aMode == 0 ? INITIALS.charAt((aChar - '\uac00') / (21 * 28)) : aChar;
        }
        if (aChar >= '\u3131' && aChar <= '\u318e') {
            return aChar;
        }
        return NONE;
    }

    /**
     * Chinese index of aChar: mode 1 Bopomofo symbol, 2 Pinyin letter, 3 stroke group (the order
     * of the Zhuyin, Pinyin and stroke slots of CardModelManager.getPhoneticSection). Only Bopomofo
     * symbols (mode 1) and Latin letters (mode 2) are known without the dictionary.
     */
    public static char CHFindVoice(char aChar, int aMode) {
        if (aMode == 2 && ((aChar >= 'a' && aChar <= 'z') || (aChar >= 'A' && aChar <= 'Z'))) {
            return Character.toUpperCase(aChar);
        }
        if (aMode == 1 && aChar >= '\u3105' && aChar <= '\u312f') {
            return aChar;
        }
        return NONE;
    }

    /**
     * Hiragana reading of aText into aOut: hiragana stay, katakana become hiragana. Returns 1 when
     * every character had a reading, else 0.
     */
    public static int JPFindVoice(char[] aText, char[] aOut, byte[] aDataDir, byte aMode) {
        if (aText == null || aOut == null) {
            return 0;
        }
        Arrays.fill(aOut, '\0');
        int length = 0;
        for (char c : aText) {
            if (c == '\0') {
                break;
            }
            char reading;
            if ((c >= '\u3041' && c <= '\u3096') || c == '\u30fc' || c == ' ') {
                reading = c;
            } else if (c >= '\u30a1' && c <= '\u30f6') {
                reading = (char) (c - 0x60);
            } else {
                return 0;
            }
            if (length >= aOut.length) {
                return 0;
            }
            aOut[length++] = reading;
        }
        return length > 0 ? 1 : 0;
    }

    /**
     * Index (0..45) of the first Thai consonant of aText, after any leading vowel sign; -1 when
     * the text does not start with Thai.
     */
    public static byte Thai2index(char[] aText) {
        if (aText == null) {
            return -1;
        }
        for (char c : aText) {
            if (c >= '\u0e40' && c <= '\u0e44') {
                continue;
            }
            if (c >= '\u0e01' && c <= '\u0e2e') {
                return (byte) (c - '\u0e01');
            }
            return -1;
        }
        return -1;
    }
}
