// Stand-in for Google Play Billing Library 3.x (not served): what a purchase flow is to buy, and
// the subscription it replaces.
package com.android.billingclient.api;

/**
 * Builder gathers the SKU details and the replaced subscription's SKU and token, and build copies
 * them out, throwing IllegalArgumentException when no SkuDetails was set.
 */
public class BillingFlowParams {

    private SkuDetails mSkuDetails;
    private String mOldSku;
    private String mOldSkuPurchaseToken;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private SkuDetails mSkuDetails;
        private String mOldSku;
        private String mOldSkuPurchaseToken;

        public Builder setSkuDetails(SkuDetails skuDetails) {
            mSkuDetails = skuDetails;
            return this;
        }

        public Builder setOldSku(String oldSku, String purchaseToken) {
            mOldSku = oldSku;
            mOldSkuPurchaseToken = purchaseToken;
            return this;
        }

        public BillingFlowParams build() {
            if (mSkuDetails == null) {
                throw new IllegalArgumentException("SkuDetails must be set");
            }
            BillingFlowParams p = new BillingFlowParams();
            p.mSkuDetails = mSkuDetails;
            p.mOldSku = mOldSku;
            p.mOldSkuPurchaseToken = mOldSkuPurchaseToken;
            return p;
        }
    }
}
