/*
 * Runs the whole picker flow. onCreate reads the FEPref extra (or a default of several files, up
 * to 999, with extension jpg), copies the mode and the limit into static fields, wires the buttons
 * and lists the start folder. showFolder rebuilds mItems for one folder and marks rows already in
 * mChosen; taps go through onItemTapped, which opens a folder, finishes at once in mode 1, or
 * toggles a check and syncs mChosen through setChosen. mChosen is kept across folder changes, so
 * files checked in several folders come back together through finishWith, while goUpOrCancel walks
 * up until the start folder and then cancels.
 */
package com.zenvetia.fileexplorer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * The file picker: browses folders from FEPref.mStartPath and lists the sub-folders and the files
 * with FEPref.mExtension. In choose mode 1 a tap on a file returns it at once; in mode 0 taps
 * check files (numbered in the order picked, at most FEPref.mMaxCount) and Done returns them.
 * The thumbnail of a row opens FEShowPicture. The result is RESULT_OK with the extra "FERESULT"
 * (FEResult); Back from the start folder returns RESULT_CANCELED without data.
 */
public class FileExplorerMainActivity extends Activity {
    public static final String EXTRA_PREF = "FILE_EXPLORER_PREF";
    public static final String EXTRA_RESULT = "FERESULT";

    public static int mGlobalJpgBackgroundDrawable = R.drawable.fileexplorer_image_loading;
    public static int mGlobalDirIconDrawable = R.drawable.fileexplorer_folder;
    public static int mGlobalFileIconDrawable = R.drawable.fileexplorer_file;
    /**
     * These statics are rewritten by each onCreate, so the values seen through the class are those
     * of the picker opened last.
     */
    public static int mExternalFileNumberMaxCount = 999;
    /** 0: several files are chosen, 1: one file. */
    public static int mChooseMode = 0;
    public static boolean mHasCheckExAllLimit = false;

    /** One row: type is "dir", "file" or "image". */
    public static class fileItem {
        public String date = "";
        public String path = "";
        public String type = "file";
        public String fileName = "";
        public boolean setCheck = false;
    }

    /**
     * One entry of the chosen list, whose order is the order the files were checked.
     */
    public static class chooseFilePath {
        public String usr_choosePath;

        public chooseFilePath(String aPath) {
            usr_choosePath = aPath;
        }
    }

    private FEPref mPref;
    private File mStartDir;
    private File mCurrentDir;
    private final ArrayList<fileItem> mItems = new ArrayList<fileItem>();
    private final ArrayList<chooseFilePath> mChosen = new ArrayList<chooseFilePath>();
    private FEExternalFileAdapter mAdapter;
    private TextView mTextViewPath;

    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // arg1 is a row position; it is checked against the current list, which may have been
            // rebuilt since the message was sent, and folder rows are never opened as pictures.
            if (msg.what == R.id.show_external_pic && msg.arg1 < mItems.size()
                    && !mItems.get(msg.arg1).type.equals("dir")) {
                Intent intent = new Intent(FileExplorerMainActivity.this, FEShowPicture.class);
                intent.putExtra("filePath", mItems.get(msg.arg1).path);
                startActivity(intent);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing intent or extra falls back to the defaults below.
        mPref = getIntent() != null ? (FEPref) getIntent().getSerializableExtra(EXTRA_PREF) : null;
        if (mPref == null) {
            mPref = new FEPref(0, 0, 999, null, "jpg", 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, false, 0, false, false);
        }
        mChooseMode = mPref.mChooseMode;
        // Zero or a negative limit becomes 999.
        mExternalFileNumberMaxCount = mPref.mMaxCount > 0 ? mPref.mMaxCount : 999;
        mHasCheckExAllLimit = mChooseMode == 0;
        setContentView(mPref.mLayoutID != 0 ? mPref.mLayoutID : R.layout.mobile_file_explorer_main_layout);

        mTextViewPath = (TextView) findViewById(R.id.textView_fileexplorer_path);
        ListView listView = (ListView) findViewById(R.id.listView_fileexplorer);
        // The adapter gets these same mItems and mChosen lists, so each change made here must be
        // followed by notifyDataSetChanged before it is drawn.
        mAdapter = new FEExternalFileAdapter(this, mItems, mHandler, mChosen, R.id.listView_fileexplorer, 0, false);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onItemTapped(position);
            }
        });

        findViewById(R.id.frameLayout_fileexplorer_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goUpOrCancel();
            }
        });
        View selectAll = findViewById(R.id.frameLayout_fileexplorer_selectall);
        View done = findViewById(R.id.frameLayout_fileexplorer_done);
        // Select all and Done only show in mode 0; in mode 1 a tap on a file returns at once.
        selectAll.setVisibility(mChooseMode == 0 ? View.VISIBLE : View.GONE);
        done.setVisibility(mChooseMode == 0 ? View.VISIBLE : View.GONE);
        selectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSelectAll();
            }
        });
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> paths = new ArrayList<String>();
                // Paths are returned in mChosen order, which is the order they were checked.
                for (chooseFilePath chosen : mChosen) {
                    paths.add(chosen.usr_choosePath);
                }
                finishWith(paths);
            }
        });

        mStartDir = mPref.mStartPath != null ? new File(mPref.mStartPath) : null;
        // A missing or non-folder start path falls back to external storage, which then is also
        // the folder where going back stops.
        if (mStartDir == null || !mStartDir.isDirectory()) {
            mStartDir = Environment.getExternalStorageDirectory();
        }
        showFolder(mStartDir);
    }

    /** Lists aDir: sub-folders first, then the files with the extension, each by name. */
    private void showFolder(File aDir) {
        mCurrentDir = aDir;
        mTextViewPath.setText(aDir.getAbsolutePath());
        mItems.clear();
        // listFiles returns null for an unreadable folder, which leaves the list empty.
        File[] children = aDir.listFiles();
        if (children != null) {
            // Files sort by their path name, case-sensitively, so B.jpg comes before a.jpg.
            Arrays.sort(children);
            SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault());
            // The extension loses its dots, is lower-cased and gets one leading dot, so JPG and
            // .jpg both give .jpg, matched against the lower-cased name.
            String extension = "." + (mPref.mExtension == null ? "" : mPref.mExtension.replace(".", "")).toLowerCase(Locale.ROOT);
            // Pass 0 adds folders and pass 1 files, so folders are listed first; hidden entries
            // are skipped in both.
            for (int pass = 0; pass < 2; pass++) {
                for (File child : children) {
                    if (child.isHidden() || child.isDirectory() != (pass == 0)) {
                        continue;
                    }
                    String name = child.getName();
                    String lowerName = name.toLowerCase(Locale.ROOT);
                    if (pass == 1 && !lowerName.endsWith(extension)) {
                        continue;
                    }
                    fileItem item = new fileItem();
                    item.path = child.getAbsolutePath();
                    item.fileName = name;
                    item.date = format.format(new Date(child.lastModified()));
                    // The type is image for jpg, jpeg and png names whatever extension was asked
                    // for.
                    item.type = pass == 0 ? "dir"
                            : (lowerName.endsWith(".jpg") || lowerName.endsWith(".jpeg") || lowerName.endsWith(".png")) ? "image" : "file";
                    // New rows start unchecked, so their checks are restored from mChosen.
                    for (chooseFilePath chosen : mChosen) {
                        item.setCheck |= chosen.usr_choosePath.equals(item.path);
                    }
                    mItems.add(item);
                }
            }
        }
        mAdapter.resetBitmap();
        mAdapter.notifyDataSetChanged();
    }

    private void onItemTapped(int aPosition) {
        fileItem item = mItems.get(aPosition);
        if (item.type.equals("dir")) {
            showFolder(new File(item.path));
        } else if (mChooseMode == 1) {
            ArrayList<String> paths = new ArrayList<String>();
            paths.add(item.path);
            finishWith(paths);
        } else {
            // Once the limit is reached no further file can be checked, but a checked file can
            // always be unchecked.
            if (!item.setCheck && mChosen.size() >= mExternalFileNumberMaxCount) {
                return;
            }
            // setClickCheckBox runs first because setChosen reads item.setCheck as the adapter
            // leaves it.
            mAdapter.setClickCheckBox(aPosition);
            setChosen(item);
            mAdapter.notifyDataSetChanged();
        }
    }

    private void setChosen(fileItem aItem) {
        // Walks backwards so removals skip no entry; every copy of the path goes, then it is
        // appended once if checked, so a file checked again moves to the end.
        for (int i = mChosen.size() - 1; i >= 0; i--) {
            if (mChosen.get(i).usr_choosePath.equals(aItem.path)) {
                mChosen.remove(i);
            }
        }
        if (aItem.setCheck) {
            mChosen.add(new chooseFilePath(aItem.path));
        }
    }

    /** Checks every file of the folder (up to the most allowed), or unchecks all when all are checked. */
    private void toggleSelectAll() {
        boolean allChecked = true;
        for (fileItem item : mItems) {
            // Folders count as checked, so a list with no files counts as all checked and the loop
            // below then has nothing to change.
            allChecked &= item.type.equals("dir") || item.setCheck;
        }
        for (fileItem item : mItems) {
            if (item.type.equals("dir")) {
                continue;
            }
            // Trace with a limit of 3 and two files chosen elsewhere: unchecked a is checked (2 <
            // 3) and b is not (3 < 3 fails); files already checked stay checked but move to the
            // end of mChosen.
            item.setCheck = !allChecked && (item.setCheck || mChosen.size() < mExternalFileNumberMaxCount);
            setChosen(item);
        }
        mAdapter.notifyDataSetChanged();
    }

    private void goUpOrCancel() {
        File parent = mCurrentDir.getParentFile();
        // Goes up only while below the start folder and the parent is readable; at the start
        // folder, at the root or with an unreadable parent it cancels.
        if (!mCurrentDir.equals(mStartDir) && parent != null && parent.canRead()) {
            showFolder(parent);
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private void finishWith(ArrayList<String> aPaths) {
        // Done with nothing chosen also ends as a cancel.
        if (aPaths.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            Intent data = new Intent();
            data.putExtra(EXTRA_RESULT, new FEResult(aPaths.toArray(new String[aPaths.size()])));
            setResult(RESULT_OK, data);
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back follows the same up-or-cancel rule as the on-screen back button instead of closing
        // the picker at once.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goUpOrCancel();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
