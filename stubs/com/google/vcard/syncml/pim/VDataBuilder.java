// Stand-in for the vCard parser com.google.vcard.syncml.pim (not served): collects the vCards
// that VCardParser reads, in input order.
package com.google.vcard.syncml.pim;

import java.util.ArrayList;
import java.util.List;

public class VDataBuilder {

    public List<VNode> vNodeList = new ArrayList<VNode>();
}
