/*
 * Round-trips one queued card through Batch. insertBatchCard stores the card's group, translation
 * language and one ModelInfo per side. queryBatchCardCount returns the waiting cards with their
 * sides in insertion order, and updateBatchCard with 1 removes the card from that result.
 */
package com.zenvetia.bcr.worldcard.managers.database;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.models.batch.BatchModel;
import com.zenvetia.bcr.worldcard.models.batch.ModelInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The queue of captured cards waiting for background recognition.
 */
@RunWith(RobolectricTestRunner.class)
public class BatchTest {

    @After
    public void tearDown() {
        DatabaseBase.closeDatabase();
    }

    /**
     * Angle and zoom are fixed; only the side and recognition language vary, so the two rows are
     * told apart by those fields.
     */
    private static ModelInfo side(int aSide, int aRecogLang) {
        ModelInfo info = new ModelInfo();
        info.mCardSide = aSide;
        info.mAngle = 90;
        info.mZoomSize = 1;
        info.mRecogLang = aRecogLang;
        return info;
    }

    @Test
    public void queuedCardComesBackWithBothSidesUntilItIsDone() {
        Context context = ApplicationProvider.getApplicationContext();
        // Opens the database before any Batch call.
        DBManager.init(context);

        BatchModel queued = new BatchModel();
        queued.mCardID = "BATCH000000000000001";
        queued.mGroupID = 201;
        queued.mTransLang = 3;
        queued.mInfos.add(side(0, 3));
        // The two sides get different languages, so a swap between them would fail the checks on
        // mRecogLang below.
        queued.mInfos.add(side(1, 15));
        assertTrue(Batch.insertBatchCard(queued));

        ArrayList<BatchModel> waiting = Batch.queryBatchCardCount(context);
        assertEquals(1, waiting.size());
        BatchModel model = waiting.get(0);
        assertEquals(queued.mCardID, model.mCardID);
        assertEquals(201, model.mGroupID);
        assertEquals(3, model.mTransLang);
        assertEquals(2, model.mInfos.size());
        assertEquals(0, model.mInfos.get(0).mCardSide);
        assertEquals(1, model.mInfos.get(1).mCardSide);
        assertEquals(15, model.mInfos.get(1).mRecogLang);
        assertEquals(90, model.mInfos.get(0).mAngle);

        // After this update the card is no longer listed as waiting, and the queue is empty.
        assertTrue(Batch.updateBatchCard(queued.mCardID, 1));
        assertTrue(Batch.queryBatchCardCount(context).isEmpty());
    }
}
