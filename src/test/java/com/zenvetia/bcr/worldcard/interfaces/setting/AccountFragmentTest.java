/*
 * Checks the account picker AccountFragment in two ways: reached from MainActivity by pulling the
 * card list down and tapping the sign-in button, and shown directly with a Handler attached. The
 * first test adds two accounts of different types. It expects only the com.google one plus an add
 * row, and clicking that row starts the system add-account screen limited to that type. The second
 * test presses Back and expects exactly one ACCOUNT_LOGIN_CANCEL on the handler. Idling the main
 * looper after each action runs the posted work before the dialog is inspected.
 */
package com.zenvetia.bcr.worldcard.interfaces.setting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.view.KeyEvent;
import android.provider.Settings;
import android.widget.ListView;

import com.zenvetia.bcr.worldcard.AppDriver;
import com.zenvetia.bcr.worldcard.activities.MainActivity;
import com.zenvetia.bcr.worldcard.activities.PromotionAdActivityTest;
import com.zenvetia.bcr.worldcard.outlook365.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AccountFragmentTest {

    /** From the main screen: pulling the card list down offers the sign-in, which opens the picker. */
    @Test
    public void listsTheGoogleAccountsAndOffersToAddOne() {
        // Set before MainActivity is built, so the main screen comes up on its own.
        PromotionAdActivityTest.shownToday(org.robolectric.RuntimeEnvironment.getApplication());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(AccountManager.get(main)).addAccount(new Account("me@example.com", "com.google"));
        // An account of another type that the picker must leave out.
        shadowOf(AccountManager.get(main)).addAccount(new Account("work@example.com", "com.example.exchange"));

        View cards = main.findViewById(R.id.refreshLayout_CardList);
        // Pulling the list down shows the refresh header, where btn_sync_status offers the
        // sign-in.
        AppDriver.pull(cards);
        Button login = cards.findViewById(R.id.btn_sync_status);
        assertTrue(login.isShown());
        assertEquals(main.getString(R.string.Sync_Login), login.getText().toString());
        login.performClick();
        // Lets the dialog the click posts actually show before it is fetched.
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Two rows: the one matching account and the add row; the second account is not listed.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("me@example.com", list.getAdapter().getItem(0));
        assertEquals("Add account", list.getAdapter().getItem(1));

        // Clicks row 1, the add row, using a view built from the adapter.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent add = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_ADD_ACCOUNT, add.getAction());
        // The add-account intent limits the choice to the same account type the picker lists.
        assertArrayEquals(new String[]{"com.google"}, add.getStringArrayExtra(Settings.EXTRA_ACCOUNT_TYPES));
    }

    /** Shown as the list's refresh header shows it (with its handler): Back closes it and reports the cancel. */
    @Test
    public void backClosesThePickerAndReportsTheCancel() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final List<Integer> received = new ArrayList<Integer>();
        AccountFragment picker = new AccountFragment();
        // The handler records each message's what field, so the assertion below can check both
        // which message came and how many.
        picker.setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                received.add(msg.what);
            }
        });
        // Shown directly, without going through the main screen's pull-down.
        picker.show(main.getFragmentManager(), "account_fragment");
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Runs the dismissal and delivers the handler message before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isShowing());
        // Exactly one message, and it is the cancel; a second or different message would fail the
        // test.
        assertEquals(Collections.singletonList(AccountFragment.ACCOUNT_LOGIN_CANCEL), received);
    }
}
