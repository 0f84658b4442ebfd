/*
 * Opens the detail fragment for one card on the cover flow, taking the card id from the starting
 * intent on first creation and from the saved state after recreation. Before adding the fragment
 * it asks DBManager's shared Card object whether the id exists, and closes at once if not.
 */
package com.zenvetia.bcr.worldcard.activities;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.zenvetia.bcr.worldcard.interfaces.coverflow.CoverFlowViewerFragment;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.managers.database.Card;
import com.zenvetia.bcr.worldcard.outlook365.R;

/**
 * This activity is responsible for showing card detail information on CoverFlow. 
 */
public class CoverFlowViewerActivity extends FragmentActivity {
    public static final String INTENT_ID_CARD_ID = "card_id";
    
    public String mCardId;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coverflowviewer);
               
        mCardId = null;

        // Get the bundle
        if(savedInstanceState == null) {
            if(getIntent() != null) {
                mCardId = getIntent().getStringExtra(INTENT_ID_CARD_ID);
            }
        } else {
            // The key written in onSaveInstanceState below; both places must use this same
            // "mCardID" string, which differs from INTENT_ID_CARD_ID.
            mCardId = savedInstanceState.getString("mCardID");
        }
        
        // Check the card ID
        Card mCard;
        mCard = DBManager.mCard;
        boolean isExist;
        isExist = mCard.queryCardExist(mCardId, 1);
        if(isExist == false) {
            finish();
            return;
        }

        CoverFlowViewerFragment coverFlowViewerFragment = CoverFlowViewerFragment.newInstance(mCardId);
        getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout_CoverFlowViewerFragment, coverFlowViewerFragment).commit();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        
        outState.putString("mCardID", mCardId);
    }
}
