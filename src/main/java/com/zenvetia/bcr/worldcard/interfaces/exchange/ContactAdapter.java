/*
 * Binds a list of ContactItem objects to rows that each show a display name and a checkbox, and
 * keeps each item's selected flag in step with the checkbox and with taps on the row. The list
 * passed to the constructor is the one that toggle, the counting and collecting methods and
 * getView all read and write, so selection state lives in the items rather than in the views.
 * After each change made through a row, the adapter posts the checked count and total count to the
 * host's handler, so the host activity must be a ContactListActivity.
 */
package com.zenvetia.bcr.worldcard.interfaces.exchange;

import android.app.Activity;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zenvetia.bcr.worldcard.activities.ContactListActivity;
import com.zenvetia.bcr.worldcard.outlook365.R;

import java.util.ArrayList;

public class ContactAdapter extends ArrayAdapter<ContactItem>{
    private final Activity mActivity;
    private final ArrayList<ContactItem> mContactList;

    public ContactAdapter(Activity context, ArrayList<ContactItem> values) {
        super(context, R.layout.contact_item, values);
        mActivity = context;
        mContactList = values;
    }
    
    static class ViewHolder {
        protected TextView mName;
        protected CheckBox mCheckbox;
    }

    /**
     * Selects every item unless all are already selected, in which case it clears them all; for
     * example 3 of 5 checked gives 5 of 5, and a second call gives 0 of 5. On an empty list the
     * count 0 equals the size 0, so nothing changes. notifyDataSetChanged makes visible rows
     * redraw their checkboxes.
     */
    public void toggle() {
        boolean checked = fetchCheckedNumber() != mContactList.size();
        for (ContactItem item : mContactList) {
            item.setSelected(checked);
        }
        notifyDataSetChanged();
    }

    /**
     * Counts selected items with a full pass over the list on every call.
     */
    public int fetchCheckedNumber() {
        int checked = 0;
        for (ContactItem item : mContactList) {
            if (item.isSelected()) {
                checked += 1;
            }
        }
        return checked;
    }

    /**
     * Returns the selected ContactItem objects themselves, in list order, not their IDs; the
     * caller reads the contact and raw contact IDs from them.
     */
    public ArrayList<ContactItem> fetchRawContactID() {
        ArrayList<ContactItem> ids = new ArrayList<>();
        for (ContactItem item : mContactList) {
            if (item.isSelected()) {
                ids.add(item);
            }
        }
        return ids;
    }
    
    /**
     * Reuses a recycled row through its ViewHolder when one is given, otherwise inflates one and
     * wires its listeners once. The listeners never capture position; they read the current item
     * from the checkbox tag, which is reset on every call.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;

        // reuse views
        if (convertView == null) {
            LayoutInflater inflater = mActivity.getLayoutInflater();
            convertView = inflater.inflate(R.layout.contact_item, null);

            // configure view holder
            viewHolder = new ViewHolder();
            viewHolder.mName = (TextView) convertView.findViewById(R.id.contact_display_name);
            viewHolder.mCheckbox = (CheckBox) convertView.findViewById(R.id.contact_check);
            viewHolder.mCheckbox.setOnCheckedChangeListener(
                    new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // setChecked on this checkbox, whether from a row tap or from the fill step
                    // below, also runs this listener whenever the state actually changes, so the
                    // tagged item and the host's counts are updated in those cases too.
                    ContactItem element = (ContactItem) viewHolder.mCheckbox.getTag();
                    element.setSelected(buttonView.isChecked());
                    
                    Message arg1 = new Message();
                    arg1.what = ContactListActivity.WHAT_SELECT_NUMBER;
                    arg1.arg1 = fetchCheckedNumber();
                    arg1.arg2 = mContactList.size();
                    ((ContactListActivity)mActivity).mHandler.sendMessage(arg1);
                }
            });
            convertView.setTag(viewHolder);
            viewHolder.mCheckbox.setTag(mContactList.get(position));
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Flips the tagged item, then mirrors it on the checkbox; arg1 carries the
                    // checked count and arg2 the list size for the host to display.
                    ContactItem element = (ContactItem) viewHolder.mCheckbox.getTag();
                    element.setSelected(!element.isSelected());
                    viewHolder.mCheckbox.setChecked(element.isSelected());

                    Message arg1 = new Message();
                    arg1.what = ContactListActivity.WHAT_SELECT_NUMBER;
                    arg1.arg1 = fetchCheckedNumber();
                    arg1.arg2 = mContactList.size();
                    ((ContactListActivity)mActivity).mHandler.sendMessage(arg1);
                }
            });

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            viewHolder.mCheckbox.setTag(mContactList.get(position));
        }

        // fill data
        ViewHolder holder = (ViewHolder) convertView.getTag();
        // Runs after the tag is set in both branches, so when setChecked changes a recycled
        // checkbox its listener writes into the item for this position, not the one the row showed
        // before.
        holder.mName.setText(mContactList.get(position).getDisplayName());
        holder.mCheckbox.setChecked(mContactList.get(position).isSelected());
        return convertView;
    }
    
    
}
