package com.zenvetia.ppoutlook365support.remote.retrofit.model;

/**
 * The body of POST me/$batch (ContactManager.createContactBatch, which nothing calls).
 */
public class CreateContactBatch {
}
