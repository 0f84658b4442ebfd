package com.zenvetia.license.sdk.google;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.zenvetia.license.sdk.google.billing.BillingManager;
import com.zenvetia.license.sdk.google.billing.BillingProvider;
import com.zenvetia.license.sdk.google.skulist.AcquireFragment;

/**
 * The subscription page: shows the SKU list (AcquireFragment) and buys through Google Play.
 * MainViewController keeps the purchase state and sets this activity's result (PURCHASE_INFO_*)
 * when a purchase that has not expired is held.
 */
public class SubscriptionActivity extends FragmentActivity implements BillingProvider {
    /** Purchase token of the subscription stored by the app (String). */
    public static final String EXTRA_PURCHASE_TOKEN = "PURCHASE_TOKEN";
    /** Stored expiry of that subscription, in ms (long). */
    public static final String EXTRA_EXPIRED_TIME = "EXPIRED_TIME";
    /** Whether the app counts as subscribed now (boolean): hides the buy buttons and prices. */
    public static final String EXTRA_IS_PAID = "IS_PAID";

    private static final String DIALOG_TAG = "dialog";

    private BillingManager mBillingManager;
    private MainViewController mViewController;
    private AcquireFragment mAcquireFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mViewController = new MainViewController(this);
        String token = getIntent().getStringExtra(EXTRA_PURCHASE_TOKEN);
        mViewController.setParameters(token != null ? token : "", getIntent().getLongExtra(EXTRA_EXPIRED_TIME, 0));

        mAcquireFragment = (AcquireFragment) getSupportFragmentManager().findFragmentByTag(DIALOG_TAG);
        if (mAcquireFragment == null) {
            mAcquireFragment = new AcquireFragment();
            mAcquireFragment.setPaid(getIntent().getBooleanExtra(EXTRA_IS_PAID, false));
            mAcquireFragment.show(getSupportFragmentManager(), DIALOG_TAG);
        }

        mBillingManager = new BillingManager(this, mViewController.getUpdateListener());
    }

    @Override
    protected void onDestroy() {
        if (mBillingManager != null) {
            mBillingManager.destroy();
        }
        super.onDestroy();
    }

    /**
     * Billing is connected: the SKU list can be queried.
     */
    void onBillingManagerSetupFinished() {
        if (mAcquireFragment != null) {
            mAcquireFragment.onManagerReady(this);
        }
    }

    /**
     * The purchases changed: redraw the rows.
     */
    void showRefreshedUi() {
        if (mAcquireFragment != null) {
            mAcquireFragment.refreshUI();
        }
    }

    @Override
    public BillingManager getBillingManager() {
        return mBillingManager;
    }

    @Override
    public boolean isGoldMonthlySubscribed() {
        return mViewController.isGoldMonthlySubscribed();
    }

    @Override
    public boolean isGoldYearlySubscribed() {
        return mViewController.isGoldYearlySubscribed();
    }
}
