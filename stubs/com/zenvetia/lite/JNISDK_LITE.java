// Stand-in for the native helper com.zenvetia.lite.JNISDK_LITE (not available): encodes a card id
// into the 22-character form kept with exported cards, and reads the import count kept in the
// app's private folder.
package com.zenvetia.lite;

import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public class JNISDK_LITE {

    /**
     * Writes the 22-character URL-safe Base64 form of the MD5 digest of the first aLength chars
     * of aID to aOut.
     */
    public static int EncodeID(char[] aID, int aLength, char[] aOut) {
        if (aID == null || aOut == null) {
            return -1;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(
                    new String(aID, 0, Math.min(aLength, aID.length)).getBytes(StandardCharsets.UTF_8));
            String code = Base64.encodeToString(digest, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
            Arrays.fill(aOut, '\0');
            code.getChars(0, Math.min(code.length(), aOut.length), aOut, 0);
            return code.length();
        } catch (NoSuchAlgorithmException e) {
            return -1;
        }
    }

    /** Count of kind aKind kept in the folder aPath (file "count<kind>"); 0 when none is kept. */
    public static int GetCount(byte[] aPath, int aKind) {
        File file = new File(new String(aPath), "count" + aKind);
        if (!file.isFile()) {
            return 0;
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] data = new byte[(int) Math.min(file.length(), 32)];
            int read = in.read(data);
            return read > 0 ? Integer.parseInt(new String(data, 0, read, StandardCharsets.US_ASCII).trim()) : 0;
        } catch (IOException | NumberFormatException e) {
            return 0;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // nothing left to do
                }
            }
        }
    }
}
