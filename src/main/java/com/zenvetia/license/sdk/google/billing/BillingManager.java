/*
 * Wraps a Play Billing client. The constructor builds the client with this object as its purchase
 * listener and starts connecting; once setup succeeds, it tells the BillingUpdatesListener and
 * queries the owned subscriptions. Every store request goes through executeServiceRequest, which
 * runs it at once while connected or reconnects first. Purchases from queries and from finished
 * purchase flows collect in mPurchases, and the whole list goes to the listener; tokenOf reads
 * that list to supply the old token when a plan change replaces a subscription.
 */
package com.zenvetia.license.sdk.google.billing;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Talks to Google Play billing: connects at construction, then reports the owned subscriptions
 * to the listener; queries SKU details and starts purchase flows for the SKU rows.
 */
public class BillingManager implements PurchasesUpdatedListener {
    private static final String TAG = "BillingManager";

    /**
     * Response code until the connection is set up.
     */
    public static final int BILLING_MANAGER_NOT_INITIALIZED = -1;

    /**
     * Gets the billing state from the manager: setup done, a consumption done, the purchases list.
     */
    public interface BillingUpdatesListener {
        void onBillingClientSetupFinished();

        void onConsumeFinished(String token, int result);

        void onPurchasesUpdated(List<Purchase> purchases);
    }

    private final Activity mActivity;
    private final BillingUpdatesListener mBillingUpdatesListener;
    /**
     * Owned purchases: queryPurchases clears and refills this list, while results from purchase
     * flows are appended to it.
     */
    private final List<Purchase> mPurchases = new ArrayList<>();
    private BillingClient mBillingClient;
    /**
     * Set only after a setup answers OK and cleared on disconnect; it decides whether
     * executeServiceRequest reconnects first.
     */
    private boolean mIsServiceConnected;
    /**
     * Holds the code of the latest setup answer, failures included; it stays at the initial value
     * until the first answer arrives.
     */
    private int mBillingClientResponseCode = BILLING_MANAGER_NOT_INITIALIZED;

    public BillingManager(Activity activity, final BillingUpdatesListener updatesListener) {
        mActivity = activity;
        mBillingUpdatesListener = updatesListener;
        mBillingClient = BillingClient.newBuilder(mActivity).enablePendingPurchases().setListener(this).build();

        // Once connected, tell the listener and report what is owned already.
        startServiceConnection(new Runnable() {
            @Override
            public void run() {
                // The listener hears that setup has finished before the purchase query is sent.
                mBillingUpdatesListener.onBillingClientSetupFinished();
                queryPurchases();
            }
        });
    }

    /**
     * The setup's response code, or BILLING_MANAGER_NOT_INITIALIZED before it has finished.
     */
    public int getBillingClientResponseCode() {
        return mBillingClientResponseCode;
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        int code = billingResult.getResponseCode();
        // On OK the listener receives the whole collected list, not just the new purchases, and it
        // is still called when purchases is null.
        if (code == BillingClient.BillingResponseCode.OK) {
            if (purchases != null) {
                mPurchases.addAll(purchases);
            }
            mBillingUpdatesListener.onPurchasesUpdated(mPurchases);
        } else if (code == BillingClient.BillingResponseCode.USER_CANCELED) {
            Log.i(TAG, "onPurchasesUpdated() - user cancelled the purchase flow");
        } else {
            Log.w(TAG, "onPurchasesUpdated() got unknown resultCode: " + code);
        }
    }

    /**
     * Starts the purchase of a SKU.
     */
    public void initiatePurchaseFlow(final String skuId, final String billingType) {
        // With no old SKUs, the purchase is a plain one and not a replacement.
        initiatePurchaseFlow(skuId, null, billingType);
    }

    /**
     * Starts the purchase of a SKU that replaces the first of oldSkus (a plan change).
     */
    public void initiatePurchaseFlow(final String skuId, final List<String> oldSkus, final String billingType) {
        List<String> skus = new ArrayList<>();
        skus.add(skuId);
        // A purchase needs the store's details of the SKU, so they are fetched first.
        querySkuDetailsAsync(billingType, skus, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK
                        || skuDetailsList == null || skuDetailsList.isEmpty()) {
                    Log.w(TAG, "No details for SKU " + skuId + ": " + billingResult.getResponseCode());
                    return;
                }
                // Only one SKU was asked for, so only the first details entry is used.
                BillingFlowParams.Builder params = BillingFlowParams.newBuilder().setSkuDetails(skuDetailsList.get(0));
                if (oldSkus != null && !oldSkus.isEmpty()) {
                    // The old purchase token comes from mPurchases; if that SKU is not in the
                    // list, tokenOf gives null.
                    params.setOldSku(oldSkus.get(0), tokenOf(oldSkus.get(0)));
                }
                mBillingClient.launchBillingFlow(mActivity, params.build());
            }
        });
    }

    public void querySkuDetailsAsync(final String itemType, final List<String> skuList,
                                     final SkuDetailsResponseListener listener) {
        // Wrapped in a Runnable so the query can wait for a reconnect if the service has dropped.
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(itemType).build();
                mBillingClient.querySkuDetailsAsync(params, listener);
            }
        });
    }

    /**
     * Asks the store for the owned subscriptions and hands them to the listener.
     */
    public void queryPurchases() {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                // Only subscriptions are queried, so in-app products never reach mPurchases from
                // here.
                Purchase.PurchasesResult result = mBillingClient.queryPurchases(BillingClient.SkuType.SUBS);
                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    Log.w(TAG, "queryPurchases() got an error response code: " + result.getResponseCode());
                    return;
                }
                // Clearing first makes the list mirror the store's answer instead of adding it to
                // what is already there; the result then goes through onPurchasesUpdated, so both
                // paths notify the listener the same way.
                mPurchases.clear();
                onPurchasesUpdated(result.getBillingResult(), result.getPurchasesList());
            }
        });
    }

    public void destroy() {
        // The client is ended and dropped only when it is ready; once it is null,
        // executeServiceRequest ignores every request.
        if (mBillingClient != null && mBillingClient.isReady()) {
            mBillingClient.endConnection();
            mBillingClient = null;
        }
    }

    private String tokenOf(String sku) {
        // Returns the token of the first purchase whose SKU matches.
        for (Purchase purchase : mPurchases) {
            if (sku.equals(purchase.getSku())) {
                return purchase.getPurchaseToken();
            }
        }
        return null;
    }

    private void startServiceConnection(final Runnable executeOnSuccess) {
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // The pending runnable runs only on OK, so a request waiting on a failed
                // connection is dropped.
                mBillingClientResponseCode = billingResult.getResponseCode();
                if (mBillingClientResponseCode == BillingClient.BillingResponseCode.OK) {
                    mIsServiceConnected = true;
                    if (executeOnSuccess != null) {
                        executeOnSuccess.run();
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // The next request reconnects through executeServiceRequest.
                mIsServiceConnected = false;
            }
        });
    }

    private void executeServiceRequest(Runnable runnable) {
        if (mBillingClient == null) {
            return;
        }
        if (mIsServiceConnected) {
            runnable.run();
        } else {
            // The request becomes the success callback of a new connection and runs once that
            // setup answers OK; this reconnect does not call onBillingClientSetupFinished again.
            startServiceConnection(runnable);
        }
    }
}
