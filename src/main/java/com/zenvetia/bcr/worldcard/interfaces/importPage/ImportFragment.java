/*
 * Shows the import sources and routes each tap: the back row closes the host activity, phone
 * contacts start another activity, local storage is scanned on the main thread, and each cloud row
 * goes through a network check, session restore and login if needed before a background
 * ListFilesTask runs. Every source that lists files ends in showFileList. That method records the
 * source position and refreshes ImportActivity's static lists through its adapter, then adds the
 * selector fragment. Those static lists and mClickedPosition are state shared with ImportActivity
 * and the selector, so they are filled before showFileList is called.
 */
package com.zenvetia.bcr.worldcard.interfaces.importPage;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.zenvetia.bcr.worldcard.activities.ImportActivity;
import com.zenvetia.bcr.worldcard.activities.ImportContactMain;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.FileManager;
import com.zenvetia.bcr.worldcard.outlook365.R;
import com.zenvetia.bcr.worldcard.utilities.FileUtil;
import com.zenvetia.cloudstorage.CloudEntry;
import com.zenvetia.cloudstorage.CloudListener;
import com.zenvetia.cloudstorage.CloudStorageManager;
import com.zenvetia.ppbasicsupport.NetworkUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The import page: the sources to import from, as the export page lists its targets. Phone
 * contacts start ImportContactMain (9020, ImportActivity closes on its RESULT_OK); local storage
 * and the three clouds fill ImportActivity's file lists, set ImportActivity.mClickedPosition (1
 * local, 2 Dropbox, 3 Google Drive, 4 OneDrive) and open ImportSelectorFragment on top of this
 * page.
 */
public class ImportFragment extends Fragment {
    /**
     * Kept from onAttach and used by the click handlers and the task; isFragmentAlive checks it
     * before the task touches the UI after its background work.
     */
    private Activity mActivity;

    public static synchronized ImportFragment newInstance() {
        return new ImportFragment();
    }

    @Override
    public void onAttach(Activity aActivity) {
        super.onAttach(aActivity);
        mActivity = aActivity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container; the fragment manager attaches the returned
        // view.
        View view = inflater.inflate(R.layout.fragment_import, container, false);

        ((FrameLayout) view.findViewById(R.id.frameLayout_BackButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back finishes the whole host activity rather than popping this fragment.
                mActivity.finish();
            }
        });

        ((LinearLayout) view.findViewById(R.id.linearLayout_PhoneContacts)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started from the activity, so the result goes to the activity's onActivityResult
                // and not to this fragment.
                mActivity.startActivityForResult(new Intent(mActivity, ImportContactMain.class), ImportContactMain.REQUEST_CODE_IMPORT);
            }
        });

        ((TextView) view.findViewById(R.id.textView_SecondaryText_LocalStorage)).setText(FileManager.ROOT_PATH);
        ((TextView) view.findViewById(R.id.textView_TertiaryText_LocalStorage)).setText(
                mActivity.getResources().getString(R.string.Stor_CloudStorageAvailable) + " "
                        + FileManager.getFileSizeString(FileUtil.getAvailableStorageSpace(FileManager.ROOT_PATH)));
        ((LinearLayout) view.findViewById(R.id.linearLayout_LocalStorage)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every .wcxf and .vcf under the app's folder (wcxf/, vCard/, backup/, ...), newest first.
                ImportActivity.mLocalWCXFList.clear();
                ImportActivity.mLocalVCFList.clear();
                // A one-element array because the listing helper takes several folders; only the
                // root is passed.
                String[] folders = new String[] {FileManager.ROOT_PATH};
                // Each extension is scanned separately so the two lists stay apart; Arrays.asList
                // wraps the returned array for addAll.
                ImportActivity.mLocalWCXFList.addAll(Arrays.asList(FileUtil.listFilesByLastModifiedTime(folders, new String[] {"wcxf"})));
                ImportActivity.mLocalVCFList.addAll(Arrays.asList(FileUtil.listFilesByLastModifiedTime(folders, new String[] {"vcf"})));
                // Position 1 marks local storage for the selector.
                showFileList(1);
            }
        });

        // The logout buttons belong to the export page.
        view.findViewById(R.id.textView_ActionButton_Dropbox).setVisibility(View.GONE);
        view.findViewById(R.id.textView_ActionButton_GoogleDrive).setVisibility(View.GONE);
        view.findViewById(R.id.textView_ActionButton_OneDrive).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.textView_SecondaryText_Dropbox)).setText(AppPreferenceManager.getInstance().getUsernameDropbox(mActivity));
        ((TextView) view.findViewById(R.id.textView_SecondaryText_GoogleDrive)).setText(AppPreferenceManager.getInstance().getUsernameGoogleDrive(mActivity));
        ((TextView) view.findViewById(R.id.textView_SecondaryText_OneDrive)).setText(AppPreferenceManager.getInstance().getUsernameOneDrive(mActivity));

        // Each cloud row gets its own listener holding the provider constant and the selector
        // position for that row.
        view.findViewById(R.id.linearLayout_Dropbox).setOnClickListener(new CloudClickListener(CloudStorageManager.ServiceProvider.DROPBOX_V2, 2));
        view.findViewById(R.id.linearLayout_GoogleDrive).setOnClickListener(new CloudClickListener(CloudStorageManager.ServiceProvider.GOOGLE_DRIVE, 3));
        view.findViewById(R.id.linearLayout_OneDrive).setOnClickListener(new CloudClickListener(CloudStorageManager.ServiceProvider.ONE_DRIVE, 4));
        return view;
    }

    /**
     * Shows the filled lists of the given source in ImportSelectorFragment; its back button
     * removes it again.
     */
    private void showFileList(int aClickedPosition) {
        // The position is set before putItems and the transaction, so the adapter and the new
        // selector both see the source that was tapped.
        ImportActivity.mClickedPosition = aClickedPosition;
        // Called only after the caller has refilled the lists for this source.
        ImportActivity.mImportAdapter.putItems();
        // The selector is added rather than replacing anything, so this page stays beneath it;
        // commitAllowingStateLoss lets the commit go through even when it runs after the
        // activity's state is saved, such as when the task ends while the activity is stopped.
        getActivity().getSupportFragmentManager().beginTransaction()
                .add(R.id.frameLayout_ImportFragment, ImportSelectorFragment.newInstance())
                .commitAllowingStateLoss();
    }

    /**
     * A cloud row: restores the stored session as the export page does, logs in when needed and
     * lists the folder WorldCard/data_exchange.
     */
    private class CloudClickListener implements View.OnClickListener {
        /**
         * A CloudStorageManager.ServiceProvider constant, passed to setServiceProvider on each
         * click.
         */
        private final int mProvider;
        /**
         * The selector position for this cloud: 2, 3 or 4.
         */
        private final int mPosition;

        CloudClickListener(int aProvider, int aPosition) {
            mProvider = aProvider;
            mPosition = aPosition;
        }

        @Override
        public void onClick(View v) {
            // Checked before anything else, so with no connection the provider is left unchanged
            // and only a toast shows.
            if (!NetworkUtil.isConnected(mActivity)) {
                Toast.makeText(mActivity, com.zenvetia.license.sdk.R.string.Net_network_error_unavailable, Toast.LENGTH_LONG).show();
                return;
            }
            // Sets the provider on CloudStorageManager itself, before any other call; the
            // following getInstance calls and the task's getServiceProvider check depend on it.
            CloudStorageManager.setServiceProvider(mProvider);
            AppPreferenceManager app = AppPreferenceManager.getInstance();
            // Google Drive is restored when a non-empty account name is stored, passing the
            // account and token; OneDrive is restored when a non-empty token is stored, passing
            // the username and token; Dropbox restores nothing here.
            if (mProvider == CloudStorageManager.ServiceProvider.GOOGLE_DRIVE && app.getAccountGoogleDrive(mActivity) != null && app.getAccountGoogleDrive(mActivity).length() > 0) {
                CloudStorageManager.getInstance().setAccessTokenManually(mActivity, app.getAccountGoogleDrive(mActivity), app.getTokenGoogleDrive(mActivity));
            } else if (mProvider == CloudStorageManager.ServiceProvider.ONE_DRIVE && app.getTokenOneDrive(mActivity) != null && app.getTokenOneDrive(mActivity).length() > 0) {
                CloudStorageManager.getInstance().setAccessTokenManually(mActivity, app.getUsernameOneDrive(mActivity), app.getTokenOneDrive(mActivity));
            }
            if (CloudStorageManager.getInstance().isLoggedIn(mActivity)) {
                // THREAD_POOL_EXECUTOR runs the task in parallel instead of on AsyncTask's default
                // serial executor.
                new ListFilesTask(mPosition).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                if (mProvider == CloudStorageManager.ServiceProvider.DROPBOX_V2) {
                    // The Dropbox sign-in needs the app key first, as on the export page.
                    CloudStorageManager.getInstance().setKey(mActivity, mActivity.getString(R.string.Stor_CloudStorage_DropboxAppKey));
                }
                // On returnCode 0 the files are listed; -2 is passed over without a toast, and any
                // other code shows the login-failed toast.
                CloudStorageManager.getInstance().login(mActivity, mActivity, 0, new CloudListener() {
                    @Override
                    public void onReturn(int id, int returnCode, String message, Object object) {
                        if (returnCode == 0) {
                            new ListFilesTask(mPosition).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else if (returnCode != -2) {
                            Toast.makeText(mActivity, R.string.Sync_sentence_LoginFailed, Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onProgress(int id, long numerator, long denominator) {
                    }
                });
            }
        }
    }

    /**
     * Lists the .wcxf and .vcf files of the cloud's exchange folder into ImportActivity's cloud
     * lists; a missing folder gives empty lists.
     */
    private class ListFilesTask extends AsyncTask<Void, Void, Boolean> {
        private final int mPosition;
        private ProgressDialog mProgressDialog;
        /**
         * Volatile because the cloud callbacks may set these flags on another thread while
         * doInBackground polls them.
         */
        private volatile boolean mIsWaiting;
        private volatile boolean mIsSuccessful = true;
        private CloudEntry mFolder;
        /**
         * Per-task results, copied into ImportActivity's shared lists only on success, in
         * onPostExecute.
         */
        private final List<CloudEntry> mWCXF = new ArrayList<CloudEntry>();
        private final List<CloudEntry> mVCF = new ArrayList<CloudEntry>();

        ListFilesTask(int aPosition) {
            mPosition = aPosition;
        }

        @Override
        protected void onPreExecute() {
            // The dialog is made only while the fragment is alive; otherwise mProgressDialog stays
            // null, which onPostExecute checks.
            if (isFragmentAlive()) {
                mProgressDialog = new ProgressDialog(mActivity);
                // Not cancelable, so the user cannot dismiss it while the listing runs.
                mProgressDialog.setCancelable(false);
                mProgressDialog.setMessage(mActivity.getResources().getString(R.string.Tip_network_loading_data));
                mProgressDialog.show();
            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // The parent folder is "WorldCard" for every provider except HUAWEI_DBANK;
            // "data_exchange" is then looked up under it.
            String folder = (CloudStorageManager.getServiceProvider() == CloudStorageManager.ServiceProvider.HUAWEI_DBANK) ? "" : "WorldCard";
            // Set before the call: the answer may come before the call returns.
            mIsWaiting = true;
            // The return value only says whether the request started; the folder itself comes back
            // through the listener.
            boolean started = CloudStorageManager.getInstance().getFolder(mActivity, folder, "data_exchange", 0, new CloudListener() {
                @Override
                public void onReturn(int id, int returnCode, String message, Object object) {
                    if (returnCode == 0) {
                        // On success, object is taken as the folder entry; a null here still
                        // counts as success and skips the listing.
                        mFolder = (CloudEntry) object;
                    } else {
                        mIsSuccessful = false;
                    }
                    // Cleared last, after mFolder or mIsSuccessful is set, so the polling loop
                    // sees the outcome as soon as it stops waiting.
                    mIsWaiting = false;
                }

                @Override
                public void onProgress(int id, long numerator, long denominator) {
                }
            });
            // A request that never started brings no callback, so the flag is cleared here;
            // otherwise waitForReturn would never return.
            if (!started) {
                mIsWaiting = false;
                mIsSuccessful = false;
            }
            waitForReturn();
            // The wcxf listing runs fully before the vcf one, because both use the same mIsWaiting
            // flag; a failed wcxf listing still lets the vcf listing run.
            if (mIsSuccessful && mFolder != null) {
                listInto("wcxf", mWCXF);
                listInto("vcf", mVCF);
            }
            // The result is true when the folder was not found, giving empty lists, and false when
            // either request failed or did not start.
            return mIsSuccessful;
        }

        private void listInto(String aExtension, final List<CloudEntry> aList) {
            // Set before the request for the same reason as in doInBackground: the answer may
            // arrive before listFiles returns.
            mIsWaiting = true;
            boolean started = CloudStorageManager.getInstance().listFiles(mActivity, mFolder, aExtension, 0, new CloudListener() {
                @Override
                @SuppressWarnings("unchecked")
                public void onReturn(int id, int returnCode, String message, Object object) {
                    // A success with a null object leaves the list empty without marking failure;
                    // only a non-zero code marks failure.
                    if (returnCode == 0 && object != null) {
                        aList.addAll((List<CloudEntry>) object);
                    } else if (returnCode != 0) {
                        mIsSuccessful = false;
                    }
                    mIsWaiting = false;
                }

                @Override
                public void onProgress(int id, long numerator, long denominator) {
                }
            });
            if (!started) {
                mIsWaiting = false;
                mIsSuccessful = false;
            }
            waitForReturn();
        }

        /**
         * Polls every 100 ms on the background thread until a callback or a not-started branch
         * clears mIsWaiting; an interrupt is printed and polling goes on.
         */
        private void waitForReturn() {
            while (mIsWaiting) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected void onPostExecute(Boolean aResult) {
            // Dismissed only when it was shown and the fragment is still alive.
            if (mProgressDialog != null && mProgressDialog.isShowing() && isFragmentAlive()) {
                mProgressDialog.dismiss();
            }
            // After this point, nothing touches the shared lists or the fragment manager once the
            // fragment has gone.
            if (!isFragmentAlive()) {
                return;
            }
            if (aResult) {
                // The shared cloud lists are replaced wholesale here, on the main thread, before
                // showFileList refreshes the adapter.
                ImportActivity.mCloudWCXFList.clear();
                ImportActivity.mCloudWCXFList.addAll(mWCXF);
                ImportActivity.mCloudVCFList.clear();
                ImportActivity.mCloudVCFList.addAll(mVCF);
                showFileList(mPosition);
            } else {
                // Any failure, whether getFolder or a listing failed or did not start, shows this
                // toast, and the selector is not opened.
                Toast.makeText(mActivity, R.string.Tip_FileNotFound, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * All five conditions must hold: host present and not finishing, fragment added, not being
     * removed and not detached.
     */
    private boolean isFragmentAlive() {
        return (mActivity != null) && !mActivity.isFinishing() && isAdded() && !isRemoving() && !isDetached();
    }
}
