// Stand-in for the License Verification Library's Base64DecoderException (not served): thrown
// when Base64 text cannot be decoded.
package com.android.vending.licensing.util;

public class Base64DecoderException extends Exception {

    public Base64DecoderException(String s) {
        super(s);
    }
}
