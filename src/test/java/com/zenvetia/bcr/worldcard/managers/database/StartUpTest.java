package com.zenvetia.bcr.worldcard.managers.database;

import android.content.Context;
import android.net.ConnectivityManager;

import androidx.test.core.app.ApplicationProvider;

import com.zenvetia.bcr.worldcard.activities.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Opening the main screen creates the database with the default groups and the settings rows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

    @After
    public void tearDown() {
        DatabaseBase.closeDatabase();
    }

    @Test
    public void mainScreenStartSeedsDefaultGroupsAndSettings() {
        // offline, so the start sends no licence queries that would outlive the test
        Context context = ApplicationProvider.getApplicationContext();
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Robolectric.buildActivity(MainActivity.class).create();

        for (int groupID : new int[] { 1, 2, 3, 100, 200, 201 }) {
            assertTrue("group " + groupID, Group.queryGroupExist(groupID));
        }
        MySetting.updateData(MySetting.PP_ACCOUNT, "someone");
        assertEquals("someone", MySetting.queryData(MySetting.PP_ACCOUNT));
    }
}
