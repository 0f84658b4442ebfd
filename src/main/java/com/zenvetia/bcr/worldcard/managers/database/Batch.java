/*
 * Stores and reads back per-card batch state in two SQLite tables through the shared handle mSQL,
 * which all methods skip when it is null. WCCard_Batch holds one row per card side with the
 * card-level status, group, language and image source repeated on each row. queryBatchCardCount
 * folds those rows back into one BatchModel per card id. WCCardField_Batch keeps each recognized
 * field's rectangle keyed by its sync id. The insertBatchCard(CardModel) and querytBatchCardField
 * pair write those rectangles and later reattach them to the matching fields of a CardModel.
 */
package com.zenvetia.bcr.worldcard.managers.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Rect;

import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.models.batch.BatchModel;
import com.zenvetia.bcr.worldcard.models.batch.ModelInfo;
import com.zenvetia.bcr.worldcard.models.card.CardFieldModel;
import com.zenvetia.bcr.worldcard.models.card.CardModel;

import java.util.ArrayList;
import com.zenvetia.bcr.worldcard.defs.CardFieldDefs;

public class Batch extends DatabaseBase {
	/**
	 * Returns true only if the card id is non-empty and every side row was inserted; insert yields
	 * -1 on failure, which clears the flag.
	 */
	public static boolean insertBatchCard(BatchModel aCardModel) {
		boolean isSucc = false;

		if (mSQL != null) {
			if (aCardModel.mCardID != null && aCardModel.mCardID.length() > 0) {
				ContentValues values = new ContentValues();
				values.put("CardID", aCardModel.mCardID);
				values.put("Status", aCardModel.mStatus);
				values.put("GroupID", aCardModel.mGroupID);
				values.put("Data1", String.valueOf(aCardModel.mTransLang));
				// Any image source other than 1 or 2 is stored as "0", and queryBatchCardCount
				// maps it back the same way.
				if (aCardModel.mImageSource == 1) {
					values.put("Data3", "1");
				} else if (aCardModel.mImageSource == 2) {
					values.put("Data3", "2");
				} else {
					values.put("Data3", "0");
				}

				// With no side infos nothing is inserted, yet the call still counts as a success.
				if (aCardModel.mInfos != null && aCardModel.mInfos.size() > 0) {
					isSucc = true;
					// One row per card side, sharing the card-level values
					for (ModelInfo info : aCardModel.mInfos) {
						// The same ContentValues is reused across sides, so these keys are
						// overwritten on each pass while the card-level keys above stay shared.
						values.put("Data2", info.mCardSide);
						values.put("Angle", info.mAngle);
						values.put("ImageProcess", String.valueOf(info.mImageProcessType));
						values.put("Language", info.mRecogLang);
						values.put("ZoomSize", info.mZoomSize);

						isSucc &= (mSQL.insert("WCCard_Batch", null, values) >= 0) ? true : false;
					}
				} else {
					isSucc = true;
				}
			}
		}
		return isSucc;
	}

	/**
	 * Writes one side row for a card and returns the new row id, or -1 when nothing was written.
	 */
	public static long saveCardModelToBatchBySync(Context aContext, CardModel aCardModel, int aGroupID,
			int aImageProcessStatus, int aStatus, boolean isFrontSide) {
		long isSucc = -1;

		if (mSQL != null) {
			if (aCardModel != null) {
				ContentValues values = new ContentValues();
				values.put("CardID", aCardModel.mID);
				values.put("Status", aStatus);
				// A synced side gets a zero angle and a zoom of 1 rather than values from the
				// card.
				values.put("Angle", 0);
				values.put("ZoomSize", 1);
				// Data2 holds the card side, 1 for front and 2 for rear, which queryBatchCardCount
				// reads back as the side info's mCardSide.
				if (isFrontSide) {
					values.put("Language", aCardModel.mFrontRecognizedLang);
					values.put("Data2", 1);
				} else {
					values.put("Language", aCardModel.mRearRecognizedLang);
					values.put("Data2", 2);
				}
				values.put("Data3", "0");
				values.put("ImageProcess", aImageProcessStatus);
				// Groups 1 and 3 are stored as group 100
				if (aGroupID == 3 || aGroupID == 1)
					aGroupID = 100;
				values.put("GroupID", aGroupID);
				// The translation language comes from the app preferences, not from the card.
				values.put("Data1", AppPreferenceManager.getInstance().getExportLang(aContext));

				isSucc = mSQL.insert("WCCard_Batch", null, values);
			}
		}
		return isSucc;
	}

	/**
	 * Removes every side row for the card id and returns true if at least one row went; a null key
	 * is bound as the text "null".
	 */
	public static boolean deleteBatchCard(String key) {
		boolean isSucc = false;

		if (mSQL != null) {
			isSucc = (mSQL.delete("WCCard_Batch", "CardID=?", new String[] { String.valueOf(key) }) > 0) ? true
					: false;
		}
		return isSucc;
	}

	/**
	 * Changes the status on all side rows of the card, and returns true if any row matched.
	 */
	public static boolean updateBatchCard(String key, int status) {
		boolean isSucc = false;

		if (mSQL != null) {
			ContentValues values = new ContentValues();
			values.put("CardID", key);
			values.put("Status", status);
			isSucc = (mSQL.update("WCCard_Batch", values, "CardID=?", new String[] { String.valueOf(key) }) > 0) ? true
					: false;
		}
		return isSucc;
	}

	/**
	 * Returns only cards whose Status is 0, one BatchModel per card id, in ascending RecordID
	 * order of each card's first row.
	 */
	public static ArrayList<BatchModel> queryBatchCardCount(Context aContext) {
		ArrayList<BatchModel> returnList = new ArrayList<BatchModel>();

		// Opens the shared database on demand, unlike the other methods, which just return their
		// default when it is closed.
		if (mSQL == null) {
			openDatabase(aContext);
		}

		if (mSQL != null) {
			final String strSql = "SELECT * FROM WCCard_Batch WHERE Status=0 ORDER BY RecordID COLLATE NOCASE ASC";
			Cursor c = mSQL.rawQuery(strSql, null);
			if (c != null && c.getCount() > 0) {
				while (c.moveToNext()) {

					// Columns are read by position, so this code depends on the table's column
					// order matching the indexes used here and below.
					String data = c.getString(1);
					if (data != null && data.length() > 0) {
						BatchModel model = null;
						boolean isExistBefore = false;
						// Linear search for an earlier model with the same card id. For example,
						// rows A-front, A-rear, B give two models, with A holding two infos.
						for (BatchModel obj : returnList) {
							if (obj.mCardID.equals(data)) {
								isExistBefore = true;
								model = obj;
								break;
							}
						}

						if (!isExistBefore) {
							model = new BatchModel();

							model.mCardID = c.getString(1);

							// Card-level values come from the first row seen for a card id; later
							// rows for that id only add side infos.
							String extra = c.getString(8);
							if (null != extra && extra.length() > 0) {
								model.mTransLang = Integer.valueOf(c.getString(8));
							}

							extra = c.getString(10);
							if (null != extra && extra.length() > 0 && extra.compareToIgnoreCase("1") == 0) {
								model.mImageSource = 1;
							} else if (null != extra && extra.length() > 0 && extra.compareToIgnoreCase("2") == 0) {
								model.mImageSource = 2;
							} else {
								model.mImageSource = 0;
							}

							model.mGroupID = c.getInt(7);
						}

						// Every kept row contributes one side info, whether its model is new or
						// already in the list.
						ModelInfo info = new ModelInfo();
						info.mImageProcessType = c.getInt(6);
						info.mAngle = c.getInt(3);
						info.mZoomSize = c.getInt(4);

						info.mRecogLang = c.getInt(5);
						data = c.getString(9);
						if (data != null && data.length() > 0) {
							info.mCardSide = Integer.parseInt(data);
						}
						model.mInfos.add(info);

						if (!isExistBefore) {
							returnList.add(model);
						}
					}

				}
			}
			if (c != null) {
				c.close();
			}
		}
		return returnList;
	}

	// ----------CardField_Batch---------//
	public static boolean insertBatchCard(CardModel aCardModel) {
		// Writes the field rows for eight normalized categories. Because &= always evaluates its
		// right side, a failed category does not stop the later ones from being written.
		boolean isSucc = false;

		if (mSQL != null) {
			if (aCardModel.mID != null && aCardModel.mID.length() > 0) {
				isSucc = true;
				isSucc &= insertBatchCardField(aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NAME));
				isSucc &= insertBatchCardField(aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.PHONE));
				isSucc &= insertBatchCardField(aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.EMAIL));
				isSucc &= insertBatchCardField(aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ADDRESS));
				isSucc &= insertBatchCardField(aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.WEB));
				isSucc &= insertBatchCardField(aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.INSTANT_MESSAGE));
				isSucc &= insertBatchCardField(aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ORGANIZATION));
				isSucc &= insertBatchCardField(aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.COMPANY_REGISTRATION_NUMBER));
			}
		}
		return isSucc;
	}

	/**
	 * Returns true for an empty list when the database is open. Otherwise it is true only if every
	 * attempted insert produced a positive row id.
	 */
	public static boolean insertBatchCardField(ArrayList<CardFieldModel> aList) {
		boolean isSucc = false;

		if (mSQL != null) {
			isSucc = true;
			for (CardFieldModel data : aList) {
				ContentValues values = new ContentValues();
				// Organization fields can produce up to three rows. The name, department and job
				// title ids are parsed from mData[0], [3] and [5], paired with mSyncData[0], [1]
				// and [2].
				if (data.mType == CardFieldDefs.TYPE.ORGANIZATION) {
					// Name, department and job title each get their own row
					if (data.mRect != null && data.mData[0] != null) {
						// The parsed name id is also written back into the field's mID.
						data.mID = Integer.valueOf(data.mData[0]);
						values.put("FieldID", data.mID);
						values.put("CardID", data.mCardID);
						values.put("Left", data.mRect.left);
						values.put("Top", data.mRect.top);
						values.put("Right", data.mRect.right);
						values.put("Bottom", data.mRect.bottom);
						values.put("data_sync1", data.mSyncData[0]);

						isSucc &= (mSQL.insert("WCCardField_Batch", null, values) > 0) ? true : false;
					}
					if (data.mDepartmentRect != null && data.mData[3] != null) {
						int departmentID = Integer.valueOf(data.mData[3]);
						ContentValues departmentValues = new ContentValues();
						departmentValues.put("FieldID", departmentID);
						departmentValues.put("CardID", data.mCardID);
						departmentValues.put("Left", data.mDepartmentRect.left);
						departmentValues.put("Top", data.mDepartmentRect.top);
						departmentValues.put("Right", data.mDepartmentRect.right);
						departmentValues.put("Bottom", data.mDepartmentRect.bottom);
						departmentValues.put("data_sync1", data.mSyncData[1]);

						isSucc &= (mSQL.insert("WCCardField_Batch", null, departmentValues) > 0) ? true
								: false;
					}
					if (data.mJobTitleRect != null && data.mData[5] != null) {
						int titleID = Integer.valueOf(data.mData[5]);
						ContentValues titleValues = new ContentValues();
						titleValues.put("FieldID", titleID);
						titleValues.put("CardID", data.mCardID);
						titleValues.put("Left", data.mJobTitleRect.left);
						titleValues.put("Top", data.mJobTitleRect.top);
						titleValues.put("Right", data.mJobTitleRect.right);
						titleValues.put("Bottom", data.mJobTitleRect.bottom);
						titleValues.put("data_sync1", data.mSyncData[2]);

						isSucc &= (mSQL.insert("WCCardField_Batch", null, titleValues) > 0) ? true
								: false;
					}
				} else {
					values.put("FieldID", data.mID);
					values.put("CardID", data.mCardID);

					// A non-organization field without a rectangle gets no row and does not affect
					// the result.
					if (data.mRect != null) {
						values.put("Left", data.mRect.left);
						values.put("Top", data.mRect.top);
						values.put("Right", data.mRect.right);
						values.put("Bottom", data.mRect.bottom);
						values.put("data_sync1", data.mSyncData[0]);

						isSucc &= (mSQL.insert("WCCardField_Batch", null, values) > 0) ? true : false;
					}
				}
			}
		}
		return isSucc;
	}

	/**
	 * Copies stored rectangles back onto the card's fields. It returns true whenever the database
	 * is open, whether or not any row matched.
	 */
	public static boolean querytBatchCardField(CardModel aCardModel) {
		boolean isSucc = false;

		if (mSQL != null) {
			isSucc = true;
			Cursor c = mSQL.query("WCCardField_Batch", null, "CardID=?", new String[] { aCardModel.mID },
					null, null, null);
			if (c != null) {
				while (c.moveToNext()) {
					String sync1 = c.getString(c.getColumnIndex("data_sync1"));
					int left = c.getInt(c.getColumnIndex("Left"));
					int top = c.getInt(c.getColumnIndex("Top"));
					int right = c.getInt(c.getColumnIndex("Right"));
					int bottom = c.getInt(c.getColumnIndex("Bottom"));

					// Attach the stored rect to the first field whose sync id matches
					boolean find = false;
					// Fields are scanned category by category in index order, and a row's
					// rectangle goes only to the first field whose sync id matches, ignoring case.
					for (int i = 0; i < aCardModel.mNormalizedFields.size(); i++) {
						ArrayList<CardFieldModel> aList = aCardModel.mNormalizedFields.get(i);
						for (CardFieldModel data : aList) {
							if (data.mType == CardFieldDefs.TYPE.ORGANIZATION) {
								if (data.mData[0] != null) {
									if (data.mSyncData[0] != null
											&& data.mSyncData[0].equalsIgnoreCase(sync1)) {
										data.mRect = new Rect(left, top, right, bottom);
										find = true;
										break;
									}
								} else {
									if (data.mSyncData[0] != null
											&& data.mSyncData[0].equalsIgnoreCase(sync1)) {
										data.mRect = new Rect(left, top, right, bottom);
										find = true;
										break;
									}
								}
								// An organization field is first checked against its name sync id,
								// so a row matching the name never reaches the department or job
								// title checks.
								if (data.mData[3] != null
										&& data.mDepartmentSyncData[0] != null
										&& data.mDepartmentSyncData[0].equalsIgnoreCase(sync1)) {
									data.mDepartmentRect = new Rect(left, top, right, bottom);
									find = true;
									break;
								} else if (data.mData[5] != null
										&& data.mJobTitleSyncData[0] != null
										&& data.mJobTitleSyncData[0].equalsIgnoreCase(sync1)) {
									data.mJobTitleRect = new Rect(left, top, right, bottom);
									find = true;
									break;
								}
							} else {
								if (data.mSyncData[0] != null
										&& data.mSyncData[0].equalsIgnoreCase(sync1)) {
									data.mRect = new Rect(left, top, right, bottom);
									find = true;
									break;
								}
							}
						}

						// Stops scanning the remaining categories once this row has been placed.
						if (find) {
							break;
						}
					}
				}
				c.close();
			}
		}
		return isSucc;
	}

	public static boolean deleteBatchCardField(String key) {
		boolean isSucc = false;

		if (mSQL != null) {
			isSucc = (mSQL.delete("WCCardField_Batch", "CardID=?",
					new String[] { String.valueOf(key) }) > 0) ? true : false;
		}
		return isSucc;
	}

	/**
	 * Deletes only the field row whose sync id matches, leaving the card's other field rows.
	 */
	public static boolean deleteBatchCardField(String key, String sync) {
		boolean isSucc = false;

		if (mSQL != null) {
			isSucc = (mSQL.delete("WCCardField_Batch", "CardID=? AND data_sync1=?",
					new String[] { String.valueOf(key), String.valueOf(sync) }) > 0) ? true : false;
		}
		return isSucc;
	}
}
