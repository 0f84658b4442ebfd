/*
 * Implements pull-to-refresh as a small state machine in mCurrentRefreshStatus.
 * onInterceptTouchEvent takes over a downward drag only when a holder is set, no refresh runs and
 * the last child can't scroll further up; onTouchEvent then turns the drag distance into a status
 * and a scale for the holder. Every status change goes through setRefreshStatus, which shows or
 * hides the header and calls the holder's matching change method; callers end a refresh with
 * endRefreshing.
 */
package com.zenvetia.bcr.worldcard.interfaces.cardholder.refreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * A vertical layout holding a refresh header above its content. The header is shown while the
 * layout is refreshing; the holder given by setRefreshViewHolder follows each state change.
 * Pulling the content down from its top shows the header: past the header's height, letting go
 * starts refreshing.
 */
public class BGARefreshLayout extends LinearLayout {

    public enum RefreshStatus {
        IDLE, PULL_DOWN, RELEASE_REFRESH, REFRESHING
    }

    private BGARefreshViewHolder mRefreshViewHolder;
    private View mRefreshHeaderView;
    private RefreshStatus mCurrentRefreshStatus = RefreshStatus.IDLE;
    /**
     * -1 means no press is tracked; the intercept check ignores moves until a press sets it.
     */
    private float mDownY = -1;

    public BGARefreshLayout(Context context) {
        this(context, null);
    }

    public BGARefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setRefreshViewHolder(BGARefreshViewHolder refreshViewHolder) {
        mRefreshViewHolder = refreshViewHolder;
        // Gives the holder its back reference to this layout before its header is asked for.
        mRefreshViewHolder.mRefreshLayout = this;
        if (mRefreshHeaderView != null) {
            // A second holder replaces the first one's header instead of stacking another.
            removeView(mRefreshHeaderView);
        }
        mRefreshHeaderView = mRefreshViewHolder.getRefreshHeaderView();
        if (mRefreshHeaderView != null) {
            mRefreshHeaderView.setVisibility(GONE);
            // Index 0 keeps the header above the content, which is taken as the last child.
            addView(mRefreshHeaderView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && mDownY >= 0) {
            View content = getChildAt(getChildCount() - 1);
            // E.g. with a touch slop of 8 px, a move 10 px below the press while the content is at
            // its top is intercepted; 5 px, or any upward move, is not.
            return mRefreshViewHolder != null && mCurrentRefreshStatus != RefreshStatus.REFRESHING
                    && ev.getY() - mDownY > ViewConfiguration.get(getContext()).getScaledTouchSlop()
                    && content != null && !content.canScrollVertically(-1);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While a refresh runs, touches pass through untouched.
        if (mRefreshViewHolder == null || mCurrentRefreshStatus == RefreshStatus.REFRESHING) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                int distance = (int) (ev.getY() - mDownY);
                // The header is GONE until the status leaves IDLE, so it is measured here at this
                // layout's width to get a usable height.
                mRefreshHeaderView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY), MeasureSpec.UNSPECIFIED);
                // At least 1, so the scale division below never divides by zero.
                int headerHeight = Math.max(1, mRefreshHeaderView.getMeasuredHeight());
                // With a 120 px header, a drag of -5 gives IDLE, 60 gives PULL_DOWN and 150 gives
                // RELEASE_REFRESH.
                RefreshStatus status = distance <= 0 ? RefreshStatus.IDLE
                        : distance < headerHeight ? RefreshStatus.PULL_DOWN : RefreshStatus.RELEASE_REFRESH;
                if (status != mCurrentRefreshStatus) {
                    setRefreshStatus(status);
                }
                // Continuing the example, 60 px passes scale 0.5 and 60, 150 px passes 1.0 and
                // 150, and upward drags pass 0 and 0.
                mRefreshViewHolder.handleScale(Math.min(1f, Math.max(0, distance) / (float) headerHeight), Math.max(0, distance));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDownY = -1;
                // Only a release past the header's height starts a refresh; any other release, or
                // a cancel, returns to IDLE.
                setRefreshStatus(mCurrentRefreshStatus == RefreshStatus.RELEASE_REFRESH ? RefreshStatus.REFRESHING : RefreshStatus.IDLE);
                return true;
        }
        return false;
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
                // onEndRefreshing follows changeToIdle, so the holder sees the idle state before
                // the end notice.
                mRefreshViewHolder.onEndRefreshing();
            }
        }
    }
}
