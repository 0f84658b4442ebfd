/*
 * Backs the right-hand drawer list with a fixed menu of one section header followed by six
 * entries, all read from string resources in the constructor. Each Item's view type drives the
 * layout chosen in onCreateViewHolder and the text views filled in onBindViewHolder. Clicks and
 * long presses on a row go to a single listener, along with the row's overall position and its
 * index among rows of the same type.
 */
package com.zenvetia.bcr.worldcard.interfaces.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenvetia.bcr.worldcard.outlook365.R;

import java.util.ArrayList;
import java.util.List;

public class RightDrawerAdapter extends RecyclerView.Adapter<RightDrawerAdapter.ViewHolder> {

    /**
     * Item.mViewType holds these values and getItemViewType hands them to onCreateViewHolder, so
     * they must stay distinct.
     */
    public static final int TYPE_ENTRY   = 0;
    public static final int TYPE_SECTION = 1;

    /**
     * All four views are looked up whatever the layout, and the ones a layout lacks come back
     * null. onBindViewHolder touches only the container and the text views of the row's own type,
     * so both layouts need frameLayout_Container.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public final FrameLayout mContainer;
        public final TextView mTextViewText;
        public final TextView mTextViewLeftText;
        public final TextView mTextViewRightText;

        public ViewHolder(View itemView) {
            super(itemView);

            mContainer        = itemView.findViewById(R.id.frameLayout_Container);
            mTextViewText     = itemView.findViewById(R.id.textView_Text);
            mTextViewLeftText = itemView.findViewById(R.id.textView_LeftText);
            mTextViewRightText = itemView.findViewById(R.id.textView_RightText);
        }
    }


    private OnItemClickListener mOnItemClickListener;
    /**
     * Filled only in the constructor and not changed anywhere else in this class, so positions
     * captured at bind time stay valid.
     */
    private List<Item> mItems = new ArrayList<>();

    // Provide a suitable constructor (depends on the kind of dataset)
    public RightDrawerAdapter(Context aContext) {

        mItems.clear();

        // The header sits at position 0, and every entry's right-hand text is empty.
        mItems.add(new SectionItem(aContext.getString(R.string.Com_More_Functions)));
        mItems.add(new EntryItem(aContext.getString(R.string.Com_Feedback),""));
        mItems.add(new EntryItem(aContext.getString(R.string.Menu_app_help_title),""));
        mItems.add(new EntryItem(aContext.getString(R.string.Com_Settings),""));
        // Entries 3 to 5 start the import page, the export page (the current tab's cards) and the
        // unverified contacts, which no other screen starts.
        mItems.add(new EntryItem(aContext.getString(R.string.Import_Title),""));
        mItems.add(new EntryItem(aContext.getString(R.string.Export_Title),""));
        mItems.add(new EntryItem(aContext.getString(R.string.Unverified_title),""));
    }

    // Create new views (invoked by the layout manager)
    @Override
    public RightDrawerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View lView = null;

        // The Item constructors set only TYPE_ENTRY or TYPE_SECTION, so for their items one of
        // these two cases picks the layout.
        switch (viewType) {
            case TYPE_ENTRY :
                lView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_cardholder_drawer_entry, parent, false);

                break;

            case TYPE_SECTION :
                lView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_cardholder_drawer_section_start, parent, false);

                break;
        }



        RightDrawerAdapter.ViewHolder lViewHolder = new ViewHolder(lView);

        return lViewHolder;
    }

    @Override
    public void onBindViewHolder(RightDrawerAdapter.ViewHolder viewHolder, final int position) {


        // Listeners are set again on every bind, replacing the previous ones, and each captures
        // the position of that bind.
        viewHolder.mContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    // Reports the row's type, its overall position and its rank among rows of that
                    // type, so Settings at position 3 arrives as entry 2.
                    mOnItemClickListener.onItemClick(v,mItems.get(position).mViewType,position,positionToTypePosition(position));
                }
            }
        });

        viewHolder.mContainer.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {


                if (mOnItemClickListener != null) {
                    // Passes on the listener's answer: true consumes the long press and false lets
                    // it continue. With no listener the press is never consumed.
                    if (mOnItemClickListener.onItemLongClick(v,mItems.get(position).mViewType,position,positionToTypePosition(position)))
                    {
                        return true;
                    }else {
                        return false;
                    }
                }else{
                    return false;
                }

            }
        });

        // The casts hold because each subclass constructor sets its own mViewType.
        switch (mItems.get(position).mViewType) {
            case TYPE_ENTRY :
                EntryItem entryItem = (EntryItem)mItems.get(position);
                viewHolder.mTextViewLeftText.setText(entryItem.mLeftText);
                viewHolder.mTextViewRightText.setText(entryItem.mRightText);
                break;

            case TYPE_SECTION :
                SectionItem sectionItem = (SectionItem)mItems.get(position);
                viewHolder.mTextViewText.setText(sectionItem.mText);
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        return mItems.get(position).mViewType;
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mItems.size();
    }


    public static class Item {

        public int mViewType;
    }

    public static class SectionItem extends Item {

        public String mText;

        public SectionItem(String aText)
        {
            super.mViewType = TYPE_SECTION;

            mText = aText;
        }
    }

    public static class EntryItem extends Item {

        public String mLeftText;
        public String mRightText;

        public EntryItem(String aLeftText,String aRightText)
        {
            super.mViewType = TYPE_ENTRY;

            mLeftText = aLeftText;
            mRightText = aRightText;
        }


    }

    public interface OnItemClickListener {

        void    onItemClick(View aView,int aViewType,int aPosition,int aTypePosition);
        boolean onItemLongClick(View aView,int aViewType,int aPosition,int aTypePosition);
    }

    // Public Methods
    //-----------------

    public int positionToTypePosition(int aPosition) {

        // Starts at -1 so that counting the row itself gives a zero-based index.
        int lTypePosition = -1;

        int lViewType = mItems.get(aPosition).mViewType;

        // Counts rows of the same type up to and including aPosition. Position 0, the header,
        // gives 0. Position 3 counts the entries at 1, 2 and 3 and gives 2. aPosition must be
        // inside the list or get throws.
        for (int i = 0; i <= aPosition; i++) {

            if (lViewType == mItems.get(i).mViewType) {

                lTypePosition++;
            }
        }

        return lTypePosition;
    }

    /**
     * Replaces any earlier listener. With null, clicks are not reported and long presses return
     * false.
     */
    public void setOnItemClickListener(OnItemClickListener aOnItemClickListener)
    {
        mOnItemClickListener = aOnItemClickListener;
    }

    private static int mApVersion = 0;
}
