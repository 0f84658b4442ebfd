package com.zenvetia.bcr.worldcard.models.batch;

/**
 * One image side of a queued card: side (0 = front), rotation, zoom, image processing and
 * recognition language.
 */
public class ModelInfo {
	public int mCardSide;
	public int mAngle;
	public int mZoomSize;
	public int mImageProcessType;
	public int mRecogLang;
}
