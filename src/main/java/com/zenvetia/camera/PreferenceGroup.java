/*
 * Holds camera settings as a tree in which each child is a list setting or a nested group, kept in
 * the order added.
 */
package com.zenvetia.camera;

import java.util.ArrayList;

/**
 * A group of camera settings.
 */
public class PreferenceGroup extends CameraPreference {

    /**
     * Removing by index shifts the later children down one place.
     */
    private final ArrayList<CameraPreference> mList = new ArrayList<CameraPreference>();

    public void addChild(CameraPreference aChild) {
        mList.add(aChild);
    }

    public void removePreference(int index) {
        mList.remove(index);
    }

    public CameraPreference get(int index) {
        return mList.get(index);
    }

    public int size() {
        return mList.size();
    }

    /** The list setting with aKey, searched through nested groups; null when there is none. */
    public ListPreference findPreference(String aKey) {
        // Searches depth first in list order, so a key inside an earlier nested group wins over a
        // later sibling with the same key.
        for (CameraPreference pref : mList) {
            if (pref instanceof ListPreference && ((ListPreference) pref).getKey().equals(aKey)) {
                return (ListPreference) pref;
            } else if (pref instanceof PreferenceGroup) {
                ListPreference found = ((PreferenceGroup) pref).findPreference(aKey);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
