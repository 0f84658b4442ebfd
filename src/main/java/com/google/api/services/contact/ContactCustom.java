package com.google.api.services.contact;

/**
 * A user-defined field of a contact: its label and value.
 */
public class ContactCustom {
	public String mName;
	public String mValue;
}
