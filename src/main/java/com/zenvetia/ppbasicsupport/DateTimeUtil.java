/*
 * Static helpers that format the current time, parse and reformat date strings, and convert
 * between epoch milliseconds, Date and text. Each call builds its own SimpleDateFormat, so no
 * formatter is shared between threads. Except getCurrentTimeString, every overload without a
 * TimeZone delegates with UTC, and those formatters use Locale.US so digits and month names do not
 * follow the device locale. Parsing methods pass ParseException up to the caller.
 */
package com.zenvetia.ppbasicsupport;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateTimeUtil {

	/**
	 * Get current date/time string with specific format
	 *
	 * @param aFormat string, date time format. i.e., yyyy-MM-dd HH:mm:ss
	 */
	public static String getCurrentTimeString(String aFormat) {

		long currentTime = getCurrentUnixTime();
		// Both formatters in this method use the device's default time zone and locale, unlike the
		// UTC helpers below. The round trip through this seconds-only pattern drops the
		// milliseconds before aFormat is applied.
		SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		Date md = new Date(df.format(currentTime));

		return new SimpleDateFormat(aFormat).format(md);
	}

	/**
	 * Get unix time(long) of now - utc+0
	 */
	public static long getCurrentUnixTime() {
		// Epoch milliseconds do not depend on the time zone; a zone only matters when the value is
		// formatted.
		Long now = System.currentTimeMillis();
		return now;
	}

	/**
	 * Get current system time in the given time zone
	 */
	public static String getCurrentDate(String pattern, TimeZone timeZone) {
		// The zone only changes how the instant is rendered. For example, pattern "HH:mm" at one
		// instant gives "10:00" in UTC and "12:00" in GMT+2.
		DateFormat dateFormat = new SimpleDateFormat(pattern, Locale.US);
		dateFormat.setTimeZone(timeZone);
		long time = new Date().getTime();
		return dateFormat.format(time);
	}

	public static String getCurrentDate(String pattern) {
		return getCurrentDate(pattern, TimeZone.getTimeZone("UTC"));
	}

	/**
	 * Change date format
	 */
	public static String changeDateFormat(String sourceString, String sourcePattern,
	                                      TimeZone sourceTimeZone, String targetPattern,
	                                      TimeZone targetTimeZone)
			throws ParseException {
		// The source pattern and zone interpret the input, and the target pair renders it. For
		// example, "10:00" with "HH:mm" read in UTC and written in GMT+2 gives "12:00".
		DateFormat sourceDateFormat = new SimpleDateFormat(sourcePattern, Locale.US);
		sourceDateFormat.setTimeZone(sourceTimeZone);
		DateFormat targetDateFormat = new SimpleDateFormat(targetPattern, Locale.US);
		targetDateFormat.setTimeZone(targetTimeZone);
		return targetDateFormat.format(sourceDateFormat.parse(sourceString));
	}

	public static String changeDateFormat(String sourceString, String sourcePattern,
	                                      String targetPattern)
			throws ParseException {
		return changeDateFormat(sourceString, sourcePattern, TimeZone.getTimeZone("UTC"),
				targetPattern, TimeZone.getTimeZone("UTC"));
	}

	public static long convertStringToUnixTime(String dateString, String dateFormat) throws ParseException {
		// The string is read as UTC, and fields missing from the pattern default to the epoch day.
		// For example, "00:00:01" with "HH:mm:ss" gives 1000. Unparseable input throws rather than
		// returning 0.
		long unixTime = 0;
		DateFormat dateFormatter = new SimpleDateFormat(dateFormat, Locale.US);
		dateFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));

		Date date = dateFormatter.parse(dateString);
		if (date != null) {
			unixTime = date.getTime();
		}

		return unixTime;
	}

	public static String convertDateToString(Date date, String dateFormat,TimeZone targetTimeZone) {
		String dateString;
		DateFormat dateFormatter = new SimpleDateFormat(dateFormat, Locale.US);
		// The Date is an instant, so only this zone decides the wall-clock text that is produced.
		dateFormatter.setTimeZone(targetTimeZone);
		dateString = dateFormatter.format(date);

		return dateString;
	}

	public static String convertDateToString(Date date, String dateFormat) {

		return convertDateToString(date, dateFormat, TimeZone.getTimeZone("UTC"));
	}

	public static String convertUnixTimeToString(long unixTime, String dateFormat, TimeZone targetTimeZone) {
		String dateString;
		DateFormat dateFormatter = new SimpleDateFormat(dateFormat, Locale.US);
		dateFormatter.setTimeZone(targetTimeZone);

		// For example, 0 with "HH:mm" in UTC gives "00:00".
		Date date = new Date(unixTime);
		dateString = dateFormatter.format(date);

		return dateString;
	}

	public static String convertUnixTimeToString(long unixTime, String dateFormat) {

		return convertUnixTimeToString(unixTime, dateFormat, TimeZone.getTimeZone("UTC"));
	}
}
