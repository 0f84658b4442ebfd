package com.zenvetia.license.sdk.google.billing;

/**
 * What the SKU rows need from the screen that hosts them: the billing manager to start a purchase
 * with, and which subscriptions are held now.
 */
public interface BillingProvider {
    BillingManager getBillingManager();

    boolean isGoldMonthlySubscribed();

    boolean isGoldYearlySubscribed();
}
