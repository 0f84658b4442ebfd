package com.zenvetia.bcr.worldcard.utilities;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.format.DateFormat;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateTimeUtil {
	private static final String TAG = "DateTimeUtil";
	
    /**
     * Get the current UNIX time in milliseconds.
     * @return
     */
    public static long getCurrentUnixTime() {
      return System.currentTimeMillis();
    }
 
    /**
     * Get the current date in UTC time zone.
     * @param aFormat Input date format, For example, yyyy-MM-dd .
     * @return the date string that formatted in UTC time zone.
     */
    public static String getCurrentDate(String aFormat) {
      return getCurrentDate(aFormat, TimeZone.getTimeZone("UTC"));
    }
 
    /**
     * Get the current date for a specific time zone.
     * @param aFormat Input date format, For example, yyyy-MM-dd HH:mm .
     * @param aTimeZone Input time zone, For example, TimeZone.getTimeZone("UTC") .
     * @return the date string for the specific time zone.
     */
    public static String getCurrentDate(String aFormat, TimeZone aTimeZone) {
      // Unlike the other helpers, this one uses the device locale, so digits and names follow the
      // device language.
      SimpleDateFormat sdf = new SimpleDateFormat(aFormat, Locale.getDefault());
      sdf.setTimeZone(aTimeZone);
      
      return sdf.format(new Date().getTime());
    }
    
    /**
     * Change date format for a specific date.
     * @param aDateIn Input date string to be translated.
     * @param aFormatIn Input date format, For example, yyyy-MM-dd .
     * @param aFormatOut Input date format, For example, yyyy/M/dd .
     * @return the date string for the specific date.
     * @throws ParseException
     */
    public static String changeDateFormat(String aDateIn, String aFormatIn, String aFormatOut) throws ParseException
    {
      // Both sides are UTC, so only the text layout changes and never the wall-clock values.
      TimeZone timeZoneIn = TimeZone.getTimeZone("UTC");
      TimeZone timeZoneOut = TimeZone.getTimeZone("UTC");
      return  changeDateFormat(aDateIn, aFormatIn, timeZoneIn, aFormatOut, timeZoneOut);
    }
 
    /**
     * Change date format for a specific date.
     * @param aDateIn Input date string to be translated.
     * @param aFormatIn Input date format, For example, yyyy-MM-dd .
     * @param aTimeZoneIn Input time zone of the original date.
     * @param aFormatOut Input date format, For example, yyyy/M/dd .
     * @param aTimeZoneOut Output time zone. The output date will be translated into the specific time zone.
     * @return the date string for the specific date.
     * @throws ParseException
     */
    public static String changeDateFormat(String aDateIn, String aFormatIn, TimeZone aTimeZoneIn,
        String aFormatOut, TimeZone aTimeZoneOut) throws ParseException 
    {
      // Locale.US keeps month and day names independent of the device language. Example:
      // "2021-03-05" read as yyyy-MM-dd and written as yyyy/M/dd gives "2021/3/05".
      SimpleDateFormat sdfIn = new SimpleDateFormat(aFormatIn, Locale.US);
      sdfIn.setTimeZone(aTimeZoneIn);
      
      SimpleDateFormat sdfOut = new SimpleDateFormat(aFormatOut, Locale.US);
      sdfOut.setTimeZone(aTimeZoneOut);
      // The same instant is re-rendered, so a change of zone can shift the wall-clock text and
      // even the day.
      Date date = sdfIn.parse(aDateIn);
      return sdfOut.format(date);
    } 
  
    /**
     * Convert the date string to UNIX time value in milliseconds.
     * @param aDate Input date string with UTC time zone.
     * @param aFormat Input date format, For example, yyyy-MM-dd .
     * @return UNIX time value in milliseconds.
     * @throws ParseException
     */
    public static long convertStringToUnixTime(String aDate, String aFormat) throws ParseException {  
      
      SimpleDateFormat sdf = new SimpleDateFormat(aFormat, Locale.US);
      // The string is read as UTC wall-clock time. Example: "1970-01-02" with yyyy-MM-dd gives
      // 86400000.
      sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
      Date date = sdf.parse(aDate);

      if (date == null) {
        return 0;
      } else {
        return date.getTime();
      }
    }

    /**
     * Convert the Date to date string.
     * @param aDate Input Date.
     * @param aFormat Input date format, For example, yyyy-MM-dd .
     * @return date string in UTC time zone.
     */
    public static String convertDateToString(Date aDate, String aFormat) {
      return convertDateToString(aDate, aFormat, TimeZone.getTimeZone("UTC")); 
    }
    
    /**
     * Convert the Date to date string.
     * @param aDate Input Date.
     * @param aFormat Input date format, For example, yyyy-MM-dd .
     * @param aTimeZone Input TimeZone.
     * @return date string in specific time zone.
     */
    public static String convertDateToString(Date aDate, String aFormat, TimeZone aTimeZone) {
      SimpleDateFormat sdf = new SimpleDateFormat(aFormat, Locale.US);
      sdf.setTimeZone(aTimeZone); 

      return sdf.format(aDate);
    }
    
    /**
     * Convert the UNIX time value to the date string in UTC time zone.
     * @param aUnixTime UNIX time value in milliseconds.
     * @param aFormat Output data format, For example, yyyy-MM-dd HH:mm .
     * @return date string in UTC time zone.
     */
    public static String convertUnixTimeToString(long aUnixTime, String aFormat) {
      return convertUnixTimeToString(aUnixTime, aFormat, TimeZone.getTimeZone("UTC")); 
    }
    
    /**
     * Convert the UNIX time value to the date string at a specific time zone.
     * @param aUnixTime UNIX time value in milliseconds.
     * @param aFormat Output data format, For example, yyyy-MM-dd HH:mm .
     * @param aTimeZone The time zone to be applied to the output date string.
     * @return date string at a specific time zone.
     */
    public static String convertUnixTimeToString(long aUnixTime, String aFormat, TimeZone aTimeZone) {
      // aUnixTime counts milliseconds, not seconds.
      Date date = new Date(aUnixTime);
      return convertDateToString(date, aFormat, aTimeZone); 
    }
    
    public static String parseSpecificPattern(String dateStr, final String fromPattern,
                                              final String toPattern) throws ParseException
    {
        Date dateFrom = null;
        StringBuilder strToDate;
        // Both formatters keep the device default zone, so the wall-clock text carries over
        // unchanged.
        SimpleDateFormat formatter = new SimpleDateFormat(fromPattern, Locale.US);
        dateFrom = formatter.parse(dateStr);
        formatter = new SimpleDateFormat(toPattern, Locale.US);
        strToDate = new StringBuilder(formatter.format(dateFrom));

        return strToDate.toString();
    }

	public static String getBuildVersion(Context context) {
		String result = "";

		try {
			PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// The date suffix comes from a fixed timestamp, so it never follows the current date.
			// It is formatted in the device's default zone. If the package lookup fails, the
			// result is "".
			result = pkgInfo.versionName + "_"
					+ DateFormat.format("yyyyMMdd", new Date(1632740424725L));

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			Log.d(TAG, "NameNotFoundException: " + e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, "Exception: " + e.getMessage());
		}

		return result;
	}
	
	public static String convertDayToDate(String aDate){
        String strConvert = null;
        try {
	        SimpleDateFormat sdfResponse = new SimpleDateFormat("yyyyMMdd", Locale.US);

	        // A '-' selects the dashed form and anything else is read as compact yyyyMMdd.
	        // Example: "20210305" gives "2021-03-05 00:00:00". The result is null if parsing
	        // fails.
	        if (aDate.contains("-")){
	            sdfResponse = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
	        }
	
	        Date dateConvert = sdfResponse.parse(aDate);
	        strConvert = DateFormat.format("yyyy-MM-dd HH:mm:ss", dateConvert).toString();
        } catch (ParseException error){
        	error.printStackTrace();
        }
        
        return strConvert;
	}
	
	public static String getNowDateInfo() {
	  // Formats in the device zone and locale, for example "2021-03-05 08:09:10".
	  SimpleDateFormat sdFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	  long time = (new Date()).getTime();
	  return sdFormatter.format(time);
	}
	
	public static String getNowDate() {
	  // Device-zone date as yyyyMMdd, for example "20210305".
	  SimpleDateFormat sdFormatter = new SimpleDateFormat("yyyyMMdd");
	  long time = (new Date()).getTime();
	  return sdFormatter.format(time);
	}
	
	public static String getSyncNowDate() {
	  SimpleDateFormat sdFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
	  
	  // The 'Z' is literal text, and it matches only because the zone is set to UTC. Example
	  // output: "2021-03-05T08:09:10Z".
	  sdFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
	  return sdFormatter.format(new Date());
	}
	
	public static long getPhoneUTCTime() {
		SimpleDateFormat sdFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		  
		sdFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			// The pattern has no milliseconds, so this round trip returns the current time cut to
			// whole seconds. Example: 08:09:10.789 becomes 08:09:10.000. The value 0 comes back
			// only if parsing fails.
			return sdFormatter.parse(sdFormatter.format(new Date())).getTime();
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		
		return 0;
	}
	
	public static long convertSSSDateToLong(String dateTime){
		SimpleDateFormat sdFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		  
		sdFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			// The 'Z' patterns are read as UTC. The space-separated fallback is a new instance in
			// the device's default zone.
			return sdFormatter.parse(dateTime).getTime();
		} catch (ParseException pe) {
			pe.printStackTrace();
			sdFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
			sdFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
			try {
				return sdFormatter.parse(dateTime).getTime();
			} catch (ParseException pe1) {
				pe1.printStackTrace();
				sdFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				try {
					return sdFormatter.parse(dateTime).getTime();
				} catch (ParseException pe2) {
					pe2.printStackTrace();
				}
			}
		}
		
		return 0;
	}
	
	public static long convertDateToLong(String dateTime){
		SimpleDateFormat sdFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		  
		sdFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			// Order matters because parse ignores trailing text. "yyyy-MM-dd" must stay last, or
			// it would accept every longer form and drop the time.
			return sdFormatter.parse(dateTime).getTime();
		} catch (ParseException pe) {
			pe.printStackTrace();
			sdFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				return sdFormatter.parse(dateTime).getTime();
			} catch (ParseException pe1) {
				pe1.printStackTrace();
				sdFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
				sdFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
				try {
					return sdFormatter.parse(dateTime).getTime();
				} catch (ParseException pe2) {
					pe2.printStackTrace();
					sdFormatter = new SimpleDateFormat("yyyy-MM-dd");
					try {
						return sdFormatter.parse(dateTime).getTime();
					} catch (ParseException pe3) {
						pe3.printStackTrace();
					}
				}
			}
		}
		
		return 0;
	}
	
	public static String getActivationDateInfo() {
		  // Same output as getNowDate: the device-zone date as yyyyMMdd.
		  SimpleDateFormat sdFormatter = new SimpleDateFormat("yyyyMMdd");
		  long time = (new Date()).getTime();
		  return sdFormatter.format(time);
	}
	
	public static Date convertTZStringToDate(String date){
		SimpleDateFormat sdFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		Date lastSmsRcvdDate = null;
		try {
			// No zone is set, so the text is read as device-local time even when it ends in 'Z'.
			// The result is null if no pattern matches.
			lastSmsRcvdDate = sdFormatter.parse(date);
		} catch (ParseException pe1) {
			pe1.printStackTrace();
			sdFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				lastSmsRcvdDate = sdFormatter.parse(date);
			} catch (ParseException pe2) {
				pe2.printStackTrace();
				sdFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
				try {
					lastSmsRcvdDate = sdFormatter.parse(date);
				} catch (ParseException pe3) {
					pe3.printStackTrace();
				}
			}
		}
		
		return lastSmsRcvdDate;
	}
	
    public static Date convertTZStringToDateUTC(String date){
        SimpleDateFormat sdFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        // The 'Z' patterns are read as UTC. The space-separated fallback uses a new formatter in
        // the device zone.
        sdFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date lastSmsRcvdDate = null;
        try {
            lastSmsRcvdDate = sdFormatter.parse(date);
        } catch (ParseException pe1) {
            pe1.printStackTrace();
            sdFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                lastSmsRcvdDate = sdFormatter.parse(date);
            } catch (ParseException pe2) {
                pe2.printStackTrace();
                sdFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                sdFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                try {
                    lastSmsRcvdDate = sdFormatter.parse(date);
                } catch (ParseException pe3) {
                    pe3.printStackTrace();
                }
            }
        }

        return lastSmsRcvdDate;
    }
	
	public static String convertDateFormat(String myDate){
        // T and space become ':' and Z is dropped, so splitting on '-' leaves the time glued to
        // the day. Example: "2021-03-05T08:09:10Z" becomes "2021-03-05:08:09:10", which splits to
        // "2021", "03" and "05:08:09:10".
        myDate = myDate.replace("T", ":");
        myDate = myDate.replace(" ", ":");
        myDate = myDate.replace("Z", "");

        int iYear = -1;
        int iMonth = -1;
        int iDay = -1;
        int iHour = -1;
        int iMinute = -1;
        int iSecond = -1;
        
	    try {
	        String[] strs = myDate.split("-");
	        int iArLeng = strs.length;
	        for (int iLoop = 0; iLoop < iArLeng; iLoop++){
	            String s = strs[iLoop];
	            if (s.contains(":")){
	                String[] strTemp = s.split(":");
	                for (int k = 0; k < strTemp.length; k++){
	                    // Fields fill strictly in order. The first number of a ':' piece is the
	                    // day only when no '-' piece already set it. Otherwise it becomes the
	                    // hour.
	                    if (iDay == -1){
	                        iDay = Integer.valueOf(strTemp[k]);
	                    }else if (iHour == -1){
	                        iHour = Integer.valueOf(strTemp[k]);
	                    }else if (iMinute == -1){
	                        iMinute = Integer.valueOf(strTemp[k]);
	                    }else if (iSecond == -1){
	                        iSecond = Integer.valueOf(strTemp[k]);
	                    }
	                }
	            }else{
	                if (iYear == -1){
	                    iYear = Integer.valueOf(s);
	                }else if (iMonth == -1){
	                    iMonth = Integer.valueOf(s);
	                }else if (iDay == -1){
	                    iDay = Integer.valueOf(s);
	                }
	            }
	        }
	    } catch (NumberFormatException iException){
	    	iException.printStackTrace();
	    }
    
        // Any field never seen prints as zero. Example: "2021-03" gives "2021-03-00T00:00:00Z".
        if (iMonth == -1){
            iMonth = 0;
        }
        if (iDay == -1){
            iDay = 0;
        }
        if (iHour == -1){
            iHour = 0;
        }
        if (iMinute == -1){
            iMinute = 0;
        }
        if (iSecond == -1){
            iSecond = 0;
        }
        if (iYear == -1){
            iYear = 0;
        }

        return String.format("%1$04d-%2$02d-%3$02dT%4$02d:%5$02d:%6$02dZ", iYear, iMonth, iDay, iHour, iMinute ,iSecond);
    }
	
	public static String getNoteDate() {
		  // Device-zone date with slashes, for example "2021/03/05".
		  SimpleDateFormat sdFormatter = new SimpleDateFormat("yyyy/MM/dd");
		  long time = (new Date()).getTime();
		  return sdFormatter.format(time);
	}
	
	public static String convertSSSDateToString(String date){
        try {
            // The input is read as UTC and written in the device's zone. Attempts go from the
            // longest pattern to the shortest. "" means no pattern matched.
            return changeDateFormat(date, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", TimeZone.getTimeZone("UTC"), "yyyy-MM-dd HH:mm:ss", TimeZone.getDefault());
        } catch (ParseException e) {
            e.printStackTrace();
            try {
                return changeDateFormat(date, "yyyy-MM-dd'T'HH:mm:ss'Z'", TimeZone.getTimeZone("UTC"), "yyyy-MM-dd HH:mm:ss", TimeZone.getDefault());
            } catch (ParseException e1) {
                e1.printStackTrace();
                try {
                    return changeDateFormat(date, "yyyy-MM-dd HH:mm:ss", TimeZone.getTimeZone("UTC"), "yyyy-MM-dd HH:mm:ss", TimeZone.getDefault());
                } catch (ParseException e2) {
                    e2.printStackTrace();
                }
            }
        }

        return "";
	}
	
    public static String convertViewerDateToString(String date){
        // Short strings are date-only. Null gives "" and anything longer than 10 characters goes
        // to the date-time branch.
        if (date != null && date.length() <= 10){
            try {
                // "yy" also reads a four-digit year literally, so "21-03-05" and "2021-03-05" both
                // give "03-05". A two-digit year is placed within 80 years before or 20 after now.
                return changeDateFormat(date, "yy-MM-dd", TimeZone.getTimeZone("UTC"), "MM-dd", TimeZone.getTimeZone("UTC"));
            } catch (ParseException e) {
                e.printStackTrace();
                try {
                    return changeDateFormat(date, "yyyy-MM-dd", TimeZone.getTimeZone("UTC"), "MM-dd", TimeZone.getTimeZone("UTC"));
                } catch (ParseException e1) {
                    e1.printStackTrace();
                }
            }
        }else if (date != null){
            try {
                return changeDateFormat(date, "yyyy-MM-dd'T'HH:mm:ss'Z'", TimeZone.getTimeZone("UTC"), "MM-dd", TimeZone.getTimeZone("UTC"));
            } catch (ParseException e) {
                e.printStackTrace();
                try {
                    return changeDateFormat(date, "yyyy-MM-dd HH:mm:ss", TimeZone.getTimeZone("UTC"), "MM-dd", TimeZone.getTimeZone("UTC"));
                } catch (ParseException e1) {
                    e1.printStackTrace();
                    try {
                        return changeDateFormat(date, "yy-MM-dd HH:mm:ss", TimeZone.getTimeZone("UTC"), "MM-dd", TimeZone.getTimeZone("UTC"));
                    } catch (ParseException e2) {
                        e2.printStackTrace();
                    }
                }
            }
        }
        return "";
    }
    
    public static String convertSystemContactDateToString(String date){
        if (date != null && date.length() <= 10){
            try{
                // Two-digit years are widened on output. Example: "21-03-05" gives "2021-03-05".
                return changeDateFormat(date, "yy-MM-dd", TimeZone.getTimeZone("UTC"), "yyyy-MM-dd", TimeZone.getTimeZone("UTC"));
            }catch (ParseException e){
                e.printStackTrace();
                try{
                    return changeDateFormat(date, "yyyy-MM-dd", TimeZone.getTimeZone("UTC"), "yyyy-MM-dd", TimeZone.getTimeZone("UTC"));
                }catch (ParseException e1){
                    e1.printStackTrace();
                }
            }
        }else if (date != null){
            try{
                return changeDateFormat(date, "yyyy-MM-dd'T'HH:mm:ss'Z'", TimeZone.getTimeZone("UTC"), "yyyy-MM-dd", TimeZone.getTimeZone("UTC"));
            }catch (ParseException e){
                e.printStackTrace();
                try{
                    return changeDateFormat(date, "yyyy-MM-dd HH:mm:ss", TimeZone.getTimeZone("UTC"), "yyyy-MM-dd", TimeZone.getTimeZone("UTC"));
                }catch (ParseException e1){
                    e1.printStackTrace();
                    try{
                        return changeDateFormat(date, "yy-MM-dd HH:mm:ss", TimeZone.getTimeZone("UTC"), "yyyy-MM-dd",
                                                TimeZone.getTimeZone("UTC"));
                    }catch (ParseException e2){
                        e2.printStackTrace();
                    }
                }
            }
        }
        return "";
    }
    
	public static String getFutureDate(String aFormat, TimeZone aTimeZone, long aFutureTime) {
        SimpleDateFormat sdf = new SimpleDateFormat(aFormat, Locale.US);
        sdf.setTimeZone(aTimeZone);
	  
        // aFutureTime is in milliseconds and is added to now. A negative value gives a past date.
        return sdf.format((new Date()).getTime() + aFutureTime);
	}
	
    public static long getPhoneTime(){
        SimpleDateFormat sdFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");

        sdFormatter.setTimeZone(TimeZone.getDefault());
        try{
            // This is the same round trip in the device zone. Formatting and parsing use the same
            // zone, so the result is the current instant cut to whole seconds.
            return sdFormatter.parse(sdFormatter.format(new Date())).getTime();
        }catch (ParseException e1){
            e1.printStackTrace();
        }

        return 0;
    }

    public static long convertPhoneDateToLong(String dateTime){
        SimpleDateFormat sdFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        sdFormatter.setTimeZone(TimeZone.getDefault());
        try{
            // The text is read as device-local time. A failed parse returns 0, the same value as
            // the epoch.
            return sdFormatter.parse(dateTime).getTime();
        }catch (ParseException e1){
            e1.printStackTrace();
        }

        return 0;
    }
    
    public static String getNotifyID(int productID){
        // This joins the two values as text and does not add them. Example: 1000 and 7 give
        // "10007".
        return String.valueOf(new Date().getTime()) + productID;
    }
}
