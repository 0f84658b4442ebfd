package com.zenvetia.tipsmanager.enumlib;

/**
 * Shape of the hole the tips background cuts around a target.
 */
public enum FocusRegionType {
    CIRCLE,
    RECT,
    ROUND_RECT
}
