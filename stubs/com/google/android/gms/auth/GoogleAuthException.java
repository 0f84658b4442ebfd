/*
 * Stand-in for Google Play services auth (not served as a plain jar): a sign-in that failed.
 */
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
    public GoogleAuthException(String message) {
        super(message);
    }
}
