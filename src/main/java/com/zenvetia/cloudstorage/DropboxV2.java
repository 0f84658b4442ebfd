/*
 * Connects the CloudBase operations to a Dropbox v2 client. The app key and the OAuth access token
 * are kept in two private SharedPreferences files, and one DbxClientV2 is built lazily from the
 * token and shared through mApi. Each public entry point first calls isLoggedIn, which builds that
 * client, then starts an AsyncTask on the thread pool that reads mApi on its background thread. A
 * false return means no task was started and no callback will follow. A started task reports
 * progress from its background thread through CloudListener.onProgress and ends with one onReturn
 * carrying a code (0 success, -1 failure, -4 size check failed, -6 folder already exists), a
 * message and an optional payload. The expected order of calls is setKey, login, storeAuth once
 * the OAuth activity returns, and then the file operations.
 */
package com.zenvetia.cloudstorage;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.dropbox.core.DbxDownloader;
import com.dropbox.core.DbxException;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.NetworkIOException;
import com.dropbox.core.RetryException;
import com.dropbox.core.android.Auth;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.CommitInfo;
import com.dropbox.core.v2.files.CreateFolderErrorException;
import com.dropbox.core.v2.files.DownloadBuilder;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.FolderMetadata;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;
import com.dropbox.core.v2.files.UploadSessionCursor;
import com.dropbox.core.v2.files.UploadSessionFinishErrorException;
import com.dropbox.core.v2.files.UploadSessionLookupErrorException;
import com.dropbox.core.v2.files.WriteMode;
import com.dropbox.core.v2.users.DbxUserUsersRequests;
import com.dropbox.core.v2.users.FullAccount;
import com.zenvetia.cloudstorage.dropbox.FileThumbnailRequestHandler;
import com.zenvetia.cloudstorage.dropbox.ProgressInputStream;
import com.zenvetia.cloudstorage.dropbox.ProgressOutputStream;
import com.zenvetia.cloudstorage.dropbox.ServerHttpRequestor;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * One shared instance from getInstance holds the mutable client state (mApi, mKey, mPicassoApi)
 * that every entry point and task uses.
 */
public class DropboxV2 extends CloudBase {

    /**
     * Upper bound in bytes for CloudInfo.mMaxFileSize as computed in getDriveInfo(), whatever free
     * space the account reports.
     */
    public static final long MAX_FILE_SIZE = 20000000000L;
    /**
     * Created lazily by getInstance; the private constructor leaves that method as the only way to
     * get an instance.
     */
    private static DropboxV2 mInstance = null;
    private static final String KEY_APP_KEY = "app_key";
    private static final String KEY_ACCESS_TOKEN = "access_token";
    /**
     * The app key lives in its own file, separate from the token file, so clearAuth on logout
     * leaves the key in place for the next login.
     */
    private static final String PREFERENCES_NAME_APP_KEY = "com_zenvetia_cloudstorage_Dropbox_2_AppKey";
    private static final String PREFERENCES_NAME_ACCESS = "com_zenvetia_cloudstorage_Dropbox_2";
    /**
     * 4 * 256 * 4096 = 4,194,304 bytes, the length of each ranged request DownloadFileTask makes.
     */
    private static final int CHUNK_SIZE = 4 * 256 * 4096;
    /**
     * Number of passes the chunked upload loop makes, each reopening the local file, before it
     * gives up with -1.
     */
    private static final int CHUNKED_UPLOAD_MAX_ATTEMPTS = 5;
    /**
     * 8L << 20 = 8,388,608 bytes. It is both the size at which uploads switch to the chunked task
     * and the size of each appended piece.
     */
    private static final long CHUNKED_UPLOAD_CHUNK_SIZE = 8L << 20; // 8MiB
    /**
     * Built by getApi and set back to null by logout and by a failed isLoggedIn; tasks read it
     * directly, so they depend on an entry point having built it first.
     */
    protected DbxClientV2 mApi;
    /**
     * Cached app key, written by setKey and reloaded from preferences by getKey; login reads it
     * only after calling getKey.
     */
    private String mKey;

    /**
     * Built once by getPicassoApi and then reused.
     */
    private Picasso mPicassoApi;

    /**
     * Prefixing "" turns a null msg into the text "null" before it reaches Log.d.
     */
    private static void log(String msg) {
        Log.d(DropboxV2.class.getName(), "" + msg);
    }

    private DropboxV2() {
    }

    /**
     * The class lock makes concurrent first calls share a single instance instead of each creating
     * one.
     */
    public static synchronized DropboxV2 getInstance() {
        if (mInstance == null) {
            mInstance = new DropboxV2();
        }
        return mInstance;
    }

    @Override
    protected boolean isLoggedIn(Context context) {
        log("isLoggedIn()");
        DbxClientV2 mLoggedInApi = getApi(context);
        if (mLoggedInApi != null) {
            return true;
        } else {
            mApi = null;
            return false;
        }
    }

    @Override
    protected boolean setKey(Context context, String... key) {
        log("setKey()");
        // Rejects a null array, an empty array or an invalid first element; any further elements
        // are ignored.
        if (key == null || key.length < 1 || !CloudUtils.checkValidString(key[0])) {
            return false;
        }

        mKey = key[0];
        SharedPreferences prefs;
        prefs = context.getSharedPreferences(PREFERENCES_NAME_APP_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(KEY_APP_KEY, mKey);

        // commit writes synchronously and returns its success, which becomes this method's result;
        // mKey is already updated even if the write fails.
        return edit.commit();
    }

    @Override
    protected String[] getKey(Context context) {
        log("getKey()");
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME_APP_KEY, Context.MODE_PRIVATE);
        // Reloading the cache here is a side effect that login depends on to pick up a key stored
        // in an earlier run.
        mKey = prefs.getString(KEY_APP_KEY, null);
        if (CloudUtils.checkValidString(mKey)) {
            return new String[]{mKey};
        } else {
            // An empty array, not null, signals that no valid key is stored.
            return new String[0];
        }
    }

    @Override
    protected boolean setAccessTokenManually(Context context, String... token) {
        log("setAccessTokenManually()");
        if (token == null || token.length < 1 || !CloudUtils.checkValidString(token[0])) {
            return false;
        }

        SharedPreferences prefs;
        prefs = context.getSharedPreferences(PREFERENCES_NAME_ACCESS, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        // Same preference key that storeAuth writes and loadAuth reads, so getApi uses this token
        // the next time it has to build a client.
        edit.putString(KEY_ACCESS_TOKEN, token[0]);

        return edit.commit();
    }

    @Override
    protected String[] getAccessToken(Context context) {
        log("getAccessToken()");
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME_ACCESS, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_ACCESS_TOKEN, null);
        if (CloudUtils.checkValidString(token)) {
            return new String[]{token};
        } else {
            return new String[0];
        }
    }

    @Override
    protected boolean login(Context contextForUI, Context contextForAuth, int id, CloudListener CloudListener) {
        log("login()");
        // Called for its side effect of reloading mKey from preferences, so the check below sees
        // the stored key.
        getKey(contextForAuth);
        if (!CloudUtils.checkValidString(mKey)) {
            return false;
        }
        Locale deviceLocale = Locale.getDefault();
        // Keeps only the language and country of the default locale, dropping any variant, and
        // applies that to contextForUI's resources before the auth screen opens.
        Locale thisLocale = new Locale(deviceLocale.getLanguage(), deviceLocale.getCountry());
        Configuration thisConfiguration = new Configuration();
        thisConfiguration.locale = thisLocale;
        contextForUI.getResources().updateConfiguration(thisConfiguration, null);
        log(String.format("Locale: [%s][%s]", deviceLocale.toString(), thisLocale.toString()));
        // Only starts the OAuth activity. The token is not available until storeAuth reads it
        // after the activity returns, and the listener is never called from this method.
        Auth.startOAuth2Authentication(contextForUI, mKey);
        return true;
    }

    @Override
    protected boolean logout(Context context, int id, CloudListener CloudListener) {
        log("logout()");
        // The listener is called synchronously on the caller's thread before logout returns, with
        // 0 or with -1 if the preferences could not be cleared.
        if (clearAuth(context)) {
            CloudListener.onReturn(id, 0, "", null);
        } else {
            CloudListener.onReturn(id, -1, "Clear auth failed.", null);
        }
        // Dropping the client makes the next getApi rebuild it; with the token file cleared it
        // then returns null, and isLoggedIn reports false.
        mApi = null;
        return true;
    }

    @Override
    protected boolean getDriveInfo(Context context, int id, CloudListener CloudListener) {
        log("getDriveInfo()");
        // Same pattern for every supported operation: check login, which also builds mApi, then
        // queue a task and return true.
        if (!isLoggedIn(context)) {
            return false;
        }

        GetDriveInfoTask getDriveInfoTask = new GetDriveInfoTask(id, CloudListener);
        getDriveInfoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return true;
    }

    @Override
    protected boolean listFiles(Context context, CloudEntry folder, String extFilter, int id, CloudListener CloudListener) {
        log("listFiles()");
        if (!isLoggedIn(context)) {
            return false;
        }
        ListFilesTask listFilesTask = new ListFilesTask(folder, extFilter, id, CloudListener);
        listFilesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return true;
    }

    @Override
    protected boolean getFile(Context context, CloudEntry folder, String fileName, int id, CloudListener CloudListener) {
        log("getFile()");
        if (!isLoggedIn(context)) {
            return false;
        }
        // Only folder.mPath is used; the name match happens in GetFileTask against the listed
        // files.
        GetFileTask getFileTask = new GetFileTask(folder.mPath, fileName, id, CloudListener);
        getFileTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return true;
    }

    @Override
    protected boolean getFile(Context context, String folderPath, String fileName, int id, CloudListener CloudListener) {
        log("getFile()");
        if (!isLoggedIn(context)) {
            return false;
        }
        GetFileTask getFileTask = new GetFileTask(folderPath, fileName, id, CloudListener);
        getFileTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return true;
    }

    @Override
    protected boolean getFile(Context context, String cloudEntryId, int id, CloudListener CloudListener) {
        log("getFile()");
        // Returns false without starting a task, so the caller gets no callback for lookups by
        // entry id.
        return false;
    }

    @Override
    protected boolean downloadFile(Context context, String localTargetDirectory, CloudEntry file, int id, CloudListener CloudListener) {
        log("downloadFile()");
        if (!isLoggedIn(context)) {
            return false;
        }
        // The localTargetDirectory argument is used by the task as the full path of the file it
        // writes.
        DownloadFileTask downloadFileTask = new DownloadFileTask(localTargetDirectory, file, id, CloudListener);
        downloadFileTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return true;
    }

    @Override
    protected boolean downloadFile(Context c, String targetFilePath, String cloudEntryId, int id, CloudListener CloudListener) {
        log("downloadFile()");
        // Returns false and starts nothing, so no callback follows.
        return false;
    }

    @Override
    protected boolean directUploadFile(Context c, CloudEntry folder, String cloudFileName, String localFilePath, int id, CloudListener CloudListener) {
        log("uploadFile()");
        if (!isLoggedIn(c)) {
            return false;
        }

        // A missing local file returns false with no callback; size alone picks the task, e.g.
        // 5,000,000 bytes goes to UploadFileTask and exactly 8,388,608 goes to chunkedUploadFile.
        File file = new File(localFilePath);

        if (file.exists()) {
            if (file.length() < CHUNKED_UPLOAD_CHUNK_SIZE) {
                // Remote path is folder path + "/" + name, e.g. "/Docs" + "/" + "a.txt" gives
                // "/Docs/a.txt".
                UploadFileTask uploadFileTask = new UploadFileTask(folder.mPath + "/" + cloudFileName, localFilePath, id, CloudListener);
                uploadFileTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                chunkedUploadFile chunkedUploadFile = new chunkedUploadFile(folder.mPath + "/" + cloudFileName, localFilePath, id, CloudListener);
                chunkedUploadFile.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } else {
            return false;
        }

        return true;
    }

    @Override
    protected boolean uploadFile(Context c, CloudEntry folder, String cloudFileName, String localFilePath, int id, CloudListener CloudListener) {
        log("uploadFile()");
        if (!isLoggedIn(c)) {
            return false;
        }

        File file = new File(localFilePath);

        if (file.exists()) {
            // Same size split as directUploadFile: under 8,388,608 bytes uploads in one request,
            // anything larger goes through an upload session.
            if (file.length() < CHUNKED_UPLOAD_CHUNK_SIZE) {
                UploadFileTask uploadFileTask = new UploadFileTask(folder.mPath + "/" + cloudFileName, localFilePath, id, CloudListener);
                uploadFileTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                chunkedUploadFile chunkedUploadFile = new chunkedUploadFile(folder.mPath + "/" + cloudFileName, localFilePath, id, CloudListener);
                chunkedUploadFile.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } else {
            return false;
        }

        return true;
    }

    @Override
    protected boolean deleteFile(Context context, CloudEntry folder, int id, CloudListener CloudListener) {
        log("deleteFile()");
        if (!isLoggedIn(context)) {
            return false;
        }
        // Deletes whatever lives at the entry's path, file or folder alike.
        DeleteFileTask deleteFileTask = new DeleteFileTask(folder, id, CloudListener);
        deleteFileTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return true;
    }

    @Override
    protected boolean getFolder(Context context, CloudEntry parentFolder, String folderName, int id, CloudListener CloudListener) {
        log("getFolder()");
        if (!isLoggedIn(context)) {
            return false;
        }
        // The lookup lists the parent folder and matches the name without regard to case.
        GetFolderTask getFolderTask = new GetFolderTask(parentFolder.mPath, folderName, id, CloudListener);
        getFolderTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return true;
    }

    @Override
    protected boolean getFolder(Context context, String parentFolderPath, String folderName, int id, CloudListener CloudListener) {
        log("getFolder()");
        if (!isLoggedIn(context)) {
            return false;
        }
        GetFolderTask getFolderTask = new GetFolderTask(parentFolderPath, folderName, id, CloudListener);
        getFolderTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return true;
    }

    @Override
    protected boolean createFolder(Context context, CloudEntry parentFolder, String folderName, int id, CloudListener CloudListener) {
        log("createFolder()");
        if (!isLoggedIn(context)) {
            return false;
        }
        // The task first walks the path and reports -6 with the existing entry if the folder is
        // already there.
        CreateFolderTask createFolderTask = new CreateFolderTask(parentFolder.mPath, folderName, id, CloudListener);
        createFolderTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return true;
    }

    @Override
    protected boolean createFolder(Context context, String parentFolderPath, String folderName, int id, CloudListener CloudListener) {
        log("createFolder()");
        if (!isLoggedIn(context)) {
            return false;
        }
        CreateFolderTask createFolderTask = new CreateFolderTask(parentFolderPath, folderName, id, CloudListener);
        createFolderTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return true;
    }

    @Override
    protected boolean createSharedLink(Context context, CloudEntry folder, int id, CloudListener CloudListener) {
        // Shared links are not handled here; false means no task and no callback.
        return false;
    }

    @Override
    protected boolean destroySharedLink(Context context, CloudEntry folder, int id, CloudListener CloudListener) {
        return false;
    }

    /**
     * Synchronized so that two threads checking login at once build a single client. While mApi is
     * set it is returned as is, so a token stored later is only used after mApi has been reset to
     * null.
     */
    protected synchronized DbxClientV2 getApi(Context context) {
        if (mApi == null) {
            String token = loadAuth(context);
            if (CloudUtils.checkValidString(token)) {
                DbxRequestConfig.Builder configBuilder = DbxRequestConfig.newBuilder("dropbox/java-tutorial");
                String server = CloudUtils.getServerSetting(context, CloudUtils.KEY_SERVER_DROPBOX);
                // A non-null server setting routes every request through ServerHttpRequestor
                // instead of the SDK's default requestor.
                if (server != null) {
                    configBuilder.withHttpRequestor(new ServerHttpRequestor(server));
                }
                DbxRequestConfig config = configBuilder.build();
                mApi = new DbxClientV2(config, token);
            }
        }
        return mApi;
    }

    protected synchronized Picasso getPicassoApi(Context context) {
        if (mPicassoApi == null) {
            // The thumbnail handler captures whatever getApi returns on this first call, so later
            // rebuilds of mApi don't reach this Picasso instance.
            mPicassoApi = new Picasso.Builder(context.getApplicationContext()).
                    downloader(new OkHttpDownloader(context.getApplicationContext())).
                    addRequestHandler(new FileThumbnailRequestHandler(getApi(context))).build();
        }
        return mPicassoApi;
    }

    protected String loadAuth(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME_ACCESS, Context.MODE_PRIVATE);
        // Returns null when no token has been stored, and getApi treats that as logged out.
        String token = prefs.getString(KEY_ACCESS_TOKEN, null);
        return token;
    }

    protected boolean storeAuth(Context context) {
        // Reads the token that the OAuth activity left in the SDK; call this after login's
        // activity returns, otherwise nothing valid is found and false is returned.
        String token = Auth.getOAuth2Token();
        if (CloudUtils.checkValidString(token)) {
            SharedPreferences prefs;
            prefs = context.getSharedPreferences(PREFERENCES_NAME_ACCESS, Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString(KEY_ACCESS_TOKEN, token);

            return edit.commit();
        } else {
            return false;
        }
    }

    private boolean clearAuth(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME_ACCESS, Context.MODE_PRIVATE);
        // Clears every entry in the token file; the app key file is not touched.
        return prefs.edit().clear().commit();
    }

    private CloudInfo getDriveInfo() throws DbxException {
        // Get current account info
        CloudInfo returnCloudInfo = new CloudInfo();
        // Returns null unless the account, its name, the space usage, its allocation and the
        // individual allocation are all present, so callers treat null as a failure.
        DbxUserUsersRequests usersRequests = mApi.users();

        if (usersRequests != null) {
            FullAccount account = usersRequests.getCurrentAccount();

            if (account != null && account.getName() != null
                    && usersRequests.getSpaceUsage() != null
                    && usersRequests.getSpaceUsage().getAllocation() != null
                    && usersRequests.getSpaceUsage().getAllocation().getIndividualValue() != null) {
                returnCloudInfo.mServiceProvider = CloudStorageManager.ServiceProvider.DROPBOX_V2;
                returnCloudInfo.mDisplayName = CloudUtils.filterNull(account.getName().getDisplayName());
                returnCloudInfo.mTotalSpace = usersRequests.getSpaceUsage().getAllocation().getIndividualValue().getAllocated();
                returnCloudInfo.mUsedSpace = usersRequests.getSpaceUsage().getUsed();
                // Free space capped to [0, MAX_FILE_SIZE]: allocated 2,000,000,000 and used
                // 500,000,000 gives 1,500,000,000, while used above allocated gives 0.
                returnCloudInfo.mMaxFileSize = Math.max(0, Math.min(MAX_FILE_SIZE, (returnCloudInfo.mTotalSpace - returnCloudInfo.mUsedSpace)));
            } else {
                returnCloudInfo = null;
            }
        } else {
            returnCloudInfo = null;
        }

        return returnCloudInfo;
    }

    /**
     * Lists only the subfolders of parentFolderPath and returns the first whose name matches
     * folderName ignoring case, or null when none does or the listing is null.
     */
    private CloudEntry getFolder(String parentFolderPath, String folderName) throws DbxException {
        CloudEntry returnCloudEntry = null;

        List<CloudEntry> mCloudEntryList = getFolderListFromDirectory(parentFolderPath);

        if (mCloudEntryList != null) {
            for (CloudEntry cloudFile : mCloudEntryList) {
                // folderName must be non-null; a null name throws, and the calling task reports
                // that as -1.
                if (cloudFile.mName.toLowerCase().equals(folderName.toLowerCase())) {
                    returnCloudEntry = cloudFile;
                    break;
                }
            }
        }

        return returnCloudEntry;
    }

    /**
     * Returns null only when the first listing is null; otherwise an empty or filled list holding
     * files only, never folders.
     */
    private ArrayList<CloudEntry> getFileListFromDirectory(String parentFolderPath, String extFilter) throws DbxException {
        ArrayList<CloudEntry> returnCloudEntryList = null;
        ListFolderResult result = mApi.files().listFolder(parentFolderPath);

        if (result != null) {
            returnCloudEntryList = new ArrayList<>();
            if (result.getEntries() != null) {
                while (true) {
                    for (Metadata metadata : result.getEntries()) {
                        if (metadata instanceof FileMetadata) {
                            CloudEntry cloudEntry = convertToCloudEntry(metadata);
                            // Splitting on dots gives the extension as the last piece:
                            // "report.PDF" gives ["report", "PDF"], which matches a filter of
                            // "pdf".
                            String[] filenameSplit = cloudEntry.mName.split("\\.");

                            if (CloudUtils.checkValidString(extFilter)) {
                                // Filter only files that fits the specific file extension
                                if (filenameSplit.length <= 1
                                        || !filenameSplit[filenameSplit.length - 1].toLowerCase().equals(extFilter.toLowerCase())) {
                                    continue;
                                }
                            }

                            returnCloudEntryList.add(cloudEntry);
                        }
                    }
                    // Each page may be partial; the cursor from the current page fetches the next
                    // until getHasMore is false, so large folders are read in full.
                    if (result.getHasMore()) {
                        result = mApi.files().listFolderContinue(result.getCursor());
                    } else {
                        break;
                    }
                }
            }
        }

        // Sort list by time
        if (returnCloudEntryList != null && returnCloudEntryList.size() > 0) {
            // Every page is collected before sorting, so the order covers the whole folder and not
            // only one page.
            Collections.sort(returnCloudEntryList, CloudComparators.MODIFIED_TIME_DESC);
        }

        return returnCloudEntryList;
    }

    private ArrayList<CloudEntry> getFolderListFromDirectory(String parentFolderPath) throws DbxException {
        ArrayList<CloudEntry> returnCloudEntryList = null;
        // Same paging as getFileListFromDirectory, but it keeps folder entries and leaves them in
        // the order the server returned.
        ListFolderResult result = mApi.files().listFolder(parentFolderPath);

        if (result != null) {
            returnCloudEntryList = new ArrayList<>();

            if (result.getEntries() != null) {
                while (true) {
                    for (Metadata metadata : result.getEntries()) {
                        if (metadata instanceof FolderMetadata) {
                            CloudEntry cloudEntry = convertToCloudEntry(metadata);
                            returnCloudEntryList.add(cloudEntry);
                        }
                    }
                    if (result.getHasMore()) {
                        result = mApi.files().listFolderContinue(result.getCursor());
                    } else {
                        break;
                    }
                }
            }
        }

        return returnCloudEntryList;
    }

    /**
     * Returns null for null input and for metadata that is neither a file nor a folder; both
     * branches take the name from the trimmed display path.
     */
    private CloudEntry convertToCloudEntry(Metadata metadata) {
        CloudEntry returnCloudEntry = null;

        if (metadata == null) {
            return returnCloudEntry;
        }

        if (metadata instanceof FolderMetadata) {
            FolderMetadata folderMetadata = (FolderMetadata) metadata;

            returnCloudEntry = new CloudEntry();
            returnCloudEntry.mServiceProvider = CloudStorageManager.ServiceProvider.DROPBOX_V2;
            returnCloudEntry.mType = "folder";

            // Parse basic information
            returnCloudEntry.mPath = CloudUtils.trimPath(folderMetadata.getPathDisplay());
            // The name is the last path piece: "/Docs/Sub" splits into ["", "Docs", "Sub"] and
            // gives "Sub".
            String[] filenameSplit = returnCloudEntry.mPath.split("/");
            returnCloudEntry.mName = filenameSplit[filenameSplit.length - 1];
            returnCloudEntry.mId = null;
            returnCloudEntry.mFileSize = 0L;
            returnCloudEntry.mDownloadUrl = null;
            returnCloudEntry.mCreatedTime = null;
            returnCloudEntry.mModifiedTime = null;
            // The Java hash of the metadata object serves as the entry's hash value.
            returnCloudEntry.mHashCode = String.valueOf(folderMetadata.hashCode());
            returnCloudEntry.mThumbnailLink = null;
            returnCloudEntry.mDescription = null;
        } else if (metadata instanceof FileMetadata) {
            FileMetadata fileMetadata = (FileMetadata) metadata;

            returnCloudEntry = new CloudEntry();
            returnCloudEntry.mServiceProvider = CloudStorageManager.ServiceProvider.DROPBOX_V2;
            // The MIME lookup uses everything after the last dot. "photo.jpg" looks up "jpg",
            // while "a.tar.gz" looks up "gz". A name without a dot looks up the whole name,
            // since lastIndexOf returns -1.
            returnCloudEntry.mType = MimeTypeMap.getSingleton()
                    .getMimeTypeFromExtension(fileMetadata.getName().substring(fileMetadata.getName().lastIndexOf(".") + 1));

            // Parse basic information
            returnCloudEntry.mPath = CloudUtils.trimPath(fileMetadata.getPathDisplay());
            String[] filenameSplit = returnCloudEntry.mPath.split("/");
            returnCloudEntry.mName = filenameSplit[filenameSplit.length - 1];
            returnCloudEntry.mId = null;
            // Math.max keeps a negative reported size from reaching callers, which treat the value
            // as a byte count.
            returnCloudEntry.mFileSize = Math.max(0, fileMetadata.getSize());
            returnCloudEntry.mDownloadUrl = null;
            returnCloudEntry.mCreatedTime = null;
            returnCloudEntry.mModifiedTime = null;
            if (fileMetadata.getServerModified() != null) {
                try {
                    // The server modification time is turned into text with the given pattern in
                    // UTC; if that fails the error is logged and mModifiedTime stays null.
                    returnCloudEntry.mModifiedTime = CloudUtils.changeDateFormat(fileMetadata.getServerModified(),
                            "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                            TimeZone.getTimeZone("UTC"));
                } catch (ParseException e) {
                    e.printStackTrace();
                    log("ParseException: " + e.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                    log("Exception: " + e.getMessage());
                }
            }
            returnCloudEntry.mHashCode = String.valueOf(fileMetadata.hashCode());
            returnCloudEntry.mThumbnailLink = null;
            // The file's revision string is carried in mDescription.
            returnCloudEntry.mDescription = fileMetadata.getRev();
            returnCloudEntry.mAlternateLink = null;
        }

        return returnCloudEntry;
    }

    /**
     * Fetches account info in the background and hands the CloudInfo to the listener on success.
     */
    private class GetDriveInfoTask extends AsyncTask<Void, Long, Integer> {
        private CloudInfo mCloudInfo = new CloudInfo();
        private String mReturnMessage = "";
        private int mId;
        private CloudListener mCloudListener;

        private GetDriveInfoTask(int id, CloudListener CloudListener) {
            super();
            mId = id;
            mCloudListener = CloudListener;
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
            } catch (DbxException e) {
                e.printStackTrace();
                mReturnMessage = "DbxException: " + e.getMessage();
            } catch (Exception e) {
                e.printStackTrace();
                mReturnMessage = "Exception: " + e.getMessage();
            }
            return -1;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Runs on the main thread after doInBackground and makes one onReturn, with the
            // CloudInfo only on 0.
            log("[" + result + "][" + mReturnMessage + "]");
            switch (result) {
                case -3:
                    mCloudListener.onReturn(mId, result, mReturnMessage, null);
                    break;
                case 0:
                    mCloudListener.onReturn(mId, result, mReturnMessage, mCloudInfo);
                    break;
                case -1:
                    mCloudListener.onReturn(mId, result, mReturnMessage, null);
                    break;
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Lists the files, without folders, in one remote folder, optionally filtered by extension,
     * and returns the sorted list.
     */
    private class ListFilesTask extends AsyncTask<Void, Long, Integer> {
        private ArrayList<CloudEntry> mCloudEntryList;
        private String mReturnMessage = "";
        private CloudEntry mParentFolder;
        private String mFilenameExtensions;
        private int mId;
        private CloudListener mCloudListener;

        private ListFilesTask(CloudEntry folder, String extFilter, int id, CloudListener CloudListener) {
            super();
            mParentFolder = folder;
            mFilenameExtensions = extFilter;
            mId = id;
            mCloudListener = CloudListener;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            try {

                // A null folder or a failed request throws and ends up as -1; a null listing still
                // returns 0 with a null list.
                mCloudEntryList = getFileListFromDirectory(mParentFolder.mPath, mFilenameExtensions);

                return 0;
            } catch (DbxException e) {
                e.printStackTrace();
                mReturnMessage = "DbxException: " + e.getMessage();
            } catch (Exception e) {
                e.printStackTrace();
                mReturnMessage = "Exception: " + e.getMessage();
            }

            return -1;
        }

        @Override
        protected void onPostExecute(Integer result) {
            log("[" + result + "][" + mReturnMessage + "]");
            switch (result) {
                case 0:
                    mCloudListener.onReturn(mId, result, mReturnMessage, mCloudEntryList);
                    break;
                default:
                    mCloudListener.onReturn(mId, result, mReturnMessage, null);
                    break;
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Looks up one file by name in a remote folder; a missing file still returns 0, with a null
     * entry.
     */
    private class GetFileTask extends AsyncTask<Void, Long, Integer> {
        private CloudEntry mCloudEntry = null;
        private String mReturnMessage = "";
        private String mParentFolderPath;
        private String mFileName;
        private int mId;
        private CloudListener mCloudListener;

        private GetFileTask(String folderPath, String filename, int id, CloudListener CloudListener) {
            super();
            mParentFolderPath = folderPath;
            mFileName = filename;
            mId = id;
            mCloudListener = CloudListener;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            try {
                // A null filter keeps every file; subfolders are never returned by this listing,
                // so a folder with that name is not matched.
                List<CloudEntry> mCloudEntryList = getFileListFromDirectory(mParentFolderPath, null);

                if (mCloudEntryList != null) {
                    for (CloudEntry cloudFile : mCloudEntryList) {
                        // Compares lowercase forms, so "Photo.JPG" matches a request for
                        // "photo.jpg"; the first match in the sorted list wins.
                        if (cloudFile.mName.toLowerCase().equals(mFileName.toLowerCase())) {
                            mCloudEntry = cloudFile;
                            break;
                        }
                    }
                } else {
                    mReturnMessage = "Fail to get entry list.";
                    return -1;
                }

                return 0;
            } catch (DbxException e) {
                e.printStackTrace();
                mReturnMessage = "DbxException: " + e.getMessage();
            } catch (Exception e) {
                e.printStackTrace();
                mReturnMessage = "Exception: " + e.getMessage();
            }

            return -1;
        }

        @Override
        protected void onPostExecute(Integer result) {
            log("[" + result + "][" + mReturnMessage + "]");
            switch (result) {
                case -3:
                    mCloudListener.onReturn(mId, result, mReturnMessage, null);
                    break;
                case 0:
                    mCloudListener.onReturn(mId, result, mReturnMessage, mCloudEntry);
                    break;
                case -1:
                    mCloudListener.onReturn(mId, result, mReturnMessage, null);
                    break;
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Downloads a remote file into a local path in ranges, reporting running progress; the final
     * onReturn never carries a payload.
     */
    private class DownloadFileTask extends AsyncTask<Void, Long, Integer> {
        private String mReturnMessage = "";
        private String mTargetFilePath;
        private CloudEntry mSourceFile;
        private int mId;
        private CloudListener mCloudListener;
        private long mCompletedSize;
        private long mTotalSize;
        private long mChunkCompletedSize;

        private DownloadFileTask(String targetFilePath, CloudEntry sourceFile, int id, CloudListener CloudListener) {
            super();
            mTargetFilePath = targetFilePath;
            mSourceFile = sourceFile;
            mId = id;
            mCloudListener = CloudListener;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            FileOutputStream fos = null;
            File file;
            try {
                file = new File(mTargetFilePath);

                // Opening the path either reuses an existing file or creates an empty one; if
                // neither works the task ends with -1.
                if (file.exists() || file.createNewFile()) {
                    // Check available storage space
                    if (mSourceFile.mFileSize < CloudUtils.getAvailableStorageSize(file)) {
                        fos = new FileOutputStream(file);

                        DownloadBuilder downloadBuilder;
                        // Starting and closing a download once fetches the metadata, whose size
                        // drives the range loop below; the ranged calls then write into fos in
                        // order.
                        downloadBuilder = mApi.files().downloadBuilder(mSourceFile.mPath);
                        DbxDownloader<FileMetadata> downloader = downloadBuilder.start();
                        FileMetadata fileMetadata = downloader.getResult();
                        downloader.close();

                        mTotalSize = fileMetadata.getSize();
                        mCompletedSize = 0;
                        // Download in ranges of CHUNK_SIZE bytes
                        while (mCompletedSize < mTotalSize) {
                            downloadBuilder.range(mCompletedSize, CHUNK_SIZE).
                                    download(new ProgressOutputStream(mTotalSize, fos,
                                            new ProgressOutputStream.Listener() {
                                                @Override
                                                public void progress(long bytesRead, long bytesTotal) {
                                                    // The listener runs on this background thread, saves
                                                    // the byte count for the current range and reports
                                                    // the overall offset to the caller.
                                                    mChunkCompletedSize = bytesRead;
                                                    long completedSize = mCompletedSize + bytesRead;
                                                    mCloudListener.onProgress(mId, completedSize, bytesTotal);
                                                }
                                            }));
                            // Advances by the count last reported for this range, so the loop
                            // stops once the sum reaches mTotalSize.
                            mCompletedSize += mChunkCompletedSize;
                        }
                        return 0;
                    } else {
                        return -4;
                    }
                } else {
                    mReturnMessage = "Target file does not exist.";
                }
            } catch (Exception e) {
                e.printStackTrace();
                mReturnMessage = "Exception: " + e.getMessage();
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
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
        protected void onPostExecute(Integer result) {
            log("[" + result + "][" + mReturnMessage + "]");
            mCloudListener.onReturn(mId, result, mReturnMessage, null);
            super.onPostExecute(result);
        }
    }

    /**
     * Uploads a local file smaller than 8,388,608 bytes in one request, overwriting any remote
     * file at the target path.
     */
    private class UploadFileTask extends AsyncTask<Void, Long, Integer> {
        private String mReturnMessage = "";
        private CloudEntry mCloudEntry = null;
        private String mTargetFilePath;
        private String mSourceFilePath;
        private int mId;
        private CloudListener mCloudListener;

        private UploadFileTask(String targetFilePath, String localFilePath, int id, CloudListener CloudListener) {
            super();
            mTargetFilePath = targetFilePath;
            mSourceFilePath = localFilePath;
            mId = id;
            mCloudListener = CloudListener;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            FileInputStream fis = null;
            File file;
            try {
                file = new File(mSourceFilePath);

                if (file.exists()) {
                    // Check max uploadable file size
                    CloudInfo availableStorageSize = getDriveInfo();
                    if (availableStorageSize == null) {
                        mReturnMessage = "Fail to get drive info.";
                        return -1;
                    }

                    if (file.length() > availableStorageSize.mMaxFileSize) {
                        return -4;
                    }

                    fis = new FileInputStream(file);
                    FileMetadata metadata = mApi.files().uploadBuilder(mTargetFilePath)
                            .withMode(WriteMode.OVERWRITE)
                            .uploadAndFinish(new ProgressInputStream(file.length(), fis, new ProgressInputStream.Listener() {
                                @Override
                                public void progress(long bytesRead, long bytesTotal) {
                                    // Progress runs on the background thread inside
                                    // doInBackground, not through AsyncTask's progress publishing.
                                    mCloudListener.onProgress(mId, bytesRead, bytesTotal);
                                }
                            }));

                    if (metadata != null) {
                        mCloudEntry = convertToCloudEntry(metadata);
                    }
                    // Returns 0 even when the SDK returns no metadata, in which case the listener
                    // gets a null entry.
                    return 0;
                } else {
                    mReturnMessage = "File does not exist.";
                }
            } catch (Exception e) {
                e.printStackTrace();
                mReturnMessage = "Exception: " + e.getMessage();
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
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
        protected void onPostExecute(Integer result) {
            log("[" + result + "][" + mReturnMessage + "]");
            mCloudListener.onReturn(mId, result, mReturnMessage, mCloudEntry);
            super.onPostExecute(result);
        }
    }

    /**
     * Uploads a large file through an upload session in 8,388,608-byte pieces, retrying up to
     * CHUNKED_UPLOAD_MAX_ATTEMPTS times and resuming from the offset the server reports.
     */
    private class chunkedUploadFile extends AsyncTask<Void, Long, Integer> {
        private String mReturnMessage = "";
        private CloudEntry mCloudEntry = null;
        private String mTargetFilePath;
        private String mSourceFilePath;
        private int mId;
        private CloudListener mCloudListener;

        private chunkedUploadFile(String targetFilePath, String localFilePath, int id, CloudListener CloudListener) {
            super();
            mTargetFilePath = targetFilePath;
            mSourceFilePath = localFilePath;
            mId = id;
            mCloudListener = CloudListener;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            File file;
            file = new File(mSourceFilePath);

            try {
                CloudInfo availableStorageSize = getDriveInfo();
                // Check max uploadable file size
                if (availableStorageSize != null && file.length() > availableStorageSize.mMaxFileSize) {
                    return -4;
                }
            } catch (Exception e) {
                e.printStackTrace();
                mReturnMessage = "Exception: " + e.getMessage();
                return -1;
            }

            long size = file.length();
            // Offset of the next byte to upload, kept across retries
            long uploaded = 0L;
            String sessionId = null;
            // Both uploaded and sessionId outlive a failed attempt, so a retry resumes the same
            // session instead of starting over.
            for (int i = 0; i < CHUNKED_UPLOAD_MAX_ATTEMPTS; ++i) {
                // reset the input stream for this attempt, and skip
                try (InputStream in = new FileInputStream(file)) {
                    // Each attempt opens a new stream and moves it to the current offset, so the
                    // bytes sent line up with the cursor.
                    in.skip(uploaded);

                    if (sessionId == null) {
                        // Only the first successful attempt starts a session; it sends the first
                        // 8,388,608 bytes and keeps the returned id.
                        sessionId = mApi.files().uploadSessionStart()
                                .uploadAndFinish(in, CHUNKED_UPLOAD_CHUNK_SIZE)
                                .getSessionId();

                        // Example with size 20,000,000: after the start uploaded is 8,388,608; one
                        // append brings it to 16,777,216; the finish then sends the remaining
                        // 3,222,784.
                        uploaded += CHUNKED_UPLOAD_CHUNK_SIZE;
                        mCloudListener.onProgress(mId, uploaded, size);
                    }

                    UploadSessionCursor cursor = new UploadSessionCursor(sessionId, uploaded);

                    // Strictly greater, so the final piece, up to a full chunk in size, is always
                    // sent by the finish call, which also commits the file.
                    while ((size - uploaded) > CHUNKED_UPLOAD_CHUNK_SIZE) {
                        mApi.files().uploadSessionAppendV2(cursor)
                                .uploadAndFinish(in, CHUNKED_UPLOAD_CHUNK_SIZE);
                        uploaded += CHUNKED_UPLOAD_CHUNK_SIZE;

                        mCloudListener.onProgress(mId, uploaded, size);
                        cursor = new UploadSessionCursor(sessionId, uploaded);
                    }

                    long remaining = size - uploaded;

                    CommitInfo commitInfo = CommitInfo.newBuilder(mTargetFilePath)
                            .withMode(WriteMode.OVERWRITE)
                            .withClientModified(new Date(file.lastModified()))
                            .build();

                    FileMetadata metadata = mApi.files()
                            .uploadSessionFinish(cursor, commitInfo)
                            .uploadAndFinish(in, remaining);

                    if (metadata != null) {
                        mCloudEntry = convertToCloudEntry(metadata);
                    }
                    return 0;
                } catch (RetryException ex) {
                    // The SDK's suggested backoff is waited out before the next attempt.
                    sleepQuietly(ex.getBackoffMillis());
                } catch (NetworkIOException ex) {
                    // Ignore and retry.
                } catch (UploadSessionLookupErrorException ex) {
                    // An incorrect offset error carries the offset the server actually holds;
                    // taking it makes the next attempt skip to exactly that byte.
                    if (ex.errorValue.isIncorrectOffset()) {
                        uploaded = ex.errorValue.getIncorrectOffsetValue().getCorrectOffset();
                    } else {
                        // Some other error occurred, give up.
                        return -1;
                    }
                } catch (UploadSessionFinishErrorException ex) {
                    if (ex.errorValue.isLookupFailed() && ex.errorValue.getLookupFailedValue().isIncorrectOffset()) {
                        // Same resume as above for a finish call whose session lookup found the
                        // wrong offset.
                        uploaded = ex.errorValue.getLookupFailedValue().getIncorrectOffsetValue().getCorrectOffset();
                    } else {
                        // some other error occurred, give up.
                        return -1;
                    }
                } catch (DbxException ex) {
                    // Every other SDK or I/O error ends the task at once with -1, leaving
                    // mReturnMessage empty.
                    return -1;
                } catch (IOException ex) {
                    return -1;
                }
            }

            // Reached only after all attempts have failed with retryable errors.
            return -1;
        }

        @Override
        protected void onPostExecute(Integer result) {
            log("[" + result + "][" + mReturnMessage + "]");
            mCloudListener.onReturn(mId, result, mReturnMessage, mCloudEntry);
            super.onPostExecute(result);
        }

        /**
         * Used for the retry backoff; an interrupt only shortens the wait and the loop carries on.
         */
        private void sleepQuietly(long millis) {
            try {
                Thread.sleep(millis);
            } catch (InterruptedException ex) {
                // just wake up early
                ex.getMessage();
            }
        }
    }

    /**
     * Deletes the entry at the given path and reports 0 or -1 with no payload.
     */
    private class DeleteFileTask extends AsyncTask<Void, Long, Integer> {
        private String mReturnMessage = "";
        private CloudEntry mFile;
        private int mId;
        private CloudListener mCloudListener;

        private DeleteFileTask(CloudEntry file, int id, CloudListener CloudListener) {
            super();
            mFile = file;
            mId = id;
            mCloudListener = CloudListener;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            try {
                // Any failure, including a null entry, is caught and reported as -1 with the
                // exception text.
                mApi.files().delete(mFile.mPath);
                return 0;
            } catch (Exception e) {
                e.printStackTrace();
                mReturnMessage = "Exception: " + e.getMessage();
                return -1;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            log("[" + result + "][" + mReturnMessage + "]");
            switch (result) {
                case -3:
                    mCloudListener.onReturn(mId, result, mReturnMessage, null);
                    break;
                case 0:
                    mCloudListener.onReturn(mId, result, mReturnMessage, null);
                    break;
                case -1:
                    mCloudListener.onReturn(mId, result, mReturnMessage, null);
                    break;
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Resolves one subfolder by name under a parent path; a missing folder still returns 0, with a
     * null entry.
     */
    private class GetFolderTask extends AsyncTask<Void, Long, Integer> {
        private CloudEntry mCloudEntry = null;
        private String mReturnMessage = "";
        private String mParentFolderPath;
        private String mFolderName;
        private int mId;
        private CloudListener mCloudListener;

        private GetFolderTask(String folderPath, String foldername, int id, CloudListener CloudListener) {
            super();
            mParentFolderPath = folderPath;
            mFolderName = foldername;
            mId = id;
            mCloudListener = CloudListener;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            try {
                mCloudEntry = getFolder(mParentFolderPath, mFolderName);
                return 0;
            } catch (DbxException e) {
                e.printStackTrace();
                mReturnMessage = "DbxException: " + e.getMessage();
            } catch (Exception e) {
                e.printStackTrace();
                mReturnMessage = "Exception: " + e.getMessage();
            }

            return -1;
        }

        @Override
        protected void onPostExecute(Integer result) {
            log("[" + result + "][" + mReturnMessage + "]");
            switch (result) {
                case -3:
                    mCloudListener.onReturn(mId, result, mReturnMessage, null);
                    break;
                case -1:
                    mCloudListener.onReturn(mId, result, mReturnMessage, null);
                    break;
                case 0:
                    mCloudListener.onReturn(mId, result, mReturnMessage, mCloudEntry);
                    break;
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Creates a folder unless the whole path already exists, returning the existing or new entry.
     */
    private class CreateFolderTask extends AsyncTask<Void, Long, Integer> {
        private CloudEntry mCloudEntry = null;
        private String mReturnMessage = "";
        private String mParentFolderPath;
        private String mFolderName;
        private int mId;
        private CloudListener mCloudListener;

        private CreateFolderTask(String folderPath, String foldername, int id, CloudListener CloudListener) {
            super();
            mParentFolderPath = folderPath;
            mFolderName = foldername;
            mId = id;
            mCloudListener = CloudListener;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            try {
                // Walk the path; if every segment already exists, the folder exists
                String[] folderPathCheck = (mParentFolderPath + "/" + mFolderName).split("/");
                String parentPath = "";

                for (int i = 1; i < folderPathCheck.length; i++) {
                    // Each level is looked up in the path built so far, so "Reports" is searched
                    // in "/Photos"; the first missing level stops the walk.
                    mCloudEntry = getFolder(parentPath, folderPathCheck[i]);
                    parentPath += "/" + folderPathCheck[i];
                    if (mCloudEntry == null) {
                        mCloudEntry = null;
                        break;
                    }

                    if (i == folderPathCheck.length - 1) {
                        // Every level was found, so the task returns -6 and the listener receives
                        // the existing folder entry.
                        return -6;
                    }
                }

                // Reached when a level is missing; the create call takes the full path, and
                // convertToCloudEntry turns the returned metadata into the entry.
                mCloudEntry = convertToCloudEntry(mApi.files().createFolder(mParentFolderPath + "/" + mFolderName));

                if (mCloudEntry != null) {
                    mCloudEntry.mType = "folder";
                    return 0;
                } else {
                    mReturnMessage = "CloudEntry is null.";
                }
            } catch (CreateFolderErrorException e) {
                e.printStackTrace();
                // A failed create, such as a conflict with an existing name, ends as -1 with the
                // SDK's message.
                mReturnMessage = "CreateFolderErrorException: " + e.getMessage();
            } catch (DbxException e) {
                e.printStackTrace();
                mReturnMessage = "DbxException: " + e.getMessage();
            } catch (Exception e) {
                e.printStackTrace();
                mReturnMessage = "Exception: " + e.getMessage();
            }

            return -1;
        }

        @Override
        protected void onPostExecute(Integer result) {
            log("[" + result + "][" + mReturnMessage + "]");
            switch (result) {
                case -6:
                    // -6 and 0 both deliver mCloudEntry; -1 delivers null.
                    mCloudListener.onReturn(mId, result, mReturnMessage, mCloudEntry);
                    break;
                case 0:
                    mCloudListener.onReturn(mId, result, mReturnMessage, mCloudEntry);
                    break;
                case -1:
                    mCloudListener.onReturn(mId, result, mReturnMessage, null);
                    break;
            }
            super.onPostExecute(result);
        }
    }
}
