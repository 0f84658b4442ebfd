/*
 * Shows category names as check-box rows for choosing where imported cards go, and checks the row
 * whose position equals the index given to putItems. putItems refreshes each GroupModel's display
 * name through GroupManager.updateGroupName and stores its mNameExt as an entry row; it adds only
 * entry rows, so row positions match positions in the category list. Taps and long taps on any row
 * go to the registered OnItemClickListener with the row's view type, position and type position.
 */
package com.zenvetia.bcr.worldcard.interfaces.importPage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenvetia.bcr.worldcard.managers.GroupManager;
import com.zenvetia.bcr.worldcard.models.group.GroupModel;
import com.zenvetia.bcr.worldcard.outlook365.R;

import java.util.ArrayList;
import java.util.List;

/**
 * This class represents an adapter used to pick a category for importing. It has two types of
 * views, one is the entry view which shows a category name with a check box; another one is the
 * section view which is a group header.
 *
 */
public class ImportCategoryAdapter extends RecyclerView.Adapter<ImportCategoryAdapter.ViewHolder> {
    private static final String TAG = "ImportCategoryAdapter";

    private List<Item> mItems = new ArrayList<>();
    /**
     * Row position whose check box is ticked; a negative value or one past the last row ticks
     * none.
     */
    private int mIndexOfCategory;

    /**************************************************************************
     * Constructed Method
     **************************************************************************/
    public ImportCategoryAdapter(Context aContext, ArrayList<GroupModel> aCategoryList, int aIndexOfCategory) {
        // Put items
        putItems(aContext, aCategoryList, aIndexOfCategory);
    }

    /**************************************************************************
     * Public Methods
     **************************************************************************/
    public void putItems(Context aContext, ArrayList<GroupModel> aCategoryList, int aIndexOfCategory) {
        // Keep an integer variable for the index of type for the category
        mIndexOfCategory = aIndexOfCategory;

        // Put the category list into mItems
        mItems.clear();
        // A null or empty list leaves the adapter with no rows.
        if (aCategoryList != null && aCategoryList.size() > 0) {
            for (GroupModel group : aCategoryList) {
                // The display name is refreshed first, so mNameExt is read after the update.
                GroupManager.updateGroupName(aContext, group);
                // Only entry rows are added, so each row's position equals the group's index in
                // aCategoryList.
                mItems.add(new EntryItem(group.mNameExt));
            }
        }
    }

    /**************************************************************************
     * Implement Methods of the Superclass
     **************************************************************************/
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = null;
        // The view type picks the layout; any other value leaves the view null.
        switch (viewType) {
            case VIEW_TYPE_ENTRY:
                view = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.item_importcategory_entry, viewGroup, false);
                break;
            case VIEW_TYPE_SECTION:
                view = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.item_importcategory_section, viewGroup, false);
                break;
        }

        return new ImportCategoryAdapter.ViewHolder(view);
    }

    /**
     * Sets the tap and long-tap listeners on every bind, then fills the row; no notify call in
     * this class refreshes already bound rows, so a caller that changes rows must notify.
     */
    @Override
    public void onBindViewHolder(final ImportCategoryAdapter.ViewHolder viewHolder, final int position) {
        // Set listeners
        viewHolder.mContainer.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Taps are ignored until a listener is registered.
                        if (mOnItemClickListener != null) {
                            mOnItemClickListener.onItemClick(v, mItems.get(position).mViewType,
                                    position, positionToTypePosition(position));
                        }
                    }
                }
        );

        viewHolder.mContainer.setOnLongClickListener(
                new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (mOnItemClickListener != null) {
                            // Returns the listener's answer, so a long tap is consumed only when
                            // the listener returns true.
                            if (mOnItemClickListener.onItemLongClick(v, mItems.get(position).mViewType,
                                    position, positionToTypePosition(position))) {
                                return true;
                            }
                        }

                        return false;
                    }
                }
        );

        // Update UI and check the old category of this card
        switch (mItems.get(position).mViewType) {
            case VIEW_TYPE_ENTRY:
                // Setting the check state on every bind also clears a tick left on a recycled
                // holder; e.g. with index 2 only the third row is ticked.
                viewHolder.mCheckBox.setChecked(position == mIndexOfCategory);
                viewHolder.mTextViewContent.setText(((EntryItem) mItems.get(position)).mText);
                break;
            case VIEW_TYPE_SECTION:
                viewHolder.mTextViewTitle.setText(((SectionItem) mItems.get(position)).mText);
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the stored type so onCreateViewHolder inflates the matching layout.
        return mItems.get(position).mViewType;
    }

    @Override
    public int getItemCount() { return mItems.size(); }

    /**
     * Counts same-type rows at or before aPosition, starting at −1. With only entry rows, the
     * result equals aPosition; e.g. position 3 gives 3.
     */
    public int positionToTypePosition(int aPosition) {
        int typePosition = -1;
        int viewType = mItems.get(aPosition).mViewType;

        for (int i = 0; i <= aPosition; i++) {
            if (viewType == mItems.get(i).mViewType) {
                typePosition++;
            }
        }

        return typePosition;
    }

    /**************************************************************************
     * Listeners
     **************************************************************************/
    private OnItemClickListener mOnItemClickListener;

    /**
     * Receivers get the view type, the adapter position and the type position of the tapped row.
     */
    public interface OnItemClickListener {
        void onItemClick(View aView, int aViewType, int aPosition, int aTypePosition);

        boolean onItemLongClick(View aView, int aViewType, int aPosition, int aTypePosition);
    }

    /**
     * Keeps one listener; a later call replaces it and null stops reporting.
     */
    public void setOnItemClickListener(ImportCategoryAdapter.OnItemClickListener aOnItemClickListener) {
        mOnItemClickListener = aOnItemClickListener;
    }

    /**************************************************************************
     * Public Static Classes
     **************************************************************************/
    public static class Item {
        /**
         * Set by the subclass constructors and returned by getItemViewType.
         */
        public int mViewType;
    }

    public static class EntryItem extends Item {
        /**
         * The category's display name as read from mNameExt in putItems.
         */
        public String mText;

        public EntryItem(String aText) {
            mViewType = VIEW_TYPE_ENTRY;
            mText = aText;
        }
    }

    public static class SectionItem extends Item {
        /**
         * Header text shown by a section row.
         */
        public String mText;

        public SectionItem(String aText) {
            mViewType = VIEW_TYPE_SECTION;
            mText = aText;
        }
    }

    /**************************************************************************
     * Internal Classes
     **************************************************************************/
    public class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * One holder class serves both layouts; views a layout lacks come back null from
         * findViewById. onBindViewHolder sets listeners on mContainer for every row, so both
         * layouts need frameLayout_Container.
         */
        public final FrameLayout mContainer;
        public final CheckBox mCheckBox;
        public final TextView mTextViewContent, mTextViewTitle;

        public ViewHolder(View aView) {
            super(aView);

            mContainer = (FrameLayout) aView.findViewById(R.id.frameLayout_Container);
            mCheckBox = (CheckBox) aView.findViewById(R.id.checkBox);
            mTextViewContent = (TextView) aView.findViewById(R.id.textView_Content);
            mTextViewTitle = (TextView) aView.findViewById(R.id.textView_Title);
        }
    }

    /**************************************************************************
     * Constants
     **************************************************************************/
    public static final int VIEW_TYPE_ENTRY = 0;
    /**
     * Must stay distinct from VIEW_TYPE_ENTRY because getItemViewType returns these values to pick
     * the layout.
     */
    public static final int VIEW_TYPE_SECTION = 1;
}
