/*
 * Turns a card list into RecyclerView rows: putItems copies each card's ID, name, company and job
 * title into an EntryItem, and SectionItem rows can share the list with their own layout. Binding
 * reads the selected card ID and the static unverified list from the hosting
 * SearchContactsActivity, so the context must be that activity. Entry thumbnails load through
 * ImageManager while binding, with a placeholder fallback. Taps and long presses go to one
 * listener with the view type, the adapter position and the index among rows of that type.
 */
package com.zenvetia.bcr.worldcard.interfaces.search;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvetia.bcr.worldcard.activities.SearchContactsActivity;
import com.zenvetia.bcr.worldcard.managers.ImageManager;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.outlook365.R;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchContactsAdapter extends RecyclerView.Adapter<SearchContactsAdapter.ViewHolder> {

    /**
     * Stored in Item.mViewType and returned by getItemViewType, so these values pick the layout in
     * onCreateViewHolder and the branch in onBindViewHolder.
     */
    public static final int TYPE_ENTRY = 0x00;
    public static final int TYPE_SECTION = 0x01;

    private Context mContext;
    private ArrayList<Item> mItems = new ArrayList<Item>();
    private OnItemClickListener mOnItemClickListener;
    /**
     * Maps a holder to its LoadImageTask; a task removes its own entry in onPostExecute.
     */
    private HashMap<ViewHolder, AsyncTask> mTaskMap = new HashMap<>();

    public SearchContactsAdapter(Context aContext, ArrayList<CardModel> aCardList) {
        mContext = aContext;
        putItems(aCardList);
    }

    /**
     * Replaces every row with one entry per card, in list order, and adds no section rows; a null
     * list leaves the adapter empty. It makes no notify call, so the RecyclerView sees the change
     * only after the caller makes one.
     */
    public void putItems(ArrayList<CardModel> aCardList) {
        mItems.clear();
        if (aCardList != null) {
            for (CardModel card : aCardList) {
                mItems.add(new EntryItem(card.mID, card.mDisplayName, card.mDisplayCompany, card.mDisplayJobTitle));
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = null;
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
        // Computed once per bind and captured, along with position, by both listeners below.
        int typePosition = positionToTypePosition(position);
        viewHolder.mContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener field is read at click time, so a listener set after binding still
                // receives events.
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v, mItems.get(position).mViewType, position, typePosition);
                }
            }
        });
        viewHolder.mContainer.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mOnItemClickListener != null) {
                    return mOnItemClickListener.onItemLongClick(v, mItems.get(position).mViewType, position, typePosition);
                }
                return false;
            }
        });
        int viewType = getItemViewType(position);
        switch (viewType) {
            case TYPE_ENTRY:
                // Highlights the entry matching the activity's selected card ID while the card
                // viewer layout exists; the selected ID must then be non-null, since equals is
                // called on it.
                if (((SearchContactsActivity) mContext).mIsCardViewerLayoutExist
                        && ((SearchContactsActivity) mContext).mSelectedGroupCardID.equals(((EntryItem) mItems.get(position)).mCardID)) {
                    viewHolder.mContainer.setBackgroundColor(mContext.getResources().getColor(R.color.background_ListView_Item_Selected));
                } else {
                    viewHolder.mContainer.setBackgroundColor(mContext.getResources().getColor(com.zenvetia.tipsmanager.R.color.white));
                }
                String laPrimaryText = ((EntryItem) mItems.get(position)).mPrimaryText;
                if (StringUtil.isValid(laPrimaryText)) {
                    viewHolder.mTextViewPrimaryText.setText(laPrimaryText);
                } else {
                    viewHolder.mTextViewPrimaryText.setText(R.string.Com_NoName);
                }
                viewHolder.mTextViewSecondaryText.setText(((EntryItem) mItems.get(position)).mSecondaryText);
                viewHolder.mTextViewTertiaryText.setText(((EntryItem) mItems.get(position)).mTertiaryText);
                // Holders are reused, so styling and the icon are reset first; otherwise a row
                // slanted for an unverified card would keep that look when rebound to another
                // card.
                viewHolder.mTextViewPrimaryText.setTypeface(null, Typeface.NORMAL);
                viewHolder.mTextViewPrimaryText.getPaint().setFakeBoldText(false);
                viewHolder.mTextViewPrimaryText.getPaint().setTextSkewX(0f);
                viewHolder.mTextViewSecondaryText.setTypeface(null, Typeface.NORMAL);
                viewHolder.mTextViewSecondaryText.getPaint().setFakeBoldText(false);
                viewHolder.mTextViewSecondaryText.getPaint().setTextSkewX(0f);
                viewHolder.mTextViewTertiaryText.setTypeface(null, Typeface.NORMAL);
                viewHolder.mTextViewTertiaryText.getPaint().setFakeBoldText(false);
                viewHolder.mTextViewTertiaryText.getPaint().setTextSkewX(0f);
                viewHolder.mImageViewUnverified.setVisibility(View.GONE);

                // 檢查是否為待審核(unverified)的名片
                for (CardModel unverifiedCard : SearchContactsActivity.mUnverifiedContactsList) {
                    // Matches by card ID; the break after the first match ends the scan whether or
                    // not the row gets styled.
                    if (((EntryItem) mItems.get(position)).mCardID.equals(unverifiedCard.mID)) {
                        // A listed card is marked only when its mReserved2 fails
                        // StringUtil.isValid; a skew of -0.25 slants the text like italics and the
                        // unverified icon is shown.
                        if (StringUtil.isValid(unverifiedCard.mReserved2) != true) {
                            // Show unverified cards as italic
                            viewHolder.mTextViewPrimaryText.getPaint().setTextSkewX(-0.25f);
                            viewHolder.mTextViewSecondaryText.getPaint().setTextSkewX(-0.25f);
                            viewHolder.mTextViewTertiaryText.getPaint().setTextSkewX(-0.25f);

                            viewHolder.mImageViewUnverified.setVisibility(View.VISIBLE);
                        }
                        break;
                    }
                }

                // Loaded on the thread running onBindViewHolder; a null result shows the
                // bg_no_card placeholder.
                Bitmap tmpBitmap = loadBitmap(position);
                if (tmpBitmap == null) {
                    viewHolder.mImageViewProfile.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.bg_no_card));
                } else {
                    viewHolder.mImageViewProfile.setImageBitmap(tmpBitmap);
                }
                break;
            case TYPE_SECTION:
                // Section rows set only the single text view, but the click listeners above still
                // need frameLayout_Container in the section layout.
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
        return mItems.size();
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder.mImageViewProfile != null) {
            holder.mImageViewProfile.setImageDrawable(null);
            holder.mImageViewProfile.setImageBitmap(null);
        }
        if (holder.mImageViewUnverified != null) {
            holder.mImageViewUnverified.setImageDrawable(null);
            holder.mImageViewUnverified.setImageBitmap(null);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final FrameLayout mContainer;
        public final TextView mTextViewText;
        public final ImageView mImageViewProfile;
        public final TextView mTextViewPrimaryText;
        public final TextView mTextViewSecondaryText;
        public final TextView mTextViewTertiaryText;
        public final ImageView mImageViewUnverified;

        /**
         * Looks up every view either layout might hold; an ID absent from the inflated layout
         * leaves its field null, so entry rows use the profile and three text views and section
         * rows use mTextViewText.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            mContainer = (FrameLayout) itemView.findViewById(R.id.frameLayout_Container);
            mTextViewText = (TextView) itemView.findViewById(R.id.textView_Text);
            mImageViewProfile = (ImageView) itemView.findViewById(R.id.imageView_Profile);
            mTextViewPrimaryText = (TextView) itemView.findViewById(R.id.textView_PrimaryTextLeft);
            mTextViewSecondaryText = (TextView) itemView.findViewById(R.id.textView_SecondaryText);
            mTextViewTertiaryText = (TextView) itemView.findViewById(R.id.textView_TertiaryText);
            mImageViewUnverified = (ImageView) itemView.findViewById(R.id.imageView_Unverified);
        }
    }

    /**
     * Counts items of the same view type from index 0 through aPosition, starting at -1 so the
     * first match gives 0. For rows S, E, E, S, E and aPosition 4, entries sit at 1, 2 and 4, so
     * the result is 2.
     */
    public int positionToTypePosition(int aPosition) {
        int viewType = mItems.get(aPosition).mViewType;
        int typePosition = -1;
        for (int i = 0; i <= aPosition; i++) {
            if (viewType == mItems.get(i).mViewType) {
                typePosition++;
            }
        }
        return typePosition;
    }

    /**
     * 載入縮圖
     */
    private Bitmap loadBitmap(int aPosition) {
        Bitmap tmpBitmap = null;
        // Only valid for entry rows, since the item is cast to EntryItem; an OutOfMemoryError is
        // caught and turned into null so the caller falls back to the placeholder.
        try {
            tmpBitmap = ImageManager.loadThumbnailForLayout(mContext, ((EntryItem) mItems.get(aPosition)).mCardID);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return tmpBitmap;
    }

    /**
     * 非同步載入縮圖
     */
    class LoadImageTask extends AsyncTask<Void, Void, Bitmap> {
        private ViewHolder mViewHolder;
        private int mPosition;
        private int mWidth;
        private int mHeight;

        /**
         * aViewHolder must be an entry holder, because its mImageViewProfile layout params are
         * read here.
         */
        public LoadImageTask(ViewHolder aViewHolder, int aPosition) {
            mViewHolder = null;
            mPosition = 0;
            mWidth = 0;
            mHeight = 0;
            mViewHolder = aViewHolder;
            mPosition = aPosition;
            mWidth = aViewHolder.mImageViewProfile.getLayoutParams().width;
            mHeight = mViewHolder.mImageViewProfile.getLayoutParams().height;
        }

        @Override
        protected Bitmap doInBackground(Void... aParams) {
            return loadBitmap(mPosition);
        }

        @Override
        protected void onPostExecute(Bitmap aBitmap) {
            // Keeps the current image when loading gave nothing, and always removes this holder's
            // entry from mTaskMap.
            if (aBitmap != null) {
                mViewHolder.mImageViewProfile.setImageBitmap(aBitmap);
            }
            mTaskMap.remove(mViewHolder);
        }
    }

    public static class Item {

        public int mViewType;

    }

    public static class EntryItem extends Item {
        public String mCardID;
        public String mPrimaryText;
        public String mSecondaryText;
        /**
         * 顯示頭銜
         */
        public String mTertiaryText;


        /**
         * Name, company and job title fill the primary, secondary and tertiary text lines in that
         * order.
         */
        public EntryItem(String aCardID, String aName, String aCompany, String aJobTitle) {
            this.mViewType = TYPE_ENTRY;

            mCardID = aCardID;
            mPrimaryText = aName;
            mSecondaryText = aCompany;
            mTertiaryText = aJobTitle;
        }
    }

    public static class SectionItem extends Item {
        public String mText;

        public SectionItem(String text) {
            this.mViewType = TYPE_SECTION;

            this.mText = text;
        }
    }

    /**
     * aTypePosition comes from positionToTypePosition; the value onItemLongClick returns is what
     * the long-click handler returns.
     */
    public interface OnItemClickListener {
        void onItemClick(View aView, int viewType, int aPosition, int aTypePosition);

        boolean onItemLongClick(View aView, int viewType, int aPosition, int aTypePosition);
    }

    public void setOnItemClickListener(OnItemClickListener aOnItemClickListener) {
        mOnItemClickListener = aOnItemClickListener;
    }
}
