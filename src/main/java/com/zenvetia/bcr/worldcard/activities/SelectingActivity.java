/*
 * Lets the user tick cards from a list that the launching screen puts in the static
 * mSelectingCardList, with the long-pressed card pre-ticked through the "click_position" extra.
 * Tick state is kept in the public mCheckedList. Each item click recounts the ticks to update the
 * fragment's title and check-all button. Ticks and the edited flag survive recreation through the
 * saved-instance bundle, and Back reports RESULT_OK only when mIsEdited is set. A handler also
 * takes card-number replies and rewrites the stored card counters.
 */
package com.zenvetia.bcr.worldcard.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.zenvetia.bcr.worldcard.interfaces.selecting.SelectingAdapter;
import com.zenvetia.bcr.worldcard.interfaces.selecting.SelectingFragment;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.outlook365.R;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;
import com.zenvetia.license.sdk.pp.PlusCardNumberResponse;
import com.zenvetia.license.sdk.pp.PlusNumberTask;
import com.zenvetia.ppbasicsupport.PPLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;

public class SelectingActivity extends FragmentActivity{
    public static final int REQUEST_CODE_SELECTING = 9018;

    /**
     * Static, so the caller can fill it before starting this activity and it outlives recreation
     * within the process; UnverifiedContactsActivity stores a clone of its own list here before
     * launching.
     */
    public static LinkedList<CardModel> mSelectingCardList = new LinkedList();
    /**
     * Static and set only on a fresh start; -1 means no card is pre-ticked.
     */
    public static int mPosition = -1;
    private SelectingFragment mSelectingFragment;
    public SelectingAdapter mCardAdapter;
    public ArrayList<Boolean> mCheckedList;
    /**
     * Decides the result sent back on Back, and is carried over recreation through the saved
     * bundle.
     */
    public boolean mIsEdited;
    /**
     * Only what == 4 with arg1 == 0 and a non-null response is acted on; any other message is
     * ignored.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message aMessage) {
            super.handleMessage(aMessage);
            switch (aMessage.what) {
                case 4: // card number update message
                    if (aMessage.arg1 == 0) {
                        PlusCardNumberResponse sPlusCardNumberResponse = (PlusCardNumberResponse) aMessage.obj;
                        if (sPlusCardNumberResponse != null) {
                            PPLog.traceLog("TraceDebug20190717", "CARD_NUMBER_PLUS_MSG, current = " + sPlusCardNumberResponse.data.currentCardNumber);
                            PPLog.traceLog("TraceDebug20190717", "CARD_NUMBER_PLUS_MSG, limit = " + sPlusCardNumberResponse.data.maxCardLimit);
                            // The counters are updated only when the response carries no valid
                            // message text.
                            if (!StringUtil.isValid(sPlusCardNumberResponse.message)) {
                                // The read of the stored counters, the subtraction and the three
                                // writes run under PlusNumberTask.SYNOBJ, so no other holder of
                                // that lock sees or changes the counters midway.
                                synchronized(PlusNumberTask.SYNOBJ) {
                                    // Example: the server reports 12 used and 10 are stored
                                    // locally, so the gap is 2; with an evaluation status of 5 the
                                    // remainder is 3.
                                    int gapVal = sPlusCardNumberResponse.data.currentCardNumber - AppPreferenceManager.getUsedCardNumber(SelectingActivity.this);
                                    int remainCardNumber = AppPreferenceManager.getEvaluationStatus(SelectingActivity.this) - gapVal;
                                    // A negative remainder is only logged and is still stored
                                    // below.
                                    if (remainCardNumber < 0) {
                                        PPLog.debugLog("TraceDebug20190724", "4 更新名片數量發現不合邏輯的地方!");
                                    }
                                    AppPreferenceManager.setMaxCardLimit(SelectingActivity.this, sPlusCardNumberResponse.data.maxCardLimit);
                                    // Storing the server count means the next reply's gap counts
                                    // only cards used since this one.
                                    AppPreferenceManager.setUsedCardNumber(SelectingActivity.this, sPlusCardNumberResponse.data.currentCardNumber);
                                    AppPreferenceManager.setEvaluationStatus(SelectingActivity.this, remainCardNumber);
                                }
                            }
                        }
                    }
                    break;
            }
        }
    };


    @Override
    public boolean onKeyDown(int aKeyCode, KeyEvent aEvent) {
        // Back is consumed here; when launched from UnverifiedContactsActivity, RESULT_OK makes
        // that screen query its list again, while RESULT_CANCELED leaves it as it was.
        if (aKeyCode == KeyEvent.KEYCODE_BACK) {
            if (mIsEdited)
                setResult(RESULT_OK);
            else
                setResult(RESULT_CANCELED);
            finish();
            return true;
        }
        return super.onKeyDown(aKeyCode, aEvent);
    }

    protected void onActivityResult(int aRequestCode, int aResultCode, Intent aData) {
        super.onActivityResult(aRequestCode, aResultCode, aData);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_selecting);
        // On a fresh start the tick list begins empty; on recreation it is restored from the
        // bundle written in onSaveInstanceState.
        if (savedInstanceState == null) {
            if (getIntent() != null) {
                mPosition = getIntent().getIntExtra("click_position", -1);
            }
            mCheckedList = new ArrayList<>();
        } else {
            mCheckedList = (ArrayList<Boolean>) savedInstanceState.getSerializable("mCheckedList");
        }
        mIsEdited = savedInstanceState != null && savedInstanceState.getBoolean("mIsEdited", false);
        // The ticks are copied out first so that building the adapter cannot lose them.
        ArrayList<Boolean> ticks = new ArrayList<>(mCheckedList);
        mCardAdapter = new SelectingAdapter(this, mSelectingCardList);
        // the adapter starts every card unticked: put the restored ticks back
        if (ticks.size() == mCheckedList.size())
            Collections.copy(mCheckedList, ticks);
        mCardAdapter.setOnItemClickListener(new SelectingAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View aView, int aType, int aPosition, final int aTypePosition) {
                // Example: with 3 of 5 cards ticked, this passes true to setCheckAllButton and 3
                // to setTitle; with 5 of 5 it passes false. An empty list counts as all ticked,
                // since 0 equals 0.
                boolean isCheckAll = false;
                int checkAllCount = 0;
                for (boolean item : mCheckedList) {
                    if (item)
                        ++checkAllCount;
                }
                if (checkAllCount == mCheckedList.size())
                    isCheckAll = true;
                // Guards the case where the fragment has not been assigned yet.
                if (mSelectingFragment != null) {
                    mSelectingFragment.setCheckAllButton(!isCheckAll);
                    mSelectingFragment.setTitle(checkAllCount);
                }
            }

            @Override
            public boolean onItemLongClick(View aView, int aType, int aPosition, int aTypePosition) {
                // Returning false leaves long presses unconsumed here.
                return false;
            }
        });
        // Skipped on recreation because the restored ticks already include this card; mPosition
        // must be below the list size, or set throws IndexOutOfBoundsException.
        if (mPosition != -1 && savedInstanceState == null)
            mCheckedList.set(mPosition, true);
        mSelectingFragment = SelectingFragment.newInstance();
        // Runs on every create, recreation included, so a new fragment instance always takes over
        // the container.
        getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout_SelectingFragment, mSelectingFragment).commit();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The card list is static and is not saved; only the ticks and the edited flag go into the
        // bundle.
        outState.putSerializable("mCheckedList", mCheckedList);
        outState.putBoolean("mIsEdited", mIsEdited);
    }
}
