package com.zenvetia.cloudstorage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import standin.cloud.DriveServer;
import standin.cloud.DropboxServer;

/**
 * K1-K3 through CloudStorageManager and CloudStorageActivity for Dropbox (6), Google Drive (3) and
 * OneDrive (8), against the stand-in servers and SDK.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class CloudStorageTest {
    private static final int[] PROVIDERS = {6, 3, 8};
    private static final String GOOGLE_ACCOUNT = "ann.lee@example.com";

    @Rule
    public TemporaryFolder mTemp = new TemporaryFolder();

    private Activity mHost;
    private DropboxServer mDropbox;
    private DriveServer mDrive;
    private File mDropboxFolder;
    private File mDriveFolder;
    private File mOneDriveFolder;

    @Before
    public void setUp() throws Exception {
        mHost = Robolectric.setupActivity(Activity.class);
        mDropboxFolder = mTemp.newFolder("dropbox");
        mDriveFolder = mTemp.newFolder("drive");
        mOneDriveFolder = new File(mHost.getFilesDir(), "OneDrive");
        mDropbox = new DropboxServer(mDropboxFolder, "Ann Lee", GOOGLE_ACCOUNT);
        mDrive = new DriveServer(mDriveFolder, "Ann Lee", GOOGLE_ACCOUNT);
        mHost.getSharedPreferences(CloudUtils.PREFERENCES_NAME_SERVERS, Context.MODE_PRIVATE).edit()
                .putString(CloudUtils.KEY_SERVER_DROPBOX, mDropbox.getUrl())
                .putString(CloudUtils.KEY_SERVER_GOOGLE_DRIVE, mDrive.getUrl()).commit();
        shadowOf(AccountManager.get(mHost)).addAccount(new Account(GOOGLE_ACCOUNT, "com.google"));
    }

    @After
    public void tearDown() {
        for (int provider : PROVIDERS) {
            CloudStorageManager.setServiceProvider(provider);
            if (provider != 8) {
                CloudStorageManager.getInstance().logout(mHost, 0, new Result());
            }
        }
        OneDrive.setDevice(null);
        mDropbox.stop();
        mDrive.stop();
    }

    /** Listener that keeps what the request answered. */
    private static final class Result implements CloudListener {
        volatile boolean mDone;
        int mCode;
        Object mObject;

        @Override
        public void onReturn(int id, int returnCode, String message, Object object) {
            mCode = returnCode;
            mObject = object;
            mDone = true;
        }

        @Override
        public void onProgress(int id, long numerator, long denominator) {
        }
    }

    private interface Request {
        boolean start(Result result);
    }

    /** Starts the request and waits for its answer, running the main looper meanwhile. */
    private static Result run(Request request) throws InterruptedException {
        Result result = new Result();
        assertTrue(request.start(result));
        long end = System.currentTimeMillis() + 20000;
        while (!result.mDone) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                fail("no answer");
            }
            Thread.sleep(5);
        }
        return result;
    }

    /** Signs in the way the export page does, answering the provider's sign-in screen. */
    private void signIn(int provider) throws InterruptedException {
        CloudStorageManager.setServiceProvider(provider);
        if (provider == 6) {
            CloudStorageManager.getInstance().setKey(mHost, mHost.getString(R.string.Stor_CloudStorage_DropboxAppKey));
        }
        Result result = new Result();
        assertTrue(CloudStorageManager.getInstance().login(mHost, mHost, 0, result));
        ActivityController<CloudStorageActivity> controller =
                Robolectric.buildActivity(CloudStorageActivity.class, shadowOf(mHost).getNextStartedActivity()).setup();
        if (provider == 6) {
            controller.pause().resume();
        } else if (provider == 3) {
            Intent picker = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
            shadowOf(controller.get()).receiveResult(picker, Activity.RESULT_OK,
                    new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, GOOGLE_ACCOUNT));
        }
        long end = System.currentTimeMillis() + 20000;
        while (!controller.get().isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        controller.destroy();
        assertEquals(0, result.mCode);
        assertTrue(CloudStorageManager.getInstance().isLoggedIn(mHost));
    }

    private File folderOf(int provider) {
        return provider == 6 ? mDropboxFolder : provider == 3 ? mDriveFolder : mOneDriveFolder;
    }

    @Test
    public void backOnTheSignInScreenCancels() {
        CloudStorageManager.setServiceProvider(6);
        Result result = new Result();
        assertTrue(CloudStorageManager.getInstance().login(mHost, mHost, 0, result));
        ActivityController<CloudStorageActivity> controller =
                Robolectric.buildActivity(CloudStorageActivity.class, shadowOf(mHost).getNextStartedActivity()).setup();
        controller.get().onBackPressed();
        controller.pause().stop().destroy();
        assertEquals(-2, result.mCode);
        assertFalse(CloudStorageManager.getInstance().isLoggedIn(mHost));
    }

    @Test
    public void importListsDownloadsAndDeletesCloudBackups() throws Exception {
        final CloudStorageManager manager = CloudStorageManager.getInstance();
        final byte[] backup = "<wcxf>Ann Lee</wcxf>".getBytes(StandardCharsets.UTF_8);
        for (int provider : PROVIDERS) {
            signIn(provider);
            File exchange = new File(folderOf(provider), "WorldCard/data_exchange");
            assertTrue(exchange.mkdirs());
            Files.write(new File(exchange, "backup.wcxf").toPath(), backup);
            Files.write(new File(exchange, "cards.vcf").toPath(), "BEGIN:VCARD".getBytes(StandardCharsets.UTF_8));

            Result folder = run(r -> manager.getFolder(mHost, "WorldCard", "data_exchange", 0, r));
            assertEquals(0, folder.mCode);
            Result list = run(r -> manager.listFiles(mHost, (CloudEntry) folder.mObject, ".wcxf", 0, r));
            assertEquals(0, list.mCode);
            @SuppressWarnings("unchecked")
            ArrayList<CloudEntry> entries = (ArrayList<CloudEntry>) list.mObject;
            assertEquals(1, entries.size());
            CloudEntry entry = entries.get(0);
            assertEquals("backup.wcxf", entry.mName);

            File target = new File(mTemp.getRoot(), "cloud_download" + provider + ".wcxf");
            ShadowStatFs.registerStats(target, 1000, 1000, 1000);
            assertEquals(0, run(r -> manager.downloadFile(mHost, target.getPath(), entry, 0, r)).mCode);
            assertArrayEquals(backup, Files.readAllBytes(target.toPath()));

            assertEquals(0, run(r -> manager.deleteFile(mHost, entry, 0, r)).mCode);
            assertFalse(new File(exchange, "backup.wcxf").exists());
            assertTrue(new File(exchange, "cards.vcf").exists());
        }
    }
}
