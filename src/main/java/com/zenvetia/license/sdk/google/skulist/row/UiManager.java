package com.zenvetia.license.sdk.google.skulist.row;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvetia.license.sdk.R;
import com.zenvetia.license.sdk.google.billing.BillingProvider;
import com.zenvetia.license.sdk.google.skulist.SkusAdapter;

/**
 * Creates and binds the rows of the SKU list: header rows show their title, SKU rows are drawn by
 * the delegate of their SKU, and a row's button goes to that delegate too.
 */
public class UiManager implements RowViewHolder.OnButtonClickListener {
    private final RowDataProvider mRowDataProvider;
    private final UiDelegatesFactory mDelegatesFactory;

    public UiManager(final int aApVersion, RowDataProvider rowDataProvider, BillingProvider billingProvider) {
        mRowDataProvider = rowDataProvider;
        mDelegatesFactory = new UiDelegatesFactory(aApVersion, billingProvider);
    }

    public UiDelegatesFactory getDelegatesFactory() {
        return mDelegatesFactory;
    }

    public RowViewHolder onCreateViewHolder(ViewGroup parent, int viewType, boolean aIsPaid) {
        int layout = viewType == SkusAdapter.TYPE_HEADER ? R.layout.sku_details_row_header : R.layout.sku_details_row;
        View item = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return new RowViewHolder(item, this, aIsPaid);
    }

    public void onBindViewHolder(SkuRowData data, RowViewHolder holder, boolean aIsPaid) {
        if (data == null) {
            return;
        }
        holder.title.setText(data.getTitle());
        // Header rows have no SKU and so no delegate.
        if (data.getRowType() != SkusAdapter.TYPE_HEADER) {
            mDelegatesFactory.onBindViewHolder(data, holder, aIsPaid);
        }
    }

    @Override
    public void onButtonClicked(int position) {
        SkuRowData data = position < 0 ? null : mRowDataProvider.getData(position);
        if (data != null && data.getRowType() != SkusAdapter.TYPE_HEADER) {
            mDelegatesFactory.onButtonClicked(data);
        }
    }
}
