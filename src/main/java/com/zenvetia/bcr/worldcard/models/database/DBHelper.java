/*
 * Creates and opens the app's SQLite file through SQLiteOpenHelper at version 1. On first
 * creation, onCreate builds the card, field, group, batch, setting, favorites, mapping and sync
 * tables plus two indexes. onUpgrade only logs, so raising DATABASE_VERSION leaves existing tables
 * unchanged. Mapping and MySetting depend on the column names defined here for Mapping_Table,
 * Setting and WCCard.
 */
package com.zenvetia.bcr.worldcard.models.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBHelper extends SQLiteOpenHelper {
	private static final String TAG = "DBHelper";

	public static final String DATABASE_NAME = "worldcard_sf.sqlite";
	public static final int DATABASE_VERSION = 1;

	/**
	 * RecordID as INTEGER PRIMARY KEY aliases SQLite's rowid, so it is assigned on insert when
	 * omitted. CardID has no uniqueness constraint, so one CardID can appear in several rows with
	 * different GroupID values, which queryCardExist filters on.
	 */
	private static final String CREATE_CARD_TABLE = "CREATE TABLE WCCard (" +
			"RecordID INTEGER UNIQUE PRIMARY KEY," +
			"CardID TEXT," +
			"GroupID INTEGER," +
			"DisplayName TEXT," +
			"FirstName TEXT," +
			"LastName TEXT," +
			"DisplayCompany TEXT," +
			"DisplayAddress TEXT," +
			"DisplayGPS TEXT," +
			"FirstNameSectionTitle TEXT," +
			"LastNameSectionTitle TEXT," +
			"CompanySectionTitle TEXT," +
			"CreateTime TEXT," +
			"ModifiedTime TEXT," +
			"RecognizedTime TEXT," +
			"FrontRecogLang INTEGER," +
			"RearRecogLang INTEGER," +
			"LastAction INTEGER," +
			"LastActionTime TEXT," +
			"DisplayJobTitle TEXT," +
			"RawContactID TEXT," +
			"Reserved1 TEXT," +
			"Reserved2 TEXT" +
			");";
	
	/**
	 * No primary key: fields are tied to a card only by CardID. The (CardID, FieldID) index below
	 * speeds lookups but does not prevent duplicate rows.
	 */
	private static final String CREATE_CARD_FIELD_TABLE = "CREATE TABLE WCCardField (" +
			"CardID TEXT," +
			"FieldID INTEGER," +
			"FieldSource INTEGER," +
			"FieldType INTEGER," +
			"FieldSubtype INTEGER," +
			"FieldOrder INTEGER," +
			"MainField BOOLEAN ," +
			"FieldValue TEXT," +
			"Data1 TEXT," +
			"Data2 TEXT," +
			"Data3 TEXT," +
			"Data4 TEXT," +
			"Data5 TEXT," +
			"Data6 TEXT," +
			"Data7 TEXT," +
			"Data8 TEXT," +
			"Data9 TEXT," +
			"Data10 TEXT," +
			"Data11 TEXT," +
			"Data12 TEXT," +
			"Data13 TEXT," +
			"ValueType INTEGER," +
			"data_sync1 TEXT," +
			"data_sync2 TEXT," +
			"data_sync3 TEXT," +
			"data_sync4 TEXT" +
			");";
	
	/**
	 * GroupName is UNIQUE, so inserting a second group with the same name fails with a constraint
	 * error.
	 */
	private static final String CREATE_GROUP_TABLE = "CREATE TABLE WCGroup (" +
			"GroupID INTEGER UNIQUE PRIMARY KEY," +
			"GroupName TEXT UNIQUE," +
			"GroupNameExt TEXT," +
			"GroupOrder INTEGER" +
			");";

	/**
	 * DataID is the key MySetting selects and updates by, and Name holds the text that queryData
	 * returns.
	 */
	public static final String CREATE_SETTING_TABLE = "CREATE TABLE Setting (" +
			"DataID INTEGER UNIQUE PRIMARY KEY," +
			"DataType INTEGER," +
			"Name TEXT," +
			"Value INTEGER," +
			"EXT1 TEXT," +
			"EXT2 TEXT" +
			");";

	public static final String CREATE_FAVORITES_TABLE = "CREATE TABLE Favorites (" +
			"CardID TEXT," +
			"FavoritesOrder INTEGER," +
			"PrefAction INTEGER," +
			"Ext1 TEXT," +
			"Ext2 TEXT" +
			");";
	/**
	 * No key or unique constraint, so the same card/raw pair can be stored more than once, and
	 * Mapping's single-value lookups take the first match.
	 */
	public static final String CREATE_MAPPING_TABLE = "CREATE TABLE Mapping_Table (" +
			"CardID TEXT," +
			"GoogleId TEXT," +
			"TargetGoogle TEXT," +
			"RawId TEXT" +
			");";
	/**
	 * Covers the CardID and GroupID filter used by queryCardExist.
	 */
	private static final String CREATE_CARD_INDEX = "CREATE INDEX idx_WCCard ON WCCard(CardID, GroupID);";
	
	private static final String CREATE_CARD_FIELD_INDEX = "CREATE INDEX idx_WCCardField ON WCCardField(CardID, FieldID);";
	
	/**
	 * BatchMode - Card table
	 */
	private static final String CREATE_BATCH_CARD_TABLE = "CREATE TABLE WCCard_Batch (" +
			"RecordID INTEGER UNIQUE PRIMARY KEY," +
			"CardID TEXT," +
			"Status INTEGER," +
			"Angle INTEGER, " +
			"ZoomSize INTEGER," +
			"Language INTEGER," +
			"ImageProcess INTEGER," +
			"GroupID INTEGER," +
			"Data1 TEXT," +
			"Data2 TEXT," +
			"Data3 TEXT" +
			");";
	
	/**
	 * BatchMode - FiedlCard table
	 */
	private static final String CREATE_BATCH_CARD_FIELD_TABLE = "CREATE TABLE WCCardField_Batch (" +
			"FieldID INTEGER UNIQUE PRIMARY KEY," +
			"CardID TEXT," +
			"data_sync1 TEXT," +
			"Left INTEGER," +
			"Top INTEGER," +
			"Right INTEGER," +
			"Bottom INTEGER," +
			"Data1 TEXT," +
			"Data2 TEXT," +
			"Data3 TEXT" +
			");";

	/**
	 * Google sync bookkeeping, read by column position in Sync (SYNC_* and PICASA_* there): the
	 * column order must stay as it is. ContactsRawId is read by name.
	 */
	private static final String CREATE_CONTACT_SYNC_TABLE = "CREATE TABLE GoogleContactSync (" +
			"RecordID INTEGER PRIMARY KEY," +
			"CardID TEXT," +
			"GoogleID TEXT," +
			"ETag TEXT," +
			"ModifiedTime TEXT," +
			"Status INTEGER," +
			"Action INTEGER," +
			"Ext1 TEXT," +
			"Ext2 TEXT," +
			"ContactPhotoETag TEXT," +
			"FrontCardETag TEXT," +
			"RearCardETag TEXT," +
			"ContactsRawId TEXT" +
			");";

	private static final String CREATE_GROUP_SYNC_TABLE = "CREATE TABLE GoogleGroupSync (" +
			"RecordID INTEGER PRIMARY KEY," +
			"GroupID TEXT," +
			"GoogleID TEXT," +
			"ETag TEXT," +
			"ModifiedTime TEXT," +
			"Status INTEGER," +
			"Action INTEGER," +
			"Ext1 TEXT," +
			"Ext2 TEXT" +
			");";

	private static final String CREATE_PICASA_SYNC_TABLE = "CREATE TABLE PicasaSync (" +
			"RecordID INTEGER PRIMARY KEY," +
			"CardID TEXT," +
			"AlbumID TEXT," +
			"PhotoID TEXT," +
			"SelfLink TEXT," +
			"Side INTEGER," +
			"Ext1 TEXT" +
			");";

	/**
	 * A null cursor factory means the default cursors are used.
	 */
	public DBHelper(final Context aContext) {
		super(aContext, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Runs only when the database file is first created. A failing statement stops the remaining
	 * ones, is logged and rethrown. SQLiteOpenHelper then rolls back and records no version, so
	 * onCreate runs again on the next open.
	 */
	@Override
	public void onCreate(final SQLiteDatabase aDB) {
		try {
			aDB.execSQL(CREATE_CARD_TABLE);
			aDB.execSQL(CREATE_CARD_FIELD_TABLE);
			aDB.execSQL(CREATE_GROUP_TABLE);
			
			aDB.execSQL(CREATE_CARD_INDEX);
			aDB.execSQL(CREATE_CARD_FIELD_INDEX);
			
			aDB.execSQL(CREATE_BATCH_CARD_TABLE);
			aDB.execSQL(CREATE_BATCH_CARD_FIELD_TABLE);

			aDB.execSQL(CREATE_SETTING_TABLE);
			aDB.execSQL(CREATE_FAVORITES_TABLE);
			aDB.execSQL(CREATE_MAPPING_TABLE);

			aDB.execSQL(CREATE_CONTACT_SYNC_TABLE);
			aDB.execSQL(CREATE_GROUP_SYNC_TABLE);
			aDB.execSQL(CREATE_PICASA_SYNC_TABLE);
		}
		catch (Exception exc) {
			exc.printStackTrace();
			Log.d(TAG, "Exception: " + exc.getMessage());
			// Rethrowing the caught Exception compiles because the statements in the try throw
			// only unchecked exceptions.
			throw exc;
		}
	}

	/**
	 * Makes no schema change, so a database created at an older version keeps its tables. Only the
	 * two version numbers and the database handle are logged.
	 */
	@Override
	public void onUpgrade(final SQLiteDatabase aDB, final int aOldVersion, final int aNewVersion) {
		Log.i(TAG, String.format("onUpgrade [%d] [%d] [%s]", aOldVersion, aNewVersion, aDB));
	}

}
