/*
 * Wraps an input stream to count the bytes returned by its reads and push the running total to a
 * listener after each read that returns data; available and close go straight to the wrapped
 * stream.
 */
package com.zenvetia.cloudstorage.dropbox;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reports the bytes read so far (of total) to the listener.
 */
public class ProgressInputStream extends InputStream {
    public interface Listener {
        void progress(long bytesRead, long bytesTotal);
    }

    private final long mTotal;
    private final InputStream mIn;
    private final Listener mListener;
    /**
     * Running total of bytes returned so far; it only grows and is never reset.
     */
    private long mRead;

    public ProgressInputStream(long total, InputStream in, Listener listener) {
        mTotal = total;
        mIn = in;
        mListener = listener;
    }

    @Override
    public int read() throws IOException {
        int b = mIn.read();
        // The -1 of end of stream is not counted.
        if (b >= 0) {
            report(1);
        }
        return b;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        int count = mIn.read(buffer, offset, length);
        // Neither end of stream (-1) nor a zero-length read is reported, so the listener only
        // hears of real progress.
        if (count > 0) {
            report(count);
        }
        return count;
    }

    @Override
    public int available() throws IOException {
        return mIn.available();
    }

    @Override
    public void close() throws IOException {
        mIn.close();
    }

    private void report(long count) {
        mRead += count;
        if (mListener != null) {
            mListener.progress(mRead, mTotal);
        }
    }
}
