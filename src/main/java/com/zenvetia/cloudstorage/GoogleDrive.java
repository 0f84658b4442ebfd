package com.zenvetia.cloudstorage;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.AccountPicker;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.media.MediaHttpUploader;
import com.google.api.client.googleapis.media.MediaHttpUploaderProgressListener;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.About;
import com.google.api.services.drive.model.FileList;
import com.google.api.services.drive.model.Permission;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The class implements the Google Drive service provider.
 * All instances would share the same Google Drive service object.
 * Also provides the functions to login, create folders, delete files,
 * upload files, download files, list files and so on.
 */
public class GoogleDrive extends CloudBase {
    private static final String PREFERENCES_NAME = "com_zenvetia_cloudstorage_GoogleDrive";
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_ACCESS_NAME = "access_name";

    private static final String GOOGLE_TYPE_FOLDER = "application/vnd.google-apps.folder";
    private static final String GOOGLE_ROOT_ID = "root";

    private static final String GOOGLE_ACCOUNT_TYPE = "com.google";

    /**
     * Upper bound for CloudInfo.mMaxFileSize, however much quota is free.
     */
    public static final long MAX_FILE_SIZE = 5000000000000L; //5,000 GB = 5TB

    /**
     * Shared by the account picker and the consent intent started from getGoogleAuth.
     */
    protected static final int REQUEST_ACCOUNT_PICKER = 9001;

    private int mSelectedItemOfDialog = 0; //for Choose login account alert dialog

    /**
     * Fields requested on single-file get and create calls. convertToCloudEntry reads only these,
     * so any new CloudEntry property taken from Drive needs its field added here; listing uses "*"
     * instead.
     */
    private static final String FIELD_STRING = "id,name,mimeType,webViewLink,"
            + "createdTime,modifiedTime,"
            + "thumbnailLink,md5Checksum,description,"
            + "webContentLink,size,explicitlyTrashed";

    private static GoogleDrive mInstance;
    /**
     * Shared by every instance and every task. Tasks read it directly, so it has to be set through
     * getDrive, via isLoggedIn, before a task starts.
     */
    private static Drive mDrive;

    /**
     * The full drive scope grants read and write access to every file of the account. Listing,
     * deleting and sharing files that this app did not create require it.
     */
    private static final List<String> SCOPES = Arrays.asList("https://www.googleapis.com/auth/drive");

    private static GoogleAccountCredential mGoogleAccountCredential = null;

    private static void log(String message) {
        Log.d(GoogleDrive.class.getName(), "" + message);
    }

    /**
     * Private so that getInstance is the only way to obtain the object.
     */
    private GoogleDrive() {
    }

    /**
     * Get the singleton instance.
     * @return The google drive singleton object.
     */
    public static synchronized GoogleDrive getInstance() {
        // synchronized, so concurrent first calls still create a single instance.
        if (mInstance == null) {
            mInstance = new GoogleDrive();
        }

        return mInstance;
    }

    /**
     * Check login status.
     * @param context The context of the caller.
     * @return Return true if already login. Otherwise, return false.
     */
    protected boolean isLoggedIn(Context context) {
        log("isLoggedIn()");
        // Being logged in depends on a stored account name and a buildable Drive, not on a stored
        // token. getDrive builds the shared Drive on first call as a side effect. When the name is
        // missing, both shared objects are dropped so the next login starts fresh.
        if (!CloudUtils.checkValidString(loadName(context)) || getDrive(context) == null) {
            mGoogleAccountCredential = null;
            mDrive = null;
            return  false;
        } else {
            return true;
        }
    }

    /**
     * Not be used in the class yet.
     * @param context The context of the caller.
     * @param values Typically the key contains more than one string.
     * @return Always false.
     */
    protected boolean setKey(Context context, String... values) {
        log("setKey()");
        return  false;
    }

    /**
     * Not be used in the class yet.
     * @param context The context of the caller.
     * @return An empty array.
     */
    protected String[] getKey(Context context) {
        log("getKey()");
        return new String[0];
    }

    /**
     * Set authentication information directly.
     * @param context The context of the caller.
     * @param values Access name and access token.
     * @return If successful, return true. Otherwise, return false.
     */
    protected boolean setAccessTokenManually(Context context, String... values) {
        log("setAccessTokenManually()");
        Log.i("ZenveTia", "setAccessTokenManually values=" + values);
        if (values != null) {
            Log.i("ZenveTia", "setAccessTokenManually values.length=" + values.length);
            Log.i("ZenveTia", "setAccessTokenManually values[0]=" + (values.length > 0 ? values[0] : null));
            // Two valid values store the name and then the token, and the && skips the token when
            // the name cannot be written. One valid value, or an invalid second value, stores only
            // the name.
            if (values.length >= 2
                    && CloudUtils.checkValidString(values[0]) && CloudUtils.checkValidString(values[1])) {
                Log.i("ZenveTia", "setAccessTokenManually values[1] is set");
                return storeName(context, values[0]) && storeToken(context, values[1]);
            } else if (values.length >= 1 && CloudUtils.checkValidString(values[0])) {
                return storeName(context, values[0]);
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Get authentication information.
     * @param context The context of the caller.
     * @return Account name and access token, only the account name if no token is stored,
     * or an empty array if nothing is stored.
     */
    protected String[] getAccessToken(Context context) {
        log("getAccessToken()");
        String name = loadName(context);
        String token = loadToken(context);
        Log.i("ZenveTia", "getAccessToken hasToken=" + (token != null));
        // The array length tells the caller what is stored: 2 for name and token, 1 for the name
        // only, 0 for neither. A token without a name yields an empty array.
        if (CloudUtils.checkValidString(name) && CloudUtils.checkValidString(token)) {
            return new String[]{name, token};
        } else if (CloudUtils.checkValidString(name)) {
            return new String[]{name};
        } else {
            return new String[0];
        }
    }

    /**
     * Show accounts chooser dialog for the user,
     * and it asynchronously requests a user to get the required account information.
     * @param contextForUI The context for the UI of the caller.
     * @param contextForAuth The context for the auth of the caller.
     * @param id Event id can help the caller to identify the request events.
     * @param cloudListener The CloudListener is an interface that holds an override method, onReturn.
     *                      Caller will get the operation result from the listener.
     * @return Return ture if show login dialog. Otherwise, return false.
     */
    protected boolean login(final Context contextForUI, Context contextForAuth, final int id, final CloudListener cloudListener) {
        log("login()");
        // Any theme other than 1 uses the Google Play services account picker. Its result arrives
        // in the activity under REQUEST_ACCOUNT_PICKER, and this method returns true without
        // listing accounts. contextForUI must be an Activity.
        if(CloudStorageManager.mTheme != 1) {
            Intent chooseAccountIntent = AccountPicker.newChooseAccountIntent(null, null, new String[]{GOOGLE_ACCOUNT_TYPE}, true, null, null, null, null);

            ((Activity)contextForUI).startActivityForResult(chooseAccountIntent, REQUEST_ACCOUNT_PICKER);

            return true;
        }

        ArrayList<String> accountNameList = new ArrayList<String>();
        AccountManager accountManager = AccountManager.get(contextForUI);
        Account[] accounts = accountManager.getAccountsByType(GOOGLE_ACCOUNT_TYPE);
        if (accounts.length > 0) {
            for (Account account : accounts) {
                if (account != null && CloudUtils.checkValidString(account.name)) {
                    accountNameList.add(account.name);
                }
            }
        }

        if (accountNameList.size() > 0) {
            showCustomLoginDialog(contextForUI, accountNameList);
            return true;
        }

        // With the custom theme and no usable Google account on the device, no dialog is shown.
        return false;
    }

    private void showCustomLoginDialog(final Context contextForUI, ArrayList<String> accountNameList) {
        // The sign-up entry is appended last, and the OK handler relies on it being at index
        // length - 1. The caller's list is modified by this call.
        accountNameList.add(contextForUI.getString(R.string.Stor_CloudStorage_SignUpGoogleAccount));
        // Reset so every new dialog starts on the first account, matching the checked item passed
        // to setSingleChoiceItems.
        mSelectedItemOfDialog = 0;
        final String[] itemArray = accountNameList.toArray(new String[accountNameList.size()]);

        final AlertDialog tempAlertDialog = new AlertDialog.Builder(contextForUI)
                .setTitle(R.string.Stor_CloudStorage_Login)
                .setSingleChoiceItems(itemArray, mSelectedItemOfDialog, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        mSelectedItemOfDialog = item;
                    }
                })
                .setPositiveButton(R.string.Stor_CloudStorage_Button_OK, null)
                .setNegativeButton(R.string.Stor_CloudStorage_Button_Cancel, new DialogInterface.OnClickListener() {
                    // -2 reports a user cancel, whether through the Cancel button or by dismissing
                    // the dialog. A failure to store the chosen name reports -1 instead.
                    public void onClick(DialogInterface dialog, int id) {
                        ((CloudStorageActivity)contextForUI).finishAndReturn(mIdForLogin, -2, "", null);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        ((CloudStorageActivity)contextForUI).finishAndReturn(mIdForLogin, -2, "", null);
                    }
                }).show();

        // The positive button gets its own click listener after show(), because the buttons exist
        // only once the dialog is shown. A listener set this way replaces the builder's automatic
        // dismiss, so the dialog stays open when the add-account item is chosen.
        Button okButton = tempAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //The last item opens the system screen to add a Google account
                if (mSelectedItemOfDialog == itemArray.length - 1) {
                    Intent settings = new Intent(android.provider.Settings.ACTION_ADD_ACCOUNT);
                    settings.putExtra("account_types", new String[]{GOOGLE_ACCOUNT_TYPE});
                    contextForUI.startActivity(settings);
                } else {
                    String accountName = itemArray[mSelectedItemOfDialog];
                    log("accountName = " + accountName);
                    // The name is stored before LoginTask starts because getGoogleAuth reads the
                    // account from preferences, not from this dialog.
                    if (storeName(contextForUI, accountName)) {
                        new LoginTask(contextForUI, mContextForAuthForLogin, mIdForLogin).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        ((CloudStorageActivity)contextForUI).finishAndReturn(mIdForLogin, -1, "", null);
                    }
                    // The dialog closes only after an account choice; the add-account branch above
                    // leaves it open.
                    tempAlertDialog.dismiss();
                }
            }
        });
    }

    /**
     * Clear authentication information and unsubscribe the user's account.
     * @param context The context of the caller.
     * @param id Event id can help the caller to identify the request events.
     * @param cloudListener The CloudListener is an interface that holds an override method, onReturn.
     *                      Caller will get the operation result from the listener.
     * @return Return ture after logout.
     */
    protected boolean logout(Context context, int id, CloudListener cloudListener) {
        log("logout()");
        // clearAuth wipes the whole preference file, name and token alike. The listener is called
        // synchronously before this method returns. The shared credential and Drive are dropped
        // even when clearing fails, and true is always returned.
        if (clearAuth(context)) {
            cloudListener.onReturn(id, 0, "", null);
        } else {
            cloudListener.onReturn(id, -1, "Clear auth failed.", null);
        }
        mGoogleAccountCredential = null;
        mDrive = null;

        return true;
    }

    /**
     * Get information about users and their storage space.
     * Provide async task to do it.
     * @param context The context of the caller.
     * @param id Event id can help the caller to identify the request events.
     * @param cloudListener The CloudListener is an interface that holds an override method, onReturn.
     *                      Caller will get the operation result from the listener.
     * @return Return ture if login already. Otherwise, return false.
     */
    protected boolean getDriveInfo(Context context, int id, CloudListener cloudListener) {
        log("getDriveInfo()");
        if (isLoggedIn(context)) {
            // Tasks run on the shared thread pool, so several operations may run at once and
            // finish in any order. The id lets the listener match each result to its request.
            new GetDriveInfoTask(id, cloudListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            return true;
        }
        return  false;
    }

    /**
     * List files under the target folder.
     * Provide async task to do it.
     * @param context The context of the caller.
     * @param file The target folder whose files you are looking for.
     * @param filenameExtensions Filter files against file extensions.
     * @param id Event id can help the caller to identify the request events.
     * @param cloudListener The CloudListener is an interface that holds an override method, onReturn.
     *                      Caller will get the operation result from the listener.
     * @return Return ture if login already. Otherwise, return false.
     */
    protected boolean listFiles(Context context, CloudEntry file, String filenameExtensions, int id, CloudListener cloudListener) {
        log("listFiles()");
        if (isLoggedIn(context)) {
            new ListFilesTask(file, filenameExtensions, id, cloudListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            return true;
        }
        return  false;
    }

    /**
     * Get target file information via the parent folder and file name.
     * Provide async task to do it.
     * @param context The context of the caller.
     * @param parentFolder The parent folder.
     * @param fileName The target file name which you are looking for.
     * @param id Event id can help the caller to identify the request events.
     * @param cloudListener The CloudListener is an interface that holds an override method, onReturn.
     *                      Caller will get the operation result from the listener.
     * @return Return ture if login already. Otherwise, return false.
     */
    @Override
    protected boolean getFile(Context context, CloudEntry parentFolder, String fileName, int id, CloudListener cloudListener) {
        log("getFile()");
        if (isLoggedIn(context)) {
            new GetFileByEntryTask(parentFolder, fileName, id, cloudListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            return true;
        }
        return  false;
    }

    /**
     * Get target file information via the parent folder path and file name.
     * Provide async task to do it.
     * @param context The context of the caller.
     * @param parentFolderPath The parent folder path.
     * @param fileName The target file name which you are looking for.
     * @param id Event id can help the caller to identify the request events.
     * @param cloudListener The CloudListener is an interface that holds an override method, onReturn.
     *                      Caller will get the operation result from the listener.
     * @return Return ture if login already. Otherwise, return false.
     */
    @Override
    protected boolean getFile(Context context, String parentFolderPath, String fileName, int id, CloudListener cloudListener) {
        log("getFile()");
        if (isLoggedIn(context)) {
            new GetFileByPathTask(parentFolderPath, fileName, id, cloudListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            return true;
        }
        return  false;
    }

    /**
     * Get target file information via file id.
     * @param context The context of the caller.
     * @param cloudEntryId Target file id.
     * @param id Event id can help the caller to identify the request events.
     * @param cloudListener The CloudListener is an interface that holds an override method, onReturn.
     *                      Caller will get the operation result from the listener.
     * @return Return ture if login already. Otherwise, return false.
     */
    @Override
    protected boolean getFile(Context context, String cloudEntryId, int id, CloudListener cloudListener) {
        log("getFile()");
        if(isLoggedIn(context)) {
            new GetFileByIdTask(cloudEntryId, id, cloudListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            return true;
        }
        return false;
    }

    /**
     * Download target file to local folder.
     * Provide async task to do it.
     * @param context The context of the caller.
     * @param targetFilePath The path of target file to be saved, include file name.
     * @param sourceFile The source file which you want to download.
     * @param id Event id can help the caller to identify the request events.
     * @param cloudListener The CloudListener is an interface that holds an override method, onReturn.
     *                      Caller will get the operation result from the listener.
     * @return Return ture if login already. Otherwise, return false.
     */
    @Override
    protected boolean downloadFile(Context context, String targetFilePath, CloudEntry sourceFile, int id, CloudListener cloudListener) {
        log("downloadFile()");
        if (isLoggedIn(context)) {
            new DownloadFileByEntryTask(context, targetFilePath, sourceFile, id, cloudListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            return true;
        }
        return  false;
    }

    /**
     * Same as the CloudEntry variant, except that the source is a Drive file id and the size check
     * uses the size from the server metadata.
     */
    @Override
    protected boolean downloadFile(Context context, String targetFilePath, String cloudEntryId, int id, CloudListener cloudListener) {
        log("downloadFile()");
        if (isLoggedIn(context)) {
            new DownloadFileByIdTask(context, targetFilePath, cloudEntryId, id, cloudListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            return true;
        }
        return  false;
    }

    /**
     * Upload local file to the target folder.
     * Provide async task to do it.
     * @param context The context of the caller.
     * @param targetParentFolder The target parent folder which you want to upload to.
     * @param targetFileName The file name of the target file.
     * @param sourceFilePath Source file path, include file name.
     * @param id Event id can help the caller to identify the request events.
     * @param cloudListener The CloudListener is an interface that holds an override method, onReturn.
     *                      Caller will get the operation result from the listener.
     * @return Return ture if login already. Otherwise, return false.
     */
    protected boolean uploadFile(Context context, CloudEntry targetParentFolder, String targetFileName, String sourceFilePath, int id, CloudListener cloudListener) {
        log("uploadFile()");
        if (isLoggedIn(context)) {
            new UploadFileTask(targetParentFolder, targetFileName, sourceFilePath, id, cloudListener, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            return true;
        }
        return  false;
    }

    /**
     * Same as uploadFile, except that the file goes up in a single request with no chunking and no
     * progress callbacks.
     */
    protected boolean directUploadFile(Context context, CloudEntry targetParentFolder, String targetFileName, String sourceFilePath, int id, CloudListener cloudListener) {
        log("uploadFile()");
        if (isLoggedIn(context)) {
            new UploadFileTask(targetParentFolder, targetFileName, sourceFilePath, id, cloudListener, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            return true;
        }
        return  false;
    }

    /**
     * Maps the file's extension to a MIME type, so "/sdcard/a.pdf" gives "application/pdf".
     * Returns null when Android has no mapping for the extension.
     */
    private String getMimeType(File aFile) {
        String mimetype = null;
        Uri uri = Uri.fromFile(aFile);
        String extension = MimeTypeMap.getFileExtensionFromUrl(uri.getPath());
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            mimetype = mime.getMimeTypeFromExtension(extension);
        }
        return mimetype;
    }

    /**
     * Delete the target file.
     * Provide async task to do it.
     * @param context The context of the caller.
     * @param file The target file which to be deleted.
     * @param id Event id can help the caller to identify the request events.
     * @param cloudListener The CloudListener is an interface that holds an override method, onReturn.
     *                      Caller will get the operation result from the listener.
     * @return Return ture if login already. Otherwise, return false.
     */
    @Override
    protected boolean deleteFile(Context context, CloudEntry file, int id, CloudListener cloudListener) {
        log("deleteFile()");
        if (isLoggedIn(context)) {
            new DeleteFileTask(file, id, cloudListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            return true;
        }
        return  false;
    }

    /**
     * Get target folder information via the parent folder and folder name.
     * Provide async task to do it.
     * @param context The context of the caller.
     * @param parentFolder The parent folder.
     * @param folderName The target folder name which you are looking for.
     * @param id Event id can help the caller to identify the request events.
     * @param cloudListener The CloudListener is an interface that holds an override method, onReturn.
     *                      Caller will get the operation result from the listener.
     * @return Return ture if login already. Otherwise, return false.
     */
    @Override
    protected boolean getFolder(Context context, CloudEntry parentFolder, String folderName, int id, CloudListener cloudListener) {
        log("getFolder()");
        if (isLoggedIn(context)) {
            new GetFolderByIdTask(parentFolder, folderName, id, cloudListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            return true;
        }
        return  false;
    }

    /**
     * Get target folder information via the parent folder path and folder name.
     * Provide async task to do it.
     * @param context The context of the caller.
     * @param parentFolderPath The parent folder path.
     * @param folderName The target folder name which you are looking for.
     * @param id Event id can help the caller to identify the request events.
     * @param cloudListener The CloudListener is an interface that holds an override method, onReturn.
     *                      Caller will get the operation result from the listener.
     * @return Return ture if login already. Otherwise, return false.
     */
    @Override
    protected boolean getFolder(Context context, String parentFolderPath, String folderName, int id, CloudListener cloudListener) {
        log("getFolder()");
        if (isLoggedIn(context)) {
            new GetFolderByPathTask(parentFolderPath, folderName, id, cloudListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            return true;
        }
        return  false;
    }

    /**
     * Create new folder under the target parent folder.
     * Provide async task to do it.
     * @param context The context of the caller.
     * @param parentFolder The target parent folder which you want to create new folder under.
     * @param folderName The name of the new folder.
     * @param id Event id can help the caller to identify the request events.
     * @param cloudListener The CloudListener is an interface that holds an override method, onReturn.
     *                      Caller will get the operation result from the listener.
     * @return Return ture if login already. Otherwise, return false.
     */
    @Override
    protected boolean createFolder(Context context, CloudEntry parentFolder, String folderName, int id, CloudListener cloudListener) {
        log("createFolder()");
        if (isLoggedIn(context)) {
            new CreateFolderByIdTask(parentFolder, folderName, id, cloudListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            return true;
        }
        return  false;
    }

    /**
     * Create new folder under the target parent folder.
     * Provide async task to do it.
     * @param context The context of the caller.
     * @param parentFolderPath The target parent folder path which you want to create new folder under.
     * @param folderName The name of the new folder.
     * @param id Event id can help the caller to identify the request events.
     * @param cloudListener The CloudListener is an interface that holds an override method, onReturn.
     *                      Caller will get the operation result from the listener.
     * @return Return ture if login already. Otherwise, return false.
     */
    @Override
    protected boolean createFolder(Context context, String parentFolderPath, String folderName, int id, CloudListener cloudListener) {
        log("createFolder()");
        Log.i("ZenveTia", "createFolder isLoggedIn(context)1=" + isLoggedIn(context));
        if (isLoggedIn(context)) {
            new CreateFolderByPathTask(parentFolderPath, folderName, id, cloudListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            return true;
        }
        return  false;
    }

    /**
     * Generate public share link of the target file.
     * Provide async task to do it.
     * @param context The context of the caller.
     * @param file The file which you want to generate public share link.
     * @param id Event id can help the caller to identify the request events.
     * @param cloudListener The CloudListener is an interface that holds an override method, onReturn.
     *                      Caller will get the operation result from the listener.
     * @return Return ture if login already. Otherwise, return false.
     */
    @Override
    protected boolean createSharedLink(Context context, CloudEntry file, int id, CloudListener cloudListener) {
        log("createSharedLink()");
        if(isLoggedIn(context)) {
            new CreateSharedLinkTask(file, id, cloudListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            return true;
        }
        return false;
    }

    /**
     * Cancel the public share link.
     * Provide async task to do it.
     * @param context The context of the caller.
     * @param file The file which you want to revoke the public share link.
     * @param id Event id can help the caller to identify the request events.
     * @param cloudListener The CloudListener is an interface that holds an override method, onReturn.
     *                      Caller will get the operation result from the listener.
     * @return Return ture if login already. Otherwise, return false.
     */
    @Override
    protected boolean destroySharedLink(Context context, CloudEntry file, int id, CloudListener cloudListener) {
        log("destroySharedLink()");
        if(isLoggedIn(context)) {
            new DestroySharedLinkTask(file, id, cloudListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            return true;
        }
        return false;
    }

    /**
     * Store account token for access cloud service provider.
     * @param context App context, such as activity context.
     * @param token Account token.
     * @return If success, return true. Otherwise, return false.
     */
    public static boolean storeToken(Context context, String token) {
        // A null or empty token is rejected without touching the stored value. commit() returns
        // the result of the synchronous write, which getGoogleAuth uses in its success chain.
        if (context != null && token != null && token.length() > 0) {
            SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(KEY_ACCESS_TOKEN, token);
            return editor.commit();
        } else {
            return false;
        }
    }

    /**
     * Retrieve account token for access cloud service provider.
     * @param context App context, such as activity context.
     * @return If success, return account token. Otherwise, return null.
     */
    protected static String loadToken(Context context) {
        String accessToken = null;
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
            accessToken = preferences.getString(KEY_ACCESS_TOKEN, null);
        }
        return accessToken;
    }

    /**
     * Store account name for access cloud service provider.
     * @param context App context, such as activity context.
     * @param name Account name.
     * @return If success, return true. Otherwise, return false.
     */
    public static boolean storeName(Context context, String name) {
        // Same rules as storeToken: a null or empty name leaves the stored name unchanged and
        // returns false.
        if (context != null && name != null && name.length() > 0) {
            SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(KEY_ACCESS_NAME, name);
            return editor.commit();
        } else {
            return false;
        }
    }

    /**
     * Retrieve account name for access cloud service provider.
     * @param context App context, such as activity context.
     * @return If success, return account name. Otherwise, return null.
     */
    protected static String loadName(Context context) {
        String accessToken = null;
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
            accessToken = preferences.getString(KEY_ACCESS_NAME, null);
        }
        return accessToken;
    }

    /**
     * Get Google account token.
     * @param contextForUI The context of the caller for UI.
     * @param contextForAuth The context for the auth of the caller.
     * @return 0 on success, -10000 if an activity was started for the user to resolve the problem,
     * otherwise -1.
     */
    public static int getGoogleAuth(Context contextForUI, Context contextForAuth) {
        try {
            // Dropping the credential makes getGoogleAccountCredential rebuild it for the account
            // name stored most recently.
            mGoogleAccountCredential = null;
            String token = loadToken(contextForAuth);
            Log.i("ZenveTia", "getGoogleAuth hasToken=" + (token != null));
            if(token!=null) {
                // Clearing the stored token first stops getToken from handing back the same
                // cached, possibly expired token.
                GoogleAuthUtil.clearToken(contextForAuth, token);
            }
            // The order matters. getGoogleAccountCredential fills mGoogleAccountCredential, and
            // getToken then reads its scope. The Drive is built only after the new token is
            // stored, and any false step short-circuits to -1. getToken blocks on the network, so
            // this method must not run on the main thread; LoginTask calls it from doInBackground.
            if (getGoogleAccountCredential(contextForAuth) != null &&
                    storeToken(contextForAuth, GoogleAuthUtil.getToken(contextForAuth, loadName(contextForAuth), mGoogleAccountCredential.getScope())) &&
                    getDrive(contextForAuth) != null) {
                return 0;
            } else {
                return -1;
            }
        } catch (GooglePlayServicesAvailabilityException e) {
            e.printStackTrace();
            log("GooglePlayServicesAvailabilityException: " + e.getMessage());

        } catch (UserRecoverableAuthException e) {
            e.printStackTrace();
            log("UserRecoverableAuthException: " + e.getMessage());
            // The intent shows a consent screen. It is started with the same request code as the
            // account picker, so the activity's result handler receives both under
            // REQUEST_ACCOUNT_PICKER.
            if (e.getIntent() != null) {
                ((Activity) contextForUI).startActivityForResult(e.getIntent(), REQUEST_ACCOUNT_PICKER);
                // -10000 tells LoginTask not to finish the activity, because the consent screen
                // still has to return to it.
                return -10000;
            }
        }catch (GoogleAuthException e) {
            e.printStackTrace();
            log("GoogleAuthException: " + e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            log("IOException: " + e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            log("Exception: " + e.getMessage());
        }

        // A Play services availability failure, other auth failures, I/O failures and any other
        // exception all end here with -1. Only the recoverable case that carries an intent returns
        // -10000.
        return -1;
    }

    /**
     * Clear authentication tokens for Google cloud service provider.
     * @param context App context, such as activity context.
     * @return If success, return true. Otherwise, return false.
     */
    private boolean clearAuth(Context context) {
        // commit() writes synchronously and returns whether the write reached storage.
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        return preferences.edit().clear().commit();
    }

    /**
     * Get google account credential singleton.
     * @param context The context of the caller.
     * @return The google account credential singleton object.
     */
    private static synchronized GoogleAccountCredential getGoogleAccountCredential(Context context) {
        // Built once and cached. A later storeName does not reach it until
        // mGoogleAccountCredential is set back to null, which getGoogleAuth, isLoggedIn and logout
        // do.
        if (mGoogleAccountCredential == null) {
            mGoogleAccountCredential = GoogleAccountCredential.usingOAuth2(context, SCOPES);
            Log.i("ZenveTia", "getGoogleAccountCredential loadName(context)=" + loadName(context));
            mGoogleAccountCredential = mGoogleAccountCredential.setSelectedAccountName(loadName(context));
        }
        return mGoogleAccountCredential;
    }

    /**
     * Get Google drive singleton.
     * @param context The context of the caller.
     * @return The google drive singleton object.
     */
    private static synchronized Drive getDrive(Context context) {
        Log.i("ZenveTia", "getDrive mDrive=" + mDrive);
        // The Drive wraps the cached credential and is rebuilt only after mDrive is reset.
        // LoginTask, isLoggedIn and logout perform that reset.
        if (mDrive == null && getGoogleAccountCredential(context) != null) {
            Drive.Builder builder = new Drive.Builder(AndroidHttp.newCompatibleTransport(), new GsonFactory(), mGoogleAccountCredential);
            String server = CloudUtils.getServerSetting(context, CloudUtils.KEY_SERVER_GOOGLE_DRIVE);
            if (server != null) {
                builder.setRootUrl(server);
            }
            mDrive = builder.build();
        }

        return mDrive;
    }

    /**
     * Runs getGoogleAuth off the UI thread behind a spinner and reports the result code through
     * finishAndReturn on the CloudStorageActivity. The class is static because it touches only
     * static state of GoogleDrive.
     */
    protected static class LoginTask extends AsyncTask<Void, Long, Integer> {
        private String mReturnMessage = "";
        private Context mContextForUI;
        private Context mContextForAuth;
        private int mId;
        private ProgressDialog mProgressDialog;

        /**
         * Created from the dialog's OK handler on the UI thread, where the ProgressDialog has to
         * be built.
         */
        protected LoginTask(Context contextForUI, Context contextForAuth, int id) {
            mContextForUI = contextForUI;
            mContextForAuth = contextForAuth;
            this.mId = id;
            mProgressDialog = new ProgressDialog(contextForUI);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setMessage(mContextForUI.getString(R.string.Tip_CloudStorage_PleaseWait));
            // The spinner cannot be dismissed with back, so the user cannot leave while the token
            // request is in flight.
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            mDrive = null; //reset so that getGoogleAuth() builds a new Drive for the selected account
            return getGoogleAuth(mContextForUI, mContextForAuth);
        }

        @Override
        protected void onPostExecute(Integer returnCode) {
            log(mReturnMessage);
            mProgressDialog.dismiss();

            // -10000 means getGoogleAuth started a consent screen. Finishing now would close the
            // activity that has to receive its result.
            if (returnCode != -10000) {
                ((CloudStorageActivity)mContextForUI).finishAndReturn(mId, returnCode, "", null);
            }

            super.onPostExecute(returnCode);
        }
    }

    /**
     * Get information about users and their storage space.
     * @return If failed, return null. Otherwise, returns CloudInfo object.
     * @throws IOException
     */
    private CloudInfo getDriveInfo() throws IOException {
        CloudInfo cloudInfo = null;

        // Only user and storageQuota are requested; the display name and the quota figures come
        // from them.
        About about = mDrive.about().get().setFields("user, storageQuota").execute();

        if (about != null) {
            cloudInfo = new CloudInfo();
            cloudInfo.mServiceProvider = CloudStorageManager.ServiceProvider.GOOGLE_DRIVE;
            cloudInfo.mDisplayName = CloudUtils.filterNull(about.getUser().getDisplayName());
            cloudInfo.mTotalSpace = about.getStorageQuota().getLimit();
            cloudInfo.mUsedSpace = about.getStorageQuota().getUsage();
            // The upload ceiling is the remaining quota clamped to the range 0..MAX_FILE_SIZE.
            // Example: a limit of 15,000,000,000 and a usage of 14,250,000,000 give 750,000,000
            // bytes. A usage above the limit gives 0, so UploadFileTask then rejects any non-empty
            // file with -4.
            cloudInfo.mMaxFileSize = Math.max(0L, Math.min(MAX_FILE_SIZE, (cloudInfo.mTotalSpace - cloudInfo.mUsedSpace)));
            Log.i("ZenveTia", "getDriveInfo cloudInfo.mDisplayName=" + cloudInfo.mDisplayName);
        }

        return cloudInfo;
    }

    /**
     * Find the folder with the given name under the target parent folder.
     * @param parentFolderId Target parent folder id.
     * @param folderName Folder name.
     * @return Return the cloud entry of the folder, or null if not found.
     * @throws IOException
     */
    private CloudEntry getFolder(String parentFolderId, String folderName) throws IOException {
        // Names compare case-insensitively and the first match wins. Returns null when the parent
        // has no folders or none matches.
        CloudEntry cloudEntry = null;
        List<CloudEntry> folderList = getFolderListFromId(parentFolderId);

        if (folderList != null) {
            for(CloudEntry hunFolder : folderList) {
                if (hunFolder.mName.toLowerCase().equals(folderName.toLowerCase())) {
                    cloudEntry = hunFolder;
                    break;
                }
            }
        }

        return cloudEntry;
    }

    /**
     * Get the file or the folder id with absolute path.
     * @param cloudEntryPath Path.
     * @return Return the cloud entry id, or null if the last path element is not found.
     * @throws IOException
     */
    private String getIdFromPath(String cloudEntryPath) throws IOException {
        // Only the empty string maps to the root. "/" splits into an empty array, so the loop
        // below never runs and null is returned. A path without a leading slash has its first
        // element skipped.
        if (cloudEntryPath.length() == 0) {
            return GOOGLE_ROOT_ID;
        }

        String subFolderId = GOOGLE_ROOT_ID;
        String[] path = cloudEntryPath.split("/");

        // Element 0 is skipped because the path is expected to start with a slash: "/Notes/Scans"
        // splits into "", "Notes" and "Scans". Each step looks only among the folders of the
        // current folder, compares names case-insensitively and takes the first hit. An id is
        // returned only when the last element matches, so a path that ends in a file name gives
        // null.
        for(int i = 1 ; i < path.length ; i++) {
            boolean found = false;
            ArrayList<CloudEntry> folderList = getFolderListFromId(subFolderId);
            if (folderList != null) {
                for(CloudEntry cloudEntry : folderList) {
                    if ((cloudEntry.mName != null && cloudEntry.mName.length() > 0) &&
                            cloudEntry.mName.toLowerCase().equals(path[i].toLowerCase())) {
                        subFolderId = cloudEntry.mId;
                        if (i == (path.length - 1)) {
                            return subFolderId;
                        }
                        found = true;
                        break;
                    }
                }
            }
            if (!found) {
                return null;
            }
        }

        return null;
    }

    /**
     * Retrieve cloud entry object from cloud service provider using file id.
     * @param fileId File id of the Google Drive.
     * @return Return the file object of the Google Drive.
     * @throws IOException
     */
    private com.google.api.services.drive.model.File getEntryFromId(String fileId) throws IOException {
        return mDrive.files().get(fileId).setFields(FIELD_STRING).execute();
    }

    /**
     * Retrieve a list of file objects under the parent folder.
     * @param parentFolderId File id of the parent folder.
     * @return Return the list of file objects under the parent folder, or null if it is empty.
     * @throws IOException
     */
    private ArrayList<com.google.api.services.drive.model.File> getEntryListFromParentId(String parentFolderId) throws IOException {
        ArrayList<com.google.api.services.drive.model.File> entryList = new ArrayList<com.google.api.services.drive.model.File>();
        // Only direct children of the folder that are not in the trash are returned.
        String query = "'" + parentFolderId + "' in parents AND trashed = false";
        // "*" requests every field, including nextPageToken, which the paging loop below depends
        // on.
        Drive.Files.List request = mDrive.files().list().setFields("*");

        request.setQ(query);

        // Pages are fetched until Drive returns no next page token, so the whole folder is held in
        // memory before any filtering happens.
        do {
            FileList files = request.execute();

            entryList.addAll(files.getFiles());
            request.setPageToken(files.getNextPageToken());
        } while (request.getPageToken() != null &&
                request.getPageToken().length() > 0);

        // An empty folder gives null, not an empty list. The get-file and get-folder tasks then
        // report -1 with "Fail to get entry list.", while ListFilesTask reports success with a
        // null list.
        return entryList.size() > 0 ? entryList : null;
    }

    /**
     * Get file list under the target folder.
     * Filter the file with filenameExtension.
     * @param parentFolderId Parent folder id.
     * @param filenameExtensions File name Extension.
     * @return If failed, return null. Otherwise, return file list.
     * @throws IOException
     */
    private ArrayList<CloudEntry> getFileListFromId(String parentFolderId, String filenameExtensions) throws IOException {
        ArrayList<CloudEntry> fileEntryList = null;
        ArrayList<com.google.api.services.drive.model.File> entryList = getEntryListFromParentId(parentFolderId);

        if (entryList != null) {
            fileEntryList = new ArrayList<CloudEntry>();
            for(com.google.api.services.drive.model.File file : entryList) {
                // Folders are skipped. The filter compares the text after the last dot,
                // case-insensitively and without the dot: "Scan.PDF" matches "pdf". A name without
                // a dot matches only when no filter is given.
                if (!file.getMimeType().equals(GOOGLE_TYPE_FOLDER)) {
                    CloudEntry cloudEntry = convertToCloudEntry(file);
                    String[] extension = cloudEntry.mName.split("\\.");
                    if (!CloudUtils.checkValidString(filenameExtensions)) {
                        fileEntryList.add(cloudEntry);
                    } else if (extension.length > 1 &&
                            extension[extension.length - 1].toLowerCase().equals(filenameExtensions.toLowerCase())) {
                        fileEntryList.add(cloudEntry);
                    }
                }
            }
        }

        return fileEntryList;
    }

    /**
     * Get folder list under the target folder.
     * @param parentFolderId Parent folder id.
     * @return If failed, return null. Otherwise, return folder list.
     * @throws IOException
     */
    private ArrayList<CloudEntry> getFolderListFromId(String parentFolderId) throws IOException {
        ArrayList<CloudEntry> fileEntryList = null;
        ArrayList<com.google.api.services.drive.model.File> entryList = getEntryListFromParentId(parentFolderId);

        if (entryList != null) {
            fileEntryList = new ArrayList<CloudEntry>();
            for(com.google.api.services.drive.model.File file : entryList) {
                if (file.getMimeType().equals(GOOGLE_TYPE_FOLDER)) {
                    fileEntryList.add(convertToCloudEntry(file));
                }
            }
        }

        return fileEntryList;
    }

    private CloudEntry convertToCloudEntry(com.google.api.services.drive.model.File file) {
        CloudEntry cloudEntry = null;
        if (null != file &&
                (file.getMimeType() == null || file.getMimeType().compareToIgnoreCase("folder") != 0)) {
            cloudEntry = new CloudEntry();
            cloudEntry.mServiceProvider = CloudStorageManager.ServiceProvider.GOOGLE_DRIVE;
            // Drive's folder MIME type is mapped to the plain type "folder"; every other type is
            // kept as Drive reports it.
            cloudEntry.mType = file.getMimeType().equals(GOOGLE_TYPE_FOLDER) ? "folder" : file.getMimeType();
            //Google Drive does not use the concept of a local file system path, so set it to null
            cloudEntry.mPath = null;
            cloudEntry.mName = file.getName();
            cloudEntry.mId = file.getId();
            // The size is clamped at 0. Native Google documents carry no size in Drive.
            cloudEntry.mFileSize = Math.max(0L, CloudUtils.filterNull(file.getSize()));
            // The web view link serves as both the download URL and the alternate link. It opens
            // Drive's viewer rather than the raw content.
            cloudEntry.mDownloadUrl = file.getWebViewLink();
            cloudEntry.mCreatedTime = null;
            if (file.getCreatedTime() != null && CloudUtils.checkValidString(file.getCreatedTime().toStringRfc3339())) {
                try {
                    // The input and output patterns are the same, so this only reformats the RFC
                    // 3339 text through the date parser. A parse failure leaves the time null
                    // instead of failing the whole conversion.
                    cloudEntry.mCreatedTime = CloudUtils.changeDateFormat(file.getCreatedTime().toStringRfc3339(),
                            "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                            "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                } catch (ParseException e) {
                    e.printStackTrace();
                    GoogleDrive.log("ParseException: " + e.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                    GoogleDrive.log("Exception: " + e.getMessage());
                }
            }
            cloudEntry.mModifiedTime = null;
            if (file.getModifiedTime() != null && CloudUtils.checkValidString(file.getModifiedTime().toStringRfc3339())) {
                try {
                    cloudEntry.mModifiedTime = CloudUtils.changeDateFormat(file.getModifiedTime().toStringRfc3339(),
                            "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                            "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                } catch (ParseException e) {
                    e.printStackTrace();
                    GoogleDrive.log("ParseException: " + e.getMessage());

                } catch (Exception e) {
                    e.printStackTrace();
                    GoogleDrive.log("Exception: " + e.getMessage());
                }
            }
            cloudEntry.mHashCode = file.getMd5Checksum();
            cloudEntry.mThumbnailLink = file.getThumbnailLink();
            cloudEntry.mDescription = file.getDescription();
            cloudEntry.mAlternateLink = file.getWebViewLink();
        }

        return cloudEntry;
    }

    /**
     * Lists the non-folder files of one folder, optionally filtered by extension. Reports 0 with
     * the list, which is null for an empty folder, or -1 with the exception message.
     */
    private class ListFilesTask extends AsyncTask<Void, Long, Boolean> {
        private ArrayList<CloudEntry> mCloudEntryList;
        private CloudEntry mParentFolder;
        private String mFilenameExtensions;
        private String mReturnMessage = "";
        private int mId;
        private CloudListener mCloudListener;

        private ListFilesTask(CloudEntry parentFolder, String filenameExtensions, int id, CloudListener cloudListener) {
            this.mParentFolder = parentFolder;
            this.mFilenameExtensions = filenameExtensions;
            this.mId = id;
            this.mCloudListener = cloudListener;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean success;
            try {
                // An entry without an id lists the root.
                if (CloudUtils.checkValidString(mParentFolder.mId)) {
                    mCloudEntryList = getFileListFromId(mParentFolder.mId, mFilenameExtensions);
                } else {
                    mCloudEntryList = getFileListFromId(GOOGLE_ROOT_ID, mFilenameExtensions);
                }
                success = true;
            } catch (IOException e) {
                success = false;
                e.printStackTrace();
                mReturnMessage = "IOException: " + e.getMessage();
            } catch (Exception e) {
                success = false;
                e.printStackTrace();
                mReturnMessage = "Exception: " + e.getMessage();
            }

            return success;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            log(mReturnMessage);

            if (success) {
                mCloudListener.onReturn(mId, 0, mReturnMessage, mCloudEntryList);
            } else {
                mCloudListener.onReturn(mId, -1, mReturnMessage, null);
            }

            super.onPostExecute(success);
        }
    }

    /**
     * Reports 0 with the CloudInfo from getDriveInfo, or -1 when the about response is null or a
     * call fails.
     */
    private class GetDriveInfoTask extends AsyncTask<Void, Long, Boolean> {
        private CloudInfo mCloudInfo = new CloudInfo();
        private String mReturnMessage = "";
        private int mId;
        private CloudListener mCloudListener;

        private GetDriveInfoTask(int id, CloudListener cloudListener) {
            this.mId = id;
            this.mCloudListener = cloudListener;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean success;

            try {
                mCloudInfo = getDriveInfo();
                if (mCloudInfo != null) {
                    success = true;
                } else {
                    success = false;
                    mReturnMessage = "About is null.";
                }
            } catch (IOException e) {
                success = false;
                e.printStackTrace();
                mReturnMessage = "IOException: " + e.getMessage();
            } catch (Exception e) {
                success = false;
                e.printStackTrace();
                mReturnMessage = "Exception: " + e.getMessage();
            }

            return success;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            log(mReturnMessage);

            if (success) {
                mCloudListener.onReturn(mId, 0, mReturnMessage, mCloudInfo);
            } else {
                mCloudListener.onReturn(mId, -1, mReturnMessage, null);
            }

            super.onPostExecute(success);
        }
    }

    /**
     * Finds a file by name among the non-folder children of the given parent entry.
     */
    private class GetFileByEntryTask extends AsyncTask<Void, Long, Boolean> {
        private CloudEntry mParentFolder;
        private String mFileName;
        private CloudEntry mCloudEntry = null;
        private String mReturnMessage = "";
        private int mId;
        private CloudListener mCloudListener;

        private GetFileByEntryTask(CloudEntry parentFolder, String fileName, int id, CloudListener cloudListener) {
            this.mParentFolder = parentFolder;
            this.mFileName = fileName;
            this.mId = id;
            this.mCloudListener = cloudListener;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean success;

            try {
                // Unlike ListFilesTask, a parent without an id does not fall back to the root.
                ArrayList<CloudEntry> tempList = getFileListFromId(mParentFolder.mId, null);
                if (tempList != null) {
                    success = true;
                    // Names compare case-insensitively and the first match wins, so other
                    // same-named siblings are ignored. No match still counts as success and
                    // delivers a null entry.
                    for(CloudEntry cloudEntry : tempList) {
                        if ((cloudEntry.mName != null && cloudEntry.mName.length() > 0) &&
                                cloudEntry.mName.toLowerCase().equals(mFileName.toLowerCase())) {
                            mCloudEntry = cloudEntry;
                            break;
                        }
                    }

                } else {
                    success = false;
                    mReturnMessage = "Fail to get entry list.";
                }
            } catch (IOException e) {
                success = false;
                e.printStackTrace();
                mReturnMessage = "IOException: " + e.getMessage();
            } catch (Exception e) {
                success = false;
                e.printStackTrace();
                mReturnMessage = "Exception: " + e.getMessage();
            }

            return success;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            log(mReturnMessage);

            if (success) {
                mCloudListener.onReturn(mId, 0, mReturnMessage, mCloudEntry);
            } else {
                mCloudListener.onReturn(mId, -1, mReturnMessage, null);
            }

            super.onPostExecute(success);
        }
    }

    /**
     * Resolves the parent path with getIdFromPath, then finds a file by name among its non-folder
     * children. An unresolved path gives -1 with "Invalid path.".
     */
    private class GetFileByPathTask extends AsyncTask<Void, Long, Boolean> {
        private String mParentFolderPath;
        private String mFileName;
        private CloudEntry mCloudEntry = null;
        private String mReturnMessage = "";
        private int mId;
        private CloudListener mCloudListener;

        private GetFileByPathTask(String parentFolderPath, String fileName, int id, CloudListener cloudListener) {
            this.mParentFolderPath = parentFolderPath;
            this.mFileName = fileName;
            this.mId = id;
            this.mCloudListener = cloudListener;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean success;

            try {
                String parentFolderId = getIdFromPath(mParentFolderPath);
                if (parentFolderId != null) {
                    ArrayList<CloudEntry> tempList = getFileListFromId(parentFolderId, null);
                    if (tempList != null) {
                        success = true;
                        for(CloudEntry cloudEntry : tempList) {
                            if ((cloudEntry.mName != null && cloudEntry.mName.length() > 0) &&
                                    cloudEntry.mName.toLowerCase().equals(mFileName.toLowerCase())) {
                                mCloudEntry = cloudEntry;
                                break;
                            }
                        }

                    } else {
                        success = false;
                        mReturnMessage = "Fail to get entry list.";
                    }

                } else {
                    success = false;
                    mReturnMessage = "Invalid path.";
                }

            } catch (IOException e) {
                success = false;
                e.printStackTrace();
                mReturnMessage = "IOException: " + e.getMessage();
            } catch (Exception e) {
                success = false;
                e.printStackTrace();
                mReturnMessage = "Exception: " + e.getMessage();
            }

            return success;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            log(mReturnMessage);

            if (success) {
                mCloudListener.onReturn(mId, 0, mReturnMessage, mCloudEntry);
            } else {
                mCloudListener.onReturn(mId, -1, mReturnMessage, null);
            }

            super.onPostExecute(success);
        }
    }

    /**
     * Fetches a single entry by its Drive id using the fields in FIELD_STRING.
     */
    private class GetFileByIdTask extends AsyncTask<Void, Long, Boolean> {
        private String mFileId;
        private CloudEntry mCloudEntry = null;
        private String mReturnMessage = "";
        private int mId;
        private CloudListener mCloudListener;

        private GetFileByIdTask(String fileId, int id, CloudListener cloudListener) {
            this.mFileId = fileId;
            this.mId = id;
            this.mCloudListener = cloudListener;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean success;

            try {
                com.google.api.services.drive.model.File tempFile = getEntryFromId(mFileId);
                success = true;
                // A folder id also succeeds, with a null entry; only non-folder files are
                // converted.
                if (tempFile != null && !tempFile.getMimeType().equals(GOOGLE_TYPE_FOLDER)) {
                    mCloudEntry = convertToCloudEntry(tempFile);
                }
            } catch (IOException e) {
                success = false;
                e.printStackTrace();
                mReturnMessage = "IOException: " + e.getMessage();
            } catch (Exception e) {
                success = false;
                e.printStackTrace();
                mReturnMessage = "Exception: " + e.getMessage();
            }

            return success;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            log(mReturnMessage);

            if (success) {
                mCloudListener.onReturn(mId, 0, mReturnMessage, mCloudEntry);
            } else {
                mCloudListener.onReturn(mId, -1, mReturnMessage, null);
            }

            super.onPostExecute(success);
        }
    }

    /**
     * Finds a folder by name among the folder children of the given parent entry.
     */
    private class GetFolderByIdTask extends AsyncTask<Void, Long, Boolean> {
        private CloudEntry mParentFolder;
        private String mFolderName;
        private CloudEntry mCloudEntry = null;
        private String mReturnMessage = "";
        private int mId;
        private CloudListener mCloudListener;

        private GetFolderByIdTask(CloudEntry parentFolder, String folderName, int id, CloudListener cloudListener) {
            this.mParentFolder = parentFolder;
            this.mFolderName = folderName;
            this.mId = id;
            this.mCloudListener = cloudListener;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean success;

            try {
                ArrayList<CloudEntry> tempList = getFolderListFromId(mParentFolder.mId);
                if (tempList != null) {
                    success = true;
                    for(CloudEntry cloudEntry : tempList) {
                        if ((cloudEntry.mName != null && cloudEntry.mName.length() > 0) &&
                                cloudEntry.mName.toLowerCase().equals(mFolderName.toLowerCase())) {
                            mCloudEntry = cloudEntry;
                            break;
                        }
                    }

                } else {
                    success = false;
                    mReturnMessage = "Fail to get entry list.";
                }
            } catch (IOException e) {
                success = false;
                e.printStackTrace();
                mReturnMessage = "IOException: " + e.getMessage();
            } catch (Exception e) {
                success = false;
                e.printStackTrace();
                mReturnMessage = "Exception: " + e.getMessage();
            }

            return success;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            log(mReturnMessage);

            if (success) {
                mCloudListener.onReturn(mId, 0, mReturnMessage, mCloudEntry);
            } else {
                mCloudListener.onReturn(mId, -1, mReturnMessage, null);
            }

            super.onPostExecute(success);
        }
    }

    /**
     * Resolves the parent path, then finds a folder by name among its folder children. An
     * unresolved path gives -1 with "Invalid path.".
     */
    private class GetFolderByPathTask extends AsyncTask<Void, Long, Boolean> {
        private String mParentFolderPath;
        private String mFolderName;
        private CloudEntry mCloudEntry = null;
        private String mReturnMessage = "";
        private int mId;
        private CloudListener mCloudListener;

        private GetFolderByPathTask(String directoryPath, String folderName, int id, CloudListener cloudListener) {
            this.mParentFolderPath = directoryPath;
            this.mFolderName = folderName;
            this.mId = id;
            this.mCloudListener = cloudListener;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean success;

            try {
                String parentFolderId = getIdFromPath(mParentFolderPath);
                if (parentFolderId != null) {
                    ArrayList<CloudEntry> tempList = getFolderListFromId(parentFolderId);
                    if (tempList != null) {
                        success = true;
                        for(CloudEntry cloudEntry : tempList) {
                            if ((cloudEntry.mName != null && cloudEntry.mName.length() > 0) &&
                                    cloudEntry.mName.toLowerCase().equals(mFolderName.toLowerCase())) {
                                mCloudEntry = cloudEntry;
                                break;
                            }
                        }

                    } else {
                        success = false;
                        mReturnMessage = "Fail to get entry list.";
                    }

                } else {
                    success = false;
                    mReturnMessage = "Invalid path.";
                }

            } catch (IOException e) {
                success = false;
                e.printStackTrace();
                mReturnMessage = "IOException: " + e.getMessage();
            } catch (Exception e) {
                success = false;
                e.printStackTrace();
                mReturnMessage = "Exception: " + e.getMessage();
            }

            return success;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            log(mReturnMessage);

            if (success) {
                mCloudListener.onReturn(mId, 0, mReturnMessage, mCloudEntry);
            } else {
                mCloudListener.onReturn(mId, -1, mReturnMessage, null);
            }

            super.onPostExecute(success);
        }
    }

    private class DeleteFileTask extends AsyncTask<Void, Long, Boolean> {
        private CloudEntry mFile;
        private String mReturnMessage = "";
        private int mId;
        private CloudListener mCloudListener;

        private DeleteFileTask(CloudEntry file, int id, CloudListener cloudListener) {
            this.mFile = file;
            this.mId = id;
            this.mCloudListener = cloudListener;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean success;

            try {
                // In Drive v3, files.delete removes the file permanently and bypasses the trash.
                mDrive.files().delete(mFile.mId).execute();
                success = true;
            } catch (IOException e) {
                success = false;
                e.printStackTrace();
                mReturnMessage = "IOException: " + e.getMessage();
            } catch (Exception e) {
                success = false;
                e.printStackTrace();
                mReturnMessage = "Exception: " + e.getMessage();
            }

            return success;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            log(mReturnMessage);

            if (success) {
                mCloudListener.onReturn(mId, 0, mReturnMessage, null);
            } else {
                mCloudListener.onReturn(mId, -1, mReturnMessage, null);
            }

            super.onPostExecute(success);
        }
    }

    private class CreateFolderByIdTask extends AsyncTask<Void, Long, Boolean> {
        private CloudEntry mParentFolder;
        private String mFolderName;
        private CloudEntry mCloudEntry = null;
        private String mReturnMessage = "";
        private int mId;
        private CloudListener mCloudListener;

        private CreateFolderByIdTask(CloudEntry parentFolder, String folderName, int id, CloudListener cloudListener) {
            this.mParentFolder = parentFolder;
            this.mFolderName = folderName;
            this.mId = id;
            this.mCloudListener = cloudListener;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean success;

            try {
                com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();
                fileMetadata.setName(mFolderName);
                fileMetadata.setMimeType(GOOGLE_TYPE_FOLDER);
                // There is no existence check here. Drive allows same-named folders under one
                // parent, so repeated calls create duplicates, whereas CreateFolderByPathTask
                // returns -6.
                fileMetadata.setParents(Arrays.asList(mParentFolder.mId));
                com.google.api.services.drive.model.File file = mDrive.files().create(fileMetadata)
                        .setFields(FIELD_STRING)
                        .execute();
                mCloudEntry = convertToCloudEntry(file);
                if (mCloudEntry != null) {
                    mCloudEntry.mType = "folder";
                }
                success = true;
            } catch (IOException e) {
                success = false;
                e.printStackTrace();
                mReturnMessage = "IOException: " + e.getMessage();
            } catch (Exception e) {
                success = false;
                e.printStackTrace();
                mReturnMessage = "Exception: " + e.getMessage();
            }

            return success;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            log(mReturnMessage);
            Log.i("ZenveTia", "CreateFolderByIdTask mReturnMessage=" + mReturnMessage);
            if (success) {
                mCloudListener.onReturn(mId, 0, mReturnMessage, mCloudEntry);
            } else {
                mCloudListener.onReturn(mId, -1, mReturnMessage, null);
            }

            super.onPostExecute(success);
        }
    }

    /**
     * Creates the folder named by parent path plus name, creating missing ancestors. Results: 0
     * for created, -6 for already there, -1 for failure.
     */
    private class CreateFolderByPathTask extends AsyncTask<Void, Long, Integer> {
        private String mParentFolderPath;
        private String mFolderName;
        private CloudEntry mCloudEntry = null;
        private String mReturnMessage = "";
        private int mId;
        private CloudListener mCloudListener;

        private CreateFolderByPathTask(String parentFolderPath, String folderName, int id, CloudListener cloudListener) {
            this.mParentFolderPath = parentFolderPath;
            this.mFolderName = folderName;
            this.mId = id;
            this.mCloudListener = cloudListener;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            int returnCode = -1;

            try {
                // The parent path and the new name are joined and walked from the root in the same
                // way as getIdFromPath. "/Notes" plus "Scans" gives "", "Notes" and "Scans". An
                // empty parent path gives "/Scans", one level under the root.
                String totalPath = mParentFolderPath + "/" + mFolderName;
                String tempId = GOOGLE_ROOT_ID;
                String[] path = totalPath.split("/");

                for (int i = 1; i < path.length; i++) {
                    // Each element reuses an existing folder whose name matches
                    // case-insensitively, or creates one otherwise. Missing intermediate folders
                    // are therefore made on the way down.
                    mCloudEntry = getFolder(tempId, path[i]);
                    if (mCloudEntry == null) {
                        com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();
                        fileMetadata.setName(path[i]);
                        fileMetadata.setMimeType(GOOGLE_TYPE_FOLDER);
                        fileMetadata.setParents(Arrays.asList(tempId));
                        com.google.api.services.drive.model.File file = mDrive.files().create(fileMetadata)
                                .setFields(FIELD_STRING)
                                .execute();
                        mCloudEntry = convertToCloudEntry(file);
                        if (mCloudEntry != null) {
                            mCloudEntry.mType = "folder";
                        }
                    } else if (i == path.length - 1) {
                        //The target folder already exists
                        returnCode = -6;
                        // mCloudEntry still holds the existing folder, so the -6 result hands that
                        // folder back to the listener.
                        return returnCode;
                    }

                    if (mCloudEntry == null) {
                        returnCode = -1;
                        return returnCode;
                    } else {
                        // The next element is looked up or created inside the folder just found or
                        // made.
                        tempId = mCloudEntry.mId;
                    }
                }

                returnCode = 0;

            } catch (IOException e) {
                returnCode = -1;
                e.printStackTrace();
                mReturnMessage = "IOException: " + e.getMessage();
            } catch (Exception e) {
                returnCode = -1;
                e.printStackTrace();
                mReturnMessage = "Exception: " + e.getMessage();
            }

            return returnCode;
        }

        @Override
        protected void onPostExecute(Integer result) {
            log(mReturnMessage);

            // doInBackground can only return -1, 0 or -6, so every result reaches the listener.
            switch (result) {
                case -1:
                    mCloudListener.onReturn(mId, result, mReturnMessage, null);
                    break;
                case 0:
                    mCloudListener.onReturn(mId, result, mReturnMessage, mCloudEntry);
                    break;
                case -6:
                    mCloudListener.onReturn(mId, result, mReturnMessage, mCloudEntry);
                    break;
            }

            super.onPostExecute(result);
        }
    }

    /**
     * Makes the file readable by anyone with the link and returns its webContentLink.
     */
    private class CreateSharedLinkTask extends AsyncTask<Void, Long, Integer> {
        private CloudEntry mFile;
        private String mSharedLink = null;
        private String mReturnMessage = "";
        private int mId;
        private CloudListener mCloudListener;

        private CreateSharedLinkTask(CloudEntry file, int id, CloudListener cloudListener) {
            this.mFile = file;
            this.mId = id;
            this.mCloudListener = cloudListener;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            int returnCode = -1;

            try {
                GoogleDrive.log("mFile.mId = " + mFile.mId);
                // This metadata fetch confirms that the file exists and supplies webContentLink,
                // which is returned once the permission has been added.
                com.google.api.services.drive.model.File fileMetaData = getEntryFromId(mFile.mId);
                if (fileMetaData != null) {
                    try {
                        Permission permission = insertPermission(mFile.mId);
                        if (permission != null) {
                            GoogleDrive.log("Permission getType() = " + permission.getType());
                            GoogleDrive.log("Permission getRole() = " + permission.getRole());
                            GoogleDrive.log("Permission getId() = " + permission.getId());
                            // webContentLink is a direct download link. Drive gives none for
                            // native Google documents, so the result can be null for them.
                            mSharedLink = fileMetaData.getWebContentLink();
                            returnCode = 0;
                        } else {
                            returnCode = -1;
                            mReturnMessage = "Return permission is null.";
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                        mReturnMessage = "IOException: " + e.getMessage();
                        returnCode = -1;
                    } catch (Exception e) {
                        e.printStackTrace();
                        mReturnMessage = "Exception: " + e.getMessage();
                        returnCode = -1;
                    }
                } else {
                    returnCode = -1;
                    mReturnMessage = "File not found.";
                }

            } catch (IOException e) {
                e.printStackTrace();
                mReturnMessage = "IOException: " + e.getMessage();
                returnCode = -1;
            } catch (Exception e) {
                e.printStackTrace();
                mReturnMessage = "Exception: " + e.getMessage();
                returnCode = -1;
            }

            return returnCode;
        }

        @Override
        protected void onPostExecute(Integer result) {
            log(mReturnMessage);

            // doInBackground returns only -1 or 0.
            switch (result) {
                case -1:
                    mCloudListener.onReturn(mId, result, mReturnMessage, null);
                    break;
                case 0:
                    log("mSharedLink = " + mSharedLink);
                    mCloudListener.onReturn(mId, result, mReturnMessage, mSharedLink);
                    break;
            }

            super.onPostExecute(result);
        }

        private Permission insertPermission(String fileId) throws IOException {
            log("insertPermission");
            // Type anyone with role reader lets anyone who holds the link read the file without
            // signing in.
            Permission userPermission = new Permission().setType("anyone").setRole("reader");
            return mDrive.permissions().create(fileId, userPermission).execute();
        }
    }

    /**
     * Removes the anyone permission added by CreateSharedLinkTask.
     */
    private class DestroySharedLinkTask extends AsyncTask<Void, Long, Integer> {
        private CloudEntry mFile;
        private String mReturnMessage = "";
        private int mId;
        private CloudListener mCloudListener;

        private DestroySharedLinkTask(CloudEntry file, int id, CloudListener cloudListener) {
            this.mFile = file;
            this.mId = id;
            this.mCloudListener = cloudListener;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            int returnCode = -1;

            try {
                GoogleDrive.log("mFile.mId = " + mFile.mId);
                com.google.api.services.drive.model.File fileMetaData = getEntryFromId(mFile.mId);
                if (fileMetaData != null) {
                    try {
                        deletePermission(mFile.mId);
                        returnCode = 0;
                    } catch (IOException e) {
                        e.printStackTrace();
                        mReturnMessage = "IOException: " + e.getMessage();
                        returnCode = -1;
                    } catch (Exception e) {
                        e.printStackTrace();
                        mReturnMessage = "Exception: " + e.getMessage();
                        returnCode = -1;
                    }
                } else {
                    returnCode = -1;
                    mReturnMessage = "File not found.";
                }

            } catch (IOException e) {
                e.printStackTrace();
                mReturnMessage = "IOException: " + e.getMessage();
                returnCode = -1;
            } catch (Exception e) {
                e.printStackTrace();
                mReturnMessage = "Exception: " + e.getMessage();
                returnCode = -1;
            }

            return returnCode;
        }

        @Override
        protected void onPostExecute(Integer result) {
            log(mReturnMessage);

            switch (result) {
                case -1:
                    mCloudListener.onReturn(mId, result, mReturnMessage, null);
                    break;
                case 0:
                    mCloudListener.onReturn(mId, result, mReturnMessage, null);
                    break;
            }

            super.onPostExecute(result);
        }

        private void deletePermission(String fileId) throws IOException {
            log("deletePermission");
            // Removes every type-anyone permission of the file, which includes the one that
            // insertPermission creates.
            List<Permission> permissions = mDrive.permissions().list(fileId)
                    .setFields("permissions(id,type)").execute().getPermissions();
            if (permissions != null) {
                for (Permission permission : permissions) {
                    if ("anyone".equals(permission.getType())) {
                        mDrive.permissions().delete(fileId, permission.getId()).execute();
                    }
                }
            }
        }
    }

    /**
     * Uploads a local file into the target folder after checking it against the remaining quota.
     * Results: 0, -1, or -4 for a file that is too large.
     */
    private class UploadFileTask extends AsyncTask<Void, Long, Integer> {
        private CloudEntry mTargetParentFolder;
        String mTargetFileName;
        private String mSourceFilePath;
        private CloudEntry mCloudEntry = null;
        private String mReturnMessage = "";
        private int mId;
        private CloudListener mCloudListener;
        private boolean mIsDirectUpload = false;

        private UploadFileTask(CloudEntry targetParentFolder, String targetFileName, String sourceFilePath, int id, CloudListener cloudListener, boolean isDirectUpload) {
            this.mTargetParentFolder = targetParentFolder;
            this.mTargetFileName = targetFileName;
            this.mSourceFilePath = sourceFilePath;
            this.mId = id;
            this.mCloudListener = cloudListener;
            this.mIsDirectUpload = isDirectUpload;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            int returnCode = -1;

            try {
                final File sourceFile = new File(mSourceFilePath);
                if (sourceFile.exists()) {
                    CloudInfo cloudInfo = getDriveInfo();
                    if (cloudInfo != null) {
                        // The comparison is against the remaining quota clamped by getDriveInfo,
                        // not against MAX_FILE_SIZE alone. This costs a second network call before
                        // the upload starts.
                        if (sourceFile.length() > cloudInfo.mMaxFileSize) {
                            //File size too large
                            returnCode = -4;
                        } else {
                            // null when Android knows no type for the extension. The same value
                            // goes to both the metadata and the content.
                            String mimeType = getMimeType(sourceFile);
                            // A null target folder uploads to the root.
                            String targetParentFolderId = mTargetParentFolder == null ? GOOGLE_ROOT_ID : mTargetParentFolder.mId;
                            com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();
                            fileMetadata.setName(mTargetFileName);
                            fileMetadata.setMimeType(mimeType);
                            fileMetadata.setParents(Arrays.asList(targetParentFolderId));
                            FileContent mediaContent = new FileContent(mimeType, sourceFile);

                            Drive.Files.Create mediaCreate = mDrive.files().create(fileMetadata, mediaContent)
                                    .setFields(FIELD_STRING);

                            // A direct upload sends the whole file in one request and reports no
                            // progress.
                            if(mIsDirectUpload) {
                                mediaCreate.getMediaHttpUploader().setDirectUploadEnabled(mIsDirectUpload);
                            } else {
                                // This is a resumable upload in 262144-byte (256 KiB) chunks, and
                                // MediaHttpUploader requires chunk sizes that are multiples of 256
                                // KiB. Progress is reported as each chunk completes.
                                mediaCreate.getMediaHttpUploader().setProgressListener(new MediaHttpUploaderProgressListener() {
                                    @Override
                                    public void progressChanged(MediaHttpUploader uploader) throws IOException {
                                        switch (uploader.getUploadState()) {
                                            case MEDIA_IN_PROGRESS:
                                                // Bytes sent are estimated from the uploader's
                                                // completed fraction: a 1,000,000-byte file at 0.25
                                                // reports 250,000 of 1,000,000. The listener is
                                                // called on the upload thread, not the UI thread.
                                                mCloudListener.onProgress(mId, (long) (sourceFile.length() * uploader.getProgress()), sourceFile.length());
                                                break;
                                            case MEDIA_COMPLETE:
                                                break;
                                        }
                                    }
                                }).setChunkSize(262144).setDirectUploadEnabled(mIsDirectUpload);
                            }

                            com.google.api.services.drive.model.File file = mediaCreate.execute();

                            if (file != null) {
                                mCloudEntry = convertToCloudEntry(file);
                                if (mCloudEntry != null) {
                                    returnCode = 0;
                                } else {
                                    mReturnMessage = "Result is null.";
                                    returnCode = -1;
                                }
                            } else {
                                mReturnMessage = "Result is null.";
                                returnCode = -1;
                            }
                        }
                    } else {
                        mReturnMessage = "Fail to get drive info.";
                        returnCode = -1;
                    }
                } else {
                    // returnCode stays -1 here.
                    mReturnMessage = "File does not exist.";
                }
            } catch (IOException e) {
                e.printStackTrace();
                returnCode = -1;
                mReturnMessage = "IOException: " + e.getMessage();
            } catch (Exception e) {
                e.printStackTrace();
                returnCode = -1;
                mReturnMessage = "Exception: " + e.getMessage();
            }

            return returnCode;
        }

        @Override
        protected void onPostExecute(Integer result) {
            log(mReturnMessage);

            // The result code goes to the listener unchanged: 0, -1, or -4 for a file that is too
            // large. mCloudEntry is null unless the upload succeeded.
            mCloudListener.onReturn(mId, result, mReturnMessage, mCloudEntry);

            super.onPostExecute(result);
        }
    }

    /**
     * Downloads the content of the given entry to a local path. Results: 0, -1, -4 for too little
     * local space, or -5 for a missing or trashed source.
     */
    private class DownloadFileByEntryTask extends AsyncTask<Void, Long, Integer> {
        private String mTargetFilePath;
        private CloudEntry mSourceFile;
        private CloudEntry mCloudEntry = null;
        private String mReturnMessage = "";
        private Context mContext;
        private int mId;
        private CloudListener mCloudListener;

        private DownloadFileByEntryTask(Context aContext, String targetFilePath, CloudEntry sourceFile, int id, CloudListener cloudListener) {
            this.mContext = aContext;
            this.mTargetFilePath = targetFilePath;
            this.mSourceFile = sourceFile;
            this.mId = id;
            this.mCloudListener = cloudListener;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            int returnCode = -1;
            FileOutputStream fos = null;
            InputStream is = null;

            try {
                com.google.api.services.drive.model.File sourceMetaData = getEntryFromId(mSourceFile.mId);
                // A null explicitlyTrashed flag counts as not trashed. Null metadata or a trashed
                // file gives -5.
                if (sourceMetaData != null && (sourceMetaData.getExplicitlyTrashed() == null || sourceMetaData.getExplicitlyTrashed() == false)) {
                    mCloudEntry = convertToCloudEntry(sourceMetaData);

                    File targetFile = new File(mTargetFilePath);
                    // createNewFile makes an empty target when none exists. An existing file is
                    // truncated by the FileOutputStream below.
                    if (targetFile.exists() || targetFile.createNewFile()) {
                        // The size comes from the caller's CloudEntry, not from the metadata just
                        // fetched. A size equal to or above the free space gives -4.
                        if (mSourceFile.mFileSize < CloudUtils.getAvailableStorageSize(targetFile)) {
                            fos = new FileOutputStream(targetFile);

                            String accessToken = loadToken(mContext);
                            // alt=media asks the v3 files endpoint for the content instead of the
                            // metadata. The token is the one getGoogleAuth stored, and the request
                            // factory also applies the credential the Drive was built with.
                            String url = mDrive.getRootUrl() + "drive/v3/files/" + mSourceFile.mId + "?alt=media&access_token=" + accessToken;
                            HttpResponse httpResponse = mDrive.getRequestFactory().buildGetRequest(new GenericUrl(url)).execute();
                            is = httpResponse.getContent();

                            // A null body leaves returnCode at -1 with an empty message.
                            if (is != null) {
                                long total = 0;
                                long lenghtOfFile = mSourceFile.mFileSize;
                                byte[] buffer = new byte[1024];
                                int length;
                                // The copy uses 1024-byte reads and reports the cumulative byte
                                // count after each read, on the background thread. That total can
                                // differ from lenghtOfFile, which is only the size the caller
                                // passed in.
                                while ((length = is.read(buffer)) != -1) {
                                    fos.write(buffer, 0, length);
                                    total += length;
                                    mCloudListener.onProgress(mId, total, lenghtOfFile);
                                }

                                fos.flush();

                                returnCode = 0;
                            }
                        } else {
                            //File size too large
                            returnCode = -4;
                        }
                    } else {
                        returnCode = -1;
                        mReturnMessage = "Target file does not exist.";
                    }
                } else {
                    //File not found
                    returnCode = -5;
                    mReturnMessage = "Source file does not exist.";
                }

            } catch(FileNotFoundException e) {
                e.printStackTrace();
                mReturnMessage = "FileNotFoundException: " + e.getMessage();
                returnCode = -1;
            } catch (IOException e) {
                e.printStackTrace();
                mReturnMessage = "IOException: " + e.getMessage();
                returnCode = -1;
            } catch (Exception e) {
                e.printStackTrace();
                mReturnMessage = "Exception: " +  e.getMessage();
                returnCode = -1;
            } finally {
                // Both streams are closed on every path. A failure while closing replaces the
                // message but leaves the return code as it was.
                try {
                    if (fos != null) {
                        fos.close();
                    }
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    mReturnMessage = "IOException: " + e.getMessage();
                } catch (Exception e) {
                    e.printStackTrace();
                    mReturnMessage = "Exception: " +  e.getMessage();
                }
            }

            return returnCode;
        }

        @Override
        protected void onPostExecute(Integer result) {
            log(mReturnMessage);
            log(String.valueOf(result));

            mCloudListener.onReturn(mId, result, mReturnMessage, mCloudEntry);

            super.onPostExecute(result);
        }
    }

    /**
     * Downloads the content of a Drive file id to a local path; the results are the same as in
     * DownloadFileByEntryTask.
     */
    private class DownloadFileByIdTask extends AsyncTask<Void, Long, Integer> {
        private String mTargetFilePath;
        private String mCloudEntryId;
        private CloudEntry mCloudEntry = null;
        private String mReturnMessage = "";
        private Context mContext;
        private int mId;
        private CloudListener mCloudListener;

        private DownloadFileByIdTask(Context aContext, String targetFilePath, String cloudEntryId, int id, CloudListener cloudListener) {
            this.mContext = aContext;
            this.mTargetFilePath = targetFilePath;
            this.mCloudEntryId = cloudEntryId;
            this.mId = id;
            this.mCloudListener = cloudListener;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            int returnCode = -1;
            FileOutputStream fos = null;
            InputStream is = null;

            try {
                com.google.api.services.drive.model.File sourceMetaData = getEntryFromId(mCloudEntryId);
                if (sourceMetaData != null && (sourceMetaData.getExplicitlyTrashed() == null || sourceMetaData.getExplicitlyTrashed() == false)) {
                    mCloudEntry = convertToCloudEntry(sourceMetaData);

                    File targetFile = new File(mTargetFilePath);
                    if (targetFile.exists() || targetFile.createNewFile()) {
                        // The size here comes from the server metadata, since the caller passes
                        // only an id. The comparison with free space is the same as in
                        // DownloadFileByEntryTask.
                        long lenghtOfFile = Math.max(0L, CloudUtils.filterNull(sourceMetaData.getSize()));
                        if (lenghtOfFile < CloudUtils.getAvailableStorageSize(targetFile)) {
                            fos = new FileOutputStream(targetFile);

                            String accessToken = loadToken(mContext);
                            String url = mDrive.getRootUrl() + "drive/v3/files/" + mCloudEntryId + "?alt=media&access_token=" + accessToken;
                            HttpResponse httpResponse = mDrive.getRequestFactory().buildGetRequest(new GenericUrl(url)).execute();
                            is = httpResponse.getContent();

                            if (is != null) {
                                long total = 0;
                                byte[] buffer = new byte[1024];
                                int length;
                                while ((length = is.read(buffer)) != -1) {
                                    fos.write(buffer, 0, length);
                                    total += length;
                                    mCloudListener.onProgress(mId, total, lenghtOfFile);
                                }

                                fos.flush();

                                returnCode = 0;
                            }
                        } else {
                            //File size too large
                            returnCode = -4;
                        }
                    } else {
                        returnCode = -1;
                        mReturnMessage = "Target file does not exist.";
                    }
                } else {
                    //File not found
                    returnCode = -5;
                    mReturnMessage = "Source file does not exist.";
                }

            } catch(FileNotFoundException e) {
                e.printStackTrace();
                mReturnMessage = "FileNotFoundException: " + e.getMessage();
                returnCode = -1;
            } catch (IOException e) {
                e.printStackTrace();
                mReturnMessage = "IOException: " + e.getMessage();
                // A 404 from either the metadata or the content request maps to -5, the same code
                // used for a missing or trashed source.
                if (mReturnMessage.contains("404 Not Found")) {
                    returnCode = -5;
                } else {
                    returnCode = -1;
                }
            } catch (Exception e) {
                e.printStackTrace();
                mReturnMessage = "Exception: " +  e.getMessage();
                returnCode = -1;
            } finally {
                try {
                    if (fos != null) {
                        fos.close();
                    }
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    mReturnMessage = "IOException: " + e.getMessage();
                } catch (Exception e) {
                    e.printStackTrace();
                    mReturnMessage = "Exception: " +  e.getMessage();
                }
            }

            return returnCode;
        }

        @Override
        protected void onPostExecute(Integer result) {
            log(mReturnMessage);

            mCloudListener.onReturn(mId, result, mReturnMessage, mCloudEntry);

            super.onPostExecute(result);
        }
    }
}
