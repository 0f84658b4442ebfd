package com.zenvetia.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Picture work of the camera screens: read a JPEG, cut the card out along its four corners
 * (bottom-left, bottom-right, top-left, top-right as x,y pairs) straightened to a rectangle,
 * stretch the light to the full range, turn a picture.
 */
public class ImageProcessingLib {

    private static final int JPEG_QUALITY = 90;

    private ImageProcessingLib() {
    }

    /** The bytes of the file at aPath, or null. */
    public static byte[] getJpegBuffer(String aPath) {
        File file = new File(aPath);
        if (!file.isFile()) {
            return null;
        }
        byte[] data = new byte[(int) file.length()];
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    return null;
                }
                read += n;
            }
            return data;
        } catch (IOException e) {
            return null;
        } finally {
            Util.closeSilently(in);
        }
    }

    /** The card inside the corners aCorners of the JPEG aJpeg, straightened; null when unreadable. */
    public static Bitmap clipImage(byte[] aJpeg, float[] aCorners, String aPath) {
        Bitmap source = decode(aJpeg);
        if (source == null || aCorners == null || aCorners.length < 8) {
            return null;
        }
        Bitmap clipped = clip(source, aCorners);
        source.recycle();
        return clipped;
    }

    /** The JPEG aJpeg with its light stretched to the full range; null when unreadable. */
    public static Bitmap lightImage(byte[] aJpeg, String aPath) {
        Bitmap source = decode(aJpeg);
        if (source == null) {
            return null;
        }
        Bitmap lit = light(source);
        source.recycle();
        return lit;
    }

    /**
     * Cuts the card out of aJpeg along aCorners, stretches its light when aIsLight, and writes it
     * as JPEG to aOutPath. Returns 0, or -1 when it could not.
     */
    public static int clipAndLight(byte[] aJpeg, int[] aCorners, String aInPath, String aOutPath, boolean aIsLight) {
        Bitmap source = decode(aJpeg);
        if (source == null || aCorners == null || aCorners.length < 8) {
            return -1;
        }
        float[] corners = new float[8];
        for (int i = 0; i < 8; i++) {
            corners[i] = aCorners[i];
        }
        Bitmap result = clip(source, corners);
        source.recycle();
        if (aIsLight) {
            Bitmap lit = light(result);
            result.recycle();
            result = lit;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(aOutPath);
            return result.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out) ? 0 : -1;
        } catch (IOException e) {
            return -1;
        } finally {
            Util.closeSilently(out);
            result.recycle();
        }
    }

    /** aBitmap turned clockwise by aDegrees. */
    public static Bitmap rotateImage(Bitmap aBitmap, int aDegrees) {
        if (aBitmap == null || aDegrees % 360 == 0) {
            return aBitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(aDegrees);
        return Bitmap.createBitmap(aBitmap, 0, 0, aBitmap.getWidth(), aBitmap.getHeight(), matrix, true);
    }

    private static Bitmap decode(byte[] aJpeg) {
        return aJpeg == null ? null : BitmapFactory.decodeByteArray(aJpeg, 0, aJpeg.length);
    }

    /** aCorners: bottom-left, bottom-right, top-left, top-right. */
    private static Bitmap clip(Bitmap aSource, float[] aCorners) {
        float blx = aCorners[0], bly = aCorners[1], brx = aCorners[2], bry = aCorners[3];
        float tlx = aCorners[4], tly = aCorners[5], trx = aCorners[6], tryy = aCorners[7];
        int width = (int) Math.max(Math.hypot(trx - tlx, tryy - tly), Math.hypot(brx - blx, bry - bly));
        int height = (int) Math.max(Math.hypot(blx - tlx, bly - tly), Math.hypot(brx - trx, bry - tryy));
        if (width < 1 || height < 1) {
            return aSource.copy(Bitmap.Config.ARGB_8888, true);
        }
        Matrix matrix = new Matrix();
        matrix.setPolyToPoly(new float[]{tlx, tly, trx, tryy, brx, bry, blx, bly}, 0,
                new float[]{0, 0, width, 0, width, height, 0, height}, 0, 4);
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(out).drawBitmap(aSource, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return out;
    }

    /** Stretches the darkest to black and the lightest to white (over every 4th pixel). */
    private static Bitmap light(Bitmap aSource) {
        int width = aSource.getWidth();
        int height = aSource.getHeight();
        int[] row = new int[width];
        int min = 255;
        int max = 0;
        for (int y = 0; y < height; y += 4) {
            aSource.getPixels(row, 0, width, 0, y, width, 1);
            for (int x = 0; x < width; x += 4) {
                int p = row[x];
                int luma = (((p >> 16) & 0xff) * 299 + ((p >> 8) & 0xff) * 587 + (p & 0xff) * 114) / 1000;
                min = Math.min(min, luma);
                max = Math.max(max, luma);
            }
        }
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        if (max > min) {
            float scale = 255f / (max - min);
            float shift = -min * scale;
            paint.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(new float[]{
                    scale, 0, 0, 0, shift,
                    0, scale, 0, 0, shift,
                    0, 0, scale, 0, shift,
                    0, 0, 0, 1, 0})));
        }
        new Canvas(out).drawBitmap(aSource, 0, 0, paint);
        return out;
    }
}
