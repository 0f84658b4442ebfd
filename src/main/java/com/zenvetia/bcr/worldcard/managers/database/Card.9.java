package com.zenvetia.bcr.worldcard.managers.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.models.card.CardFieldModel;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.models.group.GroupModel;
import com.zenvetia.bcr.worldcard.utilities.DateTimeUtil;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;
import com.zenvetia.ppbasicsupport.PPLog;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.TimeZone;

public class Card extends DatabaseBase {

    /**
     * Converts stored creation, modification and recognition times to UTC, refreshes name and
     * company section titles and rewrites the display job title for every card. Does nothing when
     * mSQL is null.
     */
    public static void upgradeSimpleCards(Context context) {
        long recordCount;
        int stoppedIndex;
        Cursor cursor;
        String sql;
        CardModel cardModel;
        ContentValues cv;

        if (mSQL == null) {
            return;
        }

        recordCount = DatabaseUtils.longForQuery(mSQL, "SELECT COUNT(*) FROM WCCard", null);
        ArrayList<String> cardIDList = new ArrayList<String>();
        stoppedIndex = 0;
        // Walk the card table in pages of 10000 rows
        while (recordCount > 0 && stoppedIndex < recordCount) {
            sql = "SELECT DISTINCT" +
                    " CardID," +
                    " FirstName," +
                    " LastName," +
                    " DisplayCompany," +
                    " FirstNameSectionTitle," +
                    " LastNameSectionTitle," +
                    " CompanySectionTitle," +
                    " CreateTime," +
                    " ModifiedTime," +
                    " DisplayJobTitle" +
                    " FROM WCCard LIMIT " + stoppedIndex + ", " + 10000;

            // The offset advances by 10000 before each query. recordCount is read once, so rows
            // added during the walk beyond that count are not visited.
            stoppedIndex += 10000;

            cursor = mSQL.rawQuery(sql, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String cardID = getStringByColumnName(cursor, "CardID");
                    // A card in several groups appears in several rows, possibly on different
                    // pages. The list is never cleared between pages, so each card is processed
                    // once.
                    if (!cardIDList.contains(cardID)) {
                        cardIDList.add(cardID);
                        cardModel = queryCompletedCard(context, cardID);
                        cv = new ContentValues();
                        // A card with no creation time takes its modification time, which is then
                        // converted like the others.
                        if (cardModel.mCreatedTime == null || cardModel.mCreatedTime.length() == 0) {
                            cardModel.mCreatedTime = cardModel.mModifiedTime;
                        }
                        if (cardModel.mCreatedTime != null && cardModel.mCreatedTime.length() > 0) {
                            try {
                                // Reads the stored time as local time and rewrites it as UTC with
                                // the same pattern. In a UTC+8 default zone, 08:00:00Z becomes
                                // 00:00:00Z. On ParseException the value stays as it was and is
                                // still written.
                                cardModel.mCreatedTime = DateTimeUtil.changeDateFormat(cardModel.mCreatedTime, "yyyy-MM-dd'T'HH:mm:ss'Z'", TimeZone.getDefault(), "yyyy-MM-dd'T'HH:mm:ss'Z'", TimeZone.getTimeZone("UTC"));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            cv.put("CreateTime", cardModel.mCreatedTime);
                        }
                        if (cardModel.mModifiedTime != null && cardModel.mModifiedTime.length() > 0) {
                            try {
                                cardModel.mModifiedTime = DateTimeUtil.changeDateFormat(cardModel.mModifiedTime, "yyyy-MM-dd'T'HH:mm:ss'Z'", TimeZone.getDefault(), "yyyy-MM-dd'T'HH:mm:ss'Z'", TimeZone.getTimeZone("UTC"));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            cv.put("ModifiedTime", cardModel.mModifiedTime);
                        }
                        if (cardModel.mRecognizedTime != null && cardModel.mRecognizedTime.length() > 0) {
                            try {
                                cardModel.mRecognizedTime = DateTimeUtil.changeDateFormat(cardModel.mRecognizedTime, "yyyy-MM-dd'T'HH:mm:ss'Z'", TimeZone.getDefault(), "yyyy-MM-dd'T'HH:mm:ss'Z'", TimeZone.getTimeZone("UTC"));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            cv.put("RecognizedTime", cardModel.mRecognizedTime);
                        }
                        // Titles are recomputed only if at least one valid name has a stored title
                        // shorter than 6 characters. When that holds, titles are recomputed for
                        // every valid name, not just the short ones.
                        if ((StringUtil.isValid(cardModel.mFirstName) && cardModel.mFirstNameSectionTitle != null && cardModel.mFirstNameSectionTitle.length() < 6) ||
                                (StringUtil.isValid(cardModel.mLastName) && cardModel.mLastNameSectionTitle != null && cardModel.mLastNameSectionTitle.length() < 6) ||
                                (StringUtil.isValid(cardModel.mDisplayCompany) && cardModel.mCompanySectionTitle != null && cardModel.mCompanySectionTitle.length() < 6)) {

                            if (StringUtil.isValid(cardModel.mFirstName)) {
                                cv.put("FirstNameSectionTitle", StringUtil.filterNull(CardModelManager.getPhoneticSection(context, cardModel.mFirstName.toCharArray(), Character.MAX_VALUE)));
                            }
                            if (StringUtil.isValid(cardModel.mLastName)) {
                                cv.put("LastNameSectionTitle", StringUtil.filterNull(CardModelManager.getPhoneticSection(context, cardModel.mLastName.toCharArray(), Character.MAX_VALUE)));
                            }
                            if (StringUtil.isValid(cardModel.mDisplayCompany)) {
                                // The company name goes through getTrimCompany before its section
                                // is computed, while first and last names are used as they are.
                                cv.put("CompanySectionTitle", StringUtil.filterNull(CardModelManager.getPhoneticSection(context, CardModelManager.getTrimCompany(cardModel.mDisplayCompany).toCharArray(), Character.MAX_VALUE)));
                            }
                        }

                        if (cardModel.mNormalizedFields.get(3).size() > 0) {
                            // This is the same slot queryCompletedCard reads for the display job
                            // title.
                            cv.put("DisplayJobTitle", StringUtil.filterNull(cardModel.mNormalizedFields.get(3).get(0).mData[6]));
                        }

                        // Cards with nothing to change are not updated.
                        if (cv.size() > 0) {
                            mSQL.update("WCCard", cv, "CardID=?", new String[]{String.valueOf(cardID)});
                        }
                    }
                }
                cursor.close();
            }
        }
    }

    /**
     * Loads a card with its groups and fields, pairs e-mail, department and job title fields into
     * combined entries, and derives display name, company and job title. Returns an empty model
     * when mSQL is null.
     */
    public static CardModel queryCompletedCard(final Context context, final String cardID) {
        boolean isSimpleComplete = false;
        CardModel cardModel = new CardModel(context);

        if (mSQL == null) {
            return cardModel;
        }

        Cursor cursor = mSQL.rawQuery("SELECT * FROM WCCard WHERE CardID=?", new String[]{String.valueOf(cardID)});
        if (cursor != null) {
            // WCCard can hold several rows per CardID, one per group. The first row fills the card
            // fields and every row adds a group.
            while (cursor.moveToNext()) {
                // If no row matches, this flag stays false, so fields and display values are never
                // loaded and a blank model is returned.
                if (!isSimpleComplete) {
                    querySimpleCard(cardModel, context, cursor);
                    isSimpleComplete = true;
                }

                GroupModel groupModel = new GroupModel();
                groupModel.mID = cursor.getInt(cursor.getColumnIndex("GroupID"));

                // If the group row is missing, the group is still added with only its ID.
                Cursor cursorGroup = mSQL.rawQuery("SELECT * FROM WCGroup WHERE GroupID='" + groupModel.mID + "'", null);
                if (cursorGroup != null) {
                    if (cursorGroup.moveToFirst()) {
                        groupModel.mName = cursorGroup.getString(cursorGroup.getColumnIndex("GroupName"));
                        groupModel.mNameExt = cursorGroup.getString(cursorGroup.getColumnIndex("GroupNameExt"));
                    }
                    cursorGroup.close();
                }
                cardModel.mGroups.add(groupModel);
            }
            cursor.close();
        }

        if (isSimpleComplete) {
            ArrayList<CardFieldModel> fieldList = new ArrayList<CardFieldModel>();
            ArrayList<CardFieldModel> fieldListTemp = new ArrayList<CardFieldModel>();
            ArrayList<CardFieldModel> emailFieldList = new ArrayList<CardFieldModel>();
            ArrayList<CardFieldModel> departmentFieldList = new ArrayList<CardFieldModel>();
            ArrayList<CardFieldModel> jobTitleFieldList = new ArrayList<CardFieldModel>();
            ArrayList<CardFieldModel> phoneFieldList = new ArrayList<CardFieldModel>();
            ArrayList<CardFieldModel> imFieldList = new ArrayList<>();

            CardFieldModel lastField = new CardFieldModel();

            // Looks up fields by the ID loaded into the model, not by the cardID argument.
            cursor = mSQL.rawQuery("SELECT * FROM WCCardField WHERE CardID=?", new String[]{String.valueOf(cardModel.mID)});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    CardFieldModel cardFieldModel = queryField(cursor);

                    // Phones, e-mails, departments, job titles and subtype 1001 type 10 fields are
                    // held back and appended later in a fixed order. All other types go straight
                    // into fieldList.
                    switch (cardFieldModel.mType) {
                        case 6:
                        {
                            phoneFieldList.add(cardFieldModel);
                        }
                        break;

                        case 3:
                        {
                            // Fill in a missing country name from the country code
                            if (!StringUtil.isValid(cardFieldModel.mData[4]) && StringUtil.isValid(cardFieldModel.mData[5])) {
                                String countryCode = cardFieldModel.mData[5];
                                cardFieldModel.mData[4] = CardModelManager.getCountryNameByCode(context, countryCode, -1);
                            }
                            // The full address is combined after the country fill-in, so it
                            // includes the filled name.
                            cardFieldModel.mValue = CardModelManager.getCombinedFullAddress(cardFieldModel.mData);
                            fieldList.add(cardFieldModel);
                        }
                        break;

                        case 2:
                        {
                            emailFieldList.add(cardFieldModel);
                        }
                        break;

                        case 1:
                        {
                            String url = cardFieldModel.mData[8];
                            // Only the first type 1 field with a valid URL in mData[8] is taken,
                            // because lastField.mValue is valid after that. It is appended at the
                            // end as a main type 105 field.
                            if (!StringUtil.isValid(lastField.mValue) && StringUtil.isValid(url)) {
                                lastField.mValue = url;
                                lastField.mSource = cardFieldModel.mSource;
                            }
                            fieldList.add(cardFieldModel);
                        }
                        break;

                        case 4:
                        {
                            departmentFieldList.add(cardFieldModel);
                        }
                        break;

                        case 5:
                        {
                            jobTitleFieldList.add(cardFieldModel);
                        }
                        break;

                        case 10:
                        {
                            if (cardFieldModel.mSubtype == 1001){
                                imFieldList.add(cardFieldModel);
                            } else {
                                fieldList.add(cardFieldModel);
                            }

                        }
                        break;

                        default:
                            fieldList.add(cardFieldModel);
                            break;
                    }
                }
                cursor.close();

                // Pair e-mail, department and job title fields by their shared key in mData[10]
                boolean sameAmount = true;
                for (CardFieldModel email : emailFieldList) {
                    if (!StringUtil.isValid(email.mData[10])) {
                        // One field without a key abandons key matching for all three lists, and
                        // the department and job title loops are then skipped.
                        sameAmount = false;
                        break;
                    }
                    boolean sameEmail = false;
                    for (CardFieldModel fieldModelTemp : fieldListTemp) {
                        if (email.mData[10].equals(fieldModelTemp.mData[10])) {
                            sameEmail = true;
                            fieldModelTemp.mSource = email.mSource;
                            fieldModelTemp.mIsMain = email.mIsMain;
                            fieldModelTemp.mData[0] = String.valueOf(email.mID);
                            fieldModelTemp.mData[1] = email.mValue;
                            fieldModelTemp.mData[2] = email.mData[0];
                            fieldModelTemp.mSyncData[0] = email.mSyncData[0];
                            break;
                        }
                    }
                    if (!sameEmail) {
                        CardFieldModel cardFieldModel = new CardFieldModel();
                        cardFieldModel.mCardID = cardID;
                        cardFieldModel.mSource = email.mSource;
                        cardFieldModel.mType = 100;
                        cardFieldModel.mIsMain = email.mIsMain;
                        cardFieldModel.mData[0] = String.valueOf(email.mID);
                        cardFieldModel.mData[1] = email.mValue;
                        cardFieldModel.mData[2] = email.mData[0];
                        cardFieldModel.mData[10] = email.mData[10];
                        cardFieldModel.mValueType = 4;
                        cardFieldModel.mSyncData[0] = email.mSyncData[0];
                        fieldListTemp.add(cardFieldModel);
                    }
                }

                if (sameAmount) {
                    for (CardFieldModel department : departmentFieldList) {
                        if (!StringUtil.isValid(department.mData[10])) {
                            sameAmount = false;
                            break;
                        }
                        boolean sameDepartment = false;
                        for (CardFieldModel fieldModelTemp : fieldListTemp) {
                            if (department.mData[10].equals(fieldModelTemp.mData[10])) {
                                sameDepartment = true;
                                fieldModelTemp.mData[3] = String.valueOf(department.mID);
                                fieldModelTemp.mData[4] = department.mValue;
                                fieldModelTemp.mDepartmentSyncData[0] = department.mSyncData[0];
                                break;
                            }
                        }
                        if (!sameDepartment) {
                            CardFieldModel cardFieldModel = new CardFieldModel();
                            cardFieldModel.mCardID = cardID;
                            cardFieldModel.mSource = department.mSource;
                            cardFieldModel.mType = 100;
                            cardFieldModel.mData[3] = String.valueOf(department.mID);
                            cardFieldModel.mData[4] = department.mValue;
                            cardFieldModel.mData[10] = department.mData[10];
                            cardFieldModel.mValueType = 4;
                            cardFieldModel.mDepartmentSyncData[0] = department.mSyncData[0];
                            fieldListTemp.add(cardFieldModel);
                        }
                    }
                }

                if (sameAmount) {
                    for (CardFieldModel jobTitle : jobTitleFieldList) {
                        if (!StringUtil.isValid(jobTitle.mData[10])) {
                            sameAmount = false;
                            break;
                        }
                        boolean sameJobTitle = false;
                        for (CardFieldModel fieldModelTemp : fieldListTemp) {
                            if (jobTitle.mData[10].equals(fieldModelTemp.mData[10])) {
                                sameJobTitle = true;
                                fieldModelTemp.mData[5] = String.valueOf(jobTitle.mID);
                                fieldModelTemp.mData[6] = jobTitle.mValue;
                                fieldModelTemp.mJobTitleSyncData[0] = jobTitle.mSyncData[0];
                                break;
                            }
                        }
                        if (!sameJobTitle) {
                            CardFieldModel cardFieldModel = new CardFieldModel();
                            cardFieldModel.mCardID = cardID;
                            cardFieldModel.mSource = jobTitle.mSource;
                            cardFieldModel.mType = 100;
                            cardFieldModel.mData[5] = String.valueOf(jobTitle.mID);
                            cardFieldModel.mData[6] = jobTitle.mValue;
                            cardFieldModel.mData[10] = jobTitle.mData[10];
                            cardFieldModel.mValueType = 4;
                            cardFieldModel.mJobTitleSyncData[0] = jobTitle.mSyncData[0];
                            fieldListTemp.add(cardFieldModel);
                        }
                    }
                }

                // Without usable keys, pair the fields by position instead
                if (!sameAmount) {
                    // Reached when any e-mail, department or job title lacks a key in mData[10].
                    // Everything built by key is dropped and rebuilt by position, so the i-th
                    // e-mail, i-th department and i-th job title share one entry. With 2 e-mails
                    // and 3 departments the result has 3 entries, the last holding only a
                    // department.
                    fieldListTemp.clear();
                    int index = 0;
                    for (CardFieldModel email : emailFieldList) {
                        if (index < fieldListTemp.size()) {
                            CardFieldModel cardFieldModel = fieldListTemp.get(index);
                            cardFieldModel.mSource = email.mSource;
                            cardFieldModel.mIsMain = email.mIsMain;
                            cardFieldModel.mData[0] = String.valueOf(email.mID);
                            cardFieldModel.mData[1] = email.mValue;
                            cardFieldModel.mData[2] = email.mData[0];
                            cardFieldModel.mSyncData[0] = email.mSyncData[0];
                        } else {
                            CardFieldModel cardFieldModel = new CardFieldModel();
                            cardFieldModel.mCardID = cardID;
                            // Entries started by an e-mail here take source 0 instead of the
                            // e-mail's source.
                            cardFieldModel.mSource = 0;
                            cardFieldModel.mType = 100;
                            cardFieldModel.mIsMain = email.mIsMain;
                            cardFieldModel.mData[0] = String.valueOf(email.mID);
                            cardFieldModel.mData[1] = email.mValue;
                            cardFieldModel.mData[2] = email.mData[0];
                            // The new key is the card ID with the position appended, so card "42"
                            // at index 1 gets "421".
                            cardFieldModel.mData[10] = cardID + String.valueOf(index);
                            cardFieldModel.mValueType = 4;
                            cardFieldModel.mSyncData[0] = email.mSyncData[0];
                            fieldListTemp.add(cardFieldModel);
                        }
                        index++;
                    }
                    index = 0;
                    for (CardFieldModel department : departmentFieldList) {
                        if (index < fieldListTemp.size()) {
                            CardFieldModel cardFieldModel = fieldListTemp.get(index);
                            cardFieldModel.mData[3] = String.valueOf(department.mID);
                            cardFieldModel.mData[4] = department.mValue;
                            cardFieldModel.mDepartmentSyncData[0] = department.mSyncData[0];
                        } else {
                            CardFieldModel cardFieldModel = new CardFieldModel();
                            cardFieldModel.mCardID = cardID;
                            cardFieldModel.mSource = department.mSource;
                            cardFieldModel.mType = 100;
                            cardFieldModel.mData[3] = String.valueOf(department.mID);
                            cardFieldModel.mData[4] = department.mValue;
                            cardFieldModel.mData[10] = cardID + String.valueOf(index);
                            cardFieldModel.mValueType = 4;
                            cardFieldModel.mDepartmentSyncData[0] = department.mSyncData[0];
                            fieldListTemp.add(cardFieldModel);
                        }
                        index++;
                    }
                    index = 0;
                    for (CardFieldModel jobTitle : jobTitleFieldList) {
                        if (index < fieldListTemp.size()) {
                            CardFieldModel cardFieldModel = fieldListTemp.get(index);
                            cardFieldModel.mData[5] = String.valueOf(jobTitle.mID);
                            cardFieldModel.mData[6] = jobTitle.mValue;
                            cardFieldModel.mJobTitleSyncData[0] = jobTitle.mSyncData[0];
                        } else {
                            CardFieldModel cardFieldModel = new CardFieldModel();
                            cardFieldModel.mCardID = cardID;
                            cardFieldModel.mSource = jobTitle.mSource;
                            cardFieldModel.mType = 100;
                            cardFieldModel.mData[5] = String.valueOf(jobTitle.mID);
                            cardFieldModel.mData[6] = jobTitle.mValue;
                            cardFieldModel.mData[10] = cardID + String.valueOf(index);
                            cardFieldModel.mValueType = 4;
                            cardFieldModel.mJobTitleSyncData[0] = jobTitle.mSyncData[0];
                            fieldListTemp.add(cardFieldModel);
                        }
                        index++;
                    }
                }

                // Combined entries follow the fields already collected. Phones, IM fields and the
                // URL field come after them.
                fieldList.addAll(fieldListTemp);

                CardModelManager.addPhoneFieldsInOrder(phoneFieldList, fieldList);

                // The first type 10 field with subtype 1001 becomes the main type 104 field with
                // subtype 0 and order 0. The rest keep type 10 and get subtype 1003.
                for (int i = 0; i < imFieldList.size(); i++) {
                    CardFieldModel fieldModel = imFieldList.get(i);
                    if (i == 0) {
                        fieldModel.mType = 104;
                        fieldModel.mSubtype = 0;
                        fieldModel.mOrder = 0;
                        fieldModel.mIsMain = true;
                    } else {
                        fieldModel.mSubtype = 1003;
                    }
                }
                fieldList.addAll(imFieldList);

                if (StringUtil.isValid(lastField.mValue)) {
                    lastField.mCardID = cardID;
                    lastField.mType = 105;
                    lastField.mSubtype = 0;
                    lastField.mOrder = 0;
                    lastField.mIsMain = true;
                    fieldList.add(lastField);
                }

            }

            cardModel.mNormalizedFields = CardModelManager.createNormalizedFields(context, fieldList);

            if (cardModel.mNormalizedFields.get(0).size() > 0) {
                cardModel.mFirstName = cardModel.mNormalizedFields.get(0).get(0).mData[1];
                cardModel.mLastName = cardModel.mNormalizedFields.get(0).get(0).mData[3];

                cardModel.mDisplayName = CardModelManager.getCombinedFullName(context,
                        cardModel.mFirstName, cardModel.mNormalizedFields.get(0).get(0).mData[2], cardModel.mLastName);
            }
            // Company and job title come from the first entry of normalized list 3. Without one,
            // both are set to empty.
            if (cardModel.mNormalizedFields.get(3).size() > 0) {
                cardModel.mDisplayCompany = cardModel.mNormalizedFields.get(3).get(0).mData[1];
                cardModel.mDisplayJobTitle = cardModel.mNormalizedFields.get(3).get(0).mData[6];
            } else {
                cardModel.mDisplayCompany = "";
                cardModel.mDisplayJobTitle = "";
            }
            PPLog.debugLog("BorisDebug", "cardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ADDRESS).size() = " + cardModel.mNormalizedFields.get(4).size());
            // Display address and GPS are cleared only when there is no address field. Otherwise
            // they keep what the model already holds.
            if (cardModel.mNormalizedFields.get(4).size() <= 0) {
                cardModel.mDisplayAddress = "";
                cardModel.mDisplayGPS = "";
            }
        }

        return cardModel;
    }

    /*
     * Sets the card's display address from its main address field, or from its first address field
     * when none is marked main, and writes it to the card table.
     */
    public static CardModel updateDisplayAddressByAddressField(final Context context, String cardID) {
        CardModel cardModel = new CardModel(context);

        if (mSQL == null) {
            return cardModel;
        }

        Cursor cursor = mSQL.rawQuery("SELECT * FROM WCCardField WHERE CardID=? AND FieldType='3'", new String[]{String.valueOf(cardID)});
        // If the query yields no cursor, nothing is written and a blank model is returned.
        if (cursor != null) {
            CardFieldModel addressModelTarget = null;
            CardFieldModel addressModelAnyway = null;
            if (cursor.moveToFirst()){
                CardFieldModel firstCardFieldModel = queryField(cursor);
                // A main first row is used at once. Otherwise it is kept as a fallback and the
                // remaining rows are scanned for a MainField above 0.
                if (firstCardFieldModel != null && firstCardFieldModel.mIsMain) {
                    addressModelTarget = firstCardFieldModel;
                } else {
                    addressModelAnyway = firstCardFieldModel;
                    while (cursor.moveToNext()) {
                        int mainField = cursor.getInt(cursor.getColumnIndex("MainField"));
                        if (mainField > 0) {
                            addressModelTarget = queryField(cursor);
                            break;
                        }
                    }
                }
            }
            cursor.close();

            ContentValues cv = new ContentValues();
            if (addressModelTarget != null) {
                cardModel.mDisplayAddress = StringUtil.filterNull(CardModelManager.getMapSearchableAddress(addressModelTarget.mData));
                cardModel.mDisplayGPS = "";

                cv.put("DisplayAddress", cardModel.mDisplayAddress);
                cv.put("DisplayGPS", cardModel.mDisplayGPS);
                // Reserved1 and Reserved2 come from the freshly built model, not from the stored
                // row, so every update here overwrites them.
                cv.put("Reserved1", cardModel.mReserved1);
                cv.put("Reserved2", cardModel.mReserved2);

                mSQL.update("WCCard", cv, "CardID=?", new String[]{String.valueOf(cardID)});

            } else if (addressModelAnyway != null) {
                cardModel.mDisplayAddress = StringUtil.filterNull(CardModelManager.getMapSearchableAddress(addressModelAnyway.mData));
                cardModel.mDisplayGPS = "";

                cv.put("DisplayAddress", cardModel.mDisplayAddress);
                cv.put("DisplayGPS", cardModel.mDisplayGPS);
                cv.put("Reserved1", cardModel.mReserved1);
                cv.put("Reserved2", cardModel.mReserved2);

                mSQL.update("WCCard", cv, "CardID=?", new String[]{String.valueOf(cardID)});

            } else {
                // With no address field, the display address is still cleared in the table.
                cardModel.mDisplayAddress = "";
                cardModel.mDisplayGPS = "";

                cv.put("DisplayAddress", cardModel.mDisplayAddress);
                cv.put("DisplayGPS", cardModel.mDisplayGPS);
                cv.put("Reserved1", cardModel.mReserved1);
                cv.put("Reserved2", cardModel.mReserved2);

                mSQL.update("WCCard", cv, "CardID=?", new String[]{String.valueOf(cardID)});
            }
        }
        return cardModel;
    }

}
