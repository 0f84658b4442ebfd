/*
 * Stand-in for the OneDrive SDK for Android (com.onedrive.sdk, not served): a user.
 * The stand-in drive keeps its files in a local folder (see LocalDrive); requests run at once on
 * the calling thread and callbacks are called there.
 */
package com.onedrive.sdk.extensions;

public class Identity {
    public String id;
    public String displayName;
}
