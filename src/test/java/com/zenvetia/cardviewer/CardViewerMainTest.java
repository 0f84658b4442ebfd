/*
 * Tests the image viewer that a tap on the card viewer's image opens for a result. Each test saves
 * a card and writes a solid-colour JPEG as its front image, then builds the viewer from the
 * started intent, because Robolectric does not launch it. Two tests go through Replace, the load
 * button and a faked file-explorer result, then check the front image's centre pixel. The third
 * recreates the viewer and searches the view tree for a CardImage that draws blue.
 */
package com.zenvetia.cardviewer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.widget.PopupWindow;

import androidx.test.core.app.ApplicationProvider;

import com.zenvetia.bcr.worldcard.activities.CardViewerActivityTest;
import com.zenvetia.bcr.worldcard.activities.NoteActivityTest;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.managers.ImageManager;
import com.zenvetia.bcr.worldcard.managers.database.DatabaseBase;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.outlook365.R;
import com.zenvetia.fileexplorer.FEResult;
import com.zenvetia.fileexplorer.FileExplorerMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The image viewer opened from the card viewer's image (request 2001): Replace, then a picture
 * chosen in the file explorer, takes the place of the shown side.
 */
@RunWith(RobolectricTestRunner.class)
public class CardViewerMainTest {
    private Context mContext;

    @Before
    public void setUp() {
        mContext = ApplicationProvider.getApplicationContext();
        DBManager.init(mContext);
    }

    @After
    public void tearDown() {
        // Paired with DBManager.init in setUp, so each test opens and closes its own database.
        DatabaseBase.closeDatabase();
    }

    /**
     * Writes a 320 by 200 JPEG filled with aColor, creating parent folders first. JPEG loss shifts
     * the colour slightly, which is why the pixel checks allow 8 per channel.
     */
    private static File jpeg(File aFile, int aColor) throws Exception {
        aFile.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(320, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(aColor);
        try (FileOutputStream out = new FileOutputStream(aFile)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return aFile;
    }

    @Test
    public void aPictureChosenWithReplaceBecomesTheShownSide() throws Exception {
        CardModel card = CardViewerActivityTest.saveCard(mContext, "Alice", "Smith");
        // The front image sits at the path ImageManager gives for the card's id. Blue here lets
        // the test tell it apart from the red picked file.
        File front = jpeg(new File(ImageManager.getCardImagePath(card.mID, true)), Color.BLUE);
        File picked = jpeg(new File(mContext.getExternalFilesDir(null), "picked.jpg"), Color.RED);
        Activity viewer = CardViewerActivityTest.openViewer(0, card).get();

        // The card image (under the portrait toolbar) opens the image viewer.
        viewer.findViewById(R.id.frameLayout_ToolBar).performClick();
        // The tap starts the viewer for a result. Its intent is taken from the shadow and the
        // activity built by hand with that intent.
        ShadowActivity.IntentForResult opened = shadowOf(viewer).getNextStartedActivityForResult();
        assertEquals(2001, opened.requestCode);
        CardViewerMain imageViewer = Robolectric.buildActivity(CardViewerMain.class, opened.intent).setup().get();
        // Runs tasks posted during set-up before Replace is tapped.
        shadowOf(Looper.getMainLooper()).idle();

        imageViewer.findViewById(R.id.linearLayout_replease).performClick();
        // Replace shows a popup, found as the application's latest popup window. Its load button
        // then starts the file explorer for a result.
        PopupWindow add = shadowOf((android.app.Application) mContext).getLatestPopupWindow();
        add.getContentView().findViewById(R.id.btn_load).performClick();
        ShadowActivity.IntentForResult explorer = shadowOf(imageViewer).getNextStartedActivityForResult();
        assertEquals(FileExplorerMainActivity.class.getName(), explorer.intent.getComponent().getClassName());
        // Feeds the explorer's result back as if one file were picked; FEResult carries the chosen
        // paths under the FERESULT extra.
        shadowOf(imageViewer).receiveResult(explorer.intent, Activity.RESULT_OK,
                new Intent().putExtra("FERESULT", new FEResult(new String[] { picked.getPath() })));
        // Waits for the card's modified broadcast, which marks the replacement as written.
        NoteActivityTest.settleUntil(() -> NoteActivityTest.modifiedBroadcast(card.mID));

        // Samples the centre of the 320 by 200 image at (160, 100). The blue front must now read
        // as red, within 8 for JPEG loss.
        int pixel = BitmapFactory.decodeFile(front.getPath()).getPixel(160, 100);
        assertEquals(255, Color.red(pixel), 8);
        assertEquals(0, Color.blue(pixel), 8);
    }

    /** Opens the image viewer of aCard from the card viewer, as a tap on the card image does. */
    private static ActivityController<CardViewerMain> openImageViewer(CardModel aCard) {
        Activity viewer = CardViewerActivityTest.openViewer(0, aCard).get();
        viewer.findViewById(R.id.frameLayout_ToolBar).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(viewer).getNextStartedActivityForResult();
        // Returns the controller rather than the activity, so a caller can recreate the viewer.
        ActivityController<CardViewerMain> controller = Robolectric.buildActivity(CardViewerMain.class, opened.intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    @Test
    public void aPickedPictureThatCannotBeReadLeavesTheSideAsItWas() throws Exception {
        CardModel card = CardViewerActivityTest.saveCard(mContext, "Alice", "Smith");
        File front = jpeg(new File(ImageManager.getCardImagePath(card.mID, true)), Color.BLUE);
        // Never written, so the explorer hands back a path that cannot be read.
        File picked = new File(mContext.getExternalFilesDir(null), "removed.jpg");
        CardViewerMain imageViewer = openImageViewer(card).get();

        imageViewer.findViewById(R.id.linearLayout_replease).performClick();
        PopupWindow add = shadowOf((android.app.Application) mContext).getLatestPopupWindow();
        add.getContentView().findViewById(R.id.btn_load).performClick();
        ShadowActivity.IntentForResult explorer = shadowOf(imageViewer).getNextStartedActivityForResult();
        shadowOf(imageViewer).receiveResult(explorer.intent, Activity.RESULT_OK,
                new Intent().putExtra("FERESULT", new FEResult(new String[] { picked.getPath() })));
        // No modified broadcast is expected here, so the wait ends when the latest dialog is no
        // longer showing.
        NoteActivityTest.settleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());

        // The failed replacement must leave the front file in place and still blue at its centre.
        assertTrue("the side's image is kept", front.exists());
        int pixel = BitmapFactory.decodeFile(front.getPath()).getPixel(160, 100);
        assertEquals(255, Color.blue(pixel), 8);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theShownSideIsDrawnAgainAfterTheViewerIsRecreated() throws Exception {
        CardModel card = CardViewerActivityTest.saveCard(mContext, "Alice", "Smith");
        jpeg(new File(ImageManager.getCardImagePath(card.mID, true)), Color.BLUE);
        ActivityController<CardViewerMain> controller = openImageViewer(card);
        // Waits for the blue page before rotating, so the later check tests only what recreate
        // changes.
        NoteActivityTest.settleUntil(() -> drawsBlue(controller.get().getWindow().getDecorView()));

        // a rotation recreates the viewer, and its pager takes back the pages it had
        controller.recreate();
        // After recreate, controller.get() returns the new instance; the pre-rotation activity is
        // not reused.
        final CardViewerMain imageViewer = controller.get();
        NoteActivityTest.settleUntil(() -> drawsBlue(imageViewer.getWindow().getDecorView()));
        assertTrue("the card's side is drawn on its page", drawsBlue(imageViewer.getWindow().getDecorView()));
    }

    /** Whether a page image under aView draws the blue card at its centre. */
    private static boolean drawsBlue(android.view.View aView) {
        // Depth-first search. A CardImage with a laid-out size is drawn into a bitmap of its own
        // size and its centre tested; for a 400 by 300 view that is (200, 150).
        if (aView instanceof CardImage && aView.getWidth() > 0 && aView.getHeight() > 0) {
            Bitmap shot = Bitmap.createBitmap(aView.getWidth(), aView.getHeight(), Bitmap.Config.ARGB_8888);
            aView.draw(new android.graphics.Canvas(shot));
            int pixel = shot.getPixel(aView.getWidth() / 2, aView.getHeight() / 2);
            // Blue above 200 and red below 50 accepts JPEG drift on pure blue and rejects a red or
            // unloaded page.
            return Color.blue(pixel) > 200 && Color.red(pixel) < 50;
        }
        // Any other group recurses into its children in order and returns at the first match.
        // Leaves and zero-sized images give false.
        if (aView instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) aView).getChildCount(); i++) {
                if (drawsBlue(((android.view.ViewGroup) aView).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }
}
