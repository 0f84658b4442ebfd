package com.zenvetia.emailsignaturecomponent;

/**
 * Keys of the e-mail signature screen's intent.
 */
public class ESDefine {

    public static final class Pref {
        /** boolean: the screen is opened for the first time, so it explains itself */
        public static final String INTNET_ID_IS_FIRST_OPEN = "is_first_open";
    }
}
