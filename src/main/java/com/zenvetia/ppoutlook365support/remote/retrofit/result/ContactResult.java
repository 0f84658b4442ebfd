package com.zenvetia.ppoutlook365support.remote.retrofit.result;

/**
 * The answer to creating or updating one contact. Only id comes from the JSON; the HTTP status and
 * the error text are set by ContactManager.
 */
public class ContactResult {
    private String id;
    private transient int code;
    private transient String message;

    public String getId() {
        return id;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
