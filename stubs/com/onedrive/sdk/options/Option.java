/*
 * Stand-in for the OneDrive SDK for Android (com.onedrive.sdk, not served): request option.
 * The stand-in drive keeps its files in a local folder (see extensions/LocalDrive); requests run at
 * once on the calling thread and callbacks are called there.
 */
package com.onedrive.sdk.options;

public class Option {
    private final String mName;
    private final String mValue;

    protected Option(String name, String value) {
        mName = name;
        mValue = value;
    }

    public String getName() {
        return mName;
    }

    public String getValue() {
        return mValue;
    }
}
