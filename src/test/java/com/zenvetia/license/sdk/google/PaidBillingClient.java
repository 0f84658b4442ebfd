/*
 * A Robolectric shadow that replaces BillingClient.queryPurchases, so tests see Play holding one
 * paid purchase of the yearly Outlook 365 subscription. The license server then decides whether
 * that purchase counts.
 */
package com.zenvetia.license.sdk.google;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import org.json.JSONException;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;

/**
 * Test-only: Play holds a yearly Outlook 365 subscription bought an hour ago (the billing
 * stand-in itself always answers unpaid).
 */
@Implements(BillingClient.class)
public class PaidBillingClient {
    /**
     * The purchase token every reported purchase carries; the test checks that the app saved
     * exactly this value as its order token.
     */
    static final String TOKEN = "purchase-token-1";

    @Implementation
    protected Purchase.PurchasesResult queryPurchases(String aSkuType) throws JSONException {
        // purchaseTime is the call's current time minus 3,600,000 ms, so each call stamps the
        // purchase one hour earlier than itself. The stub Purchase drops the signature argument.
        Purchase purchase = new Purchase("{\"orderId\":\"GPA.0001\",\"packageName\":\"com.zenvetia.bcr.worldcard.outlook365\","
                + "\"productId\":\"wcm_outlook365_yearly\",\"purchaseTime\":" + (System.currentTimeMillis() - 3600000L)
                + ",\"purchaseToken\":\"" + TOKEN + "\"}", "signature");
        // Always answers OK with the single purchase, whatever aSkuType is and whether or not
        // startConnection ran, unlike the stub's own queryPurchases.
        return new Purchase.PurchasesResult(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                Collections.singletonList(purchase));
    }
}
