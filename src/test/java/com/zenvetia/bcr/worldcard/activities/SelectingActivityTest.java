/*
 * Tests the multi-select screen over three stored cards. setUp saves the cards and assigns the
 * static SelectingActivity.mSelectingCardList before any activity is built. open builds the screen
 * with a click_position extra and lets background work finish. One test selects all and deletes,
 * then checks the database, the broadcast, and the result. The other checks that the ticked rows
 * survive a recreate.
 */
package com.zenvetia.bcr.worldcard.activities;

import static com.zenvetia.bcr.worldcard.activities.UnverifiedContactsActivityTest.row;
import static com.zenvetia.bcr.worldcard.activities.UnverifiedContactsActivityTest.saveCard;
import static com.zenvetia.bcr.worldcard.activities.UnverifiedContactsActivityTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.managers.database.Card;
import com.zenvetia.bcr.worldcard.managers.database.DatabaseBase;
import com.zenvetia.bcr.worldcard.outlook365.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SelectingActivityTest {
    private final Application mContext = ApplicationProvider.getApplicationContext();

    @Before
    public void setUp() {
        DBManager.init(mContext);
        saveCard(mContext, "Ada", 100);
        saveCard(mContext, "Bob", 100);
        saveCard(mContext, "Cy", 100);
        // Set before open builds the activity, so each test starts from the three cards just
        // saved.
        SelectingActivity.mSelectingCardList = Card.querySimpleCardList(mContext, 1, true);
    }

    @After
    public void tearDown() {
        DatabaseBase.closeDatabase();
    }

    private ActivityController<SelectingActivity> open(int aClickPosition) throws Exception {
        // With position 0 the title starts at "1 selected", so that row is pre-ticked. With -1 no
        // row is ticked, which is why a single tap on Bob gives false, true, false.
        ActivityController<SelectingActivity> controller = Robolectric.buildActivity(SelectingActivity.class,
                new Intent(mContext, SelectingActivity.class).putExtra("click_position", aClickPosition)).setup();
        settle();
        return controller;
    }

    @Test
    public void selectAllThenDeleteRemovesTheCardsAndTellsTheLists() throws Exception {
        SelectingActivity activity = open(0).get();
        TextView title = activity.findViewById(R.id.textView_Title);
        assertEquals("1 selected", title.getText().toString());

        activity.findViewById(R.id.frameLayout_SelectAllButton).performClick();
        // Select all ticks every row, so the count goes from 1 to 3.
        assertEquals("3 selected", title.getText().toString());

        activity.findViewById(R.id.frameLayout_DeleteButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();

        assertEquals(0, Card.queryCardCount(mContext));
        List<Intent> sent = shadowOf(mContext).getBroadcastIntents();
        // The delete's announcement is the last broadcast sent, and it lists all three card IDs
        // under card_deleted.
        String[] deleted = sent.get(sent.size() - 1).getStringArrayExtra("card_deleted");
        assertEquals(3, deleted.length);
        assertTrue(activity.isFinishing());
        // The screen finishes with RESULT_OK once the delete is done.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void theTicksSurviveTheScreenBeingRecreated() throws Exception {
        ActivityController<SelectingActivity> controller = open(-1);
        // Bob is the second row, so only index 1 of mCheckedList becomes true.
        row(controller.get().getWindow().getDecorView(), "Bob").performClick();
        assertEquals(Arrays.asList(false, true, false), controller.get().mCheckedList);

        // recreate replaces the activity, so controller.get() now returns the new instance. The
        // equal list shows the ticks were carried over, not rebuilt from click_position.
        controller.recreate();
        settle();

        assertEquals(Arrays.asList(false, true, false), controller.get().mCheckedList);
    }
}
