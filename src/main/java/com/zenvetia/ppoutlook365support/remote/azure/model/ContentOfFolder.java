/*
 * Holds one folder-contents result: a status code, a type code and the lists of contacts and
 * subfolders found. All values are set and read through plain accessors.
 */
package com.zenvetia.ppoutlook365support.remote.azure.model;

import com.zenvetia.ppoutlook365support.remote.retrofit.model.Contact;
import com.zenvetia.ppoutlook365support.remote.retrofit.model.Folder;

import java.util.List;

public class ContentOfFolder {
    private Integer statusCode;
    private Integer type;
    private List<Contact> contact;
    private List<Folder> folder;

    public void setStatusCode(Integer statusCode) {
        this.statusCode = statusCode;
    }

    public Integer getStatusCode() {
        return statusCode;
    }

    public void setContact(List<Contact> contact) {
        this.contact = contact;
    }

    public List<Contact> getContact() {
        return contact;
    }

    public void setFolder(List<Folder> folder) {
        this.folder = folder;
    }

    public List<Folder> getFolder() {
        return folder;
    }

    /**
     * With no setter in this class, this stays null unless the field is filled by other means.
     */
    public Integer getType() {
        return type;
    }
}
