/*
 * Lets the user pick an output format for a list of card IDs, then either hands the result to a
 * system share chooser or exports it to a local file, a cloud folder or Outlook 365 contacts.
 * onCreateView builds the format rows and keeps one of them checked. Each row click writes its
 * format code into mFileFormat and into AppPreferenceManager, so the choice is restored on the
 * next open. The action button starts UriTask when sharing and ExportTask when exporting or
 * sending to Outlook 365; for cloud targets ExportTask passes its files to UploadTask.
 * mFileFormat, mSharedCardIDs, mExportProgressDialog and the static
 * ExportActivity.mClickedPosition are shared across these steps, and every path ends by finishing
 * the host activity.
 */
package com.zenvetia.bcr.worldcard.interfaces.share;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.zenvetia.bcr.worldcard.activities.ExportActivity;
import com.zenvetia.bcr.worldcard.activities.ShareActivity;
import com.zenvetia.bcr.worldcard.exchange.Outlook365_IO;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.managers.FileManager;
import com.zenvetia.bcr.worldcard.managers.ImageManager;
import com.zenvetia.bcr.worldcard.managers.VersionManager;
import com.zenvetia.bcr.worldcard.managers.database.Card;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.outlook365.R;
import com.zenvetia.bcr.worldcard.utilities.DateTimeUtil;
import com.zenvetia.bcr.worldcard.utilities.FileUtil;
import com.zenvetia.ppbasicsupport.NetworkUtil;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;
import com.zenvetia.cloudstorage.CloudEntry;
import com.zenvetia.cloudstorage.CloudListener;
import com.zenvetia.cloudstorage.CloudStorageManager;

import java.io.File;
import java.util.ArrayList;
import java.util.TimeZone;

/**
 * Holds no state of its own beyond the view widgets and the fields below; the three AsyncTask
 * inner classes read the fragment's fields directly, so a field's value at the moment a task runs
 * is what decides its work.
 */
public class ShareFragment extends Fragment {
    private static final String TAG = "ShareFragment";
    /**
     * Host activity captured in onAttach; every task uses it as the Context, shows its toasts on
     * it and finishes it when done, and UriTask casts it to ShareActivity when sharing images.
     */
    private Activity mActivity;

    /**
     * Two int modes for mActionType; with any other value no title is set, the image and text rows
     * keep their layout visibility, and the action button reacts only to format 8.
     */
    public static class ACTION_TYPE{
        public static final int SHARE = 0;
        public static final int EXPORT = 1;
    }
    /**
     * Read back from the fragment arguments in onCreateView; it chooses the titles, which rows are
     * visible, which preference key stores the format, and which task the action button starts.
     */
    private int mActionType;

    /**
     * Card IDs processed in list order by every task; the position of an ID decides its VCF index
     * and the prefix of its shared image file names.
     */
    private ArrayList<String> mSharedCardIDs = new ArrayList<>();
    /**
     * The format rows use RadioButton widgets, but they are not kept exclusive by a group: each
     * row listener calls unCheckAllRadioButton first and then checks only its own button.
     */
    private RadioButton mCheckBoxWCXF;
    private RadioButton mCheckBoxXLSX;
    private RadioButton mCheckBoxCSVOutlook;
    private RadioButton mCheckBoxCSVGmail;
    private RadioButton mCheckBoxVCF;
    private RadioButton mCheckBoxImage;
    private RadioButton mCheckBoxText;
    private RadioButton mCheckBoxSalesforce;
    /**
     * Panel of per-field checkboxes that is only visible while the text format is chosen in share
     * mode.
     */
    private LinearLayout mLinearLayoutTextSelector;
    /**
     * Each field checkbox is saved to AppPreferenceManager as soon as it is toggled and read again
     * when the action button builds fieldTypesInText.
     */
    private CheckBox mCheckBoxTextName;
    private CheckBox mCheckBoxTextCompany;
    private CheckBox mCheckBoxTextPhone;
    private CheckBox mCheckBoxTextAddress;
    private CheckBox mCheckBoxTextEmail;
    private CheckBox mCheckBoxTextWeb;
    private CheckBox mCheckBoxTextIM;

    // Shared formats: 0 WCXF, 1 CSV (Gmail), 2 VCF, 3 image, 4 text, 5 CSV (Outlook), 6 XLSX, 7 Salesforce.
    // Exported formats: 0 WCXF, 1 CSV (Gmail), 2 VCF, 3 CSV (Outlook), 4 XLSX, 5 Salesforce.
    private int mFileFormat;
    /**
     * Created by ExportTask.onPreExecute and shared with UploadTask, which keeps moving the same
     * bar and dismisses it when the upload chain ends.
     */
    private ProgressDialog mExportProgressDialog;

    /**
     * For cloud targets the bar is split: the local export fills the first 1 - 0.7 = 0.3 of it (30
     * points) and the uploads fill the remaining 70 points.
     */
    final private double PERCENTAGE_OF_CLOUD_PROGRESS = 0.7;

    /**
     * New instance share fragment.
     *
     * @param aSharedCardIDs the shared card IDs
     * @param aActionType    the action type
     * @return the share fragment
     */
    public static synchronized ShareFragment newInstance(ArrayList<String> aSharedCardIDs, int aActionType) {
        // Both values are set as fields and also kept in the fragment arguments.
        ShareFragment fragment = new ShareFragment();

        fragment.mSharedCardIDs = aSharedCardIDs;
        fragment.mActionType = aActionType;
        // Android rebuilds a fragment through its no-argument constructor and restores only its
        // arguments, so onCreateView reads the IDs and the mode back from this bundle rather than
        // trusting the fields.
        Bundle args = new Bundle();
        args.putStringArrayList("sharedCardIDs", aSharedCardIDs);
        args.putInt("actionType", aActionType);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * The Activity overload is used so that mActivity is set before onCreateView and before any
     * click can start a task.
     */
    @Override
    public void onAttach(Activity aActivity) {
        super.onAttach(aActivity);
        mActivity = aActivity;
    }

    @SuppressWarnings("NullableProblems")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // When arguments exist they overwrite the fields; if there are none, the values set by
        // newInstance stay in place.
        Bundle args = getArguments();
        if (args != null) {
            mSharedCardIDs = args.getStringArrayList("sharedCardIDs");
            mActionType = args.getInt("actionType");
        }

        View view = inflater.inflate(R.layout.fragment_share, container, false);
        
        FrameLayout frameLayoutBackButton = view.findViewById(R.id.frameLayout_BackButton);
        // In share mode going back finishes the whole activity; in export mode it only removes
        // this fragment, leaving the host activity on screen.
        frameLayoutBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mActionType == ACTION_TYPE.SHARE)
                    mActivity.finish();
                else if(mActionType == ACTION_TYPE.EXPORT)
                    getActivity().getSupportFragmentManager().beginTransaction().remove(ShareFragment.this).commit();
            }
        });

        TextView textViewTitle = view.findViewById(R.id.textView_Title);
        TextView textViewSubFormat = view.findViewById(R.id.textView_SubTitle_Format);
        TextView textViewSubTextInfo = view.findViewById(R.id.textView_SubTitle_TextInfo);
        // Only the title and the two subtitles differ between the modes; the format rows below
        // share one layout.
        if(mActionType == ACTION_TYPE.SHARE){
            textViewTitle.setText(R.string.Data_Share);
            textViewSubFormat.setText(R.string.Tip_SelectSharedTextInfo);
            textViewSubTextInfo.setText(R.string.Tip_sentence_SelectSharedTextInfo);
        }else if(mActionType == ACTION_TYPE.EXPORT){
            textViewTitle.setText(R.string.Data_Export);
            textViewSubFormat.setText(R.string.Tip_SelectExportFileFormat);
            textViewSubTextInfo.setText(R.string.Tip_sentence_SelectExportTextInfo);
        }

        // Declared final because the text row listener captures it to scroll the list after the
        // field selector appears.
        final ScrollView scrollViewItemsList = view.findViewById(R.id.scrollView_ItemList);

        // WCXF
        mCheckBoxWCXF = view.findViewById(R.id.checkBox_WCXF);
        mCheckBoxWCXF.setChecked(false);
        FrameLayout frameLayoutShareWCXF = view.findViewById(R.id.frameLayout_ShareWCXF);
        // WCXF is code 0 in both the share and the export numbering, so both branches store the
        // same value and only the preference key differs.
        frameLayoutShareWCXF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                unCheckAllRadioButton();
                mCheckBoxWCXF.setChecked(true);
                mLinearLayoutTextSelector.setVisibility(View.GONE);
                if(mActionType == ACTION_TYPE.SHARE){
                    mFileFormat = 0;
                    AppPreferenceManager.getInstance().setSharedFileFormat(mActivity, 0);
                }else if(mActionType == ACTION_TYPE.EXPORT){
                    mFileFormat = 0;
                    AppPreferenceManager.getInstance().setExportedFileFormat(mActivity, 0);
                }
            }
        });
        // XLSX
        mCheckBoxXLSX = view.findViewById(R.id.checkBox_Excel);
        mCheckBoxXLSX.setChecked(false);
        FrameLayout frameLayoutShareExcel = view.findViewById(R.id.frameLayout_ShareExcel);
        // XLSX is 6 in the share numbering and 4 in the export numbering; mFileFormat takes the
        // code for the current mode so that the matching switch in UriTask or ExportTask picks
        // XLSX.
        frameLayoutShareExcel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                unCheckAllRadioButton();
                mCheckBoxXLSX.setChecked(true);
                mLinearLayoutTextSelector.setVisibility(View.GONE);
                if(mActionType == ACTION_TYPE.SHARE){
                    mFileFormat = 6;
                    AppPreferenceManager.getInstance().setSharedFileFormat(mActivity, 6);
                }else if(mActionType == ACTION_TYPE.EXPORT){
                    mFileFormat = 4;
                    AppPreferenceManager.getInstance().setExportedFileFormat(mActivity, 4);
                }
            }
        });
        // Do not display the Excel format item when API level is less than Android L
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            frameLayoutShareExcel.setVisibility(View.VISIBLE);
        } else {
            frameLayoutShareExcel.setVisibility(View.GONE);
        }
        // CSV for Outlook
        mCheckBoxCSVOutlook = view.findViewById(R.id.checkBox_CSVOutlook);
        mCheckBoxCSVOutlook.setChecked(false);
        FrameLayout frameLayoutShareCSVOutlook = view.findViewById(R.id.frameLayout_ShareCSVOutlook);
        // CSV for Outlook is 5 when sharing and 3 when exporting; UriTask case 5 and ExportTask
        // case 3 both call exportCSVAndGetPath with variant 4.
        frameLayoutShareCSVOutlook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                unCheckAllRadioButton();
                mCheckBoxCSVOutlook.setChecked(true);
                mLinearLayoutTextSelector.setVisibility(View.GONE);
                if(mActionType == ACTION_TYPE.SHARE){
                    mFileFormat = 5;
                    AppPreferenceManager.getInstance().setSharedFileFormat(mActivity, 5);
                }else if(mActionType == ACTION_TYPE.EXPORT){
                    mFileFormat = 3;
                    AppPreferenceManager.getInstance().setExportedFileFormat(mActivity, 3);
                }
            }
        });

        // CSV for Gmail
        mCheckBoxCSVGmail = view.findViewById(R.id.checkBox_CSVGmail);
        mCheckBoxCSVGmail.setChecked(false);
        FrameLayout frameLayoutShareCSVGmail = view.findViewById(R.id.frameLayout_ShareCSVGmail);
        // CSV for Gmail is 1 in both numberings, and both task switches call exportCSVAndGetPath
        // with variant 0 for it.
        frameLayoutShareCSVGmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                unCheckAllRadioButton();
                mCheckBoxCSVGmail.setChecked(true);
                mLinearLayoutTextSelector.setVisibility(View.GONE);
                if(mActionType == ACTION_TYPE.SHARE){
                    mFileFormat = 1;
                    AppPreferenceManager.getInstance().setSharedFileFormat(mActivity, 1);
                }else if(mActionType == ACTION_TYPE.EXPORT){
                    mFileFormat = 1;
                    AppPreferenceManager.getInstance().setExportedFileFormat(mActivity, 1);
                }
            }
        });

        // VCF
        mCheckBoxVCF = view.findViewById(R.id.checkBox_VCF);
        mCheckBoxVCF.setChecked(false);
        FrameLayout frameLayoutShareVCF = view.findViewById(R.id.frameLayout_ShareVCF);
        // VCF is 2 in both numberings; both tasks export one vCard file per card for this code.
        frameLayoutShareVCF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                unCheckAllRadioButton();
                mCheckBoxVCF.setChecked(true);
                mLinearLayoutTextSelector.setVisibility(View.GONE);
                if(mActionType == ACTION_TYPE.SHARE){
                    mFileFormat = 2;
                    AppPreferenceManager.getInstance().setSharedFileFormat(mActivity, 2);
                }else if(mActionType == ACTION_TYPE.EXPORT){
                    mFileFormat = 2;
                    AppPreferenceManager.getInstance().setExportedFileFormat(mActivity, 2);
                }
            }
        });

        // IMG
        mCheckBoxImage = view.findViewById(R.id.checkBox_Image);
        mCheckBoxImage.setChecked(false);
        FrameLayout frameLayoutShareImage = view.findViewById(R.id.frameLayout_ShareImage);
        // The image row is hidden in export mode, so its listener only runs while sharing and
        // always writes the shared-format preference.
        if(mActionType == ACTION_TYPE.SHARE) {
            frameLayoutShareImage.setVisibility(View.VISIBLE);
        }else if(mActionType == ACTION_TYPE.EXPORT){
            frameLayoutShareImage.setVisibility(View.GONE);
        }

        frameLayoutShareImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                unCheckAllRadioButton();
                mCheckBoxImage.setChecked(true);
                mLinearLayoutTextSelector.setVisibility(View.GONE);
                mFileFormat = 3;
                AppPreferenceManager.getInstance().setSharedFileFormat(mActivity, 3);
            }
        });


        // Text
        mCheckBoxText = view.findViewById(R.id.checkBox_Text);
        mCheckBoxText.setChecked(false);
        FrameLayout frameLayoutShareText = view.findViewById(R.id.frameLayout_ShareText);
        if(mActionType == ACTION_TYPE.SHARE) {
            frameLayoutShareText.setVisibility(View.VISIBLE);
        }else if(mActionType == ACTION_TYPE.EXPORT) {
            frameLayoutShareText.setVisibility(View.GONE);
        }

        frameLayoutShareText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The selector is shown before the checks below so the posted scroll can reach the
                // newly laid-out panel.
                mLinearLayoutTextSelector.setVisibility(View.VISIBLE);
                // The button is read before unCheckAllRadioButton runs, so the scroll happens only
                // when the text row is newly picked, not on a repeated tap. post() defers
                // fullScroll until the selector has been laid out, otherwise the scroll would stop
                // at the old bottom.
                if(mCheckBoxText.isChecked() == false){
                    mLinearLayoutTextSelector.post(new Runnable() {
                        public void run() {
                            scrollViewItemsList.fullScroll(ScrollView.FOCUS_DOWN);
                        }
                    });
                }

                unCheckAllRadioButton();
                mCheckBoxText.setChecked(true);
                mFileFormat = 4;
                // Text is code 4 only in the share numbering; UriTask case 4 joins the chosen
                // field values into a plain-text intent.
                AppPreferenceManager.getInstance().setSharedFileFormat(mActivity, 4);
            }
        });

        // Salesforce
        mCheckBoxSalesforce = view.findViewById(R.id.checkBox_Salesforce);
        mCheckBoxSalesforce.setChecked(false);
        FrameLayout frameLayoutShareSalesforce = view.findViewById(R.id.frameLayout_ShareSalesforce);

        // This listener leaves mLinearLayoutTextSelector as it is and writes only the
        // shared-format preference, whatever the current mode.
        frameLayoutShareSalesforce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                unCheckAllRadioButton();
                mCheckBoxSalesforce.setChecked(true);
                // 8 is the format ExportTask sends to Outlook 365
                mFileFormat = 8;
                AppPreferenceManager.getInstance().setSharedFileFormat(mActivity, 7);
            }
        });

        // Name of the target service, depending on the app version
        TextView targetTextView = (TextView)view.findViewById(R.id.fragment_share_target_textview);
        if(targetTextView != null){
            String target = "";
            // VersionManager.getAppVersion decides which service name is put into
            // Com_CardSalesforce_Info: 6 selects the Salesforce string and 7 the Office 365
            // string.
            final int providerType = VersionManager.getAppVersion(getContext());
            if(providerType == 6)
                target = getString(R.string.Com_Salesforce);
            else if(providerType == 7)
                target = getString(R.string.Com_Office365);
            targetTextView.setText(String.format(getString(R.string.Com_CardSalesforce_Info), target));
        }

        // Restore the previous exported (or shared) file format
        if(mActionType == ACTION_TYPE.SHARE){
            // Share-mode codes map to rows as listed on mFileFormat. A stored value that has no
            // case here checks no row, yet it still becomes mFileFormat below.
            int previousFileFormat = AppPreferenceManager.getInstance().getSharedFileFormat(mActivity);
            switch(previousFileFormat) {
                case 0:
                    mCheckBoxWCXF.setChecked(true);
                    break;
                case 1:
                    mCheckBoxCSVGmail.setChecked(true);
                    break;
                case 2:
                    mCheckBoxVCF.setChecked(true);
                    break;
                case 3:
                    mCheckBoxImage.setChecked(true);
                    break;
                case 4:
                    mCheckBoxText.setChecked(true);
                    break;
                case 5:
                    mCheckBoxCSVOutlook.setChecked(true);
                    break;
                case 6:
                    mCheckBoxXLSX.setChecked(true);
                    break;
            }
            mFileFormat = previousFileFormat;
        } else if(mActionType == ACTION_TYPE.EXPORT){
            // Export-mode codes follow the export numbering, so stored 3 checks CSV for Outlook
            // here, while shared 3 would check the image row above.
            int previousFileFormat = AppPreferenceManager.getInstance().getExportedFileFormat(mActivity);
            switch(previousFileFormat) {
                case 0:
                    mCheckBoxWCXF.setChecked(true);
                    break;
                case 1:
                    mCheckBoxCSVGmail.setChecked(true);
                    break;
                case 2:
                    mCheckBoxVCF.setChecked(true);
                    break;
                case 3:
                    mCheckBoxCSVOutlook.setChecked(true);
                    break;
                case 4:
                    mCheckBoxXLSX.setChecked(true);
                    break;
            }
            mFileFormat = previousFileFormat;
        }

        // This assignment comes after the format restore because the visibility reads
        // mCheckBoxText.isChecked(). The row listeners above use this field too, but they only run
        // after onCreateView has returned, when it is already set.
        mLinearLayoutTextSelector = view.findViewById(R.id.linearLayout_TextSelector);
        if(mActionType == ACTION_TYPE.SHARE){
            mLinearLayoutTextSelector.setVisibility(mCheckBoxText.isChecked() == true ? View.VISIBLE : View.GONE);
        }else if(mActionType == ACTION_TYPE.EXPORT){
            mLinearLayoutTextSelector.setVisibility(View.GONE);
        }
        // The field checkboxes are set up in both modes; in export mode the panel stays hidden,
        // and the values are only used by UriTask's text case.
        mCheckBoxTextName = view.findViewById(R.id.checkBox_TextName);
        mCheckBoxTextName.setChecked(AppPreferenceManager.getInstance().getSharedTextFromName(mActivity));
        FrameLayout frameLayoutTextName = view.findViewById(R.id.frameLayout_TextName);
        // Tapping the whole row toggles the checkbox and saves its new state at once, so the
        // choice survives even if the user never presses the action button.
        frameLayoutTextName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCheckBoxTextName.setChecked(!mCheckBoxTextName.isChecked());
                AppPreferenceManager.getInstance().setSharedTextFromName(mActivity, mCheckBoxTextName.isChecked());
            }
        });

        mCheckBoxTextCompany = view.findViewById(R.id.checkBox_TextCompany);
        mCheckBoxTextCompany.setChecked(AppPreferenceManager.getInstance().getSharedTextFromCompany(mActivity));
        FrameLayout frameLayoutTextCompany = view.findViewById(R.id.frameLayout_TextCompany);
        frameLayoutTextCompany.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCheckBoxTextCompany.setChecked(!mCheckBoxTextCompany.isChecked());
                AppPreferenceManager.getInstance().setSharedTextFromCompany(mActivity, mCheckBoxTextCompany.isChecked());
            }
        });

        mCheckBoxTextPhone = view.findViewById(R.id.checkBox_TextPhone);
        mCheckBoxTextPhone.setChecked(AppPreferenceManager.getInstance().getSharedTextFromPhone(mActivity));
        FrameLayout frameLayoutTextPhone = view.findViewById(R.id.frameLayout_TextPhone);
        frameLayoutTextPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCheckBoxTextPhone.setChecked(!mCheckBoxTextPhone.isChecked());
                AppPreferenceManager.getInstance().setSharedTextFromPhone(mActivity, mCheckBoxTextPhone.isChecked());
            }
        });

        mCheckBoxTextAddress = view.findViewById(R.id.checkBox_TextAddress);
        mCheckBoxTextAddress.setChecked(AppPreferenceManager.getInstance().getSharedTextFromAddress(mActivity));
        FrameLayout frameLayoutTextAddress = view.findViewById(R.id.frameLayout_TextAddress);
        frameLayoutTextAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCheckBoxTextAddress.setChecked(!mCheckBoxTextAddress.isChecked());
                AppPreferenceManager.getInstance().setSharedTextFromAddress(mActivity, mCheckBoxTextAddress.isChecked());
            }
        });

        mCheckBoxTextEmail = view.findViewById(R.id.checkBox_TextEmail);
        mCheckBoxTextEmail.setChecked(AppPreferenceManager.getInstance().getSharedTextFromEmail(mActivity));
        FrameLayout frameLayoutTextEmail = view.findViewById(R.id.frameLayout_TextEmail);
        frameLayoutTextEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCheckBoxTextEmail.setChecked(!mCheckBoxTextEmail.isChecked());
                AppPreferenceManager.getInstance().setSharedTextFromEmail(mActivity, mCheckBoxTextEmail.isChecked());
            }
        });

        mCheckBoxTextWeb = view.findViewById(R.id.checkBox_TextWeb);
        mCheckBoxTextWeb.setChecked(AppPreferenceManager.getInstance().getSharedTextFromWeb(mActivity));
        FrameLayout frameLayoutTextWeb = view.findViewById(R.id.frameLayout_TextWeb);
        frameLayoutTextWeb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCheckBoxTextWeb.setChecked(!mCheckBoxTextWeb.isChecked());
                AppPreferenceManager.getInstance().setSharedTextFromWeb(mActivity, mCheckBoxTextWeb.isChecked());
            }
        });

        mCheckBoxTextIM = view.findViewById(R.id.checkBox_TextIM);
        mCheckBoxTextIM.setChecked(AppPreferenceManager.getInstance().getSharedTextFromIM(mActivity));
        FrameLayout frameLayoutTextIM = view.findViewById(R.id.frameLayout_TextIM);
        frameLayoutTextIM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCheckBoxTextIM.setChecked(!mCheckBoxTextIM.isChecked());
                AppPreferenceManager.getInstance().setSharedTextFromIM(mActivity, mCheckBoxTextIM.isChecked());
            }
        });

        ImageView imageViewActionIcon = view.findViewById(R.id.imageView_ActionIcon);
        if(mActionType == ACTION_TYPE.SHARE){
            // View.setBackground exists only from API 16 (JELLY_BEAN), so older devices fall back
            // to the deprecated setBackgroundDrawable with the same drawable.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) //noinspection deprecation
                imageViewActionIcon.setBackgroundDrawable(ContextCompat.getDrawable(mActivity, R.drawable.selector_toolbar_button_share));
            else
                imageViewActionIcon.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.selector_toolbar_button_share));
        }else if(mActionType == ACTION_TYPE.EXPORT){
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) //noinspection deprecation
                imageViewActionIcon.setBackgroundDrawable(ContextCompat.getDrawable(mActivity, R.drawable.selector_toolbar_button_export));
            else
                imageViewActionIcon.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.selector_toolbar_button_export));
        }

        // Validates the choice and then starts exactly one task, or shows a toast; no task starts
        // when the image check fails or the export position is not 1 to 4.
        FrameLayout frameLayoutActionButton = view.findViewById(R.id.frameLayout_ActionButton);
        frameLayoutActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean result = true;
                // For image sharing at least one card must have a front image. Example: for IDs
                // [A, B] where only B has a front image, the loop stops at B with result true; if
                // neither has one, the toast is shown and nothing starts.
                if(mCheckBoxImage.isChecked()){
                    result = false;
                    for (String currentCardId : mSharedCardIDs) {
                        String cardImageFromFilePath = ImageManager.getCardImagePath(currentCardId, true);
                        if(FileUtil.isFileExists(cardImageFromFilePath)) {
                            result = true;
                            break;
                        }
                    }
                    if(result == false) {
                        Toast.makeText(mActivity, R.string.Tip_NoDataToShare, Toast.LENGTH_LONG).show();
                    }
                }
                if(result){
                    // Create an array to save which info should be sent out
                    ArrayList<Integer> fieldTypesInText = new ArrayList<>();
                    if(mCheckBoxTextName.isChecked())
                        fieldTypesInText.add(1);
                    if(mCheckBoxTextCompany.isChecked())
                        fieldTypesInText.add(2);
                    if(mCheckBoxTextPhone.isChecked())
                        fieldTypesInText.add(6);
                    if(mCheckBoxTextAddress.isChecked())
                        fieldTypesInText.add(3);
                    if(mCheckBoxTextEmail.isChecked())
                        fieldTypesInText.add(7);
                    if(mCheckBoxTextWeb.isChecked())
                        fieldTypesInText.add(8);
                    if(mCheckBoxTextIM.isChecked())
                        fieldTypesInText.add(9);

                    // Format 8 is tested before the mode, so the Outlook 365 row takes this path
                    // in both share and export mode and always needs a network connection.
                    if(mFileFormat == 8){
                        // The Outlook 365 row writes no file: the cards go to the account's contacts
                        if(NetworkUtil.isConnected(mActivity) == true) {
                            new ExportTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }else{
                            Toast.makeText(mActivity, com.zenvetia.license.sdk.R.string.Net_network_error_unavailable, Toast.LENGTH_LONG).show();
                        }
                    }else if(mActionType == ACTION_TYPE.SHARE){
                        new UriTask(fieldTypesInText).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }else if(mActionType == ACTION_TYPE.EXPORT){
                        // The static position chosen in ExportActivity picks the target: 1 exports
                        // locally without a network check, and 2 to 4 go through UploadTask after
                        // the export. Any other position starts nothing.
                        switch (ExportActivity.mClickedPosition) {
                            case 1:
                                new ExportTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                break;
                            case 2:
                            case 3:
                            case 4:
                                // Cloud targets need a network connection
                                if(NetworkUtil.isConnected(mActivity) == true) {
                                    new ExportTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                }else{
                                    Toast.makeText(mActivity, com.zenvetia.license.sdk.R.string.Net_network_error_unavailable, Toast.LENGTH_LONG).show();
                                }
                                break;
                        }
                    }
                }
            }
        });

        return view;
    }

    /**
     * Clears the seven format buttons listed here. Each row listener calls this before checking
     * its own button, which is what keeps one format row checked.
     */
    void unCheckAllRadioButton(){
        mCheckBoxWCXF.setChecked(false);
        mCheckBoxXLSX.setChecked(false);
        mCheckBoxCSVOutlook.setChecked(false);
        mCheckBoxCSVGmail.setChecked(false);
        mCheckBoxVCF.setChecked(false);
        mCheckBoxImage.setChecked(false);
        mCheckBoxText.setChecked(false);
    }

    /**
     * Writes the export files in the background while a horizontal progress dialog is shown, or
     * pushes the cards to Outlook 365 for format 8. It returns the paths of the files that exist,
     * and onPostExecute either finishes locally or hands the paths to UploadTask.
     */
    public class ExportTask extends AsyncTask<Void, Integer, ArrayList<String>> {
        /**
         * Evaluates to about 0.3, the share of the bar given to the local export when an upload
         * follows.
         */
        final double PERCENTAGE_OF_LOCAL_PROGRESS = 1 - PERCENTAGE_OF_CLOUD_PROGRESS;
        /**
         * Passed into the CardModelManager export calls so that they can post progress messages
         * while they run.
         */
        private Handler mHandler = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            mExportProgressDialog = new ProgressDialog(mActivity);
            mExportProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mExportProgressDialog.setProgressNumberFormat("");
            mExportProgressDialog.setCancelable(false);
            mExportProgressDialog.setCanceledOnTouchOutside(false);
            mExportProgressDialog.show();

            // Handler() binds to the looper of the thread that builds it; onPreExecute runs on the
            // main thread, so handleMessage can update the dialog directly.
            mHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // Only what codes 1000, 4000 and 9000 move the bar, and arg1 is used as the
                    // bar value.
                    switch (ExportActivity.mClickedPosition) {
                        case 1:
                            // Progress messages from the local export
                            switch (msg.what) {
                                case 1000:
                                case 4000:
                                case 9000:
                                    mExportProgressDialog.setProgress(msg.arg1);
                                    break;
                            }
                            break;
                        case 2:
                        case 3:
                        case 4:
                            // The local export is only a part of the whole progress before the upload
                            switch (msg.what) {
                                case 1000:
                                case 4000:
                                case 9000:
                                    // Example: arg1 = 60 becomes (int)(60 * 0.3) = 18, so the
                                    // local export never fills more than 30 of the 100 points.
                                    mExportProgressDialog.setProgress((int) (msg.arg1 * PERCENTAGE_OF_LOCAL_PROGRESS));
                                    break;
                            }
                            break;
                    }

                    super.handleMessage(msg);
                }
            };
        }

        @Override
        protected ArrayList<String> doInBackground(Void... params) {
            String exportedFilePath;
            ArrayList<String> exportedFilePaths = new ArrayList<>();

            switch (mFileFormat) {
                case 0:
                    exportedFilePath = CardModelManager.exportWCXFAndGetPath(mActivity, mSharedCardIDs, mHandler);
                    if (FileUtil.isFileExists(exportedFilePath) == true)
                        exportedFilePaths.add(exportedFilePath);
                    break;
                case 1:
                    // Variant 0 is the argument used for the Gmail CSV; the Outlook CSV below
                    // passes 4, which matches UriTask's share cases 1 and 5.
                    exportedFilePath = CardModelManager.exportCSVAndGetPath(mActivity, mSharedCardIDs, 0, mHandler);
                    if (FileUtil.isFileExists(exportedFilePath) == true)
                        exportedFilePaths.add(exportedFilePath);
                    break;
                case 3:
                    exportedFilePath = CardModelManager.exportCSVAndGetPath(mActivity, mSharedCardIDs, 4, mHandler);
                    if (FileUtil.isFileExists(exportedFilePath) == true)
                        exportedFilePaths.add(exportedFilePath);
                    break;
                case 4:
                    exportedFilePath = CardModelManager.exportXLSXAndGetPath(mActivity, mSharedCardIDs, mHandler);
                    if (FileUtil.isFileExists(exportedFilePath) == true)
                        exportedFilePaths.add(exportedFilePath);
                    break;
                case 2:
                    // One vCard file per card, with the list index passed to the exporter.
                    // Progress counts only cards whose file exists. Example with 4 cards: after
                    // the 2nd card the bar goes to 2 * 100 / 4 = 50 for position 1, or to 2 * 30 /
                    // 4 = 15 for positions 2 to 4.
                    for(int i = 0;i<mSharedCardIDs.size();i++) {
                        exportedFilePath = CardModelManager.exportVCardAndGetPath(mActivity, mSharedCardIDs.get(i), i);
                        if (FileUtil.isFileExists(exportedFilePath) == true) {
                            exportedFilePaths.add(exportedFilePath);
                            switch (ExportActivity.mClickedPosition) {
                                case 1:
                                    mExportProgressDialog.setProgress((int) ((i + 1) * 100.0 / mSharedCardIDs.size()));
                                    break;
                                case 2:
                                case 3:
                                case 4:
                                    mExportProgressDialog.setProgress((int) ((i + 1) * (100 * PERCENTAGE_OF_LOCAL_PROGRESS) / mSharedCardIDs.size()));
                                    break;
                            }
                        }
                    }
                    break;
                case 8:
                    // Each card is created as a contact, or updated when mReserved1 holds its
                    // contact id; the id is kept and the card moves to the uploaded group.
                    for (String cardId : mSharedCardIDs) {
                        // Cards that queryCompletedCard cannot load are skipped. This case moves
                        // no progress and adds no paths, so the returned list stays empty.
                        CardModel card = Card.queryCompletedCard(mActivity, cardId);
                        if (card != null) {
                            Outlook365_IO.HandleRecordUpdate(mActivity, card, false, false, null, 0);
                        }
                    }
                    break;
            }
            return exportedFilePaths;
        }

        @Override
        protected void onPostExecute(ArrayList<String> exportedFilePaths) {
            if (mFileFormat == 8) {
                // Sent to Outlook 365: no file to hand on
                mExportProgressDialog.dismiss();
                mActivity.finish();
                return;
            }
            // Only paths that exist reach here, so the upload or media scan works on real files.
            if ((exportedFilePaths != null) && (exportedFilePaths.size() > 0)) {
                switch (ExportActivity.mClickedPosition) {
                    case 1:
                        if(mExportProgressDialog!=null&&mExportProgressDialog.isShowing()) {
                            mExportProgressDialog.dismiss();
                        }
                        // Call the Media Scanner so that external apps can see these files.
                        FileManager.callMediaScanner(mActivity, exportedFilePaths.toArray(new String[exportedFilePaths.size()]));
                        Toast.makeText(mActivity, R.string.Tip_ExportFinished, Toast.LENGTH_SHORT).show();
                        mActivity.finish();

                        break;
                    case 2:
                    case 3:
                    case 4:
                        // The dialog is left open on purpose, because UploadTask keeps updating it
                        // from the 30-point mark and dismisses it in its own onPostExecute.
                        new UploadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, exportedFilePaths.toArray(new String[exportedFilePaths.size()]));
                        break;
                }
            } else {
                // Count the leading cards which no longer exist; no failure is shown if none of them exist
                int exportedErrorCardCount = 0;
                // Example: for IDs [A, B, C] where A no longer exists and B does, the loop stops
                // at B with a count of 1, which differs from 3, so the failure toast is shown. An
                // empty ID list gives 0 == 0, so no toast is shown.
                for (String cardID : mSharedCardIDs) {
                    if (Card.queryCardExist(cardID, 1)) {
                        break;
                    }
                    exportedErrorCardCount++;
                }
                if(exportedErrorCardCount != mSharedCardIDs.size()) {
                    Toast.makeText(mActivity, R.string.Tip_ExportFailed, Toast.LENGTH_SHORT).show();
                }
                if(mExportProgressDialog!=null&&mExportProgressDialog.isShowing()) {
                    mExportProgressDialog.dismiss();
                }
                mActivity.finish();
            }

            super.onPostExecute(exportedFilePaths);
        }
    }

    /**
     * Creates a folder in the logged-in cloud store and uploads the given files one after another
     * through callbacks, while doInBackground polls two flags until the chain ends. The local
     * files are then deleted and the last return code decides which toast is shown.
     */
    public class UploadTask extends AsyncTask<String, Integer, Integer> {
        final double PERCENTAGE_OF_LOCAL_PROGRESS = 1 - PERCENTAGE_OF_CLOUD_PROGRESS;
        /**
         * Set by the folder and upload callbacks; 0 means success to onPostExecute, and
         * doInBackground sets -1 itself when the user is not logged in or folder creation fails.
         */
        int mReturnCode = 0;
        /**
         * The two flags are written from the cloud callbacks and polled by the doInBackground
         * loop, which only ends when both are false.
         */
        boolean mIsCreatingFolder = false;
        boolean mIsUploadingFile = false;
        /**
         * Index of the file being uploaded; onReturn advances it and resets it to 0 after the last
         * file.
         */
        private int mFileListIndex;
        private int mFileListLength;
        /**
         * Fraction of the 70 cloud points given to each file, which is 1 / number of files.
         */
        private double mSubPercentage;

        /**
         * Starts the upload of files[mFileListIndex]; its onReturn starts the next file, so the
         * uploads run strictly one at a time. mIsUploadingFile holds the return value of the
         * latest uploadFile call.
         */
        private void uploadFileList(final CloudEntry folderEntry, final String[] files) {
            mIsUploadingFile = CloudStorageManager.getInstance().uploadFile(mActivity, folderEntry, new File(files[mFileListIndex]).getName(), files[mFileListIndex], 0, new com.zenvetia.cloudstorage.CloudListener() {
                @Override
                public void onReturn(int registeredID, int returnCode, String aMessage, final Object o) {
                    Log.d(TAG, "returnCode = " + returnCode + ", message: " + aMessage);
                    // Every onReturn overwrites the code, so the value doInBackground returns is
                    // that of the last upload to report back.
                    mReturnCode = returnCode;

                    if (mFileListIndex < mFileListLength - 1) {
                        mFileListIndex++;
                        if (mExportProgressDialog != null) {
                            // Example with 3 files: after the first file returns, the index
                            // becomes 1 and the bar is (0.3 + 1/3 * 0.7 * 1) * 100 = 53.
                            int percent = (int) ((PERCENTAGE_OF_LOCAL_PROGRESS + mSubPercentage * PERCENTAGE_OF_CLOUD_PROGRESS * (mFileListIndex)) * 100);
                            mExportProgressDialog.setProgress(percent);
                        }

                        uploadFileList(folderEntry, files);
                    } else {
                        // If this is the last file, the mIsUploadingFile should set false. Otherwise, the while loop will not stop.
                        mIsUploadingFile = false;
                        mFileListIndex = 0;
                    }

                    Log.d(TAG, "mIsUploadingFile set false");
                }

                @Override
                public void onProgress(int registeredID, long current, long max) {
                    if (mExportProgressDialog != null) {
                        // Adds the fraction of the current file that is done. Example with 3
                        // files, the second file (index 1) half sent: (0.3 + 1/3 * 0.7 * 1.5) *
                        // 100 = 65.
                        int percent = (int)((PERCENTAGE_OF_LOCAL_PROGRESS + mSubPercentage * PERCENTAGE_OF_CLOUD_PROGRESS * (mFileListIndex + ((double)current / max))) * 100);
                        mExportProgressDialog.setProgress(percent);
                    }
                }
            });
        }

        @Override
        protected Integer doInBackground(final String... params) {
            // The array always has at least one path, since ExportTask only starts this task for a
            // non-empty list, so the division does not divide by zero.
            mFileListLength = params.length;
            mSubPercentage = 1.0 / (double)mFileListLength;
            String exportFileFolderName = "WorldCard";

            // For the HUAWEI_DBANK provider a blank folder name replaces "WorldCard" in the
            // createFolder call.
            if(CloudStorageManager.getServiceProvider() == CloudStorageManager.ServiceProvider.HUAWEI_DBANK)
                exportFileFolderName = "";

            // Without a login nothing is uploaded, but the local files are still deleted below and
            // the failure toast follows.
            if(CloudStorageManager.getInstance().isLoggedIn(mActivity)){
                mIsCreatingFolder = CloudStorageManager.getInstance().createFolder(mActivity, exportFileFolderName, "data_exchange", 0, new com.zenvetia.cloudstorage.CloudListener() {
                    @Override
                    public void onReturn(int registeredID, int returnCode, String aMessage, Object folderEntry) {
                        Log.d(TAG, "returnCode = " + returnCode + ", message: " + aMessage);
                        // Upload the files on 0 or -6; any other code is a failure
                        if(returnCode == 0 || returnCode == -6) {
                            mFileListIndex = 0;
                            // uploadFileList runs before mIsCreatingFolder is cleared, so
                            // mIsUploadingFile is already set when the creating flag drops. The
                            // polling loop therefore never sees both flags false between the
                            // folder step and the first upload.
                            uploadFileList((CloudEntry) folderEntry, params);
                        } else {
                            mReturnCode = -1;
                        }
                        mIsCreatingFolder = false;
                    }

                    @Override
                    public void onProgress(int registeredID, long current, long max) {
                    }
                });

                // Wait until the folder is created and all files are uploaded
                while(mIsCreatingFolder || mIsUploadingFile) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }else{
                mReturnCode = -1;
            }

            // The exported files exist only to be uploaded, so they are deleted whether the upload
            // succeeded, failed or was never tried.
            for (String file : params) {
                FileUtil.deleteFile(file);
            }

            return mReturnCode;
        }

        @Override
        protected void onPostExecute(Integer result) {
            if(mExportProgressDialog != null && mExportProgressDialog.isShowing()){
                mExportProgressDialog.dismiss();
            }

            if(result != 0)
                Toast.makeText(mActivity, R.string.Tip_ExportFailed, Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(mActivity, R.string.Tip_ExportFinished, Toast.LENGTH_SHORT).show();
            mActivity.finish();
            super.onPostExecute(result);
        }
    }

    /**
     * Builds the share Intent in the background from the chosen share format, then opens a chooser
     * on it. A null Intent means there was nothing to share and ends in a toast instead.
     */
    public class UriTask extends AsyncTask<Void, Integer, Intent> {
        private ProgressDialog mProgressDialog = null;
        ArrayList<Integer> mFieldTypesInText;
        /**
         * Holds the file Uris put into the Intent; the file cases add one Uri, and the image and
         * small-VCF cases add one per file.
         */
        ArrayList<Parcelable> mUriList = new ArrayList<>();
        /**
         * Text accumulated by the text case, starting from an empty string.
         */
        String mUriString = "";
        private Intent mIntent;

        /**
         * The field codes come from the action button in its fixed order; only case 4 reads them.
         */
        UriTask(ArrayList<Integer> aFieldTypesInText) {
            mFieldTypesInText = aFieldTypesInText;
        }

        @Override
        protected Intent doInBackground(Void... params) {

            Uri uri;
            String uriString;

            switch (mFileFormat) {
                case 0:
                    uriString = CardModelManager.exportWCXFAndGetPath(mActivity, mSharedCardIDs, null);
                    if (FileUtil.isFileExists(uriString) == true) {
                        if (Build.VERSION.SDK_INT >= 24) {
                            File imageFile = new File(uriString);
                            uri = FileProvider.getUriForFile(mActivity, mActivity.getResources().getString(R.string.bcr_file_authorities), imageFile);
                        }else {
                            uri = Uri.fromFile(new File(uriString));
                        }
                        mUriList.add(uri);
                        mIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                        mIntent.setType("application/wcxf");
                        mIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, mUriList);
                        return mIntent;
                    }
                    break;
                case 1:
                    uriString = CardModelManager.exportCSVAndGetPath(mActivity, mSharedCardIDs, 0, null);
                    if (FileUtil.isFileExists(uriString) == true) {
                        if (Build.VERSION.SDK_INT >= 24) {
                            File imageFile = new File(uriString);
                            uri = FileProvider.getUriForFile(mActivity, mActivity.getResources().getString(R.string.bcr_file_authorities), imageFile);
                        }else {
                            uri = Uri.fromFile(new File(uriString));
                        }
                        mUriList.add(uri);
                        mIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                        mIntent.setType("application/csv");
                        mIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, mUriList);
                        return mIntent;
                    }
                    break;
                case 5:
                    // Variant 4 is the Outlook CSV, the same argument ExportTask's case 3 uses.
                    uriString = CardModelManager.exportCSVAndGetPath(mActivity, mSharedCardIDs, 4, null);
                    if (FileUtil.isFileExists(uriString) == true) {
                        if (Build.VERSION.SDK_INT >= 24) {
                            File imageFile = new File(uriString);
                            uri = FileProvider.getUriForFile(mActivity, mActivity.getResources().getString(R.string.bcr_file_authorities), imageFile);
                        }else {
                            uri = Uri.fromFile(new File(uriString));
                        }
                        mUriList.add(uri);
                        mIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                        mIntent.setType("application/csv");
                        mIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, mUriList);
                        return mIntent;
                    }
                    break;
                case 6:
                    uriString = CardModelManager.exportXLSXAndGetPath(mActivity, mSharedCardIDs, null);
                    if(FileUtil.isFileExists(uriString) == true) {
                        if (Build.VERSION.SDK_INT >= 24) {
                            File imageFile = new File(uriString);
                            uri = FileProvider.getUriForFile(mActivity, mActivity.getResources().getString(R.string.bcr_file_authorities), imageFile);
                        }else {
                            uri = Uri.fromFile(new File(uriString));
                        }
                        mUriList.add(uri);
                        mIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                        mIntent.setType("application/xlsx");
                        mIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, mUriList);
                        return mIntent;
                    }
                    break;
                case 3:

                    // More than five cards are sent as one zip, holding the front and, where
                    // present, the back image of each card. If zipping fails, mIntent stays null
                    // and the share ends with Tip_NoDataToShare.
                    if(mSharedCardIDs.size() > 5) {
                        // More than five cards: all images are zipped into one file to share.
                        ArrayList<String> sharedFilePaths = new ArrayList<>();

                        for(String currentCardId : mSharedCardIDs) {
                            String cardImageFromFilePath = ImageManager.getCardImagePath(currentCardId, true);

                            if(FileUtil.isFileExists(cardImageFromFilePath))
                                sharedFilePaths.add(cardImageFromFilePath);

                            String cardImageBackFromFilePath = ImageManager.getCardImagePath(currentCardId, false);
                            if(FileUtil.isFileExists(cardImageBackFromFilePath))
                                sharedFilePaths.add(cardImageBackFromFilePath);
                        }

                        // The zip name carries the current time in the default time zone in the
                        // yyyyMMdd_HHmmss pattern and is written under FileManager.TEMP_PATH.
                        String zipFileName = "Img_" + DateTimeUtil.getCurrentDate("yyyyMMdd_HHmmss", TimeZone.getDefault()) + ".zip";
                        if (FileUtil.zipFiles(sharedFilePaths, FileManager.TEMP_PATH, zipFileName, null) == true)
                        {
                            if (Build.VERSION.SDK_INT >= 24){
                                File imageFile = new File(FileManager.TEMP_PATH + zipFileName);
                                uri = FileProvider.getUriForFile(mActivity, mActivity.getResources().getString(R.string.bcr_file_authorities), imageFile);
                            }else{
                                uri = Uri.fromFile(new File(FileManager.TEMP_PATH + zipFileName));
                            }
                            mUriList.add(uri);
                            mIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                            mIntent.setType("application/zip");
                            mIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, mUriList);
                        }
                    }else{
                        // Copy each card image to a temporary file named after the card and share them directly.
                        for (int currentCardIdIndex = 0; currentCardIdIndex < mSharedCardIDs.size(); currentCardIdIndex++) {

                            // A display name that StringUtil.isValid rejects is replaced by the
                            // Com_NoName text, so every copy still gets a readable prefix.
                            String cardDisplayName = DBManager.mCard.querySimpleCard(mActivity, mSharedCardIDs.get(currentCardIdIndex)).mDisplayName;
                            if (StringUtil.isValid(cardDisplayName) == false) {
                                cardDisplayName = mActivity.getResources().getString(R.string.Com_NoName);
                            }
                            // The name is built from the list position and the display name with
                            // spaces and path separators turned into underscores. For the 2nd card named "Sales Team"
                            // it gives TEMP_PATH + "02_Sales_Team", later suffixed "_Front.jpg" or
                            // "_Back.jpg".
                            String fileNamePrefixWithCardID = String.format("%02d_", currentCardIdIndex + 1) + cardDisplayName.replace(" ", "_").replace(File.separator, "_");
                            String destImageFilePathWithCardID = FileManager.TEMP_PATH + fileNamePrefixWithCardID;
                            String cardImageFromFilePath = ImageManager.getCardImagePath(mSharedCardIDs.get(currentCardIdIndex), true);

                            if (FileUtil.isFileExists(cardImageFromFilePath)) {
                                String destImageFilePathWithCardIDAndSuffix = destImageFilePathWithCardID + "_Front" + ".jpg";

                                // Any file left at the target path is removed first, so the copy
                                // starts from no file at that name.
                                FileUtil.deleteFile(destImageFilePathWithCardIDAndSuffix);
                                if (FileUtil.copyFile(cardImageFromFilePath, destImageFilePathWithCardIDAndSuffix) == true) {
                                    ((ShareActivity) mActivity).mSharedFilePathShouldBeDelete.add(destImageFilePathWithCardIDAndSuffix);

                                    if (Build.VERSION.SDK_INT >= 24) {
                                        File imageFile = new File(destImageFilePathWithCardIDAndSuffix);
                                        uri = FileProvider.getUriForFile(mActivity, mActivity.getResources().getString(R.string.bcr_file_authorities), imageFile);
                                    } else {
                                        uri = Uri.fromFile(new File(destImageFilePathWithCardIDAndSuffix));
                                    }
                                    mUriList.add(uri);
                                }
                            }
                            String cardImageBackFromFilePath = ImageManager.getCardImagePath(mSharedCardIDs.get(currentCardIdIndex), false);
                            if (FileUtil.isFileExists(cardImageBackFromFilePath)) {
                                String destImageBackFilePathWithCardIDAndSuffix = destImageFilePathWithCardID + "_Back" + ".jpg";

                                FileUtil.deleteFile(destImageBackFilePathWithCardIDAndSuffix);
                                if (FileUtil.copyFile(cardImageBackFromFilePath, destImageBackFilePathWithCardIDAndSuffix) == true) {
                                    ((ShareActivity) mActivity).mSharedFilePathShouldBeDelete.add(destImageBackFilePathWithCardIDAndSuffix);
                                    if (Build.VERSION.SDK_INT >= 24){
                                        File imageFile = new File(destImageBackFilePathWithCardIDAndSuffix);
                                        uri = FileProvider.getUriForFile(mActivity, mActivity.getResources().getString(R.string.bcr_file_authorities), imageFile);
                                    } else {
                                        uri = Uri.fromFile(new File(destImageBackFilePathWithCardIDAndSuffix));
                                    }
                                    mUriList.add(uri);
                                }
                            }

                        }
                        // One image goes out with ACTION_SEND and a single stream, several go out
                        // with ACTION_SEND_MULTIPLE. With no copied image neither branch runs and
                        // mIntent stays null.
                        if(mUriList != null && mUriList.size() == 1){
                            mIntent = new Intent(Intent.ACTION_SEND);
                            mIntent.setType("image/jpeg");
                            mIntent.putExtra(Intent.EXTRA_STREAM, mUriList.get(0));
                        }else if(mUriList != null && mUriList.size() > 1){
                            mIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                            mIntent.setType("image/jpeg");
                            mIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, mUriList);
                        }
                    }


                    // Returns whatever the image branch built, which is null when nothing could be
                    // zipped or copied.
                    return mIntent;
                case 2:

                    // Check if the number of VCF exceeds 5 or not;
                    if(mSharedCardIDs.size() > 5) {
                        // If exceeds, then all VCFs are zipped into one file to share.
                        ArrayList<String> sharedFilePaths = new ArrayList<>();
                        // Each card is exported with its list index. Only files that exist are
                        // zipped, and with none the method returns null before any zip is made.
                        for (int i = 0; i < mSharedCardIDs.size(); i++) {
                            uriString = CardModelManager.exportVCardAndGetPath(mActivity, mSharedCardIDs.get(i), i);
                            if(FileUtil.isFileExists(uriString) == true) {
                                sharedFilePaths.add(uriString);
                            }
                        }

                        if (sharedFilePaths.size() > 0){
                            String zipFileName = "Vcf_" + DateTimeUtil.getCurrentDate("yyyyMMdd_HHmmss", TimeZone.getDefault()) + ".zip";
                            if (FileUtil.zipFiles(sharedFilePaths, FileManager.TEMP_PATH, zipFileName, null) == true) {
                                if (Build.VERSION.SDK_INT >= 24){
                                    File imageFile = new File(FileManager.TEMP_PATH + zipFileName);
                                    uri = FileProvider.getUriForFile(mActivity, mActivity.getResources().getString(R.string.bcr_file_authorities), imageFile);
                                }else {
                                    uri = Uri.fromFile(new File(FileManager.TEMP_PATH + zipFileName));
                                }
                                mUriList.add(uri);
                                mIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                                mIntent.setType("application/zip");
                                mIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, mUriList);
                                return mIntent;
                            }else{
                                return null;
                            }
                        }else{
                            return null;
                        }

                    }else{
                        // Only share a few VCFs, so the Uris should be put into an Intent directly.
                        for (int i = 0; i < mSharedCardIDs.size(); i++) {
                            // Up to five vCard files are attached one Uri each. Cards whose export
                            // left no file are skipped, and the Intent is built only if at least
                            // one Uri remains.
                            uriString = CardModelManager.exportVCardAndGetPath(mActivity, mSharedCardIDs.get(i), i);
                            if(FileUtil.isFileExists(uriString) == true) {
                                if (Build.VERSION.SDK_INT >= 24) {
                                    File imageFile = new File(uriString);
                                    uri = FileProvider.getUriForFile(mActivity, mActivity.getResources().getString(R.string.bcr_file_authorities), imageFile);
                                }else {
                                    uri = Uri.fromFile(new File(uriString));
                                }
                                mUriList.add(uri);
                            }
                        }

                        if (mUriList != null && mUriList.size() > 0) {
                            mIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                            mIntent.setType("application/vcf");
                            mIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, mUriList);
                            return mIntent;
                        } else {
                            return null;
                        }
                    }
                case 4:
                    // Share the selected text fields of every card
                    for (String currentCardId : mSharedCardIDs) {
                        for (Integer fieldTypeInText : mFieldTypesInText) {
                            if (StringUtil.isValid(mUriString)) {
                                mUriString += "\n";
                            }
                            mUriString += Card.queryFieldValuesByPriorityToString(mActivity, currentCardId, true, fieldTypeInText, null);
                        }
                    }
                    // Nothing is sent when no fields were chosen or all values came back empty;
                    // the caller then shows Tip_NoDataToShare.
                    if (StringUtil.isValid(mUriString)) {
                        mIntent = new Intent(Intent.ACTION_SEND);
                        mIntent.setType("text/plain");
                        mIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                        mIntent.putExtra(Intent.EXTRA_TEXT, mUriString);
                        return mIntent;
                    }else return null;
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The spinner is only shown while the fragment is attached and the activity is not
            // finishing, so it is never created on a closing window.
            if(isFragmentAlive()){
                mProgressDialog = new ProgressDialog(mActivity);
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                mProgressDialog.setMessage(mActivity.getResources().getString(R.string.Tip_PleaseWait));
                mProgressDialog.show();
            }
        }

        @Override
        protected void onPostExecute(Intent intent) {
            // Dismissal repeats the alive check; if the fragment is gone, a spinner that was shown
            // is left as it is.
            if(mProgressDialog != null && mProgressDialog.isShowing() && isFragmentAlive()){
                mProgressDialog.dismiss();
            }

            if(intent != null) {
                // The chooser is started from the host activity with request code 9966, so the
                // result goes to that activity's onActivityResult and not to this fragment.
                mActivity.startActivityForResult(Intent.createChooser(intent, null), 9966);
            }else{
                Toast.makeText(mActivity, R.string.Tip_NoDataToShare, Toast.LENGTH_LONG).show();
            }

            super.onPostExecute(intent);
        }
    }

    /**
     * True only while the host exists and is not finishing and the fragment is added, not being
     * removed and not detached; UriTask checks this before touching its dialog.
     */
    private boolean isFragmentAlive() {
        return (mActivity != null && !mActivity.isFinishing() && isAdded() && !isRemoving() && !isDetached());
    }

}
