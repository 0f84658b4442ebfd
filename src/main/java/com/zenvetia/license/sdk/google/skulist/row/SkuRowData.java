/*
 * Holds the display values of one list row: either a header row with just a title and row type 0,
 * or a SKU row copied from SkuDetails along with its row type and billing type. In a header row
 * the SKU, price, period, description and billing type stay null, so code that looks up delegates
 * by SKU cannot use it.
 */
package com.zenvetia.license.sdk.google.skulist.row;

import com.android.billingclient.api.SkuDetails;

/**
 * Model for single row in the RecyclerView.
 */
public class SkuRowData {

    private String sku;
    private String title;
    private String price;
    private String period;
    private String description;
    private int type;
    /**
     * Returned by getSkuType and passed to the purchase flow when the row is tapped.
     */
    private String billingType;

    public SkuRowData(SkuDetails details, int rowType, String billingType) {
        sku = details.getSku();
        title = details.getTitle();
        price = details.getPrice();
        period = details.getSubscriptionPeriod();
        description = details.getDescription();
        type = rowType;
        this.billingType = billingType;
    }

    public SkuRowData(String title) {
        this.title = title;
        // 0 equals SkusAdapter.TYPE_HEADER.
        this.type = 0;
    }

    public String getSku() {
        return sku;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }

    public String getPeriod() {
        return period;
    }

    public String getDescription() {
        return description;
    }

    public int getRowType() {
        return type;
    }

    public String getSkuType() {
        return billingType;
    }

}
