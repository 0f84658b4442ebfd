/*
 * Handles a thread's uncaught exceptions. The full throwable chain is written to a log file
 * through PPLog, a fatal message is logged, and a toast is shown from a helper thread. The crash
 * file path is then stored in the default SharedPreferences under LABEL, and the crashing thread
 * waits for that write. Finally it finishes the Activity or stops the Service given as the
 * context, and exits the process. handleException must run before the preference write, because
 * writeCrashInfoToFile is what sets the static mOutputFile that gets stored. doRestart separately
 * schedules a relaunch of the package's launch intent through AlarmManager and then exits.
 */
package com.zenvetia.ppbasicsupport;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

public class MyExceptionHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "MyExceptionHandler";
    /**
     * Preference key under which uncaughtException stores the path of the crash file.
     */
    public static final String LABEL = "HAS_CRASH";
    private Context mContext;
    /**
     * Static, so every instance shares the path of the last crash file. It is null when external
     * storage is not mounted.
     */
    private static String mOutputFile;
    /**
     * This lock and flag pair the preference-writer thread with the crashing thread. The flag is
     * never reset, so after the first write a later wait on the same instance returns at once.
     */
    private Object mSharedPreferenceUpdated = new Object();
    private boolean mSharedPreferenceWritten = false;
    /**
     * Both fields are static, so each constructor that sets them replaces the value for every
     * instance.
     */
    private static Class mStartupPage;
    private static ExceptionCallbackListener mCallbackListener;
    public interface ExceptionCallbackListener {
        void onExceptionCaught(final Context aContext, final String aOutputFile);
    }

    public MyExceptionHandler(Context aContext) {
        mContext = aContext;
    }

    public MyExceptionHandler(Context aContext, ExceptionCallbackListener aCallbackListener) {
        mContext = aContext;
        mCallbackListener = aCallbackListener;
    }

    public MyExceptionHandler(Context aContext, Class aStartupPage) {
        mContext = aContext;
        mStartupPage = aStartupPage;
    }

    public MyExceptionHandler(Context aContext, ExceptionCallbackListener aCallbackListener, Class aStartupPage) {
        mContext = aContext;
        mCallbackListener = aCallbackListener;
        mStartupPage = aStartupPage;
    }

    /**
     * Class-level synchronization serializes crashes on several threads, so they do not overlap
     * their writes to the shared mOutputFile. The method returns false only for a null throwable
     * and true otherwise, and that result decides whether uncaughtException tears the process
     * down.
     */
    public static synchronized boolean handleException(final Throwable ex, final Context aContext) {

        final Logger logger = Logger.getLogger(aContext.getPackageName());
        String errorMsg = "";

        if (ex == null) {
            return false;
        }
        writeCrashInfoToFile(ex);

        String errorCause = "";
        // This lists only the top-level throwable's frames, one per line. The cause appears only
        // through its toString in the message.
        StackTraceElement[] stacks = ex.getStackTrace();
        for (StackTraceElement s: stacks) {
            errorCause = errorCause + s.toString() + "\n";
        }

        errorMsg = "Message: "+ex.getMessage() +" LocalizedMessage: " + ex.getLocalizedMessage() +
                " \n Cause: " + ex.getCause() + " \n StackTrace: "+errorCause;
        errorMsg = "FATAL EXCEPTION: " + errorMsg;
        PPLog.releaseLog(TAG,errorMsg,ex);
        // A Toast needs a thread with a Looper, so this thread prepares one. Looper.loop never
        // returns on its own, so the thread lives until the process exits.
        Thread thrd = new Thread() {
            public void run() {
                Looper.prepare();
                Toast.makeText(aContext, "process error..",
                        Toast.LENGTH_SHORT).show();
                Looper.loop();
            }
        };
        thrd.start();
        return true;
    }

    private static String writeCrashInfoToFile(Throwable ex) {
        Map<String, String> m = new HashMap<String, String>();
        StringBuffer buffer = new StringBuffer();
        Set<Map.Entry<String, String>> s = m.entrySet();
        Iterator<Map.Entry<String, String>> it = s.iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            String key = entry.getKey();
            String val = entry.getValue();
            buffer.append(key + "=" + val + "\n");
        }
        // The stack trace of ex is printed first, followed by each throwable in its cause chain,
        // in order.
        StringWriter sw = new StringWriter();
        PrintWriter printWriter = new PrintWriter(sw);
        ex.printStackTrace(printWriter);
        Throwable cause = ex.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        String result = sw.toString();
        buffer.append(result);
        // Resetting the path here keeps a path from an earlier crash from being reported when
        // storage is not mounted.
        mOutputFile = null;
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            // File logging is forced on just for this write, so the crash is recorded even when
            // logging to file is disabled. The caller's setting is restored afterwards.
            boolean enableLog = PPLog.LOG_TO_FILE;
            PPLog.LOG_TO_FILE = true;
            mOutputFile = PPLog.LogToFile(buffer.toString());
            PPLog.LOG_TO_FILE = enableLog;
        }
        return mOutputFile;
    }

    public void uncaughtException(Thread thread, Throwable ex) {
        // Forward exception handling to our function
        if (handleException( ex, mContext)) {
            // The write runs on a separate thread while this thread blocks until the flag is set.
            // commit() is synchronous, so the path is persisted before the process exits.
            new Thread() {
                public void run() {
                    synchronized (mSharedPreferenceUpdated) {
                        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
                        SharedPreferences.Editor prefEdit = pref.edit();
                        prefEdit.putString(LABEL, mOutputFile);
                        prefEdit.commit();
                        mSharedPreferenceWritten = true;
                        mSharedPreferenceUpdated.notifyAll();
                    }
                }
            }.start();
                try {
                    synchronized (mSharedPreferenceUpdated) {
                        // Looping on the flag means a notifyAll that fires before this wait begins
                        // is not lost, and a spurious wakeup does not get past.
                        while (!mSharedPreferenceWritten) {
                            mSharedPreferenceUpdated.wait();
                        }
                    }
                    // Holds the process for another 3 seconds before teardown. An interrupt during
                    // the wait or the sleep skips the rest and goes straight on to exit.
                    Thread.sleep(3000);
                } catch (InterruptedException e) { }


            // Only Activity and Service contexts are shut down explicitly; any other context goes
            // straight to System.exit.
            if(mContext instanceof Activity){
                Activity a = (Activity) mContext;
                a.finish();
            } else if(mContext instanceof Service){
                Service s = (Service) mContext;
                Application a = s.getApplication();
                a.stopService(new Intent(a.getApplicationContext(), ((Service) mContext).getClass()));
            }
            System.exit(2);
        }
    }

    /**
     * A null context, a missing PackageManager, or a package with no launch intent is logged and
     * returns without exiting. Any exception raised along the way is also caught and logged.
     */
    public static void doRestart(Context c) {
        try {
            if (c != null) {
                PackageManager pm = c.getPackageManager();
                if (pm != null) {
                    Intent mStartActivity = pm.getLaunchIntentForPackage(
                            c.getPackageName()
                    );
                    if (mStartActivity != null) {

                        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // Because the request code is fixed and FLAG_CANCEL_CURRENT is set, each
                        // call cancels any pending intent an earlier call left with the same
                        // request code.
                        int mPendingIntentId = 223344;
                        PendingIntent mPendingIntent = PendingIntent
                                .getActivity(c, mPendingIntentId, mStartActivity,
                                        PendingIntent.FLAG_CANCEL_CURRENT);
                        AlarmManager mgr = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
                        // The alarm fires 100 ms ahead of wall-clock time with type RTC, which
                        // does not wake the device. Exiting right after lets the alarm relaunch
                        // the app in a fresh process.
                        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100,
                                mPendingIntent);
                        System.exit(2);

                    } else {
                        Log.e(TAG, "Was not able to restart application, mStartActivity null");
                    }
                } else {
                    Log.e(TAG, "Was not able to restart application, PM null");
                }
            } else {
                Log.e(TAG, "Was not able to restart application, Context null");
            }
        } catch (Exception ex) {
            Log.e(TAG, "Was not able to restart application");
        }
    }
}
