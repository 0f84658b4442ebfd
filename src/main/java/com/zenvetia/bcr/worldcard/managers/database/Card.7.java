package com.zenvetia.bcr.worldcard.managers.database;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.models.card.CardFieldModel;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Locale;

/**
 * Card queries run against the static mSQL handle used throughout this class.
 */
public class Card extends DatabaseBase {

    /**
     * Query duplicated card list.
     *
     * @param aContext the a context
     * @return the array list
     */
    public static ArrayList<ArrayList<CardModel>> queryDuplicatedCardList(Context aContext) {
        Log.i("ZenveTia", "queryDuplicatedCardList");
        ArrayList<ArrayList<CardModel>> duplicatedCardList = new ArrayList<ArrayList<CardModel>>();
        if (mSQL != null) {
            ArrayList<CardModel> cardList = null;
            ArrayList<CardModel> noNameCardList = new ArrayList<CardModel>();
            ArrayList<CardModel> otherCardList;
            // The inner query keeps name values (FieldType=1) that occur more than once ignoring
            // case. The outer query returns every name row holding such a value, so a card with
            // two such rows appears twice in cardList. duplicateCards relies on ID checks to cope
            // with that.
            String _SQL = "SELECT CardID,Data2,Data4 FROM WCCardField WHERE FieldValue COLLATE NOCASE in (SELECT FieldValue FROM WCCardField WHERE FieldType=1 GROUP BY FieldValue COLLATE NOCASE HAVING COUNT(FieldValue) > 1) AND FieldType=1 ORDER BY LOWER(FieldValue) ASC";
            Cursor mCursor = mSQL.rawQuery(_SQL, null);
            Cursor _Card;
            // A value of -1 in these counters means the query returned no cursor or was not
            // reached, as shown in the log lines.
            int nCount = -1;
            int nCardListSize = -1;
            if (mCursor != null) {
                nCount = mCursor.getCount();
                if (nCount > 0) {
                    String cardID;
                    String firstName;
                    String lastName;
                    String middleName;
                    String fullName;
                    cardList = new ArrayList<CardModel>();
                    while (mCursor.moveToNext()) {
                        cardID = getStringByColumnName(mCursor, "CardID");
                        firstName = getStringByColumnName(mCursor, "Data2");
                        lastName = getStringByColumnName(mCursor, "Data4");
                        // Only first and last name go into the combined name used for grouping.
                        middleName = "";
                        fullName = CardModelManager.getCombinedFullName(aContext, firstName, middleName, lastName);
                        _SQL = "SELECT DISTINCT * FROM WCCard WHERE CardID=?";
                        _Card = mSQL.rawQuery(_SQL, new String[] { String.valueOf(cardID) });
                        if (_Card != null) {
                            if (_Card.moveToNext()) {
                                CardModel card = queryCardForCheckingDuplication(aContext, _Card, false);
                                if (card != null) {
                                    // Cards without a first or last name are left out here. The
                                    // second query collects nameless cards.
                                    if ((card.mLastName != null && card.mLastName.length() != 0) || (card.mFirstName != null && card.mFirstName.length() != 0)) {
                                        card.mDisplayName = fullName;
                                        cardList.add(card);
                                    }
                                }
                            }
                            _Card.close();
                        }
                    }
                    nCardListSize = cardList.size();
                    if (cardList.size() > 1) {
                        // Null or empty display names sort after non-empty ones. Those the
                        // comparator touches are set to "", so later compareToIgnoreCase calls get
                        // a string.
                        Collections.sort(cardList, new Comparator<CardModel>() {
                            public int compare(CardModel m1, CardModel m2) {
                                if (m1 == m2) {
                                    return 0;
                                } else if (m1 == null && m2 != null) {
                                    if (m2.mDisplayName == null || m2.mDisplayName.length() == 0) {
                                        return 0;
                                    } else {
                                        return 1;
                                    }
                                } else if (m2 == null && m1 != null) {
                                    if (m1.mDisplayName == null || m1.mDisplayName.length() == 0) {
                                        return 0;
                                    } else {
                                        return -1;
                                    }
                                } else if (m1 != null && (m1.mDisplayName == null || m1.mDisplayName.length() == 0)) {
                                    m1.mDisplayName = "";
                                    if (m2 != null && (m2.mDisplayName == null || m2.mDisplayName.length() == 0)) {
                                        m2.mDisplayName = "";
                                    } else {
                                        return 1;
                                    }
                                } else if (m2 != null && (m2.mDisplayName == null || m2.mDisplayName.length() == 0)) {
                                    m2.mDisplayName = "";
                                    return -1;
                                }
                                return m1.mDisplayName.compareToIgnoreCase(m2.mDisplayName);
                            }
                        });
                        CardModel m1;
                        CardModel m2;
                        int nStart, nEnd;
                        nStart = 0;
                        int i = 0;
                        while (i < cardList.size() - 1) {
                            m1 = cardList.get(i);
                            i++;
                            nEnd = i;
                            m2 = cardList.get(i);
                            // A run of equal names ends here: order it by name field count, then by ID
                            if (m1.mDisplayName.compareToIgnoreCase(m2.mDisplayName) != 0 || i - 1 == cardList.size() - 2) {
                                // Only runs of two or more equal names are reordered, first by how
                                // many group 0 fields each card has.
                                if (i - 1 - nStart > 0) {
                                    Collections.sort(cardList.subList(nStart, nEnd), new Comparator<CardModel>() {
                                        public int compare(CardModel m1, CardModel m2) {
                                            int nValue1 = m1.mNormalizedFields.get(0).size();
                                            int nValue2 = m2.mNormalizedFields.get(0).size();
                                            // Descending by group 0 field count, so cards with
                                            // more name fields come first.
                                            return nValue2 - nValue1;
                                        }
                                    });
                                    CardModel m3, m4;
                                    int nTempStart, nTempEnd, nSmallStart, nSmallEnd;
                                    nTempStart = nStart;
                                    nTempEnd = nTempStart + 1;
                                    nSmallStart = nStart;
                                    // Splits the run into sub-runs with equal field counts and
                                    // sorts each by ID ignoring case. nSmallStart is the first
                                    // index of the current sub-run and nTempEnd its exclusive end.
                                    while (nTempStart < nEnd - 1) {
                                        m3 = cardList.get(nTempStart);
                                        nTempStart = nTempStart + 1;
                                        nSmallEnd = nTempStart;
                                        m4 = cardList.get(nTempStart);
                                        if (m3.mNormalizedFields.get(0).size() != m4.mNormalizedFields.get(0).size()) {
                                            if (nTempEnd - nSmallStart > 1) {
                                                Collections.sort(cardList.subList(nSmallStart, nTempEnd), new Comparator<CardModel>() {
                                                    public int compare(CardModel m1, CardModel m2) {
                                                        if (m1.mID.compareToIgnoreCase(m2.mID) > 0) {
                                                            return 1;
                                                        } else {
                                                            return -1;
                                                        }
                                                    }
                                                });
                                            }
                                            nSmallStart = nTempEnd;
                                            nTempEnd = nTempEnd + 1;
                                        } else {
                                            nTempEnd = nTempEnd + 1;
                                            // The last pair of the run closes the final sub-run.
                                            if (nSmallEnd == nEnd - 1) {
                                                Collections.sort(cardList.subList(nSmallStart, nTempEnd), new Comparator<CardModel>() {
                                                    public int compare(CardModel m1, CardModel m2) {
                                                        if (m1.mID.compareToIgnoreCase(m2.mID) > 0) {
                                                            return 1;
                                                        } else {
                                                            return -1;
                                                        }
                                                    }
                                                });
                                            }
                                        }
                                    }
                                    nStart = nEnd;
                                }
                            }
                        }
                        duplicateCards(cardList, duplicatedCardList);
                    }
                }
                mCursor.close();
            }

            // A card counts as nameless only when both names are NULL or both are empty. One NULL
            // and one empty name matches neither condition, because length(NULL) yields NULL.
            _SQL = "SELECT DISTINCT CardID,DisplayName,FirstName,LastName,DisplayCompany,CreateTime,ModifiedTime FROM WCCard WHERE (FirstName IS NULL AND LastName IS NULL) OR (length(FirstName)==0 AND length(LastName)==0) ORDER BY CreateTime";
            _Card = mSQL.rawQuery(_SQL, null);
            int nNoNameListSize = -1;
            int nCardOtherListSize = -1;
            int nCount2 = -1;
            if (_Card != null) {
                nCount2 = _Card.getCount();
                if (nCount2 > 0) {
                    otherCardList = new ArrayList<CardModel>();
                    CardModel card;
                    while (_Card.moveToNext()) {
                        card = queryCardForCheckingDuplication(aContext, _Card, true);
                        if (card != null) {
                            // A nameless card goes to the field-matching pass when it has any
                            // group 2 or group 1 field, or a group 3 field with a non-empty
                            // mData[1]. Otherwise it can only match by its whole field string.
                            if (card.mNormalizedFields.get(2).size() > 0 || card.mNormalizedFields.get(1).size() > 0) {
                                noNameCardList.add(card);
                            } else if (card.mNormalizedFields.get(3).size() > 0) {
                                boolean bIsValid = false;
                                for (CardFieldModel cfm : card.mNormalizedFields.get(3)) {
                                    String key = cfm.mData[1];
                                    if (key != null && key.length() > 0) {
                                        bIsValid = true;
                                        break;
                                    }
                                }
                                if (bIsValid) {
                                    noNameCardList.add(card);
                                } else {
                                    otherCardList.add(card);
                                }
                            } else {
                                otherCardList.add(card);
                            }
                        }
                    }
                    nNoNameListSize = noNameCardList.size();
                    if (noNameCardList.size() > 1) {
                        // Sorting by ID ignoring case makes the card with the smallest ID the
                        // first anchor in duplicateCards.
                        Collections.sort(noNameCardList, new Comparator<CardModel>() {
                            public int compare(CardModel m1, CardModel m2) {
                                if (m1.mID.compareToIgnoreCase(m2.mID) > 0) {
                                    return 1;
                                } else {
                                    return -1;
                                }
                            }
                        });
                        duplicateCards(noNameCardList, duplicatedCardList);
                    }
                    nCardOtherListSize = otherCardList.size();
                    if (otherCardList.size() > 1) {
                        Collections.sort(otherCardList, new Comparator<CardModel>() {
                            public int compare(CardModel m1, CardModel m2) {
                                if (m1.mID.compareToIgnoreCase(m2.mID) > 0) {
                                    return 1;
                                } else {
                                    return -1;
                                }
                            }
                        });
                        duplicateOtherCards(otherCardList, duplicatedCardList);
                    }
                }
                _Card.close();
            }
            Log.i("ZenveTia", String.format(Locale.US, "CursorCount: [DuplicatedName = %d] [NoName = %d]", nCount, nCount2));
            Log.i("ZenveTia", String.format(Locale.US, "ListSize: [DuplicatedName = %d] [NoName = %d] [Other = %d]", nCardListSize, nNoNameListSize, nCardOtherListSize));
        }
        return duplicatedCardList;
    }

    // Takes the first card of the list, collects the cards that match it by name and by phone,
    // e-mail or key field, and repeats until at most one card is left.
    private static void duplicateCards(ArrayList<CardModel> aCardList, ArrayList<ArrayList<CardModel>> aDuplicatedCardList) {
        // The caller must pass at least two cards, since get(0) is read before the size check. The
        // method consumes aCardList.
        boolean bRemoveContains, bRemoveOne, bRemoveAll, bFound, bAdd;
        CardModel m1, m2;
        ArrayList<CardModel> tempcardList;
        String tempString, tempData;
        String tempPart;
        do {
            m1 = aCardList.get(0);
            tempcardList = new ArrayList<CardModel>();
            bFound = false;
            for (int i = 1; i < aCardList.size(); ++i) {
                bRemoveOne = false;
                m2 = aCardList.get(i);
                if (m1.mNormalizedFields.get(0).size() > 0) {
                    // Builds one "|"-terminated entry per group 0 field from mData[1] and
                    // mData[3], each prefixed with its index and uppercased, with mData[2] left
                    // out. For example, "Ann" and "Lee" give "|1ANN3LEE|". The prefix keeps a
                    // value in one slot from matching the same text in another slot.
                    tempString = "|";
                    for (CardFieldModel cfm1 : m1.mNormalizedFields.get(0)) {
                        for (int j = 1; j <= 3; j++) {
                            tempData = cfm1.mData[j];
                            if (StringUtil.isValid(tempData) && j != 2) {
                                tempPart = String.valueOf(j) + StringUtil.filterNull(cfm1.mData[j]).toUpperCase();
                                tempString += tempPart;
                            }
                        }
                        tempString += "|";
                    }
                    if (tempString.length() > 1) {
                        bRemoveOne = false;
                        CardFieldModel cfm2;
                        for (int n = 0; n < m2.mNormalizedFields.get(0).size(); n++) {
                            cfm2 = m2.mNormalizedFields.get(0).get(n);
                            String tempString2 = "|";
                            for (int j = 1; j <= 3; j++) {
                                tempData = cfm2.mData[j];
                                if (StringUtil.isValid(tempData) && j != 2) {
                                    tempPart = String.valueOf(j) + StringUtil.filterNull(cfm2.mData[j]).toUpperCase();
                                    tempString2 += tempPart;
                                }
                            }
                            tempString2 += "|";
                            // m2 passes the name step only if every one of its group 0 entries
                            // appears in m1's string. If m2 has no group 0 entries, the loop never
                            // runs and it fails.
                            if (tempString2.length() <= 1 || !tempString.contains(tempString2)) {
                                bRemoveOne = false;
                                break;
                            } else {
                                bRemoveOne = true;
                            }
                        }
                    } else {
                        bRemoveOne = false;
                    }
                } else {
                    // When m1 has no name fields, m2 passes the name step only if it has none
                    // either.
                    if (m2.mNormalizedFields.get(0).size() == 0) bRemoveOne = true;
                }
                if (bRemoveOne) {
                    bRemoveOne = false;
                    bRemoveAll = false;
                    bRemoveContains = false;
                    // When neither card has group 1 or group 2 fields, the group 3 keys alone
                    // decide the match through bRemoveAll.
                    if (m1.mNormalizedFields.get(2).size() == 0 && m1.mNormalizedFields.get(1).size() == 0
                            && m2.mNormalizedFields.get(2).size() == 0 && m2.mNormalizedFields.get(1).size() == 0) {
                        tempString = "";
                        tempData = "";
                        for (CardFieldModel cfm1 : m1.mNormalizedFields.get(3)) {
                            tempString = cfm1.mData[1];
                            if (tempString != null && tempString.length() > 0) {
                                tempString += StringUtil.filterNull(tempString).toUpperCase();
                            }
                        }
                        for (CardFieldModel cfm2 : m2.mNormalizedFields.get(3)) {
                            tempData = cfm2.mData[1];
                            if (tempData != null && tempData.length() > 0) {
                                tempData += StringUtil.filterNull(tempData).toUpperCase();
                            }
                        }
                        if (tempString == tempData || (tempString != null && tempString.length() == 0 && tempData != null && tempData.length() == 0)) {
                            bRemoveAll = true;
                            bRemoveOne = false;
                        } else {
                            bRemoveAll = false;
                            bRemoveOne = true;
                        }
                    } else {
                        bRemoveAll = false;
                        bRemoveOne = true;
                    }

                    // A group 2 value matches when m2's value, uppercased and wrapped in "|",
                    // occurs in m1's list. For example, "|ABC|DEF|" contains "|DEF|". The wrapping
                    // stops a partial match like "EF", and the length check skips empty values.
                    if (bRemoveOne && m1.mNormalizedFields.get(2).size() > 0) {
                        tempString = "|";
                        for (CardFieldModel cfm : m1.mNormalizedFields.get(2)) {
                            tempData = StringUtil.filterNull(cfm.mValue).toUpperCase();
                            tempString += tempData + "|";
                        }
                        if (tempString.length() > 2) {
                            bRemoveContains = false;
                            for (CardFieldModel cfm : m2.mNormalizedFields.get(2)) {
                                tempData = StringUtil.filterNull(cfm.mValue).toUpperCase();
                                tempData = "|" + tempData + "|";
                                if (tempData.length() > 2 && tempString.contains(tempData)) {
                                    bRemoveContains = true;
                                    bRemoveOne = false;
                                    break;
                                }
                            }

                            // If m2 has group 2 values and none matched, it is ruled out here. If
                            // it has none, matching falls through to groups 1 and 3.
                            if (m2.mNormalizedFields.get(2).size() > 0) {
                                if (bRemoveContains == false) {
                                    bRemoveOne = false;
                                }
                            }
                        }
                    }

                    // Groups 1 and 3 are tried only while no earlier group has matched.
                    if (bRemoveOne) {
                        if (m1.mNormalizedFields.get(1).size() > 0 && bRemoveContains == false) {
                            tempString = "|";
                            for (CardFieldModel cfm : m1.mNormalizedFields.get(1)) {
                                tempData = StringUtil.filterNull(cfm.mValue).toUpperCase();
                                tempString += tempData + "|";
                            }
                            if (tempString.length() > 2) {
                                bRemoveContains = false;
                                for (CardFieldModel cfm : m2.mNormalizedFields.get(1)) {
                                    tempData = StringUtil.filterNull(cfm.mValue).toUpperCase();
                                    tempData = "|" + tempData + "|";
                                    if (tempData.length() > 2 && tempString.contains(tempData)) {
                                        bRemoveContains = true;
                                        break;
                                    }
                                }
                            }
                        }
                        if (m1.mNormalizedFields.get(3).size() > 0 && bRemoveContains == false) {
                            tempString = "|";
                            for (CardFieldModel cfm : m1.mNormalizedFields.get(3)) {
                                tempData = StringUtil.filterNull(cfm.mData[1]).toUpperCase();
                                tempString += tempData + "|";
                            }
                            if (tempString.length() > 2) {
                                bRemoveContains = false;
                                for (CardFieldModel cfm : m2.mNormalizedFields.get(3)) {
                                    tempData = StringUtil.filterNull(cfm.mData[1]).toUpperCase();
                                    tempData = "|" + tempData + "|";
                                    if (tempData.length() > 2 && tempString.contains(tempData)) {
                                        bRemoveContains = true;
                                        break;
                                    }
                                }
                            }
                        }
                    }

                    if (bRemoveContains || bRemoveAll) {
                        // Skips m2 when it shares the anchor's ID, as a card listed once per
                        // duplicated name row. The loop also keeps the same card from entering the
                        // group twice.
                        if (m2.mID.equalsIgnoreCase(m1.mID) == false) {
                            bAdd = true;
                            for (CardModel modelM3 : tempcardList) {
                                if (modelM3.mID.equalsIgnoreCase(m2.mID)) {
                                    bAdd = false;
                                    break;
                                }
                            }
                            if (bAdd) tempcardList.add(m2);
                            bFound = true;
                        }
                    }
                } else {
                    // The list is sorted by display name, so the first card that fails the name
                    // step with a different name ends the scan for this anchor.
                    if (m2.mDisplayName.compareToIgnoreCase(m1.mDisplayName) != 0) {
                        break;
                    }
                }
            }
            // The anchor goes first, then every member is taken out of aCardList.
            if (bFound) {
                tempcardList.add(0, m1);
                aDuplicatedCardList.add(tempcardList);
                for (CardModel modelM1 : tempcardList) aCardList.remove(modelM1);
                for (CardModel modelM1 : tempcardList) {
                    // Reassigning tempcardList here is allowed because the for-each keeps
                    // iterating the group already stored in aDuplicatedCardList. This pass drops
                    // any further rows of the same card IDs, so a card joins at most one group
                    // from this list.
                    tempcardList = new ArrayList<CardModel>();
                    for (CardModel modelM2 : aCardList) {
                        if (modelM1.mID.compareToIgnoreCase(modelM2.mID) == 0)
                            tempcardList.add(modelM2);
                    }
                    aCardList.removeAll(tempcardList);
                }
            } else {
                // With no match only the anchor is dropped. Each pass removes at least one card,
                // so the loop ends once one or no card is left.
                aCardList.remove(0);
            }
        } while (aCardList.size() > 1);
    }

    /**
     * Groups cards whose sorted field strings are equal ignoring case, and overwrites mFieldString
     * on every card.
     */
    private static void duplicateOtherCards(ArrayList<CardModel> aCardList, ArrayList<ArrayList<CardModel>> aDuplicatedCardList) {
        if (aCardList.size() > 1) {
            for (CardModel modelM2 : aCardList) {
                modelM2.mFieldString = sortFieldString(modelM2);
            }
            Collections.sort(aCardList, new Comparator<CardModel>() {
                public int compare(CardModel m1, CardModel m2) {
                    if (m1 == m2) {
                        return 0;
                    } else if (m1 == null && m2 != null) {
                        if (m2.mFieldString == null || m2.mFieldString.length() == 0) {
                            return 0;
                        } else {
                            return 1;
                        }
                    } else if (m2 == null && m1 != null) {
                        if (m1.mFieldString == null || m1.mFieldString.length() == 0) {
                            return 0;
                        } else {
                            return -1;
                        }
                    } else if (m1 != null && (m1.mFieldString == null || m1.mFieldString.length() == 0)) {
                        m1.mFieldString = "";
                        if (m2 != null && (m2.mFieldString == null || m2.mFieldString.length() == 0)) {
                            m2.mFieldString = "";
                        } else {
                            return 1;
                        }
                    } else if (m2 != null && (m2.mFieldString == null || m2.mFieldString.length() == 0)) {
                        m2.mFieldString = "";
                        return -1;
                    }
                    return m1.mFieldString.compareToIgnoreCase(m2.mFieldString);
                }
            });
            CardModel m1, m2;
            ArrayList<CardModel> tempcardList;
            boolean bAdd;
            // Each pass removes at least m1, so the loop ends. A card with a null field string
            // groups only with other cards whose field string is null.
            while (aCardList.size() > 0) {
                bAdd = false;
                tempcardList = new ArrayList<CardModel>();
                m1 = aCardList.get(0);
                if (m1 != null && m1.mFieldString != null) {
                    for (int i = 1; i < aCardList.size(); ++i) {
                        m2 = aCardList.get(i);
                        if (m2 != null && m2.mFieldString != null) {
                            if (m1.mFieldString.equalsIgnoreCase(m2.mFieldString)) {
                                tempcardList.add(m2);
                                bAdd = true;
                            }
                        }
                    }
                } else {
                    for (int i = 1; i < aCardList.size(); ++i) {
                        m2 = aCardList.get(i);
                        if (m2 != null && m2.mFieldString == m1.mFieldString) {
                            tempcardList.add(m2);
                            bAdd = true;
                        }
                    }
                }

                if (bAdd) {
                    tempcardList.add(0, m1);
                    aDuplicatedCardList.add(tempcardList);
                    for (CardModel modelM1 : tempcardList) aCardList.remove(modelM1);
                } else
                    aCardList.remove(m1);
            }
        }
    }

}
