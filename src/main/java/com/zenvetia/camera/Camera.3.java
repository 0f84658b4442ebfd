package com.zenvetia.camera;
import android.app.ProgressDialog;
import android.content.ContentProviderClient;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.viewpager.widget.ViewPager;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.FileManager;
import com.zenvetia.bcr.worldcard.managers.VersionManager;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.outlook365.R;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class Camera extends NoSearchActivity implements View.OnClickListener,
        ShutterButton.OnShutterButtonListener, SurfaceHolder.Callback, SensorEventListener {

    private int mCameraMode;

    private CameraResult mCameraResult;

    private final Handler mHandler;

    public static Handler mCameraHandler;
    public static Handler mAddPageFinishHandler;

    // Set while the activity is paused.
    private boolean mPausing;

    // Whether the camera preview is running.
    private boolean mPreviewing;

    private ContentProviderClient mMediaProviderClient;

    // Set when starting the preview failed.
    private boolean mStartPreviewFail;

    // Is initialize at first time? After once being initialized, mFirstTimeInitialized will be true.
    private boolean mFirstTimeInitialized;

    // Holder of the preview surface
    private SurfaceHolder mSurfaceHolder;

    private android.hardware.Camera.Parameters mParameters;

    // A used class for taking picture.
    private ImageCapture mImageCapture;

    // Time the JPEG picture callback arrived
    private long mJpegPictureCallbackTime;

    // flash, duplex, light toggle button
    private ImageView mFlashBtn;
    private ImageView mLightBtn;
    private ImageView mCutBtn;
    private ImageView mInfoBtn;
    private ImageView mDuplexBtn;

    private ImageView mQRcodeLightBtn;

    private ArrayList<Integer> mDockImageProcessOrder;
    // Whether both card sides are taken
    private boolean mIsDuplex;
    private boolean mIsBackSide;
    // Current focus mode (auto or macro)
    private String mFocusMode;

    // The current focus state.
    private int mFocusState;

    // A dialog box to show PS image and online character recognition processes
    private ProgressDialog mLoadingDialog;

    // Dock status hint
    private LinearLayout mHintLinearLayout;

    private Button mSkipBtn;

    // Dock status hint text
    private TextView mHintTextView;

    private FocusRectangle mFocusRectangle;

    // Tone generator for focus sounds
    private ToneGenerator mFocusToneGenerator;

    // Handler that schedules doPeriodicTask
    private Handler mPeriodicEventHandler;

    private Runnable doPeriodicTask;

    public static SurfaceView mSurfaceView;
    private ComboPreferences mPreferences;
    private int mCameraID;

    // Is the press shutter button take a snapshot identification
    private boolean mIsTakePicture;

    private SensorManager mSensorManager;
    private Sensor mAccelerometer;
    private Sensor mMagnetometer;

    // Focus indicator images
    public static ImageView mDrawOne;
    public static ImageView mDrawTwo;
    public static ImageView mDrawThree;

    // Front and back image names, image count and card ID
    private String[] mCardName;
    // Save the full image name of the path
    private String mCurrentImageName;
    // Storage path of the original image
    private String mStorePath;

    private byte mDefaultLanguage;
    private int mDefaultLanguageName;

    private FrameLayout mFrame;

    private ViewPager mViewPager;

    private int mPictureMode;

    /**
     * These static settings are shared across instances. Both start at 3. The front-side value is
     * copied from mImageProcessSetting before the image preview opens.
     */
    public static int mImageProcessSetting = 3;
    public static int mFrontImageProcessSetting = 3;

    /**
     * True when the phone-kit mode is off.
     */
    private boolean mIsManually;

    /**
     * Card model
     */
    private CardModel mCardModel;

    /**
     * Selected language
     */
    private ArrayList<Integer> mLanguage;
    private ArrayList<Byte> mLanguageOrder;
    private ArrayList<Byte> mCardLanguageOrder;

    public static boolean mIsDock;
    private ArrayList<Integer> mImageRotateAngle;

    // QR-code recognition
    public static boolean mIsQRcode;

    public static boolean mIsTouchFocus;

    // Take photo times
    private int mTakePictureCount;

    /**
     * Triple image counter.
     */
    private int mTripleImageCount;

    /**
     * 1: front
     * 2: back
     */
    private static int mCardSide = 1;

    // Application version
    private int mApVersion;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApVersion = VersionManager.getAppVersion(this.getApplicationContext());
        mCardModel = new CardModel(this.getApplicationContext());
        // Unique ID for each card.
        if (savedInstanceState != null) {
            mTakePictureCount = savedInstanceState.getInt("mTakePictureCount");
            mCardModel.mID = savedInstanceState.getString("mCardModel.mID");
        } else {
            mCardModel.mID = CardModelManager.createUniqueID(10);
        }
        // Obtain the sharedPreferences, see whether user use the duplex.
        mIsDuplex = AppPreferenceManager.getCardSideValue(this.getApplicationContext());
        // Manual mode when the phone-kit mode is off.
        mIsManually = !AppPreferenceManager.getPhonekitModeValue(this);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.camera);
        ViewGroup rootView = (ViewGroup) findViewById(R.id.camera);
        getLayoutInflater().inflate(R.layout.camera_control, rootView);
        mDockImageProcessOrder = new ArrayList<Integer>();
        mCardLanguageOrder = new ArrayList<Byte>();
        mImageRotateAngle = new ArrayList<Integer>();
        mDrawOne = (ImageView) findViewById(R.id.iv_focus_white);
        mDrawTwo = (ImageView) findViewById(R.id.iv_focus_red);
        mDrawThree = (ImageView) findViewById(R.id.iv_focus_green);
        mFrame = (FrameLayout) findViewById(R.id.frame);
        mFrame.setOnTouchListener(new MyTouchListener());
        mHintLinearLayout = (LinearLayout) findViewById(R.id.ll_dock_status);
        mHintTextView = (TextView) findViewById(R.id.tv_dock_status);
        mSkipBtn = (Button) findViewById(R.id.skip_button);

        mFlashBtn = (ImageView) findViewById(R.id.iv_flash);
        mLightBtn = (ImageView) findViewById(R.id.iv_light);
        mCutBtn = (ImageView) findViewById(R.id.iv_cut);
        mInfoBtn = (ImageView) findViewById(R.id.iv_info);
        mDuplexBtn = (ImageView) findViewById(R.id.iv_duplex);
        mQRcodeLightBtn = (ImageView) findViewById(R.id.iv_qrcode_light);

        // An INSERT intent always uses camera mode 3 and builds its own four-entry name array:
        // front file, back file, "1" and the card ID. Any other intent depends on the CameraPref
        // extra.
        if (getIntent() != null && getIntent().getAction() != null
                && getIntent().getAction().equalsIgnoreCase("android.intent.action.INSERT")) {
            // Get selected language ID from application version
            ArrayList<Byte> kernelIDs = CardModelManager.getRecognitionLanguageKernelIDsFromAppVersion(this);
            mCameraMode = 3;
            FileManager.createDirs(this.getApplicationContext());
            mStorePath = FileManager.IMAGES_PATH;
            if (mCardName == null) {
                mCardName = new String[4];
            }
            mCardName[0] = mCardModel.mID + "Front.jpg";
            mCardName[1] = mCardModel.mID + "Back.jpg";
            mCardName[2] = "1";
            mCardName[3] = mCardModel.mID;
            initView();
            mLanguage = CardModelManager.getRecognitionLanguageResIDsFromLanguageKernelIDs(kernelIDs);
            mLanguageOrder = kernelIDs;
            mDefaultLanguage = (byte) AppPreferenceManager.getRecognizeLanguage(this, false);
            mDefaultLanguageName = CardModelManager.getResIDFromKernelID(mDefaultLanguage);
            if (mViewPager != null) {
                mViewPager.setVisibility(View.INVISIBLE);
            }
        } else {
            CameraPref cameraPref = (CameraPref) getIntent().getSerializableExtra("CAMERA_PREF");

            // Read the camera settings passed by the caller.
            if (cameraPref != null) {
                mCameraMode = cameraPref.mType;
                mStorePath = cameraPref.mStorePath;
                mCardName = cameraPref.mImageName;
                mIsBackSide = cameraPref.mIsBackSide;
            }

            // Mode 0 reads the triple image count from the caller's mCardName[2] before the array
            // is replaced. The new array leaves index 2 unset.
            if (mCameraMode == 0) {
                mTripleImageCount = Integer.valueOf(mCardName[2]);
                mCardName = new String[4];
                mCardName[0] = mCardModel.mID + "Front.jpg";
                mCardName[1] = mCardModel.mID + "Back.jpg";
                mCardName[3] = mCardModel.mID;
                initView();
                mLanguage = cameraPref.mLanguage;
                mLanguageOrder = cameraPref.mLanguageOrder;
                mDefaultLanguage = (byte) AppPreferenceManager.getRecognizeLanguage(this, false);
                mDefaultLanguageName = CardModelManager.getResIDFromKernelID(mDefaultLanguage);
            }
        }

        init();

        mSurfaceView = (SurfaceView) findViewById(R.id.camera_preview);

        mPreferences = new ComboPreferences(this);

        CameraSettings.upgradeGlobalPreferences(mPreferences.getGlobal());

        mCameraID = CameraSettings.readPreferredCameraId(mPreferences);

        mPreferences.setLocalId(this, mCameraID);
        CameraSettings.upgradeLocalPreferences(mPreferences.getLocal());

        if (mInfoBtn != null) {
            mFocusMode = mPreferences.getString("pref_camera_focusmode_key", "auto");

            if ("macro".equals(mFocusMode)) {
                mInfoBtn.setImageResource(R.drawable.selector_camera_focus_macro);
            } else {
                mInfoBtn.setImageResource(R.drawable.selector_camera_focus_auto);
            }
        }

        if (mLoadingDialog == null) {
            mLoadingDialog = new ProgressDialog(Camera.this, R.style.transparentDialog);
            mLoadingDialog.setCancelable(false);
        }

        if (mIsTakePicture == true) {
            mIsTakePicture = false;
        }

        // Requires mStorePath and mCardName to be set by one of the branches above. The first
        // image is always saved under the front name.
        mCurrentImageName = mStorePath + mCardName[0];

        // Handles focus and camera mode messages
        mCameraHandler = new Handler() {
            @Override
            public void handleMessage(final Message msg) {
                if (msg.what == R.id.focus_finish) {
                    mFocusState = 0;
                    if (mFocusRectangle != null) {
                        mFocusRectangle.clearFocusPoint();
                    }
                } else if (msg.what == R.id.change_focus_mode) {
                    // Change the focus mode by setting. after calling handler message for change.
                    clearFocusState();
                    doFocus(true);
                } else if (msg.what == R.id.qrcode_mode) {
                    if (mCameraMode == 0) {
                        AppPreferenceManager.getCameraMode(Camera.this);
                    }
                    switchModeInterface(2);
                } else if (msg.what == R.id.camera_mode) {
                    // Mode switches are ignored while the preview is not running.
                    if (mPreviewing == false) {
                        return;
                    }
                    closeQRcodeLight();
                    int cameraMode = 1;
                    // In mode 0 the saved camera mode 1 selects interface 2. Every other case uses
                    // interface 1.
                    if ((mCameraMode == 0)
                            && (AppPreferenceManager.getCameraMode(Camera.this) == 1)) {
                        cameraMode = 2;
                    }
                    switchModeInterface(cameraMode);
                    // The periodic task is scheduled 1.5 s later, and only when neither QR-code
                    // nor dock mode is active.
                    if (!mIsQRcode && !mIsDock) {
                        mPeriodicEventHandler.postDelayed(doPeriodicTask, 1500);
                    }
                } else if (msg.what == R.id.dock_mode) {
                    int cameraMode = 0;
                    if (mCameraMode == 0) {
                        cameraMode = AppPreferenceManager.getCameraMode(Camera.this);
                    }
                    switchModeInterface(cameraMode);
                    // Dock mode resets button rotation and the orientation indicator to 0.
                    setAllBtnRotate(0);
                    setOrientationIndicator(0);
                }
                super.handleMessage(msg);
            }
        };

        // Ensure the device exists then open camera.
        if (!ensureCameraDevice()) {
            Toast.makeText(this, R.string.Tip_failed_to_open_camera, Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // Start the preview on a separate thread.
        Thread startPreviewThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    mStartPreviewFail = false;
                    startPreview();
                } catch (CameraHardwareException e) {
                    // On eng builds the failure is rethrown on the worker thread, which crashes
                    // the app instead of showing the error dialog. Other builds only set the flag
                    // that the main thread checks after join().
                    if ("eng".equals(Build.TYPE)) { // eng means engineer mode
                        throw new RuntimeException(e);
                    } else {
                        mStartPreviewFail = true;
                    }
                }
            }
        });
        startPreviewThread.start();
        SurfaceHolder holder = mSurfaceView.getHolder();
        holder.addCallback(this);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        // join() blocks onCreate until the preview thread ends, so mStartPreviewFail is final by
        // the time it is read below and mParameters is set before the flash and focus checks. If
        // the wait is interrupted, the failure check is skipped.
        try {
            // The main thread will wait until the child thread ends.
            startPreviewThread.join();
            if (mStartPreviewFail) {
                showCameraErrorAndFinish();
                return;
            }
        } catch (InterruptedException ex) {
            // ignore
        }

        mAddPageFinishHandler = new Handler() {
            @Override
            public void handleMessage(final Message msg) {
                if (msg.what == R.id.camera_save_pic_dialog) {
                    jump();
                } else if (msg.what == R.id.image_processing_finish) {
                    Message m = new Message();
                    m.what = R.id.go_to_view_pager;
                    mAddPageFinishHandler.sendMessage(m);
                } else if (msg.what == R.id.go_to_view_pager) {
                    switch (mCameraMode) {
                        case 0:
                            if (mViewPager != null) {
                                int position = mViewPager.getCurrentItem();
                                // Position 0 is treated as 1.
                                position = position == 0 ? 1 : position;
                                if (position == 1) {
                                    mPictureMode = 2;
                                    Bundle args = new Bundle();
                                    args.putString("STORE_PATH", mStorePath);
                                    args.putString("IMAGE_NAME", mCurrentImageName);
                                    args.putString("CARD_ID", mCardName[3]);
                                    args.putByte("CARD_LANGUAGE", mDefaultLanguage);
                                    args.putInt("IMAGE_PROCESS_SETTING", mImageProcessSetting);
                                    args.putInt("COUNT", mTakePictureCount);
                                    args.putBoolean("BACKSIDE", mIsBackSide);
                                    args.putBoolean("INTENT", false);

                                    // The current process setting is copied to the front-side
                                    // setting before the preview opens.
                                    mFrontImageProcessSetting = mImageProcessSetting;
                                    Intent intent = new Intent();
                                    intent.putExtras(args);
                                    intent.setClass(Camera.this, ImagePreview.class);
                                    // Request code 2004 is also used by the INSERT path below, so
                                    // both come back through the same result handling.
                                    startActivityForResult(intent, 2004);
                                }
                            }
                            break;
                        case 1:
                            mPictureMode = 2;
                            if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                                // isDestroyed() only exists from API 17. This check keeps a
                                // showing dialog from being dismissed once the activity has been
                                // destroyed. On older versions it is dismissed without the check.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                    if (!isDestroyed()) {
                                        mLoadingDialog.dismiss();
                                    }
                                } else {
                                    mLoadingDialog.dismiss();
                                }
                            }
                            mCameraResult = new CameraResult(0, 2);
                            finishCamera(0, true, mCameraResult);
                            break;
                        case 2:
                            mPictureMode = 2;
                            mCameraResult = new CameraResult(0, 2);
                            finishCamera(0, true, mCameraResult);
                            break;
                        case 3:
                            // In mode 3, an INSERT intent goes to the image preview with
                            // INTENT=true. Any other intent finishes the camera with the same
                            // result as modes 1 and 2.
                            if (getIntent() != null
                                    && getIntent().getAction() != null
                                    && getIntent()
                                    .getAction()
                                    .equalsIgnoreCase(
                                            "android.intent.action.INSERT")) {
                                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                        if (!isDestroyed()) {
                                            mLoadingDialog.dismiss();
                                        }
                                    } else {
                                        mLoadingDialog.dismiss();
                                    }
                                }
                                Bundle args = new Bundle();
                                args.putString("STORE_PATH", mStorePath);
                                args.putString("IMAGE_NAME", mCurrentImageName);
                                args.putString("CARD_ID", mCardName[3]);
                                args.putByte("CARD_LANGUAGE", mDefaultLanguage);
                                args.putInt("IMAGE_PROCESS_SETTING", mImageProcessSetting);
                                args.putInt("COUNT", mTakePictureCount);
                                args.putBoolean("BACKSIDE", mIsBackSide);
                                args.putBoolean("INTENT", true);

                                Intent i = new Intent();
                                i.putExtras(args);
                                i.setClass(Camera.this, ImagePreview.class);
                                Camera.this.startActivityForResult(i, 2004);
                            } else {
                                mPictureMode = 2;
                                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                        if (!isDestroyed()) {
                                            mLoadingDialog.dismiss();
                                        }
                                    } else {
                                        mLoadingDialog.dismiss();
                                    }
                                }
                                mCameraResult = new CameraResult(0, 2);
                                finishCamera(0, true, mCameraResult);
                            }
                            break;
                    }
                } else if (msg.what == R.id.change_save_image_name) {
                    // mCardSide is static and shared by all instances. Side 1 also advances the
                    // triple image count. Side 2 only switches the target to the back file name.
                    switch (mCardSide) {
                        case 1: {
                            mTripleImageCount++;
                            mCurrentImageName = mStorePath + mCardName[0];
                            break;
                        }
                        case 2: {
                            mCurrentImageName = mStorePath + mCardName[1];
                            break;
                        }
                    }
                }
                super.handleMessage(msg);
            }

        };

        // Show the buttons that fit the camera mode.
        switch (mCameraMode) {
            case 0:
            case 1:
            case 3: {
                mFlashBtn.setVisibility(View.VISIBLE);
                mLightBtn.setVisibility(View.VISIBLE);
                mCutBtn.setVisibility(View.VISIBLE);
                mDuplexBtn.setVisibility(View.GONE);
                mQRcodeLightBtn.setVisibility(View.GONE);
                break;
            }

            case 2: {
                mFlashBtn.setVisibility(View.VISIBLE);
                mLightBtn.setVisibility(View.GONE);
                mCutBtn.setVisibility(View.GONE);
                mDuplexBtn.setVisibility(View.GONE);
                mQRcodeLightBtn.setVisibility(View.GONE);
                break;
            }
        }

        mPictureMode = 2;

        // Create the sensor manager.
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mMagnetometer = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

        // If there is no flashlight, will hide the button
        if (!isSupported(getString(R.string.pref_camera_flashmode_default),
                mParameters.getSupportedFlashModes())) {
            mFlashBtn.setVisibility(View.GONE);
            mQRcodeLightBtn.setVisibility(View.GONE);
        }

        // Show the focus mode button only when both auto and macro focus are supported.
        boolean autoFocus = false;
        boolean macroFocus = false;
        List<String> focusModes = mParameters.getSupportedFocusModes();
        for (String mode : focusModes) {
            if (mode.equals("auto")) {
                autoFocus = true;
            } else if (mode.equals("macro")) {
                macroFocus = true;
            }
        }

        // The focus mode button is shown only when the device reports both "auto" and "macro"
        // focus, because it switches between these two.
        if (!autoFocus || !macroFocus) {
            mInfoBtn.setVisibility(View.GONE);
        } else {
            mInfoBtn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mViewPager != null) {
            // In continuous mode the pager is hidden once a picture has been taken.
            if (mCameraMode == 0 && mTakePictureCount > 0) {
                mViewPager.setVisibility(View.INVISIBLE);
            } else if (mCameraMode == 0) {
                mViewPager.setVisibility(View.VISIBLE);
            }
            mViewPager.requestLayout();
        }

        // While the loading dialog is showing, the preview is stopped, not restarted.
        if (mLoadingDialog.isShowing()) {
            stopPreview();
        } else {
            // A fresh ImageCapture is created on every resume because onPause sets it to null.
            mJpegPictureCallbackTime = 0;
            mImageCapture = new ImageCapture();
            if (!mPreviewing && !mStartPreviewFail) {
                // If the preview cannot restart, mPausing is cleared and onResume returns early.
                // Sensor listeners are then not registered and the focus indicator is not updated.
                if (!restartPreview()) {
                    mPausing = false;
                    return;
                }
            }
            Log.i("CardScanner", "onResume() mSurfaceHolder=" + mSurfaceHolder);
            if (mSurfaceHolder != null) {
                // If first time initialize, then initFirstTime otherwise initSecondTime.
                if (mFirstTimeInitialized || mPausing) {
                    initializeSecondTime();
                } else {
                    initializeFirstTime();
                    Message m = new Message();
                    m.what = R.id.camera_mode;
                    mCameraHandler.sendMessageDelayed(m, 1000);
                }
            }

            Log.i("CardScanner", "onResume() mPausing=" + mPausing);
            Log.i("CardScanner", "onResume() mCameraMode=" + mCameraMode);
            // Return to QR-code mode after a pause.
            if (mPausing
                    && (mCameraMode == 0)
                    && (AppPreferenceManager.getCameraMode(Camera.this) == 2)) {
                mIsQRcode = true;
                Message m = new Message();
                m.what = R.id.qrcode_mode;
                mCameraHandler.sendMessageDelayed(m, 1000);
                mPeriodicEventHandler.postDelayed(doPeriodicTask, 1000);
            }
            // Cleared only after the pause check above has used it.
            mPausing = false;
            keepScreenOnAwhile();
        }

        if (mSensorManager != null) {
            // These listeners are registered on every resume and removed in onPause, so they are
            // only active while the activity is in the foreground.
            mSensorManager.registerListener(this, mAccelerometer,
                    SensorManager.SENSOR_DELAY_UI);
            mSensorManager.registerListener(this, mMagnetometer,
                    SensorManager.SENSOR_DELAY_UI);
        }
        updateFocusIndicator();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read in onCreate.
        outState.putInt("mTakePictureCount", mTakePictureCount);
        outState.putString("mCardModel.mID", mCardModel.mID);
    }

    @Override
    protected void onPause() {
        Log.i("CardScanner", "onPause()");

        mSensorManager.unregisterListener(this);
        mPausing = true;
        mPeriodicEventHandler.removeCallbacks(doPeriodicTask);
        // A failure while stopping the preview is logged so that closeCamera and the other cleanup
        // below still run.
        try {
            stopPreview();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        closeCamera();
        resetScreenOn();
        // The tone generator is released and set to null on every pause. Code that plays focus
        // tones must handle null.
        if (mFocusToneGenerator != null) {
            mFocusToneGenerator.stopTone();
            mFocusToneGenerator.release();
            mFocusToneGenerator = null;
        }
        mImageCapture = null;
        mHandler.removeMessages(3);
        mHandler.removeMessages(2);
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mMediaProviderClient != null) {
            // The provider client is released and set to null, so a later stop does not release it
            // twice.
            mMediaProviderClient.release();
            mMediaProviderClient = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This flag is static and outlives the activity. It is reset here so the next instance
        // does not start with touch focus set.
        mIsTouchFocus = false;
        mLoadingDialog = null;
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
    }
}
