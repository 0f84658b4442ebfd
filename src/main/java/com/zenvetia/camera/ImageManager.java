package com.zenvetia.camera;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;

import com.zenvetia.bcr.JNISDK;
import com.zenvetia.bcr.worldcard.outlook365.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * This class provides functions for accessing local image files.
 */
public class ImageManager {

    private static final String TAG = "Camera";

    /**
     * The content provider uri of the external storage images.
     */
    static final private Uri STORAGE_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    
    /**
     * The bucket name of the CAMERA images.
     */
    static final public String CAMERA_IMAGE_BUCKET_NAME = Environment.getExternalStorageDirectory()
            .toString()
            + "/DCIM/Camera";

    
    /**
     * The bucket id of the CAMERA images.
     */
    @SuppressWarnings("unused")
    static final public String CAMERA_IMAGE_BUCKET_ID = getBucketId(CAMERA_IMAGE_BUCKET_NAME);

    /**
     * The image list param used to get an image list.
     */
    static public class ImageListParam implements Parcelable {

        /**
         * Builds params in code. The Parcel constructor below is only for CREATOR.
         */
        public ImageListParam() {
            // Do nothing.
        }

        /**
         * The location of the images.
         */
        public DataLocation mLocation;

        /**
         * INCLUDE_IMAGES or INCLUDE_VIDEOS.
         */
        public int mInclusion;

        /**
         * SORT_ASCENDING or SORT_DESCENDING.
         */
        public int mSort;

        /**
         * The bucket id of the picture/video.
         */
        public String mBucketId;

        /**
         * If true, going to load an empty list of pictures/video.
         */
        public boolean mIsEmptyImageList;

        public static final Creator<ImageListParam> CREATOR = new Creator<ImageListParam>() {

            @Override
            public ImageListParam createFromParcel(final Parcel aParcel) {
                return new ImageListParam(aParcel);
            }

            @Override
            public ImageListParam[] newArray(final int aSize) {
                return new ImageListParam[aSize];
            }
        };

        private ImageListParam(final Parcel aParcel) {
            // Fields are read in exactly the order writeToParcel writes them. The location travels
            // as its ordinal, so reordering DataLocation breaks parcels written with the old
            // order. An out-of-range value throws ArrayIndexOutOfBoundsException.
            mLocation = DataLocation.values()[aParcel.readInt()];
            mInclusion = aParcel.readInt();
            mSort = aParcel.readInt();
            mBucketId = aParcel.readString();
            mIsEmptyImageList = aParcel.readInt() != 0;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public String toString() {
            return String.format(
                    "ImageListParam{loc=%s,inc=%d,sort=%d,bucket=%s,empty=%b}",
                    mLocation, mInclusion, mSort, mBucketId, mIsEmptyImageList);
        }

        @Override
        public void writeToParcel(final Parcel aOut, final int aFlags) {
            // mLocation must be set before parcelling, or this line throws NullPointerException.
            aOut.writeInt(mLocation.ordinal());
            aOut.writeInt(mInclusion);
            aOut.writeInt(mSort);
            aOut.writeString(mBucketId);
            // The flag travels as an int, 1 or 0, and is read back as non-zero.
            aOut.writeInt(mIsEmptyImageList ? 1 : 0);
        }

    }

    /** Only accept images */
    public static final int INCLUDE_IMAGES = 1;

    /** Use ascending order */
    public static final int SORT_ASCENDING  = 1;

    /** Use descending order */
    public static final int SORT_DESCENDING = 2;

    /**
     * Only accept videos.
     */
    public static final int INCLUDE_VIDEOS = 1 << 2;

    /**
     * The location of the images.
     */
    public static enum DataLocation {
        /**
         * No media (empty).
         */
        NONE,

        /**
         * Images/videos from internal storage.
         */
        INTERNAL,

        /**
         * Images/videos from external storage.
         */
        EXTERNAL,

        /**
         * Images/videos from both internal and external storage.
         */
        ALL
    }


    /**
     * Default private constructor.
     */
    private ImageManager() {
        // Do nothing.
    }


    /**
     * Generate bucket id from bucket name.
     *
     * @param   aBucketName
     *          Bucket name.
     *
     * @return  Bucket id.
     */
    public static String getBucketId(final String aBucketName) {
        // Lower-cases before hashing, so "/A" and "/a" give the same id. Lower-casing uses the
        // default locale. A null name throws NullPointerException. The CAMERA_IMAGE_BUCKET_ID
        // initialiser calls this, so CAMERA_IMAGE_BUCKET_NAME must stay declared above it;
        // otherwise static initialisation would pass null.
        return String.valueOf(aBucketName.toLowerCase().hashCode());
    }

    static public void ensureOSXCompatibleFolder() {
        // mkdir creates only the last level, so this fails when DCIM itself is missing. Failure is
        // only logged.
        File dir = new File(Environment.getExternalStorageDirectory().toString() + "/DCIM/100ANDRO");
        if ((!dir.exists()) && (!dir.mkdir())) {
            Log.e(TAG, "create NNNAAAAA file: " + dir.getPath() +
                " failed");
        }
    }

    /**
     * Save a picture to the destination directory and notify the camera.
     *
     * @param  aContentResolver
     *         Content resolver.
     * @param  aTitle
     *         Image title.
     * @param  aDateTaken
     *         Date taken.
     * @param  aDirectory
     *         Destination directory.
     * @param  aFilename
     *         Image file name.
     * @param  aSource
     *         Bitmap source.
     * @param  aJpegData
     *         Jpeg data.
     * @param  aDegree
     *         Receives the orientation of the saved image.
     * @param  picRotate
     *         Rotation to apply to the saved jpeg, 0 for none.
     */
    public static void addImage(
            final ContentResolver aContentResolver, final String aTitle,
            final long aDateTaken, final String aDirectory,
            final String aFilename, final Bitmap aSource,
            final byte[] aJpegData, final int [] aDegree,
            final int picRotate) {

        // path is the name used for the EXIF read and the rotation below. An empty aDirectory
        // reduces it to the bare file name.
        String path = aDirectory + "/" + aFilename;
        FileOutputStream outfile = null;

        if (aDirectory != null && aDirectory.length() == 0 ) {
            path = aFilename;
        }

        try {
            try {
                File dir = new File(aDirectory);
                if (!dir.exists()) {
                    // The mkdirs result is ignored. A failure shows up as FileNotFoundException
                    // when the stream is opened.
                    dir.mkdirs();
                }
                File file = new File(path);
                outfile = new FileOutputStream(file);
                if (aSource != null) {
                    aSource.compress(Bitmap.CompressFormat.JPEG, 100, outfile);
                    // Bitmap.compress writes no EXIF orientation, so a bitmap source reports 0.
                    // Raw JPEG bytes keep whatever orientation tag they carry. aDegree must hold
                    // at least one element.
                    aDegree[0] = 0;
                } else {
                    outfile.write(aJpegData);
                    aDegree[0] = ImageManager.getExifOrientation(path);
                }
            } catch (final FileNotFoundException ex) {
                // Write errors are logged, and neither the message nor the rotation below runs.
                Log.w(TAG, ex);
                return;
            } catch (final IOException ex) {
                Log.w(TAG, ex);
                return;
            } finally {
                Util.closeSilently(outfile);
            }
            // Camera.mAddPageFinishHandler must be set, since both branches post to it. The
            // message is posted before the rotation below runs.
            if (!Camera.mIsDock) {
                Message message = new Message();
                message.what = R.id.camera_save_pic_dialog;
                Camera.mAddPageFinishHandler.sendMessage(message);
            } else {
                Message message = new Message();
                message.what = R.id.change_save_image_name;
                Camera.mAddPageFinishHandler.sendMessage(message);
            }
            // The rotation is applied to the closed file on disk. A picRotate of 0 skips the
            // rewrite.
            if (picRotate != 0) {
                byte[] lpAryDes = ImageProcessingLib.getJpegBuffer(path);
                JNISDK.JpegBufferRotation(lpAryDes, picRotate, path.getBytes());
            }
        } catch(Throwable t) {
            // Every Throwable, checked ones included, is rethrown unchanged and unwrapped.
            sneakyThrow(t);
        }
    }

    /**
     * The unchecked cast to T lets a checked Throwable escape a method that declares none, because
     * T is inferred as an unchecked type at the call site. The return type exists only for the
     * signature and is never reached.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T { throw (T) t; }

    /**
     * Read the exif data from the path and parse the orientation data
     * and return the orientation value.
     *
     * @param   aFilepath   The JPEG file path to read exif data.
     *
     * @return  0, 90, 180, 270.
     */
    public static int getExifOrientation(final String aFilepath) {
        final int degree = 0;
        ExifInterface exif = null;

        // Read EXIF.
        try {
            exif = new ExifInterface(aFilepath);
        } catch (final IOException ex) {
            Log.e("Camera", "cannot read exif", ex);
        }

        // Parse orientation EXIF tag.
        if (exif != null) {
            // -1 marks a missing tag. Normal, flipped and transposed orientations fall to the
            // default and give 0, as does an unreadable file.
            int val = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);

            if (val != -1) {
                switch (val) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    break;
                }
            }
        }

        return degree;
    }

    /**
     * Check if Media scanner is scanning images.
     *
     * @param   aContentResolver
     *          Content resolver.
     *
     * @return  true if it's scanning false otherwise (finished
     *          scanning).
     */
    public static boolean isMediaScannerScanning(final ContentResolver aContentResolver) {
        boolean result = false;
        Cursor cursor = query(aContentResolver, MediaStore.getMediaScannerUri(),
                new String[] {"volume"}, null, null, null);

        if (cursor != null) {
            // Scanning counts only when exactly one row comes back and its volume is "external".
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                result = ("external".equals(cursor.getString(0)));
            }

            cursor.close();
        }

        return result;
    }


    /**
     * Returns null when there is no resolver or the provider rejects the query, so every caller
     * must null-check.
     */
    private static Cursor query(
            final ContentResolver aContentResolver, final Uri aUri,
            final String[] aProjection, final String aSelection,
            final String[] aSelectionArgs, final String aSortOrder) {

        if (aContentResolver == null) {
            return null;
        }

        try {
            return aContentResolver.query(aUri, aProjection, aSelection,
                    aSelectionArgs, aSortOrder);
        } catch (final UnsupportedOperationException ex) {
            return null;
        }
    }

}
