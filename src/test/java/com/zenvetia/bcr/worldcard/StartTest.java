/*
 * Drives the app from launch through the privacy prompt with AppDriver, with a GraphServer started
 * before each test and stopped, together with the shared database, after it. Before each test the
 * stored privacy answer is cleared and PromotionAdActivityTest.shownToday is called on the
 * application. Accept must pass through Outlook365OAuthActivity to MainActivity with the local
 * account stored. Refuse must exit with status 0 and never start the sign-in. A log out from the
 * drawer must start a new sign-in whose AzureManager is a different instance from the first.
 */
package com.zenvetia.bcr.worldcard;

import com.microsoft.identity.client.PublicClientApplication;
import com.zenvetia.bcr.worldcard.activities.LeadingActivity;
import com.zenvetia.bcr.worldcard.activities.MainActivity;
import com.zenvetia.bcr.worldcard.activities.PromotionAdActivityTest;
import com.zenvetia.bcr.worldcard.managers.database.DatabaseBase;
import com.zenvetia.ppbasicsupport.PreferenceInfoManager;
import com.zenvetia.ppoutlook365support.Outlook365OAuthActivity;
import com.zenvetia.ppoutlook365support.remote.azure.AzureManager;
import com.zenvetia.standins.GraphServer;

import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

/** The start. The privacy prompt, then the Outlook 365 sign-in, then the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private GraphServer mGraph;

    @Before
    public void startGraph() throws Exception {
        mGraph = GraphServer.startForApp();
        // Setting the privacy value to false puts the launch back on the prompt screen, which the
        // first checks of every test expect.
        PreferenceInfoManager.getInstance(RuntimeEnvironment.getApplication()).setPrivacyValue(false);
        PromotionAdActivityTest.shownToday(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopGraph() {
        mGraph.stop();
        // DatabaseBase keeps its handle statically, so closing it here keeps one test's open
        // database from carrying into the next.
        DatabaseBase.closeDatabase();
    }

    @Test
    public void acceptSignsInAndOpensTheMainScreen() {
        AppDriver app = new AppDriver().launch();
        assertTrue(app.top() instanceof LeadingActivity);
        assertTrue(app.texts().contains("Accept"));

        app.tap("Accept");

        // settleUntil keeps running the app until MainActivity is on top; on failure the whole
        // start/finish log is the message, showing where the start-up stopped.
        assertTrue(app.log().toString(), app.settleUntil(() -> app.top() instanceof MainActivity));
        // The log holds entries of the form "start " plus a class name, so this shows the sign-in
        // screen was passed through on the way to the main screen.
        assertTrue(app.log().contains("start " + Outlook365OAuthActivity.class.getName()));
        assertTrue(PreferenceInfoManager.getInstance(app.top()).getPrivacyValue());
        // The sign-in stores the local account, whose name is LOCAL_USERNAME and whose user name
        // is "Local User".
        assertEquals(PublicClientApplication.LOCAL_USERNAME, Outlook365OAuthActivity.getAccountName(app.top()));
        assertEquals("Local User", Outlook365OAuthActivity.getAccountUserName(app.top()));
    }

    @Test
    public void refuseEndsTheApp() {
        AppDriver app = new AppDriver().launch();

        app.tap("Refuse");

        // Refuse closes the app with exit status 0.
        assertEquals(Integer.valueOf(0), app.exitStatus());
        assertFalse(PreferenceInfoManager.getInstance(RuntimeEnvironment.getApplication()).getPrivacyValue());
        // Refuse must not reach the sign-in at all; the log is printed if it did.
        assertFalse(app.log().toString(), app.log().contains("start " + Outlook365OAuthActivity.class.getName()));
    }

    /** The drawer shows the signed-in account; Log out signs it out and returns to the sign-in. */
    @Test
    public void logOutFromTheDrawerReturnsToSignIn() {
        AppDriver app = new AppDriver().launch();
        app.tap("Accept");
        assertTrue(app.log().toString(), app.settleUntil(() -> app.top() instanceof MainActivity));

        app.tap("button_LeftDrawer");
        assertTrue(app.texts().contains(PublicClientApplication.LOCAL_USERNAME));
        assertTrue(app.texts().contains("Local User"));
        app.tap("btn_logout");
        // Entries before this count belong to the first sign-in; only the later ones are checked
        // below.
        int before = app.log().size();
        // Kept so that the last check can show the second sign-in uses a different client.
        AzureManager first = Outlook365OAuthActivity.getOutlook365Client(app.top());
        // This tap confirms the log out in the dialog that btn_logout opened, finding the button
        // by its string from the Outlook 365 library's resources.
        app.tap(app.top().getString(com.zenvetia.ppoutlook365support.R.string.Com_Button_Logout));

        // The new sign-in screen signs in again through its own manager and forwards to a new main
        // screen; the two screens below finish in either order, as the forward runs on a worker thread
        List<String> after = app.log().subList(before, app.log().size());
        assertEquals(after.toString(), "start " + Outlook365OAuthActivity.class.getName(), after.get(0));
        assertEquals(Set.of("finish " + Outlook365OAuthActivity.class.getName(),
                "finish " + MainActivity.class.getName()), Set.copyOf(after.subList(1, 3)));
        assertEquals("start " + MainActivity.class.getName(), after.get(3));
        // assertNotSame compares references: an equal but new AzureManager passes, while the same
        // instance fails.
        assertNotSame(first, Outlook365OAuthActivity.getOutlook365Client(app.top()));
    }
}
