/*
 * Drives the camera screen under Robolectric from shutter or key press, through the preview
 * screen, into the batch, and on to the recognised card list. CaptureHost supplies the device, a
 * fresh database and a camera shadow that returns sNextPicture, a card with a QR code, for each
 * shot and preview frame. Camera callbacks are posted to the main looper, so each action is
 * followed by idle() or a sleep-and-idle poll. Other tests cover QR mode opening the editor, the
 * flash and both-sides settings, the card quota, and the camera-permission flow. The shadowed
 * camera is read back through reflection.
 */
package com.zenvetia.camera;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.KeyEvent;

import com.zenvetia.bcr.worldcard.activities.CardEditorActivity;
import com.zenvetia.bcr.worldcard.aidl.IRecognize;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.database.Batch;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.outlook365.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import java.util.Arrays;
import java.util.List;

import static com.zenvetia.camera.CaptureHost.follow;
import static com.zenvetia.camera.CaptureHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Scan with the camera into the batch, QR mode, camera settings, and the quota gate. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {CaptureHost.PictureCamera.class})
public class CameraTest {

    // The N line is in Last;First order, so the recognised name should come back as "Jane Smith".
    private static final String VCARD = "BEGIN:VCARD\nVERSION:3.0\nN:Smith;Jane;;;\nORG:Acme\n"
            + "TEL;TYPE=WORK:+1 212 555 0100\nEMAIL:jane@acme.example\nEND:VCARD";

    private Application mApp;

    @Before
    public void setUp() {
        // Grants permissions, opens a fresh database, clears the picture and sets a card limit of
        // 10, so the quota gate lets pictures through.
        mApp = CaptureHost.setUp();
    }

    @After
    public void tearDown() {
        // Pausing, stopping and destroying the screen gives the camera device back before the next
        // test opens it again.
        CaptureHost.closeCamera();
    }

    @Test
    public void scannedCardIsQueuedAndRecognisedIntoTheList() throws Exception {
        IRecognize service = CaptureHost.batchService();
        Camera camera = CaptureHost.openCamera(mApp);
        // takePicture copies sNextPicture when it is called, so the picture has to be set before
        // the shutter click.
        CaptureHost.sNextPicture = CaptureHost.jpeg(CaptureHost.card(VCARD, 800, 500));
        camera.findViewById(R.id.shutter_button).performClick();
        // The shutter and JPEG callbacks are only posted to the main looper, so nothing is saved
        // or started until it runs.
        idle();

        // follow fails the test if the next started activity is not ImagePreview.
        ImagePreview preview = follow(camera, ImagePreview.class);
        preview.findViewById(R.id.linearLayout_next).performClick();
        idle();
        // This polls in 50 ms steps, up to 400 of them, about 20 s, until the service stops
        // recognising.
        CaptureHost.recognizeBatch(service);

        List<CardModel> cards = CaptureHost.recognizedCards(mApp);
        assertEquals(1, cards.size());
        assertEquals("Jane Smith", CaptureHost.name(cards.get(0)));
        // List 2 holds the e-mail fields.
        assertEquals(Arrays.asList("jane@acme.example"), CaptureHost.values(cards.get(0), 2));
    }

    @Test
    public void twoWordNamePartsKeepTheirSpaceWhenCapitalised() throws Exception {
        IRecognize service = CaptureHost.batchService();
        Camera camera = CaptureHost.openCamera(mApp);
        // Both name parts contain a space, and the assertion expects the space to survive
        // capitalisation.
        CaptureHost.sNextPicture = CaptureHost.jpeg(CaptureHost.card(
                "BEGIN:VCARD\nVERSION:3.0\nN:Van Dyke;Mary Ann;;;\nEND:VCARD", 800, 500));
        camera.findViewById(R.id.shutter_button).performClick();
        idle();
        follow(camera, ImagePreview.class).findViewById(R.id.linearLayout_next).performClick();
        idle();
        CaptureHost.recognizeBatch(service);

        assertEquals("Mary Ann Van Dyke", CaptureHost.name(CaptureHost.recognizedCards(mApp).get(0)));
    }

    @Test
    public void qrCodeInThePreviewBecomesANewCardInTheEditor() throws Exception {
        // Mode 1 is saved before the camera opens, so the camera settles into it during
        // openCamera's 1.5 s idle. The picture is set first so the preview frames already show the
        // QR code.
        AppPreferenceManager.setCameraMode(mApp, 1);
        CaptureHost.sNextPicture = CaptureHost.jpeg(CaptureHost.card(VCARD, 800, 500));
        Camera camera = CaptureHost.openCamera(mApp);
        Intent editor = null;
        // Frames arrive every 100 ms. This loop gives recognition up to 100 × 50 ms, about 5 s, to
        // start the editor.
        for (int i = 0; i < 100 && editor == null; i++) {
            Thread.sleep(50);
            idle();
            editor = shadowOf(camera).getNextStartedActivity();
        }

        assertEquals(CardEditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(4, editor.getIntExtra("new_mode", -1));
        assertEquals("Jane Smith", CaptureHost.name(CardEditorActivity.mCard));
    }

    @Test
    public void flashAndBothSidesAreSetAndKept() throws Exception {
        Camera camera = CaptureHost.openCamera(mApp);
        camera.findViewById(R.id.iv_flash).performClick();
        camera.findViewById(R.id.iv_duplex).performClick();

        // The flash mode is read from the camera device's own parameters, as well as from the
        // saved preference.
        assertEquals("on", device(camera).getParameters().getFlashMode());
        assertTrue(AppPreferenceManager.getCameraFlashValue(mApp));
        assertTrue(AppPreferenceManager.getCardSideValue(mApp));
    }

    @Test
    public void withNoCardsLeftThePictureIsDropped() throws Exception {
        // With a limit of 0, the shot must start no preview and show a dialog instead.
        AppPreferenceManager.setMaxCardLimit(mApp, 0);
        Camera camera = CaptureHost.openCamera(mApp);
        CaptureHost.sNextPicture = CaptureHost.jpeg(CaptureHost.card(VCARD, 800, 500));
        camera.findViewById(R.id.shutter_button).performClick();
        idle();

        assertNull(shadowOf(camera).getNextStartedActivity());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void turningBothSidesOffWithTheBackPendingQueuesTheFront() throws Exception {
        Camera camera = CaptureHost.openCamera(mApp);
        camera.findViewById(R.id.iv_duplex).performClick();
        CaptureHost.sNextPicture = CaptureHost.jpeg(CaptureHost.card(VCARD, 800, 500));
        camera.findViewById(R.id.shutter_button).performClick();
        idle();
        // peek leaves the intent in place for follow to take, and the intent is kept so the
        // preview's result can be handed back to the camera.
        Intent previewIntent = shadowOf(camera).peekNextStartedActivityForResult().intent;
        ImagePreview preview = follow(camera, ImagePreview.class);
        preview.findViewById(R.id.linearLayout_backside).performClick();
        idle();
        // The two activities are built separately, so the preview's result is delivered to the
        // camera by hand.
        shadowOf(camera).receiveResult(previewIntent, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        idle();
        // With the back side still pending, nothing is queued yet.
        assertEquals(0, Batch.queryBatchCardCount(mApp).size());

        // Switching both-sides off should queue the waiting front on its own.
        camera.findViewById(R.id.iv_duplex).performClick();
        assertEquals(1, Batch.queryBatchCardCount(mApp).size());
    }

    @Test
    public void cameraKeyTakesThePictureAndKeepsTheSession() throws Exception {
        Camera camera = CaptureHost.openCamera(mApp);
        CaptureHost.sNextPicture = CaptureHost.jpeg(CaptureHost.card(VCARD, 800, 500));
        // The key event is sent straight to onKeyDown, with no view focus involved.
        camera.onKeyDown(KeyEvent.KEYCODE_CAMERA, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA));
        idle();

        assertFalse(camera.isFinishing());
        assertEquals(ImagePreview.class.getName(), shadowOf(camera).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cameraAskedForOnTheFirstLaunchOpensOnceAllowed() throws Exception {
        // With the permission denied, the camera must ask for it instead of finishing.
        shadowOf(mApp).denyPermissions(Manifest.permission.CAMERA);
        Camera camera = CaptureHost.openCamera(mApp);
        assertFalse(camera.isFinishing());

        shadowOf(mApp).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(camera).receiveResult(shadowOf(camera).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{Manifest.permission.CAMERA})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_GRANTED}));
        // Waits up to about 5 s for the controller to hold a new camera screen, which is the
        // restart after the grant.
        for (int i = 0; i < 100 && CaptureHost.camera() == camera; i++) {
            Thread.sleep(50);
            idle();
        }
        assertFalse(CaptureHost.camera().isFinishing());
        assertNotNull(device(CaptureHost.camera()));
    }

    // mCameraDevice is private, so it is read by reflection; a null result means no device is
    // open.
    private static android.hardware.Camera device(Camera aCamera) throws Exception {
        Field field = Camera.class.getDeclaredField("mCameraDevice");
        field.setAccessible(true);
        return (android.hardware.Camera) field.get(aCamera);
    }
}
