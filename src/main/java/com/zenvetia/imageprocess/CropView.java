/*
 * Keeps a crop frame in bitmap pixels over a bitmap that is drawn scaled to fit and centred in the
 * view. updateMatrix builds the bitmap-to-view matrix and its inverse whenever the bitmap or the
 * view size changes. onDraw maps the frame forward to draw it, while onTouchEvent maps touches
 * back to bitmap pixels, so nearestCorner and drag work in the frame's own units. A touch-down
 * picks a corner or the whole frame, and each move applies only the change since the previous
 * event.
 */
package com.zenvetia.imageprocess;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a bitmap fitted into the view with a crop frame over it. Dragging near a corner moves that
 * corner, dragging inside the frame moves the frame. The frame is kept in bitmap pixels.
 */
public class CropView extends View {
    /**
     * Smallest width and height, in bitmap pixels, that a corner drag can leave; moving the whole
     * frame keeps its size as it is.
     */
    private static final int MIN_SIZE = 16;

    private Bitmap mBitmap;
    private final RectF mCrop = new RectF();
    private final Matrix mMatrix = new Matrix();
    /**
     * View-to-bitmap mapping, rebuilt together with mMatrix; touch handling reads it on every
     * event.
     */
    private final Matrix mInverse = new Matrix();
    private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mShadePaint = new Paint();
    /**
     * Corner index from nearestCorner while a corner is being dragged, or -1 when the whole frame
     * moves or no gesture is under way.
     */
    private int mCorner = -1;
    /**
     * Previous touch position in bitmap pixels, so each move applies only the step since the last
     * event.
     */
    private float mLastX;
    private float mLastY;

    public CropView(Context context) {
        super(context);
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setStrokeWidth(4);
        mFramePaint.setColor(Color.GREEN);
        mShadePaint.setColor(0x99000000);
    }

    /**
     * A new bitmap; the frame covers the whole of it, or its centred square when aSquare is set.
     */
    public void setBitmap(Bitmap aBitmap, boolean aSquare) {
        mBitmap = aBitmap;
        float w = aBitmap.getWidth();
        float h = aBitmap.getHeight();
        if (aSquare) {
            float side = Math.min(w, h);
            // Example: a 400x300 bitmap gives side 300 and the frame (50, 0, 350, 300).
            mCrop.set((w - side) / 2, (h - side) / 2, (w + side) / 2, (h + side) / 2);
        } else {
            mCrop.set(0, 0, w, h);
        }
        // The matrix depends on the bitmap size, so it is rebuilt here; onSizeChanged rebuilds it
        // again once the view has its real size.
        updateMatrix();
        invalidate();
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    /**
     * The frame in bitmap pixels, inside the bitmap.
     */
    public Rect getCropRect() {
        Rect r = new Rect();
        // Rounds to whole pixels and clips to the bitmap bounds, so the result can be passed
        // straight to Bitmap.createBitmap.
        mCrop.round(r);
        r.intersect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        return r;
    }

    public void setCropRect(RectF aRect) {
        mCrop.set(aRect);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    private void updateMatrix() {
        if (mBitmap == null) {
            return;
        }
        // CENTER scales uniformly and centres the image: a 400x300 bitmap in an 800x800 view is
        // scaled by 2 to 800x600, with 100 px left empty above and below.
        mMatrix.setRectToRect(new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        mMatrix.invert(mInverse);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmap == null) {
            return;
        }
        canvas.drawBitmap(mBitmap, mMatrix, null);
        // The four shade rectangles cover the fitted image outside the frame: full-width bands
        // above and below it, and side pieces only between the frame's top and bottom, so no area
        // is darkened twice.
        RectF image = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        RectF frame = new RectF(mCrop);
        mMatrix.mapRect(image);
        mMatrix.mapRect(frame);
        canvas.drawRect(image.left, image.top, image.right, frame.top, mShadePaint);
        canvas.drawRect(image.left, frame.bottom, image.right, image.bottom, mShadePaint);
        canvas.drawRect(image.left, frame.top, frame.left, frame.bottom, mShadePaint);
        canvas.drawRect(frame.right, frame.top, image.right, frame.bottom, mShadePaint);
        canvas.drawRect(frame, mFramePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mBitmap == null) {
            return false;
        }
        // Working in bitmap pixels keeps the corner reach, MIN_SIZE and clamping the same however
        // large the bitmap is drawn.
        float[] p = {event.getX(), event.getY()};
        mInverse.mapPoints(p);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mCorner = nearestCorner(p[0], p[1]);
                mLastX = p[0];
                mLastY = p[1];
                // Returning true on the down event is what makes the view receive the move events
                // that follow.
                return true;
            case MotionEvent.ACTION_MOVE:
                drag(p[0] - mLastX, p[1] - mLastY);
                mLastX = p[0];
                mLastY = p[1];
                invalidate();
                return true;
            // Up, cancel and every other action end the gesture, so the next move cannot continue
            // an old corner drag.
            default:
                mCorner = -1;
                return true;
        }
    }

    /**
     * 0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right; -1 when no corner is within a tenth
     * of the bitmap's shorter side.
     */
    private int nearestCorner(float x, float y) {
        // Example: a 400x300 bitmap gives a reach of 30 px. Corners are checked in index order, so
        // when several lie within reach of a small frame, the lowest index wins.
        float reach = Math.min(mBitmap.getWidth(), mBitmap.getHeight()) / 10f;
        float[][] corners = {{mCrop.left, mCrop.top}, {mCrop.right, mCrop.top},
                {mCrop.left, mCrop.bottom}, {mCrop.right, mCrop.bottom}};
        for (int i = 0; i < corners.length; i++) {
            if (Math.hypot(corners[i][0] - x, corners[i][1] - y) <= reach) {
                return i;
            }
        }
        return -1;
    }

    private void drag(float dx, float dy) {
        float w = mBitmap.getWidth();
        float h = mBitmap.getHeight();
        if (mCorner < 0) {
            // Limits the step so the frame stays within 0..w and 0..h; with left at 10 and dx of
            // -25, dx becomes -10.
            dx = Math.max(-mCrop.left, Math.min(dx, w - mCrop.right));
            dy = Math.max(-mCrop.top, Math.min(dy, h - mCrop.bottom));
            mCrop.offset(dx, dy);
            return;
        }
        // Corners 0 and 2 own the left edge and corners 1 and 3 the right. Each edge is held by
        // the bitmap bound and by the opposite edge less MIN_SIZE.
        if (mCorner == 0 || mCorner == 2) {
            // Example: with right at 100, left cannot pass 84, whatever dx is.
            mCrop.left = Math.max(0, Math.min(mCrop.left + dx, mCrop.right - MIN_SIZE));
        } else {
            mCrop.right = Math.min(w, Math.max(mCrop.right + dx, mCrop.left + MIN_SIZE));
        }
        if (mCorner == 0 || mCorner == 1) {
            mCrop.top = Math.max(0, Math.min(mCrop.top + dy, mCrop.bottom - MIN_SIZE));
        } else {
            mCrop.bottom = Math.min(h, Math.max(mCrop.bottom + dy, mCrop.top + MIN_SIZE));
        }
    }
}
