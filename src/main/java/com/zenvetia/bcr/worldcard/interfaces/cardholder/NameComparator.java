/*
 * Orders card models by display name, ignoring case, with null models and models lacking a name
 * placed after named ones. Empty or null names compare equal to each other, and the comparison
 * writes "" back into any non-null model whose name was null or empty.
 */
package com.zenvetia.bcr.worldcard.interfaces.cardholder;

import com.zenvetia.bcr.worldcard.models.card.CardModel;

import java.util.Comparator;

public class NameComparator implements Comparator<CardModel>
{
    @Override
    public int compare(CardModel aObject1, CardModel aObject2)
    {
        if (aObject1 == aObject2) {
            return 0;
        }
        if (aObject1 == null && aObject2 != null)
        {
            if (aObject2.mDisplayName == null || aObject2.mDisplayName.length() == 0)
                return 0;

            return 1;
        }
        if (aObject2 == null && aObject1 != null)
        {
            if (aObject1.mDisplayName == null || aObject1.mDisplayName.length() == 0)
                return 0;

            return -1;
        }
        // Reached only when both models are non-null. An empty name on the left sorts after a
        // named one and ties with another empty one.
        if (aObject1 != null && (aObject1.mDisplayName == null || aObject1.mDisplayName.length() == 0))
        {
            aObject1.mDisplayName = "";
            if (aObject2 == null || (aObject2.mDisplayName != null && aObject2.mDisplayName.length() != 0)) {
                return 1;
            }
            aObject2.mDisplayName = "";
            return 0;
        }
        if (aObject2 != null && (aObject2.mDisplayName == null || aObject2.mDisplayName.length() == 0))
        {
            aObject2.mDisplayName = "";

            return -1;
        }

        // The case-insensitive distance is reduced to -1, 0 or 1.
        int result = aObject1.mDisplayName.compareToIgnoreCase(aObject2.mDisplayName);
        
        if (result > 0)
            return 1;
        else if (result < 0)
            return -1;
        else
            return 0;
    }
}
