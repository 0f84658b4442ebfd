/*
 * Runs cloud sign-in, export and import through the app's export, share and import screens for
 * three provider codes: 6, 3 and 8. setUp gives each test a fresh database, two servers started
 * over temporary folders whose URLs go into the server preferences, and a Google account in the
 * account manager. tearDown logs out providers 6 and 3, clears the OneDrive device and stops both
 * servers. Sign-in screens are built by hand from the started intent and answered in answerSignIn.
 * settleUntil pumps the paused main looper while polling for each result.
 */
package com.zenvetia.cloudstorage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.zenvetia.bcr.worldcard.activities.ExportActivity;
import com.zenvetia.bcr.worldcard.activities.ImportActivity;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.managers.database.Card;
import com.zenvetia.bcr.worldcard.managers.database.DatabaseBase;
import com.zenvetia.bcr.worldcard.models.card.CardFieldModel;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.models.group.GroupModel;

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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import standin.cloud.DriveServer;
import standin.cloud.DropboxServer;

/**
 * Cloud sign-in, export and import for Dropbox (6), Google Drive (3) and OneDrive (8) through
 * the export, share and import pages, against the stand-in servers (Dropbox, Drive) and SDK
 * (OneDrive) of stubs/.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class CloudPagesTest {
    /**
     * The same address is registered as the device's Google account and given to both servers, so
     * the account picker answer in answerSignIn matches them.
     */
    private static final String GOOGLE_ACCOUNT = "ann.lee@example.com";

    @Rule
    public TemporaryFolder mTemp = new TemporaryFolder();

    private Context mContext;
    private DropboxServer mDropbox;
    private DriveServer mDrive;
    private File mDropboxFolder;
    private File mDriveFolder;

    @Before
    public void setUp() throws Exception {
        mContext = androidx.test.core.app.ApplicationProvider.getApplicationContext();
        DBManager.init(mContext);
        mDropboxFolder = mTemp.newFolder("dropbox");
        mDriveFolder = mTemp.newFolder("drive");
        // Each server keeps its files in its own temporary folder, so tests check exports and seed
        // imports directly on disk through folderOf.
        mDropbox = new DropboxServer(mDropboxFolder, "Ann Lee", GOOGLE_ACCOUNT);
        mDrive = new DriveServer(mDriveFolder, "Ann Lee", GOOGLE_ACCOUNT);
        // Points the Dropbox and Drive server keys at the two servers' URLs. commit writes
        // synchronously, before any screen is built.
        mContext.getSharedPreferences(CloudUtils.PREFERENCES_NAME_SERVERS, Context.MODE_PRIVATE).edit()
                .putString(CloudUtils.KEY_SERVER_DROPBOX, mDropbox.getUrl())
                .putString(CloudUtils.KEY_SERVER_GOOGLE_DRIVE, mDrive.getUrl()).commit();
        shadowOf(AccountManager.get(mContext)).addAccount(new Account(GOOGLE_ACCOUNT, "com.google"));
        com.zenvetia.camera.CaptureHost.device((android.app.Application) mContext); // the phone's free storage
    }

    @After
    public void tearDown() {
        // The services keep their clients in statics, which outlive the test
        for (int provider : new int[] {6, 3}) {
            CloudStorageManager.setServiceProvider(provider);
            CloudStorageManager.getInstance().logout(mContext, 0, new CloudListener() {
                @Override
                public void onReturn(int id, int returnCode, String message, Object object) {
                }

                @Override
                public void onProgress(int id, long numerator, long denominator) {
                }
            });
        }
        OneDrive.setDevice(null);
        DatabaseBase.closeDatabase();
        mDropbox.stop();
        mDrive.stop();
    }

    /**
     * Pumps the main looper every 10 ms until the condition holds or 20 seconds pass, then idles
     * once more so work posted by the last step runs. It never fails on timeout, which leaves that
     * to the caller's assertions.
     */
    private static void settleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Inserts a minimal completed card: one field of type 1 with a value and mData slots 1 and 3
     * set, a generated unique id, and group 1. The insert must succeed, and the card's id is
     * returned for the export intent.
     */
    private String saveCard() {
        ArrayList<CardFieldModel> fields = new ArrayList<CardFieldModel>();
        CardFieldModel name = new CardFieldModel();
        name.mType = 1;
        name.mValue = "Ann Lee";
        name.mData[1] = "Ann";
        name.mData[3] = "Lee";
        fields.add(name);
        CardModel card = new CardModel(mContext);
        card.mID = CardModelManager.createUniqueID(10);
        card.mNormalizedFields = CardModelManager.createNormalizedFields(mContext, fields);
        GroupModel group = new GroupModel();
        group.mID = 1;
        card.mGroups.add(group);
        assertTrue(Card.insertCompletedCard(mContext, card, false, true, false));
        return card.mID;
    }

    /**
     * PROVIDERS and ROW are parallel arrays. row() gives a provider's index into ROW, and the name
     * completes view ids such as linearLayout_Dropbox or textView_SecondaryText_OneDrive.
     */
    private static final int[] PROVIDERS = {6, 3, 8};
    private static final String[] ROW = {"Dropbox", "GoogleDrive", "OneDrive"};

    /**
     * Any code other than 6 or 3 maps to index 2, the OneDrive row.
     */
    private static int row(int provider) {
        return provider == 6 ? 0 : provider == 3 ? 1 : 2;
    }

    private File folderOf(int provider) {
        // OneDrive files are looked for in a OneDrive folder under the app's files directory
        // rather than a temporary folder.
        return provider == 6 ? mDropboxFolder : provider == 3 ? mDriveFolder : new File(mContext.getFilesDir(), "OneDrive");
    }

    private static <T extends android.view.View> T view(Activity activity, String idName) {
        // Ids are resolved by name at run time because the tests build them from strings;
        // getIdentifier gives 0 for an unknown name.
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        return activity.findViewById(id);
    }

    /** Answers the sign-in screen the app opened from host (the cloud's own screen, with the stand-ins). */
    private static void answerSignIn(Activity host, int provider, int action) throws InterruptedException {
        // Consumes host's next started intent and builds the sign-in screen from it.
        final ActivityController<CloudStorageActivity> signIn =
                Robolectric.buildActivity(CloudStorageActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        // Provider 6 completes on a pause and resume. Provider 3 with action 1 answers the account
        // picker with GOOGLE_ACCOUNT. Any other case is not answered here; the method only waits
        // for the screen to finish.
        if (provider == 6) {
            signIn.pause().resume();
        } else if (provider == 3 && action == 1) {
            Intent picker = shadowOf(signIn.get()).getNextStartedActivityForResult().intent;
            shadowOf(signIn.get()).receiveResult(picker, Activity.RESULT_OK,
                    new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, GOOGLE_ACCOUNT));
        }
        // Waits up to 20 seconds for the screen to finish, then destroys it so no live activity is
        // left behind.
        settleUntil(() -> signIn.get().isFinishing());
        signIn.destroy();
    }

    /** Opens the export page for one saved card and taps the cloud's row, signing in; the share page opens. */
    private ExportActivity openShareFor(int provider, ArrayList<String> ids) throws InterruptedException {
        Intent intent = new Intent(mContext, ExportActivity.class).putStringArrayListExtra(ExportActivity.INTENT_ID_CARD_ID_LIST, ids);
        final ExportActivity activity = Robolectric.buildActivity(ExportActivity.class, intent).setup().get();
        // Clears activities started during set-up, so the peek below sees only what the row tap
        // started.
        shadowOf(activity).clearNextStartedActivities();
        view(activity, "linearLayout_" + ROW[row(provider)]).performClick();
        // A started activity means sign-in is needed. When nothing started, the share page is
        // expected to open without it.
        if (shadowOf(activity).peekNextStartedActivity() != null) {
            answerSignIn(activity, provider, 1);
        }
        // The share page is the second fragment, and the assertion pins the count at exactly two.
        settleUntil(() -> activity.getSupportFragmentManager().getFragments().size() > 1);
        assertEquals("share page for " + provider, 2, activity.getSupportFragmentManager().getFragments().size());
        return activity;
    }

    @Test
    public void signInFromTheExportPageShowsTheAccountThenSignOut() throws Exception {
        ArrayList<String> ids = new ArrayList<String>();
        ids.add(saveCard());
        for (int provider : PROVIDERS) {
            ExportActivity activity = openShareFor(provider, ids);
            TextView name = view(activity, "textView_SecondaryText_" + ROW[row(provider)]);
            // Provider 8 shows "OneDrive user"; the two servers show the name given in setUp.
            assertEquals(provider == 8 ? "OneDrive user" : "Ann Lee", name.getText().toString());
            android.view.View signOut = view(activity, "textView_ActionButton_" + ROW[row(provider)]);
            assertEquals(android.view.View.VISIBLE, signOut.getVisibility());

            signOut.performClick();
            // OneDrive sign-out goes through its screen again, answered with action 2; the other
            // two sign out in place.
            if (provider == 8) {
                answerSignIn(activity, provider, 2);
            }
            shadowOf(Looper.getMainLooper()).idle();
            // Sign-out must hide the action button and empty the secondary text. isLoggedIn is
            // then checked for the same provider after selecting it.
            assertEquals(android.view.View.GONE, signOut.getVisibility());
            assertEquals("", name.getText().toString());
            CloudStorageManager.setServiceProvider(provider);
            assertFalse(CloudStorageManager.getInstance().isLoggedIn(activity));
        }
    }

    // Back, and a turn of the phone that makes the sign-in screen anew, both cancel
    @Test
    public void backOrATurnOnTheSignInScreenCancels() throws Exception {
        // Runs the same flow twice: false presses back, true recreates the sign-in screen. Each
        // round saves a new card and builds a new export page.
        for (boolean turn : new boolean[] {false, true}) {
            ArrayList<String> ids = new ArrayList<String>();
            ids.add(saveCard());
            Intent intent = new Intent(mContext, ExportActivity.class).putStringArrayListExtra(ExportActivity.INTENT_ID_CARD_ID_LIST, ids);
            ExportActivity activity = Robolectric.buildActivity(ExportActivity.class, intent).setup().get();
            shadowOf(activity).clearNextStartedActivities();
            view(activity, "linearLayout_Dropbox").performClick();
            ActivityController<CloudStorageActivity> signIn =
                    Robolectric.buildActivity(CloudStorageActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
            if (turn) {
                signIn.recreate();
            } else {
                signIn.get().onBackPressed();
            }
            // Takes the sign-in screen through pause, stop and destroy, whichever way it was left.
            signIn.pause().stop().destroy();
            // No result is awaited, so the looper is just pumped for half a second. Afterwards the
            // page must still hold one fragment, with no toast and no login.
            long end = System.currentTimeMillis() + 500;
            settleUntil(() -> System.currentTimeMillis() > end);
            assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
            assertEquals(null, ShadowToast.getLatestToast());
            CloudStorageManager.setServiceProvider(CloudStorageManager.ServiceProvider.DROPBOX_V2);
            assertFalse(CloudStorageManager.getInstance().isLoggedIn(activity));
        }
    }

    @Test
    public void exportFromTheSharePageIntoWorldCardDataExchange() throws Exception {
        ArrayList<String> ids = new ArrayList<String>();
        ids.add(saveCard());
        for (int provider : PROVIDERS) {
            // Each provider exports twice into the same folder, and the file count must equal the
            // round number. The second export must therefore add a file, not overwrite the first.
            // A one-second sleep separates the two rounds.
            for (int export = 1; export <= 2; export++) {
                final ExportActivity activity = openShareFor(provider, ids);
                view(activity, "frameLayout_ShareVCF").performClick();
                view(activity, "frameLayout_ActionButton").performClick();
                settleUntil(activity::isFinishing);
                File[] files = new File(folderOf(provider), "WorldCard/data_exchange").listFiles();
                assertEquals(export, files.length);
                // Only the first listed file is read; both rounds export the same card, so either
                // file must contain its text.
                assertTrue(new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8).contains("Ann"));
                Thread.sleep(export == 1 ? 1000 : 0);
            }
        }
    }

    /** Lays the list out as the screen would, so its rows exist as views. */
    private static android.view.View rowNamed(androidx.recyclerview.widget.RecyclerView list, String name) {
        // Measures and lays out the list at 1080 by 1920, so its visible rows exist as child
        // views. It returns the first row whose file-name text equals name, and otherwise throws
        // an AssertionError naming the row.
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView fileName = list.getChildAt(i).findViewById(com.zenvetia.bcr.worldcard.outlook365.R.id.textView_FileName);
            if (fileName != null && name.equals(fileName.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void importPageListsDownloadsAndDeletesCloudFiles() throws Exception {
        // One minimal vCard is written under three names per provider. Only the two .vcf files are
        // expected in the listing.
        final byte[] vcard = "BEGIN:VCARD\r\nVERSION:3.0\r\nN:Lee;Ann;;;\r\nFN:Ann Lee\r\nEND:VCARD\r\n".getBytes(StandardCharsets.UTF_8);
        for (int provider : PROVIDERS) {
            File exchange = new File(folderOf(provider), "WorldCard/data_exchange");
            assertTrue(exchange.mkdirs());
            Files.write(new File(exchange, "cards.vcf").toPath(), vcard);
            Files.write(new File(exchange, "old.vcf").toPath(), vcard);
            Files.write(new File(exchange, "notes.txt").toPath(), vcard);

            com.zenvetia.bcr.worldcard.managers.AppPreferenceManager.getInstance().setImportValue(mContext, true);
            final FragmentActivity activity = Robolectric.buildActivity(ImportActivity.class).setup().get();
            shadowOf(activity).clearNextStartedActivities();
            view(activity, "linearLayout_" + ROW[row(provider)]).performClick();
            if (shadowOf(activity).peekNextStartedActivity() != null) {
                answerSignIn(activity, provider, 1);
            }
            settleUntil(() -> activity.getSupportFragmentManager().getFragments().size() > 1);
            // The listing is read from static lists on ImportActivity: two vCards, no WCXF files,
            // and notes.txt not counted.
            assertEquals(2, ImportActivity.mCloudVCFList.size());
            assertEquals(0, ImportActivity.mCloudWCXFList.size());

            // edit mode: remove the file from the cloud
            view(activity, "frameLayout_EditButton").performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The edit page is the last fragment in the manager, and its list is found inside that
            // fragment's view.
            androidx.recyclerview.widget.RecyclerView editor = (androidx.recyclerview.widget.RecyclerView)
                    activity.getSupportFragmentManager().getFragments().get(activity.getSupportFragmentManager().getFragments().size() - 1)
                            .getView().findViewById(com.zenvetia.bcr.worldcard.outlook365.R.id.recyclerView_FieldList);
            // Removing old.vcf asks for confirmation. The positive button deletes it, and the wait
            // ends when the static vCard list drops to one entry.
            rowNamed(editor, "old.vcf").findViewById(com.zenvetia.bcr.worldcard.outlook365.R.id.frameLayout_RemoveButton).performClick();
            ((android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog())
                    .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            settleUntil(() -> ImportActivity.mCloudVCFList.size() == 1);
            // Pops back to the list page; the removed file must also be gone from the provider's
            // folder on disk.
            activity.getSupportFragmentManager().popBackStackImmediate();
            assertFalse(new File(exchange, "old.vcf").exists());
            // tap the file: it is downloaded and the category page opens on it
            File downloaded = new File(com.zenvetia.bcr.worldcard.managers.FileManager.TEMP_PATH + "cloud_download.vcf");
            rowNamed(view(activity, "recyclerView_FieldList"), "cards.vcf")
                    .findViewById(com.zenvetia.bcr.worldcard.outlook365.R.id.frameLayout_Container).performClick();
            settleUntil(() -> activity.getSupportFragmentManager().getFragments().size() > 2);
            assertArrayEquals(vcard, Files.readAllBytes(downloaded.toPath()));

            // Importing must add exactly one card. notes.txt must still exist, since deletion
            // touched only old.vcf.
            int cards = Card.queryCardCount(mContext);
            view(activity, "frameLayout_ImportButton").performClick();
            settleUntil(activity::isFinishing);
            assertEquals(cards + 1, Card.queryCardCount(mContext));
            assertTrue(new File(exchange, "notes.txt").exists());
        }
    }
}
