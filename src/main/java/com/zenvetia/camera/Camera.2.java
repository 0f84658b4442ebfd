package com.zenvetia.camera;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.SensorEventListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import androidx.viewpager.widget.ViewPager;
import com.zenvetia.bcr.worldcard.activities.MainActivity;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.managers.FileManager;
import com.zenvetia.bcr.worldcard.models.batch.BatchModel;
import com.zenvetia.bcr.worldcard.models.batch.ModelInfo;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.outlook365.R;
import com.zenvetia.bcr.worldcard.utilities.DateTimeUtil;
import com.zenvetia.bcr.worldcard.utilities.LogCollector;
import com.zenvetia.bcr.worldcard.utilities.LogUtil;
import com.zenvetia.enhance.JNISDK_ENHANCE;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Camera extends NoSearchActivity implements
	View.OnClickListener,
	ShutterButton.OnShutterButtonListener,
	SurfaceHolder.Callback,
	SensorEventListener
{
	public static SurfaceView mSurfaceView;
	private ShutterButton mShutterButton;

	private Button mSkipBtn;
	private SideRectangle mSideRectangle;

	private ComboPreferences mPreferences;

	private Handler mPeriodicEventHandler;
	private int mCameraMode;
	private Runnable doPeriodicTask;
	private android.hardware.Camera mCameraDevice;
	private String mFocusMode;
	private int mStatus;
	private boolean mIsRunning;
	private ContentResolver mContentResolver;
	private CardModel mCardModel;
	private CameraResult mCameraResult;
	private boolean mIsBackSide = false;
	private int mTakePictureCount = 0;
	private boolean mIsNextCard;
	private boolean mIsDuplex = false;
	private int mDefaultLanguageName;
	private int mPictureMode;

	public static boolean mIsDock;
	public static boolean mIsQRcode;
	/**
	 * Static, so the value is shared by every Camera instance and keeps its value after the
	 * activity finishes.
	 */
	public static int mFrontImageProcessSetting = 3;
	private boolean mCanDetection;
	private boolean mIsCanTakeCardImage;
	private boolean mIsManually;
	private int mApVersion;
	private boolean mFirstTimeInitialized;
	private boolean mIsAutoSnap;
	private boolean mHasRecogText;
	private boolean mIsFirst;
	private boolean mIsFocusFail;

	private boolean mIsRecognizing;

	/**
	 * Static and starting at 1, so the current card side carries over between Camera instances.
	 */
	private static int mCardSide = 1;
	private int mTripleImageCount;

	private ViewPager mViewPager;
	private LinearLayout mPicCountLinearLayout;

	private TextView mPicCountTextView;
	private android.hardware.Camera.Size mPreviewSize;
	private int mNoQRCodeCount;

	private LinearLayout mLinearLayoutLanguage;
	private TextView mTextViewLanguage;
	private RotateImageView mCancelButton;
	private RotateImageView mCancelQRcodeButton;
	private TextView mHintTextView;

	private ArrayList<Byte> mCardLanguageOrder;
	private ArrayList<Integer> mDockImageProcessOrder;
	private ArrayList<Integer> mImageRotateAngle;
	private PopupWindow mLanguagePopWindow;
	private ListView mLanguagePopWindowListView;
	private Point mFirstFocusPoint;

	private ImageCapture mImageCapture = null;
	private int mFocusState;
	private FocusRectangle mFocusRectangle;

	/**
	 * Runs once per instance; mFirstTimeInitialized is set only after every view and listener is
	 * wired.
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
								// The popup opens upward: the negative y offset covers all list
								// rows, half the arrow and the anchor itself. For rows of 48 px, 5
								// items, an arrow of 20 and an anchor of 60, the offset is 240 +
								// 10 + 60 = 310.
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
				// Returning false leaves the touch to the view's other handlers.
				return false;
			}
		});
		if (mCameraMode == 0)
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
			mCancelButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View aView)
				{
					if (mIsDock)
					{
						// In dock mode, cancelling after exactly one picture on side 2 saves it
						// instead of discarding it. mIsRecognizing makes repeated taps save only
						// once.
						if (mTakePictureCount == 1 && mCardSide == 2 )
						{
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
						// The update broadcast is sent on both dock paths, after saving or
						// finishing.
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
								// A back side still pending means the front is queued on its own
								// as a batch card with side 0, the front process setting and the
								// current recognition language.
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
							// With nothing taken, code 2 finishes without a result.
							finishCamera(2,false,null);
						}
					}
				}
			});
		}
		if(mCancelQRcodeButton != null)
		{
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
		updateFocusIndicator();

		initializeScreenBrightness();
		initializeFocusTone();

		mFirstTimeInitialized = true;
		addIdleHandler();
	}
	private void addIdleHandler()
	{
		MessageQueue mq = Looper.myQueue();
		// Returning false removes the idle handler after its first run.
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
	 * Handles the status codes from the detection step: -1000 creates the capture handle first, 1
	 * means capture, 0 is a status update, 2 means no QR code yet, 3 means found and -1 is a
	 * memory error. mIsRunning is cleared on every path at the end.
	 */
	private void doAction(int aReturnCode)
	{
		if(aReturnCode == -1000)
		{
			JNISDK_ENHANCE.CreateCaptram();
		}
		Log.d("ZenveTia", "doAction aReturnCode = " + aReturnCode);
		Log.d("ZenveTia", "doAction mFocusState = " + mFocusState);
		mSkipBtn.setVisibility(View.GONE);
		if(mIsDock)
		{
			if(mIsDuplex)
			{
				if(mCardSide == 2 )
				{
					// The skip button shows only for duplex dock scans on the rear side.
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
			mFocusState = 0;
			// After an earlier focus failure the picture is taken at once, without waiting for
			// autofocus again.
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
			// After 10 misses the warning dialog appears, and only while mIsFirst is still set.
			// Before that, each miss refocuses on the first focus point, but only counts when
			// mFocusState is not 1.
			if (mNoQRCodeCount >= 10)
			{
				if (mIsFirst)
				{
					CreateWarning1DLG();
					mCanDetection = false;
				}
			}
			else
			{
				if (mFocusState != 1)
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
					// The preview width spans the surface height because the sensor is landscape.
					// With posy 300, height 1920 and width 1280, the ratio is 1.5 and y becomes
					// 450.
					float ratio = ((float) mSurfaceView.getHeight() / (float)(mPreviewSize.width));
					mFirstFocusPoint.y = (int) ((float)(posy) * ratio);
					// The focus row is saved only on the first detection, since mIsFirst is
					// cleared just below.
					mPreferences.edit().putInt("pref_camera_focus_position_key",mFirstFocusPoint.y).commit();
				}
			}
			// Stops the periodic detection task once a code has been found.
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
	 * Maps a touch point on the preview into the camera's focus-area space, which runs from -1000
	 * to 1000 on both axes. The square is 400 units per side times the coefficient.
	 */
	private Rect calculateTapArea(float x, float y, float coefficient)
	{
		int areaSize = Float.valueOf(400 * coefficient).intValue();

		float left = 0;
		float top = 0;
		RectF rectF;
		if (mSurfaceView == null || mSurfaceView.getHeight() == 0 || mSurfaceView.getWidth() == 0)
		{
			// Used when the surface has not been laid out yet, so the divisions below never divide
			// by a zero width or height.
			rectF = new RectF(0, -100, 200, 100);
		}
		else
		{
			// The horizontal position is mirrored before conversion, so a tap near the left edge
			// maps toward the right of the sensor.
			x = mSurfaceView.getWidth() - x;

			if (getCorrectCameraOrientation() == 270)
			{
				// This undoes the mirroring above, so tapX is the raw touch x, floored at 0.
				float tapX = mSurfaceView.getWidth() - x;
				if(tapX < 0)
				{
					tapX = 0;
				}
				// With height 1920, y = 960 gives 960 * 2000 / 1920 - 1000 = 0, the centre of the
				// sensor.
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
	public void focusOnDefault(float x, float y, boolean aIsFirst) {
		if (mCameraDevice == null)
		{
			return;
		}

		// Focus areas are set only where the device reports at least one; otherwise only the focus
		// mode is changed.
		final android.hardware.Camera.Parameters params = mCameraDevice.getParameters();
		if (params != null && params.getMaxNumFocusAreas() > 0)
		{

			Rect focusRect = calculateTapArea(x, y, 1.f);
			List<android.hardware.Camera.Area> focusList = new ArrayList<>();

			// 1000 is the highest weight a Camera.Area accepts.
			android.hardware.Camera.Area focusArea = new android.hardware.Camera.Area(focusRect, 1000);
			focusList.add(focusArea);
			params.setFocusAreas(focusList);

		}
		if(!aIsFirst)
		{ // The focus mode is only set after the first attempt.
			List<String> supportedFocusModes = params.getSupportedFocusModes();
			if (supportedFocusModes != null && supportedFocusModes.contains(android.hardware.Camera.Parameters.FOCUS_MODE_MACRO))
			{
				// The stored preference decides the mode only when macro is supported; a null
				// value falls back to auto.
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
			// setParameters throws RuntimeException for values the driver rejects. It is caught so
			// a failed focus change leaves the preview running.
			mCameraDevice.setParameters(params);
		}catch(RuntimeException e){
			e.printStackTrace();
		}
	}
	private void CreateWarning1DLG()
	{
		// Not cancelable, so the user must choose manual capture or sending a report.
		new AlertDialog.Builder(Camera.this)
				.setCancelable(false)
				.setMessage(R.string.Tip_dock_button_error_message1)
				.setPositiveButton(R.string.Com_dock_button_manual, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface aDialog, int which)
					{
						aDialog.dismiss();
						// Focus areas need API level 14 or higher, so older devices skip the
						// default focus point.
						if (Build.VERSION.SDK_INT >= 14)
						{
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

						// Log collection runs off the UI thread. The progress dialog is shown
						// before it and dismissed before the email is sent.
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
								// Spaces become underscores and colons and dashes are dropped, so
								// the timestamp works as a file name.
								String fileTime = emailTime.replace(" ", "_").replace(":", "").replace("-", "");
								String fileName = Environment.getExternalStorageDirectory().toString()
										+ File.separator + fileTime + ".txt";

								String dumpFilePath = null;

									if (mProgressDialog != null)
									{
										mProgressDialog.dismiss();
									}
									dumpFilePath = FileManager.TEMP_PATH + "QRCode.jpg";

									// If the log file cannot be sent, a plain mailto chooser with
									// the same subject and text is offered instead.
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
											// Unlike the cancel button, a single picture is saved
											// here whether or not mIsNextCard is set.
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
	 * The pattern comes from a string resource, so file names follow the resource for the current
	 * locale.
	 */
	private String createName(long dateTaken) {
		SimpleDateFormat format;
		format = new SimpleDateFormat(getString(R.string.image_file_name_format));
		return format.format(new Date(dateTaken));
	}

}
