/*
 * Requests runtime permissions through a dedicated activity and passes the outcome back to the
 * caller. Each static request method builds a ResultReceiver bound to the caller's main looper and
 * stores it in the shared static field. It then launches PermissionRequestActivity, carrying the
 * receiver, permissions, request code and rationale messages as intent extras. The activity shows
 * one rationale dialog per permission that needs it and issues the system request once every shown
 * dialog has been confirmed. It packs the system's answer into a Bundle sent through the receiver,
 * which hands the permissions and grant results to the caller's onRequestPermissionsResult, and
 * then the activity finishes itself shortly after.
 */
package com.zenvetia.ppbasicsupport;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityCompat.OnRequestPermissionsResultCallback;

import java.util.ArrayList;
import java.util.List;

public class PermissionHelper {

    private static final String TAG = "PermissionHelper";
    /**
     * Holds the receiver of the most recent request. Each request method overwrites it, so only
     * the latest one is referenced here, while the activity works with its own copy read from the
     * intent.
     */
    static ResultReceiver mResultReceiver;

    /**
     * Intent extra and Bundle keys shared by the launching methods, the activity and the
     * receivers. Both sides must use the same names for the data to make the round trip.
     */
    public static String PermissionsRequestResultCode = "PERMISSIONS_REQUEST_RESULT_CODE";
    public static String PermissionsResultReceiver = "PERMISSIONS_RESULT_RECEIVER";
    public static String RequestedPermissions = "REQUESTED_PERMISSIONS";
    public static String PermissionsGrantResults = "PERMISSIONS_GRANT_RESULTS";
    public static String PermissionRequestRationalMessages = "PERMISSIONS_RATIONAL_MESSAGES";

    /**
     * Owns the permission flow for one launch. It reads the request from its intent in onStart,
     * holds the system request back behind rationale dialogs, and finishes either after reporting
     * a result or when it is left without a request.
     */
    public static class PermissionRequestActivity extends AppCompatActivity implements
            OnRequestPermissionsResultCallback {

        /**
         * Request data copied from the launching intent on every onStart.
         */
        ResultReceiver resultReceiver;
        String[] permissions;
        int requestCode;

        private boolean mBooleanNoDismiss = false;
        private AlertDialog mRationalMessageDialog;
        /**
         * Every rationale dialog shown, so that all of them can be dismissed together once a
         * result arrives. mRationalMessageDialog only tracks the last one created.
         */
        private final List<AlertDialog> mRationalDialogs = new ArrayList<>();
        /**
         * mRationalCount is the number of rationale dialogs shown in the last onStart, and
         * mConfirmedAgain counts Allow presses against it. mBoolRequestIssued records that the
         * system request has gone out, which keeps onPause from finishing the activity.
         */
        private int mRationalCount = 0;
        private int messageIndex = 0;
        private boolean mBoolRequestIssued = false;
        private int mConfirmedAgain = 0;

        /**
         * Method called upon Android operating system's request for permission result.
         *
         * @param aRequestCode  Request code forwarded from system.
         * @param aPermissions  Requested permissions from the system.
         * @param aGrantResults Responded results associated with the aPermissions parameter.
         */
        @Override
        public void onRequestPermissionsResult(int aRequestCode, String[] aPermissions,
                                               int[] aGrantResults) {
            mBooleanNoDismiss = false;
            // Reached both from the system and directly from a rationale dialog's Deny button, so
            // one path reports the result, closes all dialogs and schedules finishing.
            Bundle mBundlePermissionResult = new Bundle();
            mBundlePermissionResult.putStringArray(RequestedPermissions, aPermissions);
            mBundlePermissionResult.putIntArray(PermissionsGrantResults, aGrantResults);
            if (resultReceiver != null) {
                // The request code goes out as the receiver's result code, and the receivers hand
                // it on to the caller as the request code.
                resultReceiver.send(aRequestCode, mBundlePermissionResult);
            }
            if (mRationalMessageDialog != null) {
                mRationalMessageDialog.dismiss();
                mRationalMessageDialog = null;
            }
            for (AlertDialog shownDialog : mRationalDialogs) {
                shownDialog.dismiss();
            }
            mRationalDialogs.clear();
            // Removing any pending finish first keeps a single finish queued, 300 ms after the
            // latest result.
            if (handler != null && finishRunnable != null) {
                handler.removeCallbacks(finishRunnable);
                handler.postDelayed(finishRunnable, 300);
            }
        }

        /**
         * @see android.app.Activity#onStart()
         */
        @Override
        protected void onStart() {
            super.onStart();
            this.resultReceiver = (ResultReceiver) getIntent().getParcelableExtra(PermissionsResultReceiver);
            this.permissions = getIntent().getStringArrayExtra(RequestedPermissions);
            this.requestCode = getIntent().getIntExtra(PermissionsRequestResultCode, 0);
            // The rationale array is indexed by permission position, not by dialog count, so it
            // must be non-null and parallel to the permissions array. For permissions {A, B, C}
            // where only B needs a rationale, the dialog shows aRationalMessages[1].
            String[] aRationalMessages = getIntent().getStringArrayExtra(PermissionRequestRationalMessages);
            // Counters are reset here because onStart can run more than once on the same activity
            // instance.
            messageIndex = 0;
            mConfirmedAgain = 0;
            int MessageCount = 0;
            for (final String permission : this.permissions) {
                // Dialogs are created back to back, so several may be stacked on screen at once. A
                // permission that needs no rationale gets no dialog but still advances
                // messageIndex.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setCancelable(false);
                    try {
                        PackageManager packageManager = this.getPackageManager();
                        Drawable drawable = packageManager.getApplicationIcon(this.getPackageName());
                        builder.setIcon(drawable);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    builder.setMessage(aRationalMessages[messageIndex]);
                    builder.setNegativeButton(R.string.buttonTitlePermissionDenied, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Deny reports only this one permission as denied. Through
                            // onRequestPermissionsResult that dismisses every dialog and schedules
                            // finishing, so no system request is made for any of the permissions.
                            onRequestPermissionsResult(requestCode, new String[]{permission}, new int[]{PackageManager.PERMISSION_DENIED});
                        }
                    });
                    builder.setPositiveButton(getString(R.string.buttonTitlePermissionGranted), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mBooleanNoDismiss = false;
                            // Example: with two rationale dialogs, the first Allow makes the count
                            // 1 and nothing happens. The second makes it 2 and requests the whole
                            // permission array, including entries that needed no rationale.
                            mConfirmedAgain++;

                            // The system request goes out only once Allow has been pressed as many
                            // times as there are rationale dialogs shown.
                            if ((mConfirmedAgain > 0) && (mConfirmedAgain >= mRationalCount)) {
                                mBoolRequestIssued = true;
                                ActivityCompat.requestPermissions(PermissionRequestActivity.this, permissions, requestCode);
                            }
                        }
                    });
                    // Cancelling finishes the activity without sending anything through the
                    // receiver, so the caller gets no callback in that case.
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            dialog.dismiss();
                            PermissionRequestActivity.this.finish();
                        }
                    });
                    builder.setTitle(this.getResources().getString(R.string.app_name));
                    AlertDialog rationalDialog = builder.create();
                    rationalDialog.setCancelable(false);
                    mRationalMessageDialog = rationalDialog;
                    mRationalDialogs.add(rationalDialog);
                    rationalDialog.show();
                    MessageCount++;
                }
                messageIndex++;
            } // End of for (final String permission : this.permissions)
            mRationalCount = MessageCount;
            // When no permission needs a rationale, the system request goes out at once.
            if (MessageCount == 0) {
                mBoolRequestIssued = true;
                ActivityCompat.requestPermissions(this, this.permissions,
                        this.requestCode);
            }
        }

        /**
         * Created along with the activity on the main thread, so finishRunnable runs there.
         */
        Handler handler = new Handler();

        Runnable finishRunnable = new Runnable() {
            public void run() {
                PermissionRequestActivity.this.finish();
            }
        };

        @Override
        public void onPause() {
            super.onPause();
            // Leaving the activity before any request or Allow press finishes it after 300 ms
            // without reporting. Once the system request has been issued, the pause caused by the
            // system permission dialog does not finish it.
            if (!mBoolRequestIssued && (mConfirmedAgain == 0)) {
                handler.postDelayed(finishRunnable, 300);
            }
        }
    }

    /**
     * Starts the request flow. The caller must be a Context that also implements the result
     * callback, which then receives the outcome. aRequestReason must hold one message per entry of
     * permissions, matched by position.
     */
    public static <T extends Context & OnRequestPermissionsResultCallback> void requestPermissions(final T context,
                                                                                                   String[] permissions,
                                                                                                   final int aRequestCode,
                                                                                                   String notificationTitle,
                                                                                                   String notificationText,
                                                                                                   Drawable notificationIcon,
                                                                                                   String[] aRequestReason) {
        // A handler on the caller's main looper makes onReceiveResult run on the main thread,
        // whichever thread sent the result.
        mResultReceiver = new ResultReceiver(new Handler(context.getMainLooper())) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                PPLog.releaseLog(TAG, "onReceiveResult, resultCode = " + resultCode);
                String[] permissions = resultData.getStringArray(RequestedPermissions);
                int[] grantResults = resultData.getIntArray(PermissionsGrantResults);
                ((OnRequestPermissionsResultCallback) context).onRequestPermissionsResult(resultCode, permissions,
                        grantResults);
            }
        };

        Intent intent = new Intent(context, PermissionRequestActivity.class);
        intent.putExtra(PermissionsResultReceiver, mResultReceiver);
        intent.putExtra(RequestedPermissions, permissions);
        intent.putExtra(PermissionsRequestResultCode, aRequestCode);
        intent.putExtra(PermissionRequestRationalMessages, aRequestReason);
        // NEW_TASK lets the launch work when the context is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Same flow as the Drawable overload; only the type of the icon argument differs.
     */
    public static <T extends Context & OnRequestPermissionsResultCallback> void requestPermissions(final T context,
                                                                                                   String[] permissions,
                                                                                                   final int aRequestCode,
                                                                                                   String notificationTitle,
                                                                                                   String notificationText,
                                                                                                   int notificationIcon,
                                                                                                   String[] aRequestReason) {
        mResultReceiver = new ResultReceiver(new Handler(context.getMainLooper())) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                PPLog.releaseLog(TAG, "onReceiveResult, resultCode = " + resultCode);
                String[] permissions = resultData.getStringArray(RequestedPermissions);
                int[] grantResults = resultData.getIntArray(PermissionsGrantResults);
                ((OnRequestPermissionsResultCallback) context).onRequestPermissionsResult(resultCode, permissions,
                        grantResults);
            }
        };

        Intent intent = new Intent(context, PermissionRequestActivity.class);
        intent.putExtra(PermissionsResultReceiver, mResultReceiver);
        intent.putExtra(RequestedPermissions, permissions);
        intent.putExtra(PermissionsRequestResultCode, aRequestCode);
        intent.putExtra(PermissionRequestRationalMessages, aRequestReason);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Same flow, but each result goes first to the extra callback when it is non-null and then to
     * the context itself, so both see every result.
     */
    public static <T extends Context & OnRequestPermissionsResultCallback> void requestPermissionsWithCallback(final T context,
                                                                                                              String[] permissions,
                                                                                                              final int aRequestCode,
                                                                                                              String notificationTitle,
                                                                                                              String notificationText,
                                                                                                              int notificationIcon,
                                                                                                              String[] aRequestReason,
                                                                                                              final OnRequestPermissionsResultCallback callback) {
        mResultReceiver = new ResultReceiver(new Handler(context.getMainLooper())) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                PPLog.releaseLog(TAG, "onReceiveResult, resultCode = " + resultCode);
                String[] permissions = resultData.getStringArray(RequestedPermissions);
                int[] grantResults = resultData.getIntArray(PermissionsGrantResults);
                if (callback != null) {
                    callback.onRequestPermissionsResult(resultCode, permissions, grantResults);
                }
                ((OnRequestPermissionsResultCallback) context).onRequestPermissionsResult(resultCode, permissions,
                        grantResults);
            }
        };

        Intent intent = new Intent(context, PermissionRequestActivity.class);
        intent.putExtra(PermissionsResultReceiver, mResultReceiver);
        intent.putExtra(RequestedPermissions, permissions);
        intent.putExtra(PermissionsRequestResultCode, aRequestCode);
        intent.putExtra(PermissionRequestRationalMessages, aRequestReason);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

}
