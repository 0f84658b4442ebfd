/*
 * Singleton wrapper over the app's default SharedPreferences that reads and writes four string
 * settings and one boolean acceptance flag under fixed keys.
 */
package com.zenvetia.ppbasicsupport;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceInfoManager
{
	private static final String KEY_IS_PRIVACY_VALUE_ACCEPTED = "KEY_PRIVACY_POLICY";
	private static final String RECOGNIZE_GOOGLE_SRC_LANG = "RECOGNIZE_GOOGLE_SOURCE_LANG";
	private static final String RECOGNIZE_GOOGLE_TRANS_LANG = "RECOGNIZE_GOOGLE_TRANSLATION_LANG";
	private static final String RECOGNIZE_BAIDU_SRC_LANG = "RECOGNIZE_BAIDU_SOURCE_LANG";
	private static final String RECOGNIZE_BAIDU_TRANS_LANG = "RECOGNIZE_BAIDU_TRANSLATION_LANG";

	private static PreferenceInfoManager mInstance = null;
	private static Context mContext = null;
	private SharedPreferences mPreferences = null;

	private PreferenceInfoManager(final Context aContext)
	{
		init(aContext);
	}

	/**
	 * Creates the single instance on the first call with the given context; later calls return
	 * that instance unchanged, so the preferences stay bound to the first context. Each call also
	 * stores the application context in the static field.
	 */
	public static PreferenceInfoManager getInstance(final Context aContext)
	{
		mContext = aContext.getApplicationContext();

		if(mInstance == null)
		{
			mInstance = new PreferenceInfoManager(aContext);
		}

		return mInstance;
	}

	private void init(final Context aContext)
	{
		if(mPreferences == null)
		{
			mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
		}
	}

	/**
	 * The string getters return an empty string when the key has never been set.
	 */
	public String getGoogleSrcLang()
	{
		return mPreferences.getString(RECOGNIZE_GOOGLE_SRC_LANG, "");
	}

	/**
	 * apply() updates the in-memory value at once and writes to disk in the background, so a
	 * getter called right after already sees the new value.
	 */
	public void setGoogleSrcLang(final String aValue)
	{
		mPreferences.edit().putString(RECOGNIZE_GOOGLE_SRC_LANG, aValue).apply();
	}

	public String getGoogleTransLang()
	{
		return mPreferences.getString(RECOGNIZE_GOOGLE_TRANS_LANG, "");
	}

	public void setGoogleTransLang(final String aValue)
	{
		mPreferences.edit().putString(RECOGNIZE_GOOGLE_TRANS_LANG, aValue).apply();
	}

	public String getBaiduSrcLang()
	{
		return mPreferences.getString(RECOGNIZE_BAIDU_SRC_LANG, "");
	}

	public void setBaiduSrcLang(final String aValue)
	{
		mPreferences.edit().putString(RECOGNIZE_BAIDU_SRC_LANG, aValue).apply();
	}

	public String getBaiduTransLang()
	{
		return mPreferences.getString(RECOGNIZE_BAIDU_TRANS_LANG, "");
	}

	public void setBaiduTransLang(final String aValue)
	{
		mPreferences.edit().putString(RECOGNIZE_BAIDU_TRANS_LANG, aValue).apply();
	}


	/**
	 * Defaults to false, so a fresh install counts as not accepted.
	 */
	public boolean getPrivacyValue()
	{
		return mPreferences.getBoolean(KEY_IS_PRIVACY_VALUE_ACCEPTED, false);
	}

	public void setPrivacyValue(final boolean aIsPrivacyAccepted)
	{
		mPreferences.edit().putBoolean(KEY_IS_PRIVACY_VALUE_ACCEPTED, aIsPrivacyAccepted).apply();
	}

}
