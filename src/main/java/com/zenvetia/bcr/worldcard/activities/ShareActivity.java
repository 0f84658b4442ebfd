/*
 * Shows the share screen for a list of card ids and cleans up after the share chooser returns.
 * onCreate places a ShareFragment in SHARE mode, built from the id list in the launching intent.
 * The fragment adds file paths to the public mSharedFilePathShouldBeDelete list, and
 * onActivityResult deletes them all once the chooser request comes back.
 */
package com.zenvetia.bcr.worldcard.activities;

import android.content.Intent;
import android.os.Bundle;

import com.zenvetia.bcr.worldcard.interfaces.share.ShareFragment;
import com.zenvetia.bcr.worldcard.outlook365.R;
import com.zenvetia.bcr.worldcard.utilities.FileUtil;

import java.util.ArrayList;

/**
 * Hosts ShareFragment for the cards of the extra "card_id_list". The fragment sends the chooser
 * (request 9966); when it returns, the temporary copies it listed in
 * mSharedFilePathShouldBeDelete are deleted and this screen closes.
 */
public class ShareActivity extends FragmentStateLossActivity {

    public static final int REQUEST_CODE_SHARE = 9016;
    public static final int REQUEST_CODE_CHOOSER = 9966;
    public static final String INTENT_ID_CARD_ID_LIST = "card_id_list";

    public ArrayList<String> mSharedFilePathShouldBeDelete = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_export);

        // The fragment is created only when an intent exists; a missing id extra reaches
        // newInstance as null.
        if (getIntent() != null) {
            getSupportFragmentManager().beginTransaction().
                replace(R.id.frameLayout_ExportFragment,
                        ShareFragment.newInstance(getIntent().getStringArrayListExtra(INTENT_ID_CARD_ID_LIST),
                                ShareFragment.ACTION_TYPE.SHARE)).
                        commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cleanup runs for any result code of the chooser, cancelled or not, and this screen then
        // reports RESULT_OK either way.
        if (requestCode == REQUEST_CODE_CHOOSER) {
            for (String path : mSharedFilePathShouldBeDelete) {
                FileUtil.deleteFile(path);
            }
            // Emptied so a path is never deleted twice.
            mSharedFilePathShouldBeDelete.clear();
            setResult(RESULT_OK);
            finish();
        }
    }
}
