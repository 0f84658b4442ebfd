package com.zenvetia.camera;
import android.Manifest;
import android.app.ProgressDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.SensorEventListener;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.outlook365.R;
import com.zenvetia.enhance.JNISDK_ENHANCE;
import java.util.ArrayList;
import java.util.List;

public class Camera extends NoSearchActivity implements View.OnClickListener, ShutterButton.OnShutterButtonListener, SurfaceHolder.Callback, SensorEventListener {
   public static boolean mIsTouchFocus;
   public static Handler mAddPageFinishHandler = null;
   private boolean mFirstTimeInitialized;
   public static SurfaceView mSurfaceView;
   private SurfaceHolder mSurfaceHolder;
   private boolean mPausing;
   private final Handler mHandler;
   private ImageView mQRcodeLightBtn;
   private boolean mHasFlash;
   private boolean mHasQRcodeFlash;
   public static boolean mIsQRcode;
   public static boolean mIsDock;
   private boolean mIsFocusFail;
   private int mCameraMode;
   private int mCameraID;
   /**
    * 1 clip, 2 light, 3 light and clip (the default), 0 no processing.
    */
   public static int mImageProcessSetting = 3;
   private FocusRectangle mFocusRectangle;
   /**
    * 0 idle, 1 focusing, 2 focusing with a snap requested, 3 shown as success, 4 shown as failure.
    */
   private int mFocusState;
   private String mFocusMode;
   private android.hardware.Camera.Parameters mParameters;
   private ComboPreferences mPreferences;
   private String mSceneMode;
   private int mStatus;
   private long mFocusStartTime;
   private ToneGenerator mFocusToneGenerator;
   private boolean mIsCanTakeCardImage;
   private boolean mCanDetection;
   private String mCurrentImageName;
   private ImageEditTask.IPType mIPType;
   private android.hardware.Camera.Size mPreviewSize;
   private ProgressDialog mLoadingDialog;
   private final ErrorCallback mErrorCallback;
   private android.hardware.Camera mCameraDevice;
   private ContentProviderClient mMediaProviderClient;
   private ImageCapture mImageCapture;
   private final AutoFocusCallback mAutoFocusCallback;
   private boolean mPreviewing;

   private void closeQRcodeLight() {
      // Flash is turned off only if the QR light is on, and the button icon is kept in step with
      // it.
      if(this.mHasQRcodeFlash) {
         this.setFlashMode("off");
         this.mHasQRcodeFlash = false;
         this.mQRcodeLightBtn.setImageResource(R.drawable.selector_camera_qrcode_flash_off);
      }
   }

   private void jump() {
      // Only modes 1 and 3 process the captured image. Every other mode goes straight to the
      // pager.
      if(this.mCameraMode != 1 && this.mCameraMode != 3) {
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
            if(detectCorners) {
               byte[] jpegBuffer = ImageProcessingLib.getJpegBuffer(this.mCurrentImageName);
               // If the JPEG cannot be read, detected stays all zeros and all eight corners are
               // passed as 0.
               if(jpegBuffer != null) {
                  JNISDK_ENHANCE.HoughTrans_Color(jpegBuffer, 1, detected);
               }
               for(int i = 0; i < 8; i++) {
                  corners[i] = detected[i];
               }
            } else {
               // whole image: bottom-left, bottom-right, top-left, top-right
               int[] bitmapWH = PPUtility.getBitmapWH(this.mCurrentImageName);
               // Corners are x,y pairs. A 1600x1200 image gives (0,1200), (1600,1200), (0,0),
               // (1600,0).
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

   private android.hardware.Camera.Size getOptimalPictureSize(List<android.hardware.Camera.Size> aSizes) {
      Log.d("ZenveTia", "getOptimalPictureSize");
      if(aSizes == null)
         return null;

      android.hardware.Camera.Size optimalSize = null;
      // Bounds are exclusive: a size passes only if its pixel count lies strictly between the two
      // limits. The first pass also requires exactly 16:9 and keeps the size nearest 1920000
      // pixels. For example, 1920x1080 is 2073600 pixels, 153600 away.
      final int PICTURE_SIZE_MAX = 3145728;
      final int PICTURE_SIZE_MIN = 1267200;

      Long minDiff = Long.MAX_VALUE;
      int getIndex = -1;

      int i = 0;
      for (android.hardware.Camera.Size size : aSizes) {
         // An exact 1600x1200 entry wins at once, even over an earlier 16:9 candidate.
         if ((size.width == 1600) && (size.height == 1200)) {
            optimalSize = size;
            break;
         }
         Long pictureSize = (long) (size.width * size.height);
         float ratio = (float)size.width/size.height;
         if((pictureSize > PICTURE_SIZE_MIN) && (pictureSize < PICTURE_SIZE_MAX)) {
            // Exact float comparison: only sizes whose width/height rounds to the same float as
            // 16/9 (e.g. 1920x1080) match. Near-16:9 sizes fall through to the second pass.
            if(ratio == 1.7777778F) { //16:9
               if (Math.abs(pictureSize - 1920000L) < minDiff) {
                  minDiff = Math.abs(pictureSize - 1920000L);
                  getIndex = i;
               }
            }
         }
         i++;
      }
      Log.d("ZenveTia", "getOptimalPictureSize getIndex1=" + getIndex);

      // no 16:9 size found: take any size above the minimum closest to 2M pixels
      if(getIndex == -1) {
         // The second pass has no upper limit and ignores the ratio. minDiff is still
         // Long.MAX_VALUE here. Ties keep the earlier entry because the test is strict. Returns
         // null when the list is empty or no size exceeds the minimum.
         i = 0;
         for (android.hardware.Camera.Size size : aSizes) {
            Long pictureSize = (long) (size.width * size.height);
            if(pictureSize > PICTURE_SIZE_MIN) {
               if (Math.abs(pictureSize - 1920000L) < minDiff) {
                  minDiff = Math.abs(pictureSize - 1920000L);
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

   private void keepMediaProviderInstance() {
      // The media provider client is acquired once and then kept for reuse.
      if(this.mMediaProviderClient == null) {
         this.mMediaProviderClient = this.getContentResolver().acquireContentProviderClient("media");
      }

   }

   private void initializeFocusTone() {
      try {
         // Stream 1 is the system stream, at volume 60 of 100. Construction can fail, so a null
         // generator must be tolerated by its users.
         this.mFocusToneGenerator = new ToneGenerator(1, 60);
      } catch (Throwable e) {
         Log.w("ZenveTia", "initializeFocusTone Throwable=" , e);
         this.mFocusToneGenerator = null;
      }

   }

   private void initializeSecondTime() {
      this.initializeFocusTone();
      this.keepMediaProviderInstance();
   }

   private void setCameraParameters(int aParameters) {
      this.mParameters = this.mCameraDevice.getParameters();
      // Only bit 4 triggers the preference update. The parameters are written back even when it is
      // clear.
      if((aParameters & 4) != 0) {
         this.updateCameraParametersPreference();
      }

      this.mCameraDevice.setParameters(this.mParameters);
   }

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
         // The ratio is height/width because the preview is shown rotated 90 degrees. A 1600x1200
         // picture gives 0.75.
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
         // The preview size is pushed and the parameters re-read at once, so later checks see the
         // values the driver actually kept.
         if(!this.mParameters.getPreviewSize().equals(optimalSize2)) {
            this.mParameters.setPreviewSize(optimalSize2.width, optimalSize2.height);
            this.mCameraDevice.setParameters(this.mParameters);
            this.mParameters = this.mCameraDevice.getParameters();
         }
      }

      if(mIsQRcode) {
         // QR mode uses the stored focus mode, defaulting to "auto", and falls back to the
         // driver's mode when unsupported.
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
            // Changing the scene mode is applied and re-read immediately because the driver may
            // adjust other parameters with it. Flash and focus preferences are read only
            // afterwards.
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

         // Flash and focus preferences apply only in "auto" scene mode. Any other scene mode keeps
         // the driver's current focus mode untouched.
         if("auto".equals(this.mSceneMode)) {
            this.mHasFlash = AppPreferenceManager.getCameraFlashValue(this.getApplicationContext());
            if(this.mHasFlash) {
               String flashMode = this.mPreferences.getString("pref_camera_flashmode_key", this.getString(R.string.pref_camera_flashmode_default));
               if(this.isSupported(flashMode, this.mParameters.getSupportedFlashModes())) {
                  this.mParameters.setFlashMode(flashMode);
               } else {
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

   @Override
   public void onShutterButtonFocus(ShutterButton raShutterButton, boolean raPressed) {
      if(this.mPausing) {
         return;
      }

      switch(raShutterButton.getId()) {
         case R.id.shutter_button:
            // A touch focus already happened, so the half-press takes the picture directly and
            // consumes the flag.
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

   private void doSnap() {
      Log.i("ZenveTia", "doSnap: mFocusState=" + this.mFocusState);
      // Fixed-focus modes never run autofocus, so the picture is taken without waiting on focus
      // state.
      if(this.mFocusMode.equals("infinity") || this.mFocusMode.equals("fixed") || this.mFocusMode.equals("edof")) {
         if(this.mImageCapture != null) {
            this.mImageCapture.onSnap();
         }

      } else if(this.mFocusState != 3 && this.mFocusState != 4) {
         if(this.mFocusState == 1) {
            this.mFocusState = 2;
         } else if(this.mFocusState == 0 && this.mImageCapture != null){
            this.mImageCapture.onSnap();
         }

      } else {
         if(this.mImageCapture != null) {
            this.mImageCapture.onSnap();
         }

      }
   }

   private void doFocus(boolean raPressed) {
      if(!this.mFocusMode.equals("infinity") && !this.mFocusMode.equals("fixed") && !this.mFocusMode.equals("edof")) {
         if(raPressed) {
            this.autoFocus();
         } else {
            this.cancelAutoFocus();
         }

      }
   }

   private void autoFocus() {
      if(this.canTakePicture()) {
         this.mFocusStartTime = System.currentTimeMillis();
         this.mFocusState = 1;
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

   private void cancelAutoFocus() {
      // The device is asked to cancel only when focus was started or finished. Status 2 skips the
      // device call.
      if(this.mStatus != 2 && (this.mFocusState == 1 || this.mFocusState == 3 || this.mFocusState == 4)) {
         this.mCameraDevice.cancelAutoFocus();
      }

      // State 2 is kept on release so a snap requested during focusing is not dropped.
      if(this.mFocusState != 2) {
         this.clearFocusState();
      }

   }

   private boolean canTakePicture() {
      return this.isCameraIdle() && this.mPreviewing;
   }

   private void updateFocusIndicator() {
      if(this.mFocusRectangle != null) {
         FrameLayout.LayoutParams l = null;
         if(mIsQRcode) {
            // Square focus box for QR mode: both sides use the surface width minus the margin.
            // With width 1080, height 1920 and margin 120 the box is 960, the top and bottom
            // margins are 480, and each side margin is 60.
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
         if(this.mFocusState != 1 && this.mFocusState != 2) {
            if(this.mFocusState == 3 && !mIsFocusFail) {
               this.mFocusRectangle.showSuccess();
               this.mCanDetection = true;
               // In dock mode a successful focus triggers one automatic snap. The flag is cleared
               // so later successes do not snap again until it is set anew.
               if(mIsDock && this.mIsCanTakeCardImage) {
                  this.mIsCanTakeCardImage = false;
                  this.mCanDetection = false;
                  if (this.mImageCapture != null) {
                     this.mImageCapture.onSnap();
                  }
               }
            } else if(this.mFocusState == 4) {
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
      this.mFocusState = 0;
      this.updateFocusIndicator();
   }

   private boolean isCameraIdle() {
      // Status 1 is set only once startPreview succeeds. A focus in progress (1 or 2) blocks a new
      // one.
      return this.mStatus == 1 && this.mFocusState != 1 && this.mFocusState != 2;
   }

   private void initializeScreenBrightness() {
      ContentResolver resolver = this.getContentResolver();
      // The window brightness is forced to 0.7 only when the system is in automatic brightness
      // mode (1).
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

   @Override
   public void surfaceChanged(SurfaceHolder aHolder, int aFormat, int aWidth, int aHeight) {
      Log.i("ZenveTia", "surfaceChanged aHolder=" + aHolder);
      if (aHolder.getSurface() == null) {
         Log.i("ZenveTia", "holder.getSurface() == null");
         return;
      }

      // The holder is stored before the device check so a later startPreview can bind to it.
      this.mSurfaceHolder = aHolder;
      if(this.mCameraDevice == null) {
         return;
      }

      if(!this.mPausing && !this.isFinishing()) {
         // A surface re-created during a running preview only needs the display rebound. Otherwise
         // the preview is fully restarted.
         if(this.mPreviewing && aHolder.isCreating()) {
            this.setPreviewDisplay(aHolder);
         } else {
            this.restartPreview();
         }

         // First-time setup is deferred through the handler. Later surface changes only re-create
         // the tone and provider client.
         if(!this.mFirstTimeInitialized) {
            this.mHandler.sendEmptyMessage(2);
         } else {
            this.initializeSecondTime();
         }

      }
   }

   @Override
   public void surfaceDestroyed(SurfaceHolder aHolder) {
      this.mSurfaceHolder = null;
   }

   private void setPreviewDisplay(SurfaceHolder aHolder) {
      try {
         this.mCameraDevice.setPreviewDisplay(aHolder);
      } catch (Throwable e) {
         this.closeCamera();
         throw new RuntimeException("setPreviewDisplay failed", e);
      }
   }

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

   private boolean ensureCameraDevice() {
      if(this.mCameraDevice == null) {
         // Missing permissions are requested with code 12345 and false is returned. restartPreview
         // then shows the failure toast and finishes the activity.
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
               ActivityCompat.requestPermissions(this, permissions, 12345);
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

            // Orientation is set once on open. startPreview sets it again from the device
            // rotation.
            this.mCameraDevice.setDisplayOrientation(90);
         }
      }

      return true;
   }

   private void startPreview() throws CameraHardwareException {
      if(!this.isFinishing()) {
         // A running preview is stopped before the display and parameters are changed.
         if(this.mPreviewing) {
            this.stopPreview();
         }

         this.setPreviewDisplay(this.mSurfaceHolder);
         Util.setCameraDisplayOrientation(this, this.mCameraID, this.mCameraDevice);

         // -1 has every bit set, so the preference bit (4) is always on and the full preference
         // update runs on each preview start.
         this.setCameraParameters(-1);
         this.mCameraDevice.setErrorCallback(this.mErrorCallback);

         try {
            this.mCameraDevice.startPreview();
         } catch (Throwable e) {
            this.closeCamera();
            throw new RuntimeException("startPreview failed", e);
         }

         // Both flags are set only after the device preview started, and canTakePicture depends on
         // them.
         this.mPreviewing = true;
         this.mStatus = 1;
      }
   }

   private void showCameraErrorAndFinish() {
      Toast.makeText(this, R.string.Tip_failed_to_open_camera, Toast.LENGTH_LONG).show();
      this.finish();
   }

}
