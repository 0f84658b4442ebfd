/*
 * Shows the contacts of one account for import, inside a ContactListFragment built from the
 * ACCOUNT_NAME and ACCOUNT_CATEGORY extras of the starting intent. The toolbar buttons do no list
 * work themselves: they post message codes to the fragment's public mHandler. This activity's own
 * public mHandler takes WHAT_SELECT_NUMBER to update the selection count in the title and the
 * select-all image. The import button only stores RESULT_OK, so that result reaches the caller
 * when the activity later finishes, while the back button replaces it with RESULT_CANCELED.
 */
package com.zenvetia.bcr.worldcard.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zenvetia.bcr.worldcard.interfaces.exchange.ContactListFragment;
import com.zenvetia.bcr.worldcard.outlook365.R;

public class ContactListActivity extends FragmentActivity {

    private TextView mTitle;
    /**
     * Message code for mHandler: arg1 is the count shown in the title, and when arg1 equals arg2
     * the button switches to its uncheck-all image.
     */
    public static final int WHAT_SELECT_NUMBER = 3001;

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle aIcicle) {
        super.onCreate(aIcicle);
        setContentView(R.layout.import_phone_contact_list);

        ((FrameLayout)findViewById(R.id.frameLayout_BackButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        // Title setting number
        mTitle = (TextView) findViewById(R.id.textView_Title);
        // Starts at zero selected, with the string resource used as a format pattern filled with
        // the count.
        mTitle.setText(String.format(getResources().getString(R.string.Tip_NumberOfSelection), 0));

        ((FrameLayout)findViewById(R.id.frameLayout_SelectButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContactListFragment contactListFragment;

                // Ask the list to toggle select all / deselect all
                contactListFragment = (ContactListFragment)getSupportFragmentManager().findFragmentById(R.id.linearLayout_container);
                if(contactListFragment != null) {
                    Message message = new Message();
                    // The fragment is looked up at click time, so a click before the transaction
                    // at the end of onCreate has been applied finds nothing and does nothing.
                    message.what = 1001;
                    message.arg1 = 2000;
                    contactListFragment.mHandler.sendMessage(message);
                }
            }
        });

        ((FrameLayout)findViewById(R.id.frameLayout_ImportButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContactListFragment contactListFragment;

                // Ask the list to import the selected contacts
                contactListFragment = (ContactListFragment)getSupportFragmentManager().findFragmentById(R.id.linearLayout_container);
                if(contactListFragment != null) {
                    Message message = new Message();
                    message.what = 1002;
                    contactListFragment.mHandler.sendMessage(message);
                    // Only records the result; the activity stays open until back or a child's
                    // RESULT_OK ends it.
                    setResult(RESULT_OK);
                }
            }
        });

        Bundle extras = getIntent().getExtras();
        // The extras are read without a null check, so the starter must supply a bundle with these
        // two keys.
        String accountName = extras.getString(ImportContactMain.ACCOUNT_NAME);
        String accountCategory = extras.getString(ImportContactMain.ACCOUNT_CATEGORY);

        // A new fragment is made on every onCreate, including after recreation, and replace()
        // drops whatever fragment the container held.
        ContactListFragment contactListFragment = new ContactListFragment();
        Bundle contactBundle = new Bundle();
        contactBundle.putString(ImportContactMain.ACCOUNT_NAME, accountName);
        contactBundle.putString(ImportContactMain.ACCOUNT_CATEGORY, accountCategory);
        contactListFragment.setArguments(contactBundle);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.linearLayout_container, contactListFragment);
        fragmentTransaction.commit();
    }

    /**
     * Built when the activity object is constructed, so the no-argument Handler is bound to the
     * looper of the thread creating the activity; message codes other than WHAT_SELECT_NUMBER go
     * straight to the base handleMessage.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                // Set the title
                case WHAT_SELECT_NUMBER:
                    mTitle.setText(String.format(getResources().getString(R.string.Tip_NumberOfSelection), msg.arg1));

                    // Change image between select all and deselect all
                    ImageView SelectImage = (ImageView)findViewById(R.id.frameLayout_SelectImage);
                    // For example, arg1 = 4 and arg2 = 4 shows the uncheck-all image, while arg1 =
                    // 3 and arg2 = 4 shows check-all.
                    if(msg.arg1 == msg.arg2) {
                        SelectImage.setBackgroundResource(R.drawable.selector_toolbar_button_uncheckall);
                    } else {
                        SelectImage.setBackgroundResource(R.drawable.selector_toolbar_button_checkall);
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
