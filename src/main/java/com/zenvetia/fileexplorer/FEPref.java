/*
 * Serializable set of options handed to the file picker by intent extra. The first constructor
 * sets the plain options and leaves both language lists empty; the second chains to it, then takes
 * the lists (keeping the empty ones when given null) and the current language; the third chains to
 * the second and copies the name ids from an int[] into the list. Shared fields are therefore set
 * in one place only.
 */
package com.zenvetia.fileexplorer;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * How FileExplorerMainActivity is opened, handed over under the extra "FILE_EXPLORER_PREF":
 * choose mode (0 several files, 1 one file), the most files that may be chosen, the folder to
 * start in, the file extension shown, the screen layout, the toolbar drawables, the recognition
 * languages offered with the files (ids of their names, kernel codes, the current one) and the
 * request code of the caller.
 */
public class FEPref implements Serializable {
    /**
     * Fixed, so a serialized instance stays readable while the field layout stays compatible.
     */
    private static final long serialVersionUID = 1L;

    public int mChooseMode;
    public int mOption2;
    public int mMaxCount;
    public String mStartPath;
    public String mExtension;
    public int mLayoutID;
    public int mOption7;
    public int mOption8;
    public int mSortDrawable;
    public int mOption10;
    public int mOption11;
    public int mOption12;
    public int mSelectAllDrawable;
    public int mUnselectAllDrawable;
    public int mZoomDrawable;
    public int mZoomOpenDrawable;
    /**
     * Start empty, so the first constructor and null arguments still leave usable lists; the third
     * constructor appends into this one.
     */
    public ArrayList<Integer> mLanguageResIDs = new ArrayList<Integer>();
    public ArrayList<Byte> mLanguageCodes = new ArrayList<Byte>();
    public int mLanguageResID;
    public byte mLanguageID;
    public boolean mShowLanguage;
    public int mRequestCode;
    public boolean mOption23;
    public boolean mOption24;

    public FEPref(int aChooseMode, int aOption2, int aMaxCount, String aStartPath, String aExtension, int aLayoutID,
                  int aOption7, int aOption8, int aSortDrawable, int aOption10, int aOption11, int aOption12,
                  int aSelectAllDrawable, int aUnselectAllDrawable, int aZoomDrawable, int aZoomOpenDrawable,
                  boolean aShowLanguage, int aRequestCode, boolean aOption23, boolean aOption24) {
        mChooseMode = aChooseMode;
        mOption2 = aOption2;
        mMaxCount = aMaxCount;
        mStartPath = aStartPath;
        mExtension = aExtension;
        mLayoutID = aLayoutID;
        mOption7 = aOption7;
        mOption8 = aOption8;
        mSortDrawable = aSortDrawable;
        mOption10 = aOption10;
        mOption11 = aOption11;
        mOption12 = aOption12;
        mSelectAllDrawable = aSelectAllDrawable;
        mUnselectAllDrawable = aUnselectAllDrawable;
        mZoomDrawable = aZoomDrawable;
        mZoomOpenDrawable = aZoomOpenDrawable;
        mShowLanguage = aShowLanguage;
        mRequestCode = aRequestCode;
        mOption23 = aOption23;
        mOption24 = aOption24;
    }

    public FEPref(int aChooseMode, int aOption2, int aMaxCount, String aStartPath, String aExtension, int aLayoutID,
                  int aOption7, int aOption8, int aSortDrawable, int aOption10, int aOption11, int aOption12,
                  int aSelectAllDrawable, int aUnselectAllDrawable, int aZoomDrawable, int aZoomOpenDrawable,
                  ArrayList<Integer> aLanguageResIDs, ArrayList<Byte> aLanguageCodes, int aLanguageResID, byte aLanguageID,
                  boolean aShowLanguage, int aRequestCode, boolean aOption23, boolean aOption24) {
        this(aChooseMode, aOption2, aMaxCount, aStartPath, aExtension, aLayoutID, aOption7, aOption8, aSortDrawable,
                aOption10, aOption11, aOption12, aSelectAllDrawable, aUnselectAllDrawable, aZoomDrawable, aZoomOpenDrawable,
                aShowLanguage, aRequestCode, aOption23, aOption24);
        // A null list keeps the empty default rather than storing null; a non-null list is stored
        // by reference, so later changes by the caller show here too.
        if (aLanguageResIDs != null) {
            mLanguageResIDs = aLanguageResIDs;
        }
        if (aLanguageCodes != null) {
            mLanguageCodes = aLanguageCodes;
        }
        mLanguageResID = aLanguageResID;
        mLanguageID = aLanguageID;
    }

    public FEPref(int aChooseMode, int aOption2, int aMaxCount, String aStartPath, String aExtension, int aLayoutID,
                  int aOption7, int aOption8, int aSortDrawable, int aOption10, int aOption11, int aOption12,
                  int aSelectAllDrawable, int aUnselectAllDrawable, int aZoomDrawable, int aZoomOpenDrawable,
                  int[] aLanguageResIDs, ArrayList<Byte> aLanguageCodes, int aLanguageResID, byte aLanguageID,
                  boolean aShowLanguage, int aRequestCode, boolean aOption23, boolean aOption24) {
        this(aChooseMode, aOption2, aMaxCount, aStartPath, aExtension, aLayoutID, aOption7, aOption8, aSortDrawable,
                aOption10, aOption11, aOption12, aSelectAllDrawable, aUnselectAllDrawable, aZoomDrawable, aZoomOpenDrawable,
                (ArrayList<Integer>) null, aLanguageCodes, aLanguageResID, aLanguageID, aShowLanguage, aRequestCode,
                aOption23, aOption24);
        if (aLanguageResIDs != null) {
            // Each int is boxed into the list; e.g. {5, 9} gives [5, 9], while a null array leaves
            // the list empty.
            for (int id : aLanguageResIDs) {
                mLanguageResIDs.add(id);
            }
        }
    }
}
