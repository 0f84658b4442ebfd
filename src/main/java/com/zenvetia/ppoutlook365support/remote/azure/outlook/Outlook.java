/*
 * Entry point for Microsoft Graph access. Constructing it points the REST layer at Graph v1.0 and
 * creates one contact manager and one account manager, which callers then reach through the
 * getters.
 */
package com.zenvetia.ppoutlook365support.remote.azure.outlook;

import com.zenvetia.ppoutlook365support.remote.azure.outlook.account.Outlook365AccountManager;
import com.zenvetia.ppoutlook365support.remote.azure.outlook.contact.ContactManager;
import com.zenvetia.ppoutlook365support.remote.retrofit.RestfulManager;

public class Outlook {

    /**
     * Scope strings for Graph and OpenID Connect: read-write access to contacts and the user, plus
     * OpenID identity and basic profile claims.
     */
    public static final String SCOPES[] = {
            "Contacts.ReadWrite", "User.ReadWrite", "openid", "profile"
    };

    private ContactManager contactManager;
    private Outlook365AccountManager accountManager;


    /**
     * The base URL is a static call, so every new Outlook resets it for all REST users before its
     * managers are created.
     */
    public Outlook() {
        // Set base url
        RestfulManager.SetBaseUrl("https://graph.microsoft.com/v1.0/");
        contactManager = new ContactManager();
        accountManager = new Outlook365AccountManager();
    }

    public ContactManager getContactManager() {
        return contactManager;
    }


    public Outlook365AccountManager getAccountManager() {
        return accountManager;
    }

}
