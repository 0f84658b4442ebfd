/*
 * Entry screen that holds the app back until PrivacyPolicyActivity.promptForPrivacyPolicy returns
 * true, then hands its own launch intent on to the edition's first screen. For edition 7 (Outlook
 * 365) it shows the OAuth layout and forwards to Outlook365OAuthActivity. The check and forwarding
 * run again on each onResume, including the one the prompt's runnable triggers.
 */
package com.zenvetia.bcr.worldcard.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zenvetia.bcr.worldcard.managers.VersionManager;
import com.zenvetia.bcr.worldcard.outlook365.R;
import com.zenvetia.ppbasicsupport.PrivacyPolicyActivity;
import com.zenvetia.ppoutlook365support.Outlook365OAuthActivity;

public class LeadingActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        int appVersion = VersionManager.getAppVersion(this);
        // Outlook 365 edition
        if(appVersion == 7) {
            setContentView(R.layout.activity_office365_oauth);
        }
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// When this returns false the activity stays as it is; the runnable later calls onResume
		// again on the UI thread, which asks the prompt once more and forwards if it now returns
		// true.
		if(PrivacyPolicyActivity.promptForPrivacyPolicy(this,
				new java.lang.Runnable() {
					@Override
					public void run() {
						// The prompt runs this on a worker thread; the forwarding belongs on the UI thread.
						runOnUiThread(new java.lang.Runnable() {
							@Override
							public void run() {
								onResume();
							}
						});
					}
				}) ) {
            Intent new_intent = new Intent();

            // Copy everything except the component class name.
            Intent old_intent = getIntent();
            // Action, categories, extras and data are copied one by one, so the old intent's flags
            // are not carried over either.
            new_intent.setAction(old_intent.getAction());
            if(old_intent.getCategories() != null)
                for (String category : old_intent.getCategories())
                    new_intent.addCategory(category);
            if(old_intent.getExtras() != null)
                new_intent.putExtras(old_intent.getExtras());
            if(old_intent.getData() != null)
                new_intent.setData(old_intent.getData());

            int appVersion = VersionManager.getAppVersion(this);
            // Outlook 365 edition
            if(appVersion == 7) {
                new_intent.setClass(this, Outlook365OAuthActivity.class);
            }

            // Make the intent a new task to separate it from the previous activity.
            new_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            startActivity(new_intent);
            // Finished so this screen is not returned to from the forwarded one.
            LeadingActivity.this.finish();
		}
	}
}
