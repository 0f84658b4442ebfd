/*
 * Shows the right drawer as a vertical list whose adapter is the one held in MainActivity's static
 * field rather than one built here.
 */
package com.zenvetia.bcr.worldcard.interfaces.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvetia.bcr.worldcard.activities.MainActivity;
import com.zenvetia.bcr.worldcard.outlook365.R;

public class RightDrawerFragment extends Fragment {

    private Activity     mActivity;
    /**
     * Because it is static, it holds the list from the most recent onCreateView of any instance.
     */
    public  static RecyclerView mRecyclerViewItemList;


    // Overriden Methods
    //------------------

    @Override
    public void onAttach(Activity aActivity) {

        super.onAttach(aActivity);

        // Kept for onCreateView, which runs after onAttach and needs a context for the layout
        // manager.
        mActivity = aActivity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View lView = inflater.inflate(R.layout.fragment_cardholder_rightdrawer, container, false);

        mRecyclerViewItemList = lView.findViewById(R.id.recyclerView_FieldList);
        mRecyclerViewItemList.setLayoutManager(new LinearLayoutManager(mActivity));

        return lView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        mRecyclerViewItemList.scrollToPosition(0);
        // This runs after onCreateView, so the list exists. MainActivity.mRightDrawerAdapter must
        // be set by now, or the list shows nothing.
        mRecyclerViewItemList.setAdapter(MainActivity.mRightDrawerAdapter);
    }
}
