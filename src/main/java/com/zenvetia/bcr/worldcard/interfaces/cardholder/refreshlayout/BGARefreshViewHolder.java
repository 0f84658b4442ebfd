package com.zenvetia.bcr.worldcard.interfaces.cardholder.refreshlayout;

import android.content.Context;
import android.os.Handler;
import android.view.View;

/**
 * The header of a BGARefreshLayout: it gives the header view and follows the layout's states
 * (idle, pulling down, release to refresh, refreshing, end of refresh).
 */
public abstract class BGARefreshViewHolder {
    protected Context mContext;
    protected BGARefreshLayout mRefreshLayout;
    protected View mRefreshHeaderView;
    // -1 means no background resource is set on the header
    protected int mRefreshViewBackgroundColorRes = -1;
    protected int mRefreshViewBackgroundDrawableRes = -1;
    protected Handler mHandler;

    public BGARefreshViewHolder(Context context) {
        mContext = context;
    }

    public abstract View getRefreshHeaderView();

    public abstract void handleScale(float scale, int moveYDistance);

    public abstract void changeToIdle();

    public abstract void changeToPullDown();

    public abstract void changeToReleaseRefresh();

    public abstract void changeToRefreshing();

    public abstract void onEndRefreshing();
}
