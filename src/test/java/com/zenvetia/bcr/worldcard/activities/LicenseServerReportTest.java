/*
 * Checks that MainActivity, started with card counts and an evaluation status set in preferences,
 * sends a POST to plus_card_number on LicenseServer, and that after the server's refusal the
 * evaluation status and left card count are 2 and the subscription check is false. The system
 * property LicenseServer.SETTING is read when the test instance is made and set back after the
 * test.
 */
package com.zenvetia.bcr.worldcard.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.standins.LicenseServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LicenseServerReportTest {
    /**
     * Read when the test instance is created, before the test runs.
     */
    private final String mSetting = System.getProperty(LicenseServer.SETTING);

    @After
    public void restoreSetting() {
        System.setProperty(LicenseServer.SETTING, mSetting);
    }

    @Test
    public void offlineCardsAreReportedAtStartAndTheRefusalLeavesTheCountsAsTheyWere() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        // Set before LicenseServer starts and the activity is built, so the report made at
        // start-up sees these values.
        AppPreferenceManager.setMaxCardLimit(context, 5);
        AppPreferenceManager.setUsedCardNumber(context, 1);
        AppPreferenceManager.setEvaluationStatus(context, 2);
        LicenseServer.start();
        // Requests before this count are ignored, so only the ones from this start-up are checked.
        int before = LicenseServer.received().size();

        Robolectric.buildActivity(MainActivity.class).setup();
        // Polls for up to 20 s of real time, idling the main looper every 50 ms, until the POST
        // appears among the new requests.
        long deadline = System.currentTimeMillis() + 20000;
        while (!LicenseServer.received().subList(before, LicenseServer.received().size())
                .contains("POST /OAM/api/account/plus_card_number") && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // A further 300 ms and an idle give the app time to handle the server's answer before the
        // counts are read.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(LicenseServer.received().subList(before, LicenseServer.received().size())
                .contains("POST /OAM/api/account/plus_card_number"));
        // refused: the offline count waits for the next report, nothing else changed
        assertEquals(2, AppPreferenceManager.getEvaluationStatus(context));
        assertEquals(2, MainActivity.getLeftCardCount(context));
        assertFalse(MainActivity.CheckSubscriptionStatus(context));
    }
}
