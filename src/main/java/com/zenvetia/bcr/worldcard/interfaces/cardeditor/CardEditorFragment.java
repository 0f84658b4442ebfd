/*
 * Builds and runs the card-editing screen: a card image that highlights the region a focused field
 * was read from, a profile-photo block, and a scrolling list of editable entries for the card held
 * in CardEditorActivity.mCard. loadFieldListLayouts turns each list in mNormalizedFields into
 * entry views inside per-category RadioGroups, and gives each editable view an ID that packs its
 * list index, entry index and data slot, so the watchers, touch and focus listeners can find their
 * model again without holding a reference to it. Text watchers write edits straight back into the
 * shared card model and raise the activity's edited flag, while check boxes mark up to a per-group
 * number of entries as main. Dialogs for phonetic names, countries, dates, photos and deletion
 * either store their results in the model or hand off to other activities by request code, and
 * removing an entry, which shifts positions, is followed by a full rebuild of the list.
 */
package com.zenvetia.bcr.worldcard.interfaces.cardeditor;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.zenvetia.bcr.worldcard.activities.CardEditorActivity;
import com.zenvetia.bcr.worldcard.activities.NoteActivity;
import com.zenvetia.bcr.worldcard.interfaces.normals.sheets.TopSheet;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.managers.FileManager;
import com.zenvetia.bcr.worldcard.managers.ImageManager;
import com.zenvetia.bcr.worldcard.managers.VersionManager;
import com.zenvetia.bcr.worldcard.models.card.CardFieldModel;
import com.zenvetia.bcr.worldcard.outlook365.R;
import com.zenvetia.bcr.worldcard.utilities.AddressUtil;
import com.zenvetia.bcr.worldcard.utilities.BitmapUtil;
import com.zenvetia.bcr.worldcard.utilities.DateTimeUtil;
import com.zenvetia.bcr.worldcard.utilities.FileUtil;
import com.zenvetia.bcr.worldcard.utilities.ParserUtil;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;
import com.zenvetia.camera.Camera;
import com.zenvetia.camera.CameraPref;
import com.zenvetia.fileexplorer.FEPref;
import com.zenvetia.fileexplorer.FileExplorerMainActivity;
import com.zenvetia.imageprocess.ImageProcessMain;
import com.zenvetia.imageprocess.ImageProcessPref;
import com.zenvetia.ppbasicsupport.PPLog;
import com.zenvetia.ppbasicsupport.Utility;
import com.zenvetia.tipsmanager.TipsManager;
import com.zenvetia.tipsmanager.TipsWindow;
import com.zenvetia.tipsmanager.enumlib.FocusRegionType;
import com.zenvetia.tipsmanager.targets.ViewTarget;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;
import com.zenvetia.bcr.worldcard.defs.CardFieldDefs;

/**
 * Hosted by CardEditorActivity, whose static mCard it reads and edits in place and whose
 * mIsContentsEdited and mIsImageEdited flags it sets. onAttach, onCreateView and onActivityCreated
 * must run in that order before the list can be built, because mActivity, mApVersion, the inflater
 * and mCardFieldListLayout are set there.
 */
public class CardEditorFragment extends Fragment {
    /**
     * Share of the screen height given to the card image in portrait, e.g. a 2000 px tall screen
     * gives a 660 px image area.
     */
    private static final float CARD_IMAGE_HEIGHT_RATIO = 0.33f;
    /**
     * Slot numbers passed as the data position to calcViewID for the non-text parts of an entry
     * (this check box, the value box, the sub-type label); they sit well above the real data
     * indices 0 to 8, so their IDs never equal a data slot's ID.
     */
    private static final int CHECKBOX_ID = 53;
    /**
     * Slot for an entry's single value box; findFieldRect matches it, with the value flag, for
     * every type other than name, address and organization.
     */
    private static final int FIELD_ID = 52;
    /**
     * The multipliers of calcViewID, which its decoders divide by. Changing one breaks the round
     * trip between an ID and its list, entry and slot.
     */
    private static final int INDEX_MULTIPLE_DATA_POSITION = 100;
    private static final int INDEX_MULTIPLE_FIELDS_POSITION = 1000000;
    private static final int INDEX_MULTIPLE_FIELD_POSITION = 10000;
    /**
     * Placeholder text that onCreateView replaces with the localized resource string.
     */
    private static String NONE_SELECTED = "-- None --";
    private static final int REMOVE_BUTTON_ID = 50;
    public static final int REQUEST_CODE_GET_RECORD_TYPE = 9000;
    private static final int SPINNER_ID = 51;
    private static final String TAG = "CardEditorFragment";
    /**
     * Slot for the sub-type label of an entry.
     */
    private static final int TEXTVIEW_ID = 54;
    /**
     * Static, so every instance shares it; it stays -1 until onAttach reads the app version, and
     * both shouldShowThisField and the group layout branch on the values 6 and 7.
     */
    private static int mApVersion = -1;
    /**
     * When true, CheckIfDisplayTips drops every tip it collected before showing any.
     */
    private static boolean mDisableTips = false;
    /**
     * Which side of the card the image view shows; public and static, so it is shared across
     * instances, and reset to true each time onCreateView runs. The focus listener and
     * LoadCardImageTask set it to the side named by the focused field's mSource.
     */
    public static boolean mIsFrontImage = true;
    /**
     * Read only when a profile image is deleted, to mark the contact for sync.
     */
    private static boolean mSyncRequired = false;
    /**
     * Current target size of the card image in pixels; calcCardImageSize recomputes it per
     * orientation, and LoadCardImageTask shrinks the height to the toolbar height when no front
     * image exists in portrait.
     */
    private float CARD_IMAGE_HEIGHT;
    private float CARD_IMAGE_WIDTH;
    private Activity mActivity;
    private RadioGroup mAddressHomeGroup;
    private LinearLayout mCardFieldListLayout;
    private RadioGroup mCompanyGroup;
    private RadioGroup mDateGroup;
    private RadioGroup mEmailGroup;
    /**
     * Card image view that draws the highlight around the region a field came from.
     */
    private CardFieldImage mFieldImage;
    private RadioGroup mIndustryGroup;
    /**
     * While true, loadFieldListLayouts makes no automatic focus requests, so the keyboard does not
     * cover the tips.
     */
    private boolean mIsTipsShowing;
    private LayoutInflater mLayoutInflater;
    private RadioGroup mNameGroup;
    private RadioGroup mNickNameGroup;
    private RadioGroup mNoteGroup;
    /**
     * Profile-photo block, inflated anew on each loadFieldListLayouts; refreshProfileFrame and
     * CheckIfDisplayTips need it to be non-null.
     */
    private LinearLayout mProfileFrame;
    private RadioGroup mRatingGroup;
    private RelativeLayout mRelativeLayoutToolBar;
    private View mRootView;
    /**
     * Group to scroll to after a rebuild, set when its entry matches the first error key; cleared
     * once the scroll is done.
     */
    private View mScrollToTargetView;
    private ScrollView mScrollViewForCardField;
    /**
     * Group of the last click handled by mCheckBoxListener; compared on the next click to decide
     * whether the whole group is cleared first.
     */
    private RadioGroup mSelectedRadioGroup;
    private RadioGroup mSourceGroup;
    private RadioGroup mStatusGroup;
    /**
     * Optional label that the record-type update method fills when it has been set.
     */
    private TextView mTextGroupsValue;
    private TopSheet mTopSheet;
    private RadioGroup mWebGroup;
    /**
     * Type and entry index of the box that should take focus on the next rebuild; the touch
     * listener sets them and loadFieldListLayouts compares them with each entry it builds, with
     * type 0 matching no listed entry.
     */
    public int mTypeToFocus = 0;
    public int mIndexOfFieldToFocus = 0;
    /**
     * View ID of the box that last gained focus, or -1; LoadCardImageTask highlights that field's
     * region again after each image load.
     */
    public int mFocusFieldID = -1;
    /**
     * Cache of sub-type choices, one slot per supported type, filled lazily by getSubTypeItems.
     */
    ArrayList<ArrayList<CardFieldSubTypeItem>> mItemsArray = new ArrayList<>();
    private int mEditMode = 0;
    private Bitmap mImageBitmap = null;
    /**
     * Index picked in the country dialog; mWhichCountryArea holds the number of the second-level
     * table when the pick leads to one, or -1 while the pick came from the first table.
     */
    private int mWhichCountry = 0;
    private int mWhichCountryArea = 0;
    private RadioGroup mHomeGroup = null;
    private RadioGroup mMobileGroup = null;
    private RadioGroup mWorkGroup = null;
    private RadioGroup mOtherGroup = null;
    private RadioGroup mWorkFaxGroup = null;
    private RadioGroup mAddressWorkGroup = null;
    private RadioGroup mAddressOtherGroup = null;
    /**
     * Record type read from the card's record-type list; shouldShowThisField and the group layout
     * branch on it matching Contacts or Leads, ignoring case. It starts empty, which shows every
     * type those rules do not hide outright.
     */
    private String mRecordType = "";
    private FrameLayout mStartSection = null;
    /**
     * Becomes true once the shared Other section header has been added.
     */
    private boolean mBoolLeadSectionConstructed = false;
    /**
     * Error keys in the order they were reported; loadFieldListLayouts tints the matching boxes
     * and scrolls to the group of the first key.
     */
    private ArrayList<String> mErrorIndicator = new ArrayList<>();
    /**
     * Check-box handler that acts like a radio button across a group: whatever the prior state,
     * the clicked entry ends checked and every other entry in its group unchecked, with each
     * change written into the card model through JustUncheckSiblingsOrAll.
     */
    private View.OnClickListener mCheckBoxListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // Climbs from the clicked view to the enclosing RadioGroup; the view must sit inside
            // one for this loop to end.
            ViewParent parent = v.getParent();
            while (!(parent instanceof RadioGroup)) {
                parent = parent.getParent();
            }
            RadioGroup lRadioGroup = (RadioGroup) parent;
            // The group's plain tag holds the check image clicked last in that group.
            ImageView tagIV = (ImageView) lRadioGroup.getTag();
            ImageView iv = (ImageView) v.findViewById(R.id.selected_status);
            boolean selected = iv.isSelected();
            // The first click anywhere, or another click in the same group, clears the whole group
            // before the new choice is set; a click in a different group skips the tagged image
            // step below.
            if (CardEditorFragment.this.mSelectedRadioGroup == null || CardEditorFragment.this.mSelectedRadioGroup == lRadioGroup) {
                try {
                    CardEditorFragment.this.JustUncheckSiblingsOrAll((RadioGroup) parent, false);
                } catch (Exception e) {
                    PPLog.releaseLog("Dev20190412", "失敗", e);
                }
            } else {
                tagIV = null;
            }
            if (tagIV != null && iv != tagIV) {
                try {
                    CardEditorFragment.this.JustUncheckSiblingsOrAll(tagIV, false);
                } catch (Exception e2) {
                    PPLog.releaseLog("DevDebug", "失敗", e2);
                }
            }
            // Both branches end with the clicked image checked and its siblings cleared; only a
            // change from unchecked raises the activity's edited flag.
            if (!selected) {
                iv.setSelected(true);
                ((CardEditorActivity) CardEditorFragment.this.getActivity()).mIsContentsEdited = true;
                try {
                    CardEditorFragment.this.JustUncheckSiblingsOrAll(iv, true);
                } catch (Exception e3) {
                    PPLog.releaseLog("Dev20190412", "失敗", e3);
                }
            } else {
                iv.setSelected(true);
                try {
                    CardEditorFragment.this.JustUncheckSiblingsOrAll(iv, true);
                } catch (Exception e4) {
                    PPLog.releaseLog("Dev20190412", "失敗", e4);
                }
            }
            // Remembers this group and its clicked image for the next click.
            CardEditorFragment.this.mSelectedRadioGroup = lRadioGroup;
            iv.isSelected();
            CardEditorFragment.this.mSelectedRadioGroup.setTag(iv);
            CardEditorFragment.this.mSelectedRadioGroup.invalidate();
        }
    };
    /**
     * Check-box handler attached to every entry built in loadFieldListLayouts. It honours the
     * group's ID_MAX_SELECTED_ITEMS_COUNT tag and keeps the group's ID_RadioGroup_Selected_Items
     * list, the check images and each entry model's mIsMain in step, writing every model change
     * back through FoundEntryInCardModelAndUpdate.
     */
    private View.OnClickListener mCheckBoxListenerOL365 = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            ViewParent parent = v.getParent();
            LinearLayout entryLayout;
            // The click arrives on the check-box frame, so its parent may already be the entry
            // layout.
            if (parent instanceof LinearLayout) {
                entryLayout = (LinearLayout) parent;
            } else {
                entryLayout = null;
            }
            // Walk up to the RadioGroup; the entry is the ancestor right below it
            while (parent != null && !(parent instanceof RadioGroup)) {
                if (parent instanceof LinearLayout) {
                    entryLayout = (LinearLayout) parent;
                } else {
                    entryLayout = null;
                }
                parent = parent.getParent();
            }
            // A click from a view outside any RadioGroup is logged and ignored.
            if (!(parent instanceof RadioGroup)) {
                PPLog.traceLog("DevDebug20190718",
                        "\u9019\u500b\u9078\u53d6\u4e8b\u4ef6\u4e0d\u662f\u767c\u751f\u5728\u4e00\u500b radio group? "
                        + parent);
                return;
            }
            RadioGroup lRadioGroup = (RadioGroup) parent;
            // Both tags are set on each group by loadFieldListLayouts and the hierarchy listener;
            // the limit defaults to 1.
            int maxSelectedItemCount = (Integer) lRadioGroup.getTag(R.id.ID_MAX_SELECTED_ITEMS_COUNT);
            ArrayList<View> selectedItemsList = (ArrayList<View>) lRadioGroup.getTag(R.id.ID_RadioGroup_Selected_Items);
            PPLog.traceLog("DevDebug20190718", "maxSelectedItemCount = " + maxSelectedItemCount);
            PPLog.traceLog("DevDebug20190718", "selectedItemsList = " + selectedItemsList);
            PPLog.traceLog("DevDebug20190718", "selectedItemsList.size = " + selectedItemsList.size());
            for (View item : selectedItemsList) {
                PPLog.traceLog("DevDebug20190718", "item = " + (ViewGroup) item);
            }
            // A group with no positive limit or no selected list gets no change.
            if (maxSelectedItemCount > 0 && selectedItemsList != null) {
                ImageView iv = (ImageView) entryLayout.findViewById(R.id.selected_status);
                boolean selected = iv.isSelected();
                PPLog.traceLog("DevDebug20190718",
                        "\u6e2c\u8a66\u7684\u9805\u76ee iv == v? iv = " + iv + ", v = " + v);
                PPLog.traceLog("DevDebug20190718",
                        "\u9019\u500b\u9805\u76ee\u662f\u9078\u53d6\u7684\u55ce? " + selected);
                PPLog.traceLog("DevDebug20190718", "maxSelectedItemCount = " + maxSelectedItemCount);
                PPLog.traceLog("DevDebug20190718", "selectedItemsList = " + selectedItemsList);
                PPLog.traceLog("DevDebug20190718", "selectedItemsList.size() = " + selectedItemsList.size());
                // A multi-choice group at its limit refuses a new entry with a toast naming the
                // limit, e.g. with a limit of 3 and three entries checked, clicking a fourth shows
                // the message with 3 and changes nothing.
                if (!selected && maxSelectedItemCount > 1 && maxSelectedItemCount <= selectedItemsList.size()
                        && entryLayout != null && !selectedItemsList.contains(entryLayout)) {
                    PPLog.traceLog("DevDebug20190718",
                            "\u7121\u6cd5\u9078\u53d6, \u6aa2\u67e5\u756b\u9762\u6709\u6c92\u6709\u66f4\u65b0?");
                    Toast.makeText(CardEditorFragment.this.getActivity(),
                            String.format(CardEditorFragment.this.getString(R.string.Com_Deselect_one_item_first),
                            "" + maxSelectedItemCount), 0).show();
                    return;
                }
                // A checked entry clicked again is unchecked, dropped from the list and its
                // model's mIsMain cleared.
                if (selected && entryLayout != null && selectedItemsList.contains(entryLayout)) {
                    PPLog.traceLog("DevDebug20190718",
                            "\u53d6\u6d88\u9078\u53d6, \u6aa2\u67e5\u756b\u9762\u6709\u6c92\u6709\u66f4\u65b0?");
                    iv.setSelected(false);
                    selectedItemsList.remove(entryLayout);
                    iv.setImageDrawable(CardEditorFragment.this.getActivity()
                            .getDrawable(com.zenvetia.fileexplorer.R.drawable.ic_checkbox_unchecked_n));
                    iv.invalidate();
                    if (entryLayout != null) {
                        CardFieldModel model = (CardFieldModel) entryLayout.getTag();
                        if (model != null) {
                            model.mIsMain = false;
                            CardEditorFragment.this.FoundEntryInCardModelAndUpdate(model);
                            entryLayout.setTag(model);
                        }
                    }
                } else if (selected && maxSelectedItemCount > selectedItemsList.size() && entryLayout != null
                        && !selectedItemsList.contains(entryLayout)) {
                    PPLog.traceLog("DevDebug20190718",
                            "\u9032\u884c\u9078\u53d6, \u6aa2\u67e5\u756b\u9762\u6709\u6c92\u6709\u66f4\u65b0?");
                    selectedItemsList.add(entryLayout);
                    iv.setSelected(true);
                    iv.setImageDrawable(CardEditorFragment.this.getActivity()
                            .getDrawable(com.zenvetia.fileexplorer.R.drawable.ic_checkbox_checked_n));
                    iv.invalidate();
                    if (entryLayout != null) {
                        CardFieldModel model = (CardFieldModel) entryLayout.getTag();
                        if (model != null) {
                            model.mIsMain = true;
                            CardEditorFragment.this.FoundEntryInCardModelAndUpdate(model);
                            entryLayout.setTag(model);
                        }
                    }
                } else if (!selected && maxSelectedItemCount > selectedItemsList.size() && entryLayout != null
                        && !selectedItemsList.contains(entryLayout)) {
                    PPLog.traceLog("DevDebug20190718",
                            "\u9032\u884c\u9078\u53d6, \u6aa2\u67e5\u756b\u9762\u6709\u6c92\u6709\u66f4\u65b0?");
                    selectedItemsList.add(entryLayout);
                    iv.setSelected(true);
                    iv.setImageDrawable(CardEditorFragment.this.getActivity()
                            .getDrawable(com.zenvetia.fileexplorer.R.drawable.ic_checkbox_checked_n));
                    iv.invalidate();
                    if (entryLayout != null) {
                        CardFieldModel model = (CardFieldModel) entryLayout.getTag();
                        if (model != null) {
                            model.mIsMain = true;
                            CardEditorFragment.this.FoundEntryInCardModelAndUpdate(model);
                            entryLayout.setTag(model);
                        }
                    }
                } else if (!selected && maxSelectedItemCount == 1 && maxSelectedItemCount == selectedItemsList.size()
                        && entryLayout != null && !selectedItemsList.contains(entryLayout)) {
                    // Single-choice group: move the selection from the old entry to this one
                    LinearLayout oldEntryLayout = (LinearLayout) selectedItemsList.get(0);
                    // The single earlier entry is unchecked and its model written back before the
                    // new one is added, so the list never holds two entries.
                    ImageView oldIV = (ImageView) oldEntryLayout.findViewById(R.id.selected_status);
                    oldIV.setSelected(false);
                    oldIV.setImageDrawable(CardEditorFragment.this.getActivity()
                            .getDrawable(com.zenvetia.fileexplorer.R.drawable.ic_checkbox_unchecked_n));
                    oldIV.invalidate();
                    if (oldEntryLayout != null) {
                        CardFieldModel oldModel = (CardFieldModel) oldEntryLayout.getTag();
                        if (oldModel != null) {
                            oldModel.mIsMain = false;
                            CardEditorFragment.this.FoundEntryInCardModelAndUpdate(oldModel);
                        }
                    }
                    selectedItemsList.remove(0);
                    selectedItemsList.add(entryLayout);
                    iv.setSelected(true);
                    iv.setImageDrawable(CardEditorFragment.this.getActivity()
                            .getDrawable(com.zenvetia.fileexplorer.R.drawable.ic_checkbox_checked_n));
                    iv.invalidate();
                    if (entryLayout != null) {
                        CardFieldModel model = (CardFieldModel) entryLayout.getTag();
                        if (model != null) {
                            model.mIsMain = true;
                            CardEditorFragment.this.FoundEntryInCardModelAndUpdate(model);
                            entryLayout.setTag(model);
                        }
                    }
                }
                // Every handled case returns here; the log lines below run only when the limit or
                // the list is missing.
                return;
            }
            PPLog.traceLog("DevDebug20190718",
                    "\u8b8a\u63db\u52fe\u9078\u689d\u4ef6\u4e0d\u6eff\u8db3, \u6240\u4ee5\u4e0d\u505a\u4efb\u4f55\u8655\u7f6e.");
            PPLog.traceLog("DevDebug20190718", "maxSelectedItemCount = " + maxSelectedItemCount);
            PPLog.traceLog("DevDebug20190718", "selectedItemsList = " + selectedItemsList);
            PPLog.traceLog("DevDebug20190718", "selectedItemsList.size() = " + selectedItemsList.size());
        }
    };
    /**
     * When a box gains focus, finds its entry model from the view ID, switches to the card side
     * the entry came from (mSource 1 front, 2 back) and highlights the entry's rectangle on the
     * image.
     */
    private View.OnFocusChangeListener mFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                CardFieldModel model = CardEditorFragment.this.findFieldRect(v.getId());
                if (model != null) {
                    CardEditorFragment.this.mFocusFieldID = v.getId();
                    Rect rect = model.mRect;
                    // Organization entries keep separate rectangles for department (slot 4) and
                    // job title (slot 6); other slots use the entry's main rectangle.
                    if (model.mType == CardFieldDefs.TYPE.ORGANIZATION) {
                        int dataPosition = CardEditorFragment.this.getDataPosition(v.getId());
                        if (dataPosition == 4) {
                            rect = model.mDepartmentRect;
                        } else if (dataPosition == 6) {
                            rect = model.mJobTitleRect;
                        }
                    }
                    boolean bNeedToUpdate = false;
                    if (model.mSource == 1 && !CardEditorFragment.mIsFrontImage) {
                        bNeedToUpdate = true;
                        CardEditorFragment.mIsFrontImage = true;
                    } else if (model.mSource == 2 && CardEditorFragment.mIsFrontImage) {
                        bNeedToUpdate = true;
                        CardEditorFragment.mIsFrontImage = false;
                    }
                    // Switching side starts an asynchronous reload of the card image.
                    if (bNeedToUpdate) {
                        CardEditorFragment.this.refreshCardImage();
                    }
                    // With no rectangle recorded, any earlier highlight is cleared.
                    if (rect != null) {
                        CardEditorFragment.this.showClipCorner(true, CardEditorFragment.mIsFrontImage, rect);
                    } else if (CardEditorFragment.this.mFieldImage != null) {
                        CardEditorFragment.this.mFieldImage.resetImageAndCleanHighLine();
                    }
                }
            }
        }
    };
    /**
     * Touch handler for boxes whose value comes from a dialog rather than typing. On ACTION_DOWN
     * it returns true for those boxes to consume the touch so the box does not start editing; on
     * ACTION_UP it records which box to refocus after a rebuild and opens the matching dialog.
     */
    private View.OnTouchListener mEditTextTouchListener = new View.OnTouchListener() {
        // Calendar and last picked date, kept on the listener across touches because the date
        // dialog's callbacks fill them.
        Calendar mCalendar;
        int mDayOfMonth;
        int mMonth;
        int mYear;

        @Override
        public boolean onTouch(final View v, MotionEvent event) {
            // Decodes the touched view's ID into list and entry positions to reach the model; the
            // ID must have come from calcViewID.
            final CardFieldModel field = CardEditorActivity.mCard.mNormalizedFields.get(CardEditorFragment.this.getFieldsPosition(v.getId())).get(CardEditorFragment.this.getFieldPosition(v.getId()));
            int dataPosition = CardEditorFragment.this.getDataPosition(v.getId());
            int curLanguageID = VersionManager.getUILanguage(CardEditorFragment.this.mActivity);
            int nAction = event.getAction();
            // ACTION_DOWN is 0: the touch is claimed only for dialog-driven slots, e.g. a name box
            // in slot 5 when the UI language is 2 or 3, the country slot of an address, and every
            // date, birthday, status, lead source, industry or rating box.
            if (nAction == 0) {
                if (field.mType == CardFieldDefs.TYPE.NAME) {
                    return (curLanguageID == 3 || curLanguageID == 2) && (dataPosition == 5 || dataPosition == 7);
                }
                if (field.mType == CardFieldDefs.TYPE.ADDRESS) {
                    return dataPosition == 4;
                }
                if (field.mType == CardFieldDefs.TYPE.DATE) {
                    return true;
                }
                if (field.mType == CardFieldDefs.TYPE.ORGANIZATION) {
                    return (curLanguageID == 3 || curLanguageID == 2) && dataPosition == 2;
                }
                if (field.mType == CardFieldDefs.TYPE.BIRTHDAY) {
                    return true;
                }
                if (field.mType == CardFieldDefs.TYPE.STATUS || field.mType == CardFieldDefs.TYPE.LEAD_SOURCE || field.mType == CardFieldDefs.TYPE.INDUSTRY || field.mType == CardFieldDefs.TYPE.RATING) {
                    return true;
                }
                // Any other type goes on to the handling below
            } else if (nAction != 1) {
                return false;
            }
            // Decides which box to refocus when loadFieldListLayouts next runs: dialog-driven
            // types clear the target and hide the keyboard, plain text types record the entry's
            // type and index.
            if (field.mType == CardFieldDefs.TYPE.NAME) {
                // Under app version 6, name slot 4 also hides the keyboard and clears the refocus
                // target.
                if (CardEditorFragment.mApVersion == 6 && dataPosition == 4) {
                    CardEditorFragment.this.hideKeyboard(v);
                    CardEditorFragment.this.mTypeToFocus = 0;
                    CardEditorFragment.this.mIndexOfFieldToFocus = 0;
                }
            } else if (field.mType == CardFieldDefs.TYPE.DATE || field.mType == CardFieldDefs.TYPE.BIRTHDAY) {
                CardEditorFragment.this.hideKeyboard(v);
                CardEditorFragment.this.mTypeToFocus = 0;
                CardEditorFragment.this.mIndexOfFieldToFocus = 0;
            } else if (field.mType != CardFieldDefs.TYPE.STATUS && field.mType != CardFieldDefs.TYPE.LEAD_SOURCE && field.mType != CardFieldDefs.TYPE.INDUSTRY && field.mType != CardFieldDefs.TYPE.RATING) {
                CardEditorFragment.this.mTypeToFocus = field.mType;
                CardEditorFragment.this.mIndexOfFieldToFocus = CardEditorFragment.this.getFieldPosition(v.getId());
            } else {
                CardEditorFragment.this.hideKeyboard(v);
                CardEditorFragment.this.mTypeToFocus = 0;
                CardEditorFragment.this.mIndexOfFieldToFocus = 0;
            }
            // Phonetic slots 5 (first) and 7 (last) take their source name from mData[1] and
            // mData[3] respectively.
            if (field.mType == CardFieldDefs.TYPE.NAME) {
                if (dataPosition == 5 || dataPosition == 7) {
                    // UI language 2 offers generated candidates for the source name; language 3
                    // opens a free-text box prefilled with the current phonetic, or with one
                    // generated from the name when it is empty; any other language swallows the
                    // tap.
                    if (curLanguageID == 2) {
                        if (dataPosition == 5) {
                            CardEditorFragment.this.showPhoneticNameDialogJapan(v, field.mData[dataPosition], StringUtil.filterNull(field.mData[1]));
                            return true;
                        } else if (dataPosition == 7) {
                            CardEditorFragment.this.showPhoneticNameDialogJapan(v, field.mData[dataPosition], StringUtil.filterNull(field.mData[3]));
                            return true;
                        }
                    } else if (curLanguageID != 3) {
                        return true;
                    } else {
                        if (StringUtil.isValid(field.mData[dataPosition])) {
                            CardEditorFragment.this.showPhoneticNameDialogCustom(v, field.mData[dataPosition]);
                            return true;
                        } else if (dataPosition == 5) {
                            CardEditorFragment.this.showPhoneticNameDialogCustom(v, StringUtil.filterNull(CardModelManager.getPhonetic(CardEditorFragment.this.mActivity, StringUtil.filterNull(field.mData[1]))));
                            return true;
                        } else if (dataPosition == 7) {
                            CardEditorFragment.this.showPhoneticNameDialogCustom(v, StringUtil.filterNull(CardModelManager.getPhonetic(CardEditorFragment.this.mActivity, StringUtil.filterNull(field.mData[3]))));
                            return true;
                        } else {
                            return true;
                        }
                    }
                }
                return false;
            } else if (field.mType == CardFieldDefs.TYPE.ADDRESS) {
                if (dataPosition != 4) {
                    return false;
                }
                int localDefaultLanguageType = AddressUtil.getLocalDefaultLanguage(CardEditorFragment.this.mActivity);
                // The first dialog lists frequent countries, built from the current country code
                // in mData[5].
                String[] localCountryArray = AddressUtil.getFrequentlyCountryNameTable(CardEditorFragment.this.mActivity, field.mData[5], localDefaultLanguageType);
                new AlertDialog.Builder(CardEditorFragment.this.mActivity, R.style.WCSF_DialogStyle).setCancelable(true).setTitle(R.string.Tip_SelectCountry).setItems(localCountryArray, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface aDialog, int aWhich) {
                        // -1 marks a pick from the first table until a second-level table is
                        // chosen.
                        CardEditorFragment.this.mWhichCountryArea = -1;
                        CardEditorFragment.this.mWhichCountry = aWhich;
                        aDialog.dismiss();
                        int localDefaultLanguageType2 = AddressUtil.getLocalDefaultLanguage(CardEditorFragment.this.mActivity);
                        String[] displayCountryCodeTable = AddressUtil.getFrequentlyDisplayCountryCodeTable(CardEditorFragment.this.mActivity, field.mData[5], localDefaultLanguageType2);
                        String countryCode = displayCountryCodeTable[CardEditorFragment.this.mWhichCountry];
                        // An integer entry in the code table names a second-level table of
                        // countries: its number is recorded, that table is listed, and the second
                        // pick moves on to the display-language dialog.
                        if (StringUtil.isInteger(countryCode)) {
                            CardEditorFragment.this.mWhichCountryArea = Integer.valueOf(countryCode).intValue();
                            String[] localCountryArray2 = AddressUtil.getSecondDisplayCountryNameTable(CardEditorFragment.this.mActivity, localDefaultLanguageType2);
                            new AlertDialog.Builder(CardEditorFragment.this.mActivity, R.style.WCSF_DialogStyle).setCancelable(true).setTitle(R.string.Tip_SelectCountry).setItems(localCountryArray2, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface aDialog2, int aWhich2) {
                                    CardEditorFragment.this.mWhichCountry = aWhich2;
                                    CardEditorFragment.this.showCountryDisplayLanguageDialog(v);
                                }
                            }).show();
                            return;
                        }
                        CardEditorFragment.this.showCountryDisplayLanguageDialog(v);
                    }
                }).show();
                return true;
            } else if (field.mType == CardFieldDefs.TYPE.DATE) {
                this.mCalendar = Calendar.getInstance();
                this.mCalendar.setTimeZone(TimeZone.getTimeZone("UTC"));
                try {
                    // Reads year, month and day from the stored value; on a parse failure it falls
                    // back to today in UTC, where Calendar.MONTH counts from 0, so 1 is added to
                    // keep mMonth one-based.
                    this.mYear = Integer.valueOf(DateTimeUtil.parseSpecificPattern(field.mValue, "yyyy-MM-dd'T'HH:mm:ss'Z'", "yyyy")).intValue();
                    this.mMonth = Integer.valueOf(DateTimeUtil.parseSpecificPattern(field.mValue, "yyyy-MM-dd'T'HH:mm:ss'Z'", "MM")).intValue();
                    this.mDayOfMonth = Integer.valueOf(DateTimeUtil.parseSpecificPattern(field.mValue, "yyyy-MM-dd'T'HH:mm:ss'Z'", "dd")).intValue();
                } catch (ParseException e) {
                    e.printStackTrace();
                    this.mYear = this.mCalendar.get(1);
                    this.mMonth = this.mCalendar.get(2) + 1;
                    this.mDayOfMonth = this.mCalendar.get(5);
                }
                final DatePicker datePicker = new DatePicker(CardEditorFragment.this.mActivity);
                // DatePicker months count from 0, so the one-based mMonth goes back by one.
                datePicker.init(this.mYear, this.mMonth - 1, this.mDayOfMonth, null);
                // From API 11 only the spinners are shown, without the calendar view.
                if (Build.VERSION.SDK_INT >= 11) {
                    datePicker.setCalendarViewShown(false);
                }
                // The dialog cannot be cancelled by back or outside taps; both buttons return
                // focus to the box.
                new AlertDialog.Builder(CardEditorFragment.this.mActivity, R.style.WCSF_DialogStyle).setCancelable(false).setPositiveButton(com.zenvetia.ppoutlook365support.R.string.Com_Button_OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Calendar fields 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH. The box
                        // shows MM-dd while mValue keeps the full date at midnight UTC, and the
                        // picked values are kept for the next opening.
                        mCalendar.set(1, datePicker.getYear());
                        mCalendar.set(2, datePicker.getMonth());
                        mCalendar.set(5, datePicker.getDayOfMonth());
                        ((ClearableEditText) v).setText(DateTimeUtil.convertDateToString(mCalendar.getTime(), "MM-dd"));
                        field.mValue = DateTimeUtil.convertDateToString(mCalendar.getTime(), "yyyy-MM-dd'T00:00:00Z'");
                        mYear = datePicker.getYear();
                        mMonth = datePicker.getMonth() + 1;
                        mDayOfMonth = datePicker.getDayOfMonth();
                        ((CardEditorActivity) CardEditorFragment.this.mActivity).mIsContentsEdited = true;
                        ((ClearableEditText) v).requestFocus();
                    }
                }).setNegativeButton(R.string.Com_Button_Cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((ClearableEditText) v).requestFocus();
                    }
                }).setView(datePicker).show();
                return true;
            } else if (field.mType == CardFieldDefs.TYPE.ORGANIZATION) {
                if (dataPosition != 2) {
                    return false;
                }
                if (curLanguageID == 2) {
                    CardEditorFragment.this.showPhoneticNameDialogJapan(v, field.mData[dataPosition], CardModelManager.getTrimCompany(StringUtil.filterNull(field.mData[1])));
                    return true;
                } else if (curLanguageID != 3) {
                    return true;
                } else {
                    if (StringUtil.isValid(field.mData[dataPosition])) {
                        CardEditorFragment.this.showPhoneticNameDialogCustom(v, field.mData[dataPosition]);
                        return true;
                    }
                    CardEditorFragment.this.showPhoneticNameDialogCustom(v, StringUtil.filterNull(CardModelManager.getPhonetic(CardEditorFragment.this.mActivity, StringUtil.filterNull(field.mData[1]))));
                    return true;
                }
            } else {
                return false;
            }
        }
    };
    /**
     * Removes the entry whose position the button's ID encodes, then rebuilds the whole list: IDs
     * carry positions, so every later entry in the same list needs a new ID.
     */
    private View.OnClickListener mRemoveButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ArrayList<CardFieldModel> fieldModels = CardEditorActivity.mCard.mNormalizedFields.get(CardEditorFragment.this.getFieldsPosition(v.getId()));
            fieldModels.remove(fieldModels.get(CardEditorFragment.this.getFieldPosition(v.getId())));
            CardEditorFragment.this.hideKeyboard(v);
            ((CardEditorActivity) CardEditorFragment.this.mActivity).mIsContentsEdited = true;
            CardEditorFragment.this.loadFieldListLayouts();
        }
    };
    /**
     * Working limit for the entry being built; loadFieldListLayouts resets it to 1 before each
     * entry and raises it for some phone and email groups.
     */
    private int MAX_SELECTED_ITEM_COUNT = 1;
    /**
     * Keeps each group's check images, its selected list and its check-box visibility in step
     * whenever entries are added or removed.
     */
    private ViewGroup.OnHierarchyChangeListener mRadioGroupClickListener = new ViewGroup.OnHierarchyChangeListener() {
        @Override
        public void onChildViewAdded(final View parent, final View child) {
            // The group's footer stays hidden until the group gets its first entry.
            if (parent instanceof RadioGroup) {
                View subSection = (View) ((RadioGroup) parent).getTag(R.id.subSection);
                if (subSection != null) {
                    subSection.setVisibility(0);
                }
            }
            ViewGroup lRadioGroup = (ViewGroup) parent;
            int childCount = lRadioGroup.getChildCount();
            // Re-scans every entry on each addition, because the child count, which decides
            // check-box visibility, has just changed.
            for (int i = 0; i < childCount; i++) {
                View childAt = lRadioGroup.getChildAt(i);
                if (childAt instanceof LinearLayout) {
                    LinearLayout childLL = (LinearLayout) childAt;
                    PPLog.debugLog("DevDebug20190725", "child = " + child + ", ll = " + childLL + ", i = " + i);
                    CardFieldModel model = (CardFieldModel) childLL.getTag();
                    ImageView iv = (ImageView) childLL.findViewById(R.id.selected_status);
                    TextView tvSubType = (TextView) childLL.findViewById(R.id.textView_SubType);
                    TextView tvValue = (TextView) childLL.findViewById(R.id.editText_Value);
                    if (tvSubType != null) {
                        PPLog.traceLog("DevDebug20190712", "subType = " + tvSubType.getText());
                    }
                    if (tvValue != null) {
                        PPLog.traceLog("DevDebug20190712", "tvValue = " + tvValue.getText());
                    }
                    if (iv != null) {
                        ViewParent ivParent = iv.getParent();
                        iv.setSelected(model.mIsMain);
                        ArrayList<View> lSelectedItems = (ArrayList<View>) lRadioGroup.getTag(R.id.ID_RadioGroup_Selected_Items);
                        if (lSelectedItems == null) {
                            lSelectedItems = new ArrayList<>();
                        }
                        int maxSelectedItemCount = (Integer) lRadioGroup.getTag(R.id.ID_MAX_SELECTED_ITEMS_COUNT);
                        // The check box is only offered when the group holds more entries than it may select
                        if (ivParent instanceof View) {
                            // Visibility 4 is INVISIBLE, which keeps the space; e.g. with a limit
                            // of 1 the first entry's check box is hidden, and once a second entry
                            // arrives both boxes show.
                            if (childCount <= maxSelectedItemCount) {
                                ((View) ivParent).setVisibility(4);
                            } else {
                                ((View) ivParent).setVisibility(0);
                            }
                        }
                        // A main entry joins the list while the list has room; a main entry beyond
                        // the limit is demoted and its model's mIsMain cleared.
                        if (iv.isSelected()) {
                            PPLog.traceLog("DevDebug20190718",
                                    "child = " + child + " \u5df2\u7d93\u5728\u9663\u5217\u4e2d\u4e86\u55ce? "
                                    + lSelectedItems.contains(child));
                            iv.setImageDrawable(CardEditorFragment.this.getActivity()
                                    .getDrawable(com.zenvetia.fileexplorer.R.drawable.ic_checkbox_checked_n));
                            if (!lSelectedItems.contains(childLL) && lSelectedItems.size() < maxSelectedItemCount) {
                                lSelectedItems.add(childLL);
                            } else if (!lSelectedItems.contains(childLL)) {
                                iv.setSelected(false);
                                model.mIsMain = false;
                                childLL.setTag(model);
                                iv.postInvalidate();
                            }
                        } else {
                            // Unchecked entries are dropped from the list if present.
                            iv.setImageDrawable(CardEditorFragment.this.getActivity()
                                    .getDrawable(com.zenvetia.fileexplorer.R.drawable.ic_checkbox_unchecked_n));
                            if (lSelectedItems.contains(childLL)) {
                                lSelectedItems.remove(childLL);
                            }
                        }
                        // The list is stored back because a new one is created when the tag was
                        // empty.
                        lRadioGroup.setTag(R.id.ID_RadioGroup_Selected_Items, lSelectedItems);
                    }
                }
            }
        }

        @Override
        public void onChildViewRemoved(final View parent, final View child) {
            ViewGroup lRadioGroup = (ViewGroup) parent;
            ArrayList<View> lSelectedItems = (ArrayList<View>) lRadioGroup.getTag(R.id.ID_RadioGroup_Selected_Items);
            if (lSelectedItems != null && lSelectedItems.contains(child)) {
                lSelectedItems.remove(child);
                lRadioGroup.setTag(R.id.ID_RadioGroup_Selected_Items, lSelectedItems);
            }
        }
    };

    /**
     * Loads the shown side's card image off the main thread, then on the main thread sizes the
     * image view, sets the toolbar background, refreshes the profile block and restores the
     * highlight of the focused field.
     */
    public class LoadCardImageTask extends AsyncTask<Void, Integer, Bitmap> {
        @Override
        protected Bitmap doInBackground(Void... params) {
            // With no readable front image in portrait, the image area shrinks to the toolbar
            // height; otherwise the size follows the orientation.
            if (!FileUtil.isReadableFile(ImageManager.getCardImagePath(CardEditorActivity.mCard.mID, true)) && CardEditorFragment.this.mActivity.getResources().getConfiguration().orientation != 2) {
                CardEditorFragment.this.CARD_IMAGE_HEIGHT = CardEditorFragment.this.mActivity.getResources().getDimension(com.zenvetia.license.sdk.R.dimen.height_toolbar);
            } else {
                CardEditorFragment.this.calcCardImageSize(CardEditorFragment.this.mActivity.getResources().getConfiguration().orientation);
            }
            // Loads the image scaled to the target size for the side in mIsFrontImage.
            Bitmap bmp = ImageManager.loadCardImageForLayout(((CardEditorActivity) CardEditorFragment.this.mActivity).mCard.mID, CardEditorFragment.mIsFrontImage, (int) CardEditorFragment.this.CARD_IMAGE_WIDTH, (int) CardEditorFragment.this.CARD_IMAGE_HEIGHT);
            return bmp;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Bitmap aBitmap) {
            int sampleSize;
            if (CardEditorFragment.this.mFieldImage != null) {
                if (aBitmap != null) {
                    // Reads the file's dimensions and compares them with the target size to get
                    // the sample size handed to mFieldImage along with the bitmap.
                    BitmapFactory.Options option2 = BitmapUtil.getSizeOptions(ImageManager.getCardImagePath(CardEditorActivity.mCard.mID, CardEditorFragment.mIsFrontImage));
                    sampleSize = BitmapUtil.computeSampleSizeTwoSide(option2.outWidth, option2.outHeight, (int) CardEditorFragment.this.CARD_IMAGE_WIDTH, (int) CardEditorFragment.this.CARD_IMAGE_HEIGHT);
                    CardEditorFragment.this.mImageBitmap = aBitmap;
                    CardEditorFragment.this.mFieldImage.initial(CardEditorFragment.this.mActivity, CardEditorFragment.this.mImageBitmap, sampleSize);
                    CardEditorFragment.this.mFieldImage.setFrontImage(CardEditorFragment.mIsFrontImage);
                } else if (CardEditorFragment.this.mActivity.getResources().getConfiguration().orientation == 2) {
                    BitmapFactory.Options option3 = BitmapUtil.getSizeOptions(ImageManager.getCardImagePath(CardEditorActivity.mCard.mID, CardEditorFragment.mIsFrontImage));
                    sampleSize = BitmapUtil.computeSampleSizeTwoSide(option3.outWidth, option3.outHeight, (int) CardEditorFragment.this.CARD_IMAGE_WIDTH, (int) CardEditorFragment.this.CARD_IMAGE_HEIGHT);
                    CardEditorFragment.this.mImageBitmap = ImageManager.createNoCardImage(CardEditorFragment.this.mActivity, CardEditorFragment.this.mActivity.getLayoutInflater());
                    CardEditorFragment.this.mFieldImage.initial(CardEditorFragment.this.mActivity, CardEditorFragment.this.mImageBitmap, sampleSize);
                    CardEditorFragment.this.mFieldImage.setFrontImage(CardEditorFragment.mIsFrontImage);
                }
                CardEditorFragment.this.mFieldImage.setLayoutParams(new FrameLayout.LayoutParams((int) CardEditorFragment.this.CARD_IMAGE_WIDTH, (int) CardEditorFragment.this.CARD_IMAGE_HEIGHT));
            }
            if (CardEditorFragment.this.mRelativeLayoutToolBar != null) {
                // The toolbar is transparent over an existing card image in portrait, and gets its
                // solid background otherwise.
                if ((FileUtil.isFileExists(ImageManager.getCardImagePath(CardEditorActivity.mCard.mID, true)) || FileUtil.isFileExists(ImageManager.getCardImagePath(CardEditorActivity.mCard.mID, false))) && CardEditorFragment.this.mActivity.getResources().getConfiguration().orientation != 2) {
                    CardEditorFragment.this.mRelativeLayoutToolBar.setBackgroundColor(CardEditorFragment.this.mActivity.getResources().getColor(R.color.transparent));
                } else {
                    CardEditorFragment.this.mRelativeLayoutToolBar.setBackgroundColor(CardEditorFragment.this.mActivity.getResources().getColor(com.zenvetia.license.sdk.R.color.background_toolbar));
                }
            }
            // Runs on the main thread after onActivityCreated has built mProfileFrame, which
            // refreshProfileFrame needs.
            CardEditorFragment.this.refreshProfileFrame();
            // Same side switch and highlight as the focus listener; if the side changes, another
            // load starts and that one finds the side already matching.
            if (CardEditorFragment.this.mFocusFieldID != -1) {
                CardFieldModel field = CardEditorFragment.this.findFieldRect(CardEditorFragment.this.mFocusFieldID);
                if (field != null) {
                    Rect rect = field.mRect;
                    if (field.mType == CardFieldDefs.TYPE.ORGANIZATION) {
                        int dataPosition = CardEditorFragment.this.getDataPosition(CardEditorFragment.this.mFocusFieldID);
                        if (dataPosition == 4) {
                            rect = field.mDepartmentRect;
                        } else if (dataPosition == 6) {
                            rect = field.mJobTitleRect;
                        }
                    }
                    boolean bNeedToUpdate = false;
                    if (field.mSource == 1 && !CardEditorFragment.mIsFrontImage) {
                        bNeedToUpdate = true;
                        CardEditorFragment.mIsFrontImage = true;
                    } else if (field.mSource == 2 && CardEditorFragment.mIsFrontImage) {
                        bNeedToUpdate = true;
                        CardEditorFragment.mIsFrontImage = false;
                    }
                    if (bNeedToUpdate) {
                        CardEditorFragment.this.refreshCardImage();
                    }
                    if (rect != null) {
                        CardEditorFragment.this.showClipCorner(true, CardEditorFragment.mIsFrontImage, rect);
                    } else if (CardEditorFragment.this.mFieldImage != null) {
                        CardEditorFragment.this.mFieldImage.resetImageAndCleanHighLine();
                    }
                }
            }
            super.onPostExecute(aBitmap);
        }
    }

    /**
     * Creates a bare fragment; its data comes from CardEditorActivity.mCard, not from arguments.
     */
    public static synchronized CardEditorFragment newInstance() {
        CardEditorFragment cardEditorFragment;
        synchronized (CardEditorFragment.class) {
            cardEditorFragment = new CardEditorFragment();
        }
        return cardEditorFragment;
    }

    /**
     * Decides visibility from record type, list type and sub-type, where a sub-type of -1 asks
     * about the list as a whole. Types 104, 11 and 19 never show; Contacts and Leads (any case)
     * each show only certain sub-types of types 6, 7 and 3, and Leads also of type 8; any other
     * record type shows the rest. Example: (Leads, 6, 603) gives false, and (Contacts, 6, 605)
     * gives true only when mApVersion is 6. aRecordType must be non-null.
     */
    public static boolean shouldShowThisField(String aRecordType, int aFieldType, int aSubFieldType) {
        if (aFieldType == 105) {
            PPLog.debugLog("DevDebug20190723", "aFieldType 暱稱");
        }
        if (aFieldType == 104 || aFieldType == 11 || aFieldType == 19) {
            return false;
        }
        if (aRecordType.equalsIgnoreCase("Contacts")) {
            if (aFieldType == 17 || aFieldType == 18 || aFieldType == 15 || aFieldType == 16) {
                return false;
            }
            // Version 6 hides type 8 for Contacts, which is also the only case in which
            // loadFieldListLayouts creates no web group.
            if (mApVersion == 6 && aFieldType == 8) {
                return false;
            }
            if (aFieldType == 6) {
                if (aSubFieldType == 601 || aSubFieldType == 603 || ((mApVersion == 6 && aSubFieldType == 605) || aSubFieldType == 602 || (mApVersion == 6 && aSubFieldType == 604))) {
                    return true;
                }
                // -1 asks about the list as a whole, which stays visible.
                return aSubFieldType == -1;
            } else if (aFieldType == 7) {
                if (aSubFieldType == 701) {
                    return true;
                }
                return aSubFieldType == -1;
            } else if (aFieldType == 3) {
                if (aSubFieldType == 301 || aSubFieldType == 303 || (mApVersion == 7 && aSubFieldType == 302)) {
                    return true;
                }
                return aSubFieldType == -1;
            } else {
                return true;
            }
        } else if (aRecordType.equalsIgnoreCase("Leads")) {
            if (aFieldType == 6) {
                if (aSubFieldType == 601 || aSubFieldType == 605 || aSubFieldType == 602) {
                    return true;
                }
                return aSubFieldType == -1;
            } else if (aFieldType == 7) {
                if (aSubFieldType == 701) {
                    return true;
                }
                return aSubFieldType == -1;
            } else if (aFieldType == 3) {
                if (aSubFieldType == 301) {
                    return true;
                }
                return aSubFieldType == -1;
            } else if (aFieldType != 8) {
                return true;
            } else {
                if (aSubFieldType == 802) {
                    return true;
                }
                return aSubFieldType == -1;
            }
        } else {
            return true;
        }
    }

    public void setEditMode(int aEditMode) {
        this.mEditMode = aEditMode;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;
        mApVersion = VersionManager.getAppVersion(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.mLayoutInflater = inflater;
        // Each new view starts on the front side.
        mIsFrontImage = true;
        this.mRootView = inflater.inflate(R.layout.fragment_cardeditor, container, false);
        this.mFieldImage = (CardFieldImage) this.mRootView.findViewById(R.id.card_editor_image);
        this.mFieldImage.setCenterImage(true, false);
        // Portrait defaults: full screen width by 33 percent of the height.
        this.CARD_IMAGE_WIDTH = this.mActivity.getResources().getDisplayMetrics().widthPixels;
        this.CARD_IMAGE_HEIGHT = this.mActivity.getResources().getDisplayMetrics().heightPixels * CARD_IMAGE_HEIGHT_RATIO;
        this.mScrollViewForCardField = (ScrollView) this.mRootView.findViewById(R.id.scrollview_Editor);
        this.mCardFieldListLayout = (LinearLayout) this.mRootView.findViewById(R.id.linearLayout_FieldList);
        ((FrameLayout) this.mRootView.findViewById(R.id.frameLayout_BackButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CardEditorActivity) CardEditorFragment.this.mActivity).finishAsking();
            }
        });
        ((FrameLayout) this.mRootView.findViewById(R.id.frameLayout_SaveButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears old error keys and the scroll target before the activity runs its save
                // flow, so a rebuild shows only newly reported errors.
                CardEditorFragment.this.mErrorIndicator.clear();
                CardEditorFragment.this.mScrollToTargetView = null;
                ((CardEditorActivity) CardEditorFragment.this.mActivity).CheckInternetAndSave(CardEditorFragment.this.mActivity);
            }
        });
        // Top sheet with three items; the click handler's positions follow this array order: 0
        // note, 1 change card image, 2 delete.
        this.mTopSheet = new TopSheet(this.mActivity, inflater, new int[]{R.drawable.selector_sheet_item_note, R.drawable.selector_sheet_item_change_cardimage, R.drawable.selector_sheet_item_delete}, new int[]{R.string.Com_FieldType_Note, R.string.Data_ChangeCardImage, R.string.Data_Delete}, 3, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        String info = "";
                        // Passes the first note's value, or empty text when the card has no note,
                        // to NoteActivity, whose result returns to the activity under
                        // NoteActivity.REQUEST_CODE_NOTE.
                        if (CardEditorActivity.mCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NOTE).size() > 0) {
                            info = CardEditorActivity.mCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NOTE).get(0).mValue;
                        }
                        Intent intent = new Intent(CardEditorFragment.this.mActivity, NoteActivity.class);
                        intent.putExtra("edit_mode", 1);
                        intent.putExtra("note_content", info);
                        CardEditorFragment.this.mActivity.startActivityForResult(intent, NoteActivity.REQUEST_CODE_NOTE);
                        break;
                    case 1:
                        // Changing the image needs at least one side to exist already; the dialog
                        // targets the side now shown.
                        if (FileUtil.isFileExists(ImageManager.getCardImagePath(CardEditorActivity.mCard.mID, true)) || FileUtil.isFileExists(ImageManager.getCardImagePath(CardEditorActivity.mCard.mID, false))) {
                            String imageType = CardEditorFragment.mIsFrontImage ? "Front" : "Back";
                            CardEditorFragment.this.showSelectCardImageDialog(imageType);
                        } else {
                            Toast.makeText(CardEditorFragment.this.mActivity, R.string.Tip_cardviewerMain_plz_add_card, 1).show();
                        }
                        break;
                    case 2:
                        // A card with content asks first; an empty card is deleted at once.
                        if (!CardModelManager.isEmptyCard(CardEditorActivity.mCard.mID, CardEditorActivity.mCard.mNormalizedFields)) {
                            new android.app.AlertDialog.Builder(CardEditorFragment.this.mActivity, R.style.WCSF_DialogStyle).setCancelable(false).setMessage(R.string.Tip_AskDeleteCardOrNot).setPositiveButton(R.string.Data_Delete, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Deletes the record and its images, returns RESULT_OK (-1)
                                    // with return_to_main, broadcasts the deleted ID on the update
                                    // action and closes the editor.
                                    DBManager.mCard.deleteCompletedCard(CardEditorActivity.mCard.mID);
                                    ImageManager.deleteCardAllImage(CardEditorActivity.mCard.mID);
                                    Intent resultIntent = new Intent();
                                    resultIntent.putExtra("return_to_main", true);
                                    CardEditorFragment.this.mActivity.setResult(-1, resultIntent);
                                    String[] cardIds = {CardEditorActivity.mCard.mID};
                                    Intent updateIntent = new Intent();
                                    updateIntent.setAction("com.zenvetia.update");
                                    updateIntent.putExtra("card_deleted", cardIds);
                                    CardEditorFragment.this.mActivity.sendBroadcast(updateIntent);
                                    CardEditorFragment.this.mActivity.finish();
                                }
                            }).setNegativeButton(R.string.Com_Button_Cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // On cancel, the card's images are removed when
                                    // DBManager.mCard.queryCardExist with argument 1 reports no
                                    // record for this ID.
                                    if (!DBManager.mCard.queryCardExist(CardEditorActivity.mCard.mID, 1)) {
                                        ImageManager.deleteCardAllImage(CardEditorActivity.mCard.mID);
                                    }
                                }
                            }).show();
                        } else {
                            DBManager.mCard.deleteCompletedCard(CardEditorActivity.mCard.mID);
                            ImageManager.deleteCardAllImage(CardEditorActivity.mCard.mID);
                            String[] cardIds = {CardEditorActivity.mCard.mID};
                            Intent updateIntent = new Intent();
                            updateIntent.setAction("com.zenvetia.update");
                            updateIntent.putExtra("card_deleted", cardIds);
                            CardEditorFragment.this.mActivity.sendBroadcast(updateIntent);
                            Intent resultIntent = new Intent();
                            resultIntent.putExtra("return_to_main", true);
                            CardEditorFragment.this.mActivity.setResult(-1, resultIntent);
                            CardEditorFragment.this.mActivity.finish();
                        }
                        break;
                }
                // The sheet is closed after every choice.
                if (CardEditorFragment.this.mTopSheet != null && CardEditorFragment.this.mTopSheet.isShowing()) {
                    CardEditorFragment.this.mTopSheet.dismiss();
                }
            }
        });
        this.mRelativeLayoutToolBar = (RelativeLayout) this.mRootView.findViewById(R.id.relativeLayout_ToolBar);
        // Starts transparent; LoadCardImageTask sets the final background once it knows whether an
        // image exists.
        this.mRelativeLayoutToolBar.setBackgroundColor(this.mActivity.getResources().getColor(R.color.transparent));
        ((FrameLayout) this.mRootView.findViewById(R.id.frameLayout_OtherButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CardEditorFragment.this.mTopSheet.show(CardEditorFragment.this.mRelativeLayoutToolBar, 0);
            }
        });
        NONE_SELECTED = getActivity().getString(R.string.Com_Non_Item_Selected);
        return this.mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (CardEditorActivity.mCard == null) {
            return;
        }
        this.mIsTipsShowing = willTipsShow();
        setLayoutContainer(this.mActivity.getResources().getConfiguration().orientation);
        mApVersion = VersionManager.getAppVersion(this.mActivity);
        refreshCardImage();
        loadFieldListLayouts();
    }

    @Override
    public void onResume() {
        super.onResume();
        CheckIfDisplayTips();
    }

    /**
     * Collects at most one image tip, chosen in the order front missing, back missing, both
     * present, plus the first-open tips, clearing each preference flag as it queues the tip so
     * none repeats. If anything is queued it shows the tips 50 ms later with the orientation
     * locked until a tip is clicked. It needs mProfileFrame whenever the card has an ID.
     */
    private void CheckIfDisplayTips() {
        final ArrayList<String> tipsTitle = new ArrayList<>();
        final ArrayList<String> tipsMsg = new ArrayList<>();
        final ArrayList<Integer> tipsViewID = new ArrayList<>();
        if (CardEditorActivity.mCard != null && CardEditorActivity.mCard.mID != null) {
            String cardID = CardEditorActivity.mCard.mID;
            if (AppPreferenceManager.getInstance().getIsFirstOpenCardEditorWithAddFrontImage(this.mActivity) && !FileUtil.isFileExists(ImageManager.getCardImagePath(cardID, true))) {
                tipsTitle.add(getString(R.string.Tip_title_cardeditor_add_frontimage));
                tipsMsg.add(getString(R.string.Tip_content_cardeditor_add_frontimage));
                tipsViewID.add(Integer.valueOf(((FrameLayout) this.mProfileFrame.findViewById(R.id.frameLayout_TurnOverButton)).getId()));
                AppPreferenceManager.getInstance().setIsFirstOpenCardEditorWithAddFrontImage(this.mActivity, false);
            } else if (AppPreferenceManager.getInstance().getIsFirstOpenCardEditorWithAddRearImage(this.mActivity) && FileUtil.isFileExists(ImageManager.getCardImagePath(cardID, true)) && !FileUtil.isFileExists(ImageManager.getCardImagePath(cardID, false))) {
                tipsTitle.add(getString(R.string.Tip_title_cardeditor_add_rearimage));
                tipsMsg.add(getString(R.string.Tip_content_cardeditor_add_rearimage));
                tipsViewID.add(Integer.valueOf(((FrameLayout) this.mProfileFrame.findViewById(R.id.frameLayout_TurnOverButton)).getId()));
                AppPreferenceManager.getInstance().setIsFirstOpenCardEditorWithAddRearImage(this.mActivity, false);
            } else if (AppPreferenceManager.getInstance().getIsFirstOpenCardEditorWithTurnOverButton(this.mActivity) && FileUtil.isFileExists(ImageManager.getCardImagePath(cardID, true)) && FileUtil.isFileExists(ImageManager.getCardImagePath(cardID, false))) {
                tipsTitle.add(getString(R.string.Tip_title_cardeditor_turnover_image));
                tipsMsg.add(getString(R.string.Tip_content_cardeditor_turnover_image));
                tipsViewID.add(Integer.valueOf(((FrameLayout) this.mProfileFrame.findViewById(R.id.frameLayout_TurnOverButton)).getId()));
                AppPreferenceManager.getInstance().setIsFirstOpenCardEditorWithTurnOverButton(this.mActivity, false);
            }
        }
        // First opening: a record-type tip under version 6, and a save tip whose text includes a
        // service name chosen by app version (empty for other versions).
        if (AppPreferenceManager.getInstance().getIsFirstOpenCardEditor(this.mActivity)) {
            if (VersionManager.getAppVersion(this.mActivity) == 6) {
                tipsTitle.add(getString(R.string.Tip_title_cardeditor_record_type));
                tipsMsg.add(getString(R.string.Tip_content_cardeditor_record_type));
                tipsViewID.add(Integer.valueOf(R.id.frameLayout_Container));
            }
            tipsTitle.add(getString(R.string.Tip_title_cardeditor_save_and_upload));
            String cloudName = "";
            int i = mApVersion;
            if (i == 6) {
                cloudName = getString(R.string.Com_Salesforce);
            } else if (i == 7) {
                cloudName = getString(R.string.Com_Office365);
            }
            tipsMsg.add(String.format(getString(R.string.Tip_content_cardeditor_save_and_upload), cloudName));
            tipsViewID.add(Integer.valueOf(R.id.frameLayout_SaveButton));
            AppPreferenceManager.getInstance().setIsFirstOpenCardEditor(this.mActivity, false);
        }
        this.mIsTipsShowing = false;
        if (mDisableTips) {
            tipsTitle.clear();
            tipsMsg.clear();
            tipsViewID.clear();
        }
        if (tipsTitle.size() > 0) {
            this.mIsTipsShowing = true;
            // Posted so the target views are laid out; skipped if the fragment has been detached
            // in the meantime.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (CardEditorFragment.this.isAdded()) {
                        // Holds the current orientation so the tip targets stay put; the handler
                        // unlocks it when the R.id.click_tips message arrives.
                        CardEditorFragment.this.lockOrientation();
                        final TipsManager manager = new TipsManager(new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                if (msg.what == R.id.click_tips) {
                                    CardEditorFragment.this.unlockOrientation();
                                    CardEditorFragment.this.mIsTipsShowing = false;
                                }
                                super.handleMessage(msg);
                            }
                        });
                        for (int i = 0; i < tipsTitle.size(); i++) {
                            TipsWindow window = new TipsWindow(CardEditorFragment.this.mActivity);
                            window.setTitle(tipsTitle.get(i));
                            window.setDescription(tipsMsg.get(i));
                            window.setMainTarget(new ViewTarget(tipsViewID.get(i).intValue(), CardEditorFragment.this.mActivity));
                            window.setMainTargetVisible(true);
                            window.setButtonDismiss(true);
                            // The record-type target gets a rectangle, every other target a
                            // circle.
                            if (tipsViewID.get(i).intValue() != R.id.frameLayout_Container) {
                                window.setDrawType(FocusRegionType.CIRCLE);
                            } else {
                                window.setDrawType(FocusRegionType.RECT);
                            }
                            manager.add(window);
                        }
                        manager.play();
                    }
                }
            }, 50L);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setLayoutContainer(newConfig.orientation);
    }

    /**
     * Portrait (1) stacks the two frames vertically with no weight, margin or padding. Landscape
     * (2) makes the container horizontal (0), gives each frame weight 1 so they split the width,
     * adds the default margin around the first frame and pads both by the toolbar height so their
     * content starts below it. Any other value gets no weight, margin or padding.
     */
    private void setLayoutContainer(int aOrientation) {
        int margin;
        float weight;
        int toolbarHeight;
        if (this.mRootView != null) {
            LinearLayout container = (LinearLayout) this.mRootView.findViewById(R.id.linearLayout_Container);
            FrameLayout frame1 = (FrameLayout) this.mRootView.findViewById(R.id.frameLayout_Frame1);
            FrameLayout frame2 = (FrameLayout) this.mRootView.findViewById(R.id.frameLayout_Frame2);
            int orientation = aOrientation;
            if (aOrientation != 1) {
                if (aOrientation == 2) {
                    toolbarHeight = (int) this.mActivity.getResources().getDimension(com.zenvetia.license.sdk.R.dimen.height_toolbar);
                    margin = (int) this.mActivity.getResources().getDimension(R.dimen.margin_default_normal);
                    weight = 1.0f;
                    orientation = 0;
                } else {
                    toolbarHeight = 0;
                    margin = 0;
                    weight = 0.0f;
                }
            } else {
                orientation = 1;
                weight = 0.0f;
                toolbarHeight = 0;
                margin = 0;
            }
            if (container != null) {
                container.setOrientation(orientation);
            }
            if (frame1 != null) {
                // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(-1, -2, weight);
                param.setMargins(margin, margin, margin, margin);
                frame1.setPadding(0, toolbarHeight, 0, 0);
                frame1.setLayoutParams(param);
            }
            if (frame2 != null) {
                LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(-1, -2, weight);
                param2.setMargins(0, 0, 0, 0);
                frame2.setPadding(0, toolbarHeight, 0, 0);
                frame2.setLayoutParams(param2);
            }
        }
    }

    @Override
    public void onDestroy() {
        if (this.mImageBitmap != null) {
            this.mImageBitmap.recycle();
        }
        super.onDestroy();
    }

    /**
     * One sub-type choice: its position in the built list and its sub-type code.
     */
    private class CardFieldSubTypeItem {
        int mSpinnerID;
        int mSubTypeID;

        CardFieldSubTypeItem(int aSpinnerID, int aSubTypeID) {
            this.mSpinnerID = aSpinnerID;
            this.mSubTypeID = aSubTypeID;
        }
    }

    /**
     * Requests 6 (sensor landscape) or 7 (sensor portrait) to hold the current orientation while
     * still allowing its reversed variant.
     */
    private void lockOrientation() {
        if (this.mActivity.getResources().getConfiguration().orientation == 2) {
            this.mActivity.setRequestedOrientation(6);
        } else {
            this.mActivity.setRequestedOrientation(7);
        }
    }

    /**
     * 2 is SCREEN_ORIENTATION_USER, which hands control back to the user's setting.
     */
    private void unlockOrientation() {
        this.mActivity.setRequestedOrientation(2);
    }

    /**
     * Offers a photo or a gallery pick for the side named by aImageType (Front or Back). The
     * camera writes the card ID plus the side plus .jpg under FileManager.IMAGES_PATH and returns
     * under request code 2003; the file explorer returns under 2000 with
     * CardEditorActivity.mFileExplorerResultType set to 1 for front or 2 for back.
     */
    private void showSelectCardImageDialog(final String aImageType) {
        new AlertDialog.Builder(this.mActivity, R.style.WCSF_DialogStyle).setItems(new CharSequence[]{getString(R.string.Data_TakePhoto), getString(R.string.Data_ChoosePhoto)}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which != 0) {
                    if (which == 1) {
                        if (aImageType.equals("Front")) {
                            CardEditorActivity.mFileExplorerResultType = 1;
                        } else {
                            CardEditorActivity.mFileExplorerResultType = 2;
                        }
                        FEPref fEPref = new FEPref(1, 0, 999, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath(), "jpg", com.zenvetia.fileexplorer.R.layout.mobile_file_explorer_main_layout, 0, 0, R.drawable.cardviewer_sort_selector, 0, 0, 0, R.drawable.file_explorer_select_all, R.drawable.file_explorer_un_select_all, R.drawable.zoom_view_selector, R.drawable.zoom_view_open_selector, false, 2000, false, true);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("FILE_EXPLORER_PREF", fEPref);
                        Intent intent = new Intent();
                        intent.putExtras(bundle);
                        intent.setClass(CardEditorFragment.this.mActivity, FileExplorerMainActivity.class);
                        CardEditorFragment.this.mActivity.startActivityForResult(intent, 2000);
                        return;
                    }
                    return;
                }
                // The side decides both the output file name and the camera's back-side flag.
                boolean isBackImage = aImageType.equals("Back");
                ArrayList<Byte> lKernelIDArray = CardModelManager.getRecognitionLanguageKernelIDsFromAppVersion(CardEditorFragment.this.mActivity);
                CameraPref cameraPref = new CameraPref(FileManager.IMAGES_PATH, new String[]{CardEditorActivity.mCard.mID + aImageType + ".jpg"}, CardModelManager.getRecognitionLanguageResIDsFromLanguageKernelIDs(lKernelIDArray), lKernelIDArray, (byte) 0, CardModelManager.getResIDFromKernelID((byte) 0), 3, isBackImage);
                Bundle bundle = new Bundle();
                bundle.putSerializable("CAMERA_PREF", cameraPref);
                Intent intent = new Intent();
                intent.putExtras(bundle);
                intent.setClass(CardEditorFragment.this.mActivity, Camera.class);
                CardEditorFragment.this.mActivity.startActivityForResult(intent, 2003);
            }
        }).show();
    }

    /**
     * Height of the system status bar in pixels from the platform's status_bar_height dimension,
     * or 0 when that resource is absent.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Landscape: half the screen width less two margins, by the screen height less toolbar, status
     * bar and two margins; e.g. a 2400×1080 screen with a 16 px margin, 56 px toolbar and 24 px
     * status bar gives 1168 by 968. Portrait: full width by 33 percent of the height. Any other
     * value leaves the size unchanged.
     */
    private void calcCardImageSize(int aOrientation) {
        if (aOrientation != 1) {
            if (aOrientation == 2) {
                int margin = (int) this.mActivity.getResources().getDimension(R.dimen.margin_default_normal);
                this.CARD_IMAGE_WIDTH = (this.mActivity.getResources().getDisplayMetrics().widthPixels / 2) - (margin * 2);
                this.CARD_IMAGE_HEIGHT = (((this.mActivity.getResources().getDisplayMetrics().heightPixels - this.mActivity.getResources().getDimension(com.zenvetia.license.sdk.R.dimen.height_toolbar)) - getStatusBarHeight()) - (margin * 2)) + 0.0f;
                return;
            }
            return;
        }
        this.CARD_IMAGE_WIDTH = this.mActivity.getResources().getDisplayMetrics().widthPixels;
        this.CARD_IMAGE_HEIGHT = this.mActivity.getResources().getDisplayMetrics().heightPixels * CARD_IMAGE_HEIGHT_RATIO;
    }

    // Always returns false; whether tips show is settled later in CheckIfDisplayTips.
    private boolean willTipsShow() {
        Activity activity = this.mActivity;
        if (activity != null && CardEditorActivity.mCard != null) {
            checkTips:
            {
                if (AppPreferenceManager.getInstance().getIsFirstOpenCardEditorWithAddFrontImage(this.mActivity)
                        && !FileUtil.isFileExists(ImageManager.getCardImagePath(CardEditorActivity.mCard.mID, true))) {
                    break checkTips;
                }
                if (AppPreferenceManager.getInstance().getIsFirstOpenCardEditorWithAddRearImage(this.mActivity)
                        && FileUtil.isFileExists(ImageManager.getCardImagePath(CardEditorActivity.mCard.mID, true))
                        && !FileUtil.isFileExists(ImageManager.getCardImagePath(CardEditorActivity.mCard.mID, false))) {
                    break checkTips;
                }
                if (AppPreferenceManager.getInstance().getIsFirstOpenCardEditorWithTurnOverButton(this.mActivity)
                        && FileUtil.isFileExists(ImageManager.getCardImagePath(CardEditorActivity.mCard.mID, true))) {
                    FileUtil.isFileExists(ImageManager.getCardImagePath(CardEditorActivity.mCard.mID, false));
                }
            }
            AppPreferenceManager.getInstance().getIsFirstOpenCardEditor(this.mActivity);
        }
        return false;
    }

    /**
     * Highlights a field's region on the card image. The move must wait until the image has a
     * height, so it runs from a one-shot global-layout listener that removes itself before calling
     * moveToLocation with the side and a portrait flag. A null rectangle clears the highlight.
     */
    private void showClipCorner(final boolean aIsShow, final boolean aIsFrontImage, final Rect aFiledRect) {
        if (aIsShow) {
            if (aFiledRect != null) {
                this.mFieldImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (CardEditorFragment.this.mFieldImage.getHeight() > 0) {
                            // removeOnGlobalLayoutListener exists from API 16; older releases use
                            // the deprecated name.
                            if (Build.VERSION.SDK_INT >= 16) {
                                CardEditorFragment.this.mFieldImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            } else {
                                CardEditorFragment.this.mFieldImage.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            }
                            // The last argument is true in portrait (1).
                            CardEditorFragment.this.mFieldImage.moveToLocation(aIsFrontImage, aFiledRect, CardEditorFragment.this.mActivity.getResources().getConfiguration().orientation == 1);
                        }
                    }
                });
                // 0 is VISIBLE.
                this.mFieldImage.setVisibility(0);
                return;
            }
            this.mFieldImage.resetImageAndCleanHighLine();
            return;
        }
        // 8 is GONE.
        this.mFieldImage.setVisibility(8);
    }

    /**
     * Given a check image, unchecks every other image in its RadioGroup and checks it when
     * aBoolJustSiblings is true, or unchecks all of them including it when false. Given a
     * RadioGroup, unchecks all; true is rejected with an exception. Groups with one child or none
     * are left alone. Each change sets the entry model's mIsMain and writes it back through
     * FoundEntryInCardModelAndUpdate.
     */
    private void JustUncheckSiblingsOrAll(final View aView, final boolean aBoolJustSiblings) throws Exception {
        View clickedIV = null;
        RadioGroup clickedRG = null;
        if (aView instanceof ImageView) {
            clickedIV = aView;
            ViewParent parent = clickedIV.getParent();
            while (!(parent instanceof RadioGroup)) {
                parent = ((View) parent).getParent();
            }
            clickedRG = (RadioGroup) parent;
        } else if (aView instanceof RadioGroup) {
            clickedRG = (RadioGroup) aView;
            if (aBoolJustSiblings) {
                throw new Exception("第一個參數是 RadioGroup, 第二個參數就只能是 false");
            }
        }
        if (clickedRG != null) {
            int count = clickedRG.getChildCount();
            if (count <= 1) {
                return;
            }
            for (int i = 0; i < count; i++) {
                View child = clickedRG.getChildAt(i);
                ImageView iv = (ImageView) child.findViewById(R.id.selected_status);
                if (iv != null && (iv != clickedIV || !aBoolJustSiblings)) {
                    iv.setSelected(false);
                    iv.setImageDrawable(getActivity().getDrawable(com.zenvetia.fileexplorer.R.drawable.ic_checkbox_unchecked_n));
                    iv.invalidate();
                    // Each group child must carry its CardFieldModel as its tag, as
                    // loadFieldListLayouts sets it.
                    CardFieldModel model = (CardFieldModel) child.getTag();
                    model.mIsMain = false;
                    FoundEntryInCardModelAndUpdate(model);
                    child.setTag(model);
                } else if (iv != null && aBoolJustSiblings && iv == clickedIV) {
                    iv.setSelected(true);
                    iv.setImageDrawable(getActivity().getDrawable(com.zenvetia.fileexplorer.R.drawable.ic_checkbox_checked_n));
                    CardFieldModel model2 = (CardFieldModel) child.getTag();
                    model2.mIsMain = true;
                    FoundEntryInCardModelAndUpdate(model2);
                    child.setTag(model2);
                    iv.invalidate();
                }
            }
        }
    }

    /**
     * Puts aCardFieldModel in place of the first element equal to it (by CardFieldModel.equals)
     * within each list of the card and returns whether any match was found. Lists after a hit are
     * still scanned, and from the first hit on, each scanned list is written back at its own
     * index.
     */
    private boolean FoundEntryInCardModelAndUpdate(final CardFieldModel aCardFieldModel) {
        boolean bFound = false;
        int listIndex = -1;
        Iterator<ArrayList<CardFieldModel>> it = CardEditorActivity.mCard.mNormalizedFields.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            ArrayList<CardFieldModel> models = it.next();
            listIndex++;
            Iterator<CardFieldModel> it2 = models.iterator();
            while (true) {
                if (!it2.hasNext()) {
                    break;
                }
                CardFieldModel model = it2.next();
                boolean bIsTheTarget = model.equals(aCardFieldModel);
                if (bIsTheTarget) {
                    PPLog.debugLog("20190219", "找到目標, 確認更新");
                    models.set(models.indexOf(model), aCardFieldModel);
                    bFound = true;
                    break;
                }
            }
            if (bFound) {
                int indexOf = listIndex;
                CardEditorActivity.mCard.mNormalizedFields.set(indexOf, models);
            }
        }
        return bFound;
    }

    /**
     * Records an error key once; the order of first reports decides which group
     * loadFieldListLayouts scrolls to.
     */
    public void setErrorFieldIndicator(final String aErrorIndicator) {
        if (!this.mErrorIndicator.contains(aErrorIndicator)) {
            this.mErrorIndicator.add(aErrorIndicator);
        }
    }

    /**
     * Lists phonetic candidates for aName after a first custom item. The candidates arrive as one
     * string with each entry ended by a '|', e.g. x|y| gives custom, x, y, and text after the last
     * '|' is not listed. Choosing custom opens the free-text dialog prefilled with
     * aOldPhoneticName; any other choice is stored in the model slot the view's ID names and shown
     * in the box.
     */
    private void showPhoneticNameDialogJapan(final View aView, final String aOldPhoneticName, String aName) {
        final CardFieldModel field = CardEditorActivity.mCard.mNormalizedFields.get(getFieldsPosition(aView.getId())).get(getFieldPosition(aView.getId()));
        String phoneticName = CardModelManager.getPhoneticList(this.mActivity, aName);
        int separatorCount = 0;
        String phoneticNameCopy = StringUtil.filterNull(phoneticName).trim();
        boolean isPhoneticNameWithSeparator = StringUtil.isValid(phoneticNameCopy);
        if (isPhoneticNameWithSeparator) {
            for (int i = 0; i < phoneticNameCopy.length(); i++) {
                if (phoneticNameCopy.charAt(i) == '|') {
                    separatorCount++;
                }
            }
        }
        final ArrayList<String> phoneticNameList = new ArrayList<>(separatorCount + 1);
        phoneticNameList.add(this.mActivity.getResources().getString(R.string.Com_CustomPhonetic));
        if (phoneticNameCopy.length() > 0) {
            String splittedPhoneticName = "";
            int index = 0;
            // Walks the string once, adding the text gathered since the last '|' at each separator
            // and stopping after separatorCount entries.
            for (int i2 = 0; i2 < phoneticNameCopy.length() && index < separatorCount; i2++) {
                if (phoneticNameCopy.charAt(i2) == '|') {
                    phoneticNameList.add(splittedPhoneticName);
                    index++;
                    splittedPhoneticName = "";
                } else {
                    splittedPhoneticName = splittedPhoneticName + phoneticNameCopy.charAt(i2);
                }
            }
        }
        new AlertDialog.Builder(this.mActivity, R.style.WCSF_DialogStyle).setCancelable(true).setItems(phoneticNameList.toArray(new CharSequence[phoneticNameList.size()]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    CardEditorFragment.this.showPhoneticNameDialogCustom(aView, StringUtil.filterNull(aOldPhoneticName));
                    return;
                }
                field.mData[CardEditorFragment.this.getDataPosition(aView.getId())] = StringUtil.filterNull(phoneticNameList.get(which));
                ((ClearableEditText) aView).setText(field.mData[CardEditorFragment.this.getDataPosition(aView.getId())]);
                ((CardEditorActivity) CardEditorFragment.this.mActivity).mIsContentsEdited = true;
            }
        }).show();
    }

    /**
     * List index: ID / 1000000, e.g. 3025201 gives 3.
     */
    private int getFieldsPosition(int aViewID) {
        return aViewID / INDEX_MULTIPLE_FIELDS_POSITION;
    }

    /**
     * Entry index: (ID % 1000000) / 10000, e.g. 3025201 gives 25201 / 10000 = 2.
     */
    private int getFieldPosition(int aViewID) {
        return (aViewID % INDEX_MULTIPLE_FIELDS_POSITION) / INDEX_MULTIPLE_FIELD_POSITION;
    }

    /**
     * Free-text dialog prefilled with aTempPhoneticName; OK stores the text, through
     * StringUtil.filterNull, in the slot the view's ID names and shows it in the box, while Cancel
     * changes nothing. Back and outside taps do not close it.
     */
    private void showPhoneticNameDialogCustom(final View aView, String aTempPhoneticName) {
        final CardFieldModel field = CardEditorActivity.mCard.mNormalizedFields.get(getFieldsPosition(aView.getId())).get(getFieldPosition(aView.getId()));
        final EditText editText = new EditText(this.mActivity);
        editText.setText(aTempPhoneticName);
        new AlertDialog.Builder(this.mActivity, R.style.WCSF_DialogStyle).setCancelable(false).setView(editText).setPositiveButton(com.zenvetia.ppoutlook365support.R.string.Com_Button_OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String phoneticName = editText.getText().toString();
                field.mData[CardEditorFragment.this.getDataPosition(aView.getId())] = StringUtil.filterNull(phoneticName);
                ((ClearableEditText) aView).setText(field.mData[CardEditorFragment.this.getDataPosition(aView.getId())]);
                ((CardEditorActivity) CardEditorFragment.this.mActivity).mIsContentsEdited = true;
            }
        }).setNegativeButton(R.string.Com_Button_Cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).show();
    }

    /**
     * Data slot: (ID % 10000) / 100, e.g. 3025201 gives 5201 / 100 = 52, the value-box slot.
     */
    private int getDataPosition(int aViewID) {
        return (aViewID % INDEX_MULTIPLE_FIELD_POSITION) / INDEX_MULTIPLE_DATA_POSITION;
    }

    /**
     * Second step of the country pick: asks which supported language to write the country name in.
     * The title uses the picked country's name from the table the pick came from, the frequent
     * list when mWhichCountryArea is -1 and the second-level list otherwise.
     */
    private void showCountryDisplayLanguageDialog(final View aView) {
        final CardFieldModel field = CardEditorActivity.mCard.mNormalizedFields.get(getFieldsPosition(aView.getId())).get(getFieldPosition(aView.getId()));
        final List<Integer> tableLanguageType = CardModelManager.getSupportRecogLangTable(this.mActivity);
        List<String> GUILanguageType = CardModelManager.getSupportRecogLangName(this.mActivity, false);
        String[] baseCountryType = new String[GUILanguageType.size()];
        for (int i = 0; i < GUILanguageType.size(); i++) {
            baseCountryType[i] = GUILanguageType.get(i);
        }
        int localDefaultLanguageType = AddressUtil.getLocalDefaultLanguage(this.mActivity);
        String[] localCountryArray = this.mWhichCountryArea == -1 ? AddressUtil.getFrequentlyCountryNameTable(this.mActivity, field.mData[5], localDefaultLanguageType) : AddressUtil.getSecondDisplayCountryNameTable(this.mActivity, localDefaultLanguageType);
        String sTitle = String.format(this.mActivity.getResources().getString(R.string.Tip_SelectCountryDisplayLanguage), localCountryArray[this.mWhichCountry]);
        new AlertDialog.Builder(this.mActivity, R.style.WCSF_DialogStyle).setCancelable(true).setTitle(sTitle).setItems(baseCountryType, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface aDialog, final int aWhich) {
                String[] displayCountryCodeTable;
                String[] localCountryArray;
                // Re-reads the country names in the chosen language and the matching code table;
                // the same mWhichCountry index picks from both, so the two tables must keep the
                // same order.
                if (CardEditorFragment.this.mWhichCountryArea == -1) {
                    localCountryArray = AddressUtil.getFrequentlyCountryNameTable(CardEditorFragment.this.mActivity, field.mData[5], tableLanguageType.get(aWhich).intValue());
                    displayCountryCodeTable = AddressUtil.getFrequentlyDisplayCountryCodeTable(CardEditorFragment.this.mActivity, field.mData[5], tableLanguageType.get(aWhich).intValue());
                } else {
                    localCountryArray = AddressUtil.getSecondDisplayCountryNameTable(CardEditorFragment.this.mActivity, tableLanguageType.get(aWhich).intValue());
                    displayCountryCodeTable = AddressUtil.getSecondDisplayCountryCodeTable(CardEditorFragment.this.mActivity);
                }
                // Stores the user's code choice, then the name in slot 4, the code in slot 5 and
                // the derived address-format ID in slot 7.
                AddressUtil.updateUserDefineCountryCode(CardEditorFragment.this.mActivity, displayCountryCodeTable[CardEditorFragment.this.mWhichCountry]);
                field.mData[4] = localCountryArray[CardEditorFragment.this.mWhichCountry];
                field.mData[5] = displayCountryCodeTable[CardEditorFragment.this.mWhichCountry];
                short systemLanguageID = CardModelManager.getSystemLanguageID();
                // The format ID is computed from slots 0 to 5, the chosen language and the system
                // language.
                int addressFormat = CardModelManager.getAddressFormatID(field.mData[0], field.mData[1], field.mData[2], field.mData[3], field.mData[4], field.mData[5], -1, tableLanguageType.get(aWhich), systemLanguageID);
                field.mData[7] = String.valueOf(addressFormat);
                char[] temp = new char[128];
                Arrays.fill(temp, (char) 0);
                if (!StringUtil.isValid(field.mData[4])) {
                    field.mData[4] = String.valueOf(temp).trim();
                } else {
                    field.mData[4] = localCountryArray[CardEditorFragment.this.mWhichCountry];
                }
                ((ClearableEditText) aView).setText(localCountryArray[CardEditorFragment.this.mWhichCountry]);
                ((CardEditorActivity) CardEditorFragment.this.mActivity).mIsContentsEdited = true;
                // Rebuilds the list so the address hints, which depend on slot 5, follow the new
                // code.
                CardEditorFragment.this.loadFieldListLayouts();
            }
        }).show();
    }

    /**
     * Returns the cached sub-type choices for types 3, 6, 7, 8, 9 and 10, building a slot the
     * first time it is asked for; bRefresh empties the whole cache first. Only sub-types with a
     * non-empty label are kept, and each item's mSpinnerID is its position, e.g. type 7 builds
     * 702, 701, 703 as positions 0, 1, 2 when all have labels. Any other type gets a new empty
     * list that is not cached.
     */
    private ArrayList<CardFieldSubTypeItem> getSubTypeItems(int aType, boolean bRefresh) {
        int addressType;
        if (this.mItemsArray == null) {
            this.mItemsArray = new ArrayList<>();
        }
        if (bRefresh) {
            this.mItemsArray.clear();
        }
        // Six slots, one per supported type, indexed by the mapping below.
        if (this.mItemsArray.size() == 0) {
            this.mItemsArray = new ArrayList<>();
            for (int i = 0; i < 6; i++) {
                this.mItemsArray.add(new ArrayList<>());
            }
        }
        switch (aType) {
            case 3:
                addressType = 3;
                break;
            case 6:
                addressType = 0;
                break;
            case 7:
                addressType = 1;
                break;
            case 8:
                addressType = 4;
                break;
            case 9:
                addressType = 2;
                break;
            case 10:
                addressType = 5;
                break;
            default:
                addressType = -1;
                break;
        }
        if (addressType != -1) {
            if (this.mItemsArray.get(addressType) != null && this.mItemsArray.get(addressType).size() == 0) {
                ArrayList<Integer> itemList = new ArrayList<>();
                // The listing order sets the display order and the spinner positions.
                if (aType != 3) {
                    switch (aType) {
                        case 6:
                            itemList.add(601);
                            itemList.add(602);
                            itemList.add(603);
                            itemList.add(604);
                            itemList.add(605);
                            break;
                        case 7:
                            itemList.add(702);
                            itemList.add(701);
                            itemList.add(703);
                            break;
                        case 8:
                            itemList.add(803);
                            itemList.add(802);
                            itemList.add(801);
                            itemList.add(810);
                            itemList.add(809);
                            itemList.add(804);
                            break;
                        case 9:
                            itemList.add(908);
                            itemList.add(902);
                            itemList.add(903);
                            itemList.add(901);
                            itemList.add(905);
                            itemList.add(907);
                            itemList.add(904);
                            itemList.add(906);
                            itemList.add(909);
                            break;
                        case 10:
                            itemList.add(1001);
                            itemList.add(1002);
                            itemList.add(1003);
                            break;
                    }
                } else {
                    itemList.add(302);
                    itemList.add(301);
                    itemList.add(303);
                }
                Iterator<Integer> it = itemList.iterator();
                while (it.hasNext()) {
                    Integer subType = it.next();
                    if (StringUtil.isValid(CardModelManager.getCardFieldSubTypeString(this.mActivity, aType, subType.intValue()))) {
                        this.mItemsArray.get(addressType).add(new CardFieldSubTypeItem(this.mItemsArray.get(addressType).size(), subType.intValue()));
                    }
                }
            }
            return this.mItemsArray.get(addressType);
        }
        return new ArrayList<>();
    }

    /**
     * Refreshes the profile block: the photo or a placeholder, the menu offered on tapping it, and
     * the turn-over button's icon and action, which depend on which card sides exist. Does nothing
     * until onCreateView and loadFieldListLayouts have set the inflater and the frame.
     */
    public void refreshProfileFrame() {
        if (this.mLayoutInflater != null && this.mProfileFrame != null) {
            final ArrayList<String> profileDialogItem = new ArrayList<>();
            FrameLayout flProfileArea = (FrameLayout) this.mProfileFrame.findViewById(R.id.frameLayout_ProfileArea);
            profileDialogItem.add(this.mActivity.getResources().getString(R.string.Data_TakePhoto));
            profileDialogItem.add(this.mActivity.getResources().getString(R.string.Data_CropPhoto));
            profileDialogItem.add(this.mActivity.getResources().getString(R.string.Data_ChoosePhoto));
            // Delete is offered only while a profile image exists; the list is fixed when this
            // runs, so this method must run again after the image changes.
            if (FileUtil.isFileExists(ImageManager.getProfileImagePath(CardEditorActivity.mCard.mID))) {
                profileDialogItem.add(this.mActivity.getResources().getString(R.string.Data_Delete));
            }
            flProfileArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(CardEditorFragment.this.mActivity, R.style.WCSF_DialogStyle).setItems(profileDialogItem.toArray(new CharSequence[profileDialogItem.size()]), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ArrayList<String> cardImageList;
                            if (which != 0) {
                                if (which != 1) {
                                    if (which != 2) {
                                        if (which == 3) {
                                            // Confirms before deleting the profile image and
                                            // thumbnail, then refreshes this block so the delete
                                            // item goes away, and marks the image as edited.
                                            new android.app.AlertDialog.Builder(CardEditorFragment.this.mActivity, R.style.WCSF_DialogStyle).setMessage(R.string.Tip_DeleteImage).setPositiveButton(R.string.Data_Delete, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog2, int which2) {
                                                    ImageManager.deleteProfileImage(CardEditorActivity.mCard.mID);
                                                    ImageManager.deleteThumbnail(CardEditorActivity.mCard.mID);
                                                    CardEditorFragment.this.refreshProfileFrame();
                                                    if (CardEditorFragment.mSyncRequired) {
                                                        DBManager.mSync.updateSyncContact(CardEditorActivity.mCard.mID, false);
                                                    }
                                                    ((CardEditorActivity) CardEditorFragment.this.mActivity).mIsImageEdited = true;
                                                }
                                            }).setNegativeButton(R.string.Com_Button_Cancel, null).setCancelable(false).setOnKeyListener(new DialogInterface.OnKeyListener() {
                                                @Override
                                                public boolean onKey(DialogInterface aDialog, int aKeyCode, KeyEvent aEvent) {
                                                    // Back (4) closes the dialog; search (84) and menu
                                                    // (82) are swallowed.
                                                    if (aKeyCode == 4) {
                                                        aDialog.dismiss();
                                                        return true;
                                                    }
                                                    return aKeyCode == 84 || aKeyCode == 82;
                                                }
                                            }).show();
                                            return;
                                        }
                                        return;
                                    }
                                    // Gallery pick for the profile: result type 0 tells it apart
                                    // from the card-side picks, which use the same request code
                                    // 2000.
                                    CardEditorActivity.mFileExplorerResultType = 0;
                                    FEPref fEPref = new FEPref(1, 0, 999, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath(), "jpg", com.zenvetia.fileexplorer.R.layout.mobile_file_explorer_main_layout, 0, 0, R.drawable.cardviewer_sort_selector, 0, 0, 0, R.drawable.file_explorer_select_all, R.drawable.file_explorer_un_select_all, R.drawable.zoom_view_selector, R.drawable.zoom_view_open_selector, false, 2000, false, true);
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("FILE_EXPLORER_PREF", fEPref);
                                    Intent intent = new Intent();
                                    intent.putExtras(bundle);
                                    intent.setClass(CardEditorFragment.this.mActivity, FileExplorerMainActivity.class);
                                    CardEditorFragment.this.mActivity.startActivityForResult(intent, 2000);
                                    return;
                                } else if (FileUtil.isFileExists(ImageManager.getCardImagePath(CardEditorActivity.mCard.mID, true))) {
                                    cardImageList = new ArrayList<>();
                                    cardImageList.add(ImageManager.getCardImagePath(CardEditorActivity.mCard.mID, true));
                                    cardImageList.add(ImageManager.getProfileImagePath(CardEditorActivity.mCard.mID));
                                    ImageProcessPref imageProcessPref = new ImageProcessPref(cardImageList, 1, CardEditorFragment.this.mActivity.getApplicationInfo().dataDir + File.separator);
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("ImageProcessPref", imageProcessPref);
                                    Intent intent = new Intent();
                                    intent.putExtras(bundle);
                                    intent.setClass(CardEditorFragment.this.mActivity, ImageProcessMain.class);
                                    CardEditorFragment.this.mActivity.startActivityForResult(intent, 1000);
                                    return;
                                } else {
                                    Toast.makeText(CardEditorFragment.this.mActivity, R.string.Tip_cardviewerMain_plz_add_card, 1).show();
                                    return;
                                }
                            }
                            // The camera for the profile writes temp_image.jpg under
                            // FileManager.TEMP_PATH and returns under request code 2003, the same
                            // code as a card-side shot.
                            ArrayList<Byte> lKernelIDArray = CardModelManager.getRecognitionLanguageKernelIDsFromAppVersion(CardEditorFragment.this.mActivity);
                            CameraPref cameraPref = new CameraPref(FileManager.TEMP_PATH, new String[]{"temp_image.jpg"}, CardModelManager.getRecognitionLanguageResIDsFromLanguageKernelIDs(lKernelIDArray), lKernelIDArray, (byte) 0, CardModelManager.getResIDFromKernelID((byte) 0), 2, false);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("CAMERA_PREF", cameraPref);
                            Intent intent = new Intent();
                            intent.putExtras(bundle);
                            intent.setClass(CardEditorFragment.this.mActivity, Camera.class);
                            CardEditorFragment.this.mActivity.startActivityForResult(intent, 2003);
                        }
                    }).show();
                }
            });
            ImageView ivProfileImage = (ImageView) this.mProfileFrame.findViewById(R.id.imageView_Profile);
            Bitmap bmp = ImageManager.loadProfileImageForLayout(CardEditorActivity.mCard.mID, (int) this.mActivity.getResources().getDimension(R.dimen.width_cardditor_profile), (int) this.mActivity.getResources().getDimension(R.dimen.height_cardeditor_profile));
            // A missing or unloadable profile photo shows the placeholder drawable.
            if (bmp == null) {
                ivProfileImage.setImageResource(R.drawable.ic_no_profile_editor);
            } else {
                ivProfileImage.setImageBitmap(bmp);
            }
            // The turn-over button is always shown; its action and icon follow which sides exist.
            FrameLayout customeTurnImageButton = (FrameLayout) this.mProfileFrame.findViewById(R.id.frameLayout_TurnOverButton);
            final ImageView turnOverButton = (ImageView) this.mProfileFrame.findViewById(R.id.imageView_TurnOverButton);
            customeTurnImageButton.setVisibility(0);
            // With both sides present the button flips the shown side and clears mFocusFieldID, so
            // the load's focus restore does not flip it straight back; otherwise it asks for the
            // missing side, the back when only the front exists.
            customeTurnImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (FileUtil.isFileExists(ImageManager.getCardImagePath(CardEditorActivity.mCard.mID, true)) && FileUtil.isFileExists(ImageManager.getCardImagePath(CardEditorActivity.mCard.mID, false))) {
                        CardEditorFragment.this.mFocusFieldID = -1;
                        CardEditorFragment.mIsFrontImage = !CardEditorFragment.mIsFrontImage;
                        CardEditorFragment.this.refreshCardImage();
                    } else if (FileUtil.isFileExists(ImageManager.getCardImagePath(CardEditorActivity.mCard.mID, true))) {
                        CardEditorFragment.this.showSelectCardImageDialog("Back");
                    } else {
                        CardEditorFragment.this.showSelectCardImageDialog("Front");
                        ImageView turnOverButton2 = (ImageView) CardEditorFragment.this.mProfileFrame.findViewById(R.id.imageView_TurnOverButton);
                        if (Build.VERSION.SDK_INT < 16) {
                            turnOverButton2.setBackgroundDrawable(ContextCompat.getDrawable(CardEditorFragment.this.mActivity, R.drawable.selector_toolbar_button_add_frontcard_editor));
                        } else {
                            turnOverButton2.setBackground(ContextCompat.getDrawable(CardEditorFragment.this.mActivity, R.drawable.selector_toolbar_button_add_frontcard_editor));
                        }
                    }
                }
            });
            // The icon shows flip, add back or add front; each case queues a tips check to run
            // after this layout pass.
            if (FileUtil.isFileExists(ImageManager.getCardImagePath(CardEditorActivity.mCard.mID, true)) && FileUtil.isFileExists(ImageManager.getCardImagePath(CardEditorActivity.mCard.mID, false))) {
                if (Build.VERSION.SDK_INT < 16) {
                    turnOverButton.setBackgroundDrawable(ContextCompat.getDrawable(this.mActivity, R.drawable.selector_toolbar_button_turnover_editor));
                } else {
                    turnOverButton.setBackground(ContextCompat.getDrawable(this.mActivity, R.drawable.selector_toolbar_button_turnover_editor));
                }
                turnOverButton.post(new Runnable() {
                    @Override
                    public void run() {
                        CardEditorFragment.this.CheckIfDisplayTips();
                    }
                });
            } else if (FileUtil.isFileExists(ImageManager.getCardImagePath(CardEditorActivity.mCard.mID, true))) {
                if (Build.VERSION.SDK_INT < 16) {
                    turnOverButton.setBackgroundDrawable(ContextCompat.getDrawable(this.mActivity, R.drawable.selector_toolbar_button_add_backcard_editor));
                } else {
                    turnOverButton.setBackground(ContextCompat.getDrawable(this.mActivity, R.drawable.selector_toolbar_button_add_backcard_editor));
                }
                turnOverButton.post(new Runnable() {
                    @Override
                    public void run() {
                        CardEditorFragment.this.CheckIfDisplayTips();
                    }
                });
            } else {
                if (Build.VERSION.SDK_INT < 16) {
                    turnOverButton.setBackgroundDrawable(ContextCompat.getDrawable(this.mActivity, R.drawable.selector_toolbar_button_add_frontcard_editor));
                } else {
                    turnOverButton.setBackground(ContextCompat.getDrawable(this.mActivity, R.drawable.selector_toolbar_button_add_frontcard_editor));
                }
                turnOverButton.post(new Runnable() {
                    @Override
                    public void run() {
                        CardEditorFragment.this.CheckIfDisplayTips();
                    }
                });
            }
        }
    }

    /**
     * Resizes the image view for the current orientation and starts LoadCardImageTask on the
     * thread pool, so it does not wait behind other AsyncTasks on the default serial executor.
     */
    public void refreshCardImage() {
        calcCardImageSize(this.mActivity.getResources().getConfiguration().orientation);
        if (this.mFieldImage != null) {
            this.mFieldImage.setLayoutParams(new FrameLayout.LayoutParams((int) this.CARD_IMAGE_WIDTH, (int) this.CARD_IMAGE_HEIGHT));
            new LoadCardImageTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
    }

    /**
     * Rebuilds the whole editable list from CardEditorActivity.mCard: tears down the old views and
     * group references, adds the picture header and profile block, creates the RadioGroups in a
     * fixed order, then adds one entry per visible field model to its group, giving each child
     * view an ID from calcViewID. It must run after any change to entry positions or to an
     * address's country code, and ends by scrolling to the group of the first error key.
     */
    public void loadFieldListLayouts() {
        // The time-zone and language codes and the nickname details are only logged; uiLanguage is
        // used below to decide the phonetic boxes.
        String tmpTimeZoneCode = Utility.convertIDToCode();
        String tmpUserPreferenceCode = Utility.getDefaultLanguage(getActivity());
        int uiLanguage = VersionManager.getUILanguage(this.mActivity);
        PPLog.traceLog("DevDebug20190710", "系統時區為 = " + tmpTimeZoneCode);
        PPLog.traceLog("DevDebug20190710", "顯示語言為 = " + tmpUserPreferenceCode);
        PPLog.traceLog("DevDebug20190710", "uiLanguage為 = " + uiLanguage);
        ArrayList<CardFieldModel> nicknameFieldsTemp = CardEditorActivity.mCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NICKNAME);
        PPLog.debugLog("DevDebug20190710", "nicknameFields = " + nicknameFieldsTemp);
        if (nicknameFieldsTemp != null) {
            PPLog.debugLog("DevDebug20190710", "nicknameFields.size() = " + nicknameFieldsTemp.size());
            if (nicknameFieldsTemp.size() > 0) {
                PPLog.debugLog("DevDebug20190710", "nicknameFields[0].value = " + nicknameFieldsTemp.get(0).mValue);
            }
        }
        // Starts at the top; an error target, if any, is scrolled to after layout.
        if (this.mScrollViewForCardField != null) {
            this.mScrollViewForCardField.scrollTo(0, 0);
        }
        if (this.mCardFieldListLayout != null) {
            this.mCardFieldListLayout.removeAllViews();
        }
        // Each group is emptied and nulled, because the assignment chain below hands each new
        // group to the first field that is still null.
        if (this.mNameGroup != null) {
            this.mNameGroup.removeAllViews();
        }
        this.mNameGroup = null;
        if (this.mHomeGroup != null) {
            this.mHomeGroup.removeAllViews();
        }
        this.mHomeGroup = null;
        if (this.mOtherGroup != null) {
            this.mOtherGroup.removeAllViews();
        }
        this.mOtherGroup = null;
        if (this.mWorkGroup != null) {
            this.mWorkGroup.removeAllViews();
        }
        this.mWorkGroup = null;
        if (this.mWorkFaxGroup != null) {
            this.mWorkFaxGroup.removeAllViews();
        }
        this.mWorkFaxGroup = null;
        if (this.mMobileGroup != null) {
            this.mMobileGroup.removeAllViews();
        }
        this.mMobileGroup = null;
        if (this.mEmailGroup != null) {
            this.mEmailGroup.removeAllViews();
        }
        this.mEmailGroup = null;
        if (this.mCompanyGroup != null) {
            this.mCompanyGroup.removeAllViews();
        }
        this.mCompanyGroup = null;
        if (this.mNickNameGroup != null) {
            this.mNickNameGroup.removeAllViews();
        }
        this.mNickNameGroup = null;
        if (this.mWebGroup != null) {
            this.mWebGroup.removeAllViews();
        }
        this.mWebGroup = null;
        if (this.mDateGroup != null) {
            this.mDateGroup.removeAllViews();
        }
        this.mDateGroup = null;
        if (this.mAddressWorkGroup != null) {
            this.mAddressWorkGroup.removeAllViews();
        }
        this.mAddressWorkGroup = null;
        if (this.mAddressHomeGroup != null) {
            this.mAddressHomeGroup.removeAllViews();
        }
        this.mAddressHomeGroup = null;
        if (this.mAddressOtherGroup != null) {
            this.mAddressOtherGroup.removeAllViews();
        }
        this.mAddressOtherGroup = null;
        if (this.mStatusGroup != null) {
            this.mStatusGroup.removeAllViews();
        }
        this.mStatusGroup = null;
        if (this.mSourceGroup != null) {
            this.mSourceGroup.removeAllViews();
        }
        this.mSourceGroup = null;
        if (this.mIndustryGroup != null) {
            this.mIndustryGroup.removeAllViews();
        }
        this.mIndustryGroup = null;
        if (this.mRatingGroup != null) {
            this.mRatingGroup.removeAllViews();
        }
        this.mRatingGroup = null;
        // Types whose lists are grouped; the flags below mark which of them receive at least one
        // entry.
        ArrayList<Integer> typeToSetRadioGroup = new ArrayList<>();
        typeToSetRadioGroup.add(1);
        typeToSetRadioGroup.add(6);
        typeToSetRadioGroup.add(7);
        typeToSetRadioGroup.add(100);
        typeToSetRadioGroup.add(3);
        typeToSetRadioGroup.add(8);
        int appVersion = VersionManager.getAppVersion(getContext());
        // Types 10 and 105 join only under app version 7.
        if (appVersion != 6 && appVersion == 7) {
            typeToSetRadioGroup.add(10);
            typeToSetRadioGroup.add(105);
        }
        boolean[] bUsedRadioGroup = new boolean[typeToSetRadioGroup.size()];
        for (int i = 0; i < bUsedRadioGroup.length; i++) {
            bUsedRadioGroup[i] = false;
        }
        // The picture header and the profile block always come first in the list.
        FrameLayout flSectionStart = (FrameLayout) this.mLayoutInflater.inflate(R.layout.item_cardeditor_section_start, new FrameLayout(this.mActivity), false);
        TextView tvTitle = (TextView) flSectionStart.findViewById(androidx.media.R.id.title);
        tvTitle.setText(this.mActivity.getResources().getString(R.string.Com_Picture));
        this.mCardFieldListLayout.addView(flSectionStart);
        // A fresh profile frame each rebuild, filled by refreshProfileFrame before it is added.
        this.mProfileFrame = (LinearLayout) this.mLayoutInflater.inflate(R.layout.item_cardeditor_profile, new LinearLayout(this.mActivity), false);
        refreshProfileFrame();
        this.mCardFieldListLayout.addView(this.mProfileFrame);
        CardEditorActivity cardEditorActivity = (CardEditorActivity) this.mActivity;
        // The first-name focus request survives only for an empty card; in that case a default
        // name entry is added when none exists, so there is a box to focus.
        cardEditorActivity.mToFocusFirstNameIfNull = cardEditorActivity.mToFocusFirstNameIfNull & CardModelManager.isEmptyCard(CardEditorActivity.mCard.mID, CardEditorActivity.mCard.mNormalizedFields);
        if (((CardEditorActivity) this.mActivity).mToFocusFirstNameIfNull && CardEditorActivity.mCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NAME).size() <= 0) {
            CardEditorActivity.mCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NAME).add(CardModelManager.createDefaultNormalizedField(0));
        }
        // Number of groups to create: 14, or 18 under version 6.
        int nNames = 14;
        if (mApVersion == 6) {
            nNames = 18;
        }
        for (int groupIndex = 0; groupIndex < nNames; groupIndex++) {
            RadioGroup lRadioGroup = (RadioGroup) this.mLayoutInflater.inflate(R.layout.items_radio_group, (ViewGroup) null, false);
            // Every group starts with a limit of 1; phone and email entries may raise it.
            lRadioGroup.setTag(R.id.ID_MAX_SELECTED_ITEMS_COUNT, 1);
            lRadioGroup.setOnHierarchyChangeListener(this.mRadioGroupClickListener);
            boolean bHasSectionTitle = groupIndex == 0 || groupIndex == 1 || groupIndex == 6 || groupIndex == 7 || groupIndex == 8
                    || (mApVersion == 7 && groupIndex == 11)
                    || (mApVersion == 6 && groupIndex == 11 && this.mRecordType.equalsIgnoreCase("Leads"))
                    || (mApVersion == 6 && groupIndex == 12 && this.mRecordType.equalsIgnoreCase("Leads"));
            // Section headers sit before groups 0, 1, 6, 7 and 8 and, depending on version and
            // record type, 11 or 12; each header's title comes from the type in templateNumber.
            if (bHasSectionTitle) {
                int templateNumber = 0;
                if (groupIndex == 0) {
                    templateNumber = 1;
                } else if (groupIndex == 1) {
                    templateNumber = 6;
                } else if (groupIndex == 6) {
                    templateNumber = 7;
                } else if (groupIndex == 7) {
                    templateNumber = 2;
                } else if (groupIndex == 8) {
                    templateNumber = 3;
                } else if (mApVersion == 7 && groupIndex == 11) {
                    templateNumber = 105;
                } else if (mApVersion == 6 && groupIndex == 11) {
                    templateNumber = 8;
                } else if (mApVersion == 6 && groupIndex == 12) {
                    templateNumber = 15;
                }
                this.mStartSection = (FrameLayout) this.mLayoutInflater.inflate(R.layout.item_cardeditor_section_start, new FrameLayout(this.mActivity), false);
                TextView tvTitle2 = (TextView) this.mStartSection.findViewById(androidx.media.R.id.title);
                // Templates counted as cloud-only: 105, 10 or 8 under version 7, and 15 under
                // version 6.
                boolean bInCloudVersion = (mApVersion == 7 && (templateNumber == 105 || templateNumber == 10 || templateNumber == 8)) || (mApVersion == 6 && templateNumber == 15);
                tvTitle2.setText((this.mBoolLeadSectionConstructed || !bInCloudVersion) ? CardModelManager.getCardFieldTypeString(this.mActivity, templateNumber) : getString(R.string.Com_Other));
                // The cloud-only sections share a single "Other" title
                if (!bInCloudVersion || (!this.mBoolLeadSectionConstructed && bInCloudVersion)) {
                    if (bInCloudVersion) {
                        this.mBoolLeadSectionConstructed = true;
                    }
                    this.mCardFieldListLayout.addView(this.mStartSection);
                }
            }
            // Groups are handed out in a fixed order, so group 0 holds names, 1 to 5 phones (work,
            // mobile, work fax, home, other), 6 email, 7 company and 8 to 10 addresses (work,
            // home, other); later indices depend on version and record type. Once every named slot
            // is taken, a further group stays unnamed and the exception is only printed.
            if (this.mNameGroup == null) {
                this.mNameGroup = lRadioGroup;
            } else if (this.mWorkGroup == null) {
                this.mWorkGroup = lRadioGroup;
            } else if (this.mMobileGroup == null) {
                this.mMobileGroup = lRadioGroup;
            } else if (this.mWorkFaxGroup == null) {
                this.mWorkFaxGroup = lRadioGroup;
            } else if (this.mHomeGroup == null) {
                this.mHomeGroup = lRadioGroup;
            } else if (this.mOtherGroup == null) {
                this.mOtherGroup = lRadioGroup;
            } else if (this.mEmailGroup == null) {
                this.mEmailGroup = lRadioGroup;
            } else if (this.mCompanyGroup == null) {
                this.mCompanyGroup = lRadioGroup;
            } else if (this.mAddressWorkGroup == null) {
                this.mAddressWorkGroup = lRadioGroup;
            } else if (this.mAddressHomeGroup == null) {
                this.mAddressHomeGroup = lRadioGroup;
            } else if (this.mAddressOtherGroup == null) {
                this.mAddressOtherGroup = lRadioGroup;
            } else if (mApVersion == 7 && this.mNickNameGroup == null) {
                this.mNickNameGroup = lRadioGroup;
            } else if (((mApVersion == 6 && !this.mRecordType.equalsIgnoreCase("Contacts")) || mApVersion == 7) && this.mWebGroup == null) {
                this.mWebGroup = lRadioGroup;
            } else if (mApVersion == 7 && this.mDateGroup == null) {
                this.mDateGroup = lRadioGroup;
            } else if (mApVersion == 6 && this.mStatusGroup == null) {
                this.mStatusGroup = lRadioGroup;
            } else if (mApVersion == 6 && this.mSourceGroup == null) {
                this.mSourceGroup = lRadioGroup;
            } else if (mApVersion == 6 && this.mIndustryGroup == null) {
                this.mIndustryGroup = lRadioGroup;
            } else if (mApVersion == 6 && this.mRatingGroup == null) {
                this.mRatingGroup = lRadioGroup;
            } else {
                try {
                    throw new Exception("Too many iterations to add Groups for WORLDCARD!");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            this.mCardFieldListLayout.addView(lRadioGroup);
            // Each group is followed by a hidden footer; the footer and group tag each other, and
            // the hierarchy listener shows the footer when the group gets an entry.
            FrameLayout flSectionSub = (FrameLayout) this.mLayoutInflater.inflate(R.layout.item_cardeditor_section_sub, new FrameLayout(this.mActivity), false);
            if (flSectionSub != null) {
                flSectionSub.setTag(lRadioGroup);
            }
            this.mCardFieldListLayout.addView(flSectionSub);
            flSectionSub.setVisibility(8);
            lRadioGroup.setTag(R.id.subSection, flSectionSub);
        }
        for (int fieldsIndex = 0; fieldsIndex < CardEditorActivity.mCard.mNormalizedFields.size(); fieldsIndex++) {
            final ArrayList<CardFieldModel> fields = CardEditorActivity.mCard.mNormalizedFields.get(fieldsIndex);
            int fieldType = CardModelManager.getFieldTypeByNormalizedFieldsOrdinal(fieldsIndex);
            // Lists of types 0, 101, 102, 103, 12 and 14 are never listed here, nor any type that
            // shouldShowThisField hides for the record type.
            if (fieldType != 0 && fieldType != 101 && fieldType != 102 && fieldType != 103 && fieldType != 12 && fieldType != 14 && shouldShowThisField(this.mRecordType, fieldType, -1)) {
                int lastFieldType = 0;
                for (int j = 0; j < fields.size(); j++) {
                    final CardFieldModel field = fields.get(j);
                    // Per-entry check by sub-type, e.g. a Leads phone with sub-type 603 is
                    // skipped.
                    if (!shouldShowThisField(this.mRecordType, fieldType, field.mSubtype)) {
                        continue;
                    }
                    if (fieldType != lastFieldType || fieldType == 6 || fieldType == 3) {
                        lastFieldType = fieldType;
                    }
                    int nPos = typeToSetRadioGroup.indexOf(Integer.valueOf(fieldType));
                    if (nPos != -1) {
                        bUsedRadioGroup[nPos] = true;
                    }
                    this.MAX_SELECTED_ITEM_COUNT = 1;
                    switch (field.mType) {
                        case 1: {
                            // Name entry: slots 1 first, 2 middle (version 7), 3 last, 4
                            // salutation (version 7), and 5 and 7 phonetic first and last (version
                            // 7 with UI language 2 or 3).
                            int nameLayoutID = R.layout.item_cardeditor_entry_name_outlook365;
                            if (mApVersion == 6) {
                                nameLayoutID = R.layout.item_cardeditor_entry_name;
                            } else if (mApVersion == 7) {
                                nameLayoutID = R.layout.item_cardeditor_entry_name_outlook365;
                            }
                            LinearLayout layout_entry = (LinearLayout) this.mLayoutInflater.inflate(nameLayoutID, new LinearLayout(this.mActivity), false);
                            FrameLayout vCheckBox = (FrameLayout) layout_entry.findViewById(R.id.frameLayout_List_Entry_Select_CheckBox);
                            vCheckBox.setVisibility(0);
                            // The check-box frame gets its own ID (slot 53 with the value flag)
                            // and the shared check-box handler.
                            vCheckBox.setId(calcViewID(fieldsIndex, j, CHECKBOX_ID, true));
                            vCheckBox.setOnClickListener(this.mCheckBoxListenerOL365);
                            final ClearableEditText editTextFirstName = (ClearableEditText) layout_entry.findViewById(R.id.editText_FirstName);
                            editTextFirstName.setId(calcViewID(fieldsIndex, j, 1, false));
                            editTextFirstName.setHint(CardModelManager.getCardFieldDataString(this.mActivity, field.mType, 1, null));
                            editTextFirstName.setText(field.mData[1]);
                            // The watcher is added only when this queued runnable runs, after the
                            // whole build, so no text set during the build reaches the model or
                            // the edited flag.
                            editTextFirstName.post(new Runnable() {
                                @Override
                                public void run() {
                                    editTextFirstName.addTextChangedListener(new CustomTextWatcher(editTextFirstName));
                                }
                            });
                            editTextFirstName.setOnFocusChangeListener(this.mFocusChangeListener);
                            // Focus goes to the recorded entry, or once to the first name of an
                            // empty card, and never while tips show; the flag is cleared so later
                            // rebuilds do not refocus it.
                            if ((field.mType == this.mTypeToFocus || ((CardEditorActivity) this.mActivity).mToFocusFirstNameIfNull) && !this.mIsTipsShowing && j == this.mIndexOfFieldToFocus) {
                                ((CardEditorActivity) this.mActivity).mToFocusFirstNameIfNull = false;
                                editTextFirstName.requestFocus();
                            }
                            final ClearableEditText editTextMiddleName = (ClearableEditText) layout_entry.findViewById(R.id.editText_MiddleName);
                            if (mApVersion == 7) {
                                editTextMiddleName.setId(calcViewID(fieldsIndex, j, 2, false));
                                editTextMiddleName.setHint(CardModelManager.getCardFieldDataString(this.mActivity, field.mType, 2, null));
                                editTextMiddleName.setText(field.mData[2]);
                                editTextMiddleName.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        editTextMiddleName.addTextChangedListener(new CustomTextWatcher(editTextMiddleName));
                                    }
                                });
                                editTextMiddleName.setOnFocusChangeListener(this.mFocusChangeListener);
                            } else if (mApVersion == 6) {
                                editTextMiddleName.setVisibility(8);
                            }
                            final ClearableEditText editTextLastName = (ClearableEditText) layout_entry.findViewById(R.id.editText_LastName);
                            editTextLastName.setId(calcViewID(fieldsIndex, j, 3, false));
                            editTextLastName.setHint(CardModelManager.getCardFieldDataString(this.mActivity, field.mType, 3, null));
                            editTextLastName.setText(field.mData[3]);
                            editTextLastName.post(new Runnable() {
                                @Override
                                public void run() {
                                    editTextLastName.addTextChangedListener(new CustomTextWatcher(editTextLastName));
                                }
                            });
                            editTextLastName.setOnFocusChangeListener(this.mFocusChangeListener);
                            // An error key tints the box, and its focus listener is swapped for
                            // one that restores the original background when the box gains focus.
                            if (this.mErrorIndicator.contains("last_name")) {
                                final Drawable oldBackground = editTextLastName.getBackground();
                                editTextLastName.setBackgroundColor(getResources().getColor(R.color.Error_Indicator));
                                final View.OnFocusChangeListener originalFocusListener = editTextLastName.getOnFocusChangeListener();
                                editTextLastName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                    @Override
                                    public void onFocusChange(final View v, final boolean hasFocus) {
                                        if (hasFocus) {
                                            editTextLastName.setBackground(oldBackground);
                                        }
                                    }
                                });
                            }
                            if (mApVersion != 6 && mApVersion == 7) {
                                final ClearableEditText editTextSuffixName = (ClearableEditText) layout_entry.findViewById(R.id.editText_SuffixName);
                                if (editTextSuffixName != null) {
                                    editTextSuffixName.setHint(R.string.Com_Hint_Salutation);
                                    editTextSuffixName.setId(calcViewID(fieldsIndex, j, 4, false));
                                    ArrayList<CardFieldModel> salutationFields = CardEditorActivity.mCard.mNormalizedFields.get(fieldsIndex);
                                    editTextSuffixName.setText(fields.get(j).mData[4]);
                                    editTextSuffixName.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            editTextSuffixName.addTextChangedListener(new CustomTextWatcher(editTextSuffixName));
                                        }
                                    });
                                    editTextSuffixName.setOnFocusChangeListener(this.mFocusChangeListener);
                                }
                            }
                            final ClearableEditText editTextFirstPhoneticName = (ClearableEditText) layout_entry.findViewById(R.id.editText_FirstPhoneticName);
                            if (mApVersion == 7) {
                                if (uiLanguage == 3 || uiLanguage == 2) {
                                    editTextFirstPhoneticName.setVisibility(0);
                                    editTextFirstPhoneticName.setHint(R.string.Com_FieldData_FirstPhoneticName);
                                    editTextFirstPhoneticName.setId(calcViewID(fieldsIndex, j, 5, false));
                                    String phoneticFirstName = field.mData[5];
                                    // An empty phonetic with a typed name shows a phonetic
                                    // generated by ParserUtil for the UI language.
                                    if (!StringUtil.isValid(phoneticFirstName) && editTextFirstName.getText() != null && !editTextFirstName.getText().toString().isEmpty()) {
                                        phoneticFirstName = ParserUtil.getPhonetic(getActivity(), editTextFirstName.getText().toString(), uiLanguage);
                                    }
                                    editTextFirstPhoneticName.setText(phoneticFirstName);
                                    editTextFirstPhoneticName.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            editTextFirstPhoneticName.addTextChangedListener(new CustomTextWatcher(editTextFirstPhoneticName));
                                        }
                                    });
                                    editTextFirstPhoneticName.setOnTouchListener(this.mEditTextTouchListener);
                                    editTextFirstPhoneticName.setOnFocusChangeListener(this.mFocusChangeListener);
                                } else {
                                    editTextFirstPhoneticName.setVisibility(8);
                                }
                            } else if (mApVersion == 6) {
                                editTextFirstPhoneticName.setVisibility(8);
                            }
                            final ClearableEditText editTextLastPhoneticName = (ClearableEditText) layout_entry.findViewById(R.id.editText_LastPhoneticName);
                            if (mApVersion == 7) {
                                if (uiLanguage == 3 || uiLanguage == 2) {
                                    editTextLastPhoneticName.setVisibility(0);
                                    editTextLastPhoneticName.setHint(R.string.Com_FieldData_LastPhoneticName);
                                    editTextLastPhoneticName.setId(calcViewID(fieldsIndex, j, 7, false));
                                    String phoneticLastName = field.mData[7];
                                    if (!StringUtil.isValid(phoneticLastName) && editTextLastName.getText() != null && !editTextLastName.getText().toString().isEmpty()) {
                                        phoneticLastName = ParserUtil.getPhonetic(getActivity(), editTextLastName.getText().toString(), uiLanguage);
                                    }
                                    editTextLastPhoneticName.setText(phoneticLastName);
                                    editTextLastPhoneticName.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            editTextLastPhoneticName.addTextChangedListener(new CustomTextWatcher(editTextLastPhoneticName));
                                        }
                                    });
                                    editTextLastPhoneticName.setOnTouchListener(this.mEditTextTouchListener);
                                    editTextLastPhoneticName.setOnFocusChangeListener(this.mFocusChangeListener);
                                } else {
                                    editTextLastPhoneticName.setVisibility(8);
                                }
                            } else if (mApVersion == 6) {
                                editTextLastPhoneticName.setVisibility(8);
                            }
                            RadioGroup lNameGroup = this.mNameGroup;
                            // The first entries up to the limit become main, e.g. with a limit of
                            // 1 only the group's first name is main. The selected list is updated
                            // before addView, so the hierarchy listener finds the entry already
                            // there.
                            if (lNameGroup.getChildCount() < this.MAX_SELECTED_ITEM_COUNT) {
                                field.mIsMain = true;
                            } else {
                                field.mIsMain = false;
                            }
                            layout_entry.setTag(field);
                            if (field.mIsMain) {
                                ArrayList<View> lSelectedItems = (ArrayList) lNameGroup.getTag(R.id.ID_RadioGroup_Selected_Items);
                                if (lSelectedItems == null) {
                                    lSelectedItems = new ArrayList<>();
                                }
                                lSelectedItems.add(layout_entry);
                                this.mNameGroup.setTag(R.id.ID_RadioGroup_Selected_Items, lSelectedItems);
                            }
                            PPLog.traceLog("DevDebug20190712", "姓名的 RadioGroup");
                            this.mNameGroup.addView(layout_entry);
                            // Becomes the scroll target only when last_name was the first error
                            // reported.
                            if (this.mErrorIndicator.contains("last_name") && this.mErrorIndicator.indexOf("last_name") == 0) {
                                this.mScrollToTargetView = this.mNameGroup;
                            }
                            break;
                        }
                        case 3: {
                            // Address entry: slots 0 street, 1 city, 2 state, 3 postal code and 4
                            // country, while slot 5 holds the country code that shapes the hints.
                            LinearLayout layout_entry = (LinearLayout) this.mLayoutInflater.inflate(R.layout.item_cardeditor_entry_address, new LinearLayout(this.mActivity), false);
                            FrameLayout vCheckBox3 = (FrameLayout) layout_entry.findViewById(R.id.frameLayout_List_Entry_Select_CheckBox);
                            vCheckBox3.setVisibility(0);
                            vCheckBox3.setId(calcViewID(fieldsIndex, j, CHECKBOX_ID, true));
                            vCheckBox3.setOnClickListener(this.mCheckBoxListenerOL365);
                            TextView tvSubType2 = (TextView) layout_entry.findViewById(R.id.textView_SubType);
                            tvSubType2.setId(calcViewID(fieldsIndex, j, TEXTVIEW_ID, true));
                            ArrayList<String> spinnerArray = new ArrayList<>();
                            int arraySelection = 0;
                            // Labels are built in cached order; the field's sub-type picks its
                            // position, or the first label when no item matches.
                            Iterator<CardFieldSubTypeItem> it = getSubTypeItems(field.mType, false).iterator();
                            while (it.hasNext()) {
                                CardFieldSubTypeItem item = it.next();
                                if (field.mSubtype == item.mSubTypeID) {
                                    arraySelection = item.mSpinnerID;
                                }
                                spinnerArray.add(CardModelManager.getCardFieldSubTypeString(this.mActivity, field.mType, item.mSubTypeID));
                            }
                            tvSubType2.setText(spinnerArray.get(arraySelection));
                            final String formatAddress = field.mData[5];
                            final ClearableEditText editTextStreet = (ClearableEditText) layout_entry.findViewById(R.id.editText_Street);
                            editTextStreet.setId(calcViewID(fieldsIndex, j, 0, false));
                            editTextStreet.setHint(CardModelManager.getCardFieldDataString(this.mActivity, field.mType, 0, formatAddress));
                            editTextStreet.setText(field.mData[0]);
                            editTextStreet.post(new Runnable() {
                                @Override
                                public void run() {
                                    editTextStreet.addTextChangedListener(new CustomTextWatcher(editTextStreet));
                                }
                            });
                            // A touch on the country box (slot 4) opens the country dialogs; the
                            // other boxes are typed normally.
                            editTextStreet.setOnTouchListener(this.mEditTextTouchListener);
                            editTextStreet.setOnFocusChangeListener(this.mFocusChangeListener);
                            if (field.mType == this.mTypeToFocus && !this.mIsTipsShowing && j == this.mIndexOfFieldToFocus) {
                                editTextStreet.requestFocus();
                            }
                            final ClearableEditText editTextCity = (ClearableEditText) layout_entry.findViewById(R.id.editText_City);
                            editTextCity.setId(calcViewID(fieldsIndex, j, 1, false));
                            editTextCity.setHint(CardModelManager.getCardFieldDataString(this.mActivity, field.mType, 1, formatAddress));
                            editTextCity.setText(field.mData[1]);
                            editTextCity.post(new Runnable() {
                                @Override
                                public void run() {
                                    editTextCity.addTextChangedListener(new CustomTextWatcher(editTextCity));
                                }
                            });
                            editTextCity.setOnTouchListener(this.mEditTextTouchListener);
                            editTextCity.setOnFocusChangeListener(this.mFocusChangeListener);
                            final ClearableEditText editTextState = (ClearableEditText) layout_entry.findViewById(R.id.editText_State);
                            editTextState.setId(calcViewID(fieldsIndex, j, 2, false));
                            editTextState.setHint(CardModelManager.getCardFieldDataString(this.mActivity, field.mType, 2, formatAddress));
                            editTextState.setText(field.mData[2]);
                            editTextState.post(new Runnable() {
                                @Override
                                public void run() {
                                    editTextState.addTextChangedListener(new CustomTextWatcher(editTextState));
                                }
                            });
                            editTextState.setOnTouchListener(this.mEditTextTouchListener);
                            editTextState.setOnFocusChangeListener(this.mFocusChangeListener);
                            final ClearableEditText editTextCountry = (ClearableEditText) layout_entry.findViewById(R.id.editText_Country);
                            editTextCountry.setId(calcViewID(fieldsIndex, j, 4, false));
                            editTextCountry.setHint(CardModelManager.getCardFieldDataString(this.mActivity, field.mType, 4, formatAddress));
                            editTextCountry.setText(field.mData[4]);
                            editTextCountry.post(new Runnable() {
                                @Override
                                public void run() {
                                    editTextCountry.addTextChangedListener(new CustomTextWatcher(editTextCountry));
                                }
                            });
                            editTextCountry.setOnTouchListener(this.mEditTextTouchListener);
                            editTextCountry.setOnFocusChangeListener(this.mFocusChangeListener);
                            final ClearableEditText editTextPostalCode = (ClearableEditText) layout_entry.findViewById(R.id.editText_PostalCode);
                            editTextPostalCode.setId(calcViewID(fieldsIndex, j, 3, false));
                            editTextPostalCode.setHint(CardModelManager.getCardFieldDataString(this.mActivity, field.mType, 3, formatAddress));
                            editTextPostalCode.setText(field.mData[3]);
                            editTextPostalCode.post(new Runnable() {
                                @Override
                                public void run() {
                                    editTextPostalCode.addTextChangedListener(new CustomTextWatcher(editTextPostalCode));
                                }
                            });
                            editTextPostalCode.setOnTouchListener(this.mEditTextTouchListener);
                            editTextPostalCode.setOnFocusChangeListener(this.mFocusChangeListener);
                            RadioGroup lRadioGroup = null;
                            // Work, home and other addresses each go to their own group.
                            if (field.mSubtype == CardFieldDefs.SUBTYPE.ADDRESS.WORK) {
                                PPLog.debugLog("20190221", "地址欄位, 找到商務地址");
                                lRadioGroup = this.mAddressWorkGroup;
                            } else if (field.mSubtype == CardFieldDefs.SUBTYPE.ADDRESS.HOME) {
                                lRadioGroup = this.mAddressHomeGroup;
                            } else if (field.mSubtype == CardFieldDefs.SUBTYPE.ADDRESS.OTHER) {
                                lRadioGroup = this.mAddressOtherGroup;
                            }
                            // Same first-up-to-the-limit rule as names, per address group.
                            if (lRadioGroup.getChildCount() < this.MAX_SELECTED_ITEM_COUNT) {
                                field.mIsMain = true;
                            } else {
                                field.mIsMain = false;
                            }
                            layout_entry.setTag(field);
                            if (field.mIsMain) {
                                ArrayList<View> lSelectedItems2 = (ArrayList) lRadioGroup.getTag(R.id.ID_RadioGroup_Selected_Items);
                                if (lSelectedItems2 == null) {
                                    lSelectedItems2 = new ArrayList<>();
                                }
                                lSelectedItems2.add(layout_entry);
                                lRadioGroup.setTag(R.id.ID_RadioGroup_Selected_Items, lSelectedItems2);
                            }
                            lRadioGroup.addView(layout_entry);
                            break;
                        }
                        case 100: {
                            // Organization entry: slots 1 company, 2 phonetic company (version 7
                            // with UI language 2 or 3), 4 department and 6 job title.
                            LinearLayout layout_entry7 = (LinearLayout) this.mLayoutInflater.inflate(R.layout.item_cardeditor_entry_organization, new LinearLayout(this.mActivity), false);
                            FrameLayout vCheckBox9 = (FrameLayout) layout_entry7.findViewById(R.id.frameLayout_List_Entry_Select_CheckBox);
                            vCheckBox9.setVisibility(0);
                            vCheckBox9.setId(calcViewID(fieldsIndex, j, CHECKBOX_ID, true));
                            vCheckBox9.setOnClickListener(this.mCheckBoxListenerOL365);
                            final ClearableEditText editTextCompanyName = (ClearableEditText) layout_entry7.findViewById(R.id.editText_CompanyName);
                            editTextCompanyName.setId(calcViewID(fieldsIndex, j, 1, false));
                            editTextCompanyName.setHint(CardModelManager.getCardFieldDataString(this.mActivity, field.mType, 1, null));
                            editTextCompanyName.setText(field.mData[1]);
                            editTextCompanyName.post(new Runnable() {
                                @Override
                                public void run() {
                                    editTextCompanyName.addTextChangedListener(new CustomTextWatcher(editTextCompanyName));
                                }
                            });
                            editTextCompanyName.setOnFocusChangeListener(this.mFocusChangeListener);
                            // Refocus codes: 100 picks the company name, 4 the department and 5
                            // the job title.
                            if (this.mTypeToFocus == 100 && !this.mIsTipsShowing && j == this.mIndexOfFieldToFocus) {
                                editTextCompanyName.requestFocus();
                            }
                            if (this.mErrorIndicator.contains("company_name")) {
                                final Drawable oldBackground3 = editTextCompanyName.getBackground();
                                editTextCompanyName.setBackgroundColor(getResources().getColor(R.color.Error_Indicator));
                                final View.OnFocusChangeListener originalFocusListener3 = editTextCompanyName.getOnFocusChangeListener();
                                editTextCompanyName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                    @Override
                                    public void onFocusChange(final View v, final boolean hasFocus) {
                                        if (hasFocus) {
                                            editTextCompanyName.setBackground(oldBackground3);
                                        }
                                    }
                                });
                            }
                            final ClearableEditText editTextCompanyPhoneticName = (ClearableEditText) layout_entry7.findViewById(R.id.editText_CompanyPhoneticName);
                            if (mApVersion == 7) {
                                if (uiLanguage == 3 || uiLanguage == 2) {
                                    editTextCompanyPhoneticName.setVisibility(0);
                                    editTextCompanyPhoneticName.setHint(R.string.Com_FieldData_CompanyPhoneticName);
                                    editTextCompanyPhoneticName.setId(calcViewID(fieldsIndex, j, 2, false));
                                    String phoneticName = field.mData[2];
                                    if (!StringUtil.isValid(phoneticName) && editTextCompanyName.getText() != null && !editTextCompanyName.getText().toString().isEmpty()) {
                                        phoneticName = ParserUtil.getPhonetic(getActivity(), editTextCompanyName.getText().toString(), uiLanguage);
                                    }
                                    editTextCompanyPhoneticName.setText(phoneticName);
                                    editTextCompanyPhoneticName.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            editTextCompanyPhoneticName.addTextChangedListener(new CustomTextWatcher(editTextCompanyPhoneticName));
                                        }
                                    });
                                    editTextCompanyPhoneticName.setOnTouchListener(this.mEditTextTouchListener);
                                    editTextCompanyPhoneticName.setOnFocusChangeListener(this.mFocusChangeListener);
                                } else {
                                    editTextCompanyPhoneticName.setVisibility(8);
                                }
                            } else if (mApVersion == 6) {
                                editTextCompanyPhoneticName.setVisibility(8);
                            }
                            final ClearableEditText editTextDepartment = (ClearableEditText) layout_entry7.findViewById(R.id.editText_Department);
                            editTextDepartment.setId(calcViewID(fieldsIndex, j, 4, false));
                            editTextDepartment.setHint(CardModelManager.getCardFieldDataString(this.mActivity, field.mType, 4, null));
                            editTextDepartment.setText(field.mData[4]);
                            editTextDepartment.post(new Runnable() {
                                @Override
                                public void run() {
                                    editTextDepartment.addTextChangedListener(new CustomTextWatcher(editTextDepartment));
                                }
                            });
                            editTextDepartment.setOnFocusChangeListener(this.mFocusChangeListener);
                            if (this.mTypeToFocus == 4 && !this.mIsTipsShowing && j == this.mIndexOfFieldToFocus) {
                                editTextDepartment.requestFocus();
                            }
                            // Department is hidden when the record type starts with lead, in any
                            // case.
                            if (this.mRecordType != null) {
                                if (this.mRecordType.toLowerCase().startsWith("lead")) {
                                    editTextDepartment.setVisibility(8);
                                } else {
                                    editTextDepartment.setVisibility(0);
                                }
                            }
                            final ClearableEditText editTextJobTitle = (ClearableEditText) layout_entry7.findViewById(R.id.editText_JobTitle);
                            editTextJobTitle.setId(calcViewID(fieldsIndex, j, 6, false));
                            editTextJobTitle.setHint(CardModelManager.getCardFieldDataString(this.mActivity, field.mType, 6, null));
                            editTextJobTitle.setText(field.mData[6]);
                            editTextJobTitle.post(new Runnable() {
                                @Override
                                public void run() {
                                    editTextJobTitle.addTextChangedListener(new CustomTextWatcher(editTextJobTitle));
                                }
                            });
                            editTextJobTitle.setOnFocusChangeListener(this.mFocusChangeListener);
                            if (this.mTypeToFocus == 5 && !this.mIsTipsShowing && j == this.mIndexOfFieldToFocus) {
                                editTextJobTitle.requestFocus();
                            }
                            RadioGroup lRadioGroup6 = this.mCompanyGroup;
                            if (lRadioGroup6.getChildCount() < this.MAX_SELECTED_ITEM_COUNT) {
                                field.mIsMain = true;
                            } else {
                                field.mIsMain = false;
                            }
                            layout_entry7.setTag(field);
                            if (field.mIsMain) {
                                ArrayList<View> lSelectedItems8 = (ArrayList) lRadioGroup6.getTag(R.id.ID_RadioGroup_Selected_Items);
                                if (lSelectedItems8 == null) {
                                    lSelectedItems8 = new ArrayList<>();
                                }
                                lSelectedItems8.add(layout_entry7);
                                lRadioGroup6.setTag(R.id.ID_RadioGroup_Selected_Items, lSelectedItems8);
                            }
                            lRadioGroup6.addView(layout_entry7);
                            if (this.mErrorIndicator.contains("company_name") && this.mErrorIndicator.indexOf("company_name") == 0) {
                                this.mScrollToTargetView = lRadioGroup6;
                            }
                            break;
                        }
                        case 105: {
                            // Nickname entries exist only under version 7; the box uses slot 8
                            // with the value flag, so edits go to mValue.
                            if (mApVersion == 7) {
                                PPLog.debugLog("DevDebug20197023", "暱稱處理中");
                                LinearLayout layout_entry8 = (LinearLayout) this.mLayoutInflater.inflate(R.layout.item_cardeditor_entry, new LinearLayout(this.mActivity), false);
                                FrameLayout vCheckBox10 = (FrameLayout) layout_entry8.findViewById(R.id.frameLayout_List_Entry_Select_CheckBox);
                                vCheckBox10.setVisibility(0);
                                vCheckBox10.setId(calcViewID(fieldsIndex, j, CHECKBOX_ID, true));
                                vCheckBox10.setOnClickListener(this.mCheckBoxListenerOL365);
                                final ClearableEditText editTextNickName = (ClearableEditText) layout_entry8.findViewById(R.id.editText_Value);
                                editTextNickName.setHint(R.string.Com_Hint_NickName);
                                editTextNickName.setId(calcViewID(fieldsIndex, j, 8, true));
                                editTextNickName.setText(field.mValue);
                                editTextNickName.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        editTextNickName.addTextChangedListener(new CustomTextWatcher(editTextNickName));
                                    }
                                });
                                editTextNickName.setOnFocusChangeListener(this.mFocusChangeListener);
                                TextView tvSubType8 = (TextView) layout_entry8.findViewById(R.id.textView_SubType);
                                if (tvSubType8 != null) {
                                    tvSubType8.setId(calcViewID(fieldsIndex, j, TEXTVIEW_ID, true));
                                    tvSubType8.setText(getString(R.string.Com_FieldType_Nickname));
                                }
                                // Same first-up-to-the-limit rule for nicknames.
                                if (this.mNickNameGroup.getChildCount() < this.MAX_SELECTED_ITEM_COUNT) {
                                    field.mIsMain = true;
                                } else {
                                    field.mIsMain = false;
                                }
                                layout_entry8.setTag(field);
                                if (field.mIsMain) {
                                    ArrayList<View> lSelectedItems9 = (ArrayList) this.mNickNameGroup.getTag(R.id.ID_RadioGroup_Selected_Items);
                                    if (lSelectedItems9 == null) {
                                        lSelectedItems9 = new ArrayList<>();
                                    }
                                    lSelectedItems9.add(layout_entry8);
                                    this.mNickNameGroup.setTag(R.id.ID_RadioGroup_Selected_Items, lSelectedItems9);
                                }
                                this.mNickNameGroup.addView(layout_entry8);
                            }
                            break;
                        }
                        case 6: {
                            // Phone entry: a sub-type label and one value box using the phone
                            // keypad (input type 3).
                            LinearLayout layout_entry2 = (LinearLayout) this.mLayoutInflater.inflate(R.layout.item_cardeditor_entry, new LinearLayout(this.mActivity), false);
                            FrameLayout vCheckBox4 = (FrameLayout) layout_entry2.findViewById(R.id.frameLayout_List_Entry_Select_CheckBox);
                            vCheckBox4.setVisibility(0);
                            vCheckBox4.setId(calcViewID(fieldsIndex, j, CHECKBOX_ID, true));
                            vCheckBox4.setOnClickListener(this.mCheckBoxListenerOL365);
                            TextView tvSubType3 = (TextView) layout_entry2.findViewById(R.id.textView_SubType);
                            tvSubType3.setId(calcViewID(fieldsIndex, j, TEXTVIEW_ID, true));
                            ArrayList<String> spinnerArray2 = new ArrayList<>();
                            int arraySelection2 = 0;
                            Iterator<CardFieldSubTypeItem> it2 = getSubTypeItems(fieldType, false).iterator();
                            while (it2.hasNext()) {
                                CardFieldSubTypeItem item2 = it2.next();
                                if (field.mSubtype == item2.mSubTypeID) {
                                    arraySelection2 = item2.mSpinnerID;
                                }
                                spinnerArray2.add(CardModelManager.getCardFieldSubTypeString(this.mActivity, field.mType, item2.mSubTypeID));
                            }
                            if (tvSubType3 != null) {
                                tvSubType3.setText(spinnerArray2.get(arraySelection2));
                            }
                            // The value box uses slot 52 with the value flag, so edits go to
                            // mValue.
                            final ClearableEditText editTextValue = (ClearableEditText) layout_entry2.findViewById(R.id.editText_Value);
                            editTextValue.setId(calcViewID(fieldsIndex, j, FIELD_ID, true));
                            editTextValue.setHint(CardModelManager.getCardFieldTypeString(this.mActivity, field.mType));
                            if (fieldType != 6) {
                                editTextValue.setText(field.mValue);
                            } else {
                                editTextValue.setInputType(3);
                                editTextValue.setText(field.mValue);
                            }
                            editTextValue.post(new Runnable() {
                                @Override
                                public void run() {
                                    editTextValue.addTextChangedListener(new CustomTextWatcher(editTextValue));
                                }
                            });
                            // On a phone box the touch listener only records the refocus target,
                            // on both down and up, and lets the box handle the touch.
                            editTextValue.setOnTouchListener(this.mEditTextTouchListener);
                            editTextValue.setOnFocusChangeListener(this.mFocusChangeListener);
                            RadioGroup lRadioGroup2 = null;
                            // Routes by sub-type: home (except version 6 Leads) and work allow 2
                            // main entries under version 7 and 1 otherwise; mobile, work fax
                            // (version 6) and other (version 6, not Leads) keep 1. A phone
                            // matching no group is logged and not shown.
                            if (field.mSubtype == CardFieldDefs.SUBTYPE.PHONE.HOME && (mApVersion != 6 || !this.mRecordType.equalsIgnoreCase("Leads"))) {
                                int DISPLAY_MAX_ADDRESS_COUNT2 = mApVersion == 6 ? 1 : mApVersion == 7 ? 2 : 1;
                                this.MAX_SELECTED_ITEM_COUNT = DISPLAY_MAX_ADDRESS_COUNT2;
                                this.mHomeGroup.setTag(R.id.ID_MAX_SELECTED_ITEMS_COUNT, Integer.valueOf(DISPLAY_MAX_ADDRESS_COUNT2));
                                lRadioGroup2 = this.mHomeGroup;
                            } else if (field.mSubtype == CardFieldDefs.SUBTYPE.PHONE.MOBILE) {
                                lRadioGroup2 = this.mMobileGroup;
                            } else if (field.mSubtype == CardFieldDefs.SUBTYPE.PHONE.WORK) {
                                int DISPLAY_MAX_ADDRESS_COUNT3 = mApVersion == 6 ? 1 : mApVersion == 7 ? 2 : 1;
                                this.MAX_SELECTED_ITEM_COUNT = DISPLAY_MAX_ADDRESS_COUNT3;
                                this.mWorkGroup.setTag(R.id.ID_MAX_SELECTED_ITEMS_COUNT, Integer.valueOf(DISPLAY_MAX_ADDRESS_COUNT3));
                                lRadioGroup2 = this.mWorkGroup;
                            } else if (mApVersion == 6 && field.mSubtype == CardFieldDefs.SUBTYPE.PHONE.WORK_FAX) {
                                this.mWorkFaxGroup.setTag(R.id.ID_MAX_SELECTED_ITEMS_COUNT, Integer.valueOf(this.MAX_SELECTED_ITEM_COUNT));
                                lRadioGroup2 = this.mWorkFaxGroup;
                            } else if (mApVersion == 6 && !this.mRecordType.equalsIgnoreCase("Leads") && field.mSubtype == CardFieldDefs.SUBTYPE.PHONE.OTHER) {
                                this.mOtherGroup.setTag(R.id.ID_MAX_SELECTED_ITEMS_COUNT, Integer.valueOf(this.MAX_SELECTED_ITEM_COUNT));
                                lRadioGroup2 = this.mOtherGroup;
                            }
                            if (lRadioGroup2 != null) {
                                // E.g. with a limit of 2, the first two work phones become main
                                // and a third does not.
                                if (lRadioGroup2.getChildCount() < this.MAX_SELECTED_ITEM_COUNT) {
                                    field.mIsMain = true;
                                } else {
                                    field.mIsMain = false;
                                }
                                layout_entry2.setTag(field);
                                layout_entry2.setOnFocusChangeListener(this.mFocusChangeListener);
                                if (field.mIsMain) {
                                    ArrayList<View> lSelectedItems3 = (ArrayList) lRadioGroup2.getTag(R.id.ID_RadioGroup_Selected_Items);
                                    if (lSelectedItems3 == null) {
                                        lSelectedItems3 = new ArrayList<>();
                                    }
                                    lSelectedItems3.add(layout_entry2);
                                    lRadioGroup2.setTag(R.id.ID_RadioGroup_Selected_Items, lSelectedItems3);
                                }
                                PPLog.traceLog("DevDebug20190712", "電話的 RadioGroup = " + lRadioGroup2);
                                lRadioGroup2.addView(layout_entry2);
                            } else {
                                PPLog.debugLog("DevDebug20190723", "lRadioGroup == null, fieldType = " + fieldType);
                            }
                            break;
                        }
                        case 7:
                        case 8:
                        case 10: {
                            // Lists of type 10 build no entries here.
                            if (fieldType == 10) {
                                break;
                            }
                            LinearLayout layout_entry3 = (LinearLayout) this.mLayoutInflater.inflate(R.layout.item_cardeditor_entry, new LinearLayout(this.mActivity), false);
                            FrameLayout vCheckBox5 = (FrameLayout) layout_entry3.findViewById(R.id.frameLayout_List_Entry_Select_CheckBox);
                            vCheckBox5.setVisibility(0);
                            vCheckBox5.setId(calcViewID(fieldsIndex, j, CHECKBOX_ID, true));
                            vCheckBox5.setOnClickListener(this.mCheckBoxListenerOL365);
                            TextView tvSubType4 = (TextView) layout_entry3.findViewById(R.id.textView_SubType);
                            tvSubType4.setId(calcViewID(fieldsIndex, j, TEXTVIEW_ID, true));
                            ArrayList<String> spinnerArray3 = new ArrayList<>();
                            int arraySelection3 = 0;
                            for (CardFieldSubTypeItem item3 : getSubTypeItems(fieldType, false)) {
                                PPLog.debugLog("DevDebug20190710", "@@@ fieldType = " + fieldType);
                                PPLog.debugLog("DevDebug20190710", "@@@ field.mSubtype = " + field.mSubtype);
                                PPLog.debugLog("DevDebug20190710", "@@@ item.mSubTypeID = " + item3.mSubTypeID);
                                if (field.mSubtype == item3.mSubTypeID) {
                                    arraySelection3 = item3.mSpinnerID;
                                }
                                PPLog.debugLog("DevDebug20190710", "@@@ currentSelection = " + arraySelection3);
                                spinnerArray3.add(CardModelManager.getCardFieldSubTypeString(this.mActivity, field.mType, item3.mSubTypeID));
                            }
                            if (tvSubType4 != null) {
                                PPLog.debugLog("DevDebug20190710", "@@@ spinnerArray.get(currentSelection) = " + spinnerArray3.get(arraySelection3));
                                // Version 7 replaces the label of work web addresses, birthday
                                // dates and nicknames with fixed strings.
                                if (field.mType == CardFieldDefs.TYPE.WEB && field.mSubtype == CardFieldDefs.SUBTYPE.WEB.WORK && mApVersion == 7) {
                                    tvSubType4.setText(R.string.Data_outlook_field_web);
                                } else if (field.mType == CardFieldDefs.TYPE.DATE && field.mSubtype == CardFieldDefs.SUBTYPE.DATE.BIRTHDAY && mApVersion == 7) {
                                    tvSubType4.setText(R.string.Data_outlook_field_date_birthday);
                                } else if (field.mType == CardFieldDefs.TYPE.NICKNAME && mApVersion == 7) {
                                    tvSubType4.setText(R.string.Com_FieldType_Nickname);
                                } else {
                                    tvSubType4.setText(spinnerArray3.get(arraySelection3));
                                }
                            }
                            final ClearableEditText editTextValue2 = (ClearableEditText) layout_entry3.findViewById(R.id.editText_Value);
                            editTextValue2.setId(calcViewID(fieldsIndex, j, FIELD_ID, true));
                            editTextValue2.setHint(CardModelManager.getCardFieldTypeString(this.mActivity, field.mType));
                            RadioGroup lRadioGroup3;
                            // Input types: 17 is text with the URI variation for web, 33 text with
                            // the email-address variation for email.
                            if (fieldType != 7) {
                                if (fieldType != 8) {
                                    if (fieldType != 10) {
                                        editTextValue2.setText(field.mValue);
                                        lRadioGroup3 = null;
                                    } else {
                                        String tmpDateString = "";
                                        if (StringUtil.isValid(field.mValue)) {
                                            try {
                                                PPLog.traceLog("DevDebug20190715", "value = " + field.mValue);
                                                tmpDateString = DateTimeUtil.changeDateFormat(field.mValue, "yyyy-MM-dd'T'HH:mm:ss'Z'", "yyyy-MM-dd");
                                                PPLog.traceLog("DevDebug20190715", "converted" + field.mValue);
                                            } catch (ParseException e) {
                                                e.printStackTrace();
                                                PPLog.traceLog("DevDebug20190715", e.getMessage(), e);
                                            }
                                        }
                                        editTextValue2.setInputType(4);
                                        editTextValue2.setText(tmpDateString);
                                        lRadioGroup3 = this.mDateGroup;
                                    }
                                } else {
                                    editTextValue2.setInputType(17);
                                    editTextValue2.setText(field.mValue);
                                    lRadioGroup3 = this.mWebGroup;
                                }
                            } else {
                                editTextValue2.setInputType(33);
                                editTextValue2.setText(field.mValue);
                                // The email error key tints the box, and the email group becomes
                                // the scroll target when that key was reported first.
                                if (this.mErrorIndicator.contains("email_address")) {
                                    final Drawable oldBackground2 = editTextValue2.getBackground();
                                    editTextValue2.setBackgroundColor(getResources().getColor(R.color.Error_Indicator));
                                    final View.OnFocusChangeListener originalFocusListener2 = editTextValue2.getOnFocusChangeListener();
                                    editTextValue2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                        @Override
                                        public void onFocusChange(final View v, final boolean hasFocus) {
                                            if (hasFocus) {
                                                editTextValue2.setBackground(oldBackground2);
                                            }
                                        }
                                    });
                                    if (this.mErrorIndicator.indexOf("email_address") == 0) {
                                        this.mScrollToTargetView = this.mEmailGroup;
                                    }
                                }
                                lRadioGroup3 = this.mEmailGroup;
                            }
                            editTextValue2.post(new Runnable() {
                                @Override
                                public void run() {
                                    editTextValue2.addTextChangedListener(new CustomTextWatcher(editTextValue2));
                                }
                            });
                            editTextValue2.setOnTouchListener(this.mEditTextTouchListener);
                            editTextValue2.setOnFocusChangeListener(this.mFocusChangeListener);
                            // Date boxes never take focus automatically.
                            if (field.mType != CardFieldDefs.TYPE.DATE && field.mType == this.mTypeToFocus && !this.mIsTipsShowing && j == this.mIndexOfFieldToFocus) {
                                editTextValue2.requestFocus();
                            }
                            // The email limit is 1 under version 6 and 3 under version 7.
                            if (fieldType == 7) {
                                if (mApVersion == 6) {
                                    this.MAX_SELECTED_ITEM_COUNT = 1;
                                } else if (mApVersion == 7) {
                                    this.MAX_SELECTED_ITEM_COUNT = 3;
                                }
                                lRadioGroup3.setTag(R.id.ID_MAX_SELECTED_ITEMS_COUNT, Integer.valueOf(this.MAX_SELECTED_ITEM_COUNT));
                            }
                            // The main flag follows the same first-up-to-the-limit rule.
                            if (lRadioGroup3.getChildCount() < this.MAX_SELECTED_ITEM_COUNT) {
                                field.mIsMain = true;
                            } else {
                                field.mIsMain = false;
                            }
                            layout_entry3.setTag(field);
                            if (field.mIsMain) {
                                ArrayList<View> lSelectedItems4 = (ArrayList) lRadioGroup3.getTag(R.id.ID_RadioGroup_Selected_Items);
                                if (lSelectedItems4 == null) {
                                    lSelectedItems4 = new ArrayList<>();
                                }
                                lSelectedItems4.add(layout_entry3);
                                lRadioGroup3.setTag(layout_entry3);
                            }
                            lRadioGroup3.addView(layout_entry3);
                            break;
                        }
                        // Single-value entry whose sub-type label is hidden (GONE, 8).
                        case 11: {
                            LinearLayout layout_entry6 = (LinearLayout) this.mLayoutInflater.inflate(R.layout.item_cardeditor_entry, new LinearLayout(this.mActivity), false);
                            FrameLayout vCheckBox8 = (FrameLayout) layout_entry6.findViewById(R.id.frameLayout_List_Entry_Select_CheckBox);
                            vCheckBox8.setVisibility(0);
                            vCheckBox8.setId(calcViewID(fieldsIndex, j, CHECKBOX_ID, true));
                            vCheckBox8.setOnClickListener(this.mCheckBoxListenerOL365);
                            TextView tvSubType7 = (TextView) layout_entry6.findViewById(R.id.textView_SubType);
                            tvSubType7.setId(calcViewID(fieldsIndex, j, TEXTVIEW_ID, true));
                            tvSubType7.setVisibility(8);
                            final ClearableEditText editTextValue5 = (ClearableEditText) layout_entry6.findViewById(R.id.editText_Value);
                            editTextValue5.setId(calcViewID(fieldsIndex, j, FIELD_ID, true));
                            editTextValue5.setHint(CardModelManager.getCardFieldTypeString(this.mActivity, field.mType));
                            if (fieldType != 11) {
                                editTextValue5.setText(field.mValue);
                            } else {
                                editTextValue5.setInputType(262225);
                                editTextValue5.setText(field.mValue);
                            }
                            editTextValue5.post(new Runnable() {
                                @Override
                                public void run() {
                                    editTextValue5.addTextChangedListener(new CustomTextWatcher(editTextValue5));
                                }
                            });
                            editTextValue5.setOnTouchListener(this.mEditTextTouchListener);
                            editTextValue5.setOnFocusChangeListener(this.mFocusChangeListener);
                            if (field.mType == this.mTypeToFocus && !this.mIsTipsShowing && j == this.mIndexOfFieldToFocus) {
                                editTextValue5.requestFocus();
                            }
                            editTextValue5.setVisibility(0);
                            RadioGroup lRadioGroup5 = this.mNoteGroup;
                            if (lRadioGroup5.getChildCount() < this.MAX_SELECTED_ITEM_COUNT) {
                                field.mIsMain = true;
                            } else {
                                field.mIsMain = false;
                            }
                            layout_entry6.setTag(field);
                            if (field.mIsMain) {
                                ArrayList<View> lSelectedItems7 = (ArrayList) lRadioGroup5.getTag(R.id.ID_RadioGroup_Selected_Items);
                                if (lSelectedItems7 == null) {
                                    lSelectedItems7 = new ArrayList<>();
                                }
                                lSelectedItems7.add(layout_entry6);
                                lRadioGroup5.setTag(R.id.ID_RadioGroup_Selected_Items, lSelectedItems7);
                            }
                            lRadioGroup5.addView(layout_entry6);
                            break;
                        }
                        default:
                            break;
                    }
                }
                // Every listed type closes with an end marker, even when all its entries were
                // skipped.
                FrameLayout flEndSection = (FrameLayout) this.mLayoutInflater.inflate(R.layout.item_cardeditor_section_end, new FrameLayout(this.mActivity), false);
                this.mCardFieldListLayout.addView(flEndSection);
            }
        }
        // The scroll waits for the list to be laid out, then brings the target group's top to the
        // top of the scroll view.
        if (this.mScrollToTargetView != null) {
            this.mCardFieldListLayout.post(new Runnable() {
                @Override
                public void run() {
                    Rect r = new Rect();
                    Point p = new Point();
                    r.left = 0;
                    r.top = 0;
                    r.bottom = 0;
                    r.right = 0;
                    p.x = 0;
                    p.y = 0;
                    CardEditorFragment.this.mCardFieldListLayout.getChildVisibleRect(CardEditorFragment.this.mScrollToTargetView, r, p);
                    int left = CardEditorFragment.this.mScrollToTargetView.getLeft();
                    int top = CardEditorFragment.this.mScrollToTargetView.getTop();
                    CardEditorFragment.this.mScrollViewForCardField.scrollTo(0, top);
                    CardEditorFragment.this.mScrollToTargetView = null;
                }
            });
        }
    }

    /**
     * Shows a long toast about the group's selection limit unless the activity is finishing.
     */
    private void PromptTooManySelectedItems(int aMaxSelectedItem) {
        PPLog.traceLog("DevDebug20190712", "Max selectedItem Count has been approached");
        if (!getActivity().isFinishing()) {
            Toast.makeText(getActivity(), "這個群組最多可以選取 " + aMaxSelectedItem + "項。先取消一個選擇項目之後，再加入新的選擇項目。", 1).show();
        }
    }

    /**
     * Reads the first value of the record-type list into mRecordType, or empty text when there is
     * none, shows it in mTextGroupsValue when that label exists, and returns true when the value
     * differs from before ignoring case, e.g. Contacts to contacts returns false. Visibility and
     * grouping in loadFieldListLayouts depend on mRecordType.
     */
    public boolean updateSalesforceRecordType() {
        String oldRecordType = this.mRecordType;
        ArrayList<CardFieldModel> field = CardEditorActivity.mCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.RECORDTYPE);
        if (field != null && field.size() > 0) {
            this.mRecordType = field.get(0).mValue;
        } else {
            this.mRecordType = "";
        }
        if (this.mTextGroupsValue != null) {
            this.mTextGroupsValue.setText(this.mRecordType);
        }
        return !this.mRecordType.equalsIgnoreCase(oldRecordType);
    }

    /**
     * Writes each change of one box into the card model, finding the model by decoding the box's
     * ID; removal through the remove button rebuilds the list, which keeps the IDs current.
     */
    private class CustomTextWatcher implements TextWatcher {
        public ClearableEditText mView;

        CustomTextWatcher(ClearableEditText aView) {
            this.mView = aView;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            CardFieldModel model = CardEditorActivity.mCard.mNormalizedFields.get(CardEditorFragment.this.getFieldsPosition(this.mView.getId())).get(CardEditorFragment.this.getFieldPosition(this.mView.getId()));
            // The value flag in the ID's last two digits selects mValue; otherwise the text goes
            // into mData at the ID's data slot.
            if (CardEditorFragment.this.checkIsChangingValueNotData(this.mView.getId())) {
                model.mValue = s.toString();
            } else {
                model.mData[CardEditorFragment.this.getDataPosition(this.mView.getId())] = s.toString();
            }
            ((CardEditorActivity) CardEditorFragment.this.mActivity).mIsContentsEdited = true;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * True when the ID carries the value flag, i.e. ID % 100 is 1: e.g. 3025201 gives 1 (value)
     * and 3020100 gives 0 (data).
     */
    private boolean checkIsChangingValueNotData(int aViewID) {
        int i = aViewID % INDEX_MULTIPLE_DATA_POSITION;
        return i == 1;
    }

    /**
     * Finds the model a view ID belongs to by rebuilding each entry's candidate IDs and comparing
     * them: names check slots 0 to 5 and 7, addresses 0 to 4, organizations 1, 2, 4 and 6, and
     * every other type only the value box (slot 52 with the value flag). Returns null when no
     * entry matches, which both callers treat as nothing to highlight.
     */
    private CardFieldModel findFieldRect(int aViewID) {
        for (int fieldsIndex = 0; fieldsIndex < CardEditorActivity.mCard.mNormalizedFields.size(); fieldsIndex++) {
            ArrayList<CardFieldModel> fields = CardEditorActivity.mCard.mNormalizedFields.get(fieldsIndex);
            for (int fieldIndex = 0; fieldIndex < fields.size(); fieldIndex++) {
                switch (fields.get(fieldIndex).mType) {
                    case 1:
                        if (aViewID == calcViewID(fieldsIndex, fieldIndex, 0, false)) {
                            return fields.get(fieldIndex);
                        }
                        if (aViewID == calcViewID(fieldsIndex, fieldIndex, 1, false)) {
                            return fields.get(fieldIndex);
                        }
                        if (aViewID == calcViewID(fieldsIndex, fieldIndex, 2, false)) {
                            return fields.get(fieldIndex);
                        }
                        if (aViewID == calcViewID(fieldsIndex, fieldIndex, 3, false)) {
                            return fields.get(fieldIndex);
                        }
                        if (aViewID == calcViewID(fieldsIndex, fieldIndex, 4, false)) {
                            return fields.get(fieldIndex);
                        }
                        if (aViewID == calcViewID(fieldsIndex, fieldIndex, 5, false)) {
                            return fields.get(fieldIndex);
                        }
                        if (aViewID == calcViewID(fieldsIndex, fieldIndex, 7, false)) {
                            return fields.get(fieldIndex);
                        }
                        break;
                    case 3:
                        if (aViewID == calcViewID(fieldsIndex, fieldIndex, 0, false)) {
                            return fields.get(fieldIndex);
                        }
                        if (aViewID == calcViewID(fieldsIndex, fieldIndex, 1, false)) {
                            return fields.get(fieldIndex);
                        }
                        if (aViewID == calcViewID(fieldsIndex, fieldIndex, 2, false)) {
                            return fields.get(fieldIndex);
                        }
                        if (aViewID == calcViewID(fieldsIndex, fieldIndex, 4, false)) {
                            return fields.get(fieldIndex);
                        }
                        if (aViewID == calcViewID(fieldsIndex, fieldIndex, 3, false)) {
                            return fields.get(fieldIndex);
                        }
                        break;
                    case 100:
                        if (aViewID == calcViewID(fieldsIndex, fieldIndex, 1, false)) {
                            return fields.get(fieldIndex);
                        }
                        if (aViewID == calcViewID(fieldsIndex, fieldIndex, 2, false)) {
                            return fields.get(fieldIndex);
                        }
                        if (aViewID == calcViewID(fieldsIndex, fieldIndex, 4, false)) {
                            return fields.get(fieldIndex);
                        }
                        if (aViewID == calcViewID(fieldsIndex, fieldIndex, 6, false)) {
                            return fields.get(fieldIndex);
                        }
                        break;
                    default:
                        if (aViewID == calcViewID(fieldsIndex, fieldIndex, 52, true)) {
                            return fields.get(fieldIndex);
                        }
                        break;
                }
            }
        }
        return null;
    }

    /**
     * Same write-back as CustomTextWatcher, for a plain EditText.
     */
    private class SpinnerTextWatcher implements TextWatcher {
        public EditText mView;

        SpinnerTextWatcher(EditText aView) {
            this.mView = aView;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            CardFieldModel field = CardEditorActivity.mCard.mNormalizedFields.get(CardEditorFragment.this.getFieldsPosition(this.mView.getId())).get(CardEditorFragment.this.getFieldPosition(this.mView.getId()));
            if (CardEditorFragment.this.checkIsChangingValueNotData(this.mView.getId())) {
                field.mValue = s.toString();
            } else {
                field.mData[CardEditorFragment.this.getDataPosition(this.mView.getId())] = s.toString();
            }
            ((CardEditorActivity) CardEditorFragment.this.mActivity).mIsContentsEdited = true;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * Packs list index, entry index, data slot and value flag into one view ID: e.g. list 3, entry
     * 2, slot 52 with the flag gives 3000000 + 20000 + 5200 + 1 = 3025201, while slot 1 without it
     * gives 3020100. The entry index and slot must stay below 100 for the decoders to recover
     * them.
     */
    private int calcViewID(int aFieldsPosition, int aFieldPosition, int aDataPosition, boolean aIsValueNotData) {
        return (aFieldsPosition * INDEX_MULTIPLE_FIELDS_POSITION) + (aFieldPosition * INDEX_MULTIPLE_FIELD_POSITION) + (aDataPosition * INDEX_MULTIPLE_DATA_POSITION) + (aIsValueNotData ? 1 : 0);
    }

    /**
     * Hides the soft keyboard for the window holding the view.
     */
    public void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) this.mActivity.getSystemService("input_method");
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
