package com.zenvetia.bcr.worldcard.interfaces.main.floatingactionbutton;

import android.content.Context;
import android.util.AttributeSet;

// The app's floating action menu: the served com.github.clans:fab menu (addMenuButton, isOpened,
// close) plus setting the menu button's icon by resource id.
public class FloatingActionMenu extends com.github.clans.fab.FloatingActionMenu {

    public FloatingActionMenu(Context context) {
        super(context);
    }

    public FloatingActionMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMenuButtonResID(int resId) {
        getMenuIconView().setImageResource(resId);
    }
}
