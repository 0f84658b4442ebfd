package com.zenvetia.ppoutlook365support.util;

import android.net.Uri;

public class UriUtil {

    /**
     * Returns the value of one query parameter of a paging link, e.g. $skiptoken of
     * "@odata.nextLink" or $deltatoken of "@odata.deltaLink"; null when the link has none.
     */
    public static String getQueryParams(Uri aUri, String aKey) {
        if (aUri == null) {
            return null;
        }
        return aUri.getQueryParameter(aKey);
    }
}
