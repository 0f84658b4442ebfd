/*
 * Adapts a OneDrive client to the CloudBase operations of this storage layer. Most operations
 * first check that a client with a drive is set, then start an AsyncTask on the thread-pool
 * executor, and the task reports back through CloudListener.onReturn from onPostExecute, with 0
 * when the work succeeded and negative codes otherwise. The client lives in a static
 * AtomicReference set through setDevice, the drive resource is cached in a static field, and the
 * client id, account name and token are kept in private SharedPreferences. Several calls busy-wait
 * on the static mIsWaitingResponse flag, which the background work or an SDK callback clears.
 * Service items become CloudEntry objects through a file converter and a folder converter, and
 * folder paths are resolved by walking children from the root one name at a time.
 */
package com.zenvetia.cloudstorage;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Log;

import com.google.gson.JsonElement;
import com.onedrive.sdk.concurrency.IProgressCallback;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.extensions.ChunkedUploadSessionDescriptor;
import com.onedrive.sdk.extensions.Drive;
import com.onedrive.sdk.extensions.Folder;
import com.onedrive.sdk.extensions.IOneDriveClient;
import com.onedrive.sdk.extensions.Item;
import com.onedrive.sdk.extensions.Permission;
import com.onedrive.sdk.options.QueryOption;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicReference;

public class OneDrive extends CloudBase {
    /**
     * Name of the private SharedPreferences file that holds the client id, the account name and
     * the token; all three keys below are read and written only within it.
     */
    private static final String PREFERENCES_NAME = "com_zenvetia_cloudstorage_OneDrive";
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_ACCESS_NAME = "access_name";
    private static final String KEY_CLIENT_ID = "client_id";
    /**
     * The constant ROOT_ID for root directory
     */
    private static final String ROOT_ID = "root";
    /**
     * Expansion used for Microsoft accounts: children come back with their thumbnails expanded,
     * plus the item's own thumbnails. getExpansionOptions picks between this and the limited form.
     */
    private final static String EXPAND_OPTIONS_FOR_CHILDREN_AND_THUMBNAILS = "children(expand=thumbnails),thumbnails";
    /**
     * Expansion for every other account type: children and thumbnails are fetched without the
     * nested thumbnail expansion inside each child.
     */
    private final static String EXPAND_OPTIONS_FOR_CHILDREN_AND_THUMBNAILS_LIMITED = "children,thumbnails";
    /**
     * The constant MAX_FILE_SIZE
     */
    public static final long MAX_FILE_SIZE = 5000000000000L;//5T

    /**
     * Single instance handed out by getInstance, created lazily under the class lock.
     */
    private static OneDrive mInstance = null;
    /**
     * Client shared by every instance and task; in this class it is set only through setDevice,
     * and each request reads it with get(), so a replaced client is picked up by the next call.
     */
    private static AtomicReference<IOneDriveClient> mClient = new AtomicReference<>();
    /**
     * Cached drive resource with owner and quota; filled on first use by getDrive and replaced by
     * GetDriveInfoTask before it reads the quota.
     */
    private static Drive mDrive;
    /**
     * Shared wait flag: a caller sets it to true, starts background work, and sleeps in 1 ms steps
     * until that work or an SDK callback sets it to false. Because it is one static field,
     * overlapping waiting operations all watch the same value.
     */
    private static boolean mIsWaitingResponse = true;
    /**
     * Client id last read by getKey from preferences.
     */
    private static String mClientID;
    /**
     * Result list rebuilt by getFileListFromId and getFolderListFromId and appended to by the item
     * callbacks; GetFileByEntryTask also stores its listing here.
     */
    private ArrayList<CloudEntry> mCloudEntryList = new ArrayList<CloudEntry>();
    /**
     * Extension filter in effect for the current listing; null or an empty string lets every file
     * through.
     */
    private String mFileNameExtension = "";

    /**
     * Concatenation with an empty string turns a null message into the text null before logging.
     */
    private static void log(String message) {
        Log.d(OneDrive.class.getName(), "" + message);
    }

    private OneDrive() {
    }

    /**
     * Lazy singleton; synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized OneDrive getInstance() {
        if (mInstance == null) {
            mInstance = new OneDrive();
        }
        return mInstance;
    }

    /**
     * Gets client.
     *
     * @return the client
     */
    public static AtomicReference<IOneDriveClient> getClient() {
        // The reference itself is returned, so a caller can read or replace the client that every
        // task uses.
        return mClient;
    }

    /**
     * Set Device
     *
     * @param client the client
     */
    public static void setDevice(final IOneDriveClient client) {
        // Every later operation reads the client from this reference; isLoggedIn stays false until
        // a client whose getDrive() is non-null is set here.
        mClient.set(client);
    }

    //Interface functions
    @Override
    protected boolean isLoggedIn(Context context) {
        log("isLoggedIn()");
        // Logged in means a client has been set and its getDrive() returns non-null.
        return mClient != null && mClient.get() != null && mClient.get().getDrive() != null;
    }

    @Override
    protected boolean setKey(Context context, String... args) {
        log("setKey()");
        // Only the first argument is used, and only when CloudUtils.checkValidString accepts it;
        // extra arguments are ignored.
        if (args != null && args.length >= 1 && CloudUtils.checkValidString(args[0])) {
            SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
            editor.putString(KEY_CLIENT_ID, args[0]);
            // commit writes synchronously and returns whether the write succeeded, which becomes
            // the result.
            return editor.commit();
        }
        return false;
    }

    @Override
    protected String[] getKey(Context context) {
        log("getKey()");
        // The id read from preferences is also cached in the static mClientID; a missing key gives
        // null.
        mClientID = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getString(KEY_CLIENT_ID, null);
        if (CloudUtils.checkValidString(mClientID)) {
            return new String[]{mClientID};
        }
        // An empty array, not null, signals that no valid id is stored.
        return new String[0];
    }

    @Override
    protected boolean setAccessTokenManually(Context context, String... args) {
        log("setAccessTokenManually()");
        // Two valid arguments store the name first and then the token; the && stops at a failed
        // name write, so the token is not written in that case.
        if (args != null && args.length >= 2 && CloudUtils.checkValidString(args[0]) && CloudUtils.checkValidString(args[1])) {
            return storeName(context, args[0]) && storeToken(context, args[1]);
        } else if (args != null && args.length >= 1 && CloudUtils.checkValidString(args[0])) {
            // With one valid argument only the name is stored; this is the path refresh takes with
            // the delta token.
            return storeName(context, args[0]);
        }
        return false;
    }

    @Override
    protected String[] getAccessToken(Context context) {
        log("getAccessToken()");
        // Returns null when not logged in, as distinct from the empty array for a logged-in
        // account with nothing stored.
        if (isLoggedIn(context)) {
            // Set before the task is started: if it were set afterwards, a task that finished
            // first would have its reset overwritten and the loop below would not end.
            mIsWaitingResponse = true;
            new GetTokenTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            //Wait for response
            while (mIsWaitingResponse) {
                SystemClock.sleep(1);
            }
            //Get information
            String name = loadName(context);
            // Read after the wait so that a value stored by refresh is seen.
            String token = loadToken(context);
            //Check
            if (CloudUtils.checkValidString(name) && CloudUtils.checkValidString(token)) {
                return new String[]{name, token};
            }
            if (CloudUtils.checkValidString(name)) {
                return new String[]{name};
            }
            return new String[0];
        }
        return null;
    }

    private void refresh(Context context) {
        // Requests the delta of the root folder and reads the @delta.token field from the raw JSON
        // of the response; this is a blocking call and runs on GetTokenTask's background thread.
        JsonElement deltaToken = mClient.get().getDrive().getRoot().getDelta(null)
                .buildRequest()
                .get()
                .getRawObject()
                .get("@delta.token");
        if (deltaToken != null) {
            // With one argument setAccessTokenManually stores the value through storeName, so the
            // delta token is saved under the name key, where getAccessToken later reads it as the
            // name.
            setAccessTokenManually(context, deltaToken.getAsString());
        }
    }

    @Override
    protected boolean login(final Context contextForUI, final Context contextForAuth, final int id, final CloudListener cloudListener) {
        // Logs the auth context and reports success without sending a request; the client itself
        // reaches this class through setDevice.
        log("login(): [" + contextForAuth + "]");
        return true;
    }

    @Override
    protected boolean logout(final Context context, final int id, final CloudListener cloudListener) {
        // Reports success after logging; the client reference and the cached drive are left as
        // they are.
        log("logout()");
        return true;
    }

    @Override
    protected boolean getDriveInfo(Context context, int id, CloudListener cloudListener) {
        log("getDriveInfo()");
        if (isLoggedIn(context)) {
            // Returns at once; the CloudInfo or the failure reaches the listener later from
            // onPostExecute, which AsyncTask runs on the main thread.
            new GetDriveInfoTask(id, cloudListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            return true;
        }
        return false;
    }

    @Override
    protected boolean listFiles(Context context, CloudEntry parentFolder, String filenameExtensions, int id, CloudListener cloudListener) {
        log("listFiles()");
        if (isLoggedIn(context)) {
            // Set before the task starts, as in getAccessToken; ListFilesTask clears it at the end
            // of doInBackground whether the listing succeeded or threw.
            mIsWaitingResponse = true;
            new ListFilesTask(parentFolder, filenameExtensions, id, cloudListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            //Wait for response
            while (mIsWaitingResponse) {
                SystemClock.sleep(1);
            }
            return true;
        }
        return false;
    }

    @Override
    protected boolean getFile(Context context, CloudEntry parentFolder, String fileName, int id, CloudListener cloudListener) {
        log("getFile()");
        if (isLoggedIn(context)) {
            // GetFileByEntryTask clears the flag at the end of doInBackground, so this call waits
            // for the listing of the parent folder.
            mIsWaitingResponse = true;
            new GetFileByEntryTask(parentFolder, fileName, id, cloudListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            //Wait for response
            while (mIsWaitingResponse) {
                SystemClock.sleep(1);
            }
            return true;
        }
        return false;
    }

    @Override
    protected boolean getFile(Context context, String parentFolderPath, String fileName, int id, CloudListener cloudListener) {
        log("getFile()");
        if (isLoggedIn(context)) {
            // Unlike the entry-based overload, this one does not wait: the path walk and the
            // lookup happen on the background thread and the result arrives only through the
            // listener.
            new GetFileByPathTask(parentFolderPath, fileName, id, cloudListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            return true;
        }
        return false;
    }

    @Override
    protected boolean getFile(Context context, String cloudEntryId, int id, CloudListener cloudListener) {
        log("getFile()");
        if (isLoggedIn(context)) {
            // The item is fetched by id on the background thread, with no path walk.
            new GetFileByIdTask(cloudEntryId, id, cloudListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            return true;
        }
        return false;
    }

    @Override
    protected boolean downloadFile(Context context, String targetFilePath, CloudEntry sourceFile, int id, CloudListener cloudListener) {
        log("downloadFile()");
        if (isLoggedIn(context)) {
            // Uses the download URL and size already held by the entry, so no metadata request is
            // made before the transfer.
            new DownloadFileByEntryTask(targetFilePath, sourceFile, id, cloudListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            return true;
        }
        return false;
    }

    /**
     * Streams the file at fileUrl into targetFilePath in 1024-byte reads and reports the running
     * byte count against fileSize after each write; it blocks and is called from the download
     * tasks' background threads. Example: a 2500-byte file gives progress 1024, 2048 and 2500 of
     * 2500. Returns true once the stream ends and false on a malformed URL, an I/O error or a
     * security error, each of which is logged.
     */
    private boolean downloadFile(String fileUrl, long fileSize, String targetFilePath, int id, CloudListener cloudListener) {
        try {
            URL url = new URL(fileUrl);
            InputStream ins = url.openStream();
            DataInputStream fis = new DataInputStream(ins);
            byte[] buffer = new byte[1024];
            long totalBytes = 0;
            // FileOutputStream opened this way writes the target from the start, so an existing
            // file at that path is overwritten.
            FileOutputStream fos = new FileOutputStream(new File(targetFilePath));
            int count;
            // read returns -1 at the end of the stream, which ends the loop; every chunk read
            // before that is already written.
            while ((count = fis.read(buffer)) > 0) {
                fos.write(buffer, 0, count);
                if (cloudListener != null) {
                    // The running total is only kept when a listener is present, since it exists
                    // only to report progress.
                    totalBytes += count;
                    cloudListener.onProgress(id, totalBytes, fileSize);
                }
            }

            return true;
        } catch (MalformedURLException e) {
            Log.e("SYNC getUpdate", "malformed url error", e);
        } catch (IOException e) {
            Log.e("SYNC getUpdate", "io error", e);
        } catch (SecurityException e) {
            Log.e("SYNC getUpdate", "security error", e);
        }
        return false;
    }

    @Override
    protected boolean downloadFile(Context context, String targetFilePath, String cloudEntryId, int id, CloudListener cloudListener) {
        log("downloadFile()");
        if (isLoggedIn(context)) {
            // The task fetches the item by id first to get its download URL and size, then
            // transfers it.
            new DownloadFileByIdTask(targetFilePath, cloudEntryId, id, cloudListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            return true;
        }
        return false;
    }

    @Override
    protected boolean directUploadFile(Context context, CloudEntry targetParentFolder, String targetFileName, String sourceFilePath, int id, CloudListener cloudListener) {
        log("directUploadFile()");
        if (isLoggedIn(context)) {
            // Starts the same chunked-upload task as uploadFile, so the two overloads behave
            // alike.
            new UploadLargeFileTask(targetParentFolder, targetFileName, sourceFilePath, id, cloudListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            return true;
        }
        return false;
    }

    @Override
    protected boolean uploadFile(Context context, CloudEntry targetParentFolder, String targetFileName, String sourceFilePath, int id, CloudListener cloudListener) {
        log("uploadFile()");
        if (isLoggedIn(context)) {
            // Starts the chunked upload session task; the listener gets progress reports during
            // the upload and a CloudEntry for the uploaded file on success.
            new UploadLargeFileTask(targetParentFolder, targetFileName, sourceFilePath, id, cloudListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            return true;
        }
        return false;
    }

    @Override
    protected boolean deleteFile(Context context, CloudEntry file, int id, CloudListener cloudListener) {
        log("deleteFile()");
        if (isLoggedIn(context)) {
            // Deletes by the entry's id; the task reports 0 or -1 with no payload.
            new DeleteFileTask(file, id, cloudListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            return true;
        }
        return false;
    }

    @Override
    protected boolean getFolder(Context context, CloudEntry parentFolder, String folderName, int id, CloudListener cloudListener) {
        log("getFolder()");
        if (isLoggedIn(context)) {
            // The task looks the folder up through getFolderListFromId on the parent's id.
            new GetFolderByIdTask(parentFolder, folderName, id, cloudListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            return true;
        }
        return false;
    }

    @Override
    protected boolean getFolder(Context context, String parentFolderPath, String folderName, int id, CloudListener cloudListener) {
        log("getFolder()");
        if (isLoggedIn(context)) {
            // The task resolves parentFolderPath by walking folder names from the root, then looks
            // for folderName among that folder's children.
            new GetFolderByPathTask(parentFolderPath, folderName, id, cloudListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            return true;
        }
        return false;
    }

    @Override
    protected boolean createFolder(Context context, CloudEntry parentFolder, String folderName, int id, CloudListener cloudListener) {
        log("createFolder()");
        if (isLoggedIn(context)) {
            // The new folder is created directly under the parent entry's id; the task reports the
            // created folder or -1.
            new CreateFolderByIdTask(parentFolder, folderName, id, cloudListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            return true;
        }
        return false;
    }

    @Override
    protected boolean createFolder(Context context, String parentFolderPath, String folderName, int id, CloudListener cloudListener) {
        log("createFolder()");
        if (isLoggedIn(context)) {
            // Missing folders along parentFolderPath are created on the way; an existing
            // folderName is reported with -6 and its entry.
            new CreateFolderByPathTask(parentFolderPath, folderName, id, cloudListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            return true;
        }
        return false;
    }

    @Override
    protected boolean createSharedLink(Context context, CloudEntry file, int id, CloudListener cloudListener) {
        log("createSharedLink()");
        if (isLoggedIn(context)) {
            // The task asks for an edit link; the listener receives its web URL as a String.
            new CreateSharedLinkTask(file, id, cloudListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            return true;
        }
        return false;
    }

    @Override
    protected boolean destroySharedLink(Context context, CloudEntry file, int id, CloudListener cloudListener) {
        // Only logs; no request is made and true is returned.
        log("destroySharedLink()");

        return true;
    }

    //Manual settings for preferences
    /**
     * Store token boolean.
     *
     * @param context the context
     * @param token   the token
     * @return the boolean
     */
    public static boolean storeToken(Context context, String token) {
        // Rejects a null context and a null or empty token before touching preferences, returning
        // false.
        if (context == null || token == null || token.length() <= 0) {
            return false;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(KEY_ACCESS_TOKEN, token);
        // The result of commit tells whether the token reached storage.
        return editor.commit();
    }

    /**
     * Load token string.
     *
     * @param context the context
     * @return the string
     */
    protected static String loadToken(Context context) {
        // null when the context is null or nothing is stored under the token key.
        return context != null ? context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getString(KEY_ACCESS_TOKEN, null) : null;
    }

    /**
     * Store name boolean.
     *
     * @param context the context
     * @param name    the name
     * @return the boolean
     */
    public static boolean storeName(Context context, String name) {
        // Same checks as storeToken: no context, or a null or empty name, gives false.
        if (context == null || name == null || name.length() <= 0) {
            return false;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(KEY_ACCESS_NAME, name);
        return editor.commit();
    }

    /**
     * Load name string.
     *
     * @param context the context
     * @return the string
     */
    protected static String loadName(Context context) {
        // null when the context is null or no name is stored; getAccessToken relies on this to
        // choose its shorter results.
        return context != null ? context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getString(KEY_ACCESS_NAME, null) : null;
    }

    //Basic operations
    private synchronized static Drive getDrive() {
        // The first call fetches the drive with a blocking request; later calls return the cached
        // object until GetDriveInfoTask replaces it. synchronized keeps two threads from running
        // this check and fetch at the same time.
        if (mDrive == null) {
            mDrive = mClient.get().getDrive().buildRequest().get();
        }
        return mDrive;
    }

    /**
     * Gets cloud info.
     *
     * @return the cloud info
     * @throws IOException the IO exception
     */
    private CloudInfo getDriveInfo() throws IOException {
        // Fields are copied from the cached drive; all sizes are in bytes.
        CloudInfo info = new CloudInfo(); //about
        if (getDrive() != null) {
            info.mServiceProvider = CloudStorageManager.ServiceProvider.ONE_DRIVE;
            info.mDisplayName = getDrive().owner.user.displayName;
            info.mTotalSpace = getDrive().quota.total;//Byte
            info.mUsedSpace = getDrive().quota.used;//Byte
            // Largest uploadable size: free space capped at MAX_FILE_SIZE and floored at 0.
            // Example: total 1,000,000 and used 400,000 give min(5,000,000,000,000, 600,000) =
            // 600,000; used above total gives a negative difference, which is clamped to 0.
            info.mMaxFileSize = Math.max(0/*minimum value*/, Math.min(MAX_FILE_SIZE, info.mTotalSpace - info.mUsedSpace));
        } else {
            // Reached only when getDrive returns null; GetDriveInfoTask turns this into the About
            // is null. message and the upload tasks into Fail to get drive info.
            return null;
        }
        return info;
    }

    /**
     * Gets folder.
     *
     * @param parentFolderId the parent folder id
     * @param folderName     the folder name
     * @return the folder
     * @throws IOException the IO exception
     */
    private CloudEntry getFolder(String parentFolderId, String folderName) throws IOException {
        // The search covers only what getFolderListFromId collects; both names are lowercased, so
        // Docs matches docs, and the first match is returned.
        List<CloudEntry> entryList = getFolderListFromId(parentFolderId);
        if (entryList != null) {
            for (CloudEntry entry : entryList) {
                if (entry.mName.toLowerCase().equals(folderName.toLowerCase())) {
                    return entry;
                }
            }
        }
        // null when nothing matched or the collected list is empty.
        return null;
    }

    private String getExpansionOptions(final IOneDriveClient oneDriveClient) {
        String expansion;
        // The account type comes from the client's authenticator; only MicrosoftAccount gets
        // nested thumbnail expansion, and any other type falls to the default.
        switch (oneDriveClient.getAuthenticator().getAccountInfo().getAccountType()) {
            case MicrosoftAccount:
                expansion = EXPAND_OPTIONS_FOR_CHILDREN_AND_THUMBNAILS;
                break;
            default:
                expansion = EXPAND_OPTIONS_FOR_CHILDREN_AND_THUMBNAILS_LIMITED;
                break;
        }
        return expansion;
    }

    private ArrayList<CloudEntry> getFileListFromId(String parentFolderId, String filenameExtensions) throws IOException {
        // A new list is made on each call and the filter is recorded for the loop below; both are
        // instance fields shared with the other listing methods and callbacks.
        mCloudEntryList = new ArrayList<CloudEntry>();
        mFileNameExtension = filenameExtensions;

        // One blocking request fetches the parent item with its children expanded; only the first
        // page of children is read below.
        Item itemL = mClient.get().getDrive().getItems(parentFolderId).buildRequest().expand(getExpansionOptions(mClient.get())).get();
        List<Item> subItems = itemL.children.getCurrentPage();
        for (Item currentNode : subItems) {
            CloudEntry entry = new CloudEntry();
            entry.mServiceProvider = CloudStorageManager.ServiceProvider.ONE_DRIVE;
            entry.mName = currentNode.name;
            try {
                // The service's Calendar is converted to the UTC pattern given here through
                // CloudUtils.changeDateFormat; a failure is logged and leaves mCreatedTime as it
                // was, so one bad date does not drop the entry.
                entry.mCreatedTime = CloudUtils.changeDateFormat(currentNode.createdDateTime.getTime(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", TimeZone.getTimeZone("UTC"));
            } catch (ParseException e) {
                e.printStackTrace();
                log("ParseException: " + e.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
                log("Exception: " + e.getMessage());
            }
            try {
                entry.mModifiedTime = CloudUtils.changeDateFormat(currentNode.lastModifiedDateTime.getTime(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", TimeZone.getTimeZone("UTC"));
            } catch (ParseException e) {
                e.printStackTrace();
                log("ParseException: " + e.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
                log("Exception: " + e.getMessage());
            }
            entry.mFileSize = currentNode.size;
            entry.mAlternateLink = currentNode.webUrl;
            entry.mDescription = currentNode.description;
            entry.mHashCode = currentNode.eTag;
            entry.mId = currentNode.id;
            // The service path has its colon removed, so /drive/root:/Docs becomes
            // /drive/root/Docs.
            entry.mPath = currentNode.parentReference.path.replace(":", "");
            //Folders are not listed
            if (currentNode.folder != null) {
                entry.mType = "folder";
                continue;
            }
            entry.mType = currentNode.file.mimeType;
            // The raw JSON value's toString includes the surrounding quotes, which replace strips
            // to leave a plain URL.
            entry.mDownloadUrl = currentNode.getRawObject().get("@content.downloadUrl").toString().replace("\"", "");
            //Without an extension every file is listed
            if (mFileNameExtension == null || (currentNode.name != null && currentNode.name.toLowerCase().endsWith(mFileNameExtension))) {
                mCloudEntryList.add(entry);
            }
        }
        if (mCloudEntryList != null && mCloudEntryList.size() > 0) {
            // Sorted with CloudComparators.MODIFIED_TIME_DESC only when there is something to
            // sort.
            Collections.sort(mCloudEntryList, CloudComparators.MODIFIED_TIME_DESC);
        }
        return mCloudEntryList;
    }

    private ArrayList<CloudEntry> getFolderListFromId(String parentFolderId) throws IOException {
        // Resets the shared list and clears the filter; folderItemCallback fills the list.
        mCloudEntryList = new ArrayList<CloudEntry>();
        mFileNameExtension = "";
        // Set before the asynchronous get so that the callback's reset cannot happen first and be
        // lost.
        mIsWaitingResponse = true;
        // The callback form of get returns at once; folderItemCallback adds the returned item if
        // it is a folder and then clears the flag.
        mClient.get().getDrive().getItems(parentFolderId).buildRequest().get(folderItemCallback);
        //Wait for response
        while (mIsWaitingResponse) {
            SystemClock.sleep(1);
        }
        return mCloudEntryList;
    }

    private CloudEntry convertToCloudEntry(Item file) {
        // Only items with a file facet are converted; a mime type of folder in any case is
        // rejected as well, and null comes back for both.
        if (file != null && file.file != null && (file.file.mimeType == null || file.file.mimeType.compareToIgnoreCase("folder") != 0)) {
            CloudEntry entry = new CloudEntry();
            entry.mServiceProvider = CloudStorageManager.ServiceProvider.ONE_DRIVE;
            // The colon is removed from the parent path as in getFileListFromId.
            entry.mPath = file.parentReference.path.replace(":", "");
            entry.mName = file.name;
            entry.mId = file.id;
            // The size passes through CloudUtils.filterNull and is kept at 0 or above by Math.max.
            entry.mFileSize = Math.max(0, CloudUtils.filterNull(file.size));
            try {
                entry.mCreatedTime = CloudUtils.changeDateFormat(file.createdDateTime.getTime(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", TimeZone.getTimeZone("UTC"));
            } catch (ParseException e) {
                e.printStackTrace();
                log("ParseException: " + e.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
                log("Exception: " + e.getMessage());
            }
            try {
                entry.mModifiedTime = CloudUtils.changeDateFormat(file.lastModifiedDateTime.getTime(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", TimeZone.getTimeZone("UTC"));
            } catch (ParseException e) {
                e.printStackTrace();
                log("ParseException: " + e.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
                log("Exception: " + e.getMessage());
            }
            if (file.folder != null) {
                entry.mType = "folder";
            } else {
                entry.mType = file.file.mimeType;
                // The download URL is only present in the raw JSON; it is copied when present and
                // stripped of its JSON quotes.
                if (file.getRawObject() != null && file.getRawObject().get("@content.downloadUrl") != null) {
                    entry.mDownloadUrl = file.getRawObject().get("@content.downloadUrl").toString().replace("\"", "");
                }
            }
            entry.mHashCode = file.eTag;
            entry.mAlternateLink = file.webUrl;
            entry.mDescription = file.description;
            entry.mAlternateLink = file.webUrl;
            return entry;
        }
        return null;
    }

    private CloudEntry convertToCloudEntryForFolder(Item item) {
        // Only items with a folder facet are converted; files give null.
        if (item != null && item.folder != null) {
            CloudEntry entry = new CloudEntry();
            entry.mServiceProvider = CloudStorageManager.ServiceProvider.ONE_DRIVE;
            // parentReference or its path may be null, and then mPath is left unset.
            if (item.parentReference != null && item.parentReference.path != null) {
                entry.mPath = item.parentReference.path.replace(":", "");
            }
            entry.mName = item.name;
            entry.mId = item.id;
            entry.mFileSize = Math.max(0, CloudUtils.filterNull(item.size));
            try {
                entry.mCreatedTime = CloudUtils.changeDateFormat(item.createdDateTime.getTime(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", TimeZone.getTimeZone("UTC"));
            } catch (ParseException e) {
                e.printStackTrace();
                log("ParseException: " + e.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
                log("Exception: " + e.getMessage());
            }
            try {
                entry.mModifiedTime = CloudUtils.changeDateFormat(item.lastModifiedDateTime.getTime(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", TimeZone.getTimeZone("UTC"));
            } catch (ParseException e) {
                e.printStackTrace();
                log("ParseException: " + e.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
                log("Exception: " + e.getMessage());
            }
            if (item.folder != null) {
                entry.mType = "folder";
            } else {
                entry.mType = item.file.mimeType;
                entry.mDownloadUrl = item.getRawObject().get("@content.downloadUrl").toString().replace("\"", "");
            }
            entry.mHashCode = item.eTag;
            entry.mAlternateLink = item.webUrl;
            entry.mDescription = item.description;
            entry.mAlternateLink = item.webUrl;
            return entry;
        }
        return null;
    }

    /**
     * Callback for a single folder item
     */
    final DefaultCallback<Item> folderItemCallback = new DefaultCallback<Item>(mContextForAuthForLogin) {
        // Runs when the request in getFolderListFromId completes: the item is added when the
        // folder converter accepts it, and the flag is cleared either way so the waiting thread
        // can go on.
        public void success(final Item item) {
            if (item != null) {
                CloudEntry entry = convertToCloudEntryForFolder(item);
                if (entry != null) {
                    mCloudEntryList.add(entry);
                }
            }
            mIsWaitingResponse = false;
        }
    };
    /**
     * Callback for a single file item, filtered by the file name extension
     */
    final DefaultCallback<Item> itemCallback = new DefaultCallback<Item>(mContextForAuthForLogin) {
        // Converts the item as a file and keeps it when no extension filter is set or the text
        // after the last dot matches the filter ignoring case. Example: report.PDF with filter pdf
        // splits into report and PDF and matches; a name without a dot has one part and never
        // matches a set filter. The flag is cleared in every case.
        public void success(final Item item) {
            if (item != null) {
                CloudEntry entry = convertToCloudEntry(item);
                if (entry != null && entry.mName != null) {
                    String[] result = entry.mName.split("\\.");
                    if (!CloudUtils.checkValidString(mFileNameExtension) || (result.length > 1 && result[result.length - 1].toLowerCase().equals(mFileNameExtension.toLowerCase()))) {
                        mCloudEntryList.add(entry);
                    }
                }
            }
            mIsWaitingResponse = false;
        }
    };

    /**
     * Fetches fresh drive metadata and reports it as a CloudInfo with code 0, or -1 with a
     * message.
     */
    private class GetDriveInfoTask extends AsyncTask<Void, Long, Boolean> {
        private CloudInfo mCloudInfo = new CloudInfo();
        private String mReturnMessage = "";
        private int mId;
        private CloudListener mCloudListener;

        private GetDriveInfoTask(int id, CloudListener cloudListener) {
            mId = id;
            mCloudListener = cloudListener;
        }

        @Override
        protected Boolean doInBackground(Void... args) {
            try {
                if (mClient.get().getDrive() != null) {
                    // Replaces the cache so that getDriveInfo reads the current quota instead of
                    // values from the first fetch.
                    mDrive = mClient.get().getDrive().buildRequest().get(); //Update cache
                }
                if ((mCloudInfo = getDriveInfo()) != null) {
                    return true;
                } else {
                    mReturnMessage = "About is null.";
                }
            } catch (IOException e) {
                e.printStackTrace();
                mReturnMessage = "IOException: " + e.getMessage();
            } catch (Exception e) {
                e.printStackTrace();
                mReturnMessage = "Exception: " + e.getMessage();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            log("[" + success + "][" + mReturnMessage + "]");
            if (success) {
                // onPostExecute runs on the main thread, so the listener is called there.
                mCloudListener.onReturn(mId, 0, mReturnMessage, mCloudInfo);
            } else {
                mCloudListener.onReturn(mId, -1, mReturnMessage, null);
            }
            super.onPostExecute(success);
        }
    }

    /**
     * Lists the files of a folder, or of the root when no folder or id is given, filtered by
     * extension; the code is 0, -5 for a not-found error, or -1.
     */
    private class ListFilesTask extends AsyncTask<Void, Long, Integer> {
        private CloudEntry mParentFolder;
        private String mFilenameExtensions;
        private ArrayList<CloudEntry> mCloudEntryList;
        private String mReturnMessage = "";
        private int mId;
        private CloudListener mCloudListener;

        private ListFilesTask(CloudEntry parentFolder, String filenameExtensions, int id, CloudListener cloudListener) {
            mParentFolder = parentFolder;
            mFilenameExtensions = filenameExtensions;
            mId = id;
            mCloudListener = cloudListener;
        }

        @Override
        protected Integer doInBackground(Void... args) {
            int returnValue = -1;
            try {
                if (mParentFolder == null || mParentFolder.mId == null) {
                    mCloudEntryList = getFileListFromId(ROOT_ID, mFilenameExtensions);
                } else {
                    mCloudEntryList = getFileListFromId(mParentFolder.mId, mFilenameExtensions);
                }
                returnValue = 0;
            } catch (IOException e) {
                e.printStackTrace();
                mReturnMessage = "IOException: " + e.getMessage();
                // A 404 is detected only by its text in the exception message, giving -5.
                if (mReturnMessage.contains("404")) { //If not found
                    returnValue = -5;
                }
            } catch (Exception e) {
                e.printStackTrace();
                mReturnMessage = "Exception: " + e.getMessage();
            }
            // Cleared after both success and caught exceptions, so listFiles stops waiting whether
            // the listing worked or not.
            mIsWaitingResponse = false;
            return returnValue;
        }

        @Override
        protected void onPostExecute(Integer returnCode) {
            log("[" + returnCode + "][" + mReturnMessage + "]");
            // mCloudEntryList is null when the listing threw before assigning it.
            mCloudListener.onReturn(mId, returnCode, mReturnMessage, mCloudEntryList);
            super.onPostExecute(returnCode);
        }
    }

    /**
     * Fetches one item by id and converts it as a file; 0 with the entry, or -1 when the item is
     * missing or is not a file.
     */
    private class GetFileByIdTask extends AsyncTask<Void, Long, Integer> {
        private String mFileId;
        private CloudEntry mCloudEntry = null;
        private String mReturnMessage = "";
        private int mId;
        private CloudListener mCloudListener;

        private GetFileByIdTask(String fileId, int id, CloudListener cloudListener) {
            mFileId = fileId;
            mId = id;
            mCloudListener = cloudListener;
        }

        @Override
        protected Integer doInBackground(Void... args) {
            int returnValue = -1;
            Item temp = mClient.get().getDrive().getItems(mFileId).buildRequest().get();
            if (temp != null && (mCloudEntry = convertToCloudEntry(temp)) != null) {
                returnValue = 0;
            }
            return returnValue;
        }

        @Override
        protected void onPostExecute(Integer returnCode) {
            log("[" + returnCode + "][" + mReturnMessage + "]");
            mCloudListener.onReturn(mId, returnCode, mReturnMessage, mCloudEntry);
            super.onPostExecute(returnCode);
        }
    }

    /**
     * Resolves a folder path from the root and then finds fileName in that folder's file listing;
     * codes are 0, -5 for a 404 message, or -1 with Invalid path. or the exception text.
     */
    private class GetFileByPathTask extends AsyncTask<Void, Long, Integer> {
        private String mParentFolderPath;
        private String mFileName;
        private CloudEntry mCloudEntry = null;
        private String mReturnMessage = "";
        private String mFolderName;
        private ArrayList<CloudEntry> mFolderCloudEntry = new ArrayList<CloudEntry>();
        private int mId;
        private CloudListener mCloudListener;
        final DefaultCallback<Item> folderItemCallback = new DefaultCallback<Item>(mContextForAuthForLogin) {
            public void success(final Item item) {
                if (item != null) {
                    CloudEntry entry = convertToCloudEntryForFolder(item);
                    if (entry != null && entry.mName != null && entry.mName.compareToIgnoreCase(mFolderName) == 0) {
                        mFolderCloudEntry.add(entry);
                    }
                }
                mIsWaitingResponse = false;
            }
        };

        private GetFileByPathTask(String parentFolderPath, String fileName, int id, CloudListener cloudListener) {
            mParentFolderPath = parentFolderPath;
            mFileName = fileName;
            mId = id;
            mCloudListener = cloudListener;
        }

        @Override
        protected Integer doInBackground(Void... args) {
            try {
                // Paths are given relative to the drive root; the leading /root is removed before
                // splitting. Example: /root/Docs/Work becomes /Docs/Work, which splits into an
                // empty string, Docs and Work.
                if (mParentFolderPath.startsWith("/root")) { //Remove default path
                    mParentFolderPath = mParentFolderPath.replace("/root", "");
                }
                // Starts from the root with its children expanded; each step reads only the first
                // page of children.
                Item tempFolder = mClient.get().getDrive().getItems(ROOT_ID).buildRequest().expand(getExpansionOptions(mClient.get())).get();
                String[] tempPathArray = mParentFolderPath.split("/");
                CloudEntry directoryEntry = null;
                // Index 0 is the empty string before the leading slash, so the walk starts at 1.
                // With the parts empty, Docs and Work, Docs is fetched with its children and Work,
                // the last name, becomes directoryEntry.
                for (int i = 1/*skip root name*/; i < tempPathArray.length; i++) {
                    for (Item entry : tempFolder.children.getCurrentPage()) {
                        if (entry.name.compareToIgnoreCase(tempPathArray[i]) == 0) { //Match folder
                            if (i == tempPathArray.length - 1) { //The last one
                                // The last segment is only converted, not fetched; its children
                                // are listed later by id.
                                directoryEntry = convertToCloudEntryForFolder(entry);
                            } else {
                                tempFolder = mClient.get().getDrive().getItems(entry.id).buildRequest().expand(getExpansionOptions(mClient.get())).get();
                            }
                            break;
                        }
                    }
                }
                if (directoryEntry != null) {
                    // A null extension lists every file in the folder; the name is then matched
                    // ignoring case.
                    ArrayList<CloudEntry> entryList = getFileListFromId(directoryEntry.mId, null);
                    if (entryList != null) {
                        for (CloudEntry entry : entryList) {
                            if (entry.mName != null && entry.mName.length() > 0 && entry.mName.toLowerCase().equals(mFileName.toLowerCase())) {
                                mCloudEntry = entry;
                                break;
                            }
                        }
                        if (mCloudEntry != null) {
                            return 0;
                        }
                    } else {
                        mReturnMessage = "Fail to get entry list.";
                    }
                }
                // Reached when the folder path was not resolved or the file was not found in it.
                mReturnMessage = "Invalid path.";
            } catch (IOException e) {
                e.printStackTrace();
                mReturnMessage = "IOException: " + e.getMessage();
                // A not-found error, detected by 404 in the message, is reported as -5.
                if (mReturnMessage.contains("404")) { //If not found
                    return -5;
                }
            } catch (Exception e) {
                e.printStackTrace();
                mReturnMessage = "Exception: " + e.getMessage();
            }
            return -1;
        }

        @Override
        protected void onPostExecute(Integer returnCode) {
            log("[" + returnCode + "][" + mReturnMessage + "]");
            mCloudListener.onReturn(mId, returnCode, mReturnMessage, mCloudEntry);
            super.onPostExecute(returnCode);
        }
    }

    /**
     * Lists the files of the given parent folder and picks the first whose name matches fileName
     * ignoring case.
     */
    private class GetFileByEntryTask extends AsyncTask<Void, Long, Integer> {
        private CloudEntry mParentFolder;
        private String mFileName;
        private CloudEntry mCloudEntry = null;
        private String mReturnMessage = "";
        private int mId;
        private CloudListener mCloudListener;

        private GetFileByEntryTask(CloudEntry parentFolder, String fileName, int id, CloudListener cloudListener) {
            mParentFolder = parentFolder;
            mFileName = fileName;
            mId = id;
            mCloudListener = cloudListener;
        }

        @Override
        protected Integer doInBackground(Void... args) {
            int returnValue = -1;
            try {
                // The listing goes into the shared instance list, replacing whatever was there.
                mCloudEntryList = getFileListFromId(mParentFolder.mId, null);
                if (mCloudEntryList != null) {
                    for (CloudEntry entry : mCloudEntryList) {
                        if (entry.mName != null && entry.mName.length() > 0 && entry.mName.toLowerCase().equals(mFileName.toLowerCase())) {
                            mCloudEntry = entry;
                            break;
                        }
                    }
                    // 0 means the listing succeeded; mCloudEntry stays null when no file matched.
                    returnValue = 0;
                } else {
                    mReturnMessage = "Fail to get entry list.";
                }
            } catch (IOException e) {
                e.printStackTrace();
                mReturnMessage = "IOException: " + e.getMessage();
                if (mReturnMessage.contains("404")) { //If not found
                    returnValue = -5;
                }
            } catch (Exception e) {
                e.printStackTrace();
                mReturnMessage = "Exception: " + e.getMessage();
            }
            // Clears the shared flag so the waiting getFile call returns, on success or after an
            // exception.
            mIsWaitingResponse = false;
            return returnValue;
        }

        @Override
        protected void onPostExecute(Integer returnCode) {
            log("[" + returnCode + "][" + mReturnMessage + "]");
            mCloudListener.onReturn(mId, returnCode, mReturnMessage, mCloudEntry);
            super.onPostExecute(returnCode);
        }
    }

    /**
     * Fetches the item by id for its download URL and size, then downloads it to the target path;
     * 0 on success, -1 otherwise, with the entry as payload.
     */
    private class DownloadFileByIdTask extends AsyncTask<Void, Long, Integer> {
        private String mCloudEntryId;
        private String mTargetFilePath;
        private CloudEntry mCloudEntry = null;
        private String mReturnMessage = "";
        private int mId;
        private CloudListener mCloudListener;

        private DownloadFileByIdTask(String targetFilePath, String cloudEntryId, int id, CloudListener cloudListener) {
            mTargetFilePath = targetFilePath;
            mCloudEntryId = cloudEntryId;
            mId = id;
            mCloudListener = cloudListener;
        }

        @Override
        protected Integer doInBackground(Void... args) {
            int returnValue = -1;
            Item item = mClient.get().getDrive().getItems(mCloudEntryId).buildRequest().get();
            if (item != null && (mCloudEntry = convertToCloudEntry(item)) != null) {
                // Progress starts at 0 of the file size before the first byte; later updates come
                // from downloadFile on this background thread.
                mCloudListener.onProgress(mId, 0, mCloudEntry.mFileSize);
                // A failed transfer gives -1; a missing or non-file item also leaves -1 because
                // this branch is skipped.
                if (!downloadFile(mCloudEntry.mDownloadUrl, mCloudEntry.mFileSize, mTargetFilePath, mId, mCloudListener)) {
                    returnValue = -1;
                } else {
                    returnValue = 0;
                }
            }

            return returnValue;
        }

        @Override
        protected void onPostExecute(Integer returnCode) {
            log("[" + returnCode + "][" + mReturnMessage + "]");
            mCloudListener.onReturn(mId, returnCode, mReturnMessage, mCloudEntry);
            super.onPostExecute(returnCode);
        }
    }

    /**
     * Downloads using the URL and size already in the source entry; mCloudEntry is not assigned
     * here, so the listener's payload is null.
     */
    private class DownloadFileByEntryTask extends AsyncTask<Void, Long, Integer> {
        private CloudEntry mSourceFile;
        private String mTargetFilePath;
        private CloudEntry mCloudEntry = null;
        private String mReturnMessage = "";
        private int mId;
        private CloudListener mCloudListener;

        private DownloadFileByEntryTask(String targetFilePath, CloudEntry sourceFile, int id, CloudListener cloudListener) {
            mTargetFilePath = targetFilePath;
            mSourceFile = sourceFile;
            mId = id;
            mCloudListener = cloudListener;
        }

        @Override
        protected Integer doInBackground(Void... args) {
            int returnValue = -1;
            if (!downloadFile(mSourceFile.mDownloadUrl, mSourceFile.mFileSize, mTargetFilePath, mId, mCloudListener)) {
                returnValue = -1;
            } else {
                returnValue = 0;
            }
            return returnValue;
        }

        @Override
        protected void onPostExecute(Integer returnCode) {
            log("[" + returnCode + "][" + mReturnMessage + "]");
            mCloudListener.onReturn(mId, returnCode, mReturnMessage, mCloudEntry);
            super.onPostExecute(returnCode);
        }
    }

    /**
     * Deletes the item by id through the callback form of delete and waits for the outcome on its
     * own per-task flag instead of the shared one.
     */
    private class DeleteFileTask extends AsyncTask<Void, Long, Boolean> {
        private CloudEntry mFile;
        private String mReturnMessage = "";
        private boolean mIsSuccess = false;
        private boolean mIsWaiting = true;
        private int mId;
        private CloudListener mCloudListener;

        private DeleteFileTask(CloudEntry file, int id, CloudListener cloudListener) {
            mFile = file;
            mId = id;
            mCloudListener = cloudListener;
        }

        @Override
        protected Boolean doInBackground(Void... args) {
            mIsSuccess = false;
            // Returns at once; the callback sets the result and then clears mIsWaiting.
            mClient.get().getDrive().getItems(mFile.mId).buildRequest().delete(
                    new DefaultCallback<Void>(mContextForAuthForLogin) {
                        public void success(final Void v) {
                            mIsSuccess = true;
                            mIsWaiting = false;
                        }

                        public void failure(final ClientException ex) {
                            mIsSuccess = false;
                            mIsWaiting = false;
                        }
                    }
            );
            // Polled every 10 ms; the shared mIsWaitingResponse is untouched, so a delete does not
            // release other waiting calls.
            while (mIsWaiting) {
                SystemClock.sleep(10);
            }
            return mIsSuccess;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            log("[" + success + "][" + mReturnMessage + "]");
            if (success) {
                mCloudListener.onReturn(mId, 0, mReturnMessage, null);
            } else {
                mCloudListener.onReturn(mId, -1, mReturnMessage, null);
            }
            super.onPostExecute(success);
        }
    }

    /**
     * Uploads a file as one PUT of its whole content after checking that it fits in the free
     * space; 0 with the new entry, -4 when too large, or -1.
     */
    private class UploadFileTask extends AsyncTask<Void, Long, Integer> {
        private CloudEntry mTargetParentFolder;
        private String mTargetFileName;
        private String mSourceFilePath;
        private String mReturnMessage = "";
        private CloudEntry mCloudEntry = null;
        private int mId;
        private CloudListener mCloudListener;


        private UploadFileTask(CloudEntry targetParentFolder, String targetFileName, String sourceFilePath, int id, CloudListener cloudListener) {
            mTargetParentFolder = targetParentFolder;
            mTargetFileName = targetFileName;
            mSourceFilePath = sourceFilePath;
            mId = id;
            mCloudListener = cloudListener;
        }

        @Override
        protected Integer doInBackground(Void... args) {
            int returnCode = -1;
            try {
                // Set early; the upload callback clears it, and the loop below waits for that.
                mIsWaitingResponse = true;

                File localFile = new File(mSourceFilePath);
                if (!localFile.exists()) {
                    mReturnMessage = "File does not exist.";
                    return -1;
                } else {
                    //Check file size
                    CloudInfo info = getDriveInfo();
                    if (info != null) {
                        // Example: with mMaxFileSize 600,000, a local file of 700,000 bytes
                        // returns -4 without being read, and mReturnMessage stays empty.
                        if (localFile.length() > info.mMaxFileSize) {
                            return -4; //File size is out of space
                        }
                    } else {
                        mReturnMessage = "Fail to get drive info.";
                        return -1;
                    }
                }
                FileInputStream fis = new FileInputStream(localFile);
                int size;
                // available() gives the byte count used to size the buffer, and the whole file is
                // read into memory for the single request.
                size = fis.available();
                byte[] buffer = new byte[size];
                fis.read(buffer);
                fis.close();
                // The conflict behavior fail asks the service to fail rather than replace or
                // rename when the name is taken; the failure callback then leaves mCloudEntry
                // null.
                QueryOption queryOption = new QueryOption("@name.conflictBehavior", "fail");
                // The content is put at the child addressed by the target file name under the
                // parent's id.
                mClient.get().getDrive().getItems(mTargetParentFolder.mId).getChildren().byId(mTargetFileName).getContent().buildRequest(Collections.singletonList(queryOption)).put(buffer,
                        new IProgressCallback<Item>() {

                            @Override
                            public void success(final Item result) {
                                mCloudEntry = convertToCloudEntry(result);
                                mIsWaitingResponse = false;
                            }

                            @Override
                            public void failure(final ClientException ex) {
                                mIsWaitingResponse = false;
                            }

                            @Override
                            public void progress(final long current, final long max) {
                                mCloudListener.onProgress(mId, current, max);
                            }
                        });

                //Wait for response
                while (mIsWaitingResponse) {
                    SystemClock.sleep(1);
                }
                // Success is judged only by whether the success callback produced an entry.
                returnCode = mCloudEntry != null ? 0 : -1;
            } catch (FileNotFoundException ex) {
                ex.getMessage();
            } catch (IOException ex) {
                ex.getMessage();
            }
            return returnCode;
        }

        @Override
        protected void onPostExecute(Integer returnCode) {
            log("[" + returnCode + "][" + mReturnMessage + "]");
            mCloudListener.onReturn(mId, returnCode, mReturnMessage, mCloudEntry);
            super.onPostExecute(returnCode);
        }
    }

    /**
     * Uploads through a chunked upload session streamed from the local file, after the same size
     * check as UploadFileTask; 0 with the new entry, -4 when too large, -1 otherwise.
     */
    private class UploadLargeFileTask extends AsyncTask<Void, Long, Integer> {
        private CloudEntry mTargetParentFolder;
        private String mTargetFileName;
        private String mSourceFilePath;
        private String mReturnMessage = "";
        private CloudEntry mCloudEntry = null;
        private int mId;
        private CloudListener mCloudListener;


        private UploadLargeFileTask(CloudEntry targetParentFolder, String targetFileName, String sourceFilePath, int id, CloudListener cloudListener) {
            mTargetParentFolder = targetParentFolder;
            mTargetFileName = targetFileName;
            mSourceFilePath = sourceFilePath;
            mId = id;
            mCloudListener = cloudListener;
        }

        @Override
        protected Integer doInBackground(Void... args) {
            int returnCode = -1;
            try {
                mIsWaitingResponse = true;

                File localFile = new File(mSourceFilePath);
                if (!localFile.exists()) {
                    mReturnMessage = "File does not exist.";
                    return -1;
                } else {
                    //Check file size
                    CloudInfo info = getDriveInfo();
                    if (info != null) {
                        if (localFile.length() > info.mMaxFileSize) {
                            return -4; //File size is out of space
                        }
                    } else {
                        mReturnMessage = "Fail to get drive info.";
                        return -1;
                    }
                }
                FileInputStream fis = new FileInputStream(localFile);
                int size;
                // available() supplies the total length handed to the upload provider.
                size = fis.available();
                QueryOption queryOption = new QueryOption("@name.conflictBehavior", "fail");
                // The item path is built from the last segment of the parent's stored path, the
                // parent's name and the file name. Example: mPath /drive/root, name Docs and file
                // a.txt split into an empty string, drive and root, giving root/Docs/a.txt.
                String[] tempPathArray = mTargetParentFolder.mPath.split("/");
                String itemPath;
                if (tempPathArray.length > 0) {
                    itemPath = tempPathArray[tempPathArray.length - 1] + "/" + mTargetParentFolder.mName + "/" + mTargetFileName;
                } else {
                    // Reached when mPath holds only slashes, such as /, whose split gives an empty
                    // array; only the parent's name and the file name are then used.
                    itemPath = mTargetParentFolder.mName + "/" + mTargetFileName;
                }
                // Upload the file in chunks through an upload session
                mClient.get().getDrive().getRoot().
                        getItemWithPath(itemPath).getCreateSession(new ChunkedUploadSessionDescriptor())
                        .buildRequest().post().createUploadProvider(mClient.get(),
                        fis,
                        size,
                        Item.class).upload(Collections.singletonList(queryOption),
                        new IProgressCallback<Item>() {

                            @Override
                            public void progress(long current, long max) {
                                mCloudListener.onProgress(mId, current, max);
                            }

                            @Override
                            public void success(Item item) {
                                // convertToCloudEntry gives null for a result that is not a file,
                                // which the code after the wait treats as failure.
                                mCloudEntry = convertToCloudEntry(item);
                                mIsWaitingResponse = false;
                            }

                            // Both callbacks clear the shared wait flag. On failure mCloudEntry
                            // stays null, and -1 is returned after the wait.
                            @Override
                            public void failure(ClientException ex) {
                                mIsWaitingResponse = false;
                            }
                        }, 655360, 5);

                //Wait for response
                while (mIsWaitingResponse) {
                    SystemClock.sleep(1);
                }
                // Closed only after the wait, since the upload provider reads from this stream
                // until the session ends.
                fis.close();
                returnCode = mCloudEntry != null ? 0 : -1;
            } catch (FileNotFoundException ex) {
                ex.getMessage();
            } catch (IOException ex) {
                ex.getMessage();
            }
            return returnCode;
        }

        @Override
        protected void onPostExecute(Integer returnCode) {
            log("[" + returnCode + "][" + mReturnMessage + "]");
            mCloudListener.onReturn(mId, returnCode, mReturnMessage, mCloudEntry);
            super.onPostExecute(returnCode);
        }
    }

    /**
     * Creates a folder named folderName under the parent entry's id and reports it as a CloudEntry
     * with 0, or -1.
     */
    private class CreateFolderByIdTask extends AsyncTask<Void, Long, Boolean> {
        private CloudEntry mParentFolder;
        private String mFolderName;
        private CloudEntry mCloudEntry = null;
        private String mReturnMessage = "";
        private int mId;
        private CloudListener mCloudListener;

        private CreateFolderByIdTask(CloudEntry parentFolder, String folderName, int id, CloudListener cloudListener) {
            mParentFolder = parentFolder;
            mFolderName = folderName;
            mId = id;
            mCloudListener = cloudListener;
        }

        @Override
        protected Boolean doInBackground(Void... args) {
            Item folder = new Item(); //Equals file without file property
            folder.name = mFolderName;
            folder.folder = new Folder();
            // Blocking create on the parent's children collection; the returned item is the new
            // folder as the service stored it.
            folder = mClient.get().getDrive().getItems(mParentFolder.mId).getChildren().buildRequest().create(folder);
            if (folder != null && (mCloudEntry = convertToCloudEntryForFolder(folder)) != null) {
                return true;
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            log("[" + success + "][" + mReturnMessage + "]");
            if (success) {
                mCloudListener.onReturn(mId, 0, mReturnMessage, mCloudEntry);
            } else {
                mCloudListener.onReturn(mId, -1, mReturnMessage, null);
            }
            super.onPostExecute(success);
        }
    }

    /**
     * Walks parentFolderPath from the root, creating each missing folder on the way, then creates
     * folderName in the last one; codes are 0 with the new folder, -6 with the existing one, or
     * -1.
     */
    private class CreateFolderByPathTask extends AsyncTask<Void, Long, Integer> {
        private String mParentFolderPath;
        private String mFolderName;
        private CloudEntry mCloudEntry = null;
        private String mReturnMessage = "";
        private int mId;
        private CloudListener mCloudListener;

        private CreateFolderByPathTask(String parentFolderPath, String folderName, int id, CloudListener cloudListener) {
            mParentFolderPath = parentFolderPath;
            mFolderName = folderName;
            mId = id;
            mCloudListener = cloudListener;
        }

        @Override
        protected Integer doInBackground(Void... args) {
            try {
                if (mParentFolderPath.startsWith("/root")) { //Remove default path
                    mParentFolderPath = mParentFolderPath.replace("/root", "");
                }
                // Same root-relative walk as GetFileByPathTask, starting from the root with its
                // children expanded.
                Item tempFolder = mClient.get().getDrive().getItems(ROOT_ID).buildRequest().expand(getExpansionOptions(mClient.get())).get();
                String[] tempPathArray = mParentFolderPath.split("/");
                CloudEntry directoryEntry = null;
                for (int i = 1/*skip root name*/; i < tempPathArray.length; i++) {
                    boolean isFound = false;
                    // A folder created in an earlier step comes back without expanded children, so
                    // children can be null here; the segment is then not found and is created
                    // inside it.
                    if (tempFolder.children != null) {
                        for (Item entry : tempFolder.children.getCurrentPage()) {
                            if (entry.name.compareToIgnoreCase(tempPathArray[i]) == 0) { //Match folder
                                isFound = true;
                                if (i == tempPathArray.length - 1) { //The last one
                                    directoryEntry = convertToCloudEntryForFolder(entry);
                                } else {
                                    tempFolder = mClient.get().getDrive().getItems(entry.id).buildRequest().expand(getExpansionOptions(mClient.get())).get();
                                }
                                break;
                            }
                        }
                    }
                    // Example: parent /root/A/B with only A existing finds A, fetches it, does not
                    // find B, creates B under A and takes B as directoryEntry.
                    if (!isFound) { //Folder does not exist, create it
                        Item folder = new Item(); //Equals file without file property
                        folder.name = tempPathArray[i];
                        folder.folder = new Folder();
                        // tempFolder becomes the created folder, so the next segment is looked for
                        // and created inside it.
                        tempFolder = mClient.get().getDrive().getItems(tempFolder.id).getChildren().buildRequest().create(folder);
                        if (tempFolder == null) {
                            mReturnMessage = "Invalid path.";
                            return -1;
                        }
                        // Only the last segment becomes the target directory.
                        if (i == tempPathArray.length - 1) { //The last one
                            directoryEntry = convertToCloudEntryForFolder(tempFolder);
                        }
                    }
                }
                //Create folder
                if (directoryEntry != null) {
                    // An existing folder of that name is handed back with -6, as the other services do.
                    Item parentFolder = mClient.get().getDrive().getItems(directoryEntry.mId).buildRequest().expand(getExpansionOptions(mClient.get())).get();
                    // A child folder whose name equals folderName ignoring case is returned with
                    // -6 instead of creating a second one; a file of that name does not count.
                    if (parentFolder.children != null) {
                        for (Item entry : parentFolder.children.getCurrentPage()) {
                            if (entry.folder != null && entry.name.compareToIgnoreCase(mFolderName) == 0) {
                                mCloudEntry = convertToCloudEntryForFolder(entry);
                                return -6;
                            }
                        }
                    }
                    Item folder = new Item(); //Equals file without file property
                    folder.name = mFolderName;
                    folder.folder = new Folder();
                    tempFolder = mClient.get().getDrive().getItems(directoryEntry.mId).getChildren().buildRequest().create(folder);
                    if (tempFolder != null && (mCloudEntry = convertToCloudEntryForFolder(tempFolder)) != null) {
                        mReturnMessage = "";
                        return 0;
                    }
                }
                // Reached when directoryEntry is null, for instance when the path is only /root so
                // no segment is walked, or when the final create returned nothing.
                mReturnMessage = "Invalid path.";
            } catch (Exception e) {
                e.printStackTrace();
                mReturnMessage = "Exception: " + e.getMessage();
            }
            return -1;
        }

        @Override
        protected void onPostExecute(Integer returnCode) {
            log("[" + returnCode + "][" + mReturnMessage + "]");
            // doInBackground only returns 0, -6 or -1, so one of these cases always calls the
            // listener.
            switch (returnCode) {
                case 0:
                    mCloudListener.onReturn(mId, returnCode, mReturnMessage, mCloudEntry);
                    break;
                case -6:
                    mCloudListener.onReturn(mId, returnCode, mReturnMessage, mCloudEntry);
                    break;
                case -1:
                    mCloudListener.onReturn(mId, returnCode, mReturnMessage, null);
                    break;
            }
            super.onPostExecute(returnCode);
        }
    }

    /**
     * Looks for folderName among the entries gathered by getFolderListFromId for the parent id,
     * ignoring case.
     */
    private class GetFolderByIdTask extends AsyncTask<Void, Long, Boolean> {
        private CloudEntry mParentFolder;
        private String mFolderName;
        private CloudEntry mCloudEntry = null;
        private String mReturnMessage = "";
        private int mId;
        private CloudListener mCloudListener;

        private GetFolderByIdTask(CloudEntry parentFolder, String folderName, int id, CloudListener cloudListener) {
            mParentFolder = parentFolder;
            mFolderName = folderName;
            mId = id;
            mCloudListener = cloudListener;
        }

        @Override
        protected Boolean doInBackground(Void... args) {
            try {
                ArrayList<CloudEntry> entryList = getFolderListFromId(mParentFolder.mId);
                if (entryList != null) {
                    for (CloudEntry entry : entryList) {
                        if (entry.mName != null && entry.mName.length() > 0 && entry.mName.toLowerCase().equals(mFolderName.toLowerCase())) {
                            mCloudEntry = entry;
                            break;
                        }
                    }
                    // true even when no entry matched; the listener then gets code 0 with a null
                    // entry.
                    return true;
                } else {
                    mReturnMessage = "Fail to get entry list.";
                }
            } catch (IOException e) {
                e.printStackTrace();
                mReturnMessage = "IOException: " + e.getMessage();
            } catch (Exception e) {
                e.printStackTrace();
                mReturnMessage = "Exception: " + e.getMessage();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            log("[" + success + "][" + mReturnMessage + "]");
            if (success) {
                mCloudListener.onReturn(mId, 0, mReturnMessage, mCloudEntry);
            } else {
                mCloudListener.onReturn(mId, -1, mReturnMessage, null);
            }
            super.onPostExecute(success);
        }
    }

    /**
     * Resolves parentFolderPath by walking from the root, then fetches that folder's children and
     * returns the first child whose name equals folderName ignoring case; 0 with the entry, or -1
     * with Invalid path. or an exception message.
     */
    private class GetFolderByPathTask extends AsyncTask<Void, Long, Boolean> {
        private String mParentFolderPath;
        private String mFolderName;
        private CloudEntry mCloudEntry = null;
        private String mReturnMessage = "";
        private int mId;
        private CloudListener mCloudListener;

        private GetFolderByPathTask(String directoryPath, String folderName, int id, CloudListener cloudListener) {
            mParentFolderPath = directoryPath;
            mFolderName = folderName;
            mId = id;
            mCloudListener = cloudListener;
        }

        @Override
        protected Boolean doInBackground(Void... args) {
            try {
                if (mParentFolderPath.startsWith("/root")) { //Remove default path
                    mParentFolderPath = mParentFolderPath.replace("/root", "");
                }
                Item tempFolder = mClient.get().getDrive().getItems(ROOT_ID).buildRequest().expand(getExpansionOptions(mClient.get())).get();
                String[] tempPathArray = mParentFolderPath.split("/");
                CloudEntry directoryEntry = null;
                for (int i = 1/*skip root name*/; i < tempPathArray.length; i++) {
                    for (Item entry : tempFolder.children.getCurrentPage()) {
                        if (entry.name.compareToIgnoreCase(tempPathArray[i]) == 0) { //Match folder
                            if (i == tempPathArray.length - 1) { //The last one
                                directoryEntry = convertToCloudEntryForFolder(entry);
                            } else {
                                tempFolder = mClient.get().getDrive().getItems(entry.id).buildRequest().expand(getExpansionOptions(mClient.get())).get();
                            }
                            break;
                        }
                    }
                }
                //Find folder
                if (directoryEntry != null && (tempFolder = mClient.get().getDrive().getItems(directoryEntry.mId).buildRequest().expand(getExpansionOptions(mClient.get())).get()) != null) {
                    for (Item entry : tempFolder.children.getCurrentPage()) {
                        if (entry.name.compareToIgnoreCase(mFolderName) == 0) { //Match folder
                            mCloudEntry = convertToCloudEntryForFolder(entry);
                            mReturnMessage = "";
                            return true;
                        }
                    }
                }
                mReturnMessage = "Invalid path.";
            } catch (Exception e) {
                e.printStackTrace();
                mReturnMessage = "Exception: " + e.getMessage();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            log("[" + success + "][" + mReturnMessage + "]");
            if (success) {
                mCloudListener.onReturn(mId, 0, mReturnMessage, mCloudEntry);
            } else {
                mCloudListener.onReturn(mId, -1, mReturnMessage, null);
            }
            super.onPostExecute(success);
        }
    }


    /**
     * Creates a link of type edit on the item by id and returns its web URL; 0 with the URL
     * string, or -1 when the response has no link URL.
     */
    private class CreateSharedLinkTask extends AsyncTask<Void, Long, Integer> {
        private CloudEntry mFile;
        private String mSharedLink = null;
        private String mReturnMessage = "";
        private int mId;
        private CloudListener mCloudListener;

        private CreateSharedLinkTask(CloudEntry file, int id, CloudListener cloudListener) {
            mFile = file;
            mId = id;
            mCloudListener = cloudListener;
        }

        @Override
        protected Integer doInBackground(Void... args) {
            Permission permission = mClient.get().getDrive().getItems(mFile.mId)
                    .getCreateLink("edit")
                    .buildRequest()
                    .create();
            if (permission != null && permission.link != null && permission.link.webUrl != null) {
                mSharedLink = permission.link.webUrl;
            } else {
                return -1;
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Integer returnCode) {
            log("[" + returnCode + "][" + mReturnMessage + "]");
            // doInBackground returns only 0 or -1, so the listener is always called.
            switch (returnCode) {
                case 0:
                    mCloudListener.onReturn(mId, returnCode, mReturnMessage, mSharedLink);
                    break;
                case -1:
                    mCloudListener.onReturn(mId, returnCode, mReturnMessage, null);
                    break;
            }
            super.onPostExecute(returnCode);
        }
    }

    /**
     * Runs refresh on a pool thread and then clears the shared flag that getAccessToken is waiting
     * on.
     */
    private class GetTokenTask extends AsyncTask<Void, Long, Boolean> {
        private Context mContext;

        private GetTokenTask(Context context) {
            mContext = context;
        }

        @Override
        protected Boolean doInBackground(Void... args) {
            if (mClient.get().getDrive() != null) {
                refresh(mContext);
            }
            // Cleared after refresh so that the stored values are in place before getAccessToken
            // reads them.
            mIsWaitingResponse = false;
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            log("[" + success + "]");
            super.onPostExecute(success);
        }
    }
}
