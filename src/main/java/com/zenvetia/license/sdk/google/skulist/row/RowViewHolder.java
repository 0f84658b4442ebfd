/*
 * Looks up a SKU row's views by ID and routes button taps to a listener, keyed by the row's
 * adapter position. The paid flag given at creation sets the initial visibility of button, price
 * and period: hidden when paid, shown otherwise. Those three views are null-checked, so a layout
 * without them still builds a holder; delegates may change the visibility again when they bind.
 */
package com.zenvetia.license.sdk.google.skulist.row;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenvetia.license.sdk.R;

/**
 * Holder to hold UI elements of a SKU row.
 */
public final class RowViewHolder extends RecyclerView.ViewHolder {
    public TextView title;
    public TextView price;
    public TextView period;
    public TextView description;
    public ImageView skuIcon;
    public Button button;

    /**
     * clickListener is captured and called on each tap, so it must be non-null whenever the layout
     * has a state button.
     */
    public RowViewHolder(final View itemView, final OnButtonClickListener clickListener,boolean aIsPaid) {
        super(itemView);

        title = itemView.findViewById(R.id.title);
        price = itemView.findViewById(R.id.price);
        period = itemView.findViewById(R.id.period);
        description = itemView.findViewById(R.id.description);
        skuIcon = itemView.findViewById(R.id.sku_icon);
        button = itemView.findViewById(R.id.state_button);
        if (button != null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the row is
                    // being removed or before layout; the listener receives it unchanged.
                    clickListener.onButtonClicked(getAdapterPosition());
                }
            });
        }

        // Sets the initial visibility only; later binding calls may override it for the same
        // views.
        if (aIsPaid) {
            if (button != null)
                button.setVisibility(View.GONE);
            if (price != null)
                price.setVisibility(View.GONE);
            if (period != null)
                period.setVisibility(View.GONE);
        } else {
            if (button != null)
                button.setVisibility(View.VISIBLE);
            if (price != null)
                price.setVisibility(View.VISIBLE);
            if (period != null)
                period.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Receives the adapter position of the row whose button was tapped.
     */
    public interface OnButtonClickListener {
        void onButtonClicked(int position);
    }
}
