/*
 * Stand-in for Google Play services auth (not served as a plain jar): the OAuth token of a Google
 * account of the device. It signs in with no screen and no network: an account of type
 * "com.google" known to the AccountManager gets a fresh token for the scope, kept until cleared;
 * any other name is refused.
 */
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class GoogleAuthUtil {
    public static final String GOOGLE_ACCOUNT_TYPE = "com.google";

    private static final Map<String, String> sTokens = new HashMap<String, String>();

    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        if (accountName == null || scope == null || !scope.startsWith("oauth2:")) {
            throw new GoogleAuthException("BadRequest");
        }
        boolean known = false;
        for (Account account : AccountManager.get(context).getAccountsByType(GOOGLE_ACCOUNT_TYPE)) {
            known |= accountName.equals(account.name);
        }
        if (!known) {
            throw new GoogleAuthException("BadUsername");
        }
        synchronized (sTokens) {
            String key = accountName + "\n" + scope;
            String token = sTokens.get(key);
            if (token == null) {
                token = "ya29." + UUID.randomUUID().toString().replace("-", "");
                sTokens.put(key, token);
            }
            return token;
        }
    }

    public static String getToken(Context context, Account account, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        return getToken(context, account.name, scope);
    }

    public static void clearToken(Context context, String token) throws GoogleAuthException, IOException {
        synchronized (sTokens) {
            sTokens.values().remove(token);
        }
    }

    public static void invalidateToken(Context context, String token) {
        synchronized (sTokens) {
            sTokens.values().remove(token);
        }
    }
}
