package com.zenvetia.bcr.worldcard.managers;

import android.content.Context;

import com.zenvetia.bcr.worldcard.managers.database.Batch;
import com.zenvetia.bcr.worldcard.managers.database.Card;
import com.zenvetia.bcr.worldcard.managers.database.DatabaseBase;
import com.zenvetia.bcr.worldcard.managers.database.Group;
import com.zenvetia.bcr.worldcard.managers.database.Mapping;
import com.zenvetia.bcr.worldcard.managers.database.MySetting;
import com.zenvetia.bcr.worldcard.managers.database.Sync;
import com.zenvetia.bcr.worldcard.managers.database.WCXF;

/**
 * These are static table helpers shared by the whole process, and each field stays null until some
 * code assigns it.
 */
public class DBManager {

	public static Card mCard;
	public static Batch mBatch;
	public static Group mGroup;
	public static Mapping mMapping;
	public static Sync mSync;
	public static WCXF mWcxf;

	/**
	 * The data layer's start-up, run by the main screen before it reads any card: the card
	 * folders, the database (created on first use) with its settings rows, default groups and
	 * favourites rows, and the recognition dictionaries when they are missing.
	 */
	public static void init(Context aContext) {
		FileManager.initDir(aContext);
		FileManager.createDirs(aContext);
		DatabaseBase.openDatabase(aContext);
		MySetting.init();
		Group.initGroupToDatabase(aContext);
		Card.upgradeFavorites(aContext);
		if (!VersionManager.checkIsDatabaseExist(aContext)) {
			VersionManager.copyLanguageDB(aContext);
		}
	}
}
