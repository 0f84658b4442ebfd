// Stand-in for the native side of the vendor's store ordering, com.zenvetia.supermarket.
// JNISDK_SUPERMARKET (not available): the order field keys, the order server address and the
// payload encoder. The server is licence-side: the address is the licence setting (system property
// license.server, a server on this machine: the refusing stand-in com.zenvetia.standins.
// LicenseServer, or a closed port), so SuperStoreUtility never gets its "ok:1" and every order is
// refused.
package com.zenvetia.supermarket;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class JNISDK_SUPERMARKET {

    public static final String PP_INFO_CMD = "cmd";
    public static final String PP_CMD_order = "order";
    public static final String PP_INFO_ProductName = "product";
    public static final String PP_INFO_Price = "price";
    public static final String PP_INFO_BuyCount = "count";
    public static final String PP_INFO_UserName = "name";
    public static final String PP_INFO_UserMobile = "mobile";
    public static final String PP_INFO_Need_UN = "need_un";
    public static final String PP_INFO_UN = "un";
    public static final String PP_INFO_UN_Title = "un_title";
    public static final String PP_INFO_StoreNo = "store";
    public static final String PP_INFO_Info = "info";
    public static final String PP_INFO_UserMemo = "memo";

    public static final String SERVER_URL_EZ = System.getProperty("license.server", "http://127.0.0.1:9")
            + "/superstore/order?v=1";

    /**
     * URL-encodes the first aLength bytes of aData (as UTF-8 text) into aOut as "data=<text>".
     * Returns the encoded length, or -1 when it does not fit.
     */
    public static int UrlEasyEncodeEx_Bin(byte[] aData, int aLength, byte[] aOut) {
        if (aData == null || aOut == null) {
            return -1;
        }
        try {
            byte[] encoded = ("data=" + URLEncoder.encode(new String(aData, 0, Math.min(aLength, aData.length), "UTF-8"),
                    "UTF-8")).getBytes("US-ASCII");
            if (encoded.length > aOut.length) {
                return -1;
            }
            System.arraycopy(encoded, 0, aOut, 0, encoded.length);
            return encoded.length;
        } catch (UnsupportedEncodingException e) {
            return -1;
        }
    }
}
