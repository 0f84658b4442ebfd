/*
 * Body for the create-subscription calls, pairing an account with its subscription token.
 */
package com.zenvetia.license.sdk.pp;

public class SubscriptionInfo {
    public String outlookAccount;
    public String subscriptionToken;
}
