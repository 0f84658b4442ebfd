/*
 * Holds the preference keys and version numbers used for camera settings, along with helpers that
 * work on them. It inflates a preference tree and then prunes the flash and focus preferences to
 * the modes the given camera Parameters report. Any preference left with fewer than two choices is
 * removed. Static helpers stamp stored preferences with the current version numbers. Others read
 * and write the preferred camera id and focus position as decimal strings.
 */
package com.zenvetia.camera;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera.Parameters;

import java.util.List;

/**
 * Provides utilities and keys for Camera settings.
 */
public class CameraSettings {
	public static final String KEY_LOCAL_VERSION = "pref_local_version_key";
	public static final String KEY_VERSION = "pref_version_key";
	public static final String KEY_CAMERA_ID = "pref_camera_id_key";
	public static final String KEY_FOCUS_POSITION ="pref_camera_focus_position_key";
	public static final String KEY_IMAGE_MODE = "pref_camera_imagemode_key";
	public static final String KEY_FLASH_MODE = "pref_camera_flashmode_key";
	public static final String KEY_FOCUS_MODE = "pref_camera_focusmode_key";
	/**
	 * Version numbers written by the upgrade methods and compared against the stored values.
	 */
	public static final int CURRENT_VERSION = 4;
	public static final int CURRENT_LOCAL_VERSION = 1;

	/**
	 * Compared with the result of findIndexOfValue when a stored value does not match any entry.
	 */
	private static final int NOT_FOUND = -1;

	private final Context mContext;
	private final Parameters mParameters;

	public CameraSettings(Activity context, Parameters parameters) {
		mContext = context;
		mParameters = parameters;
	}

	/**
	 * Discards the boolean that says whether a match was found.
	 */
	public static void removePreferenceFromScreen(PreferenceGroup group, String key) {
		removePreference(group, key);
	}

	/**
	 * Searches depth-first, descending into nested groups before checking a child's own key. Only
	 * the first ListPreference with a matching key is removed, and any later duplicates stay.
	 */
	private static boolean removePreference(PreferenceGroup group, String key) {
		for (int i = 0, n = group.size(); i < n; i++) {
			CameraPreference child = group.get(i);
			if (child instanceof PreferenceGroup) {
				if (removePreference((PreferenceGroup) child, key)) {
					return true;
				}
			}

			if (child instanceof ListPreference && ((ListPreference) child).getKey().equals(key)) {
				group.removePreference(i);
				return true;
			}
		}
		return false;
	}

	/**
	 * The pruning uses mParameters, so the Parameters passed to the constructor must come from the
	 * camera being configured.
	 */
	public PreferenceGroup getPreferenceGroup(int preferenceRes) {
		PreferenceInflater inflater = new PreferenceInflater(mContext);
		PreferenceGroup group = (PreferenceGroup) inflater.inflate(preferenceRes);
		initPreference(group);
		return group;
	}

	private void initPreference(PreferenceGroup group) {
		// findPreference gives null when the inflated resource lacks the key, and that preference
		// is then simply skipped.
		IconListPreference flashMode = (IconListPreference) group.findPreference(KEY_FLASH_MODE);
		IconListPreference focusMode = (IconListPreference) group.findPreference(KEY_FOCUS_MODE);

		if (flashMode != null)
			filterUnsupportedOptions(group, flashMode, mParameters.getSupportedFlashModes());
		if (focusMode != null)
			filterUnsupportedOptions(group, focusMode, mParameters.getSupportedFocusModes());
	}

	private void filterUnsupportedOptions(PreferenceGroup group, ListPreference pref,
			List<String> supported) {

		// Remove the preference if the parameter is not supported or there is
		// only one options for the settings.
		if (supported == null || supported.size() <= 1) {
			// Example: a null list or a single supported flash mode removes the flash preference
			// entirely.
			removePreference(group, pref.getKey());
			return;
		}

		pref.filterUnsupported(supported);
		// Filtering can also leave one entry or none, and such a preference is removed as well.
		if (pref.getEntries().length <= 1) {
			removePreference(group, pref.getKey());
			return;
		}

		// Set the value to the first entry if it is invalid.
		if (pref.findIndexOfValue(pref.getValue()) == NOT_FOUND)
			pref.setValueIndex(0);
	}

	public static void upgradeAllPreferences(ComboPreferences pref) {
		upgradeGlobalPreferences(pref.getGlobal());
		upgradeLocalPreferences(pref.getLocal());

	}

	public static void upgradeGlobalPreferences(SharedPreferences pref) {
		int version;
		try {
			// getInt throws ClassCastException if the key holds a non-int value, so such a value
			// is treated as version 0.
			version = pref.getInt(KEY_VERSION, 0);
		} catch (Exception ex) {
			version = 0;
		}
		// An upgrade only stamps the current version; no other stored values are migrated.
		if (version == CURRENT_VERSION)
			return;

		SharedPreferences.Editor editor = pref.edit();
		if (editor != null) {
			editor.putInt(KEY_VERSION, CURRENT_VERSION);

			editor.apply();
		}
	}

	public static void upgradeLocalPreferences(SharedPreferences pref) {
		int version;
		try {
			version = pref.getInt(KEY_LOCAL_VERSION, 0);
		} catch (Exception ex) {
			version = 0;
		}
		if (version == CURRENT_LOCAL_VERSION)
			return;

		SharedPreferences.Editor editor = pref.edit();
		if (editor != null) {
			editor.putInt(KEY_LOCAL_VERSION, CURRENT_LOCAL_VERSION);

			editor.apply();
		}
	}

	public static int readPreferredCameraId(SharedPreferences pref) {
		// Falls back to camera 0 when nothing is stored. A stored value that is not numeric makes
		// parseInt throw NumberFormatException.
		String idString = pref.getString(KEY_CAMERA_ID, "0");
		return Integer.parseInt(idString);
	}

	public static void writePreferredCameraId(SharedPreferences pref, int cameraId) {
		SharedPreferences.Editor editor = pref.edit();
		if (editor != null) {
			editor.putString(KEY_CAMERA_ID, Integer.toString(cameraId));
			editor.apply();
		}
	}
	
	public static int readCameraFocusPosition(SharedPreferences pref) {
		// Defaults to "0" when absent. A non-numeric value throws just as for the camera id.
		String idString = pref.getString(KEY_FOCUS_POSITION, "0");
		return Integer.parseInt(idString);
	}

	/**
	 * The argument is stored as a decimal string under the focus-position key.
	 */
	public static void writeCameraFocusPosition(SharedPreferences pref, int cameraId) {
		SharedPreferences.Editor editor = pref.edit();
		if (editor != null) {
			editor.putString(KEY_FOCUS_POSITION, Integer.toString(cameraId));
			editor.apply();
		}
	}
}
