package com.zenvetia.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose picture turns with the device: setDegree(n) draws it turned n degrees
 * counter-clockwise about its centre, so the icon stays upright while the screen is held fixed.
 */
public class RotateImageView extends ImageView {

    private int mDegree = 0;

    public RotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDegree(int degree) {
        int d = ((degree % 360) + 360) % 360;
        if (d != mDegree) {
            mDegree = d;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mDegree == 0) {
            super.onDraw(canvas);
            return;
        }
        int saveCount = canvas.save();
        canvas.rotate(-mDegree, getWidth() / 2f, getHeight() / 2f);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
