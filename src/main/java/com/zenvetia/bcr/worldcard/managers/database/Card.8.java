package com.zenvetia.bcr.worldcard.managers.database;
import android.content.Context;
import android.database.Cursor;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.models.card.CardFieldModel;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;

public class Card extends DatabaseBase {
	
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
		for (CardFieldModel field : aCardModel.mNormalizedFields.get(3)) {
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
		for (CardFieldModel field : aCardModel.mNormalizedFields.get(4)) {
			String str = field.mType + field.mSubtype + field.mValue;
			if (field.mValue != null && field.mValue.length() > 0)
				sortList.add(str);
		}
		for (CardFieldModel field : aCardModel.mNormalizedFields.get(5)) {
			String str = field.mType + field.mSubtype + field.mValue;
			if (field.mValue != null && field.mValue.length() > 0)
				sortList.add(str);
		}
		for (CardFieldModel field : aCardModel.mNormalizedFields.get(6)) {
			String str = field.mType + field.mSubtype + field.mValue;
			if (field.mValue != null && field.mValue.length() > 0)
				sortList.add(str);
		}
		for (CardFieldModel field : aCardModel.mNormalizedFields.get(7)) {
			String str = field.mType + field.mSubtype + field.mValue;
			if (field.mValue != null && field.mValue.length() > 0)
				sortList.add(str);
		}
		for (CardFieldModel field : aCardModel.mNormalizedFields.get(8)) {
			String str = field.mType + field.mSubtype + field.mValue;
			if (field.mValue != null && field.mValue.length() > 0)
				sortList.add(str);
		}
		// Groups 9 to 11 leave the subtype out of the part. Groups 4 to 8 include it.
		for (CardFieldModel field : aCardModel.mNormalizedFields.get(9)) {
			String str = field.mType + field.mValue;
			if (field.mValue != null && field.mValue.length() > 0)
				sortList.add(str);
		}
		for (CardFieldModel field : aCardModel.mNormalizedFields.get(10)) {
			String str = field.mType + field.mValue;
			if (field.mValue != null && field.mValue.length() > 0)
				sortList.add(str);
		}
		for (CardFieldModel field : aCardModel.mNormalizedFields.get(11)) {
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
		String firstKeyword = aFirstKeyword.replace("'", "''");
		String secondKeyword = aSecondKeyword.replace("'", "''");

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
		String keyword = aKeyword.replace("'", "''");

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
}
