/*
 * Supplies a view pager with exactly two card holder pages, tagged tab 0 and tab 1, plus one
 * drawable per tab for the tab strip. Each page fragment is built on its first request and then
 * kept in a field, so later requests return that same instance.
 */
package com.zenvetia.bcr.worldcard.interfaces.main;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.zenvetia.bcr.worldcard.interfaces.cardholder.CardHolderFragment;
import com.zenvetia.bcr.worldcard.outlook365.R;

public class MainFragmentPagerAdapter extends FragmentStatePagerAdapter {

    public CardHolderFragment mUploadedFragment;
    public CardHolderFragment mUnuploadedFragment;

    public static int[] mTabIconIDs = {
            R.drawable.selector_uploaded_contacts_tab,
            R.drawable.selector_unuploaded_contacts_tab
    };


    public MainFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * POSITION_NONE makes the pager treat every page as removed on notifyDataSetChanged and call
     * getItem again, which returns the cached fragments.
     */
    @Override
    public int getItemPosition(Object object)
    {
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int position) {

        switch (position) {
            case 0 :
                // Built once and given its tab ID before it is first returned.
                if (mUploadedFragment == null) {
                    mUploadedFragment = CardHolderFragment.newInstance();
                    mUploadedFragment.setMyTabID(0);
                }

                return mUploadedFragment;

            case 1 :
                if (mUnuploadedFragment == null) {
                    mUnuploadedFragment = CardHolderFragment.newInstance();
                    mUnuploadedFragment.setMyTabID(1);
                }

                return mUnuploadedFragment;
        }

        return null;
    }

    @Override
    public int getCount() {
        return 2;
    }

    /**
     * Position must be 0 or 1, or the array lookup throws.
     */
    public int getTabIconID(int position) {
        return mTabIconIDs[position];
    }
}
