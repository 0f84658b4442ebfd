package com.zenvetia.bcr.license;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.zenvetia.license.sdk.pp.Consts;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Checks an activation code with the licence server (PPRManage): the request is a block of
 * "key:value" lines, the reply carries the server's verdict as "result:N".
 * 1 and 3 mean the code is accepted; -1 unknown error, -2 account, -3 certificate, -4 quota,
 * -11 serial not found, -21 bad serial, -24 server not responding, -25 device not found,
 * -30 platform not supported.
 */
public class PPLicenseChecker {
    private static final String TAG = "PPLicenseChecker";

    public static final int RESULT_UNKNOWN = -1;
    public static final int RESULT_SERVER_NOT_RESPONSE = -24;

    /** File in the data folder that keeps an accepted activation (removed by deletePaymentFile). */
    public static final String CODE_FILE = "code.dat";

    public PPLicenseChecker() {
    }

    /**
     * The Wi-Fi MAC address used as the user id when there is no Google account, or null when
     * there is no Wi-Fi.
     */
    public static String getWifiMacAddress(Context aContext) {
        WifiManager wifiManager = (WifiManager) aContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return null;
        }
        WifiInfo info = wifiManager.getConnectionInfo();
        return info == null ? null : info.getMacAddress();
    }

    /**
     * The request body of a licence command, one "key:value" line per field.
     */
    public static String getUrlData(String aCommand, String aProductSN, String aUserID, int aRegMode, String aEmail) {
        return "cmd:" + aCommand + "\n"
                + "sn:" + aProductSN + "\n"
                + "uid:" + aUserID + "\n"
                + "mode:" + aRegMode + "\n"
                + "email:" + aEmail + "\n";
    }

    /**
     * Posts aRequestBody to the licence server at aUrl (or at the server the licence setting
     * names) and returns its verdict. An accepted code is kept in aDataPath + CODE_FILE.
     * Runs the network call on the calling thread.
     */
    public int doServerChecker(Context aContext, String aUrl, String aRequestBody, String aUserID, String aDataPath) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(Consts.serverUrl(aUrl)).openConnection();
            byte[] body = aRequestBody.getBytes("UTF-8");
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestProperty("Content-Type", "text/plain; charset=UTF-8");
            connection.setRequestProperty("Content-Length", String.valueOf(body.length));
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();

            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            String reply = readAll(in);
            int result = parseResult(reply);
            if (status == HttpURLConnection.HTTP_OK && (result == 1 || result == 3)) {
                saveActivation(aDataPath, aUserID, reply);
            } else if (status != HttpURLConnection.HTTP_OK && (result == 1 || result == 3)) {
                result = RESULT_UNKNOWN;
            }
            return result;
        } catch (IOException e) {
            Log.w(TAG, "licence server not reached: " + e.getMessage());
            return RESULT_SERVER_NOT_RESPONSE;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static int parseResult(String aReply) {
        for (String line : aReply.split("\n")) {
            String l = line.trim();
            if (l.startsWith("result:")) {
                try {
                    return Integer.parseInt(l.substring("result:".length()).trim());
                } catch (NumberFormatException e) {
                    return RESULT_UNKNOWN;
                }
            }
        }
        return RESULT_UNKNOWN;
    }

    private static String readAll(InputStream aIn) throws IOException {
        if (aIn == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(aIn, "UTF-8"));
        String line;
        while ((line = reader.readLine()) != null) {
            sb.append(line).append('\n');
        }
        reader.close();
        return sb.toString();
    }

    private static void saveActivation(String aDataPath, String aUserID, String aReply) throws IOException {
        FileOutputStream out = new FileOutputStream(new File(aDataPath, CODE_FILE));
        try {
            out.write(("uid:" + aUserID + "\n" + aReply).getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }
}
