/*
 * Orders groups by mNameExt, ignoring case, with a missing or empty name sorting after any
 * non-empty one and two such names comparing equal. A null group is handled like an empty name.
 * Comparing also writes "" into a null mNameExt, so sorting changes the groups being compared.
 */
package com.zenvetia.bcr.worldcard.managers.database;

import com.zenvetia.bcr.worldcard.models.group.GroupModel;

import java.util.Comparator;

public class CategoryNameComparator implements Comparator<GroupModel> {

    @Override
    public int compare(GroupModel lhs, GroupModel rhs) {
        if (lhs == rhs) {
            return 0;
        }

        if (lhs == null && rhs != null) {
            if (rhs.mNameExt == null || rhs.mNameExt.length() == 0 ) {
                return 0;
            }

            return 1;
        }

        if (rhs == null && lhs != null) {
            if (lhs.mNameExt == null || lhs.mNameExt.length() == 0 ) {
                return 0;
            }

            return -1;
        }

        if(lhs != null && (lhs.mNameExt == null || lhs.mNameExt.length() == 0 )) {
            lhs.mNameExt = "";
            if (rhs != null && (rhs.mNameExt == null || rhs.mNameExt.length() == 0 )) {
                rhs.mNameExt = "";
                return 0;
            }
            return 1;
        }

        if(rhs != null && (rhs.mNameExt == null || rhs.mNameExt.length() == 0 )) {
            rhs.mNameExt = "";
            return -1;
        }

        // Only non-empty names reach here. The result is reduced to -1, 0 or 1; for example, "abc"
        // against "ABD" gives -1.
        int index = lhs.mNameExt.compareToIgnoreCase(rhs.mNameExt);
        if (index > 0) {
            return 1;
        } else if (index < 0) {
            return -1;
        }
        return 0;
    }
}
