package com.zenvetia.camera;

/**
 * A picture to process: the path of its colour image.
 */
public class PhotoInfo {

    public String mColorPath;

    public PhotoInfo(String aColorPath) {
        mColorPath = aColorPath;
    }
}
