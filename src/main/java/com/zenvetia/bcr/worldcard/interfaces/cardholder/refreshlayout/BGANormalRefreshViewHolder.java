/*
 * Builds and drives a pull-to-refresh header for syncing: getRefreshHeaderView inflates the layout
 * once and caches its child views, and the changeTo and onEndRefreshing callbacks then swap the
 * text, arrow rotation, spinner animation and button or status rows for each drag state. Each
 * non-empty callback re-reads the stored value under key 100, and when it is null or empty it
 * shows a login prompt with a login button instead of the sync views. A Handler built in the
 * instance initializer receives sync and account-dialog messages, copies each one into
 * MainActivity.mLastSyncMessage, and updates the same views and mSyncErrorType. Both the callbacks
 * and the handler dereference the cached views, so getRefreshHeaderView must run before any of
 * them.
 */
package com.zenvetia.bcr.worldcard.interfaces.cardholder.refreshlayout;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvetia.bcr.worldcard.activities.MainActivity;
import com.zenvetia.bcr.worldcard.interfaces.setting.AccountFragment;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.database.MySetting;
import com.zenvetia.bcr.worldcard.outlook365.R;
import com.zenvetia.bcr.worldcard.utilities.DateTimeUtil;
import com.zenvetia.bcr.worldcard.utilities.LogUtil;

public class BGANormalRefreshViewHolder extends BGARefreshViewHolder {
    private ImageView mHeaderArrowIv;
    private ImageView mHeaderChrysanthemumIv;
    /**
     * Frame animation taken from the spinner image's drawable; the cast in getRefreshHeaderView
     * throws ClassCastException unless the layout gives that image an AnimationDrawable.
     */
    private AnimationDrawable mHeaderChrysanthemumAd;
    private TextView mHeaderStatusTv;

    /**
     * Replaced by resource strings in the constructor; the empty defaults hold only until then.
     */
    private String mRefreshingText = "";
    private String mPullDownRefreshText = "";
    private String mReleaseRefreshText = "";

    private TextView mSyncTimeTv;
    private Button mSyncStatusButton;
    /**
     * Most recent syncing or progress text put on the status view by changeToRefreshing or the
     * handler.
     */
    private String mCurrentText = "";
    /**
     * Format pattern that String.format fills with one argument, the converted value under key
     * 101.
     */
    private String mLastSyncTimeText = "";

    /**
     * The button row and the status row are shown alternately: login and close prompts show the
     * button layout and mostly hide the status layout, and the normal states do the reverse.
     */
    private FrameLayout mSyncButtonLayout;
    private FrameLayout mSyncStatusLayout;

    /**
     * Last error what-code taken from the handler, or 0; changeToPullDown, the finish message and
     * the close button reset it, and the account success path sets it to 3.
     */
    private int mSyncErrorType = 0;

    /**
     * Both animations are reused across calls, so a duration change persists: onEndRefreshing sets
     * mDownAnim to 0 ms and changeToPullDown restores 150 ms before starting it.
     */
    private RotateAnimation mUpAnim;
    private RotateAnimation mDownAnim;

    /**
     * Loads the four display strings from the context's resources; the view fields stay null until
     * getRefreshHeaderView inflates the layout.
     */
    public BGANormalRefreshViewHolder(Context context) {
        super(context);
        mRefreshingText = context.getResources().getString(R.string.Sync_refresh_message_syncing);
        mPullDownRefreshText = context.getResources().getString(R.string.Sync_refresh_message_pulling);
        mReleaseRefreshText = context.getResources().getString(R.string.Sync_refresh_message_release);
        mLastSyncTimeText = context.getResources().getString(R.string.Sync_refresh_message_last_sync_time);

        initAnimation();
    }

    /**
     * Both rotations pivot on the arrow's centre, at 0.5 of its own width and height, and
     * fillAfter keeps the end angle, so the arrow stays flipped until the other animation runs;
     * mDownAnim gets no duration here because its callers set one each time.
     */
    private void initAnimation() {
        mUpAnim = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mUpAnim.setDuration(150);
        mUpAnim.setFillAfter(true);
        mDownAnim = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mDownAnim.setFillAfter(true);
    }

    @Override
    public View getRefreshHeaderView() {
        // Inflates and reads settings only on the first call; later calls return the cached view,
        // so the initial text and visibility reflect the stored state only as it was then.
        if (mRefreshHeaderView == null) {
            mRefreshHeaderView = View.inflate(mContext, R.layout.view_refresh_header_normal, null);
            // Clears the background to transparent first; a color resource then overrides it, and
            // a drawable resource, applied last, overrides both, with -1 meaning not set. With
            // both set, the drawable shows.
            mRefreshHeaderView.setBackgroundColor(0);
            if (mRefreshViewBackgroundColorRes != -1) {
                mRefreshHeaderView.setBackgroundResource(mRefreshViewBackgroundColorRes);
            }
            if (mRefreshViewBackgroundDrawableRes != -1) {
                mRefreshHeaderView.setBackgroundResource(mRefreshViewBackgroundDrawableRes);
            }

            mHeaderArrowIv = (ImageView) mRefreshHeaderView.findViewById(R.id.iv_normal_refresh_header_arrow);

            mHeaderChrysanthemumIv = (ImageView) mRefreshHeaderView.findViewById(R.id.iv_normal_refresh_header_chrysanthemum);
            mHeaderChrysanthemumAd = (AnimationDrawable) mHeaderChrysanthemumIv.getDrawable();

            // A null or empty value here selects the login layout, the same test every state
            // callback repeats.
            String mSyncGmailAccount = MySetting.queryData(100);
            mHeaderStatusTv = (TextView) mRefreshHeaderView.findViewById(R.id.tv_normal_refresh_status);
            if (mSyncGmailAccount != null && mSyncGmailAccount.length() > 0) {
                mHeaderStatusTv.setText(mPullDownRefreshText);
            } else {
                mHeaderStatusTv.setText(mContext.getResources().getString(R.string.Tip_title_leftdrawer_gmail_login));
                mHeaderArrowIv.setVisibility(View.GONE);
            }

            // Status row shown and button row hidden by default; both are set again below from the
            // stored value.
            mSyncStatusLayout = (FrameLayout)mRefreshHeaderView.findViewById(R.id.header_status_layout);
            if (mSyncStatusLayout != null) {
                mSyncStatusLayout.setVisibility(View.VISIBLE);
            }
            mSyncButtonLayout = (FrameLayout)mRefreshHeaderView.findViewById(R.id.header_button_layout);
            if (mSyncButtonLayout != null) {
                mSyncButtonLayout.setVisibility(View.GONE);
            }
            // The button is looked up inside the button layout, so it shows only when both its own
            // visibility and the layout's are VISIBLE.
            mSyncStatusButton = (Button) mSyncButtonLayout.findViewById(R.id.btn_sync_status);
            if (mSyncStatusButton != null) {
                if (mSyncGmailAccount == null || mSyncGmailAccount.length() == 0) {
                    mSyncStatusButton.setText(R.string.Sync_Login);
                    mSyncStatusButton.setVisibility(View.VISIBLE);
                    if (mSyncButtonLayout != null) {
                        mSyncButtonLayout.setVisibility(View.VISIBLE);
                    }
                    if (mSyncStatusLayout != null) {
                        mSyncStatusLayout.setVisibility(View.GONE);
                    }
                } else {
                    mSyncStatusButton.setVisibility(View.GONE);
                    if (mSyncButtonLayout != null) {
                        mSyncButtonLayout.setVisibility(View.GONE);
                    }
                    if (mSyncStatusLayout != null) {
                        mSyncStatusLayout.setVisibility(View.VISIBLE);
                    }
                }
                mSyncStatusButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Re-reads key 100 at click time rather than reusing the value read at
                        // inflation, because a login may have stored one since.
                        String mSyncGmailAccount = MySetting.queryData(100);
                        if (mSyncGmailAccount == null || mSyncGmailAccount.length() == 0) {
                            // With no stored value, opens the account dialog and gives it
                            // mHandler, so its result comes back as a message handled below; the
                            // cast requires mContext to be an Activity.
                            AccountFragment syncDialog = new AccountFragment();
                            syncDialog.setHandler(mHandler);
                            android.app.FragmentManager fragmentManager = ((Activity) mContext).getFragmentManager();
                            syncDialog.show(fragmentManager, "account_fragment");
                        } else {
                            int nType = AppPreferenceManager.getInstance().getSyncMethod(mContext);
                            LogUtil.writeToLogFile(mContext, "autoSync getMethod=" + nType + "\n");
                            // Both branches reset to 0, so -1 through -6 are cleared before the
                            // refresh ends, while other values such as -7 or 3 are kept.
                            if (mSyncErrorType == -3) {
                                mSyncErrorType = 0;
                            } else if (mSyncErrorType == -2
                                    || mSyncErrorType == -1
                                    || mSyncErrorType == -4
                                    || mSyncErrorType == -5
                                    || mSyncErrorType == -6) {
                                mSyncErrorType = 0;
                            }

                            // Ending the refresh here is how the close button dismisses a shown
                            // error; the button and status rows are then swapped back directly.
                            mRefreshLayout.endRefreshing();

                            mSyncStatusButton.setVisibility(View.GONE);
                            if (mSyncButtonLayout != null) {
                                mSyncButtonLayout.setVisibility(View.GONE);
                            }
                            if (mSyncStatusLayout != null) {
                                mSyncStatusLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
            }

            mSyncTimeTv = (TextView) mRefreshHeaderView.findViewById(R.id.tv_normal_sync_time);

            String mSyncTime = MySetting.queryData(101);
            // The sync time line shows only when both key 100 and key 101 hold non-empty values;
            // an account with no sync time recorded hides it.
            if (mSyncGmailAccount != null && mSyncGmailAccount.length() > 0 && mSyncTime != null && mSyncTime.length() > 0) {
                String msg = String.format(mLastSyncTimeText, DateTimeUtil.convertSSSDateToString(mSyncTime));
                mSyncTimeTv.setText(msg);
                mSyncTimeTv.setVisibility(View.VISIBLE);
            } else {
                mSyncTimeTv.setVisibility(View.GONE);
            }

        }
        return mRefreshHeaderView;
    }

    /**
     * Drag distance does not alter this header; only the state callbacks change its views.
     */
    @Override
    public void handleScale(float scale, int moveYDistance) {
    }

    @Override
    public void changeToIdle() {
    }

    @Override
    public void changeToPullDown() {
        // Starting a new pull clears any error code left by the handler.
        mSyncErrorType = 0;
        String mSyncGmailAccount = MySetting.queryData(100);
        if (mSyncGmailAccount != null && mSyncGmailAccount.length() > 0) {
            mHeaderStatusTv.setText(mPullDownRefreshText);
            mHeaderArrowIv.setVisibility(View.VISIBLE);
            // Restores 150 ms because onEndRefreshing leaves the shared animation at 0 ms; it
            // rotates the arrow from -180 back to 0.
            mDownAnim.setDuration(150);
            mHeaderArrowIv.startAnimation(mDownAnim);

            mSyncStatusButton.setVisibility(View.GONE);
            if (mSyncButtonLayout != null) {
                mSyncButtonLayout.setVisibility(View.GONE);
            }

            String mSyncTime = MySetting.queryData(101);
            if (mSyncTime != null && mSyncTime.length() > 0) {
                String msg = String.format(mLastSyncTimeText, DateTimeUtil.convertSSSDateToString(mSyncTime));
                mSyncTimeTv.setText(msg);
                mSyncTimeTv.setVisibility(View.VISIBLE);
            } else {
                mSyncTimeTv.setVisibility(View.GONE);
            }

            if (mSyncStatusLayout != null) {
                mSyncStatusLayout.setVisibility(View.VISIBLE);
            }
        } else {
            mHeaderStatusTv.setText(mContext.getResources().getString(R.string.Tip_title_leftdrawer_gmail_login));
            mHeaderArrowIv.clearAnimation();
            mHeaderArrowIv.setVisibility(View.GONE);

            mSyncStatusButton.setText(R.string.Sync_Login);
            mSyncStatusButton.setVisibility(View.VISIBLE);
            if (mSyncButtonLayout != null) {
                mSyncButtonLayout.setVisibility(View.VISIBLE);
            }
            if (mSyncStatusLayout != null) {
                mSyncStatusLayout.setVisibility(View.GONE);
            }
        }
        // INVISIBLE, unlike GONE, keeps the spinner's layout space; its frame animation is stopped
        // so it does not keep running while hidden.
        mHeaderChrysanthemumIv.setVisibility(View.INVISIBLE);
        mHeaderChrysanthemumAd.stop();
    }

    @Override
    public void changeToReleaseRefresh() {
        String mSyncGmailAccount = MySetting.queryData(100);
        // With an account stored, only the text, arrow and status row change; the sync time line
        // and button row keep whatever the previous state set.
        if (mSyncGmailAccount != null && mSyncGmailAccount.length() > 0) {
            mHeaderStatusTv.setText(mReleaseRefreshText);
            mHeaderArrowIv.setVisibility(View.VISIBLE);
            // Flips the arrow to -180 and holds it there through fillAfter until mDownAnim or
            // clearAnimation resets it.
            mHeaderArrowIv.startAnimation(mUpAnim);
            if (mSyncStatusLayout != null) {
                mSyncStatusLayout.setVisibility(View.VISIBLE);
            }
        } else {
            mHeaderStatusTv.setText(mContext.getResources().getString(R.string.Tip_title_leftdrawer_gmail_login));
            mHeaderArrowIv.clearAnimation();
            mHeaderArrowIv.setVisibility(View.INVISIBLE);
            // The login prompt hides the sync time line, as there is no account to report a time
            // for.
            mSyncTimeTv.setVisibility(View.GONE);
            mSyncStatusButton.setText(R.string.Sync_Login);
            mSyncStatusButton.setVisibility(View.VISIBLE);
            if (mSyncButtonLayout != null) {
                mSyncButtonLayout.setVisibility(View.VISIBLE);
            }
            if (mSyncStatusLayout != null) {
                mSyncStatusLayout.setVisibility(View.GONE);
            }
        }
        mHeaderChrysanthemumIv.setVisibility(View.INVISIBLE);
        mHeaderChrysanthemumAd.stop();
    }

    @Override
    public void changeToRefreshing() {
        Log.i("ZenveTia", "changeToRefreshing");
        // The spinner starts only when an account is stored; in the login case it is stopped and
        // the login button shown instead.
        String mSyncGmailAccount = MySetting.queryData(100);
        if (mSyncGmailAccount != null && mSyncGmailAccount.length() > 0) {
            mHeaderStatusTv.setText(mRefreshingText);
            mCurrentText = mRefreshingText;
            mHeaderChrysanthemumIv.setVisibility(View.VISIBLE);
            mHeaderChrysanthemumAd.start();

            mSyncStatusButton.setVisibility(View.GONE);
            if (mSyncButtonLayout != null) {
                mSyncButtonLayout.setVisibility(View.GONE);
            }

            String mSyncTime = MySetting.queryData(101);
            if (mSyncTime != null && mSyncTime.length() > 0) {
                String msg = String.format(mLastSyncTimeText, DateTimeUtil.convertSSSDateToString(mSyncTime));
                mSyncTimeTv.setText(msg);
                mSyncTimeTv.setVisibility(View.VISIBLE);
            } else {
                mSyncTimeTv.setVisibility(View.GONE);
            }
            if (mSyncStatusLayout != null) {
                mSyncStatusLayout.setVisibility(View.VISIBLE);
            }
        } else {
            mHeaderStatusTv.setText(mContext.getResources().getString(R.string.Tip_title_leftdrawer_gmail_login));
            mHeaderChrysanthemumIv.setVisibility(View.INVISIBLE);
            mHeaderChrysanthemumAd.stop();
            mSyncStatusButton.setText(R.string.Sync_Login);
            mSyncStatusButton.setVisibility(View.VISIBLE);
            if (mSyncButtonLayout != null) {
                mSyncButtonLayout.setVisibility(View.VISIBLE);
            }
            if (mSyncStatusLayout != null) {
                mSyncStatusLayout.setVisibility(View.GONE);
            }

        }
        // Cleared and hidden in both branches, so a flipped arrow left over from release never
        // shows while refreshing.
        mHeaderArrowIv.clearAnimation();
        mHeaderArrowIv.setVisibility(View.GONE);
    }

    @Override
    public void onEndRefreshing() {
        String mSyncGmailAccount = MySetting.queryData(100);
        if (mSyncGmailAccount != null && mSyncGmailAccount.length() > 0) {
            // A zero-duration run of mDownAnim snaps the arrow straight back from its held -180
            // rotation to 0 before it is hidden, so the next pull starts from the down position.
            mDownAnim.setDuration(0);
            mHeaderArrowIv.startAnimation(mDownAnim);
            mHeaderArrowIv.setVisibility(View.GONE);
            mSyncStatusButton.setVisibility(View.GONE);
            if (mSyncButtonLayout != null) {
                mSyncButtonLayout.setVisibility(View.GONE);
            }
        } else {
            mHeaderStatusTv.setText(mContext.getResources().getString(R.string.Tip_title_leftdrawer_gmail_login));
            mHeaderArrowIv.setVisibility(View.GONE);
            mSyncStatusButton.setText(R.string.Sync_Login);
            mSyncStatusButton.setVisibility(View.VISIBLE);
            if (mSyncButtonLayout != null) {
                mSyncButtonLayout.setVisibility(View.VISIBLE);
            }
        }
        mHeaderChrysanthemumIv.setVisibility(View.INVISIBLE);
        mHeaderChrysanthemumAd.stop();

        // The status row is hidden in both branches once refreshing ends.
        if (mSyncStatusLayout != null) {
            mSyncStatusLayout.setVisibility(View.GONE);
        }

        // Drops the copy of the last handler message, so MainActivity no longer holds one after
        // the refresh ends.
        MainActivity.mLastSyncMessage = null;
    }


    // sets the inherited handler before the constructor body runs
    {
        // Handler() with no Looper binds to the constructing thread's Looper, so the holder must
        // be built on a thread that has one; messages are then handled on that thread, which for
        // the main thread lets them touch views.
        mHandler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                Log.d("ZenveTia", String.format("BGANormalRefreshViewHolder mHandler: [%s] [%d] [%d] [%s]", msg.what, msg.arg1, msg.arg2, msg.obj));

                //store for sync message
                Message msgSync = new Message();
                // Fields are copied into a new Message because the Looper recycles msg after
                // handleMessage returns; the data Bundle is not copied.
                msgSync.what = msg.what;
                msgSync.obj = msg.obj;
                msgSync.arg1 = msg.arg1;
                msgSync.arg2 = msg.arg2;
                MainActivity.mLastSyncMessage = msgSync;

                if(msg.what==100)
                {
                    // what 100 resets the header views directly without asking the layout to end
                    // refreshing.
                    onEndRefreshing();
                }
                else if (msg.what == 9102) {
                    Log.i("ZenveTia", "FETCH_OAUTH_FINISH");

                    // arg1 of 0 is success: a non-empty account_key from the message Bundle is
                    // written under key 100, so later callbacks take the logged-in branch.
                    if (msg.arg1 == 0) {
                        Bundle bundle = msg.getData();
                        String gmailKey = bundle.getString("account_key");
                        if (gmailKey != null && gmailKey.length() > 0) {
                            MySetting.updateData(100, gmailKey);
                        }
                        // Besides setting the code to 3, forces the layout into REFRESHING and
                        // sets the syncing views directly, matching changeToRefreshing's logged-in
                        // branch.
                        mSyncErrorType = 3;
                        // 顯示同步中
                        mRefreshLayout.setRefreshStatus(BGARefreshLayout.RefreshStatus.REFRESHING);
                        mHeaderArrowIv.clearAnimation();
                        mHeaderArrowIv.setVisibility(View.GONE);
                        mSyncStatusButton.setVisibility(View.GONE);
                        if (mSyncButtonLayout != null) {
                            mSyncButtonLayout.setVisibility(View.GONE);
                        }
                        mHeaderStatusTv.setText(mRefreshingText);
                        mHeaderChrysanthemumIv.setVisibility(View.VISIBLE);
                        mHeaderChrysanthemumAd.start();
                        if (mSyncStatusLayout != null) {
                            mSyncStatusLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // On failure the prompt depends on key 100: empty shows the login button
                        // and hides the status row, non-empty shows the failure text with a close
                        // button and leaves the status row as it was.
                        String gmailKey = MySetting.queryData(100);
                        if (gmailKey == null || gmailKey.length() == 0) {
                            mSyncStatusButton.setText(R.string.Sync_Login);
                            mSyncStatusButton.setVisibility(View.VISIBLE);
                            if (mSyncButtonLayout != null) {
                                mSyncButtonLayout.setVisibility(View.VISIBLE);
                            }
                            if (mSyncStatusLayout != null) {
                                mSyncStatusLayout.setVisibility(View.GONE);
                            }
                        } else {
                            mHeaderStatusTv.setText(R.string.Sync_refresh_message_sync_failed);
                            mSyncStatusButton.setText(R.string.Sync_Close);
                            mSyncStatusButton.setVisibility(View.VISIBLE);
                            if (mSyncButtonLayout != null) {
                                mSyncButtonLayout.setVisibility(View.VISIBLE);
                            }
                        }
                        mHeaderArrowIv.clearAnimation();
                        mHeaderArrowIv.setVisibility(View.GONE);
                        mHeaderChrysanthemumIv.setVisibility(View.INVISIBLE);
                        mHeaderChrysanthemumAd.stop();
                    }
                }
                else if(msg.what == 3) { // sync started
                    mCurrentText = mRefreshingText;
                    // The status text changes only while the button is hidden, so a login or close
                    // prompt is not overwritten by sync text.
                    if(mSyncStatusButton.getVisibility()==View.GONE) {
                        mHeaderStatusTv.setText(mCurrentText);
                    }
                }
                else if(msg.what == 1) { // sync progress
                    if(mSyncStatusButton.getVisibility()==View.GONE) {
                        // msg.obj must be a String or the cast throws; with obj "45", the progress
                        // resource is formatted with 45 and " %" is appended.
                        String strProcess = (String) msg.obj;
                        String text = String.format(mContext.getResources().getString(R.string.Sync_refresh_message_sync_progress), strProcess);
                        text += " %";
                        mHeaderStatusTv.setText(text);
                        mCurrentText = text;
                    }
                }
                else if(msg.what == 2) { // sync finished
                    // Clears the error code and lets the layout end the refresh, which resets the
                    // header through its callbacks.
                    mSyncErrorType = 0;
                    mRefreshLayout.endRefreshing();
                }
                else if(msg.what == -3) { // no network
                    // Keeps -3 so the close button's click handler resets it before ending the
                    // refresh.
                    mSyncErrorType = -3;
                    mHeaderStatusTv.setText(R.string.Sync_refresh_message_sync_failed_no_network);
                    mSyncStatusButton.setText(R.string.Sync_Close);
                    mSyncStatusButton.setVisibility(View.VISIBLE);
                    if (mSyncButtonLayout != null) {
                        mSyncButtonLayout.setVisibility(View.VISIBLE);
                    }
                    mHeaderArrowIv.clearAnimation();
                    mHeaderArrowIv.setVisibility(View.GONE);
                    mHeaderChrysanthemumIv.setVisibility(View.INVISIBLE);
                    mHeaderChrysanthemumAd.stop();
                    if(mSyncStatusLayout!=null) {
                        mSyncStatusLayout.setVisibility(View.GONE);
                    }
                }
                else if(msg.what == -2
                    ||  msg.what == -1
                    ||  msg.what == -4
                    ||  msg.what == -5
                    ||  msg.what == -6){
                    // 顯示關閉按鈕
                    mSyncErrorType = msg.what;
                    // Every code in this group shares one generic failure text; the specific code
                    // is kept only in mSyncErrorType.
                    mHeaderStatusTv.setText(R.string.Sync_refresh_message_sync_failed);
                    mSyncStatusButton.setText(R.string.Sync_Close);
                    mSyncStatusButton.setVisibility(View.VISIBLE);
                    if (mSyncButtonLayout != null) {
                        mSyncButtonLayout.setVisibility(View.VISIBLE);
                    }
                    mHeaderArrowIv.clearAnimation();
                    mHeaderArrowIv.setVisibility(View.GONE);
                    mHeaderChrysanthemumIv.setVisibility(View.INVISIBLE);
                    mHeaderChrysanthemumAd.stop();
                    if(mSyncStatusLayout!=null) {
                        mSyncStatusLayout.setVisibility(View.GONE);
                    }
                }
                else if(msg.what == -7) { // not enough storage
                    // -7 takes the same close-button layout as the other errors and differs only
                    // in its storage message text.
                    mSyncErrorType = msg.what;
                    mHeaderStatusTv.setText(R.string.Sync_not_enough_storage_message_sync_failed);
                    mSyncStatusButton.setText(R.string.Sync_Close);
                    mSyncStatusButton.setVisibility(View.VISIBLE);
                    if (mSyncButtonLayout != null) {
                        mSyncButtonLayout.setVisibility(View.VISIBLE);
                    }
                    mHeaderArrowIv.clearAnimation();
                    mHeaderArrowIv.setVisibility(View.GONE);
                    mHeaderChrysanthemumIv.setVisibility(View.INVISIBLE);
                    mHeaderChrysanthemumAd.stop();
                    if(mSyncStatusLayout!=null) {
                        mSyncStatusLayout.setVisibility(View.GONE);
                    }
                }
            }
        };
    }

}
