/*
 * A FrameLayout that transforms its drawing through a display matrix built from three parts: a
 * base matrix taken from the first canvas it draws on, a zoom matrix, and an offset matrix. On
 * every draw, centerImage maps the view bounds through the current display matrix and adds a
 * translation to the offset matrix. That translation keeps the content centered or pinned to the
 * view edges. The combined matrix is then concatenated onto the canvas. Nothing in this class
 * writes mZoomMatrix or mIsScale.
 */
package com.zenvetia.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ZoomLayout extends FrameLayout {
	public Matrix mBaseMatrix = new Matrix();
	public Matrix mOffsetMatrix = new Matrix();

	public Matrix mDisplayMatrix = new Matrix();
	public Matrix mZoomMatrix = new Matrix();

	public boolean mIsScale = false;
	public float mScale = 1;
	public float mBaseScale = 1;
	public float mBaseScaleX = 1;
	public float mBaseScaleY = 1;
	
	private boolean isGetCanvas = false;
	public ZoomLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setStaticTransformationsEnabled(true);
	}

	public ZoomLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setStaticTransformationsEnabled(true);
	}

	public ZoomLayout(Context context) {
		super(context);
		setStaticTransformationsEnabled(true);
	}

	public void invalidate() {
		super.invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// The base matrix is captured only on the first draw, so later draws reuse that first
		// canvas transform.
		if (!isGetCanvas) {
			mBaseMatrix = canvas.getMatrix();
			isGetCanvas = true;
		}

		centerImage(true, true);

		// The concat comes after super.onDraw, so it affects only what is drawn on this canvas
		// afterwards.
		canvas.concat(getImageViewMatrix());
	}

	protected void centerImage(boolean aHorizontal, boolean aVertical) {
		float width = getWidth();
		float height = getHeight();
		RectF r = new RectF(0, 0, width, height);

		getImageViewMatrix().mapRect(r);

		// The edges are compared with exact float equality.
		if (this.mIsScale
				&& ((r.right == getWidth()) || (r.left == 0))) {
			getParent().requestDisallowInterceptTouchEvent(false);
		}

		width = r.width();
		height = r.height();

		float deltaX = 0, deltaY = 0;
		if (aHorizontal) {
			int viewWidth = getWidth();
			// For example, a view 100 wide with mapped content 50 wide at left 10 gives deltaX =
			// 25 - 10 = 15, which centers the content.
			if (width < viewWidth)
				deltaX = (viewWidth - width) / 2 - r.left;
			else if (r.left > 0)
				deltaX = -r.left;
			else if (r.right < viewWidth)
				deltaX = viewWidth - r.right;
		}

		if (aVertical) {
			int viewHeight = getHeight();
			if (height < viewHeight)
				deltaY = (viewHeight - height) / 2 - r.top;
			else if (r.top > 0)
				deltaY = -r.top;
			else if (r.bottom < viewHeight)
				deltaY = getHeight() - r.bottom;
		}

		// The offset accumulates across draws instead of being reset.
		mOffsetMatrix.postTranslate(deltaX, deltaY);
	}

	public Matrix getImageViewMatrix() {
		// The same Matrix instance is rebuilt and returned on every call.
		mDisplayMatrix.set(mBaseMatrix);
		mDisplayMatrix.postConcat(mZoomMatrix);
		mDisplayMatrix.postConcat(mOffsetMatrix);
		return mDisplayMatrix;
	}
}
