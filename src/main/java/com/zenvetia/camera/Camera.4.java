package com.zenvetia.camera;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera.Parameters;
import android.hardware.SensorEventListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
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
import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Static flags (mCardSide, mIsDock, mIsQRcode, mFrontImageProcessSetting) outlive this activity,
 * so leaving the camera has to reset the ones it changed.
 */
public class Camera extends NoSearchActivity implements View.OnClickListener, ShutterButton.OnShutterButtonListener, SurfaceHolder.Callback, SensorEventListener {

	/**
	 * 1 is the front side, 2 the back side; every mode switch puts it back to 1.
	 */
	private static int mCardSide = 1;
	public static int mFrontImageProcessSetting = 3;
	public static boolean mIsDock = false;
	public static boolean mIsQRcode = false;
	private android.hardware.Camera mCameraDevice;
	private int mCameraMode;
	private CameraResult mCameraResult;
	private RotateImageView mCancelButton;
	private RotateImageView mCancelQRcodeButton;
	private ArrayList<Byte> mCardLanguageOrder;
	private CardModel mCardModel;
	private String[] mCardName;
	private String mCurrentImageName;
	private ImageView mCutBtn;
	private byte mDefaultLanguage;
	private int mDefaultLanguageName;
	private ArrayList<Integer> mDockImageProcessOrder;
	private ImageView mDuplexBtn;
	private boolean mFirstTimeInitialized;
	private ImageView mFlashBtn;
	private LinearLayout mHintLinearLayout;
	private TextView mHintTextView;
	private ArrayList<Integer> mImageRotateAngle;
	private ImageView mInfoBtn;
	private ImageView mLightBtn;
	private LinearLayout mLinearLayoutLanguage;
	private android.hardware.Camera.Parameters mParameters;
	private LinearLayout mPicCountLinearLayout;
	private TextView mPicCountTextView;
	private int mPictureMode;
	private boolean mPreviewing;
	private ImageView mQRcodeLightBtn;
	private ShutterButton mShutterButton;
	private SideRectangle mSideRectangle;
	private TextView mTextViewLanguage;
	private ViewPager mViewPager;
	private final Handler mHandler;
	public boolean mIsViewPageAddPage;
	private int mFocusState;
	/**
	 * Counts cards, not images: a retake lowers it only while on the front side.
	 */
	private int mTakePictureCount;
	private String mStorePath;
	private boolean mHasQRcodeFlash;
	private boolean mIsDuplex;
	private boolean mIsBackSide;
	private Handler mPeriodicEventHandler;
	private boolean mIsManually;
	private boolean mIsNextCard;
	private int mTripleImageCount;
	private AsyncTask<Void, Void, Void> mRestartTask;
	private Runnable doPeriodicTask;

	@Override
	public boolean onKeyDown(int aKeyCode, KeyEvent aEvent) {
		// Returning false lets the system handle the volume keys.
		switch (aKeyCode) {
		case KeyEvent.KEYCODE_VOLUME_DOWN:
		case KeyEvent.KEYCODE_VOLUME_UP:
			return false;
		}

		// ignore keys while focusing
		if (mFocusState == 1) {
			return false;
		}
		// Any other key that gets past the focus check ends the session, saving what was taken or
		// cancelling with code 2.
		if (mTakePictureCount != 0) {
			if (mIsDock) {
				mCameraResult = new CameraResult(2, 2, mDockImageProcessOrder, mCardLanguageOrder,mTripleImageCount,mImageRotateAngle);
			} else {
				mCameraResult = new CameraResult(0, 2, mDockImageProcessOrder, mCardLanguageOrder,mTripleImageCount,mImageRotateAngle);
			}

			// A single card that was not started with "next card" is recognized right away;
			// otherwise the images are handed back for batch processing.
			if (mTakePictureCount == 1 && !mIsNextCard) {
				saveHasTokenPic();
			} else {
				// Leaving while the back side is pending queues the current card with front-side
				// info only.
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
			// Sent on both paths so listeners start batch recognition.
			Intent intent = new Intent();
			intent.setAction("com.zenvetia.update");
			intent.putExtra("batch_recognize",true);
			sendBroadcast(intent);
		} else {
			finishCamera(2, false, null);
		}
		// finish() does not return, so these resets and the key switch below still run.
		mIsQRcode = false;
		mIsDock = false;
		mIsViewPageAddPage = false;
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

	@Override
	public void onBackPressed() {
		// Back is ignored until the camera is idle.
		if (!isCameraIdle()) {
			return;
		}
		super.onBackPressed();
	}

	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
		// Each touch pushes the screen-off timeout back by two minutes.
		keepScreenOnAwhile();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Must match the request code passed when the permissions were asked for.
		if (requestCode == 12345) {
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
			}
		}
	}

	@Override
	protected void onActivityResult(int aRequestCode, int aResultCode, Intent aData) {
		super.onActivityResult(aRequestCode, aResultCode, aData);
		// result of the confirm screen
		if (aRequestCode == 2004) {
			mIsNextCard = false;
			// Stays -1 when the confirm screen sent no extras, and no case matches, so the later
			// extras reads only run when extras exist.
			int judge_code = -1;
			if (aData != null && aData.getExtras() != null) {
				judge_code = aData.getExtras().getInt("JUDGE_CODE_ID");
			}
			switch (judge_code) {
			case 1:
				// go on with the back side
				mImageRotateAngle.add(aData.getExtras().getInt("ROTATE_ANGLE"));
				mCardSide = 2;
				updateSideIndicator();
				mViewPager.setVisibility(View.INVISIBLE);
				mIsBackSide = true;
				mCurrentImageName = mStorePath + mCardName[1];

				// Each side has its own recognition language preference.
				mDefaultLanguage = (byte) AppPreferenceManager.getRecognizeLanguage(getBaseContext(), mIsBackSide);
				mDefaultLanguageName = CardModelManager.getResIDFromKernelID(mDefaultLanguage);
				if (mTextViewLanguage != null) {
					mTextViewLanguage.setText(getString(mDefaultLanguageName));
				}
				break;
			case 4:
				// retake the picture
				mViewPager.setVisibility(View.INVISIBLE);
				if (mCardLanguageOrder.size() > 0) {
					// Drops the language entry recorded for the image being retaken.
					mCardLanguageOrder.remove(mCardLanguageOrder.size() - 1);
				}
				File f = new File(mCurrentImageName);
				if (f.exists()) {
					f.delete();
				}
				// The back side belongs to a card already counted, so only a front retake lowers
				// the count.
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
				mImageRotateAngle.add(aData.getExtras().getInt("ROTATE_ANGLE"));

				mCameraResult = new CameraResult(0, 2, mDockImageProcessOrder, mCardLanguageOrder,mTripleImageCount,mImageRotateAngle);
				finishCamera(0, true, mCameraResult);
				break;
			case 5:
				// confirmed, start the next card
				mIsNextCard = true;
				mImageRotateAngle.add(aData.getExtras().getInt("ROTATE_ANGLE"));

				mCardSide = 1;
				updateSideIndicator();
				mViewPager.setVisibility(View.INVISIBLE);
				// A new ID renames the front, back and base entries; index 2 is not changed here.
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
	 * The periodic task is removed before finish() so it cannot run on a finished activity.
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
		mHandler.removeMessages(4);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		mHandler.sendEmptyMessageDelayed(4, 120000L);
	}

	private void saveHasTokenPic() {
		// On the back side the front-side language preference is used.
		if(mCardSide == 2){
			mDefaultLanguage = (byte) AppPreferenceManager.getInstance().getRecognizeLanguage(Camera.this, false);
		}
		// Runs on the thread pool, in parallel with other AsyncTasks rather than queued behind
		// them.
		new RecognizeCardTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mDefaultLanguage);
		
	}

	private void stopPreview() {
		if (mCameraDevice != null && mPreviewing) {
			mCameraDevice.stopPreview();
			mCameraDevice.cancelAutoFocus();
		}
		// State is cleared even when the preview was not running.
		mPreviewing = false;
		clearFocusState();
	}
	
	private void closeCamera() {
		if (mPeriodicEventHandler != null) {
			mPeriodicEventHandler.removeCallbacks(doPeriodicTask);
		}
		if (mCameraDevice != null) {
			// The preview callback is detached before release so no frame arrives after the device
			// is gone.
			mCameraDevice.setPreviewCallback(null);
			CameraHolder.instance().release();
			mCameraDevice = null;
			mPreviewing = false;
		}
	}
	
	private void resetScreenOn() {
		mHandler.removeMessages(4);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * 1 is single shot, 0 dock, 2 QR code. Focus modes are read first because the info button
	 * needs both auto and macro focus.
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
			// This only hides the button; no path here shows it.
			if (!hasAutoFocus || !hasMacroMode) {
				mInfoBtn.setVisibility(View.GONE);
			}
			mDuplexBtn.setVisibility(View.GONE);
			mQRcodeLightBtn.setVisibility(View.GONE);
			mHintTextView.setVisibility(View.GONE);
			mHintLinearLayout.setVisibility(View.GONE);
			// Hidden first and shown again below when pictures have already been taken.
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

			if (!mIsManually) {
				mShutterButton.setVisibility(View.INVISIBLE);
				mHintTextView.setText(R.string.Tip_dock_hint_detection);
			} else {
				mShutterButton.setVisibility(View.VISIBLE);
				if (!mIsDuplex) {
					mHintTextView.setText(R.string.Tip_dock_hint_insert);
				} else {
					// Reads mCardSide before it is reset to 1 below.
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
		// Any mode switch restarts on the front side.
		mCardSide = 1;
		clearFocusState();

		// Camera settings are applied before the QR flash so the flash choice below takes effect
		// last.
		switchModeCameraSetting();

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

		// Without the default flash mode both flash buttons are hidden, even in QR mode after the
		// torch was set.
		if (!isSupported(getString(R.string.pref_camera_flashmode_default), mParameters.getSupportedFlashModes())) {
			mFlashBtn.setVisibility(View.GONE);
			mQRcodeLightBtn.setVisibility(View.GONE);
		}
	}

}
