/*
 * Displays one stored card as a page. In portrait an image header collapses into a toolbar as the
 * field list scrolls; in landscape the image sits beside the list. Buttons and a command sheet
 * cover favorites, notes, editing, export, social search and deletion. The layout is inflated once
 * the activity exists and is sized in initView only after a layout pass gives the root a nonzero
 * size. refreshCardImage must run after initView because the image load uses the sizes it stores.
 * Row view IDs pack list and entry indexes, which the click listeners unpack to reach fields in
 * mCard.
 */
package com.zenvetia.bcr.worldcard.interfaces.cardviewerpager.cardviewer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.api.services.model.SyncEntry;
import com.zenvetia.bcr.JNISDK;
import com.zenvetia.bcr.worldcard.activities.CardEditorActivity;
import com.zenvetia.bcr.worldcard.activities.CardViewerActivity;
import com.zenvetia.bcr.worldcard.activities.MainActivity;
import com.zenvetia.bcr.worldcard.activities.NoteActivity;
import com.zenvetia.bcr.worldcard.exchange.Contact_IO;
import com.zenvetia.bcr.worldcard.interfaces.cardeditor.CardEditorFragment;
import com.zenvetia.bcr.worldcard.interfaces.normals.sheets.TopSheet;
import com.zenvetia.bcr.worldcard.interfaces.setting.InfoDetailsAdapter;
import com.zenvetia.bcr.worldcard.managers.ActionManager;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.GroupManager;
import com.zenvetia.bcr.worldcard.managers.ImageManager;
import com.zenvetia.bcr.worldcard.managers.VersionManager;
import com.zenvetia.bcr.worldcard.managers.database.Card;
import com.zenvetia.bcr.worldcard.managers.database.Sync;
import com.zenvetia.bcr.worldcard.models.card.CardFieldModel;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.models.group.GroupModel;
import com.zenvetia.bcr.worldcard.outlook365.R;
import com.zenvetia.bcr.worldcard.utilities.AccountUtil;
import com.zenvetia.bcr.worldcard.utilities.DateTimeUtil;
import com.zenvetia.bcr.worldcard.utilities.FileUtil;
import com.zenvetia.ppbasicsupport.NetworkUtil;
import com.zenvetia.bcr.worldcard.utilities.ParserUtil;
import com.zenvetia.bcr.worldcard.utilities.RecordUtil;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;
import com.zenvetia.bcr.worldcard.utilities.SyncUtil;
import com.zenvetia.bcr.worldcard.utilities.WebDictUtil;
import com.zenvetia.cardviewer.CardCount;
import com.zenvetia.cardviewer.CardViewerMain;
import com.zenvetia.cardviewer.CardViewerPref;
import com.zenvetia.license.sdk.pp.PlusCardNumberResponse;
import com.zenvetia.license.sdk.pp.PlusNumberTask;
import com.zenvetia.ppbasicsupport.PPLog;
import com.zenvetia.tipsmanager.TipsManager;
import com.zenvetia.tipsmanager.TipsWindow;
import com.zenvetia.tipsmanager.enumlib.FocusRegionType;
import com.zenvetia.tipsmanager.targets.Target;
import com.zenvetia.tipsmanager.targets.ViewTarget;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import com.zenvetia.bcr.worldcard.defs.CardFieldDefs;

public class CardViewerFragment extends Fragment
{
	/**
	 * Message code that ExportAccountFragment sends after a successful export. When mExportHandler
	 * sees it, it stores arg1 as the card's raw contact ID.
	 */
	public static final int EXPORT_SUCCESS = 89839;
	/**
	 * Share of the display height given to the card image in portrait. With a 2000 px display the
	 * image area is 660 px tall.
	 */
	private static final float CARD_IMAGE_HEIGHT_RATIO = 0.33f;
	/**
	 * Scroll ratio at and above which the turn-over button and the translation language bar are
	 * hidden. With mRatio 0.5 both are GONE; with 0.49 they stay visible.
	 */
	private static final float CARD_IMAGE_SWITCH_RATIO = 0.5f;

	/**
	 * Multipliers that calcViewID uses to pack row positions into one view ID: list index times
	 * 1,000,000, entry index times 10,000, data index times 100, plus 1 for a value row. Entry and
	 * data indexes must stay below 100 to decode back unchanged, and a list index of 2147 or more
	 * can overflow int.
	 */
	private static final int INDEX_MULTIPLE_FIELDS_POSITION = 1000000;
	private static final int INDEX_MULTIPLE_FIELD_POSITION = 10000;
	private static final int INDEX_MULTIPLE_DATA_POSITION = 100;

	private static boolean mSyncRequired;
	/**
	 * Static flag checked in onResume before showTips. While it is true, onResume never starts the
	 * tips.
	 */
	private static boolean mDisableTips = true;

	/* Common, can be accessed outside. */
	public ScrollViewExt mScrollViewFieldList;

	/* Defined. */
	private static final String TAG = "CardViewerFragment";

	/* Context. */
	private Activity mActivity;
	/**
	 * Inflater saved in onCreateView. onActivityCreated and onConfigurationChanged inflate the
	 * page layout from it, and the rows and the top sheet reuse it.
	 */
	private LayoutInflater mLayoutInflater;

	/* Layout. */
	private FrameLayout mRootView;
	/**
	 * Frame that initLayout empties and refills with the image, list and toolbar containers,
	 * arranged according to orientation.
	 */
	private FrameLayout mContainer;

	private LinearLayout mContainerCardImage;
	private LinearLayout mContainerToolBar;
	private FrameLayout mMask;

	/* ToolBar. */
	private FrameLayout mToolBar;
	private FrameLayout mToolBarBackground;

	private RelativeLayout mToolBarButtons;

	private FrameLayout mButtonBack;
	private FrameLayout mButtonFavorites;
	private FrameLayout mButtonNote;
	private FrameLayout mButtonOther;
	private FrameLayout mButtonDuplicatedFavorites;
	private FrameLayout mButtonTurnOver;
	private ImageView mImageViewFavorites;
	private ImageView mImageViewFavoritesDuplicate;
	private TextView mSaveToSalesforceRecordTypeTitle;
	private TextView mSaveToSalesforceRecordTypeValue;
	/**
	 * Record type that createFieldListLayouts uses to decide which rows appear and how
	 * organization rows are written. It is re-read from the card on each rebuild.
	 */
	private String mRecordType = "";

	private FrameLayout mProfileName;
	/**
	 * Landscape-only frame that holds the profile name and the turn-over button at the top of the
	 * field list. It is null in portrait, where those views live in the toolbar.
	 */
	private FrameLayout mNameLandscapeFrame = null;

	private View mToolbarShadow;

	/*
	 * 欄位清單捲動量佔動畫可捲動範圍的比率，比率 0 代表完全展開名片圖，比率 1 代表工具列縮到最小高度
	 */
	private float mRatio = 0;

	/* Container (CardImage + FieldList). */
	private FrameLayout mGradientBackground;

	private FrameLayout mFrameLayoutCardImage;

	/* Card Image. */
	private ImageView mImageViewCardImage;

	/* Profile Picture. */
	private ImageView mImageViewProfile;

	/* Profile Name. */
	private LinearLayout mFrameName;
	private TextView mTextMainName;
	private TextView mTextMainPhoneticName;

	/* Field List. */
	private LinearLayout mCardFieldListLayout;

	/* Alert dialog */
	private AlertDialog mAlertDialogReReconizing;

	/* Card data & device state. */
	private String mCardID; // Should be empty string if not show a card.
	/**
	 * Page kind chosen in newInstance. 0 is editable and actionable, 3 is actionable only, and 1
	 * and 2 are neither. Kind 1 also runs translation and shows the language spinners.
	 */
	private int mType = 0;
	private int mPagePosition;
	private boolean mIsEditable;
	private boolean mIsActionable;
	private int mApVersion;

	// 翻譯名片用
	private Spinner mSrcLangSpinner;
	private Spinner mDestLangSpinner;
	private LinearLayout mLayoutLanguage;
	/**
	 * Spinner positions kept across rebuilds. onCreate sets them to -1 for type 1 pages so that
	 * initView picks the defaults: Auto for the source and the last entry for the target.
	 */
	private int mSrcLangPosition;
	private int mDestLangPosition;
	/**
	 * Source language tag passed to TranslateTask. It stays "auto" until the user picks a language
	 * in the source spinner.
	 */
	private String mSrcLang = "auto";
	/**
	 * Card loaded in onCreate. TranslateTask, SetFavoritesTask and RecognizeCardTask change this
	 * object in place, and the rows are rebuilt from it.
	 */
	private CardModel mCard;

	/* Card image. */
	private Bitmap mCardImageBitmap = null;
	/**
	 * Side that LoadCardImageTask loads. The turn-over button flips it, and onResume resets it to
	 * the front when no rear image is readable.
	 */
	private boolean mIsFrontImage = true;
	/**
	 * True until the first onResume layout pass has refreshed the image. Later resumes refresh
	 * directly.
	 */
	private boolean mIsInitImage;
	/**
	 * Incremented by each LoadCardImageTask. A task applies its bitmap only if its serial is still
	 * the latest, so after taps that issue serials 1, 2 and 3, only load 3 reaches the view.
	 */
	private int mCardImageLoadSerial = 0;

	/* Sizes. */
	private int DISPLAY_WIDTH;
	/**
	 * Root width and display height in pixels, measured in initView. Every header size is derived
	 * from them.
	 */
	private int DISPLAY_HEIGHT;
	private float CARD_IMAGE_WIDTH;
	private float CARD_IMAGE_HEIGHT;
	/**
	 * Toolbar height bounds. In portrait the toolbar shrinks from MAX (image height plus title
	 * height) to MIN as the list scrolls; in landscape both bounds equal MIN.
	 */
	private float TOOLBAR_HEIGHT_MAX;
	private float TOOLBAR_HEIGHT_MIN;
	private int STATUS_BAR_HEIGHT;

	/* OnGlobalLayoutListener. */
	private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener1 = null;
	/**
	 * Global-layout listeners that wait for a nonzero root size. Each removes itself after it
	 * acts, and onPause removes all three.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener2 = null;
	private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener3 = null;

	/* Top sheet. */
	private TopSheet mTopSheet;

	/**
	 * Tip-in-progress flag used when the host is not MainActivity. With MainActivity the
	 * activity's own mIsShowingTips flag is read and written instead.
	 */
	private boolean mIsShowingTips;

	/**
	 * Sets the card ID, page kind and pager position directly on the new instance, then derives
	 * mIsEditable and mIsActionable from the kind. Kinds outside 0 to 3 leave both false.
	 */
	public static synchronized CardViewerFragment newInstance(String aCardID, int aType, int aPagePosition)
	{
		CardViewerFragment f = new CardViewerFragment();
		f.mCardID = aCardID;
		f.mType = aType;
		f.mPagePosition = aPagePosition;

		switch (aType)
		{
			case 1:
			case 2:
				f.mIsEditable = false;
				f.mIsActionable = false;
				break;
			case 0:
				f.mIsEditable = true;
				f.mIsActionable = true;
				break;
			case 3:
				f.mIsEditable = false;
				f.mIsActionable = true;
				break;
			default:
				break;
		}

		return f;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);

		// Activity kept from attach and used throughout, including from the background tasks and
		// their callbacks.
		mActivity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Each new instance starts with no tips showing.
		mIsShowingTips = false;

		// Reads the full card from the database before any view exists. A null result, or a card
		// without a valid ID, makes initLayout and initView show the mask instead of card content.
		mCard = Card.queryCompletedCard(mActivity, mCardID);
		// On translation pages the spinner positions reset to -1 so initView applies its defaults.
		// Each name's mValue becomes the combined full name from mData 1 to 3, which the header
		// shows before any translation returns.
		if (mType == 1)
		{
			mSrcLangPosition = -1;
			mDestLangPosition = -1;
			if (mCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NAME).size() > 0)
			{
				for (CardFieldModel field : mCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NAME))
				{
					field.mValue = CardModelManager.getCombinedFullName(mActivity, field.mData[1], field.mData[2],
							field.mData[3]);
				}
			}
		}
	}

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Log.d(TAG, "onCreateView mPagePosition = " + mPagePosition + " this = " + this);

		mLayoutInflater = inflater;

		// Returns an empty frame. The real layout is inflated into it in onActivityCreated and
		// again on configuration changes, so the references found in initLayout are refreshed each
		// time.
		mRootView = new FrameLayout(mActivity);

		// Orientation stays locked from here until initView finishes, or until the tips end when
		// they are showing.
		lockOrientation();

		// Translation pages start translating at once, with source "auto" and a target mapped from
		// the default locale. The serial executor queues this run behind any earlier one.
		if (mType == 1)
		{
			String tgtLang = WebDictUtil.MappingLangForGoogle(Locale.getDefault().toString());
			final String[] params =
				{ mSrcLang, tgtLang };
			new TranslateTask().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, params);
		}

        return mRootView;
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// Replaces anything in the root with a freshly inflated layout. The inflater is null only
		// if onCreateView never ran.
		if (mLayoutInflater != null)
		{
			if (mRootView != null)
			{
				mRootView.removeAllViews();
			}
			View v = mLayoutInflater.inflate(R.layout.fragment_cardviewer, null);
			mRootView.addView(v);
		}

		// initLayout only finds views and arranges them. Sizes are set later in initView, once the
		// root has been measured.
		initLayout();

		mApVersion = VersionManager.getAppVersion(getContext());

		mIsInitImage = true;
		// Fires on every layout pass but acts only once the root has a nonzero width and height.
		// It then removes itself and posts the build, reposting until the fragment is added,
		// because initView calls getString and other methods that need an attached fragment.
		mGlobalLayoutListener2 = new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout()
			{
				if (mRootView.getHeight() > 0 && mRootView.getWidth() > 0)
			    {
				    // to unregister – remove the OnGlobalLayoutListener from the observed ViewTree
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
					{
						mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(mGlobalLayoutListener2);
					}
					else
					{
						mRootView.getViewTreeObserver().removeGlobalOnLayoutListener(mGlobalLayoutListener2);
					}

					mRootView.post(new Runnable()
					{
						@Override
						public void run()
						{
							if (isAdded())
							{
								initView();

								// Must follow initView, which stores the CARD_IMAGE_WIDTH and
								// CARD_IMAGE_HEIGHT used as the load size.
								refreshCardImage();
							}
							else
							{
								mRootView.post(this);
							}
						}
					});
			    }
			}
		};

		mRootView.getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener2);
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState)
	{
		super.onViewStateRestored(savedInstanceState);
	}

    @Override
    public void onResume()
    {
        super.onResume();

    	// The first resume waits for a laid-out root before loading the image and possibly showing
    	// tips. listener3 is created only while it is null, so repeated resumes before it fires do
    	// not stack new listeners.
    	if (mIsInitImage)
    	{
			if (mGlobalLayoutListener3 == null)
			{
				mGlobalLayoutListener3 = new ViewTreeObserver.OnGlobalLayoutListener()
				{
					@Override
					public void onGlobalLayout()
					{
						if (mRootView.getHeight() > 0)
						{
							// to unregister – remove the OnGlobalLayoutListener from the observed ViewTree
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
							{
								mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(mGlobalLayoutListener3);
							}
							else
							{
								mRootView.getViewTreeObserver().removeGlobalOnLayoutListener(mGlobalLayoutListener3);
							}

							refreshCardImage();

							// Later resumes take the direct branch below.
							mIsInitImage = false;

							if (mType == 0 && !(mActivity instanceof MainActivity) && !mDisableTips)
							{
								showTips();
							}
						}
					}
				};

				mRootView.getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener3);
			}
    	}
    	else
    	{
    		refreshCardImage();

			if (mType == 0 && !(mActivity instanceof MainActivity) && !mDisableTips)
			{
				showTips();
			}
    	}

		// 切換「正反面名片按鈕」按鈕曾被隱藏（當名片圖過小時），一定要主動還原
		if (mButtonTurnOver != null && FileUtil.isReadableFile(ImageManager.getCardImagePath(mCardID, false)))
		{
			// Restored only when a readable rear image exists, and hidden past the switch ratio,
			// the same way the scroll listener handles it.
			mButtonTurnOver.setVisibility((mRatio < CARD_IMAGE_SWITCH_RATIO) ? View.VISIBLE : View.GONE);
		}
		else
		{
			// Without a readable rear image the page falls back to showing the front side.
			mIsFrontImage = true;

			if (mButtonTurnOver != null)
			{
				mButtonTurnOver.setVisibility(View.GONE);
			}
		}

		// 切換「翻譯語言」按鈕曾被隱藏（當名片圖過小時），一定要主動還原
		if (mLayoutLanguage != null && mType == 1)
		{
			mLayoutLanguage.setVisibility((mRatio < CARD_IMAGE_SWITCH_RATIO) ? View.VISIBLE : View.GONE);
		}
    }

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		if (mAlertDialogReReconizing != null && mAlertDialogReReconizing.isShowing() && isFragmentAlive())
		{
			mAlertDialogReReconizing.dismiss();
		}

		// Follows the same rebuild path as onActivityCreated: lock orientation, re-inflate into
		// the root, rearrange, then wait for a measured root before sizing the header and loading
		// the image.
		lockOrientation();

		if (mRootView != null)
		{
			mRootView.removeAllViews();
		}

		if (mLayoutInflater != null)
		{
			View v = mLayoutInflater.inflate(R.layout.fragment_cardviewer, null);

			mRootView.addView(v);
		}

		initLayout();

		mGlobalLayoutListener1 = new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout()
			{
				if (mRootView.getHeight() > 0 && mRootView.getWidth() > 0)
			    {
				    // to unregister – remove the OnGlobalLayoutListener from the observed ViewTree
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
					{
						mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(mGlobalLayoutListener1);
					}
					else
					{
						mRootView.getViewTreeObserver().removeGlobalOnLayoutListener(mGlobalLayoutListener1);
					}

					mRootView.post(new Runnable()
					{
						@Override
						public void run()
						{
							if (isAdded())
							{
								initView();

								/*
								 * refreshCardImage() needs CARD_IMAGE_WIDTH and CARD_IMAGE_HEIGHT calculated inside initView(),
								 * so keep this calling order.
								 */
								refreshCardImage();
							}
							else
							{
								mRootView.post(this);
							}
						}
					});
			    }
			}
		};

		mRootView.getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener1);

		// 轉向時，更新 TopSheet 排列
		if (mTopSheet != null)
		{
			// The sheet is recreated with 3 columns in portrait or 6 in landscape. A sheet that
			// was open is dismissed first rather than left in the old arrangement.
			switch (newConfig.orientation)
			{
				case Configuration.ORIENTATION_PORTRAIT: // 直向
					if (mTopSheet.isShowing())
					{
						mTopSheet.dismiss();
					}

					createTopSheet(3);
					break;
				case Configuration.ORIENTATION_LANDSCAPE: // 橫向
					if (mTopSheet.isShowing())
					{
						mTopSheet.dismiss();
					}

					createTopSheet(6);
					break;
				default:
					break;
			}
		}
    }

	@Override
	public void onPause()
	{
		// Removes all three layout listeners so none of them fires after the page has paused.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
		{
			mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(mGlobalLayoutListener1);
			mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(mGlobalLayoutListener2);
			mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(mGlobalLayoutListener3);
		}
		else
		{
			mRootView.getViewTreeObserver().removeGlobalOnLayoutListener(mGlobalLayoutListener1);
			mRootView.getViewTreeObserver().removeGlobalOnLayoutListener(mGlobalLayoutListener2);
			mRootView.getViewTreeObserver().removeGlobalOnLayoutListener(mGlobalLayoutListener3);
		}

		super.onPause();
	}
    @Override
    public void onDestroyView()
    {
    	super.onDestroyView();

    	// Recycles the last image bitmap, then clears both image views so neither keeps a
    	// reference to it.
    	if (mCardImageBitmap != null && !mCardImageBitmap.isRecycled())
		{
			mCardImageBitmap.recycle();
			mCardImageBitmap = null;
		}

    	if (mImageViewProfile != null)
    		mImageViewProfile.setImageBitmap(null);

    	if (mImageViewCardImage != null)
    		mImageViewCardImage.setImageBitmap(null);
    }

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
	
	/**************************************************************************************************
     *
     * Self define methods.
     *
     **************************************************************************************************/

	/**
	 * 這個判別方法需在更新 UI 前一定要呼叫的方法！
	 */
	private boolean isFragmentAlive()
	{
		// True only while the activity exists and is not finishing, and the fragment is added, not
		// being removed and not detached. Tasks check it before touching views.
		return mActivity != null && !mActivity.isFinishing() && isAdded() && !isRemoving() && !isDetached();
	}

	private void lockOrientation()
	{
		// MainActivity handles its own lock. Other hosts are pinned to the sensor variant of the
		// current orientation, so the screen can still flip between the two portrait (or two
		// landscape) directions but not switch between portrait and landscape.
		if (mActivity instanceof MainActivity)
		{
			((MainActivity) mActivity).lockOrientation();
		}
		else
		{
			if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			{
				mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			}
			else
			{
				mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			}
		}
	}

	/**
	 * Finds every view in the freshly inflated layout and sets initial visibilities. It then
	 * detaches the image, list and toolbar containers and re-adds them: stacked in one frame in
	 * portrait, or in landscape with the toolbar above a row of image and list. It must run after
	 * each inflation because older references belong to the discarded layout.
	 */
	public void initLayout()
	{
		if (mRootView != null)
		{
			/* Container. */
			mContainer = (FrameLayout) mRootView.findViewById(R.id.frameLayout_Container);
			mContainerCardImage = (LinearLayout) mRootView.findViewById(R.id.container_CardImage);
			mScrollViewFieldList = (ScrollViewExt) mRootView.findViewById(R.id.scrollView_FieldList);
			mContainerToolBar = (LinearLayout) mRootView.findViewById(R.id.container_ToolBar);
			mMask = (FrameLayout) mRootView.findViewById(R.id.frameLayout_Mask);
			if (mMask != null)
			{
				// The mask shows whenever there is no loaded card with a valid ID.
				if (mCard != null && StringUtil.isValid(mCard.mID))
					mMask.setVisibility(View.GONE);
				else
					mMask.setVisibility(View.VISIBLE);
			}

			/* Tool bar. */
			mToolBar = (FrameLayout) mRootView.findViewById(R.id.frameLayout_ToolBar);
			mToolBarBackground = (FrameLayout) mRootView.findViewById(R.id.frameLayout_ToolBarBackground);
			mToolBarButtons = (RelativeLayout) mRootView.findViewById(R.id.relativeLayout_ToolBarButtons);

			/* Profile name. */
			mProfileName = (FrameLayout) mRootView.findViewById(R.id.frameLayout_ProfileName);

			/* Toolbar shadow */
			mToolbarShadow = mRootView.findViewById(R.id.view_ToolbarShadow);

			/* Gradient background. */
			mGradientBackground = (FrameLayout) mRootView.findViewById(R.id.background_Gradient);

			/* Container (CardImage + FieldList). */
			mFrameLayoutCardImage = (FrameLayout) mRootView.findViewById(R.id.frameLayout_CardImage);

			/* Profile Picture. */
			mImageViewProfile = (ImageView) mRootView.findViewById(R.id.imageView_Profile);

			/* Profile Name. */
			mFrameName = (LinearLayout) mRootView.findViewById(R.id.linearLayout_Name);
			mTextMainName = (TextView) mRootView.findViewById(R.id.textView_Name);
			mTextMainPhoneticName = (TextView) mRootView.findViewById(R.id.textView_PhoneticName);

			/* Field List. */
			mCardFieldListLayout = (LinearLayout) mRootView.findViewById(R.id.linearLayout_FieldList);

			/* Back button. */
			mButtonBack = (FrameLayout) mRootView.findViewById(R.id.frameLayout_BackButton);

			// Back is shown only inside CardViewerActivity. Otherwise it is INVISIBLE rather than
			// GONE, so it still takes up its space in the toolbar.
			if (mActivity instanceof CardViewerActivity && mCard != null)
				mButtonBack.setVisibility(View.VISIBLE);
			else
				mButtonBack.setVisibility(View.INVISIBLE);

			/* Favorites button. */
			mImageViewFavorites = (ImageView) mRootView.findViewById(R.id.imageView_FavoritesButton);
			mButtonFavorites = (FrameLayout) mRootView.findViewById(R.id.frameLayout_FavoritesButton);

			if ((mIsEditable || mIsActionable) && mCard != null)
				mButtonFavorites.setVisibility(View.VISIBLE);
			else
				mButtonFavorites.setVisibility(View.GONE);

			mButtonFavorites.setVisibility(View.GONE);

			/* 複製用「收藏按鈕」 */
			mImageViewFavoritesDuplicate = (ImageView) mRootView.findViewById(R.id.imageView_duplicated_FavoritesButton);
			mButtonDuplicatedFavorites = (FrameLayout) mRootView.findViewById(R.id.frameLayout_duplicated_FavoritesButton);

			// The duplicate favorites button shows only on pages that are neither editable nor
			// actionable and have a card. initView makes it non-clickable, so there it only
			// displays state.
			if ((mIsEditable || mIsActionable) || mCard == null)
				mButtonDuplicatedFavorites.setVisibility(View.GONE);
			else
				mButtonDuplicatedFavorites.setVisibility(View.VISIBLE);

			/* Note button. */
			mButtonNote = (FrameLayout) mRootView.findViewById(R.id.frameLayout_NoteButton);

			if (mIsEditable && mCard != null)
				mButtonNote.setVisibility(View.VISIBLE);
			else
				mButtonNote.setVisibility(View.GONE);

			/* Other button. */
			mButtonOther = (FrameLayout) mRootView.findViewById(R.id.frameLayout_OtherButton);

			if (mIsEditable && mCard != null)
				mButtonOther.setVisibility(View.VISIBLE);
			else
				mButtonOther.setVisibility(View.GONE);

			/* Turn over button. */
			mButtonTurnOver = (FrameLayout) mRootView.findViewById(R.id.frameLayout_TurnOverButton);

			/* Translation language spinners. */
			mLayoutLanguage = (LinearLayout) mRootView.findViewById(R.id.frameLayout_LangSpinner);
			mSrcLangSpinner = (Spinner) mRootView.findViewById(R.id.src_lang_spinner);
			mDestLangSpinner = (Spinner) mRootView.findViewById(R.id.dest_lang_spinner);

			if (mType == 1)
			{
				mLayoutLanguage.setVisibility(View.VISIBLE);
				mSrcLangSpinner.setVisibility(View.VISIBLE);
				mDestLangSpinner.setVisibility(View.VISIBLE);
			}
			else
			{
				mLayoutLanguage.setVisibility(View.GONE);
				mSrcLangSpinner.setVisibility(View.GONE);
				mDestLangSpinner.setVisibility(View.GONE);
			}

			/* Card image. */
			mImageViewCardImage = (ImageView) mRootView.findViewById(R.id.imageView_CardImage);

			VersionManager.getAppVersion(getContext());

			// Emptying both parents detaches the child containers so they can be re-added, because
			// a view still attached to a parent cannot be added to another.
			mContainer.removeAllViews();
			mToolBar.removeAllViews();

			// For orientations other than portrait and landscape, nothing is re-added.
			int orientation = mActivity.getResources().getConfiguration().orientation;
			if ((orientation == Configuration.ORIENTATION_PORTRAIT))
			{
				// Detach views from parent and put them back again...
				mContainer.addView(mContainerCardImage);
				mContainer.addView(mScrollViewFieldList);

				mContainer.addView(mContainerToolBar);

				mToolBar.addView(mToolBarBackground);
				mToolBar.addView(mToolBarButtons);
				mToolBar.addView(mProfileName);
				mToolBar.addView(mButtonTurnOver);

			}
			else if ((orientation == Configuration.ORIENTATION_LANDSCAPE))
			{
				LinearLayout linearLayout = new LinearLayout(mActivity);
				linearLayout.setOrientation(LinearLayout.VERTICAL);
				LinearLayout linearLayout2 = new LinearLayout(mActivity);
				linearLayout2.setOrientation(LinearLayout.HORIZONTAL);

				// Once added to a LinearLayout, the children carry LinearLayout.LayoutParams,
				// which the casts below rely on. Weights 2 and 3 split the row's spare width
				// between the image and the list.
				linearLayout2.addView(mContainerCardImage);
				linearLayout2.addView(mScrollViewFieldList);

				ViewGroup.LayoutParams lp1 = mContainerCardImage.getLayoutParams();
				LinearLayout.LayoutParams l1 = (LinearLayout.LayoutParams) lp1;
				l1.weight = 2.0f;
				mContainerCardImage.setLayoutParams(l1);

				ViewGroup.LayoutParams lp2 = mScrollViewFieldList.getLayoutParams();
				LinearLayout.LayoutParams l2 = (LinearLayout.LayoutParams) lp2;
				l2.weight = 3.0f;
				mScrollViewFieldList.setLayoutParams(l2);

				linearLayout.addView(mContainerToolBar);
				linearLayout.addView(linearLayout2);

				mContainer.addView(linearLayout);

				// In landscape the profile name and turn-over button are not put back into the
				// toolbar; createFieldListLayouts places them at the top of the list instead.
				mToolBar.addView(mToolBarBackground);
				mToolBar.addView(mToolBarButtons);
			}
		}
	}
	
	/**
	 * Sizes the header from the measured root and display, then wires the buttons, scroll
	 * animation, rows, top sheet and translation spinners. It finally unlocks orientation unless
	 * tips are showing. When no valid card is loaded it returns early with only the mask visible.
	 */
	private void initView()
	{
		if (mRootView != null)
		{
			final int orientation = mActivity.getResources().getConfiguration().orientation;

			if ((orientation == Configuration.ORIENTATION_PORTRAIT))
			{
				mGradientBackground.setVisibility(View.VISIBLE);
			}
			else
			{
				mGradientBackground.setVisibility(View.INVISIBLE);
			}

			if (mMask != null)
			{
				if (mCard != null && StringUtil.isValid(mCard.mID))
				{
					mMask.setVisibility(View.GONE);

					// In landscape the card image itself opens the full image viewer. In portrait
					// the whole toolbar does, wired further below.
					if (mIsEditable && StringUtil.isValid(mCardID))
					{
						if ((orientation == Configuration.ORIENTATION_LANDSCAPE))
						{
							mImageViewCardImage.setOnClickListener(mImageClickListener);
						}
					}
				}
				else
				{
					mMask.setVisibility(View.VISIBLE);

					// The early return still releases the orientation lock taken while building,
					// unless tips hold it.
					if (mActivity instanceof MainActivity)
					{
						if (!((MainActivity) mActivity).mIsShowingTips)
						{
							unlockOrientation();
						}
					}
					else
					{
						if (!mIsShowingTips)
						{
							unlockOrientation();
						}
					}
					return;
				}
			}

			/* Calculate dimension. */
			DISPLAY_WIDTH = mRootView.getWidth();
			// The width comes from the laid-out root, but the height comes from display metrics
			// rather than the root. That is why the landscape formula subtracts the toolbar and
			// status bar heights.
			DISPLAY_HEIGHT = mActivity.getResources().getDisplayMetrics().heightPixels;
			STATUS_BAR_HEIGHT = getStatusBarHeight();

			// 設定工具列高度
			TOOLBAR_HEIGHT_MIN = mActivity.getResources().getDimension(com.zenvetia.license.sdk.R.dimen.height_toolbar);
			
			PPLog.debugLog("DevDebug20210923", "STATUS_BAR_HEIGHT = " + STATUS_BAR_HEIGHT + ", DISPLAY_HEIGHT = " + DISPLAY_HEIGHT + ", TOOLBAR_HEIGHT_MIN = " + TOOLBAR_HEIGHT_MIN);

			// 計算名片圖區域高度
			if ((orientation == Configuration.ORIENTATION_PORTRAIT))
			{
				// Portrait example: a 1080 px root and a 2000 px display give a 1080 x 660 image
				// area. Landscape example: a 2000 px root, 1080 px display height, 150 px toolbar
				// and 60 px status bar give 1000 x 870.
				CARD_IMAGE_WIDTH = DISPLAY_WIDTH;
				CARD_IMAGE_HEIGHT = DISPLAY_HEIGHT * CARD_IMAGE_HEIGHT_RATIO;
			}
			else
			{
				CARD_IMAGE_WIDTH = DISPLAY_WIDTH / 2;
				CARD_IMAGE_HEIGHT = DISPLAY_HEIGHT - TOOLBAR_HEIGHT_MIN - STATUS_BAR_HEIGHT;
			}
			
			PPLog.debugLog("DevDebug20210923", "CARD_IMAGE_HEIGHT = " + CARD_IMAGE_HEIGHT);
			
			mImageViewCardImage.getLayoutParams().height = (int) CARD_IMAGE_HEIGHT;
			mImageViewCardImage.requestLayout();

			float TITLE_HEIGHT = mActivity.getResources().getDimension(R.dimen.height_cardviewer_title);

			// In portrait the toolbar starts as tall as the image plus the title strip and shrinks
			// on scroll. In landscape it stays at its minimum.
			if ((orientation == Configuration.ORIENTATION_PORTRAIT))
			{
				TOOLBAR_HEIGHT_MAX = CARD_IMAGE_HEIGHT + TITLE_HEIGHT;
			}
			else
			{
				TOOLBAR_HEIGHT_MAX = TOOLBAR_HEIGHT_MIN;
			}
			
			PPLog.debugLog("DevDebug20210923", "TITLE_HEIGHT = " + TITLE_HEIGHT);
			
			mToolBar.getLayoutParams().height = (int) TOOLBAR_HEIGHT_MAX;

			if (mIsEditable && StringUtil.isValid(mCardID))
			{
				if ((orientation == Configuration.ORIENTATION_PORTRAIT))
				{
					mToolBar.setOnClickListener(mImageClickListener);
				}
			}

			mToolBar.requestLayout();

			// In portrait the toolbar background starts transparent and fades in with the scroll
			// ratio. In landscape it is opaque from the start.
			if ((orientation == Configuration.ORIENTATION_PORTRAIT))
			{
				mToolBarBackground.setAlpha(0);
			}
			else
			{
				mToolBarBackground.setAlpha(1.0f);
			}

			mToolBarBackground.getLayoutParams().height = (int) TOOLBAR_HEIGHT_MAX;
			mToolBarBackground.requestLayout();

			if (mCard != null && mSaveToSalesforceRecordTypeTitle != null && mSaveToSalesforceRecordTypeValue != null)
			{
				ArrayList<CardFieldModel> recordTypeFieldList;
				recordTypeFieldList = mCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.RECORDTYPE);
				if (recordTypeFieldList != null && recordTypeFieldList.size() > 0)
				{
					mRecordType = recordTypeFieldList.get(0).mValue;
					mSaveToSalesforceRecordTypeTitle.setText(getString(R.string.Com_Save_ToGroup));
					mSaveToSalesforceRecordTypeValue.setText(mRecordType);
				}
				else
				{
					PPLog.debugLog("DevDebug", "mCard.SalesforceRecordType should be not null or empty here!");
					mSaveToSalesforceRecordTypeTitle.setText(getString(R.string.Com_Save_ToGroup));
					// Reset mRecordType and mSaveToSalesforceRecordTypeValue to empty strings, otherwise they keep the
					// value of the previous card.
					mRecordType = "";
					mSaveToSalesforceRecordTypeValue.setText("");
				}
			}
			else
			{
				PPLog.debugLog("DevDebug", "mCard should be not null here!");
			}

			// In portrait the shadow appears only when the scroll listener finds the background
			// fully opaque.
			if ((orientation == Configuration.ORIENTATION_PORTRAIT))
			{
				mToolbarShadow.setVisibility(View.INVISIBLE);
			}
			else
			{
				mToolbarShadow.setVisibility(View.VISIBLE);
			}

			// In portrait this frame heads the field list. It is as tall as the expanded toolbar,
			// so the first row starts just below the header.
			mFrameLayoutCardImage.getLayoutParams().height = (int) TOOLBAR_HEIGHT_MAX;

			// 計算大頭貼範圍
			final float PROFILE_WIDTH = mActivity.getResources().getDimension(R.dimen.width_cardviewer_profile);
			final float PROFILE_HEIGHT = mActivity.getResources().getDimension(R.dimen.height_cardviewer_profile);
			// A missing profile image falls back to a built-in placeholder.
			Bitmap bitmap = ImageManager.loadProfileImageForLayout(mCardID, (int) mActivity.getResources().getDimension(R.dimen.width_cardviewer_profile),
					(int) mActivity.getResources().getDimension(R.dimen.height_cardviewer_profile));

			if (bitmap == null)
			{
				mImageViewProfile.setImageResource(R.drawable.ic_no_profile_viewer);
			}
			else
			{
				mImageViewProfile.setImageBitmap(bitmap);
			}

			// Worked example: with a 1080 px image width, a 200 px profile area and 8 dp at
			// density 3 (24 px), the name area starts 856 px wide. With four 150 px toolbar button
			// areas it narrows to 480 px when collapsed.
			final float NAME_WIDTH_MAX =
					CARD_IMAGE_WIDTH - mActivity.getResources().getDimension(R.dimen.width_cardviewer_profile_area)
							- ImageManager.convertDpToPixel(8, mActivity);
			
			// 工具列縮到最小時，姓名區寬度扣掉四顆工具列按鈕的寬度
			final float NAME_WIDTH_MIN =
					CARD_IMAGE_WIDTH - (mActivity.getResources().getDimension(R.dimen.width_toolbar_button_area))
							* 4;
			
			mFrameName.getLayoutParams().width = (int) NAME_WIDTH_MAX;
			ViewGroup.MarginLayoutParams nameMarginlayoutParams = (ViewGroup.MarginLayoutParams) mFrameName.getLayoutParams();
			nameMarginlayoutParams.setMargins((int) (mActivity.getResources().getDimension(R.dimen.width_cardviewer_profile_area)), 0, 0, 0);
			mFrameName.setLayoutParams(nameMarginlayoutParams);

			if (mIsEditable || mIsActionable)
			{
				// 長壓姓名區域可複製姓名及外文姓名
				if (mCard != null)
				{
					// A long press copies the name and, on a new line, the phonetic name; when the
					// name is empty only the phonetic text is copied. The casts assume the name
					// frame's first two children are TextViews.
					mFrameName.setOnLongClickListener(new View.OnLongClickListener()
					{
						@Override
						public boolean onLongClick(View view)
						{
							final LinearLayout linearLayout = (LinearLayout) view;
							final View textViewName = linearLayout.getChildAt(0);
							final View textViewSubName = linearLayout.getChildAt(1);

							String name = ((TextView) textViewName).getText().toString();
							String cardFieldValueString = (StringUtil.isValid(name) ? name + System.getProperty("line.separator") : name)
									+ ((TextView) textViewSubName).getText().toString();

							final ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
							ClipData clip = ClipData.newPlainText(CardModelManager.getCardFieldTypeString(mActivity, 1),
									cardFieldValueString);

							clipboard.setPrimaryClip(clip);
							Toast.makeText(mActivity, mActivity.getResources().getString(R.string.Tip_TextCopiedToClipboard), Toast.LENGTH_LONG).show();

							return true;
						}
					});
				}
			}

			// 初始化姓名文字大小
			mTextMainName.setTextSize(20f);
			// Both name sizes reset to 20. Scrolling then scales the phonetic line down with
			// mRatio.
			mTextMainPhoneticName.setTextSize(20f);


			mFrameName.setVisibility(View.VISIBLE);

			int navigationBarHeight = getNavigationBarHeight(getActivity());

			PPLog.debugLog("DevDebug20210923", "導覽列的高度 = " + navigationBarHeight);
			
			// 動畫最大距離 = 名片圖高 + 標題列高 - 工具列高
			final float ANIMATION_HEIGHT_MAX = CARD_IMAGE_HEIGHT + TITLE_HEIGHT - TOOLBAR_HEIGHT_MIN;

			// Rebuilding scrolls back to the top, so the header starts fully expanded.
			mScrollViewFieldList.smoothScrollTo(0, 0);
			mScrollViewFieldList.setHorizontalScrollBarEnabled(false);
			mScrollViewFieldList.setScrollViewListener(new ScrollViewExt.ScrollViewListener()
			{
				@Override
				public void onScrollChanged(ScrollViewExt scrollView, int x, int scrollY, int oldX, int oldY)
				{
					PPLog.debugLog("DevDebug20210923", "最大的可以捲動量 : " + scrollView.getMaxScrollAmount());
					
					// 捲動名片圖（僅直幅）
					if ((orientation == Configuration.ORIENTATION_PORTRAIT))
					{
						final FrameLayout.MarginLayoutParams mlp = (FrameLayout.MarginLayoutParams) mImageViewCardImage.getLayoutParams();
						// Parallax effect: the image moves up at 0.3 of the scroll distance, for
						// example 90 px after a 300 px scroll.
						mlp.setMargins(0, (int) (-scrollY * 0.3), 0, 0);
						mImageViewCardImage.setLayoutParams(mlp);

						PPLog.debugLog("DevDebug20210923", "scrollChanged: x = " + x + ", y = " + scrollY + "; oldx = " + oldX + ", oldy = " + oldY);

						// The toolbar shrinks one pixel per scrolled pixel down to its minimum.
						// With MAX 760 and MIN 150, a scroll of 305 gives 455 and any scroll past
						// 610 gives 150.
						mToolBar.getLayoutParams().height = (int) Math.max(TOOLBAR_HEIGHT_MIN, TOOLBAR_HEIGHT_MAX - scrollY);
						mToolBarBackground.getLayoutParams().height = (int) Math.max(TOOLBAR_HEIGHT_MIN, TOOLBAR_HEIGHT_MAX - scrollY);

						PPLog.debugLog("DevDebug20210923", "scrollChanged: ANIMATION_HEIGHT_MAX = " + ANIMATION_HEIGHT_MAX
								+ ", mToolBar.height = " + mToolBar.getLayoutParams().height + ", mToolBarBackground.height = "
								+ mToolBarBackground.getLayoutParams().height);

						// 已經捲動的範圍佔可捲動範圍的比例
						mRatio = Math.min(ANIMATION_HEIGHT_MAX - 0, scrollY) / (ANIMATION_HEIGHT_MAX - 0);

						// Ratio example: with image 660, title 100 and toolbar minimum 150, the
						// range is 610 px. A scroll of 305 gives 0.5, and anything past 610 is
						// capped at 1. The background alpha follows the ratio directly.
						mToolBarBackground.setAlpha(mRatio);
						// The shadow shows only at exactly full opacity, which is reached once the
						// scroll covers the whole animation range.
						mToolbarShadow.setVisibility((mToolBarBackground.getAlpha() == 1.0f ? View.VISIBLE : View.INVISIBLE));

						// The phonetic line shrinks from 20 to 10 at ratio 0.5 and to 0 when fully
						// collapsed.
						mTextMainPhoneticName.setTextSize((1.0f - mRatio) * 20f);

						PPLog.debugLog("DevDebug20210923", "ratio = " + mRatio);

						// 隨捲動縮小大頭貼
						mImageViewProfile.getLayoutParams().width = (int) (PROFILE_WIDTH * (1.0f - mRatio));
						mImageViewProfile.getLayoutParams().height = (int) (PROFILE_HEIGHT * (1.0f - mRatio));
						mImageViewProfile.requestLayout();

						PPLog.debugLog("DevDebug20210923", "個人大頭貼區域的寬 : " + mImageViewProfile.getLayoutParams().width + ", 高 = " + mImageViewProfile.getLayoutParams().height);

						if (mButtonTurnOver != null && FileUtil.isReadableFile(ImageManager.getCardImagePath(mCardID, false)))
						{
							mButtonTurnOver.setVisibility((mRatio < CARD_IMAGE_SWITCH_RATIO) ? View.VISIBLE : View.GONE);
						}

						if (mLayoutLanguage != null && mType == 1)
						{
							mLayoutLanguage.setVisibility((mRatio < CARD_IMAGE_SWITCH_RATIO) ? View.VISIBLE : View.GONE);
						}

						// 隨捲動縮窄姓名區域，並讓它避開縮小後的大頭貼
						mFrameName.getLayoutParams().width = (int) (NAME_WIDTH_MAX - (NAME_WIDTH_MAX - NAME_WIDTH_MIN) * mRatio);
						final FrameLayout.MarginLayoutParams nameMarginlpWillSwitch = (FrameLayout.MarginLayoutParams) mFrameName.getLayoutParams();
						float orientationPaddingSwitchPixel = Math.max(ImageManager.convertDpToPixel(48, mActivity), mImageViewProfile.getLayoutParams().width
											+ ImageManager.convertDpToPixel(16, mActivity) * 2);
						nameMarginlpWillSwitch.setMargins((int) (orientationPaddingSwitchPixel), 0, 0, 0);
						mFrameName.setLayoutParams(nameMarginlpWillSwitch);

						PPLog.debugLog("DevDebug20210923", "個人姓名區域的寬 : " + mFrameName.getLayoutParams().width + ", 高 = " + mFrameName.getLayoutParams().height);
					}
				}
			});

			/* Add field list item layouts. */
			createFieldListLayouts();

			/* Set back button. */
			if (mActivity instanceof CardViewerActivity && mCard != null)
				mButtonBack.setVisibility(View.VISIBLE);
			else
				mButtonBack.setVisibility(View.INVISIBLE);

			// Closes the hosting activity with RESULT_OK.
			mButtonBack.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					mActivity.setResult(Activity.RESULT_OK);
					mActivity.finish();
				}
			});

			/* Set favorites button. */
			if ((mIsEditable || mIsActionable) && mCard != null)
			{
				mButtonFavorites.setVisibility(View.VISIBLE);

				// Pages that are actionable but not editable have no note or other button, so
				// favorites is aligned to the parent's end.
				if (!mIsEditable && mIsActionable)
				{
					RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) mButtonFavorites.getLayoutParams();
					rlp.addRule(RelativeLayout.ALIGN_PARENT_END);
					mButtonFavorites.setLayoutParams(rlp);
				}
			}
			else
			{
				mButtonFavorites.setVisibility(View.GONE);
			}

			mButtonFavorites.setVisibility(View.GONE);

			// Passes the current favorite state. The task removes the card from favorites when
			// that state is true and adds it otherwise, and does nothing if the card no longer
			// exists.
			mButtonFavorites.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (Card.queryCardExist(mCardID, 1))
					{
						new SetFavoritesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, CardModelManager.isFavorite(mCard.mGroups));
					}
				}
			});

			/* 複製用「收藏按鈕」 */
			if ((mIsEditable || mIsActionable) || mCard == null)
				mButtonDuplicatedFavorites.setVisibility(View.GONE);
			else
				mButtonDuplicatedFavorites.setVisibility(View.VISIBLE);
			mButtonDuplicatedFavorites.setClickable(false);

			// Icons reflect mCard.mGroups as currently loaded.
			refreshFavoritesTag();
			
			/* Set note button. */
			if (mIsEditable && mCard != null)
			{
				mButtonNote.setVisibility(View.VISIBLE);

				View.OnClickListener buttonNoteOnClickListener = new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// The note editor is started through the activity, so its result goes to
						// the activity's onActivityResult, not to this fragment.
						if (Card.queryCardExist(mCardID, 1))
						{
							Intent intent = new Intent(mActivity, NoteActivity.class);
							intent.putExtra("edit_mode", 0);
							intent.putExtra("card_id", mCardID);
							mActivity.startActivityForResult(intent, NoteActivity.REQUEST_CODE_NOTE);
						}
					}
				};

				mButtonNote.setOnClickListener(buttonNoteOnClickListener);
			}
			else
			{
				mButtonNote.setVisibility(View.GONE);
			}

			// The sheet's column count follows orientation, and each call replaces any earlier
			// sheet.
			switch (orientation)
			{
				case Configuration.ORIENTATION_PORTRAIT:
					createTopSheet(3);
					break;
				case Configuration.ORIENTATION_LANDSCAPE:
					createTopSheet(6);
					break;
				default:
					break;
			}

			/* Set other button. Top sheet is on click listener for other button! */
			if (mIsEditable && mCard != null)
			{
				mButtonOther.setVisibility(View.VISIBLE);

				View.OnClickListener buttonOtherOnClickListener = new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						// Opens the command sheet anchored to the toolbar.
						mTopSheet.show(mToolBar, 0);
					}
				};

				mButtonOther.setOnClickListener(buttonOtherOnClickListener);
			}
			else
			{
				mButtonOther.setVisibility(View.GONE);
			}

			// The button appears only when a rear image file is readable. If the card has been
			// deleted meanwhile, a tap hides the button instead of flipping.
			if (FileUtil.isReadableFile(ImageManager.getCardImagePath(mCardID, false)))
			{
				mButtonTurnOver.setVisibility(View.VISIBLE);
			}

			mButtonTurnOver.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (Card.queryCardExist(mCardID, 1))
					{
						mIsFrontImage = !mIsFrontImage;

						refreshCardImage();
					}
					else
					{
						mButtonTurnOver.setVisibility(View.INVISIBLE);
					}
				}
			});

			/* 翻譯檢視頁面不顯示收藏、更多命令及備註按鈕 */
			if (mType == 1)
			{
				mButtonDuplicatedFavorites.setVisibility(View.GONE);

				mButtonFavorites.setVisibility(View.GONE);

				mButtonOther.setVisibility(View.GONE);

				mButtonNote.setVisibility(View.GONE);
			}

			/*
			 * 翻譯語言選單
			 */
			if (mLayoutLanguage != null)
			{
				if (mType == 1)
				{
					mLayoutLanguage.setVisibility(View.VISIBLE);

					// create the adapter for source language
					ArrayList<Integer> resIDArray = CardModelManager.getRecognitionLanguageResIDsFromLanguageKernelIDs(
							CardModelManager.getRecognitionLanguageKernelIDsFromAppVersion(mActivity));
					// Source entries are the recognition languages for this app version, with Auto
					// inserted at index 0, so spinner position p maps to kernel ID index p - 1.
					ArrayList<String> langArray = new ArrayList<String>();
					for (int resID : resIDArray)
					{
						langArray.add(mActivity.getResources().getString(resID));
					}
					langArray.add(0, mActivity.getResources().getString(R.string.Com_translate_lang_auto));

					// default source language is "Auto"
					if (mSrcLangPosition == -1)
						mSrcLangPosition = 0;
					ArrayAdapter<String> srcAdapter = new ArrayAdapter<String>(mActivity, R.layout.item_spinner_translation_lang, langArray);
					mSrcLangSpinner.setAdapter(srcAdapter);
					mSrcLangSpinner.setSelection(mSrcLangPosition);
					// The spinner's first child, the item view on screen, exists only after
					// layout, so its styling and the selection listener are set up in a posted
					// runnable.
					mSrcLangSpinner.post(new Runnable()
					{
						@Override
						public void run()
						{
							TextView view = (TextView) mSrcLangSpinner.getChildAt(0);
							if (view != null)
							{
								view.setBackgroundColor(Color.TRANSPARENT);
								view.setTextColor(Color.WHITE);
							}

							mSrcLangSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
							{
								@Override
								public void onItemSelected(AdapterView<?> parent, android.view.View view, int position, long id)
								{
									// Rebuilds the ID list with a sentinel at index 0 to line up
									// with Auto, then maps the chosen ID to a service tag, using
									// one mapping for zh-CN locales and another otherwise. It
									// starts a new translation with a target mapped from the
									// default locale.
									mSrcLangPosition = position;

									parent.getChildAt(0).setBackgroundColor(Color.TRANSPARENT);
									((TextView) parent.getChildAt(0)).setTextColor(Color.WHITE);

									Locale locale = Locale.getDefault();
									boolean isZH = locale.getLanguage().equals("zh") && locale.getCountry().equalsIgnoreCase("CN");

									// The first item is "Auto".
									ArrayList<Byte> lid = CardModelManager.getRecognitionLanguageKernelIDsFromAppVersion(mActivity);
									lid.add(0, (byte) 0xFF);
									Byte lang = lid.get(position);
									
									if (lang.byteValue() == (byte) 0xFF)
									{
										mSrcLang = "auto";
									}
									else
									{
										if (!isZH)
										{
											mSrcLang = WebDictUtil.queryLangByGoogle(lang);
										}
										else
										{
											mSrcLang = WebDictUtil.queryLangByBaidu(lang);
										}

									}

									String tgtLang = WebDictUtil.MappingLangForGoogle(Locale.getDefault().toString());
									final String[] params =
										{ mSrcLang, tgtLang };
									new TranslateTask().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, params);
								}

								@Override
								public void onNothingSelected(AdapterView<?> arg0)
								{

								}
							});
						}
					});

					// create the adapter for destination language
					Locale locale = Locale.getDefault();
					boolean isZH = locale.getLanguage().equals("zh") && locale.getCountry().equalsIgnoreCase("CN");
					final ArrayList<String> toLangIDArray = new ArrayList<String>();
					final ArrayList<String> toLangArray = new ArrayList<String>();

					// English is always the first destination language
					toLangIDArray.add("en");
					toLangArray.add(mActivity.getResources().getString(R.string.Lang_EN));

					// The system language is added as second destination language
					String tgtLang = WebDictUtil.MappingLangForGoogle(Locale.getDefault().toString());
					// A second target is added only when the locale does not map to English and a
					// name resource with an ID above 0 and non-empty text exists. Names and tags
					// are appended together, so both lists keep the same positions.
					if (!tgtLang.equalsIgnoreCase("en"))
					{
						int tgtLocal;
						if (!isZH)
						{
							tgtLocal = WebDictUtil.queryLangResourceIDByGoogle(tgtLang);
						}
						else
						{
							tgtLocal = WebDictUtil.queryLangResourceIDByBaidu(tgtLang);
						}

						if (tgtLocal > 0)
						{
							String local = mActivity.getResources().getString(tgtLocal);
							if (local != null && local.length() > 0)
							{
								toLangArray.add(local);
								toLangIDArray.add(tgtLang);
							}
						}
					}

					// default destination language is the last one
					if (mDestLangPosition == -1)
					{
						// With two entries the default target is index 1, the locale language;
						// with only English it is index 0.
						mDestLangPosition = toLangArray.size() - 1;
					}
					ArrayAdapter<String> trgAdapter = new ArrayAdapter<String>(mActivity, R.layout.item_spinner_translation_lang, toLangArray);
					mDestLangSpinner.setAdapter(trgAdapter);
					mDestLangSpinner.setSelection(mDestLangPosition);
					mDestLangSpinner.post(new Runnable()
					{
						@Override
						public void run()
						{
							TextView view = (TextView) mDestLangSpinner.getChildAt(0);
							if (view != null)
							{
								view.setBackgroundColor(Color.TRANSPARENT);
								view.setTextColor(Color.WHITE);
							}

							mDestLangSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
							{
								@Override
								public void onItemSelected(AdapterView<?> parent, android.view.View view, int position, long id)
								{
									// Position p indexes the tag list built alongside the shown
									// names. The source stays the last one chosen.
									mDestLangPosition = position;

									parent.getChildAt(0).setBackgroundColor(Color.TRANSPARENT);
									((TextView) parent.getChildAt(0)).setTextColor(Color.WHITE);

									Locale.getDefault().getDisplayLanguage().equalsIgnoreCase("zh-CN");

									final String tgtLang = toLangIDArray.get(position);

									String[] params =
										{ mSrcLang, tgtLang };
									new TranslateTask().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, params);
								}

								@Override
								public void onNothingSelected(AdapterView<?> arg0)
								{
								}
							});
						}
					});
				}
				else
				{
					mLayoutLanguage.setVisibility(View.GONE);
				}
			}
		}


		// Releases the build-time orientation lock unless tips are on screen; in that case the
		// tips' end handler releases it.
		if (mActivity instanceof MainActivity)
		{
			if (!((MainActivity) mActivity).mIsShowingTips)
			{
				unlockOrientation();
			}
		}
		else
		{
			if (!mIsShowingTips)
			{
				unlockOrientation();
			}
		}
	}

	/**
	 * Translates names, addresses and organization parts of mCard in place through an online
	 * dictionary, then rebuilds the rows and the image. Every shown caller uses the serial
	 * executor, so runs do not overlap on mCard.
	 */
	public class TranslateTask extends AsyncTask<String[], Integer, Boolean>
	{
		private ProgressDialog mProgressDialog = null;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

			// Keeps the screen on while translating; onPostExecute clears the flag.
			getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

			mProgressDialog = new ProgressDialog(mActivity);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setMessage(mActivity.getResources().getString(R.string.Tip_sentence_translate_PleaseWait));
			mProgressDialog.show();
		}

		@Override
		protected Boolean doInBackground(String[]... params)
		{
			// get source language tag
			String srcLang = params[0][0];
			// get target language tag
			String tgtLang = params[0][1];

			boolean isGoogle = false;

			// reformat to Baidu ID
			if (Locale.getDefault().getLanguage().equals("zh") && Locale.getDefault().getCountry().equalsIgnoreCase("CN"))
			{
				// In a zh-CN locale the second service is used, and the target is re-derived from
				// the locale with that service's mapping, replacing the passed target.
				tgtLang = WebDictUtil.MappingLangForBaidu(Locale.getDefault().toString());
			}
			else
			{
				isGoogle = true;
			}

			// names
			if (mCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NAME).size() > 0)
			{
				for (CardFieldModel field : mCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NAME))
				{
					String value;

					// Each name is rebuilt from mData 1 to 3 before translating, so a translated
					// mValue is never the input of a later run.
					value = CardModelManager.getCombinedFullName(mActivity, field.mData[1], field.mData[2],
							field.mData[3]);

					field.mValue = doTranslate(isGoogle, srcLang, tgtLang, value);
				}
			}

			// addresses
			if (mCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ADDRESS).size() > 0)
			{
				for (CardFieldModel field : mCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ADDRESS))
				{
					if (field.mValue == null || field.mValue.length() == 0)
					{
						field.mValue = CardModelManager.getCombinedFullAddress(field.mData);
					}

					// The address text is rebuilt from mData on each run before it is translated.
					field.mValue = CardModelManager.getCombinedFullAddress(field.mData);

					field.mValue = doTranslate(isGoogle, srcLang, tgtLang, field.mValue);
				}
			}

			// companies
			if (mCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ORGANIZATION).size() > 0)
			{
				for (CardFieldModel field : mCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ORGANIZATION))
				{
					// Organization parts in mData 1, 4 and 6 are translated separately; these are
					// the same slots the organization row reads.
					String value = field.mData[1];
					field.mData[1] = doTranslate(isGoogle, srcLang, tgtLang, value);

					value = field.mData[4];
					field.mData[4] = doTranslate(isGoogle, srcLang, tgtLang, value);

					value = field.mData[6];
					field.mData[6] = doTranslate(isGoogle, srcLang, tgtLang, value);
				}
			}

			return true;
		}

		/**
		 * Returns "" for input StringUtil rejects, the service result when it is valid, and
		 * otherwise the input unchanged, so a failed lookup keeps the original text.
		 */
		private String doTranslate(boolean isGoogle, String srcLang, String tgtLang, final String data)
		{
			String translateResult;
			if (StringUtil.isValid(data))
			{
				if (isGoogle)
				{
					translateResult = WebDictUtil.searchGoogleDic(srcLang, tgtLang, data);
				}
				else
				{
					translateResult = WebDictUtil.searchBaiduDic(srcLang, tgtLang, data);
				}

				if (StringUtil.isValid(translateResult))
				{
					return translateResult;
				}
			}
			else
			{
				return "";
			}

			return data;
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			// The dialog is dismissed only while the activity is not finishing. Rows and image are
			// rebuilt only while isFragmentAlive holds; for a type 1 page without an image file,
			// the generated card image is drawn from the translated mCard.
			if (mProgressDialog != null && mProgressDialog.isShowing() && !mActivity.isFinishing())
			{
				mProgressDialog.dismiss();
			}

			mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

			if (isFragmentAlive())
			{
				createFieldListLayouts();
				refreshCardImage();
			}

			super.onPostExecute(result);
		}
	}

	/**
	 * Toggles favorites off the main thread. When the passed state is true it removes group 2 and
	 * the favorites preference; otherwise it adds both. It then reloads groups, rewrites
	 * hidden-field values and broadcasts the card as modified.
	 */
	public class SetFavoritesTask extends AsyncTask<Boolean, Integer, Boolean>
	{
		@Override
		protected Boolean doInBackground(Boolean... params)
		{
			boolean isFavorite = params[0];
			boolean isSuccess = false;

			if (Card.queryCardExist(mCardID, 1))
			{
				if (isFavorite)
				{
					// Counts as success when either the group removal or the preference removal
					// reports true.
					isSuccess = Card.deleteGroupOfCard(mCardID, 2);

					if (Card.deleteFavoritePref(mCardID))
						isSuccess = true;
				}
				else
				{
					// The new group gets its display name before the whole group list is saved.
					// The preference is added only if that save succeeded.
					GroupModel group = new GroupModel();
					group.mID = 2;
					GroupManager.updateGroupName(mActivity, group);
					mCard.mGroups.add(group);

					isSuccess = Card.updateGroupsOfCard(mCard, mCard.mGroups);

					if (isSuccess)
						Card.insertFavoritePrefIfNotExist(mCardID);
				}

				if (mSyncRequired)
				{
					SyncEntry syncContact = Sync.querySyncContact(mCardID);
					syncContact.mAction = 1;
					syncContact.mStatus = 1;
					syncContact.mModifiedTime = DateTimeUtil.getSyncNowDate();
					Sync.updateSyncContactByLocal(syncContact);
				}

				// Reloading from the database replaces the in-memory group list, including the
				// group appended above, with what was stored.
				if (isSuccess)
				{
					mCard.mGroups = Card.queryGroupsOfCard(mCardID);
				}

				// exist becomes true for a group with ID 2, and recycle for ID 3. Both are passed
				// to SyncUtil.getHideField to rewrite each hidden field's value, which is saved at
				// once.
				boolean exist = false;
				boolean recycle = false;
				for (GroupModel group : mCard.mGroups)
				{
					if (2 == group.mID)
						exist = true;
					else if (3 == group.mID)
						recycle = true;
				}

				// 收藏結果經過群組分析，同步到內容
				ArrayList<CardFieldModel> cardFields;
				cardFields = mCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.HIDE_FIELD);
				if (cardFields != null)
				{
					for (CardFieldModel field : cardFields)
					{
						String info = SyncUtil.parserHideFieldInfo(field.mValue);
						info = SyncUtil.getHideField(mCard, exist, recycle, info);
						field.mValue = info;
						Card.updateField(field);
					}
				}

				// The broadcast carries this card's ID under card_modified.
				String[] modifiedCardIDs =
					{ mCardID };

				Intent intent = new Intent();
				intent.setAction("com.zenvetia.update");
				intent.putExtra("card_modified", modifiedCardIDs);
				mActivity.sendBroadcast(intent);
			}

			return isSuccess;
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			final boolean isSuccess = result;

			if (isSuccess)
			{
				refreshFavoritesTag();
				createFieldListLayouts();
			}

			// The saved toast depends only on the card still existing, not on the result.
			if (Card.queryCardExist(mCardID, 1))
			{
				Toast.makeText(mActivity, R.string.Tip_Saved, Toast.LENGTH_LONG).show();
			}

			super.onPostExecute(result);
		}
	}

	/**
	 * Loads the front or rear image at the current header size off the main thread, falling back
	 * to the front when the rear load returns null. onPostExecute shows a generated image when
	 * nothing loads.
	 */
	public class LoadCardImageTask extends AsyncTask<Boolean, Integer, Void>
	{
		private ImageView mImageViewCardImage;
		private String mCardID;
		private Bitmap mLoadedBitmap;
		private int mLoadSerial;

		public LoadCardImageTask(ImageView imageViewCardImage, String cardID)
		{
			mImageViewCardImage = imageViewCardImage;
			mCardID = cardID;
			// Runs in the constructor on the calling thread. Each refreshCardImage call therefore
			// takes a higher serial than all earlier loads.
			mLoadSerial = ++mCardImageLoadSerial;
		}

		@Override
		protected Void doInBackground(Boolean... params)
		{
			boolean isFrontImage = params[0];

			mLoadedBitmap = ImageManager.loadCardImageForLayout(mCardID, isFrontImage, (int) CARD_IMAGE_WIDTH, (int) CARD_IMAGE_HEIGHT);

			/* Fall back to the front image if the rear image can't be loaded. */
			if (mLoadedBitmap == null && !isFrontImage)
			{
				mLoadedBitmap = ImageManager.loadCardImageForLayout(mCardID, true, (int) CARD_IMAGE_WIDTH, (int) CARD_IMAGE_HEIGHT);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			// Skips stale loads and detached fragments. When no bitmap loaded, the fallback
			// depends on the page: translation pages draw a generated card from mCard, an empty ID
			// draws the no-card image, an existing card draws a generated card and a deleted card
			// draws the deleted image.
			if (isFragmentAlive() && mImageViewCardImage != null && mLoadSerial == mCardImageLoadSerial)
			{
				// Keeps this bitmap for onDestroyView to recycle.
				mCardImageBitmap = mLoadedBitmap;
				if (mCardImageBitmap != null)
				{
					mImageViewCardImage.setImageBitmap(mCardImageBitmap);
				}
				else
				{
					if (mType == 1)
					{
						mImageViewCardImage.setImageBitmap(ImageManager.createFakeCardImage(mActivity, mActivity.getLayoutInflater(), mCard, false));
					}
					else if (!StringUtil.isValid(mCardID))
					{
						mImageViewCardImage.setImageBitmap(ImageManager.createNoCardImage(mActivity, mActivity.getLayoutInflater()));
					}
					else
					{
						if (Card.queryCardExist(mCardID, 1))
						{
							mImageViewCardImage.setImageBitmap(ImageManager.createFakeCardImage(mActivity, mActivity.getLayoutInflater(), mCard, true));
						}
						else
						{
							mImageViewCardImage.setImageBitmap(ImageManager.createDeletedCardImage(mActivity, mActivity.getLayoutInflater()));
						}
					}
				}

				mImageViewCardImage.requestLayout();
			}

			super.onPostExecute(null);
		}
	}

	/**
	 * Re-runs recognition on the card's stored images, one language per side. It parses the
	 * results into mCard and opens the editor on success or shows a failure toast.
	 */
	public class RecognizeCardTask extends AsyncTask<Byte, Integer, Boolean>
	{
		private CardModel mNewCardModel;
		private ProgressDialog mProgressDialog = null;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

			mProgressDialog = new ProgressDialog(mActivity);
			mProgressDialog.setCancelable(false);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setMessage(mActivity.getResources().getString(R.string.Tip_PleaseWait));
			mProgressDialog.show();
		}

		@Override
		protected Boolean doInBackground(Byte... langauges)
		{
			boolean isSuccessful = false;

			try
			{
				PackageManager packageManager = mActivity.getPackageManager();
				PackageInfo packageInfo = packageManager.getPackageInfo(mActivity.getPackageName(), PackageManager.GET_SIGNATURES);
				Signature[] signatures = packageInfo.signatures;

				String path = mActivity.getApplicationInfo().dataDir + File.separator;
				// mNewCardModel is mCard itself, so parsed results land in the loaded card.
				mNewCardModel = mCard;

				ParserUtil.PARSER_PARAM solution = new ParserUtil.PARSER_PARAM();
				solution.mUILanguage = VersionManager.getUILanguage(mActivity);
				solution.mCardType = 0;
				solution.mIsPhoneFormat = AppPreferenceManager.getAutoPhoneFormatValue(mActivity);
				solution.mIsAddCountryCode = AppPreferenceManager.getAutoPhoneCountryCodeValue(mActivity);
				int kernelSize = 2048;
				char[] outbuf = new char[kernelSize];
				int ret;

				// The first language is for the front side, the others for the rear side.
				for (int i = 0; i < langauges.length; i++)
				{
					byte[] imageByte;
					if (i == 0)
					{
						// A missing image file for the current side ends the run as a failure.
						imageByte = FileUtil.readBytesFromFile(ImageManager.getCardImagePath(mCardID, true));
					}
					else
					{
						imageByte = FileUtil.readBytesFromFile(ImageManager.getCardImagePath(mCardID, false));
					}

					if (imageByte == null)
					{
						return isSuccessful;
					}

					// Passes the export language preference and the side's language to the native
					// recognizer, together with the app data directory, the image bytes, a
					// 2048-char output buffer and the first signing certificate as a string.
					byte locLanguage = (byte) AppPreferenceManager.getInstance().getExportLang(mActivity);

					ret = JNISDK.Understanding_BizCard_Batch(path.getBytes(), imageByte, 1, 1, outbuf, (byte) 0,
							(byte) langauges[i], locLanguage, signatures[0].toCharsString().getBytes());

					// A negative return fails the whole run. Otherwise the recognized language is
					// recorded for the side, and the buffer is parsed with mCardSide 0 for front
					// or 1 for rear.
					if (ret >= 0)
					{
						if (i == 0)
						{
							mNewCardModel.mFrontRecognizedLang = String.valueOf(langauges[i]);
							solution.mCardSide = 0;
						}
						else
						{
							mNewCardModel.mRearRecognizedLang = String.valueOf(langauges[i]);
							solution.mCardSide = 1;
						}

						solution.mRecogLang = (byte) langauges[i];
						ParserUtil.parseKernelResult(mActivity, mNewCardModel, outbuf, solution);
					}
					else
					{
						return isSuccessful;
					}
				}

				isSuccessful = true;
			}
			catch (PackageManager.NameNotFoundException e)
			{
				e.printStackTrace();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			return isSuccessful;
		}

		@Override
		protected void onPostExecute(Boolean isSuccessful)
		{
			if (mProgressDialog != null && mProgressDialog.isShowing() && isFragmentAlive())
			{
				mProgressDialog.dismiss();
			}

			if (isSuccessful)
			{
				// 清除 normal fields 中空的或是重覆的欄位
				CardModelManager.filterEmptyOrDuplicateFields(mNewCardModel.mNormalizedFields);

				Intent intent = new Intent(mActivity, CardEditorActivity.class);
				intent.putExtra("card_id", mCardID);
				intent.putExtra("new_mode", 5);
				// The editor receives the model through its static field, and the card ID and mode
				// 5 through extras; its result goes to the activity.
				CardEditorActivity.mCard = mNewCardModel;
				mActivity.startActivityForResult(intent, CardEditorActivity.REQUEST_CODE_EDITOR);
			}
			else
			{
				Toast.makeText(mActivity, R.string.Ker_sentence_RecognitionFailed, Toast.LENGTH_LONG).show();
			}

			super.onPostExecute(isSuccessful);
		}
	}
	
	/**
	 * MainActivity releases its own lock. Other hosts return to the user's rotation preference.
	 */
	private void unlockOrientation()
	{
		if (mActivity instanceof MainActivity)
		{
			((MainActivity) mActivity).unlockOrientation();
		}
		else
		{
			mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
		}
	}

	/**
	 * Looks up the platform's status_bar_height dimension and returns 0 when the resource is
	 * missing.
	 */
	public int getStatusBarHeight()
	{
		int result = 0;
		int resourceId = mActivity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0)
		{
			result = mActivity.getResources().getDimensionPixelSize(resourceId);
		}

		return result;
	}
	
	/**
	 * Same lookup for the navigation bar; initView only logs the result.
	 */
	private int getNavigationBarHeight(final Context context)
	{
		Resources resources = context.getResources();
		int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
		if (resourceId > 0)
		{
			return resources.getDimensionPixelSize(resourceId);
		}
		
		return 0;
	}
	
	/**
	 * Each call starts a new load on the thread pool. Because of the load serial, when initView,
	 * onResume and translation all call it, only the last load is shown.
	 */
	private void refreshCardImage()
	{
		if (mImageViewCardImage != null)
		{
			Log.d(TAG, "refreshCardImage LoadCardImageTask this = " + this);

			new LoadCardImageTask(mImageViewCardImage, mCardID).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mIsFrontImage);
		}
	}

	/**
	 * Builds a fresh sheet with four items whose order matches positions 0 to 3 in the click
	 * handler, so reordering either array means changing the switch. Edit and save first check
	 * that the card still exists, and delete asks for confirmation.
	 */
	private void createTopSheet(int numberOfColumns)
	{
		AdapterView.OnItemClickListener topSheetItemOnclickListener = new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				switch (position)
				{
					case 0: // Edit.
						if (Card.queryCardExist(mCardID, 1))
						{
							Intent intent = new Intent(mActivity, CardEditorActivity.class);
							intent.putExtra("card_id", mCardID);
							intent.putExtra("new_mode", 0);
							mActivity.startActivityForResult(intent, CardEditorActivity.REQUEST_CODE_EDITOR);
						}
						break;
					case 1: // Save to contacts.
						if (Card.queryCardExist(mCardID, 1))
						{
							if (NetworkUtil.isConnected(getActivity()))
							{
								// Only when online: reports offline card usage to the server, with
								// mExportHandler receiving the reply, then shows the account
								// picker, which posts EXPORT_SUCCESS to the same handler.
								MainActivity
										.updateOfflineUsedCardNumberOnServer(getActivity(), mExportHandler, true);
								DialogFragment fragment = ExportAccountFragment.newInstance(mCardID, mExportHandler);
								fragment.show(mActivity.getFragmentManager(), "export_account");
							}
							else if (getActivity() != null && !getActivity().isFinishing())
							{
								MainActivity.DisplayDefaultStyleAlertDialog(
										getActivity(),
										null,
										true,
										true,
										"",
										getActivity().getString(com.zenvetia.license.sdk.R.string.Net_network_error_unavailable),
										getActivity().getString(com.zenvetia.ppoutlook365support.R.string.Com_Button_OK),
										null,
										null, null, null, null);
							}
						}
						break;
					case 2: // Social search.
						new AlertDialog.Builder(mActivity, R.style.WCSF_DialogStyle).setCancelable(true)
								.setTitle(R.string.Data_SocialSearch).setItems(new String[]
										{
												mActivity.getResources().getString(R.string.Com_Facebook),
												mActivity.getResources().getString(R.string.Com_Twitter),
												mActivity.getResources().getString(R.string.Com_LinkedIn)
										}, new DialogInterface.OnClickListener()
										{
											@Override
											public void onClick(DialogInterface dialog, int item)
											{
												// The name is built from the first name entry's
												// mData 1 to 3. When it is empty, each service falls
												// back differently, as handled per case.
												String name = "";

												if (mCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NAME).size() > 0)
												{
													name = CardModelManager.getCombinedFullName(mActivity,
															mCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NAME).get(0).mData[1],
															mCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NAME).get(0).mData[2],
															mCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NAME).get(0).mData[3]);
												}

												switch (item)
												{
													case 0: // Facebook: name, then e-mail, then company.
														if (!StringUtil.isValid(name))
														{
															for (CardFieldModel field : mCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.EMAIL))
															{
																// Home e-mail is tried before work e-mail, and the
																// first matching entry wins.
																if (field.mSubtype == CardFieldDefs.SUBTYPE.EMAIL.HOME)
																{
																	name = field.mValue;
																	break;
																}
															}
														}

														if (!StringUtil.isValid(name))
														{
															for (CardFieldModel field : mCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.EMAIL))
															{
																if (field.mSubtype == CardFieldDefs.SUBTYPE.EMAIL.WORK)
																{
																	name = field.mValue;
																	break;
																}
															}
														}

														// The last resort is the first organization entry's
														// mData[1].
														if (!StringUtil.isValid(name) && mCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ORGANIZATION).size() > 0)
														{
															name = mCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ORGANIZATION).get(0).mData[1];
														}

														if (StringUtil.isValid(name))
														{
															Log.d("CardViewerFragment", name);

															// The query is URL-encoded, so spaces and symbols in
															// a name survive in the link.
															Uri uri = Uri.parse("https://m.facebook.com/search/people/?q=" + Uri.encode(name));

															Intent intent = new Intent(Intent.ACTION_VIEW, uri);
															mActivity.startActivity(intent);
														}
														else
														{
															Toast.makeText(mActivity, R.string.Tip_NoEmailOrNameOrCompany, Toast.LENGTH_LONG).show();
														}
														break;
													case 1: // Twitter: name, then e-mail.
														if (!StringUtil.isValid(name))
														{
															for (CardFieldModel field : mCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.EMAIL))
															{
																if (field.mSubtype == CardFieldDefs.SUBTYPE.EMAIL.HOME)
																{
																	name = field.mValue;
																	break;
																}
															}
														}

														if (!StringUtil.isValid(name))
														{
															for (CardFieldModel field : mCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.EMAIL))
															{
																if (field.mSubtype == CardFieldDefs.SUBTYPE.EMAIL.WORK)
																{
																	name = field.mValue;
																	break;
																}
															}
														}

														if (StringUtil.isValid(name))
														{
															Log.d("CardViewerFragment", name);

															Uri uri = Uri.parse("https://mobile.twitter.com/search?q=" + Uri.encode(name));

															Intent intent = new Intent(Intent.ACTION_VIEW, uri);
															mActivity.startActivity(intent);
														}
														else
														{
															Toast.makeText(mActivity, R.string.Tip_NoNameOrEmail, Toast.LENGTH_LONG).show();
														}
														break;
													case 2: // LinkedIn: first and last name.
														// Both parts come from the first name entry,
														// mData[1] and mData[3]. Either part alone is enough
														// to search.
														String name_first = null;
														String name_last = null;
														if (mCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NAME).size() > 0)
														{
															name_first = StringUtil.filterNull(
																	mCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NAME).get(0).mData[1]);
														}

														if (mCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NAME).size() > 0)
														{
															name_last = StringUtil.filterNull(
																	mCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NAME).get(0).mData[3]);
														}

														if (StringUtil.isValid(name_first) || StringUtil.isValid(name_last))
														{
															Uri uri = Uri.parse("https://www.linkedin.com/search/results/people/?firstName=" + Uri.encode(name_first)
																	+ "&lastName=" + Uri.encode(name_last));

															Intent intent = new Intent(Intent.ACTION_VIEW, uri);
															mActivity.startActivity(intent);
														}
														else
														{
															Toast.makeText(mActivity, R.string.Tip_NoName, Toast.LENGTH_LONG).show();
														}
														break;
												}
											}
										}).show();
						break;
					case 3: // Delete.
						new AlertDialog.Builder(mActivity, R.style.WCSF_DialogStyle).setMessage(R.string.Tip_AskDeleteCardOrNot)
								.setPositiveButton(R.string.Data_Delete, new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface dialog, int which)
									{
										// The deletion broadcast goes out before the database rows
										// and images are removed. Only a CardViewerActivity host
										// closes afterwards.
										String[] modifiedCardIDs =
											{ mCardID };

										Intent intent = new Intent();
										intent.setAction("com.zenvetia.update");
										intent.putExtra("card_deleted", modifiedCardIDs);
										mActivity.sendBroadcast(intent);

										Card.deleteCompletedCard(mCardID);
										ImageManager.deleteCardAllImage(mCardID);

										if (mActivity instanceof CardViewerActivity)
										{
											mActivity.setResult(Activity.RESULT_OK);
											mActivity.finish();
										}
									}
								}).setNegativeButton(R.string.Com_Button_Cancel, new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface dialog, int which)
									{
									}
								}).show();
						break;
				}

				// Closes the sheet after any choice, including choices that open their own dialog.
				if (mTopSheet != null && mTopSheet.isShowing())
				{
					mTopSheet.dismiss();
				}
			}
		};


		mTopSheet = new TopSheet(mActivity, mLayoutInflater, new int[]
					{
						R.drawable.selector_sheet_item_edit, R.drawable.selector_sheet_item_save_sys_contacts,
						R.drawable.selector_sheet_item_search_social, R.drawable.selector_sheet_item_delete
					},
					new int[]
				{
						R.string.Data_Edit,
						R.string.Data_SaveToContacts,
						R.string.Data_SocialSearch,
						R.string.Data_Delete
				},
				numberOfColumns,
				topSheetItemOnclickListener);
	}

	/**
	 * Rebuilds every row from mCard. It moves the name area into the toolbar (portrait) or to the
	 * top of the list (landscape), fills the header name, then walks each normalized field list by
	 * ordinal, filtering and rendering entries with separators, section ends and one icon per
	 * section. Finally it pads the list so the header can fully collapse.
	 */
	private void createFieldListLayouts()
	{
		if (mCard == null)
			return;

		mCardFieldListLayout.removeAllViews();

		// 姓名區及翻面按鈕：直幅放在工具列，橫幅放在欄位清單最上方
		if (mToolBar != null)
		{
			// Removing first lets the views be re-added below on repeated rebuilds; removeView on
			// a view that is not a child does nothing.
			mToolBar.removeView(mProfileName);
			mToolBar.removeView(mButtonTurnOver);
		}

		if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			// The landscape frame is created once and keeps the two views until portrait clears
			// it. After removeAllViews above, it is added back as the first row.
			if (mNameLandscapeFrame == null)
			{
				mNameLandscapeFrame = new FrameLayout(mActivity);

				if (mProfileName.getParent() == null)
				{
					mNameLandscapeFrame.addView(mProfileName);
				}

				if (mButtonTurnOver.getParent() == null)
				{
					mNameLandscapeFrame.addView(mButtonTurnOver);
				}
			}

			if (mNameLandscapeFrame.getParent() != null)
			{
				mCardFieldListLayout.removeView(mNameLandscapeFrame);
			}

			if (mNameLandscapeFrame.getParent() == null)
			{
				mCardFieldListLayout.addView(mNameLandscapeFrame);
			}
		}
		else
		{
			// In portrait the frame releases the two views so they can return to the toolbar, and
			// the image-height spacer frame heads the list.
			if (mNameLandscapeFrame != null)
			{
				mNameLandscapeFrame.removeAllViews();
				mNameLandscapeFrame = null;
			}

			if (mToolBar != null)
			{
				mToolBar.addView(mProfileName);
				mToolBar.addView(mButtonTurnOver);
			}

			mCardFieldListLayout.addView(mFrameLayoutCardImage);
		}

		ArrayList<CardFieldModel> type101Fields = new ArrayList<CardFieldModel>();
		// The record type drives shouldShowThisField and the row formatting below.
		mRecordType = RecordUtil.getRecordType(getContext(), mCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.RECORDTYPE));
		CardFieldModel firstType105Field = null;
		CardFieldModel firstType14Field = null;
		boolean isOtherIconShown = false;

		// The position in mNormalizedFields is the list ordinal. It is mapped to a field type and
		// also becomes the first part of each row ID.
		for (int fieldsPosition = 0; fieldsPosition < mCard.mNormalizedFields.size(); fieldsPosition++)
		{
			ArrayList<CardFieldModel> fields = mCard.mNormalizedFields.get(fieldsPosition);
			int fieldType = CardModelManager.getFieldTypeByNormalizedFieldsOrdinal(fieldsPosition);

			// These field types never get rows.
			if (fieldType == 0 || fieldType == 11 || fieldType == 103 || fieldType == 12)
				continue;

			/* The first name is shown in the profile name area. */
			if (fieldType == 1 && fields.size() > 0)
			{
				CardFieldModel nameField = fields.get(0);
				String fullName;
				if (mType == 1)
				{
					fullName = nameField.mValue;
				}
				else
				{
					fullName = CardModelManager.getCombinedFullName(mActivity, nameField.mData[1], nameField.mData[2],
							nameField.mData[3]);
					CardModelManager.isWesternName(mActivity, nameField.mData[1], nameField.mData[2], nameField.mData[3]);
				}

				String phoneticName = CardModelManager.getCombinedFullName(mActivity, nameField.mData[5], "",
						nameField.mData[7]);

				String mainName;
				// The header line joins mData[0], mData[4] and the full name with single spaces,
				// skipping empty parts; translation pages use the translated mValue as the full
				// name. Example: "A", "" and "B C" give "A B C".
				if (StringUtil.isValid(nameField.mData[0]))
				{
					mainName = "" + nameField.mData[0];
				}
				else
				{
					mainName = "";
				}

				if (StringUtil.isValid(nameField.mData[4]))
				{
					if (StringUtil.isValid(mainName))
					{
						mainName = mainName + " ";
					}
					mainName = mainName + nameField.mData[4];
				}

				if (StringUtil.isValid(fullName))
				{
					if (StringUtil.isValid(mainName))
					{
						mainName = mainName + " ";
					}
					mainName = mainName + fullName;
				}

				mTextMainName.setText(mainName);

				// The phonetic line is hidden for app version 6, or when it is empty.
				if (mApVersion == 6)
				{
					mTextMainPhoneticName.setVisibility(View.GONE);
				}
				else if (phoneticName != null && phoneticName.length() > 0)
				{
					mTextMainPhoneticName.setText(phoneticName);
				}
				else
				{
					mTextMainPhoneticName.setVisibility(View.GONE);
				}
			}

			// Counts the rows shown in this section; the count decides separators, the icon and
			// the section end.
			int shownCount = 0;

			for (int fieldPosition = 0; fieldPosition < fields.size(); fieldPosition++)
			{
				CardFieldModel field = fields.get(fieldPosition);

				// The first name entry is already shown in the header, so this list renders from
				// its second entry.
				if (fieldType == 1 && fieldPosition == 0)
					continue;

				// Entries of types 105 and 14 are never rendered as rows here.
				if (fieldType == 105)
				{
					if (firstType105Field == null)
						firstType105Field = field;
					continue;
				}

				if (fieldType == 14)
				{
					if (firstType14Field == null)
						firstType14Field = field;
					continue;
				}

				if (!CardEditorFragment.shouldShowThisField(mRecordType, fieldType, field.mSubtype))
					continue;

				// Rows need a valid mValue, except type 100 entries, which need any of mData 1, 4
				// or 6.
				if (fieldType != 100 && !StringUtil.isValid(field.mValue))
					continue;

				if (fieldType == 100 && !StringUtil.isValid(field.mData[1]) && !StringUtil.isValid(field.mData[4])
						&& !StringUtil.isValid(field.mData[6]))
					continue;

				if (fieldType == 101)
				{
					type101Fields.add(field);
				}

				/* Separator between entries. */
				if (shownCount != 0 || fieldType == 17 || fieldType == 16 || fieldType == 18)
				{
					// A separator precedes every row after the first in a section, and also the
					// first row of types 16, 17 and 18. Because types 15 to 17 get no section end,
					// adjacent sections of types 15 to 18 form one run closed after type 18.
					LinearLayout separator = (LinearLayout) mLayoutInflater.inflate(R.layout.item_cardviewer_section_sub,
							new FrameLayout(mActivity), false);
					mCardFieldListLayout.addView(separator);
				}

				// The row layout is chosen by the entry's own mType, while the filters above used
				// the list's field type.
				int type = field.mType;
				LinearLayout layout = null;

				if (type == 1)
				{
					String fullName;
					if (mType == 1)
					{
						fullName = field.mValue;
					}
					else
					{
						fullName = CardModelManager.getCombinedFullName(mActivity, field.mData[1], field.mData[2],
								field.mData[3]);
					}

					String phoneticName = CardModelManager.getCombinedFullName(mActivity, field.mData[5], "",
							field.mData[7]);

					layout = (LinearLayout) mLayoutInflater.inflate(R.layout.item_cardviewer_entry_singletext,
							new LinearLayout(mActivity), false);
					if ((mIsEditable || mIsActionable) && mCard != null)
					{
						layout.setId(calcViewID(fieldsPosition, fieldPosition, 0, true));
						layout.setOnClickListener(mTextClickListener);
						layout.setOnLongClickListener(mTextLongClickListener);
					}

					// Name rows show the full name, then mData[4], then the phonetic name on a new
					// line.
					String text = "";
					if (StringUtil.isValid(fullName))
					{
						if (StringUtil.isValid(text))
						{
							text = text + " ";
						}
						text = text + fullName;
					}

					if (StringUtil.isValid(field.mData[4]))
					{
						if (StringUtil.isValid(text))
						{
							text = text + " ";
						}
						text = text + field.mData[4];
					}

					if (StringUtil.isValid(phoneticName))
					{
						if (StringUtil.isValid(text))
						{
							text = text + System.getProperty("line.separator");
						}
						text = text + phoneticName;
					}

					((TextView) layout.findViewById(R.id.textView_Text)).setText(text);
				}
				else if (type == 3 || type == 7 || type == 8)
				{
					layout = (LinearLayout) mLayoutInflater.inflate(R.layout.item_cardviewer_entry,
							new LinearLayout(mActivity), false);
					if ((mIsEditable || mIsActionable) && mCard != null)
					{
						layout.setId(calcViewID(fieldsPosition, fieldPosition, 0, true));
						layout.setOnClickListener(mTextClickListener);
						layout.setOnLongClickListener(mTextLongClickListener);
					}

					TextView textView = (TextView) layout.findViewById(R.id.textView_PrimaryTextLeft);
					if (fieldType == 10)
					{
						textView.setText(DateTimeUtil.convertViewerDateToString(field.mValue));
					}
					else
					{
						textView.setText(field.mValue);
					}

					((TextView) layout.findViewById(R.id.textView_SecondaryText))
							.setText(CardModelManager.getCardFieldSubTypeString(mActivity, field.mType, field.mSubtype));
				}
				else if (type == 10 || type == 104)
				{
					layout = (LinearLayout) mLayoutInflater.inflate(R.layout.item_cardviewer_entry_singletext,
							new LinearLayout(mActivity), false);
					if ((mIsEditable || mIsActionable) && mCard != null)
					{
						layout.setId(calcViewID(fieldsPosition, fieldPosition, 0, true));
						layout.setOnClickListener(mTextClickListener);
						layout.setOnLongClickListener(mTextLongClickListener);
					}

					TextView textView = (TextView) layout.findViewById(R.id.textView_Text);
					// If the date conversion throws, the error is logged and the row text stays
					// empty.
					try
					{
						textView.setText(DateTimeUtil.convertViewerDateToString(field.mValue));
					}
					catch (Exception e)
					{
						PPLog.releaseLog("DevDebug", "無法轉換字串", e);
					}
				}
				else if (type == 100)
				{
					layout = (LinearLayout) mLayoutInflater.inflate(R.layout.item_cardviewer_entry_singletext,
							new LinearLayout(mActivity), false);
					if ((mIsEditable || mIsActionable) && mCard != null)
					{
						layout.setId(calcViewID(fieldsPosition, fieldPosition, 0, true));
						layout.setOnClickListener(mTextClickListener);
						layout.setOnLongClickListener(mTextLongClickListener);
					}

					TextView textView = (TextView) layout.findViewById(R.id.textView_Text);
					String text;
					if (StringUtil.isValid(field.mData[1]))
					{
						text = "" + field.mData[1];
					}
					else
					{
						text = "";
					}

					// mData[4] is shown only for the Contacts record type. The parts go on
					// separate lines.
					if (mRecordType.equalsIgnoreCase("Contacts") && StringUtil.isValid(field.mData[4]))
					{
						if (StringUtil.isValid(text))
						{
							text = text + System.getProperty("line.separator");
						}
						text = text + field.mData[4];
					}

					if (StringUtil.isValid(field.mData[6]))
					{
						if (StringUtil.isValid(text))
						{
							text = text + System.getProperty("line.separator");
						}
						text = text + field.mData[6];
					}

					textView.setText(text);
				}
				else if (type == 6)
				{
					// With app version 7, only work, home, mobile and other numbers get rows.
					if (mApVersion == 7 && field.mSubtype != CardFieldDefs.SUBTYPE.PHONE.WORK && field.mSubtype != CardFieldDefs.SUBTYPE.PHONE.HOME && field.mSubtype != CardFieldDefs.SUBTYPE.PHONE.MOBILE
							&& field.mSubtype != CardFieldDefs.SUBTYPE.PHONE.OTHER)
						continue;

					layout = (LinearLayout) mLayoutInflater.inflate(R.layout.item_cardviewer_entry,
							new LinearLayout(mActivity), false);
					if ((mIsEditable || mIsActionable) && mCard != null)
					{
						layout.setId(calcViewID(fieldsPosition, fieldPosition, 0, true));
						layout.setOnClickListener(mTextClickListener);
						layout.setOnLongClickListener(mTextLongClickListener);
					}

					((TextView) layout.findViewById(R.id.textView_PrimaryTextLeft)).setText(field.mValue);
					((TextView) layout.findViewById(R.id.textView_SecondaryText))
							.setText(CardModelManager.getCardFieldSubTypeString(mActivity, field.mType, field.mSubtype));

					// SMS action button for phone numbers without extension
					if (field.mType == CardFieldDefs.TYPE.PHONE)
					{
						FrameLayout actionButton = (FrameLayout) layout.findViewById(R.id.frameLayout_ActionButton);
						// The SMS button appears only on editable or actionable pages, for
						// non-empty numbers that are not fax or pager and have no extension. It
						// takes the row's ID so mActionButtonListener decodes the same field.
						if (!mIsEditable && !mIsActionable || mCard == null)
						{
							actionButton.setVisibility(View.GONE);
						}
						else if (StringUtil.isValid(field.mValue) && field.mSubtype != CardFieldDefs.SUBTYPE.PHONE.HOME_FAX && field.mSubtype != CardFieldDefs.SUBTYPE.PHONE.WORK_FAX
								&& field.mSubtype != CardFieldDefs.SUBTYPE.PHONE.PAGER && !ActionManager.hasPhoneExtension(field.mValue))
						{
							((ImageView) layout.findViewById(R.id.imageView_ActionIcon))
									.setBackgroundResource(CardModelManager.getActionResourceID(2));
							actionButton.setId(calcViewID(fieldsPosition, fieldPosition, 0, true));
							actionButton.setOnClickListener(mActionButtonListener);
							actionButton.setVisibility(View.VISIBLE);
						}
						else
						{
							actionButton.setVisibility(View.GONE);
						}
					}
				}
				else if (type == 15 || type == 16 || type == 17 || type == 18)
				{
					PPLog.debugLog("DevDebug20190807", "fieldType = " + fieldType);
					PPLog.debugLog("DevDebug20190807", "mRecordType = " + mRecordType);

					// Types 15 to 18 are rendered only for the Leads record type. Otherwise layout
					// stays null and the entry is not counted.
					if (mRecordType.toLowerCase().equalsIgnoreCase("Leads"))
					{
						layout = (LinearLayout) mLayoutInflater.inflate(R.layout.item_cardviewer_entry,
								new LinearLayout(mActivity), false);
						if ((mIsEditable || mIsActionable) && mCard != null)
						{
							layout.setId(calcViewID(fieldsPosition, fieldPosition, 0, true));
							layout.setOnClickListener(mTextClickListener);
							layout.setOnLongClickListener(mTextLongClickListener);
						}

						((TextView) layout.findViewById(R.id.textView_PrimaryTextLeft))
								.setText(StringUtil.isValid(field.mValue) ? "" + field.mValue : "");
						((TextView) layout.findViewById(R.id.textView_SecondaryText))
								.setText(CardModelManager.getCardFieldTypeString(mActivity, field.mType));
					}
				}

				if (layout != null)
				{
					/* Only the first entry of a section shows the icon. */
					if (shownCount == 0)
					{
						ImageView icon = (ImageView) layout.findViewById(R.id.imageView_Profile);

						switch (type)
						{
							case 1:
								icon.setImageResource(R.drawable.ic_name);
								break;
							case 3:
								icon.setImageResource(R.drawable.ic_adderss);
								break;
							case 10:
							case 104:
								if (type == 10 && field.mSubtype == CardFieldDefs.SUBTYPE.DATE.BIRTHDAY || type == 104)
								{
									icon.setImageResource(R.drawable.ic_birthday);
								}
								break;
							case 100:
								icon.setImageResource(R.drawable.ic_organization);
								break;
							case 6:
								icon.setImageResource(R.drawable.ic_phone);
								break;
							case 7:
								icon.setImageResource(R.drawable.ic_email);
								break;
							case 8:
								icon.setImageResource(R.drawable.ic_link);
								break;
							case 15:
							case 16:
							case 17:
							case 18:
								// Across all type 15 to 18 sections, only the first non-empty row
								// that is also its section's first shown row gets the icon.
								if (StringUtil.isValid(field.mValue) && !isOtherIconShown)
								{
									icon.setImageResource(R.drawable.ic_other);
									isOtherIconShown = true;
								}
								break;
							default:
								break;
						}
					}

					mCardFieldListLayout.addView(layout);
					shownCount++;
				}
			}

			if (shownCount > 0 && fieldType != 15 && fieldType != 16 && fieldType != 17)
			{
				LinearLayout sectionEnd = (LinearLayout) mLayoutInflater.inflate(R.layout.item_cardviewer_section_end,
						new FrameLayout(mActivity), false);
				mCardFieldListLayout.addView(sectionEnd);
			}
		}

		// Fill the bottom with blank space so the list can always scroll the toolbar to its minimum height.
		mCardFieldListLayout.post(new Runnable()
		{
			@Override
			public void run()
			{
				if (isFragmentAlive())
				{
					// Posted so the list has a measured height. The pad is the space below the
					// minimum toolbar minus the list's content beyond its header spacer: for
					// display 2000, status bar 80, toolbar 150 to 760 and list 1500, it is 1770 -
					// 740 = 1030 px. Screens with density 2.9 or more add twice the subtype text
					// size.
					int fillHeight = DISPLAY_HEIGHT - STATUS_BAR_HEIGHT - (int) TOOLBAR_HEIGHT_MIN
							- (mCardFieldListLayout.getHeight() - (int) TOOLBAR_HEIGHT_MAX);

					if (getResources().getDisplayMetrics().density >= 2.9f)
					{
						fillHeight = (int) (fillHeight + getActivity().getResources()
								.getDimension(R.dimen.textSize_CardViewer_Entry_Subtype) * 2.0f);
					}

					PPLog.debugLog("DevDebug20210923", "mCardFieldListLayout.fillHeight = " + fillHeight);

					if (fillHeight > 0)
					{
						View fillView = new View(mActivity);
						fillView.setBackgroundColor(mActivity.getResources().getColor(com.zenvetia.tipsmanager.R.color.white));
						fillView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, fillHeight));
						mCardFieldListLayout.addView(fillView);
						mScrollViewFieldList.requestLayout();
					}
				}
			}
		});
	}

	/**
	 * Bound to the looper of the thread that constructed the fragment. Message 4 carries the
	 * server's card counts after the usage update; EXPORT_SUCCESS carries the new raw contact ID
	 * from the export dialog.
	 */
	private Handler mExportHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (msg != null)
			{
				switch (msg.what)
				{
					case 4:
						// Counts apply only for arg1 0, a non-null response and no message text.
						// The evaluation count drops by the difference between the server and
						// local used counts: server 12, local 10 and evaluation 5 give 3. All
						// three preferences are written while holding PlusNumberTask.SYNOBJ.
						if (msg.arg1 == 0)
						{
							final PlusCardNumberResponse response = (PlusCardNumberResponse) msg.obj;
							if (response != null)
							{
								PPLog.traceLog("DevDebug20190717", "2 CARD_NUMBER_PLUS_MSG, current = " + response.data.currentCardNumber);
								PPLog.traceLog("DevDebug20190717", "2 CARD_NUMBER_PLUS_MSG, limit = " + response.data.maxCardLimit);
								if (!StringUtil.isValid(response.message))
								{
									synchronized (PlusNumberTask.SYNOBJ)
									{
										int realCardNumberDiff = response.data.currentCardNumber -
												AppPreferenceManager.getUsedCardNumber(getActivity());
										int realEvalCardNumber = AppPreferenceManager.getEvaluationStatus(getActivity()) - realCardNumberDiff;

										if (realEvalCardNumber < 0)
										{
											PPLog.debugLog("DevDebug20190724", "2 更新名片數量發現不合邏輯的地方!");
										}

										AppPreferenceManager.setMaxCardLimit(getActivity(), response.data.maxCardLimit);
										AppPreferenceManager.setUsedCardNumber(getActivity(), response.data.currentCardNumber);
										AppPreferenceManager.setEvaluationStatus(getActivity(), realEvalCardNumber);
									}
								}
							}
						}
						break;
					case EXPORT_SUCCESS:
						// Records the contact ID on the card in memory and in the database.
						mCard.mRawContactID = String.valueOf(msg.arg1);
						Card.updateCardRawContactID(mCardID, mCard.mRawContactID);
						break;
					default:
						break;
				}
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Dialog that lists device accounts and their groups. Picking a group exports the card there
	 * and reports the result through the handler passed to newInstance.
	 */
	public static class ExportAccountFragment extends DialogFragment
	{
		public static synchronized ExportAccountFragment newInstance(String cardID, Handler handler)
		{
			ExportAccountFragment f = new ExportAccountFragment();

			f.mExportCardID = cardID;
			f.mHandler = handler;
			return f;
		}

		@Override
		public void show(FragmentManager manager, String tag)
		{
			// An IllegalStateException from showing the dialog, such as after state has been
			// saved, is printed rather than thrown.
			try
			{
				super.show(manager, tag);
			}
			catch (IllegalStateException e)
			{
				e.printStackTrace();
			}
		}

		private int mExpandID = 0;

		private ArrayList<ArrayList<String>> mGroupList;
		private ArrayList<String> mAccountNameList;
		private ArrayList<ArrayList<Long>> mGroupIDList;
		private ArrayList<String> mAccountTypeList;
		private ExpandableListView mExpandList;
		private InfoDetailsAdapter mAdapter;
		private Handler mHandler;
		private String mExportCardID;

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState)
		{
			mAccountNameList = new ArrayList<String>();
			mAccountTypeList = new ArrayList<String>();

			mGroupList = new ArrayList<ArrayList<String>>();
			mGroupIDList = new ArrayList<ArrayList<Long>>();

			// Fills the four lists in parallel, indexed by account, and returns the account to
			// expand first.
			mExpandID = AccountUtil.getAccountExpandList(getActivity(), null, mAccountNameList, mAccountTypeList, mGroupList, mGroupIDList, null);

			View view = null;

			LayoutInflater inflater = getActivity().getLayoutInflater();

			if (inflater != null)
			{
				view = inflater.inflate(R.layout.account_expand_list, null);

				if (view != null)
				{
					int backgroundResID = com.zenvetia.tipsmanager.R.color.white;
					view.setBackgroundResource(backgroundResID);

					final float SCALE = getActivity().getResources().getDisplayMetrics().density;

					mExpandList = (ExpandableListView) view.findViewById(R.id.accountexpand);
					mExpandList.setBackgroundResource(backgroundResID);

					mAdapter = new InfoDetailsAdapter(getActivity(), mAccountNameList, mAccountTypeList, mGroupList, SCALE);

					if (mExpandList != null && mAdapter != null)
					{
						mExpandList.setAdapter(mAdapter);
						mExpandList.expandGroup(mExpandID);
						// Keep only one account expanded.
						mExpandList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener()
						{
							@Override
							public void onGroupExpand(int id)
							{
								// Example: account 0 is open and the user expands 2, so 0
								// collapses and mExpandID becomes 2.
								if (mExpandID != id)
								{
									mExpandList.collapseGroup(mExpandID);
									mExpandID = id;
								}
							}
						});
						mExpandList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener()
						{
							@Override
							public boolean onGroupClick(final ExpandableListView aView, final View aTextView,
									final int aAccountIndex, final long aRowID)
							{
								return false;
							}
						});
						mExpandList.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
						{
							@Override
							public boolean onChildClick(final ExpandableListView aView, final View aTextView,
									final int aAccountIndex, final int aGroupIndex, final long aRowID)
							{
								// Exports a one-card list to the chosen account and group. A
								// non-negative ID means success and is sent as EXPORT_SUCCESS
								// arg1. The dialog closes either way.
								final ArrayList<String> cardIDList = new ArrayList<String>();
								cardIDList.add(mExportCardID);

								final int rawContactID = Contact_IO.exportContactAPI(ExportAccountFragment.this.getActivity(),
										cardIDList,
										mAccountNameList.get(aAccountIndex),
										mAccountTypeList.get(aAccountIndex),
										mGroupIDList.get(aAccountIndex).get(aGroupIndex),
										null,
										false, false);

								if (rawContactID >= 0)
								{
									final Message msg = new Message();
									msg.what = EXPORT_SUCCESS;
									msg.arg1 = rawContactID;
									mHandler.sendMessage(msg);

									Toast.makeText(ExportAccountFragment.this.getActivity(), R.string.Tip_ExportFinished, Toast.LENGTH_SHORT).show();
								}
								else
								{
									Toast.makeText(ExportAccountFragment.this.getActivity(), R.string.Tip_ExportFailed, Toast.LENGTH_SHORT).show();
								}

								dismiss();

								return false;
							}
						});
					}
				}
			}

			return new AlertDialog.Builder(getActivity(), R.style.WCSF_DialogStyle).setTitle(R.string.Menu_export_contact_title).setView(view)
					.setOnKeyListener(new DialogInterface.OnKeyListener()
					{
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
						{
							// Back closes the dialog. Search and menu keys are consumed so they do
							// nothing.
							if (keyCode == KeyEvent.KEYCODE_BACK)
							{
								dialog.dismiss();
								return true;
							}
							if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_MENU)
							{
								return true;
							}
							return false;
						}
					}).create();
		}
	}

	/**
	 * Both favorites icons, normal and duplicate, show checked or unchecked from mCard.mGroups.
	 * Without a card this does nothing.
	 */
	private void refreshFavoritesTag()
	{
		if (mCard == null)
			return;

		if (mImageViewFavorites != null)
		{
			// Switch favorites background image.
			mImageViewFavorites.setBackgroundResource(
					CardModelManager.isFavorite(mCard.mGroups) ? R.drawable.selector_toolbar_button_favorites_checked : R.drawable.selector_toolbar_button_favorites_unchecked);
		}

		if (mImageViewFavoritesDuplicate != null)
		{
			// Switch favorites background image.
			mImageViewFavoritesDuplicate.setBackgroundResource(
					CardModelManager.isFavorite(mCard.mGroups) ? R.drawable.selector_toolbar_button_favorites_checked : R.drawable.selector_toolbar_button_favorites_unchecked);
		}
	}

	/** Show tips only for the normal card viewer of the current page. */
	public void showTips()
	{
		if (mActivity instanceof MainActivity)
		{
			if (((MainActivity) mActivity).mIsShowingTips)
			{
				return;
			}
		}
		else
		{
			if (mIsShowingTips)
			{
				return;
			}
		}

		// 只有對應頁面才能執行教學
		if (mType != 0 || mPagePosition != CardViewerActivity.mPagerPosition)
		{
			// Tips run only for type 0 pages at the activity's current pager position. Other pages
			// release the lock and clear the flag.
			unlockOrientation();

			if (mActivity instanceof MainActivity)
			{
				((MainActivity) mActivity).mIsShowingTips = false;
			}
			else
			{
				mIsShowingTips = false;
			}

			return;
		}

		if (!StringUtil.isValid(mCardID))
		{
			unlockOrientation();

			if (mActivity instanceof MainActivity)
			{
				((MainActivity) mActivity).mIsShowingTips = false;
			}
			else
			{
				mIsShowingTips = false;
			}

			return;
		}

		final ArrayList<String> tipsTitleArray = new ArrayList<String>();
		final ArrayList<String> tipsMessageArray = new ArrayList<String>();
		final ArrayList<Integer> tipsViewIDArray = new ArrayList<Integer>();

		// Each tip kind has its own first-time preference, which is cleared as soon as the tip is
		// queued.
		boolean isFirstOpenCardViewer = AppPreferenceManager.getInstance().getIsFirstOpenCardViewer(mActivity);

		/*
		 * Card image tips.
		 */
		if (isFirstOpenCardViewer)
		{
			ImageView imageView_CardImage = (ImageView) mRootView.findViewById(R.id.imageView_CardImage);

			if (imageView_CardImage != null && imageView_CardImage.getVisibility() != View.GONE)
			{
				tipsTitleArray.add(getString(R.string.Tip_title_cardviewer_clickCardImage));
				tipsMessageArray.add(getString(R.string.Tip_content_cardviewer_clickCardImage));
				tipsViewIDArray.add(imageView_CardImage.getId());
			}

			// 有滑動手勢圖才顯示滑動教學
			if (mActivity instanceof CardViewerActivity)
			{
				Drawable turnOverImage = ContextCompat.getDrawable(mActivity, R.drawable.ic_tips_sliding_gesture);
				if (turnOverImage != null)
				{
					tipsTitleArray.add(getString(R.string.Tip_title_cardviewer_sliding_gesture));
					tipsMessageArray.add(getString(R.string.Tip_content_cardviewer_sliding_gesture));
					// The gesture tip has no target view. -1 stands in its ID slot, and the tip is
					// recognized later by its title.
					tipsViewIDArray.add(-1);
				}
			}

			AppPreferenceManager.getInstance().setIsFirstOpenCardViewer(mActivity, false);
		}

		/*
		 * 顯示切換「正反面名片按鈕」按鈕操作教學提示
		 */
		boolean isFirstOpenCardViewerWithTurnOverButton = AppPreferenceManager.getInstance().getIsFirstOpenCardViewerWithTurnOverButton(mActivity);

		if (isFirstOpenCardViewerWithTurnOverButton)
		{
			// The turn-over tip needs both image files. Its preference is cleared only when both
			// exist, even if the button is hidden.
			if (FileUtil.isFileExists(ImageManager.getCardImagePath(mCardID, true)) && FileUtil.isFileExists(ImageManager.getCardImagePath(mCardID, false)))
			{
				mButtonTurnOver = (FrameLayout) mRootView.findViewById(R.id.frameLayout_TurnOverButton);

				if (mButtonTurnOver != null && mButtonTurnOver.getVisibility() != View.GONE)
				{
					tipsTitleArray.add(getString(R.string.Tip_title_cardviewer_turnover_image));
					tipsMessageArray.add(getString(R.string.Tip_content_cardviewer_turnover_image));
					tipsViewIDArray.add(R.id.frameLayout_TurnOverButton);
				}

				AppPreferenceManager.getInstance().setIsFirstOpenCardViewerWithTurnOverButton(mActivity, false);
			}
		}

		/*
		 * CardViewer long click to copy tips.
		 */
		int tipsViewID = -1;

		// Targets the second row of list 0, otherwise of list 1, using the same ID packing as the
		// rows: 10,001 or 1,010,001.
		if (mCard != null && mCard.mNormalizedFields != null)
		{
			if (mCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NAME).size() >= 2)
			{
				tipsViewID = calcViewID(0, 1, 0, true);
			}
			else
			{
				if (mCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.PHONE).size() >= 2)
				{
					tipsViewID = calcViewID(1, 1, 0, true);
				}
			}
		}

		boolean isFirstOpenCardViewerWithLongClickItem = AppPreferenceManager.getInstance().getIsFirstOpenCardViewerWithLongClickItem(mActivity);

		if (isFirstOpenCardViewerWithLongClickItem && tipsViewID != -1)
		{
			tipsTitleArray.add(getString(R.string.Tip_title_cardviewer_long_click_item));
			tipsMessageArray.add(getString(R.string.Tip_content_cardviewer_long_click_item));
			tipsViewIDArray.add(tipsViewID);

			AppPreferenceManager.getInstance().setIsFirstOpenCardViewerWithLongClickItem(mActivity, false);
		}

		// Marks tips as showing and locks orientation; the TipsManager callback later unlocks and
		// clears the flag. The windows are built 50 ms later, and only if the fragment is still
		// added.
		if (tipsTitleArray.size() > 0)
		{
			if (mActivity instanceof MainActivity)
			{
				((MainActivity) mActivity).mIsShowingTips = true;
			}
			else
			{
				mIsShowingTips = true;
			}

			lockOrientation();

			new Handler().postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					if (isAdded())
					{
						TipsManager tipsManager = new TipsManager(new Handler()
						{
							@Override
							public void handleMessage(Message msg)
							{
								unlockOrientation();

								if (mActivity instanceof MainActivity)
								{
									((MainActivity) mActivity).mIsShowingTips = false;
								}
								else
								{
									mIsShowingTips = false;
								}

								super.handleMessage(msg);
							}
						});

						for (int count = 0; count < tipsTitleArray.size(); count++)
						{
							TipsWindow tipsWindow = new TipsWindow(mActivity);

							tipsWindow.setTitle(tipsTitleArray.get(count));
							tipsWindow.setDescription(tipsMessageArray.get(count));

							// The gesture tip, identified by its title, targets a rectangle the
							// size of the gesture image centered on the screen; a 200 x 200 image
							// on 1080 x 2000 gives 440,900 to 640,1100. The same target is passed
							// as both animation targets.
							if (tipsTitleArray.get(count).equals(getString(R.string.Tip_title_cardviewer_sliding_gesture)))
							{
								/*
								 * Full page tips. Main target is invisible!
								 */
								Drawable turnOverImage = ContextCompat.getDrawable(mActivity, R.drawable.ic_tips_sliding_gesture);

								DISPLAY_WIDTH = mRootView.getWidth();
								DISPLAY_HEIGHT = mActivity.getResources().getDisplayMetrics().heightPixels;

								final int intrinsicWidth = turnOverImage.getIntrinsicWidth();
								final int intrinsicHeight = turnOverImage.getIntrinsicHeight();
								final int left = DISPLAY_WIDTH / 2 - intrinsicWidth / 2;
								final int top = DISPLAY_HEIGHT / 2 - intrinsicHeight / 2;

								Target o1 = new Target()
								{
									@Override
									public Point getPoint()
									{
										return new Point(DISPLAY_WIDTH / 2, DISPLAY_HEIGHT / 2);
									}

									@Override
									public Rect getRect()
									{
										return new Rect(left, top, left + intrinsicWidth, top + intrinsicHeight);
									}

									@Override
									public int getWidth()
									{
										return intrinsicWidth;
									}

									@Override
									public int getHeight()
									{
										return intrinsicHeight;
									}

									@Override
									public void refreshTarget()
									{

									}
								};

								tipsWindow.setMainTarget(o1);
								tipsWindow.setMainTargetVisible(false);
								tipsWindow.setTranslateAnimation(
										ContextCompat.getDrawable(mActivity, R.drawable.ic_tips_sliding_gesture),
										o1, o1,
										-1,
										1000);
							}
							else
							{
								/*
								 * Others. Main target is visible!
								 */
								tipsWindow.setMainTarget(new ViewTarget(tipsViewIDArray.get(count), mActivity, CardViewerFragment.this.getView()));
								// Other tips spotlight a view by ID inside this fragment's view: a
								// rounded rectangle for the long-click tip, a circle otherwise.
								tipsWindow.setMainTargetVisible(true);
								tipsWindow.setButtonDismiss(true);

								if (tipsTitleArray.get(count).equals(getString(R.string.Tip_title_cardviewer_long_click_item)))
								{
									tipsWindow.setDrawType(FocusRegionType.ROUND_RECT);
								}
								else
								{
									tipsWindow.setDrawType(FocusRegionType.CIRCLE);
								}
							}

							tipsManager.add(tipsWindow);
						}

						tipsManager.play();
					}
				}
			}, 50);
		}
		else
		{
			unlockOrientation();

			if (mActivity instanceof MainActivity)
			{
				((MainActivity) mActivity).mIsShowingTips = false;
			}
			else
			{
				mIsShowingTips = false;
			}
		}
	}

	/**
	 * Writes a generated card image as a quality-100 JPEG to the card's virtual image path,
	 * replacing any old file. It then opens the full-screen viewer with that path, both image
	 * paths and the side on show (1 front, 2 rear). Write failures are logged and do not stop the
	 * viewer from opening.
	 */
	private View.OnClickListener mImageClickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			try
			{
				File file = new File(ImageManager.getVirtualImagePath(mCardID));
				if (file.exists())
					file.delete();

				FileOutputStream out = new FileOutputStream(file);
				try
				{
					Bitmap img = ImageManager.createFakeCardImage(mActivity, mActivity.getLayoutInflater(),
							mCard, true);
					img.compress(Bitmap.CompressFormat.JPEG, 100, out);
				}
				finally
				{
					out.close();
				}
			}
			catch (FileNotFoundException e)
			{
				Log.d(TAG, "FileNotFoundException: " + e.getMessage());
				e.printStackTrace();
			}
			catch (Exception e)
			{
				Log.d(TAG, "Exception: " + e.getMessage());
				e.printStackTrace();
			}

			final ArrayList<CardCount> mCardList = new ArrayList<CardCount>();
			if (mIsFrontImage)
				mCardList.add(
						new CardCount(ImageManager.getVirtualImagePath(mCardID), ImageManager.getCardImagePath(mCardID, true), ImageManager.getCardImagePath(mCardID, false), 1));
			else
				mCardList.add(
						new CardCount(ImageManager.getVirtualImagePath(mCardID), ImageManager.getCardImagePath(mCardID, true), ImageManager.getCardImagePath(mCardID, false), 2));

			final CardViewerPref mPref = new CardViewerPref(mCardList);

			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("CARDVIEWER", mPref);
			intent.putExtras(bundle);
			intent.putExtra("card_id", mCardID);

			intent.setClass(mActivity, CardViewerMain.class);

			if (Card.queryCardExist(mCardID, 1))
			{
				// The viewer starts only if the card still exists. Request code 2001 is delivered
				// to the activity, not to this fragment.
				mActivity.startActivityForResult(intent, 2001);
			}
		}

	};

	// 電話欄位的動作按鈕：傳送簡訊
	private View.OnClickListener mActionButtonListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			// Decodes the list and entry from the button's ID, records action 2 as the card's last
			// action and opens SMS to the number.
			final CardFieldModel cardField =
					mCard.mNormalizedFields.get(getFieldsPosition(view.getId())).get(getFieldPosition(view.getId()));

			Card.updateLastAction(mCardID, 2);

			ActionManager.doActionIntentSMS(mActivity, cardField.mValue);
		}
	};

	private View.OnClickListener mTextClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			// Row IDs decode back to list and entry; for example 3,020,001 gives list 3, entry 2.
			// Field types that map to action 0 do nothing.
			final CardFieldModel cardField =
					mCard.mNormalizedFields.get(getFieldsPosition(view.getId())).get(getFieldPosition(view.getId()));

			int action = CardModelManager.getActionByFieldType(cardField.mType, cardField.mSubtype);
			if (action == 0)
				return;

			// The action is recorded on the card before the intent starts.
			Card.updateLastAction(mCardID, action);

			switch (action)
			{
				case 1: // Dial.
					ActionManager.doActionIntentPhone(mActivity, cardField.mValue);
					break;
				case 3: // Send mail.
					ActionManager.doActionIntentEmail(mActivity, cardField.mValue);
					break;
				case 4: // Map.
					String address = CardModelManager.getMapSearchableAddress(cardField.mData);
					ActionManager.doActionIntentAddress(mActivity, address);
					break;
				case 5: // Visit website.
					ActionManager.doActionIntentWebsite(mActivity, cardField.mValue);
					break;
			}
		}
	};

	private View.OnLongClickListener mTextLongClickListener = new View.OnLongClickListener()
	{
		@Override
		public boolean onLongClick(final View view)
		{
			// The copied text is read from child 1 of the row's child 1, so the row layouts must
			// keep that structure. The clip label is the field type's name.
			final LinearLayout linearLayout = (LinearLayout) view;
			final LinearLayout linearLayout2 = (LinearLayout) linearLayout.getChildAt(1);
			final View textField = linearLayout2.getChildAt(1);

			final ArrayList<CardFieldModel> cardFieldModelList =
					mCard.mNormalizedFields.get(getFieldsPosition(view.getId()));
			final CardFieldModel cardField = cardFieldModelList.get(getFieldPosition(view.getId()));
			CharSequence cardFieldValueString = ((TextView) textField).getText();
			
			final ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
	    	final ClipData clip = ClipData.newPlainText(CardModelManager.getCardFieldTypeString(mActivity, cardField.mType), cardFieldValueString);

	    	// Only a field that isn't the main field of a multi-field list can be set as main field.
	    	if (mIsEditable && cardFieldModelList.size() != 1 && getFieldPosition(view.getId()) != 0)
	    	{
				final String[] longClickItems =
					{ mActivity.getResources().getString(R.string.Data_CopyToClipboard), mActivity.getResources().getString(R.string.Data_SetAsMainField) };
				new AlertDialog.Builder(mActivity, R.style.WCSF_DialogStyle).setItems(longClickItems, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int item)
					{
						switch (item)
						{
						case 0: // Copy to clipboard.
							clipboard.setPrimaryClip(clip);
							Toast.makeText(mActivity, mActivity.getResources().getString(R.string.Tip_TextCopiedToClipboard), Toast.LENGTH_LONG).show();
							break;
						case 1: // Set as main field.
							// Swapping puts the tapped entry first and the old first entry in its
							// place: with three entries, tapping the third gives the order 3, 2,
							// 1. The new order is saved, the rows rebuilt and the card broadcast
							// as modified.
							Collections.swap(cardFieldModelList, 0,
									getFieldPosition(view.getId()));
							Card.updateFieldsOrder(mActivity, mCardID, cardFieldModelList);
							createFieldListLayouts();

							String[] modifiedCardIDs =
								{ mCardID };

							Intent intent = new Intent();
							intent.setAction("com.zenvetia.update");
							intent.putExtra("card_modified", modifiedCardIDs);
							mActivity.sendBroadcast(intent);
							break;
						}
					}
				}).show();
			}
			else
			{
				clipboard.setPrimaryClip(clip);
				Toast.makeText(mActivity, mActivity.getResources().getString(R.string.Tip_TextCopiedToClipboard), Toast.LENGTH_LONG).show();
			}
			
	        return true;
		}
	};

	/**
	 * Inverse of calcViewID: the list index is the ID divided by 1,000,000.
	 */
	private int getFieldsPosition(int viewID)
	{
		return viewID / INDEX_MULTIPLE_FIELDS_POSITION;
	}

	private int getFieldPosition(int viewID)
	{
		// The entry index is the remainder below 1,000,000 divided by 10,000; 1,010,001 gives 1.
		return viewID % INDEX_MULTIPLE_FIELDS_POSITION / INDEX_MULTIPLE_FIELD_POSITION;
	}

	private int getDataPosition(int viewID)
	{
		return viewID % INDEX_MULTIPLE_FIELD_POSITION / INDEX_MULTIPLE_DATA_POSITION;
	}

	/**
	 * Packs the positions into one ID. List 2, entry 3, data 0 for a value row gives 2,030,001.
	 */
	private int calcViewID(int fieldsPosition, int fieldPosition, int dataPosition, boolean isValueNotData)
	{
		return fieldsPosition * INDEX_MULTIPLE_FIELDS_POSITION + fieldPosition * INDEX_MULTIPLE_FIELD_POSITION + dataPosition * INDEX_MULTIPLE_DATA_POSITION
				+ (isValueNotData ? 1 : 0);
	}

}
