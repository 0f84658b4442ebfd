/*
 * Stand-in for the OneDrive SDK for Android (com.onedrive.sdk, not served): file or folder item.
 * The stand-in drive keeps its files in a local folder (see LocalDrive); requests run at once on
 * the calling thread and callbacks are called there.
 */
package com.onedrive.sdk.extensions;

import com.google.gson.JsonObject;

import java.util.Calendar;

public class Item {
    public String id;
    public String name;
    public String description;
    public String eTag;
    public String webUrl;
    public Long size;
    public Calendar createdDateTime;
    public Calendar lastModifiedDateTime;
    public ItemReference parentReference;
    public Folder folder;
    public File file;
    public ItemCollectionPage children;
    JsonObject mRawObject;

    public JsonObject getRawObject() {
        return mRawObject;
    }
}
