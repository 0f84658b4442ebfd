package com.zenvetia.camera;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.SensorEventListener;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;

import com.zenvetia.bcr.JNISDK;
import com.zenvetia.bcr.worldcard.activities.CardEditorActivity;
import com.zenvetia.bcr.worldcard.activities.MainActivity;
import com.zenvetia.bcr.worldcard.exchange.VCard_IO;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.FileManager;
import com.zenvetia.bcr.worldcard.managers.VersionManager;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.models.group.GroupModel;
import com.zenvetia.bcr.worldcard.outlook365.R;
import com.zenvetia.bcr.worldcard.utilities.DateTimeUtil;
import com.zenvetia.bcr.worldcard.utilities.ParserUtil;
import com.zenvetia.bcr.worldcard.utilities.PiWikTraceUtil;
import com.zenvetia.enhance.JNISDK_ENHANCE;
import com.zenvetia.ppbasicsupport.PPLog;
import com.zenvetia.qrcode.JNISDK_QRCODE;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class Camera extends com.zenvetia.camera.NoSearchActivity implements View.OnClickListener, ShutterButton.OnShutterButtonListener,
		SurfaceHolder.Callback, SensorEventListener {
	public static boolean mIsQRcode = false;
	public static boolean mIsDock = false;
	private boolean mIsQRRecog = false;
	private boolean mIsAutoSnap = false;
	private boolean mIsManually = false;
	private long mShutterCallbackTime;
	private long mJpegPictureCallbackTime;
	public long mJpegCallbackFinishTime;
	public long mShutterLag;
	private long mCaptureStartTime;
	public static Handler mCameraHandler = null;
	private boolean mCanDetectQRCode = false;
	private boolean mCanDetection = false;
	private boolean mIsFirst = true;
	private int mNoQRCodeCount = 0;
	private byte[] mYUVData;
	private Runnable doPeriodicTask;
	private boolean mIsFocusFail = false;
	private CardModel mCardModel;
	private int mFocusState;
	private Handler mPeriodicEventHandler;
	private CameraResult mCameraResult;
	private boolean mIsRunning;
	private android.hardware.Camera.Size mPreviewSize;

	public static boolean mMediaServerDied = false;
	public static boolean mIsShowDialog = false;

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
				// The decoder writes its text into mQRCodeResult. The width and height passed here
				// must match the frame held in mYUVData. A return of 0 is what onPostExecute
				// treats as a decoded code.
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
			if (mIsQRCodeMode) {
				if (aReturnCode == 0) {
					stopPreview();
					// The buffer is 2048 chars and zero-filled. trim() strips the trailing NUL
					// chars, so a 30-char result becomes a 30-char string.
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
						// The parameter object keeps its own copy, separate from the local field
						// buffer.
						mParserParamFront.mResult = mSignatureFields.clone();
						PiWikTraceUtil mPiwikTracer = new PiWikTraceUtil();
						mPiwikTracer.setPiwikInfo(Camera.this);
						PPLog.debugLog("20190416", "Matomo : " + "Camera QRCode 單張QRCode");
						mPiwikTracer.sendTrace(String.format("Scan_Card/%1$s/Camera", "--"));
						Intent mIntent = new Intent(getApplicationContext(), CardEditorActivity.class);
						mIntent.putExtra("new_mode", 2);
						mIntent.putExtra("parser_param_front", mParserParamFront);

						// If signature parsing left the first field empty, the raw QR text is
						// passed along so the editor still receives it.
						if (mSignatureFields[0] == 0)
							mIntent.putExtra("e_signature_string", String.valueOf(mQRCodeResult).trim());
						startActivity(mIntent);
					} else {
						CardModelManager.filterEmptyOrDuplicateFields(cards.get(0).mNormalizedFields);
						cards.get(0).mCreatedTime = DateTimeUtil.convertUnixTimeToString(DateTimeUtil.getCurrentUnixTime(), "yyyy-MM-dd'T'HH:mm:ss'Z'");
						cards.get(0).mRecognizedTime = cards.get(0).mCreatedTime;
						GroupModel groupModel = new GroupModel();
						// Group ID 1 is stored as 100. Any other current group ID is used as is.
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
						// The parsed card goes to the editor through this static field, not
						// through the intent.
						CardEditorActivity.mCard = cards.get(0);
						startActivity(mIntent);
					}
					// On success the busy flags stay set, so no further recognition starts before
					// the camera finishes.
					finishCamera(0, true, mCameraResult);
				} else {
					// Clearing both flags lets the next preview frame start another task.
					mIsRunning = mIsQRRecog = false;
				}
			} else if (mIsDockMode) {
				// Forces detection on and stops the periodic task, so doAction receives this
				// result.
				if (aReturnCode == 3 && mFocusState == 4) {
					mCanDetection = true;
					mIsFocusFail = true;
					mPeriodicEventHandler.removeCallbacks(doPeriodicTask);
				}
				if (mCanDetection) {
					doAction(aReturnCode);
				} else {
					// When detection is not enabled, the result is dropped and the capture memory
					// is reset.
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
				case 4:
					getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					break;
				case 3:
					restartPreview();
					if (mJpegPictureCallbackTime != 0) {
						long now = System.currentTimeMillis();
						// Time from the JPEG callback to the preview restart. The start time is
						// zeroed so it is measured once.
						mJpegCallbackFinishTime = now - mJpegPictureCallbackTime;
						mJpegPictureCallbackTime = 0;
					}
					break;
				case 5:
					setCameraParametersWhenIdle(0);
					break;
				case 2:
					initializeFirstTime();
					Message delayM = new Message();
					delayM.what = R.id.camera_mode;
					// Sends R.id.camera_mode one second after first-time initialization.
					mCameraHandler.sendMessageDelayed(delayM, 1000);
					break;
			}
		}
	}

	private final class ShutterCallback implements android.hardware.Camera.ShutterCallback {
		@Override
		public void onShutter() {
			mShutterCallbackTime = System.currentTimeMillis();
			// Lag is the onShutter time minus the capture start, e.g. 1200 - 1000 = 200 ms.
			mShutterLag = mShutterCallbackTime - mCaptureStartTime;
			clearFocusState();
		}
	}

	private static final class ErrorCallback implements android.hardware.Camera.ErrorCallback {
		@Override
		public void onError(int error, android.hardware.Camera camera) {
			if (error == android.hardware.Camera.CAMERA_ERROR_SERVER_DIED) {
				// Static, so the flag outlives this camera instance and can be read elsewhere.
				mMediaServerDied = true;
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
					// The flag is set before the task starts, so later frames skip recognition
					// until onPostExecute clears it.
					mIsQRRecog = true;
					// The task reads mYUVData on a background thread after this callback has
					// returned, so it gets its own copy of the frame rather than the camera's
					// buffer.
					mYUVData = new byte[yuv.length];
					System.arraycopy(yuv, 0, mYUVData, 0, yuv.length);
					new QRCodeRecognizeTask().execute(mIsQRcode, mIsDock);
				}
			} else if (mIsDock) {
				// While a dialog is shown, dock-mode frames are ignored.
				if (mIsShowDialog) {
					return;
				}
				Log.i("ZenveTia","onPreviewFrame mIsFirst="+mIsFirst);
				Log.i("ZenveTia","onPreviewFrame mNoQRCodeCount="+mNoQRCodeCount);
				// Once mNoQRCodeCount reaches 10, one dock frame is saved as a JPEG. Clearing
				// mIsFirst keeps this from repeating.
				if (mIsFirst && mNoQRCodeCount >= 10) {
					// YuvImage exists only from API level 8.
					if (Build.VERSION.SDK_INT >= 8) {
						mIsFirst = false;
						// Save this preview frame as a JPEG file in the temp folder.
						ByteArrayOutputStream byteArrayOut = new ByteArrayOutputStream();
						int width = mPreviewSize.width;
						int height = mPreviewSize.height;
						YuvImage yuvImage = null;
						// The frame is taken as NV21 at the current preview size. A different
						// preview format or size would produce a wrong image.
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
					// With mIsManually set, the frame is still copied and mIsRunning is set, but
					// no task is started.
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
