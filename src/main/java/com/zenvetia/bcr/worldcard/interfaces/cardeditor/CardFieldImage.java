/*
 * Displays a card bitmap that the user can pan, pinch-zoom and double-tap-zoom, and can jump to
 * and outline a field rectangle given in full-resolution image coordinates. The view draws the
 * bitmap itself through one composed matrix: a zoom, then an offset translation in view pixels.
 * Each onDraw picks the layout. A pending first draw refits and centers. A pending field jump
 * rescales and moves to the field. Otherwise the offset is clamped so the image stays centered or
 * fills the view. Touch handlers only change the zoom and offset matrices and the flags, then
 * invalidate so that onDraw applies them.
 */
package com.zenvetia.bcr.worldcard.interfaces.cardeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.zenvetia.bcr.worldcard.managers.ImageManager;
import com.zenvetia.bcr.worldcard.outlook365.R;

/**
 * Nothing is drawn or handled until initial() supplies a bitmap; every method that touches the
 * image skips its work while mBitmap is null.
 */
public class CardFieldImage extends ImageView {

	private Bitmap mBitmap;
	private static final float MAX_SCALE = 4.0f;
	private static final float MIN_DISTANCE = 10f;
	private static final float SENSOR_DISTANCE = 10f;
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	private float mOldDist;
	/**
	 * Fit-to-view scale set by Initial; pinch zoom never goes below it and double tap toggles back
	 * to it.
	 */
	private float mBaseScale = 1;
	/**
	 * Current zoom. It is absolute during touch zooming, but moveToLocation stores a factor
	 * relative to the fit scale, which onDraw multiplies by mInitialScale.
	 */
	private float mScale = 1;
	private float mInitialScale = 1;
	private PointF mTouchStart = new PointF();
	private int mTouchMode;
	/**
	 * True once the image is zoomed past the fit scale or jumped to a field; while set, a touch
	 * down asks the parent not to intercept, so drags pan the image instead of scrolling the
	 * parent.
	 */
	private boolean mIsScale = false;
	/**
	 * Time in ms of the previous touch down, or -1 before the first; used to detect double taps.
	 */
	private long mLastTouchTime = -1;
	private int nNumberPoints;
	private Matrix mBaseMatrix = new Matrix();
	private Matrix mOffsetMatrix = new Matrix();
	private Matrix mDisplayMatrix = new Matrix();
	private Matrix mZoomMatrix = new Matrix();
	private Matrix mInverse = new Matrix();
	/**
	 * View size captured at init, at reset and at each touch down; the double-tap pivot and the
	 * two-finger pan check use it.
	 */
	private int mZoomLayoutWidth, mZoomLayoutHeight;
	private float[] mTempXY = new float[2];
	private PointF mXYPoint = new PointF();
	private PointF mMidStart = new PointF();
	private int mLastXTouchPos, mLastYTouchPos;
	private Paint mPaint = new Paint();
	private Point mPrevTouch = new Point();
	private boolean mIsFirst = true; // Place the image to the location
	private boolean mIsGotoLocation = false; // It needs to consider to scale
	private RectF mHeightLineRectF;
	private Paint mRectPaint;
	/**
	 * Same field rectangle as mFieldRealRect, mapped once into view pixels in moveToLocation to
	 * size the jump zoom.
	 */
	private float[] mTargetRectForScaleRate = new float[4];
	/**
	 * Field rectangle as left, top, right, bottom in bitmap pixels; onDraw maps it every frame to
	 * draw the outline.
	 */
	private float[] mFieldRealRect = new float[4];
	/**
	 * Downsampling factor of the shown bitmap; field rectangles are divided by it, so with 2 a
	 * field left edge of 400 becomes bitmap pixel 200.
	 */
	private int mInSampleSize = 2;
	private boolean mHasTouchField = false;
	private boolean mIsDefaultFrontImage = true; // The default display of the image from ex. CardEditActivity
	private boolean mIsCurrentFrontImage = true; // Change the current image
	private boolean mIsCenterHorizontal = true;
	private boolean mIsCenterVertical = true;


	/**
	 * Constructor
	 * @param context		: The context from the instance is created.
	 */
	public CardFieldImage(Context context) {
		super(context);
		setBackgroundColor(getResources().getColor(R.color.transparent));
	}

	public CardFieldImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void initial(Context context, Bitmap aBitmap, int aInSampleSize) {
		mInSampleSize = aInSampleSize;
		mBitmap = aBitmap;
		// The zoom set in init uses the current view size, which is 0 before layout; the first
		// onDraw still refits through Initial because mIsFirst starts true.
		init(context);
	}

	private void init(Context context) {

		if (mBitmap != null) {
			mHeightLineRectF = new RectF();

			mRectPaint = new Paint();
			mRectPaint.setStyle(Paint.Style.STROKE);
			mRectPaint.setStrokeWidth(ImageManager.convertDpToPixel(2, context));
			mRectPaint.setColor(getResources().getColor(R.color.background_cardviewer_image));

			setBackgroundColor(getResources().getColor(R.color.transparent));

			mZoomLayoutWidth = getWidth();
			mZoomLayoutHeight = getHeight();
			mScale = mBaseScale;
			/* reset zoom parameter */
			mZoomMatrix.reset();
			mZoomMatrix.postScale(mScale, mScale, getWidth() / 2,
					getHeight() / 2);

		}
	}

	@Override
	protected void onDraw(Canvas aCanvas) {
		super.onDraw(aCanvas);
		if (mBitmap != null) {

			// Field jump pending: the zoom is rebuilt as the relative factor from moveToLocation
			// times the fit scale. For example, a fit of 0.5 and a factor of 4 give an absolute
			// zoom of 2.0. The flag is cleared first, so later frames take the centering path.
			if ( !mIsFirst  && mIsGotoLocation) {
				mIsGotoLocation = false;
				// Needs a laid-out view and a live bitmap; the flag is already cleared, so a
				// skipped jump is not retried on a later frame.
				if (getWidth() > 0 && getHeight() > 0 && !mBitmap.isRecycled()) {
					mZoomMatrix.reset();
					mOffsetMatrix.reset();
					mScale = mScale * mInitialScale;
					mZoomMatrix.postScale(mScale, mScale, getWidth() / 2, getHeight() / 2 );
					goToFieldLocation(mBitmap.getWidth(), mBitmap.getHeight());
				}
			} else if (!mIsFirst && !mIsGotoLocation) {
				// Every later frame re-clamps the offset, so a pan that leaves a gap is pulled
				// back on the same redraw.
				centerImage();
			} else if (mIsFirst) {
				// First draw, or the draw after resetImageAndCleanHighLine or setFrontImage: refit
				// to the view, then center.
				Initial();
				centerImage();
			}

			aCanvas.drawBitmap(mBitmap, getImageViewMatrix(), mPaint);
			// The outline is drawn only while the shown side matches the side the field was set
			// for.
			if (mHasTouchField && (mIsDefaultFrontImage == mIsCurrentFrontImage)) {
				RectF tmpRectF = new RectF(mFieldRealRect[0], mFieldRealRect[1],
						mFieldRealRect[2], mFieldRealRect[3]);
				float[] pts = new float[4];
				pts[0] = tmpRectF.left;
				pts[1] = tmpRectF.top;
				pts[2] = tmpRectF.right;
				pts[3] = tmpRectF.bottom;
				// Mapping just two corners is enough because the composed matrix only scales and
				// translates, so the outline follows every pan and zoom.
				getImageViewMatrix().mapPoints(pts);
				mHeightLineRectF.left = pts[0];
				mHeightLineRectF.top = pts[1];
				mHeightLineRectF.right = pts[2];
				mHeightLineRectF.bottom = pts[3];

				aCanvas.drawRect(mHeightLineRectF, mRectPaint);
			}
		}
	}

	protected void goToFieldLocation(float aBmpWidth, float aBmpHeight) {
		if (mBitmap != null) {

			// The offset was reset just before this call, so the mapped field reflects the zoom
			// alone. The field is then moved so it starts at the left or top edge and is centered
			// on its other axis. For example, a wide field mapped to top 500 and height 100 in a
			// 300-high view gives a centerBias of 100. Its top lands at y 100 and its left at x 0.
			RectF bitmapTmpRect = new RectF(0, 0, aBmpWidth, aBmpHeight);
			Matrix imageViewMatrix = getImageViewMatrix();
			RectF fieldRectf = new RectF(mFieldRealRect[0], mFieldRealRect[1],
					mFieldRealRect[2], mFieldRealRect[3]);

			imageViewMatrix.mapRect(fieldRectf);

			imageViewMatrix.mapRect(bitmapTmpRect);   // Image mapped rectangle

			// When a mapped image edge lies exactly on the view edge, the parent may take over the
			// gesture again.
			if (bitmapTmpRect.right == getWidth() || bitmapTmpRect.left == 0) {
				getParent().requestDisallowInterceptTouchEvent(false);
			}

			float fieldHeight = fieldRectf.bottom - fieldRectf.top;
			float fieldWidth = fieldRectf.right - fieldRectf.left;
			float centerBias;

			if (fieldWidth > fieldHeight) {
				centerBias = (getHeight() - fieldHeight) / 2;
				mOffsetMatrix.postTranslate(-fieldRectf.left, -(fieldRectf.top - centerBias));
			} else {
				centerBias = (getWidth() - fieldWidth) / 2;
				mOffsetMatrix.postTranslate(-(fieldRectf.left - centerBias), -fieldRectf.top);
			}
		}
	}


	/**
	 * Center the picture
	 */
	protected void centerImage() {

		// Builds one translation per axis. An axis smaller than the view is centered, or pinned
		// left or top when centering is off. A larger axis is pushed back so no edge shows empty
		// space. For example, view width 400 and image width 300 at left 20 give deltaX = 50 - 20
		// = 30.
		float deltaX = 0;
		float deltaY = 0;

		if (mBitmap != null) {

			float bmpWidth = mBitmap.getWidth();
			float bmpHeight = mBitmap.getHeight();

			RectF bitmapTmpRect = new RectF(0, 0, bmpWidth, bmpHeight);
			getImageViewMatrix().mapRect(bitmapTmpRect);  // Image mapped rectangle


			if (mIsScale && (bitmapTmpRect.right == getWidth() || bitmapTmpRect.left == 0)) {
				getParent().requestDisallowInterceptTouchEvent(false);
			}

			float width = bitmapTmpRect.width();  //Width-scale image
			float height = bitmapTmpRect.height();

			if (mIsCenterHorizontal) {
				// Width bias
				if (width < getWidth()) {
					deltaX = (getWidth() - width) / 2 - bitmapTmpRect.left;
				} else if (bitmapTmpRect.left > 0) {
					deltaX = -bitmapTmpRect.left;
				} else if (bitmapTmpRect.right < getWidth()) {
					deltaX = getWidth() - bitmapTmpRect.right;
				}
			} else {
				if (width < getWidth()) {
					deltaX = -bitmapTmpRect.left;
				} else if (bitmapTmpRect.left > 0) {
					deltaX = -bitmapTmpRect.left;
				} else if (bitmapTmpRect.right < getWidth()) {
					deltaX = getWidth() - bitmapTmpRect.right;
				}
			}

			if (mIsCenterVertical) {
				// Vertical bias
				if (height < getHeight()) {
					deltaY = (getHeight() - height) / 2 - bitmapTmpRect.top;
				} else if (bitmapTmpRect.top > 0) {
					deltaY = -bitmapTmpRect.top;
				} else if (bitmapTmpRect.bottom < getHeight()) {
					deltaY = getHeight() - bitmapTmpRect.bottom;
				}
			} else {
				if (height < getHeight()) {
					deltaY = -bitmapTmpRect.top;
				} else if (bitmapTmpRect.top > 0) {
					deltaY = -bitmapTmpRect.top;
				} else if (bitmapTmpRect.bottom < getHeight()) {
					deltaY = getHeight() - bitmapTmpRect.bottom;
				}
			}
			// Posted onto the existing offset, so user pans are kept and only corrected.
			mOffsetMatrix.postTranslate(deltaX, deltaY);
		}
	}


	/**
	 * Set the initial scale size and prevent the image from exceeding the boundary.
	 */
	private void Initial() {
		if (mBitmap != null && getWidth() > 0 && getHeight() > 0 && !mBitmap.isRecycled()) {
			// Obtain the scale ratio of fitting width and height
			float scaleWidth = (float) getWidth() / mBitmap.getWidth();
			float scaleHeight = (float) getHeight() / mBitmap.getHeight();
			if (scaleWidth > scaleHeight) { // Choose a smaller zoom to avoid beyond the screen size
				scaleWidth = scaleHeight;
			}
			mBaseScale = scaleWidth;
			mInitialScale = scaleWidth;
			mScale = scaleWidth;

			mZoomMatrix.reset();
			// Offset is cleared so earlier pans do not carry over into the refit.
			mOffsetMatrix.reset();
			mZoomMatrix.postScale(mBaseScale, mBaseScale, getWidth() / 2, getHeight() / 2);
		}
	}

	private Matrix getImageViewMatrix() {   //######*****Don't modify any place of it!!******
		// Composes base, then zoom, then offset, so offsets are in view pixels after scaling. The
		// shared mDisplayMatrix is rebuilt in place on each call; moveToLocation and getRealPoint
		// later read it as the most recently composed matrix.
		mDisplayMatrix.set(mBaseMatrix);
		mDisplayMatrix.postConcat(mZoomMatrix);
		mDisplayMatrix.postConcat(mOffsetMatrix);
		return mDisplayMatrix;
	}

	/**
	 * Reset highlight and image size
	 */
	public void resetImageAndCleanHighLine() {
		if (mBitmap != null) {
			// Makes the next onDraw refit and center, dropping any zoom and pan.
			mIsFirst = true;
			mZoomLayoutWidth = getWidth();
			mZoomLayoutHeight = getHeight();
			mScale = mBaseScale;
			/* reset zoom parameter */
			mZoomMatrix.reset();
			mZoomMatrix.postScale(mScale, mScale, getWidth() / 2, getHeight() / 2);
			mHasTouchField = false;
			invalidate();
		}
	}

	/**
	 * Set the direction of centering
	 *
	 * @param aIsCenterHorizontal true: set horizontally centered	   false: align to the left
	 * @param aIsCenterVertical   true: set vertically centered		   false: align to the top
	 */
	public void setCenterImage(boolean aIsCenterHorizontal, boolean aIsCenterVertical) {
		mIsCenterHorizontal = aIsCenterHorizontal;
		mIsCenterVertical = aIsCenterVertical;
	}

	public void setFrontImage(boolean aIsFrontImage) {
		// Only the shown side changes; the outline stays hidden while it differs from the side
		// given to moveToLocation.
		mIsCurrentFrontImage = aIsFrontImage;
		mIsFirst = true; // Ensure loading new images
		invalidate();
	}

	/**
	 * Sets the center parameter according to the location of the touched field
	 *
	 * @param aRectF  The coordinates of the actual highlighted area
	 * @param toScale Whether to enlarge the mapping area, up to the maximum magnification of 4 times
	 */
	public void moveToLocation(boolean aIsFrontImage, Rect aRectF, boolean toScale) {

		if (mBitmap != null) {

			/*Initialize setting, let it calculate display strategy*/
			Initial();

			// Refits and centers first so the field is measured against the fit-scale display.
			centerImage();

			mIsScale = true;
			mIsFirst = false;
			mIsGotoLocation = toScale;
			mHasTouchField = true;
			mIsDefaultFrontImage = aIsFrontImage;
			mIsCurrentFrontImage = aIsFrontImage;

			// Calculate the original rectangle of compressed image and trace scale
			mFieldRealRect[0] = aRectF.left / mInSampleSize;
			mFieldRealRect[1] = aRectF.top / mInSampleSize;
			mFieldRealRect[2] = aRectF.right / mInSampleSize;
			mFieldRealRect[3] = aRectF.bottom / mInSampleSize;

			mTargetRectForScaleRate[0] = aRectF.left / mInSampleSize;
			mTargetRectForScaleRate[1] = aRectF.top / mInSampleSize;
			mTargetRectForScaleRate[2] = aRectF.right / mInSampleSize;
			mTargetRectForScaleRate[3] = aRectF.bottom / mInSampleSize;

			/* Get mapped rectangle */
			mDisplayMatrix.mapPoints(mTargetRectForScaleRate);

			if (toScale) { // Amplification scale and specify some special status of projected image
				// Both axes above 1 take the smaller ratio, both below 1 take the larger one, and
				// a mixed pair takes the one below 1. For example, a 100x50 field in a 400x300
				// view gives 4 and 6, so 4. A ratio of exactly 1 matches no branch and keeps the
				// fit scale set by Initial.
				float tmpScaleWidth = getWidth() / (mTargetRectForScaleRate[2] - mTargetRectForScaleRate[0]);
				float tmpScaleHeight = getHeight() / (mTargetRectForScaleRate[3] - mTargetRectForScaleRate[1]);

				if (tmpScaleWidth > 1 && tmpScaleHeight > 1) {
					if (tmpScaleWidth > tmpScaleHeight) {
						mScale = tmpScaleHeight;
					} else {
						mScale = tmpScaleWidth;
					}
				} else if (tmpScaleWidth < 1 && tmpScaleHeight < 1) {
					if (tmpScaleWidth < tmpScaleHeight) {
						mScale = tmpScaleHeight;
					} else {
						mScale = tmpScaleWidth;
					}
				} else if (tmpScaleWidth > 1 && tmpScaleHeight < 1) {
					mScale = tmpScaleHeight;
				} else if (tmpScaleWidth < 1 && tmpScaleHeight > 1) {
					mScale = tmpScaleWidth;
				}

				/* However if the scale beyond great again specified a maximum of 4.0 */
				if (mScale > MAX_SCALE) {
					mScale = MAX_SCALE;
				}

			} else {
				// Without scaling, onDraw takes the centering path and keeps the fit zoom from
				// Initial.
				mScale = 1;
			}

			// Scale and load the line again
			invalidate();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent aEvent) {

		// Masking strips the pointer index so secondary pointer events match the cases below.
		switch (aEvent.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				nNumberPoints = 1;
				// Once touched, onDraw stops refitting and only clamps.
				mIsFirst = false;
				zoomAndDragDown(aEvent);
				break;

			case MotionEvent.ACTION_UP:
				zoomAndDragUP(MotionEvent.ACTION_UP, aEvent);
				break;

			case MotionEvent.ACTION_POINTER_UP:
				zoomAndDragUP(MotionEvent.ACTION_POINTER_UP, aEvent);
				break;

			case MotionEvent.ACTION_POINTER_DOWN:
				nNumberPoints += 1;
				mOldDist = getSpacing(aEvent);
				getMidPoint(mMidStart, aEvent);
				// Zoom mode starts only when the two fingers are more than 10 px apart; otherwise
				// the mode stays DRAG from the down event.
				if (mOldDist > MIN_DISTANCE) {
					mTouchMode = ZOOM;
				}
				break;

			case MotionEvent.ACTION_MOVE:
				zoomAndDragMove(aEvent);
				break;
		}
		// Every event is consumed and redrawn, so onDraw clamps the result right away.
		invalidate();
		return true;
	}

	private void zoomAndDragDown(MotionEvent aEvent) {
		if (mBitmap != null) {
			// Maps the touch into bitmap coordinates through the inverse of the last composed
			// matrix.
			getRealPoint(aEvent);

			mZoomLayoutWidth = getWidth();
			mZoomLayoutHeight = getHeight();

			int x = (int) aEvent.getX();
			int y = (int) aEvent.getY();
			mLastXTouchPos = x;
			mLastYTouchPos = y;
			mOldDist = getSpacing(aEvent);
			mTouchStart.set(aEvent.getX(), aEvent.getY());
			mTouchMode = DRAG;

			if(mIsScale){
				getParent().requestDisallowInterceptTouchEvent(true);
			}else{
				getParent().requestDisallowInterceptTouchEvent(false);
			}

			long now = System.currentTimeMillis();
			// A second down within 250 ms of the previous one counts as a double tap.
			if (mLastTouchTime != -1 && (now - mLastTouchTime) < 250) {
				// Zoom on double-click
				mZoomMatrix.reset();

				// Compute the position of pre-intervene and intervene
				float postY = (y / (float) mZoomLayoutHeight)
						* mBitmap.getHeight();
				// The pivot is the touch position as a fraction of the view, times the bitmap
				// size. For example, x 200 in a 400-wide view over an 800-wide bitmap gives a
				// pivot of 400.
				float postX = (x / (float) mZoomLayoutWidth)
						* mBitmap.getWidth();

				// Determine if the current scale is the basic scale then change the magnification and center it
				if (mScale != mBaseScale) {
					mScale = mBaseScale;
				} else {
					mScale = MAX_SCALE;
				}

				// Only the zoom matrix is rebuilt; the current offset is kept.
				mZoomMatrix.postScale(mScale, mScale, postX, postY);

			}
			// Updated on every down, so three quick taps toggle twice.
			mLastTouchTime = now;
		}
	}

	private void zoomAndDragMove(MotionEvent aEvent) {

		int x = (int) aEvent.getX();
		int y = (int) aEvent.getY();
		int dX = 0, dY = 0;
		if (mBitmap != null) {

			if (nNumberPoints == 2) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}

			if (mTouchMode == DRAG) { /* drag mode */

				/* Set the correct displacement */
				if (mLastXTouchPos != 0) {
					// While the stored x is 0, no delta is taken and this step only records the
					// position.
					dX = x - mLastXTouchPos;
					dY = y - mLastYTouchPos;
				}

				mLastXTouchPos = x;
				mLastYTouchPos = y;

				if (dX != 0 || dY != 0) {

					RectF bitmapTmpRect = new RectF(0, 0,
							mZoomLayoutWidth, mZoomLayoutHeight);
					Matrix imageViewMatrix = getImageViewMatrix();
					if (imageViewMatrix != null) {
						imageViewMatrix.mapRect(bitmapTmpRect);
					}
					// Pan in view pixels; onDraw clamps it afterwards.
					mOffsetMatrix.postTranslate(dX, dY);
				}
			} else if (mTouchMode == ZOOM) { /* zoom mode */

				float newDist = getSpacing(aEvent);
				float df = Math.abs(newDist - mOldDist);

				// Needs the fingers over 10 px apart and the spacing changed by over 10 px since
				// the last applied step, which filters out jitter.
				if (newDist > MIN_DISTANCE && df > SENSOR_DISTANCE) {

					mIsScale = true;
					// Ratio of the new spacing to the old one. For example, 150 over 100 gives
					// 1.5, taking a zoom of 0.5 to 0.75.
					float scale = newDist / mOldDist;
					mOldDist = newDist;
					mScale *= scale;

					if (mScale > MAX_SCALE) {
						mScale = MAX_SCALE;
						mIsScale = true;
					}

					/* produce newly enlarged matrix */
					mZoomMatrix.reset();

					// Check that the scale is not less than the base scale
					if (mScale < mBaseScale) {
						// The zoom stops at the fit scale, and mIsScale is cleared so the parent
						// may scroll again.
						mScale = mBaseScale;
						mIsScale = false;
					}
					// The zoom is absolute and pivots on the midpoint where the pinch started.
					mZoomMatrix.postScale(mScale, mScale, mMidStart.x, mMidStart.y);
					// Zero marks that no midpoint is recorded, so the next pan step only records
					// one.
					mPrevTouch.x = 0;
					mPrevTouch.y = 0;

				} else {
					if(aEvent.getPointerCount() == 2){
						int dfx = (int) (aEvent.getX(0) + aEvent.getX(1))/2;
						int dfy = (int) (aEvent.getY(0) + aEvent.getY(1))/2;

						if ((mPrevTouch.x != 0 || mPrevTouch.y != 0)) {
							int deltaX = dfx - mPrevTouch.x;
							int deltaY = dfy - mPrevTouch.y;

							if (deltaX != 0 || deltaY != 0) {

								RectF bitmapTmpRect = new RectF(0, 0,
										mZoomLayoutWidth, mZoomLayoutHeight);
								Matrix imageViewMatrix = getImageViewMatrix();
								if (imageViewMatrix != null) {
									imageViewMatrix.mapRect(bitmapTmpRect);
								}
								// A view-sized rectangle maps wider or taller than the view only
								// when the zoom exceeds 1, so two-finger panning needs the image
								// zoomed in.
								if (bitmapTmpRect.width() > mZoomLayoutWidth
										|| bitmapTmpRect.height() > mZoomLayoutHeight) {
									mOffsetMatrix.postTranslate(deltaX, deltaY);
								}
							}
						}
						mPrevTouch.x = dfx;
						mPrevTouch.y = dfy;
						// Refreshing the spacing keeps slow drift during a pan from adding up to
						// the zoom threshold.
						mOldDist = getSpacing(aEvent);
					}
				}
			}
		}
	}

	private void zoomAndDragUP(int aUp, MotionEvent aEvent) {
		if (mBitmap != null) {
			switch (aUp) {
				case MotionEvent.ACTION_UP:
					// Last finger lifted: the parent may intercept again and the pointer count
					// restarts.
					getParent().requestDisallowInterceptTouchEvent(false);
					nNumberPoints = 0;
					getRealPoint(aEvent);
					break;
				/* When click two points in the termination */
				case MotionEvent.ACTION_POINTER_UP:
					// With one finger still down, the mode becomes NONE, so that finger neither
					// drags nor zooms until the next down.
					mTouchMode = NONE;
					getParent().requestDisallowInterceptTouchEvent(false);
					break;
			}
		}
	}

	private float getSpacing(MotionEvent aEvent) {
		// With one pointer, the result is the touch's distance from the view's top-left corner.
		float xx = aEvent.getX();
		float yy = aEvent.getY();
		if (aEvent.getPointerCount() > 1) {
			xx = aEvent.getX(0) - aEvent.getX(1);
			yy = aEvent.getY(0) - aEvent.getY(1);
		}
		return (float) Math.sqrt(xx * xx + yy * yy);
	}

	/**
	 * Calculate the midpoint of the two contact points.
	 */
	private void getMidPoint(PointF aPoint, MotionEvent aEvent) {
		float x = aEvent.getX(0) + aEvent.getX(1);
		float y = aEvent.getY(0) + aEvent.getY(1);
		aPoint.set(x / 2, y / 2);
	}

	/**
	 * calculate x, y coordinates
	 */
	private void getRealPoint(MotionEvent aEvent) {

		mInverse.reset();
		// If the matrix cannot be inverted, invert fails and mInverse stays the identity from
		// reset.
		mDisplayMatrix.invert(mInverse);
		mTempXY[0] = aEvent.getX();
		mTempXY[1] = aEvent.getY();
		mInverse.mapPoints(mTempXY);
		// Truncated to whole bitmap pixels.
		mXYPoint.x = (int) mTempXY[0];
		mXYPoint.y = (int) mTempXY[1];
	}
}
