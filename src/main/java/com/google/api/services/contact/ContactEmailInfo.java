package com.google.api.services.contact;

/**
 * One email entry of a contact as the sync code passes it between a card and a Google contact:
 * the value, its card subtype (CardFieldDefs.SUBTYPE) and whether it is the main one.
 */
public class ContactEmailInfo {
	public String mValue;
	public int mType;
	public boolean mIsMain;
}
