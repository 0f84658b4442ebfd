/*
 * Maps contacts and contact groups between local ContactInfo records and the GData contacts and
 * groups feeds of the signed-in account. A ContactsService comes from authenticateId or
 * setAuthToken and is then passed to every static call. Sync code first pulls light per-contact
 * rows (self link, ETag, edit time, image id, deleted flag) with the paged query methods, then
 * creates, updates, reads or deletes single contacts. setContactEntry turns a ContactInfo into a
 * ContactEntry and parserContactEntry turns one back, so the numeric type codes, bracket-tagged
 * keys and labels written by one must match what the other reads. Photo uploads run as separate
 * PUT requests after the contact exists, followed by polling until the server shows the change.
 */
package com.google.api.services.contact;

import android.content.Context;
import android.util.Log;

import com.google.api.services.model.PPContactEntry;
import com.google.api.services.model.SyncEntry;
import com.google.gdata.client.Query;
import com.google.gdata.client.Service;
import com.google.gdata.client.contacts.ContactsService;
import com.google.gdata.data.Category;
import com.google.gdata.data.DateTime;
import com.google.gdata.data.Extension;
import com.google.gdata.data.Link;
import com.google.gdata.data.PlainTextConstruct;
import com.google.gdata.data.contacts.Birthday;
import com.google.gdata.data.contacts.ContactEntry;
import com.google.gdata.data.contacts.ContactFeed;
import com.google.gdata.data.contacts.ContactGroupEntry;
import com.google.gdata.data.contacts.ContactGroupFeed;
import com.google.gdata.data.contacts.Event;
import com.google.gdata.data.contacts.GroupMembershipInfo;
import com.google.gdata.data.contacts.Hobby;
import com.google.gdata.data.contacts.Nickname;
import com.google.gdata.data.contacts.Relation;
import com.google.gdata.data.contacts.UserDefinedField;
import com.google.gdata.data.contacts.Website;
import com.google.gdata.data.extensions.AdditionalName;
import com.google.gdata.data.extensions.City;
import com.google.gdata.data.extensions.Country;
import com.google.gdata.data.extensions.Email;
import com.google.gdata.data.extensions.ExtendedProperty;
import com.google.gdata.data.extensions.FamilyName;
import com.google.gdata.data.extensions.FullName;
import com.google.gdata.data.extensions.GivenName;
import com.google.gdata.data.extensions.Im;
import com.google.gdata.data.extensions.Name;
import com.google.gdata.data.extensions.NamePrefix;
import com.google.gdata.data.extensions.NameSuffix;
import com.google.gdata.data.extensions.OrgDepartment;
import com.google.gdata.data.extensions.OrgName;
import com.google.gdata.data.extensions.OrgTitle;
import com.google.gdata.data.extensions.Organization;
import com.google.gdata.data.extensions.PhoneNumber;
import com.google.gdata.data.extensions.PostCode;
import com.google.gdata.data.extensions.Region;
import com.google.gdata.data.extensions.Street;
import com.google.gdata.data.extensions.StructuredPostalAddress;
import com.google.gdata.data.extensions.When;
import com.google.gdata.util.ContentType;
import com.google.gdata.util.InvalidEntryException;
import com.google.gdata.util.PreconditionFailedException;
import com.google.gdata.util.ResourceNotFoundException;
import com.google.gdata.util.ServiceException;
import com.google.gdata.util.ServiceForbiddenException;
import com.zenvetia.bcr.worldcard.utilities.LogUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

/**
 * Holds no instance state; the constructor and the two instance methods need an object, and every
 * other member is static and works only through the service passed in.
 */
public class ContactsSync {
	/**
	 * Page size for contact feed queries; also the end-of-paging test, since a page of exactly
	 * this many entries is taken to mean that more may follow.
	 */
	public static final int MAX_RESULT = 1000;

	public ContactsSync() {
	}

	/**
	 * Builds a contacts service with username and password login, using aTimeout in milliseconds
	 * for both connect and read. Any failure is only printed: if the constructor throws, null is
	 * returned; if the credential step throws, a service without credentials is returned, so
	 * callers can't tell login failure from success by the return value alone.
	 */
	public ContactsService authenticateId(String aUserID, String aPassword, int aTimeout) {
		ContactsService myService = null;
		try {
			myService = new ContactsService("example_contact_sync");
			myService.setConnectTimeout(aTimeout);
			myService.setReadTimeout(aTimeout);
			myService.setUserCredentials(aUserID, aPassword);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return myService;
	}

	/**
	 * Same as authenticateId but uses an AuthSub token instead of a password; exceptions are
	 * printed and the service, possibly unauthenticated or null, is still returned.
	 */
	public ContactsService setAuthToken(String aAuthToken, int aTimeout) {
		ContactsService myService = null;
		try {
			myService = new ContactsService("example_contact_sync");
			myService.setConnectTimeout(aTimeout);
			myService.setReadTimeout(aTimeout);
			myService.setAuthSubToken(aAuthToken);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return myService;
	}

	/**
	 * Reads every contact in the account page by page and returns one ContactSyncInfo per entry,
	 * all marked not deleted, carrying self link, ETag, edit time and the card image id if
	 * present. Network and service errors propagate to the caller, so a partial list is never
	 * returned.
	 */
	public static ArrayList<ContactSyncInfo> queryAllContactsSyncTable(ContactsService aContactsService) throws ServiceException, IOException {
		ArrayList<ContactSyncInfo> arrContactSyncInfo = new ArrayList<ContactSyncInfo>();

		URL feedUrl = new URL("https://www.google.com/m8/feeds/contacts/default/full");
		// Send the request and receive the response:
		Query myQuery = new Query(feedUrl);
		myQuery.setMaxResults(MAX_RESULT);
		int nTimes = 0;
		int nStartIndex = 0;
		ContactFeed resultFeed = null;
		do {
			// The feed's start index is 1-based: pages begin at 1, 1001, 2001 and so on.
			nStartIndex = nTimes * MAX_RESULT + 1;
			myQuery.setStartIndex(nStartIndex);
			resultFeed = aContactsService.getFeed(myQuery, ContactFeed.class);
			for (ContactEntry entry : resultFeed.getEntries()) {
				ContactSyncInfo contactSyncInfo = new ContactSyncInfo();
				List<ExtendedProperty> listProperty = entry.getExtendedProperties();
				for (ExtendedProperty property : listProperty) {
					if (property.getName() == null)
						continue;

					// Only the first property with this exact name is used; the loop breaks on it
					// even when its value is null, leaving the image info unset.
					if (property.getName().equals("CardImageID[ciid]")) {
						if (null != property.getValue())
							contactSyncInfo.setImageInfo(property.getValue());
						break;
					}
				}
				contactSyncInfo.setIsDelete(false);
				// The self link is the contact's full entry URL and is what later calls such as
				// queryContact and deleteContact take as their ID.
				contactSyncInfo.setContactID(entry.getSelfLink().getHref());
				contactSyncInfo.setContactETag(entry.getEtag());
				contactSyncInfo.setModifiedTime(entry.getEdited());
				arrContactSyncInfo.add(contactSyncInfo);
			}

			// Paging stops on the first page shorter than MAX_RESULT. With exactly 2000 contacts
			// the pages hold 1000, 1000 and 0 entries, so one extra empty request is made before
			// the loop ends.
			nTimes++;
		} while (resultFeed.getEntries().size() == MAX_RESULT);

		return arrContactSyncInfo;
	}

	/**
	 * Like queryAllContactsSyncTable but limited to contacts changed since aLastDate, and
	 * including deleted contacts so the caller can remove them locally.
	 */
	public static ArrayList<ContactSyncInfo> queryPartialContactsSyncTable(ContactsService aContactsService, DateTime aLastDate) throws ServiceException, IOException {
		ArrayList<ContactSyncInfo> arrContactSyncInfo = new ArrayList<ContactSyncInfo>();

		URL feedUrl = new URL("https://www.google.com/m8/feeds/contacts/default/full");
		// Send the request and receive the response:
		Query myQuery = new Query(feedUrl);
		myQuery.setMaxResults(MAX_RESULT);
		// Only entries whose update time is at or after aLastDate are returned; aLastDate is
		// passed through unchanged.
		myQuery.setUpdatedMin(aLastDate);
		// Without this parameter the server would omit deleted contacts from an incremental feed
		// and local copies could never be removed.
		myQuery.setStringCustomParameter("showdeleted", "true");

		int nTimes = 0;
		int nStartIndex = 0;
		ContactFeed resultFeed = null;
		do {
			nStartIndex = nTimes * MAX_RESULT + 1;
			myQuery.setStartIndex(nStartIndex);
			resultFeed = aContactsService.getFeed(myQuery, ContactFeed.class);
			for (ContactEntry entry : resultFeed.getEntries()) {
				ContactSyncInfo contactSyncInfo = new ContactSyncInfo();
				List<ExtendedProperty> listProperty = entry.getExtendedProperties();
				for (ExtendedProperty property : listProperty) {
					if (property.getName() == null)
						continue;

					if (property.getName().equals("CardImageID[ciid]")) {
						if (null != property.getValue())
							contactSyncInfo.setImageInfo(property.getValue());
						break;
					}
				}

				// An entry counts as deleted only when its deleted marker exists and its local
				// name is "deleted" in any letter case; every other entry is kept as live.
				if (entry.getDeleted() != null) {
					String deletedName = entry.getDeleted().getExtensionLocalName();
					if (deletedName.compareToIgnoreCase("deleted") == 0)
						contactSyncInfo.setIsDelete(true);
					else
						contactSyncInfo.setIsDelete(false);
				} else
					contactSyncInfo.setIsDelete(false);

				contactSyncInfo.setContactID(entry.getSelfLink().getHref());
				contactSyncInfo.setContactETag(entry.getEtag());
				contactSyncInfo.setModifiedTime(entry.getEdited());
				arrContactSyncInfo.add(contactSyncInfo);
			}

			nTimes++;
		} while (resultFeed.getEntries().size() == MAX_RESULT);

		return arrContactSyncInfo;

	}

	/**
	 * Inserts a new contact, then uploads its photo if the ContactInfo has a logo. The result
	 * reports the three outcomes separately: mIsEmpty when no entry could be built,
	 * mIsSuccessContact for the insert, and mIsSuccessPhoto as 0 on success or the last negative
	 * code from insertContactPhoto.
	 */
	public static PPContactEntry createContact(Context aContext, SyncEntry aSyncEntry, ContactsService aContactsService, ContactInfo aContactInfo) throws ServiceException, IOException, Exception,
			InvalidEntryException {
		PPContactEntry ppContactEntry = new PPContactEntry();
		// setContactEntry also removes each list's main item from aContactInfo's name, phone,
		// address and other lists as it goes, so the same ContactInfo should not be reused to
		// build a second entry.
		ppContactEntry.mContactEntry = setContactEntry(aContactInfo);
		if (null != ppContactEntry.mContactEntry) {
			ppContactEntry.mIsEmpty = false;
			URL postUrl = new URL("https://www.google.com/m8/feeds/contacts/default/full");
			// The returned entry replaces the locally built one so its self link, edit time and
			// ETag come from the server.
			ppContactEntry.mContactEntry = aContactsService.insert(postUrl, ppContactEntry.mContactEntry);
			if (null != ppContactEntry.mContactEntry) {
				// Starts at 0 so a contact inserted without a logo reports photo success.
				ppContactEntry.mIsSuccessPhoto = 0;
				ppContactEntry.mIsSuccessContact = true;
				if (null != aContactInfo.getLogo()) {
					LogUtil.writeToLogFile(aContext, "1.getEdited()=" + ppContactEntry.mContactEntry.getEdited().toString() + "\n");
					LogUtil.writeToLogFile(aContext, "1.getEtag()=" + ppContactEntry.mContactEntry.getEtag() + "\n");
					LogUtil.writeToLogFile(aContext, "--------------------------------------------\n");

					String szEtag = ppContactEntry.mContactEntry.getEtag();
					// With no ETag on the inserted entry the photo step is skipped and the contact
					// is returned with photo status 0.
					if (null == szEtag || 0 >= szEtag.length())
						return ppContactEntry;

					// Up to 20 upload attempts. Each one re-fetches the entry so the photo link
					// and its ETag are current, then waits 300 ms; with every attempt failing that
					// is at least 6 seconds of sleep plus 40 requests.
					for (int ii = 0; ii < 20; ii++) {
						URL url = new URL(ppContactEntry.mContactEntry.getSelfLink().getHref());
						ppContactEntry.mContactEntry = aContactsService.getEntry(url, ContactEntry.class);
						// The sync record gets the contact's ID as soon as it is known, so it is
						// set even if every photo attempt fails.
						aSyncEntry.mGoogleID = ppContactEntry.mContactEntry.getSelfLink().getHref();

						try {
							// An interrupt only cuts this one pause short; the loop carries on,
							// and the thread's interrupt status is left cleared.
							Thread.currentThread().sleep(300);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// insertContactPhoto catches its own failures and reports them as a code,
						// so a failed attempt simply moves on to the next one.
						ppContactEntry.mIsSuccessPhoto = insertContactPhoto(aContext, aSyncEntry, ppContactEntry.mContactEntry, aContactsService, aContactInfo.getLogo());
						if (0 == ppContactEntry.mIsSuccessPhoto) {
							return ppContactEntry;
						}
					}
				}
			} else
				ppContactEntry.mIsSuccessContact = false;
		} else
			ppContactEntry.mIsEmpty = true;

		return ppContactEntry;
	}

	/**
	 * Replaces an existing contact with an entry built from aContactInfo, then sets or removes its
	 * photo, then waits until the photo ETag changes. The current server copy is read first for
	 * its ETag; the update itself goes to aContactInfo's contact ID while the ETag read and the
	 * polling use aGoogleID. If the read returns null, nothing is sent and the locally built entry
	 * is returned.
	 */
	public static PPContactEntry updateContact(Context aContext, SyncEntry aSyncEntry, ContactsService aContactsService, String aGoogleID, ContactInfo aContactInfo) throws ServiceException,
			IOException, Exception, InvalidEntryException {
		PPContactEntry ppContactEntry = new PPContactEntry();
		ppContactEntry.mContactEntry = setContactEntry(aContactInfo);
		if (null != ppContactEntry.mContactEntry) {
			ppContactEntry.mIsEmpty = false;
			// parserContactEntry fills in the contact ETag and photo ETag that the next steps
			// depend on.
			ContactInfo contactInfo = queryContact(aContactsService, aGoogleID);
			if (null != contactInfo) {
				// The update is conditional on this ETag; if the contact changed on the server
				// since it was read, the service rejects the write and the exception reaches the
				// caller.
				ppContactEntry.mContactEntry.setEtag(contactInfo.getContactETag());
				String contactID = aContactInfo.getContactID();
				URL url = new URL(contactID);
				ppContactEntry.mContactEntry = aContactsService.update(url, ppContactEntry.mContactEntry);
				// Photo ETag right after the field update, before any photo change; the polling
				// below compares later reads against it.
				String szChangedETag = ppContactEntry.mContactEntry.getContactPhotoLink().getEtag();
				if (null != aContactInfo.getLogo()) {
					ppContactEntry.mIsSuccessPhoto = insertContactPhoto(aContext, aSyncEntry, ppContactEntry.mContactEntry, aContactsService, aContactInfo.getLogo());
				} else {
					// No logo means the server photo is removed, using the photo ETag read before
					// the update; a mismatch or a forbidden reply is swallowed inside
					// deleteContactPhoto.
					deleteContactPhoto(aContactsService, ppContactEntry.mContactEntry, contactInfo.getPhotoETag());
					ppContactEntry.mIsSuccessPhoto = 0;
				}

				// Poll until the photo ETag reflects the change
				URL postUrl1 = new URL(aGoogleID);
				// Polls up to 40 times, 200 ms apart, so roughly 8 seconds of sleep plus request
				// time. If no change is seen, the last fetched entry is returned anyway with no
				// error.
				for (int ii = 0; ii < 40; ii++) {
					ppContactEntry.mContactEntry = aContactsService.getEntry(postUrl1, ContactEntry.class);
					String szNewETag = ppContactEntry.mContactEntry.getContactPhotoLink().getEtag();
					// Case one: there was no photo and now a non-empty photo ETag appears.
					if (null == szChangedETag && null != szNewETag && 0 < szNewETag.length())
						break;

					// Case two: there was a non-empty photo ETag and now there is none, as after a
					// delete.
					if (null != szChangedETag && 0 < szChangedETag.length() && null == szNewETag)
						break;

					// Case three: both ETags exist and differ. For example, "a1" before and "b7"
					// after ends the loop; the same "a1" keeps it polling.
					if (null != szChangedETag && null != szNewETag && !szChangedETag.equals(szNewETag))
						break;

					try {
						Thread.currentThread().sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}

		} else
			ppContactEntry.mIsEmpty = true;

		return ppContactEntry;
	}

	/**
	 * Fetches one contact by its full entry URL and converts it with parserContactEntry; a
	 * malformed aContactID throws MalformedURLException, which is an IOException.
	 */
	public static ContactInfo queryContact(ContactsService aContactsService, String aContactID) throws ServiceException, IOException {
		ContactInfo contactInfo = null;
		URL url = new URL(aContactID);
		ContactEntry contactEntry = aContactsService.getEntry(url, ContactEntry.class);
		if (null != contactEntry) {
			contactInfo = parserContactEntry(contactEntry);
		}

		return contactInfo;
	}

	/**
	 * Removes a contact's photo if the entry has a non-empty photo link. Service rejections for a
	 * stale ETag or lack of permission are ignored, so the call returns normally whether or not
	 * the photo was removed; other service and I/O errors still propagate.
	 */
	public static void deleteContactPhoto(ContactsService aContactsService, ContactEntry aContactEntry, String aETag) throws ServiceException, IOException {
		Link contactPhotoLink = aContactEntry.getContactPhotoLink();
		if (null == contactPhotoLink)
			return;

		if (null == contactPhotoLink.getHref())
			return;

		String szPhotoLink = contactPhotoLink.getHref();

		if (0 >= szPhotoLink.length())
			return;

		try {
			URL url = new URL(szPhotoLink);
			aContactsService.delete(url, aETag);
		} catch (PreconditionFailedException e) {
		} catch (ServiceForbiddenException e2) {
		}
	}

	/**
	 * Uploads aLogo as the contact's JPEG photo with a PUT to the photo link. It returns a status
	 * code instead of throwing: 0 success, -2 for a general service error, -1 for anything else. A
	 * null aLogo or a missing photo link fails inside the try and comes back as -1.
	 */
	public static int insertContactPhoto(Context aContext, SyncEntry aSyncEntry, ContactEntry aContactEntry, ContactsService aContactsService, byte[] aLogo) throws ServiceException, IOException,
			ResourceNotFoundException, Exception {
		Service.GDataRequest request = null;
		try {
			Link contactPhotoLink = aContactEntry.getContactPhotoLink();
			URL feedUrl = new URL(contactPhotoLink.getHref());
			// An UPDATE request sends the bytes with PUT and replaces any existing photo.
			request = aContactsService.createRequest(Service.GDataRequest.RequestType.UPDATE, feedUrl, new ContentType("image/jpeg"));
			// These 30-second timeouts are set on the shared service as well as the request, so
			// they stay in force for the caller's later calls with this service.
			aContactsService.setConnectTimeout(30000);
			aContactsService.setReadTimeout(30000);
			request.setConnectTimeout(30000);
			request.setReadTimeout(30000);
			// With no photo ETag yet, the wildcard ETag lets the write go through whatever the
			// server's current state is.
			String szETag = contactPhotoLink.getEtag();
			if (null != szETag)
				request.setEtag(contactPhotoLink.getEtag());
			else
				request.setEtag("*");

			// The body must be fully written and closed before execute sends the request.
			OutputStream requestStream = request.getRequestStream();
			requestStream.write(aLogo, 0, aLogo.length);
			requestStream.close();

			LogUtil.writeToFile(aContext, "=====>execute start\n");
			request.execute();
			LogUtil.writeToFile(aContext, "=====>execute end\n");
			return 0;

		} catch (PreconditionFailedException e) {
			LogUtil.writeToFile(aContext, "insertContactPhoto PreconditionFailedException\n");
		} catch (ResourceNotFoundException e) {
			LogUtil.writeToFile(aContext, "insertContactPhoto ResourceNotFoundException=" + e.getCodeName() + "\n");
			return -1;
		} catch (ServiceException e) {
			LogUtil.writeToFile(aContext, "insertContactPhoto ServiceException=" + e.getMessage() + "\n");
			e.printStackTrace();
			return -2;
		} catch (IOException e) {
			LogUtil.writeToFile(aContext, "insertContactPhoto IOException=" + e.getMessage() + "\n");
			e.printStackTrace();
			return -1;
		} catch (Exception e) {
			LogUtil.writeToFile(aContext, "insertContactPhoto Exception=" + e.getMessage() + "\n");
			e.printStackTrace();
			return -1;
		} finally {
			// Releases the request's connection on every path, including the early returns inside
			// the catch blocks.
			if (request != null) {
				request.end();
			}
		}

		return -1;
	}

	/**
	 * Builds a ContactEntry from aContactInfo. For each list field, the item flagged main is
	 * written first and removed from the list, then the rest follow. The code is case-checked:
	 * names beyond the fourth are dropped and names two to four become numbered user-defined
	 * fields that parserContactEntry reads back. If no field marked content present, a
	 * single-space note is set so the entry has content.
	 */
	private static ContactEntry setContactEntry(ContactInfo aContactInfo) {
		ContactEntry myContact = new ContactEntry();
		// Carrying the local ETag onto the new entry lets an update be checked against the server
		// copy; updateContact overwrites it with the freshly read ETag.
		myContact.setEtag(aContactInfo.getContactETag());
		boolean bIsEmpty = true;
		// The name items' string fields are used with length() without null checks in the name
		// branches, so those branches assume empty strings rather than null.
		ArrayList<ContactNameInfo> arrayListNameFields = aContactInfo.getNameFields();
		if (null != arrayListNameFields && arrayListNameFields.size() > 0) {

			boolean bIsSetName = false;
			for (ContactNameInfo nameInfo : arrayListNameFields) {
				if (nameInfo.mIsMain) {
					Name name = new Name();
					String fullName = nameInfo.getFullName(0);
					if (fullName.length() > 0)
						name.setFullName(new FullName(fullName, nameInfo.getFullNamePhonetic(0)));

					if (nameInfo.mFirst.length() > 0)
						name.setGivenName(new GivenName(nameInfo.mFirst, nameInfo.mFirstPhonetic));

					if (nameInfo.mLast.length() > 0)
						name.setFamilyName(new FamilyName(nameInfo.mLast, nameInfo.mLastPhonetic));

					if (nameInfo.mPrefix.length() > 0)
						name.setNamePrefix(new NamePrefix(nameInfo.mPrefix));

					if (nameInfo.mSuffix.length() > 0)
						name.setNameSuffix(new NameSuffix(nameInfo.mSuffix));

					if (nameInfo.mMiddle.length() > 0)
						name.setAdditionalName(new AdditionalName(nameInfo.mMiddle, null));

					myContact.setName(name);
					bIsSetName = true;
					// Removing from the list inside a for-each is only safe because of the break
					// right after it; continuing the loop would throw
					// ConcurrentModificationException.
					arrayListNameFields.remove(nameInfo);
					break;
				}
			}

			// Without a main name the first remaining one becomes the name; names 2 to 4 go to user-defined fields
			int nCount = bIsSetName ? 2 : 1;
			// Example with three names, the second flagged main: it becomes the entry's Name,
			// nCount starts at 2, and the other two become user-defined fields with suffix 2 and
			// 3, such as "First Name2[fn2]" and "First Name3[fn3]". With no main name, the first
			// item becomes the Name at nCount 1 and the rest take 2 to 4.
			for (ContactNameInfo nameInfo : arrayListNameFields) {
				Name name = new Name();
				if (nCount == 1) {
					String fullName = nameInfo.getFullName(0);
					if (fullName.length() > 0)
						name.setFullName(new FullName(fullName, nameInfo.getFullNamePhonetic(0)));

					if (nameInfo.mFirst.length() > 0)
						name.setGivenName(new GivenName(nameInfo.mFirst, nameInfo.mFirstPhonetic));

					if (nameInfo.mLast.length() > 0)
						name.setFamilyName(new FamilyName(nameInfo.mLast, nameInfo.mLastPhonetic));

					if (nameInfo.mPrefix.length() > 0)
						name.setNamePrefix(new NamePrefix(nameInfo.mPrefix));

					if (nameInfo.mSuffix.length() > 0)
						name.setNameSuffix(new NameSuffix(nameInfo.mSuffix));

					if (nameInfo.mMiddle.length() > 0)
						name.setAdditionalName(new AdditionalName(nameInfo.mMiddle, null));

					myContact.setName(name);
				} else if (nCount <= 4) {
					if (null != nameInfo.mFirst && nameInfo.mFirst.length() > 0) {
						// The key holds the position twice, once readable and once in the bracket
						// tag; parserContactEntry matches only on the bracket tag, such as
						// "[fn2]".
						String szKey = String.format("First Name%d[fn%d]", nCount, nCount);
						UserDefinedField userDefinedField = new UserDefinedField();
						userDefinedField.setKey(szKey);
						userDefinedField.setValue(nameInfo.mFirst);
						myContact.addUserDefinedField(userDefinedField);
					}

					if (null != nameInfo.mFirstPhonetic && nameInfo.mFirstPhonetic.length() > 0) {
						String szKey = String.format("Phonetic First%d[pfn%d]", nCount, nCount);
						UserDefinedField userDefinedField = new UserDefinedField();
						userDefinedField.setKey(szKey);
						userDefinedField.setValue(nameInfo.mFirstPhonetic);
						myContact.addUserDefinedField(userDefinedField);
					}

					if (null != nameInfo.mLast && nameInfo.mLast.length() > 0) {
						String szKey = String.format("Last Name%d[ln%d]", nCount, nCount);
						UserDefinedField userDefinedField = new UserDefinedField();
						userDefinedField.setKey(szKey);
						userDefinedField.setValue(nameInfo.mLast);
						myContact.addUserDefinedField(userDefinedField);
					}

					if (null != nameInfo.mLastPhonetic && nameInfo.mLastPhonetic.length() > 0) {
						String szKey = String.format("Phonetic Last%d[pln%d]", nCount, nCount);
						UserDefinedField userDefinedField = new UserDefinedField();
						userDefinedField.setKey(szKey);
						userDefinedField.setValue(nameInfo.mLastPhonetic);
						myContact.addUserDefinedField(userDefinedField);
					}

					if (null != nameInfo.mMiddle && nameInfo.mMiddle.length() > 0) {
						String szKey = String.format("Middle Name%d[mn%d]", nCount, nCount);
						UserDefinedField userDefinedField = new UserDefinedField();
						userDefinedField.setKey(szKey);
						userDefinedField.setValue(nameInfo.mMiddle);
						myContact.addUserDefinedField(userDefinedField);
					}

					if (null != nameInfo.mPrefix && nameInfo.mPrefix.length() > 0) {
						String szKey = String.format("Prefix%d[pf%d]", nCount, nCount);
						UserDefinedField userDefinedField = new UserDefinedField();
						userDefinedField.setKey(szKey);
						userDefinedField.setValue(nameInfo.mPrefix);
						myContact.addUserDefinedField(userDefinedField);
					}

					if (null != nameInfo.mSuffix && nameInfo.mSuffix.length() > 0) {
						String szKey = String.format("Suffix%d[sf%d]", nCount, nCount);
						UserDefinedField userKey = new UserDefinedField();
						userKey.setKey(szKey);
						userKey.setValue(nameInfo.mSuffix);
						myContact.addUserDefinedField(userKey);
					}
				}
				// Counts every remaining name, including ones past the fourth, which are neither
				// written nor stop the loop.
				nCount++;
				bIsEmpty = false;
			}
		}
		// Organizations are all written with the work rel; the main one is placed first and
		// removed, and each remaining one is then added, whether or not a main one was found.
		ArrayList<ContactOrganizationInfo> arrayListOrganizationFields = aContactInfo.getContactOrganizationInfo();
		if (null != arrayListOrganizationFields && arrayListOrganizationFields.size() > 0) {
			boolean bIsSetOrganize = false;
			for (ContactOrganizationInfo organizationInfo : arrayListOrganizationFields) {
				if (organizationInfo.mIsMain) {
					Organization orgInfo = new Organization();
					if (null != organizationInfo.mCompany && organizationInfo.mCompany.length() > 0) {
						OrgName orgName = new OrgName();
						orgName.setValue(organizationInfo.mCompany);
						if (null != organizationInfo.mCompanyPhonetic && organizationInfo.mCompanyPhonetic.length() > 0)
							orgName.setYomi(organizationInfo.mCompanyPhonetic);

						orgInfo.setOrgName(orgName);
					}

					if (null != organizationInfo.mDepartment && organizationInfo.mDepartment.length() > 0) {
						OrgDepartment orgDepartment = new OrgDepartment();
						orgDepartment.setValue(organizationInfo.mDepartment);
						orgInfo.setOrgDepartment(orgDepartment);
					}

					if (null != organizationInfo.mJobTitle && organizationInfo.mJobTitle.length() > 0) {
						OrgTitle orgTitle = new OrgTitle();
						orgTitle.setValue(organizationInfo.mJobTitle);
						orgInfo.setOrgTitle(orgTitle);
					}

					orgInfo.setRel("http://schemas.google.com/g/2005#work");
					myContact.addOrganization(orgInfo);

					bIsSetOrganize = true;
					// Safe only because the loop breaks at once, as with the name list.
					arrayListOrganizationFields.remove(organizationInfo);
					break;
				}
			}
			// Both branches below build the same work organization, so order is the only effect of
			// the main flag here.
			for (ContactOrganizationInfo organizationInfo : arrayListOrganizationFields) {
				if (!bIsSetOrganize) {
					bIsSetOrganize = true;
					Organization orgInfo = new Organization();
					if (null != organizationInfo.mCompany && organizationInfo.mCompany.length() > 0) {
						OrgName orgName = new OrgName();
						orgName.setValue(organizationInfo.mCompany);
						if (null != organizationInfo.mCompanyPhonetic && organizationInfo.mCompanyPhonetic.length() > 0)
							orgName.setYomi(organizationInfo.mCompanyPhonetic);

						orgInfo.setOrgName(orgName);
					}

					if (null != organizationInfo.mDepartment && organizationInfo.mDepartment.length() > 0) {
						OrgDepartment orgDepartment = new OrgDepartment();
						orgDepartment.setValue(organizationInfo.mDepartment);
						orgInfo.setOrgDepartment(orgDepartment);
					}

					if (null != organizationInfo.mJobTitle && organizationInfo.mJobTitle.length() > 0) {
						OrgTitle orgTitle = new OrgTitle();
						orgTitle.setValue(organizationInfo.mJobTitle);
						orgInfo.setOrgTitle(orgTitle);
					}

					orgInfo.setRel("http://schemas.google.com/g/2005#work");
					myContact.addOrganization(orgInfo);
				} else {
					Organization orgInfo = new Organization();
					if (null != organizationInfo.mCompany && organizationInfo.mCompany.length() > 0) {
						OrgName orgName = new OrgName();
						orgName.setValue(organizationInfo.mCompany);
						if (null != organizationInfo.mCompanyPhonetic && organizationInfo.mCompanyPhonetic.length() > 0)
							orgName.setYomi(organizationInfo.mCompanyPhonetic);

						orgInfo.setOrgName(orgName);
					}

					if (null != organizationInfo.mDepartment && organizationInfo.mDepartment.length() > 0) {
						OrgDepartment orgDepartment = new OrgDepartment();
						orgDepartment.setValue(organizationInfo.mDepartment);
						orgInfo.setOrgDepartment(orgDepartment);
					}

					if (null != organizationInfo.mJobTitle && organizationInfo.mJobTitle.length() > 0) {
						OrgTitle orgTitle = new OrgTitle();
						orgTitle.setValue(organizationInfo.mJobTitle);
						orgInfo.setOrgTitle(orgTitle);
					}

					orgInfo.setRel("http://schemas.google.com/g/2005#work");
					myContact.addOrganization(orgInfo);

				}
			}
		}

		// Phone codes pick the rel: 601 to 604 and 606 to 609 map to fixed rels, 605 and 611 set a
		// label instead of a rel, and any other code, including 610, falls back to work.
		// parserContactEntry reverses this mapping.
		ArrayList<ContactPhoneInfo> arrayListPhoneFields = aContactInfo.getPhoneFields();
		if (null != arrayListPhoneFields && arrayListPhoneFields.size() > 0) {
			for (ContactPhoneInfo phoneInfo : arrayListPhoneFields) {
				if (phoneInfo.mIsMain) {
					if (null != phoneInfo.mValue && phoneInfo.mValue.length() > 0) {
						PhoneNumber phone = new PhoneNumber();
						phone.setPhoneNumber(phoneInfo.mValue);
						switch (phoneInfo.mType) {
						case 601:
							phone.setRel("http://schemas.google.com/g/2005#work");
							break;
						case 602:
							phone.setRel("http://schemas.google.com/g/2005#home");
							break;
						case 603:
							phone.setRel("http://schemas.google.com/g/2005#mobile");
							break;
						case 604:
							phone.setRel("http://schemas.google.com/g/2005#company_main");
							break;
						case 605:
							phone.setLabel("iPhone");
							break;
						case 606:
							phone.setRel("http://schemas.google.com/g/2005#pager");
							break;
						case 607:
							phone.setRel("http://schemas.google.com/g/2005#work_fax");
							break;
						case 608:
							phone.setRel("http://schemas.google.com/g/2005#home_fax");
							break;
						case 609:
							phone.setRel("http://schemas.google.com/g/2005#other");
							break;

						case 611:
							phone.setLabel("grandcentral");
							break;
						default:
							phone.setRel("http://schemas.google.com/g/2005#work");
							break;
						}
						myContact.addPhoneNumber(phone);
					}

					// The main phone is removed and counts as content even if its number was empty
					// and nothing was added.
					arrayListPhoneFields.remove(phoneInfo);
					bIsEmpty = false;
					break;
				}
			}

			// Every remaining phone with a number is added after the main one; a phone with no
			// number still counts as content.
			for (ContactPhoneInfo phoneInfo : arrayListPhoneFields) {
				if (null != phoneInfo.mValue && phoneInfo.mValue.length() > 0) {
					PhoneNumber phone = new PhoneNumber();
					phone.setPhoneNumber(phoneInfo.mValue);
					switch (phoneInfo.mType) {
					case 601:
						phone.setRel("http://schemas.google.com/g/2005#work");
						break;
					case 602:
						phone.setRel("http://schemas.google.com/g/2005#home");
						break;
					case 603:
						phone.setRel("http://schemas.google.com/g/2005#mobile");
						break;
					case 604:
						phone.setRel("http://schemas.google.com/g/2005#company_main");
						break;
					case 605:
						phone.setLabel("iPhone");
						break;
					case 606:
						phone.setRel("http://schemas.google.com/g/2005#pager");
						break;
					case 607:
						phone.setRel("http://schemas.google.com/g/2005#work_fax");
						break;
					case 608:
						phone.setRel("http://schemas.google.com/g/2005#home_fax");
						break;
					case 609:
						phone.setRel("http://schemas.google.com/g/2005#other");
						break;

					case 611:
						phone.setLabel("grandcentral");
						break;
					default:
						phone.setRel("http://schemas.google.com/g/2005#work");
						break;
					}
					myContact.addPhoneNumber(phone);
				}
				bIsEmpty = false;
			}
		}
		// An address is written only if at least one of street, city, country, postcode or region
		// is non-empty. Codes 302 and 303 give home and other; 301 and any other code give work.
		ArrayList<ContactAddressInfo> arrayListAddressFields = aContactInfo.getAddressFields();
		if (null != arrayListAddressFields && arrayListAddressFields.size() > 0) {
			boolean bIsSetAddress = false;
			for (ContactAddressInfo addressInfo : arrayListAddressFields) {
				if (addressInfo.mIsMain) {
					StructuredPostalAddress address = new StructuredPostalAddress();
					// Country code is attached only when a country name is also present; a code
					// alone is dropped.
					boolean bIsSetAddressValue = false;
					if (null != addressInfo.mStreet && addressInfo.mStreet.length() > 0) {
						Street street = new Street();
						street.setValue(addressInfo.mStreet);
						address.setStreet(street);
						bIsSetAddressValue = true;
					}

					if (null != addressInfo.mCity && addressInfo.mCity.length() > 0) {
						City city = new City();
						city.setValue(addressInfo.mCity);
						address.setCity(city);
						bIsSetAddressValue = true;
					}

					if (null != addressInfo.mCountryName && addressInfo.mCountryName.length() > 0) {
						Country country = new Country();
						country.setValue(addressInfo.mCountryName);
						if (null != addressInfo.mCountryCode && addressInfo.mCountryCode.length() > 0)
							country.setCode(addressInfo.mCountryCode);

						address.setCountry(country);
						bIsSetAddressValue = true;
					}

					if (null != addressInfo.mPostCode && addressInfo.mPostCode.length() > 0) {
						PostCode postCode = new PostCode();
						postCode.setValue(addressInfo.mPostCode);
						address.setPostcode(postCode);
						bIsSetAddressValue = true;
					}

					if (null != addressInfo.mRegion && addressInfo.mRegion.length() > 0) {
						Region region = new Region();
						region.setValue(addressInfo.mRegion);
						address.setRegion(region);
						bIsSetAddressValue = true;
					}

					if (bIsSetAddressValue) {
						switch (addressInfo.mType) {
						case 301:
							address.setRel("http://schemas.google.com/g/2005#work");
							break;
						case 302:
							address.setRel("http://schemas.google.com/g/2005#home");
							break;
						case 303:
							address.setRel("http://schemas.google.com/g/2005#other");
							break;
						default:
							address.setRel("http://schemas.google.com/g/2005#work");
							break;
						}
						myContact.addStructuredPostalAddress(address);
					}
					// The main address is removed and counts as content even when it had no values
					// and was not added.
					arrayListAddressFields.remove(addressInfo);
					bIsSetAddress = true;
					bIsEmpty = false;
					break;
				}
			}

			// Both branches build the same address, so every remaining address is added the same
			// way after the main one.
			for (ContactAddressInfo addressInfo : arrayListAddressFields) {
				if (!bIsSetAddress) {
					StructuredPostalAddress address = new StructuredPostalAddress();
					boolean bIsSetAddressValue = false;
					if (null != addressInfo.mStreet && addressInfo.mStreet.length() > 0) {
						Street street = new Street();
						street.setValue(addressInfo.mStreet);
						address.setStreet(street);
						bIsSetAddressValue = true;
					}

					if (null != addressInfo.mCity && addressInfo.mCity.length() > 0) {
						City city = new City();
						city.setValue(addressInfo.mCity);
						address.setCity(city);
						bIsSetAddressValue = true;
					}

					if (null != addressInfo.mCountryName && addressInfo.mCountryName.length() > 0) {
						Country country = new Country();
						country.setValue(addressInfo.mCountryName);
						if (null != addressInfo.mCountryCode && addressInfo.mCountryCode.length() > 0)
							country.setCode(addressInfo.mCountryCode);

						address.setCountry(country);
						bIsSetAddressValue = true;
					}

					if (null != addressInfo.mPostCode && addressInfo.mPostCode.length() > 0) {
						PostCode postCode = new PostCode();
						postCode.setValue(addressInfo.mPostCode);
						address.setPostcode(postCode);
						bIsSetAddressValue = true;
					}

					if (null != addressInfo.mRegion && addressInfo.mRegion.length() > 0) {
						Region region = new Region();
						region.setValue(addressInfo.mRegion);
						address.setRegion(region);
						bIsSetAddressValue = true;
					}

					if (bIsSetAddressValue) {
						switch (addressInfo.mType) {
						case 301:
							address.setRel("http://schemas.google.com/g/2005#work");
							break;
						case 302:
							address.setRel("http://schemas.google.com/g/2005#home");
							break;
						case 303:
							address.setRel("http://schemas.google.com/g/2005#other");
							break;
						default:
							address.setRel("http://schemas.google.com/g/2005#work");
							break;
						}
						myContact.addStructuredPostalAddress(address);
					}
				} else {
					StructuredPostalAddress address = new StructuredPostalAddress();
					boolean bIsSetAddressValue = false;
					if (null != addressInfo.mStreet && addressInfo.mStreet.length() > 0) {
						Street street = new Street();
						street.setValue(addressInfo.mStreet);
						address.setStreet(street);
						bIsSetAddressValue = true;
					}

					if (null != addressInfo.mCity && addressInfo.mCity.length() > 0) {
						City city = new City();
						city.setValue(addressInfo.mCity);
						address.setCity(city);
						bIsSetAddressValue = true;
					}

					if (null != addressInfo.mCountryName && addressInfo.mCountryName.length() > 0) {
						Country country = new Country();
						country.setValue(addressInfo.mCountryName);
						if (null != addressInfo.mCountryCode && addressInfo.mCountryCode.length() > 0)
							country.setCode(addressInfo.mCountryCode);

						address.setCountry(country);
						bIsSetAddressValue = true;
					}

					if (null != addressInfo.mPostCode && addressInfo.mPostCode.length() > 0) {
						PostCode postCode = new PostCode();
						postCode.setValue(addressInfo.mPostCode);
						address.setPostcode(postCode);
						bIsSetAddressValue = true;
					}

					if (null != addressInfo.mRegion && addressInfo.mRegion.length() > 0) {
						Region region = new Region();
						region.setValue(addressInfo.mRegion);
						address.setRegion(region);
						bIsSetAddressValue = true;
					}

					if (bIsSetAddressValue) {
						switch (addressInfo.mType) {
						case 301:
							address.setRel("http://schemas.google.com/g/2005#work");
							break;
						case 302:
							address.setRel("http://schemas.google.com/g/2005#home");
							break;
						case 303:
							address.setRel("http://schemas.google.com/g/2005#other");
							break;
						default:
							address.setRel("http://schemas.google.com/g/2005#work");
							break;
						}
						myContact.addStructuredPostalAddress(address);
					}
				}
				bIsEmpty = false;
			}
		}

		// Email codes 702 and 703 map to home and other; 701 and every other code map to work.
		// Blank addresses are skipped but still count as content.
		ArrayList<ContactEmailInfo> arrayListEmailFields = aContactInfo.getEmailFields();
		if (null != arrayListEmailFields && arrayListEmailFields.size() > 0) {
			boolean bIsSetEmail = false;
			for (ContactEmailInfo emailInfo : arrayListEmailFields) {
				if (emailInfo.mIsMain) {
					bIsSetEmail = true;
					if (null != emailInfo.mValue && emailInfo.mValue.length() > 0) {
						Email email = new Email();
						email.setAddress(emailInfo.mValue);
						switch (emailInfo.mType) {
						case 701:
							email.setRel("http://schemas.google.com/g/2005#work");
							break;
						case 702:
							email.setRel("http://schemas.google.com/g/2005#home");
							break;
						case 703:
							email.setRel("http://schemas.google.com/g/2005#other");
							break;
						default:
							email.setRel("http://schemas.google.com/g/2005#work");
							break;
						}
						myContact.addEmailAddress(email);
					}
					arrayListEmailFields.remove(emailInfo);
					bIsEmpty = false;
					break;
				}
			}
			for (ContactEmailInfo emailInfo : arrayListEmailFields) {
				if (!bIsSetEmail) {
					if (null != emailInfo.mValue && emailInfo.mValue.length() > 0) {
						Email email = new Email();
						email.setAddress(emailInfo.mValue);
						switch (emailInfo.mType) {
						case 701:
							email.setRel("http://schemas.google.com/g/2005#work");
							break;
						case 702:
							email.setRel("http://schemas.google.com/g/2005#home");
							break;
						case 703:
							email.setRel("http://schemas.google.com/g/2005#other");
							break;
						default:
							email.setRel("http://schemas.google.com/g/2005#work");
							break;
						}
						myContact.addEmailAddress(email);
					}
				} else {
					if (null != emailInfo.mValue && emailInfo.mValue.length() > 0) {
						Email email = new Email();
						email.setAddress(emailInfo.mValue);
						switch (emailInfo.mType) {
						case 701:
							email.setRel("http://schemas.google.com/g/2005#work");
							break;
						case 702:
							email.setRel("http://schemas.google.com/g/2005#home");
							break;
						case 703:
							email.setRel("http://schemas.google.com/g/2005#other");
							break;
						default:
							email.setRel("http://schemas.google.com/g/2005#work");
							break;
						}
						myContact.addEmailAddress(email);
					}

				}
				bIsEmpty = false;
			}
		}
		// Website codes map to rel constants: 801 home page, 802 work, 803 home, 804 other, 809
		// blog, 810 profile, any other code work. The card-image links added later use labels, not
		// rels, which is how parserContactEntry tells them apart.
		ArrayList<ContactUrlInfo> arrayListUrlFields = aContactInfo.getUrlFields();
		if (null != arrayListUrlFields && arrayListUrlFields.size() > 0) {
			boolean bIsSetWeb = false;
			for (ContactUrlInfo urlInfo : arrayListUrlFields) {
				if (urlInfo.mIsMain) {
					bIsSetWeb = true;
					if (null != urlInfo.mValue && urlInfo.mValue.length() > 0) {
						Website website = new Website();
						website.setHref(urlInfo.mValue);
						switch (urlInfo.mType) {
						case 801:
							website.setRel(Website.Rel.HOME_PAGE);
							break;
						case 802:
							website.setRel(Website.Rel.WORK);
							break;
						case 803:
							website.setRel(Website.Rel.HOME);
							break;
						case 804:
							website.setRel(Website.Rel.OTHER);
							break;
						case 809:
							website.setRel(Website.Rel.BLOG);
							break;
						case 810:
							website.setRel(Website.Rel.PROFILE);
							break;
						default:
							website.setRel(Website.Rel.WORK);
							break;
						}
						myContact.addWebsite(website);
					}
					arrayListUrlFields.remove(urlInfo);
					bIsEmpty = false;
					break;
				}
			}
			for (ContactUrlInfo urlInfo : arrayListUrlFields) {
				if (!bIsSetWeb) {
					if (null != urlInfo.mValue && urlInfo.mValue.length() > 0) {
						Website website = new Website();
						website.setHref(urlInfo.mValue);
						switch (urlInfo.mType) {
						case 801:
							website.setRel(Website.Rel.HOME_PAGE);
							break;
						case 802:
							website.setRel(Website.Rel.WORK);
							break;
						case 803:
							website.setRel(Website.Rel.HOME);
							break;
						case 804:
							website.setRel(Website.Rel.OTHER);
							break;
						case 809:
							website.setRel(Website.Rel.BLOG);
							break;
						case 810:
							website.setRel(Website.Rel.PROFILE);
							break;
						default:
							website.setRel(Website.Rel.WORK);
							break;
						}
						myContact.addWebsite(website);
					}
				} else {
					if (null != urlInfo.mValue && urlInfo.mValue.length() > 0) {
						Website website = new Website();
						website.setHref(urlInfo.mValue);
						switch (urlInfo.mType) {
						case 801:
							website.setRel(Website.Rel.HOME_PAGE);
							break;
						case 802:
							website.setRel(Website.Rel.WORK);
							break;
						case 803:
							website.setRel(Website.Rel.HOME);
							break;
						case 804:
							website.setRel(Website.Rel.OTHER);
							break;
						case 809:
							website.setRel(Website.Rel.BLOG);
							break;
						case 810:
							website.setRel(Website.Rel.PROFILE);
							break;
						default:
							website.setRel(Website.Rel.WORK);
							break;
						}
						myContact.addWebsite(website);
					}
				}
				bIsEmpty = false;
			}
		}
		// Every IM address is written with the "other" rel and a protocol chosen by code 901 to
		// 908. A code outside that set has no default branch, so the Im is built but never added.
		// parserContactEntry only reads IMs with the "other" rel.
		ArrayList<ContactImInfo> arrayListImFields = aContactInfo.getIMFields();
		if (null != arrayListImFields && arrayListImFields.size() > 0) {
			boolean bIsSetIM = false;
			for (ContactImInfo ImInfo : arrayListImFields) {
				if (ImInfo.mIsMain) {
					bIsSetIM = true;
					if (null != ImInfo.mValue && ImInfo.mValue.length() > 0) {
						Im im = new Im();
						im.setAddress(ImInfo.mValue);
						switch (ImInfo.mType) {
						case 908:
							im.setRel("http://schemas.google.com/g/2005#other");
							im.setProtocol("http://schemas.google.com/g/2005#AIM");
							myContact.addImAddress(im);
							break;
						case 907:
							im.setRel("http://schemas.google.com/g/2005#other");
							im.setProtocol("http://schemas.google.com/g/2005#GOOGLE_TALK");
							myContact.addImAddress(im);
							break;
						case 904:
							im.setRel("http://schemas.google.com/g/2005#other");
							im.setProtocol("http://schemas.google.com/g/2005#ICQ");
							myContact.addImAddress(im);
							break;
						case 906:
							im.setRel("http://schemas.google.com/g/2005#other");
							im.setProtocol("http://schemas.google.com/g/2005#JABBER");
							myContact.addImAddress(im);
							break;
						case 902:
							im.setRel("http://schemas.google.com/g/2005#other");
							im.setProtocol("http://schemas.google.com/g/2005#MSN");
							myContact.addImAddress(im);
							break;
						case 905:
							im.setRel("http://schemas.google.com/g/2005#other");
							im.setProtocol("http://schemas.google.com/g/2005#QQ");
							myContact.addImAddress(im);
							break;
						case 901:
							im.setRel("http://schemas.google.com/g/2005#other");
							im.setProtocol("http://schemas.google.com/g/2005#SKYPE");
							myContact.addImAddress(im);
							break;
						case 903:
							im.setRel("http://schemas.google.com/g/2005#other");
							im.setProtocol("http://schemas.google.com/g/2005#YAHOO");
							myContact.addImAddress(im);
							break;
						}
					}
					arrayListImFields.remove(ImInfo);
					bIsEmpty = false;
					break;
				}
			}
			// Both branches share the same protocol switch, so every remaining IM is handled the
			// same way after the main one.
			for (ContactImInfo ImInfo : arrayListImFields) {
				if (!bIsSetIM) {
					if (null != ImInfo.mValue && ImInfo.mValue.length() > 0) {
						Im im = new Im();
						im.setAddress(ImInfo.mValue);
						switch (ImInfo.mType) {
						case 908:
							im.setRel("http://schemas.google.com/g/2005#other");
							im.setProtocol("http://schemas.google.com/g/2005#AIM");
							myContact.addImAddress(im);
							break;
						case 907:
							im.setRel("http://schemas.google.com/g/2005#other");
							im.setProtocol("http://schemas.google.com/g/2005#GOOGLE_TALK");
							myContact.addImAddress(im);
							break;
						case 904:
							im.setRel("http://schemas.google.com/g/2005#other");
							im.setProtocol("http://schemas.google.com/g/2005#ICQ");
							myContact.addImAddress(im);
							break;
						case 906:
							im.setRel("http://schemas.google.com/g/2005#other");
							im.setProtocol("http://schemas.google.com/g/2005#JABBER");
							myContact.addImAddress(im);
							break;
						case 902:
							im.setRel("http://schemas.google.com/g/2005#other");
							im.setProtocol("http://schemas.google.com/g/2005#MSN");
							myContact.addImAddress(im);
							break;
						case 905:
							im.setRel("http://schemas.google.com/g/2005#other");
							im.setProtocol("http://schemas.google.com/g/2005#QQ");
							myContact.addImAddress(im);
							break;
						case 901:
							im.setRel("http://schemas.google.com/g/2005#other");
							im.setProtocol("http://schemas.google.com/g/2005#SKYPE");
							myContact.addImAddress(im);
							break;
						case 903:
							im.setRel("http://schemas.google.com/g/2005#other");
							im.setProtocol("http://schemas.google.com/g/2005#YAHOO");
							myContact.addImAddress(im);
							break;
						}
					}
				} else {
					if (null != ImInfo.mValue && ImInfo.mValue.length() > 0) {
						Im im = new Im();
						im.setAddress(ImInfo.mValue);
						switch (ImInfo.mType) {
						case 908:
							im.setRel("http://schemas.google.com/g/2005#other");
							im.setProtocol("http://schemas.google.com/g/2005#AIM");
							myContact.addImAddress(im);
							break;
						case 907:
							im.setRel("http://schemas.google.com/g/2005#other");
							im.setProtocol("http://schemas.google.com/g/2005#GOOGLE_TALK");
							myContact.addImAddress(im);
							break;
						case 904:
							im.setRel("http://schemas.google.com/g/2005#other");
							im.setProtocol("http://schemas.google.com/g/2005#ICQ");
							myContact.addImAddress(im);
							break;
						case 906:
							im.setRel("http://schemas.google.com/g/2005#other");
							im.setProtocol("http://schemas.google.com/g/2005#JABBER");
							myContact.addImAddress(im);
							break;
						case 902:
							im.setRel("http://schemas.google.com/g/2005#other");
							im.setProtocol("http://schemas.google.com/g/2005#MSN");
							myContact.addImAddress(im);
							break;
						case 905:
							im.setRel("http://schemas.google.com/g/2005#other");
							im.setProtocol("http://schemas.google.com/g/2005#QQ");
							myContact.addImAddress(im);
							break;
						case 901:
							im.setRel("http://schemas.google.com/g/2005#other");
							im.setProtocol("http://schemas.google.com/g/2005#SKYPE");
							myContact.addImAddress(im);
							break;
						case 903:
							im.setRel("http://schemas.google.com/g/2005#other");
							im.setProtocol("http://schemas.google.com/g/2005#YAHOO");
							myContact.addImAddress(im);
							break;
						}
					}
				}
				bIsEmpty = false;
			}
		}

		// Each date field becomes an event with a date-only start and no end.
		ArrayList<ContactDateTimeInfo> arrayListDateTimeFields = aContactInfo.getDateTimeFields();
		if (null != arrayListDateTimeFields && arrayListDateTimeFields.size() > 0) {
			for (ContactDateTimeInfo dateTimeInfo : arrayListDateTimeFields) {

				// mValue holds epoch milliseconds, and only non-zero values are written. Formatting
				// with "yyyy-MM-dd" uses the device's default time zone, so the stored day is the
				// local calendar day.
				if (null != dateTimeInfo.mValue && dateTimeInfo.mValue.getValue() != 0) {
					Date d1 = new Date(dateTimeInfo.mValue.getValue());
					SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
					String dateStr = sf.format(d1);
					When w = new When();
					w.setStartTime(DateTime.parseDate(dateStr));
					w.setEndTime(null);
					// Only code 1002 gives the anniversary rel; every other code is written as
					// "other", which parserContactEntry reads back as 1003.
					if (dateTimeInfo.mType == 1002) {
						Event anyEvent = new Event();
						anyEvent.setWhen(w);
						anyEvent.setRel("anniversary");
						myContact.addEvent(anyEvent);
					} else {
						Event anyEvent = new Event();
						anyEvent.setWhen(w);
						anyEvent.setRel("other");
						myContact.addEvent(anyEvent);
					}
				}
				bIsEmpty = false;
			}
		}

		// Birthday goes through the same local-day formatting as events, for example a value at
		// local midnight on 15 March 1990 gives "1990-03-15". A zero value is treated as no
		// birthday.
		ContactDateTimeInfo birthdayInfo = aContactInfo.getBirthday();
		if (null != birthdayInfo && null != birthdayInfo.mValue && birthdayInfo.mValue.getValue() != 0) {
			Date d1 = new Date(birthdayInfo.mValue.getValue());
			SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
			String dateStr = sf.format(d1);
			When w = new When();
			w.setStartTime(DateTime.parseDate(dateStr));
			w.setEndTime(null);
			// The birthday is stored as the formatted date string; the When built just above is
			// not attached to the entry.
			Birthday birthday = new Birthday(dateStr);
			myContact.setBirthday(birthday);
			bIsEmpty = false;
		}

		String szNickName = aContactInfo.getNickName();
		if (null != szNickName && szNickName.length() > 0) {
			Nickname nickName = new Nickname(szNickName);
			myContact.setNickname(nickName);
			bIsEmpty = false;
		}

		// The note is stored as the entry's plain-text content; parserContactEntry reads it back
		// from there.
		String szNote = aContactInfo.getNote();
		if (null != szNote && szNote.length() > 0) {
			PlainTextConstruct note = new PlainTextConstruct(szNote);
			myContact.setContent(note);
			bIsEmpty = false;
		}

		// The card image id goes into an extended property whose name and realm are the same fixed
		// tag; the sync-table queries look for exactly this name.
		String szImageInfo = aContactInfo.getImageID();
		if (null != szImageInfo && szImageInfo.length() > 0) {
			ExtendedProperty extProperty = new ExtendedProperty();
			extProperty.setName("CardImageID[ciid]");
			extProperty.setRealm("CardImageID[ciid]");
			extProperty.setValue(szImageInfo);
			myContact.addExtendedProperty(extProperty);
		}

		// Later hidden fields that repeat an earlier name are skipped
		ArrayList<ContactHideField> arryListCheckHideField = new ArrayList<ContactHideField>();
		// Marks every later hidden field whose name matches an earlier one, so only the first of
		// each name is written. For names A, B, A, B, C the third and fourth are marked and A, B,
		// C are written. A null name in the list would fail here, before the null check in the
		// next loop.
		for (int i = 0; i < aContactInfo.getHideField().size(); i++) {
			ContactHideField field1 = aContactInfo.getHideField().get(i);
			for (int j = i + 1; j < aContactInfo.getHideField().size(); j++) {
				ContactHideField field2 = aContactInfo.getHideField().get(j);
				if (field1.mName.compareTo(field2.mName) == 0) {
					if (!arryListCheckHideField.contains(field2)) {
						arryListCheckHideField.add(field2);
					}
				}
			}
		}

		// Each hidden field with a non-empty name that is not marked becomes an extended property
		// using its name as both name and realm; parserContactEntry turns unknown extended
		// properties back into hidden fields.
		for (ContactHideField field : aContactInfo.getHideField()) {
			ExtendedProperty extProperty = new ExtendedProperty();
			boolean isHide = false;
			if (null != field.mName && field.mName.length() > 0) {
				if (arryListCheckHideField.size() > 0) {
					if (arryListCheckHideField.contains(field))
						isHide = true;
				}

				if (!isHide) {
					extProperty.setName(field.mName);
					extProperty.setRealm(field.mName);
					extProperty.setValue(field.mValue);
					myContact.addExtendedProperty(extProperty);
				}
			}
		}

		// Custom fields become user-defined fields under their own names; parserContactEntry keeps
		// any user-defined field whose key has none of the known bracket tags as a custom field.
		ArrayList<ContactCustom> arrayListCustomFields = aContactInfo.getCustomFields();
		if (null != arrayListCustomFields && arrayListCustomFields.size() > 0) {
			for (ContactCustom customInfo : arrayListCustomFields) {
				UserDefinedField userDefinedField = new UserDefinedField();
				userDefinedField.setKey(customInfo.mName);
				userDefinedField.setValue(customInfo.mValue);
				myContact.addUserDefinedField(userDefinedField);
				bIsEmpty = false;
			}
		}

		// The company serial is stored under a key tagged "[csn]", which parserContactEntry looks
		// for to restore it.
		String companySN = aContactInfo.getCompanySN();

		if (null != companySN && companySN.length() > 0) {
			UserDefinedField userDefinedField = new UserDefinedField();
			userDefinedField.setKey("Company SN[csn]");
			userDefinedField.setValue(companySN);
			myContact.addUserDefinedField(userDefinedField);
			bIsEmpty = false;
		}

		// Front and back card image links are stored as labelled websites; the "[fci]" and "[rci]"
		// tags in the labels are what parserContactEntry searches for.
		String szFrontLabel = aContactInfo.getImageLink(true);
		if (null != szFrontLabel && szFrontLabel.length() > 0) {
			Website website = new Website();
			website.setLabel("Front Side Image[fci]");
			website.setHref(szFrontLabel);
			myContact.addWebsite(website);
			bIsEmpty = false;
		}

		String szRearLabel = aContactInfo.getImageLink(false);
		if (null != szRearLabel && szRearLabel.length() > 0) {
			Website website = new Website();
			website.setLabel("Back Side Image[rci]");
			website.setHref(szRearLabel);
			myContact.addWebsite(website);
			bIsEmpty = false;
		}

		// Each group ID is written as a membership href; the values are passed through as given.
		ArrayList<String> arrayListGroupID = aContactInfo.getGroupMembership();
		if (null != arrayListGroupID && arrayListGroupID.size() > 0) {
			for (String szGroupID : arrayListGroupID) {
				GroupMembershipInfo groupMembershipInfo = new GroupMembershipInfo();
				groupMembershipInfo.setHref(szGroupID);
				myContact.addGroupMembershipInfo(groupMembershipInfo);
			}
		}

		// An entry with no content-bearing field still gets a one-space note, so bIsEmpty is
		// always false by the check below.
		if (bIsEmpty) {
			myContact.setContent(new PlainTextConstruct(" "));
			bIsEmpty = false;
		}

		if (bIsEmpty)
			return null;

		return myContact;
	}

	/**
	 * Converts a server ContactEntry into a ContactInfo, reversing setContactEntry's mappings.
	 * Items whose rel, label or protocol is not recognised are often skipped, so a round trip can
	 * lose data. The order matters for names: the entry's Name is added first and the numbered
	 * user-defined names after it, in 2, 3, 4 order.
	 */
	public static ContactInfo parserContactEntry(ContactEntry aContactEntry) {
		ContactInfo contactInfo = new ContactInfo();
		// The self link becomes the contact ID, the same value the sync-table queries record.
		contactInfo.setContactID(aContactEntry.getSelfLink().getHref());
		if (aContactEntry.hasNickname() && aContactEntry.getNickname().hasValue())
			contactInfo.setNickName(aContactEntry.getNickname().getValue());

		// Only the name parts are read back; the full name that setContactEntry may write is not
		// restored. The name is not flagged main, so when setContactEntry later runs on this
		// ContactInfo with no main name, this first name becomes the entry's Name.
		if (aContactEntry.hasName()) {
			ContactNameInfo nameInfo = new ContactNameInfo();
			Name name = aContactEntry.getName();
			if (name.hasNamePrefix())
				nameInfo.mPrefix = name.getNamePrefix().getValue();

			if (name.hasGivenName()) {
				nameInfo.mFirst = name.getGivenName().getValue();

				if (name.getGivenName().hasYomi())
					nameInfo.mFirstPhonetic = name.getGivenName().getYomi();
			}

			if (name.hasAdditionalName())
				nameInfo.mMiddle = name.getAdditionalName().getValue();

			if (name.hasFamilyName()) {
				nameInfo.mLast = name.getFamilyName().getValue();
				if (name.getFamilyName().hasYomi())
					nameInfo.mLastPhonetic = name.getFamilyName().getYomi();

			}

			if (name.hasNameSuffix())
				nameInfo.mSuffix = name.getNameSuffix().getValue();

			contactInfo.addNameFields(nameInfo);
		}

		// Work and home rels map to 701 and 702; any other rel, or none, becomes 703.
		if (aContactEntry.hasEmailAddresses()) {
			List<Email> ls = aContactEntry.getEmailAddresses();
			for (Email email : ls) {
				ContactEmailInfo emailInfo = new ContactEmailInfo();
				emailInfo.mValue = email.getAddress();
				if (null != email.getRel() && email.getRel().equals("http://schemas.google.com/g/2005#work"))
					emailInfo.mType = 701;
				else if (null != email.getRel() && email.getRel().equals("http://schemas.google.com/g/2005#home"))
					emailInfo.mType = 702;
				else
					emailInfo.mType = 703;
				contactInfo.addEmailFields(emailInfo);

			}
		}

		if (aContactEntry.hasImAddresses()) {
			List<com.google.gdata.data.extensions.Im> imList = aContactEntry.getImAddresses();
			for (com.google.gdata.data.extensions.Im im : imList) {
				// IMs without the "other" rel are skipped, matching setContactEntry, which writes
				// only that rel. Any unrecognised protocol is skipped by the final else.
				if (!im.hasRel() || !im.getRel().equals("http://schemas.google.com/g/2005#other"))
					continue;

				ContactImInfo imInfo = new ContactImInfo();
				imInfo.mValue = im.getAddress();
				if (null != im.getProtocol() && im.getProtocol().equals("http://schemas.google.com/g/2005#AIM"))
					imInfo.mType = 908;
				else if (null != im.getProtocol() && im.getProtocol().equals("http://schemas.google.com/g/2005#GOOGLE_TALK"))
					imInfo.mType = 907;
				else if (null != im.getProtocol() && im.getProtocol().equals("http://schemas.google.com/g/2005#ICQ"))
					imInfo.mType = 904;
				else if (null != im.getProtocol() && im.getProtocol().equals("http://schemas.google.com/g/2005#JABBER"))
					imInfo.mType = 906;
				else if (null != im.getProtocol() && im.getProtocol().equals("http://schemas.google.com/g/2005#MSN"))
					imInfo.mType = 902;
				else if (null != im.getProtocol() && im.getProtocol().equals("http://schemas.google.com/g/2005#QQ"))
					imInfo.mType = 905;
				else if (null != im.getProtocol() && im.getProtocol().equals("http://schemas.google.com/g/2005#SKYPE"))
					imInfo.mType = 901;
				else if (null != im.getProtocol() && im.getProtocol().equals("http://schemas.google.com/g/2005#YAHOO"))
					imInfo.mType = 903;
				else
					continue;

				contactInfo.addIMFields(imInfo);
			}
		}

		if (aContactEntry.hasWebsites()) {
			List<Website> websiteList = aContactEntry.getWebsites();
			for (Website website : websiteList) {
				// A website with a rel becomes a URL field; a rel outside the six listed leaves
				// mType at its default and the URL is still added.
				if (website.hasRel()) {
					ContactUrlInfo urlInfo = new ContactUrlInfo();
					urlInfo.mValue = website.getHref();
					if (null != website.getRel() && website.getRel().equals(Website.Rel.WORK))
						urlInfo.mType = 802;
					else if (null != website.getRel() && website.getRel().equals(Website.Rel.HOME))
						urlInfo.mType = 803;
					else if (null != website.getRel() && website.getRel().equals(Website.Rel.OTHER))
						urlInfo.mType = 804;
					else if (null != website.getRel() && website.getRel().equals(Website.Rel.HOME_PAGE))
						urlInfo.mType = 801;
					else if (null != website.getRel() && website.getRel().equals(Website.Rel.BLOG))
						urlInfo.mType = 809;
					else if (null != website.getRel() && website.getRel().equals(Website.Rel.PROFILE))
						urlInfo.mType = 810;

					contactInfo.addUrlFields(urlInfo);
				} else if (website.hasLabel()) {
					// Websites with neither a rel nor a label containing one of the two image tags
					// are dropped.
					String szLink = "";
					if (website.getLabel().contains("[fci]")) {
						szLink = website.getHref();

						Log.i("ExampleSync", "FRONT_LINK_KW href=" + szLink);
						if (null != szLink && szLink.contains("drive.google.com")) {
							// For a download link, the Drive file id is the text between the first
							// '=' and the first '&': for a query of id=X7&export=download that is
							// X7. The link is then rewritten to the file's view form and the
							// change is flagged on the ContactInfo.
							if (szLink.endsWith("download")) {
								int nIndex = szLink.indexOf("=");
								int nIndex2 = szLink.indexOf("&");

								String driveID = szLink.substring(nIndex + 1, nIndex2);

								contactInfo.setGDriveID(true, driveID);
								contactInfo.setChangeLink(true);

								szLink = "https://drive.google.com/file/d/" + driveID + "/view?usp=drivesdk";
							} else {
								// For a view-style Drive link, splitting on '/' gives scheme,
								// empty string, host, "file", "d", id, so index 5 is the file id.
								String[] szTemp = szLink.split("/");
								if (null != szTemp && szTemp.length > 5)
									contactInfo.setGDriveID(true, szTemp[5]);
							}
						} else if (null != szLink && szLink.contains("plus.google.com/photos")) {
							// The photo id is the text after "pid=" up to the first '&', and the
							// owner id is everything after "oid=" to the end of the link.
							int nIndex = szLink.indexOf("pid=");
							int nIndex2 = szLink.indexOf("&");

							int nIndex3 = szLink.indexOf("oid=");
							int nIndex4 = szLink.length();
							contactInfo.setFrontCardImageID(szLink.substring(nIndex + 4, nIndex2),
									szLink.substring(nIndex3 + 4, nIndex4));
						} else if (null != szLink && szLink.contains("picasaweb.google.com")) {
							// The album-link forms are told apart by their number of '/' segments:
							// with 5, segment 3 is the owner id and the image id follows a fixed
							// 10-character marker in segment 4; with 12, segment 9 is the owner id
							// and segment 11 up to '?' is the image id.
							String[] szTemp = szLink.split("/");
							if (null != szTemp && szTemp.length == 5) {
								String szID = szTemp[3];
								String szTemp2 = szTemp[4];
								if (null != szTemp2 && szTemp2.contains("WorldCard#"))
									contactInfo.setFrontCardImageID(szID, szTemp2.substring(
											szTemp2.indexOf("WorldCard#") + 10, szTemp2.length()));

							} else if (null != szTemp && szTemp.length == 12) {
								String szID = szTemp[9];
								String szTemp2 = szTemp[11];
								if (null != szTemp2 && szTemp2.contains("?"))
									contactInfo.setFrontCardImageID(szID, szTemp2.substring(0, szTemp2.indexOf("?")));

							}
						}
						// The possibly rewritten link is stored as the front image link whether or
						// not an id was found.
						contactInfo.setImageLink(szLink, true);

					} else if (website.getLabel().contains("[rci]")) {
						// Back image links are parsed exactly like front ones, with false
						// selecting the back side in each setter.
						szLink = website.getHref();
						Log.i("ExampleSync", "REAR_LINK_KW href=" + szLink);

						if (null != szLink && szLink.contains("drive.google.com")) {
							if (szLink.endsWith("download")) {
								int nIndex = szLink.indexOf("=");
								int nIndex2 = szLink.indexOf("&");

								String driveID = szLink.substring(nIndex + 1, nIndex2);

								contactInfo.setGDriveID(false, driveID);
								contactInfo.setChangeLink(true);
								szLink = "https://drive.google.com/file/d/" + driveID + "/view?usp=drivesdk";
							} else {

								String[] szTemp = szLink.split("/");
								if (null != szTemp && szTemp.length > 5)
									contactInfo.setGDriveID(false, szTemp[5]);
							}
						} else if (null != szLink && szLink.contains("plus.google.com/photos")) {
							int nIndex = szLink.indexOf("pid=");
							int nIndex2 = szLink.indexOf("&");

							int nIndex3 = szLink.indexOf("oid=");
							int nIndex4 = szLink.length();
							contactInfo.setRearCardImageID(szLink.substring(nIndex + 4, nIndex2),
									szLink.substring(nIndex3 + 4, nIndex4));
						} else if (null != szLink && szLink.contains("picasaweb.google.com")) {
							String[] szTemp = szLink.split("/");
							if (null != szTemp && szTemp.length == 5) {
								String szID = szTemp[3];
								String szTemp2 = szTemp[4];
								if (null != szTemp2 && szTemp2.contains("WorldCard#"))
									contactInfo.setRearCardImageID(szID, szTemp2.substring(
											szTemp2.indexOf("WorldCard#") + 10, szTemp2.length()));

							} else if (null != szTemp && szTemp.length == 12) {
								String szID = szTemp[9];
								String szTemp2 = szTemp[11];
								if (null != szTemp2 && szTemp2.contains("?"))
									contactInfo.setRearCardImageID(szID, szTemp2.substring(0, szTemp2.indexOf("?")));

							}
						}
						contactInfo.setImageLink(szLink, false);
					}
				}
			}
		}

		// Phone rels are mapped back to the codes setContactEntry uses, with both main and
		// company_main becoming 604. A phone with an unknown rel is still added with mType left at
		// its default; one with neither rel nor label is dropped.
		if (aContactEntry.hasPhoneNumbers()) {
			List<PhoneNumber> phoneList = aContactEntry.getPhoneNumbers();
			for (PhoneNumber pp : phoneList) {
				ContactPhoneInfo phoneInfo = new ContactPhoneInfo();
				phoneInfo.mValue = pp.getPhoneNumber();

				if (null != pp.getRel()) {
					if (pp.getRel().equals("http://schemas.google.com/g/2005#work"))
						phoneInfo.mType = 601;
					else if (pp.getRel().equals("http://schemas.google.com/g/2005#work_fax"))
						phoneInfo.mType = 607;
					else if (pp.getRel().equals("http://schemas.google.com/g/2005#home"))
						phoneInfo.mType = 602;
					else if (pp.getRel().equals("http://schemas.google.com/g/2005#home_fax"))
						phoneInfo.mType = 608;
					else if (pp.getRel().equals("http://schemas.google.com/g/2005#mobile"))
						phoneInfo.mType = 603;
					else if (pp.getRel().equals("http://schemas.google.com/g/2005#main") || pp.getRel().equals("http://schemas.google.com/g/2005#company_main"))
						phoneInfo.mType = 604;
					else if (pp.getRel().equals("http://schemas.google.com/g/2005#other"))
						phoneInfo.mType = 609;
					else if (pp.getRel().equals("http://schemas.google.com/g/2005#pager"))
						phoneInfo.mType = 606;
					contactInfo.addPhoneFields(phoneInfo);
				} else if (null != pp.getLabel()) {
					// Only the two labels setContactEntry writes for codes 605 and 611 are
					// recognised; other labels are added with the default type.
					if (pp.getLabel().equals("iPhone"))
						phoneInfo.mType = 605;
					else if (pp.getLabel().equals("grandcentral"))
						phoneInfo.mType = 611;
					contactInfo.addPhoneFields(phoneInfo);
				}
			}
		}

		// Address parts are copied when present, but an address without a rel is dropped entirely;
		// an unknown rel keeps the default type.
		if (aContactEntry.hasStructuredPostalAddresses()) {
			List<StructuredPostalAddress> addressList = aContactEntry.getStructuredPostalAddresses();
			for (StructuredPostalAddress address : addressList) {
				ContactAddressInfo addressInfo = new ContactAddressInfo();
				if (null != address.getStreet())
					addressInfo.mStreet = address.getStreet().getValue();
				if (null != address.getCity())
					addressInfo.mCity = address.getCity().getValue();
				if (null != address.getCountry()) {
					addressInfo.mCountryName = address.getCountry().getValue();
					addressInfo.mCountryCode = address.getCountry().getCode();
				}
				if (null != address.getPostcode())
					addressInfo.mPostCode = address.getPostcode().getValue();
				if (null != address.getRegion())
					addressInfo.mRegion = address.getRegion().getValue();
				if (null != address.getRel()) {
					if (address.getRel().equals("http://schemas.google.com/g/2005#work"))
						addressInfo.mType = 301;
					else if (address.getRel().equals("http://schemas.google.com/g/2005#home"))
						addressInfo.mType = 302;
					else if (address.getRel().equals("http://schemas.google.com/g/2005#other"))
						addressInfo.mType = 303;

					contactInfo.addAddressFields(addressInfo);
				}
			}
		}

		// Every organization is added, even one with no name, department or title; all three may
		// stay unset.
		if (aContactEntry.hasOrganizations()) {
			List<Organization> orgList = aContactEntry.getOrganizations();
			for (Organization org : orgList) {
				ContactOrganizationInfo organizationInfo = new ContactOrganizationInfo();
				if (null != org.getOrgName()) {
					if (org.getOrgName().hasValue())
						organizationInfo.mCompany = org.getOrgName().getValue();
					if (org.getOrgName().hasYomi())
						organizationInfo.mCompanyPhonetic = org.getOrgName().getYomi();
				}

				if (null != org.getOrgDepartment() && org.getOrgDepartment().hasValue())
					organizationInfo.mDepartment = org.getOrgDepartment().getValue();

				if (null != org.getOrgTitle() && org.getOrgTitle().hasValue())
					organizationInfo.mJobTitle = org.getOrgTitle().getValue();

				contactInfo.addOrganizationFields(organizationInfo);
			}
		}

		// A contact without a birthday explicitly gets a null birthday, so a value left over on
		// the ContactInfo can't survive.
		if (aContactEntry.hasBirthday()) {
			if (null != aContactEntry.getBirthday() && null != aContactEntry.getBirthday().getWhen()) {
				ContactDateTimeInfo contactDateTimeInfo = new ContactDateTimeInfo();
				// Full dates are parsed with DateTime.parseDate; year-less dates go through
				// convertDate, which returns null on a bad value and leaves mValue null.
				String date = aContactEntry.getBirthday().getWhen();
				// A birthday without a year is given as "--MM-dd"
				if (date.startsWith("--")) {

					contactDateTimeInfo.mValue = convertDate(date);
				} else {
					contactDateTimeInfo.mValue = DateTime.parseDate(date);
				}

				contactDateTimeInfo.mType = 1001;
				contactInfo.setBirthday(contactDateTimeInfo);
			}
		} else {
			contactInfo.setBirthday(null);
		}

		// Events without a rel are dropped; "anniversary" maps to 1002 and every other rel to
		// 1003, matching what setContactEntry writes.
		if (aContactEntry.hasEvents()) {
			List<Event> eventList = aContactEntry.getEvents();
			for (Event event : eventList) {
				ContactDateTimeInfo contactDateTimeInfo = new ContactDateTimeInfo();
				contactDateTimeInfo.mValue = event.getWhen().getStartTime();
				if (null != event.getRel()) {
					if (event.getRel().equals("anniversary"))
						contactDateTimeInfo.mType = 1002;
					else
						contactDateTimeInfo.mType = 1003;

					contactInfo.addDateTimeFields(contactDateTimeInfo);

				}
			}
		}

		if (null != aContactEntry.getContent())
			contactInfo.setNote(aContactEntry.getPlainTextContent());

		// Only memberships with an href are kept, giving the group ID list that setContactEntry
		// writes back.
		if (aContactEntry.hasGroupMembershipInfos()) {
			List<GroupMembershipInfo> groupList = aContactEntry.getGroupMembershipInfos();
			for (GroupMembershipInfo groupInfo : groupList) {
				if (groupInfo.hasHref())
					contactInfo.addGroupMembership(groupInfo.getHref());
			}
		}

		// Properties without a value or name are ignored. Names containing one of the known
		// bracket tags are passed to ContactInfo's parsers; the card image tag goes to the image
		// parser and the others to the hidden-field parser. Any other property is kept whole as a
		// hidden field so setContactEntry can write it back.
		if (aContactEntry.hasExtendedProperties()) {
			List<ExtendedProperty> listExtendedProperty = aContactEntry.getExtendedProperties();
			for (ExtendedProperty extProperty : listExtendedProperty) {
				if (extProperty.hasValue() && extProperty.getName() != null) {
					Log.i("ExampleSync", "getName=" + extProperty.getName());
					if (extProperty.getName().contains("[ciid]"))
						contactInfo.parserImageInfo(extProperty.getValue());
					else if (extProperty.getName().contains("[lang]"))
						contactInfo.parserHideFieldInfo(extProperty.getValue());
					else if (extProperty.getName().contains("[unver]"))
						contactInfo.parserHideFieldInfo(extProperty.getValue());
					else if (extProperty.getName().contains("[favor]"))
						contactInfo.parserHideFieldInfo(extProperty.getValue());
					else if (extProperty.getName().contains("[paid]"))
						contactInfo.parserHideFieldInfo(extProperty.getValue());
					else if (extProperty.getName().contains("[ppext2]")) {
						Log.i("ExampleSync", "getValue=" + extProperty.getValue());
						contactInfo.parserHideFieldInfo(extProperty.getValue());
					} else {
						ContactHideField field = new ContactHideField();
						field.mName = extProperty.getName();
						field.mValue = extProperty.getValue();
						contactInfo.addHideField(field);
					}
				}
			}
		}

		// Rebuilds names 2 to 4 from the numbered user-defined keys written by setContactEntry. A
		// name is added only if at least one of its keys had a value, and the names are added in
		// 2, 3, 4 order after the main name so positions survive a round trip.
		if (aContactEntry.hasUserDefinedFields()) {
			ContactNameInfo nameInfo2nd = new ContactNameInfo();
			ContactNameInfo nameInfo3rd = new ContactNameInfo();
			ContactNameInfo nameInfo4th = new ContactNameInfo();
			boolean bIs2nd = false;
			boolean bIs3rd = false;
			boolean bIs4th = false;
			List<UserDefinedField> listUserDefinedField = aContactEntry.getUserDefinedFields();

			for (UserDefinedField userDefinedField : listUserDefinedField) {
				if (userDefinedField.hasKey()) {
					// Matching uses contains on the bracket tag, and no tag is a substring of
					// another: "[pfn2]" does not contain "[fn2]" because the '[' is followed by
					// 'p'.
					if (userDefinedField.getKey().contains("[fn2]")) {
						if (userDefinedField.hasValue()) {
							nameInfo2nd.mFirst = userDefinedField.getValue();
							bIs2nd = true;
						}
					} else if (userDefinedField.getKey().contains("[pfn2]")) {
						if (userDefinedField.hasValue()) {
							nameInfo2nd.mFirstPhonetic = userDefinedField.getValue();
							bIs2nd = true;
						}
					} else if (userDefinedField.getKey().contains("[ln2]")) {
						if (userDefinedField.hasValue()) {
							nameInfo2nd.mLast = userDefinedField.getValue();
							bIs2nd = true;
						}
					} else if (userDefinedField.getKey().contains("[pln2]")) {
						if (userDefinedField.hasValue()) {
							nameInfo2nd.mLastPhonetic = userDefinedField.getValue();
							bIs2nd = true;
						}
					} else if (userDefinedField.getKey().contains("[mn2]")) {
						if (userDefinedField.hasValue()) {
							nameInfo2nd.mMiddle = userDefinedField.getValue();
							bIs2nd = true;
						}
					} else if (userDefinedField.getKey().contains("[pf2]")) {
						if (userDefinedField.hasValue()) {
							nameInfo2nd.mPrefix = userDefinedField.getValue();
							bIs2nd = true;
						}
					} else if (userDefinedField.getKey().contains("[sf2]")) {
						if (userDefinedField.hasValue()) {
							nameInfo2nd.mSuffix = userDefinedField.getValue();
							bIs2nd = true;
						}
					} else if (userDefinedField.getKey().contains("[fn3]")) {
						if (userDefinedField.hasValue()) {
							nameInfo3rd.mFirst = userDefinedField.getValue();
							bIs3rd = true;
						}
					} else if (userDefinedField.getKey().contains("[pfn3]")) {
						if (userDefinedField.hasValue()) {
							nameInfo3rd.mFirstPhonetic = userDefinedField.getValue();
							bIs3rd = true;
						}
					} else if (userDefinedField.getKey().contains("[ln3]")) {
						if (userDefinedField.hasValue()) {
							nameInfo3rd.mLast = userDefinedField.getValue();
							bIs3rd = true;
						}
					} else if (userDefinedField.getKey().contains("[pln3]")) {
						if (userDefinedField.hasValue()) {
							nameInfo3rd.mLastPhonetic = userDefinedField.getValue();
							bIs3rd = true;
						}
					} else if (userDefinedField.getKey().contains("[mn3]")) {
						if (userDefinedField.hasValue()) {
							nameInfo3rd.mMiddle = userDefinedField.getValue();
							bIs3rd = true;
						}
					} else if (userDefinedField.getKey().contains("[pf3]")) {
						if (userDefinedField.hasValue()) {
							nameInfo3rd.mPrefix = userDefinedField.getValue();
							bIs3rd = true;
						}
					} else if (userDefinedField.getKey().contains("[sf3]")) {
						if (userDefinedField.hasValue()) {
							nameInfo3rd.mSuffix = userDefinedField.getValue();
							bIs3rd = true;
						}
					} else if (userDefinedField.getKey().contains("[fn4]")) {
						if (userDefinedField.hasValue()) {
							nameInfo4th.mFirst = userDefinedField.getValue();
							bIs4th = true;
						}
					} else if (userDefinedField.getKey().contains("[pfn4]")) {
						if (userDefinedField.hasValue()) {
							nameInfo4th.mFirstPhonetic = userDefinedField.getValue();
							bIs4th = true;
						}
					} else if (userDefinedField.getKey().contains("[ln4]")) {
						if (userDefinedField.hasValue()) {
							nameInfo4th.mLast = userDefinedField.getValue();
							bIs4th = true;
						}
					} else if (userDefinedField.getKey().contains("[pln4]")) {
						if (userDefinedField.hasValue()) {
							nameInfo4th.mLastPhonetic = userDefinedField.getValue();
							bIs4th = true;
						}
					} else if (userDefinedField.getKey().contains("[mn4]")) {
						if (userDefinedField.hasValue()) {
							nameInfo4th.mMiddle = userDefinedField.getValue();
							bIs4th = true;
						}
					} else if (userDefinedField.getKey().contains("[pf4]")) {
						if (userDefinedField.hasValue()) {
							nameInfo4th.mPrefix = userDefinedField.getValue();
							bIs4th = true;
						}
					} else if (userDefinedField.getKey().contains("[sf4]")) {
						if (userDefinedField.hasValue()) {
							nameInfo4th.mSuffix = userDefinedField.getValue();
							bIs4th = true;
						}
					} else if (userDefinedField.getKey().contains("[csn]")) {
						if (userDefinedField.hasValue())
							contactInfo.setCompanySN(userDefinedField.getValue());
					} else {
						// Keys without a known tag become custom fields, but only when they have a
						// value.
						if (!userDefinedField.hasValue())
							continue;

						ContactCustom customInfo = new ContactCustom();
						customInfo.mName = userDefinedField.getKey();
						customInfo.mValue = userDefinedField.getValue();
						contactInfo.addCustomField(customInfo);
					}
				}

			}

			if (bIs2nd)
				contactInfo.addNameFields(nameInfo2nd);

			if (bIs3rd)
				contactInfo.addNameFields(nameInfo3rd);

			if (bIs4th)
				contactInfo.addNameFields(nameInfo4th);


		}

		// Photo link and photo ETag are kept separately; updateContact reads the photo ETag to
		// delete the photo conditionally.
		Link photoLink = aContactEntry.getContactPhotoLink();
		if (null != photoLink && null != photoLink.getHref())
			contactInfo.setPhotoLink(photoLink.getHref());

		if (null != photoLink && null != photoLink.getEtag()) {
			contactInfo.setPhotoETag(photoLink.getEtag());
		}

		// The contact ETag is what updateContact sends back to make its write conditional.
		if (null != aContactEntry.getEtag())
			contactInfo.setContactETag(aContactEntry.getEtag());

		if (null != aContactEntry.getPublished())
			contactInfo.setCreateTime(aContactEntry.getPublished());

		if (null != aContactEntry.getEdited())
			contactInfo.setModifiedTime(aContactEntry.getEdited());

		return contactInfo;
	}

	/**
	 * Parses a year-less "--MM-dd" birthday. With no year in the pattern the year defaults to
	 * 1970, so "--03-15" gives 15 March 1970 at local midnight. Returns null and prints the error
	 * if the text doesn't match.
	 */
	private static DateTime convertDate(String date) {

		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("--MM-dd");

		try {
			Date d = simpleDateFormat.parse(date);
			// The default time zone is used, the same zone setContactEntry formats dates in, so
			// the day is kept.
			return new DateTime(d, TimeZone.getDefault());

		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Writes many parts of one entry to the platform log for inspection; it changes nothing and
	 * returns nothing.
	 */
	public static void LogContactEntry(ContactEntry aContactEntry) {
		Log.i("ExampleSync", "aContactEntry.hasName()=" + aContactEntry.hasName());
		if (aContactEntry.hasName()) {
			Log.i("ExampleSync", "FullName=" + aContactEntry.getName().getFullName());
			Log.i("ExampleSync", "FamilyName=" + aContactEntry.getName().getFamilyName());
			Log.i("ExampleSync", "GivenName=" + aContactEntry.getName().getGivenName());
		}

		Log.i("ExampleSync", "aContactEntry.hasWebsites()=" + aContactEntry.hasWebsites());
		if (aContactEntry.hasWebsites()) {
			List<Website> websiteList = aContactEntry.getWebsites();
			for (Website website : websiteList) {
				Log.i("ExampleSync", "Href()=" + website.getHref());
				Log.i("ExampleSync", "Label()=" + website.getLabel());
				Log.i("ExampleSync", "Rel()=" + website.getRel());
				Log.i("ExampleSync", "ExtensionLocalName()=" + website.getExtensionLocalName());
			}
		}

		for (Category category : aContactEntry.getCategories())
			Log.i("ExampleSync", "Category toString()=" + category.toString());

		List<Event> eventList = aContactEntry.getEvents();
		for (Event event : eventList) {
			Log.i("ExampleSync", "Event toString()=" + event.toString());
		}

		List<ExtendedProperty> listExtendedProperty = aContactEntry.getExtendedProperties();
		for (ExtendedProperty extProperty : listExtendedProperty) {
			Log.i("ExampleSync", "ExtendedProperty toString()=" + extProperty.toString());
		}

		List<Hobby> hobbyList = aContactEntry.getHobbies();
		for (Hobby hobby : hobbyList) {
			Log.i("ExampleSync", "Hobby toString()=" + hobby.toString());
		}

		List<Relation> relationList = aContactEntry.getRelations();
		for (Relation relation : relationList) {
			Log.i("ExampleSync", "Relation toString()=" + relation.toString());
		}

		Log.i("ExampleSync", "aContactEntry toString()=" + aContactEntry.toString());

		for (Extension extension : aContactEntry.getExtensions()) {
			Log.i("ExampleSync", "Extension toString()=" + extension.toString());
		}

		if (null != aContactEntry.getSource() && null != aContactEntry.getSource().getGenerator()) {
			Log.i("ExampleSync", "getSource getName()=" + aContactEntry.getSource().getGenerator().getName());
			Log.i("ExampleSync", "getSource getHref()=" + aContactEntry.getSource().getGenerator().getHref());
		}

		Log.i("ExampleSync", "getPlainTextContent()=" + aContactEntry.getPlainTextContent());

		if (aContactEntry.hasGroupMembershipInfos()) {
			List<GroupMembershipInfo> groupList = aContactEntry.getGroupMembershipInfos();
			for (GroupMembershipInfo groupInfo : groupList) {
				Log.i("ExampleSync", "Group Href()=" + groupInfo.getHref());
				Log.i("ExampleSync", "Group getExtensionLocalName()=" + groupInfo.getExtensionLocalName());
				Log.i("ExampleSync", "Group toString()=" + groupInfo.toString());
			}
		}
	}

	/**
	 * Fetches the current entry and deletes it; the delete uses the ETag of that fresh copy, so it
	 * only fails with a precondition error if the contact changes between the two requests, and
	 * that error is logged and swallowed.
	 */
	public static void deleteContact(ContactsService aContactsService, URL aUrl) throws ServiceException, IOException {
		ContactEntry contactEntry = null;
		try {
			contactEntry = aContactsService.getEntry(aUrl, ContactEntry.class);
			contactEntry.delete();
		} catch (PreconditionFailedException e) {

			Log.i("ExampleSync", "PreconditionFailedException=" + e.getMessage());
		}
	}

	/**
	 * Adds a group membership to a contact and saves it. The flag given as the membership's first
	 * argument marks it as deleted, which is how the same method removes a contact from a group.
	 * Returns null if the save is rejected for a stale ETag.
	 */
	public static ContactEntry changeGroupMembership(ContactsService aContactsService, URL aContactEntryID, String aGroupAtomId,
			boolean aIsDeleteGroup) throws IOException, ServiceException {
		ContactEntry changeContact = aContactsService.getEntry(aContactEntryID, ContactEntry.class);

		GroupMembershipInfo info = new GroupMembershipInfo(aIsDeleteGroup, aGroupAtomId);
		changeContact.addGroupMembershipInfo(info);

		ContactEntry result = null;
		// The update goes to the entry's edit link rather than the URL it was read from.
		URL url2 = new URL(changeContact.getEditLink().getHref());
		try {
			result = aContactsService.update(url2, changeContact);
		} catch (PreconditionFailedException e) {
		}
		return result;
	}

	public static ArrayList<ContactGroupEntry> queryGroups(ContactsService aContactsService) throws ServiceException, IOException {
		URL feedUrl = new URL("https://www.google.com/m8/feeds/groups/default/full");
		// Send the request and receive the response:
		Query myQuery = new Query(feedUrl);
		// Groups are paged 100 at a time, starting at 1, 101, 201; paging stops on the first short
		// page.
		myQuery.setMaxResults(100);
		int nTimes = 0;
		int nStartIndex = 0;
		ContactGroupFeed resultFeed = null;

		ArrayList<ContactGroupEntry> arrayListContactGroupEntry = new ArrayList<ContactGroupEntry>();

		do {
			nStartIndex = nTimes * 100 + 1;
			myQuery.setStartIndex(nStartIndex);
			resultFeed = aContactsService.getFeed(myQuery, ContactGroupFeed.class);
			for (ContactGroupEntry entry : resultFeed.getEntries()) {
				arrayListContactGroupEntry.add(entry);
			}

			nTimes++;
		} while (resultFeed.getEntries().size() == 100);

		return arrayListContactGroupEntry;
	}

	/**
	 * Reads every contact group in ascending order, paged by MAX_RESULT; aLastDate is not applied
	 * to the query.
	 */
	public static ArrayList<ContactGroupEntry> queryPartialGroups(ContactsService aContactsService, DateTime aLastDate) throws ServiceException, IOException {
		if (null == aContactsService || null == aContactsService.getAuthTokenFactory() || null == aContactsService.getAuthTokenFactory().getAuthToken())
			aContactsService.getAuthTokenFactory().getAuthToken();

		URL feedUrl = new URL("https://www.google.com/m8/feeds/groups/default/full");
		// Send the request and receive the response:
		Query myQuery = new Query(feedUrl);
		myQuery.setMaxResults(MAX_RESULT);
		// A fixed ascending order keeps pages stable as the start index advances.
		myQuery.setStringCustomParameter("sortorder", "ascending");

		int nTimes = 0;
		int nStartIndex = 0;
		ContactGroupFeed resultFeed = null;

		ArrayList<ContactGroupEntry> arrayListContactGroupEntry = new ArrayList<ContactGroupEntry>();

		do {
			nStartIndex = nTimes * MAX_RESULT + 1;
			myQuery.setStartIndex(nStartIndex);
			resultFeed = aContactsService.getFeed(myQuery, ContactGroupFeed.class);
			for (ContactGroupEntry entry : resultFeed.getEntries()) {
				arrayListContactGroupEntry.add(entry);
			}

			nTimes++;
		} while (resultFeed.getEntries().size() == MAX_RESULT);

		return arrayListContactGroupEntry;
	}

	/**
	 * Creates a group titled aGroupName and returns the server's copy, which carries its ID and
	 * links.
	 */
	public static ContactGroupEntry createContactGroup(String aGroupName, ContactsService aContactsService) throws ServiceException, IOException {
		ContactGroupEntry myGroupEntry = new ContactGroupEntry();
		myGroupEntry.setTitle(new PlainTextConstruct(aGroupName));

		URL postUrl = new URL("https://www.google.com/m8/feeds/groups/default/full");
		return aContactsService.insert(postUrl, myGroupEntry);
	}

	/**
	 * aGroupID is appended to the groups feed path as is, so it must be the bare ID rather than a
	 * full link.
	 */
	public static ContactGroupEntry retrieveContactGroup(String aGroupID, ContactsService aContactsService) throws ServiceException, IOException {
		URL url = new URL("https://www.google.com/m8/feeds/groups/default/full/" + aGroupID);
		return aContactsService.getEntry(url, ContactGroupEntry.class);
	}

	/**
	 * Reads the group fresh so its ETag is current, renames it and saves it through the edit link;
	 * returns null if the save is rejected for a stale ETag.
	 */
	public static ContactGroupEntry updateContactGroup(String aSelfLink, String aNewGroupName, ContactsService aContactsService) throws ServiceException, IOException {
		ContactGroupEntry changedGroupEntry = aContactsService.getEntry(new URL(aSelfLink), ContactGroupEntry.class);
		changedGroupEntry.setTitle(new PlainTextConstruct(aNewGroupName));
		ContactGroupEntry result = null;
		URL url2 = new URL(changedGroupEntry.getEditLink().getHref());
		try {
			result = aContactsService.update(url2, changedGroupEntry);
		} catch (PreconditionFailedException e) {
		}
		return result;
	}

	/**
	 * Deletes a group after reading it fresh; a stale-ETag rejection is swallowed, so the group
	 * may still exist when this returns.
	 */
	public static void deleteContactGroup(String aSelfLink, ContactsService aContactsService) throws ServiceException, IOException {
		ContactGroupEntry changedGroupEntry = aContactsService
				.getEntry(new URL(aSelfLink), ContactGroupEntry.class);
		try {
			changedGroupEntry.delete();
		} catch (PreconditionFailedException e) {
		}
	}

	/**
	 * Instance variant of the full sync-table query with the page size written as 1000. Rows go
	 * into a map keyed by each entry's Atom ID rather than its self link, so a repeated ID keeps
	 * only the last row, and the deleted flag is not set.
	 */
	public HashMap<String, ContactSyncInfo> downloadContactsSyncTable(ContactsService aContactsService) throws ServiceException, IOException {
		HashMap<String, ContactSyncInfo> hashMapDownloadSyncTable = new HashMap<String, ContactSyncInfo>();

		URL feedUrl = new URL("https://www.google.com/m8/feeds/contacts/default/full");
		// Send the request and receive the response:
		Query myQuery = new Query(feedUrl);
		myQuery.setMaxResults(1000);
		int nTimes = 0;
		int nStartIndex = 0;
		ContactFeed resultFeed = null;
		do {
			nStartIndex = nTimes * 1000 + 1;
			myQuery.setStartIndex(nStartIndex);
			resultFeed = aContactsService.getFeed(myQuery, ContactFeed.class);
			for (ContactEntry entry : resultFeed.getEntries()) {
				ContactSyncInfo contactSyncInfo = new ContactSyncInfo();
				List<ExtendedProperty> listProperty = entry.getExtendedProperties();
				for (ExtendedProperty property : listProperty) {
					if (property.getName() == null)
						continue;

					if (property.getName().equals("CardImageID[ciid]")) {
						if (null != property.getValue())
							contactSyncInfo.setImageInfo(property.getValue());
						break;
					}
				}
				contactSyncInfo.setContactID(entry.getSelfLink().getHref());
				contactSyncInfo.setContactETag(entry.getEtag());
				contactSyncInfo.setModifiedTime(entry.getEdited());
				// The key is the Atom ID while the row's contact ID is the self link, so lookups
				// need the former and later calls need the latter.
				hashMapDownloadSyncTable.put(entry.getId(), contactSyncInfo);
			}

			nTimes++;
		} while (resultFeed.getEntries().size() == 1000);

		return hashMapDownloadSyncTable;
	}
}
