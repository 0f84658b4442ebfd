/*
 * Holds subscription details as strings, with toString giving one named field per line.
 */
package com.zenvetia.license.sdk.pp;

public class SubscriptionInfoDetail {
    public String autoRenewStatus;
    public String expiredDate;
    public String paymentMethod;
    public String outlookAccount;
    public String tolerantDate;
    public String isCancelling;

    /**
     * Prints the default identity line and then six name = value lines; null fields print as null.
     */
    public String toString() {
        String result = super.toString() + "\n";

        result += "autoRenewStatus = " + autoRenewStatus + "\n";
        result += "expiredDate = " + expiredDate + "\n";
        result += "paymentMethod = " + paymentMethod + "\n";
        result += "outlookAccount = " + outlookAccount + "\n";
        result += "tolerantDate = " + tolerantDate + "\n";
        result += "isCancelling = " + isCancelling + "\n";

        return result;
    }
}
