/*
 * Shows the privacy policy page in a WebView and provides a static prompt that asks for acceptance
 * until acceptance has been stored. promptForPrivacyPolicy reads the flag through
 * PreferenceInfoManager and, when it is false, builds an accept/refuse dialog whose link button
 * opens this activity. Accepting stores true and starts the caller's follow-up on a new thread,
 * while refusing stores false and ends the process. The activity itself picks a localized page
 * from the locale's country and only displays it.
 */
package com.zenvetia.ppbasicsupport;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class PrivacyPolicyActivity extends Activity {

    private static final String TAG = "PrivacyPolicyActivity";
    WebView mWebView = null;
    ImageButton mCloseBtn = null;
    private Button mAcceptBtn;
    private Button mRejectBtn;
    /**
     * Static so that a later prompt call can dismiss a dialog still showing from an earlier one;
     * cleared when the user accepts or refuses.
     */
    private static AlertDialog mDialog;
    String mUrl = null;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setRequestedOrientation(
                ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        setContentView(R.layout.privacy_policy_help);

        mWebView = (WebView) findViewById(R.id.privacy_policy_ime_help_view);
        mCloseBtn = (ImageButton) findViewById(R.id.help_close_button);
        mAcceptBtn = (Button) findViewById(R.id.btn_accept_terms);
        mRejectBtn = (Button) findViewById(R.id.btn_reject_terms);
        // The accept, reject and close controls are hidden, so this screen only displays the page;
        // acceptance happens in the prompt dialog.
        mAcceptBtn.setVisibility(View.GONE);
        mRejectBtn.setVisibility(View.GONE);
        mCloseBtn.setVisibility(View.GONE);

        String url = "http://policy.example/manual/Privacy_Policy";
        // The page is chosen by case-insensitive country code, falling back to English. A locale
        // country of "HK" appends "/Privacy_CHT.htm", "JP" appends "/Privacy_JP.htm", and "US"
        // takes the final else branch.
        String country = getResources().getConfiguration().locale.getCountry();
        if (country.compareToIgnoreCase("CN") == 0) {
            url += "/Privacy_CHS.htm";
        } else if (country.compareToIgnoreCase("TW") == 0 || country.compareToIgnoreCase("HK") == 0) {
            url += "/Privacy_CHT.htm";
        } else if (country.compareToIgnoreCase("JA") == 0 || country.compareToIgnoreCase("JP") == 0 || country.compareToIgnoreCase("JAP") == 0) {
            url += "/Privacy_JP.htm";
        } else if (country.compareToIgnoreCase("KO") == 0 || country.compareToIgnoreCase("KR") == 0 || country.compareToIgnoreCase("KOR") == 0) {
            url += "/Privacy_KR.htm";
        } else {
            url += "/Privacy_ENG.htm";
        }

        mUrl = url;
        mWebView.loadUrl(url);
    }

    @Override
    public void onPause() {
        super.onPause();

        mCloseBtn.invalidate();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies sensor orientation so the screen keeps following device rotation after a
        // configuration change.
        setRequestedOrientation(
                ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    @Override
    protected void onDestroy() {
        Utility.unbindDrawables(findViewById(R.id.help_relative_layout));
        super.onDestroy();

        // Destroying the WebView releases its resources, and nulling the field keeps later code
        // from touching a destroyed view.
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }
    }

    /**
     * Returns the stored flag as read before any dialog. True means the policy was already
     * accepted and nothing is shown. False means the dialog was shown, unless the activity is
     * finishing, and the caller should wait for onAccepted.
     */
    public static boolean promptForPrivacyPolicy(final Activity aActivity,
                                                 final Runnable onAccepted) {
        boolean privacyValue = PreferenceInfoManager.getInstance(aActivity).getPrivacyValue();
        if (privacyValue == false) {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }

            LayoutInflater inflater = (LayoutInflater) aActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.prompt_for_privace_policy, null);
            TextView message = (TextView) layout.findViewById(R.id.textView_prompt_for_privacy_policy);
            message.setText(aActivity
                    .getString(R.string.Com_Prompt_for_Privacy_Policy_message));
            final Button setting_button = (Button) layout.findViewById(R.id.btn_launch_privacy_policy_display);

            mDialog = new AlertDialog.Builder(aActivity)
                    .setView(layout)
                    .setPositiveButton(aActivity.getString(R.string.eula_accept),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    PreferenceInfoManager.getInstance(aActivity).setPrivacyValue(true);
                                    if (onAccepted != null) {
                                        if (aActivity.isFinishing() == false) {
                                            // onAccepted runs on a new background thread rather
                                            // than the main thread, and is skipped when the
                                            // activity is already finishing.
                                            new Thread(onAccepted).start();
                                        }
                                    }
                                    mDialog = null;
                                }
                            }
                    )
                    .setNegativeButton(aActivity.getString(R.string.eula_refuse),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    PreferenceInfoManager.getInstance(aActivity).setPrivacyValue(false);
                                    mDialog = null;
                                    // Refusing closes every activity in the task and then ends the
                                    // process.
                                    aActivity.finishAffinity();
                                    System.exit(0);
                                }
                            }
                    )
                    .setCancelable(false)
                    .create();
            if (setting_button != null) {
                setting_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // The policy page opens only with a network connection; otherwise a toast
                        // is shown and the prompt stays up.
                        if (NetworkUtil.isConnected(aActivity)) {
                            Intent intent = new Intent();
                            intent.setClass(aActivity, PrivacyPolicyActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            aActivity.startActivity(intent);
                            mDialog.dismiss();
                        } else {
                            if (aActivity.isFinishing() == false) {
                                Toast.makeText(aActivity, R.string.Net_network_error_unavailable, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
            }
            // Showing is skipped for a finishing activity, but the static mDialog still holds the
            // dialog just created.
            if (aActivity.isFinishing() == false) {
                mDialog.show();
            }
        }
        return privacyValue;
    }
}
