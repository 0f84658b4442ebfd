/*
 * Groups static helpers that take a Context. They map the current locale to numeric language
 * codes, derive an edition number from the package name, and manage recognition dictionary files
 * in the app's data directory. copyLanguageDB writes bundled raw resources into that directory
 * through copyRawToDevice and copyFile, joining split resources into one file and skipping any
 * target that already exists. checkIsDatabaseExist then confirms that a set of those files is
 * readable, and deleteDatabase removes them so that a later copy writes them again. The remaining
 * helpers start activities, show a limit warning whose buttons depend on whether the caller is
 * MainActivity, and pick an account name or a Wi-Fi MAC address as a purchase identifier.
 */
package com.zenvetia.bcr.worldcard.managers;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.zenvetia.bcr.license.PPLicenseChecker;
import com.zenvetia.bcr.worldcard.activities.MainActivity;
import com.zenvetia.bcr.worldcard.outlook365.R;
import com.zenvetia.bcr.worldcard.utilities.FileUtil;
import com.zenvetia.license.sdk.pp.GoogleAccount;
import com.zenvetia.ppbasicsupport.PPLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * Helpers for the app version, language codes and the OCR database files.
 */
public class VersionManager {

    /**
     * Log tag used only by getAppVersion's exception logs; copyRawToDevice logs under its own tag.
     */
    private final static String TAG = "VersionManager";

    /**
     * Get current UI language.
     *
     * @param context Context
     * @return 0: English, 1: Chinese, 2: Japanese, 3: Korean
     */
    public static int getUILanguage(final Context context) {
        // Reads the primary locale through Configuration.locale, and getLanguage gives the
        // lower-case ISO code, for example "ja" for Japanese in Japan, which matches
        // Locale.JAPAN's language and returns 2. Any language not tested here, such as German,
        // returns 0.
        String aCurLang = context.getResources().getConfiguration().locale.getLanguage();

        if (aCurLang.equalsIgnoreCase(Locale.JAPAN.getLanguage())) {
            return 2;
        } else if (aCurLang.equalsIgnoreCase(Locale.KOREA.getLanguage())) {
            return 3;
        } else if (aCurLang.equalsIgnoreCase(Locale.CHINESE.getLanguage())) {
            // Locale.CHINESE only carries the language "zh", so Taiwan and mainland Chinese
            // locales both return 1 here; the country is never examined in this method.
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Get current system language.
     *
     * @param context Context
     * @return language code, 3 (English) when the language is not matched
     */
    public static int getSystemLang(final Context context) {
        // Uses a different numbering from getUILanguage. Chinese is split by country, every other
        // listed language maps to one fixed code, and anything unmatched returns 3.
        String aCurLang = context.getResources().getConfiguration().locale.getLanguage();
        int Language;

        if (aCurLang.equalsIgnoreCase(Locale.CHINESE.getLanguage())) {
            // Only Chinese needs the country. TW gives 0, CN gives 2 and HK gives 1, while any
            // other country, such as SG, keeps the default 3. A country code can match at most one
            // of the three independent tests.
            String aCurCountry = context.getResources().getConfiguration().locale.getCountry();
            Language = 3; // Default set as English.
            if (aCurCountry.equalsIgnoreCase(Locale.TAIWAN.getCountry())) {
                Language = 0;
            }
            if (aCurCountry.equalsIgnoreCase(Locale.CHINA.getCountry())) {
                Language = 2;
            }
            if (aCurCountry.equalsIgnoreCase("HK")) {
                Language = 1;
            }
        } else if (aCurLang.equalsIgnoreCase(Locale.JAPAN.getLanguage())) {
            Language = 15;
        } else if (aCurLang.equalsIgnoreCase(Locale.KOREA.getLanguage())) {
            Language = 16;
        } else if (aCurLang.equalsIgnoreCase(Locale.FRANCE.getLanguage())) {
            Language = 5;
        } else if (aCurLang.equalsIgnoreCase(Locale.GERMANY.getLanguage())) {
            Language = 4;
        } else if (aCurLang.equalsIgnoreCase(Locale.ITALY.getLanguage())) {
            Language = 6;
        } else if (aCurLang.equalsIgnoreCase("es")) {
            Language = 7;
        } else if (aCurLang.equalsIgnoreCase("mx")) {
            Language = 22;
        } else if (aCurLang.equalsIgnoreCase("pt")) {
            Language = 19;
        } else if (aCurLang.equalsIgnoreCase("br")) {
            Language = 21;
        } else if (aCurLang.equalsIgnoreCase("nl")) {
            Language = 12;
        } else if (aCurLang.equalsIgnoreCase("pl")) {
            Language = 10;
        } else if (aCurLang.equalsIgnoreCase("hu")) {
            Language = 9;
        } else if (aCurLang.equalsIgnoreCase("cs")) {
            Language = 23;
        } else if (aCurLang.equalsIgnoreCase("sk")) {
            Language = 24;
        } else if (aCurLang.equalsIgnoreCase("ru")) {
            Language = 14;
        } else if (aCurLang.equalsIgnoreCase("tr")) {
            Language = 13;
        } else if (aCurLang.equalsIgnoreCase("da")) {
            Language = 17;
        } else if (aCurLang.equalsIgnoreCase("fi")) {
            Language = 18;
        } else if (aCurLang.equalsIgnoreCase("el")) {
            Language = 20;
        } else if (aCurLang.equalsIgnoreCase("sv")) {
            Language = 11;
        } else if (aCurLang.equalsIgnoreCase("no")) {
            Language = 8;
        } else if (aCurLang.equalsIgnoreCase("ar")) {
            Language = 25;
        } else if (aCurLang.equalsIgnoreCase("th")) {
            Language = 26;
        } else {
            Language = 3; // Default set as English.
        }

        return Language;
    }


    /**
     * Returns true only when every listed file under the data directory passes
     * FileUtil.isReadableFile, and the first failing name returns false at once. Files copied by
     * copyLanguageDB but not named here, such as amedict.dat or the Arabic dictionaries, play no
     * part in the result.
     */
    public static boolean checkIsDatabaseExist(final Context context) {
        // The empty-string concatenation leaves the path unchanged, and the trailing separator
        // lets each file name be appended directly.
        final String dataPath = context.getApplicationInfo().dataDir + "" + File.separator;

        /*
         * For English version.
         */
        if (!FileUtil.isReadableFile(dataPath + "dict_eng.dat")) {
            return false;
        }
        if (!FileUtil.isReadableFile(dataPath + "engdict.dat")) {
            return false;
        }
        if (!FileUtil.isReadableFile(dataPath + "ppkkc.dat")) {
            return false;
        }

        getAppVersion(context);

        /*
         * For Chinese versions.
         */
        if (!FileUtil.isReadableFile(dataPath + "cocr_dts")) {
            return false;
        }
        if (!FileUtil.isReadableFile(dataPath + "bphrase1.gbk")) {
            return false;
        }
        if (!FileUtil.isReadableFile(dataPath + "cocr_sim")) {
            return false;
        }
        if (!FileUtil.isReadableFile(dataPath + "phgb.dat")) {
            return false;
        }
        if (!FileUtil.isReadableFile(dataPath + "bphrase1.big")) {
            return false;
        }
        if (!FileUtil.isReadableFile(dataPath + "phb5.dat")) {
            return false;
        }
        if (!FileUtil.isReadableFile(dataPath + "phceng.dat")) {
            return false;
        }
        if (!FileUtil.isReadableFile(dataPath + "cocr_trad")) {
            return false;
        }

        /*
         * For Western Europe.
         */
        if (!FileUtil.isReadableFile(dataPath + "dict_weu.dat")) {
            return false;
        }
        if (!FileUtil.isReadableFile(dataPath + "eupdict.dat")) {
            return false;
        }

        /*
         * For Korean version.
         */
        if (!FileUtil.isReadableFile(dataPath + "bphrase1.ksc")) {
            return false;
        }
        if (!FileUtil.isReadableFile(dataPath + "kocr")) {
            return false;
        }
        if (!FileUtil.isReadableFile(dataPath + "phceng.dat")) {
            return false;
        }
        if (!FileUtil.isReadableFile(dataPath + "phks.dat")) {
            return false;
        }

        /*
         * For Japanese Version.
         */
        if (!FileUtil.isReadableFile(dataPath + "bphrase1.jap")) {
            return false;
        }
        if (!FileUtil.isReadableFile(dataPath + "jocr")) {
            return false;
        }
        if (!FileUtil.isReadableFile(dataPath + "jocra")) {
            return false;
        }
        if (!FileUtil.isReadableFile(dataPath + "phjeng.dat")) {
            return false;
        }
        if (!FileUtil.isReadableFile(dataPath + "phjp.dat")) {
            return false;
        }

        /*
         * For Thai version
         */
        if (!FileUtil.isReadableFile(dataPath + "dict_proto_th.dat")) {
            return false;
        }
        if (!FileUtil.isReadableFile(dataPath + "dict_th.dat")) {
            return false;
        }
        if (!FileUtil.isReadableFile(dataPath + "thaidict.dat")) {
            return false;
        }

        /*
         * For Surname.
         */
        if (!FileUtil.isReadableFile(dataPath + "surname.dat")) {
            return false;
        }

        return true;
    }


    /**
     * Get AppVersion from the package name.
     *
     * @return 0: TC (default), 1: SC or Amazon Lite, 2: JP, 3: KR,
     * 4: Google Cloud, 5: Gigacloud, 6: SalesForce, 7: Outlook 365
     */
    public static int getAppVersion(final Context context) {
        // Looks up this app's own ApplicationInfo and tests its package name against fixed
        // prefixes in order, so the first matching prefix wins. Two different prefixes both return
        // 1, and a name matching none returns 0.
        try {
            final PackageManager lManager = context.getApplicationContext().getPackageManager();
            final ApplicationInfo lAinfo = lManager.getApplicationInfo(context.getPackageName(), 0);

            String lOrder_list = lAinfo.packageName;
            if (lOrder_list.startsWith("com.zenvetia.bcr.worldcard.chinese")) {// Simplified Chinese
                return 1;
            } else if (lOrder_list.startsWith("com.zenvetia.bcr.worldcard.japanese")) {// Japanese
                return 2;
            } else if (lOrder_list.startsWith("com.zenvetia.bcr.worldcard.korean")) {// Korean
                return 3;
            } else if (lOrder_list.startsWith("com.zenvetia.bcr.worldcard.amazon.lite")) {//Amazon Lite
                return 1;
            } else if (lOrder_list.startsWith("com.zenvetia.bcr.worldcard.cloud")) {//Google Cloud
                return 4;
            } else if (lOrder_list.startsWith("com.zenvetia.bcr.worldcard.salesforce")) {//SalesForce
                return 6;
            } else if (lOrder_list.startsWith("com.zenvetia.bcr.worldcard.outlook365")) {//Outlook 365
                return 7;
            } else if (lOrder_list.startsWith("com.gigacloud.bcr.gigacard.cloud")) {//Gigacloud
                return 5;
            } else {
                return 0;
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Log.d(TAG, "NameNotFoundException: " + e.getMessage());
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "Exception: " + e.getMessage());
            return 0;
        }

    }

    /**
     * Removes three fixed files from the data directory. The paths use "/", which is the same as
     * File.separator on Android.
     */
    public static void deletePaymentFile(final Context context) {

        FileUtil.deleteFile(context.getApplicationInfo().dataDir + "/lite.dat");
        FileUtil.deleteFile(context.getApplicationInfo().dataDir + "/lite2.dat");
        FileUtil.deleteFile(context.getApplicationInfo().dataDir + "/code.dat");

    }

    /**
     * Deletes the same names that checkIsDatabaseExist tests, including the Thai files. The other
     * dictionaries copied by copyLanguageDB stay, and because copyRawToDevice skips existing
     * targets, those copies are never rewritten by a later copyLanguageDB.
     */
    public static void deleteDatabase(final Context context) {

        FileUtil.deleteFile(context.getApplicationInfo().dataDir + "/dict_eng.dat");
        FileUtil.deleteFile(context.getApplicationInfo().dataDir + "/engdict.dat");
        FileUtil.deleteFile(context.getApplicationInfo().dataDir + "/ppkkc.dat");
        FileUtil.deleteFile(context.getApplicationInfo().dataDir + "/cocr_dts");
        FileUtil.deleteFile(context.getApplicationInfo().dataDir + "/bphrase1.gbk");
        FileUtil.deleteFile(context.getApplicationInfo().dataDir + "/cocr_sim");
        FileUtil.deleteFile(context.getApplicationInfo().dataDir + "/phgb.dat");
        FileUtil.deleteFile(context.getApplicationInfo().dataDir + "/bphrase1.big");
        FileUtil.deleteFile(context.getApplicationInfo().dataDir + "/phb5.dat");
        FileUtil.deleteFile(context.getApplicationInfo().dataDir + "/phceng.dat");
        FileUtil.deleteFile(context.getApplicationInfo().dataDir + "/cocr_trad");
        FileUtil.deleteFile(context.getApplicationInfo().dataDir + "/dict_weu.dat");
        FileUtil.deleteFile(context.getApplicationInfo().dataDir + "/eupdict.dat");
        FileUtil.deleteFile(context.getApplicationInfo().dataDir + "/bphrase1.ksc");
        FileUtil.deleteFile(context.getApplicationInfo().dataDir + "/kocr");
        FileUtil.deleteFile(context.getApplicationInfo().dataDir + "/phceng.dat");
        FileUtil.deleteFile(context.getApplicationInfo().dataDir + "/phks.dat");
        FileUtil.deleteFile(context.getApplicationInfo().dataDir + "/bphrase1.jap");
        FileUtil.deleteFile(context.getApplicationInfo().dataDir + "/jocr");
        FileUtil.deleteFile(context.getApplicationInfo().dataDir + "/jocra");
        FileUtil.deleteFile(context.getApplicationInfo().dataDir + "/phjeng.dat");
        FileUtil.deleteFile(context.getApplicationInfo().dataDir + "/phjp.dat");
        FileUtil.deleteFile(context.getApplicationInfo().dataDir + "/surname.dat");

        // Thai dictionaries
        FileUtil.deleteFile(context.getApplicationInfo().dataDir + "/dict_proto_th.dat");
        FileUtil.deleteFile(context.getApplicationInfo().dataDir + "/dict_th.dat");
        FileUtil.deleteFile(context.getApplicationInfo().dataDir + "/thaidict.dat");

    }

    // Get all the DB files from raw into device.
    public static void copyLanguageDB(final Context context) {
        // A null context returns without writing anything, because every copy needs the context
        // for resources and the data directory.
        if (context == null) {
            return;
        }

        /*
         * For English version.
         */
        copyRawToDevice(context, R.raw.dict_eng, -1, -1, -1, "dict_eng.dat");
        copyRawToDevice(context, R.raw.engdict, -1, -1, -1, "engdict.dat");
        copyRawToDevice(context, R.raw.ppkkc1, R.raw.ppkkc2, R.raw.ppkkc3, -1, "ppkkc.dat");

        /*
         * For Korean version.
         */
        copyRawToDevice(context, R.raw.bphrase1_ksc, -1, -1, -1, "bphrase1.ksc");
        copyRawToDevice(context, R.raw.kocr1, R.raw.kocr2, R.raw.kocr3, -1, "kocr");
        copyRawToDevice(context, R.raw.phceng, -1, -1, -1, "phceng.dat");
        copyRawToDevice(context, R.raw.phks, -1, -1, -1, "phks.dat");

        /*
         * For Japanese version.
         */
        copyRawToDevice(context, R.raw.bphrase1_jap, -1, -1, -1, "bphrase1.jap");
        copyRawToDevice(context, R.raw.jocr, -1, -1, -1, "jocr");
        copyRawToDevice(context, R.raw.jocra, -1, -1, -1, "jocra");
        copyRawToDevice(context, R.raw.phjeng, -1, -1, -1, "phjeng.dat");
        copyRawToDevice(context, R.raw.phjp, -1, -1, -1, "phjp.dat");

        /*
         * For Chinese (CN) version.
         */
        copyRawToDevice(context, R.raw.bphrase1_gbk, -1, -1, -1, "bphrase1.gbk");
        copyRawToDevice(context, R.raw.cocr_sim1, R.raw.cocr_sim2, R.raw.cocr_sim3, -1,
                "cocr_sim");
        copyRawToDevice(context, R.raw.phgb, -1, -1, -1, "phgb.dat");

        /*
         * For Chinese (TW) version.
         */
        copyRawToDevice(context, R.raw.bphrase1_big, -1, -1, -1, "bphrase1.big");
        copyRawToDevice(context, R.raw.phb5, -1, -1, -1, "phb5.dat");
        copyRawToDevice(context, R.raw.phceng, -1, -1, -1, "phceng.dat");
        copyRawToDevice(context, R.raw.cocr_dts, -1, -1, -1, "cocr_dts");
        // cocr_trad is joined from two parts, so only the first two resource slots are filled.
        copyRawToDevice(context, R.raw.cocr_trad1, R.raw.cocr_trad2, -1, -1,
                "cocr_trad");

        /*
         * For Western Europe.
         */
        copyRawToDevice(context, R.raw.dict_weu, -1, -1, -1, "dict_weu.dat");
        copyRawToDevice(context, R.raw.eupdict1, R.raw.eupdict2, -1, -1, "eupdict.dat");

        /*From Raw to App memory.*/
        copyRawToDevice(context, R.raw.amedict,    -1, -1, -1, "amedict.dat");
        copyRawToDevice(context, R.raw.dict_br,    -1, -1, -1, "dict_br.dat");
        copyRawToDevice(context, R.raw.dict_eeu,    -1, -1, -1, "dict_eeu.dat");
        copyRawToDevice(context, R.raw.dict_gr,    -1, -1, -1, "dict_gr.dat");
        copyRawToDevice(context, R.raw.dict_neu,    -1, -1, -1, "dict_neu.dat");
        copyRawToDevice(context, R.raw.dict_rus,    -1, -1, -1, "dict_rus.dat");
        copyRawToDevice(context, R.raw.dict_tky,    -1, -1, -1, "dict_tky.dat");
        copyRawToDevice(context, R.raw.esteupdict,    -1, -1, -1, "esteupdict.dat");
        copyRawToDevice(context, R.raw.grdict,    -1, -1, -1, "grdict.dat");
        copyRawToDevice(context, R.raw.neudict,    -1, -1, -1, "neudict.dat");
        copyRawToDevice(context, R.raw.russiadict,    -1, -1, -1, "russiadict.dat");
        copyRawToDevice(context, R.raw.turkeydict,    -1, -1, -1, "turkeydict.dat");

        copyRawToDevice(context, R.raw.arabicdict,    -1, -1, -1, "arabicdict.dat");
        copyRawToDevice(context, R.raw.dict_ar,    -1, -1, -1, "dict_ar.dat");

        /*For surname.*/
        copyRawToDevice(context, R.raw.surname, -1, -1, -1, "surname.dat");

        // Thai_Proto_Dict
        copyRawToDevice(context, R.raw.dict_proto_th, -1, -1, -1, "dict_proto_th.dat");

        // Thai_Dict
        copyRawToDevice(context, R.raw.dict_th, -1, -1, -1, "dict_th.dat");

        // Thai_English_Dict
        copyRawToDevice(context, R.raw.thaidict, -1, -1, -1, "thaidict.dat");
    }

    /**
     * Writes up to four raw resources, one after another, into a file in the app data
     * directory, unless that file already exists. Unused resource ids are -1.
     */
    private static void copyRawToDevice(final Context context,
                                        final int aRawResId1, final int aRawResId2,
                                        final int aRawResId3, final int aRawResId4, final String aRawName) {
        // The target is the data directory plus the given name; the name may have no extension, as
        // with kocr.
        final String aAppDataPath = context.getApplicationInfo().dataDir + File.separator;
        final String aTarget = aAppDataPath + aRawName;
        // Logs each target path at debug level under a fixed tag.
        Log.d("*****", aTarget);
        final File f = new File(aTarget);

        // An existing file, even one left short by an earlier run, is never overwritten. Changed
        // resources reach a device only after the file has been deleted, for example by
        // deleteDatabase.
        if (!f.exists()) {
            try {
                // Output is buffered in 2048-byte blocks. Closing aOut flushes the buffer and
                // closes aFOS beneath it, and the second close on aFOS has no further effect.
                final FileOutputStream aFOS = new FileOutputStream(f);
                final BufferedOutputStream aOut = new BufferedOutputStream(aFOS, 2048);
                if (aRawResId1 != -1) {
                    copyFile(context, aOut, aRawResId1);
                }
                if (aRawResId2 != -1) {
                    copyFile(context, aOut, aRawResId2);
                }
                if (aRawResId3 != -1) {
                    copyFile(context, aOut, aRawResId3);
                }
                if (aRawResId4 != -1) {
                    copyFile(context, aOut, aRawResId4);
                }
                aOut.close();
                aFOS.close();
            } catch (final FileNotFoundException e) {
                e.printStackTrace();
            } catch (final IOException e) {
                e.printStackTrace();
                f.delete();
            }
        }
    }

    /**
     * A resource that fails to open is skipped while the remaining parts are still appended to the
     * same output. A read or write error is passed on, so copyRawToDevice deletes the partial file.
     */
    private static void copyFile(final Context context, final BufferedOutputStream aOut, final int aRawResId) throws IOException {
        // Reads the resource in 2048-byte chunks and appends each chunk to aOut without flushing,
        // and the caller closes the stream. A 5000-byte resource is written as 2048, 2048, then
        // 904 bytes.
        try {
            // An unknown id makes openRawResource throw Resources.NotFoundException, a runtime
            // exception rather than an IOException, so it reaches the final catch.
            final InputStream aIn = context.getResources().openRawResource(aRawResId);
            final BufferedInputStream aBIS = new BufferedInputStream(aIn, 2048);
            try {
                int len;
                final byte[] data = new byte[2048];
                while ((len = aBIS.read(data)) != -1) {
                    aOut.write(data, 0, len);
                }
            } finally {
                aBIS.close();
            }
        } catch (final IOException e) {
            throw e;
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the is_tablet boolean resource, so the answer follows whichever resource values the
     * device configuration selects.
     */
    public static boolean isTablet(final Context context) {
        return context.getResources().getBoolean(R.bool.is_tablet);
    }

    /**
     * Maps the edition from getAppVersion to another code, and the lite prefix overrides every
     * branch to 100. A non-lite package on edition 1 returns 2, edition 2 returns 3 and edition 3
     * returns 4. Editions 0 and 4 to 7 return 1, and a lite package, which getAppVersion reports
     * as edition 1, returns 100.
     */
    public static int getLiteLanguage(final Context context) {
        int version = getAppVersion(context);
        if (version == 1) {
            if (context.getApplicationInfo().packageName.startsWith("com.zenvetia.bcr.worldcard.amazon.lite")) {
                return 100;
            } else {
                return 2;
            }
        }
        if (version == 2) {
            if (context.getApplicationInfo().packageName.startsWith("com.zenvetia.bcr.worldcard.amazon.lite")) {
                return 100;
            } else {
                return 3;
            }

        }
        if (version == 3) {
            if (context.getApplicationInfo().packageName.startsWith("com.zenvetia.bcr.worldcard.amazon.lite")) {
                return 100;
            } else {
                return 4;
            }

        }
        if (context.getApplicationInfo().packageName.startsWith("com.zenvetia.bcr.worldcard.amazon.lite")) {
            return 100;
        } else {
            return 1;
        }
    }


    /**
     * FLAG_ACTIVITY_CLEAR_TOP means that if the target activity is already in the task, the
     * activities above it are finished and it is brought forward. setFlags replaces any other
     * flags on the intent, and the old activity is finished after the start call only when asked.
     */
    public static void startActivity(final Activity oldActivity, final Class<?> newActivityCls, final boolean isFinishOldActivity) {
        final Intent viewCardScreenIntent = new Intent(oldActivity,
                newActivityCls);
        viewCardScreenIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        oldActivity.startActivity(viewCardScreenIntent);
        if (isFinishOldActivity) {
            oldActivity.finish();
        }
    }

    /**
     * Takes one of two paths. An activity that is not finishing gets MainActivity's styled dialog
     * with the subscription-limit message. Any other context, including a finishing activity,
     * falls through to a plain non-cancelable AlertDialog with the lite warning, and in both cases
     * the OK button finishes the activity when aFinish is set.
     */
    public static void showDialogLiteWarning(final Context aContext, final boolean aFinish) {
        if (aContext instanceof Activity) {
            final Activity aActivity = (Activity) aContext;
            if (!aActivity.isFinishing()) {
                String aMessage = aContext.getString(R.string.Com_Unsubscription_Limit);

                // Only MainActivity offers the subscription button.
                boolean lIs_mainActivity
                        = ((aContext instanceof MainActivity));
                // The empty label only matters inside MainActivity; for other activities null is
                // passed in its place.
                String lButtonMessage = "";
                if (lIs_mainActivity) {
                    lButtonMessage = aContext.getString(R.string.Com_Get_Subscription_Now);
                }

                // The subscription label and its listener are passed only when aContext is a
                // MainActivity, and other activities get null for both. The OK label and its
                // listener are always supplied.
                MainActivity.DisplayDefaultStyleAlertDialog(aActivity, null, true, true, "", aMessage,
                        lIs_mainActivity ? lButtonMessage : null,
                        lIs_mainActivity ? new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                // The outer test already established that aContext is an Activity;
                                // this check just guards the cast inside the listener.
                                if (!(aContext instanceof Activity)) {
                                    return;
                                }
                                final Activity aLFakeActivity = (Activity) aContext;
                                // When GoogleAccount.isEmptyAccount reports no account, the user
                                // gets a dialog with a single close button, and the method returns
                                // without opening the subscription page.
                                if (GoogleAccount.isEmptyAccount(aLFakeActivity) && !aLFakeActivity.isFinishing()) {
                                    MainActivity.DisplayDefaultStyleAlertDialog(aLFakeActivity,
                                            null, true, true,
                                            "",
                                            aLFakeActivity.getString(R.string.Prot_license_validating_message_no_google_account),
                                            aLFakeActivity.getString(R.string.Com_Button_close),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(final DialogInterface dialog, final int which) {
                                                    dialog.dismiss();
                                                }
                                            }, null,
                                            null, null, null);

                                    return;
                                }

                                // The cast to MainActivity below holds because this listener is
                                // only created when lIs_mainActivity is true.
                                PPLog.debugLog("20190419",
                                        "即將進入訂閱方案的頁面");

                                // Send users to the subscription page
                                ((MainActivity) aContext).GotoSubscriptionPage(aLFakeActivity);
                            }
                        } : null,
                        null, null,
                        aContext.getString(com.zenvetia.ppoutlook365support.R.string.Com_Button_OK),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog,
                                                final int which) {
                                // FragmentActivity extends Activity, so both branches call the
                                // same finish and only the cast differs. When aFinish is false the
                                // dialog just closes.
                                if (aFinish) {
                                    if (aContext instanceof FragmentActivity) {
                                        ((FragmentActivity) aContext).finish();
                                    } else if (aContext instanceof Activity) {
                                        ((Activity) aContext).finish();
                                    }
                                }
                            }
                        });
                return;
            }
        }

        // The fallback dialog cannot be cancelled, so the OK button is the only way to dismiss it,
        // and it uses the WCSF_DialogStyle theme.
        new AlertDialog.Builder(aContext, R.style.WCSF_DialogStyle).setCancelable(false).
                setMessage(R.string.Prot_lite_warning).
                setNegativeButton(com.zenvetia.ppoutlook365support.R.string.Com_Button_OK,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(final DialogInterface dialog,
                                                final int which) {
                                // Same finishing rule as the styled dialog's OK button.
                                if (aFinish) {
                                    if (aContext instanceof FragmentActivity) {
                                        ((FragmentActivity) aContext).finish();
                                    } else if (aContext instanceof Activity) {
                                        ((Activity) aContext).finish();
                                    }
                                }
                            }
                        }).show();
    }

    /**
     * Returns the name of the first account of type "com.google", or the Wi-Fi MAC address from
     * PPLicenseChecker when that yields nothing. AccountManager can return an empty array when the
     * app cannot see such accounts, and that case also leads to the fallback.
     */
    public static String getBuyAccount(final Context aContext) {
        AccountManager manager = AccountManager.get(aContext);
        String gmail = "";
        if (manager != null) {
            Account[] accounts = manager.getAccountsByType("com.google");
            if (accounts != null && accounts.length > 0) {
                // Only the first account is used, so with several Google accounts the result
                // depends on the order AccountManager returns them in.
                gmail += accounts[0].name;
            }
        }

        // The fallback also runs when the first account's name is itself empty.
        if (gmail.length() == 0) {
            // Fall back to the Wi-Fi MAC address.
            gmail = PPLicenseChecker.getWifiMacAddress(aContext);
        }
        return gmail;
    }
}
