/*
 * Hosts ExportFragment, handing it the list of card ids from the INTENT_ID_CARD_ID_LIST extra of
 * the starting intent.
 */
package com.zenvetia.bcr.worldcard.activities;

import android.os.Bundle;

import com.zenvetia.bcr.worldcard.interfaces.exportPage.ExportFragment;
import com.zenvetia.bcr.worldcard.outlook365.R;

public class ExportActivity extends FragmentStateLossActivity {
    
    public static final int REQUEST_CODE_EXPORT = 9017;
    public static final String INTENT_ID_CARD_ID_LIST = "card_id_list";
    
    public static int mClickedPosition = 0;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_export);
        
        if(getIntent() != null) {
            // replace() runs on every onCreate, so after recreation a new fragment built from the
            // same intent extra takes the container's place.
            getSupportFragmentManager().beginTransaction().
                replace(R.id.frameLayout_ExportFragment, 
                        ExportFragment.newInstance(getIntent().getStringArrayListExtra(INTENT_ID_CARD_ID_LIST))).
                        commit();
        }
    }
}
