/*
 * Orders groups of cards by the display name of each group's first card, ascending and ignoring
 * case; null groups and missing or empty names sort last and count as equal to one another.
 */
package com.zenvetia.bcr.worldcard.interfaces.search;

import com.zenvetia.bcr.worldcard.models.card.CardModel;

import java.util.ArrayList;
import java.util.Comparator;

public class NameComparator implements Comparator<ArrayList<CardModel>> {

    @Override
    public int compare(ArrayList<CardModel> o1, ArrayList<CardModel> o2) {
        if (o1 == o2) {
            return 0;
        }
        // Each non-null list must hold at least one card, because only get(0) is read.
        if (o2 == null || o2.get(0).mDisplayName == null || o2.get(0).mDisplayName.length() == 0) {
            return (o1 == null || o1.get(0).mDisplayName == null || o1.get(0).mDisplayName.length() == 0) ? 0 : -1;
        }
        if (o1 == null || o1.get(0).mDisplayName == null || o1.get(0).mDisplayName.length() == 0) {
            return 1;
        }
        if (o1.get(0).mDisplayName == o2.get(0).mDisplayName) {
            return 0;
        }
        return o1.get(0).mDisplayName.compareToIgnoreCase(o2.get(0).mDisplayName);
    }
}
