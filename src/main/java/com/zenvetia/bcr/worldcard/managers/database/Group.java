/*
 * Static helpers read and write the WCGroup table of card groups through the inherited handle
 * mSQL, and count member cards in WCCard. Query methods build GroupModel objects from rows ordered
 * by GroupOrder, filling names and, where needed, a distinct-card count per group. The resort
 * methods then split groups into built-in ones (IDs 1, 4 to 7, 100 and the starred name) and
 * custom ones, and rebuild the list in a set order. Insert, delete and update methods change rows
 * and report success from row counts or row IDs. initGroupToDatabase seeds the built-in rows, and
 * updateGroupToDatabase fills blank names, adds groups 4 to 7 and registers sync entries through
 * DBManager.mSync. Every method checks mSQL for null first and, without a database, returns its
 * default value: null, 0, false, an empty list or nothing.
 */
package com.zenvetia.bcr.worldcard.managers.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.util.Log;

import com.google.api.services.model.SyncEntry;
import com.zenvetia.bcr.worldcard.defs.GroupDefs;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.models.group.GroupModel;
import com.zenvetia.bcr.worldcard.outlook365.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Holds no state of its own; all methods are static and share mSQL from DatabaseBase, so callers
 * need no instance.
 */
public class Group extends DatabaseBase {

	/**
	 * Looks up one group by ID and returns a model with only mID, mName and mNameExt set. It
	 * returns null when no row matches or mSQL is null, so callers must check for null.
	 */
	public static GroupModel queryGroup(int aGroupID) {
		GroupModel object = null;
		Cursor cursor;

			if (mSQL != null) {
				String whereClause = "GroupID='" + aGroupID + "'";
				cursor = mSQL.rawQuery("SELECT * FROM WCGroup WHERE " + whereClause, null);
				if (cursor != null) {
					// Only the first matching row is read; moveToFirst fails on an empty result
					// and object stays null.
					if (cursor.moveToFirst()) {
						object = new GroupModel();
						object.mID = aGroupID;
						object.mName = cursor.getString(cursor.getColumnIndex("GroupName"));
						object.mNameExt = cursor.getString(cursor.getColumnIndex("GroupNameExt"));
					}
					cursor.close();
				}
			}

		return object;
	}

	// Group 1 (all contacts) counts every card.
	public static int queryGroupSize(int aGroupID) {
		int size = 0;
			if (mSQL != null) {
				if (aGroupID == 1) {
					// DISTINCT counts each CardID once, even if it appears in several WCCard rows.
					size = (int) DatabaseUtils.longForQuery(mSQL, "SELECT COUNT(DISTINCT CardID) FROM WCCard", null);
				} else {
					// Any other ID counts only cards whose GroupID column matches, so a group with
					// no cards gives 0.
					size = (int) DatabaseUtils.longForQuery(mSQL, "SELECT COUNT(DISTINCT CardID) FROM WCCard WHERE GroupID='"
							+ aGroupID + "'", null);
				}
			}

		return size;
	}

	/**
	 * Lists groups in stored GroupOrder with card counts; when aIsShowDefault is false, groups 4
	 * to 7 are left out. mOrder is set to the position in the returned list, not to the stored
	 * order.
	 */
	public static ArrayList<GroupModel> queryGroups(boolean aIsShowDefault) {
		ArrayList<GroupModel> objects = new ArrayList<GroupModel>();
		Cursor cursor;
		String sql;

			if (mSQL != null) {
				sql = "SELECT * FROM WCGroup ORDER BY GroupOrder ASC";
				cursor = mSQL.rawQuery(sql, null);
				// Records where group 1 lands in the result, so its total can be filled in after
				// the loop.
				int allCardsIndex = 0;
				if (cursor != null) {
					String whereClause;
					// i counts only kept groups, because hidden ones skip the increment, so it
					// equals the index in objects. Example: rows 1, 4, 5, 8 with aIsShowDefault
					// false put group 1 at index 0 and group 8 at index 1 with mOrder 1.
					int i = 0;
					while (cursor.moveToNext()) {
						int groupID = cursor.getInt(cursor.getColumnIndex("GroupID"));
						GroupModel object = new GroupModel();
						object.mID = groupID;
						object.mName = cursor.getString(cursor.getColumnIndex("GroupName"));
						object.mNameExt = cursor.getString(cursor.getColumnIndex("GroupNameExt"));

						// Group 1 gets no filtered count here; only its index is noted, and its
						// total is read once after the loop.
						if (groupID != 1) {
							whereClause = "GroupID='" + object.mID + "'";
							object.mNumberOfCards = (int) DatabaseUtils.longForQuery(mSQL, "SELECT COUNT(DISTINCT CardID) FROM WCCard WHERE " + whereClause, null);
						} else
							allCardsIndex = i;
						object.mOrder = i;
						// Hidden groups still cost a count query above, because the filter runs
						// after the count.
						if (!aIsShowDefault) {
							// Hide coworkers, family, friends and my contacts
							if (object.mID == 7 || object.mID == 6 || object.mID == 5
									|| object.mID == 4) {
								continue;
							}
							objects.add(object);
						} else
							objects.add(object);
						i++;
					}
					cursor.close();
				}
				// do allcards in last step
				if (allCardsIndex < objects.size())
					objects.get(allCardsIndex).mNumberOfCards = (int) DatabaseUtils.longForQuery(mSQL, "SELECT COUNT(DISTINCT CardID) FROM WCCard", null);
			}

		return objects;
	}

	/**
	 * Variant that shows built-in names for groups 1 and 100 from string resources instead of the
	 * stored name, and counts cards for every group inside the loop. No groups are hidden.
	 */
	public static ArrayList<GroupModel> queryGroups(Context aContext) {
		ArrayList<GroupModel> objects = new ArrayList<GroupModel>();
		Cursor cursor;
		String sql;

			if (mSQL != null) {
				sql = "SELECT * FROM WCGroup ORDER BY GroupOrder ASC";
				cursor = mSQL.rawQuery(sql, null);
				if (cursor != null) {
					String whereClause;
					while (cursor.moveToNext()) {
						int groupID = cursor.getInt(cursor.getColumnIndex("GroupID"));
						GroupModel object = new GroupModel();
						object.mID = groupID;
						// Only mName is replaced; mNameExt still holds the stored value for every
						// group.
						if (object.mID == 1)
							object.mName = aContext.getResources().getString(R.string.Com_AllContacts);
						else if (object.mID == 100)
							object.mName = aContext.getResources().getString(R.string.Com_DefaultCategory_UnFiled);
						else
							object.mName = cursor.getString(cursor.getColumnIndex("GroupName"));
						object.mNameExt = cursor.getString(cursor.getColumnIndex("GroupNameExt"));

						if (groupID == 1) {
							object.mNumberOfCards = (int) DatabaseUtils.longForQuery(mSQL, "SELECT COUNT(DISTINCT CardID) FROM WCCard", null);
						} else {
							whereClause = "GroupID='" + object.mID + "'";
							object.mNumberOfCards = (int) DatabaseUtils.longForQuery(mSQL, "SELECT COUNT(DISTINCT CardID) FROM WCCard WHERE " + whereClause, null);
						}
						// Unlike the boolean overload, mOrder here is the stored GroupOrder rather
						// than the list position.
						object.mOrder = cursor.getInt(cursor.getColumnIndex("GroupOrder"));
						objects.add(object);
					}
					cursor.close();
				}
			}
		
		return objects;
	}

	// Errors while inserting are only logged and do not count as failure.
	public static boolean insertGroup(GroupModel aGroup) {
		// Stays false when mSQL is null; otherwise it turns false only when insertOrThrow returns
		// a non-positive row ID.
		boolean isSuccess = false;

			if (mSQL != null) {
				ContentValues values = new ContentValues();
				values.put("GroupID", aGroup.mID);
				values.put("GroupName", aGroup.mName);
				values.put("GroupNameExt", aGroup.mNameExt);
				// Appends the new group after every existing one: if the highest GroupOrder is 4,
				// the new row gets 5.
				int maxIndex = getMaxGroupOrder();
				values.put("GroupOrder", maxIndex + 1);
				isSuccess = true;
				try {
					// insertOrThrow raises SQLException when the insert fails, for example on a
					// constraint violation, instead of returning -1 like insert.
					if (mSQL.insertOrThrow("WCGroup", null, values) <= 0)
						isSuccess = false;
				} catch (SQLException e) {
					Log.d("DBManager", "SQLException: " + e.getMessage());
				} catch (Exception e) {
					e.printStackTrace();
					Log.d("DBManager", "Exception: " + e.getMessage());
				}
			}

		return isSuccess;
	}

	/**
	 * Returns the highest stored GroupOrder, or 0 when mSQL is null or the query gives no row.
	 * insertGroup relies on it to place a new group last.
	 */
	public static int getMaxGroupOrder() {
		int order = 0;
		Cursor cursorMax;

			if (mSQL != null) {
				cursorMax = mSQL.rawQuery("SELECT MAX(GroupOrder) FROM WCGroup", null);
				if (cursorMax != null) {
					// MAX returns one row even on an empty table, where its value is NULL.
					if (cursorMax.moveToFirst()) {
						order = cursorMax.getInt(0);
						cursorMax.close();
						return order;
					}
					cursorMax.close();
				}
			}
		
		return order;
	}

	/**
	 * Inserts each model with GroupOrder set to its list index, ignoring mOrder and any orders
	 * already stored. A failure on one item does not stop the rest, and an empty list returns
	 * true.
	 */
	public static boolean insertGroups(ArrayList<GroupModel> aObjects) {
		boolean isSuccess = false;

			if (mSQL != null) {
				isSuccess = true;
				for (int i = 0; i < aObjects.size(); i++) {
					GroupModel object = aObjects.get(i);
					ContentValues values = new ContentValues();
					values.put("GroupID", object.mID);
					values.put("GroupName", object.mName);
					values.put("GroupNameExt", object.mNameExt);
					values.put("GroupOrder", i);
					try {
						if (mSQL.insertOrThrow("WCGroup", null, values) <= 0)
							isSuccess = false;
					} catch (SQLException e) {
						Log.d("DBManager", "SQLException: " + e.getMessage());
					} catch (Exception e) {
						e.printStackTrace();
						Log.d("DBManager", "Exception: " + e.getMessage());
					}
				}
			}
		
		return isSuccess;
	}

	/**
	 * Returns true only if at least one row was removed, so a missing ID gives false. Cards in
	 * WCCard that point at the group are not touched here.
	 */
	public static boolean deleteGroup(int aGroupID) {
		boolean isSuccess = false;

			if (mSQL != null) {
				String whereClause = "GroupID='" + aGroupID + "'";
				if (mSQL.delete("WCGroup", whereClause, null) > 0)
					isSuccess = true;
			}

		return isSuccess;
	}

	/**
	 * Clears WCGroup. On a table that is already empty nothing is deleted and the result is false.
	 */
	public static boolean deleteGroups() {
		boolean isSuccess = false;

			if (mSQL != null) {
				if (mSQL.delete("WCGroup", null, null) > 0)
					isSuccess = true;
			}
		
		return isSuccess;
	}

	/**
	 * Renumbers GroupOrder as 0, 1, 2 and so on in the order the unsorted SELECT returns rows,
	 * closing any gaps; three rows become 0, 1, 2. An empty table returns true, and a row whose
	 * update affects nothing makes the result false without stopping the loop.
	 */
	public static boolean initGroupsOrder() {
		boolean isSuccess = false;

			if (mSQL != null) {
				Cursor cursor = mSQL.rawQuery("SELECT * FROM WCGroup", null);
				if (cursor != null) {
					isSuccess = true;
					int i = 0;
					while (cursor.moveToNext()) {
						int groupID = cursor.getInt(cursor.getColumnIndex("GroupID"));
						ContentValues values = new ContentValues();
						values.put("GroupOrder", i);
						// Each update is keyed by GroupID while the cursor is still open over the
						// same table.
						if (mSQL.update("WCGroup", values, "GroupID='" + groupID + "'", null) <= 0)
							isSuccess = false;
						i++;
					}
					cursor.close();
				}
			}

		return isSuccess;
	}

	/**
	 * Writes each model's list index as its GroupOrder, so the caller's list order becomes the
	 * stored order. IDs with no row set the result to false without stopping the loop, and names
	 * are left unchanged.
	 */
	public static boolean updateGroupsOrder(ArrayList<GroupModel> aObjects) {
		boolean isSuccess = false;

			if (mSQL != null) {
				isSuccess = true;
				for (int i = 0; i < aObjects.size(); i++) {
					GroupModel object = aObjects.get(i);
					ContentValues values = new ContentValues();
					values.put("GroupOrder", i);
					if (mSQL.update("WCGroup", values, "GroupID='" + object.mID + "'", null) <= 0)
						isSuccess = false;
				}
			}
		
		return isSuccess;
	}

	/**
	 * Overwrites GroupName and GroupNameExt exactly as given; unlike updateGroupRecord, it adds no
	 * timestamp. Returns false if no row has that ID.
	 */
	public static boolean updateGroupName(GroupModel aGroup) {
		boolean isSuccess = false;

			if (mSQL != null) {
				ContentValues values = new ContentValues();
				values.put("GroupName", aGroup.mName);
				values.put("GroupNameExt", aGroup.mNameExt);
				if (mSQL.update("WCGroup", values, "GroupID='" + aGroup.mID + "'", null) > 0)
					isSuccess = true;
			}

		return isSuccess;
	}

	/**
	 * Batch form of updateGroupName. It is true only if every model matched a row, and an empty
	 * list returns true.
	 */
	public static boolean updateGroupsName(ArrayList<GroupModel> aObjects) {
		boolean isSuccess = false;

			if (mSQL != null) {
				isSuccess = true;
				for (int i = 0; i < aObjects.size(); i++) {
					GroupModel object = aObjects.get(i);
					ContentValues values = new ContentValues();
					values.put("GroupName", object.mName);
					values.put("GroupNameExt", object.mNameExt);
					if (mSQL.update("WCGroup", values, "GroupID='" + object.mID + "'", null) <= 0)
						isSuccess = false;
				}
			}

		return isSuccess;
	}

	// The stored GroupName is the display name followed by a timestamp.
	public static long updateGroupRecord(GroupModel aObject) {
		// Holds the number of rows that update reports, not a row ID. 0 means no row had that ID,
		// or aObject or mSQL was null.
		long updatedRowId = 0;

			if ((null != aObject) && (null != mSQL)) {
				ContentValues cv = new ContentValues();
				// Example: mNameExt "Clients" stores GroupName "Clients" followed by the current
				// time in milliseconds, so each call writes a new GroupName.
				cv.put("GroupName", aObject.mNameExt + new Date().getTime());
				cv.put("GroupNameExt", aObject.mNameExt);
				updatedRowId = mSQL.update("WCGroup", cv, "GroupID=" + String.valueOf(aObject.mID), null);

			}
		
		return updatedRowId;
	}

	/**
	 * Returns the highest GroupID. The 101 default is kept only when mSQL is null or no row comes
	 * back, and MAX returns a row even on an empty table.
	 */
	public static int getMaxGroupID() {
		int maxGroupID = 101;
		Cursor cursor;
		String sql;

			if (mSQL != null) {
				sql = "SELECT MAX(GroupID) FROM WCGroup";

				cursor = mSQL.rawQuery(sql, null);
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						maxGroupID = cursor.getInt(0);
						cursor.close();
						return maxGroupID;
					}
					cursor.close();
				}
			}
		
		return maxGroupID;
	}

	public static boolean queryGroupExist(int aGroupID) {
		Cursor cursor;

			if (mSQL != null) {
				// True when at least one row has the ID; the cursor is closed on both paths before
				// returning.
				cursor = mSQL.rawQuery("SELECT * FROM WCGroup WHERE GroupID = " + aGroupID, null);
				if (cursor != null) {
					if (cursor.getCount() > 0) {
						cursor.close();
						return true;
					}
					cursor.close();
				}
			}

		return false;
	}

	// Default groups first in a fixed order (favorites and not verified are dropped), then the rest in stored order.
	public static ArrayList<GroupModel> resortDefaultGroups() {
		ArrayList<GroupModel> objects = new ArrayList<GroupModel>();
		Cursor cursor;
		String sql;

			if (mSQL != null) {
				ArrayList<GroupModel> others = new ArrayList<GroupModel>();
				ArrayList<GroupModel> defaultGroups = new ArrayList<GroupModel>();
				sql = "SELECT * FROM WCGroup ORDER BY GroupOrder ASC";
				cursor = mSQL.rawQuery(sql, null);
				if (cursor != null) {
					String whereClause;
					int i = 0;
					while (cursor.moveToNext()) {
						int groupID = cursor.getInt(cursor.getColumnIndex("GroupID"));
						GroupModel object = new GroupModel();
						object.mID = groupID;
						object.mName = cursor.getString(cursor.getColumnIndex("GroupName"));
						object.mNameExt = cursor.getString(cursor.getColumnIndex("GroupNameExt"));
						if (object.mID == 1) {
							object.mNumberOfCards = (int) DatabaseUtils.longForQuery(mSQL, "SELECT COUNT(DISTINCT CardID) FROM WCCard", null);
						} else {
							whereClause = "GroupID='" + object.mID + "'";
							object.mNumberOfCards = (int) DatabaseUtils.longForQuery(mSQL, "SELECT COUNT(DISTINCT CardID) FROM WCCard WHERE " + whereClause, null);
						}
						// mOrder is the position among kept rows in stored order; groups 2 and 3
						// leave before the increment.
						object.mOrder = i;
						// Built-in IDs and any group whose mNameExt matches
						// GroupDefs.STARRED_IN_ANDROID go to defaultGroups. Everything else,
						// including groups 200 and 201, keeps its stored order in others.
						if (object.mID == 7 || object.mID == 6 || object.mID == 5
								|| object.mID == 4 || object.mID == 1 || object.mID == 3 ||
                                object.mID == 2 || object.mID == 100 || (object.mNameExt != null && object.mNameExt.equalsIgnoreCase(GroupDefs.STARRED_IN_ANDROID))) {
							if (object.mID == 3 || object.mID == 2) {
								continue;
							}
							defaultGroups.add(object);
						} else {
							others.add(object);
						}
						i++;
					}
					cursor.close();
				}
				// Make sort: all, my contacts, starred, coworkers, friends, family, unfiled
				for (GroupModel groupObject : defaultGroups) {
					// Each pass adds only the first match and stops, so a slot appears at most
					// once, and a missing built-in group simply leaves no entry.
					if (groupObject.mID == 1) {
						objects.add(groupObject);
						break;
					}
				}
				for (GroupModel groupObject : defaultGroups) {
					if (groupObject.mID == 4) {
						objects.add(groupObject);
						break;
					}
				}
				for (GroupModel groupObject : defaultGroups) {
					// A second group with the starred name also lands in defaultGroups, but only
					// the first one is placed, so the rest are not returned.
					if(groupObject.mNameExt != null) {
						if(groupObject.mNameExt.equalsIgnoreCase(GroupDefs.STARRED_IN_ANDROID)) {
							objects.add(groupObject);
							break;
						}
					}
				}
				for (GroupModel groupObject : defaultGroups) {
					if (groupObject.mID == 7) {
						objects.add(groupObject);
						break;
					}
				}
				for (GroupModel groupObject : defaultGroups) {
					if (groupObject.mID == 5) {
						objects.add(groupObject);
						break;
					}
				}
				for (GroupModel groupObject : defaultGroups) {
					if (groupObject.mID == 6) {
						objects.add(groupObject);
						break;
					}
				}
				for (GroupModel groupObject : defaultGroups) {
					if (groupObject.mID == 100) {
						objects.add(groupObject);
						break;
					}
				}
				// Add others
				for (GroupModel groupObject : others) {
					// Custom groups follow in their stored GroupOrder and are not sorted by name
					// here.
					objects.add(groupObject);
				}
			}

		return objects;
	}

	// Default groups first, then custom groups sorted by name; east (CJK) names go first only in the east version.
	public static ArrayList<GroupModel> resortGroups(boolean aIsEastVersion) {
		ArrayList<GroupModel> objects = new ArrayList<GroupModel>();
		Cursor cursor;
		String sql;

			if (mSQL != null) {
				ArrayList<GroupModel> eastGroups = new ArrayList<GroupModel>();
				ArrayList<GroupModel> westGroups = new ArrayList<GroupModel>();
				ArrayList<GroupModel> defaultGroups = new ArrayList<GroupModel>();
				sql = "SELECT * FROM WCGroup ORDER BY GroupOrder ASC";
				cursor = mSQL.rawQuery(sql, null);
				if (cursor != null) {
					String whereClause;
					int i = 0;
					while (cursor.moveToNext()) {
						int groupID = cursor.getInt(cursor.getColumnIndex("GroupID"));
						GroupModel object = new GroupModel();
						object.mID = groupID;
						object.mName = cursor.getString(cursor.getColumnIndex("GroupName"));
						object.mNameExt = cursor.getString(cursor.getColumnIndex("GroupNameExt"));
						if (object.mID == 1) {
							object.mNumberOfCards = (int) DatabaseUtils.longForQuery(mSQL, "SELECT COUNT(DISTINCT CardID) FROM WCCard", null);
						} else {
							whereClause = "GroupID='" + object.mID + "'";
							object.mNumberOfCards = (int) DatabaseUtils.longForQuery(mSQL, "SELECT COUNT(DISTINCT CardID) FROM WCCard WHERE " + whereClause, null);
						}
						object.mOrder = i;
						// Unlike resortDefaultGroups, a null mNameExt also sends a group to
						// defaultGroups, which keeps charAt from being called on null. Such a
						// group is placed only if its ID is one of the slots below.
						if (object.mID == 7 || object.mID == 6 || object.mID == 5
								|| object.mID == 4 || object.mID == 1 || object.mID == 3 ||
                                object.mID == 2 || object.mID == 100 || object.mNameExt == null || object.mNameExt.equalsIgnoreCase(GroupDefs.STARRED_IN_ANDROID)) {
							if (object.mID == 3 || object.mID == 2) {
								continue;
							}
							defaultGroups.add(object);
						} else {
							// Only the first character decides here. "Sales" is west, a name
							// starting at or above U+3000 is east, and "A" followed by CJK text is
							// west.
							if (object.mNameExt.charAt(0) >= (char) 0x3000) {
								eastGroups.add(object);
							} else {
								westGroups.add(object);
							}
						}
						i++;
					}
					cursor.close();
				}
				// Make sort: all, my contacts, starred, coworkers, friends, family, unfiled
				for (GroupModel groupObject : defaultGroups) {
					if (groupObject.mID == 1) {
						objects.add(groupObject);
						break;
					}
				}
				for (GroupModel groupObject : defaultGroups) {
					if (groupObject.mID == 4) {
						objects.add(groupObject);
						break;
					}
				}
				for (GroupModel groupObject : defaultGroups) {
					if(groupObject.mNameExt != null) {
						if(groupObject.mNameExt.equalsIgnoreCase(GroupDefs.STARRED_IN_ANDROID)) {
							objects.add(groupObject);
							break;
						}
					}
				}
				for (GroupModel groupObject : defaultGroups) {
					if (groupObject.mID == 7) {
						objects.add(groupObject);
						break;
					}
				}
				for (GroupModel groupObject : defaultGroups) {
					if (groupObject.mID == 5) {
						objects.add(groupObject);
						break;
					}
				}
				for (GroupModel groupObject : defaultGroups) {
					if (groupObject.mID == 6) {
						objects.add(groupObject);
						break;
					}
				}
				for (GroupModel groupObject : defaultGroups) {
					if (groupObject.mID == 100) {
						objects.add(groupObject);
						break;
					}
				}
				// Sort custom groups by name
				Collections.sort(eastGroups, new CategoryNameComparator());
				// Both lists use CategoryNameComparator here, while the list overload sorts west
				// names with CategoryNameComparatorNoCase.
				Collections.sort(westGroups, new CategoryNameComparator());
				// aIsEastVersion only decides which custom block comes first; both blocks are
				// appended after the built-in groups.
				if (aIsEastVersion) {
					for (GroupModel groupObject : eastGroups) {
						objects.add(groupObject);
					}
					for (GroupModel groupObject : westGroups) {
						objects.add(groupObject);
					}
				} else {
					for (GroupModel groupObject : westGroups) {
						objects.add(groupObject);
					}
					for (GroupModel groupObject : eastGroups) {
						objects.add(groupObject);
					}
				}
			}

		return objects;
	}

	// Same ordering as above for given groups; a name counts as east if any character is CJK.
	public static ArrayList<GroupModel> resortGroups(ArrayList<GroupModel> aUnsortGroupModels, boolean aIsEastVersion) {
		// mSQL must be non-null even though no query runs; otherwise an empty list comes back.
		ArrayList<GroupModel> objects = new ArrayList<GroupModel>();
			if (mSQL != null) {
				ArrayList<GroupModel> eastGroups = new ArrayList<GroupModel>();
				ArrayList<GroupModel> westGroups = new ArrayList<GroupModel>();
				ArrayList<GroupModel> defaultGroups = new ArrayList<GroupModel>();
				int i = 0;
				for (GroupModel object : aUnsortGroupModels) {
					// Writes mOrder straight into the caller's models, so the input list changes
					// as a side effect. Groups 2 and 3 get mOrder but leave before the increment,
					// so the next group shares their number.
					object.mOrder = i;
					if (object.mID == 7 || object.mID == 6 || object.mID == 5
							|| object.mID == 4 || object.mID == 1 || object.mID == 3 ||
                            object.mID == 2 || object.mID == 100 || (object.mNameExt != null && object.mNameExt.equalsIgnoreCase(GroupDefs.STARRED_IN_ANDROID))) {
						if (object.mID == 3 || object.mID == 2) {
							continue;
						}
						defaultGroups.add(object);
					} else {
						// A null name counts as west. Otherwise one character at or above U+3000
						// is enough, so "A" followed by CJK text is east here.
						if (object.mNameExt != null) {
							char[] cArr = object.mNameExt.toCharArray();
							boolean isEast = false;
							for (char c : cArr) {
								if (c >= (char) 0x3000) {
									isEast = true;
									break;
								}
							}
							if (isEast)
								eastGroups.add(object);
							else
								westGroups.add(object);
						} else {
							westGroups.add(object);
						}

					}
					i++;
				}
				// Make sort: all, my contacts, starred, coworkers, friends, family, unfiled
				for (GroupModel groupObject : defaultGroups) {
					if (groupObject.mID == 1) {
						objects.add(groupObject);
						break;
					}
				}
				for (GroupModel groupObject : defaultGroups) {
					if (groupObject.mID == 4) {
						objects.add(groupObject);
						break;
					}
				}
				for (GroupModel groupObject : defaultGroups) {
					if(groupObject.mNameExt != null) {
						if(groupObject.mNameExt.equalsIgnoreCase(GroupDefs.STARRED_IN_ANDROID)) {
							objects.add(groupObject);
							break;
						}
					}
				}
				for (GroupModel groupObject : defaultGroups) {
					if (groupObject.mID == 7) {
						objects.add(groupObject);
						break;
					}
				}
				for (GroupModel groupObject : defaultGroups) {
					if (groupObject.mID == 5) {
						objects.add(groupObject);
						break;
					}
				}
				for (GroupModel groupObject : defaultGroups) {
					if (groupObject.mID == 6) {
						objects.add(groupObject);
						break;
					}
				}
				for (GroupModel groupObject : defaultGroups) {
					if (groupObject.mID == 100) {
						objects.add(groupObject);
						break;
					}
				}
				// Sort custom groups by name; west names ignore case
				Collections.sort(eastGroups, new CategoryNameComparator());
				// Sorting happens after the built-in slots are filled, so it only affects custom
				// groups.
				Collections.sort(westGroups, new CategoryNameComparatorNoCase());
				if (aIsEastVersion) {
					for (GroupModel groupObject : eastGroups) {
						objects.add(groupObject);
					}
					for (GroupModel groupObject : westGroups) {
						objects.add(groupObject);
					}
				} else {
					for (GroupModel groupObject : westGroups) {
						objects.add(groupObject);
					}
					for (GroupModel groupObject : eastGroups) {
						objects.add(groupObject);
					}
				}
			}

		return objects;
	}

	// Creates the built-in groups on an empty table, or adds the not verified group if it is missing.
	public static void initGroupToDatabase(Context aContext) {
		Cursor cursor;
		String sql;
		boolean isNotVerifiedExisted = false;
			if (mSQL != null) {
				// Group 3 is checked on its own because a table that already has rows gets only
				// that group added.
				sql = "SELECT * FROM WCGroup WHERE GroupID=3";
				cursor = mSQL.rawQuery(sql, null);
				if (cursor != null && cursor.getCount() > 0)
					isNotVerifiedExisted = true;
				if (cursor != null)
					cursor.close();

				cursor = mSQL.rawQuery("SELECT * FROM WCGroup", null);
				if (cursor != null) {
					String textNotVerified = aContext.getResources().getString(R.string.Com_DefaultGroup_UnVerified);
					String textFavorites = aContext.getResources().getString(R.string.Com_DefaultGroup_Favorites);
					// An empty table gets the built-in rows 1, 100, 2, 3, 200 and 201, with no
					// GroupOrder value set here. Groups 4 to 7 are not created in this method;
					// updateGroupToDatabase adds them.
					if (cursor.getCount() == 0) {
						ContentValues values;
						// All cards
						values = new ContentValues();
						// GroupName gets the current time in milliseconds appended, the same
						// pattern updateGroupRecord uses, while GroupNameExt keeps the plain
						// label.
						values.put("GroupName", "All" + new Date().getTime());
						values.put("GroupNameExt", "All");
						values.put("GroupID", 1);
						// insert reports failure by returning -1 rather than throwing; the return
						// value is not used here or in the inserts below.
						mSQL.insert("WCGroup", null, values);
						values.clear();
						// UnFiled
						values = new ContentValues();
						values.put("GroupName", "Unfiled" + new Date().getTime());
						values.put("GroupNameExt", "Unfiled");
						values.put("GroupID", 100);
						mSQL.insert("WCGroup", null, values);
						values.clear();
						// for favorites group
						values = new ContentValues();
						values.put("GroupName", textFavorites + new Date().getTime());
						values.put("GroupNameExt", textFavorites);
						values.put("GroupID", 2);
						mSQL.insert("WCGroup", null, values);
						values.clear();
						// for not verified group
						values = new ContentValues();
						values.put("GroupName", textNotVerified + new Date().getTime());
						values.put("GroupNameExt", textNotVerified);
						values.put("GroupID", 3);
						mSQL.insert("WCGroup", null, values);
						values.clear();
						// uploaded / not uploaded to Outlook 365
						String textUploaded = aContext.getResources().getString(R.string.Com_DefaultCategory_Salesforce_Uploaded);
						String textUnuploaded = aContext.getResources().getString(R.string.Com_DefaultCategory_Salesforce_Unuploaded);
						values = new ContentValues();
						values.put("GroupName", textUploaded + new Date().getTime());
						values.put("GroupNameExt", textUploaded);
						values.put("GroupID", 200);
						mSQL.insert("WCGroup", null, values);
						values.clear();
						values = new ContentValues();
						values.put("GroupName", textUnuploaded + new Date().getTime());
						values.put("GroupNameExt", textUnuploaded);
						values.put("GroupID", 201);
						mSQL.insert("WCGroup", null, values);
						values.clear();
					} else if (!isNotVerifiedExisted) {
						ContentValues values;
						// for not verified group
						values = new ContentValues();
						values.put("GroupName", textNotVerified + new Date().getTime());
						values.put("GroupNameExt", textNotVerified);
						values.put("GroupID", 3);
						mSQL.insert("WCGroup", null, values);
						values.clear();
					}
					cursor.close();
				}
			}
	}

	// Fills empty group names, adds missing default groups and queues sync entries for groups not yet tracked.
	public static void updateGroupToDatabase(Context aContext) {
			if (mSQL != null) {
				// The sync list is read once, before any inserts, so every later check compares
				// against this snapshot.
				List<SyncEntry> syncentry = DBManager.mSync.querySyncGroup();
				Cursor cursor;
				ArrayList<String> groupIDs = new ArrayList<String>();
				cursor = mSQL.rawQuery("SELECT * FROM WCGroup", null);
				if (cursor != null) {
					while (cursor.moveToNext()) {
						// Column 0 is kept as text, and the checks below treat it as the group ID.
						groupIDs.add(cursor.getString(0));

						int groupID = cursor.getInt(cursor.getColumnIndex("GroupID"));
						String alias = cursor.getString(cursor.getColumnIndex("GroupName"));
						String name = cursor.getString(cursor.getColumnIndex("GroupNameExt"));

						// A null or empty GroupNameExt is replaced by GroupName, which may carry
						// the timestamp suffix. Both fields are written so the row ends up with
						// the same value in each.
						if (name == null || name.length() == 0) {
							ContentValues values;
							values = new ContentValues();
							values.put("GroupName", alias);
							values.put("GroupNameExt", alias);
							mSQL.update("WCGroup", values, "GroupID=" + groupID, null);
							values.clear();
						}
					}
					boolean isExist4 = false;
					boolean isExist5 = false;
					boolean isExist6 = false;
					boolean isExist7 = false;
					// Matching is by exact string, so "4" matches and "04" does not.
					for (String ID : groupIDs) {
						if (ID.compareTo(String.valueOf(4)) == 0)
							isExist4 = true;
						else if (ID.compareTo(String.valueOf(5)) == 0)
							isExist5 = true;
						else if (ID.compareTo(String.valueOf(6)) == 0)
							isExist6 = true;
						else if (ID.compareTo(String.valueOf(7)) == 0)
							isExist7 = true;
					}
					if (!isExist4) {
						// Each missing group is also added to groupIDs, so the sync pass below
						// registers it.
						groupIDs.add(String.valueOf(4));
						ContentValues values = new ContentValues();
						values.put("GroupID", String.valueOf(4));
						values.put("GroupNameExt", aContext.getResources().getString(R.string.Com_DefaultGroup_MyContacts));
						values.put("GroupName", aContext.getResources().getString(R.string.Com_DefaultGroup_MyContacts) + new Date().getTime());
						mSQL.insert("WCGroup", null, values);
					}
					if (!isExist5) {
						groupIDs.add(String.valueOf(5));
						ContentValues values = new ContentValues();
						values.put("GroupID", String.valueOf(5));
						values.put("GroupNameExt", aContext.getResources().getString(R.string.Com_DefaultGroup_Friends));
						values.put("GroupName", aContext.getResources().getString(R.string.Com_DefaultGroup_Friends) + new Date().getTime());
						mSQL.insert("WCGroup", null, values);
					}
					if (!isExist6) {
						groupIDs.add(String.valueOf(6));
						ContentValues values = new ContentValues();
						values.put("GroupID", String.valueOf(6));
						values.put("GroupNameExt", aContext.getResources().getString(R.string.Com_DefaultGroup_Family));
						values.put("GroupName", aContext.getResources().getString(R.string.Com_DefaultGroup_Family) + new Date().getTime());
						mSQL.insert("WCGroup", null, values);
					}
					if (!isExist7) {
						groupIDs.add(String.valueOf(7));
						ContentValues values = new ContentValues();
						values.put("GroupID", String.valueOf(7));
						values.put("GroupNameExt", aContext.getResources().getString(R.string.Com_DefaultGroup_Coworkers));
						values.put("GroupName", aContext.getResources().getString(R.string.Com_DefaultGroup_Coworkers) + new Date().getTime());
						mSQL.insert("WCGroup", null, values);
					}
					// Groups 4 to 7 register with arguments 0, 0 and other custom groups with 1,
					// 2, each only if no snapshot entry has the same mLocalID. Groups 1, 2, 3 and
					// 100 are skipped.
					for (String ID : groupIDs) {
						if (ID.compareTo(String.valueOf(4)) == 0) {
							boolean exist = false;
							for (SyncEntry s : syncentry) {
								if (s.mLocalID != null && s.mLocalID.equals(String.valueOf(4))) {
									exist = true;
									break;
								}
							}
							if (!exist) {
								DBManager.mSync.insertGroupSync(ID, 0, 0);
							}
						} else if (ID.compareTo(String.valueOf(5)) == 0) {
							boolean exist = false;
							for (SyncEntry s : syncentry) {
								if (s.mLocalID != null && s.mLocalID.equals(String.valueOf(5))) {
									exist = true;
									break;
								}
							}
							if (!exist) {
								DBManager.mSync.insertGroupSync(ID, 0, 0);
							}
						} else if (ID.compareTo(String.valueOf(6)) == 0) {
							boolean exist = false;
							for (SyncEntry s : syncentry) {
								if (s.mLocalID != null && s.mLocalID.equals(String.valueOf(6))) {
									exist = true;
									break;
								}
							}
							if (!exist) {
								DBManager.mSync.insertGroupSync(ID, 0, 0);
							}
						} else if (ID.compareTo(String.valueOf(7)) == 0) {
							boolean exist = false;
							for (SyncEntry s : syncentry) {
								if (s.mLocalID != null && s.mLocalID.equals(String.valueOf(7))) {
									exist = true;
									break;
								}
							}
							if (!exist) {
								DBManager.mSync.insertGroupSync(ID, 0, 0);
							}
						} else if (ID.compareTo(String.valueOf(1)) == 0 || ID.compareTo(String.valueOf(2)) == 0 || ID.compareTo(String.valueOf(3)) == 0 ||
                                ID.compareTo(String.valueOf(100)) == 0) {
							// all, favorites, not verified and unfiled are never synced
						} else {

							// This branch also covers groups 200 and 201 from initGroupToDatabase,
							// since they are not in the skip list.
							boolean exist = false;
							for (SyncEntry s : syncentry) {
								if (s.mLocalID != null && s.mLocalID.equals(ID)) {
									exist = true;
									break;
								}
							}
							if (!exist) {
								DBManager.mSync.insertGroupSync(ID, 1, 2);
							}
						}
					}
					// The cursor stays open through the sync pass and is closed only at the end.
					cursor.close();
				}
			}
	}
	
	/**
	 * Counts distinct GroupIDs, including built-in groups and groups 4 to 7 that
	 * queryGroups(false) leaves out.
	 */
	public static int queryAllGroupCount() {
		int count = 0;
			if(mSQL != null) {
				count = (int) DatabaseUtils.longForQuery(mSQL, "SELECT COUNT(DISTINCT GroupID) FROM WCGroup", null);
			}
		return count;
	}	
	
}
