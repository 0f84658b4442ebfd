package com.zenvetia.camera;

/**
 * One camera setting, or a group of them, as read from a preference resource.
 */
public abstract class CameraPreference {
}
