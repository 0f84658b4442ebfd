/*
 * Converts contact records between the app's CardModel and the contact service's ContactInfo, and
 * decides how a local SyncEntry should be reconciled with its remote counterpart.
 * convertToCardModel turns a downloaded contact into a card whose fields sit in per-kind lists
 * keyed by CardFieldDefs ordinals. convertToContactInfo does the reverse, capping how many entries
 * of each kind it sends. Group links are resolved in both directions through a list of group
 * SyncEntry objects that pair an mGoogleID with an integer mLocalID. Custom field labels carry
 * [udN] order markers, and extra card data is carried in hide fields as '*'-terminated
 * "&KEY=value" items, written by getHideField and read by parserHideFieldInfo; the other helpers
 * compare modification times, download a URL to a file and pull image IDs out of photo or Drive
 * links.
 */
package com.zenvetia.bcr.worldcard.utilities;

import android.content.Context;
import android.util.Log;

import com.google.api.services.contact.ContactAddressInfo;
import com.google.api.services.contact.ContactCustom;
import com.google.api.services.contact.ContactDateTimeInfo;
import com.google.api.services.contact.ContactEmailInfo;
import com.google.api.services.contact.ContactHideField;
import com.google.api.services.contact.ContactImInfo;
import com.google.api.services.contact.ContactInfo;
import com.google.api.services.contact.ContactNameInfo;
import com.google.api.services.contact.ContactOrganizationInfo;
import com.google.api.services.contact.ContactPhoneInfo;
import com.google.api.services.contact.ContactUrlInfo;
import com.google.api.services.model.SyncEntry;
import com.google.api.services.picasa.model.PhotoEntry;
import com.google.gdata.data.DateTime;
import com.google.gdata.util.ServiceException;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.ImageManager;
import com.zenvetia.bcr.worldcard.models.card.CardFieldModel;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.models.group.GroupModel;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Pattern;
import com.zenvetia.bcr.worldcard.defs.CardFieldDefs;

/**
 * For contact sync and converter
 */
public class SyncUtil {

	// Status: 0 = unchanged, 1 = new, 2 = update; action: 1 = update, 3 = delete
	public static void doSyncStatus(SyncEntry aLocalEntry, SyncEntry aGoogleEntry) {

		// A non-new entry with no stored ETag has nothing to compare with the remote ETag, so it
		// is marked as updated (2) without looking at times.
		if (aLocalEntry.mStatus != 1 && (aLocalEntry.mETag == null || aLocalEntry.mETag.length() == 0)) {
			aLocalEntry.mStatus = 2;
		} else if (aLocalEntry.mStatus != 1 && aLocalEntry.mETag.compareTo(aGoogleEntry.mETag) == 0) {
			// Equal ETags mean neither side changed, so the status is reset to 0 whatever it held
			// before.
			aLocalEntry.mStatus = 0;
		} else if (aLocalEntry.mStatus == 1) {
			// A new entry is compared by time only when both sides have a modified time. With only
			// a local time it stays 1, and with no local time it becomes 2.
			if (aLocalEntry.mModifiedTime != null && aLocalEntry.mModifiedTime.length() != 0) {
				if (aGoogleEntry.mModifiedTime != null && aGoogleEntry.mModifiedTime.length() != 0) {
					// The private overload returns 2 only when the local time is earlier, and 0
					// otherwise, which leaves the status alone. For example, local 1000 and remote
					// 2000 give 2, while local 3000 and remote 2000 give 0, so the entry stays
					// new.
					int lStatus = doSyncStatus(DateTimeUtil.convertDateToLong(aLocalEntry.mModifiedTime), DateTimeUtil.convertDateToLong(aGoogleEntry.mModifiedTime));
					if (lStatus != 0) {
						aLocalEntry.mStatus = lStatus;
					}
				} else {
					aLocalEntry.mStatus = 1;
				}

			} else {
				aLocalEntry.mStatus = 2;
			}

		} else {
			// Remaining case: the entry is not new and its ETag differs from the remote one. It is
			// switched to 2 only when the local time is older; otherwise the status it already had
			// is kept.
			int lStatus = doSyncStatus(DateTimeUtil.convertDateToLong(aLocalEntry.mModifiedTime), DateTimeUtil.convertDateToLong(aGoogleEntry.mModifiedTime));
			if (lStatus != 0) {
				aLocalEntry.mStatus = lStatus;
			}
		}

		// The action follows the final status. An updated entry takes delete (3) from the remote
		// entry, or 1 otherwise. A new entry gets 1 unless it is already marked 3. Status 0 leaves
		// the action untouched.
		if (aLocalEntry.mStatus == 2) {
			if (aGoogleEntry.mAction != 3) {
				aLocalEntry.mAction = 1;
			} else {
				aLocalEntry.mAction = 3;
			}

		} else if (aLocalEntry.mStatus == 1) {
			if (aLocalEntry.mAction != 3) {
				aLocalEntry.mAction = 1;
			}
		}
	}

	public static boolean isCalculateMaxDays(String aLastDate, String aNowDate) {
		long lActionModifiedTime = DateTimeUtil.convertDateToLong(aLastDate);
		long lCurrentModifiedTime = DateTimeUtil.convertDateToLong(aNowDate);
		// The millisecond gap is divided by 86,400,000 with integer division, so partial days are
		// dropped. A gap of 9.9 days gives 9 and false, a gap of exactly 10 days gives true, and a
		// negative gap gives false.
		return (lCurrentModifiedTime - lActionModifiedTime) / (24 * 60 * 60 * 1000) >= 10;
	}

	/**
	 * Fills a new CardModel from a downloaded contact. It first sets the header values (ID,
	 * recognition languages, times, display name and company with their section titles), then the
	 * group links, then appends one CardFieldModel per contact entry to the list for its ordinal.
	 * Every field is stamped with the card's ID, so the ID is settled before any field is built.
	 */
	public static CardModel convertToCardModel(Context aContext, ContactInfo aContactInfo, ArrayList<SyncEntry> aGroupEntries) {

		CardModel lCard = new CardModel(aContext);

		// A contact without a card ID gets a new one from createUniqueID(10), so the card and all
		// its fields always have an ID.
		if (aContactInfo.getCardID() != null && aContactInfo.getCardID().length() > 0) {
			lCard.mID = aContactInfo.getCardID();
		} else {
			lCard.mID = CardModelManager.createUniqueID(10);
		}

		// The front language comes from getRecogLang(true) and the rear from getRecogLang(false).
		// Both are stored as strings through String.valueOf, so they never end up as a null
		// reference.
		lCard.mFrontRecognizedLang = String.valueOf(aContactInfo.getRecogLang(true));
		lCard.mRearRecognizedLang = String.valueOf(aContactInfo.getRecogLang(false));

		// Times are kept as DateTime's string form. A missing time leaves the CardModel's own
		// value in place.
		if (aContactInfo.getCreateTime() != null) {
			lCard.mCreatedTime = aContactInfo.getCreateTime().toString();
		}

		if (aContactInfo.getModifiedTime() != null) {
			lCard.mModifiedTime = aContactInfo.getModifiedTime().toString();
		}

		// Section titles for the first name, last name and company
		if (!aContactInfo.getNameFields().isEmpty()) {
			// Only the first name entry feeds the display and section-title values; every name
			// entry still becomes a field further down.
			lCard.mFirstName = aContactInfo.getNameFields().get(0).mFirst;
			lCard.mLastName = aContactInfo.getNameFields().get(0).mLast;
			lCard.mDisplayName = aContactInfo.getNameFields().get(0).getFullName(0);

			if (lCard.mFirstName != null && lCard.mFirstName.length() > 0) {
				char lPhoneticSectionChar = '\uffff';
				if ((aContactInfo.getNameFields().get(0).mFirstPhonetic != null) && (aContactInfo.getNameFields().get(0).mFirstPhonetic.length() > 0)) {
					lPhoneticSectionChar = aContactInfo.getNameFields().get(0).mFirstPhonetic.charAt(0);
				} else {
					lPhoneticSectionChar = '\uffff';
				}
				lCard.mFirstNameSectionTitle = CardModelManager.getPhoneticSection(aContext, lCard.mFirstName.toCharArray(), lPhoneticSectionChar);
			}

			if (lCard.mLastName != null && lCard.mLastName.length() > 0) {
				char lPhoneticSectionChar = '\uffff';
				if ((aContactInfo.getNameFields().get(0).mLastPhonetic != null) && (aContactInfo.getNameFields().get(0).mLastPhonetic.length() > 0)) {
					lPhoneticSectionChar = aContactInfo.getNameFields().get(0).mLastPhonetic.charAt(0);
				} else {
					lPhoneticSectionChar = '\uffff';
				}
				lCard.mLastNameSectionTitle = CardModelManager.getPhoneticSection(aContext, lCard.mLastName.toCharArray(), lPhoneticSectionChar);
			}

		}
		// As with names, only the first organization's company gives the display company and its
		// section title.
		if (!aContactInfo.getContactOrganizationInfo().isEmpty()) {
			lCard.mDisplayCompany = aContactInfo.getContactOrganizationInfo().get(0).mCompany;
			if (lCard.mDisplayCompany != null && lCard.mDisplayCompany.length() > 0) {
				char lPhoneticSectionChar = '\uffff';
				if ((aContactInfo.getContactOrganizationInfo().get(0).mCompanyPhonetic != null)
						&& (aContactInfo.getContactOrganizationInfo().get(0).mCompanyPhonetic.length() > 0)) {
					lPhoneticSectionChar = aContactInfo.getContactOrganizationInfo().get(0).mCompanyPhonetic.charAt(0);
				} else {
					lPhoneticSectionChar = '\uffff';
				}
				lCard.mCompanySectionTitle = CardModelManager.getPhoneticSection(aContext, lCard.mDisplayCompany.toCharArray(), lPhoneticSectionChar);
			}
		}


		// groups
		if ((aContactInfo.getGroupMembership() != null) && (aGroupEntries != null) && !aContactInfo.getGroupMembership().isEmpty()) {
			// Each membership ID is matched against the group entries by mGoogleID. The first
			// match wins, and IDs with no matching entry are dropped. mLocalID must hold an
			// integer string, or Integer.valueOf throws NumberFormatException.
			GroupModel lGroup;
			for (final String lGroupID : aContactInfo.getGroupMembership()) {
				for (final SyncEntry ptrEntry : aGroupEntries) {
					if (ptrEntry.mGoogleID != null && ptrEntry.mGoogleID.equals(lGroupID)) {
						lGroup = new GroupModel();
						lGroup.mID = Integer.valueOf(ptrEntry.mLocalID);
						lGroup.mNameExt = ptrEntry.mName;
						lCard.mGroups.add(lGroup);
						break;
					}
				}
			}
		}

		// Field 0 - Name
		if (!aContactInfo.getNameFields().isEmpty()) {
			// Name parts go into fixed mData slots: 0 prefix, 1 first, 2 middle, 3 last, 4 suffix,
			// 5 first phonetic and 7 last phonetic. convertToContactInfo reads the same slots
			// back, so both sides must change together.
			for (final ContactNameInfo lName : aContactInfo.getNameFields()) {
				final CardFieldModel lCardField = new CardFieldModel();
				lCardField.mCardID = lCard.mID;
				lCardField.mValueType = 4;
				lCardField.mType = 1;
				lCardField.mData[0] = lName.mPrefix;
				lCardField.mData[1] = lName.mFirst;
				lCardField.mData[2] = lName.mMiddle;
				lCardField.mData[3] = lName.mLast;
				lCardField.mData[4] = lName.mSuffix;
				lCardField.mData[5] = lName.mFirstPhonetic;
				lCardField.mData[7] = lName.mLastPhonetic;
				// mValue holds the combined first, middle and last name, separate from the
				// individual parts in mData.
				lCardField.mValue = CardModelManager.getCombinedFullName(aContext, lName.mFirst, lName.mMiddle, lName.mLast);
				lCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NAME).add(lCardField);
			}
		}

		// Field 9 - Nick Name
		if (!aContactInfo.getNickName().isEmpty()) {
			// The nickname is a single string, so at most one nickname field is created.
			final CardFieldModel lCardField = new CardFieldModel();
			lCardField.mCardID = lCard.mID;
			lCardField.mValueType = 1;
			lCardField.mType = 105;
			lCardField.mValue = aContactInfo.getNickName();
			lCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NICKNAME).add(lCardField);
		}

		// Field 3 - Organization
		if (!aContactInfo.getContactOrganizationInfo().isEmpty()) {
			for (final ContactOrganizationInfo lOrg : aContactInfo.getContactOrganizationInfo()) {
				final CardFieldModel lCardField = new CardFieldModel();
				lCardField.mCardID = lCard.mID;
				lCardField.mValueType = 4;
				lCardField.mType = 100;
				// Organization slots are 1 company, 2 company phonetic, 4 department and 6 job
				// title. Empty strings are not copied, so those slots keep the field's defaults.
				if (lOrg.mCompany != null && lOrg.mCompany.length() > 0) {
					lCardField.mData[1] = lOrg.mCompany;
				}
				if (lOrg.mCompanyPhonetic != null && lOrg.mCompanyPhonetic.length() > 0) {
					lCardField.mData[2] = lOrg.mCompanyPhonetic;
				}
				if (lOrg.mDepartment != null && lOrg.mDepartment.length() > 0) {
					lCardField.mData[4] = lOrg.mDepartment;
				}
				if (lOrg.mJobTitle != null && lOrg.mJobTitle.length() > 0) {
					lCardField.mData[6] = lOrg.mJobTitle;
				}
				lCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ORGANIZATION).add(lCardField);
			}
		}

		// Field 4 - Address
		if (!aContactInfo.getAddressFields().isEmpty()) {
			for (final ContactAddressInfo lAddr : aContactInfo.getAddressFields()) {
				final CardFieldModel lCardField = new CardFieldModel();
				lCardField.mCardID = lCard.mID;
				lCardField.mValueType = 4;
				lCardField.mType = 3;
				lCardField.mSubtype = lAddr.mType;
				// Address parts fill mData slots 0 to 7 in the order convertToContactInfo reads
				// them back, and the contact's address type goes into mSubtype.
				lCardField.mData[0] = lAddr.mStreet;
				lCardField.mData[1] = lAddr.mCity;
				lCardField.mData[2] = lAddr.mRegion;
				lCardField.mData[3] = lAddr.mPostCode;
				lCardField.mData[4] = lAddr.mCountryName;
				lCardField.mData[5] = lAddr.mCountryCode;
				lCardField.mData[6] = lAddr.mGPS;
				lCardField.mData[7] = lAddr.mFormat;
				// The format string is parsed as an integer for getCombinedFullAddress, with -1
				// used when it is empty. For example, "2" gives 2, and a non-numeric value throws
				// NumberFormatException.
				int lFormat = -1;
				if (lAddr.mFormat != null && lAddr.mFormat.length() > 0) {
					lFormat = Integer.valueOf(lAddr.mFormat);
				}
				lCardField.mValue = CardModelManager.getCombinedFullAddress(lAddr.mStreet, lAddr.mCity, lAddr.mRegion, lAddr.mPostCode, lAddr.mCountryName, lAddr.mCountryCode,
						lFormat, true);

				lCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ADDRESS).add(lCardField);
			}
		}

		// Field 1 - Phone
		if (!aContactInfo.getPhoneFields().isEmpty()) {
			// Phone, email, IM and web entries all follow the same one-to-one mapping: the text
			// goes to mValue and the contact's type to mSubtype. Only the fixed type code differs
			// between them.
			for (final ContactPhoneInfo lPhone : aContactInfo.getPhoneFields()) {
				final CardFieldModel lCardField = new CardFieldModel();
				lCardField.mCardID = lCard.mID;
				lCardField.mValueType = 1;
				lCardField.mType = 6;
				lCardField.mSubtype = lPhone.mType;
				lCardField.mValue = lPhone.mValue;
				lCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.PHONE).add(lCardField);
			}
		}

		// Field 2 - Email
		if (!aContactInfo.getEmailFields().isEmpty()) {
			for (final ContactEmailInfo lEmail : aContactInfo.getEmailFields()) {
				final CardFieldModel lCardField = new CardFieldModel();
				lCardField.mCardID = lCard.mID;
				lCardField.mValueType = 1;
				lCardField.mType = 7;
				lCardField.mSubtype = lEmail.mType;
				lCardField.mValue = lEmail.mValue;
				lCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.EMAIL).add(lCardField);
			}
		}

		// Field 6 - IM
		if (!aContactInfo.getIMFields().isEmpty()) {
			for (final ContactImInfo lIm : aContactInfo.getIMFields()) {
				final CardFieldModel lCardField = new CardFieldModel();
				lCardField.mCardID = lCard.mID;
				lCardField.mValueType = 1;
				lCardField.mType = 9;
				lCardField.mSubtype = lIm.mType;
				lCardField.mValue = lIm.mValue;
				lCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.INSTANT_MESSAGE).add(lCardField);
			}
		}

		// Field 5 - Web
		if (!aContactInfo.getUrlFields().isEmpty()) {
			for (final ContactUrlInfo lUrl : aContactInfo.getUrlFields()) {
				final CardFieldModel lCardField = new CardFieldModel();
				lCardField.mCardID = lCard.mID;
				lCardField.mValueType = 1;
				lCardField.mType = 8;
				lCardField.mSubtype = lUrl.mType;
				lCardField.mValue = lUrl.mValue;
				lCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.WEB).add(lCardField);
			}
		}

		// Field 8 - DateTime
		if (!aContactInfo.getDateTimeFields().isEmpty()) {
			// Each date is stored as DateTime.toString(), so lDT.mValue must be non-null for every
			// entry.
			for (final ContactDateTimeInfo lDT : aContactInfo.getDateTimeFields()) {
				final CardFieldModel lCardField = new CardFieldModel();
				lCardField.mCardID = lCard.mID;
				lCardField.mValueType = 1;
				lCardField.mType = 10;
				lCardField.mSubtype = lDT.mType;
				lCardField.mValue = lDT.mValue.toString();
				lCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.DATE).add(lCardField);
			}
		}

		// Field 7 - Birthday
		final ContactDateTimeInfo lBirthday = aContactInfo.getBirthday();
		if ((lBirthday != null) && (lBirthday.mValue != null)) {
			// A birthday is kept when its value is nonzero or its string is non-empty. Strings
			// longer than 10 characters are cut to the date part, so "1985-04-12T00:00:00.000Z"
			// becomes "1985-04-12".
			if ((lBirthday.mValue.getValue() != 0) || ((lBirthday.mValue.toString() != null) && (lBirthday.mValue.toString().length() > 0))) {
				final CardFieldModel lCardField = new CardFieldModel();
				lCardField.mCardID = lCard.mID;
				lCardField.mValueType = 1;
				lCardField.mType = 104;
				if (lBirthday.mValue.toString().length() > 10) {
					lCardField.mValue = lBirthday.mValue.toString().substring(0, 10);
				} else {
					lCardField.mValue = lBirthday.mValue.toString();
				}
				lCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.BIRTHDAY).add(lCardField);
			}
		}

		// Field 10 - Company S/N
		if ((aContactInfo.getCompanySN() != null) && (aContactInfo.getCompanySN().length() > 0)) {
			// Company registration number and note each yield at most one field, and only when the
			// text is non-empty.
			final CardFieldModel lCardField = new CardFieldModel();
			lCardField.mCardID = lCard.mID;
			lCardField.mValueType = 1;
			lCardField.mType = 14;
			lCardField.mValue = aContactInfo.getCompanySN();
			lCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.COMPANY_REGISTRATION_NUMBER).add(lCardField);
		}

		// Field 11 - MEMO
		if ((aContactInfo.getNote() != null) && (aContactInfo.getNote().length() > 0)) {
			final CardFieldModel lCardField = new CardFieldModel();
			lCardField.mCardID = lCard.mID;
			lCardField.mValueType = 1;
			lCardField.mType = 11;
			lCardField.mValue = aContactInfo.getNote();
			lCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NOTE).add(lCardField);
		}

		// Field 12 - User Defined Field
		if ((aContactInfo.getCustomFields() != null) && (aContactInfo.getCustomFields().size() > 0)) {
			// The custom field's name is stored in mData[0] with its [udN] marker removed by
			// getCustomFieldLabel. convertToContactInfo later adds markers back according to list
			// position.
			for (final ContactCustom lContactCustom : aContactInfo.getCustomFields()) {
				final CardFieldModel lCardField = new CardFieldModel();
				lCardField.mCardID = lCard.mID;
				lCardField.mValueType = 1;
				lCardField.mType = 101;
				lCardField.mValue = lContactCustom.mValue;
				lCardField.mData[0] = getCustomFieldLabel(lContactCustom.mName);
				lCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.CUSTOM_FIELD).add(lCardField);
			}
		}
		
		// Field 15 - Hide Field
		if ((aContactInfo.getHideField() != null) && (aContactInfo.getHideField().size() > 0)) {
			 // Hide fields are copied as they are, with the name in mData[0] and the value in
			 // mValue, so convertToContactInfo can send them back.
			 for (final ContactHideField lContactHideField : aContactInfo.getHideField()) {
				final CardFieldModel lCardField = new CardFieldModel();
				lCardField.mCardID = lCard.mID;
				lCardField.mValueType = 1;
				lCardField.mType = 102;
				lCardField.mValue = lContactHideField.mValue;
				lCardField.mData[0] = lContactHideField.mName;
				
				// A field named [ppext1] (any case) is also passed to the contact's own
				// parserHideFieldInfo while it is being imported.
				if (lCardField.mData[0].equalsIgnoreCase("[ppext1]")) {
                    aContactInfo.parserHideFieldInfo(lCardField.mValue);
                }

				lCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.HIDE_FIELD).add(lCardField);
			 }
		}

		return lCard;
	}



	// Returns the label that precedes the first [udN] marker, e.g. "Label[ud1]"
	private static String getCustomFieldLabel(String aValue) {
		// Markers are tried from [ud1] to [ud16], and the text before the first one found is
		// returned, so "Fax[ud3]" gives "Fax". Each marker includes its closing bracket, so [ud1]
		// does not match inside [ud10]. A null or empty input, or one with no marker, gives "".
		if ((aValue != null) && (aValue.length() != 0)) {

			int lUD1 = aValue.indexOf("[ud1]");
			if (lUD1 != -1) {
				return aValue.substring(0, lUD1);
			}

			int lUD2 = aValue.indexOf("[ud2]");
			if (lUD2 != -1) {
				return aValue.substring(0, lUD2);
			}

			int lUD3 = aValue.indexOf("[ud3]");
			if (lUD3 != -1) {
				return aValue.substring(0, lUD3);
			}

			int lUD4 = aValue.indexOf("[ud4]");
			if (lUD4 != -1) {
				return aValue.substring(0, lUD4);
			}

			int lUD5 = aValue.indexOf("[ud5]");
			if (lUD5 != -1) {
				return aValue.substring(0, lUD5);
			}

			int lUD6 = aValue.indexOf("[ud6]");
			if (lUD6 != -1) {
				return aValue.substring(0, lUD6);
			}

			int lUD7 = aValue.indexOf("[ud7]");
			if (lUD7 != -1) {
				return aValue.substring(0, lUD7);
			}

			int lUD8 = aValue.indexOf("[ud8]");
			if (lUD8 != -1) {
				return aValue.substring(0, lUD8);
			}

			int lUD9 = aValue.indexOf("[ud9]");
			if (lUD9 != -1) {
				return aValue.substring(0, lUD9);
			}

			int lUD10 = aValue.indexOf("[ud10]");
			if (lUD10 != -1) {
				return aValue.substring(0, lUD10);
			}

			int lUD11 = aValue.indexOf("[ud11]");
			if (lUD11 != -1) {
				return aValue.substring(0, lUD11);
			}

			int lUD12 = aValue.indexOf("[ud12]");
			if (lUD12 != -1) {
				return aValue.substring(0, lUD12);
			}

			int lUD13 = aValue.indexOf("[ud13]");
			if (lUD13 != -1) {
				return aValue.substring(0, lUD13);
			}

			int lUD14 = aValue.indexOf("[ud14]");
			if (lUD14 != -1) {
				return aValue.substring(0, lUD14);
			}

			int lUD15 = aValue.indexOf("[ud15]");
			if (lUD15 != -1) {
				return aValue.substring(0, lUD15);
			}

			int lUD16 = aValue.indexOf("[ud16]");
			if (lUD16 != -1) {
				return aValue.substring(0, lUD16);
			}
		}
		return "";
	}

	/**
	 * Streams the URL's body into filename. The connect timeout is 30 s and the read timeout 120
	 * s. It returns true only after the whole stream has been copied; any exception is logged and
	 * turned into false instead of reaching the caller.
	 */
	public static boolean saveUrl(final String filename, final String urlString) throws ServiceException, IOException {
		BufferedInputStream in = null;
		FileOutputStream fout = null;
		boolean isSuccess = false;
		try {
			URL url = new URL(urlString);
			URLConnection urlCon = url.openConnection();
			urlCon.setConnectTimeout(30000);
			urlCon.setReadTimeout(120000);

			in = new BufferedInputStream(urlCon.getInputStream());
			fout = new FileOutputStream(filename);

			byte[] data = new byte[4096];
			int count;
			// Copies in 4096-byte chunks until read returns -1 at end of stream.
			while ((count = in.read(data, 0, 4096)) > 0) {
				fout.write(data, 0, count);
			}
			isSuccess = true;
		} catch (final Exception e) {
		    Log.i("CardSync", "saveUrl Exception = " + e.getMessage());
			e.printStackTrace();
		} finally {
			// Each stream is closed in its own try, so a failure closing the input still lets the
			// output be closed.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fout != null) {
				try {
					fout.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return isSuccess;
	}

	/**
	 * The self link is split on '/' and '?', and the piece after "user", "albumid" or "photoid"
	 * becomes that ID. For example, a path ".../user/U/albumid/A/photoid/P" gives U, A and P. The
	 * album and photo IDs go to the front or rear image slot, and the photo and user IDs build the
	 * image link.
	 */
	public static void parseLink(PhotoEntry aPhotoEntry, ContactInfo aContactInfo, boolean isFront) {
		if (aPhotoEntry != null) {
			final String completeUrl = aPhotoEntry.getSelfLink();
			final Pattern p = Pattern.compile("[/?]");
			final String[] items = p.split(completeUrl);
			String lAlbumID = null;
			String lPhotoID = null;
			String lUserID = null;
			for (int i = 0; i < items.length; i++) {
				if (items[i].equals("user")) {
					lUserID = items[i + 1];
				} else if (items[i].equals("albumid")) {
					lAlbumID = items[i + 1];
				} else if (items[i].equals("photoid")) {
					lPhotoID = items[i + 1];
				}
			}
			if (isFront) {
				aContactInfo.setFrontCardImageID(lAlbumID, lPhotoID);
			} else {
				aContactInfo.setRearCardImageID(lAlbumID, lPhotoID);
			}
			aContactInfo.setImageLink("https://plus.google.com/photos?pid=" + lPhotoID + "&oid=" + lUserID, isFront);
		}
	}

	/**
	 * Only Drive links are handled. For a link ending in "download", the ID is the text between
	 * the first '=' and the first '&', so "...?id=ABC&export=download" gives "ABC".
	 */
	public static void parseGLink(String aSelfLink, ContactInfo aContactInfo, boolean isFront) {
		if (aSelfLink != null && aSelfLink.contains("drive.google.com")) {
			if (aSelfLink.endsWith("download")) {
				aContactInfo.setGDriveID(isFront, aSelfLink.substring(aSelfLink.indexOf("=") + 1, aSelfLink.indexOf("&")));
			} else {
				String[] lParams = aSelfLink.split("/");
				if (lParams != null && lParams.length > 5) {
					aContactInfo.setGDriveID(isFront, lParams[5]);
				}
			}
		}
	}


	/**
	 * Parses a self link like the PhotoEntry overload, but sets the image IDs and link only when
	 * at least one key was found. Failing that, a Drive link is kept as the image link unchanged,
	 * and any other link is ignored.
	 */
	public static void parseLink(String aSelfLink, ContactInfo aContactInfo, boolean isFront) {
		if (aSelfLink != null) {
			final Pattern p = Pattern.compile("[/?]");
			final String[] items = p.split(aSelfLink);
			String lAlbumID = null;
			String lPhotoID = null;
			String lUserID = null;
			// Set as soon as any of "user", "albumid" or "photoid" appears, even if the other keys
			// are missing.
			boolean isPaser = false;

			for (int i = 0; i < items.length; i++) {
				if (items[i].equals("user")) {
					lUserID = items[i + 1];
					isPaser = true;
				} else if (items[i].equals("albumid")) {
					lAlbumID = items[i + 1];
					isPaser = true;
				} else if (items[i].equals("photoid")) {
					lPhotoID = items[i + 1];
					isPaser = true;
				}
			}

			// IDs whose key was not found stay null when passed on.
			if (isPaser == true) {
				if (isFront) {
					aContactInfo.setFrontCardImageID(lAlbumID, lPhotoID);
				} else {
					aContactInfo.setRearCardImageID(lAlbumID, lPhotoID);
				}
				aContactInfo.setImageLink("https://plus.google.com/photos?pid=" + lPhotoID + "&oid=" + lUserID, isFront);
			} else if (aSelfLink != null && aSelfLink.length() > 0  && aSelfLink.contains("drive.google.com")) {
				aContactInfo.setImageLink(aSelfLink, isFront);
			}
		}
	}

	/**
	 * Returns true when the local entry has no modified time. Otherwise it compares the local
	 * modified time with the remote mOrgTime: true when the local time is not later, false when it
	 * is later or when mOrgTime is empty. For example, local 100 and remote 100 give true.
	 */
	public static boolean isModifyContact(SyncEntry aLocalEntry, SyncEntry aGoogleEntry) {

		if (aLocalEntry.mModifiedTime == null || aLocalEntry.mModifiedTime.length() == 0) {
			return true;
		}

		long lActionModifiedTime = DateTimeUtil.convertDateToLong(aLocalEntry.mModifiedTime);

		if (aGoogleEntry.mOrgTime != null && aGoogleEntry.mOrgTime.length() != 0) {
			long lCurrentModifiedTime = DateTimeUtil.convertDateToLong(aGoogleEntry.mOrgTime);
			if (lActionModifiedTime <= lCurrentModifiedTime) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Builds a ContactInfo for upload from a card. It sets the modified time, groups and images,
	 * then the fields kind by kind, with caps: names 4, organizations 6, addresses 6, phones 16,
	 * emails 6, web 6, IM 10, dates 4, and birthday, note and company number 1 each, custom fields
	 * 16. Entries past a cap are skipped. Date and birthday values on the card itself can be
	 * rewritten.
	 */
	public static ContactInfo convertToContactInfo(Context aContext, CardModel aCard, ArrayList<SyncEntry> aGroupEntries) {
		final ContactInfo lContactInfo = new ContactInfo();
		SimpleDateFormat lDateFormat = null;
		Date lDate = null;
		String lImageFullPath = null;
		String lGroupImageFullPath = null;

		CardFieldModel lCF = null;
		ContactNameInfo lContactNameInfo = null;
		ContactOrganizationInfo lContactOrganizationInfo = null;
		ContactAddressInfo lContactAddressInfo = null;
		ContactEmailInfo lContactEmailInfo = null;
		ContactPhoneInfo lContactPhoneInfo = null;
		ContactUrlInfo lContactUrlInfo = null;
		ContactImInfo lContactImInfo = null;
		ContactDateTimeInfo lContactDateTimeInfo = null;

		lContactInfo.setCardID(aCard.mID);

		// The modified time is parsed first as "yyyy-MM-dd HH:mm:ss" in the device's default zone,
		// then as the UTC "T...Z" form. If both fail, no modified time is set.
		lDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			lDate = lDateFormat.parse(aCard.mModifiedTime);
		} catch (ParseException e) {
			e.printStackTrace();
			lDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
			lDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
			try {
				lDate = lDateFormat.parse(aCard.mModifiedTime);
			} catch (ParseException ex) {
				ex.printStackTrace();
				lDate = null;
			}
		}
		if (lDate != null) {
			lContactInfo.setModifiedTime(new DateTime(lDate));
		}

		// Groups 100, 3 and 2 are not synced
		for ( GroupModel ptrGroup : aCard.mGroups) {
            Log.i("CardSync", "ptrGroup.mID=" + ptrGroup.mID);
			if (ptrGroup.mID != 100 && ptrGroup.mID != 3 &&
			        ptrGroup.mID != 2) {
				// Each remaining group is looked up by comparing its mID with the integer
				// mLocalID, and the first match contributes its mGoogleID. Unlike
				// convertToCardModel, aGroupEntries is used without a null check here, so it must
				// be non-null whenever the card has groups.
				for ( SyncEntry ptrEntry : aGroupEntries) {
                    Log.i("CardSync", "ptrEntry.mLocalID=" + ptrEntry.mLocalID);
					int lID = Integer.valueOf(ptrEntry.mLocalID);
                    Log.i("CardSync", "getEntryGroupID=" + lID);
					if (ptrGroup.mID == lID) {
						lContactInfo.addGroupMembership(ptrEntry.mGoogleID);
						break;
					}
				}
			}
		}


		// The profile image is attached as the logo only when its file exists. An IOException
		// while attaching it is logged, and the conversion carries on without a logo.
		lImageFullPath = ImageManager.getProfileImagePath(aCard.mID);
		if (new File(lImageFullPath).exists()) {
			try {
				lContactInfo.setLogo(aContext, lImageFullPath);
			} catch (final IOException e) {
				e.printStackTrace();
			}
		}

        // For each side whose card image file is missing, the image link is set to "" for that
        // side.
        lGroupImageFullPath = ImageManager.getCardImagePath(aCard.mID, true);
        if (!new File(lGroupImageFullPath).exists()) {
            lContactInfo.setImageLink("", true);
        }
        lGroupImageFullPath = ImageManager.getCardImagePath(aCard.mID, false);
        if (!new File(lGroupImageFullPath).exists()) {
            lContactInfo.setImageLink("", false);
        }

		// Field 0 - Name
		int lCount = 0;
		// Reads back the same mData slots that convertToCardModel writes and carries mIsMain over.
		// Once four names are added, the loop runs on but adds nothing more.
		for (final CardFieldModel lPtr : aCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NAME)) {
			lCF = lPtr;
			if (lCount < 4) {
				lContactNameInfo = new ContactNameInfo();
				lContactNameInfo.mFirst = lCF.mData[1];
				lContactNameInfo.mFirstPhonetic = lCF.mData[5];
				lContactNameInfo.mLast = lCF.mData[3];
				lContactNameInfo.mLastPhonetic = lCF.mData[7];
				lContactNameInfo.mMiddle = lCF.mData[2];
				lContactNameInfo.mPrefix = lCF.mData[0];
				lContactNameInfo.mSuffix = lCF.mData[4];
				lContactNameInfo.mIsMain = lCF.mIsMain;
				lContactInfo.addNameFields(lContactNameInfo);
				lCount++;
			}
		}

		// setNickName is called for every non-empty nickname, so the last one in the list wins.
		for (final CardFieldModel lPtr : aCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NICKNAME)) {
			lCF = lPtr;
			if (lCF.mValue != null && lCF.mValue.length() > 0){
				lContactInfo.setNickName(lCF.mValue);
			}
		}

		// Field 3 - Organization
		lCount = 0;
		// Organizations use slots 1, 2, 4 and 6, the same ones convertToCardModel fills.
		for (final CardFieldModel lPtr : aCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ORGANIZATION)) {
			lCF = lPtr;
			if (lCount < 6) {
				lContactOrganizationInfo = new ContactOrganizationInfo();
				lContactOrganizationInfo.mCompany = lCF.mData[1];
				lContactOrganizationInfo.mCompanyPhonetic = lCF.mData[2];
				lContactOrganizationInfo.mDepartment = lCF.mData[4];
				lContactOrganizationInfo.mJobTitle = lCF.mData[6];
				lContactOrganizationInfo.mIsMain = lCF.mIsMain;
				lContactInfo.addOrganizationFields(lContactOrganizationInfo);
				lCount++;
			}
		}

		// Field 4 - Address
		lCount = 0;
		// Address slots 0 to 7 map back to their parts, and mSubtype becomes the address type.
		for (final CardFieldModel lPtr : aCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ADDRESS)) {
			lCF = lPtr;
			if (lCount < 6) {
				lContactAddressInfo = new ContactAddressInfo();
				lContactAddressInfo.mStreet = lCF.mData[0];
				lContactAddressInfo.mCity = lCF.mData[1];
				lContactAddressInfo.mRegion = lCF.mData[2];
				lContactAddressInfo.mPostCode = lCF.mData[3];
				lContactAddressInfo.mCountryName = lCF.mData[4];
				lContactAddressInfo.mCountryCode = lCF.mData[5];
				lContactAddressInfo.mGPS = lCF.mData[6];
				lContactAddressInfo.mFormat = lCF.mData[7];
				lContactAddressInfo.mType = lCF.mSubtype;
				lContactAddressInfo.mIsMain = lCF.mIsMain;
				lContactInfo.addAddressFields(lContactAddressInfo);
				lCount++;
			}
		}

		// Field 1 - Phone
		lCount = 0;
		// Phones have the highest cap, 16; emails, web and IM below follow the same
		// value-and-subtype mapping with their own caps.
		for (final CardFieldModel lPtr : aCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.PHONE)) {
			lCF = lPtr;
			if (lCount < 16) {
				lContactPhoneInfo = new ContactPhoneInfo();
				lContactPhoneInfo.mValue = lCF.mValue;
				lContactPhoneInfo.mType = lCF.mSubtype;
				lContactPhoneInfo.mIsMain = lCF.mIsMain;
				lContactInfo.addPhoneFields(lContactPhoneInfo);
				lCount++;
			}
		}

		// Field 2 - Email
		lCount = 0;
		for (final CardFieldModel lPtr : aCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.EMAIL)) {
			lCF = lPtr;
			if (lCount < 6) {
				lContactEmailInfo = new ContactEmailInfo();
				lContactEmailInfo.mValue = lCF.mValue;
				lContactEmailInfo.mType = lCF.mSubtype;
				lContactEmailInfo.mIsMain = lCF.mIsMain;
				lContactInfo.addEmailFields(lContactEmailInfo);
				lCount++;
			}
		}

		// Field 5 - Web
		lCount = 0;
		for (final CardFieldModel lPtr : aCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.WEB)) {
			lCF = lPtr;
			if (lCount < 6) {
				lContactUrlInfo = new ContactUrlInfo();
				lContactUrlInfo.mValue = lCF.mValue;
				lContactUrlInfo.mType = lCF.mSubtype;
				lContactUrlInfo.mIsMain = lCF.mIsMain;
				lContactInfo.addUrlFields(lContactUrlInfo);
				lCount++;
			}
		}

		// Field 6 - IM
		lCount = 0;
		for (final CardFieldModel lPtr : aCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.INSTANT_MESSAGE)) {
			lCF = lPtr;
			if (lCount < 10) {
				lContactImInfo = new ContactImInfo();
				lContactImInfo.mValue = lCF.mValue;
				lContactImInfo.mType = lCF.mSubtype;
				lContactImInfo.mIsMain = lCF.mIsMain;
				lContactInfo.addIMFields(lContactImInfo);
				lCount++;
			}
		}

		// Field 8 - DateTime
		lCount = 0;
		for (final CardFieldModel lPtr : aCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.DATE)) {
			lCF = lPtr;
			if (lCount < 4) {
				// A date of at least 10 characters with a year before 1970 has its year replaced
				// by 1970 on the card field itself. For example, "1965-03-02" becomes "1970-" plus
				// "03-02", which is "1970-03-02". The first four characters must be digits, or
				// Integer.valueOf throws.
				if (lCF.mValue != null
						&& lCF.mValue.length() >= 10) {
					if (Integer.valueOf(lCF.mValue.substring(0, 4)) < 1970) {
						lCF.mValue = "1970-" + lCF.mValue.substring(5, lCF.mValue.length());
					}

				}
				// The value is reformatted by convertDateFormat and then parsed as UTC before
				// being wrapped in a DateTime.
				lDate = DateTimeUtil.convertTZStringToDateUTC(DateTimeUtil.convertDateFormat(lCF.mValue));
				final DateTime lDateTime = new DateTime(lDate);
				lContactDateTimeInfo = new ContactDateTimeInfo();
				lContactDateTimeInfo.mValue = lDateTime;
				lContactDateTimeInfo.mType = lCF.mSubtype;
				lContactInfo.addDateTimeFields(lContactDateTimeInfo);
				lCount++;
			}
		}

		// Field 7 - Birthday
		lCount = 0;
		// Only the first birthday is sent, with the same pre-1970 year replacement and conversion
		// as the other dates.
		for (final CardFieldModel lPtr : aCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.BIRTHDAY)) {
			lCF = lPtr;
			if (lCount < 1) {
				if (lCF.mValue != null
						&& lCF.mValue.length() >= 10) {
					if (Integer.valueOf(lCF.mValue.substring(0, 4)) < 1970) {
						lCF.mValue = "1970-" + lCF.mValue.substring(5, lCF.mValue.length());
					}

				}
				lDate = DateTimeUtil.convertTZStringToDateUTC(DateTimeUtil.convertDateFormat(lCF.mValue));
				final DateTime lDateTime = new DateTime(lDate);
				lContactDateTimeInfo = new ContactDateTimeInfo();
				lContactDateTimeInfo.mValue = lDateTime;
				lContactDateTimeInfo.mType = lCF.mSubtype;
				lContactInfo.setBirthday(lContactDateTimeInfo);
				lCount++;
			}
		}
		
		// Field 11 - MEMO
		lCount = 0;
		// Only the first note and the first company registration number are sent.
		for (final CardFieldModel lPtr : aCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NOTE)) {
			lCF = lPtr;
			if (lCount < 1) {
				lContactInfo.setNote(lCF.mValue);
				lCount++;
			}
		}
		
		// Field 10-Company S/N
		lCount = 0;
		for (final CardFieldModel lPtr : aCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.COMPANY_REGISTRATION_NUMBER)) {
			lCF = lPtr;
			if (lCount < 1) {
				lContactInfo.setCompanySN(lCF.mValue);
				lCount++;
			}
		}
		
		// Field 12 - User Defined Field
		lCount = 0;
        // lCustomIndex gives each sent custom field its position marker, [ud1] for the first
        // through [ud16] for the sixteenth. Because the count check stops at 16, the default
        // branch is never reached. For example, a label "Fax" in second place becomes "Fax[ud2]",
        // which getCustomFieldLabel strips on the way back.
        int lCustomIndex = 1;
		for (final CardFieldModel lPtr : aCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.CUSTOM_FIELD)) {
			lCF = lPtr;
			if (lCount < 16) {
				String lValue = "";
				lValue = lCF.mData[0];

		        switch (lCustomIndex) {
                case 1:
                    lValue = lValue + "[ud1]";
                    break;
                case 2:
                    lValue = lValue + "[ud2]";
                    break;
                case 3:
                    lValue = lValue + "[ud3]";
                    break;
                case 4:
                    lValue = lValue + "[ud4]";
                    break;
                case 5:
                    lValue = lValue + "[ud5]";
                    break;
                case 6:
                    lValue = lValue + "[ud6]";
                    break;
                case 7:
                    lValue = lValue + "[ud7]";
                    break;
                case 8:
                    lValue = lValue + "[ud8]";
                    break;
                case 9:
                    lValue = lValue + "[ud9]";
                    break;
                case 10:
                    lValue = lValue + "[ud10]";
                    break;
                case 11:
                    lValue = lValue + "[ud11]";
                    break;
                case 12:
                    lValue = lValue + "[ud12]";
                    break;
                case 13:
                    lValue = lValue + "[ud13]";
                    break;
                case 14:
                    lValue = lValue + "[ud14]";
                    break;
                case 15:
                    lValue = lValue + "[ud15]";
                    break;
                case 16:
                    lValue = lValue + "[ud16]";
                    break;
                default:
                    break;
		        }
		        lCustomIndex++;

				ContactCustom lContactCustom = new ContactCustom();
				lContactCustom.mName = lValue;
				lContactCustom.mValue = lCF.mValue;
				lContactInfo.addCustomField(lContactCustom);
				lCount++;
			}
		}
		

		
		// Field 15 - Hide Field
		lCount = 0;
		// These flags make sure only the first [ppext1] and the first [ppext2] field are sent. A
		// later duplicate of either fails its own check and is also excluded by the general
		// branch, so it is dropped.
		boolean hasHideField1 = false;
		boolean hasHideField2 = false;
		for (final CardFieldModel lPtr : aCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.HIDE_FIELD)) {
			lCF = lPtr;
			Log.i("CardSync", "hasHideField1=" + hasHideField1);
			Log.i("CardSync", "hasHideField2=" + hasHideField2);
			Log.i("CardSync", "ptrField.mData=" + lCF.mData[0]);
			Log.i("CardSync", "ptrField.mFieldValue=" + lCF.mValue);

			String lHideFieldName = lCF.mData[0];
			
			if (!hasHideField1 && lHideFieldName!= null && lHideFieldName.equalsIgnoreCase("[ppext1]")) {
				final ContactHideField lContactHideField = new ContactHideField();
				lContactHideField.mName = lCF.mData[0];
				lContactHideField.mValue = lCF.mValue;
				lContactInfo.addHideField(lContactHideField);
				hasHideField1 = true;
				continue;			
			} else if (!hasHideField2 && lHideFieldName!= null && lHideFieldName.equalsIgnoreCase("[ppext2]")) {
				final ContactHideField lContactHideField = new ContactHideField();
				lContactHideField.mName = lCF.mData[0];
				lContactHideField.mValue = lCF.mValue;
				
				// The [ppext2] value is also passed to the contact's parserHideFieldInfo before
				// the field is added.
				lContactInfo.parserHideFieldInfo(lCF.mValue);
				
				lContactInfo.addHideField(lContactHideField);
				hasHideField2 = true;
				continue;			
			}
			
			// Any other hide field is copied as it is
			else if (lHideFieldName!= null && !lHideFieldName.equalsIgnoreCase("[ppext1]") && !lHideFieldName.equalsIgnoreCase("[ppext2]")) {
				// Hide fields with a null name are dropped; every other name is copied unchanged.
				final ContactHideField lContactHideField = new ContactHideField();
				lContactHideField.mName = lCF.mData[0];
				lContactHideField.mValue = lCF.mValue;
				lContactInfo.addHideField(lContactHideField);  
			}
		}

		return lContactInfo;
	}
	
	   /**
	    * Reads the PPID out of a hide-field string built by getHideField. The "[*]" pattern splits
	    * on a literal '*'. For example, "&TAG=00000010*&PPID=42*" yields "42". A null input, or
	    * one with no "&PPID=" item, gives "".
	    */
	   public static String parserHideFieldInfo(String aFrontCardExt2) {
	        if (aFrontCardExt2 != null) {
	            String[] lSubList = aFrontCardExt2.split("[*]");
	            for (String item : lSubList) {
	                if (item.startsWith("&PPID=")) {
	                    return item.substring(item.indexOf("&PPID=") + 6);
	                }
	            } 
	        }
	        return "";
	    }

    /**
     * Builds the hide-field string as '*'-terminated "&KEY=value" items in the order TAG, PPID,
     * FLANG, RLANG, UDID1 to UDID3. For example, favorite only, PPID "7", languages "1" and "2"
     * and no UDIDs give "&TAG=00000010*&PPID=7*&FLANG=1*&RLANG=2*".
     */
    public static String getHideField(CardModel aCard, boolean aFavorite, boolean aVerified, String aPPID) {

        String lHideField = "";

        // Favorite adds 2 and verified adds 1, so the tag is 0 to 3.
        int lTag = aFavorite ? 2 : 0;
        lTag += aVerified ? 1 : 0;

        Log.i("CardSync", "getTag=" + lTag);

        // Tag as an 8 digit binary string
        String lValColumn = "";
        // The tag is left-padded to 8 binary digits, so 3 gives "11" and then "00000011". A tag of
        // 0 leaves the column empty, which gives "&TAG=*".
        if (lTag > 0) {
            String lBitString = Integer.toBinaryString(lTag);
            String Padding = "00000000";
            lValColumn = Padding.substring(0, 8 - lBitString.length());
            lValColumn += lBitString;
        }

        if (lValColumn != null) {
            lHideField += "&TAG=" + lValColumn + "*";
        }

        if (aPPID != null && aPPID.length() > 0) {
            lHideField += "&PPID=" + aPPID + "*";
        }
		
        // Both language items are always appended, even when the card's language strings are null.
        lHideField += "&FLANG=" + aCard.mFrontRecognizedLang + "*";
        lHideField += "&RLANG=" + aCard.mRearRecognizedLang + "*";

        // Each UDID item is appended only when its value is non-null.
        if (aCard.mUDID1 != null) {
            lHideField += "&UDID1=" + aCard.mUDID1 + "*";
        }
        if (aCard.mUDID2 != null) {
            lHideField += "&UDID2=" + aCard.mUDID2 + "*";
        }
        if (aCard.mUDID3 != null) {
            lHideField += "&UDID3=" + aCard.mUDID3 + "*";
        }
        
        return lHideField;
    }


	/**
     * Finds the custom field index 1-16 from its [ud1]-[ud16] marker.
	 * @param aName
	 * @return the index, or -1 if there is no marker
	 */
	private int getCustomFieldOrder(String aName) {
		int lUDIndex = -1;
		if (aName == null || aName.length() == 0) {
			return -1;
		}
		// Markers are tried in order from [ud1] to [ud16]. The closing bracket keeps [ud1] from
		// matching inside [ud10].
		if (aName.contains("[ud1]")) {
			lUDIndex = 1;
		} else if (aName.contains("[ud2]")) {
			lUDIndex = 2;
		} else if (aName.contains("[ud3]")) {
			lUDIndex = 3;
		} else if (aName.contains("[ud4]")) {
			lUDIndex = 4;
		} else if (aName.contains("[ud5]")) {
			lUDIndex = 5;
		} else if (aName.contains("[ud6]")) {
			lUDIndex = 6;
		} else if (aName.contains("[ud7]")) {
			lUDIndex = 7;
		} else if (aName.contains("[ud8]")) {
			lUDIndex = 8;
		} else if (aName.contains("[ud9]")) {
			lUDIndex = 9;
		} else if (aName.contains("[ud10]")) {
			lUDIndex = 10;
		} else if (aName.contains("[ud11]")) {
			lUDIndex = 11;
		} else if (aName.contains("[ud12]")) {
			lUDIndex = 12;
		} else if (aName.contains("[ud13]")) {
			lUDIndex = 13;
		} else if (aName.contains("[ud14]")) {
			lUDIndex = 14;
		} else if (aName.contains("[ud15]")) {
			lUDIndex = 15;
		} else if (aName.contains("[ud16]")) {
			lUDIndex = 16;
		}
		return lUDIndex;
	}

	private static int doSyncStatus(long aLocalDate, long aGoogleDate) {

		// A zero time on either side counts as unknown, so the result is 0 and the caller keeps
		// its current status; only a strictly earlier local time gives 2.
		if (aLocalDate != 0 && aGoogleDate != 0 && aLocalDate < aGoogleDate) {
			return 2;
		}

		return 0;
	}

}
