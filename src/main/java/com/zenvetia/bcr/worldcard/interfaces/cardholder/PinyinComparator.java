/*
 * Sorts card models by their mLetter field in plain String order. Null cards, null letters and the
 * "#" letter go to the end and count as equal to one another.
 */
package com.zenvetia.bcr.worldcard.interfaces.cardholder;

import com.zenvetia.bcr.worldcard.models.card.CardModel;

import java.util.Comparator;

/**
 * PinyinComparator
 * <p/>
 * Compare the pinyin for sorting.
 * 
 */
public class PinyinComparator implements Comparator<CardModel> {
	@Override
	public int compare(CardModel lhs, CardModel rhs) {
		if (lhs == rhs)
			return 0;
		if (rhs == null || rhs.mLetter == null || rhs.mLetter.equals("#"))
			return (lhs == null || lhs.mLetter == null || lhs.mLetter.equals("#")) ? 0 : -1;
		if (lhs == null || lhs.mLetter == null || lhs.mLetter.equals("#"))
			return 1;
		if (lhs.mLetter.equals(rhs.mLetter))
			return 0;
		int ret = lhs.mLetter.compareTo(rhs.mLetter);

		// Clamps the compareTo difference to a sign: "C" against "A" gives 2, which becomes 1.
		if (ret > 0)
			return 1;
		else if (ret < 0)
			return -1;
		else
			return 0;
	}
}
