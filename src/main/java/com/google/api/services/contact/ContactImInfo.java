package com.google.api.services.contact;

/**
 * One instant-message entry of a contact as the sync code passes it between a card and a Google contact:
 * the value, its card subtype (CardFieldDefs.SUBTYPE) and whether it is the main one.
 */
public class ContactImInfo {
	public String mValue;
	public int mType;
	public boolean mIsMain;
}
