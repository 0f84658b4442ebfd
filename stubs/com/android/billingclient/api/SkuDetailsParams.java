// Stand-in for Google Play Billing Library 3.x (not served): which SKUs of which type to query.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/**
 * build copies the builder's type and its copied SKU list; an unset list becomes empty, and an
 * unset type stays null.
 */
public class SkuDetailsParams {

    private String mSkuType;
    private List<String> mSkusList;

    public String getSkuType() {
        return mSkuType;
    }

    public List<String> getSkusList() {
        return mSkusList;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private String mSkuType;
        private List<String> mSkusList;

        public Builder setSkusList(List<String> skusList) {
            mSkusList = new ArrayList<>(skusList);
            return this;
        }

        public Builder setType(String type) {
            mSkuType = type;
            return this;
        }

        public SkuDetailsParams build() {
            SkuDetailsParams p = new SkuDetailsParams();
            p.mSkuType = mSkuType;
            p.mSkusList = mSkusList != null ? mSkusList : new ArrayList<String>();
            return p;
        }
    }
}
