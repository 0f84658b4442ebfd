package com.zenvetia.bcr.worldcard.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.zenvetia.bcr.worldcard.outlook365.R;

/**
 * The phone-kit store page opened from the promotion page's pictures: a plain screen, as no
 * store can be reached from here.
 */
public class PPMarketActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setPadding(32, 32, 32, 32);
        text.setText(R.string.PPMarket_unavailable);
        setContentView(text);
    }
}
