// Stand-in for the vCard parser com.google.vcard.syncml.pim (not served): one property of a vCard,
// e.g. "TEL;TYPE=WORK,FAX:+1 555 0100" gives propName "TEL", paramMap_TYPE {WORK, FAX} and
// propValue "+1 555 0100". propValue_vector holds the value's ';'-separated parts (N, ADR, ORG).
package com.google.vcard.syncml.pim;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class PropertyNode {

    /** The property name without its group prefix ("item1.URL" gives "URL"). */
    public String propName;

    /** The whole value, decoded and unescaped; never null. Base64 data stays as Base64 text. */
    public String propValue = "";

    /** The value split on unescaped ';', each part unescaped. */
    public List<String> propValue_vector = new ArrayList<String>();

    /** The TYPE parameter values, and the bare parameters of vCard 2.1 (e.g. HOME, FAX). */
    public Set<String> paramMap_TYPE = new LinkedHashSet<String>();
}
