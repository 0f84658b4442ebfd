/*
 * An HttpRequestor that rewrites the scheme and host of each URL to the configured server and then
 * hands the GET, POST and PUT calls to a standard requestor with the default config, so the
 * Dropbox client reaches another endpoint without further changes.
 */
package com.zenvetia.cloudstorage.dropbox;

import com.dropbox.core.http.HttpRequestor;
import com.dropbox.core.http.StandardHttpRequestor;

import java.io.IOException;

/**
 * Sends the Dropbox client's requests to the server set in the settings (CloudUtils) instead of
 * the Dropbox hosts: "https://<host>/2/..." goes to "<server>/2/...".
 */
public class ServerHttpRequestor extends HttpRequestor {
    private final HttpRequestor mRequestor = new StandardHttpRequestor(StandardHttpRequestor.Config.DEFAULT_INSTANCE);
    private final String mServer;

    public ServerHttpRequestor(String server) {
        // Trailing slashes are stripped so that joining with the URL's path, which starts with a
        // slash, leaves exactly one slash between them.
        mServer = server.replaceAll("/+$", "");
    }

    private String route(String url) {
        // Only the scheme, host and port prefix is replaced and the path and query stay; a URL
        // without an http or https prefix gets the server put in front of the whole string.
        return mServer + url.replaceFirst("^https?://[^/]+", "");
    }

    @Override
    public Response doGet(String url, Iterable<Header> headers) throws IOException {
        return mRequestor.doGet(route(url), headers);
    }

    @Override
    public Uploader startPost(String url, Iterable<Header> headers) throws IOException {
        return mRequestor.startPost(route(url), headers);
    }

    @Override
    public Uploader startPostInStreamingMode(String url, Iterable<Header> headers) throws IOException {
        return mRequestor.startPostInStreamingMode(route(url), headers);
    }

    @Override
    public Uploader startPut(String url, Iterable<Header> headers) throws IOException {
        return mRequestor.startPut(route(url), headers);
    }
}
