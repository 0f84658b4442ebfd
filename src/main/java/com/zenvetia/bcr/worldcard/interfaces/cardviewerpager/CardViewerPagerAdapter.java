/*
 * Supplies a pager with one viewer fragment for each card in the list it is given, passing each
 * fragment the card's ID, the list type and the page position. The adapter keeps the list
 * reference it receives, so the page count follows that list. It also records the fragment it
 * built last, for callers to reach.
 */
package com.zenvetia.bcr.worldcard.interfaces.cardviewerpager;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.zenvetia.bcr.worldcard.interfaces.cardviewerpager.cardviewer.CardViewerFragment;
import com.zenvetia.bcr.worldcard.models.card.CardModel;

import java.util.LinkedList;

public class CardViewerPagerAdapter extends FragmentStatePagerAdapter {
    private int mType = 0;
    private LinkedList<CardModel> mSimpleCardList = new LinkedList<>();

    public CardViewerFragment mCurrentCardViewerFragment;

    public CardViewerPagerAdapter(FragmentManager aFragmentManager, int aType,
                                  LinkedList<CardModel> aSimpleCardList) {
        super(aFragmentManager);
        mType = aType;
        mSimpleCardList = aSimpleCardList;
    }

    @Override
    public Fragment getItem(int position) {
        // FIXME, problems when the mSimpleCardList is null.
        // FIXME, create a new instance every time.
        mCurrentCardViewerFragment = CardViewerFragment.newInstance(
                mSimpleCardList.get(position).mID, mType, position);
        return mCurrentCardViewerFragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    @Override
    public int getCount() {
        return mSimpleCardList.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE marks every existing page as gone on notifyDataSetChanged, so
        // the pager rebuilds all pages through getItem.
        return POSITION_NONE;
    }
}
