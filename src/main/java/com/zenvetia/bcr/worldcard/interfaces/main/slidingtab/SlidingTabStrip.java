/*
 * Draws decorations over its LinearLayout children in onDraw: the owner passes the pager's
 * position and offset through onViewPagerPageChanged, and each call triggers a redraw. Colours
 * come from a custom TabColorizer when one is set, or else from a built-in SimpleTabColorizer
 * whose colour arrays repeat by position. Setting either colour list through this class drops the
 * custom colorizer again.
 */
package com.zenvetia.bcr.worldcard.interfaces.main.slidingtab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.LinearLayout;

/**
 * The row of tab views inside SlidingTabLayout. It draws a bottom border, a divider right of each
 * tab but the last, and an indicator under the selected tab that slides with the pager's offset.
 */
class SlidingTabStrip extends LinearLayout {

    /**
     * At 0 dips the border rectangle has zero height, so the border draws nothing visible.
     */
    private static final int BOTTOM_BORDER_THICKNESS_DIPS = 0;
    private static final int SELECTED_INDICATOR_THICKNESS_DIPS = 3;
    private static final int DEFAULT_SELECTED_INDICATOR_COLOR = 0xFF33B5E5;
    private static final int DEFAULT_DIVIDER_COLOR = 0x20000000;
    /**
     * A fraction of the strip's height, not dips: at 48 px high, dividers are 24 px long, from 12
     * to 36.
     */
    private static final float DEFAULT_DIVIDER_HEIGHT = 0.5f;

    private final int mBottomBorderThickness;
    private final Paint mBottomBorderPaint;
    private final int mSelectedIndicatorThickness;
    private final Paint mSelectedIndicatorPaint;
    private final Paint mDividerPaint;

    private int mSelectedPosition;
    private float mSelectionOffset;

    private SlidingTabLayout.TabColorizer mCustomTabColorizer;
    private final SimpleTabColorizer mDefaultTabColorizer;

    SlidingTabStrip(Context context) {
        super(context);
        // ViewGroups skip onDraw by default; without this, no indicator, border or divider would
        // be drawn.
        setWillNotDraw(false);

        final float density = getResources().getDisplayMetrics().density;

        mDefaultTabColorizer = new SimpleTabColorizer();
        mDefaultTabColorizer.setIndicatorColors(DEFAULT_SELECTED_INDICATOR_COLOR);
        mDefaultTabColorizer.setDividerColors(DEFAULT_DIVIDER_COLOR);

        // Dips are turned into pixels and truncated: 3 indicator dips give 6 px at density 2.0 and
        // 4 px at 1.5.
        mBottomBorderThickness = (int) (BOTTOM_BORDER_THICKNESS_DIPS * density);
        mBottomBorderPaint = new Paint();
        mBottomBorderPaint.setColor(DEFAULT_DIVIDER_COLOR);

        mSelectedIndicatorThickness = (int) (SELECTED_INDICATOR_THICKNESS_DIPS * density);
        mSelectedIndicatorPaint = new Paint();

        mDividerPaint = new Paint();
        mDividerPaint.setStrokeWidth((int) (1 * density));
    }

    /**
     * A custom colorizer takes over all indicator and divider colours until one of the setters
     * below clears it.
     */
    void setCustomTabColorizer(SlidingTabLayout.TabColorizer customTabColorizer) {
        mCustomTabColorizer = customTabColorizer;
        invalidate();
    }

    /**
     * The varargs array is stored as given, and tabs cycle through it by position.
     */
    void setSelectedIndicatorColors(int... colors) {
        // Make sure that the custom colorizer is removed
        mCustomTabColorizer = null;
        mDefaultTabColorizer.setIndicatorColors(colors);
        invalidate();
    }

    void setDividerColors(int... colors) {
        mCustomTabColorizer = null;
        mDefaultTabColorizer.setDividerColors(colors);
        invalidate();
    }

    /**
     * The position is the page at the left and the offset runs from 0 toward 1 as the next page
     * slides in; the redraw moves the indicator.
     */
    void onViewPagerPageChanged(int position, float positionOffset) {
        mSelectedPosition = position;
        mSelectionOffset = positionOffset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int height = getHeight();
        final int childCount = getChildCount();
        final int dividerHeightPx = (int) (DEFAULT_DIVIDER_HEIGHT * height);
        // Chosen once per draw, so the indicator and all dividers use the same colorizer.
        final SlidingTabLayout.TabColorizer tabColorizer = mCustomTabColorizer != null
                ? mCustomTabColorizer : mDefaultTabColorizer;

        // Thick colored underline below the current selection, blended into the next tab's
        // colour while the pager moves.
        if (childCount > 0 && mSelectedPosition < childCount) {
            android.view.View selectedTitle = getChildAt(mSelectedPosition);
            int left = selectedTitle.getLeft();
            int right = selectedTitle.getRight();
            int color = tabColorizer.getIndicatorColor(mSelectedPosition);

            // Interpolation happens only mid-swipe and only when a next tab exists: with an offset
            // of 0.25, tab 0 at 0–100 and tab 1 at 100–220, the indicator spans 25–130.
            if (mSelectionOffset > 0f && mSelectedPosition < (childCount - 1)) {
                int nextColor = tabColorizer.getIndicatorColor(mSelectedPosition + 1);
                if (color != nextColor) {
                    // The next tab's colour is weighted by the offset, so the colour reaches it
                    // exactly when the swipe completes.
                    color = blendColors(nextColor, color, mSelectionOffset);
                }
                android.view.View nextTitle = getChildAt(mSelectedPosition + 1);
                left = (int) (mSelectionOffset * nextTitle.getLeft() + (1.0f - mSelectionOffset) * left);
                right = (int) (mSelectionOffset * nextTitle.getRight() + (1.0f - mSelectionOffset) * right);
            }

            mSelectedIndicatorPaint.setColor(color);
            // The indicator is a band mSelectedIndicatorThickness pixels high along the strip's
            // bottom edge.
            canvas.drawRect(left, height - mSelectedIndicatorThickness, right, height, mSelectedIndicatorPaint);
        }

        canvas.drawRect(0, height - mBottomBorderThickness, getWidth(), height, mBottomBorderPaint);

        // Vertical separators between the titles
        int separatorTop = (height - dividerHeightPx) / 2;
        // The loop stops one short, so the last tab gets no divider; each line sits on a child's
        // right edge.
        for (int i = 0; i < childCount - 1; i++) {
            android.view.View child = getChildAt(i);
            mDividerPaint.setColor(tabColorizer.getDividerColor(i));
            canvas.drawLine(child.getRight(), separatorTop, child.getRight(), separatorTop + dividerHeightPx, mDividerPaint);
        }
    }

    /**
     * Blend {@code color1} and {@code color2} using the given ratio: 1.0 gives color1, 0.0 color2.
     */
    private static int blendColors(int color1, int color2, float ratio) {
        // Each channel is mixed on its own and alpha is dropped, since Color.rgb gives an opaque
        // colour: at a ratio of 0.25, red channels of 255 and 0 give 63.75, truncated to 63.
        final float inverseRation = 1f - ratio;
        float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRation);
        float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRation);
        float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRation);
        return Color.rgb((int) r, (int) g, (int) b);
    }

    private static class SimpleTabColorizer implements SlidingTabLayout.TabColorizer {
        private int[] mIndicatorColors;
        private int[] mDividerColors;

        @Override
        public final int getIndicatorColor(int position) {
            // The modulo repeats the colours: with 2 colours, position 5 uses index 1, and a
            // single colour serves every tab.
            return mIndicatorColors[position % mIndicatorColors.length];
        }

        @Override
        public final int getDividerColor(int position) {
            return mDividerColors[position % mDividerColors.length];
        }

        void setIndicatorColors(int... colors) {
            mIndicatorColors = colors;
        }

        void setDividerColors(int... colors) {
            mDividerColors = colors;
        }
    }
}
