package com.zenvetia.bcr.worldcard.interfaces.normals.dragsort;

import android.content.Context;
import android.util.AttributeSet;

// The app's drag-sort list: the served asia.ivity.android:drag-sort-listview list under the name
// the layouts use. DropListener (drop(from, to)) and setDropListener come from it.
public class DragSortListView extends com.mobeta.android.dslv.DragSortListView {

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
