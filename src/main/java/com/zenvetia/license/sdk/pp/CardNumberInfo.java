/*
 * Holds the card limit and the current card count carried in a PlusCardNumberResponse.
 */
package com.zenvetia.license.sdk.pp;

public class CardNumberInfo {
    public int maxCardLimit;

    public int currentCardNumber;
}
