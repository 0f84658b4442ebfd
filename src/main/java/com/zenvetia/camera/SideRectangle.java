package com.zenvetia.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The card outline over the preview, telling which side to shoot; setDrawable shows the picture
 * of that side.
 */
public class SideRectangle extends View {

    public SideRectangle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawable(int resid) {
        setBackgroundResource(resid);
    }
}
