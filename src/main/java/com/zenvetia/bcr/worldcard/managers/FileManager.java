/*
 * Holds the app's storage layout as static path strings and manages the files under it. initDir
 * fills ROOT_PATH, the subfolder paths and the private paths. createDirs(Context) then makes the
 * folders and their .nomedia markers. Every path field except the three storage roots is an empty
 * string until initDir has run, and DBManager.init calls initDir and createDirs in that order. The
 * database helpers copy or delete the worldcard_sf.sqlite file between the private databases
 * folder and TEMP_PATH, then ask the media scanner to index the touched path. The remaining
 * helpers format byte sizes, test external storage and empty a folder.
 */
package com.zenvetia.bcr.worldcard.managers;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.zenvetia.ppbasicsupport.PPLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class FileManager {

    private static final String TAG = "FileManager";

    public static final String DATA_PATH = Environment.getDataDirectory().getAbsolutePath() + File.separator;
    public static final String DCIM_PATH = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator;
    /**
     * Starts at the shared external storage root. initDir replaces it with the card data path or
     * with the app's external files folder.
     */
    public static String SDCARD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
    /**
     * Each path below ends with File.separator, so callers append file names directly, as in
     * TEMP_PATH + "log.txt".
     */
    public static String ROOT_PATH = "";
    public static String THUMBNAILS_PATH = "";
    public static String IMAGES_PATH = "";
    public static String BITMAPS_PATH = "";
    public static String TEMP_PATH = "";
    public static String BACKUP_PATH = "";
    public static String WCXF_PATH = "";
    public static String V_CARD_PATH = "";
    public static String CSV_PATH = "";

    /**
     * These paths lie inside the app's private data directory, derived from
     * ApplicationInfo.dataDir.
     */
    public static String PRIVATE_ROOT_PATH = "";
    public static String PRIVATE_DB_PATH = "";
    public static String PRIVATE_LIB_PATH = "";

    public static void initDir(Context aContext) {
        // Below Android 9 (P), the root is a folder named by getAppDirName under the card data
        // path value from AppPreferenceManager. From Android 9 on, the root is the app's external
        // files folder itself, with no app folder name added.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            SDCARD_PATH = AppPreferenceManager.getCardDataPathValue(aContext) + File.separator;
            ROOT_PATH = SDCARD_PATH + getAppDirName(aContext) + File.separator;
        } else {
            SDCARD_PATH = aContext.getExternalFilesDir(null).getAbsolutePath() + File.separator;
            ROOT_PATH = SDCARD_PATH;

        }
        PPLog.debugLog("BorisDebug20210914", "\u6839\u8def\u5f91 ROOT_PATH = " + ROOT_PATH);
        // The subfolder paths are derived from ROOT_PATH here and again in createDirs(Context), so
        // both give the same values for the same root.
        THUMBNAILS_PATH = ROOT_PATH + "thumbnails" + File.separator;
        IMAGES_PATH = ROOT_PATH + "images" + File.separator;
        BITMAPS_PATH = ROOT_PATH + "bitmap" + File.separator;
        TEMP_PATH = ROOT_PATH + "tmp" + File.separator;
        BACKUP_PATH = ROOT_PATH + "backup" + File.separator;
        WCXF_PATH = ROOT_PATH + "wcxf" + File.separator;
        V_CARD_PATH = ROOT_PATH + "vCard" + File.separator;
        CSV_PATH = ROOT_PATH + "csv" + File.separator;

        PRIVATE_ROOT_PATH = aContext.getApplicationContext().getApplicationInfo().dataDir + File.separator;
        PRIVATE_DB_PATH = PRIVATE_ROOT_PATH + "databases" + File.separator;
        PRIVATE_LIB_PATH = PRIVATE_ROOT_PATH + "bcr" + File.separator;
    }

    /**
     * Maps the value from VersionManager.getAppVersion to the app folder name. The values 7 and 6
     * each have their own name, and every other value uses "worldcard_mobile".
     */
    public static String getAppDirName(Context aContext) {
        int versionID = VersionManager.getAppVersion(aContext);
        String appDirName;
        if (versionID == 7) {
            appDirName = "worldcard_mobile_oc365";
        } else if (versionID == 6) {
            appDirName = "worldcard_mobile_sf";
        } else {
            appDirName = "worldcard_mobile";
        }
        return appDirName;
    }

    /**
     * Adds a separator on both sides of the folder name, so "/x" becomes "/x/worldcard_mobile/"
     * when the version is neither 6 nor 7.
     */
    public static String targetDir(Context aContext, String aRootPath) {
        String appDirName = getAppDirName(aContext);
        return aRootPath + File.separator + appDirName + File.separator;
    }

    /**
     * Builds the same eight subfolders under aPath plus the app folder name, without touching the
     * static path fields. aPath must end with a separator because the folder name is appended
     * directly. The mkdirs call inside createDir makes any missing parents.
     */
    public static void createDirs(Context aContext, String aPath) {

        String appDirName = getAppDirName(aContext);
        String thumbnailsPath = aPath + appDirName + File.separator + "thumbnails" + File.separator;
        String imagesPath = aPath + appDirName + File.separator + "images" + File.separator;
        String bitmapsPath = aPath + appDirName + File.separator + "bitmap" + File.separator;
        String tempPath = aPath + appDirName + File.separator + "tmp" + File.separator;
        String backupPath = aPath + appDirName + File.separator + "backup" + File.separator;
        String wcxfPath = aPath + appDirName + File.separator + "wcxf" + File.separator;
        String vCardPath = aPath + appDirName + File.separator + "vCard" + File.separator;
        String csvPath = aPath + appDirName + File.separator + "csv" + File.separator;

        FileManager.createDir(thumbnailsPath);
        FileManager.createDir(imagesPath);
        FileManager.createDir(bitmapsPath);
        FileManager.createDir(tempPath);
        FileManager.createDir(backupPath);
        FileManager.createDir(wcxfPath);
        FileManager.createDir(vCardPath);
        FileManager.createDir(csvPath);

        // A .nomedia file tells the media scanner to skip the folder, which keeps thumbnails,
        // images and temporary files out of gallery apps. The bitmap, backup and export folders
        // get no marker.
        FileManager.createNomediaFile(thumbnailsPath);
        FileManager.createNomediaFile(imagesPath);
        FileManager.createNomediaFile(tempPath);
    }

    /**
     * Returns true when the path already exists or when mkdirs creates it along with every missing
     * parent, and false when creation fails.
     */
    public static boolean createDir(String aDirPath) {
        boolean result;
        File dir = new File(aDirPath);
        result = dir.exists();
        if (!result) {
            result = dir.mkdirs();
        }
        return result;
    }

    public static void createNomediaFile(String aPath) {
        // aPath must end with a separator; otherwise the marker becomes a sibling file named after
        // the folder, such as "tmp.nomedia".
        String nomediaFilePath = aPath + ".nomedia";
        File file = new File(nomediaFilePath);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Relies on ROOT_PATH being set by initDir. mkdir creates only the last level, so its parent
     * must already exist. All eight subfolders are created.
     */
    public static void createDirs(Context aContext) {
        File file = new File(ROOT_PATH);
        boolean result = file.exists();
        PPLog.debugLog("20190403", "\u8def\u5f91 = " + ROOT_PATH + ", \u662f\u5426\u5b58\u5728 = " + result);
        if (!result) {
            result = new File(ROOT_PATH).mkdir();
        }

        // Recomputes the subfolder paths from the current ROOT_PATH, so they match it even if
        // ROOT_PATH was reassigned after initDir.
        THUMBNAILS_PATH = ROOT_PATH + "thumbnails" + File.separator;
        IMAGES_PATH = ROOT_PATH + "images" + File.separator;
        BITMAPS_PATH = ROOT_PATH + "bitmap" + File.separator;
        TEMP_PATH = ROOT_PATH + "tmp" + File.separator;
        BACKUP_PATH = ROOT_PATH + "backup" + File.separator;
        WCXF_PATH = ROOT_PATH + "wcxf" + File.separator;
        V_CARD_PATH = ROOT_PATH + "vCard" + File.separator;
        CSV_PATH = ROOT_PATH + "csv" + File.separator;

        createDir(THUMBNAILS_PATH);
        PPLog.debugLog("20190403", "\u5275\u5efa\u8def\u5f91 = " + THUMBNAILS_PATH + " \u7d50\u679c = " + result);

        createDir(IMAGES_PATH);
        PPLog.debugLog("20190403", "\u5275\u5efa\u8def\u5f91 = " + IMAGES_PATH + " \u7d50\u679c = " + result);

        createDir(BITMAPS_PATH);
        PPLog.debugLog("20190403", "\u5275\u5efa\u8def\u5f91 = " + BITMAPS_PATH + " \u7d50\u679c = " + result);

        createDir(TEMP_PATH);
        PPLog.debugLog("20190403", "\u5275\u5efa\u8def\u5f91 = " + TEMP_PATH + " \u7d50\u679c = " + result);

        // The export writers (WCXF, CSV, XLSX, vCard) open their files in these folders directly.
        createDir(BACKUP_PATH);
        createDir(WCXF_PATH);
        createDir(V_CARD_PATH);
        createDir(CSV_PATH);

        createNomediaFile(THUMBNAILS_PATH);
        createNomediaFile(IMAGES_PATH);
        createNomediaFile(TEMP_PATH);

        PRIVATE_ROOT_PATH = aContext.getApplicationContext().getApplicationInfo().dataDir + File.separator;
        PRIVATE_DB_PATH = PRIVATE_ROOT_PATH + "databases" + File.separator;
        PRIVATE_LIB_PATH = PRIVATE_ROOT_PATH + "bcr" + File.separator;
    }

    /**
     * With aIsBackupMode true, copies the live database from the private databases folder to
     * TEMP_PATH. With false, it swaps source and target and copies the file in TEMP_PATH back over
     * the live database. Returns true only when the whole copy ends without an exception; a
     * missing source, for example, makes FileInputStream throw, and the method returns false.
     */
    public static boolean backupDatabase(Context aContext, boolean aIsBackupMode) {
        try {
            String backupDatabasePath = "";
            String currentDatabasePath = aContext.getFilesDir().getParent() + File.separator + "databases" + File.separator + "worldcard_sf.sqlite";
            backupDatabasePath = FileManager.TEMP_PATH + "worldcard_sf.sqlite";

            PPLog.debugLog("BorisDebug20210914", "backupDatabase, sourcePath = " + currentDatabasePath + ", targetPath = " + backupDatabasePath);
            if (!aIsBackupMode) {
                currentDatabasePath = FileManager.TEMP_PATH + "worldcard_sf.sqlite";
                backupDatabasePath = aContext.getFilesDir().getParent() + File.separator + "databases" + File.separator + "worldcard_sf.sqlite";
            }
            File currentDatabase = new File(currentDatabasePath);
            File backupDatabase = new File(backupDatabasePath);

            if (!backupDatabase.exists()) {
                backupDatabase.mkdirs();
            }

            // Any existing target is deleted first, so the copy writes a new file.
            if (backupDatabase.exists()) {
                backupDatabase.delete();
            }

            // The nested finally blocks close the target channel and then the source channel, even
            // when the transfer throws. transferFrom copies src.size() bytes into the target
            // starting at position 0.
            FileChannel src = new FileInputStream(currentDatabase).getChannel();
            try {
                FileChannel dst = new FileOutputStream(backupDatabase).getChannel();
                try {
                    dst.transferFrom(src, 0, src.size());
                } finally {
                    dst.close();
                }
            } finally {
                src.close();
            }
            // The scan runs asynchronously and its callback only logs, so true is returned before
            // the scan ends.
            callMediaScanner(aContext, new String[]{backupDatabasePath});
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "Exception: " + e.getMessage());
        }
        return false;
    }

    /**
     * Passing null for the MIME types lets the scanner infer each type from the file extension.
     */
    public static void callMediaScanner(Context aContext, String[] aPaths) {
        MediaScannerConnection.scanFile(aContext, aPaths, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
                Log.i(TAG, "onScanCompleted path = " + path);
                Log.i(TAG, "onScanCompleted uri = " + uri);
            }
        });
    }

    /**
     * Reports whether a backup copy exists in TEMP_PATH, the same location that backupDatabase
     * writes to in backup mode.
     */
    public static boolean hasBackupDatabase(Context aContext) {
        try {
            String backupDatabasePath = FileManager.TEMP_PATH + "worldcard_sf.sqlite";
            return new File(backupDatabasePath).exists();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "Exception: " + e.getMessage());
        }
        return false;
    }

    public static boolean deleteBackupDatabase(Context aContext) {
        try {
            String backupDatabasePath = "";
            backupDatabasePath = FileManager.TEMP_PATH + "worldcard_sf.sqlite";
            PPLog.debugLog("20190326", "\u5099\u4efd\u7684\u6578\u64da\u5eab\u8def\u5f91 : " + backupDatabasePath);
            File backupDatabase = new File(backupDatabasePath);
            boolean result = false;
            if (backupDatabase.exists()) {
                result = backupDatabase.delete();
            }
            callMediaScanner(aContext, new String[]{backupDatabasePath});
            PPLog.debugLog("20190326", "\u5099\u4efd\u7684\u6578\u64da\u5eab\u522a\u9664 : " + result);
            // true here means only that no exception occurred. It is also returned when no backup
            // existed or when delete failed.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "Exception: " + e.getMessage());
        }
        return false;
    }

    /**
     * Deletes the live database file from the private databases folder. As with
     * deleteBackupDatabase, it returns true whenever no exception occurs, whether or not a file
     * was removed.
     */
    public static boolean deleteDatabase(Context aContext) {
        try {
            String currentDatabasePath = aContext.getFilesDir().getParent() + File.separator + "databases" + File.separator + "worldcard_sf.sqlite";
            PPLog.debugLog("20190326", "\u6578\u64da\u5eab\u522a\u9664, \u8def\u5f91\u662f : " + currentDatabasePath);
            File currentDatabase = new File(currentDatabasePath);
            boolean result = false;
            if (currentDatabase.exists()) {
                result = currentDatabase.delete();
            }
            callMediaScanner(aContext, new String[]{currentDatabasePath});
            PPLog.debugLog("20190326", "\u6578\u64da\u5eab\u522a\u9664 : " + result);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "Exception: " + e.getMessage());
        }
        PPLog.debugLog("20190326", "\u6578\u64da\u5eab\u522a\u9664 \u5931\u6557!");
        return false;
    }

    /**
     * Picks the largest 1024-based unit that keeps the value at or above 1 and formats it with two
     * decimals. For example, 500 gives "500 bytes", 1536 gives "1.50 KB" and 3145728 gives "3.00
     * MB". String.format uses the default locale, so the decimal mark can be a comma.
     */
    public static String getFileSizeString(long aSize) {
        if (aSize < 1024) {
            return aSize + " bytes";
        } else if (aSize < 1024 * 1024) {
            double KB = (double) aSize / 1024;
            return String.format("%.2f", KB) + " KB";
        } else if (aSize < 1024 * 1024 * 1024) {
            double MB = (double) aSize / 1024 / 1024;
            return String.format("%.2f", MB) + " MB";
        } else {
            double GB = (double) aSize / 1024 / 1024 / 1024;
            return String.format("%.2f", GB) + " GB";
        }
    }

    /**
     * Returns true only for the read-write MEDIA_MOUNTED state, so a read-only mount or a missing
     * card gives false.
     */
    public static boolean hasMountedSDCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Deletes each regular file directly inside aPath. A missing path or a non-directory does
     * nothing, and a null from listFiles on an I/O error skips the loop. Failed deletions are not
     * reported.
     */
    public static void clearDir(final String aPath) {
        File file = new File(aPath);
        if (file != null && file.exists() && file.isDirectory()) {
            File[] childFiles = file.listFiles();
            if (childFiles != null) {
                for (File childFile : childFiles) {
                    if (childFile.exists() && !childFile.isDirectory()) {
                        childFile.delete();
                    } else if (childFile != null && childFile.exists() && childFile.isDirectory()) {
                        // Subdirectories are left untouched
                        PPLog.debugLog("20190415", "\u51fa\u73fe\u975e\u9810\u671f\u7684\u5b50\u76ee\u9304 " + childFile.getAbsolutePath() + ", \u4e0d\u4e88\u6e05\u9664.");
                    }
                }
                childFiles = file.listFiles();
            }
        }
    }
}
