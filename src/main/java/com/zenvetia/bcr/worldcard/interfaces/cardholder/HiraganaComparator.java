package com.zenvetia.bcr.worldcard.interfaces.cardholder;

import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.models.card.CardModel;

import java.util.Comparator;

public class HiraganaComparator implements Comparator<CardModel>
{
    @Override
    public int compare(CardModel aObject1, CardModel aObject2)
    {
        if (aObject1 == aObject2) {
            return 0;
        }
        if (aObject2 == null || aObject2.mLetter == null || aObject2.mLetter.equals("#")) {
            if (aObject1 == null || aObject1.mLetter == null || aObject1.mLetter.equals("#")) {
                return 0;
            }
            return -1;
        }
        if (aObject1 == null || aObject1.mLetter == null || aObject1.mLetter.equals("#")) {
            return 1;
        }
        if (aObject1.mLetter.equals(aObject2.mLetter)) {
            return 0;
        }
        // An empty letter leaves the character at '#', which falls outside both ranges.
        char char0 = '#';
        char char1 = '#';
        if (aObject1.mLetter != null && aObject1.mLetter.length() > 0)
            char0 = CardModelManager.getHiragana(aObject1.mLetter.charAt(0));
        if (aObject2.mLetter != null && aObject2.mLetter.length() > 0)
            char1 = CardModelManager.getHiragana(aObject2.mLetter.charAt(0));

        // Latin letters are sorted after the hiragana range
        if (char0 >= 'A' && char0 <= 'Z') {
            char0 += 12435;
        } else if (char0 >= '\u3042' && char0 <= '\u3093') {
        } else {
            // An out-of-range left character sorts after any in-range right one and ties with
            // another out-of-range one.
            return ((char1 >= 'A' && char1 <= 'Z') || (char1 >= '\u3042' && char1 <= '\u3093')) ? 1 : 0;
        }
        if (char1 >= 'A' && char1 <= 'Z') {
            char1 += 12435;
        } else if (char1 >= '\u3042' && char1 <= '\u3093') {
        } else {
            // The left character is in range and the right one is not, so the left comes first.
            return -1;
        }
        int result = char0 - char1;

        if (result > 0)
            return 1;
        else if (result < 0)
            return -1;
        else
            return 0;
    }
}
