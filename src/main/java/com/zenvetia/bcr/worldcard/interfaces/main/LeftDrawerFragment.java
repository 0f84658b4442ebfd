/*
 * Builds the left drawer, which has a subscription status area, an account area and a logout
 * button. onCreateView wires the views and fills the account texts; these are read from
 * Outlook365OAuthActivity only when the app version is 7, and otherwise they are left blank and
 * logout stays disabled. updateContent is the refresh entry point: it posts to the root view, asks
 * MainActivity for the subscription status, and, if the fragment is still added, redraws the
 * subscription area and the account texts. The subscription button opens the subscription page
 * only when a Google account is present.
 */
package com.zenvetia.bcr.worldcard.interfaces.main;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zenvetia.bcr.worldcard.activities.MainActivity;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.VersionManager;
import com.zenvetia.bcr.worldcard.outlook365.R;
import com.zenvetia.bcr.worldcard.utilities.DateTimeUtil;
import com.zenvetia.license.sdk.pp.GoogleAccount;
import com.zenvetia.ppbasicsupport.PPLog;
import com.zenvetia.ppoutlook365support.Outlook365OAuthActivity;

import java.text.ParseException;

public class LeftDrawerFragment extends Fragment {

    private static final String TAG = LeftDrawerFragment.class.getSimpleName();

    private View mRootView;
    private TextView mAccountNameTextView;
    private TextView mAccountTextView;
    private LinearLayout mLogoutButton;
    /**
     * Read once in onCreateView; only the value 7 enables the account and logout features.
     */
    private int mApVersion;

    private TextView mTextViewSubscriptionStatus;
    private TextView mTextViewSubscriptionLimitation;
    private Button mSubscriptionButton;

    /**
     * Written by the runnable posted in updateContent and read by the runnable posted in
     * SubscriptionStatusChangedUpdateUi, both on the UI thread.
     */
    private boolean mBoolSubscriptionStatus = false;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Read before the views are set up because the logout and account code below branches on
        // it.
        mApVersion = VersionManager.getAppVersion(getContext());

        mRootView = inflater.inflate(R.layout.fragment_cardholder_leftdrawer, container, false);

        mSubscriptionButton = (Button) mRootView.findViewById(R.id.btn_subscription_or_get_info);

        mTextViewSubscriptionStatus = (TextView) mRootView.findViewById(R.id.tv_subscription_status);
        mTextViewSubscriptionLimitation = (TextView) mRootView.findViewById(R.id.tv_subscription_limitation);

        // findViewById returns null when an id is absent from the layout, so each widget is
        // checked before it is used.
        if (mSubscriptionButton != null) {
            mSubscriptionButton.setOnClickListener(mSubscriptionButtonClickListener);
        }

        mLogoutButton = (LinearLayout) mRootView.findViewById(R.id.btn_logout);
        if (mLogoutButton != null) {
            mLogoutButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View aView) {
                    // The confirmation dialog is shown only while an activity is present and not
                    // finishing.
                    if(getActivity() != null && !getActivity().isFinishing())
                    MainActivity.DisplayDefaultStyleAlertDialog(getActivity(),
                            null,
                            true,
                            true,
                            "",
                            getString(R.string.Com_Confirm_Logout_Salesforce),
                            getString(com.zenvetia.ppoutlook365support.R.string.Com_Button_Logout),
                            new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int which) {
                                    // Stops first, then logs out for version 7, then disables the
                                    // button. Both the account text and the account user name
                                    // are cleared.
                                    MainActivity.TryToStop(getActivity());
                                    // Logout is only called for version 7; for other versions the
                                    // stop call and the UI reset still run.
                                    if (mApVersion == 7) {
                                        Outlook365OAuthActivity.logOut(getActivity());
                                    }
                                    mLogoutButton.setEnabled(false);
                                    if (mAccountTextView != null) {
                                        mAccountTextView.setText("");
                                    }
                                    if (mAccountNameTextView != null) {
                                        mAccountNameTextView.setText("");
                                    }
                                    dialog.dismiss();
                                }
                            },
                            null,
                            null,
                            getString(R.string.Com_Button_Cancel),
                            new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int which) {
                                    dialog.dismiss();
                                }
                            });
                }
            });
            // Logout starts enabled only for version 7 with an existing client; in every other
            // case it is disabled.
            if (mApVersion == 7) {
                if (Outlook365OAuthActivity.getOutlook365Client(getActivity()) != null) {
                    mLogoutButton.setEnabled(true);
                }
                else
                    mLogoutButton.setEnabled(false);
            } else
                mLogoutButton.setEnabled(false);
        }
        // These are assigned after the logout listener is set, but the listener reads them only
        // when clicked, and by then they hold their views.
        mAccountNameTextView = (TextView) mRootView.findViewById(R.id.textView_accountName);
        mAccountTextView = (TextView) mRootView.findViewById(R.id.textView_account);
        String accountName = null;
        String accountUserName = null;
        if (mApVersion == 7) {
            accountName = Outlook365OAuthActivity.getAccountName(getActivity());
            accountUserName = Outlook365OAuthActivity.getAccountUserName(getActivity());
        }
        if (mAccountTextView != null) {
            // setText with null shows empty text, so the account fields are blank for versions
            // other than 7.
            mAccountTextView.setText(accountName);
        }

        if (mAccountNameTextView != null) {
            mAccountNameTextView.setText(accountUserName);
        }
        return mRootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * A field initializer, so the listener exists before onCreateView attaches it to the button.
     */
    private View.OnClickListener mSubscriptionButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {

            // 判斷，如果沒有登入Google Account則無法進入訂閱方案頁面
            if (GoogleAccount.isEmptyAccount(getActivity()) && !getActivity().isFinishing()) {
                MainActivity.DisplayDefaultStyleAlertDialog(getActivity(),
                        null,
                        true,
                        true,
                        "",
                        LeftDrawerFragment.this.getString(R.string.Prot_license_validating_message_no_google_account),
                        LeftDrawerFragment.this.getString(R.string.Com_Button_close),

                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int which) {
                                dialog.dismiss();
                            }
                        },
                        null,
                        null,
                        null,
                        null);
                return;
            }

            // 可以進入訂閱方案的頁面
            PPLog.debugLog("20190419", "即將進入訂閱方案的頁面");
            FragmentActivity activity = getActivity();
            ((MainActivity)activity).GotoSubscriptionPage(activity);
        }
    };

    /**
     * Set in onAttach and used as the context for strings and colors in the subscription refresh,
     * which skips drawing while it is null.
     */
    private Activity mActivity = null;
    @Override
    public void onAttach(Activity aActivity) {

        super.onAttach(aActivity);

        mActivity = aActivity;
    }

    /**
     * Does nothing until onCreateView has set mRootView. The work runs later on the UI thread, and
     * isAdded is checked inside the runnable because the fragment may have been detached by then.
     */
    public void updateContent(final Context aContext) {
        if (mRootView != null) {
            mRootView.post(new Runnable() {

                public void run() {
                    mBoolSubscriptionStatus = MainActivity.CheckSubscriptionStatus(aContext);
                    PPLog.debugLog("20190402", "LeftDrawerFragment 已經加入了嗎? " + isAdded());
                    PPLog.debugLog("20190402", "LeftDrawerFragment 已經可見了嗎? " + isVisible());
                    if (isAdded()) {
                        SubscriptionStatusChangedUpdateUi();
                    }
                }
            });
        }
    }

    /**
     * If the activity or any subscription widget is missing, it only logs; otherwise it posts the
     * drawing. The account texts are refreshed either way.
     */
    private void SubscriptionStatusChangedUpdateUi() {
        if ((mActivity == null) || (mSubscriptionButton == null) || (mTextViewSubscriptionStatus == null) || (mTextViewSubscriptionLimitation == null)) {
            PPLog.debugLog("20190322", "DrawerFragment widgets are not ready");
            PPLog.debugLog("20190322", "mSubscriptionButton = " + mSubscriptionButton);
            PPLog.debugLog("20190322", "mTextViewSubscriptionStatus = " + mTextViewSubscriptionStatus);
            PPLog.debugLog("20190322", "mTextViewSubscriptionLimitation = " + mTextViewSubscriptionLimitation);
        } else {
            mSubscriptionButton.post(new Runnable() {

                public void run() {
                    // Subscribed hides the button and shows an expiry or renewal date; not
                    // subscribed shows the button and the number of cards left.
                    if (mBoolSubscriptionStatus) {
                        // 已訂閱的狀況
                        mSubscriptionButton.setVisibility(View.GONE);
                        mSubscriptionButton.setText(mActivity.getString(R.string.Com_Check_Subscription_Info));
                        mTextViewSubscriptionStatus.setTextColor(mActivity.getColor(R.color.Subscripted_User_Color));
                        mTextViewSubscriptionStatus.setText(mActivity.getString(R.string.Com_Subscription_Activated));
                        try {
                            String tDate = AppPreferenceManager.getExpiredDate(mActivity);
                            // Converts the stored yyyy-MM-dd'T'HH:mm:ss form to yyyy/MM/dd; a
                            // value in another form throws ParseException, and the limitation text
                            // then keeps its earlier content.
                            String tCurrentDate = DateTimeUtil.changeDateFormat(tDate, "yyyy-MM-dd'T'HH:mm:ss", "yyyy/MM/dd");
                            // Auto-renewal picks the renewal wording, otherwise the expiry
                            // wording; both take the same formatted date.
                            if (AppPreferenceManager.getAutoRenewalStatus(mActivity)) {
                                mTextViewSubscriptionLimitation.setText(String.format(mActivity.getString(R.string.Com_AutoScription_Date), tCurrentDate));
                            } else {
                                mTextViewSubscriptionLimitation.setText(String.format(mActivity.getString(R.string.Com_SubscriptionExpireDate), tCurrentDate));
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // 未訂閱的狀況
                        mSubscriptionButton.setVisibility(View.VISIBLE);
                        mSubscriptionButton.setText(mActivity.getString(R.string.Com_Get_Subscription_Now));
                        mTextViewSubscriptionStatus.setTextColor(mActivity.getColor(R.color.red));
                        mTextViewSubscriptionStatus.setText(mActivity.getString(R.string.Com_Subscription_Not_Activated));
                        int leftCardCount = MainActivity.getLeftCardCount(mActivity);
                        // The remaining count is converted to a string before it is passed to the
                        // format.
                        mTextViewSubscriptionLimitation.setText(String.format(mActivity.getString(R.string.Com_Not_Subscription_Limitation), Integer.toString(leftCardCount)));
                    }
                }
            });
        }

        String accountName = null;
        String accountUserName = null;

        // This runs right away rather than in the posted runnable, so the account texts can update
        // before the subscription area redraws.
        if (mApVersion == 7) {
            accountName = Outlook365OAuthActivity.getAccountName(getActivity());
            accountUserName = Outlook365OAuthActivity.getAccountUserName(getActivity());
        }

        if (mAccountTextView != null) {
            mAccountTextView.setText(accountName);
        }

        if (mAccountNameTextView != null) {
            mAccountNameTextView.setText(accountUserName);
        }
    }
}
