/*
 * The reply of account creation: a server message plus an InfoDetail.
 */
package com.zenvetia.license.sdk.pp;

public class CreateAccountResponse {

    public String message;

    public InfoDetail data;
}
