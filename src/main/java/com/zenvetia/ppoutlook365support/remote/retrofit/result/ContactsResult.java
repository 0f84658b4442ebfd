/*
 * Holds one page of a contact list or contact delta response. The contacts are in value, and the
 * OData context, next-page link and delta link come from the "@odata.*" keys. Gson fills the
 * fields by reflection, so the accessor names play no part in parsing.
 */
package com.zenvetia.ppoutlook365support.remote.retrofit.result;

import com.google.gson.annotations.SerializedName;
import com.zenvetia.ppoutlook365support.remote.retrofit.model.Contact;

import java.util.List;

public class ContactsResult {
    /**
     * SerializedName is needed because these JSON keys begin with "@", which is not allowed in a
     * Java field name.
     */
    @SerializedName("@odata.deltaLink")
    private String odataDeltaLink;
    @SerializedName("@odata.nextLink")
    private String odataNextLink;
    @SerializedName("@odata.context")
    private String odataContext;
    private List<Contact> value;

    public String get_$OdataDeltaLink19() {
        return odataDeltaLink;
    }

    public void set_$OdataDeltaLink19(String odataDeltaLink) {
        this.odataDeltaLink = odataDeltaLink;
    }

    public String get_$OdataNextLink178() {
        return odataNextLink;
    }

    public void set_$OdataNextLink178(String odataNextLink) {
        this.odataNextLink = odataNextLink;
    }

    public String get_$OdataContext225() {
        return odataContext;
    }

    public void set_$OdataContext225(String odataContext) {
        this.odataContext = odataContext;
    }

    public List<Contact> getValue() {
        return value;
    }

    public void setValue(List<Contact> value) {
        this.value = value;
    }


}
