package com.zenvetia.bcr.worldcard.managers.database;

import android.content.Context;
import android.database.Cursor;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.VersionManager;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;
import com.zenvetia.phonetic.JNISDK_PHONETIC;
import java.util.LinkedList;

public class Card extends DatabaseBase {

    private static final int QUERY_AMOUNT_LIMIT = 10000;

    private static final int QUERY_AMOUNT_LIMIT_RECENT_CONTACTS = 20;

    public static CardModel querySimpleCard(Context aContext, String aCardID,
            int aSortType) {

        CardModel ret = new CardModel(aContext);

        if (mSQL != null) {
            boolean useWesternOrder;
            useWesternOrder = (VersionManager.getAppVersion(aContext) == 0 ? true
                    : false);
            int western_name_order = AppPreferenceManager.getInstance()
                    .getWesternNameOrder(aContext);
            int eastern_name_order = AppPreferenceManager.getInstance()
                    .getEasternNameOrder(aContext);

            // String.valueOf keeps a null id matching the literal 'null'
            Cursor cursorCardTable = mSQL
                    .rawQuery(
                            "SELECT * FROM WCCard WHERE CardID=?",
                            new String[] { String.valueOf(aCardID) });

            if (cursorCardTable != null) {
                if (cursorCardTable.moveToFirst()) {
                    ret = querySimpleCard(aContext, cursorCardTable);

                    // 0: index from name, 1: index from company
                    if (aSortType == 1
                            || aSortType == 0) {

                        int sort_lang = CardModelManager
                                .getSortLangFromIndexMode(aContext);
                        int sort_rule = aSortType;
                        String letter = "#";
                        String firstnameSectionTitle = "";
                        String lastnameSectionTitle = "";
                        String companySectionTitle = "";

                        switch (sort_rule) {
                            case 0:
                                if (useWesternOrder) {
                                    if (western_name_order == 0) {
                                        firstnameSectionTitle = ret.mFirstNameSectionTitle;
                                        lastnameSectionTitle = ret.mLastNameSectionTitle;
                                    } else if (western_name_order == 1) {
                                        firstnameSectionTitle = ret.mLastNameSectionTitle;
                                        lastnameSectionTitle = ret.mFirstNameSectionTitle;
                                    }
                                } else {
                                    if (CardModelManager.isCJKString(ret.mDisplayName)) {
                                        if (eastern_name_order == 0) {
                                            firstnameSectionTitle = ret.mFirstNameSectionTitle;
                                            lastnameSectionTitle = ret.mLastNameSectionTitle;
                                        } else if (eastern_name_order == 1) {
                                            firstnameSectionTitle = ret.mLastNameSectionTitle;
                                            lastnameSectionTitle = ret.mFirstNameSectionTitle;
                                        }
                                    } else {
                                        if (western_name_order == 0) {
                                            firstnameSectionTitle = ret.mFirstNameSectionTitle;
                                            lastnameSectionTitle = ret.mLastNameSectionTitle;
                                        } else if (western_name_order == 1) {
                                            firstnameSectionTitle = ret.mLastNameSectionTitle;
                                            lastnameSectionTitle = ret.mFirstNameSectionTitle;
                                        }
                                    }
                                }

                                if ((firstnameSectionTitle != null && firstnameSectionTitle
                                        .length() > sort_lang ? (firstnameSectionTitle
                                        .charAt(sort_lang) == 0xFFFF) : (lastnameSectionTitle != null && lastnameSectionTitle
                                        .length() > sort_lang))) {
                                    companySectionTitle = lastnameSectionTitle;
                                } else {
                                    companySectionTitle = firstnameSectionTitle;
                                }
                                break;
                            case 1:
                                companySectionTitle = ret.mCompanySectionTitle;
                                break;
                            default:
                                break; // do nothing
                        }
                        if (companySectionTitle != null
                                && companySectionTitle.length() > 0) {
                            char uc = companySectionTitle.charAt(sort_lang);
                            char lc = (companySectionTitle.toUpperCase())
                                    .charAt(sort_lang);
                            char letter_temp;
                            switch (sort_lang) {
                                case 2:
                                    if (lc >= 'A' && lc <= 'Z')
                                        letter = "" + lc;
                                    else if (uc >= 0x3042 && uc <= 0x3093)
                                        letter = "" + uc;
                                    else
                                        letter = "#";
                                    break;
                                case 3:
                                    if (lc >= 'A' && lc <= 'Z')
                                        letter = "" + lc;
                                    else if (uc >= 0x3105 && uc <= 0x3129)
                                        letter = "" + uc;
                                    else
                                        letter = "#";
                                    break;
                                case 1:
                                    if (lc >= 'A' && lc <= 'Z')
                                        letter = "" + lc;
                                    else if (uc >= 0x3131 && uc <= 0x314E)
                                        letter = "" + uc;
                                    else if (uc >= 0xAC00 && uc <= 0xD7AF) {
                                        letter_temp = JNISDK_PHONETIC
                                                .KSFindVoice(uc, 0);
                                        if (letter_temp != 0xFFFF)
                                            letter = "" + letter_temp;
                                        else
                                            letter = "#";
                                    } else
                                        letter = "#";
                                    break;
                                case 4:
                                    if (aSortType == 0) {
                                        if (!StringUtil
                                                .isValid(ret.mDisplayName)) {
                                            letter = "#";
                                            break;
                                        }

                                        char chineseWord = ret.mDisplayName
                                                .charAt(0);

                                        if (chineseWord >= 0x4E00
                                                && chineseWord <= 0x9FA5)
                                            letter = ""
                                                    + companySectionTitle
                                                            .charAt(sort_lang);
                                        else
                                            letter = "#";
                                    } else if (aSortType == 1) {
                                        if (!StringUtil
                                                .isValid(ret.mDisplayCompany)) {
                                            letter = "#";
                                            break;
                                        }

                                        char chineseWord = ret.mDisplayCompany
                                                .charAt(0);

                                        if (chineseWord >= 0x4E00
                                                && chineseWord <= 0x9FA5)
                                            letter = ""
                                                    + companySectionTitle
                                                            .charAt(sort_lang);
                                        else
                                            letter = "#";
                                    }

                                    break;

                                case 7:

                                    if ((lc >= 'A' && lc <= 'Z'))
                                        letter = "" + lc;
                                    else if (lc == 'Ä' || lc == 'Ö' || lc == 'Å')
                                        letter = "" + lc;
                                    else
                                        letter = "#";
                                    break;
                                case 5:
                                    if (companySectionTitle.charAt(sort_lang) == '#')
                                        letter = "#";
                                    else if ((lc >= 'A' && lc <= 'Z'))
                                        letter = "" + lc;
                                    else if (companySectionTitle
                                            .charAt(sort_lang) <= '0'
                                            && companySectionTitle
                                                    .charAt(sort_lang) >= '\u0001') {
                                        letter = new String(
                                                new char[] { companySectionTitle
                                                        .charAt(sort_lang) });

                                        if (aSortType == 0) {
                                            if (!StringUtil
                                                    .isValid(ret.mDisplayName)) {
                                                break;
                                            }

                                            char chineseWord = ret.mDisplayName
                                                    .charAt(0);

                                            if (!(chineseWord >= 0x4E00
                                                    && chineseWord <= 0x9FA5))
                                                letter = "#";

                                        } else if (aSortType == 1) {
                                            if (!StringUtil
                                                    .isValid(ret.mDisplayCompany)) {
                                                break;
                                            }

                                            char chineseWord = ret.mDisplayCompany
                                                    .charAt(0);

                                            if (!(chineseWord >= 0x4E00
                                                    && chineseWord <= 0x9FA5))
                                                letter = "#";
                                        }
                                    } else
                                        letter = "#";
                                    break;
                                case 6:
                                    if (lc >= 'A' && lc <= 'Z')
                                        letter = "" + lc;
                                    else
                                        letter = "" + uc;
                                    break;
                                default:
                                    if (lc >= 'A' && lc <= 'Z')
                                        letter = "" + lc;
                                    else
                                        letter = "#";
                                    break;
                            }
                        }

                        if (StringUtil.isNotEmpty(letter))
                            ret.mLetter = letter;
                        else
                            ret.mLetter = "#";
                    }
                }

                cursorCardTable.close();
            }
        }
        return ret;
    }

    private static CardModel querySimpleCard(Context context, Cursor fromCursor) {
        CardModel ret = new CardModel(context);
        querySimpleCard(ret, context, fromCursor);

        return ret;
    }

    private static void querySimpleCard(CardModel destCard, Context context, Cursor fromCursor) {
        destCard.mID = getStringByColumnName(fromCursor, "CardID");
        destCard.mFirstName = getStringByColumnName(fromCursor, "FirstName");
        destCard.mLastName = getStringByColumnName(fromCursor, "LastName");

        destCard.mDisplayName = CardModelManager.getCombinedFullName(context, destCard.mFirstName, "",
                destCard.mLastName);
        destCard.mDisplayCompany = getStringByColumnName(fromCursor, "DisplayCompany");
        destCard.mDisplayAddress = getStringByColumnName(fromCursor, "DisplayAddress");
        destCard.mDisplayGPS = getStringByColumnName(fromCursor, "DisplayGPS");
        destCard.mFirstNameSectionTitle = getStringByColumnName(fromCursor, "FirstNameSectionTitle");
        destCard.mLastNameSectionTitle = getStringByColumnName(fromCursor, "LastNameSectionTitle");
        destCard.mCompanySectionTitle = getStringByColumnName(fromCursor, "CompanySectionTitle");
        destCard.mCreatedTime = getStringByColumnName(fromCursor, "CreateTime");
        destCard.mModifiedTime = getStringByColumnName(fromCursor, "ModifiedTime");
        destCard.mRecognizedTime = getStringByColumnName(fromCursor, "RecognizedTime");
        destCard.mFrontRecognizedLang = getStringByColumnName(fromCursor, "FrontRecogLang");
        destCard.mRearRecognizedLang = getStringByColumnName(fromCursor, "RearRecogLang");
        destCard.mLastAction = getIntByColumnName(fromCursor, "LastAction");
        destCard.mLastActionTime = getStringByColumnName(fromCursor, "LastActionTime");
        destCard.mDisplayJobTitle = getStringByColumnName(fromCursor, "DisplayJobTitle");
        destCard.mRawContactID = getStringByColumnName(fromCursor, "RawContactID");
        destCard.mReserved1 = getStringByColumnName(fromCursor, "Reserved1");
        destCard.mReserved2 = getStringByColumnName(fromCursor, "Reserved2");
    }

    public static boolean queryCardExist(String aCardID, int aCategoryID) {
        Cursor cursor;
        if (mSQL != null) {
            // category 1 covers all contacts
            if (aCategoryID != 1) {
                cursor = mSQL
                        .rawQuery(
                                "SELECT * FROM WCCard WHERE CardID=?"
                                        + " AND GroupID = " + aCategoryID,
                                new String[] { String.valueOf(aCardID) });
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        cursor.close();
                        return true;
                    } else
                        cursor.close();
                }
            } else {
                cursor = mSQL
                        .rawQuery(
                                "SELECT * FROM WCCard WHERE CardID=?",
                                new String[] { String.valueOf(aCardID) });
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        cursor.close();
                        return true;
                    } else
                        cursor.close();
                }
            }
        }

        return false;
    }

    public static LinkedList<CardModel> queryRecentContacts(Context aContext) {

        LinkedList<CardModel> ret = new LinkedList<CardModel>();

        if (mSQL != null) {

            String query = "SELECT DISTINCT"
                    + " CardID,FirstName,LastName,DisplayCompany,"
                    + "FirstNameSectionTitle,LastNameSectionTitle,CompanySectionTitle,"
                    + "CreateTime,ModifiedTime,LastAction,LastActionTime,DisplayJobTitle FROM WCCard";

            query += " WHERE LastAction IS NOT NULL";

            query += " AND LastAction!=0";

            query += " ORDER BY ";

            query += "LastActionTime DESC";

            query += " LIMIT " + QUERY_AMOUNT_LIMIT_RECENT_CONTACTS;

            Cursor cursor = mSQL.rawQuery(query, null);

            if (cursor != null) {

                while (cursor.moveToNext()) {
                    ret.add(querySimpleCard(aContext, cursor));
                }

                cursor.close();
            }

        }
        return ret;
    }

    // group 2 holds the favorite cards
    public static void upgradeFavorites(Context aContext) {
        LinkedList<CardModel> cards = querySimpleCardList(aContext, 2, false);
        for (CardModel card : cards) {
            insertFavoritePrefIfNotExist(card.mID);
        }
    }
}
