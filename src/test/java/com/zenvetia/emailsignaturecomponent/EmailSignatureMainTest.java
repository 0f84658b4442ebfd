package com.zenvetia.emailsignaturecomponent;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.zenvetia.bcr.worldcard.activities.CardEditorActivity;
import com.zenvetia.bcr.worldcard.outlook365.R;
import com.zenvetia.camera.CaptureHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** C6 a card from an e-mail signature. */
@RunWith(RobolectricTestRunner.class)
public class EmailSignatureMainTest {

    @Test
    public void signatureTextBecomesTheFieldsOfANewCard() {
        Application app = CaptureHost.setUp();
        EmailSignatureMain screen = Robolectric.buildActivity(EmailSignatureMain.class,
                new Intent(app, EmailSignatureMain.class).putExtra(ESDefine.Pref.INTNET_ID_IS_FIRST_OPEN, true)).setup().get();
        ((EditText) screen.findViewById(R.id.editText_ESSignature)).setText(
                "Tom Baker\nSales Manager\nBaker & Sons\nTel: 02 2345 6789\ntom@baker.example\nwww.baker.example");
        screen.findViewById(R.id.button_ESDone).performClick();

        Intent editor = shadowOf(screen).getNextStartedActivity();
        Robolectric.buildActivity(CardEditorActivity.class, editor).setup();
        assertEquals("Tom Baker", CaptureHost.name(CardEditorActivity.mCard));
        assertEquals(Arrays.asList("tom@baker.example"), CaptureHost.values(CardEditorActivity.mCard, 2));
        assertEquals("Baker & Sons", CardEditorActivity.mCard.mNormalizedFields.get(3).get(0).mData[1]);
    }
}
