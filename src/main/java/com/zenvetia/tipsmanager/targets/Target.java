package com.zenvetia.tipsmanager.targets;

import android.graphics.Point;
import android.graphics.Rect;

/**
 * Something on the screen a tip points at. Coordinates are measured from the top-left corner of
 * the area below the status bar, where the tips popup draws.
 */
public interface Target {
    Point getPoint();

    Rect getRect();

    int getWidth();

    int getHeight();

    /**
     * Reads the position again; called before each show, once the layout may have changed.
     */
    void refreshTarget();
}
