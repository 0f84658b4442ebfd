package com.zenvetia.bcr.worldcard.interfaces.main.slidingtab;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zenvetia.bcr.worldcard.interfaces.main.MainFragmentPagerAdapter;
import com.zenvetia.bcr.worldcard.outlook365.R;

import java.util.ArrayList;

/**
 * To be used with ViewPager to provide a tab indicator component which give constant feedback as to
 * the user's scroll progress.
 * <p>
 * To use the component, add it to your view hierarchy and call
 * {@link #setViewPager(ViewPager)} providing it the ViewPager this layout is being used for.
 * <p>
 * The colors can be customized in two ways. The first and simplest is to provide an array of colors
 * via {@link #setSelectedIndicatorColors(int...)} and {@link #setDividerColors(int...)}. The
 * alternative is via the {@link TabColorizer} interface which provides you complete control over
 * which color is used for any individual position.
 * <p>
 * The views used as tabs can be customized by calling {@link #setCustomTabView(int, int, int)},
 * providing the layout ID of your custom layout.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Allows complete control over the colors drawn in the tab layout. Set with
     * {@link #setCustomTabColorizer(TabColorizer)}.
     */
    public interface TabColorizer {

        /**
         * @return return the color of the indicator used when {@code position} is selected.
         */
        int getIndicatorColor(int position);

        /**
         * @return return the color of the divider drawn to the right of {@code position}.
         */
        int getDividerColor(int position);

    }

    /**
     * ViewPager Change Listener
     */
    public interface OnPageChangeExtListener {
        /**
         * Called with the page index once the pager comes to rest on a page other than the last
         * settled one.
         */
        void onPageScrolledExt(int position);
    }

    private static final int TITLE_OFFSET_DIPS = 24;
    private static final int TAB_VIEW_PADDING_DIPS = 16;
    private static final int TAB_VIEW_TEXT_SIZE_SP = 12;

    /**
     * In pixels, derived from TITLE_OFFSET_DIPS in the constructor.
     */
    private int mTitleOffset;

    private int mTabViewLayoutID;
    private int mTabViewIconID;
    private int mTabViewNumberID;

    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mViewPagerPageChangeListener;
    private OnPageChangeExtListener mViewPagerPageChangeExtListener;

    private Context mContext;
    public ArrayList<ImageView> mTabViewIconList = new ArrayList<ImageView>();
    /**
     * Last page the pager settled on. It decides which tab icon is shown as selected.
     */
    int mLastPosition = 0;
    private boolean mRecordPosition = false;
    private ArrayList<FrameLayout> mTabViewNumberList = new ArrayList<FrameLayout>();

    private final SlidingTabStrip mTabStrip;
    private Handler mHandler;

    public void setHandler(Handler aHandler)
    {
        mHandler = aHandler;
    }

    public SlidingTabLayout(Context context) {
        this(context, null);

        mContext = context;
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

        mContext = context;
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mContext = context;

        // Disable the Scroll Bar
        setHorizontalScrollBarEnabled(false);
        // Make sure that the Tab Strips fills this View
        setFillViewport(true);

        // For example, 24 dp at density 2.0 gives 48 px. The cast truncates any fraction.
        mTitleOffset = (int) (TITLE_OFFSET_DIPS * getResources().getDisplayMetrics().density);

        mTabStrip = new SlidingTabStrip(context);
        // The strip is the only direct child, which is all a HorizontalScrollView permits.
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * Set the custom {@link TabColorizer} to be used.
     *
     * If you only require simple custmisation then you can use
     * {@link #setSelectedIndicatorColors(int...)} and {@link #setDividerColors(int...)} to achieve
     * similar effects.
     */
    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        mTabStrip.setCustomTabColorizer(tabColorizer);
    }

    /**
     * Sets the colors to be used for indicating the selected tab. These colors are treated as a
     * circular array. Providing one color will mean that all tabs are indicated with the same color.
     */
    public void setSelectedIndicatorColors(int... colors) {
        mTabStrip.setSelectedIndicatorColors(colors);
    }

    /**
     * Sets the colors to be used for tab dividers. These colors are treated as a circular array.
     * Providing one color will mean that all tabs are indicated with the same color.
     */
    public void setDividerColors(int... colors) {
        mTabStrip.setDividerColors(colors);
    }

    /**
     * Set the {@link ViewPager.OnPageChangeListener}. When using {@link SlidingTabLayout} you are
     * required to set any {@link ViewPager.OnPageChangeListener} through this method. This is so
     * that the layout can update it's scroll position correctly.
     *
     * @see ViewPager#setOnPageChangeListener(ViewPager.OnPageChangeListener)
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mViewPagerPageChangeListener = listener;
    }

    /**
     * Set the {@link OnPageChangeExtListener}, notified when the pager settles on a new page.
     */
    public void setOnPageChangeExtListener(OnPageChangeExtListener listener) {
        mViewPagerPageChangeExtListener = listener;
    }

    /**
     * Set the custom layout to be inflated for the tab views.
     *
     * @param layoutResId Layout id to be inflated
     */
    public void setCustomTabView(int layoutResId, int aImageViewIconID, int aFrameLayoutNumberID) {

        // All three IDs are read by populateTabStrip, so set them before setViewPager. A layout ID
        // of 0 falls back to the default TextView tab.
        mTabViewLayoutID = layoutResId;
        mTabViewIconID = aImageViewIconID;
        mTabViewNumberID = aFrameLayoutNumberID;
    }

    /**
     * Sets the associated view pager. Note that the assumption here is that the pager content
     * (number of tabs and tab titles) does not change after this call has been made.
     */
    public void setViewPager(ViewPager viewPager) {

        // Remove all the child views in the TabStrip
        mTabStrip.removeAllViews();

        mViewPager = viewPager;

        if (viewPager != null) {

            // Syncs the indicator and mLastPosition to the pager's current page before the tabs
            // are built. populateTabStrip uses mLastPosition to select the initial icon.
            mLastPosition = mViewPager.getCurrentItem();
            mTabStrip.onViewPagerPageChanged(mLastPosition, 0);

            // This replaces any listener set directly on the pager. Outside listeners must go
            // through setOnPageChangeListener to be forwarded.
            viewPager.setOnPageChangeListener(new InternalViewPagerListener());

            populateTabStrip();
        }
    }

    /**
     * Create the tab views.
     */
    private void populateTabStrip() {

        // The adapter must be set on the pager already. When icons are found, it is cast to
        // MainFragmentPagerAdapter for the icon IDs.
        final PagerAdapter adapter = mViewPager.getAdapter();
        final OnClickListener tabClickListener = new TabClickListener();

        mTabViewIconList.clear();
        mTabViewNumberList.clear();

        for (int i = 0; i < adapter.getCount(); i++) {

            ImageView lImageViewIcon = null;
            View tabView = null;
            FrameLayout lFrameLayoutNumber = null;

            if (mTabViewLayoutID != 0) {

                // This is 0 if the pager has not been laid out yet. For example, 1080 px over 2
                // tabs gives a minimum width of 540.
                int lWidth = mViewPager.getWidth();

                // Inflate the Tab Layout Id
                tabView = LayoutInflater.from(getContext()).inflate(mTabViewLayoutID, mTabStrip, false);
                tabView.setMinimumWidth(lWidth / adapter.getCount());

                lImageViewIcon = tabView.findViewById(mTabViewIconID);
                lFrameLayoutNumber = tabView.findViewById(mTabViewNumberID);
            }

            if (tabView == null) {

                tabView = createDefaultTabView(getContext());
                ((TextView) tabView).setText(adapter.getPageTitle(i));
            }

            // Only tabs 0 and 1 get fixed view IDs. Any further tab keeps the ID from its layout.
            if (lImageViewIcon != null)
            {
                switch (i) {
                    case 0 :
                        lImageViewIcon.setId(R.id.tips_cardholder_slidingtab_uploaded);
                        break;

                    case 1 :
                        lImageViewIcon.setId(R.id.tips_cardholder_slidingtab_unuploaded);
                        break;
                }

                lImageViewIcon.setImageResource(((MainFragmentPagerAdapter) adapter).getTabIconID(i));

                lImageViewIcon.setVisibility(VISIBLE);

                lImageViewIcon.setSelected(mLastPosition == i);
                mTabViewIconList.add(lImageViewIcon);
            }

            if (lFrameLayoutNumber != null)
            {
                // The badge stays hidden until updateNumber is given a positive number for this
                // tab.
                lFrameLayoutNumber.setVisibility(GONE);

                mTabViewNumberList.add(lFrameLayoutNumber);
            }

            tabView.setOnClickListener(tabClickListener);

            mTabStrip.addView(tabView);

            tabView.requestLayout();
        }

        // Waits for the strip to have a width, then for the second icon to have a height, and only
        // then messages the handler. This requires at least two tab icons.
        mTabStrip.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {

                // Make sure that TabStrip Layout Process Complete
                if (mTabStrip.getWidth() > 0) {

                    // Remove this ViewTreeObserver
                    if (Build.VERSION.SDK_INT >= 16)
                    {
                        // Removed at the first pass with a width, so the handler gets at most one
                        // message per populate. The method was renamed at API 16.
                        mTabStrip.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                    else
                    {
                        mTabStrip.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }

                    if (mTabViewIconList.size() < 2) {
                        return;
                    }

                    // Make sure that the Layout Process of the second ImageView Complete in TabStrip
                    mTabViewIconList.get(1).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                        @Override
                        public void onGlobalLayout() {

                            // Make sure the ImageView is Layouted
                            if (mTabViewIconList.get(1).getHeight() > 0) {

                                if (Build.VERSION.SDK_INT >= 16)
                                {
                                    mTabViewIconList.get(1).getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                }
                                else
                                {
                                    mTabViewIconList.get(1).getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                }

                                // Notify the handler that the tab layout is complete
                                if (mHandler != null) {

                                    // An empty message. The receiver learns only that the tab
                                    // layout is done.
                                    Message message = new Message();
                                    mHandler.sendMessage(message);
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Create default tab view which is a TextView.
     *
     * @param context
     * Context for inflater use
     * @return default TextView tab item
     */
    protected TextView createDefaultTabView(Context context) {

        TextView textView = new TextView(context);

        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TAB_VIEW_TEXT_SIZE_SP);
        textView.setTypeface(Typeface.DEFAULT_BOLD);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {

            // If we're running on Honeycomb or newer, then we can use the Theme's
            // selectableItemBackground to ensure that the View has a pressed state
            TypedValue outValue = new TypedValue();
            getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
            textView.setBackgroundResource(outValue.resourceId);
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

            // If we're running on ICS or newer, enable all-caps to match the Action Bar tab style
            textView.setAllCaps(true);
        }

        int padding = (int) (TAB_VIEW_PADDING_DIPS * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);

        return textView;
    }

    @Override
    protected void onAttachedToWindow() {

        super.onAttachedToWindow();

        if (mViewPager != null) {
            // Re-applies the scroll for the current page whenever the view is attached to a
            // window.
            scrollToTab(mViewPager.getCurrentItem(), 0);
        }
    }

    private void scrollToTab(int tabIndex, int positionOffset) {

        final int tabStripChildCount = mTabStrip.getChildCount();

        // An index outside the strip's children is ignored.
        if (tabStripChildCount == 0 || tabIndex < 0 || tabIndex >= tabStripChildCount) {
            return;
        }

        View selectedChild = mTabStrip.getChildAt(tabIndex);

        if (selectedChild != null) {

            int targetScrollX = selectedChild.getLeft() + positionOffset;

            // Leaves mTitleOffset px of the previous tab visible, except at rest on tab 0, which
            // stays flush left. For example, left 540 plus offset 162 minus 48 scrolls to 654.
            if (tabIndex > 0 || positionOffset > 0) {

                // If we're not at the first child and are mid-scroll, make sure we obey the offset
                targetScrollX -= mTitleOffset;
            }

            scrollTo(targetScrollX, 0);
        }
    }

    public void updateNumber(int aPosition,int aNumber)
    {
        // aPosition indexes only the tabs whose layout contained the number view. It matches the
        // tab index only when every tab has one.
        if (mTabViewNumberList != null && aPosition >= 0 && aPosition < mTabViewNumberList.size()) {

            FrameLayout lFrameLayout = mTabViewNumberList.get(aPosition);

            if (lFrameLayout != null) {

                if (aNumber > 0) {

                    // The count text is expected to be the second child of the badge frame. A
                    // count of 0 or less hides the badge.
                    TextView lTextView = (TextView) lFrameLayout.getChildAt(1);

                    if (lTextView != null) {

                        lFrameLayout.setVisibility(VISIBLE);
                        lTextView.setText(""+ aNumber);

                    } else {

                        lFrameLayout.setVisibility(GONE);
                    }

                } else {

                    lFrameLayout.setVisibility(GONE);
                }
            }
        }
    }

    private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {

        /**
         * Starts at 0, which equals ViewPager.SCROLL_STATE_IDLE.
         */
        private int mScrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            int tabStripChildCount = mTabStrip.getChildCount();

            if ((tabStripChildCount == 0) || (position < 0) || (position >= tabStripChildCount)) {
                return;
            }

            mTabStrip.onViewPagerPageChanged(position, positionOffset);

            View selectedTitle = mTabStrip.getChildAt(position);
            // This is the fraction of the current tab's width already scrolled. For example, 0.5 ×
            // 540 gives 270 px.
            int extraOffset = (selectedTitle != null) ? (int) (positionOffset * selectedTitle.getWidth()) : 0;

            scrollToTab(position, extraOffset);

            if (mViewPagerPageChangeListener != null) {

                mViewPagerPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            // An offset of 0 means the pager rests exactly on a page. Comparing with mLastPosition
            // makes the extra listener and icon update run once per change.
            if ((mLastPosition != position) && (positionOffset == 0)) {

                if (mViewPagerPageChangeExtListener != null) {

                    mViewPagerPageChangeExtListener.onPageScrolledExt(position);
                }


                PagerAdapter adapter = mViewPager.getAdapter();

                // Updates each tab icon that was found, one icon per page in page order.
                for (int i = 0; i < mTabViewIconList.size(); i++) {

                    mTabViewIconList.get(i).setSelected(position == i);
                }

                mLastPosition = position;
            }
        }

        @Override
        public void onPageSelected(int position) {

            // While a drag or settle is running, onPageScrolled already moves the indicator. Only
            // a selection made at rest is applied here.
            if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
                mTabStrip.onViewPagerPageChanged(position, 0f);
                scrollToTab(position, 0);
            }
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            mScrollState = state;

            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrollStateChanged(state);
            }
        }
    }


    private class TabClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            // Finds the tab by identity. The strip's children are in page order, so the child
            // index is the page index.
            for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                if (v == mTabStrip.getChildAt(i)) {
                    mViewPager.setCurrentItem(i);

                    return;
                }
            }
        }
    }

}
