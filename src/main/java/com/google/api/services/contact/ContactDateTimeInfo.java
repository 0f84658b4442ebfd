package com.google.api.services.contact;

import com.google.gdata.data.DateTime;

/**
 * A date of a contact (birthday, anniversary, other) with its card subtype.
 */
public class ContactDateTimeInfo {
	public DateTime mValue;
	public int mType;
}
