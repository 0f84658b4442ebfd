/*
 * Drives a multi-select screen over the card list held statically in
 * SelectingActivity.mSelectingCardList, where the host's mCheckedList holds one flag per card at
 * the same index and every toolbar action reads those flags. Select-all rewrites every flag and
 * the title count. Email and SMS collect field values for checked cards on a background AsyncTask
 * and open a chooser. Delete asks for confirmation, then removes rows, images and list entries in
 * the background. Export fetches device accounts, shows an expandable account/group picker, stores
 * the chosen target in preferences and runs ExportContactsTask. The host must be a
 * SelectingActivity, since every handler casts mActivity to it.
 */
package com.zenvetia.bcr.worldcard.interfaces.selecting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvetia.bcr.worldcard.activities.MainActivity;
import com.zenvetia.bcr.worldcard.activities.SelectingActivity;
import com.zenvetia.bcr.worldcard.exchange.Contact_IO;
import com.zenvetia.bcr.worldcard.interfaces.setting.InfoDetailsAdapter;
import com.zenvetia.bcr.worldcard.managers.ActionManager;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.managers.ImageManager;
import com.zenvetia.bcr.worldcard.managers.database.MySetting;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.outlook365.R;
import com.zenvetia.bcr.worldcard.utilities.AccountUtil;
import com.zenvetia.ppbasicsupport.NetworkUtil;
import com.zenvetia.bcr.worldcard.utilities.PiWikTraceUtil;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;
import com.zenvetia.ppbasicsupport.PPLog;

import java.util.ArrayList;

public class SelectingFragment extends Fragment {

    private TextView mTextViewTitle;
    private ImageView mImageViewSelectAll;
    private RecyclerView mRecyclerViewCardList;
    /**
     * True means the next select-all tap checks every row; false means it clears them. Change it
     * only through setCheckAllButton so the icon stays in step.
     */
    private boolean mIsCheckAllState;
    /**
     * Host captured in onAttach; handlers and tasks cast it to SelectingActivity to reach the
     * shared check flags, adapter and handler.
     */
    private Activity mActivity;
    public static final int EXPORT_SUCCESS = 89839;
    /**
     * Busy guard shared by the email and SMS buttons: set before a parser task starts and cleared
     * in that task's onPostExecute, so taps in between are ignored.
     */
    private boolean mIsRunning = false;
    private FrameLayout mButtonOther;
    private PopupWindow mPopupWindow;
    private int mPopupWindowWidth, mPopupWindowHeight;
    private TextView mButtonExport, mButtonDelete;
    /**
     * Group index the export picker opens with; the expand listener updates it so expanding
     * another group collapses the previous one.
     */
    private int mExpandID;
    private ExpandableListView mExpandList;
    /**
     * Parallel lists filled by AccountUtil.getAccountExpandList, indexed by account position;
     * mGroupList and mGroupIDList hold one inner list per account, and the child-click handler
     * indexes both with the same account and group indices, so they must stay aligned.
     */
    private ArrayList<String> mAccountNameList, mAccountTypeList;
    private ArrayList<ArrayList<String>> mGroupList;
    private ArrayList<ArrayList<Long>> mGroupIDList;
    /**
     * IDs of the checked cards, captured when export is tapped; ExportContactsTask reads this
     * list, not the check flags.
     */
    private ArrayList<String> mExportedCardIDs;
    /**
     * Account picker dialog, kept so the child-click handler can dismiss it once the export task
     * has started.
     */
    private AlertDialog mExportDialog;

    /**
     * When true, DeletingTask also deletes each card's sync contact record; as a static boolean it
     * is false until assigned.
     */
    private static boolean mSyncRequired;

    public synchronized static SelectingFragment newInstance() {
        return new SelectingFragment();
    }

    @Override
    public void onAttach(Activity aActivity) {
        super.onAttach(aActivity);

        // Stored here because the click handlers and tasks built in onCreateView use it later.
        mActivity = aActivity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_selecting, container, false);

        FrameLayout frameLayoutBack = (FrameLayout) view.findViewById(R.id.frameLayout_BackButton);
        frameLayoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A finished edit (a delete) returns RESULT_OK so the caller can refresh its list;
                // otherwise the result is RESULT_CANCELED.
                if (((SelectingActivity) mActivity).mIsEdited) {
                    mActivity.setResult(Activity.RESULT_OK);
                } else {
                    mActivity.setResult(Activity.RESULT_CANCELED);
                }
                mActivity.finish();
            }
        });

        mTextViewTitle = (TextView) view.findViewById(R.id.textView_Title);
        mImageViewSelectAll = (ImageView) view.findViewById(R.id.imageView_SelectAllButton);
        // Starts in the check-all state; onActivityCreated corrects it after counting the restored
        // flags.
        setCheckAllButton(true);

        FrameLayout frameLayoutSelectAI = (FrameLayout) view.findViewById(R.id.frameLayout_SelectAllButton);
        frameLayoutSelectAI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes the current state into every flag, then flips the button. Example: state
                // true sets all flags true, the button becomes uncheck-all and the title shows the
                // list size; the next tap sets all false and setTitle(0) hides the title. A null
                // or empty list does nothing.
                if (((SelectingActivity) mActivity).mCheckedList != null && ((SelectingActivity) mActivity).mCheckedList.size() > 0) {
                    for (int i = 0; i < ((SelectingActivity) mActivity).mCheckedList.size(); i++) {
                        ((SelectingActivity) mActivity).mCheckedList.set(i, mIsCheckAllState);
                    }
                    ((SelectingActivity) mActivity).mCardAdapter.notifyDataSetChanged();
                    setCheckAllButton(!mIsCheckAllState);
                    setTitle((mIsCheckAllState) ? 0 : ((SelectingActivity) mActivity).mCheckedList.size());
                }
            }
        });

        FrameLayout frameLayoutEmail = (FrameLayout) view.findViewById(R.id.frameLayout_EmailButton);
        frameLayoutEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At least one card must be checked; a tap while an email or SMS task is still
                // running is dropped.
                if (checkIsSelectedOrShowToast()) {
                    if (!mIsRunning) {
                        mIsRunning = true;
                        new EmailParserTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            }
        });

        FrameLayout frameLayoutSMS = (FrameLayout) view.findViewById(R.id.frameLayout_SMSButton);
        frameLayoutSMS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkIsSelectedOrShowToast()) {
                    if (!mIsRunning) {
                        mIsRunning = true;
                        new SMSParserTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            }
        });

        FrameLayout frameLayoutExport = (FrameLayout) view.findViewById(R.id.frameLayout_ExportButton);

        frameLayoutExport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkIsSelectedOrShowToast()) {
                    // Export needs a network connection; without one the user only gets the
                    // unavailable-network alert.
                    if (NetworkUtil.isConnected(getActivity())) {
                        // 更新伺服器上的名片使用數
                        MainActivity.updateOfflineUsedCardNumberOnServer(getActivity(), ((SelectingActivity) mActivity).mHandler, true);

                        // Built in list order from the flags, so ID order follows card order.
                        mExportedCardIDs = new ArrayList<>();

                        for (int i = 0; i < ((SelectingActivity) mActivity).mCheckedList.size(); i++) {
                            if (((SelectingActivity) mActivity).mCheckedList.get(i)) {
                                mExportedCardIDs.add(SelectingActivity.mSelectingCardList.get(i).mID);
                            }
                        }

                        if (mExportedCardIDs.size() > 0) {
                            // 當使用者按下匯出按鈕時，每一次都重新讀取帳戶資料
                            // 若有新增或減少帳戶時，匯出清單可馬上反映新的帳戶資料。
                            mAccountNameList = new ArrayList<>();
                            mAccountTypeList = new ArrayList<>();
                            mGroupList = new ArrayList<>();
                            mGroupIDList = new ArrayList<>();
                            // 取出 MySetting 記錄的帳戶名稱
                            String accountName = MySetting.queryData(100);
                            // Reloads accounts on every tap; the returned index picks the group
                            // that starts expanded, based on the account name saved in settings.
                            mExpandID = AccountUtil.getAccountExpandList(mActivity, "", mAccountNameList, mAccountTypeList, mGroupList, mGroupIDList, accountName);

                            LinearLayout dialogLayout = (LinearLayout) mActivity.getLayoutInflater().inflate(R.layout.account_expand_list, null);

                            if (dialogLayout != null) {
                                dialogLayout.setBackgroundResource(com.zenvetia.tipsmanager.R.color.white);
                                float density = mActivity.getResources().getDisplayMetrics().density;
                                mExpandList = (ExpandableListView) dialogLayout.findViewById(R.id.accountexpand);
                                mExpandList.setBackgroundResource(com.zenvetia.tipsmanager.R.color.white);
                                InfoDetailsAdapter expandableListAdapter = new InfoDetailsAdapter(mActivity, mAccountNameList, mAccountTypeList, mGroupList, density);
                                // Listeners are attached only when the inflated layout contains
                                // the expandable list.
                                if (mExpandList != null) {
                                    mExpandList.setAdapter(expandableListAdapter);
                                    mExpandList.expandGroup(mExpandID);

                                    mExpandList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                                        public void onGroupExpand(int groupPosition) {
                                            if (mExpandID != groupPosition) {
                                                // Collapse the previous group before tracking the
                                                // new one, so a single group is left open.
                                                mExpandList.collapseGroup(mExpandID);
                                                mExpandID = groupPosition;
                                            }
                                        }
                                    });

                                    mExpandList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                                        @Override
                                        public boolean onGroupClick(ExpandableListView aView, View aTextView, int aAccountIndex, long aRowID) {
                                            // Returning false lets ExpandableListView handle
                                            // expand and collapse itself.
                                            return false;
                                        }
                                    });

                                    mExpandList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                                        @Override
                                        public boolean onChildClick(ExpandableListView aView, View aTextView, int aAccountIndex, int aGroupIndex, long aRowID) {

                                            // Saves the chosen account name, type, group name and
                                            // group ID before starting the task;
                                            // ExportContactsTask reads the account name back from
                                            // preferences.
                                            AppPreferenceManager.getInstance().setTargetAccountName(mActivity, mAccountNameList.get(aAccountIndex));
                                            AppPreferenceManager.getInstance().setTargetAccountType(mActivity, mAccountTypeList.get(aAccountIndex));
                                            AppPreferenceManager.getInstance().setTargetAccountCategory(mActivity, mGroupList.get(aAccountIndex).get(aGroupIndex));
                                            AppPreferenceManager.getInstance().setTargetAccountCategoryID(mActivity, mGroupIDList.get(aAccountIndex).get(aGroupIndex));

                                            new ExportContactsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                                            // Dismiss only if the picker is still up and the
                                            // fragment is still attached to a running activity.
                                            if (mExportDialog != null && mExportDialog.isShowing() && isFragmentAlive() == true) {
                                                mExportDialog.dismiss();
                                            }

                                            return false;
                                        }
                                    });
                                }
                            }

                            // The key listener closes the picker on back, swallows search and menu
                            // keys, and leaves every other key to the default handling.
                            mExportDialog = new AlertDialog.Builder(mActivity, R.style.WCSF_DialogStyle).setTitle(R.string.Menu_export_contact_title).setView(dialogLayout).setOnKeyListener(new DialogInterface.OnKeyListener() {
                                @Override
                                public boolean onKey(DialogInterface aDialog, int aKeyCode, KeyEvent aEvent) {
                                    if (aKeyCode == KeyEvent.KEYCODE_BACK) {
                                        aDialog.dismiss();

                                        return true;
                                    } else if (aKeyCode == KeyEvent.KEYCODE_SEARCH || aKeyCode == KeyEvent.KEYCODE_MENU) {
                                        //不做任何事
                                        return true;
                                    }

                                    return false;
                                }
                            }).show();
                        }
                    } else {
                        // 提醒本功能須連網使用
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            // The alert is shown only while the activity exists and is not
                            // finishing.
                            MainActivity.DisplayDefaultStyleAlertDialog(getActivity(), null, true, true, "", getActivity().getString(com.zenvetia.license.sdk.R.string.Net_network_error_unavailable), getActivity().getString(com.zenvetia.ppoutlook365support.R.string.Com_Button_OK), null, null, null, null, null);
                        }
                    }
                }
            }
        });

        FrameLayout frameLayoutDelete = (FrameLayout) view.findViewById(R.id.frameLayout_DeleteButton);
        frameLayoutDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkIsSelectedOrShowToast()) {
                    // Indices are collected in ascending order; DeletingTask depends on that
                    // order.
                    final ArrayList<Integer> indexOfDeleteCards = new ArrayList<Integer>();

                    for (int i = 0; i < ((SelectingActivity) mActivity).mCheckedList.size(); i++) {
                        if (((SelectingActivity) mActivity).mCheckedList.get(i)) {
                            indexOfDeleteCards.add(i);
                        }
                    }

                    if (indexOfDeleteCards.size() > 0) {
                        new AlertDialog.Builder(mActivity, R.style.WCSF_DialogStyle).setMessage(R.string.Tip_AskDeleteCardOrNot).setPositiveButton(R.string.Data_Delete, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Resetting the saved position makes a recreated list scroll to
                                // the top. Marking the host edited makes the back button return
                                // RESULT_OK.
                                SelectingActivity.mPosition = -1;
                                ((SelectingActivity) mActivity).mIsEdited = true;
                                // The checked indices are passed to doInBackground as varargs.
                                new DeletingTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, indexOfDeleteCards.toArray(new Integer[indexOfDeleteCards.size()]));

                            }
                        }).setNegativeButton(R.string.Com_Button_Cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 取消
                            }
                        }).show();
                    }
                }
            }
        });

        // Popup size comes from dimension resources, scaled to the device.
        mPopupWindowWidth = (int) getResources().getDimension(R.dimen.pop_add_width);
        mPopupWindowHeight = (int) getResources().getDimension(R.dimen.pop_add_height);

        mRecyclerViewCardList = (RecyclerView) view.findViewById(R.id.recyclerView_CardList);
        mRecyclerViewCardList.setLayoutManager(new LinearLayoutManager(mActivity));

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A saved position of -1 means no position, so the list starts at the top.
        if (SelectingActivity.mPosition == -1) {
            mRecyclerViewCardList.scrollToPosition(0);
        } else {
            mRecyclerViewCardList.scrollToPosition(SelectingActivity.mPosition);
        }

        // The adapter belongs to the activity, so it keeps its items and check state across
        // fragment view rebuilds.
        mRecyclerViewCardList.setAdapter(((SelectingActivity) mActivity).mCardAdapter);

        // Counts the checked flags to restore the button and title. Example: 3 of 3 checked gives
        // setCheckAllButton(false), so the next tap clears them; 2 of 3 gives true. An empty list
        // counts 0 == 0 and also shows uncheck-all, with the title hidden.
        int count = 0;

        for (boolean b : ((SelectingActivity) mActivity).mCheckedList) {
            if (b) count++;
        }

        setCheckAllButton(!(count == ((SelectingActivity) mActivity).mCheckedList.size()));
        setTitle(count);
    }

    /**
     * Does nothing before the view exists, and then the state is not updated either.
     */
    public void setCheckAllButton(boolean aIsCheckAllState) {
        if (mImageViewSelectAll != null) {
            mIsCheckAllState = aIsCheckAllState;

            if (mIsCheckAllState) {
                mImageViewSelectAll.setBackgroundResource(R.drawable.selector_toolbar_button_checkall);
            } else {
                mImageViewSelectAll.setBackgroundResource(R.drawable.selector_toolbar_button_uncheckall);
            }
        }
    }

    /**
     * Zero or a negative count hides the title; a positive count fills the format string with it.
     */
    public void setTitle(int aNumberOfSelection) {
        if (mTextViewTitle != null) {
            if (aNumberOfSelection > 0) {
                mTextViewTitle.setVisibility(View.VISIBLE);
                mTextViewTitle.setText(String.format(mActivity.getString(R.string.Tip_NumberOfSelection), aNumberOfSelection));
            } else {
                mTextViewTitle.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns true at the first checked flag; a null list counts as nothing selected and shows the
     * same toast.
     */
    boolean checkIsSelectedOrShowToast() {
        boolean isSelected = false;

        if (((SelectingActivity) mActivity).mCheckedList != null) {
            for (boolean value : ((SelectingActivity) mActivity).mCheckedList) {
                if (value) {
                    isSelected = true;
                    break;
                }
            }
        }


        if (!isSelected) {
            Toast.makeText(mActivity, R.string.Tip_NoSelectedItem, Toast.LENGTH_LONG).show();
        }

        return isSelected;
    }

    /**
     * Deletes the cards at the given ascending indices from the database, images and the shared
     * list, then broadcasts their IDs; a non-cancelable spinner blocks the screen meanwhile.
     */
    private class DeletingTask extends AsyncTask<Integer, Integer, Void> {
        ProgressDialog mProgressDialog = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Each task instance builds its own dialog, so this is null on the first and only
            // call.
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(mActivity);
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                mProgressDialog.setMessage(mActivity.getResources().getString(R.string.Tip_PleaseWait));
                mProgressDialog.setCancelable(false);
                mProgressDialog.setCanceledOnTouchOutside(false);
                mProgressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                mProgressDialog.show();
            }
        }

        @Override
        protected Void doInBackground(Integer... params) {
            // deletedIDs is filled at index i, so it keeps the ascending input order even though
            // the loop runs backwards.
            String[] deletedIDs = new String[params.length];

            // Walks from the last index down, so removing an entry never shifts a position still
            // to be handled. Example: indices [1, 3] remove 3 then 1; going forward, removing 1
            // first would make 3 point at the card that was at 4.
            for (int i = params.length - 1; i >= 0; i--) {
                int position = params[i];
                CardModel consumer = SelectingActivity.mSelectingCardList.get(position);

                deletedIDs[i] = consumer.mID;

                // For each card: completed card row, then sync row if needed, then images, and
                // only then the list entry.
                DBManager.mCard.deleteCompletedCard(consumer.mID);

                if (mSyncRequired) {
                    DBManager.mSync.deleteSyncContact(consumer.mID);
                }

                ImageManager.deleteCardAllImage(consumer.mID);

                SelectingActivity.mSelectingCardList.remove(position);
            }

            // Receivers of this action get the deleted IDs in the card_deleted extra as a String
            // array.
            Intent intent = new Intent();
            intent.setAction("com.zenvetia.update");
            intent.putExtra("card_deleted", deletedIDs);
            mActivity.sendBroadcast(intent);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            PPLog.debugLog("20190401", "要關閉忙碌對話盒還要檢查 Fragment 是否活著? " + isFragmentAlive());
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }

            // If cards remain, the adapter is reloaded and the title hidden; if the list is empty,
            // the activity closes with RESULT_OK.
            if (SelectingActivity.mSelectingCardList.size() > 0) {
                ((SelectingActivity) mActivity).mCardAdapter.putItems(SelectingActivity.mSelectingCardList);
                setTitle(0);

                ((SelectingActivity) mActivity).mCardAdapter.notifyDataSetChanged();
            } else {
                mActivity.setResult(Activity.RESULT_OK);
                mActivity.finish();
            }


            super.onPostExecute(aVoid);
        }
    }

    /**
     * Gathers one mobile number per checked card (by field priority) and returns an SMS intent for
     * all of them, or null when there are none or too many are selected.
     */
    private class SMSParserTask extends AsyncTask<Void, Void, Intent> {
        private int mNumber = 0;
        private ArrayList<String> mSmsList = new ArrayList<>();
        private ProgressDialog mProgressDialog = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(mActivity);
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                mProgressDialog.setMessage(mActivity.getResources().getString(R.string.Tip_PleaseWait));
                mProgressDialog.setCancelable(false);
                mProgressDialog.setCanceledOnTouchOutside(false);
                mProgressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                mProgressDialog.show();
            }
        }

        @Override
        protected Intent doInBackground(Void... params) {
            // The loop stops once the count passes the limit, so mNumber tops out at 101. Example:
            // 150 checked cards stop at 101, null is returned and onPostExecute shows the
            // over-limit toast.
            final int SMS_MAX_LIMIT = 100;
            mNumber = 0;
            mSmsList.clear();

            for (int i = 0; i < SelectingActivity.mSelectingCardList.size(); i++) {
                // mCheckedList is indexed with card-list positions, so both lists must have the
                // same length.
                if (((SelectingActivity) mActivity).mCheckedList.get(i)) {
                    mNumber++;

                    // 依優先順序取出行動電話欄位
                    final String mobileFieldContent = DBManager.mCard.queryActionFieldValuesByPriority(getActivity(),
                            SelectingActivity.mSelectingCardList.get(i).mID,
                            2,
                            601,
                            602,
                            603,
                            604,
                            605
                    );

                    // A checked card without a valid number still counts toward the limit but adds
                    // no recipient.
                    if (StringUtil.isValid(mobileFieldContent)) {
                        mSmsList.add(mobileFieldContent);
                    }
                }

                if (mNumber > SMS_MAX_LIMIT) {
                    break;
                }
            }

            if (mNumber <= SMS_MAX_LIMIT) {
                if (mSmsList.size() > 0) {
                    FragmentActivity fragmentActivity = getActivity();

                    // One trace event is sent per collected recipient.
                    PiWikTraceUtil traceManager = new PiWikTraceUtil();
                    traceManager.setPiwikInfo(fragmentActivity);
                    for (int i = 0; i < mSmsList.size(); i++) {
                        PPLog.debugLog("20190416", "Matomo : send multiple Message");
                        traceManager.sendTrace("CardView/msg");
                    }

                    return ActionManager.getActionIntentSMS(mSmsList);
                } else {
                    return null;
                }
            } else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Intent aIntent) {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                // The spinner is dismissed only while the fragment is still attached.
                if (isFragmentAlive()) {
                    mProgressDialog.dismiss();
                }
            }

            // This 100 must match SMS_MAX_LIMIT; mNumber above it means the background loop ended
            // early.
            if (mNumber <= 100) {
                if (aIntent != null) {
                    // A null title gives the system's default chooser title.
                    mActivity.startActivity(Intent.createChooser(aIntent, null));
                } else {
                    Toast.makeText(mActivity, R.string.Tip_NoPhone, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(getActivity(), String.format(getResources().getString(R.string.Prot_sentence_OutOfSMSSelections), 100), Toast.LENGTH_SHORT).show();
            }

            // Releases the guard on every path, including the over-limit and no-number cases.
            mIsRunning = false;

            super.onPostExecute(aIntent);
        }
    }

    /**
     * Same flow as SMSParserTask but for email fields: one priority-chosen address string per
     * checked card, capped at 100 selected cards.
     */
    private class EmailParserTask extends AsyncTask<Void, Void, Intent> {
        private int mNumber = 0;
        private ArrayList<String> mEmailList = new ArrayList<>();
        private ProgressDialog mProgressDialog = null;

        @Override
        protected Intent doInBackground(Void... params) {
            final int EMAIL_MAX_LIMIT = 100;
            mNumber = 0;
            mEmailList.clear();

            // As in SMSParserTask, the count stops at 101 when more than 100 cards are checked.
            for (int i = 0; i < SelectingActivity.mSelectingCardList.size(); i++) {
                if (((SelectingActivity) mActivity).mCheckedList.get(i)) {
                    mNumber++;

                    // 依優先順序取出電子郵件欄位
                    final String emailFieldContent = DBManager.mCard.queryFieldValuesByPriorityToString(
                            getActivity(),
                            SelectingActivity.mSelectingCardList.get(i).mID,
                            false,
                            7,
                            701,
                            702,
                            703
                    );

                    // A checked card without a valid address counts toward the limit but adds no
                    // recipient.
                    if (StringUtil.isValid(emailFieldContent)) {
                        mEmailList.add(emailFieldContent);
                    }
                }

                if (mNumber > EMAIL_MAX_LIMIT) {
                    break;
                }
            }

            if (mNumber <= EMAIL_MAX_LIMIT) {
                if (mEmailList.size() > 0) {
                    FragmentActivity fragmentActivity = getActivity();

                    PiWikTraceUtil traceManager = new PiWikTraceUtil();
                    traceManager.setPiwikInfo(fragmentActivity);
                    for (int i = 0; i < mEmailList.size(); i++) {
                        PPLog.debugLog("20190416", "Matomo : send multiple Email");
                        traceManager.sendTrace("CardView/email");
                    }

                    // ActionManager builds the email intent from every collected address.
                    return ActionManager.getActionIntentEmail(mEmailList);
                } else {
                    return null;
                }
            } else {
                return null;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(mActivity);
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                mProgressDialog.setMessage(mActivity.getResources().getString(R.string.Tip_PleaseWait));
                mProgressDialog.setCancelable(false);
                mProgressDialog.setCanceledOnTouchOutside(false);
                mProgressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                mProgressDialog.show();
            }
        }

        @Override
        protected void onPostExecute(Intent aIntent) {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                if (isFragmentAlive()) {
                    mProgressDialog.dismiss();
                }
            }

            // This 100 must match EMAIL_MAX_LIMIT.
            if (mNumber <= 100) {
                if (aIntent != null) {
                    mActivity.startActivity(Intent.createChooser(aIntent, null));
                } else {
                    Toast.makeText(mActivity, R.string.Tip_NoEmail, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(getActivity(), String.format(getResources().getString(R.string.Prot_sentence_OutOfEmailSelections), 100), Toast.LENGTH_SHORT).show();
            }

            // Releases the guard so the email and SMS buttons work again.
            mIsRunning = false;

            super.onPostExecute(aIntent);
        }
    }

    /**
     * Exports mExportedCardIDs to the account chosen in the picker, in one call for fewer than
     * four cards or in chunks otherwise, with a percentage progress bar; the activity finishes
     * afterwards whatever the result.
     */
    public class ExportContactsTask extends AsyncTask<Void, Integer, Integer> {
        private ProgressDialog mProgressDialog = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Keeps the screen on for the whole export; onPostExecute clears the flag.
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            if (isFragmentAlive()) {
                mProgressDialog = new ProgressDialog(mActivity);
                mProgressDialog.setCancelable(false);
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                mProgressDialog.setMessage(mActivity.getResources().getString(R.string.Tip_PleaseWait));
                mProgressDialog.show();
            }
        }

        @Override
        protected Integer doInBackground(Void... params) {
            int totalExportedCount = 0;

            String targetAccountName = AppPreferenceManager.getInstance().getTargetAccountName(mActivity);

            publishProgress(0);

            // Fewer than four IDs go in a single call. The last argument is true when the stored
            // target account name is empty.
            if (mExportedCardIDs.size() < 4) {
                ArrayList<String> cards = new ArrayList<>();

                for (String id : mExportedCardIDs) {
                    cards.add(id);
                }

                totalExportedCount = Contact_IO.exportContact(mActivity, cards, null, (targetAccountName.length() == 0));

                publishProgress(100);
            } else {
                // Chunk count is size / 100 + 1, at least 4; chunk i covers [size*i/d,
                // size*(i+1)/d). Example: 10 IDs give d = 4 and bounds 0, 2, 5, 7, 10, so chunks
                // of 2, 3, 2, 3 with no gaps or overlaps. 450 IDs give d = 5 and chunks of 90.
                int divideCount = mExportedCardIDs.size() / 100 + 1;

                if (divideCount < 4) {
                    divideCount = 4;
                }

                for (int i = 0; i < divideCount; i++) {
                    try {
                        // Waits 50 ms before each chunk; an interrupt is only logged and the chunk
                        // still runs.
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    ArrayList<String> cards = new ArrayList<>();

                    for (int a = (mExportedCardIDs.size() * i) / divideCount; a < (mExportedCardIDs.size() * (i + 1)) / divideCount; a++) {
                        cards.add(mExportedCardIDs.get(a));
                    }

                    int exportedCount = Contact_IO.exportContact(mActivity, cards, null, (targetAccountName.length() == 0));

                    // A negative count from any chunk stops the loop and becomes the task result.
                    if (exportedCount < 0) {
                        // 回傳「匯出失敗」的旗標
                        totalExportedCount = exportedCount;
                        break;
                    } else {
                        // On success the total is the full ID count rather than a sum of returned
                        // counts. Progress steps by chunk: with d = 4 it reports 25, 50, 75, 100.
                        totalExportedCount = mExportedCardIDs.size();
                        publishProgress(100 * (i + 1) / divideCount);
                    }
                }
            }

            return totalExportedCount;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            // Sets the horizontal bar to the percentage published from doInBackground.
            mProgressDialog.setProgress(progress[0]);
        }

        @Override
        protected void onPostExecute(Integer result) {
            Log.v("lynntest", "result" + result);
            if (mActivity != null) {
                mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }

            // The dialog is dismissed only while the fragment is still attached.
            if (mProgressDialog != null && mProgressDialog.isShowing() && isFragmentAlive()) {
                mProgressDialog.dismiss();
            }

            // 檢查變數 result 若 >= 0，表示匯出聯絡人成功。
            if (result >= 0) {
                Toast.makeText(mActivity, R.string.Tip_ExportFinished, Toast.LENGTH_SHORT).show();
            } else if (result != -2) {
                Toast.makeText(mActivity, R.string.Tip_ExportFailed, Toast.LENGTH_SHORT).show();
            }

            // Closes the screen after every outcome, so the user goes back to the caller.
            mActivity.finish();

            super.onPostExecute(result);
        }
    }

    /**
     * True only when the activity is set and not finishing, and the fragment is added, not being
     * removed and not detached; dialogs are touched only then.
     */
    private boolean isFragmentAlive() {
        return ((mActivity != null) && !mActivity.isFinishing() && isAdded()) && (!isRemoving() && !isDetached());
    }

    // 鎖定目前的螢幕方向
    private void lockOrientation() {
        // 橫向 orientation == 2
        if (this.getResources().getConfiguration().orientation == 2) {
            // Requests a fixed orientation that matches the current one.
            mActivity.setRequestedOrientation(6);
        } else {
            mActivity.setRequestedOrientation(7);
        }
    }

    /**
     * Replaces the fixed orientation set by lockOrientation with another requested orientation.
     */
    private void unlockOrientation() {
        mActivity.setRequestedOrientation(2);
    }
}
