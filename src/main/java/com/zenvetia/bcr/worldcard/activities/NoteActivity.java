/*
 * Hosts a note editor for one business card and decides what happens when editing ends. onCreate
 * reads the card ID and edit mode from the launching intent and shows a NoteFragment for that
 * card. Back presses go to finishChecking, which compares mContentEditing with mContentSaved. It
 * then either returns the text to the caller, asks to delete a card that would be empty, or asks
 * to save. Saving runs SaveNoteAndFinishTask, which rewrites the note in the database and then
 * starts an export task that finishes the activity through a Handler.
 */
package com.zenvetia.bcr.worldcard.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zenvetia.bcr.worldcard.interfaces.note.NoteFragment;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.managers.ImageManager;
import com.zenvetia.bcr.worldcard.managers.VersionManager;
import com.zenvetia.bcr.worldcard.managers.database.Card;
import com.zenvetia.bcr.worldcard.managers.database.Sync;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.outlook365.R;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;
import com.zenvetia.ppbasicsupport.PPLog;
import com.zenvetia.bcr.worldcard.defs.CardFieldDefs;

public class NoteActivity extends FragmentActivity {

    public static final class EDIT_MODE {
        public static final int IO_DATABASE_DIRECTLY = 0; // 直接存取資料庫
        public static final int INTENT_CONTENT = 1; // 將注記內容透過 Intent 傳遞，不直接操作資料庫
    }

    public static final int REQUEST_CODE_NOTE = 9003;

    public static final String INTENT_ID_CARD_ID = "card_id";
    public static final String INTENT_ID_EDIT_MODE = "edit_mode";
    public static final String INTENT_ID_NOTE_CONTENT = "note_content";

    /**
     * The two strings start out equal, so the activity only counts an edit as a change after
     * mContentEditing is written. These fields are read here but never edited, so any save depends
     * on edits reaching mContentEditing.
     */
    public String mContentSaved = "";
    public String mContentEditing = "";
    public String mCardID;
    public int mEditMode;

    /**
     * This is static, so it would outlive the activity and keep the activity it was built with
     * reachable; onDestroy clears it.
     */
    private static CardViewerActivity.ExportToSalesforceTask mExportToSalesforceTask;
    private static boolean mSyncRequired;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note);

        // With no intent, the layout is shown but no fragment is attached.
        if (getIntent() == null) {
            return;
        }

        // set card information
        mCardID = getIntent().getStringExtra(INTENT_ID_CARD_ID);
        mEditMode = getIntent().getIntExtra(INTENT_ID_EDIT_MODE, EDIT_MODE.IO_DATABASE_DIRECTLY);

        switch (mEditMode) {
            case EDIT_MODE.IO_DATABASE_DIRECTLY:

                // In database mode a missing or invalid card ID stops setup before the fragment is
                // added.
                if (!StringUtil.isValid(mCardID)) {
                    return;
                }

                break;

            case EDIT_MODE.INTENT_CONTENT:

                mContentEditing = getIntent().getStringExtra(INTENT_ID_NOTE_CONTENT);
                if (mContentEditing == null) {
                    mContentEditing = "";
                }
                // Non-empty passed-in text gets a leading line separator; for example "abc"
                // becomes separator + "abc". mContentSaved takes the same value, so an untouched
                // note still compares equal. doInBackground strips this prefix before storing.
                if (StringUtil.isValid(mContentEditing)) {
                    mContentEditing = System.getProperty("line.separator") + mContentEditing;
                }
                mContentSaved = mContentEditing;

                break;

            // An unknown mode leaves the screen without a fragment.
            default:
                return;
        }

        // set note fragment
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // In INTENT_CONTENT mode mCardID may be null, and it is still passed to the fragment.
        Fragment noteFragment = NoteFragment.newInstance(mCardID);
        ft.replace(R.id.frameLayout_NoteFragment, noteFragment).commit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the static export-task reference so that task and the activity it holds can be
        // collected.
        mExportToSalesforceTask = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes Back, so the activity closes only through the paths in
        // finishChecking.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishChecking();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Called on Back. It ends with RESULT_CANCELED if nothing changed. In INTENT_CONTENT mode it
     * returns mContentEditing as-is, including any leading separator, without touching the
     * database. Otherwise it shows one of two dialogs, and the activity stays open until a button
     * path calls finish.
     */
    public void finishChecking() {
        if (mContentSaved.equals(mContentEditing)) {
            // Content not changed.
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        if (mEditMode == EDIT_MODE.INTENT_CONTENT) {
            Bundle extras = new Bundle();
            extras.putString(INTENT_ID_NOTE_CONTENT, mContentEditing);
            Intent returnIntent = new Intent();
            returnIntent.putExtras(extras);
            setResult(RESULT_OK, returnIntent);
            finish();
            return;
        }
        // Finish normally.
        CardModel wCard = Card.queryCompletedCard(this, mCardID);
        if (wCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NOTE).size() > 0) {
            wCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NOTE).get(0).mValue = mContentEditing;
        }
        if (CardModelManager.isEmptyCard(mCardID, wCard.mNormalizedFields)) {
            new AlertDialog.Builder(this, R.style.WCSF_DialogStyle)
                    .setCancelable(false)
                    .setMessage(R.string.Tip_AskDeleteCardOrNot)
                    .setPositiveButton(R.string.Data_Delete, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Card.deleteCompletedCard(mCardID);
                            // mSyncRequired is static and is not assigned in this class, so this
                            // step depends on whatever value it already holds.
                            if (mSyncRequired) {
                                Sync.deleteSyncContact(mCardID);
                            }
                            ImageManager.deleteCardAllImage(mCardID);
                            Intent returnToMain = new Intent();
                            returnToMain.putExtra("return_to_main", true);
                            setResult(RESULT_OK, returnToMain);

                            // Deleted IDs go out as a String array in a "com.zenvetia.update"
                            // broadcast so other screens can drop the card.
                            String[] cardID = new String[] {mCardID};
                            Intent newIntent = new Intent();
                            newIntent.setAction("com.zenvetia.update");
                            newIntent.putExtra("card_deleted", cardID);
                            sendBroadcast(newIntent);
                            finish();
                        }
                    })
                    .setNegativeButton(R.string.Com_Button_Cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            // Cancel leaves the dialog closed and the activity open. When the card
                            // is not found by this check, it deletes the images of the card that
                            // CardEditorActivity currently holds, not necessarily mCardID.
                            if (!Card.queryCardExist(mCardID, 1)) {
                                // If it is incomplete card, delete all photos.
                                ImageManager.deleteCardAllImage(CardEditorActivity.mCard.mID);
                            }
                        }
                    })
                    .show();
        } else {
            new AlertDialog.Builder(this, R.style.WCSF_DialogStyle)
                    .setCancelable(true)
                    .setMessage(R.string.Tip_AskSaveRevisionOrNot)
                    .setPositiveButton(R.string.Data_Save, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            // The note is saved only if the card exists. Otherwise the dialog just
                            // closes and the activity stays open.
                            if (Card.queryCardExist(mCardID, 1)) {
                                // Completed.
                                new SaveNoteAndFinishTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mContentEditing);
                            }
                        }
                    })
                    .setNegativeButton(R.string.Data_DoNotSave, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            setResult(RESULT_CANCELED);
                            finish();
                        }
                    })
                    .show();
        }
    }

    /**
     * Same flow as finishChecking without the save prompt. An edited, non-empty card is saved at
     * once. It uses isEmptyCardText as the empty test and does not delete a sync contact.
     */
    public void finishSaving() {
        if (mContentSaved.equals(mContentEditing)) {
            // Content not changed.
            setResult(RESULT_CANCELED);
            finish();
        } else {
            CardModel wCard = Card.queryCompletedCard(this, mCardID);
            if (wCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NOTE).size() > 0) {
                wCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NOTE).get(0).mValue = mContentEditing;
            }

            if (CardModelManager.isEmptyCardText(mCardID, wCard.mNormalizedFields)) {
                new AlertDialog.Builder(this, R.style.WCSF_DialogStyle)
                        .setCancelable(false)
                        .setMessage(R.string.Tip_AskDeleteCardOrNot)
                        .setPositiveButton(R.string.Data_Delete, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Card.deleteCompletedCard(mCardID);
                                ImageManager.deleteCardAllImage(mCardID);
                                Intent returnToMain = new Intent();
                                returnToMain.putExtra("return_to_main", true);
                                setResult(RESULT_OK, returnToMain);

                                String[] cardID = new String[] {mCardID};
                                Intent newIntent = new Intent();
                                newIntent.setAction("com.zenvetia.update");
                                newIntent.putExtra("card_deleted", cardID);
                                sendBroadcast(newIntent);
                                finish();
                            }
                        })
                        .setNegativeButton(R.string.Com_Button_Cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                if (!Card.queryCardExist(mCardID, 1)) {
                                    // If it is incomplete card, delete all photos.
                                    ImageManager.deleteCardAllImage(CardEditorActivity.mCard.mID);
                                }
                            }
                        })
                        .show();
            } else {
                new SaveNoteAndFinishTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mContentEditing);
            }
        }
    }

    /**
     * Saves the note off the main thread and then starts the export. The export's handler sets
     * RESULT_OK and finishes. The spinner field is reused for both the save and the export stages.
     */
    public class SaveNoteAndFinishTask extends AsyncTask<String, Integer, Boolean> {

        // Before running code in separate thread
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            mProgressDialog = new ProgressDialog(NoteActivity.this);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setMessage(getResources().getString(R.string.Tip_PleaseWait));
            mProgressDialog.show();
        }

        // The code to be executed in a background thread.
        @Override
        protected Boolean doInBackground(String... params) {

            boolean isModified = false;

            // If the card is missing, nothing is written and the task returns false.
            if (Card.queryCardExist(mCardID, 1)) {
                // Save Note
                String content = params[0];

                // Reverses the prefix added in onCreate. For example, separator + "hello" is
                // stored as "hello", and a lone separator becomes "" and is not re-inserted.
                if (StringUtil.isNotEmpty(content) && content.startsWith(System.getProperty("line.separator"))) {
                    content = content.substring(System.getProperty("line.separator").length(), content.length());
                }

                // Every save deletes the existing note first, so an empty result leaves the card
                // with no note. isModified is true if either the delete or the insert reports a
                // change.
                isModified = Card.deleteCardNote(mCardID); // Delete First.
                if (StringUtil.isNotEmpty(content)) {
                    isModified |= Card.insertCardNote(mCardID, content); // Then insert again if necessary.
                }

                if (isModified) {
                    Card.updateCardModifiedTime(mCardID);
                }

                // This runs on the background thread and stores the text without the prefix.
                mContentSaved = content;
            }

            return isModified;
        }

        // To run code in the main thread after the completion of the background thread.
        @Override
        protected void onPostExecute(final Boolean success) {

            if (mProgressDialog != null) {

                // Dismisses the spinner only while it is showing and the activity is not
                // finishing.
                if (mProgressDialog != null && mProgressDialog.isShowing() && !isFinishing()) {
                    mProgressDialog.dismiss();
                }
            }

            // If the card is gone, no export starts, and the activity stays open with its result
            // unset.
            if (Card.queryCardExist(mCardID, 1)) {

                Toast.makeText(NoteActivity.this, R.string.Tip_Saved, Toast.LENGTH_LONG).show();

                // Export
                CardModel wCardModel = Card.queryCompletedCard(NoteActivity.this, mCardID);
                // The exported model is filtered and de-duplicated first; those steps act on this
                // reloaded copy.
                CardModelManager.filterEmptyOrDuplicateFields(wCardModel.mNormalizedFields);

                // remove duplicate entries.
                CardEditorActivity.RemoveDuplicateEntries(wCardModel, VersionManager.getAppVersion(NoteActivity.this));

                mProgressDialog = new ProgressDialog(NoteActivity.this);
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                mProgressDialog.setMessage(getResources().getString(R.string.Tip_PleaseWait));
                mProgressDialog.show();

                // The no-argument Handler binds to the looper of the thread creating it, which is
                // the main thread here. Any message it receives dismisses the second spinner, sets
                // RESULT_OK and closes the activity.
                Handler mSyncHandler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {

                        PPLog.debugLog("20190506", "在NoteActivity 更新對話框");
                        mProgressDialog.dismiss();
                        setResult(RESULT_OK);
                        finish();
                    }
                };

                // The export task gets this activity, the cleaned model, the handler and the
                // spinner. It is kept in the static field until onDestroy.
                mExportToSalesforceTask = new CardViewerActivity.ExportToSalesforceTask(NoteActivity.this, wCardModel, mSyncHandler, mProgressDialog);
                mExportToSalesforceTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

            super.onPostExecute(success);
        }

        ProgressDialog mProgressDialog = null;
    }
}
