package com.zenvetia.bcr.worldcard.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.zenvetia.bcr.license.PPLicenseChecker;
import com.zenvetia.bcr.preference.PreferenceInfo;
import com.zenvetia.bcr.worldcard.defs.GroupDefs;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;

import java.io.UnsupportedEncodingException;

/**
 * The manager to manage application preferences.
 *
 * <p> Use the singleton design pattern to implement this class. <br>
 */
public class AppPreferenceManager {

    /**
     * The object holds no state of its own. It exists only so the instance methods can be called
     * through getInstance, and all values live in the static mPreferences.
     */
    private static AppPreferenceManager mInstance = null;
    /**
     * This is filled from the first Context that reaches any accessor, and later Contexts are
     * ignored. getPreferences and the inline null checks in many methods fill this same field, so
     * every key handled directly here goes to the one default SharedPreferences.
     */
    private static SharedPreferences mPreferences;

    /**
     * Gets the instance of this manager. You can use the instance to call functions. <br>
     *
     * @return the instance of this manager.
     */
    public static AppPreferenceManager getInstance() {
        // Created on first request. Since the object carries no fields, static and instance
        // accessors all see the same preferences.
        if (mInstance == null) {
            mInstance = new AppPreferenceManager();
        }
        return mInstance;
    }

    /**
     * Gets whether the image path has been moved. <br>
     *
     * @param aContext the context
     * @return true if the image path has been moved. Otherwise, false.
     */
    public static boolean getHasMoveImagePath(Context aContext) {
        // This key text is repeated in setHasMoveImagePath. Both must stay identical, or the flag
        // always reads as its false default.
        String lKey = "has_move_image_path_key";
        return getPreferences(aContext).getBoolean(lKey, false);
    }

    // Gets or create the user preference for this app.(SharedPreference)
    private static SharedPreferences getPreferences(Context aContext) {
        // getDefaultSharedPreferences runs only while the cache is empty. After that, the stored
        // object is reused for every key.
        if (mPreferences == null) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
        }
        return mPreferences;
    }

    public static boolean setHasMoveImagePath(Context aContext, boolean aHasMove) {
        String lKey = "has_move_image_path_key";
        // commit writes on the calling thread and returns whether the write reached storage.
        // Setters here that return a boolean from commit pass that result straight through.
        return getPreferences(aContext).edit().putBoolean(lKey, aHasMove).commit();
    }

    /**
     * Gets the value of CardDataPathKey. <br>
     * The default value is the external storage directory. <br>
     *
     * @param aContext the context
     * @return the value of CardDataPathKey.
     */
    public static String getCardDataPathValue(Context aContext) {
        String lKey = "card_data_path_key";
        SharedPreferences lPreferences = getPreferences(aContext);
        // The external storage path is computed on every call but used only when no path is
        // stored. It is not written back, so it follows the device's current external storage
        // directory until setCardDataPathValue stores a path.
        String lPath = Environment.getExternalStorageDirectory().toString();

        return lPreferences.getString(lKey, lPath);
    }

    /**
     * Sets the value of CardDataPathKey.
     *
     * @param aContext the context
     * @param aCardDataPath the value of CardDataPathKey.
     *
     */
    public static void setCardDataPathValue(Context aContext, String aCardDataPath) {
        String lKey = "card_data_path_key";
        SharedPreferences.Editor lEditor = getPreferences(aContext).edit();
        lEditor.putString(lKey, aCardDataPath);
        // The commit result is discarded, so callers cannot tell whether the path was saved.
        lEditor.commit();
    }

    /**
     * Set the Max card limit number for demo key. The value is stored Base64 encoded.
     *
     * @param aContext the context
     * @param aMaxCardCount Max card limit number for demo key.
     */
    public static void setMaxCardLimit(final Context aContext, final int aMaxCardCount) {
        String encodeString = null;
        try {
            // The limit is stored as Base64 of its decimal text, not as an int. Example: 50
            // becomes the text "50", which is bytes 0x35 0x30, stored as "NTA=" plus the line
            // break that Base64.DEFAULT appends. getMaxCardLimit reverses exactly these steps, so
            // both must keep UTF-8 and Base64.DEFAULT.
            encodeString = Base64.encodeToString(Integer.toString(aMaxCardCount).getBytes("UTF-8"), Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // If encoding failed, encodeString is still null, and putString with null removes the key.
        // A later getMaxCardLimit then returns 0.
        getPreferences(aContext).edit().putString("Max Card Count", encodeString).commit();
    }

    /**
     * Get the Max card limit number for demo key. <br>
     *
     * @param aContext the context
     * @return Max card limit number for demo key, or 0 if not set.
     */
    public static int getMaxCardLimit(final Context aContext) {
        // A missing key reads as "". Any string that StringUtil.isValid rejects also makes the
        // limit read as 0.
        String encodeString = getPreferences(aContext).getString("Max Card Count", "");
        if (!StringUtil.isValid(encodeString)) {
            return 0;
        }

        String decodeString = null;
        try {
            // Base64.decode throws IllegalArgumentException for text that is not valid Base64.
            // Integer.valueOf below throws NumberFormatException when the decoded text is not a
            // decimal integer. Neither exception is caught in this method.
            byte[] decodeByte = Base64.decode(encodeString, Base64.DEFAULT);
            decodeString = new String(decodeByte, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        if (decodeString != null) {
            // The Integer is unboxed into the int result, so "NTA=" decodes to "50" and then to
            // 50. Negative values round-trip too: -5 is stored as Base64 of "-5".
            return Integer.valueOf(decodeString);
        } else {
            return 0;
        }

    }

    /**
     * Set the used card number. The value is stored Base64 encoded.
     *
     * @param aContext the context
     * @param aUsedCardCount the used card number.
     */
    public static void setUsedCardNumber(final Context aContext, final int aUsedCardCount) {
        String encodeString = null;
        try {
            // This uses the same encoding as setMaxCardLimit: decimal text, UTF-8 bytes, then
            // Base64.DEFAULT. getUsedCardNumber depends on that exact chain.
            encodeString = Base64.encodeToString(Integer.toString(aUsedCardCount).getBytes("UTF-8"), Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // A null encodeString left by a failed encoding removes the key, so the used count then
        // reads as 0.
        getPreferences(aContext).edit().putString("Used Card Count", encodeString).commit();
    }

    /**
     * Get the used card number.
     *
     * @param aContext the context
     * @return the used card number, or 0 if not set.
     */
    public static int getUsedCardNumber(final Context aContext) {
        // A missing key reads as "". Any string that StringUtil.isValid rejects gives 0.
        String encodeString = getPreferences(aContext).getString("Used Card Count", "");
        if (!StringUtil.isValid(encodeString)) {
            return 0;
        }

        String decodeString = null;
        try {
            // Text that is not valid Base64, or that decodes to something other than a decimal
            // integer, throws out of this method. Neither exception is caught here.
            byte[] decodeByte = Base64.decode(encodeString, Base64.DEFAULT);
            decodeString = new String(decodeByte, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        if (decodeString != null) {
            return Integer.valueOf(decodeString);
        } else {
            return 0;
        }
    }

    /**
     * Set the status whether the subscription is auto-renew.
     *
     * @param aContext the context
     * @param aValueOf true-subscription is auto-renew; false-subscription isn't auto-renew.
     */
    public static void setAutoRenewSubscriptionStatus(final Context aContext, final Boolean aValueOf) {
        // This value is stored through PreferenceInfo, not through the mPreferences cache used by
        // most methods here. setAutoRenewalStatus makes the same call, so the two setters are
        // interchangeable.
        PreferenceInfo.setAutoRenewSubscriptionStatus(aContext, aValueOf);
    }

    /**
     * Set the expired date.
     *
     * @param aContext the context
     * @param aExpiredDate expired date.
     */
    public static void setExpiredDate(final Context aContext, final String aExpiredDate) {
        PreferenceInfo.setExpiredDate(aContext, aExpiredDate);
    }

    /**
     * Set the expired tolerant date.
     *
     * @param aContext the context
     * @param aTolerantDate expired tolerant date.
     */
    public static void setExpiredTolerantDate(final Context aContext, final String aTolerantDate) {
        PreferenceInfo.setExpiredTolerantDate(aContext, aTolerantDate);
    }

    /**
     * Set the subscription payment method.
     *
     * @param aContext the context
     * @param aPaymentMethod subscription payment method.
     */
    public static void setSubscriptionPayment(final Context aContext, final String aPaymentMethod) {
        PreferenceInfo.setSubscriptionPayment(aContext, aPaymentMethod);
    }

    /**
     * Set salesforce subscription account.
     *
     * @param aContext the context
     * @param aSalesforceAccount salesforce account for subscription payment.
     */
    public static void setSubscriptionAccount(final Context aContext, final String aSalesforceAccount) {
        PreferenceInfo.setSubscriptionAccount(aContext, aSalesforceAccount);
    }

    /**
     * Get the expired tolerant date.
     *
     * @param aContext the context
     * @return the expired tolerant date.
     */
    public static String getExpiredTolerantDate(final Context aContext) {
        return PreferenceInfo.getExpiredTolerantDate(aContext);
    }

    /**
     * Get the expired date.
     *
     * @param context the context
     * @return the expired date.
     */
    public static String getExpiredDate(final Context context) {
        return PreferenceInfo.getExpiredDate(context);
    }

    /**
     * Get auto-renewal status.
     * @param aContext the context
     * @return true-auto-renewal; false-not auto-renewal.
     */
    public static boolean getAutoRenewalStatus(final Context aContext) {
        // It reads the same value that both auto-renew setters write.
        return PreferenceInfo.getAutoRenewSubscriptionStatus(aContext);
    }

    /**
     * Set auto-renewal status.
     * @param aContext the context
     * @param aAutoRenewalStatus true-auto-renewal; false-not auto-renewal.
     */
    public static void setAutoRenewalStatus(final Context aContext, final boolean aAutoRenewalStatus) {
        // This is the same call as setAutoRenewSubscriptionStatus, and getAutoRenewalStatus reads
        // the value back.
        PreferenceInfo.setAutoRenewSubscriptionStatus(aContext, aAutoRenewalStatus);
    }

    /**
     * Set demo eval status.
     * @param aContext the context
     * @param aStatus the eval status.
     */
    public static void setEvaluationStatus(final Context aContext, final int aStatus) {
        PreferenceInfo.setEvaluationStatus(aContext, aStatus);
    }

    /**
     * Get the demo eval status.
     * @param aContext the context
     * @return status
     */
    public static int getEvaluationStatus(final Context aContext) {
        return PreferenceInfo.getEvaluationStatus(aContext);
    }

    /**************
     * Phone Kit
     **************/
    /**
     * Gets the value of PhoneKitModeKey. <br>
     *
     * @param aContext the context
     * @return PhoneKitModeKey. True if mode is auto. Otherwise, false.
     */
    public static boolean getPhonekitModeValue(Context aContext) {
        String lKey = "dock_auto_mode_key";
        // Auto dock mode is on when nothing is stored.
        return getPreferences(aContext).getBoolean(lKey, true);
    }

    /**
     * Sets the value of PhoneKitMode. <br>
     *
     * @param aContext the context
     * @param aIsAutoDock the value is true if the dock mode is auto. Otherwise, false.
     * @return true if setting value successfully. Otherwise, false.
     */
    public static boolean setPhonekitModeValue(Context aContext, boolean aIsAutoDock) {
        String lKey = "dock_auto_mode_key";
        return getPreferences(aContext).edit().putBoolean(lKey, aIsAutoDock).commit();
    }

    /**
     * Gets the value of AutoPhoneFormatKey. <br>
     *
     * @param aContext the context
     * @return AutoPhoneFormatKey. True if format is auto. Otherwise, false.
     */
    public static boolean getAutoPhoneFormatValue(Context aContext) {
        String lKey = "phone_format_key";
        // Automatic phone formatting is on when nothing is stored.
        return getPreferences(aContext).getBoolean(lKey, true);
    }

    /**
     * Sets the value of AutoPhoneFormat. <br>
     *
     * @param aContext the context
     * @param aIsPhoneFormat the value is true if the format is auto. Otherwise, false.
     * @return True if setting value successfully. Otherwise, false.
     */
    public static boolean setPhoneFormatValue(Context aContext, boolean aIsPhoneFormat) {
        String lKey = "phone_format_key";
        return getPreferences(aContext).edit().putBoolean(lKey, aIsPhoneFormat).commit();
    }

    /**
     * Gets the value of FirstCharUpperCaseKey. <br>
     * If the value is true, the first character of a name will be upper case.<br>
     *
     * @param aContext the context
     * @return the value is true if the first character of a name is upper case. Otherwise, false.
     */
    public static boolean getFirstCharUpperCaseValue(Context aContext) {
        String lKey = "first_char_to_upper_case_key";
        // Upper-casing the first character is on when nothing is stored.
        return getPreferences(aContext).getBoolean(lKey, true);
    }

    /**
     * Sets the value of FirstCharUpperCaseKey. <br>
     * If the value is true, the first character of a name will be upper case.<br>
     *
     * @param aContext the context
     * @param aIsFirstCharUpperCase the value is true if the first character of a name is upper case.
     *            Otherwise, false.
     * @return True if setting value successfully. Otherwise, false.
     */
    public static boolean setFirstCharUpperCaseValue(Context aContext, boolean aIsFirstCharUpperCase) {
        String lKey = "first_char_to_upper_case_key";
        return getPreferences(aContext).edit().putBoolean(lKey, aIsFirstCharUpperCase).commit();
    }

    /**
     * Gets the value of PhoneCountryCode. <br>
     *
     * @param aContext the context
     * @return True if the country code is added. Otherwise, false.
     */
    public static boolean getAutoPhoneCountryCodeValue(Context aContext) {
        String lKey = "phone_country_code_key";
        // Adding the country code is on when nothing is stored.
        return getPreferences(aContext).getBoolean(lKey, true);
    }

    /**
     * Sets the value of PhoneCountryCode. <br>
     *
     * @param aContext the context
     * @param aIsPhoneCountryCode The value is true if the country code is added. Otherwise, false.
     * @return True if setting value successfully. Otherwise, false.
     */
    public static boolean setPhoneCountryCodeValue(Context aContext, boolean aIsPhoneCountryCode) {
        String lKey = "phone_country_code_key";
        return getPreferences(aContext).edit().putBoolean(lKey, aIsPhoneCountryCode).commit();
    }

    /**************
     * Password
     **************/
    /**
     * Gets the value of the string password. <br>
     *
     * @param aContext the context
     * @return the value of the string password.
     */
    public static String getPasswordContent(Context aContext) {
        String lKey = "password_content_key";
        // This returns "" when no password has been stored.
        return getPreferences(aContext).getString(lKey, "");
    }

    /**
     * Sets the value of the string password. <br>
     *
     * @param aContext the context
     * @param aPassword the value of the string password.
     * @return True if setting value successfully. Otherwise, false.
     */
    public static boolean setPasswordContent(Context aContext, String aPassword) {
        String lKey = "password_content_key";
        return getPreferences(aContext).edit().putString(lKey, aPassword).commit();
    }

    /**************
     * Export to contact
     **************/
    /**
     * Gets the value of ExportContactCheck. <br>
     * Determines whether the export to contacts function is enabled. <br>
     *
     * @param aContext the context
     * @return the value of ExportContactCheck. True if the export to contacts function is enabled. Otherwise, false.
     */
    public static boolean getExportToContact(Context aContext) {
        String lKey = "export_contact_check_key";
        // Export to contacts is enabled when nothing is stored.
        return getPreferences(aContext).getBoolean(lKey, true);
    }

    /**
     * Sets the value of ExportContactCheck. <br>
     * Determines whether the export to contacts function is enabled. <br>
     *
     * @param aContext the context
     * @param aIsExportToSystem The value is true if the export to contacts function is enabled. Otherwise, false.
     * @return True if setting value successfully. Otherwise, false.
     */
    public static boolean setExportToContact(Context aContext, boolean aIsExportToSystem) {
        String lKey = "export_contact_check_key";
        return getPreferences(aContext).edit().putBoolean(lKey, aIsExportToSystem).commit();
    }

    /**************
     * Sort field
     **************/

    /**
     * Gets the value of the sort field.<br>
     *
     * @param aContext the context
     * @return the sort field
     */
    public static int getSortField(Context aContext) {
        String lKey = "cardholder_sortby_id_key";
        // The sort field is 0 when none has been chosen.
        return getPreferences(aContext).getInt(lKey, 0);
    }

    /**
     * Set the value of sort field.<br>
     *
     * @param aContext the context
     * @param aSortField the sort field.
     * @return true if set successfully.
     */
    public static boolean setSortField(Context aContext, int aSortField) {
        String lKey = "cardholder_sortby_id_key";
        return getPreferences(aContext).edit().putInt(lKey, aSortField).commit();
    }

    /**************
     * Index mode
     **************/
    /**
     * Gets the value of IndexModeKey. <br>
     *
     * @param aContext the context
     * @param aAppVersion the application version
     * @return the value of IndexModeKey
     */
    public static int getIndexMode(Context aContext, int aAppVersion) {
        String lKey = "operating_index_mode_key";
        // The default depends on aAppVersion and, for versions 1, 6 and 7, on
        // VersionManager.getSystemLang. A stored value always wins over it. None of the derived
        // defaults is written back, so they follow the system language until setIndexMode is
        // called.
        if (aAppVersion == 1) {
            // For version 1, system language 0 defaults to mode 1 and every other language
            // defaults to 0.
            if (VersionManager.getSystemLang(aContext) == 0) {
                return getPreferences(aContext).getInt(lKey, 1);
            }
            return getPreferences(aContext).getInt(lKey, 0);
        } else if (aAppVersion == 2) {
            // Versions 2 and 3 have fixed defaults, 3 and 4, whatever the system language.
            return getPreferences(aContext).getInt(lKey, 3);
        } else if (aAppVersion == 3) {
            return getPreferences(aContext).getInt(lKey, 4);
        }
        else if (aAppVersion == 6 || aAppVersion == 7) {
            // Here -1 is the marker for "nothing stored". A stored -1 therefore cannot be told
            // apart from no value, and it is replaced by the language-based default.
            int indexMode = getPreferences(aContext).getInt(lKey, -1);
            if (indexMode != -1) {
                return indexMode;
            } else {
                // Without a stored value, the default index mode follows the system language.
                int lang = VersionManager.getSystemLang(aContext);
                // Example: with no stored value, system language 16 gives mode 4, and language 3
                // matches no branch and falls through to mode 5.
                if (lang == 0 || lang == 1) {
                    return 2;
                } else if (lang == 2) {
                    return 0;
                } else if (lang == 11) {
                    return 7;
                } else if (lang == 26) {
                    return 6;
                } else if (lang == 15) {
                    return 3;
                } else if (lang == 16) {
                    return 4;
                } else {
                    return 5; //as default
                }
            }
        }
        else {
            // Any aAppVersion other than 1, 2, 3, 6 or 7 defaults to mode 5.
            return getPreferences(aContext).getInt(lKey, 5);
        }
    }

    /**
     * Sets the value of IndexModeKey. <br>
     *
     * @param aContext the context
     * @param aIndexMode the value of IndexModeKey
     * @return True if setting value successfully. Otherwise, false.
     */
    public static boolean setIndexMode(Context aContext, int aIndexMode) {
        String lKey = "operating_index_mode_key";
        return getPreferences(aContext).edit().putInt(lKey, aIndexMode).commit();
    }

    /**************
     * Image process
     **************/

    /**
     * Gets the value of ImageProcessLightKey. <br>
     *
     * @param aContext the context
     * @return the value of ImageProcessLightKey.
     */
    public static boolean getImageProcessLightValue(Context aContext) {
        String lKey = "image_process_light";
        // This does the same lazy fill as getPreferences. Whichever accessor runs first decides
        // which Context creates the cache.
        if (mPreferences == null) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
        }
        // The light setting is on when nothing is stored.
        return mPreferences.getBoolean(lKey, true);
    }

    /**
     * Sets the value of ImageProcessLightKey. <br>
     *
     * @param aContext the context
     * @param aIsLightValue the value of ImageProcessLightKey.
     * @return True if setting value successfully. Otherwise, false.
     */
    public static boolean setImageProcessLightValue(Context aContext, boolean aIsLightValue) {
        String lKey = "image_process_light";
        SharedPreferences lPreferences = mPreferences;
        if (lPreferences == null) {
            lPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
            mPreferences = lPreferences;
        }
        if (lPreferences != null) {
            SharedPreferences.Editor lEditor = lPreferences.edit();
            lEditor.putBoolean(lKey, aIsLightValue);
            lEditor.commit();
        } else
            return false;
        // The method returns true whenever an editor was obtained. Unlike the one-line setters, it
        // does not pass back the result of commit itself, so a failed write still reports true.
        return true;
    }

    /**
     * Gets the value of ImageProcessTwistKey. <br>
     *
     * @param aContext the context
     * @return the value of ImageProcessTwistKey.
     */
    public static boolean getImageProcessTwistValue(Context aContext) {
        String lKey = "image_process_twist";
        if (mPreferences == null) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
        }
        // The twist setting is on when nothing is stored.
        return mPreferences.getBoolean(lKey, true);
    }

    /**
     * Sets the value of ImageProcessTwistKey. <br>
     *
     * @param aContext the context
     * @param aIsTwistValue the value of ImageProcessTwistKey.
     * @return True if setting value successfully. Otherwise, false.
     */
    public static boolean setImageProcessTwistValue(Context aContext, boolean aIsTwistValue) {
        String lKey = "image_process_twist";
        SharedPreferences lPreferences = mPreferences;
        if (lPreferences == null) {
            lPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
            mPreferences = lPreferences;
        }
        if (lPreferences != null) {
            SharedPreferences.Editor lEditor = lPreferences.edit();
            lEditor.putBoolean(lKey, aIsTwistValue);
            lEditor.commit();
        } else
            return false;
        return true;
    }

    /**
     * Gets the value of CameraFlashSetKey.
     *
     * @param aContext the context
     * @return the value of CameraFlashSetKey.
     */
    public static boolean getCameraFlashValue(Context aContext) {
        String lKey = "camera_flash";
        if (mPreferences == null) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
        }
        // The flash is off when nothing is stored.
        return mPreferences.getBoolean(lKey, false);
    }

    /**
     * Sets the value of CameraFlashSetKey.
     *
     * @param aContext the context
     * @param aIsFlashValue the value of CameraFlashSetKey.
     * @return True if setting value successfully. Otherwise, false.
     */
    public static boolean setCameraFlashValue(Context aContext, boolean aIsFlashValue) {
        String lKey = "camera_flash";
        SharedPreferences lPreferences = mPreferences;
        if (lPreferences == null) {
            lPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
            mPreferences = lPreferences;
        }
        if (lPreferences != null) {
            SharedPreferences.Editor lEditor = lPreferences.edit();
            lEditor.putBoolean(lKey, aIsFlashValue);
            lEditor.commit();
        } else
            return false;
        return true;
    }

    /**************
     * Card side
     **************/
    /**
     * Gets the value of CardSideKey. <br>
     * Determines whether the card side is a front side or a back side. <br>
     *
     * @param aContext the context
     * @return the value of CardSideKey. True if the card side is back side. Otherwise, false.
     */
    public static boolean getCardSideValue(Context aContext) {
        String lKey = "card_side_mode";
        if (mPreferences == null) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
        }
        // When nothing is stored this is false, which means the front side.
        return mPreferences.getBoolean(lKey, false);
    }

    /**
     * Sets the value of CardSideKey. <br>
     * Determines whether the card side is a front side or a back side. <br>
     *
     * @param aContext the context
     * @param aIsCardSideValue The value is true if the card side is back side. Otherwise, false.
     * @return True if setting value successfully. Otherwise, false.
     */
    public static boolean setCardSideValue(Context aContext, boolean aIsCardSideValue) {
        String lKey = "card_side_mode";
        SharedPreferences lPreferences = mPreferences;
        if (lPreferences == null) {
            lPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
            mPreferences = lPreferences;
        }
        if (lPreferences != null) {
            SharedPreferences.Editor lEditor = lPreferences.edit();
            lEditor.putBoolean(lKey, aIsCardSideValue);
            lEditor.commit();
        } else
            return false;
        // This returns true whether or not the commit succeeded.
        return true;
    }

    // For recognize languages.
    /**
     * Gets the value of recognize language based on the side. <br>
     * For the front side, the system language is stored first if no value was set.
     *
     * @param aContext the context
     * @param aIsBackSide the parameter to indicate the side of card
     * @return the recognize language
     */

    public static int getRecognizeLanguage(Context aContext, boolean aIsBackSide) {
        String lKey = "recognize_language_key";
        String lBackKey = "back_recognize_language_key";
        if (mPreferences == null) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
        }
        if (aIsBackSide) {
            // The back side defaults to 3 and, unlike the front side, never stores its default.
            return mPreferences.getInt(lBackKey, 3);
        } else {
            // The first front-side read with nothing stored writes the current system language.
            // Later reads then stay at that value even if the system language changes. A stored -1
            // counts as unset and is overwritten the same way.
            if (mPreferences.getInt(lKey, -1) == -1) {
                // With aIsBackSide false this writes only the front-side key, which the next line
                // reads back.
                setRecognizeLanguage(aContext, false, VersionManager.getSystemLang(aContext));
            }

            // This reads back after the possible write above, so the freshly stored system
            // language is returned instead of the default.
            return mPreferences.getInt(lKey, 3);
        }
    }

    /**
     * Set the recognize language into preference. Records different language for front side and back side.<br>
     *
     * @param aContext the context
     * @param aIsBackSide the parameter to indicate the side of card.
     * @param aRecogLang the recognize language
     * @return true if set successfully.
     */
    public static boolean setRecognizeLanguage(Context aContext, boolean aIsBackSide, int aRecogLang) {
        String lKey = "recognize_language_key";
        String lBackKey = "back_recognize_language_key";
        SharedPreferences lPreferences = mPreferences;
        if (lPreferences == null) {
            lPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
            mPreferences = lPreferences;
        }
        if (lPreferences != null) {
            SharedPreferences.Editor lEditor = lPreferences.edit();
            // Front and back use separate keys, so setting one side never changes the other.
            if (aIsBackSide == false) {
                lEditor.putInt(lKey, aRecogLang);
            } else {
                lEditor.putInt(lBackKey, aRecogLang);
            }
            lEditor.commit();
        } else
            return false;
        // This returns true whether or not the commit succeeded. getRecognizeLanguage relies on
        // the value being stored, not on this flag.
        return true;
    }

    /**
     * Gets the value of CameraModeKey <br>
     *
     * @param aContext the context
     * @return the camera mode
     */
    public static int getCameraMode(Context aContext) {
        String lCameraMode = "camera_mode_key";
        if (mPreferences == null) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
        }
        // Camera mode defaults to 0 when nothing is stored.
        return mPreferences.getInt(lCameraMode, 0);
    }

    /**
     * Sets the value of CameraModeKey <br>
     *
     * @param aContext the context
     * @param aCameraMode mode
     * @return true if setting value successfully. Otherwise, false.
     */
    public static boolean setCameraMode(Context aContext, int aCameraMode) {
        String lCameraModeKey = "camera_mode_key";
        SharedPreferences lPreferences = mPreferences;
        if (lPreferences == null) {
            lPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
            mPreferences = lPreferences;
        }
        if (lPreferences != null) {
            SharedPreferences.Editor lEditor = lPreferences.edit();
            lEditor.putInt(lCameraModeKey, aCameraMode);
            lEditor.commit();
        } else {
            return false;
        }
        return true;
    }

    /**
     * Gets the value of QRCodeCameraFlashSetKey.
     *
     * @param aContext the context
     * @return the value of QRCodeCameraFlashSetKey.
     */
    public static boolean getQRCodeCameraFlashValue(Context aContext) {
        String lKey = "qrcode_camera_flash";
        if (mPreferences == null) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
        }
        // The QR code camera flash is off when nothing is stored.
        return mPreferences.getBoolean(lKey, false);
    }

    /**
     * Sets the value of QRCodeCameraFlashSetKey.
     *
     * @param aContext the context
     * @param aIsFlashValue the value
     * @return True if setting value successfully. Otherwise, false.
     */
    public static boolean setQRCodeCameraFlashValue(Context aContext, boolean aIsFlashValue) {
        String lKey = "qrcode_camera_flash";
        SharedPreferences lPreferences = mPreferences;
        if (lPreferences == null) {
            lPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
            mPreferences = lPreferences;
        }
        if (lPreferences != null) {
            SharedPreferences.Editor lEditor = lPreferences.edit();
            lEditor.putBoolean(lKey, aIsFlashValue);
            lEditor.commit();
        } else
            return false;
        return true;
    }

    /**
     * Gets the login sync value.
     *
     * @param aContext the context
     * @return True if login sync. Otherwise, false.
     */
    public static boolean getLoginSyncValue(Context aContext) {
        String lKey = "login_sync_status";
        if (mPreferences == null) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
        }
        // Login sync is off until setLoginSyncValue stores true.
        return mPreferences.getBoolean(lKey, false);
    }

    /**
     * Sets the login sync value.
     *
     * @param aContext the context
     * @param aIsLoginValue the login sync value
     * @return True if setting value successfully. Otherwise, false.
     */
    public static boolean setLoginSyncValue(Context aContext, boolean aIsLoginValue) {
        String lKey = "login_sync_status";
        SharedPreferences lPreferences = mPreferences;
        if (lPreferences == null) {
            lPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
            mPreferences = lPreferences;
        }
        if (lPreferences != null) {
            SharedPreferences.Editor lEditor = lPreferences.edit();
            lEditor.putBoolean(lKey, aIsLoginValue);
            lEditor.commit();
        } else
            return false;
        return true;
    }

    /**
     * Gets the value of IsBuyPhoneKit.
     *
     * @param aContext the context
     * @return True if user has bought PhoneKit. Otherwise, false.
     */
    public static boolean getIsBuyPhoneKit(Context aContext) {
        String lKey = "is_buy_phonekit";
        // This is false until setIsBuyPhoneKit stores true.
        return getPreferences(aContext).getBoolean(lKey, false);
    }

    /**
     * Sets the IsBuyPhoneKit.
     *
     * @param aContext the context
     * @param aIsBuyPhoneKit True if user has bought PhoneKit. Otherwise, false.
     * @return True if setting value successfully. Otherwise, false.
     */
    public static boolean setIsBuyPhoneKit(Context aContext, boolean aIsBuyPhoneKit) {
        String lKey = "is_buy_phonekit";
        return getPreferences(aContext).edit().putBoolean(lKey, aIsBuyPhoneKit).commit();
    }

    /**
     * Gets the value of HasRemovedThumbnails.
     *
     * @param aContext the context
     * @return True if user has removed thumbnails. Otherwise, false.
     */
    public static boolean getHasRemovedThumbnails(Context aContext) {
        String lKey = "has_removed_thumbnails";
        // This is false until setHasRemovedThumbnails stores true.
        return getPreferences(aContext).getBoolean(lKey, false);
    }

    /**
     * Sets the HasRemovedThumbnails.
     *
     * @param aContext the context
     * @param aHasRemoved True if user has removed thumbnails. Otherwise, false.
     * @return True if setting value successfully. Otherwise, false.
     */
    public static boolean setHasRemovedThumbnails(Context aContext, boolean aHasRemoved) {
        String lKey = "has_removed_thumbnails";
        return getPreferences(aContext).edit().putBoolean(lKey, aHasRemoved).commit();
    }

    /**
     * Sets the BackupNotifyKey.
     *
     * @param aContext the context
     * @param aMode backup notify mode
     * @return True if setting value successfully. Otherwise, false.
     */
    public static boolean setBackupNotifyMode(Context aContext, int aMode) {
        String lKey = "backup_notify_key";
        return getPreferences(aContext).edit().putInt(lKey, aMode).commit();
    }

    /**
     * Sets the LastBackupNotifyDateKey.
     *
     * @param aContext the context
     * @param aNotifyDate Backup notify date
     * @return True if setting value successfully. Otherwise, false.
     */
    public static boolean setLastBackupNotifyDate(Context aContext, String aNotifyDate) {
        String lKey = "last_backup_notify_date_key";
        return getPreferences(aContext).edit().putString(lKey, aNotifyDate).commit();
    }

    /**
     * Sets the ContactNotifyKey.
     *
     * @param aContext the context
     * @param aMode contact notify mode
     * @return True if setting value successfully. Otherwise, false.
     */
    public static boolean setContactNotifyMode(Context aContext, int aMode) {
        String lKey = "contact_notify_key";
        return getPreferences(aContext).edit().putInt(lKey, aMode).commit();
    }

    /**
     * Sets the DateNotifyKey.
     *
     * @param aContext the context
     * @param aMode date notify mode
     * @return True if setting value successfully. Otherwise, false.
     */
    public static boolean setDateNotifyMode(Context aContext, int aMode) {
        String lKey = "date_notify_key";
        return getPreferences(aContext).edit().putInt(lKey, aMode).commit();
    }

    /**
     * Gets the value of isNotifyService.
     *
     * @param ctx the context
     * @return True if any notify mode is on. Otherwise, false.
     */
    public static boolean isNotifyService(Context ctx) {
        // This is true when any of the three notify modes is non-zero. With nothing stored, the
        // backup mode defaults to 2 while the contact and date modes default to 0, so a fresh
        // install reports true.
        return (AppPreferenceManager.getInstance().getBackupNotifyMode(ctx) != 0)
                || (AppPreferenceManager.getInstance().getContactNotifyMode(ctx) != 0)
                || (AppPreferenceManager.getInstance().getDateNotifyMode(ctx) != 0);
    }

    /**
     * Set the last subscription check Unix time.
     *
     * @param aContext the context
     * @param aCurrentUnixTime The current Unix time.
     */
    public static void setSubscriptionCheckTime(final Context aContext, final long aCurrentUnixTime) {
        // getSubscriptionCheckTime reads this value back through PreferenceInfo.
        PreferenceInfo.setSubscriptionCheckTime(aContext, aCurrentUnixTime);
    }

    /**
     * Get the last subscription check Unix time.
     *
     * @param aContext the context
     * @return the last subscription check Unix time.
     */
    public static long getSubscriptionCheckTime(final Context aContext) {
        return PreferenceInfo.getSubscriptionCheckTime(aContext);
    }

    /**
     * Set subscription order token.
     *
     * @param aContext the context
     * @param aOrderToken order token.
     */
    public static void setOrderToken(final Context aContext, final String aOrderToken) {
        // getOrderToken reads this token back through PreferenceInfo.
        PreferenceInfo.setOrderToken(aContext, aOrderToken);
    }

    /**
     * Get subscription order token.
     *
     * @param aContext the context
     * @return the subscription order token.
     */
    public static String getOrderToken(final Context aContext) {
        return PreferenceInfo.getOrderToken(aContext);
    }

    /**
     * Get the stored user identity.
     *
     * @param aContext the context
     * @return the preference user identity.
     */
    public static String getUserIdentityWithValue(final Context aContext) {
        return PreferenceInfo.getUserIdentityWithValue(aContext);
    }

    /**
     * Get the login token from Salesforce platform.
     *
     * @param aContext the context
     * @return the login token from Salesforce.
     */
    public static String getTokenWithValue(final Context aContext) {
        return PreferenceInfo.getTokenWithValue(aContext);
    }

    /**
     * Get last succeeded login account.
     *
     * @param aContext the context
     * @return the last succeeded login account.
     */
    public static String getAccountNameWithValue(final Context aContext) {
        return PreferenceInfo.getAccountNameWithValue(aContext);
    }

    /**
     * Set last successfully login account to phone preference.
     *
     * @param aContext the context
     * @param aAccountName the login account
     */
    public static void setAccountNameWithValue(final Context aContext, final String aAccountName) {
        PreferenceInfo.setAccountNameWithValue(aContext, aAccountName);
    }

    /**
     * Set the user ID from Salesforce.
     *
     * @param aContext the context
     * @param aUserID the user ID from Salesforce
     */
    public static void setUserIdentityWithValue(final Context aContext, final String aUserID) {
        PreferenceInfo.setUserIdentityWithValue(aContext, aUserID);
    }

    /**
     * Save the user Token from Salesforce into phone.
     *
     * @param aContext the context
     * @param aToken the login token from Salesforce
     */
    public static void setTokenWithValue(final Context aContext, final String aToken) {
        PreferenceInfo.setTokenWithValue(aContext, aToken);
    }

    /**
     * Getting subscription payment method from phone preference.
     *
     * @param aContext the context
     * @return the payment method set by setSubscriptionPayment(final Context aContext,final String aPaymentMethod)
     */
    public static String getSubscriptionPayment(final Context aContext) {
        return PreferenceInfo.getSubscriptionPayment(aContext);
    }


    /**
     * Unlike most accessors here, this is an instance method, so isNotifyService reaches it
     * through getInstance. It still reads the static mPreferences.
     */
    public int getBackupNotifyMode(Context aContext) {
        String lKey = "backup_notify_key";
        // This default of 2 is what makes isNotifyService true before any notify mode has been
        // set. setBackupNotifyMode writes the same key.
        return getPreferences(aContext).getInt(lKey, 2);
    }

    // Prevent from being instantiated
    private AppPreferenceManager() {

    }

    public int getContactNotifyMode(Context aContext) {
        String lKey = "contact_notify_key";
        // The contact notify mode is 0 when unset, so it adds nothing to isNotifyService by
        // default.
        return getPreferences(aContext).getInt(lKey, 0);
    }

    public int getDateNotifyMode(Context aContext) {
        String lKey = "date_notify_key";
        // The date notify mode is 0 when unset, so it adds nothing to isNotifyService by default.
        return getPreferences(aContext).getInt(lKey, 0);
    }

    /**
     * Sets the BackupFormatKey.
     *
     * @param aContext the context
     * @param aFormat backup format
     * @return True if setting value successfully. Otherwise, false.
     */
    public static boolean setBackupFormat(Context aContext, int aFormat) {
        // This key text is shared with getBackupFormat and must stay identical in both places.
        // Changing either one orphans the stored format.
        String lKey = "bakcup_format_key";
        return getPreferences(aContext).edit().putInt(lKey, aFormat).commit();
    }


    /**
     * Sets the PromotionAdDateKey.
     *
     * @param aContext the context
     * @param aDate date
     * @return True if setting value successfully. Otherwise, false.
     */
    public static boolean setPromotionAdDate(Context aContext, String aDate) {
        String lKey = "promotion_ad_date_key";
        // getPromotionAdDate reads this value back. The text is stored exactly as given.
        return getPreferences(aContext).edit().putString(lKey, aDate).commit();
    }

    /**
     * Gets the Salesforce login account form preference.
     *
     * @param aContext the context
     * @return the Salesforce login account.
     */
    public static String getLoginSalesforceAccount(final Context aContext) {
        String lKey = "Login Salesforce Account";
        // This returns "" while no account has been stored.
        return getPreferences(aContext).getString(lKey, "");
    }

    /**
     * Sets the value of Salesforce login account.
     *
     * @param aContext the context
     * @param aLoginSalesforceAccount value of Salesforce login account.
     */
    public static void setLoginSalesforceAccount(final Context aContext, final String aLoginSalesforceAccount) {
        String lKey = "Login Salesforce Account";
        // The commit result is discarded, so callers cannot tell whether the account was saved.
        getPreferences(aContext).edit().putString(lKey, aLoginSalesforceAccount).commit();
    }

    /**
     * Gets the value of Last backup time.
     *
     * @param aContext the context
     * @return the Last backup time with String format.
     */
    public String getLastBackupTime(Context aContext) {
        String lKey = "last_backup_time";
        // This is "" when no backup has been recorded.
        return getPreferences(aContext).getString(lKey, "");
    }

    /**
     * Sets the value of Last backup time.
     *
     * @param aContext the context
     * @param aLastBackupTime the value of Last backup time with String format.
     * @return True if setting value successfully. Otherwise, false.
     */
    public boolean setLastBackupTime(Context aContext, String aLastBackupTime) {
        String lKey = "last_backup_time";
        return getPreferences(aContext).edit().putString(lKey, aLastBackupTime).commit();
    }

    /**
     * Gets the value of Last backup file size.
     *
     * @param aContext the context
     * @return the value of Last backup file size.
     */
    public long getLastBackupFileSize(Context aContext) {
        String lKey = "last_backup_file_size";
        // This is 0 when no backup size has been recorded.
        return getPreferences(aContext).getLong(lKey, 0);
    }

    /**
     * Sets the value of Last backup file size.
     *
     * @param aContext the context
     * @param aLastBackupFileSize the value of Last backup file size.
     * @return True if setting value successfully. Otherwise, false.
     */
    public boolean setLastBackupFileSize(Context aContext, long aLastBackupFileSize) {
        String lKey = "last_backup_file_size";
        return getPreferences(aContext).edit().putLong(lKey, aLastBackupFileSize).commit();
    }

    /**
     * Getting last backup storage
     *
     * @param aContext the context
     * @return Last Backup Storage
     */
    public long getLastBackupStorage(Context aContext) {
        String lKey = "last_backup_storage";
        // This is 0 when no backup storage has been recorded.
        return getPreferences(aContext).getLong(lKey, 0);
    }

    /**
     * Setting last backup Storage
     *
     * @param aContext the context
     * @param aLastBackupStorage last backup storage.
     * @return True if setting value successfully. Otherwise, false.
     */
    public boolean setLastBackupStorage(Context aContext, long aLastBackupStorage) {
        String lKey = "last_backup_storage";
        return getPreferences(aContext).edit().putLong(lKey, aLastBackupStorage).commit();
    }

    /**
     * Getting last backup storage account
     *
     * @param aContext the context
     * @return Last backup storage account name
     */
    public String getLastBackupStorageUsername(Context aContext) {
        String lKey = "last_backup_storage_username";
        return getPreferences(aContext).getString(lKey, "");
    }

    /**
     * Setting last backup storage account
     *
     * @param aContext the context
     * @param aLastBackupStorageUsername last backup storage account name
     * @return True if setting value successfully. Otherwise, false.
     */
    public boolean setLastBackupStorageUsername(Context aContext, String aLastBackupStorageUsername) {
        String lKey = "last_backup_storage_username";
        return getPreferences(aContext).edit().putString(lKey, aLastBackupStorageUsername).commit();
    }

    /**
     * Getting last restore time
     *
     * @param aContext the context
     * @return last restore time
     */
    public String getLastRestoreTime(Context aContext) {
        String lKey = "last_restore_time";
        // This is "" when no restore has been recorded.
        return getPreferences(aContext).getString(lKey, "");
    }

    /**
     * Setting last restore time
     *
     * @param aContext the context
     * @param aLastRestoreTime the value of last restore time.
     * @return True if setting value successfully. Otherwise, false.
     */
    public boolean setLastRestoreTime(Context aContext, String aLastRestoreTime) {
        String lKey = "last_restore_time";
        return getPreferences(aContext).edit().putString(lKey, aLastRestoreTime).commit();
    }

    /**
     * Getting last restore file name
     *
     * @param aContext the context
     * @return last restore file name
     */
    public String getLastRestoreFileName(Context aContext) {
        String lKey = "last_restore_file_name";
        return getPreferences(aContext).getString(lKey, "");
    }

    /**
     * Setting last restore file name
     *
     * @param aContext the context
     * @param aLastRestoreFileName the value of last restore file name.
     * @return True if setting value successfully. Otherwise, false.
     */
    public boolean setLastRestoreFileName(Context aContext, String aLastRestoreFileName) {
        String lKey = "last_restore_file_name";
        return getPreferences(aContext).edit().putString(lKey, aLastRestoreFileName).commit();
    }

    /**
     * Getting last restore storage
     *
     * @param aContext the context
     * @return last restore storage
     */
    public long getLastRestoreStorage(Context aContext) {
        String lKey = "last_restore_storage";
        // This is 0 when no restore storage has been recorded.
        return getPreferences(aContext).getLong(lKey, 0);
    }

    /**
     * Setting last restore storage
     *
     * @param aContext the context
     * @param aLastRestoreStorage the value of last restore storage.
     * @return True if setting value successfully. Otherwise, false.
     */
    public boolean setLastRestoreStorage(Context aContext, long aLastRestoreStorage) {
        String lKey = "last_restore_storage";
        return getPreferences(aContext).edit().putLong(lKey, aLastRestoreStorage).commit();
    }

    /**
     * Getting last restore storage account
     *
     * @param aContext the context
     * @return last restore storage account name
     */
    public String getLastRestoreStorageUsername(Context aContext) {
        String lKey = "last_restore_storage_username";
        return getPreferences(aContext).getString(lKey, "");
    }

    /**
     * Setting last restore storage account
     *
     * @param aContext the context
     * @param aLastRestoreStorageUsername last restore storage account name
     * @return True if setting value successfully. Otherwise, false.
     */
    public boolean setLastRestoreStorageUsername(Context aContext, String aLastRestoreStorageUsername) {
        String lKey = "last_restore_storage_username";
        return getPreferences(aContext).edit().putString(lKey, aLastRestoreStorageUsername).commit();
    }

    /**
     * Getting western name order
     *
     * @param aContext the context
     * @return Western name order
     */
    public int getWesternNameOrder(Context aContext) {
        String lKey = "cardholder_indexby_name_key";
        // The western and eastern orders use separate keys, so each one is set independently.
        return getPreferences(aContext).getInt(lKey, 0);
    }

    /**
     * Setting western name order
     *
     * @param aContext the context
     * @param aWesternNameOrder Western name order
     * @return True if setting value successfully. Otherwise, false.
     */
    public boolean setWesternNameOrder(Context aContext, int aWesternNameOrder) {
        String lKey = "cardholder_indexby_name_key";
        return getPreferences(aContext).edit().putInt(lKey, aWesternNameOrder).commit();
    }

    /**
     * Getting eastern name order
     *
     * @param aContext the context
     * @return Eastern name order
     */
    public int getEasternNameOrder(Context aContext) {
        String lKey = "cardholder_indexby_east_name_key";
        // The eastern name order defaults to 1, while the western order defaults to 0.
        return getPreferences(aContext).getInt(lKey, 1);
    }

    /**
     * Setting eastern name order
     *
     * @param aContext the context
     * @param aEasternNameOrder Eastern name order
     * @return True if setting value successfully. Otherwise, false.
     */
    public boolean setEasternNameOrder(Context aContext, int aEasternNameOrder) {
        String lKey = "cardholder_indexby_east_name_key";
        return getPreferences(aContext).edit().putInt(lKey, aEasternNameOrder).commit();
    }

    /**
     * Getting kernel version
     *
     * @param aContext the context
     * @return kernel version
     */
    public String getKernelVersion(Context aContext) {
        String lKey = "kernel_version_key";
        // This fixed string is returned only while no kernel version is stored. It is kept as a
        // String, not a number, and is never written back.
        String lDefaultVersion = "20100000";
        return getPreferences(aContext).getString(lKey, lDefaultVersion);
    }

    /**
     * Setting kernel version
     *
     * @param aContext the context
     * @param aVersion kernel version
     * @return True if setting value successfully. Otherwise, false.
     */
    public boolean setKernelVersion(Context aContext, String aVersion) {
        String lKey = "kernel_version_key";
        return getPreferences(aContext).edit().putString(lKey, aVersion).commit();
    }

    /**
     * Getting shared file format
     *
     * @param aContext the context
     * @return shared file format
     */
    public int getSharedFileFormat(Context aContext) {
        String lKey = "shared_file_format_key";
        // The shared file format defaults to 0.
        return getPreferences(aContext).getInt(lKey, 0);
    }

    /**
     * Setting shared file format
     *
     * @param aContext the context
     * @param aSharedFileFormat shared file format
     * @return True if setting value successfully. Otherwise, false.
     */
    public boolean setSharedFileFormat(Context aContext, int aSharedFileFormat) {
        String lKey = "shared_file_format_key";
        return getPreferences(aContext).edit().putInt(lKey, aSharedFileFormat).commit();
    }

    /**
     * Getting exported to file format
     *
     * @param aContext the context
     * @return exported file format
     */
    public int getExportedFileFormat(Context aContext) {
        String lKey = "exported_file_format_key";
        // The exported file format defaults to 0. It uses a key separate from the shared file
        // format.
        return getPreferences(aContext).getInt(lKey, 0);
    }

    /**
     * Setting exported to file format
     *
     * @param aContext the context
     * @param aSharedFileFormat exported file format
     * @return True if setting value successfully. Otherwise, false.
     */
    public boolean setExportedFileFormat(Context aContext, int aSharedFileFormat) {
        String lKey = "exported_file_format_key";
        return getPreferences(aContext).edit().putInt(lKey, aSharedFileFormat).commit();
    }

    /**
     * Getting shared name text
     *
     * @param aContext the context
     * @return shared name text
     */
    public boolean getSharedTextFromName(Context aContext) {
        String lKey = "shared_text_from_name";
        // Each shared text field has its own key and defaults to true, so every field is included
        // until it is turned off.
        return getPreferences(aContext).getBoolean(lKey, true);
    }

    /**
     * Setting shared name text
     *
     * @param aContext the context
     * @param aSharedTextFrom shared name text
     * @return True if setting value successfully. Otherwise, false.
     */
    public boolean setSharedTextFromName(Context aContext, boolean aSharedTextFrom) {
        String lKey = "shared_text_from_name";
        return getPreferences(aContext).edit().putBoolean(lKey, aSharedTextFrom).commit();
    }

    /**
     * Getting shared company text
     *
     * @param aContext the context
     * @return shared company text
     */
    public boolean getSharedTextFromCompany(Context aContext) {
        String lKey = "shared_text_from_company";
        return getPreferences(aContext).getBoolean(lKey, true);
    }

    /**
     * Setting shared company text
     *
     * @param aContext the context
     * @param aSharedTextFrom shared company text
     * @return True if setting value successfully. Otherwise, false.
     */
    public boolean setSharedTextFromCompany(Context aContext, boolean aSharedTextFrom) {
        String lKey = "shared_text_from_company";
        return getPreferences(aContext).edit().putBoolean(lKey, aSharedTextFrom).commit();
    }

    /**
     * Getting shared phone text
     *
     * @param aContext the context
     * @return shared phone text
     */
    public boolean getSharedTextFromPhone(Context aContext) {
        String lKey = "shared_text_from_phone";
        return getPreferences(aContext).getBoolean(lKey, true);
    }

    /**
     * Setting shared phone text
     *
     * @param aContext the context
     * @param aSharedTextFrom shared phone text
     * @return True if setting value successfully. Otherwise, false.
     */
    public boolean setSharedTextFromPhone(Context aContext, boolean aSharedTextFrom) {
        String lKey = "shared_text_from_phone";
        return getPreferences(aContext).edit().putBoolean(lKey, aSharedTextFrom).commit();
    }

    /**
     * Getting shared address text
     *
     * @param aContext the context
     * @return shared address text
     */
    public boolean getSharedTextFromAddress(Context aContext) {
        String lKey = "shared_text_from_address";
        return getPreferences(aContext).getBoolean(lKey, true);
    }

    /**
     * Setting shared address text
     *
     * @param aContext the context
     * @param aSharedTextFrom shared address text
     * @return True if setting value successfully. Otherwise, false.
     */
    public boolean setSharedTextFromAddress(Context aContext, boolean aSharedTextFrom) {
        String lKey = "shared_text_from_address";
        return getPreferences(aContext).edit().putBoolean(lKey, aSharedTextFrom).commit();
    }

    /**
     * Getting shared email text
     *
     * @param aContext the context
     * @return shared email text
     */
    public boolean getSharedTextFromEmail(Context aContext) {
        String lKey = "shared_text_from_email";
        return getPreferences(aContext).getBoolean(lKey, true);
    }

    /**
     * Setting shared email text
     *
     * @param aContext the context
     * @param aSharedTextFrom shared email text
     * @return True if setting value successfully. Otherwise, false.
     */
    public boolean setSharedTextFromEmail(Context aContext, boolean aSharedTextFrom) {
        String lKey = "shared_text_from_email";
        return getPreferences(aContext).edit().putBoolean(lKey, aSharedTextFrom).commit();
    }

    /**
     * Getting shared web text
     *
     * @param aContext the context
     * @return shared web text
     */
    public boolean getSharedTextFromWeb(Context aContext) {
        String lKey = "shared_text_from_web";
        return getPreferences(aContext).getBoolean(lKey, true);
    }

    /**
     * Setting shared web text
     *
     * @param aContext the context
     * @param aSharedTextFrom shared web text
     * @return True if setting value successfully. Otherwise, false.
     */
    public boolean setSharedTextFromWeb(Context aContext, boolean aSharedTextFrom) {
        String lKey = "shared_text_from_web";
        return getPreferences(aContext).edit().putBoolean(lKey, aSharedTextFrom).commit();
    }

    /**
     * Getting shared IM text
     *
     * @param aContext the context
     * @return shared IM text
     */
    public boolean getSharedTextFromIM(Context aContext) {
        String lKey = "shared_text_from_im";
        return getPreferences(aContext).getBoolean(lKey, true);
    }

    /**
     * Setting shared IM text
     *
     * @param aContext the context
     * @param aSharedTextFrom shared IM text
     * @return True if setting value successfully. Otherwise, false.
     */
    public boolean setSharedTextFromIM(Context aContext, boolean aSharedTextFrom) {
        String lKey = "shared_text_from_im";
        return getPreferences(aContext).edit().putBoolean(lKey, aSharedTextFrom).commit();
    }

    /**
     * Getting EAS account name.
     *
     * @param aContext the context
     * @param aAccountID EAS account index (1 to 8).
     * @return EAS account name, or null for an unknown index
     */
    public String getEASAccountName(Context aContext, int aAccountID) {
        // An index outside 1 to 8 returns null, while a known slot that was never set returns "".
        // Callers can use this to tell an out-of-range index from an empty slot.
        switch (aAccountID) {
            case 1:
                return getPreferences(aContext).getString("motorola_blur_name_1", "");
            case 2:
                return getPreferences(aContext).getString("motorola_blur_name_2", "");
            case 3:
                return getPreferences(aContext).getString("motorola_blur_name_3", "");
            case 4:
                return getPreferences(aContext).getString("motorola_blur_name_4", "");
            case 5:
                return getPreferences(aContext).getString("motorola_blur_name_5", "");
            case 6:
                return getPreferences(aContext).getString("motorola_blur_name_6", "");
            case 7:
                return getPreferences(aContext).getString("motorola_blur_name_7", "");
            case 8:
                return getPreferences(aContext).getString("motorola_blur_name_8", "");
            default:
                return null;
        }
    }

    /**
     * Setting EAS account name. The name is first cleared from any slot that already holds it.
     *
     * @param aContext the context
     * @param aAccountID EAS account index (1 to 8).
     * @param aEasName EAS account name.
     * @return True if setting value successfully. Otherwise, false.
     */
    public boolean setEASAccountName(Context aContext, int aAccountID, String aEasName) {
        // Slots 1 to 8 keep at most one copy of a name, compared without regard to case. Every
        // slot whose committed value matches aEasName is blanked first, then the target slot is
        // written, and all of it goes out in one commit. Example: slot 2 holds "Work" and the call
        // is (5, "work"). Slot 2 becomes "" and slot 5 becomes "work".
        SharedPreferences.Editor lEditor = getPreferences(aContext).edit();

        // These checks read committed values, not the edits pending in lEditor, so each one sees
        // the state from before this call. A null aEasName throws here, before anything is
        // written. An empty name matches every empty slot and rewrites it with the same empty
        // value.
        if (aEasName.compareToIgnoreCase(getPreferences(aContext).getString("motorola_blur_name_1", "")) == 0) {
            lEditor.putString("motorola_blur_name_1", "");
        }
        if (aEasName.compareToIgnoreCase(getPreferences(aContext).getString("motorola_blur_name_2", "")) == 0) {
            lEditor.putString("motorola_blur_name_2", "");
        }
        if (aEasName.compareToIgnoreCase(getPreferences(aContext).getString("motorola_blur_name_3", "")) == 0) {
            lEditor.putString("motorola_blur_name_3", "");
        }
        if (aEasName.compareToIgnoreCase(getPreferences(aContext).getString("motorola_blur_name_4", "")) == 0) {
            lEditor.putString("motorola_blur_name_4", "");
        }
        if (aEasName.compareToIgnoreCase(getPreferences(aContext).getString("motorola_blur_name_5", "")) == 0) {
            lEditor.putString("motorola_blur_name_5", "");
        }
        if (aEasName.compareToIgnoreCase(getPreferences(aContext).getString("motorola_blur_name_6", "")) == 0) {
            lEditor.putString("motorola_blur_name_6", "");
        }
        if (aEasName.compareToIgnoreCase(getPreferences(aContext).getString("motorola_blur_name_7", "")) == 0) {
            lEditor.putString("motorola_blur_name_7", "");
        }
        if (aEasName.compareToIgnoreCase(getPreferences(aContext).getString("motorola_blur_name_8", "")) == 0) {
            lEditor.putString("motorola_blur_name_8", "");
        }

        // If the target slot itself matched above, this later put to the same key wins, so the
        // slot ends up holding the new spelling. An aAccountID outside 1 to 8 matches no case. The
        // name is still cleared from every slot that held it, but it is stored nowhere.
        switch (aAccountID) {
            case 1:
                lEditor.putString("motorola_blur_name_1", aEasName);
                break;

            case 2:
                lEditor.putString("motorola_blur_name_2", aEasName);
                break;

            case 3:
                lEditor.putString("motorola_blur_name_3", aEasName);
                break;

            case 4:
                lEditor.putString("motorola_blur_name_4", aEasName);
                break;

            case 5:
                lEditor.putString("motorola_blur_name_5", aEasName);
                break;

            case 6:
                lEditor.putString("motorola_blur_name_6", aEasName);
                break;

            case 7:
                lEditor.putString("motorola_blur_name_7", aEasName);
                break;

            case 8:
                lEditor.putString("motorola_blur_name_8", aEasName);
                break;
        }

        // The blanked slots and the new value are committed together, and the returned flag covers
        // the whole batch.
        return lEditor.commit();
    }

    /**
     * Getting EAS account ID.
     *
     * @param aContext the context
     * @param aAccountID EAS account index (1 to 8).
     * @return EAS account ID, or -1 if not set
     */
    public Long getEASAccountID(Context aContext, int aAccountID) {
        // An unset slot and an index outside 1 to 8 both give -1, so -1 alone cannot tell them
        // apart. The primitive long is boxed into the Long return value.
        switch (aAccountID) {
            case 1:
                return getPreferences(aContext).getLong("motorola_blur_id_1", -1L);
            case 2:
                return getPreferences(aContext).getLong("motorola_blur_id_2", -1L);
            case 3:
                return getPreferences(aContext).getLong("motorola_blur_id_3", -1L);
            case 4:
                return getPreferences(aContext).getLong("motorola_blur_id_4", -1L);
            case 5:
                return getPreferences(aContext).getLong("motorola_blur_id_5", -1L);
            case 6:
                return getPreferences(aContext).getLong("motorola_blur_id_6", -1L);
            case 7:
                return getPreferences(aContext).getLong("motorola_blur_id_7", -1L);
            case 8:
                return getPreferences(aContext).getLong("motorola_blur_id_8", -1L);
            default:
                return -1L;
        }

    }

    /**
     * Setting EAS account ID.
     *
     * @param aContext the context
     * @param aAccountID EAS account index (1 to 8).
     * @param aEasID EAS account ID.
     * @return True if setting value successfully. Otherwise, false.
     */
    public boolean setEASAccountID(Context aContext, int aAccountID, Long aEasID) {
        SharedPreferences.Editor lEditor = getPreferences(aContext).edit();

        // putLong takes a primitive, so a null aEasID throws during unboxing in cases 1 to 8. For
        // any other index nothing is put, and the commit carries no change.
        switch (aAccountID) {
            case 1:
                lEditor.putLong("motorola_blur_id_1", aEasID);
                break;

            case 2:
                lEditor.putLong("motorola_blur_id_2", aEasID);
                break;

            case 3:
                lEditor.putLong("motorola_blur_id_3", aEasID);
                break;

            case 4:
                lEditor.putLong("motorola_blur_id_4", aEasID);
                break;

            case 5:
                lEditor.putLong("motorola_blur_id_5", aEasID);
                break;

            case 6:
                lEditor.putLong("motorola_blur_id_6", aEasID);
                break;

            case 7:
                lEditor.putLong("motorola_blur_id_7", aEasID);
                break;

            case 8:
                lEditor.putLong("motorola_blur_id_8", aEasID);
                break;
        }

        return lEditor.commit();
    }

    /**
     * Getting target account type.
     *
     * @param aContext the context
     * @return target account type
     */
    public String getTargetAccountType(Context aContext) {
        String lKey = "account_type_key";
        // The account type is "" while none has been chosen.
        return getPreferences(aContext).getString(lKey, "");
    }

    /**
     * Setting target account type.
     *
     * @param aContext the context
     * @param aType target account type.
     * @return True if setting value successfully. Otherwise, false.
     */
    public boolean setTargetAccountType(Context aContext, String aType) {
        String lKey = "account_type_key";
        return getPreferences(aContext).edit().putString(lKey, aType).commit();
    }

    /**
     * Getting target account category.
     *
     * @param aContext the context
     * @return target account category
     */
    public String getTargetAccountCategory(Context aContext) {
        String lKey = "account_category_key";
        return getPreferences(aContext).getString(lKey, "");
    }

    /**
     * Setting target account category.
     *
     * @param aContext the context
     * @param aCategory target account category.
     * @return True if setting value successfully. Otherwise, false.
     */
    public boolean setTargetAccountCategory(Context aContext, String aCategory) {
        String lKey = "account_category_key";
        return getPreferences(aContext).edit().putString(lKey, aCategory).commit();
    }

    /**
     * Getting target account category ID.
     *
     * @param aContext the context
     * @return target account category ID
     */
    public Long getTargetAccountCategoryID(Context aContext) {
        String lKey = "account_category_id_key";
        // This falls back to GroupDefs.LOCAL_CATEGORY_INDEX while no category ID has been stored.
        return getPreferences(aContext).getLong(lKey, GroupDefs.LOCAL_CATEGORY_INDEX);
    }

    /**
     * Setting target account category ID.
     *
     * @param aContext the context
     * @param aCategoryID target account category ID.
     * @return True if setting value successfully. Otherwise, false.
     */
    public boolean setTargetAccountCategoryID(Context aContext, Long aCategoryID) {
        String lKey = "account_category_id_key";
        // putLong takes a primitive, so a null aCategoryID throws during unboxing before anything
        // is committed.
        return getPreferences(aContext).edit().putLong(lKey, aCategoryID).commit();
    }
    
    /**
     * Getting cardholder category ID.
     *
     * @param aContext the context
     * @return cardholder category ID.
     */
    public String getCardholderCategoryID(Context aContext) {
        String lKey = "cardholder_category_id_key";
        // The category ID is kept as a string. Its default is the text "201", not an int.
        return getPreferences(aContext).getString(lKey, String.valueOf(201));
    }

    /**
     * Setting cardholder category ID.
     *
     * @param aContext the context
     * @param aCategoryID cardholder category ID.
     * @return True if setting value successfully. Otherwise, false.
     */
    public boolean setCardholderCategoryID(Context aContext, String aCategoryID) {
        String lKey = "cardholder_category_id_key";
        // Stored as text, so getCardholderCategoryID returns exactly the string given here.
        return getPreferences(aContext).edit().putString(lKey, aCategoryID).commit();
    }

    /**
     * Getting target account name.
     *
     * @param aContext the context
     * @return target account name
     */
    public String getTargetAccountName(Context aContext) {
        String lKey = "account_mail_key";
        return getPreferences(aContext).getString(lKey, "");
    }

    /**
     * Setting target account name.
     *
     * @param aContext the context
     * @param aAccount target account name.
     * @return True if setting value successfully. Otherwise, false.
     */
    public boolean setTargetAccountName(Context aContext, String aAccount) {
        String lKey = "account_mail_key";
        return getPreferences(aContext).edit().putString(lKey, aAccount).commit();
    }

    /**
     * Getting value of HintSkipKey.
     *
     * @param aContext the context
     * @return the hint skip value
     */
    public int getHintSkipValue(Context aContext) {
        String lKey = "dock_hint_skip_key";
        // This is 0 until a skip value has been stored.
        return getPreferences(aContext).getInt(lKey, 0);
    }

    /**
     * Setting value of HintSkipKey.
     *
     * @param aContext the context
     * @param aIsSkip the hint skip value
     * @return True if setting value successfully. Otherwise, false.
     */
    public boolean setHintSkipValue(Context aContext, int aIsSkip) {
        String lKey = "dock_hint_skip_key";
        return getPreferences(aContext).edit().putInt(lKey, aIsSkip).commit();
    }

    /**
     * Getting export language type.
     *
     * @param aContext the context
     * @return export language type
     */
    public int getExportLang(Context aContext) {
        String lKey = "export_language_key";
        // The export language defaults to 0.
        return getPreferences(aContext).getInt(lKey, 0);
    }

    /**
     * Setting export language type.
     *
     * @param aContext the context
     * @param aExportLang export language type.
     * @return True if setting value successfully. Otherwise, false.
     */
    public boolean setExportLang(Context aContext, int aExportLang) {
        String lKey = "export_language_key";
        return getPreferences(aContext).edit().putInt(lKey, aExportLang).commit();
    }

    // PhoneKit
    /**
     * Getting activation mode.
     *
     * @param aContext the context
     * @return activation mode
     */
    public int getActivationMode(Context aContext) {
        String lKey = "activation_mode_key";
        // The activation mode defaults to 0.
        return getPreferences(aContext).getInt(lKey, 0);
    }

    /**
     * Setting activation mode.
     *
     * @param aContext the context
     * @param aActivationMode activation mode.
     * @return True if setting value successfully. Otherwise, false.
     */
    public boolean setActivationMode(Context aContext, int aActivationMode) {
        String lKey = "activation_mode_key";
        return getPreferences(aContext).edit().putInt(lKey, aActivationMode).commit();
    }

    /**
     * Getting activation date.
     *
     * @param aContext the context
     * @return activation date
     */
    public String getActivationDate(Context aContext) {
        String lKey = "activation_date_key";
        return getPreferences(aContext).getString(lKey, "");
    }

    /**
     * Setting activation date.
     *
     * @param aContext the context
     * @param aDate activation date.
     * @return True if setting value successfully. Otherwise, false.
     */
    public boolean setActivationDate(Context aContext, String aDate) {
        String lKey = "activation_date_key";
        return getPreferences(aContext).edit().putString(lKey, aDate).commit();
    }

    /**
     * Getting activation code.
     *
     * @param aContext the context
     * @return activation code
     */
    public String getActivationCode(Context aContext) {
        String lKey = "activation_code_key";
        return getPreferences(aContext).getString(lKey, "");
    }

    /**
     * Setting activation code.
     *
     * @param aContext the context
     * @param aCode activation code.
     * @return True if setting value successfully. Otherwise, false.
     */
    public boolean setActivationCode(Context aContext, String aCode) {
        String lKey = "activation_code_key";
        return getPreferences(aContext).edit().putString(lKey, aCode).commit();
    }

    /**
     * Getting activation account.
     *
     * @param aContext the context
     * @return activation account
     */
    public String getActivationAccount(Context aContext) {
        String lKey = "activation_account_key";
        // This returns the literal "sampleaccount" while no activation account has been stored.
        return getPreferences(aContext).getString(lKey, "sampleaccount");
    }

    /**
     * Setting activation account.
     *
     * @param aContext the context
     * @param aAccount activation account.
     * @return True if setting value successfully. Otherwise, false.
     */
    public boolean setActivationAccount(Context aContext, String aAccount) {
        String lKey = "activation_account_key";
        return getPreferences(aContext).edit().putString(lKey, aAccount).commit();
    }

    // Sync method
    /**
     * Getting sync method.
     *
     * @param aContext the context
     * @return sync method
     */
    public int getSyncMethod(Context aContext) {
        String lKey = "sync_method_key";
        // The sync method defaults to 1 when nothing is stored.
        return getPreferences(aContext).getInt(lKey, 1);
    }

    /**
     * Setting sync method.
     *
     * @param aContext the context
     * @param aMethod sync method.
     * @return True if setting value successfully. Otherwise, false.
     */
    public boolean setSyncMethod(Context aContext, int aMethod) {
        String lKey = "sync_method_key";
        return getPreferences(aContext).edit().putInt(lKey, aMethod).commit();
    }

    // Cloud storage
    /**
     * Getting Dropbox cloud storage username.
     *
     * @param aContext the context
     * @return Dropbox cloud storage username
     */
    public String getUsernameDropbox(Context aContext) {
        String lKey = "cloud_storage_username_dropbox";
        // This is "" while no username has been stored.
        return getPreferences(aContext).getString(lKey, "");
    }

    /**
     * Setting Dropbox cloud storage username.
     *
     * @param aContext the context
     * @param aUsername Dropbox cloud storage username.
     * @return True if setting value successfully. Otherwise, false.
     */
    public boolean setUsernameDropbox(Context aContext, String aUsername) {
        String lKey = "cloud_storage_username_dropbox";
        return getPreferences(aContext).edit().putString(lKey, aUsername).commit();
    }

    /**
     * Getting Google Drive cloud storage username.
     * 
     * @param aContext the context
     * @return Google Drive cloud storage username
     */
    public String getUsernameGoogleDrive(Context aContext) {
        String lKey = "cloud_storage_username_google_drive";
        return getPreferences(aContext).getString(lKey, "");
    }

    /**
     * Setting Google Drive cloud storage username.
     * 
     * @param aContext the context
     * @param aUsername Google Drive cloud storage username.
     * @return True if setting value successfully. Otherwise, false.
     */
    public boolean setUsernameGoogleDrive(Context aContext, String aUsername) {
        String lKey = "cloud_storage_username_google_drive";
        return getPreferences(aContext).edit().putString(lKey, aUsername).commit();
    }

    /**
     * Getting Google Drive cloud storage account.
     * 
     * @param aContext the context
     * @return Google Drive cloud storage account
     */
    public String getAccountGoogleDrive(Context aContext) {
        String lKey = "cloud_storage_account_google_drive";
        return getPreferences(aContext).getString(lKey, "");
    }

    /**
     * Setting Google Drive cloud storage account.
     * 
     * @param aContext the context
     * @param aUsername Google Drive cloud storage account.
     * @return True if setting value successfully. Otherwise, false.
     */
    public boolean setAccountGoogleDrive(Context aContext, String aUsername) {
        String lKey = "cloud_storage_account_google_drive";
        return getPreferences(aContext).edit().putString(lKey, aUsername).commit();
    }

    /**
     * Getting Google Drive cloud storage token.
     * 
     * @param aContext the context
     * @return Google Drive cloud storage token
     */
    public String getTokenGoogleDrive(Context aContext) {
        String lKey = "cloud_storage_token_google_drive";
        return getPreferences(aContext).getString(lKey, "");
    }

    /**
     * Setting Google Drive cloud storage token.
     * 
     * @param aContext the context
     * @param aUsername Google Drive cloud storage token.
     * @return True if setting value successfully. Otherwise, false.
     */
    public boolean setTokenGoogleDrive(Context aContext, String aUsername) {
        String lKey = "cloud_storage_token_google_drive";
        return getPreferences(aContext).edit().putString(lKey, aUsername).commit();
    }

    /**
     * Getting Huawei DBank cloud storage username.
     *
     * @param aContext the context
     * @return Huawei DBank cloud storage username
     */
    public String getUsernameHuaweiDbank(Context aContext) {
        String lKey = "cloud_storage_username_huawei_dbank";
        return getPreferences(aContext).getString(lKey, "");
    }

    /**
     * Setting Huawei DBank cloud storage username.
     *
     * @param aContext the context
     * @param aUsername Huawei DBank cloud storage username.
     * @return True if setting value successfully. Otherwise, false.
     */
    public boolean setUsernameHuaweiDbank(Context aContext, String aUsername) {
        String lKey = "cloud_storage_username_huawei_dbank";
        return getPreferences(aContext).edit().putString(lKey, aUsername).commit();
    }

    /**
     * Getting OneDrive cloud storage username.
     *
     * @param aContext the context
     * @return OneDrive cloud storage username
     */
    public String getUsernameOneDrive(Context aContext) {
        String lKey = "cloud_storage_username_one_drive";
        return getPreferences(aContext).getString(lKey, "");
    }

    /**
     * Setting OneDrive cloud storage username.
     *
     * @param aContext the context
     * @param aUsername OneDrive cloud storage username.
     * @return True if setting value successfully. Otherwise, false.
     */
    public boolean setUsernameOneDrive(Context aContext, String aUsername) {
        String lKey = "cloud_storage_username_one_drive";
        return getPreferences(aContext).edit().putString(lKey, aUsername).commit();
    }

    /**
     * Getting OneDrive cloud storage account.
     *
     * @param aContext the context
     * @return OneDrive cloud storage account
     */
    public String getAccountOneDrive(Context aContext) {
        String lKey = "cloud_storage_account_one_drive";
        return getPreferences(aContext).getString(lKey, "");
    }

    /**
     * Setting OneDrive cloud storage account.
     *
     * @param aContext the context
     * @param aUsername OneDrive cloud storage account.
     * @return True if setting value successfully. Otherwise, false.
     */
    public boolean setAccountOneDrive(Context aContext, String aUsername) {
        String lKey = "cloud_storage_account_one_drive";
        return getPreferences(aContext).edit().putString(lKey, aUsername).commit();
    }

    /**
     * Getting OneDrive cloud storage token.
     *
     * @param aContext the context
     * @return OneDrive cloud storage token
     */
    public String getTokenOneDrive(Context aContext) {
        String lKey = "cloud_storage_token_one_drive";
        return getPreferences(aContext).getString(lKey, "");
    }

    /**
     * Setting OneDrive cloud storage token.
     *
     * @param aContext the context
     * @param aUsername OneDrive cloud storage token.
     * @return True if setting value successfully. Otherwise, false.
     */
    public boolean setTokenOneDrive(Context aContext, String aUsername) {
        String lKey = "cloud_storage_token_one_drive";
        return getPreferences(aContext).edit().putString(lKey, aUsername).commit();
    }

    public boolean isOfflineLogoutOneDrive(Context aContext){
        String lKey = "cloud_storage_offline_logout_one_drive";
        // This is false until setOfflineLogoutOneDrive stores true.
        return getPreferences(aContext).getBoolean(lKey, false);
    }

    public boolean setOfflineLogoutOneDrive(Context aContext, boolean aIsOffline){
        String lKey = "cloud_storage_offline_logout_one_drive";
        return getPreferences(aContext).edit().putBoolean(lKey, aIsOffline).commit();
    }
    
    /**
     * Gets the value of the guide key. <br>
     *
     * @param aContext the context
     * @return the value of the guide key.
     */
    public int getGuideValue(Context aContext) {
        String lKey = "first_guide_key";
        if (mPreferences == null) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
        }
        // This is 0 until a guide value has been stored.
        return mPreferences.getInt(lKey, 0);
    }

    public boolean setGuideValue(Context aContext, int aGuideValue) {
        String lKey = "first_guide_key";
        SharedPreferences lPreferences = mPreferences;
        if (lPreferences == null) {
            lPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
            mPreferences = lPreferences;
        }
        if (lPreferences != null) {
            SharedPreferences.Editor lEditor = lPreferences.edit();
            lEditor.putInt(lKey, aGuideValue);
            lEditor.commit();
        } else
            return false;
        return true;
    }

    public boolean getPhoneKitADValue(Context aContext) {
        String lKey = "main_setting_phonekit_ad_key";
        if (mPreferences == null) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
        }
        // This is true when nothing is stored.
        return mPreferences.getBoolean(lKey, true);
    }

    public boolean setPhoneKitADValue(Context aContext, boolean aIsPhoneKitAD) {
        String lKey = "main_setting_phonekit_ad_key";
        SharedPreferences lPreferences = mPreferences;
        if (lPreferences == null) {
            lPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
            mPreferences = lPreferences;
        }
        if (lPreferences != null) {
            SharedPreferences.Editor lEditor = lPreferences.edit();
            lEditor.putBoolean(lKey, aIsPhoneKitAD);
            lEditor.commit();
        } else
            return false;
        return true;
    }

    /****************************
     * if user use moto blur
     ****************************/
    public int getIsMotoBlur(Context aContext) {
        String lKey = "motorola_blur_key";
        if (mPreferences == null) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
        }
        // This is 2 when nothing is stored.
        return mPreferences.getInt(lKey, 2);
    }

    public boolean setIsMotoBlur(Context aContext, int aIsMotoBlur) {
        String lKey = "motorola_blur_key";
        SharedPreferences lPreferences = mPreferences;
        if (lPreferences == null) {
            lPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
            mPreferences = lPreferences;
        }
        if (lPreferences != null) {
            SharedPreferences.Editor lEditor = lPreferences.edit();
            lEditor.putInt(lKey, aIsMotoBlur);
            lEditor.commit();
        } else
            return false;
        return true;
    }

    /****************************
     * set time for checking
     ****************************/
    public long getCheckTime(Context aContext) {
        String lKey = "chunghwa_check_time";
        if (mPreferences == null) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
        }
        // This is 0 when no check time has been recorded.
        return mPreferences.getLong(lKey, (long) 0);
    }

    public boolean setCheckTime(Context aContext, long aTime) {
        String lKey = "chunghwa_check_time";
        SharedPreferences lPreferences = mPreferences;
        if (lPreferences == null) {
            lPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
            mPreferences = lPreferences;
        }
        if (lPreferences != null) {
            SharedPreferences.Editor lEditor = lPreferences.edit();
            lEditor.putLong(lKey, aTime);
            lEditor.commit();
        } else
            return false;
        return true;
    }

    /************************************
     * set time for double check checking
     ************************************/
    public long getDoubleCheckTime(Context aContext) {
        String lKey = "chunghwa_double_check_time";
        if (mPreferences == null) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
        }
        // This is 0 when no double-check time has been recorded.
        return mPreferences.getLong(lKey, (long) 0);
    }

    public boolean setDoubleCheckTime(Context aContext, long aDoubleTime) {
        String lKey = "chunghwa_double_check_time";
        SharedPreferences lPreferences = mPreferences;
        if (lPreferences == null) {
            lPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
            mPreferences = lPreferences;
        }
        if (lPreferences != null) {
            SharedPreferences.Editor lEditor = lPreferences.edit();
            lEditor.putLong(lKey, aDoubleTime);
            lEditor.commit();
        } else
            return false;
        return true;
    }

    /************************************
     * set cache times for check
     ************************************/
    public long getCacheTimes(Context aContext) {
        String lKey = "chunghwa_cache_times";
        if (mPreferences == null) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
        }
        // The cache count starts at 0 when nothing is stored.
        return mPreferences.getLong(lKey, (long) 0);
    }

    public boolean setCacheTimes(Context aContext, long aTimes) {
        String lKey = "chunghwa_cache_times";
        SharedPreferences lPreferences = mPreferences;
        if (lPreferences == null) {
            lPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
            mPreferences = lPreferences;
        }
        if (lPreferences != null) {
            SharedPreferences.Editor lEditor = lPreferences.edit();
            lEditor.putLong(lKey, aTimes);
            lEditor.commit();
        } else
            return false;
        return true;
    }

    /************************************
     * set if disable button
     ************************************/
    public boolean getDisableButton(Context aContext) {
        String lKey = "chunghwa_disable_button";
        if (mPreferences == null) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
        }
        // The button is enabled when nothing is stored.
        return mPreferences.getBoolean(lKey, false);
    }

    public boolean setDisableButton(Context aContext, Boolean aIsDisable) {
        String lKey = "chunghwa_disable_button";
        SharedPreferences lPreferences = mPreferences;
        if (lPreferences == null) {
            lPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
            mPreferences = lPreferences;
        }
        if (lPreferences != null) {
            SharedPreferences.Editor lEditor = lPreferences.edit();
            // putBoolean takes a primitive, so a null aIsDisable throws during unboxing before the
            // commit.
            lEditor.putBoolean(lKey, aIsDisable);
            lEditor.commit();
        } else
            return false;
        return true;
    }

    /*****************************
     * set import (open in) value
     *****************************/
    public boolean getImportValue(Context aContext) {
        String lKey = "openin";
        if (mPreferences == null) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
        }
        // The import flag is false when nothing is stored.
        return mPreferences.getBoolean(lKey, false);
    }

    public boolean setImportValue(Context aContext, boolean aIsImportValue) {
        String lKey = "openin";
        SharedPreferences lPreferences = mPreferences;
        if (lPreferences == null) {
            lPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
            mPreferences = lPreferences;
        }
        if (lPreferences != null) {
            SharedPreferences.Editor lEditor = lPreferences.edit();
            lEditor.putBoolean(lKey, aIsImportValue);
            lEditor.commit();
        } else
            return false;
        return true;
    }

    /*****************************
     * set in app purchase account.
     * The Wi-Fi MAC address is the default value.
     *****************************/
    public String getIAPAccount(Context aContext) {
        String lKey = "iap_account_key";
        if (mPreferences == null) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
        }
        // The MAC address lookup runs on every call, even when an account is already stored, and
        // its result is used only as the default. It is not stored, so until setIAPAccount is
        // called the result follows whatever PPLicenseChecker.getWifiMacAddress returns at that
        // moment.
        String macAd = PPLicenseChecker.getWifiMacAddress(aContext);
        return mPreferences.getString(lKey, macAd);
    }

    public boolean setIAPAccount(Context aContext, String Account) {
        String lKey = "iap_account_key";
        SharedPreferences lPreferences = mPreferences;
        if (lPreferences == null) {
            lPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
            mPreferences = lPreferences;
        }
        if (lPreferences != null) {
            SharedPreferences.Editor lEditor = lPreferences.edit();
            // After this, the stored account replaces the MAC address default in getIAPAccount.
            lEditor.putString(lKey, Account);
            lEditor.commit();
        } else
            return false;
        return true;
    }

    /*****************************
     * sync network type value.
     *****************************/
    public boolean getSyncNetworkTypeValue(Context aContext) {
        String lKey = "sync_network_type_key";
        if (mPreferences == null) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
        }
        // The network type flag is true when nothing is stored. Its key is read here only.
        return mPreferences.getBoolean(lKey, true);
    }

    /*****************************
     * auto sync account value.
     *****************************/
    public boolean getAutoSyncAccountValue(Context aContext) {
        String lKey = "auto_sync_account_key";
        if (mPreferences == null) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
        }
        // Auto sync is off when nothing is stored. Its key is read here only.
        return mPreferences.getBoolean(lKey, false);
    }

    /**
     * Gets the value of IsFirstOpenESignature.
     *
     * @param aContext the context
     * @return True if first open e signature. Otherwise, false.
     */
    public boolean getIsFirstOpenESignature(Context aContext) {
        String lKey = "is_first_open_e_signature";
        // This flag starts true and stays true until its setter stores false.
        return getPreferences(aContext).getBoolean(lKey, true);
    }

    /**
     * Sets the IsFirstOpenESignature.
     *
     * @param aContext the context
     * @param aIsFirstOpenESignature True if first open e signature. Otherwise, false.
     * @return True if setting value successfully. Otherwise, false.
     */
    public boolean setIsFirstOpenESignature(Context aContext, boolean aIsFirstOpenESignature) {
        String lKey = "is_first_open_e_signature";
        return getPreferences(aContext).edit().putBoolean(lKey, aIsFirstOpenESignature).commit();
    }

    /**
     * Gets the value of IsFirstOpenCategory.
     *
     * @param aContext the context
     * @return True if first open category. Otherwise, false.
     */
    public boolean getIsFirstOpenCategory(Context aContext) {
        String lKey = "is_first_open_category";
        return getPreferences(aContext).getBoolean(lKey, true);
    }

    /**
     * Sets the IsFirstOpenCategory.
     *
     * @param aContext the context
     * @param aIsFirstCategoryEditor True if first open category. Otherwise, false.
     * @return True if setting value successfully. Otherwise, false.
     */
    public boolean setIsFirstOpenCategory(Context aContext, boolean aIsFirstCategoryEditor) {
        String lKey = "is_first_open_category";
        return getPreferences(aContext).edit().putBoolean(lKey, aIsFirstCategoryEditor).commit();
    }

    /**
     * Gets the value of IsFirstLoginGmail.
     *
     * @param aContext the context
     * @return True if first login. Otherwise, false.
     */
    public boolean getIsFirstLoginGmail(Context aContext) {
        String lKey = "is_first_login_gmail";
        return getPreferences(aContext).getBoolean(lKey, true);
    }

    /**
     * Sets the IsFirstLoginGmail.
     *
     * @param aContext the context
     * @param aIsFirstLoginGmail True if first login. Otherwise, false.
     * @return True if setting value successfully. Otherwise, false.
     */
    public boolean setIsFirstLoginGmail(Context aContext, boolean aIsFirstLoginGmail) {
        String lKey = "is_first_login_gmail";
        return getPreferences(aContext).edit().putBoolean(lKey, aIsFirstLoginGmail).commit();
    }

    /**
     * Gets the value of IsFirstOpenCategoryEditor.
     *
     * @param aContext the context
     * @return True if first category editor. Otherwise, false.
     */
    public boolean getIsFirstOpenCategoryEditor(Context aContext) {
        String lKey = "is_first_open_category_editor";
        return getPreferences(aContext).getBoolean(lKey, true);
    }

    /**
     * Sets the IsFirstOpenCategoryEditor.
     *
     * @param aContext the context
     * @param aIsFirstCategoryEditor True if first category editor. Otherwise, false.
     * @return True if setting value successfully. Otherwise, false.
     */
    public boolean setIsFirstOpenCategoryEditor(Context aContext, boolean aIsFirstCategoryEditor) {
        String lKey = "is_first_open_category_editor";
        return getPreferences(aContext).edit().putBoolean(lKey, aIsFirstCategoryEditor).commit();
    }

    /**
     * Gets the value of IsFirstOpenSelecting.
     *
     * @param aContext the context
     * @return True if first open select list. Otherwise, false.
     */
    public boolean getIsFirstOpenSelecting(Context aContext) {
        String lKey = "is_first_open_selecting";
        return getPreferences(aContext).getBoolean(lKey, true);
    }

    /**
     * Sets the IsFirstOpenSelecting.
     *
     * @param aContext the context
     * @param aIsFirstCategoryEditor True if first open select list. Otherwise, false.
     * @return True if setting value successfully. Otherwise, false.
     */
    public boolean setIsFirstOpenSelecting(Context aContext, boolean aIsFirstCategoryEditor) {
        String lKey = "is_first_open_selecting";
        return getPreferences(aContext).edit().putBoolean(lKey, aIsFirstCategoryEditor).commit();
    }

    /**
     * Gets the value of IsFirstOpenCardEditor.
     *
     * @param aContext the context
     * @return True if first open card editor. Otherwise, false.
     */
    public boolean getIsFirstOpenCardEditor(Context aContext) {
        String lKey = "is_first_open_card_editor";
        return getPreferences(aContext).getBoolean(lKey, true);
    }

    /**
     * Sets the IsFirstOpenCardEditor.
     *
     * @param aContext the context
     * @param aIsFirstCategoryEditor True if first open card editor. Otherwise, false.
     * @return True if setting value successfully. Otherwise, false.
     */
    public boolean setIsFirstOpenCardEditor(Context aContext, boolean aIsFirstCategoryEditor) {
        String lKey = "is_first_open_card_editor";
        return getPreferences(aContext).edit().putBoolean(lKey, aIsFirstCategoryEditor).commit();
    }

    /**
     * Gets the value of IsFirstOpenCardEditorWithAddFrontImage.
     *
     * @param aContext the context
     * @return True if first add front image in card editor. Otherwise, false.
     */
    public boolean getIsFirstOpenCardEditorWithAddFrontImage(Context aContext) {
        String lKey = "is_first_open_card_editor_with_add_front_image";
        return getPreferences(aContext).getBoolean(lKey, true);
    }

    /**
     * Sets the IsFirstOpenCardEditorWithAddFrontImage.
     *
     * @param aContext the context
     * @param aIsFirstCategoryEditorWithAddFrontImage True if first add front image in card editor. Otherwise, false.
     * @return True if setting value successfully. Otherwise, false.
     */
    public boolean setIsFirstOpenCardEditorWithAddFrontImage(Context aContext,
            boolean aIsFirstCategoryEditorWithAddFrontImage) {
        String lKey = "is_first_open_card_editor_with_add_front_image";
        return getPreferences(aContext).edit()
                .putBoolean(lKey, aIsFirstCategoryEditorWithAddFrontImage).commit();
    }

    /**
     * Gets the value of IsFirstOpenCardEditorWithAddRearImage.
     *
     * @param aContext the context
     * @return True if first add rear image in card editor. Otherwise, false.
     */
    public boolean getIsFirstOpenCardEditorWithAddRearImage(Context aContext) {
        String lKey = "is_first_open_card_editor_with_add_rear_image";
        return getPreferences(aContext).getBoolean(lKey, true);
    }

    /**
     * Sets the IsFirstOpenCardEditorWithAddRearImage.
     *
     * @param aContext the context
     * @param aIsFirstCategoryEditorWithAddRearImage True if first add rear image in card editor. Otherwise, false.
     * @return True if setting value successfully. Otherwise, false.
     */
    public boolean setIsFirstOpenCardEditorWithAddRearImage(Context aContext,
            boolean aIsFirstCategoryEditorWithAddRearImage) {
        String lKey = "is_first_open_card_editor_with_add_rear_image";
        return getPreferences(aContext).edit()
                .putBoolean(lKey, aIsFirstCategoryEditorWithAddRearImage).commit();
    }

    /**
     * Gets the value of IsFirstOpenCardEditorWithTurnOverButton.
     *
     * @param aContext the context
     * @return True if first card editor turn over. Otherwise, false.
     */
    public boolean getIsFirstOpenCardEditorWithTurnOverButton(Context aContext) {
        String lKey = "is_first_open_card_editor_with_turnover_button";
        return getPreferences(aContext).getBoolean(lKey, true);
    }

    /**
     * Sets the IsFirstOpenCardEditorWithTurnOverButton.
     *
     * @param aContext the context
     * @param aIsFirstCategoryEditorWithTurnOverButton True if first card editor turn over. Otherwise, false.
     * @return True if setting value successfully. Otherwise, false.
     */
    public boolean setIsFirstOpenCardEditorWithTurnOverButton(Context aContext,
            boolean aIsFirstCategoryEditorWithTurnOverButton) {
        String lKey = "is_first_open_card_editor_with_turnover_button";
        return getPreferences(aContext).edit()
                .putBoolean(lKey, aIsFirstCategoryEditorWithTurnOverButton).commit();
    }

    /**
     * Gets the value of IsFirstOpenCardViewer.
     *
     * @param aContext the context
     * @return True if first open card viewer. Otherwise, false.
     */
    public boolean getIsFirstOpenCardViewer(Context aContext) {
        String lKey = "is_first_open_card_viewer";
        return getPreferences(aContext).getBoolean(lKey, true);
    }

    /**
     * Sets the IsFirstOpenCardViewer.
     *
     * @param aContext the context
     * @param aIsFirstCategoryEditorWithTurnOverButton True if first open card viewer. Otherwise, false.
     * @return True if setting value successfully. Otherwise, false.
     */
    public boolean setIsFirstOpenCardViewer(Context aContext, boolean aIsFirstCategoryEditorWithTurnOverButton) {
        String lKey = "is_first_open_card_viewer";
        return getPreferences(aContext).edit()
                .putBoolean(lKey, aIsFirstCategoryEditorWithTurnOverButton).commit();
    }

    /**
     * Gets the value of IsFirstOpenCardViewerWithTurnOverButton.
     *
     * @param aContext the context
     * @return True if first open card viewer with turn over. Otherwise, false.
     */
    public boolean getIsFirstOpenCardViewerWithTurnOverButton(Context aContext) {
        String lKey = "is_first_open_card_viewer_with_turnover_button";
        return getPreferences(aContext).getBoolean(lKey, true);
    }

    /**
     * Sets the IsFirstOpenCardViewerWithTurnOverButton.
     *
     * @param aContext the context
     * @param aIsFirstCategoryEditorWithTurnOverButton True if first open card viewer with turn over. Otherwise, false.
     * @return True if setting value successfully. Otherwise, false.
     */
    public boolean setIsFirstOpenCardViewerWithTurnOverButton(Context aContext,
            boolean aIsFirstCategoryEditorWithTurnOverButton) {
        String lKey = "is_first_open_card_viewer_with_turnover_button";
        return getPreferences(aContext).edit()
                .putBoolean(lKey, aIsFirstCategoryEditorWithTurnOverButton).commit();
    }

    /**
     * Gets the value of IsFirstOpenCardViewerWithLongClickItem.
     *
     * @param aContext the context
     * @return True if first open card viewer with long click item. Otherwise, false.
     */
    public boolean getIsFirstOpenCardViewerWithLongClickItem(Context aContext) {
        String lKey = "is_first_open_card_viewer_with_long_click_item";
        return getPreferences(aContext).getBoolean(lKey, true);
    }

    /**
     * Sets the IsFirstOpenCardViewerWithLongClickItem.
     *
     * @param aContext the context
     * @param aIsFirstCategoryEditorWithLongClickItem True if first open card viewer with long click item. Otherwise,
     *            false.
     * @return True if setting value successfully. Otherwise, false.
     */
    public boolean setIsFirstOpenCardViewerWithLongClickItem(Context aContext,
            boolean aIsFirstCategoryEditorWithLongClickItem) {
        String lKey = "is_first_open_card_viewer_with_long_click_item";
        return getPreferences(aContext).edit()
                .putBoolean(lKey, aIsFirstCategoryEditorWithLongClickItem).commit();
    }

    /**
     * Gets the value of IsFirstOpenCardHolder.
     *
     * @param aContext the context
     * @return True if first open card holder. Otherwise, false.
     */
    public boolean getIsFirstOpenCardHolder(Context aContext) {
        String lKey = "is_first_open_card_holder";
        return getPreferences(aContext).getBoolean(lKey, true);
    }

    /**
     * Sets the IsFirstOpenCardHolder.
     *
     * @param aContext the context
     * @param aIsFirstOpenCardHolder True if first open card holder. Otherwise, false.
     * @return True if setting value successfully. Otherwise, false.
     */
    public boolean setIsFirstOpenCardHolder(Context aContext, boolean aIsFirstOpenCardHolder) {
        String lKey = "is_first_open_card_holder";
        return getPreferences(aContext).edit().putBoolean(lKey, aIsFirstOpenCardHolder).commit();
    }

    /**
     * Gets the value of IsFirstOpenCardHolderHaveData.
     *
     * @param aContext the context
     * @return True if first open card holder with the db has data. Otherwise, false.
     */
    public boolean getIsFirstOpenCardHolderHaveData(Context aContext) {
        String lKey = "is_first_open_card_holder_have_data";
        return getPreferences(aContext).getBoolean(lKey, true);
    }

    /**
     * Sets the IsFirstOpenCardHolderHaveData.
     *
     * @param aContext the context
     * @param aIsFirstOpenCardHolder True if first open card holder with the db has data. Otherwise, false.
     * @return True if setting value successfully. Otherwise, false.
     */
    public boolean setIsFirstOpenCardHolderHaveData(Context aContext, boolean aIsFirstOpenCardHolder) {
        String lKey = "is_first_open_card_holder_have_data";
        return getPreferences(aContext).edit().putBoolean(lKey, aIsFirstOpenCardHolder).commit();
    }

    /**
     * Gets the value of IsFirstOpenFavoritesHolder.
     *
     * @param aContext the context
     * @return True if first open favorites holder. Otherwise, false.
     */
    public boolean getIsFirstOpenFavoritesHolder(Context aContext) {
        String lKey = "is_first_open_favorites_holder";
        return getPreferences(aContext).getBoolean(lKey, true);
    }

    /**
     * Sets the IsFirstOpenFavoritesHolder.
     *
     * @param aContext the context
     * @param aIsFirstOpenFavoritesHolder True if first open favorites holder. Otherwise, false.
     * @return True if setting value successfully. Otherwise, false.
     */
    public boolean setIsFirstOpenFavoritesHolder(Context aContext, boolean aIsFirstOpenFavoritesHolder) {
        String lKey = "is_first_open_favorites_holder";
        return getPreferences(aContext).edit().putBoolean(lKey, aIsFirstOpenFavoritesHolder).commit();
    }

    /**
     * Gets the value of IsFirstOpenCamera.
     *
     * @param aContext the context
     * @return True if first open camera. Otherwise, false.
     */
    public boolean getIsFirstOpenCamera(Context aContext) {
        String lKey = "is_first_open_camera";
        return getPreferences(aContext).getBoolean(lKey, true);
    }

    /**
     * Sets the IsFirstOpenCamera.
     *
     * @param aContext the context
     * @param aIsFirstOpenCamera True if first open camera. Otherwise, false.
     * @return True if setting value successfully. Otherwise, false.
     */
    public boolean setIsFirstOpenCamera(Context aContext, boolean aIsFirstOpenCamera) {
        String lKey = "is_first_open_camera";
        return getPreferences(aContext).edit().putBoolean(lKey, aIsFirstOpenCamera).commit();
    }

    /**
     * Gets the value of IsFirstOpenCameraWithSlidingGesture.
     *
     * @param aContext the context
     * @return True if first open sliding gesture. Otherwise, false.
     */
    public boolean getIsFirstOpenCameraWithSlidingGesture(Context aContext) {
        String lKey = "is_first_open_camera_with_sliding_gesture";
        // The other first-open flags default to true, but this one defaults to false, so it stays
        // off until it is explicitly set.
        return getPreferences(aContext).getBoolean(lKey, false);
    }

    /**
     * Sets the IsFirstOpenCameraWithSlidingGesture.
     *
     * @param aContext the context
     * @param aIsFirstOpenCameraWithSlidingGesture True if first open sliding gesture. Otherwise, false.
     * @return True if setting value successfully. Otherwise, false.
     */
    public boolean setIsFirstOpenCameraWithSlidingGesture(Context aContext,
            boolean aIsFirstOpenCameraWithSlidingGesture) {
        String lKey = "is_first_open_camera_with_sliding_gesture";
        return getPreferences(aContext).edit().putBoolean(lKey, aIsFirstOpenCameraWithSlidingGesture)
                .commit();
    }

    /**
     * Gets the value of IsFirstOpenCameraBase.
     *
     * @param aContext the context
     * @return True if first open camera base. Otherwise, false.
     */
    public boolean getIsFirstOpenCameraBase(Context aContext) {
        String lKey = "is_first_open_camera_base";
        return getPreferences(aContext).getBoolean(lKey, true);
    }

    /**
     * Sets the IsFirstOpenCameraBase.
     *
     * @param aContext the context
     * @param aIsFirstOpenCameraBase True if first open camera base. Otherwise, false.
     * @return True if setting value successfully. Otherwise, false.
     */
    public boolean setIsFirstOpenCameraBase(Context aContext, boolean aIsFirstOpenCameraBase) {
        String lKey = "is_first_open_camera_base";
        return getPreferences(aContext).edit().putBoolean(lKey, aIsFirstOpenCameraBase).commit();
    }

    /**
     * Gets the value of PromotionShowing.
     *
     * @param aContext the context
     * @return True if promotion can show. Otherwise, false.
     */
    public boolean getPromotionShowing(Context aContext) {
        String lKey = "operating_promotion_ad_key";
        // Promotions may show while nothing is stored.
        return getPreferences(aContext).getBoolean(lKey, true);
    }

    /**
     * Sets the PromotionShowing.
     *
     * @param aContext the context
     * @param aIsPromotionShowing True if promotion can show. Otherwise, false.
     * @return True if setting value successfully. Otherwise, false.
     */
    public boolean setPromotionShowing(Context aContext, boolean aIsPromotionShowing) {
        String lKey = "operating_promotion_ad_key";
        return getPreferences(aContext).edit().putBoolean(lKey, aIsPromotionShowing).commit();
    }

    /**
     * Getting license check time
     *
     * @param aContext the context
     * @return license check time.
     */
    public long getLicenseCheckTime(Context aContext) {
        String lKey = "license_check_time";
        if (mPreferences == null) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
        }
        // This is 0 when no license check time has been recorded.
        return mPreferences.getLong(lKey, (long) 0);
    }

    /**
     * Setting license check time
     *
     * @param aContext the context
     * @param aTime license check time.
     * @return True if setting value successfully. Otherwise, false.
     */
    public boolean setLicenseCheckTime(Context aContext, long aTime) {
        String lKey = "license_check_time";
        SharedPreferences lPreferences = mPreferences;
        if (lPreferences == null) {
            lPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
            mPreferences = lPreferences;
        }
        if (lPreferences != null) {
            SharedPreferences.Editor lEditor = lPreferences.edit();
            lEditor.putLong(lKey, aTime);
            lEditor.commit();
        } else
            return false;
        // This returns true whether or not the commit succeeded.
        return true;
    }

    /**
     * Getting state of sort category
     *
     * @param aContext the context
     * @return true if category has been sorted
     */
    public boolean getHasSortCategory(Context aContext) {
        String lKey = "sort_category_key";
        // This is false until setHasSortCategory stores true.
        return getPreferences(aContext).getBoolean(lKey, false);
    }

    /**
     * Setting state of sort category
     *
     * @param aContext the context
     * @param aHasSortCategory state
     * @return True if setting value successfully. Otherwise, false.
     */
    public boolean setHasSortCategory(Context aContext, boolean aHasSortCategory) {
        String lKey = "sort_category_key";
        return getPreferences(aContext).edit().putBoolean(lKey, aHasSortCategory).commit();
    }

    /**
     * Getting state of has license key
     *
     * @param aContext the context
     * @return true if has license key
     */
    public boolean hasLicenseKey(Context aContext) {
        String lKey = "has_license_check_key";
        // This is false until setLicenseKey stores true.
        return getPreferences(aContext).getBoolean(lKey, false);
    }

    /**
     * Setting state of has license key
     *
     * @param aContext the context
     * @param aHasLicenseKey state
     * @return True if setting value successfully. Otherwise, false.
     */
    public boolean setLicenseKey(Context aContext, boolean aHasLicenseKey) {
        String lKey = "has_license_check_key";
        return getPreferences(aContext).edit().putBoolean(lKey, aHasLicenseKey).commit();
    }

    /**
     * Getting nearby contacts distance unit (KM or miles)
     *
     * @param aContext the context
     * @return distance unit<br>
     *         The default value is 1.
     */
    public int getNearbyContactsDistanceUnit(Context aContext) {
        String lKey = "nearby_contacts_distance_unit";
        // The distance unit defaults to 1.
        return getPreferences(aContext).getInt(lKey, 1);
    }

    /**
     * Setting nearby contacts distance unit (KM or miles)
     *
     * @param aContext the context
     * @param aDistanceUnit distance unit<br>
     * @return True if setting value successfully. Otherwise, false.
     */
    public boolean setNearbyContactsDistanceUnit(Context aContext, int aDistanceUnit) {
        String lKey = "nearby_contacts_distance_unit";
        return getPreferences(aContext).edit().putInt(lKey, aDistanceUnit).commit();
    }

    /**
     * Getting last backup notified date
     *
     * @param aContext the context
     * @return last notified date
     */
    public String getLastBackupNotifyDate(Context aContext) {
        String lKey = "last_backup_notify_date_key";
        // This is "" while no notify date has been stored. setLastBackupNotifyDate writes the same
        // key.
        return getPreferences(aContext).getString(lKey, "");
    }


    /**
     * Getting backup file format
     *
     * @param aContext the context
     * @return backup file format
     */
    public int getBackupFormat(Context aContext) {
        // This uses the same key text as setBackupFormat. It reads 0 when no format has been
        // stored.
        String lKey = "bakcup_format_key";
        return getPreferences(aContext).getInt(lKey, 0);
    }

    /**
     * Gets the value of IsFirstOpenNotify.
     *
     * @param aContext the context
     * @return True if first open notify. Otherwise, false.
     */
    public boolean getIsFirstOpenNotify(Context aContext) {
        String lKey = "is_first_open_notify";
        // This is true until setIsFirstOpenNotify stores false.
        return getPreferences(aContext).getBoolean(lKey, true);
    }

    /**
     * Sets the IsFirstOpenNotify.
     *
     * @param aContext the context
     * @param aIsFirstNotifyEditor True if first open notify. Otherwise, false.
     * @return True if setting value successfully. Otherwise, false.
     */
    public boolean setIsFirstOpenNotify(Context aContext, boolean aIsFirstNotifyEditor) {
        String lKey = "is_first_open_notify";
        return getPreferences(aContext).edit().putBoolean(lKey, aIsFirstNotifyEditor).commit();
    }

    /**
     * Gets the value of whether show upgrade google dialog.
     *
     * @param aContext the context
     * @return True if the dialog should be shown. Otherwise, false.
     */
    public boolean getUpgradeGoogleDialog(Context aContext) {
        String lKey = "upgrade_google_dialog_key";
        // The upgrade dialog flag is true when nothing is stored.
        return getPreferences(aContext).getBoolean(lKey, true);
    }

    /**
     * Sets the whether show upgrade google dialog.
     *
     * @param aContext the context
     * @param aIsShow True if the dialog should be shown. Otherwise, false.
     * @return True if setting value successfully. Otherwise, false.
     */
    public boolean setUpgradeGoogleDialog(Context aContext, boolean aIsShow) {
        String lKey = "upgrade_google_dialog_key";
        return getPreferences(aContext).edit().putBoolean(lKey, aIsShow).commit();
    }


    /**
     * Gets the value of google api version.
     *
     * @param aContext the context
     * @return google api version
     */
    public int getUpgradeGoogleVersion(Context aContext) {
        String lKey = "upgrade_google_api_key";
        // This is 0 when no version has been stored.
        return getPreferences(aContext).getInt(lKey, 0);
    }

    /**
     * Sets the google api version. 
     *
     * @param aContext the context
     * @param aVersion google version
     * @return True if setting value successfully. Otherwise, false.
     */
    public boolean setUpgradeGoogleVersion(Context aContext, int aVersion) {
        String lKey = "upgrade_google_api_key";
        return getPreferences(aContext).edit().putInt(lKey, aVersion).commit();
    }

    /**
     * Gets the value of is google drive or google account.
     *
     * @param aContext the context
     * @return True if google drive, false is google account.
     */
    public boolean getIsGoogleDrive(Context aContext) {
        String lKey = "is_google_drive";
        // This defaults to true.
        return getPreferences(aContext).getBoolean(lKey, true);
    }

    /**
     * Sets the is google drive or google account.
     *
     * @param aContext the context
     * @param aIsGoogleDrive is google drive or google account
     * @return True if setting value successfully. Otherwise, false.
     */
    public boolean setIsGoogleDrive(Context aContext, boolean aIsGoogleDrive) {
        String lKey = "is_google_drive";
        return getPreferences(aContext).edit().putBoolean(lKey, aIsGoogleDrive).commit();
    }
    
    /**
     * Gets the fixed bug version.
     *
     * @param aContext the context
     * @return version
     */
    public int getFixedBug(Context aContext) {
        String lKey = "fixed_bug_key";
        // This is 0 until a version has been stored.
        return getPreferences(aContext).getInt(lKey, 0);
    }

    /**
     * Sets the fixed bug version.
     *
     * @param aContext the context
     * @param aVersion version
     * @return True if setting value successfully. Otherwise, false.
     */
    public boolean setFixedBug(Context aContext, int aVersion) {
        String lKey = "fixed_bug_key";
        return getPreferences(aContext).edit().putInt(lKey, aVersion).commit();
    }
    
    /**
     * Gets whether there is a new notify.
     *
     * @param aContext the context
     * @return True if there is a new notify. Otherwise, false.
     */
    public boolean getHasNewNotify(Context aContext) {
        String lKey = "is_new_notify";
        // This is false until setNewNotify stores true.
        return getPreferences(aContext).getBoolean(lKey, false);
    }

    /**
     * Sets whether there is a new notify.
     *
     * @param aContext the context
     * @param aIsNewNotify True if there is a new notify. Otherwise, false.
     * @return True if setting value successfully. Otherwise, false.
     */
    public boolean setNewNotify(Context aContext, boolean aIsNewNotify) {
        String lKey = "is_new_notify";
        return getPreferences(aContext).edit().putBoolean(lKey, aIsNewNotify).commit();
    }

    /**
     * Getting promotion ad date
     *
     * @param aContext the context
     * @return promotion ad date
     */
    public String getPromotionAdDate(Context aContext) {
        String lKey = "promotion_ad_date_key";
        // This fixed eight-digit string is returned while no promotion ad date has been stored. It
        // is never written back.
        return getPreferences(aContext).getString(lKey, "19700101");
    }

}
