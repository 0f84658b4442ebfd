package com.zenvetia.tipsmanager;

import android.content.Context;

/**
 * Called by BackgroundView before it draws for a new size.
 */
public interface BeforeOnDrawInterface {
    void OnBeforeDraw(Context context);
}
