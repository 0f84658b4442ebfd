// Stand-in for the native QR-code decoder com.zenvetia.qrcode.JNISDK_QRCODE (not available): reads
// a QR code in an NV21 camera preview frame with ZXing and hands back its text.
package com.zenvetia.qrcode;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;

public class JNISDK_QRCODE {

    /**
     * Decodes the aWidth x aHeight NV21 frame aFrame (its first plane is the luminance). On
     * success writes the text, NUL-padded, to aOut and returns 0; else returns -1 and leaves aOut
     * empty. aTryHarder asks for the slower, more thorough search.
     */
    public static int deQRCode_Unicode_YUV(byte[] aFrame, int aWidth, int aHeight, boolean aTryHarder, int aMode,
                                           char[] aOut) {
        if (aOut == null) {
            return -1;
        }
        Arrays.fill(aOut, '\0');
        if (aFrame == null || aWidth <= 0 || aHeight <= 0 || aFrame.length < aWidth * aHeight) {
            return -1;
        }
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        if (aTryHarder) {
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        }
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(aFrame, aWidth, aHeight, 0, 0, aWidth,
                    aHeight, false);
            Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
            String text = result.getText();
            int length = Math.min(text.length(), aOut.length - 1);
            text.getChars(0, length, aOut, 0);
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }
}
