/*
 * Shows a list of cards in a RecyclerView where each row can be ticked, but the tick state lives
 * in the hosting SelectingActivity's mCheckedList rather than here. putItems turns each CardModel
 * into an EntryItem and appends a matching false flag, so item indexes and flag indexes line up.
 * Binding fills a row, loads its thumbnail on the spot and stores the adapter position as the
 * container's view id. A later click reads that id to flip the flag, redraw the checkbox and
 * notify the OnItemClickListener. The context passed in must be a SelectingActivity, because it is
 * cast to one throughout.
 */
package com.zenvetia.bcr.worldcard.interfaces.selecting;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvetia.bcr.worldcard.activities.SelectingActivity;
import com.zenvetia.bcr.worldcard.managers.ImageManager;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.outlook365.R;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class SelectingAdapter extends RecyclerView.Adapter<SelectingAdapter.ViewHolder>
{
	/**
	 * Base row model: mViewType picks the layout and the binding branch, and mPosition is the
	 * index into the activity's checked list.
	 */
	public static class Item
	{
		public int				mPosition;
		public int				mViewType;
	}
	
	/**
	 * Header row that carries only a label; its mPosition keeps the default of 0.
	 */
	public static class SectionItem extends Item
	{
		public String			mText;
		
		public SectionItem(String aText)
		{
			this.mViewType = SelectingAdapter.TYPE_SECTION;
			this.mText = aText;
		}
	}
	
	/**
	 * Card row; putItems sets mIsUnverified, and binding turns it into slanted text plus a badge.
	 */
	public static class EntryItem extends Item
	{
		public String			mCardID;
		public String			mPrimaryText;
		public String			mSecondaryText;
		public String			mTertiaryText;
		public boolean			mIsUnverified;
		
		public EntryItem(int aPosition, String aCardID, String aName, String aCompany, String aJobTitle, boolean aIsUnverified)
		{
			super();
			
			this.mPosition = aPosition;
			this.mViewType = SelectingAdapter.TYPE_ENTRY;
			this.mCardID = aCardID;
			this.mPrimaryText = aName;
			this.mSecondaryText = aCompany;
			this.mTertiaryText = aJobTitle;
			this.mIsUnverified = aIsUnverified;
		}
	}
	
	/**
	 * View type codes returned by getItemViewType and switched on in onCreateViewHolder and
	 * onBindViewHolder.
	 */
	public static final int			TYPE_ENTRY = 0;
	public static final int			TYPE_SECTION = 1;

	private Context					mContext = null;
	private List<Item>				mItems = new ArrayList<Item>();
	/**
	 * Holders with an image load in flight; LoadImageTask removes its own entry when it finishes.
	 */
	private HashMap<ViewHolder, AsyncTask>				mTaskMap = new HashMap<ViewHolder, AsyncTask>();
	private OnItemClickListener		mOnItemClickListener;
	
	/**
	 * One holder class serves both layouts. findViewById returns null for ids missing from the
	 * inflated layout, so fields the other layout lacks stay null, which is why mCheckBox and the
	 * image views are null-checked later.
	 */
	public class ViewHolder extends RecyclerView.ViewHolder
	{
		public final FrameLayout		mContainer;
		public final CheckBox			mCheckBox;

		public final FrameLayout		mFrameLayoutSelect;
		public final TextView			mTextViewText;
		public final ImageView			mImageViewProfile;
		public final TextView			mTextViewPrimaryText;
		public final TextView			mTextViewSecondaryText;
		public final TextView			mTextViewTertiaryText;
		public final ImageView			mImageViewUnverified;

		public ViewHolder(View itemView)
		{
            super(itemView);

            mContainer = (FrameLayout) itemView.findViewById(R.id.frameLayout_Container);
            mCheckBox = (CheckBox) itemView.findViewById(R.id.checkBox_Select);

            mFrameLayoutSelect = (FrameLayout) itemView.findViewById(R.id.frameLayout_Select);
            mTextViewText = (TextView) itemView.findViewById(R.id.textView_Text);
            mImageViewProfile = (ImageView) itemView.findViewById(R.id.imageView_Profile);
            mTextViewPrimaryText = (TextView) itemView.findViewById(R.id.textView_PrimaryTextLeft);
            mTextViewSecondaryText = (TextView) itemView.findViewById(R.id.textView_SecondaryText);
            mTextViewTertiaryText = (TextView) itemView.findViewById(R.id.textView_TertiaryText);
            mImageViewUnverified = (ImageView) itemView.findViewById(R.id.imageView_Unverified);
        }
    }
	
	public SelectingAdapter(Context aContext, LinkedList<CardModel> aCardList)
	{
		super();
		this.mContext = aContext;
		
		putItems(aCardList);
	}
	
	/**
	 * Replaces every row and resets every selection to unchecked. Entry i gets mPosition i, and
	 * the activity list gets one false per card, so three cards give three items and three flags
	 * with matching indexes. A card counts as unverified when mReserved2 is null or empty. The
	 * RecyclerView is not notified here.
	 */
	public void putItems(LinkedList<CardModel> aCardList)
	{
		// Both lists are cleared together so they keep the same length.
		this.mItems.clear();
		((SelectingActivity) this.mContext).mCheckedList.clear();
		for (int i=0;i<aCardList.size();i++)
		{
			CardModel card = aCardList.get(i);
			boolean unverified = (card.mReserved2 == null || card.mReserved2.isEmpty());

			this.mItems.add(new EntryItem(i, card.mID, card.mDisplayName, card.mDisplayCompany, card.mDisplayJobTitle, unverified));
			((SelectingActivity) this.mContext).mCheckedList.add(false);
		}
	}

	/**
	 * Inflates the entry or section layout for the type from getItemViewType, without attaching it
	 * to the parent, since RecyclerView adds the view itself.
	 */
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
	{
		View newView = null;
		
		switch (viewType)
		{
			case TYPE_ENTRY:
				newView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_cardholder_entry, viewGroup, false);
				break;
			case TYPE_SECTION:
				newView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_cardholder_section, viewGroup, false);
				break;
		}
		
		ViewHolder viewHolder = new ViewHolder(newView);
		
		return(viewHolder);
	}

	/**
	 * A new click listener is set on every bind, and it reads back the container id set below, so
	 * a recycled holder always reports the row it currently shows.
	 */
	@Override
	public void onBindViewHolder(ViewHolder aViewHolder, int aPosition)
	{
		aViewHolder.mContainer.setOnClickListener(
			new View.OnClickListener()
			{
				@Override
				public void onClick(View aView)
				{
					// The checkbox is looked up inside the clicked container; without one, only
					// the listener is notified.
					CheckBox checkBox = (CheckBox)aView.findViewById(R.id.checkBox_Select);
					
					if (checkBox != null)
					{
						//set the status by view id's position
						((SelectingActivity) mContext).mCheckedList.set(aView.getId(), !(((SelectingActivity) mContext).mCheckedList.get(mItems.get(aView.getId()).mPosition)));
						// The flag was just flipped at the view id and is read back through
						// mPosition; putItems makes these equal for entries, so id 2 turns flag 2
						// from false to true and the checkbox follows.
						checkBox.setChecked(((SelectingActivity) mContext).mCheckedList.get(mItems.get(aView.getId()).mPosition));
						if (checkBox.isChecked())
						{
							checkBox.setBackgroundResource(R.drawable.selector_list_entry_select_checked);
						}
						else
						{
							checkBox.setBackgroundResource(R.drawable.selector_list_entry_select_unchecked);
						}
					}

					if (mOnItemClickListener != null)
					{
						// Reports the row's type, its adapter position and its rank among rows of
						// the same type.
						mOnItemClickListener.onItemClick(aView, mItems.get(aView.getId()).mViewType, aView.getId(), positionToTypePosition(aView.getId()));
					}
				}
			});
		
		// Stores the position in the view id so the listener above can find its row when clicked.
		aViewHolder.mContainer.setId(aPosition);
		
		switch (this.mItems.get(aPosition).mViewType)
		{
			case SelectingAdapter.TYPE_SECTION:
				aViewHolder.mTextViewText.setText(((SectionItem) this.mItems.get(aPosition)).mText);
				break;
			case SelectingAdapter.TYPE_ENTRY:
				aViewHolder.mFrameLayoutSelect.setVisibility(View.VISIBLE);

				String name = ((EntryItem) this.mItems.get(aPosition)).mPrimaryText;

				if (StringUtil.isValid(name))
				{
					aViewHolder.mTextViewPrimaryText.setText(name);
				}
				else
				{
					aViewHolder.mTextViewPrimaryText.setText(R.string.Com_NoName);
				}

				aViewHolder.mTextViewSecondaryText.setText(((EntryItem) this.mItems.get(aPosition)).mSecondaryText);
				aViewHolder.mTextViewTertiaryText.setText(((EntryItem) this.mItems.get(aPosition)).mTertiaryText);

				// Every style is reset to plain before the unverified check, because a recycled
				// holder may still carry the slant of an earlier unverified row.
				aViewHolder.mTextViewPrimaryText.setTypeface(null, Typeface.NORMAL);
				aViewHolder.mTextViewPrimaryText.getPaint().setFakeBoldText(false);
				aViewHolder.mTextViewPrimaryText.getPaint().setTextSkewX(0f);
				aViewHolder.mTextViewSecondaryText.setTypeface(null, Typeface.NORMAL);
				aViewHolder.mTextViewSecondaryText.getPaint().setFakeBoldText(false);
				aViewHolder.mTextViewSecondaryText.getPaint().setTextSkewX(0f);
				aViewHolder.mTextViewTertiaryText.setTypeface(null, Typeface.NORMAL);
				aViewHolder.mTextViewTertiaryText.getPaint().setFakeBoldText(false);
				aViewHolder.mTextViewTertiaryText.getPaint().setTextSkewX(0f);

				aViewHolder.mImageViewUnverified.setVisibility(View.GONE);

				// Unverified rows get a negative skew on all three lines, which slants the text
				// like italics, plus a visible badge.
				if (((EntryItem) this.mItems.get(aPosition)).mIsUnverified)
				{
					aViewHolder.mTextViewPrimaryText.getPaint().setTextSkewX(-0.25f);
					aViewHolder.mTextViewSecondaryText.getPaint().setTextSkewX(-0.25f);
					aViewHolder.mTextViewTertiaryText.getPaint().setTextSkewX(-0.25f);

					aViewHolder.mImageViewUnverified.setVisibility(View.VISIBLE);
				}

				// The thumbnail loads on the calling thread during binding; a null result,
				// including one after a caught OutOfMemoryError, shows the bg_no_card placeholder
				// instead.
				Bitmap cardImage = loadBitmap(aPosition);

				if (cardImage == null)
				{
					aViewHolder.mImageViewProfile.setImageDrawable(ContextCompat.getDrawable(this.mContext, R.drawable.bg_no_card));
				}
				else
				{
					aViewHolder.mImageViewProfile.setImageBitmap(cardImage);
				}
				
				// Checkbox state and background come from the activity's list, so a row that is
				// scrolled back into view shows the tick it had.
				if (aViewHolder.mCheckBox != null)
				{
					aViewHolder.mCheckBox.setChecked(((SelectingActivity) this.mContext).mCheckedList.get(mItems.get(aPosition).mPosition));
					if (((SelectingActivity) this.mContext).mCheckedList.get(mItems.get(aPosition).mPosition))
					{
						aViewHolder.mCheckBox.setBackgroundResource(R.drawable.selector_list_entry_select_checked);
					}
					else
					{
						aViewHolder.mCheckBox.setBackgroundResource(R.drawable.selector_list_entry_select_unchecked);
					}
				}
        		break;
		}
	}
	
	@Override
	public int getItemViewType(int aPosition)
	{
		return(this.mItems.get(aPosition).mViewType);
	}

	@Override
	public int getItemCount()
	{
		return(this.mItems.size());
	}
	
	/**
	 * Drops the bitmap and hides the badge when a row leaves the screen, so the next bind starts
	 * without the old image.
	 */
	@Override
	public void onViewRecycled(ViewHolder aViewHolder)
	{
		super.onViewRecycled(aViewHolder);
		
		if (aViewHolder.mImageViewProfile != null)
		{
			aViewHolder.mImageViewProfile.setImageDrawable(null);
			aViewHolder.mImageViewProfile.setImageBitmap(null);
		}
		
		if (aViewHolder.mImageViewUnverified != null)
		{
			aViewHolder.mImageViewUnverified.setVisibility(View.GONE);
		}
	}

	/**
	 * Counts the items whose view type matches, from index 0 through aPosition, starting at -1,
	 * which gives a zero-based rank within that type. With types section, entry, entry, section,
	 * entry and aPosition 4, the entries at 1, 2 and 4 match, so the result is 2. The cost grows
	 * linearly with the position.
	 */
	public int positionToTypePosition(int aPosition)
	{
		int sectionID = this.mItems.get(aPosition).mViewType;
		int typePosition = -1;

		for (int i=0; i <= aPosition;i++)
		{
			if (sectionID == this.mItems.get(i).mViewType)
			{
				typePosition++;
			}
		}
		
		return (typePosition);
	}

    /**
     * Works only for entry positions, since it casts the item to EntryItem; an OutOfMemoryError is
     * caught and logged, and null is returned.
     */
    private Bitmap loadBitmap(int aPosition)
	{
		Bitmap bitmap = null;

		try
		{
			bitmap = ImageManager.loadThumbnailForLayout(this.mContext, ((EntryItem) this.mItems.get(aPosition)).mCardID);
		}
		catch (OutOfMemoryError oom)
		{
			oom.printStackTrace();
		}
        
        return(bitmap);
    }

	/**
	 * Loads a row's thumbnail off the UI thread: doInBackground runs loadBitmap, then
	 * onPostExecute runs on the UI thread, sets a non-null bitmap and clears the holder's entry in
	 * mTaskMap.
	 */
	class LoadImageTask extends AsyncTask<Void, Void, Bitmap>
	{
		private ViewHolder		mViewHolder = null;
		private int				mPosition = 0;
		private int				mWidth = 0;
		private int				mHeight = 0;
		
		public LoadImageTask(ViewHolder aViewHolder, int aPosition)
		{
			this.mViewHolder = aViewHolder;
			this.mPosition = aPosition;
			this.mWidth = aViewHolder.mImageViewProfile.getLayoutParams().width;
			this.mHeight = mViewHolder.mImageViewProfile.getLayoutParams().height;
		}
		
		@Override
		protected Bitmap doInBackground(Void... aParams)
		{
			Bitmap bitmap = loadBitmap(this.mPosition);
			
			return(bitmap);
		}

		@Override
        protected void onPostExecute(Bitmap aBitmap)
        {
			// A null bitmap leaves whatever image the view already shows.
			if (aBitmap != null)
			{
				this.mViewHolder.mImageViewProfile.setImageBitmap(aBitmap);
			}
			
			mTaskMap.remove(this.mViewHolder);
		}
	}

	public void setOnItemClickListener(OnItemClickListener aOnItemClickListener)
	{
		this.mOnItemClickListener = aOnItemClickListener;
	}
	
	/**
	 * Row click callback: aID is the adapter position stored in the view id, and aTypePosition is
	 * the rank from positionToTypePosition.
	 */
	public interface OnItemClickListener
	{
		public void onItemClick(View aView, int aType, int aID, int aTypePosition);
		public boolean onItemLongClick(View aView, int aType, int aID, int aTypePosition);
	}
}
