package com.zenvetia.bcr.worldcard.interfaces.search;

import com.zenvetia.bcr.worldcard.models.card.CardModel;

import java.util.Comparator;

/**
 * Orders cards newest first by comparing the modified-time strings in reverse, ignoring case;
 * cards with no time sort last.
 */
public class DateComparator implements Comparator<CardModel> {

    @Override
    public int compare(CardModel o1, CardModel o2) {
        if (o1 == o2) {
            return 0;
        }
        // A missing or empty time on one side pushes that card after the other; two such cards are equal.
        if (o2 == null || o2.mModifiedTime == null || o2.mModifiedTime.length() == 0) {
            return (o1 == null || o1.mModifiedTime == null || o1.mModifiedTime.length() == 0) ? 0 : -1;
        }
        if (o1 == null || o1.mModifiedTime == null || o1.mModifiedTime.length() == 0) {
            return 1;
        }
        if (o1.mModifiedTime == o2.mModifiedTime) {
            return 0;
        }
        return o2.mModifiedTime.compareToIgnoreCase(o1.mModifiedTime);
    }
}
