package com.zenvetia.ppoutlook365support.remote.retrofit.model;

/**
 * The body of POST me/contacts and PATCH me/contacts/{id}. A contact with an id is updated, one
 * without is created (ContactManager.exportContacts).
 */
public class ExportContact extends Contact {
    private String id;
    private String parentFolderId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getParentFolderId() {
        return parentFolderId;
    }
}
