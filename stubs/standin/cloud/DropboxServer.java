/*
 * Stand-in for the Dropbox API v2 servers (api.dropboxapi.com, content.dropboxapi.com): a small
 * HTTP server on this machine keeping the account's files in a local folder. It answers the routes
 * the app's DropboxV2 (and the old SDK's stand-in com.dropbox.client2) calls:
 * users/get_current_account, users/get_space_usage, files/get_metadata, files/list_folder
 * (+ /continue), files/create_folder, files/delete, files/download (with Range), files/upload and
 * files/upload_session/start|append_v2|finish. Every request needs a bearer token; any token the
 * sign-in stand-in gave is taken. The app reaches it through the setting "dropbox" (CloudUtils).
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
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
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

/**
 * Answers Dropbox API v2 calls from one HTTP context on the loopback address. `handle` reads the
 * JSON argument from the Dropbox-API-Arg header, or from the body when that header is absent, and
 * dispatches on the route. Dropbox paths are mapped onto files under the given folder, and
 * metadata is built from those files' names, sizes and modification times. Upload sessions are
 * kept as files in a sibling ".sessions" folder until finish commits them, unlike Dropbox, which
 * keeps them on its servers.
 */
public class DropboxServer {
    private static final int PAGE_SIZE = 100;

    private final File mFolder;
    private final File mSessions;
    private final String mDisplayName;
    private final String mEmail;
    private final HttpServer mServer;

    /**
     * Serves the files of folder on 127.0.0.1 (a free port), for the account named displayName.
     */
    public DropboxServer(File folder, String displayName, String email) throws IOException {
        mFolder = folder;
        mSessions = new File(folder.getParentFile(), folder.getName() + ".sessions");
        mDisplayName = displayName;
        mEmail = email;
        if (!mFolder.isDirectory() && !mFolder.mkdirs()) {
            throw new IOException("Cannot create " + mFolder);
        }
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/2/", this::handle);
        mServer.start();
    }

    /**
     * The value for the "dropbox" setting.
     */
    public String getUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    public void stop() {
        mServer.stop(0);
    }

    private static final class ApiError extends Exception {
        final int mStatus;
        final String mBody;

        ApiError(int status, String summary, JsonObject error) {
            super(summary);
            mStatus = status;
            JsonObject body = new JsonObject();
            body.addProperty("error_summary", summary);
            body.add("error", error);
            mBody = body.toString();
        }
    }

    private static JsonObject tag(String tag) {
        JsonObject object = new JsonObject();
        object.addProperty(".tag", tag);
        return object;
    }

    private static ApiError pathError(String summaryRoot, String reason) {
        JsonObject error = tag("path");
        error.add("path", tag(reason));
        return new ApiError(409, summaryRoot + "/" + reason + "/", error);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String route = exchange.getRequestURI().getPath().substring("/2/".length());
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            // Any token with at least one character after "Bearer " is accepted and never checked
            // against an account, whereas Dropbox rejects tokens it did not issue or that were
            // revoked.
            if (authorization == null || !authorization.startsWith("Bearer ") || authorization.length() <= 7) {
                throw new ApiError(401, "invalid_access_token/", tag("invalid_access_token"));
            }
            byte[] body = readAll(exchange.getRequestBody());
            String argHeader = exchange.getRequestHeaders().getFirst("Dropbox-API-Arg");
            JsonObject arg = parse(argHeader != null ? argHeader : new String(body, StandardCharsets.UTF_8));
            switch (route) {
                case "users/get_current_account":
                    sendJson(exchange, account());
                    break;
                case "users/get_space_usage":
                    sendJson(exchange, spaceUsage());
                    break;
                case "files/list_folder":
                    sendJson(exchange, listFolder(pathOf(arg, "path"), 0));
                    break;
                case "files/get_metadata":
                    File entry = fileOf(pathOf(arg, "path"));
                    if (!entry.exists()) {
                        throw pathError("path", "not_found");
                    }
                    sendJson(exchange, metadata(entry, true));
                    break;
                case "files/list_folder/continue":
                    String[] cursor = new String(Base64.getUrlDecoder().decode(string(arg, "cursor")), StandardCharsets.UTF_8).split("\n", 2);
                    sendJson(exchange, listFolder(cursor[1], Integer.parseInt(cursor[0])));
                    break;
                case "files/create_folder":
                case "files/create_folder_v2":
                    JsonObject folder = createFolder(pathOf(arg, "path"));
                    if (route.endsWith("_v2")) {
                        JsonObject result = new JsonObject();
                        result.add("metadata", folder);
                        folder = result;
                    }
                    sendJson(exchange, folder);
                    break;
                case "files/delete":
                    sendJson(exchange, delete(pathOf(arg, "path")));
                    break;
                case "files/download":
                    download(exchange, pathOf(arg, "path"));
                    break;
                case "files/upload":
                    sendJson(exchange, commit(arg, body));
                    break;
                case "files/upload_session/start":
                    sendJson(exchange, sessionStart(body));
                    break;
                case "files/upload_session/append_v2":
                    sessionAppend(arg.getAsJsonObject("cursor"), body, false);
                    send(exchange, 200, "application/json", "null".getBytes(StandardCharsets.UTF_8), null);
                    break;
                case "files/upload_session/finish":
                    File part = sessionAppend(arg.getAsJsonObject("cursor"), body, true);
                    JsonObject metadata = commit(arg.getAsJsonObject("commit"), Files.readAllBytes(part.toPath()));
                    part.delete();
                    sendJson(exchange, metadata);
                    break;
                default:
                    send(exchange, 404, "text/plain", ("Unknown route " + route).getBytes(StandardCharsets.UTF_8), null);
            }
        } catch (ApiError e) {
            send(exchange, e.mStatus, "application/json", e.mBody.getBytes(StandardCharsets.UTF_8), null);
        } catch (RuntimeException e) {
            send(exchange, 400, "text/plain", ("Error in call: " + e).getBytes(StandardCharsets.UTF_8), null);
        } finally {
            exchange.close();
        }
    }

    private static JsonObject parse(String json) {
        if (json == null || json.trim().isEmpty() || json.trim().equals("null")) {
            return new JsonObject();
        }
        JsonElement element = new JsonParser().parse(json);
        return element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
    }

    private static String string(JsonObject object, String name) {
        JsonElement element = object.get(name);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    /**
     * "" is the root; other paths start with "/" and must not leave the folder.
     */
    private static String pathOf(JsonObject arg, String name) throws ApiError {
        String path = string(arg, name);
        if (path == null || (!path.isEmpty() && !path.startsWith("/")) || path.contains("/../") || path.endsWith("/..")) {
            throw new ApiError(400, "malformed_path/", tag("malformed_path"));
        }
        return path.replaceAll("/+$", "");
    }

    private File fileOf(String path) {
        return path.isEmpty() ? mFolder : new File(mFolder, path.substring(1));
    }

    private String pathOf(File file) {
        String relative = mFolder.toURI().relativize(file.toURI()).getPath().replaceAll("/+$", "");
        return relative.isEmpty() ? "" : "/" + relative;
    }

    private static String time(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    private JsonObject metadata(File file, boolean tagged) {
        JsonObject metadata = tagged ? tag(file.isDirectory() ? "folder" : "file") : new JsonObject();
        String path = pathOf(file);
        metadata.addProperty("name", file.getName());
        // The id is a hash of the lower-cased path, so it changes when a file is moved or renamed,
        // unlike Dropbox, whose ids stay with the file.
        metadata.addProperty("id", "id:" + Integer.toHexString(path.toLowerCase(Locale.ROOT).hashCode()));
        metadata.addProperty("path_lower", path.toLowerCase(Locale.ROOT));
        metadata.addProperty("path_display", path);
        if (file.isFile()) {
            // Both client_modified and server_modified come from the file's modification time, so
            // a client_modified sent with an upload is ignored, unlike Dropbox, which stores the
            // value the client sent.
            String time = time(file.lastModified());
            metadata.addProperty("client_modified", time);
            metadata.addProperty("server_modified", time);
            // The rev is the modification time in hex, so it is not a per-revision identifier as
            // on Dropbox.
            metadata.addProperty("rev", String.format(Locale.US, "%015x", file.lastModified()));
            metadata.addProperty("size", file.length());
        }
        return metadata;
    }

    private JsonObject account() {
        JsonObject name = new JsonObject();
        String[] parts = mDisplayName.split(" ", 2);
        name.addProperty("given_name", parts[0]);
        name.addProperty("surname", parts.length > 1 ? parts[1] : "");
        name.addProperty("familiar_name", parts[0]);
        name.addProperty("display_name", mDisplayName);
        name.addProperty("abbreviated_name", parts[0].substring(0, Math.min(1, parts[0].length()))
                + (parts.length > 1 && !parts[1].isEmpty() ? parts[1].substring(0, 1) : ""));
        JsonObject account = new JsonObject();
        // The account type is always basic and the locale always "en", whatever the account is on
        // Dropbox.
        String id = "dbid:" + String.format(Locale.US, "%035x", Math.abs((long) mEmail.hashCode()));
        account.addProperty("account_id", id.substring(0, 40));
        account.add("name", name);
        account.addProperty("email", mEmail);
        account.addProperty("email_verified", true);
        account.addProperty("disabled", false);
        account.addProperty("locale", "en");
        account.addProperty("referral_link", getUrl() + "referrals");
        account.addProperty("is_paired", false);
        account.add("account_type", tag("basic"));
        JsonObject root = tag("user");
        root.addProperty("root_namespace_id", "1");
        root.addProperty("home_namespace_id", "1");
        account.add("root_info", root);
        return account;
    }

    private JsonObject spaceUsage() {
        JsonObject allocation = tag("individual");
        // The quota is the disk's free space plus what the folder already uses, not an account
        // quota as on Dropbox.
        allocation.addProperty("allocated", mFolder.getUsableSpace() + sizeOf(mFolder));
        JsonObject usage = new JsonObject();
        usage.addProperty("used", sizeOf(mFolder));
        usage.add("allocation", allocation);
        return usage;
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

    private JsonObject listFolder(String path, int offset) throws ApiError {
        File folder = fileOf(path);
        if (!folder.exists()) {
            throw pathError("path", "not_found");
        }
        if (!folder.isDirectory()) {
            throw pathError("path", "not_folder");
        }
        // Names ending in ".part" are hidden here, while Dropbox lists such files like any other.
        // Arguments such as recursive and limit are ignored, so only direct children are listed,
        // 100 per page.
        File[] children = folder.listFiles((dir, name) -> !name.endsWith(".part"));
        Arrays.sort(children);
        JsonArray entries = new JsonArray();
        for (int i = offset; i < children.length && i < offset + PAGE_SIZE; i++) {
            entries.add(metadata(children[i], true));
        }
        int next = offset + PAGE_SIZE;
        JsonObject result = new JsonObject();
        result.add("entries", entries);
        result.addProperty("cursor", Base64.getUrlEncoder().encodeToString((next + "\n" + path).getBytes(StandardCharsets.UTF_8)));
        result.addProperty("has_more", next < children.length);
        return result;
    }

    private JsonObject createFolder(String path) throws ApiError {
        File folder = fileOf(path);
        if (path.isEmpty() || folder.exists()) {
            JsonObject error = tag("path");
            JsonObject conflict = tag("conflict");
            conflict.add("conflict", tag(folder.isDirectory() ? "folder" : "file"));
            error.add("path", conflict);
            throw new ApiError(409, "path/conflict/", error);
        }
        if (!folder.mkdirs()) {
            throw pathError("path", "insufficient_space");
        }
        return metadata(folder, false);
    }

    private JsonObject delete(String path) throws ApiError {
        File file = fileOf(path);
        if (path.isEmpty() || !file.exists()) {
            JsonObject error = tag("path_lookup");
            error.add("path_lookup", tag("not_found"));
            throw new ApiError(409, "path_lookup/not_found/", error);
        }
        JsonObject metadata = metadata(file, true);
        deleteAll(file);
        return metadata;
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

    private void download(HttpExchange exchange, String path) throws ApiError, IOException {
        File file = fileOf(path);
        if (!file.exists()) {
            throw pathError("path", "not_found");
        }
        if (!file.isFile()) {
            throw pathError("path", "not_file");
        }
        long length = file.length();
        long start = 0;
        long end = length - 1;
        int status = 200;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null) {
            Matcher matcher = Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range.trim());
            if (matcher.matches()) {
                if (matcher.group(1).isEmpty()) {
                    start = Math.max(0, length - Long.parseLong(matcher.group(2)));
                } else {
                    start = Long.parseLong(matcher.group(1));
                    if (!matcher.group(2).isEmpty()) {
                        end = Math.min(end, Long.parseLong(matcher.group(2)));
                    }
                }
                status = 206;
            }
        }
        byte[] content = new byte[(int) Math.max(0, end - start + 1)];
        try (RandomAccessFile input = new RandomAccessFile(file, "r")) {
            input.seek(start);
            input.readFully(content);
        }
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Dropbox-API-Result", metadata(file, false).toString());
        if (status == 206) {
            headers.put("Content-Range", "bytes " + start + "-" + end + "/" + length);
        }
        send(exchange, status, "application/octet-stream", content, headers);
    }

    /**
     * Writes content to commit's path; mode "add" (the default) refuses an existing file.
     */
    private JsonObject commit(JsonObject commit, byte[] content) throws ApiError, IOException {
        String path = pathOf(commit, "path");
        File file = fileOf(path);
        JsonElement mode = commit.get("mode");
        // Any mode other than "add" simply overwrites. The rev given with "update" is never
        // compared, whereas Dropbox refuses the write when the rev does not match, and autorename
        // is not honoured either.
        String modeTag = mode == null ? "add" : mode.isJsonObject() ? string(mode.getAsJsonObject(), ".tag") : mode.getAsString();
        if (path.isEmpty() || file.isDirectory() || (file.exists() && "add".equals(modeTag))) {
            JsonObject reason = tag("conflict");
            reason.add("conflict", tag(file.isDirectory() ? "folder" : "file"));
            JsonObject error = tag("path");
            error.add("reason", reason);
            error.addProperty("upload_session_id", "");
            throw new ApiError(409, "path/conflict/", error);
        }
        File parent = file.getParentFile();
        if (!parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("Cannot create " + parent);
        }
        File part = new File(parent, file.getName() + ".part");
        try (OutputStream output = new FileOutputStream(part)) {
            output.write(content);
        }
        if ((file.exists() && !file.delete()) || !part.renameTo(file)) {
            throw new IOException("Cannot write " + file);
        }
        return metadata(file, false);
    }

    private JsonObject sessionStart(byte[] content) throws IOException {
        if (!mSessions.isDirectory() && !mSessions.mkdirs()) {
            throw new IOException("Cannot create " + mSessions);
        }
        String id = UUID.randomUUID().toString();
        try (OutputStream output = new FileOutputStream(new File(mSessions, id))) {
            output.write(content);
        }
        JsonObject result = new JsonObject();
        result.addProperty("session_id", id);
        return result;
    }

    /**
     * Appends content at the cursor's offset, which must be the size received so far. The errors
     * of finish wrap those of append in "lookup_failed".
     */
    private File sessionAppend(JsonObject cursor, byte[] content, boolean finishing) throws ApiError, IOException {
        String id = cursor == null ? null : string(cursor, "session_id");
        File part = id == null || !id.matches("[0-9a-f-]+") ? null : new File(mSessions, id);
        JsonObject error = null;
        if (part == null || !part.isFile()) {
            error = tag("not_found");
        } else if (cursor.get("offset").getAsLong() != part.length()) {
            error = tag("incorrect_offset");
            error.addProperty("correct_offset", part.length());
        }
        if (error != null) {
            String summary = error.get(".tag").getAsString() + "/";
            if (finishing) {
                JsonObject lookup = tag("lookup_failed");
                lookup.add("lookup_failed", error);
                error = lookup;
                summary = "lookup_failed/" + summary;
            }
            throw new ApiError(409, summary, error);
        }
        try (OutputStream output = new FileOutputStream(part, true)) {
            output.write(content);
        }
        return part;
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

    private static void sendJson(HttpExchange exchange, JsonObject json) throws IOException {
        send(exchange, 200, "application/json", json.toString().getBytes(StandardCharsets.UTF_8), null);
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
