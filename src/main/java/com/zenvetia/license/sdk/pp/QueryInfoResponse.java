/*
 * The reply of the subscription query: a server message plus an InfoDetail.
 */
package com.zenvetia.license.sdk.pp;

public class QueryInfoResponse {

    public String message;

    public InfoDetail data;
}
