/*
 * Tests the card editor, opened either from the viewer's top sheet or directly on a card placed in
 * the static CardEditorActivity.mCard, against the shared database that setUp initialises and
 * tearDown closes. Cards and view lookups come from CardViewerActivityTest's helpers. A save is
 * confirmed by waiting for NoteActivityTest's modified broadcast and then reading the card back.
 * First-opening tips are read from the latest popup window Robolectric recorded for the
 * application.
 */
package com.zenvetia.bcr.worldcard.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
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
import org.robolectric.shadows.ShadowActivity;
import com.zenvetia.bcr.worldcard.defs.CardFieldDefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The card editor opened from the viewer's Edit (request 9002): a changed field is saved into the
 * card.
 */
@RunWith(RobolectricTestRunner.class)
public class CardEditorActivityTest {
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

    /** Opens the editor the way the viewer's Edit does, on aCard. */
    static CardEditorActivity editFromViewer(CardModel aCard) {
        // Position 0 of a one-card list is the card itself, so the viewer shows aCard.
        Activity viewer = CardViewerActivityTest.openViewer(0, aCard).get();
        // Item 0 of the top sheet is the one that starts the editor, as the request code check
        // confirms.
        CardViewerActivityTest.pickFromTopSheet(viewer, 0);
        ShadowActivity.IntentForResult opened = shadowOf(viewer).getNextStartedActivityForResult();
        // 9002 shows the sheet started the editor and not another screen; the editor is then built
        // from that same intent, so it receives the extras the viewer put in.
        assertEquals(9002, opened.requestCode);
        CardEditorActivity editor = Robolectric.buildActivity(CardEditorActivity.class, opened.intent).setup().get();
        // Idling runs the work posted during setup, so the fields are laid out before findText
        // looks for them.
        shadowOf(Looper.getMainLooper()).idle();
        return editor;
    }

    @Test
    public void editedFieldIsSavedIntoTheCard() throws Exception {
        CardModel card = CardViewerActivityTest.saveCard(mContext, "Alice", "Smith",
                CardViewerActivityTest.field(7, 701, "alice@example.com"));
        CardEditorActivity editor = editFromViewer(card);

        // findText only returns shown views, so the e-mail must be on screen in the editor, not
        // merely loaded.
        TextView email = CardViewerActivityTest.findText(editor.getWindow().getDecorView(), "alice@example.com");
        assertNotNull("the email is in the editor", email);
        email.setText("alice@zenvetia.example");
        editor.findViewById(R.id.frameLayout_SaveButton).performClick();
        // Waits until the modified broadcast for this card's ID has been seen, so the database
        // read below follows the save.
        NoteActivityTest.settleUntil(() -> NoteActivityTest.modifiedBroadcast(card.mID));

        CardModel saved = Card.queryCompletedCard(mContext, card.mID);
        // The card had a single e-mail, so entry 0 of the EMAIL fields is the edited one.
        assertEquals("alice@zenvetia.example", saved.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.EMAIL).get(0).mValue);
    }

    /** A new card (as from a scanned vCard) with four work e-mails opens in the editor with all four. */
    @Test
    public void newCardWithFourWorkEmailsOpensInTheEditor() {
        java.util.ArrayList<com.zenvetia.bcr.worldcard.models.card.CardFieldModel> fields = new java.util.ArrayList<>();
        for (String address : new String[] {"a@work.example", "b@work.example", "c@work.example", "d@work.example"}) {
            fields.add(CardViewerActivityTest.field(7, 701, address));
        }
        CardModel card = new CardModel(mContext);
        // The card is never inserted, so the editor can know it only through mCard.
        card.mID = com.zenvetia.bcr.worldcard.managers.CardModelManager.createUniqueID(10);
        card.mNormalizedFields = com.zenvetia.bcr.worldcard.managers.CardModelManager.createNormalizedFields(mContext, fields);
        // Set before the activity is built, since the card exists nowhere else.
        CardEditorActivity.mCard = card;

        CardEditorActivity editor = Robolectric.buildActivity(CardEditorActivity.class, new android.content.Intent(mContext, CardEditorActivity.class)
                .putExtra("card_id", card.mID).putExtra("new_mode", 4)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull("the fourth e-mail is in the editor", CardViewerActivityTest.findText(editor.getWindow().getDecorView(), "d@work.example"));
    }

    private static String titleOf(PopupWindow aTip) {
        // Reads the title from the tip's layout; a tip whose layout lacks tips_tv_title would
        // throw a NullPointerException here.
        return ((TextView) aTip.getContentView().findViewById(R.id.tips_tv_title)).getText().toString();
    }

    @Test
    public void theEditorsTipsShowOneAfterAnotherOnlyOnTheFirstOpening() {
        CardModel card = CardViewerActivityTest.saveCard(mContext, "Alice", "Smith");
        // As on a fresh install (the preference cache outlives earlier tests).
        AppPreferenceManager.getInstance().setIsFirstOpenCardEditor(mContext, true);
        // Both first-open flags go back to true, so this opening counts as the first for each tip.
        AppPreferenceManager.getInstance().setIsFirstOpenCardEditorWithAddFrontImage(mContext, true);
        android.app.Application app = ApplicationProvider.getApplicationContext();

        editFromViewer(card);
        // 200 ms of main-looper time lets delayed tip work run before the popup is read.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        // A card without images: the front-image tip, then the save tip once it is dismissed.
        PopupWindow tip = shadowOf(app).getLatestPopupWindow();
        assertEquals(mContext.getString(R.string.Tip_title_cardeditor_add_frontimage), titleOf(tip));
        tip.getContentView().findViewById(R.id.tips_btn_OK).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        tip = shadowOf(app).getLatestPopupWindow();
        // The popup read after OK and an idle must be a new, showing window carrying the save
        // title.
        assertTrue(tip.isShowing());
        assertEquals(mContext.getString(R.string.Tip_title_cardeditor_save_and_upload), titleOf(tip));
        tip.getContentView().findViewById(R.id.tips_btn_OK).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Opened again (as the viewer's Edit does): no new popup.
        Robolectric.buildActivity(CardEditorActivity.class, new android.content.Intent(mContext, CardEditorActivity.class)
                .putExtra("card_id", card.mID).putExtra("new_mode", 0)).setup();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        // Identity check: had the editor shown another tip, getLatestPopupWindow would return a
        // new window instead of the one kept above.
        assertTrue("no new tip", shadowOf(app).getLatestPopupWindow() == tip);
    }
}
