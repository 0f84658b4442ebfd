/*
 * Shows business cards from one of two shared card lists in a horizontally scrolling cover flow,
 * with a touchable bar of sort letters and a drawer that pages through the selected card's phone,
 * email or address fields. onCreateView binds the views, and onActivityCreated wires every
 * listener, picks the adapter by MainActivity's sliding tab position (0 means the uploaded list,
 * any other value the unuploaded list), builds the index bar and calls refreshCoverFlow. Scroll
 * callbacks, index-bar touches and refreshCoverFlow all read and write static selection fields on
 * MainActivity, so the fragment and the activity share the selected card ID and the selected
 * letter position. A refresh requested while the cover flow is scrolling is held back and run once
 * the scroll settles.
 */
package com.zenvetia.bcr.worldcard.interfaces.coverflow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zenvetia.bcr.worldcard.activities.MainActivity;
import com.zenvetia.bcr.worldcard.defs.UIDefs;
import com.zenvetia.bcr.worldcard.managers.ActionManager;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.managers.GroupManager;
import com.zenvetia.bcr.worldcard.managers.ImageManager;
import com.zenvetia.bcr.worldcard.managers.database.Card;
import com.zenvetia.bcr.worldcard.models.card.CardFieldModel;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.models.group.GroupModel;
import com.zenvetia.bcr.worldcard.outlook365.R;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;
import com.zenvetia.ppbasicsupport.PPLog;

import it.moondroid.coverflow.components.ui.containers.FeatureCoverFlow;

import java.util.ArrayList;
import com.zenvetia.bcr.worldcard.defs.CardFieldDefs;

/**
 * Keeps no saved state of its own, so every recreation rebuilds its selection from MainActivity's
 * static lists and IDs.
 */
public class CoverFlowFragment extends Fragment {


    private static final String TAG = "CoverFlowFragment";

    /**
     * Takes no arguments because all data is read from MainActivity statics after attaching; the
     * method is synchronized on the class.
     */
    public static synchronized CoverFlowFragment newInstance() {
        return new CoverFlowFragment();
    }

    /**
     * Set in onAttach from the attaching context; the handlers cast it to MainActivity, so the
     * fragment depends on being hosted by that activity.
     */
    private Activity mActivity = null;
    private TextView mTextViewName;
    private TextView mTextViewGroupName;
    private TextView mTextViewNoData;
    private TextView mTextViewData;
    private LinearLayout mFrameData;
    private FrameLayout mButtonLeft;
    private FrameLayout mButtonRight;
    private FrameLayout mButtonPhone;
    private FrameLayout mButtonEmail;
    private FrameLayout mButtonMap;
    private FrameLayout mButtonAction;
    public FeatureCoverFlow mCoverFlow;
    /**
     * Full card record last loaded by loadSelectedFieldList, or null before any load and after a
     * load whose scroll position fell outside the list; refreshCoverFlow compares its modified
     * time with the database to decide whether the drawer may stay open.
     */
    private CardModel mSelectedCard;
    /**
     * Fields of one kind from mSelectedCard that have a valid value; null until the first load,
     * then replaced by a new list on every load.
     */
    private ArrayList<CardFieldModel> mSelectedFieldList;
    /**
     * Position in mSelectedFieldList of the field shown in mTextViewData; reset to 0 on each load
     * and moved only by the arrow buttons after hasPreviousField or hasNextField allows it.
     */
    private int mIndexOfSelectedField;

    /**
     * Field kind of the last load that found any fields: 6, 7 or 3, which loadSelectedFieldList
     * maps to the phone, email and address fields, or -1 before such a load. Pressing the same
     * button twice toggles the drawer, and the scroll handler reloads this kind when the selection
     * moves to another card.
     */
    private int mLastSelectedFieldType;

    /**
     * Row of letter cells that drawIndexBar fills and the touch listener reads by x position.
     */
    private LinearLayout mIndexerBarLinearLayout;
    /**
     * Large letter shown while a finger is on the index bar; hidden again on lift.
     */
    private TextView mShowIndexerText;
    /**
     * Letter drawIndexBar last highlighted; drawIndexBar returns early when asked for the same
     * letter without reload, and the scroll handler posts a redraw only when its letter differs
     * from this one.
     */
    private String mLastIndexLetter = "";

    /**
     * Every index letter for the current sort language, filled when drawIndexBar rebuilds the bar;
     * empty until then.
     */
    private String[] mIndexBarTable = new String[0];
    /**
     * Pixel width of one shown letter: the bar width divided by the number of shown letters, set
     * on rebuild. While it is 0 the touch listener does not map positions to letters.
     */
    private int mSubWidth = 0;
    /**
     * Positions in mIndexBarTable of the letters actually shown, treated as ascending: shown cell
     * k covers table entries from value k up to, but not including, value k+1, and the last cell
     * covers everything from its value to the table end.
     */
    private int[] mIndexBarTableInterval = new int[0];

    /**
     * Set by onScrolling and cleared at the end of onScrolledToPosition; while set,
     * refreshCoverFlow only records that it was asked.
     */
    private boolean mIsScrolling = false;
    /**
     * Records a refreshCoverFlow call that arrived mid-scroll so that onScrolledToPosition can run
     * it exactly once after the scroll settles.
     */
    private boolean mRefreshAfterScrolled = false;

    @Override
    public void onAttach(Context context) {
        Log.d(TAG, "onAttach");
        super.onAttach(context);
        // Stores the host for later handlers; a context that is not an Activity makes this cast
        // throw.
        this.mActivity = (Activity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreate savedInstanceState = " + savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_coverflow, container, false);
        this.mTextViewNoData = view.findViewById(R.id.textView_NoData);
        this.mTextViewName = view.findViewById(R.id.textView_Name);
        this.mTextViewGroupName = view.findViewById(R.id.textView_GroupName);
        // findViewById returns null when the layout lacks this view, so this and every later use
        // of mTextViewGroupName checks for null first.
        if (mTextViewGroupName != null) {
            this.mTextViewGroupName.setVisibility(View.INVISIBLE);
        }
        this.mTextViewData = view.findViewById(R.id.textView_Data);
        this.mFrameData = view.findViewById(R.id.linearLayout_DataFrame);
        this.mButtonLeft = view.findViewById(R.id.frameLayout_LeftButton);
        this.mButtonRight = view.findViewById(R.id.frameLayout_RightButton);
        this.mButtonPhone = view.findViewById(R.id.frameLayout_PhoneButton);
        this.mButtonEmail = view.findViewById(R.id.frameLayout_EmailButton);
        this.mButtonMap = view.findViewById(R.id.frameLayout_MapButton);
        this.mButtonAction = view.findViewById(R.id.frameLayout_ActionButton);
        this.mCoverFlow = view.findViewById(R.id.coverFlow);
        this.mIndexerBarLinearLayout = view.findViewById(R.id.linearLayout_IndexBar_coverflow);
        this.mShowIndexerText = view.findViewById(R.id.textView_SelectedIndexLetter_coverflow);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        // Hidden at start; refreshCoverFlow shows it when the active list has no cards.
        this.mTextViewNoData.setVisibility(View.GONE);
        Display display = mActivity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Sets the name label to the screen width less 192 dp on each side; for instance, if 192
        // dp converts to 300 px on a 1080 px wide screen, the label gets 1080 - 600 = 480 px.
        this.mTextViewName.getLayoutParams().width = size.x - (int) (2 * ImageManager.convertDpToPixel(192, mActivity));
        this.mTextViewName.setText("");
        if (this.mTextViewGroupName != null) {
            GroupModel groupModel = DBManager.mGroup.queryGroup(MainActivity.mGroupID);
            // The group whose name is shown depends on the tab position alone: position 1 reads
            // group 201 and any other position reads group 200.
            if (((MainActivity) mActivity).mSlidingTabPosition == 1) {
                groupModel = DBManager.mGroup.queryGroup(201);
            } else {
                groupModel = DBManager.mGroup.queryGroup(200);
            }
            if (null != groupModel) {
                // GroupManager.updateGroupName runs on the model before its mNameExt is shown.
                GroupManager.updateGroupName(mActivity, groupModel);
                this.mTextViewGroupName.setText(groupModel.mNameExt);
            } else {
                PPLog.debugLog("20190325", "就是這樣才會當機! 為什麼這裡要有 else?");
            }
        }
        this.mTextViewData.setText("");
        // -1 matches no field kind, so the first successful button press opens the drawer instead
        // of toggling it.
        this.mLastSelectedFieldType = -1;
        // The drawer stays hidden until a field button finds fields to show.
        this.mFrameData.setVisibility(View.GONE);

        // Steps back one field, then recomputes both arrows because the new position may sit at
        // either end; with three fields at index 1, a press moves to index 0, hides the left arrow
        // and shows the right one.
        this.mButtonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (hasPreviousField()) {
                    mIndexOfSelectedField--;
                    mTextViewData.setText(mSelectedFieldList.get(mIndexOfSelectedField).mValue);
                }
                view.setVisibility(hasPreviousField() ? View.VISIBLE : View.INVISIBLE);
                mButtonRight.setVisibility(!hasNextField() ? View.INVISIBLE : View.VISIBLE);
            }
        });

        // Mirror of the left arrow: steps forward one field and recomputes both arrows, so with
        // three fields at index 1 a press moves to index 2, hides the right arrow and shows the
        // left one.
        this.mButtonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (hasNextField()) {
                    mIndexOfSelectedField++;
                    mTextViewData.setText(mSelectedFieldList.get(mIndexOfSelectedField).mValue);
                }
                view.setVisibility(hasNextField() ? View.VISIBLE : View.INVISIBLE);
                mButtonLeft.setVisibility(!hasPreviousField() ? View.INVISIBLE : View.VISIBLE);
            }
        });

        // Loads the phone fields of the card at the current scroll position and opens or toggles
        // the drawer; when none are found the drawer is left as it was and only the toast appears.
        this.mButtonPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadSelectedFieldList(6);
                if (mSelectedFieldList == null || mSelectedFieldList.size() <= 0) {
                    Toast.makeText(mActivity, R.string.Tip_NoPhone, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Same as the phone button but for the email fields, with its own toast when the card has
        // none.
        this.mButtonEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadSelectedFieldList(7);
                if (mSelectedFieldList == null || mSelectedFieldList.size() <= 0) {
                    Toast.makeText(mActivity, R.string.Tip_NoEmail, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Same as the phone button but for the address fields, with its own toast when the card
        // has none.
        this.mButtonMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadSelectedFieldList(3);
                if (mSelectedFieldList == null || mSelectedFieldList.size() <= 0) {
                    Toast.makeText(mActivity, R.string.Tip_NoAddress, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Acts on the field currently shown in the drawer, choosing the intent by
        // mLastSelectedFieldType rather than by the field's own type.
        this.mButtonAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A card without fields of the loaded kind has nothing to act on.
                if (mSelectedCard != null && mSelectedFieldList != null && mIndexOfSelectedField < mSelectedFieldList.size()) {
                    CardFieldModel fieldModel = mSelectedFieldList.get(mIndexOfSelectedField);
                    // When CardModelManager.getActionByFieldType returns 0 for this field, none of
                    // the cases below records an action or launches an intent.
                    int action = CardModelManager.getActionByFieldType(fieldModel.mType, fieldModel.mSubtype);
                    switch (mLastSelectedFieldType) {
                        case 6:
                            if (action != 0) {
                                // The card's last action is stored before the dialer intent is
                                // launched, so the record is written even if the intent leaves the
                                // screen.
                                Card.updateLastAction(mSelectedCard.mID, action);
                                ActionManager.doActionIntentPhone(mActivity, fieldModel.mValue);
                            }
                            break;
                        case 7:
                            if (action != 0) {
                                Card.updateLastAction(mSelectedCard.mID, action);
                                ActionManager.doActionIntentEmail(mActivity, fieldModel.mValue);
                            }
                            break;
                        case 3:
                            if (action != 0) {
                                Card.updateLastAction(mSelectedCard.mID, action);
                                // The map search uses the field's mData turned into a searchable
                                // address, not the mValue text shown in the drawer.
                                String address = CardModelManager.getMapSearchableAddress(fieldModel.mData);
                                ActionManager.doActionIntentAddress(mActivity, address);
                            }
                            break;
                    }
                }
            }
        });

        // Tab position 0 shows the uploaded card adapter and any other position the unuploaded
        // one; the scroll and touch handlers below repeat this same test so they read the matching
        // list.
        if (((MainActivity)mActivity).mSlidingTabPosition == 0) {
            this.mCoverFlow.setAdapter(MainActivity.mCoverFlowUploadedGroupCardAdapter);
        } else {
            this.mCoverFlow.setAdapter(MainActivity.mCoverFlowUnuploadedGroupCardAdapter);
        }
        // Starts at the first card; the refreshCoverFlow call at the end of this method then
        // scrolls to the remembered card, if it is still in the list.
        this.mCoverFlow.setSelectedItemPosition(0);
        // onScrolledToPosition runs when scrolling settles: it publishes the card ID to
        // MainActivity, shows the card's name, moves the index bar highlight to the card's letter,
        // and reloads the drawer if it still shows another card's fields.
        this.mCoverFlow.setOnScrollPositionListener(new FeatureCoverFlow.OnScrollPositionListener() {
            @Override
            public void onScrolledToPosition(int position) {
                String currentIndexLetter = "";
                if (((MainActivity)mActivity).mSlidingTabPosition == 0) {
                    if (position >= 0 && position < MainActivity.mCoverFlowUploadedGroupCardAdapter.getCount()) {
                        CoverFlowAdapter.Item item = MainActivity.mCoverFlowUploadedGroupCardAdapter.getItemCard(position);
                        // Only entry items carry a card; any other item kind resets the letter
                        // position to 0 and takes the first table letter, which relies on
                        // drawIndexBar having filled the table.
                        if (item instanceof CoverFlowAdapter.EntryItem) {
                            currentIndexLetter = ((CoverFlowAdapter.EntryItem) MainActivity.mCoverFlowUploadedGroupCardAdapter.getItemCard(position)).mLetter;
                            MainActivity.mSelectedUploadedGroupCardID = ((CoverFlowAdapter.EntryItem) MainActivity.mCoverFlowUploadedGroupCardAdapter.getItemCard(position)).mCardID;

                            String textPrimary = ((CoverFlowAdapter.EntryItem) item).mPrimaryText;
                            if (StringUtil.isValid(textPrimary)) {
                                // The name comes from the adapter item's primary text, falling
                                // back to the no-name string when that text is not valid.
                                mTextViewName.setText(textPrimary);
                            } else {
                                mTextViewName.setText(R.string.Com_NoName);
                            }
                        } else {
                            MainActivity.mSelectedIndexLetterPosition = 0;
                            currentIndexLetter = mIndexBarTable[MainActivity.mSelectedIndexLetterPosition];
                        }
                        // The redraw is posted to the bar's message queue so it runs later on the
                        // UI thread instead of inside this callback; drawIndexBar compares the
                        // letter again, so duplicate posts do nothing.
                        if (!currentIndexLetter.equals(mLastIndexLetter)) {
                            final String theIndexLetter = currentIndexLetter;
                            mIndexerBarLinearLayout.post(new Runnable() {
                                public void run() {
                                    drawIndexBar(mActivity, theIndexLetter, false);
                                }
                            });
                        }
                        // The drawer is open but shows fields of a different card than the one now
                        // selected, so it is hidden and reloaded with the same field kind; since
                        // the kind equals mLastSelectedFieldType and the drawer is GONE, the
                        // toggle in loadSelectedFieldList makes it visible again with the new
                        // card's fields, or leaves it hidden if the new card has none.
                        if (mFrameData.getVisibility() == View.VISIBLE
                                && StringUtil.isValid(MainActivity.mSelectedUploadedGroupCardID)
                                && null != mSelectedCard && StringUtil.isValid(mSelectedCard.mID)
                                && !MainActivity.mSelectedUploadedGroupCardID.equals(mSelectedCard.mID)) {
                            mFrameData.setVisibility(View.GONE);
                            loadSelectedFieldList(mLastSelectedFieldType);
                        }
                    }
                } else {
                    // Same handling for the unuploaded list, publishing into its own selected-ID
                    // field on MainActivity.
                    if (position >= 0 && position < MainActivity.mCoverFlowUnuploadedGroupCardAdapter.getCount()) {
                        CoverFlowAdapter.Item item = MainActivity.mCoverFlowUnuploadedGroupCardAdapter.getItemCard(position);
                        if (item instanceof CoverFlowAdapter.EntryItem) {
                            currentIndexLetter = ((CoverFlowAdapter.EntryItem) MainActivity.mCoverFlowUnuploadedGroupCardAdapter.getItemCard(position)).mLetter;
                            MainActivity.mSelectedUnuploadedGroupCardID = ((CoverFlowAdapter.EntryItem) MainActivity.mCoverFlowUnuploadedGroupCardAdapter.getItemCard(position)).mCardID;

                            String textPrimary = ((CoverFlowAdapter.EntryItem) item).mPrimaryText;
                            if (StringUtil.isValid(textPrimary)) {
                                mTextViewName.setText(textPrimary);
                            } else {
                                mTextViewName.setText(R.string.Com_NoName);
                            }
                        } else {
                            MainActivity.mSelectedIndexLetterPosition = 0;
                            currentIndexLetter = mIndexBarTable[MainActivity.mSelectedIndexLetterPosition];
                        }
                        if (!currentIndexLetter.equals(mLastIndexLetter)) {
                            final String theIndexLetter = currentIndexLetter;
                            mIndexerBarLinearLayout.post(new Runnable() {
                                public void run() {
                                    drawIndexBar(mActivity, theIndexLetter, false);
                                }
                            });
                        }
                        if (mFrameData.getVisibility() == View.VISIBLE
                                && StringUtil.isValid(MainActivity.mSelectedUnuploadedGroupCardID)
                                && null != mSelectedCard && StringUtil.isValid(mSelectedCard.mID)
                                && !MainActivity.mSelectedUnuploadedGroupCardID.equals(mSelectedCard.mID)) {
                            mFrameData.setVisibility(View.GONE);
                            loadSelectedFieldList(mLastSelectedFieldType);
                        }
                    }
                }
                // Clearing the flag before the deferred refresh lets refreshCoverFlow run instead
                // of deferring itself again; the pending flag is cleared afterwards so the refresh
                // runs once.
                mIsScrolling = false;
                if (mRefreshAfterScrolled) {
                    refreshCoverFlow();
                    mRefreshAfterScrolled = false;
                }
            }

            @Override
            public void onScrolling() {
                // While cards move, the drawer and name are hidden and refreshCoverFlow calls are
                // postponed.
                mIsScrolling = true;
                mFrameData.setVisibility(View.GONE);
                mTextViewName.setText("");
            }
        });

        // Hides the large letter popup until the index bar is touched.
        this.setSelectedIndex("");
        this.mIndexerBarLinearLayout.setPadding(0, (int) ImageManager.convertDpToPixel(16, mActivity), 0, (int) ImageManager.convertDpToPixel(16, mActivity));
        // Maps a horizontal touch on the bar to an index letter and scrolls to the first card with
        // that letter; down and move select live, and up settles on a letter that has cards.
        // Returning true consumes the whole gesture so that move and up events keep arriving here.
        this.mIndexerBarLinearLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        // Once the bar has cell widths, a touch clears the reload flag so the
                        // drawIndexBar call at the end only recolours the existing cells instead
                        // of rebuilding them.
                        if (mSubWidth > 0) {
                            MainActivity.mIsIndexBarReload = false;
                        }
                        if (mIndexBarTableInterval.length > 0) {
                            int touchX = (int) event.getX();
                            if (mSubWidth > 0) {
                                // Picks the shown cell under the finger and clamps it into range;
                                // with a 600 px bar and 20 shown letters mSubWidth is 30, so x =
                                // 95 gives cell 3, and a drag past the left edge gives cell 0.
                                int _index = Math.min(mIndexBarTableInterval.length - 1, Math.max(0, touchX / mSubWidth));
                                int index = mIndexBarTableInterval[_index];
                                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                                    if (_index < mIndexBarTableInterval.length - 1) {
                                        // On move, the fraction across the cell reaches table
                                        // letters hidden between this shown letter and the next;
                                        // with cell values 6 and 10 and x = 105, the fraction is
                                        // 15 / 30 = 0.5 and the position becomes 6 + 4 * 0.5 = 8.
                                        // Down does not interpolate and lands on the shown letter
                                        // itself.
                                        float fIndex = Math.max(0, touchX % mSubWidth) / (float) mSubWidth;
                                        index += (int) ((mIndexBarTableInterval[_index + 1] - mIndexBarTableInterval[_index]) * fIndex);
                                    }
                                }
                                // Clamped to the last table entry so the lookup below stays in
                                // range.
                                MainActivity.mSelectedIndexLetterPosition = Math.min(mIndexBarTable.length - 1, index);
                                String letter = mIndexBarTable[MainActivity.mSelectedIndexLetterPosition];
                                setSelectedIndex(letter);
                                if (((MainActivity)mActivity).mSlidingTabPosition == 0) {
                                    // Linear search for the first card whose letter matches; each
                                    // item is cast to an entry item, and if no card matches the
                                    // cover flow stays where it is.
                                    for (int i = 0; i < MainActivity.mCoverFlowUploadedGroupCardAdapter.getItemCount(); i++) {
                                        if (((CoverFlowAdapter.EntryItem) MainActivity.mCoverFlowUploadedGroupCardAdapter.getItemCard(i)).mLetter.equals(letter)) {
                                            mCoverFlow.scrollToPosition(i);
                                            break;
                                        }
                                    }
                                } else {
                                    for (int i = 0; i < MainActivity.mCoverFlowUnuploadedGroupCardAdapter.getItemCount(); i++) {
                                        if (((CoverFlowAdapter.EntryItem) MainActivity.mCoverFlowUnuploadedGroupCardAdapter.getItemCard(i)).mLetter.equals(letter)) {
                                            mCoverFlow.scrollToPosition(i);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        // Closes the drawer for any down or move on the bar.
                        mFrameData.setVisibility(View.GONE);
                        break;
                    // On lift, with more than one card, the search starts from the letter chosen
                    // during down and move. Each pass tries the current letter, and on a miss
                    // moves to a neighbouring letter and searches again, stopping when a search
                    // finds a card or the neighbour also misses. Suppose the table were A to Z
                    // with cards only under C, and the finger lifted on E: E misses, the position
                    // steps back to D, D misses, and the loop ends with D highlighted and the
                    // cover flow unmoved.
                    case MotionEvent.ACTION_UP:
                        if (((MainActivity)mActivity).mSlidingTabPosition == 0) {
                            if (mIndexBarTableInterval.length > 0 && MainActivity.mCoverFlowUploadedGroupCardAdapter.getItemCount() > 1) {
                                int touchX = (int) event.getX();
                                if (mSubWidth > 0) {
                                    int _index = Math.min(mIndexBarTableInterval.length - 1, Math.max(0, touchX / mSubWidth));
                                    // The touched cell's first table position is only used below
                                    // when the current position is 0; the starting letter comes
                                    // from the stored position, not from the touch.
                                    int index = mIndexBarTableInterval[_index];
                                    String letter = mIndexBarTable[MainActivity.mSelectedIndexLetterPosition];
                                    setSelectedIndex(letter);

                                    boolean forwardFlag = true;
                                    while (true) {
                                        boolean found = false;
                                        for (int i = 0; i < MainActivity.mCoverFlowUploadedGroupCardAdapter.getItemCount(); i++) {
                                            if (((CoverFlowAdapter.EntryItem) MainActivity.mCoverFlowUploadedGroupCardAdapter.getItemCard(i)).mLetter.equals(letter)) {
                                                mCoverFlow.scrollToPosition(i);
                                                found = true;
                                                break;
                                            }
                                        }
                                        if (found) {
                                            setSelectedIndex(letter);
                                            break;
                                        }
                                        if (MainActivity.mCoverFlowUploadedGroupCardAdapter.getItemCount() == 1) {
                                            MainActivity.mSelectedIndexLetterPosition = 0;
                                            setSelectedIndex(letter);
                                            break;
                                        }
                                        // Step to a neighbouring index letter and try once more
                                        if (MainActivity.mSelectedIndexLetterPosition > 0) {
                                            if (forwardFlag) {
                                                MainActivity.mSelectedIndexLetterPosition--;
                                            } else {
                                                MainActivity.mSelectedIndexLetterPosition++;
                                            }
                                            letter = mIndexBarTable[MainActivity.mSelectedIndexLetterPosition];
                                            setSelectedIndex(letter);
                                            // Stepping onto the last table entry wraps the
                                            // position to 0 and starts another pass.
                                            if (MainActivity.mSelectedIndexLetterPosition >= mIndexBarTable.length - 1) {
                                                MainActivity.mSelectedIndexLetterPosition = 0;
                                                continue;
                                            }
                                        } else {
                                            // At position 0 the search jumps to the entry after
                                            // the touched cell's first table position, wrapping to
                                            // 0 when that is the last entry or beyond; clearing
                                            // forwardFlag makes any later step move toward higher
                                            // positions.
                                            MainActivity.mSelectedIndexLetterPosition = (index + 1);
                                            if (MainActivity.mSelectedIndexLetterPosition >= mIndexBarTable.length - 1) {
                                                MainActivity.mSelectedIndexLetterPosition = 0;
                                            }
                                            letter = mIndexBarTable[MainActivity.mSelectedIndexLetterPosition];
                                            setSelectedIndex(letter);
                                            forwardFlag = false;
                                        }
                                        for (int i = 0; i < MainActivity.mCoverFlowUploadedGroupCardAdapter.getItemCount(); i++) {
                                            if (((CoverFlowAdapter.EntryItem) MainActivity.mCoverFlowUploadedGroupCardAdapter.getItemCard(i)).mLetter.equals(letter)) {
                                                mCoverFlow.scrollToPosition(i);
                                                found = true;
                                                break;
                                            }
                                        }
                                        if (!found) {
                                            break;
                                        }
                                    }
                                }
                            } else {
                                // With no shown cells or at most one card, the selection returns
                                // to the first letter and the bar is redrawn there.
                                MainActivity.mSelectedIndexLetterPosition = 0;
                                drawIndexBar(mActivity, mIndexBarTable[MainActivity.mSelectedIndexLetterPosition], false);
                            }
                        } else {
                            // Same settling search for the unuploaded list.
                            if (mIndexBarTableInterval.length > 0 && MainActivity.mCoverFlowUnuploadedGroupCardAdapter.getItemCount() > 1) {
                                int touchX = (int) event.getX();

                                if (mSubWidth > 0) {
                                    int _index = Math.min(mIndexBarTableInterval.length - 1, Math.max(0, touchX / mSubWidth));
                                    int index = mIndexBarTableInterval[_index];
                                    String letter = mIndexBarTable[MainActivity.mSelectedIndexLetterPosition];
                                    setSelectedIndex(letter);

                                    boolean forwardFlag = true;
                                    while (true) {
                                        boolean found = false;
                                        for (int i = 0; i < MainActivity.mCoverFlowUnuploadedGroupCardAdapter.getItemCount(); i++) {
                                            if (((CoverFlowAdapter.EntryItem) MainActivity.mCoverFlowUnuploadedGroupCardAdapter.getItemCard(i)).mLetter.equals(letter)) {
                                                mCoverFlow.scrollToPosition(i);
                                                found = true;
                                                break;
                                            }
                                        }
                                        if (found) {
                                            setSelectedIndex(letter);
                                            break;
                                        }
                                        if (MainActivity.mCoverFlowUnuploadedGroupCardAdapter.getItemCount() == 1) {
                                            MainActivity.mSelectedIndexLetterPosition = 0;
                                            setSelectedIndex(letter);
                                            break;
                                        }
                                        // Step to a neighbouring index letter and try once more
                                        if (MainActivity.mSelectedIndexLetterPosition > 0) {
                                            if (forwardFlag) {
                                                MainActivity.mSelectedIndexLetterPosition--;
                                            } else {
                                                MainActivity.mSelectedIndexLetterPosition++;
                                            }
                                            letter = mIndexBarTable[MainActivity.mSelectedIndexLetterPosition];
                                            setSelectedIndex(letter);
                                            if (MainActivity.mSelectedIndexLetterPosition >= mIndexBarTable.length - 1) {
                                                MainActivity.mSelectedIndexLetterPosition = 0;
                                                continue;
                                            }
                                        } else {
                                            MainActivity.mSelectedIndexLetterPosition = index + 1;
                                            if (MainActivity.mSelectedIndexLetterPosition >= mIndexBarTable.length - 1) {
                                                MainActivity.mSelectedIndexLetterPosition = 0;
                                            }
                                            letter = mIndexBarTable[MainActivity.mSelectedIndexLetterPosition];
                                            setSelectedIndex(letter);
                                            forwardFlag = false;
                                        }
                                        for (int i = 0; i < MainActivity.mCoverFlowUnuploadedGroupCardAdapter.getItemCount(); i++) {
                                            if (((CoverFlowAdapter.EntryItem) MainActivity.mCoverFlowUnuploadedGroupCardAdapter.getItemCard(i)).mLetter.equals(letter)) {
                                                mCoverFlow.scrollToPosition(i);
                                                found = true;
                                                break;
                                            }
                                        }
                                        if (!found) {
                                            break;
                                        }
                                    }
                                }
                            } else {
                                MainActivity.mSelectedIndexLetterPosition = 0;
                                drawIndexBar(mActivity, mIndexBarTable[MainActivity.mSelectedIndexLetterPosition], false);
                            }
                        }
                        // Hides the large letter once the finger is lifted.
                        setSelectedIndex("");
                        break;
                }

                // Every event ends by highlighting the cell that contains the current letter
                // position; drawIndexBar skips the work when that letter is already highlighted.
                if (mIndexBarTable != null && mIndexBarTable.length > 0) {
                    drawIndexBar(mActivity, mIndexBarTable[MainActivity.mSelectedIndexLetterPosition], false);
                }
                return true;
            }
        });
        // The flag and the reload argument together force a full rebuild for the current sort
        // language. mSubWidth comes from the bar's current width, which is 0 before the bar has
        // been laid out, and the touch handler skips mapping while it is 0.
        MainActivity.mIsIndexBarReload = true;
        this.drawIndexBar(mActivity, "", true);

        // Selects the remembered card, or the first one, now that the adapter and listeners are in
        // place.
        this.refreshCoverFlow();
    }

    /**
     * Saves nothing, so a recreated fragment takes its selection from MainActivity's static
     * fields.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onDestroyView() {
        Log.d(TAG, "onDestroyView");
        // The cover flow's caches are released while the reference is still held; after it is set
        // to null, refreshCoverFlow's null check skips calls arriving after the view is gone.
        this.mCoverFlow.clearCache();
        this.mCoverFlow.releaseAllMemoryResources();
        this.mCoverFlow = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
    }


    /**
     * True when a field exists before the current one and has a valid value; it reads
     * mSelectedFieldList without a null test, which holds because the index only rises above 0
     * after a load has set the list.
     */
    private boolean hasPreviousField() {
        return mIndexOfSelectedField - 1 >= 0 &&
                StringUtil.isValid(mSelectedFieldList.get(mIndexOfSelectedField - 1).mValue);
    }

    /**
     * True when a field exists after the current one and has a valid value; with three fields at
     * index 1, size 3 > 2 and the check moves on to the value at index 2.
     */
    private boolean hasNextField() {
        return mSelectedFieldList != null &&
                mSelectedFieldList.size() > mIndexOfSelectedField + 1 &&
                StringUtil.isValid(mSelectedFieldList.get(mIndexOfSelectedField + 1).mValue);
    }

    /**
     * Looks up the card at the cover flow's scroll position in the list for the active tab,
     * queries its full record, and keeps that card's fields of the requested kind that have a
     * valid value. It then shows the first field, opens or toggles the drawer and sets both
     * arrows. Kinds other than 6, 7 and 3 leave the list empty.
     */
    private void loadSelectedFieldList(int selectedFieldType) {
        // Reset first so that an out-of-range position leaves a null card and an empty list, which
        // the action button and the arrows treat as nothing selected.
        mSelectedCard = null;
        mSelectedFieldList = new ArrayList<CardFieldModel>();
        // The position comes from the cover flow while the card comes from MainActivity's list, so
        // both must hold the same cards in the same order.
        int selectedPosition = this.mCoverFlow.getScrollPosition();

        switch (selectedFieldType) {
            case 6:
                if (((MainActivity)mActivity).mSlidingTabPosition == 0) {
                    if (selectedPosition >= 0 && selectedPosition < MainActivity.mUploadedGroupCardList.size()) {
                        mSelectedCard = Card.queryCompletedCard(mActivity, MainActivity.mUploadedGroupCardList.get(selectedPosition).mID);
                        // Normalized fields are indexed by field kind; the filtered copy replaces
                        // the card's list so the drawer never pages onto an empty value.
                        mSelectedFieldList = mSelectedCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.PHONE);
                        mSelectedFieldList = RemoveEmptyElements(mSelectedFieldList);
                    }
                } else {
                    if (selectedPosition >= 0 && selectedPosition < MainActivity.mUnuploadedGroupCardList.size()) {
                        mSelectedCard = Card.queryCompletedCard(mActivity, MainActivity.mUnuploadedGroupCardList.get(selectedPosition).mID);
                        mSelectedFieldList = mSelectedCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.PHONE);
                        mSelectedFieldList = RemoveEmptyElements(mSelectedFieldList);
                    }
                }
                break;
            case 7:
                if (((MainActivity)mActivity).mSlidingTabPosition == 0) {
                    if (selectedPosition >= 0 && selectedPosition < MainActivity.mUploadedGroupCardList.size()) {
                        mSelectedCard = Card.queryCompletedCard(mActivity, MainActivity.mUploadedGroupCardList.get(selectedPosition).mID);
                        mSelectedFieldList = mSelectedCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.EMAIL);
                        mSelectedFieldList = RemoveEmptyElements(mSelectedFieldList);
                    }
                } else {
                    if (selectedPosition >= 0 && selectedPosition < MainActivity.mUnuploadedGroupCardList.size()) {
                        mSelectedCard = Card.queryCompletedCard(mActivity, MainActivity.mUnuploadedGroupCardList.get(selectedPosition).mID);
                        mSelectedFieldList = mSelectedCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.EMAIL);
                        mSelectedFieldList = RemoveEmptyElements(mSelectedFieldList);
                    }
                }
                break;
            case 3:
                if (((MainActivity)mActivity).mSlidingTabPosition == 0) {
                    if (selectedPosition >= 0 && selectedPosition < MainActivity.mUploadedGroupCardList.size()) {
                        mSelectedCard = Card.queryCompletedCard(mActivity, MainActivity.mUploadedGroupCardList.get(selectedPosition).mID);
                        mSelectedFieldList = mSelectedCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ADDRESS);
                        mSelectedFieldList = RemoveEmptyElements(mSelectedFieldList);
                    }
                } else {
                    if (selectedPosition >= 0 && selectedPosition < MainActivity.mUnuploadedGroupCardList.size()) {
                        mSelectedCard = Card.queryCompletedCard(mActivity, MainActivity.mUnuploadedGroupCardList.get(selectedPosition).mID);
                        mSelectedFieldList = mSelectedCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ADDRESS);
                        mSelectedFieldList = RemoveEmptyElements(mSelectedFieldList);
                    }
                }
                break;
        }
        // Every load starts at the first field.
        mIndexOfSelectedField = 0;
        // When nothing was found, the drawer visibility, mLastSelectedFieldType and the shown text
        // all keep their earlier state.
        if (mSelectedFieldList.size() > 0) {
            this.mTextViewData.setText(mSelectedFieldList.get(mIndexOfSelectedField).mValue);
            // Pressing the same button twice toggles the drawer: phone opens it, phone again makes
            // it INVISIBLE, keeping its layout space, and email then opens it with email fields.
            if (mLastSelectedFieldType == selectedFieldType) {
                this.mFrameData.setVisibility(this.mFrameData.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
            } else {
                this.mFrameData.setVisibility(View.VISIBLE);
            }
            mLastSelectedFieldType = selectedFieldType;
        }
        // With one field both arrows are hidden; with three fields at index 0 the left arrow is
        // hidden and the right one shown.
        this.mButtonLeft.setVisibility(hasPreviousField() ? View.VISIBLE : View.INVISIBLE);
        this.mButtonRight.setVisibility(!hasNextField() ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * 拿掉空的欄位物件
     */
    private ArrayList<CardFieldModel> RemoveEmptyElements(ArrayList<CardFieldModel> modelList) {
        // Builds a new list instead of removing in place, so the card's own normalized field list
        // is left untouched.
        ArrayList<CardFieldModel> list = new ArrayList<CardFieldModel>();
        for (CardFieldModel model : modelList) {
            if (StringUtil.isValid(model.mValue)) {
                list.add(model);
            }
        }
        return list;
    }

    /**
     * Highlights the shown cell that contains currentIndexLetter, either recolouring the existing
     * cells or, when MainActivity.mIsIndexBarReload is set, rebuilding the bar for the current
     * sort language. The reload argument only bypasses the same-letter shortcut; whether cells are
     * rebuilt depends on the static flag.
     */
    private void drawIndexBar(Context context, String currentIndexLetter, boolean reload) {
        if (!reload && currentIndexLetter.equals(mLastIndexLetter)) {
            return;
        }
        // Recorded before any drawing so that posted redraws for the same letter return at once.
        mLastIndexLetter = currentIndexLetter;
        // A hidden bar gets rebuilt the next time it is drawn, since its cells may not match the
        // current sort language.
        if (this.mIndexerBarLinearLayout.getVisibility() == View.GONE) {
            MainActivity.mIsIndexBarReload = true;
        }
        // Sort modes 0 and 1 show the bar, 4 and 5 hide it and make it non-clickable, and any
        // other mode leaves it unchanged.
        int sortMode = AppPreferenceManager.getSortField(context);
        switch (sortMode) {
            case 0:
            case 1:
                // Recolour path: finds the table position of the letter, leaving the previous
                // position when no entry matches, then walks the cells.
                if (!MainActivity.mIsIndexBarReload) {
                    for (int i = 0; i < mIndexBarTable.length; i++) {
                        if (mIndexBarTable[i].equals(currentIndexLetter)) {
                            MainActivity.mSelectedIndexLetterPosition = i;
                            break;
                        }
                    }
                    int index = 0;
                    for (int i = 0; i < mIndexerBarLinearLayout.getChildCount(); i++) {
                        LinearLayout linearLayout = (LinearLayout) mIndexerBarLinearLayout.getChildAt(i);
                        TextView textView = (TextView) linearLayout.getChildAt(0);
                        // Separator cells are recognised by their blank or dot text and skipped,
                        // so index counts only letter cells and stays paired with the interval
                        // entries.
                        if (textView.getText().equals(" ") || textView.getText().equals("‧")) {
                            continue;
                        }

                        // With interval values 0, 3 and 6 and position 4, only cell 1 matches
                        // because 3 <= 4 < 6; the last cell matches every position from its own
                        // value up.
                        if (index < mIndexBarTableInterval.length && (MainActivity.mSelectedIndexLetterPosition >= mIndexBarTableInterval[index] && (index == mIndexBarTableInterval.length - 1 || MainActivity.mSelectedIndexLetterPosition < mIndexBarTableInterval[index + 1]))) {
                            textView.setTextColor(context.getResources().getColor(com.zenvetia.tipsmanager.R.color.white));
                            textView.setBackgroundResource(R.drawable.indexbar_selected_background);
                        } else {
                            textView.setTextColor(context.getResources().getColor(com.zenvetia.tipsmanager.R.color.white));
                            textView.setBackgroundResource(R.color.index_bar_background_color);
                        }
                        index++;
                    }
                    // Leaves the switch so that the rebuild below runs only when the reload flag
                    // is set.
                    break;
                }

                this.mIndexerBarLinearLayout.setVisibility(View.VISIBLE);
                this.mIndexerBarLinearLayout.setClickable(true);
                // Removes the old cells before adding the new set for the chosen table.
                this.mIndexerBarLinearLayout.removeAllViews();

                // Half-sized tables draw each letter at half width followed by a half-width
                // separator cell.
                boolean isHalfSized = false;
                // The sort language selects the letter table and its shown positions; values
                // outside 1 to 7 fall back to the English table.
                switch (CardModelManager.getSortLangFromIndexMode(context)) {
                    case 1:
                        mIndexBarTable = UIDefs.INDEX_BAR_TABLE_KOREAN;
                        mIndexBarTableInterval = UIDefs.INDEX_BAR_TABLE_INTERVALS_KOREAN;
                        isHalfSized = true;
                        break;
                    case 2:
                        mIndexBarTable = UIDefs.INDEX_BAR_TABLE_JAPANESE;
                        mIndexBarTableInterval = UIDefs.INDEX_BAR_TABLE_INTERVALS_JAPANESE;
                        isHalfSized = true;
                        break;
                    case 3:
                        mIndexBarTable = UIDefs.INDEX_BAR_TABLE_ZHUYIN;
                        mIndexBarTableInterval = UIDefs.INDEX_BAR_TABLE_INTERVALS_ZHUYIN;
                        isHalfSized = true;
                        break;
                    case 4:
                        mIndexBarTable = UIDefs.INDEX_BAR_TABLE_ENGLISH;
                        mIndexBarTableInterval = UIDefs.INDEX_BAR_TABLE_INTERVALS_ENGLISH;
                        isHalfSized = false;
                        break;
                    case 5:
                        mIndexBarTable = UIDefs.INDEX_BAR_TABLE_STROKE;
                        mIndexBarTableInterval = UIDefs.INDEX_BAR_TABLE_INTERVALS_STROKE;
                        isHalfSized = true;
                        break;
                    case 6:
                        mIndexBarTable = UIDefs.INDEX_BAR_TABLE_THAI;
                        mIndexBarTableInterval = UIDefs.INDEX_BAR_TABLE_INTERVALS_THAI;
                        isHalfSized = true;
                        break;
                    case 7:
                        mIndexBarTable = UIDefs.INDEX_BAR_TABLE_SWEDEN;
                        mIndexBarTableInterval = UIDefs.INDEX_BAR_TABLE_INTERVALS_SWEDEN;
                        isHalfSized = false;
                        break;
                    default:
                        mIndexBarTable = UIDefs.INDEX_BAR_TABLE_ENGLISH;
                        mIndexBarTableInterval = UIDefs.INDEX_BAR_TABLE_INTERVALS_ENGLISH;
                        isHalfSized = false;
                        break;
                }

                // Cells are built only when both the table and its shown positions are non-empty.
                if (mIndexBarTable != null && mIndexBarTable.length > 0 && mIndexBarTableInterval != null && mIndexBarTableInterval.length > 0) {
                    for (int i = 0; i < mIndexBarTable.length; i++) {
                        if (mIndexBarTable[i].equals(currentIndexLetter)) {
                            MainActivity.mSelectedIndexLetterPosition = i;
                            break;
                        }
                    }

                    // With a 720 px bar and 24 shown letters each letter gets 30 px; in half-size
                    // mode a letter cell and its separator are 15 px each, so a pair still spans
                    // 30 px and touchX / mSubWidth in the touch listener still lands on the right
                    // letter.
                    mSubWidth = mIndexerBarLinearLayout.getWidth() / mIndexBarTableInterval.length;
                    for (int i = 0; i < mIndexBarTableInterval.length; i++) {
                        TextView textView = new TextView(context);
                        // Each cell is labelled with the table entry at its shown position.
                        textView.setText(mIndexBarTable[mIndexBarTableInterval[i]]);
                        if (MainActivity.mSelectedIndexLetterPosition >= mIndexBarTableInterval[i] && (i == mIndexBarTableInterval.length - 1 || MainActivity.mSelectedIndexLetterPosition < mIndexBarTableInterval[i + 1])) {
                            textView.setTextColor(context.getResources().getColor(com.zenvetia.tipsmanager.R.color.white));
                            textView.setBackgroundResource(R.drawable.indexbar_selected_background);
                        } else {
                            textView.setTextColor(context.getResources().getColor(com.zenvetia.tipsmanager.R.color.white));
                            textView.setBackgroundResource(R.color.index_bar_background_color);
                        }

                        textView.setGravity(Gravity.CENTER);
                        textView.setLayoutParams(new ViewGroup.LayoutParams(isHalfSized ? mSubWidth / 2 : mSubWidth, isHalfSized ? mSubWidth / 2 : mSubWidth));
                        // When the default text size is larger than half the cell width, or a
                        // third in sort language 5, the text shrinks to half of mSubWidth, or to
                        // 40 percent when half-sized; with mSubWidth 30 and 42 px text the size
                        // becomes 15 px, or 12 px when half-sized. mSubWidth / 3 and mSubWidth / 2
                        // are integer divisions.
                        float tsize = textView.getTextSize();
                        float resizeWidth = tsize;
                        if (CardModelManager.getSortLangFromIndexMode(context) == 5) {
                            if (mSubWidth / 3 < tsize) {
                                resizeWidth = mSubWidth * 0.50f;
                                resizeWidth = isHalfSized ? mSubWidth * 0.40f : resizeWidth;
                            }
                        } else {
                            if (mSubWidth / 2 < tsize) {
                                resizeWidth = mSubWidth * 0.50f;
                                resizeWidth = isHalfSized ? mSubWidth * 0.40f : resizeWidth;
                            }
                        }

                        // The size is given in pixels because resizeWidth is derived from pixel
                        // widths.
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resizeWidth);
                        LinearLayout linearLayout = new LinearLayout(context);
                        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(isHalfSized ? mSubWidth / 2 : mSubWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
                        linearLayout.setGravity(Gravity.CENTER);
                        linearLayout.addView(textView);
                        mIndexerBarLinearLayout.addView(linearLayout);

                        if (isHalfSized) {
                            TextView textView2 = new TextView(context);
                            // The final separator is blank so no dot trails the last letter; the
                            // recolour path skips these cells by the same two texts.
                            textView2.setText(i == mIndexBarTableInterval.length - 1 ? " " : "‧");
                            textView2.setTextColor(context.getResources().getColor(com.zenvetia.tipsmanager.R.color.white));
                            textView2.setLayoutParams(new ViewGroup.LayoutParams(mSubWidth / 2, mSubWidth / 2));
                            textView2.setGravity(Gravity.CENTER);
                            textView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, resizeWidth);
                            LinearLayout linearLayout2 = new LinearLayout(context);
                            linearLayout2.setLayoutParams(new LinearLayout.LayoutParams(mSubWidth / 2, LinearLayout.LayoutParams.WRAP_CONTENT));
                            linearLayout2.setGravity(Gravity.CENTER);
                            linearLayout2.addView(textView2);
                            mIndexerBarLinearLayout.addView(linearLayout2);
                        }
                    }
                }
                break;
            case 4:
            case 5:
                // The bar is hidden in these sort modes and no longer takes clicks; its next draw
                // triggers a rebuild through the GONE check above.
                this.mIndexerBarLinearLayout.setVisibility(View.GONE);
                this.mIndexerBarLinearLayout.setClickable(false);
                break;
            default:
                break;
        }
    }

    /**
     * 依目前的名片列表同步 CoverFlow 的選取位置
     */
    public void refreshCoverFlow() {
        Log.d(TAG, "refreshCoverFlow START [" + isFragmentAlive() + "]");
        // Calls arriving while the host is finishing, or the fragment is not added, is being
        // removed or is detached, change nothing.
        if (!isFragmentAlive()) {
            return;
        }
        // During a scroll the refresh is only marked as pending; onScrolledToPosition runs it once
        // the scroll settles.
        if (mIsScrolling) {
            mRefreshAfterScrolled = true;
            return;
        }

        MainActivity activity = (MainActivity) mActivity;

        if (mCoverFlow != null) {
            int i;
            if (((MainActivity)mActivity).mSlidingTabPosition == 0) {
                // With no adapter data or an empty list, the selection is cleared, the cover flow
                // reset and the no-data label shown.
                if (!(mCoverFlow.getAdapter() != null && mCoverFlow.getAdapter().getCount() > 0)
                        || MainActivity.mUploadedGroupCardList == null
                        || MainActivity.mUploadedGroupCardList.size() <= 0) {
                    MainActivity.mSelectedUploadedGroupCardID = null;
                    mCoverFlow.reset();
                    mCoverFlow.invalidate();
                    mTextViewNoData.setVisibility(View.VISIBLE);
                    mTextViewName.setText("");
                } else {
                    // The previous selection is moved into the last-selected field and searched
                    // for in the list; if card B now sits at index 5 after a resort, the cover
                    // flow scrolls to 5, and if B is gone it scrolls to 0 and the first card's ID
                    // becomes the selection.
                    MainActivity.mLastSelectedUploadedGroupCardID = MainActivity.mSelectedUploadedGroupCardID;
                    MainActivity.mSelectedUploadedGroupCardID = null;
                    i = 0;
                    if (StringUtil.isValid(MainActivity.mLastSelectedUploadedGroupCardID)) {
                        for (int position = 0; position < MainActivity.mUploadedGroupCardList.size(); position++) {
                            CardModel card = MainActivity.mUploadedGroupCardList.get(position);
                            if (MainActivity.mLastSelectedUploadedGroupCardID.equals(card.mID)) {
                                MainActivity.mSelectedUploadedGroupCardID = MainActivity.mLastSelectedUploadedGroupCardID;
                                i = position;
                                break;
                            }
                        }
                    }
                    if (MainActivity.mSelectedUploadedGroupCardID == null) {
                        MainActivity.mSelectedUploadedGroupCardID =
                                MainActivity.mUploadedGroupCardList.get(i).mID;
                    }
                    mCoverFlow.scrollToPosition(i);
                    this.mTextViewNoData.setVisibility(View.GONE);
                    // The name here is the list card's display name, whereas the scroll handler
                    // shows the adapter item's primary text.
                    this.mTextViewName.setText(MainActivity.mUploadedGroupCardList.get(i).mDisplayName);
                }

                // The drawer stays open only when it shows the selected card and the stored
                // modified time equals the one now in the database; in every other case, including
                // an empty list, it is hidden so old field values are not shown.
                boolean needFlash = true;
                if (MainActivity.mSelectedUploadedGroupCardID != null && this.mSelectedCard != null &&
                        this.mSelectedCard.mID != null && MainActivity.mSelectedUploadedGroupCardID.equals(this.mSelectedCard.mID)) {
                    CardModel simpleCard = Card.querySimpleCard(mActivity, MainActivity.mSelectedUploadedGroupCardID);
                    if (simpleCard.mModifiedTime.equals(this.mSelectedCard.mModifiedTime)) {
                        needFlash = false;
                    }
                }
                if (needFlash) {
                    mFrameData.setVisibility(View.GONE);
                }
            } else {
                // Same refresh for the unuploaded list and its own selected and last-selected ID
                // fields.
                if (!(mCoverFlow.getAdapter() != null && mCoverFlow.getAdapter().getCount() > 0) || MainActivity.mUnuploadedGroupCardList == null || MainActivity.mUnuploadedGroupCardList.size() <= 0) {
                    MainActivity.mSelectedUnuploadedGroupCardID = null;
                    mCoverFlow.reset();
                    mCoverFlow.invalidate();
                    mTextViewNoData.setVisibility(View.VISIBLE);
                    mTextViewName.setText("");
                } else {
                    MainActivity.mLastSelectedUnuploadedGroupCardID = MainActivity.mSelectedUnuploadedGroupCardID;
                    MainActivity.mSelectedUnuploadedGroupCardID = null;
                    i = 0;
                    if (StringUtil.isValid(MainActivity.mLastSelectedUnuploadedGroupCardID)) {
                        for (int position = 0; position < MainActivity.mUnuploadedGroupCardList.size(); position++) {
                            final CardModel card = MainActivity.mUnuploadedGroupCardList.get(position);
                            if (MainActivity.mLastSelectedUnuploadedGroupCardID.equals(card.mID)) {
                                MainActivity.mSelectedUnuploadedGroupCardID = MainActivity.mLastSelectedUnuploadedGroupCardID;
                                i = position;
                                break;
                            }
                        }
                    }
                    if (MainActivity.mSelectedUnuploadedGroupCardID == null) {
                        MainActivity.mSelectedUnuploadedGroupCardID =
                                MainActivity.mUnuploadedGroupCardList.get(i).mID;
                    }

                    mCoverFlow.scrollToPosition(i);
                    this.mTextViewNoData.setVisibility(View.GONE);
                    this.mTextViewName.setText(MainActivity.mUnuploadedGroupCardList.get(i).mDisplayName);
                }
                // Same drawer check as for the uploaded list, against the unuploaded selection.
                boolean needFlash = true;
                if (MainActivity.mSelectedUnuploadedGroupCardID != null && this.mSelectedCard != null &&
                        this.mSelectedCard.mID != null && MainActivity.mSelectedUnuploadedGroupCardID.equals(this.mSelectedCard.mID)) {
                    CardModel simpleCard = Card.querySimpleCard(mActivity, MainActivity.mSelectedUnuploadedGroupCardID);
                    if (simpleCard.mModifiedTime.equals(this.mSelectedCard.mModifiedTime)) {
                        needFlash = false;
                    }
                }
                if (needFlash) {
                    mFrameData.setVisibility(View.GONE);
                }
            }
        }
    }


    /**
     * Shows the large letter popup for a valid letter and hides it with GONE otherwise, so an
     * empty string clears it; does nothing if the layout has no popup view.
     */
    public void setSelectedIndex(String letter) {
        if (this.mShowIndexerText != null) {
            if (StringUtil.isValid(letter)) {
                this.mShowIndexerText.setText(letter);
                this.mShowIndexerText.setVisibility(View.VISIBLE);
            } else {
                this.mShowIndexerText.setText("");
                this.mShowIndexerText.setVisibility(View.GONE);
            }
        }
    }

    private boolean isFragmentAlive() {
        // The fragment is usable only while the host activity is set and not finishing and the
        // fragment is added, not being removed and not detached.
        return mActivity != null && !mActivity.isFinishing() && isAdded() && !isRemoving() && !isDetached();
    }

}
