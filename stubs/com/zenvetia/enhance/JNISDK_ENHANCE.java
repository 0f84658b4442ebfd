// Stand-in for the native image enhancer com.zenvetia.enhance.JNISDK_ENHANCE (not available): the
// card edges are the whole image, the "enhanced" image is a copy of the capture, and the dock
// frame check looks for a QR code with ZXing and compares frames to tell when the card lies still.
package com.zenvetia.enhance;

import android.graphics.BitmapFactory;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.FileOutputStream;
import java.io.IOException;

public class JNISDK_ENHANCE {

    /** Frame-difference budget used when the caller gives none (mean luminance change x 100). */
    private static final int STILL_LIMIT = 500;
    private static final int SAMPLE_STEP = 8;

    private static byte[] sLastFrame;
    private static boolean sHasMemory;
    private static boolean sCodeSeen;
    private static int sQRPosY = -1;

    /** Sets up the frame memory of the dock check. */
    public static boolean CreateCaptram() {
        sHasMemory = true;
        ResetCapRAM();
        return true;
    }

    /** Forgets the frames and the code seen so far. */
    public static void ResetCapRAM() {
        sLastFrame = null;
        sCodeSeen = false;
        sQRPosY = -1;
    }

    /** Row of the QR code found by the last dock check, -1 when none was found. */
    public static int getQRPosy() {
        return sQRPosY;
    }

    /**
     * Dock check of one NV21 frame: -1000 no frame memory yet, -1 unusable frame, 2 no QR code
     * found yet, 3 the code has just been found, 1 the card lies still (take the picture), 0 the
     * card still moves. aLimit is the frame-difference budget (mean luminance change x 100).
     */
    public static int ImgStableQR_YUV(byte[] aFrame, int aWidth, int aHeight, int aLimit) {
        if (!sHasMemory) {
            return -1000;
        }
        if (aFrame == null || aWidth <= 0 || aHeight <= 0 || aFrame.length < aWidth * aHeight) {
            return -1;
        }
        if (!sCodeSeen) {
            try {
                PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(aFrame, aWidth, aHeight, 0, 0,
                        aWidth, aHeight, false);
                Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
                float top = aHeight;
                for (ResultPoint p : result.getResultPoints()) {
                    top = Math.min(top, p.getY());
                }
                sQRPosY = (int) top;
                sCodeSeen = true;
                sLastFrame = aFrame.clone();
                return 3;
            } catch (Exception e) {
                return 2;
            }
        }
        byte[] last = sLastFrame;
        sLastFrame = aFrame.clone();
        if (last == null || last.length != aFrame.length) {
            return 0;
        }
        long change = 0;
        int samples = 0;
        for (int i = 0; i < aWidth * aHeight; i += SAMPLE_STEP) {
            change += Math.abs((aFrame[i] & 0xff) - (last[i] & 0xff));
            samples++;
        }
        return change * 100 / Math.max(1, samples) <= (aLimit > 0 ? aLimit : STILL_LIMIT) ? 1 : 0;
    }

    /**
     * Card corners of the JPEG aJpeg into aCorners as x,y pairs: bottom-left, bottom-right,
     * top-left, top-right. This stand-in finds no edges and gives the whole image.
     */
    public static int HoughTrans_Color(byte[] aJpeg, int aMode, int[] aCorners) {
        if (aJpeg == null || aCorners == null || aCorners.length < 8) {
            return -1;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(aJpeg, 0, aJpeg.length, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return -1;
        }
        int w = options.outWidth;
        int h = options.outHeight;
        int[] corners = {0, h, w, h, 0, 0, w, 0};
        System.arraycopy(corners, 0, aCorners, 0, 8);
        return 0;
    }

    /**
     * Enhances the capture aRaw and writes the result to the file aOutPath; the caller reads it
     * back. This stand-in writes the capture unchanged and reports its whole-image corners in
     * aParams.
     */
    public static int AutoImageProcess(byte[] aRaw, int aZoom, int aProcessType, int[] aParams, byte[] aOutPath,
                                       byte[] aImagePath, int aMode) {
        if (aRaw == null || aOutPath == null) {
            return -1;
        }
        if (aParams != null && aParams.length >= 8) {
            HoughTrans_Color(aRaw, aMode, aParams);
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new String(aOutPath));
            out.write(aRaw);
            return 0;
        } catch (IOException e) {
            return -1;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // nothing left to do
                }
            }
        }
    }
}
