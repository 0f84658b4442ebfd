package com.zenvetia.camera;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * What the caller asks of the camera under "CAMERA_PREF": where to store the pictures and their
 * names, the recognition languages offered (label resources and engine ids, in the same order),
 * the default language, the mode (0 new cards, 2 profile photo, 3 a card side) and, for one
 * side, whether it is the back.
 */
public class CameraPref implements Serializable {

    private static final long serialVersionUID = 1L;

    public String mStorePath;
    public String[] mImageName;
    public ArrayList<Integer> mLanguage;
    public ArrayList<Byte> mLanguageOrder;
    public byte mDefaultLanguage;
    public int mDefaultLanguageResID;
    public int mType;
    public boolean mIsBackSide;

    public CameraPref(String aStorePath, String[] aImageName, ArrayList<Integer> aLanguage, ArrayList<Byte> aLanguageOrder,
                      byte aDefaultLanguage, int aDefaultLanguageResID, int aType, boolean aIsBackSide) {
        mStorePath = aStorePath;
        mImageName = aImageName;
        mLanguage = aLanguage;
        mLanguageOrder = aLanguageOrder;
        mDefaultLanguage = aDefaultLanguage;
        mDefaultLanguageResID = aDefaultLanguageResID;
        mType = aType;
        mIsBackSide = aIsBackSide;
    }
}
