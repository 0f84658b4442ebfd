/*
 * Runs the landscape carousel in two ways: directly, on cards placed in MainActivity's static
 * uploaded-tab list, and through the main screen turned by AppDriver. Both tests save two cards in
 * group 200 and set MainActivity.mSlidingTabPosition to 0 so the uploaded tab is current. Each
 * then finds Bob's place in the carousel and checks that tapping it opens that card. The class
 * runs in landscape; the second test overrides this with portrait so the turn happens inside the
 * test.
 */
package com.zenvetia.bcr.worldcard.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.zenvetia.bcr.worldcard.AppDriver;
import com.zenvetia.bcr.worldcard.interfaces.coverflow.CoverFlowAdapter;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import it.moondroid.coverflow.components.ui.containers.FeatureCoverFlow;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The landscape carousel: it shows the cards of the main screen's current tab, and a tapped card
 * opens in the card viewer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class CoverFlowActivityTest {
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

    @Test
    public void carouselListsTheTabsCardsAndOpensTheTappedOne() {
        CardModel alice = CardViewerActivityTest.saveCard(mContext, "Alice", "Smith");
        CardModel bob = CardViewerActivityTest.saveCard(mContext, "Bob", "Jones");
        // The main screen keeps the uploaded tab's cards in this list.
        MainActivity.mSlidingTabPosition = 0;
        // The carousel reads this static list, so it must be filled before the activity is built.
        MainActivity.mUploadedGroupCardList = Card.querySimpleCardList(mContext, 200, true);

        CoverFlowActivity carousel = Robolectric.buildActivity(CoverFlowActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        List<String> labels = new ArrayList<String>();
        // Each label comes from a fresh view the static adapter makes for position i; two labels
        // mean one per saved card.
        for (int i = 0; i < CoverFlowActivity.mCoverFlowAdapter.getCount(); i++) {
            labels.add(((TextView) CoverFlowActivity.mCoverFlowAdapter.getView(i, null, CoverFlowActivity.mCoverFlow)
                    .findViewById(R.id.label)).getText().toString());
        }
        assertEquals(2, labels.size());

        // Bob's index is looked up by ID, since the list follows the query's order, not the order
        // the cards were saved in.
        int bobAt = MainActivity.mUploadedGroupCardList.indexOf(MainActivity.mUploadedGroupCardList.stream()
                .filter(card -> card.mID.equals(bob.mID)).findFirst().get());
        // The tap must start the viewer with that same index and hand it a list in which that
        // index is Bob.
        CoverFlowActivity.mCoverFlow.performItemClick(null, bobAt, bobAt);
        ShadowActivity.IntentForResult opened = shadowOf(carousel).getNextStartedActivityForResult();
        assertEquals(CardViewerActivity.class.getName(), opened.intent.getComponent().getClassName());
        assertEquals(bobAt, opened.intent.getIntExtra(CardViewerActivity.INTENT_ID_CLICK_POSITION, -1));
        assertEquals(bob.mID, CardViewerActivity.mCustomSimpleCardList.get(bobAt).mID);
    }

    // Turning the phone on the main screen shows the tab's cards in the cover flow; a tapped
    // card opens in the cover-flow viewer, whose Share opens the share page
    @Test
    @Config(qualifiers = "port")
    public void turningTheMainScreenShowsTheCoverFlowWhoseViewerShares() {
        CardViewerActivityTest.saveCard(mContext, "Alice", "Smith");
        CardModel bob = CardViewerActivityTest.saveCard(mContext, "Bob", "Jones");
        // Called before MainActivity starts, as the other main-screen tests do.
        PromotionAdActivityTest.shownToday(mContext);
        MainActivity.mSlidingTabPosition = 0;
        AppDriver app = new AppDriver().open(new Intent(mContext, MainActivity.class));
        // After the turn the main screen must show coverFlow holding both cards.
        app.tap("ROTATE");

        FeatureCoverFlow flow = app.top().findViewById(R.id.coverFlow);
        assertTrue(flow.isShown());
        assertEquals(2, flow.getAdapter().getCount());
        int bobAt = 0;
        // Walks the entries until one's mCardID is Bob's.
        while (!bob.mID.equals(((CoverFlowAdapter.EntryItem) flow.getAdapter().getItem(bobAt)).mCardID)) {
            bobAt++;
        }
        flow.performItemClick(null, bobAt, bobAt);
        app.settle();
        // The cover-flow viewer must be on top, showing Bob's card.
        assertEquals(bob.mID, ((CoverFlowViewerActivity) app.top()).mCardId);

        // Item 2 of this viewer's top sheet leads to the share page.
        CardViewerActivityTest.pickFromTopSheet(app.top(), 2);
        app.settle();
        assertTrue(app.describe(), app.top() instanceof ShareActivity);
        // The share page receives the cards as a card_id_list extra, with Bob's ID first.
        assertEquals(bob.mID, app.top().getIntent().getStringArrayListExtra("card_id_list").get(0));
    }
}
