/*
 * Shows the cards returned by DBManager.mCard.querySimpleCardList(this, 3, true), loading them on
 * a thread-pool AsyncTask behind a spinner before handing them to the adapter. A tap on an item of
 * type 0 opens CardEditorActivity for that card, and a long press copies the list into
 * SelectingActivity for multi-selection. When either screen returns RESULT_OK, the list is queried
 * again, and this screen closes itself once the list is empty. The list and the adapter are static
 * fields, so they are shared with any other instance and outlive this one.
 */
package com.zenvetia.bcr.worldcard.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.zenvetia.bcr.worldcard.interfaces.unverifiedcontacts.UnverifiedContactsAdapter;
import com.zenvetia.bcr.worldcard.interfaces.unverifiedcontacts.UnverifiedContactsFragment;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.outlook365.R;

import java.util.LinkedList;

public class UnverifiedContactsActivity extends FragmentActivity {
    public static final int REQUEST_CODE_UNVERIFIED_CONTACTS = 9008;

    public static LinkedList<CardModel> mUnverifiedContactsList = new LinkedList();
    public static UnverifiedContactsAdapter mCardAdapter;


    @Override
    public boolean onKeyDown(int aKeyCode, KeyEvent aEvent) {
        if (aKeyCode == KeyEvent.KEYCODE_BACK) {
            this.setResult(RESULT_OK);
            this.finish();
            return true;
        }
        return super.onKeyDown(aKeyCode, aEvent);
    }

    /**
     * Only RESULT_OK from the editor or from the selecting screen triggers a reload; any other
     * result is just passed on.
     */
    protected void onActivityResult(int aRequestCode, int aResultCode, Intent aData) {
        if (aResultCode == RESULT_OK) {
            // 9002: card editor
            if (aRequestCode == CardEditorActivity.REQUEST_CODE_EDITOR || aRequestCode == SelectingActivity.REQUEST_CODE_SELECTING) {
                // This query runs on the main thread, unlike the first load in LoadCardListTask.
                mUnverifiedContactsList = DBManager.mCard.querySimpleCardList(this, 3, true);
                if (mUnverifiedContactsList != null && mUnverifiedContactsList.size() > 0) {
                    mCardAdapter.putItems(mUnverifiedContactsList);
                    mCardAdapter.notifyDataSetChanged();
                } else {
                    // When no card remains, the screen closes and reports RESULT_OK to its caller.
                    setResult(RESULT_OK);
                    finish();
                }
            }
        }
        super.onActivityResult(aRequestCode, aResultCode, aData);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_unverifiedcontacts);
        mCardAdapter = new UnverifiedContactsAdapter(this);
        mCardAdapter.setOnItemClickListener(new UnverifiedContactsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View aView, int aType, int aPosition, final int aTypePosition) {
                // Only items of type 0 open the editor; aTypePosition indexes
                // mUnverifiedContactsList, and new_mode 1 is passed as given.
                if (aType == 0) {
                    Intent sIntent = new Intent(UnverifiedContactsActivity.this, CardEditorActivity.class);
                    sIntent.putExtra("card_id", mUnverifiedContactsList.get(aTypePosition).mID);
                    sIntent.putExtra("new_mode", 1);
                    UnverifiedContactsActivity.this.startActivityForResult(sIntent, CardEditorActivity.REQUEST_CODE_EDITOR);
                }
            }

            @Override
            public boolean onItemLongClick(View aView, int aType, int aPosition, final int aTypePosition) {
                // LinkedList.clone is shallow: the selecting screen gets its own list, but it
                // holds the same CardModel instances. aPosition goes out as click_position, the
                // index that SelectingActivity pre-ticks.
                SelectingActivity.mSelectingCardList = (LinkedList<CardModel>) mUnverifiedContactsList.clone();
                Intent sIntent = new Intent(UnverifiedContactsActivity.this, SelectingActivity.class);
                sIntent.putExtra("click_position", aPosition);
                UnverifiedContactsActivity.this.startActivityForResult(sIntent, SelectingActivity.REQUEST_CODE_SELECTING);
                // Returning true consumes the long press.
                return true;
            }
        });
        getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout_UnverifiedContactsFragment, UnverifiedContactsFragment.newInstance()).commit();
        // The adapter gets its items only when this task finishes.
        LoadCardListTask LoadCardListTask = new LoadCardListTask();
        // THREAD_POOL_EXECUTOR lets the load run alongside other AsyncTasks instead of queuing
        // behind them on the serial default executor.
        LoadCardListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public class LoadCardListTask extends AsyncTask<Void, Integer, Void> {
        private ProgressDialog mProgressDialog = null;

        @Override
        protected Void doInBackground(Void... aVoid) {
            // Writes the static field from a worker thread; onPostExecute reads it back on the
            // main thread.
            mUnverifiedContactsList = DBManager.mCard.querySimpleCardList(UnverifiedContactsActivity.this, 3, true);
            return null;
        }

        @Override ///< 任務執行之前，可以用來進行一些介面上的初始化，像是顯示進度條
        protected void onPreExecute() {
            super.onPreExecute();
            // The spinner cannot be cancelled, so it blocks the screen until onPostExecute
            // dismisses it.
            mProgressDialog = new ProgressDialog(UnverifiedContactsActivity.this);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setMessage(UnverifiedContactsActivity.this.getResources().getString(R.string.Tip_PleaseWait));
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Dismissal is skipped while the activity is finishing, but the adapter is still
            // refreshed below.
            if (mProgressDialog != null && mProgressDialog.isShowing() && !isFinishing()) {
                mProgressDialog.dismiss();
            }
            mCardAdapter.putItems(mUnverifiedContactsList);
            mCardAdapter.notifyDataSetChanged();
            super.onPostExecute(aVoid);
        }

    }
}
