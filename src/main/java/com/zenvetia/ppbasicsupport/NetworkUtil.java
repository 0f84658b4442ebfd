/*
 * Static connectivity checks built on ConnectivityManager's NetworkInfo, plus two POST helpers.
 * Every check catches exceptions, logs them at debug level, and returns false or a fallback
 * string, so a failed query looks the same as having no network. The "available" checks test only
 * isAvailable, while the "connected" ones also require isConnected. The POST helpers write no
 * body, use 3-second connect and read timeouts, and return the response body only for HTTP 200;
 * otherwise they return "".
 */
package com.zenvetia.ppbasicsupport;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class NetworkUtil {

    private static final String TAG = "NetworkUtil";

    /***
     * Checks for availability of a network connection(WiFi, Cellular, Bluetooth, Ethernet, Vpn).
     */
    public static boolean isAvailable(Context aContext) {

        boolean isAvailable = false;

        try {
            ConnectivityManager connMgr = (ConnectivityManager)
                    aContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connMgr != null) {
                // This is null when there is no default network, which leaves the result false.
                NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.isAvailable()) {
                    isAvailable = true;
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "Exception: " + e.getMessage());
        }
        return isAvailable;
    }

    /***
     * Checks if there is any connectivity to the internet(WiFi, Cellular, Bluetooth, Ethernet, Vpn).
     */
    public static boolean isConnected(Context aContext) {

        boolean isConnected = false;

        try {
            ConnectivityManager connMgr = (ConnectivityManager)
                    aContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connMgr != null) {
                NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                // Unlike isAvailable, this needs the active network to be connected as well as
                // available.
                if (networkInfo != null && networkInfo.isAvailable() &&
                        networkInfo.isConnected()) {
                    isConnected = true;
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "Exception: " + e.getMessage());
        }
        return isConnected;
    }

    /***
     * Returns the type name of the first connected network, checked in the order
     * mobile, WiFi, ethernet, or "No network is connected" if none is connected.
     */
    public static String getNetworkTypeName(Context aContext) {

        try {
            ConnectivityManager connMgr = (ConnectivityManager)
                    aContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connMgr != null) {
                // Networks are checked in a fixed order, so when both mobile and Wi-Fi are
                // connected, the mobile type name is returned.
                NetworkInfo mobileNetwork = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo wifiNetwork = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                NetworkInfo emulatorNetwork = connMgr.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);

                if (mobileNetwork != null && mobileNetwork.isAvailable() &&
                        mobileNetwork.isConnected()) {
                    return mobileNetwork.getTypeName();
                } else if (wifiNetwork != null && wifiNetwork.isAvailable() &&
                        wifiNetwork.isConnected()) {
                    return wifiNetwork.getTypeName();
                } else if (emulatorNetwork != null && emulatorNetwork.isAvailable() &&
                        emulatorNetwork.isConnected()) {
                    return emulatorNetwork.getTypeName();
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "Exception: " + e.getMessage());
        }
        // The same literal is returned when the service is missing or the query throws, so callers
        // that compare text must match it exactly.
        return "No network is connected";
    }

    /**
     * Ethernet counts as a pass here too. For example, a wired device with Wi-Fi off returns true.
     */
    public static boolean isWifiConnected(Context aContext) {

        boolean isWifiConnected = false;

        try {
            ConnectivityManager connMgr = (ConnectivityManager)
                    aContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connMgr != null) {
                NetworkInfo wifiNetwork = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (wifiNetwork != null && wifiNetwork.isAvailable() && wifiNetwork.isConnected()) {
                    isWifiConnected = true;
                }

                // The ethernet query is made only when Wi-Fi has not already matched.
                if (!isWifiConnected) {
                    NetworkInfo emulatorNetwork =
                            connMgr.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
                    if (emulatorNetwork != null && emulatorNetwork.isAvailable() &&
                            emulatorNetwork.isConnected()) {
                        isWifiConnected = true;
                    }
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "Exception: " + e.getMessage());
        }
        return isWifiConnected;
    }

    /**
     * This tests availability only. It returns true when any of the three types is available, even
     * if none of them is connected.
     */
    public static boolean isWifiOrMobileAvailable(Context aContext) {

        boolean isConnected = false;

        try {
            ConnectivityManager connMgr = (ConnectivityManager)
                    aContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connMgr != null) {
                NetworkInfo wifiNetwork = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                NetworkInfo mobileNetwork = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo emulatorNetwork = connMgr.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
                // For example, Wi-Fi available but not connected, with no mobile network info,
                // still gives true.
                if ((wifiNetwork != null && wifiNetwork.isAvailable()) ||
                        (mobileNetwork != null && mobileNetwork.isAvailable()) ||
                        (emulatorNetwork != null && emulatorNetwork.isAvailable()) ) {
                    isConnected = true;
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "Exception: " + e.getMessage());
        }
        return isConnected;
    }

    public static boolean isWifiOrMobileConnected(Context aContext) {

        boolean isConnected = false;

        try {
            ConnectivityManager connMgr = (ConnectivityManager)
                    aContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connMgr != null) {
                NetworkInfo wifiNetwork = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                NetworkInfo mobileNetwork = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo emulatorNetwork = connMgr.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
                // Each type must be both available and connected. Available-but-idle networks do
                // not count, unlike in isWifiOrMobileAvailable.
                if ((wifiNetwork != null && wifiNetwork.isAvailable() && wifiNetwork.isConnected()) ||
                        (mobileNetwork != null && mobileNetwork.isAvailable() && mobileNetwork.isConnected()) ||
                        (emulatorNetwork != null && emulatorNetwork.isAvailable() && emulatorNetwork.isConnected()) ) {
                    isConnected = true;
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "Exception: " + e.getMessage());
        }
        return isConnected;
    }

    /**
     * Sends a POST with only the JSON content-type header. setDoOutput is enabled, but no request
     * body is ever written.
     */
    public static String httpUrlConnPost(String aWebServiceUrl) {

        String         response = "";
        HttpURLConnection httpConn = null;

        try {
            URL url = new URL(aWebServiceUrl);
            httpConn = (HttpURLConnection) url.openConnection();
            httpConn.setConnectTimeout(3000);
            httpConn.setUseCaches(false);
            httpConn.setInstanceFollowRedirects(true);
            httpConn.setReadTimeout(3000);
            httpConn.setDoInput(true);
            httpConn.setDoOutput(true);
            httpConn.setRequestMethod("POST");
            httpConn.setRequestProperty("Content-Type",
                    "application/json;charset=UTF-8");

            // Connect the URL
            httpConn.connect();

            // Get response from server
            int responseCode = httpConn.getResponseCode();
            // Any code other than 200, including other 2xx codes, leaves the response as "".
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream           is = httpConn.getInputStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(
                        (is)));
                StringBuffer          stringBuffer = new StringBuffer();

                String line;
                // readLine strips line terminators, so a body of "a\nb" comes back as "ab".
                while ((line = bufferedReader.readLine()) != null) {
                    stringBuffer.append(line);
                }

                // Close streams
                is.close();
                bufferedReader.close();

                response = stringBuffer.toString();
            }
        } catch (Exception e) {
            // A bad URL, a timeout or an I/O error is swallowed here, so the caller sees "" just
            // as for a non-200 reply.
            e.printStackTrace();
        } finally {
            // Disconnecting in finally releases the connection on both the success and the failure
            // path.
            if (httpConn != null) {
                httpConn.disconnect();
            }
        }
        return response;
    }

    public static String httpsUrlConnPost(String aWebServiceUrl) {

        String         response = "";
        HttpsURLConnection httpsConn = null;

        try {
            URL url = new URL(aWebServiceUrl);
            httpsConn = (HttpsURLConnection) url.openConnection();
            httpsConn.setConnectTimeout(3000);
            httpsConn.setUseCaches(false);
            httpsConn.setInstanceFollowRedirects(true);
            httpsConn.setReadTimeout(3000);
            httpsConn.setDoInput(true);
            httpsConn.setDoOutput(true);
            httpsConn.setRequestMethod("POST");
            httpsConn.setRequestProperty("Content-Type",
                    "application/json;charset=UTF-8");

            // Connect the URL
            httpsConn.connect();

            // Get response from server
            int responseCode = httpsConn.getResponseCode();
            // Same rule as the plain HTTP helper: only 200 yields a body, and lines are joined
            // without their terminators.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream           is = httpsConn.getInputStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(
                        (is)));
                StringBuffer          stringBuffer = new StringBuffer();

                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    stringBuffer.append(line);
                }

                // Close streams
                is.close();
                bufferedReader.close();

                response = stringBuffer.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (httpsConn != null) {
                httpsConn.disconnect();
            }
        }
        return response;
    }
}
