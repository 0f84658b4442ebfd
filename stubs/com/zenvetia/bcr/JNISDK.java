// Stand-in for the native recognition engine com.zenvetia.bcr.JNISDK (not available): recognition
// reads a QR code in the card image with ZXing and returns its vCard or "Field: value" text as the
// engine's field records (the format ParserUtil.parseKernelResult reads), with the code's area as
// the rectangles; an image without a code gives no records. The JPEG rotation and resize are done
// for real with android.graphics; ParsingSignature sorts plain signature text into records.
package com.zenvetia.bcr;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class JNISDK {

    private static final int JPEG_QUALITY = 90;

    /**
     * Recognises the card in aImage (JPEG bytes, or the copy the enhancer wrote). Writes the record
     * count to aOut[0] and the records after it. Returns -1 when the image cannot be read, else the
     * clockwise turn in degrees that puts the card upright (0 when it already is, or when
     * aRotation asks for no turn).
     */
    public static int Understanding_BizCard_Batch(byte[] aDataDir, byte[] aImage, int aInputType, int aZoom,
                                                  char[] aOut, byte aRotation, byte aRecogLang, byte aTransLang,
                                                  byte[] aSignature) {
        if (aImage == null || aOut == null || aOut.length == 0) {
            return -1;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(aImage, 0, aImage.length);
        if (bitmap == null) {
            return -1;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        bitmap.recycle();

        java.util.Arrays.fill(aOut, '\0');
        Result code = decode(new RGBLuminanceSource(width, height, pixels));
        int scale = 1;
        if (code == null) {
            // the finder search can miss a code at one size and find it at another: look again at half size
            scale = 2;
            int[] half = new int[(width / 2) * (height / 2)];
            for (int y = 0; y < height / 2; y++) {
                for (int x = 0; x < width / 2; x++) {
                    half[y * (width / 2) + x] = pixels[(2 * y) * width + 2 * x];
                }
            }
            code = width >= 2 && height >= 2 ? decode(new RGBLuminanceSource(width / 2, height / 2, half)) : null;
        }
        if (code == null) {
            return 0;
        }
        ResultPoint[] points = code.getResultPoints();
        int turn = 0;
        Rect area = new Rect(0, 0, width, height);
        if (points != null && points.length >= 3) {
            // ZXing gives bottom-left, top-left, top-right finder centres
            float dx = points[2].getX() - points[1].getX();
            float dy = points[2].getY() - points[1].getY();
            int quarters = Math.floorMod(Math.round((float) Math.toDegrees(Math.atan2(dy, dx)) / 90f), 4);
            turn = (360 - quarters * 90) % 360;
            float left = width, top = height, right = 0, bottom = 0;
            for (ResultPoint p : points) {
                left = Math.min(left, p.getX() * scale);
                top = Math.min(top, p.getY() * scale);
                right = Math.max(right, p.getX() * scale);
                bottom = Math.max(bottom, p.getY() * scale);
            }
            area.set((int) Math.max(0, left), (int) Math.max(0, top), (int) Math.min(width, right), (int) Math.min(height, bottom));
        }
        if (aRotation >= 0) {
            turn = 0;
        } else if (turn != 0) {
            area = turnRect(area, width, height, turn);
        }
        write(CardText.parse(code.getText(), false), aOut, area);
        return turn;
    }

    /** Sorts the plain text in aText (up to its first NUL) into records without rectangles. */
    public static void ParsingSignature(char[] aText, char[] aOut) {
        if (aText == null || aOut == null || aOut.length == 0) {
            return;
        }
        String text = String.valueOf(aText);
        int end = text.indexOf('\0');
        if (end >= 0) {
            text = text.substring(0, end);
        }
        java.util.Arrays.fill(aOut, '\0');
        write(CardText.parse(text, true), aOut, null);
    }

    /** Turns the JPEG file aSource clockwise by aDegrees and writes it to aDest. */
    public static int JpegFileRotation(byte[] aSource, int aDegrees, byte[] aDest) {
        Bitmap bitmap = BitmapFactory.decodeFile(new String(aSource));
        return bitmap == null ? -1 : save(turn(bitmap, aDegrees), new String(aDest));
    }

    /** Turns the JPEG in aJpeg clockwise by aDegrees and writes it to the file aDest. */
    public static int JpegBufferRotation(byte[] aJpeg, int aDegrees, byte[] aDest) {
        if (aJpeg == null) {
            return -1;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(aJpeg, 0, aJpeg.length);
        return bitmap == null ? -1 : save(turn(bitmap, aDegrees), new String(aDest));
    }

    /**
     * Reads aSource at 1/aSampleSize and scales it so its long side is at most aMaxSide, then
     * writes it to aDest.
     */
    public static int JpegFileResize(byte[] aSource, int aSampleSize, int aMaxSide, byte[] aDest) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = Math.max(1, aSampleSize);
        Bitmap bitmap = BitmapFactory.decodeFile(new String(aSource), options);
        if (bitmap == null) {
            return -1;
        }
        int longSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (aMaxSide > 0 && longSide > aMaxSide) {
            float scale = (float) aMaxSide / longSide;
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            if (scaled != bitmap) {
                bitmap.recycle();
            }
            bitmap = scaled;
        }
        return save(bitmap, new String(aDest));
    }

    private static Result decode(RGBLuminanceSource aSource) {
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(aSource)), hints);
        } catch (Exception e) {
            return null;
        }
    }

    /** Where aRect lands once the aWidth x aHeight image is turned clockwise by aDegrees. */
    private static Rect turnRect(Rect aRect, int aWidth, int aHeight, int aDegrees) {
        switch (aDegrees) {
            case 90:
                return new Rect(aHeight - aRect.bottom, aRect.left, aHeight - aRect.top, aRect.right);
            case 180:
                return new Rect(aWidth - aRect.right, aHeight - aRect.bottom, aWidth - aRect.left, aHeight - aRect.top);
            case 270:
                return new Rect(aRect.top, aWidth - aRect.right, aRect.bottom, aWidth - aRect.left);
            default:
                return aRect;
        }
    }

    /**
     * aOut[0] = record count; each record = [4 rect chars when aArea is set,] tag, length, value.
     * The area is shared out in rows, one per record. Records that do not fit are left out.
     */
    private static void write(List<CardText.Field> aFields, char[] aOut, Rect aArea) {
        int index = 1;
        int count = 0;
        int rows = Math.max(1, aFields.size());
        for (CardText.Field field : aFields) {
            String value = field.mValue.length() > 0xffff ? field.mValue.substring(0, 0xffff) : field.mValue;
            int size = (aArea != null ? 4 : 0) + 2 + value.length();
            if (index + size > aOut.length) {
                break;
            }
            if (aArea != null) {
                int rowHeight = Math.max(1, aArea.height() / rows);
                aOut[index++] = (char) aArea.left;
                aOut[index++] = (char) (aArea.top + count * rowHeight);
                aOut[index++] = (char) aArea.right;
                aOut[index++] = (char) (aArea.top + (count + 1) * rowHeight);
            }
            aOut[index++] = field.mTag;
            aOut[index++] = (char) value.length();
            value.getChars(0, value.length(), aOut, index);
            index += value.length();
            count++;
        }
        aOut[0] = (char) count;
    }

    private static Bitmap turn(Bitmap aBitmap, int aDegrees) {
        if (aDegrees % 360 == 0) {
            return aBitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(aDegrees);
        Bitmap turned = Bitmap.createBitmap(aBitmap, 0, 0, aBitmap.getWidth(), aBitmap.getHeight(), matrix, true);
        if (turned != aBitmap) {
            aBitmap.recycle();
        }
        return turned;
    }

    private static int save(Bitmap aBitmap, String aPath) {
        OutputStream out = null;
        try {
            out = new FileOutputStream(aPath);
            boolean done = aBitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
            return done ? 0 : -1;
        } catch (IOException e) {
            return -1;
        } finally {
            aBitmap.recycle();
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
