/*
 * Hosts a vertical card list whose adapter is the static mCardAdapter held by
 * SearchContactsActivity. onAttach keeps the activity for building the LinearLayoutManager in
 * onCreateView, and onActivityCreated, which runs after the RecyclerView exists, scrolls it to the
 * top and attaches the adapter.
 */
package com.zenvetia.bcr.worldcard.interfaces.search;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvetia.bcr.worldcard.activities.SearchContactsActivity;
import com.zenvetia.bcr.worldcard.outlook365.R;

public class SearchContactsFragment extends Fragment {

    private Activity mActivity = null;

    private RecyclerView mRecyclerViewCardList = null;

    // 產生新 fragment 物件，並且回傳
    public synchronized static SearchContactsFragment newInstance() {
        SearchContactsFragment fragment = new SearchContactsFragment();
        return fragment;
    }

    @Override
    public void onAttach(Activity aActivity) {
        super.onAttach(aActivity);
        mActivity = aActivity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootLayout = inflater.inflate(R.layout.fragment_searchcontacts, container, false);

        // 實作 List 畫面
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        mRecyclerViewCardList = (RecyclerView) rootLayout.findViewById(R.id.recyclerView_CardList);
        mRecyclerViewCardList.setLayoutManager(layoutManager);

        return rootLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 重新設置位移並設置 adapter
        mRecyclerViewCardList.scrollToPosition(0);
        mRecyclerViewCardList.setAdapter(SearchContactsActivity.mCardAdapter);
    }
}
