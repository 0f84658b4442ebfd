package com.zenvetia.camera;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zenvetia.bcr.JNISDK;
import com.zenvetia.bcr.worldcard.activities.CardEditorActivity;
import com.zenvetia.bcr.worldcard.activities.MainActivity;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.VersionManager;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.outlook365.R;
import com.zenvetia.bcr.worldcard.utilities.DateTimeUtil;
import com.zenvetia.bcr.worldcard.utilities.FileUtil;
import com.zenvetia.bcr.worldcard.utilities.ParserUtil;
import com.zenvetia.bcr.worldcard.utilities.PiWikTraceUtil;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;
import com.zenvetia.enhance.JNISDK_ENHANCE;
import com.zenvetia.ppbasicsupport.PPLog;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 *
 * Card capture camera.
 *
 */
public class Camera extends NoSearchActivity implements View.OnClickListener, ShutterButton.OnShutterButtonListener, SurfaceHolder.Callback, SensorEventListener {

    // Card side.
    private static int mCardSide = 1;

    // Preferences.
    private ComboPreferences mPreferences;

    // Device camera.
    private android.hardware.Camera mCameraDevice;
    private android.hardware.Camera.Parameters mParameters;

    // Dock and QR code modes.
    public static boolean mIsDock = false;
    public static boolean mIsQRcode = false;

    /**
     * A setting of 0 skips enhancement and hands the raw capture to recognition; any other value
     * is passed to the enhancer as its mode. The front side reads mFrontImageProcessSetting and
     * the rear side mImageProcessSetting.
     */
    public static int mImageProcessSetting = 3;
    public static int mFrontImageProcessSetting = 3;

    public static SurfaceView mSurfaceView;
    private CameraResult mCameraResult;
    private String[] mCardName;
    private ImageView mFlashBtn;
    private int[] mTouch;
    private int mUpdateSet;
    private ViewPager mViewPager;
    private final PreviewCallback mPreviewCallback;
    private final Handler mHandler;
    private int mStatus;
    private int mFocusState;
    private int mCheckTouchAres;
    private Runnable doPeriodicTask;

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
            // Inflated without a parent and added by hand. isViewFromObject relies on this same
            // view being returned as the page key.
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
            Spannable spannableTextMode;
            // The colour is decided when the title is asked for, from the pager's current item at
            // that moment.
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

    // Whether the preview is running.
    private boolean mPreviewing;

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
            boolean ret = false;

            try {
                // Signature.
                PackageInfo myPackageInfo = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), PackageManager.GET_SIGNATURES);
                Signature[] signatures = myPackageInfo.signatures;

                // Parameter
                String strPackagePath = getApplicationContext().getApplicationInfo().dataDir + File.separator;
                // One buffer serves every side and is cloned into the parser parameter only after
                // the loop, so it holds what the last side's recognition call left in it.
                char[] Result = new char[2048];

                // Create card model.
                CardModel cardModel = new CardModel(getApplicationContext());
                // mCardName[3] becomes the card id, which names both the front and rear image
                // files.
                cardModel.mID = mCardName[3];
                cardModel.mCreatedTime = DateTimeUtil.convertUnixTimeToString(DateTimeUtil.getCurrentUnixTime(), "yyyy-MM-dd'T'HH:mm:ss'Z'");
                cardModel.mRecognizedTime = cardModel.mCreatedTime;

                // Parser parameter
                ParserUtil.PARSER_PARAM parserParam = new ParserUtil.PARSER_PARAM();
                parserParam.mUILanguage = VersionManager.getUILanguage(getApplicationContext());
                parserParam.mCardType = 0;
                parserParam.mIsPhoneFormat = AppPreferenceManager.getAutoPhoneFormatValue(Camera.this);
                parserParam.mIsAddCountryCode = AppPreferenceManager.getAutoPhoneCountryCodeValue(Camera.this);

                // Index 0 of langType is always the front side and any later index the rear, so a
                // single argument recognizes the front only. A missing image file for either side
                // ends the task with false.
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

                        // The enhancer writes to the bitmap path, which is read back next.
                        // Recognition then gets inputType 0 for that enhanced buffer, or 1 for the
                        // unenhanced capture.
                        JNISDK_ENHANCE.AutoImageProcess(imgBuf, 1, imageProcess, params, enhancePath.getBytes(), szFile.getBytes(), 1);

                        imgBuf = FileUtil.readBytesFromFile(enhancePath);
                        inputType = 0;
                    } else {
                        inputType = 1;
                    }

                    // Run BCR.
                    byte resultLang = (byte) AppPreferenceManager.getInstance().getExportLang(Camera.this);

                    int rotation = JNISDK.Understanding_BizCard_Batch(strPackagePath.getBytes(), imgBuf, inputType, 1, Result, (byte) -1, langType[i], resultLang, signatures[0].toCharsString().getBytes());

                    // Is rotate.
                    if (rotation > 0) {
                        // A positive rotation rewrites the original capture file in place, not the
                        // enhanced copy.
                        JNISDK.JpegFileRotation(szFile.getBytes(), rotation, szFile.getBytes());
                    }
                }

                // One trace is sent for each side whose language was set in the loop, so a
                // front-only scan sends one.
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
                parserParam.mResult = (char[]) Result.clone();
                // The editor is started from the background thread before onPostExecute runs. The
                // card side in the parser parameter is the one set for the last side processed.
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
            super.onPostExecute(result);

            // The dialog is dismissed only while the activity is alive and the dialog is still
            // showing.
            if (!isFinishing() && mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }

            mIsRecognizing = false;

            // Finishes with RESULT_CANCELED whether or not recognition succeeded; on success the
            // editor has already been started.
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
        // Picks a size in up to three passes. The first takes sizes within 0.05 of aTargetRatio
        // and at least 400 high, nearest in height to the display's shorter side. If none qualify,
        // the second takes the nearest height with no ratio or floor. If the first pass found one
        // and that side exceeds 1000, sizes nearer half the target height may replace it. Returns
        // null only when aSizes is null or empty.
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

        // A display that is not laid out yet can report 0, so the window manager's display height
        // is used instead.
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

            // minDiff carries over from the first pass, so a half-height size wins only if it is
            // closer to half than the first pick was to the full height. The minDiff == 0 clause
            // lets an exact first-pass match be replaced. Example: shorter side 1080 with 16:9
            // sizes 1920x1080, 1280x720 and 960x540. The first pass picks 1920x1080 with diff 0,
            // and this pass ends on 960x540. This pass has no 400 floor.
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
            // An unsupported mode leaves the current one in place. The flash button is hidden only
            // when the device reports no flash mode at all.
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
            // Parameters are pushed even when the requested mode was not supported.
            mCameraDevice.setParameters(mParameters);
        }
    }

    private Handler mPeriodicEventHandler;
    private boolean mIsManually = false;
    private int mNoQRCodeCount;
    private Point mFirstFocusPoint;
    private boolean mIsFirst;
    private boolean mIsRecognizing;

    /*
     * Apply the preview callback and periodic focus for the current mode.
     */
    private void switchModeCameraSetting() {
        // In QR mode, or dock mode not switched to manual, frames go to the preview callback and
        // doPeriodicTask is posted after 1 s. Otherwise the callback is cleared and any pending
        // task is removed.
        if (mIsQRcode || (mIsDock && !mIsManually)) {
            if (mFocusState != 1 && mIsFirst) {
                // Each attempt moves the default point 150 px further down. Only the first attempt
                // uses the Y stored under pref_camera_focus_position_key, where -1 means none is
                // stored.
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
        mPreviewing = true;
        mStatus = 1;
    }

    /*
     *	Set	camera parameters when idle.
     *
     *	@updateSet: Set mUpdateSet.
     */
    private void setCameraParametersWhenIdle(int updateSet) {
        // Requested update bits accumulate until applied, and with no camera they are dropped.
        // When the camera is busy, message 5 retries after 1 s, and the hasMessages check keeps at
        // most one retry queued.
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
            if (!mHandler.hasMessages(5)) {
                mHandler.sendEmptyMessageDelayed(5, 1000);
            }
        }
    }
    /*
     *	Set preview	metering area.
     *
     *	@aTouchArea: Area rectangle as left, top, right, bottom.
     */
    protected void setPreviewMeteringAreaDetect(int[] aTouchArea) {
        // Camera.Area weights must lie in 1..1000. Metering uses 400 against the focus area's
        // 1000.
        final int METERING_WEIGHT = 400;
        if (mCameraDevice == null) {
            return;
        }
        android.hardware.Camera.Parameters parameters = mCameraDevice.getParameters();
        List<android.hardware.Camera.Area> meteringAreas = new ArrayList<android.hardware.Camera.Area>();

        int targetMeteringArea = METERING_WEIGHT;
        Rect meteringAreaRect = null;
        // mCheckTouchAres is left set here and cleared only by setPreviewFocusAreaDetect, so for
        // one touch metering has to run before focus or it is skipped.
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
        // Cleared even with no camera or no focus-area support, so a later call without a new
        // transCoordinate changes nothing.
        mCheckTouchAres = 0;
    }

    /*
     *	Translate a touch point on the surface view to an area in camera
     *	coordinates (-1000..1000).
     */
    private int[] transCoordinate(int touchX, int touchY) {
        // Splits the view into four quadrants around its centre and builds a square of half-side
        // Size, at most 250, around the touch mapped into the camera's -1000..1000 range. Camera X
        // follows the view's Y, and camera Y follows the view's X mirrored (RealX). Example: view
        // 1080x1920, touch (270, 1440) gives RealX 810 and quadrant 4, with CurHeight 480,
        // CurWidth 270, Size 250, centre about (500, 500) and a region of about 250..750 on both
        // axes.
        Log.d("ZenveTia", "transCoordinate touchX: " + touchX + ",touchY:" + touchY);

        int X1 = 0, Y1 = 0, X2 = 0, Y2 = 0; // region left-top-right-bottom
        int Size;

        final int DIVIDER = 2;
        final int MIN_WIDTH_POLICITY= 250;
        final int SELECTED_RANGE = 1000;
        final int EDGE_SIZE = 10;

        // With a 270 degree orientation the view's Y axis runs the other way, so it is flipped
        // before mapping.
        if(getCorrectCameraOrientation() == 270) {
            touchY = mSurfaceView.getHeight() -touchY ;
        }

        int HEIGHT = mSurfaceView.getHeight()/DIVIDER;
        int WIDHT = mSurfaceView.getWidth()/DIVIDER;

        float multipleH = (float)SELECTED_RANGE/HEIGHT;
        float multipleW = (float)SELECTED_RANGE/WIDHT;

        if((touchX < mSurfaceView.getWidth() && touchY < mSurfaceView.getHeight())) {

            int RealX = mSurfaceView.getWidth() - touchX;
            mCheckTouchAres = 1;

            // Every branch compares strictly against HEIGHT and WIDHT, so a touch exactly on a
            // centre line, or with a negative coordinate, matches no branch and gets the fallback
            // region below.
            if(touchY >= 0 && touchY < HEIGHT && RealX >= 0 && RealX < WIDHT ) { //1

                Size = EDGE_SIZE;

                // Near an edge the square shrinks to the distance from that edge so it stays
                // inside the quadrant. On the edge itself the point is moved in by EDGE_SIZE and
                // Size stays 10.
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
            // Fixed 2x2 region used when no quadrant produced one.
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

        // After clamping, both edges can land on the same bound, and an area with no width is
        // invalid. One edge is therefore moved inward by 1: 1000..1000 becomes 999..1000, and
        // -1000..-1000 becomes -1000..-999.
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

        // Set on every path, so even the fallback region is applied by the next metering and focus
        // calls.
        mCheckTouchAres = 1;
        mTouch = new int[] {X1, Y1, X2, Y2};
        return mTouch;
    }

    /*
     *	Get correct camera orientation.
     */
    public int getCorrectCameraOrientation() {
        // Uses camera 0 only. For a back camera the result is (orientation - display degrees +
        // 360) % 360, so 90 at rotation 90 gives 0. A front camera mirrors, so the sum is negated:
        // orientation 270 at rotation 0 gives (360 - 270) % 360 = 90.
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

    private Point getDefaultFocusPoint(int tryTime) {
        // Centre of the view, moved down 150 px per try with no bound. On a 1080x1920 view try 2
        // gives (540, 1260), and try 7 gives y 2010, below the view.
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
}
