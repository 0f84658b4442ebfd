/*
 * Runs the business-card editor screen: it builds or loads the card in the static mCard according
 * to the edit mode, hosts a CardEditorFragment that shows it, and folds in results from the
 * image-crop, camera, file-explorer and note screens. Leaving the editor goes through
 * finishAsking, which either discards, deletes or offers to save; saving goes through
 * CheckInternetAndSave and finishSaving into SaveCardTask. SaveCardTask writes the card to the
 * local database and, for app version 7, inserts or updates it on Outlook365 through the static
 * helpers at the end. Upload errors reach the static mErrorMessage and mErrorIndicator lists both
 * directly and through mHandler, and onPostExecute turns them into a dialog and field markers.
 */
package com.zenvetia.bcr.worldcard.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.zenvetia.bcr.worldcard.exchange.Outlook365_IO;
import com.zenvetia.bcr.worldcard.interfaces.cardeditor.CardEditorFragment;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.managers.FileManager;
import com.zenvetia.bcr.worldcard.managers.ImageManager;
import com.zenvetia.bcr.worldcard.managers.VersionManager;
import com.zenvetia.bcr.worldcard.models.card.CardFieldModel;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.models.group.GroupModel;
import com.zenvetia.bcr.worldcard.outlook365.R;
import com.zenvetia.bcr.worldcard.utilities.DateTimeUtil;
import com.zenvetia.bcr.worldcard.utilities.FileUtil;
import com.zenvetia.ppbasicsupport.NetworkUtil;
import com.zenvetia.bcr.worldcard.utilities.ParserUtil;
import com.zenvetia.bcr.worldcard.utilities.PiWikTraceUtil;
import com.zenvetia.bcr.worldcard.utilities.RecordUtil;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;
import com.zenvetia.fileexplorer.FEResult;
import com.zenvetia.imageprocess.ImageProcessMain;
import com.zenvetia.imageprocess.ImageProcessPref;
import com.zenvetia.license.sdk.pp.PlusCardNumberResponse;
import com.zenvetia.license.sdk.pp.PlusNumberTask;
import com.zenvetia.ppbasicsupport.Const;
import com.zenvetia.ppbasicsupport.Exceptions.RecordContentErrorException;
import com.zenvetia.ppbasicsupport.PPLog;

import java.io.File;
import java.util.ArrayList;
import com.zenvetia.bcr.worldcard.defs.CardFieldDefs;

/**
 * Most state lives in instance fields, but the card itself, the upload flag, the file-explorer
 * slot and the error lists are static, so they are shared with other classes and with the static
 * Outlook365 helpers, and they outlive a single activity instance.
 */
public class CardEditorActivity extends FragmentActivity {
    /**
     * These three values are the keys placed in mErrorIndicator when an upload error message
     * mentions the matching field; after a failed save each key is handed to the fragment's
     * setErrorFieldIndicator.
     */
    public static final String COMPANY_NAME = "company_name";
    public static final String EMAIL_ADDRESS = "email_address";
    public static final String LAST_NAME = "last_name";
    /**
     * Put on the result intent as true only when the user confirms deleting an existing card that
     * was emptied, in finishAsking.
     */
    public static final String INTENT_ID_RETURN_TO_MAIN = "return_to_main";
    /**
     * Carries a CARD_EDIT_MODE value; when the extra is absent onCreate keeps GENERAL.
     */
    public static final String INTENT_ID_NEW_MODE = "new_mode";
    /**
     * For the new-card modes a missing or empty ID is replaced by
     * CardModelManager.createUniqueID(10); for GENERAL the ID must match a stored card or the
     * editor closes at once.
     */
    public static final String INTENT_ID_CARD_ID = "card_id";
    /**
     * Serializable parser parameters for the front and rear sides; their mResult characters are
     * parsed into a new card and both objects are also written to the saved instance state so a
     * recreated editor can parse them again.
     */
    public static final String INTENT_ID_PARSER_PARAM_FRONT = "parser_param_front";
    public static final String INTENT_ID_PARSER_PARAM_REAR = "parser_param_rear";
    /**
     * The text from this extra becomes the card's note only when parsing produced no NOTE field.
     */
    public static final String INTENT_ID_E_SIGNATURE_STRING = "e_signature_string";
    /**
     * Base name of the temporary JPEG under FileManager.TEMP_PATH used by both the crop flow and
     * ChangeImageTask; it is deleted whenever an activity result comes back without RESULT_OK.
     */
    public static final String TEMP_IMAGE_NAME = "temp_image";
    public static final int REQUEST_CODE_EDITOR = 9002;
    /**
     * Either found in the layout container after a recreation or created in onCreate; several
     * callers still test it for null before use.
     */
    private CardEditorFragment mCardEditorFragment;
    /**
     * Dirty flags that choose the branch in finishAsking; they are public, are set here by OCR,
     * note and image results, restored from the instance state, and cleared by SaveCardTask after
     * every save.
     */
    public boolean mIsContentsEdited;
    public boolean mIsImageEdited;
    /**
     * True for the new-card modes until SaveCardTask inserts the card; it is flipped to false
     * there so a second save from the same editor updates rather than inserts.
     */
    private boolean mIsNewCard;
    private String mCardID;
    private ParserUtil.PARSER_PARAM mParserParamFront;
    private ParserUtil.PARSER_PARAM mParserParamRear;
    /**
     * The card being edited. Being static, it survives this activity's recreation and is not put
     * in the instance state; VCARD_CONTACT mode never creates one and uses whatever mCard already
     * holds.
     */
    public static CardModel mCard;
    /**
     * Reset to true for every mode on a fresh start; SaveCardTask matches the card's group
     * membership to it before saving and then sets it from the upload outcome.
     */
    public static boolean mIsUnuploaded;
    public static boolean mIsFavorites;
    /**
     * Selects the image slot that ChangeImageTask fills for a file-explorer result; the task
     * itself may turn REAR_IMAGE into FRONT_IMAGE when the card has no front image.
     */
    public static int mFileExplorerResultType;
    /**
     * Set true only for the new-card modes, false for GENERAL, and carried across recreation
     * through the instance state.
     */
    public boolean mToFocusFirstNameIfNull;

    /**
     * Made with the no-argument constructor while the activity is constructed, so it runs on that
     * thread's looper; Outlook365_IO calls and the server sync started from SaveCardTask's
     * background thread post here. Codes 9000 and Outlook365_IO.MESSAGE_EXPORT_FINISHED are only
     * logged, 9002 and 10002 record upload errors, and 4 updates the card-count preferences.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 9000: {
                    PPLog.debugLog("20190219", "Salesforce Service step: arg1 = " + msg.arg1);
                    PPLog.debugLog("20190219", "Salesforce Service step: arg2 = " + msg.arg2);
                    break;
                }
                case Outlook365_IO.MESSAGE_EXPORT_FINISHED: {
                    PPLog.debugLog("Boris20190709", "Outlook365 step: arg1 = " + msg.arg1);
                    PPLog.debugLog("Boris20190709", "Outlook365 Service step: arg2 = " + msg.arg2);
                    PPLog.debugLog("Boris20190709", "Outlook365 Service step: obj = " + msg.obj);
                    break;
                }
                case 10002:
                case 9002: {
                    // A missing error object is stored as an empty entry, so each error message
                    // still adds one line to mErrorMessage.
                    String errorMessage = (String) msg.obj;
                    if (errorMessage == null) {
                        errorMessage = "";
                    }
                    mErrorMessage.add(errorMessage);
                    // The whole message is lower-cased before each check, so for example
                    // "Required: [LastName]" adds LAST_NAME. One message can add several keys, and
                    // the same key can be added again by a later message.
                    if (errorMessage.toLowerCase().contains("[lastname]")) {//不合法Lastname 錯誤代碼記錄
                        mErrorIndicator.add(LAST_NAME);
                    }

                    if (errorMessage.toLowerCase().contains("[company]")) {//不合法公司名稱錯誤代碼記錄
                        mErrorIndicator.add(COMPANY_NAME);
                    }

                    if (errorMessage.toLowerCase().contains("INVALID_EMAIL_ADDRESS".toLowerCase())) {//比對email address錯誤代碼記錄
                        mErrorIndicator.add(EMAIL_ADDRESS);
                    }
                    break;
                }
                // Only arg1 0 is handled; the response's message is empty when the server call
                // worked, and any other arg1 value or a null response changes nothing.
                case 4: {
                    int extras = msg.arg1;
                    switch (extras) {
                        case 0: {
                            PlusCardNumberResponse response = (PlusCardNumberResponse) msg.obj;
                            if (response != null) {
                                if (!StringUtil.isValid(response.message)) {//有成功才要寫更新
                                    // Locks on PlusNumberTask.SYNOBJ, the same object SaveCardTask
                                    // locks when it raises the evaluation count, so these
                                    // read-modify-write steps on the preferences cannot
                                    // interleave.
                                    synchronized (PlusNumberTask.SYNOBJ) {
                                        // Worked example: server count 12, local used count 10 and
                                        // evaluation status 3 give a delta of 2 and a new
                                        // evaluation status of 1, so cards already counted by the
                                        // server are taken off the local offline count.
                                        int serverUsedCardDelta = response.data.currentCardNumber - AppPreferenceManager.getUsedCardNumber(CardEditorActivity.this);
                                        int tempEvaluationCardUsedNumber = AppPreferenceManager.getEvaluationStatus(CardEditorActivity.this) - serverUsedCardDelta;

                                        // A negative result is only logged; it is still written to
                                        // the preferences below.
                                        if (tempEvaluationCardUsedNumber < 0) {
                                            PPLog.debugLog("BorisDebug20190724", "更新名片數量發現不合邏輯的地方!");
                                        }
                                        AppPreferenceManager.setMaxCardLimit(CardEditorActivity.this, response.data.maxCardLimit);
                                        // The server's current count replaces the local used
                                        // count, together with the server's card limit.
                                        AppPreferenceManager.setUsedCardNumber(CardEditorActivity.this, response.data.currentCardNumber);//以Server為基准
                                        AppPreferenceManager.setEvaluationStatus(CardEditorActivity.this, tempEvaluationCardUsedNumber);
                                    }
                                }
                            }
                            break;
                        }
                    }
                    break;
                }
            }
        }
    };
    private ProgressDialog mProgressDialog;
    /**
     * One of the CARD_EDIT_MODE values; it is passed to the fragment through setEditMode and kept
     * in the instance state.
     */
    private int mEditMode = 0;
    /**
     * Set in finishSaving just before SaveCardTask starts and cleared in its onPostExecute; while
     * it is true the back key does not open finishAsking.
     */
    private boolean mIsSaving = false;
    /**
     * Set to the temp JPEG path by the crop-result branch and by ChangeImageTask, and deleted
     * whenever a result is not RESULT_OK.
     */
    private String mTempImagePath = "";
    /**
     * Static so that the handler, the task and the static Outlook365 helpers share one list; both
     * lists are cleared at the start of each SaveCardTask.doInBackground and read in its
     * onPostExecute.
     */
    private static ArrayList<String> mErrorIndicator = new ArrayList<>();
    private static ArrayList<String> mErrorMessage = new ArrayList<>();
    /**
     * Message code handed to every Outlook365_IO call; the handler only logs messages that arrive
     * with it.
     */
    private static int mFinishMsgId = Outlook365_IO.MESSAGE_EXPORT_FINISHED;
    /**
     * When true, the sync-contact table is marked for the card after a successful profile crop and
     * reset after an Outlook365 update.
     */
    private static boolean mSyncRequired = false;
    /**
     * Read once in onCreate; it decides how many empty email fields a new card gets, 1 for version
     * 6 and 3 for version 7.
     */
    private int mApVersion;
    /**
     * Tracks save events as "Save_Card/<record type>/Create" or ".../Update" paths; SaveCardTask
     * checks it for null before use.
     */
    private PiWikTraceUtil mPiwikTraceUtil = null;

    /**
     * Values for mFileExplorerResultType: PROFILE sends the picked image to the crop screen,
     * FRONT_IMAGE and REAR_IMAGE copy it into the card image slots.
     */
    public static final class FILE_EXPLORER_RESULT_TYPE {
        public static final int PROFILE = 0;
        public static final int FRONT_IMAGE = 1;
        public static final int REAR_IMAGE = 2;
    }

    /**
     * NEW_CONTACT, EXPORT_CONTACT and VCARD_CONTACT build a new card, RE_RECOGNIZE_CONTACT adds
     * batch fields to the card already in mCard, and GENERAL and every other value, UNVERIFIED
     * included, load a stored card from the database.
     */
    public static final class CARD_EDIT_MODE {
        public static final int GENERAL = 0;
        public static final int UNVERIFIED = 1;
        public static final int NEW_CONTACT = 2;
        public static final int EXPORT_CONTACT = 3;
        public static final int VCARD_CONTACT = 4;
        public static final int RE_RECOGNIZE_CONTACT = 5;
    }

    /**
     * Applies results from the crop screen (1000), the file explorer (2000), the camera (2003) and
     * the note screen. Request codes that match no case are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For every request code a cancelled or failed result only deletes the temp image, so the
        // card is left untouched.
        if (resultCode != Activity.RESULT_OK) {
            FileUtil.deleteFile(mTempImagePath);
        } else {
            switch (requestCode) {
                case 1000: {
                    // Request 1000 comes from ImageProcessMain, started either by the camera
                    // branch below or by ChangeImageTask; a result without a judge code is
                    // ignored.
                    if (data == null || !data.hasExtra("JUDGE_CODE_ID"))
                        return;

                    int judgeCodeId = data.getExtras().getInt("JUDGE_CODE_ID");
                    // The temp image and the card's thumbnail are deleted for every judged result,
                    // failures included, before the code is examined.
                    mTempImagePath = FileManager.TEMP_PATH + TEMP_IMAGE_NAME + ".jpg";
                    FileUtil.deleteFile(mTempImagePath);
                    ImageManager.deleteThumbnail(mCard.mID);
                    // Judge codes 1, 2, 4, 5 and 6 only delete the temp file again; the card and
                    // the dirty flags stay unchanged.
                    switch (judgeCodeId) {
                        case 1:
                        case 2:
                        case 4:
                        case 5:
                        case 6: {
                            FileUtil.deleteFile(mTempImagePath);
                            break;
                        }
                        // Judge code 0 means the profile image was written: the modified time is
                        // stamped in memory and in the database, the profile frame is redrawn, and
                        // mIsImageEdited lets finishAsking treat the visit as image-only.
                        case 0: {
                            if (mSyncRequired) {
                                DBManager.mSync.updateSyncContact(mCardID, true);
                            }

                            updateModifiedAttribute(false);

                            if (mCardEditorFragment != null) {
                                mCardEditorFragment.refreshProfileFrame();
                            }
                            mIsImageEdited = true;
                            break;
                        }
                        // Judge code 3 returns OCR characters for one field; they are parsed into
                        // mCard with a parser parameter built from the extras and the phone-format
                        // preferences. An empty or missing result does nothing.
                        case 3: {
                            char[] ocrResult = data.getExtras().getCharArray("IDENT_RESULT");
                            if (ocrResult != null && ocrResult.length > 0) {
                                byte language = data.getExtras().getByte("LANGUAGE");
                                int cardSide = data.getExtras().getInt("CARD_DIRECTIONT");

                                int field = data.getExtras().getInt("FILED");
                                ParserUtil.PARSER_PARAM inputParam = new ParserUtil.PARSER_PARAM();
                                inputParam.mUILanguage = VersionManager.getUILanguage(this);
                                // Only a CARD_DIRECTIONT of 1 is kept as side 1; any other value,
                                // including a missing extra, becomes side 0.
                                if (cardSide == 1)
                                    inputParam.mCardSide = 1;
                                else
                                    inputParam.mCardSide = 0;
                                inputParam.mCardType = 1;
                                inputParam.mRecogLang = language;
                                inputParam.mIsPhoneFormat = AppPreferenceManager.getAutoPhoneFormatValue(this);
                                inputParam.mIsAddCountryCode = AppPreferenceManager.getAutoPhoneCountryCodeValue(this);
                                // parseKernelResult adds the recognized field to mCard; 0 means
                                // success, -3 is reported as the field-size limit toast, and every
                                // other value as a recognition failure.
                                int result = ParserUtil.parseKernelResult(this, mCard, ocrResult, inputParam);
                                switch (result) {
                                    case 0: {
                                        if (mCardEditorFragment != null) {
                                            // Focus the last field of the recognized kind
                                            int index = 0;
                                            int t = 0;
                                            // Maps the scanned field code to the field type the
                                            // fragment should focus and to the last index of the
                                            // matching list. For example, code 7 with two emails
                                            // on the card gives type 7 and index 1; an empty list
                                            // gives index -1, and an unknown code keeps type 0 and
                                            // index 0.
                                            switch (field) {
                                                case 0: {
                                                    t = 1;
                                                    index = mCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NAME).size() - 1;
                                                    break;
                                                }
                                                case 1: {
                                                    t = 100;
                                                    index = mCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ORGANIZATION).size() - 1;
                                                    break;
                                                }
                                                case 2: {
                                                    t = 4;
                                                    index = mCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ORGANIZATION).size() - 1;
                                                    break;
                                                }
                                                case 3: {
                                                    t = 5;
                                                    index = mCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ORGANIZATION).size() - 1;
                                                    break;
                                                }
                                                case 4:
                                                case 5:
                                                case 6: {
                                                    t = 6;
                                                    index = mCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.PHONE).size() - 1;
                                                    break;
                                                }
                                                case 7: {
                                                    t = 7;
                                                    index = mCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.EMAIL).size() - 1;
                                                    break;
                                                }
                                                case 8: {
                                                    t = 8;
                                                    index = mCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.WEB).size() - 1;
                                                    break;
                                                }
                                                case 9: {
                                                    t = 3;
                                                    index = mCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ADDRESS).size() - 1;
                                                    break;
                                                }
                                                case 10: {
                                                    index = mCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.INSTANT_MESSAGE).size() - 1;
                                                    t = 9;
                                                    break;
                                                }
                                                default:
                                                    break;
                                            }

                                            // Both focus values must be set before
                                            // loadFieldListLayouts rebuilds the field rows,
                                            // because the rebuild is what moves focus there.
                                            mCardEditorFragment.mTypeToFocus = t;
                                            mCardEditorFragment.mIndexOfFieldToFocus = index;
                                            mCardEditorFragment.loadFieldListLayouts();
                                        }
                                        // Marked as edited even when the fragment is absent,
                                        // because the parsed field is already in mCard.
                                        mIsContentsEdited = true;
                                        break;
                                    }
                                    case -3: {
                                        Toast.makeText(this, R.string.Tip_ReachFieldSizeLimitation, Toast.LENGTH_LONG).show();
                                        break;
                                    }
                                    default: {
                                        Toast.makeText(this, R.string.Ker_sentence_RecognitionFailed, Toast.LENGTH_LONG).show();
                                        break;
                                    }
                                }
                            }
                            break;
                        }
                        default:
                            break;
                    }
                    break;
                }
                // Request 2000 returns an FEResult with the picked paths; the whole array is
                // handed to ChangeImageTask, which uses only the first path.
                case 2000: {
                    if (data == null || data.getExtras() == null) return;

                    FEResult feResult = (FEResult) data.getSerializableExtra("FERESULT");
                    String[] path = feResult.mAllPath;
                    if (path == null || path == null || path.length <= 0)
                        return;

                    ChangeImageTask aChangeImageTask = new ChangeImageTask();
                    aChangeImageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, path);

                    break;
                }
                // Request 2003 is the camera; anything but judge code 0 leaves the card unchanged.
                case 2003: {
                    if (null == data || !data.hasExtra("JUDGE_CODE_ID")) {
                        return;
                    }
                    int judgeCodeId = data.getExtras().getInt("JUDGE_CODE_ID");
                    if (0 != judgeCodeId)
                        return;

                    ImageManager.deleteThumbnail(mCard.mID);
                    if (mCardEditorFragment != null) {
                        // Mode 2 feeds the captured photo into ImageProcessMain to crop the
                        // profile image, under request code 1000, so the outcome is handled by the
                        // branch above rather than here.
                        int nOverwritedResultType = data.getExtras().getInt("result_camera_mode");
                        String sPath = data.getExtras().getString("result_image_path");
                        if (2 == nOverwritedResultType) {
                            ArrayList<String> lstImages = new ArrayList<>();
                            lstImages.add(sPath);
                            lstImages.add(ImageManager.getProfileImagePath(mCard.mID));

                            // The list holds the source image first and the profile image path to
                            // write second; the last argument is the app data directory with a
                            // trailing separator.
                            ImageProcessPref pref = new ImageProcessPref(lstImages, 1, getApplicationInfo().dataDir + File.separator);
                            //擷取名片image
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("ImageProcessPref", pref);
                            Intent intent = new Intent();
                            intent.putExtras(bundle);
                            intent.setClass(this, ImageProcessMain.class);
                            startActivityForResult(intent, 1000);
                        } else if (3 == nOverwritedResultType) {
                            // A path ending in "Front.jpg" is treated as the front side; every
                            // other path as the rear side.
                            if (sPath.endsWith("Front.jpg")) {
                                CardModelManager.removeRectFields(mCard.mNormalizedFields, true);
                                CardEditorFragment.mIsFrontImage = true;
                            } else {

                                CardEditorFragment.mIsFrontImage = false;
                                CardModelManager.removeRectFields(mCard.mNormalizedFields, false);

                                // A rear capture on a card without a front image is moved into the
                                // front slot. For example, the first photo of a card taken as rear
                                // ends up as the front image, and mIsFrontImage is set back to
                                // true.
                                String ffimage = ImageManager.getCardImagePath(mCard.mID, true);
                                if (!FileUtil.isFileExists(ffimage)) {
                                    CardEditorFragment.mIsFrontImage = true;
                                    FileUtil.renameFile(ImageManager.getCardImagePath(mCard.mID, false), ffimage);
                                }
                            }

                            // The modified time is stamped only for mode 3 here; for mode 2 it is
                            // stamped later, when the crop result arrives with judge code 0.
                            updateModifiedAttribute(false);
                            if (mCardEditorFragment != null) {
                                mCardEditorFragment.refreshCardImage();
                            }
                        }
                    }
                    // Set for any judge-code-0 camera result, even when the fragment is missing or
                    // the mode is neither 2 nor 3.
                    mIsImageEdited = true;
                    break;
                }
                // The note screen returns the new text; a NOTE field of type 11 is created when
                // the card has none, and the first note's value is replaced. This branch reads the
                // extras without a null check, so it relies on the note screen always returning
                // data.
                case NoteActivity.REQUEST_CODE_NOTE:
                    String newNote = data.getExtras().getString("note_content");
                    if (mCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NOTE).size() == 0) {
                        mCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NOTE).add(CardModelManager.createDefaultNormalizedField(11));
                    }

                    mCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NOTE).get(0).mValue = newNote;
                    mIsContentsEdited = true;
                    break;
            }
        }
    }

    /**
     * Redraws the card image when a configuration change reaches the activity without recreating
     * it.
     */
    @Override
    public void onConfigurationChanged(final Configuration aNewConfig) {
        super.onConfigurationChanged(aNewConfig);
        if (mCardEditorFragment != null) {
            mCardEditorFragment.refreshCardImage();
        }
    }

    /**
     * Sets up the layout and tracking, restores or builds mCard for the edit mode, sets the dirty
     * flags, and attaches or reuses the editor fragment. The fresh-start and restored paths build
     * new cards the same way, but only the fresh start adds the empty placeholder fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cardeditor);

        mPiwikTraceUtil = new PiWikTraceUtil();
        mPiwikTraceUtil.setPiwikInfo(this);

        mApVersion = VersionManager.getAppVersion(this);

        // Every field is reset first so values left over in the static fields or from an earlier
        // instance do not leak into this visit; the intent or the saved bundle then overrides
        // them.
        mCardID = null;
        mEditMode = CARD_EDIT_MODE.GENERAL;
        mParserParamFront = null;
        mParserParamRear = null;
        mIsNewCard = false;
        mIsContentsEdited = false;
        mIsImageEdited = false;
        mToFocusFirstNameIfNull = false;
        mIsFavorites = false;

        // A null bundle means a fresh start, which reads the intent; otherwise the keys written by
        // onSaveInstanceState are read.
        if (savedInstanceState == null) {
            if (getIntent() != null) {
                mCardID = getIntent().getStringExtra(INTENT_ID_CARD_ID);
                mEditMode = getIntent().getIntExtra(INTENT_ID_NEW_MODE, mEditMode);
                mParserParamFront = (ParserUtil.PARSER_PARAM) getIntent().getSerializableExtra(INTENT_ID_PARSER_PARAM_FRONT);
                mParserParamRear = (ParserUtil.PARSER_PARAM) getIntent().getSerializableExtra(INTENT_ID_PARSER_PARAM_REAR);
                switch (mEditMode) {
                    case CARD_EDIT_MODE.NEW_CONTACT:
                    case CARD_EDIT_MODE.EXPORT_CONTACT:
                    case CARD_EDIT_MODE.VCARD_CONTACT: {
                        mIsNewCard = true;
                        // Every fresh-start mode sets the static upload flag to true; SaveCardTask
                        // later decides its real value.
                        mIsUnuploaded = true;
                        mIsContentsEdited = false;
                        mIsImageEdited = false;
                        mToFocusFirstNameIfNull = true;

                        // VCARD_CONTACT skips building a card and relies on mCard having been
                        // filled before this activity started; the null check further down ends
                        // that branch when it was not.
                        if (mEditMode != CARD_EDIT_MODE.VCARD_CONTACT) {

                            mCard = new CardModel(getApplicationContext());
                            if (mCardID == null || mCardID.length() == 0) {
                                mCardID = CardModelManager.createUniqueID(10);
                            }

                            mCard.mID = mCardID;
                            // Creation and recognition times share one value, the current Unix
                            // time written with a literal 'Z' suffix in the pattern.
                            mCard.mCreatedTime = DateTimeUtil.convertUnixTimeToString(DateTimeUtil.getCurrentUnixTime(), "yyyy-MM-dd'T'HH:mm:ss'Z'");
                            mCard.mRecognizedTime = mCard.mCreatedTime;

                            if (mParserParamFront != null)
                                mCard.mFrontRecognizedLang = String.valueOf(mParserParamFront.mRecogLang);
                            if (mParserParamRear != null)
                                mCard.mRearRecognizedLang = String.valueOf(mParserParamRear.mRecogLang);

                            GroupModel group = new GroupModel();
                            // A current group ID of 1 is stored as group 100; any other current
                            // group is copied as is.
                            if (MainActivity.mGroupID == 1) {
                                group.mID = 100;
                            } else {
                                group.mID = MainActivity.mGroupID;
                            }

                            mCard.mGroups.add(group);


                            // The front result is parsed before the rear, so both sides' fields
                            // end up in the same card lists, the rear fields after the front ones.
                            if (mParserParamFront != null && mParserParamFront.mResult != null && mParserParamFront.mResult.length > 0) {
                                ParserUtil.parseKernelResult(this, mCard, mParserParamFront.mResult, mParserParamFront);
                            }

                            if (mParserParamRear != null && mParserParamRear.mResult != null && mParserParamRear.mResult.length > 0) {
                                ParserUtil.parseKernelResult(this, mCard, mParserParamRear.mResult, mParserParamRear);
                            }

                            // The e-signature only fills an empty note slot; a note produced by
                            // parsing is kept as it is.
                            if (getIntent().hasExtra(INTENT_ID_E_SIGNATURE_STRING) && mCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NOTE).size() == 0) {
                                mCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NOTE).add(CardModelManager.createDefaultNormalizedField(11));
                                mCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NOTE).get(0).mValue = getIntent().getStringExtra(INTENT_ID_E_SIGNATURE_STRING);
                            }
                        }

                        if (mCard == null)
                            break;

                        // Blank and duplicate parsed fields are removed before the placeholders
                        // are added, so the blank placeholders added below survive this step.
                        CardModelManager.filterEmptyOrDuplicateFields(mCard.mNormalizedFields);
                        if (mCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.EMAIL).size() == 0) {
                            // A card without email gets blank main email fields of type 7, subtype
                            // 701: one for app version 6 and three for version 7.
                            if (mApVersion == 6) {
                                CardFieldModel field = new CardFieldModel();
                                field.mCardID = mCard.mID;
                                field.mValueType = 1;
                                field.mType = 7;
                                field.mSubtype = 701;
                                field.mValue = "";
                                field.mIsMain = true;
                                mCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.EMAIL).add(field);
                            }
                            if (mApVersion == 7) {//Outlook365
                                for (int i = 0; i < 3; i++) {
                                    CardFieldModel field = new CardFieldModel();
                                    field.mCardID = mCard.mID;
                                    field.mValueType = 1;
                                    field.mType = 7;
                                    field.mSubtype = 701;
                                    field.mValue = "";
                                    field.mIsMain = true;

                                    mCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.EMAIL).add(field);
                                }

                            }
                        }

                        // Every app version gets one blank web field, subtype 802, when the card
                        // has none.
                        if (mCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.WEB).size() == 0) {
                            CardFieldModel field = new CardFieldModel();
                            field.mCardID = mCard.mID;
                            field.mValueType = 1;
                            field.mType = 8;
                            field.mSubtype = 802;
                            field.mValue = "";

                            mCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.WEB).add(field);
                        }

                        // Add empty placeholder fields so the editor shows every slot
                        int ap = VersionManager.getAppVersion(getApplicationContext());
                        // Version 6 gets one blank field each for status, lead source, industry
                        // and rating when missing. Where the value is set after the add, the list
                        // already holds the same object, so the blank value still lands in the
                        // card.
                        if (ap == 6) {
                            if (mCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.STATUS).size() == 0) {
                                CardFieldModel orgField = new CardFieldModel();
                                orgField = new CardFieldModel();
                                orgField.mCardID = mCard.mID;
                                orgField.mValueType = 1;
                                orgField.mType = 15;
                                orgField.mSubtype = 0;
                                mCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.STATUS).add(orgField);

                                orgField.mValue = "";
                            }

                            if (mCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.LEAD_SOURCE).size() == 0) {
                                CardFieldModel sfIdField = new CardFieldModel();
                                sfIdField = new CardFieldModel();
                                sfIdField.mCardID = mCard.mID;
                                sfIdField.mValueType = 1;
                                sfIdField.mType = 16;
                                sfIdField.mSubtype = 0;
                                sfIdField.mValue = "";

                                mCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.LEAD_SOURCE).add(sfIdField);
                            }

                            if (mCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.INDUSTRY).size() == 0) {
                                CardFieldModel syncField = new CardFieldModel();
                                syncField = new CardFieldModel();
                                syncField.mCardID = mCard.mID;
                                syncField.mValueType = 1;
                                syncField.mType = 17;
                                syncField.mSubtype = 0;
                                mCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.INDUSTRY).add(syncField);

                                syncField.mValue = "";
                            }

                            if (mCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.RATING).size() == 0) {
                                CardFieldModel typeField = new CardFieldModel();
                                typeField = new CardFieldModel();
                                typeField.mCardID = mCard.mID;
                                typeField.mValueType = 1;
                                typeField.mType = 18;
                                typeField.mSubtype = 0;
                                mCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.RATING).add(typeField);

                                typeField.mValue = "";
                            }

                            // Each slot records whether the card already has a phone of that
                            // subtype: work, mobile, home, other and work fax, in that order. For
                            // example, a card with only a mobile number leaves slots 0, 2, 3 and 4
                            // false.
                            ArrayList<CardFieldModel> tempFieldList = null;
                            tempFieldList = mCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.PHONE);
                            boolean[] isExist = {false, false, false, false, false};
                            for (CardFieldModel f : tempFieldList) {
                                if (f.mSubtype == CardFieldDefs.SUBTYPE.PHONE.WORK) {
                                    isExist[0] = true;
                                }
                                if (f.mSubtype == CardFieldDefs.SUBTYPE.PHONE.MOBILE) {
                                    isExist[1] = true;
                                }
                                if (f.mSubtype == CardFieldDefs.SUBTYPE.PHONE.HOME) {
                                    isExist[2] = true;
                                }
                                if (f.mSubtype == CardFieldDefs.SUBTYPE.PHONE.OTHER) {
                                    isExist[3] = true;
                                }
                                if (f.mSubtype == CardFieldDefs.SUBTYPE.PHONE.WORK_FAX) {
                                    isExist[4] = true;
                                }
                            }

                            // Each empty slot gets a blank main phone with subtype 601 to 605 for
                            // slots 0 to 4, so the mobile-only example above gains four
                            // placeholders and no second mobile.
                            for (int i = 0; i < 5; i++) {
                                if (!isExist[i]) {
                                    isExist[i] = true;
                                    CardFieldModel dmyField = new CardFieldModel();
                                    dmyField.mType = 6;
                                    dmyField.mValueType = 1;
                                    dmyField.mSubtype = 0;
                                    dmyField.mCardID = mCard.mID;
                                    dmyField.mValue = "";
                                    dmyField.mIsMain = true;
                                    switch (i) {
                                        case 0: {
                                            dmyField.mSubtype = 601;
                                            break;
                                        }
                                        case 1: {
                                            dmyField.mSubtype = 602;
                                            break;
                                        }
                                        case 2: {
                                            dmyField.mSubtype = 603;
                                            break;
                                        }
                                        case 3: {
                                            dmyField.mSubtype = 604;
                                            break;
                                        }
                                        case 4: {
                                            dmyField.mSubtype = 605;
                                            break;
                                        }
                                    }
                                    mCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.PHONE).add(dmyField);
                                }
                            }

                            // The same check for addresses uses two slots, work and other; missing
                            // slots get blank addresses with subtypes 301 and 303.
                            tempFieldList = mCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ADDRESS);
                            isExist = new boolean[]{false, false};
                            for (CardFieldModel f : tempFieldList) {
                                if (f.mSubtype == CardFieldDefs.SUBTYPE.ADDRESS.WORK) {
                                    isExist[0] = true;
                                }
                                if (f.mSubtype == CardFieldDefs.SUBTYPE.ADDRESS.OTHER) {
                                    isExist[1] = true;
                                }
                            }

                            for (int i = 0; i < 2; i++) {
                                if (!isExist[i]) {
                                    isExist[i] = true;
                                    CardFieldModel dmyField = new CardFieldModel();
                                    dmyField.mType = 3;
                                    dmyField.mValueType = 1;
                                    dmyField.mSubtype = 0;
                                    dmyField.mCardID = mCard.mID;
                                    dmyField.mValue = "";
                                    dmyField.mIsMain = true;
                                    switch (i) {
                                        case 0: {
                                            dmyField.mSubtype = 301;
                                            break;
                                        }
                                        case 1: {
                                            dmyField.mSubtype = 303;
                                            break;
                                        }
                                    }
                                    mCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ADDRESS).add(dmyField);
                                }
                            }

                            // A blank name is added only when the card has no name field at all;
                            // its mData entries 0 to 5 and 7 are set to empty strings, and entry 6
                            // is left as CardFieldModel creates it.
                            tempFieldList = mCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NAME);
                            isExist = new boolean[]{false};
                            if (tempFieldList.size() > 0) {
                                isExist[0] = true;
                            }
                            for (int i = 0; i < 1; i++) {
                                if (!isExist[i]) {
                                    isExist[i] = true;
                                    CardFieldModel dmyField = new CardFieldModel();
                                    dmyField.mType = 1;
                                    dmyField.mValueType = 1;
                                    dmyField.mSubtype = 0;
                                    dmyField.mCardID = mCard.mID;
                                    dmyField.mValue = "";
                                    dmyField.mIsMain = true;

                                    dmyField.mData[0] = "";
                                    dmyField.mData[1] = "";
                                    dmyField.mData[2] = "";
                                    dmyField.mData[3] = "";
                                    dmyField.mData[4] = "";
                                    dmyField.mData[5] = "";
                                    dmyField.mData[7] = "";

                                    mCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NAME).add(dmyField);
                                }
                            }

                            // A blank organization is added only when none exists, with mData
                            // entries 1, 4 and 6 set to empty strings.
                            tempFieldList = mCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ORGANIZATION);
                            isExist = new boolean[]{false};
                            if (tempFieldList.size() > 0) {
                                isExist[0] = true;
                            }
                            for (int i = 0; i < 1; i++) {
                                if (!isExist[i]) {
                                    isExist[i] = true;
                                    CardFieldModel dmyField = new CardFieldModel();
                                    dmyField.mType = 100;
                                    dmyField.mValueType = 1;
                                    dmyField.mSubtype = 0;
                                    dmyField.mCardID = mCard.mID;
                                    dmyField.mValue = "";
                                    dmyField.mIsMain = true;

                                    dmyField.mData[1] = "";
                                    dmyField.mData[4] = "";
                                    dmyField.mData[6] = "";

                                    mCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ORGANIZATION).add(dmyField);
                                }
                            }

                        } else if (ap == 7) {//Outlook365
                            ArrayList<CardFieldModel> tempFieldList = null;
                            tempFieldList = mCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.PHONE);
                            boolean[] isExist = {false, false, false, false, false};
                            // Phone slots pair up: the first work number fills slot 0 and the
                            // second fills slot 1, one mobile fills slot 2, and the first and
                            // second home numbers fill slots 3 and 4. Other subtypes and any extra
                            // numbers fill nothing.
                            for (CardFieldModel f : tempFieldList) {
                                if (f.mSubtype == CardFieldDefs.SUBTYPE.PHONE.WORK && isExist[0] != true) {
                                    isExist[0] = true;
                                } else if (f.mSubtype == CardFieldDefs.SUBTYPE.PHONE.WORK && isExist[1] != true) {
                                    isExist[1] = true;
                                } else if (f.mSubtype == CardFieldDefs.SUBTYPE.PHONE.MOBILE && isExist[2] != true) {
                                    isExist[2] = true;
                                } else if (f.mSubtype == CardFieldDefs.SUBTYPE.PHONE.HOME && isExist[3] != true) {
                                    isExist[3] = true;
                                } else if (f.mSubtype == CardFieldDefs.SUBTYPE.PHONE.HOME && isExist[4] != true) {
                                    isExist[4] = true;
                                }
                            }

                            // Missing slots become blank phones with subtypes 601, 601, 602, 603
                            // and 603. For example, a card with one work number gains four
                            // placeholders with subtypes 601, 602, 603 and 603.
                            for (int i = 0; i < 5; i++) {
                                if (!isExist[i]) {
                                    isExist[i] = true;
                                    CardFieldModel dmyField = new CardFieldModel();
                                    dmyField.mType = 6;
                                    dmyField.mValueType = 1;
                                    dmyField.mSubtype = 0;
                                    dmyField.mCardID = mCard.mID;
                                    dmyField.mValue = "";
                                    dmyField.mIsMain = true;
                                    switch (i) {
                                        case 0: {
                                            dmyField.mSubtype = 601;
                                            break;
                                        }
                                        case 1: {
                                            dmyField.mSubtype = 601;
                                            break;
                                        }
                                        case 2: {
                                            dmyField.mSubtype = 602;
                                            break;
                                        }
                                        case 3:
                                        case 4: {
                                            dmyField.mSubtype = 603;
                                            break;
                                        }
                                    }
                                    mCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.PHONE).add(dmyField);
                                }
                            }

                            tempFieldList = mCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ADDRESS);
                            // Three address slots, work, home and other, each filled by the first
                            // matching address; gaps get subtypes 301, 302 and 303.
                            isExist = new boolean[]{false, false, false};
                            for (CardFieldModel f : tempFieldList) {
                                if (f.mSubtype == CardFieldDefs.SUBTYPE.ADDRESS.WORK && isExist[0] != true) {
                                    isExist[0] = true;
                                } else if (f.mSubtype == CardFieldDefs.SUBTYPE.ADDRESS.HOME && isExist[1] != true) {
                                    isExist[1] = true;
                                } else if (f.mSubtype == CardFieldDefs.SUBTYPE.ADDRESS.OTHER && isExist[2] != true) {
                                    isExist[2] = true;
                                }
                            }

                            for (int i = 0; i < 3; i++) {
                                if (!isExist[i]) {
                                    isExist[i] = true;
                                    CardFieldModel dmyField = new CardFieldModel();
                                    dmyField.mType = 3;
                                    dmyField.mValueType = 1;
                                    dmyField.mCardID = mCard.mID;
                                    dmyField.mValue = "";
                                    dmyField.mIsMain = true;
                                    switch (i) {
                                        case 0: {
                                            dmyField.mSubtype = 301;
                                            break;
                                        }
                                        case 1: {
                                            dmyField.mSubtype = 302;
                                            break;
                                        }
                                        case 2: {
                                            dmyField.mSubtype = 303;
                                            break;
                                        }
                                    }
                                    mCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ADDRESS).add(dmyField);
                                }
                            }

                            tempFieldList = mCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ORGANIZATION);
                            isExist = new boolean[]{false};
                            if (tempFieldList.size() > 0) {
                                isExist[0] = true;
                            }
                            for (int i = 0; i < 1; i++) {
                                if (!isExist[i]) {
                                    isExist[i] = true;
                                    CardFieldModel dmyField = new CardFieldModel();
                                    dmyField.mType = 100;
                                    dmyField.mValueType = 1;
                                    dmyField.mSubtype = 0;
                                    dmyField.mCardID = mCard.mID;
                                    dmyField.mValue = "";
                                    dmyField.mIsMain = true;

                                    dmyField.mData[1] = "";
                                    dmyField.mData[4] = "";
                                    dmyField.mData[6] = "";

                                    mCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ORGANIZATION).add(dmyField);
                                }
                            }

                            tempFieldList = mCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NAME);
                            isExist = new boolean[]{false};
                            if (tempFieldList.size() > 0) {
                                isExist[0] = true;
                            }
                            for (int i = 0; i < 1; i++) {
                                if (!isExist[i]) {
                                    isExist[i] = true;
                                    CardFieldModel dmyField = new CardFieldModel();
                                    dmyField.mType = 1;
                                    dmyField.mValueType = 1;
                                    dmyField.mSubtype = 0;
                                    dmyField.mCardID = mCard.mID;
                                    dmyField.mValue = "";
                                    dmyField.mIsMain = true;

                                    dmyField.mData[0] = "";
                                    dmyField.mData[1] = "";
                                    dmyField.mData[2] = "";
                                    dmyField.mData[3] = "";
                                    dmyField.mData[4] = "";
                                    dmyField.mData[5] = "";
                                    dmyField.mData[7] = "";

                                    mCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NAME).add(dmyField);
                                }
                            }

                            // Email slots follow list position rather than count: an email at
                            // index 0, 1 or 2 marks that slot only when its subtype is the work
                            // email subtype. For example, two work emails at indices 0 and 1 leave
                            // slot 2 empty and add one blank email with subtype 701; a non-work
                            // email at index 0 still leaves slot 0 empty, so the list can grow
                            // past three.
                            tempFieldList = mCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.EMAIL);
                            isExist = new boolean[]{false, false, false};
                            for (CardFieldModel f : tempFieldList) {
                                int idx = tempFieldList.indexOf(f);
                                if (f.mSubtype == CardFieldDefs.SUBTYPE.EMAIL.WORK && idx < isExist.length) {
                                    isExist[idx] = true;
                                }
                            }

                            for (int i = 0; i < 3; i++) {
                                if (!isExist[i]) {
                                    isExist[i] = true;
                                    CardFieldModel dmyField = new CardFieldModel();
                                    dmyField.mType = 7;
                                    dmyField.mValueType = 1;
                                    dmyField.mCardID = mCard.mID;
                                    dmyField.mValue = "";
                                    dmyField.mIsMain = true;
                                    dmyField.mSubtype = 701;
                                    mCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.EMAIL).add(dmyField);
                                }
                            }

                            // A blank nickname of type 105 is added when the card has none.
                            tempFieldList = mCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NICKNAME);
                            isExist = new boolean[]{false};
                            if (tempFieldList.size() > 0) {
                                isExist[0] = true;
                            }
                            for (int i = 0; i < 1; i++) {
                                if (!isExist[i]) {
                                    isExist[i] = true;
                                    CardFieldModel dmyField = new CardFieldModel();
                                    dmyField.mType = 105;
                                    dmyField.mValueType = 1;
                                    dmyField.mCardID = mCard.mID;
                                    dmyField.mValue = "";
                                    dmyField.mIsMain = true;
                                    mCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NICKNAME).add(dmyField);
                                }
                            }

                            tempFieldList = mCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.WEB);
                            isExist = new boolean[]{false};
                            if (tempFieldList.size() > 0) {
                                isExist[0] = true;
                            }
                            for (int i = 0; i < 1; i++) {
                                if (!isExist[i]) {
                                    isExist[i] = true;
                                    CardFieldModel dmyField = new CardFieldModel();
                                    dmyField.mType = 8;
                                    dmyField.mSubtype = 802;
                                    dmyField.mValueType = 1;
                                    dmyField.mCardID = mCard.mID;
                                    dmyField.mValue = "";
                                    dmyField.mIsMain = true;
                                    mCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.WEB).add(dmyField);
                                }
                            }

                            // A blank date of type 10, subtype 1001, with value type 3, is added
                            // when the card has no date.
                            tempFieldList = mCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.DATE);
                            isExist = new boolean[]{false};
                            if (tempFieldList.size() > 0) {
                                isExist[0] = true;
                            }
                            for (int i = 0; i < 1; i++) {
                                if (!isExist[i]) {
                                    isExist[i] = true;
                                    CardFieldModel dmyField = new CardFieldModel();
                                    dmyField.mType = 10;
                                    dmyField.mSubtype = 1001;
                                    dmyField.mValueType = 3;
                                    dmyField.mCardID = mCard.mID;
                                    dmyField.mValue = "";
                                    dmyField.mIsMain = true;
                                    mCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.DATE).add(dmyField);
                                }
                            }

                        }

                        // Dirty flags for a new card: an existing front image file marks both the
                        // image and the contents as edited, a non-empty card marks only the
                        // contents, and an empty card marks neither, so leaving at once discards
                        // it without asking.
                        if (FileUtil.isFileExists(ImageManager.getCardImagePath(mCard.mID, true))) {
                            mIsImageEdited = true;
                            mIsContentsEdited = true;
                        } else {
                            if (!CardModelManager.isEmptyCard(mCardID, mCard.mNormalizedFields)) {
                                mIsImageEdited = false;
                                mIsContentsEdited = true;
                            } else {
                                mIsImageEdited = false;
                                mIsContentsEdited = false;
                            }
                        }
                        break;
                    }
                    // Re-recognition edits a stored card, so it is not new; the contents count as
                    // edited from the start, which makes finishAsking offer to save. The batch
                    // fields are added to whatever mCard already holds.
                    case CARD_EDIT_MODE.RE_RECOGNIZE_CONTACT: {
                        mIsNewCard = false;
                        mIsUnuploaded = true;
                        mIsContentsEdited = true;
                        mIsImageEdited = false;

                        DBManager.mBatch.querytBatchCardField(mCard);
                        break;
                    }
                    case CARD_EDIT_MODE.GENERAL:
                    default: {
                        mIsNewCard = false;
                        mIsUnuploaded = true;
                        mIsContentsEdited = false;
                        mIsImageEdited = false;
                        mToFocusFirstNameIfNull = false;

                        // A card ID that has no stored card closes the editor before any fragment
                        // is attached.
                        if (!DBManager.mCard.queryCardExist(mCardID, 1)) {
                            finish();
                            return;
                        }
                        mCard = DBManager.mCard.queryCompletedCard(this, mCardID);
                        DBManager.mBatch.querytBatchCardField(mCard);
                        break;
                    }
                }
            }
        } else {
            // The defaults passed here are the values just reset above, so a key missing from the
            // bundle keeps the reset value.
            mCardID = savedInstanceState.getString("mCardID", null);
            mEditMode = savedInstanceState.getInt("mEditMode", mEditMode);
            mParserParamFront = (ParserUtil.PARSER_PARAM) savedInstanceState.getSerializable("mParserParamFront");
            mParserParamRear = (ParserUtil.PARSER_PARAM) savedInstanceState.getSerializable("mParserParamRear");
            mIsNewCard = savedInstanceState.getBoolean("mIsNewCard", mIsNewCard);
            mIsUnuploaded = savedInstanceState.getBoolean("mIsUnuploaded", mIsUnuploaded);
            mIsContentsEdited = savedInstanceState.getBoolean("mIsContentsEdited", mIsContentsEdited);
            mIsImageEdited = savedInstanceState.getBoolean("mIsImageEdited", mIsImageEdited);
            mToFocusFirstNameIfNull = savedInstanceState.getBoolean("mToFocusFirstNameIfNull", mToFocusFirstNameIfNull);

            switch (mEditMode) {
                case CARD_EDIT_MODE.NEW_CONTACT:
                case CARD_EDIT_MODE.EXPORT_CONTACT:
                case CARD_EDIT_MODE.VCARD_CONTACT: {

                    // A restored new card is rebuilt from the saved parser parameters and the
                    // intent, not kept: mCard is replaced with a fresh model that reuses the saved
                    // ID and gets a new creation time, and no placeholders are added this time.
                    if (mEditMode != CARD_EDIT_MODE.VCARD_CONTACT) {

                        mCard = new CardModel(getApplicationContext());
                        if (mCardID == null || mCardID.length() == 0) {
                            mCardID = CardModelManager.createUniqueID(10);
                        }

                        mCard.mID = mCardID;
                        mCard.mCreatedTime = DateTimeUtil.convertUnixTimeToString(DateTimeUtil.getCurrentUnixTime(), "yyyy-MM-dd'T'HH:mm:ss'Z'");
                        mCard.mRecognizedTime = mCard.mCreatedTime;

                        if (mParserParamFront != null)
                            mCard.mFrontRecognizedLang = String.valueOf(mParserParamFront.mRecogLang);
                        if (mParserParamRear != null)
                            mCard.mRearRecognizedLang = String.valueOf(mParserParamRear.mRecogLang);

                        GroupModel group = new GroupModel();
                        if (MainActivity.mGroupID == 1) {
                            group.mID = 100;
                        } else {
                            group.mID = MainActivity.mGroupID;
                        }

                        mCard.mGroups.add(group);


                        if (mParserParamFront != null && mParserParamFront.mResult != null && mParserParamFront.mResult.length > 0) {
                            ParserUtil.parseKernelResult(this, mCard, mParserParamFront.mResult, mParserParamFront);
                        }

                        if (mParserParamRear != null && mParserParamRear.mResult != null && mParserParamRear.mResult.length > 0) {
                            ParserUtil.parseKernelResult(this, mCard, mParserParamRear.mResult, mParserParamRear);
                        }

                        if (getIntent().hasExtra(INTENT_ID_E_SIGNATURE_STRING) && mCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NOTE).size() == 0) {
                            mCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NOTE).add(CardModelManager.createDefaultNormalizedField(11));
                            mCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NOTE).get(0).mValue = getIntent().getStringExtra(INTENT_ID_E_SIGNATURE_STRING);
                        }
                    }

                    if (mCard == null)
                        break;

                    CardModelManager.filterEmptyOrDuplicateFields(mCard.mNormalizedFields);

                    if (FileUtil.isFileExists(ImageManager.getCardImagePath(mCard.mID, true))) {
                        mIsImageEdited = true;
                        mIsContentsEdited = true;
                    } else {
                        if (!CardModelManager.isEmptyCard(mCardID, mCard.mNormalizedFields)) {
                            mIsImageEdited = false;
                            mIsContentsEdited = true;
                        } else {
                            mIsImageEdited = false;
                            mIsContentsEdited = false;
                        }
                    }
                    break;
                }
                // On restore the batch fields are queried into the static mCard again.
                case CARD_EDIT_MODE.RE_RECOGNIZE_CONTACT: {
                    DBManager.mBatch.querytBatchCardField(mCard);
                    break;
                }
                case CARD_EDIT_MODE.GENERAL:
                default: {
                    if (!DBManager.mCard.queryCardExist(mCardID, 1)) {
                        finish();
                        return;
                    }
                    mCard = DBManager.mCard.queryCompletedCard(this, mCardID);
                    DBManager.mBatch.querytBatchCardField(mCard);
                    break;
                }
            }
        }

        // After a recreation the fragment manager has already re-attached the fragment to the
        // container, so only a first start creates and commits a new one; the edit mode is passed
        // in both cases.
        mCardEditorFragment =
                (CardEditorFragment) getSupportFragmentManager().findFragmentById(R.id.frameLayout_CardEditorFragment);

        if (mCardEditorFragment == null) {
            mCardEditorFragment = CardEditorFragment.newInstance();
            mCardEditorFragment.setEditMode(mEditMode);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frameLayout_CardEditorFragment, mCardEditorFragment)
                    .commit();
        } else {
            mCardEditorFragment.setEditMode(mEditMode);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Only scalar state and the parser parameters are saved; mCard is static and is expected to
     * survive on its own.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("mCardID", mCardID);
        outState.putInt("mEditMode", mEditMode);
        outState.putSerializable("mParserParamFront", mParserParamFront);
        outState.putSerializable("mParserParamRear", mParserParamRear);
        outState.putBoolean("mIsNewCard", mIsNewCard);
        outState.putBoolean("mIsUnuploaded", mIsUnuploaded);
        outState.putBoolean("mIsContentsEdited", mIsContentsEdited);
        outState.putBoolean("mIsImageEdited", mIsImageEdited);
        outState.putBoolean("mToFocusFirstNameIfNull", mToFocusFirstNameIfNull);

        super.onSaveInstanceState(outState);
    }

    /**
     * Stamps the current time on the card in memory and in the database row for mCardID; a true
     * argument also sets mReserved2 to Const.VERIFIED, but every call shown passes false.
     */
    void updateModifiedAttribute(boolean aIsRemoveUnverified) {
        String t = DateTimeUtil.convertUnixTimeToString(DateTimeUtil.getCurrentUnixTime(), "yyyy-MM-dd'T'HH:mm:ss'Z'");
        mCard.mModifiedTime = t;
        if (aIsRemoveUnverified) {
            mCard.mReserved2 = Const.VERIFIED;
        }

        DBManager.mCard.updateCardModifiedTime(mCardID, t);
    }

    /**
     * The back key opens finishAsking and consumes the event unless a save is running; during a
     * save it returns false without calling super, so the press is reported as not handled here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                if (!mIsSaving) {
                    finishAsking();
                    return true;
                } else {
                    // During a save of an existing card, its image files are deleted if the card
                    // row no longer exists with the flag value 1.
                    if (!mIsNewCard) {
                        if (!DBManager.mCard.queryCardExist(mCardID, 1))
                            ImageManager.deleteCardAllImage(mCard.mID);
                    }
                    return false;
                }
            }
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Ask if the user leaves the editor.
     */
    public void finishAsking() {
        // Picks one of four exits: an existing card that is now empty asks to delete it; an
        // unchanged existing card or an empty new card leaves silently; an existing card with only
        // image changes leaves with RESULT_OK; anything else asks whether to save.
        boolean isEmptyCard = CardModelManager.isEmptyCard(mCardID, mCard.mNormalizedFields);
        boolean isNewCard = mIsNewCard;
        if (!isNewCard && isEmptyCard) {
            new AlertDialog.Builder(this, R.style.WCSF_DialogStyle)
                    .setCancelable(false)
                    .setMessage(getString(R.string.Tip_AskDeleteCardOrNot))
                    .setPositiveButton(getString(R.string.Data_Delete), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            DBManager.mCard.deleteCompletedCard(mCard.mID);
                            ImageManager.deleteCardAllImage(mCard.mID);

                            Intent intent = new Intent();
                            intent.putExtra(INTENT_ID_RETURN_TO_MAIN, true);
                            setResult(RESULT_OK, intent);

                            // Other screens registered for the "com.zenvetia.update" action
                            // receive the deleted ID; a failing broadcast is only logged and the
                            // editor still closes.
                            String[] deletedIds = {mCard.mID};

                            Intent updateIntent = new Intent();
                            updateIntent.setAction("com.zenvetia.update");
                            updateIntent.putExtra("card_deleted", deletedIds);
                            try {
                                sendBroadcast(updateIntent);
                            } catch (Exception ex) {
                                PPLog.debugLog("20190402", ex.getMessage(), ex);
                            }

                            finish();
                        }
                    })
                    .setNegativeButton(getString(R.string.Com_Button_Cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Cancelling keeps the editor open and only removes image files that
                            // belong to no stored card.
                            if (!DBManager.mCard.queryCardExist(mCard.mID, 1))
                                ImageManager.deleteCardAllImage(mCard.mID);
                        }
                    })
                    .show();
        } else if (!isNewCard && !mIsContentsEdited && !mIsImageEdited || isNewCard && isEmptyCard) {
            if (!isNewCard) {
                if (!DBManager.mCard.queryCardExist(mCard.mID, 1))
                    ImageManager.deleteCardAllImage(mCard.mID);
            }
            setResult(RESULT_CANCELED);
            finish();
        } else if (!isNewCard && !mIsContentsEdited && mIsImageEdited) {
            // Only the image changed; it is already stored, so just notify listeners
            if (DBManager.mCard.queryCardExist(mCard.mID, 1)) {
                String[] modifiedIds = {mCard.mID};

                Intent updateIntent = new Intent();
                updateIntent.setAction("com.zenvetia.update");
                updateIntent.putExtra("card_modified", modifiedIds);
                sendBroadcast(updateIntent);
            } else {
                ImageManager.deleteCardAllImage(mCard.mID);
            }
            setResult(RESULT_OK);
            finish();
        } else if (!isFinishing()) {
            MainActivity.DisplayDefaultStyleAlertDialog(CardEditorActivity.this,
                    null,
                    true,
                    true,
                    "",
                    getString(R.string.Tip_AskSaveRevisionOrNot),
                    getString(R.string.Data_Save), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            CheckInternetAndSave(CardEditorActivity.this);
                        }
                    },
                    null,
                    null,
                    getString(R.string.Data_DoNotSave),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Declining to save a new card deletes its front, rear, profile and
                            // thumbnail images one by one; for an existing card, images are
                            // removed only when no stored card has that ID.
                            if (mIsNewCard) {
                                ImageManager.deleteCardImage(mCard.mID, true);
                                ImageManager.deleteCardImage(mCard.mID, false);
                                ImageManager.deleteProfileImage(mCard.mID);
                                ImageManager.deleteThumbnail(mCard.mID);
                            } else {
                                if (!DBManager.mCard.queryCardExist(mCard.mID, 1))
                                    ImageManager.deleteCardAllImage(mCard.mID);
                            }

                            setResult(RESULT_CANCELED);
                            finish();
                        }
                    }
            );
        }
    }

    /**
     * Saves at once when a network is present; offline it offers Retry, which runs this check
     * again, or saving to the unuploaded group, which also calls finishSaving and lets
     * SaveCardTask mark the card unuploaded. The argument must be a CardEditorActivity, since both
     * paths cast it.
     */
    public void CheckInternetAndSave(final Activity aActivity) {
        if (NetworkUtil.isConnected(aActivity)) {
            final CardEditorActivity editor = (CardEditorActivity) aActivity;
            editor.finishSaving();
        } else {
            if (aActivity != null && !aActivity.isFinishing()) {
                MainActivity.DisplayDefaultStyleAlertDialog(aActivity,
                        null,
                        true,
                        true,
                        "",
                        getString(com.zenvetia.license.sdk.R.string.Net_network_error_unavailable),
                        getString(R.string.Com_Button_Retry), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                CheckInternetAndSave(aActivity);
                            }
                        },
                        null,
                        null,
                        getString(R.string.Com_Save_To_Unuploaded),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                final CardEditorActivity tempActivity = (CardEditorActivity) aActivity;
                                tempActivity.finishSaving();
                            }
                        }
                );
            }
        }
    }

    /**
     * Rebuilds the card's field lists in place, keeping only main fields and dropping duplicates:
     * for version 6 a duplicate has the same type and subtype, for version 7 the same value as
     * well. Any other version empties every list. At most 37 lists are read and the result never
     * holds more than 21; the method always returns true.
     */
    public static boolean RemoveDuplicateEntries(final CardModel aCardModel, final int aApVersion) {
        PPLog.debugLog("20190219", "NormalizedFields 得到的 List 數量 = " + aCardModel.mNormalizedFields.size());
        // The outer clone is shallow, so each inner list below is the card's own list object,
        // cleared and refilled in place.
        ArrayList<ArrayList<CardFieldModel>> copyCard = (ArrayList<ArrayList<CardFieldModel>>) aCardModel.mNormalizedFields.clone();
        aCardModel.mNormalizedFields.clear();
        for (int i = 0; i < copyCard.size() && i < 37; i++) {
            ArrayList<CardFieldModel> splitField = copyCard.get(i);
            ArrayList<CardFieldModel> filterField = (ArrayList<CardFieldModel>) splitField.clone();
            splitField.clear();
            for (CardFieldModel fl : filterField) {
                if (fl.mIsMain && aApVersion == 6) {
                    if (!foundDuplicate(fl, splitField)) {
                        splitField.add(fl);
                    }
                } else if (fl.mIsMain && aApVersion == 7) {
                    if (!foundDuplicate_ol365(fl, splitField)) {
                        splitField.add(fl);
                    }
                }
            }

            // The first 21 lists are appended in order; after that a non-empty list i replaces
            // slot i % 21. For example, a non-empty list at index 25 overwrites slot 4, while an
            // empty one leaves slot 4 as it is.
            if (aCardModel.mNormalizedFields.size() < 21) {
                aCardModel.mNormalizedFields.add(splitField);
            } else {
                if (splitField.size() > 0) {
                    aCardModel.mNormalizedFields.set(i % 21, splitField);
                }
            }
        }
        return true;
    }

    /**
     * Compares only type and subtype, so two phones with the same subtype but different numbers
     * count as duplicates.
     */
    private static boolean foundDuplicate(final CardFieldModel aCfm, final ArrayList<CardFieldModel> aFields) {
        for (CardFieldModel tempFl : aFields) {
            if (aCfm.mType == tempFl.mType && aCfm.mSubtype == tempFl.mSubtype) {
                return true;
            }
        }

        return false;
    }

    /**
     * Values must also match, with two null values counted as equal, so different numbers of the
     * same subtype are both kept.
     */
    private static boolean foundDuplicate_ol365(final CardFieldModel aCfm, final ArrayList<CardFieldModel> aFields) {
        for (CardFieldModel tempFl : aFields) {
            if (aCfm.mType == tempFl.mType && aCfm.mSubtype == tempFl.mSubtype
                    && (aCfm.mValue == null ? tempFl.mValue == null : aCfm.mValue.equals(tempFl.mValue))) {
                return true;
            }
        }

        return false;
    }

    /**
     * Refuses an empty card with a dialog; for version 6 it also stops, with no message, unless
     * the card has at least 20 field lists and exactly one record-type field. Otherwise it cleans
     * the fields, marks the card verified, shows a spinner and starts SaveCardTask.
     */
    public void finishSaving() {
        int ap = VersionManager.getAppVersion(getApplicationContext());
        boolean isEmptyCard = CardModelManager.isEmptyCard(mCardID, mCard.mNormalizedFields);

        int isContinue = 0;
        if (isEmptyCard) {
            isContinue = 1;
            new AlertDialog.Builder(this, R.style.WCSF_DialogStyle)
                    .setCancelable(false)
                    .setMessage(getString(R.string.Tip_CanNotSaveWithoutContent))
                    .setPositiveButton(com.zenvetia.ppoutlook365support.R.string.Com_Button_OK, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    })
                    .show();
        } else {
            boolean isCompleted = (mCard.mNormalizedFields.size() >= 20 && mCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.RECORDTYPE) != null
                    && mCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.RECORDTYPE).size() == 1);
            switch (ap) {
                case 6: {
                    isContinue = (isCompleted ? 0 : 1);
                    break;
                }
            }
        }

        if (isContinue == 0) {
            // The order matters: duplicates are removed while blank fields stay, the card is
            // marked verified, mIsSaving is raised before any background work, and only then does
            // RemoveDuplicateEntries drop non-main fields.
            CardModelManager.filterDuplicateFieldsOnly(mCard.mNormalizedFields);//只去除相同欄位，空白欄位不移除

            mCard.mReserved2 = Const.VERIFIED;
            mIsSaving = true;

            RemoveDuplicateEntries(mCard, VersionManager.getAppVersion(this));

            ArrayList<CardFieldModel> tempFieldList = mCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.RECORDTYPE);
            // A missing or empty record-type list is read as an empty string, which never matches;
            // "contacts" in any letter case clears the status, lead-source, industry and rating
            // lists.
            if ((null != tempFieldList && tempFieldList.size() > 0 ? tempFieldList.get(0).mValue : "").equalsIgnoreCase("Contacts")) {
                if (mCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.STATUS) != null)
                    mCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.STATUS).clear();

                if (mCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.LEAD_SOURCE) != null)
                    mCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.LEAD_SOURCE).clear();

                if (mCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.INDUSTRY) != null)
                    mCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.INDUSTRY).clear();

                if (mCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.RATING) != null)
                    mCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.RATING).clear();
            }

            mProgressDialog = new ProgressDialog(CardEditorActivity.this);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setMessage(getResources().getString(R.string.Tip_PleaseWait));
            mProgressDialog.show();

            // The task posts through mHandler with mFinishMsgId; the progress dialog it dismisses
            // is the field set just above.
            SaveCardTask task = new SaveCardTask(mHandler, mFinishMsgId);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Saves mCard locally, tries an online insert or update when a network is present, records the
     * upload outcome in the card's groups, and then either closes the editor or shows the
     * collected errors.
     */
    public class SaveCardTask extends AsyncTask<Void, Integer, Object> {
        private Handler mHandler;
        private final int mFinishMsgId;
        /**
         * Shadows the activity's mApVersion and is set only in doInBackground when a network is
         * present; onPostExecute reads this copy.
         */
        private int mApVersion;

        SaveCardTask(final Handler aHandler, final int aFinishMsgId) {
            super();
            mHandler = aHandler;
            mFinishMsgId = aFinishMsgId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Keeps the screen on during the upload; the flag is cleared in onPostExecute on both
            // of its exit paths.
            getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        @Override
        protected Object doInBackground(Void... params) {
            // The static error lists are cleared here, so only errors from this save are shown
            // afterwards.
            mErrorMessage.clear();
            mErrorIndicator.clear();

            boolean isUploaded = false;

            // Brings the unuploaded group into line with the static flag before the first database
            // write.
            if (CardModelManager.isUnuploaded(mCard.mGroups)) {
                if (!mIsUnuploaded) {
                    CardModelManager.removeUnuploaded(mCard.mGroups);
                }
            } else {
                if (mIsUnuploaded) {
                    CardModelManager.addUnuploaded(mCard.mGroups);
                }
            }

            PPLog.debugLog("ZenveTia", "SaveCardTask mIsNewCard=" + mIsNewCard);
            ArrayList<String> wcmCardIdList = new ArrayList<String>();
            ArrayList<String> sfRecordIdList = new ArrayList<String>();

            // The record ID is read before the insert or update, so an empty mReserved1 takes the
            // create path even if a later call fills it.
            String recordId = mCard.mReserved1;
            // The flag is flipped before the insert, so a failed upload followed by another save
            // updates the stored row instead of inserting a second one.
            if (mIsNewCard) {
                mIsNewCard = false;
                DBManager.mCard.insertCompletedCard(CardEditorActivity.this, mCard, false, true, false);

                boolean isSubscribed = MainActivity.CheckSubscriptionStatus(CardEditorActivity.this);
                int leftCount = MainActivity.getLeftCardCount(CardEditorActivity.this);
                // Only unsubscribed users with cards left raise the offline evaluation count,
                // under the same lock the handler uses. For example, a count of 2 becomes 3.
                if (!isSubscribed && leftCount > 0) {
                    synchronized (PlusNumberTask.SYNOBJ) {
                        int temp = AppPreferenceManager.getEvaluationStatus(CardEditorActivity.this);
                        AppPreferenceManager.setEvaluationStatus(CardEditorActivity.this, temp + 1);
                    }
                }
            } else {
                DBManager.mCard.updateCompletedCard(CardEditorActivity.this, mCard);
            }

            wcmCardIdList.add(mCard.mID);

            if (NetworkUtil.isConnected(getBaseContext())) {
                int evaluationStatus;
                synchronized (PlusNumberTask.SYNOBJ) {
                    evaluationStatus = AppPreferenceManager.getEvaluationStatus(CardEditorActivity.this);
                }
                // A non-zero offline count is reported to the server; the reply comes back to the
                // handler as message 4, which recomputes the count.
                if (evaluationStatus != 0) {
                    MainActivity.updateOfflineUsedCardNumberOnServerSync(CardEditorActivity.this, mHandler, true);
                }

                mApVersion = VersionManager.getAppVersion(getApplicationContext());

                // A card that already has a record ID is updated remotely, otherwise it is
                // created; for version 6 only the tracking path is sent, so the save counts as not
                // uploaded.
                if (recordId != null && !recordId.isEmpty()) {
                    sfRecordIdList.add(recordId);

                    if (mApVersion == 6) {
                        String displayTitle = mCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.RECORDTYPE).get(0).mValue;

                        if (mPiwikTraceUtil != null)
                            mPiwikTraceUtil.sendTrace(String.format("Save_Card/%1$s/Update", displayTitle));

                        isUploaded = false;
                    } else if (mApVersion == 7)//Outlook365
                    {
                        String displayTitle = RecordUtil.getRecordType(getApplicationContext(), mCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.RECORDTYPE));
                        if (mPiwikTraceUtil != null)
                            mPiwikTraceUtil.sendTrace(String.format("Save_Card/%1$s/Update", displayTitle));
                        try {
                            isUploaded = updateCardOnOutlook365(CardEditorActivity.this, wcmCardIdList, sfRecordIdList, recordId, mHandler, mFinishMsgId, mCard);
                        } catch (Exception ex) {
                            PPLog.releaseLog("20190322", "無法更新名片到 Outlook365", ex);
                            mErrorMessage.add(ex.getMessage());
                            isUploaded = false;
                        }
                    }
                } else {
                    if (mApVersion == 6) {
                        String displayTitle = RecordUtil.getRecordType(getApplicationContext(), mCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.RECORDTYPE));
                        if (mPiwikTraceUtil != null)
                            mPiwikTraceUtil.sendTrace(String.format("Save_Card/%1$s/Create", displayTitle));

                        isUploaded = false;
                    } else if (mApVersion == 7)//Outlook365
                    {
                        String displayTitle = RecordUtil.getRecordType(getApplicationContext(), mCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.RECORDTYPE));
                        if (mPiwikTraceUtil != null)
                            mPiwikTraceUtil.sendTrace(String.format("Save_Card/%1$s/Create", displayTitle));
                        try {
                            isUploaded = InsertCardToOutlook365(CardEditorActivity.this, wcmCardIdList, mHandler, mFinishMsgId, mCard);
                        } catch (Exception ex) {
                            PPLog.releaseLog("20190322", "無法將新名片加入到 Outlook365", ex);
                            mErrorMessage.add(ex.getMessage());
                            isUploaded = false;
                        }
                    }
                }
            } else {
                isUploaded = false;
            }

            // The group flags are set from the upload outcome and the card is written a second
            // time so the stored groups match.
            if (!isUploaded) {//if failed
                CardModelManager.addUnuploaded(mCard.mGroups);
                CardModelManager.removeUploaded(mCard.mGroups);
                mIsUnuploaded = true;

                DBManager.mCard.updateCompletedCard(CardEditorActivity.this, mCard);
            } else {
                CardModelManager.removeUnuploaded(mCard.mGroups);
                CardModelManager.addUploaded(mCard.mGroups);
                mIsUnuploaded = false;

                DBManager.mCard.updateCompletedCard(CardEditorActivity.this, mCard);
            }

            // Both dirty flags are cleared whether or not the upload worked, so leaving after a
            // failure no longer asks to save.
            mIsImageEdited = false;
            mIsContentsEdited = false;

            // Tells listeners of the "com.zenvetia.update" action which card changed. This is sent
            // whether or not the upload succeeded.
            String[] cardId = {mCard.mID};
            Intent intent = new Intent();
            intent.setAction("com.zenvetia.update");
            intent.putExtra("card_modified", cardId);
            sendBroadcast(intent);

            return isUploaded;
        }

        /**
         * Dismisses the spinner, then closes the editor on success or when offline; otherwise it
         * shows the collected errors with Stay and Leave choices.
         */
        @Override
        protected void onPostExecute(Object object) {
            if (mProgressDialog != null && mProgressDialog.isShowing() && !isFinishing()) {
                mProgressDialog.dismiss();
            }

            String[] categoryText = new String[mCard.mGroups.size()];
            int count = 0;
            for (GroupModel g : mCard.mGroups) {
                categoryText[count] = String.valueOf(g.mID);
                count++;
            }

            // Offline with no recorded error, a network-unavailable message is added to
            // mErrorMessage.
            if (!NetworkUtil.isConnected(getBaseContext()) && !(boolean) object && mErrorMessage.size() == 0) {
                mErrorMessage.add(getString(com.zenvetia.license.sdk.R.string.Net_network_error_unavailable));
            }

            mIsSaving = false;
            // Being offline also counts as done here, since the card is already stored locally in
            // the unuploaded group.
            if ((boolean) object || !NetworkUtil.isConnected(getBaseContext())) {
                Toast.makeText(CardEditorActivity.this, R.string.Tip_Saved, Toast.LENGTH_LONG).show();

                getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                setResult(RESULT_OK);
                finish();
                super.onPostExecute(object);
                return;
            }

            if (NetworkUtil.isConnected(getBaseContext())) {
                getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                String serviceName = "", messageErrorString = "";
                // Joins the errors with newlines. For example, "A" and "B" become "A\nB"; an
                // invalid leading entry is replaced by the next message rather than followed by a
                // newline.
                for (String s : mErrorMessage) {
                    if (StringUtil.isValid(messageErrorString)) {
                        messageErrorString += "\n";
                        messageErrorString += s;
                    } else {
                        messageErrorString = s;
                    }
                }

                String message = getString(R.string.Com_upload_fail);
                switch (mApVersion) {
                    case 6: {
                        serviceName = getString(R.string.Com_Salesforce);
                        break;
                    }
                    case 7: {
                        serviceName = getString(R.string.Com_Office365);
                        break;
                    }
                }

                // Com_upload_fail receives the service name for version 6 or 7 and the joined
                // errors; other versions leave the name empty.
                message = String.format(message, serviceName, messageErrorString);

                if (!isFinishing()) {
                    MainActivity.DisplayDefaultStyleAlertDialog(CardEditorActivity.this,
                            null,
                            true,
                            true,
                            "",
                            message,
                            getString(R.string.Com_Editor_Stay), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Staying marks each field named in mErrorIndicator and
                                    // rebuilds the rows so the markers show; the fragment is
                                    // assumed present here.
                                    for (String item : mErrorIndicator) {
                                        mCardEditorFragment.setErrorFieldIndicator(item);
                                    }
                                    mCardEditorFragment.loadFieldListLayouts();
                                    dialog.dismiss();
                                }
                            },
                            null,
                            null,
                            getString(R.string.Com_Button_Leave_Editor),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    finish();
                                }
                            }
                    );
                }
                return;
            }
        }
    }

    /**
     * Copies the image picked in the file explorer into the profile, front or rear image slot.
     */
    private class ChangeImageTask extends AsyncTask<String, Void, Boolean> {
        /**
         * Shadows the activity's mProgressDialog, so this spinner is independent of the save
         * spinner.
         */
        private ProgressDialog mProgressDialog = null;
        /**
         * Set only when a profile image was copied into the temp file; onPostExecute starts the
         * crop screen only when it is present.
         */
        private Intent mIntent = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            mProgressDialog = new ProgressDialog(CardEditorActivity.this);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setMessage(getResources().getString(R.string.Tip_PleaseWait));
            mProgressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // The temp file and the thumbnail are cleared before any copy, as in the crop-result
            // branch.
            mTempImagePath = FileManager.TEMP_PATH + TEMP_IMAGE_NAME + ".jpg";
            FileUtil.deleteFile(mTempImagePath);
            ImageManager.deleteThumbnail(mCard.mID);

            boolean toRefresh = true;

            // Without a front image, the picked rear image becomes the front
            if (mFileExplorerResultType == FILE_EXPLORER_RESULT_TYPE.REAR_IMAGE
                    && !FileUtil.isFileExists(ImageManager.getCardImagePath(mCard.mID, true))) {
                mFileExplorerResultType = FILE_EXPLORER_RESULT_TYPE.FRONT_IMAGE;
            }

            switch (mFileExplorerResultType) {
                case FILE_EXPLORER_RESULT_TYPE.PROFILE: {
                    // A profile image is copied and resized into the temp file, then queued for
                    // the crop screen under request code 1000, whose judge-code-0 result redraws
                    // the profile. The card views are not refreshed from here.
                    if (FileUtil.copyFileForResize(params[0], mTempImagePath)) {
                        ArrayList<String> lstImages = new ArrayList<>();
                        lstImages.add(mTempImagePath);
                        lstImages.add(ImageManager.getProfileImagePath(mCard.mID));

                        ImageProcessPref pref = new ImageProcessPref(lstImages, 1, getApplicationInfo().dataDir + File.separator);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("ImageProcessPref", pref);
                        mIntent = new Intent();
                        mIntent.putExtras(bundle);
                        mIntent.setClass(CardEditorActivity.this, ImageProcessMain.class);
                    }
                    toRefresh = false;
                    break;
                }
                // The front slot is cleared of its recognized-region fields and its old image file
                // before the resized copy is written; a failed copy at either step skips the view
                // refresh.
                case FILE_EXPLORER_RESULT_TYPE.FRONT_IMAGE: {
                    if (FileUtil.copyFileForResize(params[0], mTempImagePath)) {
                        CardEditorFragment.mIsFrontImage = true;
                        CardModelManager.removeRectFields(mCard.mNormalizedFields, true);
                        String cardImagePath = ImageManager.getCardImagePath(mCard.mID, true);
                        FileUtil.deleteFile(cardImagePath);
                        if (FileUtil.copyFileForResize(mTempImagePath, cardImagePath)) {
                            updateModifiedAttribute(false);
                            mIsImageEdited = true;
                        } else {
                            toRefresh = false;
                        }
                    } else {
                        toRefresh = false;
                    }
                    break;
                }
                // The rear slot follows the same steps, but the final copy into the card slot is
                // made from the picked file, not from the temp file.
                case FILE_EXPLORER_RESULT_TYPE.REAR_IMAGE: {
                    if (FileUtil.copyFileForResize(params[0], mTempImagePath)) {
                        CardEditorFragment.mIsFrontImage = false;
                        CardModelManager.removeRectFields(mCard.mNormalizedFields, false);
                        String cardImagePath = ImageManager.getCardImagePath(mCard.mID, false);
                        FileUtil.deleteFile(cardImagePath);
                        if (FileUtil.copyFileForResize(params[0], cardImagePath)) {
                            updateModifiedAttribute(false);
                            mIsImageEdited = true;
                        } else {
                            toRefresh = false;
                        }
                    } else {
                        toRefresh = false;
                    }
                    break;
                }
                default:
                    toRefresh = false;
                    break;
            }
            return toRefresh;
        }

        @Override
        protected void onPostExecute(Boolean toRefresh) {
            if (mProgressDialog != null && mProgressDialog.isShowing() && !isFinishing()) {
                mProgressDialog.dismiss();
            }

            // Only a profile result starts another screen; front and rear results refresh the card
            // image and profile frame when both copies worked.
            if (mFileExplorerResultType == FILE_EXPLORER_RESULT_TYPE.PROFILE) {
                if (mIntent != null) {
                    startActivityForResult(mIntent, 1000);
                }
            } else if ((mFileExplorerResultType == FILE_EXPLORER_RESULT_TYPE.FRONT_IMAGE
                    || mFileExplorerResultType == FILE_EXPLORER_RESULT_TYPE.REAR_IMAGE)
                    && toRefresh && mCardEditorFragment != null) {
                mCardEditorFragment.refreshCardImage();
                mCardEditorFragment.refreshProfileFrame();
            }
            super.onPostExecute(toRefresh);
        }
    }

    /**
     * Updates the card on Outlook365 and counts it as uploaded only when the returned record ID
     * matches aSalesforceId, ignoring letter case. A mismatch or empty reply ends without
     * inserting. An error whose message contains "entity_is_deleted" leaves needInsert true, so
     * the card is inserted as a new record instead.
     */
    private static boolean updateCardOnOutlook365(final Context aContext, final ArrayList<String> aWCMCardIdList, final ArrayList<String> aSalesforceRecordIdList, final String aSalesforceId, final Handler mHandler, final int aFinishMsgId, final CardModel mCard) {
        boolean flag = false;
        boolean needInsert = true;
        try {
            //<WCM ID, Record ID>
            String recordIdTemp = Outlook365_IO.updateOutlook365(aContext, aWCMCardIdList, aSalesforceRecordIdList, mHandler, aFinishMsgId).get(mCard.mID);

            if (aSalesforceId != null && !aSalesforceId.isEmpty() && recordIdTemp != null && !recordIdTemp.isEmpty()
                    && aSalesforceId.equalsIgnoreCase(recordIdTemp)) {//OL365 ID should be the same
                Outlook365_IO.updateProfile((Activity) aContext, mCard, false, false, mHandler);
                flag = true;
            }
            // Reached only when the update call returned without an exception, which rules out the
            // insert fallback.
            needInsert = false;
        } catch (Exception | RecordContentErrorException ex) {
            if (ex.getMessage().toLowerCase().contains("entity_is_deleted")) {//沒有更新的entity，就要進行insert to outlook365 intead
                flag = false;
            } else {
                PPLog.releaseLog("20190322", "無法更新名片到 Outlook365", ex);
                mErrorMessage.add(ex.getMessage());
                flag = false;
                needInsert = false;
            }
        }

        // The fallback insert stores the new record ID in mCard.mReserved1 through
        // InsertCardToOutlook365; its own failure is logged and added to mErrorMessage.
        if (needInsert) {
            try {
                flag = InsertCardToOutlook365(aContext, aWCMCardIdList, mHandler, mFinishMsgId, mCard);
            } catch (Exception ex) {
                PPLog.releaseLog("20190322", "無法更新名片到 Outlook365", ex);
                mErrorMessage.add(ex.getMessage());
            }
        }
        // Runs after both the update and the insert paths.
        if (mSyncRequired)
            DBManager.mSync.updateSyncContact(mCard.mID, false);
        return flag;
    }

    /**
     * Inserts the card on Outlook365 and looks up the new record ID by the card's ID in the
     * returned map; only a non-empty ID is saved into mReserved1 and followed by a profile update
     * and a true result. Any error is logged, added to mErrorMessage, and returns false.
     */
    private static boolean InsertCardToOutlook365(final Context aContext, final ArrayList<String> aWCMCardIdList, final Handler mHandler, final int aFinishMsgId, final CardModel mCard) {
        boolean ret = false;

        try {
            String outlook365RecordId = Outlook365_IO.insertOutlook365(aContext, aWCMCardIdList, mHandler, aFinishMsgId).get(mCard.mID);

            if (outlook365RecordId != null && !outlook365RecordId.isEmpty()) {
                mCard.mReserved1 = outlook365RecordId;

                Outlook365_IO.updateProfile((Activity) aContext, mCard, false, false, mHandler);
                ret = true;
            }
        } catch (Exception | RecordContentErrorException ex) {
            PPLog.releaseLog("20190322", "無法將新名片加入到 Outlook365", ex);
            mErrorMessage.add(ex.getMessage());
        }
        return ret;
    }
}
