/*
 * Binds one subscription product row into its view holder and starts a purchase when the row's
 * button is pressed. Subclasses supply getType. onBindViewHolder fills in the description, the
 * price and a localized period label. onButtonClicked passes the row's SKU and SKU type to the
 * billing manager, which it reaches through the shared BillingProvider.
 */
package com.zenvetia.license.sdk.google.skulist.row;

import android.view.View;

import com.zenvetia.license.sdk.R;
import com.zenvetia.license.sdk.google.billing.BillingProvider;

public abstract class UiManagingDelegate {

    protected final BillingProvider mBillingProvider;

    public UiManagingDelegate(BillingProvider billingProvider) {
        mBillingProvider = billingProvider;
    }

    abstract public String getType();

    public void onBindViewHolder(SkuRowData item, RowViewHolder viewHolder, boolean aIsPaid) {
        viewHolder.description.setText(item.getDescription());
        viewHolder.price.setText(item.getPrice());
        // ConvertPeriod returns a string resource id, so this setText loads that resource. The
        // next line reads the shown text back and puts " / " before it, so "P3M" gives " / "
        // followed by the per-3-month text.
        viewHolder.period.setText(ConvertPeriod(item.getPeriod()));
        viewHolder.period.setText(" / " + viewHolder.period.getText());
        viewHolder.button.setEnabled(true);

        // Both branches set visibility, so a holder that was bound earlier to a paid row shows its
        // button and price again when it is bound to an unpaid one.
        if (aIsPaid) {
            viewHolder.button.setVisibility(View.GONE);
            viewHolder.price.setVisibility(View.GONE);
        }else{
            viewHolder.button.setVisibility(View.VISIBLE);
            viewHolder.price.setVisibility(View.VISIBLE);
        }
    }

    private int ConvertPeriod(final String aPeriod) {
        // Codes are matched without regard to case. Null, or any other code such as "P1W", falls
        // back to the per-month label.
        int vResult = R.string.Com_period_per_month;

        if ("P1M".equalsIgnoreCase(aPeriod)) {//1 month
            vResult = R.string.Com_period_per_month;
        } else if ("P3M".equalsIgnoreCase(aPeriod)) {//3 month
            vResult = R.string.Com_period_per_3_month;
        } else if ("P6M".equalsIgnoreCase(aPeriod)) {//6 month
            vResult = R.string.Com_period_per_6_month;
        } else if ("P1Y".equalsIgnoreCase(aPeriod)) {//1 Year
            vResult = R.string.Com_period_per_year;
        } else {
            vResult = R.string.Com_period_per_month;
        }
        return vResult;
    }

    public void onButtonClicked(SkuRowData item) {
        // The SKU type goes along with the SKU so the billing manager can start the right kind of
        // purchase flow.
        mBillingProvider.getBillingManager().initiatePurchaseFlow(item.getSku(), item.getSkuType());
    }
}
