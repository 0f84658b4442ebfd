/*
 * Builds a settings tree from an XML resource in one pass over its parse events: each start tag
 * becomes a group or a list setting, the first one becomes the root, and later ones join the
 * innermost group still open. Attributes are read by text, which resolves string references, and
 * by array, which takes only array references.
 */
package com.zenvetia.camera;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Reads camera settings from an XML resource: PreferenceGroup elements holding ListPreference and
 * IconListPreference elements, with the attributes key, entries, entryValues and
 * defaultValue.
 */
public class PreferenceInflater {

    private final Context mContext;

    public PreferenceInflater(Context context) {
        mContext = context;
    }

    public CameraPreference inflate(int resId) {
        XmlResourceParser parser = mContext.getResources().getXml(resId);
        try {
            // Stack of groups whose end tag has not been read yet; the last entry receives new
            // children.
            ArrayList<PreferenceGroup> open = new ArrayList<PreferenceGroup>();
            CameraPreference root = null;
            for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    CameraPreference pref;
                    // Tag names are matched by suffix, so a name with a package prefix in front of
                    // PreferenceGroup also matches.
                    if (name.endsWith("PreferenceGroup")) {
                        pref = new PreferenceGroup();
                    } else if (name.endsWith("IconListPreference")) {
                        pref = new IconListPreference(text(parser, "key"), array(parser, "entries"),
                                array(parser, "entryValues"), text(parser, "defaultValue"));
                    } else if (name.endsWith("ListPreference")) {
                        pref = new ListPreference(text(parser, "key"), array(parser, "entries"),
                                array(parser, "entryValues"), text(parser, "defaultValue"));
                    } else {
                        throw new IllegalArgumentException("unknown camera preference " + name);
                    }
                    if (open.isEmpty()) {
                        root = pref;
                    } else {
                        open.get(open.size() - 1).addChild(pref);
                    }
                    if (pref instanceof PreferenceGroup) {
                        open.add((PreferenceGroup) pref);
                    }
                } else if (type == XmlPullParser.END_TAG && parser.getName().endsWith("PreferenceGroup")) {
                    open.remove(open.size() - 1);
                }
            }
            return root;
        } catch (XmlPullParserException | IOException e) {
            throw new IllegalArgumentException(e);
        } finally {
            parser.close();
        }
    }

    private int index(XmlResourceParser aParser, String aName) {
        for (int i = 0; i < aParser.getAttributeCount(); i++) {
            if (aName.equals(aParser.getAttributeName(i))) {
                return i;
            }
        }
        return -1;
    }

    private String text(XmlResourceParser aParser, String aName) {
        int i = index(aParser, aName);
        if (i < 0) {
            return null;
        }
        // Zero means the value is not a resource reference: key="flash" yields "flash", while
        // key="@string/x" yields the text of that string.
        int res = aParser.getAttributeResourceValue(i, 0);
        return res != 0 ? mContext.getString(res) : aParser.getAttributeValue(i);
    }

    private CharSequence[] array(XmlResourceParser aParser, String aName) {
        int i = index(aParser, aName);
        // A missing attribute, a literal value, or a reference that does not resolve to a text
        // array all give null.
        int res = i < 0 ? 0 : aParser.getAttributeResourceValue(i, 0);
        try {
            return res != 0 ? mContext.getResources().getTextArray(res) : null;
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }
}
