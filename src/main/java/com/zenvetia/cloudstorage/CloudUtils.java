/*
 * Static helpers for the cloud storage layer. They check CloudEntry objects against the provider
 * currently chosen in CloudStorageManager, normalize paths, names and extension filters before
 * they reach a service, read a server override from shared preferences, convert dates and display
 * units, measure free storage and append lines to a log file on external storage. The two entry
 * checks read CloudStorageManager.mServiceProvider, so an entry made under one provider fails them
 * once setServiceProvider selects another.
 */
package com.zenvetia.cloudstorage;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class CloudUtils {

    protected static final String DATE_PATTERN_LOG = "yyyy-MM-dd HH:mm:ss";

    /**
     * Settings (preferences "com_zenvetia_cloudstorage_Servers") naming the server a service's calls
     * go to instead of the service's own, as a base url such as "http://127.0.0.1:8080/".
     */
    public static final String PREFERENCES_NAME_SERVERS = "com_zenvetia_cloudstorage_Servers";
    public static final String KEY_SERVER_DROPBOX = "dropbox";
    public static final String KEY_SERVER_GOOGLE_DRIVE = "google_drive";

    /**
     * The base url set for the service, or null to use the service's own hosts.
     */
    protected static String getServerSetting(Context context, String service) {
        // An unset key and a stored empty string both yield null, so callers can treat null alone
        // as "use the service's own hosts".
        String url = context.getSharedPreferences(PREFERENCES_NAME_SERVERS, Context.MODE_PRIVATE).getString(service, null);
        return checkValidString(url) ? url : null;
    }

    /**
     * A null Long maps to 0, so callers can unbox sizes or times without a null check.
     */
    protected static long filterNull(Long value) {
        return (value == null ? 0 : value);
    }

    protected static String filterNull(String value) {
        return (value == null ? "" : value);
    }

    protected static boolean checkValidString(String string) {
        boolean result = false;
        if (string != null && string.length() > 0) {
            result = true;
        }
        return result;
    }

    /**
     * A file is any entry of the current provider whose type is not "folder"; a null type counts
     * as a file. For example, an entry with provider DROPBOX and mType null passes while the
     * manager is set to DROPBOX, and fails after it is switched to ONE_DRIVE.
     */
    protected static boolean checkValidFile(CloudEntry entry) {
        boolean result = false;
        if (entry != null && entry.mServiceProvider !=CloudStorageManager.ServiceProvider.NONE && entry.mServiceProvider == CloudStorageManager.mServiceProvider && (entry.mType == null || (entry.mType != null && entry.mType.equals("folder") == false))) {
            result = true;
        }
        return result;
    }

    protected static boolean checkValidFolder(CloudEntry entry) {
        boolean result = false;
        // Entries tagged NONE are always rejected, and the type must be exactly "folder", so a
        // null type fails here.
        if (entry != null && entry.mServiceProvider !=CloudStorageManager.ServiceProvider.NONE && entry.mServiceProvider == CloudStorageManager.mServiceProvider && entry.mType != null && entry.mType.equals("folder") == true) {
            result = true;
        }
        return result;
    }

    /**
     * Empty segments are dropped and each kept segment gets one leading slash, e.g.
     * "storage//folder/123.jpg/" becomes "/storage/folder/123.jpg". Null, "" or "/" all give "".
     */
    protected static String trimPath(String input) {
        if (input == null) return "";
        String result = "";
        String[] paths = input.split("/");
        for (String path : paths) {
            if (path.length() > 0) {
                result = result + "/" + path;
            }
        }

        if (result.length() > 0) {
            return result;
        }
        else {
            return "";
        }
    }

    protected static String trimName(String input) {
        if (input == null) return "";
        // Every slash is removed rather than split on, so "a/b" becomes "ab" instead of "b".
        return input.replace("/", "");
    }

    protected static String trimFileExt(String input) {
        if (input == null) return "";
        // Every dot is removed, e.g. ".jpg" becomes "jpg" and "tar.gz" becomes "targz".
        return input.replace(".", "");
    }

    protected static long getAvailableStorageSize(File path) throws IOException {
        StatFs stat = new StatFs(path.getAbsolutePath());
        long blockSize;
        long availableBlocks;
        // The long getters exist only from API 18. Below that the int values are widened into the
        // long locals before multiplying, so 1000 blocks of 4096 bytes give 4,096,000 without int
        // overflow.
        if (Build.VERSION.SDK_INT < 18) {
            blockSize = stat.getBlockSize();
            availableBlocks = stat.getAvailableBlocks();
        }
        else {
            blockSize = stat.getBlockSizeLong();
            availableBlocks = stat.getAvailableBlocksLong();
        }
        return availableBlocks * blockSize;
    }

    protected static String expandUrl(String url) throws IOException {
        URL obj = new URL(url);
        // getHeaderField sends the request. Redirects are not followed, so the redirect target
        // stays readable; a response without a Location header returns null.
        HttpURLConnection conn = (HttpURLConnection) obj.openConnection(Proxy.NO_PROXY);
        // normally, 3xx is redirect
        conn.setInstanceFollowRedirects(false);
        String longUrl = conn.getHeaderField("Location");
        conn.disconnect();
        return longUrl;
    }

    public static String changeDateFormat(String dateString, String patternSrc, TimeZone timeZoneSrc, String patternResult, TimeZone timeZoneResult) throws ParseException {
        // Locale.US keeps parsing independent of the device language. Non-lenient parsing makes
        // out-of-range fields such as month 13 throw ParseException instead of rolling over.
        SimpleDateFormat dateFormat = new SimpleDateFormat(patternSrc, Locale.US);
        dateFormat.setTimeZone(timeZoneSrc);
        dateFormat.setLenient(false);
        SimpleDateFormat outputFormat = new SimpleDateFormat(patternResult, Locale.US);
        outputFormat.setTimeZone(timeZoneResult);
        outputFormat.setLenient(false);
        return outputFormat.format(dateFormat.parse(dateString));
    }

    public static String changeDateFormat(Date date, String patternResult, TimeZone timeZoneResult) throws ParseException {
        SimpleDateFormat outputFormat = new SimpleDateFormat(patternResult, Locale.US);
        outputFormat.setTimeZone(timeZoneResult);
        outputFormat.setLenient(false);
        return outputFormat.format(date);
    }

    public static String changeDateFormat(String dateString, String patternSrc, String patternResult) throws ParseException {
        // With UTC on both sides, only the pattern changes and the clock time is kept as written.
        TimeZone timeZoneSrc = TimeZone.getTimeZone("UTC");
        TimeZone timeZoneResult = TimeZone.getTimeZone("UTC");
        return changeDateFormat(dateString, patternSrc, timeZoneSrc, patternResult, timeZoneResult);
    }

    public static String convertUnixTimeToString(long unixtime, String pattern, TimeZone timeZone) {
        // Date(long) takes milliseconds since the epoch, so unixtime must be in milliseconds, not
        // seconds.
        Date date = new Date (unixtime);
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, Locale.US);
        dateFormat.setTimeZone(timeZone);
        dateFormat.setLenient(false);
        return dateFormat.format(date);
    }

    public static long convertStringToUnixTime(String dateString, String pattern) throws ParseException {
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, Locale.US);
        // The string is read as UTC, and the result is in milliseconds.
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        dateFormat.setLenient(false);
        Date date = dateFormat.parse(dateString);
        return (date == null ? 0 : date.getTime());
    }

    public static String getCurrentDate(String pattern, TimeZone timeZone) {
        long timeStamp = (new Date()).getTime();
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, Locale.US);
        dateFormat.setTimeZone(timeZone);
        dateFormat.setLenient(false);
        // format accepts the boxed long timestamp as well as a Date.
        return dateFormat.format(timeStamp);
    }

    public static float convertDpToPixel(float dp, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // densityDpi / 160 is the scale factor: at 480 dpi, 10 dp gives 30 px.
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }

    public static float convertPixelsToDp(float px, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Inverse of convertDpToPixel: at 480 dpi, 30 px gives 10 dp.
        float dp = px / (metrics.densityDpi / 160f);
        return dp;
    }

    protected static void writeLogFile(Context con, String log){
        if (con == null) return;

        try {
            FileOutputStream fileOutputStream = null;
            PrintStream printStream = null;

            // The timestamp uses the device's default time zone, unlike the UTC defaults of the
            // conversion helpers.
            String timeStamp = CloudUtils.getCurrentDate(DATE_PATTERN_LOG, TimeZone.getDefault()) + " " + log + "\n";

            {
                String folderPath = Environment.getExternalStorageDirectory().toString();
                String fileName = "CloudStorageLog.txt";
                String filePath = folderPath + "/" + fileName;

                File fileLogger = new File(filePath);

                // Opening in append mode keeps earlier lines in CloudStorageLog.txt. An
                // IOException is only printed, so logging never fails the caller.
                fileOutputStream = new FileOutputStream(fileLogger,true);
                printStream = new PrintStream(fileOutputStream);

                printStream.append(timeStamp);

                printStream.close();
                fileOutputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
