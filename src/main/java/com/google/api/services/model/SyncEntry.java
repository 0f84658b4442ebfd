package com.google.api.services.model;

/**
 * Sync state of one local card or group and its Google counterpart (a GoogleContactSync or
 * GoogleGroupSync row). mStatus: 0 idle, 1 pending, 2 remote newer; mAction: 0 none, 1 update,
 * 2 add, 3 delete.
 */
public class SyncEntry {
	public String mLocalID;
	public String mGoogleID;
	public String mETag;
	public String mModifiedTime;
	public String mOrgTime;
	public String mExt1;
	public String mPhotoETag;
	public String mFrontETag;
	public String mRearETag;
	public String mName;
	public int mStatus;
	public int mAction;
	public boolean mIsSystem;
}
