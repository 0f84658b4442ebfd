package com.zenvetia.license.sdk.pp;

public class Consts {

    /**
     * Retrofit requires every base URL to end with "/".
     */
    public static final String BASE_URL = "https://service.licensing.example/OAM/";

    public static final String BASE_URL_SF = "https://service.licensing.example/SAM/";

    public static final String BASE_URL_OL365 = "https://service.licensing.example/OAM/";

    public static final String HOST_NAME = "https://service.licensing.example";

    /**
     * Setting (system property) naming the server that takes the licence requests in place of
     * the hosts written in the code, e.g. "http://127.0.0.1:8080": a stand-in on this machine.
     */
    public static final String SERVER_SETTING = "license.server";

    /**
     * aUrl with its scheme, host and port replaced by the server of SERVER_SETTING when that is
     * set; aUrl unchanged otherwise.
     */
    public static String serverUrl(final String aUrl) {
        String server = System.getProperty(SERVER_SETTING);
        if (server == null || server.isEmpty()) {
            return aUrl;
        }
        int start = aUrl.indexOf("://");
        int path = start < 0 ? -1 : aUrl.indexOf('/', start + 3);
        return server.replaceAll("/+$", "") + (path < 0 ? "/" : aUrl.substring(path));
    }


    /**
     * Used as Message.what; the task classes repeat 1 and 4, so keep them equal.
     */
    public static final int ACCOUNT_CREATE_MSG = 1;
    public static final int SUBSCRIPTION_CREATE_MSG = 2;
    public static final int SUBSCRIPTION_QUERY_MSG = 3;
    public static final int CARD_NUMBER_PLUS_MSG = 4;
}
