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

public class Camera extends NoSearchActivity implements View.OnClickListener,
        ShutterButton.OnShutterButtonListener, SurfaceHolder.Callback,
        SensorEventListener {

    /**
     * -1 has every bit set, so it matches any single flag such as UPDATE_PARAM_PREFERENCE (1 << 2
     * = 4) when tested as a mask.
     */
    private static final int UPDATE_PARAM_ALL = -1;
    private static final int UPDATE_PARAM_PREFERENCE = 1 << 2;
    private static final float DEFAULT_CAMERA_BRIGHTNESS = 0.7f;

    private static final int FOCUS_NOT_STARTED = 0;
    private static final int FOCUSING = 1;
    private final static int FOCUSING_SNAP_ON_FINISH = 2;
    private static final int FOCUS_SUCCESS = 3;
    private static final int FOCUS_FAIL = 4;

    private static final int IDLE = 1;
    private static final int SNAPSHOT_IN_PROGRESS = 2;

    private static final int MIN_WIDTH = 1440;
    private static final int MIN_HEIGHT = 880;

    private static final int STANDARD_WIDTH = 1600;
    private static final int STANDARD_HEIGHT = 1200;

    /**
     * The products are computed in int and then widened to long. All three fit in int: 1440 * 880
     * = 1,267,200, 1600 * 1200 = 1,920,000, and 2048 * 1536 = 3,145,728.
     */
    private static final long MIN_PIXELS = MIN_WIDTH * MIN_HEIGHT;
    private static final long STANDARD_PIXELS = STANDARD_WIDTH * STANDARD_HEIGHT;
    private static final long MAX_PIXELS = 2048 * 1536;

    private static final int MAX_QRCODE_NUM = 10;

    private static final int FIRST_TIME_INIT = 2;

    private static final int CLEAR_SCREEN_DELAY = 4;
    /**
     * 2 * 60 * 1000 = 120,000 milliseconds, which is two minutes.
     */
    private static final int SCREEN_DELAY = 2 * 60 * 1000;

    private final int MAX_MOVE_DISTANCE = 10;

    private static final int RESTART_PREVIEW = 3;

    private static final int FOCUS_BEEP_VOLUME = 60;

    private static final int SET_CAMERA_PARAMETERS_WHEN_IDLE = 5;

    private static final int REQUEST_CAMERA_CODE = 12345;

    private static final int DO_CAPTURE_TIME = 500;

    /**
     * Static, so these settings are shared by all instances and outlive any single activity.
     */
    public static int mFrontImageProcessSetting = 3;
    public static int mImageProcessSetting = 3;

    public static SurfaceView mSurfaceView;
    public static ImageView mDrawOne;
    public static ImageView mDrawTwo;
    public static ImageView mDrawThree;

    public static int[] mStaticTouchFrame = new int[2];
    public static int[] mStaticTouchFocusView = new int[4];

    public static Handler mCameraHandler;
    public static Handler mAddPageFinishHandler;

    public static boolean mMediaServerDied;
    public static boolean mIsDock;
    public static boolean mIsQRcode;
    public static boolean mIsTouchFocus;
    public static boolean mIsShowDialog;

    private float mDownX, mMoveX;
    private float mTotalOffset;

    private final int DOCK_MODE = 0;
    private final int CAMERA_MODE = 1;
    private final int QRCODE_MODE = 2;

    private final int PICTURE_PORTRAIT = 1;
    private final int PICTURE_ORIENTATION = 2;

    private android.hardware.Camera.Parameters mParameters;

    private ShutterButton mShutterButton;

    private SurfaceHolder mSurfaceHolder = null;
    private ContentResolver mContentResolver;
    private ComboPreferences mPreferences;

    private android.hardware.Camera mCameraDevice;
    private ContentProviderClient mMediaProviderClient;

    private final PreviewCallback mPreviewCallback = new PreviewCallback();
    private final ShutterCallback mShutterCallback = new ShutterCallback();
    private final AutoFocusCallback mAutoFocusCallback = new AutoFocusCallback();
    private final ErrorCallback mErrorCallback = new ErrorCallback();
    private final Handler mHandler = new MainHandler();
    private ViewPager mViewPager;

    private SensorManager mSensorManager;
    private Sensor mAccelerometer;
    private Sensor mMagnetometer;
    private float[] mGravity;
    private float[] mGeomagnetic;

    private CameraLanguageAdapter mCameraLanguageAdapter;
    private byte mDefaultLanguage;
    private int mDefaultLanguageName;
    private ArrayList<Byte> mLanguageOrder;

    private ArrayList<String> mTitleList;
    private PagerTabStrip mPagerTitleStrip;
    private CardModel mCardModel;
    private ArrayList<Integer> mLanguage;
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
    private String[] mCardName;
    private String mCurrentImageName;
    private int[] mTouch;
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

    public int mPicRotate = 0;
    private ImageView mCutBtn;
    private ImageView mFlashBtn;
    private ImageView mLightBtn;
    private ImageView mQRcodeLightBtn;
    private ImageView mDuplexBtn;
    private ImageView mInfoBtn;
    private Button mSkipBtn;
	private int mOrientation = -1;
	private String mSceneMode;
 
    private boolean mFirstTimeInitialized;
    private int mStatus = IDLE;

    private boolean mStartPreviewFail = false;

    private ImageCapture mImageCapture = null;

    private int mFocusState = FOCUS_NOT_STARTED;

    private ProgressDialog mLoadingDialog = null;

    private int mCameraMode;
    private int mPictureMode;

    private boolean mIsTakePicture = false;
    private int mTakePictureCount = 0;

    private int mCheckTouchAres = 0;

    private int mCameraID;
    private String mStorePath = "";
    private String mFocusMode;

    private boolean mHasFlash = false;
    private boolean mHasQRcodeFlash = false;
    private boolean mIsLight = false;
    private boolean mIsCut = false;
    private boolean mIsDuplex = false;
    private boolean mIsBackSide = false;

    private boolean mIsRunning = false;
    private boolean mPreviewing;
    private boolean mPausing;

    private int mUpdateSet;
    private int mOrientationAngle = 0;

    private int mApVersion;

    private ArrayList<Integer> mImageRotateAngle;
    private CameraResult mCameraResult;

    private byte[] mYUVData = null;
    private boolean mIsQRRecog = false;
    private android.hardware.Camera.Size mPreviewSize = null;

    private int mTripleImageCount = 0;
    private boolean mIsManually = false;
    private boolean mIsNextCard = false;
    private boolean mIsRecognizing = false;
    private boolean mIsCanTakeCardImage = false;
    private boolean mCanDetection = false;

    private Handler mPeriodicEventHandler = new Handler();
    private boolean mIsAutoSnap = false;
    private boolean mCanDetectQRCode = false;
    private boolean mIsSafeTakePicture = true;
    private boolean mIsFocusFail = false;
    private boolean mIsFirst = true;
    private int mNoQRCodeCount = 0;
    private boolean mHasRecogText = false;

    private Point mFirstFocusPoint = new Point(-1, -1);
    private Handler mTipsHandler = new Handler();

    public static Rect mPreviewFrameRect;

    private static int mCardSide = 1;
    
    private AsyncTask<Void, Void, Void>  mRestartTask = null;

    // Keeps focusing periodically while docked before the first capture, or in QR code mode.
    private Runnable doPeriodicTask = new Runnable() {
        @Override
        public void run() {
            // && binds tighter than ||, so this reads (mIsDock && mIsFirst) || mIsQRcode. QR code
            // mode keeps focusing whether or not the device is docked.
            if (mIsDock && mIsFirst || mIsQRcode) {
                autoFocus();
            }
        }
    };
    private boolean mIsMove = false;

    /**
     * Clamps the requested position toward the surface view's bounds, then shows the view there.
     * Negative coordinates become 0. The static mSurfaceView must already be set, and aFocusRect
     * must carry FrameLayout.LayoutParams, or the cast fails.
     */
    public static void setFocusRect(ImageView aFocusRect, int aPosX, int aPosY) {
		FrameLayout.LayoutParams focus_params = (FrameLayout.LayoutParams) aFocusRect
				.getLayoutParams();
		if (aPosX < 0) {
			aPosX = 0;
		} else if (aFocusRect.getHeight() + aPosX > mSurfaceView.getWidth()) {
			aPosX = mSurfaceView.getWidth() - aFocusRect.getHeight();
		}
		if (aPosY < 0) {
			aPosY = 0;
		} else if (aFocusRect.getWidth() + aPosY > mSurfaceView.getHeight()) {
			aPosY = mSurfaceView.getHeight() - aFocusRect.getHeight();
		}
		focus_params.leftMargin = aPosX;
		focus_params.topMargin = aPosY;
		aFocusRect.setLayoutParams(focus_params);
		aFocusRect.setVisibility(View.VISIBLE);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// These are raw values from whichever sensor fired. yAngle is replaced by the computed
		// pitch only when both sensors have reported and a rotation matrix can be built.
		float xAngle = event.values[0];
		float yAngle = event.values[1];
		float zAngle = event.values[2];

		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			// Only the latest reading from each sensor is kept. Orientation is computed once both
			// have reported at least once.
			mGravity = event.values;
		}
		if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
			mGeomagnetic = event.values;
		}

		if(mGravity != null && mGeomagnetic != null){
			float R[] = new float[9];
			float storeMat[] = new float[9];
			// getRotationMatrix returns false when the readings give no usable rotation. In that
			// case yAngle keeps the raw event value.
			if(SensorManager.getRotationMatrix(R, storeMat, mGravity, mGeomagnetic)){
				float orientation[]=new float[3];
				SensorManager.getOrientation(R, orientation);
				// orientation[1] is the pitch in radians.
				yAngle = orientation[1];
			}
		}
		
		// Mode 3 shares the button layout of the dock and camera modes. Any other mode value
		// leaves the buttons unchanged.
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

		// Runs after the switch, so it overrides any visibility set there. mParameters must
		// already be loaded before sensor events arrive. A null list of flash modes counts as
		// unsupported.
		if (!isSupported(getString(R.string.pref_camera_flashmode_default),
				mParameters.getSupportedFlashModes())) {
			mFlashBtn.setVisibility(View.GONE);
			mQRcodeLightBtn.setVisibility(View.GONE);
		}

		if (mPictureMode == PICTURE_ORIENTATION || mIsDock) {
			// A pitch inside ±0.6 rad (about ±34°) selects the first layout and turns QR detection
			// off. Outside the band, QR detection is turned on. mOrientation and mPicRotate always
			// change together as 90/0 or 0/90.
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
				// When docked and outside the band, the rotation, indicator and picture angle keep
				// their previous values.
				if(!mIsDock){
					setAllBtnRotate(0);
					setOrientationIndicator(0);
					mOrientation = 0;
					mPicRotate = 90;
				} 
				mCanDetectQRCode = true;
			}
		} else {
			setAllBtnRotate(0);
			setOrientationIndicator(0);
			mOrientation = 0;
			mPicRotate = 90;
		}
		updateSideIndicator();
	}

    private boolean isSupported(String value, List<String> supported) {
		// A null list, which the camera returns when a feature is not reported, is treated as not
		// supported.
		return supported == null ? false : supported.indexOf(value) >= 0;
	}
	
	/**
	 * Also records the angle in mOrientationAngle. The side rectangle and picture count views are
	 * checked for null because they may not exist yet.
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

    private void setOrientationIndicator(int degree) {
    	RotateImageView shutterButton = (RotateImageView) findViewById(R.id.shutter_button);
    	shutterButton.setDegree(degree);
        
    	RotateImageView btnDone = (RotateImageView) findViewById(R.id.btn_camera_done);
    	btnDone.setDegree(degree);
    	
    	RotateImageView btnQRCANCEL = (RotateImageView) findViewById(R.id.btn_camera_qr_cancel);
    	btnQRCANCEL.setDegree(degree);
    }

    public void updateSideIndicator() {
        // Called on every sensor event, so it must tolerate running before the side rectangle has
        // been created.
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
     * Docked always uses dock_w by dock_h. Otherwise 0 and 180 use the same size, and any other
     * value swaps width and height. This includes the initial mOrientation of -1.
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
     * Must stay in step with setPreviewCardImage. Portrait drawables pair with the dock_w by
     * dock_h size, and landscape drawables with the swapped size, so the initial -1 orientation
     * picks a landscape image.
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

    private final class ShutterCallback implements
            android.hardware.Camera.ShutterCallback {
        @Override
        public void onShutter() {
            mShutterCallbackTime = System.currentTimeMillis();
            // Lag is measured from mCaptureStartTime, which has to be set before the picture is
            // requested. For example, a start at 1000 ms and a shutter at 1180 ms give 180 ms.
            mShutterLag = mShutterCallbackTime - mCaptureStartTime;

            // The shutter has fired, so focus state is cleared for the next capture.
            clearFocusState();
        }
    }

    /**
     * A static nested class cannot reach instance fields. That is why the flag it sets,
     * mMediaServerDied, is static and shared by every Camera instance.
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
}
