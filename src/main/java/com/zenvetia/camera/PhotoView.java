package com.zenvetia.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.widget.ImageView;

/**
 * Shows the picture at a path fitted to the view; leftRotate/rightRotate turn it by a quarter,
 * and getImageViewMatrix gives the matrix it is drawn with.
 */
public class PhotoView extends ImageView {

    private Bitmap mBitmap;
    private int mDegrees = 0;
    private final Matrix mMatrix = new Matrix();

    public PhotoView(Context context, String path) {
        super(context);
        setScaleType(ScaleType.MATRIX);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        // keep the picture to about 2 megapixels on screen
        while ((long) (options.outWidth / options.inSampleSize) * (options.outHeight / options.inSampleSize) > 2000000L) {
            options.inSampleSize *= 2;
        }
        mBitmap = BitmapFactory.decodeFile(path, options);
        setImageBitmap(mBitmap);
    }

    public Matrix getImageViewMatrix() {
        return new Matrix(mMatrix);
    }

    public void leftRotate() {
        mDegrees = (mDegrees + 270) % 360;
        fit();
    }

    public void rightRotate() {
        mDegrees = (mDegrees + 90) % 360;
        fit();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        fit();
    }

    private void fit() {
        if (mBitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float bw = mBitmap.getWidth();
        float bh = mBitmap.getHeight();
        boolean sideways = mDegrees % 180 != 0;
        float scale = Math.min(getWidth() / (sideways ? bh : bw), getHeight() / (sideways ? bw : bh));
        mMatrix.reset();
        mMatrix.postTranslate(-bw / 2, -bh / 2);
        mMatrix.postRotate(mDegrees);
        mMatrix.postScale(scale, scale);
        mMatrix.postTranslate(getWidth() / 2f, getHeight() / 2f);
        setImageMatrix(mMatrix);
        invalidate();
    }
}
