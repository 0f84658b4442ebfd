/*
 * Converts between vCard text and the app's CardModel objects, in both directions, through static
 * methods only. On import, text goes through VCardParser into a VDataBuilder's VNode list, and
 * parserVCard turns each node into one CardModel by filling its normalized field lists according
 * to property names. importVCard wraps that for a file: it stores every card through DBManager,
 * attaches groups and reports progress to an optional Handler. On export, exportVCard loads one
 * stored card and writes a single vCard 3.0 with CRLF line ends, using appendField and CHARSET
 * markers for non-ASCII values. Profile photos move between the vCard's Base64 PHOTO value and the
 * file at ImageManager.getProfileImagePath for the card's id.
 */
package com.zenvetia.bcr.worldcard.exchange;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.android.vending.licensing.util.Base64;
import com.android.vending.licensing.util.Base64DecoderException;
import com.google.vcard.syncml.pim.PropertyNode;
import com.google.vcard.syncml.pim.VDataBuilder;
import com.google.vcard.syncml.pim.VNode;
import com.google.vcard.syncml.pim.vcard.VCardException;
import com.google.vcard.syncml.pim.vcard.VCardParser;
import com.zenvetia.bcr.worldcard.activities.MainActivity;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.managers.ImageManager;
import com.zenvetia.bcr.worldcard.models.card.CardFieldModel;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.models.group.GroupModel;
import com.zenvetia.bcr.worldcard.utilities.AddressUtil;
import com.zenvetia.bcr.worldcard.utilities.DateTimeUtil;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;
import com.zenvetia.cpn.JNISDK_CPN;
import com.zenvetia.license.sdk.pp.PlusNumberTask;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import com.zenvetia.bcr.worldcard.defs.CardFieldDefs;

/**
 * Every conversion method is static, so callers normally reach them through the class, and the
 * singleton instance carries no state of its own.
 */
public class VCard_IO {
	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static VCard_IO mInstance = null;
	
    /**
     * Used as Message.what for every progress update that importVCard sends; arg1 carries a
     * percentage of 10, then 30, then values rising from 30 toward 100.
     */
    public static int MESSAGE_VCARD_STEP_COUNT = 3000;
    
	private static final String IMPROP = "X-IM-NICK";
	
	private static final String LABEL_PARAM = "LABEL";
	
	/**
	 * Terminator written after every exported line, including the BEGIN, VERSION and END lines.
	 */
	private static final String NL = "\r\n";
	
	/**
	 * Private so that the only way to get an instance is getInstance.
	 */
	private VCard_IO() {
		
	}
	
	public static VCard_IO getInstance() {
		if(mInstance == null) {
			mInstance = new VCard_IO();
		}
		
		return mInstance;
	}
	
	/**
	 * Parses a whole vCard string as UTF-8 and converts it with aIsImport set to true, so phone
	 * numbers are kept exactly as written. The result is null for an empty string, when parse
	 * returns false, or when an IOException or VCardException is thrown; otherwise it holds one
	 * card per vCard block. The string must not be null, because length() is called on it before
	 * any check.
	 */
	public static ArrayList<CardModel> parserVCard(Context aContext, String aRecogResult) {
		ArrayList<CardModel> cards = null;
		
		VCardParser parser = new VCardParser();
		VDataBuilder builder = new VDataBuilder();
	
		int len = aRecogResult.length();

		if (len > 0) {
			try {
				// On success the builder's vNodeList holds the parsed vCards, and that list is
				// handed to the list-based overload.
				if (parser.parse(aRecogResult, "UTF-8", builder)) {
					cards = parserVCard(aContext, builder.vNodeList, true);
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (VCardException e) {
				e.printStackTrace();
			} 
		}
		
		return cards;
	}	
	
	/**
	 * Builds one CardModel per VNode, in input order, and gives each a fresh id from
	 * CardModelManager.createUniqueID(10). An empty node list gives an empty list and never null.
	 * Each property is routed by its name (case-insensitive) into a CardFieldModel with mSource 0
	 * and a type and subtype code, then added to the matching mNormalizedFields list. Names,
	 * organization and nickname are gathered during the loop and attached afterward. When
	 * aIsImport is false, phone numbers are also reformatted through JNISDK_CPN.
	 */
	public static ArrayList<CardModel> parserVCard(Context aContext, List<VNode> aVNodeList, boolean aIsImport) {

		CardModel card = null;
		ArrayList<CardModel> cards = new ArrayList<CardModel>();

		for (VNode contact : aVNodeList) {
			// Each card is added when the next node starts, and the final card is added after the
			// loop, so every node produces exactly one card.
			if(card != null) {
				cards.add(card);
			}
			
			card = new CardModel(aContext);
			// The id is set before any property is read, because the name and organization fields
			// copy it and the PHOTO branch uses it to build the image path.
			card.mID = CardModelManager.createUniqueID(10);
			
			// Holds the NICKNAME value. When a vCard has several, the last non-empty one wins, and
			// it becomes a single nickname field after the loop.
			String imAccount = "";
			
			ArrayList<PropertyNode> propList = contact.propList;
			// name takes the first N property, fullName is built from FN and SOUND, and org
			// collects ORG and TITLE. After the loop only one of name or fullName becomes the
			// card's main name.
			CardFieldModel name = new CardFieldModel();
			name.mCardID = card.mID;
			name.mSource = 0;
			name.mType = 1; //FIELDTYPE_NAME

			CardFieldModel fullName = new CardFieldModel();
			fullName.mCardID = card.mID;
			fullName.mSource = 0;
			fullName.mType = 1; //FIELDTYPE_NAME

			CardFieldModel org = new CardFieldModel();
			org.mCardID = card.mID;
			org.mSource = 0;
			org.mType = 100; //FIELDTYPE_COMPANY

			// isName records that an N property was seen, isCompany that ORG or TITLE was seen,
			// and isAddress that the main address has already been chosen.
			boolean isName = false;
			boolean isCompany = false;
			boolean isAddress = false;
			
			int size = propList.size();
			for(int i = 0; i < size; i++) {
				PropertyNode node = propList.get(i);
				// A property with a null or empty value is skipped completely, whatever its name,
				// so it never creates an empty field.
				if(node.propValue ==  null || node.propValue.length() == 0) {
					continue;
				}
				// The first N property fills name, which is added to the list after the loop. Each
				// later N property gets its own field, which is added to NAME right away.
				if ("N".equalsIgnoreCase(node.propName)) {
					CardFieldModel tempName = null;
					
					if(isName == false) {
						tempName = name;
					}
					else {
						tempName = new CardFieldModel();
						tempName.mSource = 0;
						tempName.mType = 1; //FIELDTYPE_NAME
					}
					
					// mData is indexed as 0 prefix, 1 first, 2 middle, 3 last, 4 suffix, while
					// vCard N lists last;first;middle;prefix;suffix. For example,
					// "Doe;John;Q;Dr.;Jr." gives mData[3]=Doe, [1]=John, [2]=Q, [0]=Dr. and
					// [4]=Jr.; any components after the fifth are ignored.
					if(node.propValue_vector.size() > 2) {
						int c = 0;
						for(String str : node.propValue_vector) {
							if(c == 0) { //LASTNAME
								tempName.mData[3] = str;
							}
							else if(c == 1) { //FIRSTNAME
								tempName.mData[1] = str;
							}
							else if(c == 2) { //MIDDLENAME
								tempName.mData[2] = str;
							}
							else if(c == 3) { //PREFIX;
								tempName.mData[0] = str;
							}
							else if(c == 4) { //SUFFIX;
								tempName.mData[4] = str;
							}
							c++;
						}
					}
					else if(node.propValue_vector.size() == 2) {
						tempName.mData[3] = node.propValue_vector.get(0); //LASTNAME
						tempName.mData[1] = node.propValue_vector.get(1); //FIRSTNAME
					}
					else if(node.propValue_vector.size() == 1) {
						String strName = node.propValue_vector.get(0);
						String[] strNameArray = strName.split("[, \u3000]");
						
						if(strNameArray != null && strNameArray.length > 1) {
							tempName.mData[1] = strNameArray[0]; //FIRSTNAME
							tempName.mData[3] = strNameArray[1]; //LASTNAME
						}
						else if(strNameArray != null && strNameArray.length == 1) {
							tempName.mData[1] = strNameArray[0]; //FIRSTNAME
						}
					}
					// The first N is kept back so that it can be appended after the loop, together
					// with the phonetic parts that may arrive later.
					if(isName == false) {
						isName = true;
					}
					else {
						card.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NAME).add(tempName);						
					}					
	        	}
				else if ("FN".equalsIgnoreCase(node.propName)) {
					// FN is only stored here. It is broken into name parts after the loop, and
					// only when the vCard had no N property.
					fullName.mValue = node.propValue;
				}
				else if ("ADR".equalsIgnoreCase(node.propName)) {
					CardFieldModel add = new CardFieldModel();
					add.mSource = 0;
					add.mType = 3; //FIELDTYPE_ADDRESS;
					add.mSubtype = 301; //WORK

					for(String typestr : node.paramMap_TYPE) {
						if ("HOME".equalsIgnoreCase(typestr)) {
							add.mSubtype = 302;
						}
						if ("OTHER".equalsIgnoreCase(typestr)) {
							add.mSubtype = 303;
						}
					}
					
					// A structured ADR has the components
					// pobox;extended;street;locality;region;postal;country. The first two are
					// dropped and components 2 to 6 go to mData[0..4]. ";;1 Main
					// St;Springfield;IL;62701;USA" gives mData[0]="1 Main St", [1]=Springfield,
					// [2]=IL, [3]=62701 and [4]=USA. Export writes ":;;" followed by mData[0..4],
					// so the positions survive a round trip.
					if(node.propValue_vector.size() > 1) {
						int c = 0;
						for(String str : node.propValue_vector) {
							if(c == 2) { //Street
								add.mData[0] = str;
							}
							else if(c == 3) { //City
								add.mData[1] = str;
							}
							else if(c == 4) { //State
								add.mData[2] = str;
							}
							else if(c == 5) { //Zip
								add.mData[3] = str;
							}
							else if(c == 6) { //Country
								add.mData[4] = str;
							}
			
							c++;
						}
					}
					else {
						// An unstructured value is kept whole as the street part.
						add.mData[0] = node.propValue;
					}
					
					// The first address with a value becomes the main address, and its parts set
					// the card's map-searchable display address.
					if(isAddress == false) {
						add.mIsMain = true;
						card.mDisplayAddress = CardModelManager.getMapSearchableAddress(add.mData);
						
						isAddress = true;
					}
					card.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ADDRESS).add(add);
				}
				else if ("NICKNAME".equalsIgnoreCase(node.propName)) {
					imAccount = node.propValue;					
				}
				else if ("NOTE".equalsIgnoreCase(node.propName)) {
					CardFieldModel tempNote = new CardFieldModel();
					tempNote.mSource = 0;
					tempNote.mType = 11;//FIELDTYPE_NOTE
					tempNote.mValue = node.propValue;
					card.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NOTE).add(tempNote);
				}
				else if ("TEL".equalsIgnoreCase(node.propName)) {
					CardFieldModel tempPhone = new CardFieldModel();
					tempPhone.mSource = 0;
					tempPhone.mType = 6; //FIELDTYPE_PHONE;
					
			    	// JNISDK_CPN.CutPhoneNumber writes into a buffer 16 chars longer than the
			    	// input, using the default country code and the preference for adding the
			    	// country code automatically. The unused tail of the buffer remains NUL chars,
			    	// which trim() removes because they are below space.
			    	if(!aIsImport) {
						final char[] temp = new char[node.propValue.length() + 16];

						JNISDK_CPN.CutPhoneNumber(node.propValue.toCharArray(), temp, AddressUtil.getSystemCountryCode(AddressUtil.getDefaultCountryCode(aContext)), AppPreferenceManager.getInstance().getAutoPhoneCountryCodeValue(aContext));
						
						node.propValue = String.valueOf(temp).trim();
			    	}
			    	
					tempPhone.mValue = node.propValue;
					
					// The subtype defaults to 601. Each recognized TYPE overwrites it, so the last
					// recognized TYPE wins, and FAX is then resolved together with WORK or HOME.
					// TYPE=HOME,FAX gives 609, TYPE=WORK,FAX gives 605, and FAX on its own also
					// gives 605.
					tempPhone.mSubtype = 601; //WORK
					
					boolean isWork = false;
					boolean isHome = false;
					boolean isFax = false;
					for(String typeStr : node.paramMap_TYPE) {
						if("WORK".equalsIgnoreCase(typeStr)) {
							tempPhone.mSubtype = 601;
							isWork = true;
						}
						else if("HOME".equalsIgnoreCase(typeStr)) {
							tempPhone.mSubtype = 603;
							isHome = true;
						}
						else if("FAX".equalsIgnoreCase(typeStr)) {
							tempPhone.mSubtype = 605;
							isFax = true;
						}
						else if("CELL".equalsIgnoreCase(typeStr)) {
							tempPhone.mSubtype = 602;
						}
						else if("PAGER".equalsIgnoreCase(typeStr)) {
							tempPhone.mSubtype = 608;
						}
						else if("MAIN".equalsIgnoreCase(typeStr)) {
							tempPhone.mSubtype = 606;
						}
					}
					
					if(isFax == true) {
						if(isWork == true) {
							tempPhone.mSubtype = 605;
						}
						else if(isHome == true) {
							tempPhone.mSubtype = 609;
						}
						else {
							tempPhone.mSubtype = 605;
						}
					}
					
					card.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.PHONE).add(tempPhone);
				}
				else if ("EMAIL".equalsIgnoreCase(node.propName)) {
					CardFieldModel tempEmail = new CardFieldModel();
					tempEmail.mSource = 0;
					tempEmail.mType = 7; //FIELDTYPE_EMAIL;
					tempEmail.mValue = node.propValue;
					// The email subtype defaults to 703, and a Home or Work TYPE
					// (case-insensitive) changes it to 702 or 701.
					tempEmail.mSubtype = 703;
					for(String str : node.paramMap_TYPE) {
						if("Home".equalsIgnoreCase(str)) {
							tempEmail.mSubtype = 702;
						}
						else if("Work".equalsIgnoreCase(str)) {
							tempEmail.mSubtype = 701;
						}
					}
					card.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.EMAIL).add(tempEmail);
				}
				else if ("URL".equalsIgnoreCase(node.propName)) {
					CardFieldModel tempURL = new CardFieldModel();
					tempURL.mSource = 0;
					tempURL.mType = 8;//FIELDTYPE_URL;
					if(node.propValue != null && node.propValue.length() > 0) {
						// The first pattern is the regex http\\:// in source form and matches the
						// literal text "http\://", a form with an escaped colon; the other two
						// strip the plain schemes. replaceAll removes every occurrence, not only a
						// leading one.
						String data = node.propValue.replaceAll("http\\\\://", "");
						data = data.replaceAll("http://", "");
						data = data.replaceAll("https://", "");
						tempURL.mValue = data;
					}
					tempURL.mSubtype = 802;
					
					// The subtype is decided by an X-ABLabel property that directly follows the
					// URL in the property list. The shown label literal gives 801, any other label
					// gives 804, and 802 stays when no label follows.
					if(i < size - 1) {
						PropertyNode type = propList.get(i + 1);
						if("X-ABLabel".equalsIgnoreCase(type.propName)) {
							if("_$!<HomePage>!$_".equalsIgnoreCase(type.propValue)) {
								tempURL.mSubtype = 801;
							}
							else {
								tempURL.mSubtype = 804;
							}
						}
					}
					
					card.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.WEB).add(tempURL);
				}
				else if ("ORG".equalsIgnoreCase(node.propName)) {
					// The first ORG component is the company, stored as both mValue and mData[1].
					// The second is the department in mData[4], and the loop stops there, so later
					// components are ignored. A later ORG property overwrites these same slots.
					int c = 0;
					for(String str : node.propValue_vector) {
						if(c == 0) { //COMPANYNAME
							org.mValue = str;
							org.mData[1] = str;
							isCompany = true;
						}
						else if(c == 1) { //DEPARTMENT
							org.mData[4] = str;
							break;
						}
						c++;
					}
				}
				else if ("TITLE".equalsIgnoreCase(node.propName)) {
					// A TITLE alone, without ORG, still produces an organization field, with only
					// mData[6] filled.
					isCompany = true;
					org.mData[6] = node.propValue;
				}
				else if ("IM".equalsIgnoreCase(node.propName)) {
					// The subtype is 908 when no TYPE is given. Each TYPE overwrites it, and any
					// unrecognized TYPE sets 905, so the last TYPE in the list always decides.
					CardFieldModel tempIM = new CardFieldModel();
					tempIM.mSource = 0;
					tempIM.mType = 9;//FIELDTYPE_IM;
					tempIM.mValue = node.propValue;
					tempIM.mSubtype = 908; //AIM
					for(String str : node.paramMap_TYPE) {
						if("X-AIM".equalsIgnoreCase(str)) {
							tempIM.mSubtype = 908; //AIM
						}
						else if("X-GTALK".equalsIgnoreCase(str)) {
							tempIM.mSubtype = 907; //GOOGLE;
						}
						else if("X-ICQ".equalsIgnoreCase(str)) {
							tempIM.mSubtype = 904; //ICQ;
						}
						else if("X-JABBER".equalsIgnoreCase(str)) {
							tempIM.mSubtype = 906; //JABBER;
						}
						else if("X-MSN".equalsIgnoreCase(str)) {
							tempIM.mSubtype = 902; //MSN
						}
						else if("X-SKYPE".equalsIgnoreCase(str)) {
							tempIM.mSubtype = 901; //SKYPE
						}
						else if("X-YAHOO".equalsIgnoreCase(str)) {
							tempIM.mSubtype = 903; //YAHOO
						}
						else {
							tempIM.mSubtype = 905; //OTHER
						}
					}
					
					card.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.INSTANT_MESSAGE).add(tempIM);
				}
				else if ("BDAY".equalsIgnoreCase(node.propName)) {
					CardFieldModel tempBD = new CardFieldModel();
					tempBD.mSource = 0;
					tempBD.mType = 104; //FIELDTYPE_BIRTHDAY
					// The value is converted by DateTimeUtil.convertDayToDate before it is stored
					// in the BIRTHDAY list.
					tempBD.mValue = DateTimeUtil.convertDayToDate(node.propValue);
					card.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.BIRTHDAY).add(tempBD);
				}
				else if ("ANNIVERSARY".equalsIgnoreCase(node.propName)) {
					CardFieldModel tempAD = new CardFieldModel();
					tempAD.mSource = 0;
					tempAD.mType = 10; //FIELDTYPE_ANNIVERSARY
					tempAD.mSubtype = 1002; 
					tempAD.mValue = DateTimeUtil.convertDayToDate(node.propValue);
					card.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.DATE).add(tempAD);
				}
				else if ("X-ABDATE".equalsIgnoreCase(node.propName)) {
					// X-ABDATE is stored just like ANNIVERSARY, in the DATE list with subtype
					// 1002, and a following X-ABLabel does not change that subtype.
					CardFieldModel tempAD = new CardFieldModel();
					tempAD.mSource = 0;
					tempAD.mType = 10; //FIELDTYPE_ANNIVERSARY
					tempAD.mSubtype = 1002; 
					if(i < size - 1) {
						PropertyNode type = propList.get(i + 1);
						if("X-ABLabel".equalsIgnoreCase(type.propName)) {
							if("_$!<Anniversary>!$_".equalsIgnoreCase(type.propValue)) {
								tempAD.mSubtype = 1002; 
							}
						}
					}
					tempAD.mValue = DateTimeUtil.convertDayToDate(node.propValue);
					card.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.DATE).add(tempAD);
				}
				else if ("X-GTALK".equalsIgnoreCase(node.propName)) {
					// Vendor-specific IM properties map directly to fixed subtypes. X-QQ is stored
					// as 905, which export writes back as X-QQ.
					CardFieldModel tempIM = new CardFieldModel();
					tempIM.mSource = 0;
					tempIM.mType = 9;//FIELDTYPE_IM;
					tempIM.mValue = node.propValue;
					tempIM.mSubtype = 907; //GOOGLE;
					
					card.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.INSTANT_MESSAGE).add(tempIM);
				}
				else if ("X-AIM".equalsIgnoreCase(node.propName)) {
					CardFieldModel tempIM = new CardFieldModel();
					tempIM.mSource = 0;
					tempIM.mType = 9;//FIELDTYPE_IM;
					tempIM.mValue = node.propValue;
					tempIM.mSubtype = 908; //AIM
					
					card.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.INSTANT_MESSAGE).add(tempIM);
				}
				else if ("X-YAHOO".equalsIgnoreCase(node.propName)) {
					CardFieldModel tempIM = new CardFieldModel();
					tempIM.mSource = 0;
					tempIM.mType = 9;//FIELDTYPE_IM;
					tempIM.mValue = node.propValue;
					tempIM.mSubtype = 903; //YAHOO
					
					card.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.INSTANT_MESSAGE).add(tempIM);	
				}
				else if ("X-SKYPE".equalsIgnoreCase(node.propName)) {
					CardFieldModel tempIM = new CardFieldModel();
					tempIM.mSource = 0;
					tempIM.mType = 9;//FIELDTYPE_IM;
					tempIM.mValue = node.propValue;
					tempIM.mSubtype = 901; //SKYPE
				
					card.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.INSTANT_MESSAGE).add(tempIM);		
				}
				else if ("X-QQ".equalsIgnoreCase(node.propName)) {
					CardFieldModel tempIM = new CardFieldModel();
					tempIM.mSource = 0;
					tempIM.mType = 9;//FIELDTYPE_IM;
					tempIM.mValue = node.propValue;
					tempIM.mSubtype = 905; //OTHER
					
					card.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.INSTANT_MESSAGE).add(tempIM);		
				}
				else if ("X-MSN".equalsIgnoreCase(node.propName)) {
					CardFieldModel tempIM = new CardFieldModel();
					tempIM.mSource = 0;
					tempIM.mType = 9;//FIELDTYPE_IM;
					tempIM.mValue = node.propValue;
					tempIM.mSubtype = 902; //MSN

					card.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.INSTANT_MESSAGE).add(tempIM);		
				}
				else if ("X-ICQ".equalsIgnoreCase(node.propName)) {
					CardFieldModel tempIM = new CardFieldModel();
					tempIM.mSource = 0;
					tempIM.mType = 9;//FIELDTYPE_IM;
					tempIM.mValue = node.propValue;
					tempIM.mSubtype = 904; //ICQ
					
					card.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.INSTANT_MESSAGE).add(tempIM);		
				}
				else if ("X-JABBER".equalsIgnoreCase(node.propName)) {
					CardFieldModel tempIM = new CardFieldModel();
					tempIM.mSource = 0;
					tempIM.mType = 9;//FIELDTYPE_IM;
					tempIM.mValue = node.propValue;
					tempIM.mSubtype = 906; //JABBER
					
					card.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.INSTANT_MESSAGE).add(tempIM);		
				}
				else if ("X-PHONETIC-FIRST-NAME".equalsIgnoreCase(node.propName)) {
					// Phonetic names go into name. They reach the card only when the vCard also
					// has an N property, because otherwise fullName is kept and name is discarded.
					name.mData[5] = node.propValue;
				}
				else if ("X-PHONETIC-LAST-NAME".equalsIgnoreCase(node.propName)) {
					name.mData[7] = node.propValue;
				}
				else if ("SOUND".equalsIgnoreCase(node.propName)) {
					String strName = node.propValue;
					// SOUND is split like a single-component name, and its two pieces go to
					// fullName's phonetic slots 5 and 7. They are kept only when the vCard has no
					// N property.
					String[] strNameArray = strName.split("[, \u3000]");
					
					if(strNameArray != null && strNameArray.length > 1) {
						fullName.mData[5] = strNameArray[0]; //FORWORD FURIGANA
						fullName.mData[7] = strNameArray[1]; //FORWORD FURIGANA
					}
					else if(strNameArray != null && strNameArray.length == 1) {
						fullName.mData[5] = strNameArray[0]; //FORWORD FURIGANA
					}
				}
				else if ("PHOTO".equalsIgnoreCase(node.propName)) {
					if(node.propValue != null) {
						try {
							// The decoded image overwrites the card's profile image file. A decode
							// error or write error is only printed, and the card is still produced
							// without a photo.
							byte[] data = Base64.decode(node.propValue);
							if(data != null) {
								writeBytesToFile(ImageManager.getProfileImagePath(card.mID), data);
							}
						} 
						catch (Base64DecoderException e) {
							e.printStackTrace();
						} 
						catch (IOException e) {
							e.printStackTrace();
						}
					}
				}				
			}
			// Without an N property, the name parts come from FN in one of three ways. A value
			// accepted by StringUtil.isJKPhonetic becomes the first name as a whole. A CJK value
			// is split with the family name first. Any other value is split with the given name
			// first.
			if(isName == false) {
				if(StringUtil.isJKPhonetic(fullName.mValue)) {
					fullName.mData[1] = fullName.mValue; //FIRSTNAME
				}
				else if(isCJKString(fullName.mValue)) {
					// With a separator present, the value is split as for N, with the first piece
					// as first name and the second as last name. A value made only of separators,
					// such as ",", splits into an empty array, and the whole value becomes the
					// last name.
					if(fullName.mValue.contains(",") 
							|| fullName.mValue.contains("\u3000") 
							|| fullName.mValue.contains(" ")) {
						String[] strNameArray = fullName.mValue.split("[, \u3000]");
						
						if(strNameArray != null && strNameArray.length > 1) {
							fullName.mData[1] = strNameArray[0]; //FIRSTNAME
							fullName.mData[3] = strNameArray[1]; //LASTNAME
						}
						else if(strNameArray != null && strNameArray.length == 1) {
							fullName.mData[1] = strNameArray[0]; //FIRSTNAME
						}
						else {
							fullName.mData[3] = fullName.mValue;
						}
					}
					else {
						// Without a separator, the family name is taken from the front by length.
						// A value of more than 3 chars (ABCD) gives last AB and first CD. A value
						// of 2 or 3 chars (ABC) gives last A and first BC. A single char becomes
						// the last name.
						if(fullName.mValue.length() > 3 ) {
							fullName.mData[3] = fullName.mValue.substring(0, 2);
							fullName.mData[1] = fullName.mValue.substring(2);
						}
						else if(fullName.mValue.length() > 1) {
							fullName.mData[3] = fullName.mValue.substring(0, 1);
							fullName.mData[1] = fullName.mValue.substring(1);
						}
						else {
							fullName.mData[3] = fullName.mValue;
						}
					}
				}
				else {
					String strName = fullName.mValue;
					String[] strNameArray = strName.split("[, \u3000]");
					
					// The first token becomes the first name, and the remaining tokens are joined
					// with single spaces into the last name. "Ann Marie Lee" gives first Ann and
					// last "Marie Lee". Empty tokens are skipped but still get a space after them,
					// so "A, B" (split into A, "", B) gives last " B".
					if(strNameArray != null && strNameArray.length > 1) {
						fullName.mData[3] = ""; //LASTNAME
						fullName.mData[1] = strNameArray[0]; //FIRSTNAME
						
						for(int i = 1; i < strNameArray.length; i++) {
							if(strNameArray[i] != null && strNameArray[i].length() > 0) {
								fullName.mData[3] = fullName.mData[3] + strNameArray[i]; //LASTNAME		
							}
							if(i < strNameArray.length - 1) {
								fullName.mData[3] = fullName.mData[3] + " "; //LASTNAME		
							}
						}
					}
					else if(strNameArray != null && strNameArray.length == 1) {
						fullName.mData[1] = strNameArray[0]; //FIRSTNAME
					}
					else {
						fullName.mData[1] = fullName.mValue;
					}
				}
				
				fullName.mData[1] = fullName.mData[1];
				fullName.mData[3] = fullName.mData[3];
				
				// Set so that the FN-derived field is appended below as the card's name.
				isName = true;
			}
			else {
				// When N was present, the first N field becomes the main name, and the parts built
				// from FN and SOUND are dropped.
				fullName = name;
			} 
			
			if(imAccount != null && imAccount.length() > 0) {
				CardFieldModel tempNickName = new CardFieldModel();
				tempNickName.mType = 105; //NICKNAME;
				tempNickName.mSource = 0;
				tempNickName.mValue = imAccount;
				card.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NICKNAME).add(tempNickName);
			}
			if(isName == true) {
				// The main name is appended after any extra N names that were added during the
				// loop, and its first and last parts are copied to the card's own name fields.
				card.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NAME).add(fullName);
				card.mFirstName = fullName.mData[1];
				card.mLastName = fullName.mData[3];
			}
			if(isCompany == true) {
				// mType is set again to 100 before the field is added, and the company part
				// becomes the card's display company.
				org.mType = 100;
				card.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ORGANIZATION).add(org);
				
				card.mDisplayCompany = org.mData[1];
			}
			
            // The created and modified times share one value, formatted with a literal Z suffix.
            card.mCreatedTime = DateTimeUtil.getCurrentDate("yyyy-MM-dd'T'HH:mm:ss'Z'");
            card.mModifiedTime = card.mCreatedTime;
		}
		
		if(card != null) {
			cards.add(card);
		}		
		
		return cards;
	}
	
	
	private static boolean writeBytesToFile(String aFileName, byte[] bytes) throws IOException {
		// Wraps the path in a File. Any IOException from opening or writing reaches the caller.
		return writeBytesToFile(new File(aFileName), bytes);
	}
	
	
	/**
	 * Returns true as soon as any UTF-16 char falls in one of the listed ranges, so a single
	 * ideograph in a Latin name is enough. Null or empty input gives false. Chars outside the
	 * Basic Multilingual Plane arrive as surrogate pairs and match none of the ranges.
	 */
	private static boolean isCJKString(String aFieldValue) {
		if (aFieldValue == null || aFieldValue.length() == 0)
			return false;

		char[] arrayValue = aFieldValue.toCharArray();

		for (int i = 0; i < arrayValue.length; ++i) {
			char cValue = arrayValue[i];
			if ((cValue >= (char) 0x3400 && cValue <= (char) 0x4DB5) || // CJK Unified Ideographs Extension A
					(cValue >= (char) 0x4E00 && cValue <= (char) 0x9FBB) || // CJK Unified Ideographs
					(cValue >= (char) 0xF900 && cValue <= (char) 0xFA2D) || // CJK Compatibility Ideographs
					(cValue >= (char) 0xFA30 && cValue <= (char) 0xFA6A) || // CJK Compatibility Ideographs
					(cValue >= (char) 0xFA70 && cValue <= (char) 0xFAD9) || // CJK Compatibility Ideographs
					(cValue >= (char) 0xFF66 && cValue <= (char) 0xFF9D) || // Halfwidth Katakana
					(cValue >= (char) 0xFFA1 && cValue <= (char) 0xFFDC) || // Halfwidth Hangul
					(cValue >= (char) 0x3100 && cValue <= (char) 0x312F) || // Bopomofo
					(cValue >= (char) 0x3040 && cValue <= (char) 0x30FF) || // Hiragana and Katakana
					(cValue >= (char) 0x31F0 && cValue <= (char) 0x31FF) || // Katakana Phonetic Extensions
					(cValue >= (char) 0xAC00 && cValue <= (char) 0xD7AF) || // Hangul Syllables
					(cValue >= (char) 0x1100 && cValue <= (char) 0x11FF) || // Hangul Jamo
					(cValue >= (char) 0x3130 && cValue <= (char) 0x318F))   // Hangul Compatibility Jamo
			{
				return true;
			}
		}
					
		return false;
	}
	
    // Write raw data to the file
    private static boolean writeBytesToFile(File aFile, byte[] bytes) throws IOException {
    	// Overwrites the file with all the bytes and returns true. A failure to open or write is
    	// thrown to the caller. Errors while flushing or closing in finally are logged and
    	// swallowed, and when the stream could not be opened there is nothing to close.
    	BufferedOutputStream writer = null;
    	try {
    		FileOutputStream out = new FileOutputStream(aFile);
    		writer = new BufferedOutputStream(out);
    		writer.write(bytes);
    		
    		return true;
    	}
    	finally {
    		if(writer != null) {
    			try {
    				writer.flush();
    				writer.close();
    			} catch(Exception ex) {
    				ex.printStackTrace();
    				Log.d("FileUtils", "Exception: " + ex.getMessage());
    			}
    		}
    	}
    }
	
	/**
	 * Reads the whole file as UTF-8, parses it, converts it with aIsImport true, and inserts each
	 * card into the database. Returns true once parsing succeeds, and false when reading or
	 * parsing fails with IOException or VCardException. Progress goes to aHandler as percentages:
	 * 10 after reading, 30 after parsing, then 30 + count/size*70 after each card. With 4 cards
	 * that gives 47, 65, 82 and 100.
	 */
	public static boolean importVCard(Context aContext, Handler aHandler, String aImportFilePath, int aTargetGroupID, boolean aIsSync) {
		boolean ret = false;
		
		VCardParser parser = new VCardParser();
		VDataBuilder builder = new VDataBuilder();
		
		try {
			BufferedReader alldata = new BufferedReader(new InputStreamReader(new FileInputStream(aImportFilePath), "UTF-8"));
			
			String line;
			String input = "";
			while ((line = alldata.readLine()) != null) {
				// Lines are rejoined with "\n", so CRLF file endings reach the parser as plain LF.
				input += line + "\n";
			}
			alldata.close();
			
			if(aHandler != null) {
				aHandler.obtainMessage(MESSAGE_VCARD_STEP_COUNT, 10, 0).sendToTarget();
			}
			
			if(parser.parse(input, "UTF-8", builder)) {
				ret = true;

				if(aHandler != null) {
					aHandler.obtainMessage(MESSAGE_VCARD_STEP_COUNT, 30, 0).sendToTarget();
				}
				
				ArrayList<CardModel> cards = parserVCard(aContext, builder.vNodeList, true);
				int size = cards.size();
				int count = 0;
				for(CardModel model : cards) {
				
					// Target group 1 adds no group. Any other target adds that group, and target 2
					// adds group 100 as well, so target 100 ends up with group 100 only once.
					if(aTargetGroupID != 1) {
						GroupModel group = new GroupModel();
						group.mID = aTargetGroupID;
						model.mGroups.add(group);
					}
					
					if(aTargetGroupID != 100) {
						if(aTargetGroupID == 2) {
							GroupModel group = new GroupModel();
							group.mID = 100;
							model.mGroups.add(group);
						}
					}
					
					// The new model's empty slots go, as for a QR-code vCard, so the vCard's name is the
					// card's main name.
					CardModelManager.filterEmptyOrDuplicateFields(model.mNormalizedFields);
					DBManager.mCard.insertCompletedCard(aContext,model, true, true, false);
					count++;
					if(aHandler != null) {
						aHandler.obtainMessage(MESSAGE_VCARD_STEP_COUNT, 30 + (int)(((float)count / (float)size) * 70), 0).sendToTarget();
					}

		            // For each stored card, when there is no subscription and getLeftCardCount is
		            // positive, the evaluation status is incremented. The read and the write
		            // happen inside PlusNumberTask.SYNOBJ, so other code holding that lock cannot
		            // run between them.
		            boolean isSubscribed = MainActivity.CheckSubscriptionStatus(aContext);
            		int leftCardNumber = MainActivity.getLeftCardCount(aContext);
		            if(!isSubscribed && (leftCardNumber > 0)) {
			            synchronized(PlusNumberTask.SYNOBJ) {
	                        AppPreferenceManager.setEvaluationStatus(aContext, AppPreferenceManager.getEvaluationStatus(aContext) + 1);
			            }
		            }
				}				
			
				if(aHandler != null) {
					// Repeats the last percentage. When the vCard held no cards, 0f/0f is NaN and
					// (int)NaN is 0, so the value sent is 30.
					aHandler.obtainMessage(MESSAGE_VCARD_STEP_COUNT, 30 + (int)(((float)count / (float)size) * 70), 0).sendToTarget();
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
		} catch (VCardException e) {
			e.printStackTrace();
		}
		
		
		return ret;
	}
	

	/**
	 * Writes one vCard 3.0 for the card, but only when queryCardExist(aExportCardID, 1) is true;
	 * otherwise no file is touched. FileWriter replaces any existing file and uses the platform
	 * default charset, which is UTF-8 on Android. The fields follow a fixed order: FN, N,
	 * NICKNAME, EMAIL, TEL, ORG/TITLE, ADR/GEO, IM, URL, NOTE, BDAY, PHOTO. When the card cannot
	 * be loaded, the file holds only BEGIN, VERSION and END. IOExceptions are printed, not thrown.
	 */
	public static void exportVCard(Context aContext, String aExportCardID, String aExportFilePath) {
		
		if(DBManager.mCard.queryCardExist(aExportCardID, 1)) {
			try {
				BufferedWriter bw = new BufferedWriter(new FileWriter(aExportFilePath));
				bw.append("BEGIN:VCARD").append(NL);
				bw.append("VERSION:3.0").append(NL);

				CardModel card = DBManager.mCard.queryCompletedCard(aContext, aExportCardID);
				if(card != null) {
					
					// The last non-empty nickname is kept. It is written only inside the NAME
					// block below, so a card with no NAME field is exported without a nickname.
					String nickName = "";
					if(card.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NICKNAME).size() > 0) {
						Iterator<CardFieldModel> cardFieldListIter = card.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NICKNAME).iterator();
						while (cardFieldListIter.hasNext()) {
							CardFieldModel cardField = cardFieldListIter.next();
							
							if(cardField.mValue != null && cardField.mValue.length() > 0) {
								nickName = cardField.mValue;
							}
						}
					}
					
					if(card.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NAME).size() > 0) {
						boolean isFirstName = true;
						Iterator<CardFieldModel> cardFieldListIter = card.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NAME).iterator();
						while (cardFieldListIter.hasNext()) {
							CardFieldModel cardField = cardFieldListIter.next();
							
							// Only the first NAME field in the list is exported, and the flag
							// makes the loop skip every later one.
							if(isFirstName == true) {
								isFirstName = false;
								
								String prefix = cardField.mData[0];
								String firstName = cardField.mData[1];
								String middleName = cardField.mData[2];
								String lastName = cardField.mData[3];
								String suffix = cardField.mData[4];
								
								boolean isChange = false;
								
								bw.append("FN");
								// CHARSET=UTF-8 is added to both FN and N when any name part fails
								// StringUtil.isASCII.
								if(StringUtil.isASCII(lastName) && StringUtil.isASCII(firstName) && StringUtil.isASCII(middleName)
										&& StringUtil.isASCII(prefix) && StringUtil.isASCII(suffix)) {
									
								}
								else {
									isChange = true;		
									bw.append(";CHARSET=UTF-8");
								}
								
								// Names containing CJK are joined with no spaces as prefix, last,
								// middle, first, suffix, putting the family name first. All other
								// names are joined with single spaces as prefix, first, middle,
								// last, suffix, so empty parts leave spaces behind: first Ann and
								// last Lee give " Ann  Lee ".
								if(isCJKString(prefix + firstName + middleName + lastName + suffix)) {
									bw.append(":").append(prefix != null ? prefix.trim() : "").append(lastName != null ? lastName.trim() : "").append(middleName != null ? middleName.trim() : "").append(firstName != null ? firstName.trim() : "").append(suffix != null ? suffix.trim() : "").append(NL);									
								}
								else {
									bw.append(":").append((prefix != null ? prefix.trim() : "")).append(" ").append((firstName != null ? firstName.trim() : "")).append(" ").append((middleName != null ? middleName.trim() : "")).append(" ").append((lastName != null ? lastName.trim() : "")).append(" ").append((suffix != null ? suffix.trim() : "")).append(NL);
								}
								
								bw.append("N");
								if(isChange) {
									bw.append(";CHARSET=UTF-8");									
								}
								// N uses the vCard order last;first;middle;prefix;suffix, which is
								// the order parserVCard reads back into mData[3], [1], [2], [0]
								// and [4].
								bw.append(":").append((lastName != null ? lastName.trim() : "")).append(";").append((firstName != null ? firstName.trim() : "")).append(";").append((middleName != null ? middleName.trim() : "")).append(";").append((prefix != null ? prefix.trim() : "")).append(";").append((suffix != null ? suffix.trim() : "")).append(NL);
								
								appendField(bw, "NICKNAME", nickName);									
							}
						}
					}
					
					if(card.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.EMAIL).size() > 0) {
						boolean isFirstEmail = true;
						Iterator<CardFieldModel> cardFieldListIter = card.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.EMAIL).iterator();
						while (cardFieldListIter.hasNext()) {
							CardFieldModel cardField = cardFieldListIter.next();
					
							if(cardField.mValue != null && cardField.mValue.length() > 0) {
								// Every email gets TYPE=INTERNET, and only the first non-empty one
								// gets TYPE=PREF. Subtypes 701 and 702 become WORK and HOME, and
								// import reads them back. Subtype 703 becomes a LABEL parameter,
								// which import does not read, so the address comes back as the
								// default 703.
								bw.append("EMAIL;TYPE=INTERNET");
								if(isFirstEmail == true) {
									bw.append(";TYPE=PREF");
									isFirstEmail = false;
								}
								
								switch(cardField.mSubtype) {
									case 701: { //Work
										bw.append(";TYPE=WORK");								
										break;					
									}
									case 702: { //Personal
										bw.append(";TYPE=HOME");								
										break;						
									}
									case 703: { //Other - Add the LABEL param with a value to distinguish from the same default label
										bw.append(";LABEL=");
										bw.append("Unknow");
										break;					
									}
									default: { //Other
		
										break;						
									}
								}
								
								if(StringUtil.isASCII(cardField.mValue)) {
									
								}
								else {
									bw.append(";CHARSET=UTF-8");
								}
								bw.append(":").append(cardField.mValue.trim()).append(NL);
							}
						}
					}
				
					if(card.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.PHONE).size() > 0) {
						Iterator<CardFieldModel> cardFieldListIter = card.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.PHONE).iterator();
						while (cardFieldListIter.hasNext()) {
							CardFieldModel cardField = cardFieldListIter.next();
							
							if(cardField.mValue != null && cardField.mValue.length() > 0) {
								bw.append("TEL");
								
								// Each phone subtype maps back to the TYPE values that parserVCard
								// reads. 605 and 609 are written as FAX together with WORK or
								// HOME, so they return as 605 and 609 on import. 604 and 607 get a
								// LABEL parameter instead of a TYPE.
								switch (cardField.mSubtype) {
									case 601: { //Business
										bw.append(";TYPE=WORK");
										break;
									}
									case 602: { //Mobile
										bw.append(";TYPE=CELL");
										break;
									}								
									case 603: { //Home
										bw.append(";TYPE=HOME");
										break;
									}
									case 604: //Direct
									case 607: { //Assistant
										bw.append(";LABEL=");
										bw.append("Unknow");
										break;
									}
									case 605: { //Fax Work
										bw.append(";TYPE=FAX;TYPE=WORK");
										break;
									}
									case 609: { //Fax Home
										bw.append(";TYPE=FAX;TYPE=HOME");
										break;
									}
									case 608: { //Pager
										bw.append(";TYPE=PAGER");
										break;
									}
									case 606: { //Main
										bw.append(";TYPE=MAIN");
										break;
									}
									default: {
										//Do nothing
										break;
									}
								}
								
								if(StringUtil.isASCII(cardField.mValue)) {
									
								}
								else {
									bw.append(";CHARSET=UTF-8");
								}
			
								bw.append(":").append(cardField.mValue.trim()).append(NL);
							}
						}
					}
					
					if(card.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ORGANIZATION).size() > 0) {
						Iterator<CardFieldModel> cardFieldListIter = card.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ORGANIZATION).iterator();
						// Only the first organization field is written, as
						// "ORG:<name>;<department>". A missing name leaves an empty value before
						// the semicolon, and when both are null the line is "ORG:;". The CHARSET
						// marker depends only on the company name.
						if(cardFieldListIter.hasNext()) {
							CardFieldModel cardField = cardFieldListIter.next();
							bw.append("ORG");
			
							boolean isOrg = false;
							
							String orgName = cardField.mData[1];
							if(orgName != null) {
								if(StringUtil.isASCII(orgName)) {
									bw.append(":").append(orgName.trim());
								}
								else {
									bw.append(";CHARSET=UTF-8");
									bw.append(":").append(orgName.trim());
								}	
								isOrg = true;
							}
							
							if(orgName == null) {
								bw.append(":");
							}
							String department = cardField.mData[4];
							if(department != null) {
								bw.append(";").append(department.trim());
								
								isOrg = true;
							}
							if(isOrg == false) {
								bw.append(";");
							}
							bw.append(NL);
							
							// The title comes from the same organization field and is written on
							// its own line after ORG.
							String title = cardField.mData[6];
							if(title != null) {
								bw.append("TITLE");
								if(StringUtil.isASCII(title)) {
									
								}
								else {
									bw.append(";CHARSET=UTF-8");
								}
			
								bw.append(":").append(title.trim()).append(NL);
							}
						}
					}
					
					if(card.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ADDRESS).size() > 0) {
						boolean isFirstAddress = true;
						Iterator<CardFieldModel> cardFieldListIter = card.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ADDRESS).iterator();
						while (cardFieldListIter.hasNext()) {
							CardFieldModel cardField = cardFieldListIter.next();
							
							String streetAddress = cardField.mData[0];
							String extendAddress = cardField.mData[1];
							String houseNumber = cardField.mData[2];
							String city = cardField.mData[3];
							String nationality = cardField.mData[4];
							// A country code in mData[5] replaces mData[4] with the country name
							// from AddressUtil.queryCountryNameByCode.
							if(cardField.mData[5] != null && cardField.mData[5].length() > 0) {
								nationality = AddressUtil.queryCountryNameByCode(aContext, cardField.mData[5], -1);
							}
							String geo = cardField.mData[6];
							
							bw.append("ADR");
							if(isFirstAddress == true) {
								bw.append(";TYPE=PREF");
								isFirstAddress = false;
							}
							
							switch (cardField.mSubtype) {
								case 301: { //Work
									bw.append(";TYPE=WORK");
									break;
								}
								case 302: { //Home
									bw.append(";TYPE=HOME");
									break;
								}
								case 303: { //Other - Add the LABEL param with a value to distinguish from the same default label
									bw.append(";LABEL=");
									bw.append("Unknow");
									break;
								}
								default: { //Other
		
									break;						
								}
							}
							
							if(StringUtil.isASCII(streetAddress) && StringUtil.isASCII(extendAddress) && StringUtil.isASCII(houseNumber) 
								&& StringUtil.isASCII(city) && StringUtil.isASCII(nationality)) {
								
							}
							else {
								bw.append(";CHARSET=UTF-8");
							}
							
							// ":;;" leaves the PO box and extended parts empty, so mData[0..4]
							// land at ADR positions 2 to 6, the positions parserVCard reads. A
							// non-empty mData[6] follows as its own GEO line.
							bw.append(":;;").append(streetAddress != null ? streetAddress.trim() : "").append(";").append(extendAddress != null ? extendAddress.trim() : "").append(";").append(houseNumber != null ? houseNumber.trim() : "").append(";").append(city != null ? city.trim() : "").append(";").append(nationality != null ? nationality.trim() : "").append(NL);
							
							if(geo != null && geo.length() > 0) {
								bw.append("GEO");
								bw.append(":").append(geo).append(NL);
							}
						}
					}
					
					if(card.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.INSTANT_MESSAGE).size() > 0) {
						Iterator<CardFieldModel> cardFieldListIter = card.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.INSTANT_MESSAGE).iterator();
						while (cardFieldListIter.hasNext()) {
							CardFieldModel cardField = cardFieldListIter.next();
		
							if(cardField.mValue != null && cardField.mValue.length() > 0) {	
								// Each subtype is written back as the X- property name that
								// parserVCard maps to it. Subtype 905, which import gives to X-QQ
								// and to unknown IM types, is written as X-QQ.
								switch(cardField.mSubtype) {
				    				case 901: { //Skype
				    					bw.append("X-SKYPE");
				    					break;
				    				}
				    				case 902: { //MSN
				    					bw.append("X-MSN");
				    					break;
				    				}
				    				case 903: { //Yahoo!
				    					bw.append("X-YAHOO");
				    					break;
				    				}
				    				case 904: { //ICQ
				    					bw.append("X-ICQ");						
				    					break;
				    				}
				    				case 905: { //QQ						
				    					bw.append("X-QQ");
				    					break;
				    				}
									case 906: { //JABBER
										bw.append("X-JABBER");							
										break;
									}
									case 907: { //Google Talk
										bw.append("X-GTALK");						
										break;
									}
									case 908: { //AIM
										bw.append("X-AIM");							
										break;
									}
									default: {
										
										break;
									}
								}
								
								if(StringUtil.isASCII(cardField.mValue)) {
									
								}
								else {
									bw.append(";CHARSET=UTF-8");
								}
			
								bw.append(":").append(cardField.mValue.trim()).append(NL);
							}
						}
					}
					
					if(card.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.WEB).size() > 0) {
						Iterator<CardFieldModel> cardFieldListIter = card.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.WEB).iterator();
						while (cardFieldListIter.hasNext()) {
							CardFieldModel cardField = cardFieldListIter.next();
		
							if(cardField.mValue != null && cardField.mValue.length() > 0) {
								bw.append("URL");
								if(StringUtil.isASCII(cardField.mValue)) {
									
								}
								else {
									bw.append(";CHARSET=UTF-8");
								}
								
								bw.append(":").append(cardField.mValue.trim()).append(NL);
							}
						}
					}
					
					if(card.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NOTE).size() > 0) {
						Iterator<CardFieldModel> cardFieldListIter = card.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NOTE).iterator();
						while (cardFieldListIter.hasNext()) {
							CardFieldModel cardField = cardFieldListIter.next();
							
							if(cardField.mValue != null && cardField.mValue.length() > 0) {
								// Every CRLF, CR or LF is replaced by a literal backslash-n, so
								// the note stays on one vCard line. The card field in memory is
								// changed as well.
								cardField.mValue = cardField.mValue.replaceAll("\\r\\n|\\r|\\n", "\\\\n");
								appendField(bw, "NOTE", cardField.mValue);									
							}			
						}
					}
					
					if(card.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.BIRTHDAY).size() > 0) {
						Iterator<CardFieldModel> cardFieldListIter = card.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.BIRTHDAY).iterator();
						while (cardFieldListIter.hasNext()) {
							CardFieldModel cardField = cardFieldListIter.next();
							
							if(cardField.mValue != null && cardField.mValue.length() > 0) {
								// Only the date part is kept, the text before the first space or
								// T, so "YYYY-MM-DD hh:mm:ss" becomes "YYYY-MM-DD".
								appendField(bw, "BDAY", cardField.mValue.replace(" ", "T").split("T")[0].trim());									
							}			
						}
					}
					
					String path = ImageManager.getProfileImagePath(card.mID);
					// When there is no readable image file, readBytesFromFile returns null and no
					// PHOTO property is written.
					if(path != null) {				
						byte[] imageBytes = readBytesFromFile(path);
						if(imageBytes != null) {
							// The value " " makes appendField write a header line ending in ": ".
							// The Base64 text follows on the next line, and a blank line after it
							// closes the property.
							appendField(bw, "PHOTO;TYPE=JPEG;ENCODING=BASE64", " ");
							
							String encodedImage = Base64.encode(imageBytes);
							if(encodedImage != null) {
								bw.append(encodedImage);
								bw.append(NL);
								bw.append(NL);
							}
						}
					}
				}
				
				// END is written even when the card could not be loaded, so the file is always a
				// complete BEGIN/END block.
				bw.append("END:VCARD").append(NL);
				
				bw.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}		
	}
	
	
	/**
	 * Writes "name:value" followed by CRLF, and adds CHARSET=UTF-8 when the value fails
	 * StringUtil.isASCII. A null or empty value writes nothing. The value is not trimmed or
	 * escaped, so callers must prepare it, as the NOTE branch does with line breaks.
	 */
	public static void appendField(Appendable aOut, String aName, String aValue) throws IOException {
		if(aValue != null && aValue.length() > 0) {
			aOut.append(aName);
			if(StringUtil.isASCII(aValue)) {
				
			}
			else {
				aOut.append(";CHARSET=UTF-8");
			}
			aOut.append(":").append(aValue).append(NL);
		}
	}
	
	private static byte[] readBytesFromFile(String aFileName) {
		// Wraps the path in a File. Any failure comes back as null.
		return readBytesFromFile(new File(aFileName));
	}
	
	/**
	 * Returns the whole file content, or null when the file is missing, longer than
	 * Integer.MAX_VALUE bytes, or cannot be read completely.
	 */
	private static byte[] readBytesFromFile(File aFile) {
		byte[] bytes = null;
		
		if(!isReadableFile(aFile)) {
			return null;
		}
		
		try {
			// The size is taken once before reading, and the cast cannot overflow because
			// isReadableFile has already rejected longer files.
			final int size = (int) aFile.length();
			bytes = new byte[size];
			
			InputStream input = new FileInputStream(aFile);
			int offset = 0;
			int numRead = 0;
			// read may return fewer bytes than asked, so the loop keeps going from offset. It
			// stops when size bytes have arrived or when read returns -1 at end of file.
			while (offset < size && (numRead = input.read(bytes, offset, size - offset)) >= 0) {
				offset += numRead;
			}
			input.close();
			
			// A short read, such as a file that shrank after its length was taken, is turned into
			// an IOException, so the method returns null below.
			if(offset != size) {
				throw new IOException("Could not completely read file " + aFile.getName());
			}
			
			return bytes;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Log.d("FileUtils", "FileNotFoundException: " + e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
			Log.d("FileUtils", "IOException: " + e.getMessage());
		}
		
		return null;
	}

	private static boolean isReadableFile(File aFile) {
		// The length limit is reported by throwing and catching an IOException right away, which
		// prints the stack trace and returns false.
		if(!isFileExists(aFile)) {
			return false;
		}
		
		try {
			long length = aFile.length();
			if(length > Integer.MAX_VALUE) {
				throw new IOException("Could not completely read file " + aFile.getName() + " as it is too long (" + length + " bytes, max supported " + Integer.MAX_VALUE + ").");
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		
		return true;
	}    

	private static boolean isFileExists(File aFile) {
		// A null file counts as not existing.
		boolean ret = false;
		
		if(aFile != null) {
			if(aFile.exists()) {
				ret = true;
			}
		}
		
		return ret;
	}
	
}
