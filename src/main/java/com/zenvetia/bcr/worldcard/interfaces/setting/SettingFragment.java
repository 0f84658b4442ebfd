/*
 * Builds the app's settings screen from an XML preference resource, shows each stored choice as a
 * row summary, and opens a single-choice dialog fragment when a list-style row is tapped. onCreate
 * fills static Preference fields; the nested static dialog fragments later read and write
 * AppPreferenceManager and change those same fields' summaries and enabled state, so onCreate must
 * have run before any dialog handles a click. When a name order, index mode or sort field really
 * changes, the dialog sends a broadcast carrying a setting_update flag. Check-box rows write their
 * new state straight back on click, and an about dialog offers rating, more-apps and share buttons
 * plus a three-tap reset gesture.
 */
package com.zenvetia.bcr.worldcard.interfaces.setting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvetia.bcr.worldcard.activities.MainActivity;
import com.zenvetia.bcr.worldcard.activities.WebActivity;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.VersionManager;
import com.zenvetia.bcr.worldcard.outlook365.R;
import com.zenvetia.bcr.worldcard.utilities.DateTimeUtil;
import com.zenvetia.ppbasicsupport.NetworkUtil;
import com.zenvetia.ppbasicsupport.PPLog;
import com.zenvetia.ppbasicsupport.PrivacyPolicyActivity;

public class SettingFragment extends PreferenceFragment {

    /**
     * These static fields let the static nested dialog fragments, which hold no reference to this
     * fragment, update row summaries and enabled flags; being static, they keep pointing at the
     * last screen's preference objects until onCreate assigns them again.
     */
    private static Preference mWesternNameOrderPreference;
    private static Preference mEasternNameOrderPreference;
    private static Preference mSortFieldPreference;
    private static Preference mIndexPreference;
    private static Preference mExportLangPreference;
    private static Preference mExportAccountPreference;
    private static CheckBoxPreference mPhoneCountryCodePreference;

    /**
     * Builds the index-mode labels in display order: position 0 english, 1 zhuyin, 2 stroke, 3
     * hanpin, 4 japanese, 5 korean, 6 thai, 7 sweden. transIndex2Order and transOrder2Index both
     * assume exactly this order, so adding or moving a label means changing both mappings and the
     * checked item shown by IndexFragment.
     */
    private static String[] getItemLabels(Context aContext) {
        String[] arrItemLabels = {
            aContext.getResources().getString(R.string.Menu_index_mode_english_summary),
            aContext.getResources().getString(R.string.Menu_index_mode_zhuyin_summary),
            aContext.getResources().getString(R.string.Menu_index_mode_stroke_summary),
            aContext.getResources().getString(R.string.Menu_index_mode_hanpin_summary),
            aContext.getResources().getString(R.string.Menu_setting_index_mode_japanese_summary),
            aContext.getResources().getString(R.string.Menu_setting_index_mode_korean_summary),
            aContext.getResources().getString(R.string.Menu_index_mode_thai_summary),
            aContext.getResources().getString(R.string.Menu_index_mode_sweden_summary)
        };
        return arrItemLabels;
    }

    @Override
    public void onCreate(Bundle aSaveInstanceState) {
        super.onCreate(aSaveInstanceState);
        // The XML must be loaded before any findPreference call below; a lookup returns null when
        // its key is absent from that resource, which is what the null checks around each block
        // guard against.
        addPreferencesFromResource(R.xml.settings);

        mWesternNameOrderPreference = findPreference("operating_index_name_key");
        if (mWesternNameOrderPreference != null) {
            // Stored order 0 shows the west summary and any other value shows the east summary;
            // NameOrderFragment applies the same rule after the user picks a new order.
            if (AppPreferenceManager.getInstance().getWesternNameOrder(getActivity()) == 0)
                mWesternNameOrderPreference.setSummary(R.string.Menu_contact_name_order_west_summary);
            else
                mWesternNameOrderPreference.setSummary(R.string.Menu_contact_name_order_east_summary);

            // The listener only opens the dialog; the summary is changed later by the dialog's own
            // click handler through the static field.
            mWesternNameOrderPreference.setOnPreferenceClickListener(new OrderWestNameOnPreferenceClickListener());
        }

        mEasternNameOrderPreference = findPreference("operating_index_east_name_key");
        if (mEasternNameOrderPreference != null) {
            // Same rule as the western row, but for the eastern setting: 0 gives the west summary,
            // anything else the east summary.
            if (AppPreferenceManager.getInstance().getEasternNameOrder(getActivity()) == 0)
                mEasternNameOrderPreference.setSummary(R.string.Menu_contact_name_order_west_summary);
            else
                mEasternNameOrderPreference.setSummary(R.string.Menu_contact_name_order_east_summary);

            mEasternNameOrderPreference.setOnPreferenceClickListener(new OrderEastNameOnPreferenceClickListener());
        }

        mSortFieldPreference = findPreference("operating_sortby_key");
        if (mSortFieldPreference != null) {
            // Stored sort codes are 0 name, 1 company, 4 create time and 5 modify time; codes 2
            // and 3 are not used for storage, and any code outside these four matches no case and
            // leaves the row summary as it was.
            final int sortField = AppPreferenceManager.getInstance().getSortField(getActivity());
            switch (sortField) {
                case 0:
                    mSortFieldPreference.setSummary(R.string.Menu_sort_field_name);
                    break;
                case 1:
                    mSortFieldPreference.setSummary(R.string.Menu_sort_field_company);
                    break;
                case 4:
                    mSortFieldPreference.setSummary(R.string.Menu_sort_field_create_time);
                    break;
                case 5:
                    mSortFieldPreference.setSummary(R.string.Menu_sort_field_modify_time);
                    break;
            }

            mSortFieldPreference.setOnPreferenceClickListener(new SortFieldOnPreferenceClickListener());
        }

        mIndexPreference = findPreference("operating_index_key");
        if (mIndexPreference != null) {
            // App version 0 takes the index row out of the contact_display_key group and attaches
            // no click listener; every other version shows the current mode and lets the user
            // change it.
            final int appVersion = VersionManager.getAppVersion(getActivity());
            switch (appVersion) {
                case 0:
                    // remove index preference
                    PreferenceGroup pg = (PreferenceGroup) getPreferenceScreen().findPreference("contact_display_key");
                    pg.removePreference(mIndexPreference);
                    break;
                default:
                    // Mode codes map to summaries as 0 hanpin, 1 zhuyin, 2 stroke, 3 japanese, 4
                    // korean, 6 thai, 7 sweden, while 5 and every unlisted code fall to english.
                    // IndexFragment repeats this exact table in its click handler, so the two must
                    // be changed together.
                    final int indexMode = AppPreferenceManager.getInstance().getIndexMode(getActivity(), appVersion);
                    switch (indexMode) {
                        case 0:
                            mIndexPreference.setSummary(R.string.Menu_index_mode_hanpin_summary);
                            break;
                        case 1:
                            mIndexPreference.setSummary(R.string.Menu_index_mode_zhuyin_summary);
                            break;
                        case 2:
                            mIndexPreference.setSummary(R.string.Menu_index_mode_stroke_summary);
                            break;
                        case 3:
                            mIndexPreference.setSummary(R.string.Menu_setting_index_mode_japanese_summary);
                            break;
                        case 4:
                            mIndexPreference.setSummary(R.string.Menu_setting_index_mode_korean_summary);
                            break;
                        case 6:
                            mIndexPreference.setSummary(R.string.Menu_index_mode_thai_summary);
                            break;
                        case 7:
                            mIndexPreference.setSummary(R.string.Menu_index_mode_sweden_summary);
                            break;
                        default:
                            mIndexPreference.setSummary(R.string.Menu_index_mode_english_summary);
                            break;
                    }

                    mIndexPreference.setOnPreferenceClickListener(new IndexOnPreferenceClickListener());
                    break;
            }
        }
        // sorting by time has no index
        final int sortField = AppPreferenceManager.getInstance().getSortField(getActivity());
        switch (sortField) {
            case 4:
            case 5:
                mIndexPreference.setEnabled(false);
                break;
        }

        // preference: export chinese as
        mExportLangPreference = findPreference("export_chinese_as_key");
        if (mExportLangPreference != null) {
            // As with the index row, app version 0 removes the export-language row from
            // contact_display_key; other versions map codes 0, 1 and 2 to the both, gb and big5
            // summaries and leave the summary alone for other codes.
            final int appVersion = VersionManager.getAppVersion(getActivity());
            switch (appVersion) {
                case 0:
                        // remove
                        PreferenceGroup pg = (PreferenceGroup) getPreferenceScreen().findPreference("contact_display_key");
                        pg.removePreference(mExportLangPreference);
                    break;
                default:
                    final int exportLang = AppPreferenceManager.getInstance().getExportLang(getActivity());
                    switch (exportLang) {
                        case 0:
                            mExportLangPreference.setSummary(R.string.Menu_translate_lang_both_summary);
                            break;
                        case 1:
                            mExportLangPreference.setSummary(R.string.Menu_translate_lang_gb_summary);
                            break;
                        case 2:
                            mExportLangPreference.setSummary(R.string.Menu_translate_lang_big5_summary);
                            break;
                    }
                    // The dialog opened here writes the stored code and resets this summary using
                    // the same three-way table.
                    mExportLangPreference.setOnPreferenceClickListener(new ExportLangOnPreferenceClickListener());
                    break;
            }
        }

        // preference: auto phone number format
        CheckBoxPreference phoneFormatPreference = (CheckBoxPreference) findPreference("phone_format_key");
        if (phoneFormatPreference != null) {
            // The listener writes the new state and, when formatting is switched off, also turns
            // the country-code option off; setChecked here only mirrors what is already stored.
            phoneFormatPreference.setOnPreferenceClickListener(new PhoneNumberFormatOnPreferenceClickListener());
            phoneFormatPreference.setChecked(AppPreferenceManager.getAutoPhoneFormatValue(getActivity()));
        }

        // preference: add phone country code setting
        mPhoneCountryCodePreference = (CheckBoxPreference) findPreference("phone_country_code_key");
        if (mPhoneCountryCodePreference != null) {
            mPhoneCountryCodePreference.setOnPreferenceClickListener(new PhoneCountryCodeOnPreferenceClickListener());
            mPhoneCountryCodePreference.setChecked(AppPreferenceManager.getAutoPhoneCountryCodeValue(getActivity()));
            // The country-code box is enabled only while automatic phone formatting is on, so the
            // dependency holds on first display as well as after every click on the format box.
            mPhoneCountryCodePreference.setEnabled(AppPreferenceManager.getAutoPhoneFormatValue(getActivity()));
        }

        // preference: first character to upper case
        CheckBoxPreference firstCharUpperCasePreference = (CheckBoxPreference) findPreference("first_char_to_upper_case_key");
        if (firstCharUpperCasePreference != null) {
            firstCharUpperCasePreference.setOnPreferenceClickListener(new FirstCharUpperCaseOnPreferenceClickListener());
            // The box shows the stored value; its listener writes the toggled state back.
            firstCharUpperCasePreference.setChecked(AppPreferenceManager.getFirstCharUpperCaseValue(getActivity()));
        }

        // preference: privacy policy
        Preference privacyPolicyPreference = findPreference("setting_privacy_policy_key");
        if (privacyPolicyPreference != null) {
            privacyPolicyPreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Offline taps only show a toast and launch nothing; PrivacyPolicyActivity
                    // starts only when NetworkUtil reports a connection.
                    if (!NetworkUtil.isConnected(getActivity())) {
                        Toast.makeText(getActivity(), com.zenvetia.license.sdk.R.string.Net_network_error_unavailable, Toast.LENGTH_LONG).show();
                        return false;
                    }

                    Intent intent = new Intent(getActivity(), PrivacyPolicyActivity.class);
                    getActivity().startActivity(intent);
                    return false;
                }
            });
        }

        // Looked up once here and used below only to take the help row off the screen; when this
        // group is absent the help row stays visible and tappable.
        PreferenceGroup otherSettingsPg = (PreferenceGroup) findPreference("other_settings_key");

        // preference: app help
        Preference helpPreference = findPreference("app_help_key");
        if (helpPreference != null) {
            helpPreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference arg0) {
                    // Same network guard as the privacy row: no connection means a toast and no
                    // activity.
                    if (!NetworkUtil.isConnected(getActivity())) {
                        Toast.makeText(getActivity(), com.zenvetia.license.sdk.R.string.Net_network_error_unavailable, Toast.LENGTH_LONG).show();
                        return false;
                    }
                    Intent intent = new Intent(getActivity(), WebActivity.class);
                    // WebActivity receives the USE_TYPE extra set to 1 to decide what it loads.
                    intent.putExtra("USE_TYPE", 1);
                    getActivity().startActivity(intent);
                    return false;
                }
            });
            // The listener is attached first, but the row is then removed from other_settings_key
            // whenever that group exists, so the help row is only shown when that group is
            // missing.
            if (otherSettingsPg != null)
                otherSettingsPg.removePreference(helpPreference);
        }

        // preference: about
        Preference aboutPreference = findPreference("app_about_key");
        if (aboutPreference != null) {
            aboutPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // A new dialog instance is created on every tap, and its show override resets
                    // the tap counter before the dialog appears.
                    AboutPlayFragment about = new AboutPlayFragment();
                    about.show(getFragmentManager(), "play");
                    return false;
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The list comes from PreferenceFragment's own layout; only its padding and row divider
        // are restyled, and a null view is passed back unchanged.
        View cv = super.onCreateView(inflater, container, savedInstanceState);
        if (cv != null) {
            // Opaque ARGB colour (alpha 0xFF) used as the divider between rows; setDividerHeight
            // takes pixels, so the line is one pixel thick.
            final int backgroundColor = 0xFF9CBFF3;
            ListView lv = (ListView) cv.findViewById(android.R.id.list);
            // Zero padding lets rows and dividers run to the list's edges.
            lv.setPadding(0, 0, 0, 0);
            lv.setDivider(new ColorDrawable(backgroundColor));
            lv.setDividerHeight(1);
        }
        return cv;
    }

    @Override
    public void onResume() {
        // Nothing is refreshed here; summaries are set in onCreate and afterwards only by the
        // dialog click handlers.
        super.onResume();
    }

    /**
     * The tag passed to show is what NameOrderFragment reads back to tell the western setting from
     * the eastern one, so these tag strings must match its check. Returning true tells the
     * framework the click is handled, so the preference does not go on to fire its own intent.
     */
    private final class OrderWestNameOnPreferenceClickListener implements OnPreferenceClickListener {
        @Override
        public boolean onPreferenceClick(Preference aPreference) {
            NameOrderFragment order = new NameOrderFragment();
            order.show(getFragmentManager(), "western_name_order");
            return true;
        }
    }

    /**
     * Same dialog class as the western listener; the eastern_name_order tag makes
     * NameOrderFragment load and save the eastern order instead.
     */
    private final class OrderEastNameOnPreferenceClickListener implements OnPreferenceClickListener {
        @Override
        public boolean onPreferenceClick(Preference aPreference) {
            NameOrderFragment order = new NameOrderFragment();
            order.show(getFragmentManager(), "eastern_name_order");
            return true;
        }
    }


    /**
     * Opens the export-language dialog; that dialog never reads its tag, so the tag only names the
     * fragment in the manager.
     */
    private final class ExportLangOnPreferenceClickListener implements OnPreferenceClickListener {
        @Override
        public boolean onPreferenceClick(Preference aPreference) {
            ExportLangFragment lang = new ExportLangFragment();
            lang.show(getFragmentManager(), "export_lang");
            return true;
        }
    }

    /**
     * Only reachable when the app version is not 0, because version 0 removes the index row before
     * a listener is attached.
     */
    private final class IndexOnPreferenceClickListener implements OnPreferenceClickListener {
        @Override
        public boolean onPreferenceClick(Preference aPreference) {
            IndexFragment index = new IndexFragment();
            index.show(getFragmentManager(), "index_mode");
            return true;
        }
    }

    /**
     * Opens the sort dialog, whose choice also sets whether the index row is enabled.
     */
    private final class SortFieldOnPreferenceClickListener implements OnPreferenceClickListener {
        @Override
        public boolean onPreferenceClick(Preference aPreference) {
            SortFieldFragment sort = new SortFieldFragment();
            sort.show(getFragmentManager(), "sort_field");
            return true;
        }
    }

    /**
     * A CheckBoxPreference toggles its own checked state before the click listener runs, so
     * isChecked here already gives the new value.
     */
    private final class PhoneNumberFormatOnPreferenceClickListener implements OnPreferenceClickListener {
        @Override
        public boolean onPreferenceClick(Preference aPreference) {
            CheckBoxPreference phoneFormatPreference = (CheckBoxPreference) aPreference;
            AppPreferenceManager.setPhoneFormatValue(getActivity(), phoneFormatPreference.isChecked());
            if (mPhoneCountryCodePreference != null)
                mPhoneCountryCodePreference.setEnabled(AppPreferenceManager.getAutoPhoneFormatValue(getActivity()));
            // Turning formatting off also forces country code off, both on screen and in storage,
            // so the disabled box cannot stay stored as true. Example: format on and country code
            // on, tap format, then format is stored false, and the country-code box is disabled,
            // unchecked and stored false; turning format back on re-enables the box but leaves it
            // unchecked.
            if (!phoneFormatPreference.isChecked()) {
                mPhoneCountryCodePreference.setChecked(false);
                AppPreferenceManager.setPhoneCountryCodeValue(getActivity(), false);
            }
            return true;
        }
    }

    private final class PhoneCountryCodeOnPreferenceClickListener implements OnPreferenceClickListener {
        @Override
        public boolean onPreferenceClick(Preference aPreference) {
            // Stores the toggled state directly; this box can only be clicked while phone
            // formatting is on, since it is disabled otherwise.
            CheckBoxPreference phoneCountryCodePreference = (CheckBoxPreference) aPreference;
            AppPreferenceManager.setPhoneCountryCodeValue(getActivity(), phoneCountryCodePreference.isChecked());
            return true;
        }
    }

    private final class FirstCharUpperCaseOnPreferenceClickListener implements OnPreferenceClickListener {
        @Override
        public boolean onPreferenceClick(Preference aPreference) {
            // The value is written through a static setter on AppPreferenceManager; the
            // getInstance call before it does not feed into that write.
            CheckBoxPreference firstCharUpperCasePreference = (CheckBoxPreference) aPreference;
            AppPreferenceManager.getInstance();
            AppPreferenceManager.setFirstCharUpperCaseValue(getActivity(), firstCharUpperCasePreference.isChecked());
            return true;
        }
    }

    /**
     * Stores the export-to-contact flag and keeps the export account row enabled only while that
     * flag is checked.
     */
    private final class SaveContactOnPreferenceClickListener implements Preference.OnPreferenceClickListener {
        @Override
        public boolean onPreferenceClick(Preference aPreference) {
            CheckBoxPreference saveContactPreference = (CheckBoxPreference) aPreference;
            AppPreferenceManager.getInstance().setExportToContact(getActivity(), saveContactPreference.isChecked());
            mExportAccountPreference.setEnabled(saveContactPreference.isChecked());
            return true;
        }
    }

    /**
     * Single-choice dialog used for both name-order settings; which one it edits depends only on
     * the tag given to show, so it must be shown with western_name_order or eastern_name_order,
     * and any other tag is treated as eastern.
     */
    public static class NameOrderFragment extends DialogFragment {

        /**
         * Set from the tag each time the dialog is built and read by the click handler to choose
         * which stored setting and which static row to update.
         */
        private boolean mIsWesternName = false;

        @Override
        public void show(FragmentManager aManager, String aTag) {
            // An IllegalStateException from the fragment manager, such as committing after the
            // activity has saved its state, is printed and the dialog is simply not shown instead
            // of crashing the app.
            try {
                super.show(aManager, aTag);
            } catch (IllegalStateException ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public Dialog onCreateDialog(Bundle aSavedInstanceState) {
            int titleID = 0, selectedID = 0;
            // The eastern order is read first as the default selection; only the western tag,
            // compared ignoring case, replaces both the title and the selected position.
            selectedID = AppPreferenceManager.getInstance().getEasternNameOrder(getActivity());
            mIsWesternName = false;
            if (getTag().equalsIgnoreCase("western_name_order")) {
                mIsWesternName = true;
                titleID = R.string.Menu_contact_west_name_order_title;
                selectedID = AppPreferenceManager.getInstance().getWesternNameOrder(getActivity());
            } else {
                titleID = R.string.Menu_contact_east_name_order_title;
            }
            // The tapped position is used directly as the stored order, so position 0 of
            // NAME_ORDER_ARRAY pairs with the west summary and any later position with the east
            // summary.
            String[] dialogItems = getResources().getStringArray(R.array.NAME_ORDER_ARRAY);
            return new AlertDialog.Builder(getActivity(), R.style.WCSF_DialogStyle)
                    .setTitle(titleID)
                    .setSingleChoiceItems(dialogItems,
                            selectedID, new OnClickListener() {

                                @Override
                                public void onClick(DialogInterface aDialog, int aWhich) {
                                    if (mIsWesternName) {
                                        if (mWesternNameOrderPreference != null) {
                                            // The broadcast is sent only when the tapped position
                                            // differs from the stored order, and before the new
                                            // value is written; tapping the already checked entry
                                            // just stores the same value and closes.
                                            if (AppPreferenceManager.getInstance().getWesternNameOrder(getActivity())
                                                    != aWhich) {
                                                Intent intent = new Intent();
                                                intent.setAction("com.zenvetia.update");
                                                intent.putExtra("setting_update", true);
                                                getActivity().sendBroadcast(intent);
                                            }
                                            // Any position other than 0 is stored as 1, so a third
                                            // entry in the array would also save as 1.
                                            if (aWhich == 0) {
                                                AppPreferenceManager.getInstance().setWesternNameOrder(getActivity(), 0);
                                            } else {
                                                AppPreferenceManager.getInstance().setWesternNameOrder(getActivity(), 1);
                                            }
                                            // The summary is rebuilt from the value read back from
                                            // storage rather than from the tapped position, so it
                                            // matches what was actually saved.
                                            if (AppPreferenceManager.getInstance().getWesternNameOrder(getActivity()) == 0)
                                                mWesternNameOrderPreference.setSummary(R.string.Menu_contact_name_order_west_summary);
                                            else
                                                mWesternNameOrderPreference.setSummary(R.string.Menu_contact_name_order_east_summary);
                                        }
                                    } else {
                                        if (mEasternNameOrderPreference != null) {
                                            // Eastern branch repeats the western steps on the
                                            // eastern setting and its static row: broadcast on
                                            // change, store 0 or 1, then refresh the summary.
                                            if (AppPreferenceManager.getInstance().getEasternNameOrder(getActivity())
                                                    != aWhich) {
                                                Intent intent = new Intent();
                                                intent.setAction("com.zenvetia.update");
                                                intent.putExtra("setting_update", true);
                                                getActivity().sendBroadcast(intent);
                                            }
                                            if (aWhich == 0) {
                                                AppPreferenceManager.getInstance().setEasternNameOrder(getActivity(), 0);
                                            } else {
                                                AppPreferenceManager.getInstance().setEasternNameOrder(getActivity(), 1);
                                            }
                                            if (AppPreferenceManager.getInstance().getEasternNameOrder(getActivity())
                                                    == 0)
                                                mEasternNameOrderPreference
                                                        .setSummary(R.string.Menu_contact_name_order_west_summary);
                                            else
                                                mEasternNameOrderPreference
                                                        .setSummary(R.string.Menu_contact_name_order_east_summary);
                                        }
                                    }
                                    // Single-choice items do not close an AlertDialog on their
                                    // own, so every tap ends with an explicit dismiss.
                                    aDialog.dismiss();
                                }
                            }).setOnKeyListener(
                            new DialogInterface.OnKeyListener() {
                                @Override
                                public boolean onKey(DialogInterface aDialog,
                                                     int aKeyCode, KeyEvent aEvent) {
                                    // Back closes the dialog; search and menu are consumed so they
                                    // do nothing while it is open; any other key returns false and
                                    // gets the dialog's default handling.
                                    if (aKeyCode == KeyEvent.KEYCODE_BACK) {
                                        aDialog.dismiss();
                                        return true;
                                    } else if (aKeyCode == KeyEvent.KEYCODE_SEARCH ||
                                            aKeyCode == KeyEvent.KEYCODE_MENU)
                                        return true;
                                    return false;
                                }
                            }
                    ).create();
        }
    }

    /**
     * Single-choice dialog for the export language, where the stored code and the list position
     * are the same number.
     */
    public static class ExportLangFragment extends DialogFragment {

        @Override
        public void show(FragmentManager aManager, String aTag) {
            try {
                super.show(aManager, aTag);
            } catch (IllegalStateException ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public Dialog onCreateDialog(Bundle aSavedInstanceState) {
            // The stored code is passed straight in as the checked item, so codes 0 to 2 must line
            // up with EXPORT_LANGUAGE_ARRAY positions.
            final int exportLang = AppPreferenceManager.getInstance().getExportLang(getActivity());
            String[] dialogItems = getResources().getStringArray(R.array.EXPORT_LANGUAGE_ARRAY);
            return new AlertDialog.Builder(getActivity(), R.style.WCSF_DialogStyle)
                    .setTitle(R.string.Menu_translate_lang_title)
                    .setSingleChoiceItems(dialogItems,
                            exportLang, new OnClickListener() {

                                @Override
                                public void onClick(DialogInterface aDialog, int aWhich) {
                                    // Unlike the other dialogs, the value is saved on every tap
                                    // and no broadcast is sent; only positions 0 to 2 change the
                                    // summary, and other positions keep the old one.
                                    AppPreferenceManager.getInstance().setExportLang(getActivity(), aWhich);
                                    switch (aWhich) {
                                        case 0:
                                            mExportLangPreference.setSummary(R.string.Menu_translate_lang_both_summary);
                                            break;
                                        case 1:
                                            mExportLangPreference.setSummary(R.string.Menu_translate_lang_gb_summary);
                                            break;
                                        case 2:
                                            mExportLangPreference.setSummary(R.string.Menu_translate_lang_big5_summary);
                                            break;
                                    }
                                    aDialog.dismiss();
                                }
                            }).setOnKeyListener(
                            new DialogInterface.OnKeyListener() {
                                @Override
                                public boolean onKey(DialogInterface aDialog,
                                                     int aKeyCode, KeyEvent aEvent) {
                                    // Same key handling as the name-order dialog: back dismisses,
                                    // search and menu are swallowed, other keys pass through.
                                    if (aKeyCode == KeyEvent.KEYCODE_BACK) {
                                        aDialog.dismiss();
                                        return true;
                                    } else if (aKeyCode == KeyEvent.KEYCODE_SEARCH ||
                                            aKeyCode == KeyEvent.KEYCODE_MENU)
                                        return true;
                                    return false;
                                }
                            }
                    ).create();
        }
    }

    /**
     * Single-choice dialog for the index mode, translating between stored mode codes and label
     * positions in both directions.
     */
    public static class IndexFragment extends DialogFragment {
        @Override
        public void show(FragmentManager aManager, String aTag) {
            try {
                super.show(aManager, aTag);
            } catch (IllegalStateException ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public Dialog onCreateDialog(Bundle aSavedInstanceState) {

            int appVersion = VersionManager.getAppVersion(getActivity());
            int indexMode = AppPreferenceManager.getInstance().getIndexMode(getActivity(), appVersion);
            // Stored mode and list position differ, so the mode is converted before choosing the
            // checked item; for example stored mode 0 becomes position 3, the hanpin label, and
            // stored mode 5 becomes position 0, english.
            final int indexOrderIndex = transIndex2Order(appVersion, indexMode);

            return new AlertDialog.Builder(getActivity(), R.style.WCSF_DialogStyle)
                    .setTitle(R.string.Menu_index_mode_title)
                    .setSingleChoiceItems(getItemLabels(getActivity()),
                            indexOrderIndex,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The tapped position is mapped back to a mode code before
                                    // comparing with storage, so the comparison uses the same
                                    // codes that are saved; position 0 gives mode 5.
                                    int appVersion = VersionManager.getAppVersion(getActivity());
                                    int indexMode = transOrder2Index(appVersion, which);
                                    int currentIndexMode = AppPreferenceManager.getInstance().getIndexMode(getActivity(), appVersion);
                                    if (currentIndexMode != indexMode) { // Index language change, notify main activity to sort
                                        Intent intent = new Intent();
                                        intent.setAction("com.zenvetia.update");
                                        intent.putExtra("setting_update", true);
                                        // A failure while sending the broadcast is only logged, so
                                        // the new mode is still saved and the summary still
                                        // updated below.
                                        try {
                                            getActivity().sendBroadcast(intent);
                                        } catch (Exception ex) {
                                            PPLog.debugLog("20190402", ex.getMessage(), ex);
                                        }
                                    }
                                    AppPreferenceManager.getInstance().setIndexMode(getActivity(), indexMode);
                                    // Same summary table as in onCreate; mode 5, produced by the
                                    // english position, lands in the default case.
                                    switch (indexMode) {
                                        case 0:
                                            mIndexPreference.setSummary(R.string.Menu_index_mode_hanpin_summary);
                                            break;
                                        case 1:
                                            mIndexPreference.setSummary(R.string.Menu_index_mode_zhuyin_summary);
                                            break;
                                        case 2:
                                            mIndexPreference.setSummary(R.string.Menu_index_mode_stroke_summary);
                                            break;
                                        case 3:
                                            mIndexPreference.setSummary(R.string.Menu_setting_index_mode_japanese_summary);
                                            break;
                                        case 4:
                                            mIndexPreference.setSummary(R.string.Menu_setting_index_mode_korean_summary);
                                            break;
                                        case 6:
                                            mIndexPreference.setSummary(R.string.Menu_index_mode_thai_summary);
                                            break;
                                        case 7:
                                            mIndexPreference.setSummary(R.string.Menu_index_mode_sweden_summary);
                                            break;
                                        default:
                                            mIndexPreference.setSummary(R.string.Menu_index_mode_english_summary);
                                            break;
                                    }
                                    dialog.dismiss();
                                }
                            }).setOnKeyListener(
                            new DialogInterface.OnKeyListener() {
                                @Override
                                public boolean onKey(DialogInterface aDialog,
                                                     int aKeyCode, KeyEvent aEvent) {
                                    if (aKeyCode == KeyEvent.KEYCODE_BACK) {
                                        aDialog.dismiss();
                                        return true;
                                    } else if (aKeyCode == KeyEvent.KEYCODE_SEARCH ||
                                            aKeyCode == KeyEvent.KEYCODE_MENU)
                                        return true;
                                    return false;
                                }
                            }
                    ).create();
        }
    }

    // maps a stored index mode to its position in getItemLabels()
    private static int transIndex2Order(int aAppVersion, int aIndexMode) {
        // Starts at -1, but every path through the switch overwrites it, so the result is always a
        // position from 0 to 7.
        int order = -1;
        switch (aIndexMode) {
            case 0:
                order = 3;
                break;
            case 1:
                order = 1;
                break;
            case 2:
                order = 2;
                break;
            case 3:
                order = 4;
                break;
            case 4:
                order = 5;
                break;
            case 6:
                order = 6;
                break;
            case 7:
                order = 7;
                break;
            default:
                // Mode 5 and any unknown code map to position 0, the english label.
                order = 0;
                break;
        }
        return order;
    }

    // maps a position in getItemLabels() back to the stored index mode
    private static int transOrder2Index(int aAppVersion, int aOrder) {
        // Inverse of transIndex2Order for positions 1 to 7; position 0 and any out-of-range
        // position give mode 5. Round trip example: stored mode 9 shows as position 0, and tapping
        // it saves mode 5, so an unknown mode is replaced once the user picks.
        int indexMode = -1;
        switch (aOrder) {
            case 1:
                indexMode = 1;
                break;
            case 2:
                indexMode = 2;
                break;
            case 3:
                indexMode = 0;
                break;
            case 4:
                indexMode = 3;
                break;
            case 5:
                indexMode = 4;
                break;
            case 6:
                indexMode = 6;
                break;
            case 7:
                indexMode = 7;
                break;
            default:
                indexMode = 5;
                break;
        }
        return indexMode;
    }

    public static class SortFieldFragment extends DialogFragment {

        @Override
        public void show(FragmentManager aManager, String aTag) {
            try {
                super.show(aManager, aTag);
            } catch (IllegalStateException ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public Dialog onCreateDialog(Bundle aSavedInstanceState) {
            // Stored codes and dialog positions differ for the time fields: code 4 (create time)
            // shows at position 3 and code 5 (modify time) at position 2, while 0 and 1 match
            // their positions and any other code is used as the position unchanged.
            final int sortField = AppPreferenceManager.getInstance().getSortField(getActivity());
            int currentItem = 0;
            if (sortField == 4) {
                currentItem = 3;
            } else if (sortField == 5) {
                currentItem = 2;
            } else {
                currentItem = sortField;
            }
            // This label order fixes positions as 0 name, 1 company, 2 modify time, 3 create time,
            // which both mappings in this dialog assume.
            String arrItemLabels[] = {
                    getActivity().getResources().getString(R.string.Menu_sort_field_name),
                    getActivity().getResources().getString(R.string.Menu_sort_field_company),
                    getActivity().getResources().getString(R.string.Menu_sort_field_modify_time),
                    getActivity().getResources().getString(R.string.Menu_sort_field_create_time)
            };
            return new AlertDialog.Builder(getActivity(), R.style.WCSF_DialogStyle)
                    .setTitle(R.string.Menu_sort_field_title)
                    .setSingleChoiceItems(arrItemLabels,
                            currentItem,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    int currentSortField = AppPreferenceManager.getInstance().getSortField(getActivity());
                                    // Inverse of the mapping above: position 2 becomes code 5 and
                                    // position 3 becomes code 4. Example: stored 4, user taps
                                    // position 2, newSortField is 5, which differs, so the
                                    // broadcast is sent.
                                    int newSortField = (which == 2) ? 5 : (which == 3) ? 4 : which;
                                    if (currentSortField != newSortField) { // Sort field change, notify main activity to sort
                                        // The selection held in MainActivity's static field is
                                        // cleared only when the sort field really changes, before
                                        // the broadcast goes out.
                                        MainActivity.mSelectedGroupCardID = null;
                                        Intent intent = new Intent();
                                        intent.setAction("com.zenvetia.update");
                                        intent.putExtra("setting_update", true);
                                        getActivity().sendBroadcast(intent);
                                    }
                                    // Each case sets the summary, the index row's enabled state
                                    // and the stored code together; name and company enable the
                                    // index row, both time fields disable it, matching the rule
                                    // applied in onCreate.
                                    switch (which) {
                                        case 0:
                                            mSortFieldPreference.setSummary(R.string.Menu_sort_field_name);
                                            mIndexPreference.setEnabled(true);
                                            AppPreferenceManager.getInstance().setSortField(getActivity(), 0);
                                            break;
                                        case 1:
                                            mSortFieldPreference.setSummary(R.string.Menu_sort_field_company);
                                            mIndexPreference.setEnabled(true);
                                            AppPreferenceManager.getInstance().setSortField(getActivity(), 1);
                                            break;
                                        case 2:
                                            mSortFieldPreference.setSummary(R.string.Menu_sort_field_modify_time);
                                            mIndexPreference.setEnabled(false);
                                            AppPreferenceManager.getInstance().setSortField(getActivity(), 5);
                                            break;
                                        case 3:
                                            mSortFieldPreference.setSummary(R.string.Menu_sort_field_create_time);
                                            mIndexPreference.setEnabled(false);
                                            AppPreferenceManager.getInstance().setSortField(getActivity(), 4);
                                            break;
                                    }
                                    // Dismissed explicitly because tapping a single-choice item
                                    // does not close the dialog.
                                    dialog.dismiss();
                                }
                            }).setOnKeyListener(
                            new DialogInterface.OnKeyListener() {
                                @Override
                                public boolean onKey(DialogInterface aDialog,
                                                     int aKeyCode, KeyEvent aEvent) {
                                    if (aKeyCode == KeyEvent.KEYCODE_BACK) {
                                        aDialog.dismiss();
                                        return true;
                                    } else if (aKeyCode == KeyEvent.KEYCODE_SEARCH ||
                                            aKeyCode == KeyEvent.KEYCODE_MENU)
                                        return true;
                                    return false;
                                }
                            }
                    ).create();
        }
    }

    /**
     * Plain about dialog showing the about layout with build and kernel versions; it has no
     * buttons and is closed with back.
     */
    public static class AboutFragment extends DialogFragment {
        @Override
        public void show(FragmentManager aManager, String aTag) {
            try {
                // Same guard as the other dialogs: an IllegalStateException from the manager is
                // printed and nothing is shown.
                super.show(aManager,
                        aTag);
            } catch (IllegalStateException ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public Dialog onCreateDialog(Bundle aSavedInstanceState) {
            LayoutInflater inflater = getActivity().getLayoutInflater();

            LinearLayout about = (LinearLayout) inflater.inflate(R.layout.about, null);
            // Versions 6 and 7 choose their own launcher icons; any other version leaves the ID at
            // 0 when it is passed to setIcon.
            final int appVersion = VersionManager.getAppVersion(getContext());
            int appVersionResID = 0;
            switch (appVersion) {
                case 6:
                    appVersionResID = R.mipmap.ic_launcher_sf;
                    break;
                case 7:
                    appVersionResID = R.mipmap.ic_launcher_oc365;
                    break;
            }

            TextView aboutVersion = about.findViewById(R.id.about_version);
            if (aboutVersion != null) {
                final String verString = DateTimeUtil.getBuildVersion(getActivity());
                // The leading newline places the build version one line below the text above it.
                aboutVersion.setText("\n" + verString);
            }

            TextView aboutKernelVersion = about.findViewById(R.id.kernel_version);
            // The kernel version comes from a string resource and is prefixed with Kernel_.
            aboutKernelVersion.setText("Kernel_" + getResources().getString(R.string.info_KernelVersion));

            return new AlertDialog.Builder(getActivity(), R.style.WCSF_DialogStyle)
                    .setIcon(appVersionResID)
                    .setView(about)
                    .setOnKeyListener(
                            new DialogInterface.OnKeyListener() {

                                @Override
                                public boolean onKey(DialogInterface aDialog,
                                                     int aKeyCode,
                                                     KeyEvent aEvent) {
                                    if (aKeyCode == KeyEvent.KEYCODE_BACK) {
                                        aDialog.dismiss();
                                        return true;
                                    } else if (aKeyCode == KeyEvent.KEYCODE_SEARCH ||
                                            aKeyCode == KeyEvent.KEYCODE_MENU)
                                        return true;
                                    return false;
                                }
                            }
                    ).create();
        }
    }

    /**
     * About dialog with rating, more-apps and share buttons, plus a three-tap gesture on the
     * version text that resets a stored promotion date.
     */
    public static class AboutPlayFragment extends DialogFragment {
        /**
         * Counts taps on the version text; set to 0 in show and again after each third tap.
         */
        private int mClickCount = 0;

        @Override
        public void show(FragmentManager aManager, String aTag) {
            try {
                mClickCount = 0;
                super.show(aManager,
                        aTag);
            } catch (IllegalStateException ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public Dialog onCreateDialog(Bundle aSavedInstanceState) {
            LayoutInflater inflater = getActivity().getLayoutInflater();

            LinearLayout about = (LinearLayout) inflater.inflate(R.layout.about, null);
            ImageView aboutIcon = about.findViewById(R.id.about_icon);
            if (aboutIcon != null) {
                try {
                    // The app's launcher icon, fetched from the package manager by this package's
                    // name, becomes the icon view's background; if the lookup fails the trace is
                    // printed and the view keeps its layout look.
                    final Drawable icon = getActivity().getPackageManager().getApplicationIcon(getActivity().getPackageName());
                    aboutIcon.setBackground(icon);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
            // Same version-to-icon choice as AboutFragment: 6 and 7 pick their launcher icons,
            // other versions give 0.
            final int appVersion = VersionManager.getAppVersion(getContext());
            int appVersionResID = 0;
            switch (appVersion) {
                case 6:
                    appVersionResID = R.mipmap.ic_launcher_sf;
                    break;
                case 7:
                    appVersionResID = R.mipmap.ic_launcher_oc365;
                    break;
            }

            final int version = VersionManager.getAppVersion(getActivity());
            switch (version) {
                case 1:
                    getResources().getString(R.string.Com_About_AppVersion_CHT);
                    break;
                case 2:
                    getResources().getString(R.string.Com_About_AppVersion_JAP);
                    break;
                case 3:
                    getResources().getString(R.string.Com_About_AppVersion_KSC);
                    break;
                default:
                    getResources().getString(R.string.Com_About_AppVersion_ENG);
                    break;
            }

            TextView aboutVersion = about.findViewById(R.id.about_version);
            if (aboutVersion != null) {
                final String verString = DateTimeUtil.getBuildVersion(getActivity());
                // The build version is shown one line down and prefixed with v.
                aboutVersion.setText("\nv" + verString);
                // three taps on the version reset the promotion ad date
                aboutVersion.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Example: the first and second taps only count; the third reads the
                        // stored promotion ad date, shows it in a toast, overwrites it with a
                        // fixed value and resets the count, so a fourth tap starts again at one.
                        mClickCount++;
                        if (mClickCount >= 3) {
                            String adDate = AppPreferenceManager.getInstance().getPromotionAdDate(getActivity());
                            Toast.makeText(getActivity(), "廣告日期:" + adDate + "，重新設定成功!", Toast.LENGTH_SHORT).show();
                            AppPreferenceManager.getInstance().setPromotionAdDate(getActivity(), "19700101");
                            mClickCount = 0;
                        }
                    }
                });
            }
            TextView aboutKernelVersion = about.findViewById(R.id.kernel_version);
            aboutKernelVersion.setText("Kernel_" + getResources().getString(R.string.info_KernelVersion));

            return new AlertDialog.Builder(getActivity(), R.style.WCSF_DialogStyle)
                    .setIcon(appVersionResID)
                    .setView(about)
                    .setPositiveButton(R.string.Tip_dialog_button_rating, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface aDialog, int which) {
                            // The rating button opens this package's store details page through an
                            // ACTION_VIEW intent built from the package name.
                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://market.android.com/details?id=" + getActivity().getPackageName()));
                            startActivity(intent);
                            aDialog.dismiss();
                        }
                    })
                    .setNegativeButton(R.string.Ad_dialog_button_more, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface aDialog, int which) {
                            // The more button opens a store search for the publisher's apps
                            // through ACTION_VIEW.
                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://market.android.com/search?q=pub:\"Example Developer\"&c=apps"));
                            startActivity(intent);
                            aDialog.dismiss();
                        }
                    })
                    .setNeutralButton(R.string.Ad_dialog_button_share, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface aDialog, int which) {
                            // Share sends plain text: the subject and the body are format strings
                            // filled with the app name, the package name is appended after the
                            // body, and the chooser is titled with the share button's label.
                            Intent sendIntent = new Intent(Intent.ACTION_SEND);
                            sendIntent.setType("text/plain");
                            sendIntent.putExtra(Intent.EXTRA_SUBJECT, String.format(getResources()
                                    .getString(R.string.Com_About_Button_Share_Title), getResources()
                                    .getString(R.string.AppName)));
                            sendIntent.putExtra(Intent.EXTRA_TEXT, String.format(getResources()
                                    .getString(R.string.Com_About_Button_Share_Content), getResources()
                                    .getString(R.string.AppName)) + getActivity().getPackageName());
                            startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.Ad_dialog_button_share)));
                            aDialog.dismiss();
                        }
                    })
                    .setOnKeyListener(
                            new DialogInterface.OnKeyListener() {
                                @Override
                                public boolean onKey(DialogInterface aDialog,
                                                     int aKeyCode,
                                                     KeyEvent aEvent) {
                                    // Same key handling as the other dialogs: back dismisses,
                                    // search and menu are consumed, other keys return false.
                                    if (aKeyCode == KeyEvent.KEYCODE_BACK) {
                                        aDialog.dismiss();
                                        return true;
                                    } else if (aKeyCode == KeyEvent.KEYCODE_SEARCH ||
                                            aKeyCode == KeyEvent.KEYCODE_MENU)
                                        return true;
                                    return false;
                                }
                            }
                    )
                    .create();
        }
    }
}
