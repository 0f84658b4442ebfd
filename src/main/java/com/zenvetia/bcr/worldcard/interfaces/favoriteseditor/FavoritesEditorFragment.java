/*
 * Lets the user reorder favorites by dragging, saving each new order to the database. onCreateView
 * loads the favorites in saved order into the static mFavoritesList that FavoritesEditorAdapter
 * reads, and attaches that adapter to a DragSortListView. Each drop moves the card within the
 * list, refreshes the adapter, then posts a DragSortTask that writes a snapshot of the order in
 * the background while a spinner is shown. The back button finishes the host activity with
 * RESULT_OK.
 */
package com.zenvetia.bcr.worldcard.interfaces.favoriteseditor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.zenvetia.bcr.worldcard.interfaces.normals.dragsort.DragSortListView;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.outlook365.R;

import java.util.LinkedList;

public class FavoritesEditorFragment extends Fragment {
    @SuppressWarnings("unused")
    private static final String TAG = "FavoritesEditorFragment";

    private Activity mActivity;

    private FavoritesEditorAdapter mFavoritesEditorAdapter;
    /**
     * Static so the adapter can read it without a reference to this fragment. It is replaced, not
     * cleared, each time onCreateView runs.
     */
    public static LinkedList<CardModel> mFavoritesList = new LinkedList<CardModel>();

    public static synchronized FavoritesEditorFragment newInstance() {
        FavoritesEditorFragment aFragment = new FavoritesEditorFragment();
        return (aFragment);
    }

    @Override
    public void onAttach(Activity aActivity) {
        super.onAttach(aActivity);
        mActivity = aActivity;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favoriteseditor, container, false);

        FrameLayout mBackButton = view.findViewById(R.id.frameLayout_BackButton);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FavoritesEditorFragment.this.getActivity().setResult(Activity.RESULT_OK);
                FavoritesEditorFragment.this.getActivity().finish();
            }
        });

        // Uses the activity stored in onAttach, so this needs onAttach to have run first.
        mFavoritesList = DBManager.mCard.queryFavoritesInOrder(mActivity);
        mFavoritesEditorAdapter = new FavoritesEditorAdapter(mActivity);

        final DragSortListView listViewItemList = (DragSortListView) view.findViewById(R.id.listView_ItemList);
        listViewItemList.setAdapter(mFavoritesEditorAdapter);
        listViewItemList.setDropListener(new DragSortListView.DropListener() {
            @Override
            public void drop(final int from, final int to) {
                // Moving down inserts at to + 1 before removing, because removing the earlier
                // index shifts later items down by one. For example, [A,B,C,D] with from 1 and to
                // 3 becomes [A,B,C,D,B] and then [A,C,D,B], leaving B at index 3. Moving up
                // removes first: from 3 and to 1 gives [A,B,C] and then [A,D,B,C]. If from equals
                // to, the else branch puts the card back where it was.
                if (from < to) { // Drag from top to bottom
                    CardModel tFavoritesModel = mFavoritesList.get(from);
                    mFavoritesList.add(to + 1, tFavoritesModel);
                    mFavoritesList.remove(from);
                } else { // Drag from bottom to top
                    CardModel tFavoritesModel = mFavoritesList.get(from);
                    mFavoritesList.remove(from);
                    mFavoritesList.add(to, tFavoritesModel);
                }

                mFavoritesEditorAdapter.notifyDataSetChanged();
                // The save is posted to the list's message queue, so it is created and started
                // after this drop callback has returned.
                listViewItemList.post(new Runnable() {
                    @Override
                    public void run() {
                        // On SERIAL_EXECUTOR, saves from quick successive drops run one after
                        // another in drop order. Each one writes a copy of the list taken here.
                        new DragSortTask().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                    }
                });
            }
        });
        listViewItemList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        return view;
    }
    
    /**
     * Guards showing and dismissing the progress dialog so neither happens while the host is
     * finishing or the fragment is detached or being removed.
     */
    private boolean isFragmentAlive() {
        return mActivity != null && !mActivity.isFinishing() && isAdded() && !isRemoving() && !isDetached();
    }

    public class DragSortTask extends AsyncTask<Void, Integer, Void> {
        ProgressDialog mProgressDialog = null;
        /**
         * Copied when the task is constructed on the UI thread, so the background write uses a
         * fixed order even if a later drop changes mFavoritesList while this task waits or runs.
         */
        private final LinkedList<CardModel> mOrderSnapshot = new LinkedList<CardModel>(mFavoritesList);

        @Override
        protected Void doInBackground(Void... params) {
           // Persists the snapshot's order, off the UI thread.
           DBManager.mCard.updateFavoritesOrder(mOrderSnapshot);
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (isFragmentAlive()) {
                mProgressDialog = new ProgressDialog(FavoritesEditorFragment.this.getActivity());
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                mProgressDialog.setMessage(mActivity.getResources().getString(R.string.Tip_PleaseWait));
                mProgressDialog.show();
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The dialog is dismissed only if it was created and is still showing, and only while
            // the fragment is alive.
            if (mProgressDialog != null && mProgressDialog.isShowing() && isFragmentAlive()) {
                mProgressDialog.dismiss();
            }

            // Rebinds the rows from the current static list after the save finishes.
            mFavoritesEditorAdapter.notifyDataSetChanged();
            super.onPostExecute(aVoid);
        }
    }
}
