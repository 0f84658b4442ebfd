/*
 * Runs one image edit on the JPEG at the photo's color path on an AsyncTask worker thread, then
 * writes the result back over that same file. The edit is a light adjustment, a clip, a rotation,
 * or a combined clip and light that also writes a binary image. doInBackground picks the edit from
 * the IPType given to the constructor, and each branch records its outcome in mbSuccess.
 * onPostExecute then turns that flag into a finish or fail message on the caller's Handler.
 * Rotation reads the static mAngle, so the angle must be set before the task runs, and the value
 * is shared by every instance.
 */
package com.zenvetia.camera;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;

import com.zenvetia.bcr.worldcard.outlook365.R;
import com.zenvetia.enhance.JNISDK_ENHANCE;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A task to edit image in background. Including rotation, clip & light
 * adjustment.
 * 
 */
public class ImageEditTask extends AsyncTask<Long, Integer, Long> {

    /**
     * The type of image processing task.
     */
    public enum IPType {
        /**
         * Light (color) adjustment.
         */
        LIGHT,
        /**
         * Image clip.
         */
        CLIP,
        /**
         * Rotate image.
         */
        ROTATE,
        /**
         * Include light adjustment and image clip.
         */
        LIGHT_AND_CLIP,
        /**
         * No image processing.
         */
        NONE;
    }

    /**
     * Passed only to clipAndLight; the constructor docs describe true as a light background and
     * false as a dark one.
     */
    private boolean mIsLight;
    private Handler mMessageHandler = null;
    private int mDefaultJpgQulity;
    /**
     * Taken from mPhotoInfo.mColorPath; each edit reads this file and then overwrites it in place.
     */
    private String mFilePath;
    /**
     * Used only by the LIGHT_AND_CLIP branch.
     */
    private String mOutBinaryPath;
    private IPType mIPType = IPType.LIGHT;
    private PhotoInfo mPhotoInfo = null;

    /**
     * Rotation angle. Unit: degree.
     */
    public static int mAngle; // in degree

    private byte[] mRawImage = null;

    /**
     * For CLIP, null asks the native Hough call to find the borders, and a non-null array is
     * passed straight to clipImage. LIGHT_AND_CLIP needs it non-null with at most eight entries,
     * because it copies the values into an array of length eight.
     */
    private float[] mRect; // in case of manual clip.

    private Bitmap mOutputBitmap;
    /**
     * Written on the worker thread and read in onPostExecute; AsyncTask makes the background
     * writes visible there.
     */
    private boolean mbSuccess = false;

    /**
     * Create a new image editing task.
     * 
     * @param aIpType
     *            edit type
     * @param aPhotoInfo
     *            photo information
     * @param aRectF
     *            manual borders
     * @param aMessageHandler
     *            handler for message
     * @param aOutBinaryPath
     *            output binary image path
     * @param aIsLight
     *            <true> if the original image is light color background and
     *            false if the original image is dark color background.
     */

    public ImageEditTask(final IPType aIpType, final PhotoInfo aPhotoInfo, final float[] aRectF, Handler aMessageHandler, String aOutBinaryPath, boolean aIsLight) {
        // aPhotoInfo is dereferenced at once, so passing null throws here and not when the task
        // runs.
        mPhotoInfo = aPhotoInfo;
        mFilePath = mPhotoInfo.mColorPath;
        mIPType = aIpType;
        mRect = aRectF;
        mMessageHandler = aMessageHandler;
        mOutBinaryPath = aOutBinaryPath;
        mIsLight = aIsLight;
        // Every edit re-encodes its result as JPEG at this maximum quality.
        mDefaultJpgQulity = 100;
    }

    @Override
    protected Long doInBackground(final Long... params) {
        // The Long params passed to execute are ignored; only the constructor's state decides the
        // work.
        switch (mIPType) {
            case LIGHT:
                return light();

            case CLIP:
                return clip(mRect);

            case ROTATE:
                rotate();
                // rotate returns nothing, so its flag becomes the code: true gives 0 and false
                // gives 1.
                return mbSuccess ? 0L : 1L;

            case LIGHT_AND_CLIP:
                 return autoClipAndLight(mOutBinaryPath, mIsLight);

            default:
                break;
        }
        // Reached by NONE, which touches no file.
        mbSuccess = true;
        return 0L;
    }


    private void rotate() {
        OutputStream out = null;
        boolean lbRotated = false;
        Bitmap bmp = null;

        // A zero angle counts as success without reading or writing the file.
        if (mAngle == 0) {
            mbSuccess = true;
            return;
        }

        // A missing source file returns early and leaves mbSuccess false.
        if (!new File(mFilePath).exists()) {
            return;
        }

        bmp = PPUtility.loadBitmap(mFilePath, 1);
        Bitmap rotBmp = null;

        if (bmp != null) {
            rotBmp = ImageProcessingLib.rotateImage(bmp, mAngle);
            if (rotBmp != null) {
                try {
                    File file = new File(mFilePath);
                    if (file.exists()) {
                        // Opening the stream truncates the original file, so an exception while
                        // compressing leaves it incomplete.
                        out = new FileOutputStream(file);
                        rotBmp.compress(Bitmap.CompressFormat.JPEG, mDefaultJpgQulity, out);
                        out.close();
                        bmp.recycle();
                        rotBmp.recycle();
                        lbRotated = true;
                    }
                } catch (final Exception e) {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (final IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                    if (bmp != null) {
                        bmp.recycle();
                    }
                    if (rotBmp != null) {
                        rotBmp.recycle();
                    }
                    e.printStackTrace();
                }
            }
        }
        // Covers every failed case: a null decode, a null rotation, a vanished file or an
        // exception. Bitmaps and the stream are released again, and mbSuccess stays false.
        if (!lbRotated) {
          if (bmp != null) {
              bmp.recycle();
          }
          if (rotBmp != null) {
              rotBmp.recycle();
          }
          if (out != null) {
              try {
                  out.close();
              } catch (final IOException e) {
                  e.printStackTrace();
              }
          }
          return;
        }
        mbSuccess = true;
        if (bmp != null) {
            bmp.recycle();
        }
    }

    private long clip(final float[] aRectF) {
        OutputStream out = null;
        mRawImage = ImageProcessingLib.getJpegBuffer(mFilePath);

        if (mRawImage == null) {
            return 1;
        }

        // Filled by the native call only when no manual rectangle was given; otherwise it stays
        // all zeros and is not used.
        int[] sourcePoints = new int[8];

        if (aRectF == null && mRawImage != null) {
            JNISDK_ENHANCE.HoughTrans_Color(mRawImage, 1, sourcePoints);
        }

        if (mRawImage != null) {
            if (aRectF == null) {
                // clipImage takes floats, so each detected int is widened, for example 37 becomes
                // 37.0f.
                float[] lfPoints = new float[8];
                for (int i = 0; i < 8; i++) {
                    lfPoints[i] = sourcePoints[i];
                }
                mOutputBitmap = ImageProcessingLib.clipImage(mRawImage, lfPoints, mFilePath);

            } else {
                mOutputBitmap = ImageProcessingLib.clipImage(mRawImage, aRectF, mFilePath);
            }

            // A failed clip returns before the file is opened, so the original is left untouched.
            if (mOutputBitmap == null) {
                return 1;
            }

            try {
                File file = new File(mFilePath);
                // If the file was removed in the meantime, the bitmap is freed and success stays
                // false.
                if (file.exists()) {
                    out = new FileOutputStream(file);
                    mOutputBitmap.compress(Bitmap.CompressFormat.JPEG, mDefaultJpgQulity, out);
                    out.close();
                    mOutputBitmap.recycle();
                    mbSuccess = true;
                } else {
                    mOutputBitmap.recycle();
                }
            } catch (final Exception e) {
                if (out != null) {
                    try {
                        out.close();
                    } catch (final IOException e1) {
                        e1.printStackTrace();
                    }
                }
                e.printStackTrace();
            }

        }
        return 1;
    }

    private long light() {
        mRawImage = ImageProcessingLib.getJpegBuffer(mFilePath);
        OutputStream out = null;

        if (mRawImage != null) {
            // lightImage gets both the decoded buffer and the path of the same file.
            mOutputBitmap = ImageProcessingLib.lightImage(mRawImage, mFilePath);

            if (mOutputBitmap == null) {
                return 1;
            }

            try {
                File file = new File(mFilePath);
                if (file.exists()) {
                    out = new FileOutputStream(file);
                    mOutputBitmap.compress(Bitmap.CompressFormat.JPEG, mDefaultJpgQulity, out);
                    out.close();
                    mOutputBitmap.recycle();
                    mbSuccess = true;
                }

                // Success needs both an existing file and a finished write; a missing file returns
                // 1 without an exception.
                if (!mbSuccess) {
                    return 1;
                } else {
                    return 0;
                }

            } catch (final Exception e) {
                if (out != null) {
                    try {
                        out.close();
                    } catch (final IOException e1) {
                        e1.printStackTrace();
                    }
                }
                // The isRecycled check stops a second recycle when the exception came after the
                // recycle in the try block.
                if (mOutputBitmap != null) {
                    if (!mOutputBitmap.isRecycled()) {
                        mOutputBitmap.recycle();
                    }
                }
                e.printStackTrace();
                mbSuccess = false;
                return 1;
            }
        } else {
            mbSuccess = false;
        }
        return 1;
    }

    private long autoClipAndLight(String aOutBinaryPath, boolean aIsLight) {
        int ret = -1;
        mRawImage = ImageProcessingLib.getJpegBuffer(mFilePath);
        if (mRawImage != null) {
            int[] minHull_points = new int[8];
            // Each float is cut to an int by the cast, for example 12.7f becomes 12; a null mRect
            // throws here.
            for (int i = 0; i < mRect.length; i ++) {
                minHull_points[i] = (int)mRect[i];
            }
            ret = ImageProcessingLib.clipAndLight(mRawImage, minHull_points, mFilePath, aOutBinaryPath, aIsLight);
            // Any non-negative native result counts as success; a negative result or an unreadable
            // file gives 1.
            if (ret >= 0) {
                mbSuccess = true;
                return 0;
            }
        }
        mbSuccess = false;
        return 1;
    }

    @Override
    protected void onPostExecute(final Long aResult) {
        // Runs on the UI thread and ignores aResult. With no handler, the outcome is dropped
        // without notice.
        if (mMessageHandler != null) {
            if (mbSuccess) {
                mMessageHandler.sendEmptyMessage(R.id.image_processing_finish);
            } else {
                mMessageHandler.sendEmptyMessage(R.id.image_processing_fail);
            }
        }
    }

}
