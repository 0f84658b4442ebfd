/*
 * Exercises moving cards between the app's database and the phone's contacts store, which is
 * served by FakeContactsProvider under the contacts authority. Import runs through
 * ImportContactMain, ContactListActivity and ImportContactCategory, with each screen built from
 * the intent the previous one started. Export runs either through Contact_IO directly or through
 * ExportActivity's account dialog. The assertions read rows back from the provider's raw-contact
 * and data tables, or from the Card store. setUp must open the database and register the provider
 * before any activity or Contact_IO call runs.
 */
package com.zenvetia.bcr.worldcard.exchange;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.ExpandableListView;
import android.widget.ListView;

import androidx.test.core.app.ApplicationProvider;

import com.zenvetia.bcr.worldcard.activities.ExportActivity;
import com.zenvetia.bcr.worldcard.activities.ImportContactMain;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.managers.database.Card;
import com.zenvetia.bcr.worldcard.managers.database.DatabaseBase;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.outlook365.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import com.zenvetia.bcr.worldcard.defs.CardFieldDefs;

import static com.zenvetia.bcr.worldcard.exchange.ExchangeTest.click;
import static com.zenvetia.bcr.worldcard.exchange.ExchangeTest.settleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Phone contacts in (account, group, selection, category; re-import merges) and out (account chooser). */
@RunWith(RobolectricTestRunner.class)
public class PhoneContactsTest {
    private Context mContext;
    private FakeContactsProvider mContacts;

    @Before
    public void setUp() {
        mContext = ApplicationProvider.getApplicationContext();
        // The card database has to be open before any Card query or import writes to it.
        DBManager.init(mContext);
        // Registered under ContactsContract.AUTHORITY, so every resolver call on a contacts URI in
        // these tests reaches the fake provider.
        mContacts = Robolectric.setupContentProvider(FakeContactsProvider.class, ContactsContract.AUTHORITY);
    }

    @After
    public void tearDown() {
        DatabaseBase.closeDatabase();
    }

    /**
     * Takes the intent that aFrom last started for a result, checks that it targets aClass, and
     * builds that activity with the same intent so its extras arrive; the call fails if aFrom
     * started nothing for a result.
     */
    private static <T extends Activity> T next(Activity aFrom, Class<T> aClass) {
        Intent intent = shadowOf(aFrom).getNextStartedActivityForResult().intent;
        assertEquals(aClass.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(aClass, intent).setup().get();
    }

    /** Runs the import screens: phone contacts / all contacts, select all, import into the default category. */
    private void importAllPhoneContacts() {
        ImportContactMain main = Robolectric.buildActivity(ImportContactMain.class).setup().get();
        ExpandableListView accounts = main.findViewById(R.id.accountexpand);
        // Clicks position 1 of the account list; next() below fails unless that row opened
        // ContactListActivity.
        accounts.performItemClick(null, 1, 0);
        Activity list = next(main, com.zenvetia.bcr.worldcard.activities.ContactListActivity.class);
        ListView contacts = list.findViewById(R.id.contact_listview);
        // The contact list fills in after the screen starts, so selection waits for a non-empty
        // adapter.
        settleUntil(() -> contacts.getAdapter() != null && contacts.getAdapter().getCount() > 0);
        // Select first, then import, which opens the category page.
        click(list, R.id.frameLayout_SelectButton);
        click(list, R.id.frameLayout_ImportButton);
        Activity category = next(list, com.zenvetia.bcr.worldcard.activities.ImportContactCategory.class);
        click(category, R.id.frameLayout_ImportButton);
        // The category page finishes when the import is done, so the cards exist by the time the
        // caller queries them.
        settleUntil(category::isFinishing);
    }

    private List<CardModel> cardsNamed(String aName) {
        // Lists cards with querySimpleCardList for id 1 and keeps those whose display name equals
        // aName; the size shows whether a re-import merged the contact or added a duplicate.
        return Card.querySimpleCardList(mContext, 1, false).stream()
                .filter(c -> aName.equals(c.mDisplayName)).collect(Collectors.toList());
    }

    /** A phone contact of the phone's own account becomes a card with its fields. */
    @Test
    public void phoneContactIsImportedAsACard() {
        ContentValues raw = new ContentValues();
        raw.put("display_name", "Bob Brown");
        // The provider returns the new row's URI; its last segment is the raw contact id that the
        // data rows below attach to.
        long rawID = ContentUris_parse(mContext.getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, raw));
        // Adds one structured-name, one phone and one note row to that raw contact, each with up
        // to three values.
        FakeContactsProvider.addData(mContext, rawID, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, "Bob Brown", "Bob", "Brown");
        FakeContactsProvider.addData(mContext, rawID, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "0987 654 321", "2", null);
        FakeContactsProvider.addData(mContext, rawID, ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE, "met at the fair", null, null);

        importAllPhoneContacts();
        List<CardModel> cards = cardsNamed("Bob Brown");
        assertEquals(1, cards.size());
        CardModel card = Card.queryCompletedCard(mContext, cards.get(0).mID);
        // The phone row must come back as a phone field of the new card, and the note row as a
        // note field.
        assertTrue(phones(card.mID).contains("0987 654 321"));
        assertTrue(card.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NOTE).stream().anyMatch(f -> "met at the fair".equals(f.mValue)));
        // The imported card lands in group 100.
        assertEquals(100, Card.queryGroupsOfCard(card.mID).get(0).mID);
    }

    /** A card id that no longer exists in the list does not keep the last batch from being written. */
    @Test
    public void lastBatchIsWrittenWhenAListedCardIsMissing() {
        CardModel card = ExchangeTest.saveCard(mContext, 100);
        ArrayList<String> ids = new ArrayList<String>();
        ids.add(card.mID);
        // An id with no card behind it, placed after the real one so it comes last.
        ids.add("NoSuchCard");
        // exportContact must still return 0 with the missing id in the list.
        assertEquals(0, Contact_IO.exportContact(mContext, ids, null, true));
        Cursor rawContacts = mContext.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, null, null, null, null);
        // Exactly one raw contact: the real card was written and the missing id added nothing.
        assertEquals(1, rawContacts.getCount());
        rawContacts.close();
    }

    /** A favourite exported again to its account keeps the contact's other groups beside the starred one. */
    @Test
    public void favouriteExportedAgainKeepsItsOtherGroups() {
        ContentResolver resolver = mContext.getContentResolver();
        ContentValues group = new ContentValues();
        // Both groups belong to the same account that the export below targets.
        group.put("account_name", "alice@gmail.com");
        group.put("account_type", "com.google");
        group.put("title", "Starred in Android");
        long starred = ContentUris_parse(resolver.insert(ContactsContract.Groups.CONTENT_URI, group));
        group.put("title", "Friends");
        long friends = ContentUris_parse(resolver.insert(ContactsContract.Groups.CONTENT_URI, group));
        // Saved in group 2, the group whose cards CardTest reads back through
        // queryFavoritesInOrder.
        CardModel card = ExchangeTest.saveCard(mContext, 2);
        ArrayList<String> ids = new ArrayList<String>();
        ids.add(card.mID);
        // First export to the account; the only raw contact that exists afterwards is this card's,
        // and its id is read below.
        assertEquals(0, Contact_IO.exportContactAPI(mContext, ids, "alice@gmail.com", "com.google", -1L, null, false, false));
        Cursor rawContacts = resolver.query(ContactsContract.RawContacts.CONTENT_URI, new String[] {"_id"}, null, null, null);
        assertTrue(rawContacts.moveToFirst());
        long rawID = rawContacts.getLong(0);
        rawContacts.close();
        // Adds a membership in the second group directly, as if the contact had been put there
        // outside the app.
        FakeContactsProvider.addData(mContext, rawID, ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE, String.valueOf(friends), null, null);

        // Exporting the same card again to the same account must leave that extra membership in
        // place.
        assertEquals(0, Contact_IO.exportContactAPI(mContext, ids, "alice@gmail.com", "com.google", -1L, null, false, false));
        List<String> groups = new ArrayList<String>();
        // Every group-membership row of the raw contact, read by its data1 value, which holds the
        // group id.
        Cursor data = resolver.query(ContactsContract.Data.CONTENT_URI, new String[] {"data1"}, "raw_contact_id=? AND mimetype=?",
                new String[] {String.valueOf(rawID), ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE}, null);
        while (data.moveToNext()) {
            groups.add(data.getString(0));
        }
        data.close();
        // Both the added group and the starred one must still be listed.
        assertTrue(groups.toString(), groups.contains(String.valueOf(friends)) && groups.contains(String.valueOf(starred)));
    }

    private List<String> phones(String aCardID) {
        // Reads the card again and returns the values of its phone fields.
        return Card.queryCompletedCard(mContext, aCardID).mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.PHONE).stream()
                .map(f -> f.mValue).collect(Collectors.toList());
    }

    private static long ContentUris_parse(Uri aUri) {
        // Returns the numeric id at the end of a URI returned by an insert.
        return android.content.ContentUris.parseId(aUri);
    }

    /** The export page's phone contacts row writes the cards into the chosen account; re-import merges. */
    @Test
    public void exportPageWritesCardsIntoThePhoneAccount() {
        // The account chooser lists accounts from AccountManager, so this account must exist
        // before the export page opens.
        shadowOf(AccountManager.get(mContext)).addAccount(new Account("alice@gmail.com", "com.google"));
        CardModel card = ExchangeTest.saveCard(mContext, 100);
        ArrayList<String> ids = new ArrayList<String>();
        ids.add(card.mID);
        // The export page receives the card ids the same way the share page does, as a string list
        // extra.
        Activity export = Robolectric.buildActivity(ExportActivity.class,
                new Intent(mContext, ExportActivity.class).putExtra(ExportActivity.INTENT_ID_CARD_ID_LIST, ids)).setup().get();
        click(export, R.id.linearLayout_PhoneContacts);
        // The phone-contacts row opens a dialog whose expandable list holds the accounts.
        ExpandableListView accounts = (ExpandableListView) org.robolectric.shadows.ShadowDialog.getLatestDialog()
                .findViewById(R.id.accountexpand);
        // Clicks position 1; the assertions below expect the contact in the account added above.
        accounts.performItemClick(null, 1, 0);
        // The export page finishes when the write is done, so the rows can be read straight after.
        settleUntil(export::isFinishing);

        ContentResolver resolver = mContext.getContentResolver();
        Cursor rawContacts = resolver.query(ContactsContract.RawContacts.CONTENT_URI, new String[] {"_id", "account_name"}, null, null, null);
        assertTrue(rawContacts.moveToFirst());
        assertEquals("alice@gmail.com", rawContacts.getString(1));
        String rawID = rawContacts.getString(0);
        rawContacts.close();
        List<String> values = new ArrayList<String>();
        // All data1 values of the exported raw contact; the phone and email that
        // ExchangeTest.saveCard stored must be among them.
        Cursor data = resolver.query(ContactsContract.Data.CONTENT_URI, new String[] {"data1"}, "raw_contact_id=?", new String[] {rawID}, null);
        while (data.moveToNext()) {
            values.add(data.getString(0));
        }
        data.close();
        assertTrue(values.toString(), values.contains("0912 345 678") && values.contains("alice@example.com"));

        // Importing the exported contact back merges it into the card it came from
        FakeContactsProvider.addData(mContext, Long.parseLong(rawID), ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE, "alice@home.example", "1", null);
        importAllPhoneContacts();
        List<CardModel> cards = cardsNamed("Alice Smith");
        // The re-import has to merge into the card the contact came from instead of making a
        // second one.
        assertEquals("merged into one card", 1, cards.size());
        CardModel merged = Card.queryCompletedCard(mContext, cards.get(0).mID);
        assertTrue(merged.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.EMAIL).stream().anyMatch(f -> "alice@home.example".equals(f.mValue)));
    }
}
