/*
 * Shows the unverified-contacts screen, with a back button, a select button and a card list. Back
 * finishes the host activity with RESULT_OK. Select copies the activity's static contact list into
 * SelectingActivity's static list and launches it for a result, or shows a toast when the list is
 * empty. The list gets a LinearLayoutManager in onCreateView and the adapter held statically by
 * UnverifiedContactsActivity in onActivityCreated, so that adapter has to exist before the host
 * activity's creation completes.
 */
package com.zenvetia.bcr.worldcard.interfaces.unverifiedcontacts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvetia.bcr.worldcard.activities.SelectingActivity;
import com.zenvetia.bcr.worldcard.activities.UnverifiedContactsActivity;
import com.zenvetia.bcr.worldcard.outlook365.R;

import java.util.LinkedList;

public class UnverifiedContactsFragment extends Fragment {
    private Activity mActivity;
    private RecyclerView mRecyclerViewCardList;

    /**
     * Creates a fragment with no arguments bundle; all data is read from static fields on the
     * activities.
     */
    public static synchronized UnverifiedContactsFragment newInstance() {
        UnverifiedContactsFragment fragment = new UnverifiedContactsFragment();
        return fragment;
    }

    @Override
    public void onAttach(Activity aActivity) {
        super.onAttach(aActivity);
        // The stored activity is the context for the list's LinearLayoutManager in onCreateView.
        this.mActivity =  aActivity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_unverifiedcontacts, container, false);

        FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.frameLayout_BackButton);
        frameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View aView) {
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        });

        frameLayout = (FrameLayout) view.findViewById(R.id.frameLayout_SelectButton);
        frameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View aView) {
                if (UnverifiedContactsActivity.mUnverifiedContactsList.size() > 0) {
                    // LinkedList.clone makes a shallow copy, so SelectingActivity gets its own
                    // list object while the card objects stay shared with the original list.
                    SelectingActivity.mSelectingCardList = (LinkedList) UnverifiedContactsActivity.mUnverifiedContactsList.clone();
                    Intent intent = new Intent(getActivity(), SelectingActivity.class);
                    // The call goes through the activity rather than the fragment, so the result
                    // with request code 9018 comes back to the host activity's onActivityResult.
                    getActivity().startActivityForResult(intent, 9018);
                } else {
                    Toast.makeText(getActivity(), R.string.Tip_NoCard, Toast.LENGTH_SHORT).show();
                }
            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity);
        this.mRecyclerViewCardList = (RecyclerView) view.findViewById(R.id.recyclerView_CardList);
        this.mRecyclerViewCardList.setLayoutManager(linearLayoutManager);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.mRecyclerViewCardList.scrollToPosition(0);
        this.mRecyclerViewCardList.setAdapter(UnverifiedContactsActivity.mCardAdapter);
    }
}
