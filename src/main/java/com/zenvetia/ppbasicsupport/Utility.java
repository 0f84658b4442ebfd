/*
 * Static helpers for the app's file handling, crash-marker cleanup, hotspot lookup, random hex
 * IDs, locale and time-zone codes, and view teardown. The file helpers build on each other:
 * MoveDataToHome checks the target with CheckTargetDirectoryStructure and then renames or copies
 * through copyDirectory and copyFile, and copyDirectory recurses through copyFile. The path-based
 * copyFile delegates to the stream-based one. Failures are mostly logged or turned into a false or
 * empty return. The only field this class writes is mWaitRemoveCrashFile, set by clearCrashLabel.
 */
package com.zenvetia.ppbasicsupport;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.security.SecureRandom;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Utility {

    public static MyExceptionHandler.ExceptionCallbackListener mExceptionCallbackHandler = null;
    /**
     * Crash file path whose deletion waits on the storage permission; clearCrashLabel resets it to
     * null on every call and sets it only when it starts a permission request.
     */
    public static String mWaitRemoveCrashFile = null;

    /**
     * Renames the file to del_ plus the current milliseconds in the same folder, then deletes the
     * renamed file; at 12345 ms, /a/b.db becomes /a/del_12345. True only if both steps succeed,
     * false for null or a missing path; a failed delete leaves the file under the del_ name.
     */
    public static boolean safeDelete(File fDelete) {
        boolean bRet = false;
        if (fDelete == null)
            return bRet;
        if (fDelete.exists()) {
            File fDeleting = new File(fDelete.getParent() + File.separator +
                    "del_" + Long.toString(System.currentTimeMillis()));
            if (fDelete.renameTo(fDeleting)) {
                if (fDeleting.delete()) {
                    bRet = true;
                }
            }
        }
        return bRet;
    }

    /**
     * Copies one database file between the app's private databases folder and a mySqlDB folder on
     * external storage: aIsBackupMode true backs up, false swaps the paths to restore. Returns
     * false without touching anything when external storage is not writable, and also when any
     * exception is logged.
     */
    public static boolean backupDatabase(Context aContext, boolean aIsBackupMode, String databaseName) {
        try {
            if (Environment.getExternalStorageDirectory().canWrite()) {
                String DBPath = "";
                String BackupDBPath = "";
                String externalDbDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                        + "mySqlDB" + File.separator;
                DBPath = aContext.getFilesDir().getParent() + File.separator +
                         "databases" + File.separator + databaseName;
                BackupDBPath = externalDbDir + databaseName;
                if (!aIsBackupMode) {
                    DBPath = BackupDBPath;
                    BackupDBPath = aContext.getFilesDir().getParent() + File.separator +
                                   "databases" + File.separator + databaseName;
                }
                File currentDB = new File(DBPath);
                File backupDB = new File(BackupDBPath);
                // mkdirs also creates the target's missing parent folders, and a folder at the
                // target path itself; the following safeDelete removes that path again, as it does
                // an older target, so FileOutputStream can create it as a file.
                if (!backupDB.exists()) {
                    backupDB.mkdirs();
                }
                if (backupDB.exists()) {
                    safeDelete(backupDB);
                }
                // The source channel is opened before the try so the finally block closes it even
                // when opening the destination fails.
                FileChannel src = new FileInputStream(currentDB).getChannel();
                FileChannel dst = null;
                try {
                    dst = new FileOutputStream(backupDB).getChannel();
                    dst.transferFrom(src, 0, src.size());
                } finally {
                    src.close();
                    if (dst != null)
                        dst.close();
                }
                return true;
            }
        } catch (Exception e) {
            PPLog.releaseLog("DevDebug20210914", "不能備份數據庫", e);
        }
        return false;
    }

    /**
     * Moves the app's data folders to the location used on this Android version. Returns true when
     * there is nothing to do or all children moved or copied, and false when the target is not
     * writable or a rename or copy fails. Only the two package names checked here get a
     * package-specific subfolder.
     */
    public static boolean MoveDataToHome(final Context aContext, String aPackageName) {
        String sourcePath = Environment.getExternalStorageDirectory() + "/";
        String destinationPath = "";

        if (aPackageName.equalsIgnoreCase("com.zenvetia.bcr.worldcard.outlook365"))
            sourcePath = sourcePath + "worldcard_mobile_oc365/";
        else if (aPackageName.equalsIgnoreCase("com.zenvetia.bcr.worldcard.salesforce"))
            sourcePath = sourcePath + "worldcard_mobile_sf/";

        {
            File chkfile = new File(sourcePath);
            // If the root-level folder is missing, the same subfolder under the app-specific
            // external files dir is tried; if that is missing too, there is nothing to move and
            // success is reported.
            if (!chkfile.exists()) {
                PPLog.releaseLog("DevDebug20210923", "1 來源目錄: " + sourcePath + " 不存在!");
                sourcePath = aContext.getExternalFilesDir(null).getAbsolutePath() + File.separator;
                if (aPackageName.equalsIgnoreCase("com.zenvetia.bcr.worldcard.outlook365"))
                    sourcePath = sourcePath + "worldcard_mobile_oc365/";
                else if (aPackageName.equalsIgnoreCase("com.zenvetia.bcr.worldcard.salesforce"))
                    sourcePath = sourcePath + "worldcard_mobile_sf/";

                chkfile = new File(sourcePath);
                if (!chkfile.exists()) {
                    PPLog.releaseLog("DevDebug20210923", "2 來源目錄: " + sourcePath + " 不存在!");
                    return true;
                }
            }
        }

        // Below API 28 the destination is the external storage root plus the package subfolder;
        // from API 28 on it is the app-specific external files dir itself.
        if (Build.VERSION.SDK_INT < 28) {
            destinationPath = Environment.getExternalStorageDirectory() + "/";

            if (aPackageName.equalsIgnoreCase("com.zenvetia.bcr.worldcard.outlook365"))
                destinationPath = destinationPath + "worldcard_mobile_oc365/";
            else if (aPackageName.equalsIgnoreCase("com.zenvetia.bcr.worldcard.salesforce"))
                destinationPath = destinationPath + "worldcard_mobile_sf/";
        } else
            destinationPath = aContext.getExternalFilesDir(null).getAbsolutePath() + File.separator;

        PPLog.releaseLog("DevDebug20210914", "來源路徑是: " + sourcePath);
        PPLog.releaseLog("DevDebug20210914", "目標路徑是: " + destinationPath);

        // On API 28, for a package matching neither name, source and destination are both the
        // external files dir plus a separator, so they match here and nothing is moved.
        if (destinationPath.equalsIgnoreCase(sourcePath)) {
            PPLog.debugLog("DevDebug20210914", "目的目錄與來源目錄相同! " + destinationPath);
            return true;
        }

        // The move counts as already done when the destination holds all four of bitmap, images,
        // thumbnails and tmp.
        if (CheckTargetDirectoryStructure(destinationPath)) {
            PPLog.debugLog("DevDebug20210914", "目的目錄已經存在! " + destinationPath + "bitmap");
            return true;
        }

        File sourceLocation = new File(sourcePath);
        File targetLocation = new File(destinationPath);

        try {
            // An unreadable source skips the whole block and still returns true.
            if (sourceLocation.canRead()) {
                if (!targetLocation.canWrite()) {
                    return false;
                }

                File[] children = sourceLocation.listFiles();
                // A writable source lets each top-level child be renamed into the destination; the
                // first failed rename returns false, leaving earlier children already moved.
                if (sourceLocation.canWrite()) {
                    PPLog.debugLog("DevDebug20210914", "直接搬移, 由 " + sourcePath + " 到 " + destinationPath);

                    for (File child : children) {
                        String thepath = destinationPath + child.getName();
                        if (!child.renameTo(new File(thepath))) {
                            return false;
                        }
                    }
                } else {
                    // A read-only source is copied instead and left in place, stopping at the
                    // first failure.
                    for (File child : children) {
                        String thepath = destinationPath + child.getName();
                        if (child.isDirectory()) {
                            PPLog.debugLog("DevDebug20210914", "複製目錄 : " + child.getAbsolutePath() + " 到 " + thepath);
                            if (!copyDirectory(child.getAbsolutePath(), thepath)) {
                                return false;
                            }
                        } else {
                            if (!copyFile(child.getAbsolutePath(), thepath)) {
                                return false;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            PPLog.releaseLog("DevDebug20210914", "複製或搬移文件發生問題", e);
            return false;
        }

        return true;
    }

    /**
     * True only when all four subfolders exist; aTargetDirectory must end with a separator because
     * the names are appended directly, and &= runs every check.
     */
    private static boolean CheckTargetDirectoryStructure(final String aTargetDirectory) {
        boolean bIsAllDirectoryExisted = true;

        bIsAllDirectoryExisted &= new File(aTargetDirectory + "bitmap").exists();
        bIsAllDirectoryExisted &= new File(aTargetDirectory  + "images").exists();
        bIsAllDirectoryExisted &= new File(aTargetDirectory  +  "thumbnails").exists();
        bIsAllDirectoryExisted &= new File(aTargetDirectory  +  "tmp").exists();

        return bIsAllDirectoryExisted;
    }

    /**
     * Recursively copies sourceDir into destDir. mkdir makes only the last level, so destDir's
     * parent must already exist. Files go through the path-based copyFile, which appends to
     * existing files. Returns false at the first folder or copy failure, keeping what was copied
     * so far.
     */
    public static boolean copyDirectory (String sourceDir, String destDir)  {
        File sourceFile = new File (sourceDir);
        File destFile = new File (destDir);
        if (!(destFile.exists())) {
            if (destFile.mkdir()) {
                PPLog.debugLog("DevDebug20210914", "創建目錄: " + destFile.getAbsolutePath());
            } else {
                return false;
            }
        }

        for (File file : sourceFile.listFiles ()) {
            if (file.isDirectory ()) {
                if (copyDirectory (file.getAbsolutePath (), destDir + File.separator + file.getName())) {
                    PPLog.debugLog("DevDebug20210914", "複製目錄: " + file.getAbsolutePath() + " 到 " +
                                                 destDir + File.separator + file.getName());
                } else {
                    return false;
                }
            } else {
                if (copyFile (file.getAbsolutePath (), destDir + File.separator + file.getName ())) {
                    PPLog.debugLog("DevDebug20210914", "複製檔案: " + file.getAbsolutePath() + " 到 " +
                                                 destDir + File.separator + file.getName());
                } else {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Copies in 1024-byte chunks until read returns -1 and closes neither stream, so the caller
     * owns both. Any exception or OutOfMemoryError yields false, possibly after a partial write.
     */
    public static boolean copyFile(InputStream in, OutputStream out) {
        boolean isSuccess = false;
        try {
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            isSuccess = true;
        } catch (OutOfMemoryError oom) {
            isSuccess = false;
        } catch (Exception e) {
            isSuccess = false;
        }
        return isSuccess;
    }

    /**
     * Opens both files, copies through the stream-based copyFile and closes both streams; returns
     * false if a file cannot be opened or an IOException occurs.
     */
    public static boolean copyFile(String sourcePath, String DestPath)
    {
        boolean isSuccess = false;

        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            in = new FileInputStream(sourcePath);
            // The true flag opens DestPath in append mode, so existing content stays and the
            // source bytes are added after it.
            out = new FileOutputStream(DestPath, true);

            if (!copyFile(in, out)) {
                out.close();
                in.close();
                isSuccess = false;
                return isSuccess;
            }
            out.close();
            in.close();
            isSuccess = true;
        } catch (FileNotFoundException fe) {
            try {
                if (in != null)
                    in.close();
                if (out != null)
                    out.close();
                isSuccess = false;
            } catch (IOException e) {
                e.printStackTrace();
                fe.printStackTrace();
                isSuccess = false;
            }
        } catch (IOException e) {
            e.printStackTrace();
            isSuccess = false;
        }

        return isSuccess;
    }

    public static void scanMediaFile(Context aContext, String aScanFilePath) {
        try {
            aContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + aScanFilePath)));
        }catch (Exception err){
            PPLog.debugLog("20190402",err.getMessage(),err);
        }
    }

    /**
     * Deletes a crash file and clears the HAS_CRASH preference. On API 23 and up without
     * write-storage permission, a request code other than -1 stores the path, requests the
     * permission and returns early, leaving the preference set. With -1 the file is kept but the
     * preference is cleared. A null or empty path only clears the preference.
     */
    public static <T extends Context & ActivityCompat.OnRequestPermissionsResultCallback> void clearCrashLabel(final T aContext, final String aFilePath, final int aRequestCode) {
        mWaitRemoveCrashFile = null;
        if (aFilePath != null && !aFilePath.isEmpty()) {
            boolean bHasPermission = true;
            if (Build.VERSION.SDK_INT >= 23) {
                bHasPermission =  (ContextCompat.checkSelfPermission(aContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
                if (!bHasPermission && (-1 != aRequestCode)) {
                    mWaitRemoveCrashFile = aFilePath;
                    try {
                        PermissionHelper.requestPermissions(aContext,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                aRequestCode,
                                aContext.getString(R.string.criticalPermissionRequest),
                                aContext.getString(R.string.PermissionRequestContentExternalStorageWrite),
                                aContext.getPackageManager().getApplicationIcon(aContext.getPackageName()),
                                new String[]{String.format(aContext.getString(R.string.promptWithoutExternalStoragePermission), aContext.getString(R.string.app_name))});
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    return;
                }
            }
            if (bHasPermission) {
                File mCrashFile = new File(aFilePath);
                if (mCrashFile.exists()) {
                    try {
                        mCrashFile.delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(aContext);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("HAS_CRASH", "");
        editor.commit();
    }

    /**
     * Returns the hotspot SSID, or an empty string on failure. getWifiApConfiguration is looked up
     * by reflection, so a missing or inaccessible method, or a null configuration, ends in the
     * logged catch.
     */
    public static String getHotSpotName(Context aContext)
    {
        String wifiHotspotSsid = "";
        try
        {
            WifiManager wifiManager = (WifiManager)aContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            java.lang.reflect.Method method = wifiManager.getClass().getMethod("getWifiApConfiguration");
            WifiConfiguration config = (WifiConfiguration)method.invoke(wifiManager);
            wifiHotspotSsid = config.SSID;
        }
        catch(Exception err)
        {
            PPLog.releaseLog("Dev20181023",err.getMessage(),err);
        }
        return wifiHotspotSsid;
    }

    /**
     * Maps 0 to 15 to a lowercase hex digit: 48 is the code of '0' and 97 of 'a', so 11 gives 'b'.
     */
    private static char toHexChar(int i) {
        if ((i >= 0) && (i <= 9))
            return (char)(48 + i);
        else
            return (char)(97 + (i - 10));
    }

    /**
     * Masking with 0xF after the shift drops the sign bits, so -21 (0xEB) becomes "eb".
     */
    private static String byteToHex(byte b) {
        return "" + toHexChar(b >>> 4 & 0xF) + toHexChar(b & 0xF);
    }

    /**
     * Returns 2 × aUIDLength lowercase hex characters. Bytes 0 and 1 come from the current
     * milliseconds, the middle bytes from a SecureRandom seeded with that time, and the last two
     * from a checksum. The layout needs aUIDLength of at least 4.
     */
    public static String getUniqueID(int aUIDLength) {
        long result = 0L;
        String uuid = "";

        Date    today = new Date();
        result = today.getTime();

        SecureRandom randomGenerator = new SecureRandom();
        randomGenerator.setSeed(result);

        byte myuuid[] = new byte[aUIDLength];
        // At 1000 ms, byte 0 is (1000 / 256) % 255 = 3 and byte 1 is 1000 % 255 = 235, which the
        // cast stores as -21.
        myuuid[0] = (byte)((result / 256) % 255);
        myuuid[1] = (byte)(result % 255);

        long tmpRandom = 0;

        for (int i = 0; i < (aUIDLength - 4); i++) {
            tmpRandom = (long)randomGenerator.nextLong();
            myuuid[i+2] = (byte)(tmpRandom % 255);
        }

        int sum = 0;
        // The sum adds signed byte values, so bytes above 127 lower it; a sum of 300 gives
        // checksum bytes (300 >> 8) % 255 = 1 and 300 % 255 = 45.
        for (int i = 0; i < aUIDLength-2; i++) {
            sum += myuuid[i];
        }

        // the two trailing bytes hold a checksum over the preceding bytes
        myuuid[aUIDLength-2] = (byte)((sum >> 8) % 255);
        myuuid[aUIDLength-1] = (byte)(sum % 255);

        for (int i = 0; i < aUIDLength; i++) {
            uuid +=  byteToHex(myuuid[i]);
        }

        return uuid;
    }

    /**
     * Joins the default locale's language and country with a hyphen, such as en-US. The context is
     * unused, and a locale without a country gives en-.
     */
    public static String getDefaultLanguage(final Context aContext) {
        final Locale locale = Locale.getDefault();

        return locale.getLanguage() + "-" + locale.getCountry();
    }

    /**
     * Splits the default time zone ID on / and matches the parts with contains, in the order
     * written. Asia/Taipei gives TW, Asia/Macau HK and America/New_York US; an unmatched ID such
     * as Europe/London is returned unchanged.
     */
    public static String convertIDToCode() {
        final String regionID = TimeZone.getDefault().getID();
        final String[] locationItems = regionID.split("/");

        if (locationItems[0].contains("ROC")) {
            return "TW";
        } else if (locationItems[0].contains("Hongkong")) {
            return "HK";
        } else if (locationItems[0].contains("PRC")) {
            return "CN";
        } else if (locationItems[0].contains("Singapore")) {
            return "SG";
        } else if (locationItems[0].contains("Asia")) {
            // An Asia ID whose city matches none of these, such as Asia/Tokyo, falls through to
            // the raw ID.
            if (locationItems[1].contains("Taipei")) {
                return "TW";
            } else if (locationItems[1].contains("Hong_Kong")) {
                return "HK";
            } else if (locationItems[1].contains("Macao")) {
                return "HK";
            } else if (locationItems[1].contains("Macau")) {
                return "HK";
            } else if (locationItems[1].contains("Choibalsan")) {
                return "CN";
            } else if (locationItems[1].contains("Chongqing")) {
                return "CN";
            } else if (locationItems[1].contains("Harbin")) {
                return "CN";
            } else if (locationItems[1].contains("Shanghai")) {
                return "CN";
            } else if (locationItems[1].contains("Singapore")) {
                return "SG";
            } else if (locationItems[1].contains("Kuala_Lumpur")) {
                return "SG";
            }
        } else if(locationItems[0].contains("America") || locationItems[0].contains("US") || locationItems[0].contains("Canada")) {
            return "US";
        }

        return regionID;
    }

    /**
     * Recursively detaches each background drawable's callback and empties each ViewGroup after
     * visiting its children; null is ignored.
     */
    public static void unbindDrawables(View view) {
        if(view == null) {
            return;
        }

        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }

        // AdapterView is excluded because its removeAllViews throws UnsupportedOperationException.
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }

            ((ViewGroup) view).removeAllViews();
        }
    }
}
