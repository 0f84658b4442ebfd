/*
 * Lets the user assign one or more cards to groups through a multi-choice dialog and writes the
 * choice back to each card. updateGroupName gives each group a display name (localized for the
 * fixed IDs) and a name that ends in the current Unix time, and loadVisibleGroups supplies the
 * rows the dialog shows. showGroupSelectingDialog fills the static item and checked arrays through
 * refreshGroupSelectingDialogItems, then on OK passes the checked groups to SetGroupsTask, which
 * rewrites each card on a pool thread and reports to the static listener. Every call replaces the
 * static arrays and listener, so the most recent dialog receives every result.
 */
package com.zenvetia.bcr.worldcard.managers;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.zenvetia.bcr.worldcard.defs.GroupDefs;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.models.group.GroupModel;
import com.zenvetia.bcr.worldcard.outlook365.R;
import com.zenvetia.bcr.worldcard.utilities.DateTimeUtil;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;

import java.util.ArrayList;

public class GroupManager {
    /**
     * Callback of the most recent showGroupSelectingDialog call; the early exit, the Cancel button
     * and SetGroupsTask all report through it.
     */
    private static OnSelectedGroupsListener mSelectedGroupsListener = null;
    /**
     * Display names of the dialog rows, index-aligned with the list from loadVisibleGroups and
     * with the checked array.
     */
    private static CharSequence[] mGroupSelectingItems;
    /**
     * Check state per row, shared by the builder, the click listener, the OK handler and the
     * add-group flow; index 0 is the fallback row, checked exactly when no other row is.
     */
    private static boolean[] mGroupSelectingCheckedItems;

    /**
     * Sets mNameExt to a localized string for IDs 1-7, 100, 200 and 201, and keeps the stored name
     * for any other ID; every branch then sets mName to mNameExt followed by the current Unix
     * time, so a name "A" at time 12345 gives "A12345".
     */
    public static void updateGroupName(Context aContext, GroupModel aCategory) {
        // A null category leaves nothing to update.
        if (aCategory == null) {
            return;
        }

        switch (aCategory.mID) {
            case 1:
                aCategory.mNameExt =
                        aContext.getResources()
                                .getString(R.string.Com_DefaultCategory_All);
                aCategory.mName =
                        aCategory.mNameExt + DateTimeUtil.getCurrentUnixTime();
                break;
            case 2:
                aCategory.mNameExt =
                        aContext.getResources()
                                .getString(R.string.Com_DefaultGroup_Favorites);
                aCategory.mName =
                        aCategory.mNameExt + DateTimeUtil.getCurrentUnixTime();
                break;
            case 3:
                aCategory.mNameExt =
                        aContext.getResources()
                                .getString(R.string.Com_DefaultGroup_UnVerified);
                aCategory.mName =
                        aCategory.mNameExt + DateTimeUtil.getCurrentUnixTime();
                break;
            case 4:
                aCategory.mNameExt =
                        aContext.getResources()
                                .getString(R.string.Com_DefaultGroup_MyContacts);
                aCategory.mName =
                        aCategory.mNameExt + DateTimeUtil.getCurrentUnixTime();
                break;
            case 5:
                aCategory.mNameExt =
                        aContext.getResources()
                                .getString(R.string.Com_DefaultGroup_Friends);
                aCategory.mName =
                        aCategory.mNameExt + DateTimeUtil.getCurrentUnixTime();
                break;
            case 6:
                aCategory.mNameExt =
                        aContext.getResources()
                                .getString(R.string.Com_DefaultGroup_Family);
                aCategory.mName =
                        aCategory.mNameExt + DateTimeUtil.getCurrentUnixTime();
                break;
            case 7:
                aCategory.mNameExt =
                        aContext.getResources()
                                .getString(R.string.Com_DefaultGroup_Coworkers);
                aCategory.mName =
                        aCategory.mNameExt + DateTimeUtil.getCurrentUnixTime();
                break;
            case 100:
                aCategory.mNameExt =
                        aContext.getResources()
                                .getString(R.string.Com_DefaultCategory_UnFiled);
                aCategory.mName =
                        aCategory.mNameExt + DateTimeUtil.getCurrentUnixTime();
                break;
            case 200:
                aCategory.mNameExt =
                        aContext.getResources().getString(R.string.Com_DefaultCategory_Salesforce_Uploaded);
                aCategory.mName =
                        aCategory.mNameExt + DateTimeUtil.getCurrentUnixTime();
                break;
            case 201:
                aCategory.mNameExt =
                        aContext.getResources().getString(R.string.Com_DefaultCategory_Salesforce_Unuploaded);
                aCategory.mName =
                        aCategory.mNameExt + DateTimeUtil.getCurrentUnixTime();
                break;
            default:
                // For custom groups a name already on the model wins; only an empty one is filled
                // from the database row with the same ID.
                if(StringUtil.isNullOrEmpty(aCategory.mNameExt) && DBManager.mGroup.queryGroup(aCategory.mID) != null){
                    aCategory.mNameExt = DBManager.mGroup.queryGroup(aCategory.mID).mNameExt;
                }
                aCategory.mName =
                        aCategory.mNameExt + DateTimeUtil.getCurrentUnixTime();
                break;
        }
    }

    //exclude the predefined ALL, FAVORITES and UNVERIFIED groups
    public static ArrayList<GroupModel> loadVisibleGroups(Context aContext) {
        // The login-sync flag is passed straight to queryGroups, which decides which rows come
        // back.
        boolean isLogInPPSF = AppPreferenceManager.getInstance().getLoginSyncValue(aContext);

        ArrayList<GroupModel> mGroups = DBManager.mGroup.queryGroups(isLogInPPSF);
        ArrayList<GroupModel> mVisibleGroups = new ArrayList<>();

        // The query order is kept, and both the dialog rows and the OK handler match groups to
        // checks by this order.
        for (GroupModel group : mGroups) {
            if (group.mID != 1 &&
                    group.mID != 2 &&
                    group.mID != 3) {
                mVisibleGroups.add(group);
            }
        }

        return mVisibleGroups;
    }

    /**
     * Receives the outcome once the picker is done: Cancel and a missing context or card list give
     * false with an empty list, while OK gives the task's result.
     */
    public abstract static class OnSelectedGroupsListener {
        /**
         * @param aIsModified: whether the groups of any card were modified
         * @param aCardGroups
         */
        public abstract void onFinish(boolean aIsModified, ArrayList<GroupModel> aCardGroups);
    }

    /**
     * Rebuilds row names and checks from the current visible groups. With aToRemainCheckedItems
     * the old checks are copied to the same indices and only rows past the old length are decided
     * afresh; otherwise a row is checked only when exactly one card is given and that card is
     * already in the group.
     */
    private static void refreshGroupSelectingDialogItems(
                                            final Context aContext,
                                            final ArrayList<String> aCardIDs,
                                            final boolean aToRemainCheckedItems) {
        ArrayList<GroupModel> mGroups = GroupManager.loadVisibleGroups(aContext);
        boolean[] previousSelectingCheckedItems = new boolean[0];
        if (aToRemainCheckedItems) {
            // Cloned before the field is pointed at a new array below, so the old checks are not
            // lost.
            previousSelectingCheckedItems = mGroupSelectingCheckedItems.clone();
        }
        mGroupSelectingCheckedItems = new boolean[mGroups.size()];
        if (aToRemainCheckedItems) {
            System.arraycopy(
                    previousSelectingCheckedItems, 0, mGroupSelectingCheckedItems, 0, previousSelectingCheckedItems.length);
        }

        ArrayList<GroupModel> mOfCardGroups = new ArrayList<>();
        // Only a single card has its current groups read; for several cards every row except the
        // fallback starts unchecked.
        if (aCardIDs.size() == 1) {
            mOfCardGroups = DBManager.mCard.queryGroupsOfCard(aCardIDs.get(0));
        }

        ArrayList<CharSequence> mGroupSelectingItemsList = new ArrayList<>();
        for (int i = 0; i < mGroups.size(); i++) {
            GroupModel group = mGroups.get(i);
            // Names are recomputed so the fixed groups show in the current language.
            GroupManager.updateGroupName(aContext, group);

            mGroupSelectingItemsList.add(group.mNameExt);
            // Rows that existed before keep the check the user gave them.
            if (aToRemainCheckedItems && i < previousSelectingCheckedItems.length) {
                continue;
            }

            mGroupSelectingCheckedItems[i] = false;
            for (GroupModel mOfCardGroup : mOfCardGroups) {
                if (group.mID == mOfCardGroup.mID) {
                    mGroupSelectingCheckedItems[i] = true;
                    break;
                }
            }
        }

        // Example: checks [false,false,true,false] find index 2 set, so row 0 becomes false; with
        // no card groups every row is false and row 0 becomes true.
        boolean allChecked = true;
        for (int j = 1; j < mGroupSelectingCheckedItems.length; j++) {
            if (mGroupSelectingCheckedItems[j]) {
                allChecked = false;
                break;
            }
        }
        // Entry 0 serves as the fallback choice: it is checked only when no other entry was checked.
        mGroupSelectingCheckedItems[0] = allChecked;

        mGroupSelectingItems = mGroupSelectingItemsList.toArray(new CharSequence[mGroupSelectingItemsList.size()]);
    }

    /**
     * Opens the group picker for the given cards; aToSaveDB decides whether the task writes the
     * cards to the database, and aToRemainCheckedItems keeps the previous checks when the picker
     * is reopened after adding a group.
     */
    public static void showGroupSelectingDialog(
                                            final Context aContext,
                                            final ArrayList<String> aCardIDs,
                                            final boolean aToSaveDB,
                                            final boolean aToRemainCheckedItems,
                                            final OnSelectedGroupsListener aCallback) {
        // Stored before the argument check so even the early exit reports through the listener.
        mSelectedGroupsListener = aCallback;
        if (aContext == null || aCardIDs == null || aCardIDs.size() == 0) {
            mSelectedGroupsListener.onFinish(false, new ArrayList<GroupModel>());
            return;
        }

        // The arrays must be filled before the builder below reads them.
        GroupManager.refreshGroupSelectingDialogItems(aContext, aCardIDs, aToRemainCheckedItems);

        //The first item is checked when no other item is checked,
        //and unchecked when any other item is checked.
        final DialogInterface.OnMultiChoiceClickListener
                multiChoicelistener = new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                // Unchecking the last other row, e.g. tapping row 1 in [false,true,false], finds
                // no row from 1 onward still set and yields [true,false,false]; checking any other
                // row clears row 0.
                if (which != 0) {
                    if(!isChecked) {
                        mGroupSelectingCheckedItems[which] = false;

                        mGroupSelectingCheckedItems[0] = true;
                        for (int j = 1; j < mGroupSelectingCheckedItems.length; j++) {
                            if (mGroupSelectingCheckedItems[j] == true) {
                                mGroupSelectingCheckedItems[0] = false;
                                break;
                            }
                        }
                    }
                    else {
                        mGroupSelectingCheckedItems[which] = true;
                        mGroupSelectingCheckedItems[0] = false;
                    }
                }
                else {
                    // Tapping the fallback row while checking it clears all others; the row is
                    // then forced on either way, so it cannot be unchecked directly.
                    if (isChecked) {
                        for (int j = 0; j < mGroupSelectingCheckedItems.length; j++) {
                            mGroupSelectingCheckedItems[j] = false;
                        }
                    }
                    mGroupSelectingCheckedItems[which] = true;
                }

                // Pushes the adjusted array back into the list view so the visible checks match
                // it.
                for (int j = 0; j < mGroupSelectingCheckedItems.length; j++) {
                    ((AlertDialog) dialog).getListView().setItemChecked(j, mGroupSelectingCheckedItems[j]);
                }
            }
        };

        // Not cancelable, so the picker closes only through OK, Cancel, or the reopen after a
        // group is added.
        final AlertDialog
                selectingDialog = new AlertDialog.Builder(aContext, R.style.WCSF_DialogStyle)
                .setCancelable(false)
                .setMultiChoiceItems(
                        mGroupSelectingItems, mGroupSelectingCheckedItems, multiChoicelistener)
                .setNeutralButton(R.string.Data_Add, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //Replaced below so the dialog is not dismissed when adding a group
                    }
                })
                .setPositiveButton(com.zenvetia.ppoutlook365support.R.string.Com_Button_OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ArrayList<GroupModel> mNewGroups = new ArrayList<>();
                        // Groups are reloaded and matched to checks by index, which holds while
                        // the list has the same order and length as when the rows were built.
                        ArrayList<GroupModel> mVisibleGroups = GroupManager.loadVisibleGroups(aContext);
                        for (int i = 0; i < mVisibleGroups.size(); i++) {
                            GroupModel group = mVisibleGroups.get(i);

                            if (mGroupSelectingCheckedItems[i]) {
                                //Default group may have different language
                                GroupModel newGroup = new GroupModel();
                                newGroup.mID = group.mID;
                                newGroup.mNameExt = group.mNameExt;
                                updateGroupName(aContext, newGroup);
                                mNewGroups.add(newGroup);
                            }
                        }
                        // Card IDs become the task parameters, while the chosen groups go to the
                        // constructor.
                        new SetGroupsTask(aContext, mNewGroups, aToSaveDB).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, aCardIDs.toArray(new String[aCardIDs.size()]));
                    }
                })
                .setNegativeButton(R.string.Com_Button_Cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mSelectedGroupsListener.onFinish(false, new ArrayList<GroupModel>());
                    }
                })
                .show();

        // getButton returns the button only after show(), so this replacement must follow it; a
        // plain View listener keeps the picker open when Add is pressed.
        selectingDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final EditText editText = new EditText(aContext);
                new AlertDialog.Builder(aContext, R.style.WCSF_DialogStyle)
                        .setCancelable(false)
                        .setMessage(R.string.Data_AddNewGroup)
                        .setView(editText)
                        .setPositiveButton(com.zenvetia.ppoutlook365support.R.string.Com_Button_OK, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String groupName = editText.getText().toString().trim();
                                // An invalid name does nothing: the input dialog closes and the
                                // picker stays as it was.
                                if (StringUtil.isValid(groupName)) {
                                    GroupModel newGroup = new GroupModel();
                                    // The new group takes the next ID after the largest one
                                    // stored.
                                    newGroup.mID = DBManager.mGroup.getMaxGroupID() + 1;
                                    newGroup.mNameExt = groupName;
                                    updateGroupName(aContext, newGroup);
                                    DBManager.mGroup.insertGroup(newGroup);
                                    Log.d("*****", "getAdapter().getCount() = " + selectingDialog.getListView().getAdapter().getCount());
                                    Log.d("*****", "mGroupSelectingItems.length = " + mGroupSelectingItems.length);
                                    Log.d("*****", "mGroupSelectingCheckedItems.length = " + mGroupSelectingCheckedItems.length);

                                    // Rebuilding with checks kept leaves earlier rows as the user
                                    // set them; the last row is then checked and the fallback row
                                    // cleared.
                                    refreshGroupSelectingDialogItems(aContext, aCardIDs, true);
                                    int toCheckedIndex = mGroupSelectingCheckedItems.length - 1;
                                    mGroupSelectingCheckedItems[0] = false;
                                    mGroupSelectingCheckedItems[toCheckedIndex] = true;

                                    // The shown picker keeps its old rows, so it is closed and
                                    // opened again; the reopened one refreshes with
                                    // aToRemainCheckedItems true, so every check set here
                                    // survives.
                                    selectingDialog.dismiss();
                                    showGroupSelectingDialog(aContext, aCardIDs, aToSaveDB, true, aCallback);
                                }
                            }
                        })
                        .setNegativeButton(R.string.Com_Button_Cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * True for IDs 1-7 and 100; IDs 200 and 201, though named by updateGroupName, return false.
     */
    public static boolean isDefaultGroupID(int aGroupID) {
        switch (aGroupID) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 100:
                return true;
        }

        return false;
    }

    /**
     * Only IDs 2 and 3 count as tag groups.
     */
    public static boolean isTagGroupID(int aGroupID) {
        switch (aGroupID) {
            case 2:
            case 3:
                return true;
        }

        return false;
    }

    /**
     * Name overload: true only for the exact string GroupDefs.STARRED_IN_ANDROID; null or empty
     * returns false.
     */
    public static boolean isDefaultGroupID(String aGroupName) {
        if(aGroupName == null || aGroupName.length() <= 0){
            return false;
        }
        if(aGroupName.equals(GroupDefs.STARRED_IN_ANDROID)){
            return true;
        }
        return false;
    }

    /**
     * Applies the chosen groups to each card ID on a pool thread while a spinner blocks the
     * screen, then reports to the static listener.
     */
    public static class SetGroupsTask extends AsyncTask<String, Integer, Boolean> {

        private Context mContext;
        private ProgressDialog mProgressDialog = null;
        private ArrayList<GroupModel> mToInsertGroups;
        private boolean mToSaveDB;

        SetGroupsTask(Context aContext, ArrayList<GroupModel> aToInsertGroups, boolean aToSaveDB) {
            mContext = aContext;
            mToInsertGroups = aToInsertGroups;
            mToSaveDB = aToSaveDB;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Non-cancelable spinner, dismissed only in onPostExecute.
            mProgressDialog = new ProgressDialog(mContext);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setMessage(mContext.getResources().getString(R.string.Tip_PleaseWait));
            mProgressDialog.show();
        }

        /**
         * Each card gets a fresh copy of the chosen groups, so adding the favorite group for one
         * card does not carry over to the next.
         */
        @Override
        protected Boolean doInBackground(String... params) {
            boolean isModified = false;
            for (String cardID : params) {
                CardModel cardModel = DBManager.mCard.queryCompletedCard(mContext, cardID);
                ArrayList<GroupModel> cardGroups = new ArrayList<>(mToInsertGroups);

                // The picker hides ID 2, and the card's group list is replaced below, so a card
                // already in it gets the group added back with its localized name.
                if (CardModelManager.isFavorite(cardModel.mGroups)) {
                    GroupModel favoriteGroup = new GroupModel();
                    favoriteGroup.mID = 2;
                    GroupManager.updateGroupName(mContext, favoriteGroup);
                    cardGroups.add(favoriteGroup);
                }

                // Groups are saved by deleting the card and inserting it again with the new list;
                // success of either step marks the result modified.
                if (mToSaveDB) {
                    cardModel.mGroups.clear();
                    cardModel.mGroups.addAll(cardGroups);

                    //update the category to database
                    if (DBManager.mCard.deleteCard(cardID)) {
                        isModified = true;
                    }

                    if (DBManager.mCard.insertCard(cardModel, cardModel.mGroups)) {
                        isModified = true;
                    }
                }
                else {
                    // Without saving, the result is true whenever at least one card ID was given.
                    isModified = true;
                }
                // For one card the callback gets that card's final list, favorite included; for
                // several it gets the chosen groups without it.
                if (params.length == 1) {
                    mToInsertGroups = cardGroups;
                }
            }

            return isModified;
        }

        @Override
        protected void onPostExecute(Boolean isModified) {
            // Skips dismissing a spinner that is already gone.
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }

            // The listener is static, so the result goes to whichever dialog registered last.
            if (mSelectedGroupsListener != null) {
                mSelectedGroupsListener.onFinish(isModified, mToInsertGroups);
            }

            super.onPostExecute(isModified);
        }
    }
}
