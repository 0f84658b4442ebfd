/*
 * Covers when the main screen puts the promotion page over itself, and what the page's buttons and
 * activation-code form do. The stored promotion date is the switch. An old date makes the main
 * screen show the page, and today's date lets it open directly. shownToday writes today's date in
 * the same format and is also used by other tests to keep the page away. The activation test sends
 * a code to LicenseServer and checks that the refusal leaves the app unlicensed.
 */
package com.zenvetia.bcr.worldcard.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import com.zenvetia.bcr.worldcard.AppDriver;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.utilities.ProtectionUtil;
import com.zenvetia.standins.LicenseServer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PromotionAdActivityTest {
    private final String mSetting = System.getProperty(LicenseServer.SETTING);

    @After
    public void restoreSetting() {
        System.setProperty(LicenseServer.SETTING, mSetting);
    }

    /** Stores today as the promotion date: the main screen then opens without the promotion page over it. */
    public static void shownToday(Context aContext) {
        // Locale.US keeps the digits ASCII so the result matches the value the activity stores;
        // the equality check in the first test relies on this.
        AppPreferenceManager.setPromotionAdDate(aContext, new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()));
    }

    // The main screen shows the promotion page when the stored promotion date is not today (as
    // after Settings' reset), and stores today, so the next start goes straight to the main screen
    @Test
    public void theMainScreenShowsThePromotionPageOnceADay() {
        Application context = ApplicationProvider.getApplicationContext();
        // Any date that is not today makes the main screen show the page.
        AppPreferenceManager.setPromotionAdDate(context, "19700101");
        AppDriver app = new AppDriver().open(new Intent(context, MainActivity.class));
        assertTrue(app.describe(), app.top() instanceof PromotionAdActivity);
        // The date the activity wrote is compared with shownToday's value, which shows the
        // activity stored today in the same yyyyMMdd form.
        String stored = AppPreferenceManager.getInstance().getPromotionAdDate(context);
        shownToday(context);
        assertEquals(AppPreferenceManager.getInstance().getPromotionAdDate(context), stored);

        // Remind me later goes back to the main screen; since today is now stored, the reopen
        // below stays on the main screen.
        app.tap("Remind me later");
        assertTrue(app.describe(), app.top() instanceof MainActivity);
        app.open(new Intent(context, MainActivity.class));
        assertTrue(app.describe(), app.top() instanceof MainActivity);
    }

    // the page's Close stores "never": a start on a later day shows no promotion page
    @Test
    public void afterCloseTheMainScreenNeverShowsThePromotionPage() {
        Application context = ApplicationProvider.getApplicationContext();
        AppPreferenceManager.setPromotionAdDate(context, "19700101");
        AppDriver app = new AppDriver().open(new Intent(context, MainActivity.class));
        app.tap("Close");
        // Writing an old date again stands for a start on a later day; the page must still stay
        // hidden after Close.
        AppPreferenceManager.setPromotionAdDate(context, "19700101");
        app.open(new Intent(context, MainActivity.class));
        assertTrue(app.describe(), app.top() instanceof MainActivity);
    }

    @Test
    public void anActivationCodeGoesToTheLicenceServerAndIsRefused() throws Exception {
        Application context = ApplicationProvider.getApplicationContext();
        LicenseServer.start();
        // Requests logged before this point are left out of the check below.
        int before = LicenseServer.received().size();
        // The page is opened directly with its two boolean extras instead of through the main
        // screen.
        AppDriver app = new AppDriver().open(new Intent(context, PromotionAdActivity.class)
                .putExtra("phonekit_extra_key", true).putExtra("paied_extra_key", false));

        app.tap("Enter activation code");
        // The account and the four serial-number parts are typed into their fields before Send.
        app.tap("product_account=me@example.com");
        app.tap("product_sn1=AB12");
        app.tap("product_sn2=CD34");
        app.tap("product_sn3=EF56");
        app.tap("product_sn4=GH78");
        app.tap("Send");
        String refused = context.getString(com.zenvetia.bcr.worldcard.outlook365.R.string.Menu_active_code_error_sn_not_found);
        assertTrue(app.describe(), app.settleUntil(() -> app.texts().contains(refused)));

        assertTrue(LicenseServer.received().subList(before, LicenseServer.received().size())
                .contains("POST /Register/PPRManage.dll"));
        // After the refusal the activation mode stays 0 and no licence check passes.
        assertEquals(0, AppPreferenceManager.getInstance().getActivationMode(context));
        assertFalse(ProtectionUtil.checkLicense(context));
    }
}
