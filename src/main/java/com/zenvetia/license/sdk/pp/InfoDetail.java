/*
 * Account data returned by the create, query and subscribe calls: the card limit and count, the
 * account name, and nested subscription and origin-transaction details.
 */
package com.zenvetia.license.sdk.pp;

public class InfoDetail {
    public int maxCardLimit;

    public int currentCardNumber;

    public String outlookAccount;

    public SubscriptionInfoDetail subscriptionInfo;

    public OriginTransactionInfo originTransactionInfo;

    /**
     * Calls toString on both nested objects, so both must be non-null here.
     */
    @Override
    public String toString() {
        String vResult = super.toString() + "\n";
        vResult += "maxCardLimit = " + maxCardLimit + "\n";
        vResult += "currentCardNumber = " + currentCardNumber + "\n";
        vResult += "outlookAccount = " + outlookAccount + "\n";
        vResult += "subscriptionInfo = " + subscriptionInfo.toString() + "\n";
        vResult += "originTransactionInfo = " + originTransactionInfo.toString() + "\n";
        return vResult;
    }
}
