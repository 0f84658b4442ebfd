/*
 * Robolectric tests of moving cards in and out of the app. Each test saves cards directly into the
 * database, then builds the export, share or import activity with an intent, clicks views by id
 * and pumps the main looper until the activity finishes or starts a chooser. The tests then check
 * the files written in each format, the intents handed to the chooser, and the cards read back
 * from vCard and WCXF files the app wrote itself. Static helpers build a standard card and wait on
 * conditions, and one of them is package-visible. The database is opened in setUp and closed in
 * tearDown around every test.
 */
package com.zenvetia.bcr.worldcard.exchange;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.zenvetia.bcr.worldcard.activities.CardViewerActivityTest;
import com.zenvetia.bcr.worldcard.activities.ExportActivity;
import com.zenvetia.bcr.worldcard.activities.ImportActivity;
import com.zenvetia.bcr.worldcard.activities.ShareActivity;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.managers.FileManager;
import com.zenvetia.bcr.worldcard.managers.ImageManager;
import com.zenvetia.bcr.worldcard.managers.database.Card;
import com.zenvetia.bcr.worldcard.managers.database.DatabaseBase;
import com.zenvetia.bcr.worldcard.models.card.CardFieldModel;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.models.group.GroupModel;
import com.zenvetia.bcr.worldcard.outlook365.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import com.zenvetia.bcr.worldcard.defs.CardFieldDefs;

import static com.zenvetia.bcr.worldcard.activities.CardViewerActivityTest.field;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Import, export and share pages driven through their screens: files written in each format and
 * read back, vCard and WCXF files the app made imported again, share intents.
 */
@RunWith(RobolectricTestRunner.class)
public class ExchangeTest {
    /**
     * Set in setUp from the test application.
     */
    private Context mContext;

    @Before
    public void setUp() {
        mContext = ApplicationProvider.getApplicationContext();
        DBManager.init(mContext);
    }

    @After
    public void tearDown() {
        DatabaseBase.closeDatabase();
    }

    /** Saves Alice Smith of Zenvetia (mobile, e-mail) in group aGroupID as the editor saves a card. */
    static CardModel saveCard(Context aContext, int aGroupID) {
        // Builds a card holding a name, a company, a mobile number and an e-mail address. The
        // tests below search the exported and imported data for exactly these values.
        ArrayList<CardFieldModel> fields = new ArrayList<CardFieldModel>();
        // Given name and family name go in mData slots 1 and 3, beside the full name in the value.
        CardFieldModel name = field(1, 0, "Alice Smith");
        name.mData[1] = "Alice";
        name.mData[3] = "Smith";
        fields.add(name);
        // The organization field has an empty value; the company name is carried in mData slot 1.
        CardFieldModel organization = field(100, 0, "");
        organization.mData[1] = "Zenvetia";
        fields.add(organization);
        fields.add(field(6, 602, "0912 345 678"));
        fields.add(field(7, 701, "alice@example.com"));
        CardModel card = new CardModel(aContext);
        card.mID = CardModelManager.createUniqueID(10);
        card.mNormalizedFields = CardModelManager.createNormalizedFields(aContext, fields);
        GroupModel group = new GroupModel();
        group.mID = aGroupID;
        card.mGroups.add(group);
        // Fails at once if the insert reports failure.
        assertTrue(Card.insertCompletedCard(aContext, card, false, true, false));
        return card;
    }

    /** Runs the main looper while the app's tasks work, until aCondition holds (at most 20 s). */
    static void settleUntil(BooleanSupplier aCondition) {
        // Polls for at most 20 s. Each 20 ms round runs the main looper, so results posted by
        // background work are handled while the code waits.
        long deadline = System.currentTimeMillis() + 20000;
        while (!aCondition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // BooleanSupplier callers declare no checked exceptions, so an interrupt is
                // rethrown unchecked.
                throw new RuntimeException(e);
            }
        }
        // A last idle and check after the loop. A condition that becomes true just at the deadline
        // still passes, and a real timeout fails with "timed out".
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", aCondition.getAsBoolean());
    }

    static void click(Activity aActivity, int aViewID) {
        View view = aActivity.findViewById(aViewID);
        // If the view is missing, the failure message names the id's resource entry.
        assertNotNull(aActivity.getResources().getResourceEntryName(aViewID), view);
        view.performClick();
        // Runs anything the click posted before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String read(File aFile, String aCharset) throws Exception {
        return new String(Files.readAllBytes(aFile.toPath()), aCharset);
    }

    private static File only(String aDir, String aSuffix) {
        // Lists only the files in aDir whose names end in aSuffix. listFiles returns null when the
        // folder is absent, which is counted as zero files.
        File[] files = new File(aDir).listFiles((dir, name) -> name.endsWith(aSuffix));
        // Exactly one match is required, so a missing output or a leftover file from another write
        // fails with the folder and suffix shown.
        assertEquals(aDir + " *" + aSuffix, 1, files == null ? 0 : files.length);
        return files[0];
    }

    private static ArrayList<String> ids(CardModel... aCards) {
        // An ArrayList is used because it can go into an Intent extra as a serializable list.
        ArrayList<String> ids = new ArrayList<String>();
        for (CardModel card : aCards) {
            ids.add(card.mID);
        }
        return ids;
    }

    private static long cardsNamed(Context aContext, String aDisplayName) {
        // Counts the cards returned by the list query for group 1 whose display name matches
        // aDisplayName. It is used to check for absence and duplicates.
        return Card.querySimpleCardList(aContext, 1, false).stream().filter(c -> aDisplayName.equals(c.mDisplayName)).count();
    }

    /** The export page's local storage row writes the chosen format into the app's folders. */
    @Test
    public void exportPageWritesEachFileFormat() throws Exception {
        CardModel card = saveCard(mContext, 100);
        // Each inner array holds one row id, the format that export run chooses.
        int[][] rows = {{R.id.frameLayout_ShareWCXF}, {R.id.frameLayout_ShareCSVGmail}, {R.id.frameLayout_ShareCSVOutlook},
                {R.id.frameLayout_ShareVCF}, {R.id.frameLayout_ShareExcel}};
        for (int[] row : rows) {
            // A fresh export activity per format. Each run picks local storage, then the format
            // row, then the action button, and waits until the activity finishes.
            Intent intent = new Intent(mContext, ExportActivity.class).putExtra(ExportActivity.INTENT_ID_CARD_ID_LIST, ids(card));
            final Activity export = Robolectric.buildActivity(ExportActivity.class, intent).setup().get();
            click(export, R.id.linearLayout_LocalStorage);
            click(export, row[0]);
            click(export, R.id.frameLayout_ActionButton);
            settleUntil(export::isFinishing);
        }

        File wcxf = only(FileManager.WCXF_PATH, ".wcxf");
        // The backup holds the one card that was exported.
        assertEquals(1, WCXF_IO.getWCXFRecordNumber(wcxf.getPath()));
        // The Gmail CSV is decoded as UTF-16 and the Outlook CSV as UTF-8; the assertions expect
        // each file in that encoding.
        String gmail = read(only(FileManager.CSV_PATH, "_Gmail.csv"), "UTF-16");
        assertTrue(gmail, gmail.contains("Alice") && gmail.contains("alice@example.com"));
        String outlook = read(only(FileManager.CSV_PATH, "_Outlook.csv"), "UTF-8");
        // The Outlook file is expected to carry a "First Name" column header.
        assertTrue(outlook, outlook.contains("First Name"));
        assertTrue(outlook, outlook.contains("Zenvetia") && outlook.contains("0912 345 678"));
        String vcard = read(only(FileManager.V_CARD_PATH, ".vcf"), "UTF-8");
        assertTrue(vcard, vcard.contains("Smith") && vcard.contains("alice@example.com"));
        // The Excel file is a zip archive. The cell text is looked for in the first worksheet's
        // XML.
        try (ZipFile xlsx = new ZipFile(only(FileManager.CSV_PATH, ".xlsx"))) {
            ZipEntry sheet = xlsx.getEntry("xl/worksheets/sheet1.xml");
            assertNotNull(sheet);
            String cells = new String(xlsx.getInputStream(sheet).readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(cells, cells.contains("Alice") && cells.contains("Zenvetia"));
        }
    }

    /** The share page hands the chosen file or text to the chooser, and keeps the choice. */
    @Test
    public void sharePageSendsTheChosenFormatThroughTheChooser() throws Exception {
        CardModel card = saveCard(mContext, 100);
        Intent intent = new Intent(mContext, ShareActivity.class).putExtra("card_id_list", ids(card));
        Activity share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        click(share, R.id.frameLayout_ShareVCF);
        click(share, R.id.frameLayout_ActionButton);
        settleUntil(() -> shadowOf(share).peekNextStartedActivityForResult() != null);
        // The file goes out through a chooser; the send intent inside it lists the file URIs in
        // EXTRA_STREAM.
        Intent chooser = shadowOf(share).getNextStartedActivityForResult().intent;
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        ArrayList<Uri> streams = sent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertTrue(String.valueOf(streams), streams.get(0).getPath().endsWith(".vcf"));

        // Three bytes are enough for a front image file to exist and be shared.
        Files.write(new File(ImageManager.getCardImagePath(card.mID, true)).toPath(), new byte[] {1, 2, 3});
        Activity images = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        click(images, R.id.frameLayout_ShareImage);
        click(images, R.id.frameLayout_ActionButton);
        settleUntil(() -> shadowOf(images).peekNextStartedActivityForResult() != null);
        sent = shadowOf(images).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri image = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared image is a copy in the temp folder. Its name is built from a 01 index, the
        // card name and the side.
        File copy = new File(FileManager.TEMP_PATH, "01_Alice_Smith_Front.jpg");
        assertTrue(image + "", image.getPath().endsWith(copy.getName()) && copy.exists());
        // Returning RESULT_OK from the chooser removes the temp copy and finishes the share page.
        shadowOf(images).receiveResult(shadowOf(images).peekNextStartedActivity(), Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("the shared copy goes once the chooser returns", copy.exists());
        assertTrue(images.isFinishing());

        Activity again = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        // The image format picked in the previous run is shown checked on a new share page, so the
        // choice is kept between screens.
        assertTrue("the format chosen before stays chosen", ((RadioButton) again.findViewById(R.id.checkBox_Image)).isChecked());
        Activity text = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        click(text, R.id.frameLayout_ShareText);
        // Clicking the phone row leaves the phone number out of the shared text, while name and
        // company stay in.
        click(text, R.id.frameLayout_TextPhone);
        click(text, R.id.frameLayout_ActionButton);
        settleUntil(() -> shadowOf(text).peekNextStartedActivityForResult() != null);
        sent = shadowOf(text).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        String body = sent.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body, body.contains("Alice") && body.contains("Zenvetia") && !body.contains("0912"));
    }

    /** The image of a card whose name holds a path separator is shared too. */
    @Test
    public void sharePageSendsTheImageOfANameWithASlash() throws Exception {
        // The family name holds a slash. The expected file name has it turned into an underscore,
        // so the name does not split into folders.
        CardModel card = CardViewerActivityTest.saveCard(mContext, "Alice", "Smith/Jones");
        Files.write(new File(ImageManager.getCardImagePath(card.mID, true)).toPath(), new byte[] {1, 2, 3});

        Intent intent = new Intent(mContext, ShareActivity.class).putExtra("card_id_list", ids(card));
        Activity images = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        click(images, R.id.frameLayout_ShareImage);
        click(images, R.id.frameLayout_ActionButton);
        settleUntil(() -> shadowOf(images).peekNextStartedActivityForResult() != null);
        Intent sent = shadowOf(images).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri image = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(image + "", image.getPath().endsWith("01_Alice_Smith_Jones_Front.jpg"));
    }

    /** A vCard the app wrote, handed in by another app (VIEW, content URI), is imported into a category. */
    @Test
    public void vCardOpenedFromAnotherAppIsImported() throws Exception {
        CardModel card = saveCard(mContext, 100);
        byte[] photo = "not really a jpeg, but bytes to carry".getBytes(StandardCharsets.US_ASCII);
        // The profile photo bytes are written first so the vCard export carries them. The exact
        // bytes are compared after import.
        Files.write(new File(ImageManager.getProfileImagePath(card.mID)).toPath(), photo);
        File vcf = new File(FileManager.TEMP_PATH, "alice.vcf");
        VCard_IO.exportVCard(mContext, card.mID, vcf.getPath());
        // The card is deleted so that only the import can bring it back.
        Card.deleteCompletedCard(card.mID);
        assertEquals(0, cardsNamed(mContext, "Alice Smith"));

        // The card limit is set to 10, so the free-card limit does not block this import.
        AppPreferenceManager.setMaxCardLimit(mContext, 10);
        int counted = AppPreferenceManager.getEvaluationStatus(mContext);
        // A content URI from the app's FileProvider, as another app would hand it in with
        // ACTION_VIEW.
        Uri shared = androidx.core.content.FileProvider.getUriForFile(mContext, mContext.getString(R.string.bcr_file_authorities), vcf);
        Intent view = new Intent(Intent.ACTION_VIEW, shared);
        Activity importer = Robolectric.buildActivity(ImportActivity.class, view).setup().get();
        click(importer, R.id.frameLayout_ImportButton);
        settleUntil(importer::isFinishing);

        // The imported card is expected in group 100, which the test reads back.
        List<CardModel> cards = Card.querySimpleCardList(mContext, 100, false);
        assertEquals(1, cards.size());
        CardModel imported = Card.queryCompletedCard(mContext, cards.get(0).mID);
        assertEquals("Alice Smith", imported.mDisplayName);
        assertEquals("Zenvetia", imported.mDisplayCompany);
        assertTrue(imported.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.EMAIL).stream().anyMatch(f -> "alice@example.com".equals(f.mValue)));
        assertArrayEquals(photo, Files.readAllBytes(new File(ImageManager.getProfileImagePath(imported.mID)).toPath()));
        // The evaluation count grows by exactly one for one imported card.
        assertEquals("an unpaid import counts against the free cards", counted + 1, AppPreferenceManager.getEvaluationStatus(mContext));
    }

    /** A vCard file named with an uppercase ".VCF", opened by its path, is imported as a vCard. */
    @Test
    public void vCardFileWithAnUppercaseSuffixIsImported() throws Exception {
        CardModel card = saveCard(mContext, 100);
        File vcf = new File(FileManager.TEMP_PATH, "alice.VCF");
        VCard_IO.exportVCard(mContext, card.mID, vcf.getPath());
        Card.deleteCompletedCard(card.mID);
        AppPreferenceManager.setMaxCardLimit(mContext, 10);

        // Opened by a plain file URI rather than a content URI. The suffix is ".VCF", so the file
        // must be recognised whatever the case of its suffix.
        Activity importer = Robolectric.buildActivity(ImportActivity.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(vcf))).setup().get();
        click(importer, R.id.frameLayout_ImportButton);
        settleUntil(importer::isFinishing);

        assertEquals(1, cardsNamed(mContext, "Alice Smith"));
    }

    /** A WCXF backup restores its cards with their categories; importing it again adds no duplicate. */
    @Test
    public void wcxfBackupIsRestoredWithItsCategoryOnceOnly() throws Exception {
        // Group 201 is saved with the card so the restore can be checked for putting it back in
        // that category.
        CardModel card = saveCard(mContext, 201);
        byte[] front = "front side".getBytes(StandardCharsets.US_ASCII);
        Files.write(new File(ImageManager.getCardImagePath(card.mID, true)).toPath(), front);
        String backup = FileManager.BACKUP_PATH + "cards.wcxf";
        WCXF_IO.exportWCXF(mContext, ids(card), false, null, backup);
        assertTrue(new File(backup).exists());
        Card.deleteCompletedCard(card.mID);

        // Two rounds import the same backup. After both, still only one Alice Smith may exist.
        for (int round = 0; round < 2; round++) {
            // The import value is set before each round, ahead of opening the import page.
            AppPreferenceManager.getInstance().setImportValue(mContext, true);
            Activity importer = Robolectric.buildActivity(ImportActivity.class).setup().get();
            click(importer, R.id.linearLayout_LocalStorage);
            RecyclerView files = importer.findViewById(R.id.recyclerView_FieldList);
            // Measure and layout are needed before view holders exist for
            // findViewHolderForAdapterPosition. Position 1 is taken as the backup file, with
            // position 0 used by a section header.
            files.measure(0, 0);
            files.layout(0, 0, 1000, 2000);
            files.findViewHolderForAdapterPosition(1).itemView.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            click(importer, R.id.frameLayout_ImportButton);
            settleUntil(importer::isFinishing);
        }

        assertEquals(1, cardsNamed(mContext, "Alice Smith"));
        CardModel restored = Card.querySimpleCardList(mContext, 201, false).stream()
                .filter(c -> "Alice Smith".equals(c.mDisplayName)).findFirst().get();
        restored = Card.queryCompletedCard(mContext, restored.mID);
        assertEquals("Zenvetia", restored.mDisplayCompany);
        assertTrue(restored.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.PHONE).stream().anyMatch(f -> "0912 345 678".equals(f.mValue)));
        assertTrue(restored.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.EMAIL).stream().anyMatch(f -> "alice@example.com".equals(f.mValue)));
        // A non-empty front image file shows the image came back with the card.
        assertTrue("front image restored", new File(ImageManager.getCardImagePath(restored.mID, true)).length() > 0);
    }

    /** A file that is no WCXF backup is reported as a failed import, not as success. */
    @Test
    public void unreadableWcxfFileIsAFailedImport() throws Exception {
        File bad = new File(FileManager.WCXF_PATH, "bad.wcxf");
        Files.write(bad.toPath(), "not a backup".getBytes(StandardCharsets.US_ASCII));
        // A negative result means failure; the garbage file must not report a non-negative count.
        assertTrue(WCXF_IO.importWCXF(mContext, null, bad.getPath(), -1, true, false) < 0);
    }

    /** The import page lists the local backup files and deletes one on request. */
    @Test
    public void importPageListsLocalFilesAndDeletesOne() throws Exception {
        CardModel card = saveCard(mContext, 100);
        File vcf = new File(FileManager.V_CARD_PATH, "alice.vcf");
        VCard_IO.exportVCard(mContext, card.mID, vcf.getPath());
        // One file per section, a vCard and a WCXF backup, which with two section headers gives
        // the four items checked below.
        WCXF_IO.exportWCXF(mContext, ids(card), false, null, FileManager.WCXF_PATH + "all.wcxf");

        AppPreferenceManager.getInstance().setImportValue(mContext, true);
        Activity importer = Robolectric.buildActivity(ImportActivity.class).setup().get();
        click(importer, R.id.linearLayout_LocalStorage);
        RecyclerView files = importer.findViewById(R.id.recyclerView_FieldList);
        files.measure(0, 0);
        files.layout(0, 0, 1000, 2000);
        assertEquals("two sections, two files", 4, files.getAdapter().getItemCount());

        // Edit mode shows the list in another RecyclerView. The last one found in the view tree is
        // used.
        click(importer, R.id.frameLayout_EditButton);
        List<RecyclerView> lists = new ArrayList<RecyclerView>();
        collect(importer.getWindow().getDecorView(), lists);
        RecyclerView top = lists.get(lists.size() - 1);
        top.measure(0, 0);
        top.layout(0, 0, 1000, 2000);
        // Position 3 is the vCard row; only that file is deleted, while the WCXF backup stays.
        top.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.frameLayout_RemoveButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Removal asks for confirmation first. Only the positive button deletes the file.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settleUntil(() -> !vcf.exists());
        assertTrue(new File(FileManager.WCXF_PATH + "all.wcxf").exists());
    }

    /** After a file opened from another app, Back on the import page's category page returns to the files. */
    @Test
    public void categoryBackReturnsToTheFilesAfterAnOpenedFile() throws Exception {
        CardModel card = saveCard(mContext, 100);
        File vcf = new File(FileManager.V_CARD_PATH, "alice.vcf");
        VCard_IO.exportVCard(mContext, card.mID, vcf.getPath());
        Uri shared = androidx.core.content.FileProvider.getUriForFile(mContext, mContext.getString(R.string.bcr_file_authorities), vcf);
        // Importing a file opened from another app is done first, so the later page starts after
        // an opened file.
        Robolectric.buildActivity(ImportActivity.class, new Intent(Intent.ACTION_VIEW, shared)).setup();

        AppPreferenceManager.getInstance().setImportValue(mContext, true);
        ImportActivity importer = Robolectric.buildActivity(ImportActivity.class).setup().get();
        click(importer, R.id.linearLayout_LocalStorage);
        RecyclerView files = importer.findViewById(R.id.recyclerView_FieldList);
        files.measure(0, 0);
        files.layout(0, 0, 1000, 2000);
        // Opening the file at position 1 pushes the category page as the newest fragment.
        files.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.frameLayout_Container).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<androidx.fragment.app.Fragment> pages = importer.getSupportFragmentManager().getFragments();
        assertTrue(String.valueOf(pages), pages.get(pages.size() - 1) instanceof com.zenvetia.bcr.worldcard.interfaces.importPage.ImportCategoryFragment);

        pages.get(pages.size() - 1).getView().findViewById(R.id.frameLayout_BackButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Back on the category page must return to the file list and not close the import
        // activity.
        assertFalse(importer.isFinishing());
    }

    private static void collect(View aView, List<RecyclerView> aLists) {
        // Depth-first, so RecyclerViews are added in view tree order.
        if (aView instanceof RecyclerView) {
            aLists.add((RecyclerView) aView);
        }
        if (aView instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) aView).getChildCount(); i++) {
                collect(((android.view.ViewGroup) aView).getChildAt(i), aLists);
            }
        }
    }
}
