/*
 * Turns saved business cards into Outlook 365 contact payloads, sends them through
 * Outlook365OAuthActivity, and records on each card whether the save reached the server.
 * HandleRecordUpdate is the entry point. It first writes the card to the local database. It then
 * calls insertOutlook365 when mReserved1 holds no remote id, or updateOutlook365 when it does, and
 * falls back to an insert when the update error reports the contact deleted. Both builders copy a
 * card's normalized fields into an ExportContact, export the batch in one call, and post progress
 * or an error string to an optional Handler. Dates go through getWCXFDateByString and getWCXFDate.
 * After a matching update, updateProfile pushes the photo, and the card's groups are then moved
 * between the uploaded and unuploaded sets before a broadcast.
 */
package com.zenvetia.bcr.worldcard.exchange;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.zenvetia.bcr.wcxf.WCXFModel;
import com.zenvetia.bcr.worldcard.activities.MainActivity;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.ImageManager;
import com.zenvetia.bcr.worldcard.managers.database.Card;
import com.zenvetia.bcr.worldcard.models.card.CardFieldModel;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.utilities.AddressUtil;
import com.zenvetia.bcr.worldcard.utilities.PiWikTraceUtil;
import com.zenvetia.bcr.worldcard.utilities.RecordUtil;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;
import com.zenvetia.license.sdk.pp.PlusNumberTask;
import com.zenvetia.ppbasicsupport.Exceptions.RecordContentErrorException;
import com.zenvetia.ppbasicsupport.PPLog;
import com.zenvetia.ppoutlook365support.Outlook365OAuthActivity;
import com.zenvetia.ppoutlook365support.remote.retrofit.model.Contact;
import com.zenvetia.ppoutlook365support.remote.retrofit.model.ExportContact;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import com.zenvetia.bcr.worldcard.defs.CardFieldDefs;

/**
 * All members are static. The int constants are the what codes of messages posted to the caller's
 * Handler.
 */
public class Outlook365_IO {
    //--------------------------------------------------------------------------------------------
    // Handler Message
    public static final int MESSAGE_OUTLOOK365_STEP_COUNT = 10000;
    public static final int MESSAGE_OUTLOOK365_OVER_TIMES = 10001;
    /**
     * Sent with the exception text in obj, after any "[Name]" in that text has been replaced by
     * "[Company]".
     */
    public static final int MESSAGE_OUTLOOK365_ERROR_HAPPENED = 10002;
    public static final int MESSAGE_EXPORT_FINISHED = 10003;
    //--------------------------------------------------------------------------------------------
    private static String mErrorMessage;

    //--------------------------------------------------------------------------------------------


    public static Map<String, String> insertOutlook365(Context context, ArrayList<String> aKeyIDs, Handler aHandler, int aFinishMsgId) throws RecordContentErrorException {
        // The caller reads the returned map by local card id to get the remote id the exporter
        // assigned. Any RecordContentErrorException from the export is reported to the handler and
        // then rethrown.
        Map<String, String> returnValue = new HashMap<>();
        // Contacts to export, plus the ids of cards whose model loaded. Both lists go to the
        // exporter in the same call.
        ArrayList<ExportContact> contactinsertcommands = new ArrayList<>();
        ArrayList<String> filter_deletedids = new ArrayList<>();
        //準備好要匯出的Outlook365資料--------------------------------------------------------
        for (String s : aKeyIDs) {
            // Ids whose card no longer exists add nothing to either list and do not count toward
            // anything but the progress divisor below.
            if (!Card.queryCardExist(s, 1)) {
                continue;
            }
            // The contact is queued at the end of the loop even when the model fails to load. It
            // then goes out with no fields set, and its id is absent from filter_deletedids.
            ExportContact tempcontact = new ExportContact();
            CardModel wCardModel = Card.queryCompletedCard(context, s);
            if (wCardModel != null) {
                // Only ids whose model loaded are recorded, so this list can be shorter than
                // contactinsertcommands.
                filter_deletedids.add(s);
                //get Names
                if (wCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NAME).size() > 0) {
                    // Every NAME entry rewrites the same contact fields, so with several names the
                    // last one wins. The mData slots used are 0 prefix, 1 first, 2 middle, 3 last,
                    // 4 suffix, 5 phonetic first, 7 phonetic last and 8 nickname. The prefix stays
                    // on the local WCCardName only.
                    for (CardFieldModel wCardFieldModel : wCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NAME)) {
                        WCXFModel.WCCardName mcard = new WCXFModel.WCCardName();
                        mcard.mPrefix = wCardFieldModel.mData[0];
                        mcard.mFirst = wCardFieldModel.mData[1];
                        mcard.mPhoneticFirst = wCardFieldModel.mData[5];
                        tempcontact.setGivenName(mcard.mFirst);
                        tempcontact.setYomiGivenName(mcard.mPhoneticFirst);
                        mcard.mMiddle = wCardFieldModel.mData[2];
                        tempcontact.setMiddleName(mcard.mMiddle);
                        mcard.mLast = wCardFieldModel.mData[3];
                        mcard.mPhoneticLast = wCardFieldModel.mData[7];
                        tempcontact.setSurname(mcard.mLast);
                        tempcontact.setYomiSurname(mcard.mPhoneticLast);
                        // The display name is rebuilt from first, middle and last through
                        // CardModelManager, not read from a stored slot, so it follows the app's
                        // name-order rules.
                        mcard.mFull = CardModelManager.getCombinedFullName(context, mcard.mFirst, mcard.mMiddle, mcard.mLast);
                        tempcontact.setDisplayName(mcard.mFull);
                        mcard.mSuffix = wCardFieldModel.mData[4];
                        tempcontact.setGeneration(mcard.mSuffix);
                        tempcontact.setNickName(wCardFieldModel.mData[8]);


                    }
                }
                //get Address
                if (wCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ADDRESS).size() > 0) {
                    // Each address subtype fills one contact slot: WORK goes to business, HOME to
                    // home, OTHER to other. A later address of the same subtype replaces an
                    // earlier one, and any other subtype is dropped.
                    for (CardFieldModel wCardFieldModel : wCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ADDRESS)) {
                        WCXFModel.WCCardAddressDetail mcard = new WCXFModel.WCCardAddressDetail();
                        // When the field holds only a country, every part is sent as an empty
                        // string, the country included.
                        if (!AddressUtil.CheckAddressFieldOnlyCountry(wCardFieldModel)) {
                            mcard.mStreet = wCardFieldModel.mData[0];
                            mcard.mCity = wCardFieldModel.mData[1];
                            mcard.mState = wCardFieldModel.mData[2];
                            mcard.mZIP = wCardFieldModel.mData[3];
                            mcard.mCountry = wCardFieldModel.mData[4];
                            mcard.mCountryCode = wCardFieldModel.mData[5];
                            mcard.mGPS = wCardFieldModel.mData[6];
                        } else {
                            mcard.mStreet = "";
                            mcard.mCity = "";
                            mcard.mState = "";
                            mcard.mZIP = "";
                            mcard.mCountry = "";
                            mcard.mCountryCode = "";
                            mcard.mGPS = "";
                        }
                        String sTemp = wCardFieldModel.mData[7];
                        // Slot 7 holds the address format number. A non-numeric value would throw
                        // NumberFormatException out of this method before any export. mFormat,
                        // mCountryCode and mGPS stay on the local model and are not copied to the
                        // contact.
                        if (sTemp != null && sTemp.length() > 0)
                            mcard.mFormat = Integer.valueOf(sTemp);
                        if (wCardFieldModel.mSubtype == CardFieldDefs.SUBTYPE.ADDRESS.WORK) {
                            Contact.PhysicalAddress physicalAddress = new Contact.PhysicalAddress();
                            physicalAddress.setStreet(mcard.mStreet);
                            physicalAddress.setCity(mcard.mCity);
                            physicalAddress.setState(mcard.mState);
                            physicalAddress.setPostalCode(mcard.mZIP);
                            physicalAddress.setCountryOrRegion(mcard.mCountry);
                            tempcontact.setBusinessAddress(physicalAddress);
                        } else if (wCardFieldModel.mSubtype == CardFieldDefs.SUBTYPE.ADDRESS.HOME) {
                            Contact.PhysicalAddress physicalAddress = new Contact.PhysicalAddress();
                            physicalAddress.setStreet(mcard.mStreet);
                            physicalAddress.setCity(mcard.mCity);
                            physicalAddress.setState(mcard.mState);
                            physicalAddress.setPostalCode(mcard.mZIP);
                            physicalAddress.setCountryOrRegion(mcard.mCountry);
                            tempcontact.setHomeAddress(physicalAddress);
                        } else if (wCardFieldModel.mSubtype == CardFieldDefs.SUBTYPE.ADDRESS.OTHER) {
                            Contact.PhysicalAddress physicalAddress = new Contact.PhysicalAddress();
                            physicalAddress.setStreet(mcard.mStreet);
                            physicalAddress.setCity(mcard.mCity);
                            physicalAddress.setState(mcard.mState);
                            physicalAddress.setPostalCode(mcard.mZIP);
                            physicalAddress.setCountryOrRegion(mcard.mCountry);
                            tempcontact.setOtherAddress(physicalAddress);
                        }
                    }
                }
                //get Company
                if (wCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ORGANIZATION).size() > 0) {
                    for (CardFieldModel wCardFieldModel : wCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ORGANIZATION)) {
                        // A null company name sets both company fields to empty strings.
                        // Department (slot 4) and title (slot 6) are set only when non-null. So
                        // with several organizations, the last entry decides the company, and the
                        // last non-null values decide department and title.
                        if (wCardFieldModel.mData[1] != null) {
                            WCXFModel.WCCardCompany mcard = new WCXFModel.WCCardCompany();
                            mcard.mName = wCardFieldModel.mData[1];
                            mcard.mPhonetic = wCardFieldModel.mData[2];
                            tempcontact.setCompanyName(mcard.mName);
                            tempcontact.setYomiCompanyName(mcard.mPhonetic);
                        }else{
                            tempcontact.setCompanyName("");
                            tempcontact.setYomiCompanyName("");
                        }
                        String department = wCardFieldModel.mData[4];
                        if (department != null) {
                            tempcontact.setDepartment(department);
                        }
                        String title = wCardFieldModel.mData[6];
                        if (title != null) {
                            tempcontact.setJobTitle(title);
                        }
                    }
                }
                //get Email
                if (wCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.EMAIL).size() > 0) {
                    // Keeps at most three addresses in total across WORK, HOME and OTHER, in field
                    // order. Null or empty values and other subtypes are skipped. For example,
                    // WORK, WORK, HOME, OTHER keeps the first three. The address string is also
                    // used as the display name.
                    ArrayList<Contact.EmailAddressesBean> emailAddressesBeenlist = new ArrayList<>();
                    for (CardFieldModel wCardFieldModel : wCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.EMAIL)) {
                        if (wCardFieldModel.mValue != null && wCardFieldModel.mValue.length() > 0) {

                            if (wCardFieldModel.mSubtype == CardFieldDefs.SUBTYPE.EMAIL.WORK && emailAddressesBeenlist.size() < 3) {
                                Contact.EmailAddressesBean emailAddressesBean = new Contact.EmailAddressesBean();
                                emailAddressesBean.setName(wCardFieldModel.mValue);
                                emailAddressesBean.setAddress(wCardFieldModel.mValue);
                                emailAddressesBeenlist.add(emailAddressesBean);
                            } else if (wCardFieldModel.mSubtype == CardFieldDefs.SUBTYPE.EMAIL.HOME && emailAddressesBeenlist.size() < 3) {
                                Contact.EmailAddressesBean emailAddressesBean = new Contact.EmailAddressesBean();
                                emailAddressesBean.setName(wCardFieldModel.mValue);
                                emailAddressesBean.setAddress(wCardFieldModel.mValue);
                                emailAddressesBeenlist.add(emailAddressesBean);
                            } else if (wCardFieldModel.mSubtype == CardFieldDefs.SUBTYPE.EMAIL.OTHER && emailAddressesBeenlist.size() < 3) {
                                Contact.EmailAddressesBean emailAddressesBean = new Contact.EmailAddressesBean();
                                emailAddressesBean.setName(wCardFieldModel.mValue);
                                emailAddressesBean.setAddress(wCardFieldModel.mValue);
                                emailAddressesBeenlist.add(emailAddressesBean);
                            }
                        }
                    }
                    // Called only when the card has EMAIL fields, so a card without them never
                    // calls setEmailAddresses.
                    tempcontact.setEmailAddresses(emailAddressesBeenlist);
                }
                //get Phone
                if (wCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.PHONE).size() > 0) {
                    // Keeps at most two work and two home numbers and drops the rest. Each MOBILE
                    // number overwrites setMobilePhone, so the last one wins. Empty strings pass
                    // the null check and are kept. For example, work numbers A, B, C give
                    // businessPhones [A, B].
                    ArrayList<String> businessPhones = new ArrayList<>();
                    ArrayList<String> homePhones = new ArrayList<>();

                    for (CardFieldModel wCardFieldModel : wCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.PHONE)) {
                        if (wCardFieldModel.mValue != null) {

                            if (wCardFieldModel.mSubtype == CardFieldDefs.SUBTYPE.PHONE.WORK && businessPhones.size() < 2) { //辦公室電話
                                businessPhones.add(wCardFieldModel.mValue);
                            } else if (wCardFieldModel.mSubtype == CardFieldDefs.SUBTYPE.PHONE.MOBILE) { //辦公室行動電話
                                tempcontact.setMobilePhone(wCardFieldModel.mValue);
                            } else if (wCardFieldModel.mSubtype == CardFieldDefs.SUBTYPE.PHONE.HOME && homePhones.size() < 2) { //住家電話
                                homePhones.add(wCardFieldModel.mValue);
                            }
                        }
                    }
                    // Both lists are set together, so a card with only work numbers still sends an
                    // empty homePhones list.
                    tempcontact.setBusinessPhones(businessPhones);
                    tempcontact.setHomePhones(homePhones);
                }
                //get  url
                if (wCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.WEB).size() > 0) {
                    for (CardFieldModel wCardFieldModel : wCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.WEB)) {
                        // Only WORK-subtype URLs are sent, as the business home page, and the last
                        // one wins.
                        if (wCardFieldModel.mValue != null) {
                            //OutLook365 業務藍頁
                            if (wCardFieldModel.mSubtype == CardFieldDefs.SUBTYPE.WEB.WORK) {
                                tempcontact.setBusinessHomePage(wCardFieldModel.mValue);
                            }
                        }
                    }
                }
                //get birthday
                if (wCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.BIRTHDAY).size() > 0) {
                    // A birthday that fails to parse leaves any earlier value unchanged. A null
                    // value sets JSONObject.NULL.
                    for (CardFieldModel wCardFieldModel : wCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.BIRTHDAY)) {
                        if (wCardFieldModel.mValue != null) {
                            WCXFModel.WCXFDate date = getWCXFDateByString(wCardFieldModel.mValue);
                            if (date != null)
                                tempcontact.setBirthday(date.getDateString());
                        }else{
                            tempcontact.setBirthday(JSONObject.NULL);
                        }
                    }
                }
                //get date
                if (wCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.DATE).size() > 0) {
                    // DATE entries of BIRTHDAY subtype are handled after the BIRTHDAY fields, so
                    // they override those. Other date subtypes are ignored.
                    for (CardFieldModel wCardFieldModel : wCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.DATE)) {
                        if (wCardFieldModel.mValue != null && wCardFieldModel.mSubtype == CardFieldDefs.SUBTYPE.DATE.BIRTHDAY) {
                            WCXFModel.WCXFDate date = getWCXFDateByString(wCardFieldModel.mValue);
                            if (date != null)
                                tempcontact.setBirthday(date.getDateString());
                        }else if (wCardFieldModel.mSubtype == CardFieldDefs.SUBTYPE.DATE.BIRTHDAY) {
                            tempcontact.setBirthday(JSONObject.NULL);
                        }
                    }
                }
                //get Note
                if (wCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NOTE).size() > 0) {
                    // Each non-null note overwrites the one before, so only the last note is sent.
                    for (CardFieldModel wCardFieldModel : wCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NOTE)) {
                        if (wCardFieldModel.mValue != null) {
                            tempcontact.setPersonalNotes(wCardFieldModel.mValue);
                        }
                    }
                }
            }
            contactinsertcommands.add(tempcontact);
        }
        try {
            // The whole batch is exported in one call. The map it returns is passed straight back
            // to the caller.
            returnValue = Outlook365OAuthActivity.exportContactsSync(context, contactinsertcommands, filter_deletedids);
        } catch (RecordContentErrorException e) {
            e.printStackTrace();
            // ShareFragment passes no handler when sharing to Outlook; the error is rethrown either way.
            if (aHandler != null) {
                Message msg = aHandler.obtainMessage(MESSAGE_OUTLOOK365_ERROR_HAPPENED);
                String errorMessage;
                // The "[Name]" to "[Company]" swap applies only to the copy sent to the handler.
                // The rethrown exception keeps its original message.
                if (e.getMessage().contains("[Name]")) {
                    errorMessage = e.getMessage().replace("[Name]", "[Company]");
                } else {
                    errorMessage = e.getMessage();
                }
                msg.obj = errorMessage;
                aHandler.sendMessage(msg);
            }
            throw e;
        }
        if (aHandler != null) {
            // Sent only after a successful export, with arg1 = 100 divided by the number of
            // requested ids, skipped ones included. Three ids give 33 and one id gives 100.
            aHandler.obtainMessage(MESSAGE_OUTLOOK365_STEP_COUNT, (100 / aKeyIDs.size()), 0).sendToTarget();
        }
        contactinsertcommands.clear();
        return returnValue;
    }


    /**
     * Replaces the list contents with one Contact holding fixed sample values for nearly every
     * field. These include fields the export builders never set, such as children, IM addresses,
     * manager, spouse and assistant.
     */
    private static void BuildTestData(final ArrayList<Contact> aTotalRecords) {
        Contact contact = new Contact();
        Contact.EmailAddressesBean emailAddressesBean;
        Contact.PhysicalAddress physicalAddress;
        aTotalRecords.clear();
        {
            contact.setGeneration("Mr.");
            contact.setYomiGivenName("Mingjie");
            contact.setYomiSurname("Lin");
            contact.setGivenName("明傑"); //名字
            contact.setSurname("林"); //姓氏
            //電話
            ArrayList<String> homePhones = new ArrayList<>();
            {
                homePhones.add("homePhone1");
                homePhones.add("homePhone2");
            }
            contact.setHomePhones(homePhones);
            ArrayList<String> businessPhones = new ArrayList<> ();
            {
                businessPhones.add("businessPhone1");
                businessPhones.add("businessPhone2");
            }
            contact.setBusinessPhones(businessPhones);
            contact.setBusinessHomePage("www.exampletech.example");
            contact.setJobTitle("專案經理"); //職稱
            contact.setInitials("LMJ"); //首字母縮寫
            ArrayList<String> children = new ArrayList<> ();
            {
                children.add("Tom");
                children.add("Emily");
                children.add("Alice");
            }
            contact.setChildren(children);
            contact.setDepartment("行動軟體開發部");
            contact.setCompanyName("範例科技股份有限公司"); //公司
            contact.setYomiCompanyName("ExampleTech");
            contact.setBirthday("1990-01-01"); //生日


            contact.setAssistantName("MyAssistant"); //助理
            //業務地址
            {
                // physicalAddress is reassigned before each block, so the business, home and other
                // slots each get a separate object.
                physicalAddress = new Contact.PhysicalAddress();
                physicalAddress.setCountryOrRegion("中華民國");
                physicalAddress.setCity("新竹市");
                physicalAddress.setPostalCode("30050");
                physicalAddress.setState("台灣省");
                physicalAddress.setStreet("範例路一段100號7樓" );
            }
            contact.setBusinessAddress(physicalAddress);
            //居住地址
            {
                physicalAddress = new Contact.PhysicalAddress();
                physicalAddress.setCountryOrRegion("中華民國");
                physicalAddress.setCity("新竹市");
                physicalAddress.setPostalCode("30050");
                physicalAddress.setState("台灣省");
                physicalAddress.setStreet("範例路一段100號8樓" );
            }
            contact.setHomeAddress(physicalAddress);
            //其他地址
            {
                physicalAddress = new Contact.PhysicalAddress();
                physicalAddress.setCountryOrRegion("中華民國");
                physicalAddress.setCity("新竹市");
                physicalAddress.setPostalCode("30050");
                physicalAddress.setState("台灣省");
                physicalAddress.setStreet("範例路一段100號9樓" );
            }
            contact.setOtherAddress(physicalAddress);
            //email
            ArrayList<Contact.EmailAddressesBean> emailAddresses = new ArrayList<> ();
            // Builds three sample emails numbered from 1, the same count as the cap the exporters
            // apply.
            for (int i = 0; i < 3; i++) {
                emailAddressesBean = new Contact.EmailAddressesBean();
                emailAddressesBean.setAddress("emailAddress" + (i + 1));
                emailAddressesBean.setName("ea" + (i + 1));
                emailAddresses.add(emailAddressesBean);
            }
            contact.setEmailAddresses(emailAddresses);
            //即時通訊
            ArrayList<String> imAddresses = new ArrayList<> ();
            {
                imAddresses.add("即時通訊 1");
                imAddresses.add("即時通訊 2");
                imAddresses.add("即時通訊 3");
            }
            contact.setImAddresses(imAddresses);
            contact.setFileAs("測試");
            contact.setManager("Hank"); //經理
            contact.setMiddleName("中間名"); //中間名
            contact.setMobilePhone("mobilePhone"); //手機
            contact.setNickName("我的暱稱");
            contact.setOfficeLocation("130 90"); //辦公地點
            contact.setPersonalNotes("這是個人註記"); //個人附註
            contact.setProfession("職業或者是行業"); //專業
            contact.setSpouseName("這是配偶或者是同居人"); //配偶
            contact.setTitle("這是頭銜"); //頭銜

            aTotalRecords.add(contact);
        }
    }


    /**
     * Uses the same field mapping as insertOutlook365, but each queued contact carries its
     * existing remote id. aServerIDs is read in step with the ids that pass the existence check:
     * the n-th existing card gets aServerIDs.get(n). The list therefore needs at least that many
     * entries, otherwise IndexOutOfBoundsException is thrown.
     */
    public static Map<String, String> updateOutlook365(Context context, ArrayList<String> aKeyIDs, ArrayList<String> aServerIDs, Handler aHandler, int aFinishMsgId) throws RecordContentErrorException {
        Map<String, String> returnValue = new HashMap<>();
        ArrayList<ExportContact> contactupdatecommands = new ArrayList<>();
        ArrayList<String> filter_remoteids = new ArrayList<>();
        int i = 0;
        // count tallies queued contacts, and total is the full requested list. Together they form
        // the progress percentage.
        int count = 0, total = aKeyIDs.size();
        //準備好要匯出的Outlook365資料--------------------------------------------------------
        for (String s : aKeyIDs) {
            if (!Card.queryCardExist(s, 1)) {
                continue;
            }
            ExportContact tempcontact = new ExportContact();
            // Unlike insert, the id is recorded before the model is loaded. The id list and the
            // contact list therefore always keep the same length and order.
            filter_remoteids.add(s);
            // i advances only for cards that exist, which keeps server ids aligned with the
            // surviving local ids.
            tempcontact.setId(aServerIDs.get(i++));
            CardModel wCardModel = Card.queryCompletedCard(context, s);
            if (wCardModel != null) {
                if(wCardModel.mCreatedTime !=null && wCardModel.mCreatedTime.length()>0 && !wCardModel.mCreatedTime.startsWith("0000-00-00")) {
                    getWCXFDateByString(wCardModel.mCreatedTime);
                }
                //modified
                if(wCardModel.mModifiedTime !=null && wCardModel.mModifiedTime.length()>0 && !wCardModel.mModifiedTime.startsWith("0000-00-00")) {
                    getWCXFDateByString(wCardModel.mModifiedTime);
                }
                //get Names
                if (wCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NAME).size() > 0) {
                    // As in insert, each NAME entry overwrites the contact fields, so the last
                    // name entry is the one sent.
                    for (CardFieldModel wCardFieldModel : wCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NAME)) {
                        WCXFModel.WCCardName mcard = new WCXFModel.WCCardName();
                        mcard.mPrefix = wCardFieldModel.mData[0];
                        mcard.mFirst = wCardFieldModel.mData[1];
                        mcard.mPhoneticFirst = wCardFieldModel.mData[5];
                        tempcontact.setGivenName(mcard.mFirst);
                        tempcontact.setYomiGivenName(mcard.mPhoneticFirst);
                        mcard.mMiddle = wCardFieldModel.mData[2];
                        tempcontact.setMiddleName(mcard.mMiddle);
                        mcard.mLast = wCardFieldModel.mData[3];
                        mcard.mPhoneticLast = wCardFieldModel.mData[7];
                        tempcontact.setSurname(mcard.mLast);
                        tempcontact.setYomiSurname(mcard.mPhoneticLast);
                        mcard.mFull = CardModelManager.getCombinedFullName(context, mcard.mFirst, mcard.mMiddle, mcard.mLast);
                        tempcontact.setDisplayName(mcard.mFull);
                        mcard.mSuffix = wCardFieldModel.mData[4];
                        tempcontact.setGeneration(mcard.mSuffix);
                        tempcontact.setNickName(wCardFieldModel.mData[8]);


                    }
                }
                //get Address
                if (wCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ADDRESS).size() > 0) {
                    // One slot per subtype again: a later WORK, HOME or OTHER address replaces the
                    // earlier one.
                    for (CardFieldModel wCardFieldModel : wCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ADDRESS)) {
                        WCXFModel.WCCardAddressDetail mcard = new WCXFModel.WCCardAddressDetail();
                        if (!AddressUtil.CheckAddressFieldOnlyCountry(wCardFieldModel)) {
                            mcard.mStreet = wCardFieldModel.mData[0];
                            mcard.mCity = wCardFieldModel.mData[1];
                            mcard.mState = wCardFieldModel.mData[2];
                            mcard.mZIP = wCardFieldModel.mData[3];
                            mcard.mCountry = wCardFieldModel.mData[4];
                            mcard.mCountryCode = wCardFieldModel.mData[5];
                            mcard.mGPS = wCardFieldModel.mData[6];
                        } else {
                            mcard.mStreet = "";
                            mcard.mCity = "";
                            mcard.mState = "";
                            mcard.mZIP = "";
                            mcard.mCountry = "";
                            mcard.mCountryCode = "";
                            mcard.mGPS = "";
                        }
                        String sTemp = wCardFieldModel.mData[7];
                        if (sTemp != null && sTemp.length() > 0)
                            mcard.mFormat = Integer.valueOf(sTemp);
                        if (wCardFieldModel.mSubtype == CardFieldDefs.SUBTYPE.ADDRESS.WORK) {
                            Contact.PhysicalAddress physicalAddress = new Contact.PhysicalAddress();
                            physicalAddress.setStreet(mcard.mStreet);
                            physicalAddress.setCity(mcard.mCity);
                            physicalAddress.setState(mcard.mState);
                            physicalAddress.setPostalCode(mcard.mZIP);
                            physicalAddress.setCountryOrRegion(mcard.mCountry);
                            tempcontact.setBusinessAddress(physicalAddress);
                        } else if (wCardFieldModel.mSubtype == CardFieldDefs.SUBTYPE.ADDRESS.HOME) {
                            Contact.PhysicalAddress physicalAddress = new Contact.PhysicalAddress();
                            physicalAddress.setStreet(mcard.mStreet);
                            physicalAddress.setCity(mcard.mCity);
                            physicalAddress.setState(mcard.mState);
                            physicalAddress.setPostalCode(mcard.mZIP);
                            physicalAddress.setCountryOrRegion(mcard.mCountry);
                            tempcontact.setHomeAddress(physicalAddress);
                        } else if (wCardFieldModel.mSubtype == CardFieldDefs.SUBTYPE.ADDRESS.OTHER) {
                            Contact.PhysicalAddress physicalAddress = new Contact.PhysicalAddress();
                            physicalAddress.setStreet(mcard.mStreet);
                            physicalAddress.setCity(mcard.mCity);
                            physicalAddress.setState(mcard.mState);
                            physicalAddress.setPostalCode(mcard.mZIP);
                            physicalAddress.setCountryOrRegion(mcard.mCountry);
                            tempcontact.setOtherAddress(physicalAddress);
                        }
                    }
                }
                //get Company
                if (wCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ORGANIZATION).size() > 0) {
                    // The last organization decides the company. Department and title take the
                    // last non-null values.
                    for (CardFieldModel wCardFieldModel : wCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ORGANIZATION)) {
                        if (wCardFieldModel.mData[1] != null) {
                            WCXFModel.WCCardCompany mcard = new WCXFModel.WCCardCompany();
                            mcard.mName = wCardFieldModel.mData[1];
                            mcard.mPhonetic = wCardFieldModel.mData[2];
                            tempcontact.setCompanyName(mcard.mName);
                            tempcontact.setYomiCompanyName(mcard.mPhonetic);
                        }else{
                            tempcontact.setCompanyName("");
                            tempcontact.setYomiCompanyName("");
                        }
                        String department = wCardFieldModel.mData[4];
                        if (department != null) {
                            tempcontact.setDepartment(department);
                        }
                        String title = wCardFieldModel.mData[6];
                        if (title != null) {
                            tempcontact.setJobTitle(title);
                        }
                    }
                }
                //get Email
                if (wCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.EMAIL).size() > 0) {
                    // The three-address cap counts WORK, HOME and OTHER together, as in insert.
                    ArrayList<Contact.EmailAddressesBean> emailAddressesBeenlist = new ArrayList<>();
                    for (CardFieldModel wCardFieldModel : wCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.EMAIL)) {
                        if (wCardFieldModel.mValue != null && wCardFieldModel.mValue.length() > 0) {

                            if (wCardFieldModel.mSubtype == CardFieldDefs.SUBTYPE.EMAIL.WORK && emailAddressesBeenlist.size() < 3) {
                                Contact.EmailAddressesBean emailAddressesBean = new Contact.EmailAddressesBean();
                                emailAddressesBean.setName(wCardFieldModel.mValue);
                                emailAddressesBean.setAddress(wCardFieldModel.mValue);
                                emailAddressesBeenlist.add(emailAddressesBean);
                            } else if (wCardFieldModel.mSubtype == CardFieldDefs.SUBTYPE.EMAIL.HOME && emailAddressesBeenlist.size() < 3) {
                                Contact.EmailAddressesBean emailAddressesBean = new Contact.EmailAddressesBean();
                                emailAddressesBean.setName(wCardFieldModel.mValue);
                                emailAddressesBean.setAddress(wCardFieldModel.mValue);
                                emailAddressesBeenlist.add(emailAddressesBean);
                            } else if (wCardFieldModel.mSubtype == CardFieldDefs.SUBTYPE.EMAIL.OTHER && emailAddressesBeenlist.size() < 3) {
                                Contact.EmailAddressesBean emailAddressesBean = new Contact.EmailAddressesBean();
                                emailAddressesBean.setName(wCardFieldModel.mValue);
                                emailAddressesBean.setAddress(wCardFieldModel.mValue);
                                emailAddressesBeenlist.add(emailAddressesBean);
                            }
                        }
                    }
                    tempcontact.setEmailAddresses(emailAddressesBeenlist);
                }
                //get Phone
                if (wCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.PHONE).size() > 0) {
                    // Two work and two home numbers at most. The last mobile number wins.
                    ArrayList<String> businessPhones = new ArrayList<>();
                    ArrayList<String> homePhones = new ArrayList<>();

                    for (CardFieldModel wCardFieldModel : wCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.PHONE)) {
                        if (wCardFieldModel.mValue != null) {

                            if (wCardFieldModel.mSubtype == CardFieldDefs.SUBTYPE.PHONE.WORK && businessPhones.size() < 2) { //辦公室電話
                                businessPhones.add(wCardFieldModel.mValue);
                            } else if (wCardFieldModel.mSubtype == CardFieldDefs.SUBTYPE.PHONE.MOBILE) { //辦公室行動電話
                                tempcontact.setMobilePhone(wCardFieldModel.mValue);
                            } else if (wCardFieldModel.mSubtype == CardFieldDefs.SUBTYPE.PHONE.HOME && homePhones.size() < 2) { //住家電話
                                homePhones.add(wCardFieldModel.mValue);
                            }
                        }
                    }
                    tempcontact.setBusinessPhones(businessPhones);
                    tempcontact.setHomePhones(homePhones);
                }
                //get  url
                if (wCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.WEB).size() > 0) {
                    // Only the WORK URL maps to the business home page.
                    for (CardFieldModel wCardFieldModel : wCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.WEB)) {
                        if (wCardFieldModel.mValue != null) {
                            //OutLook365 業務藍頁
                            if (wCardFieldModel.mSubtype == CardFieldDefs.SUBTYPE.WEB.WORK) {
                                tempcontact.setBusinessHomePage(wCardFieldModel.mValue);
                            }

                        }
                    }
                }
                //get birthday
                if (wCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.BIRTHDAY).size() > 0) {
                    // Unlike insert, an unparsable birthday here sets JSONObject.NULL, while a
                    // null value leaves the field untouched.
                    for (CardFieldModel wCardFieldModel : wCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.BIRTHDAY)) {
                        if (wCardFieldModel.mValue != null) {
                            WCXFModel.WCXFDate date = getWCXFDateByString(wCardFieldModel.mValue);
                            if (date != null)
                                tempcontact.setBirthday(date.getDateString());
                            else
                                tempcontact.setBirthday(JSONObject.NULL);
                        }
                    }
                }
                //get date
                if (wCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.DATE).size() > 0) {
                    // Birthday-subtype DATE entries run last and override the BIRTHDAY field
                    // result.
                    for (CardFieldModel wCardFieldModel : wCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.DATE)) {
                        if (wCardFieldModel.mValue != null && wCardFieldModel.mSubtype == CardFieldDefs.SUBTYPE.DATE.BIRTHDAY) {
                            WCXFModel.WCXFDate date = getWCXFDateByString(wCardFieldModel.mValue);
                            if (date != null)
                                tempcontact.setBirthday(date.getDateString());
                        }else if (wCardFieldModel.mSubtype == CardFieldDefs.SUBTYPE.DATE.BIRTHDAY) {
                            tempcontact.setBirthday(JSONObject.NULL);
                        }
                    }
                }
                //get Note
                if (wCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NOTE).size() > 0) {
                    // Only the final non-null note survives.
                    for (CardFieldModel wCardFieldModel : wCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NOTE)) {
                        if (wCardFieldModel.mValue != null) {
                            tempcontact.setPersonalNotes(wCardFieldModel.mValue);
                        }
                    }
                }
            }
            contactupdatecommands.add(tempcontact);
            // count equals the number of contacts actually queued.
            count++;
        }
        try {
            // Sends the updates in one batch. The returned map is keyed by local id, and the
            // caller compares each value with the stored remote id.
            returnValue = Outlook365OAuthActivity.exportContactsSync(context, contactupdatecommands, filter_remoteids);
        } catch (RecordContentErrorException e) {
            e.printStackTrace();
            if (aHandler != null) {
                Message msg = aHandler.obtainMessage(MESSAGE_OUTLOOK365_ERROR_HAPPENED);
                String errorMessage;
                if (e.getMessage().contains("[Name]")) {
                    errorMessage = e.getMessage().replace("[Name]", "[Company]");
                } else {
                    errorMessage = e.getMessage();
                }
                msg.obj = errorMessage;
                aHandler.sendMessage(msg);
            }
            // Rethrown after the handler message, so HandleRecordUpdate can inspect the message
            // text.
            throw e;
        }
        if (aHandler != null) {
            // arg1 is the share of requested ids that were queued. Two existing cards out of four
            // give 2 * 100 / 4 = 50. Multiplying before dividing keeps integer precision.
            aHandler.obtainMessage(MESSAGE_OUTLOOK365_STEP_COUNT, (count * 100 / total), 0).sendToTarget();
        }
        contactupdatecommands.clear();
        return returnValue;
    }



    /**
     * Reads ISO-like text: "T" becomes a space and "Z" is dropped. So "2020-05-06T08:09:10Z"
     * parses as "2020-05-06 08:09:10" with the date-time pattern, while text with no space, such
     * as "2020-05-06", uses the date-only pattern. Any failure returns null, including null input,
     * whose NullPointerException is caught.
     */
    private static WCXFModel.WCXFDate getWCXFDateByString(String aDate) {
        WCXFModel.WCXFDate returnValue = null;
        String dateText;
        try {
            dateText = aDate.replace("T", " ").replace("Z", "");
            // A new formatter per call avoids sharing a SimpleDateFormat, which is not
            // thread-safe. The formatter is lenient by default, so an out-of-range part such as
            // month 13 rolls forward instead of failing.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            if (!dateText.contains(" ")) {
                // For parsing, a year field of any length other than two is read as a plain
                // number, so this pattern still takes four-digit years.
                sdf = new SimpleDateFormat("yyy-MM-dd");
            }
            // The time is read in the device's default time zone, since the "Z" marker has already
            // been removed.
            Date mDate = sdf.parse(dateText);
            returnValue = getWCXFDate(mDate);
        } catch (Exception e) {
            e.printStackTrace();
            returnValue = null;
        }


        return returnValue;
    }


    /**
     * Converts through the java.util.Date getters, which count years from 1900 and months from 0.
     * 5 March 2021 gives getYear() 121 and getMonth() 2, stored as 2021 and 3. Day, hour, minute
     * and second are copied as they are, in the default time zone.
     */
    private static WCXFModel.WCXFDate getWCXFDate(Date date){
        WCXFModel.WCXFDate newWCXFDate = new WCXFModel.WCXFDate();
        newWCXFDate.mYear = date.getYear() + 1900;
        newWCXFDate.mMonth = date.getMonth() + 1;
        newWCXFDate.mDay = date.getDate();
        newWCXFDate.mHour = date.getHours();
        newWCXFDate.mMinute = date.getMinutes();
        newWCXFDate.mSecond = date.getSeconds();
        return newWCXFDate;
    }

    /**
     * Saves the card locally, pushes it to Outlook 365, and records the outcome on the card's
     * groups. mReserved1 holds the remote contact id: empty means create, otherwise update. Export
     * failures are caught here rather than thrown, so the outcome shows only in the group marks
     * and the saved card.
     */
    public static void HandleRecordUpdate(final Context aContext, final CardModel aCard,
                                          final boolean aIsNewCard, final boolean aIsChangeImage,
                                          final Handler aHandler, final int aFinishMsgId) {


        // Sends only a Create or Update event path, built from the record type of the card's
        // RATING fields.
        PiWikTraceUtil mPiWikTraceUtil = new PiWikTraceUtil();
        mPiWikTraceUtil.setPiwikInfo(aContext);

        ArrayList<String> add_keyids = new ArrayList<>();
        ArrayList<String> add_serverids = new ArrayList<>();

        if (aIsNewCard) {
            // The local save happens before any network call, so the card is stored even if the
            // export fails.
            Card.insertCompletedCard(aContext, aCard, false, aIsNewCard, false);
            boolean isSubscribed = MainActivity.CheckSubscriptionStatus(aContext);
            int iLeftCount = MainActivity.getLeftCardCount(aContext);

            // For a user without a subscription who still has cards left, the evaluation counter
            // is incremented. The read and write sit under PlusNumberTask.SYNOBJ, so another
            // holder of that lock cannot interleave with them and lose an increment.
            if (!isSubscribed && iLeftCount > 0) {

                synchronized (PlusNumberTask.SYNOBJ) {
                    int icount = AppPreferenceManager.getEvaluationStatus(aContext);
                    AppPreferenceManager.setEvaluationStatus(aContext, icount + 1);
                }
            }
        } else {
            Card.updateCompletedCard(aContext, aCard);
        }

        // The batch methods take lists, so the single id is wrapped. The same list serves the
        // insert, the update and the fallback insert.
        add_keyids.add(aCard.mID);

        // Stays false unless a returned remote id confirms the export.
        boolean bOutlook365Result = false;//判斷是否有成功上傳

        //情境1-之前從未上過outlook365
        if (aCard.mReserved1 == null || aCard.mReserved1.isEmpty()) {

            mPiWikTraceUtil.sendTrace(String.format("Save_Card/%1$s/Create",
                    RecordUtil.getRecordType(aContext,
                            aCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.RATING))));

            try {//在Outlook365上建立新的
                // The new remote id is looked up by local card id. Only a non-empty id is stored
                // in mReserved1 and counts as success.
                String newOutlook365ID = insertOutlook365(aContext, add_keyids, aHandler, aFinishMsgId).get(aCard.mID);
                if (newOutlook365ID != null && !newOutlook365ID.isEmpty()) {
                    aCard.mReserved1 = newOutlook365ID;
                    bOutlook365Result = true;
                }
            } catch (Exception | RecordContentErrorException e) {
                e.printStackTrace();
                bOutlook365Result = false;
            }
        } else {

            mPiWikTraceUtil.sendTrace(String.format("Save_Card/%1$s/Update",
                    RecordUtil.getRecordType(aContext,
                            aCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.RATING))));

            // Pairs the single local id with its stored remote id, as updateOutlook365 requires.
            add_serverids.add(aCard.mReserved1);
            try {
                // Success needs the returned id to equal the stored one, ignoring case, and only
                // then is the photo pushed. aContext must be an Activity for the cast. A
                // ClassCastException, or an error thrown by updateProfile, lands in the catch
                // below with the flag still false.
                String remoteid = updateOutlook365(aContext, add_keyids, add_serverids, aHandler, aFinishMsgId).get(aCard.mID);
                if (aCard.mReserved1 != null && !aCard.mReserved1.isEmpty() && remoteid != null && !remoteid.isEmpty() && aCard.mReserved1.equalsIgnoreCase(remoteid)) {
                    updateProfile((Activity) aContext, aCard, false, false, aHandler);//更新大頭貼
                    bOutlook365Result = true;
                }
            } catch (Exception | RecordContentErrorException e) {
                // A message containing entity_is_deleted, in any case, is taken to mean the remote
                // contact is gone. A fresh contact is then created, and its id replaces
                // mReserved1.
                if (e.getMessage().toLowerCase().contains("entity_is_deleted")) {
                    //如果原本就有ID的狀況
                    //情境2-上傳後餐卡被刪除
                    try {//在Outlook365建立新的
                        String newOutlook365ID = insertOutlook365(aContext, add_keyids, aHandler, aFinishMsgId).get(aCard.mID);
                        if (newOutlook365ID != null && !newOutlook365ID.isEmpty()) {
                            aCard.mReserved1 = newOutlook365ID;
                            bOutlook365Result = true;
                        }
                    } catch (Exception | RecordContentErrorException expInsert) {
                        expInsert.printStackTrace();
                        bOutlook365Result = false;
                    }
                } else {
                    // Any other update error is logged, and the card is marked as not uploaded.
                    PPLog.releaseLog("MorganDebug", "無法更新名片到 Salesforce", e);
                    bOutlook365Result = false;
                }
            }

        }

        // On failure the card's groups move to the unuploaded set, and on success to the uploaded
        // set. The card is saved again in both branches so that a newly assigned mReserved1 is
        // persisted.
        if (!bOutlook365Result) {
            //失敗要把資料放入markUnuploaded改make 未上傳的
            CardModelManager.addUnuploaded(aCard.mGroups);
            CardModelManager.removeUploaded(aCard.mGroups);
            Card.updateCompletedCard(aContext, aCard);
        } else {
            CardModelManager.removeUnuploaded(aCard.mGroups);
            CardModelManager.addUploaded(aCard.mGroups);
            Card.updateCompletedCard(aContext, aCard);
        }

        // Listeners on "com.zenvetia.update" receive the changed card id in a one-element String
        // array under "card_modified".
        String modifiedCardIDs[] = new String[1];
        modifiedCardIDs[0] = aCard.mID;

        Intent intent = new Intent();
        intent.setAction("com.zenvetia.update");
        intent.putExtra("card_modified", modifiedCardIDs);

        // Broadcast whether or not the export succeeded, after the final local save.
        aContext.sendBroadcast(intent);

    }

    /**
     * Uploads the card's profile image to its remote contact. It returns quietly when there is no
     * image path or when StringUtil rejects mReserved1, so cards never exported are skipped. Ids
     * and paths go as one-element parallel lists, and a failure is logged and rethrown to the
     * caller.
     */
    public static void updateProfile(final Activity context, final CardModel aCard,
                                     final boolean isSubscriptionMode, final boolean isForceUpload , final Handler handler) throws RecordContentErrorException {
        String mImagePath = ImageManager.getProfileImagePath(aCard.mID);

        PPLog.releaseLog("MorganDebug20190720", "想要更新大頭貼, ID = " + aCard.mReserved1);
        PPLog.releaseLog("MorganDebug20190720", "想要更新大頭貼, 路徑 = " + mImagePath);

        if (mImagePath == null || mImagePath.isEmpty()) {
            return;
        }
        if(!StringUtil.isValid(aCard.mReserved1)){
            return;
        }
        ArrayList<String> remoteids = new ArrayList<>();
        ArrayList<String> new_profiles = new ArrayList<>();
        remoteids.add(aCard.mReserved1);
        new_profiles.add(mImagePath);

        try {
            PPLog.releaseLog("MorganDebug20190720", "進入更新大頭貼的模組");
            // Index 0 of remoteids pairs with index 0 of new_profiles, so both lists must stay the
            // same length.
            Outlook365OAuthActivity.updateContactPhotoSync(remoteids, new_profiles);
            PPLog.releaseLog("MorganDebug20190720", "離開更新大頭貼的模組");
        } catch (RecordContentErrorException e) {
            PPLog.releaseLog("MorganDebug20190720", "更新大頭貼發生問題:" + e.getMessage(), e);
            e.printStackTrace();
            throw e;
        }
    }



}
