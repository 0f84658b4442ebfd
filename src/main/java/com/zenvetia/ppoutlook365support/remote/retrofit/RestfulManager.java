/*
 * Builds and caches Retrofit proxies for a REST API covering the user's profile, contact folders
 * and contacts. Callers set the base URL with SetBaseUrl, then get a proxy from getUser or
 * getContact. Each getter creates its proxy lazily through getApi, which uses one shared Retrofit
 * that GetRetrofit also builds lazily. The base URL, the Retrofit and both proxies are static
 * state, and the public methods guard them with the class lock. Every call goes through one OkHttp
 * client that forces the User-Agent, keeps cookies per host and uses the platform trust store.
 */
package com.zenvetia.ppoutlook365support.remote.retrofit;

import android.os.Build;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvetia.ppoutlook365support.remote.retrofit.model.CreateContactBatch;
import com.zenvetia.ppoutlook365support.remote.retrofit.model.ExportContact;
import com.zenvetia.ppoutlook365support.remote.retrofit.model.Folder;
import com.zenvetia.ppoutlook365support.remote.retrofit.result.ContactResult;
import com.zenvetia.ppoutlook365support.remote.retrofit.result.ContactsResult;
import com.zenvetia.ppoutlook365support.remote.retrofit.result.FoldersResult;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public class RestfulManager {

    private static String TAG = "restful";

    /**
     * HTTP status codes that callers can compare with a response code; ERROR_AUTHENTICATION is
     * negative, so it can never equal an HTTP status.
     */
    public static final int ERROR_CODE_IS_SUCCESSFUL = 200;
    public static final int ERROR_CODE_RESOURCE_NOT_FOUND = 404;
    public static final int ERROR_CODE_BAD_GATEWAY = 502;
    public static final int ERROR_CODE_UNAUTHORIZED = 401;
    public static final int ERROR_CODE_DATA_TYPE_ERROR = 400;
    public static final int ERROR_CODE_TIME_OUT = 408;
    public static final int ERROR_CODE_INTERNAL_SERVER_ERROR = 500;
    public static final int ERROR_CODE_UPLOAD_LIMIT = 406;//數量超過上限
    public static final int ERROR_AUTHENTICATION = -4;

    /**
     * The caller passes the whole Authorization header value on each call, so no credential is
     * kept here.
     */
    public interface UserInfo {
        @GET("me")
        @Headers("Accept: application/json;charset=UTF-8")
        Call<com.zenvetia.ppoutlook365support.remote.retrofit.model.UserInfo> getUser(@Header("Authorization") String authkey);

    }

    /**
     * Paths are relative to the base URL, and Retrofit requires that URL to end in a slash for
     * "me/..." to resolve beneath it.
     */
    public interface Contact {
        @POST("me/contactfolders")
        @Headers("Accept: application/json;charset=UTF-8")
        Call<Folder> createFolder(@Header("Authorization") String authkey, @Body Folder info);

        /**
         * With a folder id this creates a child folder under that folder; the overload without an
         * id creates a top-level folder. The createContact pair below follows the same pattern.
         */
        @POST("me/contactfolders/{contact_folder_id}/childfolders")
        @Headers("Accept: application/json;charset=UTF-8")
        Call<Folder> createFolder(@Header("Authorization") String authkey, @Path("contact_folder_id") String contactfolderid, @Body Folder info);

        @POST("me/contacts")
        @Headers("Accept: application/json;charset=UTF-8")
        Call<ContactResult> createContact(@Header("Authorization") String authkey, @Body ExportContact info);

        @POST("me/contactfolders/{contact_folder_id}/contacts")
        @Headers("Accept: application/json;charset=UTF-8")
        Call<ContactResult> createContact(@Header("Authorization") String authkey, @Path("contact_folder_id") String contactfolderid, @Body ExportContact info);

        @PATCH("me/contacts/{contact_id}")
        @Headers("Accept: application/json;charset=UTF-8")
        Call<ContactResult> updateContact(@Header("Authorization") String authkey, @Path("contact_id") String contactid, @Body ExportContact info);

        @DELETE("me/contacts/{contact_id}")
        @Headers("Accept: application/json;charset=UTF-8")
        Call<ContactResult> deleteContact(@Header("Authorization") String authkey, @Path("contact_id") String contactid);

        /**
         * Host and Content-Type come from the caller rather than fixed annotations, and the reply
         * is parsed as a FoldersResult.
         */
        @POST("me/$batch")
        @Headers("Accept: application/json;charset=UTF-8")
        Call<FoldersResult> createContactBatch(@Header("Authorization") String token, @Header("Host") String host, @Header("Content-Type") String type, @Body CreateContactBatch body);

        @GET("me/contacts/{contact_id}")
        @Headers("Accept: application/json;charset=UTF-8")
        Call<ContactResult> getContact(@Header("Authorization") String authkey, @Path("contact_id") String contactid);

        /**
         * Retrofit leaves out any query parameter whose value is null, so any of $skip, $top or
         * $filter can be passed as null to omit it.
         */
        @GET("me/contacts")
        @Headers("Accept: application/json;charset=UTF-8")
        Call<ContactsResult> getContacts(@Header("Authorization") String authkey, @Query("$skip") String skip, @Query("$top") String top, @Query("$filter") String filter);

        @GET("me/contactfolders/{contact_folder_id}/contacts")
        @Headers("Accept: application/json;charset=UTF-8")
        Call<ContactsResult> getContacts(@Header("Authorization") String authkey, @Path("contact_folder_id") String folderid, @Query("$skip") String skip, @Query("$top") String top, @Query("$filter") String filter);

        @GET("me/contactfolders/{contact_folder_id}/childfolders")
        @Headers("Accept: application/json;charset=UTF-8")
        Call<FoldersResult> getfolders(@Header("Authorization") String authkey, @Path("contact_folder_id") String id);

        /**
         * Lists the child folders of one folder that match an OData $filter; the getfolders
         * variant above lists them unfiltered.
         */
        @GET("me/contactFolders/{id}/childFolders")
        @Headers("Accept: application/json;charset=UTF-8")
        Call<FoldersResult> getfolder(@Header("Authorization") String authkey, @Path("id") String id, @Query("$filter") String filter);

        @GET("me/contactfolders")
        @Headers("Accept: application/json;charset=UTF-8")
        Call<FoldersResult> getfolders(@Header("Authorization") String authkey);

        @GET("me/contactfolders")
        @Headers("Accept: application/json;charset=UTF-8")
        Call<FoldersResult> getfolder(@Header("Authorization") String authkey, @Query("$filter") String filter);

        /**
         * Either token may be null and is then omitted, so a call can be made with neither; the
         * returned FoldersResult carries next and delta links.
         */
        @GET("me/contactFolders/delta")
        @Headers("Accept: application/json;charset=UTF-8")
        Call<FoldersResult> syncFolder(@Header("Authorization") String token, @Query("$deltatoken") String deltatoken, @Query("$skiptoken") String skiptoken);

        @GET("me/contactFolders/{id}/contacts/delta")
        @Headers("Accept: application/json;charset=UTF-8")
        Call<ContactsResult> syncContacts(@Header("Authorization") String token, @Path("id") String id, @Query("$deltatoken") String deltatoken, @Query("$skiptoken") String skiptoken);

        /**
         * The raw image bytes are sent as the body, and Void means no response body is parsed.
         */
        @PUT("me/contacts/{contact_id}/photo/$value")
        @Headers("Accept: image/jpeg;charset=UTF-8")
        Call<Void> uploadImage(@Header("Authorization") String authkey, @Path("contact_id") String imageid, @Body RequestBody image);

    }

    /**
     * Key of the system property that SetBaseUrl checks before using its argument.
     */
    public static final String BASE_URL_SETTING = "ppoutlook365support.graph.baseUrl";

    /**
     * Null means not built yet, or reset by SetBaseUrl.
     */
    private static Retrofit sRetrofit;
    /**
     * While this is empty, GetRetrofit builds nothing and returns null.
     */
    private static String sBaseUrl = "";

    /**
     * Clearing the Retrofit and both proxies makes the next getter rebuild against the new URL.
     * Proxies handed out earlier keep their old Retrofit and the old URL.
     */
    public static synchronized void SetBaseUrl(String baseUrl) {
        sRetrofit = null;
        // The setting BASE_URL_SETTING (a system property), when given, replaces the Graph URL, e.g.
        // with a local server's.
        sBaseUrl = System.getProperty(BASE_URL_SETTING, baseUrl);

        sContact = null;
        sUser = null;
    }

    private static UserInfo sUser;

    public static synchronized UserInfo getUser() {
        // The result is stored back in sUser, so the proxy is created once and then reused until
        // SetBaseUrl clears it.
        return sUser = getApi(sUser, UserInfo.class);
    }

    private static Contact sContact;

    public static synchronized Contact getContact() {
        return sContact = getApi(sContact, Contact.class);
    }

    /**
     * Fixed once at class load from the OS release; for example, release 13 gives "... (Android;
     * Android 13;)".
     */
    private static String userAgent = "appName/com.zenvetia.ppoutlook365support (Android; Android " + Build.VERSION.RELEASE + ";)";

    /**
     * Returns a builder configured with the User-Agent rewrite, the cookie jar and a TLS factory.
     * If any step throws, the error is logged and null is returned, and GetRetrofit checks for
     * that.
     */
    private static OkHttpClient.Builder getOkHttpClient() {

        try {

            // Platform default trust store
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            // If the first manager is not an X509TrustManager, the cast throws and the general
            // catch below turns that into a null return. OkHttp needs this same manager alongside
            // the socket factory.
            final X509TrustManager x509TrustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];

            final SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, new TrustManager[]{x509TrustManager}, new SecureRandom());

            final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

            Interceptor userAgentInterceptor = new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request originalRequest = chain.request();
                    // Removing the header before adding it leaves exactly one User-Agent,
                    // replacing any value a caller set.
                    Request newRequest = originalRequest.newBuilder()
                            .removeHeader("User-Agent")
                            .addHeader("User-Agent", userAgent)
                            .build();
                    return chain.proceed(newRequest);
                }
            };

            OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
            httpClientBuilder.addInterceptor(userAgentInterceptor);

            CookieJar cookieJar = new CookieJar() {
                // Keyed only by host, so all paths and ports of one host share cookies. The
                // methods are synchronized because calls may run on several threads.
                private final HashMap<String, List<Cookie>> cookieStore = new HashMap<>();

                @Override
                public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                    // Each response replaces the host's stored list instead of merging with it; if
                    // A is stored and a response sets only B, A is dropped.
                    cookieStore.put(url.host(), cookies);
                }

                @Override
                public synchronized List<Cookie> loadForRequest(HttpUrl url) {
                    List<Cookie> cookies = cookieStore.get(url.host());
                    // A host never seen gets an empty list rather than null.
                    return cookies != null ? cookies : new ArrayList<Cookie>();
                }
            };
            httpClientBuilder.cookieJar(cookieJar);

            httpClientBuilder.sslSocketFactory(sslSocketFactory, x509TrustManager);

            return httpClientBuilder;

        } catch (NoSuchAlgorithmException e) {
            Log.d(TAG, "NoSuchAlgorithmException: " + e.getMessage());
            e.printStackTrace();
        } catch (KeyManagementException e) {
            Log.d(TAG, "KeyManagementException: " + e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            Log.d(TAG, "Exception: " + e.getMessage());
            e.printStackTrace();
        }

        return null;
    }

    private static Retrofit GetRetrofit() {
        if (sRetrofit == null) {
            if (sBaseUrl != null && !sBaseUrl.equals("")) {

                // With serializeNulls, null fields are written as JSON null instead of being left
                // out of request bodies.
                Gson gson = new GsonBuilder().serializeNulls().create();
                // Retrofit tries converters in order. Scalars comes first, so String and primitive
                // bodies go as plain text, and every other type falls through to Gson.
                Retrofit.Builder builder = new Retrofit.Builder().baseUrl(sBaseUrl)
                        .addConverterFactory(ScalarsConverterFactory.create())
                        .addConverterFactory(GsonConverterFactory.create(gson));

                OkHttpClient.Builder httpClientBuilder = getOkHttpClient();

                // With no builder, Retrofit falls back to its own default client, which lacks
                // these timeouts, logging, cookies and the User-Agent rewrite.
                if (httpClientBuilder != null) {
                    httpClientBuilder.readTimeout(30, TimeUnit.SECONDS).connectTimeout(30, TimeUnit.SECONDS);

                    // BASIC logs only the request and response lines with size and timing, so
                    // headers such as Authorization and the bodies are not logged.
                    HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
                    // set your desired log level
                    logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
                    httpClientBuilder.addInterceptor(logging);

                    // Limiting the client to HTTP/1.1 rules out HTTP/2 negotiation on every
                    // connection.
                    httpClientBuilder.protocols(Collections.singletonList(Protocol.HTTP_1_1));
                    builder.client(httpClientBuilder.build());
                }
                sRetrofit = builder
                        .build();
            }
        }

        // Reached when the base URL is empty or null; the URL is logged to help trace why no
        // client exists.
        if (sRetrofit == null) {
            Log.i(TAG, String.format(Locale.US, "baseUrl = %s", sBaseUrl));
        }

        return sRetrofit;
    }

    /**
     * Returns the given proxy if it already exists, otherwise creates a new one from the shared
     * Retrofit. Callers store the result back in their own static field.
     */
    private static <T> T getApi(T api, Class<T> clazz) {
        if (api == null) {
            api = GetRetrofit().create(clazz);
        }
        return api;
    }
}
