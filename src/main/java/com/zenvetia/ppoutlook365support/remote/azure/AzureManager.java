/*
 * Wraps Microsoft identity (MSAL) sign-in for an Android activity and fronts the Outlook contact
 * and account managers, refreshing the access token before each remote call. The constructor
 * creates the MSAL client asynchronously from R.raw.auth_config. Until its listener stores the
 * client in myApp, signIn and token refreshes do nothing and signOut reports an error. reGetToken
 * works on a new thread and, through the silent or interactive callbacks, stores the result in the
 * static authResult and reports success or failure to AzureAuthorizeCallBack. The data methods
 * start reGetToken and then delegate right away to the Outlook managers without waiting, so a
 * refresh may finish after the request has begun.
 */
package com.zenvetia.ppoutlook365support.remote.azure;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.microsoft.identity.client.AuthenticationCallback;
import com.microsoft.identity.client.IAccount;
import com.microsoft.identity.client.IAuthenticationResult;
import com.microsoft.identity.client.IMultipleAccountPublicClientApplication;
import com.microsoft.identity.client.IPublicClientApplication;
import com.microsoft.identity.client.ISingleAccountPublicClientApplication;
import com.microsoft.identity.client.PublicClientApplication;
import com.microsoft.identity.client.exception.MsalClientException;
import com.microsoft.identity.client.exception.MsalException;
import com.microsoft.identity.client.exception.MsalServiceException;
import com.microsoft.identity.client.exception.MsalUiRequiredException;
import com.zenvetia.ppbasicsupport.Exceptions.RecordContentErrorException;
import com.zenvetia.ppbasicsupport.PPLog;
import com.zenvetia.ppoutlook365support.R;
import com.zenvetia.ppoutlook365support.remote.azure.model.ContentOfFolder;
import com.zenvetia.ppoutlook365support.remote.azure.outlook.Outlook;
import com.zenvetia.ppoutlook365support.remote.retrofit.model.ExportContact;
import com.zenvetia.ppoutlook365support.remote.retrofit.model.UserInfo;
import com.zenvetia.ppoutlook365support.remote.retrofit.result.ContactResult;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AzureManager {

    private static final String TAG = "azure";

    public final static int OUTLOOK = 1;

    /**
     * LOGIN_TYPE always goes on to acquire a token; REFRESH_TYPE first checks the stored token's
     * expiry and may return early.
     */
    private static final int LOGIN_TYPE = 1;
    private static final int REFRESH_TYPE = 2;


    /**
     * Static, so the token is shared by every AzureManager instance. The callbacks set it, a
     * completed account removal clears it, and signOut treats null as not signed in.
     */
    public static IAuthenticationResult authResult;
    /**
     * Static and overwritten with Outlook.SCOPES by each constructor call, so all instances share
     * the latest scopes.
     */
    private static String[] SCOPES;
    private Activity activity;
    private Outlook outlook;
    private AzureAuthorizeCallBack azureAuthorizeCallBack;
    private IPublicClientApplication myApp;
    private PublicClientApplication sampleApp;

    public AzureManager(Activity activity, AzureAuthorizeCallBack azureAuthorizeCallBack) {
        this.activity = activity;
        this.azureAuthorizeCallBack = azureAuthorizeCallBack;

        // Stays null until the create listener runs; each method that needs the client checks this
        // first.
        this.myApp = null;
        outlook = new Outlook();
        SCOPES = Outlook.SCOPES;
        // Creation completes through the listener, possibly after the constructor has returned, so
        // the object must not be assumed ready right after construction.
        PublicClientApplication.create(activity.getApplicationContext(),
                R.raw.auth_config,
                new IPublicClientApplication.ApplicationCreatedListener() {
                    @Override
                    public void onCreated(IPublicClientApplication application) {

                        // Either client kind is stored, but account lists are read only when the
                        // client is the multiple-account kind.
                        if (application instanceof IMultipleAccountPublicClientApplication) {
                            myApp = (IMultipleAccountPublicClientApplication) application;
                        } else if (application instanceof ISingleAccountPublicClientApplication) {
                            myApp = (ISingleAccountPublicClientApplication) application;
                        }

                        if (myApp != null) {
                            // Runs the refresh path at once. If the shared token is missing or
                            // expires within a minute, one cached account is refreshed silently,
                            // while several accounts or none lead to the interactive acquireToken
                            // call.
                            reGetToken(REFRESH_TYPE);
                        }
                    }

                    @Override
                    public void onError(MsalException exception) {
                        PPLog.releaseLog("DevDebug20200303", "Failed to load MSAL Application: " + exception.getMessage());
                        // On a creation failure myApp stays null, so later sign-in and refresh
                        // calls become no-ops.
                        azureAuthorizeCallBack.onFail(exception.getMessage());
                    }
                });
    }


    /**
     * Only logs the request and result codes; nothing is passed on to the MSAL client.
     */
    public void webCallBack(int requestCode, int resultCode, Intent data){
        PPLog.releaseLog("DevDebug20200303", "webCallBack requestCode = " + requestCode);
        PPLog.releaseLog("DevDebug20200303", "webCallBack resultCode = " + resultCode);
    }

    /**
     * Fails through the callback when the client is not ready or no token is stored. Otherwise the
     * account removal runs on a background thread, so results arrive on that thread or on MSAL's
     * callback thread.
     */
    public void signOut( final IMultipleAccountPublicClientApplication.RemoveAccountCallback aRemoveCallback) {
        if (myApp == null) {
            if (aRemoveCallback != null) {
                aRemoveCallback.onError(new MsalClientException("null Client"));
            }
            return;
        }

        if (authResult == null) {
            if (aRemoveCallback != null) {
                aRemoveCallback.onError(new MsalClientException("not login"));
            }
            return;
        }

        // Clears the shared authResult before notifying the caller, so a later signOut sees the
        // not-signed-in state.
        final IMultipleAccountPublicClientApplication.RemoveAccountCallback signOutCallback =
                new IMultipleAccountPublicClientApplication.RemoveAccountCallback() {
                    @Override
                    public void onRemoved() {
                        authResult = null;
                        if (aRemoveCallback != null) {
                            aRemoveCallback.onRemoved();
                        }
                    }

                    @Override
                    public void onError(MsalException exception) {
                        if (aRemoveCallback != null) {
                            aRemoveCallback.onError(exception);
                        }
                    }
                };
        // getAccounts blocks and can throw InterruptedException, so the lookup runs off the
        // caller's thread.
        new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        List<IAccount> accounts = null;
                        if (myApp instanceof IMultipleAccountPublicClientApplication) {
                            accounts = ((IMultipleAccountPublicClientApplication) myApp).getAccounts();
                        }

                        // Each removal reports through the same wrapper, so with two accounts the
                        // caller's onRemoved can fire twice. With no accounts, no callback fires
                        // at all.
                        if (accounts != null && accounts.size() == 1) {
                            ((IMultipleAccountPublicClientApplication) myApp).removeAccount(accounts.get(0),
                                    signOutCallback);
                        } else if (accounts != null) {
                            for (int i = 0; i < accounts.size(); i++) {
                                ((IMultipleAccountPublicClientApplication) myApp).removeAccount(
                                        accounts.get(i),
                                        signOutCallback);
                            }
                        }
                    } catch (IndexOutOfBoundsException | InterruptedException | MsalException e) {
                        Log.d(TAG, "User at this position does not exist: " + e.toString());
                        if (aRemoveCallback != null) {
                            // Interruptions and index errors are wrapped in MsalClientException so
                            // the caller's onError always receives an MsalException.
                            aRemoveCallback.onError(e instanceof MsalException ? (MsalException) e : new MsalClientException(e.toString()));
                        }
                    }
                }
            }).start();
    }

    /**
     * The LOGIN_TYPE path skips the expiry check, so it asks for a token even when a valid one is
     * stored.
     */
    public void signIn() {
        reGetToken(LOGIN_TYPE);
    }

    public interface AzureAuthorizeCallBack {
        void onLoginSuccess(IAuthenticationResult authenticationResult);

        void onFail(String s);
    }

    /**
     * The token refresh only starts a thread, so this request uses whatever token the managers
     * currently hold.
     */
    public ContentOfFolder getContacts(String folderId, final String aSkipCount, final String aTopCount, final String aFilter) {
        reGetToken(REFRESH_TYPE);
        return outlook.getContactManager().getContentOfFolder(folderId,aSkipCount,aTopCount,aFilter);
    }

    public ArrayList<ContactResult> exportContacts(ArrayList<String> folderName, String parentId, ArrayList<ExportContact> contacts) {
        reGetToken(REFRESH_TYPE);
        ArrayList<ContactResult> contactResultList;
        // folderName takes precedence over parentId; when both are null, the single-argument
        // export overload is used.
        if( folderName != null) {
            contactResultList = outlook.getContactManager().exportContacts(folderName, contacts);
        } else if(parentId!=null){
            contactResultList = outlook.getContactManager().exportContacts(contacts,parentId);
        } else {
            contactResultList = outlook.getContactManager().exportContacts(contacts);
        }
        return contactResultList;
    }

    /**
     * 在每次 call retrofit 之前先確認 access token 是否在 1 分鐘內過期,若是則重新取得
     * @param type LOGIN_TYPE 或 REFRESH_TYPE
     */
    private void reGetToken(int type) {
        // Returns silently, with no callback, when the MSAL client has not been created yet.
        if (myApp == null)
            return;
        if (type == REFRESH_TYPE) {
            if (authResult != null
                    && authResult.getExpiresOn() != null) {
                // Example: with the token expiring 90,000 ms from now, 90,000 > 60,000, so nothing
                // is done; at 30,000 ms a new token is requested.
                long expTime = authResult.getExpiresOn().getTime() - new Date().getTime();
                Log.d(TAG, "reGetToken: " + expTime);
                if (expTime > 1 * 60 * 1000) {
                    return;
                }
            }
        }
        // The type is copied into a final local so the anonymous Runnable can capture it.
        final int finalType = type;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<IAccount> accounts = null;
                    if (myApp instanceof IMultipleAccountPublicClientApplication) {
                        accounts = ((IMultipleAccountPublicClientApplication) myApp).getAccounts();
                    }
                    // One account leads to acquireToken for login or to a silent acquire against
                    // that account's authority for refresh. Several accounts always lead to
                    // interactive acquireToken, whatever the type. No accounts lead to
                    // acquireToken with the interactive callback.
                    if (accounts != null && accounts.size() == 1) {
                        if (finalType == LOGIN_TYPE) {
                            PPLog.releaseLog("DevDebug20200303", "authorities = " + accounts.get(0).getAuthority());
                            ((IMultipleAccountPublicClientApplication) myApp).acquireToken(activity,
                                    SCOPES,
                                    "",
                                    getAuthSilentCallback(finalType)
                            );
                        } else if (finalType == REFRESH_TYPE) {
                            ((IMultipleAccountPublicClientApplication) myApp).acquireTokenSilentAsync(SCOPES,
                                    accounts.get(0),
                                    accounts.get(0).getAuthority(),
                                    getAuthSilentCallback(finalType));
                        }
                    } else if (accounts != null && accounts.size() != 0) {
                        // In this branch the silent callback receives the interactive result, so
                        // success is handled the same way as in the one-account case.
                        if (accounts != null) {
                            Log.d(TAG, "account size = " + accounts.size());
                            for (IAccount account : accounts) {
                                Log.d(TAG, "account = " + account.getUsername());
                            }

                            PPLog.releaseLog("DevDebug20200303", "authorities = " + accounts.get(0).getAuthority());
                            ((IMultipleAccountPublicClientApplication) myApp).acquireToken(activity,
                                    SCOPES,
                                    "",
                                    getAuthSilentCallback(finalType)
                            );
                        }
                    } else {
                        ((IMultipleAccountPublicClientApplication) myApp).acquireToken(activity, SCOPES, "",
                                getAuthInteractiveCallback());
                    }
                } catch (IndexOutOfBoundsException | InterruptedException | MsalException e) {
                    // On failure, onFail gets the exception message and authResult is left
                    // unchanged.
                    Log.d(TAG, "Account at this position does not exist: " + e.toString());
                    azureAuthorizeCallBack.onFail(e.getMessage());
                }
            }
        }).start();
    }

    public UserInfo getUserInfo(final String aUserId) {
        reGetToken(REFRESH_TYPE);
        String userId;
        // A null user id is replaced by an empty string before it is passed on.
        if (aUserId == null){
            userId = "";
        } else {
            userId = aUserId;
        }
        return outlook.getAccountManager().getUserInfo(userId);
    }

    /**
     * Same id handling as getUserInfo, but returns only the display name from the fetched user
     * info.
     */
    public String getAccountName(final String aUserId) {
        reGetToken(REFRESH_TYPE);
        String userId;
        if (aUserId == null){
            userId = "";
        } else {
            userId = aUserId;
        }
        return outlook.getAccountManager().getUserInfo(userId).getDisplayName();
    }

    /**
     * Used when no account is cached. On success it stores the result in the shared authResult
     * before notifying; any error or a cancel is reported through onFail.
     */
    private AuthenticationCallback getAuthInteractiveCallback() {
        return new AuthenticationCallback() {
            @Override
            public void onSuccess(final IAuthenticationResult authenticationResult) {
                Log.d(TAG, "Successfully authenticated");
                Log.d(TAG, "ID Token received");
                Log.d("DevDebug20190724", "登入成功");
                authResult = authenticationResult;
                azureAuthorizeCallBack.onLoginSuccess(authenticationResult);
            }

            @Override
            public void onError(MsalException exception) {
                Log.d("DevDebug20190724", "登入失敗原因是 : " + exception.getMessage());
                azureAuthorizeCallBack.onFail(exception.getMessage());
                if (exception instanceof MsalClientException) {

                } else if (exception instanceof MsalServiceException) {
                }

            }

            @Override
            public void onCancel() {
                azureAuthorizeCallBack.onFail("User Canceled");
            }
        };
    }

    private AuthenticationCallback getAuthSilentCallback(final int type) {
        return new AuthenticationCallback() {
            // Stores the result first, so later reGetToken expiry checks in any instance see the
            // new token.
            @Override
            public void onSuccess(IAuthenticationResult authenticationResult) {
                Log.d(TAG, "Successfully authenticated");
                authResult = authenticationResult;
                azureAuthorizeCallBack.onLoginSuccess(authenticationResult);
            }

            @Override
            public void onError(MsalException exception) {
                Log.d(TAG, "Authentication failed: " + exception.toString());
                // Every error kind is reported the same way through onFail; the instanceof checks
                // below do not change the outcome.
                azureAuthorizeCallBack.onFail(exception.getMessage());
                if (exception instanceof MsalClientException) {
                    /* Exception inside MSAL */
                } else if (exception instanceof MsalServiceException) {
                    /* Exception when communicating with the service */
                } else if (exception instanceof MsalUiRequiredException) {
                        /* Tokens expired or no session */
                }
            }

            @Override
            public void onCancel() {
                // The cancel message here is "user canceled", in lower case, unlike the
                // interactive callback's "User Canceled".
                azureAuthorizeCallBack.onFail("user canceled");
                Log.d(TAG, "User cancelled login.");
            }
        };
    }

    /**
     * Starts a token refresh, then hands both lists unchanged to the contact manager. The declared
     * RecordContentErrorException can only come from that delegate call.
     */
    public void updateContactPhoto(ArrayList<String> aContactIdList, ArrayList<String> aPhotoPathList) throws RecordContentErrorException {
        reGetToken(REFRESH_TYPE);
        ArrayList<ContactResult> result = new ArrayList<>();
        if (outlook != null)
            outlook.getContactManager().updateContactPhoto(aContactIdList, aPhotoPathList);
    }

}
