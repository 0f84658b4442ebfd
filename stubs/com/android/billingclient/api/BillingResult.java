// Stand-in for Google Play Billing Library 3.x (not served): a response code.
package com.android.billingclient.api;

public final class BillingResult {

    private int mResponseCode;

    public int getResponseCode() {
        return mResponseCode;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Unlike the library's builder, this one sets no debug message.
     */
    public static class Builder {
        private int mResponseCode;

        public Builder setResponseCode(int responseCode) {
            mResponseCode = responseCode;
            return this;
        }

        public BillingResult build() {
            BillingResult r = new BillingResult();
            r.mResponseCode = mResponseCode;
            return r;
        }
    }
}
