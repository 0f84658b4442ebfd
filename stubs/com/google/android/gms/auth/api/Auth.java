/*
 * Stand-in for Google Play services sign-in (not served as a plain jar): entry point of the
 * sign-in API (see signin/GoogleSignInApi).
 */
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;

public final class Auth {
    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi();

    private Auth() {
    }
}
