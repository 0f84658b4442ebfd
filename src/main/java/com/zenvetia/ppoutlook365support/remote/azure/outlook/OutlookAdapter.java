/*
 * Feeds a RecyclerView with a list of contacts and folders, optionally framed by a header view
 * with a logout button and a footer view with a redo button. Adapter positions count the header as
 * slot 0 when present, so item lookups subtract one, and the footer sits after the last item. Taps
 * are passed to an OutlookAdapterCallBack: item rows report their id as a contact or a folder by
 * type code, and the header and footer report logout or redo.
 */
package com.zenvetia.ppoutlook365support.remote.azure.outlook;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenvetia.ppoutlook365support.R;

import java.util.ArrayList;

public class OutlookAdapter extends RecyclerView.Adapter<OutlookAdapter.ViewHolder> {

    public static final int TYPE_HEADER = 0;
    public static final int TYPE_FOOTER = 1;
    public static final int TYPE_NORMAL = 2;

    public static int total;

    private ArrayList<OutlookAdapterData> mData;
    private OutlookAdapterCallBack outlookAdapterCallBack;

    private View mHeaderView;

    public View getFooterView() {
        return mFooterView;
    }

    private View mFooterView;


    /**
     * Reports the footer at index size+1, the slot it takes after a header and every item; with 3
     * items that is position 4.
     */
    public void setFooterView(View footerView) {
        mFooterView = footerView;
        notifyItemInserted(mData.size()+1);
    }

    public View getHeaderView() {
        return mHeaderView;
    }

    /**
     * The header always takes position 0, shifting every item down by one.
     */
    public void setHeaderView(View headerView) {
        mHeaderView = headerView;
        notifyItemInserted(0);
    }

    public ArrayList<OutlookAdapterData> getData() {
        return mData;
    }

    public OutlookAdapter(ArrayList<OutlookAdapterData> data, OutlookAdapterCallBack outlookAdapterCallBack) {
        this.mData = data;
        this.outlookAdapterCallBack = outlookAdapterCallBack;
    }

    /**
     * Swaps the list reference and redraws everything, since no finer change is computed.
     */
    public void updateAdapter(ArrayList<OutlookAdapterData> data){
        mData = data;
        notifyDataSetChanged();
    }

    public interface OutlookAdapterCallBack {
        void onContactClicked(String id);

        void onFolderClicked(String id);

        void onLogoutClicked();

        void onReDo();
    }

    /**
     * Counts only data items, not the header or footer; 20 loaded items give 20.
     */
    public int getPage(){
        return mData.size();
    }

    /**
     * Empties the list object in place, so a list the caller passed in is cleared too.
     */
    public void CleanData(){
        mData.clear();
        notifyDataSetChanged();
    }

    /**
     * Which views get looked up depends on whether this holder wraps the header, the footer or an
     * item layout; the header and footer both keep their one button in btLogout.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvDisplayName;
        private TextView tvEamil;
        private ImageView ivType;
        private LinearLayout linearLayoutItem;
        private Button btLogout;

        public ViewHolder(View v) {
            super(v);

            // Identity comparison, so only the exact header and footer instances match.
            if (v == mHeaderView){
                btLogout = (Button) v.findViewById(R.id.bt_logout);
            }else if (v == mFooterView){
                btLogout = (Button) v.findViewById(R.id.bt_reDo);
            }else{
                tvDisplayName = (TextView) v.findViewById(R.id.tv_display_name);
                tvEamil = (TextView) v.findViewById(R.id.tv_email);
                ivType = (ImageView) v.findViewById(R.id.iv_type);
                linearLayoutItem = (LinearLayout) v.findViewById(R.id.linear_item);
            }
        }
    }

    @Override
    public OutlookAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The header and footer are single views reused as given; the type only counts when that
        // view is set.
        if (mHeaderView != null && viewType == TYPE_HEADER){
            return new ViewHolder(mHeaderView);
        }
        if (mFooterView != null && viewType == TYPE_FOOTER){
            return new ViewHolder(mFooterView);
        }

        // attachToRoot is false because the RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_outlook, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        if (mHeaderView != null && position == 0){
            return TYPE_HEADER;
        }
        // The footer index counts one slot for the header when there is one, so 3 items with a
        // header put it at position 4.
        if (mFooterView != null && position == mData.size() + (mHeaderView != null ? 1 : 0)){
            return TYPE_FOOTER;
        }
        return TYPE_NORMAL;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        if (getItemViewType(position) == TYPE_NORMAL) {

            // Moves from adapter position to list index: position 3 with a header reads item 2. It
            // is final so the click listener can capture it.
            final int finalPosition;
            if (mHeaderView != null){
                finalPosition = position - 1;
            }else {
                finalPosition = position;
            }

            holder.tvDisplayName.setText(mData.get(finalPosition).getDisplayName());
            holder.tvEamil.setText(mData.get(finalPosition).getEmail());
            // The listener reads mData when tapped, so after updateAdapter it looks up the new
            // list at the same index.
            holder.linearLayoutItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Item type 1 is a contact, 2 is a folder
                    if (mData.get(finalPosition).getType() == 1){
                        outlookAdapterCallBack.onContactClicked(mData.get(finalPosition).getId());
                    }else if (mData.get(finalPosition).getType() == 2){
                        outlookAdapterCallBack.onFolderClicked(mData.get(finalPosition).getId());
                    }
                }
            });

            // Set image into adapter
            if (mData.get(finalPosition).getType() == 1){
                holder.ivType.setImageResource(R.drawable.ic_contact);
            }else if (mData.get(finalPosition).getType() == 2){
                holder.ivType.setImageResource(R.drawable.ic_folder);
            }
        } else if (getItemViewType(position) == TYPE_HEADER) {
            holder.btLogout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    outlookAdapterCallBack.onLogoutClicked();
                }
            });
        } else if (getItemViewType(position) == TYPE_FOOTER) {
            // For the footer, btLogout holds the redo button found in the ViewHolder.
            holder.btLogout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    outlookAdapterCallBack.onReDo();
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        // Items plus one per present header or footer: 3 items with both give 5.
        int itemCount = mData.size();
        if (mFooterView != null){
            itemCount++;
        }
        if (mHeaderView != null){
            itemCount++;
        }
        return itemCount;
    }

}
