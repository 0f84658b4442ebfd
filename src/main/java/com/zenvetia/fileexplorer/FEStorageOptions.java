package com.zenvetia.fileexplorer;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Scanner;

/**
 * This class provides the storage options to check if the SDCard is mounted or
 * not, and provides the storage options if can mount the external SDCard in the
 * device.
 */
public class FEStorageOptions
{
    // Tag for debug

    private final String TAG = "FileExplorerLog";

    /**
     * These static lists are shared across calls. readMountsFile clears mMounts before
     * filling it.
     */
    private static ArrayList<String> mMounts = new ArrayList<String>();
    private static ArrayList<String> mVold = new ArrayList<String>();

    private static String m_Return_Path = "";
    public static File m_Test_Path_File;
    public static File m_Test_Path_Filter_File;

    /**
     * Return the storage path.
     * 
     * @return String the path
     */
    public static String determineStorageOptions()
    {
        m_Return_Path = "";

        // Look for a readable storage directory under "/storage/"
        try {
            final File root = new File("/storage/");
            final File[] files = root.listFiles();
            if (files != null) {

                // The first readable directory other than the primary external storage wins,
                // returned with a trailing separator. Which one is first depends on the listing
                // order.
                for (final File file : files) {
                    // element in "/storage/" not device's internal SDcard "/storage/emulated/0"(means emulated/0)
                    if ( !file.getAbsolutePath().equalsIgnoreCase(Environment.getExternalStorageDirectory().getAbsolutePath())
                            && !Environment.getExternalStorageDirectory().getAbsolutePath().startsWith(file.getAbsolutePath() + File.separator)
                            && !file.getName().equals("self")
                            && file.isDirectory() && file.canRead() ) {
                        m_Return_Path = file.getAbsolutePath() + File.separator;
                        return m_Return_Path;
                    }
                }
            }
        } catch(final SecurityException e) {
            Log.d("DevDebugGo", "determineStorageOptions error: " + e.getMessage(), e);
        }
        
        // Fall back to SECONDARY_STORAGE and the mount tables
        if ( m_Return_Path == null || m_Return_Path.length() == 0 ) {
            // The shell expansion keeps SECONDARY_STORAGE up to its first colon, so "/a:/b" gives
            // "/a".
            if ( execCmd("echo ${SECONDARY_STORAGE%%:*}").equals("/") ) {
                readMountsFile();
                readVoldFile();
                compareMountsWithVold();

                // Only the last list entry decides the result: its path, or "" if that entry is
                // /mnt/sdcard.
                for ( int i = 0; i < mMounts.size(); i++ ) {
                    if ( !mMounts.get(i).equals("/mnt/sdcard") ) {
                        m_Return_Path = mMounts.get(i);
                    } else {
                        m_Return_Path = "";
                    }
                }
            } else {
                // Get SD card
                if ( !new File(execCmd("echo ${SECONDARY_STORAGE%%:*}")).exists() ) {
                    readMountsFile();
                    readVoldFile();
                    compareMountsWithVold();

                    for ( int i = 0; i < mMounts.size(); i++ ) {
                        if ( !mMounts.get(i).equals("/mnt/sdcard") ) {
                            m_Return_Path = mMounts.get(i);
                        } else {
                            m_Return_Path = "";
                        }
                    }
                } else {
                    if ( !testPathDirNotEmpty(execCmd("echo ${SECONDARY_STORAGE%%:*}")) ) {
                        readMountsFile();
                        readVoldFile();
                        compareMountsWithVold();

                        for ( int i = 0; i < mMounts.size(); i++ ) {
                            if ( !mMounts.get(i).equals("/mnt/sdcard") ) {
                                m_Return_Path = mMounts.get(i);
                            } else {
                                m_Return_Path = "";
                            }
                        }
                    } else {
                        // The path is returned with "/" appended and bypasses m_Return_Path.
                        return execCmd("echo ${SECONDARY_STORAGE%%:*}") + "/";
                    }
                }
            }
        }

        return m_Return_Path;
    }
    
    /**
     * @param _context the context used to get the storage service
     * @return the volume paths, or null on failure
     */
    public static String[] getInternalSDcardPath(Context _context) {
        String[] paths = null;
        try {
            StorageManager storageManager = (StorageManager)_context.getSystemService(Context.STORAGE_SERVICE);
            Class<?> c = storageManager.getClass();
            // getVolumePaths is called by reflection because it is not part of the public SDK. Any
            // failure leaves the result null.
            Method method = c.getMethod("getVolumePaths");
            paths = (String[])method.invoke(storageManager);
            
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        return paths;
    }

    /**
     * Execute the command and return its first output line, or an empty
     * string if there is none or it is "/".
     * 
     * @param sShell
     *            the shell script command
     * @return String the result of the execution
     */
    public static String execCmd(String sShell)
    {
        String sPath = "";
        try {
            String[] cmd = { "sh", "-c", sShell };
            // Running through "sh -c" lets the shell expand variables in the command.
            final Process proc = Runtime.getRuntime().exec(cmd);
            try {
                final BufferedReader br = new BufferedReader(new InputStreamReader(proc.getInputStream()));
                try {
                    String sLine = br.readLine();
                    // Only the first output line is read, and "/" is mapped to "".
                    if ( sLine != null && !sLine.equals("/") ) {
                        sPath = sLine;
                    }
                } finally {
                    try {
                        br.close();
                    } finally {
                        proc.getErrorStream().close();
                    }
                }
            } finally {
                proc.destroy();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return sPath;
    }

    /**
     * Test the path is Directory and is not empty
     * 
     * @param sHavePath
     *            the path
     */
    private static boolean testPathDirNotEmpty(String sHavePath)
    {
        // Hidden entries do not count. list() returns null when the path is not a readable
        // directory, which gives false.
        m_Test_Path_File = new File(sHavePath);
        FilenameFilter filter = new FilenameFilter() {
            public boolean accept(File dir, String name)
            {
                m_Test_Path_Filter_File = new File(dir, name);
                if ( m_Test_Path_Filter_File.isFile()
                        || m_Test_Path_Filter_File.isDirectory() ) {
                    if ( m_Test_Path_Filter_File.isHidden() ) {
                        return false;
                    }
                    return true;
                }

                return false;
            }
        };
        String[] list = m_Test_Path_File.list(filter);
        if ( list != null && list.length > 0 ) {
            return true;
        }
        return false;

    }

    /**
     * Read the device storage mounts file
     * 
     */
    private static void readMountsFile()
    {
        /*
         * Scan the /proc/mounts file and look for lines like this:
         * /dev/block/vold/179:1 /mnt/sdcard vfat rw,... 0 0
         * and add the mount point (second element) to the list.
         */

        mMounts.clear();
        mMounts.add("/mnt/sdcard");
        Scanner scanner = null;
        try {
            // /mnt/sdcard is added first, so the list always contains it. The second field of each
            // vold block-device line is its mount point.
            scanner = new Scanner(new File("/proc/mounts"));
            while ( scanner.hasNext() ) {
                String line = scanner.nextLine();
                if ( line.startsWith("/dev/block/vold/") ) {
                    String[] lineElements = line.split(" ");
                    String element = lineElements[1];
                    if ( !element.equals("/mnt/sdcard") ) {
                        mMounts.add(element);
                    }
                }
            }
        } catch ( Exception e ) {
            e.printStackTrace();
        } finally {
            if ( scanner != null ) {
                scanner.close();
            }
        }
    }

    /**
     * Read the device storage mounts form vold file
     * 
     */
    private static void readVoldFile()
    {
        /*
         * Scan the /system/etc/vold.fstab file and look for
         * lines like this: dev_mount sdcard /mnt/sdcard 1
         * /devices/platform/s3c-sdhci.0/mmc_host/mmc0 When
         * one is found, split it into its elements and then
         * pull out the path to the that mount point and add
         * it to the arraylist some devices are missing the
         * vold file entirely so we add a path here to make
         * sure the array list always contains /mnt/sdcard
         */
        mVold.add("/mnt/sdcard");
        Scanner scanner = null;
        try {
            scanner = new Scanner(new File("/system/etc/vold.fstab"));
            while ( scanner.hasNext() ) {
                String line = scanner.nextLine();
                if ( line.startsWith("dev_mount") ) {
                    String[] lineElements = line.split(" ");
                    String element = lineElements[2];

                    // Entries like "path:extra" keep only the part before the colon.
                    if ( element.contains(":") ) {
                        element = element
                                .substring(0, element.indexOf(":"));
                    }

                    if ( !element.equals("/mnt/sdcard") ) {
                        mVold.add(element);
                    }
                }
            }
        } catch ( Exception e ) {
            e.printStackTrace();
        } finally {
            if ( scanner != null ) {
                scanner.close();
            }
        }
    }

    /**
     * Compare the mount of file with vold file
     * 
     */
    private static void compareMountsWithVold()
    {
        /*
         * Now that we have a cleaned list of mount paths
         * lets compare it to the list of paths in vold
         * only the mount paths that exist in voldmount can
         * be considered a real mount point. we always want
         * /mnt/sdcard regardless of what it maps to
         */
        for ( int i = 0; i < mMounts.size(); i++ ) {
            String mount = mMounts.get(i);
            if ( !mVold.contains(mount) ) {
                // Decrementing i offsets the index shift caused by the removal, so no entry is
                // skipped.
                mMounts.remove(i--);
            }
        }
        // Only mVold is cleared here. mMounts keeps the filtered entries.
        mVold.clear();
    }

}
