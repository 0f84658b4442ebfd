/*
 * Moves business cards between an exchange file and the local card database through the native
 * JNISDK_WCXF calls. Import opens the file and reads the header for the card count. For each card
 * it parses one record into a single reused WCXFModel, fills missing first and last names, skips
 * records judged empty, resolves or creates groups, and saves the card, optionally routing it
 * through duplicate detection first. Export writes a header, then builds one record per stored
 * card from its normalized fields, groups and image files and writes it. Group IDs 2 and 3 travel
 * as the tags FAVOR and unVRF, and IDs 4 to 7 as four fixed default group names, so both
 * directions use the same names for those IDs. Each native session must be opened, used and closed
 * in that order, and the record is cleared before every card because one model serves the whole
 * file.
 */
package com.zenvetia.bcr.worldcard.exchange;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.zenvetia.bcr.JNISDK;
import com.zenvetia.bcr.wcxf.JNISDK_WCXF;
import com.zenvetia.bcr.wcxf.WCXFModel;
import com.zenvetia.bcr.wcxf.WCXFModel.WCCardAddressDetail;
import com.zenvetia.bcr.wcxf.WCXFModel.WCCardCompany;
import com.zenvetia.bcr.wcxf.WCXFModel.WCCardName;
import com.zenvetia.bcr.wcxf.WCXFModel.WCCardTag;
import com.zenvetia.bcr.wcxf.WCXFModel.WCCardUserDefine;
import com.zenvetia.bcr.wcxf.WCXFModel.WCCardV2Group;
import com.zenvetia.bcr.wcxf.WCXFModel.WCXFDate;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.managers.FileManager;
import com.zenvetia.bcr.worldcard.managers.ImageManager;
import com.zenvetia.bcr.worldcard.managers.database.Card;
import com.zenvetia.bcr.worldcard.managers.database.Group;
import com.zenvetia.bcr.worldcard.managers.database.WCXF;
import com.zenvetia.bcr.worldcard.models.card.CardFieldModel;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.models.group.GroupModel;
import com.zenvetia.bcr.worldcard.outlook365.R;
import com.zenvetia.bcr.worldcard.utilities.AddressUtil;
import com.zenvetia.bcr.worldcard.utilities.BitmapUtil;
import com.zenvetia.bcr.worldcard.utilities.DateTimeUtil;
import com.zenvetia.bcr.worldcard.utilities.FileUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import com.zenvetia.bcr.worldcard.defs.CardFieldDefs;

/**
 * All members are static and no fields are shared, but the native calls take no file handle, so
 * the open file lives in native state between OpenWCXFFile and CloseWCXFFile.
 */
public class WCXF_IO {
	/**
	 * Written into every exported header as the format version.
	 */
	public static final int WCXF_VERSION			= 105;
	/**
	 * The what-code sent to the caller's Handler during import and export; arg1 carries the
	 * progress percentage and arg2 is always 0.
	 */
	public static final int MESSAGE_WCXF_STEP_COUNT	= 1000;
	public static final int MESSAGE_WCXF_OVER_TIMES		= 1001;
	
	/**
	 * Imports every card in the file, one parse per header count. Returns the number of cards
	 * counted as duplicates, or a negative value when the file cannot be opened, read or closed. When
	 * aHandler is set it gets MESSAGE_WCXF_STEP_COUNT with a percentage in arg1.
	 */
	public static int importWCXF(Context aContext, Handler aHandler, String aImportFilePath, int aTargetGroupID, boolean aIsAutoFilter, boolean aIsSync) {
		// Holds the latest native status; a negative value left here at the end becomes the return
		// value.
		int mResult = 0;
		int mCardCount = 0;
		int mDuplicateCardNumber = 0;
		// Stored cards are fetched once, before the loop, and handed to every duplicate check;
		// this method does not add the cards it saves to this list.
		LinkedList<CardModel> mDBCardModels = DBManager.mCard.querySimpleCardList(aContext, 1, false);
		// Localized names that unionCardGroup sends to the group with ID 100 instead of creating a
		// named group for them.
		String[] mOtherArray = aContext.getResources().getStringArray(R.array.DATE_NOTIFY_ARRAY);
		// One model is reused for every record in the file; parsed images are placed under
		// IMAGES_PATH.
		WCXFModel mWCXFModel = new WCXFModel("Front", "Back", "Photo");
		mWCXFModel.setImagePath(FileManager.IMAGES_PATH);
		// Mode 0 opens the file for reading; export passes 1 for writing.
		mResult = JNISDK_WCXF.OpenWCXFFile(aImportFilePath.getBytes(), 0);
		if(mResult >= 0) {
			mResult = JNISDK_WCXF.GetRootInfo(mWCXFModel);
			// The header fills mWCXFHeaderInfo, whose card count bounds the loop below.
			if(mResult >= 0) {
				// A header count of 0 skips the loop, so such a file imports nothing and returns
				// 0.
				while(mCardCount < mWCXFModel.mWCXFHeaderInfo.mCardCount) {
					// Clearing is required because the model is shared: without it, fields from
					// the previous card would carry into this one.
					mWCXFModel.mWCCardRecord.clear();
					// A fresh ID is set before parsing; whatever ID the record holds after parsing
					// names the card's image files and the saved card.
					mWCXFModel.mWCCardRecord.mUniqueID = CardModelManager.createUniqueID(10);
					mResult = JNISDK_WCXF.ParseOneCardData(mWCXFModel);
					// A parse failure stops the loop. Cards already saved stay saved, and after
					// the close the negative status is returned instead of the duplicate count.
					if(mResult < 0) {
						break;
					}
					// Names are filled before the emptiness check and the save, so a record
					// holding only a full name is stored with first and last parts.
					splitOnlyFullName(mWCXFModel);
					boolean mIsEmptyCard = emptyCard(mWCXFModel);
					// A record with no text fields is still imported when its front image file
					// exists.
					if(mIsEmptyCard == true) {
						if(FileUtil.isFileExists(ImageManager.getCardImagePath(mWCXFModel.mWCCardRecord.mUniqueID, true))) {
							mIsEmptyCard = false;
						}
					}
					// With auto-filter on, filterDuplicateCard decides; any nonzero result counts
					// the card as a duplicate and skips the save here, because that method has
					// already handled the card or left it alone.
					if(aIsAutoFilter == true && mIsEmptyCard == false) {
						// A 0 here means no match was found, and the card is saved below as a new
						// one.
						int mFCResult = filterDuplicateCard(aContext, mWCXFModel, aTargetGroupID, mDBCardModels);
						if(mFCResult != 0) {
							++ mDuplicateCardNumber;
						}
						else {
							// No stored groups are passed in, so the list holds the target group
							// or the file's groups, plus the tag groups.
							ArrayList<GroupModel> mGroupArray = unionCardGroup(mWCXFModel, aTargetGroupID, null, mOtherArray);
							// Re-queried for each card so that a group inserted for an earlier
							// card is matched by name instead of being inserted a second time.
							ArrayList<GroupModel> mDBGroupArray = DBManager.mGroup.queryGroups(true);
							for(GroupModel mGM : mGroupArray) {
								// ID -1 marks a group known only by name; in this branch it is
								// matched to a stored group by exact name, case included.
								if(mGM.mID == -1) {
									for(GroupModel mGM2 : mDBGroupArray) {
										if(mGM2.mNameExt.equals(mGM.mNameExt) == true) {
											mGM.mID = mGM2.mID;
											break;
										}
									}
									if(mGM.mID == -1) {
										// New IDs are one above the current maximum, read again
										// before each insert; with a stored maximum of 12 the new
										// group gets 13.
										mGM.mID = DBManager.mGroup.getMaxGroupID() + 1;
										DBManager.mGroup.insertGroup(mGM);
									}
								} else {
									// Groups that already have an ID may switch the login-sync
									// preference on.
									checkGoogleGroup(aContext, mGM.mID);
								}
							}
							// Front and back images are shrunk only after a successful save; the
							// ID photo is not resized.
							if(DBManager.mWcxf.saveWCXFModel(aContext, mWCXFModel, mGroupArray) == true) {
								resizeImage(ImageManager.getCardImagePath(mWCXFModel.mWCCardRecord.mUniqueID, true));
								resizeImage(ImageManager.getCardImagePath(mWCXFModel.mWCCardRecord.mUniqueID, false));
							}
						}
					}
					else if(mIsEmptyCard == false) {
						ArrayList<GroupModel> mGroupArray = unionCardGroup(mWCXFModel, aTargetGroupID, null, mOtherArray);
						ArrayList<GroupModel> mDBGroupArray = DBManager.mGroup.queryGroups(true);
						for(GroupModel mGM : mGroupArray) {
							if(mGM.mID == -1) {
								for(GroupModel mGM2 : mDBGroupArray) {
									// Unlike the auto-filter branch, names match here ignoring
									// case.
									if(mGM2.mNameExt.equalsIgnoreCase(mGM.mNameExt) == true) {
										mGM.mID = mGM2.mID;
										break;
									}
								}
								if(mGM.mID == -1) {
									mGM.mID = DBManager.mGroup.getMaxGroupID() + 1;
									DBManager.mGroup.insertGroup(mGM);
								}
							} else {
								checkGoogleGroup(aContext, mGM.mID);
							}
						}
						// A failed save leaves the images untouched and is not reported in the
						// return value.
						if(DBManager.mWcxf.saveWCXFModel(aContext, mWCXFModel, mGroupArray) == true) {
							resizeImage(ImageManager.getCardImagePath(mWCXFModel.mWCCardRecord.mUniqueID, true));
							resizeImage(ImageManager.getCardImagePath(mWCXFModel.mWCCardRecord.mUniqueID, false));
						}
					}
					// Progress is computed before the increment, so with 10 cards the messages run
					// 0, 10, 20 up to 90; this loop never sends 100.
					if(aHandler != null) {
						aHandler.obtainMessage(MESSAGE_WCXF_STEP_COUNT, (mCardCount * 100 / mWCXFModel.mWCXFHeaderInfo.mCardCount), 0).sendToTarget();
					}
					++mCardCount;
				}
			}
			// The close runs whenever the open succeeded, even after a header or parse failure,
			// and a close error takes priority over every other result.
			int mCloseResult = JNISDK_WCXF.CloseWCXFFile(0);
			if(mCloseResult < 0) {
				return mCloseResult;
			}
		}
		// A file that could not be opened, or whose header could not be read, is a failure.
		if(mResult < 0) {
			return mResult;
		}
		return mDuplicateCardNumber;
	}
	
	/**
	 * Fills first and last name from the full name, only for entries whose first and last are both
	 * null or empty and whose full name is not. If any char lies in 0x4e00 to 0x9fa5 the split is
	 * by character: one char goes to first; two give last = char 0 and first = char 1; three give
	 * last = char 0 and first = chars 1 to 2; four or more give last = chars 0 to 1 and first =
	 * the rest, so ABCD becomes last AB, first CD. Otherwise the name is split on spaces.
	 */
	private static void splitOnlyFullName(WCXFModel aWCXFModel) {
		for(Iterator<WCCardName> mIterator = aWCXFModel.mWCCardRecord.mNameArray.iterator(); mIterator.hasNext();) {
			WCCardName mWCCardName = mIterator.next();
			String mFirst = mWCCardName.mFirst;
			String mLast = mWCCardName.mLast;
			String mFull = mWCCardName.mFull;
			if((mFirst == null || mFirst.length() == 0) && (mLast == null || mLast.length() == 0) && (mFull != null && mFull.length() > 0)) {
				if(hasHanzi(mFull) == true) {
					// A single char fills only first; last keeps its null or empty value.
					if(mFull.length() == 1) {
						mWCCardName.mFirst = mFull;
					}
					else if(mFull.length() == 2) {
						mWCCardName.mFirst = "";
						mWCCardName.mLast = "";
						mWCCardName.mFirst += mFull.toCharArray()[1];
						mWCCardName.mLast += mFull.toCharArray()[0];
					}
					else if(mFull.length() == 3) {
						mWCCardName.mFirst = "";
						mWCCardName.mLast = "";
						mWCCardName.mFirst += mFull.toCharArray()[1];
						mWCCardName.mFirst += mFull.toCharArray()[2];
						mWCCardName.mLast += mFull.toCharArray()[0];
					}
					else {
						// With four or more chars, the first two become the last name.
						mWCCardName.mFirst = "";
						mWCCardName.mLast = "";
						for(int i=2;i<mFull.length();i++) {
							mWCCardName.mFirst += mFull.toCharArray()[i];
						}
						mWCCardName.mLast += mFull.toCharArray()[0];
						mWCCardName.mLast += mFull.toCharArray()[1];
					}
				}
				else {
					// Splitting on a single space keeps empty tokens, so doubled spaces put an
					// empty string among the parts.
					String[] mNames = mFull.split(" ");
					// One token fills only first, leaving last as it was.
					if(mNames.length == 1) {
						mWCCardName.mFirst = mNames[0];
					}
					else if(mNames.length == 2) {
						mWCCardName.mFirst = mNames[0];
						mWCCardName.mLast = mNames[1];
					}
					else {
						// With three or more tokens, tokens 1 onward are joined with no separator
						// into last, so A B C gives first A and last BC.
						mWCCardName.mFirst = mNames[0];
						mWCCardName.mLast = mNames[1];
						for(int i=2;i<mNames.length;i++) {
							mWCCardName.mLast += mNames[i];
						}
					}
				}
			}
		}
	}
	
	/**
	 * Returns false as soon as any checked list has an entry or the note is non-empty. The running
	 * count is never reset, but each check returns at its first nonzero sum, so only the current
	 * group can push it over. Custom fields, birthday, sex, PP accounts, tags and groups are not
	 * checked, so a record holding only those counts as empty.
	 */
	private static boolean emptyCard(WCXFModel aWcxf) {
		boolean mIsEmptyCard = true;
		int mCount = 0;
		//CardAddress
		mCount += aWcxf.mWCCardRecord.mAddress.mHomeArray.size();
		mCount += aWcxf.mWCCardRecord.mAddress.mWorkArray.size();
		mCount += aWcxf.mWCCardRecord.mAddress.mOtherArray.size();
		if(mCount > 0) {
			return false;
		}
		//CardPhone
		mCount += aWcxf.mWCCardRecord.mPhone.mWorkArray.size();
		mCount += aWcxf.mWCCardRecord.mPhone.mWorkFaxArray.size();
		mCount += aWcxf.mWCCardRecord.mPhone.mGoogleVoiceArray.size();
		mCount += aWcxf.mWCCardRecord.mPhone.mHomeFaxArray.size();
		mCount += aWcxf.mWCCardRecord.mPhone.mHomeArray.size();
		mCount += aWcxf.mWCCardRecord.mPhone.mIPhoneArray.size();
		mCount += aWcxf.mWCCardRecord.mPhone.mMainArray.size();
		mCount += aWcxf.mWCCardRecord.mPhone.mMobileArray.size();
		mCount += aWcxf.mWCCardRecord.mPhone.mOtherArray.size();
		mCount += aWcxf.mWCCardRecord.mPhone.mOtherFaxArray.size();
		mCount += aWcxf.mWCCardRecord.mPhone.mPagerArray.size();
		mCount += aWcxf.mWCCardRecord.mPhone.mPrimaryArray.size();
		if(mCount > 0) {
			return false;
		}
		//CardCompany
		mCount += aWcxf.mWCCardRecord.mCompanyArray.size();
		//CardDepartment
		mCount += aWcxf.mWCCardRecord.mDepartmentArray.size();
		//CardPosition
		mCount += aWcxf.mWCCardRecord.mPositionArray.size();
		if(mCount > 0) {
			return false;
		}
		//CardEmail
		mCount += aWcxf.mWCCardRecord.mEmail.mHomeArray.size();
		mCount += aWcxf.mWCCardRecord.mEmail.mWorkArray.size();
		mCount += aWcxf.mWCCardRecord.mEmail.mOtherArray.size();
		if(mCount > 0) {
			return false;
		}
		//CardName
		mCount += aWcxf.mWCCardRecord.mNameArray.size();
		if(mCount > 0) {
			return false;
		}
		//CardUnifiedBusinessNumber
		mCount += aWcxf.mWCCardRecord.mUnifiedBusinessNumberArray.size();
		if(mCount > 0) {
			return false;
		}
		//CardDate
		mCount += aWcxf.mWCCardRecord.mDate.mAnniversaryArray.size();
		mCount += aWcxf.mWCCardRecord.mDate.mOtherArray.size();
		if(mCount > 0) {
			return false;
		}
		//CardURL
		mCount += aWcxf.mWCCardRecord.mURL.mBlogArray.size();
		mCount += aWcxf.mWCCardRecord.mURL.mFacebookArray.size();
		mCount += aWcxf.mWCCardRecord.mURL.mHomeArray.size();
		mCount += aWcxf.mWCCardRecord.mURL.mHomePageArray.size();
		mCount += aWcxf.mWCCardRecord.mURL.mLinkedInArray.size();
		mCount += aWcxf.mWCCardRecord.mURL.mOtherArray.size();
		mCount += aWcxf.mWCCardRecord.mURL.mPlurkArray.size();
		mCount += aWcxf.mWCCardRecord.mURL.mProfileArray.size();
		mCount += aWcxf.mWCCardRecord.mURL.mTwitterArray.size();
		mCount += aWcxf.mWCCardRecord.mURL.mWorkArray.size();
		if(mCount > 0) {
			return false;
		}
		//CardSkype
		mCount += aWcxf.mWCCardRecord.mSkypeArray.size();
		if(mCount > 0) {
			return false;
		}
		//CardNickName
		mCount += aWcxf.mWCCardRecord.mNickNameArray.size();
		if(mCount > 0) {
			return false;
		}
		//CardNote
		if((aWcxf.mWCCardRecord.mNote != null) && (aWcxf.mWCCardRecord.mNote.length() > 0)) {
			return false;
		}
		//CardHomeIM
		mCount += aWcxf.mWCCardRecord.mIM.mHome.mAIMArray.size();
		mCount += aWcxf.mWCCardRecord.mIM.mHome.mGoogleTalkArray.size();
		mCount += aWcxf.mWCCardRecord.mIM.mHome.mICQArray.size();
		mCount += aWcxf.mWCCardRecord.mIM.mHome.mJabberArray.size();
		mCount += aWcxf.mWCCardRecord.mIM.mHome.mMSNArray.size();
		mCount += aWcxf.mWCCardRecord.mIM.mHome.mQQArray.size();
		mCount += aWcxf.mWCCardRecord.mIM.mHome.mYahooMessengerArray.size();
		if(mCount > 0) {
			return false;
		}
		//CardWorkIM
		mCount += aWcxf.mWCCardRecord.mIM.mWork.mAIMArray.size();
		mCount += aWcxf.mWCCardRecord.mIM.mWork.mGoogleTalkArray.size();
		mCount += aWcxf.mWCCardRecord.mIM.mWork.mICQArray.size();
		mCount += aWcxf.mWCCardRecord.mIM.mWork.mJabberArray.size();
		mCount += aWcxf.mWCCardRecord.mIM.mWork.mMSNArray.size();
		mCount += aWcxf.mWCCardRecord.mIM.mWork.mQQArray.size();
		mCount += aWcxf.mWCCardRecord.mIM.mWork.mYahooMessengerArray.size();
		if(mCount > 0) {
			return false;
		}
		//CardOtherIM
		mCount += aWcxf.mWCCardRecord.mIM.mOther.mAIMArray.size();
		mCount += aWcxf.mWCCardRecord.mIM.mOther.mGoogleTalkArray.size();
		mCount += aWcxf.mWCCardRecord.mIM.mOther.mICQArray.size();
		mCount += aWcxf.mWCCardRecord.mIM.mOther.mJabberArray.size();
		mCount += aWcxf.mWCCardRecord.mIM.mOther.mMSNArray.size();
		mCount += aWcxf.mWCCardRecord.mIM.mOther.mQQArray.size();
		mCount += aWcxf.mWCCardRecord.mIM.mOther.mYahooMessengerArray.size();
		if(mCount > 0) {
			return false;
		}
		return mIsEmptyCard;
	}
	
	/**
	 * Looks the record up by unique ID and modified time and acts on the status. 2 replaces the
	 * stored card, keeping its groups. 1 and 3 read the stored card back by the record's ID and
	 * pass it to insertCard with the file's groups. 4 falls back to a content match, where only 2
	 * leads to a replace. The final status is returned: 0 from either lookup tells importWCXF to
	 * save the card as new, and any other value counts it as a duplicate.
	 */
	public static int filterDuplicateCard(Context aContext, WCXFModel aModel, int aDefaultGroupID, LinkedList<CardModel> aDBCardModels) {
		String[] mOtherArray = aContext.getResources().getStringArray(R.array.DATE_NOTIFY_ARRAY);
		// Passed empty to the ID lookup; the replace branches merge whatever it holds afterwards
		// into the new group list.
		ArrayList<GroupModel> mDBGroupArray = new ArrayList<GroupModel>();
		int mResult = DBManager.mWcxf.findDuplicateCardByCardID(aModel.mWCCardRecord.mUniqueID, aModel.mWCCardRecord.mModifiedTime.getDateString(), aDBCardModels, mDBGroupArray);
		// Every branch below resolves named groups the same way importWCXF does: match a stored
		// name ignoring case, otherwise insert with the next ID.
		if(mResult == 2) {
			// Replace the stored card, keeping its existing groups
			ArrayList<GroupModel> mGroupArray = unionCardGroup(aModel, aDefaultGroupID, mDBGroupArray, mOtherArray);
			ArrayList<GroupModel> mDBGroupArray2 = DBManager.mGroup.queryGroups(true);
			for(GroupModel mGM : mGroupArray) {
				if(mGM.mID == -1) {
					for(GroupModel mGM2 : mDBGroupArray2) {
						if(mGM2.mNameExt.equalsIgnoreCase(mGM.mNameExt) == true) {
							mGM.mID = mGM2.mID;
							break;
						}
					}
					if(mGM.mID == -1) {
						mGM.mID = DBManager.mGroup.getMaxGroupID() + 1;
						DBManager.mGroup.insertGroup(mGM);
					}
				} else {
					checkGoogleGroup(aContext, mGM.mID);
				}
			}
			// The delete comes before the save, which writes the record under the same unique ID.
			DBManager.mCard.deleteCompletedCard(aModel.mWCCardRecord.mUniqueID);
			DBManager.mWcxf.saveWCXFModel(aContext, aModel, mGroupArray);
		}
		else if(mResult == 3) {
			ArrayList<GroupModel> mGroupArray = unionCardGroup(aModel, aDefaultGroupID, null, mOtherArray);
			ArrayList<GroupModel> mDBGroupArray2 = DBManager.mGroup.queryGroups(true);
			for(GroupModel mGM : mGroupArray) {
				if(mGM.mID == -1) {
					for(GroupModel mGM2 : mDBGroupArray2) {
						if(mGM2.mNameExt.equalsIgnoreCase(mGM.mNameExt) == true) {
							mGM.mID = mGM2.mID;
							break;
						}
					}
					if(mGM.mID == -1) {
						mGM.mID = DBManager.mGroup.getMaxGroupID() + 1;
						DBManager.mGroup.insertGroup(mGM);
					}
				} else {
					checkGoogleGroup(aContext, mGM.mID);
				}
			}
			// The stored card is read back by the record's ID and passed with the new group list
			// to insertCard.
			CardModel mCardModel = DBManager.mCard.querySimpleCard(aContext, aModel.mWCCardRecord.mUniqueID);
			DBManager.mCard.insertCard(mCardModel, mGroupArray);
		}
		else if(mResult == 1) {
			ArrayList<GroupModel> mGroupArray = unionCardGroup(aModel, aDefaultGroupID, null, mOtherArray);
			ArrayList<GroupModel> mDBGroupArray2 = DBManager.mGroup.queryGroups(true);
			for(GroupModel mGM : mGroupArray) {
				if(mGM.mID == -1) {
					for(GroupModel mGM2 : mDBGroupArray2) {
						if(mGM2.mNameExt.equalsIgnoreCase(mGM.mNameExt) == true) {
							mGM.mID = mGM2.mID;
							break;
						}
					}
					if(mGM.mID == -1) {
						mGM.mID = DBManager.mGroup.getMaxGroupID() + 1;
						DBManager.mGroup.insertGroup(mGM);
					}
				} else {
					checkGoogleGroup(aContext, mGM.mID);
				}
			}
			CardModel mCardModel = DBManager.mCard.querySimpleCard(aContext, aModel.mWCCardRecord.mUniqueID);
			DBManager.mCard.insertCard(mCardModel, mGroupArray);
		}
		else if(mResult == 4) {
			// No match by card ID; compare by card content instead
			mResult = DBManager.mWcxf.findDuplicateCardByInfo(aContext, aModel, aDBCardModels);
			if(mResult == 2) {
				ArrayList<GroupModel> mGroupArray = unionCardGroup(aModel, aDefaultGroupID, mDBGroupArray, mOtherArray);
				ArrayList<GroupModel> mDBGroupArray2 = DBManager.mGroup.queryGroups(true);
				for(GroupModel mGM : mGroupArray) {
					if(mGM.mID == -1) {
						for(GroupModel mGM2 : mDBGroupArray2) {
							if(mGM2.mNameExt.equalsIgnoreCase(mGM.mNameExt) == true) {
								mGM.mID = mGM2.mID;
								break;
							}
						}
						if(mGM.mID == -1) {
							mGM.mID = DBManager.mGroup.getMaxGroupID() + 1;
							DBManager.mGroup.insertGroup(mGM);
						}
					} else {
						checkGoogleGroup(aContext, mGM.mID);
					}
				}
				DBManager.mCard.deleteCompletedCard(aModel.mWCCardRecord.mUniqueID);
				DBManager.mWcxf.saveWCXFModel(aContext, aModel, mGroupArray);
			}
		}
		return mResult;
	}
	
	/**
	 * Builds the group list for one card from, in order: the stored groups passed in, then either
	 * the target group or the file's groups, then the groups for the tags. Entries with a real ID
	 * are ready to use; entries with ID -1 carry only a name and are matched or inserted by the
	 * caller.
	 */
	private static ArrayList<GroupModel> unionCardGroup(WCXFModel aModel, int aDefaultGroupID, ArrayList<GroupModel> aDBGroups, String[] aOtherArray) {
		int mTag = 0;
		ArrayList<GroupModel> mGroupArray = new ArrayList<GroupModel>();
		// Stored groups come first, so later name checks skip names the card already has.
		if(aDBGroups != null && aDBGroups.size() > 0) {
			mGroupArray.addAll(aDBGroups);
		}
		// A target group overrides the file: none of the record's group names are used, only its
		// tags.
		if(aDefaultGroupID != -1) {
			int mHasDefaultGM = 0;
			for(Iterator<GroupModel> mIterator=mGroupArray.iterator();mIterator.hasNext();) {
				GroupModel mGM = mIterator.next();
				if(mGM.mID == aDefaultGroupID) {
					mHasDefaultGM = 1;
					break;
				}
			}
			if(mHasDefaultGM == 0) {
				GroupModel mGM = new GroupModel();
				mGM.mID = aDefaultGroupID;
				mGroupArray.add(mGM);
			}
		}
		else {
			// Records without V2 groups fall back to the flat list of group names.
			if(aModel.mWCCardRecord.mV2GroupArray.size() == 0) {
				for(Iterator<String> mIterator=aModel.mWCCardRecord.mGroupArray.iterator();mIterator.hasNext();) {
					String mName = mIterator.next();
					// These two names are skipped, ignoring case, and never become groups.
					if(mName.equalsIgnoreCase("Unverified") == true || mName.equalsIgnoreCase("Unfiled") == true) {
						continue;
					}
					int mHasDefaultGM = 0;
					for(Iterator<GroupModel> mIterator2=mGroupArray.iterator();mIterator2.hasNext();) {
						GroupModel mGM = mIterator2.next();
						// Each name is added once per card; this check is case-sensitive.
						if(mGM.mNameExt.equals(mName) == true) {
							mHasDefaultGM = 1;
							break;
						}
					}
					if(mHasDefaultGM == 0) {
						GroupModel mGM = new GroupModel();
						mGM.mNameExt = mName;
						// mNameExt keeps the name from the file, while mName gets the current Unix
						// time appended.
						mGM.mName = mName + DateTimeUtil.getCurrentUnixTime();
						mGM.mID = -1;
						mGroupArray.add(mGM);
					}
				}
			}
			else {
				// Each V2 group contributes its defaults first and then its defines.
				for(Iterator<WCCardV2Group> mIterator=aModel.mWCCardRecord.mV2GroupArray.iterator();mIterator.hasNext();) {
					WCCardV2Group mV2Group = mIterator.next();
					for(Iterator<String> mIterator2=mV2Group.mDefaults.iterator();mIterator2.hasNext();) {
						String mDefault = mIterator2.next();
						int mHasDefaultGM = 0;
						for(Iterator<GroupModel> mIterator3=mGroupArray.iterator();mIterator3.hasNext();) {
							GroupModel mGM = mIterator3.next();
							// Defaults are matched ignoring case.
							if(mGM.mNameExt.equalsIgnoreCase(mDefault) == true) {
								mHasDefaultGM = 1;
								break;
							}
						}
						if(mHasDefaultGM == 0) {
							GroupModel mGM = new GroupModel();
							mGM.mNameExt = mDefault;
							mGM.mName = mDefault + DateTimeUtil.getCurrentUnixTime();
							// These four names map to the fixed IDs 4 to 7, which exportWCXF
							// writes back as the same names; any other default becomes a new group
							// with ID -1.
							if(mDefault.equalsIgnoreCase("My Contacts(Gmail)") == true) {
								mGM.mID = 4;
							}
							else if(mDefault.equalsIgnoreCase("Friends(Gmail)") == true) {
								mGM.mID = 5;
							}
							else if(mDefault.equalsIgnoreCase("Family(Gmail)") == true) {
								mGM.mID = 6;
							}
							else if(mDefault.equalsIgnoreCase("Coworkers(Gmail)") == true) {
								mGM.mID = 7;
							}
							else {
								mGM.mID = -1;
							}
							mGroupArray.add(mGM);
						}
					}
					// Defines are matched case-sensitively, unlike defaults.
					for(Iterator<String> mIterator2=mV2Group.mDefines.iterator();mIterator2.hasNext();) {
						String mDefine = mIterator2.next();
						int mHasDefaultGM = 0;
						for(Iterator<GroupModel> mIterator3=mGroupArray.iterator();mIterator3.hasNext();) {
							GroupModel mGM = mIterator3.next();
							if(mGM.mNameExt.equals(mDefine) == true) {
								mHasDefaultGM = 1;
								break;
							}
						}
						if(mHasDefaultGM == 0) {
							int mIsUnfiledOrOtherCOntact = 0;
							// Unfiled, Other Contacts and every entry of DATE_NOTIFY_ARRAY go to
							// ID 100 instead of becoming named groups.
							if(mDefine.equalsIgnoreCase("Unfiled") == true || mDefine.equalsIgnoreCase("Other Contacts") == true) {
								mIsUnfiledOrOtherCOntact = 1;
							}
							else {
								for(int i=0;i<aOtherArray.length;i++) {
									if(mDefine.equalsIgnoreCase(aOtherArray[i]) == true) {
										mIsUnfiledOrOtherCOntact = 1;
										break;
									}
								}
							}
							if(mIsUnfiledOrOtherCOntact == 1) {
								GroupModel mGM = new GroupModel();
								mGM.mID = 100;
								mGroupArray.add(mGM);
							} else {
								GroupModel mGM = new GroupModel();
								mGM.mNameExt = mDefine;
								mGM.mName = mDefine + DateTimeUtil.getCurrentUnixTime();
								mGM.mID = -1;
								mGroupArray.add(mGM);
							}
						}
					}
				}
			}
		}
		// Each of the two tags adds at most one group; mTag counts only the groups this loop adds,
		// not ones already in the list.
		int mHasFavor = 0;
		int mHasUnverified = 0;
		for(Iterator<WCCardTag> mIterator=aModel.mWCCardRecord.mTagArray.iterator();mIterator.hasNext();) {
			WCCardTag mWCCardTag = mIterator.next();
			// Tags with a null name are skipped.
			if(mWCCardTag.mName == null) {
				continue;
			}
			// FAVOR maps to ID 2, matched case-sensitively, and only its first occurrence is
			// handled.
			if(mHasFavor == 0 && mWCCardTag.mName.equals("FAVOR") == true) {
				int mHasDefaultGM = 0;
				for(Iterator<GroupModel> mIterator2=mGroupArray.iterator();mIterator2.hasNext();) {
					GroupModel mGM = mIterator2.next();
					if(mGM.mID == 2) {
						mHasDefaultGM = 1;
						break;
					}
				}
				// An ID 2 that is already present is not counted in mTag, so the list is then not
				// treated as tag-only.
				if(mHasDefaultGM == 0) {
					GroupModel mGM = new GroupModel();
					mGM.mID = 2;
					mGroupArray.add(mGM);
					mHasFavor = 1;
					++mTag;
				} else {
					mHasFavor = 1;
				}
			}
			else if(mHasUnverified == 0 && mWCCardTag.mName.equals("unVRF") == true) {
				// unVRF maps to ID 3, handled the same way as FAVOR.
				int mHasDefaultGM = 0;
				for(Iterator<GroupModel> mIterator2=mGroupArray.iterator();mIterator2.hasNext();) {
					GroupModel mGM = mIterator2.next();
					if(mGM.mID == 3) {
						mHasDefaultGM = 1;
						break;
					}
				}
				if(mHasDefaultGM == 0) {
					GroupModel mGM = new GroupModel();
					mGM.mID = 3;
					mGroupArray.add(mGM);
					mHasUnverified = 1;
					++mTag;
				} else {
					mHasUnverified = 1;
				}
			}
		}
		// Only tag groups were added, so the card also goes to Unfiled
		if(mTag == mGroupArray.size()) {
			// An empty list also matches, since 0 equals 0, so a card with no groups and no tags
			// gets only ID 100; a card whose only group is a newly added FAVOR tag gets IDs 2 and
			// 100.
			GroupModel mGM = new GroupModel();
			mGM.mID = 100;
			mGroupArray.add(mGM);
		}
		return mGroupArray;
	}
	
	/**
	 * Switches the login-sync preference on when it is off and the group ID is one of 4 to 7, the
	 * IDs unionCardGroup gives the four fixed default names; it never switches the preference off.
	 */
	private static void checkGoogleGroup(Context aContext, int aGroupID) {
		if(AppPreferenceManager.getInstance().getLoginSyncValue(aContext) == false) {
			if(aGroupID == 4 || aGroupID == 5 || aGroupID == 6 || aGroupID == 7) {
				AppPreferenceManager.getInstance().setLoginSyncValue(aContext, true);
			}
		}
	}
	
	/**
	 * Replaces the JPEG at the given path with a resized copy when computeSampleSize returns a
	 * factor above 1, or when the image has more than 2,000,000 pixels; a 2000 by 1500 image has
	 * 3,000,000 and is always rewritten. Missing files are ignored.
	 */
	private static void resizeImage(String aSourceImagePath) {
		if(FileUtil.isFileExists(aSourceImagePath) == true) {
			// Every call uses this one temp file, so resizes must run one at a time.
			String mTmpPath = FileManager.TEMP_PATH + "WCXFTempResizeImage.jpg";
			BitmapFactory.Options mOptions = BitmapUtil.getSizeOptions(aSourceImagePath);
			int mSampleSize = BitmapUtil.computeSampleSize(mOptions.outWidth, mOptions.outHeight, 1600, 1200);
			if(mSampleSize > 1 || (mOptions.outWidth * mOptions.outHeight) > 2000000) {
				// The temp file is cleared first; the source is deleted only after the native
				// resize, then the temp is copied back and removed.
				FileUtil.deleteFile(mTmpPath);
				JNISDK.JpegFileResize(aSourceImagePath.getBytes(), mSampleSize, 1600, mTmpPath.getBytes());
				FileUtil.deleteFile(aSourceImagePath);
				FileUtil.copyFile(mTmpPath, aSourceImagePath);
				FileUtil.deleteFile(mTmpPath);
			}
		}
	}
	
	/**
	 * True when any char lies in 0x4e00 to 0x9fa5 inclusive; the scan stops at the first such
	 * char, and an empty string gives false.
	 */
	private static boolean hasHanzi(String aName) {
		boolean mIsHasHanzi = false;
		for(int i=0;i<aName.toCharArray().length;i++) {
			char mC = aName.toCharArray()[i];
			if(mC >= 0x4e00 && mC <= 0x9fa5) {
				mIsHasHanzi = true;
				break;
			}
		}
		return mIsHasHanzi;
	}
	
	/**
	 * Writes the listed cards to a new file and returns the native status of the last step: the
	 * open result when the open did not return 0, otherwise the close result. IDs missing from the
	 * database are skipped and send no progress. When none of the listed cards exists, the file at
	 * the path is deleted afterwards.
	 */
	public static int exportWCXF(Context aContext, ArrayList<String> aCardIDs, boolean aIsMyCard, Handler aHandler, String aWcxfFilePath) {
		// Mode 1 opens for writing; only an exact 0 counts as success here.
		int mResult = JNISDK_WCXF.OpenWCXFFile(aWcxfFilePath.getBytes(), 1);
		int mCount = 0;
		if(mResult == 0) {
			WCXFModel mWCXFModel = new WCXFModel("Front", "Back", "Photo");
			mWCXFModel.setImagePath(FileManager.IMAGES_PATH);
			mWCXFModel.mWCXFHeaderInfo.mGenerator = "WorldCard SF for Android " + DateTimeUtil.getBuildVersion(aContext);
			// The header count is the number of IDs requested, taken before missing IDs are
			// skipped.
			mWCXFModel.mWCXFHeaderInfo.mCardCount = aCardIDs.size();
			mWCXFModel.mWCXFHeaderInfo.mFormatVersion = WCXF_VERSION;
			mWCXFModel.mWCXFHeaderInfo.mFileID = CardModelManager.createUniqueID(10);
			mWCXFModel.mWCXFHeaderInfo.mFileCreateTime = getWCXFDate(new Date());
			// Records are written only while the latest native result is above 0, starting with
			// this one; once a write returns 0 or less, later cards are still counted and reported
			// but not written.
			mResult = JNISDK_WCXF.WriteRootInfo(mWCXFModel);
			for(Iterator<String> mIterator=aCardIDs.iterator();mIterator.hasNext();) {
				String mCardID = mIterator.next();
				// Only existing cards count toward mCount, which drives both progress and the
				// final delete.
				if(DBManager.mCard.queryCardExist(mCardID, 1) == false) {
					continue;
				}
				++mCount;
				if(mResult > 0) {
					// Cleared first because the model is shared across cards.
					mWCXFModel.mWCCardRecord.clear();
					mWCXFModel.mWCCardRecord.mUniqueID = mCardID;
					CardModel mCardModel = DBManager.mCard.queryCompletedCard(aContext, mCardID);
					if(mCardModel != null) {
						if(mCardModel.mFrontRecognizedLang != null && mCardModel.mFrontRecognizedLang.length() > 0) {
							// The recognized-language strings must hold a decimal integer for
							// Integer.valueOf.
							mWCXFModel.mWCCardRecord.mFrontRecogLang = Integer.valueOf(mCardModel.mFrontRecognizedLang);
						}
						if(mCardModel.mRearRecognizedLang != null && mCardModel.mRearRecognizedLang.length() > 0) {
							mWCXFModel.mWCCardRecord.mBackRecogLang = Integer.valueOf(mCardModel.mRearRecognizedLang);
						}
						WCXFDate mCreatedTime = null;
						if(mCardModel.mCreatedTime != null && mCardModel.mCreatedTime.length() > 0) {
							// A value starting with 0000-00-00 is treated as no date and leaves
							// the field null, as does any string that fails to parse.
							if(mCardModel.mCreatedTime.startsWith("0000-00-00") == false) {
								mCreatedTime = getWCXFDateByString(mCardModel.mCreatedTime);
							}
						}
						mWCXFModel.mWCCardRecord.mCreateTime = mCreatedTime;
						WCXFDate mModifiedTime = null;
						if(mCardModel.mModifiedTime != null && mCardModel.mModifiedTime.length() > 0) {
							if(mCardModel.mModifiedTime.startsWith("0000-00-00") == false) {
								mModifiedTime = getWCXFDateByString(mCardModel.mModifiedTime);
							}
						}
						mWCXFModel.mWCCardRecord.mModifiedTime = mModifiedTime;
						WCXFDate mRecognizedTime = null;
						if(mCardModel.mRecognizedTime != null && mCardModel.mRecognizedTime.length() > 0) {
							if(mCardModel.mRecognizedTime.startsWith("0000-00-00") == false) {
								mRecognizedTime = getWCXFDateByString(mCardModel.mRecognizedTime);
							}
						}
						mWCXFModel.mWCCardRecord.mRecognizedTime = mRecognizedTime;
						//0
						if(mCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NAME).size() > 0) {
							// Name parts come from mData 0 to 5 and 7, with index 6 not read; the
							// full name is rebuilt from first, middle and last.
							for(CardFieldModel mCardFieldModel : mCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NAME)) {
								WCCardName mWCCardName = new WCCardName();
								mWCCardName.mPrefix = mCardFieldModel.mData[0];
								mWCCardName.mFirst = mCardFieldModel.mData[1];
								mWCCardName.mMiddle = mCardFieldModel.mData[2];
								mWCCardName.mLast = mCardFieldModel.mData[3];
								mWCCardName.mSuffix = mCardFieldModel.mData[4];
								mWCCardName.mPhoneticFirst = mCardFieldModel.mData[5];
								mWCCardName.mPhoneticLast = mCardFieldModel.mData[7];
								mWCCardName.mFull = CardModelManager.getCombinedFullName(aContext, mWCCardName.mFirst, mWCCardName.mMiddle, mWCCardName.mLast);
								mWCXFModel.mWCCardRecord.mNameArray.add(mWCCardName);
							}
						}
						//9
						if(mCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NICKNAME).size() > 0) {
							for(CardFieldModel mCardFieldModel : mCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NICKNAME)) {
								if(mCardFieldModel.mValue != null && mCardFieldModel.mValue.length() > 0) {
									mWCXFModel.mWCCardRecord.mNickNameArray.add(mCardFieldModel.mValue);
								}
							}
						}
						//4
						if(mCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ADDRESS).size() > 0) {
							for(CardFieldModel mCardFieldModel : mCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ADDRESS)) {
								WCCardAddressDetail mWCCardAddressDetail = new WCCardAddressDetail();
								// An address holding only a country is written with every part
								// blank, but still with its format and subtype.
								if(AddressUtil.CheckAddressFieldOnlyCountry(mCardFieldModel) == false) {
									mWCCardAddressDetail.mStreet = mCardFieldModel.mData[0];
									mWCCardAddressDetail.mCity = mCardFieldModel.mData[1];
									mWCCardAddressDetail.mState = mCardFieldModel.mData[2];
									mWCCardAddressDetail.mZIP = mCardFieldModel.mData[3];
									mWCCardAddressDetail.mCountry = mCardFieldModel.mData[4];
									mWCCardAddressDetail.mCountryCode = mCardFieldModel.mData[5];
									mWCCardAddressDetail.mGPS = mCardFieldModel.mData[6];
								}	else {
									mWCCardAddressDetail.mStreet = "";
									mWCCardAddressDetail.mCity = "";
									mWCCardAddressDetail.mState = "";
									mWCCardAddressDetail.mZIP = "";
									mWCCardAddressDetail.mCountry = "";
									mWCCardAddressDetail.mCountryCode = "";
									mWCCardAddressDetail.mGPS = "";
								}
								// The format is optional; when present it must be a decimal
								// integer.
								String mFormat = mCardFieldModel.mData[7];
								if(mFormat != null && mFormat.length() > 0) {
									mWCCardAddressDetail.mFormat = Integer.valueOf(mFormat);
								}
								// Addresses whose subtype is not work, home or other are dropped.
								if(mCardFieldModel.mSubtype == CardFieldDefs.SUBTYPE.ADDRESS.WORK) {
									mWCXFModel.mWCCardRecord.mAddress.mWorkArray.add(mWCCardAddressDetail);
								}
								else if(mCardFieldModel.mSubtype == CardFieldDefs.SUBTYPE.ADDRESS.HOME) {
									mWCXFModel.mWCCardRecord.mAddress.mHomeArray.add(mWCCardAddressDetail);
								}
								else if(mCardFieldModel.mSubtype == CardFieldDefs.SUBTYPE.ADDRESS.OTHER) {
									mWCXFModel.mWCCardRecord.mAddress.mOtherArray.add(mWCCardAddressDetail);
								}
							}
						}
						//3
						if(mCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ORGANIZATION).size() > 0) {
							for(CardFieldModel mCardFieldModel : mCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ORGANIZATION)) {
								// Each organization field adds exactly one entry to each of the
								// company, department and position arrays, blank when the value is
								// missing, so index i in all three arrays belongs to the same
								// organization.
								String mName = mCardFieldModel.mData[1];
								if(mName != null && mName.length() > 0) {
									WCCardCompany mWCCardCompany = new WCCardCompany();
									mWCCardCompany.mName = mCardFieldModel.mData[1];
									mWCCardCompany.mPhonetic = mCardFieldModel.mData[2];
									mWCXFModel.mWCCardRecord.mCompanyArray.add(mWCCardCompany);
								} else {
									mWCXFModel.mWCCardRecord.mCompanyArray.add(new WCCardCompany());
								}
								String mDepartment = mCardFieldModel.mData[4];
								if(mDepartment != null && mDepartment.length() > 0) {
									mWCXFModel.mWCCardRecord.mDepartmentArray.add(mDepartment);
								} else {
									mWCXFModel.mWCCardRecord.mDepartmentArray.add("");
								}
								String mPosition = mCardFieldModel.mData[6];
								if(mPosition != null && mPosition.length() > 0) {
									mWCXFModel.mWCCardRecord.mPositionArray.add(mPosition);
								} else {
									mWCXFModel.mWCCardRecord.mPositionArray.add("");
								}
							}
						}
						//2
						if(mCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.EMAIL).size() > 0) {
							for(CardFieldModel mCardFieldModel : mCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.EMAIL)) {
								if(mCardFieldModel.mValue != null && mCardFieldModel.mValue.length() > 0) {
									// Empty values and subtypes other than work, home and other
									// are dropped.
									if(mCardFieldModel.mSubtype == CardFieldDefs.SUBTYPE.EMAIL.WORK) {
										mWCXFModel.mWCCardRecord.mEmail.mWorkArray.add(mCardFieldModel.mValue);
									}
									else if(mCardFieldModel.mSubtype == CardFieldDefs.SUBTYPE.EMAIL.HOME) {
										mWCXFModel.mWCCardRecord.mEmail.mHomeArray.add(mCardFieldModel.mValue);
									}
									else if(mCardFieldModel.mSubtype == CardFieldDefs.SUBTYPE.EMAIL.OTHER) {
										mWCXFModel.mWCCardRecord.mEmail.mOtherArray.add(mCardFieldModel.mValue);
									}
								}
							}
						}
						//6
						if(mCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.INSTANT_MESSAGE).size() > 0) {
							for(CardFieldModel mCardFieldModel : mCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.INSTANT_MESSAGE)) {
								if(mCardFieldModel.mValue != null && mCardFieldModel.mValue.length() > 0) {
									// MSN goes to the other-IM group, Skype to its own list, and
									// the remaining IM kinds to the work group; unlisted subtypes
									// are dropped.
									if(mCardFieldModel.mSubtype == CardFieldDefs.SUBTYPE.INSTANT_MESSAGE.MSN) {
										mWCXFModel.mWCCardRecord.mIM.mOther.mMSNArray.add(mCardFieldModel.mValue);
									}
									else if(mCardFieldModel.mSubtype == CardFieldDefs.SUBTYPE.INSTANT_MESSAGE.AIM) {
										mWCXFModel.mWCCardRecord.mIM.mWork.mAIMArray.add(mCardFieldModel.mValue);
									}
									else if(mCardFieldModel.mSubtype == CardFieldDefs.SUBTYPE.INSTANT_MESSAGE.GOOGLE_TALK) {
										mWCXFModel.mWCCardRecord.mIM.mWork.mGoogleTalkArray.add(mCardFieldModel.mValue);
									}
									else if(mCardFieldModel.mSubtype == CardFieldDefs.SUBTYPE.INSTANT_MESSAGE.ICQ) {
										mWCXFModel.mWCCardRecord.mIM.mWork.mICQArray.add(mCardFieldModel.mValue);
									}
									else if(mCardFieldModel.mSubtype == CardFieldDefs.SUBTYPE.INSTANT_MESSAGE.JABBER) {
										mWCXFModel.mWCCardRecord.mIM.mWork.mJabberArray.add(mCardFieldModel.mValue);
									}
									else if(mCardFieldModel.mSubtype == CardFieldDefs.SUBTYPE.INSTANT_MESSAGE.QQ) {
										mWCXFModel.mWCCardRecord.mIM.mWork.mQQArray.add(mCardFieldModel.mValue);
									}
									else if(mCardFieldModel.mSubtype == CardFieldDefs.SUBTYPE.INSTANT_MESSAGE.YAHOO) {
										mWCXFModel.mWCCardRecord.mIM.mWork.mYahooMessengerArray.add(mCardFieldModel.mValue);
									}
									else if(mCardFieldModel.mSubtype == CardFieldDefs.SUBTYPE.INSTANT_MESSAGE.SKYPE) {
										mWCXFModel.mWCCardRecord.mSkypeArray.add(mCardFieldModel.mValue);
									}
								}
							}
						}
						//1
						if(mCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.PHONE).size() > 0) {
							for(CardFieldModel mCardFieldModel : mCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.PHONE)) {
								if(mCardFieldModel.mValue != null && mCardFieldModel.mValue.length() > 0) {
									// Phone values are routed by subtype; empty values and
									// unlisted subtypes are dropped.
									if(mCardFieldModel.mSubtype == CardFieldDefs.SUBTYPE.PHONE.MOBILE) {
										//Mobile
										mWCXFModel.mWCCardRecord.mPhone.mMobileArray.add(mCardFieldModel.mValue);
									}
									else if(mCardFieldModel.mSubtype == CardFieldDefs.SUBTYPE.PHONE.WORK) {
										//Work Phone
										mWCXFModel.mWCCardRecord.mPhone.mWorkArray.add(mCardFieldModel.mValue);
									}
									else if(mCardFieldModel.mSubtype == CardFieldDefs.SUBTYPE.PHONE.HOME) {
										//Home Phone
										mWCXFModel.mWCCardRecord.mPhone.mHomeArray.add(mCardFieldModel.mValue);
									}
			                        else if(mCardFieldModel.mSubtype == CardFieldDefs.SUBTYPE.PHONE.WORK_FAX) {
			                        	mWCXFModel.mWCCardRecord.mPhone.mWorkFaxArray.add(mCardFieldModel.mValue);
			                        }
			                        else if(mCardFieldModel.mSubtype == CardFieldDefs.SUBTYPE.PHONE.HOME_FAX) {
			                        	mWCXFModel.mWCCardRecord.mPhone.mWorkFaxArray.add(mCardFieldModel.mValue);
			                        }
			                        else if(mCardFieldModel.mSubtype == CardFieldDefs.SUBTYPE.PHONE.MAIN) {
			                        	mWCXFModel.mWCCardRecord.mPhone.mMainArray.add(mCardFieldModel.mValue);
			                        }
			                        else if(mCardFieldModel.mSubtype == CardFieldDefs.SUBTYPE.PHONE.GOOGLE_VOICE) {
			                        	mWCXFModel.mWCCardRecord.mPhone.mGoogleVoiceArray.add(mCardFieldModel.mValue);
			                        }
			                        else if(mCardFieldModel.mSubtype == CardFieldDefs.SUBTYPE.PHONE.IPHONE) {
			                        	mWCXFModel.mWCCardRecord.mPhone.mIPhoneArray.add(mCardFieldModel.mValue);
			                        }
			                        else if(mCardFieldModel.mSubtype == CardFieldDefs.SUBTYPE.PHONE.PAGER) {
			                        	mWCXFModel.mWCCardRecord.mPhone.mPagerArray.add(mCardFieldModel.mValue);
			                        }
			                        else if(mCardFieldModel.mSubtype == CardFieldDefs.SUBTYPE.PHONE.OTHER) {
			                        	mWCXFModel.mWCCardRecord.mPhone.mOtherArray.add(mCardFieldModel.mValue);
			                        }
								}
							}
						}
						//5
		                if(mCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.WEB).size() > 0) {
		                	for(CardFieldModel mCardFieldModel : mCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.WEB)) {
		                		if(mCardFieldModel.mValue != null && mCardFieldModel.mValue.length() > 0) {
									// Web values are routed by subtype in the same way; empty
									// values and unlisted subtypes are dropped.
									if(mCardFieldModel.mSubtype == CardFieldDefs.SUBTYPE.WEB.HOMEPAGE) {
										//Home Page
										mWCXFModel.mWCCardRecord.mURL.mHomePageArray.add(mCardFieldModel.mValue);
									}
									else if(mCardFieldModel.mSubtype == CardFieldDefs.SUBTYPE.WEB.HOME) {
										//Home
										mWCXFModel.mWCCardRecord.mURL.mHomeArray.add(mCardFieldModel.mValue);
									}
									else if(mCardFieldModel.mSubtype == CardFieldDefs.SUBTYPE.WEB.WORK) {
										//Work
										mWCXFModel.mWCCardRecord.mURL.mWorkArray.add(mCardFieldModel.mValue);
									}
									else if(mCardFieldModel.mSubtype == CardFieldDefs.SUBTYPE.WEB.BLOG) {
										mWCXFModel.mWCCardRecord.mURL.mBlogArray.add(mCardFieldModel.mValue);
									}
									else if(mCardFieldModel.mSubtype == CardFieldDefs.SUBTYPE.WEB.FACEBOOK) {
										mWCXFModel.mWCCardRecord.mURL.mFacebookArray.add(mCardFieldModel.mValue);
									}
									else if(mCardFieldModel.mSubtype == CardFieldDefs.SUBTYPE.WEB.LINKEDIN) {
										mWCXFModel.mWCCardRecord.mURL.mLinkedInArray.add(mCardFieldModel.mValue);
									}
									else if(mCardFieldModel.mSubtype == CardFieldDefs.SUBTYPE.WEB.PLURK) {
										mWCXFModel.mWCCardRecord.mURL.mPlurkArray.add(mCardFieldModel.mValue);
									}
									else if(mCardFieldModel.mSubtype == CardFieldDefs.SUBTYPE.WEB.PROFILE) {
										mWCXFModel.mWCCardRecord.mURL.mProfileArray.add(mCardFieldModel.mValue);
									}
									else if(mCardFieldModel.mSubtype == CardFieldDefs.SUBTYPE.WEB.TWITTER) {
										mWCXFModel.mWCCardRecord.mURL.mTwitterArray.add(mCardFieldModel.mValue);
									}
									else if(mCardFieldModel.mSubtype == CardFieldDefs.SUBTYPE.WEB.OTHER) {
										mWCXFModel.mWCCardRecord.mURL.mOtherArray.add(mCardFieldModel.mValue);
									}
		                		}
		                	}
		                }
		                //7
		                if(mCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.BIRTHDAY).size() > 0) {
		                	for(CardFieldModel mCardFieldModel : mCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.BIRTHDAY)) {
		                		if(mCardFieldModel.mValue != null && mCardFieldModel.mValue.length() > 0) {
		                			// Only one birthday is kept: each value that parses overwrites
		                			// the previous one, and a DATE field with the birthday
		                			// subtype, handled after this, overwrites it again.
		                			WCXFDate mWCXFDate = getWCXFDateByString(mCardFieldModel.mValue);
		                			if(mWCXFDate != null) {
		                				mWCXFModel.mWCCardRecord.mBirthday = mWCXFDate;
		                			}
		                		}
		                	}
		                }
		                //8
		                if(mCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.DATE).size() > 0) {
		                	for(CardFieldModel mCardFieldModel : mCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.DATE)) {
		                		if(mCardFieldModel.mValue != null && mCardFieldModel.mValue.length() > 0) {
		                			// Anniversary and other dates are collected in lists; values
		                			// that fail to parse are dropped.
		                			if(mCardFieldModel.mSubtype == CardFieldDefs.SUBTYPE.DATE.ANNIVERSARY) {
		                				WCXFDate mWCXFDate = getWCXFDateByString(mCardFieldModel.mValue);
			                			if(mWCXFDate != null) {
			                				mWCXFModel.mWCCardRecord.mDate.mAnniversaryArray.add(mWCXFDate);
			                			}
		                			}
		                			else if(mCardFieldModel.mSubtype == CardFieldDefs.SUBTYPE.DATE.BIRTHDAY) {
		                				WCXFDate mWCXFDate = getWCXFDateByString(mCardFieldModel.mValue);
			                			if(mWCXFDate != null) {
			                				mWCXFModel.mWCCardRecord.mBirthday = mWCXFDate;
			                			}
		                			}
		                			else if(mCardFieldModel.mSubtype == CardFieldDefs.SUBTYPE.DATE.OTHER) {
		                				WCXFDate mWCXFDate = getWCXFDateByString(mCardFieldModel.mValue);
			                			if(mWCXFDate != null) {
			                				mWCXFModel.mWCCardRecord.mDate.mOtherArray.add(mWCXFDate);
			                			}
		                			}
		                		}
		                	}
		                }
		                //12
		                if(mCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.CUSTOM_FIELD).size() > 0) {
		                	// The label comes from mData 0 and the content from mValue; an entry
		                	// with empty content is dropped even when it has a label.
		                	for(CardFieldModel mCardFieldModel : mCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.CUSTOM_FIELD)) {
		                		if(mCardFieldModel.mValue != null && mCardFieldModel.mValue.length() > 0) {
		                			WCCardUserDefine mWCCardUserDefine = new WCCardUserDefine();
		                			mWCCardUserDefine.mLabel = mCardFieldModel.mData[0];
		                			mWCCardUserDefine.mContent = mCardFieldModel.mValue;
		                			mWCXFModel.mWCCardRecord.mUserDefineArray.add(mWCCardUserDefine);
		                		}
		                	}
		                }
		                //13
		                if(aIsMyCard == true) {
		                	if(mCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.PP_ACCOUNT).size() > 0) {
			                	for(CardFieldModel mCardFieldModel : mCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.PP_ACCOUNT)) {
			                		if(mCardFieldModel.mValue != null && mCardFieldModel.mValue.length() > 0) {
			                			mWCXFModel.mWCCardRecord.mPPAccountArray.add(mCardFieldModel.mValue);
			                		}
			                	}
			                }
		                }
		                //14
		                if(mCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.SEX).size() > 0) {
		                	for(CardFieldModel mCardFieldModel : mCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.SEX)) {
		                		if(mCardFieldModel.mValue != null && mCardFieldModel.mValue.length() > 0) {
		                			// The value 0 maps to the male constant and 1 to the female
		                			// one; any other value leaves mSex unset, and with several sex
		                			// fields the last recognized one wins.
		                			if(mCardFieldModel.mValue.equalsIgnoreCase("0") == true) {
		                				mWCXFModel.mWCCardRecord.mSex = "vWCXF_SEX_Male";
		                			}
		                			else if(mCardFieldModel.mValue.equalsIgnoreCase("1") == true) {
		                				mWCXFModel.mWCCardRecord.mSex = "vWCXF_SEX_Female";
		                			}
		                		}
		                	}
		                }
		                //11
		                if(mCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NOTE).size() > 0) {
		                	for(CardFieldModel mCardFieldModel : mCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NOTE)) {
		                		if(mCardFieldModel.mValue != null && mCardFieldModel.mValue.length() > 0) {
		                			// Only the last non-empty note is kept.
		                			mWCXFModel.mWCCardRecord.mNote = mCardFieldModel.mValue;
		                		}
		                	}
		                }
		                //10
		                if(mCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.COMPANY_REGISTRATION_NUMBER).size() > 0) {
		                	// Every non-empty registration number becomes its own entry.
		                	for(CardFieldModel mCardFieldModel : mCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.COMPANY_REGISTRATION_NUMBER)) {
		                		if(mCardFieldModel.mValue != null && mCardFieldModel.mValue.length() > 0) {
		                			mWCXFModel.mWCCardRecord.mUnifiedBusinessNumberArray.add(mCardFieldModel.mValue);
		                		}
		                	}
		                }
		                //V2 Group
		                WCCardV2Group mCardV2Group = new WCCardV2Group();
		                int mHasV2Group = 0;
		                for(Iterator<GroupModel> mIterater=mCardModel.mGroups.iterator();mIterater.hasNext();) {
		                	GroupModel mGM = mIterater.next();
		                	if(mGM.mID == 2) {
		                		WCCardTag mWCCardTag = new WCCardTag();
		                		mWCCardTag.mName = "FAVOR";
		                		mWCXFModel.mWCCardRecord.mTagArray.add(mWCCardTag);
		                	}
		                	else if(mGM.mID == 3) {
		                		WCCardTag mWCCardTag = new WCCardTag();
		                		mWCCardTag.mName = "unVRF";
		                		mWCXFModel.mWCCardRecord.mTagArray.add(mWCCardTag);
		                	}
		                	else if(mGM.mID == 4) {
		                		mWCXFModel.mWCCardRecord.mGroupArray.add("My Contacts(Gmail)");
		                		mCardV2Group.mDefaults.add("My Contacts(Gmail)");
		                		mHasV2Group = 1;
		                	}
		                	else if(mGM.mID == 5) {
		                		mWCXFModel.mWCCardRecord.mGroupArray.add("Friends(Gmail)");
		                		mCardV2Group.mDefaults.add("Friends(Gmail)");
		                		mHasV2Group = 1;
		                	}
		                	else if(mGM.mID == 6) {
		                		mWCXFModel.mWCCardRecord.mGroupArray.add("Family(Gmail)");
		                		mCardV2Group.mDefaults.add("Family(Gmail)");
		                		mHasV2Group = 1;
		                	}
		                	else if(mGM.mID == 7) {
		                		mWCXFModel.mWCCardRecord.mGroupArray.add("Coworkers(Gmail)");
		                		mCardV2Group.mDefaults.add("Coworkers(Gmail)");
		                		mHasV2Group = 1;
		                	}
		                	else if(mGM.mID == 100) {
		                		// Unfiled is not written as a group
		                	}
		                	else {
		                		// Any ID outside the fixed set is written by its mNameExt, so on
		                		// import it comes back as a define and is matched by that name.
		                		mWCXFModel.mWCCardRecord.mGroupArray.add(mGM.mNameExt);
		                		mCardV2Group.mDefines.add(mGM.mNameExt);
		                		mHasV2Group = 1;
		                	}
		                }
		                // The V2 group is added only when at least one group went into it, so a
		                // card that is only in tag groups or ID 100 writes none.
		                if(mHasV2Group == 1) {
			                mWCXFModel.mWCCardRecord.mV2GroupArray.add(mCardV2Group);
		                }
		                // Image sizes are reset for every card and set from the file length only
		                // when the image exists.
		                mWCXFModel.mWCCardRecord.mFrontImageSize = 0;
		                String mFrontImagePath = ImageManager.getCardImagePath(mCardID, true);
		                if(mFrontImagePath != null && mFrontImagePath.length() > 0) {
		                	File mF = new File(mFrontImagePath);
		                	if(mF.exists() == true) {
		                		mWCXFModel.mWCCardRecord.mFrontImageSize = (int)mF.length();
		                		// Front sets the flag to 1 and back assigns 3, so a back image
		                		// gives 3 with or without a front; the ID photo then ORs in 4, so
		                		// all three images give 7.
		                		mWCXFModel.mWCCardRecord.mImageFlag = 1;
		                	}
		                }
		                mWCXFModel.mWCCardRecord.mBackImageSize = 0;
		                String mBackImagePath = ImageManager.getCardImagePath(mCardID, false);
		                if(mBackImagePath != null && mBackImagePath.length() > 0) {
		                	File mF = new File(mBackImagePath);
		                	if(mF.exists() == true) {
		                		mWCXFModel.mWCCardRecord.mBackImageSize = (int)mF.length();
		                		mWCXFModel.mWCCardRecord.mImageFlag = 3;
		                	}
		                }
		                mWCXFModel.mWCCardRecord.mIDPhotoImageSize = 0;
		                String mProfileImagePath = ImageManager.getProfileImagePath(mCardID);
		                if(mProfileImagePath != null && mProfileImagePath.length() > 0) {
		                	File mF = new File(mProfileImagePath);
		                	if(mF.exists() == true) {
		                		mWCXFModel.mWCCardRecord.mIDPhotoImageSize = (int)mF.length();
		                		mWCXFModel.mWCCardRecord.mImageFlag |= 4;
		                	}
		                }
		                // This result gates the next card's write through the check above.
		                mResult = JNISDK_WCXF.WriteOneRecord(mWCXFModel);
					}
				}
				// mCount was incremented before this, so when every ID exists the last card
				// reports 100; with 4 IDs the messages are 25, 50, 75 and 100.
				if(aHandler != null) {
					aHandler.obtainMessage(MESSAGE_WCXF_STEP_COUNT, (mCount * 100 / aCardIDs.size()), 0).sendToTarget();
				}
			}
			// The close runs whatever the write results were, and its status replaces mResult.
			mResult = JNISDK_WCXF.CloseWCXFFile(1);
		}
		// Runs whether or not the open succeeded.
		if(mCount == 0) {
			File mWCXFFile = new File(aWcxfFilePath);
			if(mWCXFFile.exists() == true) {
				mWCXFFile.delete();
			}
		}
		return mResult;
	}
	
	/**
	 * Date's deprecated getters give the year as an offset from 1900 and a 0-based month, so 1900
	 * and 1 are added; all fields are in the default time zone.
	 */
	private static WCXFDate getWCXFDate(Date aDate) {
		WCXFDate mWCXFDate = new WCXFDate();
		mWCXFDate.mYear = aDate.getYear() + 1900;
		mWCXFDate.mMonth = aDate.getMonth() + 1;
		mWCXFDate.mDay = aDate.getDate();
		mWCXFDate.mHour = aDate.getHours();
		mWCXFDate.mMinute = aDate.getMinutes();
		mWCXFDate.mSecond = aDate.getSeconds();
		return mWCXFDate;
	}
	
	/**
	 * Accepts a date-time with a space or a T separator and an optional trailing Z, or a date
	 * alone when no space remains. It returns null and prints the stack trace when parsing fails.
	 * The Z is removed, not applied, so the time is read in the default zone.
	 */
	private static WCXFDate getWCXFDateByString(String aDateString) {
		try {
			aDateString = aDateString.replace("T", " ");
			aDateString = aDateString.replace("Z", "");
			SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// No space after the replacements means a date-only value, and the time fields then
			// come out as 0.
			if(aDateString.contains(" ") == false) {
				mSimpleDateFormat = new SimpleDateFormat("yyy-MM-dd");
			}
			Date mDate = mSimpleDateFormat.parse(aDateString);
			return getWCXFDate(mDate);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Returns the header's card count without reading any records, or a negative native status
	 * when the open, header read or close fails; after a header failure the file is still closed
	 * and the header status is returned.
	 */
	public static int getWCXFRecordNumber(String aImportFilePath) {
		int mResult = JNISDK_WCXF.OpenWCXFFile(aImportFilePath.getBytes(), 0);
		if(mResult >= 0) {
			WCXFModel mWCXFModel = new WCXFModel("Front", "Back", "Photo");
			mResult = JNISDK_WCXF.GetRootInfo(mWCXFModel);
			if(mResult >= 0) {
				mResult = JNISDK_WCXF.CloseWCXFFile(0);
				if(mResult >= 0) {
					return mWCXFModel.mWCXFHeaderInfo.mCardCount;
				}
			} else {
				JNISDK_WCXF.CloseWCXFFile(0);
			}
		}
		return mResult;
	}
}
