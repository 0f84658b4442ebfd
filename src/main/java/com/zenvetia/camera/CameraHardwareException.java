package com.zenvetia.camera;

/**
 * The camera device could not be opened or read.
 */
public class CameraHardwareException extends Exception {

    public CameraHardwareException(Throwable t) {
        super(t);
    }
}
