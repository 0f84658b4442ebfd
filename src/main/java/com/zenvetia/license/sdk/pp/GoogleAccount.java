/*
 * Asks AccountManager whether the device holds any account of the "com.google" type, and
 * isEmptyAccount gives the negation. A null context counts as having no account, so isEmptyAccount
 * returns true for it.
 */
package com.zenvetia.license.sdk.pp;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.zenvetia.ppbasicsupport.PPLog;

public class GoogleAccount {

    private static final String GOOGLE_ACCOUNT_TYPE = "com.google";

    public static boolean isExistGoogleAccount(final Context aContext) {
        boolean vResult = false;
        if (aContext != null) {
            AccountManager vAccountManager = AccountManager.get(aContext);
            Account[] accountArray = vAccountManager.getAccountsByType(GOOGLE_ACCOUNT_TYPE);
            PPLog.debugLog("20190417", "accountArray = " + accountArray);
            // Any non-empty array makes the check true. Only the first account is logged.
            if (accountArray.length > 0) {
                vResult = true;
                PPLog.debugLog("20190417", "accountArray.length = " + accountArray.length);
                PPLog.debugLog("20190417", "accountArray[0] = " + accountArray[0].name
                        + ", type = " + accountArray[0].type);
            }
        }

        return vResult;
    }

    public static boolean isEmptyAccount(Context aContext) {
        return !isExistGoogleAccount(aContext);
    }
}
