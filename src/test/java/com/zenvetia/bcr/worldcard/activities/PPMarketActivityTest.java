/*
 * Fills in and sends an order on PPMarketActivity and checks that the failure message shows and
 * that the order reached LicenseServer. Taps of the form "key=value" enter text into fields, and
 * the other taps press labelled controls. The received-request count taken before the screen opens
 * lets the test check only this test's requests.
 */
package com.zenvetia.bcr.worldcard.activities;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import com.zenvetia.bcr.worldcard.AppDriver;
import com.zenvetia.bcr.worldcard.outlook365.R;
import com.zenvetia.standins.LicenseServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PPMarketActivityTest {
    private final String mSetting = System.getProperty(LicenseServer.SETTING);

    @After
    public void restoreSetting() {
        // Writes back the property value captured when this instance was built.
        System.setProperty(LicenseServer.SETTING, mSetting);
    }

    @Test
    public void anOrderGoesToTheStoreServerAndTheRefusalShows() throws Exception {
        Application context = ApplicationProvider.getApplicationContext();
        LicenseServer.start();
        int before = LicenseServer.received().size();
        AppDriver app = new AppDriver().open(new Intent(context, PPMarketActivity.class));

        app.tap("ppmarket_count=2");
        // The total string is formatted with 1590, the count 2, and 3180, which is 2 × 1590.
        assertTrue(app.describe(), app.texts().contains(context.getString(R.string.PPMarket_total, 1590, 2, 3180)));
        app.tap("ppmarket_name=Jane Smith");
        app.tap("ppmarket_phone=0912345678");
        app.tap("ppmarket_store_number=F1234");
        app.tap(context.getString(R.string.PPMarket_send));
        String failed = context.getString(R.string.PPMarket_failed);
        // Here settleUntil returns whether the condition came to hold, and that result is asserted
        // directly.
        assertTrue(app.describe(), app.settleUntil(() -> app.texts().contains(failed)));

        // The sublist from before onward leaves out requests logged before this test opened the
        // screen.
        assertTrue(LicenseServer.received().subList(before, LicenseServer.received().size())
                .contains("POST /superstore/order"));
    }
}
