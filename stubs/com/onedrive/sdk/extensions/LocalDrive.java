/*
 * Stand-in for the OneDrive SDK for Android (com.onedrive.sdk, not served): the drive itself, a
 * local folder. An item's id is its path under the folder ("root" for the folder); folders and
 * files are real folders and files there.
 */
package com.onedrive.sdk.extensions;

import com.google.gson.JsonObject;
import com.onedrive.sdk.concurrency.IProgressCallback;
import com.onedrive.sdk.core.ClientException;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Keeps the drive as a local folder: each public method locks the instance, maps an id to a file,
 * and builds Item and Drive objects from the file system, so ids are readable paths rather than
 * the opaque ids the OneDrive service gives.
 */
class LocalDrive {
    static final String ROOT_ID = "root";
    private static final String OWNER_NAME = "OneDrive user";

    private final java.io.File mFolder;

    LocalDrive(java.io.File folder) {
        mFolder = folder;
    }

    static String childId(String parentId, String path) {
        String child = path.replaceAll("^/+|/+$", "");
        return ROOT_ID.equals(parentId) ? child : parentId + "/" + child;
    }

    private java.io.File fileOf(String id) {
        if (id == null || id.contains("..")) {
            throw new ClientException("Invalid id: " + id, null);
        }
        return ROOT_ID.equals(id) || id.isEmpty() ? mFolder : new java.io.File(mFolder, id);
    }

    private String idOf(java.io.File file) {
        if (file.equals(mFolder)) {
            return ROOT_ID;
        }
        return mFolder.toURI().relativize(file.toURI()).getPath().replaceAll("/+$", "");
    }

    synchronized Drive getDrive() {
        Drive drive = new Drive();
        drive.id = mFolder.getName();
        drive.owner = new IdentitySet();
        drive.owner.user = new Identity();
        drive.owner.user.displayName = OWNER_NAME;
        drive.quota = new Quota();
        // Unlike the service's quota, total is the whole file system's space and used is the sum
        // of file lengths under the folder.
        drive.quota.total = mFolder.getTotalSpace();
        drive.quota.used = sizeOf(mFolder);
        drive.quota.remaining = drive.quota.total - drive.quota.used;
        return drive;
    }

    private static long sizeOf(java.io.File file) {
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        java.io.File[] children = file.listFiles();
        if (children != null) {
            for (java.io.File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    /**
     * Changes whenever a file or folder is added, changed or removed.
     */
    synchronized String getDeltaToken() {
        // The token is a hash over the names, modification times and lengths of the whole tree, so
        // it shows that something changed but not what.
        return Long.toHexString(stateOf(mFolder));
    }

    private static long stateOf(java.io.File file) {
        long state = file.getName().hashCode() * 31L + file.lastModified() * 17L + file.length();
        java.io.File[] children = file.listFiles();
        if (children != null) {
            for (java.io.File child : children) {
                state = state * 31L + stateOf(child);
            }
        }
        return state;
    }

    synchronized Item getItem(String id, boolean withChildren) {
        java.io.File file = fileOf(id);
        if (!file.exists()) {
            throw new ClientException("itemNotFound: " + id, null);
        }
        return toItem(file, withChildren);
    }

    private Item toItem(java.io.File file, boolean withChildren) {
        Item item = new Item();
        item.id = idOf(file);
        item.name = file.getName();
        item.webUrl = file.toURI().toString();
        // The eTag comes from modification time and length, not from a server-side version.
        item.eTag = Long.toHexString(file.lastModified()) + "." + Long.toHexString(file.length());
        item.lastModifiedDateTime = calendarOf(file.lastModified());
        try {
            item.createdDateTime = calendarOf(Files.readAttributes(file.toPath(), BasicFileAttributes.class).creationTime().toMillis());
        } catch (IOException e) {
            item.createdDateTime = item.lastModifiedDateTime;
        }
        if (!file.equals(mFolder)) {
            java.io.File parent = file.getParentFile();
            item.parentReference = new ItemReference();
            item.parentReference.id = idOf(parent);
            item.parentReference.path = "/drive/root:" + (parent.equals(mFolder) ? "" : "/" + idOf(parent));
        }
        item.mRawObject = new JsonObject();
        item.mRawObject.addProperty("id", item.id);
        item.mRawObject.addProperty("name", item.name);
        if (file.isDirectory()) {
            java.io.File[] children = file.listFiles();
            item.folder = new Folder();
            item.folder.childCount = children == null ? 0 : children.length;
            item.size = sizeOf(file);
            if (withChildren) {
                List<Item> page = new ArrayList<Item>();
                if (children != null) {
                    for (java.io.File child : children) {
                        page.add(toItem(child, false));
                    }
                }
                item.children = new ItemCollectionPage(page);
            }
        } else {
            item.file = new File();
            // The MIME type is guessed from the file name alone, and a name that gives none falls
            // back to application/octet-stream.
            item.file.mimeType = URLConnection.guessContentTypeFromName(file.getName());
            if (item.file.mimeType == null) {
                item.file.mimeType = "application/octet-stream";
            }
            item.size = file.length();
            item.mRawObject.addProperty("@content.downloadUrl", file.toURI().toString());
        }
        return item;
    }

    private static Calendar calendarOf(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar;
    }

    synchronized Item createFolder(String parentId, String name) {
        java.io.File parent = fileOf(parentId);
        if (name == null || name.isEmpty() || name.contains("/") || !parent.isDirectory()) {
            throw new ClientException("invalidRequest: " + name, null);
        }
        java.io.File folder = new java.io.File(parent, name);
        if (folder.exists()) {
            throw new ClientException("nameAlreadyExists: " + name, null);
        }
        if (!folder.mkdir()) {
            throw new ClientException("generalException: cannot create " + name, null);
        }
        return toItem(folder, false);
    }

    /**
     * Writes size bytes of content to the item, making missing parent folders, and reports the
     * progress after each chunk.
     */
    synchronized Item write(String id, InputStream content, long size, boolean failOnConflict, int chunkSize, IProgressCallback<?> callback) {
        java.io.File file = fileOf(id);
        if (file.isDirectory() || (failOnConflict && file.exists())) {
            throw new ClientException("nameAlreadyExists: " + id, null);
        }
        java.io.File parent = file.getParentFile();
        if (!parent.isDirectory() && !parent.mkdirs()) {
            throw new ClientException("generalException: cannot create " + idOf(parent), null);
        }
        java.io.File part = new java.io.File(parent, file.getName() + ".uploading");
        try (OutputStream out = new FileOutputStream(part)) {
            byte[] buffer = new byte[Math.max(1, chunkSize)];
            long written = 0;
            int count;
            while (written < size && (count = content.read(buffer, 0, (int) Math.min(buffer.length, size - written))) > 0) {
                out.write(buffer, 0, count);
                written += count;
                callback.progress(written, size);
            }
            if (written < size) {
                throw new IOException("Stream ended after " + written + " of " + size + " bytes.");
            }
        } catch (IOException e) {
            part.delete();
            throw new ClientException("generalException: " + e.getMessage(), e);
        }
        if ((file.exists() && !file.delete()) || !part.renameTo(file)) {
            part.delete();
            throw new ClientException("generalException: cannot write " + id, null);
        }
        return toItem(file, false);
    }

    synchronized void delete(String id) {
        java.io.File file = fileOf(id);
        if (file.equals(mFolder) || !file.exists()) {
            throw new ClientException("itemNotFound: " + id, null);
        }
        deleteAll(file);
    }

    private static void deleteAll(java.io.File file) {
        java.io.File[] children = file.listFiles();
        if (children != null) {
            for (java.io.File child : children) {
                deleteAll(child);
            }
        }
        if (!file.delete()) {
            throw new ClientException("generalException: cannot delete " + file.getName(), null);
        }
    }
}
