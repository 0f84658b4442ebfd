/*
 * Query body pairing an account with its Google subscription token, filled from arguments 3 and 4.
 */
package com.zenvetia.license.sdk.pp;

class SubscriptionInfoQuery {
    public String outlookAccount;

    public String googleSubscriptionToken;

}
