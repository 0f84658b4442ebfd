/*
 * Turns a PPMarketOrder into an encoded byte payload and posts it to the store server, alongside
 * two unrelated Android helpers. getEncodeData writes one key:value line per order field, passes
 * the bytes through the native UrlEasyEncodeEx_Bin routine and returns the trimmed result.
 * executeCommand then either sends that payload with Command_Send_Data or probes the server with
 * Command_Check. It reports success only for an exact 'ok:1' reply. unbindDrawables and
 * getBuildTime stand apart from that flow.
 */
package com.zenvetia.bcr.worldcard.superstore;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.zenvetia.supermarket.JNISDK_SUPERMARKET;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Date;

public class SuperStoreUtility {
    private static String TAG = "SuperStoreUtility";
    /**
     * False here, so log() prints nothing unless this flag is changed.
     */
    private static boolean DEBUG = false;

    public static byte[] getEncodeData(PPMarketOrder aOrder) {
        // Each field becomes a 'key:value' line ending in a newline, with keys from
        // JNISDK_SUPERMARKET constants. The Price line carries the total price, not the unit
        // price.
        String urlData = JNISDK_SUPERMARKET.PP_INFO_CMD + ":" + JNISDK_SUPERMARKET.PP_CMD_order + "\n";
        urlData += JNISDK_SUPERMARKET.PP_INFO_ProductName + ":" + aOrder.getProductName() + "\n";
        urlData += JNISDK_SUPERMARKET.PP_INFO_Price + ":" + aOrder.getProductTotalPrice() + "\n";
        urlData += JNISDK_SUPERMARKET.PP_INFO_BuyCount + ":" + aOrder.getProductCount() + "\n";
        urlData += JNISDK_SUPERMARKET.PP_INFO_UserName + ":" + aOrder.getCustomerName() + "\n";
        urlData += JNISDK_SUPERMARKET.PP_INFO_UserMobile + ":" + aOrder.getCustomerPhone() + "\n";
        urlData += JNISDK_SUPERMARKET.PP_INFO_Need_UN + ":" + aOrder.getIsNeedBusinessNumber() + "\n";
        urlData += JNISDK_SUPERMARKET.PP_INFO_UN + ":" + aOrder.getBusinessNumber() + "\n";
        urlData += JNISDK_SUPERMARKET.PP_INFO_UN_Title + ":" + aOrder.getBusinessTitle() + "\n";
        urlData += JNISDK_SUPERMARKET.PP_INFO_StoreNo + ":" + aOrder.getFamilyStoreNumber() + "\n";
        urlData += JNISDK_SUPERMARKET.PP_INFO_Info + ":" + aOrder.getInfo() + "\n";
        // The replacement text is a backslash followed by n, so each newline in the note becomes
        // those two characters and the note stays on a single line.
        urlData += JNISDK_SUPERMARKET.PP_INFO_UserMemo + ":" + aOrder.getNote().replaceAll("\n", "\\\\n") + "\n";

        log("urlData = " + urlData);

        // getBytes() encodes with the platform default charset.
        byte[] dataOrg = urlData.getBytes();

        // Size the output buffer from the encoded byte length, not the character count.
        int len = dataOrg.length;
        // Gives the encoder twice the input length plus ten bytes of room.
        byte[] dataEnc = new byte[len * 2 + 10];
        int lenEnc = JNISDK_SUPERMARKET.UrlEasyEncodeEx_Bin(dataOrg, dataOrg.length, dataEnc);
        // A positive return is the number of encoded bytes written, and only that prefix is copied
        // out; zero or a negative result yields null.
        if (lenEnc > 0) {
            byte[] input = new byte[lenEnc];
            for (int i = 0; i < lenEnc; i++) {
                input[i] = dataEnc[i];
            }
            return input;
        } else {
            return null;
        }
    }

    private static void log(String aMessage) {
        if (DEBUG) {
            Log.d(TAG, aMessage);
        }
    }

    /**
     * Command codes for executeCommand; any other value posts to the base URL without a body.
     */
    public static int Command_Check = 0;
    public static int Command_Send_Data = 1;

    /**
     * Returns true only when the whole response body, its lines joined with no separator, equals
     * 'ok:1'. A different reply, an empty Send_Data payload or any exception all give false.
     */
    public static boolean executeCommand(int aCommand, byte[] aData) {
        try {

            URL uObj = null;
            String sUrl = JNISDK_SUPERMARKET.SERVER_URL_EZ;
            if (aCommand == Command_Check) {
                // The check request adds the cc parameter with '&' and, since it never writes a
                // body, sends nothing else.
                sUrl += "&cc=1";
            }

            uObj = new URL(sUrl);

            HttpURLConnection connection = (HttpURLConnection) uObj.openConnection();
            if (connection == null) {
                return false;
            }
            int datalen = 0;
            if(aData != null) {
                datalen = aData.length;
            }
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setUseCaches(false);
            // A connect that takes longer than 10 seconds throws SocketTimeoutException, which is
            // caught below, so the call returns false.
            connection.setConnectTimeout(10000);

            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setRequestProperty("Content-Length", String.valueOf(datalen));

            if (aCommand == Command_Send_Data) {
                // Rejected before the output stream is opened, so an empty payload never reaches
                // the server.
                if(aData == null || aData.length == 0){
                    return false;
                }
                DataOutputStream outputStream = new DataOutputStream(connection.getOutputStream());
                outputStream.write(aData);
            }


            // For Command_Check, which never opens the output stream, this call is what sends the
            // request and waits for the reply.
            BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF8"));
            String resultData = "";
            String sInputLine = null;
            try {
                while ((sInputLine = in.readLine()) != null) {
                    resultData += sInputLine;
                }
            } finally {
                in.close();
            }

            if (resultData.equals("ok:1")) {
                return true;
            } else {
                return false;
            }
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Recursively clears each background drawable's callback and empties every ViewGroup beneath
     * the given view. An AdapterView's own background is cleared, but its children are neither
     * visited nor removed, because its removeAllViews throws UnsupportedOperationException.
     */
    public static void unbindDrawables(View view) {
        if (view == null) {
            return;
        }
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }


    /**
     * Returns versionName, an underscore and the date as yyyyMMdd; if the package lookup or
     * formatting fails, the result stays empty.
     */
    public static String getBuildTime(Context aContext) {
        String buildtime = "";
        try {
            PackageInfo info = aContext.getPackageManager().getPackageInfo(aContext.getPackageName(), 0);
            // A fixed literal rather than the current time, so the date part is the same on every
            // call.
            long buildate = 1632740424725l;
            buildtime = info.versionName + "_" + DateFormat.format("yyyyMMdd", new Date(buildate));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Log.d(TAG, "NameNotFoundException: " + e.getMessage());
        } catch (Exception e2) {
            e2.printStackTrace();
            Log.d(TAG, "Exception: " + e2.getMessage());
        }
        return buildtime;
    }

}
