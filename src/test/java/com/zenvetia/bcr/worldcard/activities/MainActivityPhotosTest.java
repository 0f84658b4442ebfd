/*
 * Feeds one generated photo through MainActivity's file-explorer result and then the batch
 * recognition, with CaptureHost providing the application, the bound IRecognize service and the
 * image. The photo is a JPEG of a card drawn from a vCard text, written to the cache folder.
 * NATIVE graphics mode gives real bitmap drawing and compression for that image.
 */
package com.zenvetia.bcr.worldcard.activities;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.zenvetia.bcr.worldcard.aidl.IRecognize;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.camera.CaptureHost;
import com.zenvetia.fileexplorer.FEResult;
import com.zenvetia.fileexplorer.FileExplorerMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Cards from photos: the picked JPEG files are queued and recognised in batch. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityPhotosTest {

    @Test
    public void pickedPhotosBecomeRecognisedCards() throws Exception {
        // The application is set up before the batch service is bound to it.
        Application app = CaptureHost.setUp();
        IRecognize service = CaptureHost.bindBatchService(app);
        File photo = new File(app.getCacheDir(), "card.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(CaptureHost.jpeg(CaptureHost.card("BEGIN:VCARD\nN:Wong;Mei\nEMAIL:mei@wong.example\nEND:VCARD", 800, 500)));
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        Intent explorer = new Intent(main, FileExplorerMainActivity.class);
        // 9006 is the request code MainActivityTest also expects from the add-from-photo button;
        // receiveResult then delivers the explorer's answer for it.
        main.startActivityForResult(explorer, 9006);
        shadowOf(main).receiveResult(explorer, Activity.RESULT_OK,
                new Intent().putExtra("FERESULT", new FEResult(new String[]{photo.getPath()})));
        // Runs the queued batch through the service after the main screen has taken the result.
        CaptureHost.recognizeBatch(service);

        List<CardModel> cards = CaptureHost.recognizedCards(app);
        assertEquals(1, cards.size());
        // The vCard's N:Wong;Mei lists family then given name, so the card reads "Mei Wong".
        assertEquals("Mei Wong", CaptureHost.name(cards.get(0)));
    }
}
