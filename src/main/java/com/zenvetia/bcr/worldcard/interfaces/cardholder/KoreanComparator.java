/*
 * Orders card models by the raw first character of their index letter. Hangul consonants from 'ㄱ'
 * to 'ㅎ' come first, then upper-case Latin letters, then any other character, which ties with
 * other out-of-range characters. Null models and null or "#" letters come after all of these.
 */
package com.zenvetia.bcr.worldcard.interfaces.cardholder;

import com.zenvetia.bcr.worldcard.models.card.CardModel;

import java.util.Comparator;

public class KoreanComparator implements Comparator<CardModel>
{
    @Override
    public int compare(CardModel aObject1, CardModel aObject2)
    {
        if (aObject1 == aObject2)
            return 0;

        if (aObject2 == null || aObject2.mLetter == null || aObject2.mLetter.equals("#"))
            return (aObject1 == null || aObject1.mLetter == null || aObject1.mLetter.equals("#")) ? 0 : -1;

        if (aObject1 == null || aObject1.mLetter == null || aObject1.mLetter.equals("#"))
            return 1;

        if (aObject1.mLetter.equals(aObject2.mLetter))
            return 0;

        // An empty letter leaves the character at '#', which falls outside both ranges.
        char char0 = '#';
        char char1 = '#';
        if (aObject1.mLetter != null && aObject1.mLetter.length() > 0)
            char0 = aObject1.mLetter.charAt(0);
        if (aObject2.mLetter != null && aObject2.mLetter.length() > 0)
            char1 = aObject2.mLetter.charAt(0);

        // Latin letters are sorted after the Hangul consonant range
        if (char0 >= 'A' && char0 <= 'Z')
            char0 += 12622;
        else if (char0 >= 'ㄱ' && char0 <= 'ㅎ')
        {}
        else
            return ((char1 >= 'A' && char1 <= 'Z') || (char1 >= 'ㄱ' && char1 <= 'ㅎ')) ? 1 : 0;

        // The same shift is applied to the right character: adding 12622 moves 'A' to 'Z' onto
        // 12687 to 12712, beyond 'ㅎ' (12622), so Latin letters follow the consonants in one
        // subtraction.
        if (char1 >= 'A' && char1 <= 'Z')
            char1 += 12622;
        else if (char1 >= 'ㄱ' && char1 <= 'ㅎ')
        {}
        else
            return -1;

        // Both characters are in range here, and their difference is reduced to -1, 0 or 1.
        int result = char0 - char1;

        if (result > 0)
            return 1;
        else if (result < 0)
            return -1;
        else
            return 0;
    }
}
