/*
 * The origin-transaction part of InfoDetail. Its dates stay as the strings the server's JSON
 * supplies.
 */
package com.zenvetia.license.sdk.pp;

public class OriginTransactionInfo {
    public String expiredDate;

    public String originOutlookAccount;

    public String tolerantDate;

    /**
     * Appends each field on its own line after Object's default identity string.
     */
    @Override
    public String toString() {
        String vResult = super.toString() + "\n";
        vResult += "expiredDate = " + expiredDate + "\n";
        vResult += "originOutlookAccount = " + originOutlookAccount + "\n";
        vResult += "tolerantDate = " + tolerantDate + "\n";
        return vResult;
    }
}
