package com.zenvetia.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Picture file helpers of the camera screens.
 */
public class PPUtility {

    private PPUtility() {
    }

    /** The picture at aPath read at 1/aSampleSize of its size, or null. */
    public static Bitmap loadBitmap(String aPath, int aSampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = Math.max(1, aSampleSize);
        return BitmapFactory.decodeFile(aPath, options);
    }

    /** {width, height} of the picture at aPath, {0, 0} when it cannot be read. */
    public static int[] getBitmapWH(String aPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(aPath, options);
        return new int[]{Math.max(0, options.outWidth), Math.max(0, options.outHeight)};
    }
}
