/*
 * Holds an account name together with an integer card number.
 */
package com.zenvetia.license.sdk.pp;

public class UpdateCardNumber {
    public String outlookAccount;
    public int cardNumber;
}
