/*
 * Shows a grid of icon-and-title items in a full-width popup window, placed vertically relative to
 * an anchor view, with a caller-chosen column count. The constructor inflates the layout and sets
 * the column count. It fills the GridView from parallel image and title arrays through getAdapter,
 * wires the click listener and builds the windows. show reads the anchor's screen position and
 * picks a y offset from a mode constant. When construction is skipped, mPopupWindow stays null and
 * show, isShowing and dismiss do nothing.
 */
package com.zenvetia.bcr.worldcard.interfaces.normals.sheets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;

import com.zenvetia.bcr.worldcard.outlook365.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TopSheet
{
    private LayoutInflater mLayoutInflater = null;
    private AdapterView.OnItemClickListener mListener = null;
    private PopupWindow mPopupWindow = null;
    private PopupWindow mMask = null;
    /**
     * Drawable resource ids, parallel to mItemTitles: index i of both arrays describes the same
     * grid item.
     */
    private int[] mItemImages = null;
    /**
     * String resource ids, resolved to text only when the adapter is built.
     */
    private int[] mItemTitles = null;

    /**
     * aNumColumnsNew becomes the GridView's column count; the arrays supply the items in order.
     */
    public TopSheet(Context aContext, LayoutInflater aInflater, final int[] aImages, final int[] aTitles, int aNumColumnsNew, AdapterView.OnItemClickListener aListener)
    {
        this.mLayoutInflater = aInflater;
        this.mListener = aListener;

        this.mItemImages = aImages;
        this.mItemTitles = aTitles;

        // Inflate from XML resource
        if (this.mItemImages != null && this.mItemTitles != null && this.mItemImages.length == mItemTitles.length && aInflater != null)
        {
            View contentView = aInflater.inflate(R.layout.popupwindow_topsheet, null);

            if (contentView != null)
            {
                GridView gridView = (GridView) contentView.findViewById(R.id.gridView_Items);
                // With 6 items and aNumColumnsNew = 3, the grid shows two rows of three.
                gridView.setNumColumns(aNumColumnsNew);

                if (gridView != null)
                {
                    ListAdapter adapter = this.getAdapter(aContext);
                    gridView.setAdapter(adapter);

                    if (this.mListener != null)
                    {
                        gridView.setOnItemClickListener(this.mListener);
                    }
                }

                // Shares contentView with mPopupWindow; show uses only its getContentView result,
                // as the parent argument to showAtLocation.
                this.mMask = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                this.mMask.setFocusable(false);
                this.mMask.setBackgroundDrawable(new ColorDrawable(0xaaaaaaaa));

                // Spans the screen width and is only as tall as the grid. Being focusable and
                // outside-touchable with a background set lets a touch outside close it.
                this.mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                this.mPopupWindow.setFocusable(true);
                this.mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                this.mPopupWindow.setOutsideTouchable(true);
                // Applies the top-sheet animation style to the window's show and dismiss
                // transitions.
                this.mPopupWindow.setAnimationStyle(R.style.animation_TopSheet);
            }
        }
    }

    /**
     * Builds one map per index with keys "image" and "name", which SimpleAdapter binds to
     * R.id.imageView and R.id.textView in each row. Returns null when the arrays are missing or
     * their lengths differ.
     */
    private ListAdapter getAdapter(Context aContext)
    {
        ListAdapter listAdapter = null;

        if (this.mItemImages != null && this.mItemTitles != null && this.mItemImages.length == this.mItemTitles.length)
        {
            List<Map<String, Object>> data = new ArrayList<>();

            for (int index = 0; index < this.mItemImages.length; index++)
            {
                Map<String, Object> item = new HashMap<>();
                item.put("image", this.mItemImages[index]);
                // getString throws Resources.NotFoundException for an id that is not a string
                // resource.
                item.put("name", aContext.getResources().getString(this.mItemTitles[index]));
                data.add(item);
            }

            listAdapter = new SimpleAdapter(aContext, data, R.layout.item_topsheet, new String[]{"image", "name"}, new int[]{R.id.imageView, R.id.textView});
        }

        return listAdapter;
    }

    /**
     * Modes for show; any other value pins the popup to the top of the screen at y = 0.
     */
    public static final int COVER_VIEW = 0;
    public static final int APPEND_VIEW = 1;

    /**
     * x is 0 in every branch because the popup spans the full width. Example with the anchor's top
     * at y=120 and height 48: COVER_VIEW gives y=120, over the anchor, and APPEND_VIEW gives
     * y=168, just below it.
     */
    public void show(View aAnchor, int aMode)
    {
        if (aAnchor != null && this.mPopupWindow != null)
        {
            int[] location = new int[2];
            aAnchor.getLocationOnScreen(location);

            if (aMode == COVER_VIEW)
            {
                this.mPopupWindow.showAtLocation(this.mMask.getContentView(), Gravity.TOP, 0, location[1]);
            }
            else if (aMode == APPEND_VIEW)
            {
                this.mPopupWindow.showAtLocation(this.mMask.getContentView(), Gravity.TOP, 0, location[1] + aAnchor.getHeight());
            }
            else
            {
                this.mPopupWindow.showAtLocation(this.mMask.getContentView(), Gravity.TOP, 0, 0);
            }
        }
    }

    public boolean isShowing()
    {
        // False whenever construction was skipped.
        return (this.mPopupWindow != null && this.mPopupWindow.isShowing());
    }

    public void dismiss()
    {
        if (this.mPopupWindow != null)
        {
            this.mPopupWindow.dismiss();
        }
    }
}
