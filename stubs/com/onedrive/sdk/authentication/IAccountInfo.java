/*
 * Stand-in for the OneDrive SDK for Android (com.onedrive.sdk, not served): the signed-in account.
 * The stand-in drive keeps its files in a local folder (see extensions/LocalDrive); requests run at
 * once on the calling thread and callbacks are called there.
 */
package com.onedrive.sdk.authentication;

public interface IAccountInfo {
    AccountType getAccountType();

    String getAccessToken();
}
