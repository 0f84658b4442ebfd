/*
 * Stand-in for the OneDrive SDK for Android (com.onedrive.sdk, not served): page of changes; its raw object carries "@delta.token".
 * The stand-in drive keeps its files in a local folder (see LocalDrive); requests run at once on
 * the calling thread and callbacks are called there.
 */
package com.onedrive.sdk.extensions;

import com.google.gson.JsonObject;

public class DeltaCollectionPage {
    private final JsonObject mRawObject;

    DeltaCollectionPage(JsonObject rawObject) {
        mRawObject = rawObject;
    }

    public JsonObject getRawObject() {
        return mRawObject;
    }
}
