/*
 * Checks that a card reaches the contact server mGraph as a contact when it is sent from the share
 * page, saved in the editor, or given a note, driving the real screens through AppDriver under
 * Robolectric. Each test first stores one card in group 201 with saveCard. It then reads back the
 * server's contacts and the card's database row, expecting the contact id in mReserved1 and the
 * card moved from group 201 to 200. signIn must run first so the server is up and the main screen
 * is on top. stopGraph resets the static tab index and closes the database between tests.
 */
package com.zenvetia.bcr.worldcard.exchange;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zenvetia.bcr.worldcard.AppDriver;
import com.zenvetia.bcr.worldcard.activities.CardEditorActivity;
import com.zenvetia.bcr.worldcard.activities.CardViewerActivity;
import com.zenvetia.bcr.worldcard.activities.CardViewerActivityTest;
import com.zenvetia.bcr.worldcard.activities.MainActivity;
import com.zenvetia.bcr.worldcard.activities.NoteActivity;
import com.zenvetia.bcr.worldcard.activities.NoteActivityTest;
import com.zenvetia.bcr.worldcard.activities.PromotionAdActivityTest;
import com.zenvetia.bcr.worldcard.activities.ShareActivity;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.ImageManager;
import com.zenvetia.bcr.worldcard.managers.database.Card;
import com.zenvetia.bcr.worldcard.managers.database.DatabaseBase;
import com.zenvetia.bcr.worldcard.models.card.CardFieldModel;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.models.group.GroupModel;
import com.zenvetia.bcr.worldcard.outlook365.R;
import com.zenvetia.ppbasicsupport.PreferenceInfoManager;
import com.zenvetia.standins.GraphServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * Cards sent from the share page, or saved in the editor or the note screen, become contacts of
 * the signed-in Outlook 365 account.
 */
@RunWith(RobolectricTestRunner.class)
public class Outlook365ExportTest {

    /**
     * Started in signIn and stopped in stopGraph; the assertions that count exactly one contact
     * assume nothing is left on it from an earlier test.
     */
    private GraphServer mGraph;
    /**
     * top() is the foreground activity; log() and describe() supply the failure messages when a
     * wait or a screen check fails.
     */
    private AppDriver mApp;

    @Before
    public void signIn() throws Exception {
        // The server is started before the app launches, so the app can reach it from its first
        // screen.
        mGraph = GraphServer.startForApp();
        // Both preferences are written before launch, and the launch below then has to settle on
        // MainActivity.
        PreferenceInfoManager.getInstance(RuntimeEnvironment.getApplication()).setPrivacyValue(true);
        PromotionAdActivityTest.shownToday(RuntimeEnvironment.getApplication());
        mApp = new AppDriver().launch();
        // settleUntil returns false if the condition never holds, and the driver's log becomes the
        // failure message.
        assertTrue(mApp.log().toString(), mApp.settleUntil(() -> mApp.top() instanceof MainActivity));
    }

    @After
    public void stopGraph() {
        mGraph.stop();
        MainActivity.mSlidingTabPosition = 0; // the tab tapped stays in the static, for the next test's main screen
        // Closes the database the app opened, so no handle stays open into the next test.
        DatabaseBase.closeDatabase();
    }

    /** Saves a card of the not-uploaded tab (group 201). */
    private CardModel saveCard(String aFirst, String aLast, String aCompany, String aEmail) {
        // The card is inserted straight into the database rather than through the editor, with the
        // current top activity as its Context.
        Activity main = mApp.top();
        ArrayList<CardFieldModel> fields = new ArrayList<>();
        CardFieldModel name = new CardFieldModel();
        name.mType = 1;
        // mValue holds the joined name, for example "Alice Smith", which openFromMainList later
        // taps by its text; the parts in mData[1] and mData[3] are what the first test reads back
        // as givenName and surname.
        name.mValue = aFirst + " " + aLast;
        name.mData[1] = aFirst;
        name.mData[3] = aLast;
        fields.add(name);
        CardFieldModel company = new CardFieldModel();
        company.mType = 100;
        // The company name travels in mData[1] with an empty mValue, and the first test reads it
        // back as companyName.
        company.mValue = "";
        company.mData[1] = aCompany;
        fields.add(company);
        CardFieldModel email = new CardFieldModel();
        email.mType = 7;
        email.mSubtype = 701;
        email.mValue = aEmail;
        fields.add(email);
        CardModel card = new CardModel(main);
        // The id is the key that sendToOutlook passes to the share page and that every later query
        // uses to find the card.
        card.mID = CardModelManager.createUniqueID(10);
        card.mNormalizedFields = CardModelManager.createNormalizedFields(main, fields);
        GroupModel group = new GroupModel();
        // The tests start every card in group 201 and check that the export moves it out.
        group.mID = 201;
        card.mGroups.add(group);
        // A failed insert stops the test here instead of at a later, less clear query.
        assertTrue(Card.insertCompletedCard(main, card, false, true, false));
        return card;
    }

    /** Opens the share page for the card, picks the Office 365 row and presses send. */
    private void sendToOutlook(CardModel aCard) {
        // The share page takes a list of card ids; this one-element list shares only this card.
        ArrayList<String> ids = new ArrayList<>();
        ids.add(aCard.mID);
        mApp.top().startActivity(new Intent(mApp.top(), ShareActivity.class)
                .putStringArrayListExtra(ShareActivity.INTENT_ID_CARD_ID_LIST, ids));
        // Waits for the share page to be on top before its rows are tapped.
        mApp.settleUntil(() -> mApp.top() instanceof ShareActivity);
        // Taps by visible row text, then by view id name.
        mApp.tap("Office 365");
        mApp.tap("frameLayout_ActionButton");
        // The share page returns to MainActivity once the send is done, so the tests can read
        // mGraph as soon as this method returns.
        assertTrue(mApp.log().toString(), mApp.settleUntil(() -> mApp.top() instanceof MainActivity));
    }

    /**
     * Turns the card's groups into their numeric ids, so the tests can check membership in 200 and
     * 201 directly.
     */
    private static List<Integer> groups(String aCardID) {
        List<Integer> ids = new ArrayList<>();
        for (GroupModel group : Card.queryGroupsOfCard(aCardID)) {
            ids.add(group.mID);
        }
        return ids;
    }

    @Test
    public void sentCardBecomesAContactAndMovesToTheUploadedTab() {
        CardModel card = saveCard("Alice", "Smith", "Zenvetia", "alice@example.com");

        // A single send should produce exactly one contact carrying the name, company and email
        // from saveCard.
        sendToOutlook(card);

        List<JsonObject> contacts = mGraph.getContacts();
        assertEquals(1, contacts.size());
        JsonObject contact = contacts.get(0);
        assertEquals("Alice", contact.get("givenName").getAsString());
        assertEquals("Smith", contact.get("surname").getAsString());
        assertEquals("Zenvetia", contact.get("companyName").getAsString());
        assertEquals("alice@example.com", contact.getAsJsonArray("emailAddresses").get(0).getAsJsonObject().get("address").getAsString());
        // The server's contact id is stored in the card's mReserved1; a later send uses it to find
        // the same contact.
        assertEquals(contact.get("id").getAsString(), Card.queryCompletedCard(mApp.top(), card.mID).mReserved1);
        // After the export the card must be in group 200 and no longer in group 201.
        assertTrue(groups(card.mID).contains(200));
        assertFalse(groups(card.mID).contains(201));
    }

    @Test
    public void sendingAgainUpdatesTheContactOrRecreatesADeletedOne() throws Exception {
        CardModel card = saveCard("Bob", "Stone", "Acme", "bob@example.com");
        sendToOutlook(card);
        // Kept to show that the second send updates this contact instead of creating another.
        String firstId = mGraph.getContacts().get(0).get("id").getAsString();
        // a real JPEG: the main list behind the share page decodes the card's pictures
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        // A 4x4 bitmap compressed at quality 90 gives valid JPEG bytes; the same bytes are
        // compared with the server's copy below.
        android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, jpeg);
        byte[] photo = jpeg.toByteArray();
        // The file goes where getProfileImagePath points for this card id; mkdirs creates the
        // folder in case it does not exist yet.
        File photoFile = new File(ImageManager.getProfileImagePath(card.mID));
        photoFile.getParentFile().mkdirs();
        Files.write(photoFile.toPath(), photo);

        // Second send: still one contact and the same id in mReserved1, so the contact was
        // updated, and the new profile photo was uploaded with it.
        sendToOutlook(card);
        assertEquals(1, mGraph.getContacts().size());
        assertEquals(firstId, Card.queryCompletedCard(mApp.top(), card.mID).mReserved1);
        assertArrayEquals(photo, mGraph.getPhoto(firstId));

        // Removed on the server only, so mReserved1 still holds the old id.
        mGraph.deleteContact(firstId);
        // This send cannot find a contact under the stored id, so it must create one and store the
        // new id, which differs from firstId.
        sendToOutlook(card);
        assertEquals(1, mGraph.getContacts().size());
        String newId = mGraph.getContacts().get(0).get("id").getAsString();
        assertNotEquals(firstId, newId);
        assertEquals(newId, Card.queryCompletedCard(mApp.top(), card.mID).mReserved1);
    }

    /** Opens the card shown as aName in the viewer from the main list, as a tap does. */
    private void openFromMainList(CardModel aCard, String aName) {
        // the main list reloads on the app's update broadcast
        mApp.top().sendBroadcast(new Intent("com.zenvetia.update").putExtra("card_modified", new String[]{aCard.mID}));
        // Lets the reload triggered by the broadcast finish before the tab is tapped.
        mApp.settle();
        // The freshly saved card is listed under the not-uploaded tab, so that tab is opened
        // before the name is tapped.
        mApp.tap("tips_cardholder_slidingtab_unuploaded");
        // aName must match the list text, which is the mValue that saveCard built.
        mApp.tap(aName);
        assertTrue(mApp.describe(), mApp.top() instanceof CardViewerActivity);
    }

    /** Edits the email of the viewer's card in the editor and saves. */
    private void editEmail(String aOld, String aNew) {
        // Entry 0 of the viewer's top sheet opens the editor, which the next assertion checks.
        CardViewerActivityTest.pickFromTopSheet(mApp.top(), 0);
        mApp.settle();
        assertTrue(mApp.describe(), mApp.top() instanceof CardEditorActivity);
        // Finds the view that shows the old address and replaces its text, as typing would.
        TextView email = CardViewerActivityTest.findText(mApp.top().getWindow().getDecorView(), aOld);
        email.setText(aNew);
        // The save returns to the viewer, and the export runs as part of it, since the caller
        // checks the server right afterwards.
        mApp.tap("frameLayout_SaveButton");
        assertTrue(mApp.describe(), mApp.top() instanceof CardViewerActivity);
    }

    @Test
    public void editorSaveCreatesThenUpdatesTheContactAndMovesTheCardToTheUploadedTab() {
        CardModel card = saveCard("Alice", "Smith", "Zenvetia", "alice@example.com");
        openFromMainList(card, "Alice Smith");

        // The first save from the editor creates the contact, because mReserved1 is still unset.
        editEmail("alice@example.com", "alice@zenvetia.example");
        assertEquals(1, mGraph.getContacts().size());
        JsonObject contact = mGraph.getContacts().get(0);
        assertEquals("alice@zenvetia.example", contact.getAsJsonArray("emailAddresses").get(0).getAsJsonObject().get("address").getAsString());
        String id = contact.get("id").getAsString();
        assertEquals(id, Card.queryCompletedCard(mApp.top(), card.mID).mReserved1);
        // Exactly [200]: the card joined the uploaded group and left 201.
        assertEquals(List.of(200), groups(card.mID));
        // The main screen's static list for the uploaded tab must already include the card, with
        // no reload needed.
        assertTrue(MainActivity.mUploadedGroupCardList.stream().anyMatch(c -> c.mID.equals(card.mID)));

        // The second save must reuse the id from the first, so the count stays at 1 and only the
        // address changes.
        editEmail("alice@zenvetia.example", "alice@office.example");
        assertEquals(1, mGraph.getContacts().size());
        assertEquals("alice@office.example", mGraph.getContact(id).getAsJsonArray("emailAddresses").get(0).getAsJsonObject().get("address").getAsString());
    }

    @Test
    public void noteSaveSendsTheCardAsAContact() throws Exception {
        CardModel card = saveCard("Alice", "Smith", "Zenvetia", "alice@example.com");
        openFromMainList(card, "Alice Smith");

        // Opens the note screen from the viewer.
        mApp.tap("frameLayout_NoteButton");
        assertTrue(mApp.describe(), mApp.top() instanceof NoteActivity);
        ((EditText) mApp.top().findViewById(R.id.editText_Note)).setText("Met at the fair");
        // pressed without the driver's settling: the scroll-bar fade of the viewer it returns to
        // never ends under Robolectric, so the driver would wait its full 20 s
        mApp.top().findViewById(R.id.frameLayout_SaveButton).performClick();
        // The move to group 200 is what the wait looks for, as a sign that the export triggered by
        // the note save has finished.
        NoteActivityTest.settleUntil(() -> groups(card.mID).contains(200));

        assertEquals(1, mGraph.getContacts().size());
        JsonObject contact = mGraph.getContacts().get(0);
        // The note text is sent as the contact's personalNotes.
        assertEquals("Met at the fair", contact.get("personalNotes").getAsString());
        assertEquals(contact.get("id").getAsString(), Card.queryCompletedCard(mApp.top(), card.mID).mReserved1);
        assertEquals(List.of(200), groups(card.mID));
    }
}
