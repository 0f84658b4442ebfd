/*
 * Shows a grid of image-only items in a popup of fixed width, with its top-left corner at an
 * anchor view's top-left screen position. The constructor inflates the layout, fills the GridView
 * through getAdapter, wires the click listener and builds the windows. show, isShowing and dismiss
 * act on mPopupWindow and do nothing while it is null.
 */
package com.zenvetia.bcr.worldcard.interfaces.normals.sheets;

import android.content.Context;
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

import com.zenvetia.bcr.worldcard.managers.ImageManager;
import com.zenvetia.bcr.worldcard.outlook365.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PopupSheet
{
    /**
     * Public, so callers can reach the window directly. Stays null when the inflater is null or
     * inflation returns null.
     */
    public PopupWindow mPopupWindow;
    private PopupWindow mMask;

    public PopupSheet(Context aContext, LayoutInflater aInflater, final int[] aImages, AdapterView.OnItemClickListener aListener)
    {
        // Only the inflater is checked here. A null image array still builds the windows, and the
        // grid gets a null adapter.
        if (aInflater != null)
        {
            View contentView = aInflater.inflate(R.layout.popupwindow_popupsheet, null);

            if (contentView != null)
            {
                GridView gridView = (GridView) contentView.findViewById(R.id.gridView_Items);
                if (gridView != null)
                {
                    ListAdapter adapter = this.getAdapter(aContext, aImages);
                    gridView.setAdapter(adapter);

                    if (aListener != null)
                    {
                        gridView.setOnItemClickListener(aListener);
                    }
                }

                // Shares contentView with mPopupWindow; show uses only its getContentView result,
                // as the parent argument to showAtLocation.
                this.mMask = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                this.mMask.setFocusable(false);
                this.mMask.setBackgroundDrawable(new ColorDrawable(0xaaaaaaaa));

                // The width is 280 dp converted to pixels by ImageManager.convertDpToPixel, so the
                // window keeps its physical size across screen densities. No animation style is
                // set, unlike the other sheets.
                this.mPopupWindow = new PopupWindow(contentView, (int) ImageManager.convertDpToPixel(280, aContext), ViewGroup.LayoutParams.WRAP_CONTENT);
                this.mPopupWindow.setFocusable(true);
                this.mPopupWindow.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                this.mPopupWindow.setOutsideTouchable(true);
            }
        }
    }

    /**
     * Puts each drawable id in its own map under the key "image", bound to R.id.imageView in the
     * item_popupsheet row layout. An empty array gives an empty grid; null gives a null adapter.
     */
    private ListAdapter getAdapter(Context aContext, final int[] aImages)
    {
        ListAdapter listAdapter = null;

        if (aImages != null)
        {
            List<Map<String, Object>> data = new ArrayList<>();

            for (int image : aImages)
            {
                Map<String, Object> item = new HashMap<>();
                item.put("image", image);
                data.add(item);
            }

            listAdapter = new SimpleAdapter(aContext, data, R.layout.item_popupsheet, new String[]{"image"}, new int[]{R.id.imageView});
        }

        return listAdapter;
    }

    public void show(View aAnchor)
    {
        if (aAnchor != null && this.mPopupWindow != null)
        {
            int[] location = new int[2];
            aAnchor.getLocationOnScreen(location);

            // TOP | START with the anchor's own x and y places the popup's corner on the anchor's
            // corner: an anchor at (40, 300) opens the popup at (40, 300).
            this.mPopupWindow.showAtLocation(this.mMask.getContentView(), Gravity.TOP | Gravity.START, location[0],location[1]);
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
