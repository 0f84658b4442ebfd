package com.zenvetia.camera;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Point;
import android.hardware.SensorEventListener;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import com.zenvetia.bcr.worldcard.activities.MainActivity;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.managers.VersionManager;
import com.zenvetia.bcr.worldcard.models.batch.BatchModel;
import com.zenvetia.bcr.worldcard.models.batch.ModelInfo;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.outlook365.R;
import com.zenvetia.enhance.JNISDK_ENHANCE;
import com.zenvetia.ppbasicsupport.PPLog;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public class Camera extends NoSearchActivity implements View.OnClickListener,
		ShutterButton.OnShutterButtonListener, SurfaceHolder.Callback, SensorEventListener
{
	public  static int [] mStaticTouchFrame = new int[2];
	public  static int [] mStaticTouchFocusView = new int[4];

	private int                mStatus;
	private int                mCameraMode;
	private String             mCurrentImageName;
	public static boolean		mIsTouchFocus;
	private ContentResolver    mContentResolver;
	private ImageCapture       mImageCapture;
	private final ShutterCallback     mShutterCallback;
	private android.hardware.Camera.Parameters    mParameters;
	private ToneGenerator      mFocusToneGenerator;
	private long mFocusStartTime;
    private long mFocusCallbackTime;

	public long mAutoFocusTime;
	private long mRawPictureCallbackTime;
	private long mJpegPictureCallbackTime;
	private long mPostViewPictureCallbackTime;
	private long mCaptureStartTime;
	private long mShutterCallbackTime;

	public long mShutterToPictureDisplayedTime;
	public long mPictureDisplayedToJpegCallbackTime;
	public long mJpegCallbackFinishTime;
	private int mFocusState;
	private boolean mIsTakePicture;
	private int mTakePictureCount;
	private RotateImageView mCancelButton;
	public int mPicRotate;
	private TextView mTextViewLanguage;
	private ViewPager mViewPager;
	private boolean mPausing;

	private ImageView mInfoBtn;
	private TextView mPicCountTextView;
	private LinearLayout mPicCountLinearLayout;
	// Dock mode
	private String mStorePath;
	public static int mImageProcessSetting = 3;
	public static int mFrontImageProcessSetting = 3;
	private String mCardName[]; // 0: front, 1: back, 3: file ID
	private boolean mIsDuplex;
	public static boolean mIsDock;
	private boolean mIsBackSide;
	private boolean mIsRunning;
	private boolean mIsQRRecog;
	public static boolean mIsQRcode;
	private Handler mPeriodicEventHandler;
	private boolean mIsAutoSnap;
	private boolean mCanDetection;
	private boolean mIsManually;
	private int mNoQRCodeCount;
	private boolean mHasRecogText;
	private Point mFirstFocusPoint;
	private boolean mIsFirst;
	private CameraResult mCameraResult;
	/**
	 * Static, so the side (1 front, 2 back) carries over to later instances.
	 */
	private static int mCardSide = 1;
	private int mDefaultLanguageName;
	private byte mDefaultLanguage;
	private ArrayList<Integer> mDockImageProcessOrder;
	private ArrayList<Byte> mCardLanguageOrder;
	private int mTripleImageCount;
	private CardModel mCardModel;
	private ArrayList<Integer> mImageRotateAngle;
	private boolean mIsSafeTakePicture;
	private boolean mIsFocusFail;

	private int[] mTouch;
    private Runnable doPeriodicTask;

	private android.hardware.Camera mCameraDevice;
	private String mFocusMode;
	private TextView mHintTextView;
	private ComboPreferences mPreferences;
	private boolean mPreviewing;
	private Button mSkipBtn;
	private final Handler mHandler;


	private class MyTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			int pointerCount = event.getPointerCount();
			mStaticTouchFrame[0] = (int) event.getX();
			mStaticTouchFrame[1] = (int) event.getY();
			// Only a single finger touch while idle starts a touch focus
			if (pointerCount == 1 && mFocusState == 0) {
				// In QR mode a touch leaves the metering and focus areas unchanged but still
				// refocuses.
				if (mIsQRcode) {
					mIsTouchFocus = false;
				} else {
					mIsTouchFocus = true;
					Log.d("ZenveTia", "onTouch X: " + (int) event.getX() + ",Y:" + (int) event.getY());
					setPreviewMeteringAreaDetect(transCoordinate((int) event.getX(), (int) event.getY()));
					// For a touch at (250, 400) this gives {150, 500, 100, 100}.
					mStaticTouchFocusView[0] = Math.abs((int) event.getX() - 100);
					mStaticTouchFocusView[1] = Math.abs((int) event.getY() + 100);
					mStaticTouchFocusView[2] = 100;
					mStaticTouchFocusView[3] = 100;
					setPreviewFocusAreaDetect(mTouch);
				}
				clearFocusState();
				doFocus(true);
			}
			// Returning false leaves the touch event unconsumed.
			return false;
		}
	}


	private final class AutoFocusCallback implements android.hardware.Camera.AutoFocusCallback {
		public void onAutoFocus(boolean focused,android.hardware.Camera camera) {
			Log.d("ZenveTia", "AutoFocusCallback aFocused = "+ focused);
			Log.d("ZenveTia", "AutoFocusCallback mFocusState = "+ mFocusState);
			// While the info button is visible, the focus mode is reloaded from preferences, with
			// "macro" as the default.
			if (mInfoBtn != null && mInfoBtn.getVisibility() == View.VISIBLE) {
	                        mFocusMode = mPreferences.getString("pref_camera_focusmode_key", "macro");
				android.hardware.Camera.Parameters automations = mCameraDevice.getParameters();
		        automations.setFocusMode(mFocusMode);
		        mCameraDevice.setParameters(automations);
			}
			// In QR mode the periodic task is always posted again after 3 s. In dock mode without
			// recognized text it is posted only when not manual. Recognized text or manual mode
			// cancels it outside QR mode.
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
            // A state of 2 or a pending auto snap means a capture waits on this focus. The result
            // becomes 3 on success and 4 on failure either way, and the picture is taken even when
            // focus failed.
            if (mFocusState == 2 || mIsAutoSnap) {
            	if (focused){
                	mFocusState = 3;
                }else{
                	mFocusState = 4;
                }
            	// The status must leave 2 first, because onSnap ignores calls while it is 2.
            	mStatus = 1;
            	if (!mIsQRcode && mImageCapture != null){
                    mImageCapture.onSnap();
            	}
            	mIsAutoSnap = false;
    		} else if (mFocusState == 1) {
    			if (mFocusToneGenerator != null) {
                    mFocusToneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP2);
                }
                    if (focused) {
                        mFocusState = 3;
                    } else {
                        mFocusState = 4;
                    }
    		} else if (mFocusState == 0) {
                    if (focused) {
                        mFocusState = 3;
                    } else {
                        mFocusState = 4;
                    }
    		}
            // While docked and still unrecognized, each callback moves to the next default focus
            // point, indexed by mNoQRCodeCount.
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

		public void onPictureTaken(final byte[] data,final android.hardware.Camera camera) {
			if (mInfoBtn != null && mInfoBtn.getVisibility() == View.VISIBLE) {
				mFocusMode = mPreferences.getString("pref_camera_focusmode_key", "macro");
				android.hardware.Camera.Parameters automations = mCameraDevice.getParameters();
		        automations.setFocusMode(mFocusMode);
		        mCameraDevice.setParameters(automations);
			}
			android.hardware.Camera.CameraInfo info =new android.hardware.Camera.CameraInfo();
			android.hardware.Camera.getCameraInfo(0, info);
			// Only orientations 90 and 270 change mPicRotate. Orientation 90 gives 0 when
			// mPicRotate is 0 and 90 otherwise. Orientation 270 gives 180 when mPicRotate is 0 and
			// 270 otherwise.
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

			// Without a subscription, capture stops once the shots taken reach the cards left. For
			// example, 5 left and 5 taken gives 0, which stops. In dock mode with shots already
			// taken, the images so far are returned as the activity result before the warning
			// dialog.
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
				// Re-enables takePicture, since capture() clears this flag after each call and
				// only this callback sets it back.
				mIsSafeTakePicture = true;

				return;



			}

			// While pausing, the JPEG is dropped but capture is re-enabled, so the next resume can
			// still shoot.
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
			// Restarting the preview is held back until 1200 ms have passed since the picture was
			// displayed. For example, 500 ms from post-view to JPEG gives a 700 ms delay. Anything
			// over 1200 ms gives a negative value and restarts at once.
			long nResTime = 1200 - mPictureDisplayedToJpegCallbackTime;
			// Only front shots are counted. In dock mode mCardSide still holds the side just shot
			// here, so a duplex front and back pair counts once.
			if ( !mIsBackSide){
				if (mIsDock) {
					if (mCardSide == 1) {
						mTakePictureCount++;
					}
				} else {
					mTakePictureCount++;
				}
			}

			// These lists gain one entry per image, back sides included, so their length can
			// exceed mTakePictureCount.
			mDockImageProcessOrder.add(mImageProcessSetting);
			mCardLanguageOrder.add(mDefaultLanguage);

			if (!mIsDock) {
				if (mImageCapture != null) {
					mImageCapture.storeImage(data, mCurrentImageName);
				}
				mJpegPictureCallbackTime = 0;
				camera.stopPreview();

				if (!mIsBackSide) {
					mIsBackSide = false;
				}
			} else {
				try {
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
					outStream.write(data);
					outStream.close();
				} catch (IOException io) {
					Log.i("ZenveTia", "IOException=" + io);
				}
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
				// A single-sided card gets a new ID and file names after every shot. mCardName
				// must hold at least four entries because index 3 is written.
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

					// Side 1 switches to 2 and records side 0. Side 2 switches back to 1, records
					// side 1 and starts a new card ID, so a new card begins only after its back is
					// shot.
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
					// mCardSide has already toggled here. The first completed pair inserts a batch
					// with two infos, the front one using mFrontImageProcessSetting. From the
					// second counted card on, every shot inserts a batch holding only its own
					// info.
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
					// The language is set for the next shot. The back-side preference is used when
					// the next side is 2.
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
					mHandler.sendEmptyMessageDelayed(3, nResTime);
				}
				// The finish time is measured here only when no delayed restart is pending.
				if (!mHandler.hasMessages(3)) {
					mJpegCallbackFinishTime = System.currentTimeMillis()
							- mJpegPictureCallbackTime;
					mJpegPictureCallbackTime = 0;
				}

				if (!mIsManually) {
					mHintTextView.setText(R.string.Tip_dock_hint_detection);
					// After a failed focus, QR and text detection state and the enhancement buffer
					// are reset before focusing again.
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
			if (mCameraMode == 0) {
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
			// Every processed image re-enables the next capture.
			mIsSafeTakePicture = true;
		}
	}


	private class ImageCapture {
		public void initiate() {
			if (mCameraDevice == null) {
				return;
			}
			capture();
		}
		/**
		 * Returns the value addImage places in kk[0], or 0 if any exception is thrown.
		 */
		private int storeImage(byte[] jpegData, String aStorePath) {
			try {
				long nowTime = System.currentTimeMillis();
				String nowName = createName(nowTime);

				int[] kk = new int[1];
				ImageManager.addImage(mContentResolver, nowName, nowTime, "",
						aStorePath, null, jpegData, kk,
						mPicRotate);
				return kk[0];
			} catch (Exception e) {
				Log.i("ZenveTia", "storeImage Exception=", e);
				return 0;
			}
		}
		public void onSnap() {
			// If we are already in the middle of taking a snapshot then ignore.
			if (mPausing) {return;}

			// A status of 2 marks a capture in flight until the focus callback sets it back to 1.
			if (mStatus==2) return;

			mCaptureStartTime = System.currentTimeMillis();
			mPostViewPictureCallbackTime = 0;
			mStatus = 2;
			if (mImageCapture != null) {
				mImageCapture.initiate();
			}
		}

		private void capture() {
			try {
				mCameraDevice.setParameters(mParameters);
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			// At most one takePicture is outstanding. A failure to set parameters is only printed,
			// and the capture continues.
			if (mIsSafeTakePicture){
				mCameraDevice.takePicture(mShutterCallback, null, null, new JpegPictureCallback());
				mIsSafeTakePicture = false;
			}
			mPreviewing = false;
		}
	}


}
