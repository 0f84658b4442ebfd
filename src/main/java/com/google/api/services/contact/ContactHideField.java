package com.google.api.services.contact;

/**
 * A field the app keeps in a contact's extended properties (name, value), out of the user's sight.
 */
public class ContactHideField {
	public String mName;
	public String mValue;
}
