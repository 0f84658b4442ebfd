/*
 * Request body for account creation, carrying only the account name.
 */
package com.zenvetia.license.sdk.pp;

public class LoginAccount {

    public String outlookAccount;
}
