/*
 * Exposes one custom permission name as a string constant for other code.
 */
package com.zenvetia.bcr.worldcard.outlook365;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="com.zenvetia.bcr.worldcard.outlook365.permission.C2D_MESSAGE";
    }
}
