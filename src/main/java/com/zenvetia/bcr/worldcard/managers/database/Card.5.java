package com.zenvetia.bcr.worldcard.managers.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.models.card.CardFieldModel;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.utilities.DateTimeUtil;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;
import java.util.ArrayList;

/**
 * Static helpers over the WCCard and WCCardField tables through the shared mSQL handle. Every
 * method skips its work and returns false, "" or an empty model when mSQL is null.
 */
public class Card extends DatabaseBase {

    public static boolean updateCardModifiedTime(String aCardID) {
        // The timestamp text has a literal 'T' between date and time and a literal 'Z' at the end,
        // the same pattern used for every time column in this class.
        return updateCardModifiedTime(aCardID, DateTimeUtil.convertUnixTimeToString(DateTimeUtil.getCurrentUnixTime(), "yyyy-MM-dd'T'HH:mm:ss'Z'"));
    }

    /**
     * Returns true only when at least one WCCard row with this CardID was changed.
     */
    public static boolean updateCardModifiedTime(String aCardID, String aModifiedTime) {
        boolean ret = false;

        if (mSQL != null) {
            ContentValues cv = new ContentValues();
            cv.put("ModifiedTime", aModifiedTime);
            int result = mSQL.update("WCCard", cv,
                    "CardID=?", new String[]{String.valueOf(aCardID)});

            if (result > 0) {
                ret = true;
            }
        }

        return ret;
    }

    public static boolean updateCardRecognizedLang(String aCardID, String aFrontRecognizedLang, String aRearRecognizedLang) {
        boolean ret = false;

        if (mSQL != null) {
            ContentValues cv = new ContentValues();

            // Only valid languages are written, so an invalid one keeps its stored value. With
            // neither valid, no update runs and false is returned even for an existing card.
            if (StringUtil.isValid(aFrontRecognizedLang)) {
                cv.put("FrontRecogLang", aFrontRecognizedLang);
            }
            if (StringUtil.isValid(aRearRecognizedLang)) {
                cv.put("RearRecogLang", aRearRecognizedLang);
            }

            if (cv.size() > 0) {
                int result = mSQL.update("WCCard", cv,
                        "CardID=?", new String[]{String.valueOf(aCardID)});

                if (result > 0) {
                    ret = true;
                }
            }
        }

        return ret;
    }

    public static boolean updateCardRawContactID(String aCardID, String aRawContactID) {
        boolean ret = false;

        if (mSQL != null) {
            ContentValues cv = new ContentValues();
            cv.put("RawContactID", aRawContactID);
            int result = mSQL.update("WCCard", cv,
                    "CardID=?", new String[]{String.valueOf(aCardID)});

            if (result > 0) {
                ret = true;
            }
        }

        return ret;
    }

    public static boolean updateLastAction(String aCardID, int aLastAction) {
        boolean ret = false;

        if (mSQL != null) {
            ContentValues cv = new ContentValues();
            cv.put("LastAction", aLastAction);
            // The action and its time are written together so they always describe the same event.
            cv.put("LastActionTime", DateTimeUtil.convertUnixTimeToString(DateTimeUtil.getCurrentUnixTime(), "yyyy-MM-dd'T'HH:mm:ss'Z'"));

            int result = mSQL.update("WCCard", cv,
                    "CardID=?", new String[]{String.valueOf(aCardID)});

            if (result > 0) {
                ret = true;
            }
        }

        return ret;
    }

    /**
     * Looks up a card by Google ID first, then falls back to the raw contact ID. An empty googleId
     * skips straight to the raw ID lookup, and googleId must not be null. Returns "" when nothing
     * matches or there is no database.
     */
    public static String getCardId(String googleId, String rawId) {
        if (mSQL != null) {
            Cursor c;
            // Only the last "/" segment of the Google ID is matched, as a suffix. For example
            // "a/b/c123" is searched as "%c123", so any stored GoogleID ending in "c123" matches.
            // Because split drops trailing empty strings, "a/b/" searches for "%b".
            if (!googleId.equals("")) {
                // Google ID
                c = mSQL.rawQuery("SELECT CardID FROM GoogleContactSync WHERE GoogleID LIKE ?",
                        new String[]{"%" + googleId.split("/")[googleId.split("/").length - 1]});
                if (c.moveToNext()) {
                    String cardID = c.getString(0);
                    c.close();
                    return cardID;
                } else {
                    // The first cursor is closed before the variable is reused for the raw ID
                    // query.
                    c.close();
                    // CONTACT RAW ID
                    c = mSQL.rawQuery("SELECT CardID FROM GoogleContactSync WHERE ContactsRawId=?",
                            new String[]{String.valueOf(rawId)});
                    if (c.moveToNext()) {
                        String cardID = c.getString(0);
                        c.close();
                        return cardID;
                    }
                }
                // This closes the raw ID cursor when the fallback query also finds nothing.
                c.close();
            } else {
                // CONTACT RAW ID
                c = mSQL.rawQuery("SELECT CardID FROM GoogleContactSync WHERE ContactsRawId=?",
                        new String[]{String.valueOf(rawId)});
                if (c.moveToNext()) {
                    String cardID = c.getString(0);
                    c.close();
                    return cardID;
                }
                c.close();
            }
        }
        return "";
    }

    /**
     * Joins the card's fields of one type into a newline-separated string. Unlisted field types
     * and a missing database give "". Calling with no varargs passes an empty array, not null, so
     * nothing is output in the priority branches. Only an explicit null lists every field in row
     * order.
     */
    public static String queryFieldValuesByPriorityToString(Context aContext, String aCardID, boolean aIsAddTypeString, int aFieldType, int... aFieldSubTypePriorities) {
        String result = "";

        if (mSQL != null) {
            Cursor cursor = mSQL.rawQuery("SELECT * FROM WCCardField WHERE " +
                    "CardID=? AND " +
                    "FieldType=?", new String[]{String.valueOf(aCardID), String.valueOf(aFieldType)});

            if (cursor != null) {
                ArrayList<CardFieldModel> fields = new ArrayList<>();

                CardFieldModel o;

                while (cursor.moveToNext()) {
                    o = queryField(cursor);

                    fields.add(o);
                }

                cursor.close();

                switch (aFieldType) {
                    case 1:
                        for (CardFieldModel field : fields) {
                            if (StringUtil.isValid(result)) {
                                result += "\n";
                            }

                            result += CardModelManager.getCombinedFullName(aContext, field.mData[1],
                                    field.mData[2], field.mData[3]);
                        }
                        break;

                    case 2:
                        // Fields of type 4 that go with each field of type 2
                        ArrayList<CardFieldModel> orgNames = new ArrayList<>();
                        cursor = mSQL.rawQuery("SELECT * FROM WCCardField WHERE " +
                                "CardID=? AND " +
                                "FieldType='4'", new String[]{String.valueOf(aCardID)});

                        if (cursor != null) {
                            while (cursor.moveToNext()) {
                                o = queryField(cursor);

                                orgNames.add(o);
                            }

                            cursor.close();
                        }

                        // Fields of type 5 that go with each field of type 2
                        ArrayList<CardFieldModel> orgUnits = new ArrayList<>();
                        cursor = mSQL.rawQuery("SELECT * FROM WCCardField WHERE " +
                                "CardID=? AND " +
                                "FieldType='5'", new String[]{String.valueOf(aCardID)});

                        if (cursor != null) {
                            while (cursor.moveToNext()) {
                                o = queryField(cursor);

                                orgUnits.add(o);
                            }

                            cursor.close();
                        }

                        // Type 2 fields are paired with type 4 and type 5 rows by position, in the
                        // order the queries return them. Only the shortest list's count is used.
                        // For example, 3 type 2, 2 type 4 and 1 type 5 rows output only the first
                        // triple.
                        int minSize = Math.min(fields.size(), Math.min(orgNames.size(), orgUnits.size()));

                        for (int i = 0; i < minSize; i++) {
                            // Invalid values are skipped so they add no blank lines.
                            if (StringUtil.isValid(fields.get(i).mValue)) {
                                if (StringUtil.isValid(result)) {
                                    result += "\n";
                                }

                                result += fields.get(i).mValue;
                            }

                            if (StringUtil.isValid(orgNames.get(i).mValue)) {
                                if (StringUtil.isValid(result)) {
                                    result += "\n";
                                }

                                result += orgNames.get(i).mValue;
                            }

                            if (StringUtil.isValid(orgUnits.get(i).mValue)) {
                                if (StringUtil.isValid(result)) {
                                    result += "\n";
                                }

                                result += orgUnits.get(i).mValue;
                            }
                        }
                        break;

                    case 3:
                        for (CardFieldModel field : fields) {
                            if (StringUtil.isValid(result)) {
                                result += "\n";
                            }

                            String countryCode = field.mData[4];
                            String isoCountryCode = field.mData[5];

                            // When only the ISO code is present, a localized country name is
                            // filled into mData[4] before the address is combined. That write
                            // changes only this in-memory field, not the database.
                            if (!StringUtil.isValid(countryCode) && StringUtil.isValid(isoCountryCode)) {
                                CardModel card = querySimpleCard(aContext, aCardID);

                                int recognizedLang = -1;

                                // Source 2 fields use the rear side's recognized language and all
                                // others use the front side's. The language is -1 when none is
                                // stored. A stored language must be numeric text for
                                // Integer.valueOf.
                                if (field.mSource != 2) {
                                    if (StringUtil.isValid(card.mFrontRecognizedLang)) {
                                        recognizedLang = Integer.valueOf(card.mFrontRecognizedLang);
                                    }
                                } else {
                                    if (StringUtil.isValid(card.mRearRecognizedLang)) {
                                        recognizedLang = Integer.valueOf(card.mRearRecognizedLang);
                                    }
                                }

                                String localizedCountryName = CardModelManager.getCountryNameByCode(aContext, isoCountryCode, recognizedLang);
                                field.mData[4] = localizedCountryName;
                            }

                            String addressString = CardModelManager.getCombinedFullAddress(field.mData);
                            result += addressString;
                        }
                        break;

                    case 6:
                        if (aFieldSubTypePriorities == null) {
                            for (CardFieldModel field : fields) {
                                String prefix = "";

                                // The separator and prefix are added only once result already
                                // holds text. So the first entry never gets a prefix: subtypes 601
                                // then 605 give "v1\nF:v2".
                                if (StringUtil.isValid(result)) {
                                    result += "\n";

                                    if (aIsAddTypeString) {
                                        switch (field.mSubtype) {
                                            case 601:
                                            case 603:
                                                prefix = "T:";
                                                break;

                                            case 605:
                                            case 609:
                                                prefix = "F:";
                                                break;
                                        }
                                    }
                                }

                                result += prefix + field.mValue;
                            }
                        } else {
                            // Output is grouped by the order of the priority list. Subtypes not in
                            // the list are left out, and a repeated priority repeats its values.
                            for (int priority : aFieldSubTypePriorities) {
                                for (CardFieldModel field : fields) {
                                    if (field.mSubtype == priority) {
                                        String prefix = "";

                                        if (StringUtil.isValid(result)) {
                                            result += "\n";

                                            if (aIsAddTypeString) {
                                                switch (field.mSubtype) {
                                                    case 601:
                                                    case 603:
                                                        prefix = "T:";
                                                        break;

                                                    case 605:
                                                    case 609:
                                                        prefix = "F:";
                                                        break;
                                                }
                                            }
                                        }

                                        result += prefix + field.mValue;
                                    }
                                }
                            }
                        }
                        break;

                    case 7:
                    case 8:
                    case 9:
                        if (aFieldSubTypePriorities == null) {
                            for (CardFieldModel field : fields) {
                                if (StringUtil.isValid(result)) {
                                    result += "\n";
                                }

                                result += field.mValue;
                            }
                        } else {
                            for (int priority : aFieldSubTypePriorities) {
                                for (CardFieldModel field : fields) {
                                    if (field.mSubtype == priority) {
                                        if (StringUtil.isValid(result)) {
                                            result += "\n";
                                        }

                                        result += field.mValue;
                                    }
                                }
                            }
                        }
                        break;
                }
            }
        }

        return result;
    }

    /**
     * Never returns null. If the card is not found or there is no database, a fresh CardModel is
     * returned.
     */
    public static CardModel querySimpleCard(Context aContext, String aCardID) {
        CardModel content = new CardModel(aContext);

        if (mSQL != null) {
            Cursor cursor = mSQL.rawQuery("SELECT * FROM WCCard WHERE " +
                    "CardID=?", new String[]{String.valueOf(aCardID)});

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    content = querySimpleCard(aContext, cursor);
                }

                cursor.close();
            }
        }

        return content;
    }

    /**
     * Deletes only rows of the given FieldType whose Data1 is exactly "[ppext2]". The aCardType
     * value is compared against FieldType.
     */
    public static boolean deleteHide2Fields(String aCardID, int aCardType) {
        boolean ret = false;

        if (mSQL != null) {
            int result = mSQL.delete("WCCardField",
                    "CardID=? AND " +
                    "FieldType=?" +
                    " AND Data1='[ppext2]'", new String[]{String.valueOf(aCardID), String.valueOf(aCardType)});

            if (result > 0) {
                ret = true;
            }
        }

        return ret;
    }

    /**
     * Stores each field's list index as FieldOrder and marks only index 0 as MainField. Then it
     * refreshes the card's display columns from the first field. A null or empty list changes
     * nothing and returns false.
     */
    public static boolean updateFieldsOrder(Context aContext, String aCardID, ArrayList<CardFieldModel> aFields) {
        boolean ret = false;
        boolean success = true;

        if (mSQL != null && aFields != null && aFields.size() > 0) {
            for (int i = 0; i < aFields.size(); i++) {
                CardFieldModel field = aFields.get(i);

                // Type 100 rows are matched by their Data11 value alone, not by FieldID and
                // CardID.
                if (field.mType == 100) {
                    ContentValues cv = new ContentValues();
                    cv.put("FieldOrder", i);
                    cv.put("MainField", i == 0);
                    String fieldName = field.mData[10];
                    int result = mSQL.update("WCCardField", cv,
                            "Data11=?", new String[]{fieldName});

                    // A failed row update does not stop the loop. The WCCard refresh below still
                    // runs, but the method then returns false.
                    if (result <= 0) {
                        success = false;
                    }
                } else {
                    ContentValues cv = new ContentValues();
                    cv.put("FieldOrder", i);
                    cv.put("MainField", i == 0);
                    int result = mSQL.update("WCCardField", cv,
                            "FieldID=? AND " +
                                    "CardID=?", new String[]{String.valueOf(field.mID), String.valueOf(field.mCardID)});

                    if (result <= 0) {
                        success = false;
                    }
                }
            }

            // Only first fields of type 1, 3 or 100 refresh WCCard. For any other type the result
            // depends only on the row updates.
            switch (aFields.get(0).mType) {
                case 1:
                    // This CardModel is only scratch space used to compute the name columns. It is
                    // never saved itself.
                    CardModel content = new CardModel(aContext);
                    updateDisplayNameByNameField(aContext, content, aFields.get(0), true);

                    ContentValues cv = new ContentValues();
                    cv.put("DisplayName", content.mDisplayName);
                    cv.put("FirstName", content.mFirstName);
                    cv.put("LastName", content.mLastName);
                    cv.put("FirstNameSectionTitle", content.mFirstNameSectionTitle);
                    cv.put("LastNameSectionTitle", content.mLastNameSectionTitle);
                    cv.put("ModifiedTime", DateTimeUtil.convertUnixTimeToString(DateTimeUtil.getCurrentUnixTime(), "yyyy-MM-dd'T'HH:mm:ss'Z'"));

                    int rows = mSQL.update("WCCard", cv,
                            "CardID=?", new String[]{String.valueOf(aCardID)});

                    // If no WCCard row matches, false is returned even when every field row was
                    // updated.
                    if (rows <= 0) {
                        return ret;
                    }
                    break;

                case 3:
                    ContentValues values = new ContentValues();
                    values.put("DisplayAddress", CardModelManager.getMapSearchableAddress(aFields.get(0).mData));
                    // DisplayGPS and Reserved1 are cleared when the main address changes.
                    // Reserved2 takes mData[5], the slot read as the ISO country code above.
                    values.put("DisplayGPS", "");
                    values.put("Reserved1", "");
                    values.put("Reserved2", aFields.get(0).mData[5]);
                    values.put("ModifiedTime", DateTimeUtil.convertUnixTimeToString(DateTimeUtil.getCurrentUnixTime(), "yyyy-MM-dd'T'HH:mm:ss'Z'"));

                    int numRows = mSQL.update("WCCard", values,
                            "CardID=?", new String[]{String.valueOf(aCardID)});

                    if (numRows <= 0) {
                        return ret;
                    }
                    break;

                case 100:
                    content = new CardModel(aContext);
                    updateDisplayCompanyByOrganizationField(aContext, content, aFields.get(0));

                    ContentValues values1 = new ContentValues();
                    values1.put("DisplayCompany", content.mDisplayCompany);
                    values1.put("DisplayJobTitle", content.mDisplayJobTitle);
                    values1.put("CompanySectionTitle", content.mCompanySectionTitle);
                    values1.put("ModifiedTime", DateTimeUtil.convertUnixTimeToString(DateTimeUtil.getCurrentUnixTime(), "yyyy-MM-dd'T'HH:mm:ss'Z'"));

                    int row = mSQL.update("WCCard", values1,
                            "CardID=?", new String[]{String.valueOf(aCardID)});

                    if (row <= 0) {
                        return ret;
                    }
                    break;
            }

            ret = success;
        }

        return ret;
    }

    /**
     * Overwrites every column of the row matched by FieldID and CardID. If no such row exists
     * nothing is written and nothing reports it. mData needs at least 13 entries and mSyncData at
     * least 4.
     */
    public static void updateField(CardFieldModel aField) {
        if (mSQL != null && aField != null) {
            ContentValues cv = new ContentValues();
            cv.put("CardID", aField.mCardID);
            cv.put("FieldID", aField.mID);
            cv.put("FieldSource", aField.mSource);
            cv.put("FieldType", aField.mType);
            cv.put("FieldSubtype", aField.mSubtype);
            cv.put("FieldOrder", aField.mOrder);
            cv.put("MainField", aField.mIsMain);
            cv.put("FieldValue", StringUtil.filterNull(aField.mValue));
            cv.put("Data1", StringUtil.filterNull(aField.mData[0]));
            cv.put("Data2", StringUtil.filterNull(aField.mData[1]));
            cv.put("Data3", StringUtil.filterNull(aField.mData[2]));
            cv.put("Data4", StringUtil.filterNull(aField.mData[3]));
            cv.put("Data5", StringUtil.filterNull(aField.mData[4]));
            cv.put("Data6", StringUtil.filterNull(aField.mData[5]));
            cv.put("Data7", StringUtil.filterNull(aField.mData[6]));
            cv.put("Data8", StringUtil.filterNull(aField.mData[7]));
            cv.put("Data9", StringUtil.filterNull(aField.mData[8]));
            cv.put("Data10", StringUtil.filterNull(aField.mData[9]));
            cv.put("Data11", StringUtil.filterNull(aField.mData[10]));
            cv.put("Data12", StringUtil.filterNull(aField.mData[11]));
            cv.put("Data13", StringUtil.filterNull(aField.mData[12]));
            cv.put("ValueType", aField.mValueType);
            cv.put("data_sync1", StringUtil.filterNull(aField.mSyncData[0]));
            cv.put("data_sync2", StringUtil.filterNull(aField.mSyncData[1]));
            cv.put("data_sync3", StringUtil.filterNull(aField.mSyncData[2]));
            cv.put("data_sync4", StringUtil.filterNull(aField.mSyncData[3]));

            mSQL.update("WCCardField", cv,
                    "FieldID=? AND " +
                            "CardID=?", new String[]{String.valueOf(aField.mID), String.valueOf(aField.mCardID)});
        }
    }

    /**
     * Notes are fields of type 11, and only the first matching row is read. Returns "" when the
     * card has none.
     */
    public static String queryCardNote(String aCardID) {
        String cardNote = "";

        if (mSQL != null) {
            Cursor cursor = mSQL.rawQuery("SELECT * FROM WCCardField WHERE " +
                    "CardID=? AND " +
                    "FieldType='11'", new String[]{String.valueOf(aCardID)});

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    cardNote = cursor.getString(cursor.getColumnIndex("FieldValue"));
                }

                cursor.close();
            }
        }

        return cardNote;
    }

    public static boolean deleteCardNote(String aCardID) {
        boolean ret = false;

        if (mSQL != null) {
            // Returns false when the card had no note to delete.
            ret = deleteFields(aCardID, 11);
        }

        return ret;
    }

    public static boolean deleteFields(String aCardID, int aCardType) {
        boolean ret = false;

        if (mSQL != null) {
            int result = mSQL.delete("WCCardField",
                    "CardID=? AND " +
                            "FieldType=?", new String[]{String.valueOf(aCardID), String.valueOf(aCardType)});

            if (result > 0) {
                ret = true;
            }
        }

        return ret;
    }

    /**
     * Adds a new type 11 row without removing an existing one. A second call leaves two notes, and
     * queryCardNote reads only the first.
     */
    public static boolean insertCardNote(String aCardID, String aContent) {
        boolean ret = false;

        if (mSQL != null) {
            final CardFieldModel field = new CardFieldModel();
            field.mCardID = aCardID;
            // The new FieldID is one above the current maximum from getMaxFieldID.
            field.mID = getMaxFieldID() + 1;
            field.mSource = 0;
            field.mType = 11;
            field.mOrder = 0;
            field.mIsMain = true;
            field.mValue = aContent;
            ret = insertField(field);
        }

        return ret;
    }
}
