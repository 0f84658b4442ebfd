package com.zenvetia.cloudstorage;

/**
 * A file or folder of a cloud drive. mType is "folder" or the file's MIME type; the times are
 * yyyy-MM-dd'T'HH:mm:ss.SSS'Z'.
 */
public class CloudEntry {
    public int mServiceProvider;
    public String mType;
    public String mPath;
    public String mName;
    public String mId;
    public Long mFileSize;
    public String mDownloadUrl;
    public String mCreatedTime;
    public String mModifiedTime;
    public String mHashCode;
    public String mThumbnailLink;
    public String mDescription;
    public String mAlternateLink;

    public CloudEntry() {
    }
}
