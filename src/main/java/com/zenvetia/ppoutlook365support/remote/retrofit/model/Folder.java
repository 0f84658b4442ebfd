package com.zenvetia.ppoutlook365support.remote.retrofit.model;

/**
 * A Microsoft Graph contact folder (me/contactfolders).
 */
public class Folder {
    private String id;
    private String displayName;

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
}
