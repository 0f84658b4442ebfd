/*
 * Lists importable files through ImportActivity's shared adapter and opens the chosen one in an
 * ImportCategoryFragment. For mClickedPosition 1 the path comes straight from ImportActivity's
 * local lists; for 2, 3 or 4, DownloadFileTask first fetches the cloud entry into a temporary file
 * and then opens the category screen on it. Positions index a combined list with WCXF entries
 * first and VCF entries after them, so the WCXF list size decides which list an index falls into.
 * The edit button stacks an ImportEditorFragment that binds the same adapter instance and switches
 * its edit flag.
 */
package com.zenvetia.bcr.worldcard.interfaces.importPage;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvetia.bcr.worldcard.activities.ImportActivity;
import com.zenvetia.bcr.worldcard.managers.FileManager;
import com.zenvetia.bcr.worldcard.outlook365.R;
import com.zenvetia.bcr.worldcard.utilities.FileUtil;
import com.zenvetia.ppbasicsupport.NetworkUtil;
import com.zenvetia.cloudstorage.CloudEntry;
import com.zenvetia.cloudstorage.CloudListener;
import com.zenvetia.cloudstorage.CloudStorageManager;

public class ImportSelectorFragment extends Fragment {

    private static final String TAG = ImportSelectorFragment.class.getSimpleName();

    public static synchronized ImportSelectorFragment newInstance() {

        ImportSelectorFragment importSelectorFragment = new ImportSelectorFragment();

        return importSelectorFragment;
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

        View rootView = inflater.inflate(R.layout.fragment_importselector, container, false);

        FrameLayout frameLayoutBackButton = (FrameLayout) rootView.findViewById(R.id.frameLayout_BackButton);
        frameLayoutBackButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                getActivity().getSupportFragmentManager().beginTransaction().remove(ImportSelectorFragment.this).commit();
            }
        });

        FrameLayout frameLayoutEditButton = (FrameLayout) rootView.findViewById(R.id.frameLayout_EditButton);
        frameLayoutEditButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The editor is added, not used as a replacement, so this fragment's list stays
                // alive underneath and is refreshed when the editor's view is destroyed.
                getActivity().getSupportFragmentManager().beginTransaction().add(R.id.frameLayout_ImportFragment, ImportEditorFragment.newInstance()).addToBackStack(null).commit();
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

        // The editor screen binds the same adapter, so the mode is set explicitly each time this
        // list binds to it.
        ImportActivity.mImportAdapter.mIsEditMode = false;

        mRecyclerViewCardList.scrollToPosition(0);
        mRecyclerViewCardList.setAdapter(ImportActivity.mImportAdapter);

        ImportActivity.mImportAdapter.setOnItemClickListener(new ImportAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View aView, int aType, int aPosition, int aTypePosition) {

                // Only rows of type 0 open a file; taps on other row types are ignored, and long
                // taps return false.
                if (aType == 0) {
                    // With 1 the path is read from the local lists; with 2, 3 or 4 the file is
                    // downloaded from the cloud lists first.
                    if (ImportActivity.mClickedPosition == 1) {
                        // Example: with 3 WCXF and 2 VCF files, aTypePosition 1 is WCXF index 1,
                        // and aTypePosition 4 is VCF index 4 - 3 = 1.
                        boolean tWCXFFlag = (aTypePosition < ImportActivity.mLocalWCXFList.size());
                        String tFilePath = tWCXFFlag ? ImportActivity.mLocalWCXFList.get(aTypePosition).getAbsolutePath() : ImportActivity.mLocalVCFList.get(aTypePosition - ImportActivity.mLocalWCXFList.size()).getAbsolutePath();
                        // The first argument is 1 for a WCXF file and 0 for a VCF file; the last
                        // argument is false here, whereas the cloud path passes true.
                        getActivity().getSupportFragmentManager().beginTransaction().add(R.id.frameLayout_ImportFragment, ImportCategoryFragment.newInstance(tWCXFFlag ? 1 : 0, tFilePath, false)).addToBackStack(null).commit();
                    } else {
                        if ((ImportActivity.mClickedPosition == 2) ||
                                (ImportActivity.mClickedPosition == 3) ||
                                (ImportActivity.mClickedPosition == 4)) {

                            // Without a connection the task is not started and only a toast is
                            // shown.
                            if (NetworkUtil.isConnected(mActivity)) {
                                DownloadFileTask tDownloadFileTask = new DownloadFileTask();
                                tDownloadFileTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, aTypePosition);
                            } else
                                Toast.makeText(mActivity, com.zenvetia.license.sdk.R.string.Net_network_error_unavailable, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }

            @Override
            public boolean onItemLongClick(View aView, int aType, int aPosition, int aTypePosition) {

                return false;
            }
        });
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
    }

    /**
     * Runs with one argument, the combined cloud position. The worker thread blocks by polling two
     * volatile busy flags until the folder and download callbacks finish, then the result goes to
     * onPostExecute.
     */
    public class DownloadFileTask extends AsyncTask<Integer, Integer, Boolean> {

        ProgressDialog mProgressDialog = null;
        boolean mIsWCXF;
        /**
         * Starts true and is cleared by any failing step; doInBackground returns it as the task
         * result.
         */
        boolean mIsSuccessful = true;
        /**
         * Set when the folder lookup succeeds but returns no object; the result then stays true,
         * so onPostExecute checks this flag first.
         */
        boolean mIsNotFound = false;
        /**
         * Written by callbacks and read by the polling loop on the worker thread, hence volatile.
         */
        volatile boolean mIsGettingFolder = false;
        volatile boolean mIsDownloadingFiles = false;

        @Override
        protected Boolean doInBackground(Integer... params) {

            // Provider 4 keeps the data folder at the root instead of under "WorldCard"
            String tFolder = (CloudStorageManager.getServiceProvider() == CloudStorageManager.ServiceProvider.HUAWEI_DBANK) ? "" : "WorldCard";
            // When not logged in, nothing is fetched and the task reports failure.
            if (CloudStorageManager.getInstance().isLoggedIn(mActivity)) {
                // Each busy flag is set before its call and cleared if the call reports false, so
                // such a call is not waited on. The callbacks clear the flags to end the polling loop.
                mIsGettingFolder = true;
                if (!CloudStorageManager.getInstance().getFolder(mActivity, tFolder, "data_exchange", 0,
                        new CloudListener() {

                            @Override
                            public void onProgress(int aId, long aNumerator, long aDenominator) {

                            }

                            @Override
                            public void onReturn(int cbId, int aReturnCode, String aErrorMsg, Object aObj) {

                                // A return code of 0 counts as success; any other code marks the
                                // task as failed.
                                if (aReturnCode == 0) {
                                    if (aObj != null) {
                                        // Same split as the local case: indexes below the WCXF
                                        // count pick a WCXF entry, and higher ones pick a VCF
                                        // entry offset by that count.
                                        mIsWCXF = params[0] < ImportActivity.mCloudWCXFList.size() ? true : false;
                                        CloudEntry cloudEntry = mIsWCXF ? ImportActivity.mCloudWCXFList.get(params[0]) : ImportActivity.mCloudVCFList.get(params[0] - ImportActivity.mCloudWCXFList.size());
                                        // Set before the download starts and before
                                        // mIsGettingFolder is cleared, so the polling loop never
                                        // sees both flags false in between.
                                        mIsDownloadingFiles = true;
                                        // The target name is fixed, so each download overwrites
                                        // the earlier temporary file with the same extension.
                                        if (!CloudStorageManager.getInstance().downloadFile(mActivity, FileManager.TEMP_PATH + "cloud_download" + (mIsWCXF ? ".wcxf" : ".vcf"), cloudEntry, 0,
                                                new CloudListener() {

                                                    @Override
                                                    public void onProgress(int aId, long aNumerator, long aDenominator) {

                                                        // Converts bytes to a percentage: 512 of 2048 gives
                                                        // 512 * 100.0 / 2048 = 25.
                                                        mProgressDialog.setProgress((int) (aNumerator * 100.0 / aDenominator));
                                                    }

                                                    @Override
                                                    public void onReturn(int cbId, int aReturnCode, String aErrorMsg, Object aObj) {

                                                        if (aReturnCode != 0)
                                                            mIsSuccessful = false;

                                                        mIsDownloadingFiles = false;
                                                    }
                                                }))
                                            mIsDownloadingFiles = false;
                                    } else
                                        mIsNotFound = true;
                                } else
                                    mIsSuccessful = false;

                                // Cleared last, after any download has started, so the loop then
                                // keeps waiting on mIsDownloadingFiles alone.
                                mIsGettingFolder = false;
                            }
                        }))
                    mIsGettingFolder = false;

                // Polls every 100 ms; an interrupt is only logged, and the wait goes on.
                while (mIsGettingFolder || mIsDownloadingFiles)
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
            } else
                mIsSuccessful = false;

            return mIsSuccessful;
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            // The dialog is only created while the fragment is attached, so mProgressDialog can
            // stay null.
            if (isFragmentAlive()) {
                mProgressDialog = new ProgressDialog(mActivity);
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                mProgressDialog.setProgressNumberFormat("");
                mProgressDialog.setCancelable(false);
                mProgressDialog.setCanceledOnTouchOutside(false);
                mProgressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                mProgressDialog.show();
            }
        }

        @Override
        protected void onPostExecute(Boolean aResult) {

            if ((mProgressDialog != null) && mProgressDialog.isShowing()) {
                if (isFragmentAlive())
                    mProgressDialog.dismiss();
            }

            // Built with the same pattern as the download target, so it names the same temporary
            // file.
            String tFilePath = FileManager.TEMP_PATH + "cloud_download" + (mIsWCXF ? ".wcxf" : ".vcf");

            if (aResult) {
                // A missing folder still gives a true result, so this flag is checked before the
                // file is opened.
                if (mIsNotFound) {
                    FileUtil.deleteFile(tFilePath);
                    Toast.makeText(mActivity, R.string.Tip_FileNotFound, Toast.LENGTH_SHORT).show();
                } else if (isFragmentAlive())
                    getActivity().getSupportFragmentManager().beginTransaction().add(R.id.frameLayout_ImportFragment, ImportCategoryFragment.newInstance(mIsWCXF ? 1 : 0, tFilePath, true)).addToBackStack(null).commitAllowingStateLoss();
            } else {
                // On failure the temporary file is deleted before the error toast is shown.
                FileUtil.deleteFile(tFilePath);
                Toast.makeText(mActivity, R.string.Tip_ImportFailed, Toast.LENGTH_LONG).show();
            }

            super.onPostExecute(aResult);
        }
    }

    /**
     * True only while the activity is set and not finishing and this fragment is added, not being
     * removed and not detached; it guards dialog and transaction work that runs after the
     * background work ends.
     */
    private boolean isFragmentAlive() {

        return (mActivity != null) && !mActivity.isFinishing() && isAdded() && !isRemoving() && !isDetached();
    }
}
