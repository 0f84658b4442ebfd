package com.zenvetia.cloudstorage;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Process-wide facade for the cloud services. The provider and theme are static, so every caller
 * shares the same selected service. Each wrapper returns false without calling the service when a
 * check fails.
 */
public class CloudStorageManager {

    private static void log(String msg) {
        Log.d(CloudStorageManager.class.getName(), "" + msg);
    }

    public static class ServiceProvider {
        public static final int NONE = 0;
        /**
         * These values are also stored in CloudEntry.mServiceProvider. CloudUtils accepts an entry
         * only if its value matches the one selected here.
         */
        public static final int DROPBOX = 1;
        public static final int BAIDU_CLOUD = 2;
        public static final int GOOGLE_DRIVE = 3;
        public static final int HUAWEI_DBANK = 4;
        public static final int WEIBO_VDISK = 5;
        public static final int DROPBOX_V2 = 6;
        public static final int GOOGLE_DRIVE_SIGN_IN = 7;
        public static final int ONE_DRIVE = 8;
    }

    /**
     * Extra key whose int value tells CloudStorageActivity which Action to run.
     */
    protected static final String INTENT_ACTION = "com_zenvetia_cloudstorage_intent_action";

    protected static class Action {
        protected static final int ACTION_NONE = 0;
        protected static final int ACTION_LOGIN = 1;
        protected static final int ACTION_LOGOUT = 2;
    }

    /**
     * Created eagerly, so getInstance never returns null. The provider is static and can still
     * change after the instance is taken.
     */
    private static CloudStorageManager mInstance = new CloudStorageManager();
    // default
    protected static int mServiceProvider = ServiceProvider.NONE;
    protected static int mTheme = 0;
    private CloudStorageManager() {
    }

    public static CloudStorageManager getInstance() {
        return mInstance;
    }

    /**
     * Changing the provider makes every CloudEntry obtained under the old one fail checkValidFile
     * and checkValidFolder.
     */
    public static void setServiceProvider(int serviceProvider) {
        mServiceProvider = serviceProvider;
    }

    public static int getServiceProvider() {
        return mServiceProvider;
    }

    /**
     * Returns null for NONE, BAIDU_CLOUD, HUAWEI_DBANK, WEIBO_VDISK and any unknown value. Every
     * wrapper then returns false.
     */
    protected CloudBase getServiceInstance() {
        CloudBase CloudBase = null;
        switch (mServiceProvider) {
            case ServiceProvider.DROPBOX:
                CloudBase = Dropbox.getInstance();
                break;
            case ServiceProvider.GOOGLE_DRIVE:
                CloudBase = GoogleDrive.getInstance();
                break;
            case ServiceProvider.DROPBOX_V2:
                CloudBase = DropboxV2.getInstance();
                break;
            case ServiceProvider.GOOGLE_DRIVE_SIGN_IN:
                CloudBase = GoogleDriveSignIn.getInstance();
                break;
            case ServiceProvider.ONE_DRIVE:
                CloudBase = OneDrive.getInstance();
                break;
            default:
                break;
        }
        return CloudBase;
    }

    /** setTheme
     * set Theme
     * @param theme
     */
    public static void setTheme(int theme) {
        mTheme = theme;
    }

    public static int getTheme() {
        return mTheme;
    }

    /**
     * False when no service is selected or context is null.
     */
    public boolean isLoggedIn(Context context) {
        boolean isLoggedIn = false;
        if (getServiceInstance() != null && context != null) {
            isLoggedIn = getServiceInstance().isLoggedIn(context);
        }
        return isLoggedIn;
    }

    /** setKey
     * set key
     * @param key key[0] is App key, key[1] is App secret
     */
    public boolean setKey(Context context, String... key) {
        boolean isSuccess = false;
        if (getServiceInstance() != null && context != null && key != null) {
            isSuccess = getServiceInstance().setKey(context, key);
        }
        return isSuccess;
    }

    /**
     * Returns an empty array, not null, when no service is selected or context is null. Otherwise
     * it returns whatever the service returns.
     */
    public String[] getKey(Context context) {
        String[] key = new String[0];
        if (getServiceInstance() != null && context != null) {
            key = getServiceInstance().getKey(context);
        }
        return key;
    }

    /** setAccessTokenManually, sometimes you want to use Cloud Storage SDK to connect cloud instead of
     * logging-in account, you can input the access token manually.
     * @param accessToken accessToken[0] is access token, accessToken[1] is access token secret (if it has)
     * @return
     */
    public boolean setAccessTokenManually(Context context, String... accessToken) {
        boolean isSuccess = false;
        if (getServiceInstance() != null && context != null && accessToken != null) {
            isSuccess = getServiceInstance().setAccessTokenManually(context, accessToken);
        }
        return isSuccess;
    }

    /** getAccessToken
     * get access token that is used to request cloud storage service
     * @return
     */
    public String[] getAccessToken(Context context) {
        // Empty array, not null, when no service is selected or context is null.
        String[] token = new String[0];
        if (getServiceInstance() != null && context != null) {
            token = getServiceInstance().getAccessToken(context);
        }
        return token;
    }

    /**
     * Login to your account
     *
     * @param contextForUI
     *            Context
     * @param contextForAuth
     *            Context
     * @param id
     *            Request id. If you don't need to assign id for callback, you can just put any number be here and
     *            would not be used.
     * @param cloudListener
     *            CloudListener
     * @return true if operate success, otherwise is false
     */
    public boolean login(Context contextForUI, Context contextForAuth, int id, CloudListener cloudListener) {
        // For the providers in the switch, login runs inside CloudStorageActivity, so true only
        // means the activity was started. The outcome arrives through cloudListener.
        log("login()");

        boolean isSuccess = false;
        boolean isCloudActivity = false;
        switch (mServiceProvider) {
            case ServiceProvider.DROPBOX:
                isCloudActivity = true;
                break;
            case ServiceProvider.GOOGLE_DRIVE:
                isCloudActivity = true;
                break;
            case ServiceProvider.DROPBOX_V2:
                isCloudActivity = true;
                break;
            case ServiceProvider.GOOGLE_DRIVE_SIGN_IN:
                isCloudActivity = true;
                break;
            case ServiceProvider.ONE_DRIVE:
                isCloudActivity = true;
                break;
            default:
                break;
        }

        if (isCloudActivity) {
            // The intent carries only the action, so the auth context, id and listener reach the
            // activity through fields on the service instance. A second login before the first
            // finishes overwrites them.
            if (getServiceInstance() != null && contextForUI != null && contextForAuth != null && cloudListener != null) {
                getServiceInstance().mContextForAuthForLogin = contextForAuth;
                getServiceInstance().mIdForLogin = id;
                getServiceInstance().mCloudListenerForLogin = cloudListener;

                Intent intent = new Intent(contextForUI, CloudStorageActivity.class);
                intent.putExtra(INTENT_ACTION, Action.ACTION_LOGIN);
                contextForUI.startActivity(intent);
                isSuccess = true;
            }
        }
        else {
            // Both branches need a non-null service instance and all three non-null arguments.
            if (getServiceInstance() != null && contextForUI != null && contextForAuth != null && cloudListener != null) {
                isSuccess = getServiceInstance().login(contextForUI, contextForAuth, id, cloudListener);
            }
        }

        return isSuccess;
    }

    /**
     * Logout from current account
     * <p>
     *
     * @param context
     *            Context
     * @param id
     *            Request id. If you don't need to assign id for callback, you can just put any number be here and
     *            would not be used.
     * @param cloudListener
     *            CloudListener
     * @return true if operate success, otherwise is false
     */
    public boolean logout(Context context, int id, CloudListener cloudListener) {
        // Only ONE_DRIVE logs out through CloudStorageActivity. Other providers log out directly.
        log("logout():" + mServiceProvider);
        boolean isSuccess = false;
        boolean isCloudActivity = false;
        switch (mServiceProvider) {
            case ServiceProvider.ONE_DRIVE:
                isCloudActivity = true;
                break;
            default:
                break;
        }

        if (isCloudActivity) {
            if (getServiceInstance() != null && cloudListener != null) {
                // Logout reuses the login fields for id and listener. mContextForAuthForLogin
                // keeps whatever login last stored.
                getServiceInstance().mIdForLogin = id;
                getServiceInstance().mCloudListenerForLogin = cloudListener;

                Intent intent = new Intent(context, CloudStorageActivity.class);
                intent.putExtra(INTENT_ACTION, Action.ACTION_LOGOUT);
                context.startActivity(intent);
                isSuccess = true;
            }
        }
        else {
            if (getServiceInstance() != null && context != null && cloudListener != null) {
                isSuccess = getServiceInstance().logout(context, id, cloudListener);
            }
        }

        return isSuccess;
    }

    /**
     * Check information of cloud drive
     * <p>
     *
     * @param id
     *            Request id. If you don't need to assign id for callback, you can just put any number be here and
     *            would not be used.
     * @param cloudListener
     *            CloudListener
     * @return true if operate success, otherwise is false
     */
    public boolean getDriveInfo(Context context, int id, CloudListener cloudListener) {
        boolean isSuccess = false;
        if (getServiceInstance() != null && context != null && cloudListener != null) {
            isSuccess = getServiceInstance().getDriveInfo(context, id, cloudListener);
        }
        return isSuccess;
    }

    /** listFiles
     * list all files from folder you choose
     * @param context
     * @param cloudEntry folder to list files (the root folder if null)
     * @param filenameExtensions file extension filter, dots are removed before it is passed on
     * @param id request id. If you don't need to assign id for callback, you can just put any number be here and would not be used.
     * @param cloudListener CloudListener
     * @return true if operate success, otherwise is false
     */
    public boolean listFiles(Context context, CloudEntry cloudEntry, String filenameExtensions, int id, CloudListener cloudListener) {
        boolean isSuccess = false;
        // A null folder means the root: an empty path, tagged with the current provider so that
        // checkValidFolder accepts it.
        if (cloudEntry == null) {
            cloudEntry = new CloudEntry();
            cloudEntry.mServiceProvider = mServiceProvider;
            cloudEntry.mType = "folder";
            cloudEntry.mPath = "";
        }

        if (getServiceInstance() != null && context != null && CloudUtils.checkValidFolder(cloudEntry) && cloudListener != null) {
            // trimFileExt removes every dot, so ".jpg" becomes "jpg" and "tar.gz" becomes "targz".
            isSuccess = getServiceInstance().listFiles(
                    context, cloudEntry, CloudUtils.trimFileExt(filenameExtensions), id, cloudListener);
        }
        return isSuccess;
    }

    /** getFile
     * get the file as CloudEntry
     * @param context
     * @param parentFolder the folder to find this file
     * @param fileName name of file you want to find
     * @param id request id. If you don't need to assign id for callback, you can just put any number be here and would not be used.
     * @param cloudListener CloudListener
     * @return true if operate success, otherwise is false
     */
    public boolean getFile(Context context, CloudEntry parentFolder, String fileName, int id, CloudListener cloudListener) {
        boolean isSuccess = false;
        // The name must be non-empty before trimming. trimName then removes slashes, so "a/b" is
        // looked up as "ab".
        if (getServiceInstance() != null && context != null && CloudUtils.checkValidFolder(parentFolder) && CloudUtils.checkValidString(fileName) && cloudListener != null) {
            isSuccess = getServiceInstance().getFile(context, parentFolder, CloudUtils.trimName(fileName), id, cloudListener);
        }
        return isSuccess;
    }

    /** getFile, USE WITH CAUTION. It is suggested that use getFile(Context context, CloudEntry parentFolder, String fileName, int id, CloudListener cloudListener) instead.
     * get the file as CloudEntry
     * @param context
     * @param parentFolderPath the path of folder to find this file
     * @param fileName name of file you want to find
     * @param id request id. If you don't need to assign id for callback, you can just put any number be here and would not be used.
     * @param cloudListener CloudListener
     * @return true if operate success, otherwise is false
     */
    public boolean getFile(Context context, String parentFolderPath, String fileName, int id, CloudListener cloudListener) {
        boolean isSuccess = false;
        // The parent path is not checked. A null or all-slash path becomes "" through trimPath.
        if (getServiceInstance() != null && context != null && CloudUtils.checkValidString(fileName) && cloudListener != null) {
            isSuccess = getServiceInstance().getFile(context, CloudUtils.trimPath(parentFolderPath), CloudUtils.trimName(fileName), id, cloudListener);
        }
        return isSuccess;
    }

    /** getFile, USE WITH CAUTION. It is suggested that use getFile(Context context, CloudEntry parentFolder, String fileName, int id, CloudListener cloudListener) instead.
     * get the file as CloudEntry
     * @param context
     * @param cloudEntryId id of file you want to find
     * @param id request id. If you don't need to assign id for callback, you can just put any number be here and would not be used.
     * @param cloudListener CloudListener
     * @return true if operate success, otherwise is false
     */
    public boolean getFile(Context context, String cloudEntryId, int id, CloudListener cloudListener) {
        boolean isSuccess = false;
        if (getServiceInstance() != null && context != null && CloudUtils.checkValidString(cloudEntryId) && cloudListener != null) {
            isSuccess = getServiceInstance().getFile(context, cloudEntryId, id, cloudListener);
        }
        return isSuccess;
    }

    /** downloadFile
     * download file from cloud storage service to your local
     * @param context
     * @param targetFilePath location you want to store this file (--- final part of targetFilePath is target file's name (--> if targetFilePath = "storage/folder/123.jpg", target file's name is "123.jpg"))
     * @param sourceFile file you want to get from cloud storage service
     * @param id request id. If you don't need to assign id for callback, you can just put any number be here and would not be used.
     * @param cloudListener CloudListener
     * @return true if operate success, otherwise is false
     */
    public boolean downloadFile(Context context, String targetFilePath, CloudEntry sourceFile, int id, CloudListener cloudListener) {
        boolean isSuccess = false;
        // sourceFile must not be typed "folder", and it must belong to the current provider.
        if (getServiceInstance() != null && context != null && CloudUtils.checkValidString(targetFilePath) && CloudUtils.checkValidFile(sourceFile) && cloudListener != null) {
            // trimPath adds a leading slash and collapses repeats, so "storage/folder/123.jpg"
            // becomes "/storage/folder/123.jpg".
            isSuccess = getServiceInstance().downloadFile(context, CloudUtils.trimPath(targetFilePath), sourceFile, id, cloudListener);
        }
        return isSuccess;
    }

    /** downloadFile, USE WITH CAUTION. It is suggested that use downloadFile(Context context, String targetFilePath, CloudEntry sourceFile, int id, CloudListener cloudListener) instead.
     * download file from cloud storage service to your local
     * @param context
     * @param targetFilePath location you want to store this file ( --- final part of targetFilePath is target file's name (--> if targetFilePath = "storage/folder/123.jpg", target file's name is "123.jpg") )
     * @param cloudEntryId id of file you want to get from cloud storage service
     * @param id request id. If you don't need to assign id for callback, you can just put any number be here and would not be used.
     * @param cloudListener
     * @return true if operate success, otherwise is false
     */
    public boolean downloadFile(Context context, String targetFilePath, String cloudEntryId, int id, CloudListener cloudListener) {
        boolean isSuccess = false;
        if (getServiceInstance() != null && context != null && CloudUtils.checkValidString(targetFilePath) && CloudUtils.checkValidString(cloudEntryId) && cloudListener != null) {
            isSuccess = getServiceInstance().downloadFile(context, CloudUtils.trimPath(targetFilePath), cloudEntryId, id, cloudListener);
        }
        return isSuccess;
    }

    /** uploadFile
     * upload file from your local to cloud storage service
     * @param context
     * @param targetParentFolder folder that you want to store the file to
     * @param targetFileName file name after uploading
     * @param sourceFilePath location of file you want to upload to cloud storage service (--- final part of sourceFilePath is source file's name (--> if sourceFilePath = "storage/folder/123.jpg", source file's name is "123.jpg"))
     * @param id request id. If you don't need to assign id for callback, you can just put any number be here and would not be used.
     * @param cloudListener CloudListener
     * @return true if operate success, otherwise is false
     */
    public boolean uploadFile(Context context, CloudEntry targetParentFolder, String targetFileName, String sourceFilePath, int id, CloudListener cloudListener) {
        boolean isSuccess = false;
        if (getServiceInstance() != null && context != null && CloudUtils.checkValidFolder(targetParentFolder) && CloudUtils.checkValidString(targetFileName)&& CloudUtils.checkValidString(sourceFilePath) && cloudListener != null) {
            // The name is stripped of slashes and the source path is normalised, for example
            // "x//y/" becomes "/x/y".
            isSuccess = getServiceInstance().uploadFile(context, targetParentFolder, CloudUtils.trimName(targetFileName), CloudUtils.trimPath(sourceFilePath), id, cloudListener);
        }
        return isSuccess;
    }

    /** directUploadFile
     * upload file directly from your local to cloud storage service
     * @param context
     * @param targetParentFolder folder that you want to store the file to
     * @param targetFileName file name after uploading
     * @param sourceFilePath location of file you want to upload to cloud storage service
     * @param id request id. If you don't need to assign id for callback, you can just put any number be here and would not be used.
     * @param cloudListener CloudListener
     * @return true if operate success, otherwise is false
     */
    public boolean directUploadFile(Context context, CloudEntry targetParentFolder, String targetFileName, String sourceFilePath, int id, CloudListener cloudListener) {
        boolean isSuccess = false;
        if (getServiceInstance() != null && context != null && CloudUtils.checkValidFolder(targetParentFolder) && CloudUtils.checkValidString(targetFileName) && CloudUtils.checkValidString(sourceFilePath) && cloudListener != null) {
            isSuccess = getServiceInstance().directUploadFile(context, targetParentFolder, CloudUtils.trimName(targetFileName), CloudUtils.trimPath(sourceFilePath), id, cloudListener);
        }
        return isSuccess;
    }

    /** deleteFile
     * delete file from cloud storage service
     * @param context
     * @param file file that you want to delete
     * @param id request id. If you don't need to assign id for callback, you can just put any number be here and would not be used.
     * @param cloudListener CloudListener
     * @return true if operate success, otherwise is false
     */
    public boolean deleteFile(Context context, CloudEntry file, int id, CloudListener cloudListener) {
        boolean isSuccess = false;
        // An entry whose type is null counts as a file.
        if (getServiceInstance() != null && context != null && CloudUtils.checkValidFile(file) && cloudListener != null) {
            isSuccess = getServiceInstance().deleteFile(context, file, id, cloudListener);
        }
        return isSuccess;
    }

    /** getFolder
     * get the folder you want to find with the target name under an existed folder
     * @param context
     * @param parentFolder parent folder of the target folder
     * @param folderName name of the target folder
     * @param id request id. If you don't need to assign id for callback, you can just put any number be here and would not be used.
     * @param cloudListener CloudListener
     * @return true if operate success, otherwise is false
     */
    public boolean getFolder(Context context, CloudEntry parentFolder, String folderName, int id, CloudListener cloudListener) {
        boolean isSuccess = false;
        // folderName is not checked here. Null reaches the service as "" after trimName.
        if (getServiceInstance() != null && context != null && CloudUtils.checkValidFolder(parentFolder) && cloudListener != null) {
            isSuccess = getServiceInstance().getFolder(context, parentFolder, CloudUtils.trimName(folderName), id, cloudListener);
        }
        return isSuccess;
    }

    /** getFolder, USE WITH CAUTION. It is suggested that use getFolder(Context context, CloudEntry parentFolder, String folderName, int id, CloudListener cloudListener) instead.
     * get the folder you want to find with the target name under an existed folder
     * @param context
     * @param parentFolderPath parent folder of the target folder
     * @param folderName name of the target folder
     * @param id request id. If you don't need to assign id for callback, you can just put any number be here and would not be used.
     * @param cloudListener CloudListener
     * @return true if operate success, otherwise is false
     */
    public boolean getFolder(Context context, String parentFolderPath, String folderName, int id, CloudListener cloudListener) {
        boolean isSuccess = false;
        // Neither path nor name is checked. Null values reach the service as "".
        if (getServiceInstance() != null && context != null && cloudListener != null) {
            isSuccess = getServiceInstance().getFolder(context, CloudUtils.trimPath(parentFolderPath), CloudUtils.trimName(folderName), id, cloudListener);
        }
        return isSuccess;
    }

    /** createFolder
     * create a folder with the target name under an existed folder
     * @param context
     * @param parentFolder parent folder of the target folder
     * @param folderName name of the target folder
     * @param id request id. If you don't need to assign id for callback, you can just put any number be here and would not be used.
     * @param cloudListener CloudListener
     * @return true if operate success, otherwise is false
     */
    public boolean createFolder(Context context, CloudEntry parentFolder, String folderName, int id, CloudListener cloudListener) {
        boolean isSuccess = false;
        // A name made only of slashes passes checkValidString and reaches the service as "".
        if (getServiceInstance() != null && context != null && CloudUtils.checkValidFolder(parentFolder) && CloudUtils.checkValidString(folderName) && cloudListener != null) {
            isSuccess = getServiceInstance().createFolder(context, parentFolder, CloudUtils.trimName(folderName), id, cloudListener);
        }
        return isSuccess;
    }

    /** createFolder, USE WITH CAUTION. It is suggested that use createFolder(Context context, CloudEntry parentFolder, String folderName, int id, CloudListener cloudListener) instead.
     * create a folder with the target name under an existed folder
     * @param context
     * @param parentFolderPath parent folder of the target folder
     * @param folderName name of the target folder
     * @param id request id. If you don't need to assign id for callback, you can just put any number be here and would not be used.
     * @param cloudListener CloudListener
     * @return true if operate success, otherwise is false
     */
    public boolean createFolder(Context context, String parentFolderPath, String folderName, int id, CloudListener cloudListener) {
        boolean isSuccess = false;
        if (getServiceInstance() != null && context != null && CloudUtils.checkValidString(folderName) && cloudListener != null) {
            isSuccess = getServiceInstance().createFolder(context, CloudUtils.trimPath(parentFolderPath), CloudUtils.trimName(folderName), id, cloudListener);
        }
        return isSuccess;
    }

    public boolean createSharedLink(Context context, CloudEntry cloudEntry, int id, CloudListener cloudListener) {
        boolean isSuccess = false;
        // Accepts only a non-folder entry of the current provider.
        if (getServiceInstance() != null && context != null && CloudUtils.checkValidFile(cloudEntry) && cloudListener != null) {
            isSuccess = getServiceInstance().createSharedLink(context, cloudEntry, id, cloudListener);
        }
        return isSuccess;
    }

    public boolean destroySharedLink(Context context, CloudEntry cloudEntry, int id, CloudListener cloudListener) {
        boolean isSuccess = false;
        // Same entry rule as createSharedLink.
        if (getServiceInstance() != null && context != null && CloudUtils.checkValidFile(cloudEntry) && cloudListener != null) {
            isSuccess = getServiceInstance().destroySharedLink(context, cloudEntry, id, cloudListener);
        }
        return isSuccess;
    }

    /**
     * sortCloudEntryList
     * sort CloudEntry List by sortBy
     * @param cloudEntryList
     * @param sortBy 1 = modified time ascending, 2 = modified time descending, 3 = file size ascending,
     *               4 = file size descending, 5 = name ascending, 6 = name descending
     * @return true if the list was sorted, otherwise is false
     */
    public static boolean sortCloudEntryList(ArrayList<CloudEntry> cloudEntryList, int sortBy) {
        boolean isSuccess = false;
        if (cloudEntryList != null) {
            switch (sortBy) {
            case 1:
                Collections.sort(cloudEntryList, CloudComparators.MODIFIED_TIME_ASC);
                isSuccess = true;
                break;
            case 2:
                Collections.sort(cloudEntryList, CloudComparators.MODIFIED_TIME_DESC);
                isSuccess = true;
                break;
            case 3:
                Collections.sort(cloudEntryList, CloudComparators.FILE_SIZE_ASC);
                isSuccess = true;
                break;
            case 4:
                Collections.sort(cloudEntryList, CloudComparators.FILE_SIZE_DESC);
                isSuccess = true;
                break;
            case 5:
                Collections.sort(cloudEntryList, CloudComparators.NAME_ALPHABET_ASC);
                isSuccess = true;
                break;
            case 6:
                Collections.sort(cloudEntryList, CloudComparators.NAME_ALPHABET_DESC);
                isSuccess = true;
                break;

            default:
                break;
            }
        }
        return isSuccess;
    }
}
