/*
 * Stand-in for the OneDrive SDK for Android (com.onedrive.sdk, not served): query option.
 * The stand-in drive keeps its files in a local folder (see extensions/LocalDrive); requests run at
 * once on the calling thread and callbacks are called there.
 */
package com.onedrive.sdk.options;

public class QueryOption extends Option {
    public QueryOption(String name, String value) {
        super(name, value);
    }
}
