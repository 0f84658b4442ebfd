/*
 * Builds a fragment that lists contact accounts as the groups of an expandable list and each
 * account's contact groups as the children, and opens a contact list for the tapped child.
 * onCreateView fills four parallel lists through getAccountExpandList. That method first adds a
 * phone-contacts entry when hasPhoneContact finds local raw contacts, then adds one entry per
 * account whose type appears in the exchange type resource array. Category titles and their group
 * IDs come from ContactsContract.Groups through getCategory or getGmailCategory, and the lists are
 * handed to InfoDetailsAdapter for display. Index i of every list describes the same account, and
 * index j of a category list matches index j of its ID list, which the child click handler relies
 * on.
 */
package com.zenvetia.bcr.worldcard.interfaces.exchange;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.RawContacts;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.zenvetia.bcr.worldcard.activities.ContactListActivity;
import com.zenvetia.bcr.worldcard.activities.ImportContactMain;
import com.zenvetia.bcr.worldcard.defs.GroupDefs;
import com.zenvetia.bcr.worldcard.managers.database.MySetting;
import com.zenvetia.bcr.worldcard.outlook365.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class ImportAccountFragment extends Fragment
{
    private ExpandableListView mExpandList;
    private InfoDetailsAdapter mAdapter;
    /**
     * Category titles per account, parallel to mAccountNameList; each inner list becomes that
     * account's child rows.
     */
    private ArrayList<ArrayList<String>> mGroupList;
    /**
     * Contacts group IDs matching mGroupList entry for entry; LOCAL_CATEGORY_INDEX marks the
     * all-contacts row, and the chosen ID is what a child click sends on.
     */
    private ArrayList<ArrayList<Long>> mGroupIDList;
    private ArrayList<String> mAccountNameList;
    private ArrayList<String> mAccountTypeList;
    /**
     * Column order here must stay in step with the index constants below, which read DELETED at 2
     * and _ID at 4.
     */
    private String[] GROUP_PROJECTION = new String[] {ContactsContract.Groups.ACCOUNT_TYPE,
                                                      ContactsContract.Groups.ACCOUNT_NAME,
                                                      ContactsContract.Groups.DELETED, ContactsContract.Groups.TITLE,
                                                      ContactsContract.Groups._ID};
    private Activity mActivity;
    private static final int GROUP_ACCOUNT_TYPE_INDEX = 0,
                             GROUP_ACCOUNT_NAME_INDEX = 1,
                             GROUP_TITLE_INDEX = 3,
                             GROUP_ID_INDEX = 4,
                             GROUP_DELETED_INDEX = 2;
    /**
     * Sentinel ID for the all-contacts row; it reaches ContactListActivity as the string "-1".
     */
    private static final Long LOCAL_CATEGORY_INDEX = -1L;
    /**
     * Passed to the hosting activity's startActivityForResult, so the result arrives in that
     * activity's onActivityResult rather than in this fragment.
     */
    public static final int ACTIVITY_REQUSET_CODE = 100;
    /**
     * Position of the one group kept expanded; it starts at the first group, which is the
     * phone-contacts entry when that entry exists.
     */
    private int mExpandID = 0;

    @Override
    public void onAttach(Activity aActivity) {
        super.onAttach(aActivity);
        // Kept as the Context for the list building and the adapter in onCreateView.
        mActivity = aActivity;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.phone_account_expand_list, null);

        if(layout != null)
        {
            layout.setBackgroundColor(Color.WHITE);
            mAccountNameList = new ArrayList<String>();
            mAccountTypeList = new ArrayList<String>();
            mGroupList = new ArrayList<ArrayList<String>>();
            mGroupIDList = new ArrayList<ArrayList<Long>>();
            // Must run before the adapter is built, because the adapter keeps these same list
            // objects and reads them for every row.
            getAccountExpandList(mActivity, mAccountNameList, mAccountTypeList, mGroupList, mGroupIDList);

            // Screen density factor that the adapter multiplies its dp row heights by.
            float aRowRatio = getResources().getDisplayMetrics().density;
            mExpandList = (ExpandableListView) layout.findViewById(R.id.accountexpand);

            // Create new Adapter for ExpandableListView
            mAdapter = new InfoDetailsAdapter(mActivity, mAccountNameList , mAccountTypeList, mGroupList, aRowRatio);

            // Set up our adapter for ExpandableListView
            if(mExpandList != null && mAdapter != null)
            {
                mExpandList.setBackgroundColor(Color.WHITE);
                mExpandList.setAdapter(mAdapter);
                // Opens the group at mExpandID (initially 0) before the listener below is
                // attached, so this first expansion does not pass through it.
                mExpandList.expandGroup(mExpandID);
                mExpandList.setOnGroupExpandListener(new OnGroupExpandListener()
                {
                    public void onGroupExpand(int groupPosition)
                    {
                        // Collapses the previously open group so only the newest one stays
                        // expanded; e.g. with group 0 open, expanding 2 collapses 0 and records 2.
                        if(mExpandID != groupPosition)
                        {
                            mExpandList.collapseGroup(mExpandID);
                            mExpandID = groupPosition;
                        }
                    }
                });

                mExpandList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener()
                {
                    public boolean onGroupClick(ExpandableListView aParent, View aView, int aGroupPosition, long aRowId)
                    {
                        // Returning false lets the list perform its default expand or collapse on
                        // tap.
                        return false;
                    }
                });

                mExpandList.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
                {
                    public boolean onChildClick(ExpandableListView aParent,	View aView, int aGroupPosition,
                                                int aChildPosition, long aRowId)
                    {
                        // The group position picks the account name, and the child position picks
                        // the matching ID from the parallel ID list; the ID is sent as a string,
                        // e.g. "-1" for all contacts.
                        Intent aIntent = new Intent(getActivity(), ContactListActivity.class);
                        aIntent.putExtra(ImportContactMain.ACCOUNT_NAME, mAccountNameList.get(aGroupPosition));
                        aIntent.putExtra(ImportContactMain.ACCOUNT_CATEGORY, String.valueOf(mGroupIDList.get(aGroupPosition).get(aChildPosition)));
                        getActivity().startActivityForResult(aIntent, ACTIVITY_REQUSET_CODE);
                        return false;
                    }
                });
            }
        }
        return layout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Appends to all four lists in step, one entry per account, with the phone-contacts entry
     * first when present.
     */
    private void getAccountExpandList(Context aContext, ArrayList<String> aAccountNameList,
                                      ArrayList<String> aAccountTypeList, ArrayList<ArrayList<String>> aCategoryList,
                                      ArrayList<ArrayList<Long>> aCategoryIDList)
    {
        // Defaults used for the group lookup when no local account or group is found; the name is
        // also the label shown for the phone-contacts entry.
        String aAccountName = aContext.getResources().getString(R.string.Com_PhoneContacts);
        String aAccounType = aContext.getResources().getString(R.string.Com_AllContacts);

        if(hasPhoneContact())
        {
            // The label is added before aAccountName may be replaced below, so the list shows the
            // resource string while the category lookup uses the real account's name and type.
            aAccountNameList.add(aAccountName);
            // Empty type, so the adapter shows a blank type line for this entry.
            aAccountTypeList.add("");
            String[] aLocalType = aContext.getResources().getStringArray(R.array.PHONE_ACCOUNT_TYPE_ARRAY);

            // Get the name and type of Local type from account manager.
            int aLength = getLocalTypeIndexOnAccount(aContext, aLocalType);
            if (aLength != -1) {
                AccountManager aAccountManager = AccountManager.get(aContext);
                if (aAccountManager != null) {
                    Account[] aAccountList = aAccountManager.getAccounts();
                    if (aAccountList != null) {
                        aAccountName = aAccountList[aLength].name;
                        aAccounType = aAccountList[aLength].type;
                    }
                }
            } else {
                // Get the name and type of Local type from group.
                int aGroupLength = getLocalTypeIndexOnGroup(aContext, aLocalType);
                if (aGroupLength != -1) {
                    // Uses the same sort order as getLocalTypeIndexOnGroup, so the position found
                    // there points at the same row here.
                    Cursor aCursor = aContext.getContentResolver().query(ContactsContract.Groups.CONTENT_URI, GROUP_PROJECTION, null, null, ContactsContract.Groups._ID);
                    if (aCursor != null) {
                        aCursor.moveToPosition(aGroupLength);
                        aAccountName = aCursor.getString(GROUP_ACCOUNT_NAME_INDEX);
                        aAccounType = aCursor.getString(GROUP_ACCOUNT_TYPE_INDEX);
                        aCursor.close();
                    }
                }
            }

            //get category
            ArrayList<String> aCategory = new ArrayList<String>();
            ArrayList<Long> aCategoryID = new ArrayList<Long>();
            // Local mode puts all contacts first and also accepts groups owned by the "pcsc"
            // account name.
            getCategory(aContext, aAccountName, aAccounType, aCategory, aCategoryID, true);
            aCategoryList.add(aCategory);
            aCategoryIDList.add(aCategoryID);
        }

        // Get accounts, see if we find any usable types
        AccountManager aAccountManager = AccountManager.get(aContext);
        if (aAccountManager != null)
        {
            String[] aExchangeType = aContext.getResources().getStringArray(R.array.EXCHANGE_ACCOUNT_TYPE_ARRAY);
            if(aExchangeType != null && aExchangeType.length > 0)
            {
                // Accounts are collected type by type in resource-array order, then in
                // account-manager order within each type.
                for(String aType : aExchangeType)
                {
                    Account[] aAccountList = aAccountManager.getAccounts();
                    for (Account account : aAccountList)
                    {
                        if (account.type.compareTo(aType) == 0)
                        {
                            // Skip the account stored in the settings.
                            if(!account.name.equals(MySetting.queryData(100)))
                            {
                                aAccountNameList.add(account.name);
                                aAccountTypeList.add(account.type);

                                ArrayList<String> aCategory = new ArrayList<String>();
                                ArrayList<Long> aCategoryID = new ArrayList<Long>();
                                // Exchange-type accounts are matched by exact name and type only,
                                // with no "pcsc" rows.
                                getGmailCategory(aContext, account.name, account.type, aCategory, aCategoryID);
                                aCategoryList.add(aCategory);
                                aCategoryIDList.add(aCategoryID);
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Reads every raw contact's account type into a set and returns true once any type is null or
     * equals an entry of the local phone type array, ignoring case; no raw contacts gives false.
     */
    private boolean hasPhoneContact()
    {
        HashSet<String> AccountTypes = new HashSet<String>();
        Cursor cursor = getActivity().getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI,
                null, null,
                null, null);

        if(cursor != null)
        {
            while (cursor.moveToNext())
            {
                String type = cursor.getString(cursor.getColumnIndex(RawContacts.ACCOUNT_TYPE));
                AccountTypes.add(type);
            }
            cursor.close();
        }
        // A raw contact without account type or with a local phone type counts as a phone contact
        boolean hasLocal = false;
        String[] LocalType = getActivity().getResources().getStringArray(R.array.PHONE_ACCOUNT_TYPE_ARRAY);
        for (String tempType : AccountTypes)
        {
            // A null account type counts as local without checking the array.
            boolean find = (tempType == null);
            if(tempType != null)
            {
                for(int i = 0; i < LocalType.length; i++)
                {
                    if(LocalType[i].equalsIgnoreCase(tempType))
                    {
                        find = true;
                        break;
                    }
                }
            }

            if(find)
            {
                hasLocal = true;
                break;
            }
        }
        return hasLocal;
    }

    /**
     * Types are tried in resource order, not account order: with local types [A, B] and accounts
     * [type B, type A], A is tried first and index 1 is returned. The index is only meaningful for
     * the array returned by getAccounts().
     */
    private int getLocalTypeIndexOnAccount(Context aContext, String[] aLocalType)
    {
        // Get accounts, see if we find any usable types
        AccountManager aAccountManager = AccountManager.get(aContext);

        if(aLocalType != null && aLocalType.length > 0)
        {
            for(int i = 0; i < aLocalType.length; i++ )
            {
                Account[] aAccountList = aAccountManager.getAccounts();
                int j = 0;
                for (Account aAccount : aAccountList)
                {
                    if(aAccount.type.compareTo(aLocalType[i]) == 0)
                        return j;
                    else
                        j++;
                }
            }
        }
        return -1;
    }
    /**
     * Returns the cursor position, sorted by _ID, of the first non-deleted group whose account
     * type matches a local type, trying types in array order; deleted and null-type rows still
     * advance the count, so the result can be used directly with moveToPosition.
     */
    private int getLocalTypeIndexOnGroup(Context aContext, String[] aLocalType)
    {
        if(aLocalType != null && aLocalType.length > 0)
        {
            Cursor aCursor = aContext.getContentResolver().query(ContactsContract.Groups.CONTENT_URI, GROUP_PROJECTION, null, null, ContactsContract.Groups._ID);
            if(aCursor != null)
            {
                for(int i = 0; i < aLocalType.length; i++ )
                {
                    // Rewinds before each type so every type scans all groups from the first row.
                    aCursor.moveToPosition(-1);
                    int j = 0;
                    while (aCursor.moveToNext())
                    {
                        if(aCursor.getString(GROUP_ACCOUNT_TYPE_INDEX) != null && aCursor.getString(GROUP_ACCOUNT_TYPE_INDEX).compareTo(aLocalType[i]) == 0
                                && aCursor.getLong(GROUP_DELETED_INDEX) == 0)
                        {
                            // Closed here because the return skips the close after the loop.
                            aCursor.close();
                            return j;
                        }
                        else
                            j++;
                    }
                }
                aCursor.close();
            }
        }
        return -1;
    }

    /* For ExpandList */
    private void getCategory(Context aContext, String aAccountName, String aAccountType,List<String> aCategory, List<Long> aCategoryIDList, boolean Local)
    {
        // Local mode always starts with the all-contacts row, ID -1, so the phone-contacts entry
        // is never left without children.
        if(Local) {
            aCategory.add(aContext.getResources().getString(R.string.Com_AllContacts));
            aCategoryIDList.add(LOCAL_CATEGORY_INDEX);
        }

        // Without both a name and a type no groups are read, leaving only the all-contacts row
        // from the local branch or from the fallback.
        if(aAccountName != null && aAccountType != null)
        {
            Cursor aCursor = aContext.getContentResolver().query(ContactsContract.Groups.CONTENT_URI, GROUP_PROJECTION, null, null, ContactsContract.Groups._ID);
            if(aCursor != null)
            {
                while (aCursor.moveToNext())
                {
                    // A row is taken when name and type both match, or in local mode when its
                    // account name is "pcsc"; deleted rows are skipped in both cases.
                    if(((aCursor.getString(GROUP_ACCOUNT_NAME_INDEX) != null && aCursor.getString(GROUP_ACCOUNT_NAME_INDEX).compareTo(aAccountName) == 0	&&
                         aCursor.getString(GROUP_ACCOUNT_TYPE_INDEX).compareTo(aAccountType) == 0)
                        || (Local && aCursor.getString(GROUP_ACCOUNT_NAME_INDEX) != null && aCursor.getString(GROUP_ACCOUNT_NAME_INDEX).compareTo("pcsc") == 0))
                        && (aCursor.getLong(GROUP_DELETED_INDEX) == 0))
                    {
                        String aSystemCategory = "System Group: ";
                        String aCategoryName = aCursor.getString(GROUP_TITLE_INDEX);
                        if(aCategoryName != null)
                        {
                            // Titles starting with "System Group: " are shown without it, e.g.
                            // "System Group: Coworkers" becomes "Coworkers"; the skip test below
                            // still checks the raw title, not the stripped one.
                            if(aCursor.getString(GROUP_TITLE_INDEX).startsWith(aSystemCategory))
                                aCategoryName = aCursor.getString(GROUP_TITLE_INDEX).replaceFirst(aSystemCategory, "");
                            // Skip the starred, frequent and favorite groups
                            if(aCursor.getString(GROUP_TITLE_INDEX).compareTo(GroupDefs.STARRED_IN_ANDROID) != 0 &&
                                aCursor.getString(GROUP_TITLE_INDEX).compareToIgnoreCase("Frequent Contacts") != 0 &&
                                !aCursor.getString(GROUP_TITLE_INDEX).startsWith("Favorite_")) {
                                aCategory.add(aCategoryName);
                                aCategoryIDList.add(aCursor.getLong(GROUP_ID_INDEX));
                            }
                        }
                    }
                }
                aCursor.close();
            }
        }
        // Fallback so every account shows at least the all-contacts row; only reachable when Local
        // is false, since local mode has already added it.
        if(aCategory.size() == 0)
        {
            aCategory.add(aContext.getResources().getString(R.string.Com_AllContacts));
            aCategoryIDList.add(LOCAL_CATEGORY_INDEX);
        }
    }

    /**
     * Always puts "all contacts" first, then matches groups by account name and type. Deleted
     * rows are skipped.
     */
    private void getGmailCategory(Context aContext, String aAccountName, String aAccountType,List<String> aCategory, List<Long> aCategoryIDList)
    {
        aCategory.add(aContext.getResources().getString(R.string.Com_AllContacts));
        aCategoryIDList.add(new Long(LOCAL_CATEGORY_INDEX));
        // Sorted by account type instead of _ID; this affects only the order of the child rows.
        Cursor aCursor = aContext.getContentResolver().query(ContactsContract.Groups.CONTENT_URI, GROUP_PROJECTION, null, null, ContactsContract.Groups.ACCOUNT_TYPE);
        if(aCursor != null)
        {
            while (aCursor.moveToNext())
            {

                // The account type is checked with equals on the argument, so rows with a null
                // type just fail the match.
                if((aCursor.getString(GROUP_ACCOUNT_NAME_INDEX) != null && aCursor.getString(GROUP_ACCOUNT_NAME_INDEX).compareTo(aAccountName) == 0)
                        && aAccountType.equals(aCursor.getString(GROUP_ACCOUNT_TYPE_INDEX))
                        && aCursor.getLong(GROUP_DELETED_INDEX) == 0)
                {
                    if(aCursor.getString(GROUP_TITLE_INDEX) != null && aCursor.getString(GROUP_TITLE_INDEX).compareTo(GroupDefs.STARRED_IN_ANDROID) != 0)
                    {
                        // Removes every literal "System Group:" but keeps the following space,
                        // e.g. "System Group: My Contacts" becomes " My Contacts"; unlike
                        // getCategory, frequent and favorite groups are not filtered out.
                        aCategory.add(aCursor.getString(GROUP_TITLE_INDEX).replace("System Group:", ""));
                        aCategoryIDList.add(aCursor.getLong(GROUP_ID_INDEX));
                    }
                }
            }
            aCursor.close();
        }
    }
}
