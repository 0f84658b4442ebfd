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
import java.util.Locale;

public class Card extends DatabaseBase
{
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
								// least two. beginIndex moves on only after such a sort.
								if (i - beginIndex > 0)
								{
									Collections.sort(cardModels.subList(beginIndex, i + 1), new Comparator<CardModel>()
									{
										public int compare(CardModel arg0, CardModel arg1)
										{
											// Needs mNormalizedFields with a group 0 on every
											// card. The counts are small, so the subtraction
											// cannot overflow and yields a descending order.
											int size0 = arg0.mNormalizedFields.get(0).size();
											int size1 = arg1.mNormalizedFields.get(0).size();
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
										if (cardModel1_Inner.mNormalizedFields.get(0).size() != cardModel2_Inner.mNormalizedFields.get(0).size())
										{
											if (innerListlength > 1)
											{
												Collections.sort(cardModels.subList(innerBeginIndex, innerIndex), new Comparator<CardModel>()
												{
													public int compare(CardModel arg0, CardModel arg1)
													{
														if (arg0.mID.compareToIgnoreCase(arg1.mID) > 0)
															return 1;
														else
															return -1;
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
														if (arg0.mID.compareToIgnoreCase(arg1.mID) > 0)
															return 1;
														else
															return -1;
													}
												});
											}
										}
									}
									beginIndex = i + 1;
								}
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
				if (cardModel1.mNormalizedFields.get(0).size() > 0)
				{
					// Key of the data 1 and 3 of each field, separated by "|"
					String fields1 = "|";
					for (CardFieldModel cardFieldModel : cardModel1.mNormalizedFields.get(0))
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
						for (CardFieldModel cardFieldModel : cardModel2.mNormalizedFields.get(0))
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
}
