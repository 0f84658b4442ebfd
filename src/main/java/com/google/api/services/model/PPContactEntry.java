package com.google.api.services.model;

import com.google.gdata.data.contacts.ContactEntry;

/**
 * Result of sending one contact to Google: the entry Google returned, whether the contact had
 * nothing to send, whether the contact was stored, and the photo result (0 = not sent or failed).
 */
public class PPContactEntry {
	public ContactEntry mContactEntry;
	public boolean mIsEmpty;
	public boolean mIsSuccessContact;
	public int mIsSuccessPhoto;
}
