// Stand-in for the Microsoft Authentication Library for Android (com.microsoft.identity:msal, which
// needs a browser and Microsoft's servers): see PublicClientApplication. Only the members the app calls.
package com.microsoft.identity.client.exception;

/**
 * A failed MSAL call: an error code and an optional message; getMessage gives the message, or the
 * code when there is none.
 */
public class MsalException extends Exception {
    public MsalException(String errorCode) {
        this(errorCode, null);
    }

    public MsalException(String errorCode, String message) {
        super(message != null ? message : errorCode);
    }
}
