// Stand-in for the vCard parser com.google.vcard.syncml.pim (not served): malformed vCard text.
package com.google.vcard.syncml.pim.vcard;

public class VCardException extends Exception {

    public VCardException(String message) {
        super(message);
    }
}
