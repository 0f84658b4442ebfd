/*
 * A BitmapTexture whose bitmap is drawn on demand: getBitmap allocates an ARGB_8888 bitmap at the
 * set size, keeps a Canvas over it in mCanvas, and lets the subclass onDraw paint it.
 */
package com.zenvetia.camera.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;

abstract class CanvasTexture extends BitmapTexture {
	protected Canvas mCanvas;

	public CanvasTexture(int aWidth, int aHeight) {
		setSize(aWidth, aHeight);
	}

	@Override
	protected void freeBitmap(Bitmap aBitmap) {
		if (aBitmap != null)
			aBitmap.recycle();
	}

	@Override
	protected Bitmap getBitmap() {
		Bitmap bitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
		mCanvas = new Canvas(bitmap);
		onDraw(mCanvas, bitmap);
		return bitmap;
	}

	protected abstract void onDraw(Canvas aCanvas, Bitmap aBitmap);
}
