package com.zenvetia.ppoutlook365support.remote.retrofit.model;

/**
 * The signed-in user as Microsoft Graph returns it for GET me.
 */
public class UserInfo {
    private String displayName;
    private String userPrincipalName;

    public String getDisplayName() {
        return displayName;
    }

    public String getUserPrincipalName() {
        return userPrincipalName;
    }
}
