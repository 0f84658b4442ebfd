package com.zenvetia.bcr.worldcard;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.provider.ContactsContract;

import androidx.test.core.app.ApplicationProvider;

import com.zenvetia.bcr.worldcard.exchange.FakeContactsProvider;
import com.zenvetia.cloudstorage.CloudUtils;

import com.zenvetia.standins.GraphServer;
import com.zenvetia.standins.LicenseServer;
import com.zenvetia.standins.TranslationServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccountManager;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import standin.cloud.DriveServer;
import standin.cloud.DropboxServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a phone does and walks it: prints each screen's activity and visible texts and
 * writes a screenshot per screen to target/screens/. -Dtaps="Accept;..." taps views by visible text or
 * id name, one after another ("name=text" types text, "BACK" presses Back, "HOLD name" presses long,
 * "ROTATE" turns the phone, "WAIT n" lets n ms pass, "DRAG name to name" drags, "START" starts the app again
 * once it has ended);
 * -Dquota=N stores N free cards first. The stand-in servers are started first (Graph, licence,
 * translation, Dropbox, Drive) and the app's settings point at them. Not run by the plain test command:
 *   mvn -B -q test -Dtest=Launcher -Dtaps="Accept;Remind me later"
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {com.zenvetia.camera.CaptureHost.PictureCamera.class, Launcher.PhoneAccounts.class})
public class Launcher {

    /** The phone's accounts are visible to the app, as the platform account chooser asks (not in ShadowAccountManager). */
    @Implements(AccountManager.class)
    public static class PhoneAccounts extends ShadowAccountManager {
        @Implementation
        protected Map<Account, Integer> getAccountsAndVisibilityForPackage(String aPackage, String aType) {
            Map<Account, Integer> visible = new LinkedHashMap<>();
            for (Account account : aType == null ? getAccounts() : getAccountsByType(aType)) {
                visible.put(account, AccountManager.VISIBILITY_VISIBLE);
            }
            return visible;
        }

        @Implementation
        protected int getAccountVisibility(Account aAccount, String aPackage) {
            return AccountManager.VISIBILITY_VISIBLE;
        }
    }

    /** What the camera sees: a card with this vCard as a QR code (-Dcard= another text). */
    private static final String CARD = "BEGIN:VCARD\nVERSION:3.0\nN:Smith;Jane;;;\nORG:Acme\n"
            + "TEL;TYPE=WORK:+1 212 555 0100\nEMAIL:jane@acme.example\nEND:VCARD";
    private static final String GOOGLE_ACCOUNT = "local.user@gmail.test";

    private int mScreen;
    private String mLastShown;

    @Test
    public void run() throws Exception {
        LicenseServer.start();
        TranslationServer.start();
        GraphServer graph = GraphServer.startForApp();
        // the cloud stand-ins keep their files under target/launcher-cloud/; the phone has a Google account
        Context context = ApplicationProvider.getApplicationContext();
        DropboxServer dropbox = new DropboxServer(mkdirs("target/launcher-cloud/dropbox"), "Local User", GOOGLE_ACCOUNT);
        DriveServer drive = new DriveServer(mkdirs("target/launcher-cloud/drive"), "Local User", GOOGLE_ACCOUNT);
        context.getSharedPreferences(CloudUtils.PREFERENCES_NAME_SERVERS, Context.MODE_PRIVATE).edit()
                .putString(CloudUtils.KEY_SERVER_DROPBOX, dropbox.getUrl())
                .putString(CloudUtils.KEY_SERVER_GOOGLE_DRIVE, drive.getUrl()).commit();
        shadowOf(AccountManager.get(context)).addAccount(new Account(GOOGLE_ACCOUNT, "com.google"));
        shadowOf(AccountManager.get(context)).addAuthenticator("com.google"); // the account chooser lists registered types only
        // the phone's contacts (ContactsContract): three of its Google account
        org.robolectric.Robolectric.setupContentProvider(FakeContactsProvider.class, ContactsContract.AUTHORITY);
        String[][] people = {{"Alice", "Lee", "+1 415 555 0101"}, {"Carlos", "Diaz", "+1 312 555 0102"}, {"Mei", "Chen", "+1 206 555 0103"}};
        for (String[] person : people) {
            ContentValues raw = new ContentValues();
            raw.put(ContactsContract.RawContacts.ACCOUNT_NAME, GOOGLE_ACCOUNT);
            raw.put(ContactsContract.RawContacts.ACCOUNT_TYPE, "com.google");
            long rawID = ContentUris.parseId(context.getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, raw));
            FakeContactsProvider.addData(context, rawID, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, person[0] + " " + person[1], person[0], person[1]);
            FakeContactsProvider.addData(context, rawID, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, person[2], "2", null);
        }
        // the phone's photos (DCIM, where the file explorer starts): two of cards
        File pictures = mkdirs(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DCIM).getPath());
        String[] photos = {System.getProperty("card", CARD), CARD.replace("Smith;Jane", "Brown;Bruno").replace("jane@", "bruno@")};
        for (int i = 0; i < photos.length; i++) {
            java.nio.file.Files.write(new File(pictures, "card" + (i + 1) + ".jpg").toPath(),
                    com.zenvetia.camera.CaptureHost.jpeg(com.zenvetia.camera.CaptureHost.card(photos[i], 800, 500)));
        }
        try {
            AppDriver app = new AppDriver();
            com.zenvetia.camera.CaptureHost.device((android.app.Application) context);
            com.zenvetia.camera.CaptureHost.bindBatchService((android.app.Application) context);
            if (System.getProperty("quota") != null) { // free cards, as the licence stand-in grants none
                com.zenvetia.bcr.worldcard.managers.AppPreferenceManager.setMaxCardLimit(context, Integer.getInteger("quota"));
            }
            app.setOnNewScreen(() -> {
                try {
                    com.zenvetia.camera.CaptureHost.preview(app.top(), System.getProperty("card", CARD));
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                show(app);
            });
            app.launch();
            String taps = System.getProperty("taps", "");
            for (String tap : taps.split(";")) {
                if (tap.trim().isEmpty() || app.hasEnded() && !tap.trim().equals("START")) {
                    continue;
                }
                System.out.println("-- tap \"" + tap.trim() + "\"");
                if (tap.trim().equals("START")) { // the app's icon, again
                    app.launch();
                } else {
                    app.tap(tap.trim());
                }
                show(app);
            }
            System.out.println("-- " + String.join("\n-- ", app.log()));
            for (com.google.gson.JsonObject contact : graph.getContacts()) {
                System.out.println("-- Graph stand-in contact " + contact.get("id").getAsString() + ": "
                        + contact.get("displayName") + (graph.getPhoto(contact.get("id").getAsString()) != null ? " (photo)" : ""));
            }
        } finally {
            graph.stop();
            dropbox.stop();
            drive.stop();
        }
    }

    private static File mkdirs(String aPath) {
        File folder = new File(aPath);
        folder.mkdirs();
        return folder;
    }

    private void show(AppDriver app) {
        try {
            showScreen(app);
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    private void showScreen(AppDriver app) throws java.io.IOException {
        Activity top = app.top();
        if (app.hasEnded()) {
            System.out.println("== the app has ended" + (app.exitStatus() != null ? " (exit " + app.exitStatus() + ")" : ""));
            return;
        }
        String shown = top + " " + app.texts();
        if (shown.equals(mLastShown)) {
            return;
        }
        mLastShown = shown;
        mScreen++;
        String name = top.getClass().getSimpleName();
        File shot = app.screenshot(new File("target/screens",
                String.format("%02d_%s%s.png", mScreen, name, app.dialogs().isEmpty() ? "" : "_dialog")));
        System.out.println("== screen " + mScreen + ": " + top.getClass().getName());
        for (String text : app.texts()) {
            System.out.println("   " + text);
        }
        System.out.println("   screenshot: " + shot);
    }
}
