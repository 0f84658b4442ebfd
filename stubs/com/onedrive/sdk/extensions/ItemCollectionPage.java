/*
 * Stand-in for the OneDrive SDK for Android (com.onedrive.sdk, not served): page of children.
 * The stand-in drive keeps its files in a local folder (see LocalDrive); requests run at once on
 * the calling thread and callbacks are called there.
 */
package com.onedrive.sdk.extensions;

import java.util.List;

public class ItemCollectionPage {
    private final List<Item> mItems;

    ItemCollectionPage(List<Item> items) {
        mItems = items;
    }

    public List<Item> getCurrentPage() {
        return mItems;
    }
}
