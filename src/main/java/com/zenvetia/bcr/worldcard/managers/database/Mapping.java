/*
 * Static reads and writes on Mapping_Table, which links a card ID to raw IDs and two Google ID
 * columns, plus a card existence check on WCCard. Every method except queryCardExist opens the
 * shared mSQL handle through openDatabase when it is still null. If mSQL is still null after that,
 * the method skips all database work and returns false or an empty result. Rows added by
 * insertMappingTable are found from the card side by queryRawId and from the raw side by
 * queryCardId. queryTargetGoogleId and updateTargetGoogleId read and set GoogleId on one card/raw
 * pair.
 */
package com.zenvetia.bcr.worldcard.managers.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

public class Mapping extends DatabaseBase {
	/**
	 * Returns true when at least one WCCard row has this card ID, within group aCategoryID unless
	 * that is 1. It never opens the database, so with mSQL null it returns false. The category is
	 * concatenated into the SQL as an int, while the card ID is bound as a parameter.
	 */
	public static boolean queryCardExist(String aCardID, int aCategoryID) {
		boolean vReturnValue = false;
		
		if (mSQL == null) return vReturnValue;
		
		// Category 1 covers all cards, so the group filter is skipped
		if (aCategoryID != 1) {
			Cursor vCursor = mSQL.rawQuery(
					"SELECT * FROM WCCard WHERE CardID=? AND GroupID = " + aCategoryID,
					new String[]{String.valueOf(aCardID)});
			
			if ((vCursor != null) && (vCursor.getCount() > 0))
				vReturnValue = true;

			vCursor.close();
		} else {
			Cursor vCursor = mSQL.rawQuery(
					"SELECT * FROM WCCard WHERE CardID=?",
					new String[]{String.valueOf(aCardID)});
			
			if ((vCursor != null) && (vCursor.getCount() > 0))
				vReturnValue = true;

			vCursor.close();
		}
		
		return vReturnValue;
	}
	
	/**
	 * Collects RawId from every row matching both card ID and TargetGoogle, in cursor order, so
	 * two matches give a two-element array. With no match or no database it returns a one-element
	 * array holding an empty string, never an empty array.
	 */
	public static String[] queryRawId (String aCardID, String aTargetGoogle, Context aContext) {
		if (mSQL == null)
			openDatabase(aContext);
		if(mSQL != null){
			Cursor vCursor = mSQL.rawQuery("SELECT RawId FROM Mapping_Table WHERE CardID = ? AND TargetGoogle=?",
					new String[]{String.valueOf(aCardID), String.valueOf(aTargetGoogle)});

			if(vCursor != null){
				int i = 0;
				String[] iRawId = new String[vCursor.getCount()];
				while (vCursor.moveToNext()) {
					iRawId[i] = vCursor.getString(0);
					i++;
				}
				vCursor.close();
				if (i == 0)
					return new String[]{""};
				return iRawId;
			}
			vCursor.close();
		}
		return new String[]{""};
	}
	/**
	 * Removes every mapping row with this raw ID, whatever its card or Google IDs, and returns
	 * true if at least one row was deleted.
	 */
	public static boolean deleteRawId (String aRawId, Context aContext){
		if (mSQL == null)
			openDatabase(aContext);
		boolean IsSuccess = false;
		if (mSQL != null) {
			Log.v("mappingtest", "delete" + aRawId);
			if (mSQL.delete("Mapping_Table", "RawId = ?", new String[]{String.valueOf(aRawId)}) > 0)
				IsSuccess = true;
		}
		return IsSuccess;
	}
	/**
	 * A non-empty aGoogleId first restricts the match to that GoogleId. If nothing matches, the
	 * lookup is repeated on raw ID alone, so a row stored under a different GoogleId still
	 * resolves. An empty aGoogleId runs only the unfiltered query. With several matches the
	 * cursor's first row wins, and no match gives an empty string.
	 */
	public static String queryCardId (String aRawId, String aGoogleId, Context aContext) {
		if (mSQL == null)
			openDatabase(aContext);
		if(mSQL != null){
			Cursor vCursor;
			if(aGoogleId.equals("")){
				vCursor = mSQL.rawQuery("SELECT CardID FROM Mapping_Table WHERE RawId = ?",
						new String[]{String.valueOf(aRawId)});
			}else {
				vCursor = mSQL.rawQuery("SELECT CardID FROM Mapping_Table WHERE RawId = ?" +
						" AND GoogleId = ?", new String[]{String.valueOf(aRawId), aGoogleId});
			}
			if(vCursor != null) {
				if (vCursor.moveToNext()) {
					String iCardId = vCursor.getString(0);
					vCursor.close();
					return iCardId;
				} else if( !aGoogleId.equals("") ){
					// Retry without the Google account filter
					Log.v("mappingtest", "secondRound");
					vCursor.close();
					vCursor = mSQL.rawQuery("SELECT CardID FROM Mapping_Table WHERE RawId = ?",
							new String[]{String.valueOf(aRawId)});
					if(vCursor.moveToNext()){
						String iCardId = vCursor.getString(0);
						Log.v("mappingtest", "secondRoundGet" + iCardId);
						vCursor.close();
						return iCardId;
					}
				}
				vCursor.close();
			}
			if (vCursor.isClosed() == false)
				vCursor.close();
		}
		return "";
	}

	/**
	 * Reads GoogleId from the first row matching both raw ID and card ID, or returns an empty
	 * string when there is none.
	 */
	public static String queryTargetGoogleId (String aCardId, String aRawId,Context aContext){
		if (mSQL == null)
			openDatabase(aContext);
		if (mSQL != null) {
			Cursor vCursor = mSQL.rawQuery("SELECT GoogleId FROM Mapping_Table WHERE RawId = ?"
					+ " AND CardID = ?", new String[]{String.valueOf(aRawId), String.valueOf(aCardId)});
			if (vCursor != null) {
				if (vCursor.moveToNext()) {
					String iGoogle = vCursor.getString(0);
					Log.v("mappingtest", "query Google Id:" + iGoogle);
					vCursor.close();
					return iGoogle;
				}
			}
			vCursor.close();
		}
		return "";
	}

	/**
	 * Sets GoogleId on every row matching the card/raw pair. It returns true only if such a row
	 * already existed, because it never inserts one.
	 */
	public static boolean updateTargetGoogleId (String aCardID, String aRawId, String aTargetGoogleId, Context aContext) {
		if (mSQL == null)
			openDatabase(aContext);
		boolean IsSuccess = false;
		if(mSQL != null){
			ContentValues value = new ContentValues();
			value.put("GoogleId",aTargetGoogleId);
			if(mSQL.update("Mapping_Table", value, "CardID=?"
							+ " AND RawId = ?", new String[]{String.valueOf(aCardID), String.valueOf(aRawId)}) > 0)
				IsSuccess = true;
		}
		return IsSuccess;
	}

	/**
	 * Adds a row without checking for an existing one, so repeated calls store duplicates. insert
	 * returns the new row ID, or -1 on failure, and only a positive ID counts as success.
	 */
	public static boolean insertMappingTable (String aCardID, String aRawId, String aGoogleId, String aTargetGoogle, Context aContext){
		if (mSQL == null)
			openDatabase(aContext);
		boolean IsSuccess = false;
		if (mSQL != null){
			ContentValues value = new ContentValues();
			value.put("CardID",aCardID);
			value.put("RawId",aRawId);
			value.put("TargetGoogle",aTargetGoogle);
			value.put("GoogleId",aGoogleId);
			if(mSQL.insert("Mapping_Table",null,value)>0)
				IsSuccess = true;
		}
		return IsSuccess;
	}
}
