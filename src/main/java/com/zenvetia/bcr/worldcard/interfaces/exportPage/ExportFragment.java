/*
 * Shows the export screen for a set of card IDs and sends them to one of five destinations: a
 * phone contacts account, local storage, Dropbox, Google Drive or OneDrive. newInstance must run
 * first, because it puts the card IDs in a static list that every handler and task reads. Picking
 * a group in the phone-account dialog saves it as the target in AppPreferenceManager and starts
 * ExportContactsTask, which exports in batches and then finishes the activity. Local storage opens
 * ShareFragment directly; each cloud row first needs a login and an info task that saves the
 * account name. The cloud provider is chosen through a static setter, so every block sets it just
 * before calling getInstance.
 */
package com.zenvetia.bcr.worldcard.interfaces.exportPage;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zenvetia.bcr.worldcard.activities.ExportActivity;
import com.zenvetia.bcr.worldcard.activities.MainActivity;
import com.zenvetia.bcr.worldcard.interfaces.setting.InfoDetailsAdapter;
import com.zenvetia.bcr.worldcard.interfaces.share.ShareFragment;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.FileManager;
import com.zenvetia.bcr.worldcard.managers.database.MySetting;
import com.zenvetia.bcr.worldcard.outlook365.R;
import com.zenvetia.bcr.worldcard.utilities.AccountUtil;
import com.zenvetia.bcr.worldcard.utilities.FileUtil;
import com.zenvetia.ppbasicsupport.NetworkUtil;
import com.zenvetia.cloudstorage.CloudInfo;
import com.zenvetia.cloudstorage.CloudListener;
import com.zenvetia.cloudstorage.CloudStorageManager;

import java.util.ArrayList;

public class ExportFragment extends Fragment {
    private static final String TAG = "ExportFragment";
    /**
     * Account picker opened from the phone contacts row; choosing a child in it dismisses it once
     * the export has started.
     */
    private Dialog mExportDialog;
    /**
     * Filled together with mAccountNameList, mGroupList and mGroupIDList, so one group position
     * indexes the same account in all four.
     */
    private ArrayList<String> mAccountTypeList;
    private ArrayList<String> mAccountNameList;
    /**
     * Child names for each account group; mGroupIDList has the same shape and holds the matching
     * numeric IDs.
     */
    private ArrayList<ArrayList<String>> mGroupList;
    private ArrayList<ArrayList<Long>> mGroupIDList;
    /**
     * Position of the one group left expanded in the picker; starts at the value returned by
     * getAccountExpandList.
     */
    private int mExpandID = 0;
    private InfoDetailsAdapter mInfoDetailsAdapter;
    private ExpandableListView mExpandList;
    /**
     * Static, so it holds the list from the latest newInstance call for every instance; all export
     * paths read it.
     */
    private static ArrayList<String> mExportedCardIDs = new ArrayList<String>();
    private Activity mActivity;
    /**
     * Each cloud row has a name label and a logout action view; the action view is shown only
     * while that account counts as signed in by the checks in onCreateView.
     */
    private TextView mTextNameDropbox;
    private TextView mButtonLogoutDropbox;
    private TextView mTextNameGoogleDrive;
    private TextView mButtonLogoutGoogleDrive;
    private TextView mTextNameOneDrive;
    private TextView mButtonLogoutOneDrive;

    /**
     * Puts the caller's list in the static field and returns a fragment with no arguments, so the
     * IDs are not carried by the fragment itself.
     */
    public static synchronized ExportFragment newInstance(final ArrayList<String> aSharedCardIDs) {
        ExportFragment fragment = new ExportFragment();
        mExportedCardIDs = aSharedCardIDs;
        return fragment;
    }

    @Override
    public void onAttach(final Activity aActivity) {
        super.onAttach(aActivity);
        // Stored for the click handlers and background tasks, which mostly use this reference
        // rather than getActivity(); nothing here clears it.
        mActivity = aActivity;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Sets up every row of the export screen and the first state of each cloud account. It
        // runs on every view creation, so the Google Drive and OneDrive sessions are rebuilt from
        // stored preferences each time.
        View view = inflater.inflate(R.layout.fragment_export, container, false);

        // Remote storages names.
        mTextNameDropbox = view.findViewById(R.id.textView_SecondaryText_Dropbox);
        // The action views are cast to Button but kept in TextView fields; only visibility, text
        // and click listeners are used on them.
        mButtonLogoutDropbox = (Button) view.findViewById(R.id.textView_ActionButton_Dropbox);
        mTextNameGoogleDrive = view.findViewById(R.id.textView_SecondaryText_GoogleDrive);
        mButtonLogoutGoogleDrive = (Button) view.findViewById(R.id.textView_ActionButton_GoogleDrive);
        mTextNameOneDrive = view.findViewById(R.id.textView_SecondaryText_OneDrive);
        mButtonLogoutOneDrive = (Button) view.findViewById(R.id.textView_ActionButton_OneDrive);

        // Set click listeners.
        FrameLayout backLayout = view.findViewById(R.id.frameLayout_BackButton);
        // The back arrow finishes the whole activity, not just this fragment.
        backLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                mActivity.finish();
            }
        });

        LinearLayout phoneLayout = view.findViewById(R.id.linearLayout_PhoneContacts);
        phoneLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // Internet check.
                if (NetworkUtil.isConnected(getActivity())) {
                    // Records which row was tapped in a static field of ExportActivity: 0 phone, 1
                    // local, 2 Dropbox, 3 Google Drive, 4 OneDrive.
                    ExportActivity.mClickedPosition = 0;
                    // Setup.
                    mAccountNameList = new ArrayList<String>();
                    mAccountTypeList = new ArrayList<String>();
                    mGroupList = new ArrayList<ArrayList<String>>();
                    mGroupIDList = new ArrayList<ArrayList<Long>>();

                    final String setting = MySetting.queryData(100);

                    // getAccountExpandList fills the four lists and returns the group to open
                    // first, which becomes mExpandID; the value read from MySetting is passed to
                    // it.
                    mExpandID = AccountUtil.getAccountExpandList(mActivity, "",
                            mAccountNameList, mAccountTypeList, mGroupList, mGroupIDList,
                            setting);

                    // Inflated without a parent because it becomes the content view of the dialog
                    // built below.
                    LinearLayout rv = (LinearLayout) mActivity
                            .getLayoutInflater().inflate(
                                    R.layout.account_expand_list, null);

                    if (rv != null) {
                        rv.setBackgroundResource(com.zenvetia.tipsmanager.R.color.white);

                        // Screen density, for example 2.0 on a 320 dpi screen, passed to the
                        // adapter with the lists.
                        final float scale = mActivity.getResources()
                                .getDisplayMetrics().density;

                        mExpandList = (ExpandableListView) rv.findViewById(R.id.accountexpand);
                        mExpandList.setBackgroundResource(com.zenvetia.tipsmanager.R.color.white);

                        mInfoDetailsAdapter = new InfoDetailsAdapter(
                                mActivity, mAccountNameList, mAccountTypeList,
                                mGroupList, scale);

                        if (mExpandList != null) {
                            mExpandList.setAdapter(mInfoDetailsAdapter);
                            // Opens the starting group before the listeners are added, so this
                            // first expansion does not go through the collapse logic.
                            mExpandList.expandGroup(mExpandID);
                            // Keeps at most one group open: expanding group 3 while group 1 is
                            // open collapses 1 and makes 3 the new mExpandID; expanding the
                            // current group again changes nothing.
                            mExpandList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                                @Override
                                public void onGroupExpand(final int groupPosition) {
                                    if (mExpandID != groupPosition) {
                                        mExpandList.collapseGroup(mExpandID);
                                        mExpandID = groupPosition;
                                    }
                                }
                            });


                            // Returning false leaves the click to ExpandableListView, so tapping a
                            // header still expands or collapses it and fires the listener above.
                            mExpandList
                                    .setOnGroupClickListener(
                                            new ExpandableListView.OnGroupClickListener() {

                                                public boolean onGroupClick(
                                                        final ExpandableListView parent, final View v,
                                                        final int groupPosition, final long id) {
                                                    return false;
                                                }

                                            });

                            // Picking a child saves that account and group as the export target,
                            // starts the export and closes the picker.
                            mExpandList
                                    .setOnChildClickListener(
                                            new ExpandableListView.OnChildClickListener() {

                                                public boolean onChildClick(
                                                        final ExpandableListView parent,
                                                        final View v,
                                                        final int groupPosition,
                                                        final int childPosition,
                                                        final long id) {
                                                    final AppPreferenceManager app =
                                                            AppPreferenceManager.getInstance();

                                                    // The target goes into preferences before the task
                                                    // starts, because ExportContactsTask reads the
                                                    // account name back from AppPreferenceManager
                                                    // instead of taking it as a parameter.
                                                    app.setTargetAccountName(mActivity,
                                                            mAccountNameList.get(groupPosition));

                                                    app.setTargetAccountType(mActivity,
                                                            mAccountTypeList.get(groupPosition));

                                                    app.setTargetAccountCategory(mActivity,
                                                            mGroupList.get(groupPosition).get(childPosition));

                                                    app.setTargetAccountCategoryID(mActivity,
                                                            mGroupIDList.get(groupPosition).get(childPosition));
                                                    // THREAD_POOL_EXECUTOR lets this task run alongside
                                                    // other AsyncTasks instead of waiting behind them on
                                                    // the serial executor; onPreExecute runs on this
                                                    // thread first.
                                                    new ExportContactsTask().
                                                            executeOnExecutor(
                                                                    AsyncTask.THREAD_POOL_EXECUTOR);

                                                    // Dismissed only while the fragment is still
                                                    // attached; the task's own progress dialog is
                                                    // already showing by this point.
                                                    if (mExportDialog != null && mExportDialog.isShowing()) {
                                                        if (isFragmentAlive()) {
                                                            mExportDialog.dismiss();
                                                        }
                                                    }

                                                    return false;
                                                }

                                            });
                        }
                    }


                    // The picker is shown with the app's dialog style; it stays open until a child
                    // is picked or Back is pressed.
                    mExportDialog = new AlertDialog.Builder(mActivity,
                            R.style.WCSF_DialogStyle)
                            .setTitle(R.string.Menu_export_contact_title)
                            .setView(rv)
                            .setOnKeyListener(new DialogInterface.OnKeyListener() {
                                @Override
                                public boolean onKey(DialogInterface aDialog,
                                                     int keyCode, KeyEvent aEvent) {
                                    // Back closes the picker without exporting; Search and Menu
                                    // are consumed so they do nothing; any other key goes to the
                                    // dialog's default handling.
                                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                                        aDialog.dismiss();
                                        return true;
                                    } else if (keyCode == KeyEvent.KEYCODE_SEARCH ||
                                            keyCode == KeyEvent.KEYCODE_MENU) {
                                        return true;
                                    }
                                    return false;
                                }
                            })
                            .show();
                } else // Show the message for network connection failure.
                {
                    // The alert needs a live activity, so nothing is shown once the activity is
                    // gone or finishing.
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        MainActivity.DisplayDefaultStyleAlertDialog(getActivity(), null, true, true,
                                "",
                                getActivity().getString(com.zenvetia.license.sdk.R.string.Net_network_error_unavailable),
                                getActivity().getString(com.zenvetia.ppoutlook365support.R.string.Com_Button_OK),
                                null, null, null, null, null);
                    }

                }


            }
        });

        TextView localStoragePathTextView = view.findViewById(R.id.textView_SecondaryText_LocalStorage);
        // The path line shows ROOT_PATH, while the free-space line below is measured on
        // BACKUP_PATH.
        localStoragePathTextView.setText(FileManager.ROOT_PATH);

        TextView localSpaceTextView = view.findViewById(R.id.textView_TertiaryText_LocalStorage);
        // Free bytes are formatted by FileManager.getFileSizeString and placed after the
        // translated available-space label.
        localSpaceTextView.setText(mActivity.getResources().getString(R.string.Stor_CloudStorageAvailable) + " " + FileManager.getFileSizeString(
                FileUtil.getAvailableStorageSpace(FileManager.BACKUP_PATH)));

        LinearLayout localLayout = view.findViewById(R.id.linearLayout_LocalStorage);
        localLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Local export needs no network or login, so it opens ShareFragment at once;
                // adding it to the back stack lets Back return to this screen.
                ExportActivity.mClickedPosition = 1;
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                ShareFragment shareFragment = ShareFragment.newInstance(mExportedCardIDs, 1);
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.add(R.id.frameLayout_ExportFragment, shareFragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });
        //Dropbox part
        CloudStorageManager.setServiceProvider(CloudStorageManager.ServiceProvider.DROPBOX_V2);
        // Dropbox state comes from CloudStorageManager; the name shown is the one DropboxInfoTask
        // last saved in preferences.
        if (CloudStorageManager.getInstance().isLoggedIn(mActivity)) {
            mButtonLogoutDropbox.setVisibility(View.VISIBLE);
            mTextNameDropbox.setText(AppPreferenceManager.getInstance().getUsernameDropbox(mActivity));
        } else {
            mButtonLogoutDropbox.setVisibility(View.GONE);
        }

        mButtonLogoutDropbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CloudStorageManager.setServiceProvider(CloudStorageManager.ServiceProvider.DROPBOX_V2);
                // Logout runs only while the manager still reports a session; the label and button
                // are cleared in the logout callback, whatever its return code.
                if (CloudStorageManager.getInstance().isLoggedIn(mActivity)) {
                    CloudStorageManager.getInstance().logout(mActivity, 0, new CloudListener() {
                        @Override
                        public void onReturn(int id, int returnCode, String message, Object object) {
                            mTextNameDropbox.setText("");
                            mButtonLogoutDropbox.setVisibility(View.GONE);
                        }

                        @Override
                        public void onProgress(int id, long numerator, long denominator) {

                        }
                    });
                }


            }
        });

        LinearLayout dropboxLayout = view.findViewById(R.id.linearLayout_Dropbox);
        dropboxLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each cloud row checks the network first; with no connection it only shows a
                // toast and leaves the session as it is.
                if (NetworkUtil.isConnected(mActivity)) {
                    ExportActivity.mClickedPosition = 2;

                    CloudStorageManager.setServiceProvider(CloudStorageManager.ServiceProvider.DROPBOX_V2);
                    if (CloudStorageManager.getInstance().isLoggedIn(mActivity)) {
                        // Already signed in: fetch the account info now; the task opens
                        // ShareFragment if it succeeds.
                        new DropboxInfoTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }else {
                        // The Dropbox sign-in needs the app key first.
                        CloudStorageManager.getInstance().setKey(mActivity, mActivity.getString(R.string.Stor_CloudStorage_DropboxAppKey));
                        // Login return codes: 0 goes on to DropboxInfoTask, -2 is ignored with no
                        // message, and any other code shows the login-failed toast. The Google
                        // Drive and OneDrive rows use the same scheme.
                        CloudStorageManager.getInstance().login(mActivity, mActivity, 0, new CloudListener() {
                            @Override
                            public void onReturn(int id, int returnCode, String message, Object object) {
                                if (returnCode == -2) {

                                } else if (returnCode == 0) {
                                    new DropboxInfoTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                                } else {
                                    Toast.makeText(mActivity, R.string.Sync_sentence_LoginFailed, Toast.LENGTH_LONG).show();
                                }
                            }

                            @Override
                            public void onProgress(int id, long numerator, long denominator) {

                            }
                        });
                    }
                } else {
                    // Same no-network toast as the other cloud rows.
                    Toast.makeText(mActivity, com.zenvetia.license.sdk.R.string.Net_network_error_unavailable, Toast.LENGTH_LONG).show();
                }

            }
        });

        //Google Drive part
        CloudStorageManager.setServiceProvider(CloudStorageManager.ServiceProvider.GOOGLE_DRIVE);
        // Logs out any Google Drive session before the stored account and token are applied below;
        // the listener ignores the result.
        CloudStorageManager.getInstance().logout(mActivity, 0, new CloudListener() {
            @Override
            public void onReturn(int id, int returnCode, String message, Object object) {

            }

            @Override
            public void onProgress(int id, long numerator, long denominator) {

            }
        });

        String accountGoogleDrive = AppPreferenceManager.getInstance().getAccountGoogleDrive(mActivity);
        String tokenGoogleDrive = AppPreferenceManager.getInstance().getTokenGoogleDrive(mActivity);
        // The token is restored only when a non-empty account is stored; GoogleDriveInfoTask
        // writes this pair after a successful fetch, and logout resets both to empty strings.
        if (accountGoogleDrive != null && accountGoogleDrive.length() > 0) {
            CloudStorageManager.getInstance().setAccessTokenManually(mActivity, accountGoogleDrive, tokenGoogleDrive);
        }
        // Asked after restoring, so the button reflects the restored account and token.
        if (CloudStorageManager.getInstance().isLoggedIn(mActivity)) {
            mButtonLogoutGoogleDrive.setVisibility(View.VISIBLE);
            mTextNameGoogleDrive.setText(AppPreferenceManager.getInstance().getUsernameGoogleDrive(mActivity));
        } else {
            mButtonLogoutGoogleDrive.setVisibility(View.GONE);
        }

        mButtonLogoutGoogleDrive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CloudStorageManager.setServiceProvider(CloudStorageManager.ServiceProvider.GOOGLE_DRIVE);
                if (CloudStorageManager.getInstance().isLoggedIn(mActivity)) {
                    CloudStorageManager.getInstance().logout(mActivity, 0, new CloudListener() {
                        @Override
                        public void onReturn(int id, int returnCode, String message, Object object) {
                            mTextNameGoogleDrive.setText("");
                            mButtonLogoutGoogleDrive.setVisibility(View.GONE);
                            // With both preferences empty, the next onCreateView skips restoring
                            // this session.
                            AppPreferenceManager.getInstance().setAccountGoogleDrive(mActivity, "");
                            AppPreferenceManager.getInstance().setTokenGoogleDrive(mActivity, "");
                        }

                        @Override
                        public void onProgress(int id, long numerator, long denominator) {

                        }
                    });
                }

            }
        });

        LinearLayout googleDriveLayout = view.findViewById(R.id.linearLayout_GoogleDrive);
        googleDriveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtil.isConnected(mActivity)) {
                    ExportActivity.mClickedPosition = 3;

                    // The provider is set again here, since other rows may have changed it since
                    // onCreateView.
                    CloudStorageManager.setServiceProvider(CloudStorageManager.ServiceProvider.GOOGLE_DRIVE);
                    if (CloudStorageManager.getInstance().isLoggedIn(mActivity)) {
                        new GoogleDriveInfoTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }else {
                        // Unlike the Dropbox row, no app key is set before this login.
                        CloudStorageManager.getInstance().login(mActivity, mActivity, 0, new CloudListener() {
                            @Override
                            public void onReturn(int id, int returnCode, String message, Object object) {
                                if (returnCode == -2) {

                                } else if (returnCode == 0) {
                                    new GoogleDriveInfoTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                                } else {
                                    Toast.makeText(mActivity, R.string.Sync_sentence_LoginFailed, Toast.LENGTH_LONG).show();
                                }
                            }

                            @Override
                            public void onProgress(int id, long numerator, long denominator) {

                            }
                        });
                    }
                } else {
                    Toast.makeText(mActivity, com.zenvetia.license.sdk.R.string.Net_network_error_unavailable, Toast.LENGTH_LONG).show();
                }

            }
        });

        //OneDrive part
        CloudStorageManager.setServiceProvider(CloudStorageManager.ServiceProvider.ONE_DRIVE);
        final String usernameOneDrive = AppPreferenceManager.getInstance().getUsernameOneDrive(mActivity);
        final String tokenOneDrive = AppPreferenceManager.getInstance().getTokenOneDrive(mActivity);
        // OneDrive counts as signed in whenever a token is stored, without asking the manager; the
        // stored username and token are passed to it and the username labels the row.
        if (tokenOneDrive != null && tokenOneDrive.length() > 0) {
            CloudStorageManager.getInstance().setAccessTokenManually(mActivity, usernameOneDrive, tokenOneDrive);
            mButtonLogoutOneDrive.setVisibility(View.VISIBLE);
            mTextNameOneDrive.setText(usernameOneDrive);
        }  else {
            mButtonLogoutOneDrive.setVisibility(View.GONE);
        }

        mButtonLogoutOneDrive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CloudStorageManager.setServiceProvider(CloudStorageManager.ServiceProvider.ONE_DRIVE);
                if (CloudStorageManager.getInstance().isLoggedIn(mActivity)) {
                    CloudStorageManager.getInstance().logout(mActivity, 0, new CloudListener() {
                        @Override
                        public void onReturn(int id, int returnCode, String message, Object object) {
                            mTextNameOneDrive.setText("");
                            mButtonLogoutOneDrive.setVisibility(View.GONE);
                            // A signed-in logout clears the account, token and username
                            // preferences, so the next onCreateView shows the row as signed out.
                            AppPreferenceManager.getInstance().setAccountOneDrive(mActivity, "");
                            AppPreferenceManager.getInstance().setTokenOneDrive(mActivity, "");
                            AppPreferenceManager.getInstance().setUsernameOneDrive(mActivity, "");
                        }

                        @Override
                        public void onProgress(int id, long numerator, long denominator) {

                        }
                    });
                } else {
                    // Not logged in: clear the stored account and mark it for logout on next login.
                    mTextNameOneDrive.setText("");
                    mButtonLogoutOneDrive.setVisibility(View.GONE);
                    AppPreferenceManager.getInstance().setAccountOneDrive(mActivity, "");
                    AppPreferenceManager.getInstance().setTokenOneDrive(mActivity, "");
                    CloudStorageManager.getInstance().setAccessTokenManually(mActivity, null, null);
                    AppPreferenceManager.getInstance().setUsernameOneDrive(mActivity, "");
                    // This flag makes the next tap on the OneDrive row run OneDriveLogoutTask
                    // instead of a plain login; that task clears the flag only after a successful
                    // logout.
                    AppPreferenceManager.getInstance().setOfflineLogoutOneDrive(mActivity, true);
                }

            }
        });

        LinearLayout oneDriveLayout = view.findViewById(R.id.linearLayout_OneDrive);
        oneDriveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtil.isConnected(mActivity)) {
                    // OneDrive row: an existing session goes straight to the info task; otherwise
                    // a pending offline logout comes before a normal login.
                    ExportActivity.mClickedPosition = 4;

                    CloudStorageManager.setServiceProvider(CloudStorageManager.ServiceProvider.ONE_DRIVE);
                    if (CloudStorageManager.getInstance().isLoggedIn(mActivity)) {
                        new OneDriveInfoTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }else {
                        if(AppPreferenceManager.getInstance().isOfflineLogoutOneDrive(mActivity)){
                            new OneDriveLogoutTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }else {
                            CloudStorageManager.getInstance().login(mActivity, mActivity, 0, new CloudListener() {
                                @Override
                                public void onReturn(int id, int returnCode, String message, Object object) {
                                    if (returnCode == -2) {
                                    } else if (returnCode == 0) {
                                        // Login return code 0 starts OneDriveInfoTask; -2 is
                                        // silent, other codes show the login-failed toast.
                                        new OneDriveInfoTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                                    } else {
                                        Toast.makeText(mActivity, R.string.Sync_sentence_LoginFailed, Toast.LENGTH_LONG).show();
                                    }
                                }

                                @Override
                                public void onProgress(int id, long numerator, long denominator) {

                                }
                            });
                        }

                    }
                } else {
                    Toast.makeText(mActivity, com.zenvetia.license.sdk.R.string.Net_network_error_unavailable, Toast.LENGTH_LONG).show();
                }

            }
        });

        return view;
    }

    /**
     * check if current fragment is alive in activity
     *
     * @return if current fragment is alive in activity
     */
    private boolean isFragmentAlive() {

        boolean result = true;
        // Returns false when the activity is missing or finishing, or when the fragment is not
        // added, is being removed or is detached; the tasks use it to guard their progress
        // dialogs.
        if (mActivity == null || mActivity.isFinishing() || (!isAdded() || isRemoving() || isDetached())) {
            result = false;
        }
        return result;
    }

    //Get cloud space string.
    private String getCloudSpaceString(CloudInfo cloudInfo) {
        // Free space is total minus used: mTotalSpace 5000 and mUsedSpace 1200 give
        // getFileSizeString(3800), placed after the available-space label.
        String cloudSpace = mActivity.getResources().getString(R.string.Stor_CloudStorageAvailable) + " " + FileManager.getFileSizeString(cloudInfo.mTotalSpace - cloudInfo.mUsedSpace);
        return cloudSpace;
    }

    //User information task.
    //Dropbox
    public class DropboxInfoTask extends AsyncTask<Void, Integer, Integer> {
        /**
         * Created only if the fragment is alive in onPreExecute, so it may stay null;
         * onPostExecute checks this before dismissing it.
         */
        ProgressDialog mProgressDialog = null;
        /**
         * Stays -1 unless the drive-info listener reports a code, so a run with no session ends in
         * the failure branch.
         */
        int mReturnCode = -1;
        /**
         * Set from getDriveInfo's return value and cleared by its listener; doInBackground polls
         * it.
         */
        boolean mIsGettingDriveInfo = false;

        @Override
        protected Integer doInBackground(Void... voids) {
            CloudStorageManager.setServiceProvider(CloudStorageManager.ServiceProvider.DROPBOX_V2);
            if (CloudStorageManager.getInstance().isLoggedIn(mActivity)) {
                // On success the display name is saved to preferences, and onPostExecute reads it
                // back from there to label the row.
                mIsGettingDriveInfo = CloudStorageManager.getInstance().getDriveInfo(mActivity, 0, new CloudListener() {
                    @Override
                    public void onReturn(int id, int returnCode, String message, Object object) {
                        mReturnCode = returnCode;
                        if (mReturnCode == 0) {
                            AppPreferenceManager.getInstance().setUsernameDropbox(mActivity, ((CloudInfo) object).mDisplayName);
                        }
                        mIsGettingDriveInfo = false;
                    }

                    @Override
                    public void onProgress(int id, long numerator, long denominator) {

                    }
                });
            }

            // Blocks this worker thread in 100 ms steps until the listener clears the flag. If
            // getDriveInfo returned false the wait is skipped, and mReturnCode keeps whatever the
            // listener has set, -1 if it has not run.
            while(mIsGettingDriveInfo){
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            return mReturnCode;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The spinner cannot be cancelled by Back or an outside touch, so the user waits for
            // the fetch to end.
            if(isFragmentAlive()) {
                mProgressDialog = new ProgressDialog(mActivity);
                mProgressDialog.setCancelable(false);
                mProgressDialog.setCanceledOnTouchOutside(false);
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                mProgressDialog.setMessage(mActivity.getResources().getString(R.string.Tip_PleaseWait));
                // Keep-screen-on is set on the dialog's own window, so it applies only while the
                // spinner is showing.
                mProgressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                mProgressDialog.show();
            }
        }

        @Override
        protected void onPostExecute(Integer integer) {
            // The spinner is closed first, and only while the fragment is alive.
            if (mProgressDialog != null && mProgressDialog.isShowing() && isFragmentAlive()) {
                mProgressDialog.dismiss();
            }
            // Success shows the saved name and the logout button, then adds ShareFragment over
            // this screen with the card IDs, on the back stack; any other code shows the
            // login-failed toast.
            if (mReturnCode == 0) {
                mTextNameDropbox.setText(AppPreferenceManager.getInstance().getUsernameDropbox(mActivity));
                mButtonLogoutDropbox.setVisibility(View.VISIBLE);
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                ShareFragment shareFragment = ShareFragment.newInstance(mExportedCardIDs,1);
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.add(R.id.frameLayout_ExportFragment, shareFragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            } else {
                Toast.makeText(mActivity, R.string.Sync_sentence_LoginFailed, Toast.LENGTH_LONG).show();
            }

            super.onPostExecute(integer);
        }
    }


    //Google Drive
    public class GoogleDriveInfoTask extends AsyncTask<Void, Integer, Integer> {
        ProgressDialog mProgressDialog = null;
        int mReturnCode = -1;
        boolean mIsGettingDriveInfo = false;

        @Override
        protected Integer doInBackground(Void... voids) {
            // Same flow as DropboxInfoTask, with the display name saved as the Google Drive
            // username.
            CloudStorageManager.setServiceProvider(CloudStorageManager.ServiceProvider.GOOGLE_DRIVE);
            if (CloudStorageManager.getInstance().isLoggedIn(mActivity)) {
                mIsGettingDriveInfo = CloudStorageManager.getInstance().getDriveInfo(mActivity, 0, new CloudListener() {
                    @Override
                    public void onReturn(int id, int returnCode, String message, Object object) {
                        mReturnCode = returnCode;
                        if (mReturnCode == 0) {
                            AppPreferenceManager.getInstance().setUsernameGoogleDrive(mActivity, ((CloudInfo) object).mDisplayName);
                        }
                        mIsGettingDriveInfo = false;
                    }

                    @Override
                    public void onProgress(int id, long numerator, long denominator) {

                    }
                });
            }

            while(mIsGettingDriveInfo){
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            return mReturnCode;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(isFragmentAlive()) {
                mProgressDialog = new ProgressDialog(mActivity);
                mProgressDialog.setCancelable(false);
                mProgressDialog.setCanceledOnTouchOutside(false);
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                mProgressDialog.setMessage(mActivity.getResources().getString(R.string.Tip_PleaseWait));
                mProgressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                mProgressDialog.show();
            }

        }

        @Override
        protected void onPostExecute(Integer integer) {
            // Same dismiss guard as the Dropbox task.
            if (mProgressDialog != null && mProgressDialog.isShowing() && isFragmentAlive()) {
                mProgressDialog.dismiss();
            }
            if (mReturnCode == 0) {
                // Element 0 of getAccessToken is stored as the Google Drive account and element 1
                // as its token; onCreateView passes this pair back to setAccessTokenManually. A
                // null array leaves the stored pair as it was.
                String[] save_at = CloudStorageManager.getInstance().getAccessToken(mActivity);
                if (save_at != null) {
                    String access_token=save_at[0];
                    String expire=save_at[1];
                    AppPreferenceManager.getInstance().setAccountGoogleDrive(mActivity, access_token);
                    AppPreferenceManager.getInstance().setTokenGoogleDrive(mActivity, expire);
                }
                mTextNameGoogleDrive.setText(AppPreferenceManager.getInstance().getUsernameGoogleDrive(mActivity));
                mButtonLogoutGoogleDrive.setVisibility(View.VISIBLE);
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                ShareFragment shareFragment = ShareFragment.newInstance(mExportedCardIDs,1);
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.add(R.id.frameLayout_ExportFragment, shareFragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            } else {
                // A failed fetch also logs the Google Drive session out before the toast; the
                // listener ignores the result.
                CloudStorageManager.setServiceProvider(CloudStorageManager.ServiceProvider.GOOGLE_DRIVE);
                CloudStorageManager.getInstance().logout(mActivity, 0, new CloudListener() {
                    @Override
                    public void onReturn(int id, int returnCode, String message, Object object) {

                    }

                    @Override
                    public void onProgress(int id, long numerator, long denominator) {

                    }
                });

                Toast.makeText(mActivity, R.string.Sync_sentence_LoginFailed, Toast.LENGTH_LONG).show();
            }

            super.onPostExecute(integer);
        }
    }


    //One Drive
    public class OneDriveInfoTask extends AsyncTask<Void, Integer, Integer> {
        ProgressDialog mProgressDialog = null;
        int mReturnCode = -1;
        boolean mIsGettingDriveInfo = false;

        @Override
        protected Integer doInBackground(Void... voids) {
            // Same flow as the Dropbox task, with the display name saved as the OneDrive username.
            CloudStorageManager.setServiceProvider(CloudStorageManager.ServiceProvider.ONE_DRIVE);
            if (CloudStorageManager.getInstance().isLoggedIn(mActivity)) {
                mIsGettingDriveInfo = CloudStorageManager.getInstance().getDriveInfo(mActivity, 0, new CloudListener() {
                    @Override
                    public void onReturn(int id, int returnCode, String message, Object object) {
                        mReturnCode = returnCode;
                        if (mReturnCode == 0) {
                            AppPreferenceManager.getInstance().setUsernameOneDrive(mActivity, ((CloudInfo) object).mDisplayName);
                        }
                        mIsGettingDriveInfo = false;
                    }

                    @Override
                    public void onProgress(int id, long numerator, long denominator) {

                    }
                });
            }

            while(mIsGettingDriveInfo){
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            return mReturnCode;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // This adds keep-screen-on to the activity window; onPostExecute clears it.
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            if(isFragmentAlive()) {
                // Same non-cancelable spinner as the other info tasks, shown only while the
                // fragment is alive.
                mProgressDialog = new ProgressDialog(mActivity);
                mProgressDialog.setCancelable(false);
                mProgressDialog.setCanceledOnTouchOutside(false);
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                mProgressDialog.setMessage(mActivity.getResources().getString(R.string.Tip_PleaseWait));
                mProgressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                mProgressDialog.show();
            }

        }

        @Override
        protected void onPostExecute(Integer integer) {
            if (mProgressDialog != null && mProgressDialog.isShowing() && isFragmentAlive()) {
                mProgressDialog.dismiss();
            }
            mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            if (mReturnCode == 0) {
                // Only element 0 is kept, as the OneDrive token; onCreateView treats a non-empty
                // token as signed in and passes it back with the stored username.
                String[] data = CloudStorageManager.getInstance().getAccessToken(mActivity);
                if (data != null) {
                    String access_token = data[0];
                    AppPreferenceManager.getInstance().setTokenOneDrive(mActivity, access_token);
                }
                mTextNameOneDrive.setText(AppPreferenceManager.getInstance().getUsernameOneDrive(mActivity));
                mButtonLogoutOneDrive.setVisibility(View.VISIBLE);
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                ShareFragment shareFragment = ShareFragment.newInstance(mExportedCardIDs,1);
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.add(R.id.frameLayout_ExportFragment, shareFragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            } else {
                // On failure the OneDrive session is logged out and the login-failed toast is
                // shown.
                CloudStorageManager.setServiceProvider(CloudStorageManager.ServiceProvider.ONE_DRIVE);
                CloudStorageManager.getInstance().logout(mActivity, 0, new CloudListener() {
                    @Override
                    public void onReturn(int id, int returnCode, String message, Object object) {

                    }

                    @Override
                    public void onProgress(int id, long numerator, long denominator) {

                    }
                });

                Toast.makeText(mActivity, R.string.Sync_sentence_LoginFailed, Toast.LENGTH_LONG).show();
            }

            super.onPostExecute(integer);
        }
    }



    // Logs in, logs out the stale OneDrive session, then logs in again.
    private class OneDriveLogoutTask extends AsyncTask<Void, Integer, Integer> {

        private int mReturnCode = -1;
        /**
         * Set before each call and cleared by that call's listener; doInBackground waits on it in
         * 1 ms sleeps, so each callback becomes a blocking step.
         */
        private boolean mIsWaitingResponse = false;
        /**
         * Set only by a login that returns 0; without it the logout and the second login are
         * skipped, and the offline-logout flag stays set.
         */
        private boolean mIsLoginSuccess = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            // Provider set on this thread, since the tap handler that started the task may have
            // been followed by other rows.
            CloudStorageManager.setServiceProvider(CloudStorageManager.ServiceProvider.ONE_DRIVE);
            mIsWaitingResponse = true;
            mIsLoginSuccess = false;
            // The first login gives the manager a session to log out. Codes follow the row
            // handlers: 0 marks success, -2 is silent and others show a toast.
            CloudStorageManager.getInstance().login(mActivity, mActivity, 0, new CloudListener() {
                @Override
                public void onReturn(int id, int returnCode, String message, Object object) {
                    mIsWaitingResponse = false;
                    if (returnCode == -2) {
                    } else if (returnCode == 0) {
                        mIsLoginSuccess = true;
                    } else {
                        Toast.makeText(mActivity, R.string.Sync_sentence_LoginFailed, Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onProgress(int id, long numerator, long denominator) {

                }
            });
            while(mIsWaitingResponse) {
                SystemClock.sleep(1);
            }
            if(mIsLoginSuccess) {
                mIsWaitingResponse = true;
                // The offline-logout flag is cleared only when this logout returns 0; otherwise
                // the next tap runs the whole sequence again.
                CloudStorageManager.getInstance().logout(mActivity, 0, new CloudListener() {
                    @Override
                    public void onReturn(int id, int returnCode, String message, Object object) {
                        mIsWaitingResponse = false;
                        if (returnCode == 0) {
                            AppPreferenceManager.getInstance().setOfflineLogoutOneDrive(mActivity, false);
                        }
                    }

                    @Override
                    public void onProgress(int id, long numerator, long denominator) {

                    }
                });
                while (mIsWaitingResponse) {
                    SystemClock.sleep(1);
                }
                // The second login is not waited on: its listener starts OneDriveInfoTask on
                // success, and doInBackground returns right after the call.
                CloudStorageManager.getInstance().login(mActivity, mActivity, 0, new CloudListener() {
                    @Override
                    public void onReturn(int id, int returnCode, String message, Object object) {
                        if (returnCode == -2) {
                        } else if (returnCode == 0) {
                            new OneDriveInfoTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            Toast.makeText(mActivity, R.string.Sync_sentence_LoginFailed, Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onProgress(int id, long numerator, long denominator) {

                    }
                });
            }
            return mReturnCode;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
        }
    }


    // Exports the selected cards to the chosen phone account in batches, showing progress.
    public class ExportContactsTask
            extends
                AsyncTask<Void, Integer, Integer> {
        /**
         * Created only if the fragment is alive in onPreExecute.
         */
        private ProgressDialog mProgressDialog = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Keep-screen-on goes on the activity window for the whole export and is cleared in
            // onPostExecute.
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            if (isFragmentAlive()) {
                mProgressDialog = new ProgressDialog(mActivity);
                mProgressDialog.setCancelable(false);
                // The horizontal style shows the 0 to 100 values sent through publishProgress; the
                // dialog cannot be cancelled.
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                mProgressDialog.setMessage(mActivity.getResources()
                        .getString(R.string.Tip_PleaseWait));
                mProgressDialog.show();
            }
        }

        @Override
        protected Integer doInBackground(Void... params) {
            int exportCardCount = 0;
            // Read back from the target saved by the picker's child click.
            final String accountName = AppPreferenceManager.getInstance().
                    getTargetAccountName(mActivity);

            // Resets the bar to 0 before any card is written.
            publishProgress(0);
            // Fewer than 4 cards go out in one call; for example 3 IDs are exported together and
            // the bar jumps from 0 to 100. The result is then exportContact's own count.
            if (mExportedCardIDs.size() < 4) {
                ArrayList<String> cardIDs = new ArrayList<String>();
                for (String cardID : mExportedCardIDs) {
                        cardIDs.add(cardID);
                }
                // The last argument is true when no target account name has been stored.
                exportCardCount = com.zenvetia.bcr.worldcard.exchange.Contact_IO
                        .exportContact(mActivity, cardIDs, null, (accountName.length() == 0));
                publishProgress(100);
                return exportCardCount;
            }
            // At least 4 batches, and size/100 + 1 once size/100 reaches 4: 399 cards give 3 and
            // keep step 4, while 450 cards give 4 and so step 5, about 90 cards per batch.
            int step = 4;
            int tempCount = mExportedCardIDs.size() / 100;
            if (tempCount >= step) {
                step = tempCount + 1;
            }
            for (int i = 0; i < step; i++) {
                try {
                    // Pauses 50 ms before each batch.
                    Thread.sleep(50L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                ArrayList<String> cardIDs = new ArrayList<String>();
                // Batch i covers indices size*i/step up to size*(i+1)/step, so the batches cover
                // the list with no gap or overlap: 10 cards in 4 steps give [0,2), [2,5), [5,7)
                // and [7,10).
                for (int j = mExportedCardIDs.size() * i / step; j < mExportedCardIDs.size() * (i + 1) / step; j++) {
                        cardIDs.add(mExportedCardIDs.get(j));
                }
                exportCardCount = com.zenvetia.bcr.worldcard.exchange.Contact_IO
                        .exportContact(mActivity, cardIDs, null, (accountName.length() == 0));
                // A negative count from any batch stops the loop at once and is returned as it is.
                if (exportCardCount < 0) {
                    return exportCardCount;
                }
                // Integer progress after each batch; with step 4 it reports 25, 50, 75 and 100.
                int progress = 100 * (i + 1) / step;
                publishProgress(progress);
            }
            // Once all batches succeed, the result is the number of IDs requested, not the sum of
            // exportContact's counts.
            exportCardCount = mExportedCardIDs.size();

            return exportCardCount;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Runs on the UI thread with each value passed to publishProgress.
            mProgressDialog.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(Integer result) {
            Log.v("devtest", "result" + result);
            // Removes the keep-screen-on flag added in onPreExecute before the result is shown.
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            if (mProgressDialog != null && mProgressDialog.isShowing() && isFragmentAlive()) {
                mProgressDialog.dismiss();
            }
            // Any non-negative result counts as finished; -2 shows no message, and other negative
            // codes show the failure toast.
            if (result >= 0) {
                Toast.makeText(mActivity, R.string.Tip_ExportFinished,
                        Toast.LENGTH_SHORT).show();
            }
            else {
                if (result != -2) {
                    Toast.makeText(mActivity, R.string.Tip_ExportFailed,
                            Toast.LENGTH_SHORT).show();
                }
            }
            // The activity is finished in every case, so the export screen closes once the export
            // ends.
            mActivity.finish();
            super.onPostExecute(result);
        }

    }
    
    
}
