/*
 * Stand-in for the OneDrive SDK for Android (com.onedrive.sdk, not served): kinds of account.
 * The stand-in drive keeps its files in a local folder (see extensions/LocalDrive); requests run at
 * once on the calling thread and callbacks are called there.
 */
package com.onedrive.sdk.authentication;

public enum AccountType {
    MicrosoftAccount, ActiveDirectory
}
