/*
 * Adapts the fragment's parallel account lists to an ExpandableListView. Each group row shows an
 * account name in bold with its type beneath, and each child row shows one category title with the
 * type line hidden. The lists are read by reference on every call, so index i of the name, type
 * and category lists must describe the same account. Every row is freshly inflated from
 * phone_account_expand_item and sized in density-scaled pixels; convert views are never reused.
 */
package com.zenvetia.bcr.worldcard.interfaces.exchange;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvetia.bcr.worldcard.outlook365.R;

import java.util.ArrayList;

public class InfoDetailsAdapter extends BaseExpandableListAdapter
{
    private ArrayList<String> mAccount_name;
    private ArrayList<String> mAccount_type;
    private ArrayList<ArrayList<String>> mAccount_category;
    /**
     * Row heights are in dp and are multiplied by mDPI; the text sizes go to setTextSize(float),
     * which reads them as scaled pixels.
     */
    private static int LIST_ITEM_HEIGHT = 70,
                        LIST_CHILD_ITEM_HEIGHT = 45,
                        NAME_TEXT_SIZE = 20,
                        TYPE_TEXT_SIZE = 14,
                        CATEGORY_TEXT_SIZE = 16;
        private Activity mActivity;
    /**
     * Density factor from the caller; e.g. at 2.0 a group row is 140 px tall and a child row 90
     * px.
     */
    private float mDPI = 1.0f;

    public InfoDetailsAdapter(Activity aActivity, ArrayList<String> aName, ArrayList<String> aType, ArrayList<ArrayList<String>> aCatetgory, float aRowRatio)
    {
        mActivity = aActivity;
        // Keeps the caller's list objects rather than copies, so changes the caller makes through
        // them are seen by later calls.
        mAccount_name = aName;
        mAccount_type = aType;
        mAccount_category = aCatetgory;
        mDPI = aRowRatio;
    }

    public int getGroupCount()
    {
        return mAccount_name.size();
    }

    public int getChildrenCount(int aGroupPosition)
    {
        // An empty outer list gives zero children for any position; otherwise the count is that
        // group's number of category titles.
        if(mAccount_category.size() == 0)
            return mAccount_category.size();
        else
            return mAccount_category.get(aGroupPosition).size();
    }

    public Object getGroup(int aGroupPosition)
    {
        return mAccount_name.get(aGroupPosition);
    }

    public Object getChild(int aGroupPosition, int aChildPosition)
    {
        return mAccount_category.get(aGroupPosition).get(aChildPosition);
    }

    public long getGroupId(int aGroupPosition)
    {
        // IDs are plain positions, which matches hasStableIds returning false.
        return aGroupPosition;
    }

    public long getChildId(int aGroupPosition, int aChildPosition)
    {
        return aChildPosition;
    }

    public boolean hasStableIds()
    {
        return false;
    }

    /**
     * Get the view of parent (ex.account)
     *
     * @param groupPosition parent position
     * @param isExpanded check the parent is expanded or not
     * @param convertView parent view
     * @param parent parent view group
     *
     * @return This parent view
     */
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
    {
        // convertView is ignored and a new row is inflated each time; the phone-contacts entry's
        // empty type shows as a blank type line.
        return getParentView(mAccount_name.get(groupPosition), mAccount_type.get(groupPosition));
    }

    /**
     * Get the view of children (ex.category)
     * @param aGroupPosition parent position
     * @param aChildPosition children position (category)
     * @param aIsLastChild whether this is the last child of the group
     * @param aConvertView children view
     * @param aParent parent view group
     *
     */
    public View getChildView(int aGroupPosition, int aChildPosition, boolean aIsLastChild, View aConvertView, ViewGroup aParent)
    {
        return getGenericView(mAccount_category.get(aGroupPosition).get(aChildPosition));
    }

    public boolean isChildSelectable(int aGroupPosition, int aChildPosition)
    {
        // Every category row can be clicked, which lets the fragment's child click listener fire.
        return true;
    }
    /**
     * Get the child view
     * @return expanded list child view
     */
    public LinearLayout getGenericView(String aCategory)
    {
        LinearLayout layout = (LinearLayout) mActivity.getLayoutInflater().inflate(R.layout.phone_account_expand_item, null);
        if (layout != null)
        {
            // Set the row height and text size
            layout.setLayoutParams(new AbsListView.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, (int)(LIST_CHILD_ITEM_HEIGHT * mDPI )));

            TextView nameTextView = (TextView) layout.findViewById(R.id.account_name);

            if (nameTextView != null)
            {
                // Left-align
                nameTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                nameTextView.setTextSize(CATEGORY_TEXT_SIZE);
                nameTextView.setText(aCategory);
                nameTextView.setTextColor(Color.BLACK);
            }

            TextView typeTextView = (TextView) layout.findViewById(R.id.account_type);
            if (typeTextView != null)
            {
                // Child rows show only the category title, so the type line is removed from the
                // layout.
                typeTextView.setVisibility(View.GONE);

            }
        }
        return layout;
    }

    /*
     * Get the parent view (ex.account)
     */
    public LinearLayout getParentView(String aName, String aType)
    {
        LinearLayout layout = (LinearLayout) mActivity.getLayoutInflater().inflate(R.layout.phone_account_expand_item, null);
        if (layout != null)
        {
            // Set the row height and text size
            layout.setLayoutParams(new AbsListView.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, (int)(LIST_ITEM_HEIGHT * mDPI)));

            TextView nameTextView = (TextView) layout.findViewById(R.id.account_name);
            if (nameTextView != null)
            {
                // Left-align
                nameTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                nameTextView.setTextSize(NAME_TEXT_SIZE);
                nameTextView.setText(aName);
                // The bold name sets group rows apart from the regular-weight category rows.
                nameTextView.setTypeface(null, Typeface.BOLD);
                nameTextView.setTextColor(Color.BLACK);
            }

            TextView typeTextView = (TextView) layout.findViewById(R.id.account_type);
            if (typeTextView != null)
            {
                // Left-align
                typeTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                typeTextView.setTextSize(TYPE_TEXT_SIZE);
                typeTextView.setText(aType);
                typeTextView.setTextColor(Color.BLACK);
            }
        }
        return layout;
    }
}
