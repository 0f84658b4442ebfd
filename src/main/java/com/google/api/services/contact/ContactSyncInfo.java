package com.google.api.services.contact;

import com.google.gdata.data.DateTime;

/**
 * One row of the Google contacts list as the sync reads it before fetching whole contacts: the
 * contact's id, ETag, last edit, whether it was deleted, and its card-image property.
 */
public class ContactSyncInfo {
	private String mContactID;
	private String mContactETag;
	private DateTime mModifiedTime;
	private boolean mIsDelete;
	private String mImageInfo;

	public void setContactID(String aContactID) { mContactID = aContactID; }
	public void setContactETag(String aETag) { mContactETag = aETag; }
	public void setModifiedTime(DateTime aTime) { mModifiedTime = aTime; }
	public void setIsDelete(boolean aIsDelete) { mIsDelete = aIsDelete; }
	public void setImageInfo(String aImageInfo) { mImageInfo = aImageInfo; }
}
