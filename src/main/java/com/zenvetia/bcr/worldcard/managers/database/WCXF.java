/*
 * Imports business-card records parsed into WCXFModel objects into the SQLite tables WCCard and
 * WCCardField, and decides whether an incoming record duplicates a card already stored. The
 * duplicate checks look for a card by ID, either through a query or in a preloaded list, or by
 * name confirmed by email or company. They then turn a comparison of modified-time strings into a
 * DUPLICATE_STATUS code. saveWCXFModel writes one WCCard row per target group and then one
 * WCCardField row per value through small insert helpers. Before most helper calls it re-reads
 * DBManager.mCard.getMaxFieldID(), so new FieldIDs continue after the rows already written. Every
 * method is static and goes through the shared mSQL handle.
 */
package com.zenvetia.bcr.worldcard.managers.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zenvetia.bcr.wcxf.WCXFModel;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.managers.FileManager;
import com.zenvetia.bcr.worldcard.managers.VersionManager;
import com.zenvetia.bcr.worldcard.models.card.CardFieldModel;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.models.group.GroupModel;
import com.zenvetia.bcr.worldcard.utilities.AddressUtil;
import com.zenvetia.bcr.worldcard.utilities.DateTimeUtil;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;
import com.zenvetia.cpn.JNISDK_CPN;
import com.zenvetia.lite.JNISDK_LITE;

import java.util.ArrayList;
import java.util.LinkedList;
import com.zenvetia.bcr.worldcard.defs.CardFieldDefs;

/**
 * Holds no instance state; callers use the static methods, which all read and write through mSQL.
 */
public class WCXF extends DatabaseBase
{
	
	/**
	 * Result codes of the duplicate checks. NOT_FOUND comes from the ID lookups and NONE from the
	 * name lookup when nothing matches. SAME, REPLACE and CANCEL mean the stored modified time is
	 * equal to, earlier than or later than the incoming one.
	 */
	public static final class DUPLICATE_STATUS
	{
		public static final int ERROR = -1;
		public static final int NONE = 0;
		public static final int DUPLICATE_SAME = 1;
		public static final int DUPLICATE_REPLACE = 2;
		public static final int DUPLICATE_CANCEL = 3;
		public static final int NOT_FOUND = 4;
	}
	
	/**
	 * Looks up the stored WCCard rows with the given CardID and classifies the incoming modified
	 * time against them, adding the GroupIDs of rows whose time differs to aDBGroups. Several rows
	 * can share one CardID because saveWCXFModel writes one row per group. Returns NOT_FOUND when
	 * mSQL is null or no row matches.
	 */
	public static int findDuplicateCardByCardID(String aCardID, String aModifiedTime, ArrayList<GroupModel> aDBGroups)
	{			
		int duplicateStatus = DUPLICATE_STATUS.NOT_FOUND;
		if(mSQL != null)
		{
			Cursor cursor = null;		
				
			String sql = "SELECT * FROM WCCard WHERE CardID=?";
			

			// String.valueOf turns a null ID into the text "null", so a null aCardID is bound as
			// that literal and not as SQL NULL.
			cursor = mSQL.rawQuery(sql, new String[] { String.valueOf(aCardID) });
			if(cursor != null && cursor.getCount() > 0)
			{
				int result = 0;
					
				// The incoming time is normalized only once rows exist, so a null aModifiedTime
				// throws only when the ID is found. Both strings are reduced from the form
				// yyyy-MM-ddTHH:mm:ssZ to yyyy-MM-dd HH:mm:ss before comparing.
				aModifiedTime = aModifiedTime.replace("T", " ").replace("Z", "");				
				
				while(cursor.moveToNext())
				{
					String dbModifiedTime = cursor.getString(cursor.getColumnIndex("ModifiedTime"));
					
					if (dbModifiedTime == null)
					{
						// Rows without a stored time are skipped and take no part in the result or
						// the group list.
						continue;
					}
					
					dbModifiedTime = dbModifiedTime.replace("T", " ").replace("Z", "");
					// A lexicographic comparison follows chronological order only while both
					// strings share the same fixed-width layout.
					result = dbModifiedTime.compareToIgnoreCase(aModifiedTime);
					
					if (result == 0)
					{
						duplicateStatus = DUPLICATE_STATUS.DUPLICATE_SAME;
						// Stopping here keeps result at 0, so the checks below leave the status at
						// DUPLICATE_SAME.
						break;
					}
					else
					{
						// Collects the group of each row whose time differs. Empty GroupIDs are
						// skipped, and a non-numeric one makes Integer.valueOf throw
						// NumberFormatException.
						String groupID = cursor.getString(cursor.getColumnIndex("GroupID"));
						if (groupID == null || groupID.length() <= 0)
						{
							continue;
						}
						
						GroupModel group = new GroupModel();
						group.mID  = Integer.valueOf(groupID);
						aDBGroups.add(group);
					}								
				}
							
				// Only the comparison of the last row read decides between CANCEL and REPLACE. If
				// every row had a null time, result stays 0 and the status stays NOT_FOUND.
				if (result > 0) 
				{
					duplicateStatus = DUPLICATE_STATUS.DUPLICATE_CANCEL;
				}
				else if (result < 0) 
				{
					duplicateStatus = DUPLICATE_STATUS.DUPLICATE_REPLACE;
				}
			}
			
			if (cursor != null) 
			{
				cursor.close();
			}
		}
		
		return duplicateStatus;		
	}
	
	/**
	 * Same classification as the query version, but over an already loaded card list. The first
	 * card whose mID equals aCardID decides the result. aModifiedTime is normalized up front, so a
	 * null value throws even when the list is empty.
	 */
	public static int findDuplicateCardByCardID(String aCardID, String aModifiedTime, LinkedList<CardModel> aDBCardModels, ArrayList<GroupModel> aDBGroups)
	{		
		aModifiedTime = aModifiedTime.replace("T", " ").replace("Z", "");
		
		int duplicateStatus = DUPLICATE_STATUS.NOT_FOUND;
		
		for(CardModel dbCard:aDBCardModels)
		{
			
			if(dbCard.mID.compareTo(aCardID) == 0)
			{
				if (dbCard.mModifiedTime == null)
				{
					// A matching card with no modified time ends the search and leaves the status
					// at NOT_FOUND.
					break;
				}
				
				String dbModifiedTime = dbCard.mModifiedTime.replace("T", " ").replace("Z", "");
				
				int result = dbModifiedTime.compareToIgnoreCase(aModifiedTime);
				
				if (result == 0)
				{
					// An equal time returns DUPLICATE_SAME without adding any groups.
					duplicateStatus = DUPLICATE_STATUS.DUPLICATE_SAME;					
				}
				else 
				{	
					if (result > 0) 
					{
						duplicateStatus = DUPLICATE_STATUS.DUPLICATE_CANCEL;
					}
					else if (result < 0) 
					{
						duplicateStatus = DUPLICATE_STATUS.DUPLICATE_REPLACE;
					}
					
					// Copies only the IDs of the card's groups into new GroupModel objects,
					// skipping null entries and IDs of zero or below.
					for(GroupModel dbGroup:dbCard.mGroups)
					{
						if (dbGroup == null || dbGroup.mID <= 0)
						{
							continue;
						}
						
						GroupModel group = new GroupModel();
						group.mID = dbGroup.mID;
						aDBGroups.add(group);
					}														
				}
								
				// Only the first card with the matching ID is considered, whatever the outcome.
				break;
			}
		}		
		
		return duplicateStatus;		
	}
	
	
	/**
	 * Works in two phases. First it picks candidate stored cards by name. Then it confirms a
	 * candidate by a matching work, home or other email, in that order, or else by company name,
	 * turning the first confirmed match into a time comparison. Each later tier runs only while
	 * the status is still NONE. Without a candidate, or without a confirming field, the result is
	 * NONE.
	 */
	public static int findDuplicateCardByInfo(Context aContext, WCXFModel aWCXFModel, LinkedList<CardModel> aDBCardModels)
	{
		ArrayList<String> duplicateCardIDs = new ArrayList<String>();
		
		WCXFModel.WCCardRecord record = aWCXFModel.mWCCardRecord;
		
		// With no incoming names, at most one candidate is taken: the first stored card whose
		// first and last names are both not valid.
		if (record.mNameArray.size() <= 0)
		{
			for(CardModel dbCard:aDBCardModels)
			{
				// Without a name, take the first card that has no name either
				if (!duplicateCardIDs.contains(dbCard.mID) 
					&& !StringUtil.isValid(dbCard.mFirstName) && !StringUtil.isValid(dbCard.mLastName))
				{					
					duplicateCardIDs.add(dbCard.mID);
					break;
				}
			}
		}
		else
		{
			// Each incoming name claims the first stored card whose first and last names are
			// exactly equal, case included, and not yet claimed. For example, two incoming names
			// that are both "Ann Lee" claim two different stored cards. A null stored name never
			// matches, because equals(null) is false.
			for (WCXFModel.WCCardName wcName:record.mNameArray)
			{
	
				String firstName = StringUtil.filterNull(wcName.mFirst);
				String lastName = StringUtil.filterNull(wcName.mLast);					
							
				for(CardModel dbCard:aDBCardModels)
				{
					if (duplicateCardIDs.contains(dbCard.mID))
					{
						continue;
					}
					
					if (firstName.equals(dbCard.mFirstName) && lastName.equals(dbCard.mLastName))
					{	
						duplicateCardIDs.add(dbCard.mID);
						break;
					}					
				}			
			}
		}
		
		// NONE is 0, which is why the tiers below test duplicateStatus == 0.
		int duplicateStatus = DUPLICATE_STATUS.NONE;
			
		if (duplicateCardIDs.size() != 0)
		{
			ArrayList<CardModel> duplicateCardModels = new ArrayList<CardModel>();
			
			for (String id:duplicateCardIDs)
			{
				// Reloads each candidate fully so its normalized field lists are available to the
				// email and company checks.
				duplicateCardModels.add(DBManager.mCard.queryCompletedCard(aContext, id));
			}					
		
			
			// Compares each non-empty stored email with each incoming work email, ignoring case.
			// The break leaves only the innermost loop, so a later stored email or a later
			// candidate that also matches overwrites the status. The last match found wins.
			if (record.mEmail.mWorkArray.size() > 0)
			{				
				for(CardModel dbCard:duplicateCardModels)
				{
					for (CardFieldModel dbEmail:dbCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.EMAIL))
					{
						if (dbEmail.mValue == null || dbEmail.mValue.length() <= 0)
						{
							continue;
						}
						
						for(String wcEmail:record.mEmail.mWorkArray)
						{
							if (wcEmail == null)
							{
								continue;
							}
							
							if (wcEmail.equalsIgnoreCase(dbEmail.mValue))
							{
								// The stored card's time is compared with the incoming record's
								// modified time; see compareModifiedTime for the mapping.
								duplicateStatus = compareModifiedTime(dbCard.mModifiedTime, record.mModifiedTime.getDateString());
								break;
							}
						}											
					}
				}
			}
			
			// Home emails are tried only when no work email confirmed a candidate.
			if (duplicateStatus == 0 && record.mEmail.mHomeArray.size() > 0)
			{
				for (CardModel dbCard:duplicateCardModels)
				{
					for (CardFieldModel dbEmail:dbCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.EMAIL))
					{
						if (dbEmail.mValue == null || dbEmail.mValue.length() <= 0)
						{
							continue;
						}
						
						for(String wcEmail:record.mEmail.mHomeArray)
						{
							if (wcEmail == null)
							{
								continue;
							}
							
							if (wcEmail.equalsIgnoreCase(dbEmail.mValue))
							{
								duplicateStatus = compareModifiedTime(dbCard.mModifiedTime, record.mModifiedTime.getDateString());
								break;
							}
						}											
					}				
				}
			}
			
			// Other emails are the last email tier and run only if work and home found nothing.
			if (duplicateStatus == 0 && record.mEmail.mOtherArray.size() > 0)
			{
				for (CardModel dbCard:duplicateCardModels)
				{
					for (CardFieldModel dbEmail:dbCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.EMAIL))
					{
						if (dbEmail.mValue == null || dbEmail.mValue.length() <= 0)
						{
							continue;
						}
						
						for(String wcEmail:record.mEmail.mOtherArray)
						{
							if (wcEmail == null)
							{
								continue;
							}
							
							if (wcEmail.equalsIgnoreCase(dbEmail.mValue))
							{
								duplicateStatus = compareModifiedTime(dbCard.mModifiedTime, record.mModifiedTime.getDateString());
								break;
							}
						}											
					}				
				}
				
			}
			
			// Company names are the final tier, used only when no email matched.
			if (duplicateStatus == 0 && record.mCompanyArray.size() > 0)
			{
				for (CardModel dbCard:duplicateCardModels)
				{
					// Index 3 holds the organization fields; the company name is in mData[1]. The
					// comparison ignores case, as for emails.
					for (CardFieldModel dbCompany:dbCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ORGANIZATION))
					{
						// Organization entries without a company name cannot confirm a match.
						if (dbCompany.mData[1] == null || dbCompany.mData[1].length() <= 0)
						{
							continue;
						}
						
						for(WCXFModel.WCCardCompany wcCompany : record.mCompanyArray)
						{
							if (wcCompany.mName == null)
							{
								continue;
							}
							
							if (wcCompany.mName.equalsIgnoreCase(dbCompany.mData[1]))
							{
								duplicateStatus = compareModifiedTime(dbCard.mModifiedTime, record.mModifiedTime.getDateString());
								break;
							}
						}											
					}				
				}
			}														
		}		
		
		return duplicateStatus;		
	}
	
	/**
	 * Compares the modified time stored in the database with the one from the WCXF data.
	 * @param aDBModifiedTime modified time in the database
	 * @param aWcxfModifiedTime modified time in the WCXF data
	 * @return a DUPLICATE_STATUS value
	 */
	private static int compareModifiedTime(String aDBModifiedTime, String aWcxfModifiedTime)
	{
		// Maps the string comparison to a status code. An earlier stored time gives REPLACE, a
		// later one CANCEL, and equal times SAME.
		int result = 0;	
	
		// Both times are normalized the same way as in the ID lookups. A null stored time becomes
		// "", which sorts before any non-empty time, so the result is REPLACE.
		if (aDBModifiedTime != null && aDBModifiedTime.length() > 0)
		{
			aDBModifiedTime = aDBModifiedTime.replace("T", " ").replace("Z", "");			
		}
		else if (aDBModifiedTime == null)
		{
			aDBModifiedTime = "";
		}
		
		// A null incoming time is left as null, and compareToIgnoreCase(null) then throws
		// NullPointerException.
		if (aWcxfModifiedTime != null && aWcxfModifiedTime.length() > 0)
		{
			aWcxfModifiedTime = aWcxfModifiedTime.replace("T", " ").replace("Z", "");		
		}
		
		
		// For example, a stored "… 10:00:00" against an incoming "… 11:00:00" gives a negative
		// value and so DUPLICATE_REPLACE.
		result = aDBModifiedTime.compareToIgnoreCase(aWcxfModifiedTime);			
		
		if (result == 0)
		{
			result = DUPLICATE_STATUS.DUPLICATE_SAME;
		}
		else if (result < 0)
		{
			result = DUPLICATE_STATUS.DUPLICATE_REPLACE;
		}
		else
		{
			result = DUPLICATE_STATUS.DUPLICATE_CANCEL;
		}
		
		return result;	
	}
	
	/**
	 * Finds the IDs of the cards whose name field matches the given names.
	 * @param aFirstName first name
	 * @param aLastName last name
	 * @return the matching card IDs
	 */
	private static ArrayList<String> queryCardIDbyName(String aFirstName, String aLastName)
	{		
		// Finds the CardIDs of name rows (FieldType 1) whose Data2 and Data4 equal the given first
		// and last names or are NULL. These are the same columns that saveWCXFModel fills for
		// names.
		ArrayList<String> cardIDs = new ArrayList<String>();
		
		// Single quotes are doubled because the names are placed inside SQL string literals below.
		if (aFirstName != null)
		{
			aFirstName = aFirstName.replace("'", "''");
		}
		
		if (aLastName != null)
		{
			aLastName = aLastName.replace("'", "''");
		}
				
		// A null argument is concatenated as the text null, so it matches only a stored "null" or
		// a NULL column.
		String sql = "SELECT DISTINCT CardID" +
						" FROM WCCardField" +
						" WHERE (Data2='" + aFirstName + "'" +
						" OR Data2 IS NULL)" +
						" AND (Data4='" + aLastName + "'" +
						" OR Data4 IS NULL)" +						
						" AND FieldType='1'";						
						
		
		 Cursor cursor = mSQL.rawQuery(sql,null);			
		
		if(cursor != null)
		{
			while(cursor.moveToNext()) 
			{
				// CardID
				String cardID = cursor.getString(
						cursor.getColumnIndex("CardID"));
				
				// Rows with an empty CardID are dropped from the result.
				if (cardID != null && cardID.length() > 0)
				{
					cardIDs.add(cardID);
				}			
			}
			
			cursor.close();
			cursor = null;
		}
		
		return cardIDs;
	}
	

	/**
	 * Inserts one WCCard row per group in aGroupIDs, then the card's field rows grouped by kind,
	 * all under the trimmed unique ID. Returns true once every step has run. It returns false if a
	 * WCCard, user-define, name, company, department or position insert fails, or if any exception
	 * is thrown; rows inserted before that point stay in the tables.
	 */
	public static boolean saveWCXFModel(Context aContext, WCXFModel aWCXFModel, ArrayList<GroupModel> aGroupIDs)
	{
		int liteLanguage = VersionManager.getLiteLanguage(aContext);
		String ppID = VersionManager.getBuyAccount(aContext);
		byte[] path = FileManager.PRIVATE_ROOT_PATH.getBytes();							
		byte[] ppIDBytes = ppID.getBytes();
		
        String MIS_PP_NAME = "";
		
		try 
		{
			// Only the first PP account is used. It is saved through MySetting and kept as
			// MIS_PP_NAME for the hidden field; with no accounts the name stays empty.
			for (String ppName:aWCXFModel.mWCCardRecord.mPPAccountArray)
			{
				MIS_PP_NAME = ppName;
				MySetting.updateData(102, ppName);
				break;
			}
			
			WCXFModel.WCCardRecord record = aWCXFModel.mWCCardRecord;
			
			// The trimmed unique ID is the CardID of every row written below. A null mUniqueID
			// throws and ends in the catch, returning false.
			String id = record.mUniqueID.trim();
			
			char[] ppext = new char[22];
			// EncodeID fills the 22-char buffer, and the whole buffer becomes staticPPID, which is
			// handed to the insert helpers.
			JNISDK_LITE.EncodeID(id.toCharArray(), id.length(), ppext);
			String staticPPID = String.valueOf(ppext);	
					
			ContentValues values = null;
			
			boolean favoriteIsFound = false;
			boolean unverifiedIsFound = false;
				
			// One WCCard row per group
			for(GroupModel g:aGroupIDs)
			{
				// Each group gets its own WCCard row carrying the same display values, differing
				// only in GroupID.
				values = new ContentValues();
				values.put("GroupID", g.mID);
				
				// Group 2 sets favoriteIsFound and adds a favorite preference for the card; group
				// 3 sets unverifiedIsFound. Both flags later feed the TAG in the hidden field.
				if (g.mID == 2)
				{
					favoriteIsFound = true;
					
					Card.insertFavoritePrefIfNotExist(id);
				}
				else if (g.mID == 3)
				{
					unverifiedIsFound = true;
				}
				
				// The display columns and section titles use only the first name entry.
				if (record.mNameArray.size() > 0)
				{										
					String firstName = record.mNameArray.get(0).mFirst; 				
					String lastName = record.mNameArray.get(0).mLast;
					String middleName = record.mNameArray.get(0).mMiddle;
					String displayName = record.mNameArray.get(0).mFull;
					String combinedFirstName = CardModelManager.getCombinedFirstName(firstName, middleName);
					String section = null;
					
					firstName = StringUtil.filterNull(combinedFirstName); 
					lastName = StringUtil.filterNull(lastName); 
					displayName = StringUtil.filterNull(displayName); 
					
					char[] jTo = new char[firstName.length() + 1];			
					
					values.put("FirstName", firstName);
					values.put("LastName", lastName);
					
					values.put("DisplayName", displayName);
					
					if (CardModelManager.isCJKString(combinedFirstName))
					{
						if (combinedFirstName != null && combinedFirstName.length() > 0)	
						{		
							char phoneticFirst = '\uffff';
							
							if (record.mNameArray.get(0).mPhoneticMiddle != null
									&& record.mNameArray.get(0).mPhoneticMiddle.length() > 0)
							{			
								phoneticFirst = record.mNameArray.get(0).mPhoneticMiddle.charAt(0);		
							}
							else if (record.mNameArray.get(0).mPhoneticFirst != null
									&& record.mNameArray.get(0).mPhoneticFirst.length() > 0)
							{		
								phoneticFirst = record.mNameArray.get(0).mPhoneticFirst.charAt(0);		
							}									
							
							section = CardModelManager.getPhoneticSection(aContext, 
									combinedFirstName.toCharArray(), phoneticFirst);
						}
						else
						{
							char[] input = new char[1];
							input[0] = '\uffff';
							section = CardModelManager.getPhoneticSection(aContext, input, '\uffff');
						}
					}
					else
					{		
						if (record.mNameArray.get(0).mFirst != null
								&& record.mNameArray.get(0).mFirst.length() > 0)
						{					
							char phoneticFirst = '\uffff';
							
							if (record.mNameArray.get(0).mPhoneticFirst != null
									&& record.mNameArray.get(0).mPhoneticFirst.length() > 0)
							{			
								phoneticFirst = record.mNameArray.get(0).mPhoneticFirst.charAt(0);		
							}
								
							section = CardModelManager.getPhoneticSection(aContext, 
									record.mNameArray.get(0).mFirst.toCharArray(), phoneticFirst);
						}
						else
						{
							char[] input = new char[1];
							input[0] = '\uffff';
							
							section = CardModelManager.getPhoneticSection(aContext, input, '\uffff');
						}								
					}
					
					values.put("FirstNameSectionTitle", section);
					
					
					
					// The last-name section title follows the same rule, using the first
					// phonetic-last char if there is one.
					if (record.mNameArray.get(0).mLast != null
							&& record.mNameArray.get(0).mLast.length() > 0)
					{
						char phoneticLast = '\uffff';
						
						if (record.mNameArray.get(0).mPhoneticLast != null
								&& record.mNameArray.get(0).mPhoneticLast.length() > 0)
						{
							phoneticLast = record.mNameArray.get(0).mPhoneticLast.charAt(0);		
						}					
						
						section = CardModelManager.getPhoneticSection(aContext, 
								record.mNameArray.get(0).mLast.toCharArray(), phoneticLast);
					}
					else
					{
						char[] input = new char[1];
						input[0] = '\uffff';
						section = CardModelManager.getPhoneticSection(aContext, input, '\uffff');
					}
						
					values.put("LastNameSectionTitle", section);												
				}	
				
				if (record.mCompanyArray.size() > 0)
				{										
					String company = record.mCompanyArray.get(0).mName;
					String phoneticCompany = record.mCompanyArray.get(0).mPhonetic;
					String section = null;
					
					if (company != null && company.length() > 0)
					{
						values.put("DisplayCompany", StringUtil.filterNull(company));
						
						char phoneticFirst = '\uffff';
						
						if (phoneticCompany != null && phoneticCompany.length() > 0)
						{
							phoneticFirst = phoneticCompany.charAt(0);		
						}
						
						section = CardModelManager.getPhoneticSection(aContext, 
								company.toCharArray(), phoneticFirst);
					}
					else
					{
						char[] input = new char[1];
						input[0] = '\uffff';
						section = CardModelManager.getPhoneticSection(aContext, input, '\uffff');
					}
					
					values.put("CompanySectionTitle", section);
				}
				
				if (record.mPositionArray.size() > 0)
				{										
					String title = record.mPositionArray.get(0);
					
					// Only the first position becomes the display job title.
					values.put("DisplayJobTitle", title);						
				}	
				
				WCXFModel.WCCardAddressDetail wcAddressDetail = null;
				
				// Only the first work address is shown
				if (record.mAddress.mWorkArray.size() > 0)
				{
					wcAddressDetail = record.mAddress.mWorkArray.get(0);
				}
				
									
				if (wcAddressDetail != null)
				{
					// DisplayAddress and an empty DisplayGPS are written only when the searchable
					// address built from street, city, state, ZIP and country code is non-empty.
					String address = CardModelManager.getMapSearchableAddress(wcAddressDetail.mStreet, 
									wcAddressDetail.mCity, wcAddressDetail.mState, 
									wcAddressDetail.mZIP, wcAddressDetail.mCountryCode);
					
					if (address != null && address.length() > 0)
					{
						address = StringUtil.filterNull(address);
						values.put("DisplayAddress", address);
						values.put("DisplayGPS", "");
					}
				}							
						
						
				// The current time, in the same T/Z layout the duplicate checks normalize, fills
				// any missing timestamp.
				String currentTime = DateTimeUtil.getCurrentDate("yyyy-MM-dd'T'HH:mm:ss'Z'");
				
				String createTime = record.mCreateTime.getDateString();
				String modifiedTime = record.mModifiedTime.getDateString();
				String recognizedTime = record.mRecognizedTime.getDateString();
				
				// A missing create time resets all three timestamps to the current time, even when
				// a modified or recognized time was present.
				if (!StringUtil.isValid(createTime))
				{
					createTime = currentTime;
					modifiedTime = createTime;
					recognizedTime = createTime;
				}
				
				if (!StringUtil.isValid(modifiedTime))
				{
					modifiedTime = currentTime;
				}
				
				if (!StringUtil.isValid(recognizedTime))
				{
					recognizedTime = currentTime;
				}
						
				values.put("CardID", id);
				values.put("CreateTime", createTime);
				values.put("ModifiedTime", modifiedTime);
				values.put("RecognizedTime", recognizedTime);
				values.put("FrontRecogLang", record.mFrontRecogLang);
				values.put("RearRecogLang", record.mBackRecogLang);
				
				// A failed WCCard insert stops the save at once; rows for earlier groups remain.
				if(mSQL.insert("WCCard", null, values) == -1)
					return false;
			}						
					
			
			//User Define											
			// The rows below take the FieldIDs after the current maximum.
			int fieldID = DBManager.mCard.getMaxFieldID() + 1;
			int fieldOrder = 1;
			values = new ContentValues(); 
			
			// User-defined entries are FieldType 101 with their label in Data1. Unlike the other
			// kinds, their FieldOrder starts at 1. Filtering writes back into the model's
			// mContent.
			for(WCXFModel.WCCardUserDefine ud:record.mUserDefineArray)
			{		
				ud.mContent = StringUtil.filterNull(ud.mContent); 

				values.clear();
				values.put("CardID", id);
				values.put("FieldID", fieldID++);
				values.put("FieldSource", 0);
				values.put("FieldType", 101);
				values.put("FieldOrder", fieldOrder++);
				values.put("FieldValue", ud.mContent);						
				values.put("Data1", ud.mLabel);
				
				if(mSQL.insert("WCCardField", null, values) == -1) 
					return false;
			}				
			
	
			/** NAME **/
			int nID = 0;	
			
			// nickname mapping to wccard content
			for (WCXFModel.WCCardName wcName:record.mNameArray)
			{						
				// Name rows are FieldType 1. Data2 and Data4 hold first and last name, as
				// queryCardIDbyName expects, and FieldOrder is the entry's index.
				values.clear();
				values.put("CardID", id);
				values.put("FieldID", fieldID++);
				values.put("FieldSource", 0);
				values.put("FieldType", 1);
				values.put("ValueType", 4);
				values.put("FieldOrder", nID);
				// FieldValue holds two full-name forms joined by "|", built with modes 0 and 1.
				// The second form is added only when the first is non-empty.
				String value = CardModelManager.getCombinedFullName(aContext, wcName.mFirst, wcName.mMiddle, wcName.mLast, 
						0);									
				
				if (value != null && value.length() > 0)
				{					
					value += "|";
					value += CardModelManager.getCombinedFullName(aContext, wcName.mFirst, wcName.mMiddle, wcName.mLast, 
							1);																
				}
				
				value = StringUtil.filterNull(value);
				
				values.put("FieldValue", value);
				values.put("Data1", wcName.mPrefix);
				values.put("Data2", wcName.mFirst);
				values.put("Data3", wcName.mMiddle);
				values.put("Data4", wcName.mLast);
				values.put("Data5", wcName.mSuffix);		
				values.put("Data6", wcName.mPhoneticFirst);
				values.put("Data7", wcName.mPhoneticMiddle);		
				values.put("Data8", wcName.mPhoneticLast);
				
				// Nicknames pair with names by index. With two names and three nicknames, only
				// nicknames 0 and 1 are stored.
				if (record.mNickNameArray.size() > 0 && nID < record.mNickNameArray.size())
				{
					values.put("Data9", record.mNickNameArray.get(nID));
				}
				
				values.put("Data10", wcName.mFull);
				values.put("Data11", wcName.mPhoneticFull);							
			
				if(mSQL.insert("WCCardField", null, values) == -1)
					return false;
				
				nID++;
			}																											
			
	
			/** ADDRESS **/
			fieldID = DBManager.mCard.getMaxFieldID();
			// Each helper call starts at the current maximum FieldID plus one, so rows inserted by
			// the previous call are counted. Work, home and other addresses use subtypes 301, 302
			// and 303.
			insertAddress(aContext, path, ppIDBytes, liteLanguage, staticPPID, 
					id, record.mAddress.mWorkArray, 301, ++fieldID);
			
			fieldID = DBManager.mCard.getMaxFieldID();
			insertAddress(aContext, path, ppIDBytes, liteLanguage, staticPPID,
					id, record.mAddress.mHomeArray, 302, ++fieldID);
			
			fieldID = DBManager.mCard.getMaxFieldID();
			insertAddress(aContext, path, ppIDBytes, liteLanguage, staticPPID, 
					id, record.mAddress.mOtherArray, 303, ++fieldID);
			// insertAddress advanced only its own copy of the id
			fieldID = DBManager.mCard.getMaxFieldID() + 1;
			
			
			// Company, department and position rows continue from the fieldID computed just above.
			// Their FieldOrder restarts at 0 for each kind.
			int companyID = 0;
			
			/** COMPANY **/
			for (WCXFModel.WCCardCompany wcCompany:record.mCompanyArray)
			{				
				values.clear();
				values.put("CardID", id);
				values.put("FieldID", fieldID++);
				values.put("FieldSource", 0);
				values.put("FieldType", 2);
				values.put("FieldSubtype", 0);
				values.put("ValueType", 4);
				values.put("FieldOrder", companyID);
				
				if (wcCompany.mName != null && wcCompany.mName.length() > 0)
				{												
					wcCompany.mName = StringUtil.filterNull(wcCompany.mName); 
				}	
				
				values.put("FieldValue", wcCompany.mName);
				values.put("Data1", wcCompany.mPhonetic);	
				// Data11 is the CardID joined with the entry index as text; for example, ID "abc"
				// and index 1 give "abc1".
				values.put("Data11", id + companyID);	

				if(mSQL.insert("WCCardField", null, values) == -1)
					return false;		
				
				companyID++;
			}				
					
			/** DEPARTMENT **/
			int departmentID = 0;
						
			// Departments are FieldType 4 and positions FieldType 5, with ValueType 1 instead of
			// the 4 used for companies.
			for (String wcDepartment:record.mDepartmentArray)
			{				
				values.clear();
				values.put("CardID", id);
				values.put("FieldID", fieldID++);
				values.put("FieldSource", 0);
				values.put("FieldType", 4);
				values.put("FieldSubtype", 0);
				values.put("ValueType", 1);
				values.put("FieldOrder", departmentID);
				
				if (wcDepartment != null && wcDepartment.length() > 0)
				{												
					wcDepartment = StringUtil.filterNull(wcDepartment);
				}
				
				values.put("FieldValue", wcDepartment);
				values.put("Data11", id + departmentID);	
				
				if(mSQL.insert("WCCardField", null, values) == -1)
					return false;
				
				departmentID++;
			}				
					
			
			/** POSITION **/
			int positionID = 0;
						
			for (String position:record.mPositionArray)
			{				
				values.clear();
				values.put("CardID", id);
				values.put("FieldID", fieldID++);
				values.put("FieldSource", 0);
				values.put("FieldType", 5);
				values.put("FieldSubtype", 0);
				values.put("ValueType", 1);
				values.put("FieldOrder", positionID);
				
				if (position != null && position.length() > 0)
				{												
					position = StringUtil.filterNull(position);
				}
				
				values.put("FieldValue", position);
				values.put("Data11", id + positionID);		
					
				if(mSQL.insert("WCCardField", null, values) == -1)
					return false;	
				
				positionID++;
			}													
			
			/** PHONE **/		
			fieldID = DBManager.mCard.getMaxFieldID();
			// Each phone array gets its own subtype code and a fresh FieldID start. insertPhone
			// splits extensions only for the codes it lists.
			insertPhone(aContext, path, ppIDBytes, liteLanguage, staticPPID, id,
					record.mPhone.mWorkArray, 601, ++fieldID);
			
			fieldID = DBManager.mCard.getMaxFieldID();
			insertPhone(aContext, path, ppIDBytes, liteLanguage, staticPPID, id,
					record.mPhone.mHomeArray, 603, ++fieldID);
			
			fieldID = DBManager.mCard.getMaxFieldID();
			insertPhone(aContext, path, ppIDBytes, liteLanguage, staticPPID, id,
					record.mPhone.mWorkFaxArray, 605, ++fieldID);
			
			fieldID = DBManager.mCard.getMaxFieldID();
			insertPhone(aContext, path, ppIDBytes, liteLanguage, staticPPID, id,
					record.mPhone.mHomeFaxArray, 609, ++fieldID);
			
			fieldID = DBManager.mCard.getMaxFieldID();
			insertPhone(aContext, path, ppIDBytes, liteLanguage, staticPPID, id,
					record.mPhone.mOtherArray, 604, ++fieldID);
			
			fieldID = DBManager.mCard.getMaxFieldID();
			insertPhone(aContext, path, ppIDBytes, liteLanguage, staticPPID, id,
					record.mPhone.mIPhoneArray, 607, ++fieldID);
		
			fieldID = DBManager.mCard.getMaxFieldID();
			insertPhone(aContext, path, ppIDBytes, liteLanguage, staticPPID, id,
					record.mPhone.mMobileArray, 602, ++fieldID);
			
			fieldID = DBManager.mCard.getMaxFieldID();
			insertPhone(aContext, path, ppIDBytes, liteLanguage, staticPPID, id,
					record.mPhone.mMainArray, 606, ++fieldID);
			
			fieldID = DBManager.mCard.getMaxFieldID();
			insertPhone(aContext, path, ppIDBytes, liteLanguage, staticPPID, id,
					record.mPhone.mGoogleVoiceArray, 611, ++fieldID);
			
			fieldID = DBManager.mCard.getMaxFieldID();
			insertPhone(aContext, path, ppIDBytes, liteLanguage, staticPPID, id,
					record.mPhone.mPagerArray, 608, ++fieldID);
			
			
			/** URL **/				
			fieldID = DBManager.mCard.getMaxFieldID();
			// URLs are FieldType 8 with one subtype per URL kind; the helper gives each call its
			// own FieldOrder sequence starting at 0.
			insertGeneral(aContext, path, ppIDBytes, liteLanguage, staticPPID, id,
					record.mURL.mHomeArray, 8, 
					803, ++fieldID);
			
			fieldID = DBManager.mCard.getMaxFieldID();
			insertGeneral(aContext, path, ppIDBytes, liteLanguage, staticPPID, id,
					record.mURL.mWorkArray, 8, 
					802, ++fieldID);
			
			fieldID = DBManager.mCard.getMaxFieldID();
			insertGeneral(aContext, path, ppIDBytes, liteLanguage, staticPPID, id,
					record.mURL.mHomePageArray, 8, 
					801, ++fieldID);
			
			fieldID = DBManager.mCard.getMaxFieldID();
			insertGeneral(aContext, path, ppIDBytes, liteLanguage, staticPPID, id,
					record.mURL.mBlogArray, 8, 
					809, ++fieldID);
			
			fieldID = DBManager.mCard.getMaxFieldID();
			insertGeneral(aContext, path, ppIDBytes, liteLanguage, staticPPID, id,
					record.mURL.mProfileArray, 8, 
					810, ++fieldID);
				
			fieldID = DBManager.mCard.getMaxFieldID();
			insertGeneral(aContext, path, ppIDBytes, liteLanguage, staticPPID, id,
					record.mURL.mOtherArray, 8, 
					804, ++fieldID);
			
			
			/** EMAIL **/
			fieldID = DBManager.mCard.getMaxFieldID();
			// Emails are FieldType 7; home, work and other use subtypes 702, 701 and 703.
			insertGeneral(aContext, path, ppIDBytes, liteLanguage, staticPPID, id,
					record.mEmail.mHomeArray, 7, 
					702, ++fieldID);
			
			fieldID = DBManager.mCard.getMaxFieldID();
			insertGeneral(aContext, path, ppIDBytes, liteLanguage, staticPPID, id,
					record.mEmail.mWorkArray, 7, 
					701, ++fieldID);
			
			fieldID = DBManager.mCard.getMaxFieldID();
			insertGeneral(aContext, path, ppIDBytes, liteLanguage, staticPPID, id,
					record.mEmail.mOtherArray, 7, 
					703, ++fieldID);
					
				
			/** WORK IM **/
			fieldID = DBManager.mCard.getMaxFieldID();
			// Instant-messaging IDs are FieldType 9. Skype IDs come from a separate record array
			// but share this type, with subtype 901.
			insertGeneral(aContext, path, ppIDBytes, liteLanguage, staticPPID, id,
					record.mIM.mWork.mAIMArray, 9, 
					908, ++fieldID);			
			fieldID = DBManager.mCard.getMaxFieldID();
			insertGeneral(aContext, path, ppIDBytes, liteLanguage, staticPPID, id,
					record.mIM.mWork.mGoogleTalkArray, 9, 
					907, ++fieldID);			
			fieldID = DBManager.mCard.getMaxFieldID();
			insertGeneral(aContext, path, ppIDBytes, liteLanguage, staticPPID, id,
					record.mIM.mWork.mICQArray, 9, 
					904, ++fieldID);			
			fieldID = DBManager.mCard.getMaxFieldID();
			insertGeneral(aContext, path, ppIDBytes, liteLanguage, staticPPID, id,
					record.mIM.mWork.mJabberArray, 9, 
					906, ++fieldID);			
			fieldID = DBManager.mCard.getMaxFieldID();
			insertGeneral(aContext, path, ppIDBytes, liteLanguage, staticPPID, id,
					record.mIM.mWork.mMSNArray, 9, 
					902, ++fieldID);			
			fieldID = DBManager.mCard.getMaxFieldID();
			insertGeneral(aContext, path, ppIDBytes, liteLanguage, staticPPID, id,
					record.mIM.mWork.mQQArray, 9, 
					905, ++fieldID);			
			fieldID = DBManager.mCard.getMaxFieldID();
			insertGeneral(aContext, path, ppIDBytes, liteLanguage, staticPPID, id,
					record.mIM.mWork.mYahooMessengerArray, 9, 
					903, ++fieldID);			
			fieldID = DBManager.mCard.getMaxFieldID();
			insertGeneral(aContext, path, ppIDBytes, liteLanguage, staticPPID, id,
					record.mSkypeArray, 9, 
					901, ++fieldID);		
			
			fieldID = DBManager.mCard.getMaxFieldID();
			// Unified business numbers are FieldType 14 with subtype 0.
			insertGeneral(aContext, path, ppIDBytes, liteLanguage, staticPPID, id,
					record.mUnifiedBusinessNumberArray, 14, 
					0, ++fieldID);
			
			/** NOTE **/
			if (record.mNote != null && record.mNote.length() > 0)
			{				
				// The note becomes a single FieldType 11 row, and only when it is non-empty.
				ArrayList<String> datas = new ArrayList<String>();
				datas.add(record.mNote);
				
				fieldID = DBManager.mCard.getMaxFieldID();
				insertGeneral(aContext, path, ppIDBytes, liteLanguage, staticPPID, id,
						datas, 11, 
						0, ++fieldID);
			}
			
			/** DATE **/	
			// Anniversary
			fieldID = DBManager.mCard.getMaxFieldID();
			insertDate(id, record.mDate.mAnniversaryArray, 10, 
					1002, ++fieldID);		
			// Other dates
			fieldID = DBManager.mCard.getMaxFieldID();
			insertDate(id, record.mDate.mOtherArray, 10, 
					1003, ++fieldID);
			// Birthday
			if (record.mBirthday != null && record.mBirthday.mMonth > 0)
			{
				// A birthday is stored only when its month is above 0, as a one-item list with
				// subtype 1001.
				ArrayList<WCXFModel.WCXFDate> birthdays = new ArrayList<WCXFModel.WCXFDate>();
				birthdays.add(record.mBirthday);
				
				fieldID = DBManager.mCard.getMaxFieldID();
				insertDate(id, birthdays, 10, 
						1001, ++fieldID);
			}
	
			
			/** SEX **/
			fieldID = DBManager.mCard.getMaxFieldID();
			// The sex row is attempted every time; insertSex decides whether anything is written.
			insertSex(id, record.mSex, ++fieldID);
			
			// Hidden field with tag, PP account and recognition languages
			String fields = combinedHideField(aWCXFModel, favoriteIsFound, unverifiedIsFound, MIS_PP_NAME);						
					
			fieldID = DBManager.mCard.getMaxFieldID();
			// The hidden field is written last, as a single FieldType 102 row.
			insertHideField(aContext, path, ppIDBytes, liteLanguage, staticPPID, id,
					fields, ++fieldID);
			
			return true;
		} 
		catch (Exception e) 
		{
			// Any exception, including one from the native calls or a null model member, ends the
			// save with false.
			e.printStackTrace();
		}
		
		return false;
	}			
	
	 /**
	  * Writes one FieldType 3 row per address, with FieldIDs from aFieldID upward and FieldOrder
	  * from 0. Returns the row ID of the last insert, or -1 on the first failure. An empty list
	  * also returns -1, since the initial value is never replaced.
	  */
	 private static long insertAddress(Context aContext, byte[] aSavePath, byte[] aID, 
	    		int aLite, String aPPID,
	    		String aCardID, ArrayList<WCXFModel.WCCardAddressDetail> aAddress, 
	    		int aSubType, int aFieldID)
	{
	    	ContentValues values = new ContentValues();
	    	int fieldOrder = 0;
	    	long result = -1;
	    	
	    	for (WCXFModel.WCCardAddressDetail address:aAddress)
	    	{    		
	    		values.clear();
	    		values.put("CardID", aCardID);
				values.put("FieldID", aFieldID++);
				values.put("FieldSource", 0);
				values.put("FieldType", 3);					
				values.put("FieldSubtype", aSubType);
				values.put("ValueType", 4);
				values.put("FieldOrder", fieldOrder++);
				
				// FieldValue is set only when the formatted full address is non-empty; the
				// separate parts still go into Data1 to Data8 either way.
				String value = AddressUtil.getFullAddress(address.mStreet, address.mCity, 
						address.mState, address.mZIP, address.mCountry, address.mCountryCode, 
						address.mFormat, -1, (short)1033, true);
				
				if (value != null && value.length() > 0)
				{
					value = StringUtil.filterNull(value);
		    		values.put("FieldValue", value);	
		    	}
	    			    	
	    		values.put("Data1", address.mStreet);					
	    		values.put("Data2", address.mCity);
	    		values.put("Data3", address.mState);
	    		values.put("Data4", address.mZIP);
	    		values.put("Data5", address.mCountry);		    		
	    		values.put("Data6", address.mCountryCode);
	    		values.put("Data7", address.mGPS);		    		
	    		values.put("Data8", address.mFormat);
	    		
	    		result = mSQL.insert("WCCardField", null, values);
	    		
	    		if(result == -1)
	    		{
	    			return result;
	    		}
	    	}
	    		
	    	return result;
	}
	
	/**
	 * Writes one FieldType 6 row per phone number with the given subtype. It returns -1 for an
	 * empty list or on the first failed insert, otherwise the last row ID.
	 */
	private static long insertPhone(Context aContext, byte[] aSavePath, byte[] aID, 
    		int aLite, String aPPID,
    		String aCardID, ArrayList<String> aPhones, 
    		int aSubType, int aFieldID)
	{
    	ContentValues values = new ContentValues();
    	int fieldOrder = 0;
    	long result = -1;
    	
    	for (String phone:aPhones)
    	{    		
    		values.clear();
    		
    		phone = StringUtil.filterNull(phone);
    		
    		values.put("CardID", aCardID);
    		values.put("FieldID", aFieldID++);
    		values.put("FieldSource", 0);
    		values.put("FieldType", 6);
    		values.put("FieldSubtype", aSubType);		    		
    		values.put("ValueType", 1);
    		values.put("FieldOrder", fieldOrder++);
    		
    		// Split off the extension for work, home, fax and other numbers
    		if(aSubType == 601
    			|| aSubType == 603
    			|| aSubType == 605
    			|| aSubType == 609
    			|| aSubType == 604)
    		{
    			// Both output buffers are one char longer than the input, and trim() then removes
    			// the unused trailing '\0' chars, since it strips every char up to U+0020 from
    			// both ends.
    			char[] out = new char[phone.length() + 1];
    			char[] ext = new char[phone.length() + 1];
				
    			char[] in = phone.toCharArray();
				JNISDK_CPN.CutExtension(in, out, ext);
				phone = String.valueOf(out).trim();
				
				String extension = String.valueOf(ext).trim();
				// A found extension is appended after a comma. For example, if CutExtension leaves
				// "X" in out and "12" in ext, the stored value is "X,12".
				if(extension != null && extension.length() > 0 )
				{					
					phone += ",";
					phone += extension;					
				}
    		}
    		    		
    		values.put("FieldValue", 
    				phone);			
    			    	
    		result = mSQL.insert("WCCardField", null, values);
    		
    		if(result == -1)
    		{
    			return result;
    		}
    	}
    		
    	return result;
	}
	
	/**
	 * Shared writer for single-string values: one row per entry with the given type and subtype,
	 * ValueType 1 and FieldOrder from 0. It returns -1 for an empty list or a failed insert,
	 * otherwise the last row ID.
	 */
	private static long insertGeneral(Context aContext, byte[] aSavePath, byte[] aID, 
    		int aLite, String aPPID,
    		String aCardID, ArrayList<String> aDataArray, 
    		int aType, int aSubType, int aFieldID)
	{
    	ContentValues values = new ContentValues();
    	int fieldOrder = 0;
    	long result = -1;
    	
    	for (String data:aDataArray)
    	{    		
    		values.clear();
    		
    		data = StringUtil.filterNull(data);

    		values.put("CardID", aCardID);
    		values.put("FieldID", aFieldID++);
    		values.put("FieldSource", 0);
    		values.put("FieldType", aType);
    		values.put("FieldSubtype", aSubType);		    		
    		values.put("ValueType", 1);
    		values.put("FieldOrder", fieldOrder++);
    		
    		values.put("FieldValue", data);			
    			    	
    		result = mSQL.insert("WCCardField", null, values);
    			
    		if(result == -1)
    		{
    			return result;
    		}
    	}
    		
    	return result;
	}
	 
	/**
	 * Writes each date as its date string with ValueType 3, using the same FieldID, FieldOrder and
	 * return rules as the other helpers.
	 */
	private static long insertDate(String aCardID, ArrayList<WCXFModel.WCXFDate> aDateArray, 
			int aType, int aSubType, int aFieldID)
	{
	    ContentValues values = new ContentValues();
	    int fieldOrder = 0;
	    long result = -1;
	    
	    for (WCXFModel.WCXFDate date:aDateArray)
	    {    		
	    	values.clear();
		    	
	    	values.put("CardID", aCardID);
			values.put("FieldID", aFieldID++);
			values.put("FieldSource", 0);
			values.put("FieldType", aType);
			values.put("FieldSubtype", aSubType);
			values.put("ValueType", 3);
			values.put("FieldOrder", fieldOrder++);
			
			values.put("FieldValue", date.getDateString());
		 
	    	result = mSQL.insert("WCCardField", null, values);
			
	    	if (result == -1)
	    	{
	    		return result;
	    	}
	    }	 
	    
	    return result;
	}
	
	/**
	 * Only the two recognized sex strings, matched ignoring case, produce a row: "0" for the male
	 * value and "1" for the female value. Any other value writes nothing and returns -1, and a
	 * null aSex throws.
	 */
	private static long insertSex(String aCardID, String aSex, int aFieldID)
	{
	     ContentValues values = new ContentValues();
	     long result = -1;
	     
	     values.put("CardID", aCardID);
	     values.put("FieldID", aFieldID);
		 values.put("FieldSource", 0);
		 values.put("FieldType", 12);		
		 values.put("ValueType", 1);
		 
		 if (aSex.equalsIgnoreCase("vWCXF_SEX_Male"))
		 {
			 values.put("FieldValue", "0");			 
			 
			 result = mSQL.insert("WCCardField", null, values);
		 }	
		 else if (aSex.equalsIgnoreCase("vWCXF_SEX_Female"))
		 {
			 values.put("FieldValue", "1");			 
			 result = mSQL.insert("WCCardField", null, values);
		 }
		 
		 return result;
	}
		
	
	/**
	 * Builds the hidden field value with the group tag, PP account and recognition languages.
	 * @param aWcxfModel
	 * @param aFavoriteIsFound
	 * @param aUnverifiedIsFound
	 * @param aPPID
	 * @return
	 */
	private static String combinedHideField(WCXFModel aWcxfModel, 
			boolean aFavoriteIsFound, boolean aUnverifiedIsFound, String aPPID)
	{
		// The tag adds 2 for favorite and 1 for unverified, written as a binary number left-padded
		// to 8 digits. For example, both flags give 3, which is "11" in binary and "00000011"
		// after padding.
		int code = 0;
		String tag = null;
		
		if (aFavoriteIsFound)
		{
			code += 2;
		}					
		
		if (aUnverifiedIsFound)
		{
			code += 1;
		}
		
		if(code > 0)
		{
			// 8-digit binary tag
			tag = Integer.toBinaryString(code);
			int count = 0;
			count = 8 - tag.length();
			tag = "00000000".substring(0,  count) + tag;
		}
		else
		{
			tag = "";
		}			
		
		String fields = "";	
		// tag is never null here because both branches assign it, so a TAG entry is always
		// written, as "&TAG=*" when neither flag is set.
		fields += (tag != null) ? "&" + "TAG" + "=" + tag + "*" : "";
		// Each entry has the form &KEY=value*. Null recognition languages appear as the text null,
		// and the three UDID keys are always written with empty values.
		fields += "&" + "PPID" + "=" + aPPID + "*";
		fields += "&" + "FLANG" + "=" + aWcxfModel.mWCCardRecord.mFrontRecogLang + "*";
		fields += "&" + "RLANG" + "=" + aWcxfModel.mWCCardRecord.mBackRecogLang + "*";
		fields += "&" + "UDID1" + "=" + "*";			
		fields += "&" + "UDID2" + "=" + "*";				
		fields += "&" + "UDID3" + "=" + "*";		
		
		return fields;
	}
	
	private static long insertHideField(Context aContext, byte[] aSavePath, byte[] aID, 
    		int aLite, String aPPID, String aCardID, String aValue, int aFieldID)
	{
    	// The hidden row is FieldType 102, carries a fixed marker in Data1 and has no subtype or
    	// FieldOrder. It returns the insert's row ID, or -1 on failure.
    	ContentValues values = new ContentValues();
    	long result = -1;
    	
		values.put("CardID", aCardID);
		values.put("FieldID", aFieldID);
		values.put("FieldSource", 0);
		values.put("FieldType", 102);
		values.put("ValueType", 1);				
		
		values.put("Data1", "[ppext1]");
				
		aValue = StringUtil.filterNull(aValue);
		values.put("FieldValue", aValue);
				
		result = mSQL.insert("WCCardField", null, values);
						
		return result;
	}
}
