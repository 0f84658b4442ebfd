/*
 * A Texture that fills the requested rectangle with one fixed color; the overload without a size
 * draws nothing.
 */
package com.zenvetia.camera.ui;

class ColorTexture implements Texture {
	private int mColor;

	public ColorTexture(int aColor) {
		mColor = aColor;
	}

	@Override
	public void draw(GLRootView aGLRootView, int aX, int aY, int aWidth,
			int aHeight) {
		aGLRootView.drawColor(aX, aY, aWidth, aHeight, mColor);
	}

	@Override
	public void draw(GLRootView aGLRootView, int aX, int aY) {
	}
}
