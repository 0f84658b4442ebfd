/*
 * Feeds SkuRowData rows to the RecyclerView and hands view creation and binding to a UiManager,
 * passing the paid flag on each call. setUiManager must run before the list is attached, since
 * onCreateViewHolder and onBindViewHolder dereference the manager. updateData replaces the whole
 * list and triggers a full redraw. As the RowDataProvider it returns the row at a position, or
 * null before any data.
 */
package com.zenvetia.license.sdk.google.skulist;

import android.view.ViewGroup;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvetia.license.sdk.google.skulist.row.RowDataProvider;
import com.zenvetia.license.sdk.google.skulist.row.RowViewHolder;
import com.zenvetia.license.sdk.google.skulist.row.SkuRowData;
import com.zenvetia.license.sdk.google.skulist.row.UiManager;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

/**
 * Adapter for ReyclerView
 */
public class SkusAdapter extends RecyclerView.Adapter<RowViewHolder> implements RowDataProvider {

    /**
     * Match SkuRowData: its title-only constructor sets type 0, which is TYPE_HEADER.
     */
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_NORMAL = 1;

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({TYPE_HEADER, TYPE_NORMAL})
    public @interface RowTypeDef {
    }

    private List<SkuRowData> mListData;
    private UiManager mUiManager;
    private boolean mIsPaid = false;

    void setUiManager(UiManager uiManager, boolean aIsPaid) {
        mUiManager = uiManager;
        mIsPaid = aIsPaid;
    }

    void updateData(List<SkuRowData> data) {
        // Keeps the caller's list by reference; it is not copied.
        mListData = data;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // With no data getItemCount is 0, so the header fallback is not reached through normal
        // RecyclerView calls.
        return mListData == null ? TYPE_HEADER : mListData.get(position).getRowType();
    }

    @NonNull
    @Override
    public RowViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return mUiManager.onCreateViewHolder(parent, viewType,mIsPaid);
    }

    @Override
    public void onBindViewHolder(@NonNull RowViewHolder holder, int position) {
        mUiManager.onBindViewHolder(getData(position), holder,mIsPaid);
    }

    @Override
    public int getItemCount() {
        return mListData == null ? 0 : mListData.size();
    }

    @Override
    public SkuRowData getData(int position) {
        return mListData == null ? null : mListData.get(position);
    }
}
