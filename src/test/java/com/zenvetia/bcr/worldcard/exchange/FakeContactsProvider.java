/*
 * A content provider that stands in for the phone's contacts store, backed by a SQLite database
 * created in memory in onCreate. Query, insert, update and delete each pick a table from the URI's
 * first path segment, and insert, update and queries with a projection first add any missing
 * plainly named columns. Insert also derives contact ids, account names and display names from
 * related rows, so what callers read back follows what they wrote. addData inserts through the
 * content resolver, so it reaches whichever provider is registered for the contacts data URI.
 */
package com.zenvetia.bcr.worldcard.exchange;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.HashSet;
import java.util.Set;

/**
 * Test host: the phone's contacts provider (authority com.android.contacts) as three SQLite
 * tables raw_contacts, data and groups. A raw contact's contact_id is its _id + 1000 (so the two
 * ids differ); data rows take the contact_id and account_name of their raw contact, and a structured name row gives it
 * its display_name. Columns a caller names that the table lacks are added.
 */
public class FakeContactsProvider extends ContentProvider {
    public SQLiteDatabase mDb;

    @Override
    public boolean onCreate() {
        // A null path makes SQLiteDatabase.create open an in-memory database, so data lasts only
        // as long as this provider.
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, contact_id INTEGER, account_name TEXT,"
                + " account_type TEXT, display_name TEXT, sync1 TEXT, deleted INTEGER DEFAULT 0, starred INTEGER DEFAULT 0)");
        mDb.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER, contact_id INTEGER, account_name TEXT, mimetype TEXT,"
                + " is_primary INTEGER DEFAULT 0, is_super_primary INTEGER DEFAULT 0, data1 TEXT, data2 TEXT, data3 TEXT,"
                + " data4 TEXT, data5 TEXT, data6 TEXT, data7 TEXT, data8 TEXT, data9 TEXT, data10 TEXT, data15 BLOB)");
        mDb.execSQL("CREATE TABLE groups (_id INTEGER PRIMARY KEY, account_name TEXT, account_type TEXT, title TEXT,"
                + " deleted INTEGER DEFAULT 0, group_visible INTEGER DEFAULT 1, system_id TEXT)");
        return true;
    }

    private static String table(Uri uri) {
        String path = uri.getPathSegments().get(0);
        // Only these three table names are served; any other first path segment yields null.
        return path.equals("raw_contacts") || path.equals("data") || path.equals("groups") ? path : null;
    }

    private void addColumns(String table, Set<String> names) {
        Set<String> have = new HashSet<String>();
        Cursor c = mDb.rawQuery("PRAGMA table_info(" + table + ")", null);
        while (c.moveToNext()) {
            have.add(c.getString(1));
        }
        c.close();
        for (String name : names) {
            // Only plain identifiers are added. A projection entry such as "count(*)" or "_id AS
            // x" fails the pattern and is left to the query itself.
            if (!have.contains(name) && name.matches("[A-Za-z_][A-Za-z0-9_]*")) {
                // The column is added with no declared type, so SQLite stores whatever value
                // arrives.
                mDb.execSQL("ALTER TABLE " + table + " ADD COLUMN " + name);
            }
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        String table = table(uri);
        if (projection != null) {
            addColumns(table, new HashSet<String>(java.util.Arrays.asList(projection)));
        }
        if (uri.getPathSegments().size() > 1) {
            // A URI with an id segment, such as raw_contacts/5, becomes "_id=5", joined by AND
            // with any selection the caller gave.
            selection = "_id=" + ContentUris.parseId(uri) + (selection == null ? "" : " AND (" + selection + ")");
        }
        return mDb.query(table, projection, selection, args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = table(uri);
        // Works on a copy, so the contact_id and account_name filled in below do not appear in the
        // caller's values.
        ContentValues v = new ContentValues(values);
        addColumns(table, v.keySet());
        if (table.equals("data") && v.containsKey(ContactsContract.Data.RAW_CONTACT_ID)) {
            // A data row inherits contact_id and account_name from its raw contact, overriding any
            // values the caller passed. If no raw contact matches, the values are stored as given.
            Cursor c = mDb.rawQuery("SELECT contact_id, account_name FROM raw_contacts WHERE _id=?",
                    new String[] {v.getAsString(ContactsContract.Data.RAW_CONTACT_ID)});
            if (c.moveToFirst()) {
                v.put("contact_id", c.getLong(0));
                v.put("account_name", c.getString(1));
            }
            c.close();
        }
        long id = mDb.insert(table, null, v);
        if (ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(v.getAsString(ContactsContract.Data.MIMETYPE))) {
            // the raw contact's display name comes from its structured name, else given and family names
            String name = v.getAsString("data1") != null ? v.getAsString("data1")
                    : ((v.getAsString("data2") == null ? "" : v.getAsString("data2")) + " "
                    + (v.getAsString("data3") == null ? "" : v.getAsString("data3"))).trim();
            mDb.execSQL("UPDATE raw_contacts SET display_name=? WHERE _id=?", new Object[] {name, v.getAsString(ContactsContract.Data.RAW_CONTACT_ID)});
        }
        if (table.equals("raw_contacts")) {
            // Runs after the insert because the new _id is only known then. For example, raw
            // contact 1 gets contact_id 1001, whatever the caller passed.
            mDb.execSQL("UPDATE raw_contacts SET contact_id=_id+1000 WHERE _id=" + id);
        }
        // The returned URI carries the new row id, and query accepts that id as a single-row
        // selection.
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        // Update adds missing columns too, so values may name columns the table was not created
        // with.
        addColumns(table(uri), values.keySet());
        return mDb.update(table(uri), values, selection, args);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return mDb.delete(table(uri), selection, args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /** Adds a data row (name, phone, e-mail, note...) to the raw contact, as the phone's contacts app does. */
    public static void addData(android.content.Context aContext, long aRawID, String aMimeType, String aData1, String aData2, String aData3) {
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Data.RAW_CONTACT_ID, aRawID);
        values.put(ContactsContract.Data.MIMETYPE, aMimeType);
        values.put("data1", aData1);
        values.put("data2", aData2);
        values.put("data3", aData3);
        aContext.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
    }
}
