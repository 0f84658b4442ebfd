/*
 * Keeps one process-wide android.hardware.Camera that callers share through open() and release(),
 * counting users in mUsers and expecting only one at a time. open() reuses a device already held
 * for the same id by reconnecting it and reapplying the parameters captured when it was first
 * opened. A device held for a different id is closed and the new one is opened fresh. release()
 * stops the preview and closes the device at once, unless keep() has set a deadline still in the
 * future. In that case a delayed message goes to a handler on a private HandlerThread, which
 * closes the device later if nobody has reopened it. Every piece of state is guarded by the
 * instance monitor, and the handler takes that same lock.
 */
package com.zenvetia.camera;

import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.IOException;

/**
 * To hold the Camera instance. The Camera instance is released on the last
 * call to release(), or later if keep() asked to keep it for 3 seconds.
 */
public class CameraHolder {

	/**
	 * Message code for the delayed close posted to mHandler.
	 */
	private static final int RELEASE_CAMERA = 1;
	private static final String TAG = "Camera";
	private static CameraHolder mCameraHolder;
	private final Handler mHandler;
	private int mNumberOfCameras;
	/**
	 * Wall-clock time in milliseconds, set by keep() and reset to 0 by open(); 0 means there is no
	 * hold.
	 */
	private long mKeepBeforeTime = 0; // Keep the Camera before this time.
	private android.hardware.Camera mCameraDevice;
	private int mUsers = 0; // number of open() - number of release()
	/**
	 * Parameters read on a fresh open and written back on each reconnect.
	 */
	private Parameters mParameters;
	private CameraInfo[] mInfo;
	/**
	 * -1 whenever no device is held.
	 */
	private int mCameraId = -1;

	/**
	 * The delayed release runs on this thread's looper, not the caller's. The CameraInfo for every
	 * camera is read once here and never refreshed.
	 */
	private CameraHolder() {
		HandlerThread ht = new HandlerThread("WCM_CameraHolder");
		ht.start();
		mHandler = new MyHandler(ht.getLooper());
		mNumberOfCameras = android.hardware.Camera.getNumberOfCameras();
		mInfo = new CameraInfo[mNumberOfCameras];
		for (int i = 0; i < mNumberOfCameras; i++) {
			mInfo[i] = new CameraInfo();
			android.hardware.Camera.getCameraInfo(i, mInfo[i]);
		}
	}

	/**
	 * Synchronized on the class, so concurrent first calls still create a single instance.
	 */
	public static synchronized CameraHolder instance() {
		if (mCameraHolder == null) {
			mCameraHolder = new CameraHolder();
		}
		return mCameraHolder;
	}

	public int getNumberOfCameras() {
		return mNumberOfCameras;
	}

	/**
	 * Returns the internal array itself, so callers share the same CameraInfo objects.
	 */
	public CameraInfo[] getCameraInfo() {
		return mInfo;
	}

	// Opens the camera, or returns null if it is already in use or cannot
	// be opened.
	public synchronized android.hardware.Camera tryOpen(int cameraId) {
		// When the camera already has a user, returns null instead of calling open(), which
		// expects zero users. A failed open is rethrown unchecked only on "eng" builds.
		try {
			return mUsers == 0 ? open(cameraId) : null;
		} catch (CameraHardwareException e) {
			// In eng build, we throw the exception
			if ("eng".equals(Build.TYPE))
				throw new RuntimeException(e);
			return null;
		}
	}

	public synchronized android.hardware.Camera open(int cameraId) throws CameraHardwareException {
		Util.Assert(mUsers == 0);
		 // Only one device is ever held, so a cached device for another id is released before
		 // opening.
		 if (mCameraDevice != null && mCameraId!= cameraId) {
	            mCameraDevice.release();
	            mCameraDevice = null;
	            mCameraId = -1;
	        }
		if (mCameraDevice == null) {
			try {
				Log.v(TAG, "open camera " + cameraId);
				Log.d("20160825openLog", "a");  
				// Each fresh open waits half a second first. An interrupt restores the thread's
				// interrupt flag and surfaces as CameraHardwareException.
				Thread.sleep(500);
				mCameraDevice = android.hardware.Camera.open(cameraId);
				
				mCameraId = cameraId;
			} catch (RuntimeException e) {
				Log.e(TAG, "fail to connect Camera", e);
				throw new CameraHardwareException(e);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				throw new CameraHardwareException(e);
			}
			mParameters = mCameraDevice.getParameters();
		} else {
			// Reuse the open device and restore the parameters stored on first open.
			try {
				mCameraDevice.reconnect();
			} catch (IOException e) {
				Log.e(TAG, "reconnect failed.");
				throw new CameraHardwareException(e);
			}
			mCameraDevice.setParameters(mParameters);
		}
		++mUsers;
		// Cancels any pending delayed close and clears the keep deadline, so the device is not
		// closed under its new user.
		mHandler.removeMessages(RELEASE_CAMERA);
		mKeepBeforeTime = 0;
		return mCameraDevice;
	}

	/**
	 * Expects exactly one user. The preview is stopped before releaseCamera decides whether to
	 * close now or later.
	 */
	public synchronized void release() {
		Util.Assert(mUsers == 1);
		--mUsers;
		mCameraDevice.stopPreview();
		releaseCamera();
	}

	private synchronized void releaseCamera() {
		Util.Assert(mUsers == 0);
		Util.Assert(mCameraDevice != null);
		long now = System.currentTimeMillis();
		// Example: keep() at t=1000 sets the deadline to 4000; release() at t=2500 posts the close
		// 1500 ms later and leaves the device open.
		if (now < mKeepBeforeTime) {
			mHandler.sendEmptyMessageDelayed(RELEASE_CAMERA, mKeepBeforeTime - now);
			return;
		}
		mCameraDevice.release();
		mCameraDevice = null;
		mCameraId = -1;
	}

	public synchronized void keep() {
		Util.Assert(mUsers == 1 || mUsers == 0);
		// Only affects the next release. The hold lasts 3000 ms from this call.
		mKeepBeforeTime = System.currentTimeMillis() + 3000; // Keep 3 seconds.
	}

	private class MyHandler extends Handler {
		MyHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// Checks mUsers again under the holder's lock, so a device that was reopened before
			// this message ran stays open.
			if (msg.what == RELEASE_CAMERA) {
				synchronized (CameraHolder.this) {
					if (mUsers == 0)
						releaseCamera();
				}
			}
		}
	}
}
