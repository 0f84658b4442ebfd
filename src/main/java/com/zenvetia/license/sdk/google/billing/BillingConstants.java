/*
 * Holds the product id strings that MainViewController matches purchases against, and the list
 * that getSkuList hands out.
 */
package com.zenvetia.license.sdk.google.billing;

import java.util.Arrays;
import java.util.List;

/**
 * Subscription SKUs used by the billing code
 */
public final class BillingConstants {

    // Merchant Service Items
    public static final String SKU_GOLD_MONTHLY = "wcm_salesforce_monthly";
    public static final String SKU_GOLD_YEARLY = "wcmsalesforceyearly";

    // Merchant Service Items (Outlook365)
    public static final String SKU_GOLD_MONTHLY_OL365 = "wcm_outlook365_montyly";
    public static final String SKU_GOLD_YEARLY_OL365 = "wcm_outlook365_yearly";

    private static final String[] SUBSCRIPTIONS_SKUS = {SKU_GOLD_YEARLY};
    private static final String[] SUBSCRIPTIONS_SKUS_OL365 = { SKU_GOLD_YEARLY_OL365 };

    /**
     * Arrays.asList returns a fixed-size view backed by SUBSCRIPTIONS_SKUS, so callers cannot add
     * or remove entries from it.
     */
    public static final List<String> getSkuList(String billingType) {
        return Arrays.asList(SUBSCRIPTIONS_SKUS);
    }

    private BillingConstants() {
    } // not instantiable
}
