/*
 * Recognizes queued business cards in the background for clients that bind to it, then stores each
 * result as a completed card. A bound client calls startRecognize, which launches one
 * RecognizerTask on the AsyncTask thread pool. That task repeatedly asks the Batch table for
 * pending cards. For each card it prepares the image files, runs the native recognizer once per
 * card side, parses the result into a CardModel, inserts it, records a status and broadcasts
 * progress. Plain boolean fields shared by the binder stub and the task carry the start, stop and
 * "still alive" state between them. A flag file holding the ID of the card in progress lets the
 * next pass drop a card whose processing never finished.
 */
package com.zenvetia.bcr.worldcard.services;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.zenvetia.bcr.JNISDK;
import com.zenvetia.bcr.worldcard.activities.MainActivity;
import com.zenvetia.bcr.worldcard.aidl.IRecognize;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.ImageManager;
import com.zenvetia.bcr.worldcard.managers.VersionManager;
import com.zenvetia.bcr.worldcard.managers.database.Batch;
import com.zenvetia.bcr.worldcard.managers.database.Card;
import com.zenvetia.bcr.worldcard.models.batch.BatchModel;
import com.zenvetia.bcr.worldcard.models.batch.ModelInfo;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.models.group.GroupModel;
import com.zenvetia.bcr.worldcard.utilities.BitmapUtil;
import com.zenvetia.bcr.worldcard.utilities.DateTimeUtil;
import com.zenvetia.bcr.worldcard.utilities.FileUtil;
import com.zenvetia.bcr.worldcard.utilities.LogUtil;
import com.zenvetia.bcr.worldcard.utilities.ParserUtil;
import com.zenvetia.bcr.worldcard.utilities.PiWikTraceUtil;
import com.zenvetia.enhance.JNISDK_ENHANCE;
import com.zenvetia.license.sdk.pp.PlusNumberTask;
import com.zenvetia.ppbasicsupport.PPLog;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The four boolean flags below are read and written both from binder calls and from the background
 * task, and are cleared at different moments, so any change to one must be checked against every
 * place the others are tested.
 */
public class BatchRecognizeService extends Service {

    /**
     * Filled once in onCreate; only element 0 is used, and its char-string bytes go to the native
     * recognizer for every card side.
     */
    private Signature[]             mSignature = null;
    /**
     * Lives in the app data directory; while it exists, the card whose ID it holds has been
     * started but not finished.
     */
    private static final String     BATCH_FLAG_FILE = "wcm_batch.txt";

    /**
     * Data directory with a trailing separator, passed as bytes to the recognizer; it stays empty
     * until onCreate runs.
     */
    private String                  mDBPath = "";
    /**
     * True from an accepted startRecognize until stopRecognize or the end of doInBackground;
     * startRecognize ignores calls while it is set.
     */
    private boolean                 mIsRunning = false;
    /**
     * Stop request polled by the task between passes, before each card and after each card; the
     * task clears it again when it honors it.
     */
    private boolean                 mIsStop = false;
    /**
     * True from task launch until onPostExecute, which runs on the main thread, so it outlives
     * mIsRunning after a stop and blocks a second task meanwhile.
     */
    private boolean                 mIsRecognizing = false;
    /**
     * While true the task sends no progress broadcasts; stopRecognize sets it and startRecognize
     * resets it.
     */
    private boolean                 mIsDestroy = false;

    @Override
    public void onCreate()
    {
        super.onCreate();

        if (mSignature == null) {
            try {
                // If the lookup fails mSignature stays null, and the recognizer call then throws
                // inside its own try block, so each card side is marked failed instead of ending
                // the task.
                mSignature = this.getPackageManager().getPackageInfo(this.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        // Computed once here so every native call in the task reuses the same path string.
        mDBPath = this.getApplicationInfo().dataDir + File.separator;
    }

    @Override
    public int onStartCommand(Intent aIntent, int aFlags, int aStartID)
    {
        // Nothing is started here; recognition only begins through the bound interface.
        return super.onStartCommand(aIntent, aFlags, aStartID);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind gets the same stub, so all clients share one set of flags and one thread
        // object.
        return mBinder;
    }

    /**
     * Stub methods run on binder threads, not on the main thread.
     */
    private IRecognize.Stub mBinder = new IRecognize.Stub() {

        // Created lazily on the first start and reused for every later start.
        private BatchRecognizeThread mThread = null;

        @Override
        public void startRecognize() throws RemoteException {
            if (mThread == null)
                mThread = new BatchRecognizeThread();
            // Reset even when a run is already active, so a client that rebinds after a destroying
            // stop gets broadcasts again.
            mIsDestroy = false;
            // Don't accept new work when it is running.
            if (mIsRunning == false)
            {
                // A stale stop request is cleared first; otherwise the new task would quit at its
                // first check.
                mIsStop = false;
                mIsRunning = true;
                // run() is called directly, so it executes on this binder thread; it only queues
                // the AsyncTask and returns, so startRecognize does not wait for recognition.
                mThread.run();
            }
        }

        @Override
        public void stopRecognize(boolean aIsDestroy) throws RemoteException {
            // Stopping only sets flags; the task notices them at its next check, after the current
            // native call has returned.
            mIsDestroy = aIsDestroy;
            mIsStop = true;
            // Cleared at once so a following startRecognize is accepted; if the old task is still
            // alive, run() sees mIsRecognizing and drops that start again.
            mIsRunning = false;
        }

        @Override
        public boolean isRecognize() throws RemoteException {
            // Reports whether a task is alive, which can still be true for a while after
            // stopRecognize.
            return mIsRecognizing;
        }
    };

    /**
     * Launcher only: it decides whether a new RecognizerTask may start and never does recognition
     * itself.
     */
    public class BatchRecognizeThread implements Runnable
    {
        @Override
        public void run() {
            // Don't accept new work when it is running.
            if (mIsRecognizing == false)
            {
                // Set before execution so a second run() arriving before the task starts already
                // sees it.
                mIsRecognizing = true;
                // The pool executor lets this long task run beside other AsyncTasks instead of
                // queueing behind them on the serial executor.
                new RecognizerTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            else
            {
                // A previous task is still finishing, so the mIsRunning set by startRecognize is
                // undone, leaving later starts able to pass.
                mIsRunning = false;
            }
        }
    }

    // Marks the card currently being recognized, so a card left over after a crash can be dropped
    private boolean generateFlag(String aCardID)
    {
        // Returns true only when writing and closing both succeeded; the caller skips the card on
        // false.
        boolean isDone = false;
        try
        {
            String tmpFile = this.getApplicationInfo().dataDir + File.separator + BATCH_FLAG_FILE;
            File outputFile = new File(tmpFile);
            // Opened without append, so the file is truncated and holds only the current card ID.
            FileOutputStream fout = new FileOutputStream(outputFile);
            DataOutputStream out = new DataOutputStream(fout);

            // Encoded with the platform default charset, the same one readFlag uses to decode it.
            byte[] writeBuffer = aCardID.getBytes();
            out.write(writeBuffer);
            out.flush();
            out.close();
            fout.flush();
            fout.close();
            isDone = true;
        }
        catch (IOException io)
        {
            io.printStackTrace();
        }
        return isDone;
    }

    private boolean checkFlag()
    {
        // Only existence is tested; an empty file still counts as a leftover flag.
        String tmpFile = this.getApplicationInfo().dataDir + File.separator + BATCH_FLAG_FILE;
        File inputFile = new File(tmpFile);
        return inputFile.exists();
    }

    private void deleteFlag()
    {
        String tmpFile = this.getApplicationInfo().dataDir + File.separator + BATCH_FLAG_FILE;
        File inputFile = new File(tmpFile);
        // Deleting a missing file is skipped, so this is harmless at the end of a card that was
        // already cleaned up.
        if (inputFile.exists())
            inputFile.delete();
    }

    private String readFlag()
    {
        // Stays null when the file is missing or empty, or when reading throws.
        String aContent = null;
        try
        {
            String tmpFile = this.getApplicationInfo().dataDir + File.separator + BATCH_FLAG_FILE;
            File inputFile = new File(tmpFile);
            if (inputFile.exists())
            {
                FileInputStream finput = new FileInputStream(inputFile);
                BufferedInputStream bufferedInputStream = new BufferedInputStream(finput);
                DataInputStream input = new DataInputStream(bufferedInputStream);

                // The buffer size comes from available(), which for this small local file is taken
                // as its whole remaining content.
                if (input.available() > 0)
                {
                    byte[] inputBuffer = new byte[input.available()];
                    input.read(inputBuffer);
                    aContent = new String(inputBuffer);
                    input.close();
                }
                bufferedInputStream.close();
                finput.close();
            }
        }
        catch (FileNotFoundException ffe)
        {
            ffe.printStackTrace();
        }
        catch (IOException io)
        {
            io.printStackTrace();
        }
        return aContent;
    }

    /**
     * Runs the whole batch in doInBackground; onPostExecute then releases the recognizing state
     * and wakes waiters.
     */
    public class RecognizerTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            // No setup is needed before the background work starts.
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // statistic information
            PiWikTraceUtil sender = new PiWikTraceUtil();
            // Set up once per task; traces are sent only for album and camera sources further
            // down.
            sender.setPiwikInfo(BatchRecognizeService.this);

            try {
                // Reused for every card in every pass and zeroed before each card, each row being
                // the fixed 1024-char buffer the native call writes into.
                char[][] mRecognizeResult = new char[2][1024];

                // Refilled only when empty; it is cleared after each full pass so the next loop
                // turn queries again and picks up cards queued in the meantime.
                ArrayList<BatchModel> batchCards = null;
                // Records whether any pass found cards, which later chooses a final card_number of
                // 0 rather than -1.
                boolean isHasData = false;

                // Each turn is one pass: a stop check, flag cleanup, one query, then processing
                // every returned card; the loop ends on stop, on an empty query or on an
                // exception.
                while (true) {
                    PPLog.debugLog("20190409", "辨識的 AsyncTask執行中, mIsStop = " + mIsStop);

                    // A stop seen between passes ends the loop, and mIsRunning is then cleared
                    // after the try block.
                    if (mIsStop == true) {
                        mIsStop = false;
                        break;
                    } else if (checkFlag()) {
                        // Delete the cannot recognized card
                        String aFailCardID = readFlag();
                        // A surviving flag means a card never reached deleteFlag, so that card is
                        // removed from the batch table rather than retried; the flag is removed
                        // even when it could not be read.
                        if (aFailCardID != null) {
                            Batch.deleteBatchCard(aFailCardID);
                        }
                        deleteFlag();
                    }

                    if (batchCards == null || batchCards.size() == 0) {
                        // Fresh query on the first turn and after every completed pass.
                        batchCards = Batch.queryBatchCardCount(BatchRecognizeService.this);
                    }

                    PPLog.debugLog("DevDebug20190801", "批次要匯入的的名片數量 = " + batchCards.size());
                    if (batchCards != null && batchCards.size() > 0) {
                        // Counts down as cards finish and is broadcast as card_number; for three
                        // cards the broadcasts carry 2, 1 and 0.
                        int batchcount = batchCards.size();
                        for (BatchModel model : batchCards) {
                            Log.i("ZenveTia", "BatchRecognize Start CardID=" + model.mCardID);
                            Log.i("ZenveTia", "BatchRecognize mIsStop=" + mIsStop);

                            // Checked before each card, so a stop leaves the current card
                            // untouched; the for loop ends and the next outer turn consumes the
                            // stop.
                            if (mIsStop) {
                                // Stop during recognition drops the flag of the current card
                                deleteFlag();
                                break;
                            }

                            // The flag is written before any image or native work, so a process
                            // death mid-card leaves the ID behind for the next pass.
                            if (generateFlag(model.mCardID) == true) {
                                // A card with no side entries gets no recognition and no status
                                // change, but its flag is still removed and progress is still
                                // broadcast.
                                if (model.mInfos != null && model.mInfos.size() > 0) {
                                    boolean isSuccess = true;
                                    boolean isSkipped = false;

                                    for (int aCount = 0; aCount < mRecognizeResult.length; aCount++) {
                                        // Zeroing both rows keeps a side missing from this card
                                        // from showing the previous card's text.
                                        Arrays.fill(mRecognizeResult[aCount], 0, mRecognizeResult[aCount].length, (char) 0);
                                    }

                                    // Each side is processed at most once; a second entry for the
                                    // same side is skipped by the continue statements below.
                                    boolean isLocation0Proc = false;
                                    boolean isLocation1Proc = false;
                                    int count = 0;
                                    String getBitmapPath = "";
                                    boolean isJpeg = false;

                                    for (ModelInfo info : model.mInfos) {
                                        boolean isFront = false;
                                        if (info.mCardSide == 0) {
                                            if (isLocation0Proc == true)
                                                continue;

                                            isFront = true;
                                            isLocation0Proc = true;
                                        } else {
                                            if (isLocation1Proc == true)
                                                continue;

                                            isFront = false;
                                            isLocation1Proc = true;
                                        }

                                        // The image path is the stored JPEG; the bitmap path is an
                                        // intermediate file that is read first and deleted after
                                        // each side.
                                        String getImagePath = ImageManager.getCardImagePath(model.mCardID, isFront);

                                        PPLog.debugLog("DevDebug20190801", "getImagePath = " + getImagePath);

                                        getBitmapPath = ImageManager.getCardBitmapPath(model.mCardID, isFront);

                                        // resize image
                                        if (info.mCardSide == 0) {
                                            // Only the front side has a temporary load image, so
                                            // resizing happens for side 0 only.
                                            String getTmpImagePath = ImageManager.getTempLoadImagePath(model.mCardID);
                                            PPLog.debugLog("DevDebug20190801", "getTmpImagePath = " + getTmpImagePath);
                                            // Without a temporary image the existing file at the
                                            // image path is used as it is.
                                            if (FileUtil.isFileExists(getTmpImagePath)) {

                                                //delete thumbnail image
                                                ImageManager.deleteThumbnail(model.mCardID);

                                                // Only the dimensions are read here, to choose
                                                // between moving and resizing.
                                                BitmapFactory.Options getBitmapOpt = BitmapUtil.getSizeOptions(getTmpImagePath);

                                                // The sample size is computed against a 1600 by 1200
                                                // target.
                                                int sampleSize = BitmapUtil.computeSampleSize(getBitmapOpt.outWidth, getBitmapOpt.outHeight, 1600, 1200);
                                                // Example: 1600x1200 is 1,920,000 pixels, so with a
                                                // sample size of 1 the file is simply moved;
                                                // 2448x3264 is 7,990,272 pixels, over 2,000,000, so
                                                // it is resized natively even when the sample size
                                                // is 1.
                                                if ((sampleSize <= 1) && ((getBitmapOpt.outWidth * getBitmapOpt.outHeight) <= 2000000)) {
                                                    FileUtil.renameFile(getTmpImagePath, getImagePath);
                                                } else {
                                                    JNISDK.JpegFileResize(getTmpImagePath.getBytes(), sampleSize, 1600, getImagePath.getBytes());
                                                }
                                            }
                                        }

                                        // Source 1 runs automatic image processing on the stored
                                        // JPEG, passing both the bitmap and image paths to the
                                        // native call as output paths.
                                        if (model.mImageSource == 1) {
                                            // auto image process
                                            PPLog.debugLog("DevDebug20190801", "1. 取得的影像檔案路徑getImagePath = " + getImagePath);
                                            byte[] raw = FileUtil.readBytesFromFile(getImagePath);
                                            if (raw != null) {
                                                // Eight result slots are preset to -1 for the native
                                                // call; nothing reads them afterwards.
                                                int[] retValue = new int[8];
                                                for (int aIndex = 0; aIndex < 8; aIndex++) {
                                                    retValue[aIndex] = -1;
                                                }
                                                JNISDK_ENHANCE.AutoImageProcess(raw, info.mZoomSize, info.mImageProcessType, retValue, getBitmapPath.getBytes(), getImagePath.getBytes(), 1);
                                            } else {
                                                // An unreadable image marks the card as failed (2)
                                                // at once, but the status is written again after all
                                                // sides, so this value can be replaced.
                                                Batch.updateBatchCard(model.mCardID, 2);
                                            }
                                        }
                                        // open image for recognize
                                        PPLog.debugLog("DevDebug20190801", "1. getBitmapPath = " + getBitmapPath);
                                        // The intermediate bitmap is tried first and the JPEG is
                                        // the fallback, which the isJpeg flag tells the
                                        // recognizer.
                                        byte[] raw = FileUtil.readBytesFromFile(getBitmapPath);
                                        PPLog.debugLog("DevDebug20190801", "1. read from getBitmapPath raw = " + raw);
                                        if (raw != null) {
                                            PPLog.debugLog("DevDebug20190801", "1. read from getBitmapPath raw.length = " + raw.length);
                                        }
                                        // A missing or empty bitmap leads to a size check on the
                                        // JPEG before falling back to it.
                                        if (raw == null || raw.length == 0) {
                                            BitmapFactory.Options tmpOpt = new BitmapFactory.Options();
                                            try {
                                                // If reading the size throws, the freshly created
                                                // options stay in place and the size test below runs
                                                // on them.
                                                tmpOpt = BitmapUtil.getSizeOptions(getImagePath);
                                            } catch (Exception e) {
                                                PPLog.debugLog("DevDebug20190801", e.getMessage(), e);
                                            }

                                            // The minimum is 320*240 = 76,800 pixels; a 200x300
                                            // image has 60,000, so the card is removed from the
                                            // batch, all its images are deleted and it is skipped.
                                            if (tmpOpt.outHeight * tmpOpt.outWidth < 320 * 240) {
                                                PPLog.debugLog("DevDebug20190801", "檔案大小 = " + tmpOpt.outHeight * tmpOpt.outWidth + ", 不符預期, 忽略名片 ID = " + model.mCardID);
                                                Batch.deleteBatchCard(model.mCardID);
                                                ImageManager.deleteCardAllImage(model.mCardID);
                                                deleteFlag();
                                                // Leaving the side loop here skips the remaining
                                                // sides of this card too.
                                                isSkipped = true;
                                                break;
                                            }

                                            PPLog.debugLog("DevDebug20190801", "2. 取得的影像檔案路徑getImagePath = " + getImagePath);
                                            // raw can still be null if the JPEG cannot be read,
                                            // which makes the side fail below.
                                            raw = FileUtil.readBytesFromFile(getImagePath);
                                            isJpeg = true;
                                        } else {
                                            isJpeg = false;
                                        }
                                        // Degrees become quarter turns: 270 gives 3 and 90 gives
                                        // 1.
                                        byte result_rotation = (byte) (info.mAngle / 90);

                                        if (raw != null) {
                                            // Sources 1 and 2 pass -1 instead of the stored angle,
                                            // and a positive return code is then used to rotate
                                            // the stored JPEG.
                                            if ((model.mImageSource == 1) || (model.mImageSource == 2))
                                                result_rotation = -1;

                                            Log.d("ZenveTia", "Batch Understanding_BizCard_Batch isJpeg=" + ((isJpeg == true) ? 1 : 0));
                                            Log.d("ZenveTia", "Batch Understanding_BizCard_Batch raw.length=" + raw.length);
                                            LogUtil.writeToLogFile(BatchRecognizeService.this.getApplicationContext(), "Understanding_BizCard_Batch=" + mIsStop + "\n");
                                            // Exceptions from the native call, including a null
                                            // mSignature, are caught here so one bad side marks
                                            // the card failed instead of ending the whole task.
                                            try {
                                                // Row 0 of mRecognizeResult holds the front and row
                                                // 1 the rear. Each side is handled at most once, so
                                                // a row is written at most once per card.
                                                int kernelCode = JNISDK.Understanding_BizCard_Batch(mDBPath.getBytes(), raw, (isJpeg == true) ? 1 : 0, info.mZoomSize, mRecognizeResult[isFront ? 0 : 1], result_rotation, (byte) info.mRecogLang, (byte) model.mTransLang, mSignature[0].toCharsString().getBytes());
                                                Log.d("ZenveTia", "Batch rtn_code = " + kernelCode);

                                                if ((model.mImageSource == 1) || (model.mImageSource == 2)) {
                                                    if (kernelCode > 0) {
                                                        Log.d("ZenveTia", "Batch JpegFileRotation start");
                                                        // The same path is given as input and output, so the
                                                        // stored JPEG is rotated in place using the returned
                                                        // code.
                                                        JNISDK.JpegFileRotation(getImagePath.getBytes(), kernelCode, getImagePath.getBytes());
                                                        Log.d("ZenveTia", "Batch JpegFileRotation end");
                                                    }
                                                }

                                                // Only a negative code counts as failure; zero and
                                                // positive codes keep isSuccess.
                                                if (kernelCode < 0) {
                                                    isSuccess = false;
                                                }
                                            } catch (Exception e) {
                                                PPLog.debugLog("DevDebug20190801", e.getMessage(), e);
                                                isSuccess = false;
                                            }
                                        } else {
                                            isSuccess = false;
                                        }

                                        // The intermediate bitmap is removed after every side,
                                        // whether recognition succeeded or not.
                                        FileUtil.deleteFile(getBitmapPath);
                                    }

                                    // A skipped card has already lost its batch row, images and
                                    // flag, so continue skips the status update and the progress
                                    // broadcast, while the count still goes down.
                                    if (isSkipped) {
                                        batchcount--;
                                        continue;
                                    }

                                    Log.d("ZenveTia", "Batch isSuccess = " + isSuccess);

                                    //parse to model
                                    ParserUtil.PARSER_PARAM param = new ParserUtil.PARSER_PARAM();
                                    // Parser settings come from app preferences, so phone
                                    // formatting follows the user's current choices.
                                    param.mUILanguage = VersionManager.getUILanguage(BatchRecognizeService.this);
                                    param.mCardType = 0;
                                    param.mIsPhoneFormat = AppPreferenceManager.getAutoPhoneFormatValue(BatchRecognizeService.this);
                                    param.mIsAddCountryCode = AppPreferenceManager.getAutoPhoneCountryCodeValue(BatchRecognizeService.this);

                                    CardModel card = new CardModel(BatchRecognizeService.this.getApplicationContext());

                                    card.mID = model.mCardID;
                                    // One timestamp, formatted with a literal Z, serves as
                                    // created, modified and recognized time.
                                    card.mCreatedTime = DateTimeUtil.convertUnixTimeToString(DateTimeUtil.getCurrentUnixTime(), "yyyy-MM-dd'T'HH:mm:ss'Z'");
                                    card.mModifiedTime = card.mCreatedTime;
                                    card.mRecognizedTime = card.mCreatedTime;
                                    GroupModel groupModel = new GroupModel();
                                    // Every card inserted here is placed in the group with ID 201.
                                    groupModel.mID = 201;
                                    card.mGroups.add(groupModel);
                                    card.mReserved2 = "";

                                    LogUtil.writeToLogFile(BatchRecognizeService.this, "insertCompletedCard CardID=" + model.mCardID + "\n");
                                    if (model.mInfos.size() == 2) {
                                        // Languages are chosen by side, not by list order; if
                                        // entry 0 is the rear, the front language comes from entry
                                        // 1.
                                        card.mFrontRecognizedLang = String.valueOf(model.mInfos.get((model.mInfos.get(0).mCardSide == 0) ? 0 : 1).mRecogLang);
                                        card.mRearRecognizedLang = String.valueOf(model.mInfos.get((model.mInfos.get(0).mCardSide == 0) ? 1 : 0).mRecogLang);

                                        // Each entry of mInfos is parsed from the result row of
                                        // its own side, with that entry's language.
                                        for (int aLocation = 0; aLocation < model.mInfos.size(); aLocation++) {
                                            if (model.mInfos.get(aLocation).mCardSide == 0)
                                                param.mCardSide = 0;
                                            else
                                                param.mCardSide = 1;

                                            param.mRecogLang = (byte) model.mInfos.get(aLocation).mRecogLang;
                                            ParserUtil.parseKernelResult(BatchRecognizeService.this, card, mRecognizeResult[param.mCardSide], param);
                                        }

                                        CardModelManager.filterEmptyOrDuplicateFields(card.mNormalizedFields);
                                        // The boolean arguments passed here differ from those in
                                        // the single-entry branch below.
                                        Card.insertCompletedCard(BatchRecognizeService.this, card, false, false, false);
                                    } else if (model.mInfos.size() == 1) {
                                        // A single entry is treated as the front: it sets only the
                                        // front language and is parsed from row 0.
                                        card.mFrontRecognizedLang = String.valueOf(model.mInfos.get(0).mRecogLang);
                                        param.mCardSide = 0;

                                        param.mRecogLang = (byte) model.mInfos.get(0).mRecogLang;
                                        ParserUtil.parseKernelResult(BatchRecognizeService.this, card, mRecognizeResult[0], param);
                                        CardModelManager.filterEmptyOrDuplicateFields(card.mNormalizedFields);
                                        Card.insertCompletedCard(BatchRecognizeService.this, card, false, true, false);

                                        // increase try ocr count
                                        boolean isPaid = MainActivity.CheckSubscriptionStatus(BatchRecognizeService.this);
                                        // The trial counter changes only after single-entry
                                        // inserts, for users without a subscription who still have
                                        // cards left.
                                        int leftCardCount = MainActivity.getLeftCardCount(BatchRecognizeService.this);
                                        PPLog.debugLog("DevDebug20190801", "剩餘可用的名片數量 = "+ leftCardCount);
                                        if ((isPaid == false) && (leftCardCount > 0))
                                        {
                                            // The lock shared with PlusNumberTask keeps this read,
                                            // increment and write from interleaving with other
                                            // code that holds the same lock.
                                            synchronized(PlusNumberTask.SYNOBJ)
                                            {
                                                int evaluationCount = AppPreferenceManager.getEvaluationStatus(BatchRecognizeService.this);
                                                PPLog.debugLog("DevDebug20190801", "離線使用的名片數量 = "+ evaluationCount);
                                                evaluationCount++;
                                                AppPreferenceManager.setEvaluationStatus(BatchRecognizeService.this, evaluationCount);
                                            }
                                        }
                                    }

                                    LogUtil.writeToLogFile(BatchRecognizeService.this, "updateBatchCard CardID=" + model.mCardID + "\n");

                                    // statistic information
                                    if (model.mImageSource == 2) {
                                        // One trace per side is sent, so a two-sided card counts
                                        // twice; source 2 is labeled Album, source 0 Camera, and
                                        // source 1 sends none.
                                        if (model.mInfos.size() == 2) {
                                            PPLog.debugLog("20190416", "Matomo : 相簿批次識別, 正面語系是 : " + MainActivity.getLangFromId(model.mInfos.get(0).mRecogLang));
                                            // Trace paths look like Scan_Card/<language>/Album,
                                            // with the language name taken from the side's
                                            // recognition language ID.
                                            sender.sendTrace(String.format("Scan_Card/%1$s/Album", MainActivity.getLangFromId(model.mInfos.get(0).mRecogLang)));
                                            PPLog.debugLog("20190416", "Matomo : 相簿批次識別, 背面語系是 : " + MainActivity.getLangFromId(model.mInfos.get(1).mRecogLang));
                                            sender.sendTrace(String.format("Scan_Card/%1$s/Album", MainActivity.getLangFromId(model.mInfos.get(1).mRecogLang)));
                                        } else if (model.mInfos.size() == 1) {
                                            PPLog.debugLog("20190416", "Matomo : 相簿批次識別, 單面, 正面語系是 : " + MainActivity.getLangFromId(model.mInfos.get(0).mRecogLang));
                                            sender.sendTrace(String.format("Scan_Card/%1$s/Album", MainActivity.getLangFromId(model.mInfos.get(0).mRecogLang)));
                                        }
                                    } else if (model.mImageSource == 0) {
                                        if (model.mInfos.size() == 2) {
                                            PPLog.debugLog("20190416", "Matomo : 拍照批次識別, 正面語系是 : " + MainActivity.getLangFromId(model.mInfos.get(0).mRecogLang));
                                            sender.sendTrace(String.format("Scan_Card/%1$s/Camera", MainActivity.getLangFromId(model.mInfos.get(0).mRecogLang)));
                                            PPLog.debugLog("20190416", "Matomo : 拍照批次識別, 背面語系是 : " + MainActivity.getLangFromId(model.mInfos.get(1).mRecogLang));
                                            sender.sendTrace(String.format("Scan_Card/%1$s/Camera", MainActivity.getLangFromId(model.mInfos.get(1).mRecogLang)));
                                        } else if (model.mInfos.size() == 1) {
                                            PPLog.debugLog("20190416", "Matomo : 拍照批次識別, 單面, 正面語系是 : " + MainActivity.getLangFromId(model.mInfos.get(0).mRecogLang));
                                            sender.sendTrace(String.format("Scan_Card/%1$s/Camera", MainActivity.getLangFromId(model.mInfos.get(0).mRecogLang)));
                                        }
                                    }

                                    // Final status: 1 when every processed side succeeded,
                                    // otherwise 2.
                                    if (isSuccess) {
                                        Batch.updateBatchCard(model.mCardID, 1);
                                    } else {
                                        Batch.updateBatchCard(model.mCardID, 2);
                                    }

                                    // The temporary load image is removed after the card whether
                                    // it was moved, resized or never present.
                                    String getTmpImagePath = ImageManager.getTempLoadImagePath(model.mCardID);
                                    FileUtil.deleteFile(getTmpImagePath);
                                }

                                // delete temp flag file
                                deleteFlag();
                            }
                            else {
                                // Without a flag the card is not processed and is marked with
                                // status 2, so the next query does not return it again.
                                Batch.updateBatchCard(model.mCardID, 2);
                            }

                            // Decremented for cards that were processed, failed or never started
                            // alike, so the broadcast count keeps falling.
                            batchcount--;
                            Log.d("ZenveTia", "Batch sendBroadcast = " + model.mCardID);
                            if (mIsDestroy == false)
                            {
                                // update progress dialog
                                Intent intent = new Intent();
                                // Listeners of this action get the remaining count after each
                                // card.
                                intent.setAction("com.zenvetia.update");
                                intent.putExtra("card_number", batchcount);
                                Log.d("ZenveTia", "Batch [" + model.mCardID + "][" + model.mGroupID + "][" + model.mCardID + "]");
                                // When the group shown by MainActivity is 1, 3 or this card's
                                // group, the card ID is sent; otherwise listeners are only told to
                                // refresh categories.
                                if((MainActivity.mGroupID == 1) || (MainActivity.mGroupID == 3) || (MainActivity.mGroupID == model.mGroupID))
                                    intent.putExtra("card_id", model.mCardID);
                                else
                                    intent.putExtra("update_category", true);
                                sendBroadcast(intent);
                            }

                            LogUtil.writeToLogFile(BatchRecognizeService.this, "BatchRecognize End CardID=" + model.mCardID + "\n");
                            Log.i("ZenveTia", "BatchRecognize End CardID=" + model.mCardID);

                            // A stop after a card returns at once; the mIsRunning reset below is
                            // skipped, which stopRecognize has already done.
                            if (mIsStop) {
                                mIsStop = false;
                                return null;
                            }
                        }
                        // Clearing the list forces a new query on the next loop turn.
                        batchCards.clear();
                        isHasData = true;
                    } else {

                        // An empty query ends the batch with a final broadcast unless the client
                        // asked for a destroying stop.
                        if (mIsDestroy == false)
                        {
                            // update progress dialog
                            Intent intent = new Intent();
                            intent.setAction("com.zenvetia.update");
                            intent.putExtra("card_id", "");
                            // 0 means at least one pass found cards; -1 means the first query was
                            // already empty.
                            if (isHasData == true)
                                intent.putExtra("card_number", 0);
                            else
                                intent.putExtra("card_number", -1);
                            sendBroadcast(intent);
                        }
                        // This break is the normal end of the loop.
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Reached after the loop ends by stop or empty query, or after an exception, but not
            // after the early return above.
            mIsRunning = false;
            LogUtil.writeToLogFile(BatchRecognizeService.this, "RecognizerTask doInBackground End" + "\n");
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the main thread after doInBackground finishes, including after the early
            // return, and only then allows a new task.
            mIsRecognizing = false;

            synchronized (MainActivity.mBatchSignal) {
                Log.i("ZenveTia", "ServiceThread mSingal.notifyAll()");
                LogUtil.writeToLogFile(BatchRecognizeService.this, "mSingal.notifyAll()" + "\n");
                // Wakes every thread waiting on MainActivity.mBatchSignal so it can see that the
                // batch has ended.
                MainActivity.mBatchSignal.notifyAll();
            }
        }
    }
}
