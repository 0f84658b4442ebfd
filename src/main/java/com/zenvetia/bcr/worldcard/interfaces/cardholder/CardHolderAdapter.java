/*
 * Turns a list of card models into a flat list of section headers, card entries and one closing
 * item, and shows that list in a RecyclerView. A caller builds the list with sortItems, which
 * groups consecutive cards by index letter or by creation or modification date but does not
 * reorder them. The caller then hands the list to setItems, which replaces the adapter's contents
 * and refreshes the view. onCreateViewHolder and onBindViewHolder pick a layout and fill it
 * according to each item's mViewType, loading the entry thumbnail through loadBitmap. Taps and
 * long presses on entries go to the registered OnItemClickListener with both the list position and
 * the position among items of the same type.
 */
package com.zenvetia.bcr.worldcard.interfaces.cardholder;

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

import com.zenvetia.bcr.worldcard.activities.MainActivity;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.ImageManager;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.outlook365.R;
import com.zenvetia.bcr.worldcard.utilities.DateTimeUtil;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;
import com.zenvetia.phonetic.JNISDK_PHONETIC;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

public class CardHolderAdapter extends RecyclerView.Adapter<CardHolderAdapter.ViewHolder> {

    /**
     * View-type codes stored in each Item's mViewType; getItemViewType returns them and
     * onCreateViewHolder maps each one to its own layout.
     */
    public static final int TYPE_ENTRY = 0;
    public static final int TYPE_SECTION = 1;
    public static final int TYPE_SECTION_END = 2;

    /**
     * Backing list for every position the RecyclerView asks about; setItems clears and refills
     * this same instance rather than replacing it.
     */
    private List<Item> mItems = new ArrayList<Item>();
    /**
     * Holders mapped to a pending LoadImageTask; a task removes its holder's entry when it
     * finishes in onPostExecute.
     */
    private HashMap<ViewHolder, AsyncTask> mTaskMap = new HashMap<ViewHolder, AsyncTask>();
    private OnItemClickListener mOnItemClickListener;
    private Context mContext = null;

    /**
     * Base row type. Subclasses only set mViewType in their constructors, and onBindViewHolder
     * casts by that value, so a subclass's type code must match its class.
     */
    public static class Item {
        public int mViewType;
    }

    public static class SectionItem extends Item {
        public String mText;

        public SectionItem(String aText) {
            mViewType = TYPE_SECTION;
            mText = aText;
        }
    }

    /**
     * One card row. mLetter holds the section label the entry was placed under, and mIsUnverified
     * makes the row draw slanted text with the unverified icon.
     */
    public static class EntryItem extends Item {
        public String mCardID;
        public String mPrimaryText;
        public String mSecondaryText;
        public String mTertiaryText;
        public String mLetter;
        public boolean mIsUnverified;

        public EntryItem(String aCardID, String aText1, String aText2, String aText3, String aLetter, boolean aIsUnverified) {
            mViewType = TYPE_ENTRY;
            mCardID = aCardID;
            mPrimaryText = aText1;
            mSecondaryText = aText2;
            mTertiaryText = aText3;
            mLetter = aLetter;
            mIsUnverified = aIsUnverified;
        }
    }

    /**
     * Closing row that sortItems appends last; it is inflated with its own layout and binds no
     * data.
     */
    public static class EndSectionItem extends Item {

        public EndSectionItem() {
            mViewType = TYPE_SECTION_END;
        }
    }

    /**
     * Shared by all three row types. findViewById returns null for ids the inflated layout lacks,
     * so some fields may be null, which is why onViewRecycled checks them.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public final FrameLayout mContainer;
        public final TextView mTextViewText;
        public final ImageView mImageViewProfile;
        public final TextView mTextViewPrimaryText;
        public final TextView mTextViewSecondaryText;
        public final TextView mTextViewTertiaryText;
        public final ImageView mImageViewUnverified;
        public final View mViewMarginForIndexer;

        public ViewHolder(View view) {
            super(view);

            mContainer = (FrameLayout)view.findViewById(R.id.frameLayout_Container);
            mTextViewText = (TextView)view.findViewById(R.id.textView_Text);

            mImageViewProfile = (ImageView)view.findViewById(R.id.imageView_Profile);
            mTextViewPrimaryText = (TextView)view.findViewById(R.id.textView_PrimaryTextLeft);
            mTextViewSecondaryText = (TextView)view.findViewById(R.id.textView_SecondaryText);
            mTextViewTertiaryText = (TextView)view.findViewById(R.id.textView_TertiaryText);
            mImageViewUnverified = (ImageView)view.findViewById(R.id.imageView_Unverified);
            mViewMarginForIndexer = view.findViewById(R.id.view_MarginForIndexer);
        }
    }

    /**
     * Loads a row's thumbnail off the main thread. doInBackground calls loadBitmap, and
     * onPostExecute, back on the main thread, sets the image only when one was found and then
     * drops the holder from mTaskMap.
     */
    class LoadImageTask extends AsyncTask<Void, Void, Bitmap> {

        private ViewHolder mViewHolder = null;
        private int mPosition = 0;
        private int mWidth = 0;
        private int mHeight = 0;

        public LoadImageTask(ViewHolder aViewHolder, int aPosition) {
            mViewHolder = aViewHolder;
            mPosition = aPosition;
            // Layout params are read at construction, so the holder passed in needs its profile
            // image view present.
            mWidth = mViewHolder.mImageViewProfile.getLayoutParams().width;
            mHeight = mViewHolder.mImageViewProfile.getLayoutParams().height;
        }

        @Override
        protected Bitmap doInBackground(Void... aParams) {

            return loadBitmap(mPosition);
        }

        @Override
        protected void onPostExecute(Bitmap aBitmap) {

            if (aBitmap != null)
                mViewHolder.mImageViewProfile.setImageBitmap(aBitmap);

            mTaskMap.remove(mViewHolder);
        }
    }

    public CardHolderAdapter(Context aContext) {
        mContext = aContext;
    }

    /**
     * Builds the row list from cards the caller has already sorted. A SectionItem is emitted each
     * time the group label differs from the previous card's, then one EntryItem per card, and an
     * EndSectionItem closes the list. Sort fields 0 and 1 group by index letter, and 4 and 5 group
     * by created or modified date. Any other value, or a non-positive value for today's time,
     * yields only the closing item. A null list returns null rather than an empty list.
     */
    public List<Item> sortItems(LinkedList<CardModel> aCardList) {

        List<Item> items = null;

        if (aCardList == null)
            return items;

        // Holds the list's monitor while iterating, so other code that locks the same list can't
        // change it mid-loop; the loop also writes back into the models.
        synchronized (aCardList) {

            // Starts as the empty string, so the first card opens a section unless its own label
            // is empty too.
            String previousLetter = "";
            items = new ArrayList<Item>();
            int sortField = AppPreferenceManager.getSortField(mContext);
            int indexMode = CardModelManager.getSortLangFromIndexMode(mContext);

            if (sortField == 0 || sortField == 1) {
                for (CardModel cardModel : aCardList) {
                    boolean unverified = !StringUtil.isValid(cardModel.mReserved2);
                    String letter;
                    // A missing index letter is grouped under "#" and is also written back to the
                    // model, so the comparators, which sort "#" last, see it too.
                    if (cardModel.mLetter == null || cardModel.mLetter.length() <= 0) {
                        letter = "#";
                        cardModel.mLetter = "#";
                    } else {
                        // indexMode selects how the label is derived; apart from modes 2 and 5,
                        // every mode just upper-cases the stored letter.
                        switch (indexMode) {
                            case 1:
                            case 3:
                                letter = cardModel.mLetter.toUpperCase();
                                break;
                            case 2: {
                                char firstChar = cardModel.mLetter.charAt(0);

                                // Hiragana letters are grouped by the index of their phonetic reading
                                if (firstChar >= '\u3041' && firstChar <= '\u3093') {

                                    // Output buffer for the phonetic lookup; it is turned into a
                                    // String and trimmed, and only its first character is used.
                                    char[] phoneticBuffer = new char[1025];

                                    char[] ch = new char[1];
                                    ch[0] = cardModel.mLetter.charAt(0);
                                    // The native lookup takes the single first character and the
                                    // app's data directory path with a trailing separator as
                                    // bytes; a result of 1 is treated as success.
                                    int res = JNISDK_PHONETIC.JPFindVoice(ch, phoneticBuffer, (mContext.getApplicationInfo().dataDir + File.separator).getBytes(),
                                            (byte) 0);
                                    if (res == 1) {
                                        String phonetic = String.valueOf(phoneticBuffer).trim();
                                        if (phonetic != null && phonetic.length() > 0) {
                                            // On success the label is the hiragana index of the
                                            // reading's first character, and this break leaves the
                                            // switch, skipping the upper-case fallback below.
                                            letter = "" + CardModelManager.getHiraganaIndex(phonetic.charAt(0));
                                            break;
                                        }
                                    }

                                    // Reached when the lookup did not return 1 or returned only
                                    // blanks.
                                    letter = cardModel.mLetter.toUpperCase();
                                }
                                else
                                    letter = cardModel.mLetter.toUpperCase();
                                break;
                            }
                            case 4:
                                letter = cardModel.mLetter.toUpperCase();
                                break;
                            case 5: {
                                char firstChar = cardModel.mLetter.charAt(0);
                                // '#' and any first character above '0' keep the stored letter;
                                // any other character becomes its decimal code as text, so '+'
                                // (code 43) gives the label "43".
                                if (firstChar == '#' || firstChar > '0')
                                    letter = cardModel.mLetter.toUpperCase();
                                else
                                    letter = "" + (int)firstChar;
                                break;
                            }
                            case 6:
                                letter = cardModel.mLetter.toUpperCase();
                                break;
                            case 7:
                                letter = cardModel.mLetter.toUpperCase();
                                break;
                            default:
                                letter = cardModel.mLetter.toUpperCase();
                                break;
                        }
                    }
                    // Only consecutive cards are compared, so cards that share a label form one
                    // section only if the caller sorted them next to each other.
                    if (!previousLetter.equals(letter))
                        items.add(new SectionItem(letter));

                    // The entry stores the computed label, which can differ from cardModel.mLetter
                    // (the code number in mode 5, for example). Unverified means mReserved2 failed
                    // StringUtil.isValid.
                    items.add(new EntryItem(cardModel.mID, (cardModel.mDisplayName), (cardModel.mDisplayCompany), (cardModel.mDisplayJobTitle), letter, unverified));
                    previousLetter = letter;
                }
            } else if (sortField == 4 || sortField == 5) {

                // Thisweek, thismonth, Month year
                boolean sortByCreateTime = false;
                // Field 4 groups by creation time and field 5 by modification time.
                if (sortField == 4)
                    sortByCreateTime = true;

                String thisMonth = "";
                long todayUnixTime;
                try {
                    // Today's local midnight as a string. thisMonth keeps its "yyyy.MM" form for
                    // comparison with each card's month label, and todayUnixTime is that midnight
                    // as a number.
                    String todayString = DateTimeUtil.getCurrentDate("yyyy-MM-dd'T00:00:00Z'", TimeZone.getDefault());
                    thisMonth = DateTimeUtil.changeDateFormat(todayString, "yyyy-MM-dd'T00:00:00Z'", "yyyy.MM");
                    todayUnixTime = DateTimeUtil.convertStringToUnixTime(todayString, "yyyy-MM-dd'T'HH:mm:ss'Z'");
                } catch (ParseException e) {
                    e.printStackTrace();
                    todayUnixTime = 0L;
                }
                if (todayUnixTime > 0) {
                    String letter = "";
                    for (CardModel cardModel : aCardList) {
                        String letter2 = "";
                        try {
                            // Each missing timestamp is filled from the other and saved in the
                            // model, so a card with only one of them still gets a date in either
                            // mode.
                            if (cardModel.mCreatedTime == null || cardModel.mCreatedTime.length() == 0)
                                cardModel.mCreatedTime = cardModel.mModifiedTime;

                            if (cardModel.mModifiedTime == null || cardModel.mModifiedTime.length() == 0)
                                cardModel.mModifiedTime = cardModel.mCreatedTime;

                            String cardModelDate;
                            if (sortByCreateTime)
                                cardModelDate = cardModel.mCreatedTime;
                            else
                                cardModelDate = cardModel.mModifiedTime;

                            // The card's UTC timestamp is moved to the local day. Its first seven
                            // characters, "yyyy-MM" with '-' swapped for '.', give a month label
                            // in the same shape as thisMonth.
                            letter2 = DateTimeUtil.changeDateFormat(cardModelDate, "yyyy-MM-dd'T'HH:mm:ss'Z'", TimeZone.getTimeZone("UTC"), "yyyy-MM-dd'T00:00:00Z'", TimeZone.getDefault());
                            letter = letter2.substring(0, 7).replace('-', '.');
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // Only cards in the current month can get a per-day section; cards from
                        // other months always group by month.
                        if (thisMonth.equalsIgnoreCase(letter)) {
                            long cardModelUnixTime;
                            try {
                                cardModelUnixTime = DateTimeUtil.convertStringToUnixTime(letter2, "yyyy-MM-dd'T'HH:mm:ss'Z'");
                            } catch (ParseException e) {
                                e.printStackTrace();
                                cardModelUnixTime = 0L;
                            }
                            // The limit is 7*24*60*60*1000 = 604,800,000, seven days in
                            // milliseconds counted back from today's midnight. Cards inside it get
                            // a day label made from the first ten characters of the local-day
                            // string, with dots in place of dashes.
                            if (todayUnixTime - cardModelUnixTime < ((long)7 * 24 * 60 * 60 * 1000)) {
                                String day = letter2.substring(0, 10).replace('-', '.');
                                if (!previousLetter.equals(day))
                                    items.add(new SectionItem(day));
                                previousLetter = day;
                            } else {

                                if (!previousLetter.equals(letter))
                                    items.add(new SectionItem(letter));
                                previousLetter = letter;
                            }
                        } else {

                            if (!previousLetter.equals(letter))
                                items.add(new SectionItem(letter));
                            previousLetter = letter;
                        }
                        // Date-grouped entries carry their section label and are never marked
                        // unverified.
                        items.add(new EntryItem(cardModel.mID, (cardModel.mDisplayName), (cardModel.mDisplayCompany), (cardModel.mDisplayJobTitle), previousLetter, false));
                    }
                }
            }

            // Added in all cases, even when no entry was produced.
            items.add(new EndSectionItem());
        }

        return items;
    }

    /**
     * Replaces the contents in place and redraws every row; passing null leaves the list empty.
     */
    public void setItems(List<Item> aItems) {

        if (mItems == null)
            return;

        mItems.clear();
        if (aItems != null)
            mItems.addAll(aItems);

        notifyDataSetChanged();
    }

    /**
     * Positions outside 0 to getItemCount()-1 throw IndexOutOfBoundsException, as List.get does.
     */
    public Item getItem(int aPosition) {
        return mItems.get(aPosition);
    }

    /**
     * Inflates the layout for the view type without attaching it to the parent, since RecyclerView
     * attaches rows itself.
     */
    @Override
    public CardHolderAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = null;

        switch (viewType) {
            case TYPE_ENTRY:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cardholder_entry, parent, false);
                break;

            case TYPE_SECTION:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cardholder_section, parent, false);
                break;

            case TYPE_SECTION_END:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cardholder_section_end, parent, false);
                break;
        }

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {

        // Computed once at bind time; the click listeners below capture it together with position.
        final int typePosition = positionToTypePosition(position);

        int viewType = mItems.get(position).mViewType;
        switch (viewType) {
            case TYPE_ENTRY:
                // The listener reads mItems at click time using the position captured here, so the
                // list must not change between this bind and the click without a rebind.
                viewHolder.mContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (mOnItemClickListener != null)
                            mOnItemClickListener.onItemClick(v, mItems.get(position).mViewType, position, typePosition);
                    }
                });

                viewHolder.mContainer.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {

                        if (mOnItemClickListener != null)
                            return mOnItemClickListener.onItemLongClick(v, mItems.get(position).mViewType, position, typePosition);

                        // With no listener registered, the long press is still reported as
                        // consumed.
                        return true;
                    }
                });

                // The row is highlighted when the card viewer layout exists and this card is the
                // selected one. Which selected ID applies depends on whether this adapter is
                // MainActivity's uploaded-group adapter.
                if (MainActivity.mIsCardViewerLayoutExist && ((EntryItem)mItems.get(position)).mCardID.equals(this == MainActivity.mUploadedGroupCardAdapter ? MainActivity.mSelectedUploadedGroupCardID : MainActivity.mSelectedUnuploadedGroupCardID))
                    viewHolder.mContainer.setBackgroundColor(mContext.getResources().getColor(R.color.background_ListView_Item_Selected));
                else
                    viewHolder.mContainer.setBackgroundColor(mContext.getResources().getColor(com.zenvetia.tipsmanager.R.color.white));

                String name = ((EntryItem)mItems.get(position)).mPrimaryText;

                if (StringUtil.isValid(name))
                    viewHolder.mTextViewPrimaryText.setText(name);
                else
                    viewHolder.mTextViewPrimaryText.setText(R.string.Com_NoName);

                viewHolder.mTextViewSecondaryText.setText(((EntryItem)mItems.get(position)).mSecondaryText);
                viewHolder.mTextViewTertiaryText.setText(((EntryItem)mItems.get(position)).mTertiaryText);

                // Style is reset on every bind because a recycled holder keeps the paint settings
                // of its previous row, such as the skew applied to unverified entries.
                viewHolder.mTextViewPrimaryText.setTypeface(null, Typeface.NORMAL);
                viewHolder.mTextViewPrimaryText.getPaint().setFakeBoldText(false);
                viewHolder.mTextViewPrimaryText.getPaint().setTextSkewX(0f);
                viewHolder.mTextViewSecondaryText.setTypeface(null, Typeface.NORMAL);
                viewHolder.mTextViewSecondaryText.getPaint().setFakeBoldText(false);
                viewHolder.mTextViewSecondaryText.getPaint().setTextSkewX(0f);
                viewHolder.mTextViewTertiaryText.setTypeface(null, Typeface.NORMAL);
                viewHolder.mTextViewTertiaryText.getPaint().setFakeBoldText(false);
                viewHolder.mTextViewTertiaryText.getPaint().setTextSkewX(0f);

                // The icon and indexer margin are hidden first and shown again only for unverified
                // entries, for the same recycling reason.
                viewHolder.mImageViewUnverified.setVisibility(View.GONE);
                viewHolder.mViewMarginForIndexer.setVisibility(View.GONE);
                if (((EntryItem)mItems.get(position)).mIsUnverified) {
                    // A skew of -0.25 slants the text to the right as a faux italic.
                    viewHolder.mTextViewPrimaryText.getPaint().setTextSkewX(-0.25f);
                    viewHolder.mTextViewSecondaryText.getPaint().setTextSkewX(-0.25f);
                    viewHolder.mTextViewTertiaryText.getPaint().setTextSkewX(-0.25f);
                    viewHolder.mImageViewUnverified.setVisibility(View.VISIBLE);
                    viewHolder.mViewMarginForIndexer.setVisibility(View.VISIBLE);
                }

                // The thumbnail is loaded synchronously on the binding thread; a null result,
                // including one after an OutOfMemoryError, shows the bg_no_card drawable instead.
                Bitmap bitmap = loadBitmap(position);
                if (bitmap == null)
                    viewHolder.mImageViewProfile.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.bg_no_card));
                else
                    viewHolder.mImageViewProfile.setImageBitmap(bitmap);
                break;

            case TYPE_SECTION:
                viewHolder.mTextViewText.setText(((SectionItem)mItems.get(position)).mText);
                break;

            case TYPE_SECTION_END:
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

    /**
     * Clears the images of a holder leaving the screen so the recycled views don't keep its
     * bitmaps; the null checks cover layouts that lack these views.
     */
    @Override
    public void onViewRecycled(ViewHolder viewHolder) {
        super.onViewRecycled(viewHolder);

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
     * Counts items of the same view type from the start up to and including aPosition, minus one.
     * For rows [Section, Entry, Entry, Section, Entry], position 4 gives 2 and position 3 gives 1.
     * The scan is linear in the position and runs on every bind.
     */
    public int positionToTypePosition(int aPosition) {
        int viewType = mItems.get(aPosition).mViewType;
        int typePosition = -1;
        for (int index = 0; index <= aPosition; index++) {
            if (viewType == mItems.get(index).mViewType)
                typePosition++;
        }
        return typePosition;
    }

    /**
     * Valid only for entry positions, since the item is cast to EntryItem; an OutOfMemoryError
     * while loading is caught and yields null.
     */
    private Bitmap loadBitmap(int aPosition) {

        Bitmap bitmap = null;
        try {
            bitmap = ImageManager.loadThumbnailForLayout(mContext, ((EntryItem)mItems.get(aPosition)).mCardID);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * Receives the view, the item's view type, its adapter position and its index among items of
     * that type; onItemLongClick's return value tells the view whether the long press was
     * consumed.
     */
    public interface OnItemClickListener {
        void onItemClick(View aView, int aViewType, int aPosition, int aTypePosition);
        boolean onItemLongClick(View aView, int aViewType, int aPosition, int aTypePosition);
    }

    /**
     * Holds a single listener; a later call replaces it, and null turns callbacks off.
     */
    public void setOnItemClickListener(OnItemClickListener aOnItemClickListener) {
        mOnItemClickListener = aOnItemClickListener;
    }
}
