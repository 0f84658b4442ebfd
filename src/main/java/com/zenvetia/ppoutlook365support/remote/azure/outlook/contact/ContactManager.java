/*
 * Makes blocking Outlook contact REST calls through the Retrofit service returned by getContact().
 * Every request is authorized with a bearer header built from the shared static authResult token,
 * so authResult must already hold a token before any method runs. Reads return a ContentOfFolder
 * with the HTTP status and either contacts or folders; the delta-sync reads follow skip tokens and
 * append each later page to the first page's list. Exports resolve or create a folder path, then
 * create or update each contact, recording one ContactResult per attempt. Photo upload reads local
 * files into memory and sends their raw bytes.
 */
package com.zenvetia.ppoutlook365support.remote.azure.outlook.contact;

import android.net.Uri;
import android.util.Log;

import com.zenvetia.ppbasicsupport.Exceptions.RecordContentErrorException;
import com.zenvetia.ppbasicsupport.PPLog;
import com.zenvetia.ppoutlook365support.remote.azure.model.ContentOfFolder;
import com.zenvetia.ppoutlook365support.remote.retrofit.model.CreateContactBatch;
import com.zenvetia.ppoutlook365support.remote.retrofit.model.ExportContact;
import com.zenvetia.ppoutlook365support.remote.retrofit.model.Folder;
import com.zenvetia.ppoutlook365support.remote.retrofit.result.ContactResult;
import com.zenvetia.ppoutlook365support.remote.retrofit.result.ContactsResult;
import com.zenvetia.ppoutlook365support.remote.retrofit.result.FoldersResult;
import com.zenvetia.ppoutlook365support.util.UriUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

import static com.zenvetia.ppoutlook365support.remote.azure.AzureManager.authResult;
import static com.zenvetia.ppoutlook365support.remote.retrofit.RestfulManager.getContact;

/**
 * Keeps no state between calls apart from constant fields, so one instance can serve any number of
 * calls; every method blocks its thread on execute() until the server answers.
 */
public class ContactManager {

    /**
     * Tag used only by the Log.d calls; the PPLog calls use their own tags.
     */
    private static final String TAG = "contact manager";

    /**
     * The trailing space matters, because the access token is concatenated straight after it to
     * form the Authorization header value.
     */
    private final String authorizeHeader = "Bearer ";
    private final String SEARCH_TOP = "100";

    public ContactManager() {

    }

    /**
     * 抓第一頁的聯絡人
     *
     * @param folderId
     * @return
     */
    public ContentOfFolder getContentOfFolder(String folderId, final String aSkipCount, final String aTopCount, final String aFilter) {

        // Exactly one list is filled, depending on folderId: contacts when it is null or empty,
        // folders when it is given. A failed call leaves both lists unset and carries only a
        // status code.
        ContentOfFolder result = new ContentOfFolder();
        // 檢查folderId是否為null
        if (folderId == null || folderId.equals("")) {
            // null代表抓聯絡人最上層資料夾(Contact Folders)以外的聯絡人
            Call<ContactsResult> getContactCall = getContact().getContacts(authorizeHeader + authResult.getAccessToken(), aSkipCount, aTopCount, aFilter);
            // The skip, top and filter strings are used only in this branch and are passed to the
            // request as they are.
            try {
                Response<ContactsResult> contactsResultResponse = getContactCall.execute();
                if (contactsResultResponse.isSuccessful()) {
                    result.setStatusCode(contactsResultResponse.code());
                    result.setContact(contactsResultResponse.body().getValue());
                } else {
                    result.setStatusCode(contactsResultResponse.code());
                    return result;
                }
            } catch (IOException e) {
                Log.d(TAG, "getContentOfFolder: " + e.toString());
                // An IOException means no HTTP response came back, so 408 is recorded and callers
                // read every outcome through the status code.
                result.setStatusCode(408);
            }
        } else {
            // Only folderId goes into this request; aSkipCount, aTopCount and aFilter are ignored
            // in this branch.
            Call<FoldersResult> getfolderCall = getContact().getfolders(authorizeHeader + authResult.getAccessToken(), folderId);
            try {
                Response<FoldersResult> response = getfolderCall.execute();
                if (response.isSuccessful()) {
                    result.setStatusCode(response.code());
                    result.setFolder(response.body().getValue());
                } else {
                    result.setStatusCode(response.code());
                    return result;
                }
            } catch (IOException e) {
                result.setStatusCode(408);
            }
        }
        return result;
    }

    /**
     * 抓出所有的folder
     *
     * @param deltatoken
     * @return
     */
    public ContentOfFolder getSyncFolder(String deltatoken) {
        // The first page's folder list becomes the result list, and later pages are appended to
        // that same list.
        ContentOfFolder result = new ContentOfFolder();
        // The first request sends the caller's delta token and a null skip token.
        Call<FoldersResult> getSyncFolderCall = getContact().syncFolder(authorizeHeader + authResult.getAccessToken(), deltatoken, null);
        try {
            Response<FoldersResult> response = getSyncFolderCall.execute();
            if (response.isSuccessful()) {
                result.setStatusCode(response.code());
                result.setFolder(response.body().getValue());
                String skipcount;
                String newdeltatoken;
                Log.d(TAG, "getSyncFolder: " + response.body().get_$OdataDeltaLink19());
                Log.d(TAG, "getSyncFolder: " + response.body().get_$OdataNextLink178());
                // With neither a delta link nor a next link, the first page is the whole answer
                // and no paging happens.
                if (response.body().get_$OdataDeltaLink19() != null || response.body().get_$OdataNextLink178() != null) {

                    if (response.body().get_$OdataDeltaLink19() != null) {
                        // UriUtil pulls the $deltatoken query parameter out of the full delta link
                        // URL.
                        newdeltatoken = UriUtil.getQueryParams(Uri.parse(response.body().get_$OdataDeltaLink19()), "$deltatoken");
                    } else {
                        newdeltatoken = null;
                    }
                    if (response.body().get_$OdataNextLink178() != null) {

                        // Despite its name, skipcount holds the $skiptoken value taken from the
                        // next link, and a non-null value drives the paging loop.
                        skipcount = UriUtil.getQueryParams(Uri.parse(response.body().get_$OdataNextLink178()), "$skiptoken");

                    } else {
                        skipcount = null;
                    }
                    Log.d(TAG, "getSyncFolder: " + newdeltatoken + " " + skipcount);

                    // Unlike the contacts sync, each follow-up request here resends the caller's
                    // original deltatoken along with the newest skip token.
                    while (skipcount != null) {
                        Log.d(TAG, "getSyncFolder: " + newdeltatoken + " " + skipcount);
                        response = getContact().syncFolder(authorizeHeader + authResult.getAccessToken(), deltatoken, skipcount).execute();
                        if (response.isSuccessful()) {
                            for (int i = 0; i < response.body().getValue().size(); i++) {
                                // Adds to the list stored by setFolder on the first page, so the
                                // result grows in page order.
                                result.getFolder().add(response.body().getValue().get(i));
                            }
                        } else {
                            // A failed page ends paging; folders gathered from earlier pages stay
                            // in the result.
                            result.setStatusCode(response.code());
                            skipcount = null;
                            newdeltatoken = null;
                            break;
                        }
                        if (response.body().get_$OdataDeltaLink19() != null) {
                            newdeltatoken = UriUtil.getQueryParams(Uri.parse(response.body().get_$OdataDeltaLink19()), "$deltatoken");
                        } else {
                            newdeltatoken = null;
                        }
                        if (response.body().get_$OdataNextLink178() != null) {
                            skipcount = UriUtil.getQueryParams(Uri.parse(response.body().get_$OdataNextLink178()), "$skiptoken");
                        } else {
                            skipcount = null;
                        }
                        Log.d(TAG, "getSyncContactsOfFoldersss: " + newdeltatoken + " " + skipcount);
                    }
                }
                // response is the last page fetched, so the status comes from the final request.
                // For example, a first page of 200 followed by a second page of 500 gives 500,
                // with the first page's folders still in the list.
                result.setStatusCode(response.code());
            } else {
                result.setStatusCode(response.code());
                return result;
            }
        } catch (IOException e) {
            Log.d(TAG, "getContentOfFolder: " + e.toString());
            // A follow-up page that throws also lands here, and it keeps the folders already
            // appended.
            result.setStatusCode(408);
        }
        return result;
    }

    /**
     * 同步抓出聯絡人
     *
     * @param folderId
     * @return
     */
    public ContentOfFolder getSyncContactsOfFolder(String folderId, String deltatoken) {

        // Only a named folder sends a request. A null or empty folderId returns the newly
        // created result without a status code or contacts.
        ContentOfFolder result = new ContentOfFolder();
        // 檢查folderId是否為null
        if (folderId != null && !folderId.equals("")) {
            // The delta request names the folder in its path, so it needs the folder's id.
            Call<ContactsResult> getContactCall = getContact().syncContacts(authorizeHeader + authResult.getAccessToken(), folderId, deltatoken, null);
            try {
                String skipcount;
                String newdeltatoken;
                // The first request sends the caller's delta token and a null skip token.
                Response<ContactsResult> contactsResultResponse = getContactCall.execute();
                if (contactsResultResponse.isSuccessful()) {
                    result.setStatusCode(contactsResultResponse.code());
                    result.setContact(contactsResultResponse.body().getValue());
                    Log.d(TAG, "getSyncContactsOfFolder: " + contactsResultResponse.body().get_$OdataDeltaLink19());
                    // With neither link present, the first page's contacts are the full result.
                    if (contactsResultResponse.body().get_$OdataDeltaLink19() != null || contactsResultResponse.body().get_$OdataNextLink178() != null) {
                        if (contactsResultResponse.body().get_$OdataDeltaLink19() != null) {
                            newdeltatoken = UriUtil.getQueryParams(Uri.parse(contactsResultResponse.body().get_$OdataDeltaLink19()), "$deltatoken");
                        } else {
                            newdeltatoken = null;
                        }
                        if (contactsResultResponse.body().get_$OdataNextLink178() != null) {
                            skipcount = UriUtil.getQueryParams(Uri.parse(contactsResultResponse.body().get_$OdataNextLink178()), "$skiptoken");

                        } else {
                            skipcount = null;
                        }
                        // This loop runs only while a skip token is present. Each
                        // request passes the newest delta and skip tokens from the previous
                        // response.
                        while (skipcount != null) {
                            Log.d(TAG, "getSyncContactsOfFolder: " + newdeltatoken + " " + skipcount);
                            contactsResultResponse = getContact().syncContacts(authorizeHeader + authResult.getAccessToken(), folderId, newdeltatoken, skipcount).execute();
                            if (contactsResultResponse.isSuccessful()) {
                                for (int i = 0; i < contactsResultResponse.body().getValue().size(); i++) {
                                    // Adds to the list stored by setContact on the first page, so
                                    // pages accumulate in order.
                                    result.getContact().add(contactsResultResponse.body().getValue().get(i));
                                }
                            } else {
                                // A failed page stops paging and keeps the contacts gathered so
                                // far.
                                result.setStatusCode(contactsResultResponse.code());
                                skipcount = null;
                                newdeltatoken = null;
                                break;
                            }
                            if (contactsResultResponse.body().get_$OdataDeltaLink19() != null) {
                                newdeltatoken = UriUtil.getQueryParams(Uri.parse(contactsResultResponse.body().get_$OdataDeltaLink19()), "$deltatoken");
                            } else {
                                newdeltatoken = null;
                            }
                            if (contactsResultResponse.body().get_$OdataNextLink178() != null) {
                                skipcount = UriUtil.getQueryParams(Uri.parse(contactsResultResponse.body().get_$OdataNextLink178()), "$skiptoken");
                            } else {
                                skipcount = null;
                            }
                            Log.d(TAG, "getSyncContactsOfFoldersss: " + newdeltatoken + " " + skipcount);
                        }
                    }
                    // The status comes from the last response fetched. For example, 200 then 200
                    // gives 200, and 200 then 401 gives 401.
                    result.setStatusCode(contactsResultResponse.code());
                } else {
                    result.setStatusCode(contactsResultResponse.code());
                    return result;
                }
            } catch (IOException e) {
                Log.d(TAG, "getContentOfFolder: " + e.toString());
                // An I/O failure on any page, including a later one, reports 408 and keeps the
                // contacts already gathered.
                result.setStatusCode(408);
            }
        }
        return result;
    }

    /**
     * 在特定資料夾建立多筆聯絡人
     *
     * @param folderNames
     * @param exportContacts
     * @return
     */
    public ArrayList<ContactResult> exportContacts(ArrayList<String> folderNames, ArrayList<ExportContact> exportContacts) {

        // Holds one entry for each folder step that threw and one for each contact attempt. It is
        // returned early when a folder lookup or folder creation fails over HTTP.
        ArrayList<ContactResult> result = new ArrayList<>();
        // Id of the folder resolved in the previous step. Null means the lookup and creation act
        // at the top level of the contact folders.
        String folderID = null;
        // 依序在上一層Folder下找出或建立各層Folder
        for (String name : folderNames) {

            try {
                // OData字串中的單引號需以兩個單引號表示
                String filterName = name.replace("'", "''");
                Response<FoldersResult> getFolderResponse;
                if (folderID == null) {
                    // A top-level lookup with a contains filter. For example, the name Bob's
                    // becomes contains(displayName,'Bob''s').
                    getFolderResponse = getContact().getfolder(authorizeHeader + authResult.getAccessToken(), "contains(displayName,'" + filterName + "')").execute();
                } else {
                    getFolderResponse = getContact().getfolder(authorizeHeader + authResult.getAccessToken(), folderID, "contains(displayName,'" + filterName + "')").execute();
                }
                String findFolderID = null;
                if (getFolderResponse.isSuccessful()) {
                    Log.d(TAG, "exportContacts: " + getFolderResponse.body().getValue().size());
                    for (int i = 0; i < getFolderResponse.body().getValue().size(); i++) {
                        Log.d(TAG, "exportContacts: finding" + getFolderResponse.body().getValue().get(i).getDisplayName());
                        // contains can match names that only include the text, so an exact
                        // comparison picks the folder. If several match exactly, the last one in
                        // the list wins.
                        if (getFolderResponse.body().getValue().get(i).getDisplayName().equals(name)) {
                            findFolderID = getFolderResponse.body().getValue().get(i).getId();
                            Log.d(TAG, "exportContacts: find");
                        }
                    }

                    Log.d(TAG, "exportContacts: find" + findFolderID);
                } else {
                    // A failed lookup ends the whole export, and no contacts are sent.
                    return result;
                }
                if (findFolderID == null) {
                    // No exact match was found, so a folder with this name is created under the
                    // current folderID, or at the top level when folderID is null.
                    Folder createfolder = new Folder();
                    createfolder.setDisplayName(name);
                    Response<Folder> getcreateFolderResponse;
                    if (folderID == null) {
                        getcreateFolderResponse = getContact().createFolder(authorizeHeader + authResult.getAccessToken(), createfolder).execute();
                    } else {
                        getcreateFolderResponse = getContact().createFolder(authorizeHeader + authResult.getAccessToken(), folderID, createfolder).execute();
                    }
                    if (getcreateFolderResponse.isSuccessful()) {
                        // The new folder becomes the parent for the next name in folderNames.
                        folderID = getcreateFolderResponse.body().getId();
                        Log.d(TAG, "exportContacts: set" + folderID);
                    } else {
                        return result;
                    }
                } else {
                    Log.d(TAG, "exportContacts: set" + findFolderID);
                    folderID = findFolderID;
                }
            } catch (Exception e) {
                // An exception adds a 400 entry and moves on with folderID unchanged, so the next
                // name is looked up under the last folder that resolved.
                ContactResult contactResult = new ContactResult();
                contactResult.setCode(400);
                result.add(contactResult);
            }
        }

        // A contact with an id is updated in place. A contact without one is created in its own
        // parent folder when it has one, and otherwise in the folder resolved above.
        for (ExportContact contact : exportContacts) {
            Call<ContactResult> exportContactsCall;
            // 檢查是否取得物件ID
            if (contact.getId() != null) {
                // 進行編輯動作
                exportContactsCall = getContact().updateContact(authorizeHeader + authResult.getAccessToken(), contact.getId(), contact);
            } else {
                // 進行新建動作
                if (contact.getParentFolderId() == null) {

                    exportContactsCall = getContact().createContact(authorizeHeader + authResult.getAccessToken(), folderID, contact);
                } else {
                    exportContactsCall = getContact().createContact(authorizeHeader + authResult.getAccessToken(), contact.getParentFolderId(), contact);
                }
            }
            try {
                Response<ContactResult> response = exportContactsCall.execute();
                // A failed response gets a fresh ContactResult that holds only the status code.
                ContactResult contactResult = response.isSuccessful() ? response.body() : new ContactResult();
                contactResult.setCode(response.code());
                result.add(contactResult);
                // The first HTTP failure stops the export. For example, with three contacts where
                // the second returns 404, the result ends with two entries and the third contact
                // is never sent.
                if (!response.isSuccessful()) {
                    return result;
                }
            } catch (Exception e) {
                // An exception, unlike an HTTP failure, records 400 and goes on to the next
                // contact.
                ContactResult contactResult = new ContactResult();
                contactResult.setCode(400);
                result.add(contactResult);
            }
        }
        return result;
    }

    /**
     * 在特定資料夾建立多筆聯絡人
     *
     * @param exportContacts
     * @return
     */
    public ArrayList<ContactResult> exportContacts(ArrayList<ExportContact> exportContacts, String folderID) {

        // Follows the same per-contact rules as the folder-path overload, but the fallback folder
        // comes from the caller instead of a folder walk.
        ArrayList<ContactResult> result = new ArrayList<>();

        for (ExportContact contact : exportContacts) {
            Call<ContactResult> exportContactsCall;
            // 檢查是否取得物件ID
            if (contact.getId() != null) {
                // 進行編輯動作
                exportContactsCall = getContact().updateContact(authorizeHeader + authResult.getAccessToken(), contact.getId(), contact);
            } else {
                // 進行新建動作
                if (contact.getParentFolderId() == null) {

                    // Used only when the contact has neither an id nor its own parent folder id.
                    exportContactsCall = getContact().createContact(authorizeHeader + authResult.getAccessToken(), folderID, contact);
                } else {
                    exportContactsCall = getContact().createContact(authorizeHeader + authResult.getAccessToken(), contact.getParentFolderId(), contact);
                }
            }
            try {
                Response<ContactResult> response = exportContactsCall.execute();
                ContactResult contactResult = response.isSuccessful() ? response.body() : new ContactResult();
                contactResult.setCode(response.code());
                result.add(contactResult);
                // The first HTTP failure stops the loop, so later contacts are not sent.
                if (!response.isSuccessful()) {
                    return result;
                }
            } catch (Exception e) {
                ContactResult contactResult = new ContactResult();
                contactResult.setCode(400);
                result.add(contactResult);
            }
        }
        return result;
    }

    /**
     * 建立多筆聯絡人
     *
     * @param exportContacts
     * @return
     */
    public ArrayList<ContactResult> exportContacts(ArrayList<ExportContact> exportContacts) {
        // Each contact always adds exactly one entry, because neither HTTP failures nor exceptions
        // stop the loop.
        ArrayList<ContactResult> result = new ArrayList<>();
        for (ExportContact contact : exportContacts) {
            Call<ContactResult> exportContactsCall;
            // 檢查是否取得物件ID
            if (contact.getId() != null) {
                // 進行編輯動作
                exportContactsCall = getContact().updateContact(authorizeHeader + authResult.getAccessToken(), contact.getId(), contact);
            } else {
                // 進行新建動作
                exportContactsCall = getContact().createContact(authorizeHeader + authResult.getAccessToken(), contact);
            }
            try {
                Response<ContactResult> response = exportContactsCall.execute();
                int statusCode = response.code();
                // Only 200 and 201 are treated as success; any other code, including other 2xx
                // codes, takes the error branch.
                if (statusCode == 200 || statusCode == 201) {
                    response.body().setCode(statusCode);
                    // Successful entries carry an empty message, so every entry has a message set.
                    response.body().setMessage("");
                    result.add(response.body());
                    if (!response.isSuccessful()) {
                        return result;
                    }
                } else {
                    // The server's error text becomes the entry's message next to the status code,
                    // and the loop then goes on to the next contact.
                    ResponseBody response_er = response.errorBody();
                    // 錯誤內容只能讀取一次
                    String errorMessage = response_er.string();
                    PPLog.debugLog("DaleDebug20190709", errorMessage);
                    PPLog.debugLog("DaleDebug20190709", "error code = " + statusCode);
                    ContactResult contactResult = new ContactResult();
                    contactResult.setCode(statusCode);
                    contactResult.setMessage(errorMessage);
                    result.add(contactResult);
                }
            } catch (Exception e) {
                ContactResult contactResult = new ContactResult();
                contactResult.setCode(400);
                // The exception's own message is kept, and the code is fixed at 400 whatever the
                // cause.
                contactResult.setMessage(e.getMessage());
                result.add(contactResult);
            }
        }
        return result;
    }

    /**
     * 上傳Contact的Photo
     *
     * @param ContactIdList
     * @param PhotoPathList
     * @throws RecordContentErrorException
     */
    public void updateContactPhoto(ArrayList<String> ContactIdList, ArrayList<String> PhotoPathList) throws RecordContentErrorException {

        // Ids and photo paths are paired by position. An id with no path at its position is
        // skipped, and so is one whose file does not exist.
        for (String id : ContactIdList) {
            byte[] photoByte;
            // indexOf returns the first occurrence, so a repeated id reuses the first one's path.
            // For example, ids a, b, a with paths p1, p2, p3 upload p1 twice and never p3.
            int photoIndex = ContactIdList.indexOf(id);
            if (photoIndex >= 0 && photoIndex < PhotoPathList.size()) {
                File photoFile = new File(PhotoPathList.get(photoIndex));
                if(!photoFile.exists()){
                    continue;
                }
                InputStream inputStream;
                // 開啟檔案
                try {
                    // The existence check passed, so a failure to open is raised as
                    // RecordContentErrorException and ends the remaining uploads.
                    inputStream = new FileInputStream(photoFile);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    throw new RecordContentErrorException(e.getMessage());
                }
                try {
                    // available() serves as the file size here. The limit is 4 * 1024 * 1024 =
                    // 4,194,304 bytes, and a file of exactly that size is rejected.
                    if (inputStream.available() < 4 * 1024 * 1024) {
                        photoByte = new byte[inputStream.available()];
                    } else {
                        closeQuietly(inputStream);
                        throw new RecordContentErrorException("Photo Size too lage! It must be smaller than 4MB!");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    closeQuietly(inputStream);
                    throw new RecordContentErrorException(e.getMessage());
                }
                // 讀取檔案
                try {
                    // read can return fewer bytes than asked for, so the loop keeps going until
                    // the buffer is full or the stream ends.
                    int offset = 0;
                    int count;
                    while (offset < photoByte.length
                            && (count = inputStream.read(photoByte, offset, photoByte.length - offset)) != -1) {
                        offset += count;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    closeQuietly(inputStream);
                    throw new RecordContentErrorException(e.getMessage());
                }
                // 關閉檔案
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    throw new RecordContentErrorException(e.getMessage());
                }

                // The photo is sent as raw bytes with a generic binary media type.
                RequestBody requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), photoByte);
                try {
                    Response ProfilePhoto;
                    Call updateContactPhotoCall = getContact().uploadImage(authorizeHeader + authResult.getAccessToken(), id, requestBody);
                    PPLog.debugLog("DaleDebug20190717", "request = " + updateContactPhotoCall.request().url());
                    ProfilePhoto = updateContactPhotoCall.execute();
                    PPLog.debugLog("DaleDebug20190717", "Obj = " + ProfilePhoto);
                    // Any non-successful response throws, which ends the loop. Photos uploaded for
                    // earlier ids stay uploaded.
                    if (ProfilePhoto.isSuccessful()) {
                        PPLog.debugLog("DaleDebug20190723","大頭貼已經更新");
                    } else {
                        throw new RecordContentErrorException("Error to upload ProfilePhoto");
                    }
                } catch (Exception e) {
                    // This also catches the exception thrown just above and rewraps it with the
                    // same message, so every upload failure reaches the caller as
                    // RecordContentErrorException.
                    throw new RecordContentErrorException(e.getMessage());
                }
            }
        }
    }

    /**
     * Swallows any failure to close, so the exception the caller sees is the one that caused the
     * early exit.
     */
    private static void closeQuietly(InputStream inputStream) {
        try {
            inputStream.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * Returns the parsed body only on a successful response. An exception and an HTTP error both
     * give null, so the caller cannot tell them apart.
     */
    public FoldersResult createContactBatch(CreateContactBatch createContactBatch) {
        Response<FoldersResult> getCreateContactResponse = null;

        try {
            // The host and content-type header values are fixed strings sent with every batch.
            getCreateContactResponse = getContact().createContactBatch(authorizeHeader + authResult.getAccessToken(), "outlook.office.com", "multipart/mixed; boundary=batch_<batchId>", createContactBatch).execute();
        } catch (Exception e) {
        }

        if (getCreateContactResponse != null) {
            if (getCreateContactResponse.isSuccessful()) {
                return getCreateContactResponse.body();
            }
        }
        return null;
    }


    /**
     * A null folderID creates the folder at the top level, and any other value creates it under
     * that folder. Returns null on any exception or HTTP failure.
     */
    public Folder createFolder(String folderID, Folder modifyFolder) {
        Response<Folder> getCreateFolderResponse = null;

        try {
            if (folderID == null) {
                getCreateFolderResponse = getContact().createFolder(authorizeHeader + authResult.getAccessToken(), modifyFolder).execute();
            } else {
                getCreateFolderResponse = getContact().createFolder(authorizeHeader + authResult.getAccessToken(), folderID, modifyFolder).execute();
            }
        } catch (Exception e) {
        }

        if (getCreateFolderResponse != null) {
            if (getCreateFolderResponse.isSuccessful()) {
                return getCreateFolderResponse.body();
            }
        }
        return null;
    }
}
