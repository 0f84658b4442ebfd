package com.zenvetia.bcr.worldcard.models.card;

import android.graphics.Rect;

import com.zenvetia.bcr.worldcard.defs.CardFieldDefs;

/**
 * One field of a card (one WCCardField row). mValue starts as "" and mData holds
 * CardFieldDefs.NUMBER_OF_DATA slots ("" when unset); the rectangles are null until the
 * recognition result or the batch rows give them.
 */
public class CardFieldModel {
	public String mCardID = "";
	public int mID = -1;
	public int mSource;
	public int mType;
	public int mSubtype;
	public int mOrder;
	public int mValueType;
	public boolean mIsMain;
	public String mValue = "";
	public String[] mData = new String[CardFieldDefs.NUMBER_OF_DATA];
	{
		// The exporters read unset slots as "" (CSV_IO, Excel_IO: mData[7].length()).
		java.util.Arrays.fill(mData, "");
	}

	public String[] mSyncData = new String[4];
	public String[] mDepartmentSyncData = new String[1];
	public String[] mJobTitleSyncData = new String[1];

	public Rect mRect;
	public Rect mDepartmentRect;
	public Rect mJobTitleRect;
}
