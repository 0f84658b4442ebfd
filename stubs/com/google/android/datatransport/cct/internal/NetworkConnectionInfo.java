// Stand-in for com.google.android.datatransport.cct.internal.NetworkConnectionInfo (Google's
// transport library, not on Maven Central): only the network type "none" that LogUtil reports
// when the telephony network type cannot be read.
package com.google.android.datatransport.cct.internal;

public class NetworkConnectionInfo {
    public enum NetworkType {
        NONE(-1);

        private final int mValue;

        NetworkType(int aValue) {
            mValue = aValue;
        }

        public int getValue() {
            return mValue;
        }
    }
}
