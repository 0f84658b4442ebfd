/*
 * Collects an order for one product, shows its running total and sends it off the main thread.
 * onCreate wires the form: each edit of the count rebuilds the whole order through getOrder to
 * redraw the total, and the checkbox shows or hides the business fields, which getOrder reads only
 * while it is checked. Send disables itself and keeps the progress dialog it opens in mProgress.
 * It then builds the order on the main thread and passes it to SendOrderTask, whose onPostExecute
 * closes that dialog and reports the outcome.
 */
package com.zenvetia.bcr.worldcard.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvetia.bcr.worldcard.outlook365.R;
import com.zenvetia.bcr.worldcard.superstore.PPMarketOrder;
import com.zenvetia.bcr.worldcard.superstore.SuperStoreUtility;

/**
 * The phone-kit order page the promotion page's pictures open: the order form (PPMarketOrder), its
 * total at PPMarketOrder.PRICE, and Send, which hands the encoded order to the store server
 * (SuperStoreUtility) on a pool thread and shows whether it was taken ("ok:1") or not.
 */
public class PPMarketActivity extends Activity {
    private EditText mCount;
    private TextView mTotal;
    private CheckBox mNeedBusinessNumber;
    private View mSend;
    /**
     * Set by each Send click and dismissed by SendOrderTask when the send finishes.
     */
    private ProgressDialog mProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ppmarket);

        ((TextView) findViewById(R.id.ppmarket_product)).setText(R.string.PPMarket_product);
        mCount = (EditText) findViewById(R.id.ppmarket_count);
        mTotal = (TextView) findViewById(R.id.ppmarket_total);
        mNeedBusinessNumber = (CheckBox) findViewById(R.id.ppmarket_need_business_number);
        mSend = findViewById(R.id.ppmarket_send);

        // Every edit, including clearing the field, redraws the total.
        mCount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                showTotal();
            }
        });
        // The business number and its title are asked for only when an invoice with one is wanted.
        mNeedBusinessNumber.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton aButton, boolean aChecked) {
                findViewById(R.id.ppmarket_business_number).setVisibility(aChecked ? View.VISIBLE : View.GONE);
                findViewById(R.id.ppmarket_business_title).setVisibility(aChecked ? View.VISIBLE : View.GONE);
            }
        });
        mSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turned off before the task starts so a second tap can't queue a second order
                // while the first is in flight.
                mSend.setEnabled(false);
                mProgress = ProgressDialog.show(PPMarketActivity.this, null, getString(R.string.PPMarket_sending));
                // getOrder reads the views, so it runs here on the main thread and only the
                // finished order crosses to the pool thread; THREAD_POOL_EXECUTOR lets the send
                // run alongside other AsyncTasks instead of waiting behind them.
                new SendOrderTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getOrder());
            }
        });
        // Draws the first total before any edit; an empty count field gives a count of 0.
        showTotal();
    }

    @Override
    protected void onDestroy() {
        SuperStoreUtility.unbindDrawables(findViewById(R.id.ppmarket_root));
        super.onDestroy();
    }

    /**
     * The id must name an EditText, or the cast throws.
     */
    private String getField(int aId) {
        return ((EditText) findViewById(aId)).getText().toString();
    }

    private PPMarketOrder getOrder() {
        PPMarketOrder.Builder builder = new PPMarketOrder.Builder();
        builder.setProductName(getString(R.string.PPMarket_product));
        // Empty, non-numeric or out-of-int-range text, such as "", "3a" or "99999999999", ends up
        // as a count of 0, while "12" gives 12.
        try {
            builder.setProductCount(Integer.parseInt(mCount.getText().toString()));
        } catch (NumberFormatException e) {
            builder.setProductCount(0);
        }
        builder.setCustomerName(getField(R.id.ppmarket_name));
        builder.setCustomerPhone(getField(R.id.ppmarket_phone));
        builder.setIsNeedBusinessNumber(mNeedBusinessNumber.isChecked());
        // When unchecked, the business number and name are not set at all, so text left in the
        // hidden fields is not sent.
        if (mNeedBusinessNumber.isChecked()) {
            builder.setBusinessNumber(getField(R.id.ppmarket_business_number));
            builder.setBusinessName(getField(R.id.ppmarket_business_title));
        }
        builder.setFamilyStoreNumber(getField(R.id.ppmarket_store_number));
        builder.setNote(getField(R.id.ppmarket_note));
        builder.setInfo(SuperStoreUtility.getBuildTime(this));
        return builder.create();
    }

    /**
     * Builds a full order only to read its prices, so the total follows the same count rules as
     * the order that is sent; e.g. a count field of "3a" shows a count of 0.
     */
    private void showTotal() {
        PPMarketOrder order = getOrder();
        mTotal.setText(getString(R.string.PPMarket_total, order.getProductUnitPrice(), order.getProductCount(), order.getProductTotalPrice()));
    }

    /**
     * Sends the order; a sent order keeps Send off, a failed one lets the user try again.
     */
    private class SendOrderTask extends AsyncTask<PPMarketOrder, Void, Boolean> {
        @Override
        protected Boolean doInBackground(PPMarketOrder... aOrder) {
            // Only the first order passed to execute is sent; the Boolean from executeCommand
            // becomes aSent in onPostExecute.
            return SuperStoreUtility.executeCommand(SuperStoreUtility.Command_Send_Data, SuperStoreUtility.getEncodeData(aOrder[0]));
        }

        @Override
        protected void onPostExecute(Boolean aSent) {
            // A page closed or turned while sending has no window left for its dialogs.
            if (isDestroyed())
                return;
            mProgress.dismiss();
            mSend.setEnabled(!aSent);
            new AlertDialog.Builder(PPMarketActivity.this, R.style.WCSF_DialogStyle)
                    .setMessage(aSent ? R.string.PPMarket_sent : R.string.PPMarket_failed)
                    .setPositiveButton(R.string.Com_Button_OK, null)
                    .show();
        }
    }
}
