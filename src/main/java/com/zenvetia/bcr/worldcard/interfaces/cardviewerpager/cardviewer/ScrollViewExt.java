/*
 * Extends ScrollView so that one listener, set through setScrollViewListener, hears of every
 * scroll change along with the new and old positions.
 */
package com.zenvetia.bcr.worldcard.interfaces.cardviewerpager.cardviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that reports its scroll changes to a listener.
 */
public class ScrollViewExt extends ScrollView {

    /**
     * The listener gets the view itself as its first argument, so one listener can serve several
     * scroll views and tell them apart.
     */
    public interface ScrollViewListener {
        void onScrollChanged(ScrollViewExt scrollView, int x, int y, int oldX, int oldY);
    }

    private ScrollViewListener mScrollViewListener = null;

    public ScrollViewExt(Context context) {
        super(context);
    }

    public ScrollViewExt(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollViewExt(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        mScrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The base call runs first, so ScrollView finishes its own handling before the listener is
        // told; with no listener set, only that base handling happens.
        super.onScrollChanged(l, t, oldl, oldt);
        if (mScrollViewListener != null) {
            mScrollViewListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }
}
