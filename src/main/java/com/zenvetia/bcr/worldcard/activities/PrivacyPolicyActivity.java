/*
 * Shows the bundled privacy policy page, as an HTML asset in a WebView, picked by the system
 * language code.
 */
package com.zenvetia.bcr.worldcard.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.webkit.WebView;

import com.zenvetia.bcr.worldcard.managers.VersionManager;
import com.zenvetia.bcr.worldcard.outlook365.R;

public class PrivacyPolicyActivity extends Activity {

    private static AlertDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacypolicy);

        WebView mWebView = (WebView) findViewById(R.id.webView);

        // Code 0 loads the CHT page and 2 loads the CHS page. Any other code falls back to the ENG
        // page.
        switch (VersionManager.getSystemLang(this)) {
            case 0:
                mWebView.loadUrl("file:///android_asset/Privacy_CHT.htm");
                break;
            case 2:
                mWebView.loadUrl("file:///android_asset/Privacy_CHS.htm");
                break;
            default:
                mWebView.loadUrl("file:///android_asset/Privacy_ENG.htm");
                break;
        }
    }
}
