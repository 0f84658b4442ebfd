/*
 * An empty result type; mapping JSON into it keeps no data.
 */
package com.zenvetia.ppoutlook365support.remote.retrofit.result;

public class SyncResult {
}
