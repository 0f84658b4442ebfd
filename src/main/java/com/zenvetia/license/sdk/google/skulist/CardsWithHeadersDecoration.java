/*
 * Sets each SKU list item's top offset from its row type: header rows get the header gap, except
 * at position 0 where they get only the row gap, and every other row gets the row gap.
 */
package com.zenvetia.license.sdk.google.skulist;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvetia.license.sdk.google.skulist.row.RowDataProvider;
import com.zenvetia.license.sdk.google.skulist.row.SkuRowData;

/**
 * Spaces the SKU list: a larger gap above each header (except the first row), a small one above
 * each SKU row.
 */
public class CardsWithHeadersDecoration extends RecyclerView.ItemDecoration {
    private final RowDataProvider mRowDataProvider;
    private final int mHeaderGap;
    private final int mRowGap;

    public CardsWithHeadersDecoration(RowDataProvider rowDataProvider, int headerGap, int rowGap) {
        mRowDataProvider = rowDataProvider;
        mHeaderGap = headerGap;
        mRowGap = rowGap;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // An item with no adapter position, such as one being removed, or a position without data,
        // leaves outRect as it was passed in.
        SkuRowData data = position == RecyclerView.NO_POSITION ? null : mRowDataProvider.getData(position);
        if (data == null) {
            return;
        }
        if (data.getRowType() == SkusAdapter.TYPE_HEADER) {
            // Example: with a header gap of 24 and a row gap of 8, a header at position 0 gets 8
            // and one at position 5 gets 24.
            outRect.top = position == 0 ? mRowGap : mHeaderGap;
        } else {
            outRect.top = mRowGap;
        }
    }
}
