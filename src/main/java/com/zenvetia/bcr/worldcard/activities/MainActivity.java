package com.zenvetia.bcr.worldcard.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.zenvetia.bcr.worldcard.aidl.IRecognize;
import com.zenvetia.bcr.worldcard.interfaces.cardholder.CardHolderAdapter;
import com.zenvetia.bcr.worldcard.interfaces.coverflow.CoverFlowAdapter;
import com.zenvetia.bcr.worldcard.interfaces.main.RightDrawerAdapter;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.VersionManager;
import com.zenvetia.bcr.worldcard.managers.database.Card;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.outlook365.R;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;
import com.zenvetia.license.sdk.google.SubscriptionActivity;
import com.zenvetia.license.sdk.pp.PlusNumberTask;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }

    /**
     * Reads the card lists again and rebuilds the adapters. aCardLists: the two tabs;
     * aScrollToTop: the lists go back to their first row; aFavorites: the favourites;
     * aCoverFlow: the landscape cover flow. Clears mIsReloading.
     */
    public void reloadCardHolders(boolean aCardLists, boolean aScrollToTop, boolean aFavorites, boolean aCoverFlow) {
        if (aCardLists) {
            mUploadedGroupCardList = Card.querySimpleCardList(this, 200, true);
            mUnuploadedGroupCardList = Card.querySimpleCardList(this, 201, true);
            mUploadedGroupCardAdapter.setItems(mUploadedGroupCardAdapter.sortItems(mUploadedGroupCardList));
            mUnuploadedGroupCardAdapter.setItems(mUnuploadedGroupCardAdapter.sortItems(mUnuploadedGroupCardList));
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

    // {version, id, token, account, cards made offline, new id, new token, new account}: the signed-in account for both
    private static String[] plusNumberArguments(Context aContext) {
        int lEvaluation;
        synchronized (PlusNumberTask.SYNOBJ) {
            lEvaluation = Math.max(AppPreferenceManager.getEvaluationStatus(aContext), 0);
        }
        String lId = AppPreferenceManager.getUserIdentityWithValue(aContext);
        String lToken = AppPreferenceManager.getTokenWithValue(aContext);
        String lAccount = AppPreferenceManager.getAccountNameWithValue(aContext);
        return new String[]{String.valueOf(VersionManager.getAppVersion(aContext)), lId, lToken, lAccount,
                String.valueOf(lEvaluation), lId, lToken, lAccount};
    }

    /**
     * Opens the subscription purchase page.
     */
    public void GotoSubscriptionPage(Activity aActivity) {
        aActivity.startActivity(new Intent(aActivity, SubscriptionActivity.class));
    }
}
