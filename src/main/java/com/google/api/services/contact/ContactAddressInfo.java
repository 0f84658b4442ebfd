package com.google.api.services.contact;

/**
 * A postal address of a contact in the card's address parts; mFormat is the address format id
 * as text, mType the card subtype.
 */
public class ContactAddressInfo {
	public String mStreet;
	public String mCity;
	public String mRegion;
	public String mPostCode;
	public String mCountryName;
	public String mCountryCode;
	public String mGPS;
	public String mFormat;
	public int mType;
	public boolean mIsMain;
}
