// Stand-in for the Microsoft Authentication Library for Android (com.microsoft.identity:msal, which
// needs a browser and Microsoft's servers): see PublicClientApplication. Only the members the app calls.
package com.microsoft.identity.client;

import android.app.Activity;

import com.microsoft.identity.client.exception.MsalException;

import java.util.List;

public interface IMultipleAccountPublicClientApplication extends IPublicClientApplication {
    List<IAccount> getAccounts() throws InterruptedException, MsalException;

    void removeAccount(IAccount account, RemoveAccountCallback callback);

    void acquireToken(Activity activity, String[] scopes, String loginHint, AuthenticationCallback callback);

    void acquireTokenSilentAsync(String[] scopes, IAccount account, String authority,
                                 SilentAuthenticationCallback callback);

    interface RemoveAccountCallback {
        void onRemoved();

        void onError(MsalException exception);
    }
}
