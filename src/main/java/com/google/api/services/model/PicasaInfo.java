package com.google.api.services.model;

/**
 * One PicasaSync row: where a card side's image was uploaded.
 */
public class PicasaInfo {
	public String mRecordID;
	public String mCardID;
	public String mAlbumID;
	public String mPhotoID;
	public String mSelfLink;
	public String mExt1;
	public int mSide;
}
