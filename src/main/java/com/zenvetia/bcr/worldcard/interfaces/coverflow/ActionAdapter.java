/*
 * Shows a card's fields in a RecyclerView. Each field becomes an entry row, holding its value and
 * a subtype label from CardModelManager, followed by a section-end row. Rows live in one flat
 * list, with entries at even positions and section rows at odd ones. Each row's container view ID
 * is set to its adapter position, and a click turns that ID into an index counted among rows of
 * the same type before calling the listener.
 */
package com.zenvetia.bcr.worldcard.interfaces.coverflow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.models.card.CardFieldModel;
import com.zenvetia.bcr.worldcard.outlook365.R;

import java.util.ArrayList;

public class ActionAdapter extends RecyclerView.Adapter<ActionAdapter.ViewHolder> {
    public static final int TYPE_ENTRY = 0;
    public static final int TYPE_SECTION = 1;

    private Context mContext;
    private OnItemClickListener mOnItemClickListener;
    private ArrayList<Item> mItems = new ArrayList<Item>();

    public ActionAdapter(Context aContext, ArrayList<CardFieldModel> aFieldList) {
        mContext = aContext;
        putItems(aFieldList);
    }

    /**
     * Rebuilds the rows from scratch, and a null list leaves none. For example, 3 fields give 6
     * rows: E, S, E, S, E, S. This method does not notify the adapter, so callers that use it
     * after construction must call notifyDataSetChanged themselves.
     */
    public void putItems(ArrayList<CardFieldModel> aFieldList) {
        mItems.clear();
        if (aFieldList != null) {
            for (CardFieldModel field : aFieldList) {
                mItems.add(new EntryItem(field));
                mItems.add(new SectionItem());
            }
        }
    }

    public static class Item {
        public int mViewType;
        public int mPosition;
    }

    public class EntryItem extends Item {
        public String mPrimaryText;
        public String mSecondaryText;

        public EntryItem(CardFieldModel aField) {
            mViewType = TYPE_ENTRY;
            mPrimaryText = aField.mValue;
            // EntryItem is an inner class because it reads the adapter's mContext here. The label
            // is computed once, when the item is built.
            mSecondaryText = CardModelManager.getCardFieldSubTypeString(mContext, aField.mType, aField.mSubtype);
        }
    }

    public class SectionItem extends Item {
        public SectionItem() {
            mViewType = TYPE_SECTION;
        }
    }

    /**
     * Interface for callbacks when an item has been selected.
     */
    public interface OnItemClickListener {
        void onItemClick(View v, int viewType, int aItemID, int aTypePosition);
        boolean onItemLongClick(View v, int viewType, int aItemID, int aTypePosition);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = null;
        // getItemViewType only returns TYPE_ENTRY or TYPE_SECTION, because putItems only adds
        // those two item kinds.
        switch (viewType) {
            case TYPE_ENTRY:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_cardviewer_entry, viewGroup, false);
                break;
            case TYPE_SECTION:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_cardviewer_section_end, viewGroup, false);
                break;
        }

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder aViewHolder, int aPosition) {
        // The listener reads the row position from the view ID at click time, so it depends on the
        // setId call below being repeated on every bind.
        aViewHolder.mContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v, mItems.get(v.getId()).mViewType, v.getId(), positionToTypePosition(v.getId()));
                }
            }
        });

        // The adapter position is stored as the view ID so the click handler can look the row up
        // in mItems.
        aViewHolder.mContainer.setId(aPosition);
        // Section rows carry no data, so only entry rows are filled, and their avatar frame is
        // hidden.
        if (mItems.get(aPosition).mViewType == TYPE_ENTRY) {
            aViewHolder.mAvatarFrame.setVisibility(View.GONE);
            aViewHolder.mTextViewPrimaryText.setText(((EntryItem) mItems.get(aPosition)).mPrimaryText);
            aViewHolder.mTextViewSecondaryText.setText(((EntryItem) mItems.get(aPosition)).mSecondaryText);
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

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final LinearLayout mContainer;
        public final FrameLayout mAvatarFrame;
        public final TextView mTextViewPrimaryText;
        public final TextView mTextViewSecondaryText;

        public ViewHolder(View itemView) {
            super(itemView);
            mContainer = (LinearLayout) itemView.findViewById(R.id.frameLayout_Container);
            mAvatarFrame = (FrameLayout) itemView.findViewById(R.id.frameLayout_Avatar);
            mTextViewPrimaryText = (TextView) itemView.findViewById(R.id.textView_PrimaryTextLeft);
            mTextViewSecondaryText = (TextView) itemView.findViewById(R.id.textView_SecondaryText);
        }
    }

    /**
     * Counts rows of the same type from 0 up to and including aPosition, then subtracts one. With
     * rows E0, S1, E2, S3, E4, position 4 gives 2 (entries at 0, 2 and 4), and position 3 gives 1
     * (sections at 1 and 3). The scan is linear in aPosition.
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

    public void setOnItemClickListener(OnItemClickListener aOnItemClickListener) {
        mOnItemClickListener = aOnItemClickListener;
    }
}
