/*
 * Checks that a note saved through the viewer's Note button is stored with the card. It also holds
 * static helpers that the other activity tests call. settleUntil runs the main looper while
 * background work finishes. modifiedBroadcast and deletedBroadcast search the broadcasts the
 * application recorded for a card ID under a given extra key. Each test starts with DBManager.init
 * and ends by closing the database.
 */
package com.zenvetia.bcr.worldcard.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.test.core.app.ApplicationProvider;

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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The note of a card: the viewer's Note button opens the note screen (request 9003), whose Save
 * writes the note into the card.
 */
@RunWith(RobolectricTestRunner.class)
public class NoteActivityTest {
    private Context mContext;

    @Before
    public void setUp() {
        mContext = ApplicationProvider.getApplicationContext();
        DBManager.init(mContext);
    }

    @After
    public void tearDown() {
        // Closes the database that DBManager.init opened in setUp.
        DatabaseBase.closeDatabase();
    }

    /** Idles the main looper until aDone holds, giving background tasks up to 10 s. */
    public static void settleUntil(java.util.function.BooleanSupplier aDone) throws InterruptedException {
        // At most 200 rounds of 50 ms gives the 10 s cap. The loop stops early once aDone holds,
        // and it never throws when time runs out, so callers must assert the condition themselves.
        for (int i = 0; i < 200 && !aDone.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // The sleep lets background threads move on between idles; idling alone only runs
            // main-thread work.
            Thread.sleep(50);
        }
        // This final idle runs whatever the last background step posted, and it also runs when
        // aDone already held before the first round.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether a com.zenvetia.update broadcast named aCardID as modified. */
    public static boolean modifiedBroadcast(String aCardID) {
        return broadcast("card_modified", aCardID);
    }

    /** Whether a com.zenvetia.update broadcast named aCardID as deleted. */
    static boolean deletedBroadcast(String aCardID) {
        return broadcast("card_deleted", aCardID);
    }

    private static boolean broadcast(String aKey, String aCardID) {
        // Robolectric records every broadcast the application sent. A match needs the update
        // action and a non-null extra under aKey that lists aCardID; any other intent is skipped.
        for (Intent intent : shadowOf((android.app.Application) ApplicationProvider.getApplicationContext()).getBroadcastIntents()) {
            String[] ids = intent.getStringArrayExtra(aKey);
            if ("com.zenvetia.update".equals(intent.getAction()) && ids != null && java.util.Arrays.asList(ids).contains(aCardID)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void noteSavedFromTheViewerIsStoredWithTheCard() throws Exception {
        CardModel card = CardViewerActivityTest.saveCard(mContext, "Alice", "Smith",
                CardViewerActivityTest.field(7, 701, "alice@example.com"));
        Activity viewer = CardViewerActivityTest.openViewer(0, card).get();

        viewer.findViewById(R.id.frameLayout_NoteButton).performClick();
        // The viewer's start-for-result is recorded rather than carried out, so the test reads the
        // intent here and builds NoteActivity from it below.
        ShadowActivity.IntentForResult opened = shadowOf(viewer).getNextStartedActivityForResult();
        assertEquals(9003, opened.requestCode);
        assertEquals(NoteActivity.class.getName(), opened.intent.getComponent().getClassName());

        final NoteActivity note = Robolectric.buildActivity(NoteActivity.class, opened.intent).setup().get();
        // Runs the work that setup posted, so the note field is in its final state before text is
        // typed into it.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) note.findViewById(R.id.editText_Note)).setText("Met at the fair");
        note.findViewById(R.id.frameLayout_SaveButton).performClick();
        // The saved card is then uploaded; its end is announced with card_modified.
        settleUntil(() -> modifiedBroadcast(card.mID));

        // settleUntil does not fail when it times out, so this assertion is the one that reports a
        // missing broadcast.
        assertTrue(modifiedBroadcast(card.mID));
        // Reads the note back from the database, not from the screen, which proves that Save wrote
        // it.
        assertEquals("Met at the fair", Card.queryCardNote(card.mID));
    }
}
