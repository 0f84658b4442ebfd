/*
 * Stand-in for the OneDrive SDK for Android (com.onedrive.sdk, not served): requests on one item, addressed by id (its path under the drive folder, "root" for the folder itself).
 * The stand-in drive keeps its files in a local folder (see LocalDrive); requests run at once on
 * the calling thread and callbacks are called there.
 */
package com.onedrive.sdk.extensions;

import com.google.gson.JsonObject;
import com.onedrive.sdk.concurrency.ICallback;
import com.onedrive.sdk.concurrency.IProgressCallback;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.options.Option;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Builds requests on one item, and each request calls LocalDrive at once and hands the result to
 * the callback on the calling thread, whereas the SDK sends HTTP requests to the OneDrive service.
 */
public class ItemRequestBuilder {
    private final LocalDrive mDrive;
    private final String mId;

    ItemRequestBuilder(LocalDrive drive, String id) {
        mDrive = drive;
        mId = id;
    }

    public ItemRequest buildRequest() {
        return new ItemRequest();
    }

    public ItemCollectionRequestBuilder getChildren() {
        return new ItemCollectionRequestBuilder();
    }

    public ItemRequestBuilder getItemWithPath(String path) {
        return new ItemRequestBuilder(mDrive, LocalDrive.childId(mId, path));
    }

    public ItemStreamRequestBuilder getContent() {
        return new ItemStreamRequestBuilder();
    }

    /**
     * The token argument is ignored: the request gives back only the current delta token, with no
     * changed items, where the SDK returns the changes made since that token.
     */
    public DeltaRequestBuilder getDelta(String token) {
        return new DeltaRequestBuilder();
    }

    public CreateSessionRequestBuilder getCreateSession(ChunkedUploadSessionDescriptor descriptor) {
        return new CreateSessionRequestBuilder();
    }

    public CreateLinkRequestBuilder getCreateLink(String type) {
        return new CreateLinkRequestBuilder(type);
    }

    /**
     * Only the value "fail" is honoured; any other conflict behaviour, such as "rename",
     * overwrites the existing file.
     */
    private static boolean failOnConflict(List<? extends Option> options) {
        if (options != null) {
            for (Option option : options) {
                if ("@name.conflictBehavior".equals(option.getName())) {
                    return "fail".equals(option.getValue());
                }
            }
        }
        return false;
    }

    public class ItemRequest {
        private boolean mExpandChildren;

        /**
         * "children..." lists the children of a folder with it.
         */
        public ItemRequest expand(String value) {
            mExpandChildren = value != null && value.startsWith("children");
            return this;
        }

        public Item get() {
            return mDrive.getItem(mId, mExpandChildren);
        }

        public void get(ICallback<Item> callback) {
            Item item;
            try {
                item = get();
            } catch (ClientException e) {
                callback.failure(e);
                return;
            }
            callback.success(item);
        }

        public void delete(ICallback<Void> callback) {
            try {
                mDrive.delete(mId);
            } catch (ClientException e) {
                callback.failure(e);
                return;
            }
            callback.success(null);
        }
    }

    public class ItemCollectionRequestBuilder {
        public ItemCollectionRequest buildRequest() {
            return new ItemCollectionRequest();
        }

        public ItemRequestBuilder byId(String id) {
            return new ItemRequestBuilder(mDrive, LocalDrive.childId(mId, id));
        }
    }

    public class ItemCollectionRequest {
        /**
         * Creates a folder (the item has a folder facet) under this item; fails when the name is
         * taken.
         */
        public Item create(Item item) {
            if (item == null || item.folder == null) {
                throw new ClientException("Only folders can be created here.", null);
            }
            return mDrive.createFolder(mId, item.name);
        }
    }

    public class ItemStreamRequestBuilder {
        public ItemStreamRequest buildRequest(List<? extends Option> options) {
            return new ItemStreamRequest(failOnConflict(options));
        }
    }

    public class ItemStreamRequest {
        private final boolean mFailOnConflict;

        ItemStreamRequest(boolean failOnConflict) {
            mFailOnConflict = failOnConflict;
        }

        public void put(byte[] content, IProgressCallback<Item> callback) {
            Item item;
            try {
                item = mDrive.write(mId, new java.io.ByteArrayInputStream(content), content.length, mFailOnConflict, content.length, callback);
            } catch (ClientException e) {
                callback.failure(e);
                return;
            }
            callback.success(item);
        }
    }

    public class DeltaRequestBuilder {
        public DeltaRequest buildRequest() {
            return new DeltaRequest();
        }
    }

    public class DeltaRequest {
        public DeltaCollectionPage get() {
            JsonObject raw = new JsonObject();
            raw.addProperty("@delta.token", mDrive.getDeltaToken());
            return new DeltaCollectionPage(raw);
        }
    }

    public class CreateSessionRequestBuilder {
        public CreateSessionRequest buildRequest() {
            return new CreateSessionRequest();
        }
    }

    public class CreateSessionRequest {
        public UploadSession post() {
            return new UploadSession();
        }
    }

    /**
     * Session that uploads a stream to this item in chunks.
     */
    public class UploadSession {
        /**
         * The client is not used, and the whole upload goes to the local folder through write.
         */
        public <T> ChunkedUploadProvider<T> createUploadProvider(IOneDriveClient client, InputStream stream, int size, Class<T> type) {
            return new ChunkedUploadProvider<T>(stream, size, type);
        }
    }

    public class ChunkedUploadProvider<T> {
        private final InputStream mStream;
        private final int mSize;
        private final Class<T> mType;

        ChunkedUploadProvider(InputStream stream, int size, Class<T> type) {
            mStream = stream;
            mSize = size;
            mType = type;
        }

        /**
         * configs: chunk size, then the retry count (unused: local writes are not retried).
         */
        public void upload(List<? extends Option> options, IProgressCallback<T> callback, int... configs) {
            int chunkSize = configs != null && configs.length > 0 && configs[0] > 0 ? configs[0] : 5 * 320 * 1024;
            Item item;
            try {
                item = mDrive.write(mId, mStream, mSize, failOnConflict(options), chunkSize, callback);
            } catch (ClientException e) {
                callback.failure(e);
                return;
            }
            callback.success(mType.cast(item));
        }
    }

    public class CreateLinkRequestBuilder {
        private final String mType;

        CreateLinkRequestBuilder(String type) {
            mType = type;
        }

        public CreateLinkRequest buildRequest() {
            return new CreateLinkRequest(mType);
        }
    }

    public class CreateLinkRequest {
        private final String mType;

        CreateLinkRequest(String type) {
            mType = type;
        }

        /**
         * The link's webUrl is the item's local file URI rather than a sharing address from the
         * service, and its id is the link type joined to the item path.
         */
        public Permission create() {
            Permission permission = new Permission();
            permission.link = new SharingLink();
            permission.link.type = mType;
            permission.link.webUrl = mDrive.getItem(mId, false).webUrl;
            permission.id = mType + ":" + mId;
            return permission;
        }
    }
}
