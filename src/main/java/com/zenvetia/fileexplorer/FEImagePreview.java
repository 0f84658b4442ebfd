/*
 * Shows one bitmap fitted into the view and lets the user pan it, pinch it and double-tap it to
 * zoom. The drawn transform is built on demand from three matrices applied in order. The first is
 * a fit-and-center base set when an image is assigned. The second is a zoom scaled about a pivot
 * by gestures. The third is an offset that collects panning and the edge corrections centerImage
 * makes on every draw. onTouchEvent updates the zoom and offset state and invalidates, then onDraw
 * recenters and draws. Touch handling also tells the parent whether it may intercept, so a zoomed
 * image keeps drags that an unzoomed one lets through.
 */
package com.zenvetia.fileexplorer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * The FEImagePreview class provides a preview function.
 */
public class FEImagePreview extends RelativeLayout
{
    // Last touch position
    private int mLastXTouchPos = 0;
    private int mLastYTouchPos = 0;
    
    /**
     * Image being shown. This view recycles it in clear and when setCardImage replaces it with a
     * different bitmap.
     */
    private Bitmap mBitmap = null;
    /**
     * Fits the whole bitmap into the view and centers it, computed from the view size when
     * setCardImage runs.
     */
    private Matrix mBaseMatrix = new Matrix();
    /**
     * Accumulates translations from panning and centerImage, plus the 2x scale from setZoomIn.
     * setCardImage resets it.
     */
    private Matrix mOffsetMatrix = new Matrix();
    /**
     * Shared output of getImageViewMatrix, rebuilt on every call, so callers must not keep it
     * across calls.
     */
    private Matrix mDisplayMatrix = new Matrix();
    /**
     * Holds only the latest zoom. It is reset and rebuilt from mScale each time, never multiplied
     * onto itself.
     */
    private Matrix mZoomMatrix = new Matrix();
    private Paint mPaint = new Paint();

    /**
     * 0 means no gesture, 1 a one-finger drag and 2 a pinch. Only 1 and 2 change the image on
     * ACTION_MOVE.
     */
    private int mTouchMode = 0;
    private PointF mTouchStart = new PointF();
    private PointF mMidStart = new PointF();
    /**
     * Finger spacing at the previous pinch step. Each pinch step scales by new spacing over this
     * value, then stores the new spacing here.
     */
    private float mOldDist = 0;
    private float mNewDist = 0;
    /**
     * Current zoom factor. Pinching clamps it to at least 1.0 and at most 2.0, and double-tap
     * toggles it between 1.0 and 2.0.
     */
    private float mScale = 1.0f;
    private boolean mIsScale = false;
    
    /**
     * Time of the last single tap that counts toward a double tap. A value of -1 means no tap has
     * been recorded yet.
     */
    public long mLastTouchTime = -1;

    private Bitmap mAnimationBitmap = null;
    private boolean mIsZoomIn = false;
    /**
     * Count of fingers down, reset to 0 on ACTION_UP. While it is 2, moves stop the parent from
     * intercepting.
     */
    private int nNumberPoints = 0;

    /**
     * Sole constructor. Instantiate something with XML.
     * 
     * @param context: Interface to the global information about an application
     *            environment
     * @param attrs: A collection of attributes, as found associated with a tag
     *            in an XML document
     */
    public FEImagePreview(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Draw the background and the image with the current matrix.
     * 
     * @param canvas: The canvas on which the view is drawn
     */
    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        canvas.drawColor(getResources().getColor(R.color.Image_Preview_Background_Color));

        if ( mBitmap == null ) {
            return;
        }
        // Make sure our paint is set up correctly
        mPaint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG
                | Paint.DITHER_FLAG);

        centerImage(true, true);

        if ( !mBitmap.isRecycled() ) {
            canvas.drawBitmap(mBitmap, getImageViewMatrix(), mPaint);
        }
    }

    /**
     * Process the events generated from the touch and drag of the image.
     * 
     * @param event: The type of touch event.
     * @return true for success process.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if ( mBitmap != null ) {
            int nXTouchPos = (int) event.getX();
            int nYTouchPos = (int) event.getY();
    
            // Masking drops the pointer index bits, so a second finger shows up as
            // ACTION_POINTER_DOWN whichever finger it is.
            switch ( event.getAction() & MotionEvent.ACTION_MASK ) {
                case MotionEvent.ACTION_DOWN:
                    nNumberPoints = 1;
                    mLastXTouchPos = nXTouchPos;
                    mLastYTouchPos = nYTouchPos;
                    mOldDist = FECommonUtility.getSpacing(event);
                    mTouchStart.set(event.getX(), event.getY());
                    // Every new press starts as a drag and forgets any earlier pinch.
                    mTouchMode = 1;
    
                    // A zoomed image claims the gesture so the parent does not scroll. An unzoomed
                    // one lets the parent take it.
                    if ( mIsScale ) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    } else {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
    
                    // DoubleClick event
                    long nCurrentTime1 = System.currentTimeMillis();
                    if ( mLastTouchTime == -1 ) {
                        mLastTouchTime = nCurrentTime1;
                    } else {
                        long nTimeInterval = nCurrentTime1 - mLastTouchTime;
                        // A press less than 250 ms after the recorded one is a double tap.
                        // mLastTouchTime is not updated here, so the next press is still measured
                        // against that same earlier time.
                        if ( nTimeInterval < 250 ) {
                            if ( mScale >= 2.0f ) {
                                mScale = 1.0f;
                                mIsScale = false;
                            } else {
                                mScale = 2.0f;
                                mIsScale = true;
                            }
                            mZoomMatrix.reset();
                            // The double-tap zoom pivots on the view center. For example, a
                            // 1080x1920 view scales about (540, 960).
                            mZoomMatrix.postScale(mScale, mScale,
                                    getWidth() / 2, getHeight() / 2);
                            invalidate();
                            // Returning here skips the invalidate at the end of the method. The
                            // invalidate just above already schedules the redraw.
                            return true;
                        } else {
                            mLastTouchTime = nCurrentTime1;
                        }
                    }
    
                    // Map the touch point through the display matrix
                    float[] aPoints = new float[2];
                    aPoints[0] = nXTouchPos;
                    aPoints[1] = nYTouchPos;
                    mDisplayMatrix.mapPoints(aPoints);
                    break;
    
                case MotionEvent.ACTION_POINTER_DOWN: {
                    // Two fingers touch
                    nNumberPoints++;
                    mOldDist = FECommonUtility.getSpacing(event);
                    FECommonUtility.getMidPoint(mMidStart, event);
                    // Fingers 10 px apart or less are too close for a reliable ratio, so the mode
                    // stays a drag.
                    if ( mOldDist > 10f ) {
                        // There are two fingers now
                        mTouchMode = 2;
                    }
                }
                    break;
                case MotionEvent.ACTION_MOVE: {
                    if ( nNumberPoints == 2 ) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    // One finger touch
                    if ( mTouchMode == 1 ) {
                        int nScrollX = 0;
                        int nScrollY = 0;
                        // A last X of 0 is treated as having no previous position, so that move
                        // produces no scroll.
                        if (mLastXTouchPos == 0) {
                        	nScrollX = 0;
                            nScrollY = 0;
                        } else {
                            nScrollX = nXTouchPos - mLastXTouchPos;
                            nScrollY = nYTouchPos - mLastYTouchPos;
                        }
                        
                        mLastXTouchPos = nXTouchPos;
                        mLastYTouchPos = nYTouchPos;

                        if (nScrollX != 0 || nScrollY != 0) {
                            final RectF oBitmapRect = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
                            final Matrix displayMatrix = getImageViewMatrix();
                            if (displayMatrix != null) {
                                displayMatrix.mapRect(oBitmapRect);
                            }
                            
                            // Panning is only allowed when the mapped image is larger than the
                            // view in width or height. Otherwise centerImage would undo it on the
                            // next draw anyway.
                            if (oBitmapRect.width() > getWidth()
                                    || oBitmapRect.height() > getHeight()) {
                                mOffsetMatrix.postTranslate(nScrollX, nScrollY);
                            }
                        }
                    } else if ( mTouchMode == 2 ) { // Two fingers
                        mNewDist = FECommonUtility.getSpacing(event);
                        float fLength = Math.abs(mNewDist - mOldDist);
                        // Changes of 10 px or less are ignored, which also keeps a near-zero
                        // divisor out of the ratio.
                        if ( mNewDist > 10f && fLength > 10f ) {
                            mIsScale = true;
                            float fScale = mNewDist / mOldDist;
                            // The ratio is added as a step, not multiplied. For example, spacing
                            // 100 to 150 gives ratio 1.5, so mScale goes from 1.0 to 1.5.
                            mScale += (fScale - 1.0f);
    
                            if ( mScale > 4.0f ) {
                                mScale = 4.0f;
                                mIsScale = true;
                            }
    
                            if ( mScale < 1.0f ) {
                                mScale = 1.0f;
                                mIsScale = false;
                            }
                            
                            // This cap runs after the 4.0 clamp, so the pinch zoom never goes
                            // above 2.0.
                            if (mScale >= 2.0f) {
                                mScale = 2.0f;
                            }
    
                            mZoomMatrix.reset();
                            // The pivot uses the midpoint between the fingers at the moment the
                            // second one went down horizontally, and the view center vertically.
                            mZoomMatrix.postScale(mScale, mScale, mMidStart.x,
                                    getHeight() / 2);
                            mOldDist = mNewDist;
                        }
                    }
                }
                    break;
                case MotionEvent.ACTION_POINTER_UP: {
                    // Lifting one of two fingers ends the pinch. The remaining finger does not pan
                    // until a new ACTION_DOWN.
                    mTouchMode = 0;
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                    break;
                case MotionEvent.ACTION_UP: {
                    getParent().requestDisallowInterceptTouchEvent(false);
                    nNumberPoints = 0;
                }
                    break;
            }
        }
        // Every event redraws and is consumed, even when no bitmap is set.
        invalidate();
        return true;
    }

    // ~ Set/Get methods ////////////////////////////////////////////
    /**
     * Return if zoom in and zoom out can be executed.
     * 
     * @return [true] can execute; [false] can't execute.
     */
    public boolean isScale()
    {
        // Reports zoomed only at 2.0 or above, which are the values double-tap and the pinch cap
        // produce.
        if ( mScale >= 2.0f ) {
            return true;
        }
        return false;
    }

    /**
     * Reset the scale to 1.0.
     */
    public void resetScale()
    {
        // The stored factor, the zoom flag and mZoomMatrix all return to the unzoomed state.
        mScale = 1.0f;
        mIsScale = false;
        mZoomMatrix.reset();
    }

    /**
     * Recycle the bitmap.
     */
    public void clear()
    {
        if (mAnimationBitmap != null) {
            mAnimationBitmap.recycle();
            mAnimationBitmap = null;
        }
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
    }

    /**
     * Set the card image information.
     * 
     * @param bitmap: business card image in Bitmap type
     */
    public void setCardImage(Bitmap bitmap)
    {
        if ( bitmap != null ) {
            // Passing the bitmap already shown skips recycling, so only the matrices are rebuilt.
            if ( mBitmap != bitmap ) {
                if ( mBitmap != null ) {
                    if ( !mBitmap.isRecycled() ) {
                        mBitmap.recycle();
                        mBitmap = null;
                    }
                }
                mBitmap = bitmap;
            }

            // The base matrix uses the view's current size. If the view has not been laid out yet,
            // both sizes are 0 and the scale becomes 0.
            setBaseMatrix(mBitmap, mBaseMatrix);

            // Clears any old pan so the new image starts at the fitted position. The zoom matrix
            // is kept, which is why callers use resetScale first.
            mOffsetMatrix.reset();
            if ( mIsZoomIn ) {
                setZoomIn();
            } else {
                invalidate();
            }
        } else {
            // With a null argument the current mBitmap is kept and drawn with an identity base.
            mBaseMatrix.reset();
            invalidate();
        }
    }

    /**
     * Zoom the image in by a factor of two around the view center.
     */
    public boolean setZoomIn()
    {
        if ( mBitmap != null ) {
            // The scale goes onto the offset matrix, not the zoom matrix, so it is separate from
            // mScale and from isScale.
            mOffsetMatrix.postScale(2.0f, 2.0f, getWidth() / 2.0f,
                    getHeight() / 2.0f);
            
            invalidate();

            return true;
        } else {
            return false;
        }
    }

    // /////////////////////////////////////////////////////////////

    /**
     * Setting the base matrix of the image.
     * 
     * @param oBitmap
     * @param oMatrix
     */
    private void setBaseMatrix(Bitmap oBitmap, Matrix oMatrix)
    {
        if ( oBitmap == null ) {
            return;
        }

        float nLayoutWidth = getWidth();
        float nLayoutHeight = getHeight();

        float nWidth = oBitmap.getWidth();
        float nHeight = oBitmap.getHeight();

        // Fit the image into the layout
        float nScaleX = nLayoutWidth / nWidth;
        float nScaleY = nLayoutHeight / nHeight;
        // The smaller ratio makes the whole image fit. For a 1080x1920 view and a 2000x1000
        // bitmap, the ratios are 0.54 and 1.92, so the scale is 0.54 and the image is 1080x540.
        float nScale = Math.min(nScaleX, nScaleY);

        // Center the image
        float dx = (nLayoutWidth - (nWidth * nScale)) / 2.0f;
        // Continuing that example, dx = 0 and dy = (1920 - 540) / 2 = 690, which centers the image
        // vertically.
        float dy = (nLayoutHeight - (nHeight * nScale)) / 2.0f;
        oMatrix.reset();
        oMatrix.setScale(nScale, nScale);
        oMatrix.postTranslate(dx, dy);
    }

    /**
     * Keep the image centered or aligned to the view edges.
     * 
     * @param bHorizontal
     * @param bVertical
     */
    protected void centerImage(boolean bHorizontal, boolean bVertical)
    {
        if ( mBitmap == null )
            return;
        float nImageWidth = mBitmap.getWidth();
        float nImageHeight = mBitmap.getHeight();

        float dx = 0;
        float dy = 0;

        float nLayoutWidth = getWidth();
        float nLayoutHeight = getHeight();

        RectF oBitmapRect = new RectF(0, 0, nImageWidth, nImageHeight);
        Matrix displayMatrix = getImageViewMatrix();
        displayMatrix.mapRect(oBitmapRect);
        
        // At a left or right edge while zoomed, the parent may intercept again, so further
        // horizontal drags can reach it.
        if (mIsScale && ( oBitmapRect.right == getWidth() || oBitmapRect.left == 0 )) {
            getParent().requestDisallowInterceptTouchEvent(false);
        }
        
        float nWidth = oBitmapRect.width();
        float nHeight = oBitmapRect.height();
        if ( bHorizontal ) {
            // A narrower image is centered, and a wider one is pulled so no gap shows at its
            // edges. For example, in a 1080-wide view a 540-wide image at left 100 gets dx = 270 -
            // 100 = 170.
            if ( nWidth < nLayoutWidth ) { // Center the image
                dx = (nLayoutWidth - nWidth) / 2.0f - oBitmapRect.left;
            } else if ( oBitmapRect.left > 0 ) {
                dx = -oBitmapRect.left;
            } else if ( oBitmapRect.right < nLayoutWidth ) {
                dx = nLayoutWidth - oBitmapRect.right;
            }
        }
        if ( bVertical ) {
            if ( nHeight < nLayoutHeight ) { // Center the image
                dy = (nLayoutHeight - nHeight) / 2.0f - oBitmapRect.top;
            } else if ( oBitmapRect.top > 0 ) {
                dy = -oBitmapRect.top;
            } else if ( oBitmapRect.bottom < nLayoutHeight ) {
                dy = getHeight() - oBitmapRect.bottom;
            }
        }
        // The corrections add to the existing offset. Because onDraw calls this on every frame,
        // pans that leave gaps are snapped back before drawing.
        mOffsetMatrix.postTranslate(dx, dy);
    }

    /**
     * Fetch the current matrix.
     * 
     * @return The matrix of the image
     */
    protected Matrix getImageViewMatrix()
    {
        mDisplayMatrix.set(mBaseMatrix);
        // Post-concatenation applies the zoom after the base fit and the offset last, so the
        // offset acts in view pixels. For that reason, pan deltas in touch pixels can be added to
        // it directly.
        mDisplayMatrix.postConcat(mZoomMatrix);
        mDisplayMatrix.postConcat(mOffsetMatrix);
        return mDisplayMatrix;
    }

}
