/*
 * Holds one page of folder list, delta or batch results. The folders are in value, and the
 * "@odata.*" keys map to the context, next-page link and delta link. Gson fills the fields
 * directly, and field order does not matter when matching JSON keys.
 */
package com.zenvetia.ppoutlook365support.remote.retrofit.result;

import com.google.gson.annotations.SerializedName;
import com.zenvetia.ppoutlook365support.remote.retrofit.model.Folder;

import java.util.List;

public class FoldersResult {

    @SerializedName("@odata.deltaLink")
    private String odataDeltaLink;
    /**
     * Has no SerializedName because the JSON key "value" matches the field name.
     */
    private List<Folder> value;
    @SerializedName("@odata.nextLink")
    private String odataNextLink;
    @SerializedName("@odata.context")
    private String odataContext;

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

    public String get_$OdataContext51() {
        return odataContext;
    }

    public void set_$OdataContext51(String odataContext) {
        this.odataContext = odataContext;
    }

    public List<Folder> getValue() {
        return value;
    }

    public void setValue(List<Folder> value) {
        this.value = value;
    }


}
