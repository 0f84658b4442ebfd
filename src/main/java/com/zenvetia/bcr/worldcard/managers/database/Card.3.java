package com.zenvetia.bcr.worldcard.managers.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.VersionManager;
import com.zenvetia.bcr.worldcard.models.card.CardFieldModel;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.models.group.GroupModel;
import com.zenvetia.bcr.worldcard.utilities.AddressUtil;
import com.zenvetia.bcr.worldcard.utilities.DateTimeUtil;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;
import com.zenvetia.bcr.worldcard.utilities.SyncUtil;
import com.zenvetia.lite.JNISDK_LITE;
import com.zenvetia.ppbasicsupport.PPLog;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Static helpers that write a card, its field rows and its group rows in one pass.
 */
public class Card extends DatabaseBase {

    /**
     * Returns false when there is no database. Any failed field or card insert marks the result
     * false, but the remaining rows are still written. The card's display, name, time and ID
     * fields are updated in place.
     */
    public static boolean insertCompletedCard(Context aContext, final CardModel aCard, boolean aIsImport, boolean aIsNewCard, boolean aIsSync) {
        if ( mSQL != null ) {
            // Field IDs are handed out by incrementing this value. It is read once, so every field
            // of this card gets a consecutive ID above the current maximum.
            int maxFieldID = getMaxFieldID();

            VersionManager.getLiteLanguage(aContext);
            VersionManager.getBuyAccount(aContext);


            // Outside sync, a new card uses its raw ID as the encoded ID. An existing card gets
            // the 22-char JNI encoding. String.valueOf keeps the whole array, including any unused
            // trailing chars.
            if (aIsSync == false) {
                aCard.mEncodedID = aCard.mID;
                if (aIsNewCard == false) {
                    char[] encodedID = new char[22];
                    JNISDK_LITE.EncodeID( aCard.mID.toCharArray(), aCard.mID.length(), encodedID);
                    aCard.mEncodedID = String.valueOf(encodedID);
                }
            }

            // Copy the main remark into every name field
            if (aCard.mNormalizedFields.get(9).size() > 0) {
                // Stays empty when no main remark has a non-empty value, so name fields then get
                // "" in slot 8. The first non-empty main remark wins. This check runs on the
                // incoming mIsMain flags, before the loop below reassigns them.
                String remarkValue = "";
                Iterator<CardFieldModel> iter1 = aCard.mNormalizedFields.get(9).iterator();
                while (iter1.hasNext()) {
                    CardFieldModel remarkField = iter1.next();
                    if (true == remarkField.mIsMain) {
                        if (!StringUtil.equalsIgnoreCase("", remarkField.mValue)) {
                            remarkValue = remarkField.mValue;
                            break;
                        }
                    }
                }

                Iterator<CardFieldModel> iter2 = aCard.mNormalizedFields.get(0).iterator();
                while (iter2.hasNext()) {
                    CardFieldModel nameField = iter2.next();
                    nameField.mData[8] = remarkValue;
                }
            }

            ArrayList<CardFieldModel> currentCardFieldList = new ArrayList<CardFieldModel>();
            boolean isHideFieldFound = false;
            boolean isInsertSucceed = true;
            int syncDataCurrentFieldCount = 0;
            for (int cateIdx = 0; cateIdx < aCard.mNormalizedFields.size(); cateIdx++) {
                ArrayList<CardFieldModel> fields = aCard.mNormalizedFields.get(cateIdx);

                int fieldCategory = CardModelManager.getFieldTypeByNormalizedFieldsOrdinal(cateIdx);

                for (int fieldIdx = 0; fieldIdx < fields.size(); fieldIdx++) {
                    CardFieldModel field = fields.get(fieldIdx);
                    field.mCardID = aCard.mID;
                    // Order and main flag are rebuilt from list position, so the first field of
                    // each category is always the main one.
                    field.mOrder = fieldIdx;  // update order
                    field.mIsMain = (field.mOrder == 0) ? true : false;

                    if (field.mType == 1 ||
                            field.mType == 3 ||
                            field.mType == 100) {
                        String value = "";
                        for (int index = 0; index < 13; index++) {
                            if (!StringUtil.isValid(value))
                                value = StringUtil.filterNull(field.mData[index]);
                        }
                    } else {
                        StringUtil.filterNull(field.mValue);
                    }

                    if (fieldCategory == 1) {
                        // Every type-1 name field overwrites first and last name. Only the main
                        // one sets the display name and section titles.
                        updateDisplayNameByNameField(aContext, aCard, field, field.mIsMain);

                        maxFieldID++;
                        field.mID = maxFieldID;
                        // mID is a String, so this concatenates rather than adds. For mID "C7" and
                        // counter 4 the sync ID is "C74". The counter is shared across all
                        // categories of the card.
                        field.mSyncData[0] = aCard.mID + syncDataCurrentFieldCount;
                        syncDataCurrentFieldCount++;
                        currentCardFieldList.add(field);
                        // A failed insert does not stop the loop. It only makes the final result
                        // false.
                        if (true != insertField(field)) {
                            isInsertSucceed = false;
                        }
                    } else if (fieldCategory == 3) {
                        // Addresses holding only a country are skipped
                        if (false == AddressUtil.CheckAddressFieldOnlyCountry(field))
                        {
                            // Only the main address sets the display address here. The GPS text is
                            // always cleared.
                            if (true == field.mIsMain)
                            {
                                aCard.mDisplayAddress = CardModelManager.getMapSearchableAddress(field.mData);
                                aCard.mDisplayGPS = "";
                            }

                            maxFieldID++;
                            field.mID = maxFieldID;
                            field.mSyncData[0] = aCard.mID + syncDataCurrentFieldCount;
                            syncDataCurrentFieldCount++;
                            currentCardFieldList.add(field);
                            if (true != insertField(field)) {
                                isInsertSucceed = false;
                            }
                        }
                    } else if (fieldCategory == 100) {
                        // Only the main organization updates the display company.
                        if (field.mIsMain) {
                            updateDisplayCompanyByOrganizationField(aContext, aCard, field);
                        }

                        // Shared key that ties the company, department and title rows back to one
                        // organization entry. For mID "C7" at order 2 it is "C72".
                        String companyUniqueFieldID = aCard.mID + String.valueOf(field.mOrder);

                        // Add company field
                        CardFieldModel companyField = new CardFieldModel();
                        companyField.mCardID = aCard.mID;
                        maxFieldID++;
                        companyField.mID = maxFieldID;
                        companyField.mSource = field.mSource;
                        companyField.mType = 2;
                        companyField.mOrder = field.mOrder;
                        companyField.mIsMain = field.mIsMain;
                        companyField.mRect = field.mRect;
                        companyField.mValue = field.mData[1];
                        companyField.mData[0] = field.mData[2];
                        companyField.mData[10] = companyUniqueFieldID;
                        companyField.mValueType = 4;
                        // The organization field keeps the sync IDs of its three generated rows in
                        // slots 0 to 2. This uses three counter values, e.g. "C74", "C75", "C76".
                        field.mSyncData[0] = aCard.mID + syncDataCurrentFieldCount;
                        syncDataCurrentFieldCount++;
                        companyField.mSyncData[0] = field.mSyncData[0];

                        if (true != insertField(companyField)) {
                            isInsertSucceed = false;
                        }
                        // Slots 0, 3 and 5 of the organization field hold the row IDs of the
                        // generated company, department and title fields. Only the organization
                        // field itself goes to the batch list, not through insertField.
                        field.mData[0] = String.valueOf(companyField.mID);

                        // Add department field
                        CardFieldModel departmentField = new CardFieldModel();
                        departmentField.mCardID = aCard.mID;
                        maxFieldID++;
                        departmentField.mID = maxFieldID;
                        departmentField.mSource = field.mSource;
                        departmentField.mType = 4;
                        departmentField.mOrder = field.mOrder;
                        departmentField.mIsMain = field.mIsMain;
                        departmentField.mRect = field.mDepartmentRect;
                        departmentField.mValue = field.mData[4];
                        departmentField.mData[10] = companyUniqueFieldID;
                        departmentField.mValueType = 1;
                        field.mSyncData[1] = aCard.mID + syncDataCurrentFieldCount;
                        syncDataCurrentFieldCount++;
                        departmentField.mSyncData[0] = field.mSyncData[1];
                        if (true != insertField(departmentField)) {
                            isInsertSucceed = false;
                        }
                        field.mData[3] = String.valueOf(departmentField.mID);


                        // Add title field
                        CardFieldModel titleField = new CardFieldModel();
                        titleField.mCardID = aCard.mID;
                        maxFieldID++;
                        titleField.mID = maxFieldID;
                        titleField.mSource = field.mSource;
                        titleField.mType = 5;
                        titleField.mOrder = field.mOrder;
                        titleField.mIsMain = field.mIsMain;
                        titleField.mRect = field.mJobTitleRect;
                        titleField.mValue = field.mData[6];
                        titleField.mData[10] = companyUniqueFieldID;
                        titleField.mValueType = 1;
                        field.mSyncData[2] = aCard.mID + syncDataCurrentFieldCount;
                        syncDataCurrentFieldCount++;
                        titleField.mSyncData[0] = field.mSyncData[2];
                        if (true != insertField(titleField)) {
                            isInsertSucceed = false;
                        }
                        currentCardFieldList.add(field);

                        field.mData[5] = String.valueOf(titleField.mID);
                    } else if (fieldCategory == 102) {
                        // Hide field
                        if (null != field.mData[0] &&
                                (0 == field.mData[0].compareToIgnoreCase("[ppext1]"))) {

                            // Membership in groups 2 and 3 is folded into the hide field value.
                            // The existing value is parsed and then rebuilt.
                            boolean isInGroup2 = false;
                            boolean isInGroup3 = false;
                            for(GroupModel group : aCard.mGroups) {
                                if (2 == group.mID) {
                                    isInGroup2 = true;
                                } else if (3 == group.mID) {
                                    isInGroup3 = true;
                                }
                            }
                            // An existing hide field keeps its ID. Only -1 gets a fresh one.
                            if (field.mID == -1) {
                                maxFieldID++;
                                field.mID = maxFieldID;
                            }

                            field.mValue = SyncUtil.getHideField(aCard, isInGroup2, isInGroup3, SyncUtil.parserHideFieldInfo(field.mValue));


                            if (true != insertField(field)) {
                                isInsertSucceed = false;
                            }

                            isHideFieldFound = true;
                        } else {
                            // Hide-category fields without the "[ppext1]" marker are stored
                            // unchanged, with no new ID or sync ID.
                            if (true != insertField(field)) {
                                isInsertSucceed = false;
                            }
                        }
                    } else if (fieldCategory == 10 || fieldCategory == 104) {
                        maxFieldID++;
                        field.mID = maxFieldID;
                        // Categories 10 and 104 are both stored as type 10, subtype 1001.
                        field.mType = 10;
                        field.mSubtype = 1001;
                        field.mSyncData[0] = aCard.mID + syncDataCurrentFieldCount;
                        syncDataCurrentFieldCount++;
                        if (true != insertField(field)) {
                            isInsertSucceed = false;
                        }

                        currentCardFieldList.add(field);
                    } else if (fieldCategory >= 15 && fieldCategory <= 19) {
                        maxFieldID++;
                        field.mID = maxFieldID;
                        // For categories 15 to 19 the stored type is the category itself.
                        field.mType = fieldCategory;
                        field.mSyncData[0] = aCard.mID + syncDataCurrentFieldCount;
                        syncDataCurrentFieldCount++;
                        if (true != insertField(field)) {
                            isInsertSucceed = false;
                        }
                    }
                    else {
                        maxFieldID++;
                        field.mID = maxFieldID;

                        if (fieldCategory == 6) {
                            PPLog.traceLog("DevDebug20190715", "要儲存電話, 子型態是 " + field.mSubtype);
                            PPLog.traceLog("DevDebug20190715", "要儲存電話, 內容是 " + field.mValue);
                            PPLog.traceLog("DevDebug20190715", "要儲存電話, ID是 " + field.mID);
                        }

                        field.mSyncData[0] = aCard.mID + syncDataCurrentFieldCount;
                        syncDataCurrentFieldCount++;
                        // Of the remaining categories, only these are also queued for the batch
                        // table.
                        if (7 == fieldCategory ||
                                14 == fieldCategory ||
                                9 == fieldCategory ||
                                6 == fieldCategory ||
                                8 == fieldCategory) {
                            currentCardFieldList.add(field);
                        }

                        if (true != insertField(field)) {
                            isInsertSucceed = false;
                        }
                    }
                } // for fieldIdx
            }// for cateIdx

            // Insert a new hide field when the card has none
            if (false == isHideFieldFound) {
                // Guarantees every card gets exactly one "[ppext1]" hide field, built with an
                // empty parsed info string.
                CardFieldModel field = new CardFieldModel();
                field.mCardID = aCard.mID;
                // No ID is allocated after this point, so maxFieldID itself is not advanced.
                field.mID = maxFieldID +1;
                field.mSource = 0;
                field.mType = 102;
                field.mOrder = 0;
                field.mIsMain = true;
                field.mValueType = 1;

                boolean isInGroup2 = false;
                boolean isInGroup3 = false;
                for(GroupModel group : aCard.mGroups) {
                    if (2 == group.mID) {
                        isInGroup2 = true;
                    } else if (3 == group.mID) {
                        isInGroup3 = true;
                    }
                }
                field.mValue = SyncUtil.getHideField(aCard, isInGroup2, isInGroup3, "");
                field.mData[0] = "[ppext1]";

                if (true != insertField(field)) {
                    isInsertSucceed = false;
                }
            }

            // These values come from the first field of list 0 and replace whatever the loop set.
            // An empty list clears the names and both name section titles.
            if (aCard.mNormalizedFields.get(0).size() > 0) {
                aCard.mFirstName = aCard.mNormalizedFields.get(0).get(0).mData[1];
                aCard.mLastName = aCard.mNormalizedFields.get(0).get(0).mData[3];
                aCard.mDisplayName = CardModelManager.getCombinedFullName(
                        aContext,
                        aCard.mFirstName,
                        aCard.mNormalizedFields.get(0).get(0).mData[2],
                        aCard.mLastName);
            }
            else {
                aCard.mDisplayName = "";
                aCard.mFirstName = "";
                aCard.mLastName = "";

                aCard.mFirstNameSectionTitle = "";
                aCard.mLastNameSectionTitle = "";
            }


            // Company and job title come from slots 1 and 6 of the first field in list 3. This is
            // the same layout the organization field uses.
            if (aCard.mNormalizedFields.get(3).size() > 0) {
                aCard.mDisplayCompany = aCard.mNormalizedFields.get(3).get(0).mData[1];
                aCard.mDisplayJobTitle = aCard.mNormalizedFields.get(3).get(0).mData[6];
            }
            else {
                aCard.mDisplayCompany = "";
                aCard.mDisplayJobTitle = "";

                aCard.mCompanySectionTitle = "";
            }

            // This overrides the display address set in the loop. It uses the first field of list
            // 4, or "" when that list is empty.
            if (aCard.mNormalizedFields.get(4).size() > 0) {
                aCard.mDisplayAddress = CardModelManager.getMapSearchableAddress(aCard.mNormalizedFields.get(4).get(0).mData);
            }
            else {
                aCard.mDisplayAddress = "";
            }

            PPLog.debugLog("DevDebug", "2 clear aCard.mReserved1");

            // GPS text is always stored empty.
            aCard.mDisplayGPS = "";

            // The modified time is always reset to now. The created time is only filled in when it
            // is missing or empty.
            aCard.mModifiedTime = DateTimeUtil.convertUnixTimeToString(DateTimeUtil.getCurrentUnixTime(), "yyyy-MM-dd'T'HH:mm:ss'Z'");

            if (aCard.mCreatedTime == null || aCard.mCreatedTime.length() == 0)
                aCard.mCreatedTime = aCard.mModifiedTime;

            ContentValues values = new ContentValues();

            values.put("CardID", aCard.mID);
            values.put("DisplayName", aCard.mDisplayName);
            values.put("FirstName", aCard.mFirstName);
            values.put("LastName", aCard.mLastName);
            values.put("DisplayCompany", aCard.mDisplayCompany);
            values.put("DisplayAddress", aCard.mDisplayAddress);
            values.put("DisplayGPS", aCard.mDisplayGPS);
            values.put("FirstNameSectionTitle", aCard.mFirstNameSectionTitle);
            values.put("LastNameSectionTitle", aCard.mLastNameSectionTitle);
            values.put("CompanySectionTitle", aCard.mCompanySectionTitle);
            values.put("CreateTime", aCard.mCreatedTime);
            values.put("ModifiedTime", aCard.mModifiedTime);
            values.put("RecognizedTime", aCard.mRecognizedTime);
            values.put("FrontRecogLang", aCard.mFrontRecognizedLang);
            values.put("RearRecogLang", aCard.mRearRecognizedLang);
            values.put("LastAction", aCard.mLastAction);
            values.put("LastActionTime", aCard.mLastActionTime);
            values.put("DisplayJobTitle", aCard.mDisplayJobTitle);
            values.put("RawContactID", aCard.mRawContactID);
            values.put("Reserved1", aCard.mReserved1);
            values.put("Reserved2", aCard.mReserved2);

            // One card row per group
            if (aCard.mGroups != null && aCard.mGroups.size() > 0) {
                Iterator<GroupModel> iter = aCard.mGroups.iterator();
                while (iter.hasNext()) {
                    GroupModel group  = iter.next();
                    values.put("GroupID", group.mID);
                    if ( mSQL.insert("WCCard", null, values) <= 0 ) {
                        isInsertSucceed = false;
                    }
                    if (group.mID == 2) {
                        insertFavoritePrefIfNotExist(aCard.mID);
                    }
                }
            }
            else {
                values.put("GroupID", 100);
                if (mSQL.insert("WCCard", null, values) <= 0) {
                    isInsertSucceed = false;
                }
            }

            // Runs after the card rows. It queues the name, address, organization, 10/104 and
            // 6/7/8/9/14 fields collected above.
            Batch.insertBatchCardField(currentCardFieldList);

            return isInsertSucceed;
        }

        return false;
    }




    /**
     * Returns the highest FieldID across both WCCardField and WCCardField_Batch, so new IDs clash
     * with neither table. Returns 1 when there is no database or the query yields no row.
     */
    public static int getMaxFieldID() {
        int maxfieldID = 1;

        if(mSQL != null) {
            String sql = "SELECT MAX(FieldID) FROM " +
                    "(SELECT FieldID FROM WCCardField UNION ALL SELECT FieldID FROM WCCardField_Batch)";
            Cursor cursor = mSQL.rawQuery(sql, null);
            if(cursor != null) {
                if(cursor.moveToFirst()) {
                    maxfieldID = cursor.getInt(0);
                    cursor.close();
                }
                else {
                    cursor.close();
                }
            }
        }

        return maxfieldID;
    }

    /**
     * Does nothing unless the field is type 1. Null card or field is ignored.
     */
    private static void updateDisplayNameByNameField(Context aContext, CardModel aCard, CardFieldModel field, boolean isMainField) {
        if ((null != aCard) && (null != field)) {
            if (field.mType == 1) {

                aCard.mFirstName = field.mData[1];
                aCard.mLastName = field.mData[3];

                if (isMainField) {
                    aCard.mDisplayName = CardModelManager.getCombinedFullName(
                                                                                aContext,
                                                                                aCard.mFirstName,
                                                                                field.mData[2],
                                                                                aCard.mLastName);

                    if (StringUtil.isValid(aCard.mFirstName)) {
                        String firstNamePhoneticData = field.mData[5];
                        char firstNamePronunciationType = '\uffff';
                        if (StringUtil.isValid(firstNamePhoneticData)) {
                            firstNamePronunciationType = firstNamePhoneticData.charAt(0);
                        }

                        aCard.mFirstNameSectionTitle = CardModelManager.getPhoneticSection(
                            aContext,
                            aCard.mFirstName.toCharArray(),
                            firstNamePronunciationType);
                    }
                    else {
                        aCard.mFirstNameSectionTitle = "";
                    }



                    if (StringUtil.isValid(aCard.mLastName)) {
                        String lastNamePhoneticData = field.mData[7];
                        char lastNamePronunciationType = '\uffff';
                        if (StringUtil.isValid(lastNamePhoneticData)) {
                            lastNamePronunciationType = lastNamePhoneticData.charAt(0);
                        }

                        aCard.mLastNameSectionTitle = CardModelManager.getPhoneticSection(
                            aContext,
                            aCard.mLastName.toCharArray(),
                            lastNamePronunciationType);
                    }
                    else {
                        aCard.mLastNameSectionTitle = "";
                    }
                }

                String firstName = field.mData[1];
                String middleName = field.mData[2];
                String lastName = field.mData[3];

                // Store both name orders, separated by "|"
                field.mValue = CardModelManager.getCombinedFullName( aContext, firstName, middleName, lastName, 0 ) +
                        "|" + CardModelManager.getCombinedFullName( aContext, firstName, middleName, lastName, 1 );
            }
        }
    }





}
