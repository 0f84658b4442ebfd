/*
 * The reply of the card-count increment: a server message plus the updated limit and count.
 */
package com.zenvetia.license.sdk.pp;

public class PlusCardNumberResponse {

    public String message;

    public CardNumberInfo data;
}
