package com.zenvetia.bcr.worldcard.activities;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import com.zenvetia.bcr.worldcard.defs.AppDefs;
import com.zenvetia.bcr.worldcard.defs.PreferenceIDs;
import com.zenvetia.bcr.worldcard.interfaces.main.LeftDrawerFragment;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.ImageManager;
import com.zenvetia.bcr.worldcard.managers.database.Batch;
import com.zenvetia.bcr.worldcard.models.batch.BatchModel;
import com.zenvetia.bcr.worldcard.models.batch.ModelInfo;
import com.zenvetia.bcr.worldcard.services.BatchRecognizeService;
import com.zenvetia.bcr.worldcard.utilities.FileUtil;
import com.zenvetia.fileexplorer.FEResult;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.zenvetia.bcr.worldcard.aidl.IRecognize;
import com.zenvetia.bcr.worldcard.interfaces.cardholder.CardHolderAdapter;
import com.zenvetia.bcr.worldcard.interfaces.cardholder.CardHolderFragment;
import com.zenvetia.bcr.worldcard.interfaces.coverflow.CoverFlowAdapter;
import com.zenvetia.bcr.worldcard.interfaces.coverflow.CoverFlowFragment;
import com.zenvetia.bcr.worldcard.interfaces.favorites.FavoritesAdapter;
import com.zenvetia.bcr.worldcard.interfaces.favorites.FavoritesFragment;
import com.zenvetia.bcr.worldcard.interfaces.main.LeftDrawerFragment;
import com.zenvetia.bcr.worldcard.interfaces.main.MainFragmentPagerAdapter;
import com.zenvetia.bcr.worldcard.interfaces.main.RightDrawerAdapter;
import com.zenvetia.bcr.worldcard.interfaces.main.RightDrawerFragment;
import com.zenvetia.bcr.worldcard.interfaces.main.slidingtab.SlidingTabLayout;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.managers.VersionManager;
import com.zenvetia.bcr.worldcard.managers.database.Card;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.outlook365.R;
import com.zenvetia.bcr.worldcard.utilities.LogUtil;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;
import com.zenvetia.license.sdk.google.SubscriptionActivity;
import com.zenvetia.license.sdk.pp.CreateAccountResponse;
import com.zenvetia.license.sdk.pp.CreateAccountTask;
import com.zenvetia.license.sdk.pp.CreateInfoResponse;
import com.zenvetia.license.sdk.pp.InfoDetail;
import com.zenvetia.license.sdk.pp.PlusCardNumberResponse;
import com.zenvetia.license.sdk.pp.PlusNumberTask;
import com.zenvetia.license.sdk.pp.QueryInfoResponse;
import com.zenvetia.license.sdk.pp.QueryPurchaseTask;
import com.zenvetia.license.sdk.pp.SubscriptionCreateTask;
import com.zenvetia.license.sdk.pp.SubscriptionInfoDetail;
import com.zenvetia.license.sdk.pp.SubscriptionInfoTask;
import com.zenvetia.ppbasicsupport.NetworkUtil;
import com.zenvetia.ppoutlook365support.Outlook365OAuthActivity;
import com.zenvetia.tipsmanager.TipsManager;
import com.zenvetia.tipsmanager.TipsWindow;
import com.zenvetia.tipsmanager.enumlib.FocusRegionType;
import com.zenvetia.tipsmanager.targets.ViewTarget;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;

/**
 * The main screen: the card lists of the two tabs (uploaded / not uploaded) in a pager under a tab
 * strip, the account drawer on the left and the "more functions" drawer on the right.
 * Outlook365OAuthActivity starts it after the sign-in.
 */
public class MainActivity extends FragmentActivity {

    // card lists of the two tabs (group 200 uploaded, 201 not uploaded) and of the favourites
    public static LinkedList<CardModel> mUploadedGroupCardList = new LinkedList<CardModel>();
    public static LinkedList<CardModel> mUnuploadedGroupCardList = new LinkedList<CardModel>();
    public static LinkedList<CardModel> mFavoritesList = new LinkedList<CardModel>();

    public static CardHolderAdapter mUploadedGroupCardAdapter;
    public static CardHolderAdapter mUnuploadedGroupCardAdapter;
    public static FavoritesAdapter mFavoritesAdapter;
    public static RightDrawerAdapter mRightDrawerAdapter;
    public static CoverFlowAdapter mCoverFlowUploadedGroupCardAdapter;
    public static CoverFlowAdapter mCoverFlowUnuploadedGroupCardAdapter;

    public static int mSlidingTabPosition = 0;
    // 1 is "All": the cards made from the main screen are filed as Unfiled
    public static int mGroupID = 1;

    public static String mSelectedUploadedGroupCardID = null;
    public static String mSelectedUnuploadedGroupCardID = null;
    public static String mLastSelectedUploadedGroupCardID = null;
    public static String mLastSelectedUnuploadedGroupCardID = null;
    public static String mSelectedGroupCardID = null;
    public static String mSelectedFavoriteCardID = null;

    public static String mFinalLetter = "";
    public static int mSelectedIndexLetterPosition = 0;
    public static boolean mIsIndexBarReload = true;
    // true only with a card viewer pane beside the list; this phone layout has none
    public static boolean mIsCardViewerLayoutExist = false;
    public static boolean mIsReloading = false;
    public static boolean mIsLitePurchased = false;
    public static Message mLastSyncMessage = null;
    // BatchRecognizeService notifies it after each batch run
    public static final Object mBatchSignal = new Object();

    // the bound BatchRecognizeService, null while unbound
    private static IRecognize mRecognizeService = null;

    public boolean mIsShowingTips = false;

    // request codes of the screens the main screen starts (search 9021, photos 9006 and the
    // e-mail signature 1001 are started by the list fragments)
    public static final int REQUEST_CODE_CARD_VIEWER = 9001;
    public static final int REQUEST_CODE_SETTING = 9009;

    private DrawerLayout mDrawerLayout;
    private ViewPager mViewPager;
    private MainFragmentPagerAdapter mMainFragmentPagerAdapter;
    private SlidingTabLayout mSlidingTabLayout;
    private FavoritesFragment mFavoritesFragment;
    private LeftDrawerFragment mLeftDrawerFragment;

    // Any change another screen broadcasts (cards changed or deleted, import, settings, a
    // recognised batch card) shows in the lists.
    private final BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context aContext, Intent aIntent) {
            if (aIntent.hasExtra(AppDefs.INTENT_UPDATE_CARD_NUMBER) && mSlidingTabLayout != null) {
                mSlidingTabLayout.updateNumber(1, aIntent.getIntExtra(AppDefs.INTENT_UPDATE_CARD_NUMBER, 0));
            }
            reloadCardHolders(true, false, true, true);
        }
    };

    // capture: the batch recognition service, started on "batch_recognize" and for queued cards
    private final ServiceConnection mRecognizeConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName aName, IBinder aService) {
            mRecognizeService = IRecognize.Stub.asInterface(aService);
            if (Batch.queryBatchCardCount(MainActivity.this).size() > 0) {
                startBatchRecognize();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName aName) {
            mRecognizeService = null;
        }
    };

    private final BroadcastReceiver mBatchReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context aContext, Intent aIntent) {
            if (aIntent.getBooleanExtra(AppDefs.INTENT_BATCH_RECOGNIZE, false)) {
                startBatchRecognize();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // folders, database, default groups and settings rows before any card is read
        DBManager.init(this);
        setContentView(R.layout.activity_main);
        setUpMainScreen();
        // a card tapped in the cover flow opens in the cover-flow viewer
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager aManager, Fragment aFragment, View aView, Bundle aState) {
                if (aFragment instanceof CoverFlowFragment) {
                    ((CoverFlowFragment) aFragment).mCoverFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> aParent, View aItem, int aPosition, long aId) {
                            startActivityForResult(new Intent(MainActivity.this, CoverFlowViewerActivity.class).putExtra(CoverFlowViewerActivity.INTENT_ID_CARD_ID,
                                    ((CoverFlowAdapter.EntryItem) aParent.getAdapter().getItem(aPosition)).mCardID), REQUEST_CODE_CARD_VIEWER);
                        }
                    });
                }
            }
        }, false);
        showCoverFlow(getResources().getConfiguration().orientation);
        // the promotion page, once a day (Settings' three taps on the version reset the date so it shows again),
        // never again once its Close stored "never" (-1)
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        if (!today.equals(AppPreferenceManager.getInstance().getPromotionAdDate(this))
                && PreferenceManager.getDefaultSharedPreferences(this).getInt(PreferenceIDs.REMIND_ME_LATER, 0) != -1) {
            AppPreferenceManager.setPromotionAdDate(this, today);
            startActivity(new Intent(this, PromotionAdActivity.class).putExtra("manually_key", false).putExtra("more_app_key", false)
                    .putExtra("phonekit_extra_key", false).putExtra("paied_extra_key", mIsLitePurchased).putExtra("isShowButton", true));
        }
        startLicenseQueries();
        registerReceiver(mUpdateReceiver, new IntentFilter(AppDefs.INTENT_UPDATE_ACTION));
        registerReceiver(mBatchReceiver, new IntentFilter(AppDefs.INTENT_UPDATE_ACTION));
        bindService(new Intent(this, BatchRecognizeService.class), mRecognizeConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onConfigurationChanged(Configuration aConfig) {
        super.onConfigurationChanged(aConfig);
        showCoverFlow(aConfig.orientation);
    }

    /**
     * Landscape shows the cover flow of the current tab's cards over the main screen (its adapters
     * made for the landscape display and filled with the lists); portrait takes it away.
     */
    private void showCoverFlow(int aOrientation) {
        boolean landscape = aOrientation == Configuration.ORIENTATION_LANDSCAPE;
        Fragment coverFlow = getSupportFragmentManager().findFragmentById(R.id.frameLayout_CoverFlow);
        if (landscape && coverFlow == null) {
            mCoverFlowUploadedGroupCardAdapter = new CoverFlowAdapter(this);
            mCoverFlowUnuploadedGroupCardAdapter = new CoverFlowAdapter(this);
            reloadCardHolders(false, false, false, true);
            getSupportFragmentManager().beginTransaction().add(R.id.frameLayout_CoverFlow, CoverFlowFragment.newInstance()).commit();
        } else if (!landscape && coverFlow != null) {
            getSupportFragmentManager().beginTransaction().remove(coverFlow).commit();
        }
        findViewById(R.id.frameLayout_CoverFlow).setVisibility(landscape ? View.VISIBLE : View.GONE);
        findViewById(R.id.linearLayout_MainContent).setVisibility(landscape ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mBatchReceiver);
        unregisterReceiver(mUpdateReceiver);
        TryToStop(this);
        unbindService(mRecognizeConnection);
        mRecognizeService = null;
        super.onDestroy();
    }

    private static void startBatchRecognize() {
        if (mRecognizeService != null) {
            try {
                mRecognizeService.startRecognize();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Queues each photo as a new card for the batch recognition: the photo is copied to the card's
     * load image, which the service resizes into its front image. Without a subscription only as
     * many photos as cards are left are taken.
     */
    private void queuePhotos(String[] aPaths) {
        boolean lIsPaid = CheckSubscriptionStatus(this);
        int lLeft = getLeftCardCount(this);
        for (String lPath : aPaths) {
            if (!lIsPaid && lLeft-- <= 0) {
                break;
            }
            String lCardID = CardModelManager.createUniqueID(10);
            if (!FileUtil.copyFile(lPath, ImageManager.getTempLoadImagePath(lCardID))) {
                continue;
            }
            BatchModel lBatch = new BatchModel();
            lBatch.mCardID = lCardID;
            lBatch.mGroupID = mGroupID;
            lBatch.mStatus = 0;
            lBatch.mImageSource = 2;
            lBatch.mTransLang = AppPreferenceManager.getInstance().getExportLang(this);
            ModelInfo lInfo = new ModelInfo();
            lInfo.mAngle = 0;
            lInfo.mZoomSize = 1;
            lInfo.mImageProcessType = 0;
            lInfo.mCardSide = 0;
            lInfo.mRecogLang = AppPreferenceManager.getRecognizeLanguage(this, false);
            lBatch.mInfos.add(lInfo);
            Batch.insertBatchCard(lBatch);
        }
    }

    /**
     * The card lists: adapters (before the fragments, which read them), the two tabs in the pager
     * under the tab strip, the drawers and the favourites.
     */
    private void setUpMainScreen() {
        mUploadedGroupCardAdapter = new CardHolderAdapter(this);
        mUploadedGroupCardAdapter.setOnItemClickListener(new CardListClickListener(0));
        mUnuploadedGroupCardAdapter = new CardHolderAdapter(this);
        mUnuploadedGroupCardAdapter.setOnItemClickListener(new CardListClickListener(1));
        mFavoritesAdapter = new FavoritesAdapter(this);
        mFavoritesAdapter.setOnItemClickListener(new FavoritesAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View aView, int aViewType, int aPosition, int aTypePosition) {
                if (aViewType == FavoritesAdapter.TYPE_ENTRY) {
                    openCardViewer(mFavoritesList, aTypePosition);
                }
            }

            @Override
            public boolean onItemLongClick(View aView, int aViewType, int aPosition, int aTypePosition) {
                return false;
            }
        });
        mRightDrawerAdapter = new RightDrawerAdapter(this);
        mRightDrawerAdapter.setOnItemClickListener(new RightDrawerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View aView, int aViewType, int aPosition, int aTypePosition) {
                if (aViewType == RightDrawerAdapter.TYPE_ENTRY) {
                    mDrawerLayout.closeDrawers();
                    startMoreFunction(aTypePosition);
                }
            }

            @Override
            public boolean onItemLongClick(View aView, int aViewType, int aPosition, int aTypePosition) {
                return false;
            }
        });
        reloadCardHolders(true, false, true, false);

        mDrawerLayout = findViewById(R.id.drawerLayout_Main);
        // the right drawer's edge lies over the index bar; the More button opens that drawer
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
        findViewById(R.id.button_LeftDrawer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLeftDrawerFragment.updateContent(MainActivity.this);
                mDrawerLayout.openDrawer(Gravity.LEFT);
            }
        });
        findViewById(R.id.button_RightDrawer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawerLayout.openDrawer(Gravity.RIGHT);
            }
        });

        mViewPager = findViewById(R.id.viewPager_Main);
        mMainFragmentPagerAdapter = new MainFragmentPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mMainFragmentPagerAdapter);
        mViewPager.setCurrentItem(mSlidingTabPosition);

        mSlidingTabLayout = new SlidingTabLayout(this);
        ((FrameLayout) findViewById(R.id.frameLayout_SlidingTabs)).addView(mSlidingTabLayout);
        // the tab views must be known before setViewPager builds the tabs
        mSlidingTabLayout.setCustomTabView(R.layout.item_main_tab, R.id.imageView_TabIcon, R.id.frameLayout_TabNumber);
        mSlidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.background_toolbar));
        mSlidingTabLayout.setViewPager(mViewPager);
        // the tab strip reports when its icons are laid out: the first-use tips can point at them
        mSlidingTabLayout.setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message aMessage) {
                showTips();
            }
        });
        mSlidingTabLayout.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int aPosition) {
                mSlidingTabPosition = aPosition;
                closeFloatingActionMenus();
            }
        });

        mFavoritesFragment = FavoritesFragment.newInstance();
        mLeftDrawerFragment = new LeftDrawerFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frameLayout_LeftDrawer, mLeftDrawerFragment)
                .replace(R.id.frameLayout_RightDrawer, new RightDrawerFragment())
                .replace(R.id.frameLayout_Favorites, mFavoritesFragment)
                .commit();
        final View favoritesLayout = findViewById(R.id.frameLayout_Favorites);
        findViewById(R.id.button_Favorites).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                favoritesLayout.setVisibility(favoritesLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
    }

    /**
     * The first-use tips on the two tab icons, once, played by the tips manager as the editor does.
     */
    private void showTips() {
        if (mIsShowingTips || !AppPreferenceManager.getInstance().getIsFirstOpenCardHolder(this)) {
            return;
        }
        AppPreferenceManager.getInstance().setIsFirstOpenCardHolder(this, false);
        mIsShowingTips = true;
        // orientation is held while the tips play, released when a tip sends click_tips
        lockOrientation();
        TipsManager manager = new TipsManager(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message aMessage) {
                if (aMessage.what == R.id.click_tips) {
                    unlockOrientation();
                    mIsShowingTips = false;
                }
            }
        });
        int[][] tips = {{R.id.tips_cardholder_slidingtab_uploaded, R.string.Main_Tab_Uploaded, R.string.Tip_content_cardholder_slidingtab_uploaded},
                {R.id.tips_cardholder_slidingtab_unuploaded, R.string.Main_Tab_Unuploaded, R.string.Tip_content_cardholder_slidingtab_unuploaded}};
        for (int[] tip : tips) {
            TipsWindow window = new TipsWindow(this);
            window.setTitle(getString(tip[1]));
            window.setDescription(getString(tip[2]));
            window.setMainTarget(new ViewTarget(tip[0], this));
            window.setMainTargetVisible(true);
            window.setButtonDismiss(true);
            window.setDrawType(FocusRegionType.CIRCLE);
            manager.add(window);
        }
        manager.play();
    }

    private void closeFloatingActionMenus() {
        if (mMainFragmentPagerAdapter.mUploadedFragment != null) {
            mMainFragmentPagerAdapter.mUploadedFragment.closeFloatingActionMenu();
        }
        if (mMainFragmentPagerAdapter.mUnuploadedFragment != null) {
            mMainFragmentPagerAdapter.mUnuploadedFragment.closeFloatingActionMenu();
        }
    }

    // A tap opens the card viewer on the tapped card, a long press the multi-select screen.
    private class CardListClickListener implements CardHolderAdapter.OnItemClickListener {
        private final int mTabID;

        CardListClickListener(int aTabID) {
            mTabID = aTabID;
        }

        private LinkedList<CardModel> getCardList() {
            return mTabID == 0 ? mUploadedGroupCardList : mUnuploadedGroupCardList;
        }

        @Override
        public void onItemClick(View aView, int aViewType, int aPosition, int aTypePosition) {
            openCardViewer(getCardList(), aTypePosition);
        }

        @Override
        public boolean onItemLongClick(View aView, int aViewType, int aPosition, int aTypePosition) {
            closeFloatingActionMenus();
            SelectingActivity.mSelectingCardList = (LinkedList<CardModel>) getCardList().clone();
            Intent intent = new Intent(MainActivity.this, SelectingActivity.class);
            intent.putExtra("click_position", aTypePosition);
            startActivityForResult(intent, SelectingActivity.REQUEST_CODE_SELECTING);
            return true;
        }
    }

    // The viewer shows the given list from the tapped card on.
    private void openCardViewer(LinkedList<CardModel> aCardList, int aTypePosition) {
        closeFloatingActionMenus();
        CardViewerActivity.mCustomSimpleCardList.clear();
        CardViewerActivity.mCustomSimpleCardList.addAll(aCardList);
        Intent intent = new Intent(MainActivity.this, CardViewerActivity.class);
        intent.putExtra("query_list_type", 0);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("click_position", aTypePosition);
        startActivityForResult(intent, REQUEST_CODE_CARD_VIEWER);
    }

    // The right drawer's entries: 0 Feedback (mail), 1 Help, 2 Settings, 3 Import, 4 Export, 5 Unverified.
    private void startMoreFunction(int aTypePosition) {
        switch (aTypePosition) {
            case 0:
                // the feedback text may wait for the phone-state permission: not on the UI thread
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final String text = LogUtil.getFeedbackInfo(MainActivity.this, getString(R.string.Tip_app_feedback_email_prompt), mIsLitePurchased);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.Com_app_feedback_email_address)));
                                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.Com_app_feedback_email_subject_OL365));
                                intent.putExtra(Intent.EXTRA_TEXT, text);
                                startActivity(Intent.createChooser(intent, null));
                            }
                        });
                    }
                }).start();
                break;
            case 1: {
                Intent intent = new Intent(this, WebActivity.class);
                intent.putExtra(WebActivity.USE_TYPE, WebActivity.HELP_TYPE);
                startActivity(intent);
                break;
            }
            case 2:
                startActivityForResult(new Intent(this, SettingActivity.class), REQUEST_CODE_SETTING);
                break;
            case 3:
                AppPreferenceManager.getInstance().setImportValue(this, true);
                startActivityForResult(new Intent(this, ImportActivity.class), ImportActivity.REQUEST_CODE_IMPORT);
                break;
            case 4: {
                ArrayList<String> cardIDs = new ArrayList<String>();
                for (CardModel card : mSlidingTabPosition == 0 ? mUploadedGroupCardList : mUnuploadedGroupCardList) {
                    cardIDs.add(card.mID);
                }
                startActivityForResult(new Intent(this, ExportActivity.class).putStringArrayListExtra(ExportActivity.INTENT_ID_CARD_ID_LIST, cardIDs), ExportActivity.REQUEST_CODE_EXPORT);
                break;
            }
            case 5:
                startActivityForResult(new Intent(this, UnverifiedContactsActivity.class), UnverifiedContactsActivity.REQUEST_CODE_UNVERIFIED_CONTACTS);
                break;
        }
    }

    /**
     * Reads the card lists again and rebuilds the adapters. aCardLists: the two tabs;
     * aScrollToTop: the lists go back to their first row; aFavorites: the favourites;
     * aCoverFlow: the landscape cover flow. Clears mIsReloading.
     */
    public void reloadCardHolders(boolean aCardLists, boolean aScrollToTop, boolean aFavorites, boolean aCoverFlow) {
        if (aCardLists) {
            mUploadedGroupCardList = Card.querySimpleCardList(this, 200, true);
            // the second tab: every card that is not uploaded (not in group 200), whatever its other category
            mUnuploadedGroupCardList = Card.querySimpleCardList(this, 1, true);
            HashSet<String> uploaded = new HashSet<String>();
            for (CardModel card : mUploadedGroupCardList) {
                uploaded.add(card.mID);
            }
            for (Iterator<CardModel> card = mUnuploadedGroupCardList.iterator(); card.hasNext(); ) {
                if (uploaded.contains(card.next().mID)) {
                    card.remove();
                }
            }
            mUploadedGroupCardAdapter.setItems(mUploadedGroupCardAdapter.sortItems(mUploadedGroupCardList));
            mUnuploadedGroupCardAdapter.setItems(mUnuploadedGroupCardAdapter.sortItems(mUnuploadedGroupCardList));
            if (mMainFragmentPagerAdapter != null) {
                for (CardHolderFragment fragment : new CardHolderFragment[]{mMainFragmentPagerAdapter.mUploadedFragment, mMainFragmentPagerAdapter.mUnuploadedFragment}) {
                    // only a tab whose view exists has a "no data" text and an index bar
                    if (fragment != null && fragment.mIndexBar != null) {
                        fragment.setCardListUI();
                        fragment.redrawIndexBar(aScrollToTop ? 0 : -1);
                    }
                }
            }
        }
        if (aFavorites) {
            mFavoritesList = Card.queryFavoritesInOrder(this);
            mFavoritesAdapter.setItems(mFavoritesAdapter.sortItems(mFavoritesList));
            if (mFavoritesFragment != null && mFavoritesFragment.getView() != null) {
                mFavoritesFragment.setCardListUI();
            }
        }
        // the cover flow's adapters exist while the phone is in landscape (showCoverFlow makes them)
        if (aCoverFlow && mCoverFlowUploadedGroupCardAdapter != null) {
            mCoverFlowUploadedGroupCardAdapter.putItem(mUploadedGroupCardList);
            mCoverFlowUploadedGroupCardAdapter.notifyDataSetChanged();
            mCoverFlowUnuploadedGroupCardAdapter.putItem(mUnuploadedGroupCardList);
            mCoverFlowUnuploadedGroupCardAdapter.notifyDataSetChanged();
            Fragment coverFlow = getSupportFragmentManager().findFragmentById(R.id.frameLayout_CoverFlow);
            if (coverFlow != null && coverFlow.getView() != null) {
                ((CoverFlowFragment) coverFlow).refreshCoverFlow();
            }
        }
        mIsReloading = false;
    }

    /**
     * Stops the batch recognition before the account is left (logout).
     */
    public static void TryToStop(Context aContext) {
        if (mRecognizeService != null) {
            try {
                mRecognizeService.stopRecognize(true);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void lockOrientation() {
        setRequestedOrientation(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public void unlockOrientation() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    // Language names by recognition kernel id, in the order of CardModelManager.getResIDFromKernelID
    private static final String[] LANG_NAMES = {"B5", "HK", "GB", "EN", "DE", "FR", "IT", "ES", "NO", "HU", "PL", "SE", "NL", "TR",
            "RU", "JP", "KS", "DK", "FI", "PT", "GR", "BR", "MX", "CZ", "SK", "AR", "TH"};

    public static String getLangFromId(int aKernelID) {
        return (aKernelID >= 0 && aKernelID < LANG_NAMES.length) ? LANG_NAMES[aKernelID] : "Unknown";
    }

    /**
     * The app's alert dialog. A null button text leaves that button out; a button without a
     * listener just closes the dialog. aCustomView, when given, is shown under the message.
     */
    public static void DisplayDefaultStyleAlertDialog(Activity aActivity, View aCustomView, boolean aCancelable, boolean aCanceledOnTouchOutside,
                                                      String aTitle, String aMessage,
                                                      String aPositiveText, DialogInterface.OnClickListener aPositiveListener,
                                                      String aNeutralText, DialogInterface.OnClickListener aNeutralListener,
                                                      String aNegativeText, DialogInterface.OnClickListener aNegativeListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(aActivity, R.style.WCSF_DialogStyle);
        builder.setCancelable(aCancelable);
        if (aTitle != null && aTitle.length() > 0) {
            builder.setTitle(aTitle);
        }
        builder.setMessage(aMessage);
        if (aCustomView != null) {
            builder.setView(aCustomView);
        }
        if (aPositiveText != null) {
            builder.setPositiveButton(aPositiveText, aPositiveListener);
        }
        if (aNeutralText != null) {
            builder.setNeutralButton(aNeutralText, aNeutralListener);
        }
        if (aNegativeText != null) {
            builder.setNegativeButton(aNegativeText, aNegativeListener);
        }
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(aCanceledOnTouchOutside);
        dialog.show();
    }

    /**
     * True while the subscription the licence server reported is in force: now is before the
     * tolerant expiry date, or before the expiry date when no tolerant date was stored. Both are
     * stored as "yyyy-MM-dd'T'HH:mm:ss".
     */
    public static boolean CheckSubscriptionStatus(Context aContext) {
        String lDate = AppPreferenceManager.getExpiredTolerantDate(aContext);
        if (!StringUtil.isValid(lDate)) {
            lDate = AppPreferenceManager.getExpiredDate(aContext);
        }
        if (!StringUtil.isValid(lDate)) {
            return false;
        }
        try {
            return new Date().before(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).parse(lDate));
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * Cards that can still be added without a subscription: the card limit less the cards the
     * server counted and the cards made offline since (evaluation status, -1 when unset).
     */
    public static int getLeftCardCount(Context aContext) {
        int lLeft = AppPreferenceManager.getMaxCardLimit(aContext) - AppPreferenceManager.getUsedCardNumber(aContext)
                - Math.max(AppPreferenceManager.getEvaluationStatus(aContext), 0);
        return Math.max(lLeft, 0);
    }

    /**
     * Reports the cards made offline (evaluation status) to the licence server on a background
     * task; the reply reaches aHandler as message 4 (PlusNumberTask.CARD_NUMBER_PLUS_MSG).
     */
    public static void updateOfflineUsedCardNumberOnServer(Context aContext, Handler aHandler, boolean aIsShowResult) {
        PlusNumberTask lTask = new PlusNumberTask();
        lTask.setHandler(aHandler);
        lTask.execute(plusNumberArguments(aContext));
    }

    /**
     * The same report, made on the calling (background) thread.
     */
    public static void updateOfflineUsedCardNumberOnServerSync(Context aContext, Handler aHandler, boolean aIsShowResult) {
        String[] lArgs = plusNumberArguments(aContext);
        PlusNumberTask.PlusNumberSync(Integer.valueOf(lArgs[0]), lArgs[1], lArgs[2], lArgs[3], Integer.valueOf(lArgs[4]),
                lArgs[5], lArgs[6], lArgs[7], aHandler);
    }

    // {version, id, token, account, cards made offline, new id, new token, new account}: the last account the
    // licence server took, then the signed-in Outlook account (used when the first is unset)
    private static String[] plusNumberArguments(Context aContext) {
        int lEvaluation;
        synchronized (PlusNumberTask.SYNOBJ) {
            lEvaluation = Math.max(AppPreferenceManager.getEvaluationStatus(aContext), 0);
        }
        String lId = AppPreferenceManager.getUserIdentityWithValue(aContext);
        String lToken = AppPreferenceManager.getTokenWithValue(aContext);
        String lAccount = AppPreferenceManager.getAccountNameWithValue(aContext);
        return new String[]{String.valueOf(VersionManager.getAppVersion(aContext)), lId, lToken, lAccount,
                String.valueOf(lEvaluation), Outlook365OAuthActivity.getUserIdentity(aContext),
                Outlook365OAuthActivity.getAuthToken(aContext), Outlook365OAuthActivity.getAccountName(aContext)};
    }

    /**
     * Opens the subscription purchase page. Its result (PURCHASE_INFO_*, a purchase that has not
     * expired) is registered with the licence server in onActivityResult.
     */
    public void GotoSubscriptionPage(Activity aActivity) {
        Intent intent = new Intent(aActivity, SubscriptionActivity.class);
        intent.putExtra(SubscriptionActivity.EXTRA_PURCHASE_TOKEN, AppPreferenceManager.getOrderToken(aActivity));
        intent.putExtra(SubscriptionActivity.EXTRA_EXPIRED_TIME, toUnixTime(AppPreferenceManager.getExpiredDate(aActivity)));
        intent.putExtra(SubscriptionActivity.EXTRA_IS_PAID, CheckSubscriptionStatus(aActivity));
        aActivity.startActivityForResult(intent, REQUEST_CODE_SUBSCRIPTION);
    }

    // ---- licence: account, subscription and card-count reports to the licence server ----

    /** Request code of the subscription page. */
    public static final int REQUEST_CODE_SUBSCRIPTION = 9030;
    // QueryPurchaseTask's messages (progress is not shown: the query is silent)
    private static final int MSG_PURCHASE_QUERY_SHOW = 11;
    private static final int MSG_PURCHASE_QUERY_HIDE = 12;
    private static final int MSG_PURCHASE_QUERY_RESULT = 13;

    /**
     * Takes the licence server's replies (account, subscription, card count) and the Play
     * purchase query, and stores what they report.
     */
    private final Handler mLicenseHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message aMessage) {
            switch (aMessage.what) {
                case CreateAccountTask.ACCOUNT_CREATE_MSG:
                    if (aMessage.arg1 == 0 && aMessage.obj instanceof CreateAccountResponse) {
                        CreateAccountResponse response = (CreateAccountResponse) aMessage.obj;
                        if (!StringUtil.isValid(response.message) && response.data != null) {
                            // the account the server knows now is the last successful login
                            AppPreferenceManager.setUserIdentityWithValue(MainActivity.this, StringUtil.filterNull(Outlook365OAuthActivity.getUserIdentity(MainActivity.this)));
                            AppPreferenceManager.setTokenWithValue(MainActivity.this, StringUtil.filterNull(Outlook365OAuthActivity.getAuthToken(MainActivity.this)));
                            AppPreferenceManager.setAccountNameWithValue(MainActivity.this, StringUtil.filterNull(Outlook365OAuthActivity.getAccountName(MainActivity.this)));
                            storeLicenseInfo(MainActivity.this, response.data);
                        }
                    }
                    break;
                case SubscriptionCreateTask.SUBSCRIPTION_CREATE_MSG:
                    if (aMessage.arg1 == 0 && aMessage.obj instanceof CreateInfoResponse) {
                        CreateInfoResponse response = (CreateInfoResponse) aMessage.obj;
                        if (!StringUtil.isValid(response.message) && response.data != null) {
                            storeLicenseInfo(MainActivity.this, response.data);
                        }
                    }
                    break;
                case SubscriptionInfoTask.SUBSCRIPTION_QUERY_MSG:
                    if (aMessage.arg1 == 0 && aMessage.obj instanceof QueryInfoResponse) {
                        QueryInfoResponse response = (QueryInfoResponse) aMessage.obj;
                        if (!StringUtil.isValid(response.message) && response.data != null) {
                            storeLicenseInfo(MainActivity.this, response.data);
                        }
                    }
                    break;
                case PlusNumberTask.CARD_NUMBER_PLUS_MSG:
                    if (aMessage.arg1 == 0 && aMessage.obj instanceof PlusCardNumberResponse) {
                        storeCardNumbers(MainActivity.this, (PlusCardNumberResponse) aMessage.obj);
                    }
                    break;
                case MSG_PURCHASE_QUERY_RESULT:
                    // the newest Play purchase's token, or null when Play holds none
                    String token = (String) aMessage.obj;
                    if (StringUtil.isValid(token)) {
                        mIsLitePurchased = true;
                        AppPreferenceManager.setOrderToken(MainActivity.this, token);
                    } else {
                        token = AppPreferenceManager.getOrderToken(MainActivity.this);
                    }
                    if (StringUtil.isValid(token) && NetworkUtil.isConnected(MainActivity.this)) {
                        SubscriptionInfoTask task = new SubscriptionInfoTask();
                        task.setHandler(mLicenseHandler);
                        task.execute(licenseArgs(MainActivity.this, token));
                    }
                    break;
            }
            updateLeftDrawer();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        updateLeftDrawer();
    }

    /**
     * Shows the stored subscription state and the free cards left in the account drawer.
     */
    private void updateLeftDrawer() {
        Fragment drawer = getSupportFragmentManager().findFragmentById(R.id.frameLayout_LeftDrawer);
        if (drawer instanceof LeftDrawerFragment) {
            ((LeftDrawerFragment) drawer).updateContent(this);
        }
    }

    /**
     * At start: the account and its free cards, the Play purchases and the subscription they
     * give, and the cards made offline since the last report.
     */
    private void startLicenseQueries() {
        if (AppPreferenceManager.getEvaluationStatus(this) < 0) {
            AppPreferenceManager.setEvaluationStatus(this, 0);
        }
        if (NetworkUtil.isConnected(this)) {
            CreateAccountTask createAccountTask = new CreateAccountTask();
            createAccountTask.setHandler(mLicenseHandler);
            createAccountTask.execute(licenseArgs(this, null));
            new QueryPurchaseTask(this, mLicenseHandler, MSG_PURCHASE_QUERY_SHOW, MSG_PURCHASE_QUERY_HIDE,
                    MSG_PURCHASE_QUERY_RESULT, true).execute();
            if (AppPreferenceManager.getEvaluationStatus(this) != 0) {
                updateOfflineUsedCardNumberOnServer(this, mLicenseHandler, true);
            }
        }
    }

    @Override
    protected void onActivityResult(int aRequestCode, int aResultCode, Intent aData) {
        super.onActivityResult(aRequestCode, aResultCode, aData);
        if (aRequestCode == REQUEST_CODE_SUBSCRIPTION && aResultCode == RESULT_OK && aData != null) {
            // a purchase Play holds: the licence server registers it and answers the subscription
            String token = aData.getStringExtra("PURCHASE_INFO_TOKEN");
            if (StringUtil.isValid(token)) {
                mIsLitePurchased = true;
                AppPreferenceManager.setOrderToken(this, token);
                SubscriptionCreateTask task = new SubscriptionCreateTask();
                task.setHandler(mLicenseHandler);
                task.execute(licenseArgs(this, token));
            }
        }
        // screens that may have changed cards, favourites or the sort order
        switch (aRequestCode) {
            case REQUEST_CODE_CARD_VIEWER:
            case FavoritesFragment.REQUEST_CODE_FAVORITES_EDITOR:
            case REQUEST_CODE_SETTING:
            case SelectingActivity.REQUEST_CODE_SELECTING:
            case ImportActivity.REQUEST_CODE_IMPORT:
            case UnverifiedContactsActivity.REQUEST_CODE_UNVERIFIED_CONTACTS:
            case 1001: // e-mail signature
                reloadCardHolders(true, false, true, true);
                break;
        }
        // photos picked in the file explorer: one album batch card (image source 2) each
        if (aRequestCode == 9006 && aResultCode == RESULT_OK && aData != null) {
            FEResult lResult = (FEResult) aData.getSerializableExtra("FERESULT");
            if (lResult != null && lResult.mAllPath != null && lResult.mAllPath.length > 0
                    && lResult.mAllPath[0] != null && lResult.mAllPath[0].length() > 0) {
                queuePhotos(lResult.mAllPath);
                startBatchRecognize();
            }
        }
    }

    /**
     * {version, outlook id, outlook token, outlook account, subscription token} for the licence
     * tasks (CreateAccountTask reads the first four).
     */
    private static String[] licenseArgs(Context aContext, String aSubscriptionToken) {
        return new String[]{Integer.toString(VersionManager.getAppVersion(aContext)),
                Outlook365OAuthActivity.getUserIdentity(aContext), Outlook365OAuthActivity.getAuthToken(aContext),
                Outlook365OAuthActivity.getAccountName(aContext), aSubscriptionToken};
    }

    /**
     * Stores an account/subscription reply: the free-card counts and the subscription's dates.
     */
    private static void storeLicenseInfo(Context aContext, InfoDetail aInfo) {
        synchronized (PlusNumberTask.SYNOBJ) {
            AppPreferenceManager.setMaxCardLimit(aContext, aInfo.maxCardLimit);
            AppPreferenceManager.setUsedCardNumber(aContext, aInfo.currentCardNumber);
        }
        SubscriptionInfoDetail subscription = aInfo.subscriptionInfo;
        if (subscription != null) {
            AppPreferenceManager.setExpiredDate(aContext, subscription.expiredDate);
            AppPreferenceManager.setExpiredTolerantDate(aContext, subscription.tolerantDate);
            AppPreferenceManager.setAutoRenewalStatus(aContext, Boolean.parseBoolean(subscription.autoRenewStatus));
            AppPreferenceManager.setSubscriptionPayment(aContext, subscription.paymentMethod);
            AppPreferenceManager.setSubscriptionAccount(aContext, subscription.outlookAccount);
        }
        AppPreferenceManager.setSubscriptionCheckTime(aContext, System.currentTimeMillis());
    }

    /**
     * Stores a card-count reply: the server's count replaces the local one, and the cards it
     * counted since the last report come off the offline count.
     */
    private static void storeCardNumbers(Context aContext, PlusCardNumberResponse aResponse) {
        if (StringUtil.isValid(aResponse.message) || aResponse.data == null) {
            return;
        }
        synchronized (PlusNumberTask.SYNOBJ) {
            int counted = aResponse.data.currentCardNumber - AppPreferenceManager.getUsedCardNumber(aContext);
            AppPreferenceManager.setMaxCardLimit(aContext, aResponse.data.maxCardLimit);
            AppPreferenceManager.setUsedCardNumber(aContext, aResponse.data.currentCardNumber);
            AppPreferenceManager.setEvaluationStatus(aContext, AppPreferenceManager.getEvaluationStatus(aContext) - counted);
        }
    }

    private static long toUnixTime(String aDate) {
        if (!StringUtil.isValid(aDate)) {
            return 0;
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).parse(aDate).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
