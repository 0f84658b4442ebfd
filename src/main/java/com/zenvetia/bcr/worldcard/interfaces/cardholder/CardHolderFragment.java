/*
 * Shows one tab's business-card list in a RecyclerView, with a pull-to-refresh wrapper, an
 * alphabet-style index bar beside it, and floating buttons to search, take a card photo, or add
 * cards from an email signature or a stored photo. The tab ID, 0 or 1, picks which static adapter
 * and list of MainActivity the fragment reads, the uploaded or the unuploaded group. Scrolling the
 * list works out the current index letter and redraws the bar. Dragging on the bar maps the
 * finger's y position to a letter and scrolls the list to that letter's section heading. Both
 * paths share state with MainActivity through static fields: the selected letter position, the
 * final letter, the reload flag and the selected card IDs. drawIndexBar either recolours the
 * existing cells or rebuilds them all, depending on MainActivity.mIsIndexBarReload, which
 * redrawIndexBar sets and a touch on the bar clears.
 */
package com.zenvetia.bcr.worldcard.interfaces.cardholder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvetia.bcr.worldcard.activities.MainActivity;
import com.zenvetia.bcr.worldcard.activities.SearchContactsActivity;
import com.zenvetia.bcr.worldcard.defs.UIDefs;
import com.zenvetia.bcr.worldcard.interfaces.cardholder.refreshlayout.BGANormalRefreshViewHolder;
import com.zenvetia.bcr.worldcard.interfaces.cardholder.refreshlayout.BGARefreshLayout;
import com.zenvetia.bcr.worldcard.interfaces.main.floatingactionbutton.FloatingActionButton;
import com.zenvetia.bcr.worldcard.interfaces.main.floatingactionbutton.FloatingActionMenu;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.managers.FileManager;
import com.zenvetia.bcr.worldcard.managers.VersionManager;
import com.zenvetia.bcr.worldcard.outlook365.R;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;
import com.zenvetia.camera.Camera;
import com.zenvetia.camera.CameraPref;
import com.zenvetia.emailsignaturecomponent.ESDefine;
import com.zenvetia.emailsignaturecomponent.EmailSignatureMain;
import com.zenvetia.fileexplorer.FEPref;
import com.zenvetia.fileexplorer.FileExplorerMainActivity;

import java.util.ArrayList;

/**
 * The host activity must be MainActivity, because the list sizes are read by casting mActivity.
 * setMyTabID has to be called before onActivityCreated, since that is where the tab's adapter is
 * attached to the RecyclerView.
 */
@SuppressLint({"DefaultLocale", "ValidFragment"})
public class CardHolderFragment extends Fragment {
    // member
    private Activity mActivity;

    public RecyclerView mRecyclerViewCardList;
    public BGARefreshLayout mRefreshCardList;
    private TextView mTextViewNoData;
    // Overlay label that shows the letter under the finger while the index bar is dragged;
    // setSelectedIndex shows and hides it.
    private TextView mTextViewSelectedIndex;
    // Vertical container whose children drawIndexBar builds: one LinearLayout per letter cell,
    // plus a dot cell after each letter in two-line modes.
    public LinearLayout mIndexBar;

    // index bar
    private String[] mIndexBarTable = {};
    // Positions in mIndexBarTable that get a visible cell. Cell i covers table positions from
    // interval[i] up to interval[i+1]-1, and the last cell covers the rest. It stays empty until
    // drawIndexBar rebuilds the bar, and the touch handler uses that emptiness to ignore touches.
    private int[] mIndexBarTableInterval = {};
    // Pixel height of one cell, computed as the bar height divided by the number of cells. It is 0
    // until the bar has been laid out and rebuilt, and the touch handler does no y-to-letter
    // mapping while it is 0.
    private int mSubHeight = 0;
    // Letter last passed to drawIndexBar. An unforced call with the same letter returns at once,
    // and onResume and the layout listener redraw with this value.
    private String mLastIndexLetter = "";

    // global layout listener
    private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListenerIndex = null;
    // Tallest RecyclerView height seen by the global layout listener. It is reset to 0 whenever
    // the listener is added or removed, so the next positive height triggers a redraw.
    private int mLastCardListHeight;

    // The floating action menu button for adding cards
    public FloatingActionMenu mFabAdd;
    // The floating action button for a business card camera
    public FloatingActionButton mFabCamera;

    // Belong to tab ID
    private int mBelongToTabID = 0;

    // Takes no arguments and sets no tab, so the caller sets the tab ID afterwards with
    // setMyTabID.
    public static synchronized CardHolderFragment newInstance() {
        CardHolderFragment fragment = new CardHolderFragment();
        return fragment;
    }

    public int getMyTabID() {
        return mBelongToTabID;
    }

    // Only the values 0 and 1 select an adapter. Any other value leaves the list without an
    // adapter and makes the scroll and index-bar logic do nothing.
    public void setMyTabID(int tabID) {
        mBelongToTabID = tabID;
    }

    // A public no-argument constructor lets the framework re-create the fragment.
    public CardHolderFragment() {
    }

    // Uses the Activity overload of onAttach. The stored reference is what onCreateView relies on
    // to build its views.
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("ZenveTia", "CardHolderFragment onCreate()");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i("ZenveTia", "CardHolderFragment onCreateView()");

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_cardholder, container, false);
        mRefreshCardList = (BGARefreshLayout) rootView.findViewById(R.id.refreshLayout_CardList);
        mRefreshCardList.setRefreshViewHolder(new BGANormalRefreshViewHolder(mActivity));
        mRecyclerViewCardList = (RecyclerView) rootView.findViewById(R.id.recyclerView_CardList);
        mRecyclerViewCardList.setLayoutManager(new LinearLayoutManager(mActivity));
        // On every scroll, the first visible adapter item decides the current index letter. For
        // the tab's adapter, an entry item supplies its letter and card ID, a section heading
        // supplies its text, and any other item resets the selection to the first letter of the
        // table.
        mRecyclerViewCardList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Close floating action addMenu if it's opened
                closeFloatingActionMenu();

                // Update index letter if we needed
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // This is RecyclerView.NO_POSITION when nothing is visible, for example when the
                // list is empty, and the bounds check below skips that case.
                int itemPosition = layoutManager.findFirstVisibleItemPosition();
                if (mBelongToTabID == 0) {
                    if (itemPosition != RecyclerView.NO_POSITION && itemPosition < MainActivity.mUploadedGroupCardAdapter.getItemCount()) {
                        if (MainActivity.mUploadedGroupCardAdapter.getItem(itemPosition) instanceof CardHolderAdapter.EntryItem) {
                            MainActivity.mFinalLetter = ((CardHolderAdapter.EntryItem) MainActivity.mUploadedGroupCardAdapter.getItem(itemPosition)).mLetter;
                            // The card viewer relies on the selected card ID staying fixed, so it
                            // is updated only when that viewer is not showing.
                            if (!MainActivity.mIsCardViewerLayoutExist) {// if on card viewer page, don't set MainActivity.mSelectID
                                MainActivity.mSelectedUploadedGroupCardID = ((CardHolderAdapter.EntryItem) MainActivity.mUploadedGroupCardAdapter.getItem(itemPosition)).mCardID;
                            }
                        } else if (MainActivity.mUploadedGroupCardAdapter.getItem(itemPosition) instanceof CardHolderAdapter.SectionItem) {
                            MainActivity.mFinalLetter = ((CardHolderAdapter.SectionItem) MainActivity.mUploadedGroupCardAdapter.getItem(itemPosition)).mText;
                        } else {
                            // If the first visible item is neither an entry nor a section, the
                            // position goes back to 0. The letter becomes the first table letter,
                            // or "" before any table has been loaded.
                            MainActivity.mSelectedIndexLetterPosition = 0;
                            if (mIndexBarTable.length > 0) {
                                MainActivity.mFinalLetter = mIndexBarTable[MainActivity.mSelectedIndexLetterPosition];
                            } else {
                                MainActivity.mFinalLetter = "";
                            }
                            if (!MainActivity.mIsCardViewerLayoutExist) {
                                MainActivity.mSelectedUploadedGroupCardID = null;
                            }
                        }
                        // The bar is redrawn only when the letter changes. Posting to the index
                        // bar's queue runs drawIndexBar after the current scroll callback returns,
                        // not while the RecyclerView is dispatching the scroll.
                        if (!MainActivity.mFinalLetter.equals(mLastIndexLetter)) {
                            mIndexBar.post(new Runnable() {
                                @Override
                                public void run() {
                                    drawIndexBar(mActivity, MainActivity.mFinalLetter, false);
                                }
                            });
                        }
                    }
                } else if (mBelongToTabID == 1) {
                    // Same steps as the tab 0 branch, but using the unuploaded adapter and
                    // mSelectedUnuploadedGroupCardID.
                    if (itemPosition != RecyclerView.NO_POSITION && itemPosition < MainActivity.mUnuploadedGroupCardAdapter.getItemCount()) {
                        if (MainActivity.mUnuploadedGroupCardAdapter.getItem(itemPosition) instanceof CardHolderAdapter.EntryItem) {
                            MainActivity.mFinalLetter = ((CardHolderAdapter.EntryItem) MainActivity.mUnuploadedGroupCardAdapter.getItem(itemPosition)).mLetter;
                            if (!MainActivity.mIsCardViewerLayoutExist) {// if on card viewer page, don't set MainActivity.mSelectID
                                MainActivity.mSelectedUnuploadedGroupCardID = ((CardHolderAdapter.EntryItem) MainActivity.mUnuploadedGroupCardAdapter.getItem(itemPosition)).mCardID;
                            }
                        } else if (MainActivity.mUnuploadedGroupCardAdapter.getItem(itemPosition) instanceof CardHolderAdapter.SectionItem) {
                            MainActivity.mFinalLetter = ((CardHolderAdapter.SectionItem) MainActivity.mUnuploadedGroupCardAdapter.getItem(itemPosition)).mText;
                        } else {
                            MainActivity.mSelectedIndexLetterPosition = 0;
                            if (mIndexBarTable.length > 0) {
                                MainActivity.mFinalLetter = mIndexBarTable[MainActivity.mSelectedIndexLetterPosition];
                            } else {
                                MainActivity.mFinalLetter = "";
                            }
                            if (!MainActivity.mIsCardViewerLayoutExist) {
                                MainActivity.mSelectedUnuploadedGroupCardID = null;
                            }
                        }
                        if (!MainActivity.mFinalLetter.equals(mLastIndexLetter)) {
                            mIndexBar.post(new Runnable() {
                                @Override
                                public void run() {
                                    drawIndexBar(mActivity, MainActivity.mFinalLetter, false);
                                }
                            });
                        }
                    }
                }
            }
        });
        // Returns false, so the RecyclerView still handles the touch for scrolling and clicks. The
        // listener only closes the add menu.
        mRecyclerViewCardList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Close floating action addMenu if it's opened
                closeFloatingActionMenu();
                return false; // false, keep original behavior
            }
        });

        // Must come after mRecyclerViewCardList is assigned, because the listener is registered on
        // its ViewTreeObserver.
        addIndexGlobalLayoutListener();

        mTextViewNoData = (TextView) rootView.findViewById(R.id.textView_NoData);

        mTextViewSelectedIndex = (TextView) rootView.findViewById(R.id.textView_SelectedIndexLetter);
        // An empty string hides the overlay until the index bar is touched.
        setSelectedIndex("");

        mIndexBar = (LinearLayout) rootView.findViewById(R.id.linearLayout_IndexBar);
        // DOWN and MOVE choose a letter from the finger position and jump to its section if one
        // exists. UP settles on the nearest letter that does have a section. After any event the
        // bar is redrawn for the selected position.
        mIndexBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Close floating action addMenu if it's opened
                closeFloatingActionMenu();

                int mode = event.getAction();
                switch (mode) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        // Clearing the reload flag makes the drawIndexBar calls during the drag
                        // only recolour the existing cells, instead of rebuilding every view on
                        // each move.
                        if (mSubHeight > 0) {
                            MainActivity.mIsIndexBarReload = false;
                        }
                        if (mIndexBarTableInterval.length > 0) { // make sure there is indexes here
                            int y = (int) event.getY();
                            if (mSubHeight > 0) {
                                // Maps y to a cell, clamped to the first and last cell. Example: a
                                // 520 px bar with 26 cells gives mSubHeight 20, so y=95 falls in
                                // cell 4. A negative y falls in cell 0, and a y past the bottom
                                // falls in the last cell.
                                int index = Math.min(mIndexBarTableInterval.length - 1, Math.max(0, y / mSubHeight));
                                int indexSection = mIndexBarTableInterval[index];

                                // when action move, compute float value to make scroll smooth
                                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                                    if (index < mIndexBarTableInterval.length - 1) {
                                        int remain = y % mSubHeight;
                                        if (remain > mSubHeight / 2) {// if remain pixels are > half height, that will be mapped to next index letter

                                            float tmp = Math.max(0, remain - (mSubHeight / 2)) / (float) (mSubHeight / 2);
                                            int appendSection = (int) (tmp * (mIndexBarTableInterval[index + 1] - mIndexBarTableInterval[index] - 1));
                                            indexSection += appendSection;
                                        }
                                    }
                                }

                                // Clamps the position to the table so that the lookup just below
                                // stays in range.
                                int nextItem = Math.min(mIndexBarTable.length - 1, indexSection);
                                // The position is stored in the shared static so that the
                                // ACTION_UP branch and the redraw at the end of this handler pick
                                // it up.
                                MainActivity.mSelectedIndexLetterPosition = nextItem;

                                String letter = mIndexBarTable[MainActivity.mSelectedIndexLetterPosition];
                                setSelectedIndex(letter);

                                // Linear scan for the section item (view type 1) whose text equals
                                // the letter. That item is scrolled to the top with offset 0, and
                                // if the next item is an entry (type 0) its card becomes the
                                // selected card. If no section matches, the list does not move on
                                // DOWN or MOVE.
                                if (mBelongToTabID == 0) {
                                    for (int i = 0; i < MainActivity.mUploadedGroupCardAdapter.getItemCount(); i++) {
                                        CardHolderAdapter.Item item = MainActivity.mUploadedGroupCardAdapter.getItem(i);
                                        if (item.mViewType == 1) {
                                            if (((CardHolderAdapter.SectionItem) item).mText.equals(letter)) {
                                                ((LinearLayoutManager) mRecyclerViewCardList.getLayoutManager()).scrollToPositionWithOffset(i, 0);
                                                if (i + 1 < MainActivity.mUploadedGroupCardAdapter.getItemCount()) {
                                                    CardHolderAdapter.Item nextItemEntry = MainActivity.mUploadedGroupCardAdapter.getItem(i + 1);
                                                    if (nextItemEntry.mViewType == 0) {
                                                        MainActivity.mSelectedUploadedGroupCardID = ((CardHolderAdapter.EntryItem) nextItemEntry).mCardID;
                                                    }
                                                }
                                                break;
                                            }
                                        }
                                    }
                                } else if (mBelongToTabID == 1) {
                                    for (int i = 0; i < MainActivity.mUnuploadedGroupCardAdapter.getItemCount(); i++) {
                                        CardHolderAdapter.Item item = MainActivity.mUnuploadedGroupCardAdapter.getItem(i);
                                        if (item.mViewType == 1) {
                                            if (((CardHolderAdapter.SectionItem) item).mText.equals(letter)) {
                                                ((LinearLayoutManager) mRecyclerViewCardList.getLayoutManager()).scrollToPositionWithOffset(i, 0);
                                                if (i + 1 < MainActivity.mUnuploadedGroupCardAdapter.getItemCount()) {
                                                    CardHolderAdapter.Item nextItemEntry = MainActivity.mUnuploadedGroupCardAdapter.getItem(i + 1);
                                                    if (nextItemEntry.mViewType == 0) {
                                                        MainActivity.mSelectedUnuploadedGroupCardID = ((CardHolderAdapter.EntryItem) nextItemEntry).mCardID;
                                                    }
                                                }
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    // Release is handled only when cells exist and the adapter holds more than one
                    // item. Otherwise the selection goes back to the first letter.
                    case MotionEvent.ACTION_UP:
                        if (mBelongToTabID == 0) {
                            if (mIndexBarTableInterval.length > 0 && MainActivity.mUploadedGroupCardAdapter.getItemCount() > 1) { // make sure there is lists here
                                int y = (int) event.getY();
                                if (mSubHeight > 0) {
                                    // indexSection is recomputed from the release point without
                                    // interpolation. It is used only as the starting point of the
                                    // upward search below.
                                    int index = Math.min(mIndexBarTableInterval.length - 1, Math.max(0, y / mSubHeight));
                                    int indexSection = mIndexBarTableInterval[index];

                                    // The search starts from the letter picked during the
                                    // preceding DOWN or MOVE, not from the release point.
                                    String letter = mIndexBarTable[MainActivity.mSelectedIndexLetterPosition];
                                    setSelectedIndex(letter);

                                    boolean isIndexExist = false;
                                    boolean bForward = true;
                                    // Finds the nearest letter that has a section. It steps down
                                    // toward position 0, then, if needed, steps up from
                                    // indexSection+1. Example with an A to Z table: releasing on C
                                    // when only A and M have sections finds A after C and B fail.
                                    // If only M exists, A fails at position 0, then D, E and
                                    // onward are tried until M at 12. If the last position is
                                    // reached, the position goes back to 0, one more pass is made
                                    // with the last letter, and the search ends.
                                    indexSearch:
                                    while (true) {
                                        for (int j = 0; j < MainActivity.mUploadedGroupCardAdapter.getItemCount(); j++) {
                                            CardHolderAdapter.Item item = MainActivity.mUploadedGroupCardAdapter.getItem(j);
                                            if (item.mViewType == 1) {
                                                if (((CardHolderAdapter.SectionItem) item).mText.equals(letter)) {
                                                    ((LinearLayoutManager) mRecyclerViewCardList.getLayoutManager()).scrollToPositionWithOffset(j, 0);
                                                    if (j + 1 < MainActivity.mUploadedGroupCardAdapter.getItemCount()) {
                                                        CardHolderAdapter.Item nextItemEntry = MainActivity.mUploadedGroupCardAdapter.getItem(j + 1);
                                                        if (nextItemEntry.mViewType == 0) {
                                                            MainActivity.mSelectedUploadedGroupCardID = ((CardHolderAdapter.EntryItem) nextItemEntry).mCardID;
                                                        }
                                                    }
                                                    isIndexExist = true;
                                                    break;
                                                }
                                            }
                                        }

                                        if (isIndexExist) {
                                            setSelectedIndex(letter);
                                            break; // find it, don't continue loop
                                        } else {
                                            // Fallback for an adapter with exactly one item: the
                                            // position goes back to 0 and the search stops.
                                            if (MainActivity.mUploadedGroupCardAdapter.getItemCount() == 1) {
                                                MainActivity.mSelectedIndexLetterPosition = 0;
                                                setSelectedIndex(letter);
                                                break;
                                            }
                                            // Every branch of this inner loop breaks after a
                                            // single step, so it moves the position by one and
                                            // returns to the outer section search.
                                            while (true) {
                                                if (MainActivity.mSelectedIndexLetterPosition > 0) {
                                                    if (bForward) {
                                                        MainActivity.mSelectedIndexLetterPosition--;
                                                    } else {
                                                        MainActivity.mSelectedIndexLetterPosition++;
                                                    }
                                                    letter = mIndexBarTable[MainActivity.mSelectedIndexLetterPosition];
                                                    setSelectedIndex(letter);
                                                    // Reaching the last table position ends the upward
                                                    // walk. The position is reset to 0 while letter
                                                    // keeps the last letter for one final search.
                                                    if (MainActivity.mSelectedIndexLetterPosition < mIndexBarTable.length - 1) {
                                                        break;
                                                    } else {
                                                        MainActivity.mSelectedIndexLetterPosition = 0;
                                                        break;
                                                    }
                                                } else {
                                                    if (!bForward) {
                                                        break indexSearch; // forward pass done, keep the first letter
                                                    }
                                                    bForward = false;
                                                    // Switches to the upward direction, starting one
                                                    // past the released cell's first table position and
                                                    // clamped to the table.
                                                    MainActivity.mSelectedIndexLetterPosition = Math.min(mIndexBarTable.length - 1, indexSection + 1);
                                                    letter = mIndexBarTable[MainActivity.mSelectedIndexLetterPosition];
                                                    setSelectedIndex(letter);
                                                    if (MainActivity.mSelectedIndexLetterPosition < mIndexBarTable.length - 1) {
                                                        break;
                                                    } else {
                                                        MainActivity.mSelectedIndexLetterPosition = 0;
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            } else {
                                // With no cells or at most one list item, the selection returns to
                                // the first letter and the bar is redrawn for it.
                                MainActivity.mSelectedIndexLetterPosition = 0;
                                if (mIndexBarTable.length > 0) {
                                    drawIndexBar(mActivity, mIndexBarTable[MainActivity.mSelectedIndexLetterPosition], false);
                                }
                            }
                            // The overlay letter is hidden once the finger is lifted.
                            setSelectedIndex("");
                        } else if (mBelongToTabID == 1) {
                            // Same release handling as the tab 0 branch, but using the unuploaded
                            // adapter and mSelectedUnuploadedGroupCardID.
                            if (mIndexBarTableInterval.length > 0 && MainActivity.mUnuploadedGroupCardAdapter.getItemCount() > 1) { // make sure there is lists here
                                int y = (int) event.getY();
                                if (mSubHeight > 0) {
                                    int index = Math.min(mIndexBarTableInterval.length - 1, Math.max(0, y / mSubHeight));
                                    int indexSection = mIndexBarTableInterval[index];

                                    String letter = mIndexBarTable[MainActivity.mSelectedIndexLetterPosition];
                                    setSelectedIndex(letter);

                                    boolean isIndexExist = false;
                                    boolean bForward = true;
                                    indexSearch:
                                    while (true) {
                                        for (int j = 0; j < MainActivity.mUnuploadedGroupCardAdapter.getItemCount(); j++) {
                                            CardHolderAdapter.Item item = MainActivity.mUnuploadedGroupCardAdapter.getItem(j);
                                            if (item.mViewType == 1) {
                                                if (((CardHolderAdapter.SectionItem) item).mText.equals(letter)) {
                                                    ((LinearLayoutManager) mRecyclerViewCardList.getLayoutManager()).scrollToPositionWithOffset(j, 0);
                                                    if (j + 1 < MainActivity.mUnuploadedGroupCardAdapter.getItemCount()) {
                                                        CardHolderAdapter.Item nextItemEntry = MainActivity.mUnuploadedGroupCardAdapter.getItem(j + 1);
                                                        if (nextItemEntry.mViewType == 0) {
                                                            MainActivity.mSelectedUnuploadedGroupCardID = ((CardHolderAdapter.EntryItem) nextItemEntry).mCardID;
                                                        }
                                                    }
                                                    isIndexExist = true;
                                                    break;
                                                }
                                            }
                                        }

                                        if (isIndexExist) {
                                            setSelectedIndex(letter);
                                            break;
                                        } else {
                                            if (MainActivity.mUnuploadedGroupCardAdapter.getItemCount() == 1) {
                                                MainActivity.mSelectedIndexLetterPosition = 0;
                                                setSelectedIndex(letter);
                                                break;
                                            }
                                            while (true) {
                                                if (MainActivity.mSelectedIndexLetterPosition > 0) {
                                                    if (bForward) {
                                                        MainActivity.mSelectedIndexLetterPosition--;
                                                    } else {
                                                        MainActivity.mSelectedIndexLetterPosition++;
                                                    }
                                                    letter = mIndexBarTable[MainActivity.mSelectedIndexLetterPosition];
                                                    setSelectedIndex(letter);
                                                    if (MainActivity.mSelectedIndexLetterPosition < mIndexBarTable.length - 1) {
                                                        break;
                                                    } else {
                                                        MainActivity.mSelectedIndexLetterPosition = 0;
                                                        break;
                                                    }
                                                } else {
                                                    if (!bForward) {
                                                        break indexSearch; // forward pass done, keep the first letter
                                                    }
                                                    bForward = false;
                                                    MainActivity.mSelectedIndexLetterPosition = Math.min(mIndexBarTable.length - 1, indexSection + 1);
                                                    letter = mIndexBarTable[MainActivity.mSelectedIndexLetterPosition];
                                                    setSelectedIndex(letter);
                                                    if (MainActivity.mSelectedIndexLetterPosition < mIndexBarTable.length - 1) {
                                                        break;
                                                    } else {
                                                        MainActivity.mSelectedIndexLetterPosition = 0;
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            } else {
                                // With no cells or at most one list item, the selection returns to
                                // the first letter and the bar is redrawn for it.
                                MainActivity.mSelectedIndexLetterPosition = 0;
                                if (mIndexBarTable.length > 0) {
                                    drawIndexBar(mActivity, mIndexBarTable[MainActivity.mSelectedIndexLetterPosition], false);
                                }
                            }
                            // The overlay letter is hidden once the finger is lifted.
                            setSelectedIndex("");
                        }
                        break;
                }

                // Runs after every action, including ones not handled above, to highlight the cell
                // of the selected position. Returning true makes the bar consume the gesture, so
                // it keeps receiving MOVE and UP events.
                if (mIndexBarTable != null && mIndexBarTable.length > 0) {
                    drawIndexBar(mActivity, mIndexBarTable[MainActivity.mSelectedIndexLetterPosition], false);
                }
                return true;
            }
        });

        // set "Search Cards" on the array list of business cards
        FloatingActionButton fabSearch = (FloatingActionButton) rootView.findViewById(R.id.floatingActionButton_Search);
        fabSearch.setColorNormal(getResources().getColor(com.zenvetia.license.sdk.R.color.background_toolbar));
        fabSearch.setImageResource(R.drawable.selector_fab_search);
        fabSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close floating action addMenu if it's opened
                closeFloatingActionMenu();

                // Search opens only when the database has at least one card. The category extra
                // follows MainActivity.mSlidingTabPosition, not this fragment's tab ID.
                if (DBManager.mCard.queryCardCount(mActivity) > 0) {
                    Intent intent = new Intent();
                    intent.putExtra("category_id", (MainActivity.mSlidingTabPosition == 1 ? 201 : 200));
                    intent.setClass(mActivity, SearchContactsActivity.class);
                    // Started from the activity, so request code 9021 is delivered to the
                    // activity's onActivityResult, not to this fragment.
                    mActivity.startActivityForResult(intent, 9021);
                } else {
                    Toast.makeText(mActivity, R.string.Tip_NoCard, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // set "Take Photo" on the array list of business cards
        mFabCamera = (FloatingActionButton) rootView.findViewById(R.id.floatingActionButton_Camera);
        mFabCamera.setColorNormal(getResources().getColor(com.zenvetia.license.sdk.R.color.background_toolbar));
        mFabCamera.setImageResource(R.drawable.selector_fab_camera);
        mFabCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close floating action addMenu if it's opened
                closeFloatingActionMenu();

                // The capture is blocked, and a warning dialog shown, when the subscription check
                // fails and no cards are left. Either condition alone lets the capture go ahead.
                int count = MainActivity.getLeftCardCount(getActivity());

                if (!MainActivity.CheckSubscriptionStatus(getActivity()) && count <= 0) {
                    VersionManager.showDialogLiteWarning(mActivity, false);
                } else {
                    // A 10-character unique ID names the front and back image files. The array
                    // passed to the camera holds front file, back file, "1" and the ID, in that
                    // order.
                    String szID = CardModelManager.createUniqueID(10);
                    String szFrontFile = szID + "Front.jpg";
                    String szBackFile = szID + "Back.jpg";
                    String[] szImages = new String[]{szFrontFile, szBackFile, "1", szID};

                    // Despite their names, resIDs receives the recognition kernel IDs and kernelID
                    // receives the resource IDs mapped from them. CameraPref takes them in that
                    // order.
                    ArrayList<Byte> resIDs = CardModelManager.getRecognitionLanguageKernelIDsFromAppVersion(mActivity);
                    ArrayList<Integer> kernelID = CardModelManager.getRecognitionLanguageResIDsFromLanguageKernelIDs(resIDs);

                    // The camera is launched with language ID 0, its mapped resource ID and crop
                    // mode off. It uses startActivity, so no result comes back here.
                    byte nLanguageID = 0x00;
                    byte moreLanguageIDs = 0x00;
                    int scanResID = CardModelManager.getResIDFromKernelID(nLanguageID);
                    boolean isCropCardMode = false;

                    CameraPref req = new CameraPref(FileManager.IMAGES_PATH, szImages, kernelID, resIDs, nLanguageID, scanResID, moreLanguageIDs, isCropCardMode);
                    Bundle b = new Bundle();
                    b.putSerializable("CAMERA_PREF", req);
                    Intent startBCRActiviy = new Intent();
                    startBCRActiviy.putExtras(b);
                    startBCRActiviy.setClass(mActivity, Camera.class);
                    mActivity.startActivity(startBCRActiviy);
                }
            }
        });

        // set "Add Option" on the array list of business cards
        mFabAdd = (FloatingActionMenu) rootView.findViewById(R.id.floatingActionMenu_Add);
        // The add menu starts with the plain add icon. closeFloatingActionMenu restores this icon
        // whenever it closes an open menu.
        mFabAdd.setMenuButtonResID(R.drawable.selector_fab_add);
        FloatingActionButton eSignature = new FloatingActionButton(mActivity);
        eSignature.setButtonSize(1);
        eSignature.setLabelText(getResources().getString(R.string.Data_AddFromEmailSignature));
        eSignature.setImageResource(R.drawable.selector_fab_add_esignature);
        eSignature.setColorNormal(getResources().getColor(com.zenvetia.license.sdk.R.color.background_toolbar));
        eSignature.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close floating action addMenu if it's opened
                closeFloatingActionMenu();

                // Same limit as the camera button: the dialog is shown only when the subscription
                // check fails and no cards are left.
                int count = MainActivity.getLeftCardCount(getActivity());
                if (!MainActivity.CheckSubscriptionStatus(getActivity()) && count <= 0) {
                    VersionManager.showDialogLiteWarning(mActivity, false);
                } else {
                    Intent i = new Intent();
                    // The email-signature screen receives the private root path as its database
                    // path and the stored first-open flag.
                    i.putExtra("DATABASEPATH", FileManager.PRIVATE_ROOT_PATH);
                    i.putExtra(ESDefine.Pref.INTNET_ID_IS_FIRST_OPEN,AppPreferenceManager.getInstance().getIsFirstOpenESignature(mActivity));
                    i.setClass(mActivity, EmailSignatureMain.class);
                    // The flag is cleared before launch, so the stored value is true at most for
                    // the first launch after it was set.
                    AppPreferenceManager.getInstance().setIsFirstOpenESignature(mActivity,false);
                    // Request code 1001 is delivered to the activity, because the activity starts
                    // the screen.
                    mActivity.startActivityForResult(i, 1001);
                }
            }
        });
        mFabAdd.addMenuButton(eSignature);

        final FloatingActionButton btPhoto = new FloatingActionButton(mActivity);
        btPhoto.setButtonSize(1);
        btPhoto.setLabelText(getResources().getString(R.string.Data_AddFromPhoto));
        btPhoto.setImageResource(R.drawable.selector_fab_add_photo);
        btPhoto.setColorNormal(getResources().getColor(com.zenvetia.license.sdk.R.color.background_toolbar));
        btPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close floating action addMenu if it's opened
                closeFloatingActionMenu();

                int count = MainActivity.getLeftCardCount(getActivity());
                if (!MainActivity.CheckSubscriptionStatus(getActivity()) && count <= 0) {
                    VersionManager.showDialogLiteWarning(mActivity, false);
                } else {
                    // load kernel/resource IDs
                    ArrayList<Byte> recognizeIDs = CardModelManager.getRecognitionLanguageKernelIDsFromAppVersion(mActivity);
                    ArrayList<Integer> resID = CardModelManager.getRecognitionLanguageResIDsFromLanguageKernelIDs(recognizeIDs);
                    // Unlike the camera path, the recognition language here comes from
                    // preferences. The same value also fills moreLanguageIDs.
                    byte nLanguageID = (byte) AppPreferenceManager.getRecognizeLanguage(mActivity, false);
                    byte moreLanguageIDs = nLanguageID;
                    String dcimPath = FileManager.DCIM_PATH;
                    // Opens the file explorer on the DCIM folder with the jpg filter, the layout
                    // and drawables of this app, and the recognition IDs loaded above. The
                    // remaining literal arguments pass through unchanged.
                    FEPref feReq = new FEPref(
                            0,
                            0,
                            999,
                            dcimPath,
                            "jpg",
                            com.zenvetia.fileexplorer.R.layout.mobile_file_explorer_main_layout,
                            0,
                            0,
                            R.drawable.cardviewer_sort_selector,
                            0,
                            0,
                            0,
                            R.drawable.file_explorer_select_all,
                            R.drawable.file_explorer_un_select_all,
                            R.drawable.zoom_view_selector,
                            R.drawable.zoom_view_open_selector,
                            resID,
                            recognizeIDs,
                            CardModelManager.getResIDFromKernelID(nLanguageID),
                            moreLanguageIDs,
                            true,
                            2000,
                            false,
                            true);

                    Bundle b = new Bundle();
                    b.putSerializable("FILE_EXPLORER_PREF", feReq);
                    Intent intent = new Intent();
                    intent.putExtras(b);
                    intent.setClass(mActivity, FileExplorerMainActivity.class);
                    // The chosen photos come back to the activity under request code 9006.
                    mActivity.startActivityForResult(intent, 9006);
                }
            }
        });
        // The photo button is added after the email-signature button.
        mFabAdd.addMenuButton(btPhoto);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.i("ZenveTia", "CardHolderFragment onViewCreated()");

        // Runs only when there is no saved state. A one-shot layout listener waits until the view
        // has a size, so the bar height and therefore mSubHeight are non-zero when redrawIndexBar
        // runs.
        if (savedInstanceState == null) {
            ViewTreeObserver observer = view.getViewTreeObserver();
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The captured observer can stop being alive after layout passes, so it is
                    // checked before the listener removes itself. Older API levels use the earlier
                    // removal method name.
                    if (observer != null && observer.isAlive()) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            observer.removeOnGlobalLayoutListener(this);
                        } else {
                            observer.removeGlobalOnLayoutListener(this);
                        }
                    }

                    if (mBelongToTabID == 0) {
                        if (MainActivity.mUploadedGroupCardAdapter != null) {
                            // Rebuilds the index bar for the stored letter position and scrolls
                            // the list to adapter position 0. It is skipped when MainActivity has
                            // not created that tab's adapter yet.
                            redrawIndexBar(0);
                        }
                    } else if (mBelongToTabID == 1) {
                        if (MainActivity.mUnuploadedGroupCardAdapter != null) {
                            redrawIndexBar(0);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.i("ZenveTia", "CardHolderFragment onActivityCreated()");

        // Attaches MainActivity's shared static adapter for this tab. The no-data label shows when
        // the host's backing list is empty.
        if (mBelongToTabID == 0) {
            mRecyclerViewCardList.setAdapter(MainActivity.mUploadedGroupCardAdapter);
            mTextViewNoData.setVisibility(((MainActivity) mActivity).mUploadedGroupCardList.size() > 0 ? View.GONE : View.VISIBLE);
        } else if (mBelongToTabID == 1) {
            mRecyclerViewCardList.setAdapter(MainActivity.mUnuploadedGroupCardAdapter);
            mTextViewNoData.setVisibility(((MainActivity) mActivity).mUnuploadedGroupCardList.size() > 0 ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // After a 500 ms delay, the bar is redrawn with the last letter. bForce skips the
        // same-letter check, but whether cells are rebuilt or recoloured still follows
        // mIsIndexBarReload.
        mRecyclerViewCardList.postDelayed(new Runnable() {
            @Override
            public void run() {
                drawIndexBar(mActivity, mLastIndexLetter, true);
            }
        }, 500);
    }

    @Override
    public void onPause() {
        // Once removed here, the height listener is installed again only when onCreateView runs.
        removeIndexGlobalLayoutListener();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.i("ZenveTia", "CardHolderFragment onDestroyView()");
    }

    // Clearing the reference and the height lets a later addIndexGlobalLayoutListener register a
    // fresh listener that starts measuring from 0.
    private void removeIndexGlobalLayoutListener() {
        if (mGlobalLayoutListenerIndex != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                mRecyclerViewCardList.getViewTreeObserver().removeOnGlobalLayoutListener(mGlobalLayoutListenerIndex);
            } else {
                mRecyclerViewCardList.getViewTreeObserver().removeGlobalOnLayoutListener(mGlobalLayoutListenerIndex);
            }
            mGlobalLayoutListenerIndex = null;
            mLastCardListHeight = 0;
        }
    }

    // Picks the letter table for the current sort language and makes sure the selected position
    // has a section in the list. It then marks the bar for a full rebuild, draws it and scrolls
    // the list. The argument is an adapter position passed to scrollToPosition, and a negative
    // value skips the scroll.
    public void redrawIndexBar(int nIndexLetterPosition) {
        String letter = "";

        if (mActivity != null) {
            // The sort field that determines how the business card list is sorted
            int nSortField = AppPreferenceManager.getSortField(mActivity);
            // Sort fields 0 and 1 use the index bar and 4 and 5 hide it. Any other value leaves
            // the bar as it is and passes "" to drawIndexBar.
            boolean bUseIndexDropableMenu = ((nSortField == 0) || (nSortField == 1));

            if (bUseIndexDropableMenu) {
                // Set index table according to sort mode
                switch (CardModelManager.getSortLangFromIndexMode(mActivity)) {
                    case 1: // KOREAN
                        mIndexBarTable = UIDefs.INDEX_BAR_TABLE_KOREAN;
                        break;
                    case 2: // JAPANESE
                        mIndexBarTable = UIDefs.INDEX_BAR_TABLE_JAPANESE;
                        break;
                    case 3: // CHINESE_ZHUYIN
                        mIndexBarTable = UIDefs.INDEX_BAR_TABLE_ZHUYIN;
                        break;
                    case 4: // ENGLISH
                        mIndexBarTable = UIDefs.INDEX_BAR_TABLE_ENGLISH;
                        break;
                    case 5:
                        mIndexBarTable = UIDefs.INDEX_BAR_TABLE_STROKE;
                        break;
                    case 6://THAI
                        mIndexBarTable = UIDefs.INDEX_BAR_TABLE_THAI;
                        break;
                    case 7://SWEDEN
                        mIndexBarTable = UIDefs.INDEX_BAR_TABLE_SWEDEN;
                        break;
                    default: // default is ENGLISH
                        mIndexBarTable = UIDefs.INDEX_BAR_TABLE_ENGLISH;
                        break;
                }

                // A stored position from a longer table can be past the end of the new one, so it
                // is reset to 0.
                if (MainActivity.mSelectedIndexLetterPosition >= mIndexBarTable.length) {
                    MainActivity.mSelectedIndexLetterPosition = 0;// reset it to 0, otherwise it is out of the table's range
                }
                letter = mIndexBarTable[MainActivity.mSelectedIndexLetterPosition];

                // We need to get a section item there, which need to be scrolled to
                boolean bFound = false;
                boolean bForward = true;
                // Searches this tab's adapter for a section with the letter. Each miss steps the
                // position toward 0. At 0 the direction flips and the position climbs from 1.
                // Example: A to Z at position 5 with only an H section tries F, E, D, C, B, A,
                // then B, C, and so on up to H at 7. The loop also ends, resetting to the first
                // letter, as soon as the position reaches the last index.
                while (true) {
                    switch (mBelongToTabID) {
                        case 0:
                            for (int i = 0; i < MainActivity.mUploadedGroupCardAdapter.getItemCount(); i++) {
                                CardHolderAdapter.Item item = MainActivity.mUploadedGroupCardAdapter.getItem(i);
                                // View type 1 marks a section heading and 0 an entry.
                                if (item.mViewType == 1) {// 0 entry, 1 section
                                    if (((CardHolderAdapter.SectionItem) item).mText.equals(letter)) {
                                        bFound = true;
                                        break;
                                    }
                                }
                            }
                            break;
                        case 1:
                            for (int i = 0; i < MainActivity.mUnuploadedGroupCardAdapter.getItemCount(); i++) {
                                CardHolderAdapter.Item item = MainActivity.mUnuploadedGroupCardAdapter.getItem(i);
                                if (item.mViewType == 1) {// 0 entry, 1 section
                                    if (((CardHolderAdapter.SectionItem) item).mText.equals(letter)) {
                                        bFound = true;
                                        break;
                                    }
                                }
                            }
                            break;
                    }

                    if (bFound == false) {
                        if (MainActivity.mSelectedIndexLetterPosition > 0) {
                            if (bForward) {
                                MainActivity.mSelectedIndexLetterPosition--;
                            } else {
                                MainActivity.mSelectedIndexLetterPosition++;
                            }
                            letter = mIndexBarTable[MainActivity.mSelectedIndexLetterPosition];
                        } else {
                            bForward = false;
                            MainActivity.mSelectedIndexLetterPosition++;
                            letter = mIndexBarTable[MainActivity.mSelectedIndexLetterPosition];
                        }
                        if (MainActivity.mSelectedIndexLetterPosition >= mIndexBarTable.length - 1) {
                            MainActivity.mSelectedIndexLetterPosition = 0;
                            letter = mIndexBarTable[MainActivity.mSelectedIndexLetterPosition];
                            // Whether a letter was found or not, the reload flag is set, so the
                            // drawIndexBar call below rebuilds the cells for the new table.
                            MainActivity.mIsIndexBarReload = true;
                            break; // reset it to first, and exit
                        }
                    } else {
                        MainActivity.mIsIndexBarReload = true;
                        break; // already find section item, exit
                    }
                }
            } else if ((nSortField == 4) ||
                    (nSortField == 5)) {
                // Sort fields 4 and 5 hide the bar and stop it from taking clicks.
                mIndexBar.setVisibility(View.GONE);
                mIndexBar.setClickable(false);
            }

            // Draw index bar
            drawIndexBar(mActivity, letter, false);

            // The last selected business card scrolled to the appropriate location
            if (nIndexLetterPosition >= 0) {
                // This runs after drawing. Because drawIndexBar returns early when the letter
                // equals mLastIndexLetter, the bar may keep its old cells even though the reload
                // flag was set.
                mRecyclerViewCardList.scrollToPosition(nIndexLetterPosition);
            }
        }
    }

    // Does nothing unless the menu is open. After closing, it resets the menu button icon, which
    // is why every button and touch handler above calls it first.
    public void closeFloatingActionMenu() {
        if (mFabAdd != null && mFabAdd.isOpened()) {
            mFabAdd.close(false);
            mFabAdd.setMenuButtonResID(R.drawable.selector_fab_add);
        }
    }

    // Updates the index bar for a letter. When mIsIndexBarReload is false, it only moves the
    // highlight among the existing cells. Otherwise it rebuilds every cell from the sort
    // language's table and intervals. This method never clears the flag, so once set, calls keep
    // rebuilding until a touch on the bar clears it.
    public void drawIndexBar(Context context, String letter, boolean bForce) {
        // An unforced call with the letter already drawn returns at once. Any other call first
        // records the letter.
        if (!bForce && letter.equals(mLastIndexLetter)) {
            return;
        } else {
            mLastIndexLetter = letter;
        }

        if (mIndexBar.getVisibility() == View.GONE) {
            // A hidden bar has no usable cells to recolour, so a rebuild is forced. The rebuild
            // below makes the bar visible again when the sort mode uses it.
            MainActivity.mIsIndexBarReload = true;
        }

        // The sort field that determines how the business card list is sorted
        int nSortField = AppPreferenceManager.getSortField(context);
        boolean bUseIndexDropableMenu = ((nSortField == 0) || (nSortField == 1));

        if (bUseIndexDropableMenu) {
            if (MainActivity.mIsIndexBarReload == false) {
                {
                    int i;
                    // If the letter is not in the table, the previously stored position is kept
                    // and highlighted.
                    for (i = 0; i < mIndexBarTable.length; i++) {
                        if (mIndexBarTable[i].equals(letter)) {
                            MainActivity.mSelectedIndexLetterPosition = i;
                            break;
                        }
                    }

                    // i counts only letter cells. The child index j also steps over the blank and
                    // dot filler cells of two-line bars, so i stays aligned with the interval
                    // array.
                    i = 0;
                    for (int j = 0; j < mIndexBar.getChildCount(); j++) {
                        TextView sub = (TextView) ((LinearLayout) mIndexBar.getChildAt(j)).getChildAt(0);

                        if (!sub.getText().equals(" ") && !sub.getText().equals("‧")) {
                            // A child beyond the interval array, left from a different table, is
                            // drawn unhighlighted.
                            if (i < mIndexBarTableInterval.length) {
                                if (MainActivity.mSelectedIndexLetterPosition >= mIndexBarTableInterval[i] &&
                                        (i == mIndexBarTableInterval.length - 1 || MainActivity.mSelectedIndexLetterPosition < mIndexBarTableInterval[i + 1])) {
                                    sub.setTextColor(context.getResources().getColor(com.zenvetia.tipsmanager.R.color.white));
                                    sub.setBackgroundResource(R.drawable.indexbar_selected_background);
                                } else {
                                    sub.setTextColor(context.getResources().getColor(R.color.textColor_cardholder_section));
                                    sub.setBackgroundResource(R.color.index_bar_background_color);
                                }
                            } else {
                                sub.setTextColor(context.getResources().getColor(R.color.textColor_cardholder_section));
                                sub.setBackgroundResource(R.color.index_bar_background_color);
                            }

                            i++;
                        }
                    }
                    return;
                }
            }

            mIndexBar.setVisibility(View.VISIBLE);
            mIndexBar.setClickable(true);

            // All old cells are removed before new ones are added, so children never pile up
            // across rebuilds.
            mIndexBar.removeAllViews();

            boolean is2LineIndexBar = false;
            // Set index table and table intervals according to sort mode
            switch (CardModelManager.getSortLangFromIndexMode(context)) {
                case 1: // KOREAN
                    mIndexBarTable = UIDefs.INDEX_BAR_TABLE_KOREAN;
                    mIndexBarTableInterval = UIDefs.INDEX_BAR_TABLE_INTERVALS_KOREAN;
                    is2LineIndexBar = true;
                    break;
                case 2: // JAPANESE
                    mIndexBarTable = UIDefs.INDEX_BAR_TABLE_JAPANESE;
                    mIndexBarTableInterval = UIDefs.INDEX_BAR_TABLE_INTERVALS_JAPANESE;
                    is2LineIndexBar = true;
                    break;
                case 3: // CHINESE_ZHUYIN
                    mIndexBarTable = UIDefs.INDEX_BAR_TABLE_ZHUYIN;
                    mIndexBarTableInterval = UIDefs.INDEX_BAR_TABLE_INTERVALS_ZHUYIN;
                    is2LineIndexBar = true;
                    break;
                case 4: // ENGLISH
                    mIndexBarTable = UIDefs.INDEX_BAR_TABLE_ENGLISH;
                    mIndexBarTableInterval = UIDefs.INDEX_BAR_TABLE_INTERVALS_ENGLISH;
                    is2LineIndexBar = false;
                    break;
                case 5://STROKE
                    mIndexBarTable = UIDefs.INDEX_BAR_TABLE_STROKE;
                    mIndexBarTableInterval = UIDefs.INDEX_BAR_TABLE_INTERVALS_STROKE;
                    is2LineIndexBar = true;
                    break;
                case 6://THAI
                    mIndexBarTable = UIDefs.INDEX_BAR_TABLE_THAI;
                    mIndexBarTableInterval = UIDefs.INDEX_BAR_TABLE_INTERVALS_THAI;
                    is2LineIndexBar = true;
                    break;
                case 7: //SWEDEN
                    mIndexBarTable = UIDefs.INDEX_BAR_TABLE_SWEDEN;
                    mIndexBarTableInterval = UIDefs.INDEX_BAR_TABLE_INTERVALS_SWEDEN;
                    is2LineIndexBar = false;
                    break;
                default: // default is ENGLISH
                    mIndexBarTable = UIDefs.INDEX_BAR_TABLE_ENGLISH;
                    mIndexBarTableInterval = UIDefs.INDEX_BAR_TABLE_INTERVALS_ENGLISH;
                    is2LineIndexBar = false;
                    break;
            }

            if (mIndexBarTable != null && mIndexBarTable.length > 0) {
                if (mIndexBarTableInterval != null && mIndexBarTableInterval.length > 0) {
                    for (int i = 0; i < mIndexBarTable.length; i++) {
                        if (mIndexBarTable[i].equals(letter)) {
                            MainActivity.mSelectedIndexLetterPosition = i;
                            break;
                        }
                    }

                    // Integer division. Example: a 780 px bar with 26 cells gives 30 px per cell.
                    // Before the bar is laid out its height is 0, so every cell gets size 0 and
                    // the touch mapping stays disabled until a later forced redraw.
                    mSubHeight = mIndexBar.getHeight() / mIndexBarTableInterval.length;
                    for (int i = 0; i < mIndexBarTableInterval.length; i++) {
                        TextView sub = new TextView(context);
                        sub.setText(mIndexBarTable[mIndexBarTableInterval[i]]);

                        // A cell is highlighted when the selected position lies in its range.
                        // Example: with intervals 0, 3 and 6, position 4 highlights the middle
                        // cell, because 3 ≤ 4 < 6. The last cell takes every position from its
                        // start onward.
                        if (MainActivity.mSelectedIndexLetterPosition >= mIndexBarTableInterval[i] &&
                                (i == mIndexBarTableInterval.length - 1 || MainActivity.mSelectedIndexLetterPosition < mIndexBarTableInterval[i + 1])) {
                            sub.setTextColor(context.getResources().getColor(com.zenvetia.tipsmanager.R.color.white));
                            sub.setBackgroundResource(R.drawable.indexbar_selected_background);
                        } else {
                            sub.setTextColor(context.getResources().getColor(R.color.textColor_cardholder_section));
                            sub.setBackgroundResource(R.color.index_bar_background_color);
                        }
                        sub.setGravity(Gravity.CENTER);
                        // In two-line mode a letter cell and the dot cell after it are each half a
                        // slot high, so every letter still spans mSubHeight and the touch
                        // handler's y / mSubHeight mapping stays aligned.
                        sub.setLayoutParams(new ViewGroup.LayoutParams(is2LineIndexBar ? (mSubHeight / 2) : mSubHeight, is2LineIndexBar ? (mSubHeight / 2) : mSubHeight));
                        // Starts from the TextView's default size in pixels. Sort languages 5 and
                        // 2 shrink against a third of the slot, the others against half. Example:
                        // a 30 px slot with a 42 px default in English gives 15 px, or 12 px for a
                        // two-line bar. If the default already fits, it is cut to 90 %.
                        float textsize = sub.getTextSize();

                        // stroke and japanese sort modes use a smaller threshold
                        if ((CardModelManager.getSortLangFromIndexMode(context) == 5) ||
                                (CardModelManager.getSortLangFromIndexMode(context) == 2)
                                ) {
                            if (mSubHeight / 3 < textsize) {
                                textsize = mSubHeight * 0.5f;
                                if (is2LineIndexBar)// if is 2 line index bar, reduce letter size
                                    textsize = mSubHeight * 0.4f;
                            } else {
                                textsize *= 0.9f;
                            }
                        } else {
                            if (mSubHeight / 2 < textsize) {
                                textsize = mSubHeight * 0.5f;
                                if (is2LineIndexBar)// if is 2 line index bar, reduce letter size
                                    textsize = mSubHeight * 0.4f;
                            } else {
                                textsize *= 0.9f;
                            }
                        }
                        sub.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);

                        // Each TextView is wrapped in a centred LinearLayout as high as its slot.
                        // The recolour path relies on this by reading getChildAt(0) from every
                        // child of the bar.
                        LinearLayout.LayoutParams paramsL = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (is2LineIndexBar ? (mSubHeight / 2) : mSubHeight));
                        LinearLayout entry = new LinearLayout(context);
                        entry.setLayoutParams(paramsL);
                        entry.setGravity(Gravity.CENTER);
                        entry.addView(sub);

                        mIndexBar.addView(entry);

                        // add 2 line index bar
                        if (is2LineIndexBar) {
                            // Filler cell after each letter: a dot between letters and a blank
                            // after the last one. The recolour path tells fillers from letters by
                            // exactly these two texts.
                            TextView sub1 = new TextView(context);
                            sub1.setText(i == mIndexBarTableInterval.length - 1 ? " " : "‧");
                            sub1.setTextColor(context.getResources().getColor(R.color.textColor_cardholder_section));
                            sub1.setLayoutParams(new ViewGroup.LayoutParams((mSubHeight / 2), (mSubHeight / 2)));
                            sub1.setGravity(Gravity.CENTER);
                            sub1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);

                            LinearLayout.LayoutParams paramsL1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (mSubHeight / 2));
                            LinearLayout entry1 = new LinearLayout(context);
                            entry1.setLayoutParams(paramsL1);
                            entry1.setGravity(Gravity.CENTER);
                            entry1.addView(sub1);
                            mIndexBar.addView(entry1);
                        }
                    }
                }
            }
        } else if ((nSortField == 4) ||
                (nSortField == 5)) {
            // Sort fields 4 and 5 hide the bar and stop it from taking clicks. Other values that
            // do not use the index bar leave it unchanged.
            mIndexBar.setVisibility(View.GONE);
            mIndexBar.setClickable(false);
        }
    }

    // Registers the listener only if none is registered. It forces a redraw each time the list
    // becomes taller than any height seen since registration. Example: 0 to 1200 px redraws, a
    // shrink to 900 px does not, a return to 1200 px does not, and only a height above 1200 px
    // redraws again.
    private void addIndexGlobalLayoutListener() {
        if (mGlobalLayoutListenerIndex == null) {
            mLastCardListHeight = 0;
            mGlobalLayoutListenerIndex = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int nCardListHeight = mRecyclerViewCardList.getHeight();

                    if ((nCardListHeight > 0) && (nCardListHeight > mLastCardListHeight)) {// The highest height
                        mLastCardListHeight = nCardListHeight;

                        // Redraw index bar according to changing selected position
                        drawIndexBar(mActivity, mLastIndexLetter, true);
                    }
                }
            };
            mRecyclerViewCardList.getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListenerIndex);
        }
    }

    // Shows the letter in the overlay when StringUtil.isValid accepts it. Otherwise it clears and
    // hides the overlay, which is how callers hide it by passing "". Before onCreateView it does
    // nothing.
    public void setSelectedIndex(String letter) {
        if (mTextViewSelectedIndex != null) {
            if (StringUtil.isValid(letter)) {
                mTextViewSelectedIndex.setText(letter);
                mTextViewSelectedIndex.setVisibility(View.VISIBLE);
            } else {
                mTextViewSelectedIndex.setText("");// set selected index letter be "" for removing selected light color
                mTextViewSelectedIndex.setVisibility(View.GONE);
            }
        }
    }

    // Starts or stops the pull-to-refresh indicator. Before the view exists it does nothing.
    public void setRefreshUI(boolean isRefresh) {
        if (mRefreshCardList != null) {
            if (isRefresh) {
                mRefreshCardList.beginRefreshing();
            } else {
                mRefreshCardList.endRefreshing();
            }
        }
    }

    // Recomputes the no-data label from the host's list for this tab. It is meant to be called
    // after those lists change, and does nothing before the view exists.
    public void setCardListUI() {
        if (mBelongToTabID == 0) {
            if (mTextViewNoData != null) {
                mTextViewNoData.setVisibility(((MainActivity) mActivity).mUploadedGroupCardList.size() > 0 ? View.GONE : View.VISIBLE);
            }
        } else if (mBelongToTabID == 1) {
            if (mTextViewNoData != null) {
                mTextViewNoData.setVisibility(((MainActivity) mActivity).mUnuploadedGroupCardList.size() > 0 ? View.GONE : View.VISIBLE);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Does not call super, so no fragment state is saved
    }

    // Returns the refresh layout's Handler, so it can be used only after onCreateView. A View
    // returns null from getHandler while it is not attached to a window.
    public Handler getHandler() {
        return mRefreshCardList.getHandler();
    }
}
