// Stand-in for the Microsoft Authentication Library for Android (com.microsoft.identity:msal, which
// needs a browser and Microsoft's servers): see PublicClientApplication. Only the members the app calls.
package com.microsoft.identity.client;

import com.microsoft.identity.client.exception.MsalException;

public interface IPublicClientApplication {
    interface ApplicationCreatedListener {
        void onCreated(IPublicClientApplication application);

        void onError(MsalException exception);
    }
}
