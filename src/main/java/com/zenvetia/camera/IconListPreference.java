package com.zenvetia.camera;

/**
 * A list setting shown with an icon per entry (flash, focus).
 */
public class IconListPreference extends ListPreference {

    public IconListPreference(String aKey, CharSequence[] aEntries, CharSequence[] aEntryValues, String aValue) {
        super(aKey, aEntries, aEntryValues, aValue);
    }
}
