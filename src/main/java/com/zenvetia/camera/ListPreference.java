package com.zenvetia.camera;

import java.util.ArrayList;
import java.util.List;

/**
 * A camera setting chosen from a list: labels (entries) with their values.
 */
public class ListPreference extends CameraPreference {

    private final String mKey;
    private CharSequence[] mEntries;
    private CharSequence[] mEntryValues;
    private String mValue;

    public ListPreference(String aKey, CharSequence[] aEntries, CharSequence[] aEntryValues, String aValue) {
        mKey = aKey;
        mEntries = aEntries == null ? new CharSequence[0] : aEntries;
        mEntryValues = aEntryValues == null ? new CharSequence[0] : aEntryValues;
        mValue = aValue;
    }

    public String getKey() {
        return mKey;
    }

    public CharSequence[] getEntries() {
        return mEntries;
    }

    public String getValue() {
        return mValue;
    }

    public void setValueIndex(int index) {
        mValue = mEntryValues[index].toString();
    }

    public int findIndexOfValue(String value) {
        for (int i = 0; i < mEntryValues.length; i++) {
            if (mEntryValues[i].toString().equals(value)) {
                return i;
            }
        }
        return -1;
    }

    /** Keeps only the entries whose value is in aSupported. */
    public void filterUnsupported(List<String> aSupported) {
        ArrayList<CharSequence> entries = new ArrayList<CharSequence>();
        ArrayList<CharSequence> values = new ArrayList<CharSequence>();
        for (int i = 0; i < mEntryValues.length; i++) {
            if (aSupported.indexOf(mEntryValues[i].toString()) >= 0) {
                entries.add(mEntries[i]);
                values.add(mEntryValues[i]);
            }
        }
        mEntries = entries.toArray(new CharSequence[0]);
        mEntryValues = values.toArray(new CharSequence[0]);
    }
}
