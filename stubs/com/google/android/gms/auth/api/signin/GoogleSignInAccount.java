/*
 * Stand-in for Google Play services sign-in (not served as a plain jar): the signed-in account.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String mEmail;
    private final String mDisplayName;
    private final String mIdToken;

    GoogleSignInAccount(String email, String displayName, String idToken) {
        mEmail = email;
        mDisplayName = displayName;
        mIdToken = idToken;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public String getIdToken() {
        return mIdToken;
    }
}
