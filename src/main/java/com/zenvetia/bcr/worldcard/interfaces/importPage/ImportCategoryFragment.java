/*
 * Lets the user pick a target category and then imports business cards into the local card
 * database from a WCXF file, a vCard file or selected phone contacts. newInstance decodes the
 * launch type into mDataType and the static mIsFinish flag. onCreateView builds the category list
 * and, for WCXF, a choice between keeping the file's own categories and forcing one. The import
 * button starts ImportFileTask or ImportContactTask on the thread pool, and both read
 * mSelectedPosition to pick the category. Contact import calls saveContact2DB once per contact,
 * which builds a CardModel from contact-provider rows, inserts it, and calls doMergeCards when a
 * card already linked to that contact exists.
 */
package com.zenvetia.bcr.worldcard.interfaces.importPage;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvetia.bcr.worldcard.activities.ImportActivity;
import com.zenvetia.bcr.worldcard.activities.MainActivity;
import com.zenvetia.bcr.worldcard.exchange.VCard_IO;
import com.zenvetia.bcr.worldcard.exchange.WCXF_IO;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.FileManager;
import com.zenvetia.bcr.worldcard.managers.GroupManager;
import com.zenvetia.bcr.worldcard.managers.ImageManager;
import com.zenvetia.bcr.worldcard.managers.VersionManager;
import com.zenvetia.bcr.worldcard.managers.database.Card;
import com.zenvetia.bcr.worldcard.managers.database.Mapping;
import com.zenvetia.bcr.worldcard.managers.database.MySetting;
import com.zenvetia.bcr.worldcard.managers.database.Sync;
import com.zenvetia.bcr.worldcard.models.card.CardFieldModel;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.models.group.GroupModel;
import com.zenvetia.bcr.worldcard.outlook365.R;
import com.zenvetia.bcr.worldcard.utilities.DateTimeUtil;
import com.zenvetia.bcr.worldcard.utilities.FileUtil;
import com.zenvetia.license.sdk.pp.PlusNumberTask;
import com.zenvetia.lite.JNISDK_LITE;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import com.zenvetia.bcr.worldcard.defs.CardFieldDefs;

/**
 * Reads and refreshes the static ImportActivity.mImportAdapter in onResume and onDestroyView, so
 * that adapter must already exist whenever this fragment is shown or torn down.
 */
public class ImportCategoryFragment extends Fragment {

    /**
     * Data type codes kept in mDataType. TYPE_CONTACT sends the import button to
     * ImportContactTask, and the two file types send it to ImportFileTask.
     */
    public static final int TYPE_VCF = 0;
    public static final int TYPE_WCXF = 1;
    public static final int TYPE_CONTACT = 2;
    /**
     * Not a data type of its own: newInstance reads any whole multiple of it added to a type code
     * as the open-in flag.
     */
    public static final int TYPE_OPEN_IN = 100;
    /**
     * Holds TYPE_VCF, TYPE_WCXF or TYPE_CONTACT once newInstance has stripped the open-in part.
     */
    private int mDataType;
    /**
     * Path passed to ImportFileTask. When mIsDeleteFile is set, this file is also deleted after
     * the import, whether it succeeded or not.
     */
    private String mImportFilePath;
    private boolean mIsDeleteFile = false;
    /**
     * Read only by the back button handler, which uses it to decide whether to finish the whole
     * activity.
     */
    private static boolean mIsFinish = false;
    /**
     * Gates every Sync table call in saveContact2DB and doMergeCards; while it is false, those
     * calls are skipped.
     */
    private static boolean mSyncRequired = false;
    /**
     * Captured in onAttach and used in onCreateView to load the groups and build the adapter.
     */
    private Activity mActivity;
    /**
     * Index into mCategoryList of the forced category, or -1 when a WCXF import keeps each card's
     * original categories. Both tasks fall back to a default id when it lies outside the list.
     */
    private int mSelectedPosition;
    /**
     * Visible groups loaded in onCreateView. The positions the adapter reports on item clicks are
     * indexes into this list.
     */
    private ArrayList<GroupModel> mCategoryList;
    private ImportCategoryAdapter mImportCategoryAdapter;

    public ImportCategoryFragment() {

    }

    /**
     * Static synchronized, so concurrent calls take turns on the class lock while they write the
     * shared mIsFinish. Fields are assigned directly on the new instance rather than through an
     * arguments bundle.
     */
    public static synchronized ImportCategoryFragment newInstance(int aDataType, String aImportFilePath, boolean aIsDeleteFile) {
        ImportCategoryFragment lFragment = new ImportCategoryFragment();

        // The type argument packs two values. The remainder by TYPE_OPEN_IN is the data type, and
        // any whole multiple of it marks an "open in" launch. For example, 101 gives mDataType 1
        // (TYPE_WCXF) and sets mIsFinish, while 2 gives TYPE_CONTACT and clears mIsFinish.
        lFragment.mDataType = aDataType % TYPE_OPEN_IN;
        lFragment.mImportFilePath = aImportFilePath;
        lFragment.mIsDeleteFile = aIsDeleteFile;
        // mIsFinish is static and set here for each new instance. When an open-in launch sets it,
        // the back button finishes the activity.
        mIsFinish = aDataType / TYPE_OPEN_IN > 0;
        return lFragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for onCreateView, which needs a context before the adapter and the group list can
        // be built.
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View lView = inflater.inflate(R.layout.fragment_importcategory, container, false);

        // Back button event
        FrameLayout lBackButton = (FrameLayout) lView.findViewById(R.id.frameLayout_BackButton);
        // Removes only this fragment. For contact imports and open-in launches, the activity is
        // finished as well, so the user does not land back on the screen beneath.
        lBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().beginTransaction().remove(ImportCategoryFragment.this).commit();
                if(mDataType == TYPE_CONTACT || mIsFinish)
                    getActivity().finish();
            }
        });

        // Import button event
        FrameLayout finishButton = (FrameLayout) lView.findViewById(R.id.frameLayout_ImportButton);
        // Both tasks run on THREAD_POOL_EXECUTOR rather than the default serial executor, so an
        // import does not queue behind other AsyncTasks. The file task receives the path as its
        // only argument.
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mDataType == TYPE_CONTACT) {
                    ImportContactTask lImportContactTask = new ImportContactTask();
                    lImportContactTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    ImportFileTask lImportFileTask = new ImportFileTask();
                    lImportFileTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mImportFilePath);
                }
            }
        });

        // WCXF mode starts with remain-original chosen: the list and its title are hidden and
        // mSelectedPosition is -1. VCF and contact modes show the list with the unfiled entry
        // preselected and never show the two mode containers.
        boolean isWcxf = mDataType == TYPE_WCXF ? true:false;

        // WCXF will check
        TextView lRemainOriginalCategoryTitle = (TextView) lView.findViewById(R.id.textView_Section_SelectImportCategoryMode);
        lRemainOriginalCategoryTitle.setVisibility(isWcxf?View.VISIBLE:View.GONE);

        // Load all visible group
        mCategoryList = GroupManager.loadVisibleGroups(mActivity);
        // Example: visible group ids 1, 100 and 7 give position 1 for VCF or contacts, while WCXF
        // starts at -1 whatever the list holds.
        mSelectedPosition = isWcxf? -1: getUnFiledCategoryPosition();
        // The adapter gets the list and the starting selection so that it can mark that row on
        // first draw.
        mImportCategoryAdapter = new ImportCategoryAdapter(mActivity, mCategoryList, mSelectedPosition);
        // A tap stores the tapped position and hands the list back to the adapter with the new
        // selection, so the marked row moves. Long presses return false and are not consumed.
        mImportCategoryAdapter.setOnItemClickListener(new ImportCategoryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View aView, int aType, int aPosition, int aTypePosition) {
                mSelectedPosition = aPosition;
                mImportCategoryAdapter.putItems(getActivity(), mCategoryList, mSelectedPosition);
                mImportCategoryAdapter.notifyDataSetChanged();
            }

            @Override
            public boolean onItemLongClick(View aView, int aType, int aPosition, int aTypePosition) {
                return false;
            }
        });

        LinearLayoutManager lLinearLayoutManager = new LinearLayoutManager(mActivity);
        final RecyclerView lRecyclerViewCategoryList = (RecyclerView) lView.findViewById(R.id.recyclerView_CategoryList);
        lRecyclerViewCategoryList.setLayoutManager(lLinearLayoutManager);
        lRecyclerViewCategoryList.scrollToPosition(0);
        lRecyclerViewCategoryList.setAdapter(mImportCategoryAdapter);
        // In WCXF mode the list stays hidden until the select-category container is tapped.
        lRecyclerViewCategoryList.setVisibility(isWcxf? View.GONE: View.VISIBLE);

        // Select category title
        final TextView lSelectImportCategoryTitle = (TextView) lView.findViewById(R.id.textView_Section_SelectImportCategory);
        lSelectImportCategoryTitle.setVisibility(isWcxf? View.GONE: View.VISIBLE);

        // Remain original category
        final CheckBox lRemainOriginalCategory = (CheckBox) lView.findViewById(R.id.checkBox_RemainOriginalCategory);
        // The two checkboxes act as a radio pair: each container's click handler checks one and
        // clears the other, starting with remain-original checked and select-category cleared.
        lRemainOriginalCategory.setChecked(true);

        // Select import category
        final CheckBox lSelectImportCategory = (CheckBox) lView.findViewById(R.id.checkBox_SelectImportCategory);
        lSelectImportCategory.setChecked(false);

        // Choosing remain-original hides the list and sets mSelectedPosition to -1. ImportFileTask
        // then passes -1 as the category to importWCXF, so each card keeps its own categories.
        LinearLayout lRemainOriginalCategoryContainer = (LinearLayout) lView.findViewById(R.id.linearLayout_RemainOriginalCategory);
        lRemainOriginalCategoryContainer.setVisibility(isWcxf?View.VISIBLE:View.GONE);
        lRemainOriginalCategoryContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lRemainOriginalCategory.setChecked(true);
                lSelectImportCategory.setChecked(false);
                lSelectImportCategoryTitle.setVisibility(View.GONE);
                lRecyclerViewCategoryList.setVisibility(View.GONE);
                mSelectedPosition = -1;
            }
        });

        // Choosing select-category shows the list and resets the selection to the unfiled
        // position, discarding any row picked earlier, then redraws the adapter.
        LinearLayout lSelectImportCategoryContainer = (LinearLayout) lView.findViewById(R.id.linearLayout_SelectImportCategory);
        lSelectImportCategoryContainer.setVisibility(isWcxf?View.VISIBLE:View.GONE);
        lSelectImportCategoryContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lSelectImportCategory.setChecked(true);
                lRemainOriginalCategory.setChecked(false);
                lSelectImportCategoryTitle.setVisibility(View.VISIBLE);
                lRecyclerViewCategoryList.setVisibility(View.VISIBLE);
                mSelectedPosition = getUnFiledCategoryPosition();
                mImportCategoryAdapter.putItems(getActivity(), mCategoryList, mSelectedPosition);
                mImportCategoryAdapter.notifyDataSetChanged();
            }
        });

        return lView;
    }

    @Override
    public void onResume() {
        super.onResume();
        ImportActivity.mImportAdapter.clearItems();
    }

    @Override
    public void onDestroyView() {
        // remove the downloaded temp files
        FileUtil.deleteFile(FileManager.TEMP_PATH + "cloud_download.wcxf");
        FileUtil.deleteFile(FileManager.TEMP_PATH + "cloud_download.vcf");
        ImportActivity.mImportAdapter.putItems();
        ImportActivity.mImportAdapter.notifyDataSetChanged();
        super.onDestroyView();
    }

    /**
     * Linear search for the group whose id is 100. Returns 0 when the list is null, empty or lacks
     * that id, so it never yields -1. Example: ids 1, 100 and 7 give 1, and ids 1 and 7 give 0.
     */
    private int getUnFiledCategoryPosition() {
        if (mCategoryList != null && mCategoryList.size() > 0) {
            for (int i = 0; i < mCategoryList.size(); i++) {
                if (mCategoryList.get(i).mID == 100)
                    return i;
            }
        }
        return 0;
    }

    /**
     * Builds one card from a raw contact's provider rows, stores it, and merges it into an
     * existing card when one is found for the contact. Returns true once the card is stored.
     * Returns false when aRawContactID is null or empty, or when the Data query returns a null
     * cursor.
     */
    private boolean saveContact2DB(String aRawContactID, String aContactID, int aCategoryID) {
        boolean ret = false;
        if (aRawContactID != null && aRawContactID.length() > 0) {
            ContentResolver contentResolver = getActivity().getContentResolver();
            // Fetches every data row of the aggregate contact. The loop below keeps only rows
            // whose raw_contact_id equals aContactID.
            Cursor cursor = contentResolver.query(ContactsContract.Data.CONTENT_URI,
                    null, ContactsContract.Data.CONTACT_ID + "=?", new String[]{aRawContactID}, null);
            // The raw contact's SYNC1 column serves as its source id. A missing row or a null
            // value leaves it as an empty string, which later disables the same-account path.
            Cursor source_id_cursor = contentResolver.query(ContactsContract.RawContacts.CONTENT_URI,
                    new String[]{ContactsContract.RawContacts.SYNC1},
                    ContactsContract.RawContacts._ID + "=?", new String[]{aContactID}, null);
            String source_id = "";
            if (source_id_cursor.moveToNext()) {
                source_id = source_id_cursor.getString(0);
                if (source_id == null)
                    source_id = "";
            }
            source_id_cursor.close();

            // Account name of the raw contact, compared with the stored target account to choose
            // how an existing card is looked up.
            Cursor account_cursor = contentResolver.query(ContactsContract.RawContacts.CONTENT_URI,
                    new String[]{ContactsContract.RawContacts.ACCOUNT_NAME},
                    ContactsContract.RawContacts._ID + "=?", new String[]{aContactID}, null);
            String sourceAccount = "";
            if (account_cursor.moveToNext()) {
                sourceAccount = account_cursor.getString(0);
            }
            account_cursor.close();

            String targetAccount = MySetting.queryData(100);
            // Same-account only when the raw contact has a source id, a target account is stored,
            // and the account names match exactly. In that case Card.getCardId finds the existing
            // card; otherwise the Mapping table is asked.
            boolean isFromSameAccount = false;
            if (!source_id.equals("") && !targetAccount.equals("")) {
                if (targetAccount.equals(sourceAccount))
                    isFromSameAccount = true;
            }

            String targetGoogleId;
            String cardID = "";
            if (isFromSameAccount) {
                cardID = Card.getCardId(source_id, aContactID);
            } else {
                cardID = Mapping.queryCardId(aContactID, source_id, getContext());
            }
            // A non-empty cardID at this point means a card already exists for this contact and
            // will be merged after the insert.
            if (cursor != null) {
                CardModel lCardModel = new CardModel(getActivity());
                // Check if new contact already exists
                if (cardID.equals("")) {
                    lCardModel.mID = CardModelManager.createUniqueID(10);
                } else {
                    // If the mapped card is already tied to a different source id, the contact is
                    // treated as new: cardID is cleared so no merge happens. If the card is tied
                    // to no source id yet and this contact has one, the mapping is claimed for
                    // this contact.
                    targetGoogleId = Mapping.queryTargetGoogleId(cardID, aContactID, getContext());
                    //Check if other contact already sync to this card
                    if (!targetGoogleId.equals("") && !targetGoogleId.equals(source_id)) {
                        cardID = "";
                        isFromSameAccount = false;
                        lCardModel.mID = CardModelManager.createUniqueID(10);
                    } else {
                        if (targetGoogleId.equals("") && !source_id.equals("")) {
                            //first sync
                            Mapping.updateTargetGoogleId(cardID, aContactID, source_id, getContext());
                        }
                        // Every branch gives the model a fresh id from createUniqueID(10). An
                        // existing card is reached only through the merge further down, never by
                        // reusing its id.
                        lCardModel.mID = CardModelManager.createUniqueID(10);
                    }
                }
                // Created, recognized and modified times share one string, built from the current
                // Unix time with a literal Z suffix.
                lCardModel.mCreatedTime = DateTimeUtil.convertUnixTimeToString(DateTimeUtil.getCurrentUnixTime(), "yyyy-MM-dd'T'HH:mm:ss'Z'");
                lCardModel.mRecognizedTime = lCardModel.mCreatedTime;
                lCardModel.mModifiedTime = lCardModel.mCreatedTime;
                lCardModel.mFrontRecognizedLang = String.valueOf(3);
                lCardModel.mRearRecognizedLang = String.valueOf(3);
                // An explicit aCategoryID wins. -1 falls back to MainActivity.mGroupID, with group
                // 1 mapped to 100. Example: mGroupID 1 gives 100, and mGroupID 7 gives 7.
                GroupModel lFirstGroupModel = new GroupModel();
                if (aCategoryID == -1) {
                    if (MainActivity.mGroupID == 1)
                        lFirstGroupModel.mID = 100;
                    else
                        lFirstGroupModel.mID = MainActivity.mGroupID;
                } else
                    lFirstGroupModel.mID = aCategoryID;
                lCardModel.mGroups.add(lFirstGroupModel);
                // When a merge will follow and the first group is not 100, the existing card's
                // other groups are copied, skipping 100 and the group already added. Example:
                // existing groups 100, 4 and 9 with chosen group 4 give 4 then 9.
                if(!cardID.equals("") && lFirstGroupModel.mID != 100) {
                    // keep the other groups of the existing card
                    for (GroupModel lGroupModel : Card.queryGroupsOfCard(cardID)) {
                        if (lGroupModel.mID != lFirstGroupModel.mID && lGroupModel.mID != 100) {
                            lCardModel.mGroups.add(lGroupModel);
                        }
                    }
                }
                // These hold the display values, each taken from the first qualifying row of its
                // kind.
                String mapSearchableAddress = "";
                String firstName = "";
                String lastName = "";
                String company = "";
                String jobTitle = "";
                String nickname = "";
                String fullName = "";
                // Each row's mimetype decides which field list the row feeds. Rows with a mimetype
                // none of the branches match are ignored.
                while (cursor.moveToNext()) {
                    String data = cursor.getString(cursor.getColumnIndex("mimetype"));
                    String rawContactId = cursor.getString(cursor.getColumnIndex("raw_contact_id"));
                    // Skips rows from other raw contacts of the same aggregate, so only one
                    // account's data ends up on this card.
                    if (!aContactID.equalsIgnoreCase(rawContactId))
                        continue;
                    if (data.equalsIgnoreCase(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)) {
                        /**
                         * mData structure
                         * mData[0]=prefixName
                         * mData[1]=firstName
                         * mData[2]=middleName
                         * mData[3]=lastName
                         * mData[4]=suffixName
                         * mData[5]=firstPhoneticName
                         * mData[7]=lastPhoneticName
                         * mData[8]=nickname
                         */
                        String lLastName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME)); //3
                        String lFirstName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME)); //1
                        String lMiddleName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME)); //2
                        String lLastPhoneticName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_FAMILY_NAME)); //7
                        String lFirstPhoneticName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_GIVEN_NAME)); //5
                        String lPrefixName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.PREFIX)); //0
                        String lSuffixName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.SUFFIX)); //4
                        // Every name row becomes a NAME entry. Only the first row that gives a
                        // non-empty combined name sets fullName, the first and last names and
                        // their section titles.
                        CardFieldModel lCardFieldModel = new CardFieldModel();
                        lCardFieldModel.mSource = 0;
                        lCardFieldModel.mType = 1;
                        lCardFieldModel.mData[3] = lLastName;
                        lCardFieldModel.mData[1] = lFirstName;
                        lCardFieldModel.mData[2] = lMiddleName;
                        lCardFieldModel.mData[7] = lLastPhoneticName;
                        lCardFieldModel.mData[5] = lFirstPhoneticName;
                        lCardFieldModel.mData[0] = lPrefixName;
                        lCardFieldModel.mData[4] = lSuffixName;
                        lCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NAME).add(lCardFieldModel);
                        if (fullName == null || fullName.length() == 0) {
                            fullName = CardModelManager.getCombinedFullName(getActivity(), lFirstName, lMiddleName, lLastName);
                            char ch1st = '\uFFFF';
                            char chLast = '\uFFFF';
                            if (lFirstPhoneticName != null && lFirstPhoneticName.length() > 0)
                                ch1st = lFirstPhoneticName.charAt(0);
                            if (lFirstName != null && lFirstName.length() > 0) {
                                lCardModel.mFirstNameSectionTitle = CardModelManager.getPhoneticSection(getActivity(), lFirstName.toCharArray(), ch1st);
                            }
                            if (lLastPhoneticName != null && lLastPhoneticName.length() > 0)
                                chLast = lLastPhoneticName.charAt(0);
                            if (lLastName != null && lLastName.length() > 0) {
                                lCardModel.mLastNameSectionTitle = CardModelManager.getPhoneticSection(getActivity(), lLastName.toCharArray(), chLast);
                            }
                            lastName = lLastName;
                            firstName = lFirstName;
                        }
                    } else if (data.equalsIgnoreCase(ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE)) {
                        // The nickname is only remembered here and is placed on the card after the
                        // loop. A later nickname row overwrites an earlier one.
                        nickname = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Nickname.NAME));

                    } else if (data.equalsIgnoreCase(ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)) {
                        String lCompanyName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.COMPANY));
                        String lPhoneticCompanyName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.PHONETIC_NAME));
                        String lOrganize = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.DEPARTMENT));
                        String lTile = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.TITLE));
                        /**
                         * mData structure
                         * mData[1]=companyName
                         * mData[2]=phoneticCompanyName
                         * mData[4]=organize
                         * mData[6]=jobTitle
                         */
                        CardFieldModel lCardFieldModel = new CardFieldModel();
                        lCardFieldModel.mSource = 0;
                        lCardFieldModel.mType = 100;
                        lCardFieldModel.mData[1] = lCompanyName;
                        lCardFieldModel.mData[2] = lPhoneticCompanyName;
                        lCardFieldModel.mData[4] = lOrganize;
                        lCardFieldModel.mData[6] = lTile;
                        // Job title and company keep the first non-empty value seen. The company
                        // also sets mCompanySectionTitle, using the first character of the
                        // phonetic company name as a hint.
                        if (jobTitle == null || jobTitle.length() == 0)
                            jobTitle = lTile;
                        if (company == null || company.length() == 0) {
                            if (lCompanyName != null && lCompanyName.length() > 0) {
                                char ch1st = '\uFFFF';
                                if (lPhoneticCompanyName != null && lPhoneticCompanyName.length() > 0)
                                    ch1st = lPhoneticCompanyName.charAt(0);
                                lCardModel.mCompanySectionTitle = CardModelManager.getPhoneticSection(getActivity(), lCompanyName.toCharArray(), ch1st);
                                company = lCompanyName;
                            }
                        }
                        lCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ORGANIZATION).add(lCardFieldModel);
                    } else if (data.equalsIgnoreCase(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)) {
                        String lContactPhone = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        int lPhoneType = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                        CardFieldModel lCardFieldModel = new CardFieldModel();
                        lCardFieldModel.mSource = 0;
                        lCardFieldModel.mType = 6;
                        lCardFieldModel.mValue = lContactPhone;
                        // Maps the platform Phone.TYPE codes: 1 home to 603, 2 mobile to 602, 3
                        // work to 601, 4 work fax to 605, 5 home fax to 609, 6 pager to 608, 0
                        // custom and 7 other to 604, and 10 company main and 12 main to 606. Other
                        // codes keep the subtype the new CardFieldModel started with.
                        switch (lPhoneType) {
                            case 0:
                            case 7:
                                lCardFieldModel.mSubtype = 604;
                                break;
                            case 1:
                                lCardFieldModel.mSubtype = 603;
                                break;
                            case 2:
                                lCardFieldModel.mSubtype = 602;
                                break;
                            case 3:
                                lCardFieldModel.mSubtype = 601;
                                break;
                            case 4:
                                lCardFieldModel.mSubtype = 605;
                                break;
                            case 5:
                                lCardFieldModel.mSubtype = 609;
                                break;
                            case 6:
                                lCardFieldModel.mSubtype = 608;
                                break;
                            case 10:
                            case 12:
                                lCardFieldModel.mSubtype = 606;
                                break;
                            default:
                                break;
                        }
                        lCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.PHONE).add(lCardFieldModel);
                    } else if (data.equalsIgnoreCase(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)) {
                        String lContactEmail = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.ADDRESS));
                        int lEmailType = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE));
                        CardFieldModel lCardFieldModel = new CardFieldModel();
                        lCardFieldModel.mSource = 0;
                        lCardFieldModel.mType = 7;
                        lCardFieldModel.mValue = lContactEmail;
                        // Email.TYPE 1 home gives 702 and 2 work gives 701. Type 3 other and every
                        // remaining code, custom and mobile included, give 703.
                        switch (lEmailType) {
                            case 1:
                                lCardFieldModel.mSubtype = 702;
                                break;
                            case 2:
                                lCardFieldModel.mSubtype = 701;
                                break;
                            case 3:
                                lCardFieldModel.mSubtype = 703;
                                break;
                            default:
                                lCardFieldModel.mSubtype = 703;
                                break;
                        }
                        lCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.EMAIL).add(lCardFieldModel);
                    } else if (data.equalsIgnoreCase(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)) {
                        /**
                         * mData structure
                         * mData[0]=addressStreet
                         * mData[1]=city
                         * mData[2]=state
                         * mData[3]=zipCode
                         * mData[4]=country
                         */
                        CardFieldModel lCardFieldModel = new CardFieldModel();
                        lCardFieldModel.mSource = 0;
                        lCardFieldModel.mType = 3;
                        String lAddressStreet = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET));
                        String lAddressCity = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.CITY));
                        String lAddressState = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.REGION));
                        String lAddressCountry = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY));
                        String lAddressZipCode = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE));
                        // Slots follow the layout in the block above, so country goes to index 4
                        // and postcode to 3, although they are read in the opposite order.
                        lCardFieldModel.mData[0] = lAddressStreet;
                        lCardFieldModel.mData[1] = lAddressCity;
                        lCardFieldModel.mData[2] = lAddressState;
                        lCardFieldModel.mData[4] = lAddressCountry;
                        lCardFieldModel.mData[3] = lAddressZipCode;
                        // mValue holds the combined one-line address. Only the first address sets
                        // mapSearchableAddress, which becomes mDisplayAddress.
                        lCardFieldModel.mValue = CardModelManager.getCombinedFullAddress(lCardFieldModel.mData);
                        if (mapSearchableAddress == null || mapSearchableAddress.length() == 0)
                            mapSearchableAddress = CardModelManager.getMapSearchableAddress(lCardFieldModel.mData);
                        int lAddressType = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.TYPE));
                        // StructuredPostal.TYPE 1 home gives 302, 2 work gives 301 and 3 other
                        // gives 303. Custom addresses keep the default subtype but are still
                        // added.
                        switch (lAddressType) {
                            case 1:
                                lCardFieldModel.mSubtype = 302;
                                break;
                            case 2:
                                lCardFieldModel.mSubtype = 301;
                                break;
                            case 3:
                                lCardFieldModel.mSubtype = 303;
                                break;
                            default:
                                break;
                        }
                        lCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ADDRESS).add(lCardFieldModel);
                    } else if (data.equalsIgnoreCase(ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE)) {
                        String lWebsite = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Website.URL));
                        // Rows without a URL are dropped. Website.TYPE 1 homepage gives 801, 2
                        // blog 809, 3 profile 810, 4 home 803 and 5 work 802. FTP, other and
                        // custom all give 804, and every case adds the field to WEB.
                        if (lWebsite != null && lWebsite.length() > 0) {
                            int lWebsiteType = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Website.TYPE));
                            cursor.getString(cursor.getColumnIndex(ContactsContract.Data.MIMETYPE));
                            CardFieldModel lCardFieldModel = new CardFieldModel();
                            lCardFieldModel.mSource = 0;
                            lCardFieldModel.mType = 8;
                            lCardFieldModel.mValue = lWebsite;
                            switch (lWebsiteType) {
                                case 1:
                                    lCardFieldModel.mSubtype = 801;
                                    lCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.WEB).add(lCardFieldModel);
                                    break;
                                case 2:
                                    lCardFieldModel.mSubtype = 809;
                                    lCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.WEB).add(lCardFieldModel);
                                    break;
                                case 3:
                                    lCardFieldModel.mSubtype = 810;
                                    lCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.WEB).add(lCardFieldModel);
                                    break;
                                case 4:
                                    lCardFieldModel.mSubtype = 803;
                                    lCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.WEB).add(lCardFieldModel);
                                    break;
                                case 5:
                                    lCardFieldModel.mSubtype = 802;
                                    lCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.WEB).add(lCardFieldModel);
                                    break;
                                default:
                                    lCardFieldModel.mSubtype = 804;
                                    lCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.WEB).add(lCardFieldModel);
                                    break;
                            }
                        }
                    } else if (data.equalsIgnoreCase(ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE)) {
                        String lCardImRecord = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Im.DATA));
                        // Empty handles are dropped. Im.PROTOCOL codes 0 to 7 each map to one
                        // subtype from 901 to 908, the same subtypes doMergeCards turns back into
                        // protocol labels. Custom and other protocols keep the default subtype,
                        // but the field is still added.
                        if (lCardImRecord != null && lCardImRecord.length() > 0) {
                            int lIMType = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Im.PROTOCOL));
                            CardFieldModel lCardFieldModel = new CardFieldModel();
                            lCardFieldModel.mSource = 0;
                            lCardFieldModel.mType = 9;
                            lCardFieldModel.mValue = lCardImRecord;
                            switch (lIMType) {
                                case 0:
                                    lCardFieldModel.mSubtype = 908;
                                    break;
                                case 1:
                                    lCardFieldModel.mSubtype = 902;
                                    break;
                                case 2:
                                    lCardFieldModel.mSubtype = 903;
                                    break;
                                case 3:
                                    lCardFieldModel.mSubtype = 901;
                                    break;
                                case 4:
                                    lCardFieldModel.mSubtype = 905;
                                    break;
                                case 5:
                                    lCardFieldModel.mSubtype = 907;
                                    break;
                                case 6:
                                    lCardFieldModel.mSubtype = 904;
                                    break;
                                case 7:
                                    lCardFieldModel.mSubtype = 906;
                                    break;
                                default:
                                    break;
                            }
                            lCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.INSTANT_MESSAGE).add(lCardFieldModel);
                        }
                    } else if (data.equalsIgnoreCase(ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE)) {
                        String lCardEventRecord = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Event.START_DATE));
                        int lEventType = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Event.TYPE));
                        CardFieldModel lCardFieldModel = new CardFieldModel();
                        lCardFieldModel.mSource = 0;
                        lCardFieldModel.mType = 10;
                        lCardFieldModel.mValue = lCardEventRecord;
                        // Event.TYPE 1 anniversary gives 1002 and 2 other gives 1003, and both go
                        // to DATE. 3 birthday gives 1001 and goes to BIRTHDAY. Custom events match
                        // no case and are not stored.
                        switch (lEventType) {
                            case 1:
                                lCardFieldModel.mSubtype = 1002;
                                lCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.DATE).add(lCardFieldModel);
                                break;
                            case 2:
                                lCardFieldModel.mSubtype = 1003;
                                lCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.DATE).add(lCardFieldModel);
                                break;
                            case 3:
                                lCardFieldModel.mSubtype = 1001;
                                lCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.BIRTHDAY).add(lCardFieldModel);
                                break;
                            default:
                                break;
                        }
                    } else if (data.equalsIgnoreCase(ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE)) {
                        String lCardNote = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Note.NOTE));
                        CardFieldModel lCardFieldModel = new CardFieldModel();
                        lCardFieldModel.mSource = 0;
                        lCardFieldModel.mType = 11;
                        lCardFieldModel.mValue = lCardNote;
                        // Notes go to list 11 (type 11), not to the dates of list 8.
                        lCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NOTE).add(lCardFieldModel);
                    } else if (data.equalsIgnoreCase(ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)) {
                        // Writes the blob to IMAGES_PATH, named by the card id plus Photo.jpg,
                        // replacing any file with that name. A write failure is only printed, and
                        // the import continues without the photo.
                        byte[] photo = cursor.getBlob(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Photo.PHOTO));
                        if (photo != null && photo.length > 0) {
                            File lFile = new File(FileManager.IMAGES_PATH, lCardModel.mID + "Photo.jpg");
                            if (lFile.exists())
                                lFile.delete();
                            FileOutputStream fos = null;
                            try {
                                // Create FileOutputStream
                                fos = new FileOutputStream(lFile.getPath());
                                // Write Buffer
                                fos.write(photo);
                                // Close Stream
                                fos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                if (fos != null) {
                                    try {
                                        fos.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                        }
                    }
                }
                // The nickname goes into mData[8] of the first NAME entry, or into a NAME entry of
                // its own when the contact had no structured name row.
                if (nickname != null && nickname.length() > 0) {
                    if(lCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NAME).size() > 0) {
                        lCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NAME).get(0).mData[8] = nickname;
                    } else {
                        CardFieldModel lCardFieldModel = new CardFieldModel();
                        lCardFieldModel.mSource = 0;
                        lCardFieldModel.mType = 1;
                        lCardFieldModel.mData[8] = nickname;
                        lCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NAME).add(lCardFieldModel);
                    }
                }

                lCardModel.mDisplayCompany = company;
                lCardModel.mDisplayName = fullName;
                lCardModel.mFirstName = firstName;
                lCardModel.mLastName = lastName;
                lCardModel.mDisplayAddress = mapSearchableAddress;
                lCardModel.mDisplayGPS = "";
                // The card is inserted under its new id before any merge. doMergeCards loads it
                // back from the database by that id.
                // The new model's empty slots go, so the contact's name is the card's main name.
                CardModelManager.filterEmptyOrDuplicateFields(lCardModel.mNormalizedFields);
                Card.insertCompletedCard(getActivity(), lCardModel, true, true, false);
                // For users without a subscription who still have free card slots, the evaluation
                // counter rises by one per imported contact. The read and write happen inside a
                // PlusNumberTask.SYNOBJ block, so other code locking that object cannot interleave
                // and lose an increment.
                boolean isSubscribed = MainActivity.CheckSubscriptionStatus(getActivity());
                boolean isFreeSlotOpen = MainActivity.getLeftCardCount(getActivity()) > 0 ? true : false;
                if (!isSubscribed && isFreeSlotOpen) {
                    synchronized (PlusNumberTask.SYNOBJ) {
                        int status = AppPreferenceManager.getEvaluationStatus(getActivity());
                        AppPreferenceManager.setEvaluationStatus(getActivity(), ++status);
                    }
                }
                // The sync row links the new card id with the raw contact, its source id and
                // account, the same-account flag and the matched old card id, which may be empty.
                if(mSyncRequired)
                    Sync.insertSyncContact(lCardModel.mID, aContactID, source_id, sourceAccount, isFromSameAccount, getContext(), cardID);
                // The old card goes first because doMergeCards keeps the card at index 0 and folds
                // later cards into it, deleting them. The new card therefore survives only as
                // merged data.
                if(!cardID.equals("")) {
                    // Add the old and new card id into the merge list
                    ArrayList<String> mMergeList = new ArrayList<>();
                    mMergeList.add(cardID);
                    mMergeList.add(lCardModel.mID);
                    doMergeCards(mMergeList);
                    mMergeList.clear();
                }
                cursor.close();
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Folds every later card in the list into the first one and writes it back. Groups and field
     * lists are combined, images are moved or dropped, surplus fields become note text and display
     * values are recomputed. Each later card is deleted from the database. Ids that no longer
     * exist or fail to load are skipped, and nothing changes when fewer than two cards load.
     */
    private void doMergeCards(ArrayList<String> aMergeList) {
        // load the cards to merge
        ArrayList<CardModel> cardList = new ArrayList<>();
        for (String cardID : aMergeList) {
            if (Card.queryCardExist(cardID, 1)) {
                CardModel lCardModel = Card.queryCompletedCard(getContext(), cardID);
                if (lCardModel != null)
                    cardList.add(lCardModel);
            }
        }
        if (cardList.size() > 1) {
            //0. Check if image exists
            CardModel oldCard = cardList.get(0);
            boolean isFrontExist = FileUtil.isFileExists(ImageManager.getCardImagePath(oldCard.mID, true));
            boolean isRearExist = FileUtil.isFileExists(ImageManager.getCardImagePath(oldCard.mID, false));
            boolean isProfileExist = FileUtil.isFileExists(ImageManager.getProfileImagePath(oldCard.mID));
            //1. do different aspects of merge
            // - Categories : Merge to new card and to be merged card
            boolean isNeedUnfiledGroup = false;
            int lUnfiledOrSpecialCount = 0;
            // Group ids are tracked in a pipe-delimited string searched for "|id|". Example:
            // groups 100 and 5 give "|100|5|". A merged group 5 matches "|5|" and is skipped,
            // while 50 finds no "|50|" and is added.
            String oldCardCategory = "|";
            for (GroupModel lGroupModel : oldCard.mGroups) {
                oldCardCategory += lGroupModel.mID + "|";
            }
            for (int i = 1; i < cardList.size(); i++) { //card[0] is old card
                CardModel tobemergedCard = cardList.get(i);
                if (tobemergedCard != null) {
                    for (GroupModel lGroupModel : tobemergedCard.mGroups) {
                        String strGroup = lGroupModel.mID + "|";
                        if (!oldCardCategory.contains("|" + strGroup)) {
                            oldCard.mGroups.add(lGroupModel);
                            oldCardCategory += strGroup + "|";
                        }
                    }

                    // Multi-valued lists are appended whole, duplicates included. The filter and
                    // caps after the loop deal with duplicates and overflow.
                    oldCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NAME).addAll(tobemergedCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NAME));
                    oldCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.PHONE).addAll(tobemergedCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.PHONE));
                    oldCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.EMAIL).addAll(tobemergedCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.EMAIL));
                    oldCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ORGANIZATION).addAll(tobemergedCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ORGANIZATION));
                    oldCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ADDRESS).addAll(tobemergedCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ADDRESS));
                    oldCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.WEB).addAll(tobemergedCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.WEB));
                    oldCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.INSTANT_MESSAGE).addAll(tobemergedCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.INSTANT_MESSAGE));
                    oldCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.DATE).addAll(tobemergedCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.DATE));
                    oldCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NICKNAME).addAll(tobemergedCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NICKNAME));
                    oldCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.COMPANY_REGISTRATION_NUMBER).addAll(tobemergedCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.COMPANY_REGISTRATION_NUMBER));
                    oldCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NOTE).addAll(tobemergedCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NOTE));
                    oldCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.CUSTOM_FIELD).addAll(tobemergedCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.CUSTOM_FIELD));
                    oldCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.BIRTHDAY).addAll(tobemergedCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.BIRTHDAY));
                    // SEX and PP_ACCOUNT are taken from the merged card only when card 0 has none,
                    // and are never combined.
                    if (oldCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.SEX).size() == 0) {
                        oldCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.SEX).addAll(tobemergedCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.SEX));
                    }
                    if (oldCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.PP_ACCOUNT).size() == 0) {
                        oldCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.PP_ACCOUNT).addAll(tobemergedCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.PP_ACCOUNT));
                    }
                    //remove mergedCard from database
                    Card.deleteCompletedCard(tobemergedCard.mID);
                    if(mSyncRequired)
                        Sync.deleteSyncContact(tobemergedCard.mID);

                    // If card 0 has front, rear and profile images, all of the merged card's
                    // images are deleted. Otherwise, for each kind, an image missing on card 0 is
                    // filled by renaming the merged card's image and bitmap. When card 0 already
                    // has that kind, the merged copies are deleted. This branch also removes the
                    // merged card's thumbnail.
                    if(isFrontExist && isRearExist && isProfileExist) {
                        ImageManager.deleteCardAllImage(tobemergedCard.mID);
                    } else {
                        if(!isFrontExist) {
                            if (FileUtil.isFileExists(ImageManager.getCardImagePath(tobemergedCard.mID, true))) {
                                FileUtil.renameFile(ImageManager.getCardImagePath(tobemergedCard.mID, true), ImageManager.getCardImagePath(oldCard.mID, true));
                                FileUtil.renameFile(ImageManager.getCardBitmapPath(tobemergedCard.mID, true), ImageManager.getCardBitmapPath(oldCard.mID, true));
                                isFrontExist = true;
                            }
                        } else {
                            FileUtil.deleteFile(ImageManager.getCardImagePath(tobemergedCard.mID, true));
                            FileUtil.deleteFile(ImageManager.getCardBitmapPath(tobemergedCard.mID, true));
                        }
                        if(!isRearExist) {
                            if (FileUtil.isFileExists(ImageManager.getCardImagePath(tobemergedCard.mID, false))) {
                                FileUtil.renameFile(ImageManager.getCardImagePath(tobemergedCard.mID, false), ImageManager.getCardImagePath(oldCard.mID, false));
                                FileUtil.renameFile(ImageManager.getCardBitmapPath(tobemergedCard.mID, false), ImageManager.getCardBitmapPath(oldCard.mID, false));
                                isRearExist = true;
                            }
                        } else {
                            FileUtil.deleteFile(ImageManager.getCardImagePath(tobemergedCard.mID, false));
                            FileUtil.deleteFile(ImageManager.getCardBitmapPath(tobemergedCard.mID, false));
                        }
                        if(!isProfileExist) {
                            if (FileUtil.isFileExists(ImageManager.getProfileImagePath(tobemergedCard.mID))) {
                                FileUtil.renameFile(ImageManager.getProfileImagePath(tobemergedCard.mID), ImageManager.getProfileImagePath(oldCard.mID));
                                isProfileExist = true;
                            }
                        } else {
                            ImageManager.deleteProfileImage(tobemergedCard.mID);
                        }
                        ImageManager.deleteThumbnail(tobemergedCard.mID);
                    }
                }
            }

            // Group 100 is dropped when the card has any group other than 100, 2 and 3. Example:
            // groups 100 and 7 count 1 of 2, so 100 goes. Groups 100 and 2 count 2 of 2, so 100
            // stays.
            if (oldCard.mGroups.size() > 1) {
                for (GroupModel lGroupModel : oldCard.mGroups) {
                    if (lGroupModel.mID == 100) {
                        lUnfiledOrSpecialCount++;
                        isNeedUnfiledGroup = true;
                    } else if (lGroupModel.mID == 2 || lGroupModel.mID == 3)
                        lUnfiledOrSpecialCount++;
                }
                // drop the unfiled group when the card also belongs to another regular group
                if (isNeedUnfiledGroup && lUnfiledOrSpecialCount != oldCard.mGroups.size()) {
                    for (GroupModel lGroupModel : oldCard.mGroups) {
                        if (lGroupModel.mID == 100) {
                            // The break right after remove ends the for-each before its iterator
                            // is used again on the changed list.
                            oldCard.mGroups.remove(lGroupModel);
                            break;
                        }
                    }
                }
            }

            //2.0 do filter process : remove similar/empty value,
            // Will add following sub-topics into note(Remarks), and refresh the attribute(i.e CompanyName/ContactAddress/NewField
            // - Contact
            CardModelManager.filterEmptyOrDuplicateFields(oldCard.mNormalizedFields);
            // After empty and duplicate fields are filtered, each list is capped. Entries past the
            // cap are added to lNoteRemarks as "label:value" lines, then removed from the end of
            // the list.
            String lNoteRemarks = "";
            // NAME keeps 4 entries. Example: with 6 entries, the non-empty prefix, first, last,
            // phonetic and suffix parts of entries 4 and 5 go to the remarks. Middle names and
            // nicknames of those entries are not carried over.
            if (oldCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NAME).size() > 4) {
                for (int i = 4; i < oldCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NAME).size(); i++) {
                    CardFieldModel field = oldCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NAME).get(i);
                    if (field.mData[0] != null && field.mData[0].length() > 0)
                        lNoteRemarks += getString(R.string.Com_FieldData_PrefixName) + ":" + field.mData[0] + "\n";
                    if (field.mData[1] != null && field.mData[1].length() > 0)
                        lNoteRemarks += getString(R.string.Com_FieldData_FirstName) + ":" + field.mData[1] + "\n";
                    if (field.mData[3] != null && field.mData[3].length() > 0)
                        lNoteRemarks += getString(R.string.Com_FieldData_LastName) + ":" + field.mData[3] + "\n";
                    if (field.mData[5] != null && field.mData[5].length() > 0)
                        lNoteRemarks += getString(R.string.Com_FieldData_FirstPhoneticName) + ":" + field.mData[5] + "\n";
                    if (field.mData[7] != null && field.mData[7].length() > 0)
                        lNoteRemarks += getString(R.string.Com_FieldData_LastPhoneticName) + ":" + field.mData[7] + "\n";
                    if (field.mData[4] != null && field.mData[4].length() > 0)
                        lNoteRemarks += getString(R.string.Com_FieldData_SuffixName) + ":" + field.mData[4] + "\n";
                }
                // Re-reads the size on every pass and removes the last element until the size
                // equals the cap. Example: size 6 removes index 5, then index 4, and stops at 4.
                for (int i = oldCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NAME).size(); i > 4; i = oldCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NAME).size()) {
                    oldCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NAME).remove(i - 1);
                }
            }
            // PHONE keeps 16. Each surplus number is labeled from its subtype, and subtypes not
            // listed, 604 included, are labeled Other.
            if (oldCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.PHONE).size() > 16) {
                for (int i = 16; i < oldCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.PHONE).size(); i++) {
                    CardFieldModel field = oldCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.PHONE).get(i);
                    if (field.mValue != null && field.mValue.length() > 0) {
                        switch (field.mSubtype) {
                            case 606:
                                lNoteRemarks += getString(R.string.Com_FieldSubType_Main) + ":" + field.mValue + "\n";
                                break;
                            case 607:
                                lNoteRemarks += getString(R.string.Com_FieldSubType_IPhone) + ":" + field.mValue + "\n";
                                break;
                            case 602:
                                lNoteRemarks += getString(R.string.Com_FieldSubType_Mobile) + ":" + field.mValue + "\n";
                                break;
                            case 601:
                                lNoteRemarks += getString(R.string.Com_FieldSubType_Work) + ":" + field.mValue + "\n";
                                break;
                            case 605:
                                lNoteRemarks += getString(R.string.Com_FieldSubType_WorkFax) + ":" + field.mValue + "\n";
                                break;
                            case 603:
                                lNoteRemarks += getString(R.string.Com_FieldSubType_Home) + ":" + field.mValue + "\n";
                                break;
                            case 609:
                                lNoteRemarks += getString(R.string.Com_FieldSubType_HomeFax) + ":" + field.mValue + "\n";
                                break;
                            case 608:
                                lNoteRemarks += getString(R.string.Com_FieldSubType_Pager) + ":" + field.mValue + "\n";
                                break;
                            default:
                                lNoteRemarks += getString(R.string.Com_FieldSubType_Other) + ":" + field.mValue + "\n";
                                break;
                        }
                    }
                }
                for (int i = oldCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.PHONE).size(); i > 16; i = oldCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.PHONE).size()) {
                    oldCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.PHONE).remove(i - 1);
                }
            }
            // EMAIL keeps 6. Surplus addresses are labeled Home for 702, Work for 701 and Other
            // for anything else.
            if (oldCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.EMAIL).size() > 6) {
                for (int i = 6; i < oldCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.EMAIL).size(); i++) {
                    CardFieldModel field = oldCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.EMAIL).get(i);
                    if (field.mValue != null && field.mValue.length() > 0) {
                        switch (field.mSubtype) {
                            case 702:
                                lNoteRemarks += getString(R.string.Com_FieldSubType_Home) + ":" + field.mValue + "\n";
                                break;
                            case 701:
                                lNoteRemarks += getString(R.string.Com_FieldSubType_Work) + ":" + field.mValue + "\n";
                                break;
                            default:
                                lNoteRemarks += getString(R.string.Com_FieldSubType_Other) + ":" + field.mValue + "\n";
                                break;
                        }
                    }
                }
                for (int i = oldCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.EMAIL).size(); i > 6; i = oldCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.EMAIL).size()) {
                    oldCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.EMAIL).remove(i - 1);
                }
            }
            // -Company
            if (oldCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ORGANIZATION).size() > 6) {
                // ORGANIZATION keeps 6. For each surplus entry, the company, phonetic company,
                // department and job title are each written on their own line when non-empty.
                for (int i = 6; i < oldCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ORGANIZATION).size(); i++) {
                    CardFieldModel field = oldCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ORGANIZATION).get(i);
                    if (field.mData[1] != null && field.mData[1].length() > 0)
                        lNoteRemarks += getString(R.string.Com_FieldData_CompanyName) + ":" + field.mData[1] + "\n";
                    if (field.mData[2] != null && field.mData[2].length() > 0)
                        lNoteRemarks += getString(R.string.Com_FieldData_CompanyPhoneticName) + ":" + field.mData[2] + "\n";
                    if (field.mData[4] != null && field.mData[4].length() > 0)
                        lNoteRemarks += getString(R.string.Com_FieldData_Department) + ":" + field.mData[4] + "\n";
                    if (field.mData[6] != null && field.mData[6].length() > 0)
                        lNoteRemarks += getString(R.string.Com_FieldData_JobTitle) + ":" + field.mData[6] + "\n";
                }
                for (int i = oldCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ORGANIZATION).size(); i > 6; i = oldCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ORGANIZATION).size()) {
                    oldCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ORGANIZATION).remove(i - 1);
                }
            }
            // -Address
            if (oldCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ADDRESS).size() > 6) {
                // ADDRESS keeps 6. Surplus addresses are written as getCombinedFullAddress of
                // their parts, labeled Home for 302, Work for 301 and Other for anything else.
                for (int i = 6; i < oldCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ADDRESS).size(); i++) {
                    CardFieldModel field = oldCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ADDRESS).get(i);
                    String value = CardModelManager.getCombinedFullAddress(field.mData);
                    switch (field.mSubtype) {
                        case 302:
                            lNoteRemarks += getString(R.string.Com_FieldSubType_Home) + ":" + value + "\n";
                            break;
                        case 301:
                            lNoteRemarks += getString(R.string.Com_FieldSubType_Work) + ":" + value + "\n";
                            break;
                        default:
                            lNoteRemarks += getString(R.string.Com_FieldSubType_Other) + ":" + value + "\n";
                            break;
                    }
                }
                for (int i = oldCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ADDRESS).size(); i > 6; i = oldCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ADDRESS).size()) {
                    oldCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ADDRESS).remove(i - 1);
                }
            }
            // -Websites
            if (oldCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.WEB).size() > 6) {
                // WEB keeps 6. The labels follow the subtypes saveContact2DB assigns: 801
                // homepage, 802 work, 809 blog, 803 home and 810 profile, with anything else
                // labeled Other.
                for (int i = 6; i < oldCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.WEB).size(); i++) {
                    CardFieldModel field = oldCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.WEB).get(i);
                    if (field.mValue != null && field.mValue.length() > 0) {
                        switch (field.mSubtype) {
                            case 801:
                                lNoteRemarks += getString(R.string.Com_FieldSubType_Homepage) + ":" + field.mValue + "\n";
                                break;
                            case 802:
                                lNoteRemarks += getString(R.string.Com_FieldSubType_Work) + ":" + field.mValue + "\n";
                                break;
                            case 809:
                                lNoteRemarks += getString(R.string.Com_FieldSubType_Blog) + ":" + field.mValue + "\n";
                                break;
                            case 803:
                                lNoteRemarks += getString(R.string.Com_FieldSubType_Home) + ":" + field.mValue + "\n";
                                break;
                            case 810:
                                lNoteRemarks += getString(R.string.Com_FieldSubType_Profile) + ":" + field.mValue + "\n";
                                break;
                            default:
                                lNoteRemarks += getString(R.string.Com_FieldSubType_Other) + ":" + field.mValue + "\n";
                                break;
                        }
                    }
                }
                for (int i = oldCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.WEB).size(); i > 6; i = oldCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.WEB).size()) {
                    oldCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.WEB).remove(i - 1);
                }
            }
            // -IM
            if (oldCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.INSTANT_MESSAGE).size() > 10) {
                // INSTANT_MESSAGE keeps 10. Each subtype from 901 to 908 has its own protocol
                // label, and anything else is labeled Other.
                for (int i = 10; i < oldCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.INSTANT_MESSAGE).size(); i++) {
                    CardFieldModel field = oldCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.INSTANT_MESSAGE).get(i);
                    if (field.mValue != null && field.mValue.length() > 0) {
                        switch (field.mSubtype) {
                            case 908:
                                lNoteRemarks += getString(R.string.Com_FieldSubType_AIM) + ":" + field.mValue + "\n";
                                break;
                            case 907:
                                lNoteRemarks += getString(R.string.Com_FieldSubType_GoogleTalk) + ":" + field.mValue + "\n";
                                break;
                            case 904:
                                lNoteRemarks += getString(R.string.Com_FieldSubType_ICQ) + ":" + field.mValue + "\n";
                                break;
                            case 906:
                                lNoteRemarks += getString(R.string.Com_FieldSubType_Jabber) + ":" + field.mValue + "\n";
                                break;
                            case 902:
                                lNoteRemarks += getString(R.string.Com_FieldSubType_MSN) + ":" + field.mValue + "\n";
                                break;
                            case 905:
                                lNoteRemarks += getString(R.string.Com_FieldSubType_QQ) + ":" + field.mValue + "\n";
                                break;
                            case 901:
                                lNoteRemarks += getString(R.string.Com_FieldSubType_Skype) + ":" + field.mValue + "\n";
                                break;
                            case 903:
                                lNoteRemarks += getString(R.string.Com_FieldSubType_Yahoo) + ":" + field.mValue + "\n";
                                break;
                            default:
                                lNoteRemarks += getString(R.string.Com_FieldSubType_Other) + ":" + field.mValue + "\n";
                                break;
                        }
                    }
                }
                for (int i = oldCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.INSTANT_MESSAGE).size(); i > 10; i = oldCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.INSTANT_MESSAGE).size()) {
                    oldCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.INSTANT_MESSAGE).remove(i - 1);
                }
            }
            // -Events
            if (oldCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.BIRTHDAY).size() > 1) {
                // BIRTHDAY keeps 1. Extra birthdays go to the remarks as dates converted by
                // DateTimeUtil.convertViewerDateToString.
                for (int i = 1; i < oldCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.BIRTHDAY).size(); i++) {
                    CardFieldModel field = oldCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.BIRTHDAY).get(i);
                    if (field.mValue != null && field.mValue.length() > 0)
                        lNoteRemarks += getString(R.string.Com_FieldSubType_Birthday) + ":" + DateTimeUtil.convertViewerDateToString(field.mValue) + "\n";
                }
                for (int i = oldCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.BIRTHDAY).size(); i > 1; i = oldCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.BIRTHDAY).size()) {
                    oldCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.BIRTHDAY).remove(i - 1);
                }
            }
            // -Event Note
            if (oldCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.DATE).size() > 4) {
                // DATE keeps 4. Surplus dates are labeled Anniversary for 1002 and Other for
                // anything else, 1003 included.
                for (int i = 4; i < oldCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.DATE).size(); i++) {
                    CardFieldModel field = oldCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.DATE).get(i);
                    if (field.mValue != null && field.mValue.length() > 0) {
                        switch (field.mSubtype) {
                            case 1002:
                                lNoteRemarks += getString(R.string.Com_FieldSubType_Anniversary) + ":" + DateTimeUtil.convertViewerDateToString(field.mValue) + "\n";
                                break;
                            default:
                                lNoteRemarks += getString(R.string.Com_FieldSubType_Other) + ":" + DateTimeUtil.convertViewerDateToString(field.mValue) + "\n";
                                break;
                        }

                    }
                }
                for (int i = oldCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.DATE).size(); i > 4; i = oldCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.DATE).size()) {
                    oldCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.DATE).remove(i - 1);
                }
            }
            // -Nickname
            if (oldCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NICKNAME).size() > 1) {
                // NICKNAME keeps 1, and each extra non-empty nickname becomes its own remark line.
                for (int i = 1; i < oldCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NICKNAME).size(); i++) {
                    CardFieldModel field = oldCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NICKNAME).get(i);
                    if (field.mValue != null && field.mValue.length() > 0) {
                        lNoteRemarks += getString(R.string.Com_FieldType_Nickname) + ":" + field.mValue + "\n";
                    }
                }
                for (int i = oldCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NICKNAME).size(); i > 1; i = oldCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NICKNAME).size()) {
                    oldCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NICKNAME).remove(i - 1);
                }
            }
            // -Company Registration Number
            if (oldCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.COMPANY_REGISTRATION_NUMBER).size() > 1) {
                // COMPANY_REGISTRATION_NUMBER keeps 1, and each extra non-empty number becomes its
                // own remark line.
                for (int i = 1; i < oldCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.COMPANY_REGISTRATION_NUMBER).size(); i++) {
                    CardFieldModel field = oldCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.COMPANY_REGISTRATION_NUMBER).get(i);
                    if (field.mValue != null && field.mValue.length() > 0) {
                        lNoteRemarks += getString(R.string.Com_FieldType_CompanyRegistrationNumber) + ":" + field.mValue + "\n";
                    }
                }
                for (int i = oldCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.COMPANY_REGISTRATION_NUMBER).size(); i > 1; i = oldCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.COMPANY_REGISTRATION_NUMBER).size()) {
                    oldCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.COMPANY_REGISTRATION_NUMBER).remove(i - 1);
                }
            }
            // -Custom field
            if (oldCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.CUSTOM_FIELD).size() > 16) {
                // CUSTOM_FIELD keeps 16. A surplus field uses its own mData[0] as the label
                // instead of a string resource.
                for (int i = 16; i < oldCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.CUSTOM_FIELD).size(); i++) {
                    CardFieldModel field = oldCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.CUSTOM_FIELD).get(i);
                    if (field.mValue != null && field.mValue.length() > 0) {
                        lNoteRemarks += field.mData[0] + ":" + field.mValue + "\n";
                    }
                }
                for (int i = oldCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.CUSTOM_FIELD).size(); i > 16; i = oldCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.CUSTOM_FIELD).size()) {
                    oldCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.CUSTOM_FIELD).remove(i - 1);
                }
            }
            // -Remark
            if (oldCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NOTE).size() > 1) {
                // NOTE keeps only the first note. The others become remark lines and are folded
                // back into that first note below.
                for (int i = 1; i < oldCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NOTE).size(); i++) {
                    CardFieldModel field = oldCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NOTE).get(i);
                    if (field.mValue != null && field.mValue.length() > 0) {
                        lNoteRemarks += getString(R.string.Com_FieldType_Note) + ":" + field.mValue + "\n";
                    }
                }
                for (int i = oldCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NOTE).size(); i > 1; i = oldCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NOTE).size()) {
                    oldCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NOTE).remove(i - 1);
                }
            }
            //2.1. update notes into original old card and update the database
            if (lNoteRemarks != null && lNoteRemarks.length() > 0) {
                // The remarks get a header from Tip_find_duplicate_merge_title and the note date.
                // The first note's old text follows after a blank line, so the newest merge
                // details come first. With no note, a main note field is created with an id one
                // past the current maximum field id.
                lNoteRemarks = String.format(getString(R.string.Tip_find_duplicate_merge_title), DateTimeUtil.getNoteDate()) + "\n" + lNoteRemarks;
                if (oldCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NOTE).size() > 0) {
                    CardFieldModel field = oldCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NOTE).get(0);
                    lNoteRemarks += "\n" + field.mValue;
                    field.mValue = lNoteRemarks;
                } else {
                    CardFieldModel lCardFieldModel = new CardFieldModel();
                    lCardFieldModel.mCardID = oldCard.mID;
                    lCardFieldModel.mID = Card.getMaxFieldID() + 1;
                    lCardFieldModel.mSource = 0;
                    lCardFieldModel.mType = 11;
                    lCardFieldModel.mOrder = 0;
                    lCardFieldModel.mIsMain = true;
                    lCardFieldModel.mValue = lNoteRemarks;
                    oldCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NOTE).add(lCardFieldModel);
                }
            }
            //3. refresh the display values of the card
            if (oldCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NAME).size() > 0) {
                oldCard.mFirstName = oldCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NAME).get(0).mData[1];
                oldCard.mLastName = oldCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NAME).get(0).mData[3];
                oldCard.mDisplayName = CardModelManager.getCombinedFullName(getContext(), oldCard.mFirstName, oldCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NAME).get(0).mData[2], oldCard.mLastName);
                if (oldCard.mFirstName != null && oldCard.mFirstName.length() > 0) {
                    CardFieldModel field = oldCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NAME).get(0);
                    char ch1st = '\uffff';
                    if (field.mData[5] != null && field.mData[5].length() > 0)
                        ch1st = field.mData[5].charAt(0);
                    oldCard.mFirstNameSectionTitle = CardModelManager.getPhoneticSection(getContext(), oldCard.mFirstName.toCharArray(), ch1st);
                }
                if (oldCard.mLastName != null && oldCard.mLastName.length() > 0) {
                    CardFieldModel field = oldCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NAME).get(0);
                    char chLast = '\uffff';
                    if (field.mData[7] != null && field.mData[7].length() > 0)
                        chLast = field.mData[7].charAt(0);
                    oldCard.mLastNameSectionTitle = CardModelManager.getPhoneticSection(getContext(), oldCard.mLastName.toCharArray(), chLast);
                }
            }
            // Company display and section title come from the first ORGANIZATION entry. The
            // section title is computed from getTrimCompany's result, whereas saveContact2DB uses
            // the untrimmed name.
            if (oldCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ORGANIZATION).size() > 0) {
                oldCard.mDisplayCompany = oldCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ORGANIZATION).get(0).mData[1];
                if (oldCard.mDisplayCompany != null && oldCard.mDisplayCompany.length() > 0) {
                    CardFieldModel field = oldCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ORGANIZATION).get(0);
                    char chLast = '\uffff';
                    if (field.mData[2] != null && field.mData[2].length() > 0)
                        chLast = field.mData[2].charAt(0);
                    String trimCompanyName = CardModelManager.getTrimCompany(oldCard.mDisplayCompany);
                    oldCard.mCompanySectionTitle = CardModelManager.getPhoneticSection(getContext(), trimCompanyName.toCharArray(), chLast);
                }
            }
            // The display address comes from the first address. With no addresses, mDisplayAddress
            // and mDisplayGPS keep their loaded values.
            if (oldCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ADDRESS).size() > 0) {
                oldCard.mDisplayAddress = CardModelManager.getMapSearchableAddress(oldCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ADDRESS).get(0).mData);
                oldCard.mDisplayGPS = "";
            }
            //4. update card information into database
            Card.updateCompletedCard(getContext(), oldCard);
            // Card 0 is written back in a single update, and its sync row is then refreshed
            // through updateSyncContact with false.
            if(mSyncRequired) {
                Sync.updateSyncContact(oldCard.mID, false);
            }
        }
    }

    /**
     * Imports the file at mImportFilePath off the UI thread and shows a horizontal progress dialog
     * fed through mHandler. When done it notifies listeners, and on success it closes the
     * activity.
     */
    public class ImportFileTask extends AsyncTask<String, Integer, Boolean> {
        private ProgressDialog mProgressDialog = null;
        private int mNumberOfImportLimitBeforeImport = 0;
        private int mNumberOfImportCard = 0;

        ImportFileTask() {

        }

        /**
         * For WCXF, the count is the file's record number and the category is the selected id, or
         * -1 to keep the file's categories. Success means importWCXF returned 0 or more. For
         * vCard, the count is always reported as 1, the category falls back to 100, and
         * importVCard's result is returned. An unreadable file gives false in both cases.
         */
        protected Boolean doInBackground(String... args) {
            String localFilePath = args[0];
            if (mDataType == TYPE_WCXF) {
                if (FileUtil.isReadableFile(localFilePath)) {
                    mNumberOfImportCard = WCXF_IO.getWCXFRecordNumber(localFilePath);
                    int lRet = WCXF_IO.importWCXF(getActivity(), mHandler, localFilePath, mCategoryList != null && mSelectedPosition >= 0 && mSelectedPosition < mCategoryList.size() ? mCategoryList.get(mSelectedPosition).mID : -1, true, true);
                    if (lRet >= 0) {
                        return true;
                    } else {
                        return false;
                    }
                }
            } else {
                if (FileUtil.isReadableFile(localFilePath)) {
                    mNumberOfImportCard = 1;
                    boolean lRet = VCard_IO.importVCard(getActivity(), mHandler, localFilePath, mCategoryList != null && mSelectedPosition >= 0 && mSelectedPosition < mCategoryList.size() ? mCategoryList.get(mSelectedPosition).mID : 100, false);
                    if (lRet) {
                        return true;
                    } else {
                        return false;
                    }
                }
            }
            return false;
        }

        /**
         * Built with the no-argument constructor when the task is created in the button click, so
         * it is bound to the main looper and may update the dialog. For WCXF, message 1000 carries
         * progress in arg1 and 1001 opens the lite warning. vCard progress arrives as
         * MESSAGE_VCARD_STEP_COUNT.
         */
        private Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message pMessage) {
                boolean lIsWCXF = mDataType == ImportCategoryFragment.TYPE_WCXF ? true : false;
                if (lIsWCXF) {
                    if (pMessage.what == 1000) {
                        mProgressDialog.setProgress(pMessage.arg1);
                    } else if (pMessage.what == 1001) {
                        VersionManager.showDialogLiteWarning(getActivity(), true);
                    }
                } else {
                    if (pMessage.what == VCard_IO.MESSAGE_VCARD_STEP_COUNT) {
                        mProgressDialog.setProgress(pMessage.arg1);
                    }
                }
                super.handleMessage(pMessage);
            }
        };

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Neither the back key nor a tap outside can cancel the dialog, and the screen stays
            // on while it is showing.
            mProgressDialog = new ProgressDialog(getActivity());

            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.setProgressNumberFormat("");
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            mProgressDialog.show();
            mNumberOfImportLimitBeforeImport = JNISDK_LITE.GetCount(FileManager.PRIVATE_ROOT_PATH.getBytes(), 2);
        }

        @Override
        protected void onPostExecute(Boolean result) {

            // Deletion of the source file, when requested, and the update broadcast with
            // import_data happen whether or not the import succeeded.
            if (mProgressDialog != null && mProgressDialog.isShowing())
                mProgressDialog.dismiss();
            if (mIsDeleteFile)
                FileUtil.deleteFile(mImportFilePath);

            Intent lIntent = new Intent();
            lIntent.setAction("com.zenvetia.update");
            lIntent.putExtra("import_data", true);
            getActivity().sendBroadcast(lIntent);

            // Success shows the formatted count and finishes the activity with RESULT_OK. Failure
            // only shows a toast and leaves this fragment open, so the user can choose another
            // category and retry.
            if (result) {
                Toast.makeText(getActivity(), String.format(getString(R.string.Tip_ImportFinished), mNumberOfImportCard), Toast.LENGTH_SHORT).show();
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            } else {
                Toast.makeText(getActivity(), R.string.Tip_ImportFailed, Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Imports each contact whose ids arrive in the host activity's intent, one saveContact2DB call
     * per contact. It then reports success and finishes the activity with RESULT_OK.
     */
    public class ImportContactTask extends AsyncTask<String, Integer, Boolean> {
        private ProgressDialog mProgressDialog = null;
        private int mNumberOfImportLimitBeforeImport = 0;
        private int mNumberOfImportCard = 0;

        ImportContactTask() {

        }

        protected Boolean doInBackground(String... args) {
            // The category falls back to 100 when the selection lies outside the list, so
            // saveContact2DB's -1 branch is not reached from here.
            int lCategoryID = mCategoryList != null && mSelectedPosition >= 0 && mSelectedPosition < mCategoryList.size() ? mCategoryList.get(mSelectedPosition).mID : 100;
            // CONTACT_ID and RAW_CONTACT_ID are parallel arrays from the activity's intent. Index
            // i of each describes the same contact, and the loop length comes from CONTACT_ID
            // alone.
            String[] lContactIDList = getActivity().getIntent().getStringArrayExtra("CONTACT_ID");
            String[] lRawContactIDList = getActivity().getIntent().getStringArrayExtra("RAW_CONTACT_ID");
            mNumberOfImportCard = lContactIDList.length;
            for (int i = 0; i < mNumberOfImportCard; i++) {
                // saveContact2DB reads its first argument as Data.CONTACT_ID and its second as
                // RawContacts._ID.
                saveContact2DB(lContactIDList[i], lRawContactIDList[i], lCategoryID);
                // The progress is a percentage by integer division. Example: 3 contacts give 33,
                // 66, then 100.
                mProgressDialog.setProgress((i + 1) * 100 / mNumberOfImportCard);
            }
            // saveContact2DB's results are not collected, so the task returns true and the
            // finished toast shows the full count of requested contacts.
            return true;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Screen-on is held on the activity window as well as on the dialog. onPostExecute
            // clears the window flag.
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.setProgressNumberFormat("");
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            mProgressDialog.show();
            mNumberOfImportLimitBeforeImport = JNISDK_LITE.GetCount(FileManager.PRIVATE_ROOT_PATH.getBytes(), 2);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Clears the screen-on flag set in onPreExecute, then closes the dialog and always
            // reports the full count before finishing with RESULT_OK.
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            if (mProgressDialog != null && mProgressDialog.isShowing())
                mProgressDialog.dismiss();
            Toast.makeText(getActivity(), String.format(getString(R.string.Tip_ImportFinished), mNumberOfImportCard), Toast.LENGTH_SHORT).show();

            Intent lIntent = new Intent();
            lIntent.setAction("com.zenvetia.update");
            lIntent.putExtra("import_data", true);
            getActivity().sendBroadcast(lIntent);
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
            super.onPostExecute(result);
        }
    }


}
