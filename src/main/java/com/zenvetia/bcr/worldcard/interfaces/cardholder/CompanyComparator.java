/*
 * Orders card models by display company, ignoring case, with null models and models lacking a
 * company placed after named ones. Empty or null companies compare equal to each other, and the
 * comparison writes "" back into any non-null model whose company was null or empty.
 */
package com.zenvetia.bcr.worldcard.interfaces.cardholder;

import com.zenvetia.bcr.worldcard.models.card.CardModel;

import java.util.Comparator;

public class CompanyComparator implements Comparator<CardModel>
{
    @Override
    public int compare(CardModel aObject1, CardModel aObject2)
    {
        if (aObject1 == aObject2) {
            return 0;
        }
        // A null left model sorts after a named right model but ties with one that has no company.
        if (aObject1 == null && aObject2 != null)
        {
            if (aObject2.mDisplayCompany == null || aObject2.mDisplayCompany.length() == 0)
                return 0;

            return 1;
        }
        if (aObject2 == null && aObject1 != null)
        {
            if (aObject1.mDisplayCompany == null || aObject1.mDisplayCompany.length() == 0)
                return 0;

            return -1;
        }
        // Reached only when both models are non-null. An empty company on the left sorts after a
        // named one and ties with another empty one.
        if (aObject1 != null && (aObject1.mDisplayCompany == null || aObject1.mDisplayCompany.length() == 0))
        {
            aObject1.mDisplayCompany = "";
            if (aObject2 == null || (aObject2.mDisplayCompany != null && aObject2.mDisplayCompany.length() != 0)) {
                return 1;
            }
            aObject2.mDisplayCompany = "";
            return 0;
        }
        if (aObject2 != null && (aObject2.mDisplayCompany == null || aObject2.mDisplayCompany.length() == 0))
        {
            aObject2.mDisplayCompany = "";

            return -1;
        }

        // The case-insensitive distance is reduced to -1, 0 or 1.
        int result = aObject1.mDisplayCompany.compareToIgnoreCase(aObject2.mDisplayCompany);
        
        if (result > 0)
            return 1;
        else if (result < 0)
            return -1;
        else
            return 0;
    }
}
