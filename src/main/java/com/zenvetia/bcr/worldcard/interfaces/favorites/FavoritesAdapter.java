/*
 * Shows a card list as RecyclerView rows. A LinkedList of CardModel becomes entry rows plus one
 * closing row, and each row type gets its own layout and binding. An entry's action button looks
 * the card up again and starts its preferred phone, SMS, email or map action. A long press on that
 * button opens a PopupSheet to change the preference and asks MainActivity to reload. Taps on a
 * row go to the listener from setOnItemClickListener, with the row's index among rows of its type,
 * and later binds close the sheet once its card no longer passes the existence checks.
 */
package com.zenvetia.bcr.worldcard.interfaces.favorites;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvetia.bcr.worldcard.activities.MainActivity;
import com.zenvetia.bcr.worldcard.interfaces.normals.sheets.PopupSheet;
import com.zenvetia.bcr.worldcard.managers.ActionManager;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.managers.ImageManager;
import com.zenvetia.bcr.worldcard.managers.database.Card;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.outlook365.R;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import com.zenvetia.bcr.worldcard.defs.CardFieldDefs;

/**
 * Rows are held as Item objects whose mViewType drives getItemViewType, the layout picked in
 * onCreateViewHolder and the binding branch in onBindViewHolder.
 */
public class FavoritesAdapter extends RecyclerView.Adapter<FavoritesAdapter.ViewHolder> {

    private static final String	TAG = "CardHolderAdapter";

    //***** CONST *****//
    public static final int TYPE_ENTRY = 0;
    /**
     * These values serve both as RecyclerView view types and as Item.mViewType; they must stay
     * distinct because onCreateViewHolder switches on them as case labels.
     */
    public static final int TYPE_SECTION = 1;
    public static final int TYPE_SECTION_END = 2;

    //***** VARIABLE *****//
    private List<Item> mItems = new ArrayList<Item>();

    /**
     * Only the latest sheet is kept: each long press on an action button replaces this reference,
     * and later binds dismiss it through this field.
     */
    private PopupSheet mPopupSheet;
    /**
     * Keyed by holder; a LoadImageTask removes its own holder's entry once its result has been
     * applied.
     */
    private HashMap<ViewHolder, AsyncTask> mTaskMap = new HashMap<ViewHolder, AsyncTask>();

    //***** Deal with button's action *****//
    private String mCardID;

    //***** REFERENCE ****//
    private Context mContext;

    /**
     * Both callbacks receive the row's view type, its adapter position and its index among rows of
     * the same type, as computed by positionToTypePosition.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, final int aViewType, final int aPosition, final int aTypePosition);
        boolean onItemLongClick(View view, final int aViewType, final int aPosition, final int aTypePosition);
    }

    /**
     * {@link #mOnItemClickListener} is the interface for the call back.
     */
    private OnItemClickListener mOnItemClickListener;

    /**
     * Base row; subclasses set mViewType in their constructors, so every row's type is fixed when
     * it is created.
     */
    public static class Item {
        public int mViewType;
    }

    /**
     * Header row whose only bound value is mText; sortItems never creates one, so these rows can
     * only arrive through setItems.
     */
    public static class SectionItem extends Item {

        public String mText;

        public SectionItem(String aText) {
            mViewType = TYPE_SECTION;
            mText = aText;
        }
    }

    /**
     * Entry row holding display strings copied from a CardModel; mPrefAction picks both the action
     * icon and what the action button does (0 does nothing, 1 to 4 as in the button's switch).
     */
    public static class EntryItem extends Item {

        public String mCardID;
        public String mPrimaryText;
        public String mSecondaryText;
        public String mTertiaryText;
        public int mPrefAction;
        /**
         * True when the card's mReserved2 was null or empty; binding then slants the three texts
         * and shows the unverified icon.
         */
        public boolean mIsUnverified;

        public EntryItem(final String aCardID, final String aName, final String aCompany, final String aJobTitle,
                         final int aPrefAction, final boolean aIsUnverified) {
            mViewType = TYPE_ENTRY;
            mCardID = aCardID;
            mPrimaryText = aName;
            mSecondaryText = aCompany;
            mTertiaryText = aJobTitle;
            mPrefAction = aPrefAction;
            mIsUnverified = aIsUnverified;
        }
    }

    /**
     * Closing row that sortItems appends once after all entries; it has no binding branch, so only
     * its layout and the container's click listeners apply.
     */
    public static class EndSectionItem extends Item {

        public EndSectionItem() {
            mViewType = FavoritesAdapter.TYPE_SECTION_END;
        }
    }

    /**
     * Starts with an empty list; rows are supplied later through setItems.
     */
    public FavoritesAdapter(final Context aContext) {
        mContext = aContext;
    }

    /**
     * A null list makes sortItems return null, which setItems treats as "clear", so the adapter
     * starts empty.
     */
    public FavoritesAdapter(final Context aContext, final LinkedList<CardModel> aCardList) {
        mContext = aContext;
        final List<Item> items = sortItems(aCardList);
        setItems(items);
    }

    /**
     * Copies into the adapter's own list, so later changes to the passed list are not seen; null
     * clears all rows, and notifyDataSetChanged redraws every row.
     */
    public void setItems(final List<Item> newArticles) {
        if (mItems != null) {
            mItems.clear();
            if (newArticles != null) {
                mItems.addAll(newArticles);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Keeps the input order rather than sorting: for cards A and B it returns [Entry(A), Entry(B),
     * EndSection]. An empty list yields just the closing row, and null yields null.
     */
    public List<Item> sortItems(final LinkedList<CardModel> aCardList) {

        if (null == aCardList) {
            return null;
        }

        final List<Item> items = new ArrayList<>();

        for (final CardModel cardModel : aCardList) {

            // A card with mReserved2 null or "" is marked unverified; any non-empty value counts
            // as verified.
            boolean isUnverified = ( (cardModel.mReserved2 == null) || (cardModel.mReserved2.isEmpty())) ? true : false;
            items.add(new EntryItem(cardModel.mID, cardModel.mDisplayName, cardModel.mDisplayCompany, cardModel.mDisplayJobTitle,
                    cardModel.mPrefAction, isUnverified));
        }
        // Always appended last, so a non-null result never ends with an entry row.
        items.add(new EndSectionItem());
        return items;
    }

    /**
     * Indexes mItems directly; a position outside 0..getItemCount()-1 throws
     * IndexOutOfBoundsException.
     */
    public Item getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int viewType) {

        final View view;
        // Each of the three known types inflates its own layout without attaching it, since
        // RecyclerView attaches the row itself; any other type leaves view null.
        switch (viewType) {
            case TYPE_ENTRY:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_cardholder_entry, viewGroup, false);
                break;
            case TYPE_SECTION:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_cardholder_section, viewGroup, false);
                break;
            case TYPE_SECTION_END:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_cardholder_section_end, viewGroup, false);
                break;
            default:
                view = null;
                break;
        }

        return new ViewHolder(view);
    }

    /**
     * Listeners are recreated on every bind and capture this bind's position, which they later use
     * to read mItems. Every row gets the container listeners, but only entry rows get the
     * action-button listeners.
     */
    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {

        //***** OnClickListener *****//
        viewHolder.mContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(view, mItems.get(position).mViewType, position, positionToTypePosition(position));
                }
            }
        });

        //***** OnLongClickListener *****//
        viewHolder.mContainer.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (mOnItemClickListener != null) {
                    return mOnItemClickListener.onItemLongClick(view, mItems.get(position).mViewType, position, positionToTypePosition(position));
                }
                // With no listener the long press returns false, so it is not consumed.
                return false;
            }
        });

        //***** Each type has its own binding *****//
        switch (mItems.get(position).mViewType) {
            // Section rows only need their text; the holder's entry views are not touched.
            case TYPE_SECTION:
                viewHolder.mTextViewText.setText(((SectionItem) mItems.get(position)).mText);
                break;

            // An entry row is tinted as selected only when the card viewer layout exists and the
            // row's card id equals MainActivity.mSelectedFavoriteCardID; otherwise it is painted
            // white.
            case TYPE_ENTRY:

                //***** Set background color *****//
                if (MainActivity.mIsCardViewerLayoutExist &&
                            ((EntryItem) mItems.get(position)).mCardID.equals(MainActivity.mSelectedFavoriteCardID)) {
                    viewHolder.mContainer.setBackgroundColor(mContext.getResources().getColor(R.color.background_ListView_Item_Selected));
                } else {
                    viewHolder.mContainer.setBackgroundColor(mContext.getResources().getColor(com.zenvetia.tipsmanager.R.color.white));
                }

                //***** Primary text *****//
                String primaryText = ((EntryItem) mItems.get(position)).mPrimaryText;
                // StringUtil.isValid decides the fallback: when it rejects the name, the row shows
                // the Com_NoName string instead.
                if ( StringUtil.isValid(primaryText) ) {
                    viewHolder.mTextViewPrimaryText.setText(primaryText);
                } else {
                    viewHolder.mTextViewPrimaryText.setText(R.string.Com_NoName);
                }
                viewHolder.mTextViewSecondaryText.setText(((EntryItem) mItems.get(position)).mSecondaryText);
                viewHolder.mTextViewTertiaryText.setText(((EntryItem) mItems.get(position)).mTertiaryText);

                //***** Reset bold text *****//
                viewHolder.mTextViewPrimaryText.setTypeface(null, Typeface.NORMAL);
                // Holders are reused across rows, so typeface, fake bold and skew are reset first;
                // otherwise a row bound after an unverified one would keep its slant.
                viewHolder.mTextViewPrimaryText.getPaint().setFakeBoldText(false);
                viewHolder.mTextViewSecondaryText.setTypeface(null, Typeface.NORMAL);
                viewHolder.mTextViewSecondaryText.getPaint().setFakeBoldText(false);
                viewHolder.mTextViewTertiaryText.setTypeface(null, Typeface.NORMAL);
                viewHolder.mTextViewTertiaryText.getPaint().setFakeBoldText(false);
                viewHolder.mTextViewPrimaryText.getPaint().setTextSkewX(0f);
                viewHolder.mTextViewSecondaryText.getPaint().setTextSkewX(0f);
                viewHolder.mTextViewTertiaryText.getPaint().setTextSkewX(0f);

                //***** Unverified icon*****//
                viewHolder.mImageViewUnverified.setVisibility(View.GONE);
                // A skew of -0.25 slants the glyphs to the right, like italics, marking all three
                // lines of an unverified card together with its icon.
                if ( (((EntryItem) mItems.get(position)).mIsUnverified) ) {
                    viewHolder.mTextViewPrimaryText.getPaint().setTextSkewX(-0.25f);
                    viewHolder.mTextViewSecondaryText.getPaint().setTextSkewX(-0.25f);
                    viewHolder.mTextViewTertiaryText.getPaint().setTextSkewX(-0.25f);
                    viewHolder.mImageViewUnverified.setVisibility(View.VISIBLE);
                }

                //***** Set image *****//
                Bitmap bitmap = loadBitmap(position);
                // loadBitmap returns null both when no thumbnail is found and after an
                // OutOfMemoryError, and either way the placeholder bg_no_card is shown.
                if (null == bitmap) {
                    viewHolder.mImageViewProfile.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.bg_no_card));
                } else {
                    viewHolder.mImageViewProfile.setImageBitmap(bitmap);
                }

                //***** Action icon *****//
                viewHolder.mImageViewActionIcon.setImageResource(CardModelManager.getActionResourceID(((EntryItem)mItems.get(position)).mPrefAction));

                //***** Action button *****//
                viewHolder.mImageViewActionButton.setVisibility(View.VISIBLE);
                // Only the first row's button gets the tips id; every other row keeps
                // frameLayout_ActionButton, the id the ViewHolder used to find it.
                if (position == 0) {
                    viewHolder.mImageViewActionButton.setId(R.id.tips_favoritesholder_action_button);
                } else {
                    viewHolder.mImageViewActionButton.setId(R.id.frameLayout_ActionButton);
                }
                viewHolder.mImageViewActionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        int featureOrder = ((EntryItem) mItems.get(position)).mPrefAction;
                        // A preference of 0 means no action is set, so the tap does nothing.
                        if (featureOrder == 0) {
                            return;
                        }

                        // The card is checked and then reloaded at tap time rather than read from
                        // the row, so a deleted card ends the tap silently.
                        if (!Card.queryCardExist(((EntryItem) mItems.get(position)).mCardID, 1)) {
                            return;
                        }

                        CardModel cardModel = Card.queryCompletedCard(mContext, ((EntryItem) mItems.get(position)).mCardID);
                        if ( (null == cardModel) ) {
                            return;
                        }
                        // the query pads the OL365 slots with empty fields; they go, as on the save paths
                        CardModelManager.filterEmptyOrDuplicateFields(cardModel.mNormalizedFields);

                        // 1: phone, 2: SMS, 3: email, 4: address
                        switch (featureOrder) {
                            case 1:
                                // For a call, the first PHONE field left after filtering is
                                // dialed, and the card's last action is recorded as 1 before the
                                // intent starts.
                                if (cardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.PHONE).size() > 0) {
                                    Card.updateLastAction(((EntryItem) mItems.get(position)).mCardID, featureOrder);
                                    ActionManager.doActionIntentPhone(mContext, cardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.PHONE).get(0).mValue);
                                } else {
                                    Toast.makeText(mContext, R.string.Tip_NoPhone, Toast.LENGTH_LONG).show();
                                }
                                break;
                            case 2:
                                if (cardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.PHONE).size() > 0) {
                                    // SMS needs at least one phone field and then asks Card for a
                                    // value by those field ids in priority order. An invalid
                                    // result shows the same no-phone tip as having no phone field
                                    // at all.
                                    String smsPhoneNumberSysFieldID = Card.queryActionFieldValuesByPriority(
                                            mContext, ((EntryItem) mItems.get(position)).mCardID, 2, 601, 602, 603, 604, 605);
                                    if (StringUtil.isValid(smsPhoneNumberSysFieldID)) {
                                        Card.updateLastAction(((EntryItem) mItems.get(position)).mCardID, featureOrder);
                                        ActionManager.doActionIntentSMS(mContext, smsPhoneNumberSysFieldID);
                                    } else {
                                        Toast.makeText(mContext, R.string.Tip_NoPhone, Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    Toast.makeText(mContext, R.string.Tip_NoPhone, Toast.LENGTH_LONG).show();
                                }
                                break;
                            case 3:
                                if (cardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.EMAIL).size() > 0) {
                                    Card.updateLastAction(((EntryItem) mItems.get(position)).mCardID, featureOrder);
                                    ActionManager.doActionIntentEmail(mContext, cardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.EMAIL).get(0).mValue);
                                } else {
                                    Toast.makeText(mContext, R.string.Tip_NoEmail, Toast.LENGTH_LONG).show();
                                }
                                break;
                            case 4:
                                // For a map search, the first ADDRESS field's structured mData,
                                // not its mValue, is converted by getMapSearchableAddress before
                                // the intent starts.
                                if (cardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ADDRESS).size() > 0) {
                                    Card.updateLastAction(((EntryItem) mItems.get(position)).mCardID, featureOrder);
                                    ActionManager.doActionIntentAddress(mContext,
                                            CardModelManager.getMapSearchableAddress(cardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ADDRESS).get(0).mData));
                                } else {
                                    Toast.makeText(mContext, R.string.Tip_NoAddress, Toast.LENGTH_LONG).show();
                                }
                                break;
                        }
                    }
                });

                //***** Assign a long click listener to action button *****//
                viewHolder.mImageViewActionButton.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        // Stored in the field rather than captured, because the popup's click
                        // handler and the dismiss checks at the end of each bind both read it
                        // later.
                        mCardID = ((EntryItem) mItems.get(position)).mCardID;
                        // The four icons are listed in action order 1 to 4, so popup item k stands
                        // for action k+1.
                        mPopupSheet = new PopupSheet(mContext, FavoritesFragment.mLayoutInflater,
                                new int[]{CardModelManager.getActionResourceID(1),
                                        CardModelManager.getActionResourceID(2),
                                        CardModelManager.getActionResourceID(3),
                                        CardModelManager.getActionResourceID(4)
                                },
                                new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick( AdapterView<?> parent, View view, int clickItemPosition, long id) {

                                        if ( Card.queryCardExist(mCardID, 1) ) {

                                            // Maps popup index to preference: index 0 stores 1
                                            // (phone), index 3 stores 4 (address); other indexes
                                            // change nothing.
                                            switch (clickItemPosition) {
                                                case 0:
                                                    Card.updateFavoritePref(mCardID, 1);
                                                    break;

                                                case 1:
                                                    Card.updateFavoritePref(mCardID, 2);
                                                    break;

                                                case 2:
                                                    Card.updateFavoritePref(mCardID, 3);
                                                    break;

                                                case 3:
                                                    Card.updateFavoritePref(mCardID, 4);
                                                    break;
                                            }

                                            // The flag is set before reloading so that a second
                                            // choice made while a reload is still running does not
                                            // start another one.
                                            if ( !MainActivity.mIsReloading ) {
                                                MainActivity.mIsReloading = true;
                                                ((MainActivity) mContext).reloadCardHolders(true, false, true, false);
                                            }
                                        }

                                        // The sheet is closed after any choice, even when the card
                                        // was gone and nothing was saved.
                                        if ( !(null == mPopupSheet) && mPopupSheet.isShowing() ) {
                                            mPopupSheet.dismiss();
                                        }
                                    }
                                });

                        mPopupSheet.show(view);
                        // Returning true consumes the long press, so no click follows it.
                        return true;
                    }
                });
                break;
        }

        //***** Popup sheet dismiss *****//
        if ( !(null == mCardID) && (mCardID.length() > 0) ) {
            // Runs on every bind: if the card whose sheet was opened fails the first existence
            // check, the pending id is cleared and the sheet closed.
            if ( !Card.queryCardExist(mCardID, 1) ) {
                mCardID = "";
                if ( !(null == mPopupSheet) ) {
                    mPopupSheet.dismiss();
                }
            }
        }

        if ( !(null == mCardID) && (mCardID.length() > 0) ) {
            // Same cleanup for the second kind of check; it only runs when the first check left
            // mCardID set.
            if ( !Card.queryCardExist(mCardID, 2) ) {
                mCardID = "";
                if ( !(null == mPopupSheet) ) {
                    mPopupSheet.dismiss();
                }
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The value returned here is the viewType that onCreateViewHolder receives.
        return mItems.get(position).mViewType;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        super.onViewRecycled(holder);

        // Clears images from a holder leaving the screen so the next row bound to it does not
        // briefly show the old thumbnail.
        if (holder.mImageViewProfile != null) {
            holder.mImageViewProfile.setImageDrawable(null);
            holder.mImageViewProfile.setImageBitmap(null);
        }
        if (holder.mImageViewUnverified != null) {
            holder.mImageViewUnverified.setImageDrawable(null);
            holder.mImageViewUnverified.setImageBitmap(null);
        }
    }

    /**
     * Counts rows of the same type up to and including aPosition, then subtracts one. For [Entry,
     * Entry, EndSection], position 1 gives 1 and position 2 gives 0.
     */
    public int positionToTypePosition(final int aPosition) {

        int typePosition = -1;
        int viewType = mItems.get(aPosition).mViewType;

        // The loop is inclusive so the row itself is counted; starting from -1 makes the result
        // zero-based.
        for (int i = 0; i <= aPosition; ++i) {
            if (viewType == mItems.get(i).mViewType) {
                ++typePosition;
            }
        }

        return typePosition;
    }

    /**
     * Try to load this bitmap from the disk.
     */
    private Bitmap loadBitmap(int aPosition) {
        // Reads the thumbnail synchronously on whichever thread calls this, whether the bind on
        // the main thread or LoadImageTask's worker.
        Bitmap bitmap = null;
        try {
            bitmap = ImageManager.loadThumbnailForLayout(mContext, ((EntryItem) mItems.get(aPosition)).mCardID);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Loads a row's thumbnail off the main thread and applies it to the holder given at
     * construction.
     */
    class LoadImageTask extends AsyncTask<Void, Void, Bitmap> {

        private ViewHolder mViewHolder = null;
        private int mPosition = 0;
        private int mWidth = 0;
        private int mHeight = 0;

        public LoadImageTask(final ViewHolder aViewHolder, final int aPosition) {
            mViewHolder = aViewHolder;
            mPosition = aPosition;
            // Reads the profile image's layout params, so the holder's views must already be
            // inflated when the task is created.
            mWidth = aViewHolder.mImageViewProfile.getLayoutParams().width;
            mHeight = mViewHolder.mImageViewProfile.getLayoutParams().height;
        }

        @Override
        protected Bitmap doInBackground(Void... aParams) {
            return loadBitmap(mPosition);
        }

        @Override
        protected void onPostExecute(final Bitmap aBitmap) {
            // A null result keeps whatever image the holder already shows, and the map entry is
            // removed in both cases.
            if (aBitmap != null) {
                mViewHolder.mImageViewProfile.setImageBitmap(aBitmap);
            }
            mTaskMap.remove(mViewHolder);
        }
    }


    /**
     * One holder class serves all three layouts: findViewById returns null for any id the inflated
     * layout does not contain, which is why onViewRecycled checks its images for null.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public final FrameLayout mContainer;
        //***** Section *****//
        public final TextView mTextViewText;
        //***** Entry *****//
        public final ImageView mImageViewProfile;
        public final TextView mTextViewPrimaryText;
        public final TextView mTextViewSecondaryText;
        public final TextView mTextViewTertiaryText;
        public final ImageView mImageViewActionIcon;
        public final FrameLayout mImageViewActionButton;
        public final ImageView mImageViewUnverified;

        public ViewHolder(View itemView) {
            super(itemView);

            // The row-click listeners are set on this container for every row type, so each of the
            // three layouts needs a view with this id.
            mContainer = (FrameLayout) itemView.findViewById(R.id.frameLayout_Container);
            //***** Section *****//
            mTextViewText = (TextView) itemView.findViewById(R.id.textView_Text);
            //***** Entry *****//
            mImageViewProfile = (ImageView) itemView.findViewById(R.id.imageView_Profile);
            mTextViewPrimaryText = (TextView) itemView.findViewById(R.id.textView_PrimaryTextLeft);
            mTextViewSecondaryText = (TextView) itemView.findViewById(R.id.textView_SecondaryText);
            mTextViewTertiaryText = (TextView) itemView.findViewById(R.id.textView_TertiaryText);
            mImageViewActionIcon = (ImageView) itemView.findViewById(R.id.imageView_ActionIcon);
            mImageViewActionButton = (FrameLayout) itemView.findViewById(R.id.frameLayout_ActionButton);
            mImageViewUnverified = (ImageView) itemView.findViewById(R.id.imageView_Unverified);
        }
    }

    /**
     * Replaces any earlier listener; passing null makes row taps do nothing and row long presses
     * go unconsumed.
     */
    public void setOnItemClickListener(final OnItemClickListener aOnItemClickListener) {
        mOnItemClickListener = aOnItemClickListener;
    }
}
