/*
 * Writes a chosen set of stored cards into an XLSX spreadsheet through the native writer, one row
 * per card that exists and loads, under a fixed header row of 19 columns. exportExcel opens the
 * output file and walks the card IDs. For each card it calls doExportExcel with a 1-based row
 * number and posts a progress percentage to an optional Handler. It then sets each column width
 * and closes the file. doExportExcel fills the row from the card's normalized fields and passes
 * each string to measureFieldWidth, which keeps the widest value per column in static state that
 * exportExcel resets at the start of every export.
 */
package com.zenvetia.bcr.worldcard.exchange;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;

import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.managers.FileManager;
import com.zenvetia.bcr.worldcard.managers.database.Card;
import com.zenvetia.bcr.worldcard.models.card.CardFieldModel;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.models.group.GroupModel;
import com.zenvetia.bcr.worldcard.utilities.AddressUtil;
import com.zenvetia.exchange.JNISDK_XLSX;

import java.io.File;
import java.util.ArrayList;
import com.zenvetia.bcr.worldcard.defs.CardFieldDefs;

public class Excel_IO {
    /**
     * Message "what" code for progress messages; arg1 carries the percentage of card IDs processed
     * so far.
     */
    public static final int MESSAGE_CSV_STEP_COUNT = 4000;
    /**
     * Floor applied to a measured column width, in the units measureFieldWidth produces (pixels
     * divided by display density).
     */
    public static final int BASE_COLUMN_WIDTH = 10;

    /**
     * Format selector for exportExcel; XLSX is the only value its switch handles.
     */
    public static final class FORMAT {
        public static final int XLSX = 0;
    }

    /**
     * Each title's index is the column that doExportExcel writes for that field, so the order must
     * match the hard-coded column numbers there. Its length also sizes the width array and the
     * column-width loop.
     */
    private static final String FieldTitles[] = {
        // Do not localize these names!
        "Full Name",
        "Full Name 2",
        "Company",
        "Company 2",
        "Department",
        "Department 2",
        "Job Title",
        "Job Title 2",
        "Office TEL",
        "Office TEL 2",
        "Office FAX",
        "Office FAX 2",
        "Mobile TEL",
        "Mobile TEL 2",
        "Office Address",
        "Office Address 2",
        "Office Email",
        "Office Website",
        "Group"
    };

    /**
     * Widest measured value per column, indexed like FieldTitles; recreated at the start of each
     * export, so widths never carry over between files.
     */
    private static int mWidthOfFields[] = null;
    /**
     * Display density used to convert measured pixel widths into column-width units.
     */
    private static float mDensity = 0;

    /**
     * Returns true on every path. A null or empty path returns at once without touching the native
     * writer. Progress counts every ID, skipped ones included, so the last message always carries
     * 100.
     */
    public static boolean exportExcel(Context aContext, ArrayList<String> aCardIDs, int aFormat, Handler aHandler, String aFileFullPath) {
        if (aFileFullPath == null || aFileFullPath.length() <= 0)
            return true;

        {
            // Must be reset before the card loop, because doExportExcel writes into it through
            // measureFieldWidth.
            mWidthOfFields = new int[FieldTitles.length];
            mDensity = aContext.getResources().getDisplayMetrics().density;

            // Opens the native output; every WriteRecordString and SettingColumnTextFormat call
            // must come after this and before CloseFile.
            JNISDK_XLSX.OpenFile(aFileFullPath.getBytes(), FileManager.ROOT_PATH.getBytes(), "".getBytes());

            // Export cards as Excel file.
            CardModel cardModel;
            // 1-based so that the message for the final ID computes exactly 100 percent.
            int step = 1;
            // Doubles as the row number: the first exported card goes to row 1, because row 0
            // holds the header titles.
            int exportedCardCount = 0;
            for (String cardID : aCardIDs)
            {
                // IDs that fail the existence check or don't load are skipped without using a row,
                // so data rows stay contiguous.
                if (DBManager.mCard.queryCardExist(cardID, 1)) {
                    cardModel = DBManager.mCard.queryCompletedCard(aContext,cardID);
                    if (cardModel != null) {
                        // Counted before the format switch, so a card counts as exported even when
                        // the switch does not handle aFormat.
                        ++exportedCardCount;
                        switch (aFormat) {
                            case FORMAT.XLSX: {
                                doExportExcel(aContext, cardModel, exportedCardCount);
                                break;
                            }
                            default:
                                break;
                        }
                    }
                }

                // Integer percentage, e.g. with 3 IDs: 1*100/3 = 33, then 66, then 100. The
                // message is sent once per ID, whether or not the card was written.
                if (aHandler != null)
                    aHandler.obtainMessage(MESSAGE_CSV_STEP_COUNT, step * 100 / aCardIDs.size(), 0).sendToTarget();
                step++;
            }

            // Set the width of the columns.
            for (int i = 0; i < FieldTitles.length; ++i)
            {
                // Widths are applied only after all rows are written, since only then is each
                // column's maximum known. With no exported card every width is still 0.
                JNISDK_XLSX.SettingColumnTextFormat(i, i, mWidthOfFields[i]);
            }

            // The file is closed before the empty-export check, so the delete below acts on a
            // finished file.
            JNISDK_XLSX.CloseFile();

            // Delete the file when no card has been exported.
            if (exportedCardCount == 0) {
                // An export that wrote no card rows leaves no file behind, not even a header-only
                // sheet.
                File file = new File(aFileFullPath);
                if (file.exists()) {
                    file.delete();
                }
            }
        }
        return true;
    }

    /**
     * Export one card to an Excel file.
     *
     * @param aContext The application context.
     * @param aCardModel The card model.
     * @param aRowNo The row number of this card.
     */
    private static void doExportExcel(Context aContext, CardModel aCardModel, int aRowNo) {
        // Used only for measuring text, never for drawing; size 8 is in pixels.
        Paint paint = new Paint();
        paint.setTypeface(Typeface.DEFAULT);
        paint.setTextSize(8);

        // Write field titles.
        if (aRowNo == 1) {
            // The header is written only with the first card, and the title widths seed each
            // column's minimum measured width.
            for (int i = 0; i < FieldTitles.length; ++i) {
                JNISDK_XLSX.WriteRecordString(0, i, FieldTitles[i].getBytes());
                measureFieldWidth(paint, i, FieldTitles[i]);
            }
        }

        // Every column starts empty, so each row writes a cell in all 19 columns even when the
        // card lacks that field.
        String nameFullLN = "", nameFullWE = "";
        String companyName1 = "", companyName2 = "";
        String departmentName1 = "", departmentName2 = "";
        String jobTitle1 = "", jobTitle2 = "";
        String phoneOfficeTEL1 = "", phoneOfficeTEL2 = "";
        String phoneOfficeFAX1 = "", phoneOfficeFAX2 = "";
        String phoneMobileTEL1 = "", phoneMobileTEL2 = "";
        String address1 = "", address2 = "";
        String emailAddress = "";
        String website1 = "";
        String groupNames = "";

        // Full Name.
        int fields = aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NAME).size();
        if (fields > 0) {
            for (CardFieldModel field : aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NAME)) {
                // Name parts are read from mData at index 1 (first), 3 (middle) and 2 (last), and
                // passed in that first, last, middle order below.
                String first = field.mData[1];
                String middle = field.mData[3];
                String last = field.mData[2];
                int nameFormat = 0;
                // The order preference, Western or Eastern, is picked by how the name parts are
                // classified.
                if (CardModelManager.isWesternName(aContext, first, last, middle)) {
                    nameFormat = AppPreferenceManager.getInstance().getWesternNameOrder(aContext);
                } else {
                    nameFormat = AppPreferenceManager.getInstance().getEasternNameOrder(aContext);
                }
                // The first name entry fills column 0 and the second fills column 1, then the loop
                // stops. The slot counts as free while its string is empty, so an empty combined
                // name lets the next entry take column 0 too.
                if (nameFullLN != null && nameFullLN.length() == 0) {
                    nameFullLN = CardModelManager.getCombinedFullName(aContext, first, last, middle, nameFormat);
                } else {
                    nameFullWE = CardModelManager.getCombinedFullName(aContext, first, last, middle, nameFormat);
                    break;
                }
            }
        }

        // Normalizes null results so the getBytes calls below can't fail.
        if (nameFullLN == null) nameFullLN = "";
        if (nameFullWE == null) nameFullWE = "";

        measureFieldWidth(paint, 0, nameFullLN);
        JNISDK_XLSX.WriteRecordString(aRowNo, 0, nameFullLN.getBytes());

        measureFieldWidth(paint, 1, nameFullWE);
        JNISDK_XLSX.WriteRecordString(aRowNo, 1, nameFullWE.getBytes());

        // Company Name, Department Name, Job Title.
        if (aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ORGANIZATION).size() > 0) {
            for (CardFieldModel field : aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ORGANIZATION)) {
                // Same two-slot pattern: the first organization entry fills columns 2, 4 and 6
                // from mData 1, 4 and 6, the second fills columns 3, 5 and 7, and later entries
                // are ignored.
                if (companyName1 != null && companyName1.length() == 0) {
                    companyName1 = field.mData[1];
                    departmentName1 = field.mData[4];
                    jobTitle1 = field.mData[6];
                } else {
                    companyName2 = field.mData[1];
                    departmentName2 = field.mData[4];
                    jobTitle2 = field.mData[6];
                    break;
                }
            }
        }

        if (companyName1 == null) companyName1 = "";
        if (companyName2 == null) companyName2 = "";

        if (departmentName1 == null) departmentName1 = "";
        if (departmentName2 == null) departmentName2 = "";

        if (jobTitle1 == null) jobTitle1 = "";
        if (jobTitle2 == null) jobTitle2 = "";

        measureFieldWidth(paint, 2, companyName1);
        JNISDK_XLSX.WriteRecordString(aRowNo, 2, companyName1.getBytes());

        measureFieldWidth(paint, 3, companyName2);
        JNISDK_XLSX.WriteRecordString(aRowNo, 3, companyName2.getBytes());

        measureFieldWidth(paint, 4, departmentName1);
        JNISDK_XLSX.WriteRecordString(aRowNo, 4, departmentName1.getBytes());

        measureFieldWidth(paint, 5, departmentName2);
        JNISDK_XLSX.WriteRecordString(aRowNo, 5, departmentName2.getBytes());

        measureFieldWidth(paint, 6, jobTitle1);
        JNISDK_XLSX.WriteRecordString(aRowNo, 6, jobTitle1.getBytes());

        measureFieldWidth(paint, 7, jobTitle2);
        JNISDK_XLSX.WriteRecordString(aRowNo, 7, jobTitle2.getBytes());

        // Phone Number.
        if (aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.PHONE).size() > 0) {
            for (CardFieldModel field : aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.PHONE)) {
                // Empty values are skipped. Subtypes other than the three below are ignored, and a
                // third or later number of the same subtype is dropped.
                if (field.mValue != null && field.mValue.length() > 0) {
                    switch (field.mSubtype) {
                        case 601: // office phone
                            if (phoneOfficeTEL1.length() == 0)
                                phoneOfficeTEL1 = field.mValue;
                            else if (phoneOfficeTEL2.length() == 0)
                                phoneOfficeTEL2 = field.mValue;
                            break;
                        case 602: // mobile phone
                            if (phoneMobileTEL1.length() == 0)
                                phoneMobileTEL1 = field.mValue;
                            else if (phoneMobileTEL2.length() == 0)
                                phoneMobileTEL2 = field.mValue;
                            break;
                        case 605: // office fax
                            if (phoneOfficeFAX1.length() == 0)
                                phoneOfficeFAX1 = field.mValue;
                            else if (phoneOfficeFAX2.length() == 0)
                                phoneOfficeFAX2 = field.mValue;
                            break;
                    }
                }
            }
        }

        if (phoneOfficeTEL1 == null) phoneOfficeTEL1 = "";
        if (phoneOfficeTEL2 == null) phoneOfficeTEL2 = "";

        if (phoneOfficeFAX1 == null) phoneOfficeFAX1 = "";
        if (phoneOfficeFAX2 == null) phoneOfficeFAX2 = "";

        if (phoneMobileTEL1 == null) phoneMobileTEL1 = "";
        if (phoneMobileTEL2 == null) phoneMobileTEL2 = "";

        // Columns 8–13 hold pairs in this order: office TEL, office FAX, mobile TEL, matching
        // FieldTitles.
        measureFieldWidth(paint, 8, phoneOfficeTEL1);
        JNISDK_XLSX.WriteRecordString(aRowNo, 8, phoneOfficeTEL1.getBytes());
        measureFieldWidth(paint, 9, phoneOfficeTEL2);
        JNISDK_XLSX.WriteRecordString(aRowNo, 9, phoneOfficeTEL2.getBytes());

        measureFieldWidth(paint, 10, phoneOfficeFAX1);
        JNISDK_XLSX.WriteRecordString(aRowNo, 10, phoneOfficeFAX1.getBytes());
        measureFieldWidth(paint, 11, phoneOfficeFAX2);
        JNISDK_XLSX.WriteRecordString(aRowNo, 11, phoneOfficeFAX2.getBytes());

        measureFieldWidth(paint, 12, phoneMobileTEL1);
        JNISDK_XLSX.WriteRecordString(aRowNo, 12, phoneMobileTEL1.getBytes());
        measureFieldWidth(paint, 13, phoneMobileTEL2);
        JNISDK_XLSX.WriteRecordString(aRowNo, 13, phoneMobileTEL2.getBytes());

        // Address.
        if (aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ADDRESS).size() > 0) {
            for (CardFieldModel field : aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ADDRESS)) {
                String str = "", State = "", City = "";
                String Str2 = "", State2 = "", City2 = "";
                int countryCode = -1;

                // Compose the address parts into a single string.
                Str2 = field.mData[0];
                // Each address entry supplies two sets of street, state and city parts from mData
                // 0–2 and 3–5, and all six go to AddressUtil.
                State2 = field.mData[1];
                City2 = field.mData[2];
                str = field.mData[3];
                State = field.mData[4];
                City = field.mData[5];
                // An empty mData[7] maps to country code -1. A non-numeric value makes
                // Integer.valueOf throw NumberFormatException, which ends the export.
                countryCode = (field.mData[7].length() > 0 ? Integer.valueOf(field.mData[7]) : -1);
                str = AddressUtil.getFullAddress(Str2, State2, City2, str, State, City, countryCode, -1, AddressUtil.getSystemLanguage(), true);

                if (str != null && str.length() > 0) {
                    // Only subtype 301 is kept; the first two non-empty composed addresses fill
                    // columns 14 and 15.
                    switch (field.mSubtype) {
                        case 301: { // office address
                            if (address1.length() == 0)
                                address1 = str;
                            else if (address2.length() == 0)
                                address2 = str;
                            break;
                        }
                    }
                }
            }
        }

        if (address1 == null) address1 = "";
        if (address2 == null) address2 = "";

        measureFieldWidth(paint, 14, address1);
        JNISDK_XLSX.WriteRecordString(aRowNo, 14, address1.getBytes());

        measureFieldWidth(paint, 15, address2);
        JNISDK_XLSX.WriteRecordString(aRowNo, 15, address2.getBytes());

        // Email Address.
        if (aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.EMAIL).size() > 0) {
            for (CardFieldModel field : aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.EMAIL)) {
                if (field.mValue != null && field.mValue.length() > 0) {
                    // Only subtype 701 is kept, and only the first non-empty one; the sheet has a
                    // single email column.
                    switch (field.mSubtype) {
                        case 701: {
                            if (emailAddress.length() == 0)
                                emailAddress = field.mValue;

                            break;
                        }
                    }
                }
            }
        }

        if (emailAddress == null) emailAddress = "";

        measureFieldWidth(paint, 16, emailAddress);
        JNISDK_XLSX.WriteRecordString(aRowNo, 16, emailAddress.getBytes());

        // Homepage URL.
        if (aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.WEB).size() > 0) {
            for (CardFieldModel field : aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.WEB)) {
                if (field.mValue != null && field.mValue.length() > 0) {
                    // Only subtype 802 is kept, and the first non-empty value wins, since the
                    // append runs only while website1 is still empty.
                    switch (field.mSubtype) {
                        case 802: {
                            if (website1.length() == 0)
                                website1 += field.mValue;
                            break;
                        }
                    }
                }
            }
        }

        if (website1 == null) website1 = "";

        measureFieldWidth(paint, 17, website1);
        JNISDK_XLSX.WriteRecordString(aRowNo, 17, website1.getBytes());

        // Group Name, skipping the built-in groups.
        for (GroupModel group : aCardModel.mGroups) {
            // IDs 100, 3, 2 and 1 are excluded, as are groups whose mName is empty, yet the text
            // written is mNameExt. Names are joined with bare commas, e.g. "Clients,Golf".
            if (group.mID != 100 &&
                group.mID != 3 &&
                group.mID != 2 &&
                group.mID != 1 &&
                group.mName != null &&
                group.mName.length() > 0) {
                if (groupNames.length() > 0)
                    groupNames += ",";
                groupNames += group.mNameExt;
            }
        }

        if (groupNames == null) groupNames = "";

        measureFieldWidth(paint, 18, groupNames);
        JNISDK_XLSX.WriteRecordString(aRowNo, 18, groupNames.getBytes());
    }

    /**
     * Measure the width of a column.
     *
     * @param aPaint The paint used for measurement.
     * @param aColumnNo The column number.
     * @param aStr The string content.
     */
    private static void measureFieldWidth(Paint aPaint, int aColumnNo, String aStr) {
        // Null or empty strings leave the column's width unchanged.
        if (aPaint != null && aStr != null && aStr.length() > 0) {
            Rect rect = new Rect();
            aPaint.getTextBounds(aStr, 0, aStr.length(), rect);
            // Width grows only and is truncated to an int. For example, 90 px at density 3.0 gives
            // 30. A 15 px string at density 2.0 gives 7, which is then raised to 10. A zero-width
            // string never updates the column.
            if (mWidthOfFields[aColumnNo] < (int)(rect.width() / mDensity)) {
                mWidthOfFields[aColumnNo] = (int)(rect.width() / mDensity);

                // The minimal value of width is 10.
                if (mWidthOfFields[aColumnNo] < BASE_COLUMN_WIDTH)
                    mWidthOfFields[aColumnNo] = BASE_COLUMN_WIDTH;
            }
        }
    }
}
