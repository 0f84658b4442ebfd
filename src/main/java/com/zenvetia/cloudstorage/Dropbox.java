/*
 * Connects the app's cloud-storage layer to Dropbox through the Dropbox SDK's DropboxAPI. The
 * single shared instance keeps the app key pair and the access token in two private
 * SharedPreferences files. getApi builds one AndroidAuthSession-backed client from those values,
 * and isLoggedIn checks that it is linked. Each remote operation first calls isLoggedIn, then
 * starts an AsyncTask on the thread pool. The task calls the shared mApi in doInBackground, turns
 * SDK exceptions into small negative result codes, and reports the code, a message and an optional
 * payload through CloudListener.onReturn in onPostExecute. The app key must be stored with setKey
 * before any call can build a client.
 */
package com.zenvetia.cloudstorage;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.ProgressListener;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxPartialFileException;
import com.dropbox.client2.exception.DropboxServerException;
import com.dropbox.client2.exception.DropboxUnlinkedException;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * Singleton CloudBase implementation. Every task is an inner class, so they all share the one mApi
 * client held by this instance rather than holding their own.
 */
public class Dropbox extends CloudBase {
    /**
     * Upper bound for CloudInfo.mMaxFileSize in getDriveInfo, which lowers it further to the
     * account's free space; UploadFileTask rejects files above the result.
     */
    public static final long MAX_FILE_SIZE = 20000000000L;
    /**
     * Passed as the file limit of every metadata listing, so one directory listing returns at most
     * this many children; ListFilesTask maps the server's 406 reply to -7.
     */
    public static final int MAX_NUMBER_OF_FILES = 10000;
    /**
     * Number of DropboxException failures the chunked upload loop absorbs before rethrowing; the
     * counter covers the whole upload, so five failures in total end it even if chunks succeed in
     * between.
     */
    private static final long MAX_RETRIES = 5;
    /**
     * Preferences file holding only the app key and secret. clearAuth never touches it, so the app
     * key survives a logout.
     */
    private static final String PREFERENCES_NAME_APP_KEY = "com_zenvetia_cloudstorage_Dropbox_AppKey";
    /**
     * Preferences file holding only the access token pair, read by loadAuth and getAccessToken and
     * written by storeAuth and setAccessTokenManually.
     */
    private static final String PREFERENCES_NAME_ACCESS = "com_zenvetia_cloudstorage_Dropbox";
    private static final String KEY_APP_KEY = "app_key";
    private static final String KEY_APP_SECRET = "app_secret";
    private static final String KEY_ACCESS_KEY = "access_key";
    private static final String KEY_ACCESS_SECRET = "access_secret";
    /**
     * Created lazily inside the synchronized getInstance, so every caller gets this same object.
     */
    private static Dropbox mInstance = null;
    /**
     * Client shared by all operations and read by tasks on worker threads. It is set to null by a
     * failed isLoggedIn, by logout and by getApi when no valid key is stored, and the next getApi
     * call rebuilds it.
     */
    protected DropboxAPI<AndroidAuthSession> mApi = null;
    /**
     * Together with mSecret, this caches the values read by the most recent getKey call;
     * buildSession reads these fields, so getKey must run first, which getApi ensures.
     */
    private String mKey = null;
    private String mSecret = null;

    /**
     * Private so instances come only from getInstance.
     */
    private Dropbox() {
    }

    static private void log(String msg) {
        // Concatenating with an empty string turns a null tag or message into the text "null", so
        // Log.d never receives null.
        Log.d("" + Dropbox.class.getName(), "" + msg);
    }

    /**
     * Synchronized so two threads calling at the same time cannot create two instances.
     */
    public static synchronized Dropbox getInstance() {
        if (mInstance == null) {
            mInstance = new Dropbox();
        }
        return mInstance;
    }

    @Override
    protected boolean isLoggedIn(Context context) {
        log("isLoggedIn()");
        if (getApi(context) != null &&
                mApi.getSession() != null &&
                mApi.getSession().isLinked()) {
            return true;
        } else {
            mApi = null;
            return false;
        }
    }

    @Override
    protected boolean setKey(Context context, String... args) {
        log("setKey()");
        if (args != null && args.length >= 2 &&
                CloudUtils.checkValidString(args[0]) &&
                CloudUtils.checkValidString(args[1])) {
            SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES_NAME_APP_KEY, Context.MODE_PRIVATE).edit();
            editor.putString(KEY_APP_KEY, args[0]);
            editor.putString(KEY_APP_SECRET, args[1]);
            return editor.commit();
        } else {
            return false;
        }
    }

    @Override
    protected String[] getKey(Context context) {
        log("getKey()");
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_NAME_APP_KEY, Context.MODE_PRIVATE);
        mKey = sharedPreferences.getString(KEY_APP_KEY, null);
        mSecret = sharedPreferences.getString(KEY_APP_SECRET, null);
        if (CloudUtils.checkValidString(mKey) && CloudUtils.checkValidString(mSecret)) {
            return new String[]{mKey, mSecret};
        } else {
            return new String[]{};
        }
    }

    @Override
    protected boolean setAccessTokenManually(Context context, String... args) {
        log("setAccessTokenManually()");
        if (args != null && args.length >= 2 &&
                CloudUtils.checkValidString(args[0]) &&
                CloudUtils.checkValidString(args[1])) {
            SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES_NAME_ACCESS, Context.MODE_PRIVATE).edit();
            editor.putString(KEY_ACCESS_KEY, args[0]);
            editor.putString(KEY_ACCESS_SECRET, args[1]);
            return editor.commit();
        } else {
            return false;
        }
    }

    @Override
    protected String[] getAccessToken(Context context) {
        log("getAccessToken()");
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_NAME_ACCESS, Context.MODE_PRIVATE);
        String token = sharedPreferences.getString(KEY_ACCESS_KEY, null);
        String tokenSecret = sharedPreferences.getString(KEY_ACCESS_SECRET, null);
        if (CloudUtils.checkValidString(token) && CloudUtils.checkValidString(tokenSecret)) {
            return new String[]{token, tokenSecret};
        } else {
            return new String[]{};
        }
    }

    @Override
    protected boolean login(Context contextForUI, Context contextForAuth, int reqId, CloudListener l) {
        log("login()");
        if (getApi(contextForUI) != null) {
            mApi.getSession().startOAuth2Authentication(contextForUI);
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected boolean logout(Context context, int reqId, CloudListener l) {
        log("logout()");
        if (clearAuth(context)) {
            l.onReturn(reqId, 0, "", null);
        } else {
            l.onReturn(reqId, -1, "Clear auth failed.", null);
        }
        // A session that was never built has nothing to unlink, hence the null checks before
        // unlink.
        if (mApi != null && mApi.getSession() != null) {
            mApi.getSession().unlink();
        }
        mApi = null;
        return true;
    }

    @Override
    protected boolean getDriveInfo(Context context, int reqId, CloudListener l) {
        log("getDriveInfo()");
        if (isLoggedIn(context)) {
            // THREAD_POOL_EXECUTOR lets this task run alongside other Dropbox tasks instead of
            // waiting behind them on AsyncTask's serial executor; every task below is started the
            // same way.
            new GetDriveInfoTask(reqId, l).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected boolean listFiles(Context context, CloudEntry targetFolderEntry, String filenameExtension, int reqId, CloudListener l) {
        log("listFiles()");
        if (isLoggedIn(context)) {
            new ListFilesTask(targetFolderEntry, filenameExtension, reqId, l).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected boolean getFile(Context context, CloudEntry targetFolderEntry, String targetFileName, int reqId, CloudListener l) {
        log("getFile()");
        if (isLoggedIn(context)) {
            new GetFileTask(targetFolderEntry.mPath, targetFileName, reqId, l).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected boolean getFile(Context context, String targetFolderPath, String targetFileName, int reqId, CloudListener l) {
        log("getFile()");
        if (isLoggedIn(context)) {
            new GetFileTask(targetFolderPath, targetFileName, reqId, l).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected boolean getFile(Context context, String targetEntryId, int reqId, CloudListener l) {
        log("getFile()");
        return false;
    }

    @Override
    protected boolean downloadFile(Context context, String targetFilePath, CloudEntry targetFileEntry, int reqId, CloudListener l) {
        log("downloadFile()");
        if (isLoggedIn(context)) {
            new DownloadFileTask(targetFilePath, targetFileEntry, reqId, l).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected boolean downloadFile(Context context, String targetFilePath, String targetFileId, int reqId, CloudListener l) {
        log("downloadFile()");
        return false;
    }

    @Override
    protected boolean directUploadFile(Context context, CloudEntry targetDirectoryEntry, String targetFileName, String targetFilePath, int reqId, CloudListener l) {
        log("directUploadFile()");
        if (isLoggedIn(context)) {
            // Starts the same UploadFileTask as uploadFile; both methods take the chunked upload
            // path.
            new UploadFileTask(targetDirectoryEntry.mPath + "/" + targetFileName, targetFilePath, reqId, l).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected boolean uploadFile(Context context, CloudEntry targetDirectoryEntry, String targetFileName, String targetFilePath, int reqId, CloudListener l) {
        log("uploadFile()");
        if (isLoggedIn(context)) {
            new UploadFileTask(targetDirectoryEntry.mPath + "/" + targetFileName, targetFilePath, reqId, l).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected boolean deleteFile(Context context, CloudEntry targetFileEntry, int reqId, CloudListener l) {
        log("deleteFile()");
        if (isLoggedIn(context)) {
            new DeleteFileTask(targetFileEntry, reqId, l).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected boolean getFolder(Context context, CloudEntry targetFolderEntry, String targetFolderName, int reqId, CloudListener l) {
        log("getFolder()");
        if (isLoggedIn(context)) {
            new GetFolderTask(targetFolderEntry.mPath, targetFolderName, reqId, l).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected boolean getFolder(Context context, String targetFolderPath, String targetFolderName, int reqId, CloudListener l) {
        log("getFolder()");
        if (isLoggedIn(context)) {
            new GetFolderTask(targetFolderPath, targetFolderName, reqId, l).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected boolean createFolder(Context context, CloudEntry targetFolderEntry, String targetFolderName, int reqId, CloudListener l) {
        log("createFolder()");
        if (isLoggedIn(context)) {
            new CreateFolderTask(targetFolderEntry.mPath, targetFolderName, reqId, l).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected boolean createFolder(Context context, String targetFolderPath, String targetFolderName, int reqId, CloudListener l) {
        log("createFolder()");
        if (isLoggedIn(context)) {
            new CreateFolderTask(targetFolderPath, targetFolderName, reqId, l).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected boolean createSharedLink(Context context, CloudEntry targetEntry, int reqId, CloudListener l) {
        log("createSharedLink()");
        if (isLoggedIn(context)) {
            new CreateSharedLinkTask(targetEntry.mPath, reqId, l).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected boolean destroySharedLink(Context context, CloudEntry targetEntry, int reqId, CloudListener l) {
        log("destroySharedLink()");
        return false;
    }

    /**
     * Synchronized so concurrent callers cannot build two clients. It rereads the key on each
     * call, builds a client only when none exists, and drops the client once no valid key is
     * stored, so removing the key disables every operation.
     */
    protected synchronized DropboxAPI<AndroidAuthSession> getApi(Context context) {
        getKey(context);
        if (CloudUtils.checkValidString(mKey) && CloudUtils.checkValidString(mSecret)) {
            if (mApi == null) {
                AndroidAuthSession session = buildSession(context);
                mApi = new DropboxAPI<AndroidAuthSession>(session);
            }
        } else {
            mApi = null;
        }
        return mApi;
    }

    /**
     * Order matters: the AppKeyPair comes from the fields getKey just filled, and loadAuth then
     * attaches any stored token before the client wraps the session.
     */
    private AndroidAuthSession buildSession(Context context) {
        AppKeyPair appKeyPair = new AppKeyPair(mKey, mSecret);
        AndroidAuthSession session = new AndroidAuthSession(appKeyPair);
        session = loadAuth(session, context);
        return session;
    }

    /**
     * Attaches a stored token to the session. With no stored token the session stays unlinked and
     * isLoggedIn reports false.
     */
    private AndroidAuthSession loadAuth(AndroidAuthSession session, Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_NAME_ACCESS, Context.MODE_PRIVATE);
        String token = sharedPreferences.getString(KEY_ACCESS_KEY, null);
        String tokenSecret = sharedPreferences.getString(KEY_ACCESS_SECRET, null);
        if (token == null || tokenSecret == null || token.length() == 0 || tokenSecret.length() == 0) return session;

        // The "oauth2:" marker in the key slot, written by storeAuth, tells an OAuth2 token apart
        // from an OAuth1 key and secret pair stored in the same two entries.
        if (token.equals("oauth2:")) {
            session.setOAuth2AccessToken(tokenSecret);
        } else {
            session.setAccessTokenPair(new AccessTokenPair(token, tokenSecret));
        }
        return session;
    }

    /**
     * Saves an OAuth2 token in preference to an OAuth1 pair, overwriting the previous entries. It
     * returns false, writing nothing, when the session holds neither; otherwise it returns the
     * commit result.
     */
    protected boolean storeAuth(AndroidAuthSession session, Context context) {
        String oauth2AccessToken = session.getOAuth2AccessToken();
        if (oauth2AccessToken != null) {
            SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES_NAME_ACCESS, Context.MODE_PRIVATE).edit();
            editor.putString(KEY_ACCESS_KEY, "oauth2:");
            editor.putString(KEY_ACCESS_SECRET, oauth2AccessToken);
            return editor.commit();
        }
        AccessTokenPair oauth1AccessToken = session.getAccessTokenPair();
        if (oauth1AccessToken != null) {
            SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES_NAME_ACCESS, Context.MODE_PRIVATE).edit();
            editor.putString(KEY_ACCESS_KEY, oauth1AccessToken.key);
            editor.putString(KEY_ACCESS_SECRET, oauth1AccessToken.secret);
            return editor.commit();
        }
        return false;
    }

    /**
     * Clears only the access-token preferences, so the app key remains and a later login can reuse
     * it.
     */
    private boolean clearAuth(Context context) {
        SharedPreferences shared = context.getSharedPreferences(PREFERENCES_NAME_ACCESS, Context.MODE_PRIVATE);
        return shared.edit().clear().commit();
    }

    /**
     * Blocking network call using mApi, run only from worker tasks here. Example: quota
     * 2,000,000,000 with 1,500,000,000 normal and 100,000,000 shared bytes used leaves
     * 400,000,000, which becomes mMaxFileSize because it is below MAX_FILE_SIZE.
     */
    private CloudInfo getDriveInfo() throws DropboxException {
        CloudInfo cloudInfo = new CloudInfo();
        DropboxAPI.Account account = mApi.accountInfo();
        if (account != null) {
            cloudInfo.mServiceProvider = CloudStorageManager.ServiceProvider.DROPBOX;
            cloudInfo.mDisplayName = CloudUtils.filterNull(account.displayName);
            cloudInfo.mTotalSpace = account.quota;
            cloudInfo.mUsedSpace = account.quotaNormal + account.quotaShared;
            cloudInfo.mMaxFileSize = Math.min(MAX_FILE_SIZE, cloudInfo.mTotalSpace - cloudInfo.mUsedSpace);
            // If used space exceeds the quota the difference is negative; clamping to zero makes
            // every upload size check fail instead of comparing against a negative limit.
            cloudInfo.mMaxFileSize = Math.max(0L, cloudInfo.mMaxFileSize);
            return cloudInfo;
        } else {
            return null;
        }
    }

    /**
     * Returns the first subfolder whose name matches ignoring case, or null when none matches or
     * the path does not list as a directory. DropboxException passes through to the calling task.
     */
    private CloudEntry getFolder(String targetFolderPath, String targetFolderName) throws DropboxException {
        List<CloudEntry> entryList = getFolderListFromDirectory(targetFolderPath);
        if (entryList != null) {
            for (CloudEntry folder : entryList) {
                if (folder.mName.toLowerCase().equals(targetFolderName.toLowerCase())) {
                    return folder;
                }
            }
            return null;
        } else {
            return null;
        }
    }

    /**
     * Requests the children of the path, up to MAX_NUMBER_OF_FILES. A file path, or a result
     * without contents, yields null, so callers treat null as "not a listable folder".
     */
    private DropboxAPI.Entry getEntryFromDirectory(String directoryPath) throws DropboxException {
        DropboxAPI.Entry results = mApi.metadata(directoryPath, MAX_NUMBER_OF_FILES, null, true, null);
        if (results == null || !results.isDir || results.contents == null) {
            return null;
        } else {
            return results;
        }
    }

    /**
     * Skips folders. A file is kept when no valid extension was given, or when the text after its
     * last dot equals the extension ignoring case. Example: "Report.Final.PDF" with "pdf" gives
     * the parts Report, Final and PDF and is kept. "README" and "a." split into one part and are
     * dropped.
     */
    private ArrayList<CloudEntry> getFileListFromDirectory(String directoryPath, String filenameExtension) throws DropboxException {
        DropboxAPI.Entry results = getEntryFromDirectory(directoryPath);
        if (results != null) {
            ArrayList<CloudEntry> cloudEntry_list = new ArrayList<CloudEntry>();
            for (DropboxAPI.Entry file : results.contents) {
                if (!file.isDir) {
                    CloudEntry entry = convertToCloudEntry(file);
                    String[] extensions = entry.mName.split("\\.");
                    if (!CloudUtils.checkValidString(filenameExtension) || (extensions.length > 1 && extensions[extensions.length - 1].toLowerCase().equals(filenameExtension.toLowerCase()))) {
                        cloudEntry_list.add(entry);
                    }
                }
            }
            return cloudEntry_list;
        } else {
            return null;
        }
    }

    /**
     * Keeps only the subfolders of the listing, converted in the order the server returned them.
     */
    private ArrayList<CloudEntry> getFolderListFromDirectory(String directoryPath) throws DropboxException {
        DropboxAPI.Entry results = getEntryFromDirectory(directoryPath);
        if (results != null) {
            ArrayList<CloudEntry> cloudEntry_list = new ArrayList<CloudEntry>();
            for (DropboxAPI.Entry file : results.contents) {
                if (file.isDir) {
                    CloudEntry entry = convertToCloudEntry(file);
                    cloudEntry_list.add(entry);
                }
            }
            return cloudEntry_list;
        } else {
            return null;
        }
    }

    /**
     * Maps SDK metadata to a CloudEntry. The name is the last segment of the trimmed path, for
     * example "/Photos/Trip/a.jpg" gives "a.jpg". Id, download URL, creation time, thumbnail and
     * alternate link stay null because entries here are addressed by path only.
     */
    private CloudEntry convertToCloudEntry(DropboxAPI.Entry entry) {
        if (entry == null) {
            return null;
        } else {
            CloudEntry ce = new CloudEntry();
            ce.mServiceProvider = CloudStorageManager.ServiceProvider.DROPBOX;
            ce.mType = entry.isDir ? "folder" : entry.mimeType;
            ce.mPath = CloudUtils.trimPath(entry.path);
            String[] dirs = ce.mPath.split("/");
            ce.mName = dirs[dirs.length - 1];
            ce.mId = null;
            // The size is clamped to at least zero before being stored.
            ce.mFileSize = Math.max(0L, CloudUtils.filterNull(Long.valueOf(entry.bytes)));
            ce.mDownloadUrl = null;
            ce.mCreatedTime = null;
            ce.mModifiedTime = null;
            // A timestamp that cannot be converted is logged and leaves mModifiedTime null; the
            // entry is still returned.
            if (CloudUtils.checkValidString(entry.modified)) {
                try {
                    ce.mModifiedTime = CloudUtils.changeDateFormat(entry.modified, "EEE, dd MMM yyyy kk:mm:ss ZZZZZ", "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                } catch (ParseException e) {
                    e.printStackTrace();
                    log("ParseException: " + e.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                    log("Exception: " + e.getMessage());
                }
            }
            ce.mHashCode = entry.hash;
            ce.mThumbnailLink = null;
            // The revision string is carried in mDescription, and the metadata hash above in
            // mHashCode.
            ce.mDescription = entry.rev;
            ce.mAlternateLink = null;
            return ce;
        }
    }

    /**
     * Fetches account info on a worker thread. Its fields are written in doInBackground and read
     * in onPostExecute, and AsyncTask makes those writes visible to the UI thread.
     */
    private class GetDriveInfoTask extends AsyncTask<Void, Long, Integer> {

        private int mId = 0;
        private CloudListener mCloudListener = null;
        private String mReturnMessage = "";
        private CloudInfo mCloudInfo = new CloudInfo();

        private GetDriveInfoTask(int id, CloudListener cloudListener) {
            super();
            mId = id;
            mCloudListener = cloudListener;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            try {
                mCloudInfo = getDriveInfo();
                if (mCloudInfo != null) {
                    return 0;
                } else {
                    mReturnMessage = "Account info is null.";
                }
            } catch (DropboxServerException e) {
                e.printStackTrace();
                mReturnMessage = "DropboxServerException: " + e.getMessage();
                log("[" + e.error + "][" + e.reason + "][" + e.server + "][" + e.location + "]");
                if (e.error == 401) {
                    // Unauthorized.
                    return -3;
                }
            } catch (DropboxUnlinkedException e) {
                // The AuthSession wasn't properly authenticated or user unlinked
                e.printStackTrace();
                mReturnMessage = "DropboxUnlinkedException: " + e.getMessage();
                return -3;
            } catch (DropboxException e) {
                // Unknown error
                e.printStackTrace();
                mReturnMessage = "DropboxException: " + e.getMessage();
            } catch (Exception e) {
                e.printStackTrace();
                mReturnMessage = "Exception: " + e.getMessage();
            }
            return -1;
        }

        @Override
        protected void onPostExecute(Integer err) {
            log("[" + err + "][" + mReturnMessage + "]");
            switch (err.intValue()) {
                case -3:
                    mCloudListener.onReturn(mId, err, mReturnMessage, null);
                    break;
                case -1:
                    mCloudListener.onReturn(mId, err, mReturnMessage, null);
                    break;
                case 0:
                    mCloudListener.onReturn(mId, err, mReturnMessage, mCloudInfo);
                    break;
                default:
                    break;
            }
            super.onPostExecute(err);
        }
    }

    /**
     * Lists the files of one folder, filtered by extension, and delivers the list through the
     * listener.
     */
    private class ListFilesTask extends AsyncTask<Void, Long, Integer> {

        private int mId = 0;
        private CloudListener mCloudListener = null;
        private String mReturnMessage = "";
        private CloudEntry mParentFolder = null;
        private String mFilenameExtensions = null;
        private ArrayList<CloudEntry> mCloudEntryList = null;

        private ListFilesTask(CloudEntry parentFolder, final String filenameExtensions, int id, CloudListener cloudListener) {
            super();
            mParentFolder = parentFolder;
            mFilenameExtensions = filenameExtensions;
            mId = id;
            mCloudListener = cloudListener;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            try {
                // A path that does not list as a folder makes the list null, and the task still
                // returns 0, so the listener can receive code 0 with a null payload.
                mCloudEntryList = getFileListFromDirectory(mParentFolder.mPath, mFilenameExtensions);
                return 0;
            } catch (DropboxServerException e) {
                e.printStackTrace();
                mReturnMessage = "DropboxServerException: " + e.getMessage();
                log("[" + e.error + "][" + e.reason + "][" + e.server + "][" + e.location + "]");
                // Besides 401 becoming -3, a 406 becomes -7; any other server error falls through
                // to -1.
                if (e.error == 401) {
                    // Unauthorized.
                    return -3;
                } else if (e.error == 406) {
                    // There are too many file entries to return.
                    return -7;
                }
            } catch (DropboxUnlinkedException e) {
                // The AuthSession wasn't properly authenticated or user unlinked
                e.printStackTrace();
                mReturnMessage = "DropboxUnlinkedException: " + e.getMessage();
                return -3;
            } catch (DropboxException e) {
                // Unknown error
                e.printStackTrace();
                mReturnMessage = "DropboxException: " + e.getMessage();
            } catch (Exception e) {
                e.printStackTrace();
                mReturnMessage = "Exception: " + e.getMessage();
            }
            return -1;
        }

        @Override
        protected void onPostExecute(Integer err) {
            log("[" + err + "][" + mReturnMessage + "]");
            // Unlike the other tasks, this switch also forwards unexpected codes to the listener,
            // each with a null payload.
            switch (err.intValue()) {
                case -3:
                    mCloudListener.onReturn(mId, err, mReturnMessage, null);
                    break;
                case -7:
                    mCloudListener.onReturn(mId, err, mReturnMessage, null);
                    break;
                case -1:
                    mCloudListener.onReturn(mId, err, mReturnMessage, null);
                    break;
                case 0:
                    mCloudListener.onReturn(mId, err, mReturnMessage, mCloudEntryList);
                    break;
                default:
                    mCloudListener.onReturn(mId, err, mReturnMessage, null);
                    break;
            }
            super.onPostExecute(err);
        }
    }

    /**
     * Finds one file by name in a folder by listing it unfiltered and matching names ignoring
     * case.
     */
    private class GetFileTask extends AsyncTask<Void, Long, Integer> {

        private int mId = 0;
        private CloudListener mCloudListener = null;
        private String mReturnMessage = "";
        private String mParentFolderPath = null;
        private String mFileName = null;
        private CloudEntry mCloudEntry = null;

        private GetFileTask(String parentFolderPath, final String fileName, int id, CloudListener cloudListener) {
            super();
            mParentFolderPath = parentFolderPath;
            mFileName = fileName;
            mId = id;
            mCloudListener = cloudListener;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            try {
                // With a null extension the listing applies no filter. A listing that is not a
                // folder gives -1, while a folder with no match gives 0 and leaves mCloudEntry
                // null.
                List<CloudEntry> entries = getFileListFromDirectory(mParentFolderPath, null);
                if (entries != null) {
                    for (CloudEntry file : entries) {
                        // The first match wins, so when names differ only in case the earlier
                        // entry in the listing is returned.
                        if (file.mName.toLowerCase().equals(mFileName.toLowerCase())) {
                            mCloudEntry = file;
                            break;
                        }
                    }
                    return 0;
                } else {
                    mReturnMessage = "Fail to get entry list.";
                }
            } catch (DropboxServerException e) {
                e.printStackTrace();
                mReturnMessage = "DropboxServerException: " + e.getMessage();
                // Only 401 is singled out; other server errors reach the final -1.
                if (e.error == 401) {
                    // Unauthorized.
                    return -3;
                }
            } catch (DropboxUnlinkedException e) {
                // The AuthSession wasn't properly authenticated or user unlinked
                e.printStackTrace();
                mReturnMessage = "DropboxUnlinkedException: " + e.getMessage();
                return -3;
            } catch (DropboxException e) {
                // Unknown error
                e.printStackTrace();
                mReturnMessage = "DropboxException: " + e.getMessage();
            } catch (Exception e) {
                e.printStackTrace();
                mReturnMessage = "Exception: " + e.getMessage();
            }
            return -1;
        }

        @Override
        protected void onPostExecute(Integer err) {
            log("[" + err + "][" + mReturnMessage + "]");
            switch (err.intValue()) {
                case -3:
                    mCloudListener.onReturn(mId, err, mReturnMessage, null);
                    break;
                case -1:
                    mCloudListener.onReturn(mId, err, mReturnMessage, null);
                    break;
                case 0:
                    mCloudListener.onReturn(mId, err, mReturnMessage, mCloudEntry);
                    break;
                default:
                    break;
            }
            super.onPostExecute(err);
        }
    }

    /**
     * Streams one remote file into a local file while relaying byte progress to the listener.
     */
    private class DownloadFileTask extends AsyncTask<Void, Long, Integer> {

        private int mId = 0;
        private CloudListener mCloudListener = null;
        private String mReturnMessage = "";
        private String mTargetFilePath = null;
        private CloudEntry mSourceFile = null;

        private DownloadFileTask(String targetFilePath, CloudEntry sourceFile, int id, CloudListener cloudListener) {
            super();
            mTargetFilePath = targetFilePath;
            mSourceFile = sourceFile;
            mId = id;
            mCloudListener = cloudListener;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            FileOutputStream outStream = null;
            try {
                File targetFile = new File(mTargetFilePath);

                // The target is created first because the space check below measures storage
                // through this File.
                if (!targetFile.exists()) {
                    if (!targetFile.createNewFile()) {
                        mReturnMessage = "Target file does not exist.";
                        return -1;
                    }
                }

                // Requires strictly more free space than the file size. A 100 MB file with exactly
                // 100 MB free returns -4, and mReturnMessage stays empty for that code.
                if (mSourceFile.mFileSize >= CloudUtils.getAvailableStorageSize(targetFile)) {
                    // The available storage size is NOT big enough!
                    return -4;
                }

                // Opening the stream without append truncates any existing target, so an earlier
                // partial download is overwritten.
                outStream = new FileOutputStream(targetFile);
                mApi.getFile(mSourceFile.mPath, null, outStream, new ProgressListener() {
                    @Override
                    public void onProgress(long progress, long total) {
                        // Progress is passed straight from the SDK callback to the listener, not
                        // through publishProgress.
                        mCloudListener.onProgress(mId, progress, total);
                    }
                });
                return 0;
            } catch (DropboxServerException e) {
                e.printStackTrace();
                mReturnMessage = "DropboxServerException: " + e.getMessage();
                // 404 - The file or folder pointed to by requested path could not be found.
                // 401 - Invalid or expired token.
                if (e.error == 404) {
                    return -5;
                } else if (e.error == 401){
                    return -3;
                } else {
                    return -1;
                }
            } catch (DropboxUnlinkedException e) {
                e.printStackTrace();
                mReturnMessage = "DropboxUnlinkedException: " + e.getMessage();
                // The AuthSession wasn't properly authenticated or user unlinked.
                return -3;
            } catch (DropboxPartialFileException e) {
                // A transfer cut off mid-file is reported as -1.
                e.printStackTrace();
                mReturnMessage = "DropboxPartialFileException: " + e.getMessage();
                return -1;
            } catch (DropboxException e) {
                e.printStackTrace();
                mReturnMessage = "DropboxException: " + e.getMessage();
                return -1;
            } catch (FileNotFoundException e) {
                // FileNotFoundException is caught before IOException because it is a subclass, as
                // Java requires.
                e.printStackTrace();
                mReturnMessage = "FileNotFoundException: " + e.getMessage();
                return -1;
            } catch (IOException e) {
                e.printStackTrace();
                mReturnMessage = "IOException: " + e.getMessage();
                return -1;
            } catch (Exception e) {
                e.printStackTrace();
                mReturnMessage = "Exception: " + e.getMessage();
                return -1;
            } finally {
                // Closing happens on every path. A close failure replaces the message but not the
                // result code already returned.
                if (outStream != null) {
                    try {
                        outStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        mReturnMessage = "IOException: " + e.getMessage();
                    } catch (Exception e) {
                        e.printStackTrace();
                        mReturnMessage = "Exception: " + e.getMessage();
                    }
                }
            }
        }

        @Override
        protected void onPostExecute(Integer err) {
            log("[" + err + "][" + mReturnMessage + "]");
            // Every code is forwarded, always with a null payload; the data is in the local file.
            mCloudListener.onReturn(mId, err, mReturnMessage, null);
            super.onPostExecute(err);
        }
    }

    /**
     * Uploads a local file in chunks to a full remote path and returns the created entry.
     */
    private class UploadFileTask extends AsyncTask<Void, Long, Integer> {

        private int mId = 0;
        private CloudListener mCloudListener = null;
        private String mReturnMessage = "";
        private String mTargetFilePath = null;
        private String mSourceFilePath = null;
        private CloudEntry mCloudEntry = null;

        private UploadFileTask(String targetFilePath, String sourceFilePath, int id, CloudListener cloudListener) {
            super();
            mTargetFilePath = targetFilePath;
            mSourceFilePath = sourceFilePath;
            mId = id;
            mCloudListener = cloudListener;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            FileInputStream inputStream = null;
            try {
                // Test if the file does exist or not.
                File file = new File(mSourceFilePath);
                if (!file.exists()) {
                    mReturnMessage = "File does not exist.";
                    return -1;
                }

                // Fetches account info on each upload so the size limit reflects current free
                // space. Example: a 500,000,000-byte file against an mMaxFileSize of 400,000,000
                // returns -4.
                CloudInfo cloudInfo = getDriveInfo();
                if (cloudInfo != null) {
                    long maxFileSize = cloudInfo.mMaxFileSize;
                    // Strict comparison, so a file exactly at the limit is still uploaded, unlike
                    // the download check which uses greater-or-equal.
                    if (file.length() > maxFileSize) {
                        // The file size is larger than the maximum file size restriction.
                        return -4;
                    }
                } else {
                    mReturnMessage = "Fail to get drive info.";
                    return -1;
                }

                inputStream = new FileInputStream(file);
                // The uploader reads from inputStream, which the finally block closes after finish
                // or after any failure.
                DropboxAPI.ChunkedUploader chunkedUploader = mApi.getChunkedUploader(inputStream, file.length());
                // Shared by every chunk of this upload and never reset after a successful chunk.
                int retryCount = 0;
                // After MAX_RETRIES failed chunks the upload fails without being finished.
                while (!chunkedUploader.isComplete()) {
                    // Each upload call sends the next chunk; the loop ends once the uploader
                    // reports all bytes sent.
                    try {
                        chunkedUploader.upload(new ProgressListener() {
                            @Override
                            public void onProgress(long progress, long total) {
                                mCloudListener.onProgress(mId, progress, total);
                            }
                        });
                    } catch (DropboxException e) {
                        e.printStackTrace();
                        // A DropboxException retries the same chunk until MAX_RETRIES failures
                        // have accumulated, then the exception is passed on.
                        if (++retryCount < MAX_RETRIES) continue;
                        // A DropboxServerException or DropboxUnlinkedException rethrown here is
                        // still mapped by the outer catches to its code.
                        throw e;
                    } catch (IOException e) {
                        e.printStackTrace();
                        // An IOException is not retried; it reaches the outer generic catch and
                        // ends as -1.
                        throw e;
                    }
                }

                // Commits to the remote target path. This runs only after every chunk was sent, and
                // a failure to commit surfaces from this call.
                DropboxAPI.Entry entry = chunkedUploader.finish(mTargetFilePath, null);
                // finish may return null or an entry that converts to null; both count as failure
                // with the same message.
                if (entry != null) {
                    mCloudEntry = convertToCloudEntry(entry);
                    if (mCloudEntry != null) {
                        return 0;
                    } else {
                        mReturnMessage = "Request failed.";
                        return -1;
                    }
                } else {
                    mReturnMessage = "Request failed.";
                    return -1;
                }
            } catch (DropboxServerException e) {
                e.printStackTrace();
                mReturnMessage = "DropboxServerException: " + e.getMessage();
                if (e.error == 401) {
                    // Unauthorized.
                    return -3;
                }
            } catch (DropboxUnlinkedException e) {
                e.printStackTrace();
                mReturnMessage = "DropboxUnlinkedException: " + e.getMessage();
                // The AuthSession wasn't properly authenticated or user unlinked.
                return -3;
            } catch (DropboxPartialFileException e) {
                e.printStackTrace();
                mReturnMessage = "DropboxPartialFileException: " + e.getMessage();
                return -1;
            } catch (DropboxException e) {
                e.printStackTrace();
                mReturnMessage = "DropboxException: " + e.getMessage();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                mReturnMessage = "FileNotFoundException: " + e.getMessage();
            } catch (Exception e) {
                e.printStackTrace();
                mReturnMessage = "Exception: " + e.getMessage();
            } finally {
                // Closes the source stream on every path. A close failure overwrites
                // mReturnMessage but not the code.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        mReturnMessage = "IOException: " + e.getMessage();
                    } catch (Exception e) {
                        e.printStackTrace();
                        mReturnMessage = "Exception: " + e.getMessage();
                    }
                }
            }
            return -1;
        }

        @Override
        protected void onPostExecute(Integer err) {
            log("[" + err + "][" + mReturnMessage + "]");
            // Every code is forwarded with mCloudEntry, which is non-null only after a successful
            // finish.
            mCloudListener.onReturn(mId, err, mReturnMessage, mCloudEntry);
            super.onPostExecute(err);
        }
    }

    /**
     * Creates a public share link for a path and returns its URL string.
     */
    private class CreateSharedLinkTask extends AsyncTask<Void, Long, Integer> {

        private int mId = 0;
        private CloudListener mCloudListener = null;
        private String mReturnMessage = "";
        private String mFilePath = null;
        private String mSharedLink = null;

        private CreateSharedLinkTask(String filePath, int id, CloudListener cloudListener) {
            super();
            mFilePath = filePath;
            mId = id;
            mCloudListener = cloudListener;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            try {
                // The expiry is only logged. The link passed on is the URL after
                // CloudUtils.expandUrl, and a failure there is caught with the rest.
                DropboxAPI.DropboxLink dropboxLink = mApi.share(mFilePath);
                log("link.expires = " + dropboxLink.expires);
                log("link.url = " + dropboxLink.url);
                mSharedLink = CloudUtils.expandUrl(dropboxLink.url);
                return 0;
            } catch (DropboxServerException e) {
                e.printStackTrace();
                mReturnMessage = "DropboxServerException: " + e.getMessage();
                // Only 401 maps to -3; every other failure ends as -1.
                if (e.error == 401) {
                    // Unauthorized.
                    return -3;
                }
            } catch (DropboxUnlinkedException e) {
                // The AuthSession wasn't properly authenticated or user unlinked
                e.printStackTrace();
                mReturnMessage = "DropboxUnlinkedException: " + e.getMessage();
                return -3;
            } catch (DropboxException e) {
                // Unknown error
                e.printStackTrace();
                mReturnMessage = "DropboxException: " + e.getMessage();
            } catch (IOException e) {
                e.printStackTrace();
                mReturnMessage = "IOException: " + e.getMessage();
            } catch (Exception e) {
                e.printStackTrace();
                mReturnMessage = "Exception: " + e.getMessage();
            }
            return -1;
        }

        @Override
        protected void onPostExecute(Integer err) {
            log("[" + err + "][" + mReturnMessage + "]");
            // Only code 0 carries the link, as a String.
            switch (err.intValue()) {
                case -3:
                    mCloudListener.onReturn(mId, err, mReturnMessage, null);
                    break;
                case -1:
                    mCloudListener.onReturn(mId, err, mReturnMessage, null);
                    break;
                case 0:
                    log("mSharedLink = " + mSharedLink);
                    mCloudListener.onReturn(mId, err, mReturnMessage, mSharedLink);
                    break;
                default:
                    break;
            }
            super.onPostExecute(err);
        }
    }

    /**
     * Deletes the remote item at the entry's path.
     */
    private class DeleteFileTask extends AsyncTask<Void, Long, Integer> {

        private int mId = 0;
        private CloudListener mCloudListener = null;
        private String mReturnMessage = "";
        private CloudEntry mFile = null;

        private DeleteFileTask(CloudEntry file, int id, CloudListener cloudListener) {
            super();
            mFile = file;
            mId = id;
            mCloudListener = cloudListener;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // Returns 0 on success, -3 on 401 or an unlinked session, and -1 otherwise.
            try {
                mApi.delete(mFile.mPath);
                return 0;
            } catch (DropboxServerException e) {
                e.printStackTrace();
                mReturnMessage = "DropboxServerException: " + e.getMessage();
                if (e.error == 401) {
                    // Unauthorized.
                    return -3;
                }
            } catch (DropboxUnlinkedException e) {
                // The AuthSession wasn't properly authenticated or user unlinked
                e.printStackTrace();
                mReturnMessage = "DropboxUnlinkedException: " + e.getMessage();
                return -3;
            } catch (DropboxException e) {
                // Unknown error
                e.printStackTrace();
                mReturnMessage = "DropboxException: " + e.getMessage();
            } catch (Exception e) {
                e.printStackTrace();
                mReturnMessage = "Exception: " + e.getMessage();
            }
            return -1;
        }

        @Override
        protected void onPostExecute(Integer err) {
            log("[" + err + "][" + mReturnMessage + "]");
            // All three codes reach the listener without a payload.
            switch (err.intValue()) {
                case -3:
                    mCloudListener.onReturn(mId, err, mReturnMessage, null);
                    break;
                case -1:
                    mCloudListener.onReturn(mId, err, mReturnMessage, null);
                    break;
                case 0:
                    mCloudListener.onReturn(mId, err, mReturnMessage, null);
                    break;
                default:
                    break;
            }
            super.onPostExecute(err);
        }
    }

    /**
     * Finds a subfolder by name, ignoring case, and returns its entry.
     */
    private class GetFolderTask extends AsyncTask<Void, Long, Integer> {

        private int mId = 0;
        private CloudListener mCloudListener = null;
        private String mReturnMessage = "";
        private String mParentFolderPath = null;
        private String mFolderName = null;
        private CloudEntry mCloudEntry = null;

        private GetFolderTask(String parentFolderPath, String folderName, int id, CloudListener cloudListener) {
            super();
            mParentFolderPath = parentFolderPath;
            mFolderName = folderName;
            mId = id;
            mCloudListener = cloudListener;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            try {
                // A missing folder still returns 0, with mCloudEntry null; a parent path that does
                // not list as a folder gives the same result.
                mCloudEntry = getFolder(mParentFolderPath, mFolderName);
                return 0;
            } catch (DropboxServerException e) {
                e.printStackTrace();
                mReturnMessage = "DropboxServerException: " + e.getMessage();
                if (e.error == 401) {
                    // Unauthorized.
                    return -3;
                }
            } catch (DropboxUnlinkedException e) {
                // The AuthSession wasn't properly authenticated or user unlinked
                e.printStackTrace();
                mReturnMessage = "DropboxUnlinkedException: " + e.getMessage();
                return -3;
            } catch (DropboxException e) {
                // Unknown error
                e.printStackTrace();
                mReturnMessage = "DropboxException: " + e.getMessage();
            } catch (Exception e) {
                e.printStackTrace();
                mReturnMessage = "Exception: " + e.getMessage();
            }
            return -1;
        }

        @Override
        protected void onPostExecute(Integer err) {
            log("[" + err + "][" + mReturnMessage + "]");
            // Code 0 carries the entry, which may be null.
            switch (err.intValue()) {
                case -3:
                    mCloudListener.onReturn(mId, err, mReturnMessage, null);
                    break;
                case -1:
                    mCloudListener.onReturn(mId, err, mReturnMessage, null);
                    break;
                case 0:
                    mCloudListener.onReturn(mId, err, mReturnMessage, mCloudEntry);
                    break;
                default:
                    break;
            }
            super.onPostExecute(err);
        }
    }

    /**
     * Creates a folder after checking, level by level, whether the full path already exists.
     */
    private class CreateFolderTask extends AsyncTask<Void, Long, Integer> {

        private int mId = 0;
        private CloudListener mCloudListener = null;
        private String mReturnMessage = "";
        private String mParentFolderPath = null;
        private String mFolderName = null;
        private CloudEntry mCloudEntry = null;

        private CreateFolderTask(String parentFolderPath, String folderName, int id, CloudListener cloudListener) {
            super();
            mParentFolderPath = parentFolderPath;
            mFolderName = folderName;
            mId = id;
            mCloudListener = cloudListener;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            try {
                // Walk the path level by level; if every level already exists, the folder exists.
                String targetFullPath = mParentFolderPath + "/" + mFolderName;
                // The parent path must start with "/": splitting "/A/B" gives "", "A", "B", and
                // the loop skips the empty first part. A parent "A" would split "A/B" into "A",
                // "B", and the check would start by looking for "B" at the root.
                String[] folders = targetFullPath.split("/");
                String parentFolderPath = "";
                // Example: parent "/A" and name "B". The first pass looks for "A" under "" and the
                // path becomes "/A"; the second looks for "B" under "/A" and, when found at the
                // last level, returns -6.
                for (int i = 1; i < folders.length; i++) {
                    // Matching ignores case, so an existing "b" counts as "B" and yields -6.
                    mCloudEntry = getFolder(parentFolderPath, folders[i]);
                    parentFolderPath += "/" + folders[i];
                    // The first missing level stops the walk, and the full path is created below
                    // in one call.
                    if (mCloudEntry == null) {
                        mCloudEntry = null;
                        break;
                    } else if (i == folders.length - 1) {
                        return -6;
                    }
                }

                // Creates the full path again from the original fields, not from the path built up
                // in the loop.
                mCloudEntry = convertToCloudEntry(mApi.createFolder(mParentFolderPath + "/" + mFolderName));
                if (mCloudEntry != null) {
                    // The type is set to "folder" whatever the returned metadata reports.
                    mCloudEntry.mType = "folder";
                    return 0;
                } else {
                    mReturnMessage = "CloudEntry is null.";
                    return -1;
                }
            } catch (DropboxServerException e) {
                e.printStackTrace();
                mReturnMessage = "DropboxServerException: " + e.getMessage();
                if (e.error == 401) {
                    // Unauthorized.
                    return -3;
                }
            } catch (DropboxUnlinkedException e) {
                // The AuthSession wasn't properly authenticated or user unlinked
                e.printStackTrace();
                mReturnMessage = "DropboxUnlinkedException: " + e.getMessage();
                return -3;
            } catch (DropboxException e) {
                // Unknown error
                e.printStackTrace();
                mReturnMessage = "DropboxException: " + e.getMessage();
            } catch (Exception e) {
                e.printStackTrace();
                mReturnMessage = "Exception: " + e.getMessage();
            }
            return -1;
        }

        @Override
        protected void onPostExecute(Integer err) {
            log("[" + err + "][" + mReturnMessage + "]");
            switch (err.intValue()) {
                case -3:
                    mCloudListener.onReturn(mId, err, mReturnMessage, null);
                    break;
                case -1:
                    mCloudListener.onReturn(mId, err, mReturnMessage, null);
                    break;
                case -6:
                    // -6 hands back the existing folder entry, so a caller can use it the same way
                    // as a newly created one.
                    mCloudListener.onReturn(mId, err, mReturnMessage, mCloudEntry);
                    break;
                case 0:
                    mCloudListener.onReturn(mId, err, mReturnMessage, mCloudEntry);
                    break;
                default:
                    break;
            }
            super.onPostExecute(err);
        }
    }
}
