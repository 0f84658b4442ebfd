/*
 * Reads device accounts through AccountManager and contact groups through the ContactsContract
 * Groups table. updateAccountData takes the stored target account from AppPreferenceManager and
 * looks for it with checkLocalAccount, then checkAccountIsExist, which adds checkCategoryIsExist
 * for Google accounts. getAccountExpandList fills parallel name, type, category and category-ID
 * lists and returns the index of the stored target among them. The remaining helpers list Google
 * account names, build an activation URL, and return the first Google account name or, failing
 * that, the value from PPLicenseChecker.getWifiMacAddress.
 */
package com.zenvetia.bcr.worldcard.utilities;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.Groups;

import com.zenvetia.bcr.license.PPLicenseChecker;
import com.zenvetia.bcr.worldcard.defs.GroupDefs;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.database.MySetting;
import com.zenvetia.bcr.worldcard.outlook365.R;

import java.util.ArrayList;
import java.util.Locale;

public class AccountUtil
{

    /**
     * Returns true as soon as any account has the exact type 'com.google'; a null context or
     * manager gives false.
     */
    public static boolean isExistGoogleAccount(Context aContext)
    {
        if (null != aContext)
        {
            // Get Google Account.
            AccountManager accountManager = AccountManager.get(aContext);
            if (null != accountManager)
            {
                Account[] accounts = accountManager.getAccounts();
                for (Account account : accounts)
                {
                    if (account.type.compareTo("com.google") == 0)
                    {
                        return true;
                    }
                }
            }
        }
        return false;
    }


    public static String getActiveCodeUrl(Context aContext)
    {
        Locale lLocale = Locale.getDefault();
        // Uses the country code, not the language, of the default locale; for en_US this yields
        // 'lang-ver=US'.
        String lLang = lLocale.getCountry();

        String wURL;
        // The package name goes in first and '&' separates it from lang-ver; neither value is
        // URL-encoded.
        wURL = "http://mobile.vendor.example/activation.asp?Product=" + aContext.getPackageName() + "&";

        wURL += "lang-ver=" + lLang;
        return wURL;
    }

    /**
     * Appends the name of every 'com.google' account to the caller's list without clearing it
     * first; a null context leaves the list unchanged.
     */
    public static void getGoogleAccounts(Context aContext, ArrayList<String> aAccountNameList)
    {
        if (null != aContext)
        {
            // Get Google Account.
            AccountManager accountManager = AccountManager.get(aContext);
            if (null != accountManager) {
                Account[] accounts = accountManager.getAccounts();
                if ( null != accounts) {
                    for (Account account : accounts) {
                        if (account.type.compareTo("com.google") == 0) {
                            aAccountNameList.add(account.name);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns false when export to contacts is off or when the stored target account is found. A
     * true result means export is on but the target, by name and type, was found neither among
     * contact groups nor through AccountManager.
     */
    public static boolean updateAccountData(Activity aActivity)
    {
        if (AppPreferenceManager.getInstance().getExportToContact(aActivity) == false) {
            return false;
        }

        if (checkLocalAccount(aActivity, AppPreferenceManager.getInstance().getTargetAccountName(aActivity), AppPreferenceManager.getInstance().getTargetAccountType(aActivity)) == true) {
            return false;
        }
        // Reached only when no group row matched, so AccountManager, plus the category for Google
        // accounts, is the second place the target is looked for.
        if (checkAccountIsExist(aActivity, AppPreferenceManager.getInstance().getTargetAccountName(aActivity), AppPreferenceManager.getInstance().getTargetAccountType(aActivity), AppPreferenceManager.getInstance().getTargetAccountCategory(aActivity)) == true) {
            return false;
        }

        return true;
    }

    /**
     * Scans every group row and returns true on the first row whose type and name both equal the
     * arguments exactly; rows with a null type or name are skipped. The cursor is closed on both
     * the match and no-match paths.
     */
    private static boolean checkLocalAccount(Activity aActivity, String aAccountName, String aAccountType)
    {
        // The initial projection.
        final String PROJECTION[] = {
                Groups.ACCOUNT_TYPE, //
                Groups.ACCOUNT_NAME, //
                Groups.TITLE, //
        };

        // Get people all group.
        Cursor cursor = aActivity.getContentResolver().query(Groups.CONTENT_URI, PROJECTION, null, null,
                                     Groups.ACCOUNT_TYPE);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                if (cursor.getString(0) != null && cursor.getString(0).compareTo(aAccountType) == 0 && cursor.getString(1) != null && cursor.getString(1).compareTo(aAccountName) == 0) {
                    cursor.close();
                    return true;
                }
            }
            cursor.close();
        }
        return false;
    }

    /**
     * For the Google type, a matching account name counts only if checkCategoryIsExist also finds
     * the stored category; for any other type the name match alone returns true.
     */
    private static boolean checkAccountIsExist(Activity aActivity, String aAccountName, String aAccountType, String aAccountCategory)
    {
        AccountManager mAccountManger = AccountManager.get(aActivity);
        if ( null != mAccountManger) {
            Account[] accounts = mAccountManger.getAccountsByType(aAccountType);
            for (Account account : accounts) {
                if (account.name.compareTo(aAccountName) == 0) {
                    if (aAccountType.compareTo("com.google") == 0) {
                        return checkCategoryIsExist(aActivity, aAccountName, aAccountCategory);
                    }
                    else {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Looks for a Google group of this account, other than the starred group, whose title equals
     * the category once every 'System Group:' text is removed; the first match returns true.
     */
    private static boolean checkCategoryIsExist(Activity aActivity, String aAccountName, String aAccountCategory)
    {
        // The initial projection.
        final String PROJECTION[] = {
                Groups.ACCOUNT_TYPE, //
                Groups.ACCOUNT_NAME, //
                Groups.TITLE, //
        };

        // Get people all group.
        Cursor cursor = aActivity.getContentResolver().query(Groups.CONTENT_URI, PROJECTION, null, null,
                Groups.ACCOUNT_TYPE);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                if (cursor.getString(0) != null && cursor.getString(0).compareTo("com.google") == 0 && cursor.getString(1) != null && cursor.getString(1).compareTo(aAccountName) == 0) {
                    if ( null != cursor.getString(2) && cursor.getString(2).compareTo(GroupDefs.STARRED_IN_ANDROID) != 0) {
                        if (cursor.getString(2).replace("System Group:", "").compareTo(aAccountCategory) == 0) {
                            cursor.close();
                            return true;
                        }
                    }
                }
            }
            cursor.close();
        }
        return false;
    }

    /**
     * Fills four parallel lists with one entry per kept account and returns the stored target's
     * position in them, or 0 when nothing matches. It returns -1 when the activity is null.
     */
    public static int getAccountExpandList(Activity aActivity, String aDefaultAccount, ArrayList<String> aAccountNameList, ArrayList<String> aAccountTypeList, ArrayList<ArrayList<String>> aCategoryList, ArrayList<ArrayList<Long>> aCategoryIDList, String aSyncAccount)
    {
        if (aActivity == null) return -1;
        // Get Account.
        AccountManager accountManager = AccountManager.get(aActivity);
        if ( null != accountManager) {
            // Account types are visited in the order of this resource array, so the output lists
            // are grouped by type in that order rather than in AccountManager's order.
            String[] ACCOUNT_TYPE_ARRAY = aActivity.getResources().getStringArray(R.array.ACCOUNT_TYPE_ARRAY);
            int selectedIndex = 0;
            // Get Other Exchange,Google and Local Account's name and put it to the list.
            if (null != ACCOUNT_TYPE_ARRAY && ACCOUNT_TYPE_ARRAY.length > 0) {
                int lCount = 0;
                for (int i = 0; i < ACCOUNT_TYPE_ARRAY.length; i++) {
                    // Fetched again for every type, and each pass keeps only accounts of the
                    // current type.
                    Account[] accounts = accountManager.getAccounts();
                    for (Account account : accounts) {
                        if (account.type.compareTo(ACCOUNT_TYPE_ARRAY[i]) == 0) {
                            // Skips the account whose name equals MySetting.queryData(100). It
                            // also skips, ignoring case, the default and sync accounts whenever
                            // those arguments are non-empty.
                            if (!account.name.equals(MySetting.queryData(100)) &&
                                    (aDefaultAccount == null || aDefaultAccount.length() <= 0 ||
                                            !aDefaultAccount.equalsIgnoreCase(account.name)) &&
                                    (aSyncAccount == null || aSyncAccount.length() <= 0 ||
                                            !aSyncAccount.equalsIgnoreCase(account.name))) {
                                aAccountNameList.add(account.name);
                                aAccountTypeList.add(account.type);

                                // Each kept account gets its own category and ID lists, and
                                // getGmailCategory always starts them with the all-contacts entry.
                                ArrayList<String> gCategory = new ArrayList<String>();
                                ArrayList<Long> gCategoryIDList = new ArrayList<Long>();
                                getGmailCategory(aActivity, account.name, gCategory, gCategoryIDList);
                                String syncTargetAccount = AppPreferenceManager.getInstance().getTargetAccountName(aActivity);
                                String syncTargetAccountType = AppPreferenceManager.getInstance().getTargetAccountType(aActivity);
                                // lCount counts only kept accounts, so selectedIndex is the
                                // target's position in aAccountNameList. Example: if the third
                                // kept account matches, selectedIndex becomes 2. A match at
                                // position 0 leaves the guard open, so a later account with the
                                // same name and type would replace it.
                                if (selectedIndex == 0 && syncTargetAccount != null && syncTargetAccount.compareTo(account.name) == 0 && syncTargetAccountType != null && syncTargetAccountType.compareTo(account.type) == 0) {
                                    selectedIndex = lCount;
                                }
                                lCount++;
                                aCategoryList.add(gCategory);
                                aCategoryIDList.add(gCategoryIDList);
                            }

                        }
                    }
                }
            }

            return selectedIndex;
        }
        return 0;
    }


    /**
     * Takes the types in array order and returns, for the first type that any account has, the
     * position of that account in the full account array. The counter restarts for each type, and
     * -1 means no type matched.
     */
    private static int getLocalTypeIndexOnAccount(Activity aActivity, String[] aLocalType) {
        AccountManager accountManager = AccountManager.get(aActivity);

        if (null != aLocalType && aLocalType.length > 0) {
            for (int i = 0; i < aLocalType.length; i++) {
                Account[] accounts = accountManager.getAccounts();
                int lCount = 0;
                for (Account account : accounts) {
                    if (account.type.compareTo(aLocalType[i]) == 0) {
                        return lCount;
                    }
                    lCount++;
                }
            }
        }
        return -1;
    }

    private static int getLocalTypeIndexOnGroup(Activity aActivity, String[] aLocalType)
    {
        if (null != aLocalType && aLocalType.length > 0) {
            final String PROJECTION[] = {
                    Groups.ACCOUNT_TYPE, // 0
                    Groups.ACCOUNT_NAME, // 1
                    Groups.DELETED, // 2
                    Groups.TITLE, // 3
                    Groups._ID, // 4
                    Groups.SYNC1, // 5
                    "sync3" // 6
            };

            // Rows are ordered by _ID, so the count returned below is a position in that order,
            // not a group ID.
            Cursor mCategoryCursor = aActivity.getContentResolver().query(Groups.CONTENT_URI, PROJECTION, null, null, Groups._ID);
            if ( null != mCategoryCursor) {
                for (int i = 0; i < aLocalType.length; i++) {
                    int icount = 0;
                    // Rewinds before each type so that every pass starts at the first row.
                    mCategoryCursor.moveToPosition(-1);
                    while (mCategoryCursor.moveToNext()) {
                        // Only groups whose DELETED column is 0 count; the first hit closes the
                        // cursor and returns its row position.
                        if (mCategoryCursor.getString(GROUP_INDEX.ACCOUNT_TYPE) != null && mCategoryCursor.getString(GROUP_INDEX.ACCOUNT_TYPE).compareTo(aLocalType[i]) == 0 && mCategoryCursor.getLong(GROUP_INDEX.DELETED) == 0) {
                            mCategoryCursor.close();
                            return icount;
                        }
                        icount++;
                    }
                }
                mCategoryCursor.close();
            }
        }
        return -1;
    }

    /**
     * Column positions matching the seven-column projections used in this class.
     */
    private static final class GROUP_INDEX
    {
        public static final int ACCOUNT_TYPE = 0;
        public static final int ACCOUNT_NAME = 1;
        public static final int DELETED      = 2;
        public static final int TITLE        = 3;
        public static final int _ID          = 4;
        public static final int SYNC1        = 5;
        public static final int SYNC3        = 6;
    }

    // Get category from table group by account name and account type.
    private static void getCategory(Activity aActivity, String aAccountName, String aAccountType, ArrayList<String> aCategory, ArrayList<Long> aCategoryIDList, boolean aLocal)
    {
        // The initial projection.
        final String PROJECTION[] = {
                Groups.ACCOUNT_TYPE, // 0
                Groups.ACCOUNT_NAME, // 1
                Groups.DELETED, // 2
                Groups.TITLE, // 3
                Groups._ID, // 4
                Groups.SYNC1, // 5
                "sync3" // 6
        };

        // In local mode the all-contacts entry goes first, and groups under the account name
        // 'pcsc' are accepted as well.
        if (aLocal) {
            // Default group it is all category.
            aCategory.add(aActivity.getResources().getString(R.string.Com_AllContacts));
            aCategoryIDList.add(GroupDefs.LOCAL_CATEGORY_INDEX);
        }

        if (null != aAccountName && null != aAccountType) {
            // Get people all group.
            Cursor mCategoryCursor = aActivity.getContentResolver().query(Groups.CONTENT_URI, PROJECTION, null, null, Groups._ID);
            if ( null != mCategoryCursor) {
                // Get people group by account name and type and group is not deleted.
                while (mCategoryCursor.moveToNext()) {
                    boolean phoneLocal = false;
                    if (aLocal) {
                        phoneLocal = mCategoryCursor.getString(1) != null && mCategoryCursor.getString(1).compareTo("pcsc") == 0;
                    }
                    // A row is kept when it is not deleted and either matches both the account
                    // name and type, or is a 'pcsc' row in local mode.
                    if (((mCategoryCursor.getString(1) != null && mCategoryCursor.getString(1).compareTo(aAccountName) == 0 && mCategoryCursor.getString(0).compareTo(aAccountType) == 0) || (phoneLocal)) && mCategoryCursor.getLong(2) == 0) {
                        String categoryName = null;
                        // For system category replace system group title.
                        categoryName = mCategoryCursor.getString(GROUP_INDEX.TITLE);
                        if (null != categoryName) {
                            String systemName = "System Group: ";
                            if (mCategoryCursor.getString(GROUP_INDEX.TITLE).startsWith(systemName)) {
                                // Example: 'System Group: Friends' becomes 'Friends'. replaceFirst
                                // treats the prefix as a regular expression, and this prefix
                                // contains no special characters.
                                categoryName = mCategoryCursor.getString(GROUP_INDEX.TITLE).replaceFirst(systemName, "");
                            }
                            // Skip the starred, frequent contacts and favorite groups.
                            if (mCategoryCursor.getString(GROUP_INDEX.TITLE).compareTo(GroupDefs.STARRED_IN_ANDROID) != 0
                                    && mCategoryCursor.getString(GROUP_INDEX.TITLE).compareToIgnoreCase("Frequent Contacts") != 0
                                    && !mCategoryCursor.getString(GROUP_INDEX.TITLE).startsWith("Favorite_")) {
                                // The skip tests above compare the raw title, so a system group is
                                // checked with its prefix still present.
                                aCategory.add(categoryName);
                                aCategoryIDList.add(mCategoryCursor.getLong(GROUP_INDEX._ID));
                            }
                        }
                    }
                }
                mCategoryCursor.close();
            }
        }
        // If category empty, set default value.
        if (aCategory.size() == 0) {
            // Reached only when aLocal is false, since local mode has already added this entry; it
            // keeps both lists non-empty and the same length.
            aCategory.add(aActivity.getResources().getString(R.string.Com_AllContacts));
            aCategoryIDList.add(GroupDefs.LOCAL_CATEGORY_INDEX);
        }
    }

    private static void getGmailCategory(Activity aActivity, String aAccountName, ArrayList<String> aCategory, ArrayList<Long> aCategoryIDList)
    {
        // The initial projection.
        final String PROJECTION[] = {
                Groups.ACCOUNT_TYPE, //
                Groups.ACCOUNT_NAME, //
                Groups.DELETED, //
                Groups.TITLE, //
                Groups._ID, //
                Groups.SYNC1, //
                "sync3" //
        };

        // Default group it is all category.
        aCategory.add(aActivity.getResources().getString(R.string.Com_AllContacts));
        // Every list therefore has the all-contacts entry at index 0, and real groups start at
        // index 1.
        aCategoryIDList.add(GroupDefs.LOCAL_CATEGORY_INDEX);

        // Get people all group.
        Cursor mCategoryCursor = aActivity.getContentResolver().query(Groups.CONTENT_URI, PROJECTION, null, null,
                Groups.ACCOUNT_TYPE);
        if (mCategoryCursor != null) {
            while (mCategoryCursor.moveToNext()) {
                // Matches on account name alone, so groups of any account type that carry this
                // name are included.
                if (mCategoryCursor.getString(1) != null && mCategoryCursor.getString(1).compareTo(aAccountName) == 0) {
                    if ( null != mCategoryCursor.getString(3) && mCategoryCursor.getString(3).compareTo(GroupDefs.STARRED_IN_ANDROID) != 0) {
                        // replace removes every occurrence of 'System Group:' in the title, and
                        // the ID list grows in step with the names.
                        aCategory.add(mCategoryCursor.getString(3).replace("System Group:", ""));
                        aCategoryIDList.add(mCategoryCursor.getLong(4));
                    }
                }
            }
            mCategoryCursor.close();
        }
    }

    // Get All account name in google account.
    public static String[] getAccountNames( Context aContext )
    {
        final String accountTypeGoogle = "com.google";
        AccountManager lAccountManager = AccountManager.get( aContext );
        Account[] lAccounts = lAccountManager.getAccountsByType( accountTypeGoogle );
        // Returns null, not an empty array, when there are no Google accounts.
        if (lAccounts != null && lAccounts.length > 0)
        {
            int lLength = lAccounts.length;
            String[] lNames = new String[ lLength ];
            for (int i = 0; i < lLength; i++)
            {
                lNames[ i ] = lAccounts[ i ].name;
            }
            return lNames;
        }
        return null;
    }

    /**
     * Returns the first Google account's name, or PPLicenseChecker.getWifiMacAddress when there is
     * no such account or no AccountManager.
     */
    public static String getBuyAccount(Context mContext) {
        AccountManager accountManager = AccountManager.get(mContext);
        String buyAccount = "";
        if (null != accountManager) {
            Account[] accounts = accountManager.getAccountsByType("com.google");
            if (null != accounts && accounts.length > 0) {
                buyAccount += accounts[0].name;
            }
        }
        if (buyAccount.length() == 0){
            buyAccount = PPLicenseChecker.getWifiMacAddress( mContext );
        }
        return buyAccount;
    }


}
