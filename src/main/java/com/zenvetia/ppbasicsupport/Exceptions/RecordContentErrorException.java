/*
 * Checked throwable that extends Throwable directly, so callers must declare or catch it; the
 * message is optional.
 */
package com.zenvetia.ppbasicsupport.Exceptions;

public class RecordContentErrorException extends Throwable {
    public RecordContentErrorException() {
    }

    public RecordContentErrorException(final String message) {
        super(message);
    }
}
