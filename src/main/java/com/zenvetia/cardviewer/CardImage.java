/*
 * Shows one bitmap that the user can pan, pinch-zoom and double-tap-zoom, drawing it itself
 * through a matrix built from three parts: a base fit-to-view matrix, a zoom matrix scaled about a
 * touch point, and an offset matrix for panning and centering. onTouchEvent updates the zoom and
 * offset parts and invalidates, and onDraw then re-centers the image and draws it with the
 * combined matrix. While zoomed it asks the parent not to intercept touches, and it lets go at
 * gesture end or at an image edge so an enclosing pager can take over. A separate touch listener
 * tells taps from drags to post show or hide messages.
 */
package com.zenvetia.cardviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.zenvetia.bcr.worldcard.outlook365.R;

public class CardImage extends RelativeLayout{
	
	//double Tap
	public long mLastTouchTime = -1;
	/**
	 * Last touch position, used for pan deltas; an x of 0 is taken as no previous position.
	 */
	private int mLastXTouchPos = 0;
	private int mLastYTouchPos = 0;

	private Bitmap mBitmap = null;
	/**
	 * Fits the bitmap inside the view; recomputed in setCardImage.
	 */
	private Matrix mBaseMatrix = new Matrix();
	/**
	 * Accumulates pan drags and the per-draw centering shifts; reset when a new bitmap is set.
	 */
	private Matrix mOffsetMatrix = new Matrix();
	/**
	 * Scratch matrix overwritten by each getImageViewMatrix call.
	 */
	private Matrix mDisplayMatrix = new Matrix();
	/**
	 * Holds only the current mScale about a pivot; it is rebuilt from scratch each time, not
	 * accumulated.
	 */
	private Matrix mZoomMatrix = new Matrix();
	private Handler mShowHideToolHandler = null;

	private Paint mPaint = new Paint();

	/**
	 * 0 is none, 1 is one-finger pan, 2 is pinch zoom.
	 */
	private int mTouchMode = 0;
	
	
	private PointF mTouchStart = new PointF();
	private PointF mMidStart = new PointF();
	private float mOldDist = 0.0f;
	private float mNewDist = 0.0f;
	/**
	 * Zoom factor applied by mZoomMatrix, kept between 1 and 4 by the touch handling.
	 */
	private float mScale = 1.0f;
	/**
	 * True while zoomed above 1, which makes a new touch keep the parent from intercepting.
	 */
	private boolean mIsScale = false;
	/**
	 * Pixels a touch may travel on either axis and still count as a tap in the show/hide listener.
	 */
	private static final int MAX_DISTANCE = 50;
	
	private Bitmap mAnimationBitmap = null;
	
	private boolean mIsZoomIn = false;
	private int nNumberPoints = 0;
	
	
	private CardImage mCardImage = null;
	private Bitmap mCardBitmap = null;
	private boolean mIsLoading = false;
	private boolean mIsShowActionBar = true;
	private int mStartX = 0;
	private int mStartY = 0;
	
	/**
	 * When a udm_loadbusinesscard_finish message arrives, applies mCardBitmap to mCardImage with
	 * the scale reset, then clears mIsLoading.
	 */
	private Handler mHandler = new Handler()
    {
        public void handleMessage(final Message aMessage)
        {
            if(aMessage.what == R.id.udm_loadbusinesscard_finish){
            	
                if(mCardBitmap != null && mCardImage != null){
                	mCardImage.resetScale();
                	mCardImage.setCardImage(mCardBitmap);
                }
                mIsLoading = false;
            }
        }

    };

	public CardImage(final Context aContext, final AttributeSet aAttrs) {
		super(aContext, aAttrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		if(mBitmap != null){
			final int iX = (int)event.getX();
			final int iY = (int)event.getY();

			// Masking strips the pointer index so a second finger's down and up events match the
			// POINTER cases.
			final int iAction = event.getAction() & MotionEvent.ACTION_MASK;
			switch (iAction) {
			
				case MotionEvent.ACTION_DOWN:{	
					
					nNumberPoints = 1;
					
					mLastXTouchPos = iX;
					mLastYTouchPos = iY;	
					mOldDist = CommonUtility.getSpacing(event);
					mTouchStart.set(event.getX(), event.getY());
					mTouchMode = 1;
					// The parent pager may intercept only when the image is not zoomed.
					if(mIsScale)
		               getParent().requestDisallowInterceptTouchEvent(true);
					else
		               getParent().requestDisallowInterceptTouchEvent(false);
					
					final long currentTimestamp = System.currentTimeMillis();
					
					// a second tap within 250 ms toggles between full and normal zoom
					if(mLastTouchTime != -1 && (currentTimestamp - mLastTouchTime) < 250){
						
						// Any zoom below 4 jumps to 4 and full zoom returns to 1; the rebuilt
						// matrix scales about the tap point.
						if(mScale >= 4.0f){
							mScale = 1.0f;
							mIsScale = false;
						}else{
							mScale = 4.0f;
							mIsScale = true;
						}	
						mZoomMatrix.reset();
						mZoomMatrix.postScale(mScale, mScale, iX, iY);

						invalidate();
					}else{
						// A toggling tap leaves the stored time alone, so later taps are still
						// measured from the first tap of the pair.
						mLastTouchTime = currentTimestamp;
					}
					break;
				}
				case MotionEvent.ACTION_MOVE:{
					
					if(nNumberPoints == 2 )
						getParent().requestDisallowInterceptTouchEvent(true);
				
					if(mTouchMode == 1){
						
						int iDeltaX = 0;
						int iDeltaY = 0;
						// An x of 0 means there is no earlier point, so the first move causes no
						// jump.
						if (mLastXTouchPos == 0) {
							iDeltaX = 0;
							iDeltaY = 0;
						} else {
							iDeltaX = iX - mLastXTouchPos;
							iDeltaY = iY - mLastYTouchPos;
						}
						
						mLastXTouchPos = iX;
						mLastYTouchPos = iY;
						if (iDeltaX != 0 || iDeltaY != 0) {
							// Left bottom and right top in image view coordinate
							final RectF rectRegion = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
		
							final Matrix matrix = this.getImageViewMatrix();
							if (null != matrix)
								matrix.mapRect(rectRegion);

							// Panning applies only when the mapped image is larger than the view
							// on some axis; centerImage in onDraw then pulls it back inside the
							// view edges.
							if (rectRegion.width() <= getWidth() && rectRegion.height() <= getHeight()) {
								// don't need scroll
							}else {
								// need scroll
								mOffsetMatrix.postTranslate(iDeltaX, iDeltaY);
							}
						}

						
							
					}else if(mTouchMode == 2){
						
						mNewDist = CommonUtility.getSpacing(event);
						float fScaleDiff = Math.abs(mNewDist-mOldDist);
						// Changes of 10 px or less are ignored, so the scale moves in steps. For
						// example, spacing going from 100 to 150 multiplies mScale by 1.5.
						if(mNewDist > 10f && fScaleDiff > 10f){
							mIsScale = true;
							float staticScale = mNewDist / mOldDist;
							
							mScale = mScale * staticScale;//Real Time change 
							
							if(mScale > 4.0f){
								mScale = 4.0f;
								mIsScale = true;
							}
							if(mScale < 1.0f){
								mScale = 1.0f;
								mIsScale = false;
							}							
							mZoomMatrix.reset();
							// The pivot is the midpoint captured when the second finger went down,
							// not the live midpoint.
							mZoomMatrix.postScale(mScale, mScale, mMidStart.x, mMidStart.y);
							// Keep the next step relative to the current distance so zooming in works after zooming out.
							mOldDist = mNewDist;
						}						
					}
					
					break;
				}
				case MotionEvent.ACTION_POINTER_DOWN:

					nNumberPoints++;

					
					mOldDist = CommonUtility.getSpacing(event);	
					CommonUtility.getMidPoint(mMidStart, event);	
					// Fingers 10 px apart or closer stay in pan mode, which also keeps the pinch
					// ratio's divisor above 10.
					if(mOldDist > 10f){
						mTouchMode = 2;//zoom mode
					}
					
					break;
					
				case MotionEvent.ACTION_POINTER_UP:
					// End the pinch and let the parent intercept touches again.
					mTouchMode = 0;
					getParent().requestDisallowInterceptTouchEvent(false);
					break;
					
				case MotionEvent.ACTION_UP:
					getParent().requestDisallowInterceptTouchEvent(false);
					
					nNumberPoints = 0;
					break;
			}
		}
		// Every event is consumed, even with no bitmap, so this view receives the whole gesture.
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		canvas.drawColor(this.getResources().getColor(R.color.image_background));

		if (mBitmap == null)
			return;

		mPaint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);

		// Centering must run before getImageViewMatrix below so this frame uses the corrected
		// offset.
		centerImage(true, true);	
		// A recycled bitmap cannot be drawn, so it is skipped.
		if (!mBitmap.isRecycled()) {
			canvas.drawBitmap(mBitmap, getImageViewMatrix(), mPaint);
		}

	}

	protected void centerImage(boolean horizontal, boolean vertical) {

		if (mBitmap == null)
			return;

		float deltaX = 0, deltaY = 0;

		float nImageWidth = mBitmap.getWidth();
		float nImageHeight = mBitmap.getHeight();

		// Left bottom and right top in image view coordinate
		final RectF rectRegion = new RectF(0, 0, nImageWidth, nImageHeight);

		getImageViewMatrix().mapRect(rectRegion);
		
		if(mIsScale){
			// When the zoomed image touches the left or right edge, let the parent
			// intercept touch events so it can move to the next page.
			if(rectRegion.right == getWidth() || rectRegion.left == 0) 
				getParent().requestDisallowInterceptTouchEvent(false);
		}
		
		float height = rectRegion.height();
		float width = rectRegion.width();

		if (horizontal) {
			
			float start = 0;
			float end = getWidth();
			// On each axis a smaller image is centered, and a larger one is shifted only to close
			// a gap at the near or far edge. In a view 1080 wide, a mapped width of 800 at left
			// 100 gives (1080-800)/2-100 = 40, and a width of 2000 at left 50 gives -50.
			if (width < end) {
				deltaX = (end - start - width) / 2 - rectRegion.left;
			} else if (rectRegion.left > start) {
				deltaX = -rectRegion.left;
			} else if (rectRegion.right < end) {
				deltaX = end - rectRegion.right;
			}
		}

		if (vertical) {
			float start = 0;
			float end = getHeight();
			if (height < end) {
				// is vertical alignment center
				
				deltaY = (end - start - height) / 2 - rectRegion.top;
			} else if (rectRegion.top > start) {
				deltaY = -rectRegion.top;
			} else if (rectRegion.bottom < end) {
				deltaY = end - rectRegion.bottom;
			}
		}

		// The shift accumulates in mOffsetMatrix, so later pans start from the corrected position.
		mOffsetMatrix.postTranslate(deltaX, deltaY);
		

	}
	
	protected Matrix getImageViewMatrix() {
		// The order is base, then zoom, then offset, so panning moves in screen pixels after
		// zooming. Callers get the shared instance, which the next call overwrites.
		mDisplayMatrix.set(mBaseMatrix);
		mDisplayMatrix.postConcat(mZoomMatrix);
		mDisplayMatrix.postConcat(mOffsetMatrix);
		return mDisplayMatrix;
	}
	public boolean isScale(){
		// True only at full zoom, the level that a double tap or the pinch clamp reaches.
		if(mScale >= 4.0f){
			return true;
		}
		return false;
	}	
	public void resetScale(){
		// Only the value changes; mZoomMatrix keeps its transform until the next double tap or
		// pinch rebuilds it.
		mScale = 1.0f;
	}
	public void clear() {
		// Recycled bitmaps can no longer be drawn; nulling the field makes onDraw stop after the
		// background.
		if (mAnimationBitmap != null) {
			mAnimationBitmap.recycle();
			mAnimationBitmap = null;
		}
		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}
	}
	public void setCardImage(Bitmap aBitmap){
		
		if(aBitmap == null)
			Log.d("20160215cardLog", "aBitmap=null" );
		else
			Log.d("20160215cardLog", "aBitmap!=null" );
			
		// A non-null bitmap is fitted to the current view size with panning cleared. Null clears
		// only the base matrix and keeps the previous mBitmap.
		if(aBitmap != null){
			
			if (mBitmap != aBitmap)
				mBitmap = aBitmap;
			
			setBaseMatrix(aBitmap, mBaseMatrix);
			mOffsetMatrix.reset();

			// With mIsZoomIn set, a 2x zoom about the view center is applied to the offset matrix.
			if (mIsZoomIn) {
				setZoomIn();
			}else {
				invalidate();
			}			
		}else{
			mBaseMatrix.reset();
			invalidate();
		}
		
	}
	
	private void setBaseMatrix(Bitmap bitmap, Matrix matrix) {

		if (bitmap == null) {
			return;
		}
		final float fPaddingRight = 0;
		final float fPaddingLeft = 0;
		final float fPaddingTop = 0;
		final float fPaddingBottom = 0;

		float viewWidth = getWidth() - (fPaddingLeft + fPaddingRight);
		float viewHeight = getHeight() - (fPaddingTop + fPaddingBottom);
		float w = bitmap.getWidth();
		float h = bitmap.getHeight();
		// Uses the smaller ratio so the whole bitmap fits, then centers it in the leftover space.
		// A 2000x1000 bitmap in a 1080x1920 view scales by 0.54 to 1080x540 and shifts down
		// (1920-540)/2 = 690. The ratio comes from getWidth and getHeight, so the view must
		// already be laid out.
		float fScale = Math.min(viewWidth / w, viewHeight / h);
		float fTokenWidth = viewWidth - (w * fScale);
		float fTokenHeight = viewHeight - (h * fScale);
		float dx = fTokenWidth / 2 + fPaddingLeft;
		float dy = fTokenHeight / 2 + fPaddingTop;
		matrix.reset();
		matrix.setScale(fScale, fScale);
		matrix.postTranslate(dx, dy);
	}
	public boolean setZoomIn() {
		if (mBitmap != null) {
			mOffsetMatrix.postScale(2, 2, getWidth() / 2.0f, getHeight() / 2.0f);
			invalidate();
			return true;
		}
		return false;
	}
	
	public void gc() {
		try {
			
			// Recycles only a live bitmap; the field is cleared either way.
			if (mBitmap != null && !mBitmap.isRecycled()) {
				mBitmap.recycle();
				mBitmap = null;
				
				
			}
			mBitmap = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * PageFragment passes this same view, so the listener below sees its touches before
	 * onTouchEvent does.
	 */
	public void setComponentControl(CardImage aCardImage){
		
		mCardImage = aCardImage;		
		
		if(mCardImage != null){
			
			mCardImage.requestFocus();
			
			mCardImage.setOnTouchListener(new OnTouchListener()
			{
				@Override
				public boolean onTouch(final View aView, final MotionEvent aEvent) {
					
					// Compares the unmasked action, so a second finger's down or up matches none
					// of these branches. A release far from the down point hides the toolbar; a
					// near one-pointer release shows it.
					if(aEvent.getAction() == MotionEvent.ACTION_UP){
						if(mIsShowActionBar){
							final int iEndX = (int)aEvent.getX();
							final int iEndY = (int)aEvent.getY();
	
							int iDistanceX = Math.abs(iEndX - mStartX);
							int iDistanceY = Math.abs(iEndY - mStartY);
							if (Math.max(iDistanceX, iDistanceY) >= MAX_DISTANCE) {
								runShowHideToolHandler(false);
								mIsShowActionBar = false;
							} else {
								if(aEvent.getPointerCount() == 1){
									runShowHideToolHandler(true);
								}
	
							}
						}

					}else if(aEvent.getAction() == MotionEvent.ACTION_MOVE){
						
						final int iEndX = (int)aEvent.getX();
						final int iEndY = (int)aEvent.getY();

						int iDistanceX = Math.abs(iEndX - mStartX);
						int iDistanceY = Math.abs(iEndY - mStartY);
						// Once a drag passes MAX_DISTANCE the toolbar is hidden and
						// mIsShowActionBar drops, so the later release does nothing.
						if (Math.max(iDistanceX, iDistanceY) >= MAX_DISTANCE) {
							runShowHideToolHandler(false);
							mIsShowActionBar = false;
						}
					}else if(aEvent.getAction() == MotionEvent.ACTION_DOWN){
						// Each new press re-arms the tap test from this point.
						mIsShowActionBar = true;
						mStartX = (int)aEvent.getX();
						mStartY = (int)aEvent.getY();
					}
					// Returning false lets onTouchEvent still handle pan and zoom.
					return false;
				}
			});
		}
		
	}
	/**
	 * 顯示與隱藏工具列
	 *
	 * @param mIsShow
	 */
	private void runShowHideToolHandler(final boolean mIsShow)
	{
		if (mShowHideToolHandler != null)
	    {
	        // A what of 1 asks to show the toolbar and 0 asks to hide it; nothing is sent while no
	        // handler is set.
	        final Message aMessage = new Message();
	        if (mIsShow)
	            aMessage.what = 1;
	        else
	            aMessage.what = 0;
	        mShowHideToolHandler.sendMessage(aMessage);
	    }
	}
	
	public class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

		private static final int MIN_DISTANCE = 100;
        private static final int MIN_VELOCITY = 1000;
        
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,float velocityX, float velocityY) {

        	// At full zoom the fling goes straight to the default handling.
        	if(mCardImage.isScale())
                return super.onFling(e1, e2, velocityX, velocityY);
                
        	float moveHorizontal = e1.getX() - e2.getX();
        	if ( Math.abs(velocityX) > MIN_VELOCITY && !(moveHorizontal > MIN_DISTANCE)) {//向右滑動
        		float moveRight = e2.getX() - e1.getX();
        	}
        	return super.onFling(e1, e2,velocityX,velocityY); 
        }
	 }
	
}
