package com.zenvetia.bcr.worldcard.interfaces.exchange;

/**
 * One phone contact row of ContactListFragment: display name, contact and raw contact IDs, and
 * whether the row is selected for import.
 */
public class ContactItem {
    private final String mDisplayName;
    private final String mContactID;
    private final String mRawContactID;
    private boolean mSelected = false;

    public ContactItem(String aDisplayName, String aContactID, String aRawContactID) {
        mDisplayName = aDisplayName;
        mContactID = aContactID;
        mRawContactID = aRawContactID;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public String getContactID() {
        return mContactID;
    }

    public String getRawContactID() {
        return mRawContactID;
    }

    public boolean isSelected() {
        return mSelected;
    }

    public void setSelected(boolean aSelected) {
        mSelected = aSelected;
    }
}
