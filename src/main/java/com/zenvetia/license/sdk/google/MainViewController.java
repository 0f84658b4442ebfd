/*
 * Tracks which of four subscription products the user owns and passes the newest usable purchase
 * back to the host activity as its result. The billing manager calls the nested listener.
 * onPurchasesUpdated resets four flags and sets them from the product ids in the purchase list. It
 * then picks the purchase with the greatest purchase time and, unless that purchase counts as
 * expired against the time given to setParameters, copies its fields into a result Intent. The
 * getters report monthly and yearly state, choosing the Outlook365 flags when the app version is
 * 7.
 */
package com.zenvetia.license.sdk.google;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.zenvetia.license.sdk.google.billing.BillingConstants;
import com.zenvetia.license.sdk.google.billing.BillingManager;
import com.zenvetia.ppbasicsupport.VersionManager;

import java.util.List;

/**
 * Keeps the subscription state of the purchases and reports it to the host activity
 */
public class MainViewController {
    private static final String TAG = "MainViewController";

    // Purchase information
    private String mPurchaseToken = "";
    /**
     * Compared against System.currentTimeMillis(), so it is in milliseconds since the epoch; it
     * stays 0 until setParameters is called, and at 0 no purchase with a non-negative purchase
     * time counts as expired.
     */
    private long mExpiredTime = 0;

    private SubscriptionActivity mActivity;
    private final UpdateListener mUpdateListener = new UpdateListener();
    /**
     * Written only by onPurchasesUpdated, so all four read false until the first update arrives.
     */
    private boolean mGoldMonthly, mGoldYearly, mGoldMonthly_Outlook365, mGoldYearly_Outlook365;
    private final int mApVersion;
    /**
     * Newest purchase from the most recent update, or null when that list was empty.
     */
    private Purchase mLastPurchase;

    /**
     * @param activity The host activity.
     */
    public MainViewController(SubscriptionActivity activity) {
        mActivity = activity;

        // Read once at construction; it decides which pair of flags the two getters return.
        mApVersion = VersionManager.getAppVersion(activity);
    }

    // Setup parameters
    public void setParameters(final String aPurchaseToken, final long aExpiredTime) {
        mPurchaseToken = aPurchaseToken;
        mExpiredTime = aExpiredTime;
    }

    /**
     * Listener that's called when we finish querying the sku details and the current purchases
     */
    public UpdateListener getUpdateListener() {
        return mUpdateListener;
    }

    // App version 7 uses the Outlook365 subscriptions
    public boolean isGoldMonthlySubscribed() {
        // Version 7 reports the Outlook365 flag; any other version reports the regular one.
        if (mApVersion == 7)
            return mGoldMonthly_Outlook365;
        else
            return mGoldMonthly;
    }

    public boolean isGoldYearlySubscribed() {
        if (mApVersion == 7)
            return mGoldYearly_Outlook365;
        else
            return mGoldYearly;
    }

    public Purchase getLastPurchase() {
        return mLastPurchase;
    }

    // Check if the subscription is expired
    private boolean Expired(final Purchase aPurchase) {
        long curTime = System.currentTimeMillis();
        // Expired only when the stored expiry has already passed and the purchase was made before
        // it; for example, with expiry 1000 and now 2000, a purchase at 500 gives true, while a
        // purchase at 1500 gives false because it came after the expiry.
        if ((mExpiredTime <= curTime) && (aPurchase.getPurchaseTime() < mExpiredTime))
            return true;
        else
            return false;
    }

    /**
     * Handles BillingClient events and updates the UI with the latest purchase information
     */
    class UpdateListener implements BillingManager.BillingUpdatesListener {
        @Override
        public void onBillingClientSetupFinished() {
            // Forwards setup completion so the activity can start its own queries.
            mActivity.onBillingManagerSetupFinished();
        }

        @Override
        public void onConsumeFinished(String token, int result) {
            Log.d(TAG, "Consumption finished. Purchase token: " + token + ", result: " + result);

            mActivity.showRefreshedUi();
            Log.d(TAG, "End consumption flow.");
        }

        @Override
        public void onPurchasesUpdated(List<Purchase> purchaseList) {
            // Cleared first so that a product missing from this update no longer reads as
            // subscribed.
            mGoldMonthly = false;
            mGoldYearly = false;
            mGoldMonthly_Outlook365 = false;
            mGoldYearly_Outlook365 = false;

            for (Purchase purchase : purchaseList) {
                // Product ids that match no case leave every flag unchanged.
                switch (purchase.getSku()) {
                    case BillingConstants.SKU_GOLD_MONTHLY:
                        mGoldMonthly = true;
                        break;
                    case BillingConstants.SKU_GOLD_YEARLY:
                        mGoldYearly = true;
                        break;
                    case BillingConstants.SKU_GOLD_MONTHLY_OL365:
                        mGoldMonthly_Outlook365 = true;
                        break;
                    case BillingConstants.SKU_GOLD_YEARLY_OL365:
                        mGoldYearly_Outlook365 = true;
                        break;
                }
            }

            // Get the latest purchase
            mLastPurchase = null;
            // Strict less-than keeps the earlier entry in the list when two purchases share the
            // same purchase time.
            for (Purchase purchase : purchaseList) {
                if (mLastPurchase == null)
                    mLastPurchase = purchase;
                else
                if (mLastPurchase.getPurchaseTime() < purchase.getPurchaseTime())
                    mLastPurchase = purchase;
            }

            // The result is set only for a newest purchase that is not expired; otherwise the
            // activity's existing result is left as it was.
            if ((mLastPurchase != null) && !Expired(mLastPurchase)) {
                Intent intent = new Intent();

                intent.putExtra("PURCHASE_INFO_ORDER_ID", mLastPurchase.getOrderId());
                intent.putExtra("PURCHASE_INFO_TOKEN", mLastPurchase.getPurchaseToken());
                intent.putExtra("PURCHASE_INFO_SKU", mLastPurchase.getSku());
                intent.putExtra("PURCHASE_INFO_PACKAGE_NAME", mLastPurchase.getPackageName());
                intent.putExtra("PURCHASE_INFO_PURCHASE_TIME", mLastPurchase.getPurchaseTime());
                intent.putExtra("PURCHASE_INFO_ORG_JSON", mLastPurchase.getOriginalJson());

                mActivity.setResult(Activity.RESULT_OK, intent);
            }

            // Runs in every case, including an empty purchase list.
            mActivity.showRefreshedUi();
        }
    }
}
