// Stand-in for Google Play Billing Library 3.x (not served): a purchase, kept as the store's JSON
// and read from it, and the result of a purchases query.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class Purchase {

    private final String mOriginalJson;
    private final JSONObject mParsedJson;

    /**
     * The signature is dropped here; the library's Purchase keeps it and returns it from
     * getSignature().
     */
    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        mOriginalJson = jsonPurchaseInfo;
        mParsedJson = new JSONObject(jsonPurchaseInfo);
    }

    public String getOrderId() {
        return mParsedJson.optString("orderId");
    }

    public String getPackageName() {
        return mParsedJson.optString("packageName");
    }

    public String getSku() {
        return mParsedJson.optString("productId");
    }

    public long getPurchaseTime() {
        return mParsedJson.optLong("purchaseTime");
    }

    public String getPurchaseToken() {
        return mParsedJson.optString("token", mParsedJson.optString("purchaseToken"));
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public static class PurchasesResult {
        private final BillingResult mBillingResult;
        private final List<Purchase> mPurchaseList;

        public PurchasesResult(BillingResult billingResult, List<Purchase> purchasesList) {
            mBillingResult = billingResult;
            mPurchaseList = purchasesList;
        }

        public BillingResult getBillingResult() {
            return mBillingResult;
        }

        public int getResponseCode() {
            return mBillingResult.getResponseCode();
        }

        public List<Purchase> getPurchasesList() {
            return mPurchaseList;
        }
    }
}
