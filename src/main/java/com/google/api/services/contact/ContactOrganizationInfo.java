package com.google.api.services.contact;

/**
 * An organization of a contact: company (and its reading), department and job title.
 */
public class ContactOrganizationInfo {
	public String mCompany;
	public String mCompanyPhonetic;
	public String mDepartment;
	public String mJobTitle;
	public boolean mIsMain;
}
