/*
 * Controls the row of the monthly subscription SKU: how its button and price appear given the
 * user's current subscriptions, and which purchase call a tap makes. Binding first applies the
 * base delegate's binding and then sets the button text: own when monthly is already held, change
 * when yearly is held, buy otherwise. A tap while yearly is held passes the yearly SKU ID that
 * matches the app version as the old SKU list; otherwise it starts a plain purchase.
 */
package com.zenvetia.license.sdk.google.skulist.row;

import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.zenvetia.license.sdk.R;
import com.zenvetia.license.sdk.google.billing.BillingProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * UI manager for Gold Monthly
 */
public class GoldMonthlyDelegate extends UiManagingDelegate {
    public static final String SKU_ID = "wcm_salesforce_monthly";
    /**
     * Compared with 6 and 7 in onButtonClicked to pick the old SKU; any other value leaves the old
     * list empty.
     */
    private final int mApVersion;

    public GoldMonthlyDelegate(final int aApVersion,BillingProvider manager) {
        super(manager);
        mApVersion = aApVersion;
    }

    @Override
    public void onBindViewHolder(SkuRowData data, RowViewHolder holder,boolean aIsPaid) {
        super.onBindViewHolder(data, holder,aIsPaid);
        // When monthly is held, the text is set to own but both button and price are hidden.
        if (mBillingProvider.isGoldMonthlySubscribed()) {
            holder.button.setText(R.string.button_own);
            holder.button.setVisibility(View.GONE);
            holder.price.setVisibility(View.GONE);
        } else {
            holder.button.setText(mBillingProvider.isGoldYearlySubscribed() ? R.string
                    .button_change : R.string.button_buy);
            // In the buy case visibility stays as the holder or the base binding left it.
            if(mBillingProvider.isGoldYearlySubscribed()) {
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
        if (mBillingProvider.isGoldYearlySubscribed()) {
            List<String> oldSkus = new ArrayList();
            // E.g. version 7 with yearly held passes [wcm_outlook365_yearly] as the old SKUs.
            if (mApVersion == 6) {
                oldSkus.add("wcmsalesforceyearly");
            } else if (mApVersion == 7) {
                oldSkus.add("wcm_outlook365_yearly");
            }
            mBillingProvider.getBillingManager()
                    .initiatePurchaseFlow(data.getSku(), oldSkus, data.getSkuType());
        } else {
            mBillingProvider.getBillingManager()
                    .initiatePurchaseFlow(data.getSku(), data.getSkuType());
        }
    }

    @Override
    public String getType() {
        // getSkuList in UiDelegatesFactory compares this value with the requested billing type.
        return BillingClient.SkuType.SUBS;
    }

}
