package com.zenvetia.bcr.worldcard.models.group;

/**
 * One group (one WCGroup row): mName is the stored name, mNameExt the name shown.
 */
public class GroupModel {
	public int mID;
	public String mName = "";
	public String mNameExt = "";
	public int mNumberOfCards;
	public int mOrder;
}
