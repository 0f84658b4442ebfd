/*
 * Settings stored in the Setting table, one row per DataID, where each int constant serves as both
 * DataID and DataType. init seeds four rows only when queryDataCount reports 0. queryData reads a
 * row's Name by DataID, updateData rewrites it, and deleteData removes rows by DataType.
 */
package com.zenvetia.bcr.worldcard.managers.database;

import android.content.ContentValues;
import android.database.Cursor;

public class MySetting extends DatabaseBase {
	public static final int GOOGLE_ACCOUNT = 100;
	public static final int SYNC_FINISH_TIME = 101;
	public static final int PP_ACCOUNT = 102;
	public static final int DATABASE = 103;
	public static final int SYNC_START_TIME = 104;

	public static long init() {
		if ((mSQL != null) && (queryDataCount() == 0))  {
			ContentValues vValues = new ContentValues();

			vValues.put("DataID", GOOGLE_ACCOUNT);
			vValues.put("DataType", GOOGLE_ACCOUNT);
			mSQL.insert("Setting", null, vValues);
			vValues.clear();
			
			vValues.put("DataID", SYNC_FINISH_TIME);
			vValues.put("DataType", SYNC_FINISH_TIME);
			mSQL.insert("Setting", null, vValues);
			vValues.clear();
			
			vValues.put("DataID", PP_ACCOUNT);
			vValues.put("DataType", PP_ACCOUNT);
			mSQL.insert("Setting", null, vValues);
			vValues.clear();

			vValues.put("DataID", SYNC_START_TIME);
			vValues.put("DataType", SYNC_START_TIME);
			mSQL.insert("Setting", null, vValues);
			vValues.clear();
		}
		
		return 0;
	}

	/**
	 * Counts distinct Name values, so an empty table gives 0. The four seeded rows all have a null
	 * Name, and DISTINCT still returns that as one row, which keeps init from seeding again.
	 */
	public static int queryDataCount() {
		if (mSQL != null) {
			Cursor vCursor = mSQL.rawQuery("SELECT DISTINCT Name FROM Setting", null);
			
			if (vCursor != null) {
				int iRowCount = vCursor.getCount();
				vCursor.close();
				return iRowCount;
			}
		}
		
		return 0;
	}

	/**
	 * Returns the Name of the row whose DataID equals aDataType, or an empty string when there is
	 * no row, no database or a null Name.
	 */
	public static String queryData(int aDataType) {
		String sText = "";

		if (mSQL != null) {
			Cursor vCursor = mSQL.rawQuery("SELECT * FROM Setting WHERE DataID=" + aDataType, null);
			
			if (vCursor != null) {
				if (vCursor.getCount() > 0) {
					if (vCursor.moveToNext())
						sText = vCursor.getString(vCursor.getColumnIndex("Name"));
				}
				
				vCursor.close();
			}
		}
		
		if (sText == null) sText = "";
		
		return sText;
	}

	/**
	 * Returns the number of rows changed. init creates no row for DATABASE (103), so updating it
	 * returns 0 while no such row exists.
	 */
	public static long updateData(int aDataType, String aDataName) {
		long lReturnValue = 0;

		if (mSQL != null) {
			ContentValues values = new ContentValues();
			values.put("DataType", aDataType);
			values.put("Name", aDataName);
			
			lReturnValue = mSQL.update("Setting", values, "DataID=" + aDataType, null);
		}
		
		return lReturnValue;
	}

	public static long deleteData(int aDataType) {
		long lReturnValue = 0;
		
		if (mSQL != null)
			lReturnValue = mSQL.delete("Setting", "DataType=" + aDataType, null);
		
		return lReturnValue;
	}
}
