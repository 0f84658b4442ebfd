/*
 * Orders card models by index letter using String.compareTo, so the order follows UTF-16 code
 * units and is case-sensitive. Null models and letters that are null or "#" sort after all others
 * and tie with one another.
 */
package com.zenvetia.bcr.worldcard.interfaces.cardholder;

import com.zenvetia.bcr.worldcard.models.card.CardModel;

import java.util.Comparator;

public class EnglishComparator implements Comparator<CardModel>
{
    @Override
    public int compare(CardModel aObject1, CardModel aObject2)
    {
        if (aObject1 == aObject2) {
            return 0;
        }
        if (aObject2 == null || aObject2.mLetter == null || aObject2.mLetter.equals("#"))
            return (aObject1 == null || aObject1.mLetter == null || aObject1.mLetter.equals("#")) ? 0 : -1;

        if (aObject1 == null || aObject1.mLetter == null || aObject1.mLetter.equals("#"))
            return 1;

        if (aObject1.mLetter.equals(aObject2.mLetter))
            return 0;

        int result = aObject1.mLetter.compareTo(aObject2.mLetter);
        if (result > 0)
            return 1;
        else if (result < 0)
            return -1;
        else
            return 0;
    }
}
