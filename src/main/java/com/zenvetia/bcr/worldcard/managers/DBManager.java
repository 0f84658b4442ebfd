package com.zenvetia.bcr.worldcard.managers;

import com.zenvetia.bcr.worldcard.managers.database.Batch;
import com.zenvetia.bcr.worldcard.managers.database.Card;
import com.zenvetia.bcr.worldcard.managers.database.Group;
import com.zenvetia.bcr.worldcard.managers.database.Mapping;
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
}
