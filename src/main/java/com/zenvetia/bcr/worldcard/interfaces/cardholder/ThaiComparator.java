package com.zenvetia.bcr.worldcard.interfaces.cardholder;

import com.zenvetia.bcr.worldcard.models.card.CardModel;

import java.util.Comparator;

public class ThaiComparator implements Comparator<CardModel> {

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
		// Only the first character counts, and an empty letter becomes '#'. 'A' (0x41) shifts to
		// 0xE6F, above 0xE2E.
		char lch = lhs.mLetter != null && lhs.mLetter.length() > 0 ? lhs.mLetter.charAt(0) : '#';
		char rch = rhs.mLetter != null && rhs.mLetter.length() > 0 ? rhs.mLetter.charAt(0) : '#';

		// Latin letters are shifted past the Thai range so they sort after it
		if (lch >= 'A' && lch <= 'Z')
			lch += 0xe2e;
		else if (lch < 0xe01 || lch > 0xe2e)
			return ((rch >= 'A' && rch <= 'Z') || (rch >= 0xe01 && rch <= 0xe2e)) ? 1 : 0;
		// A left character outside both ranges has already returned 1, or 0 against another such
		// character. An outside right character makes the left sort first.
		if (rch >= 'A' && rch <= 'Z')
			rch += 0xe2e;
		else if (rch < 0xe01 || rch > 0xe2e)
			return -1;
		return lch - rch;
	}

}
