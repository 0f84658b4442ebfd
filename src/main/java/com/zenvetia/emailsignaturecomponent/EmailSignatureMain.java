/*
 * Shows a text box with Cancel and Done: Cancel ends with RESULT_CANCELED, and Done hands the
 * trimmed text to openEditor, which fills fixed-size char buffers, runs the native parser over
 * them, and starts CardEditorActivity with the result before finishing with RESULT_OK.
 */
package com.zenvetia.emailsignaturecomponent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.zenvetia.bcr.JNISDK;
import com.zenvetia.bcr.worldcard.activities.CardEditorActivity;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.VersionManager;
import com.zenvetia.bcr.worldcard.outlook365.R;
import com.zenvetia.bcr.worldcard.utilities.ParserUtil;

/**
 * The e-mail signature screen: the signature text is pasted or typed in, sorted into card fields
 * (JNISDK.ParsingSignature) and opened as a new card in the editor, as a QR code's text is.
 */
public class EmailSignatureMain extends Activity {

    /**
     * Size in chars of both the input buffer and the result buffer handed to the native parser.
     */
    private static final int SIGNATURE_LENGTH = 2048;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_signature);
        // the hint is shown the first time the screen opens
        findViewById(R.id.textView_ESHint).setVisibility(
                getIntent().getBooleanExtra(ESDefine.Pref.INTNET_ID_IS_FIRST_OPEN, false) ? View.VISIBLE : View.GONE);

        findViewById(R.id.button_ESCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel returns no data.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        findViewById(R.id.button_ESDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String signature = ((EditText) findViewById(R.id.editText_ESSignature)).getText().toString().trim();
                // Blank or whitespace-only input does nothing and leaves the screen open.
                if (signature.length() > 0) {
                    openEditor(signature);
                }
            }
        });
    }

    private void openEditor(String aSignature) {
        char[] text = new char[SIGNATURE_LENGTH];
        // At most SIGNATURE_LENGTH - 1 chars are copied, so the last slot keeps the zero of the
        // new array; a 3000-char signature keeps only its first 2047 chars.
        aSignature.getChars(0, Math.min(aSignature.length(), SIGNATURE_LENGTH - 1), text, 0);

        ParserUtil.PARSER_PARAM parserParam = new ParserUtil.PARSER_PARAM();
        parserParam.mUILanguage = VersionManager.getUILanguage(getApplicationContext());
        parserParam.mCardType = ParserUtil.CARD_TYPE.ESIGNATURE;
        parserParam.mIsPhoneFormat = AppPreferenceManager.getAutoPhoneFormatValue(this);
        parserParam.mIsAddCountryCode = AppPreferenceManager.getAutoPhoneCountryCodeValue(this);
        char[] fields = new char[SIGNATURE_LENGTH];
        JNISDK.ParsingSignature(text, fields);
        // parserParam gets its own copy, while fields itself is still read for the check below.
        parserParam.mResult = fields.clone();

        Intent intent = new Intent(getApplicationContext(), CardEditorActivity.class);
        intent.putExtra(CardEditorActivity.INTENT_ID_NEW_MODE, 2);
        intent.putExtra(CardEditorActivity.INTENT_ID_PARSER_PARAM_FRONT, parserParam);
        // no field found: the text itself goes into the new card's note
        if (fields[0] == 0) {
            intent.putExtra(CardEditorActivity.INTENT_ID_E_SIGNATURE_STRING, aSignature);
        }
        // The editor is started before this screen finishes, and RESULT_OK tells the caller that a
        // card editor was opened.
        startActivity(intent);
        setResult(RESULT_OK);
        finish();
    }
}
