package com.zenvetia.bcr.worldcard.interfaces.cardholder.refreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A vertical layout holding a refresh header above its content. The header is shown while the
 * layout is refreshing; the holder given by setRefreshViewHolder follows each state change.
 */
public class BGARefreshLayout extends LinearLayout {

    public enum RefreshStatus {
        IDLE, PULL_DOWN, RELEASE_REFRESH, REFRESHING
    }

    private BGARefreshViewHolder mRefreshViewHolder;
    private View mRefreshHeaderView;
    private RefreshStatus mCurrentRefreshStatus = RefreshStatus.IDLE;

    public BGARefreshLayout(Context context) {
        this(context, null);
    }

    public BGARefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setRefreshViewHolder(BGARefreshViewHolder refreshViewHolder) {
        mRefreshViewHolder = refreshViewHolder;
        mRefreshViewHolder.mRefreshLayout = this;
        if (mRefreshHeaderView != null) {
            removeView(mRefreshHeaderView);
        }
        mRefreshHeaderView = mRefreshViewHolder.getRefreshHeaderView();
        if (mRefreshHeaderView != null) {
            mRefreshHeaderView.setVisibility(GONE);
            addView(mRefreshHeaderView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public RefreshStatus getRefreshStatus() {
        return mCurrentRefreshStatus;
    }

    public void setRefreshStatus(RefreshStatus refreshStatus) {
        mCurrentRefreshStatus = refreshStatus;
        if (mRefreshHeaderView != null) {
            mRefreshHeaderView.setVisibility(refreshStatus == RefreshStatus.IDLE ? GONE : VISIBLE);
        }
        if (mRefreshViewHolder == null) {
            return;
        }
        switch (refreshStatus) {
            case IDLE:
                mRefreshViewHolder.changeToIdle();
                break;
            case PULL_DOWN:
                mRefreshViewHolder.changeToPullDown();
                break;
            case RELEASE_REFRESH:
                mRefreshViewHolder.changeToReleaseRefresh();
                break;
            case REFRESHING:
                mRefreshViewHolder.changeToRefreshing();
                break;
        }
    }

    public void beginRefreshing() {
        if (mCurrentRefreshStatus != RefreshStatus.REFRESHING) {
            setRefreshStatus(RefreshStatus.REFRESHING);
        }
    }

    public void endRefreshing() {
        if (mCurrentRefreshStatus == RefreshStatus.REFRESHING) {
            setRefreshStatus(RefreshStatus.IDLE);
            if (mRefreshViewHolder != null) {
                mRefreshViewHolder.onEndRefreshing();
            }
        }
    }
}
