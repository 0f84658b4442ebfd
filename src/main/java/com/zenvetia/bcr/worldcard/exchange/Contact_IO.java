/*
 * Exports business cards from the app's database into the Android contacts provider, either
 * inserting a new raw contact for each card or rewriting the data rows of a raw contact the card
 * is already linked to. exportContact reads the target account from preferences and hands off to
 * exportContactAPI. For each card, exportContactAPI finds any existing raw contact, fills the
 * account columns according to the detected device model, and calls doExportContact to append one
 * insert per card field. Operations are collected in one list and applied through applyBatch for
 * up to 100 cards at a time, or sooner once the static notWithYlielAllowed counter of queued data
 * rows passes 300. After each batch the new raw contact IDs are written back to the card table or
 * the mapping table, and a progress message goes to the handler. The private helpers read the
 * account list and the Groups table to find group IDs and sync values for the MOTO_* account
 * types.
 */
package com.zenvetia.bcr.worldcard.exchange;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.os.Handler;
import android.os.RemoteException;
import android.provider.ContactsContract;

import com.zenvetia.bcr.worldcard.defs.GroupDefs;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.managers.ImageManager;
import com.zenvetia.bcr.worldcard.managers.database.MySetting;
import com.zenvetia.bcr.worldcard.models.card.CardFieldModel;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.models.group.GroupModel;
import com.zenvetia.bcr.worldcard.outlook365.R;
import com.zenvetia.bcr.worldcard.utilities.AddressUtil;
import com.zenvetia.bcr.worldcard.utilities.DateTimeUtil;
import com.zenvetia.bcr.worldcard.utilities.LogUtil;
import com.zenvetia.bcr.worldcard.utilities.PiWikTraceUtil;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import com.zenvetia.bcr.worldcard.defs.CardFieldDefs;

public class Contact_IO {
    /**
     * What-code of the progress message posted to the caller's Handler after each applied batch.
     * arg1 carries the batch number counted from 1, so an export of 250 cards in batches of 100,
     * 100 and 50 posts arg1 = 1, 2 and 3.
     */
    public static int MESSAGE_CONTACT_STEP_COUNT = 2000;
    /**
     * Number of cards per batch, and the length of the four per-card arrays in exportContactAPI.
     * importSet is reset to 0 before a card is recorded at position 100, so these arrays are
     * indexed from 0 to 99.
     */
    private static int MAX_PER_BATCH = 100;
    /**
     * Count of data-row operations queued for the current batch. doExportContact and the
     * group-membership steps add one for each row they build; the raw contact insert or delete
     * that opens a card is not counted. Once the count passes 300, the batch is applied and a new
     * one started. Being static, it is shared by every call in the process, and it is reset at the
     * start of each export and of each batch.
     */
    private static int notWithYlielAllowed = 0;

    /**
     * Column positions in GROUP_PROJECTION, read by the Groups-table helpers. Each value must
     * match its column's position in that array, so reordering one without the other reads the
     * wrong column.
     */
    private static final class GROUP_INDEX {
        public static final int ACCOUNT_TYPE = 0;
        public static final int ACCOUNT_NAME = 1;
        public static final int DELETED = 2;
        public static final int TITLE = 3;
        public static final int _ID = 4;
        public static final int SYNC1 = 5;
        public static final int SYNC3 = 6;
    }

    /**
     * Values returned by getDeviceModel that decide how exportContactAPI fills the account columns
     * of a new raw contact. MODEL_GENERAL takes the target account exactly as given.
     */
    private static final class DEVICE_MODEL_TYPE {
        public static final int MODEL_GENERAL = 0;
        public static final int MODEL_MOTO_DEFY = 1;
        public static final int MODEL_MOTO_DROID = 2;
        public static final int MODEL_MOTO_DROID_PRO = 3;
    }

    /**
     * Export modes passed to doExportContact. GOOGLE writes every supported field kind. EXCHANGE
     * keeps at most a fixed number of rows per type and leaves out instant messages, events and
     * some phone and web types. Local exports use GOOGLE.
     */
    private static final class EXPORT_TYPE {
        public static final int GOOGLE = 0;
        public static final int EXCHANGE = 1;
    }

    /**
     * Compared with Build.MODEL, ignoring case. A match on its own selects MODEL_MOTO_DROID_PRO,
     * without looking at the accounts.
     */
    private static final String SPECIAL_MODEL_TYPE1 = "DROID PRO";
    /**
     * Account types looked for by getDeviceModel. An account of this type marks MODEL_MOTO_DEFY
     * and one of SPECIAL_MODEL_TYPE3 marks MODEL_MOTO_DROID, whichever comes first in the account
     * list.
     */
    private static final String SPECIAL_MODEL_TYPE2 = "com.motorola.blur.contacts.DEBLUR_ACCOUNT";
    private static final String SPECIAL_MODEL_TYPE3 = "com.motorola.android.buacontactadapter";
    /**
     * Target type that sends a non-local DEFY export into the first account, with an EAS group in
     * SYNC1 and SYNC3. getMotoDroidExchangeCount counts accounts of exactly this type.
     */
    private static final String MOTO_BLUR_TYPE = "com.motorola.blur";
    /**
     * Account type whose groups supply the sync ID in getMotoDroidExchangeID. Its position in the
     * account list is where getMotoDroidAccountID starts counting.
     */
    private static final String MOTO_DROID_TYPE = "com.motorola.blur.service.bsutils.MOTHER_USER_CREDS_TYPE";
    /**
     * Account types searched by findMotoAccount on the DROID path. This one is used for non-local
     * exports, falling back to account index 1. MOTO_DROIDX_LOCAL is used for local ones, falling
     * back to index 0.
     */
    private static final String MOTO_DROIDX_EXCHANGE = "com.motorola.blur.provider.activesync";
    private static final String MOTO_DROIDX_LOCAL = "com.motorola.android.buacontactadapter";
    /**
     * Label given to address, email and phone rows whose subtype matches no case. Only
     * EXPORT_TYPE.GOOGLE uses it, together with TYPE_CUSTOM.
     */
    private static final String UNKNOW_LABEL = "Unknow";

    /**
     * Columns fetched by getMotoBlurLocalID, getMotoDefyGroupID, getMotoDroidExchangeID and
     * getMotoDroidGroupID, read through the GROUP_INDEX positions.
     */
    private static final String[] GROUP_PROJECTION = new String[]{
            ContactsContract.Groups.ACCOUNT_TYPE,
            ContactsContract.Groups.ACCOUNT_NAME,
            ContactsContract.Groups.DELETED,
            ContactsContract.Groups.TITLE,
            ContactsContract.Groups._ID,
            ContactsContract.Groups.SYNC1,
            ContactsContract.Groups.SYNC3,
    };

    /**
     * Exports the given card IDs into the account type, name and category stored in preferences.
     * It lets group IDs found on the device-specific paths be written back as the category.
     * Returns what exportContactAPI returns: 0 after a successful batch, -1 if no batch succeeded,
     * -2 if no card could be loaded.
     */
    public static int exportContact(Context aContext, ArrayList<String> aCardIDs, Handler aHandler, boolean aIsLocal) {
        Long mTargetAccountCategoryID = AppPreferenceManager.getInstance().getTargetAccountCategoryID(aContext);

        String mTargetAccountType = AppPreferenceManager.getInstance().getTargetAccountType(aContext);
        String mTargetAccountName = AppPreferenceManager.getInstance().getTargetAccountName(aContext);
        return exportContactAPI(aContext, aCardIDs, mTargetAccountName, mTargetAccountType, mTargetAccountCategoryID, aHandler, aIsLocal, true);
    }

    /**
     * Runs the whole export synchronously. For each card it settles whether a raw contact already
     * exists (mType 2) or must be inserted (mType 1), queues that contact's operations, and
     * applies them in batches through ContentResolver.applyBatch. When aTargetCategoryID is not
     * -1, every exported contact is added to that group; otherwise the My Contacts group is used.
     * aIsSaveCategoryID decides whether group IDs found on the DEFY and DROID paths are stored as
     * the preferred category.
     */
    public static int exportContactAPI(Context aContext,
                                       ArrayList<String> aCardIDs, String aTargetAccountName, String aTargetType,
                                       Long aTargetCategoryID, Handler aHandler, boolean aIsLocal, boolean aIsSaveCategoryID) {
        PiWikTraceUtil trace = new PiWikTraceUtil();
        trace.setPiwikInfo(aContext);

        LogUtil.writeToLogFile(aContext, "exportContactAPI Start\n");

        // Get "My Contacts"' group ID
        String my_contact = new String("My Contacts");
        // Stays -1 when no group titled My Contacts exists. That -1 is then used as the group row
        // ID in the delete selection and in the fallback membership insert.
        int myContactsID = -1;

        // The title filter is not limited to the target account. On a device with several
        // accounts, the first My Contacts group the provider returns is used, whichever account
        // owns it.
        Cursor groupCursor = aContext.getContentResolver().query(ContactsContract.Groups.CONTENT_URI,
                new String[]{ContactsContract.Groups._ID}, ContactsContract.Groups.TITLE + "='" + my_contact + "'",
                null, null);
        // Only the first row is read; its _ID is fetched as a string and parsed with
        // Integer.valueOf.
        if (groupCursor.moveToFirst()) {
            myContactsID = Integer.valueOf(groupCursor.getString(0));
        }
        groupCursor.close();

        // 創建一個ArrayList＜ContentProviderOperation＞物件，來放置即將批次處理的程式
        ArrayList<ContentProviderOperation> ops =
                new ArrayList<ContentProviderOperation>(MAX_PER_BATCH);

        // Per-card bookkeeping for the current batch, indexed by importSet. insertIndex holds the
        // position in ops of the card's first operation, rawContactType its mType, rawidList its
        // existing raw contact ID, and cardIDlist its card ID. After applyBatch they are read
        // together to link each card to its raw contact.
        int[] insertIndex = new int[MAX_PER_BATCH];
        int[] rawContactType = new int[MAX_PER_BATCH];
        String[] rawidList = new String[MAX_PER_BATCH];
        String[] cardIDlist = new String[MAX_PER_BATCH];

        // resultCode becomes 0 after the first batch that applies without an exception and is not
        // set back afterwards. processedCount counts cards that loaded. executeIndex counts cards
        // whose operations were fully queued and is compared with existingCount to detect the
        // final batch. stepCount numbers the progress messages.
        int resultCode = -1;
        int processedCount = 0;
        int executeIndex = 0;
        int stepCount = 1;
        // Number of cards recorded in the current batch; it is cast to int wherever it indexes the
        // per-card arrays.
        long importSet = 0;
        // Reset here because the counter is static and may still hold the total left by a previous
        // export.
        notWithYlielAllowed = 0;

        // Missing cards and cards without a completed card are skipped below, so the last batch
        // is due when the last existing card is queued.
        int existingCount = 0;
        for (String cardID : aCardIDs) {
            // queryCompletedCard runs here and again in the main loop, so each existing card is
            // loaded twice per export.
            if (DBManager.mCard.queryCardExist(cardID, 1) && DBManager.mCard.queryCompletedCard(aContext, cardID) != null) {
                existingCount++;
            }
        }
        for (String cardID : aCardIDs) {
            ContentProviderOperation.Builder builder = null;

            // Cards that do not exist, or whose completed record is null, are skipped without
            // touching any counter or the batch.
            if (DBManager.mCard.queryCardExist(cardID, 1)) {
                CardModel mCard = DBManager.mCard.queryCompletedCard(aContext, cardID);

                if (mCard != null) {
                    // Set to 1 when the card belongs to the group whose mID is 2. It is written as
                    // STARRED on a new raw contact and, on API 14 and later, also adds the contact
                    // to the account's starred group.
                    int favoriteCheck = 0;
                    processedCount++;
                    Iterator<GroupModel> iterator = mCard.mGroups.iterator();

                    while (iterator.hasNext()) {
                        GroupModel groupEntity = iterator.next();
                        if (groupEntity.mID == 2) {
                            favoriteCheck = 1;
                            break;
                        }
                    }
                    // Every card starts as a new contact (1). The lookups below switch it to 2,
                    // with mRawId set to an existing raw contact, when one is found. Type 2 cards
                    // get their data rows deleted and rewritten instead of a new raw contact being
                    // inserted.
                    mCard.mType = 1;
                    // When the target is the account stored under setting 100, the link to an
                    // existing contact comes from the card's own mSync1 and mRawId. For any other
                    // account it comes from the mapping table. An empty target name always takes
                    // the mapping-table branch.
                    if (!aTargetAccountName.equals("") && MySetting.queryData(100).equals(aTargetAccountName)) {
                        if (mCard.mType == 1 && !mCard.mSync1.equals("")) {
                            // Only the part of mSync1 after the last '/' is matched, as the whole
                            // of the raw contact's SYNC1 or its part after a '/'. For example,
                            // "x/y/123" matches SYNC1 "123" or "a/123", but not "4123".
                            String syncId = mCard.mSync1.split("/")[mCard.mSync1.split("/").length - 1];
                            // The first matching raw contact, in provider order, replaces mRawId
                            // and marks the card as existing.
                            Cursor c = aContext.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, new String[]{ContactsContract.RawContacts._ID},
                                    ContactsContract.RawContacts.SYNC1 + " = ? OR " + ContactsContract.RawContacts.SYNC1 + " LIKE ?",
                                    new String[]{syncId, "%/" + syncId}, null);
                            if (c.moveToFirst()) {
                                mCard.mRawId = c.getString(0);
                                mCard.mType = 2;
                            }
                            c.close();
                        }
                        // Reached when the sync lookup was skipped or found nothing, but the card
                        // already holds a raw contact ID. With an empty mSync1, the ID only has to
                        // exist. With a non-empty mSync1, the raw contact must also have an empty
                        // SYNC1; a raw contact whose SYNC1 is set is not reused here, and the card
                        // stays type 1.
                        if ((mCard.mType == 1) && (!mCard.mRawId.equals(""))) {
                            ContentResolver contentResolver = aContext.getContentResolver();
                            if (mCard.mSync1.equals("")) {
                                Cursor c = contentResolver.query(ContactsContract.RawContacts.CONTENT_URI, new String[]{ContactsContract.RawContacts._ID}, ContactsContract.RawContacts._ID + " =?", new String[]{mCard.mRawId}, null);
                                if (c.moveToFirst()) {
                                    mCard.mRawId = c.getString(0);
                                    mCard.mType = 2;
                                }
                                c.close();
                            } else {
                                Cursor c = contentResolver.query(ContactsContract.RawContacts.CONTENT_URI, new String[]{ContactsContract.RawContacts._ID}, ContactsContract.RawContacts._ID + " =? AND sync1=''", new String[]{mCard.mRawId}, null);
                                if (c.moveToFirst()) {
                                    mCard.mRawId = c.getString(0);
                                    mCard.mType = 2;
                                }
                                c.close();
                            }
                        }
                    } else {
                        // Walks the raw IDs the mapping table holds for this card and account, in
                        // the order returned. The first one still present and not flagged deleted
                        // becomes the card's raw contact and ends the loop.
                        for (String rawId : DBManager.mMapping.queryRawId(cardID, aTargetAccountName, aContext)) {
                            if (rawId != null && !rawId.equals("")) {
                                Cursor c = aContext.getContentResolver().query(
                                        ContactsContract.RawContacts.CONTENT_URI,
                                        new String[]{ContactsContract.RawContacts._ID},
                                        ContactsContract.RawContacts._ID + " =? AND deleted!=1",
                                        new String[]{rawId}, null);
                                if (c != null) {
                                    if (c.moveToFirst()) {
                                        mCard.mRawId = c.getString(0);
                                        mCard.mType = 2;
                                        c.close();
                                        break;
                                    } else {
                                        // A mapped raw contact that no longer exists, or is
                                        // flagged deleted, has its mapping row removed, so later
                                        // exports do not query it again. A null cursor leaves the
                                        // mapping row in place.
                                        DBManager.mMapping.deleteRawId(rawId, aContext);
                                        c.close();
                                    }
                                }
                            }
                        }
                    }
                    // Start a new batch after 100 contacts or more than 300 operations
                    if ((notWithYlielAllowed > 300) || importSet % MAX_PER_BATCH == 0) {
                        // Starts a fresh batch with new arrays, a new ops list, and the counter
                        // and importSet back at 0. This happens for the first card (importSet 0),
                        // after every 100 recorded cards, and after a card pushed the counter past
                        // 300. These are the same conditions that just applied the previous batch.
                        insertIndex = new int[MAX_PER_BATCH];
                        rawContactType = new int[MAX_PER_BATCH];
                        rawidList = new String[MAX_PER_BATCH];
                        cardIDlist = new String[MAX_PER_BATCH];
                        notWithYlielAllowed = 0;
                        ops.clear();
                        ops = new ArrayList<ContentProviderOperation>();
                        // The card's operations start at position 0 of the new list, which is also
                        // where its first result will be in the results array.
                        insertIndex[0] = 0;
                        importSet = 0;
                    } else {
                        // Otherwise the card's first operation goes at the current end of ops.
                        // Example: if the first card queued 8 operations, the second card's index
                        // is 8. After applyBatch, results[8] holds that card's raw contact insert,
                        // and its data rows back-reference index 8.
                        insertIndex[(int) importSet] = ops.size();
                    }

                    builder = ContentProviderOperation
                            .newInsert(ContactsContract.RawContacts.CONTENT_URI);
                    // A new raw contact. STARRED comes from favoriteCheck, while the account type
                    // and name, and any SYNC1 and SYNC3 values, depend on the device model and the
                    // target. Its data rows later refer to this operation's result by index rather
                    // than by ID.
                    if (mCard.mType == 1) {
                        builder.withValue(ContactsContract.RawContacts.STARRED,
                                favoriteCheck);
                        // Queried for every card, so Build.MODEL and the account list are read
                        // again each time. The result depends only on device state, not on the
                        // card.
                        int deviceType = getDeviceModel(aContext);


                        switch (deviceType) {
                            // MODEL_MOTO_DROID_PRO is handled the same as MODEL_MOTO_DROID.
                            case DEVICE_MODEL_TYPE.MODEL_MOTO_DEFY: {
                                // The first account in AccountManager order holds local and
                                // MOTO_BLUR_TYPE exports, so this path needs at least one account
                                // on the device.
                                Account motomail = getMotoModelAccount(aContext, 0);

                                boolean mMotoModelAccountToMotoBlur = false;
                                // A local export, or a target type equal to MOTO_BLUR_TYPE
                                // ignoring case, stores the contact in that first account. Any
                                // other target type is written as given in the else branch at the
                                // end of this case.
                                if (aIsLocal || aTargetType.compareToIgnoreCase(MOTO_BLUR_TYPE) == 0) {
                                    mMotoModelAccountToMotoBlur = true;
                                }

                                // Local and MotoBlur targets are stored in the first (Moto) account
                                if (mMotoModelAccountToMotoBlur) {
                                    if (aIsLocal) {
                                        builder.withValue(
                                                ContactsContract.RawContacts.ACCOUNT_TYPE,
                                                motomail.type);
                                        builder.withValue(
                                                ContactsContract.RawContacts.ACCOUNT_NAME,
                                                motomail.name);
                                        // For local exports the group comes from
                                        // getMotoBlurLocalID, which yields 0 or -1. Only 0 writes
                                        // SYNC1 = 0 and SYNC3 = "blur". When saving is requested,
                                        // the value is stored as the category even if it is -1.
                                        Long groupid = getMotoBlurLocalID(aContext, aTargetType);
                                        if (groupid >= 0) {
                                            builder.withValue(
                                                    ContactsContract.RawContacts.SYNC1,
                                                    groupid);
                                            builder.withValue(
                                                    ContactsContract.RawContacts.SYNC3,
                                                    "blur");
                                        }
                                        if (aIsSaveCategoryID) {
                                            AppPreferenceManager.getInstance().setTargetAccountCategoryID(aContext, groupid);
                                        }
                                    } else {
                                        if (aTargetType.compareToIgnoreCase("com.google") == 0) {
                                            builder.withValue(
                                                    ContactsContract.RawContacts.ACCOUNT_TYPE,
                                                    aTargetType);
                                            builder.withValue(
                                                    ContactsContract.RawContacts.ACCOUNT_NAME,
                                                    aTargetAccountName);
                                        } else {
                                            builder.withValue(
                                                    ContactsContract.RawContacts.ACCOUNT_TYPE,
                                                    motomail.type);
                                            builder.withValue(
                                                    ContactsContract.RawContacts.ACCOUNT_NAME,
                                                    motomail.name);
                                            // Looks up the group whose title is the part of the
                                            // target account name before ':'. When one is found,
                                            // SYNC1 carries that group's SYNC1 and SYNC3 the same
                                            // value behind "EAS:"; for example, SYNC1 7 gives
                                            // SYNC3 "EAS:7". The value is saved as the category
                                            // when asked, -1 included.
                                            Long groupid = getMotoDefyGroupID(
                                                    aContext, aTargetAccountName);
                                            if (groupid >= 0) {
                                                builder.withValue(
                                                        ContactsContract.RawContacts.SYNC1,
                                                        groupid);
                                                builder.withValue(
                                                        ContactsContract.RawContacts.SYNC3,
                                                        "EAS:" + groupid);
                                            }
                                            if (aIsSaveCategoryID) {
                                                AppPreferenceManager.getInstance().setTargetAccountCategoryID(aContext, groupid);
                                            }
                                        }
                                    }
                                } else {
                                    // Targets that are neither local nor MOTO_BLUR_TYPE,
                                    // com.google included, keep the account type and name they
                                    // were given.
                                    builder.withValue(
                                            ContactsContract.RawContacts.ACCOUNT_TYPE, aTargetType);
                                    builder.withValue(
                                            ContactsContract.RawContacts.ACCOUNT_NAME, aTargetAccountName);
                                }
                                break;
                            }
                            case DEVICE_MODEL_TYPE.MODEL_MOTO_DROID:
                            case DEVICE_MODEL_TYPE.MODEL_MOTO_DROID_PRO:
                                // Local exports on DROID models go to the first account of type
                                // MOTO_DROIDX_LOCAL, or to account index 0 when there is none.
                                if (aIsLocal) {
                                    int accountindex = findMotoAccount(
                                            aContext, MOTO_DROIDX_LOCAL);
                                    if (accountindex == -1) {
                                        accountindex = 0;
                                    }
                                    Account motomail = getMotoModelAccount(aContext, accountindex);
                                    builder.withValue(
                                            ContactsContract.RawContacts.ACCOUNT_TYPE,
                                            motomail.type);
                                    builder.withValue(
                                            ContactsContract.RawContacts.ACCOUNT_NAME,
                                            motomail.name);
                                } else {
                                    // A com.google target, matched ignoring case, is written as
                                    // given. Any other non-local target goes to the first
                                    // MOTO_DROIDX_EXCHANGE account, or to index 1 when there is
                                    // none, which needs at least two accounts.
                                    if (aTargetType.compareToIgnoreCase("com.google") == 0) {
                                        builder.withValue(
                                                ContactsContract.RawContacts.ACCOUNT_TYPE,
                                                aTargetType);
                                        builder.withValue(
                                                ContactsContract.RawContacts.ACCOUNT_NAME,
                                                aTargetAccountName);
                                    } else {
                                        int accountindex = findMotoAccount(
                                                aContext, MOTO_DROIDX_EXCHANGE);
                                        if (accountindex == -1) {
                                            accountindex = 1;
                                        }
                                        Account motomail = getMotoModelAccount(aContext, accountindex);
                                        builder.withValue(
                                                ContactsContract.RawContacts.ACCOUNT_TYPE,
                                                motomail.type);
                                        builder.withValue(
                                                ContactsContract.RawContacts.ACCOUNT_NAME,
                                                motomail.name);
                                        Long accountid;
                                        // Chooses the value written to SYNC1, and behind "EAS:" to
                                        // SYNC3. With exactly one MOTO_BLUR_TYPE account it comes
                                        // from the MOTO_DROID_TYPE groups. Otherwise it comes
                                        // first from the EAS IDs saved in preferences and then, if
                                        // no saved name matches, from the target's position in the
                                        // account list.
                                        if (getMotoDroidExchangeCount(aContext) == 1) {
                                            // Only one MotoBlur account
                                            accountid = getMotoDroidExchangeID(aContext);
                                        } else {
                                            // Two or more MotoBlur accounts
                                            accountid = getMotoDroidAccountID(aContext, aTargetAccountName, aTargetType, true);
                                            // -1 means no saved setting matched the target name,
                                            // so the position-based count is tried instead.
                                            if (accountid == -1) {
                                                accountid = getMotoDroidAccountID(
                                                        aContext,
                                                        aTargetAccountName,
                                                        aTargetType,
                                                        false);
                                            }
                                        }
                                        builder.withValue(
                                                ContactsContract.RawContacts.SYNC1,
                                                accountid);
                                        builder.withValue(
                                                ContactsContract.RawContacts.SYNC3,
                                                "EAS:" + accountid);
                                        // The first live group of the chosen account's type. It is
                                        // only stored as the category, not written into the
                                        // contact itself.
                                        Long groupid = getMotoDroidGroupID(
                                                aContext, motomail.type);
                                        if (aIsSaveCategoryID) {
                                            AppPreferenceManager.getInstance().setTargetAccountCategoryID(aContext, groupid);
                                        }
                                    }
                                }
                                break;

                            default: {
                                // A local export with an empty target name gets a null account
                                // type and name, so the raw contact has no account. A null target
                                // name, or a non-empty one, uses the given type and name instead.
                                if (aIsLocal && (aTargetAccountName != null) && (aTargetAccountName.length() == 0)) {
                                    builder.withValue(
                                            ContactsContract.RawContacts.ACCOUNT_TYPE, null);
                                    builder.withValue(
                                            ContactsContract.RawContacts.ACCOUNT_NAME, null);
                                } else {
                                    builder.withValue(
                                            ContactsContract.RawContacts.ACCOUNT_TYPE, aTargetType);
                                    builder.withValue(
                                            ContactsContract.RawContacts.ACCOUNT_NAME, aTargetAccountName);
                                }
                                break;
                            }
                        }
                        // The raw contact insert lands at the position recorded in insertIndex for
                        // this card, so data-row back-references point to it.
                        ops.add(builder.build());
                    } else {
                        // Remove the existing data rows of the raw contact before writing them again
                        builder = ContentProviderOperation
                                .newDelete(ContactsContract.Data.CONTENT_URI)
                                .withSelection(
                                        ContactsContract.Data.RAW_CONTACT_ID
                                                + " =? AND " +
                                                "account_name=? AND " + "("
                                                + ContactsContract.Data.MIMETYPE
                                                + "=? OR " +
                                                ContactsContract.Data.MIMETYPE
                                                + "=? OR " +
                                                ContactsContract.Data.MIMETYPE
                                                + "=? OR " +
                                                ContactsContract.Data.MIMETYPE
                                                + "=? OR " +
                                                ContactsContract.Data.MIMETYPE
                                                + "=? OR " +
                                                ContactsContract.Data.MIMETYPE
                                                + "=? OR " +
                                                ContactsContract.Data.MIMETYPE
                                                + "=? OR " +
                                                ContactsContract.Data.MIMETYPE
                                                + "=? OR " +
                                                ContactsContract.Data.MIMETYPE
                                                + "=? OR " +
                                                ContactsContract.Data.MIMETYPE
                                                + "=? OR " +
                                                ContactsContract.Data.MIMETYPE + "=? OR " + // event
                                                ContactsContract.Data.MIMETYPE + "=? AND "
                                                + ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID + "=?" + ")",
                                        new String[]{
                                                mCard.mRawId,
                                                aTargetAccountName,
                                                ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE,
                                                ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE,
                                                ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE,
                                                ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE,
                                                ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
                                                ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE,
                                                ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE,
                                                ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE,
                                                ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE,
                                                ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE,
                                                ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE,
                                                ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE,
                                                String.valueOf(myContactsID),
                                        });
                        // In this selection AND binds tighter than OR, so the last term removes
                        // only the membership row for the My Contacts group. Memberships in other
                        // groups stay, as do rows of any mimetype not listed. The raw contact ID
                        // and account name conditions apply to every listed mimetype.
                        // doExportContact then adds the new rows using the explicit raw ID.
                        ops.add(builder.build());
                    }

                    // Stays false only when doExportContact throws. The card is then neither
                    // recorded nor counted in executeIndex, although the operations already queued
                    // for it stay in ops.
                    boolean liDoExport = false;

                    try {
                        // EXPORT_TYPE.EXCHANGE is used for any non-local target whose type is not
                        // com.google (ignoring case). Local exports and com.google targets use
                        // EXPORT_TYPE.GOOGLE, which writes every field kind.
                        if ((aTargetType.compareToIgnoreCase("com.google") != 0) && (!aIsLocal)) {
                            liDoExport = doExportContact(aContext, mCard, ops, builder,
                                    insertIndex[(int) importSet], EXPORT_TYPE.EXCHANGE);
                        } else {
                            liDoExport = doExportContact(aContext, mCard, ops, builder,
                                    insertIndex[(int) importSet], EXPORT_TYPE.GOOGLE);
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    } catch (OperationApplicationException e) {
                        e.printStackTrace();
                    }

                    // The trace event depends on whether mRawId passes StringUtil.isValid, not on
                    // mType.
                    if (StringUtil.isValid(mCard.mRawId)) {
                        trace.sendTrace("Save_To_Mobile_contact/Update");
                    } else {
                        trace.sendTrace("Save_To_Mobile_contact/Create");
                    }

                    if (liDoExport) {
                        // On API 14 and later, a starred card exported to a non-local account is
                        // also added to that account's starred group. getGmailStarredID only finds
                        // such a group for com.google accounts; other types get -1 and skip this
                        // step.
                        if (getSDKVersionNumber() >= 14) {
                            if (!aIsLocal) {
                                if (favoriteCheck == 1) {
                                    long groupID = getGmailStarredID(aContext, aTargetAccountName, aTargetType);
                                    if (groupID != -1) {
                                        // A new raw contact is linked through a back-reference to
                                        // its insert at insertIndex; the else branch handles an
                                        // existing raw contact by its ID.
                                        if (mCard.mType == 1) {
                                            builder = ContentProviderOperation
                                                    .newInsert(ContactsContract.Data.CONTENT_URI);
                                            builder.withValueBackReference(
                                                    ContactsContract.Data.RAW_CONTACT_ID,
                                                    insertIndex[(int) importSet]);
                                            builder.withValue(
                                                    ContactsContract.Data.MIMETYPE,
                                                    ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE);
                                        } else {
                                            // For an existing raw contact, any starred membership
                                            // row is removed and a new one is added, leaving its
                                            // other group memberships untouched.
                                            ops.add(ContentProviderOperation
                                                    .newDelete(ContactsContract.Data.CONTENT_URI)
                                                    .withSelection(
                                                            ContactsContract.Data.RAW_CONTACT_ID
                                                                    + " =? AND "
                                                                    + ContactsContract.Data.MIMETYPE
                                                                    + "=? AND "
                                                                    + ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID
                                                                    + "=?",
                                                            new String[]{
                                                                    mCard.mRawId,
                                                                    ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE,
                                                                    String.valueOf(groupID)
                                                            }).build());
                                            builder = ContentProviderOperation
                                                    .newInsert(ContactsContract.Data.CONTENT_URI);
                                            builder.withValue(
                                                    ContactsContract.Data.RAW_CONTACT_ID,
                                                    mCard.mRawId);
                                            builder.withValue(
                                                    ContactsContract.Data.MIMETYPE,
                                                    ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE);
                                        }
                                        // Counted toward the 300-row batch limit, like the data
                                        // rows added in doExportContact.
                                        notWithYlielAllowed++;
                                        builder.withValue(
                                                ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID,
                                                groupID);
                                        ops.add(builder.build());
                                    }
                                }
                            }
                        }

                        // Every exported card gets one more group membership: the given category
                        // when it is not -1, otherwise the My Contacts group found at the start.
                        // For a type 2 card this writes back the My Contacts membership that the
                        // delete removed.
                        if (aTargetCategoryID != -1) {
                            builder = ContentProviderOperation
                                    .newInsert(ContactsContract.Data.CONTENT_URI);
                            if (mCard.mType == 1) {
                                builder.withValueBackReference(
                                        ContactsContract.Data.RAW_CONTACT_ID,
                                        insertIndex[(int) importSet]);
                            } else {
                                builder.withValue(
                                        ContactsContract.Data.RAW_CONTACT_ID,
                                        mCard.mRawId);
                            }
                            builder.withValue(
                                    ContactsContract.Data.MIMETYPE,
                                    ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE);
                            notWithYlielAllowed++;
                            builder.withValue(
                                    ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID,
                                    aTargetCategoryID);
                            ops.add(builder.build());
                        } else {
                            // If no My Contacts group was found, myContactsID is -1 and that value
                            // is written as the group row ID.
                            builder = ContentProviderOperation
                                    .newInsert(ContactsContract.Data.CONTENT_URI);
                            if (mCard.mType == 1) {
                                builder.withValueBackReference(
                                        ContactsContract.Data.RAW_CONTACT_ID,
                                        insertIndex[(int) importSet]);
                            } else {
                                builder.withValue(
                                        ContactsContract.Data.RAW_CONTACT_ID,
                                        mCard.mRawId);
                            }
                            builder.withValue(
                                    ContactsContract.Data.MIMETYPE,
                                    ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE);

                            notWithYlielAllowed++;
                            builder.withValue(
                                    ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID,
                                    myContactsID);
                            ops.add(builder.build());
                        }

                        // Recorded after all of the card's operations are queued. importSet then
                        // counts the cards in this batch and executeIndex the cards across the
                        // whole export.
                        rawidList[(int) importSet] = mCard.mRawId;
                        rawContactType[(int) importSet] = mCard.mType;
                        cardIDlist[(int) importSet] = cardID;
                        importSet++;
                        executeIndex++;

                        // Apply the batch when it is full, too large, or all cards were exported
                        if (((importSet % MAX_PER_BATCH) == 0) || (existingCount == executeIndex) || (notWithYlielAllowed > 300)) {
                            try {
                                // Applies every queued operation in one call. results runs
                                // parallel to ops, so results[insertIndex[i]] is the outcome of
                                // card i's first operation. On a RemoteException,
                                // OperationApplicationException or SQLiteException, the trace is
                                // printed and no mapping or progress message follows. The next
                                // card still starts a new batch, because importSet or the counter
                                // still meets the reset condition.
                                ContentProviderResult[] results = aContext.getContentResolver().applyBatch(
                                        ContactsContract.AUTHORITY, ops);
                                for (int i = 0; i < importSet; i++) {
                                    ops.get(i).toString().length();
                                }
                                resultCode = 0;

                                // Read once per batch. Each card's link is stored on the card
                                // itself when the target is this saved account, and in the mapping
                                // table otherwise, matching the two lookup branches above.
                                String savedAccount = MySetting.queryData(100);
                                // 儲存mapping
                                for (int i = 0; i < importSet; i++) {
                                    if (!aTargetAccountName.equals("") && savedAccount.equals(aTargetAccountName)) {
                                        if (rawContactType[i] == 2) {
                                            // A type 2 card keeps the raw ID it was matched to.
                                            // For a new contact, the ID is the last path segment
                                            // of the insert's result URI; for example, a URI
                                            // ending in raw_contacts/57 gives 57.
                                            DBManager.mCard.updateRawId(Integer.valueOf(rawidList[i]), cardIDlist[i], aContext);
                                        } else {
                                            DBManager.mCard.updateRawId(
                                                    Integer.valueOf(results[insertIndex[i]].uri.getLastPathSegment()), cardIDlist[i], aContext);
                                        }
                                    } else {
                                        // Only new raw contacts get a mapping row. In this branch
                                        // an existing one was found through the mapping table, so
                                        // it already has one.
                                        if (rawContactType[i] != 2) {
                                            DBManager.mMapping.insertMappingTable(
                                                    cardIDlist[i],
                                                    results[insertIndex[i]].uri.getLastPathSegment(),
                                                    "",
                                                    aTargetAccountName,
                                                    aContext);
                                        }
                                    }
                                }
                                if (aHandler != null) {
                                    // Posted once per applied batch, with arg1 set to the batch
                                    // number before stepCount is incremented.
                                    aHandler.obtainMessage(MESSAGE_CONTACT_STEP_COUNT, stepCount++, 0).sendToTarget();
                                }
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            } catch (OperationApplicationException e) {
                                e.printStackTrace();
                            } catch (SQLiteException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }

        // -2 when no card in aCardIDs existed with a completed record, which includes an empty
        // list. Otherwise 0 if at least one batch applied and -1 if none did.
        int result = processedCount == 0 ? -2 : resultCode;
        LogUtil.writeToLogFile(aContext, "exportContactAPI End\n");
        return result;
    }

    /**
     * A model name equal to DROID PRO takes precedence over everything else. Otherwise the first
     * account, in AccountManager order, whose type matches SPECIAL_MODEL_TYPE2 or
     * SPECIAL_MODEL_TYPE3 decides between DEFY and DROID. With neither, or when AccountManager.get
     * or getAccounts gives null, the result is MODEL_GENERAL.
     */
    private static int getDeviceModel(Context aContext) {
        /* Returns the type of the device model. */
        int deviceModel = DEVICE_MODEL_TYPE.MODEL_GENERAL;

        if (Build.MODEL.compareToIgnoreCase(SPECIAL_MODEL_TYPE1) == 0) {
            deviceModel = DEVICE_MODEL_TYPE.MODEL_MOTO_DROID_PRO;
        } else {
            AccountManager am = AccountManager.get(aContext);

            if (am != null) {
                Account[] motoaccount = am.getAccounts();

                if (motoaccount != null) {
                    for (Account temp : motoaccount) {
                        if (temp.type.compareToIgnoreCase(SPECIAL_MODEL_TYPE2) == 0) {
                            deviceModel = DEVICE_MODEL_TYPE.MODEL_MOTO_DEFY;
                            break;
                        } else if (temp.type.compareToIgnoreCase(SPECIAL_MODEL_TYPE3) == 0) {
                            deviceModel = DEVICE_MODEL_TYPE.MODEL_MOTO_DROID;
                            break;
                        }
                    }
                }
            }
        }

        return deviceModel;
    }

    /**
     * Returns the account at aIndex in the order getAccounts reports. Callers pass 0, 1 or an
     * index from findMotoAccount, and the index must lie within the account list.
     */
    private static Account getMotoModelAccount(Context aContext, int aIndex) {
        AccountManager am = AccountManager.get(aContext);
        Account[] motoaccount = am.getAccounts();
        return motoaccount[aIndex];
    }

    /**
     * Scans all groups in _ID order for the first one whose account type equals aBlur_type
     * (case-sensitive) and whose SYNC1 reads as 0, and returns that SYNC1. The result is therefore
     * 0 when such a group exists and -1 otherwise; a null cursor also gives -1.
     */
    private static Long getMotoBlurLocalID(Context aContext, String aBlur_type) {
        ContentResolver cr;
        Long groupid = -1L;
        Cursor c1;

        cr = aContext.getContentResolver();
        c1 = cr.query(ContactsContract.Groups.CONTENT_URI,
                GROUP_PROJECTION, null, null, ContactsContract.Groups._ID);
        if (c1 != null) {
            while (c1.moveToNext()) {
                if (c1.getString(GROUP_INDEX.ACCOUNT_TYPE) != null) {
                    if (c1.getString(GROUP_INDEX.ACCOUNT_TYPE).compareTo(aBlur_type) == 0) {
                        if (c1.getLong(GROUP_INDEX.SYNC1) == 0) {
                            groupid = c1.getLong(GROUP_INDEX.SYNC1);
                            break;
                        }
                    }
                }
            }
            c1.close();
        }

        return groupid;
    }

    /**
     * Scans all groups in _ID order and, for each non-deleted group whose title followed by ':'
     * begins aBlur_name, takes its SYNC1. The loop does not stop at a match, so the last match
     * wins. Example: for the name "Work:x", a group titled "Work" matches and one titled "Wor"
     * does not.
     */
    private static Long getMotoDefyGroupID(Context aContext, String aBlur_name) {
        ContentResolver cr;
        Long groupid = -1L;
        Cursor c1;

        cr = aContext.getContentResolver();
        c1 = cr.query(ContactsContract.Groups.CONTENT_URI,
                GROUP_PROJECTION, null, null, ContactsContract.Groups._ID);
        if (c1 != null) {
            while (c1.moveToNext()) {
                // delete = 0 => are group
                if (c1.getLong(GROUP_INDEX.DELETED) == 0) {
                    if (c1.getString(GROUP_INDEX.TITLE) != null) {
                        if (aBlur_name.startsWith(c1.getString(GROUP_INDEX.TITLE) + ":")) {
                            groupid = c1.getLong(GROUP_INDEX.SYNC1);
                        }
                    }
                }
            }
            c1.close();
        }

        return groupid;
    }

    /**
     * Returns the index, in getAccounts order, of the first account whose type equals aType
     * ignoring case, or -1 when none does. The index is meant for getMotoModelAccount.
     */
    private static int findMotoAccount(Context aContext, String aType) {
        AccountManager am = AccountManager.get(aContext);
        Account[] motoaccount = am.getAccounts();
        int index = -1;

        for (int a = 0; a < motoaccount.length; a++) {
            if (motoaccount[a].type.equalsIgnoreCase(aType)) {
                index = a;
                break;
            }
        }

        return index;
    }

    /**
     * Counts the accounts whose type is exactly MOTO_BLUR_TYPE (case-sensitive). exportContactAPI
     * takes its single-account branch only when the count is 1.
     */
    private static int getMotoDroidExchangeCount(Context aContext) {
        int exchangecount = 0;
        AccountManager am = AccountManager.get(aContext);

        if (am != null) {
            Account[] allaccount = am.getAccounts();

            for (Account temp : allaccount) {
                if (temp.type.compareTo(MOTO_BLUR_TYPE) == 0) {
                    exchangecount = exchangecount + 1;
                }
            }
        }

        return exchangecount;
    }

    /**
     * Returns the SYNC1 of the last group, in _ID order, that belongs to MOTO_DROID_TYPE (ignoring
     * case) and has a non-null SYNC1, parsed as a Long. With no such group, or a null cursor, it
     * returns 1. A non-numeric SYNC1 makes Long.valueOf throw NumberFormatException.
     */
    private static Long getMotoDroidExchangeID(Context aContext) {
        ContentResolver cr;
        Long exchangeid = 1L;
        Cursor c1;

        cr = aContext.getContentResolver();
        c1 = cr.query(ContactsContract.Groups.CONTENT_URI,
                GROUP_PROJECTION, null, null, ContactsContract.Groups._ID);
        if (c1 != null) {
            while (c1.moveToNext()) {
                String accounttemp = c1.getString(GROUP_INDEX.ACCOUNT_TYPE);
                if (accounttemp != null) {
                    if (accounttemp.compareToIgnoreCase(MOTO_DROID_TYPE) == 0) {
                        if (c1.getString(GROUP_INDEX.SYNC1) != null) {
                            String localid = c1.getString(GROUP_INDEX.SYNC1);
                            exchangeid = Long.valueOf(localid);
                        }
                    }
                }
            }
            c1.close();
        }

        return exchangeid;
    }

    /**
     * Works out the sync ID used for SYNC1 on the DROID path. With aIsSetting false, it counts
     * accounts in getAccounts order, starting after the first MOTO_DROID_TYPE account, up to the
     * target account matched by exact type and name. With aIsSetting true, it looks the name up in
     * the saved EAS account settings.
     */
    private static Long getMotoDroidAccountID(Context aContext, String aBlur_name, String aBlur_type, boolean aIsSetting) {

        Long exchangeid = -1L;
        boolean exchange = false;

        if (aIsSetting == false) {
            AccountManager am = AccountManager.get(aContext);

            if (am != null) {
                Account[] allaccount = am.getAccounts();

                for (Account temp : allaccount) {
                    // The increment is checked before this account's type, so the MOTO_DROID_TYPE
                    // account itself adds nothing and each later account adds 1. Example: for
                    // accounts [A, D, B, target], where D is the MOTO_DROID_TYPE account, the
                    // value runs -1, -1, 0, 1, so the target yields 1. Without a MOTO_DROID_TYPE
                    // account the result stays -1. If the target is never found, every account
                    // after D is counted.
                    if (exchange == true) {
                        exchangeid = exchangeid + 1;
                    }

                    if (temp.type.compareToIgnoreCase(MOTO_DROID_TYPE) == 0) {
                        exchange = true;
                    }

                    if (temp.type.compareTo(aBlur_type) == 0) {
                        if (temp.name.compareTo(aBlur_name) == 0) {
                            break;
                        }
                    }
                }
            }
        } else {
            // Call by setting
            for (int a = 0; a < 8; a++) {
                // Preference slots 0 to 7 are checked in order, and empty slots are skipped. The
                // first saved name equal to aBlur_name, ignoring case, supplies its saved EAS ID.
                // If none matches, -1 is kept, which makes the caller retry with aIsSetting false.
                String accountsettingname = AppPreferenceManager.getInstance().getEASAccountName(aContext, a);
                if (accountsettingname != null) {
                    if (aBlur_name.compareToIgnoreCase(accountsettingname) == 0) {
                        exchangeid = AppPreferenceManager.getInstance().getEASAccountID(aContext, a);
                        break;
                    }
                }
            }
        }

        return (exchangeid);
    }

    /**
     * Returns the _ID of the first non-deleted group, in _ID order, whose account type is exactly
     * aBlur_type, or -1 when none is found or the cursor is null.
     */
    private static Long getMotoDroidGroupID(Context aContext, String aBlur_type) {
        ContentResolver cr;
        Long groupid = -1L;
        Cursor c1;

        cr = aContext.getContentResolver();
        c1 = cr.query(ContactsContract.Groups.CONTENT_URI,
                GROUP_PROJECTION, null, null, ContactsContract.Groups._ID);
        if (c1 != null) {
            while (c1.moveToNext()) {
                // delete = 0 => are group
                if (c1.getLong(GROUP_INDEX.DELETED) == 0) {
                    if (c1.getString(GROUP_INDEX.ACCOUNT_TYPE) != null) {
                        if (aBlur_type.compareTo(c1.getString(GROUP_INDEX.ACCOUNT_TYPE)) == 0) {
                            groupid = c1.getLong(GROUP_INDEX._ID);
                            break;
                        }
                    }
                }
            }
            c1.close();
        }

        return groupid;
    }

    /**
     * Appends to aOps one data-row insert per exported field of aCardModel. The order is photo,
     * name, nicknames, addresses, organization, emails, phones and web sites; then, for
     * EXPORT_TYPE.GOOGLE only, instant messages, birthdays and dates; and finally one note. Each
     * row is tied to the raw contact by a back-reference to aRawContactInsertIndex when mType is
     * 1, or by mRawId otherwise. aBuilder is reassigned locally only, so the caller's builder is
     * unchanged. Every row built adds 1 to notWithYlielAllowed, even if a limit or subtype check
     * then leaves it out.
     */
    public static boolean doExportContact(Context aContext, CardModel aCardModel,
                                          ArrayList<ContentProviderOperation> aOps,
                                          ContentProviderOperation.Builder aBuilder,
                                          int aRawContactInsertIndex, int aExportType)
            throws RemoteException, OperationApplicationException {
        // The photo row is added only when ImageManager gives a non-empty path to a file that
        // exists. It is marked IS_SUPER_PRIMARY so it becomes the primary photo.
        String imgPath = ImageManager.getProfileImagePath(aCardModel.mID);
        if (imgPath != null && imgPath.length() > 0) {
            File tmpFile = new File(imgPath);

            if (tmpFile.exists()) {
                aBuilder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);

                if (aCardModel.mType == 1) {
                    aBuilder.withValueBackReference(
                            ContactsContract.Data.RAW_CONTACT_ID, aRawContactInsertIndex);
                } else {
                    aBuilder.withValue(ContactsContract.Data.RAW_CONTACT_ID, aCardModel.mRawId);
                }
                aBuilder.withValue(ContactsContract.CommonDataKinds.Photo.IS_SUPER_PRIMARY, 1);
                aBuilder.withValue(ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);

                notWithYlielAllowed++;
                try {
                    FileInputStream fis = new FileInputStream(tmpFile);
                    // The buffer is sized by available() and filled by reads until available()
                    // reports 0 or read returns -1. On an IOException the trace is printed and the
                    // row is still added, without PHOTO if the error came before PHOTO was set.
                    byte[] buf = new byte[fis.available()];
                    while (fis.available() > 0) {
                        if (fis.read(buf) == -1) {
                            break;
                        }
                    }
                    aBuilder.withValue(ContactsContract.CommonDataKinds.Photo.PHOTO, buf);
                    fis.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                aOps.add(aBuilder.build());
            }
        }

        // Localized text used as the label of 303 addresses, and as both the label and the custom
        // protocol of unmatched instant-message entries.
        String sOtherAsString = aContext.getResources().getString(R.string.Com_Other);

        if (aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NAME).size() > 0) {
            // Only the first NAME entry is written (maxImport 1), and later entries are ignored.
            // mData positions 0 to 4 go to prefix, given, middle, family and suffix name.
            int maxImport = 1;
            int currentImport = 0;

            Iterator<CardFieldModel> iterator = aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NAME).iterator();

            while (iterator.hasNext()) {
                if (currentImport < maxImport) {
                    CardFieldModel outlookEntity = iterator.next();

                    aBuilder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
                    if (aCardModel.mType == 1) {
                        aBuilder.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, aRawContactInsertIndex);
                    } else {
                        aBuilder.withValue(ContactsContract.Data.RAW_CONTACT_ID, aCardModel.mRawId);
                    }

                    aBuilder.withValue(ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
                    notWithYlielAllowed++;
                    aBuilder.withValue(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, outlookEntity.mData[3]);
                    aBuilder.withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, outlookEntity.mData[1]);
                    aBuilder.withValue(ContactsContract.CommonDataKinds.StructuredName.PREFIX, outlookEntity.mData[0]);
                    aBuilder.withValue(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME, outlookEntity.mData[2]);
                    aBuilder.withValue(ContactsContract.CommonDataKinds.StructuredName.SUFFIX, outlookEntity.mData[4]);
                    // The phonetic parts, from mData[5] and mData[7], are written only for
                    // EXPORT_TYPE.GOOGLE.
                    if (aExportType == EXPORT_TYPE.GOOGLE) {
                        aBuilder.withValue(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_GIVEN_NAME, outlookEntity.mData[5]);
                        aBuilder.withValue(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_FAMILY_NAME, outlookEntity.mData[7]);
                    }
                    aOps.add(aBuilder.build());
                    currentImport++;
                } else {
                    break;
                }
            }
        }

        if (aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NICKNAME).size() > 0) {
            Iterator<CardFieldModel> iterator = aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NICKNAME).iterator();

            while (iterator.hasNext()) {
                CardFieldModel yahooEntity = iterator.next();
                String sNickname = yahooEntity.mValue;

                // Each nickname with a non-empty value becomes its own row of TYPE_DEFAULT. Null
                // or empty values are skipped and not counted.
                if ((sNickname != null) && (sNickname.length() > 0)) {
                    aBuilder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
                    if (aCardModel.mType == 1) {
                        aBuilder.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, aRawContactInsertIndex);
                    } else {
                        aBuilder.withValue(ContactsContract.Data.RAW_CONTACT_ID, aCardModel.mRawId);
                    }

                    aBuilder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE);
                    notWithYlielAllowed++;
                    aBuilder.withValue(ContactsContract.CommonDataKinds.Nickname.NAME, sNickname);
                    aBuilder.withValue(ContactsContract.CommonDataKinds.Nickname.TYPE, ContactsContract.CommonDataKinds.Nickname.TYPE_DEFAULT);
                    aOps.add(aBuilder.build());
                }
            }
        }

        if (aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ADDRESS).size() > 0) {
            Iterator<CardFieldModel> iterator = aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ADDRESS).iterator();

            // Per-type limits, used only by EXPORT_TYPE.EXCHANGE: one work (301), one home (302)
            // and one other (303) address, with further entries of a type dropped. Any other
            // subtype is written only for EXPORT_TYPE.GOOGLE, as TYPE_CUSTOM with the label
            // Unknow. Example: three work addresses give three rows for Google and one for
            // Exchange.
            int maxWork = 1;
            int maxHome = 1;
            int maxskip = 1;

            while (iterator.hasNext()) {
                CardFieldModel outlookEntity = iterator.next();
                aBuilder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
                if (aCardModel.mType == 1) {
                    aBuilder.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, aRawContactInsertIndex);
                } else {
                    aBuilder.withValue(ContactsContract.Data.RAW_CONTACT_ID, aCardModel.mRawId);
                }

                aBuilder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
                notWithYlielAllowed++;

                // An address that AddressUtil reports as holding only a country is written with
                // all five parts blank, the country included. Otherwise mData 0 to 4 map to
                // street, city, region, postcode and country.
                if (!AddressUtil.CheckAddressFieldOnlyCountry(outlookEntity)) {
                    aBuilder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.STREET, outlookEntity.mData[0]);
                    aBuilder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.CITY, outlookEntity.mData[1]);
                    aBuilder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.REGION, outlookEntity.mData[2]);
                    aBuilder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE, outlookEntity.mData[3]);
                    aBuilder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY, outlookEntity.mData[4]);
                } else {
                    // Leave the address fields blank
                    aBuilder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.STREET, "");
                    aBuilder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.CITY, "");
                    aBuilder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.REGION, "");
                    aBuilder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE, "");
                    aBuilder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY, "");
                }

                switch (outlookEntity.mSubtype) {
                    case 301: {
                        aBuilder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK);
                        if (aExportType == EXPORT_TYPE.GOOGLE) {
                            aOps.add(aBuilder.build());
                        } else {
                            if ((aExportType == EXPORT_TYPE.EXCHANGE) && (maxWork > 0)) {
                                aOps.add(aBuilder.build());
                                maxWork--;
                            }
                        }
                        break;
                    }
                    case 302: {
                        aBuilder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME);
                        if (aExportType == EXPORT_TYPE.GOOGLE) {
                            aOps.add(aBuilder.build());
                        } else {
                            if ((aExportType == EXPORT_TYPE.EXCHANGE) && (maxHome > 0)) {
                                aOps.add(aBuilder.build());
                                maxHome--;
                            }
                        }
                        break;
                    }
                    case 303: {
                        aBuilder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.LABEL, sOtherAsString);
                        aBuilder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_OTHER);
                        if (aExportType == EXPORT_TYPE.GOOGLE) {
                            aOps.add(aBuilder.build());
                        } else {
                            if ((aExportType == EXPORT_TYPE.EXCHANGE) && (maxskip > 0)) {
                                aOps.add(aBuilder.build());
                                maxskip--;
                            }
                        }
                        break;
                    }
                    default: {
                        if (aExportType == EXPORT_TYPE.GOOGLE) {
                            aBuilder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.LABEL, UNKNOW_LABEL);
                            aBuilder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_CUSTOM);
                            aOps.add(aBuilder.build());
                        }
                        break;
                    }
                }
            }
        }

        // Only the first organization entry is used: mData[1] as company, mData[4] as department
        // and mData[6] as title, typed TYPE_WORK.
        if (aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ORGANIZATION).size() > 0) {
            Iterator<CardFieldModel> iterator = aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ORGANIZATION).iterator();
            if (iterator.hasNext()) {
                CardFieldModel gmailEntity = iterator.next();
                aBuilder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
                if (aCardModel.mType == 1) {
                    aBuilder.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, aRawContactInsertIndex);
                } else {
                    aBuilder.withValue(ContactsContract.Data.RAW_CONTACT_ID, aCardModel.mRawId);
                }

                aBuilder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
                notWithYlielAllowed++;

                aBuilder.withValue(ContactsContract.CommonDataKinds.Organization.TITLE, gmailEntity.mData[6]);
                aBuilder.withValue(ContactsContract.CommonDataKinds.Organization.COMPANY, gmailEntity.mData[1]);
                aBuilder.withValue(ContactsContract.CommonDataKinds.Organization.DEPARTMENT, gmailEntity.mData[4]);
                aBuilder.withValue(ContactsContract.CommonDataKinds.Organization.TYPE, ContactsContract.CommonDataKinds.Organization.TYPE_WORK);
                aOps.add(aBuilder.build());
            }
        }

        if (aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.EMAIL).size() > 0) {
            Iterator<CardFieldModel> iterator = aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.EMAIL).iterator();

            // Exchange keeps one email each of 701 (work), 702 (home) and 703 (other); Google
            // keeps them all. Unmatched subtypes go to Google only, with the label Unknow.
            int maxWork = 1;
            int maxHome = 1;
            int maxskip = 1;

            while (iterator.hasNext()) {
                CardFieldModel yahooEntity = iterator.next();
                aBuilder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
                if (aCardModel.mType == 1) {
                    aBuilder.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, aRawContactInsertIndex);
                } else {
                    aBuilder.withValue(ContactsContract.Data.RAW_CONTACT_ID, aCardModel.mRawId);
                }

                aBuilder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
                notWithYlielAllowed++;
                aBuilder.withValue(ContactsContract.CommonDataKinds.Email.DATA, yahooEntity.mValue);


                switch (yahooEntity.mSubtype) {
                    case 701: {
                        aBuilder.withValue(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK);
                        if (aExportType == EXPORT_TYPE.GOOGLE) {
                            aOps.add(aBuilder.build());
                        } else {
                            if ((aExportType == EXPORT_TYPE.EXCHANGE) && (maxWork > 0)) {
                                aOps.add(aBuilder.build());
                                maxWork--;
                            }
                        }
                        break;
                    }
                    case 702: {
                        aBuilder.withValue(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_HOME);
                        if (aExportType == EXPORT_TYPE.GOOGLE) {
                            aOps.add(aBuilder.build());
                        } else {
                            if ((aExportType == EXPORT_TYPE.EXCHANGE) && (maxHome > 0)) {
                                aOps.add(aBuilder.build());
                                maxHome--;
                            }
                        }
                        break;
                    }
                    case 703: {
                        aBuilder.withValue(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_OTHER);
                        if (aExportType == EXPORT_TYPE.GOOGLE) {
                            aOps.add(aBuilder.build());
                        } else {
                            if ((aExportType == EXPORT_TYPE.EXCHANGE) && (maxskip > 0)) {
                                aOps.add(aBuilder.build());
                                maxskip--;
                            }
                        }
                        break;
                    }
                    default: {
                        if (aExportType == EXPORT_TYPE.GOOGLE) {
                            aBuilder.withValue(ContactsContract.CommonDataKinds.Email.LABEL, UNKNOW_LABEL);
                            aBuilder.withValue(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_CUSTOM);
                            aOps.add(aBuilder.build());
                        }
                        break;
                    }
                }
            }
        }

        if (aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.PHONE).size() > 0) {
            Iterator<CardFieldModel> iterator = aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.PHONE).iterator();

            // Exchange limits per phone subtype: two work (601), one mobile (602), two home (603),
            // one work fax (605), one pager (608) and one home fax (609). Subtypes 604 (other),
            // 606 (main), 607 and any unmatched subtype are written only for EXPORT_TYPE.GOOGLE.
            // Example: three mobile numbers give three Google rows but one Exchange row.
            int maxMobile = 1;
            int maxFax = 1;
            int maxPager = 1;
            int maxHomeFax = 1;
            int maxWork = 2;
            int maxHome = 2;

            while (iterator.hasNext()) {
                CardFieldModel outlookEntity = iterator.next();
                aBuilder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
                if (aCardModel.mType == 1) {
                    aBuilder.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, aRawContactInsertIndex);
                } else {
                    aBuilder.withValue(ContactsContract.Data.RAW_CONTACT_ID, aCardModel.mRawId);
                }

                aBuilder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                // Counted before the subtype decides whether the row is added, so phone rows that
                // are dropped still count toward the 300-row batch limit.
                notWithYlielAllowed++;
                aBuilder.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, outlookEntity.mValue);
                switch (outlookEntity.mSubtype) {

                    case 601: {
                        aBuilder.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
                        if (aExportType == EXPORT_TYPE.GOOGLE) {
                            aOps.add(aBuilder.build());
                        } else {
                            if ((aExportType == EXPORT_TYPE.EXCHANGE) && (maxWork > 0)) {
                                aOps.add(aBuilder.build());
                                maxWork--;
                            }
                        }
                        break;
                    }
                    case 602: {
                        aBuilder.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
                        if (aExportType == EXPORT_TYPE.GOOGLE) {
                            aOps.add(aBuilder.build());
                        } else {
                            if ((aExportType == EXPORT_TYPE.EXCHANGE) && (maxMobile > 0)) {
                                aOps.add(aBuilder.build());
                                maxMobile--;
                            }
                        }
                        break;
                    }
                    case 603: {
                        aBuilder.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_HOME);
                        if (aExportType == EXPORT_TYPE.GOOGLE) {
                            aOps.add(aBuilder.build());
                        } else {
                            if ((aExportType == EXPORT_TYPE.EXCHANGE) && (maxHome > 0)) {
                                aOps.add(aBuilder.build());
                                maxHome--;
                            }
                        }
                        break;
                    }
                    case 604: {
                        aBuilder.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_OTHER);
                        if (aExportType == EXPORT_TYPE.GOOGLE) {
                            aOps.add(aBuilder.build());
                        }
                        break;
                    }
                    case 605: {
                        aBuilder.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK);
                        if (aExportType == EXPORT_TYPE.GOOGLE) {
                            aOps.add(aBuilder.build());
                        } else {
                            if ((aExportType == EXPORT_TYPE.EXCHANGE) && (maxFax > 0)) {
                                aOps.add(aBuilder.build());
                                maxFax--;
                            }
                        }
                        break;
                    }
                    case 606: {
                        aBuilder.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MAIN);
                        if (aExportType == EXPORT_TYPE.GOOGLE) {
                            aOps.add(aBuilder.build());
                        }
                        break;
                    }
                    // Written as TYPE_CUSTOM, with a label taken from the app's string resources.
                    case 607: {
                        // Exchange not supported
                        if (aExportType == EXPORT_TYPE.GOOGLE) {
                            aBuilder.withValue(ContactsContract.CommonDataKinds.Phone.LABEL,
                                    aContext.getResources().getString(R.string.Com_FieldSubType_IPhone));
                            aBuilder.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM);
                            aOps.add(aBuilder.build());
                        }
                        break;
                    }
                    case 608: {
                        aBuilder.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_PAGER);
                        if (aExportType == EXPORT_TYPE.GOOGLE) {
                            aOps.add(aBuilder.build());
                        } else {
                            if ((aExportType == EXPORT_TYPE.EXCHANGE) && (maxPager > 0)) {
                                aOps.add(aBuilder.build());
                                maxPager--;
                            }
                        }
                        break;
                    }
                    case 609: {
                        aBuilder.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME);
                        if (aExportType == EXPORT_TYPE.GOOGLE) {
                            aOps.add(aBuilder.build());
                        } else {
                            if ((aExportType == EXPORT_TYPE.EXCHANGE) && (maxHomeFax > 0)) {
                                aOps.add(aBuilder.build());
                                maxHomeFax--;
                            }
                        }
                        break;
                    }
                    default: {
                        if (aExportType == EXPORT_TYPE.GOOGLE) {
                            aBuilder.withValue(ContactsContract.CommonDataKinds.Phone.LABEL, UNKNOW_LABEL);
                            aBuilder.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM);
                            aOps.add(aBuilder.build());
                        }
                        break;
                    }
                }
            }
        }

        if (aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.WEB).size() > 0) {
            Iterator<CardFieldModel> iterator = aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.WEB).iterator();

            while (iterator.hasNext()) {
                CardFieldModel outlookEntity = iterator.next();
                // Both branches build the same row and differ only in how the raw contact is
                // referenced.
                if (aCardModel.mType == 1) {
                    aBuilder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
                    aBuilder.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, aRawContactInsertIndex);
                    aBuilder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE);
                } else {
                    aBuilder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
                    aBuilder.withValue(ContactsContract.Data.RAW_CONTACT_ID, aCardModel.mRawId)
                            .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE);
                }

                notWithYlielAllowed++;
                aBuilder.withValue(ContactsContract.CommonDataKinds.Website.URL, outlookEntity.mValue);
                // Homepage (801), blog (809) and profile (810) go to both export types. Work
                // (802), home (803) and unmatched subtypes, the last as TYPE_OTHER, go to
                // EXPORT_TYPE.GOOGLE only. Exchange has no count limit here.
                switch (outlookEntity.mSubtype) {
                    case 801: {
                        aBuilder.withValue(ContactsContract.CommonDataKinds.Website.TYPE, ContactsContract.CommonDataKinds.Website.TYPE_HOMEPAGE);
                        aOps.add(aBuilder.build());
                        break;
                    }
                    case 802: {
                        aBuilder.withValue(ContactsContract.CommonDataKinds.Website.TYPE, ContactsContract.CommonDataKinds.Website.TYPE_WORK);
                        if (aExportType == EXPORT_TYPE.GOOGLE) {
                            aOps.add(aBuilder.build());
                        }
                        break;
                    }
                    case 803: {
                        aBuilder.withValue(ContactsContract.CommonDataKinds.Website.TYPE, ContactsContract.CommonDataKinds.Website.TYPE_HOME);
                        if (aExportType == EXPORT_TYPE.GOOGLE) {
                            aOps.add(aBuilder.build());
                        }
                        break;
                    }
                    case 809: {
                        aBuilder.withValue(ContactsContract.CommonDataKinds.Website.TYPE, ContactsContract.CommonDataKinds.Website.TYPE_BLOG);
                        aOps.add(aBuilder.build());
                        break;
                    }
                    case 810: {
                        aBuilder.withValue(ContactsContract.CommonDataKinds.Website.TYPE, ContactsContract.CommonDataKinds.Website.TYPE_PROFILE);
                        aOps.add(aBuilder.build());
                        break;
                    }
                    default: {
                        if (aExportType == EXPORT_TYPE.GOOGLE) {
                            aBuilder.withValue(ContactsContract.CommonDataKinds.Website.TYPE, ContactsContract.CommonDataKinds.Website.TYPE_OTHER);
                            aOps.add(aBuilder.build());
                        }
                        break;
                    }
                }
            }
        }

        // Instant-message rows are written only for EXPORT_TYPE.GOOGLE, and subtypes 901 to 908
        // select the matching built-in PROTOCOL value.
        if (aExportType == EXPORT_TYPE.GOOGLE) {
            if (aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.INSTANT_MESSAGE).size() > 0) {
                Iterator<CardFieldModel> iterator = aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.INSTANT_MESSAGE).iterator();
                while (iterator.hasNext()) {
                    CardFieldModel outlookEntity = iterator.next();
                    aBuilder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
                    if (aCardModel.mType == 1) {
                        aBuilder.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, aRawContactInsertIndex);
                    } else {
                        aBuilder.withValue(ContactsContract.Data.RAW_CONTACT_ID, aCardModel.mRawId);
                    }
                    aBuilder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE);

                    notWithYlielAllowed++;
                    aBuilder.withValue(ContactsContract.CommonDataKinds.Im.DATA, outlookEntity.mValue);
                    switch (outlookEntity.mSubtype) {
                        case 901: {
                            aBuilder.withValue(ContactsContract.CommonDataKinds.Im.PROTOCOL, ContactsContract.CommonDataKinds.Im.PROTOCOL_SKYPE);
                            aOps.add(aBuilder.build());
                            break;
                        }
                        case 902: {
                            aBuilder.withValue(ContactsContract.CommonDataKinds.Im.PROTOCOL, ContactsContract.CommonDataKinds.Im.PROTOCOL_MSN);
                            aOps.add(aBuilder.build());
                            break;
                        }
                        case 903: {
                            aBuilder.withValue(ContactsContract.CommonDataKinds.Im.PROTOCOL, ContactsContract.CommonDataKinds.Im.PROTOCOL_YAHOO);
                            aOps.add(aBuilder.build());
                            break;
                        }
                        case 904: {
                            aBuilder.withValue(ContactsContract.CommonDataKinds.Im.PROTOCOL, ContactsContract.CommonDataKinds.Im.PROTOCOL_ICQ);
                            aOps.add(aBuilder.build());
                            break;
                        }
                        case 905: {
                            aBuilder.withValue(ContactsContract.CommonDataKinds.Im.PROTOCOL, ContactsContract.CommonDataKinds.Im.PROTOCOL_QQ);
                            aOps.add(aBuilder.build());
                            break;
                        }
                        case 906: {
                            aBuilder.withValue(ContactsContract.CommonDataKinds.Im.PROTOCOL, ContactsContract.CommonDataKinds.Im.PROTOCOL_JABBER);
                            aOps.add(aBuilder.build());
                            break;
                        }
                        case 907: {
                            aBuilder.withValue(ContactsContract.CommonDataKinds.Im.PROTOCOL, ContactsContract.CommonDataKinds.Im.PROTOCOL_GOOGLE_TALK);
                            aOps.add(aBuilder.build());
                            break;
                        }
                        case 908: {
                            aBuilder.withValue(ContactsContract.CommonDataKinds.Im.PROTOCOL, ContactsContract.CommonDataKinds.Im.PROTOCOL_AIM);
                            aOps.add(aBuilder.build());
                            break;
                        }
                        // Unmatched subtypes become TYPE_OTHER with PROTOCOL_CUSTOM, using the
                        // localized Com_Other text as both the label and the custom protocol name.
                        default: {
                            aBuilder.withValue(ContactsContract.CommonDataKinds.Im.TYPE, ContactsContract.CommonDataKinds.Im.TYPE_OTHER);
                            aBuilder.withValue(ContactsContract.CommonDataKinds.Im.LABEL, sOtherAsString);
                            aBuilder.withValue(ContactsContract.CommonDataKinds.Im.PROTOCOL, ContactsContract.CommonDataKinds.Im.PROTOCOL_CUSTOM);
                            aBuilder.withValue(ContactsContract.CommonDataKinds.Im.CUSTOM_PROTOCOL, sOtherAsString);
                            aOps.add(aBuilder.build());
                            break;
                        }
                    }
                }
            }
        }

        // aExportType 0 is EXPORT_TYPE.GOOGLE, so birthdays are written only for that type. Each
        // BIRTHDAY entry becomes a TYPE_BIRTHDAY event, with its date converted by DateTimeUtil.
        if (aExportType == 0) {
            if (aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.BIRTHDAY).size() > 0) {
                Iterator<CardFieldModel> iterator = aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.BIRTHDAY).iterator();

                while (iterator.hasNext()) {
                    CardFieldModel outlookEntity = iterator.next();
                    aBuilder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
                    if (aCardModel.mType == 1) {
                        aBuilder.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, aRawContactInsertIndex);
                    } else {
                        aBuilder.withValue(ContactsContract.Data.RAW_CONTACT_ID, aCardModel.mRawId);
                    }
                    aBuilder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE);

                    notWithYlielAllowed++;
                    aBuilder.withValue(ContactsContract.CommonDataKinds.Event.START_DATE, DateTimeUtil.convertSystemContactDateToString(outlookEntity.mValue));
                    aBuilder.withValue(ContactsContract.CommonDataKinds.Event.TYPE, ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY);

                    aOps.add(aBuilder.build());
                }
            }
        }

        // Date entries are likewise Google-only: 1002 becomes an anniversary and 1003 an other
        // event. Any other subtype is counted but not added.
        if (aExportType == 0) {
            if (aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.DATE).size() > 0) {
                Iterator<CardFieldModel> iterator = aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.DATE).iterator();
                while (iterator.hasNext()) {
                    CardFieldModel outlookEntity = iterator.next();
                    aBuilder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
                    if (aCardModel.mType == 1) {
                        aBuilder.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, aRawContactInsertIndex);
                    } else {
                        aBuilder.withValue(ContactsContract.Data.RAW_CONTACT_ID, aCardModel.mRawId);
                    }
                    aBuilder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE);

                    notWithYlielAllowed++;
                    aBuilder.withValue(ContactsContract.CommonDataKinds.Event.START_DATE, DateTimeUtil.convertSystemContactDateToString(outlookEntity.mValue));

                    switch (outlookEntity.mSubtype) {
                        case 1002: {
                            aBuilder.withValue(ContactsContract.CommonDataKinds.Event.TYPE, ContactsContract.CommonDataKinds.Event.TYPE_ANNIVERSARY);
                            aOps.add(aBuilder.build());

                            break;
                        }

                        case 1003: {
                            aBuilder.withValue(ContactsContract.CommonDataKinds.Event.TYPE, ContactsContract.CommonDataKinds.Event.TYPE_OTHER);
                            aOps.add(aBuilder.build());

                            break;
                        }
                    }
                }
            }
        }

        // Company registration numbers and notes are merged into one Note row. Each non-empty
        // registration number adds its localized label, ": ", the value and a newline; the notes
        // are then appended with no separator. Example: registration 123 and notes "a" and "b"
        // give "<label>: 123\nab".
        String sNote = "";
        if (aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.COMPANY_REGISTRATION_NUMBER).size() > 0) {
            Iterator<CardFieldModel> iterator = aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.COMPANY_REGISTRATION_NUMBER).iterator();
            while (iterator.hasNext()) {
                // Combine all remark field contents into one custom string
                CardFieldModel outlookEntity = iterator.next();

                if ((outlookEntity.mValue != null) && (outlookEntity.mValue.length() > 0)) {
                    sNote += aContext.getResources().getString(R.string.Com_FieldType_CompanyRegistrationNumber) + ": ";
                    sNote += outlookEntity.mValue + "\n";
                }
            }
        }

        if (aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NOTE).size() > 0) {
            Iterator<CardFieldModel> iterator = aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NOTE).iterator();
            while (iterator.hasNext()) {
                // Combine all remark field contents into one custom string
                CardFieldModel outlookEntity = iterator.next();

                if ((outlookEntity.mValue != null) && (outlookEntity.mValue.length() > 0)) {
                    sNote += outlookEntity.mValue;
                }
            }
        }

        // Write to contacts database
        if (sNote.length() > 0) {
            // No note row is added when both field lists are empty or hold only null or empty
            // values.
            aBuilder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
            if (aCardModel.mType == 1) {
                aBuilder.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, aRawContactInsertIndex);
            } else {
                aBuilder.withValue(ContactsContract.Data.RAW_CONTACT_ID, aCardModel.mRawId);
            }
            aBuilder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE);

            notWithYlielAllowed++;
            aBuilder.withValue(ContactsContract.CommonDataKinds.Note.NOTE, sNote);
            aOps.add(aBuilder.build());
        }
        // Every path that does not throw ends here, so the caller's liDoExport is false only when
        // an exception was raised.
        return true;
    }

    /**
     * Returns the platform API level from Build.VERSION.SDK_INT. exportContactAPI compares it with
     * 14 before adding the starred-group membership.
     */
    private static int getSDKVersionNumber() {
        int sdkVersion = 0;
        try {
            sdkVersion = Integer.valueOf(android.os.Build.VERSION.SDK_INT);
        } catch (NumberFormatException e) {
            sdkVersion = 0;
        }
        return sdkVersion;
    }

    /**
     * Finds the group whose account name equals aAccountName and whose title equals
     * GroupDefs.STARRED_IN_ANDROID, and returns its _ID, or -1. Only an account type of exactly
     * com.google is searched; any other type returns -1 without a query.
     */
    private static long getGmailStarredID(Context aContext, String aAccountName, String aAccountType) {
        String[] GRPS;

        GRPS = new String[]{
                ContactsContract.Groups.ACCOUNT_TYPE,
                ContactsContract.Groups.ACCOUNT_NAME,
                ContactsContract.Groups.TITLE,
                ContactsContract.Groups._ID,
        };

        ContentResolver cr;
        long groupid = -1;
        Cursor c1;

        if (aAccountType.compareTo("com.google") == 0) {
            cr = aContext.getContentResolver();
            // Rows are ordered by account type and matched on account name and title only. The
            // first match with a non-null _ID ends the scan.
            c1 = cr.query(ContactsContract.Groups.CONTENT_URI,
                    GRPS, null, null, ContactsContract.Groups.ACCOUNT_TYPE);
            if (c1 != null) {
                while (c1.moveToNext()) {
                    if (c1.getString(1) != null) {
                        if (c1.getString(1).compareTo(aAccountName) == 0) {
                            if (c1.getString(2) != null) {
                                if (c1.getString(2).compareTo(GroupDefs.STARRED_IN_ANDROID) == 0) {
                                    if (c1.getString(3) != null) {
                                        groupid = c1.getLong(3);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                c1.close();
            }
        }
        return groupid;
    }
}
