// Stand-in for the data model of the native WCXF library (com.zenvetia.bcr.wcxf.WCXFModel, not
// available): the file header and one card record, as plain public fields, which JNISDK_WCXF
// writes to and reads from a .wcxf file.
package com.zenvetia.bcr.wcxf;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Locale;

public class WCXFModel {

    public WCXFHeaderInfo mWCXFHeaderInfo = new WCXFHeaderInfo();
    public WCCardRecord mWCCardRecord = new WCCardRecord();

    /** Card images are kept as <image folder><card id><suffix>.jpg */
    final String mFrontSuffix;
    final String mBackSuffix;
    final String mPhotoSuffix;
    String mImagePath = "";

    public WCXFModel(String aFrontSuffix, String aBackSuffix, String aPhotoSuffix) {
        mFrontSuffix = aFrontSuffix;
        mBackSuffix = aBackSuffix;
        mPhotoSuffix = aPhotoSuffix;
    }

    /** Folder the card images are read from (export) and written to (import). */
    public void setImagePath(String aImagePath) {
        mImagePath = aImagePath == null ? "" : aImagePath;
    }

    public static class WCXFHeaderInfo {
        public int mCardCount;
        public String mGenerator = "";
        public int mFormatVersion;
        public String mFileID = "";
        public WCXFDate mFileCreateTime = new WCXFDate();
    }

    public static class WCXFDate {
        public int mYear;
        public int mMonth;
        public int mDay;
        public int mHour;
        public int mMinute;
        public int mSecond;

        /** "yyyy-MM-ddTHH:mm:ssZ", or "" for a date never set. */
        public String getDateString() {
            if (mYear == 0) {
                return "";
            }
            return String.format(Locale.US, "%04d-%02d-%02dT%02d:%02d:%02dZ", mYear, mMonth, mDay, mHour, mMinute, mSecond);
        }
    }

    public static class WCCardName {
        public String mPrefix = "";
        public String mFirst = "";
        public String mMiddle = "";
        public String mLast = "";
        public String mSuffix = "";
        public String mPhoneticFirst = "";
        public String mPhoneticMiddle = "";
        public String mPhoneticLast = "";
        public String mPhoneticFull = "";
        public String mFull = "";
    }

    public static class WCCardAddressDetail {
        public String mStreet = "";
        public String mCity = "";
        public String mState = "";
        public String mZIP = "";
        public String mCountry = "";
        public String mCountryCode = "";
        public String mGPS = "";
        public int mFormat;
    }

    public static class WCCardCompany {
        public String mName = "";
        public String mPhonetic = "";
    }

    public static class WCCardUserDefine {
        public String mLabel = "";
        public String mContent = "";
    }

    public static class WCCardTag {
        public String mName = "";
    }

    public static class WCCardV2Group {
        public ArrayList<String> mDefaults = new ArrayList<String>();
        public ArrayList<String> mDefines = new ArrayList<String>();
    }

    public static class WCCardAddress {
        public ArrayList<WCCardAddressDetail> mHomeArray = new ArrayList<WCCardAddressDetail>();
        public ArrayList<WCCardAddressDetail> mWorkArray = new ArrayList<WCCardAddressDetail>();
        public ArrayList<WCCardAddressDetail> mOtherArray = new ArrayList<WCCardAddressDetail>();
    }

    public static class WCCardEmail {
        public ArrayList<String> mHomeArray = new ArrayList<String>();
        public ArrayList<String> mWorkArray = new ArrayList<String>();
        public ArrayList<String> mOtherArray = new ArrayList<String>();
    }

    public static class WCCardPhone {
        public ArrayList<String> mWorkArray = new ArrayList<String>();
        public ArrayList<String> mWorkFaxArray = new ArrayList<String>();
        public ArrayList<String> mGoogleVoiceArray = new ArrayList<String>();
        public ArrayList<String> mHomeFaxArray = new ArrayList<String>();
        public ArrayList<String> mHomeArray = new ArrayList<String>();
        public ArrayList<String> mIPhoneArray = new ArrayList<String>();
        public ArrayList<String> mMainArray = new ArrayList<String>();
        public ArrayList<String> mMobileArray = new ArrayList<String>();
        public ArrayList<String> mOtherArray = new ArrayList<String>();
        public ArrayList<String> mOtherFaxArray = new ArrayList<String>();
        public ArrayList<String> mPagerArray = new ArrayList<String>();
        public ArrayList<String> mPrimaryArray = new ArrayList<String>();
    }

    public static class WCCardURL {
        public ArrayList<String> mBlogArray = new ArrayList<String>();
        public ArrayList<String> mFacebookArray = new ArrayList<String>();
        public ArrayList<String> mHomeArray = new ArrayList<String>();
        public ArrayList<String> mHomePageArray = new ArrayList<String>();
        public ArrayList<String> mLinkedInArray = new ArrayList<String>();
        public ArrayList<String> mOtherArray = new ArrayList<String>();
        public ArrayList<String> mPlurkArray = new ArrayList<String>();
        public ArrayList<String> mProfileArray = new ArrayList<String>();
        public ArrayList<String> mTwitterArray = new ArrayList<String>();
        public ArrayList<String> mWorkArray = new ArrayList<String>();
    }

    public static class WCCardIMSet {
        public ArrayList<String> mAIMArray = new ArrayList<String>();
        public ArrayList<String> mGoogleTalkArray = new ArrayList<String>();
        public ArrayList<String> mICQArray = new ArrayList<String>();
        public ArrayList<String> mJabberArray = new ArrayList<String>();
        public ArrayList<String> mMSNArray = new ArrayList<String>();
        public ArrayList<String> mQQArray = new ArrayList<String>();
        public ArrayList<String> mYahooMessengerArray = new ArrayList<String>();
    }

    public static class WCCardIM {
        public WCCardIMSet mHome = new WCCardIMSet();
        public WCCardIMSet mWork = new WCCardIMSet();
        public WCCardIMSet mOther = new WCCardIMSet();
    }

    public static class WCCardDate {
        public ArrayList<WCXFDate> mAnniversaryArray = new ArrayList<WCXFDate>();
        public ArrayList<WCXFDate> mOtherArray = new ArrayList<WCXFDate>();
    }

    public static class WCCardRecord {
        public String mUniqueID = "";
        public int mFrontRecogLang;
        public int mBackRecogLang;
        public WCXFDate mCreateTime = new WCXFDate();
        public WCXFDate mModifiedTime = new WCXFDate();
        public WCXFDate mRecognizedTime = new WCXFDate();
        public WCXFDate mBirthday = new WCXFDate();
        public ArrayList<WCCardName> mNameArray = new ArrayList<WCCardName>();
        public ArrayList<String> mNickNameArray = new ArrayList<String>();
        public ArrayList<WCCardCompany> mCompanyArray = new ArrayList<WCCardCompany>();
        public ArrayList<String> mDepartmentArray = new ArrayList<String>();
        public ArrayList<String> mPositionArray = new ArrayList<String>();
        public ArrayList<String> mSkypeArray = new ArrayList<String>();
        public ArrayList<String> mUnifiedBusinessNumberArray = new ArrayList<String>();
        public ArrayList<String> mPPAccountArray = new ArrayList<String>();
        public ArrayList<String> mGroupArray = new ArrayList<String>();
        public WCCardAddress mAddress = new WCCardAddress();
        public WCCardEmail mEmail = new WCCardEmail();
        public WCCardPhone mPhone = new WCCardPhone();
        public WCCardURL mURL = new WCCardURL();
        public WCCardIM mIM = new WCCardIM();
        public WCCardDate mDate = new WCCardDate();
        public ArrayList<WCCardUserDefine> mUserDefineArray = new ArrayList<WCCardUserDefine>();
        public ArrayList<WCCardTag> mTagArray = new ArrayList<WCCardTag>();
        public ArrayList<WCCardV2Group> mV2GroupArray = new ArrayList<WCCardV2Group>();
        public String mSex = "";
        public String mNote = "";
        public int mFrontImageSize;
        public int mBackImageSize;
        public int mIDPhotoImageSize;
        public int mImageFlag;

        /** Back to an empty record: every field as a new record has it. */
        public void clear() {
            WCCardRecord empty = new WCCardRecord();
            for (Field field : WCCardRecord.class.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
                    continue;
                }
                try {
                    field.set(this, field.get(empty));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }
}
