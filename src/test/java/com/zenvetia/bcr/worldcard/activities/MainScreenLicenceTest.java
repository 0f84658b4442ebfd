/*
 * Drives the main screen against LicenseServer and checks the drawer's subscription panel and its
 * link to the subscription page. The test seeds a device account and the stored card counts, and
 * marks the promotion as shown today. It then waits until the server has logged the account-create
 * request before it reads the drawer. The system property named by LicenseServer.SETTING is read
 * when the test instance is built and written back after the test.
 */
package com.zenvetia.bcr.worldcard.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import com.zenvetia.bcr.worldcard.AppDriver;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.license.sdk.google.SubscriptionActivity;
import com.zenvetia.standins.LicenseServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainScreenLicenceTest {
    private final String mSetting = System.getProperty(LicenseServer.SETTING);

    @After
    public void restoreSetting() {
        // Puts back the value captured when this instance was built, so later tests see the
        // property as it was before this test.
        System.setProperty(LicenseServer.SETTING, mSetting);
    }

    @Test
    public void theDrawerShowsTheUnpaidStateAndOpensTheSubscriptionPage() throws Exception {
        Application context = ApplicationProvider.getApplicationContext();
        // A "com.google" account on the shadow AccountManager gives the licence flow a device
        // account to work with.
        shadowOf(AccountManager.get(context)).addAccount(new Account("me@example.com", "com.google"));
        // The expected "Cards left: 2" comes from these two values: a limit of 3 minus 1 used
        // card.
        AppPreferenceManager.setMaxCardLimit(context, 3);
        AppPreferenceManager.setUsedCardNumber(context, 1);
        AppPreferenceManager.setEvaluationStatus(context, 0);
        LicenseServer.start();
        // Without this the main screen would open the promotion page on top of itself, and the
        // drawer taps would not reach it.
        PromotionAdActivityTest.shownToday(context);
        AppDriver app = new AppDriver().open(new Intent(context, MainActivity.class));
        // Waiting for the create request means the licence exchange has run before the drawer text
        // is checked.
        app.settleUntil(() -> LicenseServer.received().contains("POST /OAM/api/account/create"));

        app.tap("button_LeftDrawer");
        // the licence server refused the account query: the stored free cards stand
        assertTrue(app.texts().toString(), app.texts().contains("Subscription not activated"));
        assertTrue(app.texts().toString(), app.texts().contains("Cards left: 2"));

        app.tap("Get subscription now");
        assertEquals(SubscriptionActivity.class, app.top().getClass());
    }
}
