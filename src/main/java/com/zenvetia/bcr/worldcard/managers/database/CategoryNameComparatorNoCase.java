package com.zenvetia.bcr.worldcard.managers.database;

import com.zenvetia.bcr.worldcard.models.group.GroupModel;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;

import java.util.Comparator;

/**
 * Groups with invalid names sort first. lhs is checked before rhs, and a null group throws.
 */
public class CategoryNameComparatorNoCase implements Comparator<GroupModel> {

    @Override
    public int compare(GroupModel lhs, GroupModel rhs) {

        if (!StringUtil.isValid(lhs.mNameExt)) {
            return StringUtil.isValid(rhs.mNameExt) ? -1 : 0;
        }

        if (!StringUtil.isValid(rhs.mNameExt)) {
            return 1;
        }

        /**
         * Compare characters ignoring case first, then by length,
         * then case-sensitively.
         */
        for (int i = 0; i < lhs.mNameExt.length() && i < rhs.mNameExt.length(); i++) {
            int ch = String.valueOf(lhs.mNameExt.charAt(i)).compareToIgnoreCase(String.valueOf(rhs.mNameExt.charAt(i)));
            if (ch != 0) {
                return ch;
            }
        }

        // The length test runs once all shared characters match ignoring case. Example: "ab" vs "abc"
        // gives -1, since "ab" is shorter.
        if (lhs.mNameExt.length() < rhs.mNameExt.length()) {
            return -1;
        } else if (rhs.mNameExt.length() < lhs.mNameExt.length()) {
            return 1;
        }

        for (int i = 0; i < lhs.mNameExt.length(); i++) {
            int ch = String.valueOf(lhs.mNameExt.charAt(i)).compareTo(String.valueOf(rhs.mNameExt.charAt(i)));
            if (ch != 0) {
                return ch;
            }
        }

        // Reached only when every character compared matches, so "Ab" vs "Ab" gives 0.
        return 0;
    }
}
