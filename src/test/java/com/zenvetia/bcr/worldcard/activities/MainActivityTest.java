/*
 * Exercises the main screen, built directly with Robolectric after DBManager is initialised and
 * PromotionAdActivityTest.shownToday is called. Cards come from
 * UnverifiedContactsActivityTest.saveCard (a name and a group) or from favourite, which also files
 * the card in group 2; views are found with that class's row and the looper is drained with its
 * settle. tab picks a CardHolderFragment by tab ID: 0 shows group 200, while 1 shows cards of
 * groups 201 and 100. next takes the next activity started for a result, whose request code tells
 * which screen a tap opened. The search tests hold the shared database in a transaction to catch a
 * search in the middle of its query.
 */
package com.zenvetia.bcr.worldcard.activities;

import static com.zenvetia.bcr.worldcard.activities.UnverifiedContactsActivityTest.row;
import static com.zenvetia.bcr.worldcard.activities.UnverifiedContactsActivityTest.saveCard;
import static com.zenvetia.bcr.worldcard.activities.UnverifiedContactsActivityTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.test.core.app.ApplicationProvider;

import com.zenvetia.bcr.worldcard.defs.AppDefs;
import com.zenvetia.bcr.worldcard.interfaces.cardholder.CardHolderAdapter;
import com.zenvetia.bcr.worldcard.interfaces.cardholder.CardHolderFragment;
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
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.LinkedList;

/** The main screen's jobs, through MainActivity as the sign-in starts it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Context mContext = ApplicationProvider.getApplicationContext();

    @Before
    public void setUp() {
        DBManager.init(mContext);
        PromotionAdActivityTest.shownToday(mContext);
    }

    @After
    public void tearDown() {
        DatabaseBase.closeDatabase();
    }

    /**
     * Settles after setup so the tabs have loaded their lists before a test reads them.
     */
    private MainActivity start() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return activity;
    }

    /** Saves a card and files it in the favourites (group 2). */
    private CardModel favourite(String aFirst, String aLast, com.zenvetia.bcr.worldcard.models.card.CardFieldModel... aFields) {
        CardModel card = CardViewerActivityTest.saveCard(mContext, aFirst, aLast, aFields);
        com.zenvetia.bcr.worldcard.models.group.GroupModel group = new com.zenvetia.bcr.worldcard.models.group.GroupModel();
        // Group 2 holds the favourites; insertCard files the saved card there as well and must
        // succeed.
        group.mID = 2;
        java.util.ArrayList<com.zenvetia.bcr.worldcard.models.group.GroupModel> groups = new java.util.ArrayList<>();
        groups.add(group);
        assertTrue(Card.insertCard(card, groups));
        return card;
    }

    private static CardHolderFragment tab(MainActivity aActivity, int aTab) {
        // findFirst().get() throws if no attached fragment has the tab ID.
        return (CardHolderFragment) aActivity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof CardHolderFragment && ((CardHolderFragment) f).getMyTabID() == aTab)
                .findFirst().get();
    }

    private static ShadowActivity.IntentForResult next(MainActivity aActivity) {
        return shadowOf(aActivity).getNextStartedActivityForResult();
    }

    // From the main screen: while free cards are left, the camera button and the add
    // menu's signature and photo buttons open their screens
    @Test
    public void cameraAndAddButtonsOpenTheCaptureScreens() throws Exception {
        // A limit of 3 with none used leaves free cards, the case in which these buttons open
        // their screens.
        AppPreferenceManager.setMaxCardLimit(mContext, 3);
        AppPreferenceManager.setUsedCardNumber(mContext, 0);
        MainActivity activity = start();
        View list = tab(activity, 1).getView();

        list.findViewById(R.id.floatingActionButton_Camera).performClick();
        settle();
        // The camera is not started for a result, so it is read with getNextStartedActivity.
        assertEquals(com.zenvetia.camera.Camera.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        ViewGroup menu = list.findViewById(R.id.floatingActionMenu_Add);
        // requests[i] belongs to labels[i]: the signature entry expects 1001 and the photo entry
        // 9006.
        int[] requests = {1001, 9006};
        int[] labels = {R.string.Data_AddFromEmailSignature, R.string.Data_AddFromPhoto};
        for (int i = 0; i < labels.length; i++) {
            // The menu's buttons are matched by label text rather than by ID.
            for (int c = 0; c < menu.getChildCount(); c++) {
                View child = menu.getChildAt(c);
                if (child instanceof com.github.clans.fab.FloatingActionButton
                        && activity.getString(labels[i]).equals(((com.github.clans.fab.FloatingActionButton) child).getLabelText())) {
                    child.performClick();
                }
            }
            settle();
            assertEquals(requests[i], next(activity).requestCode);
        }
    }

    // The cards of group 200 and 201 in their own tab, in sections; a broadcast update reloads
    @Test
    public void cardsShowInTheirTabsAndReloadOnUpdate() throws Exception {
        saveCard(mContext, "Ada", 200);
        saveCard(mContext, "Bob", 201);
        MainActivity activity = start();

        View uploaded = tab(activity, 0).getView();
        View unuploaded = tab(activity, 1).getView();
        assertNotNull(row(uploaded, "Ada"));
        assertNull(row(uploaded, "Bob"));
        assertNotNull(row(unuploaded, "Bob"));
        // Item 0 of the uploaded adapter is a section header; with only Ada in that tab its letter
        // is A.
        assertEquals("A", ((CardHolderAdapter.SectionItem) MainActivity.mUploadedGroupCardAdapter.getItem(0)).mText);

        saveCard(mContext, "Cy", 201);
        // The modified extra names "x", which is no saved card, yet the tab must reload and show
        // Cy.
        activity.sendBroadcast(new Intent(AppDefs.INTENT_UPDATE_ACTION).putExtra(AppDefs.INTENT_UPDATE_CARD_MODIFIED, new String[]{"x"}));
        settle();
        assertNotNull(row(unuploaded, "Cy"));
    }

    // A card that is not uploaded shows in the second tab whatever its other category
    // (an import files it in Unfiled, 100)
    @Test
    public void aNotUploadedCardOfAnyCategoryShowsInTheSecondTab() throws Exception {
        saveCard(mContext, "Ada", 100);
        MainActivity activity = start();

        assertNull(row(tab(activity, 0).getView(), "Ada"));
        assertNotNull(row(tab(activity, 1).getView(), "Ada"));
    }

    // Touching a letter of the index bar scrolls the list to its section
    @Test
    public void indexBarScrollsToTheLetter() throws Exception {
        for (char c = 'A'; c <= 'Z'; c++) {
            // Saves 26 cards, Ana to Zna, so that every letter has a section.
            saveCard(mContext, c + "na", 200);
        }
        MainActivity activity = start();
        CardHolderFragment fragment = tab(activity, 0);
        android.view.ViewGroup bar = fragment.mIndexBar;
        assertEquals(27, bar.getChildCount());

        // the middle of the slot of "T" (20th of the 27 English slots)
        float y = bar.getChildAt(0).getHeight() * 19.5f;
        long now = SystemClock.uptimeMillis();
        // DOWN then UP at the same point x=5, y; the bar handles raw touches, not a click.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, y, 0));
        settle();

        // After the scroll, the first visible row must be T's section header.
        int first = ((LinearLayoutManager) fragment.mRecyclerViewCardList.getLayoutManager()).findFirstVisibleItemPosition();
        CardHolderAdapter.Item item = MainActivity.mUploadedGroupCardAdapter.getItem(first);
        assertEquals("T", ((CardHolderAdapter.SectionItem) item).mText);
    }

    // A tap opens the viewer on that card, a long press the multi-select screen
    @Test
    public void tapOpensTheViewerAndLongPressTheSelecting() throws Exception {
        saveCard(mContext, "Ada", 200);
        saveCard(mContext, "Bob", 200);
        MainActivity activity = start();
        View uploaded = tab(activity, 0).getView();

        row(uploaded, "Bob").performClick();
        ShadowActivity.IntentForResult viewer = next(activity);
        assertEquals(9001, viewer.requestCode);
        assertEquals(CardViewerActivity.class.getName(), viewer.intent.getComponent().getClassName());
        // The click position in the intent indexes the static list handed to the viewer, and that
        // entry must be Bob.
        assertEquals("Bob", CardViewerActivity.mCustomSimpleCardList.get(viewer.intent.getIntExtra("click_position", -1)).mDisplayName);

        row(uploaded, "Ada").performLongClick();
        ShadowActivity.IntentForResult selecting = next(activity);
        assertEquals(9018, selecting.requestCode);
        assertEquals(SelectingActivity.class.getName(), selecting.intent.getComponent().getClassName());
        // The selecting screen receives both cards of the tab, not only the pressed one.
        assertEquals(2, SelectingActivity.mSelectingCardList.size());
    }

    // The left drawer shows the subscription state and the cards left
    @Test
    public void leftDrawerShowsTheSubscriptionState() throws Exception {
        MainActivity activity = start();
        activity.findViewById(R.id.button_LeftDrawer).performClick();
        settle();

        assertEquals(activity.getString(R.string.Com_Subscription_Not_Activated),
                ((TextView) activity.findViewById(R.id.tv_subscription_status)).getText().toString());
        assertEquals(String.format(activity.getString(R.string.Com_Not_Subscription_Limitation), MainActivity.getLeftCardCount(activity)),
                ((TextView) activity.findViewById(R.id.tv_subscription_limitation)).getText().toString());
    }

    // The right drawer's Feedback, Help and Settings (and the import, export, unverified pages)
    @Test
    public void rightDrawerEntriesStartTheirScreens() throws Exception {
        MainActivity activity = start();
        activity.findViewById(R.id.button_RightDrawer).performClick();
        settle();
        View drawer = activity.findViewById(R.id.frameLayout_RightDrawer);

        shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        row(drawer, activity.getString(R.string.Com_Feedback)).performClick();
        settle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Feedback starts an intent whose EXTRA_INTENT is a SENDTO with a mailto: URI.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());

        row(drawer, activity.getString(R.string.Menu_app_help_title)).performClick();
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), help.getComponent().getClassName());
        assertEquals(WebActivity.HELP_TYPE, help.getIntExtra(WebActivity.USE_TYPE, -1));

        row(drawer, activity.getString(R.string.Com_Settings)).performClick();
        ShadowActivity.IntentForResult settings = next(activity);
        assertEquals(9009, settings.requestCode);
        assertEquals(SettingActivity.class.getName(), settings.intent.getComponent().getClassName());

        row(drawer, activity.getString(R.string.Import_Title)).performClick();
        assertEquals(ImportActivity.REQUEST_CODE_IMPORT, next(activity).requestCode);
        // Tapping Import also sets the import preference to true.
        assertTrue(AppPreferenceManager.getInstance().getImportValue(activity));
        row(drawer, activity.getString(R.string.Export_Title)).performClick();
        assertEquals(ExportActivity.REQUEST_CODE_EXPORT, next(activity).requestCode);
        row(drawer, activity.getString(R.string.Unverified_title)).performClick();
        assertEquals(UnverifiedContactsActivity.class.getName(), next(activity).intent.getComponent().getClassName());
    }

    // Favourites in stored order; a tap opens the viewer; the action button dials the card's
    // number (not an empty padded slot); a long press changes the action
    @Test
    public void favouritesRunAndChangeTheirAction() throws Exception {
        // Ada has a phone number and Bob has none, so the dial below must use Ada's number.
        CardModel ada = favourite("Ada", "Lovelace", CardViewerActivityTest.field(6, 602, "0912 345 678"));
        CardModel bob = favourite("Bob", "Jones");
        MainActivity activity = start();
        activity.findViewById(R.id.button_Favorites).performClick();
        settle();
        View favorites = activity.findViewById(R.id.frameLayout_Favorites);
        assertEquals(2, MainActivity.mFavoritesList.size());
        assertNotNull(row(favorites, ada.mDisplayName));

        row(favorites, bob.mDisplayName).performClick();
        ShadowActivity.IntentForResult viewer = next(activity);
        assertEquals(9001, viewer.requestCode);
        assertEquals(bob.mID, CardViewerActivity.mCustomSimpleCardList.get(viewer.intent.getIntExtra("click_position", -1)).mID);

        View action = activity.findViewById(R.id.tips_favoritesholder_action_button);
        action.performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        // The action button dials Ada's number, the only one stored among the favourites.
        assertEquals("tel:0912 345 678", dial.getData().toString());

        // long press: the popup's third icon is e-mail (3)
        action.performLongClick();
        settle();
        android.widget.PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        android.widget.GridView grid = popup.getContentView().findViewById(R.id.gridView_Items);
        // The grid's own view for position 2 is passed as the clicked view; the choice is then
        // stored as mPrefAction 3 on the first favourite.
        grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
        settle();
        assertEquals(3, Card.queryFavoritesInOrder(mContext).get(0).mPrefAction);
    }

    // A drag in the favourites editor keeps the new order
    @Test
    public void favouritesEditorKeepsTheDraggedOrder() throws Exception {
        favourite("Ada", "Lovelace");
        favourite("Bob", "Jones");
        MainActivity activity = start();
        activity.findViewById(R.id.button_Favorites).performClick();
        activity.findViewById(R.id.floatingActionButton_Sort).performClick();
        ShadowActivity.IntentForResult editor = next(activity);
        assertEquals(9005, editor.requestCode);

        FavoritesEditorActivity screen = Robolectric.buildActivity(FavoritesEditorActivity.class, editor.intent).setup().get();
        settle();
        LinkedList<CardModel> before = Card.queryFavoritesInOrder(mContext);
        com.mobeta.android.dslv.DragSortListView list = screen.findViewById(R.id.listView_ItemList);
        // The drop listener is a private field, so reflection fetches it and calls drop(1, 0) as a
        // finished drag would.
        java.lang.reflect.Field drop = com.mobeta.android.dslv.DragSortListView.class.getDeclaredField("mDropListener");
        drop.setAccessible(true);
        ((com.mobeta.android.dslv.DragSortListView.DropListener) drop.get(list)).drop(1, 0);
        settle();

        LinkedList<CardModel> after = Card.queryFavoritesInOrder(mContext);
        // Moving item 1 to 0 of two entries swaps them, so the IDs must come back crossed.
        assertEquals(before.get(1).mID, after.get(0).mID);
        assertEquals(before.get(0).mID, after.get(1).mID);
    }

    // The search button of a tab searches that tab's cards as the name is typed
    @Test
    public void searchFindsCardsOfTheTabByName() throws Exception {
        saveCard(mContext, "Ada", 200);
        saveCard(mContext, "Bob", 200);
        saveCard(mContext, "Abe", 201);
        MainActivity activity = start();
        tab(activity, 0).getView().findViewById(R.id.floatingActionButton_Search).performClick();
        ShadowActivity.IntentForResult search = next(activity);
        assertEquals(9021, search.requestCode);
        // The search carries the tab's group 200, so Abe in group 201 must not be found even
        // though the name matches "Ad".
        assertEquals(200, search.intent.getIntExtra("category_id", 0));

        SearchContactsActivity screen = Robolectric.buildActivity(SearchContactsActivity.class, search.intent).setup().get();
        ((EditText) screen.findViewById(R.id.search_context)).setText("Ad");
        // One second of looper time lets the delayed work posted by the typing run before the
        // results are read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        settle();
        View results = screen.findViewById(R.id.frameLayout_SearchContactsFragment);
        assertNotNull(row(results, "Ada"));
        assertNull(row(results, "Bob"));
        assertNull(row(results, "Abe"));
    }

    // A name typed, or the field cleared, while a search runs is searched when that search ends
    @Test
    public void aChangeWhileASearchRunsIsSearchedNext() throws Exception {
        saveCard(mContext, "Ada", 200);
        saveCard(mContext, "Bob", 200);
        MainActivity activity = start();
        tab(activity, 0).getView().findViewById(R.id.floatingActionButton_Search).performClick();
        SearchContactsActivity screen = Robolectric.buildActivity(SearchContactsActivity.class, next(activity).intent).setup().get();
        EditText field = screen.findViewById(R.id.search_context);
        View results = screen.findViewById(R.id.frameLayout_SearchContactsFragment);

        changeWhileSearching(field, () -> field.setText("Bob"));
        assertNotNull(row(results, "Bob"));
        assertNull(row(results, "Ada"));

        changeWhileSearching(field, () -> screen.findViewById(R.id.button_clear).performClick());
        assertNull(row(results, "Ada"));
        assertNull(row(results, "Bob"));

        // Back waits for the search, even one that ends before the wait begins
        java.lang.reflect.Field signal = SearchContactsActivity.class.getDeclaredField("mSignal");
        signal.setAccessible(true);
        synchronized (signal.get(screen)) {
            changeWhileSearching(field, () -> screen.findViewById(R.id.frameLayout_BackButton).performClick());
        }
        // Polls up to 5 s of real time for the screen to finish.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end && !screen.isFinishing(); ) {
            Thread.sleep(20);
        }
        assertTrue(screen.isFinishing());
    }

    /** Types "Ad" and makes aChange while the search for it waits at its query. */
    private static void changeWhileSearching(EditText aField, Runnable aChange) throws Exception {
        // mSQL is DatabaseBase's private static database, so it is read with a null receiver.
        java.lang.reflect.Field sql = DatabaseBase.class.getDeclaredField("mSQL");
        sql.setAccessible(true);
        android.database.sqlite.SQLiteDatabase database = (android.database.sqlite.SQLiteDatabase) sql.get(null);
        // An open transaction on the test thread keeps the search's query waiting for a connection
        // until endTransaction.
        database.beginTransaction();
        aField.setText("Ad");
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Polls up to 10 s until some thread's stack contains waitForConnection, meaning the
        // search is blocked at its query.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end
                && Thread.getAllStackTraces().values().stream().noneMatch(t -> java.util.Arrays.toString(t).contains("waitForConnection")); ) {
            Thread.sleep(20);
        }
        // The change is made while the query is held; ending the transaction lets that search
        // finish, and settle then runs the search the change queued.
        aChange.run();
        database.endTransaction();
        settle();
    }
}
