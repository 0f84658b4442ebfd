// Stand-in for Microsoft Graph v1.0 (graph.microsoft.com), which cannot be reached here: a small HTTP
// server on 127.0.0.1 (JDK HttpServer) answering the calls the app's RestfulManager makes, with its
// own stored user (GET me) and the contacts, contact folders and contact photos kept in memory, so a
// test or a person can read back what the app uploaded. Every call needs an "Authorization: Bearer
// <token>" header. startForApp() starts it and points RestfulManager's base URL setting at it.
package com.zenvetia.standins;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.microsoft.identity.client.PublicClientApplication;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zenvetia.ppoutlook365support.remote.retrofit.RestfulManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GraphServer {

    private static final String VERSION_PATH = "/v1.0/";
    private static final Pattern CONTAINS_FILTER = Pattern.compile("contains\\(displayName,'(.*)'\\)");
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private final HttpServer mServer;
    private final JsonObject mUser = new JsonObject();
    private final Map<String, JsonObject> mContacts = new LinkedHashMap<>();
    private final Map<String, byte[]> mPhotos = new LinkedHashMap<>();
    private final Map<String, JsonObject> mFolders = new LinkedHashMap<>();
    private final String mDefaultFolderId = newId();

    /** Starts a server on a free port of 127.0.0.1 for the given user. */
    public GraphServer(String displayName, String userPrincipalName) throws IOException {
        mUser.addProperty("id", newId());
        mUser.addProperty("displayName", displayName);
        mUser.addProperty("userPrincipalName", userPrincipalName);
        mUser.addProperty("mail", userPrincipalName);
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    /**
     * Starts a server for the MSAL stand-in's local account and points the app's Graph base URL
     * setting at it.
     */
    public static GraphServer startForApp() throws IOException {
        GraphServer server = new GraphServer("Local User", PublicClientApplication.LOCAL_USERNAME);
        System.setProperty(RestfulManager.BASE_URL_SETTING, server.getBaseUrl());
        return server;
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + VERSION_PATH;
    }

    public void stop() {
        System.clearProperty(RestfulManager.BASE_URL_SETTING);
        mServer.stop(0);
    }

    /** The stored contacts, in creation order (copies). */
    public synchronized List<JsonObject> getContacts() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject contact : mContacts.values()) {
            list.add(contact.deepCopy());
        }
        return list;
    }

    public synchronized JsonObject getContact(String id) {
        JsonObject contact = mContacts.get(id);
        return contact == null ? null : contact.deepCopy();
    }

    public synchronized byte[] getPhoto(String id) {
        return mPhotos.get(id);
    }

    /** Deletes a contact as a person would in Outlook; returns whether it existed. */
    public synchronized boolean deleteContact(String id) {
        mPhotos.remove(id);
        return mContacts.remove(id) != null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            // Any non-empty bearer token is accepted and never checked, unlike Microsoft Graph,
            // which validates the token and answers 401 when it is expired or invalid.
            if (auth == null || !auth.startsWith("Bearer ") || auth.substring(7).trim().isEmpty()) {
                sendError(exchange, 401, "InvalidAuthenticationToken", "Access token is empty.");
                return;
            }
            String path = exchange.getRequestURI().getRawPath();
            if (!path.startsWith(VERSION_PATH)) {
                sendError(exchange, 400, "BadRequest", "Invalid version: " + path);
                return;
            }
            String[] parts = path.substring(VERSION_PATH.length()).split("/");
            for (int i = 0; i < parts.length; i++) {
                parts[i] = URLDecoder.decode(parts[i], "UTF-8");
            }
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            synchronized (this) {
                route(exchange, exchange.getRequestMethod(), parts, query);
            }
        } catch (RuntimeException e) {
            sendError(exchange, 400, "BadRequest", String.valueOf(e.getMessage()));
        } finally {
            exchange.close();
        }
    }

    private void route(HttpExchange ex, String method, String[] p, Map<String, String> query) throws IOException {
        if (p.length == 0 || !"me".equals(p[0])) {
            sendError(ex, 400, "BadRequest", "Resource not found for the segment '" + (p.length > 0 ? p[0] : "") + "'.");
            return;
        }
        String second = p.length > 1 ? p[1].toLowerCase(Locale.US) : "";
        if (p.length == 1 && "GET".equals(method)) {
            send(ex, 200, mUser);
        } else if ("contacts".equals(second)) {
            routeContacts(ex, method, p, query, null);
        } else if ("contactfolders".equals(second)) {
            routeFolders(ex, method, p, query);
        } else {
            sendError(ex, 400, "BadRequest", "Unsupported request: " + method + " " + String.join("/", p));
        }
    }

    /** me/contacts[/{id}[/photo/$value]], or the same below a folder (folderId set). */
    private void routeContacts(HttpExchange ex, String method, String[] p, Map<String, String> query, String folderId)
            throws IOException {
        int base = folderId == null ? 2 : 4;
        if (p.length == base) {
            if ("GET".equals(method)) {
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject contact : mContacts.values()) {
                    if (folderId == null || folderId.equals(contact.get("parentFolderId").getAsString())) {
                        list.add(contact);
                    }
                }
                sendPage(ex, list, query);
            } else if ("POST".equals(method)) {
                JsonObject contact = readJson(ex);
                String id = newId();
                contact.addProperty("id", id);
                contact.addProperty("parentFolderId", folderId != null ? folderId : mDefaultFolderId);
                String now = now();
                contact.addProperty("createdDateTime", now);
                contact.addProperty("lastModifiedDateTime", now);
                mContacts.put(id, contact);
                send(ex, 201, contact);
            } else {
                sendError(ex, 405, "ErrorInvalidRequest", method + " is not allowed here.");
            }
            return;
        }
        if ("delta".equalsIgnoreCase(p[base])) {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject contact : mContacts.values()) {
                if (folderId == null || folderId.equals(contact.get("parentFolderId").getAsString())) {
                    list.add(contact);
                }
            }
            sendDelta(ex, list);
            return;
        }
        String id = p[base];
        JsonObject contact = mContacts.get(id);
        if (contact == null) {
            sendError(ex, 404, "ErrorItemNotFound", "The specified object was not found in the store.");
            return;
        }
        if (p.length == base + 1) {
            if ("GET".equals(method)) {
                send(ex, 200, contact);
            } else if ("PATCH".equals(method)) {
                JsonObject changes = readJson(ex);
                changes.remove("id");
                for (Map.Entry<String, JsonElement> entry : changes.entrySet()) {
                    contact.add(entry.getKey(), entry.getValue());
                }
                if (contact.get("parentFolderId") == null || contact.get("parentFolderId").isJsonNull()) {
                    contact.addProperty("parentFolderId", mDefaultFolderId);
                }
                contact.addProperty("lastModifiedDateTime", now());
                send(ex, 200, contact);
            } else if ("DELETE".equals(method)) {
                deleteContact(id);
                send(ex, 204, null);
            } else {
                sendError(ex, 405, "ErrorInvalidRequest", method + " is not allowed here.");
            }
        } else if (p.length == base + 3 && "photo".equals(p[base + 1]) && "$value".equals(p[base + 2])) {
            if ("PUT".equals(method)) {
                byte[] photo = readAll(ex.getRequestBody());
                if (photo.length == 0 || photo.length >= 4 * 1024 * 1024) {
                    sendError(ex, 400, "ErrorInvalidRequest", "The photo must hold 1 byte to 4 MB.");
                    return;
                }
                mPhotos.put(id, photo);
                send(ex, 200, null);
            } else if ("GET".equals(method) && mPhotos.containsKey(id)) {
                byte[] photo = mPhotos.get(id);
                ex.getResponseHeaders().set("Content-Type", "image/jpeg");
                ex.sendResponseHeaders(200, photo.length);
                ex.getResponseBody().write(photo);
            } else {
                sendError(ex, 404, "ErrorItemNotFound", "The contact has no photo.");
            }
        } else {
            sendError(ex, 400, "BadRequest", "Unsupported request: " + method + " " + String.join("/", p));
        }
    }

    /** me/contactfolders[/{id}[/childfolders|/contacts...]] and me/contactFolders/delta. */
    private void routeFolders(HttpExchange ex, String method, String[] p, Map<String, String> query) throws IOException {
        if (p.length == 2) {
            folderList(ex, method, query, null);
            return;
        }
        if ("delta".equalsIgnoreCase(p[2])) {
            sendDelta(ex, new ArrayList<>(mFolders.values()));
            return;
        }
        String folderId = p[2];
        if (!mFolders.containsKey(folderId) && !mDefaultFolderId.equals(folderId)) {
            sendError(ex, 404, "ErrorItemNotFound", "The specified folder could not be found in the store.");
            return;
        }
        String third = p.length > 3 ? p[3].toLowerCase(Locale.US) : "";
        if (p.length == 3 && "GET".equals(method) && mFolders.containsKey(folderId)) {
            send(ex, 200, mFolders.get(folderId));
        } else if ("childfolders".equals(third) && p.length == 4) {
            folderList(ex, method, query, folderId);
        } else if ("contacts".equals(third)) {
            routeContacts(ex, method, p, query, folderId);
        } else {
            sendError(ex, 400, "BadRequest", "Unsupported request: " + method + " " + String.join("/", p));
        }
    }

    private void folderList(HttpExchange ex, String method, Map<String, String> query, String parentId) throws IOException {
        String parent = parentId != null ? parentId : mDefaultFolderId;
        if ("GET".equals(method)) {
            String nameFilter = null;
            String filter = query.get("$filter");
            if (filter != null) {
                // Only a contains(displayName,'...') filter is understood, matched without regard
                // to case, and any other $filter is refused with 400. Microsoft Graph also accepts
                // other OData filters, such as displayName eq '...'.
                Matcher m = CONTAINS_FILTER.matcher(filter.trim());
                if (!m.matches()) {
                    sendError(ex, 400, "ErrorInvalidUrlQueryFilter", "Unsupported filter: " + filter);
                    return;
                }
                nameFilter = m.group(1).toLowerCase(Locale.ROOT);
            }
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject folder : mFolders.values()) {
                String name = folder.get("displayName").getAsString().toLowerCase(Locale.ROOT);
                if (parent.equals(folder.get("parentFolderId").getAsString())
                        && (nameFilter == null || name.contains(nameFilter))) {
                    list.add(folder);
                }
            }
            sendPage(ex, list, query);
        } else if ("POST".equals(method)) {
            JsonObject body = readJson(ex);
            JsonElement name = body.get("displayName");
            if (name == null || name.isJsonNull() || name.getAsString().isEmpty()) {
                sendError(ex, 400, "ErrorInvalidRequest", "displayName is required.");
                return;
            }
            JsonObject folder = new JsonObject();
            String id = newId();
            folder.addProperty("id", id);
            folder.addProperty("displayName", name.getAsString());
            folder.addProperty("parentFolderId", parent);
            mFolders.put(id, folder);
            send(ex, 201, folder);
        } else {
            sendError(ex, 405, "ErrorInvalidRequest", method + " is not allowed here.");
        }
    }

    /** A page as OData gives it: $skip/$top (default 10), and @odata.nextLink when more follow. */
    private void sendPage(HttpExchange ex, List<JsonObject> all, Map<String, String> query) throws IOException {
        int skip = parseCount(query.get("$skip"), 0);
        int top = parseCount(query.get("$top"), 10);
        JsonArray value = new JsonArray();
        for (int i = skip; i < all.size() && i < skip + top; i++) {
            value.add(all.get(i));
        }
        JsonObject page = new JsonObject();
        page.addProperty("@odata.context", getBaseUrl() + "$metadata");
        page.add("value", value);
        if (skip + top < all.size()) {
            String path = ex.getRequestURI().getRawPath();
            page.addProperty("@odata.nextLink", "http://127.0.0.1:" + mServer.getAddress().getPort() + path
                    + "?$top=" + top + "&$skip=" + (skip + top));
        }
        send(ex, 200, page);
    }

    /** A delta answer: everything that exists now, and a delta link to ask again. */
    private void sendDelta(HttpExchange ex, List<JsonObject> all) throws IOException {
        JsonArray value = new JsonArray();
        for (JsonObject item : all) {
            value.add(item);
        }
        JsonObject page = new JsonObject();
        page.add("value", value);
        // The delta token is a fresh random id that is never read back, so following the deltaLink
        // again returns every current item and marks nothing as removed. Microsoft Graph instead
        // returns only the changes since that token.
        page.addProperty("@odata.deltaLink", "http://127.0.0.1:" + mServer.getAddress().getPort()
                + ex.getRequestURI().getRawPath() + "?$deltatoken=" + newId());
        send(ex, 200, page);
    }

    private static int parseCount(String value, int fallback) {
        if (value == null || value.isEmpty()) {
            return fallback;
        }
        int count = Integer.parseInt(value);
        if (count < 0) {
            throw new IllegalArgumentException("Invalid count " + value);
        }
        return count;
    }

    private static Map<String, String> parseQuery(String raw) throws IOException {
        Map<String, String> query = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return query;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            query.put(key, value);
        }
        return query;
    }

    private static JsonObject readJson(HttpExchange ex) throws IOException {
        String text = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        JsonElement body = new JsonParser().parse(text.isEmpty() ? "{}" : text);
        if (!body.isJsonObject()) {
            throw new IllegalArgumentException("The body must be a JSON object.");
        }
        return body.getAsJsonObject();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, JsonObject body) throws IOException {
        if (body == null) {
            ex.sendResponseHeaders(status, -1);
            return;
        }
        byte[] bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void sendError(HttpExchange ex, int status, String code, String message) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        JsonObject body = new JsonObject();
        body.add("error", error);
        send(ex, status, body);
    }

    private static String newId() {
        return UUID.randomUUID().toString();
    }

    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }
}
