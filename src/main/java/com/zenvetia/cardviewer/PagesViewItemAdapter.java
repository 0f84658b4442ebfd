/*
 * Feeds the pager one PageFragment per CardCount entry and picks the image path by mWhichShow: 0
 * for mVirtualCard, 2 for mNegativeCard, and 1 or any other value for mPositiveCard. The list is
 * held by reference, so getCount follows its current size.
 */
package com.zenvetia.cardviewer;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.zenvetia.bcr.worldcard.utilities.FileUtil;

import java.util.ArrayList;

public class PagesViewItemAdapter extends FragmentStatePagerAdapter {

	private ArrayList<CardCount> mCardPath;

	public PagesViewItemAdapter(FragmentManager fm, ArrayList<CardCount> pages) {
		super(fm);
		mCardPath = pages;
	}

	@Override
	public Fragment getItem(final int position) {
		
		// When no file exists at mVirtualCard, the entry itself is set to 0 in the shared list
		// before the switch reads it.
		if(!FileUtil.isFileExists(mCardPath.get(position).mVirtualCard))
			mCardPath.get(position).mWhichShow = 0;
		
		switch (mCardPath.get(position).mWhichShow) {
		case 0:
			return PageFragment.newInstance(mCardPath.get(position).mVirtualCard); 
		case 1:
			return PageFragment.newInstance(mCardPath.get(position).mPositiveCard); 
		case 2:
			return PageFragment.newInstance(mCardPath.get(position).mNegativeCard); 
		default:			
			return PageFragment.newInstance(mCardPath.get(position).mPositiveCard); 

		}
		
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
	}
	
	@Override
	public int getCount() {
		return mCardPath.size();
	}

}
