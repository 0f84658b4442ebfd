/*
 * Shows a just-captured card photo, optionally enhances it, lets the user rotate, zoom and pan it,
 * and then ends with a result code for the calling activity. onCreate reads the extras, builds
 * mImagePreviewHandler and starts the image task. That handler is the hub of the flow: the
 * processing outcome and every button press that goes through checkRotate arrive as
 * image_processing_finish, and mIsFinish and mIsWhichFinish then decide whether to show the image,
 * queue a batch record, run RecognizeCardTask or finish. init must wire the views before the
 * handler uses them. The touch methods share the mTouchMode, mOldDist and last-position fields and
 * change ZoomLayout's matrices directly.
 */
package com.zenvetia.camera;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvetia.bcr.JNISDK;
import com.zenvetia.bcr.worldcard.activities.CardEditorActivity;
import com.zenvetia.bcr.worldcard.activities.MainActivity;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.managers.ImageManager;
import com.zenvetia.bcr.worldcard.managers.VersionManager;
import com.zenvetia.bcr.worldcard.managers.database.Batch;
import com.zenvetia.bcr.worldcard.models.batch.BatchModel;
import com.zenvetia.bcr.worldcard.models.batch.ModelInfo;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.outlook365.R;
import com.zenvetia.bcr.worldcard.utilities.DateTimeUtil;
import com.zenvetia.bcr.worldcard.utilities.FileUtil;
import com.zenvetia.bcr.worldcard.utilities.ParserUtil;
import com.zenvetia.bcr.worldcard.utilities.PiWikTraceUtil;
import com.zenvetia.enhance.JNISDK_ENHANCE;
import com.zenvetia.ppbasicsupport.PPLog;

import java.io.File;

public class ImagePreview extends Activity{

    /**
     * Static, so the last value outlives this activity instance; the rotate buttons set it to 1 or
     * 2, and nothing in this class sets it back to 0.
     */
    public static int mIsTurnImage = 0;	// 0:none,1:left rotate,2:right rotate
    /**
     * Reassigned in each onCreate and built on the main thread, so its messages run there; it is
     * also handed to ImageEditTask.
     */
    public static Handler mImagePreviewHandler = null;

    /**
     * Scratch matrix shared by getRealPoint and the rotate buttons; it is reset before each
     * inversion so that older values do not leak in.
     */
    private Matrix mInverse = new Matrix();
    /**
     * Midpoint of the two fingers, recorded when the second finger goes down; its x is the pivot
     * for pinch zoom.
     */
    private PointF mMidStart = new PointF();
    private FrameLayout mFrameLayoutCardImage;

    /**
     * Recreated each time the handler shows an image, replacing the earlier view in the frame; the
     * rotate buttons act on whichever view is current.
     */
    private PhotoView mPtv;
    /**
     * Set to 1 on the first finger down and to 0 on the final up; zoomAndDragMove checks it for 2.
     */
    private int nNumberPoints;
    private ZoomLayout mZoomLayout;

    /**
     * Last single-finger position. An x of 0 is read as "no previous position", so the first move
     * after that gives a zero delta.
     */
    private int mLastXTouchPos;
    private int mLastYTouchPos;
    /**
     * Layout size cached on touch down; it is the unscaled rectangle for the pan-bounds checks and
     * the vertical zoom pivot.
     */
    private int mZoomLayoutWidth;
    private int mZoomLayoutHeight;
    /**
     * Finger distance at the last accepted zoom step; it is the denominator of the next scale
     * ratio.
     */
    private float mOldDist;

    /**
     * 1 = drag (set on down), 2 = pinch (set on pointer down if the fingers are more than 10 px
     * apart), 0 after a pointer up.
     */
    private int mTouchMode;
    /**
     * False until checkRotate runs. While it stays false, a finish message only displays the
     * processed image instead of ending the preview.
     */
    private boolean mIsFinish;
    /**
     * Button code returned as JUDGE_CODE_ID: 1 back side, 5 next, 6 done. RecognizeCardTask resets
     * it to 0 after a successful recognition.
     */
    private int mIsWhichFinish;

    private LinearLayout mLinearLayoutNext;
    private LinearLayout mLinearLayoutReTake;
    private LinearLayout mLinearLayoutBackSide;
    private RelativeLayout mRelativeLayoutDone;

    private LinearLayout mLinearLayoutRotate;
    private LinearLayout mRotateLeft;
    private LinearLayout mRotateRight;
    private Point mPrevTouch = new Point();
    private PointF mTouchStart = new PointF();

    /**
     * -1 means no earlier tap has been seen; otherwise it holds the time of the last tap, used for
     * double-tap detection.
     */
    private long mLastTouchTime = -1;
    private String mStorePath;
    private String mCardName;
    private ActionBar mActionBar;
    private float[] mTempXY = new float[2];
    private PointF mXYPoint = new PointF();
    private int mImageProcessSetting;
    private ImageEditTask.IPType mIPType;
    private ProgressDialog mImageProcessDialog;
    private ProgressDialog mLoadingDialog = null;
    /**
     * Running rotation in degrees, always 0, 90, 180 or 270. For example, left from 0 gives 270,
     * and left again gives 540 % 360 = 180.
     */
    private int mIsRotate = 0;
    private boolean mIsBackSide = false;
    private boolean mIsIntent = false;
    /**
     * Card count from the COUNT extra. A value above 1 makes the done button queue a batch record
     * instead of recognizing a single card.
     */
    private int mCount = 0;
    private TextView mCountTV;
    private boolean mIsStraightCard = false;
    /**
     * Random 10-character ID used as the default; it is overwritten from the CARD_ID extra
     * whenever extras exist.
     */
    private String mCardID = CardModelManager.createUniqueID(10);
    /**
     * Language ID 3 until onCreate loads the front and rear languages from preferences.
     */
    private Byte mFrontLanguage = (byte) 3;
    private Byte mRearLanguage = (byte) 3;
    /**
     * Snapshot of the remaining card allowance; each queued card lowers only this local copy.
     */
    private int mCardCount = 0;
    private boolean mIsSubscripted = false;

    @SuppressLint("HandlerLeak")
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.image_preview);

        // Without extras there is no image to show, so the activity ends at once with error code
        // 3.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mStorePath = extras.getString("STORE_PATH");
            mCardID = extras.getString("CARD_ID");
            mCardName = extras.getString("IMAGE_NAME");
            mIsBackSide = extras.getBoolean("BACKSIDE");
            mIsIntent = extras.getBoolean("INTENT");
            // The languages come from preferences rather than the intent: the call with false
            // gives the front value and the call with true the rear value.
            mFrontLanguage = (byte) AppPreferenceManager.getInstance().getRecognizeLanguage(this, false);
            mRearLanguage = (byte) AppPreferenceManager.getInstance().getRecognizeLanguage(this, true);
            mImageProcessSetting = extras.getInt("IMAGE_PROCESS_SETTING");
            mCount = extras.getInt("COUNT");
        } else {
            error(3);
            return;
        }

        // mCardName is the full path of the JPEG that is shown, processed and rotated; if it is
        // missing, the activity ends with error 3.
        if (!new File(mCardName).exists()) {
            error(3);
            return;
        }

        // Non-cancelable dialog, shown after init and dismissed by either the finish or the fail
        // branch of the handler.
        if (mLoadingDialog == null) {
            mLoadingDialog = new ProgressDialog(this, R.style.transparentDialog);
            mLoadingDialog.setCancelable(false);
        }
        // Subscription and allowance are read once here; the queue branches below rely on these
        // values rather than reading them again.
        mCardCount = MainActivity.getLeftCardCount(ImagePreview.this);
        mIsSubscripted = MainActivity.CheckSubscriptionStatus(ImagePreview.this);

        mImagePreviewHandler = new Handler() {
            public void handleMessage(Message aMessage) {
                // Shows the image at mStorePath, not mCardName, in a fresh full-size PhotoView
                // that replaces anything already in the frame.
                if (aMessage.what == R.id.copy_load_pages) {
                    mPtv = new PhotoView(ImagePreview.this, mStorePath);
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT);
                    if (mPtv == null) {
                        error(3);
                        return;
                    }
                    mPtv.setLayoutParams(layoutParams);
                    mFrameLayoutCardImage.removeAllViews();
                    mFrameLayoutCardImage.addView(mPtv);
                    // The zoom touch listener is attached only after an image is in place.
                    setZoomLayoutOnTouch();
                } else if (aMessage.what == R.id.image_processing_finish) {
                    // Dismisses the loading dialog from onCreate and the spinner that checkRotate
                    // shows.
                    mLoadingDialog.dismiss();
                    if (mImageProcessDialog != null) {
                        mImageProcessDialog.dismiss();
                    }

                    // 6: done, 5: next card
                    if (mIsWhichFinish == 6) {
                        // Multi-card session: queue this card for batch recognition, then close
                        // the camera through finishPreview with FINISH_CAMERA true.
                        if (mCount > 1) {
                            // A card is queued only with a subscription or a positive allowance;
                            // without either, the session still finishes but no record is written.
                            if (mIsSubscripted || (!mIsSubscripted && mCardCount > 0)) {
                                // New queue record with status 0 and image source 0. It gets one
                                // ModelInfo per captured side, with angle 0 and zoom 1: side 0
                                // uses the front language, and side 1 is added only when a back
                                // side was taken.
                                BatchModel batchModel = new BatchModel();
                                batchModel.mCardID = mCardID;
                                batchModel.mGroupID = MainActivity.mGroupID;
                                batchModel.mStatus = 0;
                                batchModel.mImageSource = 0;
                                batchModel.mTransLang = AppPreferenceManager.getInstance().getExportLang(ImagePreview.this);
                                ModelInfo modelInfo = new ModelInfo();
                                modelInfo.mAngle = 0;
                                modelInfo.mZoomSize = 1;
                                modelInfo.mImageProcessType = mImageProcessSetting;
                                modelInfo.mCardSide = 0;
                                modelInfo.mRecogLang = mFrontLanguage.byteValue();
                                batchModel.mInfos.add(modelInfo);
                                if (mIsBackSide) {
                                    modelInfo = new ModelInfo();
                                    modelInfo.mAngle = 0;
                                    modelInfo.mZoomSize = 1;
                                    modelInfo.mImageProcessType = mImageProcessSetting;
                                    modelInfo.mCardSide = 1;
                                    modelInfo.mRecogLang = mRearLanguage.byteValue();
                                    batchModel.mInfos.add(modelInfo);
                                }
                                DBManager.mBatch.insertBatchCard(batchModel);
                                // The local allowance drops once per inserted record, for example
                                // from 2 to 1.
                                if (!mIsSubscripted && mCardCount > 0) {
                                    mCardCount--;
                                } else if (!mIsSubscripted && mCardCount <= 0 && !isFinishing()) {
                                    MainActivity.DisplayDefaultStyleAlertDialog(ImagePreview.this, null, true, true, "", getString(R.string.Com_Unsubscription_Limit), null, null, null, null, getString(com.zenvetia.ppoutlook365support.R.string.Com_Button_OK), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                }
                            }
                            if (mIsStraightCard) {
                                mIsRotate = 90;
                            }
                            // Result code 0 with FINISH_CAMERA true. finish() only schedules
                            // teardown, so the broadcast below is still sent.
                            finishPreview(0, mIsRotate, true);
                            Intent i = new Intent();
                            // The batch_recognize flag tells the receiver of com.zenvetia.update
                            // to start recognizing the queued batch.
                            i.setAction("com.zenvetia.update");
                            i.putExtra("batch_recognize", true);
                            // A failed broadcast is logged and ignored; the result has already
                            // been set.
                            try {
                                sendBroadcast(i);
                            } catch (Exception e) {
                                PPLog.releaseLog("20190402", e.getMessage(), e);
                            }
                        } else {
                            // The number of language arguments tells RecognizeCardTask how many
                            // sides to read: one for the front only, two when a back side exists.
                            if (!mIsBackSide) {
                                new RecognizeCardTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mFrontLanguage);
                            } else {
                                new RecognizeCardTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mFrontLanguage, mRearLanguage);
                            }
                        }
                    } else {
                        // "Next" writes the same queue record as the done path before the preview
                        // finishes with code 5.
                        if (mIsWhichFinish == 5 &&
                                (mIsSubscripted || (!mIsSubscripted && mCardCount > 0))) {
                            BatchModel batchModel = new BatchModel();
                            batchModel.mCardID = mCardID;
                            batchModel.mGroupID = MainActivity.mGroupID;
                            batchModel.mStatus = 0;
                            batchModel.mImageSource = 0;
                            batchModel.mTransLang = AppPreferenceManager.getInstance().getExportLang(ImagePreview.this);
                            ModelInfo modelInfo = new ModelInfo();
                            modelInfo.mAngle = 0;
                            modelInfo.mZoomSize = 1;
                            modelInfo.mImageProcessType = mImageProcessSetting;
                            modelInfo.mCardSide = 0;
                            modelInfo.mRecogLang = mFrontLanguage.byteValue();
                            batchModel.mInfos.add(modelInfo);
                            if (mIsBackSide) {
                                modelInfo = new ModelInfo();
                                modelInfo.mAngle = 0;
                                modelInfo.mZoomSize = 1;
                                modelInfo.mImageProcessType = mImageProcessSetting;
                                modelInfo.mCardSide = 1;
                                modelInfo.mRecogLang = mRearLanguage.byteValue();
                                batchModel.mInfos.add(modelInfo);
                            }
                            DBManager.mBatch.insertBatchCard(batchModel);
                            if (!mIsSubscripted && mCardCount > 0) {
                                mCardCount--;
                            } else if (!mIsSubscripted && mCardCount <= 0 && !isFinishing()) {
                                MainActivity.DisplayDefaultStyleAlertDialog(ImagePreview.this, null, true, true, "", getString(R.string.Com_Unsubscription_Limit), null, null, null, null, getString(com.zenvetia.ppoutlook365support.R.string.Com_Button_OK), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                            }
                        }


                        // mIsFinish is false only for the first result after processing, so the
                        // processed file is displayed. After a button press the preview finishes
                        // with that button's code, for example finishPreview(5, mIsRotate, false).
                        if (!mIsFinish) {
                            mPtv = new PhotoView(ImagePreview.this, mCardName);
                            FrameLayout.LayoutParams layoutParams =
                                    new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                                            FrameLayout.LayoutParams.MATCH_PARENT);
                            if (mPtv == null) {
                                error(3);
                                return;
                            }
                            mPtv.setLayoutParams(layoutParams);
                            mFrameLayoutCardImage.removeAllViews();
                            mFrameLayoutCardImage.addView(mPtv);
                            setZoomLayoutOnTouch();
                        } else {
                            if (mIsStraightCard) {
                                mIsRotate = 90;
                            }
                            finishPreview(mIsWhichFinish, mIsRotate, false);
                        }
                    }
                } else if (aMessage.what == R.id.image_processing_fail) {
                    mLoadingDialog.dismiss();
                    if (mImageProcessDialog != null) {
                        mImageProcessDialog.dismiss();
                    }
                    error(3);
                } else if (aMessage.what == R.id.no_file_path) {
                    error(3);
                }
                super.handleMessage(aMessage);
            }
        };

        init();
        setActionBar();
        mLoadingDialog.show();

        // HoughTrans_Color writes eight ints into outPoint, and they are copied as floats into
        // edge for ImageEditTask. If the JPEG cannot be read, outPoint keeps its initial zeros.
        float edge[] = new float[8];
        boolean clip_ONLY = false;
        boolean light_AND_clip = false;
        int outPoint[] = new int[8];

        // Setting 1 maps to CLIP, 2 to LIGHT and 3 to LIGHT_AND_CLIP. Setting 0 skips processing,
        // as handled below.
        switch (mImageProcessSetting) {
            case 1:
                mIPType = ImageEditTask.IPType.CLIP;
                clip_ONLY = true;
                break;
            case 2:
                mIPType = ImageEditTask.IPType.LIGHT;
                break;
            case 3:
                mIPType = ImageEditTask.IPType.LIGHT_AND_CLIP;
                light_AND_clip = true;
                break;
        }

        // With no processing, the finish message is posted at once; mIsFinish is still false and
        // mIsWhichFinish is 0, so the handler simply displays the original file.
        if (mImageProcessSetting == 0) {
            Message message = new Message();
            message.what = R.id.image_processing_finish;
            mImagePreviewHandler.sendMessage(message);
        } else {
            if (clip_ONLY != true) {
                byte[] buf = ImageProcessingLib.getJpegBuffer(mCardName);
                if (buf != null) {
                    JNISDK_ENHANCE.HoughTrans_Color(buf, 1, outPoint);
                }
                edge[0] = outPoint[0];
                edge[1] = outPoint[1];
                edge[2] = outPoint[2];
                edge[3] = outPoint[3];
                edge[4] = outPoint[4];
                edge[5] = outPoint[5];
                edge[6] = outPoint[6];
                edge[7] = outPoint[7];
            } else {
                byte[] buf = ImageProcessingLib.getJpegBuffer(mCardName);
                if (buf != null) {
                    JNISDK_ENHANCE.HoughTrans_Color(buf, 1, outPoint);
                }
                edge[0] = outPoint[0];
                edge[1] = outPoint[1];
                edge[2] = outPoint[2];
                edge[3] = outPoint[3];
                edge[4] = outPoint[4];
                edge[5] = outPoint[5];
                edge[6] = outPoint[6];
                edge[7] = outPoint[7];
            }

            // The task is given the handler; the handler's finish and fail branches are the only
            // places that dismiss the loading dialog shown above.
            PhotoInfo _PhotoInfo = new PhotoInfo(mCardName);
            ImageEditTask editTask = new ImageEditTask(mIPType, _PhotoInfo, edge, mImagePreviewHandler, mCardName, light_AND_clip);
            editTask.execute();
        }
    }

    /**
     * Errors also return RESULT_OK; the caller tells outcomes apart only by JUDGE_CODE_ID, and
     * every failure here uses code 3.
     */
    private void error(int aErrorCode) {
        Bundle mBundle = new Bundle();
        Intent resultIntent = new Intent();
        mBundle.putInt("JUDGE_CODE_ID", aErrorCode);
        resultIntent.putExtras(mBundle);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    /**
     * Routes each gesture phase to the zoom and drag helpers. ACTION_MASK removes the pointer
     * index, so any extra finger matches the POINTER cases. Returning true consumes the event, so
     * the layout keeps getting the rest of the gesture, and it is redrawn after each event.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setZoomLayoutOnTouch() {
        mZoomLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        nNumberPoints = 1;
                        zoomAndDragDown(event);
                        break;
                    case MotionEvent.ACTION_UP:
                        zoomAndDragUP(MotionEvent.ACTION_UP);
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        zoomAndDragUP(MotionEvent.ACTION_POINTER_UP);
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        mOldDist = getSpacing(event);
                        getMidPoint(mMidStart, event);
                        // Pinch mode starts only if the fingers are more than 10 px apart, which
                        // keeps the later newDist / mOldDist ratio away from tiny denominators.
                        if (mOldDist > 10f) {
                            mTouchMode = 2;
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        zoomAndDragMove(event);
                        break;
                }
                mZoomLayout.invalidate();
                return true;
            }
        });
    }

    /**
     * Packs the button code, the current rotation and whether the camera should close into the
     * result, then ends the activity; for example, retake gives (4, mIsRotate, false).
     */
    private void finishPreview(int aIsWhichFinish, int aRoateAngle, boolean aIsFinishCamera) {
        Bundle mBundle = new Bundle();
        mBundle.putInt("JUDGE_CODE_ID", aIsWhichFinish);
        mBundle.putInt("ROTATE_ANGLE", aRoateAngle);
        mBundle.putBoolean("FINISH_CAMERA", aIsFinishCamera);
        Intent resultIntent = new Intent();
        resultIntent.putExtras(mBundle);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    /**
     * Must run before the handler touches mFrameLayoutCardImage or mZoomLayout, which is why
     * onCreate calls it before showing the dialog or starting any task.
     */
    private void init() {
        mImageProcessDialog = new ProgressDialog(this);
        mImageProcessDialog.setMessage(getString(R.string.Tip_PleaseWait));
        mImageProcessDialog.setCancelable(false);
        mImageProcessDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mFrameLayoutCardImage = (FrameLayout) findViewById(R.id.FrameLayout_card_image);
        mZoomLayout = (ZoomLayout) findViewById(R.id.cut_zoom_layout);
        mZoomLayout.setWillNotDraw(false);
        mLinearLayoutNext = (LinearLayout) findViewById(R.id.linearLayout_next);
        mLinearLayoutReTake = (LinearLayout) findViewById(R.id.linearLayout_re_take);
        mLinearLayoutBackSide = (LinearLayout) findViewById(R.id.linearLayout_backside);
        mRelativeLayoutDone = (RelativeLayout) findViewById(R.id.framelayout_done);
        mCountTV = (TextView) findViewById(R.id.textview_single_pic_count);
        // The count badge appears only for a nonzero COUNT.
        if (mCount != 0) {
            mCountTV.setVisibility(View.VISIBLE);
            mCountTV.setText(String.valueOf(mCount));
        } else {
            mCountTV.setVisibility(View.INVISIBLE);
        }
        // When this preview already shows a back side, the back-side button is disabled and
        // hidden.
        if (mIsBackSide) {
            mLinearLayoutBackSide.setEnabled(false);
            mLinearLayoutBackSide.setClickable(false);
            mLinearLayoutBackSide.setBackgroundColor(Color.GRAY);
            mLinearLayoutBackSide.setVisibility(View.GONE);
        } else {
            mLinearLayoutBackSide.setVisibility(View.VISIBLE);
        }

        mLinearLayoutNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the allowance live rather than using the onCreate snapshot; when it is
                // used up without a subscription, a warning is shown and nothing is saved.
                int leftCardCount = MainActivity.getLeftCardCount(ImagePreview.this);
                if (!MainActivity.CheckSubscriptionStatus(ImagePreview.this) && leftCardCount <= 0) {
                    VersionManager.showDialogLiteWarning(ImagePreview.this, false);
                } else {
                    // 單張拍照處理
                    checkRotate(5);
                }

            }
        });

        mLinearLayoutReTake.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retake returns code 4 with the current angle and skips checkRotate, so the file
                // on disk is not rotated.
                finishPreview(4, mIsRotate, false);
            }
        });

        mLinearLayoutBackSide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 拍背面
                checkRotate(1);
            }
        });

        mRelativeLayoutDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 完成拍照進行多筆辨識
                checkRotate(6);
            }
        });
        // An intent launch keeps only retake and done.
        if (mIsIntent) {
            mLinearLayoutNext.setVisibility(View.GONE);
            mLinearLayoutBackSide.setVisibility(View.GONE);
        }
    }

    /**
     * Puts the rotate buttons in a custom action bar view. The buttons change only mIsRotate and
     * the on-screen view; the JPEG itself is rotated later in checkRotate.
     */
    private void setActionBar() {
        mActionBar = getActionBar();
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        mLinearLayoutRotate = (LinearLayout) layoutInflater.inflate(R.layout.image_preview_action_bar, null);
        mRotateLeft = (LinearLayout) mLinearLayoutRotate.findViewById(R.id.imageView_left);
        mRotateLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Adding 270 and reducing mod 360 turns left by 90 degrees; for example, 90
                // becomes 360 % 360 = 0.
                mIsRotate += 270;
                mIsRotate = (mIsRotate % 360);
                mIsTurnImage = 1;
                float ptArray[] = new float[8];
                mInverse.reset();
                Matrix matrix = mPtv.getImageViewMatrix();
                matrix.invert(mInverse);
                mInverse.mapPoints(ptArray);
                mPtv.leftRotate();
            }
        });
        mRotateRight = (LinearLayout) mLinearLayoutRotate.findViewById(R.id.imageView_right);
        mRotateRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Adding 90 mod 360 turns right; for example, 270 becomes 0.
                mIsRotate += 90;
                mIsRotate = (mIsRotate % 360);
                mIsTurnImage = 2;
                float ptArray[] = new float[8];
                mInverse.reset();
                Matrix matrix = mPtv.getImageViewMatrix();
                matrix.invert(mInverse);
                mInverse.mapPoints(ptArray);
                mPtv.rightRotate();
            }
        });
        // getActionBar can return null, for example under a theme with no action bar; the buttons
        // are then built but never shown.
        if (mActionBar != null) {
            mActionBar.setDisplayShowCustomEnabled(true);
            mActionBar.setCustomView(mLinearLayoutRotate, new ActionBar.LayoutParams(ActionBar.LayoutParams.FILL_PARENT, ActionBar.LayoutParams.FILL_PARENT));
            mActionBar.setIcon(new ColorDrawable(Color.TRANSPARENT));
            mActionBar.setDisplayShowTitleEnabled(false);
            mActionBar.setDisplayShowHomeEnabled(false);
        }
    }

    /**
     * Starts a gesture: it records the image-space point, the layout size, the start position and
     * distance, and sets drag mode.
     */
    private void zoomAndDragDown(MotionEvent aEvent) {
        getRealPoint(aEvent);
        mZoomLayoutWidth = mZoomLayout.getWidth();
        mZoomLayoutHeight = mZoomLayout.getHeight();
        int currentX = (int) aEvent.getX();
        int currentY = (int) aEvent.getY();
        mLastXTouchPos = currentX;
        mLastYTouchPos = currentY;
        mOldDist = getSpacing(aEvent);
        mTouchStart.set(aEvent.getX(), aEvent.getY());
        mTouchMode = 1;

        // While zoomed, the parent is told not to intercept, so drags pan the image instead of
        // being taken by the parent.
        if (mZoomLayout.mIsScale) {
            mZoomLayout.getParent().requestDisallowInterceptTouchEvent(true);
        } else {
            mZoomLayout.getParent().requestDisallowInterceptTouchEvent(false);
        }

        // double tap toggles between the base scale and 4x
        long currentTime = System.currentTimeMillis();
        // Two downs less than 250 ms apart toggle the zoom: any scale other than 1.0 goes back to
        // mBaseScale, and 1.0 goes to 4x about the layout center. For example, taps at 1000 and
        // 1200 ms differ by 200, so they toggle. The time is stored in both branches, so a third
        // quick tap toggles again.
        if (mLastTouchTime != -1 && (currentTime - mLastTouchTime < 250)) {
            mZoomLayoutWidth = mZoomLayout.getWidth();
            mZoomLayoutHeight = mZoomLayout.getHeight();
            if (mZoomLayout.mScale != 1.0f) {
                mZoomLayout.mScale = mZoomLayout.mBaseScale;
            } else {
                mZoomLayout.mScale = 4.0f;
            }
            mZoomLayout.mZoomMatrix.reset();
            mZoomLayout.mZoomMatrix.postScale(mZoomLayout.mScale,
                    mZoomLayout.mScale, mZoomLayoutWidth / 2,
                    mZoomLayoutHeight / 2);
            mZoomLayout.invalidate();
            mLastTouchTime = currentTime;
        } else {
            mLastTouchTime = currentTime;
        }
    }

    @SuppressLint("FloatMath")
    private void zoomAndDragMove(MotionEvent aEvent) {
        float newScale = 1.0f;
        int currentX = (int) aEvent.getX();
        int currentY = (int) aEvent.getY();
        if (nNumberPoints == 2) {
            mZoomLayout.getParent().requestDisallowInterceptTouchEvent(true);
        }
        if (mTouchMode == 1) {
            int dx = 0;
            int dy = 0;
            if (mLastXTouchPos != 0) {
                dx = currentX - mLastXTouchPos;
                dy = currentY - mLastYTouchPos;
            }
            mLastXTouchPos = currentX;
            mLastYTouchPos = currentY;

            // Pans only when the mapped content is larger than the layout in width or height. For
            // example, a 1000x600 layout at 2x maps to 2000x1200, so it moves, while at 1x nothing
            // moves. A null matrix leaves the rectangle equal to the layout, so no pan happens.
            if (dx != 0 || dy != 0) {
                RectF rectf = new RectF(0, 0, mZoomLayoutWidth, mZoomLayoutHeight);
                Matrix m = mZoomLayout.getImageViewMatrix();
                if (m != null) {
                    m.mapRect(rectf);
                }
                if (rectf.width() > mZoomLayoutWidth || rectf.height() > mZoomLayoutHeight) {
                    mZoomLayout.mOffsetMatrix.postTranslate(dx, dy);
                }
            }
        }
        else if (mTouchMode == 2) {
            // Zoom needs the fingers more than 10 px apart and a change of more than 10 px since
            // the last step, which filters out jitter. The scale grows by ratio minus 1: going
            // from 100 to 150 px adds 0.5, so 1.0 becomes 1.5. The result is capped at 4.0.
            float newDist = getSpacing(aEvent);
            float change = Math.abs(newDist - mOldDist);
            if (newDist > 10f && change > 10f) {
                mZoomLayout.mIsScale = true;
                newScale = newDist / mOldDist;
                mZoomLayout.mScale += newScale - 1.0f;
                if (mZoomLayout.mScale > 4.0f) {
                    mZoomLayout.mScale = 4.0f;
                    mZoomLayout.mIsScale = true;
                }
                mZoomLayout.mZoomMatrix.reset();
                // Below the base scale, zoom snaps back to the base X/Y scales and mIsScale is
                // cleared, so the parent may intercept again.
                if (mZoomLayout.mScale < mZoomLayout.mBaseScale) {
                    mZoomLayout.mScale = mZoomLayout.mBaseScale;
                    mZoomLayout.mIsScale = false;
                    mZoomLayout.mZoomMatrix.postScale(mZoomLayout.mBaseScaleX,
                            mZoomLayout.mBaseScaleY, mMidStart.x,
                            mZoomLayoutHeight / 2);
                } else {
                    mZoomLayout.mZoomMatrix.postScale(mZoomLayout.mScale,
                            mZoomLayout.mScale, mMidStart.x,
                            mZoomLayoutHeight / 2);
                }
                mOldDist = newDist;
                // Clears the pan anchor so the next two-finger pan starts with a new reference
                // instead of jumping.
                mPrevTouch.x = mPrevTouch.y = 0;
            }
            else if (aEvent.getPointerCount() == 2) {
                int baseX = (int) (aEvent.getX(0) + aEvent.getX(1)) / 2;
                int baseY = (int) (aEvent.getY(0) + aEvent.getY(1)) / 2;
                if (mPrevTouch.x != 0 || mPrevTouch.y != 0) {
                    int dx = baseX - mPrevTouch.x;
                    int dy = baseY - mPrevTouch.y;
                    if (dx != 0 || dy != 0) {
                        RectF rectf = new RectF(0, 0, mZoomLayoutWidth, mZoomLayoutHeight);
                        Matrix m = mZoomLayout.getImageViewMatrix();
                        if (m != null) {
                            m.mapRect(rectf);
                        }
                        if (rectf.width() > mZoomLayoutWidth || rectf.height() > mZoomLayoutHeight) {
                            mZoomLayout.mOffsetMatrix.postTranslate(dx, dy);
                        }
                    }
                }
                mPrevTouch.x = baseX;
                mPrevTouch.y = baseY;
                mOldDist = getSpacing(aEvent);
            }
        }
    }

    /**
     * The final up gives interception back to the parent and clears the pointer count. Lifting one
     * of several fingers leaves pinch mode (mode 0), so the remaining finger does nothing until
     * the next down.
     */
    private void zoomAndDragUP(int aUp) {
        switch (aUp) {
            case MotionEvent.ACTION_UP:
                mZoomLayout.getParent().requestDisallowInterceptTouchEvent(false);
                nNumberPoints = 0;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                mTouchMode = 0;
                mZoomLayout.getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
    }

    /**
     * Determine the space between the first two fingers
     */
    @SuppressLint("FloatMath")
    public static float getSpacing(MotionEvent aEvent) {
        // With one pointer this gives that pointer's distance from the view origin. With two, for
        // example (100,100) and (130,140), dx = -30 and dy = -40, which gives 50.
        float x = aEvent.getX();
        float y = aEvent.getY();
        if (aEvent.getPointerCount() > 1) {
            x = aEvent.getX(0) - aEvent.getX(1);
            y = aEvent.getY(0) - aEvent.getY(1);
        }
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Calculate the mid point of the first two fingers
     */
    public static void getMidPoint(PointF aPoint, MotionEvent aEvent) {
        // Needs at least two pointers, because getX(1) throws otherwise; it is called only on
        // POINTER_DOWN. For example, (100,100) and (200,300) give (150,200).
        float x = aEvent.getX(0) + aEvent.getX(1);
        float y = aEvent.getY(0) + aEvent.getY(1);
        aPoint.set(x / 2, y / 2);
    }

    /**
     * Shows the spinner and marks the preview as finishing. It then writes the accumulated
     * rotation into the JPEG in place (same path as input and output), but only when the angle is
     * nonzero, and posts the finish message so the handler completes the action on the main loop.
     */
    private void checkRotate(int aIsWhichFinish) {
        if (mImageProcessDialog != null) {
            mImageProcessDialog.show();
        }
        mIsFinish = true;
        mIsWhichFinish = aIsWhichFinish;

        if (mIsRotate > 0) {
            JNISDK.JpegFileRotation(mCardName.getBytes(), mIsRotate, mCardName.getBytes());
        }
        Message message = new Message();
        message.what = R.id.image_processing_finish;
        mImagePreviewHandler.sendMessage(message);
    }

    /**
     * Inverts the display matrix to map the touch point into image coordinates, and stores the
     * result truncated to whole numbers in mXYPoint.
     */
    private void getRealPoint(MotionEvent aEvent) {
        mInverse.reset();
        mZoomLayout.mDisplayMatrix.invert(mInverse);
        mTempXY[0] = aEvent.getX();
        mTempXY[1] = aEvent.getY();
        mInverse.mapPoints(mTempXY);
        mXYPoint.x = (int) mTempXY[0];
        mXYPoint.y = (int) mTempXY[1];
    }

    /**
     * Any key ends the preview with code 4, the same as retake; the event is then still passed to
     * the superclass.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        finishPreview(4, mIsRotate, false);
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Runs native recognition for one or two sides off the main thread. On success it opens the
     * card editor, and in every case onPostExecute closes the preview with FINISH_CAMERA true.
     */
    private class RecognizeCardTask extends AsyncTask<Byte, Integer, Boolean> {

        private ProgressDialog mProgressDialog = null;

        @Override
        protected Boolean doInBackground(Byte... params) {
            boolean success = false;
            try {
                // The first signing signature and the app data directory, with a trailing
                // separator, are both passed to the native recognizer.
                PackageInfo info = getApplicationContext().getPackageManager().getPackageInfo(
                        getApplicationContext().getPackageName(),
                        PackageManager.GET_SIGNATURES);
                Signature[] signatures = info.signatures;
                String bizcardDataPath =
                        String.format("%s%s", getApplicationContext().getApplicationInfo().dataDir, File.separator);

                int cardType = 0;
                CardModel mCardModel = new CardModel(getApplicationContext());
                mCardModel.mID = mCardID;
                // The creation time is formatted as a UTC timestamp ending in Z, and the
                // recognized time reuses it, so both are equal.
                mCardModel.mCreatedTime = DateTimeUtil.convertUnixTimeToString(DateTimeUtil.getCurrentUnixTime(),
                        "yyyy-MM-dd'T'HH:mm:ss'Z'");
                mCardModel.mRecognizedTime = mCardModel.mCreatedTime;

                ParserUtil.PARSER_PARAM frontParserParam = new ParserUtil.PARSER_PARAM();
                frontParserParam.mUILanguage = VersionManager.getUILanguage(getApplicationContext());
                frontParserParam.mCardType = cardType;
                frontParserParam.mIsPhoneFormat = AppPreferenceManager.getAutoPhoneFormatValue(ImagePreview.this);
                frontParserParam.mIsAddCountryCode = AppPreferenceManager.getAutoPhoneCountryCodeValue(ImagePreview.this);

                ParserUtil.PARSER_PARAM rearParserParam = new ParserUtil.PARSER_PARAM();
                rearParserParam.mUILanguage = VersionManager.getUILanguage(getApplicationContext());
                rearParserParam.mCardType = cardType;
                rearParserParam.mIsPhoneFormat = AppPreferenceManager.getAutoPhoneFormatValue(ImagePreview.this);
                rearParserParam.mIsAddCountryCode = AppPreferenceManager.getAutoPhoneCountryCodeValue(ImagePreview.this);

                // One 0x800-char buffer per side for the native output; each is cloned into its
                // parser param, so that param holds its own copy.
                char input_text[][] = new char[2][0x800];
                byte[] nImg;

                // Index 0 reads the front image path (true) and index 1 the rear (false). A
                // missing image or a negative native result stops the loop with success false,
                // even if the front side already succeeded.
                for (int x = 0; x < params.length; x++) {
                    if (x == 0) {
                        nImg = FileUtil.readBytesFromFile(ImageManager.getCardImagePath(mCardModel.mID,
                                true));
                    } else {
                        nImg = FileUtil.readBytesFromFile(ImageManager.getCardImagePath(mCardModel.mID,
                                false));
                    }

                    if (nImg == null) {
                        success = false;
                        break;
                    }
                    int lang_translate = AppPreferenceManager.getInstance().getExportLang(getApplicationContext());

                    int ocrReturn = JNISDK.Understanding_BizCard_Batch(bizcardDataPath.getBytes(),
                            nImg, 1, 1, input_text[x], (byte) cardType, params[x],
                            (byte) lang_translate,
                            signatures[0].toCharsString().getBytes());
                    if (ocrReturn < 0) {
                        success = false;
                        break;
                    } else {
                        if (x == 0) {
                            mCardModel.mFrontRecognizedLang = String.valueOf(params[x]);
                            frontParserParam.mCardSide = 0;
                            frontParserParam.mRecogLang = params[x];
                            frontParserParam.mResult = input_text[x].clone();
                        } else {
                            mCardModel.mRearRecognizedLang = String.valueOf(params[x]);
                            rearParserParam.mCardSide = 1;
                            rearParserParam.mRecogLang = params[x];
                            rearParserParam.mResult = input_text[x].clone();
                        }
                    }
                    success = true;
                }

                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }

                // The editor always gets both params; with one side, the rear param keeps its
                // settings but has no recognition result.
                if (success) {
                    Intent intent = new Intent(getApplicationContext(), CardEditorActivity.class);
                    intent.putExtra("card_id", mCardModel.mID);
                    intent.putExtra("parser_param_front", frontParserParam);
                    intent.putExtra("parser_param_rear", rearParserParam);

                    // Sends one trace per side that was recognized, tagged with that side's
                    // language name.
                    PiWikTraceUtil traceUtil = new PiWikTraceUtil();
                    traceUtil.setPiwikInfo(ImagePreview.this);
                    if (params.length > 0) {
                        String lang = MainActivity.getLangFromId(frontParserParam.mRecogLang);
                        PPLog.debugLog("20190416", "Matomo : ImagePreview 單張拍照, 前面");
                        traceUtil.sendTrace(String.format("Scan_Card/%1$s/Camera", lang));
                    }
                    if (params.length > 1) {
                        String lang = MainActivity.getLangFromId(rearParserParam.mRecogLang);
                        PPLog.debugLog("20190416", "Matomo : ImagePreview 單張拍照, 背面");
                        traceUtil.sendTrace(String.format("Scan_Card/%1$s/Camera", lang));
                    }

                    // new_mode 3 marks an intent launch and 2 a normal capture.
                    if (mIsIntent) {
                        intent.putExtra("new_mode", 3);
                    } else {
                        intent.putExtra("new_mode", 2);
                    }
                    startActivity(intent);
                    // Code 0 tells the caller that the editor was opened; after a failure
                    // mIsWhichFinish keeps the done code, 6.
                    mIsWhichFinish = 0;
                }

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return success;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean o) {
            super.onPostExecute(o);
            finishPreview(mIsWhichFinish, mIsRotate, true);
        }
    }
}
