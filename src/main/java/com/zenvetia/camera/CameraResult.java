package com.zenvetia.camera;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * What a camera session hands back under "CAMERA_RESULT": the mode it ended in, the count of
 * pictures, and for a dock session the image process, language and turn of each picture.
 */
public class CameraResult implements Serializable {

    private static final long serialVersionUID = 1L;

    public int mMode;
    public int mImageCount;
    public ArrayList<Integer> mImageProcessOrder;
    public ArrayList<Byte> mLanguageOrder;
    public int mTripleImageCount;
    public ArrayList<Integer> mRotateAngle;

    public CameraResult(int aMode, int aImageCount) {
        this(aMode, aImageCount, null, null, 0, null);
    }

    public CameraResult(int aMode, int aImageCount, ArrayList<Integer> aImageProcessOrder,
                        ArrayList<Byte> aLanguageOrder, int aTripleImageCount, ArrayList<Integer> aRotateAngle) {
        mMode = aMode;
        mImageCount = aImageCount;
        mImageProcessOrder = aImageProcessOrder;
        mLanguageOrder = aLanguageOrder;
        mTripleImageCount = aTripleImageCount;
        mRotateAngle = aRotateAngle;
    }
}
