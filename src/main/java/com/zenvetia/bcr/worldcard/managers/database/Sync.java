/*
 * Static helpers over the shared mSQL handle keep sync bookkeeping in three tables:
 * GoogleGroupSync (one row per local group), GoogleContactSync (one row per card) and PicasaSync
 * (rows per card and image side). Each group or contact row carries Status and Action flags next
 * to GoogleID, ETag and ModifiedTime. Local edits set Status 1 with Action 1, 2 or 3, while
 * confirmed rows hold Status 0 and Action 0. The contact entry points (insertSyncContact(String),
 * updateSyncContact, updateSyncContactImage) read the current row with querySyncContact, adjust
 * it, and write it back through insertSyncContact(SyncEntry) or updateSyncContactByLocal.
 * rebuildSyncTable and deleteSyncTable reset or prune all three tables, and most methods return
 * -1, null or an empty list when mSQL is null.
 */
package com.zenvetia.bcr.worldcard.managers.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import com.google.api.services.model.PicasaInfo;
import com.google.api.services.model.SyncEntry;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.models.group.GroupModel;
import com.zenvetia.bcr.worldcard.outlook365.R;
import com.zenvetia.bcr.worldcard.utilities.DateTimeUtil;
import com.zenvetia.ppbasicsupport.PPLog;

import java.util.ArrayList;
import java.util.Date;

/**
 * This manager only provide interfaces to access database.
 */
public class Sync extends DatabaseBase {
	/**
	 * Column positions within a SELECT * row of GoogleGroupSync or GoogleContactSync; they are
	 * valid only while the table's column order matches, and position 0 is never read through
	 * these constants.
	 */
	private static final int SYNC_LOCAL_ID = 1;
	private static final int SYNC_GOOGLE_ID = 2;
	private static final int SYNC_ETAG = 3;
	private static final int SYNC_MODIFIED_TIME = 4;
	private static final int SYNC_STATUS = 5;
	private static final int SYNC_ACTION = 6;
	private static final int SYNC_EXT1 = 7;
	private static final int SYNC_EXT2 = 8;
	private static final int SYNC_PHOTO_ETAG = 9;
	private static final int SYNC_FRONT_ETAG = 10;
	private static final int SYNC_REAR_ETAG = 11;
	
	/**
	 * Column positions within a SELECT * row of PicasaSync; querySyncRearPicasa additionally reads
	 * position 0 as the record ID.
	 */
	private static final int PICASA_CARD_ID = 1;
	private static final int PICASA_ALBUM_ID = 2;
	private static final int PICASA_PHOTO_ID = 3;
	private static final int PICASA_SELF_LINK = 4;
	private static final int PICASA_SIDE = 5;
	private static final int PICASA_EXT1 = 6;

	/**
	 * Loads every GoogleGroupSync row as a SyncEntry, flags built-in groups, then fills mName from
	 * the group table.
	 */
	public static ArrayList<SyncEntry> querySyncGroup() {
		ArrayList<SyncEntry> cGroups = new ArrayList<SyncEntry>();
		// Without a database handle the list stays empty, so the naming loop below does nothing
		// and an empty list is returned.
		if (mSQL != null) {
			Cursor cursor = mSQL.rawQuery("SELECT * FROM GoogleGroupSync", null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					SyncEntry cAE = new SyncEntry();
					cAE.mLocalID = cursor.getString(SYNC_LOCAL_ID);
					cAE.mGoogleID = cursor.getString(SYNC_GOOGLE_ID);
					cAE.mETag = cursor.getString(SYNC_ETAG);
					cAE.mModifiedTime = cursor.getString(SYNC_MODIFIED_TIME);
					cAE.mStatus = cursor.getInt(SYNC_STATUS);
					cAE.mAction = cursor.getInt(SYNC_ACTION);
					// Local IDs 1 through 7 and 100 are treated as system groups; comparison is on
					// the string form, so a stored "04" would not match.
					if (cAE.mLocalID != null && cAE.mLocalID.compareTo(String.valueOf(1)) == 0
							|| cAE.mLocalID.compareTo(String.valueOf(2)) == 0
							|| cAE.mLocalID.compareTo(String.valueOf(3)) == 0
							|| cAE.mLocalID.compareTo(String.valueOf(4)) == 0
							|| cAE.mLocalID.compareTo(String.valueOf(5)) == 0
							|| cAE.mLocalID.compareTo(String.valueOf(6)) == 0
							|| cAE.mLocalID.compareTo(String.valueOf(7)) == 0 
							|| cAE.mLocalID.compareTo(String.valueOf(100)) == 0) {  
						cAE.mIsSystem = true;
					}
					cGroups.add(cAE);
				}
				cursor.close();
			}
		}

		// Names are looked up only after the cursor is closed; mLocalID must parse as an integer
		// or Integer.valueOf throws NumberFormatException, and mName stays unset when queryGroup
		// finds no group.
		for (SyncEntry cAE : cGroups) {
			GroupModel cModel = DBManager.mGroup.queryGroup(Integer.valueOf(cAE.mLocalID));
			if (cModel != null) {
				cAE.mName = cModel.mNameExt;
			}
		}
		return cGroups;
	}

	/**
	 * for local group
	 */
	public static long updateGroupSyncByLocal(int aLocalID, String aModifiedTime, int aSyncAction) {
		// Marks a group row as locally changed, but only if it already has a GoogleID; otherwise
		// nothing is updated, and for action 3 the row is removed outright before -1 is returned.
		if (mSQL != null) {
			SyncEntry aSyncGroup = queryModifiedTimeByGroupID(aLocalID);
			// The empty branch means a non-empty GoogleID simply falls through to the update
			// below.
			if (aSyncGroup.mGoogleID != null && aSyncGroup.mGoogleID.length() > 0) {

			} else {
				if (aSyncAction == 3)
					deleteGroupSyncByLocal(String.valueOf(aLocalID));
				return -1;
			}

			ContentValues values = new ContentValues();
			// ModifiedTime only moves forward: with stored "2021-05-02" and incoming "2021-05-01",
			// compareTo is negative and the column is left as is, while Action, ETag and Status
			// are still written. The comparison is lexicographic, so it orders times only when
			// both strings use the same fixed-width format.
			if (aSyncGroup.mModifiedTime != null && aSyncGroup.mModifiedTime.length() > 0) {
				if (aModifiedTime.compareTo(aSyncGroup.mModifiedTime) >= 0)
					values.put("ModifiedTime", aModifiedTime);
			} else {
				values.put("ModifiedTime", aModifiedTime);
			}

			values.put("Action", aSyncAction);
			// ETag is blanked on every local change.
			values.put("ETag", "");
			values.put("Status", 1);
		
			// Returns the number of rows updated, which is 0 when no row has this GroupID.
			return mSQL.update("GoogleGroupSync", values, "GroupID='" + aLocalID
					+ "'", null);
		}
		return -1;
	}

	/**
	 * Always returns a non-null SyncEntry; when no row matches, mLocalID, mModifiedTime and
	 * mGoogleID stay at their defaults, which updateGroupSyncByLocal relies on to avoid a null
	 * dereference.
	 */
	public static SyncEntry queryModifiedTimeByGroupID(int aLocalID) {
		SyncEntry cSyncGroup = new SyncEntry();
		if (mSQL != null) {
			Cursor cursor = mSQL.rawQuery(
					"SELECT * FROM GoogleGroupSync WHERE GroupID="
							+ aLocalID, null);
			// Only the first matching row is read; other SyncEntry fields such as ETag, Status and
			// Action are not filled.
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToNext();
				cSyncGroup.mLocalID = cursor.getString(SYNC_LOCAL_ID);
				cSyncGroup.mModifiedTime = cursor.getString(SYNC_MODIFIED_TIME);
				cSyncGroup.mGoogleID = cursor.getString(SYNC_GOOGLE_ID);
			}
			if (cursor != null)
				cursor.close();
		}
		return cSyncGroup;
	}

	/**
	 * Removes the group's sync row entirely and returns the delete count, or -1 without a
	 * database.
	 */
	public static long deleteGroupSyncByLocal(String aLocalID) {
		if (mSQL != null) {
			return mSQL.delete("GoogleGroupSync", "GroupID=?",
					new String[] { String.valueOf(aLocalID) });
		}
		return -1;
	}

	/**
	 * Records a confirmed group: stores the remote ID, ETag and time, and clears the pending flags
	 * to Status 0 and Action 0.
	 */
	public static long updateGroupSyncByLocal(String aLocalID, String aGoogeID, String aETag, String aModifiedTime) {
		long result=-1;
		if (mSQL != null) {
			ContentValues values = new ContentValues();
			values.put("GoogleID", aGoogeID);
			values.put("ETag", aETag);
			values.put("ModifiedTime", aModifiedTime);
			values.put("Status", 0);
			values.put("Action", 0);
			result=mSQL.update("GoogleGroupSync", values, "GroupID=?",
					new String[] { String.valueOf(aLocalID) });
		}
		return result;
	}

	/**
	 * Adds a group row with caller-chosen flags and no remote ID, ETag or time; returns the result
	 * of mSQL.insert.
	 */
	public static long insertGroupSync(String aLocalID, int aStatus, int aAction) {
		long result = -1;
		if (mSQL != null) {
			ContentValues values = new ContentValues();
			values.put("GroupID", aLocalID);
			values.put("Status", aStatus);
			values.put("Action", aAction);
			result = mSQL.insert("GoogleGroupSync", null, values);
			values.clear();
		}
		return result;
	}

	/**
	 * Adds a group row already in the confirmed state, with Status 0 and Action 0 and the given
	 * remote values.
	 */
	public static long insertGroupSync(String aLocalID, String aGoogeID, String aETag, String aModifiedTime) {
		long result = -1;
		if (mSQL != null) {
			ContentValues values = new ContentValues();
			values.put("GroupID", aLocalID);
			values.put("GoogleID", aGoogeID);
			values.put("ETag", aETag);
			values.put("ModifiedTime", aModifiedTime);
			values.put("Status", 0);
			values.put("Action", 0);

			result = mSQL.insert("GoogleGroupSync", null, values);
			values.clear();
		}

		return result;
	}

	/**
	 * Inserts a full GoogleContactSync row from the entry, unless the entry is pending (Status 1)
	 * with an action other than 3 and queryCardExist reports the card missing; in that case
	 * deleteSyncContact runs instead and -1 is returned.
	 */
	public static long insertSyncContact(SyncEntry aSyncEntry) {
		if (mSQL != null) {
			ContentValues values = new ContentValues();
			values.put("CardID", aSyncEntry.mLocalID);
			values.put("GoogleID", aSyncEntry.mGoogleID);
			values.put("ETag", aSyncEntry.mETag);
			values.put("ModifiedTime", aSyncEntry.mModifiedTime);
			values.put("Status", aSyncEntry.mStatus);
			values.put("Action", aSyncEntry.mAction);
			values.put("ContactPhotoETag", aSyncEntry.mPhotoETag);// for photo
			values.put("FrontCardETag", aSyncEntry.mFrontETag);// for front
			values.put("RearCardETag", aSyncEntry.mRearETag);// for rear
			values.put("Ext1", aSyncEntry.mExt1);
			
			boolean needInsert = true;
			// Action 3 skips the existence check, so a row can be recorded as pending even after
			// its card is gone.
			if(aSyncEntry.mStatus == 1 && aSyncEntry.mAction != 3) {
				if( ! DBManager.mCard.queryCardExist(aSyncEntry.mLocalID, 1) ) {
					// deleteSyncContact either marks an existing row with Action 3 (when it has a
					// GoogleID) or removes it, and clears Mapping_Table rows for the card in both
					// cases.
					DBManager.mSync.deleteSyncContact(aSyncEntry.mLocalID);
					needInsert = false;
				}
			}
			
			if(needInsert) {
				return mSQL.insert("GoogleContactSync", null, values);
			}
		}

		return -1;
	}

	// for save rawId
	public static long insertSyncContact(SyncEntry aSyncEntry, String aRawId) {
		if (mSQL != null) {
			ContentValues values = new ContentValues();
			values.put("CardID", aSyncEntry.mLocalID);
			values.put("GoogleID", aSyncEntry.mGoogleID);
			values.put("ETag", aSyncEntry.mETag);
			values.put("ModifiedTime", aSyncEntry.mModifiedTime);
			values.put("Status", aSyncEntry.mStatus);
			values.put("Action", aSyncEntry.mAction);
			values.put("ContactPhotoETag", aSyncEntry.mPhotoETag);// for photo
			values.put("FrontCardETag", aSyncEntry.mFrontETag);// for front
			values.put("RearCardETag", aSyncEntry.mRearETag);// for rear
			values.put("ContactsRawId", aRawId);
			
			boolean needInsert = true;
			if(aSyncEntry.mStatus == 1 && aSyncEntry.mAction != 3) {
				if( ! DBManager.mCard.queryCardExist(aSyncEntry.mLocalID, 1) ) {
					DBManager.mSync.deleteSyncContact(aSyncEntry.mLocalID);
					needInsert = false;
				}
			}
			
			if(needInsert) {
				return mSQL.insert("GoogleContactSync", null, values);
			}
		}

		return -1;
	}

	/**
	 * Overwrites every sync column of the card's row with the entry's values, with no time
	 * comparison, subject to the same missing-card check as the inserts.
	 */
	public static long updateSyncContactByGoogle(SyncEntry aSyncEntry) {
		if (mSQL != null) {
			ContentValues values = new ContentValues();
			values.put("CardID", aSyncEntry.mLocalID);
			values.put("GoogleID", aSyncEntry.mGoogleID);
			values.put("ETag", aSyncEntry.mETag);
			values.put("ModifiedTime", aSyncEntry.mModifiedTime);
			values.put("Status", aSyncEntry.mStatus);
			values.put("Action", aSyncEntry.mAction);
			values.put("ContactPhotoETag", aSyncEntry.mPhotoETag);// for photo
			values.put("FrontCardETag", aSyncEntry.mFrontETag);// for front
			values.put("RearCardETag", aSyncEntry.mRearETag);// for rear
			values.put("Ext1", aSyncEntry.mExt1);
			
			boolean needUpdate = true;
			if(aSyncEntry.mStatus == 1 && aSyncEntry.mAction != 3) {
				if( ! DBManager.mCard.queryCardExist(aSyncEntry.mLocalID, 1) ) {
					DBManager.mSync.deleteSyncContact(aSyncEntry.mLocalID);
					needUpdate = false;
				}
			}
			
			if(needUpdate) {
				// Returns the number of rows updated; 0 means no row exists for this CardID, and
				// nothing is inserted in that case.
				return mSQL.update("GoogleContactSync", values, "CardID=?",
						new String[] { String.valueOf(aSyncEntry.mLocalID) });
			}
		}
		return -1;
	}

	public static long deleteSyncContact(String aLocalID) {
		if (mSQL != null) {
			// The current row decides the outcome: a known GoogleID keeps the row, otherwise it is
			// dropped.
			SyncEntry cAE = querySyncContact(aLocalID);
			long result=0;
			// With a GoogleID the row survives as Status 1, Action 3; deleteSyncTable and
			// rebuildSyncTable later purge exactly these Action 3 rows.
			if (cAE != null && cAE.mGoogleID != null && cAE.mGoogleID.length() != 0) {
				ContentValues values = new ContentValues();
				values.put("Status", 1);
				values.put("Action", 3);

				result = mSQL.update("GoogleContactSync", values, "CardID=?",
						new String[] { String.valueOf(aLocalID) });

				// Mapping_Table rows for the card are removed in both branches.
				mSQL.delete("Mapping_Table", "CardID=?", new String[] { String.valueOf(aLocalID) });
			} else {
				result = mSQL.delete("GoogleContactSync", "CardID=?",
						new String[] { String.valueOf(aLocalID) });

				// remove all sync record for this contact
				mSQL.delete("Mapping_Table", "CardID=?", new String[] { String.valueOf(aLocalID) });
			}
			
			// Returns rows affected, so 0 when the card had no sync row.
			return result;
		}
		return -1;
	}
	
	/**
	 * Returns the first GoogleContactSync row for the card as a SyncEntry, or null when there is
	 * no row, no database, or an SQLException occurs; callers treat null as the card not being
	 * tracked yet.
	 */
	public static SyncEntry querySyncContact(String aLocalID) {
		SyncEntry cSE = null;
		if (mSQL != null) {
			try {
				Cursor cursor = mSQL.rawQuery("SELECT * FROM GoogleContactSync WHERE CardID=?",
						new String[] { String.valueOf(aLocalID) });
				if (cursor != null) {
					if (cursor.moveToNext()) {
						cSE = new SyncEntry();
						cSE.mLocalID = cursor.getString(SYNC_LOCAL_ID);
						cSE.mGoogleID = cursor.getString(SYNC_GOOGLE_ID);
						cSE.mETag = cursor.getString(SYNC_ETAG);
						cSE.mModifiedTime = cursor.getString(SYNC_MODIFIED_TIME);
						cSE.mStatus = cursor.getInt(SYNC_STATUS);
						cSE.mAction = cursor.getInt(SYNC_ACTION);
						cSE.mPhotoETag = cursor.getString(SYNC_PHOTO_ETAG);
						cSE.mFrontETag = cursor.getString(SYNC_FRONT_ETAG);
						cSE.mRearETag = cursor.getString(SYNC_REAR_ETAG);
						cSE.mExt1 = cursor.getString(SYNC_EXT1);
					}
					cursor.close();
				}
			} catch (SQLException e) {
				PPLog.releaseLog("SyncDebug20190717", e.getMessage(), e);
			}
			
		}
		return cSE;
	}

	/**
	 * Merges a locally changed entry into the existing row, returning -1 without writing when
	 * querySyncContact finds no row, so callers must insert first.
	 */
	public static long updateSyncContactByLocal(SyncEntry aSyncEntry) {
		if (mSQL != null) {
			ContentValues values = new ContentValues();
			SyncEntry aSyncContact = querySyncContact(aSyncEntry.mLocalID);
			if (aSyncContact != null) {
				// When the row already has a GoogleID, ModifiedTime advances only if strictly
				// newer: stored "2021-05-02" versus incoming "2021-05-02" compares equal, so the
				// column is not rewritten.
				if (aSyncContact.mGoogleID != null && aSyncContact.mGoogleID.length() > 0) {
					if (aSyncContact.mModifiedTime != null && aSyncContact.mModifiedTime.length() > 0) {
						if (aSyncContact.mModifiedTime.compareTo(aSyncEntry.mModifiedTime) < 0)
							values.put("ModifiedTime", aSyncEntry.mModifiedTime);
					} else {
						values.put("ModifiedTime", aSyncEntry.mModifiedTime);
					}
				} else {
					// Without a remote ID, action 1 is turned into 2 on the caller's own entry
					// object, so the caller sees the changed action afterwards.
					if (aSyncEntry.mAction == 1) {
						aSyncEntry.mAction = 2;
					}

					values.put("ModifiedTime", aSyncEntry.mModifiedTime);
				}

				// All other columns, including the ETags and Ext1, are overwritten from the entry
				// regardless of the time comparison above.
				values.put("CardID", aSyncEntry.mLocalID);
				values.put("GoogleID", aSyncEntry.mGoogleID);
				values.put("ETag", aSyncEntry.mETag);
				values.put("Status", aSyncEntry.mStatus);
				values.put("Action", aSyncEntry.mAction);
				values.put("ContactPhotoETag", aSyncEntry.mPhotoETag);// for photo
				values.put("FrontCardETag", aSyncEntry.mFrontETag);// for front
				values.put("RearCardETag", aSyncEntry.mRearETag);// for rear
				values.put("Ext1", aSyncEntry.mExt1);
				
				boolean needUpdate = true;
				// Same missing-card rule as the inserts: a pending non-delete entry for a card
				// that no longer exists is routed to deleteSyncContact and -1 is returned.
				if(aSyncEntry.mStatus == 1 && aSyncEntry.mAction != 3) {
					if( ! DBManager.mCard.queryCardExist(aSyncEntry.mLocalID, 1) ) {
						DBManager.mSync.deleteSyncContact(aSyncEntry.mLocalID);
						needUpdate = false;
					}
				}
				
				if(needUpdate) {
					return mSQL.update("GoogleContactSync", values, "CardID=?",
							new String[] { String.valueOf(aSyncEntry.mLocalID) });
				}
			}
		}
		return -1;
	}

	/**
	 * Same merge as updateSyncContactByLocal(SyncEntry), but it also stores ContactsRawId, blanks
	 * ETag, and leaves the photo and card-image ETags and Ext1 untouched.
	 */
	public static long updateSyncContactByLocal(SyncEntry aSyncEntry, String aRawId) {
		if (mSQL != null) {
			ContentValues values = new ContentValues();
			SyncEntry aSyncContact = querySyncContact(aSyncEntry.mLocalID);
			if (aSyncContact != null) {
				if (aSyncContact.mGoogleID != null && aSyncContact.mGoogleID.length() > 0) {
					if (aSyncContact.mModifiedTime != null && aSyncContact.mModifiedTime.length() > 0) {
						if (aSyncContact.mModifiedTime.compareTo(aSyncEntry.mModifiedTime) < 0)
							values.put("ModifiedTime", aSyncEntry.mModifiedTime);
					} else {
						values.put("ModifiedTime", aSyncEntry.mModifiedTime);
					}
				} else {
					if (aSyncEntry.mAction == 1) {
						aSyncEntry.mAction = 2;
					}
					values.put("ModifiedTime", aSyncEntry.mModifiedTime);
				}

				values.put("CardID", aSyncEntry.mLocalID);
				// An empty-string GoogleID leaves the stored GoogleID in place, while null or any
				// non-empty value is written; insertSyncContact with a raw ID relies on this when
				// its computed ID is "".
				if (aSyncEntry.mGoogleID == null || !aSyncEntry.mGoogleID.equals(""))
					values.put("GoogleID", aSyncEntry.mGoogleID);
				values.put("ETag", "");
				values.put("Status", aSyncEntry.mStatus);
				values.put("Action", aSyncEntry.mAction);
				values.put("ContactsRawId", aRawId);
				
				boolean needUpdate = true;
				if(aSyncEntry.mStatus == 1 && aSyncEntry.mAction != 3) {
					if( ! DBManager.mCard.queryCardExist(aSyncEntry.mLocalID, 1) ) {
						DBManager.mSync.deleteSyncContact(aSyncEntry.mLocalID);
						needUpdate = false;
					}
				}
				
				if(needUpdate) {
					return mSQL.update("GoogleContactSync", values, "CardID=?",
							new String[] { String.valueOf(aSyncEntry.mLocalID) });
				}
			}
		}
		return -1;
	}

	/**
	 * Returns every GoogleContactSync row as a SyncEntry, in cursor order; the list is empty with
	 * no database.
	 */
	public static ArrayList<SyncEntry> querySyncContacts() {
		ArrayList<SyncEntry> cSyncContacts = new ArrayList<SyncEntry>();
		if (mSQL != null) {
			Cursor cursor = mSQL.rawQuery("SELECT * FROM GoogleContactSync", null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					SyncEntry cSE = new SyncEntry();
					cSE.mLocalID = cursor.getString(SYNC_LOCAL_ID);
					cSE.mGoogleID = cursor.getString(SYNC_GOOGLE_ID);
					cSE.mETag = cursor.getString(SYNC_ETAG);
					cSE.mModifiedTime = cursor.getString(SYNC_MODIFIED_TIME);
					cSE.mStatus = cursor.getInt(SYNC_STATUS);
					cSE.mAction = cursor.getInt(SYNC_ACTION);
					cSE.mPhotoETag = cursor.getString(SYNC_PHOTO_ETAG);
					cSE.mFrontETag = cursor.getString(SYNC_FRONT_ETAG);
					cSE.mRearETag = cursor.getString(SYNC_REAR_ETAG);
					cSE.mExt1 = cursor.getString(SYNC_EXT1);
					cSyncContacts.add(cSE);
				}
				cursor.close();
			}
		}
		return cSyncContacts;
	}

	/**
	 * Counts rows with Status 1, i.e. those with a pending change; the entries are built only to
	 * be counted.
	 */
	public static int querySyncUploadContact() {
		ArrayList<SyncEntry> cSyncContacts = new ArrayList<SyncEntry>();
		if (mSQL != null) {
			Cursor cursor = mSQL.rawQuery("SELECT * FROM GoogleContactSync WHERE Status=1", null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					SyncEntry cSE = new SyncEntry();
					cSE.mLocalID = cursor.getString(SYNC_LOCAL_ID);
					cSE.mGoogleID = cursor.getString(SYNC_GOOGLE_ID);
					cSE.mETag = cursor.getString(SYNC_ETAG);
					cSE.mModifiedTime = cursor.getString(SYNC_MODIFIED_TIME);
					cSE.mStatus = cursor.getInt(SYNC_STATUS);
					cSE.mAction = cursor.getInt(SYNC_ACTION);
					cSE.mPhotoETag = cursor.getString(SYNC_PHOTO_ETAG);// for photo
					cSE.mFrontETag = cursor.getString(SYNC_FRONT_ETAG);// for front card
					cSE.mRearETag = cursor.getString(SYNC_REAR_ETAG);// for rear card
					cSE.mExt1 = cursor.getString(SYNC_EXT1);
					cSyncContacts.add(cSE);
				}
				cursor.close();
			}
		}
		return cSyncContacts.size();
	}

	/**
	 * Returns the same rows, in the same form, as querySyncContacts.
	 */
	public static ArrayList<SyncEntry> querySyncContact() {
		ArrayList<SyncEntry> cSyncContacts = new ArrayList<SyncEntry>();
		if (mSQL != null) {
			Cursor cursor = mSQL.rawQuery("SELECT * FROM GoogleContactSync", null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					SyncEntry cSE = new SyncEntry();
					cSE.mLocalID = cursor.getString(SYNC_LOCAL_ID);
					cSE.mGoogleID = cursor.getString(SYNC_GOOGLE_ID);
					cSE.mETag = cursor.getString(SYNC_ETAG);
					cSE.mModifiedTime = cursor.getString(SYNC_MODIFIED_TIME);
					cSE.mStatus = cursor.getInt(SYNC_STATUS);
					cSE.mAction = cursor.getInt(SYNC_ACTION);
					cSE.mPhotoETag = cursor.getString(SYNC_PHOTO_ETAG);// for photo
					cSE.mFrontETag = cursor.getString(SYNC_FRONT_ETAG);// for front card
					cSE.mRearETag = cursor.getString(SYNC_REAR_ETAG);// for rear card
					cSE.mExt1 = cursor.getString(SYNC_EXT1);
					cSyncContacts.add(cSE);
				}
				cursor.close();
			}
		}

		return cSyncContacts;
	}

	/**
	 * 1, if not exist, set action to add
	 * 2, if exist, set action to update
	 * 
	 * @param aLocalID
	 */
	public static void insertSyncContact(String aLocalID) {
		// An untracked card gets a new row with Status 1 and Action 2; a tracked card gets the
		// current time and Status 1, and its action is derived only when it was 0, so an existing
		// action such as 3 is kept.
		SyncEntry aSyncContact = querySyncContact(aLocalID);
		if (aSyncContact == null) {
			SyncEntry aSyncEntry = new SyncEntry();
			aSyncEntry.mLocalID = aLocalID;
			aSyncEntry.mModifiedTime = DateTimeUtil.getSyncNowDate();
			aSyncEntry.mStatus = 1;
			aSyncEntry.mAction = 2;
			insertSyncContact(aSyncEntry);
		} else {
			aSyncContact.mModifiedTime = DateTimeUtil.getSyncNowDate();
			aSyncContact.mStatus = 1;
			if (aSyncContact.mAction == 0) {
				// Example: a tracked row with Action 0 and GoogleID "" becomes Action 2; with a
				// non-empty GoogleID it becomes Action 1.
				if (aSyncContact.mGoogleID == null || aSyncContact.mGoogleID.length() == 0)
					aSyncContact.mAction = 2;
				else
					aSyncContact.mAction = 1;
			}
			updateSyncContactByLocal(aSyncContact);
		}
	}

	/**
	 * 1, if not exist, insert as synchronized
	 * 2, if exist, set action to update
	 * 
	 * @param aLocalID
	 */
	public static void insertSyncContact(String aLocalID, String aRawId, String photoID, String myGoogle, boolean syncThisId, Context context, String myContactId) {
		// Derives a remote ID from photoID, records the raw-contact mapping when required, then
		// inserts the card as already synced (Status 0, Action 0) or flags an existing row with
		// Status 1 and Action 1.
		SyncEntry aSyncContact = querySyncContact(aLocalID);

		String full = "";
		// full stays "" unless photoID is non-empty and syncThisId is true.
		if (photoID != null && photoID.equals("") == false && syncThisId == true) {
			String[] photoIDs = photoID.split("/");
			// The second-to-last path segment is replaced by "full": "a/b/s9/x" splits into [a, b,
			// s9, x], the loop appends "a/b/", and the result is "a/b/full/x"; a single-segment
			// "x" yields "full/x".
			for (int i=0;i<photoIDs.length-2;i++) {
				full = full + photoIDs[i] + "/";
			}
			full = full + "full/" + photoIDs[photoIDs.length-1];
		}
		
		// myContactId must be non-null; the mapping is written only when it is empty, syncThisId
		// is false, and queryRawId's first element is empty, so an existing mapping is not
		// duplicated.
		if (myContactId.equals("") && syncThisId == false
				&& DBManager.mMapping.queryRawId(aLocalID, myGoogle, context)[0].equals("")) {
			DBManager.mMapping.insertMappingTable(aLocalID, aRawId, photoID, myGoogle, context);
		}
		
		if (aSyncContact == null) {
			SyncEntry aSyncEntry = new SyncEntry();
			aSyncEntry.mLocalID = aLocalID;
			aSyncEntry.mModifiedTime = DateTimeUtil.getSyncNowDate();
			aSyncEntry.mGoogleID = full;
			aSyncEntry.mStatus = 0;
			aSyncEntry.mAction = 0;
			// This overload stores aRawId and keeps the existence check of
			// insertSyncContact(SyncEntry, String).
			insertSyncContact(aSyncEntry, aRawId);
		} else {
			// When full is "", updateSyncContactByLocal with a raw ID leaves the stored GoogleID
			// unchanged, and if that stored ID is empty, Action 1 becomes 2 there.
			aSyncContact.mGoogleID = full;
			aSyncContact.mModifiedTime = DateTimeUtil.getSyncNowDate();
			aSyncContact.mStatus = 1;
			aSyncContact.mAction = 1;
			updateSyncContactByLocal(aSyncContact, aRawId);
		}
	}

	/**
	 * Flags a card as changed, following the same insert-or-derive-action rules as
	 * insertSyncContact(String).
	 */
	public static void updateSyncContact(String aLocalID, boolean aIsChangeImage) {
		SyncEntry aSyncContact = querySyncContact(aLocalID);
		Log.i("ZenveTia", "updateSyncContact getSyncEntry=" + aSyncContact + ",aIsChangeImage=" + aIsChangeImage);
		if (aSyncContact == null) {
			SyncEntry aSyncEntry = new SyncEntry();
			aSyncEntry.mLocalID = aLocalID;
			aSyncEntry.mModifiedTime = DateTimeUtil.getSyncNowDate();
			aSyncEntry.mStatus = 1;
			aSyncEntry.mAction = 2;
			insertSyncContact(aSyncEntry);
		} else {
			aSyncContact.mModifiedTime = DateTimeUtil.getSyncNowDate();
			aSyncContact.mStatus = 1;
			if (aSyncContact.mAction == 0) {
				if (aSyncContact.mGoogleID == null || aSyncContact.mGoogleID.length() == 0)
					aSyncContact.mAction = 2;
				else
					aSyncContact.mAction = 1;
			}
			
			// An empty photo ETag is written through updateSyncContactByLocal, which copies
			// ContactPhotoETag from the entry.
			if (aIsChangeImage) {// reset photo etag
				aSyncContact.mPhotoETag = "";
			}
			
			Log.i("ZenveTia", "updateSyncContact mPhotoETag=" + aSyncContact.mPhotoETag + ",mFrontETag=" + aSyncContact.mFrontETag + ",mRearETag=" + aSyncContact.mRearETag);
			
			updateSyncContactByLocal(aSyncContact);
		}
	}

	/**
	 * Flags a card as changed after one of its card images changed, following the same action
	 * rules as updateSyncContact.
	 */
	public static void updateSyncContactImage(String aLocalID, boolean aIsFront) {
		SyncEntry aSyncContact = querySyncContact(aLocalID);
		if (aSyncContact == null) {
			SyncEntry aSyncEntry = new SyncEntry();
			aSyncEntry.mLocalID = aLocalID;
			aSyncEntry.mModifiedTime = DateTimeUtil.getSyncNowDate();
			aSyncEntry.mStatus = 1;
			aSyncEntry.mAction = 2;
			insertSyncContact(aSyncEntry);
		} else {
			aSyncContact.mModifiedTime = DateTimeUtil.getSyncNowDate();
			aSyncContact.mStatus = 1;
			if (aSyncContact.mAction == 0) {
				if (aSyncContact.mGoogleID == null || aSyncContact.mGoogleID.length() == 0)
					aSyncContact.mAction = 2;
				else
					aSyncContact.mAction = 1;
			}

			// Only the ETag of the side that changed is cleared; the other side's ETag is written
			// back unchanged.
			if (aIsFront) {// reset front image etag
				aSyncContact.mFrontETag = "";
			} else {// reset rear image etag
				aSyncContact.mRearETag = "";
			}
			updateSyncContactByLocal(aSyncContact);
		}
	}

	
	/**
	 * Saves a card received during sync, returning -1 when there is no database or
	 * insertCompletedCard fails, 0 when the card is saved but mReserved2 is non-empty, and
	 * otherwise the result of the last saveCardModelToBatchBySync call.
	 */
	public static long saveSyncFieldToDatabase(Context aContext, CardModel aCardModel, int aCardSide) {
		long result = -1;
		if (mSQL != null) {
			if (DBManager.mCard.insertCompletedCard(aContext, aCardModel, false, false, true) == true) {
				result = 0;
				boolean isFrontEmpty = (null == aCardModel.mReserved2 || aCardModel.mReserved2.isEmpty()) ? true : false;
				if(isFrontEmpty) {
					// The two batch calls differ only in their final boolean, true here and false
					// in the call made when aCardSide is 2.
					result = DBManager.mBatch.saveCardModelToBatchBySync(aContext, aCardModel, 3, 0, 1, true);
					
					// also save the other side
					if(aCardSide == 2) {
						result = DBManager.mBatch.saveCardModelToBatchBySync(aContext, aCardModel, 3, 0, 1, false);
					}
				}
			}
		}
		
		return result;
	}
	
	/**
	 * With aImport false, the card's sync row and mappings are always removed. With aImport true,
	 * an empty aCardID removes only the sync row, an aCardID equal to actionCardID marks the row
	 * Action 3 and removes the mappings, and a null or different aCardID changes nothing and
	 * returns -1.
	 */
	public static long deleteSyncContact(String actionCardID, String aCardID, boolean aImport) {
		if (mSQL != null) {
			long iUpdateResult;
			if (aImport) {
				if (aCardID != null && aCardID.length() == 0) {
					return mSQL.delete("GoogleContactSync", "CardID=?", new String[] { String.valueOf(actionCardID) });
				} else if (aCardID != null && aCardID.compareTo(actionCardID) == 0) {
					ContentValues cContent = new ContentValues();
					cContent.put("Status", 1);
					cContent.put("Action", 3);
					iUpdateResult = mSQL.update("GoogleContactSync", cContent,
							"CardID=?", new String[] { String.valueOf(actionCardID) });

					mSQL.delete("Mapping_Table", "CardID=?", new String[] { String.valueOf(actionCardID) });
					return iUpdateResult;
				}
			} else {
				iUpdateResult = mSQL.delete("GoogleContactSync", "CardID=?", new String[] { String.valueOf(actionCardID) });

				mSQL.delete("Mapping_Table", "CardID=?", new String[] { String.valueOf(actionCardID) });
				return iUpdateResult;
			}
		}

		return -1;
	}
	
	
	/**
	 * Returns the CardID of each PicasaSync row whose Ext1 is '1'; a card with several such rows
	 * appears once per row.
	 */
	public static ArrayList<String> querySyncPicasaExt1() {
		ArrayList<String> cSyncContacts = new ArrayList<String>();
		if (mSQL != null) {
			Cursor cursor = mSQL.rawQuery("SELECT * FROM PicasaSync WHERE Ext1='1'", null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					cSyncContacts.add(cursor.getString(PICASA_CARD_ID));
				}
				cursor.close();
			}
		}
		return cSyncContacts;
	}

	/**
	 * Returns the first PicasaSync row for the card and side, or null when none exists; mRecordID
	 * is not filled here.
	 */
	public static PicasaInfo querySyncPicasa(String aCardID, int aSide) {
		PicasaInfo cPicassa = null;
		if (mSQL != null) {
			Cursor cursor = mSQL.rawQuery("SELECT * FROM PicasaSync WHERE CardID=? AND Side=" + aSide,
					new String[] { String.valueOf(aCardID) });
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					cursor.moveToNext();
					cPicassa = new PicasaInfo();
					cPicassa.mCardID = cursor.getString(PICASA_CARD_ID);
					cPicassa.mAlbumID = cursor.getString(PICASA_ALBUM_ID);
					cPicassa.mPhotoID = cursor.getString(PICASA_PHOTO_ID);
					cPicassa.mSelfLink = cursor.getString(PICASA_SELF_LINK);
					cPicassa.mSide = cursor.getInt(PICASA_SIDE);
					cPicassa.mExt1 = cursor.getString(PICASA_EXT1);
				}
				cursor.close();
			}
		}

		return cPicassa;
	}
	
	/**
	 * Returns a row only when two or more Side=1 rows exist for the card, and then takes the last
	 * one in cursor order with mRecordID filled; with zero or one row it returns null.
	 */
	public static PicasaInfo querySyncRearPicasa(String aCardID) {
		PicasaInfo cPicassa = null;
		if (mSQL != null) {
			Cursor cursor = mSQL.rawQuery("SELECT * FROM PicasaSync WHERE CardID=? AND Side=1",
					new String[] { String.valueOf(aCardID) });
			if (cursor != null) {
				if (cursor.getCount() > 1) {
					cursor.moveToLast();
					cPicassa = new PicasaInfo();
					cPicassa.mRecordID = cursor.getString(0);
					cPicassa.mCardID = cursor.getString(PICASA_CARD_ID);
					cPicassa.mAlbumID = cursor.getString(PICASA_ALBUM_ID);
					cPicassa.mPhotoID = cursor.getString(PICASA_PHOTO_ID);
					cPicassa.mSelfLink = cursor.getString(PICASA_SELF_LINK);
					cPicassa.mSide = cursor.getInt(PICASA_SIDE);
					cPicassa.mExt1 = cursor.getString(PICASA_EXT1);
				}
				cursor.close();
			}
		}

		return cPicassa;
	}

	/**
	 * @param aPicasa
	 * @return -1 failure >-1 succes
	 */
	public static long insertSyncPicasa(PicasaInfo aPicasa) {
		// mSide is stored as given, and the record ID is left to the table to assign.
		long result=-1;
		if (mSQL != null) {
			ContentValues values = new ContentValues();
			values.put("CardID", aPicasa.mCardID);
			values.put("AlbumID", aPicasa.mAlbumID);
			values.put("PhotoID", aPicasa.mPhotoID);
			values.put("SelfLink", aPicasa.mSelfLink);
			values.put("Side", aPicasa.mSide);
			values.put("Ext1", aPicasa.mExt1);
			result = mSQL.insert("PicasaSync", null, values);
			values.clear();
		}

		return result;
	}

	/**
	 * Removes every PicasaSync row for the card and side, returning the delete count.
	 */
	public static long deleteSyncPicasa(String aCardID, int aSide) {
		if (mSQL != null) {
			return mSQL.delete("PicasaSync", "CardID=? AND Side=" + aSide, new String[] { String.valueOf(aCardID) });
		}
		return -1;
	} 

	/**
	 * Changes only Ext1, on every row matching the card and side.
	 */
	public static long updateSyncPicasa(PicasaInfo aPicasaInfo) {
		long result=-1;
		if (mSQL != null) {
			ContentValues values = new ContentValues();
			values.put("Ext1", aPicasaInfo.mExt1);
			result=mSQL.update("PicasaSync", values, "CardID=? AND Side="+aPicasaInfo.mSide,
					new String[] { String.valueOf(aPicasaInfo.mCardID) });
		}
		return result;
	}
	
	/**
	 * Changes Ext1 on the single row named by mRecordID, as filled by querySyncRearPicasa;
	 * mRecordID must be set or the WHERE clause is not valid SQL.
	 */
	public static long updateSyncPicasaByRecordID(PicasaInfo aPicasaInfo) {
		long result=-1;
		if (mSQL != null) {
			ContentValues values = new ContentValues();
			values.put("Ext1", aPicasaInfo.mExt1);
			result=mSQL.update("PicasaSync", values, "RecordID=" + aPicasaInfo.mRecordID, null);
		}
		return result;
	}
	
	/**
	 * Resets all sync state so everything is uploaded again: contact rows marked Action 3 are
	 * dropped, the rest become Status 1, Action 2 with blank remote fields, the group sync table
	 * is rebuilt from WCGroup with groups 4 to 7 created when missing, and PicasaSync is emptied.
	 */
	public static void rebuildSyncTable(Context aContext) {
		   if (mSQL != null) {
	            mSQL.delete("GoogleContactSync", "Action=3", null);
	            // Clearing GoogleID here means later deleteSyncContact calls remove these rows
	            // instead of marking them Action 3.
	            mSQL.execSQL("UPDATE GoogleContactSync SET Status=1, Action=2, GoogleID='', ETag='', ModifiedTime='', ContactPhotoETag='', FrontCardETag='', GoogleID='', RearCardETag=''");
	            
	            ArrayList<String> Groups = new ArrayList<String>();
	            boolean isMyContacts = false;
	            boolean isFriends = false;
	            boolean isFamily = false;
	            boolean isCoworkers = false;
	            Cursor cursor = mSQL.rawQuery("SELECT DISTINCT GroupID FROM WCGroup", null);
	            // The loop also guards against a null cursor; null or empty GroupID values are
	            // skipped.
	            while(cursor != null && cursor.moveToNext()) {
	                String groupID = cursor.getString(cursor.getColumnIndex("GroupID"));
	                if(groupID != null && groupID.length()>0) {
	                    Groups.add(groupID);
	                }
	            }

	            if(cursor != null) {cursor.close();}
	            
	            // GoogleGroupSync is cleared only after the IDs are read from WCGroup, so every
	            // group gets a fresh sync row below.
	            mSQL.delete("GoogleGroupSync", null, null);
	            
	            for(String group : Groups) {
	                if(group.equals(String.valueOf(4))){
	                    isMyContacts = true;
	                } else if(group.equals(String.valueOf(5))){
	                    isFriends = true;
	                } else if(group.equals(String.valueOf(6))){
	                    isFamily = true;
	                } else if(group.equals(String.valueOf(7))){
	                    isCoworkers = true;
	                }
	            }
	            
	            // Each missing default group is inserted into WCGroup and added to Groups, so it
	            // also receives a sync row in the final loop.
	            if(!isMyContacts) {
	                ContentValues values = new ContentValues();
	                values.put("GroupID", String.valueOf(4));
	                values.put("GroupNameExt", aContext.getResources().getString(R.string.Com_DefaultGroup_MyContacts) );
	                // GroupName gets the current time in milliseconds appended, so it differs from
	                // GroupNameExt and from names written on earlier runs.
	                values.put("GroupName", aContext.getResources().getString(R.string.Com_DefaultGroup_MyContacts) + new Date().getTime());
	                mSQL.insert("WCGroup", null, values);
	                Groups.add(String.valueOf(4));
	            }
	            
                if(!isFriends) {
                    ContentValues values = new ContentValues();
                    values.put("GroupID", String.valueOf(5));
                    values.put("GroupNameExt", aContext.getResources().getString(R.string.Com_DefaultGroup_Friends));
                    values.put("GroupName", aContext.getResources().getString(R.string.Com_DefaultGroup_Friends ) + new Date().getTime());
                    mSQL.insert("WCGroup", null, values);
                    Groups.add(String.valueOf(5));
                }
                
                if(!isFamily) {
                    ContentValues values = new ContentValues();
                    values.put("GroupID", String.valueOf(6));
                    values.put("GroupNameExt", aContext.getResources().getString(R.string.Com_DefaultGroup_Family ));
                    values.put("GroupName", aContext.getResources().getString(R.string.Com_DefaultGroup_Family ) + new Date().getTime());
                    mSQL.insert("WCGroup", null, values);
                    Groups.add(String.valueOf(6));
                }
                
                if(!isCoworkers) {
                    ContentValues values = new ContentValues();
                    values.put("GroupID", String.valueOf(7));
                    values.put("GroupNameExt", aContext.getResources().getString(R.string.Com_DefaultGroup_Coworkers ));
                    values.put("GroupName", aContext.getResources().getString(R.string.Com_DefaultGroup_Coworkers) + new Date().getTime());
                    mSQL.insert("WCGroup", null, values);
                    Groups.add(String.valueOf(7));
                }

                // Groups 1, 2, 3 and 100 never get a sync row.
                for (String group : Groups) {
                    if (group.compareTo(String.valueOf(1)) != 0 
                            && group.compareTo(String.valueOf(2)) != 0
                            && group.compareTo(String.valueOf(3)) != 0
                            && group.compareTo(String.valueOf(100)) != 0 ) {
                        
                        // Groups 4 to 7 are recorded as Status 0 and Action 0 with blank remote
                        // fields, so they are not flagged as pending.
                        if(group.compareTo(String.valueOf(5)) == 0 
                                || group.compareTo(String.valueOf(6)) == 0
                                || group.compareTo(String.valueOf(7)) == 0
                                || group.compareTo(String.valueOf(4)) == 0) {
   
                            ContentValues Values = new ContentValues();
                            Values.put("GroupID", group);
                            Values.put("Status", 0);
                            Values.put("Action", 0);
                            Values.put("GoogleID", "");
                            Values.put("ETag", "");
                            Values.put("ModifiedTime", "");
                            mSQL.insert("GoogleGroupSync", null, Values);
                        } else {
                            // Every other group is flagged Status 1, Action 2, the same flags
                            // contact rows receive above.
                            ContentValues Values = new ContentValues();
                            Values.put("GroupID", group);
                            Values.put("Status",
                                    1);
                            Values.put("Action",
                                    2);
                            Values.put("GoogleID", "");
                            Values.put("ETag", "");
                            Values.put("ModifiedTime", "");
                            mSQL.insert("GoogleGroupSync", null, Values);
                        }
                    }
                }
	            
	            // All image sync records are dropped last, independently of the group and contact
	            // steps.
	            mSQL.delete("PicasaSync", null, null);
	        }
	}
	
	/**
	 * Purges group and contact rows marked Action 3 and every PicasaSync row, while pending rows
	 * with other actions remain.
	 */
	public static void deleteSyncTable() {
		if (mSQL != null) {
			mSQL.delete("GoogleGroupSync", "Action=3", null);
			mSQL.delete("GoogleContactSync", "Action=3", null);
			mSQL.delete("PicasaSync", null, null);
		}
	}
}
