/*
 * Shows a list of card entries in a RecyclerView, one row per CardModel with its name, company and
 * job title, plus optional section header rows chosen by view type. putItems replaces the backing
 * list of items but sends no change notification. onBindViewHolder fills each row, loads its
 * thumbnail synchronously through loadBitmap, and wires click and long-click listeners that pass
 * the view type, the list position and the position among same-type rows to the registered
 * OnItemClickListener. onViewRecycled clears the images of a holder, and the next bind puts them
 * back.
 */
package com.zenvetia.bcr.worldcard.interfaces.unverifiedcontacts;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvetia.bcr.worldcard.managers.ImageManager;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.outlook365.R;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class UnverifiedContactsAdapter extends RecyclerView.Adapter<UnverifiedContactsAdapter.ViewHolder> {
    private static final String TAG = "UnverifiedContactsAdapter";
    /**
     * These values are returned by getItemViewType and drive the layout choice in
     * onCreateViewHolder and the binding branch in onBindViewHolder.
     */
    public static final int TYPE_ENTRY = 0;
    public static final int TYPE_SECTION = 1;

    private OnItemClickListener mOnItemClickListener;
    private List<Item> mItems = new ArrayList<Item>();
    private Context mContext;
    /**
     * Maps a holder to its image task; LoadImageTask removes its holder's entry once it finishes.
     */
    private HashMap<ViewHolder, AsyncTask> mTaskMap = new HashMap<ViewHolder, AsyncTask>();

    public static class SectionItem extends Item {
        public String mText;

        public SectionItem(String text) {
            this.mViewType = TYPE_SECTION;
            this.mText = text;
        }
    }

    public static class EntryItem extends Item {
        public String mCardID;
        public String mPrimaryText;
        public String mSecondaryText;
        public String mTertiaryText;

        public EntryItem(String aCardID, String aName, String aCompany, String aJobTitle) {
            this.mViewType = TYPE_ENTRY;
            this.mCardID = aCardID;
            this.mPrimaryText = aName;
            this.mSecondaryText = aCompany;
            this.mTertiaryText = aJobTitle;
        }
    }

    public static class Item {
        public int mViewType;
    }

    /**
     * One holder class serves both layouts, so a field is null whenever the inflated layout has no
     * view with that id.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final FrameLayout mContainer;
        public final TextView mTextViewText;
        public final ImageView mImageViewProfile;
        public final TextView mTextViewPrimaryText;
        public final TextView mTextViewSecondaryText;
        public final TextView mTextViewTertiaryText;
        public final ImageView mImageViewUnverified;
        private final Drawable mUnverifiedDrawable;

        public ViewHolder(View itemView) {
            super(itemView);
            this.mContainer = (FrameLayout) itemView.findViewById(R.id.frameLayout_Container);
            this.mTextViewText = (TextView) itemView.findViewById(R.id.textView_Text);
            this.mImageViewProfile = (ImageView) itemView.findViewById(R.id.imageView_Profile);
            this.mTextViewPrimaryText = (TextView) itemView.findViewById(R.id.textView_PrimaryTextLeft);
            this.mTextViewSecondaryText = (TextView) itemView.findViewById(R.id.textView_SecondaryText);
            this.mTextViewTertiaryText = (TextView) itemView.findViewById(R.id.textView_TertiaryText);
            this.mImageViewUnverified = (ImageView) itemView.findViewById(R.id.imageView_Unverified);
            // The layout's original badge drawable is kept here because onViewRecycled clears the
            // image view and each entry bind restores the badge from this copy.
            this.mUnverifiedDrawable = this.mImageViewUnverified != null ? this.mImageViewUnverified.getDrawable() : null;
        }
    }

    public UnverifiedContactsAdapter(Context aContext) {
        this.mContext = aContext;
    }

    /**
     * Each card becomes an EntryItem holding its ID and display fields, so the list afterwards
     * holds entry rows only and no section rows.
     */
    public void putItems(LinkedList<CardModel> aCardList) {
        this.mItems.clear();
        for (CardModel cardModel : aCardList) {
            this.mItems.add(new UnverifiedContactsAdapter.EntryItem(cardModel.mID, cardModel.mDisplayName, cardModel.mDisplayCompany, cardModel.mDisplayJobTitle));
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = null;
        // Only the two declared types get a layout; any other viewType leaves view null, and
        // RecyclerView.ViewHolder rejects a null itemView.
        switch (viewType) {
            case TYPE_ENTRY:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_cardholder_entry, viewGroup, false);
                break;
            case TYPE_SECTION:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_cardholder_section, viewGroup, false);
                break;
        }
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        // The container is used for both row types without a null check, so both layouts must
        // contain frameLayout_Container. The listener captures the position passed to this bind.
        viewHolder.mContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View aView) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(aView, mItems.get(position).mViewType, position, positionToTypePosition(position));
                }
            }
        });
        viewHolder.mContainer.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View aView) {
                if (mOnItemClickListener != null) {
                    // Returns true only when the listener consumes the long click; otherwise
                    // false, so the view's normal long-click handling goes on.
                    if (mOnItemClickListener.onItemLongClick(aView, mItems.get(position).mViewType, position, positionToTypePosition(position))) {
                        return true;
                    }
                }
                return false;
            }
        });
        switch (mItems.get(position).mViewType) {
            case TYPE_ENTRY:
                String primaryText = ((EntryItem) mItems.get(position)).mPrimaryText;
                // When StringUtil.isValid rejects the name, the row shows the Com_NoName string
                // resource.
                if (StringUtil.isValid(primaryText))
                    viewHolder.mTextViewPrimaryText.setText(primaryText);
                else
                    viewHolder.mTextViewPrimaryText.setText(R.string.Com_NoName);
                viewHolder.mTextViewSecondaryText.setText(((EntryItem) mItems.get(position)).mSecondaryText);
                viewHolder.mTextViewTertiaryText.setText(((EntryItem) mItems.get(position)).mTertiaryText);
                // A negative skew slants the glyphs to the right, like italics. The setting lives
                // on each TextView's paint, so it stays on the holder when it is recycled.
                viewHolder.mTextViewPrimaryText.getPaint().setTextSkewX(-0.25f);
                viewHolder.mTextViewSecondaryText.getPaint().setTextSkewX(-0.25f);
                viewHolder.mTextViewTertiaryText.getPaint().setTextSkewX(-0.25f);
                viewHolder.mImageViewUnverified.setImageDrawable(viewHolder.mUnverifiedDrawable);
                viewHolder.mImageViewUnverified.setVisibility(View.VISIBLE);

                // The thumbnail is loaded on the calling thread during the bind; a null result,
                // for example after an OutOfMemoryError, shows the bg_no_card placeholder.
                Bitmap bitmap = loadBitmap(position);
                if (bitmap == null) {
                    viewHolder.mImageViewProfile.setImageDrawable(ContextCompat.getDrawable(this.mContext, R.drawable.bg_no_card));
                } else {
                    viewHolder.mImageViewProfile.setImageBitmap(bitmap);
                }
                break;
            case TYPE_SECTION:
                viewHolder.mTextViewText.setText(((SectionItem) mItems.get(position)).mText);
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        return mItems.get(position).mViewType;
    }

    @Override
    public int getItemCount() {
        return this.mItems.size();
    }

    @Override
    public void onViewRecycled(ViewHolder viewHolder) {
        super.onViewRecycled(viewHolder);
        // Both images are cleared so a recycled holder keeps no reference to the old bitmap; the
        // null checks cover holders whose layout has no such view.
        if (viewHolder.mImageViewProfile != null) {
            viewHolder.mImageViewProfile.setImageDrawable(null);
            viewHolder.mImageViewProfile.setImageBitmap(null);
        }
        if (viewHolder.mImageViewUnverified != null) {
            viewHolder.mImageViewUnverified.setImageDrawable(null);
            viewHolder.mImageViewUnverified.setImageBitmap(null);
        }
    }

    /**
     * Counts the items from index 0 to aPosition that share aPosition's type, starting at -1, so
     * the result is a zero-based index among rows of that type. Example: with types [SECTION,
     * ENTRY, ENTRY, SECTION, ENTRY], position 4 is an ENTRY, entries sit at 1, 2 and 4, giving -1
     * + 3 = 2.
     */
    public int positionToTypePosition(int aPosition) {
        int typePosition = -1;
        int continguousType = this.mItems.get(aPosition).mViewType;
        for (int i = 0 ; i <= aPosition ; ++i) {
            if (continguousType == this.mItems.get(i).mViewType) {
                ++typePosition;
            }
        }
        return typePosition;
    }

    /**
     *  Loads the card thumbnail for the entry at the given position.
     *  Returns null when the image could not be loaded for lack of memory.
     */
    private Bitmap loadBitmap(int aPosition) {
        Bitmap bitmap = null;
        try {
            // The cast assumes the item at aPosition is an EntryItem; a SectionItem there would
            // throw ClassCastException.
            bitmap = ImageManager.loadThumbnailForLayout(this.mContext, ((EntryItem) mItems.get(aPosition)).mCardID);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public void setOnItemClickListener(OnItemClickListener aOnItemClickListener) {
        this.mOnItemClickListener = aOnItemClickListener;
    }

    /**
     * aTypePosition is the value from positionToTypePosition, and the boolean from onItemLongClick
     * becomes the long-click handler's result.
     */
    public interface OnItemClickListener {
        void onItemClick(View aView, int aViewType, int aPosition, int aTypePosition);
        boolean onItemLongClick(View aView, int aViewType, int aPosition, int aTypePosition);
    }

    /**
     * Runs loadBitmap for one position on a background thread, then sets the bitmap on the main
     * thread when it is not null and drops the holder's entry from mTaskMap.
     */
    class LoadImageTask extends AsyncTask<Void, Void, Bitmap> {
        private ViewHolder mViewHolder = null;
        private int mPosition = 0;
        private int mWidth = 0;
        private int mHeight = 0;

        public LoadImageTask(ViewHolder aViewHolder, int aPosition) {
            this.mViewHolder = aViewHolder;
            this.mPosition = aPosition;
            // The sizes come from the profile image's layout params, so that view must exist and
            // already have layout params when the task is built.
            this.mWidth = this.mViewHolder.mImageViewProfile.getLayoutParams().width;
            this.mHeight = this.mViewHolder.mImageViewProfile.getLayoutParams().height;
        }

        @Override
        protected Bitmap doInBackground(Void... aParams) {
            return loadBitmap(this.mPosition);
        }

        @Override
        protected void onPostExecute(Bitmap aBitmap) {
            if (aBitmap != null) {
                this.mViewHolder.mImageViewProfile.setImageBitmap(aBitmap);
            }
            mTaskMap.remove(this.mViewHolder);
        }
    }
}
