/*
 * Checked throwable extending Throwable directly, built with or without a message.
 */
package com.zenvetia.ppbasicsupport.Exceptions;

public class UnknownTypeException extends Throwable {
    public UnknownTypeException() {
    }
    public UnknownTypeException(String aMessage) {
        super(aMessage);
    }
}
