package com.zenvetia.bcr.worldcard.managers.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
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
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.VersionManager;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;
import com.zenvetia.phonetic.JNISDK_PHONETIC;
import java.util.Collections;
import java.util.LinkedList;

public class Card extends DatabaseBase {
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
}
