package com.zenvetia.cloudstorage;

/**
 * Result of a cloud request. Codes: 0 ok, -1 fail, -2 cancel, -3 unauthorized, -4 no space,
 * -5 not found, -6 folder exists, -7 too many entries.
 */
public interface CloudListener {
    void onReturn(int id, int returnCode, String message, Object object);

    void onProgress(int id, long numerator, long denominator);
}
