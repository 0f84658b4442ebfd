/*
 * Drives one capture end to end under Robolectric with a shadowed camera. A card picture is
 * queued, the shutter is pressed, and the preview that follows is confirmed with Done. The card
 * editor started from the preview is then checked for the recognised name and e-mail. CaptureHost
 * supplies the shared set-up, the queued picture and the helpers that idle the looper and follow
 * to the next activity, and the camera is closed after each test.
 */
package com.zenvetia.camera;

import android.app.Application;
import android.content.Intent;

import com.zenvetia.bcr.worldcard.activities.CardEditorActivity;
import com.zenvetia.bcr.worldcard.outlook365.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

import static com.zenvetia.camera.CaptureHost.follow;
import static com.zenvetia.camera.CaptureHost.idle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Single scan: preview, Done, recognised into the editor. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {CaptureHost.PictureCamera.class})
public class ImagePreviewTest {

    private Application mApp;

    @Before
    public void setUp() {
        mApp = CaptureHost.setUp();
    }

    @After
    public void tearDown() {
        CaptureHost.closeCamera();
    }

    @Test
    public void doneWithOnePictureOpensTheEditorWithTheRecognisedFields() throws Exception {
        Camera camera = CaptureHost.openCamera(mApp);
        // Set before the shutter click, so the capture that click triggers has this rendered text
        // card as its picture.
        CaptureHost.sNextPicture = CaptureHost.jpeg(CaptureHost.card(
                "Name: Ann Lee\nCompany: Lee Tools\nTitle: Owner\nEmail: ann@lee.example", 800, 500));
        camera.findViewById(R.id.shutter_button).performClick();
        idle();
        ImagePreview preview = follow(camera, ImagePreview.class);
        preview.findViewById(R.id.framelayout_done).performClick();
        Intent editor = null;
        // The editor is not started synchronously by Done, so this polls up to 100 times at 50 ms
        // (about five seconds), idling the looper each round. If nothing starts, editor stays null
        // and the next line throws rather than failing an assertion.
        for (int i = 0; i < 100 && editor == null; i++) {
            Thread.sleep(50);
            idle();
            editor = shadowOf(preview).getNextStartedActivity();
        }
        assertEquals(2, editor.getIntExtra("new_mode", -1));

        // Set-up makes the editor read the intent and fill its static mCard, which the two
        // assertions read afterwards.
        Robolectric.buildActivity(CardEditorActivity.class, editor).setup();
        assertEquals("Ann Lee", CaptureHost.name(CardEditorActivity.mCard));
        assertEquals(Arrays.asList("ann@lee.example"), CaptureHost.values(CardEditorActivity.mCard, 2));
    }
}
