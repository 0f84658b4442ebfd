/*
 * Robolectric tests that drive the settings screen through an AppDriver. setUp initialises the app
 * database and opens SettingActivity. Each test clicks list rows by their visible title, then
 * checks what the click caused: stored preferences, sent broadcasts, started activities and loaded
 * pages. tearDown closes the database after every test, so one test's data does not reach the
 * next.
 */
package com.zenvetia.bcr.worldcard.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.test.core.app.ApplicationProvider;

import com.zenvetia.bcr.worldcard.AppDriver;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.managers.database.DatabaseBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private final Application mContext = ApplicationProvider.getApplicationContext();
    private AppDriver mApp;

    @Before
    public void setUp() {
        DBManager.init(mContext);
        // open returns the driver itself, so it can be chained; later calls such as top() and
        // dialogs() act on the screens it opened.
        mApp = new AppDriver().open(new Intent(mContext, SettingActivity.class));
    }

    @After
    public void tearDown() {
        DatabaseBase.closeDatabase();
    }

    /** Clicks the settings row titled aTitle, as a finger on the list does. */
    private void clickSetting(String aTitle) {
        // android.R.id.list is the platform id of the list that holds the preference rows.
        clickRow((ListView) mApp.top().findViewById(android.R.id.list), aTitle);
    }

    private void clickRow(ListView aList, String aText) {
        // Searches the adapter row by row, not the visible child views, so a row counts as present
        // even before it has been laid out on screen.
        for (int i = 0; i < aList.getAdapter().getCount(); i++) {
            Object item = aList.getAdapter().getItem(i);
            // Preference rows are matched by their title. Any other item, such as a plain string
            // entry in a dialog list, is matched by its string form.
            CharSequence text = item instanceof android.preference.Preference ? ((android.preference.Preference) item).getTitle() : String.valueOf(item);
            if (aText.contentEquals(text)) {
                // A real row view is built with getView so the list's click listener receives a
                // view. The position is passed again as the row id.
                aList.performItemClick(aList.getAdapter().getView(i, null, aList), i, i);
                // Lets the screens react to the click before the caller checks the result.
                mApp.settle();
                return;
            }
        }
        // A missing row fails the test and names the title that was looked for.
        throw new AssertionError("no row " + aText);
    }

    @Test
    public void changingTheSortFieldStoresItAndTellsTheListsToReload() {
        clickSetting("Sort by");
        // The sort choices open in the first dialog. Picking "Company" there is expected to store
        // sort field 1.
        clickRow(((android.app.AlertDialog) mApp.dialogs().get(0)).getListView(), "Company");

        assertEquals(1, AppPreferenceManager.getInstance().getSortField(mContext));
        List<Intent> sent = shadowOf(mContext).getBroadcastIntents();
        // Only the most recent broadcast is checked, because other broadcasts may have been sent
        // earlier in the test.
        Intent last = sent.get(sent.size() - 1);
        assertEquals("com.zenvetia.update", last.getAction());
        assertTrue(last.getBooleanExtra("setting_update", false));
        mApp.tap("frameLayout_BackButton");
        assertTrue(mApp.hasEnded());
    }

    @Test
    public void aboutSharesTheAppAndHelpAndPrivacyOpenTheirPages() {
        clickSetting("About");
        Dialog about = mApp.dialogs().get(mApp.dialogs().size() - 1);
        // On failure the message lists every text on screen.
        assertTrue(mApp.texts().toString(), mApp.texts().contains("Share"));
        mApp.tap("Share");
        // Share starts a chooser, and the actual send intent sits inside it as EXTRA_INTENT.
        Intent chooser = shadowOf(mContext).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(mContext.getPackageName()));
        // Tapping Share also closes the About dialog.
        assertTrue(!about.isShowing());

        clickSetting("Help");
        Activity help = mApp.top();
        assertEquals(WebActivity.class, help.getClass());
        // The WebView is read as the first child of web_container rather than by an id of its own.
        WebView page = (WebView) ((android.view.ViewGroup) help.findViewById(com.zenvetia.bcr.worldcard.outlook365.R.id.web_container)).getChildAt(0);
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/WCOL_ENG_v100a.htm"));
        mApp.tap("BACK"); // the page's loading dialog goes (the page never loads here)
        // The second BACK leaves the help page and returns to the settings list.
        mApp.tap("BACK");

        clickSetting("Privacy policy");
        assertEquals(com.zenvetia.ppbasicsupport.PrivacyPolicyActivity.class, mApp.top().getClass());

        // the app's own copy of the policy, shipped with it
        Activity local = new AppDriver().open(new Intent(mContext, PrivacyPolicyActivity.class)).top();
        // Uses a separate driver, so the privacy page opened above stays on the first one.
        WebView webView = local.findViewById(com.zenvetia.bcr.worldcard.outlook365.R.id.webView);
        assertNotNull(webView);
        assertEquals("file:///android_asset/Privacy_ENG.htm", shadowOf(webView).getLastLoadedUrl());
    }
}
