package com.zenvetia.bcr.worldcard.defs;

public class RecordDefs {
    /*
     * It defines the type of record in the mobile.
     */
    public static class RecordTypes {
        /**
         * These values are capitalised, and a match on them with equals is case-sensitive.
         */
        public static final String LEADS            = "Leads";
        public static final String CONTACTS         = "Contacts";
    }
}
