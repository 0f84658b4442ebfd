package com.zenvetia.cloudstorage;

/**
 * Account name and space of a cloud drive, in bytes.
 */
public class CloudInfo {
    public int mServiceProvider;
    public String mDisplayName;
    public long mTotalSpace;
    public long mUsedSpace;
    public long mMaxFileSize;

    public CloudInfo() {
    }
}
