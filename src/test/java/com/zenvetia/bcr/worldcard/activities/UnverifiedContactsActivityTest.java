/*
 * Robolectric test of the screen that lists unverified cards. Cards are saved straight into the
 * database under chosen group ids. The activity is then built and the main looper is pumped so the
 * results of its background work arrive. Rows are found by their text in the view tree, and
 * clicking one is checked against the intent it starts for the card editor. The database is opened
 * before and closed after each test.
 */
package com.zenvetia.bcr.worldcard.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.DBManager;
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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class UnverifiedContactsActivityTest {
    private final Context mContext = ApplicationProvider.getApplicationContext();

    @Before
    public void setUp() {
        DBManager.init(mContext);
    }

    @After
    public void tearDown() {
        DatabaseBase.closeDatabase();
    }

    /** Saves a card named aName in group aGroupID, as the editor saves one. */
    static CardModel saveCard(Context aContext, String aName, int aGroupID) {
        ArrayList<CardFieldModel> fields = new ArrayList<>();
        CardFieldModel name = new CardFieldModel();
        // Type 1 is used here for the name field. The name is put both in mValue and in mData slot
        // 1.
        name.mType = 1;
        name.mValue = aName;
        name.mData[1] = aName;
        fields.add(name);
        CardModel card = new CardModel(aContext);
        card.mID = CardModelManager.createUniqueID(10);
        // The normalized fields are built from the raw field list by the same manager the editor
        // uses.
        card.mNormalizedFields = CardModelManager.createNormalizedFields(aContext, fields);
        GroupModel group = new GroupModel();
        group.mID = aGroupID;
        card.mGroups.add(group);
        // Fails the test at once if the insert reports failure, instead of failing later at the
        // list check.
        assertTrue(Card.insertCompletedCard(aContext, card, false, true, false));
        return card;
    }

    /** Runs the main looper until the app's worker tasks have handed back their results. */
    static void settle() throws InterruptedException {
        // Waits for a fixed 20 rounds of about 50 ms each, roughly 1 s, with no condition to stop
        // early. Each sleep gives worker threads time to run, and each idle runs whatever they
        // posted back to the main looper.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** The tappable row showing aText. */
    static View row(View aRoot, String aText) {
        // Depth-first search: the first TextView whose text equals aText wins.
        if (aRoot instanceof TextView && aText.contentEquals(((TextView) aRoot).getText())) {
            View view = aRoot;
            // Climbs from the text to the nearest view with a click listener, the text view itself
            // included, because the listener sits on the row and not on its label.
            while (!view.hasOnClickListeners()) {
                view = (View) view.getParent();
            }
            return view;
        }
        if (aRoot instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) aRoot).getChildCount(); i++) {
                View found = row(((ViewGroup) aRoot).getChildAt(i), aText);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null means no TextView under aRoot shows aText.
        return null;
    }

    @Test
    public void listsTheUnverifiedCardsAndOpensOneInTheEditor() throws Exception {
        // Ada and Bob go into group 3 and Cy into group 100. Only the two group-3 cards are
        // expected on this screen.
        saveCard(mContext, "Ada", 3);
        CardModel bob = saveCard(mContext, "Bob", 3);
        saveCard(mContext, "Cy", 100);

        Activity activity = org.robolectric.Robolectric.buildActivity(UnverifiedContactsActivity.class).setup().get();
        settle();

        assertEquals(2, UnverifiedContactsActivity.mUnverifiedContactsList.size());
        View root = activity.getWindow().getDecorView();
        // Cy is in another group, so no row shows that name.
        assertEquals(null, row(root, "Cy"));
        row(root, "Bob").performClick();

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The editor is started for a result with request code 9002. It receives the clicked
        // card's id and new_mode 1.
        assertEquals(9002, started.requestCode);
        assertEquals(CardEditorActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(bob.mID, started.intent.getStringExtra("card_id"));
        assertEquals(1, started.intent.getIntExtra("new_mode", 0));
    }
}
