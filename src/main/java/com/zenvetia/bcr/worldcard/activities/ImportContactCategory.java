package com.zenvetia.bcr.worldcard.activities;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.zenvetia.bcr.worldcard.interfaces.importPage.ImportAdapter;
import com.zenvetia.bcr.worldcard.interfaces.importPage.ImportCategoryFragment;
import com.zenvetia.bcr.worldcard.outlook365.R;

/**
 * Last step of the phone contacts import: the category page for the contacts picked in
 * ContactListFragment. The fragment reads the CONTACT_ID and RAW_CONTACT_ID extras of this
 * activity's intent, imports them and finishes this activity with RESULT_OK.
 */
public class ImportContactCategory extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import);

        // The category fragment refreshes ImportActivity's shared adapter when it resumes.
        if (ImportActivity.mImportAdapter == null) {
            ImportActivity.mImportAdapter = new ImportAdapter(this);
        }
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frameLayout_ImportFragment,
                            ImportCategoryFragment.newInstance(ImportCategoryFragment.TYPE_CONTACT, null, false))
                    .commit();
        }
    }
}
