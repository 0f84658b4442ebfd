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
import android.content.ContentValues;
import android.database.DatabaseUtils;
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
import java.util.Collections;
import com.zenvetia.bcr.worldcard.models.card.CardFieldModel;
import com.zenvetia.bcr.worldcard.models.group.GroupModel;
import com.zenvetia.bcr.worldcard.utilities.AddressUtil;
import com.zenvetia.bcr.worldcard.utilities.DateTimeUtil;
import com.zenvetia.bcr.worldcard.utilities.SyncUtil;
import com.zenvetia.lite.JNISDK_LITE;
import com.zenvetia.ppbasicsupport.PPLog;
import java.util.ArrayList;
import java.util.Iterator;
import com.zenvetia.bcr.worldcard.managers.ActionManager;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import android.util.Log;
import java.util.Comparator;
import java.util.Locale;
import java.text.ParseException;
import java.util.TimeZone;
import com.zenvetia.bcr.worldcard.defs.CardFieldDefs;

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


	/**
	 * 取得簡化之 Card List
	 */
	public static LinkedList<CardModel> querySimpleCardList(Context aContext, final int aGroupID, boolean aToSort) {
		if(aGroupID == 2) {
			if(aToSort) {
				return(queryFavoritesInOrder(aContext));
			}
		}
		
		LinkedList<CardModel> simpleCardList = new LinkedList<CardModel>();
		long SQLQueryWindowSize = 10000;

		if(mSQL != null) {
			long cardCount = 0;
			String SQLCommandLine = null;

			// Get Name Order
			int NameOrder = AppPreferenceManager.getInstance().getWesternNameOrder(aContext);
			int EasternNameOrder = AppPreferenceManager.getInstance().getEasternNameOrder(aContext);
			int IndexingType = AppPreferenceManager.getSortField(aContext);

			// Get Card Count
			SQLCommandLine = "SELECT DISTINCT COUNT(CardID) FROM WCCard";
			if(aGroupID != 1) {
				SQLCommandLine += " WHERE GroupID=" + aGroupID;
			}
			SQLCommandLine += getSimpleCardOrderSQLCommandLine(aContext);
			cardCount = DatabaseUtils.longForQuery(mSQL, SQLCommandLine, null);

			int SortLanguage = CardModelManager.getSortLangFromIndexMode(aContext);

			// Open Cursor
			long SQLQueryOffset = 0;
			for(long SQLQueryIndex = 0; (cardCount > 0) && (SQLQueryIndex < cardCount); SQLQueryIndex += SQLQueryWindowSize) {
				SQLCommandLine = "SELECT DISTINCT CardID"
						+ ", " + "FirstName"
						+ ", " + "LastName"
						+ ", " + "DisplayCompany"
						+ ", " + "DisplayAddress"
						+ ", " + "DisplayGPS"
						+ ", " + "DisplayJobTitle"
						+ ", " + "Reserved1"
                        + ", " + "Reserved2";

				if(aGroupID == 2) {
					SQLCommandLine = SQLCommandLine
					+ ", " + "LastAction"
					+ ", " + "LastActionTime";
				}

				SQLCommandLine = SQLCommandLine
				+ ", " + "FirstNameSectionTitle"
				+ ", " + "LastNameSectionTitle"
				+ ", " + "CompanySectionTitle"
				+ ", " + "CreateTime"
				+ ", " + "ModifiedTime";

				SQLCommandLine = SQLCommandLine
				+ " FROM WCCard";

				if(aGroupID != 1) {
					SQLCommandLine = SQLCommandLine
					+ " WHERE GroupID=" + aGroupID;
				}

				SQLCommandLine = SQLCommandLine
				+ getSimpleCardOrderSQLCommandLine(aContext);

				SQLCommandLine = SQLCommandLine
				+ " LIMIT " + SQLQueryOffset
				+ ", " + SQLQueryWindowSize;

				Cursor theCardCursor = mSQL.rawQuery(SQLCommandLine, null);
				if(theCardCursor != null) {
					while(theCardCursor.moveToNext()) {
						CardModel theCard = new CardModel(aContext);
						theCard.mID = theCardCursor.getString(theCardCursor.getColumnIndex("CardID"));

						theCard.mFirstName = theCardCursor.getString(theCardCursor.getColumnIndex("FirstName"));
						theCard.mLastName = theCardCursor.getString(theCardCursor.getColumnIndex("LastName"));
						theCard.mDisplayName = CardModelManager.getCombinedFullName(aContext, theCard.mFirstName, "", theCard.mLastName);

						theCard.mDisplayCompany = theCardCursor.getString(theCardCursor.getColumnIndex("DisplayCompany"));
						theCard.mDisplayAddress = theCardCursor.getString(theCardCursor.getColumnIndex("DisplayAddress"));
						theCard.mDisplayGPS = theCardCursor.getString(theCardCursor.getColumnIndex("DisplayGPS"));

						theCard.mDisplayJobTitle = theCardCursor.getString(theCardCursor.getColumnIndex("DisplayJobTitle"));
						theCard.mReserved1 = theCardCursor.getString(theCardCursor.getColumnIndex("Reserved1"));
						theCard.mReserved2 = theCardCursor.getString(theCardCursor.getColumnIndex("Reserved2"));
						if(aGroupID == 2) {
							theCard.mLastAction = theCardCursor.getInt(theCardCursor.getColumnIndex("LastAction"));
							theCard.mLastActionTime = theCardCursor.getString(theCardCursor.getColumnIndex("LastActionTime"));
						}

						theCard.mFirstNameSectionTitle = theCardCursor.getString(theCardCursor.getColumnIndex("FirstNameSectionTitle"));
						theCard.mLastNameSectionTitle = theCardCursor.getString(theCardCursor.getColumnIndex("LastNameSectionTitle"));
						theCard.mCompanySectionTitle = theCardCursor.getString(theCardCursor.getColumnIndex("CompanySectionTitle"));

						theCard.mCreatedTime = theCardCursor.getString(theCardCursor.getColumnIndex("CreateTime"));
						theCard.mModifiedTime = theCardCursor.getString(theCardCursor.getColumnIndex("ModifiedTime"));

						// Get Section Title (0: full name, 1: company)
						if((IndexingType == 0) || (IndexingType == 1)) {
							String theSectionTitle = null;
							String theSectionTitle2 = null;

							switch(IndexingType) {
							case 0:
								if(CardModelManager.isCJKString(theCard.mDisplayName)) {
									switch(EasternNameOrder) {
									case 0:
										theSectionTitle = theCard.mFirstNameSectionTitle;
										theSectionTitle2 = theCard.mLastNameSectionTitle;
										break;

									case 1:
										theSectionTitle = theCard.mLastNameSectionTitle;
										theSectionTitle2 = theCard.mFirstNameSectionTitle;
										break;
									}
								} else {
									switch(NameOrder) {
									case 0:
										theSectionTitle = theCard.mFirstNameSectionTitle;
										theSectionTitle2 = theCard.mLastNameSectionTitle;
										break;

									case 1:
										theSectionTitle = theCard.mLastNameSectionTitle;
										theSectionTitle2 = theCard.mFirstNameSectionTitle;
										break;
									}
								}

								// Fall back to the other name part when the first one has no usable index character
								if((theSectionTitle != null) && (theSectionTitle.length() > SortLanguage)) {
									if(theSectionTitle.charAt(SortLanguage) == 0xFFFF) {
										theSectionTitle = theSectionTitle2;
									}
								} else if((theSectionTitle2 != null) && (theSectionTitle2.length() > SortLanguage)){
									theSectionTitle = theSectionTitle2;
								}
								break;

							case 1:
								theSectionTitle = theCard.mCompanySectionTitle;
								break;
							}

							String theIndex = "#";
							if((theSectionTitle != null) && (theSectionTitle.length() > 0)) {
								char theChar = theSectionTitle.charAt(SortLanguage);
								char theEnglishChar = theSectionTitle.toUpperCase().charAt(SortLanguage);

								switch(SortLanguage) {
								case 1: // Korean
									// Character
									if(theEnglishChar >= 'A' && theEnglishChar <= 'Z')
										theIndex = theEnglishChar + "";
									else if((theChar >= 0x3131) && (theChar <= 0x314E))
										theIndex = theChar + "";
									else if(theChar >= 0xAC00 && theChar <= 0xD7AF) {
										char theReturnChar = JNISDK_PHONETIC.KSFindVoice(theChar, 0);
										if(theReturnChar != 0xFFFF)
											theIndex = theReturnChar + "";
										else
											theIndex = "#";
									} else// #
										theIndex = "#";

									break;

								case 2: // Hiragana
									// Character
									if(theEnglishChar >= 'A' && theEnglishChar <= 'Z')
										theIndex = theEnglishChar + "";
									else if((theChar >= 0x3042) && (theChar <= 0x3093))
										theIndex = theChar + "";
									else // #
										theIndex = "#";

									break;

								case 3: // Zhuyin
									// Character
									if(theEnglishChar >= 'A' && theEnglishChar <= 'Z')
										theIndex = theEnglishChar + "";
									else if((theChar >= 0x3105) && (theChar <= 0x3129))
										theIndex = theChar + "";
									else // #
										theIndex = "#";

									break;

								case 4: // Pinyin
									if(IndexingType == 1) {
										if(StringUtil.isValid(theCard.mDisplayCompany)) {
											char theFirstChar = theCard.mDisplayCompany.charAt(0);
											// 漢字
											if((theFirstChar >= 0x4E00) && (theFirstChar <= 0x9FA5))
												theIndex = theChar + "";
											else // #
												theIndex = "#";
										} else // #
											theIndex = "#";

									} else {
										if(StringUtil.isValid(theCard.mDisplayName)) {
											char theFirstChar = theCard.mDisplayName.charAt(0);
											// 漢字
											if((theFirstChar >= 0x4E00) && (theFirstChar <= 0x9FA5))
												theIndex = theChar + "";
											else // #
												theIndex = "#";
										} else // #
											theIndex = "#";
									}

									break;

								case 5: // Stroke
									if(theChar == '#')
										theIndex = "#";
									else if(theEnglishChar >= 'A' && theEnglishChar <= 'Z')
										theIndex = theEnglishChar + "";
									else if((theChar >= '\u0001') && (theChar <= '\u0030')) {
										theIndex = new String(new char[] { theChar });

										if(IndexingType == 1) {
											if(StringUtil.isValid(theCard.mDisplayCompany)) {
												char theFirstChar = theCard.mDisplayCompany.charAt(0);
												// 漢字
												if((theFirstChar < 0x4E00) || (theFirstChar > 0x9FA5))
													theIndex = null;
											}
										} else {
											if(StringUtil.isValid(theCard.mDisplayName)) {
												char theFirstChar = theCard.mDisplayName.charAt(0);
												// 漢字
												if((theFirstChar < 0x4E00) || (theFirstChar > 0x9FA5))
													theIndex = null;
											}
										}
									} else {
										theIndex = "#";
									}

									break;

								case 6: // Thai
									// Character
									if(theEnglishChar >= 'A' && theEnglishChar <= 'Z')
										theIndex = theEnglishChar + "";
									else
										theIndex = theChar + "";

									break;

								case 7: // Sweden
									// Character
									if(theEnglishChar >= 'A' && theEnglishChar <= 'Z')
										theIndex = theEnglishChar + "";
									else {
										switch(theEnglishChar) {
										case 'Å':
										case 'Ä':
										case 'Ö':
											theIndex = theEnglishChar + "";
											break;

										default:
											theIndex = "#";
											break;
										}
									}

									break;

								default: // English
									// Character
									if(theEnglishChar >= 'A' && theEnglishChar <= 'Z')
										theIndex = theEnglishChar + "";
									else
										theIndex = "#";

									break;
								}
							}

							if(StringUtil.isNotEmpty(theIndex) == false) {
								theIndex = "#";
							}
							theCard.mLetter = theIndex;
						}

						simpleCardList.add(theCard);
					}
					theCardCursor.close();
				}

				SQLQueryOffset += SQLQueryWindowSize;
			}
		}

		if(aToSort) {
			AppPreferenceManager.getInstance();
			int theIndexingType = AppPreferenceManager.getSortField(aContext);
			if((theIndexingType == 0) || (theIndexingType == 1)) {
				// Sort to target order
				switch(CardModelManager.getSortLangFromIndexMode(aContext)) {
				default: // English
					Collections.sort(simpleCardList, new EnglishComparator());
					break;

				case 1: // Korean
					Collections.sort(simpleCardList, new KoreanComparator());
					break;

				case 2: // Japanese
					Collections.sort(simpleCardList, new HiraganaComparator());
					break;

				case 3: // Taiwan
					Collections.sort(simpleCardList, new ZhuyinComparator());
					break;

				case 4: // China
					Collections.sort(simpleCardList, new PinyinComparator());
					break;

				case 6: // Thai
					Collections.sort(simpleCardList, new ThaiComparator());
					break;

				case 5: // Taiwan Stroke
					Collections.sort(simpleCardList, new StrokeComparator());
					break;

				case 7: // Sweden
					Collections.sort(simpleCardList, new SwedenComparator());
					break;
				}

				String theLastLetter = null;
				for(int theSectionIndex = 0, theSectionStartIndex = 0 ; theSectionIndex < simpleCardList.size() ; theSectionIndex ++) {
					CardModel theCard = simpleCardList.get(theSectionIndex);

					if(theLastLetter == null) {
						theLastLetter = theCard.mLetter;
						theSectionStartIndex = theSectionIndex;
					} else if((!theLastLetter.equalsIgnoreCase(theCard.mLetter)) || (theSectionIndex == simpleCardList.size() - 1)) {
						int theSectionEndIndex;
						if((theLastLetter.equalsIgnoreCase(theCard.mLetter) == false) && (theSectionIndex == simpleCardList.size() - 1))
							theSectionEndIndex = ((theSectionIndex == simpleCardList.size() - 1) ? (simpleCardList.size() - 1) : theSectionIndex);
						else
							theSectionEndIndex = ((theSectionIndex == simpleCardList.size() - 1) ? (simpleCardList.size()) : theSectionIndex);

						if(theIndexingType == 0)
							Collections.sort(simpleCardList.subList(theSectionStartIndex, theSectionEndIndex), new NameComparator());
						else if(theIndexingType == 1)
							Collections.sort(simpleCardList.subList(theSectionStartIndex, theSectionEndIndex), new CompanyComparator());

						theLastLetter = theCard.mLetter;
						theSectionStartIndex = theSectionIndex;
					}
				}
			}
		}

		return simpleCardList;
	}

	/**
	 * 取得排序排序用之 SQLCommandLine
	 * 根據 Preference Setting 組出 SQL 語法排序用的 String
	 */
	private static String getSimpleCardOrderSQLCommandLine(Context aContext) {
		// Western Locale Setting
		boolean isWestern = (VersionManager.getAppVersion(aContext) == 0);

		// SQL String
		String OrderCommandLine = " ORDER BY ";

		// Get Name Order
		int NameOrder = AppPreferenceManager.getInstance().getWesternNameOrder(aContext);
		AppPreferenceManager.getInstance().getEasternNameOrder(aContext);
		int IndexingType = AppPreferenceManager.getSortField(aContext);

		switch(IndexingType) {
		case 0: // Full name
			if(isWestern) {
				if(NameOrder == 0)
					OrderCommandLine = " ORDER BY " + "FirstName" + " ASC";
				else
					OrderCommandLine = " ORDER BY " + "LastName" + " ASC";
			} else {
				if(NameOrder == 0)
					OrderCommandLine = " ORDER BY " + "FirstNameSectionTitle" + " ASC";
				else
					OrderCommandLine = " ORDER BY " + "LastNameSectionTitle" + " ASC";
			}
			break;

		case 1: // Company
			if(isWestern)
				OrderCommandLine = " ORDER BY " + "DisplayCompany" + " ASC";
			else
				OrderCommandLine = " ORDER BY " + "CompanySectionTitle" + " ASC";
			break;

		case 4: // Date acquired
			OrderCommandLine = " ORDER BY " + "CreateTime" + " DESC";
			break;

		case 5: // Date modified
			OrderCommandLine = " ORDER BY " + "ModifiedTime" + " DESC";
			break;
		}

		return (OrderCommandLine);
	}

	/**
	 * 依排序取得 Favorite List
	 */
	public static LinkedList<CardModel> queryFavoritesInOrder(Context aContext) {
		LinkedList<CardModel> TheFavoritesCardList = new LinkedList<CardModel>();

		if(mSQL == null)
			return(TheFavoritesCardList);

		String SQLCommandLine = "SELECT * FROM WCCard"
				+ " JOIN Favorites ON WCCard.GroupID=2"
				+ " AND WCCard.CardID=Favorites.CardID"
				+ " ORDER BY " + "FavoritesOrder" + " ASC";
		Cursor simpleCardCursor = mSQL.rawQuery(SQLCommandLine, null);
		if(simpleCardCursor != null) {
			while(simpleCardCursor.moveToNext()) {
				CardModel theSimpleCard = querySimpleCard(aContext, simpleCardCursor);

				int thePrefAction = getIntByColumnName(simpleCardCursor, "PrefAction");
				if(thePrefAction == 0)
					thePrefAction = 1;
				theSimpleCard.mPrefAction = thePrefAction;

				TheFavoritesCardList.add(theSimpleCard);
			}

			simpleCardCursor.close();
		}

		return TheFavoritesCardList;
	}

	/**
	 * 若 Favorite 內未含有 aCardID 則新增
	 */
	public static boolean insertFavoritePrefIfNotExist(final String aCardID) {
		boolean isSuccessfull = false;

		if(mSQL != null) {
			Cursor theFavoritesCursor = mSQL.rawQuery("SELECT * FROM Favorites WHERE CardID=?", new String[] { String.valueOf(aCardID) });
			if(theFavoritesCursor != null) {
				if(theFavoritesCursor.moveToFirst() == false)// Not exist, insert
				{
					// Insert
					ContentValues aNewFavoritesSetContentValues = new ContentValues();
					aNewFavoritesSetContentValues.put("CardID", aCardID);
					aNewFavoritesSetContentValues.put("FavoritesOrder", (getMaxFavoritesOrder() + 1));// Set to max + 1
					aNewFavoritesSetContentValues.put("PrefAction", 0);// Default is 0
					long insertedRowID = mSQL.insert("Favorites", null, aNewFavoritesSetContentValues);
					isSuccessfull = (insertedRowID >= 0);
				}
				theFavoritesCursor.close();
			}
		}

		return isSuccessfull;
	}

	/**
	 * 取得 Favorite 內最大的順序值
	 * 若無法查詢則回傳 1
	 */
	public static int getMaxFavoritesOrder() {
		if(mSQL != null) {
			String SQLCommandLine = "SELECT MAX(" + "FavoritesOrder" + ") FROM Favorites";
			Cursor theCursor = mSQL.rawQuery(SQLCommandLine, null);
			if(theCursor != null) {
				int theMaxFavoritesOrder = 0;
				if(theCursor.moveToFirst()) {
					theMaxFavoritesOrder = theCursor.getInt(0);
				} else {
					theMaxFavoritesOrder = 1;
				}
				theCursor.close();

				return theMaxFavoritesOrder;
			}
		}

		return 1;
	}

	/**
	 * 儲存排序後之 CardList 順序
	 */
	public static boolean updateFavoritesOrder(LinkedList<CardModel> aCards) {
		boolean isSuccessfull = true;

		if(mSQL != null) {
			// Update SortListOrder
			for(int theCardIndex = 0 ; theCardIndex < aCards.size() ; theCardIndex ++) {
				CardModel theCard = aCards.get(theCardIndex);
				ContentValues aChangeSortListOrderContentValues = new ContentValues();
				aChangeSortListOrderContentValues.put("FavoritesOrder", theCardIndex);
				int theUpdateCount = mSQL.update("Favorites", aChangeSortListOrderContentValues, "CardID=?", new String[] { String.valueOf(theCard.mID) });
				if(theUpdateCount <= 0) {
					isSuccessfull = false;
				}
			}
		} else {
			isSuccessfull = false;
		}

		return isSuccessfull;
	}

	/**
	 * 取得未確認之 CardList
	 * 未驗證的名片結果沒排序
	 */
	public static LinkedList<CardModel> queryUnverifiedCardList(Context aContext) {
		long SQLQueryWindowSize = 10000;

		LinkedList<CardModel> unverifiedCardList = new LinkedList<CardModel>();

		if(mSQL != null) {
			long cardCount = 0;
			String SQLCommandLine = null;

			// Get Card Count
			SQLCommandLine = "SELECT DISTINCT COUNT(CardID) FROM WCCard" + " WHERE GroupID=3";
			SQLCommandLine += getSimpleCardOrderSQLCommandLine(aContext);
			cardCount = DatabaseUtils.longForQuery(mSQL, SQLCommandLine, null);

			// Open Cursor
			long SQLQueryOffset = 0;
			for(long SQLQueryIndex = 0; (cardCount > 0) && (SQLQueryIndex < cardCount); SQLQueryIndex += SQLQueryWindowSize) {
				SQLCommandLine = "SELECT DISTINCT CardID" + " FROM WCCard" + " WHERE GroupID=3";

				SQLCommandLine = SQLCommandLine + " LIMIT " + SQLQueryOffset + ", " + SQLQueryWindowSize;

				Cursor unverifiedCardCursor = mSQL.rawQuery(SQLCommandLine, null);
				if(unverifiedCardCursor != null) {
					while(unverifiedCardCursor.moveToNext()) {
						CardModel unverifiedCard = new CardModel(aContext);

						unverifiedCard.mID = unverifiedCardCursor.getString(unverifiedCardCursor.getColumnIndex("CardID"));
						unverifiedCardList.add(unverifiedCard);
					}

					unverifiedCardCursor.close();
				}

				SQLQueryOffset += SQLQueryWindowSize;
			}
		}

		return unverifiedCardList;
	}

	/**
	 * 刪除一 aCardID 之所有資料
	 */
	public static boolean deleteCompletedCard(final String aCardID) {
		boolean isSuccessfull = false;

		if(mSQL != null) {
			String[] theWhereArgs = new String[] { String.valueOf(aCardID) };

			// Delete WCCardField
			if(mSQL.delete("WCCardField", "CardID=?", theWhereArgs) > 0)
				isSuccessfull = true;

			// Delete WCCard
			if(mSQL.delete("WCCard", "CardID=?", theWhereArgs) > 0)
				isSuccessfull = true;

			// Delete from Favorites
			if(mSQL.delete("Favorites", "CardID=?", theWhereArgs) > 0)// Favorites Table
				isSuccessfull = true;

			// Delete batch data
			mSQL.delete("WCCardField_Batch", "CardID=?", theWhereArgs);
			mSQL.delete("WCCard_Batch", "CardID=?", theWhereArgs);
		}

		return isSuccessfull;
	}

	/**
	 * 更新 aCard 之資料，此更新將移除原資料，並以 aCard 之資料插入
	 */
	public static boolean updateCompletedCard(Context aContext, final CardModel aCard) {
		boolean isSuccessfull = false;
		if(mSQL != null) {
			String[] theWhereArgs = new String[] { String.valueOf(aCard.mID) };

			// Delete WCCardField
			if(mSQL.delete("WCCardField", "CardID=?", theWhereArgs) > 0)
				isSuccessfull = true;

			// Delete WCCard
			if(mSQL.delete("WCCard", "CardID=?", theWhereArgs) > 0)// WCCard Table
				isSuccessfull = true;

			// Delete batch data
			mSQL.delete("WCCardField_Batch", "CardID=?", theWhereArgs);
			mSQL.delete("WCCard_Batch", "CardID=?", theWhereArgs);

			// 重新插入 aCard 之資料
			if(insertCompletedCard(aContext, aCard, false, false, true)) {
				isSuccessfull = true;
			}
		}
		return isSuccessfull;
	}


/**
 * Static helpers that write a card, its field rows and its group rows in one pass.
 */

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
            if (aCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NICKNAME).size() > 0) {
                // Stays empty when no main remark has a non-empty value, so name fields then get
                // "" in slot 8. The first non-empty main remark wins. This check runs on the
                // incoming mIsMain flags, before the loop below reassigns them.
                String remarkValue = "";
                Iterator<CardFieldModel> iter1 = aCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NICKNAME).iterator();
                while (iter1.hasNext()) {
                    CardFieldModel remarkField = iter1.next();
                    if (true == remarkField.mIsMain) {
                        if (!StringUtil.equalsIgnoreCase("", remarkField.mValue)) {
                            remarkValue = remarkField.mValue;
                            break;
                        }
                    }
                }

                Iterator<CardFieldModel> iter2 = aCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NAME).iterator();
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

                    if (field.mType == CardFieldDefs.TYPE.NAME ||
                            field.mType == CardFieldDefs.TYPE.ADDRESS ||
                            field.mType == CardFieldDefs.TYPE.ORGANIZATION) {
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
            if (aCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NAME).size() > 0) {
                aCard.mFirstName = aCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NAME).get(0).mData[1];
                aCard.mLastName = aCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NAME).get(0).mData[3];
                aCard.mDisplayName = CardModelManager.getCombinedFullName(
                        aContext,
                        aCard.mFirstName,
                        aCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NAME).get(0).mData[2],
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
            if (aCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ORGANIZATION).size() > 0) {
                aCard.mDisplayCompany = aCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ORGANIZATION).get(0).mData[1];
                aCard.mDisplayJobTitle = aCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ORGANIZATION).get(0).mData[6];
            }
            else {
                aCard.mDisplayCompany = "";
                aCard.mDisplayJobTitle = "";

                aCard.mCompanySectionTitle = "";
            }

            // This overrides the display address set in the loop. It uses the first field of list
            // 4, or "" when that list is empty.
            if (aCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ADDRESS).size() > 0) {
                aCard.mDisplayAddress = CardModelManager.getMapSearchableAddress(aCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ADDRESS).get(0).mData);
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
            if (field.mType == CardFieldDefs.TYPE.NAME) {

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


/**
 * Static helpers over mSQL. Methods that test mSQL report false, or an empty string, when it is
 * null.
 */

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
                if (aOrganizationField.mType == CardFieldDefs.TYPE.ORGANIZATION) {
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
                                            && zField.mSubtype != CardFieldDefs.SUBTYPE.PHONE.HOME_FAX
                                            && zField.mSubtype != CardFieldDefs.SUBTYPE.PHONE.WORK_FAX
                                            && zField.mSubtype != CardFieldDefs.SUBTYPE.PHONE.PAGER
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
                                    && zField.mSubtype != CardFieldDefs.SUBTYPE.PHONE.HOME_FAX
                                    && zField.mSubtype != CardFieldDefs.SUBTYPE.PHONE.WORK_FAX
                                    && zField.mSubtype != CardFieldDefs.SUBTYPE.PHONE.PAGER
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


/**
 * Static helpers over the WCCard and WCCardField tables through the shared mSQL handle. Every
 * method skips its work and returns false, "" or an empty model when mSQL is null.
 */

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
            // Only the last "/" segment of the Google ID is matched, as the whole stored GoogleID
            // or its part after a "/". For example "a/b/c123" matches "c123" or "x/c123", but not
            // "xc123". Because split drops trailing empty strings, "a/b/" searches for "b".
            if (!googleId.equals("")) {
                // Google ID
                String syncId = googleId.split("/")[googleId.split("/").length - 1];
                c = mSQL.rawQuery("SELECT CardID FROM GoogleContactSync WHERE GoogleID = ? OR GoogleID LIKE ?",
                        new String[]{syncId, "%/" + syncId});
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
                if (field.mType == CardFieldDefs.TYPE.ORGANIZATION) {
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
                    // DisplayGPS is cleared when the main address changes. Reserved1 (the
                    // Outlook 365 contact id) and Reserved2 (verified) are not address data.
                    values.put("DisplayGPS", "");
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


	public static ArrayList<ArrayList<CardModel>> queryDuplicatedNameCardList(Context aContext)
	{
		Log.i("ZenveTia", "queryDuplicatedNameCardList Start");

		ArrayList<ArrayList<CardModel>> returnList = new ArrayList<ArrayList<CardModel>>();
		if (mSQL != null)
		{
			// Each row is one name field (FieldType 1) whose value occurs more than once, ignoring
			// case, so a card can come back once per matching name field and appear more than once
			// in cardModels.
			String sql = "SELECT CardID,Data2,Data4 FROM WCCardField WHERE FieldValue COLLATE NOCASE in (SELECT FieldValue FROM WCCardField WHERE FieldType=1 GROUP BY FieldValue COLLATE NOCASE HAVING COUNT(FieldValue) > 1) AND FieldType=1 ORDER BY LOWER(FieldValue)" + " ASC";
			Cursor crs = mSQL.rawQuery(sql, null);

			// Stays -1 in the log when the cursor is null.
			int countOfDuplicatedName = -1;
			int countOfDuplicatedNameCard = -1;
			if (crs != null)
			{
				countOfDuplicatedName = crs.getCount();
				if (countOfDuplicatedName > 0)
				{
					ArrayList<CardModel> cardModels = new ArrayList<CardModel>();
					while (crs.moveToNext())
					{
						String cardID = getStringByColumnName(crs, "CardID");
						String firstName = getStringByColumnName(crs, "Data2");
						// The middle name is always passed empty.
						String myName = "";
						String lastName = getStringByColumnName(crs, "Data4");
						String displayName = CardModelManager.getCombinedFullName(aContext, firstName, myName, lastName);
						sql = "SELECT DISTINCT * FROM WCCard WHERE CardID=?";
						Cursor crsCard = mSQL.rawQuery(sql, new String[] { String.valueOf(cardID) });
						if (crsCard != null)
						{
							if (crsCard.moveToNext())
							{
								CardModel cardModel = queryCardForCheckingDuplication(aContext, crsCard, false);
								if (cardModel != null)
								{
									// Cards whose WCCard row has neither a first nor a last name
									// are left out, even though a name field matched.
									if ((cardModel.mLastName != null && cardModel.mLastName.length() != 0) || (cardModel.mFirstName != null && cardModel.mFirstName.length() != 0))
									{
										cardModel.mDisplayName = displayName;
										cardModels.add(cardModel);
									}
								}
							}
							crsCard.close();
						}
					}

					countOfDuplicatedNameCard = cardModels.size();
					// With fewer than two name-bearing cards, no group is possible and the
					// returned list stays empty.
					if (cardModels.size() > 1)
					{
						// Sort by display name, empty names last
						Collections.sort(cardModels, new Comparator<CardModel>()
						{
							public int compare(CardModel arg0, CardModel arg1)
							{
								if (arg0 == arg1)
									return 0;

								if (arg0 == null && arg1 != null)
								{
									if (arg1.mDisplayName == null || arg1.mDisplayName.length() == 0)
										return 0;
									else
										return 1;
								}

								if (arg1 == null && arg0 != null)
								{
									if (arg0.mDisplayName == null || arg0.mDisplayName.length() == 0)
										return 0;
									else
										return -1;
								}

								if (arg0 == null || arg0.mDisplayName == null || arg0.mDisplayName.length() == 0)
								{
									arg0.mDisplayName = "";
									if (arg1 == null || arg1.mDisplayName == null || arg1.mDisplayName.length() == 0)
									{
										arg1.mDisplayName = "";
										return 0;
									}
									else
										return 1;
								}

								if (arg1 == null || arg1.mDisplayName == null || arg1.mDisplayName.length() == 0)
								{
									arg1.mDisplayName = "";
									return -1;
								}

								return arg0.mDisplayName.compareToIgnoreCase(arg1.mDisplayName);
							}
						});

						// Within a run of equal display names, sort by field count (more fields first)
						int beginIndex = 0;
						for (int i = 0; i < cardModels.size() - 1; i++)
						{
							CardModel cardModel1 = cardModels.get(i);
							CardModel cardModel2 = cardModels.get(i + 1);
							boolean stopDuplicating = false;
							// A run also ends at the second-to-last index, so the final pair is
							// closed inside the loop. For names A,A,B,B: i=1 sorts 0..1, then i=2
							// sorts 2..3.
							if (cardModel1.mDisplayName.compareToIgnoreCase(cardModel2.mDisplayName) == 0 && i != cardModels.size() - 2)
								stopDuplicating = false;
							else
								stopDuplicating = true;
							if (stopDuplicating)
							{
								// Sorts entries beginIndex..i inclusive only when there are at
								// least two. beginIndex then moves past i for the next run.
								if (i - beginIndex > 0)
								{
									Collections.sort(cardModels.subList(beginIndex, i + 1), new Comparator<CardModel>()
									{
										public int compare(CardModel arg0, CardModel arg1)
										{
											// Needs mNormalizedFields with a group 0 on every
											// card. The counts are small, so the subtraction
											// cannot overflow and yields a descending order.
											int size0 = arg0.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NAME).size();
											int size1 = arg1.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NAME).size();
											return size1 - size0;
										}
									});

									// Sort runs of equal field count by card ID.
									int innerBeginIndex = beginIndex;
									int innerIndex = beginIndex + 1;
									// innerIndex is always j + 1. When the counts at j and j+1
									// differ, entries innerBeginIndex..j are ordered by ID. At the
									// last pair with equal counts, the range runs through i.
									for (int j = beginIndex; j < i; j++, innerIndex++)
									{
										int innerListlength = innerIndex - innerBeginIndex;
										CardModel cardModel1_Inner = cardModels.get(j);
										CardModel cardModel2_Inner = cardModels.get(j + 1);
										if (cardModel1_Inner.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NAME).size() != cardModel2_Inner.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NAME).size())
										{
											if (innerListlength > 1)
											{
												Collections.sort(cardModels.subList(innerBeginIndex, innerIndex), new Comparator<CardModel>()
												{
													public int compare(CardModel arg0, CardModel arg1)
													{
														return arg0.mID.compareToIgnoreCase(arg1.mID);
													}
												});
											}
											innerBeginIndex = innerIndex;
										}
										else
										{
											if (j == i - 1)
											{
												Collections.sort(cardModels.subList(innerBeginIndex, innerIndex + 1), new Comparator<CardModel>()
												{
													public int compare(CardModel arg0, CardModel arg1)
													{
														return arg0.mID.compareToIgnoreCase(arg1.mID);
													}
												});
											}
										}
									}
								}
								beginIndex = i + 1;
							}
						}

						// Groups are built from the sorted order, and the loop in
						// duplicateNameCards depends on it.
						duplicateNameCards(cardModels, returnList);
					}
				}
				crs.close();
			}

			Log.i("ZenveTia", String.format(Locale.US, "CursorCount: [DuplicatedName = %d] [NoName = %d]", countOfDuplicatedName, -1));
			Log.i("ZenveTia", String.format(Locale.US, "ListSize: [DuplicatedName = %d] [NoName = %d] [Other = %d]", countOfDuplicatedNameCard, -1, -1));
		}

		return returnList;
	}

	/**
	 * Fills a model from the current row of aCursorOfCard, which must have the columns read below.
	 * If mSQL or the cursor is null, the model comes back with only its constructor state and no
	 * normalized fields.
	 */
	public static CardModel queryCardForCheckingDuplication(Context aContext, Cursor aCursorOfCard, boolean aIsOtherField)
	{
		CardModel cardModel = new CardModel(aContext);

		if (mSQL != null)
		{
			boolean hasCursor = false;

			// Card
			if (aCursorOfCard != null)
			{
				hasCursor = true;
				cardModel.mID = aCursorOfCard.getString(aCursorOfCard.getColumnIndex("CardID"));
				cardModel.mDisplayName = aCursorOfCard.getString(aCursorOfCard.getColumnIndex("DisplayName"));
				cardModel.mFirstName = aCursorOfCard.getString(aCursorOfCard.getColumnIndex("FirstName"));
				cardModel.mLastName = aCursorOfCard.getString(aCursorOfCard.getColumnIndex("LastName"));
				cardModel.mDisplayCompany = aCursorOfCard.getString(aCursorOfCard.getColumnIndex("DisplayCompany"));
				cardModel.mCreatedTime = aCursorOfCard.getString(aCursorOfCard.getColumnIndex("CreateTime"));
				cardModel.mModifiedTime = aCursorOfCard.getString(aCursorOfCard.getColumnIndex("ModifiedTime"));

				// Falls back to first plus last name when no display name is stored.
				if (cardModel.mDisplayName == null || cardModel.mDisplayName.length() == 0)
					cardModel.mDisplayName = CardModelManager.getCombinedFullName(aContext, cardModel.mFirstName, "", cardModel.mLastName);
			}

			if (hasCursor)
			{
				// Fields
				ArrayList<CardFieldModel> otherFields = new ArrayList<CardFieldModel>();
				ArrayList<CardFieldModel> sortedFields = new ArrayList<CardFieldModel>();
				ArrayList<CardFieldModel> type2Fields = new ArrayList<CardFieldModel>();
				ArrayList<CardFieldModel> type4Fields = new ArrayList<CardFieldModel>();
				ArrayList<CardFieldModel> type5Fields = new ArrayList<CardFieldModel>();

				// Sort card fields into different lists by type
				String sql = "SELECT * FROM WCCardField WHERE CardID=?";
				Cursor crsField = mSQL.rawQuery(sql, new String[] { String.valueOf(cardModel.mID) });
				if (crsField != null)
				{
					while (crsField.moveToNext())
					{
						CardFieldModel cardFieldModel = queryField(crsField);
						int type = cardFieldModel.mType;
						// Types 1 and 7 are always kept, and types 2, 4 and 5 are folded into type
						// 100 entries. Other types are kept only when aIsOtherField is set.
						switch (type)
						{
							case 5:
								type5Fields.add(cardFieldModel);
								break;

							case 4:
								type4Fields.add(cardFieldModel);
								break;

							case 2:
								type2Fields.add(cardFieldModel);
								break;

							case 1:
								otherFields.add(cardFieldModel);
								break;

							case 7:
								otherFields.add(cardFieldModel);
								break;

							default:
								if (aIsOtherField)
									otherFields.add(cardFieldModel);
								break;
						}
					}
					crsField.close();

					// Merge type 2, 4 and 5 fields that share the group ID in mData[10]
					boolean isValidSort = true;
					// Any type 2 field without a group ID in mData[10] abandons grouping for all
					// types and switches to the positional fallback.
					for (CardFieldModel cardFieldModel : type2Fields)
					{
						if (!StringUtil.isValid(cardFieldModel.mData[10]))
						{
							isValidSort = false;
							break;
						}

						boolean isSorted = false;
						for (CardFieldModel sortField : sortedFields)
						{
							if (cardFieldModel.mData[10].equals(sortField.mData[10]))
							{
								// A later type 2 field with the same group ID overwrites the
								// earlier one's data 0 to 2.
								sortField.mSource = cardFieldModel.mSource;
								sortField.mIsMain = cardFieldModel.mIsMain;
								sortField.mData[0] = String.valueOf(cardFieldModel.mID);
								sortField.mData[1] = cardFieldModel.mValue;
								sortField.mData[2] = cardFieldModel.mData[0];
								sortField.mSyncData[0] = cardFieldModel.mSyncData[0];
								isSorted = true;
								break;
							}
						}

						if (!isSorted)
						{
							// Type 100 layout: data 0 to 2 hold the type 2 field's ID, value and
							// data 0. Data 3 and 4 hold the type 4 ID and value, data 5 and 6 the
							// type 5 ID and value, and data 10 the group ID.
							CardFieldModel sortField = new CardFieldModel();
							sortField.mCardID = cardModel.mID;
							sortField.mSource = cardFieldModel.mSource;
							sortField.mType = 100;
							sortField.mIsMain = cardFieldModel.mIsMain;
							sortField.mData[0] = String.valueOf(cardFieldModel.mID);
							sortField.mData[1] = cardFieldModel.mValue;
							sortField.mData[2] = cardFieldModel.mData[0];
							sortField.mData[10] = cardFieldModel.mData[10];
							sortField.mValueType = 4;
							sortField.mSyncData[0] = cardFieldModel.mSyncData[0];
							sortedFields.add(sortField);
						}
					}

					// Type 4 and 5 fields are grouped only while every field seen so far has a
					// group ID.
					if (isValidSort)
					{
						for (CardFieldModel cardFieldModel : type4Fields)
						{
							if (StringUtil.isValid(cardFieldModel.mData[10]))
							{
								boolean isSorted = false;
								for (CardFieldModel sortField : sortedFields)
								{
									if (cardFieldModel.mData[10].equals(sortField.mData[10]))
									{
										sortField.mData[3] = String.valueOf(cardFieldModel.mID);
										sortField.mData[4] = cardFieldModel.mValue;
										sortField.mDepartmentSyncData[0] = cardFieldModel.mSyncData[0];
										isSorted = true;
										break;
									}
								}

								if (!isSorted)
								{
									CardFieldModel sortField = new CardFieldModel();
									sortField.mCardID = cardModel.mID;
									sortField.mSource = cardFieldModel.mSource;
									sortField.mType = 100;
									sortField.mData[3] = String.valueOf(cardFieldModel.mID);
									sortField.mData[4] = cardFieldModel.mValue;
									sortField.mData[10] = cardFieldModel.mData[10];
									sortField.mValueType = 4;
									sortField.mDepartmentSyncData[0] = cardFieldModel.mSyncData[0];
									sortedFields.add(sortField);
								}
							}
							else
							{
								isValidSort = false;
								break;
							}
						}
					}

					if (isValidSort)
					{
						for (CardFieldModel cardFieldModel : type5Fields)
						{
							if (StringUtil.isValid(cardFieldModel.mData[10]))
							{
								boolean isSorted = false;
								for (CardFieldModel sortField : sortedFields)
								{
									if (cardFieldModel.mData[10].equals(sortField.mData[10]))
									{
										sortField.mData[5] = String.valueOf(cardFieldModel.mID);
										sortField.mData[6] = cardFieldModel.mValue;
										sortField.mJobTitleSyncData[0] = cardFieldModel.mSyncData[0];
										isSorted = true;
										break;
									}
								}

								if (!isSorted)
								{
									CardFieldModel sortField = new CardFieldModel();
									sortField.mCardID = cardModel.mID;
									sortField.mSource = cardFieldModel.mSource;
									sortField.mType = 100;
									sortField.mData[5] = String.valueOf(cardFieldModel.mID);
									sortField.mData[6] = cardFieldModel.mValue;
									sortField.mData[10] = cardFieldModel.mData[10];
									sortField.mValueType = 4;
									sortField.mJobTitleSyncData[0] = cardFieldModel.mSyncData[0];
									sortedFields.add(sortField);
								}
							}
							else
							{
								isValidSort = false;
								break;
							}
						}
					}

					// Without valid group IDs, combine the fields by position instead
					if (!isValidSort)
					{
						// The nth type 2, type 4 and type 5 fields share the nth entry. Entries
						// made here are keyed by card ID followed by index, for example card "12"
						// at index 0 gives "120".
						sortedFields.clear();
						int synchronizeID = 0;
						for (CardFieldModel cardFieldModel : type2Fields)
						{
							if (synchronizeID < sortedFields.size())
							{
								CardFieldModel sortField = sortedFields.get(synchronizeID);
								sortField.mSource = cardFieldModel.mSource;
								sortField.mIsMain = cardFieldModel.mIsMain;
								sortField.mData[0] = String.valueOf(cardFieldModel.mID);
								sortField.mData[1] = cardFieldModel.mValue;
								sortField.mData[2] = cardFieldModel.mData[0];
								sortField.mSyncData[0] = cardFieldModel.mSyncData[0];
							}
							else
							{
								CardFieldModel sortField = new CardFieldModel();
								sortField.mCardID = cardModel.mID;
								// Entries created from type 2 fields in this fallback always get
								// source 0.
								sortField.mSource = 0;
								sortField.mType = 100;
								sortField.mIsMain = cardFieldModel.mIsMain;
								sortField.mData[0] = String.valueOf(cardFieldModel.mID);
								sortField.mData[1] = cardFieldModel.mValue;
								sortField.mData[2] = cardFieldModel.mData[0];
								sortField.mData[10] = cardModel.mID + String.valueOf(synchronizeID);
								sortField.mValueType = 4;
								sortField.mSyncData[0] = cardFieldModel.mSyncData[0];
								sortedFields.add(sortField);
							}
							synchronizeID++;
						}

						synchronizeID = 0;
						for (CardFieldModel cardFieldModel : type4Fields)
						{
							if (synchronizeID < sortedFields.size())
							{
								CardFieldModel sortField = sortedFields.get(synchronizeID);
								sortField.mData[3] = String.valueOf(cardFieldModel.mID);
								sortField.mData[4] = cardFieldModel.mValue;
								sortField.mDepartmentSyncData[0] = cardFieldModel.mSyncData[0];
							}
							else
							{
								CardFieldModel sortField = new CardFieldModel();
								sortField.mCardID = cardModel.mID;
								sortField.mSource = cardFieldModel.mSource;
								sortField.mType = 100;
								sortField.mData[3] = String.valueOf(cardFieldModel.mID);
								sortField.mData[4] = cardFieldModel.mValue;
								sortField.mData[10] = cardModel.mID + String.valueOf(synchronizeID);
								sortField.mValueType = 4;
								sortField.mDepartmentSyncData[0] = cardFieldModel.mSyncData[0];
								sortedFields.add(sortField);
							}
							synchronizeID++;
						}

						synchronizeID = 0;
						for (CardFieldModel cardFieldModel : type5Fields)
						{
							if (synchronizeID < sortedFields.size())
							{
								CardFieldModel sortField = sortedFields.get(synchronizeID);
								sortField.mData[5] = String.valueOf(cardFieldModel.mID);
								sortField.mData[6] = cardFieldModel.mValue;
								sortField.mJobTitleSyncData[0] = cardFieldModel.mSyncData[0];
							}
							else
							{
								CardFieldModel sortField = new CardFieldModel();
								sortField.mCardID = cardModel.mID;
								sortField.mSource = cardFieldModel.mSource;
								sortField.mType = 100;
								sortField.mData[5] = String.valueOf(cardFieldModel.mID);
								sortField.mData[6] = cardFieldModel.mValue;
								sortField.mData[10] = cardModel.mID + String.valueOf(synchronizeID);
								sortField.mValueType = 4;
								sortField.mJobTitleSyncData[0] = cardFieldModel.mSyncData[0];
								sortedFields.add(sortField);
							}
							synchronizeID++;
						}
					}

					// Combined entries come after the kept plain fields before normalizing.
					otherFields.addAll(sortedFields);
				}

				ArrayList<ArrayList<CardFieldModel>> normalizedFields = CardModelManager.createNormalizedFields(aContext, otherFields);
				cardModel.mNormalizedFields = normalizedFields;
			}
		}
		return cardModel;
	}

	/**
	 * Needs at least two cards, all with mNormalizedFields set. It consumes aCardModels and
	 * appends each group, anchor first, to aDuplicateCardModels.
	 */
	private static void duplicateNameCards(ArrayList<CardModel> aCardModels, ArrayList<ArrayList<CardModel>> aDuplicateCardModels)
	{
		boolean check = true;
		while (check)
		{
			CardModel cardModel1 = aCardModels.get(0);
			ArrayList<CardModel> shortList = new ArrayList<CardModel>();
			boolean isFind = false;
			for (int j = 1; j < aCardModels.size(); j++)
			{
				CardModel cardModel2 = aCardModels.get(j);
				boolean isDuplicate = false;
				if (cardModel1.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NAME).size() > 0)
				{
					// Key of the data 1 and 3 of each field, separated by "|"
					String fields1 = "|";
					for (CardFieldModel cardFieldModel : cardModel1.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NAME))
					{
						for (int i = 1; i <= 3; i++)
						{
							if (StringUtil.isValid(cardFieldModel.mData[i]) && i != 2)
							{
								fields1 += String.valueOf(i) + StringUtil.filterNull(cardFieldModel.mData[i]).toUpperCase();
							}
						}
						fields1 += "|";
					}

					if (fields1.length() > 1)
					{
						for (CardFieldModel cardFieldModel : cardModel2.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NAME))
						{
							String fields2 = "|";
							for (int i = 1; i <= 3; i++)
							{
								if (StringUtil.isValid(cardFieldModel.mData[i]) && i != 2)
								{
									fields2 += String.valueOf(i) + StringUtil.filterNull(cardFieldModel.mData[i]).toUpperCase();
								}
							}
							fields2 += "|";
							// cardModel2 counts as a duplicate only when every one of its fields'
							// segments appears in cardModel1's key. A card with no fields in group
							// 0 never matches, because isDuplicate stays false.
							if (fields2.length() > 1 && fields1.contains(fields2))
								isDuplicate = true;
							else
							{
								isDuplicate = false;
								break;
							}
						}
					}
					else
						isDuplicate = false;
				}
				else
					isDuplicate = false;

				if (isDuplicate)
				{
					// The same card can sit in the list more than once, so a match with its own ID
					// is not a duplicate.
					if (!cardModel2.mID.equalsIgnoreCase(cardModel1.mID))
					{
						boolean isAddedTheSameCard = false;
						for (CardModel listModel : shortList)
						{
							if (listModel.mID.equalsIgnoreCase(cardModel2.mID))
							{
								isAddedTheSameCard = true;
								break;
							}
						}
						if (!isAddedTheSameCard)
							shortList.add(cardModel2);
						isFind = true;
					}
				}
				else
				{
					// This relies on the list being sorted by display name. The scan stops at the
					// first non-match whose name differs, while non-matches with the same name are
					// passed over.
					if (cardModel2.mDisplayName.compareToIgnoreCase(cardModel1.mDisplayName) != 0)
						break;
				}
			}

			if (isFind)
			{
				shortList.add(0, cardModel1);
				aDuplicateCardModels.add(shortList);

				for (CardModel listModel : shortList)
					aCardModels.remove(listModel);

				// Members were removed by reference above. This also drops other copies of the
				// same card IDs, so no card can start or join a later group.
				for (CardModel listModel : shortList)
				{
					int j = 0;
					ArrayList<CardModel> removeList = new ArrayList<CardModel>();
					while (j < aCardModels.size())
					{
						CardModel searchModel = aCardModels.get(j);
						if (listModel.mID.compareToIgnoreCase(searchModel.mID) == 0)
							removeList.add(aCardModels.get(j));
						j++;
					}
					aCardModels.removeAll(removeList);
				}
			}
			else
				aCardModels.remove(0);

			// A single remaining card cannot form a group. Stopping here also keeps get(0) from
			// running on an empty list.
			if (aCardModels.size() <= 1)
				check = false;
		}
	}


/**
 * Card queries run against the static mSQL handle used throughout this class.
 */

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
                                            int nValue1 = m1.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NAME).size();
                                            int nValue2 = m2.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NAME).size();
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
                                        if (m3.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NAME).size() != m4.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NAME).size()) {
                                            if (nTempEnd - nSmallStart > 1) {
                                                Collections.sort(cardList.subList(nSmallStart, nTempEnd), new Comparator<CardModel>() {
                                                    public int compare(CardModel m1, CardModel m2) {
                                                        return m1.mID.compareToIgnoreCase(m2.mID);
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
                                                        return m1.mID.compareToIgnoreCase(m2.mID);
                                                    }
                                                });
                                            }
                                        }
                                    }
                                }
                                nStart = nEnd;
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
                            if (card.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.EMAIL).size() > 0 || card.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.PHONE).size() > 0) {
                                noNameCardList.add(card);
                            } else if (card.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ORGANIZATION).size() > 0) {
                                boolean bIsValid = false;
                                for (CardFieldModel cfm : card.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ORGANIZATION)) {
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
                                return m1.mID.compareToIgnoreCase(m2.mID);
                            }
                        });
                        duplicateCards(noNameCardList, duplicatedCardList);
                    }
                    nCardOtherListSize = otherCardList.size();
                    if (otherCardList.size() > 1) {
                        Collections.sort(otherCardList, new Comparator<CardModel>() {
                            public int compare(CardModel m1, CardModel m2) {
                                return m1.mID.compareToIgnoreCase(m2.mID);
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
                if (m1.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NAME).size() > 0) {
                    // Builds one "|"-terminated entry per group 0 field from mData[1] and
                    // mData[3], each prefixed with its index and uppercased, with mData[2] left
                    // out. For example, "Ann" and "Lee" give "|1ANN3LEE|". The prefix keeps a
                    // value in one slot from matching the same text in another slot.
                    tempString = "|";
                    for (CardFieldModel cfm1 : m1.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NAME)) {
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
                        for (int n = 0; n < m2.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NAME).size(); n++) {
                            cfm2 = m2.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NAME).get(n);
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
                    if (m2.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NAME).size() == 0) bRemoveOne = true;
                }
                if (bRemoveOne) {
                    bRemoveOne = false;
                    bRemoveAll = false;
                    bRemoveContains = false;
                    // When neither card has group 1 or group 2 fields, the group 3 keys alone
                    // decide the match through bRemoveAll.
                    if (m1.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.EMAIL).size() == 0 && m1.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.PHONE).size() == 0
                            && m2.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.EMAIL).size() == 0 && m2.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.PHONE).size() == 0) {
                        tempString = "";
                        tempData = "";
                        for (CardFieldModel cfm1 : m1.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ORGANIZATION)) {
                            tempString += StringUtil.filterNull(cfm1.mData[1]).toUpperCase();
                        }
                        for (CardFieldModel cfm2 : m2.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ORGANIZATION)) {
                            tempData += StringUtil.filterNull(cfm2.mData[1]).toUpperCase();
                        }
                        if (tempString.equals(tempData) || (tempString != null && tempString.length() == 0 && tempData != null && tempData.length() == 0)) {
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
                    if (bRemoveOne && m1.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.EMAIL).size() > 0) {
                        tempString = "|";
                        for (CardFieldModel cfm : m1.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.EMAIL)) {
                            tempData = StringUtil.filterNull(cfm.mValue).toUpperCase();
                            tempString += tempData + "|";
                        }
                        if (tempString.length() > 2) {
                            bRemoveContains = false;
                            for (CardFieldModel cfm : m2.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.EMAIL)) {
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
                            if (m2.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.EMAIL).size() > 0) {
                                if (bRemoveContains == false) {
                                    bRemoveOne = false;
                                }
                            }
                        }
                    }

                    // Groups 1 and 3 are tried only while no earlier group has matched.
                    if (bRemoveOne) {
                        if (m1.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.PHONE).size() > 0 && bRemoveContains == false) {
                            tempString = "|";
                            for (CardFieldModel cfm : m1.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.PHONE)) {
                                tempData = StringUtil.filterNull(cfm.mValue).toUpperCase();
                                tempString += tempData + "|";
                            }
                            if (tempString.length() > 2) {
                                bRemoveContains = false;
                                for (CardFieldModel cfm : m2.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.PHONE)) {
                                    tempData = StringUtil.filterNull(cfm.mValue).toUpperCase();
                                    tempData = "|" + tempData + "|";
                                    if (tempData.length() > 2 && tempString.contains(tempData)) {
                                        bRemoveContains = true;
                                        break;
                                    }
                                }
                            }
                        }
                        if (m1.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ORGANIZATION).size() > 0 && bRemoveContains == false) {
                            tempString = "|";
                            for (CardFieldModel cfm : m1.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ORGANIZATION)) {
                                tempData = StringUtil.filterNull(cfm.mData[1]).toUpperCase();
                                tempString += tempData + "|";
                            }
                            if (tempString.length() > 2) {
                                bRemoveContains = false;
                                for (CardFieldModel cfm : m2.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ORGANIZATION)) {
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


	
	/**
	 * Builds one string from the card's normalized field groups 3 to 11. Each non-empty part is
	 * prefixed with its field type, and the parts are sorted before they are joined, so the result
	 * does not depend on field order. For example, parts "5abc" and "2xyz" give "2xyz5abc". A null
	 * card gives "".
	 */
	public static String sortFieldString(CardModel aCardModel) {
		String sortString = "";
		if (aCardModel == null)
			return sortString;
		ArrayList<String> sortList = new ArrayList<String>();
		// Group 3 entries add up to three parts, from mData[2], [4] and [6]. Any slot that is null
		// or empty adds nothing.
		for (CardFieldModel field : aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ORGANIZATION)) {
			String str = field.mType + field.mData[2];
			if (field.mData[2] != null && field.mData[2].length() > 0)
				sortList.add(str);
			str = field.mType + field.mData[4];
			if (field.mData[4] != null && field.mData[4].length() > 0)
				sortList.add(str);
			
			str = field.mType + field.mData[6];
			if (field.mData[6] != null && field.mData[6].length() > 0)
				sortList.add(str);
		}
		for (CardFieldModel field : aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ADDRESS)) {
			String str = field.mType + field.mSubtype + field.mValue;
			if (field.mValue != null && field.mValue.length() > 0)
				sortList.add(str);
		}
		for (CardFieldModel field : aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.WEB)) {
			String str = field.mType + field.mSubtype + field.mValue;
			if (field.mValue != null && field.mValue.length() > 0)
				sortList.add(str);
		}
		for (CardFieldModel field : aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.INSTANT_MESSAGE)) {
			String str = field.mType + field.mSubtype + field.mValue;
			if (field.mValue != null && field.mValue.length() > 0)
				sortList.add(str);
		}
		for (CardFieldModel field : aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.BIRTHDAY)) {
			String str = field.mType + field.mSubtype + field.mValue;
			if (field.mValue != null && field.mValue.length() > 0)
				sortList.add(str);
		}
		for (CardFieldModel field : aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.DATE)) {
			String str = field.mType + field.mSubtype + field.mValue;
			if (field.mValue != null && field.mValue.length() > 0)
				sortList.add(str);
		}
		// Groups 9 to 11 leave the subtype out of the part. Groups 4 to 8 include it.
		for (CardFieldModel field : aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NICKNAME)) {
			String str = field.mType + field.mValue;
			if (field.mValue != null && field.mValue.length() > 0)
				sortList.add(str);
		}
		for (CardFieldModel field : aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.COMPANY_REGISTRATION_NUMBER)) {
			String str = field.mType + field.mValue;
			if (field.mValue != null && field.mValue.length() > 0)
				sortList.add(str);
		}
		for (CardFieldModel field : aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NOTE)) {
			String str = field.mType + field.mValue;
			if (field.mValue != null && field.mValue.length() > 0)
				sortList.add(str);
		}
		if (sortList.size() > 0) {
			Collections.sort(sortList,
					new Comparator<String>() {
						@Override
						public int compare(String lhs, String rhs) {
							// This is plain String order, which compares UTF-16 code units, so
							// case and locale are not taken into account.
							return lhs.compareTo(rhs);
						}
					});
			for (String field : sortList)
				sortString += field;
		}
		return sortString;
	}

	/**
	 * Builds a card from the current row of a card cursor, then loads its fields. With no open
	 * database, it returns a blank model without an ID. With a null cursor, it returns a model
	 * whose fields are not set.
	 */
	public static CardModel querySimpleCardField(Context aContext, Cursor aCursorOfCard) {
		CardModel card = new CardModel(aContext);
		if (mSQL == null)
			return card;

		boolean isCardExisting = false;

		if (aCursorOfCard != null) {
			card.mID = aCursorOfCard.getString(aCursorOfCard.getColumnIndex("CardID"));
			card.mDisplayName = aCursorOfCard.getString(aCursorOfCard.getColumnIndex("DisplayName"));
			card.mFirstName = aCursorOfCard.getString(aCursorOfCard.getColumnIndex("FirstName"));
			card.mLastName = aCursorOfCard.getString(aCursorOfCard.getColumnIndex("LastName"));
			card.mDisplayCompany = aCursorOfCard.getString(aCursorOfCard.getColumnIndex("DisplayCompany"));
			card.mCreatedTime = aCursorOfCard.getString(aCursorOfCard.getColumnIndex("CreateTime"));
			card.mModifiedTime = aCursorOfCard.getString(aCursorOfCard.getColumnIndex("ModifiedTime"));

			// An empty display name is rebuilt from the first and last names with no middle name.
			if (card.mDisplayName == null || card.mDisplayName.length() == 0) {
				card.mDisplayName = CardModelManager.getCombinedFullName(aContext,
						card.mFirstName, "", card.mLastName);
			}

			isCardExisting = true;
		}

		if (isCardExisting) {
			ArrayList<CardFieldModel> scannedFields = new ArrayList<CardFieldModel>();
			ArrayList<CardFieldModel> interIMFields = new ArrayList<CardFieldModel>();
			ArrayList<CardFieldModel> interPhoneFields = new ArrayList<CardFieldModel>();
			ArrayList<CardFieldModel> interDepartmentFields = new ArrayList<CardFieldModel>();
			ArrayList<CardFieldModel> interJobTitleFields = new ArrayList<CardFieldModel>();

			Cursor c = mSQL.rawQuery("SELECT * FROM WCCardField"
					+ " WHERE CardID='" + card.mID + "'", null);
			if (c != null) {
				while (c.moveToNext()) {
					CardFieldModel field = queryField(c);
					// Only types 1, 2, 4, 5, 6 and 7 are loaded. Rows of any other type are
					// dropped from the model.
					switch (field.mType) {
						case 1:
							scannedFields.add(field);
							break;
						case 2:
							interPhoneFields.add(field);
							break;
						case 4:
							interDepartmentFields.add(field);
							break;
						case 5:
							interJobTitleFields.add(field);
							break;
						case 6:
							scannedFields.add(field);
							break;
						case 7:
							scannedFields.add(field);
							break;
					}
				}
				c.close();

				// Combine type 2, 4 and 5 fields into type 100 entries matched by mData[10]
				boolean enableToCombineMobile = true;
				// A type 100 entry uses mData slots as follows: 0 is the phone row ID, 1 the phone
				// value, 2 the phone row's mData[0], 3 the department row ID, 4 the department
				// value, 5 the job title row ID, 6 the job title value and 10 the group key. The
				// loops below rely on this layout.
				for (CardFieldModel iPhoneField : interPhoneFields) {
					if (!StringUtil.isValid(iPhoneField.mData[10])) {
						enableToCombineMobile = false;
						break;
					}
					boolean isExisting = false;
					// A later row with the same key overwrites the earlier phone slots in the
					// entry, so only one phone per key survives.
					for (CardFieldModel mobileField : interIMFields) {
						if (iPhoneField.mData[10].equals(mobileField.mData[10])) {
							isExisting = true;
							mobileField.mSource = iPhoneField.mSource;
							mobileField.mIsMain = iPhoneField.mIsMain;
							mobileField.mData[0] = String.valueOf(iPhoneField.mID);
							mobileField.mData[1] = iPhoneField.mValue;
							mobileField.mData[2] = iPhoneField.mData[0];
							mobileField.mSyncData[0] = iPhoneField.mSyncData[0];
							break;
						}
					}
					if (!isExisting) {
						CardFieldModel newField = new CardFieldModel();
						newField.mCardID = card.mID;
						newField.mSource = iPhoneField.mSource;
						newField.mType = 100;
						newField.mIsMain = iPhoneField.mIsMain;
						newField.mData[0] = String.valueOf(iPhoneField.mID);
						newField.mData[1] = iPhoneField.mValue;
						newField.mData[2] = iPhoneField.mData[0];
						newField.mData[10] = iPhoneField.mData[10];
						newField.mValueType = 4;
						newField.mSyncData[0] = iPhoneField.mSyncData[0];
						interIMFields.add(newField);
					}
				}
				// This is skipped once a phone row had no key. The job title pass below checks the
				// flag the same way.
				if (enableToCombineMobile) {
					for (CardFieldModel departmentField : interDepartmentFields) {
						if (!StringUtil.isValid(departmentField.mData[10])) {
							enableToCombineMobile = false;
							break;
						}
						boolean isExisting = false;
						for (CardFieldModel mobileField : interIMFields) {
							if (departmentField.mData[10].equals(mobileField.mData[10])) {
								isExisting = true;
								mobileField.mData[3] = String.valueOf(departmentField.mID);
								mobileField.mData[4] = departmentField.mValue;
								mobileField.mDepartmentSyncData[0] = departmentField.mSyncData[0];
								break;
							}
						}
						if (!isExisting) {
							CardFieldModel newField = new CardFieldModel();
							newField.mCardID = card.mID;
							newField.mSource = departmentField.mSource;
							newField.mType = 100;
							newField.mData[3] = String.valueOf(departmentField.mID);
							newField.mData[4] = departmentField.mValue;
							newField.mData[10] = departmentField.mData[10];
							newField.mValueType = 4;
							newField.mDepartmentSyncData[0] = departmentField.mSyncData[0];
							interIMFields.add(newField);
						}
					}
				}
				if (enableToCombineMobile) {
					for (CardFieldModel jobTitleField : interJobTitleFields) {
						if (!StringUtil.isValid(jobTitleField.mData[10])) {
							enableToCombineMobile = false;
							break;
						}
						boolean isExisting = false;
						for (CardFieldModel mobileField : interIMFields) {
							if (jobTitleField.mData[10].equals(mobileField.mData[10])) {
								isExisting = true;
								mobileField.mData[5] = String.valueOf(jobTitleField.mID);
								mobileField.mData[6] = jobTitleField.mValue;
								mobileField.mJobTitleSyncData[0] = jobTitleField.mSyncData[0];
								break;
							}
						}
						if (!isExisting) {
							CardFieldModel newField = new CardFieldModel();
							newField.mCardID = card.mID;
							newField.mSource = jobTitleField.mSource;
							newField.mType = 100;
							newField.mData[5] = String.valueOf(jobTitleField.mID);
							newField.mData[6] = jobTitleField.mValue;
							newField.mData[10] = jobTitleField.mData[10];
							newField.mValueType = 4;
							newField.mJobTitleSyncData[0] = jobTitleField.mSyncData[0];
							interIMFields.add(newField);
						}
					}
				}

				// Positional fallback: the half-built groups are dropped, and the i-th phone, i-th
				// department and i-th job title rows form one type 100 entry. Each new entry gets
				// the key card.mID + i, so card "A7" at index 2 gets "A72".
				if (!enableToCombineMobile) {
					interIMFields.clear();

					int i = 0;
					for (CardFieldModel iPhoneField : interPhoneFields) {
						if (i < interIMFields.size()) {
							CardFieldModel mobileField = interIMFields.get(i);
							mobileField.mSource = iPhoneField.mSource;
							mobileField.mIsMain = iPhoneField.mIsMain;
							mobileField.mData[0] = String.valueOf(iPhoneField.mID);
							mobileField.mData[1] = iPhoneField.mValue;
							mobileField.mData[2] = iPhoneField.mData[0];
							mobileField.mSyncData[0] = iPhoneField.mSyncData[0];
						} else {
							CardFieldModel newField = new CardFieldModel();
							newField.mCardID = card.mID;
							// New phone-based entries get source 0 here, while department and job
							// title entries below copy the source of their row.
							newField.mSource = 0;
							newField.mType = 100;
							newField.mIsMain = iPhoneField.mIsMain;
							newField.mData[0] = String.valueOf(iPhoneField.mID);
							newField.mData[1] = iPhoneField.mValue;
							newField.mData[2] = iPhoneField.mData[0];
							newField.mData[10] = card.mID + String.valueOf(i);
							newField.mValueType = 4;
							newField.mSyncData[0] = iPhoneField.mSyncData[0];
							interIMFields.add(newField);
						}
						i++;
					}

					i = 0;
					for (CardFieldModel departmentField : interDepartmentFields) {
						if (i < interIMFields.size()) {
							CardFieldModel mobileField = interIMFields.get(i);
							mobileField.mData[3] = String.valueOf(departmentField.mID);
							mobileField.mData[4] = departmentField.mValue;
							mobileField.mDepartmentSyncData[0] = departmentField.mSyncData[0];
						} else {
							CardFieldModel newField = new CardFieldModel();
							newField.mCardID = card.mID;
							newField.mSource = departmentField.mSource;
							newField.mType = 100;
							newField.mData[3] = String.valueOf(departmentField.mID);
							newField.mData[4] = departmentField.mValue;
							newField.mData[10] = card.mID + String.valueOf(i);
							newField.mValueType = 4;
							newField.mDepartmentSyncData[0] = departmentField.mSyncData[0];
							interIMFields.add(newField);
						}
						i++;
					}

					i = 0;
					for (CardFieldModel jobTitleField : interJobTitleFields) {
						if (i < interIMFields.size()) {
							CardFieldModel mobileField = interIMFields.get(i);
							mobileField.mData[5] = String.valueOf(jobTitleField.mID);
							mobileField.mData[6] = jobTitleField.mValue;
							mobileField.mJobTitleSyncData[0] = jobTitleField.mSyncData[0];
						} else {
							CardFieldModel newField = new CardFieldModel();
							newField.mCardID = card.mID;
							newField.mSource = jobTitleField.mSource;
							newField.mType = 100;
							newField.mData[5] = String.valueOf(jobTitleField.mID);
							newField.mData[6] = jobTitleField.mValue;
							newField.mData[10] = card.mID + String.valueOf(i);
							newField.mValueType = 4;
							newField.mJobTitleSyncData[0] = jobTitleField.mSyncData[0];
							interIMFields.add(newField);
						}
						i++;
					}
				}

				scannedFields.addAll(interIMFields);
			}
			// This runs even when the field query gave no cursor. In that case the card is
			// normalized from an empty field list.
			card.mNormalizedFields = CardModelManager.createNormalizedFields(aContext, scannedFields);
		}
		return card;
	}

	/**
	 * Returns the cards from aCards that have a field where FieldValue or Data1 to Data9 contains
	 * either keyword. The result keeps the order of aCards. Without a database, or with an empty
	 * first keyword, the list is empty.
	 */
	public static ArrayList<CardModel> querySearchedCardList(String aFirstKeyword, String aSecondKeyword, LinkedList<CardModel> aCards) {
		ArrayList<CardModel> cardList = new ArrayList<CardModel>();
		ArrayList<String> cardIDList = new ArrayList<String>();
		String firstKeyword = aFirstKeyword;
		String secondKeyword = aSecondKeyword;

		if (mSQL != null && firstKeyword != null && firstKeyword.length() > 0) {
			String sql = "SELECT DISTINCT CardID"
					+ " FROM WCCardField"
					+ " WHERE (FieldValue LIKE ?"
					+ " OR FieldValue LIKE ?"
					+ " OR Data1 LIKE ? OR Data1 LIKE ?"
					+ " OR Data2 LIKE ? OR Data2 LIKE ?"
					+ " OR Data3 LIKE ? OR Data3 LIKE ?"
					+ " OR Data4 LIKE ? OR Data4 LIKE ?"
					+ " OR Data5 LIKE ? OR Data5 LIKE ?"
					+ " OR Data6 LIKE ? OR Data6 LIKE ?"
					+ " OR Data7 LIKE ? OR Data7 LIKE ?"
					+ " OR Data8 LIKE ? OR Data8 LIKE ?"
					+ " OR Data9 LIKE ? OR Data9 LIKE ?)";
			// Each column takes one pattern for each keyword, which makes 20 parameters in
			// placeholder order. An empty second keyword becomes "%%", and that pattern matches
			// any non-null column. In SQLite LIKE, % and _ typed in a keyword also act as
			// wildcards, and only ASCII letters ignore case.
			String[] selection = new String[] {"%"+firstKeyword+"%", "%"+secondKeyword+"%",
					"%"+firstKeyword+"%", "%"+secondKeyword+"%",
					"%"+firstKeyword+"%", "%"+secondKeyword+"%",
					"%"+firstKeyword+"%", "%"+secondKeyword+"%",
					"%"+firstKeyword+"%", "%"+secondKeyword+"%",
					"%"+firstKeyword+"%", "%"+secondKeyword+"%",
					"%"+firstKeyword+"%", "%"+secondKeyword+"%",
					"%"+firstKeyword+"%", "%"+secondKeyword+"%",
					"%"+firstKeyword+"%", "%"+secondKeyword+"%",
					"%"+firstKeyword+"%", "%"+secondKeyword+"%"};
			Cursor c = mSQL.rawQuery(sql, selection);
			if (c != null) {
				while (c.moveToNext()) {
					cardIDList.add(c.getString(c.getColumnIndex("CardID")));
				}
				c.close();
			}

			// The result keeps the order of aCards, not the order of the query.
			for (CardModel card : aCards) {
				if (cardIDList.contains(card.mID)) {
					cardList.add(card);
				}
			}
		}
		return cardList;
	}

	/**
	 * Same match as above but across all cards, with type 101 fields left out. Each hit is loaded
	 * with querySimpleCard in query order, and cards that come back null are skipped.
	 */
	public static ArrayList<CardModel> querySearchedCardList(Context aContext, String aFirstKeyword, String aSecondKeyword) {
		ArrayList<CardModel> cardList = new ArrayList<CardModel>();
		ArrayList<String> cardIDList = new ArrayList<String>();

		if (mSQL != null && aFirstKeyword != null && aFirstKeyword.length() > 0) {
			String sql = "SELECT DISTINCT CardID"
					+ " FROM WCCardField"
					+ " WHERE FieldType!=101"
					+ " AND ("
					+ "FieldValue LIKE ?"
					+ " OR FieldValue LIKE ?"
					+ " OR Data1 LIKE ? OR Data1 LIKE ?"
					+ " OR Data2 LIKE ? OR Data2 LIKE ?"
					+ " OR Data3 LIKE ? OR Data3 LIKE ?"
					+ " OR Data4 LIKE ? OR Data4 LIKE ?"
					+ " OR Data5 LIKE ? OR Data5 LIKE ?"
					+ " OR Data6 LIKE ? OR Data6 LIKE ?"
					+ " OR Data7 LIKE ? OR Data7 LIKE ?"
					+ " OR Data8 LIKE ? OR Data8 LIKE ?"
					+ " OR Data9 LIKE ? OR Data9 LIKE ?"
					+ ")";
			String[] selection = new String[] {"%"+aFirstKeyword+"%", "%"+aSecondKeyword+"%",
					"%"+aFirstKeyword+"%", "%"+aSecondKeyword+"%",
					"%"+aFirstKeyword+"%", "%"+aSecondKeyword+"%",
					"%"+aFirstKeyword+"%", "%"+aSecondKeyword+"%",
					"%"+aFirstKeyword+"%", "%"+aSecondKeyword+"%",
					"%"+aFirstKeyword+"%", "%"+aSecondKeyword+"%",
					"%"+aFirstKeyword+"%", "%"+aSecondKeyword+"%",
					"%"+aFirstKeyword+"%", "%"+aSecondKeyword+"%",
					"%"+aFirstKeyword+"%", "%"+aSecondKeyword+"%",
					"%"+aFirstKeyword+"%", "%"+aSecondKeyword+"%"};
			Cursor c = mSQL.rawQuery(sql, selection);
			if (c != null) {
				while (c.moveToNext()) {
					cardIDList.add(c.getString(c.getColumnIndex("CardID")));
				}
				c.close();
			}

			for (String cardID : cardIDList) {
				CardModel card = querySimpleCard(aContext, cardID);
				if (card != null) {
					cardList.add(card);
				}
			}
		}
		return cardList;
	}

	/**
	 * Single-keyword search over the same columns, limited to the field types bound below. Matches
	 * are taken from aCards, and the result keeps that list's order.
	 */
	public static ArrayList<CardModel> querySearchedCardList(String aKeyword, LinkedList<CardModel> aCards) {
		ArrayList<CardModel> cardList = new ArrayList<CardModel>();
		ArrayList<String> cardIDList = new ArrayList<String>();
		String keyword = aKeyword;

		if (mSQL != null && aKeyword != null && aKeyword.length() > 0) {
			String sql = "SELECT DISTINCT CardID"
					+ " FROM WCCardField"
					+ " WHERE ("
					+ "FieldValue LIKE ?"
					+ " OR Data1 LIKE ?"
					+ " OR Data2 LIKE ?"
					+ " OR Data3 LIKE ?"
					+ " OR Data4 LIKE ?"
					+ " OR Data5 LIKE ?"
					+ " OR Data6 LIKE ?"
					+ " OR Data7 LIKE ?"
					+ " OR Data8 LIKE ?"
					+ " OR Data9 LIKE ?)"
					+ " AND ("
					+ " FieldType = ?"
					+ " OR FieldType = ?"
					+ " OR FieldType = ?"
					+ " OR FieldType = ?"
					+ " OR FieldType = ?"
					+ " OR FieldType = ?"
					+ " OR FieldType = ?"
					+ " OR FieldType = ?"
					+ " OR FieldType = ?"
					+ " OR FieldType = ?"
					+ " OR FieldType = ?"
					+ " OR FieldType = ?"
					+ " OR FieldType = ?"
					+ " OR FieldType = ?"
					+ ")";
			// Binding is positional: 10 LIKE patterns first, then 14 field types, 24 in total.
			// This must match the placeholders in the SQL above.
			String[] selection = new String[] {"%"+keyword+"%", "%"+keyword+"%",
					"%"+keyword+"%", "%"+keyword+"%",
					"%"+keyword+"%", "%"+keyword+"%",
					"%"+keyword+"%", "%"+keyword+"%",
					"%"+keyword+"%", "%"+keyword+"%",
					"1",
					"2",
					"3",
					"4",
					"5",
					"6",
					"7",
					"8",
					"11",
					"100",
					"15",
					"16",
					"17",
					"18",
			};
			Cursor c = mSQL.rawQuery(sql, selection);
			if (c != null) {
				while (c.moveToNext()) {
					cardIDList.add(c.getString(c.getColumnIndex("CardID")));
				}
				c.close();
			}

			for (CardModel card : aCards) {
				if (cardIDList.contains(card.mID)) {
					cardList.add(card);
				}
			}
		}
		return cardList;
	}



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

                        if (cardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ORGANIZATION).size() > 0) {
                            // This is the same slot queryCompletedCard reads for the display job
                            // title.
                            cv.put("DisplayJobTitle", StringUtil.filterNull(cardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ORGANIZATION).get(0).mData[6]));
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
                            if (cardFieldModel.mSubtype == CardFieldDefs.SUBTYPE.DATE.BIRTHDAY){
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

            if (cardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NAME).size() > 0) {
                cardModel.mFirstName = cardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NAME).get(0).mData[1];
                cardModel.mLastName = cardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NAME).get(0).mData[3];

                cardModel.mDisplayName = CardModelManager.getCombinedFullName(context,
                        cardModel.mFirstName, cardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NAME).get(0).mData[2], cardModel.mLastName);
            }
            // Company and job title come from the first entry of normalized list 3. Without one,
            // both are set to empty.
            if (cardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ORGANIZATION).size() > 0) {
                cardModel.mDisplayCompany = cardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ORGANIZATION).get(0).mData[1];
                cardModel.mDisplayJobTitle = cardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ORGANIZATION).get(0).mData[6];
            } else {
                cardModel.mDisplayCompany = "";
                cardModel.mDisplayJobTitle = "";
            }
            PPLog.debugLog("BorisDebug", "cardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ADDRESS).size() = " + cardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ADDRESS).size());
            // Display address and GPS are cleared only when there is no address field. Otherwise
            // they keep what the model already holds.
            if (cardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ADDRESS).size() <= 0) {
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

                mSQL.update("WCCard", cv, "CardID=?", new String[]{String.valueOf(cardID)});

            } else if (addressModelAnyway != null) {
                cardModel.mDisplayAddress = StringUtil.filterNull(CardModelManager.getMapSearchableAddress(addressModelAnyway.mData));
                cardModel.mDisplayGPS = "";

                cv.put("DisplayAddress", cardModel.mDisplayAddress);
                cv.put("DisplayGPS", cardModel.mDisplayGPS);

                mSQL.update("WCCard", cv, "CardID=?", new String[]{String.valueOf(cardID)});

            } else {
                // With no address field, the display address is still cleared in the table.
                cardModel.mDisplayAddress = "";
                cardModel.mDisplayGPS = "";

                cv.put("DisplayAddress", cardModel.mDisplayAddress);
                cv.put("DisplayGPS", cardModel.mDisplayGPS);

                mSQL.update("WCCard", cv, "CardID=?", new String[]{String.valueOf(cardID)});
            }
        }
        return cardModel;
    }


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
