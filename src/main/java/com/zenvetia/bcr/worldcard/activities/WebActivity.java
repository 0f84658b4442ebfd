/*
 * Picks a help page address from the value of VersionManager.getAppVersion and the device
 * language, then loads it into a WebView built on the application context and added to the
 * layout's container. A progress dialog shows while the page loads. It is dismissed by whichever
 * comes first: the page finishing, progress reaching 100, or a load error, which also shows an
 * alert with the error text. Links open inside the same WebView. onDestroy detaches and destroys
 * the WebView, and Back finishes without setting a result.
 */
package com.zenvetia.bcr.worldcard.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.zenvetia.bcr.worldcard.managers.VersionManager;
import com.zenvetia.bcr.worldcard.outlook365.R;
import com.zenvetia.ppbasicsupport.PPLog;
import com.zenvetia.ppbasicsupport.Utility;

public class WebActivity extends Activity {
    public static final String USE_TYPE = "USE_TYPE";
    public static final int HELP_TYPE = 1;
    public static final int PRIVACY_TYPE = 2;

    private FrameLayout mWebContainer = null;
    private WebView mHelpWebView = null;
    private ProgressDialog mProgressBar;


    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        int appVersion = VersionManager.getAppVersion(WebActivity.this);

        Intent sIntent = getIntent();
        if (sIntent != null){
            sIntent.getIntExtra(USE_TYPE, HELP_TYPE);
        }
        this.setContentView(R.layout.help);
        if (mWebContainer == null)
        {
            mWebContainer = (FrameLayout) this.findViewById(R.id.web_container);
        }
        if (mHelpWebView == null)
        {
            // Built on the application context rather than on the activity, so the view does not
            // hold this activity as its context.
            mHelpWebView = new WebView(this.getApplicationContext());
        }
        // Added in code, so onDestroy has to remove it from the container again.
        mWebContainer.addView(mHelpWebView);

        // Default page, kept for any app version value not matched below.
        String actionUrl = "http://manuals.example/public/Download/manual/WCM/WCM_ENG_v520a.htm";
        // For values 1, 2 and 3, the page depends on the integer from getSystemLang; each branch
        // first sets a fallback and overrides it only for the one listed language value.
        if (appVersion == 1) {
            int localLanguage = VersionManager.getSystemLang(WebActivity.this);
            actionUrl = "http://manuals.example/public/Download/manual/WCM/WCM_CHT_EN_v520a.htm";
            if (localLanguage == 0) {
                actionUrl = "http://manuals.example/public/Download/manual/WCM/WCM_CHT_v520a.htm";
            }
            else if (localLanguage == 2) {
                actionUrl = "http://manuals.example/public/Download/manual/WCM/WCM_CHS_v520a.htm";
            }
        } else if (appVersion == 2) {
            int localLanguage = VersionManager.getSystemLang(WebActivity.this);
            actionUrl = "http://manuals.example/public/Download/manual/WCM/WCM_JPN_EN_v520a.htm";
            if (localLanguage == 15) {
                actionUrl = "http://manuals.example/public/Download/manual/WCM/WCM_JPN_v520a.htm";
            }
        } else if (appVersion == 3) {
            int localLanguage = VersionManager.getSystemLang(WebActivity.this);
            actionUrl = "http://manuals.example/public/Download/manual/WCM/WCM_KOR_EN_v520a.htm";
            if (localLanguage == 16) {
                actionUrl = "http://manuals.example/public/Download/manual/WCM/WCM_KOR_v520a.htm";
            }
        } else if(appVersion == 6) {
            // Values 6 and 7 match a language code string instead, lowercased first, so "ZH-TW"
            // and "zh-tw" pick the same page.
            String languageCode = Utility.getDefaultLanguage(WebActivity.this);
            PPLog.traceLog("TraceDebug20190717", "WorldCard SF 使用說明偵測到的語言是 : " + languageCode);
            switch (languageCode.toLowerCase()) {
                case "zh-tw":
                    actionUrl = "http://manuals.example/public/Download/manual/WCM_Salesforce/WCSF_CHT_v100a.htm";
                    break;
                case "zh-cn":
                    actionUrl = "http://manuals.example/public/Download/manual/WCM_Salesforce/WCSF_CHS_v100a.htm";
                    break;
                // Three spellings of the code share one page.
                case "ja":
                case "ja-jp":
                case "jp":
                    actionUrl = "http://manuals.example/public/Download/manual/WCM_Salesforce/WCSF_JPN_v100a.htm";
                    break;
                // Codes not listed, such as "zh-hk" or "fr", fall through to the same page as
                // "en".
                case "en":
                default:
                    actionUrl = "http://manuals.example/public/Download/manual/WCM_Salesforce/WCSF_ENG_v100a.htm";
                    break;
            }
        } else if(appVersion == 7) {
            // Same matching as the previous branch, with a different set of pages.
            String languageCode = Utility.getDefaultLanguage(WebActivity.this);
            PPLog.traceLog("TraceDebug20190717", "WorldCard Office365 使用說明偵測到的語言是 : " + languageCode);
            switch (languageCode.toLowerCase()) {
                case "zh-tw":
                    actionUrl = "http://manuals.example/public/Download/manual/WCM_Office365/WCOL_CHT_v100a.htm";
                    break;
                case "zh-cn":
                    actionUrl = "http://manuals.example/public/Download/manual/WCM_Office365/WCOL_CHS_v100a.htm";
                    break;
                case "ja":
                case "ja-jp":
                case "jp":
                    actionUrl = "http://manuals.example/public/Download/manual/WCM_Office365/WCOL_JPN_v100a.htm";
                    break;
                case "en":
                default:
                    actionUrl = "http://manuals.example/public/Download/manual/WCM_Office365/WCOL_ENG_v100a.htm";
                    break;
            }
        }

        // Cancelable, so the user can close it with Back before the page finishes.
        mProgressBar = ProgressDialog.show(WebActivity.this, "", getResources().getString(R.string.Tip_network_loading_data));
        mProgressBar.setCancelable(true);
        // Created once up front and reused for every load error.
        final AlertDialog getWarningDialog = new AlertDialog.Builder(this, R.style.WCSF_DialogStyle).create();
        mHelpWebView.getSettings().setJavaScriptEnabled(true);
        // setDisplayZoomControls exists only from API level 11, hence the check.
        if(Build.VERSION.SDK_INT >= 11)
        {
            mHelpWebView.getSettings().setDisplayZoomControls(true);
        }
        mHelpWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView aWebView, String aUrl) {// 當WebView所加载的網頁中出現超連結時，我們會呼叫此方法，使用webView.loadUrl()的方式來讓網頁在此WebView中開啟該連結
                // Loading the link here and returning true keeps navigation inside this WebView
                // instead of handing it to another app.
                aWebView.loadUrl(aUrl);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                //網頁讀取完成事件
                if(mProgressBar != null && mProgressBar.isShowing())
                {
                    // Each of the three closing paths checks isShowing, so whichever one fires
                    // later does nothing.
                    mProgressBar.dismiss();
                }

            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if(mProgressBar != null && mProgressBar.isShowing())
                {
                    mProgressBar.dismiss();
                }
                getWarningDialog.setMessage(description);
                // Setting the button on each error replaces the previous one on the reused dialog.
                getWarningDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(com.zenvetia.ppoutlook365support.R.string.Com_Button_OK), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                });
                getWarningDialog.show();
            }

        });

        mHelpWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView aWebView, int aProgress) {
                // Progress reaching 100 also closes the dialog, in case it arrives before
                // onPageFinished.
                if(aProgress == 100)
                {
                    if(mProgressBar != null && mProgressBar.isShowing())
                    {
                        mProgressBar.dismiss();
                    }
                }
            }
        });

        if(mHelpWebView != null && actionUrl != null)
        {
            mHelpWebView.loadUrl(actionUrl);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The view is removed from its container before destroy is called on it.
        if (mWebContainer != null)
        {
            mWebContainer.removeAllViews();
        }
        if(mHelpWebView != null)
        {
            mHelpWebView.removeAllViews();
            mHelpWebView.destroy();
            // Clearing the field drops the last reference held here after destroy.
            mHelpWebView = null;
        }
    }

    @Override
    public boolean onKeyDown(int aKeyCode, KeyEvent aEvent) {
        // No result is set, so the caller receives RESULT_CANCELED; the key event still goes on to
        // the superclass.
        if (aKeyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
        }
        return super.onKeyDown(aKeyCode, aEvent);
    }

}
