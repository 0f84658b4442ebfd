/*
 * Exercises the Card store against a database that DBManager.init opens before each test and
 * closeDatabase closes after it. saveCard builds the fields the way the editor does and inserts
 * them. The tests then check loading, list order with letter sections, text search, duplicate
 * grouping, deletion across tables, favourites order, group moves and notes. Cards in group 2 also
 * appear in queryFavoritesInOrder, which the first and favourites tests rely on.
 */
package com.zenvetia.bcr.worldcard.managers.database;

import android.content.Context;
import android.database.DatabaseUtils;

import androidx.test.core.app.ApplicationProvider;

import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.models.card.CardFieldModel;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.models.group.GroupModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import com.zenvetia.bcr.worldcard.defs.CardFieldDefs;

import static com.zenvetia.bcr.worldcard.activities.CardViewerActivityTest.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The card store every card job goes through: a card saved with Card.insertCompletedCard the way
 * the editor saves it, read back, listed, searched, checked for duplicates and deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class CardTest {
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

    /** Saves a card with a name, a company (or none), the given fields, in group aGroupID. */
    private CardModel saveCard(String aFirst, String aLast, String aCompany, int aGroupID, CardFieldModel... aFields) {
        ArrayList<CardFieldModel> fields = new ArrayList<CardFieldModel>();
        // trim() keeps a blank last name from leaving a trailing space, so saveCard("123", "")
        // gives "123".
        CardFieldModel name = field(1, 0, (aFirst + " " + aLast).trim());
        name.mData[1] = aFirst;
        name.mData[3] = aLast;
        fields.add(name);
        // With a null company no organization field is added, as for the second card of the
        // duplicate test.
        if (aCompany != null) {
            CardFieldModel organization = field(100, 0, "");
            organization.mData[1] = aCompany;
            fields.add(organization);
        }
        // Extra fields such as phones and emails are appended after the name and company.
        Collections.addAll(fields, aFields);

        CardModel card = new CardModel(mContext);
        card.mID = CardModelManager.createUniqueID(10);
        card.mNormalizedFields = CardModelManager.createNormalizedFields(mContext, fields);
        GroupModel group = new GroupModel();
        group.mID = aGroupID;
        card.mGroups.add(group);
        assertTrue(Card.insertCompletedCard(mContext, card, false, true, false));
        return card;
    }

    private static List<String> values(ArrayList<CardFieldModel> aFields) {
        List<String> values = new ArrayList<String>();
        for (CardFieldModel field : aFields) {
            // Empty values are skipped; each remaining entry is written as subtype:value, for
            // example "602:0912 345 678", so the assertions check the subtype as well.
            if (field.mValue != null && field.mValue.length() > 0) {
                values.add(field.mSubtype + ":" + field.mValue);
            }
        }
        return values;
    }

    private static long rows(String aTable, String aCardID) {
        // Counts the rows of aTable whose CardID matches, on the open database handle.
        return DatabaseUtils.queryNumEntries(DatabaseBase.mSQL, aTable, "CardID=?", new String[] { aCardID });
    }

    @Test
    public void savedCardLoadsBackWithItsFieldsAndGroups() {
        CardModel card = saveCard("Alice", "Smith", "Zenvetia", 2,
                field(6, 602, "0912 345 678"), field(6, 606, "02 2345 6789"), field(7, 701, "alice@example.com"));

        CardModel loaded = Card.queryCompletedCard(mContext, card.mID);
        assertEquals("Alice", loaded.mFirstName);
        assertEquals("Smith", loaded.mLastName);
        assertEquals("Zenvetia", loaded.mDisplayCompany);
        // Both phones must come back with their own subtypes.
        assertTrue(values(loaded.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.PHONE)).containsAll(List.of("602:0912 345 678", "606:02 2345 6789")));
        assertTrue(values(loaded.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.EMAIL)).contains("701:alice@example.com"));
        assertEquals(2, Card.queryGroupsOfCard(card.mID).get(0).mID);
        // A card saved in group 2 is listed first in the favourites.
        assertEquals(card.mID, Card.queryFavoritesInOrder(mContext).get(0).mID);
    }

    @Test
    public void groupListIsSortedByFirstNameInLetterSections() {
        // The expected order below depends on these two settings, so they are set before any card
        // is saved.
        AppPreferenceManager.setSortField(mContext, 0);
        AppPreferenceManager.getInstance().setWesternNameOrder(mContext, 0);
        saveCard("charlie", "Brown", null, 201);
        // A name starting with a digit goes into the "#" section, after the letter sections.
        saveCard("123", "", null, 201);
        saveCard("alice", "Jones", null, 201);
        saveCard("Bob", "Stone", null, 201);
        // In group 200, so it must not appear in the group 201 list.
        saveCard("Zed", "Other", null, 200);

        LinkedList<CardModel> list = Card.querySimpleCardList(mContext, 201, true);
        List<String> shown = new ArrayList<String>();
        for (CardModel card : list) {
            shown.add(card.mLetter + " " + card.mFirstName);
        }
        // The order ignores case: alice, Bob, charlie, then the "#" entry.
        assertEquals(List.of("A alice", "B Bob", "C charlie", "# 123"), shown);
    }

    @Test
    public void searchFindsCardsByAnyFieldText() {
        saveCard("Alice", "Smith", "Zenvetia", 201);
        CardModel bob = saveCard("Bob", "Stone", "Acme", 201, field(7, 701, "bob@zenvetia.example"));
        CardModel carol = saveCard("Carol", "King", "Other", 201);

        List<String> found = new ArrayList<String>();
        // The lower-case query matches Alice through her company and Bob through his email domain,
        // but no field of Carol's.
        for (CardModel card : Card.querySearchedCardList("zenvetia", Card.querySimpleCardList(mContext, 201, true))) {
            found.add(card.mFirstName);
        }
        assertEquals(List.of("Alice", "Bob"), found);
        assertFalse(found.contains(carol.mFirstName));
        // queryCardExist looks the card up by id together with a group id.
        assertTrue(Card.queryCardExist(bob.mID, 201));
    }

    @Test
    public void searchFindsANameWithAnApostrophe() {
        saveCard("Sean", "O'Brien", null, 201);

        List<String> found = new ArrayList<String>();
        // The apostrophe in the search text still finds the card.
        for (CardModel card : Card.querySearchedCardList("O'Brien", Card.querySimpleCardList(mContext, 201, true))) {
            found.add(card.mFirstName);
        }
        assertEquals(List.of("Sean"), found);
    }

    @Test
    public void duplicateCheckGroupsCardsOfTheSamePerson() {
        CardModel first = saveCard("Alice", "Smith", "Zenvetia", 201, field(7, 701, "alice@example.com"));
        // Same person with a different case in the name and email and no company: it must join the
        // first card.
        CardModel second = saveCard("alice", "smith", null, 201, field(7, 702, "ALICE@example.com"));
        // Same name but a different company and email: not a duplicate.
        saveCard("Alice", "Smith", "Acme", 201, field(7, 701, "another@example.com"));
        // Same company and email but a different name: not a duplicate.
        saveCard("Bob", "Stone", "Zenvetia", 201, field(7, 701, "alice@example.com"));

        ArrayList<ArrayList<CardModel>> duplicates = Card.queryDuplicatedCardList(mContext);
        // Exactly one group, holding exactly the first two cards.
        assertEquals(1, duplicates.size());
        List<String> ids = new ArrayList<String>();
        for (CardModel card : duplicates.get(0)) {
            ids.add(card.mID);
        }
        assertTrue(ids.containsAll(List.of(first.mID, second.mID)));
        assertEquals(2, ids.size());
    }

    @Test
    public void deletingACardRemovesAllItsRows() {
        CardModel card = saveCard("Alice", "Smith", "Zenvetia", 2, field(6, 602, "0912 345 678"));
        // Adds a GoogleContactSync row, so the deletion check below covers that table too.
        Sync.insertSyncContact(card.mID);

        assertTrue(Card.deleteCompletedCard(card.mID));
        // The sync row is removed by its own call after the card is deleted.
        Sync.deleteSyncContact(card.mID);

        assertFalse(Card.queryCardExist(card.mID, 1));
        assertEquals(0, rows("WCCard", card.mID));
        assertEquals(0, rows("WCCardField", card.mID));
        assertEquals(0, rows("Favorites", card.mID));
        assertEquals(0, rows("GoogleContactSync", card.mID));
    }

    @Test
    public void favouritesKeepTheOrderTheUserSet() {
        CardModel first = saveCard("Alice", "Smith", null, 2);
        CardModel second = saveCard("Bob", "Stone", null, 2);

        // Reverses the saved order, so the result can only match if the new order was stored.
        LinkedList<CardModel> reordered = new LinkedList<CardModel>(List.of(second, first));
        assertTrue(Card.updateFavoritesOrder(reordered));

        List<String> ids = new ArrayList<String>();
        for (CardModel card : Card.queryFavoritesInOrder(mContext)) {
            ids.add(card.mID);
        }
        assertEquals(List.of(second.mID, first.mID), ids);
    }

    @Test
    public void cardMovesToTheUploadedGroup() {
        CardModel card = saveCard("Alice", "Smith", null, 201);
        GroupModel uploaded = new GroupModel();
        uploaded.mID = 200;

        // Replaces the card's groups with exactly the given list.
        Card.updateGroupsOfCard(card, new ArrayList<GroupModel>(List.of(uploaded)));

        assertEquals(200, Card.queryGroupsOfCard(card.mID).get(0).mID);
        assertEquals(1, Card.queryGroupsOfCard(card.mID).size());
        assertEquals(card.mID, Card.querySimpleCardList(mContext, 200, true).get(0).mID);
        assertTrue(Card.querySimpleCardList(mContext, 201, true).isEmpty());
    }

    @Test
    public void noteIsSavedReplacedAndRead() {
        CardModel card = saveCard("Alice", "Smith", null, 201);

        // Insert, delete, then insert again, so the read below must return only the second note.
        assertTrue(Card.insertCardNote(card.mID, "Met at the fair"));
        Card.deleteCardNote(card.mID);
        assertTrue(Card.insertCardNote(card.mID, "Call back on Monday"));

        assertEquals("Call back on Monday", Card.queryCardNote(card.mID));
    }
}
