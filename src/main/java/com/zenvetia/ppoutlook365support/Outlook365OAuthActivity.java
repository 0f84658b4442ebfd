/*
 * Runs the Outlook 365 sign-in screen and keeps the resulting login state in static fields that
 * other screens read through static getters, with no instance needed. onCreate builds an
 * AzureManager whose callback either stores the authentication result, fetches user info on a new
 * thread and forwards to the main screen, or handles failure by retrying, showing a network
 * dialog, or quitting. Most getters answer only while logged in and only for a context whose
 * package name matches the one recorded in onCreate. logOut signs out and restarts this screen.
 * Two AsyncTasks probe the contacts folder and export contacts, reporting back through a caller's
 * Handler.
 */
package com.zenvetia.ppoutlook365support;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.microsoft.identity.client.IAuthenticationResult;
import com.microsoft.identity.client.IMultipleAccountPublicClientApplication;
import com.microsoft.identity.client.exception.MsalException;
import com.zenvetia.ppbasicsupport.Exceptions.RecordContentErrorException;
import com.zenvetia.ppbasicsupport.PPLog;
import com.zenvetia.ppoutlook365support.remote.azure.AzureManager;
import com.zenvetia.ppoutlook365support.remote.azure.model.ContentOfFolder;
import com.zenvetia.ppoutlook365support.remote.retrofit.model.ExportContact;
import com.zenvetia.ppoutlook365support.remote.retrofit.model.UserInfo;
import com.zenvetia.ppoutlook365support.remote.retrofit.result.ContactResult;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * All login state is static, so it outlives each instance of this screen and is shared with the
 * static accessors called from other classes.
 */
public class Outlook365OAuthActivity extends AppCompatActivity {
    private static String TAG = "BorisDebug20190729";

    /**
     * Extra keys: BCR_LICENSE goes into the bundle sent to the main screen, while ACCESS_TOKEN and
     * USER_IDENTIFIER go into the result intent used when no main screen class was given to
     * Initiate.
     */
    public static final String BCR_LICENSE = "BCR_LICENSE";
    public static final String ACCESS_TOKEN = "ACCESS_TOKEN";
    public static final String USER_IDENTIFIER = "USER_IDENTIFIER";

    /**
     * Replaced in every onCreate; null until the first one, so the static getters and tasks always
     * use the manager of the latest login screen.
     */
    private static AzureManager mAzureManager;
    /**
     * Recorded in onCreate and compared case-insensitively with the caller's package name by the
     * getters; while it is null the comparison fails and the getters return "" or null.
     */
    private static String mMyPackageName;

    /**
     * Set by Initiate; when null, startMainActivity returns a result to the calling screen instead
     * of opening a main screen.
     */
    private static Class<? extends Activity> mMainActivity;
    /**
     * Set in onLoginSuccess; logOut does not clear it, so the getters rely on mIsLoggedIn being
     * false after logout.
     */
    private static IAuthenticationResult mAuthenticationResult;
    private static String mApiVersion;
    /**
     * Cleared and refilled by GetResourcesAsyncTask and read by getDefaultRecordType.
     */
    private static ArrayList<String> mAvailableResources = new ArrayList<>();

    /**
     * Cleared each time GetResourcesAsyncTask runs; mBoolContactOK becomes true when the contacts
     * probe returns 200.
     */
    private static boolean mBoolAccountOK;
    private static boolean mBoolContactOK;
    private static boolean mBoolLeadOK;

    private static boolean mBoolContactSalutationListOK = false;
    private static boolean mBoolLeadSalutationListOK = false;
    private static boolean mBoolLeadSourceListOK = false;
    private static boolean mBoolLeadIndustryListOK = false;
    private static boolean mBoolLeadRatingListOK = false;
    private static boolean mBoolLeadStatusListOK = false;

    /**
     * 登入狀態:
     * 1.未登入, mIsLoggedIn = false;
     * 2.正在登入, mIsLoggingIn = true;
     * 3.已完成登入, mIsLoggedIn = true;
     */
    private static boolean mIsLoggingIn = false;
    /**
     * These two flags are changed by the login callbacks and logOut; loginRunnable reads both and
     * starts a sign-in only when neither is set.
     */
    private static boolean mIsLoggedIn = false;

    /**
     * Refetched after login only when it is null or belongs to a different principal name;
     * getAccountUserName returns "" while it is null.
     */
    private static UserInfo mUserInfo = null;
    private static AlertDialog mDefaultStyleDialog;
    private static AlertDialog mDialog = null;
    private static int mEnterResume = 1;
    /**
     * Set when the user cancels or denies access; onResume then finishes the screen, and onCreate
     * resets it for a new screen.
     */
    private static boolean mRequestTotallyFinish = false;

    /**
     * Kept static so a retry can reuse or replace the previous thread; a Thread may be started
     * only once, so each retry path builds a new one when the old one cannot start.
     */
    private static Thread mLoginThread = null;

    /**
     * Per-instance flag that limits the back-key tip to one toast per 3.5 seconds.
     */
    private boolean mIsClickTwiceFinish = true;

    /**
     * The list-status getters only return the flags as last set; they never start a fetch.
     */
    public static boolean getContactSalutationListStatus() {
        return mBoolContactSalutationListOK;
    }

    public static boolean getLeadSalutationListStatus() {
        return mBoolLeadSalutationListOK;
    }

    public static boolean getLeadSourceListStatus() {
        return mBoolLeadSourceListOK;
    }

    public static boolean getLeadIndustryListStatus() {
        return mBoolLeadIndustryListOK;
    }

    public static boolean getLeadRatingListStatus() {
        return mBoolLeadRatingListOK;
    }

    public static boolean getLeadStatusListStatus() {
        return mBoolLeadStatusListOK;
    }

    public static boolean getAccountStatus() {
        return mBoolAccountOK;
    }

    public static boolean getContactsStatus() {
        return mBoolContactOK;
    }

    public static boolean getLeadsStatus() {
        return mBoolLeadOK;
    }

    /**
     * Returns the live list object, so a caller holding it sees the task's later clear and add
     * calls.
     */
    public static ArrayList<String> getAvailableResourcesList() {
        return mAvailableResources;
    }

    /**
     * Does nothing unless a manager exists and the user is logged in. On both success and error it
     * clears the login flags, starts a fresh login screen from aRestartActivity and finishes that
     * activity; a failure to start is only logged.
     */
    public static void logOut(final Activity aRestartActivity) {
        if (null != mAzureManager && mIsLoggedIn) {
            mAzureManager.signOut(new IMultipleAccountPublicClientApplication.RemoveAccountCallback() {
                @Override
                public void onRemoved() {
                    mIsLoggedIn = false;
                    PPLog.debugLog(TAG, "啟動任務要結束了嗎? " + aRestartActivity.isFinishing());
                    PPLog.debugLog(TAG, "啟動任務已經結束了嗎? " + aRestartActivity.isDestroyed());
                    if (!mIsLoggedIn) {
                        // Clearing mIsLoggingIn as well lets loginRunnable in the new screen pass
                        // its guard.
                        mIsLoggingIn = false;
                        Intent intent = new Intent(aRestartActivity, Outlook365OAuthActivity.class);
                        Log.d(TAG, "已經成功登出, 正要重新啟動登入畫面");
                        try {
                            // The new login screen is started before the old activity finishes, so
                            // the task is never left without a screen.
                            aRestartActivity.startActivity(intent);
                            aRestartActivity.finish();
                        } catch (Exception e) {
                            Log.d(TAG, "1 無法重新啟動任務, " + e.getMessage(), e);
                        }

                    }
                }

                @Override
                public void onError(final MsalException exception) {
                    // An error removing the account still counts as logged out here, and the flow
                    // continues exactly as on success.
                    mIsLoggedIn = false;
                    PPLog.debugLog(TAG, "啟動任務要結束了嗎? " + aRestartActivity.isFinishing());
                    PPLog.debugLog(TAG, "啟動任務已經結束了嗎? " + aRestartActivity.isDestroyed());

                    if (!mIsLoggedIn) {
                        mIsLoggingIn = false;
                        Intent intent = new Intent(aRestartActivity, Outlook365OAuthActivity.class);
                        Log.d(TAG, "登出失敗, " + exception.getMessage() + ", 正要重新啟動登入畫面");
                        try {
                            aRestartActivity.startActivity(intent);
                            aRestartActivity.finish();
                        } catch (Exception e) {
                            Log.d(TAG, "2 無法重新啟動任務, " + e.getMessage(), e);
                        }
                    }
                }
            });
        }
    }

    public static String getApiVersion() {
        PPLog.traceLog("BorisDebug20190724", "Outlook365OAuthActivity, getApiVersion Enter");
        return mApiVersion;
    }

    /**
     * Returns false without touching mUserInfo when no manager exists; otherwise it overwrites
     * mUserInfo with the manager's answer, even a null one, and reports whether that answer was
     * non-null.
     */
    public static boolean getUserInfoFromServer(final Context aContext) {
        if (mAzureManager != null) {
            mUserInfo = mAzureManager.getUserInfo(null);
            if (mUserInfo != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the signed-in username only when logged in, the package matches, a manager exists
     * and the stored result has an account; otherwise "". A context whose package name differs
     * only in letter case still matches.
     */
    public static String getAccountName(final Context aContext) {
        PPLog.traceLog(TAG, "Outlook365OAuthActivity, getAccountName Enter");

        String packageName = aContext.getPackageName();
        String myPackageName = mMyPackageName;
        AzureManager myAzureManager = mAzureManager;
        PPLog.debugLog(TAG, "getAccountName, mIsLoggedIn = " + mIsLoggedIn);
        PPLog.debugLog(TAG, "getAccountName, context get packagename = " + packageName);
        PPLog.debugLog(TAG, "getAccountName, recorded context while new instance = " + myPackageName);
        PPLog.debugLog(TAG, "getAccountName, mAzureManager = " + myAzureManager);
        PPLog.debugLog(TAG, "getAccountName, mAuthenticationResult = " + mAuthenticationResult);

        if (mAuthenticationResult != null) {
            PPLog.debugLog(TAG, "getAccountName, mAuthenticationResult.getAccount() = " + mAuthenticationResult.getAccount());
        }

        if (mIsLoggedIn && packageName != null && packageName.equalsIgnoreCase(myPackageName) && myAzureManager != null && mAuthenticationResult != null && mAuthenticationResult.getAccount() != null) {
            String account = mAuthenticationResult.getAccount().getUsername();
            PPLog.debugLog(TAG, "getAccountName, successful, account = " + account);
            return account;
        } else {
            PPLog.debugLog(TAG, "getAccountName, fail");
            return "";
        }
    }

    /**
     * Same gate as getAccountName, except that the account is not checked for null before its
     * username is read.
     */
    public static String getUserIdentity(final Context aContext) {
        PPLog.traceLog(TAG, "Outlook365OAuthActivity, getUserIdentity Enter");
        String packageName = aContext.getPackageName();
        String myPackageName = mMyPackageName;
        if (mIsLoggedIn && packageName != null && packageName.equalsIgnoreCase(myPackageName) && mAzureManager != null && mAuthenticationResult != null) {
            PPLog.debugLog(TAG, "Outlook UserIdentity = " + mAuthenticationResult.getAccount().getUsername());
            return mAuthenticationResult.getAccount().getUsername();
        } else {
            return "";
        }
    }

    /**
     * Returns the access token stored at login time; nothing here refreshes it, so it is whatever
     * the last onLoginSuccess received.
     */
    public static String getAuthToken(final Context aContext) {
        PPLog.traceLog(TAG, "Outlook365OAuthActivity, getAuthToken Enter");

        String packageName = aContext.getPackageName();
        String myPackageName = mMyPackageName;
        if (mIsLoggedIn && packageName != null && packageName.equalsIgnoreCase(myPackageName) && mAzureManager != null && mAuthenticationResult != null) {
            return mAuthenticationResult.getAccessToken();
        } else {
            return "";
        }
    }

    /**
     * Unlike getAccountName, returns the display name from mUserInfo rather than the account
     * username, requires mUserInfo, and does not require a manager.
     */
    public static String getAccountUserName(final Context aContext) {
        PPLog.traceLog(TAG, "Outlook365OAuthActivity, getAccountUserName Enter");

        String packageName = aContext.getPackageName();
        String myPackageName = mMyPackageName;
        PPLog.debugLog(TAG, "getAccountUserName, mIsLoggedIn = " + mIsLoggedIn);
        PPLog.debugLog(TAG, "getAccountUserName, context get packagename = " + packageName);
        PPLog.debugLog(TAG, "getAccountUserName, recorded packagename while new instance= " + myPackageName);
        PPLog.debugLog(TAG, "getAccountUserName, mAuthenticationResult = " + mAuthenticationResult);

        if (mAuthenticationResult != null) {
            PPLog.debugLog(TAG, "getAccountUserName, mAuthenticationResult.getAccount = " + mAuthenticationResult.getAccount());
        }

        PPLog.debugLog(TAG, "getAccountUserName, UserInfo = " + mUserInfo);

        if (mIsLoggedIn && packageName != null && packageName.equalsIgnoreCase(myPackageName) && mAuthenticationResult != null && mAuthenticationResult.getAccount() != null && mUserInfo != null) {
            String username = mUserInfo.getDisplayName();
            PPLog.debugLog(TAG, "getAccountUserName, successfully = " + username);
            return username;
        } else {
            PPLog.debugLog(TAG, "getAccountUserName, fail");
            return "";
        }
    }

    /**
     * Picks the second resource when there are at least two; otherwise the only one, unless it
     * equals "account" in any letter case. For example, ["Account","Contacts"] gives "Contacts",
     * ["Contacts"] gives "Contacts", and ["Account"] or an empty list gives "".
     */
    public static String getDefaultRecordType() {
        PPLog.traceLog(TAG, "Outlook365OAuthActivity, getDefaultRecordType Enter");

        if (mIsLoggedIn && mAvailableResources != null && mAvailableResources.size() >= 2) {
            return mAvailableResources.get(1);
        } else if (mIsLoggedIn && mAvailableResources != null && mAvailableResources.size() >= 1 && !"Account".toLowerCase().equalsIgnoreCase(mAvailableResources.get(0))) {
            return mAvailableResources.get(0);
        } else {
            return "";
        }
    }

    /**
     * Must run before a login completes for startMainActivity to forward to aMainActivityClass;
     * otherwise this screen returns its result to its caller.
     */
    public static void Initiate(final Context aApplicationContext, final Class<? extends Activity> aMainActivityClass) {
        PPLog.traceLog(TAG, "Outlook365OAuthActivity, Initiate Enter");

        mMainActivity = aMainActivityClass;
    }

    /**
     * Runs the export on the calling thread and needs the manager that onCreate builds. Results
     * are matched to aContactOwnerIdList by position, so owner ids ["o1","o2"] with results 201 id
     * "A" and 200 id "B" give {o1=A, o2=B}; a repeated owner id keeps the later id.
     */
    public static Map<String, String> exportContactsSync(
            final Context aContext,
            final ArrayList<ExportContact> aExportContacts,
            final ArrayList<String> aContactOwnerIdList)
            throws RecordContentErrorException {
        PPLog.traceLog(TAG, "Outlook365OAuthActivity, exportContactsSync Enter");

        ArrayList<ContactResult> results = mAzureManager.exportContacts(null, null, aExportContacts);

        int i = 0;
        Map<String, String> exportAfterContactIds = new HashMap<>();
        for (ContactResult result : results) {
            int statusCode = result.getCode();

            // Any failing entry throws at once, and the partly built map is dropped along with
            // entries already matched.
            if (statusCode == 404) {
                // 表示目前原來的記錄已經被刪除了
                throw new RecordContentErrorException("entity_is_deleted");
            } else if (statusCode == 200 || statusCode == 201) {
                exportAfterContactIds.put(aContactOwnerIdList.get(i), result.getId());
            } else {
                throw new RecordContentErrorException(result.getMessage());
            }
            // Advances with each result, so the owner list needs at least as many entries as there
            // are results.
            i += 1;
        }

        return exportAfterContactIds;
    }

    /**
     * Delegates on the calling thread; it needs the manager built in onCreate and passes on any
     * exception.
     */
    public static void updateContactPhotoSync(
            final ArrayList<String> aContactIdList,
            final ArrayList<String> aPhotoPathList) throws RecordContentErrorException {
        PPLog.traceLog(TAG, "Outlook365OAuthActivity, updateContactPhotoSync Enter");

        mAzureManager.updateContactPhoto(aContactIdList, aPhotoPathList);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_office365_oauth);

        // Reset here so a cancel on an earlier screen does not make onResume finish this new one.
        mRequestTotallyFinish = false;

        // Recorded so the static getters can reject calls whose context belongs to a different
        // package.
        mMyPackageName = getPackageName();

        // Each login screen builds its own manager, as the manager signs in through the screen that
        // built it and calls that screen back; after logOut its creation signs in again. In the
        // logged-in case onResume then forwards to the main screen.
        mAzureManager = new AzureManager(this, new AzureManager.AzureAuthorizeCallBack() {
            @Override
            public void onLoginSuccess(final IAuthenticationResult aAuthenticationResult) {
                Log.d(TAG, "succ: ");
                PPLog.traceLog(TAG, "Outlook365OAuthActivity, LoginSuccess, authenticationResult = " + aAuthenticationResult);
                // Stored before the thread starts, because the thread and the getters both read
                // this field.
                mAuthenticationResult = aAuthenticationResult;

                PPLog.traceLog(TAG, "onLoginSuccess, 清空使用者資訊");
                mEnterResume = 1;

                // The user-info call, the flag updates and navigation all run on a new thread, so
                // the callback itself returns at once.
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        // Compares principal name and username without regard to case, so cached
                        // info for "a@x" is kept when "A@X" signs in again.
                        if (mUserInfo == null || !mUserInfo.getUserPrincipalName().equalsIgnoreCase(mAuthenticationResult.getAccount().getUsername())) {
                            mUserInfo = mAzureManager.getUserInfo(null);
                        }

                        PPLog.debugLog(TAG, "1 UserName = " + mAuthenticationResult.getAccount().getUsername());
                        PPLog.debugLog(TAG, "1 UserIdentifier = " + mAuthenticationResult.getAccount().getUsername());
                        // 權杖內容不寫入記錄, 只記錄是否存在
                        PPLog.debugLog(TAG, "1 AccessToken = " + (mAuthenticationResult.getAccessToken() != null ? "<hidden>" : null));
                        PPLog.debugLog(TAG, "1 IdToken = " + (mAuthenticationResult.getAccount().getIdToken() != null ? "<hidden>" : null));
                        PPLog.debugLog(TAG, "1 mUserInfo = " + mUserInfo);

                        // 紀錄成功結果
                        mIsLoggingIn = false;
                        mIsLoggedIn = true;
                        startMainActivity(true);
                        finish();
                    }
                }).start();
            }

            @Override
            public void onFail(String aResult) {
                Log.d(TAG, "onFail: ");
                PPLog.traceLog(TAG, "Outlook365OAuthActivity, LoginFail, aResult = " + aResult);

                // Both flags are cleared first so that any retry below passes loginRunnable's
                // guard.
                mIsLoggingIn = false;
                mIsLoggedIn = false;

                // Each branch compares case-insensitively, so lowercasing the literal first
                // changes nothing. Too few or too many accounts leaves the screen idle; no network
                // shows a dialog; cancel or access denied quits; any other message retries at
                // once.
                if ("no account or too many account(>1)".toLowerCase().equalsIgnoreCase(aResult)) {
                    // 沒有帳號或帳號過多, 不做任何處理
                } else if ("Device network connection is not available.".toLowerCase().equalsIgnoreCase(aResult)) {
                    // 這是沒有網路的類型
                    AlertDialog networkDialog = new AlertDialog.Builder(Outlook365OAuthActivity.this).setMessage(aResult).setCancelable(false).setPositiveButton(R.string.Com_Button_Retry, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            mEnterResume = 1;
                            // A new thread is built only when there is none, it was interrupted,
                            // or it is no longer running.
                            if (mLoginThread == null || mLoginThread.isInterrupted() || !mLoginThread.isAlive()) {
                                mLoginThread = null;
                                mLoginThread = new Thread(loginRunnable);
                            }

                            if (mLoginThread != null) {
                                mLoginThread.start();
                            }
                        }
                    }).setNegativeButton(R.string.Com_Button_exit_app, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            // Exit only finishes this screen; unlike a cancel it does not set
                            // mRequestTotallyFinish.
                            finish();
                        }
                    }).create();
                    networkDialog.setCanceledOnTouchOutside(false);
                    networkDialog.show();
                } else if (!"user canceled".equalsIgnoreCase(aResult) && !"access_denied;null".equalsIgnoreCase(aResult)) {
                    mEnterResume = 1;
                    PPLog.debugLog(TAG, "其他原因登入失敗, 繼續嘗試登入");

                    // Here the old thread is replaced unless it is still NEW, that is, built but
                    // never started.
                    if (mLoginThread == null || mLoginThread.getState() != Thread.State.NEW) {
                        mLoginThread = null;
                        mLoginThread = new Thread(loginRunnable);
                    }

                    if (mLoginThread != null) {
                        mLoginThread.start();
                    }
                } else {
                    PPLog.debugLog(TAG, "使用者取消登入, 直接退出 App");

                    // Set so that onResume also finishes this screen if it comes back to the
                    // front.
                    mRequestTotallyFinish = true;
                    finish();
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Finishes at once after a cancel, and forwards to the main screen whenever login state is
     * already set, for example when a fresh screen is created while the static state still holds a
     * login.
     */
    @Override
    public void onResume() {
        super.onResume();

        PPLog.traceLog(TAG, "已經結束登入, 現在回到 Outlook365OAuthActivity.onResume, mIsLogginIn ? " + mIsLoggingIn);
        PPLog.traceLog(TAG, "已經結束登入, 現在回到 Outlook365OAuthActivity.onResume, mEnterResume ? " + mEnterResume);
        PPLog.traceLog(TAG, "已經結束登入, 現在回到 Outlook365OAuthActivity.onResume, mRequestTotallyFinish ? " + mRequestTotallyFinish);

        if (mRequestTotallyFinish) {
            mEnterResume = 0;
            finish();
        }

        if (mIsLoggedIn) {
            startMainActivity(true);
            finish();
        }
    }

    /**
     * Sets mIsLoggingIn before calling signIn, so a second run while the first is pending does
     * nothing; the flag is cleared by the login callbacks and logOut. Exceptions from signIn are
     * only logged.
     */
    Runnable loginRunnable = new Runnable() {
        @Override
        public void run() {
            PPLog.debugLog(TAG, "登入的執行續準備執行, mIsLoggingIn = " + mIsLoggingIn);
            PPLog.debugLog(TAG, "登入的執行續準備執行, mIsLoggedIn = " + mIsLoggedIn);
            PPLog.debugLog(TAG, "登入的執行續準備執行, mAzureManager = " + mAzureManager);

            if (!mIsLoggingIn && !mIsLoggedIn) {
                mIsLoggingIn = true;
                if (mAzureManager != null) {
                    Log.d(TAG, "run: sign in");

                    try {
                        PPLog.debugLog(TAG, "登入執行開始");
                        mAzureManager.signIn();
                        PPLog.debugLog(TAG, "登入執行結束");
                    } catch (Exception e) {
                        PPLog.releaseLog(TAG, e.getMessage(), e);
                    }
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        mEnterResume = 1;
    }

    /**
     * 取得 Azure REST API 資訊回來之後, 就進入 MainActivity
     */
    private void startMainActivity(final boolean aIsLicensed) {
        // With a main screen class, the incoming intent is reused and retargeted so its original
        // extras travel on; without one, the token and username are returned as the result, or
        // RESULT_CANCELED when not licensed. The screen is finished in every case, and each caller
        // here passes true.
        PPLog.traceLog(TAG, "Outlook365OAuthActivity,startMainActivity Entered, aIsLicensed = " + aIsLicensed);

        if (mMainActivity != null) {

            Intent intent = getIntent();
            if (intent != null) {
                intent.setClass(getApplicationContext(), mMainActivity);

                Bundle bundle = new Bundle();
                bundle.putBoolean(BCR_LICENSE, aIsLicensed);
                intent.putExtras(bundle);

                PPLog.debugLog(TAG, "正在啟動主程序");

                // These flags ask Android to clear the existing task when the main screen starts,
                // so the login screen is not left behind it.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        } else {
            if (aIsLicensed) {
                Intent intent = new Intent();
                intent.putExtra(ACCESS_TOKEN, mAuthenticationResult.getAccessToken());
                intent.putExtra(USER_IDENTIFIER, mAuthenticationResult.getAccount().getUsername());
                setResult(RESULT_OK, intent);
            } else {
                setResult(RESULT_CANCELED);
            }
        }
        finish();
    }

    /**
     * Return null while the package name does not match or the client is not created
     */
    public static AzureManager getOutlook365Client(final Context aContext) {
        // Unlike the other getters this does not check mIsLoggedIn, so it returns the manager even
        // after logout.
        PPLog.traceLog(TAG, "Outlook365OAuthActivity, getOutlook365Client Entered");

        String packageName = aContext.getPackageName();
        String myPackageName = mMyPackageName;

        if (packageName != null && packageName.equalsIgnoreCase(myPackageName) && mAzureManager != null) {
            return mAzureManager;

        } else {
            return null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PPLog.traceLog(TAG, "Outlook365OAuthActivity, onActivityResult Entered, requestCode = " + requestCode + ", resultCode = " + resultCode);
        // Every result is passed to the manager unfiltered; onCreate has always set mAzureManager
        // before a result can arrive.
        mAzureManager.webCallBack(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 返回鍵不關閉登入畫面, 只顯示提示
            if (mIsClickTwiceFinish) {
                mIsClickTwiceFinish = false;
                // A second press within 3.5 seconds shows nothing and the key is still consumed.
                Toast.makeText(this, R.string.Tip_ClickTwiceToClose, Toast.LENGTH_LONG).show();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mIsClickTwiceFinish = true;
                    }
                }, 3500L);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Probes the contacts folder with one request and returns "" on success or an error text.
     * onPostExecute always posts the hide message first, then an error-id message whose arg1 and
     * arg2 are 0 for success or -1 for an error.
     */
    public static class GetResourcesAsyncTask extends AsyncTask<Void, Void, String> {

        private final Context mContext;
        private final Handler mHandler;
        private final int mMsgIdError;
        private final int mMsgIdShowDialog;
        private final int mMsgIdHideDialog;

        public GetResourcesAsyncTask(final Context aContext, final Handler aHandler, final int aMsgIdShowDialog, final int aMsgIdHideDialog, final int aMsgIdError) {
            mContext = aContext;
            mHandler = aHandler;
            mMsgIdShowDialog = aMsgIdShowDialog;
            mMsgIdHideDialog = aMsgIdHideDialog;
            mMsgIdError = aMsgIdError;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(final Void... aVoids) {
            PPLog.debugLog("20190401", "正在取得可用資源");

            // Reset before the probe, so a failed probe leaves every flag false and the list
            // empty.
            mBoolAccountOK = false;
            mBoolContactOK = false;
            mBoolLeadOK = false;

            mAvailableResources.clear();

            mBoolLeadSalutationListOK = false;
            mBoolLeadIndustryListOK = false;
            mBoolLeadRatingListOK = false;
            mBoolLeadSourceListOK = false;
            mBoolLeadStatusListOK = false;

            AzureManager client = mAzureManager;
            if (client != null) {
                try {
                    // A single contacts request serves as the probe; the status code alone decides
                    // the outcome.
                    ContentOfFolder contacts = client.getContacts("", "0", "1", "");
                    PPLog.releaseLog("BorisDebug20190805", "無法連接 : " + contacts.getStatusCode());

                    // A 404 returns "contacts not available", and any other non-200 code, such as
                    // 500, returns "Error Code : 500".
                    if (contacts.getStatusCode() == 404) {
                        // 表示沒有此路徑
                        return "contacts not available";
                    } else if (contacts.getStatusCode() != 200) {
                        return "Error Code : " + contacts.getStatusCode();
                    } else {
                        mAvailableResources.add("Contacts");
                        mBoolContactOK = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return e.getMessage();
                }

                if (mBoolContactOK && !mAvailableResources.contains("Contacts")) {
                    mAvailableResources.add("Contacts");
                }

                return "";
            } else {
                // Without a manager, from onCreate never having run, the task reports "Not login".
                return "Not login";
            }
        }

        @Override
        protected void onPostExecute(final String aResult) {
            mHandler.sendMessage(mHandler.obtainMessage(mMsgIdHideDialog, "GetPickupListAsyncTask.onPostExecute"));
            // "" is success; null or text containing "Not Fatal Error" sends nothing further;
            // anything else, such as "Error Code : 500", is sent with arg1 and arg2 set to -1.
            if (aResult != null && aResult.isEmpty()) {
                // 成功結果
                mHandler.sendMessage(mHandler.obtainMessage(mMsgIdError, 0, 0, aResult));
            } else if (aResult == null || aResult.contains("Not Fatal Error")) {
                // 非 Error 類型訊息, 不通知
            } else {
                // 有 Error 類型訊息
                mHandler.sendMessage(mHandler.obtainMessage(mMsgIdError, -1, -1, aResult));
            }
        }
    }

    /**
     * Exports contacts off the main thread and reports only the new id of the first result to the
     * Handler.
     */
    public static class exportContacts extends AsyncTask<ArrayList<ExportContact>, Void, ArrayList<ContactResult>> {

        /**
         * The activity is held weakly so the task does not keep a finished screen in memory.
         */
        private final WeakReference<Activity> weakActivity;
        private final Handler mHandler;
        private final int mMsgId;
        private ContentOfFolder contentOfFolder;

        public exportContacts(final Activity myActivity, final Handler mHandler, final int aMsgId) {
            weakActivity = new WeakReference<>(myActivity);
            this.mHandler = mHandler;
            this.mMsgId = aMsgId;
        }

        @Override
        protected void onPreExecute() {
            if (weakActivity.get() != null && !weakActivity.get().isFinishing()) {
                super.onPreExecute();
            }
        }

        @Override
        protected ArrayList<ContactResult> doInBackground(ArrayList<ExportContact>... aExportContacts) {
            // Only the first list argument is exported; any further ones are ignored.
            ArrayList<ExportContact> contacts = aExportContacts[0];
            return mAzureManager.exportContacts(null, null, contacts);
        }

        @Override
        protected void onPostExecute(final ArrayList<ContactResult> aResults) {
            // Stays null for a null or empty result list, and the Handler still receives the
            // message with a null payload.
            String resultsStr = null;
            if (aResults != null && aResults.size() > 0) {
                resultsStr = aResults.get(0).getId();
            }

            if (mHandler != null) {
                Message message = mHandler.obtainMessage(mMsgId, resultsStr);
                mHandler.sendMessage(message);
            }

            Activity myActivity = weakActivity.get();
            if (myActivity != null && myActivity.isFinishing()) {
                return;
            }
        }
    }
}
