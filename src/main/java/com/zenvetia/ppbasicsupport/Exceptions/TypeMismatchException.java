/*
 * Checked throwable extending Throwable directly, built with or without a message.
 */
package com.zenvetia.ppbasicsupport.Exceptions;

public class TypeMismatchException extends Throwable {
    public TypeMismatchException() {
    }
    public TypeMismatchException(String aMessage) {
        super(aMessage);
    }
}
