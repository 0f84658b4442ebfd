package com.zenvetia.cloudstorage;

import android.util.Log;

import java.text.ParseException;
import java.util.Comparator;

/**
 * Comparators used to sort cloud entries.
 */
public class CloudComparators {

    /**
     * Utility log function within the same class
     * @param inputString input string for log function
     */
    private static void log(String inputString){ Log.d(CloudComparators.class.getName(), "" + inputString); }

    /**
     * Utility function to get ordering from long value
     * @param inputValue The long value to determine ordering
     * @return >0 if inputValue>0, =0 if inputValue=0, and <0 otherwise
     */
    private static int getOrderingFromLong(final long inputValue) {
        // Only the sign of the difference is kept, so a large gap never goes through an int cast.
        // A difference of 3,000,000,000 gives 1 here, while casting it to int would give
        // -1,294,967,296.
        return inputValue > 0L ? 1 : inputValue < 0L ? -1 : 0;
    }

    /**
     * Utility function to check whether an entry's modified time can be parsed
     * @param entry The entry to check
     * @return true if the modified time parses, false otherwise
     */
    private static boolean isModifiedTimeParsable(CloudEntry entry) {
        try {
            CloudUtils.convertStringToUnixTime(entry.mModifiedTime, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /** Static CloudEntry comparator that sorts by modified time, oldest first. */
    protected static Comparator<CloudEntry> MODIFIED_TIME_ASC = new Comparator<CloudEntry>() {

        public int compare(CloudEntry object1, CloudEntry object2) {
            long time1;
            long time2;

            try{
                // If the first entry's time fails to parse, the method returns 1, so that entry
                // sorts after the other, or 0 if the other entry's time fails to parse too.
                time1 = CloudUtils.convertStringToUnixTime(object1.mModifiedTime, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            }  catch (ParseException pe) {
                pe.printStackTrace();
                log("ParseException: " + pe.getMessage());
                return isModifiedTimeParsable(object2) ? 1 : 0;
            } catch (Exception ex) {
                ex.printStackTrace();
                log("Exception: " + ex.getMessage());
                return isModifiedTimeParsable(object2) ? 1 : 0;
            }

            try{
                // If the second entry's time fails to parse, the method returns -1, so that entry
                // sorts after the first. Together with the step above, entries with unreadable
                // times sort last.
                time2 = CloudUtils.convertStringToUnixTime(object2.mModifiedTime, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            }  catch (ParseException pe) {
                pe.printStackTrace();
                log("ParseException: " + pe.getMessage());
                return -1;
            } catch (Exception ex) {
                ex.printStackTrace();
                log("Exception: " + ex.getMessage());
                return -1;
            }

            return getOrderingFromLong(time1 - time2);
        }
    };

    /** Static CloudEntry comparator that sorts by modified time, newest first.  */
    protected static Comparator<CloudEntry> MODIFIED_TIME_DESC = new Comparator<CloudEntry>() {

        public int compare(CloudEntry object1, CloudEntry object2) {
            long time1;
            long time2;

            try{
                // Parse failures return the same values as in MODIFIED_TIME_ASC, so entries with
                // unreadable times sort last here too, not first.
                time1 = CloudUtils.convertStringToUnixTime(object1.mModifiedTime, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            } catch (ParseException pe) {
                pe.printStackTrace();
                log("ParseException: " + pe.getMessage());
                return isModifiedTimeParsable(object2) ? 1 : 0;
            } catch (Exception ex) {
                ex.printStackTrace();
                log("Exception: " + ex.getMessage());
                return isModifiedTimeParsable(object2) ? 1 : 0;
            }

            try{
                time2 = CloudUtils.convertStringToUnixTime(object2.mModifiedTime, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            } catch (ParseException pe) {
                pe.printStackTrace();
                log("ParseException: " + pe.getMessage());
                return -1;
            } catch (Exception ex) {
                ex.printStackTrace();
                log("Exception: " + ex.getMessage());
                return -1;
            }

            // The operands are swapped compared with MODIFIED_TIME_ASC, which reverses the order
            // of valid times only.
            return getOrderingFromLong(time2 - time1);
        }
    };

    /** Static CloudEntry comparator that sorts by file size, smallest first. */
    protected static Comparator<CloudEntry> FILE_SIZE_ASC = new Comparator<CloudEntry>() {

        public int compare(CloudEntry object1, CloudEntry object2) {
            // Each size goes through CloudUtils.filterNull before the subtraction, and the
            // difference is reduced to its sign.
            long sizeDelta = CloudUtils.filterNull(object1.mFileSize) - CloudUtils.filterNull(object2.mFileSize);
            return getOrderingFromLong(sizeDelta);
        }
    };

    /** Static CloudEntry comparator that sorts by file size, smallest last.  */
    protected static Comparator<CloudEntry> FILE_SIZE_DESC = new Comparator<CloudEntry>() {

        public int compare(CloudEntry object1, CloudEntry object2) {
            long sizeDelta = CloudUtils.filterNull(object2.mFileSize) - CloudUtils.filterNull(object1.mFileSize);
            return getOrderingFromLong(sizeDelta);
        }
    };

    /** Static CloudEntry comparator that sorts by entry name, in alphabetical order. */
    protected static Comparator<CloudEntry> NAME_ALPHABET_ASC = new Comparator<CloudEntry>() {

        public int compare(CloudEntry object1, CloudEntry object2) {
            // Entries whose name fails CloudUtils.checkValidString sort after valid ones. The
            // first entry is checked first.
            if(!CloudUtils.checkValidString(object1.mName)){
                return CloudUtils.checkValidString(object2.mName) ? 1 : 0;
            } else if(!CloudUtils.checkValidString(object2.mName)){
                return -1;
            } else {
                // Case is ignored, so "Notes" and "notes" compare equal.
                return String.CASE_INSENSITIVE_ORDER.compare(object1.mName, object2.mName);
            }
        }
    };

    /** Static CloudEntry comparator that sorts by entry name, in reverse alphabetical order. */
    protected static Comparator<CloudEntry> NAME_ALPHABET_DESC = new Comparator<CloudEntry>() {

        public int compare(CloudEntry object1, CloudEntry object2) {
            // Invalid names still sort last, even though valid names are reversed.
            if(!CloudUtils.checkValidString(object1.mName)){
                return CloudUtils.checkValidString(object2.mName) ? 1 : 0;
            } else if(!CloudUtils.checkValidString(object2.mName)){
                return -1;
            } else {
                return String.CASE_INSENSITIVE_ORDER.compare(object2.mName, object1.mName);
            }
        }
    };
}
