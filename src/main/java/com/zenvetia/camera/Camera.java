/*
 * Runs the card-capture screen. It opens the camera through CameraHolder and starts the preview on
 * a worker thread that onCreate joins. It then switches among three interfaces: single-shot, dock
 * (which watches preview frames and snaps on its own) and QR code (which decodes preview frames).
 * The touch, key, shutter and periodic-focus paths share one focus state machine in mFocusState
 * and mStatus, and AutoFocusCallback either beeps or takes a pending picture. Each JPEG is written
 * to a file, and in dock mode it is also recorded as a batch row; ImagePreview answers through
 * onActivityResult with request code 2004. The session ends in finishCamera, which puts a judge
 * code and, when given, a CameraResult into the result intent.
 */
package com.zenvetia.camera;
import android.app.ProgressDialog;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.ToneGenerator;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.outlook365.R;
import java.util.ArrayList;
import java.util.List;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.MessageQueue;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.Toast;
import com.zenvetia.bcr.worldcard.activities.MainActivity;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.managers.FileManager;
import com.zenvetia.bcr.worldcard.models.batch.BatchModel;
import com.zenvetia.bcr.worldcard.models.batch.ModelInfo;
import com.zenvetia.bcr.worldcard.utilities.DateTimeUtil;
import com.zenvetia.bcr.worldcard.utilities.LogCollector;
import com.zenvetia.bcr.worldcard.utilities.LogUtil;
import com.zenvetia.enhance.JNISDK_ENHANCE;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.view.ViewGroup;
import android.view.WindowManager;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.VersionManager;
import android.content.pm.PackageManager;
import android.hardware.Camera.Parameters;
import android.view.KeyEvent;
import android.util.TypedValue;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.Manifest;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.provider.Settings;
import android.view.Window;
import androidx.core.app.ActivityCompat;
import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.Surface;
import androidx.viewpager.widget.PagerAdapter;
import com.zenvetia.bcr.JNISDK;
import com.zenvetia.bcr.worldcard.activities.CardEditorActivity;
import com.zenvetia.bcr.worldcard.utilities.FileUtil;
import com.zenvetia.bcr.worldcard.utilities.ParserUtil;
import com.zenvetia.bcr.worldcard.utilities.PiWikTraceUtil;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;
import com.zenvetia.ppbasicsupport.PPLog;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import android.graphics.ImageFormat;
import android.graphics.YuvImage;
import com.zenvetia.bcr.worldcard.exchange.VCard_IO;
import com.zenvetia.bcr.worldcard.models.group.GroupModel;
import com.zenvetia.qrcode.JNISDK_QRCODE;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;

@SuppressWarnings("deprecation")
public class Camera extends NoSearchActivity implements View.OnClickListener,
        ShutterButton.OnShutterButtonListener, SurfaceHolder.Callback,
        SensorEventListener {

    /**
     * -1 has every bit set, so setCameraParameters(-1) from startPreview includes the preference
     * bit and runs the full preference update.
     */
    private static final int UPDATE_PARAM_ALL = -1;
    /**
     * Bit value 4. setCameraParameters tests (mask & 4), and setCameraParametersWhenIdle ORs such
     * bits into mUpdateSet until the camera is idle.
     */
    private static final int UPDATE_PARAM_PREFERENCE = 1 << 2;
    /**
     * Same value that initializeScreenBrightness writes as the window brightness when the system
     * is in automatic brightness mode.
     */
    private static final float DEFAULT_CAMERA_BRIGHTNESS = 0.7f;

    /**
     * Values of mFocusState. FOCUSING_SNAP_ON_FINISH marks a shutter press that arrived while
     * focusing, and AutoFocusCallback takes the picture when that focus ends. In both SUCCESS and
     * FAIL, doSnap shoots at once.
     */
    private static final int FOCUS_NOT_STARTED = 0;
    private static final int FOCUSING = 1;
    private final static int FOCUSING_SNAP_ON_FINISH = 2;
    private static final int FOCUS_SUCCESS = 3;
    private static final int FOCUS_FAIL = 4;

    /**
     * Values of mStatus. onSnap sets SNAPSHOT_IN_PROGRESS and ignores further snaps until
     * startPreview or AutoFocusCallback puts it back to IDLE.
     */
    private static final int IDLE = 1;
    private static final int SNAPSHOT_IN_PROGRESS = 2;

    /**
     * Picture-size bounds for getOptimalPictureSize. Sizes must exceed MIN_PIXELS (1440 x 880 =
     * 1,267,200), and 16:9 candidates must also stay under MAX_PIXELS (2048 x 1536 = 3,145,728).
     * The winner is the size nearest STANDARD_PIXELS (1600 x 1200 = 1,920,000), and an exact 1600
     * x 1200 size is taken at once.
     */
    private static final int MIN_WIDTH = 1440;
    private static final int MIN_HEIGHT = 880;

    private static final int STANDARD_WIDTH = 1600;
    private static final int STANDARD_HEIGHT = 1200;

    private static final long MIN_PIXELS = MIN_WIDTH * MIN_HEIGHT;
    private static final long STANDARD_PIXELS = STANDARD_WIDTH * STANDARD_HEIGHT;
    private static final long MAX_PIXELS = 2048 * 1536;

    /**
     * Number of default-point focus tries without a QR mark before the dock scanner gives up. At
     * that point doAction shows the warning dialog and PreviewCallback saves one frame as
     * QRCode.jpg.
     */
    private static final int MAX_QRCODE_NUM = 10;

    /**
     * Message codes for MainHandler. FIRST_TIME_INIT runs initializeFirstTime, CLEAR_SCREEN_DELAY
     * drops the keep-screen-on flag, RESTART_PREVIEW restarts the preview after a capture, and
     * SET_CAMERA_PARAMETERS_WHEN_IDLE retries a deferred parameter update.
     */
    private static final int FIRST_TIME_INIT = 2;

    private static final int CLEAR_SCREEN_DELAY = 4;
    /**
     * 2 * 60 * 1000 = 120,000 ms, the time keepScreenOnAwhile keeps the screen on after the last
     * user interaction.
     */
    private static final int SCREEN_DELAY = 2 * 60 * 1000;

    private final int MAX_MOVE_DISTANCE = 10;

    private static final int RESTART_PREVIEW = 3;

    /**
     * Volume passed to ToneGenerator for the focus beep, on its 0 to 100 scale.
     */
    private static final int FOCUS_BEEP_VOLUME = 60;

    private static final int SET_CAMERA_PARAMETERS_WHEN_IDLE = 5;

    /**
     * Request code for the camera and storage permission prompt; onRequestPermissionsResult reacts
     * only to this code.
     */
    private static final int REQUEST_CAMERA_CODE = 12345;

    private static final int DO_CAPTURE_TIME = 500;

    /**
     * Image-processing codes as the light and cut buttons in init combine them: 0 none, 1 clip, 2
     * light, 3 light and clip. mImageProcessSetting is the current choice.
     * mFrontImageProcessSetting keeps the setting used for the front side, so RecognizeCardTask
     * and the batch rows can still use it after the back is taken.
     */
    public static int mFrontImageProcessSetting = 3;
    public static int mImageProcessSetting = 3;

    /**
     * Static, so the static setFocusRect can reach the preview surface; each onCreate replaces
     * these views with the new screen's ones.
     */
    public static SurfaceView mSurfaceView;
    public static ImageView mDrawOne;
    public static ImageView mDrawTwo;
    public static ImageView mDrawThree;

    /**
     * Written by MyTouchListener: the last touch point as (x, y), and a 100 x 100 box offset from
     * it, stored as left, top, width, height.
     */
    public static int[] mStaticTouchFrame = new int[2];
    public static int[] mStaticTouchFocusView = new int[4];

    /**
     * mCameraHandler takes the mode and focus messages: focus_finish, change_focus_mode,
     * qrcode_mode, camera_mode and dock_mode. mAddPageFinishHandler drives the steps after a
     * picture is saved, ending at go_to_view_pager. onCreate creates both.
     */
    public static Handler mCameraHandler;
    public static Handler mAddPageFinishHandler;

    /**
     * mMediaServerDied is set by ErrorCallback. mIsDock and mIsQRcode name the active interface
     * chosen by switchModeInterface. mIsTouchFocus makes the next shutter focus event snap at
     * once. mIsShowDialog makes PreviewCallback skip dock frames.
     */
    public static boolean mMediaServerDied;
    public static boolean mIsDock;
    public static boolean mIsQRcode;
    public static boolean mIsTouchFocus;
    public static boolean mIsShowDialog;

    /**
     * Touch tracking for the mode pager: the down X, the last move X and their difference.
     * initView uses them to tell a tap from a swipe.
     */
    private float mDownX, mMoveX;
    private float mTotalOffset;

    /**
     * Values of mCameraMode, taken from the caller's CameraPref. onCreate also uses the literal 3
     * when the screen is started with an INSERT action.
     */
    private final int DOCK_MODE = 0;
    private final int CAMERA_MODE = 1;
    private final int QRCODE_MODE = 2;

    /**
     * Values of mPictureMode. onSensorChanged follows device tilt only when the mode is
     * PICTURE_ORIENTATION or the dock interface is active.
     */
    private final int PICTURE_PORTRAIT = 1;
    private final int PICTURE_ORIENTATION = 2;

    /**
     * Filled by setCameraParameters during startPreview. onCreate, onSensorChanged and
     * setFlashMode read it, so each of them needs the preview to have been started first.
     */
    private android.hardware.Camera.Parameters mParameters;

    private ShutterButton mShutterButton;

    private SurfaceHolder mSurfaceHolder = null;
    private ContentResolver mContentResolver;
    private ComboPreferences mPreferences;

    private android.hardware.Camera mCameraDevice;
    private ContentProviderClient mMediaProviderClient;

    /**
     * Callbacks handed to the camera device. ImageCapture.capture creates a new
     * JpegPictureCallback for each takePicture call.
     */
    private final PreviewCallback mPreviewCallback = new PreviewCallback();
    private final ShutterCallback mShutterCallback = new ShutterCallback();
    private final AutoFocusCallback mAutoFocusCallback = new AutoFocusCallback();
    private final ErrorCallback mErrorCallback = new ErrorCallback();
    private final Handler mHandler = new MainHandler();
    private ViewPager mViewPager;

    /**
     * Accelerometer and magnetometer readings that onSensorChanged combines into the device pitch.
     * onResume registers the listeners and onPause removes them.
     */
    private SensorManager mSensorManager;
    private Sensor mAccelerometer;
    private Sensor mMagnetometer;
    private float[] mGravity;
    private float[] mGeomagnetic;

    private CameraLanguageAdapter mCameraLanguageAdapter;
    /**
     * Kernel language id used for the next recognition, and the string resource that names it in
     * the language bar. mLanguageOrder holds the ids in the same order as the resource ids in
     * mLanguage, so one list position maps to both.
     */
    private byte mDefaultLanguage;
    private int mDefaultLanguageName;
    private ArrayList<Byte> mLanguageOrder;

    private ArrayList<String> mTitleList;
    private PagerTabStrip mPagerTitleStrip;
    private CardModel mCardModel;
    private ArrayList<Integer> mLanguage;
    /**
     * Per-picture history: JpegPictureCallback appends to these lists and a retake trims them.
     * They hold the language and processing code used for each picture, plus the rotation angles
     * reported by ImagePreview, and reach the caller in CameraResult.
     */
    private ArrayList<Byte> mCardLanguageOrder;
    private ArrayList<Integer> mDockImageProcessOrder;
    private FrameLayout mFrame;
    private ToneGenerator mFocusToneGenerator;
    private ImageEditTask.IPType mIPType;
    private PopupWindow mLanguagePopWindow;
    private View mLanguagePopWindow_layout;
    private ListView mLanguagePopWindowListView;
    private TextView mTextViewLanguage;
    private LinearLayout mLinearLayoutLanguage;
    /**
     * Index 0 is the front file name, 1 the back file name, 2 a count string read as
     * mTripleImageCount in dock mode, and 3 the card id. mCurrentImageName is mStorePath plus
     * entry 0 or 1.
     */
    private String[] mCardName;
    private String mCurrentImageName;
    private int[] mTouch;
    /**
     * Timestamps in ms. They are used only to compute the shutter lag, the autofocus time and the
     * delay before the preview restarts after a JPEG.
     */
    private long mFocusStartTime;
    private long mFocusCallbackTime;
    private long mCaptureStartTime;
    private long mShutterCallbackTime;
    private long mJpegPictureCallbackTime;
    public long mJpegCallbackFinishTime;
    public long mPictureDisplayedToJpegCallbackTime;
    public long mShutterToPictureDisplayedTime;
    public long mShutterLag;
    private long mRawPictureCallbackTime;
    private long mPostViewPictureCallbackTime;
    public long mAutoFocusTime;
    public boolean mIsViewPageAddPage = false;

    private LinearLayout mPicCountLinearLayout;
    private TextView mPicCountTextView;
    private LinearLayout mHintLinearLayout;
    private TextView mHintTextView;

    private SideRectangle mSideRectangle;
    private FocusRectangle mFocusRectangle;
    private RotateImageView mCancelButton;
    private RotateImageView mCancelQRcodeButton;

    /**
     * Rotation handed to ImageManager.addImage when a single-shot picture is saved.
     * onSensorChanged sets it to 0 or 90 by tilt, and JpegPictureCallback turns it into degrees
     * relative to the sensor.
     */
    public int mPicRotate = 0;
    private ImageView mCutBtn;
    private ImageView mFlashBtn;
    private ImageView mLightBtn;
    private ImageView mQRcodeLightBtn;
    private ImageView mDuplexBtn;
    private ImageView mInfoBtn;
    private Button mSkipBtn;
	/**
	 * UI orientation chosen by onSensorChanged, 0 or 90. It selects the portrait or the landscape
	 * card outline.
	 */
	private int mOrientation = -1;
	private String mSceneMode;
 
    /**
     * Set once initializeFirstTime has bound the control views. Later surface or resume events
     * then take the lighter initializeSecondTime path.
     */
    private boolean mFirstTimeInitialized;
    private int mStatus = IDLE;

    /**
     * Written by the preview thread in onCreate and read after the join. A true value ends the
     * activity, and onResume does not restart the preview while it is set.
     */
    private boolean mStartPreviewFail = false;

    private ImageCapture mImageCapture = null;

    private int mFocusState = FOCUS_NOT_STARTED;

    private ProgressDialog mLoadingDialog = null;

    private int mCameraMode;
    private int mPictureMode;

    private boolean mIsTakePicture = false;
    /**
     * Number of cards taken in this session. It counts fronts only, so a duplex card counts once;
     * onSaveInstanceState saves it.
     */
    private int mTakePictureCount = 0;

    /**
     * Set to 1 by transCoordinate and cleared by setPreviewFocusAreaDetect, so metering and focus
     * areas are applied only for a fresh touch.
     */
    private int mCheckTouchAres = 0;

    private int mCameraID;
    private String mStorePath = "";
    private String mFocusMode;

    /**
     * mHasFlash is the photo flash toggle; mHasQRcodeFlash is the torch used while scanning QR
     * codes.
     */
    private boolean mHasFlash = false;
    private boolean mHasQRcodeFlash = false;
    /**
     * The light and cut toggles combine into mImageProcessSetting. mIsDuplex asks for the front
     * and back of each card, and mIsBackSide tells whether the next picture is a back.
     */
    private boolean mIsLight = false;
    private boolean mIsCut = false;
    private boolean mIsDuplex = false;
    private boolean mIsBackSide = false;

    /**
     * True while a dock stability task runs. Together with mIsQRRecog it keeps PreviewCallback
     * from starting a second QRCodeRecognizeTask.
     */
    private boolean mIsRunning = false;
    /**
     * mPreviewing tracks whether the device preview is running. mPausing is set in onPause and
     * cleared in onResume, and in between it blocks snaps and late JPEG handling.
     */
    private boolean mPreviewing;
    private boolean mPausing;

    /**
     * Parameter-update bits waiting for the camera to become idle; see
     * setCameraParametersWhenIdle.
     */
    private int mUpdateSet;
    private int mOrientationAngle = 0;

    private int mApVersion;

    private ArrayList<Integer> mImageRotateAngle;
    private CameraResult mCameraResult;

    /**
     * Copy of the latest preview frame handed to QRCodeRecognizeTask; mPreviewSize gives its width
     * and height for decoding.
     */
    private byte[] mYUVData = null;
    private boolean mIsQRRecog = false;
    private android.hardware.Camera.Size mPreviewSize = null;

    /**
     * mTripleImageCount counts front sides. mIsManually means the user presses the shutter instead
     * of the scanner snapping. mIsNextCard is set when ImagePreview asks for another card.
     * mIsRecognizing blocks a second RecognizeCardTask. mIsCanTakeCardImage lets
     * updateFocusIndicator snap after a successful focus. mCanDetection lets scanner results reach
     * doAction.
     */
    private int mTripleImageCount = 0;
    private boolean mIsManually = false;
    private boolean mIsNextCard = false;
    private boolean mIsRecognizing = false;
    private boolean mIsCanTakeCardImage = false;
    private boolean mCanDetection = false;

    /**
     * mIsAutoSnap makes AutoFocusCallback take the picture. mCanDetectQRCode is cleared by
     * onSensorChanged while the phone lies flat. mIsSafeTakePicture is cleared by capture and set
     * again when the JPEG callback ends, so a new takePicture waits for the earlier callback.
     * mIsFocusFail records a stable card seen after a failed focus. mIsFirst stays true until the
     * first QR mark is found.
     */
    private Handler mPeriodicEventHandler = new Handler();
    private boolean mIsAutoSnap = false;
    private boolean mCanDetectQRCode = false;
    private boolean mIsSafeTakePicture = true;
    private boolean mIsFocusFail = false;
    private boolean mIsFirst = true;
    private int mNoQRCodeCount = 0;
    private boolean mHasRecogText = false;

    /**
     * Screen point where dock and QR scanning focus first. Its y may come from the saved
     * pref_camera_focus_position_key.
     */
    private Point mFirstFocusPoint = new Point(-1, -1);
    private Handler mTipsHandler = new Handler();

    public static Rect mPreviewFrameRect;

    /**
     * 1 while the front is expected and 2 while the back of a duplex card is pending. Being
     * static, it is shared by every instance of this screen.
     */
    private static int mCardSide = 1;
    
    /**
     * Created in onCreate when permissions are requested. onRequestPermissionsResult executes it
     * on a grant, and its onPostExecute recreates the activity. While it is non-null, onResume
     * does not start the preview.
     */
    private AsyncTask<Void, Void, Void>  mRestartTask = null;

    // Keeps focusing periodically while docked before the first capture, or in QR code mode.
    private Runnable doPeriodicTask = new Runnable() {
        @Override
        public void run() {
            if (mIsDock && mIsFirst || mIsQRcode) {
                autoFocus();
            }
        }
    };
    /**
     * Set on ACTION_MOVE in the pager touch listener; a release counts as a tap only when it is
     * false.
     */
    private boolean mIsMove = false;

    /**
     * Moves a focus marker through its left and top margins, clamped so the whole marker stays
     * inside mSurfaceView. For example, with a 1080 px wide surface and a 200 px marker, aPosX 950
     * becomes 880 and -20 becomes 0. The marker must use FrameLayout.LayoutParams and mSurfaceView
     * must be set.
     */
    public static void setFocusRect(ImageView aFocusRect, int aPosX, int aPosY) {
		FrameLayout.LayoutParams focus_params = (FrameLayout.LayoutParams) aFocusRect
				.getLayoutParams();
		if (aPosX < 0) {
			aPosX = 0;
		} else if (aFocusRect.getWidth() + aPosX > mSurfaceView.getWidth()) {
			aPosX = mSurfaceView.getWidth() - aFocusRect.getWidth();
		}
		if (aPosY < 0) {
			aPosY = 0;
		} else if (aFocusRect.getHeight() + aPosY > mSurfaceView.getHeight()) {
			aPosY = mSurfaceView.getHeight() - aFocusRect.getHeight();
		}
		focus_params.leftMargin = aPosX;
		focus_params.topMargin = aPosY;
		aFocusRect.setLayoutParams(focus_params);
		aFocusRect.setVisibility(View.VISIBLE);
	}

	/**
	 * Recomputes button visibility, button rotation and the card outline on every sensor event.
	 * The device pitch comes from getOrientation once both a gravity and a magnetic reading exist;
	 * until then yAngle is the raw second sensor value.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		float xAngle = event.values[0];
		float yAngle = event.values[1];
		float zAngle = event.values[2];

		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			mGravity = event.values;
		}
		if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
			mGeomagnetic = event.values;
		}

		if(mGravity != null && mGeomagnetic != null){
			float R[] = new float[9];
			float storeMat[] = new float[9];
			if(SensorManager.getRotationMatrix(R, storeMat, mGravity, mGeomagnetic)){
				float orientation[]=new float[3];
				SensorManager.getOrientation(R, orientation);
				// orientation[1] is the pitch in radians. It replaces the raw reading only when
				// getRotationMatrix succeeds.
				yAngle = orientation[1];
			}
		}
		
		// Button set per mode. Mode 3 follows the single-shot and dock rules, and QRCODE_MODE
		// shows only the flash.
		switch (mCameraMode) {
		case DOCK_MODE:
		case CAMERA_MODE:
		case 3:
			if (mIsQRcode) {
				mFlashBtn.setVisibility(View.GONE);
				mLightBtn.setVisibility(View.GONE);
				mCutBtn.setVisibility(View.GONE);
				mDuplexBtn.setVisibility(View.GONE);
				mQRcodeLightBtn.setVisibility(View.VISIBLE);
			} else {
				if (mIsDock) {
					mFlashBtn.setVisibility(View.VISIBLE);
					mLightBtn.setVisibility(View.VISIBLE);
					mCutBtn.setVisibility(View.VISIBLE);
					mDuplexBtn.setVisibility(View.VISIBLE);
					mQRcodeLightBtn.setVisibility(View.GONE);
				} else {
					mFlashBtn.setVisibility(View.VISIBLE);
					mLightBtn.setVisibility(View.VISIBLE);
					mCutBtn.setVisibility(View.VISIBLE);
					mDuplexBtn.setVisibility(View.GONE);
					mQRcodeLightBtn.setVisibility(View.GONE);
				}
			}
			break;
		case QRCODE_MODE:
			mFlashBtn.setVisibility(View.VISIBLE);
			mLightBtn.setVisibility(View.GONE);
			mCutBtn.setVisibility(View.GONE);
			mDuplexBtn.setVisibility(View.GONE);
			mQRcodeLightBtn.setVisibility(View.GONE);
			break;
		}

		// Runs after the switch, so a camera without the default flash mode hides both flash
		// buttons whatever the mode chose; mParameters must already be set.
		if (!isSupported(getString(R.string.pref_camera_flashmode_default),
				mParameters.getSupportedFlashModes())) {
			mFlashBtn.setVisibility(View.GONE);
			mQRcodeLightBtn.setVisibility(View.GONE);
		}

		// A pitch within ±0.6 rad (about ±34 degrees) counts as lying flat. Flat and not docked,
		// the buttons turn 90 degrees and mPicRotate is 0. Docked and flat, they are set to 0 and
		// mPicRotate is 90. Docked and upright, only the detection flag changes. Dock QR detection
		// is allowed only while the phone is not flat.
		if (mPictureMode == PICTURE_ORIENTATION || mIsDock) {
			if (yAngle > -0.6
					&& yAngle < 0.6) {
				if (!mIsDock) {
					setAllBtnRotate(90);
					setOrientationIndicator(-90);
					mOrientation = 90;
					mPicRotate = 0;
				} else {
					setAllBtnRotate(0);
					setOrientationIndicator(0);
					mOrientation = 0;
					mPicRotate = 90;
				} 
				mCanDetectQRCode = false;
			} else {
				if(!mIsDock){
					setAllBtnRotate(0);
					setOrientationIndicator(0);
					mOrientation = 0;
					mPicRotate = 90;
				} 
				mCanDetectQRCode = true;
			}
		} else {
			// Outside orientation tracking the layout is fixed upright.
			setAllBtnRotate(0);
			setOrientationIndicator(0);
			mOrientation = 0;
			mPicRotate = 90;
		}
		updateSideIndicator();
	}

    /**
     * A null list counts as unsupported.
     */
    private boolean isSupported(String value, List<String> supported) {
		return supported == null ? false : supported.indexOf(value) >= 0;
	}
	
	/**
	 * Rotates the icon-only controls, the side outline and the counter, and remembers the angle in
	 * mOrientationAngle. The shutter, done and QR cancel buttons are RotateImageViews turned
	 * separately by setOrientationIndicator.
	 */
	private void setAllBtnRotate(int aAngle){
		mFlashBtn.setRotation(aAngle);
        mLightBtn.setRotation(aAngle);
        mCutBtn.setRotation(aAngle);
        mInfoBtn.setRotation(aAngle);
        mQRcodeLightBtn.setRotation(aAngle);
		
		if (mSideRectangle != null) {
            mSideRectangle.setRotation(aAngle);
        }

		if (mPicCountTextView != null) {
            mPicCountTextView.setRotation(aAngle);
        }
        mOrientationAngle = aAngle;
	}

    /**
     * Turns the three RotateImageView controls. onSensorChanged passes -90 here while it turns the
     * other buttons by 90, so the two calls turn in opposite directions.
     */
    private void setOrientationIndicator(int degree) {
    	RotateImageView shutterButton = (RotateImageView) findViewById(R.id.shutter_button);
    	shutterButton.setDegree(degree);
        
    	RotateImageView btnDone = (RotateImageView) findViewById(R.id.btn_camera_done);
    	btnDone.setDegree(degree);
    	
    	RotateImageView btnQRCANCEL = (RotateImageView) findViewById(R.id.btn_camera_qr_cancel);
    	btnQRCANCEL.setDegree(degree);
    }

    /**
     * Resizes and redraws the card outline for the current side and orientation. The outline is
     * shown in dock mode outside QR scanning and in mode 3, and hidden otherwise. Does nothing
     * before initializeFirstTime binds mSideRectangle.
     */
    public void updateSideIndicator() {
        if(mSideRectangle == null) {
            return;
        }

        mSideRectangle.setLayoutParams(setPreviewCardImage());
        mSideRectangle.setDrawable(getCardSideResourceID());
        switch(mCameraMode) {
        case DOCK_MODE:
            if(!mIsQRcode) {
                mSideRectangle.setVisibility(View.VISIBLE);
            } else {
                mSideRectangle.setVisibility(View.GONE);
            }
            break;
        case 3:
            mSideRectangle.setVisibility(View.VISIBLE);
            break;
        default:
            mSideRectangle.setVisibility(View.GONE);
        }
    }

    /**
     * The outline size is dock_w x dock_h, swapped when the UI is turned 90 degrees outside dock
     * mode, and centred in the frame.
     */
    private FrameLayout.LayoutParams setPreviewCardImage() {
        FrameLayout.LayoutParams lp = null;

        if (mIsDock) {
            lp = new FrameLayout.LayoutParams((int) getResources().getDimension(
                    R.dimen.dock_w), (int) getResources().getDimension(
                    R.dimen.dock_h));
        } else {
            switch (mOrientation) {
            case 0:
            case 180:
                lp = new FrameLayout.LayoutParams((int) getResources().getDimension(
                        R.dimen.dock_w), (int) getResources().getDimension(
                        R.dimen.dock_h));
                break;
            default:
                lp = new FrameLayout.LayoutParams((int) getResources().getDimension(
                        R.dimen.dock_h), (int) getResources().getDimension(
                        R.dimen.dock_w));
                break;
            }
        }
        lp.gravity = Gravity.CENTER;

        return lp;

    }

    /**
     * Picks the outline drawable. Portrait shapes are used in dock mode or at 0 or 180 degrees,
     * landscape shapes otherwise, and mIsBackSide chooses the front or back variant of each.
     */
    private int getCardSideResourceID(){
        if(mIsDock){
            if(mIsBackSide){
                return R.drawable.card_port_back_side;
            }else{
                return R.drawable.card_port_front_side;
            }
        }else{
            switch (mOrientation) {
            case 0:
            case 180:
                if(mIsBackSide){
                    return R.drawable.card_port_back_side;
                }else{
                    return R.drawable.card_port_front_side;
                }
            default:
                if(mIsBackSide){
                    return R.drawable.card_land_back_side;
                }else{
                    return R.drawable.card_land_front_side;
                }
            }
            
        }
    }

    /**
     * Records the shutter lag as the time from onSnap to the shutter event, and resets the focus
     * state so the indicator clears while the picture is processed.
     */
    private final class ShutterCallback implements
            android.hardware.Camera.ShutterCallback {
        @Override
        public void onShutter() {
            mShutterCallbackTime = System.currentTimeMillis();
            mShutterLag = mShutterCallbackTime - mCaptureStartTime;

            clearFocusState();
        }
    }

    /**
     * Static nested class, so it can only write the static mMediaServerDied flag.
     */
    private static final class ErrorCallback implements
            android.hardware.Camera.ErrorCallback {
        @Override
        public void onError(int error, android.hardware.Camera camera) {
            if (error == android.hardware.Camera.CAMERA_ERROR_SERVER_DIED) {
                // The mediaserver is dead; remember it so the camera can be recovered.
                mMediaServerDied = true;
            }
        }
    }

    public Camera() {
        
    }

	/**
	 * Binds the control views and their listeners once the surface exists; later calls return at
	 * once. It runs from MainHandler's FIRST_TIME_INIT or from onResume, and each caller follows
	 * it with a delayed camera_mode message that picks the first interface.
	 */
	private void initializeFirstTime()
	{
		if (mFirstTimeInitialized)
		{
			return;
		}

		keepMediaProviderInstance();
		mContentResolver = getContentResolver();
		// Initialize shutter button.
		mShutterButton = (ShutterButton) findViewById(R.id.shutter_button);
		mShutterButton.setOnShutterButtonListener(this);
		mSideRectangle = (SideRectangle) findViewById(R.id.side_rectangle);
		mLinearLayoutLanguage = (LinearLayout) findViewById(com.zenvetia.fileexplorer.R.id.linearLayout_language);
		mTextViewLanguage = (TextView) findViewById(R.id.textView_language);
		mPicCountTextView = (TextView) findViewById(R.id.textview_pic_count);
		mPicCountTextView.setText(String.valueOf(mTakePictureCount));
		mPicCountLinearLayout = (LinearLayout) findViewById(R.id.linearLayout_pic_count);
		mCancelButton = (RotateImageView) findViewById(R.id.btn_camera_done);
		mCancelQRcodeButton = (RotateImageView) findViewById(R.id.btn_camera_qr_cancel);


		// Toggles the language popup on touch-down and keeps the pressed look until the finger
		// lifts. Returning false lets the layout's normal touch handling go on.
		mLinearLayoutLanguage.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (mLinearLayoutLanguage.getVisibility() == View.VISIBLE)
				{
					if (event.getAction() == MotionEvent.ACTION_DOWN)
					{
						if (mLanguagePopWindow != null)
						{
							if (!mLanguagePopWindow.isShowing())
							{
								int xOffset;
								int yOffset;
								// The popup opens above the language bar. yOffset is the list
								// height plus half of camera_lang_nav_up_height plus the bar
								// height; for example, 5 items of 48 px, a 20 px nav height and a
								// 60 px bar give 240 + 10 + 60 = 310, passed as -310.
								int iconHeight = (int) getResources().getDimension(R.dimen.camera_lang_item_minHeight) * mLanguagePopWindowListView.getCount();
								int iconOffset = (int) getResources().getDimension(R.dimen.camera_lang_nav_up_height) / 2;
								int popupOffset = v.getHeight();
								xOffset = (int) getResources().getDimension(R.dimen.camera_lang_window_margin_left);
								yOffset = (iconHeight + iconOffset) + popupOffset;
								int height = getWindowManager().getDefaultDisplay().getHeight();
								// A list taller than the display is shifted by the display height
								if (iconHeight > height)
								{
									yOffset = iconOffset + popupOffset + height;
								}
								mLanguagePopWindow.showAsDropDown(mLinearLayoutLanguage, -xOffset, -yOffset);
							}
							else
								mLanguagePopWindow.dismiss();
						}

						mTextViewLanguage.setPressed(true);
					}
					else
					{
						mTextViewLanguage.setPressed(false);
					}
				}
				return false;
			}
		});
		// Dock mode, and mode 3 started with an INSERT action, show the language bar with the
		// default language. Mode 3 also shows the side outline and starts with the cancel icon.
		if (mCameraMode == DOCK_MODE)
		{
			mTextViewLanguage.setText(getString(mDefaultLanguageName));
			mLinearLayoutLanguage.setVisibility(View.VISIBLE);

			mCancelButton.setVisibility(View.VISIBLE);
		}
		else if (mCameraMode == 3)
		{
			if (getIntent() != null && getIntent().getAction() != null && getIntent().getAction().equalsIgnoreCase("android.intent.action.INSERT"))
			{
				mTextViewLanguage.setText(getString(mDefaultLanguageName));
				mLinearLayoutLanguage.setVisibility(View.VISIBLE);
			}
			else
			{
				mLinearLayoutLanguage.setVisibility(View.GONE);
			}
			mSideRectangle.setVisibility(View.VISIBLE);
			mCancelButton.setVisibility(View.VISIBLE);
			mCancelButton.setImageResource(R.drawable.selector_camera_control_cancel);
		}
		mPictureMode = 2;
		if (mCancelButton != null)
		{
			// Docked, with a front taken and its back pending, the single card goes to
			// RecognizeCardTask; otherwise the dock result (code 2) is returned. Outside dock, one
			// picture that is not a follow-up card is recognized directly. With more pictures the
			// result is returned, after adding a front-only batch row when a back was pending.
			// With no picture it cancels with judge code 2. The dock path and the non-dock path
			// with pictures send the update broadcast with batch_recognize.
			mCancelButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View aView)
				{
					if (mIsDock)
					{
						if (mTakePictureCount == 1 && mCardSide == 2 )
						{
							// Keeps a second tap from starting another RecognizeCardTask; the task
							// clears the flag when it ends.
							if(mIsRecognizing == false){
								mIsRecognizing = true;
								saveHasTokenPic();
							}
						}
						else
						{
							mIsDock = false;
							mIsQRcode = false;
							mCameraResult = new CameraResult(2,
									2, mDockImageProcessOrder,
									mCardLanguageOrder,
									mTripleImageCount, mImageRotateAngle);
							finishCamera(0,true,mCameraResult);
						}
						Intent intent = new Intent();
						intent.setAction("com.zenvetia.update");
						intent.putExtra("batch_recognize", true);
						sendBroadcast(intent);
					}
					else
					{
						if (mTakePictureCount > 0)
						{
							mCameraResult = new CameraResult(0, 2, mDockImageProcessOrder,
									mCardLanguageOrder, mTripleImageCount, mImageRotateAngle);
							if (mTakePictureCount == 1 && !mIsNextCard)
							{
								saveHasTokenPic();
							}
							else
							{
								// The back is still expected, so the front alone is stored as a
								// batch row with card side 0, the front processing setting and the
								// front language.
								if(mIsBackSide)
								{
									BatchModel model = new BatchModel();
									model.mCardID = mCardModel.mID;
									model.mGroupID = MainActivity.mGroupID;
									model.mStatus = 0;
									model.mImageSource = 0;
									model.mTransLang = AppPreferenceManager.getInstance().getExportLang(Camera.this);
									ModelInfo info = new ModelInfo();
									info.mAngle = 0;
									info.mZoomSize = 1;
									info.mImageProcessType = Camera.mFrontImageProcessSetting;
									info.mCardSide = 0;
									info.mRecogLang = (byte)(AppPreferenceManager.getInstance().getRecognizeLanguage(Camera.this, false));
									model.mInfos.add(info);
									DBManager.mBatch.insertBatchCard(model);
								}
								finishCamera(0,true,mCameraResult);
							}
							Intent intent = new Intent();
							intent.setAction("com.zenvetia.update");
							intent.putExtra("batch_recognize", true);
							sendBroadcast(intent);
						}
						else
						{
							finishCamera(2,false,null);
						}
					}
				}
			});
		}
		if(mCancelQRcodeButton != null)
		{
			// QR cancel leaves QR mode and returns judge code 2 without a result.
			mCancelQRcodeButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View aView)
				{
					mIsQRcode = false;
					finishCamera(2,false,null);
				}

			});
		}

		mFocusRectangle = (FocusRectangle) findViewById(R.id.focus_rectangle);
		// Sizes the focus rectangle to the surface, or to the centred QR square, before it is
		// first shown.
		updateFocusIndicator();

		initializeScreenBrightness();
		initializeFocusTone();

		mFirstTimeInitialized = true;
		addIdleHandler();
	}
	/**
	 * Queues the ImageManager folder step to run once the main thread's message queue is idle, so
	 * it comes after the pending UI work. Returning false from queueIdle removes the handler after
	 * one run.
	 */
	private void addIdleHandler()
	{
		MessageQueue mq = Looper.myQueue();
		mq.addIdleHandler(new MessageQueue.IdleHandler()
		{
			@Override
			public boolean queueIdle()
			{	//make OSX-compatible folder names
				ImageManager.ensureOSXCompatibleFolder();
				return false; // one time only
			}
		});
	}
	/**
	 * Acts on a dock scanner code from JNISDK_ENHANCE.ImgStableQR_YUV. 1 starts an automatic
	 * capture; 0 refreshes the insert hint once text was seen; 2 retries focus lower on the screen
	 * until MAX_QRCODE_NUM tries; 3 records where the QR mark was found; -1 reports a memory
	 * error. For -1000, JNISDK_ENHANCE.CreateCaptram is called first. mIsRunning is cleared at the
	 * end so the next preview frame may start a task.
	 */
	private void doAction(int aReturnCode)
	{
		if(aReturnCode == -1000)
		{
			JNISDK_ENHANCE.CreateCaptram();
		}
		Log.d("ZenveTia", "doAction aReturnCode = " + aReturnCode);
		Log.d("ZenveTia", "doAction mFocusState = " + mFocusState);
		// The skip button is shown only while a duplex dock card waits for its back.
		mSkipBtn.setVisibility(View.GONE);
		if(mIsDock)
		{
			if(mIsDuplex)
			{
				if(mCardSide == 2 )
				{
					mSkipBtn.setVisibility(View.VISIBLE);
				}
			}
		}

		if (aReturnCode == 1)
		{
			if(mHintTextView != null)
			{
				mHintTextView.setText(R.string.Tip_dock_hint_capture);
			}
			mCanDetection = false;
			mIsCanTakeCardImage = true;
			mHasRecogText = false;
			mIsAutoSnap = true;
			mFocusState = FOCUS_NOT_STARTED;
			// After a failed focus the card is shot at once, without another focus pass. Otherwise
			// autoFocus runs, and AutoFocusCallback takes the picture because mIsAutoSnap is set.
			if(mIsFocusFail)
			{
				mIsAutoSnap = false;
				if(mImageCapture != null)
					mImageCapture.onSnap();
			}
			else
				autoFocus();
		}
		else if (aReturnCode == 0)
		{
			// update status

			if (mHasRecogText)
			{
				if(mHintTextView != null)
				{
					if(!mIsDuplex)
					{
						mHintTextView.setText(R.string.Tip_dock_hint_insert);
						mSideRectangle.setDrawable(getCardSideResourceID());
					}
					else
					{
						if(mCardSide == 2)
						{
							mHintTextView.setText(R.string.Tip_dock_hint_insert_rear);
							mSideRectangle.setDrawable(getCardSideResourceID());
						}
						else if(mCardSide == 1)
						{
							mHintTextView.setText(R.string.Tip_dock_hint_insert_front);
							mSideRectangle.setDrawable(getCardSideResourceID());
						}
					}
				}

			}
		}
		else if (aReturnCode == 2)
		{
			// After 10 tries, while the first mark is still being sought, the warning dialog
			// appears and detection stops. Before that, each code 2 focuses on the stored point
			// and counts one try, unless a focus is already running.
			if (mNoQRCodeCount >= MAX_QRCODE_NUM)
			{
				if (mIsFirst)
				{
					CreateWarning1DLG();
					mCanDetection = false;
				}
			}
			else
			{
				if (mFocusState != FOCUSING)
				{
					focusOnDefault(mFirstFocusPoint.x, mFirstFocusPoint.y, mIsFirst);
					mNoQRCodeCount++;
				}
			}

		}
		else if (aReturnCode == 3)
		{
			if (Camera.this.mIsFirst)
			{

				int posy = JNISDK_ENHANCE.getQRPosy();
				if(posy >0)
				{
					// The scanner's y is in preview pixels along the preview width, because the
					// preview is turned 90 degrees on screen. With a 1920 px tall surface and a
					// 1280 px preview width the ratio is 1.5, so posy 400 becomes y 600. The value
					// is saved so switchModeCameraSetting starts later scans there.
					float ratio = ((float) mSurfaceView.getHeight() / (float)(mPreviewSize.width));
					mFirstFocusPoint.y = (int) ((float)(posy) * ratio);
					mPreferences.edit().putInt("pref_camera_focus_position_key",mFirstFocusPoint.y).commit();
				}
			}
			// A mark was found, so periodic refocus stops and later 0 codes refresh the hint.
			mPeriodicEventHandler.removeCallbacks(doPeriodicTask);

			mIsFirst = false;
			mHasRecogText = true;
			if (mTakePictureCount > 0)
			{
				mViewPager.setVisibility(View.INVISIBLE);
			}

			if(mHintTextView != null)
			{
				if(!mIsDuplex)
					mHintTextView.setText(R.string.Tip_dock_hint_insert);
				else
				{
					if(mCardSide == 2)
					{
						mHintTextView.setText(R.string.Tip_dock_hint_insert_rear);
					}
					else if(mCardSide == 1)
					{
						mHintTextView.setText(R.string.Tip_dock_hint_insert_front);
					}
				}
			}

		}
		else if(aReturnCode == -1)
		{
			Toast.makeText(Camera.this, R.string.Tip_dock_warning_memory_error, Toast.LENGTH_LONG).show();
		}
		mIsRunning = false;
	}
	/**
	 * Maps a surface point to a focus square of side 400 x coefficient in the camera's -1000..1000
	 * space. x is mirrored first, and the display's portrait turn swaps the axes. Example, 1080 x
	 * 1920 surface, orientation not 270, tap (540, 1440): tapTop 500, tapLeft 0, left = clamp(300,
	 * 0, 600) = 300, top = clamp(-200, -600, 0) = -200, rect (300, -200, 700, 200).
	 */
	private Rect calculateTapArea(float x, float y, float coefficient)
	{
		int areaSize = Float.valueOf(400 * coefficient).intValue();

		float left = 0;
		float top = 0;
		RectF rectF;
		if (mSurfaceView == null || mSurfaceView.getHeight() == 0 || mSurfaceView.getWidth() == 0)
		{
			// Before the surface has a size, a fixed 200-unit square is used.
			rectF = new RectF(0, -100, 200, 100);
		}
		else
		{
			x = mSurfaceView.getWidth() - x;

			// With orientation 270, x is mirrored back and the camera x value is negated, so left
			// falls in -600..0.
			if (getCorrectCameraOrientation() == 270)
			{
				float tapX = mSurfaceView.getWidth() - x;
				if(tapX < 0)
				{
					tapX = 0;
				}
				int tapTop = (int)(y * 2000 / mSurfaceView.getHeight() - 1000);
				int tapLeft = (int)(tapX * 2000 / mSurfaceView.getWidth() - 1000);
				// Rotate the coordinates to camera's orientation.

				left = clamp(tapTop - areaSize / 2, 0, 1000 - areaSize)* -1;
				top  = clamp(tapLeft - areaSize / 2, areaSize - 1000, 0);

				rectF = new RectF(left, top, left + areaSize, top + areaSize);
			}
			else
			{
				int tapTop = (int)(y * 2000 /mSurfaceView.getHeight() - 1000);
				int tapLeft = (int)(x * 2000 / mSurfaceView.getWidth() - 1000);
				// Rotate the coordinates to camera's orientation.

				left = clamp(tapTop - areaSize / 2, 0, 1000 - areaSize);
				top  = clamp(tapLeft - areaSize / 2, areaSize - 1000, 0);

				rectF = new RectF(left, top, left + areaSize, top + areaSize);
			}
		}
		return new Rect(Math.round(rectF.left), Math.round(rectF.top),
				Math.round(rectF.right), Math.round(rectF.bottom));
	}
	/**
	 * When the camera supports focus areas, sets one focus area of weight 1000 around a screen
	 * point through calculateTapArea. After the first try it also switches to the stored focus
	 * mode (macro by default) when macro exists, or else to auto. The parameters are written at
	 * once, and a rejected write is only logged.
	 */
	public void focusOnDefault(float x, float y, boolean aIsFirst) {
		if (mCameraDevice == null)
		{
			return;
		}

		final android.hardware.Camera.Parameters params = mCameraDevice.getParameters();
		if (params != null && params.getMaxNumFocusAreas() > 0)
		{

			Rect focusRect = calculateTapArea(x, y, 1.f);
			List<android.hardware.Camera.Area> focusList = new ArrayList<>();

			android.hardware.Camera.Area focusArea = new android.hardware.Camera.Area(focusRect, 1000);
			focusList.add(focusArea);
			params.setFocusAreas(focusList);

		}
		if(!aIsFirst)
		{ // The focus mode is only set after the first attempt.
			List<String> supportedFocusModes = params.getSupportedFocusModes();
			if (supportedFocusModes != null && supportedFocusModes.contains(android.hardware.Camera.Parameters.FOCUS_MODE_MACRO))
			{
				mFocusMode = mPreferences.getString("pref_camera_focusmode_key", android.hardware.Camera.Parameters.FOCUS_MODE_MACRO);
				if (mFocusMode == null) mFocusMode = android.hardware.Camera.Parameters.FOCUS_MODE_AUTO;
				params.setFocusMode(mFocusMode);
			} else if (supportedFocusModes != null && supportedFocusModes.contains(android.hardware.Camera.Parameters.FOCUS_MODE_AUTO))
			{
				params.setFocusMode(android.hardware.Camera.Parameters.FOCUS_MODE_AUTO);
			}
		}

		try
		{
			mCameraDevice.setParameters(params);
		}catch(RuntimeException e){
			e.printStackTrace();
		}
	}
	/**
	 * Shown when the dock scanner found no QR mark after MAX_QRCODE_NUM tries. It cannot be
	 * cancelled, so the user must pick manual capture or a problem report.
	 */
	private void CreateWarning1DLG()
	{
		new AlertDialog.Builder(Camera.this)
				.setCancelable(false)
				.setMessage(R.string.Tip_dock_button_error_message1)
				.setPositiveButton(R.string.Com_dock_button_manual, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface aDialog, int which)
					{
						aDialog.dismiss();
						if (Build.VERSION.SDK_INT >= 14)
						{
							// Manual choice: focus at the screen centre (try 0), switch to the
							// manual dock interface and focus once.
							Point point = getDefaultFocusPoint(0);
							focusOnDefault(point.x, point.y, false);
						}
						mIsManually = true;
						switchModeInterface(0);
						autoFocus();
					}
				})
				.setNegativeButton(R.string.Com_dock_button_problem_send, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface aDialog, int which)
					{
						aDialog.dismiss();

						// Report choice: LogCollector.collect runs in the background. Afterwards
						// the logs and the QRCode.jpg frame saved by PreviewCallback are sent,
						// with a mailto chooser if sendLogFile fails. The camera then finishes the
						// same way as the done button.
						AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>()
						{
							private ProgressDialog mProgressDialog;
							private LogCollector mLogCollector = new LogCollector(Camera.this);

							@Override
							protected Boolean doInBackground(Void... params)
							{
								return mLogCollector.collect();
							}

							@Override
							protected void onPreExecute()
							{
								mProgressDialog = ProgressDialog.show(Camera.this, null, getString(R.string.Tip_setting_active_code_message_activating), true);
							}

							@Override
							protected void onPostExecute(Boolean aResult)
							{
								String emailTime = DateTimeUtil.getNowDateInfo();
								String toAddress = getResources().getString(R.string.Com_app_feedback_email_address);
								String emailSubject = "";
								// The subject prefix is chosen by app version 6 or 7. Other
								// versions leave it empty before the build version and time are
								// appended.
								if (mApVersion == 6)
								{
									emailSubject = getResources().getString(R.string.Com_app_feedback_email_subject_SF);
								}
								else if (mApVersion == 7)
								{
									emailSubject = getResources().getString(R.string.Com_app_feedback_email_subject_OL365);
								}
								emailSubject += " " + DateTimeUtil.getBuildVersion(Camera.this) + " " + emailTime;
								String preEmailText = getResources().getString(R.string.Tip_app_feedback_email_prompt);
								String text = LogUtil.getFeedbackInfo(Camera.this, preEmailText, MainActivity.mIsLitePurchased);
								// The log file name is the timestamp with spaces turned into
								// underscores and colons and dashes removed, placed in external
								// storage.
								String fileTime = emailTime.replace(" ", "_").replace(":", "").replace("-", "");
								String fileName = Environment.getExternalStorageDirectory().toString()
										+ File.separator + fileTime + ".txt";

								String dumpFilePath = null;

									if (mProgressDialog != null)
									{
										mProgressDialog.dismiss();
									}
									dumpFilePath = FileManager.TEMP_PATH + "QRCode.jpg";

									if (!mLogCollector.sendLogFile(toAddress, emailSubject, text, "Preface\nPreface line 2", fileName, dumpFilePath))
									{
										String uriString = "mailto:" + getResources().getString(R.string.Com_app_feedback_email_address);
										Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(uriString));
										emailIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
										emailIntent.putExtra(Intent.EXTRA_TEXT, text);
										startActivity(Intent.createChooser(emailIntent, null));
									}
									if(mIsDock)
									{
										mIsDock = false;
										mIsQRcode = false;
										mCameraResult = new CameraResult(2,
												2, mDockImageProcessOrder, mCardLanguageOrder,
												mTripleImageCount, mImageRotateAngle);
										finishCamera(0,true,mCameraResult);
									}
									else
									{
										if (mTakePictureCount > 0)
										{
											mCameraResult = new CameraResult(0,
											2, mDockImageProcessOrder, mCardLanguageOrder,
											mTripleImageCount, mImageRotateAngle);
											if (mTakePictureCount == 1)
											{
												saveHasTokenPic();
											}
											else
											{
												finishCamera(0,true,mCameraResult);
											}
										}
										else
										{
											finishCamera(2,false,null);
										}
									}

							}
						};
						task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
				})
				.show();
	}

	/**
	 * Formats the capture time with the image_file_name_format pattern; the result is the title
	 * passed to ImageManager.addImage.
	 */
	private String createName(long dateTaken) {
		SimpleDateFormat format;
		format = new SimpleDateFormat(getString(R.string.image_file_name_format));
		return format.format(new Date(dateTaken));
	}

    /**
     * Builds the screen, chooses the camera mode from the intent, opens the camera and starts the
     * preview before going on. The join on the preview thread matters, because the code after it
     * reads mParameters, which startPreview fills through setCameraParameters.
     */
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

        // An INSERT action runs mode 3, with images under FileManager.IMAGES_PATH and file names
        // built from the new card id; entry 2 is the string "1". The mode pager is hidden in this
        // mode.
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
            // Otherwise the caller's CameraPref sets the mode, path, names and side. In dock mode,
            // mCardName[2] becomes mTripleImageCount, and the names are then rebuilt from this
            // screen's card id, which leaves entry 2 null.
            CameraPref cameraPref = (CameraPref) getIntent().getSerializableExtra("CAMERA_PREF");

            // Read the camera settings passed by the caller.
            if (cameraPref != null) {
                mCameraMode = cameraPref.mType;
                mStorePath = cameraPref.mStorePath;
                mCardName = cameraPref.mImageName;
                mIsBackSide = cameraPref.mIsBackSide;
            }

            if (mCameraMode == DOCK_MODE) {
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

        // init needs mSkipBtn and the image buttons bound above, and for the popup it needs
        // mLanguage set by the mode branch.
        init();

        mSurfaceView = (SurfaceView) findViewById(R.id.camera_preview);

        // Global and per-camera preferences; the stored camera id selects which local preference
        // set is used.
        mPreferences = new ComboPreferences(this);

        CameraSettings.upgradeGlobalPreferences(mPreferences.getGlobal());

        mCameraID = CameraSettings.readPreferredCameraId(mPreferences);

        mPreferences.setLocalId(this, mCameraID);
        CameraSettings.upgradeLocalPreferences(mPreferences.getLocal());

        // The focus button icon follows the stored focus mode, which is auto unless set.
        if (mInfoBtn != null) {
            mFocusMode = mPreferences.getString("pref_camera_focusmode_key", "auto");

            if ("macro".equals(mFocusMode)) {
                mInfoBtn.setImageResource(R.drawable.selector_camera_focus_macro);
            } else {
                mInfoBtn.setImageResource(R.drawable.selector_camera_focus_auto);
            }
        }

        // The transparent loading dialog is shown by jump while an image is processed. onResume
        // reads it, so it must exist before the first resume.
        if (mLoadingDialog == null) {
            mLoadingDialog = new ProgressDialog(Camera.this, R.style.transparentDialog);
            mLoadingDialog.setCancelable(false);
        }

        if (mIsTakePicture == true) {
            mIsTakePicture = false;
        }

        // The first picture goes to the front file name.
        mCurrentImageName = mStorePath + mCardName[0];

        // Handles focus and camera mode messages
        mCameraHandler = new Handler() {
            @Override
            public void handleMessage(final Message msg) {
                // focus_finish resets the state and clears the focus marker without starting a new
                // focus.
                if (msg.what == R.id.focus_finish) {
                    mFocusState = FOCUS_NOT_STARTED;
                    if (mFocusRectangle != null) {
                        mFocusRectangle.clearFocusPoint();
                    }
                } else if (msg.what == R.id.change_focus_mode) {
                    // Change the focus mode by setting. after calling handler message for change.
                    clearFocusState();
                    doFocus(true);
                } else if (msg.what == R.id.qrcode_mode) {
                    if (mCameraMode == DOCK_MODE) {
                        AppPreferenceManager.getCameraMode(Camera.this);
                    }
                    switchModeInterface(2);
                } else if (msg.what == R.id.camera_mode) {
                    // camera_mode is ignored until the preview runs. Docked with the saved pager
                    // mode 1 it opens the QR interface, otherwise the single-shot one; in
                    // single-shot, periodic focus starts after 1.5 s.
                    if (mPreviewing == false) {
                        return;
                    }
                    closeQRcodeLight();
                    int cameraMode = 1;
                    if ((mCameraMode == DOCK_MODE)
                            && (AppPreferenceManager.getCameraMode(Camera.this) == 1)) {
                        cameraMode = 2;
                    }
                    switchModeInterface(cameraMode);
                    if (!mIsQRcode && !mIsDock) {
                        mPeriodicEventHandler.postDelayed(doPeriodicTask, 1500);
                    }
                } else if (msg.what == R.id.dock_mode) {
                    // dock_mode uses the saved pager mode in dock mode and interface 0 otherwise,
                    // then resets the rotation to upright.
                    int cameraMode = 0;
                    if (mCameraMode == DOCK_MODE) {
                        cameraMode = AppPreferenceManager.getCameraMode(Camera.this);
                    }
                    switchModeInterface(cameraMode);
                    setAllBtnRotate(0);
                    setOrientationIndicator(0);
                }
                super.handleMessage(msg);
            }
        };

        // Ensure the device exists then open camera.
        if (!ensureCameraDevice()) {
            // Not finishing: the permissions are being asked for. A grant restarts the screen
            // through mRestartTask; a denial ends it in onRequestPermissionsResult.
            if (!isFinishing()) {
                mRestartTask = new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... aParams) {
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aResult) {
                        recreate();
                    }
                };
                return;
            }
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
                    // mSurfaceHolder is still null here; surfaceChanged attaches the real holder
                    // once the surface exists.
                    startPreview();
                } catch (CameraHardwareException e) {
                    // In an engineering build the hardware failure is rethrown as a crash;
                    // elsewhere it is reported to the main thread through mStartPreviewFail.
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

        // camera_save_pic_dialog starts jump. A finished or failed processing step both continue
        // to go_to_view_pager, which either opens ImagePreview with request 2004 or finishes with
        // CameraResult(0, 2). change_save_image_name points mCurrentImageName at the side now
        // expected.
        mAddPageFinishHandler = new Handler() {
            @Override
            public void handleMessage(final Message msg) {
                if (msg.what == R.id.camera_save_pic_dialog) {
                    jump();
                } else if (msg.what == R.id.image_processing_finish || msg.what == R.id.image_processing_fail) {
                    // a failed clip/light goes on with the picture as taken
                    Message m = new Message();
                    m.what = R.id.go_to_view_pager;
                    mAddPageFinishHandler.sendMessage(m);
                } else if (msg.what == R.id.go_to_view_pager) {
                    switch (mCameraMode) {
                        case DOCK_MODE:
                            if (mViewPager != null) {
                                // With the two pager pages from initView the current item is 0 or
                                // 1, so position ends as 1 and ImagePreview opens for either page.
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

                                    // The setting used for this picture becomes the front setting,
                                    // which RecognizeCardTask and the batch rows read later.
                                    mFrontImageProcessSetting = mImageProcessSetting;
                                    Intent intent = new Intent();
                                    intent.putExtras(args);
                                    intent.setClass(Camera.this, ImagePreview.class);
                                    startActivityForResult(intent, 2004);
                                }
                            }
                            break;
                        case CAMERA_MODE:
                            mPictureMode = 2;
                            if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                                // isDestroyed exists from API 17, so there the dialog is dismissed
                                // only while the activity still exists.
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
                        case QRCODE_MODE:
                            mPictureMode = 2;
                            mCameraResult = new CameraResult(0, 2);
                            finishCamera(0, true, mCameraResult);
                            break;
                        case 3:
                            // Mode 3 started with an INSERT action confirms through ImagePreview
                            // with INTENT set to true. Started any other way, it returns the
                            // picture the way single-shot mode does.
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
                    // Side 1 counts another front and targets the front file; side 2 targets the
                    // back file.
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
            case DOCK_MODE:
            case CAMERA_MODE:
            case 3: {
                mFlashBtn.setVisibility(View.VISIBLE);
                mLightBtn.setVisibility(View.VISIBLE);
                mCutBtn.setVisibility(View.VISIBLE);
                mDuplexBtn.setVisibility(View.GONE);
                mQRcodeLightBtn.setVisibility(View.GONE);
                break;
            }

            case QRCODE_MODE: {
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

    /**
     * Restarts the preview unless a picture is being processed (the loading dialog is shown). It
     * binds the controls once the surface exists, returns to QR scanning after a pause when that
     * was the saved dock choice, and re-registers the tilt sensors.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mViewPager != null) {
            // In continuous mode the pager is hidden once a picture has been taken.
            if (mCameraMode == DOCK_MODE && mTakePictureCount > 0) {
                mViewPager.setVisibility(View.INVISIBLE);
            } else if (mCameraMode == DOCK_MODE) {
                mViewPager.setVisibility(View.VISIBLE);
            }
            mViewPager.requestLayout();
        }

        // Only jump shows the loading dialog, so while it is showing a picture is being processed
        // and the preview stays off.
        if (mLoadingDialog.isShowing()) {
            stopPreview();
        } else {
            mJpegPictureCallbackTime = 0;
            // A fresh ImageCapture replaces the one dropped in onPause.
            mImageCapture = new ImageCapture();
            if (!mPreviewing && !mStartPreviewFail) {
                // If the permissions asked for in onCreate are pending or the preview cannot
                // restart, mPausing is cleared and onResume returns early. Sensor listeners are
                // then not registered and the focus indicator is not updated.
                if (mRestartTask != null || !restartPreview()) {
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
                    && (mCameraMode == DOCK_MODE)
                    && (AppPreferenceManager.getCameraMode(Camera.this) == 1)) {
                mIsQRcode = true;
                Message m = new Message();
                m.what = R.id.qrcode_mode;
                mCameraHandler.sendMessageDelayed(m, 1000);
                mPeriodicEventHandler.postDelayed(doPeriodicTask, 1000);
            }
            // Cleared here, after the QR check above has read it.
            mPausing = false;
            keepScreenOnAwhile();
        }

        if (mSensorManager != null) {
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
        outState.putInt("mTakePictureCount", mTakePictureCount);
        outState.putString("mCardModel.mID", mCardModel.mID);
    }

    /**
     * Releases the camera and everything tied to it: sensors, periodic focus, the preview, the
     * device itself, the keep-screen-on flag and the tone generator. Pending restart and
     * first-init messages are dropped so they cannot reach the closed camera; onResume and
     * surfaceChanged rebuild the state.
     */
    @Override
    protected void onPause() {
        Log.i("CardScanner", "onPause()");

        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
        }
        mPausing = true;
        mPeriodicEventHandler.removeCallbacks(doPeriodicTask);
        // A failure while stopping is only logged, so closeCamera still runs.
        try {
            stopPreview();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        closeCamera();
        resetScreenOn();
        if (mFocusToneGenerator != null) {
            mFocusToneGenerator.stopTone();
            mFocusToneGenerator.release();
            mFocusToneGenerator = null;
        }
        mImageCapture = null;
        mHandler.removeMessages(RESTART_PREVIEW);
        mHandler.removeMessages(FIRST_TIME_INIT);
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Releases the media provider client acquired by keepMediaProviderInstance;
        // initializeSecondTime acquires it again.
        if (mMediaProviderClient != null) {
            mMediaProviderClient.release();
            mMediaProviderClient = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static touch-focus flag so a later screen does not inherit it.
        mIsTouchFocus = false;
        mLoadingDialog = null;
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
    }

	/**
	 * Volume keys are not consumed, and while focusing every other key is ignored. Any key other
	 * than focus, camera or centre ends the session the way the done button does: it returns the
	 * dock or single result, recognizes a lone card directly, or uses judge code 2 when nothing
	 * was taken. The three remaining keys focus or shoot on their first press only.
	 */
	@Override
	public boolean onKeyDown(int aKeyCode, KeyEvent aEvent) {
		switch (aKeyCode) {
		case KeyEvent.KEYCODE_VOLUME_DOWN:
		case KeyEvent.KEYCODE_VOLUME_UP:
			return false;
		}

		// ignore keys while focusing
		if (mFocusState == FOCUSING) {
			return false;
		}
		// The focus, camera and centre keys do their own job below and keep the session open.
		if (aKeyCode != KeyEvent.KEYCODE_FOCUS && aKeyCode != KeyEvent.KEYCODE_CAMERA
				&& aKeyCode != KeyEvent.KEYCODE_DPAD_CENTER) {
			if (mTakePictureCount != 0) {
				if (mIsDock) {
					mCameraResult = new CameraResult(2, 2, mDockImageProcessOrder, mCardLanguageOrder,mTripleImageCount,mImageRotateAngle);
				} else {
					mCameraResult = new CameraResult(0, 2, mDockImageProcessOrder, mCardLanguageOrder,mTripleImageCount,mImageRotateAngle);
				}

				// A single card that is not a follow-up goes to RecognizeCardTask. Otherwise a
				// pending back first stores the front alone as a batch row.
				if (mTakePictureCount == 1 && !mIsNextCard) {
					saveHasTokenPic();
				} else {
					if (mIsBackSide) {
						BatchModel batchModel = new BatchModel();
						batchModel.mCardID = mCardModel.mID;
						batchModel.mGroupID = MainActivity.mGroupID;
						batchModel.mStatus = 0;
						batchModel.mImageSource = 0;
						batchModel.mTransLang = AppPreferenceManager.getInstance().getExportLang(Camera.this);
						ModelInfo infoModel = new ModelInfo();
						infoModel.mAngle = 0;
						infoModel.mZoomSize = 1;
						infoModel.mImageProcessType = mFrontImageProcessSetting;
						infoModel.mCardSide = 0;
						infoModel.mRecogLang = (byte) AppPreferenceManager.getInstance().getRecognizeLanguage(this, false);
						batchModel.mInfos.add(infoModel);
						DBManager.mBatch.insertBatchCard(batchModel);

					}
					finishCamera(0, true, mCameraResult);

				}
				Intent intent = new Intent();
				intent.setAction("com.zenvetia.update");
				intent.putExtra("batch_recognize",true);
				sendBroadcast(intent);
			} else {
				finishCamera(2, false, null);
			}
			mIsQRcode = false;
			mIsDock = false;
			mIsViewPageAddPage = false;
		}
		switch (aKeyCode) {
		case KeyEvent.KEYCODE_FOCUS:
			if (mFirstTimeInitialized && aEvent.getRepeatCount() == 0) {
				doFocus(true);
			}
			return true;
		case KeyEvent.KEYCODE_CAMERA:
			if (mFirstTimeInitialized && aEvent.getRepeatCount() == 0) {
				doSnap();
			}
			return true;
		case KeyEvent.KEYCODE_DPAD_CENTER:
			// The centre key focuses and gives the shutter button its pressed look, requesting
			// focus from touch first when in touch mode.
			if (mFirstTimeInitialized && aEvent.getRepeatCount() == 0) {
				doFocus(true);
				if (mShutterButton.isInTouchMode()) {
					mShutterButton.requestFocusFromTouch();
				} else {
					mShutterButton.requestFocus();
				}
				mShutterButton.setPressed(true);
			}
			return true;
		case KeyEvent.KEYCODE_BACK:
			return super.onKeyDown(aKeyCode, aEvent);
		}
		return super.onKeyDown(aKeyCode, aEvent);
	}

	/**
	 * Releasing the focus key cancels the focus through doFocus(false).
	 */
	@Override
	public boolean onKeyUp(int aKeyCode, KeyEvent aEvent) {
		switch (aKeyCode) {
		case KeyEvent.KEYCODE_FOCUS:
			if (mFirstTimeInitialized) {
				doFocus(false);
			}
			return true;
		}
		return super.onKeyUp(aKeyCode, aEvent);
	}

	/**
	 * Back is ignored while a snapshot or a focus is in progress.
	 */
	@Override
	public void onBackPressed() {
		if (!isCameraIdle()) {
			return;
		}
		super.onBackPressed();
	}

	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
		// Every interaction restarts the two-minute keep-screen-on window.
		keepScreenOnAwhile();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Any denied permission ends the screen. When all are granted, the pending mRestartTask
		// runs unless it has finished or been cancelled, and its onPostExecute recreates the
		// activity so onCreate can open the camera.
		if (requestCode == REQUEST_CAMERA_CODE) {
			// 檢查是否有取得所有要求的權限
			boolean isGranted = true;

			for (int i = 0; i < permissions.length; i++) {
				final String permission = permissions[i];
				final int grantResult = grantResults[i];

				if (grantResult != PackageManager.PERMISSION_GRANTED) {
					Log.d("DevDebug", "權限 : " + permission + " 沒有獲得授權");
					isGranted = false;
				}
			}

			if (isGranted) {
				// 已取得所有要求的權限
				if (mRestartTask != null && mRestartTask.getStatus() != AsyncTask.Status.FINISHED && !mRestartTask.isCancelled()) {
					mRestartTask.execute();
				}
			} else {
				Toast.makeText(this, R.string.Tip_failed_to_open_camera, Toast.LENGTH_LONG).show();
				finish();
			}
		}
	}

	/**
	 * Handles ImagePreview's answer (request 2004) by JUDGE_CODE_ID: 1 take the back next, 4
	 * retake, 3 finish with code 3, 0 finish with the result, 5 start the next card. Missing data
	 * gives -1 and nothing happens, so the branches that read aData run only when it is present.
	 */
	@Override
	protected void onActivityResult(int aRequestCode, int aResultCode, Intent aData) {
		super.onActivityResult(aRequestCode, aResultCode, aData);
		// result of the confirm screen
		if (aRequestCode == 2004) {
			mIsNextCard = false;
			int judge_code = -1;
			if (aData != null && aData.getExtras() != null) {
				judge_code = aData.getExtras().getInt("JUDGE_CODE_ID");
			}
			switch (judge_code) {
			case 1:
				// go on with the back side
				mImageRotateAngle.add(aData.getExtras().getInt("ROTATE_ANGLE"));
				// The front's rotation is kept, and the next picture goes to the back file with
				// the back-side language.
				mCardSide = 2;
				updateSideIndicator();
				mViewPager.setVisibility(View.INVISIBLE);
				mIsBackSide = true;
				mCurrentImageName = mStorePath + mCardName[1];

				mDefaultLanguage = (byte) AppPreferenceManager.getRecognizeLanguage(getBaseContext(), mIsBackSide);
				mDefaultLanguageName = CardModelManager.getResIDFromKernelID(mDefaultLanguage);
				if (mTextViewLanguage != null) {
					mTextViewLanguage.setText(getString(mDefaultLanguageName));
				}
				break;
			case 4:
				// retake the picture
				mViewPager.setVisibility(View.INVISIBLE);
				// A retake undoes what JpegPictureCallback added for the last picture: the
				// language and processing entries, the file, and the count when the picture was a
				// front.
				if (mCardLanguageOrder.size() > 0) {
					mCardLanguageOrder.remove(mCardLanguageOrder.size() - 1);
				}
				if (mDockImageProcessOrder.size() > 0) {
					mDockImageProcessOrder.remove(mDockImageProcessOrder.size() - 1);
				}
				File f = new File(mCurrentImageName);
				if (f.exists()) {
					f.delete();
				}
				if (!mIsBackSide) {
					mTakePictureCount--;
				}
				if (mTakePictureCount > 0) {
					if (mPicCountLinearLayout != null) {
						mPicCountLinearLayout.setVisibility(View.VISIBLE);
					}
					if (mPicCountTextView != null) {
						mPicCountTextView.setVisibility(View.VISIBLE);
						mPicCountTextView.setText(String.valueOf(mTakePictureCount));
					}
					if (mCancelButton != null) {
						mCancelButton.setImageResource(R.drawable.selector_camera_control_done);
					}
				} else {
					if (mPicCountLinearLayout != null) {
						mPicCountLinearLayout.setVisibility(View.GONE);
					}
					if (mPicCountTextView != null) {
						mPicCountTextView.setVisibility(View.GONE);
					}
					if (mCancelButton != null) {
						mCancelButton.setImageResource(R.drawable.selector_camera_control_cancel);
					}
				}
				break;
			case 3:
				finishCamera(3, false, null);
				break;
			case 0:
				// The angle of the confirmed picture is added before the result is built.
				mImageRotateAngle.add(aData.getExtras().getInt("ROTATE_ANGLE"));

				mCameraResult = new CameraResult(0, 2, mDockImageProcessOrder, mCardLanguageOrder,mTripleImageCount,mImageRotateAngle);
				finishCamera(0, true, mCameraResult);
				break;
			case 5:
				// confirmed, start the next card
				mIsNextCard = true;
				// A new card id and new file names are made. The count stays as it is, since the
				// front was already counted.
				mImageRotateAngle.add(aData.getExtras().getInt("ROTATE_ANGLE"));

				mCardSide = 1;
				updateSideIndicator();
				mViewPager.setVisibility(View.INVISIBLE);
				mCardModel.mID = CardModelManager.createUniqueID(10);
				mCardName[0] = mCardModel.mID + "Front.jpg";
				mCardName[1] = mCardModel.mID + "Back.jpg";
				mCardName[3] = mCardModel.mID;
				mCurrentImageName = mStorePath + mCardName[0];

				if (mTakePictureCount > 0) {
					if (mPicCountLinearLayout != null) {
						mPicCountLinearLayout.setVisibility(View.VISIBLE);
					}
					if (mPicCountTextView != null) {
						mPicCountTextView.setVisibility(View.VISIBLE);
						mPicCountTextView.setText(String.valueOf(mTakePictureCount));
					}
				} else {
					if (mPicCountLinearLayout != null) {
						mPicCountLinearLayout.setVisibility(View.GONE);
					}
					if (mPicCountTextView != null) {
						mPicCountTextView.setVisibility(View.GONE);
					}
				}

				mIsBackSide = false;
				mDefaultLanguage = (byte) AppPreferenceManager.getRecognizeLanguage(getBaseContext(), mIsBackSide);
				mDefaultLanguageName = CardModelManager.getResIDFromKernelID(mDefaultLanguage);
				if (mTextViewLanguage != null) {
					mTextViewLanguage.setText(getString(mDefaultLanguageName));
				}
				break;
			}
		}
	}

	/**
	 * Ends the screen with RESULT_OK whatever the judge code. The caller reads JUDGE_CODE_ID and,
	 * when aHasCameraResult is true, the result, the mode and the last image path. Periodic focus
	 * is cancelled first so it does not run after finish.
	 */
	private void finishCamera(int aResultCode, boolean aHasCameraResult, CameraResult aCameraResult) {
		// Put the judge code and, if needed, the camera result into the intent
		Bundle bundle = new Bundle();
		bundle.putInt("JUDGE_CODE_ID", aResultCode);
		if (aHasCameraResult) {
			bundle.putSerializable("CAMERA_RESULT", aCameraResult);
			bundle.putInt("result_camera_mode", mCameraMode);
			bundle.putString("result_image_path", mCurrentImageName);
		}

		Intent intent = new Intent();
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);

		if (mPeriodicEventHandler != null && doPeriodicTask != null) {
			mPeriodicEventHandler.removeCallbacks(doPeriodicTask);
		}
		finish();
	}

	private void keepScreenOnAwhile() {
		// message 4 turns the keep-screen-on flag off again
		mHandler.removeMessages(CLEAR_SCREEN_DELAY);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Each call restarts the 120,000 ms timer, so the flag stays on while the user keeps
		// interacting.
		mHandler.sendEmptyMessageDelayed(CLEAR_SCREEN_DELAY, SCREEN_DELAY);
	}

	/**
	 * Starts RecognizeCardTask with one language, so only the front image (index 0) is recognized.
	 * While the back is pending (mCardSide 2), the front-side language is read again, because
	 * mDefaultLanguage may already hold the back language.
	 */
	private void saveHasTokenPic() {
		if(mCardSide == 2){
			mDefaultLanguage = (byte) AppPreferenceManager.getInstance().getRecognizeLanguage(Camera.this, false);
		}
		new RecognizeCardTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mDefaultLanguage);
		
	}

	/**
	 * Stops the preview and cancels focus only when a preview is running, but clears the flag and
	 * the focus state in every case.
	 */
	private void stopPreview() {
		if (mCameraDevice != null && mPreviewing) {
			mCameraDevice.stopPreview();
			mCameraDevice.cancelAutoFocus();
		}
		mPreviewing = false;
		clearFocusState();
	}
	
	/**
	 * The preview callback is detached before CameraHolder releases the device, so PreviewCallback
	 * is unhooked before the device goes away.
	 */
	private void closeCamera() {
		if (mPeriodicEventHandler != null) {
			mPeriodicEventHandler.removeCallbacks(doPeriodicTask);
		}
		if (mCameraDevice != null) {
			mCameraDevice.setPreviewCallback(null);
			CameraHolder.instance().release();
			mCameraDevice = null;
			mPreviewing = false;
		}
	}
	
	private void resetScreenOn() {
		mHandler.removeMessages(CLEAR_SCREEN_DELAY);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * Switches the visible controls and the scanner state: 1 single shot, 0 dock, 2 QR. Each mode
	 * resets mCardSide to 1 and the focus state, then switchModeCameraSetting attaches or removes
	 * the preview callback, and QR mode applies the saved torch setting. This method only hides
	 * the focus-mode button, when auto or macro is missing.
	 */
	private void switchModeInterface(int aSwitchToWhich) {

		boolean hasAutoFocus = false;
		boolean hasMacroMode = false;

		List<String> supportedFocusModes = mParameters.getSupportedFocusModes();

		for (String aFocusMode : supportedFocusModes) {
			if (aFocusMode.equals(Parameters.FOCUS_MODE_AUTO)) {
				hasAutoFocus = true;
			} else if (aFocusMode.equals(Parameters.FOCUS_MODE_MACRO)) {
				hasMacroMode = true;
			}
		}
		switch (aSwitchToWhich) {
		case 1:
			// single shot mode
			mIsDock = false;
			mIsQRcode = false;
			mPictureMode = 2;
			mShutterButton.setOnShutterButtonListener(this);
			mShutterButton.setVisibility(View.VISIBLE);
			mCancelButton.setVisibility(View.VISIBLE);
			mLinearLayoutLanguage.setVisibility(View.VISIBLE);
			mCancelQRcodeButton.setVisibility(View.GONE);
			mFlashBtn.setVisibility(View.VISIBLE);
			mLightBtn.setVisibility(View.VISIBLE);
			mCutBtn.setVisibility(View.VISIBLE);
			if (!hasAutoFocus || !hasMacroMode) {
				mInfoBtn.setVisibility(View.GONE);
			}
			mDuplexBtn.setVisibility(View.GONE);
			mQRcodeLightBtn.setVisibility(View.GONE);
			mHintTextView.setVisibility(View.GONE);
			mHintLinearLayout.setVisibility(View.GONE);
			mPicCountLinearLayout.setVisibility(View.GONE);
			if (mTakePictureCount == 0) {
				mPicCountTextView.setVisibility(View.GONE);
				mCancelButton.setImageResource(R.drawable.selector_camera_control_cancel);
			} else {
				mPicCountLinearLayout.setVisibility(View.VISIBLE);
				mPicCountTextView.setVisibility(View.VISIBLE);
				mCancelButton.setImageResource(R.drawable.selector_camera_control_done);
			}

			/** release resource for scanner. */
			mPeriodicEventHandler.removeCallbacks(doPeriodicTask);

			updateSideIndicator();
			break;
		case 0:
			// dock mode
			mIsDock = true;
			mIsQRcode = false;
			mPictureMode = 1;
			mShutterButton.setOnShutterButtonListener(this);
			mCancelButton.setVisibility(View.VISIBLE);
			mLinearLayoutLanguage.setVisibility(View.VISIBLE);
			mCancelQRcodeButton.setVisibility(View.GONE);
			mFlashBtn.setVisibility(View.VISIBLE);
			mLightBtn.setVisibility(View.VISIBLE);
			mCutBtn.setVisibility(View.VISIBLE);
			if (!hasAutoFocus || !hasMacroMode) {
				mInfoBtn.setVisibility(View.GONE);
			}
			mDuplexBtn.setVisibility(View.VISIBLE);
			mQRcodeLightBtn.setVisibility(View.GONE);
			mHintTextView.setVisibility(View.VISIBLE);
			mHintLinearLayout.setVisibility(View.VISIBLE);
			mPicCountLinearLayout.setVisibility(View.VISIBLE);
			if (mTakePictureCount == 0) {
				mPicCountLinearLayout.setVisibility(View.GONE);
				mPicCountTextView.setVisibility(View.GONE);
				mCancelButton.setImageResource(R.drawable.selector_camera_control_cancel);
			} else {
				mPicCountLinearLayout.setVisibility(View.VISIBLE);
				mPicCountTextView.setVisibility(View.VISIBLE);
				mCancelButton.setImageResource(R.drawable.selector_camera_control_done);
			}

			/** init resource for scanner. */
			if (!JNISDK_ENHANCE.CreateCaptram()) {
				finishCamera(3, false, null);
				return;
			}

			// Automatic dock hides the shutter and waits for detection; manual dock keeps the
			// shutter and shows the insert hint for the expected side.
			if (!mIsManually) {
				mShutterButton.setVisibility(View.INVISIBLE);
				mHintTextView.setText(R.string.Tip_dock_hint_detection);
			} else {
				mShutterButton.setVisibility(View.VISIBLE);
				if (!mIsDuplex) {
					mHintTextView.setText(R.string.Tip_dock_hint_insert);
				} else {
					if (mCardSide == 2) {
						mHintTextView.setText(R.string.Tip_dock_hint_insert_rear);
					} else if (mCardSide == 1) {
						mHintTextView.setText(R.string.Tip_dock_hint_insert_front);
					}
				}
			}
			updateSideIndicator();
			break;
		case 2:
			// QR code mode
			mIsDock = false;
			mIsQRcode = true;
			mPictureMode = 2;
			mShutterButton.setVisibility(View.GONE);
			mCancelButton.setVisibility(View.GONE);
			mLinearLayoutLanguage.setVisibility(View.GONE);
			mCancelQRcodeButton.setVisibility(View.VISIBLE);
			mFlashBtn.setVisibility(View.GONE);
			mLightBtn.setVisibility(View.GONE);
			mCutBtn.setVisibility(View.GONE);
			if (!hasAutoFocus || !hasMacroMode) {
				mInfoBtn.setVisibility(View.GONE);
			}
			mDuplexBtn.setVisibility(View.GONE);
			mQRcodeLightBtn.setVisibility(View.VISIBLE);
			mHintTextView.setVisibility(View.GONE);
			mHintLinearLayout.setVisibility(View.GONE);
			mPicCountLinearLayout.setVisibility(View.GONE);
			mSideRectangle.setVisibility(View.GONE);
			break;
		}
		mCardSide = 1;
		clearFocusState();

		switchModeCameraSetting();

		// QR mode restores the saved torch choice and its icon.
		if (aSwitchToWhich == 2) {
			mHasQRcodeFlash = AppPreferenceManager.getQRCodeCameraFlashValue(this);
			if (mHasQRcodeFlash) {
				setFlashMode(Parameters.FLASH_MODE_TORCH);
				mQRcodeLightBtn.setImageResource(R.drawable.selector_camera_qrcode_flash_on);
			} else {
				setFlashMode(Parameters.FLASH_MODE_OFF);
				mQRcodeLightBtn.setImageResource(R.drawable.selector_camera_qrcode_flash_off);
			}
		}

		if (!isSupported(getString(R.string.pref_camera_flashmode_default), mParameters.getSupportedFlashModes())) {
			mFlashBtn.setVisibility(View.GONE);
			mQRcodeLightBtn.setVisibility(View.GONE);
		}
	}

    /**
     * Sets up the two-page mode pager (capture, QR code) and starts on the saved mode. Selecting a
     * page saves the mode and sends camera_mode or qrcode_mode to mCameraHandler.
     */
    private void initView() {
        mPagerTitleStrip = findViewById(R.id.viewpager_title);
        mPagerTitleStrip.setGravity(Gravity.CENTER);
        mPagerTitleStrip.setVisibility(View.VISIBLE);
        mPagerTitleStrip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        mPagerTitleStrip.setDrawFullUnderline(false);
        mPagerTitleStrip.setTabIndicatorColor(getResources().getColor(R.color.camera_background));
        ViewPager.LayoutParams lp = (ViewPager.LayoutParams) mPagerTitleStrip.getLayoutParams();
        lp.isDecor = true;
        mTitleList = new ArrayList<>();
        mTitleList.add(getResources().getString(R.string.Com_camera_mode_capture));
        mTitleList.add(getResources().getString(R.string.Com_camera_mode_qrcode));

        int preMode = AppPreferenceManager.getCameraMode(this);
        mViewPager = findViewById(R.id.viewpager);
        mViewPager.setAdapter(new GuidePageAdapter(mTitleList));
        mViewPager.setCurrentItem(preMode);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                Message msg = new Message();
                if (position == 0) {
                    mViewPager.setCurrentItem(0, true);
                    AppPreferenceManager.setCameraMode(Camera.this, 0);
                    msg.what = R.id.camera_mode;
                    mCameraHandler.sendMessage(msg);
                } else if (position == 1) {
                    mIsQRRecog = false;
                    mIsRunning = false;
                    mViewPager.setCurrentItem(1, true);
                    AppPreferenceManager.setCameraMode(Camera.this, 1);
                    msg.what = R.id.qrcode_mode;
                    mCameraHandler.sendMessage(msg);
                }
            }
        });

        // Taps on the pager strip also switch modes: a tap in the left third goes to capture and
        // one in the right third goes to QR, each only when the other page is current. For a 900
        // px pager preW is 300, so x 100 picks capture, x 700 picks QR and x 400 does nothing. A
        // drag shorter than 10 px counts as a tap. Returning false lets the pager handle swipes
        // itself.
        mViewPager.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        mDownX = event.getX();
                        mMoveX = 0;
                        mIsMove = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Keeps parent views from taking the gesture while dragging; ACTION_UP
                        // releases this again.
                        mViewPager.requestDisallowInterceptTouchEvent(true);
                        mMoveX = event.getX();
                        mIsMove = true;
                        break;
                    case MotionEvent.ACTION_UP:
                        mTotalOffset = mDownX - mMoveX;

                        // A short drag counts as a tap
                        if(mMoveX > 0 && Math.abs(mTotalOffset) < 10){
                            mIsMove = false;
                        }

                        if (!mIsMove) {
                            mTotalOffset = mDownX;
                            int operType = 0; // default: no effect
                            final int touchSlop = 3; //Always Screen width / 3
                            int maxW = mViewPager.getWidth();
                            int preW = mViewPager.getWidth() / touchSlop;

                            if (mTotalOffset > 0 && mTotalOffset < preW) // 向右
                            {
                                operType = 1;
                            } else if (mTotalOffset > (preW * (touchSlop - 1)) && mTotalOffset < maxW) // 向左
                            {
                                operType = -1;
                            }

                            if (operType == 1) {
                                Message msg = new Message();
                                if (mViewPager.getCurrentItem() == 1) {
                                    mIsQRRecog = false;
                                    mIsRunning = false;
                                    mViewPager.setCurrentItem(0, true);
                                    AppPreferenceManager.setCameraMode(Camera.this, 0);
                                    msg.what = R.id.camera_mode;
                                    mCameraHandler.sendMessage(msg);
                                }
                            } else if (operType == -1) {
                                Message msg = new Message();
                                if (mViewPager.getCurrentItem() == 0) {
                                    mViewPager.setCurrentItem(1, true);
                                    AppPreferenceManager.setCameraMode(Camera.this, 1);
                                    msg.what = R.id.qrcode_mode;
                                    mCameraHandler.sendMessage(msg);
                                }
                            }
                        }
                        mViewPager.requestDisallowInterceptTouchEvent(false);
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Wires the language popup and the skip, flash, torch, light, cut, duplex and focus-mode
     * buttons, restoring each toggle from AppPreferenceManager. Must run after onCreate has bound
     * mSkipBtn and the image buttons.
     */
    private void init() {


        // Initialize language dialog
        if (mCameraMode == DOCK_MODE || (getIntent() != null && getIntent().getAction() != null && getIntent().getAction().equalsIgnoreCase("android.intent.action.INSERT"))) {
            // Only dock mode and INSERT starts get the language popup. The list uses mLanguage for
            // its labels and mLanguageOrder for the ids.
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mLanguagePopWindow_layout = inflater.inflate(R.layout.camera_language_popwindow_layout, null);
            mLanguagePopWindowListView = (ListView) mLanguagePopWindow_layout.findViewById(R.id.listview_language);
            // ListView with no divider
            mLanguagePopWindowListView.setDivider(null);
            int itemMinHeight = (int) getResources().getDimension(R.dimen.camera_lang_item_minHeight);
            mLanguagePopWindowListView.setMinimumHeight(itemMinHeight);
            mCameraLanguageAdapter = new CameraLanguageAdapter(this, mLanguage);
            mLanguagePopWindowListView.setAdapter(mCameraLanguageAdapter);
            // The popup is 65% of the display width; on a 1080 px display that is 702 px.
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
                    // The choice is saved for the side being taken, so the front and back keep
                    // separate languages.
                    mTextViewLanguage.setText(getString(mLanguage.get(position)));
                    mDefaultLanguage = mLanguageOrder.get(position);

                    if (!mIsBackSide) {
                        AppPreferenceManager.getInstance().setRecognizeLanguage(getBaseContext(), mIsBackSide, mDefaultLanguage);
                    }
                    else {
                        AppPreferenceManager.getInstance().setRecognizeLanguage(getBaseContext(), mIsBackSide, mDefaultLanguage);
                    }

                    if (mLanguagePopWindow != null && mLanguagePopWindow.isShowing()) {
                        mLanguagePopWindow.dismiss();
                    }
                }
            });
        }

        // Skip.
        mSkipBtn.setOnClickListener(new View.OnClickListener() {
            // Skip gives up the pending back. When one card is waiting, its front is stored alone
            // as a batch row. A new card id is made, and the hint, language, outline and pager go
            // back to the front state. In automatic mode the scanner is reset so detection starts
            // over.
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
                        info.mImageProcessType = mFrontImageProcessSetting;

                        info.mRecogLang = (byte) AppPreferenceManager.getRecognizeLanguage(Camera.this, false);
                        info.mCardSide = 0;

                        b.mInfos.add(info);
                        DBManager.mBatch.insertBatchCard(b);
                }

                mCardSide = 1; // skip must be at front side

                // Counts one more front, as change_save_image_name does for side 1.
                mTripleImageCount++;
                mCurrentImageName = mStorePath + mCardName[0];

                mIsBackSide = false;
                mCardSide = 1;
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
                    if (mTakePictureCount == 0) {
                        mViewPager.setVisibility(View.VISIBLE);
                    } else {
                        mViewPager.setVisibility(View.INVISIBLE);
                    }
                }

                if (mIsManually == false) {
                    JNISDK_ENHANCE.ResetCapRAM();
                    mIsRunning = false;
                    mIsQRRecog = false;
                    mCanDetection = true;
                    mHasRecogText = false;
                }

                mSkipBtn.setVisibility(View.GONE);
            }
        });

        // Flash
        mFlashBtn.setOnClickListener(new View.OnClickListener() {
            // Toggles the flash between off and on, writes the camera parameters through
            // setFlashMode and saves the choice.
            public void onClick(View v) {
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
        mHasFlash = AppPreferenceManager.getCameraFlashValue(getApplicationContext());
        if (mHasFlash) {
            mFlashBtn.setImageResource(R.drawable.selector_camera_flash_on);
        } else {
            mFlashBtn.setImageResource(R.drawable.selector_camera_flash_off);
        }

        // QR-Code Flash
        mQRcodeLightBtn.setOnClickListener(new View.OnClickListener() {
            // Torch for QR scanning, switching between off and torch; it is saved separately from
            // the photo flash.
            public void onClick(View v) {
                if (mHasQRcodeFlash) {
                    setFlashMode(Parameters.FLASH_MODE_OFF);
                    mHasQRcodeFlash = false;
                    Toast.makeText(Camera.this, R.string.Tip_camera_flash_light_off_toast, Toast.LENGTH_SHORT).show();
                    mQRcodeLightBtn.setImageResource(R.drawable.selector_camera_qrcode_flash_off);
                } else {
                    setFlashMode(Parameters.FLASH_MODE_TORCH);
                    mHasQRcodeFlash = true;
                    mQRcodeLightBtn.setImageResource(R.drawable.selector_camera_qrcode_flash_on);
                    Toast.makeText(Camera.this, R.string.Tip_camera_flash_light_on_toast, Toast.LENGTH_SHORT).show();
                }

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
            // Light and cut combine as light 2 plus cut 1: both on gives 3, only light 2, only cut
            // 1, neither 0.
            public void onClick(View v) {
                if (mIsLight) {
                    mIsLight = false;
                    mLightBtn.setImageResource(R.drawable.selector_camera_image_process_light_off);

                    if (mIsCut) {
                        mImageProcessSetting = 1;
                    } else {
                        mImageProcessSetting = 0;
                    }
                    Toast.makeText(Camera.this, R.string.Tip_camera_ip_light_off_toast, Toast.LENGTH_SHORT).show();
                } else {
                    mIsLight = true;
                    mLightBtn.setImageResource(R.drawable.selector_camera_image_process_light_on);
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

                    if (mIsLight) {
                        mImageProcessSetting = 2;
                    } else {
                        mImageProcessSetting = 0;
                    }
                    Toast.makeText(Camera.this, R.string.Tip_camera_ip_cut_off_toast, Toast.LENGTH_SHORT).show();
                } else {
                    mIsCut = true;
                    mCutBtn.setImageResource(R.drawable.selector_camera_image_process_clip_on);
                    if (mIsLight) {
                        mImageProcessSetting = 3;
                    } else {
                        mImageProcessSetting = 1;
                    }
                    Toast.makeText(Camera.this, R.string.Tip_camera_ip_cut_on_toast, Toast.LENGTH_SHORT).show();
                }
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

        // Startup value from the two saved toggles, using the same mapping as the buttons.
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
            // Duplex toggle. Turning it off while a back is pending stores the front alone, and
            // the pending back is then dropped for a new front card.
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
                // Side 0 becomes front. A pending back (2) is dropped in favour of a new card, and
                // a front stays as it is.
                case 0:
                    mCardSide = 1;
                    break;
                case 1:// front side, keep tip
                    break;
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
                    // mCardSide was just set to 1, so this reads the front language.
                    if (mCardSide == 2) {
                        mDefaultLanguage = (byte) AppPreferenceManager.getRecognizeLanguage(Camera.this, true);
                    }
                    mDefaultLanguageName = CardModelManager.getResIDFromKernelID(mDefaultLanguage);
                    mTextViewLanguage.setText(getString(mDefaultLanguageName));
                    break;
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

                if (mIsManually == false) {
                    JNISDK_ENHANCE.ResetCapRAM();
                    mIsRunning = false;
                    mIsQRRecog = false;
                    mCanDetection = true;
                    mHasRecogText = false;
                }
            }
        });

        if (mIsDuplex) {
            mDuplexBtn.setImageResource(R.drawable.selector_camera_image_double);
        } else {
            mDuplexBtn.setImageResource(R.drawable.selector_camera_image_single);
        }

        // Change Focus Mode
        mInfoBtn.setOnClickListener(new View.OnClickListener() {
            // Flips the stored focus mode between auto and macro. When the camera is idle and
            // previewing, it applies the mode and starts periodic focus at once. A stored value
            // other than these two is left unchanged.
            @Override
            public void onClick(View arg0) {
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

   /**
    * Turns the QR torch off when it was on, so single-shot mode starts without it.
    */
   private void closeQRcodeLight() {
      if(this.mHasQRcodeFlash) {
         this.setFlashMode("off");
         this.mHasQRcodeFlash = false;
         this.mQRcodeLightBtn.setImageResource(R.drawable.selector_camera_qrcode_flash_off);
      }
   }

   /**
    * Runs after a picture is saved. Modes other than single-shot and mode 3 go straight to
    * go_to_view_pager, and so does processing setting 0. Otherwise the loading dialog covers the
    * wait while ImageEditTask clips and/or lightens the saved file. The corners are either found
    * in the JPEG by JNISDK_ENHANCE.HoughTrans_Color or span the whole image.
    */
   private void jump() {
      if(this.mCameraMode != CAMERA_MODE && this.mCameraMode != 3) {
         Message message = new Message();
         message.what = R.id.go_to_view_pager;
         mAddPageFinishHandler.sendMessage(message);
      } else {
         if(this.mLoadingDialog != null && !this.mLoadingDialog.isShowing()) {
            this.mLoadingDialog.show();
         }

         // detectCorners: locate the card edges in the image instead of using the whole picture
         boolean detectCorners;
         boolean clipAndLight;
         if(mImageProcessSetting == 1) {
            this.mIPType = ImageEditTask.IPType.CLIP;
            detectCorners = true;
            clipAndLight = false;
         } else if(mImageProcessSetting == 2) {
            this.mIPType = ImageEditTask.IPType.LIGHT;
            detectCorners = false;
            clipAndLight = false;
         } else if(mImageProcessSetting == 3) {
            this.mIPType = ImageEditTask.IPType.LIGHT_AND_CLIP;
            detectCorners = true;
            clipAndLight = true;
         } else {
            detectCorners = false;
            clipAndLight = false;
         }

         if(mImageProcessSetting == 0) {
            Message message = new Message();
            message.what = R.id.go_to_view_pager;
            mAddPageFinishHandler.sendMessage(message);
         } else {
            float[] corners = new float[8];
            int[] detected = new int[8];
            // If the JPEG cannot be read, the detected corners stay at 0.
            if(detectCorners) {
               byte[] jpegBuffer = ImageProcessingLib.getJpegBuffer(this.mCurrentImageName);
               if(jpegBuffer != null) {
                  JNISDK_ENHANCE.HoughTrans_Color(jpegBuffer, 1, detected);
               }
               for(int i = 0; i < 8; i++) {
                  corners[i] = detected[i];
               }
            } else {
               // whole image: bottom-left, bottom-right, top-left, top-right
               int[] bitmapWH = PPUtility.getBitmapWH(this.mCurrentImageName);
               corners[0] = 0.0F;
               corners[1] = bitmapWH[1];
               corners[2] = bitmapWH[0];
               corners[3] = bitmapWH[1];
               corners[4] = 0.0F;
               corners[5] = 0.0F;
               corners[6] = bitmapWH[0];
               corners[7] = 0.0F;
            }
            PhotoInfo info = new PhotoInfo(this.mCurrentImageName);
            new ImageEditTask(this.mIPType, info, corners, mAddPageFinishHandler, this.mCurrentImageName, clipAndLight).execute(new Long[0]);
         }
      }
   }

   /**
    * Picks the picture size. An exact 1600 x 1200 wins at once. Otherwise it takes the 16:9 size
    * between MIN_PIXELS and MAX_PIXELS nearest 1,920,000 pixels, and failing that any size above
    * MIN_PIXELS nearest that count. Example: from 1920 x 1080 (2,073,600) and 1280 x 720 (921,600)
    * it takes 1920 x 1080, 153,600 away. Returns null for a null list or when no size exceeds
    * MIN_PIXELS.
    */
   private android.hardware.Camera.Size getOptimalPictureSize(List<android.hardware.Camera.Size> aSizes) {
      Log.d("ZenveTia", "getOptimalPictureSize");
      if(aSizes == null)
         return null;

      android.hardware.Camera.Size optimalSize = null;

      Long minDiff = Long.MAX_VALUE;
      int getIndex = -1;

      int i = 0;
      for (android.hardware.Camera.Size size : aSizes) {
         if ((size.width == STANDARD_WIDTH) && (size.height == STANDARD_HEIGHT)) {
            optimalSize = size;
            break;
         }
         Long pictureSize = (long) (size.width * size.height);
         float ratio = (float)size.width/size.height;
         if((pictureSize > MIN_PIXELS) && (pictureSize < MAX_PIXELS)) {
            // Exact float equality, so a size qualifies only when width/height rounds to the same
            // float as 16/9; 1920 x 1080 and 2048 x 1152 do.
            if(ratio == 1.7777778F) { //16:9
               if (Math.abs(pictureSize - STANDARD_PIXELS) < minDiff) {
                  minDiff = Math.abs(pictureSize - STANDARD_PIXELS);
                  getIndex = i;
               }
            }
         }
         i++;
      }
      Log.d("ZenveTia", "getOptimalPictureSize getIndex1=" + getIndex);

      // no 16:9 size found: take any size above the minimum closest to 2M pixels
      if(getIndex == -1) {
         i = 0;
         for (android.hardware.Camera.Size size : aSizes) {
            Long pictureSize = (long) (size.width * size.height);
            if(pictureSize > MIN_PIXELS) {
               if (Math.abs(pictureSize - STANDARD_PIXELS) < minDiff) {
                  minDiff = Math.abs(pictureSize - STANDARD_PIXELS);
                  getIndex = i;
               }
            }
            i++;
         }
      }

      Log.d("ZenveTia", "getOptimalPictureSize getIndex2=" + getIndex);
      if(optimalSize == null && getIndex >= 0) {
         optimalSize = aSizes.get(getIndex);
      }

      Log.d("ZenveTia", "getOptimalPictureSize getIndex2=" + getIndex);

      return optimalSize;
   }

   /**
    * Acquires the media provider client once; onStop releases it and initializeSecondTime acquires
    * it again.
    */
   private void keepMediaProviderInstance() {
      if(this.mMediaProviderClient == null) {
         this.mMediaProviderClient = this.getContentResolver().acquireContentProviderClient("media");
      }

   }

   private void initializeFocusTone() {
      try {
         // Stream type 1 is the system stream. A failure leaves the generator null, and the focus
         // beep is then skipped.
         this.mFocusToneGenerator = new ToneGenerator(1, FOCUS_BEEP_VOLUME);
      } catch (Throwable e) {
         Log.w("ZenveTia", "initializeFocusTone Throwable=" , e);
         this.mFocusToneGenerator = null;
      }

   }

   /**
    * Recreates what onPause and onStop released: the tone generator and the media provider client.
    */
   private void initializeSecondTime() {
      if (this.mFocusToneGenerator == null) {
         this.initializeFocusTone();
      }
      this.keepMediaProviderInstance();
   }

   /**
    * Reads the current parameters, applies the preference-derived settings when bit 4 is set, and
    * writes them back; mParameters keeps the object for later edits.
    */
   private void setCameraParameters(int aParameters) {
      this.mParameters = this.mCameraDevice.getParameters();
      if((aParameters & 4) != 0) {
         this.updateCameraParametersPreference();
      }

      this.mCameraDevice.setParameters(this.mParameters);
   }

   /**
    * Chooses the picture and preview sizes and the scene, flash and focus modes from preferences.
    * The preview frame takes the picture's height/width ratio (0.75 for 1600 x 1200), and the
    * preview size is matched to width/height (1.333). Changes to the size or the scene are written
    * and read back at once, so later checks see what the camera accepted.
    */
   private void updateCameraParametersPreference() {
      List optimalSize = this.mParameters.getSupportedPictureSizes();
      Log.d("ZenveTia", "getPictureSizes=" + optimalSize);

      android.hardware.Camera.Size pictureSize = this.getOptimalPictureSize(optimalSize);
      Log.d("ZenveTia", "getPictureOptimalSize=" + pictureSize);
      if(pictureSize != null) {
         this.mParameters.setPictureSize(pictureSize.width, pictureSize.height);
      }

      android.hardware.Camera.Size optimalSize1 = this.mParameters.getPictureSize();
      Log.d("ZenveTia", "getPictureSize=" + optimalSize1);

      PreviewFrameLayout frameLayout = (PreviewFrameLayout) this.findViewById(R.id.frame_layout);
      if(optimalSize1 != null) {
         frameLayout.setAspectRatio((double) optimalSize1.height / optimalSize1.width);
         Log.d("ZenveTia", "getPictureSize.width: " + optimalSize1.width + " getPictureSize.height: " + optimalSize1.height);
      }

      optimalSize = this.mParameters.getSupportedPreviewSizes();
      Log.d("ZenveTia", "getSizes=" + optimalSize);
      android.hardware.Camera.Size optimalSize2 = this.getOptimalPreviewSize(optimalSize, (double) optimalSize1.width / optimalSize1.height);
      Log.d("ZenveTia", "getOptimalSize=" + optimalSize2);
      if(optimalSize2 != null) {
         Log.d("ZenveTia", "getOptimalSize.width: " + optimalSize2.width + " getOptimalSize.height: " + optimalSize2.height);
         this.mPreviewSize = optimalSize2;
         if(!this.mParameters.getPreviewSize().equals(optimalSize2)) {
            this.mParameters.setPreviewSize(optimalSize2.width, optimalSize2.height);
            this.mCameraDevice.setParameters(this.mParameters);
            this.mParameters = this.mCameraDevice.getParameters();
         }
      }

      // QR scanning sets only the focus mode, auto by default; the other modes go through the
      // scene mode first.
      if(mIsQRcode) {
         this.mFocusMode = this.mPreferences.getString("pref_camera_focusmode_key", "auto");
         if(this.isSupported(this.mFocusMode, this.mParameters.getSupportedFocusModes())) {
            this.mParameters.setFocusMode(this.mFocusMode);
         } else {
            this.mFocusMode = this.mParameters.getFocusMode();
            if(this.mFocusMode == null) {
               this.mFocusMode = "auto";
            }
            this.mParameters.setFocusMode(this.mFocusMode);
         }
      } else {
         this.mSceneMode = this.mPreferences.getString("pref_camera_imagemode_key", this.getString(R.string.pref_camera_scenemode_default));
         if(this.isSupported(this.mSceneMode, this.mParameters.getSupportedSceneModes())) {
            if(!this.mParameters.getSceneMode().equals(this.mSceneMode)) {
               this.mParameters.setSceneMode(this.mSceneMode);
               this.mCameraDevice.setParameters(this.mParameters);
               this.mParameters = this.mCameraDevice.getParameters();
            }
         } else {
            this.mSceneMode = this.mParameters.getSceneMode();
            if(this.mSceneMode == null) {
               this.mSceneMode = "auto";
            }
         }

         // The flash and focus preferences are applied only in the auto scene; any other scene
         // keeps the camera's focus mode.
         if("auto".equals(this.mSceneMode)) {
            this.mHasFlash = AppPreferenceManager.getCameraFlashValue(this.getApplicationContext());
            if(this.mHasFlash) {
               String flashMode = this.mPreferences.getString("pref_camera_flashmode_key", this.getString(R.string.pref_camera_flashmode_default));
               if(this.isSupported(flashMode, this.mParameters.getSupportedFlashModes())) {
                  this.mParameters.setFlashMode(flashMode);
               } else {
                  // setFlashMode writes the parameters to the device immediately.
                  this.setFlashMode("off");
               }
            } else {
               this.setFlashMode("off");
            }

            this.mFocusMode = this.mPreferences.getString("pref_camera_focusmode_key", this.getString(R.string.pref_camera_focusmode_default));
            if(this.isSupported(this.mFocusMode, this.mParameters.getSupportedFocusModes())) {
               this.mParameters.setFocusMode(this.mFocusMode);
            } else {
               this.mFocusMode = this.mParameters.getFocusMode();
               if(this.mFocusMode == null) {
                  this.mFocusMode = "auto";
               }
            }
         } else {
            this.mFocusMode = this.mParameters.getFocusMode();
         }
      }

   }

   /**
    * A pending touch focus turns the shutter's focus event into an immediate snap and clears the
    * flag. Otherwise pressing focuses and releasing cancels.
    */
   @Override
   public void onShutterButtonFocus(ShutterButton raShutterButton, boolean raPressed) {
      if(this.mPausing) {
         return;
      }

      switch(raShutterButton.getId()) {
         case R.id.shutter_button:
            if(mIsTouchFocus) {
               if(mImageCapture != null) {
                  mImageCapture.onSnap();
               }
               mIsTouchFocus = false;
            } else {
               this.doFocus(raPressed);
            }
            break;
      }
   }

   /**
    * Ignored while paused; otherwise doSnap decides whether to wait for focus.
    */
   @Override
   public void onShutterButtonClick(ShutterButton raShutterButton) {
      if(this.mPausing) {
         return;
      }

      switch(raShutterButton.getId()) {
         case R.id.shutter_button:
            this.doSnap();
         default:
      }
   }

   /**
    * Fixed-focus modes (infinity, fixed, edof) shoot at once. While a focus runs, the snap is
    * deferred by setting FOCUSING_SNAP_ON_FINISH, and AutoFocusCallback acts on it. In the
    * not-started, success and fail states the picture is taken now.
    */
   private void doSnap() {
      Log.i("ZenveTia", "doSnap: mFocusState=" + this.mFocusState);
      if(this.mFocusMode.equals("infinity") || this.mFocusMode.equals("fixed") || this.mFocusMode.equals("edof")) {
         if(this.mImageCapture != null) {
            this.mImageCapture.onSnap();
         }

      } else if(this.mFocusState != FOCUS_SUCCESS && this.mFocusState != FOCUS_FAIL) {
         if(this.mFocusState == FOCUSING) {
            this.mFocusState = FOCUSING_SNAP_ON_FINISH;
         } else if(this.mFocusState == FOCUS_NOT_STARTED && this.mImageCapture != null){
            this.mImageCapture.onSnap();
         }

      } else {
         if(this.mImageCapture != null) {
            this.mImageCapture.onSnap();
         }

      }
   }

   /**
    * Fixed-focus modes skip both focusing and cancelling.
    */
   private void doFocus(boolean raPressed) {
      if(!this.mFocusMode.equals("infinity") && !this.mFocusMode.equals("fixed") && !this.mFocusMode.equals("edof")) {
         if(raPressed) {
            this.autoFocus();
         } else {
            this.cancelAutoFocus();
         }

      }
   }

   /**
    * Starts a hardware focus only when the camera is idle and previewing. The state and the marker
    * change first, so the callback finds FOCUSING.
    */
   private void autoFocus() {
      if(this.canTakePicture()) {
         this.mFocusStartTime = System.currentTimeMillis();
         this.mFocusState = FOCUSING;
         this.updateFocusIndicator();
         if(this.mCameraDevice == null || this.mAutoFocusCallback == null)
            return;

         try {
            this.mCameraDevice.autoFocus(this.mAutoFocusCallback);
         } catch (RuntimeException e) {
            e.printStackTrace();
         }
      }

   }

   /**
    * The device focus is cancelled only outside a snapshot and only when a focus ran. A deferred
    * snap keeps its state, so the callback still shoots.
    */
   private void cancelAutoFocus() {
      if(this.mStatus != SNAPSHOT_IN_PROGRESS && (this.mFocusState == FOCUSING || this.mFocusState == FOCUS_SUCCESS || this.mFocusState == FOCUS_FAIL)) {
         this.mCameraDevice.cancelAutoFocus();
      }

      if(this.mFocusState != FOCUSING_SNAP_ON_FINISH) {
         this.clearFocusState();
      }

   }

   private boolean canTakePicture() {
      return this.isCameraIdle() && this.mPreviewing;
   }

   /**
    * Sizes the focus rectangle and shows the focus state. In QR mode the rectangle is a square of
    * surface width minus camera_qrcode_margin, centred vertically: a 1080 x 1920 surface with a
    * 200 px margin gives 880 px, top margin 520 and side margin 100. A successful focus enables
    * detection and, in dock mode with a capture armed by doAction code 1, takes the picture.
    */
   private void updateFocusIndicator() {
      if(this.mFocusRectangle != null) {
         FrameLayout.LayoutParams l = null;
         if(mIsQRcode) {
            int x = mSurfaceView.getWidth() - (int)this.getResources().getDimension(R.dimen.camera_qrcode_margin);
            int y = mSurfaceView.getWidth() - (int)this.getResources().getDimension(R.dimen.camera_qrcode_margin);
            int margin_up = (mSurfaceView.getHeight() - x) / 2;
            int margin_side = (int)this.getResources().getDimension(R.dimen.camera_qrcode_margin) / 2;

            l = new FrameLayout.LayoutParams(x, y);
            l.topMargin = margin_up;
            l.bottomMargin = margin_up;
            l.leftMargin = margin_side;
            l.rightMargin = margin_side;

            this.mFocusRectangle.setLayoutParams(l);
         } else {
            int x1 = mSurfaceView.getWidth();
            int y1 = mSurfaceView.getHeight();
            l = new FrameLayout.LayoutParams(x1, y1);
            this.mFocusRectangle.setLayoutParams(l);
         }
         if(this.mFocusState != FOCUSING && this.mFocusState != FOCUSING_SNAP_ON_FINISH) {
            if(this.mFocusState == FOCUS_SUCCESS && !mIsFocusFail) {
               this.mFocusRectangle.showSuccess();
               this.mCanDetection = true;
               // When AutoFocusCallback has already shot because of mIsAutoSnap, this onSnap
               // returns at once, because mStatus is already SNAPSHOT_IN_PROGRESS.
               if(mIsDock && this.mIsCanTakeCardImage) {
                  this.mIsCanTakeCardImage = false;
                  this.mCanDetection = false;
                  if (this.mImageCapture != null) {
                     this.mImageCapture.onSnap();
                  }
               }
            } else if(this.mFocusState == FOCUS_FAIL) {
               this.mFocusRectangle.showFail();
            } else {
               this.mFocusRectangle.clearFocusPoint();
               if(mIsQRcode) {
                  this.mFocusRectangle.showStart();
               }
            }
         } else {
            this.mFocusRectangle.showStart();
         }

      }
   }

   private void clearFocusState() {
      this.mFocusState = FOCUS_NOT_STARTED;
      this.updateFocusIndicator();
   }

   /**
    * Idle means no snapshot and no focus that could still end in a snap.
    */
   private boolean isCameraIdle() {
      return this.mStatus == IDLE && this.mFocusState != FOCUSING && this.mFocusState != FOCUSING_SNAP_ON_FINISH;
   }

   /**
    * Only in automatic brightness mode (value 1) is the window brightness fixed at 0.7; manual
    * mode keeps the user's level.
    */
   private void initializeScreenBrightness() {
      ContentResolver resolver = this.getContentResolver();
      if(Settings.System.getInt(resolver, "screen_brightness_mode", 0) == 1) {
         Window window = this.getWindow();
         if(window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            if(params != null) {
               params.screenBrightness = 0.7F;
               window.setAttributes(params);
            }
         }
      }

   }

   /**
    * Stores the holder and, when the camera is open and the screen is active, attaches the
    * surface. A preview already running while the surface is being created needs only the display;
    * otherwise the preview restarts. First-time setup is posted through MainHandler, so it runs
    * after this callback.
    */
   @Override
   public void surfaceChanged(SurfaceHolder aHolder, int aFormat, int aWidth, int aHeight) {
      Log.i("ZenveTia", "surfaceChanged aHolder=" + aHolder);
      if (aHolder.getSurface() == null) {
         Log.i("ZenveTia", "holder.getSurface() == null");
         return;
      }

      this.mSurfaceHolder = aHolder;
      if(this.mCameraDevice == null) {
         return;
      }

      if(!this.mPausing && !this.isFinishing()) {
         if(this.mPreviewing && aHolder.isCreating()) {
            this.setPreviewDisplay(aHolder);
         } else {
            this.restartPreview();
         }

         if(!this.mFirstTimeInitialized) {
            this.mHandler.sendEmptyMessage(FIRST_TIME_INIT);
         } else {
            this.initializeSecondTime();
         }

      }
   }

   @Override
   public void surfaceDestroyed(SurfaceHolder aHolder) {
      this.mSurfaceHolder = null;
   }

   /**
    * On failure the camera is closed before the error is rethrown, so the device is not left open.
    */
   private void setPreviewDisplay(SurfaceHolder aHolder) {
      try {
         this.mCameraDevice.setPreviewDisplay(aHolder);
      } catch (Throwable e) {
         this.closeCamera();
         throw new RuntimeException("setPreviewDisplay failed", e);
      }
   }

   /**
    * Returns false, after finishing the activity, when the camera cannot be opened or started.
    */
   private boolean restartPreview() {
      if(!this.ensureCameraDevice()) {
         Toast.makeText(this, R.string.Tip_failed_to_open_camera, Toast.LENGTH_LONG).show();
         this.finish();
         return false;
      } else {
         try {
            this.startPreview();
            return true;
         } catch (CameraHardwareException e) {
            this.showCameraErrorAndFinish();
            return false;
         }
      }
   }

   /**
    * Opens the camera when it is not open and returns true once it is. An open failure, including
    * a device-policy camera block, finishes the activity. The preview is turned 90 degrees for
    * portrait display.
    */
   private boolean ensureCameraDevice() {
      if(this.mCameraDevice == null) {
         // Missing permissions are requested with code 12345 and false is returned. restartPreview
         // then shows the failure toast and finishes the activity; onCreate waits for the answer.
         if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
                 ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            List<String> permissionList = new ArrayList<>();
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
               permissionList.add(Manifest.permission.CAMERA);
            }
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
               permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            // 權限尚未取得，向使用者要求允許權限
            if (!permissionList.isEmpty()) {
               String[] permissions = new String[permissionList.size()];
               for (int i = 0; i < permissionList.size(); i++) {
                  permissions[i] = permissionList.get(i);
               }
               ActivityCompat.requestPermissions(this, permissions, REQUEST_CAMERA_CODE);
            }

            return false;
         } else {
            try {
               this.mCameraDevice = CameraHolder.instance().open(this.mCameraID);
               if(this.mCameraDevice == null) {
                  if (Build.VERSION.SDK_INT >= 14) {
                     DevicePolicyManager devicePolicyManager = (DevicePolicyManager) this.getSystemService(Context.DEVICE_POLICY_SERVICE);
                     if (devicePolicyManager.getCameraDisabled((ComponentName) null)) {
                        this.finish();
                        return false;
                     }
                  }
                  this.finish();
                  return false;
               }
            } catch (CameraHardwareException e) {
               if (Build.VERSION.SDK_INT >= 14) {
                  DevicePolicyManager devicePolicyManager = (DevicePolicyManager) this.getSystemService(Context.DEVICE_POLICY_SERVICE);
                  if (devicePolicyManager.getCameraDisabled((ComponentName) null)) {
                     this.finish();
                     return false;
                  }
               }
               this.finish();
               return false;
            }

            this.mCameraDevice.setDisplayOrientation(90);
         }
      }

      return true;
   }

   /**
    * Stops any running preview, then attaches mSurfaceHolder and sets the display orientation and
    * all parameters (-1) before startPreview. Afterwards it marks the preview running and idle. A
    * start failure closes the camera before rethrowing, and nothing happens while the activity is
    * finishing.
    */
   private void startPreview() throws CameraHardwareException {
      if(!this.isFinishing()) {
         if(this.mPreviewing) {
            this.stopPreview();
         }

         this.setPreviewDisplay(this.mSurfaceHolder);
         Util.setCameraDisplayOrientation(this, this.mCameraID, this.mCameraDevice);

         this.setCameraParameters(-1);
         this.mCameraDevice.setErrorCallback(this.mErrorCallback);

         try {
            this.mCameraDevice.startPreview();
         } catch (Throwable e) {
            this.closeCamera();
            throw new RuntimeException("startPreview failed", e);
         }

         this.mPreviewing = true;
         this.mStatus = IDLE;
      }
   }

   private void showCameraErrorAndFinish() {
      Toast.makeText(this, R.string.Tip_failed_to_open_camera, Toast.LENGTH_LONG).show();
      this.finish();
   }

    /**
     * Mode pager adapter. Each page is the same indicator layout, and only the titles differ.
     */
    class GuidePageAdapter extends PagerAdapter {

        private ArrayList<String> mList;      //the list of data source
        public GuidePageAdapter(ArrayList<String> aList) {
            this.mList = aList;
        }

        @Override
        public int getCount() {
            return mList.size();
        }


        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View aView = getLayoutInflater().inflate(
                    R.layout.camera_switch_indicator, null);

            container.addView(aView);

            return aView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The current page's title uses camera_mode_focus, the other title camera_mode_normal.
            Spannable spannableTextMode;
            if(mViewPager.getCurrentItem() == position) {
                spannableTextMode = new SpannableString(mList.get(position));
                spannableTextMode.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.camera_mode_focus)), 0, mList.get(position).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }else {
                spannableTextMode = new SpannableString(mList.get(position));
                spannableTextMode.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.camera_mode_normal)), 0, mList.get(position).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            return spannableTextMode;
        }


        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

    // RecognizeCardTask.
    // This task will recognize card and call CardEditorActivity.
    private class RecognizeCardTask extends AsyncTask<Byte, Integer, Boolean> {
        // Show dialog.
        private ProgressDialog mProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            mProgressDialog = ProgressDialog.show(Camera.this, null, getString(R.string.Tip_PreparingData), true);
        }

        @Override
        protected Boolean doInBackground(Byte... langType) {
            // For each language passed, index 0 reads the front file and later indexes the back; a
            // missing file returns false. With a nonzero processing code,
            // JNISDK_ENHANCE.AutoImageProcess enhances the image into the bitmap path and it is
            // recognized as input type 0; otherwise the JPEG goes in as type 1. A positive
            // rotation from the recognizer rotates the JPEG file on disk. Any exception yields
            // false.
            boolean ret = false;

            try {
                // Signature.
                PackageInfo myPackageInfo = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), PackageManager.GET_SIGNATURES);
                Signature[] signatures = myPackageInfo.signatures;

                // Parameter
                String strPackagePath = getApplicationContext().getApplicationInfo().dataDir + File.separator;
                // Recognizer output buffer of 2048 chars, shared by every side and cloned into
                // parserParam.mResult at the end.
                char[] Result = new char[2048];

                // Create card model.
                CardModel cardModel = new CardModel(getApplicationContext());
                cardModel.mID = mCardName[3];
                cardModel.mCreatedTime = DateTimeUtil.convertUnixTimeToString(DateTimeUtil.getCurrentUnixTime(), "yyyy-MM-dd'T'HH:mm:ss'Z'");
                cardModel.mRecognizedTime = cardModel.mCreatedTime;

                // Parser parameter
                ParserUtil.PARSER_PARAM parserParam = new ParserUtil.PARSER_PARAM();
                parserParam.mUILanguage = VersionManager.getUILanguage(getApplicationContext());
                parserParam.mCardType = 0;
                parserParam.mIsPhoneFormat = AppPreferenceManager.getAutoPhoneFormatValue(Camera.this);
                parserParam.mIsAddCountryCode = AppPreferenceManager.getAutoPhoneCountryCodeValue(Camera.this);

                for (int i = 0; i < langType.length; i++) {
                    byte[] imgBuf = null;
                    String szFile = null;
                    int imageProcess;

                    // Called the SDKs one at a time.
                    if (i == 0) {
                        szFile = com.zenvetia.bcr.worldcard.managers.ImageManager.getCardImagePath(cardModel.mID, true);
                        imgBuf = FileUtil.readBytesFromFile(szFile);
                        imageProcess = mFrontImageProcessSetting;
                    } else {
                        szFile = com.zenvetia.bcr.worldcard.managers.ImageManager.getCardImagePath(cardModel.mID, false);
                        imgBuf = FileUtil.readBytesFromFile(szFile);
                        imageProcess = mImageProcessSetting;
                    }

                    if (imgBuf == null) {
                        return false;
                    }

                    // Set recognized language and card side.
                    if (i == 0) {
                        cardModel.mFrontRecognizedLang = String.valueOf(langType[i]);
                        parserParam.mCardSide = 0;
                    } else {
                        cardModel.mRearRecognizedLang = String.valueOf(langType[i]);
                        parserParam.mCardSide = 1;
                    }

                    int inputType;
                    // Enhance.
                    if (imageProcess != 0) {
                        boolean isFront;
                        if (i == 1) {
                            isFront = false;
                        } else {
                            isFront = true;
                        }
                        String enhancePath = com.zenvetia.bcr.worldcard.managers.ImageManager.getCardBitmapPath(cardModel.mID, isFront);

                        //Set parameter.
                        int[] params = new int[8];
                        for (int j = 0; j < params.length; j++) {
                            params[j] = -1;
                        }

                        JNISDK_ENHANCE.AutoImageProcess(imgBuf, 1, imageProcess, params, enhancePath.getBytes(), szFile.getBytes(), 1);

                        imgBuf = FileUtil.readBytesFromFile(enhancePath);
                        inputType = 0;
                    } else {
                        inputType = 1;
                    }

                    // Run BCR.
                    byte resultLang = (byte) AppPreferenceManager.getInstance().getExportLang(Camera.this);

                    // The app's first signing certificate is passed as text bytes along with the
                    // data folder path, the input type and the side's language.
                    int rotation = JNISDK.Understanding_BizCard_Batch(strPackagePath.getBytes(), imgBuf, inputType, 1, Result, (byte) -1, langType[i], resultLang, signatures[0].toCharsString().getBytes());

                    // Is rotate.
                    if (rotation > 0) {
                        JNISDK.JpegFileRotation(szFile.getBytes(), rotation, szFile.getBytes());
                    }
                }

                PiWikTraceUtil piWikTraceUtil = new PiWikTraceUtil();
                piWikTraceUtil.setPiwikInfo(Camera.this);
                if (StringUtil.isValid(cardModel.mFrontRecognizedLang)) {
                    piWikTraceUtil.sendTrace(String.format("Scan_Card/%1$s/Camera", MainActivity.getLangFromId(Integer.valueOf(cardModel.mFrontRecognizedLang))));
                    PPLog.debugLog("20190416", "Matomo : Camera 拍照 單張拍照, 前面");
                }
                if (StringUtil.isValid(cardModel.mRearRecognizedLang)) {
                    piWikTraceUtil.sendTrace(String.format("Scan_Card/%1$s/Camera", MainActivity.getLangFromId(Integer.valueOf(cardModel.mRearRecognizedLang))));
                    PPLog.debugLog("20190416", "Matomo : Camera 拍照 單張拍照, 背面");
                }

                // Launch CardEditorActivity to do edit.
                parserParam.mResult = Result.clone();
                Intent intent = new Intent(getApplicationContext(), CardEditorActivity.class);
                intent.putExtra("card_id", cardModel.mID);
                intent.putExtra("parser_param_front", parserParam);
                intent.putExtra("new_mode", 2);
                startActivity(intent);

                ret = true;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return ret;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Whatever the result, the dialog closes, the recognizing flag clears, and the screen
            // finishes with judge code RESULT_CANCELED (0) and the current result.
            super.onPostExecute(result);

            if (!isFinishing() && mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }

            mIsRecognizing = false;

            finishCamera(Activity.RESULT_CANCELED, true, mCameraResult);
        }
    }

    /**
     * Get the optimal preview size.
     *
     * @param aSizes       All support preview size.
     * @param aTargetRatio Target ratio.
     * @return Optimal preview size.
     */
    private android.hardware.Camera.Size getOptimalPreviewSize(List<android.hardware.Camera.Size> aSizes, double aTargetRatio) {
        // The target height is the display's shorter side. The first pass keeps sizes within 0.05
        // of the ratio and at least 400 high, and takes the height nearest the target; if none
        // qualifies, the ratio is dropped. When the target exceeds 1000, a second pass aims at
        // half the target, starting from the first pass's difference.
        Log.d("ZenveTia", "getOptimalPreviewSize");
        Log.d("ZenveTia", "aTargetRatio: " + aTargetRatio);

        // Check parement.
        if (aSizes == null) {
            return null;
        }

        // The tolerance about Target ratio.
        final double ASPECT_TOLERANCE = 0.05D;

        android.hardware.Camera.Size optimalSize = null;
        int targetHeight;

        Display display = getWindowManager().getDefaultDisplay();

        targetHeight = Math.min(display.getHeight(), display.getWidth());

        Log.d("ZenveTia", "getTargetHeight: " + targetHeight);

        // A zero display size falls back to the window manager's display height.
        if (targetHeight <= 0) {
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display wmDisplay = wm.getDefaultDisplay();
            targetHeight = wmDisplay.getHeight();
        }

        double minDiff = Double.MAX_VALUE;
        for (android.hardware.Camera.Size ptrSize : aSizes) {
            Log.d("ZenveTia", "ptrSize: [" + ptrSize.width + "] [" + ptrSize.height + "]");
            double ratio = (double) ptrSize.width / (double) ptrSize.height;
            if (Math.abs(ratio - aTargetRatio) > ASPECT_TOLERANCE) continue;
            if (ptrSize.height < 400) continue;
            if (Math.abs(ptrSize.height - targetHeight) < minDiff) {
                optimalSize = ptrSize;
                minDiff = Math.abs(ptrSize.height - targetHeight);
                Log.d("ZenveTia", "minDiff = " + minDiff);
            }
        }

        if (optimalSize == null) {
            Log.d("ZenveTia", "getOptimalSize = " + optimalSize);
            // Cannot find the one match the aspect ratio. This should not happen.
            // Ignore the requirement.
            Log.i("ZenveTia", "No preview size match the aspect ratio");
            minDiff = Double.MAX_VALUE;
            for (android.hardware.Camera.Size ptrSize : aSizes) {
                Log.d("ZenveTia", "ptrSize: [" + ptrSize.width + "] [" + ptrSize.height + "]");
                if (Math.abs(ptrSize.height - targetHeight) < minDiff) {
                    optimalSize = ptrSize;
                    minDiff = Math.abs(ptrSize.height - targetHeight);
                    Log.d("ZenveTia", "minDiff = " + minDiff);
                }
            }
        } else {
            Log.d("ZenveTia", "getOptimalSize: [" + optimalSize.width + "] [" + optimalSize.height + "]");

            // Example: a 1080 x 1920 display gives target 1080, ratio 16:9, sizes 1920x1080,
            // 1280x720 and 960x540 in that order. The first pass picks 1920x1080 with difference
            // 0. In the second pass the zero difference lets 1920x1080 in (difference 540), then
            // 1280x720 (180), then 960x540 (0), which is returned. This pass does not check the
            // 400-pixel minimum.
            if (targetHeight > 1000) {
                for (android.hardware.Camera.Size ptrSize : aSizes) {
                    Log.d("ZenveTia", "ptrSize: [" + ptrSize.width + "] [" + ptrSize.height + "]");
                    double ratio = (double) ptrSize.width / (double) ptrSize.height;
                    if (Math.abs(ratio - aTargetRatio) > ASPECT_TOLERANCE)
                        continue;
                    if (Math.abs(ptrSize.height - targetHeight / 2) < minDiff
                            || minDiff == 0.0D) {
                        optimalSize = ptrSize;
                        minDiff = Math.abs(ptrSize.height - targetHeight / 2);
                        Log.d("ZenveTia", "minDiff = " + minDiff);
                    }
                }
            }
        }
        Log.d("ZenveTia", "getOptimalSize = " + optimalSize);
        return optimalSize;
    }

    /*
     *	Set flash mode.
     */
    private void setFlashMode(String aFlashMode) {
        // Set flash mode.
        if (isSupported(aFlashMode, mParameters.getSupportedFlashModes())) {
            mParameters.setFlashMode(aFlashMode);
        } else {
            // No flash.
            if (mParameters.getFlashMode() == null) {
                //Disable flash button
                mFlashBtn.setVisibility(View.GONE);
            }
        }

        // Set camera parameters.
        if ((mCameraDevice != null) && (mParameters != null)) {
            // Written even when the mode was not supported, so other pending edits to mParameters
            // also reach the device.
            mCameraDevice.setParameters(mParameters);
        }
    }

    /*
     * Apply the preview callback and periodic focus for the current mode.
     */
    private void switchModeCameraSetting() {
        // Only QR mode and automatic dock mode scan preview frames. While the first mark is still
        // sought and no focus runs, focus goes to the default point for the current try, 150 px
        // lower per try, or to the saved y on the first try. Periodic focus starts one second
        // later.
        if (mIsQRcode || (mIsDock && !mIsManually)) {
            if (mFocusState != FOCUSING && mIsFirst) {
                mFirstFocusPoint = getDefaultFocusPoint(mNoQRCodeCount);
                if (mNoQRCodeCount == 0) {
                    int storedFocusPositionY = mPreferences.getInt("pref_camera_focus_position_key", -1);
                    if (storedFocusPositionY != -1) {
                        mFirstFocusPoint.y = storedFocusPositionY;
                    }
                }
                mNoQRCodeCount++;
                focusOnDefault((float) mFirstFocusPoint.x, (float) mFirstFocusPoint.y, mIsFirst);
            }
            mPeriodicEventHandler.postDelayed(doPeriodicTask, 1000);
        }
        if (mIsQRcode || (mIsDock && !mIsManually)) {
            if (mCameraDevice != null && mPreviewCallback != null) {
                mCameraDevice.setPreviewCallback(mPreviewCallback);
            }
        } else {
            if (mCameraDevice != null) {
                mCameraDevice.setPreviewCallback(null);
            }
            mPeriodicEventHandler.removeCallbacks(doPeriodicTask);
        }
        // Marks the preview running and idle, so canTakePicture lets the next focus through.
        mPreviewing = true;
        mStatus = IDLE;
    }

    /*
     *	Set	camera parameters when idle.
     *
     *	@updateSet: Set mUpdateSet.
     */
    private void setCameraParametersWhenIdle(int updateSet) {
        // Bits accumulate across calls. With no camera they are dropped; when the camera is idle
        // they are all applied and cleared. Otherwise one retry message is posted for one second
        // later, and it calls this again with 0 to apply what has accumulated.
        mUpdateSet |= updateSet;
        if (mCameraDevice == null) {
            // We are not available.
            mUpdateSet = 0;
            return;
        }

        if (isCameraIdle()) { // If camera is idle, update parameters immediately.
            setCameraParameters(mUpdateSet);
            mUpdateSet = 0;
        } else {
            if (!mHandler.hasMessages(SET_CAMERA_PARAMETERS_WHEN_IDLE)) {
                mHandler.sendEmptyMessageDelayed(SET_CAMERA_PARAMETERS_WHEN_IDLE, 1000);
            }
        }
    }
    /*
     *	Set preview	metering area.
     *
     *	@aTouchArea: Area rectangle as left, top, right, bottom.
     */
    protected void setPreviewMeteringAreaDetect(int[] aTouchArea) {
        // Applies the touch box from transCoordinate as a metering area of weight 400, only when
        // metering areas are supported and a fresh touch was converted. It must run before
        // setPreviewFocusAreaDetect, which clears mCheckTouchAres.
        final int METERING_WEIGHT = 400;
        if (mCameraDevice == null) {
            return;
        }
        android.hardware.Camera.Parameters parameters = mCameraDevice.getParameters();
        List<android.hardware.Camera.Area> meteringAreas = new ArrayList<android.hardware.Camera.Area>();

        int targetMeteringArea = METERING_WEIGHT;
        Rect meteringAreaRect = null;
        if (parameters.getMaxNumMeteringAreas() > 0 && mCheckTouchAres != 0) {
            meteringAreaRect = new Rect(aTouchArea[0], aTouchArea[1], aTouchArea[2], aTouchArea[3]);
            meteringAreas.add(new android.hardware.Camera.Area(meteringAreaRect, targetMeteringArea));
            Log.d("ZenveTia", "setPreviewMeteringAreaDetect: " + meteringAreaRect);
            parameters.setMeteringAreas(meteringAreas);
            try {
                mCameraDevice.setParameters(parameters);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /*
     *  Set focus area
     */
    protected void setPreviewFocusAreaDetect(int[] aTouchArea) {

        // Applies the same box as a focus area of weight 1000 (1000 / 1). mCheckTouchAres is
        // cleared even when the camera is closed or has no focus areas.
        final int TOUCH_REGION_SIZE = 1000;

        if (mCameraDevice != null) {
            android.hardware.Camera.Parameters parameters = mCameraDevice.getParameters();
            List<android.hardware.Camera.Area> focusAreas = new ArrayList<android.hardware.Camera.Area>();

            int targetFocusRegionSize = TOUCH_REGION_SIZE / 1;
            if (parameters.getMaxNumFocusAreas() > 0 && mCheckTouchAres != 0) {
                Rect focusAreaRect = new Rect(aTouchArea[0], aTouchArea[1], aTouchArea[2], aTouchArea[3]);
                Log.d("ZenveTia", "setPreviewFocusAreaDetect: " + focusAreaRect);
                focusAreas.add(new android.hardware.Camera.Area(focusAreaRect, targetFocusRegionSize));
                parameters.setFocusAreas(focusAreas);
                try {
                    mCameraDevice.setParameters(parameters);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        mCheckTouchAres = 0;
    }

    /*
     *	Translate a touch point on the surface view to an area in camera
     *	coordinates (-1000..1000).
     */
    private int[] transCoordinate(int touchX, int touchY) {
        // Converts a touch into a box in camera coordinates. The surface is split into four
        // quadrants around its centre, x is mirrored, and screen y becomes the camera x axis. The
        // half-size is 250, reduced to the smaller quadrant distance when one is under 250.
        // Example, 1080 x 1920 surface, touch (200, 300): RealX 880, quadrant 3, CurHeight 300,
        // CurWidth 340, half-size 250, centre (-687, 629), box (-937, 379, -437, 879).
        Log.d("ZenveTia", "transCoordinate touchX: " + touchX + ",touchY:" + touchY);

        int X1 = 0, Y1 = 0, X2 = 0, Y2 = 0; // region left-top-right-bottom
        int Size;

        final int DIVIDER = 2;
        final int MIN_WIDTH_POLICITY= 250;
        final int SELECTED_RANGE = 1000;
        final int EDGE_SIZE = 10;

        // With orientation 270 the y axis is flipped first.
        if(getCorrectCameraOrientation() == 270) {
            touchY = mSurfaceView.getHeight() -touchY ;
        }

        int HEIGHT = mSurfaceView.getHeight()/DIVIDER;
        int WIDHT = mSurfaceView.getWidth()/DIVIDER;

        float multipleH = (float)SELECTED_RANGE/HEIGHT;
        float multipleW = (float)SELECTED_RANGE/WIDHT;

        // A touch exactly on a centre line (touchY equal to HEIGHT, or RealX equal to WIDHT)
        // matches no quadrant and keeps the empty box.
        if((touchX < mSurfaceView.getWidth() && touchY < mSurfaceView.getHeight())) {

            int RealX = mSurfaceView.getWidth() - touchX;
            mCheckTouchAres = 1;

            if(touchY >= 0 && touchY < HEIGHT && RealX >= 0 && RealX < WIDHT ) { //1

                Size = EDGE_SIZE;

                if(touchY==0 && RealX==0){
                    touchY = EDGE_SIZE;
                    RealX = EDGE_SIZE;
                }
                else if(touchY!=0 && RealX!=0){
                    if((touchY >= MIN_WIDTH_POLICITY)&&(RealX >= MIN_WIDTH_POLICITY)){
                        Size = MIN_WIDTH_POLICITY;
                    }else if((touchY > RealX)){
                        Size = RealX;
                    }else{
                        Size = touchY;
                    }
                }else{
                    if((touchY==0)){
                        touchY = EDGE_SIZE;
                    }else{
                        RealX = EDGE_SIZE;
                    }
                }

                int CenterX = (int)((HEIGHT-touchY)*multipleH)*-1;
                int CenterY = (int)((WIDHT-RealX)*multipleW)*-1;
                X1 = CenterX - Size;
                Y1 = CenterY - Size;
                X2 = CenterX + Size;
                Y2 = CenterY + Size;
            }
            else if(touchY > HEIGHT && RealX >= 0 && RealX < WIDHT) { //2

                Size = MIN_WIDTH_POLICITY;
                int CurHeight = touchY - HEIGHT;
                int CurWidth = RealX;

                if((CurHeight < MIN_WIDTH_POLICITY)||(CurWidth < MIN_WIDTH_POLICITY)){
                    if((CurHeight < CurWidth)){
                        Size = CurHeight;
                    }else if((CurHeight > CurWidth)){
                        Size = CurWidth;
                    }
                }

                int CenterX = (int)(multipleH*CurHeight);
                int CenterY = (int)(multipleW*CurWidth)*-1;
                X1 = CenterX - Size;
                Y1 = CenterY - Size;
                X2 = CenterX + Size;
                Y2 = CenterY + Size;
            }
            else if(touchY >= 0 && touchY < HEIGHT && RealX > WIDHT){ //3

                int CurHeight = touchY;
                int CurWidth = RealX-WIDHT;

                if((CurHeight >= MIN_WIDTH_POLICITY)&&(CurWidth >= MIN_WIDTH_POLICITY)){
                    Size = MIN_WIDTH_POLICITY;
                }else{
                    if((CurHeight < CurWidth)){
                        Size = CurHeight;
                    }
                    else if((CurHeight > CurWidth)){
                        Size = CurWidth;
                    }
                    else{
                        Size = CurHeight;
                    }
                }

                int CenterY = (int)(multipleW*CurWidth);
                int CenterX = (int)((HEIGHT-touchY)*multipleH)*-1;
                X1 = CenterX - Size;
                Y1 = CenterY - Size;
                X2 = CenterX + Size;
                Y2 = CenterY + Size;
            }
            else if(touchY > HEIGHT && RealX > WIDHT){ //4

                int CurHeight = touchY - HEIGHT;
                int CurWidth = RealX - WIDHT;

                if((CurHeight >= MIN_WIDTH_POLICITY)&&(CurWidth >= MIN_WIDTH_POLICITY)){
                    Size = MIN_WIDTH_POLICITY;
                }else{
                    if((CurHeight < CurWidth)){
                        Size = CurHeight;
                    }else if((CurHeight > CurWidth)){
                        Size = CurWidth;
                    }else{
                        Size = CurHeight;
                    }
                }

                int CenterX = (int)(multipleH*CurHeight);
                int CenterY = (int)(multipleW*CurWidth);
                X1 = CenterX - Size;
                Y1 = CenterY - Size;
                X2 = CenterX + Size;
                Y2 = CenterY + Size;
            }
        }
        // Otherwise the touch is outside the surface view and the region stays empty.

        if(X1 == 0 && Y1 == 0 && X2 == 0 && Y2 == 0) {
            // An empty box is replaced by a fixed tiny box.
            X1 = 203;
            Y1 = -80;
            X2 = 205;
            Y2 = -78;
        }

        // Avoid rect setting crash
        X1= clamp(X1, -1000, 1000);
        Y1= clamp(Y1, -1000, 1000);
        X2= clamp(X2, -1000, 1000);
        Y2= clamp(Y2, -1000, 1000);

        // A zero-width or zero-height box is widened by one unit, toward the inside of the range.
        if(X1 == X2){
            if(X1 > 0){
                X1 = X1-1;
            }else {
                X2 = X2+1;
            }
        }
        if(Y1 == Y2){
            if(Y1 > 0){
                Y1 = Y1-1;
            }else {
                Y2 = Y2+1;
            }
        }

        mCheckTouchAres = 1;
        mTouch = new int[] {X1, Y1, X2, Y2};
        return mTouch;
    }

    /*
     *	Get correct camera orientation.
     */
    public int getCorrectCameraOrientation() {
        // Standard rotation formula for camera 0 relative to the display. For a back camera with
        // sensor orientation 90, display rotation 0 gives 90 and rotation 270 gives (90 - 270 +
        // 360) % 360 = 180. For a front camera at 270 with rotation 0, the mirror step gives (360
        // - 270) % 360 = 90.
        android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
        android.hardware.Camera.getCameraInfo(0, info);
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        int result;
        if (info.facing == android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360;
        } else {
            result = (info.orientation - degrees + 360) % 360;
        }
        return result;
    }

    /**
     * Centre x, with y moved down 150 px per try: on a 1920 px tall surface, try 2 gives y 960 +
     * 300 = 1260. Later tries can pass the bottom edge, and calculateTapArea clamps the resulting
     * area.
     */
    private Point getDefaultFocusPoint(int tryTime) {
        Point focusPoint = new Point();
        int width = mSurfaceView.getWidth();
        int height = mSurfaceView.getHeight();
        int xPosition = width / 2;
        int yPosition = (height / 2) + tryTime * 150;
        focusPoint.x = xPosition;
        focusPoint.y = yPosition;
        return focusPoint;
    }

    private int clamp(int x, int min, int max){
        if (x > max)
            return max;
        if (x < min)
            return min;
        return x;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        return;
    }

    @Override
    public void onClick(View aView) {
        return;
    }

    @Override
    public void surfaceCreated(SurfaceHolder aSurfaceHolder) {
        return;
    }


	/**
	 * Each touch records its point, and a one-finger touch while no focus runs starts a touch
	 * focus. Outside QR mode, transCoordinate builds the box, and metering is set before focus
	 * because the focus call clears the touch flag. mIsTouchFocus makes the next shutter focus
	 * event shoot at once. Returning false leaves the event to other listeners.
	 */
	private class MyTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			int pointerCount = event.getPointerCount();
			mStaticTouchFrame[0] = (int) event.getX();
			mStaticTouchFrame[1] = (int) event.getY();
			// Only a single finger touch while idle starts a touch focus
			if (pointerCount == 1 && mFocusState == FOCUS_NOT_STARTED) {
				if (mIsQRcode) {
					mIsTouchFocus = false;
				} else {
					mIsTouchFocus = true;
					Log.d("ZenveTia", "onTouch X: " + (int) event.getX() + ",Y:" + (int) event.getY());
					setPreviewMeteringAreaDetect(transCoordinate((int) event.getX(), (int) event.getY()));
					// Marker box 100 px left of and below the touch, taken as absolute values so
					// it stays non-negative.
					mStaticTouchFocusView[0] = Math.abs((int) event.getX() - 100);
					mStaticTouchFocusView[1] = Math.abs((int) event.getY() + 100);
					mStaticTouchFocusView[2] = 100;
					mStaticTouchFocusView[3] = 100;
					setPreviewFocusAreaDetect(mTouch);
				}
				clearFocusState();
				doFocus(true);
			}
			return false;
		}
	}


	private final class AutoFocusCallback implements android.hardware.Camera.AutoFocusCallback {
		/**
		 * Ends a focus attempt and reapplies the stored focus mode when the focus button is shown.
		 * Periodic refocus is rescheduled 3 s later while scanning QR codes, or in automatic dock
		 * before text is seen; it is cancelled once text is found or in manual mode. A deferred or
		 * automatic snap records the result and shoots (not in QR mode), while a plain focus beeps
		 * and records it. During the first dock search the next, lower default point is focused
		 * and counted.
		 */
		public void onAutoFocus(boolean focused,android.hardware.Camera camera) {
			Log.d("ZenveTia", "AutoFocusCallback aFocused = "+ focused);
			Log.d("ZenveTia", "AutoFocusCallback mFocusState = "+ mFocusState);
			if (mInfoBtn != null && mInfoBtn.getVisibility() == View.VISIBLE) {
	                        mFocusMode = mPreferences.getString("pref_camera_focusmode_key", "macro");
				android.hardware.Camera.Parameters automations = mCameraDevice.getParameters();
		        automations.setFocusMode(mFocusMode);
		        mCameraDevice.setParameters(automations);
			}
			if (mIsQRcode){
			    mPeriodicEventHandler.postDelayed(doPeriodicTask, 3000);
			}else if(mIsDock && !mHasRecogText){
		    if(!mIsManually){
		        mPeriodicEventHandler.postDelayed(doPeriodicTask, 3000);
		    }else{
		        mPeriodicEventHandler.removeCallbacks(doPeriodicTask);
		    }
		}
			if (!mIsQRcode && (mHasRecogText || mIsManually)){
			    mPeriodicEventHandler.removeCallbacks(doPeriodicTask);
			}
            mFocusCallbackTime = System.currentTimeMillis();
            mAutoFocusTime = mFocusCallbackTime - mFocusStartTime;
            if (mFocusState == FOCUSING_SNAP_ON_FINISH || mIsAutoSnap) {
            	if (focused){
                	mFocusState = FOCUS_SUCCESS;
                }else{
                	mFocusState = FOCUS_FAIL;
                }
            	mStatus = IDLE;
            	if (!mIsQRcode && mImageCapture != null){
                    mImageCapture.onSnap();
            	}
            	mIsAutoSnap = false;
    		} else if (mFocusState == FOCUSING) {
    			if (mFocusToneGenerator != null) {
                    mFocusToneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP2);
                }
                    if (focused) {
                        mFocusState = FOCUS_SUCCESS;
                    } else {
                        mFocusState = FOCUS_FAIL;
                    }
    		} else if (mFocusState == FOCUS_NOT_STARTED) {
                    if (focused) {
                        mFocusState = FOCUS_SUCCESS;
                    } else {
                        mFocusState = FOCUS_FAIL;
                    }
    		}
            if (mIsDock && mIsFirst && !mHasRecogText){
                mFirstFocusPoint = getDefaultFocusPoint(mNoQRCodeCount);
                focusOnDefault(mFirstFocusPoint.x, mFirstFocusPoint.y, mIsFirst);
                mNoQRCodeCount++;
            }
            updateFocusIndicator();
		}
	}

	private final class JpegPictureCallback implements android.hardware.Camera.PictureCallback {

		public JpegPictureCallback() {
		}

		/**
		 * Handles each finished picture: it checks the card quota, counts the picture and stores
		 * it. In dock mode it also writes batch rows, moves to the next side or card and schedules
		 * the preview restart. Every exit sets mIsSafeTakePicture back to true, so capture can
		 * call takePicture again.
		 */
		public void onPictureTaken(final byte[] data,final android.hardware.Camera camera) {
			if (mInfoBtn != null && mInfoBtn.getVisibility() == View.VISIBLE) {
				mFocusMode = mPreferences.getString("pref_camera_focusmode_key", "macro");
				android.hardware.Camera.Parameters automations = mCameraDevice.getParameters();
		        automations.setFocusMode(mFocusMode);
		        mCameraDevice.setParameters(automations);
			}
			android.hardware.Camera.CameraInfo info =new android.hardware.Camera.CameraInfo();
			android.hardware.Camera.getCameraInfo(0, info);
			// Turns mPicRotate from onSensorChanged into degrees relative to the sensor. With
			// sensor orientation 90, 0 stays 0 and 90 stays 90; with 270, 0 becomes 180 and 90
			// becomes 270.
			if(info.orientation == 90 || info.orientation == 270){
				if (mPicRotate == 0){
					mPicRotate = ((info.orientation - 90) + 360) % 360;
				} else {
					mPicRotate = ((info.orientation) + 360) % 360;

				}
			}

			int nLeftCount = MainActivity.getLeftCardCount(Camera.this);

			boolean isSubscriptionActive  = MainActivity.CheckSubscriptionStatus(Camera.this);

			PPLog.debugLog("20190401","在JPEG Callback 呼叫批次, 可以發送訊息嗎? "+(((!isSubscriptionActive  && nLeftCount - mTakePictureCount <=0 )) ? true : false));

			// Without an active subscription, the picture is dropped once the cards left minus
			// those taken reaches 0; for example, 5 left and 5 taken gives 0. In dock mode with
			// pictures the result is set but the screen is not finished, and the lite warning
			// dialog follows.
			if (!isSubscriptionActive  &&nLeftCount - mTakePictureCount <=0 ){

				if (mIsDock && mTakePictureCount > 0){

					mIsDock = false;
					mIsQRcode = false;
					mCameraResult = new CameraResult(
							2,
							2, mDockImageProcessOrder, mCardLanguageOrder, mTripleImageCount, mImageRotateAngle);
					Bundle bundle = new Bundle();
					bundle.putInt("JUDGE_CODE_ID", 0);
					bundle.putSerializable("CAMERA_RESULT", mCameraResult);
					bundle.putInt("result_camera_mode", mCameraMode);
					bundle.putString("result_image_path", mCurrentImageName);

					Intent intent = new Intent();
					intent.putExtras(bundle);
					setResult(RESULT_OK, intent);

					if ( mPeriodicEventHandler != null && doPeriodicTask != null){
						mPeriodicEventHandler.removeCallbacks(doPeriodicTask);
					}


				}
				Intent intent = new Intent();
				intent.setAction("com.zenvetia.update");
				intent.putExtra("batch_recognize", true);
				sendBroadcast(intent);
				VersionManager.showDialogLiteWarning(Camera.this, true);
				mIsSafeTakePicture = true;

				return;



			}

			// A picture that arrives after onPause is discarded.
			if(mPausing){
				mIsSafeTakePicture = true;
				return;
			}

			mIsTakePicture = true;
			mJpegPictureCallbackTime = System.currentTimeMillis();
			if (mPostViewPictureCallbackTime != 0) {
				mShutterToPictureDisplayedTime = mPostViewPictureCallbackTime
						- mShutterCallbackTime;
				mPictureDisplayedToJpegCallbackTime = mJpegPictureCallbackTime
						- mPostViewPictureCallbackTime;
			} else {
				mShutterToPictureDisplayedTime = mRawPictureCallbackTime
						- mShutterCallbackTime;
				mPictureDisplayedToJpegCallbackTime = mJpegPictureCallbackTime
						- mRawPictureCallbackTime;
			}
			// The preview restarts 1200 ms after the picture was displayed. If 300 ms passed
			// between display and JPEG, it waits 900 ms; a negative remainder restarts it at once.
			long nResTime = 1200 - mPictureDisplayedToJpegCallbackTime;
			// Only fronts are counted, and in dock mode only while side 1 is expected.
			if ( !mIsBackSide){
				if (mIsDock) {
					if (mCardSide == 1) {
						mTakePictureCount++;
					}
				} else {
					mTakePictureCount++;
				}
			}

			// One entry per picture, removed again if saving fails or the picture is retaken.
			mDockImageProcessOrder.add(mImageProcessSetting);
			mCardLanguageOrder.add(mDefaultLanguage);

			if (!mIsDock) {
				// Single-shot: storeImage writes through ImageManager with mPicRotate. A negative
				// result rolls back this picture and restarts the preview; otherwise the preview
				// stays stopped here.
				if (mImageCapture != null && mImageCapture.storeImage(data, mCurrentImageName) < 0) {
					// The image could not be written: it is not counted and the preview runs again.
					new File(mCurrentImageName).delete();
					mDockImageProcessOrder.remove(mDockImageProcessOrder.size() - 1);
					mCardLanguageOrder.remove(mCardLanguageOrder.size() - 1);
					if (!mIsBackSide) {
						mTakePictureCount--;
					}
					mIsSafeTakePicture = true;
					restartPreview();
					return;
				}
				mJpegPictureCallbackTime = 0;
				camera.stopPreview();

				if (!mIsBackSide) {
					mIsBackSide = false;
				}
			} else {
				try {
					// Dock: the raw JPEG is written to the file for the current side.
					if (!mIsDuplex) {
						mCurrentImageName = mStorePath + mCardName[0];
					} else {
						switch (mCardSide) {
							case 2:
								mCurrentImageName = mStorePath
										+ mCardName[1];
								break;
							case 1:
								mCurrentImageName = mStorePath
										+ mCardName[0];
								break;
							default:
								break;
						}
					}
					OutputStream outStream=null;                       //初始化文件输出流         
					File file = new File(mCurrentImageName); //建立一个文件           
					outStream = new FileOutputStream(file);
					try {
						outStream.write(data);
					} finally {
						outStream.close();
					}
				} catch (IOException io) {
					Log.i("ZenveTia", "IOException=" + io);
					mDockImageProcessOrder.remove(mDockImageProcessOrder.size() - 1);
					mCardLanguageOrder.remove(mCardLanguageOrder.size() - 1);
					if (!mIsBackSide && mCardSide == 1) {
						mTakePictureCount--;
					}
					mCanDetection = true;
					mIsSafeTakePicture = true;
					restartPreview();
					return;
				}
				// One batch row per dock picture. It carries the card id read before any new id is
				// made below, so a card's front and back rows share that id.
				BatchModel batch = new BatchModel();

				batch.mCardID = mCardModel.mID;
				batch.mGroupID = MainActivity.mGroupID;
				batch.mStatus = 0;
				batch.mImageSource = 1;
				batch.mTransLang = AppPreferenceManager.getInstance()
						.getExportLang(Camera.this);

				ModelInfo info2 = new ModelInfo();
				info2.mAngle = 0;
				info2.mZoomSize = 1;
				info2.mImageProcessType = mImageProcessSetting;
				info2.mRecogLang = mDefaultLanguage;
				// Single-sided, each picture is one card, so the next picture gets a new id.
				// Duplex, side 1 becomes 2 and the row is tagged front (0); side 2 becomes 1, the
				// row is tagged back (1) and a new card starts.
				if (!mIsDuplex) {
					mCardModel.mID = CardModelManager.createUniqueID(10);
					mCardName[0] = mCardModel.mID + "Front.jpg";
					mCardName[1] = mCardModel.mID + "Back.jpg";
					mCardName[3] = mCardModel.mID;
				} else {
					if (!mIsBackSide) {
						mIsBackSide = true;
					} else {
						mIsBackSide = false;
					}

					switch (mCardSide) {
						case 1:
							mCardSide = 2;
							info2.mCardSide = 0;
							break;
						case 2:
							mCardSide = 1;
							info2.mCardSide = 1;
							mCardModel.mID = CardModelManager.createUniqueID(10);
							mCardName[0] = mCardModel.mID + "Front.jpg";
							mCardName[1] = mCardModel.mID + "Back.jpg";
							mCardName[3] = mCardModel.mID;
							break;
						default:
							break;
					}
				}
				if (mIsDuplex) {
					// The first duplex card is stored only once its back is taken: count 1 with
					// the side back at 1 stores front and back together. From the second card on,
					// each side is stored as it is taken. A first front taken alone is stored by
					// skip, duplex-off or done.
					if (mTakePictureCount == 1 && mCardSide == 1) {
						ModelInfo info3 = new ModelInfo();
						info3.mAngle = 0;
						info3.mZoomSize = 1;
						info3.mImageProcessType = mFrontImageProcessSetting;
						info3.mRecogLang = (byte) AppPreferenceManager
								.getRecognizeLanguage(Camera.this, false);
						info3.mCardSide = 0;
						batch.mInfos.add(info3);
						batch.mInfos.add(info2);
						DBManager.mBatch.insertBatchCard(batch);
					} else if (mTakePictureCount >= 2) {
						batch.mInfos.add(info2);
						DBManager.mBatch.insertBatchCard(batch);
					}
					// The language shown follows the side now expected.
					mDefaultLanguage = (byte) AppPreferenceManager
							.getRecognizeLanguage(Camera.this, false);

					if (mCardSide == 2) {
						mDefaultLanguage = (byte) AppPreferenceManager
								.getRecognizeLanguage(Camera.this, true);
					}
					mDefaultLanguageName = CardModelManager
							.getResIDFromKernelID(mDefaultLanguage);
					mTextViewLanguage.setText(getString(mDefaultLanguageName));
				} else {
					batch.mInfos.add(info2);
					DBManager.mBatch.insertBatchCard(batch);
				}

				mViewPager.setVisibility(View.INVISIBLE);
				if (nResTime < 0){
					restartPreview();
				} else {
					mHandler.sendEmptyMessageDelayed(RESTART_PREVIEW, nResTime);
				}
				// When no restart is pending because it ran at once, the JPEG handling time is
				// measured here; otherwise MainHandler measures it on restart.
				if (!mHandler.hasMessages(RESTART_PREVIEW)) {
					mJpegCallbackFinishTime = System.currentTimeMillis()
							- mJpegPictureCallbackTime;
					mJpegPictureCallbackTime = 0;
				}

				// In automatic dock after a focus failure, the search starts over: the flags
				// reset, the scanner resets, the first-search mode returns and a new focus starts.
				if (!mIsManually) {
					mHintTextView.setText(R.string.Tip_dock_hint_detection);
					if (mIsFocusFail) {
						mIsRunning = false;
						mIsQRRecog = false;

						mIsFirst = true;
						mCanDetection = true;
						mHasRecogText = false;
						mNoQRCodeCount = 0;
						JNISDK_ENHANCE.ResetCapRAM();
					     autoFocus();
					}
				} else {
					if (!mIsDuplex) {
						mHintTextView.setText(R.string.Tip_dock_hint_insert);
					}else if(mCardSide == 2){
						mHintTextView.setText(R.string.Tip_dock_hint_insert_rear);
					}else if(mCardSide == 1){
						mHintTextView.setText(R.string.Tip_dock_hint_insert_front);
					}
				}
			}
			// Dock-mode screens refresh the counter, the done icon and the outline, and detection
			// is enabled again. The skip button appears only while a duplex back is pending.
			if (mCameraMode == DOCK_MODE) {
				if (mTakePictureCount > 0) {
					mPicCountLinearLayout.setVisibility(View.VISIBLE);
					mPicCountTextView.setVisibility(View.VISIBLE);
					mPicCountTextView.setText(String.valueOf(mTakePictureCount));
					mCancelButton
							.setImageResource(R.drawable.selector_camera_control_done);
					if (mIsDock) {
						mViewPager.setVisibility(View.INVISIBLE);
					}
				} else {
					mPicCountLinearLayout.setVisibility(View.GONE);
					mPicCountLinearLayout.setVisibility(View.GONE);
				}
				updateSideIndicator();
				mSkipBtn.setVisibility(View.GONE);
				if (mIsDock) {
					mCanDetection = true;
					if (mIsDuplex && mCardSide == 2) {
						mSkipBtn.setVisibility(View.VISIBLE);
					}

					if (mViewPager != null) {
						if (mTakePictureCount == 0) {
							mViewPager.setVisibility(View.VISIBLE);
						} else {
							mViewPager.setVisibility(View.INVISIBLE);
						}
					}
				}
			}
			mIsSafeTakePicture = true;
		}
	}


	private class ImageCapture {
		/**
		 * Starts a capture only when a device is open.
		 */
		public void initiate() {
			if (mCameraDevice == null) {
				return;
			}
			capture();
		}
		/**
		 * Returns the value addImage places in kk[0], -1 if the image could not be written, or 0
		 * if any exception is thrown.
		 */
		private int storeImage(byte[] jpegData, String aStorePath) {
			try {
				long nowTime = System.currentTimeMillis();
				String nowName = createName(nowTime);

				int[] kk = { -1 };
				ImageManager.addImage(mContentResolver, nowName, nowTime, "",
						aStorePath, null, jpegData, kk,
						mPicRotate);
				return kk[0];
			} catch (Exception e) {
				Log.i("ZenveTia", "storeImage Exception=", e);
				return 0;
			}
		}
		/**
		 * Records the capture start, marks the snapshot in progress and captures; the call is
		 * ignored while paused or already shooting.
		 */
		public void onSnap() {
			// If we are already in the middle of taking a snapshot then ignore.
			if (mPausing) {return;}

			if (mStatus==SNAPSHOT_IN_PROGRESS) return;

			mCaptureStartTime = System.currentTimeMillis();
			mPostViewPictureCallbackTime = 0;
			mStatus = SNAPSHOT_IN_PROGRESS;
			if (mImageCapture != null) {
				mImageCapture.initiate();
			}
		}

		/**
		 * mParameters is written first, so the flash and size choices apply. takePicture is called
		 * only when no earlier JPEG is still being handled, and the preview is marked stopped
		 * because takePicture stops it.
		 */
		private void capture() {
			try {
				mCameraDevice.setParameters(mParameters);
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			if (mIsSafeTakePicture){
				mCameraDevice.takePicture(mShutterCallback, null, null, new JpegPictureCallback());
				mIsSafeTakePicture = false;
			}
			mPreviewing = false;
		}
	}

	/**
	 * Decodes one copied preview frame off the main thread. Its parameters are the QR and dock
	 * flags as they were when the frame arrived. In QR mode JNISDK_QRCODE decodes the frame and 0
	 * means success; in dock mode JNISDK_ENHANCE.ImgStableQR_YUV returns a code that doAction
	 * handles.
	 */
	class QRCodeRecognizeTask extends AsyncTask<Boolean, Void, Integer> {
		private char[] mQRCodeResult = new char[2048];
		private boolean mIsQRCodeMode = false;
		private boolean mIsDockMode = false;
		@Override
		protected Integer doInBackground(Boolean... aParams) {
			if (isCancelled()) {
				return 0;
			}
			int rtn = 0;
			mIsQRCodeMode = aParams[0];
			mIsDockMode = aParams[1];
			Log.d("20161103debuglog","mIsQRCodeMode = "+mIsQRCodeMode+" mIsDockMode: "+mIsDockMode);
			if (mIsQRCodeMode) {
				rtn = JNISDK_QRCODE.deQRCode_Unicode_YUV(mYUVData, mPreviewSize.width, mPreviewSize.height, true, 0, mQRCodeResult);
			} else if (mIsDockMode) {
				rtn = JNISDK_ENHANCE.ImgStableQR_YUV(mYUVData, mPreviewSize.width, mPreviewSize.height, 500);
			}
			Log.d("20161103debuglog","mPreviewSize.width = "+mPreviewSize.width);
			Log.d("20161103debuglog","mPreviewSize.height = "+mPreviewSize.height);
			Log.d("20161103debuglog","rtn = "+rtn);
			Log.d("20161103debuglog","mYUVData.length = "+mYUVData.length);
			return rtn;
		}

		@Override
		protected void onPostExecute(Integer aReturnCode) {
			super.onPostExecute(aReturnCode);
			Log.d("ZenveTia","QRCodeRecognizeTask mIsQRCodeMode = "+mIsQRCodeMode);
			Log.d("ZenveTia","QRCodeRecognizeTask mIsDockMode = "+mIsDockMode);
			Log.d("ZenveTia","QRCodeRecognizeTask mCanDetection = "+mCanDetection);
			if (isCancelled()) {
				mIsRunning = mIsQRRecog = false;
				return;
			}
			// A decoded QR stops the preview. Text that parses as a vCard opens the editor with
			// that card (mode 4); other text is parsed as a signature (mode 2), and the raw text
			// is added when the parsed fields are empty. The screen then finishes.
			if (mIsQRCodeMode) {
				if (aReturnCode == 0) {
					stopPreview();
					ArrayList<CardModel> cards = VCard_IO.parserVCard(getApplicationContext(), String.valueOf(mQRCodeResult).trim());
					if (null == cards || 0 == cards.size()) {
						// Not a vCard: parse the QR code text as a signature.
						ParserUtil.PARSER_PARAM mParserParamFront = new ParserUtil.PARSER_PARAM();
						mParserParamFront.mUILanguage = VersionManager.getUILanguage(getApplicationContext());
						mParserParamFront.mCardType = 2;
						mParserParamFront.mIsPhoneFormat = AppPreferenceManager.getAutoPhoneFormatValue(Camera.this);
						mParserParamFront.mIsAddCountryCode = AppPreferenceManager.getAutoPhoneCountryCodeValue(Camera.this);

						char mSignatureFields[] = new char[2048];
						JNISDK.ParsingSignature(mQRCodeResult, mSignatureFields);
						ParserUtil.parseKernelResult(getApplicationContext(), mCardModel, mSignatureFields, mParserParamFront);
						mParserParamFront.mResult = mSignatureFields.clone();
						PiWikTraceUtil mPiwikTracer = new PiWikTraceUtil();
						mPiwikTracer.setPiwikInfo(Camera.this);
						PPLog.debugLog("20190416", "Matomo : " + "Camera QRCode 單張QRCode");
						mPiwikTracer.sendTrace(String.format("Scan_Card/%1$s/Camera", "--"));
						Intent mIntent = new Intent(getApplicationContext(), CardEditorActivity.class);
						mIntent.putExtra("new_mode", 2);
						mIntent.putExtra("parser_param_front", mParserParamFront);

						if (mSignatureFields[0] == 0)
							mIntent.putExtra("e_signature_string", String.valueOf(mQRCodeResult).trim());
						startActivity(mIntent);
					} else {
						CardModelManager.filterEmptyOrDuplicateFields(cards.get(0).mNormalizedFields);
						cards.get(0).mCreatedTime = DateTimeUtil.convertUnixTimeToString(DateTimeUtil.getCurrentUnixTime(), "yyyy-MM-dd'T'HH:mm:ss'Z'");
						cards.get(0).mRecognizedTime = cards.get(0).mCreatedTime;
						GroupModel groupModel = new GroupModel();
						// Group 1 is stored as group 100; any other current group is used as it
						// is.
						if ( MainActivity.mGroupID == 1)
							groupModel.mID = 100;
						else
							groupModel.mID = MainActivity.mGroupID;
						cards.get(0).mGroups.add(groupModel);
						ParserUtil.PARSER_PARAM mParserParamFront = new ParserUtil.PARSER_PARAM();
						mParserParamFront.mUILanguage = VersionManager.getUILanguage(getApplicationContext());
						mParserParamFront.mCardType = 2;
						mParserParamFront.mIsPhoneFormat = AppPreferenceManager.getAutoPhoneFormatValue(Camera.this);
						mParserParamFront.mIsAddCountryCode = AppPreferenceManager.getAutoPhoneCountryCodeValue(Camera.this);
						PiWikTraceUtil mPiwikTracer = new PiWikTraceUtil();
						mPiwikTracer.setPiwikInfo(Camera.this);
						PPLog.debugLog("20190416", "Matomo : " + "Camera VCard 單張照相");
						mPiwikTracer.sendTrace(String.format("Scan_Card/%1$s/Camera", "--"));
						Intent mIntent = new Intent(getApplicationContext(), CardEditorActivity.class);
						mIntent.putExtra("card_id", cards.get(0).mID);
						mIntent.putExtra("parser_param_front", mParserParamFront);
						mIntent.putExtra("new_mode", 4);
						CardEditorActivity.mCard = cards.get(0);
						startActivity(mIntent);
					}
					finishCamera(0, true, mCameraResult);
				} else {
					// A failed decode clears the flags so the next frame is tried.
					mIsRunning = mIsQRRecog = false;
				}
			} else if (mIsDockMode) {
				// A stable card (3) seen after a failed focus enables detection and marks the
				// failure, so the following code 1 shoots without refocusing; periodic focus
				// stops.
				if (aReturnCode == 3 && mFocusState == FOCUS_FAIL) {
					mCanDetection = true;
					mIsFocusFail = true;
					mPeriodicEventHandler.removeCallbacks(doPeriodicTask);
				}
				// While detection is off the result is dropped and the scanner state is reset.
				if (mCanDetection) {
					doAction(aReturnCode);
				} else {
					JNISDK_ENHANCE.ResetCapRAM();
				}
				mIsRunning = mIsQRRecog = false;
			}
		}
	}

	private class MainHandler extends Handler {
		@Override
		public void handleMessage(Message aMessage) {
			switch(aMessage.what) {
				case CLEAR_SCREEN_DELAY:
					getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					break;
				case RESTART_PREVIEW:
					restartPreview();
					// Completes the JPEG timing when JpegPictureCallback deferred the restart.
					if (mJpegPictureCallbackTime != 0) {
						long now = System.currentTimeMillis();
						mJpegCallbackFinishTime = now - mJpegPictureCallbackTime;
						mJpegPictureCallbackTime = 0;
					}
					break;
				case SET_CAMERA_PARAMETERS_WHEN_IDLE:
					setCameraParametersWhenIdle(0);
					break;
				case FIRST_TIME_INIT:
					// First-time setup is followed by camera_mode one second later, which picks
					// the interface.
					initializeFirstTime();
					Message delayM = new Message();
					delayM.what = R.id.camera_mode;
					mCameraHandler.sendMessageDelayed(delayM, 1000);
					break;
			}
		}
	}

	private final class PreviewCallback implements android.hardware.Camera.PreviewCallback {
		@Override
		public synchronized void onPreviewFrame(byte[] yuv, android.hardware.Camera camera) {
			Log.i("ZenveTia","onPreviewFrame mIsDock="+mIsDock);
			Log.i("ZenveTia","onPreviewFrame mIsShowDialog="+mIsShowDialog);
			if (mIsQRcode) {
				if (!mIsRunning && !mIsQRRecog) {
					mIsQRRecog = true;
					mYUVData = new byte[yuv.length];
					System.arraycopy(yuv, 0, mYUVData, 0, yuv.length);
					new QRCodeRecognizeTask().execute(mIsQRcode, mIsDock);
				}
			} else if (mIsDock) {
				if (mIsShowDialog) {
					return;
				}
				Log.i("ZenveTia","onPreviewFrame mIsFirst="+mIsFirst);
				Log.i("ZenveTia","onPreviewFrame mNoQRCodeCount="+mNoQRCodeCount);
				if (mIsFirst && mNoQRCodeCount >= MAX_QRCODE_NUM) {
					if (Build.VERSION.SDK_INT >= 8) {
						mIsFirst = false;
						// Save this preview frame as a JPEG file in the temp folder.
						ByteArrayOutputStream byteArrayOut = new ByteArrayOutputStream();
						int width = mPreviewSize.width;
						int height = mPreviewSize.height;
						YuvImage yuvImage = null;
						yuvImage = new YuvImage(yuv, ImageFormat.NV21, width, height, null);
						yuvImage.compressToJpeg(new Rect(0, 0, width, height), 100, byteArrayOut);
						FileOutputStream out = null;
						try {
							out = new FileOutputStream(FileManager.TEMP_PATH + "QRCode.jpg");
							out.write(byteArrayOut.toByteArray());
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} finally {
							if (out != null) {
								try {
									out.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
					}
				} else {
					Log.i("ZenveTia","onPreviewFrame mIsRunning="+mIsRunning);
					Log.i("ZenveTia","onPreviewFrame mIsQRRecog="+mIsQRRecog);
					Log.i("ZenveTia","onPreviewFrame mIsAutoSnap="+mIsAutoSnap);
					Log.i("ZenveTia","onPreviewFrame mCanDetectQRCode="+mCanDetectQRCode);
					Log.i("ZenveTia","onPreviewFrame mIsManually="+mIsManually);
					// Dock detection also waits for any pending automatic snap and for the phone
					// not to be lying flat. In manual mode the frame is copied but no task is
					// started.
					if (!mIsRunning && !mIsQRRecog && !mIsAutoSnap && mCanDetectQRCode) {
						mIsRunning = true;
						mYUVData = new byte[yuv.length];
						System.arraycopy(yuv, 0, mYUVData, 0, yuv.length);
						if (!mIsManually) {
							new QRCodeRecognizeTask().execute(mIsQRcode, mIsDock);
						}
					}
				}
			}
		}
	}
}
