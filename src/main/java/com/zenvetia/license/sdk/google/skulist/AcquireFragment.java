/*
 * Shows a full-screen dialog that lists subscription SKUs fetched from the billing library and
 * lets the user start a purchase from a row. The views and the billing provider can become ready
 * in either order: onCreateView and onManagerReady each check for the other and call
 * handleManagerAndUiReady once both are present. That call shows the loading view, builds a fresh
 * SkusAdapter with a UiManager, asks the manager's delegates factory for subscription SKU IDs, and
 * queries their details asynchronously. A successful response fills a row list (one header row,
 * then one row per SKU), which is handed to the adapter through the RecyclerView's message queue;
 * an empty response shows an error text instead.
 */
package com.zenvetia.license.sdk.google.skulist;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.zenvetia.license.sdk.R;
import com.zenvetia.license.sdk.google.billing.BillingProvider;
import com.zenvetia.license.sdk.google.skulist.row.SkuRowData;
import com.zenvetia.license.sdk.google.skulist.row.UiDelegatesFactory;
import com.zenvetia.license.sdk.google.skulist.row.UiManager;
import com.zenvetia.ppbasicsupport.VersionManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Main fragment that displays list of SKUs.
 */
public class AcquireFragment extends DialogFragment {

    private static final String TAG = "AcquireFragment";

    /**
     * Assigned only in onManagerReady; every billing call below dereferences it, so the query path
     * runs only after it is set.
     */
    private BillingProvider mBillingProvider;
    private RecyclerView mRecyclerView;
    private TextView mErrorTextView;
    private TextView mPromptForCancel;
    private View mLoadingView;
    /**
     * Replaced on each querySkuDetails run; refreshUI and the response runnable use whichever
     * adapter is current at that moment.
     */
    private SkusAdapter mAdapter;
    /**
     * Copied into the adapter when querySkuDetails builds it, so setPaid must come before the
     * query to affect the rows; a later change does not reach an adapter that already exists.
     */
    private boolean mIsPaid = false;

    public AcquireFragment() {}

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AppTheme);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // Not attached to the container here because the fragment framework adds the returned view
        // itself.
        View view = inflater.inflate(R.layout.acquire_fragment, container, false);
        mPromptForCancel = view.findViewById(R.id.tv_prompt_for_cancel_subscription);
        mErrorTextView = view.findViewById(R.id.error_textview);
        mRecyclerView = view.findViewById(R.id.list);
        mLoadingView = view.findViewById(R.id.screen_wait);

        // Covers the case where onManagerReady ran before the views existed; the lookups above
        // must come first because handleManagerAndUiReady uses mRecyclerView and mLoadingView.
        if (mBillingProvider != null) {
            handleManagerAndUiReady();
        }

        FrameLayout fl_Back = view.findViewById(R.id.frameLayout_BackButton);
        fl_Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the dialog and then its host activity, if the fragment is still attached
                // to one.
                dismiss();

                if (getActivity() != null)
                    getActivity().finish();
            }
        });

        // getDialog returns null when the fragment is not shown as a dialog, and the key handler
        // is then skipped.
        if (getDialog() != null) {
            getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (getActivity() != null)
                            getActivity().finish();
                    }
                    // Returning true consumes every key event, so the dialog's default handling
                    // never runs; back finishes the activity on each of its events instead of just
                    // dismissing.
                    return true;
                }
            });
        }

        return view;
    }

    public void setPaid(boolean aIsPaid) {
        mIsPaid = aIsPaid;
    }

    public void refreshUI() {
        // If the purchases list gets updated, it might mean that SKUs statuses are also updated
        // (for example, if a user upgrades from sub1month to sub1year, sub1month becomes "not
        // owned", and sub1year becomes "owned"), hence we just dispatch a dataset changed event
        // to refresh the adapter.
        Log.d(TAG, "Looks like purchases list might have been updated - " +
                "refreshing the UI");
        // Null until querySkuDetails has run, in which case there is nothing to refresh.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    public void onManagerReady(BillingProvider manager) {
        mBillingProvider = manager;
        // If the UI was already created, we proceed to querying SKUs.
        // If the UI was not yet created, we'll do it as soon as it's created.
        if (mRecyclerView != null) {
            handleManagerAndUiReady();
        }
    }

    /**
     * true shows the loading view in place of the list and false does the reverse; both views must
     * already be inflated.
     */
    private void setWaitScreen(boolean set) {
        mRecyclerView.setVisibility(set ? View.GONE : View.VISIBLE);
        mLoadingView.setVisibility(set ? View.VISIBLE : View.GONE);
        mLoadingView.setBottom(set ? 0 : 8);
    }

    private void handleManagerAndUiReady() {
        // The wait screen is cleared by the response runnable through setWaitScreen(false), or the
        // loading view is hidden by displayAnErrorIfNeeded.
        setWaitScreen(true);
        querySkuDetails();
    }

    /**
     * Picks the message from the billing manager's client response code, not from the query
     * result, so OK here means the connection worked but no SKU details came back.
     */
    private void displayAnErrorIfNeeded() {
        if (getActivity() == null || getActivity().isFinishing()) {
            Log.i(TAG, "No need to show an error - activity is finishing already");
            return;
        }
        mLoadingView.setVisibility(View.GONE);
        mPromptForCancel.setVisibility(View.GONE);
        mErrorTextView.setVisibility(View.VISIBLE);
        int billingResponseCode = mBillingProvider.getBillingManager().getBillingClientResponseCode();
        switch (billingResponseCode) {
            // If manager was connected, but no SKUs were returned:
            case BillingClient.BillingResponseCode.OK:
                mErrorTextView.setText(getText(R.string.error_no_skus));
                break;
            // If billing is unavailable:
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                mErrorTextView.setText(getText(R.string.error_billing_unavailable));
                break;
            // For other error codes, we just display a generic error message:
            default:
                mErrorTextView.setText(getText(R.string.error_billing_default));
                break;
        }
    }

    private void querySkuDetails() {
        final long startTime = System.currentTimeMillis();
        final List<SkuRowData> inList = new ArrayList<>();

        Log.d(TAG, "querySkuDetails() got subscriptions and inApp SKU details lists for: "
                + (System.currentTimeMillis() - startTime) + "ms");

        // Stops before building the adapter if the activity is gone, since the activity is passed
        // to VersionManager below.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        mAdapter = new SkusAdapter();
        // createUiManager is protected, so a subclass can return a different UiManager for the
        // same adapter and provider.
        UiManager uiManager = createUiManager(VersionManager.getAppVersion(getActivity()),mAdapter, mBillingProvider);
        mAdapter.setUiManager(uiManager,mIsPaid);
        UiDelegatesFactory factory = uiManager.getDelegatesFactory();

        // No follow-up runnable is passed, so nothing runs after this response.
        addSkuRows(inList, factory.getSkuList(BillingClient.SkuType.SUBS), BillingClient
                .SkuType.SUBS, null);

    }

    /**
     * Queries details for one billing type and, on success, appends a header row and then one
     * TYPE_NORMAL row per SkuDetails to inList, which is shared with the posted runnable.
     */
    private void addSkuRows(final List<SkuRowData> inList, final List<String> skusList,
                            final @BillingClient.SkuType String billingType,
                            final Runnable executeWhenFinished) {
        mBillingProvider.getBillingManager()
                .querySkuDetailsAsync(billingType, skusList, new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(final BillingResult aBillingResult, final List<SkuDetails> skuDetailsList) {
                        int responseCode = aBillingResult.getResponseCode();
                        // On a non-OK code the response is only logged; the loading view and list
                        // keep the state they had.
                        if (responseCode != BillingClient.BillingResponseCode.OK) {
                            Log.w(TAG, "Unsuccessful query for type: " + billingType
                                    + ". Error code: " + responseCode);
                        } else {
                            // If we successfully got SKUs, we build up the UI.
                            if (skuDetailsList != null && skuDetailsList.size() > 0) {

                                // The header takes the first SKU's title, e.g. two results A and B
                                // give three rows: a header titled with A's title, then A, then B;
                                // a null first entry falls back to the string resource.
                                if (skuDetailsList.get(0) != null)
                                    inList.add(new SkuRowData(skuDetailsList.get(0).getTitle()));
                                else
                                    inList.add(new SkuRowData(getString(R.string.header_subscriptions)));

                                for (SkuDetails details : skuDetailsList) {
                                    //add sku
                                    Log.i(TAG, "Adding sku: " + details);
                                    // Each row keeps its billingType so a tap can pass it on to
                                    // the purchase flow.
                                    inList.add(new SkuRowData(details, SkusAdapter.TYPE_NORMAL,
                                            billingType));
                                }
                                // If there are no SKUs, we display an error message:
                                if (inList.size() == 0) {
                                    displayAnErrorIfNeeded();
                                } else {
                                    // Execute post to make sure the ReyclerView won't ignore the request
                                    // to refresh the layout.
                                    mRecyclerView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Setup runs while the list has no adapter yet, so the
                                            // decoration and layout manager are added once rather
                                            // than on each response.
                                            if (mRecyclerView.getAdapter() == null) {
                                                mRecyclerView.setAdapter(mAdapter);

                                                // Returning here also skips updateData and
                                                // setWaitScreen, leaving the views untouched while
                                                // the activity winds down.
                                                if (getActivity() == null || getActivity().isFinishing()) {
                                                    return;
                                                }
                                                Resources resources = getActivity().getResources();

                                                // Header and row gaps come from dimension resources,
                                                // truncated to whole pixels by the int cast.
                                                mRecyclerView.addItemDecoration(
                                                        new CardsWithHeadersDecoration(mAdapter,
                                                                (int) resources
                                                                        .getDimension(R.dimen.header_gap),
                                                                (int) resources
                                                                        .getDimension(R.dimen.row_gap)
                                                        )
                                                );

                                                mRecyclerView
                                                        .setLayoutManager(new LinearLayoutManager(getContext()));
                                            }
                                            // Hands over the same list object the callback filled;
                                            // the adapter keeps that reference.
                                            mAdapter.updateData(inList);
                                            setWaitScreen(false);
                                        }
                                    });
                                }
                            } else {
                                displayAnErrorIfNeeded();
                            }
                        }

                        // Runs after every response, successful or not.
                        if (executeWhenFinished != null) {
                            executeWhenFinished.run();
                        }
                    }
                });
    }

    /**
     * Overridable hook; the default builds a UiManager from the app version, adapter and billing
     * provider.
     */
    protected UiManager createUiManager(final int aApVersion, SkusAdapter mAdapter, BillingProvider mBillingProvider) {
        return new UiManager(aApVersion, mAdapter, mBillingProvider);
    }

}
