/*
 * Builds cards from pasted e-mail signatures. cardFrom runs the shared CaptureHost set-up, fills
 * the signature screen, presses Done, builds the editor from the intent Done started, and returns
 * the editor's static card. Each test then checks that card's name, e-mail, phone, organization
 * and address field by field.
 */
package com.zenvetia.emailsignaturecomponent;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.zenvetia.bcr.worldcard.activities.CardEditorActivity;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.outlook365.R;
import com.zenvetia.camera.CaptureHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import com.zenvetia.bcr.worldcard.defs.CardFieldDefs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A card from an e-mail signature. */
@RunWith(RobolectricTestRunner.class)
public class EmailSignatureMainTest {

    /** Pastes aSignature into the signature screen, presses Make card and opens the editor it starts. */
    private static CardModel cardFrom(String aSignature) {
        // Runs again on every call, so each signature starts from the same application set-up.
        Application app = CaptureHost.setUp();
        EmailSignatureMain screen = Robolectric.buildActivity(EmailSignatureMain.class,
                new Intent(app, EmailSignatureMain.class).putExtra(ESDefine.Pref.INTNET_ID_IS_FIRST_OPEN, true)).setup().get();
        ((EditText) screen.findViewById(R.id.editText_ESSignature)).setText(aSignature);
        screen.findViewById(R.id.button_ESDone).performClick();

        // No looper idling happens between the Done click and this read, so the editor intent must
        // be started synchronously by the click.
        Intent editor = shadowOf(screen).getNextStartedActivity();
        Robolectric.buildActivity(CardEditorActivity.class, editor).setup();
        // mCard is static, so this is the card of the editor set up just above.
        return CardEditorActivity.mCard;
    }

    @Test
    public void signatureTextBecomesTheFieldsOfANewCard() {
        CardModel card = cardFrom("Tom Baker\nSales Manager\nBaker & Sons\nTel: 02 2345 6789\ntom@baker.example\nwww.baker.example");
        assertEquals("Tom Baker", CaptureHost.name(card));
        assertEquals(Arrays.asList("tom@baker.example"), CaptureHost.values(card, 2));
        // The organization's first entry holds the company in mData[1]; the next test also reads
        // the title from mData[6].
        assertEquals("Baker & Sons", card.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ORGANIZATION).get(0).mData[1]);
    }

    // a closing line is no name, "a | b" lines hold two fields, a street line with commas is the address
    @Test
    public void closingLineBarredLinesAndAnUnlabelledAddressAreSorted() {
        // Traces the sorting: "Best regards," must not become the name. The third line splits at
        // the bar into title and company, and the fourth into e-mail and phone. The street part of
        // the last line, before its first comma, lands in the address's mData[0].
        CardModel card = cardFrom("Best regards,\nSarah Connor\nSenior Engineer | Cyberdyne Systems\n"
                + "sarah@cyberdyne.example | +1 408 555 0199\n18144 El Camino Real, Sunnyvale, CA 94087");
        assertEquals("Sarah Connor", CaptureHost.name(card));
        assertEquals("Cyberdyne Systems", card.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ORGANIZATION).get(0).mData[1]);
        assertEquals("Senior Engineer", card.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ORGANIZATION).get(0).mData[6]);
        assertEquals(Arrays.asList("sarah@cyberdyne.example"), CaptureHost.values(card, 2));
        // values(card, 1) is asserted to hold the phone and values(card, 2) the e-mail.
        assertEquals(Arrays.asList("+1 408 555 0199"), CaptureHost.values(card, 1));
        assertEquals("18144 El Camino Real", card.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ADDRESS).get(0).mData[0]);
    }
}
