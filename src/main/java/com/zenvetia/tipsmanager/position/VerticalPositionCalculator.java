package com.zenvetia.tipsmanager.position;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.zenvetia.tipsmanager.targets.Target;

/**
 * Places the tips container below the target when the target is in the upper half of the screen,
 * above it otherwise, centred on the target and kept PADDING pixels inside the screen edges.
 */
public class VerticalPositionCalculator {
    public static int PADDING = 30;

    private final Target mTarget;
    private final int mScreenWidth;
    private final int mScreenHeight;
    private final ViewGroup mContainer;

    public VerticalPositionCalculator(Target target, int screenWidth, int screenHeight, ViewGroup container) {
        mTarget = target;
        mScreenWidth = screenWidth;
        mScreenHeight = screenHeight;
        mContainer = container;
    }

    public Point getContainerPosition() {
        int[] size = measure(mContainer, mScreenWidth - PADDING * 2, mScreenHeight);
        if (mTarget == null) {
            return new Point((mScreenWidth - size[0]) / 2, (mScreenHeight - size[1]) / 2);
        }
        Rect rect = mTarget.getRect();
        Point point = mTarget.getPoint();
        int x = clamp(point.x - size[0] / 2, PADDING, mScreenWidth - PADDING - size[0]);
        int y;
        if (point.y < mScreenHeight / 2) {
            y = rect.bottom + PADDING;
        } else {
            y = rect.top - PADDING - size[1];
        }
        return new Point(x, clamp(y, 0, mScreenHeight - size[1]));
    }

    static int[] measure(ViewGroup container, int maxWidth, int maxHeight) {
        if (container == null) {
            return new int[]{0, 0};
        }
        container.measure(View.MeasureSpec.makeMeasureSpec(Math.max(maxWidth, 0), View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(Math.max(maxHeight, 0), View.MeasureSpec.AT_MOST));
        return new int[]{container.getMeasuredWidth(), container.getMeasuredHeight()};
    }

    static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(value, Math.max(min, max)));
    }
}
