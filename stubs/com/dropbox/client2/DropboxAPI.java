// Stand-in for the old Dropbox SDK (com.dropbox.client2, API v1, not served), used by the app's
// com.zenvetia.cloudstorage.Dropbox only. Each call is handed on to the served Dropbox SDK
// (dropbox-core-sdk, API v2) with the session's OAuth2 token, sent like the app's DropboxV2 to the
// server the setting "dropbox" names (preferences com_zenvetia_cloudstorage_Servers: the stand-in
// server standin.cloud.DropboxServer), and its answers are turned into the v1 shapes. Only the
// members Dropbox calls.
package com.dropbox.client2;

import android.app.ActivityThread;
import android.content.Context;

import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxPartialFileException;
import com.dropbox.client2.exception.DropboxServerException;
import com.dropbox.client2.exception.DropboxUnlinkedException;
import com.dropbox.core.BadResponseCodeException;
import com.dropbox.core.DbxApiException;
import com.dropbox.core.DbxDownloader;
import com.dropbox.core.DbxException;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.InvalidAccessTokenException;
import com.dropbox.core.util.IOUtil;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.CommitInfo;
import com.dropbox.core.v2.files.DbxUserFilesRequests;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.FolderMetadata;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;
import com.dropbox.core.v2.files.UploadSessionCursor;
import com.dropbox.core.v2.files.WriteMode;
import com.dropbox.core.v2.sharing.SharedLinkMetadata;
import com.dropbox.core.v2.users.SpaceUsage;
import com.zenvetia.cloudstorage.CloudUtils;
import com.zenvetia.cloudstorage.dropbox.ServerHttpRequestor;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class DropboxAPI<SESS_T extends AndroidAuthSession> {
    private final SESS_T mSession;

    public DropboxAPI(SESS_T session) {
        mSession = session;
    }

    public SESS_T getSession() {
        return mSession;
    }

    /**
     * A file or folder; a listed folder has its children in contents.
     */
    public static class Entry {
        public boolean isDir;
        public List<Entry> contents;
        public String path;
        public String mimeType;
        public long bytes;
        /** "EEE, dd MMM yyyy kk:mm:ss ZZZZZ", in UTC. */
        public String modified;
        /** A folder listing's hash in v1; v2 has none, so it stays null. */
        public String hash;
        public String rev;
    }

    /**
     * The account's name and space: quota the allocation, quotaNormal the space used (v2 does not
     * count shared space apart, so quotaShared is 0).
     */
    public static class Account {
        public String displayName;
        public long quota;
        public long quotaNormal;
        public long quotaShared;
    }

    public static class DropboxLink {
        public String url;
        public Date expires;
    }

    private DbxClientV2 client() throws DropboxUnlinkedException {
        if (mSession.getOAuth2AccessToken() == null) {
            throw new DropboxUnlinkedException();
        }
        DbxRequestConfig.Builder config = DbxRequestConfig.newBuilder("dropbox-v1-stand-in");
        String server = ActivityThread.currentApplication()
                .getSharedPreferences(CloudUtils.PREFERENCES_NAME_SERVERS, Context.MODE_PRIVATE)
                .getString(CloudUtils.KEY_SERVER_DROPBOX, null);
        if (server != null && !server.isEmpty()) {
            config.withHttpRequestor(new ServerHttpRequestor(server));
        }
        return new DbxClientV2(config.build(), mSession.getOAuth2AccessToken());
    }

    private static DropboxException fail(DbxException e) {
        if (e instanceof InvalidAccessTokenException) {
            return new DropboxServerException(401, e.getMessage());
        } else if (e instanceof BadResponseCodeException) {
            return new DropboxServerException(((BadResponseCodeException) e).getStatusCode(), e.getMessage());
        } else if (e instanceof DbxApiException) {
            return new DropboxServerException(String.valueOf(e.getMessage()).contains("not_found") ? 404 : 403, e.getMessage());
        }
        return new DropboxException(e);
    }

    private static Entry toEntry(Metadata metadata) {
        Entry entry = new Entry();
        entry.path = metadata.getPathDisplay();
        entry.isDir = metadata instanceof FolderMetadata;
        if (metadata instanceof FileMetadata) {
            FileMetadata file = (FileMetadata) metadata;
            entry.mimeType = URLConnection.guessContentTypeFromName(file.getName());
            entry.bytes = file.getSize();
            SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy kk:mm:ss ZZZZZ", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            entry.modified = format.format(file.getServerModified());
            entry.rev = file.getRev();
        }
        return entry;
    }

    public Account accountInfo() throws DropboxException {
        try {
            DbxClientV2 client = client();
            SpaceUsage usage = client.users().getSpaceUsage();
            Account account = new Account();
            account.displayName = client.users().getCurrentAccount().getName().getDisplayName();
            account.quota = usage.getAllocation().getIndividualValue().getAllocated();
            account.quotaNormal = usage.getUsed();
            return account;
        } catch (DbxException e) {
            throw fail(e);
        }
    }

    /**
     * The entry at path ("" or "/" is the root), with its children when list is set and it is a
     * folder; more than fileLimit children is refused with 406. hash and rev ask v1 for a change
     * check and an old version, which v2 does not offer here.
     */
    public Entry metadata(String path, int fileLimit, String hash, boolean list, String rev) throws DropboxException {
        try {
            DbxUserFilesRequests files = client().files();
            String v2Path = path.replaceAll("/+$", "");
            Entry entry = new Entry();
            entry.isDir = true;
            entry.path = "/";
            if (!v2Path.isEmpty()) {
                entry = toEntry(files.getMetadata(v2Path));
            }
            if (list && entry.isDir) {
                entry.contents = new ArrayList<Entry>();
                ListFolderResult result = files.listFolder(v2Path);
                while (true) {
                    for (Metadata child : result.getEntries()) {
                        entry.contents.add(toEntry(child));
                    }
                    if (entry.contents.size() > fileLimit) {
                        throw new DropboxServerException(406, "More than " + fileLimit + " entries.");
                    }
                    if (!result.getHasMore()) {
                        break;
                    }
                    result = files.listFolderContinue(result.getCursor());
                }
            }
            return entry;
        } catch (DbxException e) {
            throw fail(e);
        }
    }

    public void getFile(String path, String rev, OutputStream os, final ProgressListener listener) throws DropboxException {
        try {
            DbxDownloader<FileMetadata> downloader = client().files().download(path, rev);
            final long total = downloader.getResult().getSize();
            final long[] done = {0};
            downloader.download(os, new IOUtil.ProgressListener() {
                @Override
                public void onProgress(long bytes) {
                    done[0] = bytes;
                    listener.onProgress(bytes, total);
                }
            });
            if (done[0] < total) {
                throw new DropboxPartialFileException(done[0]);
            }
        } catch (DbxException e) {
            throw fail(e);
        } catch (IOException e) {
            throw new DropboxException(e);
        }
    }

    public ChunkedUploader getChunkedUploader(InputStream is, long length) throws DropboxException {
        return new ChunkedUploader(client().files(), is, length);
    }

    /**
     * Sends a stream in chunks of up to 4 MiB through an upload session. A chunk read from the
     * stream is kept until it has been sent, so an upload() after a failure sends it again.
     */
    public static class ChunkedUploader {
        private final DbxUserFilesRequests mFiles;
        private final InputStream mStream;
        private final long mLength;
        private final byte[] mChunk;
        private int mChunkLength = -1;
        private long mOffset;
        private String mSessionId;
        private boolean mComplete;

        private ChunkedUploader(DbxUserFilesRequests files, InputStream stream, long length) {
            mFiles = files;
            mStream = stream;
            mLength = length;
            mChunk = new byte[(int) Math.max(1, Math.min(4 << 20, length))];
        }

        public boolean isComplete() {
            return mComplete;
        }

        public void upload(ProgressListener listener) throws DropboxException, IOException {
            try {
                while (!mComplete) {
                    if (mChunkLength < 0) {
                        int read;
                        mChunkLength = 0;
                        while (mChunkLength < mChunk.length && (read = mStream.read(mChunk, mChunkLength, mChunk.length - mChunkLength)) > 0) {
                            mChunkLength += read;
                        }
                    }
                    InputStream chunk = new ByteArrayInputStream(mChunk, 0, mChunkLength);
                    if (mSessionId == null) {
                        mSessionId = mFiles.uploadSessionStart().uploadAndFinish(chunk).getSessionId();
                    } else {
                        mFiles.uploadSessionAppendV2(new UploadSessionCursor(mSessionId, mOffset)).uploadAndFinish(chunk);
                    }
                    mOffset += mChunkLength;
                    // A short chunk is the stream's end.
                    mComplete = mChunkLength < mChunk.length || mOffset >= mLength;
                    mChunkLength = -1;
                    listener.onProgress(mOffset, mLength);
                }
            } catch (DbxException e) {
                throw fail(e);
            }
        }

        /**
         * Commits what was sent to path: over the file there, or over revision parentRev only.
         */
        public Entry finish(String path, String parentRev) throws DropboxException {
            try {
                return toEntry(mFiles.uploadSessionFinish(new UploadSessionCursor(mSessionId, mOffset),
                        CommitInfo.newBuilder(path).withMode(parentRev == null ? WriteMode.OVERWRITE : WriteMode.update(parentRev)).build()).finish());
            } catch (DbxException e) {
                throw fail(e);
            }
        }
    }

    public DropboxLink share(String path) throws DropboxException {
        try {
            SharedLinkMetadata metadata = client().sharing().createSharedLinkWithSettings(path);
            DropboxLink link = new DropboxLink();
            link.url = metadata.getUrl();
            link.expires = metadata.getExpires();
            return link;
        } catch (DbxException e) {
            throw fail(e);
        }
    }

    public void delete(String path) throws DropboxException {
        try {
            client().files().delete(path);
        } catch (DbxException e) {
            throw fail(e);
        }
    }

    public Entry createFolder(String path) throws DropboxException {
        try {
            return toEntry(client().files().createFolder(path));
        } catch (DbxException e) {
            throw fail(e);
        }
    }
}
