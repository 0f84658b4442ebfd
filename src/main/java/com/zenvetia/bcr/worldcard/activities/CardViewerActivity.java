package com.zenvetia.bcr.worldcard.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zenvetia.bcr.worldcard.exchange.Outlook365_IO;
import com.zenvetia.bcr.worldcard.interfaces.cardviewerpager.CardViewerPagerFragment;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.managers.VersionManager;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.models.group.GroupModel;
import com.zenvetia.ppbasicsupport.NetworkUtil;
import com.zenvetia.bcr.worldcard.utilities.PiWikTraceUtil;
import com.zenvetia.bcr.worldcard.utilities.RecordUtil;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;
import com.zenvetia.ppbasicsupport.Const;
import com.zenvetia.ppbasicsupport.Exceptions.RecordContentErrorException;
import com.zenvetia.ppbasicsupport.PPLog;
import com.zenvetia.ppoutlook365support.R;

import java.util.ArrayList;
import java.util.LinkedList;
import com.zenvetia.bcr.worldcard.defs.CardFieldDefs;

/**
 * A FragmentActivity is needed here because onCreate installs CardViewerPagerFragment through
 * getSupportFragmentManager.
 */
public class CardViewerActivity extends FragmentActivity {
    private static final String TAG = "CardViewerActivity";
    public static final int REQUEST_CODE_CARD_VIEWER = 9001;

    /**
     * onCreate reads these extras only on a fresh start; after recreation, the values from the
     * saved bundle are used instead.
     */
    public static final String INTENT_ID_QUERY_LIST_TYPE = "query_list_type";
    public static final String INTENT_ID_CLICK_POSITION = "click_position";
    public static final String INTENT_ID_GROUP_ID = "group_id";

    /**
     * These values are passed unchanged to CardViewerPagerFragment.newInstance; NORMAL is the
     * default when the intent has no list-type extra.
     */
    public static final class QUERY_LIST_TYPE {
        public static final int NORMAL = 0;                         // Normal query list.
        public static final int TRANSLATE = 1;                      // Translate
        public static final int READ_ONLY = 2;                      // Share
        public static final int ACTION_ONLY = 3;                    // Call, Email, etc.
    }

    /**
     * This list is static, so it outlives any one activity instance and is shared by all of them.
     * Every card lookup here indexes it with mPagerPosition, so it must already hold the card at
     * that index when onCreate or onActivityResult runs.
     */
    public static LinkedList<CardModel> mCustomSimpleCardList = new LinkedList<>();

    /**
     * The value stays -1 until onCreate sets it to 0, the intent value or the restored value.
     * onActivityResult uses it to pick the current card from mCustomSimpleCardList.
     */
    public static int mPagerPosition = -1;

    /**
     * This dialog is shown just before SaveCardTask starts and is dismissed in that task's
     * onPostExecute, provided the activity is not finishing.
     */
    private ProgressDialog mProgressDialog;
    private CardViewerPagerFragment mCardViewerPagerFragment = null;
    /**
     * When true, updateCardOnOutlook365 calls DBManager.mSync.updateSyncContact(card id, false)
     * after every update attempt, whether or not the attempt succeeded.
     */
    private static boolean mSyncRequired = false;
    /**
     * This object is created in onCreate. SaveCardTask reads it through the outer instance and
     * sends traces only when it is non-null.
     */
    private PiWikTraceUtil mPiwikTraceUtil = null;

    /**
     * This value is read once in onCreate. SaveCardTask branches on it: 6 only sends a trace, 7
     * also performs the remote insert or update, and any other value skips both, leaving the
     * result false.
     */
    private int mApVersion;

    /**
     * This handler is static, so every instance and both tasks share it. Step codes are only
     * logged. Error codes append msg.obj to mErrorMessage and translate bracketed field tags into
     * indicator keys.
     */
    public static Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            PPLog.debugLog("20190219", "receive message : " + msg.what);

            // Codes not listed here are ignored.
            switch (msg.what) {
                case 9000:
                    PPLog.debugLog("20190219", "Salesforce Service step: arg1 = " + msg.arg1);
                    PPLog.debugLog("20190219", "Salesforce Service step: arg2 = " + msg.arg2);
                    break;

                case 9002:
                    PPLog.releaseLog("20190219", "Salesforce Service Error = " + (String) msg.obj);
                    String errMsg = (String) msg.obj;
                    // A null obj is recorded as an empty entry, which keeps the toLowerCase calls
                    // below from throwing.
                    if (errMsg == null)
                        errMsg = "";
                    mErrorMessage.add(errMsg);

                    // The match is a substring test on the lowercased text. For example, "Missing
                    // [LastName] and [Name]" adds both last_name and company_name. Keys are not
                    // deduplicated, so repeated messages add repeated keys.
                    if (errMsg.toLowerCase().contains("[lastname]")) {
                        mErrorIndicator.add("last_name");
                    }

                    if (errMsg.toLowerCase().contains("[name]")) {
                        mErrorIndicator.add("company_name");
                    }

                    break;

                case 10000:
                    PPLog.debugLog("20190219", "Outlook365 Service step: arg1 = " + msg.arg1);
                    PPLog.debugLog("20190219", "Outlook365 Service step: arg2 = " + msg.arg2);
                    break;

                // This case follows the same rules as the other error code, except that the tag
                // mapped to company_name is "[company]" rather than "[name]".
                case 10002:
                    PPLog.releaseLog("20190715", "Outlook365 Service Error = " + (String) msg.obj);
                    String errMsgForOutlook365 = (String) msg.obj;
                    if (errMsgForOutlook365 == null)
                        errMsgForOutlook365 = "";
                    mErrorMessage.add(errMsgForOutlook365);

                    if (errMsgForOutlook365.toLowerCase().contains("[lastname]")) {
                        mErrorIndicator.add("last_name");
                    }

                    if (errMsgForOutlook365.toLowerCase().contains("[company]")) {
                        mErrorIndicator.add("company_name");
                    }

                    break;
            }
        }
    };

    /**
     * Holds the keys last_name and company_name added by mHandler. It is static and cleared at the
     * start of every SaveCardTask run.
     */
    private static ArrayList<String> mErrorIndicator = new ArrayList<>();
    /**
     * Filled by mHandler and by both static remote helpers. SaveCardTask clears it before its work
     * and joins it into the failure dialog afterwards. ExportToSalesforceTask does not clear it,
     * so entries from that task stay until the next SaveCardTask run.
     */
    private static ArrayList<String> mErrorMessage = new ArrayList<>();


    /**
     * This value is saved in onSaveInstanceState and restored in onCreate, so the pager keeps its
     * mode across recreation.
     */
    private int mQueryListType;

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Back always reports RESULT_OK to the caller and consumes the event; every other key gets
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(Activity.RESULT_OK);
            finish();

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d(TAG, "requestCode = " + requestCode + ", resultCode = " + resultCode);

        // The switch is on the result code first and the request code second, so a cancel takes
        // the same branch for every request.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    // Request 2001 shares the editor branch, but it refreshes by calling the
                    // fragment's onResume, while the editor code only notifies the adapter.
                    case 2001:
                    case CardEditorActivity.REQUEST_CODE_EDITOR:
                        // A true return_to_main extra closes this viewer as well and passes
                        // RESULT_OK on to the caller.
                        if ((null != data) && (data.hasExtra("return_to_main")) && (data.getBooleanExtra("return_to_main", false))) {
                            setResult(Activity.RESULT_OK);
                            finish();
                        } else {
                            // The current card is looked up by id. If it no longer exists in the
                            // database, the viewer finishes instead of showing a stale page.
                            final boolean updated = DBManager.mCard.queryCardExist(mCustomSimpleCardList.get(mPagerPosition).mID, 1);
                            if (updated) {
                                if (requestCode == 2001) {
                                    if (null != mCardViewerPagerFragment) {
                                        mCardViewerPagerFragment.onResume();
                                    }
                                } else {
                                    if (null != mCardViewerPagerFragment) {
                                        if (null != mCardViewerPagerFragment.mCardViewerPagerAdapter) {
                                            mCardViewerPagerFragment.mCardViewerPagerAdapter.notifyDataSetChanged();
                                        }
                                    }
                                }
                            } else {
                                finish();
                            }
                        }
                        break;
                    // When the card is gone, the viewer finishes. Otherwise, only a NoteDataSaved
                    // extra that is true leads to a save.
                    case NoteActivity.REQUEST_CODE_NOTE:
                        if (!DBManager.mCard.queryCardExist(mCustomSimpleCardList.get(mPagerPosition).mID, 1)) {
                            finish();
                        } else if (null != data) {
                            if (data.getBooleanExtra("NoteDataSaved", false)) {
                                // The complete card is loaded fresh from the database using the id
                                // of the list entry, instead of reusing the lighter list model.
                                final CardModel card = DBManager.mCard.queryCompletedCard(this, mCustomSimpleCardList.get(mPagerPosition).mID);

                                String newId = card.mID;
                                // An empty card only triggers a non-cancelable warning whose OK
                                // button just closes it; nothing is saved or uploaded.
                                if (CardModelManager.isEmptyCard(newId, card.mNormalizedFields)) {
                                    new AlertDialog.Builder(CardViewerActivity.this, com.zenvetia.bcr.worldcard.outlook365.R.style.WCSF_DialogStyle)
                                            .setCancelable(false)
                                            .setMessage(com.zenvetia.bcr.worldcard.outlook365.R.string.Tip_CanNotSaveWithoutContent)
                                            .setPositiveButton(R.string.Com_Button_OK,
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(final DialogInterface dialog, final int which) {
                                                        }
                                                    }).show();
                                } else {
                                    boolean isFamily = false;
                                    if ((card.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.RECORDTYPE) != null) && (card.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.RECORDTYPE).size() == 1)) {
                                        isFamily = true;
                                    } else {
                                        // This branch only writes debug logs of the record-type
                                        // entries and changes no data.
                                        PPLog.debugLog("20190313", "取得到 RecordType 欄位嗎? " + card.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.RECORDTYPE));
                                        if (card.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.RECORDTYPE) != null) {
                                            PPLog.debugLog("20190313", "取到 RecordType 欄位了! 長度是 : " + card.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.RECORDTYPE).size());
                                            for (int i = 0; i < card.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.RECORDTYPE).size(); ++i) {
                                                PPLog.debugLog("20190313", "CardFieldModel.value = " + card.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.RECORDTYPE).get(i).mValue
                                                        + ", is it main? " + card.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.RECORDTYPE).get(i).mIsMain);
                                            }
                                        }
                                    }

                                    // Only a card with exactly one record type gets saved and uploaded
                                    if (isFamily) {
                                        // These three steps must run before the task starts,
                                        // because SaveCardTask writes the card to the database
                                        // exactly as it receives it.
                                        CardModelManager.filterDuplicateFieldsOnly(card.mNormalizedFields);
                                        card.mReserved2 = Const.VERIFIED;
                                        CardEditorActivity.RemoveDuplicateEntries(card, VersionManager.getAppVersion(this));

                                        // The dialog must exist before the task starts, because
                                        // SaveCardTask.onPostExecute reads mProgressDialog to
                                        // dismiss it.
                                        mProgressDialog = new ProgressDialog(this);
                                        mProgressDialog.setCancelable(false);
                                        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                        mProgressDialog.setMessage(getResources().getString(com.zenvetia.bcr.worldcard.outlook365.R.string.Tip_PleaseWait));
                                        mProgressDialog.show();

                                        // The task receives the static mHandler, so remote
                                        // progress and errors reach the shared lists.
                                        // THREAD_POOL_EXECUTOR lets it run alongside other
                                        // AsyncTasks instead of waiting on the default serial
                                        // executor.
                                        SaveCardTask saveCardTask = new SaveCardTask(mHandler, card, newId);
                                        saveCardTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                    }
                                }
                            }
                        }
                        break;
                }
                break;
            // On a cancel, only the editor request refreshes the adapter, and only while the card
            // still exists. The database lookup runs before the request code is checked.
            case RESULT_CANCELED:
                if (DBManager.mCard.queryCardExist(mCustomSimpleCardList.get(mPagerPosition).mID, 1) && requestCode == CardEditorActivity.REQUEST_CODE_EDITOR) {
                    if (mCardViewerPagerFragment != null && mCardViewerPagerFragment.mCardViewerPagerAdapter != null)
                        mCardViewerPagerFragment.mCardViewerPagerAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    /**
     * Returns true only when the update call returns, for this card's id, the same record id as
     * aSalesforceId, ignoring case, and updateProfile then completes. For example, "ABC" and "abc"
     * match. A null or empty returned id gives false with no error recorded. An exception whose
     * message contains entity_is_deleted switches to an insert, whose result is returned instead.
     */
    private static boolean updateCardOnOutlook365(final Context aContext, ArrayList<String> aWCMCardIdList, ArrayList<String> aSalesforceRecordIdList, String aSalesforceId, Handler mHandler, CardModel card) {
        boolean isWCMAndSalesforceSyncSuccessful = false;
        boolean res = false;
        boolean toInsertNewRecord = false;
        try {
            // The update result is looked up by card.mID, so the returned id belongs to this card
            // even when the id lists hold more entries.
            String recordIdReturned = Outlook365_IO.updateOutlook365(aContext, aWCMCardIdList, aSalesforceRecordIdList, mHandler, Outlook365_IO.MESSAGE_EXPORT_FINISHED).get(card.mID);
            if ((aSalesforceId != null) && (!aSalesforceId.isEmpty())
                    && (recordIdReturned != null) && (!recordIdReturned.isEmpty())
                    && aSalesforceId.equalsIgnoreCase(recordIdReturned)) {

                // aContext must be an Activity because of this cast. If updateProfile throws, the
                // success flag stays false and the catch below records the message.
                Outlook365_IO.updateProfile((Activity) aContext, card, false, false, mHandler);

                isWCMAndSalesforceSyncSuccessful = true;
            }
        } catch (Exception | RecordContentErrorException e) {
            // A null message is checked first so that toLowerCase cannot throw inside the catch.
            if (e.getMessage() != null && e.getMessage().toLowerCase().contains("entity_is_deleted")) {
                // The remote record is gone, so insert it again
                toInsertNewRecord = true;
            } else {
                PPLog.releaseLog("20190322", "無法更新名片到 Outlook365", e);
                mErrorMessage.add(e.getMessage());
            }
        }

        if (toInsertNewRecord) {
            try {
                res = InsertCardToOutlook365(aContext, aWCMCardIdList, mHandler, card);
            } catch (Exception e) {
                PPLog.releaseLog("20190322", "無法更新名片到 Outlook365", e);
                mErrorMessage.add(e.getMessage());
            }
        } else if (isWCMAndSalesforceSyncSuccessful) {
            res = true;
        }

        // This step runs after both the update path and the insert path, whatever their result.
        if (mSyncRequired) {
            DBManager.mSync.updateSyncContact(card.mID, false);
        }

        return res;
    }

    /**
     * aContext must be an Activity, because updateProfile receives it cast. Otherwise the
     * resulting ClassCastException is caught and recorded like any other failure. A null or empty
     * returned id gives false without adding an error message.
     */
    private static boolean InsertCardToOutlook365(final Context aContext, ArrayList<String> aWCMCardIdList, Handler mHandler, CardModel card) {
        boolean res = false;

        try {
            String recordIdReturned = Outlook365_IO.insertOutlook365(aContext, aWCMCardIdList, mHandler, Outlook365_IO.MESSAGE_EXPORT_FINISHED).get(card.mID);
            if ((recordIdReturned != null) && (!recordIdReturned.isEmpty())) {

                // The new remote id is stored on the card before updateProfile, and it stays there
                // even if updateProfile then throws. The task's later database write persists it,
                // so the next save of this card takes the update path.
                card.mReserved1 = recordIdReturned;

                Outlook365_IO.updateProfile((Activity) aContext, card, false, false, mHandler);

                res = true;
            }
        } catch (Exception | RecordContentErrorException e) {
            PPLog.releaseLog("20190322", "無法將新名片加入到 Outlook365", e);
            mErrorMessage.add(e.getMessage());
        }

        return res;
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "CardViewerActivity onCreate");
        setContentView(com.zenvetia.bcr.worldcard.outlook365.R.layout.activity_cardviewer);

        mPiwikTraceUtil = new PiWikTraceUtil();
        mPiwikTraceUtil.setPiwikInfo(this);

        mApVersion = VersionManager.getAppVersion(this);

        // Defaults come first, then the intent values on a fresh start or the bundle values on
        // restore. For example, an intent with click_position 3 and no list type yields NORMAL at
        // position 3.
        mQueryListType = QUERY_LIST_TYPE.NORMAL;
        mPagerPosition = 0;
        if (savedInstanceState == null) {
            if (getIntent() != null) {
                mQueryListType = getIntent().getIntExtra(INTENT_ID_QUERY_LIST_TYPE, mQueryListType);
                mPagerPosition = getIntent().getIntExtra(INTENT_ID_CLICK_POSITION, mPagerPosition);
            }
        } else {
            mQueryListType = savedInstanceState.getInt("mQueryListType");
            mPagerPosition = savedInstanceState.getInt("mPagerPosition");
        }

        // For example, with three cards in the list, position 3 fails the size check and the
        // activity finishes without showing any fragment.
        if ((mPagerPosition < mCustomSimpleCardList.size()) && (DBManager.mCard.queryCardExist(mCustomSimpleCardList.get(mPagerPosition).mID, 1))) {
            mCardViewerPagerFragment = CardViewerPagerFragment.newInstance(mQueryListType);

            FragmentManager fm = this.getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();

            // replace swaps out any pager fragment the system restored into the container, so the
            // field always points at the fragment actually on screen.
            ft.replace(com.zenvetia.bcr.worldcard.outlook365.R.id.frameLayout_CardViewerFragment, mCardViewerPagerFragment)
                    .commit();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        Log.d(TAG, "CardViewerActivity onSaveInstanceState");
        super.onSaveInstanceState(outState);

        // These keys must match the ones onCreate reads from savedInstanceState.
        outState.putInt("mQueryListType", mQueryListType);
        outState.putInt("mPagerPosition", mPagerPosition);
    }

    /**
     * The class is static, so it holds no reference to a viewer instance and can run from other
     * screens. onPostExecute still casts mContext to Activity, so the context must be an Activity.
     */
    static public class ExportToSalesforceTask extends AsyncTask<Void, Integer, Object> {


        private Context mContext;
        private CardModel mCard = null;
        private ProgressDialog mProgressDialog = null;
        private Handler mHandler;

        private PiWikTraceUtil mPiwikTraceUtil = null;
        /**
         * Inside this task, this String field shadows the outer static list, but the static
         * helpers it calls still write to that list.
         */
        private String mErrorMessage;
        private final int mApVersion;

        /**
         * A null handler falls back to the class-wide mHandler. A null dialog makes onPreExecute
         * create and show one. The app version is captured now, so it cannot change while the task
         * runs.
         */
        ExportToSalesforceTask(final Context aContext, final CardModel aCardModel, final Handler aHandler, final ProgressDialog aProgressDialog) {
            mHandler = aHandler;
            if (mHandler == null) {
                mHandler = CardViewerActivity.mHandler;
            }

            mCard = aCardModel;

            mContext = aContext;
            mProgressDialog = aProgressDialog;

            mApVersion = VersionManager.getAppVersion(aContext);
        }

        @Override
        protected Object doInBackground(Void... params) {
            boolean res = false;

            // Traces need an Activity. With any other context, the trace utility stays null and
            // every sendTrace call below is skipped.
            if (mContext instanceof Activity) {
                Activity activity = (Activity) mContext;

                mPiwikTraceUtil = new PiWikTraceUtil();
                mPiwikTraceUtil.setPiwikInfo(activity);
            } else {
                PPLog.debugLog("20190415", "ExportToSalesforceTask.constructor, aContext 不是一個 Activity. 那他是甚麼? " + mContext);
            }

            ArrayList<String> WCMCardIdList = new ArrayList<>();
            ArrayList<String> SalesforceRecordIdList = new ArrayList<>();
            // A non-empty mReserved1 is treated as the remote record id and selects the update
            // path; otherwise, the card is inserted.
            String recordId = mCard.mReserved1;

            WCMCardIdList.add(mCard.mID);

            if ((recordId != null) && (!recordId.isEmpty())) {
                // 更新
                SalesforceRecordIdList.add(recordId);

                if (null != mPiwikTraceUtil) {
                    String recordType = RecordUtil.getRecordType(mContext, mCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.RECORDTYPE));
                    if (null != mPiwikTraceUtil) {
                        mPiwikTraceUtil.sendTrace(String.format("Save_Card/%1$s/Update", recordType));
                    }
                }

                // Version 6 performs no remote call, so res stays false and the card is filed as
                // not uploaded.
                switch (mApVersion) {
                    case 6:
                        break;
                    case 7:
                        res = updateCardOnOutlook365(mContext, WCMCardIdList, SalesforceRecordIdList, recordId, mHandler, mCard);
                        break;
                }
            } else {
                // 新增
                if (null != mPiwikTraceUtil) {
                    String recordType = "";
                    switch (mApVersion) {
                        case 6:
                            recordType = RecordUtil.getRecordType(mContext, mCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.RECORDTYPE));
                            PPLog.debugLog("20190415", "Matomo : 新增名片到 Salesforce, 型態為" + recordType);
                            break;
                        case 7:
                            recordType = RecordUtil.getRecordType(mContext, mCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.RECORDTYPE));
                            break;
                    }

                    if (mPiwikTraceUtil != null)
                        mPiwikTraceUtil.sendTrace(String.format("Save_Card/%1$s/Create", recordType));
                }

                switch (mApVersion) {
                    case 6:
                        break;
                    case 7:
                        res = InsertCardToOutlook365(mContext, WCMCardIdList, mHandler, mCard);
                        break;
                }
            }

            // The group bookkeeping is mirrored: a failure adds the groups to unuploaded and
            // removes them from uploaded, and a success does the reverse. Either way the card is
            // written back, including any remote id stored by the insert.
            if (!res) {
                CardModelManager.addUnuploaded(mCard.mGroups);
                CardModelManager.removeUploaded(mCard.mGroups);
                DBManager.mCard.updateCompletedCard(mContext, mCard);
            } else {
                CardModelManager.removeUnuploaded(mCard.mGroups);
                CardModelManager.addUploaded(mCard.mGroups);
                DBManager.mCard.updateCompletedCard(mContext, mCard);
            }

            // The broadcast carries a one-element array holding this card's id, on both success
            // and failure.
            final String[] affectedCardIds = {mCard.mID};
            Intent intent = new Intent();
            intent.setAction("com.zenvetia.update");
            intent.putExtra("card_modified", affectedCardIds);
            mContext.sendBroadcast(intent);

            return res;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // onPreExecute runs on the UI thread, so creating and showing the dialog here is
            // allowed.
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(mContext);
                mProgressDialog.setCancelable(false);
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                mProgressDialog.setMessage(mContext.getResources().getString(com.zenvetia.bcr.worldcard.outlook365.R.string.Tip_PleaseWait));
                mProgressDialog.show();
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            // The dialog is dismissed only when it is still showing and the activity is not
            // finishing.
            if (null != mProgressDialog && mProgressDialog.isShowing() && !((Activity) mContext).isFinishing()) {
                mProgressDialog.dismiss();
            }

            final String[] affectedCardIds = new String[mCard.mGroups.size()];
            int index = 0;
            for (GroupModel group : mCard.mGroups) {
                affectedCardIds[index++] = String.valueOf(group.mID);
            }

            // doInBackground always returns a Boolean, so this unboxing cast holds.
            if ((boolean) result) {

                Toast.makeText(mContext, com.zenvetia.bcr.worldcard.outlook365.R.string.Tip_Saved, Toast.LENGTH_SHORT).show();

            } else {
                Toast.makeText(mContext, "無法上傳，名片將會放置到未上傳區．", Toast.LENGTH_LONG).show();
            }

            super.onPostExecute(result);
        }
    }

    /**
     * This is an inner class, so it uses the outer activity's window, mProgressDialog, mApVersion
     * and mPiwikTraceUtil directly.
     */
    public class SaveCardTask extends AsyncTask<Void, Integer, Object> {

        private String mCardID;
        private CardModel mCard;
        private Handler mHandler;

        SaveCardTask(final Handler aHandler, final CardModel aCard, final String aCardID) {
            mHandler = aHandler;
            mCard = aCard;
            mCardID = aCardID;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPostExecute clears this flag in both branches.
            CardViewerActivity.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        @Override
        protected Object doInBackground(Void... voids) {
            boolean res = false;
            // The shared lists are cleared first, so the failure dialog reports only this run's
            // errors.
            mErrorMessage.clear();
            mErrorIndicator.clear();

            MainActivity.updateOfflineUsedCardNumberOnServerSync(CardViewerActivity.this, mHandler, true);

            ArrayList<String> WCMCardIdList = new ArrayList<>();
            ArrayList<String> SalesforceRecordIdList = new ArrayList<>();
            String recordId = "";

            recordId = mCard.mReserved1;

            // The local write happens before the network check, so the edited card is saved even
            // when offline.
            DBManager.mCard.updateCompletedCard(CardViewerActivity.this, mCard);

            WCMCardIdList.add(mCard.mID);

            // When there is no connection, no remote call is made; res stays false and the card
            // goes to the unuploaded groups.
            if (NetworkUtil.isConnected(getBaseContext())) {
                if (recordId != null && !recordId.isEmpty()) {
                    // update
                    SalesforceRecordIdList.add(recordId);

                    switch (mApVersion) {
                        case 6: {
                            // This reads the first record-type entry directly. It relies on the
                            // single-entry check in onActivityResult, which is the only place that
                            // creates this task.
                            String recordType = mCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.RECORDTYPE).get(0).mValue;
                            PPLog.debugLog("20190416", "Matomo : 更新名片到 Salesforce, 型態為 " + recordType);
                            if (null != mPiwikTraceUtil) {
                                mPiwikTraceUtil.sendTrace(String.format("Save_Card/%1$s/Update", recordType));
                            }
                        }
                        break;
                        case 7: {
                            String recordType = RecordUtil.getRecordType(CardViewerActivity.this.getApplicationContext(), mCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.RECORDTYPE));
                            PPLog.debugLog("20190416", "Matomo : 更新名片到 Outlook365, 型態為 " + recordType);
                            if (null != mPiwikTraceUtil) {
                                mPiwikTraceUtil.sendTrace(String.format("Save_Card/%1$s/Update", recordType));
                            }
                            res = updateCardOnOutlook365(CardViewerActivity.this, WCMCardIdList, SalesforceRecordIdList, recordId, mHandler, mCard);
                        }
                        break;
                    }
                } else {
                    // insert
                    switch (mApVersion) {
                        case 6: {
                            String recordType = RecordUtil.getRecordType(CardViewerActivity.this.getApplicationContext(), mCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.RECORDTYPE));
                            PPLog.debugLog("20190416", "Matomo : 新增名片到 Salesforce, 型態是 " + recordType);
                            if (null != mPiwikTraceUtil) {
                                mPiwikTraceUtil.sendTrace(String.format("Save_Card/%1$s/Create", recordType));
                            }
                        }
                        break;
                        case 7: {
                            String recordType = RecordUtil.getRecordType(CardViewerActivity.this.getApplicationContext(), mCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.RECORDTYPE));
                            PPLog.debugLog("20190416", "Matomo : 新增名片到 Outlook365, 型態是 " + recordType);
                            if (null != mPiwikTraceUtil) {
                                mPiwikTraceUtil.sendTrace(String.format("Save_Card/%1$s/Create", recordType));
                            }
                            res = InsertCardToOutlook365(CardViewerActivity.this, WCMCardIdList, mHandler, mCard);
                        }
                        break;
                    }
                }
            }

            // The same bookkeeping as in ExportToSalesforceTask applies; this second write stores
            // the updated groups and any new remote id.
            if (!res) {
                CardModelManager.addUnuploaded(mCard.mGroups);
                CardModelManager.removeUploaded(mCard.mGroups);
                DBManager.mCard.updateCompletedCard(CardViewerActivity.this, mCard);
            } else {
                CardModelManager.removeUnuploaded(mCard.mGroups);
                CardModelManager.addUploaded(mCard.mGroups);
                DBManager.mCard.updateCompletedCard(CardViewerActivity.this, mCard);
            }

            PPLog.debugLog("20190326", "正要發送編輯完成的廣播 id = " + mCard.mID + ", Salesforce Op Result = " + res);

            final String[] affectedCardIds = {mCard.mID};
            Intent intent = new Intent();
            intent.setAction("com.zenvetia.update");
            intent.putExtra("card_modified", affectedCardIds);
            sendBroadcast(intent);

            return res;
        }

        @Override
        protected void onPostExecute(Object result) {
            // This dismisses the outer activity's dialog, which was shown before the task was
            // started.
            if ((mProgressDialog != null) && (mProgressDialog.isShowing()) && (!CardViewerActivity.this.isFinishing())) {
                mProgressDialog.dismiss();
            }

            final String[] affectedCardIds = new String[mCard.mGroups.size()];
            int index = 0;
            for (GroupModel group : mCard.mGroups) {
                affectedCardIds[index++] = String.valueOf(group.mID);
            }

            if ((boolean) result) {

                Toast.makeText(CardViewerActivity.this, com.zenvetia.bcr.worldcard.outlook365.R.string.Tip_Saved, Toast.LENGTH_LONG).show();
                CardViewerActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                super.onPostExecute(result);
            } else {
                CardViewerActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                String message = "";
                // Each item replaces message until message passes StringUtil.isValid; after that,
                // items are appended on new lines.
                for (String item : mErrorMessage) {
                    if (StringUtil.isValid(message)) {
                        message += "\n" + item;
                    } else {
                        message = item;
                    }
                }
                // String.format fills the resource's placeholder with the joined error text.
                String msg = String.format(getString(com.zenvetia.bcr.worldcard.outlook365.R.string.Com_upload_Note_fail), message);
                // The alert is shown only while the activity is alive, and its close button simply
                // dismisses it.
                if (!CardViewerActivity.this.isFinishing()) {
                    MainActivity.DisplayDefaultStyleAlertDialog(CardViewerActivity.this, null, true, true, "", msg, getString(com.zenvetia.bcr.worldcard.outlook365.R.string.Com_Button_close),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, final int which) {
                                    dialog.dismiss();
                                }
                            }, null, null, null, null);
                }
            }
        }
    }
}
