/*
 * Controls the yearly row variant with its own SKU ID: button text and visibility come from the
 * held subscriptions, and a tap picks between a plain purchase and one that names a monthly SKU to
 * replace. After the base binding the button reads own when yearly is held (button and price
 * hidden), change when monthly is held (both shown), or buy otherwise. When monthly is held, a tap
 * passes wcm_outlook365_montyly as the old SKU without consulting the app version.
 */
package com.zenvetia.license.sdk.google.skulist.row;

import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.zenvetia.license.sdk.R;
import com.zenvetia.license.sdk.google.billing.BillingProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * UI manager for Gold Yearly
 */
public class GoldYearlyDelegate_Outlook365 extends UiManagingDelegate {
    public static final String SKU_ID = "wcm_outlook365_yearly";
    private final int mApVersion;

    public GoldYearlyDelegate_Outlook365(final int aApVersion, final BillingProvider manager) {
        super(manager);
        mApVersion = aApVersion;
    }

    @Override
    public void onBindViewHolder(SkuRowData data, RowViewHolder holder, boolean aIsPaid) {
        super.onBindViewHolder(data, holder, aIsPaid);
        // The yearly check comes first, so holding both subscriptions shows own.
        if (mBillingProvider.isGoldYearlySubscribed()) {
            holder.button.setText(R.string.button_own);
            holder.button.setVisibility(View.GONE);
            holder.price.setVisibility(View.GONE);
        } else {
            holder.button.setText(mBillingProvider.isGoldMonthlySubscribed() ? R.string.button_change : R.string.button_buy);
            // Buy leaves visibility as the holder or the base binding set it; only change forces
            // both views visible.
            if (mBillingProvider.isGoldMonthlySubscribed()) {
                holder.button.setVisibility(View.VISIBLE);
                holder.price.setVisibility(View.VISIBLE);
            }
        }

        // The paid flag hides button and price, whatever the branch
        // above set.
        if (aIsPaid) {
            holder.button.setVisibility(View.GONE);
            holder.price.setVisibility(View.GONE);
        }
    }

    @Override
    public void onButtonClicked(SkuRowData data) {
        // A null row makes the tap do nothing.
        if (data != null) {
            if (mBillingProvider.isGoldMonthlySubscribed()) {
                List<String> oldSkus = new ArrayList();
                // The old SKU is fixed here, unlike the other delegates, which choose by app
                // version.
                oldSkus.add("wcm_outlook365_montyly");
                mBillingProvider.getBillingManager()
                        .initiatePurchaseFlow(data.getSku(), oldSkus, data.getSkuType());
            } else {
                mBillingProvider.getBillingManager()
                        .initiatePurchaseFlow(data.getSku(), data.getSkuType());
            }
        }
    }

    @Override
    public String getType() {
        return BillingClient.SkuType.SUBS;
    }

}
