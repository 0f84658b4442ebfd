/*
 * Abstract contract for one cloud service, in which each operation takes a Context, a
 * caller-chosen id and a CloudListener. Entries are addressed in three ways across the overloads:
 * by a CloudEntry already fetched, by a parent folder path plus a name, or by the service's entry
 * id. Login and logout also park their context, id and listener in the protected fields, and since
 * there is one set of fields, a second login started before the first ends replaces what the first
 * stored.
 */
package com.zenvetia.cloudstorage;

import android.content.Context;

/**
 * One cloud service. CloudStorageManager passes checked arguments on; each method returns false
 * when the request was not started, otherwise the outcome reaches the listener.
 */
public abstract class CloudBase {
    /**
     * Set by CloudStorageManager.login/logout for CloudStorageActivity, which reports to the
     * listener when it ends.
     */
    protected Context mContextForAuthForLogin;
    /**
     * Caller's request number for the pending login or logout, the same kind of id every other
     * method takes.
     */
    protected int mIdForLogin;
    /**
     * Listener of the pending login or logout; it stays referenced here until replaced.
     */
    protected CloudListener mCloudListenerForLogin;

    protected abstract boolean isLoggedIn(Context context);

    /**
     * Varargs, so a service can take as many key strings as it needs; getKey reads them back as an
     * array.
     */
    protected abstract boolean setKey(Context context, String... key);

    protected abstract String[] getKey(Context context);

    /**
     * Sets tokens directly rather than through login; getAccessToken reads back the stored ones as
     * an array.
     */
    protected abstract boolean setAccessTokenManually(Context context, String... accessToken);

    protected abstract String[] getAccessToken(Context context);

    protected abstract boolean login(Context contextForUI, Context contextForAuth, int id, CloudListener cloudListener);

    protected abstract boolean logout(Context context, int id, CloudListener cloudListener);

    protected abstract boolean getDriveInfo(Context context, int id, CloudListener cloudListener);

    protected abstract boolean listFiles(Context context, CloudEntry folder, String extFilter, int id, CloudListener cloudListener);

    /**
     * These three overloads locate a file by parent CloudEntry, by parent path, or by the entry id
     * alone.
     */
    protected abstract boolean getFile(Context context, CloudEntry parentFolder, String fileName, int id, CloudListener cloudListener);

    protected abstract boolean getFile(Context context, String parentFolderPath, String fileName, int id, CloudListener cloudListener);

    protected abstract boolean getFile(Context context, String cloudEntryId, int id, CloudListener cloudListener);

    /**
     * targetFilePath is the local destination; the source is a CloudEntry here or an entry id in
     * the next overload.
     */
    protected abstract boolean downloadFile(Context context, String targetFilePath, CloudEntry sourceFile, int id, CloudListener cloudListener);

    protected abstract boolean downloadFile(Context context, String targetFilePath, String cloudEntryId, int id, CloudListener cloudListener);

    protected abstract boolean uploadFile(Context context, CloudEntry targetParentFolder, String targetFileName, String sourceFilePath, int id, CloudListener cloudListener);

    protected abstract boolean directUploadFile(Context context, CloudEntry targetParentFolder, String targetFileName, String sourceFilePath, int id, CloudListener cloudListener);

    protected abstract boolean deleteFile(Context context, CloudEntry file, int id, CloudListener cloudListener);

    /**
     * Folders are looked up or created under a parent given either as a CloudEntry or as a path.
     */
    protected abstract boolean getFolder(Context context, CloudEntry parentFolder, String folderName, int id, CloudListener cloudListener);

    protected abstract boolean getFolder(Context context, String parentFolderPath, String folderName, int id, CloudListener cloudListener);

    protected abstract boolean createFolder(Context context, CloudEntry parentFolder, String folderName, int id, CloudListener cloudListener);

    protected abstract boolean createFolder(Context context, String parentFolderPath, String folderName, int id, CloudListener cloudListener);

    protected abstract boolean createSharedLink(Context context, CloudEntry cloudEntry, int id, CloudListener cloudListener);

    protected abstract boolean destroySharedLink(Context context, CloudEntry cloudEntry, int id, CloudListener cloudListener);
}
