/*
 * Sorts card models by the code of the first character of mLetter only, so "Ab" and "Ac" compare
 * equal. Null cards, null letters and "#" go last.
 */
package com.zenvetia.bcr.worldcard.interfaces.cardholder;

import com.zenvetia.bcr.worldcard.models.card.CardModel;

import java.util.Comparator;

/**
 * StrokeComparator
 * <p/>
 * Compare the Charactor
 * 
 */
public class StrokeComparator implements Comparator<CardModel> {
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
		// An empty letter takes the code of '#', so it sorts among ordinary characters and not in
		// the last group.
		int lval = (lhs.mLetter.length() > 0 ? (int) lhs.mLetter.charAt(0) : (int) '#');
		int rval = (rhs.mLetter == null || rhs.mLetter.length() <= 0) ? (int) '#' : (int) rhs.mLetter.charAt(0);
		// Subtracting two char codes cannot overflow an int.
		int ret = lval - rval;
		if (ret > 0)
			return 1;
		else if (ret < 0)
			return -1;
		else
			return 0;

	}
}
