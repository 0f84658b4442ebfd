package com.zenvetia.camera;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;

import androidx.test.core.app.ApplicationProvider;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zenvetia.bcr.worldcard.aidl.IRecognize;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.database.Card;
import com.zenvetia.bcr.worldcard.models.card.CardFieldModel;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.services.BatchRecognizeService;
import com.zenvetia.bcr.worldcard.managers.FileManager;
import com.zenvetia.bcr.worldcard.managers.database.DatabaseBase;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayOutputStream;
import com.zenvetia.bcr.worldcard.defs.CardFieldDefs;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the phone gives the capture screens under Robolectric: permissions, a signing certificate,
 * the app's folders and database, a back camera whose takePicture(4 callbacks) hands over a JPEG
 * (ShadowCamera shadows only the 3-callback form) and whose preview hands its frames to the preview
 * callback, a preview surface, and card pictures made of a QR code.
 */
public final class CaptureHost {

    /** What the camera sees: the JPEG the next picture hands over, and the preview frames show. */
    public static byte[] sNextPicture;

    @Implements(android.hardware.Camera.class)
    public static class PictureCamera extends ShadowCamera {
        @RealObject
        private android.hardware.Camera mReal;
        private android.hardware.Camera.PreviewCallback mPreviewCallback;
        private boolean mDelivering;
        private byte[] mFrameOf;
        private byte[] mFrame;

        @Implementation
        protected void setPreviewCallback(android.hardware.Camera.PreviewCallback aCallback) {
            super.setPreviewCallback(aCallback);
            mPreviewCallback = aCallback;
            deliverFrames();
        }

        @Implementation
        protected void startPreview() {
            super.startPreview();
            deliverFrames();
        }

        /** While the preview runs, the preview callback gets a frame every 100 ms, on the main thread. */
        private void deliverFrames() {
            if (mDelivering) {
                return;
            }
            mDelivering = true;
            final android.os.Handler handler = new android.os.Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isPreviewing() || isReleased() || mPreviewCallback == null) {
                        mDelivering = false;
                        return;
                    }
                    if (sNextPicture != null) {
                        mPreviewCallback.onPreviewFrame(frame().clone(), mReal);
                    }
                    handler.postDelayed(this, 100);
                }
            }, 100);
        }

        /** The NV21 frame of what the camera sees, at the preview size. */
        private byte[] frame() {
            android.hardware.Camera.Size size = getParameters().getPreviewSize();
            if (mFrameOf != sNextPicture || mFrame.length != size.width * size.height * 3 / 2) {
                Bitmap seen = android.graphics.BitmapFactory.decodeByteArray(sNextPicture, 0, sNextPicture.length);
                mFrame = nv21(Bitmap.createScaledBitmap(seen, size.width, size.height, true));
                mFrameOf = sNextPicture;
            }
            return mFrame;
        }

        @Implementation
        protected void takePicture(android.hardware.Camera.ShutterCallback aShutter, android.hardware.Camera.PictureCallback aRaw,
                                   android.hardware.Camera.PictureCallback aPostview, android.hardware.Camera.PictureCallback aJpeg) {
            // a camera calls back later, on the main thread, after takePicture has returned
            final byte[] picture = sNextPicture;
            new android.os.Handler(Looper.getMainLooper()).post(() -> {
                if (aShutter != null) {
                    aShutter.onShutter();
                }
                if (aJpeg != null) {
                    aJpeg.onPictureTaken(picture, mReal);
                }
            });
        }
    }

    private CaptureHost() {
    }

    public static Application setUp() {
        Application app = ApplicationProvider.getApplicationContext();
        device(app);
        FileManager.initDir(app);
        FileManager.createDirs(app);
        DatabaseBase.closeDatabase(); // this test's own database, not one an earlier test left open
        DatabaseBase.openDatabase(app);
        sNextPicture = null; // the camera sees nothing until this test shows it a card
        // an unpaid account with cards left: the quota gate lets the pictures through
        AppPreferenceManager.setMaxCardLimit(app, 10);
        return app;
    }

    /** The phone's part: permissions granted, a signing certificate, a back camera, 4 GB free of 16 GB. */
    public static void device(Application app) {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.signatures = new Signature[]{new Signature("30820100")};
        android.hardware.Camera.CameraInfo camera = new android.hardware.Camera.CameraInfo();
        camera.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
        camera.orientation = 90;
        ShadowCamera.addCameraInfo(0, camera);
        ShadowStatFs.registerStats("/", 4 << 20, 1 << 20, 1 << 20);
    }

    /** The phone binds the declared batch service; created after device(), as it reads the certificate once. */
    public static IRecognize bindBatchService(Application app) {
        IRecognize service = batchService();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BatchRecognizeService.class),
                service.asBinder());
        return service;
    }

    /** The camera screen once the window system gives it its preview surface, seeing a card with aText as a QR code. */
    public static void preview(Activity aActivity, String aText) throws Exception {
        if (aActivity instanceof Camera && !aActivity.isFinishing()) {
            sNextPicture = jpeg(card(aText, 800, 500));
            ((Camera) aActivity).surfaceChanged(surface(), 0, 480, 640);
            // the camera settles into the saved mode a second after it starts
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1500));
        }
    }

    private static ActivityController<Camera> sCamera;

    /** Leaves the camera screen (which gives the camera device back), as the phone does. */
    public static void closeCamera() {
        if (sCamera != null) {
            sCamera.pause().stop().destroy();
            sCamera = null;
        }
    }

    /** The camera screen shown now: a new one once it has restarted. */
    public static Camera camera() {
        return sCamera.get();
    }

    /** The camera as the main screen's camera button opens it (mode 0), with its preview surface up. */
    public static Camera openCamera(Application aApp) {
        java.util.ArrayList<Byte> kernelIDs = CardModelManager.getRecognitionLanguageKernelIDsFromAppVersion(aApp);
        String id = CardModelManager.createUniqueID(10);
        CameraPref pref = new CameraPref(FileManager.IMAGES_PATH, new String[]{id + "Front.jpg", id + "Back.jpg", "1", id},
                CardModelManager.getRecognitionLanguageResIDsFromLanguageKernelIDs(kernelIDs), kernelIDs, (byte) 0,
                CardModelManager.getResIDFromKernelID((byte) 0), 0, false);
        Intent intent = new Intent(aApp, Camera.class).putExtra("CAMERA_PREF", pref);
        sCamera = Robolectric.buildActivity(Camera.class, intent).setup();
        Camera camera = sCamera.get();
        camera.surfaceChanged(surface(), 0, 480, 640);
        // the camera settles into the saved mode a second after it starts
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1500));
        return camera;
    }

    /** Starts the activity aActivity started, with the intent it gave. */
    public static <T extends Activity> T follow(Activity aActivity, Class<T> aClass) {
        Intent intent = shadowOf(aActivity).getNextStartedActivity();
        if (intent == null || !aClass.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("started " + intent + ", not " + aClass.getName());
        }
        return Robolectric.buildActivity(aClass, intent).setup().get();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the batch recognition service the way the main screen binds and starts it, to its end. */
    public static void recognizeBatch(IRecognize aService) throws Exception {
        aService.startRecognize();
        for (int i = 0; i < 400 && aService.isRecognize(); i++) {
            Thread.sleep(50);
            idle();
        }
    }

    public static IRecognize batchService() {
        BatchRecognizeService service = Robolectric.buildService(BatchRecognizeService.class).create().get();
        return IRecognize.Stub.asInterface(service.onBind(new Intent()));
    }

    /** The cards recognised by the batch (group 201), completed. */
    public static java.util.List<CardModel> recognizedCards(Application aApp) {
        java.util.List<CardModel> cards = new java.util.ArrayList<CardModel>();
        for (CardModel card : Card.querySimpleCardList(aApp, 201, false)) {
            cards.add(Card.queryCompletedCard(aApp, card.mID));
        }
        return cards;
    }

    /** "First Last" of the card's main name. */
    public static String name(CardModel aCard) {
        CardFieldModel name = aCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NAME).get(0);
        return name.mData[1] + " " + name.mData[3];
    }

    /** The filled values of field list aList (1 phones, 2 e-mails, 3 companies, ...). */
    public static java.util.List<String> values(CardModel aCard, int aList) {
        java.util.List<String> values = new java.util.ArrayList<String>();
        for (CardFieldModel field : aCard.mNormalizedFields.get(aList)) {
            if (field.mValue != null && field.mValue.length() > 0) {
                values.add(field.mValue);
            }
        }
        return values;
    }

    /** A white card picture aWidth x aHeight with aText as a QR code on its right half. */
    public static Bitmap card(String aText, int aWidth, int aHeight) throws Exception {
        int side = Math.min(aWidth / 2, aHeight) - 20;
        BitMatrix matrix = new QRCodeWriter().encode(aText, BarcodeFormat.QR_CODE, side, side);
        Bitmap bitmap = Bitmap.createBitmap(aWidth, aHeight, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        int left = aWidth - side - 10;
        int top = (aHeight - side) / 2;
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                if (matrix.get(x, y)) {
                    bitmap.setPixel(left + x, top + y, Color.BLACK);
                }
            }
        }
        return bitmap;
    }

    public static byte[] jpeg(Bitmap aBitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        aBitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }

    /** The luminance plane of aBitmap followed by a neutral chroma plane: an NV21 preview frame. */
    public static byte[] nv21(Bitmap aBitmap) {
        int w = aBitmap.getWidth();
        int h = aBitmap.getHeight();
        byte[] frame = new byte[w * h * 3 / 2];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int p = aBitmap.getPixel(x, y);
                frame[y * w + x] = (byte) ((Color.red(p) * 299 + Color.green(p) * 587 + Color.blue(p) * 114) / 1000);
            }
        }
        for (int i = w * h; i < frame.length; i++) {
            frame[i] = (byte) 128;
        }
        return frame;
    }

    /** The preview surface the window system would give the camera's SurfaceView. */
    public static SurfaceHolder surface() {
        final Surface surface = new Surface(new SurfaceTexture(0));
        return new SurfaceHolder() {
            public void addCallback(Callback callback) { }
            public void removeCallback(Callback callback) { }
            public boolean isCreating() { return false; }
            public void setType(int type) { }
            public void setFixedSize(int width, int height) { }
            public void setSizeFromLayout() { }
            public void setFormat(int format) { }
            public void setKeepScreenOn(boolean screenOn) { }
            public Canvas lockCanvas() { return null; }
            public Canvas lockCanvas(Rect dirty) { return null; }
            public void unlockCanvasAndPost(Canvas canvas) { }
            public Rect getSurfaceFrame() { return new Rect(0, 0, 480, 640); }
            public Surface getSurface() { return surface; }
        };
    }
}
