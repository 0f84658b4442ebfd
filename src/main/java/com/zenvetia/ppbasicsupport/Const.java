/*
 * Resolves a numeric server id (sandbox or production) and an app version to the trace server
 * address and identifier strings. Each lookup falls back to an empty string when an input is not
 * recognized, so callers must treat "" as "no match".
 */
package com.zenvetia.ppbasicsupport;

public class Const
{
    public static           String   VERIFIED = "verified";
    /**
     * These two ids are the only server ids the lookups below recognize; any other int falls
     * through to "".
     */
    public static final int SANDBOX_SERVER_ID = 0;
    public static final int PRODUCT_SERVER_ID = 1;

    public static final String TRACE_SERVER_ADDRESS_SANDBOX = "10.10.15.65";
    public static final String TRACE_SERVER_ADDRESS_PRODUCT = "analytics.example";

    /**
     * getServerIdentify picks among these four values. The sandbox OL365 and production SF
     * identifiers hold the same value, so the identifier alone does not tell the two servers
     * apart.
     */
    public static final String TRACE_SERVER_IDENTIFIER_SANDBOX_SF = "6";
    public static final String TRACE_SERVER_IDENTIFIER_SANDBOX_OL365 = "7";
    public static final String TRACE_SERVER_IDENTIFIER_PRODUCT_SF = "7";
    public static final String TRACE_SERVER_IDENTIFIER_PRODUCT_OL365 = "8";

    public static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_FOR_REMOVE_CRASH_LOG = 12346;

    public static final String DEFAULT_MAC_ADDRESS = "02:00:00:00:00:00";


    /**
     * For example, 1 returns the production address, and 5 returns "".
     */
    public static String getServerAddress(int aServerId) {
        if (aServerId == SANDBOX_SERVER_ID) {
            return TRACE_SERVER_ADDRESS_SANDBOX;
        } else if (aServerId == PRODUCT_SERVER_ID) {
            return TRACE_SERVER_ADDRESS_PRODUCT;
        } else {
            return "";
        }
    }

    /**
     * Selects in two levels: first the app version (only 6 and 7 are handled), then the server id.
     * For example, (7, 0) gives "7", (6, 1) gives "7", and (5, 0) or (6, 3) gives "".
     */
    public static String getServerIdentify(int aApVersion, int aServerId) {

        if (aApVersion == 6) {

            if (aServerId == SANDBOX_SERVER_ID) {
                return TRACE_SERVER_IDENTIFIER_SANDBOX_SF;
            } else if (aServerId == PRODUCT_SERVER_ID) {
                return TRACE_SERVER_IDENTIFIER_PRODUCT_SF;
            } else {
                return "";
            }
        } else if (aApVersion == 7) {

            if (aServerId == SANDBOX_SERVER_ID) {
                return TRACE_SERVER_IDENTIFIER_SANDBOX_OL365;
            } else if (aServerId == PRODUCT_SERVER_ID) {
                return TRACE_SERVER_IDENTIFIER_PRODUCT_OL365;
            } else {
                return "";
            }
        } else {
            return "";
        }
    }
}
