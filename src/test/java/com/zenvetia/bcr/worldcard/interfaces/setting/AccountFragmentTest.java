package com.zenvetia.bcr.worldcard.interfaces.setting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ListView;

import com.zenvetia.bcr.worldcard.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AccountFragmentTest {

    @Test
    public void listsTheGoogleAccountsAndOffersToAddOne() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(AccountManager.get(main)).addAccount(new Account("me@example.com", "com.google"));
        shadowOf(AccountManager.get(main)).addAccount(new Account("work@example.com", "com.example.exchange"));

        new AccountFragment().show(main.getFragmentManager(), "account");
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("me@example.com", list.getAdapter().getItem(0));
        assertEquals("Add account", list.getAdapter().getItem(1));

        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent add = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_ADD_ACCOUNT, add.getAction());
        assertArrayEquals(new String[]{"com.google"}, add.getStringArrayExtra(Settings.EXTRA_ACCOUNT_TYPES));
    }
}
