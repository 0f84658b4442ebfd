/*
 * Data holder for one subscription token string.
 */
package com.zenvetia.license.sdk.pp;

public class GoogleOrderToken {

    public String subscriptionToken;
}
