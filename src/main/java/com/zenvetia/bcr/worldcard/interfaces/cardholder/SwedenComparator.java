/*
 * Sorts card models by mLetter in String order, except that "Å" is forced before "Ä", an order
 * that plain UTF-16 comparison reverses. Null cards, null letters and "#" go last.
 */
package com.zenvetia.bcr.worldcard.interfaces.cardholder;

import com.zenvetia.bcr.worldcard.models.card.CardModel;

import java.util.Comparator;

public class SwedenComparator implements Comparator<CardModel> {

	@Override
	public int compare(CardModel lhs, CardModel rhs) {
		if (lhs == rhs)
			return 0;
		if (rhs == null || rhs.mLetter == null || rhs.mLetter.equals("#"))
			return (lhs == null || lhs.mLetter == null || lhs.mLetter.equals("#")) ? 0 : -1;
		if (lhs == null || lhs.mLetter == null || lhs.mLetter.equals("#"))
			return 1;

		if (lhs.mLetter.equals("Å") && rhs.mLetter.equals("Ä"))
			return -1;
		else if (lhs.mLetter.equals("Ä") && rhs.mLetter.equals("Å"))
			return 1;
		if (lhs.mLetter.equals(rhs.mLetter))
			return 0;
		// Returns the raw compareTo difference, without clamping it to -1, 0 or 1.
		return lhs.mLetter.compareTo(rhs.mLetter);
	}

}
