/*
 * Wraps an output stream so each write that returns adds to a running total reported to the
 * listener; flush is passed straight through.
 */
package com.zenvetia.cloudstorage.dropbox;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Reports the bytes written through this stream so far (of total) to the listener; the count
 * starts at 0 for each instance.
 */
public class ProgressOutputStream extends OutputStream {
    public interface Listener {
        void progress(long bytesWritten, long bytesTotal);
    }

    private final long mTotal;
    private final OutputStream mOut;
    private final Listener mListener;
    private long mWritten;

    public ProgressOutputStream(long total, OutputStream out, Listener listener) {
        mTotal = total;
        mOut = out;
        mListener = listener;
    }

    @Override
    public void write(int b) throws IOException {
        mOut.write(b);
        // Counted after the wrapped write returns, so a write that throws is not reported.
        report(1);
    }

    @Override
    public void write(byte[] buffer, int offset, int length) throws IOException {
        mOut.write(buffer, offset, length);
        // The whole length is counted; e.g. writes of 4096 and then 1000 bytes report 4096 and
        // then 5096.
        report(length);
    }

    @Override
    public void flush() throws IOException {
        mOut.flush();
    }

    private void report(long count) {
        mWritten += count;
        if (mListener != null) {
            mListener.progress(mWritten, mTotal);
        }
    }
}
