/*
 * The reply of subscription registration: a server message plus an InfoDetail.
 */
package com.zenvetia.license.sdk.pp;

public class CreateInfoResponse {

    public String message;

    public InfoDetail data;
}
