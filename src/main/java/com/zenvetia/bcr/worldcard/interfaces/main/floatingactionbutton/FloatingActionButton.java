package com.zenvetia.bcr.worldcard.interfaces.main.floatingactionbutton;

import android.content.Context;
import android.util.AttributeSet;

// The app's floating action button: the served com.github.clans:fab button under the name the
// layouts and fragments use (setColorNormal, setImageResource, setButtonSize, setLabelText).
public class FloatingActionButton extends com.github.clans.fab.FloatingActionButton {

    public FloatingActionButton(Context context) {
        super(context);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
