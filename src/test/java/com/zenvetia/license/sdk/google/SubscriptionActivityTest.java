package com.zenvetia.license.sdk.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenvetia.license.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionActivityTest {

    @Test
    public void listsTheSubscriptionsAndBuyingEndsUnpaid() {
        SubscriptionActivity activity = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        RecyclerView list = settle(activity).getSupportFragmentManager().findFragmentByTag("dialog")
                .requireView().findViewById(R.id.list);
        layout(list);

        List<String> titles = new ArrayList<>();
        Button buy = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            titles.add(((TextView) row.findViewById(R.id.title)).getText().toString());
            if (buy == null && row.findViewById(R.id.state_button) != null) {
                buy = row.findViewById(R.id.state_button);
            }
        }
        // a header row, then the yearly and the monthly Outlook 365 subscription
        assertEquals(3, titles.size());
        assertEquals(true, titles.contains("wcm_outlook365_yearly") && titles.contains("wcm_outlook365_montyly"));
        assertEquals(activity.getString(R.string.button_buy), buy.getText().toString());

        buy.performClick();
        settle(activity);

        // the store answered "cancelled": no purchase, no result for the app
        assertNotEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(false, activity.isGoldYearlySubscribed() || activity.isGoldMonthlySubscribed());
    }

    private static SubscriptionActivity settle(SubscriptionActivity activity) {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }
}
