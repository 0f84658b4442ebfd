package com.google.api.services.contact;

/**
 * A name of a contact in its parts, with the phonetic readings.
 */
public class ContactNameInfo {
	public String mPrefix;
	public String mFirst;
	public String mMiddle;
	public String mLast;
	public String mSuffix;
	public String mFirstPhonetic;
	public String mLastPhonetic;
	public boolean mIsMain;

	/**
	 * The name parts joined by spaces, empty parts left out: order 0 gives prefix, first, middle,
	 * last, suffix; any other order puts the last name first.
	 */
	public String getFullName(int aOrder) {
		return join(aOrder == 0
				? new String[] { mPrefix, mFirst, mMiddle, mLast, mSuffix }
				: new String[] { mPrefix, mLast, mFirst, mMiddle, mSuffix });
	}

	/** The phonetic readings of first and last name, in the order getFullName uses. */
	public String getFullNamePhonetic(int aOrder) {
		return join(aOrder == 0
				? new String[] { mFirstPhonetic, mLastPhonetic }
				: new String[] { mLastPhonetic, mFirstPhonetic });
	}

	private static String join(String[] lParts) {
		StringBuilder lName = new StringBuilder();
		for (String lPart : lParts) {
			if (lPart != null && lPart.trim().length() > 0) {
				if (lName.length() > 0) {
					lName.append(' ');
				}
				lName.append(lPart.trim());
			}
		}
		return lName.toString();
	}
}
