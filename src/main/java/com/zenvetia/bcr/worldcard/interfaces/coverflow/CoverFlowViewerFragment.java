/*
 * Shows one stored business card as a resizable image, with a bar of five action buttons (phone,
 * SMS, email, web, address) and a toolbar for back, favorites, note, flipping sides and a top
 * sheet of further actions. onCreate loads the card model by ID. onActivityCreated wires each
 * button, arranges the views through setLayoutContainer and starts the first image load.
 * setLayoutContainer has to run before refreshCardImage, because it looks up the field list that
 * calcCardImageSize and the button handlers read. Tapping an action button fills the shared
 * ActionAdapter with that field list, records the owning button in mIndexOfSelectedActionButton
 * and resizes the image, which LoadCardImageTask loads on the thread pool. SetFavoritesTask
 * changes the card's groups in the background. mExportHandler applies card-count and contact-ID
 * replies from the export flow.
 */
package com.zenvetia.bcr.worldcard.interfaces.coverflow;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.api.services.model.SyncEntry;
import com.zenvetia.bcr.worldcard.activities.CardEditorActivity;
import com.zenvetia.bcr.worldcard.activities.CardViewerActivity;
import com.zenvetia.bcr.worldcard.activities.MainActivity;
import com.zenvetia.bcr.worldcard.activities.NoteActivity;
import com.zenvetia.bcr.worldcard.activities.ShareActivity;
import com.zenvetia.bcr.worldcard.interfaces.cardeditor.CardFieldImage;
import com.zenvetia.bcr.worldcard.interfaces.cardviewerpager.cardviewer.CardViewerFragment;
import com.zenvetia.bcr.worldcard.interfaces.normals.sheets.TopSheet;
import com.zenvetia.bcr.worldcard.managers.ActionManager;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.managers.GroupManager;
import com.zenvetia.bcr.worldcard.managers.ImageManager;
import com.zenvetia.bcr.worldcard.models.card.CardFieldModel;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.models.group.GroupModel;
import com.zenvetia.bcr.worldcard.outlook365.R;
import com.zenvetia.bcr.worldcard.utilities.BitmapUtil;
import com.zenvetia.bcr.worldcard.utilities.DateTimeUtil;
import com.zenvetia.bcr.worldcard.utilities.FileUtil;
import com.zenvetia.ppbasicsupport.NetworkUtil;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;
import com.zenvetia.bcr.worldcard.utilities.SyncUtil;
import com.zenvetia.cardviewer.CardCount;
import com.zenvetia.cardviewer.CardViewerMain;
import com.zenvetia.cardviewer.CardViewerPref;
import com.zenvetia.license.sdk.pp.PlusCardNumberResponse;
import com.zenvetia.license.sdk.pp.PlusNumberTask;
import com.zenvetia.ppbasicsupport.PPLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import com.zenvetia.bcr.worldcard.defs.CardFieldDefs;

public class CoverFlowViewerFragment extends Fragment {
    private static final String TAG = "CoverFlowViewerFragment";
    /**
     * Static, so one value is shared by every instance. When it is true, deleting a card also
     * removes its sync contact, and toggling favorites marks the card's sync entry as changed.
     */
    private static boolean mSyncRequired = false;

    /**
     * Synchronized on the class. Keeping the ID in the arguments lets onCreate recover it when the
     * system re-creates the fragment through its no-argument constructor, which leaves the field
     * null.
     */
    public static synchronized CoverFlowViewerFragment newInstance(String aCardID) {
        CoverFlowViewerFragment fragment = new CoverFlowViewerFragment();
        // The ID is kept in this field and in the arguments; onCreate loads the card from it.
        fragment.mCardID = aCardID;
        Bundle args = new Bundle();
        args.putString("card_id", aCardID);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Set in onAttach and used as the context for database, resource, dialog and intent calls
     * throughout, including from the background tasks.
     */
    private Activity mActivity;
    private View mRootView;
    /**
     * Kept from onCreateView because createTopSheet passes it to TopSheet, including when the
     * sheet is rebuilt on an orientation change.
     */
    private LayoutInflater mLayoutInflater;
    private RelativeLayout mToolBar;

    /**
     * Key for every DBManager and ImageManager call here. It comes from newInstance or, after
     * re-creation, from the "card_id" argument.
     */
    private String mCardID;
    /**
     * Loaded once in onCreate. onActivityCreated reads its normalized fields to enable buttons,
     * and SetFavoritesTask replaces its group list after a successful change.
     */
    private CardModel mCard;
    /**
     * Rebuilt by onConfigurationChanged with three columns in portrait and six in landscape, so it
     * can be replaced while the fragment is alive.
     */
    private TopSheet mTopSheet;
    private ImageView mImageViewFavorites;
    /**
     * The container, image view, field list and action bar are looked up once and then re-parented
     * on every layout change by setLayoutContainer.
     */
    private LinearLayout mLayoutContainer;
    private ImageView mLayoutImageView;
    private RecyclerView mRecyclerViewFieldList;
    private LinearLayout mLayoutAction;
    /**
     * Single adapter shared by all five action buttons. Each button swaps its items, so its
     * contents always belong to the button named by mIndexOfSelectedActionButton.
     */
    public ActionAdapter mFieldAdapter;
    /**
     * -1 means no list has been opened; 0 to 4 mean phone, SMS, email, web and address. The value
     * drives both the show/hide toggle and the dispatch in onItemClick.
     */
    private int mIndexOfSelectedActionButton = -1;

    /**
     * The five action buttons, captured once before setLayoutContainer first empties the action
     * bar, so the same views can be added back in either orientation.
     */
    private View[] mButtonList;
    /**
     * The entries the SMS button lists, filtered from the phone numbers.
     */
    private ArrayList<CardFieldModel> mSMSList = new ArrayList<>();
    private CardFieldImage mImageViewCardImage;
    /**
     * Pixel size computed by calcCardImageSize. It sets the image view's layout params, the size
     * of the load request and the sample size passed to the image view.
     */
    private float mCardImageWidth;
    private float mCardImageHeight;
    /**
     * Which side LoadCardImageTask loads. Only the turn-over button flips it, and only when the
     * other side's image file exists.
     */
    private boolean mIsFrontImage = true;
    /**
     * Bitmap last given to the image view. It is recycled in onDestroy, after onDestroyView has
     * detached it from the view.
     */
    private Bitmap mImageBitmap = null;

	// Handles results of the export function.
    private Handler mExportHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                // Message code 4 carries a card-count response from the export flow, and 89839
                // carries a raw contact ID. Any other code falls through to the superclass only.
                switch (msg.what) {
                    case 4:
                        // arg1 of 0 with a response that has no valid message text is the only
                        // case that updates the stored counts.
                        if (msg.arg1 == 0) {
                            PlusCardNumberResponse response = (PlusCardNumberResponse) msg.obj;
                            if (response != null && !StringUtil.isValid(response.message)) {
                                // Holds the lock shared with PlusNumberTask so that the reads and
                                // writes of the three preference values are not interleaved with
                                // other code locking the same object. The inner block locks the
                                // same object again, which Java allows because monitors are
                                // re-entrant.
                                synchronized (PlusNumberTask.SYNOBJ) {
                                    PPLog.debugLog("DevDebug20190717", "最大評估數量 = " +
                                            AppPreferenceManager.getMaxCardLimit(getActivity()));
                                    PPLog.debugLog("DevDebug20190717", "已經使用的評估數量 = " +
                                            AppPreferenceManager.getUsedCardNumber(getActivity()));
                                    PPLog.debugLog("DevDebug20190717", "offline的名片數量 = " +
                                            AppPreferenceManager.getEvaluationStatus(getActivity()));
                                    synchronized (PlusNumberTask.SYNOBJ) {
                                        // Worked example: the server reports currentCardNumber 12
                                        // and the stored used count is 10, so usedCardNumber is 2.
                                        // With a stored evaluation status of 5, offlineCardNumber
                                        // becomes 5 - 2 = 3. The preferences then hold the server
                                        // maximum, 12 used and 3 offline.
                                        int usedCardNumber = response.data.currentCardNumber - AppPreferenceManager.getUsedCardNumber(getActivity());
                                        int offlineCardNumber = AppPreferenceManager.getEvaluationStatus(getActivity()) - usedCardNumber;
                                        // A negative result is only logged; the three setters
                                        // below still run with it.
                                        if (offlineCardNumber < 0) {
                                            PPLog.debugLog("DevDebug20190724", "3 更新名片數量發現不合邏輯的地方!");
                                        }
                                        AppPreferenceManager.setMaxCardLimit(getActivity(), response.data.maxCardLimit);
                                        AppPreferenceManager.setUsedCardNumber(getActivity(), response.data.currentCardNumber);
                                        AppPreferenceManager.setEvaluationStatus(getActivity(), offlineCardNumber);
                                    }
                                    PPLog.debugLog("DevDebug20190717", "最大評估數量 = " +
                                            AppPreferenceManager.getMaxCardLimit(getActivity()));
                                    PPLog.debugLog("DevDebug20190717", "已經使用的評估數量 = " +
                                            AppPreferenceManager.getUsedCardNumber(getActivity()));
                                    PPLog.debugLog("DevDebug20190717", "offline的名片數量 = " +
                                            AppPreferenceManager.getEvaluationStatus(getActivity()));
                                }
                            }
                        }
                        break;
                    case 89839:
                        // Writes the contact ID both to the in-memory card and to the database, so
                        // later reads of either agree.
                        mCard.mRawContactID = String.valueOf(msg.arg1);
                        DBManager.mCard.updateCardRawContactID(mCardID, mCard.mRawContactID);
                        break;
                }
            }
            // Reached for every message, including null and unknown codes, after any handling
            // above.
            super.handleMessage(msg);
        }
    };

    @Override
    public void onAttach(final Context aContext) {
        Log.d(TAG, "onAttach");
        super.onAttach(aContext);
        // The cast assumes the host context is an Activity; any other context throws
        // ClassCastException here.
        mActivity = (Activity) aContext;
    }

    @Override
    public void onCreate(final Bundle aSavedInstanceState) {
        super.onCreate(aSavedInstanceState);
        // After re-creation the field is null and the ID comes back from the arguments stored by
        // newInstance.
        if (mCardID == null && getArguments() != null) {
            mCardID = getArguments().getString("card_id");
        }
        // The view setup in onActivityCreated dereferences mCard directly, so it depends on this
        // query returning a card.
        mCard = DBManager.mCard.queryCompletedCard(mActivity, mCardID);
    }

    @Override
    public View onCreateView(final LayoutInflater aInflater, final ViewGroup aContainer,
            final Bundle aSavedInstanceState) {
        Log.d(TAG, "onCreateView");
        mLayoutInflater = aInflater;
        // Not attached to the container; the fragment manager adds the returned view itself.
        mRootView = aInflater.inflate(R.layout.fragment_coverflowviewer, aContainer, false);
        return mRootView;
    }

    @Override
    public void onActivityCreated(final Bundle aSavedInstanceState) {
        super.onActivityCreated(aSavedInstanceState);

        // The toolbar is the anchor the top sheet drops down from when the other button is tapped.
        mToolBar = mRootView.findViewById(R.id.relativeLayout_ToolBar);

        FrameLayout backButton = mRootView.findViewById(R.id.frameLayout_BackButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View aView) {
                // Returns RESULT_OK so the caller can reload, since favorites, notes or edits may
                // have changed the card here.
                mActivity.setResult(Activity.RESULT_OK);
                mActivity.finish();
            }
        });

        mImageViewFavorites = mRootView.findViewById(R.id.imageView_FavoritesButton);
        FrameLayout favoritesButton = mRootView.findViewById(R.id.frameLayout_FavoritesButton);
        favoritesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View aView) {
                // Each toolbar action first checks that the card still exists in the database, so
                // a card deleted elsewhere opens nothing and changes nothing.
                if (DBManager.mCard.queryCardExist(mCardID, 1)) {
                    // Passes the current favorite state. SetFavoritesTask removes the card from
                    // favorites when it is true and adds it when it is false, so each tap toggles.
                    new SetFavoritesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, CardModelManager.isFavorite(mCard.mGroups));
                }
            }
        });
        // Sets the star icon from the groups loaded in onCreate before the user can tap it.
        refreshFavoritesTag();

        FrameLayout noteButton = mRootView.findViewById(R.id.frameLayout_NoteButton);
        noteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View aView) {
                if (DBManager.mCard.queryCardExist(mCardID, 1)) {
                    Intent intent = new Intent(mActivity, NoteActivity.class);
                    intent.putExtra("edit_mode", 0);    // View mode.
                    intent.putExtra("card_id", mCardID);
                    // Started on the activity, so the note result is delivered to the activity's
                    // onActivityResult.
                    mActivity.startActivityForResult(intent, NoteActivity.REQUEST_CODE_NOTE);
                }
            }
        });

        // Starts with six columns whatever the orientation. onConfigurationChanged later switches
        // between three columns in portrait and six in landscape.
        createTopSheet(6);

        FrameLayout turnOverButton = mRootView.findViewById(R.id.frameLayout_TurnOverButton);
        turnOverButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View aView) {
                if (DBManager.mCard.queryCardExist(mCardID, 1)) {
                    // Asks for the path of the side not currently shown. The flip happens only if
                    // that file exists, so a card with one scanned side stays on it.
                    String file = ImageManager.getCardImagePath(mCardID, !mIsFrontImage);
                    if (FileUtil.isFileExists(file)) {
                        mIsFrontImage = !mIsFrontImage;
                        refreshCardImage();
                    }
                }
            }
        });

        FrameLayout otherButton = mRootView.findViewById(R.id.frameLayout_OtherButton);
        otherButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View aView) {
                mTopSheet.show(mToolBar, 0);
            }
        });

        FrameLayout phoneButton = mRootView.findViewById(R.id.frameLayout_PhoneButton);
        ImageView phoneImageView = mRootView.findViewById(R.id.imageView_PhoneButton);
        // With no phone entries the button is disabled, shows its disabled drawable and never gets
        // a listener, so the field list can never show an empty phone list.
        if (mCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.PHONE).size() <= 0) {
            phoneButton.setEnabled(false);
            phoneImageView.setBackgroundResource(R.drawable.ic_category_selector_d);
        } else {
            phoneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View aView) {
                    if (mRecyclerViewFieldList != null) {
                        // A second tap on the same button while its list is visible hides the
                        // list. A tap on a different button, or on this one while hidden, refills
                        // the adapter and shows the list.
                        if (mRecyclerViewFieldList.getVisibility() != View.GONE && mIndexOfSelectedActionButton == 0) {
                            mRecyclerViewFieldList.setVisibility(View.GONE);
                        } else {
                            mFieldAdapter.putItems(mCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.PHONE));
                            mFieldAdapter.notifyDataSetChanged();
                            mRecyclerViewFieldList.setVisibility(View.VISIBLE);
                            mIndexOfSelectedActionButton = 0;
                        }
                        // Called after every visibility change, because calcCardImageSize gives
                        // the image 3/5 of the space while the list is visible and the full space
                        // while it is gone.
                        refreshCardImage();
                    }
                }
            });
        }

        FrameLayout smsButton = mRootView.findViewById(R.id.frameLayout_SMSButton);
        ImageView smsImageView = mRootView.findViewById(R.id.imageView_SMSButton);
        // Decides only whether the SMS button is enabled. The click handler builds the list again
        // from the card when the list is opened.
        ArrayList<CardFieldModel> cellList = mCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.PHONE);
        ArrayList<CardFieldModel> SMSList = new ArrayList<>();
        for (CardFieldModel entry : cellList) {
            // Keeps entries with a valid number that are not home fax, work fax or pager and that
            // ActionManager.hasPhoneExtension does not flag. Example: mobile, work fax and pager
            // entries leave only the mobile entry.
            if (StringUtil.isValid(entry.mValue)
                    && entry.mSubtype != CardFieldDefs.SUBTYPE.PHONE.HOME_FAX && entry.mSubtype != CardFieldDefs.SUBTYPE.PHONE.WORK_FAX && entry.mSubtype != CardFieldDefs.SUBTYPE.PHONE.PAGER
                    && !ActionManager.hasPhoneExtension(entry.mValue)) {
                SMSList.add(entry);
            }
        }
        // An empty filtered list disables the button even when the card has phone numbers, for
        // example when every number is a fax.
        if (SMSList.size() <= 0) {
            smsButton.setEnabled(false);
            smsImageView.setBackgroundResource(R.drawable.ic_sms_selector_d);

        } else {
            smsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View aView) {
                    if (mRecyclerViewFieldList != null) {
                        if (mRecyclerViewFieldList.getVisibility() != View.GONE && mIndexOfSelectedActionButton == 1) {
                            mRecyclerViewFieldList.setVisibility(View.GONE);
                        } else {
                            // Rebuilt with the same filter at click time, so the list matches the
                            // card's current fields.
                            ArrayList<CardFieldModel> cellList = mCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.PHONE);
                            ArrayList<CardFieldModel> SMSList = new ArrayList<>();
                            for (CardFieldModel entry : cellList) {
                                if (StringUtil.isValid(entry.mValue)
                                        && entry.mSubtype != CardFieldDefs.SUBTYPE.PHONE.HOME_FAX && entry.mSubtype != CardFieldDefs.SUBTYPE.PHONE.WORK_FAX && entry.mSubtype != CardFieldDefs.SUBTYPE.PHONE.PAGER
                                        && !ActionManager.hasPhoneExtension(entry.mValue)) {
                                    SMSList.add(entry);
                                }
                            }
                            // Stored because onItemClick indexes the filtered list rather than the
                            // card's phone list, and the two differ in length and order whenever
                            // an entry is filtered out.
                            mSMSList = SMSList;
                            mFieldAdapter.putItems(SMSList);
                            mFieldAdapter.notifyDataSetChanged();
                            mRecyclerViewFieldList.setVisibility(View.VISIBLE);
                            mIndexOfSelectedActionButton = 1;
                        }
                        refreshCardImage();
                    }
                }
            });
        }

        FrameLayout emailButton = mRootView.findViewById(R.id.frameLayout_EmailButton);
        ImageView emailImageView = mRootView.findViewById(R.id.imageView_EmailButton);
        // Same pattern as the phone button, for the email list with action index 2.
        if (mCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.EMAIL).size() <= 0) {
            emailButton.setEnabled(false);
            emailImageView.setBackgroundResource(R.drawable.ic_email_selector_d);
        } else {
            emailButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View aView) {
                    if (mRecyclerViewFieldList != null) {
                        if (mRecyclerViewFieldList.getVisibility() != View.GONE && mIndexOfSelectedActionButton == 2) {
                            mRecyclerViewFieldList.setVisibility(View.GONE);
                        } else {
                            mFieldAdapter.putItems(mCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.EMAIL));
                            mFieldAdapter.notifyDataSetChanged();
                            mRecyclerViewFieldList.setVisibility(View.VISIBLE);
                            mIndexOfSelectedActionButton = 2;
                        }
                        refreshCardImage();
                    }
                }
            });
        }

        FrameLayout websiteButton = mRootView.findViewById(R.id.frameLayout_WebButton);
        ImageView websiteImageView = mRootView.findViewById(R.id.imageView_WebButton);
        // Same pattern for website entries with action index 3.
        if (mCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.WEB).size() <= 0) {
            websiteButton.setEnabled(false);
            websiteImageView.setBackgroundResource(R.drawable.ic_share_selector_d);
        } else {
            websiteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View aView) {
                    if (mRecyclerViewFieldList != null) {
                        if (mRecyclerViewFieldList.getVisibility() != View.GONE && mIndexOfSelectedActionButton == 3) {
                            mRecyclerViewFieldList.setVisibility(View.GONE);
                        } else {
                            mFieldAdapter.putItems(mCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.WEB));
                            mFieldAdapter.notifyDataSetChanged();
                            mRecyclerViewFieldList.setVisibility(View.VISIBLE);
                            mIndexOfSelectedActionButton = 3;
                        }
                        refreshCardImage();
                    }
                }
            });
        }

        FrameLayout mapButton = mRootView.findViewById(R.id.frameLayout_MapButton);
        ImageView mapImageView = mRootView.findViewById(R.id.imageView_MapButton);
        // Same pattern for address entries with action index 4.
        if (mCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ADDRESS).size() <= 0) {
            mapButton.setEnabled(false);
            mapImageView.setBackgroundResource(R.drawable.ic_more_selector_d);
        } else {
            mapButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View aView) {
                    if (mRecyclerViewFieldList != null) {
                        if (mRecyclerViewFieldList.getVisibility() != View.GONE && mIndexOfSelectedActionButton == 4) {
                            mRecyclerViewFieldList.setVisibility(View.GONE);
                        } else {
                            mFieldAdapter.putItems(mCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ADDRESS));
                            mFieldAdapter.notifyDataSetChanged();
                            mRecyclerViewFieldList.setVisibility(View.VISIBLE);
                            mIndexOfSelectedActionButton = 4;
                        }
                        refreshCardImage();
                    }
                }
            });
        }

        // Must run before refreshCardImage and setAdapter below: on its first call it looks up
        // mRecyclerViewFieldList and hides it, and both of those read it.
        setLayoutContainer(mActivity.getResources().getConfiguration().orientation);

        mImageViewCardImage = mRootView.findViewById(R.id.imageView_CardImage);
        mImageViewCardImage.setCenterImage(true, true);
        // The list is still hidden at this point, so the first load uses the full image size.
        refreshCardImage();

        // Starts with no items. The first action button tap fills it.
        mFieldAdapter = new ActionAdapter(mActivity, null);
        mFieldAdapter.setOnItemClickListener(new ActionAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View aView, int aType, int aPosition, int aTypePosition) {
                // Dispatches on the button whose list is shown; aTypePosition indexes that
                // button's source list in mCard, or for SMS the filtered mSMSList it shows.
                switch (mIndexOfSelectedActionButton) {
                    case 0:
                        // The phone button shows the unfiltered phone list, so the position
                        // indexes the card's phone list directly.
                        CardFieldModel entryPhone = mCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.PHONE).get(aTypePosition);
                        // A result of 0 means the field type has no action. In that case the tap
                        // neither records a last action nor launches anything.
                        int subTypeResIdPhone = CardModelManager.getActionByFieldType(entryPhone.mType, entryPhone.mSubtype);
                        if (subTypeResIdPhone != 0) {
                            DBManager.mCard.updateLastAction(mCardID, subTypeResIdPhone);
                            ActionManager.doActionIntentPhone(mActivity, entryPhone.mValue);
                        }
                        break;
                    case 1:
                        // The SMS list shows the filtered entries, so the position indexes them.
                        CardFieldModel entrySMS = mSMSList.get(aTypePosition);
                        // SMS records a fixed action code instead of looking one up by field type,
                        // and launches for every entry in the filtered list.
                        DBManager.mCard.updateLastAction(mCardID, 2);
                        ActionManager.doActionIntentSMS(mActivity, entrySMS.mValue);
                        break;
                    case 2:
                        CardFieldModel entryEmail = mCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.EMAIL).get(aTypePosition);
                        int subTypeResIdEmail = CardModelManager.getActionByFieldType(entryEmail.mType, entryEmail.mSubtype);
                        if (subTypeResIdEmail != 0) {
                            DBManager.mCard.updateLastAction(mCardID, subTypeResIdEmail);
                            ActionManager.doActionIntentEmail(mActivity, entryEmail.mValue);
                        }
                        break;
                    case 3:
                        CardFieldModel entryWebSite = mCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.WEB).get(aTypePosition);
                        int subTypeResIdWebSite = CardModelManager.getActionByFieldType(entryWebSite.mType, entryWebSite.mSubtype);
                        if (subTypeResIdWebSite != 0) {
                            DBManager.mCard.updateLastAction(mCardID, subTypeResIdWebSite);
                            ActionManager.doActionIntentWebsite(mActivity, entryWebSite.mValue);
                        }
                        break;
                    case 4:
                        CardFieldModel entryAddress = mCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ADDRESS).get(aTypePosition);
                        int subTypeResIdAddress = CardModelManager.getActionByFieldType(entryAddress.mType, entryAddress.mSubtype);
                        if (subTypeResIdAddress != 0) {
                            DBManager.mCard.updateLastAction(mCardID, subTypeResIdAddress);
                            // The address is built from the entry's structured mData parts rather
                            // than its display value before the map intent is launched.
                            String searchableAddress = CardModelManager.getMapSearchableAddress(entryAddress.mData);
                            ActionManager.doActionIntentAddress(mActivity, searchableAddress);
                        }
                        break;
                }
            }

            @Override
            public boolean onItemLongClick(View aView, int aType, int aPosition, int aTypePosition) {
                // Long clicks return false, so they are not consumed and nothing happens on a long
                // press.
                boolean isConsumed = false;

                return isConsumed;
            }
        });
        mRecyclerViewFieldList.setAdapter(mFieldAdapter);
    }

    @Override
    public void onConfigurationChanged(Configuration aNewConfig) {
        // Re-arranges the views for the new orientation, then recomputes the image size, because
        // the split between image, list and button bar changes with it.
        setLayoutContainer(aNewConfig.orientation);
        refreshCardImage();

        if (mTopSheet != null) {
            // The old sheet is dismissed before it is replaced, so it is not left on screen with
            // no field pointing to it. Orientations other than portrait and landscape keep the
            // existing sheet.
            if (aNewConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                mTopSheet.dismiss();
                createTopSheet(3);
            } else if (aNewConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                mTopSheet.dismiss();
                createTopSheet(6);
            }
        }
        super.onConfigurationChanged(aNewConfig);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the view's reference to the bitmap while the view is torn down. The bitmap itself
        // is recycled later in onDestroy.
        if (mImageViewCardImage != null) {
            mImageViewCardImage.setImageBitmap(null);
        }
    }

    @Override
    public void onDestroy() {
        if (mImageBitmap != null) {
            // Frees the last bitmap given to the image view. onDestroyView has already cleared it
            // from the view, so the view no longer draws the recycled bitmap.
            mImageBitmap.recycle();
        }
        super.onDestroy();
    }

    /**
     * On the first call it looks up the views, hides the field list and captures the five buttons.
     * Every call then empties both layouts and adds the same views back in the order image, list,
     * buttons. Portrait stacks them vertically with the buttons side by side; landscape places
     * them in a row with the buttons in a column.
     */
    private void setLayoutContainer(int aConfigOrientation) {
        if (mLayoutContainer == null) {
            mLayoutContainer = mRootView.findViewById(R.id.linearLayout_Container);

            mLayoutImageView = mRootView.findViewById(R.id.imageView_CardImage);
            mRecyclerViewFieldList = mRootView.findViewById(R.id.recyclerView_FieldList);
            LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
            mRecyclerViewFieldList.setLayoutManager(layoutManager);
            mRecyclerViewFieldList.setVisibility(View.GONE);
            // Resets the selection together with hiding the list, so the first tap on any button
            // opens its list.
            mIndexOfSelectedActionButton = -1;

            mLayoutAction = mRootView.findViewById(R.id.linearLayout_Action);
            // Must happen before removeAllViews below, which would leave getChildAt returning
            // null. It assumes the action layout's first five children are the five buttons.
            mButtonList = new FrameLayout[5];
            for (int i = 0; i < 5; i++) {
                mButtonList[i] = mLayoutAction.getChildAt(i);
            }
        }

        if (mLayoutContainer != null) {
            // Both parents are emptied first because a view cannot be added to a new parent while
            // it still has one; Android throws IllegalStateException in that case.
            mLayoutAction.removeAllViews();
            mLayoutContainer.removeAllViews();
            if (aConfigOrientation == Configuration.ORIENTATION_PORTRAIT) {
                ViewGroup.LayoutParams lp1 = mLayoutImageView.getLayoutParams();
                lp1.width = ViewGroup.LayoutParams.MATCH_PARENT;
                // In portrait the image and list take the full width with zero height along the
                // vertical axis. refreshCardImage later gives the image view an explicit size.
                lp1.height = 0;
                mLayoutImageView.setLayoutParams(lp1);

                ViewGroup.LayoutParams lp2 = mRecyclerViewFieldList.getLayoutParams();
                lp2.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lp2.height = 0;
                mRecyclerViewFieldList.setLayoutParams(lp2);

                ViewGroup.LayoutParams lp3 = mLayoutAction.getLayoutParams();
                lp3.width = ViewGroup.LayoutParams.MATCH_PARENT;
                // The toolbar height dimension also sets the thickness of the action bar, as its
                // height in portrait and its width in landscape.
                lp3.height = (int) mActivity.getResources().getDimension(com.zenvetia.license.sdk.R.dimen.height_toolbar);
                mLayoutAction.setLayoutParams(lp3);
                mLayoutAction.setOrientation(LinearLayout.HORIZONTAL);
                for (int i = 0; i < 5; i++) {
                    ViewGroup.LayoutParams lp = mButtonList[i].getLayoutParams();
                    // Buttons get zero width so each takes its share of the horizontal bar rather
                    // than its own width.
                    lp.width = 0;
                    lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    mButtonList[i].setLayoutParams(lp);
                    mLayoutAction.addView(mButtonList[i]);
                }

                mLayoutContainer.setOrientation(LinearLayout.VERTICAL);
                mLayoutContainer.addView(mLayoutImageView);
                mLayoutContainer.addView(mRecyclerViewFieldList);
                mLayoutContainer.addView(mLayoutAction);
            } else if (aConfigOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                ViewGroup.LayoutParams lp1 = mLayoutImageView.getLayoutParams();
                // In landscape the zero dimension moves to the width, matching the horizontal
                // container.
                lp1.width = 0;
                lp1.height = ViewGroup.LayoutParams.MATCH_PARENT;
                mLayoutImageView.setLayoutParams(lp1);

                ViewGroup.LayoutParams lp2 = mRecyclerViewFieldList.getLayoutParams();
                lp2.width = 0;
                lp2.height = ViewGroup.LayoutParams.MATCH_PARENT;
                mRecyclerViewFieldList.setLayoutParams(lp2);

                ViewGroup.LayoutParams lp3 = mLayoutAction.getLayoutParams();
                lp3.width = (int) mActivity.getResources().getDimension(com.zenvetia.license.sdk.R.dimen.height_toolbar);
                lp3.height = ViewGroup.LayoutParams.MATCH_PARENT;
                mLayoutAction.setLayoutParams(lp3);
                mLayoutAction.setOrientation(LinearLayout.VERTICAL);
                for (int i = 0; i < 5; i++) {
                    ViewGroup.LayoutParams lp = mButtonList[i].getLayoutParams();
                    lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    // In the vertical button column the zero dimension is the height.
                    lp.height = 0;
                    mButtonList[i].setLayoutParams(lp);
                    mLayoutAction.addView(mButtonList[i]);
                }

                mLayoutContainer.setOrientation(LinearLayout.HORIZONTAL);
                mLayoutContainer.addView(mLayoutImageView);
                mLayoutContainer.addView(mRecyclerViewFieldList);
                mLayoutContainer.addView(mLayoutAction);
            }
        }
    }

    private void refreshCardImage() {
        // Reads the current orientation rather than taking it as an argument, so callers before
        // and after a configuration change get the same result.
        int orientation = mActivity.getResources().getConfiguration().orientation;
        calcCardImageSize(orientation);
        if (mImageViewCardImage != null) {
            // The size is applied at once so the layout does not wait for the load.
            // LoadCardImageTask applies it again when it finishes.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) mCardImageWidth, (int) mCardImageHeight);
            mImageViewCardImage.setLayoutParams(lp);
            // Each call starts a new load on the thread pool; the bitmap reaches the image view in
            // onPostExecute on the main thread.
            new LoadCardImageTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * The icon array and the string array are matched by position, and the switch below relies on
     * that order: 0 edit, 1 recognize, 2 share, 3 save to contacts, 4 social search, 5 delete.
     */
    private void createTopSheet(final int aNumColumns) {
        mTopSheet = new TopSheet(mActivity, mLayoutInflater,
                new int[]{
                        R.drawable.selector_sheet_item_edit,
                        R.drawable.selector_sheet_item_recognize,
                        R.drawable.selector_sheet_item_share,
                        R.drawable.selector_sheet_item_save_sys_contacts,
                        R.drawable.selector_sheet_item_search_social,
                        R.drawable.selector_sheet_item_delete
                }, new int[]{
                R.string.Data_Edit,
                R.string.Data_Recognize,
                R.string.Data_Share,
                R.string.Data_SaveToContacts,
                R.string.Data_SocialSearch,
                R.string.Data_Delete}, aNumColumns,
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> aParent, View aView, int aPosition, long aId) {
                        switch (aPosition) {
                            case 0:     // Edit
                                if (DBManager.mCard.queryCardExist(mCardID, 1)) {
                                    Intent intent = new Intent(mActivity, CardEditorActivity.class);
                                    intent.putExtra("card_id", mCardID);
                                    intent.putExtra("new_mode", 0);
                                    mActivity.startActivityForResult(intent, CardEditorActivity.REQUEST_CODE_EDITOR);
                                }
                                break;
                            case 1:     // Virtual OCR
                                try {
                                    // Replaces any earlier virtual image with a newly rendered
                                    // image of the card, written as a JPEG at quality 100. Write
                                    // errors are logged, and the viewer is still started below.
                                    String filePath = ImageManager.getVirtualImagePath(mCardID);
                                    File file = new File(filePath);
                                    if (file.exists()) {
                                        file.delete();
                                    }
                                    FileOutputStream out = new FileOutputStream(file);
                                    try {
                                        ImageManager.createFakeCardImage(
                                                mActivity, mActivity.getLayoutInflater(), mCard, true).compress(Bitmap.CompressFormat.JPEG, 100, out);
                                    } finally {
                                        // The stream is closed in finally, so it is released even
                                        // if rendering or compressing throws.
                                        out.close();
                                    }
                                } catch (FileNotFoundException ex) {
                                    ex.printStackTrace();
                                    Log.d("CoverFlowViewerFragment", "FileNotFoundException: " + ex.getMessage());
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    Log.d("CoverFlowViewerFragment", "Exception: " + ex.getMessage());
                                }

                                ArrayList<CardCount> cardList = new ArrayList<CardCount>();
                                // The last argument follows the side currently shown, 1 for front
                                // and 2 for back, so the viewer opens on the same side.
                                if (mIsFrontImage) {
                                    cardList.add(new CardCount(ImageManager.getVirtualImagePath(mCardID),
                                            ImageManager.getCardImagePath(mCardID, true),
                                            ImageManager.getCardImagePath(mCardID, false),
                                            1));
                                } else {
                                    cardList.add(new CardCount(ImageManager.getVirtualImagePath(mCardID),
                                            ImageManager.getCardImagePath(mCardID, true),
                                            ImageManager.getCardImagePath(mCardID, false),
                                            2));
                                }

                                CardViewerPref cardViewerPref = new CardViewerPref(cardList);

                                Intent intent = new Intent();
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("CARDVIEWER", cardViewerPref);
                                intent.putExtras(bundle);
                                intent.putExtra("card_id", mCardID);
                                intent.setClass(mActivity, CardViewerMain.class);

                                // The existence check runs after the virtual image is written, so
                                // for a deleted card the file is written but no viewer is started.
                                if (DBManager.mCard.queryCardExist(mCardID, 1)) {
                                    mActivity.startActivityForResult(intent, 2001);
                                }
                                break;
                            case 2:     // Share
                                if (DBManager.mCard.queryCardExist(mCardID, 1)) {
                                    ArrayList<String> cardIDForShare = new ArrayList<>();
                                    cardIDForShare.add(mCardID);

                                    // The intent variable declared in the recognize case is in
                                    // scope for the whole switch block, so it is reassigned here.
                                    intent = new Intent(mActivity, ShareActivity.class);
                                    intent.putStringArrayListExtra("card_id_list", cardIDForShare);
                                    mActivity.startActivityForResult(intent, 9016);
                                }
                                break;
                            case 3:     // Save to phone contacts
                                if (DBManager.mCard.queryCardExist(mCardID, 1)) {
                                    // Saving to contacts needs a connection. The card-count update
                                    // and the export dialog both send their replies to
                                    // mExportHandler, which updates the stored counts and the raw
                                    // contact ID.
                                    if (NetworkUtil.isConnected(getActivity())) {
                                        MainActivity.updateOfflineUsedCardNumberOnServer(getActivity(), mExportHandler, true);
                                        CardViewerFragment.ExportAccountFragment.newInstance(mCardID, mExportHandler).show(mActivity.getFragmentManager(), "export_account");
                                    } else {
                                        // The alert is skipped when the activity is gone or
                                        // finishing, since a dialog cannot be shown on it then.
                                        if (getActivity() != null && !getActivity().isFinishing()) {
                                            MainActivity.DisplayDefaultStyleAlertDialog(getActivity(), null,
                                                    true, true, "",
                                                    getActivity().getString(com.zenvetia.license.sdk.R.string.Net_network_error_unavailable),
                                                    getActivity().getString(com.zenvetia.ppoutlook365support.R.string.Com_Button_OK),
                                                    null, null, null, null, null);
                                        }
                                    }
                                }
                                break;
                            case 4:     // Social search
                                // The builder variable is declared here and reused by the delete
                                // case, again through the switch block's shared scope.
                                AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity, R.style.WCSF_DialogStyle).setCancelable(true).setTitle(R.string.Data_SocialSearch);
                                String items[] = new String[3];
                                items[0] = mActivity.getResources().getString(R.string.Com_Facebook);
                                items[1] = mActivity.getResources().getString(R.string.Com_Twitter);
                                items[2] = mActivity.getResources().getString(R.string.Com_LinkedIn);
                                dialog.setItems(items, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        String name;
                                        // The full name is combined from parts 1 to 3 of the first
                                        // name entry's data. With no name entry it starts empty,
                                        // which makes the fallbacks below run.
                                        if (mCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NAME).size() > 0) {
                                            name = CardModelManager.getCombinedFullName(mActivity,
                                                    mCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NAME).get(0).mData[1],
                                                    mCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NAME).get(0).mData[2],
                                                    mCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NAME).get(0).mData[3]);
                                        } else {
                                            name = "";
                                        }

                                        switch (which) {
                                            // Facebook falls back in order: full name, first home
                                            // email, first work email, then the first
                                            // organization's data part 1. The first valid value
                                            // wins.
                                            case 0:
                                                if (!StringUtil.isValid(name)) {
                                                    for (CardFieldModel currentEntry : mCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.EMAIL)) {
                                                        if (currentEntry.mSubtype == CardFieldDefs.SUBTYPE.EMAIL.HOME) {
                                                            name = currentEntry.mValue;
                                                            break;
                                                        }
                                                    }
                                                }
                                                if (!StringUtil.isValid(name)) {
                                                    for (CardFieldModel currentEntry : mCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.EMAIL)) {
                                                        if (currentEntry.mSubtype == CardFieldDefs.SUBTYPE.EMAIL.WORK) {
                                                            name = currentEntry.mValue;
                                                            break;
                                                        }
                                                    }
                                                }
                                                if (!StringUtil.isValid(name) && mCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ORGANIZATION).size() > 0) {
                                                    name = mCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ORGANIZATION).get(0).mData[1];
                                                }

                                                if (StringUtil.isValid(name)) {
                                                    Log.d(CoverFlowViewerFragment.TAG, name);
                                                    // Uri.encode escapes the search text, so for example
                                                    // "Ann Lee" becomes "Ann%20Lee" and characters such
                                                    // as & cannot break the query string.
                                                    Uri uriFB = Uri.parse("https://m.facebook.com/search/people/?q=" + Uri.encode(name));
                                                    Intent intentFB = new Intent(Intent.ACTION_VIEW, uriFB);
                                                    mActivity.startActivity(intentFB);
                                                } else {
                                                    Toast.makeText(mActivity, R.string.Tip_NoEmailOrNameOrCompany, Toast.LENGTH_LONG).show();
                                                }

                                                break;
                                            // Twitter uses the same name and email fallbacks as
                                            // Facebook but does not fall back to the organization,
                                            // so its tip message omits the company.
                                            case 1:
                                                if (!StringUtil.isValid(name)) {
                                                    for (CardFieldModel currentEntry : mCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.EMAIL)) {
                                                        if (currentEntry.mSubtype == CardFieldDefs.SUBTYPE.EMAIL.HOME) {
                                                            name = currentEntry.mValue;
                                                            break;
                                                        }
                                                    }
                                                }
                                                if (!StringUtil.isValid(name)) {
                                                    for (CardFieldModel currentEntry : mCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.EMAIL)) {
                                                        if (currentEntry.mSubtype == CardFieldDefs.SUBTYPE.EMAIL.WORK) {
                                                            name = currentEntry.mValue;
                                                            break;
                                                        }
                                                    }
                                                }
                                                if (StringUtil.isValid(name)) {
                                                    Log.d(CoverFlowViewerFragment.TAG, name);
                                                    Uri uri = Uri.parse("https://mobile.twitter.com/search?q=" + Uri.encode(name));
                                                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                                                    mActivity.startActivity(it);
                                                } else {
                                                    Toast.makeText(mActivity, R.string.Tip_NoNameOrEmail, Toast.LENGTH_LONG).show();
                                                }

                                                break;
                                            case 2:
                                                // LinkedIn needs separate first and last names,
                                                // taken from parts 1 and 3 of the first name entry.
                                                // filterNull keeps each part non-null when the entry
                                                // exists.
                                                String firstName = null;
                                                String lastName = null;

                                                if (mCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NAME).size() > 0) {
                                                    firstName = StringUtil.filterNull(mCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NAME).get(0).mData[1]);
                                                }
                                                if (mCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NAME).size() > 0) {
                                                    lastName = StringUtil.filterNull(mCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NAME).get(0).mData[3]);
                                                }
                                                // One valid part is enough. The other part is still
                                                // passed, possibly empty, as its own query
                                                // parameter.
                                                if (StringUtil.isValid(firstName) || StringUtil.isValid(lastName)) {
                                                    String linkedInSearch = "https://www.linkedin.com/search/results/people/?firstName=" + Uri.encode(firstName) + "&lastName=" + Uri.encode(lastName);
                                                    Uri uriLn = Uri.parse(linkedInSearch);
                                                    Intent intentLn = new Intent(Intent.ACTION_VIEW, uriLn);
                                                    mActivity.startActivity(intentLn);
                                                } else {
                                                    Toast.makeText(mActivity, R.string.Tip_NoName, Toast.LENGTH_LONG).show();
                                                }
                                                break;
                                        }

                                    }
                                });
                                dialog.show();

                                break;
                            case 5:
                                // Nothing is deleted until the user confirms; the cancel button
                                // only closes the dialog.
                                dialog = new android.app.AlertDialog.Builder(mActivity, R.style.WCSF_DialogStyle)
                                        .setMessage(R.string.Tip_AskDeleteCardOrNot)
                                        .setPositiveButton(R.string.Data_Delete, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Broadcast the delete status.
                                                String[] arrID = {mCardID};
                                                Intent it = new Intent();
                                                // Listeners receive the ID under "card_deleted". A
                                                // failure to send is logged and the deletion
                                                // continues.
                                                it.setAction("com.zenvetia.update");
                                                it.putExtra("card_deleted", arrID);
                                                try {
                                                    mActivity.sendBroadcast(it);
                                                } catch (Exception ex) {
                                                    PPLog.debugLog("20190402", ex.getMessage(), ex);
                                                }

                                                // Removes the database rows, then the sync contact
                                                // when sync is on, then every image file of the
                                                // card.
                                                DBManager.mCard.deleteCompletedCard(mCardID);
                                                if (mSyncRequired) {
                                                    DBManager.mSync.deleteSyncContact(mCardID);
                                                }
                                                ImageManager.deleteCardAllImage(mCardID);
                                                // Closes only when hosted by CardViewerActivity,
                                                // returning RESULT_OK so the caller can refresh its
                                                // list.
                                                if (mActivity instanceof CardViewerActivity) {
                                                    mActivity.setResult(Activity.RESULT_OK);
                                                    mActivity.finish();
                                                }
                                            }
                                        }).setNegativeButton(R.string.Com_Button_Cancel, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        });

                                dialog.show();
                                break;
                        }

                        // Runs after every item, so the sheet closes even when the chosen action
                        // does nothing, for example for a deleted card.
                        if (mTopSheet != null) {
                            if (mTopSheet.isShowing()) {
                                mTopSheet.dismiss();
                            }
                        }
                    }
                });
    }

    /**
     * Worked example, portrait: a 1080x1920 screen with a 168 px toolbar and a 72 px status bar
     * gives 1080 by 1920 - 336 - 72 = 1512, or 907.2 with the list shown. Landscape on 1920x1080
     * gives a width of 1920 - 168 = 1752, or 1051.2 with the list shown, and a height of 1080 -
     * 168 - 72 = 840.
     */
    private void calcCardImageSize(int aConfigOrientation) {
        // CardImage (Both top and side) + Top Button bar + (Normal button bar or side button bar)
        int height = (int) mActivity.getResources().getDimension(com.zenvetia.license.sdk.R.dimen.height_toolbar);
        if (aConfigOrientation == Configuration.ORIENTATION_PORTRAIT) {
            mCardImageWidth = mActivity.getResources().getDisplayMetrics().widthPixels;
            mCardImageHeight = mActivity.getResources().getDisplayMetrics().heightPixels - height * 2 - getStatusBarHeight();
            // Reads the list's visibility, so callers must change the visibility before calling
            // refreshCardImage, as the button handlers do.
            if (mRecyclerViewFieldList.getVisibility() != View.GONE) {
                mCardImageHeight = mCardImageHeight * 3 / 5;
            }
        } else if (aConfigOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            mCardImageWidth = mActivity.getResources().getDisplayMetrics().widthPixels - height;
            if (mRecyclerViewFieldList.getVisibility() != View.GONE) {
                mCardImageWidth = mCardImageWidth * 3 / 5;
            }
            mCardImageHeight = mActivity.getResources().getDisplayMetrics().heightPixels - height - getStatusBarHeight();
        }
    }

    public int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform's status-bar dimension by name and returns 0 when the resource is
        // absent.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    private void refreshFavoritesTag() {
        // Returns early without a card, because the favorite state is derived from the card's
        // groups.
        if (mCard == null) {
            return;
        }

        if (mImageViewFavorites != null) {
            mImageViewFavorites.setBackgroundResource(CardModelManager.isFavorite(mCard.mGroups) ? R.drawable.selector_toolbar_button_favorites_checked
                    : R.drawable.selector_toolbar_button_favorites_unchecked);
        }
    }

    private boolean isFragmentAlive() {
        // True only while the activity exists and is not finishing and the fragment is added, not
        // being removed and not detached.
        return (mActivity != null && !mActivity.isFinishing() && isAdded() && !isRemoving() && !isDetached());
    }

    /*******************
     * Inner Class Task
     ******************/
    public class LoadCardImageTask extends AsyncTask<Void, Integer, Bitmap> {
        @Override
        protected Bitmap doInBackground(Void... aParams) {
            mImageBitmap = null;
            return ImageManager.loadCardImageForLayout(mCardID, mIsFrontImage, (int) mCardImageWidth, (int) mCardImageHeight);
        }

        @Override
        protected void onPostExecute(Bitmap aBitmap) {
            if (mImageViewCardImage != null) {
                if (aBitmap != null) {
                    // The sample size is computed from the file's real dimensions, read via
                    // getSizeOptions, against the target size and passed to the image view with
                    // the bitmap.
                    BitmapFactory.Options option = BitmapUtil.getSizeOptions(ImageManager.getCardImagePath(mCardID, mIsFrontImage));
                    int sampleSize = BitmapUtil.computeSampleSizeTwoSide(option.outWidth, option.outHeight, (int) mCardImageWidth, (int) mCardImageHeight);
                    mImageBitmap = aBitmap;
                    mImageViewCardImage.initial(mActivity, mImageBitmap, sampleSize);
                    mImageViewCardImage.setFrontImage(mIsFrontImage);
                } else {
                    // When loading fails, a placeholder image is shown only in landscape. In
                    // portrait the view keeps whatever it showed before.
                    if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        BitmapFactory.Options option = BitmapUtil.getSizeOptions(ImageManager.getCardImagePath(mCardID, mIsFrontImage));
                        int sampleSize = BitmapUtil.computeSampleSizeTwoSide(option.outWidth, option.outHeight, (int) mCardImageWidth, (int) mCardImageHeight);
                        mImageBitmap = ImageManager.createNoCardImage(mActivity, mActivity.getLayoutInflater());
                        mImageViewCardImage.initial(mActivity, mImageBitmap, sampleSize);
                        mImageViewCardImage.setFrontImage(mIsFrontImage);
                    }
                }
                // Re-applies the target size after the bitmap is set, matching what
                // refreshCardImage set before the load.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) mCardImageWidth, (int) mCardImageHeight);
                mImageViewCardImage.setLayoutParams(lp);
            }
            super.onPostExecute(aBitmap);
        }
    }

    /**
     * The parameter is the favorite state at tap time. All database work, the sync update, the
     * hidden-field rewrite and the broadcast happen in the background, and only the icon and the
     * toast touch the UI.
     */
    public class SetFavoritesTask extends AsyncTask<Boolean, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(Boolean... aParams) {
            boolean ret = false;
            boolean isFavorite = aParams[0];
            if (DBManager.mCard.queryCardExist(mCardID, 1)) {
                if (isFavorite) {
                    // ret is true if either the group link or the favorite preference was removed,
                    // so a partial removal still counts as a change.
                    ret = DBManager.mCard.deleteGroupOfCard(mCardID, 2);
                    if (DBManager.mCard.deleteFavoritePref(mCardID)) {
                        ret = true;
                    }
                } else {
                    // Adds a group with ID 2, its name filled in by GroupManager, to the card's
                    // list and saves the whole list. The favorite preference row is inserted only
                    // after the save succeeds.
                    GroupModel group = new GroupModel();
                    group.mID = 2;
                    GroupManager.updateGroupName(mActivity, group);
                    mCard.mGroups.add(group);
                    ret = DBManager.mCard.updateGroupsOfCard(mCard, mCard.mGroups);
                    if (ret) {
                        DBManager.mCard.insertFavoritePrefIfNotExist(mCardID);
                    }
                }
                if (mSyncRequired) {
                    // Marks the card's sync entry as locally modified with the current sync time,
                    // so the change is picked up by the next sync.
                    SyncEntry syncEntry = DBManager.mSync.querySyncContact(mCardID);
                    syncEntry.mAction = 1;
                    syncEntry.mStatus = 1;
                    syncEntry.mModifiedTime = DateTimeUtil.getSyncNowDate();
                    DBManager.mSync.updateSyncContactByLocal(syncEntry);
                }
                if (ret) {
                    // After a successful change, the group list is reloaded from the database so
                    // that mGroups matches what was stored, including the entry added above.
                    mCard.mGroups = DBManager.mCard.queryGroupsOfCard(mCardID);
                }
                boolean hasFavoritesGroup = false;
                boolean hasUndoneGroup = false;
                // Group IDs 2 and 3 are looked for in the current group list, and the two flags
                // are passed into the rebuilt hidden-field values.
                for (GroupModel entry : mCard.mGroups) {
                    if (2 == entry.mID) {
                        hasFavoritesGroup = true;
                    } else if (3 == entry.mID) {
                        hasUndoneGroup = true;
                    }
                }
                ArrayList<CardFieldModel> subList = mCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.HIDE_FIELD);
                // A card may have no hidden-field list. Each hidden field is parsed, rebuilt with
                // the current flags and written back.
                if (subList != null) {
                    for (CardFieldModel subEntry : subList) {
                        String value = SyncUtil.parserHideFieldInfo(subEntry.mValue);
                        subEntry.mValue = SyncUtil.getHideField(mCard, hasFavoritesGroup, hasUndoneGroup, value);
                        DBManager.mCard.updateField(subEntry);
                    }
                }

                // Broadcast the updated status.
                String[] arrID = {mCardID};
                Intent intent = new Intent();
                intent.setAction("com.zenvetia.update");
                // Listeners receive the ID under "card_modified". A failure to send is logged, and
                // the task still returns its result.
                intent.putExtra("card_modified", arrID);
                try {
                    mActivity.sendBroadcast(intent);
                } catch (Exception ex) {
                    PPLog.debugLog("20190402", ex.getMessage(), ex);
                }
            }
            return ret;
        }

        @Override
        protected void onPostExecute(Boolean aResult) {
            // The star icon is redrawn only after a successful change. The saved toast is shown
            // whenever the card still exists.
            if (aResult) {
                refreshFavoritesTag();
            }
            if (DBManager.mCard.queryCardExist(mCardID, 1)) {
                Toast.makeText(mActivity, R.string.Tip_Saved, Toast.LENGTH_LONG).show();
            }
            super.onPostExecute(aResult);
        }
    }
}
