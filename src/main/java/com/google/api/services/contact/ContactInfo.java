/*
 * A mutable holder that the sync fills one field at a time through setters and add calls, then
 * reads back through the getters. Each list is created once, is never null and is handed out by
 * reference, so a caller that adds to or clears a returned list changes this contact. The
 * card-image ids are set either from album and photo ids and drive ids, or all at once by
 * parserImageInfo from a text that getImageID wrote. The recognition languages are set only by
 * parserHideFieldInfo.
 */
package com.google.api.services.contact;

import android.content.Context;

import com.google.gdata.data.DateTime;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * One contact as the Google sync passes it between a card (SyncUtil) and a Google contact entry
 * (ContactsSync): the fields by kind, the card id, times, image links and the app's hidden fields.
 *
 * The card-image ids travel in one text (getImageID / parserImageInfo), "&FCI=album/photo*" for
 * the front and "&RCI=album/photo*" for the rear, or "&FGD=id*" / "&RGD=id*" for an image kept
 * on Google Drive. The hidden field "[ppext2]" carries "&FLANG=n*&RLANG=n*", the recognition
 * languages of the two sides (SyncUtil.getHideField writes it).
 */
public class ContactInfo {
	private String mCardID;
	private String mContactID;
	private String mContactETag;
	private String mPhotoETag;
	private String mPhotoLink;
	private DateTime mCreateTime;
	private DateTime mModifiedTime;
	/**
	 * Starts as "" and setNickName turns null into "", so getNickName never returns null.
	 */
	private String mNickName = "";
	private String mNote;
	private String mCompanySN;
	private ContactDateTimeInfo mBirthday;
	/**
	 * The raw bytes of the photo file, null until a setLogo call reads a file to its end.
	 */
	private byte[] mLogo;
	private boolean mChangeLink;
	private int mFrontRecogLang;
	private int mRearRecogLang;

	/**
	 * "album/photo" as setFrontCardImageID joins it, or whatever parserImageInfo found after
	 * "&FCI=".
	 */
	private String mFrontImageID;
	private String mRearImageID;
	/**
	 * Set by setGDriveID or parserImageInfo; null leaves the side out of getImageID.
	 */
	private String mFrontGDriveID;
	private String mRearGDriveID;
	/**
	 * Only setImageLink writes these; getImageLink returns null for a side never set.
	 */
	private String mFrontImageLink;
	private String mRearImageLink;

	/**
	 * Final and filled only through the add methods or through the returned references.
	 */
	private final ArrayList<ContactNameInfo> mNameFields = new ArrayList<ContactNameInfo>();
	private final ArrayList<ContactOrganizationInfo> mOrganizationFields = new ArrayList<ContactOrganizationInfo>();
	private final ArrayList<ContactAddressInfo> mAddressFields = new ArrayList<ContactAddressInfo>();
	private final ArrayList<ContactPhoneInfo> mPhoneFields = new ArrayList<ContactPhoneInfo>();
	private final ArrayList<ContactEmailInfo> mEmailFields = new ArrayList<ContactEmailInfo>();
	private final ArrayList<ContactImInfo> mIMFields = new ArrayList<ContactImInfo>();
	private final ArrayList<ContactUrlInfo> mUrlFields = new ArrayList<ContactUrlInfo>();
	private final ArrayList<ContactDateTimeInfo> mDateTimeFields = new ArrayList<ContactDateTimeInfo>();
	private final ArrayList<ContactCustom> mCustomFields = new ArrayList<ContactCustom>();
	private final ArrayList<ContactHideField> mHideFields = new ArrayList<ContactHideField>();
	private final ArrayList<String> mGroupMembership = new ArrayList<String>();

	public String getCardID() { return mCardID; }
	public void setCardID(String aCardID) { mCardID = aCardID; }
	public String getContactID() { return mContactID; }
	public void setContactID(String aContactID) { mContactID = aContactID; }
	public String getContactETag() { return mContactETag; }
	public void setContactETag(String aETag) { mContactETag = aETag; }
	public String getPhotoETag() { return mPhotoETag; }
	public void setPhotoETag(String aETag) { mPhotoETag = aETag; }
	public void setPhotoLink(String aLink) { mPhotoLink = aLink; }
	public DateTime getCreateTime() { return mCreateTime; }
	public void setCreateTime(DateTime aTime) { mCreateTime = aTime; }
	public DateTime getModifiedTime() { return mModifiedTime; }
	public void setModifiedTime(DateTime aTime) { mModifiedTime = aTime; }
	public String getNickName() { return mNickName; }
	public void setNickName(String aNickName) { mNickName = aNickName == null ? "" : aNickName; }
	public String getNote() { return mNote; }
	public void setNote(String aNote) { mNote = aNote; }
	public String getCompanySN() { return mCompanySN; }
	public void setCompanySN(String aCompanySN) { mCompanySN = aCompanySN; }
	public ContactDateTimeInfo getBirthday() { return mBirthday; }
	public void setBirthday(ContactDateTimeInfo aBirthday) { mBirthday = aBirthday; }
	public byte[] getLogo() { return mLogo; }
	public void setChangeLink(boolean aChangeLink) { mChangeLink = aChangeLink; }

	/** Recognition language of the front (true) or rear side, 0 when none was read. */
	public int getRecogLang(boolean aFront) { return aFront ? mFrontRecogLang : mRearRecogLang; }

	/** Reads the image file at aPath as the contact's photo. */
	public void setLogo(Context aContext, String aPath) throws IOException {
		// A missing file throws here, before anything is read, and the exception reaches the
		// caller with mLogo unchanged.
		InputStream lIn = new FileInputStream(aPath);
		try {
			ByteArrayOutputStream lOut = new ByteArrayOutputStream();
			byte[] lBuffer = new byte[8192];
			int lRead;
			// Copies the file in 8 KB chunks until read returns -1 at the end of the file.
			while ((lRead = lIn.read(lBuffer)) > 0) {
				lOut.write(lBuffer, 0, lRead);
			}
			// mLogo is replaced only after the whole file has been read, so an IOException
			// part-way through keeps the previous photo.
			mLogo = lOut.toByteArray();
		} finally {
			// Closes the file on every path, while any read error still propagates.
			lIn.close();
		}
	}

	public ArrayList<ContactNameInfo> getNameFields() { return mNameFields; }
	public void addNameFields(ContactNameInfo aInfo) { mNameFields.add(aInfo); }
	public ArrayList<ContactOrganizationInfo> getContactOrganizationInfo() { return mOrganizationFields; }
	public void addOrganizationFields(ContactOrganizationInfo aInfo) { mOrganizationFields.add(aInfo); }
	public ArrayList<ContactAddressInfo> getAddressFields() { return mAddressFields; }
	public void addAddressFields(ContactAddressInfo aInfo) { mAddressFields.add(aInfo); }
	public ArrayList<ContactPhoneInfo> getPhoneFields() { return mPhoneFields; }
	public void addPhoneFields(ContactPhoneInfo aInfo) { mPhoneFields.add(aInfo); }
	public ArrayList<ContactEmailInfo> getEmailFields() { return mEmailFields; }
	public void addEmailFields(ContactEmailInfo aInfo) { mEmailFields.add(aInfo); }
	public ArrayList<ContactImInfo> getIMFields() { return mIMFields; }
	public void addIMFields(ContactImInfo aInfo) { mIMFields.add(aInfo); }
	public ArrayList<ContactUrlInfo> getUrlFields() { return mUrlFields; }
	public void addUrlFields(ContactUrlInfo aInfo) { mUrlFields.add(aInfo); }
	public ArrayList<ContactDateTimeInfo> getDateTimeFields() { return mDateTimeFields; }
	public void addDateTimeFields(ContactDateTimeInfo aInfo) { mDateTimeFields.add(aInfo); }
	public ArrayList<ContactCustom> getCustomFields() { return mCustomFields; }
	public void addCustomField(ContactCustom aField) { mCustomFields.add(aField); }
	public ArrayList<ContactHideField> getHideField() { return mHideFields; }
	public void addHideField(ContactHideField aField) { mHideFields.add(aField); }
	public ArrayList<String> getGroupMembership() { return mGroupMembership; }
	public void addGroupMembership(String aGroupID) { mGroupMembership.add(aGroupID); }

	/**
	 * For example, album "A1" and photo "P9" give "A1/P9", which getImageID writes as
	 * "&FCI=A1/P9*".
	 */
	public void setFrontCardImageID(String aAlbumID, String aPhotoID) { mFrontImageID = aAlbumID + "/" + aPhotoID; }
	public void setRearCardImageID(String aAlbumID, String aPhotoID) { mRearImageID = aAlbumID + "/" + aPhotoID; }
	/**
	 * Passing null clears that side's drive id, so getImageID leaves out its "&FGD=" or "&RGD="
	 * item.
	 */
	public void setGDriveID(boolean aFront, String aID) {
		if (aFront) {
			mFrontGDriveID = aID;
		} else {
			mRearGDriveID = aID;
		}
	}

	public String getImageLink(boolean aFront) { return aFront ? mFrontImageLink : mRearImageLink; }
	public void setImageLink(String aLink, boolean aFront) {
		if (aFront) {
			mFrontImageLink = aLink;
		} else {
			mRearImageLink = aLink;
		}
	}

	/** The card-image ids in one text (see the class comment), "" when there are none. */
	public String getImageID() {
		// Items go in a fixed order: front card, rear card, front drive, rear drive. Each item
		// ends in "*", which parserImageInfo splits on. For example, front "A1/P9" with rear drive
		// "x7" gives "&FCI=A1/P9*&RGD=x7*".
		String lInfo = "";
		if (mFrontImageID != null) lInfo += "&FCI=" + mFrontImageID + "*";
		if (mRearImageID != null) lInfo += "&RCI=" + mRearImageID + "*";
		if (mFrontGDriveID != null) lInfo += "&FGD=" + mFrontGDriveID + "*";
		if (mRearGDriveID != null) lInfo += "&RGD=" + mRearGDriveID + "*";
		return lInfo;
	}

	/** Reads back a text written by getImageID. */
	public void parserImageInfo(String aInfo) {
		// A null text leaves every image id as it was.
		if (aInfo == null) {
			return;
		}
		// "*" is bracketed because it is a regex metacharacter. The trailing empty item after the
		// last "*" is dropped by split, and items with no known prefix are skipped. Only ids that
		// are present are overwritten; ids that are absent keep their earlier values.
		for (String lItem : aInfo.split("[*]")) {
			if (lItem.startsWith("&FCI=")) {
				// 5 is the length of each four-letter prefix with its "&", so "&FCI=A1/P9" yields
				// "A1/P9".
				mFrontImageID = lItem.substring(5);
			} else if (lItem.startsWith("&RCI=")) {
				mRearImageID = lItem.substring(5);
			} else if (lItem.startsWith("&FGD=")) {
				mFrontGDriveID = lItem.substring(5);
			} else if (lItem.startsWith("&RGD=")) {
				mRearGDriveID = lItem.substring(5);
			}
		}
	}

	/** Reads the recognition languages out of a hidden-field text "&FLANG=n*&RLANG=n*". */
	public void parserHideFieldInfo(String aInfo) {
		// A null text keeps both languages as they were.
		if (aInfo == null) {
			return;
		}
		for (String lItem : aInfo.split("[*]")) {
			try {
				if (lItem.startsWith("&FLANG=")) {
					// 7 is the length of "&FLANG=" and of "&RLANG=", so "&FLANG=3" sets the front
					// language to 3.
					mFrontRecogLang = Integer.parseInt(lItem.substring(7));
				} else if (lItem.startsWith("&RLANG=")) {
					mRearRecogLang = Integer.parseInt(lItem.substring(7));
				}
			} catch (NumberFormatException e) {
				// an empty or unknown language keeps the previous value
			}
		}
	}
}
