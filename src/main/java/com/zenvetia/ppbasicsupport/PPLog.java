package com.zenvetia.ppbasicsupport;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.ParseException;

public class PPLog {
    public static boolean ERROR_ENABLE = true;
    public static boolean RELEASE_ENABLE = true;
    /**
     * 72 hours in milliseconds: 60 * 60 * 1000 * 72 = 259,200,000, which still fits in int
     * arithmetic before widening to long.
     */
    private static final long mLimitation = 60 * 60 * 1000 * 72;
    private static String mProductName = "WorldCard_OC365";
    public static boolean DEBUG_ENABLE = false;
    public static boolean TRACE_ENABLE = false;
    public static boolean LOG_TO_FILE = false;
    /**
     * Each log file is this prefix plus "yyyyMMdd.txt", so there is one file per calendar day.
     */
    public static String LogFilePrefix =
            Environment.getExternalStorageDirectory() + "/worldcard_mobile_oc365/Log_";
    /**
     * This is the day of the last purge. 0 means none has run yet, so the first purge check always
     * proceeds.
     */
    private static long mLastCheckTime = 0L;

    /**
     * @return The product name used in the log folder path
     */
    public static String getProductName() {
        return mProductName;
    }

    public static void InitRootDir(Context aContext) {
        // Below Android P the prefix stays on shared external storage. From P on, it moves to the
        // app-specific external files directory.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            LogFilePrefix = aContext.getExternalFilesDir(null).getAbsolutePath() + File.separator;
            LogFilePrefix = LogFilePrefix + "Log_";
        }
    }

    /**
     * Change the product name used in the log folder path and create that folder if needed
     *
     * @param aProductName
     */
    public static void changeProductName(String aProductName) {
        // A null or empty name leaves both the product name and the log prefix unchanged.
        if (aProductName == null || aProductName.length() <= 0) {
            return;
        }
        mProductName = aProductName;
        // This always points the prefix at shared external storage, so calling it after
        // InitRootDir replaces the app-specific path.
        LogFilePrefix = Environment.getExternalStorageDirectory() + "/" + mProductName + "/Log_";
        File mDir = new File(Environment.getExternalStorageDirectory() + "/" + mProductName);
        if (!mDir.exists()) {
            // mkdir creates only the last folder level; its result is not checked.
            mDir.mkdir();
        }
    }

    /**
     * Print out a debugging log with the provided tag and message if PPLog.DEBUG_ENABLE=true
     *
     * @param aTag
     * @param aContent
     */
    public static void debugLog(String aTag, String aContent) {
        debugLog(aTag, aContent, null);
    }

    /**
     * Print out a debugging log with the provided tag, message, and exception if
     * PPLog.DEBUG_ENABLE=true
     *
     * @param aTag
     * @param aContent
     * @param tr
     */
    public static void debugLog(String aTag, String aContent, Throwable tr) {
        if (DEBUG_ENABLE) {
            if (tr != null) {
                Log.d(aTag, aContent, tr);
            } else {
                Log.d(aTag, aContent);
            }
            // The message also reaches the file only when LOG_TO_FILE is true. The tag and
            // throwable are never written there.
            LogToFile(aContent);
        }
    }

    /**
     * Print out a tracing log with the provided tag and message if PPLog.TRACE_ENABLE=true
     *
     * @param aTag
     * @param aContent
     */
    public static void traceLog(String aTag, String aContent) {
        traceLog(aTag, aContent, null);
    }

    /**
     * Print out a tracing log with the provided tag, message, and exception if
     * PPLog.TRACE_ENABLE=true
     *
     * @param aTag
     * @param aContent
     * @param tr
     */
    public static void traceLog(String aTag, String aContent, Throwable tr) {
        if (TRACE_ENABLE) {
            if (tr != null) {
                Log.w(aTag, aContent, tr);
            } else {
                Log.w(aTag, aContent);
            }
            LogToFile(aContent);
        }
    }

    /**
     * Print out a release log with the provided tag and message if PPLog.RELEASE_ENABLE=true
     *
     * @param aTag
     * @param aContent
     */
    public static void releaseLog(String aTag, String aContent) {
        releaseLog(aTag, aContent, null);
    }

    /**
     * Print out a release log with the provided tag, message, and exception if
     * PPLog.RELEASE_ENABLE=true
     *
     * @param aTag
     * @param aContent
     * @param tr
     */
    public static void releaseLog(String aTag, String aContent, Throwable tr) {
        if (RELEASE_ENABLE) {
            if (tr != null) {
                Log.i(aTag, aContent, tr);
            } else {
                Log.i(aTag, aContent);
            }
            LogToFile(aContent);
        }
    }

    private static boolean RemoveLogFilesOver3Days(final File aFDir) {
        if (aFDir == null || !aFDir.exists()) {
            return false;
        }
        final String convertCurrentDate = DateTimeUtil.getCurrentDate("yyyyMMdd");
        try {
            long mUnixTimeToday = DateTimeUtil.convertStringToUnixTime(convertCurrentDate,"yyyyMMdd");
            // Purging runs at most once per 72 hours. Example: last purge on day D, today D+2
            // gives 48 h < 72 h, so skip; D+3 purges. If the clock moves back before the last
            // purge, it also skips.
            if ((mUnixTimeToday < mLastCheckTime) || (mUnixTimeToday - mLastCheckTime < mLimitation)) {
                return false;
            }

            FilenameFilter filter = new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    // Only names starting with "Log_" directly inside this folder are candidates.
                    return name != null && !name.isEmpty() && name.startsWith("Log_") && dir.getAbsolutePath().equalsIgnoreCase(aFDir.getAbsolutePath());
                }
            };
            File[] list = aFDir.listFiles(filter);
            if (list == null) {
                return false;
            }
            long lastModified;
            for (File each : list) {
                lastModified = each.lastModified();
                // A file is deleted once its last change is at least 72 hours before today's date
                // (yyyyMMdd) as unix time. Today's own file always passes this test, so it is
                // never removed.
                if (lastModified < mUnixTimeToday && (mUnixTimeToday - lastModified >= mLimitation)) {
                    each.delete();
                }
            }
            // This is reached only after a successful scan. A ParseException leaves the old value,
            // so the next call tries again.
            mLastCheckTime = mUnixTimeToday;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Appends one timestamped line to today's file. Returns that file's path, or "" when file
     * logging is off or any step fails.
     */
    public static String LogToFile(String aMsg) {
        if (LOG_TO_FILE == false) {
            return "";
        }
        String currentDate = DateTimeUtil.getCurrentDate("yyyyMMdd");
        String fileName = LogFilePrefix + currentDate + ".txt";
        File file = new File(fileName);
        String log_folder = file.getParent();
        if (log_folder == null || log_folder.isEmpty()) {
            return "";
        }
        File log_dir = new File(log_folder);
        // If a plain file already sits at the folder path, nothing is written.
        if (log_dir.exists() && log_dir.isDirectory() == false) {
            return "";
        }
        if (log_dir.exists() == false && log_dir.mkdir() == false) {
            return "";
        }
        // Old files are purged before the write; this never touches the file being written.
        RemoveLogFilesOver3Days(log_dir);
        String dateTime = DateTimeUtil.getCurrentDate("yyyy/MM/dd HH:mm:ss:SSS");
        try {
            if (!file.exists()) {
                if (file.createNewFile() == false) {
                    return "";
                }
            }
            FileOutputStream appendString = new FileOutputStream(file, true);
            try {
                // Each line reads "yyyy/MM/dd HH:mm:ss:SSS message" and ends in CRLF. getBytes uses
                // the platform default charset.
                String content = dateTime + " " + aMsg + "\r\n";
                appendString.write(content.getBytes());
                appendString.flush();
            } finally {
                appendString.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return "";
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
        return fileName;
    }

    /**
     * Unlike the other levels, errors have no Throwable overload.
     */
    public static void errorLog(String aTag, String aContent) {
        if (ERROR_ENABLE) {
            Log.e(aTag, aContent);
            LogToFile(aContent);
        }
    }
}
