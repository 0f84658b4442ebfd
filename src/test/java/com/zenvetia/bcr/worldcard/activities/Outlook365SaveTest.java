package com.zenvetia.bcr.worldcard.activities;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zenvetia.bcr.worldcard.AppDriver;
import com.zenvetia.bcr.worldcard.managers.database.Card;
import com.zenvetia.bcr.worldcard.managers.database.DatabaseBase;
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

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** X8: the editor's and the note screen's save send the card to the signed-in Outlook 365 account. */
@RunWith(RobolectricTestRunner.class)
public class Outlook365SaveTest {

    private GraphServer mGraph;
    private AppDriver mApp;

    @Before
    public void signIn() throws Exception {
        mGraph = GraphServer.startForApp();
        PreferenceInfoManager.getInstance(RuntimeEnvironment.getApplication()).setPrivacyValue(true);
        mApp = new AppDriver().launch();
        assertTrue(mApp.log().toString(), mApp.settleUntil(() -> mApp.top() instanceof MainActivity));
    }

    @After
    public void stopGraph() {
        mGraph.stop();
        DatabaseBase.closeDatabase();
    }

    /** A card of the not-uploaded tab (group 201), opened in the viewer from the main list. */
    private CardModel openUnuploadedCard() {
        CardModel card = CardViewerActivityTest.saveCard(mApp.top(), "Alice", "Smith",
                CardViewerActivityTest.field(7, 701, "alice@example.com"));
        card.mGroups.clear();
        GroupModel group = new GroupModel();
        group.mID = 201;
        card.mGroups.add(group);
        Card.updateCompletedCard(mApp.top(), card);
        // the main list reloads on the app's update broadcast
        mApp.top().sendBroadcast(new Intent("com.zenvetia.update").putExtra("card_modified", new String[]{card.mID}));
        mApp.settle();
        mApp.tap("Alice Smith");
        assertTrue(mApp.describe(), mApp.top() instanceof CardViewerActivity);
        return card;
    }

    private static List<Integer> groups(String aCardID) {
        List<Integer> ids = new ArrayList<>();
        for (GroupModel group : Card.queryGroupsOfCard(aCardID)) {
            ids.add(group.mID);
        }
        return ids;
    }

    /** Edits the email of the viewer's card in the editor and saves. */
    private void editEmail(String aOld, String aNew) {
        CardViewerActivityTest.pickFromTopSheet(mApp.top(), 0);
        mApp.settle();
        assertTrue(mApp.describe(), mApp.top() instanceof CardEditorActivity);
        TextView email = CardViewerActivityTest.findText(mApp.top().getWindow().getDecorView(), aOld);
        email.setText(aNew);
        mApp.tap("frameLayout_SaveButton");
        assertTrue(mApp.describe(), mApp.top() instanceof CardViewerActivity);
    }

    @Test
    public void editorSaveCreatesThenUpdatesTheContactAndMovesTheCardToTheUploadedTab() {
        CardModel card = openUnuploadedCard();

        editEmail("alice@example.com", "alice@zenvetia.example");
        assertEquals(1, mGraph.getContacts().size());
        JsonObject contact = mGraph.getContacts().get(0);
        assertEquals("alice@zenvetia.example", contact.getAsJsonArray("emailAddresses").get(0).getAsJsonObject().get("address").getAsString());
        String id = contact.get("id").getAsString();
        assertEquals(id, Card.queryCompletedCard(mApp.top(), card.mID).mReserved1);
        assertEquals(List.of(200), groups(card.mID));
        assertTrue(MainActivity.mUploadedGroupCardList.stream().anyMatch(c -> c.mID.equals(card.mID)));

        editEmail("alice@zenvetia.example", "alice@office.example");
        assertEquals(1, mGraph.getContacts().size());
        assertEquals("alice@office.example", mGraph.getContact(id).getAsJsonArray("emailAddresses").get(0).getAsJsonObject().get("address").getAsString());
    }

    @Test
    public void noteSaveSendsTheCardAsAContact() throws Exception {
        CardModel card = openUnuploadedCard();

        mApp.tap("frameLayout_NoteButton");
        assertTrue(mApp.describe(), mApp.top() instanceof NoteActivity);
        ((EditText) mApp.top().findViewById(R.id.editText_Note)).setText("Met at the fair");
        // pressed without the driver's settling: the scroll-bar fade of the viewer it returns to
        // never ends under Robolectric, so the driver would wait its full 20 s
        mApp.top().findViewById(R.id.frameLayout_SaveButton).performClick();
        NoteActivityTest.settleUntil(() -> groups(card.mID).contains(200));

        assertEquals(1, mGraph.getContacts().size());
        JsonObject contact = mGraph.getContacts().get(0);
        assertEquals("Met at the fair", contact.get("personalNotes").getAsString());
        assertEquals(contact.get("id").getAsString(), Card.queryCompletedCard(mApp.top(), card.mID).mReserved1);
        assertEquals(List.of(200), groups(card.mID));
    }
}
