/*
 * Stand-in for the Google Drive API v3 server (www.googleapis.com): a small HTTP server on this
 * machine keeping the account's files in a local folder. It answers the calls the app's GoogleDrive
 * makes: about, files list (q "'<id>' in parents"), get (metadata, or content with alt=media),
 * create (folders and metadata-only files), delete, and resumable uploads (upload/drive/v3/files
 * with uploadType=resumable, then PUTs with Content-Range, 308 until the last byte). A file id is
 * the url-safe Base64 of its path under the folder, "root" is the folder. Unlike Drive, two files
 * of a folder cannot share a name: a new file of the same name replaces the old. Every request needs
 * a bearer token (or access_token); any token of the sign-in stand-in is taken. The app reaches it
 * through the setting "google_drive" (CloudUtils).
 */
package standin.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributes;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

/**
 * handle checks the token, un-gzips the body and dispatches on the path and method. Any ApiError
 * becomes its JSON error body, and any RuntimeException becomes a 400. idOf and fileOf turn ids
 * into files and back, and metadata is rebuilt from the disk on each call. A resumable upload
 * keeps an empty part file, named by the upload id, in the sibling ".uploads" folder, along with a
 * session holding the metadata. Each chunk is appended to that file. Once the total is reached,
 * write moves the content into place through a ".part" file and a rename, and the session is
 * dropped.
 */
public class DriveServer {
    private static final String FOLDER_TYPE = "application/vnd.google-apps.folder";
    private static final String ROOT_ID = "root";
    private static final int PAGE_SIZE = 100;

    private final File mFolder;
    private final File mUploads;
    private final String mDisplayName;
    private final String mEmail;
    private final HttpServer mServer;
    /**
     * upload id -> metadata of the file being uploaded.
     */
    private final Map<String, JsonObject> mSessions = new HashMap<String, JsonObject>();

    /**
     * Serves the files of folder on 127.0.0.1 (a free port), for the account displayName/email.
     */
    public DriveServer(File folder, String displayName, String email) throws IOException {
        mFolder = folder;
        mUploads = new File(folder.getParentFile(), folder.getName() + ".uploads");
        mDisplayName = displayName;
        mEmail = email;
        if (!mFolder.isDirectory() && !mFolder.mkdirs()) {
            throw new IOException("Cannot create " + mFolder);
        }
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    /**
     * The value for the "google_drive" setting (the Drive root url).
     */
    public String getUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    public void stop() {
        mServer.stop(0);
    }

    private static final class ApiError extends Exception {
        final int mStatus;

        ApiError(int status, String message) {
            super(message);
            mStatus = status;
        }

        byte[] body() {
            JsonObject error = new JsonObject();
            error.addProperty("code", mStatus);
            error.addProperty("message", getMessage());
            JsonObject body = new JsonObject();
            body.add("error", error);
            return body.toString().getBytes(StandardCharsets.UTF_8);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getRawPath();
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            boolean authorized = (authorization != null && authorization.startsWith("Bearer ") && authorization.length() > 7)
                    || (query.get("access_token") != null && !query.get("access_token").isEmpty() && !query.get("access_token").equals("null"));
            if (!authorized) {
                throw new ApiError(401, "Login Required.");
            }
            InputStream input = exchange.getRequestBody();
            if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
                input = new GZIPInputStream(input);
            }
            byte[] body = readAll(input);
            if (path.equals("/drive/v3/about") && method.equals("GET")) {
                sendJson(exchange, 200, about());
            } else if (path.equals("/drive/v3/files") && method.equals("GET")) {
                sendJson(exchange, 200, list(query));
            } else if (path.equals("/drive/v3/files") && method.equals("POST")) {
                sendJson(exchange, 200, create(parse(body), new byte[0]));
            } else if (path.startsWith("/drive/v3/files/") && method.equals("GET")) {
                File file = fileOf(URLDecoder.decode(path.substring("/drive/v3/files/".length()), "UTF-8"));
                if ("media".equals(query.get("alt"))) {
                    if (!file.isFile()) {
                        throw new ApiError(403, "Only files with binary content can be downloaded.");
                    }
                    send(exchange, 200, mimeTypeOf(file), Files.readAllBytes(file.toPath()), null);
                } else {
                    sendJson(exchange, 200, metadata(file));
                }
            } else if (path.startsWith("/drive/v3/files/") && method.equals("DELETE")) {
                File file = fileOf(URLDecoder.decode(path.substring("/drive/v3/files/".length()), "UTF-8"));
                if (file.equals(mFolder)) {
                    throw new ApiError(403, "The root folder cannot be deleted.");
                }
                deleteAll(file);
                send(exchange, 204, "application/json", new byte[0], null);
            } else if (path.equals("/upload/drive/v3/files") && "resumable".equals(query.get("uploadType"))) {
                if (method.equals("POST")) {
                    startUpload(exchange, parse(body));
                } else if (method.equals("PUT")) {
                    continueUpload(exchange, query.get("upload_id"), body);
                } else {
                    throw new ApiError(405, "Method not allowed.");
                }
            } else {
                throw new ApiError(404, "Not found: " + method + " " + path);
            }
        } catch (ApiError e) {
            send(exchange, e.mStatus, "application/json", e.body(), null);
        } catch (RuntimeException e) {
            send(exchange, 400, "application/json", new ApiError(400, "Bad request: " + e).body(), null);
        } finally {
            exchange.close();
        }
    }

    private static Map<String, String> query(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<String, String>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
                }
            }
        }
        return query;
    }

    private static JsonObject parse(byte[] body) {
        String json = new String(body, StandardCharsets.UTF_8).trim();
        JsonElement element = json.isEmpty() ? null : new JsonParser().parse(json);
        return element != null && element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
    }

    private String idOf(File file) {
        if (file.equals(mFolder)) {
            return ROOT_ID;
        }
        String relative = mFolder.toURI().relativize(file.toURI()).getPath().replaceAll("/+$", "");
        return Base64.getUrlEncoder().withoutPadding().encodeToString(relative.getBytes(StandardCharsets.UTF_8));
    }

    private File fileOf(String id) throws ApiError {
        File file;
        if (ROOT_ID.equals(id)) {
            file = mFolder;
        } else {
            String relative;
            try {
                relative = new String(Base64.getUrlDecoder().decode(id), StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                throw new ApiError(404, "File not found: " + id + ".");
            }
            file = relative.contains("..") ? null : new File(mFolder, relative);
        }
        if (file == null || !file.exists()) {
            throw new ApiError(404, "File not found: " + id + ".");
        }
        return file;
    }

    private static String time(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    private static String mimeTypeOf(File file) {
        if (file.isDirectory()) {
            return FOLDER_TYPE;
        }
        String type = URLConnection.guessContentTypeFromName(file.getName());
        return type == null ? "application/octet-stream" : type;
    }

    /**
     * Every field is filled on each get and list, whatever the fields parameter asks for. Drive v3
     * returns only kind, id, name and mimeType unless fields names more.
     */
    private JsonObject metadata(File file) {
        JsonObject metadata = new JsonObject();
        String id = idOf(file);
        metadata.addProperty("kind", "drive#file");
        metadata.addProperty("id", id);
        metadata.addProperty("name", file.equals(mFolder) ? "My Drive" : file.getName());
        metadata.addProperty("mimeType", mimeTypeOf(file));
        if (!file.equals(mFolder)) {
            JsonArray parents = new JsonArray();
            parents.add(idOf(file.getParentFile()));
            metadata.add("parents", parents);
        }
        long created = file.lastModified();
        try {
            created = Files.readAttributes(file.toPath(), BasicFileAttributes.class).creationTime().toMillis();
        } catch (IOException e) {
            // keep the modified time
        }
        metadata.addProperty("createdTime", time(created));
        metadata.addProperty("modifiedTime", time(file.lastModified()));
        // These links point back at this server's own API, unlike Drive, where webViewLink opens
        // the file in the Drive web page.
        metadata.addProperty("webViewLink", getUrl() + "drive/v3/files/" + id);
        metadata.addProperty("trashed", false);
        if (file.isFile()) {
            metadata.addProperty("size", Long.toString(file.length()));
            metadata.addProperty("md5Checksum", md5(file));
            metadata.addProperty("webContentLink", getUrl() + "drive/v3/files/" + id + "?alt=media");
        }
        return metadata;
    }

    private static String md5(File file) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format(Locale.US, "%02x", b));
            }
            return hex.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            return "";
        }
    }

    /**
     * Answers without any fields parameter, which Drive v3 requires for about.get. The limit is
     * the disk's usable space plus what the folder already holds, not an account quota.
     */
    private JsonObject about() {
        JsonObject user = new JsonObject();
        user.addProperty("kind", "drive#user");
        user.addProperty("displayName", mDisplayName);
        user.addProperty("emailAddress", mEmail);
        JsonObject quota = new JsonObject();
        long used = sizeOf(mFolder);
        quota.addProperty("limit", Long.toString(mFolder.getUsableSpace() + used));
        quota.addProperty("usage", Long.toString(used));
        quota.addProperty("usageInDrive", Long.toString(used));
        JsonObject about = new JsonObject();
        about.addProperty("kind", "drive#about");
        about.add("user", user);
        about.add("storageQuota", quota);
        return about;
    }

    private static long sizeOf(File file) {
        long size = file.isFile() ? file.length() : 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    /**
     * q must name the parent ("'<id>' in parents"); "trashed = false" is always true here.
     */
    private JsonObject list(Map<String, String> query) throws ApiError {
        String q = query.get("q");
        Matcher matcher = Pattern.compile("'([^']*)'\\s+in\\s+parents").matcher(q == null ? "" : q);
        File folder = fileOf(matcher.find() ? matcher.group(1) : ROOT_ID);
        boolean trashed = q != null && Pattern.compile("trashed\\s*=\\s*true").matcher(q).find();
        File[] children = trashed || !folder.isDirectory() ? new File[0] : folder.listFiles();
        Arrays.sort(children);
        int offset = query.get("pageToken") == null ? 0 : Integer.parseInt(query.get("pageToken"));
        int pageSize = query.get("pageSize") == null ? PAGE_SIZE : Integer.parseInt(query.get("pageSize"));
        JsonArray files = new JsonArray();
        for (int i = offset; i < children.length && i < offset + pageSize; i++) {
            files.add(metadata(children[i]));
        }
        JsonObject result = new JsonObject();
        result.addProperty("kind", "drive#fileList");
        result.add("files", files);
        if (offset + pageSize < children.length) {
            result.addProperty("nextPageToken", Integer.toString(offset + pageSize));
        }
        return result;
    }

    private File target(JsonObject metadata) throws ApiError {
        JsonArray parents = metadata.getAsJsonArray("parents");
        File parent = fileOf(parents == null || parents.size() == 0 ? ROOT_ID : parents.get(0).getAsString());
        String name = metadata.get("name") == null ? "Untitled" : metadata.get("name").getAsString();
        if (!parent.isDirectory() || name.isEmpty() || name.contains("/") || name.equals("..") || name.equals(".")) {
            throw new ApiError(400, "Invalid name or parent.");
        }
        return new File(parent, name);
    }

    private JsonObject create(JsonObject metadata, byte[] content) throws ApiError, IOException {
        File file = target(metadata);
        boolean folder = metadata.get("mimeType") != null && FOLDER_TYPE.equals(metadata.get("mimeType").getAsString());
        if (folder) {
            if (!file.isDirectory() && !file.mkdir()) {
                throw new ApiError(409, "A file named " + file.getName() + " is there.");
            }
        } else {
            write(file, content);
        }
        return metadata(file);
    }

    private static void write(File file, byte[] content) throws ApiError, IOException {
        if (file.isDirectory()) {
            throw new ApiError(409, "A folder named " + file.getName() + " is there.");
        }
        File part = new File(file.getParentFile(), "." + file.getName() + ".part");
        try (OutputStream output = new FileOutputStream(part)) {
            output.write(content);
        }
        if ((file.exists() && !file.delete()) || !part.renameTo(file)) {
            throw new IOException("Cannot write " + file);
        }
    }

    private static void deleteAll(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAll(child);
            }
        }
        file.delete();
    }

    private void startUpload(HttpExchange exchange, JsonObject metadata) throws ApiError, IOException {
        target(metadata);
        if (!mUploads.isDirectory() && !mUploads.mkdirs()) {
            throw new IOException("Cannot create " + mUploads);
        }
        String id = UUID.randomUUID().toString();
        new FileOutputStream(new File(mUploads, id)).close();
        synchronized (mSessions) {
            mSessions.put(id, metadata);
        }
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Location", getUrl() + "upload/drive/v3/files?uploadType=resumable&upload_id=" + id);
        send(exchange, 200, "application/json", new byte[0], headers);
    }

    /**
     * Content-Range "bytes <first>-<last>/<total>" adds a chunk at the end of what was received;
     * "bytes * /<total>" only asks how much was. 308 with Range until the last byte is there.
     */
    private void continueUpload(HttpExchange exchange, String id, byte[] body) throws ApiError, IOException {
        JsonObject metadata;
        synchronized (mSessions) {
            metadata = id == null ? null : mSessions.get(id);
        }
        if (metadata == null) {
            throw new ApiError(404, "No such upload: " + id + ".");
        }
        File part = new File(mUploads, id);
        String range = exchange.getRequestHeaders().getFirst("Content-Range");
        Matcher matcher = Pattern.compile("bytes\\s+(?:(\\d+)-(\\d+)|\\*)/(\\d+|\\*)").matcher(range == null ? "" : range.trim());
        if (!matcher.matches()) {
            throw new ApiError(400, "Bad Content-Range: " + range);
        }
        if (matcher.group(1) != null) {
            long first = Long.parseLong(matcher.group(1));
            if (first != part.length() || Long.parseLong(matcher.group(2)) - first + 1 != body.length) {
                throw new ApiError(400, "Chunk does not follow what was received.");
            }
            try (OutputStream output = new FileOutputStream(part, true)) {
                output.write(body);
            }
        }
        String total = matcher.group(3);
        if (!total.equals("*") && Long.parseLong(total) == part.length()) {
            File file = target(metadata);
            write(file, Files.readAllBytes(part.toPath()));
            part.delete();
            synchronized (mSessions) {
                mSessions.remove(id);
            }
            sendJson(exchange, 200, metadata(file));
        } else {
            Map<String, String> headers = new HashMap<String, String>();
            if (part.length() > 0) {
                headers.put("Range", "bytes=0-" + (part.length() - 1));
            }
            send(exchange, 308, "application/json", new byte[0], headers);
        }
    }

    private static byte[] readAll(InputStream input) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = input.read(buffer)) > 0) {
            output.write(buffer, 0, count);
        }
        return output.toByteArray();
    }

    private static void sendJson(HttpExchange exchange, int status, JsonObject json) throws IOException {
        send(exchange, status, "application/json; charset=UTF-8", json.toString().getBytes(StandardCharsets.UTF_8), null);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body, Map<String, String> headers) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                exchange.getResponseHeaders().set(header.getKey(), header.getValue());
            }
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            exchange.getResponseBody().write(body);
        }
    }
}
