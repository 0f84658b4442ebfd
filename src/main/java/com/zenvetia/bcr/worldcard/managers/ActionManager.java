/*
 * Turns a card's contact fields into Android intents that dial numbers, compose mail and text
 * messages, show an address on a map and open a web page. Each doAction method builds its URI and
 * starts the activity itself, most of them through a chooser. The getActionIntent methods only
 * build and return the intent. The phone, mail and message actions first send a usage trace
 * through PiWikTraceUtil, but only when the given Context is an Activity, because setPiwikInfo
 * takes an Activity.
 */
package com.zenvetia.bcr.worldcard.managers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.zenvetia.bcr.worldcard.utilities.PiWikTraceUtil;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;
import com.zenvetia.ppbasicsupport.PPLog;

import java.util.ArrayList;

public class ActionManager {

    public static void doActionIntentPhone(Context aContext, String aPhone) {
        if (aContext instanceof Activity) {
            Activity activity = (Activity) aContext;
            PiWikTraceUtil mPiWikTraceUtil = new PiWikTraceUtil();
            mPiWikTraceUtil.setPiwikInfo(activity);
            PPLog.debugLog("20190416", "Matomo : make phone call");
            mPiWikTraceUtil.sendTrace("CardView/phone");
        }
        // '#' would begin the fragment part of a URI, so it is turned into ',' to keep it in the
        // dialled number; "123#45" becomes "tel:123,45".
        String modifiedPhone = aPhone.replace('#', ',');
        // ACTION_CALL dials at once and is refused when the call permission is not granted. On any
        // exception the code falls back to ACTION_DIAL, which only opens the dialer with the
        // number filled in. If that also fails, the error is logged and swallowed.
        try {
            aContext.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + modifiedPhone)));
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("ZenveTia", "Exception1=" + e.getMessage());
            try {
                aContext.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + modifiedPhone)));
            } catch (Exception e0) {
                e0.printStackTrace();
                Log.i("ZenveTia", "Exception0=" + e0.getMessage());
            }
        }
    }

    /**
     * Joins the numbers with ',' into one tel URI and dials them as a single call, so ["111",
     * "222"] gives "tel:111,222". A trace is sent once per number.
     */
    public static void doActionIntentPhone(Context aContext, ArrayList<String> aPhones) {
        PiWikTraceUtil mPiWikTraceUtil = null;
        String phone = "";
        if (aContext instanceof Activity) {
            Activity activity = (Activity) aContext;
            mPiWikTraceUtil = new PiWikTraceUtil();
            mPiWikTraceUtil.setPiwikInfo(activity);
        }
        for (String _p : aPhones) {
            // The separator is added only after something has been collected, so a leading empty
            // entry adds no comma: ["", "222"] gives "222".
            if (StringUtil.isNotEmpty(phone)) {
                phone += ",";
            }
            phone += _p;
            if (mPiWikTraceUtil != null) {
                PPLog.debugLog("20190416", "Matomo : make multiple phone call");
                mPiWikTraceUtil.sendTrace("CardView/phone");
            }
        }
        phone = phone.replace('#', ',');
        // There is no fallback here, so an exception from startActivity reaches the caller.
        aContext.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone)));
    }

    public static void doActionIntentEmail(Context aContext, String aEmail) {
        if (aContext instanceof Activity) {
            Activity activity = (Activity) aContext;
            PiWikTraceUtil mPiWikTraceUtil = new PiWikTraceUtil();
            mPiWikTraceUtil.setPiwikInfo(activity);
            PPLog.debugLog("20190416", "Matomo : send Email");
            mPiWikTraceUtil.sendTrace("CardView/email");
        }
        // A multi-line field becomes a comma-separated recipient list, so "a@x\nb@y" opens
        // "mailto:a@x,b@y".
        aEmail = aEmail.replaceAll("\n", ",");
        aContext.startActivity(Intent.createChooser(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + aEmail)), null));
    }

    /**
     * Builds the same mailto intent as the list overload of doActionIntentEmail, but with no
     * Context, trace or chooser, and leaves it to the caller to start.
     */
    public static Intent getActionIntentEmail(ArrayList<String> aEmails) {
        String email = "";
        for (String _e : aEmails) {
            if (StringUtil.isNotEmpty(email)) {
                email += ",";
            }
            email += _e;
        }
        email = email.replaceAll("\n", ",");
        return new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
    }

    public static void doActionIntentEmail(Context aContext, ArrayList<String> aEmails) {
        PiWikTraceUtil mPiWikTraceUtil = null;
        String email = "";
        if (aContext instanceof Activity) {
            Activity activity = (Activity) aContext;
            mPiWikTraceUtil = new PiWikTraceUtil();
            mPiWikTraceUtil.setPiwikInfo(activity);
        }
        for (String _e : aEmails) {
            if (StringUtil.isNotEmpty(email)) {
                email += ",";
            }
            email += _e;
            if (mPiWikTraceUtil != null) {
                PPLog.debugLog("20190416", "Matomo : send multiple Email 2");
                mPiWikTraceUtil.sendTrace("CardView/email");
            }
        }
        email = email.replaceAll("\n", ",");
        aContext.startActivity(Intent.createChooser(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email)), null));
    }

    public static void doActionIntentSMS(Context aContext, String aSMS) {
        if (aContext instanceof Activity) {
            Activity activity = (Activity) aContext;
            PiWikTraceUtil mPiWikTraceUtil = new PiWikTraceUtil();
            mPiWikTraceUtil.setPiwikInfo(activity);
            PPLog.debugLog("20190416", "Matomo : send Message");
            mPiWikTraceUtil.sendTrace("CardView/msg");
        }
        // smsto recipients are separated by ';', so each line of the field becomes one recipient.
        aSMS = aSMS.replaceAll("\n", ";");
        aContext.startActivity(Intent.createChooser(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + aSMS)), null));
    }

    /**
     * Joins the entries with ';' into one smsto intent, so ["111", "222"] gives "smsto:111;222".
     * Nothing is started here.
     */
    public static Intent getActionIntentSMS(ArrayList<String> aSMSs) {
        String sms = "";
        for (String ms : aSMSs) {
            if (StringUtil.isNotEmpty(sms)) {
                sms += ";";
            }
            sms += ms;
        }
        sms = sms.replaceAll("\n", ";");
        return new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + sms));
    }

    public static void doActionIntentAddress(Context aContext, String aAddress) {

        // A geo URI at 0,0 with a q parameter asks a map app to search for the text. Uri.encode
        // escapes that text, so "1 Main St" becomes "geo:0,0?q=1%20Main%20St".
        aContext.startActivity(Intent.createChooser(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(aAddress))), null));
    }

    public static void doActionIntentWebsite(Context aContext, String aWebsite) {
        aContext.startActivity(Intent.createChooser(new Intent(Intent.ACTION_VIEW, Uri.parse(aWebsite.contains("://") ? aWebsite : "http://" + aWebsite)), null));
    }

    /**
     * Returns true when the number holds any of p, w, P, W or ','. For example, "5551234p12" gives
     * true and "5551234" gives false.
     */
    public static boolean hasPhoneExtension(String aPhoneNumber) {
        return aPhoneNumber.contains("p")
                || aPhoneNumber.contains("w")
                || aPhoneNumber.contains("P")
                || aPhoneNumber.contains("W")
                || aPhoneNumber.contains(",")
                ;
    }

}
