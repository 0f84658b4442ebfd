/*
 * Checks the file explorer's two choose modes against a temporary folder. open builds an FEPref
 * rooted at that folder with the "jpg" filter and passes it under FILE_EXPLORER_PREF. Rows are
 * tapped through the ListView, and the result is read back as an FEResult from the FERESULT extra.
 */
package com.zenvetia.fileexplorer;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FileExplorerMainActivityTest {
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    /**
     * Only the choose mode varies between tests: 0 for picking several files with Done, 1 for
     * returning a single file at once. The root path and "jpg" filter are fixed.
     */
    private FileExplorerMainActivity open(int aChooseMode) {
        FEPref pref = new FEPref(aChooseMode, 0, 999, mFolder.getRoot().getPath(), "jpg",
                R.layout.mobile_file_explorer_main_layout, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, false, 2000, false, true);
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), FileExplorerMainActivity.class);
        intent.putExtra("FILE_EXPLORER_PREF", pref);
        return Robolectric.buildActivity(FileExplorerMainActivity.class, intent).setup().get();
    }

    private static void tapRow(Activity aActivity, int aRow) {
        ListView list = aActivity.findViewById(R.id.listView_fileexplorer);
        // A null view and an id equal to the position make the list call its item listener as a
        // tap on row aRow would.
        list.performItemClick(null, aRow, aRow);
    }

    @Test
    public void picksJpgFilesInTheOrderTappedAndReturnsThem() throws Exception {
        File sub = mFolder.newFolder("sub");
        File a = mFolder.newFile("a.jpg");
        File b = mFolder.newFile("b.JPG");
        mFolder.newFile("notes.txt");
        new File(sub, "c.jpg").createNewFile();

        FileExplorerMainActivity activity = open(0);
        ListView list = activity.findViewById(R.id.listView_fileexplorer);
        // notes.txt is filtered out while b.JPG is listed, so the extension match ignores case.
        assertEquals("folder, then the two jpg files", 3, list.getAdapter().getCount());

        // Row 2 is tapped before row 1, and the result lists b before a. With the folder at row 0
        // and a, b after it, paths come back in tap order.
        tapRow(activity, 2);
        tapRow(activity, 1);
        activity.findViewById(R.id.frameLayout_fileexplorer_done).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        FEResult result = (FEResult) shadowOf(activity).getResultIntent().getSerializableExtra("FERESULT");
        assertArrayEquals(new String[] {b.getAbsolutePath(), a.getAbsolutePath()}, result.mAllPath);
    }

    @Test
    public void singleModeReturnsTheFileOfAFolderAtOnce() throws Exception {
        File sub = mFolder.newFolder("sub");
        File c = new File(sub, "c.jpg");
        c.createNewFile();

        // In mode 1 the first tap on row 0 opens sub and the second picks c.jpg there. The result
        // is set with no Done click.
        FileExplorerMainActivity activity = open(1);
        tapRow(activity, 0);
        tapRow(activity, 0);

        FEResult result = (FEResult) shadowOf(activity).getResultIntent().getSerializableExtra("FERESULT");
        assertArrayEquals(new String[] {c.getAbsolutePath()}, result.mAllPath);
    }
}
