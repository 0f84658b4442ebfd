package com.zenvetia.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Holds the camera preview at the given aspect ratio (width / height of the preview on screen: the
 * picture's height / width, as the preview is turned 90 degrees), as large as fits.
 */
public class PreviewFrameLayout extends FrameLayout {

    private double mAspectRatio = 3.0 / 4.0;

    public PreviewFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAspectRatio(double ratio) {
        if (ratio <= 0.0) {
            throw new IllegalArgumentException();
        }
        if (mAspectRatio != ratio) {
            mAspectRatio = ratio;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int width = MeasureSpec.getSize(widthSpec);
        int height = MeasureSpec.getSize(heightSpec);
        if (width > 0 && height > 0) {
            if (width / mAspectRatio > height) {
                width = (int) (height * mAspectRatio + .5);
            } else {
                height = (int) (width / mAspectRatio + .5);
            }
            widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthSpec, heightSpec);
    }
}
