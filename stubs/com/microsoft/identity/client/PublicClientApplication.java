// Stand-in for the Microsoft Authentication Library for Android (com.microsoft.identity:msal): the
// real one signs in through a browser against Microsoft's servers, which cannot be had here. This one
// signs in one local account, LOCAL_USERNAME, without any screen: acquireToken stores the account and
// gives a fresh access token (a random id, valid for an hour), acquireTokenSilentAsync renews it while
// the account is stored, removeAccount forgets it. The account is kept for the life of the process
// (MSAL keeps it in its token cache), so a later start signs in silently. Callbacks arrive on the
// main thread, as with the real library.
package com.microsoft.identity.client;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.microsoft.identity.client.exception.MsalClientException;
import com.microsoft.identity.client.exception.MsalException;
import com.microsoft.identity.client.exception.MsalUiRequiredException;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class PublicClientApplication implements IMultipleAccountPublicClientApplication {

    /** The one local account this stand-in signs in. */
    public static final String LOCAL_USERNAME = "local.user@outlook365.test";
    static final String AUTHORITY = "https://login.microsoftonline.com/common";
    /** The signed-in account's user name, null when none is. */
    private static volatile String sUsername;
    private static final long TOKEN_LIFETIME_MS = 60 * 60 * 1000L;

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    private final String mClientId;

    private PublicClientApplication(String clientId) {
        mClientId = clientId;
    }

    /**
     * Reads the JSON configuration (client_id is required, account_mode must be MULTIPLE when
     * given) and hands the client to the listener.
     */
    public static void create(final Context context, final int configFileResourceId,
                              final ApplicationCreatedListener listener) {
        final Context appContext = context.getApplicationContext();
        String clientId = null;
        String failure = null;
        try (InputStream in = appContext.getResources().openRawResource(configFileResourceId)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            JSONObject config = new JSONObject(out.toString("UTF-8"));
            clientId = config.optString("client_id", "");
            if (clientId.isEmpty()) {
                failure = "client_id is missing in the configuration";
            } else if (!"MULTIPLE".equalsIgnoreCase(config.optString("account_mode", "MULTIPLE"))) {
                failure = "only account_mode MULTIPLE is supported";
            }
        } catch (Exception e) {
            failure = "cannot read the configuration: " + e.getMessage();
        }
        final String finalClientId = clientId;
        final String finalFailure = failure;
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (finalFailure != null) {
                    listener.onError(new MsalClientException("invalid_configuration", finalFailure));
                } else {
                    listener.onCreated(new PublicClientApplication(finalClientId));
                }
            }
        });
    }

    @Override
    public List<IAccount> getAccounts() throws InterruptedException, MsalException {
        List<IAccount> accounts = new ArrayList<>();
        String username = sUsername;
        if (username != null) {
            accounts.add(new Account(username, mClientId));
        }
        return accounts;
    }

    @Override
    public void removeAccount(final IAccount account, final RemoveAccountCallback callback) {
        final boolean known = account != null
                && account.getUsername().equalsIgnoreCase(sUsername);
        if (known) {
            sUsername = null;
        }
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (known) {
                    callback.onRemoved();
                } else {
                    callback.onError(new MsalClientException("no_account_found", "The account is not signed in"));
                }
            }
        });
    }

    /** The "interactive" sign-in: signs in the local account at once. */
    @Override
    public void acquireToken(Activity activity, String[] scopes, String loginHint,
                             final AuthenticationCallback callback) {
        sUsername = LOCAL_USERNAME;
        final IAuthenticationResult result = newResult(LOCAL_USERNAME);
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(result);
            }
        });
    }

    @Override
    public void acquireTokenSilentAsync(String[] scopes, IAccount account, String authority,
                                        final SilentAuthenticationCallback callback) {
        final String stored = sUsername;
        final boolean known = stored != null && account != null && stored.equalsIgnoreCase(account.getUsername());
        final IAuthenticationResult result = known ? newResult(stored) : null;
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (known) {
                    callback.onSuccess(result);
                } else {
                    callback.onError(new MsalUiRequiredException("no_account_found", "No token for this account; sign in"));
                }
            }
        });
    }

    private IAuthenticationResult newResult(String username) {
        final Account account = new Account(username, mClientId);
        final String token = UUID.randomUUID().toString();
        final Date expiresOn = new Date(System.currentTimeMillis() + TOKEN_LIFETIME_MS);
        return new IAuthenticationResult() {
            @Override
            public IAccount getAccount() {
                return account;
            }

            @Override
            public String getAccessToken() {
                return token;
            }

            @Override
            public Date getExpiresOn() {
                return expiresOn;
            }
        };
    }

    private static class Account implements IAccount {
        private final String mUsername;
        private final String mIdToken;

        Account(String username, String clientId) {
            mUsername = username;
            mIdToken = clientId + ":" + username;
        }

        @Override
        public String getAuthority() {
            return AUTHORITY;
        }

        @Override
        public String getUsername() {
            return mUsername;
        }

        @Override
        public String getIdToken() {
            return mIdToken;
        }
    }
}
