package com.zenvetia.bcr.worldcard.managers.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import com.zenvetia.bcr.worldcard.managers.ActionManager;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.models.card.CardFieldModel;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.models.group.GroupModel;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;
import java.util.ArrayList;

/**
 * Static helpers over mSQL. Methods that test mSQL report false, or an empty string, when it is
 * null.
 */
public class Card extends DatabaseBase {

    /** @return Return true if insert A field successfully. */
    public static boolean insertField(final CardFieldModel aField) {
        boolean zResult = false;

        if (mSQL != null) {
            final ContentValues zValues = new ContentValues();
            zValues.clear();
            zValues.put("CardID", aField.mCardID);
            zValues.put("FieldID", aField.mID);
            zValues.put("FieldSource", aField.mSource);
            zValues.put("FieldType", aField.mType);
            zValues.put("FieldSubtype", aField.mSubtype);
            zValues.put("FieldOrder", aField.mOrder);
            zValues.put("MainField", aField.mIsMain);
            zValues.put("FieldValue", aField.mValue);
            // mData must hold at least 13 entries and mSyncData at least 4, or an
            // ArrayIndexOutOfBoundsException is thrown.
            zValues.put("Data1", aField.mData[0]);
            zValues.put("Data2", aField.mData[1]);
            zValues.put("Data3", aField.mData[2]);
            zValues.put("Data4", aField.mData[3]);
            zValues.put("Data5", aField.mData[4]);
            zValues.put("Data6", aField.mData[5]);
            zValues.put("Data7", aField.mData[6]);
            zValues.put("Data8", aField.mData[7]);
            zValues.put("Data9", aField.mData[8]);
            zValues.put("Data10", aField.mData[9]);
            zValues.put("Data11", aField.mData[10]);
            zValues.put("Data12", aField.mData[11]);
            zValues.put("Data13", aField.mData[12]);
            zValues.put("ValueType", aField.mValueType);
            zValues.put("data_sync1", aField.mSyncData[0]);
            zValues.put("data_sync2", aField.mSyncData[1]);
            zValues.put("data_sync3", aField.mSyncData[2]);
            zValues.put("data_sync4", aField.mSyncData[3]);
            long zInsertID = mSQL.insert("WCCardField", null, zValues);
            // SQLiteDatabase.insert returns -1 on error. Here only a positive row ID counts as
            // success.
            if (zInsertID > 0)
                zResult = true;
        }
        return zResult;
    }

    private static void updateDisplayCompanyByOrganizationField(Context aContext, CardModel aCard,
            CardFieldModel aOrganizationField) {
        if (aCard != null) {
            if (aOrganizationField != null) {
                // Only a field of type 100 changes the card. Any other field, or a null card or
                // field, leaves it untouched.
                if (aOrganizationField.mType == 100) {
                    aCard.mDisplayCompany = aOrganizationField.mData[1];
                    aCard.mDisplayJobTitle = aOrganizationField.mData[6];

                    if (StringUtil.isValid(aCard.mDisplayCompany)) {
                        final String zPhoneticCompanyName =
                                StringUtil
                                        .filterNull(aOrganizationField.mData[2]);
                        // When Data3 is empty, Character.MAX_VALUE is passed as the phonetic
                        // character.
                        final char zFirstPhoneticChar =
                                (zPhoneticCompanyName.length() > 0 ? zPhoneticCompanyName
                                        .charAt(0) : Character.MAX_VALUE);
                        aCard.mCompanySectionTitle =
                                CardModelManager.getPhoneticSection(aContext, CardModelManager
                                        .getTrimCompany(aCard.mDisplayCompany).toCharArray(),
                                        zFirstPhoneticChar);
                    } else
                        aCard.mCompanySectionTitle = "";
                }
            }
        }
    }

    /** @return Return true if update A PrefAction successfully. */
    public static boolean updateFavoritePref(final String aCardID, final int aPrefActionID) {
        boolean zResult = false;

        if (mSQL != null) {
            final ContentValues zValues = new ContentValues();
            zValues.put("PrefAction", aPrefActionID);
            int zAffected =
                    mSQL.update("Favorites", zValues, "CardID=?",
                            new String[] { aCardID });
            // Returns false when the card has no Favorites row; no row is inserted in that case.
            if (zAffected > 0)
                zResult = true;
        }
        return zResult;
    }

    /** @return Return true if delete A favoritepref successfully. */
    public static boolean deleteFavoritePref(final String aCardID) {
        boolean zResult = false;
        if (mSQL != null) {
            int zAffected =
                    mSQL.delete("Favorites", "CardID=?", new String[] { aCardID });
            if (zAffected > 0)
                zResult = true;
        }
        return zResult;
    }

    public static boolean insertCard(final CardModel aCard, final ArrayList<GroupModel> aGroups) {
        if (mSQL != null) {
            Card zDbAdapter = DBManager.mCard;
            ArrayList<GroupModel> zExistGroups = zDbAdapter.queryGroupsOfCard(aCard.mID);

            final ContentValues zValues = new ContentValues();
            zValues.put("CardID", aCard.mID);
            zValues.put("DisplayName", aCard.mDisplayName);
            zValues.put("FirstName", aCard.mFirstName);
            zValues.put("LastName", aCard.mLastName);
            zValues.put("DisplayCompany", aCard.mDisplayCompany);
            zValues.put("DisplayAddress", aCard.mDisplayAddress);
            zValues.put("DisplayGPS", aCard.mDisplayGPS);
            zValues.put("FirstNameSectionTitle", aCard.mFirstNameSectionTitle);
            zValues.put("LastNameSectionTitle", aCard.mLastNameSectionTitle);
            zValues.put("CompanySectionTitle", aCard.mCompanySectionTitle);
            zValues.put("CreateTime", aCard.mCreatedTime);
            zValues.put("ModifiedTime", aCard.mModifiedTime);
            zValues.put("RecognizedTime", aCard.mRecognizedTime);
            zValues.put("FrontRecogLang", aCard.mFrontRecognizedLang);
            zValues.put("RearRecogLang", aCard.mRearRecognizedLang);
            zValues.put("LastAction", aCard.mLastAction);
            zValues.put("LastActionTime", aCard.mLastActionTime);
            zValues.put("DisplayJobTitle", aCard.mDisplayJobTitle);
            zValues.put("RawContactID", aCard.mRawContactID);
            zValues.put("Reserved1", aCard.mReserved1);
            zValues.put("Reserved2", aCard.mReserved2);

            boolean zFindGroup = false;
            boolean zResult = true;
            // WCCard holds one row per card and group pair, each repeating the card's columns.
            // Groups already linked to the card are skipped. The existing list is read once,
            // before any insert.
            for (GroupModel zGroup : aGroups) {
                for (GroupModel zExistGroup : zExistGroups) {
                    zFindGroup = (zExistGroup.mID == zGroup.mID);
                    if (zFindGroup)
                        break;
                }

                if (!zFindGroup) {
                    // zValues is reused across inserts, so only GroupID differs between the rows
                    // written here.
                    zValues.put("GroupID", zGroup.mID);

                    long zInsertID = mSQL.insert("WCCard", null, zValues);
                    // One failed insert makes the result false, but the remaining groups are still
                    // tried. An empty aGroups, or one whose groups are all already linked, returns
                    // true.
                    if (zInsertID < 0)
                        zResult = false;
                }
            }

            return zResult;
        }
        return false;
    }

    public static ArrayList<GroupModel> queryGroupsOfCard(final String aCardID) {
        ArrayList<GroupModel> zResultArray = new ArrayList<GroupModel>();
        Cursor zCursor =
                mSQL.rawQuery("SELECT * FROM WCCard WHERE CardID=?",
                        new String[] { aCardID });
        if (zCursor != null) {
            while (zCursor.moveToNext()) {
                GroupModel zGroup = new GroupModel();
                // Each WCCard row yields one GroupModel. If its GroupID has no WCGroup row, the
                // model is still added with mName and mNameExt unset.
                zGroup.mID = zCursor.getInt(zCursor.getColumnIndex("GroupID"));

                Cursor zGroupCursor =
                        mSQL.rawQuery("SELECT * FROM WCGroup WHERE GroupID='"
                                + zGroup.mID + "'", null);
                if (zGroupCursor != null) {
                    if (zGroupCursor.moveToFirst()) {
                        zGroup.mName =
                                zGroupCursor.getString(zGroupCursor.getColumnIndex("GroupName"));
                        zGroup.mNameExt =
                                zGroupCursor.getString(zGroupCursor.getColumnIndex("GroupNameExt"));
                    }
                    zGroupCursor.close();
                }
                zResultArray.add(zGroup);
            }
            zCursor.close();
        }

        return zResultArray;
    }

    public static boolean deleteCard(final String aCardID) {
        boolean zResult = false;
        if (mSQL != null) {

            int zAffected =
                    mSQL.delete("WCCard", "CardID=?", new String[] { aCardID });
            if (zAffected > 0)
                zResult = true;

            // The result is true if either the WCCard rows or the Favorites row were removed.
            final int zAffectedFavorites =
                    mSQL.delete("Favorites", "CardID=?", new String[] { aCardID });
            if (zAffectedFavorites > 0)
                zResult = true;

            // Rows deleted from the batch tables do not affect the result.
            mSQL.delete("WCCardField_Batch", "CardID=?", new String[] { aCardID });
            mSQL.delete("WCCard_Batch", "CardID=?", new String[] { aCardID });
        }
        return zResult;
    }

    public static void deleteGroupOfCardByGroupID(final int aCategoryID) {
        if (mSQL != null) {
            boolean zMultiCategory = false;

            int zCategoryCount = 0;
            boolean zNeedDeleteCategory = false;

            // All card IDs are gathered and the cursor is closed before any per-card query, update
            // or delete runs on WCCard.
            ArrayList<String> zFindedCardIdList = new ArrayList<String>();
            String zSql = "SELECT * FROM WCCard WHERE GroupID="
                    + aCategoryID;

            Cursor zCursor = mSQL.rawQuery(zSql, null);
            if (zCursor != null) {
                while (zCursor.moveToNext()) {
                    zFindedCardIdList.add(zCursor.getString(zCursor
                            .getColumnIndex("CardID")));
                }
                zCursor.close();
                zCursor = null;
            }

            // For each card in the category, the deciding number is how many groups other than 2
            // and 3 the card has. With one, the row for this category is moved to group 100 rather
            // than deleted, so the card keeps a WCCard row. With more than one, only this
            // category's row is deleted. With zero (aCategoryID is 2 or 3), the row is left as is.
            // For example, a card in groups 2 and 5 losing group 5 counts 1 and moves to 100,
            // while a card in groups 4 and 5 counts 2 and loses its group 5 row.
            for (String zFindedCardId : zFindedCardIdList) {

                zCategoryCount = 0;
                zMultiCategory = false;
                zNeedDeleteCategory = false;

                zSql =
                        "SELECT * FROM WCCard WHERE CardID=?";
                zCursor = mSQL.rawQuery(zSql, new String[] { zFindedCardId });
                if (zCursor != null) {

                    // Groups 2 and 3 are not counted as categories
                    while (zCursor.moveToNext()) {
                        int zGroupId = getIntByColumnName(zCursor, "GroupID");
                        if (zGroupId != 2
                                && zGroupId != 3)
                            ++zCategoryCount;

                        // Counting stops at two because only "one" versus "more than one" matters.
                        if (zCategoryCount > 1) {
                            zMultiCategory = true;
                            break;
                        }
                    }
                    if (zCategoryCount == 1) {
                        zNeedDeleteCategory = true;
                    }
                    zCursor.close();
                    zCursor = null;
                }

                if (zNeedDeleteCategory) {
                    // The card's only category becomes group 100
                    final ContentValues zValues = new ContentValues();
                    zValues.put("GroupID", 100);
                    mSQL.update("WCCard", zValues, "CardID=?"
                            + " AND GroupID=" + aCategoryID, new String[] { zFindedCardId });
                } else if (zMultiCategory) {
                    mSQL.delete("WCCard", "CardID=? AND GroupID='"
                            + aCategoryID + "'", new String[] { zFindedCardId });
                }
            }
        }
    }

    public static boolean deleteGroupOfCard(final String aCardID, final int aGroupID) {
        boolean zResult = false;
        if (mSQL != null) {
            int zAffected =
                    mSQL.delete("WCCard", "CardID=? AND GroupID='"
                            + aGroupID + "'", new String[] { aCardID });
            if (zAffected > 0)
                zResult = true;

            // Group 2 also drops the card's Favorites row
            if (aGroupID == 2) {
                final int zAffectedFavorites =
                        mSQL.delete("Favorites", "CardID=?", new String[] { aCardID });
                if (zAffectedFavorites > 0)
                    zResult = true;
            }
        }

        return zResult;
    }

    public static boolean updateGroupsOfCard(CardModel aCard, ArrayList<GroupModel> aGroups) {

        if (mSQL != null) {

            boolean zResult = false;

            // Delete Categories
            String zWhereCause = "CardID=?";
            // Every WCCard row of the card is removed, then one row per group is inserted. The
            // result is true only if at least one row was deleted and every insert succeeded. So a
            // card with no earlier rows reports false even when all inserts work. An empty aGroups
            // leaves the card with no rows.
            int zAffectedDeleteCategories =
                    mSQL.delete("WCCard", zWhereCause, new String[] { aCard.mID });
            if (zAffectedDeleteCategories > 0)
                zResult = true;

            // Insert Categories
            for (GroupModel zGroup : aGroups) {
                // This resolves to the private insertCard(CardModel, int), which returns false,
                // without inserting, for a group absent from WCGroup.
                if (!insertCard(aCard, zGroup.mID))
                    zResult = false;
            }

            return zResult;
        }

        return false;
    }

    private static boolean insertCard(final CardModel aCard, final int aGroupID) {
        boolean zResult = false;

        if (mSQL != null) {
            Group zDbAdapter = DBManager.mGroup;
            // A group not found in WCGroup gets no row, and the method returns false.
            if (zDbAdapter.queryGroupExist(aGroupID)) {

                final ContentValues zValues = new ContentValues();
                zValues.put("CardID", aCard.mID);
                zValues.put("GroupID", aGroupID);
                zValues.put("DisplayName", aCard.mDisplayName);
                zValues.put("FirstName", aCard.mFirstName);
                zValues.put("LastName", aCard.mLastName);
                zValues.put("DisplayCompany", aCard.mDisplayCompany);
                zValues.put("DisplayAddress", aCard.mDisplayAddress);
                zValues.put("DisplayGPS", aCard.mDisplayGPS);
                zValues.put("FirstNameSectionTitle", aCard.mFirstNameSectionTitle);
                zValues.put("LastNameSectionTitle", aCard.mLastNameSectionTitle);
                zValues.put("CompanySectionTitle", aCard.mCompanySectionTitle);
                zValues.put("CreateTime", aCard.mCreatedTime);
                zValues.put("ModifiedTime", aCard.mModifiedTime);
                zValues.put("RecognizedTime", aCard.mRecognizedTime);
                zValues.put("FrontRecogLang", aCard.mFrontRecognizedLang);
                zValues.put("RearRecogLang", aCard.mRearRecognizedLang);
                zValues.put("LastAction", aCard.mLastAction);
                zValues.put("LastActionTime", aCard.mLastActionTime);
                zValues.put("DisplayJobTitle", aCard.mDisplayJobTitle);
                zValues.put("RawContactID", aCard.mRawContactID);
                zValues.put("Reserved1", aCard.mReserved1);
                zValues.put("Reserved2", aCard.mReserved2);

                long zInsertID = mSQL.insert("WCCard", null, zValues);
                // Unlike insertField, a returned row ID of 0 counts as success here.
                if (zInsertID >= 0) {
                    zResult = true;
                }
            }
        }

        return zResult;
    }

    public static String queryActionFieldValuesByPriority(Context aContext, String aCardID,
            int aPrefAction, int... aFieldSubTypePriorities) {
        String zResult = "";

        if (mSQL != null) {

            String zSelect =
                    "SELECT * FROM WCCardField WHERE CardID=?"
                            + " AND FieldType='6'";
            Cursor zCursor = mSQL.rawQuery(zSelect, new String[] { aCardID });
            if (zCursor != null) {
                ArrayList<CardFieldModel> zFields = new ArrayList<CardFieldModel>();
                for (; zCursor.moveToNext();) {
                    zFields.add(queryField(zCursor));
                }
                zCursor.close();

                // Only action 2 looks for a value; subtypes 605, 608, 609 and values with an extension are skipped
                if (aPrefAction == 2) {
                    if ((aFieldSubTypePriorities != null) && (aFieldSubTypePriorities.length > 0)) {
                        // Priorities are tried in the order given, and the first one with a usable
                        // field wins. With priorities {a, b}, a subtype b field is returned only
                        // when no usable subtype a field exists. Within one subtype, the first
                        // field in cursor order is taken.
                        for (int zPriority : aFieldSubTypePriorities) {
                            // Once a value is found, later priorities skip the inner scan.
                            if (!StringUtil.isValid(zResult)) {
                                for (CardFieldModel zField : zFields) {
                                    if (zField.mSubtype == zPriority
                                            && StringUtil.isValid(zField.mValue)
                                            && zField.mSubtype != 609
                                            && zField.mSubtype != 605
                                            && zField.mSubtype != 608
                                            && !ActionManager.hasPhoneExtension(zField.mValue)) {
                                        zResult = zField.mValue;
                                        break;
                                    }
                                }
                            }
                        }
                    } else {
                        // Without priorities, the first usable field in cursor order is returned,
                        // whatever its subtype.
                        for (CardFieldModel zField : zFields) {
                            if (StringUtil.isValid(zField.mValue)
                                    && zField.mSubtype != 609
                                    && zField.mSubtype != 605
                                    && zField.mSubtype != 608
                                    && !ActionManager.hasPhoneExtension(zField.mValue)) {
                                zResult = zField.mValue;
                                break;
                            }
                        }
                    }
                }
            }
        }
        return zResult;
    }

    private static CardFieldModel queryField(Cursor aCursor) {
        CardFieldModel zField = new CardFieldModel();
        zField.mCardID = aCursor.getString(aCursor.getColumnIndex("CardID"));
        zField.mID = aCursor.getInt(aCursor.getColumnIndex("FieldID"));
        zField.mSource = aCursor.getInt(aCursor.getColumnIndex("FieldSource"));
        zField.mType = aCursor.getInt(aCursor.getColumnIndex("FieldType"));
        zField.mSubtype = aCursor.getInt(aCursor.getColumnIndex("FieldSubtype"));
        zField.mOrder = aCursor.getInt(aCursor.getColumnIndex("FieldOrder"));
        // Any positive stored MainField value reads as true.
        zField.mIsMain = aCursor.getInt(aCursor.getColumnIndex("MainField")) > 0;
        zField.mValue = aCursor.getString(aCursor.getColumnIndex("FieldValue"));
        zField.mData[0] = aCursor.getString(aCursor.getColumnIndex("Data1"));
        zField.mData[1] = aCursor.getString(aCursor.getColumnIndex("Data2"));
        zField.mData[2] = aCursor.getString(aCursor.getColumnIndex("Data3"));
        zField.mData[3] = aCursor.getString(aCursor.getColumnIndex("Data4"));
        zField.mData[4] = aCursor.getString(aCursor.getColumnIndex("Data5"));
        zField.mData[5] = aCursor.getString(aCursor.getColumnIndex("Data6"));
        zField.mData[6] = aCursor.getString(aCursor.getColumnIndex("Data7"));
        zField.mData[7] = aCursor.getString(aCursor.getColumnIndex("Data8"));
        zField.mData[8] = aCursor.getString(aCursor.getColumnIndex("Data9"));
        zField.mData[9] = aCursor.getString(aCursor.getColumnIndex("Data10"));
        zField.mData[10] = aCursor.getString(aCursor.getColumnIndex("Data11"));
        zField.mData[11] = aCursor.getString(aCursor.getColumnIndex("Data12"));
        zField.mData[12] = aCursor.getString(aCursor.getColumnIndex("Data13"));
        zField.mValueType = aCursor.getInt(aCursor.getColumnIndex("ValueType"));
        zField.mSyncData[0] = aCursor.getString(aCursor.getColumnIndex("data_sync1"));
        zField.mSyncData[1] = aCursor.getString(aCursor.getColumnIndex("data_sync2"));
        zField.mSyncData[2] = aCursor.getString(aCursor.getColumnIndex("data_sync3"));
        zField.mSyncData[3] = aCursor.getString(aCursor.getColumnIndex("data_sync4"));

        // Pass the value and data fields through StringUtil.filterNull
        zField.mValue = StringUtil.filterNull(zField.mValue);
        // The bound 13 matches Data1 to Data13. mSyncData entries are not filtered and keep
        // whatever the cursor returned.
        for (int i = 0; i < 13; ++i)
            zField.mData[i] = StringUtil.filterNull(zField.mData[i]);

        return zField;
    }

}
