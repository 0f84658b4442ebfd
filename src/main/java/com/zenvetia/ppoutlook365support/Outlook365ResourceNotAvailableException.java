/*
 * Checked throwable that is visible only inside its package; its message is optional.
 */
package com.zenvetia.ppoutlook365support;

class Outlook365ResourceNotAvailableException extends Throwable {
    public Outlook365ResourceNotAvailableException() {
    }

    public Outlook365ResourceNotAvailableException(final String message) {
        super(message);
    }
}
