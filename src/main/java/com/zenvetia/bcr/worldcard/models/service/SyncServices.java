package com.zenvetia.bcr.worldcard.models.service;

import com.google.api.services.contact.ContactsSync;
import com.google.api.services.picasa.PicasaClient;
import com.google.api.services.picasa.PicasaService;
import com.google.gdata.client.contacts.ContactsService;

/**
 * The Google sync services of the signed-in account, shared by the whole app: OAuthTask fills them
 * in once a token has been fetched. An instance is handed around only to say the services are wanted.
 */
public class SyncServices
{
	public static ContactsSync mContactsSync;
	/** The contacts service of mContactsSync, authorised with the token. */
	public static ContactsService mContactsService;
	/** When the token was set (phone UTC time, ms). */
	public static long mTokenDateTime;
	public static PicasaClient mPicasaClient;
	public static PicasaService mPicasaService = new PicasaService();
}
