package com.zenvetia.bcr.worldcard.interfaces.cardholder;

import com.zenvetia.bcr.worldcard.models.card.CardModel;

import java.util.Comparator;

public class ZhuyinComparator implements Comparator<CardModel> {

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
		// 0x316A, above 0x3129.
		char lch = lhs.mLetter != null && lhs.mLetter.length() > 0 ? lhs.mLetter.charAt(0) : '#';
		char rch = rhs.mLetter != null && rhs.mLetter.length() > 0 ? rhs.mLetter.charAt(0) : '#';

		// Latin letters are shifted past the Bopomofo range so they sort after it
		if (lch >= 'A' && lch <= 'Z')
			lch += 0x3129;
		else if (lch < 0x3105 || lch > 0x3129)
			return ((rch >= 'A' && rch <= 'Z') || (rch >= 0x3105 && rch <= 0x3129)) ? 1 : 0;
		// A left character outside both ranges has already returned 1, or 0 against another such
		// character. An outside right character makes the left sort first.
		if (rch >= 'A' && rch <= 'Z')
			rch += 0x3129;
		else if (rch < 0x3105 || rch > 0x3129)
			return -1;
		// The char difference is clamped to -1, 0 or 1 below.
		int ret = lch - rch;

		if (ret > 0)
			return 1;
		else if (ret < 0)
			return -1;
		else
			return 0;
	}

}
