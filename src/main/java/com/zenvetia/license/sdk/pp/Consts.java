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
     * Used as Message.what; the task classes repeat 1 and 4, so keep them equal.
     */
    public static final int ACCOUNT_CREATE_MSG = 1;
    public static final int SUBSCRIPTION_CREATE_MSG = 2;
    public static final int SUBSCRIPTION_QUERY_MSG = 3;
    public static final int CARD_NUMBER_PLUS_MSG = 4;
}
