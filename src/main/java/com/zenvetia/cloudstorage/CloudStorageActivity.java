/*
 * Runs the login and sign-out steps for the cloud providers inside a short-lived activity and
 * reports the outcome to the login listener held by the service instance of CloudStorageManager.
 * onCreate reads the action from the intent and, for a login, starts the provider's login;
 * onResume or onActivityResult then checks the result, depending on the provider, and hands it to
 * finishAndReturn. onDestroy passes the stored id, code, message and object to
 * mCloudListenerForLogin and then clears the login context, id and listener. Return codes are 0
 * for success, -1 for failure and -2 for cancel. OneDrive logins run in a background task that
 * builds a client when none is stored and waits for its callback.
 */
package com.zenvetia.cloudstorage;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import com.dropbox.client2.android.AndroidAuthSession;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.onedrive.sdk.authentication.MSAAuthenticator;
import com.onedrive.sdk.concurrency.ICallback;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.core.DefaultClientConfig;
import com.onedrive.sdk.core.IClientConfig;
import com.onedrive.sdk.extensions.IOneDriveClient;
import com.onedrive.sdk.extensions.OneDriveClient;
import com.onedrive.sdk.logger.LoggerLevel;

/**
 * Activity to handle login procedure of authentication.
 */
public class CloudStorageActivity extends Activity {
    /**
     * Logs at debug level, tagged with the class name; the "" + prefix turns a null input into the
     * text null instead of passing null to Log.d.
     */
    private static void log(String inputString) {
        Log.d(CloudStorageActivity.class.getName(), "" + inputString);
    }

    /**
     * Result values written by finishAndReturn and handed to the login listener in onDestroy;
     * until then mMessage and mObject stay null.
     */
    private String mMessage;
    private Object mObject;

    /**
     * mAction holds the intent action: 1 runs a login and 2 a OneDrive sign-out, while any other
     * value makes onResume and onActivityResult do nothing. mId stays 0 unless finishAndReturn
     * sets it.
     */
    private int mId, mAction, mReturnCode;

    /**
     * Lets the Dropbox branches of onResume skip the resume that directly follows onCreate and
     * check the session only on a later resume.
     */
    private boolean mIsAfterOnCreate;

    /**
     * Override onCreate function of the activity(the main func. of the activity)
     *
     * @param savedInstanceState Saved state; if present, the activity just finishes
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        log("onCreate()");
        super.onCreate(savedInstanceState);
        log("savedInstanceState = " + savedInstanceState);

        // Reset first so that an activity restored from saved state, which finishes below, leaves
        // mAction at 0 and does nothing in onResume or onActivityResult.
        mAction = 0;
        if (savedInstanceState == null) {
            // The extra is assigned to mAction inside the condition, so a value such as 2 is kept
            // for onResume even though this block only runs for 1.
            if ((getIntent() != null) && ((mAction = getIntent().getIntExtra("com_zenvetia_cloudstorage_intent_action", 0)) == 1)) {
                // A login ended before finishAndReturn, e.g. by a rotation, reports a cancel.
                mReturnCode = -2;
                // The login starts only when the service instance holds both a context and a
                // listener; onDestroy sets both to null, so a later activity does not start a
                // login until they are set again.
                if (CloudStorageManager.getInstance() != null) {
                    if ((CloudStorageManager.getInstance().getServiceInstance() != null) &&
                            (CloudStorageManager.getInstance().getServiceInstance().mContextForAuthForLogin != null) &&
                            (CloudStorageManager.getInstance().getServiceInstance().mCloudListenerForLogin != null)) {
                        // This activity hosts the provider's login; the outcome is read in
                        // onActivityResult for the two Google Drive providers and in onResume for
                        // Dropbox and OneDrive.
                        CloudStorageManager.getInstance().getServiceInstance().login(CloudStorageActivity.this,
                                CloudStorageManager.getInstance().getServiceInstance().mContextForAuthForLogin,
                                CloudStorageManager.getInstance().getServiceInstance().mIdForLogin,
                                CloudStorageManager.getInstance().getServiceInstance().mCloudListenerForLogin);
                    }
                }
            }
        } else {
            mAction = 0;
            // onDestroy will then report id 0, code 0 and a null message and object to any
            // listener still set.
            finish();
        }

        // Set after the login has been started, so the first onResume for Dropbox is skipped.
        mIsAfterOnCreate = true;
    }

    /**
     * Override onResume function of the activity(the main func. of the activity)
     */
    @Override
    protected void onResume() {
        log("onResume():" + mAction + ",mServiceProvider:" + CloudStorageManager.mServiceProvider);
        super.onResume();

        if (mAction == 1) {
            // Only the intent is cleared; mAction already holds the action, so later resumes still
            // take this branch.
            setIntent(null);

            switch (CloudStorageManager.mServiceProvider) {
                case CloudStorageManager.ServiceProvider.DROPBOX:
                    // On the resume right after onCreate the session has not been through
                    // authentication yet, so it is not checked until a later resume.
                    if (!mIsAfterOnCreate) {
                        Dropbox.getInstance().mApi = null;
                        AndroidAuthSession session = Dropbox.getInstance().getApi(this).getSession();
                        if (session.authenticationSuccessful()) {
                            try {
                                // Mandatory call to complete the auth
                                session.finishAuthentication();

                                // Store it locally in our app for later use
                                Dropbox.getInstance().storeAuth(session, this);
                                // mIdForLogin is still set here because the fields are only
                                // cleared in onDestroy, which runs after this finish.
                                finishAndReturn(CloudStorageManager.getInstance().getServiceInstance().mIdForLogin, 0, "", null);
                            } catch (IllegalStateException e) {
                                String errorMessage = "Couldn't authenticate with Dropbox: " + e.getLocalizedMessage();
                                log(errorMessage);
                                finishAndReturn(CloudStorageManager.getInstance().getServiceInstance().mIdForLogin, -1, errorMessage, null);
                            }
                        } else {
                            // An unsuccessful authentication is reported as a cancel rather than
                            // as a failure.
                            finishAndReturn(CloudStorageManager.getInstance().getServiceInstance().mIdForLogin, -2, "", null);
                        }
                    }
                    // Cleared for both outcomes so that every later resume checks the session.
                    mIsAfterOnCreate = false;
                    break;
                case CloudStorageManager.ServiceProvider.DROPBOX_V2:
                    if (!mIsAfterOnCreate) {
                        DropboxV2.getInstance().mApi = null;
                        // storeAuth reports whether a link exists; only then is the API fetched,
                        // and a missing link is a cancel.
                        boolean isLinked = DropboxV2.getInstance().storeAuth(this);
                        if (isLinked) {
                            try {
                                //It is good to get api here to test valid of token.
                                DropboxV2.getInstance().getApi(this);
                                finishAndReturn(CloudStorageManager.getInstance().getServiceInstance().mIdForLogin, 0, "", null);
                            } catch (Exception e) {
                                String errorMessage = "Couldn't get API with Dropbox: " + e.getLocalizedMessage();
                                log(errorMessage);
                                // Any exception while getting the API ends the login with -1 and
                                // the exception text.
                                finishAndReturn(CloudStorageManager.getInstance().getServiceInstance().mIdForLogin, -1, errorMessage, null);
                            }
                        } else {
                            finishAndReturn(CloudStorageManager.getInstance().getServiceInstance().mIdForLogin, -2, "", null);
                        }
                    }
                    mIsAfterOnCreate = false;
                    break;
                case CloudStorageManager.ServiceProvider.ONE_DRIVE:
                    // Unlike the Dropbox cases there is no mIsAfterOnCreate check, so a new task
                    // is started on each resume while mAction is 1.
                    new LoginOneDriveTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    break;
                default:
                    break;
            }
        } else if (mAction == 2) {
            // Only OneDrive handles sign-out; for any other provider nothing happens here.
            switch (CloudStorageManager.mServiceProvider) {
                case CloudStorageManager.ServiceProvider.ONE_DRIVE:
                    // set to default so it doesn't affect next onResume
                    setIntent(null);
                    mAction = 0;
                    signOut(new ICallback<Void>() {
                        @Override
                        public void success(final Void aVoid) {
                            // On success the stored device is cleared as well as the client, then
                            // 0 is returned.
                            OneDrive.getInstance().setDevice(null);
                            clearOneDriveClient();
                            finishAndReturn(CloudStorageManager.getInstance().getServiceInstance().mIdForLogin, 0, "", null);
                        }

                        @Override
                        public void failure(final ClientException ex) {
                            final String message = ex.getMessage();
                            // The local client and token are cleared even when logout fails, and
                            // the error text is returned with -1.
                            clearOneDriveClient();
                            finishAndReturn(CloudStorageManager.getInstance().getServiceInstance().mIdForLogin, -1, message, null);
                        }
                    });
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        log("onActivityResult() [" + requestCode + "][" + resultCode + "]");
        super.onActivityResult(requestCode, resultCode, data);

        // Activity results are acted on only during a login.
        if (mAction == 1) {
            switch (CloudStorageManager.mServiceProvider) {
                case CloudStorageManager.ServiceProvider.GOOGLE_DRIVE:
                    // Any other request code is ignored, so the activity stays open waiting for
                    // the account picker result.
                    if (requestCode == GoogleDrive.REQUEST_ACCOUNT_PICKER) {
                        if (resultCode == RESULT_OK) {
                            if ((data != null) && (data.getExtras() != null)) {
                                String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                                log("accountName = " + accountName);

                                // The picked name must be stored before GoogleDrive.LoginTask is
                                // started with the saved login context and id; a failed store ends
                                // with -1.
                                if (GoogleDrive.storeName(this, accountName)) {
                                    new GoogleDrive.LoginTask(this, CloudStorageManager.getInstance().getServiceInstance().mContextForAuthForLogin,
                                            CloudStorageManager.getInstance().getServiceInstance().mIdForLogin).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                } else {
                                    finishAndReturn(CloudStorageManager.getInstance().getServiceInstance().mIdForLogin, -1, "", null);
                                }
                            } else {
                                finishAndReturn(CloudStorageManager.getInstance().getServiceInstance().mIdForLogin, -1, "", null);
                            }
                        } else if (resultCode == RESULT_CANCELED) {
                            finishAndReturn(CloudStorageManager.getInstance().getServiceInstance().mIdForLogin, -2, "", null);
                        } else {
                            finishAndReturn(CloudStorageManager.getInstance().getServiceInstance().mIdForLogin, -1, "", null);
                        }
                    }
                    break;
                case CloudStorageManager.ServiceProvider.GOOGLE_DRIVE_SIGN_IN:
                    // Only results for request code 9001 are handled here; others are ignored.
                    if (requestCode == 9001) {
                        // Result of the Google sign-in
                        if ((data != null) && (data.getExtras() != null)) {
                            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                            // The API is disconnected before the result is examined, whatever the
                            // result turns out to be.
                            GoogleDriveSignIn.disConnectApi();
                            if (result != null) {
                                log("Result: [" + result.isSuccess() + "][" + result.getStatus().getStatusCode() + "]");

                                if (result.isSuccess()) {
                                    GoogleSignInAccount account = result.getSignInAccount();
                                    if (account != null) {
                                        String accountName = account.getEmail();
                                        String idToken = account.getIdToken();
                                        log("Name: [" + account.getDisplayName() + "][" + accountName + "]");
                                        log("Token present: [" + CloudUtils.checkValidString(idToken) + "]");
                                        // The checks run left to right with short-circuiting, so
                                        // the token is only stored after the name is valid, the
                                        // token is valid and the name has been stored.
                                        if ((CloudUtils.checkValidString(accountName)) &&
                                                (CloudUtils.checkValidString(idToken)) &&
                                                (GoogleDriveSignIn.storeName(this, accountName)) &&
                                                (GoogleDriveSignIn.storeToken(this, idToken))) {
                                            new GoogleDriveSignIn.LoginTask(this, CloudStorageManager.getInstance().getServiceInstance().mContextForAuthForLogin,
                                                    CloudStorageManager.getInstance().getServiceInstance().mIdForLogin).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                        } else {
                                            finishAndReturn(CloudStorageManager.getInstance().getServiceInstance().mIdForLogin, -1, "Name or token is not valid.", null);
                                        }
                                    } else {
                                        finishAndReturn(CloudStorageManager.getInstance().getServiceInstance().mIdForLogin, -1, "GoogleSignInAccount is null.", null);
                                    }
                                } else {
                                    // An unsuccessful sign-in is reported as a cancel with a
                                    // message, not as -1.
                                    finishAndReturn(CloudStorageManager.getInstance().getServiceInstance().mIdForLogin, -2, "GoogleSignIn failed.", null);
                                }
                            } else {
                                finishAndReturn(CloudStorageManager.getInstance().getServiceInstance().mIdForLogin, -1, "GoogleSignInResult is null.", null);
                            }
                        } else {
                            finishAndReturn(CloudStorageManager.getInstance().getServiceInstance().mIdForLogin, -1, "", null);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Above is about onCreate + onResume+ onActivityResult, next is about onDestroy(the ending of the activity)
     */
    @Override
    protected void onDestroy() {
        log("onDestroy()");
        if ((CloudStorageManager.getInstance() != null) && (CloudStorageManager.getInstance().getServiceInstance() != null) &&
                (CloudStorageManager.getInstance().getServiceInstance().mCloudListenerForLogin != null)) {
            // This is the only place the login listener is called. If the activity finishes
            // without finishAndReturn, it gets id 0, code -2 for a login (0 otherwise), and a null
            // message and object.
            CloudStorageManager.getInstance().getServiceInstance().mCloudListenerForLogin.onReturn(mId, mReturnCode, mMessage, mObject);
        }

        // Cleared after the listener call, so the listener is called at most once for each login
        // set up on the service instance.
        if ((CloudStorageManager.getInstance() != null) && (CloudStorageManager.getInstance().getServiceInstance() != null)) {
            CloudStorageManager.getInstance().getServiceInstance().mContextForAuthForLogin = null;
            CloudStorageManager.getInstance().getServiceInstance().mIdForLogin = 0;
            CloudStorageManager.getInstance().getServiceInstance().mCloudListenerForLogin = null;
        }

        super.onDestroy();
    }

    /**
     * Back on a sign-in screen that is still waiting is a cancel.
     */
    @Override
    public void onBackPressed() {
        // Uses id 0 when no service instance exists.
        finishAndReturn(CloudStorageManager.getInstance().getServiceInstance() != null
                ? CloudStorageManager.getInstance().getServiceInstance().mIdForLogin : 0, -2, "", null);
    }

    /**
     * Only records the result; a second call before onDestroy overwrites the first values, and
     * onDestroy delivers whatever was stored last.
     */
    protected void finishAndReturn(int id, int returnCode, String message, Object o) {
        mId = id;
        mReturnCode = returnCode;
        mMessage = message;
        mObject = o;
        // This will call onDestroy
        finish();
    }

    /**
     * OneDrive
     */
    private IClientConfig createConfig() {

        // Builds the OneDrive client configuration with an authenticator that supplies the scopes
        // and the client id below.
        final IClientConfig config = DefaultClientConfig.createWithAuthenticator(new MSAAuthenticator() {

            @Override
            public String[] getScopes() {
                // Scopes asked for at login: read-write access, the app folder and offline access.
                return new String[]{"onedrive.readwrite", "onedrive.appfolder", "wl.offline_access"};
            }

            @Override
            public String getClientId() {
                return "YOUR_ONEDRIVE_CLIENT_ID";
            }
        });
        // Sets the SDK logger to debug level for every client built from this configuration.
        config.getLogger().setLoggingLevel(LoggerLevel.Debug);
        return config;
    }

    /**
     * If the client holder exists but is empty there is nothing to log out, so the activity just
     * finishes; the callback is not called and onDestroy reports code 0, since mReturnCode stays 0
     * for a sign-out.
     */
    void signOut(final ICallback<Void> callback) {
        if ((OneDrive.getInstance().getClient() != null) && (OneDrive.getInstance().getClient().get() == null)) {
            finish();

        } else {
            // The stored access token is cleared right after logout is requested, before its
            // callback runs.
            OneDrive.getInstance().getClient().get().getAuthenticator().logout(callback);
            OneDrive.getInstance().setAccessTokenManually(this, "");
        }
    }

    /**
     * Throws when the holder is empty so that LoginOneDriveTask can catch it and build a new
     * client instead.
     */
    synchronized IOneDriveClient getOneDriveClient() {
        if ((OneDrive.getInstance().getClient() != null) && (OneDrive.getInstance().getClient().get() == null)) {
            // No client yet; the caller has to create one
            throw new UnsupportedOperationException("Unable to generate a new service object");
        }

        return OneDrive.getInstance().getClient().get();
    }

    /**
     * Does nothing when no client is stored; otherwise it empties the holder and clears the stored
     * access token.
     */
    synchronized void clearOneDriveClient() {
        if ((OneDrive.getInstance().getClient() != null) && (OneDrive.getInstance().getClient().get() != null)) {
            OneDrive.getInstance().getClient().set(null);
            OneDrive.getInstance().setAccessTokenManually(this, "");
        }
    }

    /**
     * Runs the interactive login on the given activity and, on success, stores the client both in
     * the holder and as the device before reporting success with a null value.
     */
    synchronized void createOneDriveClient(final Activity activity, final ICallback<Void> serviceCreated) {
        new OneDriveClient.Builder()
                .fromConfig(createConfig())
                .loginAndBuildClient(activity, new DefaultCallback<IOneDriveClient>(activity) {
                    @Override
                    public void success(final IOneDriveClient result) {
                        OneDrive.getInstance().getClient().set(result);
                        OneDrive.getInstance().setDevice(result);
                        serviceCreated.success(null);
                    }

                    @Override
                    public void failure(final ClientException error) {
                        serviceCreated.failure(error);
                    }
                }
        );
    }

    /**
     * Runs the OneDrive login off the main thread; its own mReturnCode and mMessage hide the
     * activity's fields of the same name until onPostExecute copies them through finishAndReturn.
     */
    protected class LoginOneDriveTask extends AsyncTask<Void, Void, Void> {
        private Activity mActivity;
        private int mReturnCode;
        private String mMessage;
        private String mReturnMessage = "";
        private boolean mIsWaitingResponse = false;

        protected LoginOneDriveTask(Activity activity) {
            mActivity = activity;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                OneDrive.getInstance().setDevice(getOneDriveClient());
                mMessage = "";
                mReturnCode = 0;
            } catch (final UnsupportedOperationException e) {
                // Set before the client is requested so that a callback arriving early is not
                // overwritten by it.
                mIsWaitingResponse = true;
                createOneDriveClient(mActivity, new DefaultCallback<Void>(mActivity) {
                    @Override
                    public void success(final Void result) {
                        mIsWaitingResponse = false;
                        mMessage = "";
                        mReturnCode = 0;
                    }

                    @Override
                    public void failure(final ClientException error) {
                        mIsWaitingResponse = false;
                        final String message = error.getMessage();
                        CloudStorageActivity.log(message);
                        mMessage = message;
                        mReturnCode = -1;
                    }
                });
                // Wait for the login callback
                while (mIsWaitingResponse) {
                    // Polls in 1 ms steps on the background thread, so onPostExecute runs only
                    // after one of the two callbacks has cleared the flag.
                    SystemClock.sleep(1);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            log(mReturnMessage);
            // Passes the task's code and message to the activity; the activity's finish then leads
            // to onDestroy, which calls the login listener.
            finishAndReturn(CloudStorageManager.getInstance().getServiceInstance().mIdForLogin, mReturnCode, mMessage, null);
            super.onPostExecute(result);
        }
    }

}
