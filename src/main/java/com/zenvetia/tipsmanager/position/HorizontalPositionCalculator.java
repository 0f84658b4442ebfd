package com.zenvetia.tipsmanager.position;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.ViewGroup;

import com.zenvetia.tipsmanager.targets.Target;

/**
 * Places the tips container right of the target when the target is in the left half of the
 * screen, left of it otherwise, centred on the target's height and kept inside the screen.
 */
public class HorizontalPositionCalculator {
    private final Target mTarget;
    private final int mScreenWidth;
    private final int mScreenHeight;
    private final ViewGroup mContainer;

    public HorizontalPositionCalculator(Target target, int screenWidth, int screenHeight, ViewGroup container) {
        mTarget = target;
        mScreenWidth = screenWidth;
        mScreenHeight = screenHeight;
        mContainer = container;
    }

    public Point getContainerPosition() {
        int padding = VerticalPositionCalculator.PADDING;
        int[] size = VerticalPositionCalculator.measure(mContainer, mScreenWidth / 2 - padding * 2, mScreenHeight);
        if (mTarget == null) {
            return new Point((mScreenWidth - size[0]) / 2, (mScreenHeight - size[1]) / 2);
        }
        Rect rect = mTarget.getRect();
        Point point = mTarget.getPoint();
        int x;
        if (point.x < mScreenWidth / 2) {
            x = rect.right + padding;
        } else {
            x = rect.left - padding - size[0];
        }
        x = VerticalPositionCalculator.clamp(x, 0, mScreenWidth - size[0]);
        int y = VerticalPositionCalculator.clamp(point.y - size[1] / 2, padding, mScreenHeight - padding - size[1]);
        return new Point(x, y);
    }
}
