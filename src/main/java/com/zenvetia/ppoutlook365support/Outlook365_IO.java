/*
 * Holds shared integer codes and private JSON search fragments, and provides jsonToMap, which
 * turns a JSON object string into a map. The class keeps no state and has only static members, so
 * jsonToMap can be called directly at any time.
 */
package com.zenvetia.ppoutlook365support;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Outlook365_IO {
    public static final int ERROR_MSG = 1995;
    public static final int RECORD_TYPE_CONTACT = 1;
    public static final int RECORD_TYPE_LEAD = 2;
    public static final int MESSAGE_CSV_STEP_COUNT = 4000;

    // ===================================================
    //   JSON
    // ===================================================
    private static final String END_JSON_LABEL = "}";
    /**
     * Closing text "}]" marks the end of an array of objects, whereas END_JSON_LABEL closes a
     * single object.
     */
    private static final String END_PICKVALUELIST_LABEL = "}]";

    private static final String START_JSON_LABEL = "{";
    /**
     * The %s placeholder is filled through String.format; for example, "Status" gives the fragment
     * "name":"Status".
     */
    private static final String SEARCH_KEY_FORMAT = "\"name\":\"%s\"";
    private static final String SEARCH_KEY_FORMAT_LABEL = "\"label\":\"%s\"";

    private static final String GET_CONTACT_SALUTATION_LIST = "Salutation";

    // Lead Field
    private static final String GET_LEAD_PRODUCT_INTEREST = "Product Interest";
    private static final String GET_LEAD_SALUTATION_LIST = "Salutation";
    private static final String GET_LEAD_INDUSTRY_LIST = "Industry";
    private static final String GET_LEAD_STATUS_LIST = "Status";
    private static final String GET_LEAD_RATING_LIST = "Rating";
    private static final String GET_LEAD_SOURCE_LIST = "LeadSource";

    /**
     * Only top-level entries are copied, so nested objects and arrays stay as org.json values
     * instead of becoming maps. Text that does not parse as a JSON object makes the JSONObject
     * constructor throw JSONException.
     */
    public static Map<String, Object> jsonToMap(String aJsonString) throws JSONException {

        // A HashMap keeps no ordering, so the result does not preserve the key order of the JSON
        // text.
        HashMap<String, Object> map = new HashMap<String, Object>();

        JSONObject jObject = new JSONObject(aJsonString);
        Iterator<?> keys = jObject.keys();

        while( keys.hasNext() ){
            String key = (String)keys.next();
            Object value = jObject.get(key);
            if (value != null) {
                map.put(key, value);
            }
        }

        return map;
    }
}
