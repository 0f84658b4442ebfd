/*
 * Shows the contacts of one account and group in a checkable list and hands the chosen ones to
 * ImportContactCategory. onActivityCreated reads the account name and category from the fragment
 * arguments and starts QueryContactTask, which queries the contacts provider off the main thread,
 * builds a ContactAdapter into mAdapter and then posts QUERY_CONTACT_FINISH so mHandler attaches
 * it to the ListView. Later messages on mHandler toggle all selections or start the import with
 * the selected IDs, and both rely on mAdapter having been built first. A RESULT_OK reply to that
 * request finishes the host activity.
 */
package com.zenvetia.bcr.worldcard.interfaces.exchange;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.RawContacts;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.zenvetia.bcr.worldcard.activities.ContactListActivity;
import com.zenvetia.bcr.worldcard.activities.ImportContactCategory;
import com.zenvetia.bcr.worldcard.activities.ImportContactMain;
import com.zenvetia.bcr.worldcard.outlook365.R;

import java.util.ArrayList;

public class ContactListFragment extends Fragment {

    private Activity mActivity;
    private LinearLayout mRootLayoutView;
    private ArrayAdapter<ContactItem> mAdapter;

    /**
     * Extra keys for the two parallel ID arrays sent to ImportContactCategory; the what codes
     * below are the messages mHandler accepts, and ACTIVITY_REQUSET_CODE tags that request so
     * onActivityResult can recognise the reply.
     */
    public static final String CONTACT_ID = "CONTACT_ID";
    public static final String RAW_CONTACT_ID = "RAW_CONTACT_ID";
    public static final int WHAT_SELECT_STATUS = 1001;
    public static final int WHAT_IMPORT_STATUS = 1002;
    public static final int QUERY_CONTACT_FINISH = 1003;
    public static final int ARG1_CHECK = 2000;
    public static final int ACTIVITY_REQUSET_CODE = 100;

    /**
     * Created with the no-argument Handler constructor, so messages run on the looper of the
     * thread that constructs the fragment, which is where the list view and adapter are touched.
     * The select and import cases cast mAdapter to ContactAdapter and need it non-null.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Select-all toggle, then reports the new checked count and total to
                // ContactListActivity's handler, the same message the adapter sends after a row
                // change.
                case WHAT_SELECT_STATUS:
                    ((ContactAdapter)mAdapter).toggle();

                    Message arg1 = new Message();
                    arg1.what = ContactListActivity.WHAT_SELECT_NUMBER;
                    arg1.arg1 = ((ContactAdapter) mAdapter).fetchCheckedNumber();
                    arg1.arg2 = mAdapter.getCount();
                    ((ContactListActivity)mActivity).mHandler.sendMessage(arg1);
                    break;
                case WHAT_IMPORT_STATUS:
                    // Starts the import only when at least one item is selected; otherwise it
                    // shows a not-selected message instead.
                    if (((ContactAdapter) mAdapter).fetchCheckedNumber() > 0) {
                        ArrayList<ContactItem> contactIDList = ((ContactAdapter) mAdapter).fetchRawContactID();
                        String[] contactID = new String[contactIDList.size()];
                        String[] rowID = new String[contactIDList.size()];

                        // Fills both arrays by the same index, so contactID[k] and rowID[k] belong
                        // to the same selected row; with two selected items both arrays have
                        // length 2.
                        int i = 0;
                        for (ContactItem item : contactIDList) {
                            contactID[i] = item.getContactID();
                            rowID[i] = item.getRawContactID();
                            i++;
                        }

                        Intent intent = new Intent(mActivity, ImportContactCategory.class);
                        intent.putExtra(CONTACT_ID, contactID);
                        intent.putExtra(RAW_CONTACT_ID, rowID);
                        // Started from the host activity with ACTIVITY_REQUSET_CODE, the code
                        // onActivityResult checks.
                        mActivity.startActivityForResult(intent, ACTIVITY_REQUSET_CODE);
                    }else {
                        new AlertDialog.Builder(mActivity, R.style.WCSF_DialogStyle)
                                .setMessage(R.string.Tip_find_duplicate_message_not_selected_duplicate_contact)
                                .setPositiveButton(com.zenvetia.ppoutlook365support.R.string.Com_Button_OK,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface adialog, int id) {
                                                adialog.dismiss();
                                            }
                                        }).setOnKeyListener(new DialogInterface.OnKeyListener() {
                            // Back dismisses, menu and search are consumed with no action, and any
                            // other key is left to default handling.
                            public boolean onKey(DialogInterface aDialog, int aKeyCode, KeyEvent aEvent) {
                                if (aKeyCode == KeyEvent.KEYCODE_BACK) {
                                    aDialog.dismiss();
                                    return true;
                                } else if (aKeyCode == KeyEvent.KEYCODE_MENU || aKeyCode == KeyEvent.KEYCODE_SEARCH) {
                                    return true;
                                }
                                return false;
                            }
                        }).show();
                    }
                    break;
                // Runs on the handler's thread after the background query, and attaches the
                // adapter built by QueryContactTask to the list view.
                case QUERY_CONTACT_FINISH:
                    ((ListView)mRootLayoutView.findViewById(R.id.contact_listview)).setAdapter(mAdapter);
                    break;
            }
        }
    };

    /**
     * Only a RESULT_OK reply to the import request closes the host activity; other request codes
     * and results are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == ACTIVITY_REQUSET_CODE){
            if (resultCode == Activity.RESULT_OK){
                mActivity.finish();
            }
        }
    }

    /**
     * Keeps the host for content queries, resources, dialogs and the ContactListActivity handler;
     * mActivity is null until this runs.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootLayoutView = (LinearLayout) inflater.inflate(R.layout.contact_list,	null);
        return mRootLayoutView;
    }

    /**
     * Runs once the host activity exists; the arguments must carry both keys, and a null category
     * fails in isGroup as soon as a raw contact row is checked. The thread pool executor lets the
     * query run alongside other AsyncTasks instead of queuing behind them.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        String selectedAccount =  getArguments().getString(ImportContactMain.ACCOUNT_NAME);
        String selectedCategory = getArguments().getString(ImportContactMain.ACCOUNT_CATEGORY);

        QueryContactTask queryContactTask = new QueryContactTask();
        String[] params = {selectedAccount, selectedCategory};
        queryContactTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Dialog fragment with the same not-selected message and key handling as the inline dialog in
     * mHandler.
     */
    public static class WarningFragment extends DialogFragment {
        /**
         * Swallows the IllegalStateException that show can throw, for example after the host has
         * saved its state, so the dialog is simply not shown.
         */
        @Override
        public void show(FragmentManager aManager, String aTag) {
            try {
                super.show(aManager, aTag);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }

        @Override
        public Dialog onCreateDialog(Bundle saveInstanceState) {
            return new AlertDialog.Builder(getActivity(), R.style.WCSF_DialogStyle)
                    .setMessage(R.string.Tip_find_duplicate_message_not_selected_duplicate_contact)
                    .setPositiveButton(com.zenvetia.ppoutlook365support.R.string.Com_Button_OK,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface adialog, int id) {
                                    adialog.dismiss();
                                }
                            }).setOnKeyListener(new DialogInterface.OnKeyListener() {
                // Back dismisses; menu and search are consumed so they do nothing; any other key
                // is left to default handling.
                public boolean onKey(DialogInterface aDialog, int aKeyCode, KeyEvent aEvent) {
                    if (aKeyCode == KeyEvent.KEYCODE_BACK) {
                        aDialog.dismiss();
                        return true;
                    } else if (aKeyCode == KeyEvent.KEYCODE_MENU || aKeyCode == KeyEvent.KEYCODE_SEARCH) {
                        return true;
                    }
                    return false;
                }
            }).create();
        }
    }

    /**
     * Builds one ContactItem per non-deleted raw contact row for an account and group. An account
     * name without '@' is first swapped for a phone-type account found among the raw contacts; a
     * null account then means every raw contact, otherwise only those whose ACCOUNT_NAME matches.
     */
    private ArrayList<ContactItem> queryContacts(String selectedAccount, String selectedCategory) {
        ArrayList<ContactItem> contactList = new ArrayList<ContactItem>();

        // Without an e-mail account, fall back to the phone's own account
        if(selectedAccount == null || !selectedAccount.contains("@")){
            ArrayList<String> type = new ArrayList<String>();
            ArrayList<String> name = new ArrayList<String>();
            Cursor cursor = mActivity.getContentResolver().query(
                    RawContacts.CONTENT_URI, null, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String atype = cursor.getString(cursor.getColumnIndex("account_type"));
                    String aname = cursor.getString(cursor.getColumnIndex("account_name"));

                    type.add(atype);
                    name.add(aname);
                }

                cursor.close();
            }

            // Walks raw contacts in cursor order and stops at the first row whose account type is
            // null, which leaves selectedAccount null, or matches PHONE_ACCOUNT_TYPE_ARRAY
            // ignoring case, which takes that row's account name; i keeps name aligned with type.
            // If no row matches, selectedAccount keeps its incoming value.
            String[] phoneType = mActivity.getResources().getStringArray(R.array.PHONE_ACCOUNT_TYPE_ARRAY);
            int i = 0;
            boolean isFinded =false;
            for(String tmp : type){
                if(null == tmp){
                    isFinded = true;
                    selectedAccount = tmp;
                }else{
                    for(int n = 0;n<phoneType.length;n++){
                        if(phoneType[n].equalsIgnoreCase(tmp)){
                            selectedAccount = name.get(i);
                            isFinded = true;
                            break;
                        }
                    }
                }
                i++;
                if(isFinded == true){
                    break;
                }
            }
        }

        ContentResolver conResolver = mActivity.getContentResolver();

        // With no account every raw contact is considered; the two branches differ only in the
        // ACCOUNT_NAME filter.
        if(null == selectedAccount){
            Cursor cursor = conResolver.query(RawContacts.CONTENT_URI, null, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String contactID = cursor.getString(cursor.getColumnIndex(RawContacts.CONTACT_ID));
                    String rawContactID = cursor.getString(cursor.getColumnIndex(RawContacts._ID));
                    int state = cursor.getInt(cursor.getColumnIndex(RawContacts.DELETED));
                    // A raw contact is kept only if it is not marked deleted and its contact
                    // passes isGroup for the category.
                    if (state == 0 && isGroup(contactID, selectedCategory)) {
                        // Get display name
                        String name = "";
                        // Looks up a name among all raw contacts of the same contact: the first
                        // non-empty display name wins; if every row is empty the item gets the
                        // Com_NoName text, and if the query returns no rows the name stays empty.
                        String selection = RawContacts.CONTACT_ID + "=?";
                        Cursor cursorName = conResolver.query(RawContacts.CONTENT_URI,null , 
                                selection, new String[]{contactID}, null);
                        while (cursorName.moveToNext()) {
                            name = cursorName.getString(cursorName
                                    .getColumnIndex("display_name"));
                            if(null == name || name.length() <= 0){
                                name = getString(R.string.Com_NoName);
                            }else{
                                break;
                            }
                        }
                        // Save contact name and its id for adapter to show them in list view
                        contactList.add(new ContactItem(name, contactID, rawContactID));
                        cursorName.close();
                    }
                }
                cursor.close();
            }
        }else{
            // Matches raw contacts by ACCOUNT_NAME alone, so rows with that account name under any
            // account type are included.
            String where = RawContacts.ACCOUNT_NAME + "=?";
            Cursor cursor = conResolver.query(RawContacts.CONTENT_URI, null, where , new String[]{selectedAccount}, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String contactID = cursor.getString(cursor.getColumnIndex(RawContacts.CONTACT_ID));
                    String rawContactID = cursor.getString(cursor.getColumnIndex(RawContacts._ID));
                    int state = cursor.getInt(cursor.getColumnIndex(RawContacts.DELETED));
                    if (state == 0 && isGroup(contactID, selectedCategory)) {
                        // Get display name
                        String name = "";
                        String selection = RawContacts.CONTACT_ID + "=?";
                        Cursor cursorName = conResolver.query(RawContacts.CONTENT_URI,null , 
                                selection, new String[]{contactID}, null);
                        while (cursorName.moveToNext()) {
                            name = cursorName.getString(cursorName
                                    .getColumnIndex("display_name"));
                            if(null == name || name.length() <= 0){
                                name = mActivity.getString(R.string.Com_NoName);
                            }else{
                                break;
                            }
                        }
                        // Save contact name and its id for adapter to show them in list view
                        contactList.add(new ContactItem(name, contactID, rawContactID));
                        cursorName.close();
                    }
                }
                cursor.close();
            }
        }

        return contactList;
    }

    /**
     * Tells whether the contact has a Data row placing it in the group whose row ID is categoryID;
     * finding one row is enough.
     */
    private boolean isGroup(String contactID, String categoryID) {
        String[] projection = new String[] {GroupMembership.GROUP_ROW_ID};
        String selection = GroupMembership.CONTACT_ID + "=? AND "
                + GroupMembership.MIMETYPE + "=? AND "
                + GroupMembership.GROUP_ROW_ID + "=?";
        String[] selectionArgs = new String[] {contactID, GroupMembership.CONTENT_ITEM_TYPE, categoryID};
        // "All Contacts" category
        if (categoryID.equalsIgnoreCase("-1")) {
            // Category "-1" drops the group and MIME type conditions, so any Data row of the
            // contact counts.
            selection = GroupMembership.CONTACT_ID + "=?";
            selectionArgs = new String[] {contactID};
        }

        Cursor cursor = mActivity.getContentResolver().query(ContactsContract.Data.CONTENT_URI, projection,
                selection, selectionArgs, null);
        if (cursor != null) {
            if (cursor.moveToNext()) {
                cursor.close();
                return true;
            }
            cursor.close();
        }
        return false;
    }

    /**
     * Checks that the host still exists and is not finishing, and that the fragment is attached
     * and not being removed, so UI work after the background query can be skipped.
     */
    private boolean isFragmentAlive() {
        if (mActivity == null || mActivity.isFinishing() || !isAdded() || isRemoving() || isDetached()) {
            return false;
        }
        return true;
    }

    /**
     * Background loader for the list: onPreExecute shows a blocking progress dialog,
     * doInBackground queries and builds the adapter, and onPostExecute hides the dialog and
     * signals mHandler.
     */
    public class QueryContactTask extends AsyncTask<String, Integer, Boolean> {
        ProgressDialog mProgressDialog = null;

        /**
         * Expects params in the order account name, category; assigns mAdapter from the worker
         * thread, and the list reads it only after QUERY_CONTACT_FINISH is handled. Always returns
         * true.
         */
        @Override
        protected Boolean doInBackground(String ... params) {
            ArrayList<ContactItem> contactList= queryContacts(params[0], params[1]);
            mAdapter = new ContactAdapter(mActivity, contactList);
            return true;
        }

        /**
         * Not cancelable by back or by touching outside, and keeps the screen on while shown.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = new ProgressDialog(mActivity);
            mProgressDialog.setMessage(getResources().getString(R.string.Tip_network_loading_data));
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            mProgressDialog.show();
        }

        /**
         * Dismisses the dialog only while the fragment is alive; the finish message is sent either
         * way, so the handler still attaches the adapter.
         */
        @Override
        protected void onPostExecute(Boolean aResult) {
            if (mProgressDialog != null && mProgressDialog.isShowing() && isFragmentAlive()) {
                mProgressDialog.dismiss();
            }

            Message arg1 = new Message();
            arg1.what = QUERY_CONTACT_FINISH;
            mHandler.sendMessage(arg1);

            super.onPostExecute(aResult);
        }
    }
}
