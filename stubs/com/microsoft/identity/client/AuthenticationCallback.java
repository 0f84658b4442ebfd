// Stand-in for the Microsoft Authentication Library for Android (com.microsoft.identity:msal, which
// needs a browser and Microsoft's servers): see PublicClientApplication. Only the members the app calls.
package com.microsoft.identity.client;

public interface AuthenticationCallback extends SilentAuthenticationCallback {
    void onCancel();
}
