/*
 * Tests the card viewer and provides helpers that other test classes reuse to build fields, save
 * named cards in group 200, open the viewer as the main list does, find shown text, climb to a
 * clickable view, pick from the Other button's sheet and write a JPEG. Each test saves cards,
 * opens the viewer on them, taps something and checks the intent started, the database rows, the
 * files or the broadcast that results. setUp initialises DBManager and tearDown closes the shared
 * database, so each test works on an opened store.
 */
package com.zenvetia.bcr.worldcard.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.GridView;
import android.widget.PopupWindow;

import androidx.test.core.app.ApplicationProvider;

import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.managers.ImageManager;
import com.zenvetia.bcr.worldcard.managers.database.Card;
import com.zenvetia.bcr.worldcard.managers.database.DatabaseBase;
import com.zenvetia.bcr.worldcard.models.card.CardFieldModel;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.models.group.GroupModel;
import com.zenvetia.bcr.worldcard.outlook365.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The card viewer as the card lists open it: the list in CardViewerActivity.mCustomSimpleCardList,
 * the tapped position in the intent.
 */
@RunWith(RobolectricTestRunner.class)
public class CardViewerActivityTest {
    private Context mContext;

    @Before
    public void setUp() {
        mContext = ApplicationProvider.getApplicationContext();
        DBManager.init(mContext);
    }

    @After
    public void tearDown() {
        DatabaseBase.closeDatabase();
    }

    /**
     * Only type, subtype and main value are set; callers fill mData themselves where a field needs
     * parts, as the name, address and company do.
     */
    public static CardFieldModel field(int aType, int aSubtype, String aValue) {
        CardFieldModel field = new CardFieldModel();
        field.mType = aType;
        field.mSubtype = aSubtype;
        field.mValue = aValue;
        return field;
    }

    /** Saves a card named aFirst aLast with the given fields in the uploaded group (200), as the editor does. */
    public static CardModel saveCard(Context aContext, String aFirst, String aLast, CardFieldModel... aFields) {
        ArrayList<CardFieldModel> fields = new ArrayList<CardFieldModel>();
        // The name field (type 1) comes first; its value is the full name, and mData[1] and
        // mData[3] hold the first and last names.
        CardFieldModel name = field(1, 0, aFirst + " " + aLast);
        name.mData[1] = aFirst;
        name.mData[3] = aLast;
        fields.add(name);
        for (CardFieldModel f : aFields) {
            fields.add(f);
        }
        CardModel card = new CardModel(aContext);
        // The same ID is used below to read the stored card back.
        card.mID = CardModelManager.createUniqueID(10);
        card.mNormalizedFields = CardModelManager.createNormalizedFields(aContext, fields);
        GroupModel group = new GroupModel();
        // Group 200 is the group of the main screen's uploaded tab, the one
        // querySimpleCardList(..., 200, ...) reads.
        group.mID = 200;
        card.mGroups.add(group);
        Card.insertCompletedCard(aContext, card, false, true, false);
        // Returns the card as read from the database rather than the object built here, so callers
        // see the stored values.
        return Card.queryCompletedCard(aContext, card.mID);
    }

    /** Opens the viewer on aCards at aPosition, as the main list does. */
    public static ActivityController<CardViewerActivity> openViewer(int aPosition, CardModel... aCards) {
        // Clearing first matters: the list is static and still holds the cards of the previous
        // call or test.
        CardViewerActivity.mCustomSimpleCardList.clear();
        for (CardModel card : aCards) {
            CardViewerActivity.mCustomSimpleCardList.add(card);
        }
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), CardViewerActivity.class)
                .putExtra(CardViewerActivity.INTENT_ID_QUERY_LIST_TYPE, CardViewerActivity.QUERY_LIST_TYPE.NORMAL)
                .putExtra(CardViewerActivity.INTENT_ID_CLICK_POSITION, aPosition);
        ActivityController<CardViewerActivity> controller = Robolectric.buildActivity(CardViewerActivity.class, intent).setup();
        // frames pass until the pager has laid out and added the shown card's page
        for (int i = 0; i < 100 && controller.get().findViewById(R.id.frameLayout_NoteButton) == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            java.util.concurrent.locks.LockSupport.parkNanos(20_000_000L);
        }
        return controller;
    }

    /** The shown view whose text is aText, or null. */
    public static TextView findText(View aRoot, String aText) {
        // contentEquals compares with the CharSequence directly; isShown skips views that are
        // hidden themselves or through an ancestor.
        if (aRoot instanceof TextView && aText.contentEquals(((TextView) aRoot).getText()) && aRoot.isShown()) {
            return (TextView) aRoot;
        }
        if (aRoot instanceof ViewGroup) {
            // The search is depth-first in child order, and the first match wins.
            for (int i = 0; i < ((ViewGroup) aRoot).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) aRoot).getChildAt(i), aText);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The nearest clickable view holding aView. */
    static View clickableOf(View aView) {
        View view = aView;
        // Climbs parents until one is clickable, so it needs a clickable ancestor; the view itself
        // is returned if it is already clickable.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        return view;
    }

    @Test
    public void tappingAPhoneOfTheShownCardCallsIt() {
        CardModel other = saveCard(mContext, "Bob", "Jones", field(6, 602, "0911 111 111"));
        CardModel card = saveCard(mContext, "Alice", "Smith", field(6, 602, "0912 345 678"));
        // Position 1 of [other, card] shows Alice, so only her number should be found and dialled.
        Activity viewer = openViewer(1, other, card).get();

        TextView phone = findText(viewer.getWindow().getDecorView(), "0912 345 678");
        assertNotNull("the phone of the tapped card is listed", phone);
        clickableOf(phone).performClick();

        Intent call = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The number goes into the tel: URI as written, spaces kept.
        assertEquals("tel:0912 345 678", call.getDataString());
    }

    @Test
    public void tappingAnAddressWithASuiteSignSearchesTheWholeAddress() {
        // Type 3 is an address whose text lives in mData[0]; the main value is left empty.
        CardFieldModel address = field(3, 301, "");
        address.mData[0] = "1 Main St #5";
        CardModel card = saveCard(mContext, "Alice", "Smith", address);
        Activity viewer = openViewer(0, card).get();

        TextView shown = findText(viewer.getWindow().getDecorView(), "1 Main St #5");
        assertNotNull("the address of the card is listed", shown);
        clickableOf(shown).performClick();

        // The viewer starts an intent whose EXTRA_INTENT holds the map intent.
        Intent map = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // If # were read as a URI fragment the scheme-specific part would end at "1 Main St ";
        // getting "0,0?q=1 Main St #5" shows the whole address stayed in the query.
        assertEquals("0,0?q=1 Main St #5", map.getData().getSchemeSpecificPart());
    }

    /** Opens the top sheet with the Other button and picks item aPosition. */
    public static void pickFromTopSheet(Activity aViewer, int aPosition) {
        // Other opens a popup sheet; idling lets it show before getLatestPopupWindow reads it.
        aViewer.findViewById(R.id.frameLayout_OtherButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow sheet = shadowOf((android.app.Application) ApplicationProvider.getApplicationContext()).getLatestPopupWindow();
        GridView items = sheet.getContentView().findViewById(R.id.gridView_Items);
        // The click passes a null view and an ID equal to the position; on the card viewer 0 leads
        // to the editor, 1 to the contacts dialog and 3 to the delete dialog, and on the
        // cover-flow viewer 2 leads to sharing, as the tests show.
        items.performItemClick(null, aPosition, aPosition);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static File writeImage(String aPath) throws IOException {
        File file = new File(aPath);
        // mkdirs makes the image folder if needed; its result is not checked.
        file.getParentFile().mkdirs();
        // A 320 by 200 solid blue bitmap, written as JPEG at quality 90; the deletion test only
        // needs a file to exist at the path.
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(320, 200, android.graphics.Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(android.graphics.Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    @Test
    public void deletingTheShownCardRemovesItsRowsAndImages() throws IOException {
        CardModel card = saveCard(mContext, "Alice", "Smith", field(7, 701, "alice@example.com"));
        // The file sits where ImageManager places this card's image, so the delete must find and
        // remove it.
        File front = writeImage(ImageManager.getCardImagePath(card.mID, true));
        Activity viewer = openViewer(0, card).get();

        pickFromTopSheet(viewer, 3);
        // Item 3 asks for confirmation; the positive button of the latest alert dialog confirms
        // it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(Card.queryCardExist(card.mID, 1));
        assertFalse(front.exists());
        assertTrue(viewer.isFinishing());
        // NoteActivityTest reports whether the deleted broadcast carried this card's ID.
        assertTrue(NoteActivityTest.deletedBroadcast(card.mID));
    }

    @Test
    public void savingTheShownCardToContactsWritesItIntoTheChosenAccount() {
        // FakeContactsProvider is registered under the contacts authority, so the app's contact
        // writes land in its mDb.
        com.zenvetia.bcr.worldcard.exchange.FakeContactsProvider contacts = Robolectric.setupContentProvider(
                com.zenvetia.bcr.worldcard.exchange.FakeContactsProvider.class, android.provider.ContactsContract.AUTHORITY);
        // The shadowed AccountManager holds one Google account for the dialog to offer.
        shadowOf(android.accounts.AccountManager.get(mContext)).addAccount(new android.accounts.Account("alice@gmail.com", "com.google"));
        CardModel card = saveCard(mContext, "Alice", "Smith", field(6, 602, "0912 345 678"));
        Activity viewer = openViewer(0, card).get();

        pickFromTopSheet(viewer, 1);
        android.widget.ExpandableListView accounts = (android.widget.ExpandableListView)
                org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.accountexpand);
        accounts.performItemClick(null, 1, 0);
        shadowOf(Looper.getMainLooper()).idle();

        // Joins raw contacts with their data rows to find which account the number was stored
        // under.
        android.database.Cursor rows = contacts.mDb.rawQuery("SELECT r.account_name, d.data1 FROM raw_contacts r"
                + " JOIN data d ON d.raw_contact_id = r._id WHERE d.data1 = ?", new String[] { "0912 345 678" });
        assertTrue("the phone is in the chosen account", rows.moveToFirst());
        assertEquals("alice@gmail.com", rows.getString(0));
        rows.close();
    }

    @Test
    public void translationViewShowsTheCardInTheSystemLanguage() throws Exception {
        // Started before the viewer is built, so the translation has a server to reach.
        com.zenvetia.standins.TranslationServer.start();
        // Type 100 is the company field here, with its text in mData[1].
        CardFieldModel company = field(100, 0, "");
        company.mData[1] = "Vertrieb Firma";
        CardModel card = saveCard(mContext, "Alice", "Smith", company);
        // Filled directly because the TRANSLATE intent below carries no click position.
        CardViewerActivity.mCustomSimpleCardList.clear();
        CardViewerActivity.mCustomSimpleCardList.add(card);
        Activity viewer = Robolectric.buildActivity(CardViewerActivity.class,
                new Intent(mContext, CardViewerActivity.class)
                        .putExtra(CardViewerActivity.INTENT_ID_QUERY_LIST_TYPE, CardViewerActivity.QUERY_LIST_TYPE.TRANSLATE))
                .setup().get();
        // The system language here is English.
        NoteActivityTest.settleUntil(() -> findText(viewer.getWindow().getDecorView(), "sales company") != null);

        assertNotNull("the company is shown translated", findText(viewer.getWindow().getDecorView(), "sales company"));
    }
}
