package com.zenvetia.tipsmanager.targets;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

import com.zenvetia.tipsmanager.utils.Utility;

/**
 * A target on a view, found by id in the given root view, or in the activity's window when no
 * root is given.
 */
public class ViewTarget implements Target {
    private final int mViewId;
    private final Activity mActivity;
    private final View mRoot;
    private Rect mRect = new Rect();

    public ViewTarget(int viewId, Activity activity) {
        this(viewId, activity, null);
    }

    public ViewTarget(int viewId, Activity activity, View root) {
        mViewId = viewId;
        mActivity = activity;
        mRoot = root;
        refreshTarget();
    }

    @Override
    public Point getPoint() {
        return new Point(mRect.centerX(), mRect.centerY());
    }

    @Override
    public Rect getRect() {
        return new Rect(mRect);
    }

    @Override
    public int getWidth() {
        return mRect.width();
    }

    @Override
    public int getHeight() {
        return mRect.height();
    }

    @Override
    public void refreshTarget() {
        View view = mRoot != null ? mRoot.findViewById(mViewId) : mActivity.findViewById(mViewId);
        if (view == null) {
            return;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int top = location[1] - Utility.getStatusBarHeight(mActivity);
        mRect = new Rect(location[0], top, location[0] + view.getWidth(), top + view.getHeight());
    }
}
