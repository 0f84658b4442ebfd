/*
 * Shows the current tab's card list in a cover flow and opens the card viewer on a tapped card.
 * The view and adapter sit in static fields, so refreshCoverFlow can reload the adapter from
 * MainActivity's shared lists without a reference to this activity. mSlidingTabPosition 0 selects
 * the uploaded list and any other value the unuploaded one. The back key is consumed, so in this
 * class only a switch to portrait closes the screen.
 */
package com.zenvetia.bcr.worldcard.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.FragmentActivity;

import com.zenvetia.bcr.worldcard.interfaces.coverflow.CoverFlowAdapter;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.outlook365.R;

import it.moondroid.coverflow.components.ui.containers.FeatureCoverFlow;

import java.util.LinkedList;

public class CoverFlowActivity extends FragmentActivity {
    
    /**
     * Static; set in onCreate and cleared in onDestroy only by the instance whose context the view
     * belongs to.
     */
    public static FeatureCoverFlow mCoverFlow;
    public static CoverFlowAdapter mCoverFlowAdapter;
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        
        // If portrait, finish Activity
        if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {                
            // Nothing else in this class finishes the screen, since onKeyDown swallows back.
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coverflow);
        
        mCoverFlow = (FeatureCoverFlow)findViewById(R.id.coverFlow);
        mCoverFlowAdapter = new CoverFlowAdapter(this);
        mCoverFlow.setAdapter(mCoverFlowAdapter);
        
        mCoverFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                
                // The viewer reads its cards from this shared static list, so it is emptied and
                // refilled with the tapped tab's list before the start; a null list leaves it
                // empty.
                CardViewerActivity.mCustomSimpleCardList.clear();

                LinkedList<CardModel> linkedList = null;
                if(MainActivity.mSlidingTabPosition == 0) {
                    linkedList = MainActivity.mUploadedGroupCardList;
                 } else {
                    linkedList = MainActivity.mUnuploadedGroupCardList;
                }

                if(linkedList != null) {
                    CardViewerActivity.mCustomSimpleCardList.addAll(linkedList);
                }

                Intent intent = new Intent(CoverFlowActivity.this, CardViewerActivity.class);
                intent.putExtra("query_list_type", 0);

                // With CLEAR_TOP, an existing CardViewerActivity in the task gets this intent and
                // the activities above it are closed.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                
                intent.putExtra("click_position", position);

                startActivityForResult(intent, CardViewerActivity.REQUEST_CODE_CARD_VIEWER);
            }
        });
    
        refreshCoverFlow();
    }

    // Fill the cover flow with the card list of the current tab
    public static void refreshCoverFlow() {
         // Tab 0 reloads from the uploaded list, any other tab from the unuploaded list.
         if(MainActivity.mSlidingTabPosition == 0) {
             // A null or empty list leaves the adapter's earlier items in place. A null mCoverFlow
             // means onCreate has not run yet or the activity has been destroyed.
             if (mCoverFlow != null && MainActivity.mUploadedGroupCardList != null
                     && MainActivity.mUploadedGroupCardList.size() > 0) {
                mCoverFlowAdapter.putItem(MainActivity.mUploadedGroupCardList);
            }
         } else {
             if (mCoverFlow != null && MainActivity.mUnuploadedGroupCardList != null
                     && MainActivity.mUnuploadedGroupCardList.size() > 0) {
                mCoverFlowAdapter.putItem(MainActivity.mUnuploadedGroupCardList);
            }
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A newer instance may already have stored its own view; comparing the view's context
        // keeps this instance from clearing that newer one's fields.
        if (mCoverFlow != null && mCoverFlow.getContext() == this) {
            mCoverFlow = null;
            mCoverFlowAdapter = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true marks back as handled, so pressing it does nothing.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
