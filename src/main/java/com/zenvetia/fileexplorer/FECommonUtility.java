package com.zenvetia.fileexplorer;

import android.graphics.PointF;
import android.view.MotionEvent;

/**
 * Two-finger helpers of FEImagePreview's pinch zoom.
 */
public class FECommonUtility {

    /** Distance between the first two pointers; with one pointer, from the view's origin. */
    public static float getSpacing(MotionEvent aEvent) {
        float x = aEvent.getX();
        float y = aEvent.getY();
        if (aEvent.getPointerCount() > 1) {
            x = aEvent.getX(0) - aEvent.getX(1);
            y = aEvent.getY(0) - aEvent.getY(1);
        }
        return (float) Math.sqrt(x * x + y * y);
    }

    /** Puts the point halfway between the first two pointers into aPoint. */
    public static void getMidPoint(PointF aPoint, MotionEvent aEvent) {
        aPoint.set((aEvent.getX(0) + aEvent.getX(1)) / 2, (aEvent.getY(0) + aEvent.getY(1)) / 2);
    }
}
