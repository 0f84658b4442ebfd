/*
 * Robolectric tests of the subscription page. The first test runs against the stub billing client:
 * it reads the rows of the "dialog" fragment's list, taps buy, and checks that the cancelled flow
 * leaves no result and no subscription. The second test swaps in PaidBillingClient and starts
 * LicenseServer. It then walks from MainActivity to the page, checks the owned row hides its
 * button, and goes back. Finally it waits for the app to post the Google purchase to the license
 * server and confirms the app still reports no subscription. Both tests share the
 * LicenseServer.SETTING system property, which is captured per test instance and put back after
 * each test.
 */
package com.zenvetia.license.sdk.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.test.core.app.ApplicationProvider;

import com.zenvetia.bcr.worldcard.AppDriver;
import com.zenvetia.bcr.worldcard.activities.MainActivity;
import com.zenvetia.bcr.worldcard.activities.PromotionAdActivityTest;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.license.sdk.R;
import com.zenvetia.standins.LicenseServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionActivityTest {
    /**
     * JUnit builds a new instance for each test method, so this holds the property's value from
     * before that test ran.
     */
    private final String mSetting = System.getProperty(LicenseServer.SETTING);

    @After
    public void restoreSetting() {
        // System properties outlive a test, so this undoes any change made during the test before
        // the next one starts.
        System.setProperty(LicenseServer.SETTING, mSetting);
    }

    @Test
    public void listsTheSubscriptionsAndBuyingEndsUnpaid() {
        // setup() drives the activity through create, start and resume; the billing callbacks it
        // triggers are only posted at this point, not yet run.
        SubscriptionActivity activity = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        // settle runs the posted connection and SKU-details callbacks, which the "dialog"
        // fragment's list needs before it is filled.
        RecyclerView list = settle(activity).getSupportFragmentManager().findFragmentByTag("dialog")
                .requireView().findViewById(R.id.list);
        // Without an explicit measure and layout, RecyclerView creates no child rows and
        // getChildCount() stays 0.
        layout(list);

        List<String> titles = new ArrayList<>();
        Button buy = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            titles.add(((TextView) row.findViewById(R.id.title)).getText().toString());
            // Rows without a state button, such as the header, are skipped; the first row that has
            // one supplies the buy button.
            if (buy == null && row.findViewById(R.id.state_button) != null) {
                buy = row.findViewById(R.id.state_button);
            }
        }
        // a header row, then the yearly Outlook 365 subscription
        assertEquals(2, titles.size());
        // The title equals the SKU id because the stub's SKU details use the id as their title.
        assertEquals(true, titles.contains("wcm_outlook365_yearly"));
        assertEquals(activity.getString(R.string.button_buy), buy.getText().toString());

        // The click starts the billing flow, and the stub posts USER_CANCELED; settle delivers
        // that callback before the checks below.
        buy.performClick();
        settle(activity);

        // the store answered "cancelled": no purchase, no result for the app
        assertNotEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(false, activity.isGoldYearlySubscribed() || activity.isGoldMonthlySubscribed());
    }

    @Test
    @Config(shadows = PaidBillingClient.class)
    public void aPlayPurchaseGoesToTheLicenceServerAndStaysUnpaidWhenRefused() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        LicenseServer.start();
        PromotionAdActivityTest.shownToday(context);
        AppDriver app = new AppDriver().open(new Intent(context, MainActivity.class));
        MainActivity main = (MainActivity) app.top();
        main.GotoSubscriptionPage(main);
        app.settle();

        SubscriptionActivity page = (SubscriptionActivity) app.top();
        // True only because PaidBillingClient reports the yearly purchase; the stub client would
        // report none.
        assertEquals(true, page.isGoldYearlySubscribed());
        RecyclerView list = page.getSupportFragmentManager().findFragmentByTag("dialog").requireView().findViewById(R.id.list);
        layout(list);
        // Counts the yearly rows with a state button; exactly one must exist, and its button must
        // be gone.
        int owned = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.findViewById(R.id.state_button) != null
                    && "wcm_outlook365_yearly".contentEquals(((TextView) row.findViewById(R.id.title)).getText())) {
                // owned: no buy button
                assertEquals(View.GONE, row.findViewById(R.id.state_button).getVisibility());
                owned++;
            }
        }
        assertEquals(1, owned);

        app.tap("BACK");
        // Both conditions are needed: the license server must record the POST, and the app must
        // have stored the order token. settleUntil returns true once they hold together.
        assertEquals(true, app.settleUntil(() -> LicenseServer.received().contains("POST /OAM/api/account/get_subscription_google")
                && AppPreferenceManager.getOrderToken(context) != null));
        // The saved order token comes from the purchase PaidBillingClient reported.
        assertEquals(PaidBillingClient.TOKEN, AppPreferenceManager.getOrderToken(context));
        // the licence server refused: no subscription, whatever Play holds
        assertEquals(false, MainActivity.CheckSubscriptionStatus(context));
    }

    /**
     * Five idle passes are used because a callback run in one pass can post further work that only
     * the next pass executes.
     */
    private static SubscriptionActivity settle(SubscriptionActivity activity) {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    /**
     * Fixed 480x800 exact specs give the list a concrete size, so it lays out as many rows as fit.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }
}
