/*
 * Holds the one SQLite connection and its helper that the database manager classes share through
 * static fields. openDatabase creates the helper on first use, calls Utility.backupDatabase on
 * every call, and opens the database only when no open handle exists. Every error in opening or
 * closing is logged and swallowed, so mSQL can remain null, and callers test it before use.
 * closeDatabase nulls both fields, so the next openDatabase builds a fresh helper. The column
 * helpers read a cursor value by name, falling back to a default when the column is absent.
 */
package com.zenvetia.bcr.worldcard.managers.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.zenvetia.bcr.worldcard.models.database.DBHelper;
import com.zenvetia.ppbasicsupport.PPLog;
import com.zenvetia.ppbasicsupport.Utility;

public class DatabaseBase {
    protected static final String TAG = "DBManager";
    private static DBHelper mDBHelper = null;
    /**
     * Shared by all subclasses; null means closed or never opened.
     */
    protected static SQLiteDatabase mSQL = null;

    public static void closeDatabase() {
        Log.d(TAG, "closeDatabase");
        try {
            if (null != mSQL) {
                // The connection is closed before its helper, and each field is nulled only after
                // its own close returns.
                mSQL.close();
                mSQL = null;
            }
            if (null != mDBHelper) {
                mDBHelper.close();
                mDBHelper = null;
            }
        } catch (IllegalStateException exception) {
            exception.printStackTrace();
            Log.d(TAG, "IllegalStateException: " + exception.getMessage());
        } catch (SQLiteException exception) {
            exception.printStackTrace();
            Log.d(TAG, "SQLiteException: " + exception.getMessage());
        } catch (Exception exception) {
            exception.printStackTrace();
            Log.d(TAG, "Exception: " + exception.getMessage());
        }
    }

    public static void openDatabase(Context context) {
        Log.d(TAG, "openDatabase");
        try {

            if (null == mDBHelper) {
                mDBHelper = new DBHelper(context);
            }

            PPLog.debugLog("DbDebug20210914", mDBHelper.getDatabaseName());
            Utility.backupDatabase(context, true, mDBHelper.getDatabaseName());
            // Reuses a handle that is still open, so repeated calls do not reopen the database.
            if (null == mSQL || false == mSQL.isOpen()) {
                mSQL = mDBHelper.getReadableDatabase();
            }
        } catch (IllegalStateException exception) {
            exception.printStackTrace();
            Log.d(TAG, "IllegalStateException: " + exception.getMessage());
        } catch (SQLiteException exception) {
            exception.printStackTrace();
            Log.d(TAG, "SQLiteException: " + exception.getMessage());
        } catch (Exception exception) {
            exception.printStackTrace();
            Log.d(TAG, "Exception: " + exception.getMessage());
        }
    }

    public static String getStringByColumnName(Cursor cursor, String columnName) {
        // Returns "" only when the column is absent; a present column holding SQL NULL can still
        // yield null.
        String value = "";
        int index = cursor.getColumnIndex(columnName);
        if (index >= 0) {
            value = cursor.getString(index);
        }
        return value;
    }

    public static int getIntByColumnName(Cursor cursor, String columnName) {
        int value = 0;
        int index = cursor.getColumnIndex(columnName);
        if (index >= 0) {
            value = cursor.getInt(index);
        }
        return value;
    }
}
