/*
 * Keeps the app's settings in the default SharedPreferences and caches several of them in static
 * fields, so the static accessors and the singleton's instance methods share one store and one set
 * of values. init is the entry point: it loads the cached values through readAllConfig, then fills
 * in defaults for the UI language, index mode, export language, first-run account and the front
 * and rear recognition languages, writing each one back. Most other accessors fetch the
 * preferences lazily themselves, so they can run before init, and every write goes through an
 * Editor that is committed at once. Account, token, identity, order-token and evaluation values
 * are stored Base64-encoded under Base64-encoded keys, while the expiry, payment, subscription
 * account and auto-renew values are stored as plain entries.
 */
package com.zenvetia.bcr.preference;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.graphics.Point;
import android.preference.PreferenceManager;

import com.android.vending.licensing.util.Base64;
import com.android.vending.licensing.util.Base64DecoderException;
import com.zenvetia.bcr.worldcard.defs.GroupDefs;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.VersionManager;
import com.zenvetia.bcr.worldcard.outlook365.R;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

/**
 * Class that manages all the preference data of system.
 */
public class PreferenceInfo {

	/**
	 * Created lazily as the singleton; the cached values below are static, so every instance
	 * method and static method reads the same state.
	 */
	private static PreferenceInfo mInstance = null;

	/**
	 * The one shared store for every accessor, taken once from the default preferences of
	 * whichever Context first reaches a method.
	 */
	private static SharedPreferences mPreferences = null;

	/**
	 * Cached link menu position; readAllConfig sets it to (-1, -1) when nothing is stored, and
	 * getLinkFocusPoint hands out this same object.
	 */
	private static Point mFocusPoint = new Point(0, 0);

	/**
	 * Starts true and is replaced by the stored first_run_key value; init clears it and persists
	 * false during the first run.
	 */
	private static boolean mIsFirstRun = true;

	private static int mEvaluationStatus = 0;

	/**
	 * Front-side recognition language; a value of -1 after readAllConfig means none is stored, and
	 * init then replaces it with the UI language.
	 */
	private static int mRecognizeLanguage;

	private static int mBackRecognizeLanguage;

	/**
	 * A value of -1 means no stored UI language, so init and getUiLanguage fall back to the system
	 * language from VersionManager.
	 */
	private static int mUiLanguage;

	private static int mExportLanguage = 0;

	private static int mIndexMode = 0;

	/**
	 * Default country-code order that getCustomCountryCodeValue uses when the app version is 1, 2
	 * or 3; it holds 20 codes.
	 */
	private String[] ASIA_COUNTRY_CODE = { "tw", "cn", "jp", "kr", "hk", "sg",
			"my", "id", "in", "us", "ca", "au", "uk", "fr", "de", "ch", "it",
			"es", "pt", "nl" };

	/**
	 * Default order for every other app version, with the same 20 codes in a different sequence.
	 */
	private String[] EUROPE_COUNTRY_CODE = { "us", "uk", "fr", "de", "ch", "it",
			"es", "pt", "nl", "ca", "tw", "cn", "jp", "kr", "hk", "sg", "my",
			"id", "au", "in"
	};

	private PreferenceInfo() {
	}

	public static void init(Context aContext) {
		// Creates the singleton so that the getInstance calls below reuse it.
		if (mInstance == null)
			mInstance = new PreferenceInfo();

		// Everything below depends on the values readAllConfig just cached, and it is all skipped
		// if the preferences could not be obtained.
		if (true == readAllConfig(aContext)) {

			// The UI language is resolved first because the recognition-language defaults further
			// down copy it.
			if (mUiLanguage == -1)
				mUiLanguage = VersionManager.getSystemLang(aContext);

			int version = VersionManager.getAppVersion(aContext);
			String kernelversion = PreferenceInfo.getInstance().getKernelVersion(
					aContext);
			// Runs when the stored kernel version differs from the info_KernelVersion resource;
			// when no version is stored, the default "20100000" is compared. It then resets the
			// export language to 0 and picks an index mode.
			if (aContext.getResources()
					.getString(R.string.info_KernelVersion)
					.compareTo(kernelversion) != 0) {

				// Only app versions 1, 2 and 3 get the Eastern name order set to 1; other versions
				// are left unchanged here.
				if (version == 1 || version == 2 || version == 3) {
					AppPreferenceManager.getInstance()
							.setEasternNameOrder(aContext, 1);
				}
				mExportLanguage = 0;

				// choose the index mode from the device locale country
				Configuration config = aContext.getResources()
						.getConfiguration();
				String country = config.locale.getCountry();
				// Matches the locale country without regard to case: TW gives 1, CN 0, JP 3, KR 4,
				// TH 6 and SE 7. Any other country keeps the index mode readAllConfig read, so a
				// device in France reuses the stored operating_index_mode_key, or 0 when it is
				// unset.
				if (country.compareToIgnoreCase(Locale.TAIWAN.getCountry()) == 0) {
					mIndexMode = 1;
				} else if (country.compareToIgnoreCase(Locale.CHINA
						.getCountry()) == 0) {
					mIndexMode = 0;
				} else if (country.compareToIgnoreCase(Locale.JAPAN
						.getCountry()) == 0) {
					mIndexMode = 3;
				}else if (country.compareToIgnoreCase(Locale.KOREA
						.getCountry()) == 0) {
					mIndexMode = 4;
	
				} else if (country.compareToIgnoreCase("th") == 0) {
					mIndexMode = 6;
				} else if (country.compareToIgnoreCase("se") == 0) {
					mIndexMode = 7;
				}
				
				// Both chosen values are handed to AppPreferenceManager to persist, while the
				// static fields keep them for this process.
				AppPreferenceManager.getInstance().setExportLang(aContext,
						mExportLanguage);
				AppPreferenceManager.getInstance().setIndexMode(aContext,
						mIndexMode);
			}

			// The flag is cleared in memory and persisted before the default account is chosen, so
			// later init calls skip the account step while first_run_key stays false.
			if (mIsFirstRun) {
				mIsFirstRun = false;
				PreferenceInfo.getInstance().setFirstRun(aContext, mIsFirstRun);
				setDefaultAccount(aContext);
			}

			// With no stored front language, the UI language is copied and persisted so the next
			// readAllConfig finds a value.
			if (mRecognizeLanguage == -1) {
				mRecognizeLanguage = mUiLanguage;
				setRecognizeLanguage(aContext, mRecognizeLanguage);
			}

			// readAllConfig defaults this key to 3, so this branch runs only when -1 was actually
			// stored. It then uses the UI language, except that app versions 1 to 3 use 3.
			if (mBackRecognizeLanguage == -1) {
				mBackRecognizeLanguage = mUiLanguage;

				if (version == 1 || version == 2 || version == 3) {
					mBackRecognizeLanguage = 3;
				}
				setRearRecognizeLanguage(aContext, mBackRecognizeLanguage);

			}
		}
	}

	/**
	 * read all preference value from system setting,
	 * 
	 * @return whether read action successful.
	 */
	private static boolean readAllConfig(Context context) {
		if (mPreferences == null)
			mPreferences = PreferenceManager.getDefaultSharedPreferences(context);

		// Loads every cached field in one pass. The method returns false only when
		// getDefaultSharedPreferences gave null, and in that case no field changes.
		if (mPreferences != null) {
			mIsFirstRun = mPreferences.getBoolean("first_run_key", true);
			mExportLanguage = mPreferences.getInt("export_language_key", 0);
			mRecognizeLanguage = mPreferences.getInt("recognize_language_key",
					-1);
			mBackRecognizeLanguage = mPreferences.getInt(
					"back_recognize_language_key", 3);
			mUiLanguage = mPreferences.getInt("ui_language_key", -1);
			mIndexMode = mPreferences.getInt("operating_index_mode_key", 0);
			// Missing coordinates read as -1, so a link position that was never saved becomes (-1,
			// -1).
			int x = mPreferences.getInt("link_focus_xpoint", -1);
			int y = mPreferences.getInt("link_focus_ypoint", -1);
			mFocusPoint.set(x, y);
		} else {
			return false;
		}

		return true;
	}

	/**
	 * set subscription check time.
	 * 
	 * @return none.
	 */
	public static void setSubscriptionCheckTime(final Context aContext, final long aCurrentUnixTime) {
		if (mPreferences == null)
			mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);

		if (mPreferences != null) {
			Editor editor = mPreferences.edit();
			// Stored as a plain long; getSubscriptionCheckTime returns 0 when nothing has been
			// written.
			editor.putLong("subscription_check_time", aCurrentUnixTime);
			// commit writes synchronously before returning, and its success result is not checked
			// here or in the other setters.
			editor.commit();
		}
	}
	
	/**
	 * get subscription check time.
	 * 
	 * @return check time.
	 */
	public static long getSubscriptionCheckTime(final Context aContext) {
		if (mPreferences == null)
			mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
		return mPreferences.getLong("subscription_check_time", 0L);
	}

	/**
	 * set purchase order token.
	 * 
	 * @return none.
	 */
	public static void setOrderToken(final Context aContext, final String aOrderToken) {
		if (mPreferences == null)
			mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);

		if (mPreferences != null) {
			Editor editor = mPreferences.edit();
			// Both the key text and the token are Base64-encoded, so getOrderToken must encode the
			// key the same way to find the entry. aOrderToken must be non-null because getBytes is
			// called on it.
			editor.putString(Base64.encode("purchase_order_token".getBytes()), Base64.encode(aOrderToken.getBytes()));
			editor.commit();
		}
	}

	/**
	 * get purchase order token.
	 * 
	 * @return order token string value.
	 */
	public static String getOrderToken(final Context aContext) {
		if (mPreferences == null)
			mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);

		// Looks up the same encoded key with the encoding of an empty string as fallback; an empty
		// result returns "" without decoding.
		String encodedToken = mPreferences.getString(Base64.encode("purchase_order_token".getBytes()), Base64.encode("".getBytes()));

		if ((encodedToken != null) && !encodedToken.isEmpty()) {
			try {
				// Decodes the Base64 text and rebuilds the string as UTF-8. A decoding failure is
				// logged and falls through to return "".
				byte[] decodedBytes = Base64.decode(encodedToken.getBytes());
				return new String(decodedBytes, "UTF-8");
			} catch (Base64DecoderException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return "";
		} else {
			return "";
		}
	}
	
	/**
	 * get user identity with value.
	 * 
	 * @return user identity with value string value.
	 */
	public static String getUserIdentityWithValue(final Context aContext) {
		if (mPreferences == null)
			mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
	
		// Uses the same read pattern as getOrderToken under the encoded user_identity_with_value
		// key, so an empty or undecodable value gives "".
		String encodedMachineIdentity = mPreferences.getString(Base64.encode("user_identity_with_value".getBytes()), Base64.encode("".getBytes()));
	
		if ((encodedMachineIdentity != null) && !encodedMachineIdentity.isEmpty()) {
			try {
				byte[] decodedBytes = Base64.decode(encodedMachineIdentity.getBytes());
				return new String(decodedBytes, "UTF-8");
			} catch (Base64DecoderException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return "";
		} else {
			return "";
		}
	}

	/**
	 * get user token with value.
	 * 
	 * @return user token with value string value.
	 */
	public static String getTokenWithValue(final Context aContext) {
		if (mPreferences == null)
			mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);

		// Reads the entry that setTokenWithValue writes, under the encoded user_token_with_value
		// key.
		String encodedTokenWithValue = mPreferences.getString(Base64.encode("user_token_with_value".getBytes()), Base64.encode("".getBytes()));

		if ((encodedTokenWithValue != null) && !encodedTokenWithValue.isEmpty()) {
			try {
				byte[] decodedBytes = Base64.decode(encodedTokenWithValue.getBytes());
				return new String(decodedBytes, "UTF-8");
			} catch (Base64DecoderException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return "";
		} else {
			return "";
		}
	}
	
	/**
	 * get account name with value.
	 * 
	 * @return account name with value string value.
	 */
	public static String getAccountNameWithValue(final Context aContext) {
		if (mPreferences == null)
			mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
	
		// Reads the entry that setAccountNameWithValue writes, and decodes it the same way.
		String encodedAccountNameWithValue = mPreferences.getString(Base64.encode("user_account_name_with_value".getBytes()), Base64.encode("".getBytes()));
	
		if ((encodedAccountNameWithValue != null) && !encodedAccountNameWithValue.isEmpty()) {
			try {
				byte[] decodedBytes = Base64.decode(encodedAccountNameWithValue.getBytes());
				return new String(decodedBytes, "UTF-8");
			} catch (Base64DecoderException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return "";
		} else {
			return "";
		}
	}
	
	/**
	 * set account name with value.
	 * 
	 * @return none.
	 */
	public static void setAccountNameWithValue(final Context aContext, final String aAccountName) {
		if (mPreferences == null)
			mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
	
		if (mPreferences != null) {
			Editor editor = mPreferences.edit();
			// Writes the entry that getAccountNameWithValue decodes. aAccountName must be non-null
			// because getBytes is called on it.
			editor.putString(Base64.encode("user_account_name_with_value".getBytes()), Base64.encode(aAccountName.getBytes()));
			editor.commit();
		}
	}
	
	/**
	 * set user identity with value.
	 * 
	 * @return none.
	 */
	public static void setUserIdentityWithValue(final Context aContext,
			final String aUserID) {
		if (mPreferences == null)
			mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);

		if (mPreferences != null) {
			Editor editor = mPreferences.edit();
			// Both the key and the value are encoded, and getUserIdentityWithValue reverses only
			// the value.
			editor.putString(Base64.encode("user_identity_with_value".getBytes()),
					Base64.encode(aUserID.getBytes()));
			editor.commit();
		}
	}

	/**
	 * set user token with value.
	 * 
	 * @return none.
	 */
	public static void setTokenWithValue(final Context aContext,
			final String aToken) {
		if (mPreferences == null)
			mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);

		if (mPreferences != null) {
			Editor editor = mPreferences.edit();
			// aToken must be non-null; getTokenWithValue decodes what is stored here.
			editor.putString(Base64.encode("user_token_with_value".getBytes()), Base64.encode(aToken.getBytes()));
			editor.commit();
		}
	}

	/**
	 * get lastest kernel version from system setting.
	 * 
	 * @return kernel version string value.
	 */
	public String getKernelVersion(Context context) {
		if (mPreferences == null)
			mPreferences = PreferenceManager.getDefaultSharedPreferences(context);

		// Unlike most accessors this is an instance method. The default "20100000" is what init
		// compares against the resource when no version is stored.
		return mPreferences.getString("kernel_version_key", "20100000");
	}

	/**
	 * get preference manager singleton instance.
	 * 
	 * @return PreferenceInfo instance.
	 */
	public static PreferenceInfo getInstance() {
		// Creates the instance on first use; init does the same, so calling either one first still
		// gives a single shared instance.
		if (mInstance == null)
			mInstance = new PreferenceInfo();

		return mInstance;
	}

	/**
	 * set whether this is the first run.
	 * 
	 * @param aIsFirstRun
	 *            first run flag
	 * @return false if operation is failure or not save into memory.
	 */
	public boolean setFirstRun(Context aContext, boolean aIsFirstRun) {
		if (mPreferences == null)
			mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);

		// A true result only reports that the preferences were available; the commit's own result
		// is not used.
		if (mPreferences != null) {
			Editor editor = mPreferences.edit();
			editor.putBoolean("first_run_key", aIsFirstRun);
			editor.commit();
			return true;
		}

		return false;
	}

	/**
	 * set the first Google account from @AccountManager as default target account.
	 */
	private static void setDefaultAccount(Context context) {
		AccountManager accMgr = AccountManager.get(context);
		if (accMgr != null) {
			Account[] acc = accMgr.getAccounts();
			// Scans the accounts in the order AccountManager returns them and stops at the first
			// whose type equals "com.google", ignoring case. With no such account nothing is
			// written.
			for (int i = 0; i < acc.length; i++) {
				if (acc[i].type
						.compareToIgnoreCase("com.google") == 0) {
					AppPreferenceManager.getInstance().setTargetAccountName(
							context, acc[i].name);
					AppPreferenceManager.getInstance().setTargetAccountType(
							context, acc[i].type);
					// The target category is set to the localized Com_AllContacts label, with
					// GroupDefs.LOCAL_CATEGORY_INDEX as its ID.
					AppPreferenceManager.getInstance()
							.setTargetAccountCategory(
									context,
									context.getResources().getString(
											R.string.Com_AllContacts));
					AppPreferenceManager
							.getInstance()
							.setTargetAccountCategoryID(context,
									GroupDefs.LOCAL_CATEGORY_INDEX);
					break;
				}
			}
		}
	}

	/**
	 * set the front side recognize language.
	 * 
	 * @param aRecogLang
	 *            recognize lanugage id.
	 * @return whether is operate acceptable.
	 */
	public static boolean setRecognizeLanguage(Context aContext, int aRecogLang) {
		if (mPreferences == null)
			mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);

		if (mPreferences != null) {
			// The cached field is updated before the commit, so later reads in this process see
			// the new value at once.
			mRecognizeLanguage = aRecogLang;
			Editor editor = mPreferences.edit();
			editor.putInt("recognize_language_key", mRecognizeLanguage);
			editor.commit();

			return true;
		}

		return false;
	}

	/**
	 * set the rear side recognize language.
	 * 
	 * @param aRecogLang
	 *            recognize lanugage id.
	 * @return whether is operate acceptable.
	 */
	public static boolean setRearRecognizeLanguage(Context aContext,
			int aRecogLang) {
		if (mPreferences == null)
			mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);

		if (mPreferences != null) {
			// Mirrors setRecognizeLanguage for the rear side, keeping the cached field and
			// back_recognize_language_key in step.
			mBackRecognizeLanguage = aRecogLang;
			Editor editor = mPreferences.edit();
			editor.putInt("back_recognize_language_key",
					mBackRecognizeLanguage);
			editor.commit();

			return true;
		}

		return false;
	}

	/**
	 * get link menu position in scanning screen.
	 * 
	 * @return focus position.
	 */
	public static Point getLinkFocusPoint() {
		// Returns the cached Point itself, not a copy, so a caller that changes it alters the
		// cached value without touching the stored preferences.
		return mFocusPoint;
	}

	/**
	 * preserve user ajusted coordinate to memory.
	 * 
	 * @param aFocusPoint
	 *            focus position.
	 * @return whether is operate acceptable.
	 */
	public static boolean setLinkFocusPoint(Context aContext, Point aFocusPoint) {
		if (mPreferences == null)
			mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);

		if (mPreferences != null) {
			Editor editor = mPreferences.edit();
			editor.putInt("link_focus_xpoint", aFocusPoint.x);
			editor.putInt("link_focus_ypoint", aFocusPoint.y);
			editor.commit();

			// The cached point is updated field by field instead of being replaced, which keeps
			// the object that getLinkFocusPoint handed out earlier current.
			mFocusPoint.x = aFocusPoint.x;
			mFocusPoint.y = aFocusPoint.y;
			return true;
		}

		return false;
	}

	/**
	 * get current ui language id.
	 * 
	 * @return ui language id.
	 */
	public static int getUiLanguage(Context aContext) {
		if (mPreferences == null)
			mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);

		int uiLanguage = mPreferences.getInt("ui_language_key", -1);
		// A value of -1 means nothing is stored, so the system language is used instead.
		if (uiLanguage == -1) {
			uiLanguage = VersionManager.getSystemLang(aContext);
			mUiLanguage = uiLanguage;
		}

		// Always writes the result back, so the first read persists the system language and later
		// reads return that saved value even if the system language changes.
		setUiLanguage(aContext, uiLanguage);
		return uiLanguage;
	}

	/**
	 * preserve user ajusted ui language id.
	 * 
	 * @param aUILanguage
	 *            ui language id.
	 * @return whether is operate acceptable.
	 */
	public static boolean setUiLanguage(Context aContext, int aUILanguage) {
		if (mPreferences == null)
			mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);

		if (mPreferences != null) {
			mUiLanguage = aUILanguage;
			Editor editor = mPreferences.edit();
			editor.putInt("ui_language_key", aUILanguage);
			editor.commit();

			return true;
		}

		return false;
	}

	/**
	 * get current evaluation status value.
	 * 
	 * @return evaluation status, -1 if not stored.
	 */
	public static int getEvaluationStatus(Context aContext) {
		if (mPreferences == null)
			mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);

		String evaluationValue = mPreferences.getString(
				Base64.encode("Evaluation Status".getBytes()),
				Base64.encode("".getBytes()));
		
		// An empty value yields -1 and a value that cannot be decoded yields 0. Otherwise the
		// decoded text is parsed as a decimal int and cached; for example, a status 2 was written
		// as the encoding of "2" and reads back as 2.
		if (evaluationValue != null && !evaluationValue.isEmpty()) {
			try {
				byte[] decodedBytes = Base64.decode(evaluationValue.getBytes());
				mEvaluationStatus = Integer.valueOf(new String(decodedBytes, "UTF-8"));
				return mEvaluationStatus;
			} catch (Base64DecoderException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return 0;
		} else {
			return -1;
		}
	}
	
	/**
	 * Works like the one-argument form, but the fallback is the encoding of aDefaultValue's
	 * decimal text, so a missing entry decodes to aDefaultValue (5 gives "5", then 5). An empty
	 * value or a decoding failure yields 0 instead of -1.
	 */
	public static int getEvaluationStatus(final Context aContext, final int aDefaultValue) {
		if (mPreferences == null)
			mPreferences = PreferenceManager
					.getDefaultSharedPreferences(aContext);

		String evaluationValue = mPreferences.getString(
				Base64.encode("Evaluation Status".getBytes()),
				Base64.encode((aDefaultValue + "").getBytes()));
		
		if (evaluationValue != null && !evaluationValue.isEmpty()) {
			try {
				byte[] decodedBytes = Base64.decode(evaluationValue.getBytes());
				mEvaluationStatus = Integer.valueOf(new String(decodedBytes, "UTF-8"));
				return mEvaluationStatus;
			} catch (Base64DecoderException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return 0;
		} else {
			return 0;
		}
	}

	/**
	 * preserve evaluation status.
	 * 
	 * @param aEvaluationStatus
	 *            evaluation id.
	 * @return whether is operate acceptable.
	 */
	public static boolean setEvaluationStatus(Context aContext, int aEvaluationStatus) {
		if (mPreferences == null)
			mPreferences = PreferenceManager
					.getDefaultSharedPreferences(aContext);

		if (mPreferences != null) {
			mEvaluationStatus = aEvaluationStatus;
			Editor editor = mPreferences.edit();
			// Stores the status as its decimal string, Base64-encoded under the encoded
			// "Evaluation Status" key, which both getEvaluationStatus forms decode.
			editor.putString(Base64.encode("Evaluation Status".getBytes()), Base64.encode((mEvaluationStatus + "").getBytes()));
			editor.commit();
			return true;
		}

		return false;
	}
	
	/**
	 * get the target expired date or "" if not exists.
	 * 
	 * @return expired date from now.
	 */
	public static String getExpiredDate(Context aContext) {
		if (mPreferences == null) {
			mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
		}

		// Plain text under a readable key, returned exactly as stored with no parsing; it is ""
		// when never set.
		return mPreferences.getString("Subscription Expired Date", "");
	}
	
	/**
	 * set target expired date.
	 * 
	 * @return none.
	 */
	public static void setExpiredDate(final Context aContext, final String aExpiredDate) {
		if (mPreferences == null) {
			mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
		}

		if (mPreferences != null) {
			Editor editor = mPreferences.edit();
			// The expiry text is saved as given, so its format is whatever the caller passes.
			editor.putString("Subscription Expired Date", aExpiredDate);
			editor.commit();
		}
	}
	
	/**
	 * get target expired tolerant date.
	 * 
	 * @return expired tolerant date from now.
	 */
	public static String getExpiredTolerantDate(Context aContext) {
		if (mPreferences == null) {
			mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
		}

		// Returns "" when no tolerant date has been saved.
		return mPreferences.getString("Subscription Expired Tolerant Date", "");
	}
	
	/**
	 * set target expired tolerant date.
	 * 
	 * @return none.
	 */
	public static void setExpiredTolerantDate(final Context aContext, final String aExpiredTolerantDate) {
		if (mPreferences == null) {
			mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
		}

		if (mPreferences != null) {
			Editor editor = mPreferences.edit();
			editor.putString("Subscription Expired Tolerant Date", aExpiredTolerantDate);
			editor.commit();
		}
	}
	
	/**
	 * get target subscription payment method or "" if not exists.
	 * 
	 * @return payment method related to subscription.
	 */
	public static String getSubscriptionPayment(Context aContext) {
		if (mPreferences == null) {
			mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
		}

		// Returns "" when no payment method has been saved.
		return mPreferences.getString("Subscription Payment Method", "");
	}
	
	/**
	 * set target subscription payment method.
	 * 
	 * @return none.
	 */
	public static void setSubscriptionPayment(final Context aContext, final String aPaymentMethod) {
		if (mPreferences == null) {
			mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
		}

		if (mPreferences != null) {
			Editor editor = mPreferences.edit();
			editor.putString("Subscription Payment Method", aPaymentMethod);
			editor.commit();
		}
	}
	
	/**
	 * get target subscription account or "" if not exists.
	 * 
	 * @return account related to subscription.
	 */
	public static String getSubscriptionAccount(Context aContext) {
		if (mPreferences == null) {
			mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
		}

		// Returns "" when no subscription account has been saved.
		return mPreferences.getString("Subscription Account", "");
	}
	
	/**
	 * set target subscription account.
	 * 
	 * @return none.
	 */
	public static void setSubscriptionAccount(final Context aContext, final String aSubscriptionAccount) {
		if (mPreferences == null) {
			mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
		}

		if (mPreferences != null) {
			Editor editor = mPreferences.edit();
			editor.putString("Subscription Account", aSubscriptionAccount);
			editor.commit();
		}
	}
	
	/**
	 * get auto renew subscription status.
	 * 
	 * @return whether current state is auto renew subscription.
	 */
	public static boolean getAutoRenewSubscriptionStatus(Context aContext) {
		if (mPreferences == null) {
			mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
		}

		// Returns false when the auto-renew flag was never written.
		return mPreferences.getBoolean("Subscription Auto Renew", false);
	}
	
	/**
	 * set auto renew subscription status.
	 * 
	 * @return none.
	 */
	public static void setAutoRenewSubscriptionStatus(final Context aContext, final boolean aBoolValue) {
		if (mPreferences == null) {
			mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
		}

		if (mPreferences != null) {
			Editor editor = mPreferences.edit();
			editor.putBoolean("Subscription Auto Renew", aBoolValue);
			editor.commit();
		}
	}
	
	/**
	 * get login salesforce account.
	 * 
	 * @return login salesforce account or "" if not exists.
	 */
	public static String getLoginSalesforceAccount(Context aContext) {
		if (mPreferences == null) {
			mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
		}

		// Plain string entry that returns "" when no login account has been saved.
		return mPreferences.getString("Login Salesforce Account", "");
	}
	
	/**
	 * set login salesforce account.
	 * 
	 * @return none.
	 */
	public static void setLoginSalesforceAccount(final Context aContext, final String aLoginSalesforceAccount) {
		if (mPreferences == null) {
			mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
		}

		if (mPreferences != null) {
			Editor editor = mPreferences.edit();
			editor.putString("Login Salesforce Account", aLoginSalesforceAccount);
			editor.commit();
		}
	}

	
	/**
	 * get custom country code list, filling in the default list when empty.
	 * 
	 * @return country code value.
	 */
	public String getCustomCountryCodeValue(Context aContext) {
		if (mPreferences == null)
			mPreferences = PreferenceManager
					.getDefaultSharedPreferences(aContext);

		String countryCodeValue = mPreferences.getString("custom_country_code_key", "");

		// An empty stored list is replaced by a default list built from the version-dependent
		// array and then saved, so later calls return the saved text.
		if(countryCodeValue.length() == 0){
			int version = VersionManager.getAppVersion(aContext);
			String countryCode_temple[] = ASIA_COUNTRY_CODE;
			if(version == 1 || version == 2 || version == 3){
				countryCode_temple = ASIA_COUNTRY_CODE;
			} else {
				countryCode_temple = EUROPE_COUNTRY_CODE;
			}
			// Each array has 20 codes, so the i < 24 test keeps all of them. Each code gets a
			// trailing comma, giving "tw,cn,jp,...,nl," for versions 1 to 3.
			for(int i=0; i<countryCode_temple.length;i++){
				if(i < 24)
					countryCodeValue = countryCodeValue + countryCode_temple[i]+",";
			}
			Editor editor = mPreferences.edit();
			editor.putString("custom_country_code_key", countryCodeValue);
			editor.commit();
		}

		// Re-reads the key, passing the built list as fallback in case the entry is still missing.
		return mPreferences.getString("custom_country_code_key", countryCodeValue);
	}

	/**
	 * set the country code value.
	 * 
	 * @param aCountryCodeValue
	 *            country code value string.
	 * @return whether is set acceptable.
	 */
	public boolean setCustomCountryCodeValue(Context aContext,
			String aCountryCodeValue) {
		if (mPreferences == null)
			mPreferences = PreferenceManager
					.getDefaultSharedPreferences(aContext);

		if (mPreferences != null) {
			Editor editor = mPreferences.edit();
			// Overwrites the list exactly as given; an empty string makes the next
			// getCustomCountryCodeValue rebuild the default list.
			editor.putString("custom_country_code_key", aCountryCodeValue);

			editor.commit();
			return true;
		}

		return false;
	}

	/**
	 * get current cloud drive type.
	 * 
	 * @return cloud drive id. -1 stands for preference cloud drive type has not
	 *         initialized.
	 */
	public int getCloudDriveType(Context aContext) {
		if (mPreferences == null)
			mPreferences = PreferenceManager
					.getDefaultSharedPreferences(aContext);

		// Returns -1 when nothing is stored under cloud_drive_type_id_key.
		return mPreferences.getInt("cloud_drive_type_id_key", -1);
	}
}
