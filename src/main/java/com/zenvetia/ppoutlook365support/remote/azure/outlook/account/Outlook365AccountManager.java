/*
 * Wraps blocking remote calls for the signed-in account's contacts and contact folders. It covers
 * reading the user profile, creating or updating contacts, finding or creating a folder path,
 * paging through delta sync results and listing folders and contacts. Every request carries a
 * bearer header built from the access token in AzureManager.authResult, so that result must be set
 * before any public method runs. Each public method waits on Retrofit's execute(), so the calling
 * thread blocks until the reply arrives. Outcomes come back as model objects carrying the HTTP
 * status; 400 marks an exception during a contact write and 408 an I/O failure during listing or
 * sync.
 */
package com.zenvetia.ppoutlook365support.remote.azure.outlook.account;

import android.net.Uri;
import android.util.Log;

import com.zenvetia.ppbasicsupport.PPLog;
import com.zenvetia.ppoutlook365support.remote.azure.AzureManager;
import com.zenvetia.ppoutlook365support.remote.azure.model.ContentOfFolder;
import com.zenvetia.ppoutlook365support.remote.retrofit.RestfulManager;
import com.zenvetia.ppoutlook365support.remote.retrofit.model.CreateContactBatch;
import com.zenvetia.ppoutlook365support.remote.retrofit.model.ExportContact;
import com.zenvetia.ppoutlook365support.remote.retrofit.model.Folder;
import com.zenvetia.ppoutlook365support.remote.retrofit.model.UserInfo;
import com.zenvetia.ppoutlook365support.remote.retrofit.result.ContactResult;
import com.zenvetia.ppoutlook365support.remote.retrofit.result.ContactsResult;
import com.zenvetia.ppoutlook365support.remote.retrofit.result.FoldersResult;
import com.zenvetia.ppoutlook365support.util.UriUtil;

import java.io.IOException;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Instances hold only constants, and the token is read from static state on every call, so a token
 * refreshed between calls is picked up without rebuilding this object.
 */
public class Outlook365AccountManager {
    private static final String TAG = "account manager";
    /**
     * Prefix joined directly to the access token, so "Bearer " plus "abc" gives the header "Bearer
     * abc"; the trailing space is what separates the scheme from the token.
     */
    private final String authorizeHeader = "Bearer ";
    /**
     * Page size sent as a string on each contact listing request, so getContentOfFolder asks for
     * up to 100 contacts per page.
     */
    private final String SEARCH_TOP = "100";

    public Outlook365AccountManager(){
    }

    /**
     * Returns the parsed profile only for a 2xx reply; a non-2xx status or an IOException both
     * yield null, so callers must treat null as failure.
     */
    public UserInfo getUserInfo(String email) {
        RestfulManager.getUser();
        Call<UserInfo> resultCall = RestfulManager.getUser().getUser(authorizeHeader + AzureManager.authResult.getAccessToken());
        try {
            PPLog.traceLog("TraceDebug20190717", "getUserInfo call = " + resultCall.request().url());
            // execute() runs the request synchronously and throws IOException on network failure,
            // which the catch below turns into a null return.
            Response<UserInfo> response = resultCall.execute();
            if(response.isSuccessful()) {
                PPLog.traceLog("TraceDebug20190717", "getUserInfo.isExecuted? = " + resultCall.isExecuted());
                PPLog.traceLog("TraceDebug20190717", "getUserInfo.isCanceled? = " + resultCall.isCanceled());
                PPLog.traceLog("TraceDebug20190717", "getUserInfo = " + response.body());
                return response.body();
            }
        } catch(IOException e) {
            Log.d(TAG, "getContentOfFolder: " + e.toString());
        }
        return null;
    }

    /**
     * Writes each contact in input order: one with an id is updated under that id, one without is
     * created in the default contacts location. Each reply adds one entry carrying its HTTP code.
     * The first non-2xx reply stops the loop, so for three contacts where the second gets 404, the
     * list has two entries and the third is never sent. An exception instead adds a 400 entry and
     * moves on to the next contact.
     */
    public ArrayList<ContactResult> exportContacts(ArrayList<ExportContact> targetContact) {
        ArrayList<ContactResult> result = new ArrayList<>();
        for(ExportContact temp : targetContact) {
            Call<ContactResult> resultCall ;
            if(temp.getId() != null) {
                resultCall = RestfulManager.getContact().updateContact(authorizeHeader + AzureManager.authResult.getAccessToken(), temp.getId(), temp);
            }
            else {
                resultCall = RestfulManager.getContact().createContact(authorizeHeader + AzureManager.authResult.getAccessToken(), temp);
            }
            try {
                Response<ContactResult> respon = resultCall.execute();
                // The body is read only on success; on failure an empty ContactResult stands in so
                // the status code can still be recorded.
                ContactResult contactResult = respon.isSuccessful() ? respon.body() : new ContactResult();
                contactResult.setCode(respon.code());
                result.add(contactResult);
                if(!respon.isSuccessful())
                    return result;

            }catch (Exception e){
                ContactResult contactResult = new ContactResult();
                contactResult.setCode(400);


                result.add(contactResult);



            }
        }
        return result;
    }
    /**
     * Treats folders as a path from the top level down, e.g. ["Work","Clients"] finds or creates
     * "Work" at the top, then "Clients" inside it. New contacts with no parent folder of their own
     * go into the last folder reached. With an empty path, folderId stays null.
     */
    public ArrayList<ContactResult> exportContacts(ArrayList<String> folders,ArrayList<ExportContact> targetContact) {
        ArrayList<ContactResult> result = new ArrayList<ContactResult>();
        String folderId= null;

        // Walks the folder path, finding or creating each folder under the previous one
        for(String f : folders){

            try {
                Response<FoldersResult> respon;

                // The first level is searched at the top level; each later level is searched only
                // inside the folder found or created for the previous name.
                if(folderId==null)
                    respon = RestfulManager.getContact().getfolder(authorizeHeader + AzureManager.authResult.getAccessToken(), "contains(displayName,'"+escapeODataString(f)+"')").execute();
                else
                    respon = RestfulManager.getContact().getfolder(authorizeHeader + AzureManager.authResult.getAccessToken(),folderId, "contains(displayName,'"+escapeODataString(f)+"')").execute();


                // A failed search returns at once with no contact entries, so no contacts are
                // sent.
                if (respon.isSuccessful()) {
                    Log.d(TAG, "exportContacts: "+respon.body().getValue().size());
                    String tempId= null;
                    for(int i = 0 ; i< respon.body().getValue().size();i++){
                        Log.d(TAG, "exportContacts: finding"+respon.body().getValue().get(i).getDisplayName());
                        // The server filter is a substring match, so searching "Work" may also
                        // return "Homework"; only an exact display name is taken, and if several
                        // match exactly the last one in the list wins because the loop does not
                        // stop early.
                        if(respon.body().getValue().get(i).getDisplayName().equals(f)){
                            tempId = respon.body().getValue().get(i).getId();
                            Log.d(TAG, "exportContacts: find" );
                        }
                    }
                    Log.d(TAG, "exportContacts: find"+ tempId);
                    // No exact match means the folder is created under the current parent, and its
                    // new id becomes the parent for the next name.
                    if( tempId== null) {
                        Folder folder = new Folder();
                        folder.setDisplayName(f);
                        Response<Folder> folderRespon;
                        if (folderId == null)
                           folderRespon = RestfulManager.getContact().createFolder(authorizeHeader + AzureManager.authResult.getAccessToken(), folder).execute();
                        else
                            folderRespon = RestfulManager.getContact().createFolder(authorizeHeader + AzureManager.authResult.getAccessToken(), folderId, folder).execute();


                        // If creation fails, the method returns with no contact entries and sends
                        // none of the contacts.
                        if (!folderRespon.isSuccessful()) {
                            return result;
                        }

                        folderId = folderRespon.body().getId();
                        Log.d(TAG, "exportContacts: set" + folderId);


                    } else {folderId = tempId;

                    Log.d(TAG, "exportContacts: set" + folderId);
                    }
                }
                else
                    return result;

            }
            catch(Exception e){
                // An exception while resolving one level adds a 400 entry, then carries on with
                // the next name, with folderId keeping its value from the level before.
                ContactResult contactResult = new ContactResult();
                contactResult.setCode(400);

                result.add(contactResult);


            }

        }
        // Same write loop as the single-argument overload, except that creates are placed in a
        // folder instead of the default location.
        for(ExportContact temp : targetContact) {
            Call<ContactResult> resultCall ;
            if(temp.getId() != null) {
                resultCall = RestfulManager.getContact().updateContact(authorizeHeader + AzureManager.authResult.getAccessToken(), temp.getId(), temp);
            }
            else {
                // A contact's own parent folder id takes precedence; otherwise the folder resolved
                // from the path is used.
                if(temp.getParentFolderId()==null)
                    resultCall = RestfulManager.getContact().createContact(authorizeHeader + AzureManager.authResult.getAccessToken(),folderId,temp);
                else
                    resultCall = RestfulManager.getContact().createContact(authorizeHeader + AzureManager.authResult.getAccessToken(), temp.getParentFolderId(),temp);

            }
            try {
                Response<ContactResult> respon = resultCall.execute();
                ContactResult contactResult = respon.isSuccessful() ? respon.body() : new ContactResult();
                contactResult.setCode(respon.code());
                result.add(contactResult);
                if(!respon.isSuccessful())
                    return result;

            }catch (Exception e){
                ContactResult contactResult = new ContactResult();
                contactResult.setCode(400);


                result.add(contactResult);



            }
        }
        return result;
    }

    // Escapes single quotes for use inside an OData string literal
    private static String escapeODataString(String value) {
        // Doubling the quote keeps the name inside the contains(displayName,'...') literal, so
        // "O'Brien" becomes "O''Brien"; null is passed through unchanged.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Same write loop again, with the folder for new contacts chosen by precedence: the contact's
     * own parent folder id first, then defaultParentFolderId.
     */
    public ArrayList<ContactResult> exportContacts(ArrayList<ExportContact> targetContact,String defaultParentFolderId) {
        ArrayList<ContactResult> result = new ArrayList<>();
        for(ExportContact temp : targetContact) {
            Call<ContactResult> resultCall ;
            if(temp.getId() != null) {
                resultCall = RestfulManager.getContact().updateContact(authorizeHeader + AzureManager.authResult.getAccessToken(), temp.getId(), temp);
            }
            else {
                if(temp.getParentFolderId()==null)
                    resultCall = RestfulManager.getContact().createContact(authorizeHeader + AzureManager.authResult.getAccessToken(), defaultParentFolderId, temp);
                else
                    resultCall = RestfulManager.getContact().createContact(authorizeHeader + AzureManager.authResult.getAccessToken(), temp.getParentFolderId(), temp);
            }
            try {
                Response<ContactResult> respon = resultCall.execute();
                ContactResult contactResult = respon.isSuccessful() ? respon.body() : new ContactResult();
                contactResult.setCode(respon.code());
                result.add(contactResult);
                if(!respon.isSuccessful())
                    return result;

            }catch (Exception e){
                ContactResult contactResult = new ContactResult();
                contactResult.setCode(400);


                result.add(contactResult);



            }
        }
        return result;
    }
    /**
     * lastDeltoken comes from an earlier sync round and may be null for a full sync. Only a named
     * folder is asked for, as the delta request names the folder in its path.
     */
    public ContentOfFolder getSyncContactsOfFolder(String folderId,String lastDeltoken){
        // With a null or empty folder id, this fresh object is returned without any request being
        // made.
        ContentOfFolder result = new ContentOfFolder();
        String deltaToken = null;
        String skiptoken= null;
        if(folderId != null && !folderId.equals("")) {
            Call<ContactsResult> resultCall = null;

            try {
                // The first page sends the caller's token and no skip token.
                resultCall = RestfulManager.getContact().syncContacts(authorizeHeader + AzureManager.authResult.getAccessToken(), folderId, lastDeltoken, null);

                Response<ContactsResult> respon = resultCall.execute();

                if (respon.isSuccessful()) {

                    result.setStatusCode(respon.code());
                    result.setContact(respon.body().getValue());

                    Log.d(TAG, "getSyncContactsOfFolder: "+respon.body().get_$OdataDeltaLink19());
                    // A reply carries a delta link when it is the last page or a next link when
                    // more pages follow; the tokens are read from the $deltatoken and $skiptoken
                    // query parameters of those links.
                    if(respon.body().get_$OdataDeltaLink19()!= null || respon.body().get_$OdataNextLink178() !=null){

                        if(respon.body().get_$OdataDeltaLink19()!= null)
                            deltaToken = UriUtil.getQueryParams(Uri.parse(respon.body().get_$OdataDeltaLink19()),"$deltatoken");
                        if(respon.body().get_$OdataNextLink178() !=null)
                            skiptoken = UriUtil.getQueryParams(Uri.parse(respon.body().get_$OdataNextLink178()),"$skiptoken");

                        // Loops while the last page gave a next link. Each
                        // page's contacts are appended to the list set from the first page, and
                        // both tokens are taken from the query strings of those links.
                        while (skiptoken != null) {
                            Log.d(TAG, "getSyncContactsOfFolder: "+deltaToken +" " +skiptoken);
                            // Later pages send the delta token taken from the previous page
                            // together with the current skip token.
                            respon = RestfulManager.getContact().syncContacts(authorizeHeader + AzureManager.authResult.getAccessToken(), folderId, deltaToken,skiptoken).execute();
                            if (respon.isSuccessful()) {
                                for (int i = 0; i < respon.body().getValue().size(); i++) {
                                    result.getContact().add(respon.body().getValue().get(i));
                                }
                                // Both tokens are reset to null when a page lacks the matching
                                // link, so a page with no next link ends the loop.
                                if(respon.body().get_$OdataDeltaLink19()!= null)
                                    deltaToken = UriUtil.getQueryParams(Uri.parse(respon.body().get_$OdataDeltaLink19()),"$deltatoken");
                                else
                                    deltaToken = null;
                                if(respon.body().get_$OdataNextLink178() !=null)
                                    skiptoken = UriUtil.getQueryParams(Uri.parse(respon.body().get_$OdataNextLink178()),"$skiptoken");
                                else
                                    skiptoken = null;
                                Log.d(TAG, "getSyncContactsOfFoldersss: "+deltaToken +" " +skiptoken);
                            }
                            else {
                                // A failed page ends paging by clearing the skip token, records
                                // that failure's code, and keeps the contacts already gathered.
                                deltaToken = null;
                                skiptoken = null;
                                result.setStatusCode(respon.code());
                            }

                        }
                    }

                    // The status ends as the code of the last response, so a failure on a later
                    // page replaces the first page's 2xx code.
                    result.setStatusCode(respon.code());

                } else {
                    result.setStatusCode(respon.code());

                }
            } catch (IOException e) {
                Log.d(TAG, "getContentOfFolder: " + e.toString());
                // 408 is set for an I/O failure; any contacts already appended from earlier pages
                // stay in the result.
                result.setStatusCode(408);

            }
            return result;
        }
        return result;

    }
    /**
     * Pages through folder changes for the whole account in the same way as the contact sync,
     * starting from the caller's token and gathering every page's folders into one list.
     */
    public ContentOfFolder getSyncFolder(String lastDeltoken){
        ContentOfFolder result = new ContentOfFolder();
        String deltaToken = null;
        String skiptoken= null;
        Call<FoldersResult> resultCall = null;

        try {

            resultCall = RestfulManager.getContact().syncFolder(authorizeHeader + AzureManager.authResult.getAccessToken(), lastDeltoken, null);
            Response<FoldersResult> respon = resultCall.execute();

            if (respon.isSuccessful()) {

                result.setStatusCode(respon.code());
                result.setFolder(respon.body().getValue());

                Log.d(TAG, "getSyncFolder: "+respon.body().get_$OdataDeltaLink19());
                Log.d(TAG, "getSyncFolder: "+respon.body().get_$OdataNextLink178());
                if(respon.body().get_$OdataDeltaLink19()!= null || respon.body().get_$OdataNextLink178() !=null){
                    if(respon.body().get_$OdataDeltaLink19()!= null)
                        deltaToken = UriUtil.getQueryParams(Uri.parse(respon.body().get_$OdataDeltaLink19()),"$deltatoken");
                    if(respon.body().get_$OdataNextLink178() !=null)
                        skiptoken = UriUtil.getQueryParams(Uri.parse(respon.body().get_$OdataNextLink178()),"$skiptoken");
                    Log.d(TAG, "getSyncFolder: "+deltaToken +" " +skiptoken);
                    while (skiptoken != null) {
                        Log.d(TAG, "getSyncFolder: "+deltaToken +" " +skiptoken);
                        // Each later page sends the caller's original token along with the current
                        // skip token.
                        respon = RestfulManager.getContact().syncFolder(authorizeHeader + AzureManager.authResult.getAccessToken(),lastDeltoken, skiptoken).execute();
                        if (respon.isSuccessful()) {
                            for (int i = 0; i < respon.body().getValue().size(); i++) {
                                result.getFolder().add(respon.body().getValue().get(i));
                            }
                            if(respon.body().get_$OdataDeltaLink19()!= null)
                                deltaToken = UriUtil.getQueryParams(Uri.parse(respon.body().get_$OdataDeltaLink19()),"$deltatoken");
                            else
                                deltaToken = null;
                            if(respon.body().get_$OdataNextLink178() !=null)
                                skiptoken = UriUtil.getQueryParams(Uri.parse(respon.body().get_$OdataNextLink178()),"$skiptoken");
                            else
                                skiptoken = null;
                            Log.d(TAG, "getSyncContactsOfFoldersss: "+deltaToken +" " +skiptoken);
                        }
                        else {
                            deltaToken = null;
                            skiptoken = null;
                            // A failed page stops paging and records its code, keeping the folders
                            // already gathered.
                            result.setStatusCode(respon.code());
                        }

                    }
                }

                // The final status is the last response's code, so a later failure overrides the
                // first page's success.
                result.setStatusCode(respon.code());

            } else {
                result.setStatusCode(respon.code());

            }
        } catch (IOException e) {
            Log.d(TAG, "getContentOfFolder: " + e.toString());
            result.setStatusCode(408);

        }
        return result;

    }

    /**
     * Sends the batch with fixed host and content-type header strings. It returns the parsed body
     * only for a 2xx reply; any exception is swallowed and leaves the response null, so every
     * failure comes back as null.
     */
    public FoldersResult createContactBatch(CreateContactBatch input){


        Call<FoldersResult> OutlookResultCall =null;
        Response<FoldersResult> OutlookResultRespon = null;
        try {
            OutlookResultCall = RestfulManager.getContact().createContactBatch(authorizeHeader + AzureManager.authResult.getAccessToken(), "outlook.office.com","multipart/mixed; boundary=batch_<batchId>",input);




            OutlookResultRespon = OutlookResultCall.execute();


        } catch (Exception e) {

        }
        if (OutlookResultRespon != null && OutlookResultRespon .isSuccessful()) {

            return OutlookResultRespon.body();

        }
        return null;
    }
    /**
     * Creates the folder at the top level when parentFolderId is null, otherwise under that
     * parent. It returns the created folder for a 2xx reply and null for a failed status or any
     * exception.
     */
    public Folder createFolder(String parentFolderId,Folder input){
        Call<Folder> OutlookResultCall ;
        Response<Folder> OutlookResultRespon = null;
        try {
            if(parentFolderId==null)
                OutlookResultCall = RestfulManager.getContact().createFolder(authorizeHeader + AzureManager.authResult.getAccessToken(), input);
            else
                OutlookResultCall = RestfulManager.getContact().createFolder(authorizeHeader + AzureManager.authResult.getAccessToken(), parentFolderId,input);




            OutlookResultRespon = OutlookResultCall.execute();


        } catch (Exception e) {

        }
        if (OutlookResultRespon != null&&OutlookResultRespon .isSuccessful()) {

            return OutlookResultRespon.body();

        }
        return null;

    }


    /**
     * With a null or empty id, pages through every contact 100 at a time and then lists top-level
     * folders. With an id, only that folder's child folders are listed and no contacts are
     * fetched. In the first case the final status is the folder request's code, because it runs
     * last and overwrites any code from the contact paging.
     */
    public ContentOfFolder getContentOfFolder(String folderId) {
        ContentOfFolder result = new ContentOfFolder();
        if(folderId == null || folderId.equals("")) {
            Call<ContactsResult> resultCall = null;
            // The skip offset starts at "0", and the null filter means no time filter is sent.
            String timeStampPivot = "0";
            String filterTime = "";
            filterTime = null;
            resultCall = RestfulManager.getContact().getContacts(authorizeHeader + AzureManager.authResult.getAccessToken(), timeStampPivot, SEARCH_TOP, filterTime);

            try {
                Response<ContactsResult> respon = resultCall.execute();
                if (respon.isSuccessful()) {
                    result.setStatusCode(respon.code());
                    result.setContact(respon.body().getValue());


                    if (respon.body().get_$OdataNextLink178() != null) {
                        // The next offset is read from the $skip parameter of the next link; a
                        // link carrying $skip=100 leads to a call with "100". The empty string is
                        // used as the stop marker for the loop.
                        timeStampPivot = UriUtil.getQueryParams(Uri.parse(respon.body().get_$OdataNextLink178()), "$skip");

                        while (!timeStampPivot.equals("")) {
                            respon = RestfulManager.getContact().getContacts(authorizeHeader + AzureManager.authResult.getAccessToken(), timeStampPivot, SEARCH_TOP, filterTime).execute();
                            if (respon.isSuccessful()) {
                                for (int i = 0; i < respon.body().getValue().size(); i++) {
                                    result.getContact().add(respon.body().getValue().get(i));
                                }
                                if (respon.body().get_$OdataNextLink178() != null)
                                    timeStampPivot = UriUtil.getQueryParams(Uri.parse(respon.body().get_$OdataNextLink178()), "$skip");
                                else
                                    timeStampPivot = "";
                            } else {
                                // A failed page stops paging by setting the empty marker and
                                // records that failure's code.
                                timeStampPivot = "";
                                result.setStatusCode(respon.code());
                            }

                        }
                    }

                } else {
                    // If the first contact page fails, the method returns early and folders are
                    // never requested.
                    result.setStatusCode(respon.code());
                    return result;

                }
            } catch (IOException e) {
                Log.d(TAG, "getContentOfFolder: " + e.toString());
                result.setStatusCode(408);
                return result;

            }
            // The folder listing still runs after a later contact page fails, and its code
            // replaces that failure's code.
            Call<FoldersResult> foldersResultCall = null;
            foldersResultCall = RestfulManager.getContact().getfolders(authorizeHeader + AzureManager.authResult.getAccessToken());
            try {
                Response<FoldersResult> respon = foldersResultCall.execute();
                if (respon.isSuccessful()) {
                    result.setStatusCode(respon.code());
                    result.setFolder(respon.body().getValue());

                } else {
                    result.setStatusCode(respon.code());

                }
            } catch (IOException e) {
                Log.d(TAG, "getContentOfFolder: " + e.toString());
                // 408 marks an I/O failure on the folder listing; contacts already gathered stay
                // in the result.
                result.setStatusCode(408);

            }


        }
        else{
            Call<FoldersResult> foldersResultCall = null;
            // Only the child folders of the given id are requested; no contacts are fetched on
            // this path.
            foldersResultCall = RestfulManager.getContact().getfolders(authorizeHeader + AzureManager.authResult.getAccessToken(),folderId);
            try {
                Response<FoldersResult> respon = foldersResultCall.execute();
                if (respon.isSuccessful()) {
                    result.setStatusCode(respon.code());
                    result.setFolder(respon.body().getValue());

                } else {
                    result.setStatusCode(respon.code());

                }
            } catch (IOException e) {

                // 408 is set for an I/O failure, leaving the folder list unset.
                result.setStatusCode(408);

            }
        }

        return result;
    }

}
