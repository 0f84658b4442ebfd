/*
 * ListView adapter for the favorites reorder screen that reads every row straight from the static
 * FavoritesEditorFragment.mFavoritesList. Because nothing is copied, count, items and positions
 * follow that list's current order, and whoever changes it must call notifyDataSetChanged. getView
 * reuses rows through a ViewTag holder and fills in name, company and a thumbnail for the card at
 * that position.
 */
package com.zenvetia.bcr.worldcard.interfaces.favoriteseditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zenvetia.bcr.worldcard.managers.ImageManager;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.outlook365.R;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;

public class FavoritesEditorAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;

    public FavoritesEditorAdapter(Context aContext) {
        mContext = aContext;
        mInflater = LayoutInflater.from(aContext);
    }

    @Override
    public int getCount() {
        return FavoritesEditorFragment.mFavoritesList.size();
    }

    @Override
    public Object getItem(int position) {
        return FavoritesEditorFragment.mFavoritesList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The ID is just the position, so a card's ID changes whenever a drag moves it.
        return position;
    }

    @Override
    public View getView(int aPosition, View aConvertView, ViewGroup aParent) {
        ViewTag aViewTag;
        // A new row is inflated only when there is no recycled view. Its child views are looked up
        // once and kept in the tag, so recycled rows skip findViewById.
        if (aConvertView == null) {
            aConvertView = mInflater.inflate(R.layout.item_favoriteseditor_entry, null);
            ImageView aAvatar = (ImageView) aConvertView.findViewById(R.id.imageView_Profile);
            TextView aTextViewPrimaryTextLeft = (TextView) aConvertView.findViewById(R.id.textView_PrimaryTextLeft);
            TextView aTextViewSecondaryText = (TextView) aConvertView.findViewById(R.id.textView_SecondaryText);
            FrameLayout aSortButton = (FrameLayout) aConvertView.findViewById(R.id.drag_handle);

            aViewTag = new ViewTag(aAvatar, aTextViewPrimaryTextLeft, aTextViewSecondaryText, aSortButton);
            aConvertView.setTag(aViewTag);
        } else {
            aViewTag = (ViewTag) aConvertView.getTag();
        }

        // Display person
        String aDisplayName = ((CardModel) getItem(aPosition)).mDisplayName;
        // A name that StringUtil rejects, such as a missing one, shows the Com_NoName placeholder
        // instead.
        if (StringUtil.isValid(aDisplayName)) {
            aViewTag.mTextViewPrimaryText.setText(aDisplayName);
        } else {
            aViewTag.mTextViewPrimaryText.setText(R.string.Com_NoName);
        }

        aViewTag.mTextViewSecondaryText.setText(((CardModel) getItem(aPosition)).mDisplayCompany);

        // The thumbnail is loaded on the UI thread on every bind, and this adapter keeps no cache.
        // A null result shows the bg_no_card drawable.
        Bitmap mCardImage = loadBitmap(aPosition);
        if (mCardImage == null) {
            aViewTag.mAvatar.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.bg_no_card));
        } else {
            aViewTag.mAvatar.setImageBitmap(mCardImage);
        }

        return aConvertView;
    }

    /**
     * load the bitmap to show on layout
     *
     * @param aPosition specified the position in list
     * @return the bitmap to show on layout
     */
    private Bitmap loadBitmap(int aPosition) {
        // Catching OutOfMemoryError makes a failed load return null, so the row gets the
        // placeholder image instead of the error propagating.
        Bitmap aBitmap = null;
        try {
            aBitmap = ImageManager.loadThumbnailForLayout(mContext, ((CardModel) getItem(aPosition)).mID);
        } catch (OutOfMemoryError aError) {
            aError.printStackTrace();
        }
        return aBitmap;
    }

    /**
     * Holds the views of one inflated row so getView can rebind them without looking them up
     * again.
     */
    class ViewTag {
        ImageView mAvatar;
        TextView mTextViewPrimaryText;
        TextView mTextViewSecondaryText;
        FrameLayout mSortButton;

        public ViewTag(ImageView aAvatar, TextView aTextViewPrimaryText, TextView aTextViewSecondaryText, FrameLayout aSortButton) {
            this.mAvatar = aAvatar;
            this.mTextViewPrimaryText = aTextViewPrimaryText;
            this.mTextViewSecondaryText = aTextViewSecondaryText;
            this.mSortButton = aSortButton;
        }
    }
}
