package com.zenvetia.license.sdk.google.skulist.row;

/**
 * Provides the row data for a given list position.
 */
public interface RowDataProvider {
    /**
     * Looks up the row model behind an adapter position.
     */
    SkuRowData getData(int position);
}
