// Stand-in for Google Play Billing Library 3.x (not served): a response code with its message.
package com.android.billingclient.api;

public final class BillingResult {

    private int mResponseCode;
    private String mDebugMessage;

    public int getResponseCode() {
        return mResponseCode;
    }

    public String getDebugMessage() {
        return mDebugMessage;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private int mResponseCode;
        private String mDebugMessage = "";

        public Builder setResponseCode(int responseCode) {
            mResponseCode = responseCode;
            return this;
        }

        public Builder setDebugMessage(String debugMessage) {
            mDebugMessage = debugMessage;
            return this;
        }

        public BillingResult build() {
            BillingResult r = new BillingResult();
            r.mResponseCode = mResponseCode;
            r.mDebugMessage = mDebugMessage;
            return r;
        }
    }
}
