// Stand-in for the vCard parser com.google.vcard.syncml.pim (not served): one vCard
// (BEGIN:VCARD ... END:VCARD) with its properties in file order.
package com.google.vcard.syncml.pim;

import java.util.ArrayList;

public class VNode {

    public ArrayList<PropertyNode> propList = new ArrayList<PropertyNode>();
}
