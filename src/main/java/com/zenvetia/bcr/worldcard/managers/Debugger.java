/*
 * Writes debug output either to logcat or, by appending, to log.txt in the folder named by
 * FileManager.TEMP_PATH. File logging therefore works only after FileManager has set that path.
 * logMemory gathers the device's memory figures and the memory use of each running process that
 * carries this app's process name. It writes them through logToFile as a block closed by a
 * separator line.
 */
package com.zenvetia.bcr.worldcard.managers;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.zenvetia.bcr.worldcard.utilities.DateTimeUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class Debugger {

    private static final String TAG = "Debugger";
    private static final String LOG_FILE_NAME = "log";
    public static final String LOG_DATE_TIME_PATTERN = "yyyy-MM-dd' 'HH:mm:ss";

    public static void log(String message) {
        Log.d(TAG, message);
    }

    @SuppressLint("NewApi")
    public static void logMemory(Context ctx) {
        // totalMem on ActivityManager.MemoryInfo exists only from API 16 (Jelly Bean), so older
        // devices log nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            ActivityManager activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.getMemoryInfo(mi);
            String message = "";
            message += ("avail/total = " + mi.availMem + "/" + mi.totalMem + ", threshold = " + mi.threshold + "\n");
            logToFile(message);

            List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
            // Only processes whose name equals this app's process name are kept. The TreeMap
            // orders them by ascending pid, so the per-process blocks are written sorted by pid.
            Map<Integer, String> pidMap = new TreeMap<Integer, String>();
            for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : procInfos) {
                if (runningAppProcessInfo.processName.equals(ctx.getApplicationInfo().processName)) {
                    pidMap.put(runningAppProcessInfo.pid, runningAppProcessInfo.processName);
                }
            }

            Set<Integer> keys = pidMap.keySet();
            Iterator<Integer> itr = keys.iterator();
            while (itr.hasNext()) {
                String msg = "";
                // getProcessMemoryInfo takes an array of pids. One pid is passed per call, so each
                // returned array holds only that process's figures.
                int[] pids = new int[]{itr.next()};
                android.os.Debug.MemoryInfo[] memInfoArray = activityManager.getProcessMemoryInfo(pids);
                for (android.os.Debug.MemoryInfo pidMemoryInfo : memInfoArray) {
                    // Each figure is written as its own timestamped line: the process header, then
                    // the private dirty, PSS and shared dirty totals, all in kilobytes.
                    msg += ", ";
                    msg += String.format("** MEMINFO in pid %d [%s] **\n",
                            pids[0], pidMap.get(pids[0]));
                    logToFile(msg);

                    msg = "";
                    msg += ",** pidMemoryInfo.getTotalPrivateDirty(): " + pidMemoryInfo.getTotalPrivateDirty() + "\n";
                    logToFile(msg);

                    msg = "";
                    msg += ",** pidMemoryInfo.getTotalPss(): " + pidMemoryInfo.getTotalPss() + "\n";
                    logToFile(msg);

                    msg = "";
                    msg += ",** pidMemoryInfo.getTotalSharedDirty(): " + pidMemoryInfo.getTotalSharedDirty() + "\n";
                    logToFile(msg);
                }
            }
            message = "";
            message += "=====================================================================\n\n";
            logToFile(message);
        }
    }

    public static void logToFile(String aMessage) {
        // The file is opened in append mode, so every call adds to the end of log.txt in the tmp
        // folder.
        File file = new File(FileManager.TEMP_PATH + Debugger.LOG_FILE_NAME + ".txt");
        try {
            // Each entry is prefixed with the current date and time
            String text = DateTimeUtil.getCurrentDate(Debugger.LOG_DATE_TIME_PATTERN) + "    " + aMessage;
            FileOutputStream fileOutputStream = new FileOutputStream(file, true);
            PrintStream printStream = new PrintStream(fileOutputStream);
            // append adds no line break, so callers end their messages with "\n", as logMemory
            // does.
            printStream.append(text);
            printStream.close();
            fileOutputStream.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.d(TAG, "FileNotFoundException: " + e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            Log.d(TAG, "IOException: " + e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "Exception: " + e.getMessage());
        }
    }
}
