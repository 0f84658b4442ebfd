/*
 * Shows the shared import list in edit mode by binding the adapter held in
 * ImportActivity.mImportAdapter and setting its mIsEditMode flag once the activity exists. The
 * back button removes this fragment, and onDestroyView clears the flag and refreshes the adapter
 * so other lists bound to it redraw in normal mode. The adapter must already be set in
 * ImportActivity before onActivityCreated runs.
 */
package com.zenvetia.bcr.worldcard.interfaces.importPage;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvetia.bcr.worldcard.activities.ImportActivity;
import com.zenvetia.bcr.worldcard.outlook365.R;

public class ImportEditorFragment extends Fragment {

    private static final String TAG = ImportEditorFragment.class.getSimpleName();

    public static synchronized ImportEditorFragment newInstance() {

        ImportEditorFragment importEditorFragment = new ImportEditorFragment();

        return importEditorFragment;
    }

    private Activity mActivity;
    private RecyclerView mRecyclerViewCardList;

    @Override
    public void onAttach(Activity aActivity) {

        super.onAttach(aActivity);

        mActivity = aActivity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_importeditor, container, false);

        FrameLayout frameLayoutBackButton = (FrameLayout) rootView.findViewById(R.id.frameLayout_BackButton);
        frameLayoutBackButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Removing the fragment leads to onDestroyView, which restores the shared adapter
                // to normal mode.
                getActivity().getSupportFragmentManager().beginTransaction().remove(ImportEditorFragment.this).commit();
            }
        });

        LinearLayoutManager layout_manager = new LinearLayoutManager(mActivity);
        mRecyclerViewCardList = (RecyclerView) rootView.findViewById(R.id.recyclerView_FieldList);
        mRecyclerViewCardList.setLayoutManager(layout_manager);

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // The flag is set before the adapter is attached, so the first bind already draws rows in
        // edit mode.
        ImportActivity.mImportAdapter.mIsEditMode = true;

        mRecyclerViewCardList.scrollToPosition(0);
        mRecyclerViewCardList.setAdapter(ImportActivity.mImportAdapter);
    }

    @Override
    public void onDestroyView() {

        // The flag is cleared and the adapter notified before it is detached, so any list still
        // bound to the same adapter redraws its rows in normal mode.
        ImportActivity.mImportAdapter.mIsEditMode = false;
        ImportActivity.mImportAdapter.notifyDataSetChanged();
        mRecyclerViewCardList.setAdapter(null);

        super.onDestroyView();
    }
}
