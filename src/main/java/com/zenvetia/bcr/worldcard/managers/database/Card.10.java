package com.zenvetia.bcr.worldcard.managers.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Log;

import com.zenvetia.bcr.worldcard.interfaces.cardholder.CompanyComparator;
import com.zenvetia.bcr.worldcard.interfaces.cardholder.EnglishComparator;
import com.zenvetia.bcr.worldcard.interfaces.cardholder.HiraganaComparator;
import com.zenvetia.bcr.worldcard.interfaces.cardholder.KoreanComparator;
import com.zenvetia.bcr.worldcard.interfaces.cardholder.NameComparator;
import com.zenvetia.bcr.worldcard.interfaces.cardholder.PinyinComparator;
import com.zenvetia.bcr.worldcard.interfaces.cardholder.StrokeComparator;
import com.zenvetia.bcr.worldcard.interfaces.cardholder.SwedenComparator;
import com.zenvetia.bcr.worldcard.interfaces.cardholder.ThaiComparator;
import com.zenvetia.bcr.worldcard.interfaces.cardholder.ZhuyinComparator;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.models.card.CardFieldModel;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;
import com.zenvetia.phonetic.JNISDK_PHONETIC;
import java.util.ArrayList;
import java.util.Collections;

public class Card extends DatabaseBase
{
    /**************************************************************************/
    /**************************** Business Card *******************************/
    /**************************************************************************/
    public static ArrayList<CardModel> querySimpleCardByCreateTime(Context context, String CreateTime)
    {
        ArrayList<CardModel> cardList = new ArrayList<CardModel>();

        if(mSQL == null)
        {
            openDatabase(context);
        }

        if(mSQL != null)
        {
            // DISTINCT for same card in different group
            Cursor cursor = mSQL.rawQuery("SELECT DISTINCT CardID FROM WCCard WHERE CreateTime LIKE ?",
                    new String[] { "%" + CreateTime + "%" });

            if(cursor != null)
            {
                while(cursor.moveToNext() == true)
                {
                    String ID = getStringByColumnName(cursor, "CardID");
                    CardModel cardModel = querySimpleCard(context, ID);
                    cardList.add(cardModel);
                }

                cursor.close();
            }
        }

        return cardList;
    }

    public static ArrayList<CardFieldModel> queryFieldByDate(Context context, int filedType, String date)
    {
        ArrayList<CardFieldModel> cardFieldModelAry = new ArrayList<CardFieldModel>();

        if(mSQL == null)
        {
            openDatabase(context);
        }

        if(mSQL != null)
        {
            String SQLCommand = "SELECT * FROM WCCardField WHERE FieldType=" + filedType;

            SQLCommand = SQLCommand + " AND FieldSubtype<>1003";

            SQLCommand = SQLCommand + " AND FieldValue LIKE ?";

            Cursor cursor = mSQL.rawQuery(SQLCommand, new String[] { "%" + date + "%" });

            if(cursor != null)
            {
                while(cursor.moveToNext() == true)
                {
                    CardFieldModel cardField = queryField(cursor);
                    cardFieldModelAry.add(cardField);
                }

                cursor.close();
            }
        }
        return cardFieldModelAry;
    }

    public static ArrayList<String> queryFieldByExt2(Context context)
    {
        ArrayList<String> cardIDAry = new ArrayList<String>();

        if(mSQL == null)
        {
            openDatabase(context);
        }

        if(mSQL != null)
        {
            String SQLCommand = "SELECT * FROM WCCardField WHERE FieldType=102";

            Cursor cursor = mSQL.rawQuery(SQLCommand, null);

            if(cursor != null)
            {
                while(cursor.moveToNext() == true)
                {
                    int index = queryField(cursor).mData[0].compareToIgnoreCase("[ppext2]");
                    if(index == 0)
                    {
                        cardIDAry.add(queryField(cursor).mCardID);
                    }
                }

                cursor.close();
            }
        }
        return cardIDAry;
    }	

    public static int queryCardCount(Context context)
    {
        if(mSQL == null)
        {
            openDatabase(context);
        }

        if(mSQL != null)
        {
            String SQLCommand = "SELECT * FROM WCCard";

            Cursor cursor = mSQL.rawQuery(SQLCommand, null);

            if (cursor != null) {
                int count = cursor.getCount();
                cursor.close();
                return count;
            }
        }
        return 0;

    }     

    public static boolean checkRawIdExist(String id, Context context)
    {
        if(mSQL == null)
        {
            openDatabase(context);
        }


        if(mSQL != null)
        {
            String SQLCommand = "SELECT * FROM GoogleContactSync "
                    + "WHERE ContactsRawId=?";

            Cursor cursor = mSQL.rawQuery(SQLCommand, new String[] { String.valueOf(id) });

            if (cursor != null) {
                boolean isExist = cursor.getCount() > 0;
                cursor.close();
                if (isExist) {
                    Log.v("lynntest", "find same id:" + id);
                    return true;
                }
            }
        }


        return false;
    }  

    public static void updateRawId(int contactId, String cardId,Context context)
    {
        if(mSQL == null)
        {
            openDatabase(context);
        }


        if(mSQL != null)
        {
            ContentValues updateValues = new ContentValues();
            updateValues.put("ContactsRawId", String.valueOf(contactId));
            mSQL.update("GoogleContactSync", updateValues, "CardID=?", new String[] { String.valueOf(cardId) });
        }
    }

    public static ArrayList<CardModel> querySimpleCardListBySearch(Context context, ArrayList<Integer> groupIDs, boolean aToSort)
    {
        ArrayList<CardModel> tempCardList = new ArrayList<CardModel>();
        ArrayList<CardModel> cardList = new ArrayList<CardModel>();

        if(mSQL != null)
        {
            int westernNameOrder = AppPreferenceManager.getInstance().getWesternNameOrder(context);
            int easternNameOrder = AppPreferenceManager.getInstance().getEasternNameOrder(context);
            // 0: sort by name, 1: sort by company
            int sortField = AppPreferenceManager.getSortField(context);

            String groupCardCountSQLCommand = "SELECT COUNT(DISTINCT CardID) FROM WCCard";
            String SQLCommand = "";
            if (groupIDs == null) {
                //Group No Select              		
            } else if (groupIDs.size() == 1) {
                SQLCommand = " WHERE " + "GroupID=" + String.valueOf(groupIDs.get(0));

            } else {
                SQLCommand = " WHERE (";
                boolean isSetOr = false;
                for (Integer groupId : groupIDs) {
                    if (isSetOr) {
                        SQLCommand += " OR ";
                    }
                    isSetOr = true;

                    SQLCommand += "GroupID=" + groupId;
                }
                SQLCommand += ")";
            }

            groupCardCountSQLCommand += SQLCommand;
            groupCardCountSQLCommand += getSimpleCardOrderSQLCommandLine(context);

            long cardCounts = DatabaseUtils.longForQuery(mSQL,groupCardCountSQLCommand, null);
            final int PAGE_CARDS = 10000;
            int pageIndex = 0;
            int sortLangFromIndexMode = CardModelManager.getSortLangFromIndexMode(context);

            //Handle page query
            while (cardCounts > 0 && pageIndex < cardCounts) {
                String cardListSQLCommand = "SELECT DISTINCT "
                        + "CardID" + ", "
                        + "FirstName" + ", "
                        + "LastName" + ", "
                        + "DisplayCompany" + ", "
                        + "DisplayAddress" + ", "
                        + "DisplayGPS" + ", "
                        + "DisplayJobTitle" + ", "
                        + "Reserved1" + ", "
                        + "Reserved2";

                cardListSQLCommand = cardListSQLCommand + ", " + "FirstNameSectionTitle";
                cardListSQLCommand = cardListSQLCommand + ", " + "LastNameSectionTitle";
                cardListSQLCommand = cardListSQLCommand + ", " + "CompanySectionTitle";
                cardListSQLCommand = cardListSQLCommand + ", " + "CreateTime";
                cardListSQLCommand = cardListSQLCommand + ", " + "ModifiedTime";

                cardListSQLCommand = cardListSQLCommand + " FROM WCCard";

                String groupSQLCommand = "";
                if (groupIDs == null) {
                    //Group No Select              		
                } else if (groupIDs.size() == 1) {
                    cardListSQLCommand += (" WHERE ");
                    groupSQLCommand = "GroupID='" + String.valueOf(groupIDs.get(0)) + "'";
                } else {
                    cardListSQLCommand += (" WHERE (");
                    boolean isSetOr = false;
                    for (Integer groupId : groupIDs) {
                        if (isSetOr) {
                            groupSQLCommand += " OR ";
                        }
                        isSetOr = true;

                        groupSQLCommand += "GroupID=" + groupId;
                    }
                    groupSQLCommand += ")";
                }
                cardListSQLCommand += groupSQLCommand;
                cardListSQLCommand += getSimpleCardOrderSQLCommandLine(context);
                cardListSQLCommand += " LIMIT " + pageIndex + ", " + PAGE_CARDS;

                Cursor cursor = mSQL.rawQuery(cardListSQLCommand, null);

                if(cursor != null)
                {
                    while(cursor.moveToNext() == true)
                    {
                        CardModel cardModel = new CardModel(context);

                        cardModel.mID = cursor.getString(cursor.getColumnIndex("CardID"));

                        cardModel.mFirstName = cursor.getString(cursor.getColumnIndex("FirstName"));
                        cardModel.mLastName = cursor.getString(cursor.getColumnIndex("LastName"));                

                        cardModel.mDisplayName = CardModelManager.getCombinedFullName(context, cardModel.mFirstName, "", cardModel.mLastName);                
                        cardModel.mDisplayCompany = cursor.getString(cursor.getColumnIndex("DisplayCompany"));
                        cardModel.mDisplayAddress = cursor.getString(cursor.getColumnIndex("DisplayAddress"));
                        cardModel.mDisplayGPS = cursor.getString(cursor.getColumnIndex("DisplayGPS"));
                        cardModel.mDisplayJobTitle = cursor.getString(cursor.getColumnIndex("DisplayJobTitle"));

                        cardModel.mReserved1 = cursor.getString(cursor.getColumnIndex("Reserved1"));
                        cardModel.mReserved2 = cursor.getString(cursor.getColumnIndex("Reserved2"));

                        cardModel.mFirstNameSectionTitle = cursor.getString(cursor.getColumnIndex("FirstNameSectionTitle"));
                        cardModel.mLastNameSectionTitle = cursor.getString(cursor.getColumnIndex("LastNameSectionTitle"));
                        cardModel.mCompanySectionTitle = cursor.getString(cursor.getColumnIndex("CompanySectionTitle"));

                        cardModel.mCreatedTime = cursor.getString(cursor.getColumnIndex("CreateTime"));
                        cardModel.mModifiedTime = cursor.getString(cursor.getColumnIndex("ModifiedTime"));

                        if(sortField == 0 || sortField == 1)
                        {
                            String tempFirstSectionTitle = null;
                            String tempLastSectionTitle = null;
                            switch (sortField) {
                                case 0:
                                    if (CardModelManager.isCJKString(cardModel.mDisplayName)) {
                                        switch (easternNameOrder) {
                                            case 0:
                                                tempFirstSectionTitle = cardModel.mFirstNameSectionTitle;
                                                tempLastSectionTitle = cardModel.mLastNameSectionTitle;
                                                break;
                                            case 1:
                                                tempFirstSectionTitle = cardModel.mLastNameSectionTitle;
                                                tempLastSectionTitle = cardModel.mFirstNameSectionTitle;
                                                break;
                                        }
                                    } else { // Western
                                        switch (westernNameOrder) {
                                            case 0:
                                                tempFirstSectionTitle = cardModel.mFirstNameSectionTitle;
                                                tempLastSectionTitle = cardModel.mLastNameSectionTitle;
                                                break;
                                            case 1:
                                                tempFirstSectionTitle = cardModel.mLastNameSectionTitle;
                                                tempLastSectionTitle = cardModel.mFirstNameSectionTitle;
                                                break;
                                        }
                                    }
                                    break;
                                case 1:
                                    tempFirstSectionTitle = cardModel.mCompanySectionTitle;
                                    break;
                            }

                            // Only set letter
                            String letterSource = tempFirstSectionTitle;
                            // For names, fall back to the other section title when the first one has no usable character
                            if (sortField == 0) {
                                if(tempFirstSectionTitle != null &&
                                        tempFirstSectionTitle.length() > sortLangFromIndexMode) {
                                    if(tempFirstSectionTitle.charAt(sortLangFromIndexMode) == '\uFFFF') {
                                        letterSource = tempLastSectionTitle;
                                    }
                                } else if (tempLastSectionTitle != null &&
                                        tempLastSectionTitle.length() > sortLangFromIndexMode) {
                                    letterSource = tempLastSectionTitle;
                                }
                            }

                            String letter = "#";

                            if (letterSource != null && letterSource.length() > 0) {

                                char letterSourceChar = letterSource.charAt(sortLangFromIndexMode);
                                char letterSourceUp = letterSource.toUpperCase().charAt(sortLangFromIndexMode);

                                switch (sortLangFromIndexMode) {
                                    case 0:
                                    default:
                                        if (letterSourceUp >= 'A' && letterSourceUp <= 'Z') {
                                            letter = letterSourceUp + "";
                                        }
                                        break;
                                    case 1:
                                        if (letterSourceUp >= 'A' && letterSourceUp <= 'Z') {
                                            letter = letterSourceUp + "";
                                            break;
                                        }
                                        if (letterSourceChar >= '\u3131' && letterSourceChar <= '\u314E') {
                                            letter = letterSourceChar + "";
                                            break;
                                        }
                                        if (letterSourceChar >= '\uAC00' && letterSourceChar <= '\uD7AF') {
                                            char voice = JNISDK_PHONETIC.KSFindVoice(letterSourceChar, 0);
                                            if (voice != 0xFFFF) {
                                                letter = voice + "";
                                            } else {
                                                break;
                                            }
                                        }
                                        break;
                                    case 2:
                                        if (letterSourceUp >= 'A' && letterSourceUp <= 'Z') {
                                            letter = letterSourceUp + "";
                                            break;
                                        }
                                        if (letterSourceChar >= '\u3042' && letterSourceChar <= '\u3093') {
                                            letter = letterSourceChar + "";
                                            break;
                                        }
                                        break;
                                    case 3:
                                        if (letterSourceUp >= 'A' && letterSourceUp <= 'Z') {
                                            letter = letterSourceUp + "";
                                            break;
                                        }
                                        if (letterSourceChar >= '\u3105' && letterSourceChar <= '\u3129') {
                                            letter = letterSourceChar + "";
                                            break;
                                        }
                                        break;
                                    case 4:
                                        if (sortField == 1) {
                                            if (StringUtil.isValid(cardModel.mDisplayCompany)) {
                                                char curChar = cardModel.mDisplayCompany.charAt(0);
                                                if (curChar >= 0x4E00 && curChar <= 0x9FA5) {
                                                    letter = letterSourceChar + "";
                                                } else {
                                                    letter = "#";
                                                }
                                                break;
                                            }
                                            break;
                                        } else {
                                            if (StringUtil.isValid(cardModel.mDisplayName)) {
                                                char curChar = cardModel.mDisplayName.charAt(0);
                                                if (curChar >= 0x4E00 && curChar <= 0x9FA5) {
                                                    letter = letterSourceChar + "";
                                                } else {
                                                    letter = "#";
                                                }
                                                break;
                                            }
                                            break;
                                        }
                                    case 5:
                                        if (letterSourceChar == '#') {
                                            letter = "#";
                                        } else if (letterSourceUp >= 'A' && letterSourceUp <= 'Z') {
                                            letter = letterSourceUp + "";
                                        } else if (letterSourceChar >= '\u0001' && letterSourceChar <= '0') {
                                            letter = new String(new char[] { letterSourceChar });
                                            if (sortField == 1) {
                                                if (StringUtil.isValid(cardModel.mDisplayCompany)) {
                                                    char curChar = cardModel.mDisplayCompany.charAt(0);
                                                    if (!(curChar >= 0x4E00 && curChar <= 0x9FA5)) {
                                                        letter = null;
                                                    }
                                                }
                                            } else {
                                                if (StringUtil.isValid(cardModel.mDisplayName)) {
                                                    char curChar = cardModel.mDisplayName.charAt(0);
                                                    if (!(curChar >= 0x4E00 && curChar <= 0x9FA5)) {
                                                        letter = null;
                                                    }
                                                }
                                            }
                                        }
                                        break;
                                    case 6:
                                        if (letterSourceUp >= 'A' && letterSourceUp <= 'Z') {
                                            letter = letterSourceUp + "";
                                        } else {
                                            letter = letterSourceChar + "";
                                        }
                                        break;
                                    case 7:
                                        if (letterSourceUp >= 'A' && letterSourceUp <= 'Z') {
                                            letter = letterSourceUp + "";
                                        } else if (letterSourceUp == '\u00C5' || letterSourceUp == '\u00C4' || letterSourceUp == '\u00D6') {
                                            letter = letterSourceUp + "";
                                        }
                                        break;
                                }
                            }

                            if (!StringUtil.isNotEmpty(letter)) {
                                letter = "#";
                            }

                            cardModel.mLetter = letter;
                        }

                        tempCardList.add(cardModel);
                    }

                    cursor.close();
                }

                pageIndex += PAGE_CARDS;
            }
        }

        Log.d("ZenveTia", "querySimpleCardList aToSort = " + aToSort);

        if(aToSort == true)
        {
            AppPreferenceManager.getInstance();
            int sortField = AppPreferenceManager.getSortField(context);
            if (sortField == 0 ||
                    sortField == 1) {
                switch (CardModelManager.getSortLangFromIndexMode(context)) {
                    case 0:
                    default:
                        Collections.sort(tempCardList, new EnglishComparator());
                        break;
                    case 1:
                        Collections.sort(tempCardList, new KoreanComparator());
                        break;
                    case 2:
                        Collections.sort(tempCardList, new HiraganaComparator());
                        break;
                    case 3:
                        Collections.sort(tempCardList, new ZhuyinComparator());
                        break;
                    case 4:
                        Collections.sort(tempCardList, new PinyinComparator());
                        break;
                    case 5:
                        Collections.sort(tempCardList, new StrokeComparator());
                        break;
                    case 6:
                        Collections.sort(tempCardList, new ThaiComparator());
                        break;
                    case 7:
                        Collections.sort(tempCardList, new SwedenComparator());
                        break;
                }
                Log.d("ZenveTia", "querySimpleCardList sortType = " + sortField);
                // Sort each run of cards sharing the same letter by name or company
                String currentLetter = null;
                int currentPosition = 0;
                for (int i = 0; i < tempCardList.size(); i++) {
                    CardModel currentCardModel = tempCardList.get(i);
                    if (currentLetter == null) {
                        currentLetter = currentCardModel.mLetter;
                        currentPosition = i;
                    } else if (!currentLetter.equalsIgnoreCase(currentCardModel.mLetter)
                            || i == tempCardList.size() - 1) {
                        int j = 0;
                        if (!currentLetter.equalsIgnoreCase(currentCardModel.mLetter)
                                && i == tempCardList.size() - 1) {
                            if (i == tempCardList.size() - 1)
                                j = tempCardList.size() - 1;
                            else
                                j = i;
                        } else {
                            if (i == tempCardList.size() - 1)
                                j = tempCardList.size();
                            else
                                j = i;
                        }
                        if (sortField == 0)
                            Collections.sort(tempCardList.subList(currentPosition, j), new NameComparator());
                        else if (sortField == 1)
                            Collections.sort(tempCardList.subList(currentPosition, j), new CompanyComparator());

                        currentLetter = currentCardModel.mLetter;
                        currentPosition = i;
                    }
                }
            }
        }

        cardList.addAll(tempCardList);

        return cardList;
    }

    public static ArrayList<String> queryAdvanceSearchedCardList(String SQLCommand, String[] selection)
    {
        ArrayList<String> cardIDList = new ArrayList<String>();

        if(mSQL != null && SQLCommand != null && SQLCommand.length() > 0)
        {
            SQLCommand = "SELECT DISTINCT CardID FROM WCCardField" + SQLCommand;

            Cursor cursor = mSQL.rawQuery(SQLCommand, selection);

            if(cursor != null)
            {
                while(cursor.moveToNext() == true)
                {
                    String ID = cursor.getString(cursor.getColumnIndex("CardID"));
                    cardIDList.add(ID);
                }

                cursor.close();
            }
        }

        return cardIDList;
    }

    public static ArrayList<String> queryAdvanceSearchedCardListByDate(String SQLCommand)
    {
        ArrayList<String> cardIDList = new ArrayList<String>();

        if(mSQL != null && SQLCommand != null && SQLCommand.length() > 0)
        {
            SQLCommand = "SELECT DISTINCT CardID FROM WCCard" + SQLCommand;

            Cursor cursor = mSQL.rawQuery(SQLCommand, null);

            if(cursor != null)
            {
                while(cursor.moveToNext() == true)
                {
                    String ID = cursor.getString(cursor.getColumnIndex("CardID"));
                    cardIDList.add(ID);
                }

                cursor.close();
            }
        }

        return cardIDList;
    }
}
