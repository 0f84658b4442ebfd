/*
 * Looks up Google Play purchases on a background thread and sends the token of the newest purchase
 * to a caller-supplied Handler. onPreExecute may post a show-progress message. doInBackground then
 * builds a BillingManager whose listener callbacks write shared fields: the product flags, the
 * last purchase and the done flag. It polls every 100 ms until the task is marked done, is
 * cancelled or is interrupted. onPostExecute posts the result message, then a hide-progress
 * message unless the query is silent.
 */
package com.zenvetia.license.sdk.pp;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.Purchase;
import com.zenvetia.license.sdk.google.billing.BillingManager;
import com.zenvetia.ppbasicsupport.PPLog;

import java.util.List;

public class QueryPurchaseTask extends AsyncTask<Void , Integer, String> {
    private Activity mActivity = null;
    private final Handler mHandler;
    private final int mShowProgressMsgId;
    private final int mHideProgressMsgId;
    private final int mExecuteResultMsgId;
    /**
     * When true, neither the show-progress nor the hide-progress message is posted; only the
     * result message goes out.
     */
    private boolean mBoolSilenceQuery = false;
    private boolean mGoldMonthly = false;
    private boolean mGoldYearly = false;
    /**
     * Set by the purchases callback or by the poll loop on response codes 1..6; it ends the wait
     * and makes arg1 of the result message 0.
     */
    private boolean mIsDone = false;
    /**
     * Written only in the setup callback, with -1 standing in when the manager field is still
     * unset.
     */
    private Integer mResponseCode = null;
    private BillingManager mBillingManager = null;
    /**
     * Purchase with the largest purchase time from the latest update; its token becomes the task
     * result.
     */
    private Purchase mLastPurchase = null;

    private boolean mGoldYearly_Outlook365 = false;
    private boolean mGoldMonthly_Outlook365 = false;

    public QueryPurchaseTask(final Activity aActivity, final Handler aHandler,
                             final int aShowProgressMsgId,
                             final int aHideProgressMsgId,
                             final int aExecuteResultMsgId,
                             final boolean aBoolSilenceQuery) {
        mActivity = aActivity;
        mHandler = aHandler;
        mShowProgressMsgId = aShowProgressMsgId;
        mHideProgressMsgId = aHideProgressMsgId;
        mExecuteResultMsgId = aExecuteResultMsgId;
        mBoolSilenceQuery = aBoolSilenceQuery;
    }

    protected void onPreExecute() {
        if (mHandler != null && mBoolSilenceQuery == false) {
            mHandler.sendMessage(mHandler.obtainMessage(mShowProgressMsgId, "查詢 Google 購買紀錄"));
        }
    }

    protected String doInBackground(Void... params) {
        // Prepares only when this worker thread has no looper yet, because Looper.prepare throws
        // if a thread is prepared twice.
        if (Looper.myLooper() == null)
        {
            Looper.prepare();
        }

        // Cleared before the manager exists, so only this run's callbacks or response codes can
        // end the wait.
        mIsDone = false;
        mBillingManager = new BillingManager(mActivity, new BillingManager.BillingUpdatesListener() {
            @Override
            public void onBillingClientSetupFinished() {

                // The callback can run while the BillingManager constructor is still executing,
                // before the field is assigned, so a null field is recorded as -1.
                if (mBillingManager != null) {
                    mResponseCode = mBillingManager.getBillingClientResponseCode();
                } else {
                    mResponseCode = -1;
                }
            }

            @Override
            public void onConsumeFinished(String token, int result) {
            }

            @Override
            public void onPurchasesUpdated(List<Purchase> purchaseList) {
                // Each known product id sets its own flag and unknown ids are ignored; a repeated
                // id just sets the same flag again.
                for (Purchase purchase : purchaseList) {
                    String sku = purchase.getSku();

                    switch (sku) {
                        case "wcmsalesforceyearly":
                            mGoldYearly = true;
                            break;
                        case "wcm_salesforce_monthly":
                            mGoldMonthly = true;
                            break;
                        case "wcm_outlook365_yearly":
                            mGoldYearly_Outlook365 = true;
                            break;
                        case "wcm_outlook365_montyly":
                            mGoldMonthly_Outlook365 = true;
                            break;
                    }
                }

                // Keeps the purchase with the latest time, and on ties the earlier element stays;
                // for times 100, 300, 200 the 300 purchase wins, and an empty list leaves null.
                mLastPurchase = null;
                for (Purchase purchase : purchaseList) {
                    if (mLastPurchase == null) {
                        mLastPurchase = purchase;
                    } else if (mLastPurchase.getPurchaseTime() < purchase.getPurchaseTime()) {
                        mLastPurchase = purchase;
                    }
                }

                mIsDone = true;
            }
        });

        // Each pass checks the billing response code and then sleeps 100 ms; an interrupt breaks
        // out with mIsDone still false.
        while (mIsDone == false && isCancelled() == false) {
            if (mBillingManager != null) {
                // response codes 1..6 end the wait
                switch (mBillingManager.getBillingClientResponseCode()) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                        mIsDone = true;
                        break;
                    default:
                        break;
                }
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
                break;
            }
        }

        // The token is null when no update arrived or the list was empty, for example when the
        // loop ended on a response code.
        if (mLastPurchase != null) {
            return mLastPurchase.getPurchaseToken();
        }

        return null;
    }

    protected void onPostExecute(String aResult) {
        if (aResult != null)
        {
            PPLog.debugLog("20190326","訂購的 Token 已經取出 : " + aResult);
        }

        if (mHandler != null) {
            // arg1 is 0 when done and -1 only after an interrupted wait, since a cancelled
            // AsyncTask calls onCancelled instead of this method; arg2 is always -1 and obj is the
            // token or null.
            mHandler.sendMessage(mHandler.obtainMessage(mExecuteResultMsgId,
                    (mIsDone ? 0 : -1), -1, aResult));
            if (mBoolSilenceQuery == false) {
                mHandler.sendMessage(mHandler.obtainMessage(mHideProgressMsgId, "查詢 Google 購買紀錄"));
            }
        }
    }
}
