/*
 * Plain data holder for one card: public fields with empty-string and zero defaults, a group list,
 * image bytes with direction values, and a normalized field structure built at construction.
 */
package com.zenvetia.bcr.worldcard.models.card;

import android.content.Context;

import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.models.group.GroupModel;

import java.util.ArrayList;

public class CardModel {
	private final Context mContext;

	public int mType;
	public String mID = "";
	public ArrayList<GroupModel> mGroups = new ArrayList<GroupModel>();

	public String mDisplayName = "";
	public String mFirstName = "";
	public String mLastName = "";
	public String mDisplayCompany = "";
	public String mDisplayAddress = "";
	public String mDisplayGPS = "";
	public String mFirstNameSectionTitle = "";
	public String mLastNameSectionTitle = "";
	public String mCompanySectionTitle = "";

	public String mCreatedTime = "";
	public String mModifiedTime = "";
	public String mRecognizedTime = "";
	public String mFrontRecognizedLang = "";
	public String mRearRecognizedLang = "";
	public int mLastAction = 0;
	public String mLastActionTime = "";
	public String mDisplayJobTitle = "";
	public String mRawContactID = "";
	public String mReserved1 = "";
	public String mReserved2 = "";
	public String mRawId = "";
	public String mSync1 = "";
	public String mLetter = "";

	public String mEncodedID = "";
	public String mUDID1 = "";
	public String mUDID2 = "";
	public String mUDID3 = "";
	public String mFieldString = "";

	public int mPrefAction = 0;

	public ArrayList<ArrayList<CardFieldModel>> mNormalizedFields;

	/**
	 * Non-static inner class with a private constructor, so only CardModel can create instances,
	 * as mImage does below. Both byte arrays start null until filled.
	 */
	public class ImageInfo {
		public byte [] mFrontImageBytes = null;
		public byte [] mRearImageBytes = null;
		public byte mFrontImageDirection = 0;
		public byte mRearImageDirection = 0;

		private ImageInfo() {}
	}

	public ImageInfo mImage = new ImageInfo();

	/**
	 * Passes a fresh empty field list to CardModelManager.createNormalizedFields and keeps its
	 * result. The context is stored only after that call, so the manager sees just the parameter.
	 */
	public CardModel(final Context aContext) {
		ArrayList<CardFieldModel> vFields = new ArrayList<CardFieldModel>();
		mNormalizedFields = CardModelManager.createNormalizedFields(aContext, vFields);
		mContext = aContext;
	}
}
