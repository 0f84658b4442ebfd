/*
 * Shows the favorites card list in a vertical RecyclerView whose adapter and data are static
 * fields on MainActivity, so this fragment only renders them and reacts to input. onCreateView
 * builds the list, adds a scroll listener that keeps MainActivity.mSelectedFavoriteCardID pointing
 * at the top entry, and sets up search and sort buttons that launch other activities for a result
 * through the host activity. onActivityCreated attaches the shared adapter and sets the
 * empty-state text, and setCardListUI repeats that toggle later. onAttach must have stored the
 * activity before the view is built, since the layout manager and the MainActivity casts use it.
 */
package com.zenvetia.bcr.worldcard.interfaces.favorites;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvetia.bcr.worldcard.activities.FavoritesEditorActivity;
import com.zenvetia.bcr.worldcard.activities.MainActivity;
import com.zenvetia.bcr.worldcard.activities.SearchContactsActivity;
import com.zenvetia.bcr.worldcard.interfaces.main.floatingactionbutton.FloatingActionButton;
import com.zenvetia.bcr.worldcard.outlook365.R;

public class FavoritesFragment extends Fragment {
    @SuppressWarnings("unused")
    private static final String TAG = "FavoritesFragment";

    /**
     * Set in onAttach; onActivityCreated and setCardListUI cast it to MainActivity, so the host
     * has to be a MainActivity.
     */
    private Activity mActivity;
    public RecyclerView mRecyclerViewCardList;
    private TextView mTextViewNoData;
    /**
     * Static, so it holds whatever inflater the most recent onCreateView of any instance received.
     */
    public static LayoutInflater mLayoutInflater;

    /**
     * Passed to the host activity's startActivityForResult, so the editor's result arrives in the
     * activity's onActivityResult, not in this fragment.
     */
    public static final int REQUEST_CODE_FAVORITES_EDITOR = 9005;

    public FloatingActionButton mFabSort;

    public static synchronized FavoritesFragment newInstance() {
        FavoritesFragment aFragment = new FavoritesFragment();
        return (aFragment);
    }

    @Override
    public void onAttach(Activity aActivity) {
        super.onAttach(aActivity);
        mActivity = aActivity;
    }

    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle aOutState) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLayoutInflater = inflater;
        View view = inflater.inflate(R.layout.fragment_favorites, container, false);

        // Vertical list layout for the card list
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mActivity);

        // RecyclerView and their functions
        mRecyclerViewCardList = view.findViewById(R.id.recyclerView_CardList);
        mRecyclerViewCardList.setLayoutManager(mLayoutManager);
        // Each scroll makes the card at the top of the list the selected favorite, unless
        // MainActivity reports a card viewer layout, in which case the selection is left
        // unchanged.
        mRecyclerViewCardList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                // NO_POSITION comes back when nothing is laid out, for example an empty list; the
                // count check keeps getItem from reading past a list that shrank before this
                // callback.
                if (firstVisiblePosition != RecyclerView.NO_POSITION) {
                    if (firstVisiblePosition < MainActivity.mFavoritesAdapter.getItemCount()) {
                        Object aItem = MainActivity.mFavoritesAdapter.getItem(firstVisiblePosition);
                        // A top row that is not an EntryItem clears the selection to null. For
                        // example, with a non-entry row at position 0 the selection is null, and
                        // scrolling so the entry at position 1 is first makes its mCardID the
                        // selection.
                        if (aItem instanceof FavoritesAdapter.EntryItem) {
                            if (!MainActivity.mIsCardViewerLayoutExist) {
                                MainActivity.mSelectedFavoriteCardID = ((FavoritesAdapter.EntryItem) MainActivity.mFavoritesAdapter.getItem(firstVisiblePosition)).mCardID;
                            }
                        } else {
                            if (!MainActivity.mIsCardViewerLayoutExist) {
                                MainActivity.mSelectedFavoriteCardID = null;
                            }
                        }
                    }
                }
            }
        });

        // init textView for displaying if there is any card for showing
        mTextViewNoData = view.findViewById(R.id.textView_NoData);

        // FAB Search Btn
        FloatingActionButton mFABSearch = view.findViewById(R.id.floatingActionButton_Search);
        mFABSearch.setColorNormal(getResources().getColor(com.zenvetia.license.sdk.R.color.background_toolbar));
        mFABSearch.setImageResource(R.drawable.selector_fab_search);
        mFABSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity mainActivity = (MainActivity) getActivity();
                // Search opens only if there is at least one favorite, using the fixed extra and
                // request code shown; with an empty list it shows the no-card toast instead.
                int aTotalCardCounter = MainActivity.mFavoritesList.size();
                if (aTotalCardCounter > 0) {
                    Intent aIntent = new Intent();
                    aIntent.putExtra("category_id", 1);
                    aIntent.setClass(FavoritesFragment.this.getActivity(), SearchContactsActivity.class);
                    FavoritesFragment.this.getActivity().startActivityForResult(aIntent, 9021);
                } else {
                    Toast.makeText(FavoritesFragment.this.getActivity(), R.string.Tip_NoCard, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // FAB Sort Btn
        mFabSort = view.findViewById(R.id.floatingActionButton_Sort);
        mFabSort.setColorNormal(getResources().getColor(com.zenvetia.license.sdk.R.color.background_toolbar));
        mFabSort.setImageResource(R.drawable.selector_fab_sort);
        mFabSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity mainActivity = (MainActivity) getActivity();
                int aTotalCardCounter = MainActivity.mFavoritesList.size();
                // The sort editor opens under the same rule: at least one favorite, otherwise the
                // no-card toast.
                if (aTotalCardCounter > 0) {
                    Intent aIntent = new Intent(FavoritesFragment.this.getActivity(), FavoritesEditorActivity.class);
                    getActivity().startActivityForResult(aIntent, REQUEST_CODE_FAVORITES_EDITOR);
                } else {
                    Toast.makeText(FavoritesFragment.this.getActivity(), R.string.Tip_NoCard, Toast.LENGTH_SHORT).show();
                }
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View aView, Bundle aSavedInstanceState) {
        super.onViewCreated(aView, aSavedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle aSavedInstanceState) {
        super.onActivityCreated(aSavedInstanceState);
        // The adapter is attached here, not in onCreateView, and is MainActivity's shared
        // instance, so it must already exist. Scrolling to 0 puts the list back at the top each
        // time this runs.
        mRecyclerViewCardList.setAdapter(MainActivity.mFavoritesAdapter);
        mRecyclerViewCardList.scrollToPosition(0);

        // If there is no any card in favorites list, it displays the
        // textview for informing.
        mTextViewNoData.setVisibility((((MainActivity) mActivity).mFavoritesList.size() > 0) ? View.GONE : View.VISIBLE);
    }

    /**
     * Called from outside to refresh the empty-state text. If the list is null, or the view has
     * not been created yet, it does nothing.
     */
    public void setCardListUI() {
        if (((MainActivity) mActivity).mFavoritesList != null) {
            int aSize = ((MainActivity) mActivity).mFavoritesList.size();
            if (mTextViewNoData != null) {
                mTextViewNoData.setVisibility((aSize > 0) ? View.GONE : View.VISIBLE);
            }
        }
    }
}
