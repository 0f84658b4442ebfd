package com.zenvetia.camera;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera.Parameters;
import android.hardware.SensorEventListener;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import androidx.viewpager.widget.ViewPager;
import com.zenvetia.bcr.worldcard.activities.MainActivity;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.models.batch.BatchModel;
import com.zenvetia.bcr.worldcard.models.batch.ModelInfo;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.outlook365.R;
import com.zenvetia.enhance.JNISDK_ENHANCE;
import java.util.ArrayList;

/**
 * Card capture screen. Takes shutter, preview-surface and sensor callbacks and tracks front and
 * back capture of each card.
 */
@SuppressWarnings("deprecation")
public class Camera extends NoSearchActivity implements View.OnClickListener, ShutterButton.OnShutterButtonListener, SurfaceHolder.Callback,
        SensorEventListener {
    /**
     * Side being captured: 1 is the front, and 2 means the front is taken and the back is pending.
     * It is static, so the value outlives a single activity instance.
     */
    private static int mCardSide = 1;

    /*
     * mImageProcessSetting:
     * 0 – None
     * 1 – Clip only
     * 2 – Light only
     * 3 – Auto Clip + Light
     */
    public static int mImageProcessSetting = 3;
    /**
     * Setting that applied to the front image, used when a pending front is saved as a one-sided
     * card.
     */
    public static int mFrontImageProcessSetting = 3;

    public static boolean mIsDock;

    private android.hardware.Camera mCameraDevice;
    private CameraLanguageAdapter mCameraLanguageAdapter;
    private int mCameraMode;
    private RotateImageView mCancelButton;
    private CardModel mCardModel;
    private String[] mCardName;
    private String mCurrentImageName;
    private ImageView mCutBtn;
    private byte mDefaultLanguage;
    private int mDefaultLanguageName;
    private ImageView mDuplexBtn;
    private ImageView mFlashBtn;
    private String mFocusMode;
    private TextView mHintTextView;
    private ImageView mInfoBtn;
    private ArrayList<Integer> mLanguage;
    private ArrayList<Byte> mLanguageOrder;
    private PopupWindow mLanguagePopWindow;
    private ListView mLanguagePopWindowListView;
    private View mLanguagePopWindow_layout;
    private ImageView mLightBtn;
    private LinearLayout mPicCountLinearLayout;
    private TextView mPicCountTextView;
    private ComboPreferences mPreferences;
    private ImageView mQRcodeLightBtn;
    private SideRectangle mSideRectangle;
    private Button mSkipBtn;
    private TextView mTextViewLanguage;
    private ViewPager mViewPager;
    private int mStatus;
    private int mTakePictureCount;
    private String mStorePath;
    private boolean mHasFlash;
    private boolean mHasQRcodeFlash;
    private boolean mIsLight;
    private boolean mIsCut;
    private boolean mIsDuplex;
    private boolean mIsBackSide;
    private boolean mIsRunning;
    private boolean mIsQRRecog;
    private Handler mPeriodicEventHandler;
    private boolean mCanDetection;
    private boolean mIsManually;
    private boolean mHasRecogText;
    private int mTripleImageCount;
    private Runnable doPeriodicTask;

    /**
     * Wires the capture-screen controls and restores their persisted states. mLanguage,
     * mLanguageOrder, mCardModel, mCardName (at least 4 slots), the button views and mPreferences
     * must already be set before this runs.
     */
    private void init() {


        // Initialize language dialog
        if (mCameraMode == 0 || (getIntent() != null && getIntent().getAction() != null && getIntent().getAction().equalsIgnoreCase("android.intent.action.INSERT"))) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mLanguagePopWindow_layout = inflater.inflate(R.layout.camera_language_popwindow_layout, null);
            mLanguagePopWindowListView = (ListView) mLanguagePopWindow_layout.findViewById(R.id.listview_language);
            // ListView with no divider
            mLanguagePopWindowListView.setDivider(null);
            int itemMinHeight = (int) getResources().getDimension(R.dimen.camera_lang_item_minHeight);
            mLanguagePopWindowListView.setMinimumHeight(itemMinHeight);
            mCameraLanguageAdapter = new CameraLanguageAdapter(this, mLanguage);
            mLanguagePopWindowListView.setAdapter(mCameraLanguageAdapter);
            // The popup is 65% of the display width, for example 1080 px gives 702 px.
            int width = getWindowManager().getDefaultDisplay().getWidth() * 65 / 100;
            mLanguagePopWindow = new PopupWindow(mLanguagePopWindow_layout, width, LayoutParams.WRAP_CONTENT);
            // Make sure other touch events can be responsed, it must set the
            // PopupWindow to focusable or set an transparent background
            // !!!! The below two lines MUST be exist.
            mLanguagePopWindow.setFocusable(true);
            mLanguagePopWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Enable Touching Outside
            mLanguagePopWindow.setOutsideTouchable(true);
            mLanguagePopWindowListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The same position indexes mLanguage for the label and mLanguageOrder for the
                    // language code, so both lists must stay the same length and in the same
                    // order.
                    mTextViewLanguage.setText(getString(mLanguage.get(position)));
                    mDefaultLanguage = mLanguageOrder.get(position);

                    // The choice is stored for the side being captured, with the back when
                    // mIsBackSide is set.
                    if (!mIsBackSide) {
                        AppPreferenceManager.getInstance().setRecognizeLanguage(getBaseContext(), mIsBackSide, mDefaultLanguage);
                    }
                    else {
                        AppPreferenceManager.getInstance().setRecognizeLanguage(getBaseContext(), mIsBackSide, mDefaultLanguage);
                    }

                    // Close the popup once a language is picked.
                    if (mLanguagePopWindow != null && mLanguagePopWindow.isShowing()) {
                        mLanguagePopWindow.dismiss();
                    }
                }
            });
        }

        // Skip.
        mSkipBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Save the pending front side as a single-sided card
                if (mTakePictureCount == 1 && mCardSide==2) {
                        BatchModel b = new BatchModel();

                        b.mCardID = mCardModel.mID;
                        b.mGroupID = MainActivity.mGroupID;
                        b.mStatus = 0;
                        b.mImageSource = 1;
                        b.mTransLang = AppPreferenceManager.getInstance().getExportLang(Camera.this);

                        ModelInfo info = new ModelInfo();
                        info.mAngle = 0;
                        info.mZoomSize = 1;
                        // Use the setting captured with the front image, not the current one,
                        // since the toggles may have changed since then.
                        info.mImageProcessType = mFrontImageProcessSetting;

                        // false selects the front-side recognition language.
                        info.mRecogLang = (byte) AppPreferenceManager.getRecognizeLanguage(Camera.this, false);
                        // The side index here is 0-based, unlike mCardSide, where 1 is the front.
                        info.mCardSide = 0;

                        b.mInfos.add(info);
                        DBManager.mBatch.insertBatchCard(b);
                }

                // A skip always returns to the front side.
                mCardSide = 1; // skip must be at front side

                mTripleImageCount++;
                // This must run before the new ID is made, so the current image name still points
                // at the previous card's front image.
                mCurrentImageName = mStorePath + mCardName[0];

                mIsBackSide = false;
                mCardSide = 1;
                // Start a new card with a 10-character ID. Slots 0, 1 and 3 of mCardName are
                // rewritten from it, and slot 2 is left as it is.
                mCardModel.mID = CardModelManager.createUniqueID(10);
                mCardName[0] = mCardModel.mID + "Front.jpg";// front
                mCardName[1] = mCardModel.mID + "Back.jpg";// back
                mCardName[3] = mCardModel.mID;
                // Once at least one picture exists, show the count and turn cancel into done.
                if (mTakePictureCount > 0) {
                    mPicCountLinearLayout.setVisibility(View.VISIBLE);
                    mPicCountTextView.setVisibility(View.VISIBLE);
                    mPicCountTextView.setText(String.valueOf(mTakePictureCount));
                    mCancelButton.setImageResource(R.drawable.selector_camera_control_done);
                    // Dock Mode
                    if (mIsDock) {
                        mViewPager.setVisibility(View.INVISIBLE);
                    }
                } else {
                    mPicCountLinearLayout.setVisibility(View.GONE);
                }

                // update dock hint text
                if (mIsManually == false) {
                    if (mHintTextView != null) {
                        mHintTextView.setText(R.string.Tip_dock_hint_detection);
                    }
                } else {
                    if (mIsDuplex == false) {
                        mHintTextView.setText(R.string.Tip_dock_hint_insert);
                        mSideRectangle.setDrawable(getCardSideResourceID());
                    } else {

                        if (mCardSide == 2) {
                            mHintTextView.setText(R.string.Tip_dock_hint_insert_rear);
                            mSideRectangle.setDrawable(getCardSideResourceID());
                        } else if (mCardSide == 1) {
                            mHintTextView.setText(R.string.Tip_dock_hint_insert_front);
                            mSideRectangle.setDrawable(getCardSideResourceID());
                        }

                    }
                }

                // Switch language
                mDefaultLanguage = (byte) AppPreferenceManager.getRecognizeLanguage(Camera.this, false);

                if (mCardSide == 2) {
                    mDefaultLanguage = (byte) AppPreferenceManager.getRecognizeLanguage(Camera.this, true);
                }
                mDefaultLanguageName = CardModelManager.getResIDFromKernelID(mDefaultLanguage);
                mTextViewLanguage.setText(getString(mDefaultLanguageName));

                // Indicator.
                updateSideIndicator();

                // Dock Mode : Viewpager Fix:
                if (mIsDock && mViewPager != null) {
                    // In dock mode the view pager is visible only before the first capture.
                    if (mTakePictureCount == 0) {
                        mViewPager.setVisibility(View.VISIBLE);
                    } else {
                        mViewPager.setVisibility(View.INVISIBLE);
                    }
                }

                // In automatic mode, clear the native capture buffer and the detection flags so
                // detection starts again for the next card.
                if (mIsManually == false) {
                    JNISDK_ENHANCE.ResetCapRAM();
                    mIsRunning = false;
                    mIsQRRecog = false;
                    mCanDetection = true;
                    mHasRecogText = false;
                }

                // Skip has nothing left to skip until the next back side is pending.
                mSkipBtn.setVisibility(View.GONE);
            }
        });

        // Flash
        mFlashBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Toggles between flash off and on, and persists the new state.
                if (mHasFlash) {
                    setFlashMode(Parameters.FLASH_MODE_OFF);
                    mFlashBtn.setImageResource(R.drawable.selector_camera_flash_off);
                    mHasFlash = false;
                    Toast.makeText(Camera.this, R.string.Tip_camera_flash_off_toast, Toast.LENGTH_SHORT).show();
                } else {
                    setFlashMode(Parameters.FLASH_MODE_ON);
                    mHasFlash = true;
                    mFlashBtn.setImageResource(R.drawable.selector_camera_flash_on);
                    Toast.makeText(Camera.this, R.string.Tip_camera_flash_on_toast, Toast.LENGTH_SHORT).show();
                }
                AppPreferenceManager.setCameraFlashValue(getApplicationContext(), mHasFlash);
            }
        });
        // Only the icon is restored here. The camera's flash mode is not set in this method.
        mHasFlash = AppPreferenceManager.getCameraFlashValue(getApplicationContext());
        if (mHasFlash) {
            mFlashBtn.setImageResource(R.drawable.selector_camera_flash_on);
        } else {
            mFlashBtn.setImageResource(R.drawable.selector_camera_flash_off);
        }

        // QR-Code Flash
        mQRcodeLightBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mHasQRcodeFlash) {
                    setFlashMode(Parameters.FLASH_MODE_OFF);
                    mHasQRcodeFlash = false;
                    Toast.makeText(Camera.this, R.string.Tip_camera_flash_light_off_toast, Toast.LENGTH_SHORT).show();
                    mQRcodeLightBtn.setImageResource(R.drawable.selector_camera_qrcode_flash_off);
                } else {
                    // Torch keeps the light on continuously for QR scanning, while the normal
                    // flash uses FLASH_MODE_ON, which fires only on capture.
                    setFlashMode(Parameters.FLASH_MODE_TORCH);
                    mHasQRcodeFlash = true;
                    mQRcodeLightBtn.setImageResource(R.drawable.selector_camera_qrcode_flash_on);
                    Toast.makeText(Camera.this, R.string.Tip_camera_flash_light_on_toast, Toast.LENGTH_SHORT).show();
                }

                // The QR light state is persisted separately from the capture flash.
                AppPreferenceManager.setQRCodeCameraFlashValue(Camera.this, mHasQRcodeFlash);
            }
        });

        mHasQRcodeFlash = AppPreferenceManager.getQRCodeCameraFlashValue(this);
        if (mHasQRcodeFlash) {
            mQRcodeLightBtn.setImageResource(R.drawable.selector_camera_qrcode_flash_on);
        } else {
            mQRcodeLightBtn.setImageResource(R.drawable.selector_camera_qrcode_flash_off);
        }

        // Image Process: Light.
        mLightBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mIsLight) {
                    mIsLight = false;
                    mLightBtn.setImageResource(R.drawable.selector_camera_image_process_light_off);

                    // Light off keeps clip alone, giving 1, or nothing, giving 0.
                    if (mIsCut) {
                        mImageProcessSetting = 1;
                    } else {
                        mImageProcessSetting = 0;
                    }
                    Toast.makeText(Camera.this, R.string.Tip_camera_ip_light_off_toast, Toast.LENGTH_SHORT).show();
                } else {
                    mIsLight = true;
                    mLightBtn.setImageResource(R.drawable.selector_camera_image_process_light_on);
                    // Light on gives 3 with clip or 2 without.
                    if (mIsCut) {
                        mImageProcessSetting = 3;
                    } else {
                        mImageProcessSetting = 2;
                    }
                    Toast.makeText(Camera.this, R.string.Tip_camera_ip_light_on_toast, Toast.LENGTH_SHORT).show();
                }
                AppPreferenceManager.setImageProcessLightValue(getApplicationContext(), mIsLight);
            }
        });

        mIsLight = AppPreferenceManager.getImageProcessLightValue(getApplicationContext());

        if (mIsLight) {
            mLightBtn.setImageResource(R.drawable.selector_camera_image_process_light_on);
        }
        else {
            mLightBtn.setImageResource(R.drawable.selector_camera_image_process_light_off);
        }

        // Image Process: Cut.
        mCutBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mIsCut) {
                    mIsCut = false;
                    mCutBtn.setImageResource(R.drawable.selector_camera_image_process_clip_off);

                    // Clip off keeps light alone, giving 2, or nothing, giving 0.
                    if (mIsLight) {
                        mImageProcessSetting = 2;
                    } else {
                        mImageProcessSetting = 0;
                    }
                    Toast.makeText(Camera.this, R.string.Tip_camera_ip_cut_off_toast, Toast.LENGTH_SHORT).show();
                } else {
                    mIsCut = true;
                    mCutBtn.setImageResource(R.drawable.selector_camera_image_process_clip_on);
                    // Clip on gives 3 with light or 1 without.
                    if (mIsLight) {
                        mImageProcessSetting = 3;
                    } else {
                        mImageProcessSetting = 1;
                    }
                    Toast.makeText(Camera.this, R.string.Tip_camera_ip_cut_on_toast, Toast.LENGTH_SHORT).show();
                }
                // The clip flag is persisted through the twist preference.
                AppPreferenceManager.setImageProcessTwistValue(getApplicationContext(), mIsCut);
            }
        });

        mIsCut = AppPreferenceManager.getImageProcessTwistValue(getApplicationContext());
        if (mIsCut) {
            mCutBtn.setImageResource(R.drawable.selector_camera_image_process_clip_on);
        }
        else {
            mCutBtn.setImageResource(R.drawable.selector_camera_image_process_clip_off);
        }

        // Rebuild the process setting from the two restored flags, overriding the static default
        // of 3. Light counts 2 and clip counts 1, so light on with clip off gives 2 and both on
        // gives 3, matching the table above.
        if (mIsLight && mIsCut) {
            mImageProcessSetting = 3;
        }
        else if (mIsLight && !mIsCut){
            mImageProcessSetting = 2;
        }
        else if (!mIsLight && mIsCut){
            mImageProcessSetting = 1;
        }
        else {
            mImageProcessSetting = 0;
        }

        // Single / Double
        mDuplexBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mIsDuplex == false) {
                    mIsDuplex = true;
                    mDuplexBtn.setImageResource(R.drawable.selector_camera_image_double);
                    Toast.makeText(Camera.this, R.string.Tip_camera_card_side_duplex_toast, Toast.LENGTH_SHORT).show();
                } else {
                    // Save the pending front side as a single-sided card
                    if (mTakePictureCount == 1 && mCardSide==2) {

                        BatchModel b = new BatchModel();
                        b.mCardID = mCardModel.mID;
                        b.mGroupID = MainActivity.mGroupID;
                        b.mStatus = 0;
                        b.mImageSource = 1;
                        b.mTransLang = AppPreferenceManager.getInstance().getExportLang(Camera.this);

                        ModelInfo info = new ModelInfo();
                        info.mAngle = 0;
                        info.mZoomSize = 1;
                        info.mImageProcessType = mFrontImageProcessSetting;
                        info.mRecogLang = (byte) AppPreferenceManager.getRecognizeLanguage(Camera.this, false);
                        info.mCardSide = 0;

                        b.mInfos.add(info);
                        DBManager.mBatch.insertBatchCard(b);

                    }

                    mIsDuplex = false;
                    mDuplexBtn.setImageResource(R.drawable.selector_camera_image_single);
                    Toast.makeText(Camera.this, R.string.Tip_camera_card_side_single_toast, Toast.LENGTH_SHORT).show();
                }
                AppPreferenceManager.setCardSideValue(getApplicationContext(), mIsDuplex);
                // Compatible with scanning manual on front and back sides.

                switch (mCardSide) {
                case 0:
                    mCardSide = 1;
                    break;
                case 1:// front side, keep tip
                    break;
                // Drop the pending back and give the next card a new ID and file names.
                case 2:// back side pending, reset to front.
                    mCardSide = 1;// front
                    mIsBackSide = false;
                    mCardModel.mID = CardModelManager.createUniqueID(10);
                    mCardName[0] = mCardModel.mID + "Front.jpg";// front
                    mCardName[1] = mCardModel.mID + "Back.jpg";// back
                    mCardName[3] = mCardModel.mID;
                    if (mTakePictureCount > 0) {
                        mPicCountLinearLayout.setVisibility(View.VISIBLE);
                        mPicCountTextView.setVisibility(View.VISIBLE);
                        mPicCountTextView.setText(String.valueOf(mTakePictureCount));
                        mCancelButton.setImageResource(R.drawable.selector_camera_control_done);
                        // Dock Mode
                        if (mIsDock) {
                            mViewPager.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        mPicCountLinearLayout.setVisibility(View.GONE);
                        mPicCountLinearLayout.setVisibility(View.GONE);
                    }
                    // Switch language
                    mDefaultLanguage = (byte) AppPreferenceManager.getRecognizeLanguage(Camera.this, false);
                    if (mCardSide == 2) {
                        mDefaultLanguage = (byte) AppPreferenceManager.getRecognizeLanguage(Camera.this, true);
                    }
                    mDefaultLanguageName = CardModelManager.getResIDFromKernelID(mDefaultLanguage);
                    mTextViewLanguage.setText(getString(mDefaultLanguageName));
                    break;
                }

                // update dock hint text
                if (mIsManually == false) {
                    // Hint text for automatic or manual mode, as in Skip.
                    if (mHintTextView != null) {
                        mHintTextView.setText(R.string.Tip_dock_hint_detection);
                    }
                } else {
                    if (mIsDuplex == false) {
                        mHintTextView.setText(R.string.Tip_dock_hint_insert);
                        mSideRectangle.setDrawable(getCardSideResourceID());
                    } else {

                        if (mCardSide == 2) {
                            mHintTextView.setText(R.string.Tip_dock_hint_insert_rear);
                            mSideRectangle.setDrawable(getCardSideResourceID());
                        } else if (mCardSide == 1) {
                            mHintTextView.setText(R.string.Tip_dock_hint_insert_front);
                            mSideRectangle.setDrawable(getCardSideResourceID());
                        }

                    }
                }
                updateSideIndicator();

                // Dock Mode : Viewpager Fix:
                if (mIsDock && mViewPager != null) {
                    if (mTakePictureCount == 0) {
                        mViewPager.setVisibility(View.VISIBLE);
                    } else {
                        mViewPager.setVisibility(View.INVISIBLE);
                    }
                }

                // Skip
                mSkipBtn.setVisibility(View.GONE);

                // Same reset as in Skip, so automatic detection restarts after the side change.
                if (mIsManually == false) {
                    JNISDK_ENHANCE.ResetCapRAM();
                    mIsRunning = false;
                    mIsQRRecog = false;
                    mCanDetection = true;
                    mHasRecogText = false;
                }
            }
        });

        // The icon reflects mIsDuplex as it is when init runs.
        if (mIsDuplex) {
            mDuplexBtn.setImageResource(R.drawable.selector_camera_image_double);
        } else {
            mDuplexBtn.setImageResource(R.drawable.selector_camera_image_single);
        }

        // Change Focus Mode
        mInfoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The focus mode defaults to macro and toggles between auto and macro. Any other
                // stored value leaves both the preference and the icon unchanged.
                mFocusMode = mPreferences.getString("pref_camera_focusmode_key", Parameters.FOCUS_MODE_MACRO);
                if (mFocusMode.equalsIgnoreCase(Parameters.FOCUS_MODE_AUTO)) {
                    mInfoBtn.setImageResource(R.drawable.selector_camera_focus_macro);
                    mPreferences.edit().putString("pref_camera_focusmode_key", Parameters.FOCUS_MODE_MACRO).commit();
                    Toast.makeText(Camera.this, R.string.Tip_camera_marco_on_toast, Toast.LENGTH_SHORT).show();
                } else if (mFocusMode.equalsIgnoreCase(Parameters.FOCUS_MODE_MACRO)) {
                    mInfoBtn.setImageResource(R.drawable.selector_camera_focus_auto);
                    mPreferences.edit().putString("pref_camera_focusmode_key", Parameters.FOCUS_MODE_AUTO).commit();
                    Toast.makeText(Camera.this, R.string.Tip_camera_marco_off_toast, Toast.LENGTH_SHORT).show();
                }

                // The new focus mode reaches the camera only when a picture can be taken. The
                // periodic task is then posted with no delay.
                if (canTakePicture()) {
                    // Get the value of focus mode.
                    mFocusMode = mPreferences.getString("pref_camera_focusmode_key", Parameters.FOCUS_MODE_MACRO);

                    Parameters params = mCameraDevice.getParameters();
                    params.setFocusMode(mFocusMode);
                    mCameraDevice.setParameters(params);

                    mPeriodicEventHandler.postDelayed(doPeriodicTask, 0);
                }
            }
        });
    }
}
