/*
 * Hosts the card pager and fills it in two steps. First it waits for the pager to be laid out with
 * a height above zero. Then a background task copies the card list held by CardViewerActivity, and
 * the main thread builds a CardViewerPagerAdapter over that copy, attaches it and moves to the
 * saved page. The starting page is read from CardViewerActivity.mPagerPosition when the fragment
 * is created, and each later page selection writes back to that same static field. A spinner
 * dialog covers the load whenever the host activity is not a MainActivity.
 */
package com.zenvetia.bcr.worldcard.interfaces.cardviewerpager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.zenvetia.bcr.worldcard.activities.CardViewerActivity;
import com.zenvetia.bcr.worldcard.activities.MainActivity;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.outlook365.R;
import com.zenvetia.cardviewer.CustomViewpager;

import java.util.LinkedList;

public class CardViewerPagerFragment extends Fragment {
    private static final String TAG = "CardViewerPagerFragment";
    private Activity mActivity;
    public CustomViewpager mViewPager;
    public CardViewerPagerAdapter mCardViewerPagerAdapter;
    private int mQueryListType;
    private LinkedList<CardModel> mSimpleCardList = new LinkedList<>();
    private int mCurrentPosition;
    /**
     * This static flag is shared by every instance. While it is true, onPostExecute skips showing
     * tips even when the task was asked for them.
     */
    private static boolean mDisableTips = true;

    public static synchronized CardViewerPagerFragment newInstance(
            int aQueryListType) {
        CardViewerPagerFragment fragment = new CardViewerPagerFragment();
        // These fields are set directly rather than through fragment arguments. A fragment the
        // system recreates with the no-argument constructor therefore starts with list type 0 and
        // position 0.
        fragment.mQueryListType = aQueryListType;
        fragment.mCurrentPosition = CardViewerActivity.mPagerPosition;
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        Log.d(TAG, "onAttach");
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreate savedInstanceState = " + savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.fragment_cardviewerpager,
                container, false);
        mViewPager = view.findViewById(R.id.viewPager_CardViewer);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        // The load starts only on the first layout pass in which the pager has a height above
        // zero. The listener removes itself at that point, so later layouts do not start another
        // load.
        mViewPager.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (mViewPager.getHeight() > 0) {
                            // API level 16 renamed the removal method, so the older name is used
                            // below that level.
                            if (Build.VERSION.SDK_INT >= 16) {
                                mViewPager.getViewTreeObserver()
                                        .removeOnGlobalLayoutListener(this);
                            } else {
                                mViewPager.getViewTreeObserver()
                                        .removeGlobalOnLayoutListener(this);
                            }
                            loadSimpleCardListTask(false);
                        }
                    }
                });
    }

    @Override
    public void onDestroyView() {
        Log.d(TAG, "onDestroyView");
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
    }

    public void loadSimpleCardListTask(boolean toShowTips) {
        LoadSimpleCardListTask task = new LoadSimpleCardListTask(toShowTips);
        // THREAD_POOL_EXECUTOR lets this load run alongside other AsyncTasks instead of queueing
        // behind them on the default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public class LoadSimpleCardListTask extends
            AsyncTask<Integer, Integer, Boolean> {
        private boolean mToShowTips = false;
        private ProgressDialog mProgressDialog = null;

        LoadSimpleCardListTask(boolean aToShowTips) {
            mToShowTips = aToShowTips;
        }

        @Override
        protected Boolean doInBackground(Integer... integers) {
            // Each handled type replaces mSimpleCardList with a clone() of
            // CardViewerActivity.mCustomSimpleCardList, so the pager gets its own list object. Any
            // other type keeps the previous list, which is empty at first. The field is written on
            // the worker thread and read in onPostExecute, which AsyncTask runs only after
            // doInBackground returns.
            switch (mQueryListType) {
                case 0:
                    mSimpleCardList =
                            (LinkedList<CardModel>) CardViewerActivity.mCustomSimpleCardList
                                    .clone();
                    break;

                case 1:
                    mSimpleCardList =
                            (LinkedList<CardModel>) CardViewerActivity.mCustomSimpleCardList
                                    .clone();
                    break;

                case 2:
                    mSimpleCardList =
                            (LinkedList<CardModel>) CardViewerActivity.mCustomSimpleCardList
                                    .clone();

                case 3:
                    mSimpleCardList =
                            (LinkedList<CardModel>) CardViewerActivity.mCustomSimpleCardList
                                    .clone();
                    break;
            }

            // The result is always true, and onPostExecute does not branch on it.
            return true;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The dialog is created only when the host is not a MainActivity and the fragment is
            // still usable. Otherwise mProgressDialog stays null, which the null checks in
            // onPostExecute and onCancelled allow for.
            if (!(mActivity instanceof MainActivity)
                    && isFragmentAlive()) {
                mProgressDialog = new ProgressDialog(mActivity);
                // The dialog is not cancelable, so the back key cannot close it. Only
                // onPostExecute or onCancelled dismisses it.
                mProgressDialog.setCancelable(false);
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                mProgressDialog.setMessage(mActivity.getResources().getString(
                        R.string.Tip_PleaseWait));
                mProgressDialog.show();
            }
        }

        @Override
        protected void onPostExecute(Boolean aIsSuccessful) {
            // This stops before getChildFragmentManager, which throws when the fragment is no
            // longer attached to a host.
            if (!isAdded()) {
                super.onPostExecute(aIsSuccessful);
                return;
            }
            // Each load builds a fresh adapter over the task's copied list.
            mCardViewerPagerAdapter = new CardViewerPagerAdapter(
                    getChildFragmentManager(), mQueryListType, mSimpleCardList);

            if (!(mActivity instanceof MainActivity)) {
                // The isAdded check above keeps dismiss from running once the fragment has left
                // its activity; a finishing activity still gets its dialog dismissed.
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            }

            if (mViewPager != null) {
                mViewPager.setAdapter(mCardViewerPagerAdapter);
                // ViewPager clamps an out-of-range index to the valid range. For example, a saved
                // position of 7 with 5 cards opens page 4.
                mViewPager.setCurrentItem(mCurrentPosition);

                mViewPager.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                if (mViewPager.getHeight() > 0) {
                                    if (Build.VERSION.SDK_INT >= 16) {
                                        mViewPager.getViewTreeObserver()
                                                .removeOnGlobalLayoutListener(this);
                                    } else {
                                        mViewPager.getViewTreeObserver()
                                                .removeGlobalOnLayoutListener(this);
                                    }

                                    mViewPager
                                            .addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                                @Override
                                                public void onPageScrolled(
                                                        int position,
                                                        float positionOffset,
                                                        int positionOffsetPixels) {
                                                }

                                                @Override
                                                public void onPageSelected(
                                                        int position) {
                                                    // Recording the selection here means a pager
                                                    // fragment created later through newInstance opens
                                                    // on the card last shown.
                                                    CardViewerActivity.mPagerPosition = position;
                                                }

                                                @Override
                                                public void onPageScrollStateChanged(
                                                        int state) {

                                                }
                                            });
                                }
                            }
                        });

                // Tips need three things: they were requested, the adapter has already built a
                // fragment, and the static switch is off.
                if (mToShowTips
                        && mCardViewerPagerAdapter.mCurrentCardViewerFragment != null) {
                    if (!mDisableTips) {
                        mCardViewerPagerAdapter.mCurrentCardViewerFragment
                                .showTips();
                    }
                }
            }

            super.onPostExecute(aIsSuccessful);
        }

        @Override
        protected void onCancelled() {
            // This mirrors the dismissal in onPostExecute, so a cancelled load does not leave the
            // non-cancelable dialog on screen.
            if (!(mActivity instanceof MainActivity)) {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            }

            super.onCancelled();
        }
    }

    /**
     * This is true only while the activity is attached and not finishing, and the fragment is
     * added, not being removed and not detached.
     */
    private boolean isFragmentAlive() {
        return (mActivity != null && !mActivity.isFinishing() && isAdded()
                && !isRemoving() && !isDetached());
    }
}
