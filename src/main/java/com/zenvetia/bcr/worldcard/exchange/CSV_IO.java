/*
 * Writes a set of stored business cards into one CSV file, in one of several column layouts.
 * exportCSV picks a charset from the format code and opens the file. It loads each card ID through
 * DBManager and hands each loaded card, with a running count, to the row writer for that format.
 * Each row writer emits the header row when the count is 1, then one data row. The Gmail and
 * iWorks writers format cells through appendValue, while the Outlook writer uses
 * appendValueByLocal, which leaves a cell empty when it fails the locale charset check in
 * UTF8ToASCIIString. Progress goes to an optional Handler after each ID, and a file that received
 * no card is deleted.
 */
package com.zenvetia.bcr.worldcard.exchange;

import android.content.Context;
import android.os.Handler;

import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.models.card.CardFieldModel;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.models.group.GroupModel;
import com.zenvetia.bcr.worldcard.outlook365.R;
import com.zenvetia.bcr.worldcard.utilities.AddressUtil;
import com.zenvetia.bcr.worldcard.utilities.DateTimeUtil;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;
import com.zenvetia.bcr.worldcard.defs.CardFieldDefs;

/**
 * All members are static and the only fields are constants, so each export keeps its state in
 * local variables and shares only the default locale and the DBManager card store.
 */
public class CSV_IO {

	/**
	 * Message what-code sent to the progress Handler; arg1 is a percentage from 0 to 100 after a
	 * successful step or -1 after a failed one, and arg2 is always 0.
	 */
	public static final int MESSAGE_CSV_STEP_COUNT = 4000;

	/**
	 * Cell kinds for appendValue and appendValueByLocal: STRING cells are escaped and quoted, DATE
	 * cells are reparsed and reformatted, and any other value skips both branches and is written
	 * unchanged.
	 */
	private static final class TYPE {
		/** 字串類型 */
		public static final int STRING = 0;
		/** 日期類型 */
		public static final int DATE = 1;
	}

	/**
	 * Format codes accepted by exportCSV; each code selects both the output charset and the row
	 * writer. UTF8 uses the iWorks writer with the default UTF-8 charset, and EXCEL2003 uses the
	 * iWorks layout through exportCSVForExcel but encodes as US-ASCII.
	 */
	public static final class FORMAT {
		public static final int GMAIL = 0;
		public static final int IWORKS = 1;
		public static final int EXCEL2003 = 2;
		public static final int UTF8 = 3;
		public static final int OUTLOOK = 4;
	}

	/**
	 * Exports the given card IDs to aCSVFilePath in the layout chosen by aCSVFormat. A format code
	 * outside FORMAT still opens the file as UTF-8 and counts the loaded cards, but no writer
	 * runs, so the file stays empty and is kept, and false is returned.
	 */
	public static boolean exportCSV(Context aContext,
			ArrayList<String> aCardIDs, int aCSVFormat, Handler aHandler,
			String aCSVFilePath) {

		// A null or empty path returns false before any file is opened, so no progress message is
		// sent.
		if (aCSVFilePath == null || aCSVFilePath.length() <= 0) {
			return false;
		}

		// isSuccess holds the result of the most recent card that was found and passed to a format
		// writer. IDs that are missing or fail to load leave it unchanged. So both the return
		// value and the progress messages follow the last card that was written, except that a
		// failed flush or close makes the return value false.
		boolean isSuccess = false;
		// Counts only the cards that were actually loaded. It is passed to the writer as the row
		// index, so the header goes out with the first loaded card even when earlier IDs were
		// skipped, and a final value of 0 deletes the file.
		int exportCount = 0;
		Writer fileWriter = null;

		try {
			// UTF-8 is the default; FORMAT.UTF8 and any unlisted code have no case below and keep
			// it.
			String charSet = "UTF-8";
			switch (aCSVFormat) {
			case FORMAT.GMAIL:
				charSet = "UTF-16";
				break;
			case FORMAT.IWORKS:
				charSet = "UTF-8";
				break;
			case FORMAT.EXCEL2003:
				charSet = "US-ASCII";
				break;
			case FORMAT.OUTLOOK:
				// Outlook output uses the charset from getCharSet. appendValueByLocal checks each
				// cell with UTF8ToASCIIString, which picks its charset from the same country
				// table, so the two must stay in step.
				charSet = getCharSet();
				break;
			}

			// The path was checked above, so this File is never built from an empty string.
			File fout = new File(aCSVFilePath);
			// A FileOutputStream on the path replaces any existing file. A failure here is an
			// IOException, which skips the loop, leaves fileWriter null and ends in false.
			fileWriter = new BufferedWriter(new OutputStreamWriter(
					new FileOutputStream(fout), charSet));

			String localCardID;
			// 1-based count of IDs processed, skipped ones included, so the last ID always reports
			// 100.
			int progress = 1;
			for (Iterator<String> cardIDIterator = aCardIDs.iterator(); cardIDIterator
					.hasNext();) {
				localCardID = cardIDIterator.next();

				// An ID that fails queryCardExist, or whose completed card loads as null, produces
				// no row, but the progress message below is still sent for it.
				if (DBManager.mCard.queryCardExist(localCardID, 1) == true) {
					CardModel cardModel = DBManager.mCard.queryCompletedCard(
							aContext, localCardID);

					if (cardModel != null) {
						// Incremented before the writer call so the first loaded card passes 1,
						// which makes the writer emit the header row first.
						exportCount++;
						switch (aCSVFormat) {
						case FORMAT.GMAIL:
							isSuccess = exportCSVForGmail(aContext,
									fileWriter, cardModel, exportCount);
							break;
						case FORMAT.IWORKS:
							isSuccess = exportCSVForIWorks(aContext,
									fileWriter, cardModel, exportCount);
							break;
						case FORMAT.EXCEL2003:
							isSuccess = exportCSVForExcel(aContext, fileWriter,
									cardModel, exportCount);
							break;
						case FORMAT.OUTLOOK:
							isSuccess = exportCSVForOutlook(aContext,
									fileWriter, cardModel, exportCount);
							break;
						// UTF8 shares the iWorks column layout; only the charset chosen above
						// differs.
						case FORMAT.UTF8:
							isSuccess = exportCSVForIWorks(aContext,
									fileWriter, cardModel, exportCount);
							break;
						}
					}
				}

				if (aHandler != null) {
					if (isSuccess == true) {
						// Percentage of IDs processed, by integer division: with 3 IDs the
						// messages carry 100/3 = 33, 200/3 = 66 and 300/3 = 100; with 200 IDs the
						// first step reports 0.
						aHandler.obtainMessage(MESSAGE_CSV_STEP_COUNT,
								(progress * 100) / (aCardIDs.size()), 0)
								.sendToTarget();
					} else {
						// A step without success reports -1 in place of a percentage.
						aHandler.obtainMessage(MESSAGE_CSV_STEP_COUNT, -1, 0)
								.sendToTarget();
					}
				}

				progress++;
			}

			// Flushing before close moves the buffered rows into the stream. The second close in
			// the finally block has no effect on an already closed writer, per the Closeable
			// contract.
			fileWriter.flush();
			fileWriter.close();
		} catch (IOException e) {
			e.printStackTrace();
			isSuccess = false;
		} finally {
			// On the exception path the close above was skipped, so the writer is closed here. An
			// error from this close is only logged and does not change the result.
			if (fileWriter != null) {
				try {
					fileWriter.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// When no card was loaded, including when opening the file failed, whatever file exists at
		// the path is deleted, so an export with no rows leaves no file behind.
		if (exportCount == 0) {
			File csvFile = new File(aCSVFilePath);
			if (csvFile.exists()) {
				csvFile.delete();
			}
		}

		return isSuccess;
	}

	/**
	 * Writes one Gmail-layout row for aCardModel, preceded by the header when aOutputCount is 1.
	 * Several values of one kind are joined into one cell with " ::: ", fixed type labels are
	 * written as cells beside their values, and the row ends with a bare LF. Returns false only
	 * when an IOException from the header or terminator append is caught; write errors inside
	 * appendValue are logged there and do not reach this method.
	 */
	private static boolean exportCSVForGmail(Context aContext,
			Writer aFileWriter, CardModel aCardModel, int aOutputCount) {
		try {
			// The header's column order must match the appendValue calls below one for one, since
			// every cell except the last writes its own trailing comma.
			if (aOutputCount == 1) {
				aFileWriter
						.append("Given Name,Additional Name,Family Name,Given Name Yomi,Family Name Yomi,Name Prefix,Name Suffix,Birthday,Event 1 - Type,Event 1 - Value,"
								+ "Event 2 - Type,Event 2 - Value,E-mail 1 - Type,E-mail 1 - Value,E-mail 2 - Type,E-mail 2 - Value,"
								+ "E-mail 3 - Type,E-mail 3 - Value,IM 1 - Service,IM 1 - Value,Organization 1 - Name,Organization 1 - Yomi Name,"
								+ "Organization 1 - Title,Organization 1 - Department,Phone 1 - Type,Phone 1 - Value,Phone 2 - Type,"
								+ "Phone 2 - Value,Phone 3 - Type,Phone 3 - Value,Phone 4 - Type,Phone 4 - Value,"
								+ "Phone 5 - Type,Phone 5 - Value,Phone 6 - Type,Phone 6 - Value,Phone 7 - Type,"
								+ "Phone 7 - Value,Phone 8 - Type,Phone 8 - Value,Phone 9 - Type,Phone 9 - Value,"
								+ "Phone 10 - Type,Phone 10 - Value,Website 1 - Type,Website 1 - Value,Website 2 - Type,"
								+ "Website 2 - Value,Website 3 - Type,Website 3 - Value,Website 4 - Type,Website 4 - Value,"
								+ "Website 5 - Type,Website 5 - Value,Website 6 - Type,Website 6 - Value,Address 1 - Type,"
								+ "Address 1 - Street,Address 1 - City,Address 1 - Region,Address 1 - Postal Code,Address 1 - Country,"
								+ "Address 2 - Type,Address 2 - Street,Address 2 - City,Address 2 - Region,Address 2 - Postal Code,"
								+ "Address 2 - Country,Address 3 - Type,Address 3 - Street,Address 3 - City,Address 3 - Region,Address 3 - Postal Code,"
								+ "Address 3 - Country,Nickname,Notes");
				aFileWriter.append("\n");
			}

			String outputGivenName = "";
			String outputFamilyName = "";
			String outputGivenNameYomi = "";
			String outputFamilyNameYomi = "";
			String outputNamePrefix = "";
			String outputNameSuffix = "";
			// mData slots of a NAME entry map as 0 to prefix, 1 to given name, 3 to family name, 4
			// to suffix, 5 to given yomi and 7 to family yomi; slot 2 only feeds the display name
			// and the Additional Name cell stays empty.
			if (aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NAME).size() > 0) {
				Iterator<CardFieldModel> itNameField = aCardModel.mNormalizedFields
						.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NAME).iterator();
				if (itNameField.hasNext()) {
					// 只輸出第一個
					CardFieldModel tmpNameField = itNameField.next();
					// Side effect: the card model's mDisplayName is overwritten with the name
					// combined from mFirstName, the entry's mData[2] and mLastName, so any caller
					// holding this CardModel sees the new value after export.
					aCardModel.mDisplayName = CardModelManager
							.getCombinedFullName(aContext,
									aCardModel.mFirstName,
									tmpNameField.mData[2], aCardModel.mLastName);
					outputGivenName = tmpNameField.mData[1];
					outputGivenNameYomi = tmpNameField.mData[5];
					outputFamilyName = tmpNameField.mData[3];
					outputFamilyNameYomi = tmpNameField.mData[7];
					outputNamePrefix = tmpNameField.mData[0];
					outputNameSuffix = tmpNameField.mData[4];
				}
			}
			// Given Name
			appendValue(aFileWriter, TYPE.STRING, outputGivenName);
			// Additional Name
			appendValue(aFileWriter, TYPE.STRING, "");
			// Family Name
			appendValue(aFileWriter, TYPE.STRING, outputFamilyName);
			// Given Name Yomi
			appendValue(aFileWriter, TYPE.STRING, outputGivenNameYomi);
			// Family Name Yomi
			appendValue(aFileWriter, TYPE.STRING, outputFamilyNameYomi);
			// Name Prefix
			appendValue(aFileWriter, TYPE.STRING, outputNamePrefix);
			// Name Suffix
			appendValue(aFileWriter, TYPE.STRING, outputNameSuffix);

			// outputTmp is scratch space reused by the birthday, event and address sections below.
			String outputTmp = "";
			String outputBirthday = "";
			CardFieldModel outputBirthdayTag;
			// Each non-empty BIRTHDAY value is cut to its date part: "1990/05/12T08:00:00Z"
			// becomes "1990/05/12 08:00:00Z", the split on the space keeps "1990/05/12", and the
			// slash replacement gives "1990-05-12".
			if (aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.BIRTHDAY).size() > 0) {
				Iterator<CardFieldModel> itEventField = aCardModel.mNormalizedFields
						.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.BIRTHDAY).iterator();
				while (itEventField.hasNext()) {
					outputBirthdayTag = itEventField.next();
					if (outputBirthdayTag.mValue != null
							&& outputBirthdayTag.mValue.length() > 0) {
						// 只會有一個Birthday, 若又,有可能是有經過整併, 以最後一次顯示為準
						outputTmp = outputBirthdayTag.mValue.replace('T', ' ');
						String[] dateAndTime = outputTmp.split(" ");
						if ((dateAndTime != null) && (dateAndTime.length > 0)) {
							outputTmp = dateAndTime[0].trim();
						}
						outputBirthday = outputTmp.replace('/', '-');
					}
				}
			}
			// Google Birthday is UTC.
			appendValue(aFileWriter, TYPE.DATE, outputBirthday);

			// DATE entries are split by subtype: 1002 values feed the Anniversary cell and 1003
			// values feed the Other cell. Each is trimmed like the birthday and joined with " :::
			// ". Empty values and other subtypes add nothing.
			String outputAnniversary = "";
			String outputOtherEventData = "";
			if (aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.DATE).size() > 0) {
				Iterator<CardFieldModel> itEventField = aCardModel.mNormalizedFields
						.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.DATE).iterator();
				while (itEventField.hasNext()) {
					outputBirthdayTag = itEventField.next();
					if (outputBirthdayTag.mValue != null
							&& outputBirthdayTag.mValue.length() > 0) {
						outputTmp = outputBirthdayTag.mValue.replace('T', ' ');
						String[] dateAndTime = outputTmp.split(" ");
						if ((dateAndTime != null) && (dateAndTime.length > 0)) {
							outputTmp = dateAndTime[0].trim();
						}
					} else {
						outputTmp = "";
					}

					switch (outputBirthdayTag.mSubtype) {
					case 1002:
						if (outputTmp != null && outputTmp.length() > 0) {
							if (outputAnniversary.length() > 0) {
								outputAnniversary += " ::: ";
							}
							outputAnniversary += outputTmp.replace('/', '-');
						}
						break;
					case 1003:
						if (outputTmp != null && outputTmp.length() > 0) {
							if (outputOtherEventData.length() > 0) {
								outputOtherEventData += " ::: ";
							}
							outputOtherEventData += outputTmp.replace('/', '-');
						}
						break;
					}
				}
			}
			// Google Anniversary is UTC.
			appendValue(aFileWriter, TYPE.STRING, "Anniversary");
			// A joined string such as "2001-06-01 ::: 2005-09-10" is passed to the DATE branch of
			// appendValue as a single value.
			appendValue(aFileWriter, TYPE.DATE, outputAnniversary);
			appendValue(aFileWriter, TYPE.STRING, "Other");
			appendValue(aFileWriter, TYPE.DATE, outputOtherEventData);

			// Email subtypes map 701 to the Work cell, 702 to Home and 703 to Other; two work
			// addresses give "a@x ::: b@y". Empty values and other subtypes are dropped, and the
			// cells are written Home, Work, Other to match the header.
			String outputWorkEmail = "";
			String outputHomeEmail = "";
			String outputOtherEmail = "";
			CardFieldModel outputEmailTag;
			if (aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.EMAIL).size() > 0) {
				Iterator<CardFieldModel> itEmailField = aCardModel.mNormalizedFields
						.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.EMAIL).iterator();
				while (itEmailField.hasNext()) {
					outputEmailTag = itEmailField.next();
					switch (outputEmailTag.mSubtype) {
					case 701:
						if (outputEmailTag.mValue != null
								&& outputEmailTag.mValue.length() > 0) {
							if (outputWorkEmail.length() > 0) {
								outputWorkEmail += " ::: ";
							}
							outputWorkEmail += outputEmailTag.mValue;
						}
						break;
					case 702:
						if (outputEmailTag.mValue != null
								&& outputEmailTag.mValue.length() > 0) {
							if (outputHomeEmail.length() > 0) {
								outputHomeEmail += " ::: ";
							}
							outputHomeEmail += outputEmailTag.mValue;
						}
						break;
					case 703:
						if (outputEmailTag.mValue != null
								&& outputEmailTag.mValue.length() > 0) {
							if (outputOtherEmail.length() > 0) {
								outputOtherEmail += " ::: ";
							}
							outputOtherEmail += outputEmailTag.mValue;
						}
						break;
					}
				}
			}
			// E-mail 1 - Type
			appendValue(aFileWriter, TYPE.STRING, "Home");
			// E-mail 1 - Value
			appendValue(aFileWriter, TYPE.STRING, outputHomeEmail);
			// E-mail 2 - Type
			appendValue(aFileWriter, TYPE.STRING, "Work");
			// E-mail 2 - Value
			appendValue(aFileWriter, TYPE.STRING, outputWorkEmail);
			// E-mail 3 - Type
			appendValue(aFileWriter, TYPE.STRING, "Other");
			// E-mail 3 - Value
			appendValue(aFileWriter, TYPE.STRING, outputOtherEmail);

			// Every non-empty IM entry goes into the one IM column pair. Service names and values
			// are appended in step, separated by " ::: " once a value is already present.
			String outputIMService = "";
			String outputIMValue = "";

			if (aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.INSTANT_MESSAGE).size() > 0) {
				Iterator<CardFieldModel> itIMField = aCardModel.mNormalizedFields
						.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.INSTANT_MESSAGE).iterator();
				CardFieldModel outputIMTag;
				while (itIMField.hasNext()) {
					outputIMTag = itIMField.next();
					if (outputIMTag.mValue != null
							&& outputIMTag.mValue.length() > 0) {
						if (outputIMValue.length() > 0) {
							outputIMService += " ::: ";
							outputIMValue += " ::: ";
						}
						// Subtypes 901 to 908 map to the fixed service names written into the IM 1
						// - Service cell.
						switch (outputIMTag.mSubtype) {
						case 901:
							outputIMService += "Skype";
							break;
						case 902:
							outputIMService += "MSN";
							break;
						case 903:
							outputIMService += "Yahoo!";
							break;
						case 904:
							outputIMService += "ICQ";
							break;
						case 905:
							outputIMService += "QQ";
							break;
						case 906:
							outputIMService += "Jabber";
							break;
						case 907:
							outputIMService += "Google Talk";
							break;
						case 908:
							outputIMService += "Aim";
							break;
						default:
							break;
						}
						outputIMValue += outputIMTag.mValue;
					}
				}
			}
			// IM 1 - Service
			appendValue(aFileWriter, TYPE.STRING, outputIMService);
			// IM 1 - Value
			appendValue(aFileWriter, TYPE.STRING, outputIMValue);

			String outputCompanyName = "";
			String outputCompanyNameYomi = "";
			String outputJobTitle = "";
			String outputDepartment = "";
			// The first ORGANIZATION entry supplies the four organization cells from mData slots 1
			// (name), 2 (yomi), 6 (title) and 4 (department); further entries are not written in
			// this layout.
			if (aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ORGANIZATION).size() > 0) {
				Iterator<CardFieldModel> itCompanyField = aCardModel.mNormalizedFields
						.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ORGANIZATION).iterator();
				if (itCompanyField.hasNext()) {
					// 只輸出第一個
					CardFieldModel tmpCompanyField = itCompanyField.next();
					outputCompanyName = tmpCompanyField.mData[1];
					outputCompanyNameYomi = tmpCompanyField.mData[2];
					outputJobTitle = tmpCompanyField.mData[6];
					outputDepartment = tmpCompanyField.mData[4];
				}
			}
			// Organization 1 - Name
			appendValue(aFileWriter, TYPE.STRING, outputCompanyName);
			// Organization 1 - Yomi Name
			appendValue(aFileWriter, TYPE.STRING, outputCompanyNameYomi);
			// Organization 1 - Title
			appendValue(aFileWriter, TYPE.STRING, outputJobTitle);
			// Organization 1 - Department
			appendValue(aFileWriter, TYPE.STRING, outputDepartment);

			String outputWorkPhone = "";
			String outputHomePhone = "";
			String outputWorkFaxPhone = "";
			String outputHomeFaxPhone = "";
			String outputMobilePhone = "";
			String outputMainPhone = "";
			String outputPagerPhone = "";
			String outputiPhone = "";
			String outputOtherPhone = "";

			// Phone values are grouped by subtype into nine labelled cells and joined with " :::
			// ". Empty values and subtypes outside 601 to 609 are dropped, and the Google Voice
			// cell below is always written empty.
			if (aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.PHONE).size() > 0) {
				Iterator<CardFieldModel> itPhoneField = aCardModel.mNormalizedFields
						.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.PHONE).iterator();
				CardFieldModel outputPhoneTag;
				while (itPhoneField.hasNext()) {
					outputPhoneTag = itPhoneField.next();
					if (outputPhoneTag.mValue != null
							&& outputPhoneTag.mValue.length() > 0) {
						switch (outputPhoneTag.mSubtype) {
						case 605:
							if (outputWorkFaxPhone.length() > 0) {
								outputWorkFaxPhone += " ::: ";
							}
							outputWorkFaxPhone += outputPhoneTag.mValue;
							break;
						case 609:
							if (outputHomeFaxPhone.length() > 0) {
								outputHomeFaxPhone += " ::: ";
							}
							outputHomeFaxPhone += outputPhoneTag.mValue;
							break;
						case 601:
							if (outputWorkPhone.length() > 0) {
								outputWorkPhone += " ::: ";
							}
							outputWorkPhone += outputPhoneTag.mValue;
							break;
						case 603:
							if (outputHomePhone.length() > 0) {
								outputHomePhone += " ::: ";
							}
							outputHomePhone += outputPhoneTag.mValue;
							break;
						case 602:
							if (outputMobilePhone.length() > 0) {
								outputMobilePhone += " ::: ";
							}
							outputMobilePhone += outputPhoneTag.mValue;
							break;
						case 607:
							if (outputiPhone.length() > 0) {
								outputiPhone += " ::: ";
							}
							outputiPhone += outputPhoneTag.mValue;
							break;
						case 606:
							if (outputMainPhone.length() > 0) {
								outputMainPhone += " ::: ";
							}
							outputMainPhone += outputPhoneTag.mValue;
							break;
						case 608:
							if (outputPagerPhone.length() > 0) {
								outputPagerPhone += " ::: ";
							}
							outputPagerPhone += outputPhoneTag.mValue;
							break;
						case 604:
							if (outputOtherPhone.length() > 0) {
								outputOtherPhone += " ::: ";
							}
							outputOtherPhone += outputPhoneTag.mValue;
							break;
						}
					}
				}
			}
			// Phone 1 - Type
			appendValue(aFileWriter, TYPE.STRING, "Work");
			// Phone 1 - Value
			appendValue(aFileWriter, TYPE.STRING, outputWorkPhone);
			// Phone 2 - Type
			appendValue(aFileWriter, TYPE.STRING, "Home");
			// Phone 2 - Value
			appendValue(aFileWriter, TYPE.STRING, outputHomePhone);
			// Phone 3 - Type
			appendValue(aFileWriter, TYPE.STRING, "Work Fax");
			// Phone 3 - Value
			appendValue(aFileWriter, TYPE.STRING, outputWorkFaxPhone);
			// Phone 4 - Type
			appendValue(aFileWriter, TYPE.STRING, "Home Fax");
			// Phone 4 - Value
			appendValue(aFileWriter, TYPE.STRING, outputHomeFaxPhone);
			// Phone 5 - Type
			appendValue(aFileWriter, TYPE.STRING, "Mobile");
			// Phone 5 - Value
			appendValue(aFileWriter, TYPE.STRING, outputMobilePhone);
			// Phone 6 - Type
			appendValue(aFileWriter, TYPE.STRING, "iPhone");
			// Phone 6 - Value
			appendValue(aFileWriter, TYPE.STRING, outputiPhone);
			// Phone 7 - Type
			appendValue(aFileWriter, TYPE.STRING, "Main");
			// Phone 7 - Value
			appendValue(aFileWriter, TYPE.STRING, outputMainPhone);
			// Phone 8 - Type
			appendValue(aFileWriter, TYPE.STRING, "Pager");
			// Phone 8 - Value
			appendValue(aFileWriter, TYPE.STRING, outputPagerPhone);
			// Phone 9 - Type
			appendValue(aFileWriter, TYPE.STRING, "Google Voice");
			// Phone 9 - Value
			appendValue(aFileWriter, TYPE.STRING, "");
			// Phone 10 - Type
			appendValue(aFileWriter, TYPE.STRING, "Other");
			// Phone 10 - Value
			appendValue(aFileWriter, TYPE.STRING, outputOtherPhone);

			String outputWebsiteWorkValue = "";
			String outputWebsiteHomeValue = "";
			String outputWebsiteHompageValue = "";
			String outputWebsiteBlogValue = "";
			String outputWebsiteProfileValue = "";
			String outputWebsiteOtherValue = "";

			// Website values are grouped by subtypes 801, 802, 803, 804, 809 and 810 into six
			// labelled cells, each joined with " ::: "; other subtypes and empty values are
			// dropped.
			if (aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.WEB).size() > 0) {
				Iterator<CardFieldModel> itUrlField = aCardModel.mNormalizedFields
						.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.WEB).iterator();
				CardFieldModel outputUrlTag;
				while (itUrlField.hasNext()) {
					outputUrlTag = itUrlField.next();
					if (outputUrlTag.mValue != null
							&& outputUrlTag.mValue.length() > 0) {
						switch (outputUrlTag.mSubtype) {
						case 802:
							if (outputWebsiteWorkValue.length() > 0) {
								outputWebsiteWorkValue += " ::: ";
							}
							outputWebsiteWorkValue += outputUrlTag.mValue;
							break;
						case 803:
							if (outputWebsiteHomeValue.length() > 0) {
								outputWebsiteHomeValue += " ::: ";
							}
							outputWebsiteHomeValue += outputUrlTag.mValue;
							break;
						case 801:
							if (outputWebsiteHompageValue.length() > 0) {
								outputWebsiteHompageValue += " ::: ";
							}
							outputWebsiteHompageValue += outputUrlTag.mValue;
							break;
						case 809:
							if (outputWebsiteBlogValue.length() > 0) {
								outputWebsiteBlogValue += " ::: ";
							}
							outputWebsiteBlogValue += outputUrlTag.mValue;
							break;
						case 810:
							if (outputWebsiteProfileValue.length() > 0) {
								outputWebsiteProfileValue += " ::: ";
							}
							outputWebsiteProfileValue += outputUrlTag.mValue;
							break;
						case 804:
							if (outputWebsiteOtherValue.length() > 0) {
								outputWebsiteOtherValue += " ::: ";
							}
							outputWebsiteOtherValue += outputUrlTag.mValue;
							break;
						}
					}

				}
			}

			// Website 1 - Type
			appendValue(aFileWriter, TYPE.STRING, "Work");
			// Website 1 - Value
			appendValue(aFileWriter, TYPE.STRING, outputWebsiteWorkValue);
			// Website 2 - Type
			appendValue(aFileWriter, TYPE.STRING, "Home");
			// Website 2 - Value
			appendValue(aFileWriter, TYPE.STRING, outputWebsiteHomeValue);
			// Website 3 - Type
			appendValue(aFileWriter, TYPE.STRING, "Homepage");
			// Website 3 - Value
			appendValue(aFileWriter, TYPE.STRING, outputWebsiteHompageValue);
			// Website 4 - Type
			appendValue(aFileWriter, TYPE.STRING, "Blog");
			// Website 4 - Value
			appendValue(aFileWriter, TYPE.STRING, outputWebsiteBlogValue);
			// Website 5 - Type
			appendValue(aFileWriter, TYPE.STRING, "Profile");
			// Website 5 - Value
			appendValue(aFileWriter, TYPE.STRING, outputWebsiteProfileValue);
			// Website 6 - Type
			appendValue(aFileWriter, TYPE.STRING, "Other");
			// Website 6 - Value
			appendValue(aFileWriter, TYPE.STRING, outputWebsiteOtherValue);

			String outputWorkStreet = "";
			String outputWorkCity = "";
			String outputWorkRegion = "";
			String outputWorkPostCode = "";
			String outputWorkCountry = "";
			String outputHomeStreet = "";
			String outputHomeCity = "";
			String outputHomeRegion = "";
			String outputHomePostCode = "";
			String outputHomeCountry = "";
			String outputOtherStreet = "";
			String outputOtherCity = "";
			String outputOtherRegion = "";
			String outputOtherPostCode = "";
			String outputOtherCountry = "";
			// Address parts come from mData slots 0 street, 1 city, 2 region, 3 postal code and 4
			// country. Subtype 301 fills the Work cells, 302 the Home cells, and every other
			// subtype the Other cells.
			if (aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ADDRESS).size() > 0) {
				Iterator<CardFieldModel> itAddressField = aCardModel.mNormalizedFields
						.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ADDRESS).iterator();
				CardFieldModel outputAddressTag;
				// 每種類型只保留最後一筆地址
				while (itAddressField.hasNext()) {
					outputAddressTag = itAddressField.next();
					switch (outputAddressTag.mSubtype) {
					case 301:
						outputWorkStreet = outputAddressTag.mData[0];
						outputWorkCity = outputAddressTag.mData[1];
						outputWorkRegion = outputAddressTag.mData[2];
						outputWorkPostCode = outputAddressTag.mData[3];
						outputWorkCountry = outputAddressTag.mData[4];

						outputTmp = outputAddressTag.mData[5];
						String sCountryCode = outputAddressTag.mData[7];
						int nCountryCode = -1;
						if (sCountryCode.length() > 0) {
							nCountryCode = Integer.valueOf(sCountryCode)
									.intValue();
						}
						break;
					case 302:
						outputHomeStreet = outputAddressTag.mData[0];
						outputHomeCity = outputAddressTag.mData[1];
						outputHomeRegion = outputAddressTag.mData[2];
						outputHomePostCode = outputAddressTag.mData[3];
						outputHomeCountry = outputAddressTag.mData[4];

						outputTmp = outputAddressTag.mData[5];
						String sCountryCode2 = outputAddressTag.mData[7];
						int nCountryCode2 = -1;
						if (sCountryCode2.length() > 0) {
							nCountryCode2 = Integer.valueOf(sCountryCode2)
									.intValue();
						}
						break;
					default:
						outputOtherStreet = outputAddressTag.mData[0];
						outputOtherCity = outputAddressTag.mData[1];
						outputOtherRegion = outputAddressTag.mData[2];
						outputOtherPostCode = outputAddressTag.mData[3];
						outputOtherCountry = outputAddressTag.mData[4];

						outputTmp = outputAddressTag.mData[5];
						String sCountryCode3 = outputAddressTag.mData[7];
						int nCountryCode3 = -1;
						if (sCountryCode3.length() > 0) {
							nCountryCode3 = Integer.valueOf(sCountryCode3)
									.intValue();
						}
						break;
					}
				}
			}

			// Address 1 - Type
			appendValue(aFileWriter, TYPE.STRING, "Work");
			// Address 1 - Street
			appendValue(aFileWriter, TYPE.STRING, outputWorkStreet);
			// Address 1 - City
			appendValue(aFileWriter, TYPE.STRING, outputWorkCity);
			// Address 1 - Region
			appendValue(aFileWriter, TYPE.STRING, outputWorkRegion);
			// Address 1 - Postal Code
			appendValue(aFileWriter, TYPE.STRING, outputWorkPostCode);
			// Address 1 - Country
			appendValue(aFileWriter, TYPE.STRING, outputWorkCountry);

			// Address 2 - Type
			appendValue(aFileWriter, TYPE.STRING, "Home");
			// Address 2 - Street
			appendValue(aFileWriter, TYPE.STRING, outputHomeStreet);
			// Address 2 - City
			appendValue(aFileWriter, TYPE.STRING, outputHomeCity);
			// Address 2 - Region
			appendValue(aFileWriter, TYPE.STRING, outputHomeRegion);
			// Address 2 - Postal Code
			appendValue(aFileWriter, TYPE.STRING, outputHomePostCode);
			// Address 2 - Country
			appendValue(aFileWriter, TYPE.STRING, outputHomeCountry);

			// Address 3 - Type
			appendValue(aFileWriter, TYPE.STRING, "Other");
			// Address 3 - Street
			appendValue(aFileWriter, TYPE.STRING, outputOtherStreet);
			// Address 3 - City
			appendValue(aFileWriter, TYPE.STRING, outputOtherCity);
			// Address 3 - Region
			appendValue(aFileWriter, TYPE.STRING, outputOtherRegion);
			// Address 3 - Postal Code
			appendValue(aFileWriter, TYPE.STRING, outputOtherPostCode);
			// Address 3 - Country
			appendValue(aFileWriter, TYPE.STRING, outputOtherCountry);

			// Nickname
			String outputNickName = "";
			// A nickname entry with a null mValue still writes an empty cell, since appendValue
			// treats null as empty for STRING.
			if (aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NICKNAME).size() > 0) {
				Iterator<CardFieldModel> itNicknameField = aCardModel.mNormalizedFields
						.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NICKNAME).iterator();
				if (itNicknameField.hasNext()) {
					// 只輸出第一個
					CardFieldModel tmpNicknameField = itNicknameField.next();
					outputNickName = tmpNicknameField.mValue;
				}
			}
			appendValue(aFileWriter, TYPE.STRING, outputNickName);

			// Notes
			String outputNote = "";
			if (aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NOTE).size() > 0) {
				Iterator<CardFieldModel> itNoteField = aCardModel.mNormalizedFields
						.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NOTE).iterator();
				if (itNoteField.hasNext()) {
					// 只輸出第一個
					CardFieldModel tmpNoteField = itNoteField.next();
					outputNote = tmpNoteField.mValue;
				}
			}
			// Notes is the last column, so isEnd suppresses the trailing comma and the LF below
			// closes the row.
			appendValue(aFileWriter, TYPE.STRING, outputNote, true);

			aFileWriter.append("\n");

			// Reaching here means every direct append succeeded; cell write failures are logged
			// inside appendValue and do not change this result.
			return true;
		} catch (IOException e) {

			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Writes one Outlook-layout row, preceded on the first call by a header built from string
	 * resources, with CRLF line ends. Each column holds at most one value, or two for work and
	 * home phones. A value that does not fit is added as a labelled line to a note, which is
	 * written in the last column. Cells go through appendValueByLocal, and IOExceptions are
	 * handled inside the helpers, so this method always returns true.
	 */
	private static boolean exportCSVForOutlook(Context aContext,
			Writer aFileWriter, CardModel aCardModel, int aOutputCount) {
		// Header titles come from string resources, so their text follows the app's resource
		// configuration. Each title is quoted by appendValueByTitle, and the title order must
		// match the cell order below.
		if (aOutputCount == 1) {
			appendValueByTitle(aFileWriter, aContext.getResources()
					.getString(R.string.Data_outlook_field_name_prefix));
			appendValueBySeparator(aFileWriter, ",");
			appendValueByTitle(aFileWriter, aContext.getResources().getString(
					R.string.Data_outlook_field_name_first));
			appendValueBySeparator(aFileWriter, ",");
			appendValueByTitle(aFileWriter, aContext.getResources().getString(
					R.string.Data_outlook_field_name_middle));
			appendValueBySeparator(aFileWriter, ",");
			appendValueByTitle(aFileWriter, aContext.getResources().getString(
					R.string.Data_outlook_field_name_last));
			appendValueBySeparator(aFileWriter, ",");
			appendValueByTitle(aFileWriter, aContext.getResources().getString(
					R.string.Data_outlook_field_name_suffix));
			appendValueBySeparator(aFileWriter, ",");
			appendValueByTitle(aFileWriter, aContext.getResources().getString(
					R.string.Data_outlook_field_org_company));
			appendValueBySeparator(aFileWriter, ",");
			appendValueByTitle(aFileWriter, aContext.getResources().getString(
					R.string.Data_outlook_field_org_department));
			appendValueBySeparator(aFileWriter, ",");
			appendValueByTitle(aFileWriter, aContext.getResources().getString(
					R.string.Data_outlook_field_org_job_title));
			appendValueBySeparator(aFileWriter, ",");
			appendValueByTitle(aFileWriter, aContext.getResources().getString(
					R.string.Data_outlook_field_address_work_street));
			appendValueBySeparator(aFileWriter, ",");
			appendValueByTitle(aFileWriter, aContext.getResources().getString(
					R.string.Data_outlook_field_address_work_city));
			appendValueBySeparator(aFileWriter, ",");
			appendValueByTitle(aFileWriter, aContext.getResources().getString(
					R.string.Data_outlook_field_address_work_state));
			appendValueBySeparator(aFileWriter, ",");
			appendValueByTitle(aFileWriter, aContext.getResources().getString(
					R.string.Data_outlook_field_address_work_postal_code));
			appendValueBySeparator(aFileWriter, ",");
			appendValueByTitle(aFileWriter, aContext.getResources().getString(
					R.string.Data_outlook_field_address_work_country));
			appendValueBySeparator(aFileWriter, ",");
			appendValueByTitle(aFileWriter, aContext.getResources().getString(
					R.string.Data_outlook_field_address_home_street));
			appendValueBySeparator(aFileWriter, ",");
			appendValueByTitle(aFileWriter, aContext.getResources().getString(
					R.string.Data_outlook_field_address_home_city));
			appendValueBySeparator(aFileWriter, ",");
			appendValueByTitle(aFileWriter, aContext.getResources().getString(
					R.string.Data_outlook_field_address_home_state));
			appendValueBySeparator(aFileWriter, ",");
			appendValueByTitle(aFileWriter, aContext.getResources().getString(
					R.string.Data_outlook_field_address_home_postal_code));
			appendValueBySeparator(aFileWriter, ",");
			appendValueByTitle(aFileWriter, aContext.getResources().getString(
					R.string.Data_outlook_field_address_home_country));
			appendValueBySeparator(aFileWriter, ",");
			appendValueByTitle(aFileWriter, aContext.getResources().getString(
					R.string.Data_outlook_field_address_other_street));
			appendValueBySeparator(aFileWriter, ",");
			appendValueByTitle(aFileWriter, aContext.getResources().getString(
					R.string.Data_outlook_field_address_other_city));
			appendValueBySeparator(aFileWriter, ",");
			appendValueByTitle(aFileWriter, aContext.getResources().getString(
					R.string.Data_outlook_field_address_other_state));
			appendValueBySeparator(aFileWriter, ",");
			appendValueByTitle(aFileWriter, aContext.getResources().getString(
					R.string.Data_outlook_field_address_other_postal_code));
			appendValueBySeparator(aFileWriter, ",");
			appendValueByTitle(aFileWriter, aContext.getResources().getString(
					R.string.Data_outlook_field_address_other_country));
			appendValueBySeparator(aFileWriter, ",");
			appendValueByTitle(aFileWriter, aContext.getResources().getString(
					R.string.Data_outlook_field_phone_work_fax));
			appendValueBySeparator(aFileWriter, ",");
			appendValueByTitle(aFileWriter, aContext.getResources().getString(
					R.string.Data_outlook_field_phone_work));
			appendValueBySeparator(aFileWriter, ",");
			appendValueByTitle(aFileWriter, aContext.getResources().getString(
					R.string.Data_outlook_field_phone_work2));
			appendValueBySeparator(aFileWriter, ",");
			appendValueByTitle(aFileWriter, aContext.getResources().getString(
					R.string.Data_outlook_field_phone_home_fax));
			appendValueBySeparator(aFileWriter, ",");
			appendValueByTitle(aFileWriter, aContext.getResources().getString(
					R.string.Data_outlook_field_phone_home));
			appendValueBySeparator(aFileWriter, ",");
			appendValueByTitle(aFileWriter, aContext.getResources().getString(
					R.string.Data_outlook_field_phone_home2));
			appendValueBySeparator(aFileWriter, ",");
			appendValueByTitle(aFileWriter, aContext.getResources().getString(
					R.string.Data_outlook_field_phone_pager));
			appendValueBySeparator(aFileWriter, ",");
			appendValueByTitle(aFileWriter, aContext.getResources().getString(
					R.string.Data_outlook_field_phone_main));
			appendValueBySeparator(aFileWriter, ",");
			appendValueByTitle(aFileWriter, aContext.getResources().getString(
					R.string.Data_outlook_field_phone_mobile));
			appendValueBySeparator(aFileWriter, ",");
			appendValueByTitle(aFileWriter, aContext.getResources().getString(
					R.string.Data_outlook_field_email_address));
			appendValueBySeparator(aFileWriter, ",");
			appendValueByTitle(aFileWriter, aContext.getResources().getString(
					R.string.Data_outlook_field_email_address2));
			appendValueBySeparator(aFileWriter, ",");
			appendValueByTitle(aFileWriter, aContext.getResources().getString(
					R.string.Data_outlook_field_email_address3));
			appendValueBySeparator(aFileWriter, ",");
			appendValueByTitle(aFileWriter, aContext.getResources().getString(
					R.string.Data_outlook_field_web));
			appendValueBySeparator(aFileWriter, ",");
			appendValueByTitle(aFileWriter, aContext.getResources().getString(
					R.string.Data_outlook_field_date_birthday));
			appendValueBySeparator(aFileWriter, ",");
			appendValueByTitle(aFileWriter, aContext.getResources().getString(
					R.string.Data_outlook_field_date_anniversary));
			appendValueBySeparator(aFileWriter, ",");
			appendValueByTitle(aFileWriter, aContext.getResources().getString(
					R.string.Data_outlook_categories));
			appendValueBySeparator(aFileWriter, ",");
			appendValueByTitle(aFileWriter, aContext.getResources().getString(
					R.string.Data_outlook_field_note));
			// The header ends with CRLF, the same terminator written at the end of each row.
			appendValueBySeparator(aFileWriter, "\r\n");
		}

		// 無法放入欄位的資料都收集到備註
		String outputNote = "";

		// The first NAME entry fills the five name cells from mData slots 0 to 4. Every later
		// entry adds its non-empty parts, including the phonetic slots 5 and 7 that have no column
		// here, as labelled lines in the note.
		String outputGivenName = "";
		String outputAdditionalName = "";
		String outputFamilyName = "";
		String outputNamePrefix = "";
		String outputNameSuffix = "";
		if (aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NAME).size() > 0) {
			// DataCount only moves from 0 to 1; it works as a first-entry flag.
			int DataCount = 0;
			for (CardFieldModel nameField : aCardModel.mNormalizedFields
					.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NAME)) {
				if (DataCount == 0) {
					outputGivenName = nameField.mData[1];
					outputFamilyName = nameField.mData[3];
					outputAdditionalName = nameField.mData[2];
					outputNamePrefix = nameField.mData[0];
					outputNameSuffix = nameField.mData[4];
					DataCount++;
				} else {
					if (nameField.mData[1] != null
							&& nameField.mData[1].length() > 0) {
						// Name lines in the note end with CRLF, while every other note line below
						// ends with LF.
						outputNote += "First : " + nameField.mData[1]
								+ "\r\n";
					}
					if (nameField.mData[3] != null
							&& nameField.mData[3].length() > 0) {
						outputNote += "Last : " + nameField.mData[3]
								+ "\r\n";
					}
					if (nameField.mData[5] != null
							&& nameField.mData[5].length() > 0) {
						outputNote += "First Phonetic : "
								+ nameField.mData[5] + "\r\n";
					}

					if (nameField.mData[7] != null
							&& nameField.mData[7].length() > 0) {
						outputNote += "Last Phonetic : "
								+ nameField.mData[7] + "\r\n";
					}
					if (nameField.mData[2] != null
							&& nameField.mData[2].length() > 0) {
						outputNote += "Middle : " + nameField.mData[2]
								+ "\r\n";
					}
					if (nameField.mData[0] != null
							&& nameField.mData[0].length() > 0) {
						outputNote += "Prefix : " + nameField.mData[0]
								+ "\r\n";
					}
					if (nameField.mData[4] != null
							&& nameField.mData[4].length() > 0) {
						outputNote += "Suffix : " + nameField.mData[4]
								+ "\r\n";
					}
				}
			}
		}

		// Name Prefix
		appendValueByLocal(aFileWriter, TYPE.STRING, outputNamePrefix);
		// First Name
		appendValueByLocal(aFileWriter, TYPE.STRING, outputGivenName);
		// Middle Name
		appendValueByLocal(aFileWriter, TYPE.STRING, outputAdditionalName);
		// Last Name
		appendValueByLocal(aFileWriter, TYPE.STRING, outputFamilyName);
		// Name Suffix
		appendValueByLocal(aFileWriter, TYPE.STRING, outputNameSuffix);

		String outputTmp = "";
		String outputCompanyName = "";
		String outputJobTitle = "";
		String outputDepartment = "";
		// Organizations follow the same first-entry rule: slots 1, 6 and 4 fill Company, Job Title
		// and Department. Later entries go to the note, including their phonetic company name from
		// slot 2.
		if (aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ORGANIZATION).size() > 0) {
			int DataCount = 0;
			for (CardFieldModel orgField : aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ORGANIZATION)) {
				if (DataCount == 0) {

					outputCompanyName = orgField.mData[1];
					outputJobTitle = orgField.mData[6];
					outputDepartment = orgField.mData[4];
					DataCount++;

				} else {
					if (orgField.mData[1] != null
							&& orgField.mData[1].length() > 0) {
						outputNote += "Company : " + orgField.mData[1]
								+ "\n";
					}
					if (orgField.mData[2] != null
							&& orgField.mData[2].length() > 0) {
						outputNote += "Company Phonetic : "
								+ orgField.mData[2] + "\n";
					}
					if (orgField.mData[6] != null
							&& orgField.mData[6].length() > 0) {
						outputNote += "Job Title : " + orgField.mData[6]
								+ "\n";
					}
					if (orgField.mData[4] != null
							&& orgField.mData[4].length() > 0) {
						outputNote += "Department : " + orgField.mData[4]
								+ "\n";
					}
				}
			}
		}
		// Company
		appendValueByLocal(aFileWriter, TYPE.STRING, outputCompanyName);
		// Department
		appendValueByLocal(aFileWriter, TYPE.STRING, outputDepartment);
		// Job Title
		appendValueByLocal(aFileWriter, TYPE.STRING, outputJobTitle);

		String outputWorkStreet = "";
		String outputWorkCity = "";
		String outputWorkRegion = "";
		String outputWorkPostCode = "";
		String outputWorkCountry = "";
		String outputHomeStreet = "";
		String outputHomeCity = "";
		String outputHomeRegion = "";
		String outputHomePostCode = "";
		String outputHomeCountry = "";
		String outputOtherStreet = "";
		String outputOtherCity = "";
		String outputOtherRegion = "";
		String outputOtherPostCode = "";
		String outputOtherCountry = "";

		// One flag per address type marks whether that type's column group is taken. Later entries
		// of the same type become one formatted note line, and subtypes other than WORK, HOME and
		// OTHER are dropped.
		if (aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ADDRESS).size() > 0) {
			boolean isWorkAddressOutputted = false;
			boolean isHomeAddressOutputted = false;
			boolean isOtherAddressOutputted = false;
			for (CardFieldModel addressField : aCardModel.mNormalizedFields
					.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ADDRESS)) {
				// Slots 5 and 7 hold the format label and the country-code text; both are used
				// only when building a formatted note line.
				String Street = addressField.mData[0];
				String City = addressField.mData[1];
				String Region = addressField.mData[2];
				String PostCode = addressField.mData[3];
				String Country = addressField.mData[4];
				String FormatFieldLabel = addressField.mData[5];
				String sCountryCode = addressField.mData[7];

				// This writer compares against the SUBTYPE.ADDRESS constants, whereas the Gmail
				// and iWorks writers switch on literal subtype numbers.
				if (addressField.mSubtype == CardFieldDefs.SUBTYPE.ADDRESS.WORK) {
					// Address 1
					if (!isWorkAddressOutputted) {
						isWorkAddressOutputted = true;
						outputWorkStreet = Street;
						outputWorkCity = City;
						outputWorkRegion = Region;
						outputWorkPostCode = PostCode;
						outputWorkCountry = Country;
					} else {
						// Empty country-code text is passed as -1; otherwise the text is parsed as
						// an integer. A null or empty formatted address adds nothing to the note.
						String premarkedAddress = AddressUtil
								.getFullAddress(Street, City, Region, PostCode,
										Country, FormatFieldLabel,
										sCountryCode.length() > 0 ? Integer
												.valueOf(sCountryCode)
												.intValue() : -1, -1,
										AddressUtil.getSystemLanguage(), true);
						if (premarkedAddress != null
								&& premarkedAddress.length() > 0) {
							outputNote += "Address (Work) : "
									+ premarkedAddress + "\n";
						}
					}
				} else if (addressField.mSubtype == CardFieldDefs.SUBTYPE.ADDRESS.HOME) {
					// Address 2
					if (!isHomeAddressOutputted) {
						isHomeAddressOutputted = true;
						outputHomeStreet = Street;
						outputHomeCity = City;
						outputHomeRegion = Region;
						outputHomePostCode = PostCode;
						outputHomeCountry = Country;
					} else {
						String premarkedAddress = AddressUtil
								.getFullAddress(Street, City, Region, PostCode,
										Country, FormatFieldLabel,
										sCountryCode.length() > 0 ? Integer
												.valueOf(sCountryCode)
												.intValue() : -1, -1,
										AddressUtil.getSystemLanguage(), true);
						if (premarkedAddress != null
								&& premarkedAddress.length() > 0) {
							outputNote += "Address (Home) : "
									+ premarkedAddress + "\n";
						}
					}
				} else if (addressField.mSubtype == CardFieldDefs.SUBTYPE.ADDRESS.OTHER) {
					// Address 3
					if (!isOtherAddressOutputted) {
						isOtherAddressOutputted = true;
						outputOtherStreet = Street;
						outputOtherCity = City;
						outputOtherRegion = Region;
						outputOtherPostCode = PostCode;
						outputOtherCountry = Country;
					} else {
						String premarkedAddress = AddressUtil
								.getFullAddress(Street, City, Region, PostCode,
										Country, FormatFieldLabel,
										sCountryCode.length() > 0 ? Integer
												.valueOf(sCountryCode)
												.intValue() : -1, -1,
										AddressUtil.getSystemLanguage(), true);
						if (premarkedAddress != null
								&& premarkedAddress.length() > 0) {
							outputNote += "Address (Other) : "
									+ premarkedAddress + "\n";
						}
					}
				}
			}
		}

		// Business Street
		appendValueByLocal(aFileWriter, TYPE.STRING, outputWorkStreet);
		// Business City
		appendValueByLocal(aFileWriter, TYPE.STRING, outputWorkCity);
		// Business State
		appendValueByLocal(aFileWriter, TYPE.STRING, outputWorkRegion);
		// Business Postal Code
		appendValueByLocal(aFileWriter, TYPE.STRING, outputWorkPostCode);
		// Business Country
		appendValueByLocal(aFileWriter, TYPE.STRING, outputWorkCountry);
		// Home Street
		appendValueByLocal(aFileWriter, TYPE.STRING, outputHomeStreet);
		// Home City
		appendValueByLocal(aFileWriter, TYPE.STRING, outputHomeCity);
		// Home State
		appendValueByLocal(aFileWriter, TYPE.STRING, outputHomeRegion);
		// Home Postal Code
		appendValueByLocal(aFileWriter, TYPE.STRING, outputHomePostCode);
		// Home Country
		appendValueByLocal(aFileWriter, TYPE.STRING, outputHomeCountry);
		// Other Street
		appendValueByLocal(aFileWriter, TYPE.STRING, outputOtherStreet);
		// Other City
		appendValueByLocal(aFileWriter, TYPE.STRING, outputOtherCity);
		// Other State
		appendValueByLocal(aFileWriter, TYPE.STRING, outputOtherRegion);
		// Other Postal Code
		appendValueByLocal(aFileWriter, TYPE.STRING, outputOtherPostCode);
		// Other Country
		appendValueByLocal(aFileWriter, TYPE.STRING, outputOtherCountry);

		// Each phone subtype fills its own cell once, work (601) and home (603) have a second
		// cell, and overflow goes to the note; empty values are skipped. Example: work numbers A,
		// B and C give Business Phone A, Business Phone 2 B and the note line "Phone (Work) : C".
		String outputWorkPhone = "";
		String outputWorkPhone2 = "";
		String outputHomePhone = "";
		String outputHomePhone2 = "";
		String outputWorkFaxPhone = "";
		String outputHomeFaxPhone = "";
		String outputMobilePhone = "";
		String outputMainPhone = "";
		String outputPagerPhone = "";

		if (aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.PHONE).size() > 0) {
			for (CardFieldModel phoneField : aCardModel.mNormalizedFields
					.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.PHONE)) {
				if (phoneField.mValue != null && phoneField.mValue.length() > 0) {
					switch (phoneField.mSubtype) {
					case 605:
						if (outputWorkFaxPhone.length() == 0) {
							outputWorkFaxPhone = phoneField.mValue;
						} else {
							outputNote += "Phone (Work Fax) : "
									+ phoneField.mValue + "\n";
						}
						break;
					case 609:
						if (outputHomeFaxPhone.length() == 0) {
							outputHomeFaxPhone = phoneField.mValue;
						} else {
							outputNote += "Phone (Home Fax) : "
									+ phoneField.mValue + "\n";
						}
						break;
					case 601:
						if (outputWorkPhone.length() == 0) {
							outputWorkPhone = phoneField.mValue;
						} else {
							if (outputWorkPhone2.length() == 0) {
								outputWorkPhone2 = phoneField.mValue;
							} else {
								outputNote += "Phone (Work) : "
										+ phoneField.mValue + "\n";
							}
						}
						break;
					case 603:
						if (outputHomePhone.length() == 0) {
							outputHomePhone = phoneField.mValue;
						} else {
							if (outputHomePhone2.length() == 0) {
								outputHomePhone2 = phoneField.mValue;
							} else {
								outputNote += "Phone (Home) : "
										+ phoneField.mValue + "\n";
							}
						}
						break;
					case 602:
						if (outputMobilePhone.length() == 0) {
							outputMobilePhone = phoneField.mValue;
						} else {
							outputNote += "Phone (Mobile) : "
									+ phoneField.mValue + "\n";
						}
						break;
					case 606:
						if (outputMainPhone.length() == 0) {
							outputMainPhone = phoneField.mValue;
						} else {
							outputNote += "Phone (Main) : "
									+ phoneField.mValue + "\n";
						}
						break;
					case 608:
						if (outputPagerPhone.length() == 0) {
							outputPagerPhone = phoneField.mValue;
						} else {
							outputNote += "Phone (Pager) : "
									+ phoneField.mValue + "\n";
						}
						break;
					// Subtypes 611, 604 and 607 have no column in this layout, so every such value
					// becomes a note line.
					case 611:
						outputNote += "Phone (Google Voice) : "
								+ phoneField.mValue + "\n";
						break;
					case 604:
						outputNote += "Phone (Other) : "
								+ phoneField.mValue + "\n";
						break;
					case 607:
						outputNote += "Phone (iPhone) : "
								+ phoneField.mValue + "\n";
						break;
					}
				}
			}
		}

		// Business Fax
		appendValueByLocal(aFileWriter, TYPE.STRING, outputWorkFaxPhone);
		// Business Phone
		appendValueByLocal(aFileWriter, TYPE.STRING, outputWorkPhone);
		// Business Phone 2
		appendValueByLocal(aFileWriter, TYPE.STRING, outputWorkPhone2);
		// Home Fax
		appendValueByLocal(aFileWriter, TYPE.STRING, outputHomeFaxPhone);
		// Home Phone
		appendValueByLocal(aFileWriter, TYPE.STRING, outputHomePhone);
		// Home Phone 2
		appendValueByLocal(aFileWriter, TYPE.STRING, outputHomePhone2);
		// Pager
		appendValueByLocal(aFileWriter, TYPE.STRING, outputPagerPhone);
		// Primary Phone
		appendValueByLocal(aFileWriter, TYPE.STRING, outputMainPhone);
		// Mobile Phone
		appendValueByLocal(aFileWriter, TYPE.STRING, outputMobilePhone);

		// Emails fill the three address cells in the order they are found, whatever their subtype:
		// the first non-empty one takes the first cell, the next the second, the next the third.
		// The subtype only picks the label of a note line for the fourth and later. Example: a
		// card whose only email is a 702 address writes it in the first E-Mail Address cell.
		String outputWorkEmail = "";
		String outputHomeEmail = "";
		String outputOtherEmail = "";

		if (aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.EMAIL).size() > 0) {
			for (CardFieldModel emailField : aCardModel.mNormalizedFields
					.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.EMAIL)) {
				switch (emailField.mSubtype) {
				case 701:
					if (emailField.mValue != null
							&& emailField.mValue.length() > 0) {
						if (outputWorkEmail.length() == 0) {
							outputWorkEmail = emailField.mValue;
						} else {
							if (outputHomeEmail.length() == 0) {
								outputHomeEmail = emailField.mValue;
							} else {
								if (outputOtherEmail.length() == 0) {
									outputOtherEmail = emailField.mValue;
								} else {
									// 若有3個以上信箱, 只找到三個即可, 其它放到note
									outputNote += "Email (Work) : "
											+ emailField.mValue + "\n";
								}
							}
						}
					}
					break;
				case 702:
					if (emailField.mValue != null
							&& emailField.mValue.length() > 0) {
						if (outputWorkEmail.length() == 0) {
							outputWorkEmail = emailField.mValue;
						} else {
							if (outputHomeEmail.length() == 0) {
								outputHomeEmail = emailField.mValue;
							} else {
								if (outputOtherEmail.length() == 0) {
									outputOtherEmail = emailField.mValue;
								} else {
									// 若有3個以上信箱, 只找到三個即可, 其它放到note
									outputNote += "Email (Home) : "
											+ emailField.mValue + "\n";
								}
							}
						}
					}
					break;
				case 703:
					if (emailField.mValue != null
							&& emailField.mValue.length() > 0) {
						if (outputWorkEmail.length() == 0) {
							outputWorkEmail = emailField.mValue;
						} else {
							if (outputHomeEmail.length() == 0) {
								outputHomeEmail = emailField.mValue;
							} else {
								if (outputOtherEmail.length() == 0) {
									outputOtherEmail = emailField.mValue;
								} else {
									// 若有3個以上信箱, 只找到三個即可, 其它放到note
									outputNote += "Email (Other) : "
											+ emailField.mValue + "\n";
								}
							}
						}
					}
					break;
				}
			}
		}

		// E-Mail Address
		appendValueByLocal(aFileWriter, TYPE.STRING, outputWorkEmail);
		// E-Mail Address 2
		appendValueByLocal(aFileWriter, TYPE.STRING, outputHomeEmail);
		// E-Mail Address 3
		appendValueByLocal(aFileWriter, TYPE.STRING, outputOtherEmail);

		// Only the first homepage URL (801) gets the Web Page column. A second homepage and every
		// 809, 802, 803, 810 or 804 URL becomes a note line, and other subtypes are dropped.
		String outputWebUrl = "";
		if (aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.WEB).size() > 0) {
			for (CardFieldModel urlField : aCardModel.mNormalizedFields
					.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.WEB)) {
				if (urlField.mValue != null && urlField.mValue.length() > 0) {
					switch (urlField.mSubtype) {
					case 809:
						outputNote += "URL (Blog) : "
								+ urlField.mValue + "\n";
						break;
					case 802:
						outputNote += "URL (Work) : "
								+ urlField.mValue + "\n";
						break;
					case 803:
						outputNote += "URL (Home) : "
								+ urlField.mValue + "\n";
						break;
					case 801:
						if (outputWebUrl.length() == 0) {
							outputWebUrl = urlField.mValue;
						} else {
							outputNote += "URL (Homepage) : "
									+ urlField.mValue + "\n";
						}
						break;
					case 810:
						outputNote += "URL (Profile) : "
								+ urlField.mValue + "\n";
						break;
					case 804:
						outputNote += "URL (Other) : "
								+ urlField.mValue + "\n";
						break;
					}
				}
			}
		}
		// Web Page
		appendValueByLocal(aFileWriter, TYPE.STRING, outputWebUrl);

		// The last non-empty BIRTHDAY entry wins. Its value is cut at the first space, so
		// "1990-05-12 00:00:00" becomes "1990-05-12"; unlike the Gmail writer, 'T' and '/' are not
		// replaced here.
		String outputBirthday = "";
		if (aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.BIRTHDAY).size() > 0) {
			for (CardFieldModel birthField : aCardModel.mNormalizedFields
					.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.BIRTHDAY)) {
				if (birthField.mValue != null && birthField.mValue.length() > 0) {
					outputBirthday = birthField.mValue;
					String[] dateAndTime = birthField.mValue.split(" ");
					if ((dateAndTime != null) && (dateAndTime.length > 0)) {
						outputBirthday = dateAndTime[0].trim();
					}
				}
			}
		}
		// The first 1002 date fills the Anniversary column; later 1002 dates and every 1003 date
		// go to the note, and other subtypes are dropped.
		String outputAnniversary = "";
		if (aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.DATE).size() > 0) {
			for (CardFieldModel anniversaryField : aCardModel.mNormalizedFields
					.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.DATE)) {
				if (anniversaryField.mValue != null
						&& anniversaryField.mValue.length() > 0) {
					outputTmp = anniversaryField.mValue;
					String[] dateAndTime = anniversaryField.mValue.split(" ");
					if ((dateAndTime != null) && (dateAndTime.length > 0)) {
						outputTmp = dateAndTime[0].trim();
					}
				} else {
					outputTmp = "";
				}
				switch (anniversaryField.mSubtype) {
				case 1002:
					if (outputTmp != null && outputTmp.length() > 0) {
						if (outputAnniversary.length() == 0) {
							outputAnniversary = outputTmp;
						} else {
							// The note line uses the untrimmed mValue, not outputTmp, so any time
							// part stays in the note.
							outputNote += "Date (Anniversary) : "
									+ anniversaryField.mValue + "\n";
						}
					}
					break;
				case 1003:
					if (outputTmp != null && outputTmp.length() > 0) {
						outputNote += "Date (Other) : "
								+ anniversaryField.mValue + "\n";
					}
					break;
				}
			}
		}

		// Birthday
		appendValueByLocal(aFileWriter, TYPE.DATE, outputBirthday);
		// Anniversary
		appendValueByLocal(aFileWriter, TYPE.DATE, outputAnniversary);

		// This layout has no nickname column, so the first nickname is written only as a note
		// line.
		String outputNickname = "";
		if (aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NICKNAME).size() > 0) {
			Iterator<CardFieldModel> itNickNameField = aCardModel.mNormalizedFields
					.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NICKNAME).iterator();
			if (itNickNameField.hasNext()) {
				outputNickname = itNickNameField.next().mValue;
				outputNote += "Nickname : " + outputNickname + "\n";
			}
		}

		// Group display names (mNameExt) are joined with ';' into one categories cell, for example
		// "Friends;Clients".
		String outputGroup = "";
		if (aCardModel.mGroups.size() > 0) {
			Iterator<GroupModel> groupIterator = aCardModel.mGroups.iterator();
			GroupModel groupModel;
			while (groupIterator.hasNext()) {
				groupModel = groupIterator.next();
				// Groups with IDs 1, 100, 2 and 3 are left out of the list.
				if (groupModel.mID != 1 && groupModel.mID != 100
						&& groupModel.mID != 2 && groupModel.mID != 3) {
					if (outputGroup.length() > 0) {
						outputGroup += ";";
					}
					outputGroup += groupModel.mNameExt;
				}
			}
		}

		appendValueByLocal(aFileWriter, TYPE.STRING, outputGroup);

		// The card's own note text is appended after all overflow lines, so those lines come first
		// in the cell.
		if (aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NOTE).size() > 0) {
			Iterator<CardFieldModel> itNoteField = aCardModel.mNormalizedFields
					.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NOTE).iterator();
			if (itNoteField.hasNext()) {
				// 只輸出第一個
				outputNote += itNoteField.next().mValue;
			}
		}
		// Last cell: isEnd suppresses the comma and the CRLF below ends the row. If the combined
		// note fails the locale check, the whole note cell is written empty.
		appendValueByLocal(aFileWriter, TYPE.STRING, outputNote, true);
		appendValueBySeparator(aFileWriter, "\r\n");
		// IOExceptions are caught and logged inside the append helpers, so nothing here can report
		// a failure.
		return true;
	}

	/**
	 * Writes one iWorks-layout row, preceded by a quoted header when aOutputCount is 1; the Excel
	 * and UTF8 formats use it too. Each column takes the first value of its kind, later values of
	 * that kind become labelled note lines, and the note fills the last column. Rows end with LF.
	 * Returns false only when an IOException from the header or terminator append is caught.
	 */
	private static boolean exportCSVForIWorks(Context aContext,
			Writer aFileWriter, CardModel aCardModel, int aOutputCount) {
		try {
			// The header titles must match the appendValue order below one for one; for example
			// the date columns run Anniversary, Birthday, Other, and the address groups run Home,
			// Work, Other.
			if (aOutputCount == 1) {
				aFileWriter
						.append("\"Group\",\"First\",\"Last\",\"First Phonetic\",\"Last Phonetic\",\"Middle\",\"Prefix\",\"Suffix\",\"Company\",\"Company Phonetic\","
								+ "\"Job Title\",\"Department\",\"Phone (Mobile)\",\"Phone (iPhone)\",\"Phone (Home) 0\",\"Phone (Home) 1\","
								+ "\"Phone (Work) 0\",\"Phone (Work) 1\",\"Phone (Main)\",\"Phone (Home Fax)\",\"Phone (Work Fax)\",\"Phone (Pager)\","
								+ "\"Phone (Other)\",\"Phone (Google Voice)\",\"Email (Home)\",\"Email (Work)\",\"Email (Other)\",\"URL (Homepage)\","
								+ "\"URL (Home)\",\"URL (Work)\",\"URL (Other)\",\"URL (Blog)\",\"URL (Profile)\",\"InstantMessage (MSN)\","
								+ "\"InstantMessage (Skype)\",\"InstantMessage (QQ)\",\"InstantMessage (Yahoo)\",\"InstantMessage (ICQ)\","
								+ "\"InstantMessage (Google Talk)\",\"InstantMessage (Jabber)\",\"InstantMessage (AIM)\",\"Date (Anniversary)\","
								+ "\"Date (Birthday)\",\"Date (Other)\",\"Address (Home)\",\"Address - Street (Home)\",\"Address - City (Home)\","
								+ "\"Address - State (Home)\",\"Address - ZIP (Home)\",\"Address - Country (Home)\","
								+ "\"Address (Work)\",\"Address - Street (Work)\",\"Address - City (Work)\",\"Address - State (Work)\","
								+ "\"Address - ZIP (Work)\",\"Address - Country (Work)\","
								+ "\"Address (Other)\",\"Address - Street (Other)\",\"Address - City (Other)\",\"Address - State (Other)\","
								+ "\"Address - ZIP (Other)\",\"Address - Country (Other)\",\"UnifiedBusinessNo\",\"NickName\",\"Note\"");
				aFileWriter.append("\n");
			}

			// Groups with a non-empty mName are joined with ',' into the single Group cell.
			// appendValue quotes the whole cell, so groups "A" and "B" give "A,B" inside one
			// quoted field rather than two columns.
			String outputGroup = "";
			if (aCardModel.mGroups.size() > 0) {
				Iterator<GroupModel> groupIterator = aCardModel.mGroups
						.iterator();
				GroupModel groupModel;
				while (groupIterator.hasNext()) {
					groupModel = groupIterator.next();
					if (groupModel.mName != null
							&& groupModel.mName.length() > 0) {
						if (outputGroup.length() > 0) {
							outputGroup += ",";
						}
						outputGroup += groupModel.mName;
					}
				}
			}

			appendValue(aFileWriter, TYPE.STRING, outputGroup);

			String outputGivenName = "";
			String outputAdditionalName = "";
			String outputFamilyName = "";
			String outputGivenNameYomi = "";
			String outputFamilyNameYomi = "";
			String outputNamePrefix = "";
			String outputNameSuffix = "";
			// The NAME entry supplies seven cells, including the middle name from slot 2 and the
			// phonetic names from slots 5 and 7; later entries are not written in this layout.
			if (aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NAME).size() > 0) {
				Iterator<CardFieldModel> itNameField = aCardModel.mNormalizedFields
						.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NAME).iterator();
				if (itNameField.hasNext()) {
					// 只輸出第一個
					CardFieldModel tmpNameField = itNameField.next();
					outputGivenName = tmpNameField.mData[1];
					outputGivenNameYomi = tmpNameField.mData[5];
					outputFamilyName = tmpNameField.mData[3];
					outputFamilyNameYomi = tmpNameField.mData[7];
					outputAdditionalName = tmpNameField.mData[2];
					outputNamePrefix = tmpNameField.mData[0];
					outputNameSuffix = tmpNameField.mData[4];
				}
			}
			// First Name
			appendValue(aFileWriter, TYPE.STRING, outputGivenName);
			// Last Name
			appendValue(aFileWriter, TYPE.STRING, outputFamilyName);
			// First Phonetic
			appendValue(aFileWriter, TYPE.STRING, outputGivenNameYomi);
			// Last Phonetic
			appendValue(aFileWriter, TYPE.STRING, outputFamilyNameYomi);
			// Middle Name
			appendValue(aFileWriter, TYPE.STRING, outputAdditionalName);
			// Name Prefix
			appendValue(aFileWriter, TYPE.STRING, outputNamePrefix);
			// Name Suffix
			appendValue(aFileWriter, TYPE.STRING, outputNameSuffix);

			String outputTmp = "";
			String outputCompanyName = "";
			String outputCompanyNameYomi = "";
			String outputJobTitle = "";
			String outputDepartment = "";
			// Organization cells come from slots 1, 2, 6 and 4 of the first entry; later entries
			// are not copied to the note in this writer.
			if (aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ORGANIZATION).size() > 0) {
				Iterator<CardFieldModel> itCompanyField = aCardModel.mNormalizedFields
						.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ORGANIZATION).iterator();
				if (itCompanyField.hasNext()) {
					// 只輸出第一個
					CardFieldModel tmpCompanyField = itCompanyField.next();
					outputCompanyName = tmpCompanyField.mData[1];
					outputCompanyNameYomi = tmpCompanyField.mData[2];
					outputJobTitle = tmpCompanyField.mData[6];
					outputDepartment = tmpCompanyField.mData[4];
				}
			}
			// Company
			appendValue(aFileWriter, TYPE.STRING, outputCompanyName);
			// Company Phonetic
			appendValue(aFileWriter, TYPE.STRING, outputCompanyNameYomi);
			// Job Title
			appendValue(aFileWriter, TYPE.STRING, outputJobTitle);
			// Department
			appendValue(aFileWriter, TYPE.STRING, outputDepartment);

			// 無法放入欄位的資料都收集到備註
			String outputNote = "";

			// Note lines collected from here on have the form "Label : value" with LF, and all of
			// them precede the card's own NOTE text in the last cell.
			String outputWorkPhone = "";
			String outputWorkPhone2 = "";
			String outputHomePhone = "";
			String outputHomePhone2 = "";
			String outputWorkFaxPhone = "";
			String outputHomeFaxPhone = "";
			String outputMobilePhone = "";
			String outputMainPhone = "";
			String outputPagerPhone = "";
			String outputiPhone = "";
			String outputOtherPhone = "";

			if (aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.PHONE).size() > 0) {
				Iterator<CardFieldModel> itPhoneField = aCardModel.mNormalizedFields
						.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.PHONE).iterator();
				CardFieldModel outputPhoneTag;
				while (itPhoneField.hasNext()) {
					outputPhoneTag = itPhoneField.next();
					if (outputPhoneTag.mValue != null
							&& outputPhoneTag.mValue.length() > 0) {
						// Each phone subtype from 601 to 609 gets one cell, and 601 and 603 get a
						// second cell. A third work or home number, or a second number of any
						// other listed type, becomes a note line; other subtypes are dropped.
						switch (outputPhoneTag.mSubtype) {
						case 605:
							if (outputWorkFaxPhone.length() == 0) {
								outputWorkFaxPhone = outputPhoneTag.mValue;
							} else {
								outputNote += "Phone(WorkFax) : "
										+ outputPhoneTag.mValue + "\n";
							}
							break;
						case 609:
							if (outputHomeFaxPhone.length() == 0) {
								outputHomeFaxPhone = outputPhoneTag.mValue;
							} else {
								outputNote += "Phone(HomeFax) : "
										+ outputPhoneTag.mValue + "\n";
							}
							break;
						case 601:
							if (outputWorkPhone.length() == 0) {
								outputWorkPhone = outputPhoneTag.mValue;
							} else {
								if (outputWorkPhone2.length() == 0) {
									outputWorkPhone2 = outputPhoneTag.mValue;
								} else {
									outputNote += "Phone(Work) : "
											+ outputPhoneTag.mValue + "\n";
								}
							}
							break;
						case 603:
							if (outputHomePhone.length() == 0) {
								outputHomePhone = outputPhoneTag.mValue;
							} else {
								if (outputHomePhone2.length() == 0) {
									outputHomePhone2 = outputPhoneTag.mValue;
								} else {
									outputNote += "Phone(Home) : "
											+ outputPhoneTag.mValue + "\n";
								}
							}
							break;
						case 602:
							if (outputMobilePhone.length() == 0) {
								outputMobilePhone = outputPhoneTag.mValue;
							} else {
								outputNote += "Phone(Mobile) : "
										+ outputPhoneTag.mValue + "\n";
							}
							break;
						case 607:
							if (outputiPhone.length() == 0) {
								outputiPhone = outputPhoneTag.mValue;
							} else {
								outputNote += "Phone(iPhone) : "
										+ outputPhoneTag.mValue + "\n";
							}
							break;
						case 606:
							if (outputMainPhone.length() == 0) {
								outputMainPhone = outputPhoneTag.mValue;
							} else {
								outputNote += "Phone(Main) : "
										+ outputPhoneTag.mValue + "\n";
							}
							break;
						case 608:
							if (outputPagerPhone.length() == 0) {
								outputPagerPhone = outputPhoneTag.mValue;
							} else {
								outputNote += "Phone(Pager) : "
										+ outputPhoneTag.mValue + "\n";
							}
							break;
						case 604:
							// 最後放到Other
							if (outputOtherPhone.length() == 0) {
								outputOtherPhone = outputPhoneTag.mValue;
							} else {
								outputNote += "Phone(Other) : "
										+ outputPhoneTag.mValue + "\n";
							}
							break;
						}
					}
				}
			}
			// Mobile Phone
			appendValue(aFileWriter, TYPE.STRING, outputMobilePhone);
			// Phone (iPhone)
			appendValue(aFileWriter, TYPE.STRING, outputiPhone);
			// Home Phone
			appendValue(aFileWriter, TYPE.STRING, outputHomePhone);
			// Home Phone 2
			appendValue(aFileWriter, TYPE.STRING, outputHomePhone2);
			// Work Phone
			appendValue(aFileWriter, TYPE.STRING, outputWorkPhone);
			// Work Phone 2
			appendValue(aFileWriter, TYPE.STRING, outputWorkPhone2);
			// Main Phone
			appendValue(aFileWriter, TYPE.STRING, outputMainPhone);
			// Home Fax
			appendValue(aFileWriter, TYPE.STRING, outputHomeFaxPhone);
			// Work Fax
			appendValue(aFileWriter, TYPE.STRING, outputWorkFaxPhone);
			// Pager
			appendValue(aFileWriter, TYPE.STRING, outputPagerPhone);
			// Phone (Other)
			appendValue(aFileWriter, TYPE.STRING, outputOtherPhone);
			// Phone (Google Voice)
			appendValue(aFileWriter, TYPE.STRING, "");

			// Unlike the Outlook writer, emails map by subtype: 701 to Work, 702 to Home and 703
			// to Other, first value only, with extras in the note. The cells are written Home,
			// Work, Other.
			String outputHomeEmail = "";
			String outputWorkEmail = "";
			String outputOtherEmail = "";
			CardFieldModel outputEmailTag;
			if (aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.EMAIL).size() > 0) {
				Iterator<CardFieldModel> itEmailField = aCardModel.mNormalizedFields
						.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.EMAIL).iterator();
				while (itEmailField.hasNext()) {
					outputEmailTag = itEmailField.next();
					if (outputEmailTag.mValue != null
							&& outputEmailTag.mValue.length() > 0) {
						switch (outputEmailTag.mSubtype) {
						case 701:
							if (outputWorkEmail.length() == 0) {
								outputWorkEmail = outputEmailTag.mValue;
							} else {
								outputNote += "Email(Work) : "
										+ outputEmailTag.mValue + "\n";
							}
							break;
						case 702:
							if (outputHomeEmail.length() == 0) {
								outputHomeEmail = outputEmailTag.mValue;
							} else {
								outputNote += "Email(Home) : "
										+ outputEmailTag.mValue + "\n";
							}
							break;
						case 703:
							// 最後放到other
							if (outputOtherEmail.length() == 0) {
								outputOtherEmail = outputEmailTag.mValue;
							} else {
								outputNote += "Email(Other) : "
										+ outputEmailTag.mValue + "\n";
							}
							break;
						}
					}
				}
			}
			// Home Email
			appendValue(aFileWriter, TYPE.STRING, outputHomeEmail);
			// Work Email
			appendValue(aFileWriter, TYPE.STRING, outputWorkEmail);
			// Other Email
			appendValue(aFileWriter, TYPE.STRING, outputOtherEmail);

			String outputHompageUrl = "";
			String outputHomeUrl = "";
			String outputWorkUrl = "";
			String outputOtherUrl = "";
			String outputBlogUrl = "";
			String outputProfileUrl = "";

			// URL subtypes 801 to 804, 809 and 810 each take one cell, with extras in the note.
			// Subtypes 805 to 808 have no column and always go to the note.
			if (aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.WEB).size() > 0) {
				Iterator<CardFieldModel> itUrlField = aCardModel.mNormalizedFields
						.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.WEB).iterator();
				CardFieldModel outputUrlTag;
				while (itUrlField.hasNext()) {
					outputUrlTag = itUrlField.next();
					if (outputUrlTag.mValue != null
							&& outputUrlTag.mValue.length() > 0) {
						switch (outputUrlTag.mSubtype) {
						case 801:
							if (outputHompageUrl.length() == 0) {
								// The cell is known to be empty in this branch, so += has the same
								// effect as plain assignment.
								outputHompageUrl += outputUrlTag.mValue;
							} else {
								outputNote += "URL(Homepage) : "
										+ outputUrlTag.mValue + "\n";
							}
							break;
						case 803:
							if (outputHomeUrl.length() == 0) {
								outputHomeUrl += outputUrlTag.mValue;
							} else {
								outputNote += "URL(Home) : "
										+ outputUrlTag.mValue + "\n";
							}
							break;
						case 802:
							if (outputWorkUrl.length() == 0) {
								outputWorkUrl += outputUrlTag.mValue;
							} else {
								outputNote += "URL(Work) : "
										+ outputUrlTag.mValue + "\n";
							}
							break;
						case 804:
							if (outputOtherUrl.length() == 0) {
								outputOtherUrl += outputUrlTag.mValue;
							} else {
								outputNote += "URL(Other) : "
										+ outputUrlTag.mValue + "\n";
							}
							break;
						case 809:
							if (outputBlogUrl.length() == 0) {
								outputBlogUrl += outputUrlTag.mValue;
							} else {
								outputNote += "URL(Blog) : "
										+ outputUrlTag.mValue + "\n";
							}
							break;
						case 810:
							if (outputProfileUrl.length() == 0) {
								outputProfileUrl += outputUrlTag.mValue;
							} else {
								outputNote += "URL(Profile) : "
										+ outputUrlTag.mValue + "\n";
							}
							break;
						case 805:
							outputNote += "URL(Facebook) : "
									+ outputUrlTag.mValue + "\n";
							break;
						case 806:
							outputNote += "URL(Twitter) : "
									+ outputUrlTag.mValue + "\n";
							break;
						case 807:
							outputNote += "URL(Plurk) : "
									+ outputUrlTag.mValue + "\n";
							break;
						case 808:
							outputNote += "URL(Linkedin) : "
									+ outputUrlTag.mValue + "\n";
							break;
						}
					}
				}
			}
			// Homepage Url
			appendValue(aFileWriter, TYPE.STRING, outputHompageUrl);
			// Home Url
			appendValue(aFileWriter, TYPE.STRING, outputHomeUrl);
			// Work Url
			appendValue(aFileWriter, TYPE.STRING, outputWorkUrl);
			// Other Url
			appendValue(aFileWriter, TYPE.STRING, outputOtherUrl);
			// Blog Url
			appendValue(aFileWriter, TYPE.STRING, outputBlogUrl);
			// Profile Url
			appendValue(aFileWriter, TYPE.STRING, outputProfileUrl);

			String outputIMType_Msn = "";
			String outputIMType_Skype = "";
			String outputIMType_QQ = "";
			String outputIMType_Yahoo = "";
			String outputIMType_Icq = "";
			String outputIMType_GoogleTalk = "";
			String outputIMType_Jabber = "";
			String outputIMType_Aim = "";

			// Each IM subtype from 901 to 908 fills its own cell with its first value. The cells
			// are then written in header order MSN, Skype, QQ, Yahoo, ICQ, Google Talk, Jabber,
			// AIM, which differs from the order of the switch.
			if (aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.INSTANT_MESSAGE).size() > 0) {
				Iterator<CardFieldModel> itIMField = aCardModel.mNormalizedFields
						.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.INSTANT_MESSAGE).iterator();
				CardFieldModel outputIMTag;
				while (itIMField.hasNext()) {
					outputIMTag = itIMField.next();
					if (outputIMTag.mValue != null
							&& outputIMTag.mValue.length() > 0) {
						switch (outputIMTag.mSubtype) {
						case 902:
							if (outputIMType_Msn.length() == 0) {
								outputIMType_Msn = outputIMTag.mValue;
							} else {
								outputNote += "InstantMessage(MSN) : "
										+ outputIMTag.mValue + "\n";
							}
							break;
						case 901:
							if (outputIMType_Skype.length() == 0) {
								outputIMType_Skype = outputIMTag.mValue;
							} else {
								outputNote += "InstantMessage(Skype) : "
										+ outputIMTag.mValue + "\n";
							}
							break;
						case 904:
							if (outputIMType_Icq.length() == 0) {
								outputIMType_Icq = outputIMTag.mValue;
							} else {
								outputNote += "InstantMessage(ICQ) : "
										+ outputIMTag.mValue + "\n";
							}
							break;
						case 908:
							if (outputIMType_Aim.length() == 0) {
								outputIMType_Aim = outputIMTag.mValue;
							} else {
								outputNote += "InstantMessage(Aim) : "
										+ outputIMTag.mValue + "\n";
							}
							break;
						case 903:
							if (outputIMType_Yahoo.length() == 0) {
								outputIMType_Yahoo = outputIMTag.mValue;
							} else {
								outputNote += "InstantMessage(Yahoo) : "
										+ outputIMTag.mValue + "\n";
							}
							break;
						case 905:
							if (outputIMType_QQ.length() == 0) {
								outputIMType_QQ = outputIMTag.mValue;
							} else {
								outputNote += "InstantMessage(QQ) : "
										+ outputIMTag.mValue + "\n";
							}
							break;
						case 906:
							if (outputIMType_Jabber.length() == 0) {
								outputIMType_Jabber = outputIMTag.mValue;
							} else {
								outputNote += "InstantMessage(Jabber) : "
										+ outputIMTag.mValue + "\n";
							}
							break;
						case 907:
							if (outputIMType_GoogleTalk.length() == 0) {
								outputIMType_GoogleTalk = outputIMTag.mValue;
							} else {
								outputNote += "InstantMessage(Google Talk) : "
										+ outputIMTag.mValue + "\n";
							}
							break;
						}
					}
				}
			}
			// InstantMessage Msn
			appendValue(aFileWriter, TYPE.STRING, outputIMType_Msn);
			// InstantMessage Skype
			appendValue(aFileWriter, TYPE.STRING, outputIMType_Skype);
			// InstantMessage QQ
			appendValue(aFileWriter, TYPE.STRING, outputIMType_QQ);
			// InstantMessage Yahoo
			appendValue(aFileWriter, TYPE.STRING, outputIMType_Yahoo);
			// InstantMessage Icq
			appendValue(aFileWriter, TYPE.STRING, outputIMType_Icq);
			// InstantMessage GoogleTalk
			appendValue(aFileWriter, TYPE.STRING, outputIMType_GoogleTalk);
			// InstantMessage Jabber
			appendValue(aFileWriter, TYPE.STRING, outputIMType_Jabber);
			// InstantMessage Aim
			appendValue(aFileWriter, TYPE.STRING, outputIMType_Aim);

			// Birthday values are cut at the first space, with no 'T' or '/' replacement, before
			// the first-wins rule below; a second birthday becomes a note line.
			String outputBirthday = "";
			if (aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.BIRTHDAY).size() > 0) {
				Iterator<CardFieldModel> itBirthdayField = aCardModel.mNormalizedFields
						.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.BIRTHDAY).iterator();
				CardFieldModel outputBirthdayTag;
				while (itBirthdayField.hasNext()) {
					outputBirthdayTag = itBirthdayField.next();
					if (outputBirthdayTag.mValue != null
							&& outputBirthdayTag.mValue.length() > 0) {
						outputTmp = outputBirthdayTag.mValue;
						String[] dateAndTime = outputBirthdayTag.mValue
								.split(" ");
						if ((dateAndTime != null) && (dateAndTime.length > 0)) {
							outputTmp = dateAndTime[0].trim();
						}
						// 可能會有二個以上Birthday日期, 只取第一個, 其它放到Note
						if (outputBirthday.length() == 0) {
							outputBirthday = outputTmp;
						} else {
							outputNote += "Date(Birthday) : " + outputTmp
									+ "\n";
						}
					}
				}
			}

			// DATE entries get the same trim. Subtype 1002 fills Anniversary and 1003 fills Other,
			// first value each with extras in the note, and other subtypes are dropped.
			String outputAnniversary = "";
			String outputOtherEventData = "";
			CardFieldModel outputEventTag;
			if (aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.DATE).size() > 0) {
				Iterator<CardFieldModel> itEventField = aCardModel.mNormalizedFields
						.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.DATE).iterator();
				while (itEventField.hasNext()) {
					outputEventTag = itEventField.next();
					if (outputEventTag.mValue != null
							&& outputEventTag.mValue.length() > 0) {
						outputTmp = outputEventTag.mValue;
						String[] dateAndTime = outputEventTag.mValue
								.split(" ");
						if ((dateAndTime != null) && (dateAndTime.length > 0)) {
							outputTmp = dateAndTime[0].trim();
						}
					} else {
						outputTmp = "";
					}

					switch (outputEventTag.mSubtype) {
					case 1002:
						if (outputTmp != null && outputTmp.length() > 0) {
							// 可能會有二個以上Anniversary日期, 只取第一個, 其它放到Note
							if (outputAnniversary.length() <= 0) {
								outputAnniversary = outputTmp;
							} else {
								outputNote += "Date(Anniversary) : "
										+ outputTmp + "\n";
							}
						}
						break;
					case 1003:
						if (outputTmp != null && outputTmp.length() > 0) {
							if (outputOtherEventData.length() <= 0) {
								outputOtherEventData = outputTmp;
							} else {
								outputNote += "Date(Other) : "
										+ outputTmp + "\n";
							}
						}
						break;
					}
				}
			}
			// Anniversary
			appendValue(aFileWriter, TYPE.DATE, outputAnniversary);
			// Birthday
			appendValue(aFileWriter, TYPE.DATE, outputBirthday);
			// Other Date
			appendValue(aFileWriter, TYPE.DATE, outputOtherEventData);

			// Each address keeps both its parts and a formatted full address. The full address
			// fills the combined Address cell of its group and decides whether the entry is used
			// at all.
			String outputWorkAddress = "";
			String outputWorkStreet = "";
			String outputWorkCity = "";
			String outputWorkRegion = "";
			String outputWorkPostCode = "";
			String outputWorkCountry = "";
			String outputHomeAddress = "";
			String outputHomeStreet = "";
			String outputHomeCity = "";
			String outputHomeRegion = "";
			String outputHomePostCode = "";
			String outputHomeCountry = "";
			String outputOtherAddress = "";
			String outputOtherStreet = "";
			String outputOtherCity = "";
			String outputOtherRegion = "";
			String outputOtherPostCode = "";
			String outputOtherCountry = "";
			if (aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ADDRESS).size() > 0) {
				Iterator<CardFieldModel> itAddressField = aCardModel.mNormalizedFields
						.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ADDRESS).iterator();
				CardFieldModel outputAddressTag;
				while (itAddressField.hasNext()) {
					outputAddressTag = itAddressField.next();
					String street = outputAddressTag.mData[0];
					String city = outputAddressTag.mData[1];
					String region = outputAddressTag.mData[2];
					String pobox = outputAddressTag.mData[3];
					String country = outputAddressTag.mData[4];
					String formatFieldLabel = outputAddressTag.mData[5];
					String sCountryCode = outputAddressTag.mData[7];
					int nCountryCode = -1;
					// Empty country-code text stays -1; otherwise the text is parsed as an integer
					// for getFullAddress.
					if (sCountryCode.length() > 0) {
						nCountryCode = Integer.valueOf(sCountryCode).intValue();
					}

					// The last argument and the system language are passed as in the Outlook
					// writer, so a note line and an Address cell for the same data are formatted
					// alike.
					String fullAddress = AddressUtil.getFullAddress(street,
							city, region, pobox, country, formatFieldLabel,
							nCountryCode, -1, AddressUtil.getSystemLanguage(),
							true);

					// An entry whose formatted address is null or empty is dropped, and so are
					// subtypes other than 301, 302 and 303.
					if (fullAddress != null && fullAddress.length() > 0) {
						switch (outputAddressTag.mSubtype) {
						case 302:
							if (outputHomeAddress.length() == 0) {
								outputHomeStreet = street;
								outputHomeCity = city;
								outputHomeRegion = region;
								outputHomePostCode = pobox;
								outputHomeCountry = country;
								outputHomeAddress = fullAddress;
							} else {
								outputNote += "Address(Home) : "
										+ fullAddress + "\n";
							}
							break;
						case 301:
							if (outputWorkAddress.length() == 0) {
								outputWorkStreet = street;
								outputWorkCity = city;
								outputWorkRegion = region;
								outputWorkPostCode = pobox;
								outputWorkCountry = country;
								outputWorkAddress = fullAddress;
							} else {
								outputNote += "Address(Work) : "
										+ fullAddress + "\n";
							}
							break;
						case 303:
							if (outputOtherAddress.length() == 0) {
								outputOtherStreet = street;
								outputOtherCity = city;
								outputOtherRegion = region;
								outputOtherPostCode = pobox;
								outputOtherCountry = country;
								outputOtherAddress = fullAddress;
							} else {
								outputNote += "Address(Other) : "
										+ fullAddress + "\n";
							}
							break;
						}
					}
				}
			}

			// Home Address
			appendValue(aFileWriter, TYPE.STRING, outputHomeAddress);
			// Home Street
			appendValue(aFileWriter, TYPE.STRING, outputHomeStreet);
			// Home City
			appendValue(aFileWriter, TYPE.STRING, outputHomeCity);
			// Home State
			appendValue(aFileWriter, TYPE.STRING, outputHomeRegion);
			// Home PostCode
			appendValue(aFileWriter, TYPE.STRING, outputHomePostCode);
			// Home Country
			appendValue(aFileWriter, TYPE.STRING, outputHomeCountry);

			// Work Address
			appendValue(aFileWriter, TYPE.STRING, outputWorkAddress);
			// WorkStreet
			appendValue(aFileWriter, TYPE.STRING, outputWorkStreet);
			// Work City
			appendValue(aFileWriter, TYPE.STRING, outputWorkCity);
			// Work Region
			appendValue(aFileWriter, TYPE.STRING, outputWorkRegion);
			// Work PostCode
			appendValue(aFileWriter, TYPE.STRING, outputWorkPostCode);
			// Work Country
			appendValue(aFileWriter, TYPE.STRING, outputWorkCountry);

			// Other Address
			appendValue(aFileWriter, TYPE.STRING, outputOtherAddress);
			// Other Street
			appendValue(aFileWriter, TYPE.STRING, outputOtherStreet);
			// Other City
			appendValue(aFileWriter, TYPE.STRING, outputOtherCity);
			// Other Region
			appendValue(aFileWriter, TYPE.STRING, outputOtherRegion);
			// Other PostCode
			appendValue(aFileWriter, TYPE.STRING, outputOtherPostCode);
			// Other Country
			appendValue(aFileWriter, TYPE.STRING, outputOtherCountry);
			// UnifiedBusinessNo
			String outputUnifiedBusinessNo = "";
			// The first COMPANY_REGISTRATION_NUMBER value fills the UnifiedBusinessNo cell;
			// further values are not written.
			if (aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.COMPANY_REGISTRATION_NUMBER).size() > 0) {
				Iterator<CardFieldModel> itUnifiedBusinessNoField = aCardModel.mNormalizedFields
						.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.COMPANY_REGISTRATION_NUMBER).iterator();
				if (itUnifiedBusinessNoField.hasNext()) {
					// 只輸出第一個
					outputUnifiedBusinessNo = itUnifiedBusinessNoField.next().mValue;
				}
			}
			appendValue(aFileWriter, TYPE.STRING, outputUnifiedBusinessNo);

			// Nickname
			String outputNickName = "";
			if (aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NICKNAME).size() > 0) {
				Iterator<CardFieldModel> itNicknameField = aCardModel.mNormalizedFields
						.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NICKNAME).iterator();
				if (itNicknameField.hasNext()) {
					// 只輸出第一個
					CardFieldModel tmpNicknameField = itNicknameField.next();
					outputNickName = tmpNicknameField.mValue;
				}
			}
			appendValue(aFileWriter, TYPE.STRING, outputNickName);

			// Notes
			if (aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NOTE).size() > 0) {
				// The card's first NOTE text follows any overflow lines in the same cell.
				Iterator<CardFieldModel> itNoteField = aCardModel.mNormalizedFields
						.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NOTE).iterator();
				if (itNoteField.hasNext()) {
					// 只輸出第一個
					outputNote += itNoteField.next().mValue;
				}
			}
			// Last column, written without a trailing comma, before the LF terminator.
			appendValue(aFileWriter, TYPE.STRING, outputNote, true);

			aFileWriter.append("\n");

			return true;
		} catch (IOException e) {

			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Excel output reuses the iWorks layout unchanged; only the US-ASCII charset that exportCSV
	 * opens for this format differs.
	 */
	private static boolean exportCSVForExcel(Context aContext,
			Writer aFileWriter, CardModel aCardModel, int aExportCount) {
		return exportCSVForIWorks(aContext, aFileWriter, aCardModel, aExportCount);
	}

	/**
	 * Writes a cell followed by a comma; see the four-argument form for the formatting rules.
	 */
	private static String appendValue(Writer aFileWriter, int aValeType,
			String aValue) {
		return appendValue(aFileWriter, aValeType, aValue, false);
	}

	/**
	 * Formats one cell and appends it, plus a trailing comma unless isEnd, so a skipped value
	 * still keeps the column count. Returns the escaped but unquoted text for non-empty STRING
	 * cells and the original input otherwise. Write errors are logged and swallowed.
	 */
	private static String appendValue(Writer aFileWriter, int aValeType,
			String aValue, boolean isEnd) {

		String orgString = aValue;
		// STRING cells double any embedded quote and wrap the result in quotes: He said "hi" is
		// written as "He said ""hi""". Null or empty values become an empty cell.
		if (aValeType == TYPE.STRING) {
			if (aValue != null && aValue.length() > 0) {
				// CSV處理雙引號
				aValue = aValue.replace("\"", "\"\"");
				orgString = aValue;
				// 前後加入雙引號
				aValue = "\"" + aValue + "\"";
			} else {
				aValue = "";
			}
		} else if (aValeType == TYPE.DATE) {
			// DATE cells are parsed against the pattern yyyy-MM-dd'T'HH:mm:ss'Z', reformatted in
			// UTC as yyyy-MM-dd, then quoted. If StringUtil.isValid rejects the value or parsing
			// throws ParseException, the input is written unchanged and unquoted.
			if (StringUtil.isValid(aValue)) {
				try {
					String dateString = DateTimeUtil.convertUnixTimeToString(
							DateTimeUtil.convertStringToUnixTime(aValue,
									"yyyy-MM-dd'T'HH:mm:ss'Z'"),
							"yyyy-MM-dd", TimeZone.getTimeZone("UTC"));

					// A null or empty formatted date also leaves the input unchanged.
					if (dateString != null && dateString.length() > 0) {
						// 前後加入雙引號
						aValue = "\"" + dateString + "\"";
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}
		try {
			// Empty text writes nothing, so an empty cell is just its comma.
			if (aValue.length() > 0) {
				aFileWriter.append(aValue);
			}
			if (!isEnd) {
				aFileWriter.append(",");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return orgString;
	}

	/**
	 * Writes a header separator, such as a comma or CRLF, only when it passes the same locale
	 * check as the cell values.
	 */
	private static void appendValueBySeparator(Writer aFileWriter, String aValue) {
		try {
			if (aValue.length() > 0 && UTF8ToASCIIString(aValue) != null) {
				aFileWriter.append(aValue);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Quotes an Outlook header title the way appendValue quotes STRING cells and writes it when it
	 * passes the locale check. Unlike the cell writers it adds no comma; the caller writes
	 * separators with appendValueBySeparator.
	 */
	private static String appendValueByTitle(Writer aFileWriter, String aValue) {
		String quotedValue;
		if (aValue != null && aValue.length() > 0) {
			// CSV處理雙引號
			aValue = aValue.replace("\"", "\"\"");
			// 前後加入雙引號
			quotedValue = "\"" + aValue + "\"";
		} else {
			quotedValue = "";
		}
		try {
			if (quotedValue.length() > 0
					&& UTF8ToASCIIString(quotedValue) != null) {
				aFileWriter.append(quotedValue);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Returns the escaped but unquoted title, or null for null input.
		return aValue;
	}

	/**
	 * Outlook counterpart of the three-argument appendValue; the cell gets a trailing comma.
	 */
	private static String appendValueByLocal(Writer aFileWriter, int aValeType,
			String aValue) {

		return appendValueByLocal(aFileWriter, aValeType, aValue, false);
	}

	/**
	 * Same escaping and quoting as appendValue, but DATE cells use MM/dd/yyyy, and a cell is
	 * written only if UTF8ToASCIIString returns non-null for it. The comma does not depend on that
	 * check, so a rejected cell stays an empty column rather than shifting the later ones.
	 */
	private static String appendValueByLocal(Writer aFileWriter, int aValeType,
			String aValue, boolean isEnd) {

		String orgString = aValue;
		if (aValeType == TYPE.STRING) {
			if (aValue != null && aValue.length() > 0) {
				// CSV處理雙引號
				aValue = aValue.replace("\"", "\"\"");
				orgString = aValue;
				// 前後加入雙引號
				aValue = "\"" + aValue + "\"";
			} else {
				aValue = "";
			}
		} else if (aValeType == TYPE.DATE) {
			if (StringUtil.isValid(aValue)) {
				try {
					// Same parse pattern as appendValue; only the output pattern differs,
					// month/day/year with slashes.
					String dateString = DateTimeUtil.convertUnixTimeToString(
							DateTimeUtil.convertStringToUnixTime(aValue,
									"yyyy-MM-dd'T'HH:mm:ss'Z'"),
							"MM/dd/yyyy", TimeZone.getTimeZone("UTC"));

					if (dateString != null && dateString.length() > 0) {
						// 前後加入雙引號
						aValue = "\"" + dateString + "\"";
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}
		try {
			// 只寫出可用本地編碼表示的值
			if (aValue.length() > 0 && UTF8ToASCIIString(aValue) != null) {
				aFileWriter.append(aValue);
			}
			// The comma is appended even when the value was skipped above, keeping every row's
			// column count equal to the header's.
			if (!isEnd) {
				aFileWriter.append(",");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return orgString;
	}

	/*
	 * Encoding to ASCII, local Encoding
	 */
	private static String UTF8ToASCIIString(String aUnicode) {
		// Encodes the string in the charset picked from the default locale's country, decodes the
		// bytes back and returns the text. Returns null when any exception is thrown, for example
		// for an unsupported charset name; callers only test the result against null.
		String enCodingString = "US-ASCII";

		try {
			byte[] encBytes = null;
			String strLanguage = Locale.getDefault().getCountry();

			// Country codes are compared ignoring case: TW and HK map to BIG5, CN to GBK, JP to
			// SHIFT-JIS and KR to EUC-KR, and any other country, an empty one included, keeps
			// US-ASCII. This table must match getCharSet.
			if (strLanguage.compareToIgnoreCase("TW") == 0
					|| strLanguage.compareToIgnoreCase("HK") == 0) {
				enCodingString = "BIG5";
			} else if (strLanguage.compareToIgnoreCase("CN") == 0) {
				enCodingString = "GBK";
			} else if (strLanguage.compareToIgnoreCase("JP") == 0) {
				enCodingString = "SHIFT-JIS";
			} else if (strLanguage.compareToIgnoreCase("KR") == 0) {
				enCodingString = "EUC-KR";
			}

			// The check runs on every cell and separator, so the locale is read again for each
			// call.
			encBytes = aUnicode.getBytes(enCodingString);
			return new String(encBytes, enCodingString);
		} catch (UnsupportedEncodingException ex) {
			ex.printStackTrace();
		} catch (Exception exception) {
			exception.printStackTrace();
		}

		return null;
	}

	/**
	 * Returns the charset name for the Outlook file from the default locale's country, using the
	 * same table as UTF8ToASCIIString, so cells are checked against the encoding the file is
	 * written in. Example: a locale with country jp gives SHIFT-JIS, and one with country DE gives
	 * US-ASCII.
	 */
	private static String getCharSet() {
		String encodingString = "US-ASCII";
		String strLanguage = Locale.getDefault().getCountry();

		if (strLanguage.compareToIgnoreCase("TW") == 0
				|| strLanguage.compareToIgnoreCase("HK") == 0) {
			encodingString = "BIG5";
		} else if (strLanguage.compareToIgnoreCase("CN") == 0) {
			encodingString = "GBK";
		} else if (strLanguage.compareToIgnoreCase("JP") == 0) {
			encodingString = "SHIFT-JIS";
		} else if (strLanguage.compareToIgnoreCase("KR") == 0) {
			encodingString = "EUC-KR";
		}

		return encodingString;
	}

	/**
	 * Encodes the string with the same locale-derived charset and returns the raw bytes, or null
	 * when encoding throws.
	 */
	private static byte[] UTF8ToASCII(String aUnicode) {
		String enCodingString = "US-ASCII";

		try {
			byte[] encBytes = null;
			String strLanguage = Locale.getDefault().getCountry();

			if (strLanguage.compareToIgnoreCase("TW") == 0
					|| strLanguage.compareToIgnoreCase("HK") == 0) {
				enCodingString = "BIG5";
			} else if (strLanguage.compareToIgnoreCase("CN") == 0) {
				enCodingString = "GBK";
			} else if (strLanguage.compareToIgnoreCase("JP") == 0) {
				enCodingString = "SHIFT-JIS";
			} else if (strLanguage.compareToIgnoreCase("KR") == 0) {
				enCodingString = "EUC-KR";
			}

			encBytes = aUnicode.getBytes(enCodingString);
			return encBytes;
		} catch (UnsupportedEncodingException ex) {
			ex.printStackTrace();
		} catch (Exception exception) {
			exception.printStackTrace();
		}

		return null;
	}
}
