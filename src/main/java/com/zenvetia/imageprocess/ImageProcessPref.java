package com.zenvetia.imageprocess;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * What ImageProcessMain gets under the extra "ImageProcessPref": the source image and the file to
 * write ([0] source, [1] destination; the same path for a card face), the mode (0 card face,
 * 1 profile photo cut from a picture) and the app's data directory.
 */
public class ImageProcessPref implements Serializable {
    private static final long serialVersionUID = 1L;

    public ArrayList<String> mPath;
    public int mMode;
    public String mDataDir;

    public ImageProcessPref(ArrayList<String> aPath, int aMode, String aDataDir) {
        mPath = aPath;
        mMode = aMode;
        mDataDir = aDataDir;
    }
}
