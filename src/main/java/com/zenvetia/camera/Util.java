/*
 * Static helpers for the camera screens: an assertion that always throws when its condition is
 * false, a close that swallows IOException, and the preview rotation worked out from the display's
 * rotation, the sensor's mounting angle and which way the camera faces.
 */
package com.zenvetia.camera;

import android.app.Activity;
import android.view.Surface;

import java.io.Closeable;
import java.io.IOException;

/**
 * Small helpers of the camera screens.
 */
public class Util {

    /**
     * Private, so no instance can be made outside the class.
     */
    private Util() {
    }

    public static void Assert(boolean cond) {
        // Throws AssertionError whatever the VM's -ea setting, unlike the assert keyword.
        if (!cond) {
            throw new AssertionError();
        }
    }

    public static void closeSilently(Closeable c) {
        // A null argument is ignored; only IOException is swallowed, so runtime exceptions from
        // close still propagate.
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException t) {
            // nothing to do
        }
    }

    /** Turns the preview so it shows upright on the screen as the activity is held now. */
    public static void setCameraDisplayOrientation(Activity activity, int cameraId, android.hardware.Camera camera) {
        android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
        android.hardware.Camera.getCameraInfo(cameraId, info);
        int degrees = 0;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                break;
        }
        int result;
        if (info.facing == android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Front camera: the preview is mirrored, so the sum is turned the other way; e.g.
            // orientation 270 with the display at 90 gives (360 - 0) % 360 = 0.
            result = (360 - (info.orientation + degrees) % 360) % 360;
        } else {
            // Back camera: e.g. orientation 90 with the display at 270 gives (90 - 270 + 360) %
            // 360 = 180; the added 360 keeps the value non-negative.
            result = (info.orientation - degrees + 360) % 360;
        }
        camera.setDisplayOrientation(result);
    }
}
