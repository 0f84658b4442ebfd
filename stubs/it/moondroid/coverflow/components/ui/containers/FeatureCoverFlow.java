// Stand-in for the cover-flow view it.moondroid.coverflow FeatureCoverFlow (not served): a plain
// horizontal strip with the selected item in the middle and its neighbours beside it. Dragging
// sideways moves it and settles on the nearest item, a tap clicks the item under the finger (as does a
// click on an item's view), and the scroll listener hears of each move and of the item it settled on.
package it.moondroid.coverflow.components.ui.containers;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;

import java.util.ArrayList;

/**
 * A plain AdapterView that rebuilds every child from the adapter on each layout pass, always
 * passing a null convertView. It lays out the selected item in the centre, then its neighbours at
 * full item width to each side until they leave the view. mChildPositions records the adapter
 * position of each child by child index. While a drag is in progress, the children are only
 * shifted; on ACTION_UP the drag distance is rounded to whole item widths. For example, a 250 px
 * drag to the left with 200 px items gives round(1.25) = 1, so the view moves one item forward.
 * scrollToPosition clamps the position, lays out again and posts the listener call.
 */
public class FeatureCoverFlow extends AdapterView<Adapter> {

    public interface OnScrollPositionListener {
        void onScrolledToPosition(int position);

        void onScrolling();
    }

    private Adapter mAdapter;
    private OnScrollPositionListener mScrollListener;
    private int mPosition;
    private int mItemWidth;
    private float mDownX;
    private float mLastX;
    private boolean mDragging;
    private final int mTouchSlop;
    // adapter position of each child, in child order
    private final ArrayList<Integer> mChildPositions = new ArrayList<Integer>();

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            clampPosition();
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            requestLayout();
        }
    };

    public FeatureCoverFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public Adapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        mPosition = 0;
        removeChildren();
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getPositionForView(getChildAt(i)) == mPosition) {
                return getChildAt(i);
            }
        }
        return null;
    }

    @Override
    public void setSelection(int position) {
        scrollToPosition(position);
    }

    @Override
    public int getPositionForView(View view) {
        while (view != null && view.getParent() != this) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        int index = view == null ? -1 : indexOfChild(view);
        return index >= 0 && index < mChildPositions.size() ? mChildPositions.get(index) : INVALID_POSITION;
    }

    public void setOnScrollPositionListener(OnScrollPositionListener listener) {
        mScrollListener = listener;
    }

    /** Selects the item shown in the middle, without telling the scroll listener. */
    public void setSelectedItemPosition(int position) {
        mPosition = position;
        clampPosition();
        requestLayout();
    }

    /** Moves to the item and then tells the scroll listener where it settled. */
    public void scrollToPosition(int position) {
        mPosition = position;
        clampPosition();
        requestLayout();
        post(new Runnable() {
            @Override
            public void run() {
                notifyScrolledTo();
            }
        });
    }

    public int getScrollPosition() {
        return mPosition;
    }

    public void clearCache() {
        removeChildren();
    }

    public void releaseAllMemoryResources() {
        removeChildren();
    }

    public void reset() {
        mPosition = 0;
        removeChildren();
        requestLayout();
    }

    private void removeChildren() {
        removeAllViewsInLayout();
        mChildPositions.clear();
    }

    private void clampPosition() {
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        if (mPosition >= count) {
            mPosition = count - 1;
        }
        if (mPosition < 0) {
            mPosition = 0;
        }
    }

    private void notifyScrolledTo() {
        if (mScrollListener != null && mAdapter != null && mAdapter.getCount() > 0) {
            mScrollListener.onScrolledToPosition(mPosition);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        removeChildren();
        if (mAdapter == null || mAdapter.getCount() == 0) {
            return;
        }
        clampPosition();
        int width = right - left;
        int height = bottom - top;
        View center = makeChild(mPosition, width, height);
        mItemWidth = Math.max(1, center.getMeasuredWidth());
        int centerLeft = (width - mItemWidth) / 2;
        place(center, centerLeft, height);
        for (int p = mPosition - 1, x = centerLeft - mItemWidth; p >= 0 && x + mItemWidth > 0; p--, x -= mItemWidth) {
            place(makeChild(p, width, height), x, height);
        }
        for (int p = mPosition + 1, x = centerLeft + mItemWidth; p < mAdapter.getCount() && x < width; p++, x += mItemWidth) {
            place(makeChild(p, width, height), x, height);
        }
    }

    private View makeChild(final int position, int width, int height) {
        View child = mAdapter.getView(position, null, this);
        child.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                performItemClick(v, position, mAdapter.getItemId(position));
            }
        });
        mChildPositions.add(position);
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        if (lp == null) {
            lp = generateDefaultLayoutParams();
        }
        addViewInLayout(child, -1, lp, true);
        child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
        return child;
    }

    private void place(View child, int x, int height) {
        int y = (height - child.getMeasuredHeight()) / 2;
        child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = ev.getX();
                mDragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
                    mDragging = true;
                }
                if (mDragging) {
                    int dx = (int) (ev.getX() - mLastX);
                    for (int i = 0; i < getChildCount(); i++) {
                        getChildAt(i).offsetLeftAndRight(dx);
                    }
                    mLastX = ev.getX();
                    invalidate();
                    if (mScrollListener != null) {
                        mScrollListener.onScrolling();
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    int steps = Math.round((mDownX - ev.getX()) / (float) Math.max(1, mItemWidth));
                    mDragging = false;
                    scrollToPosition(mPosition + steps);
                } else {
                    for (int i = 0; i < getChildCount(); i++) {
                        View child = getChildAt(i);
                        if (ev.getX() >= child.getLeft() && ev.getX() < child.getRight()) {
                            int position = getPositionForView(child);
                            performItemClick(child, position, mAdapter.getItemId(position));
                            break;
                        }
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                requestLayout();
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
