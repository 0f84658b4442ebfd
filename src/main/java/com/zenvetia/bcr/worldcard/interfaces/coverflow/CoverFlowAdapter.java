/*
 * Feeds a cover-flow list view with one row per card. Each row shows the card's stored image
 * scaled to a cover size derived from the screen width, or a generated card image when no usable
 * file exists. putItem turns a card list into EntryItem rows. For sort fields 0 and 1 it also
 * works out an index letter for each card from the current sort language; fields 4 and 5 get empty
 * letters, and any other sort field produces no rows. getView loads each row's image by card ID
 * when the row is drawn. The context must be an Activity, because both the constructor and getView
 * cast it.
 */
package com.zenvetia.bcr.worldcard.interfaces.coverflow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.ImageManager;
import com.zenvetia.bcr.worldcard.managers.database.Card;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.outlook365.R;
import com.zenvetia.bcr.worldcard.utilities.BitmapUtil;
import com.zenvetia.bcr.worldcard.utilities.FileUtil;
import com.zenvetia.phonetic.JNISDK_PHONETIC;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class CoverFlowAdapter extends BaseAdapter {
    public static final int TYPE_ENTRY = 0;

    private Context mContext;

    private List<Item> mItems = new ArrayList<Item>();
    private int mCoverHeight = 0;
    private int mCoverWidth = 0;

    public static class Item {
        public int mViewType;
    }

    public static class EntryItem extends Item {
        public String mCardID;
        public String mPrimaryText;
        public String mSecondaryText;
        public String mTertiaryText;
        public String mLetter;
        public boolean mIsUnverified;

        public EntryItem(String aCardID, String aName, String aCompany,
                         String aJobTitle, String aLetter, boolean aIsUnverified) {
            mViewType = TYPE_ENTRY;
            mCardID = aCardID;
            mPrimaryText = aName;
            mSecondaryText = aCompany;
            mTertiaryText = aJobTitle;
            mLetter = aLetter;
            mIsUnverified = aIsUnverified;
        }
    }

    public CoverFlowAdapter(Context context) {
        mContext = context;
        // Cover size derived from the screen width, kept even, with an 11:7 aspect ratio
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        Point displaySize = new Point();
        display.getSize(displaySize);
        // On a 1080-pixel-wide screen, 1080 × 0.34375 = 371.25 truncates to 371 and is made even
        // as 370. The height is then 370 × 7 / 11 = 235.45, which truncates to 235.
        mCoverWidth = (int) (displaySize.x * 0.34375f);
        if (mCoverWidth % 2 == 1) {
            mCoverWidth = mCoverWidth - 1;
        }
        mCoverHeight = (int) (mCoverWidth * 7.0f / 11.0f);
    }

    public Item getItemCard(int position) {
        return mItems.get(position);
    }

    public int getItemCount() {
        return mItems.size();
    }

    public void putItem(LinkedList<CardModel> aCardList) {
        // A null or empty list clears every row. Like the other paths, this does not call
        // notifyDataSetChanged, so callers must refresh the view themselves.
        if (aCardList == null || aCardList.size() <= 0) {
            mItems.clear();
        } else {
            // Iteration holds the list's monitor, which keeps out only other code that also
            // synchronizes on the same list.
            synchronized (aCardList) {
                int mCurrentSortField = AppPreferenceManager.getSortField(mContext);
                int mCurrentSortLang = CardModelManager.getSortLangFromIndexMode(mContext);
                List<Item> aItems = new ArrayList<CoverFlowAdapter.Item>();

                switch (mCurrentSortField) {
                    case 0:
                    case 1:
                        for (CardModel card : aCardList) {
                            // A card counts as unverified when mReserved2 is null or empty.
                            boolean isUnVerified = false;
                            if (card.mReserved2 == null
                                    || card.mReserved2.isEmpty()) {
                                isUnVerified = true;
                            }
                            String tmpLetter;
                            // A card with no letter gets "#", and the CardModel itself is changed
                            // to hold "#".
                            if (card.mLetter == null || card.mLetter.length() <= 0) {
                                tmpLetter = "#";
                                card.mLetter = "#";
                            } else {
                                // Most sort languages simply upper-case the stored letter. Only
                                // languages 2 and 5 transform it.
                                switch (mCurrentSortLang) {
                                    case 1:
                                    case 3:
                                        tmpLetter = card.mLetter.toUpperCase();
                                        break;

                                    case 2:
                                        char c = card.mLetter.charAt(0);
                                        char[] pinyin_array = new char[1025];
                                        String pinyin = "";

                                        // For a first character between ぁ and ん, the native
                                        // JPFindVoice call fills pinyin_array. On a result of 1,
                                        // trim() strips the unused zero characters. The first
                                        // remaining character is then mapped through
                                        // CardModelManager.getHiraganaIndex, and that index, as a
                                        // decimal string, becomes the letter. Every other outcome
                                        // falls back to the upper-cased letter.
                                        if (c >= 'ぁ' && c <= 'ん') {
                                            char[] s = {card.mLetter.charAt(0)};
                                            int result = JNISDK_PHONETIC.JPFindVoice(s, pinyin_array, (mContext.getApplicationInfo().dataDir + File.separator).getBytes(), (byte)0);

                                            if (result == 1) {
                                                pinyin = String.valueOf(pinyin_array).trim();

                                                if (pinyin != null && pinyin.length() > 0) {
                                                    int hiragana_index = CardModelManager.getHiraganaIndex(pinyin.charAt(0));
                                                    tmpLetter = hiragana_index + "";
                                                } else
                                                    tmpLetter = card.mLetter.toUpperCase();

                                            } else
                                                tmpLetter = card.mLetter.toUpperCase();

                                        } else
                                            tmpLetter = card.mLetter.toUpperCase();

                                        break;

                                    case 4:
                                        tmpLetter = card.mLetter.toUpperCase();
                                        break;

                                    case 5:
                                        // A first character at or below '0', other than '#', is
                                        // replaced by its numeric code. For example, '+' gives
                                        // "43" and '0' gives "48". '#' is 35, which is also below
                                        // '0', so it is excluded explicitly to stay "#".
                                        if (card.mLetter.charAt(0) != '#'
                                                && card.mLetter.charAt(0) <= '0') {
                                            tmpLetter = String.valueOf((int) card.mLetter
                                                    .charAt(0));
                                        } else {
                                            tmpLetter = card.mLetter.toUpperCase();
                                        }
                                        break;

                                    case 6:
                                        tmpLetter = card.mLetter.toUpperCase();
                                        break;

                                    case 7:
                                        tmpLetter = card.mLetter.toUpperCase();
                                        break;

                                    default:
                                        tmpLetter = card.mLetter.toUpperCase();
                                        break;
                                }
                            }
                            Item item = new EntryItem(card.mID, card.mDisplayName,
                                    card.mDisplayCompany, card.mDisplayJobTitle,
                                    tmpLetter, isUnVerified);
                            aItems.add(item);
                        }
                        break;
                    // These sort fields show no index letters, and every card is treated as
                    // verified.
                    case 4:
                    case 5:
                        for (CardModel card : aCardList) {
                            Item item = new EntryItem(card.mID, card.mDisplayName,
                                    card.mDisplayCompany, card.mDisplayJobTitle, "",
                                    false);
                            aItems.add(item);
                        }
                        break;
                    default:
                        break;
                }

                // The new rows are built completely before mItems is replaced. The switch above
                // therefore fully decides the result, including an empty list for unhandled sort
                // fields.
                mItems.clear();
                for (Item item : aItems) mItems.add(item);
            }
        }
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int pos) {
        return mItems.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        // The ID is just the position, so IDs are not stable across putItem calls.
        return pos;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup container) {
        View v = convertView;
        ViewHolder holder;
        // Each inflated view keeps its ViewHolder as its tag, and recycled views reuse it to skip
        // the findViewById lookups.
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) this.mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.item_coverflow, null);
            holder = new ViewHolder();

            holder.text = (TextView) v.findViewById(R.id.label);
            holder.text.setVisibility(View.GONE);
            holder.image = (ImageView) v.findViewById(com.zenvetia.piwikaar.R.id.image);

            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        // A position at or beyond the item count returns the view unchanged, so a recycled view
        // keeps whatever image it last showed.
        if (position < mItems.size()) {
            // The cast holds because putItem only ever adds EntryItem rows.
            EntryItem item = (EntryItem) mItems.get(position);
            if (item != null) {
                String mCardID = item.mCardID;
                String filePath = ImageManager.getCardImagePath(mCardID, true);
                Bitmap bitmap = null;
                // The image file is decoded at cover size on every getView call for the row;
                // nothing is cached here.
                if (FileUtil.isFileExists(filePath)) {
                    bitmap = BitmapUtil.loadClearBitmapForCoverFlow(filePath, mCoverWidth, mCoverHeight);
                }

                // When there is no file or decoding returns null, the full card is queried and
                // ImageManager renders a substitute image from it.
                if (bitmap == null) {
                    CardModel completedCardModel = Card.queryCompletedCard(
                            mContext, mCardID);
                    holder.image.setImageBitmap(ImageManager
                            .createFakeCardImage(
                                    this.mContext,
                                    ((Activity) mContext).getLayoutInflater(),
                                    completedCardModel, true));
                } else {
                    holder.image.setImageBitmap(bitmap);
                }
                holder.text.setText(item.mPrimaryText);
            }
        }

        return v;
    }

    static class ViewHolder {
        public TextView text;
        public ImageView image;
    }
}
