/*
 * Decodes images from a file path, a byte array or an app resource into Bitmaps, and shrinks them
 * in two stages. It also saves a bitmap as a JPEG, snapshots a View into a bitmap and builds a
 * circular drawable. Each size-limited loader first calls a getSizeOptions overload to read only
 * the image bounds. It passes outWidth/outHeight to one of several sample-size calculators, then
 * decodes in RGB_565 with that inSampleSize. The resizing variants then scale the decoded bitmap
 * with a Matrix and recycle the intermediate. Every method is static with no shared state, and
 * when BitmapFactory cannot decode, the null result is passed back to the caller.
 */
package com.zenvetia.bcr.worldcard.utilities;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Stateless holder of static helpers with no fields; every call creates its own
 * BitmapFactory.Options, so separate threads can call the methods without sharing option objects.
 */
public class BitmapUtil {

    /**
     * 載入路徑檔案內容的圖片
     * @param aFilePath
     * @return
     */
    public static Bitmap loadBitmap(String aFilePath) {
        Bitmap result;

        // Decodes at full resolution with the default config, so a large photo can need
        // width*height*4 bytes; decodeFile returns null when the path is missing or not a
        // decodable image.
        result = BitmapFactory.decodeFile(aFilePath);

        return result;
    }


    /**
     * 載入傳入byte[]內含的圖片內容
     * @param imageBlob
     * @return
     */
    public static Bitmap loadBitmap(byte[] imageBlob) {
        Bitmap result;
        // The array must be non-null because its length is read here; the whole array is treated
        // as one encoded image.
        result = BitmapFactory.decodeByteArray(imageBlob, 0, imageBlob.length);
        return result;
    }


    /**
     * 載入resID的圖片檔內容
     * @param aResource
     * @param aResID
     * @return
     */
    public static Bitmap loadBitmap(Resources aResource, int aResID) {
        Bitmap result;

        // Decodes the resource with BitmapFactory's default options, at full size with no
        // sampling.
        result = BitmapFactory.decodeResource(aResource, aResID);

        return result;
    }

    /**
     * 以Sampling的方式將圖片Size降低
     * @param aFilePath
     * @param aScreenWidth
     * @param aScreenHeight
     * @return
     */
    public static Bitmap loadBitmapAndSizeLimitBySampling(String aFilePath, int aScreenWidth, int aScreenHeight) {
        Bitmap result;

        //Decode bitmap dimensions (width and height)
        final BitmapFactory.Options sizeOptions = getSizeOptions(aFilePath);

        //Compute sample size
        int sampleSize;
        // The screen size acts only as a soft target here, because computeSampleSizeTwoSide also
        // stops once a side drops below 1000 px. For example, with 4000x3000 and a 1080x1920
        // screen, halving gives 2000x1500 and then 1000x750, so the sample size is 4.
        sampleSize = computeSampleSizeTwoSide(
                sizeOptions.outWidth, sizeOptions.outHeight, aScreenWidth, aScreenHeight);

        //Sampling image
        result = loadBitmapAndSizeLimitBySampling(aFilePath, sampleSize);

        return result;
    }

    /**
     * 解碼圖片的size
     *
     * @param aFilePath
     * @return
     */
    public static BitmapFactory.Options getSizeOptions(String aFilePath) {
        // Bounds-only decoding reads the header without allocating pixels. If the file can't be
        // read, outWidth/outHeight stay non-positive, and every calculator in this class then
        // returns a sample size of 1.
        BitmapFactory.Options result = new BitmapFactory.Options();

        //Decode bitmap dimensions (width and height)
        result.inJustDecodeBounds = true;
        // The return value is ignored: in bounds mode the decoder returns no bitmap and only fills
        // the dimensions into result.
        BitmapFactory.decodeFile(aFilePath, result);

        return result;
    }

    /**
     * 以壓縮的方式降低圖片的大小
     * @param aFilePath
     * @param aSampleSize
     * @return
     */
    public static Bitmap loadBitmapAndSizeLimitBySampling(String aFilePath, int aSampleSize) {
        Bitmap result;

        //Sampling image
        final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        // The decoder keeps one pixel in every aSampleSize along each axis, so 4 gives a quarter
        // of the width and height; BitmapFactory treats values below 1 as 1.
        decodeOptions.inSampleSize = aSampleSize;
        decodeOptions.inJustDecodeBounds = false;
        // RGB_565 uses 2 bytes per pixel instead of 4 and drops alpha, so a 1000x750 decode needs
        // about 1.5 MB rather than 3 MB.
        decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;

        result = BitmapFactory.decodeFile(aFilePath, decodeOptions);

        return result;
    }

    /**
     * 以Sampling的方式將圖片Size降低
     * (precondition: originalWidth, originalHeight need to more then maxWidth, maxHeight)
     *
     * @param originalWidth Original Width
     * @param originalHeight Original Height
     * @param maxWidth Max Width
     * @param maxHeight Max Height
     * @return
     */
    public static int computeSampleSizeTwoSide(
            int originalWidth, int originalHeight, int maxWidth, int maxHeight) {
        // The scale only doubles, so the result is always a power of two from 1 to 512.
        int scale = 1;
        int defaultLimitWidth = 1000;
        int defaultLimitHeight = 1000;

        // Any non-positive dimension, for example from an unreadable file, means no sampling.
        if (originalWidth <= 0 || originalHeight <= 0 || maxWidth <= 0 || maxHeight <= 0) {
            return scale;
        }
        // An image that already has a side under 1000 px is decoded at full size, even when it is
        // larger than the max box.
        if (originalWidth < defaultLimitWidth || originalHeight < defaultLimitHeight) {
            return scale;
        }
        while (true) {

            // The loop stops when both sides fit, or once the scale has passed 256; at 256 one
            // more halving runs first, so the cap is 512.
            if ((originalWidth <= maxWidth && originalHeight <= maxHeight) || scale > 256) {
                return scale;
            }
            originalWidth /= 2;
            originalHeight /= 2;
            scale *= 2;

            // Stops as soon as a halved side falls under 1000. That side must have been at least
            // 1000 before halving, so it ends between 500 and 999 px.
            if (originalWidth < defaultLimitWidth || originalHeight < defaultLimitHeight) {
                return scale;
            }
        }
    }

    /**
     * 載入清晰不模糊的圖片 for Coverflow
     * @param aFilePath
     * @param aScreenWidth
     * @param aScreenHeight
     * @return
     */
    public static Bitmap loadClearBitmapForCoverFlow(String aFilePath, int aScreenWidth,
                                                     int aScreenHeight) {
        // Pixel budget of 518400. Images above it are decoded at half width and height, so a
        // 1440x1080 source becomes 720x540; images within it are decoded at full size.
        int maxPixels = 720 * 720;


        BitmapFactory.Options sizeOptions = BitmapUtil.getSizeOptions(aFilePath);
        // The source area is an int product; for an unreadable file the dimensions are
        // non-positive, the product stays at or under the budget, and the full-size branch runs,
        // which then returns null.
        int sourcePixels = sizeOptions.outWidth * sizeOptions.outHeight;
        if (sourcePixels > maxPixels) {
            return BitmapUtil.loadBitmapAndSizeLimitBySampling(aFilePath, 2);
        } else {
            return BitmapUtil.loadBitmapAndSizeLimitBySampling(aFilePath, 1);
        }
    }

    /**
     * 將圖片Resize讓圖片更接近target size 的大小
     * @param aFilePath
     * @param pTargetWidth
     * @param pTargetHeight
     * @return
     */
    public static Bitmap loadBitmapAndSizeLimitByResizing(String aFilePath,
                                                          float pTargetWidth,
                                                          float pTargetHeight) {
        Bitmap result = null;

        ///-- Get Sample Size --------------------------------------------------------------------
        //Decode bitmap dimensions (width and height)
        final BitmapFactory.Options sizeOptions = BitmapUtil.getSizeOptions(aFilePath);

        //Compute sample size
        int sampleSize;
        // Doubling the target lets sampling stop while at least one side is still at least twice
        // as large as the target. The Matrix pass below then does the final, filtered reduction.
        // For example, with 4000x3000 and a 300x300 target, the max box is 600x600 and the sample
        // size is 8, giving a 500x375 decode.
        sampleSize = computeSampleSizeOneSide(
                sizeOptions.outWidth, sizeOptions.outHeight,
                (int)(pTargetWidth*2), (int)(pTargetHeight*2));



        ///-- Load Scale Bitmap ------------------------------------------------------------------
        final Bitmap scaleBitmap = loadBitmapAndSizeLimitBySampling(aFilePath, sampleSize);
        // A null decode returns null before any division by the bitmap width or height.
        if (scaleBitmap == null) {
            return null;
        }

        ///-- Resize Scale Bitmap ----------------------------------------------------------------
        float sx = pTargetWidth / scaleBitmap.getWidth();
        float sy = pTargetHeight / scaleBitmap.getHeight();
        // Taking the smaller factor keeps the aspect ratio and fits the whole image inside the
        // target box. Continuing the example, sx=0.6 and sy=0.8, so s=0.6 and the result is
        // 300x225.
        float s = Math.min(sx,sy);
        Matrix matrix = new Matrix();
        matrix.postScale(s, s);
        result =
                Bitmap.createBitmap(scaleBitmap, 0, 0, scaleBitmap.getWidth(),
                        scaleBitmap.getHeight(), matrix, true);
        // createBitmap can return the source itself when nothing changes, so the intermediate is
        // recycled only when a new bitmap was made; otherwise the returned bitmap would already be
        // recycled.
        if (result != scaleBitmap) {
            scaleBitmap.recycle();
        }
        return result;
    }

    /**
     * 計算圖片Size的降幅
     * (precondition: originalWidth, originalHeight need to more then maxWidth, maxHeight)
     *
     * @param originalWidth Original Width
     * @param originalHeight Original Height
     * @param maxWidth Max Width
     * @param maxHeight Max Height
     * @return
     */
    public static int computeSampleSizeOneSide(
            int originalWidth, int originalHeight, int maxWidth, int maxHeight) {
        // Like computeSampleSizeTwoSide, the result is a power of two capped at 512, and
        // non-positive input gives 1; it has no 1000 px floor.
        int scale = 1;

        if (originalWidth <= 0 || originalHeight <= 0 || maxWidth <= 0 || maxHeight <= 0) {
            return scale;
        }

        while (true) {

            // Stops as soon as either side fits, so the other side may stay above its max. For
            // example, 3000x800 with a 600x600 max gives 1500x400 at scale 2 and stops there with
            // a width of 1500.
            if ((originalWidth <= maxWidth || originalHeight <= maxHeight) || scale > 256) {
                return scale;
            }
            originalWidth /= 2;
            originalHeight /= 2;
            scale *= 2;
        }
    }

    /**
     * 將圖片Resize讓圖片更接近target size 的大小
     *
     * @param aImageByte
     * @param pTargetWidth
     * @param pTargetHeight
     * @return
     */
    public static Bitmap loadBitmapAndSizeLimitByResizing(byte[] aImageByte,
                                                          float pTargetWidth,
                                                          float pTargetHeight) {
        // Same pipeline as the file-path overload, using the byte-array bounds reader and decoder;
        // aImageByte must be non-null because its length is read.
        Bitmap result = null;

        ///-- Get Sample Size --------------------------------------------------------------------
        //Decode bitmap dimensions (width and height)
        final BitmapFactory.Options sizeOptions = BitmapUtil.getSizeOptions(aImageByte);

        //Compute sample size
        int sampleSize = computeSampleSizeOneSide(
                sizeOptions.outWidth, sizeOptions.outHeight,
                (int)(pTargetWidth*2), (int)(pTargetHeight*2));

        ///-- Load Scale Bitmap ------------------------------------------------------------------
        final Bitmap scaleBitmap = loadBitmapAndSizeLimitBySampling(aImageByte, sampleSize);
        // Returns null for undecodable bytes, before the scale factors are computed.
        if (scaleBitmap == null) {
            return null;
        }

        ///-- Resize Scale Bitmap ----------------------------------------------------------------
        float sx = pTargetWidth / scaleBitmap.getWidth();
        float sy = pTargetHeight / scaleBitmap.getHeight();
        // The smaller factor keeps the aspect ratio, so the result fits inside pTargetWidth x
        // pTargetHeight.
        float s = Math.min(sx,sy);
        Matrix matrix = new Matrix();
        matrix.postScale(s, s);
        result =
                Bitmap.createBitmap(scaleBitmap, 0, 0, scaleBitmap.getWidth(),
                        scaleBitmap.getHeight(), matrix, true);
        // Recycles the sampled intermediate only when createBitmap produced a different object.
        if (result != scaleBitmap) {
            scaleBitmap.recycle();
        }
        return result;
    }

    /**
     * 解碼圖片的size
     *
     * @param aImageByte
     * @return
     */
    public static BitmapFactory.Options getSizeOptions(byte[] aImageByte) {
        BitmapFactory.Options result = new BitmapFactory.Options();

        //Decode bitmap dimensions (width and height)
        result.inJustDecodeBounds = true;
        // Reads only the header of the whole array; the width and height come back in
        // result.outWidth/outHeight.
        BitmapFactory.decodeByteArray(aImageByte, 0, aImageByte.length, result);

        return result;
    }

    /**
     * 以壓縮的方式降低圖片的大小
     * @param aSampleSize
     * @return
     */
    public static Bitmap loadBitmapAndSizeLimitBySampling(byte[] aImageByte, int aSampleSize) {
        Bitmap result;

        //Sampling image
        final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        decodeOptions.inSampleSize = aSampleSize;
        decodeOptions.inJustDecodeBounds = false;
        decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;

        // Same sampling and RGB_565 settings as the file-path decoder, applied to the whole array.
        result = BitmapFactory.decodeByteArray(aImageByte, 0, aImageByte.length, decodeOptions);

        return result;
    }


    /**
     * 將圖片Resize讓圖片更接近target size 的大小
     *
     * @param pResources
     * @param pResId
     * @param pTargetWidth
     * @param pTargetHeight
     * @return
     */
    public static Bitmap loadBitmapAndSizeLimitByResizing(Resources pResources, int pResId,
                                                          float pTargetWidth,
                                                          float pTargetHeight) {
        // Same pipeline as the file-path overload, with bounds and pixels both read from the
        // resource.
        Bitmap result = null;

        ///-- Get Sample Size --------------------------------------------------------------------
        //Decode bitmap dimensions (width and height)
        final BitmapFactory.Options sizeOptions = BitmapUtil.getSizeOptions(pResources, pResId);

        //Compute sample size
        int sampleSize;
        sampleSize = computeSampleSizeOneSide(
                sizeOptions.outWidth, sizeOptions.outHeight,
                (int)(pTargetWidth*2), (int)(pTargetHeight*2));

        ///-- Load Scale Bitmap ------------------------------------------------------------------
        final Bitmap scaleBitmap = loadBitmapAndSizeLimitBySampling(pResources, pResId, sampleSize);
        // Returns null when the resource cannot be decoded as a bitmap.
        if (scaleBitmap == null) {
            return null;
        }

        ///-- Resize Scale Bitmap ----------------------------------------------------------------
        float sx = pTargetWidth / scaleBitmap.getWidth();
        float sy = pTargetHeight / scaleBitmap.getHeight();
        // Uniform scaling keeps the aspect ratio and fits the image inside the target box.
        float s = Math.min(sx,sy);
        Matrix matrix = new Matrix();
        matrix.postScale(s, s);
        result =
                Bitmap.createBitmap(scaleBitmap, 0, 0, scaleBitmap.getWidth(),
                        scaleBitmap.getHeight(), matrix, true);
        // Recycles the sampled bitmap only when a new scaled copy exists, so the returned object
        // is never recycled.
        if (result != scaleBitmap) {
            scaleBitmap.recycle();
        }
        return result;
    }

    /**
     * Bounds-only decode of a resource; it fills outWidth/outHeight without allocating pixels, for
     * computeSampleSizeOneSide.
     */
    public static BitmapFactory.Options getSizeOptions(Resources pResources, int pResId) {
        BitmapFactory.Options result = new BitmapFactory.Options();

        //Decode bitmap dimensions (width and height)
        result.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(pResources, pResId, result);

        return result;
    }

    /**
     * Resource counterpart of the sampled decoders above, with the same inSampleSize and RGB_565
     * settings.
     */
    public static Bitmap loadBitmapAndSizeLimitBySampling(Resources pResources, int pResId, int aSampleSize) {
        Bitmap result;

        //Sampling image
        final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        decodeOptions.inSampleSize = aSampleSize;
        decodeOptions.inJustDecodeBounds = false;
        decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;

        result = BitmapFactory.decodeResource(pResources, pResId, decodeOptions);

        return result;
    }

    /**
     * Resize to Bitmap
     *
     * @param pFilePath
     * @param pWidth
     * @param pHeight
     * @return
     */
    public static Bitmap loadBitmapAndResizing(String pFilePath, float pWidth, float pHeight) {
        // Unlike loadBitmapAndSizeLimitByResizing, this returns exactly the requested size, so the
        // aspect ratio can change.
        Bitmap result = null;

        ///-- Get Sample Size --------------------------------------------------------------------
        //Decode bitmap dimensions (width and height)
        final BitmapFactory.Options sizeOptions = BitmapUtil.getSizeOptions(pFilePath);

        //Compute sample size
        int sampleSize;
        sampleSize = computeSampleSizeOneSide(
                sizeOptions.outWidth, sizeOptions.outHeight,
                (int)(pWidth*2), (int)(pHeight*2));

        ///-- Load Scale Bitmap ------------------------------------------------------------------
        final Bitmap scaleBitmap = loadBitmapAndSizeLimitBySampling(pFilePath, sampleSize);
        // An undecodable file gives null here.
        if (scaleBitmap == null) {
            return null;
        }

        ///-- Resize Scale Bitmap ----------------------------------------------------------------
        float sx = pWidth / scaleBitmap.getWidth();
        float sy = pHeight / scaleBitmap.getHeight();
        Matrix matrix = new Matrix();
        // The axes are scaled independently. For example, a 500x375 sampled bitmap sent to 300x300
        // uses sx=0.6 and sy=0.8, which stretches it vertically to fill the square.
        matrix.postScale(sx, sy);
        result =
                Bitmap.createBitmap(scaleBitmap, 0, 0, scaleBitmap.getWidth(),
                        scaleBitmap.getHeight(), matrix, true);
        // The intermediate is recycled only if createBitmap made a new object.
        if (result != scaleBitmap) {
            scaleBitmap.recycle();
        }
        return result;
    }

    /**
     * Resize to Bitmap
     *
     * @param pImgByte
     * @param pWidth
     * @param pHeight
     * @return
     */
    public static Bitmap loadBitmapAndResizing(byte[] pImgByte, float pWidth, float pHeight) {
        // Byte-array counterpart: sample down near twice the target, then stretch to exactly
        // pWidth x pHeight.
        Bitmap result = null;

        ///-- Get Sample Size --------------------------------------------------------------------
        //Decode bitmap dimensions (width and height)
        final BitmapFactory.Options sizeOptions = BitmapUtil.getSizeOptions(pImgByte);

        //Compute sample size
        int sampleSize;
        sampleSize = computeSampleSizeOneSide(
                sizeOptions.outWidth, sizeOptions.outHeight,
                (int)(pWidth*2), (int)(pHeight*2));

        ///-- Load Scale Bitmap ------------------------------------------------------------------
        final Bitmap scaleBitmap = loadBitmapAndSizeLimitBySampling(pImgByte, sampleSize);
        // Returns null for undecodable bytes.
        if (scaleBitmap == null) {
            return null;
        }

        ///-- Resize Scale Bitmap ----------------------------------------------------------------
        float sx = pWidth / scaleBitmap.getWidth();
        float sy = pHeight / scaleBitmap.getHeight();
        Matrix matrix = new Matrix();
        // Non-uniform scaling makes the output exactly the requested size, whatever the source
        // aspect ratio.
        matrix.postScale(sx, sy);
        result =
                Bitmap.createBitmap(scaleBitmap, 0, 0, scaleBitmap.getWidth(),
                        scaleBitmap.getHeight(), matrix, true);
        if (result != scaleBitmap) {
            scaleBitmap.recycle();
        }
        return result;
    }

    /**
     * Resize to Bitmap
     *
     * @param pResources
     * @param pResId
     * @param pWidth
     * @param pHeight
     * @return
     */
    public static Bitmap loadBitmapAndResizing(Resources pResources, int pResId,
                                               float pWidth, float pHeight) {
        // Resource counterpart of the exact-size resize.
        Bitmap result = null;

        ///-- Get Sample Size --------------------------------------------------------------------
        //Decode bitmap dimensions (width and height)
        final BitmapFactory.Options sizeOptions = BitmapUtil.getSizeOptions(pResources, pResId);

        //Compute sample size
        int sampleSize;
        sampleSize = computeSampleSizeOneSide(
                sizeOptions.outWidth, sizeOptions.outHeight,
                (int)(pWidth*2), (int)(pHeight*2));

        ///-- Load Scale Bitmap ------------------------------------------------------------------
        final Bitmap scaleBitmap = loadBitmapAndSizeLimitBySampling(pResources, pResId, sampleSize);
        // Returns null when the resource decode fails.
        if (scaleBitmap == null) {
            return null;
        }

        ///-- Resize Scale Bitmap ----------------------------------------------------------------
        float sx = pWidth / scaleBitmap.getWidth();
        float sy = pHeight / scaleBitmap.getHeight();
        Matrix matrix = new Matrix();
        // Stretches each axis independently to reach the exact requested size.
        matrix.postScale(sx, sy);
        result =
                Bitmap.createBitmap(scaleBitmap, 0, 0, scaleBitmap.getWidth(),
                        scaleBitmap.getHeight(), matrix, true);
        if (result != scaleBitmap) {
            scaleBitmap.recycle();
        }
        return result;
    }


    ///-- Util -----------------------------------------------------------------------------------
    /**
     * 將此Bitmap儲存為JPG圖檔
     * @param aBitmap
     * @param aDirectory 儲存圖片的位置
     * @param aFileName 檔名
     * @return
     */
    public static boolean saveBitmapToJPG(Bitmap aBitmap, String aDirectory, String aFileName) {
        // Returns true once the stream is written and closed, and false when the directory or file
        // can't be created or an I/O exception occurs.
        boolean result;

        ///-- Make sure directory is exist -------------------------------------------------------
        File directory = new File(aDirectory);
        // Creates any missing parent directories; mkdirs returns false if they can't be created,
        // for example when a plain file already has that path.
        if (!directory.isDirectory()) {
            if (!directory.mkdirs()) {
                return false;
            }
        }

        ///-- Open OutputSteam -------------------------------------------------------------------
        File imageFile;
        OutputStream outStream;

        try {

            imageFile = new File(aDirectory, aFileName);
            // An existing file is removed first because createNewFile returns false when the file
            // is already there, which would end the save.
            if (imageFile.exists()) {
                imageFile.delete();
            }

            if (!imageFile.createNewFile()) {
                return false;
            }

            outStream = new FileOutputStream(imageFile);

            ///-- Compress Bitmap to outStream ---------------------------------------------------
            aBitmap.compress(Bitmap.CompressFormat.JPEG, 70, outStream);
            outStream.flush();
            outStream.close();

        } catch (FileNotFoundException e) {
            // FileNotFoundException comes from opening the output stream, and the broader
            // IOException from createNewFile, flush or close; both report failure as false.
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        result = true;

        ///-- Return Result ----------------------------------------------------------------------
        return result;
    }

    ///-- Crop -----------------------------------------------------------------------------------

    public static int computeSampleSize(int originalWidth,
                                        int originalHeight,
                                        int windowWidth,
                                        int windowHeight) {

        // Picks a power-of-two sample from the ratio of image to window. For example, 4000x3000 in
        // a 1080x1920 window gives a ratio of 3, which rounds down to 2.
        int scalse = getScale(originalWidth, originalHeight, windowWidth, windowHeight);

        scalse = get2Square(scalse);

        return scalse;

    }

    private static int getScale(int originalWidth,
                                int originalHeight,
                                int aScreenWidth,
                                int aScreenHeight) {
        // Pairs the long side with the long window side and the short side with the short one, so
        // orientation doesn't matter. It takes the larger ratio, rounded up; in the example,
        // 4000/1920=2.08 and 3000/1080=2.78, giving 3.
        return (int) (Math.ceil(Math.max(
                (float) Math.max(originalWidth, originalHeight) / Math.max(aScreenWidth,
                        aScreenHeight),
                (float) Math.min(originalWidth, originalHeight) / Math.min(aScreenWidth,
                        aScreenHeight))));
    }

    /**
     * Returns the largest power of two strictly below aNumber, or 1 when there is none: 3 gives 2,
     * 4 gives 2, 5 gives 4, and 0, 1 and 2 give 1.
     */
    private static int get2Square(int aNumber) {

        int result = 1;

        // Negative input returns 1 directly; zero also ends at 1, because the loop never runs.
        if (aNumber < 0) {
            return result;
        }

        // i starts at 2 and doubles until it reaches or passes aNumber, with nInt tracking the
        // exponent.
        int i = (int) Math.pow(2, 1);

        int nInt = 1;

        while (i < aNumber) {
            nInt++;
            i = (int) Math.pow(2, nInt);
        }

        // Stepping back one exponent gives the power just below the first one that reached
        // aNumber.
        result = (int) Math.pow(2, nInt - 1);

        return result;
    }


    /**
     * Helper to create a Bitmap from a View
     *
     * @param aView
     * @param aBitmapWidth
     * @param aBitmapHeight
     * @return
     */
    public static Bitmap createBitmapFromView(View aView, int aBitmapWidth, int aBitmapHeight) {
        // Snapshots the view at a fixed pixel size, independent of where or whether it is
        // attached.
        Bitmap result;

        ///-- set View layout parm ---------------------------------------------------------------
        aView.measure(
                View.MeasureSpec.makeMeasureSpec(aBitmapWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(aBitmapHeight, View.MeasureSpec.EXACTLY));

        aView.layout(0, 0, aBitmapWidth, aBitmapHeight);

        ///-- Create Bitmap from View ------------------------------------------------------------
        result = Bitmap.createBitmap(aBitmapWidth, aBitmapHeight, Bitmap.Config.RGB_565);
        Canvas bitmapCanvas = new Canvas(result);
        aView.draw(bitmapCanvas);

        ///-- Return Result ----------------------------------------------------------------------
        return result;
    }

    /**
     * 載入切割成圓形的Drawable
     *
     * @param aImagePath
     * @param aLayoutWidth
     * @param aLayoutHeight
     * @return
     */
    public static Drawable loadCroppedDrawable(String aImagePath, int aLayoutWidth,
                                               int aLayoutHeight, Resources aResources) {
        // Returns null when the image can't be loaded; otherwise it returns a drawable built from
        // a new square ARGB bitmap, with the loaded bitmap recycled.
        Drawable result = null;

        // Samples the file down to about the layout size first, so the square canvas below stays
        // small.
        Bitmap originalBitmap = loadClearBitmapForLayout(aImagePath, aLayoutWidth, aLayoutHeight);

        if (originalBitmap != null) {
            ///-- Croppe bitmap to circle ------------------------------------------------------------
            Bitmap circleBitmap;
            RoundedBitmapDrawable roundedBitmapDrawable;

            int sourceWidth = originalBitmap.getWidth();
            int sourceHeight = originalBitmap.getHeight();

            // Both values are the longest side: the square canvas uses it as its edge, and the
            // shorter side is padded.
            int sourceArea = Math.max(sourceWidth, sourceHeight);
            int destinationArea = Math.max(sourceWidth, sourceHeight);
            Rect destinationRect = new Rect();

            // Centres a non-square image on the square. For example, 400x300 gives
            // vPadding=(400-300)/2=50, so it is drawn into the rows from 50 to 349 of a 400x400
            // canvas.
            if (sourceWidth != sourceHeight) {
                //取最大邊為長寬
                if (destinationArea == sourceWidth) {
                    int vPadding = (sourceArea - sourceHeight) / 2;
                    destinationRect.set(0, vPadding, sourceWidth - 1, vPadding + sourceHeight - 1);
                } else {
                    int hPadding = (sourceArea - sourceWidth) / 2;
                    destinationRect.set(hPadding, 0, hPadding + sourceWidth - 1, sourceHeight - 1);
                }
            } else {
                destinationRect.set(0, 0, sourceWidth - 1, sourceHeight - 1);
            }

            // ARGB_8888 keeps the padding transparent instead of black, so only the image area
            // shows inside the circle.
            circleBitmap =
                    Bitmap.createBitmap(destinationArea, destinationArea, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(circleBitmap);
            // A null Paint draws the source rectangle into destinationRect with default settings.
            canvas.drawBitmap(originalBitmap,
                    new Rect(0, 0, sourceWidth - 1, sourceHeight - 1),
                    destinationRect,
                    null);

            ///-- Return RoundedBitmapDrawable --------------------------------------------------------
            roundedBitmapDrawable =
                    RoundedBitmapDrawableFactory.create(aResources, circleBitmap);

            // A radius of the full side is more than half the square's edge, so the rounded
            // corners meet and the square is drawn as a circle.
            roundedBitmapDrawable.setCornerRadius(Math.max(sourceWidth, sourceHeight));

            result = roundedBitmapDrawable;

            ///-- Recycle Bitmap ---------------------------------------------------------------------
            originalBitmap.recycle();
        }

        return result;
    }

    /**
     * 載入清晰不模糊的圖片
     * @param aImagePath
     * @param aLayoutWidth
     * @param aLayoutHeight
     * @return
     */
    public static Bitmap loadClearBitmapForLayout(String aImagePath, int aLayoutWidth,
                                                  int aLayoutHeight) {
        // Delegates to the thumbnail sampling, which ensures the sampled image is no larger than
        // the layout on either side.
        return loadClearBitmapAndSizeLimitBySampling(aImagePath, aLayoutWidth, aLayoutHeight);
    }

    /**
     * Reads the bounds, picks a sample with getThumbnailScale and decodes in RGB_565; this path
     * does no Matrix scaling, so the result is only power-of-two sized.
     */
    public static Bitmap loadClearBitmapAndSizeLimitBySampling(String aFilePath, int aScreenWidth,
                                                               int aScreenHeight) {
        Bitmap result = null;

        //Decode bitmap dimensions (width and height)
        final BitmapFactory.Options sizeOptions = BitmapUtil.getSizeOptions(aFilePath);

        //Compute sample size
        int sampleSize = getThumbnailScale(sizeOptions.outWidth, sizeOptions.outHeight, aScreenWidth, aScreenHeight);

        result = BitmapUtil.loadBitmapAndSizeLimitBySampling(aFilePath, sampleSize);

        return result;
    }

    private static int getThumbnailScale(int originalWidth, int originalHeight, int aScreenWidth,
                                         int aScreenHeight) {
        // Uses the same orientation-independent ratio as getScale. For example, 4000x3000 in a
        // 400x400 layout gives max(4000/400, 3000/400)=10.
        int scale = (int) (Math.ceil(Math.max(
                (float) Math.max(originalWidth, originalHeight) / Math.max(aScreenWidth,
                        aScreenHeight),
                (float) Math.min(originalWidth, originalHeight) / Math.min(aScreenWidth,
                        aScreenHeight))));

        return getThumbnail2Square(scale, originalWidth, originalHeight, aScreenWidth, aScreenHeight);
    }

    /**
     * Starts like get2Square with the largest power of two below aNumber, then moves up one power
     * when that sample would still overflow the target.
     */
    private static int getThumbnail2Square(int aNumber, int originalWidth, int originalHeight,
                                           int aScreenWidth, int aScreenHeight) {
        int result = 1;

        if (aNumber < 0) {
            return result;
        }

        int i = (int) Math.pow(2, 1);

        int nInt = 1;

        while (i < aNumber) {
            nInt++;
            i = (int) Math.pow(2, nInt);
        }

        // For aNumber=10, i runs 2, 4, 8, 16 and ends with nInt=4, so tempResult is 8.
        int tempResult = (int) Math.pow(2, nInt - 1);

        boolean isOverWidth = false;
        boolean isOverHeight = false;

        // Integer division gives the width after sampling; in the example, 4000/8=500 exceeds 400,
        // so width overflows.
        if ((originalWidth / tempResult) > aScreenWidth) {
            isOverWidth = true;
        }

        if ((originalHeight / tempResult) > aScreenHeight) {
            isOverHeight = true;
        }

        // Use the next power of two if the sampled image would still exceed the target size
        if (isOverWidth || isOverHeight) {
            result = (int) Math.pow(2, nInt);
        } else {
            result = tempResult;
        }

        return result;
    }

}
