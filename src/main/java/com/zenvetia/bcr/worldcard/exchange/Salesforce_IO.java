/*
 * Holds message codes for Salesforce progress, limit and error messages, and a static error text
 * field.
 */
package com.zenvetia.bcr.worldcard.exchange;

public class Salesforce_IO {

    private static String mErrorMessage;

    public static final int MESSAGE_SALESFORCE_STEP_COUNT = 9000;
    public static final int MESSAGE_SALESFORCE_OVER_TIMES = 9001;
    public static final int MESSAGE_SALESFORCE_ERROR_HAPPENED = 9002;

}
