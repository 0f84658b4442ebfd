/*
 * Feeds an ExpandableListView with one group per account and one child per category string. Three
 * parallel lists hold the data: group i uses name i, type i and category list i, so the type and
 * category lists need at least as many entries as the name list, whose size sets the group count.
 * Every row is inflated fresh from account_expand_item, ignoring the recycled view. Row heights
 * are fixed dp values multiplied by the scale factor given to the constructor.
 */
package com.zenvetia.bcr.worldcard.interfaces.setting;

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
	private Activity mActivity;
	private ArrayList<String> mAccount_name;
	private ArrayList<String> mAccount_type;
	private ArrayList<ArrayList<String>> mAccount_category;
	/**
	 * Heights are in dp and turned into pixels with mDPI; the text sizes go to
	 * TextView.setTextSize, which reads them as sp.
	 */
	private static int LIST_ITEM_HEIGHT = 70;
	private static int LIST_CHILD_ITEM_HEIGHT = 45;
	private static int NAME_TEXT_SIZE = 20;
	private static int TYPE_TEXT_SIZE = 14;
	private static int CATEGORY_TEXT_SIZE = 16;
	private float mDPI = 1;
	
	/**
	 * Keeps the lists by reference rather than copying them; aDPI is the factor that multiplies
	 * the dp heights.
	 */
	public InfoDetailsAdapter(Activity aActivity, ArrayList<String> aAccount_name, ArrayList<String> aAccount_type, ArrayList<ArrayList<String>> aAccount_category, float aDPI)
	{
		mActivity = aActivity;
		mAccount_name = aAccount_name;
		mAccount_type = aAccount_type;
		mAccount_category = aAccount_category;
		mDPI = aDPI;
	}

	@Override
	public Object getChild(int aGroupPosition, int aChildPosition)
	{
		return mAccount_category.get(aGroupPosition).get(aChildPosition);
	}

	/**
	 * Ids are plain positions, which is why hasStableIds returns false.
	 */
	@Override
	public long getChildId(int aGroupPosition, int aChildPosition)
	{
		return aChildPosition;
	}

	@Override
	public int getChildrenCount(int aGroupPosition)
	{
		return mAccount_category.get(aGroupPosition).size();
	}

	@Override
	public View getChildView(int aGroupPosition, int aChildPosition,
			boolean aIsLastChild, View aConvertView, ViewGroup aParent)
	{
		String category = mAccount_category.get(aGroupPosition).get(aChildPosition);
		return getGenericView(category);
	}
	
	/**
	 * Builds a child row 45 times mDPI tall, for example 90 pixels at a factor of 2.0, with the
	 * category in the name view and the type view hidden. The layout params are set by hand
	 * because inflating with a null root leaves the view without them.
	 */
	public LinearLayout getGenericView(String aText)
	{
		LinearLayout ll = (LinearLayout) mActivity.getLayoutInflater().inflate(R.layout.account_expand_item, null);
		if(ll != null)
		{
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int)(LIST_CHILD_ITEM_HEIGHT*mDPI));
			ll.setLayoutParams(lp);
			TextView name = (TextView) ll.findViewById(R.id.account_name);
			if(name != null)
			{
				name.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
				name.setTextSize(CATEGORY_TEXT_SIZE);
				name.setText(aText);
				name.setTextColor(Color.BLACK);
			}
			TextView type = (TextView) ll.findViewById(R.id.account_type);
			if(type != null)
			{
				type.setVisibility(View.GONE);
			}
		}		
		return ll;
	}

	@Override
	public Object getGroup(int aGroupPosition)
	{
		return mAccount_name.get(aGroupPosition);
	}

	@Override
	public int getGroupCount()
	{
		return mAccount_name.size();
	}

	@Override
	public long getGroupId(int aGroupPosition)
	{
		return aGroupPosition;
	}

	@Override
	public View getGroupView(int aGroupPosition, boolean aIsExpanded,
			View aConvertView, ViewGroup aParent)
	{
		// Group i takes its type from the same index in the type list, so that list must be at
		// least as long as the name list.
		return getParentView(mAccount_name.get(aGroupPosition),mAccount_type.get(aGroupPosition));
	}

	@Override
	public boolean hasStableIds()
	{
		return false;
	}

	@Override
	public boolean isChildSelectable(int aGroupPosition, int aChildPosition)
	{
		return true;
	}
	
	/**
	 * Builds a group row from the same layout as a child, but 70 times mDPI tall (140 pixels at
	 * 2.0), with the name bold at size 20 and the account type shown at size 14.
	 */
	public LinearLayout getParentView(String aName, String aType)
	{
		LinearLayout ll = (LinearLayout) mActivity.getLayoutInflater().inflate(R.layout.account_expand_item, null);
		if(ll != null)
		{
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int)(LIST_ITEM_HEIGHT*mDPI));
			ll.setLayoutParams(lp);
			TextView name = (TextView) ll.findViewById(R.id.account_name);
			if(name != null)
			{
				name.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
				name.setTextSize(NAME_TEXT_SIZE);
				name.setText(aName);
				name.setTypeface(null, Typeface.BOLD);
				name.setTextColor(Color.BLACK);
			}
			
			TextView type = (TextView) ll.findViewById(R.id.account_type);
			if(type != null)
			{
				type.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
				type.setTextSize(TYPE_TEXT_SIZE);
				type.setText(aType);
				type.setTextColor(Color.BLACK);
			}
		}		
		return ll;
	}
}
