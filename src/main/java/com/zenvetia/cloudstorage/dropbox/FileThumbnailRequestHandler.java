/*
 * Plugs Dropbox thumbnails into Picasso: canHandleRequest claims requests whose uri has the
 * dropbox scheme and host, and load asks the Dropbox client for a thumbnail of the uri's path and
 * hands Picasso the response stream.
 */
package com.zenvetia.cloudstorage.dropbox;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.ThumbnailFormat;
import com.dropbox.core.v2.files.ThumbnailSize;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.IOException;

/**
 * Lets Picasso load the thumbnail of a Dropbox file from a "dropbox://dropbox/<path>" uri.
 */
public class FileThumbnailRequestHandler extends RequestHandler {
    private static final String SCHEME = "dropbox";
    private static final String HOST = "dropbox";

    private final DbxClientV2 mDbxClient;

    public FileThumbnailRequestHandler(DbxClientV2 dbxClient) {
        mDbxClient = dbxClient;
    }

    @Override
    public boolean canHandleRequest(Request data) {
        // Requests with no uri, or with another scheme or host, are left to Picasso's other
        // handlers.
        return data.uri != null && SCHEME.equals(data.uri.getScheme()) && HOST.equals(data.uri.getHost());
    }

    @Override
    public Result load(Request request, int networkPolicy) throws IOException {
        try {
            return new Result(mDbxClient.files().getThumbnailBuilder(request.uri.getPath())
                    .withFormat(ThumbnailFormat.JPEG)
                    .withSize(ThumbnailSize.W1024H768)
                    .start().getInputStream(), Picasso.LoadedFrom.NETWORK);
        } catch (DbxException e) {
            // load may only throw IOException, so Dropbox errors are wrapped and Picasso treats
            // them as a failed load.
            throw new IOException(e);
        }
    }
}
