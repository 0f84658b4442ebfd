/*
 * Creates a license-server account in a background AsyncTask and reports the outcome to a Handler.
 * doInBackground builds a Retrofit client, picks the _SF or _OL endpoint from the version
 * parameter and subscribes. Each observer callback posts a Message whose what is
 * ACCOUNT_CREATE_MSG and whose arg1 holds a status. Call setHandler before execute to receive any
 * result.
 */
package com.zenvetia.license.sdk.pp;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class CreateAccountTask extends AsyncTask<String, Void, Void> {
    private Handler mHandler;
    /**
     * Same value as Consts.ACCOUNT_CREATE_MSG. Receivers match on it in msg.what.
     */
    public static final int ACCOUNT_CREATE_MSG = 1;

    public void setHandler(Handler aHandler) {
        this.mHandler = aHandler;
    }

    @Override
    protected Void doInBackground(String... strings) {

        final Retrofit vRetrofit;

        // Consts.serverUrl keeps BASE_URL unless the license.server system property is set. In
        // that case only the scheme, host and port are replaced.
        vRetrofit = new Retrofit.Builder()
                .baseUrl(Consts.serverUrl(Consts.BASE_URL)) //OL365
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();

        final ApiService aService = vRetrofit.create(ApiService.class);

        // Expects strings = {version, id, token, account}. A non-numeric version throws
        // NumberFormatException, and fewer than four entries throw ArrayIndexOutOfBoundsException.
        int AP_VERSION = Integer.valueOf(strings[0]);
        String WCSF_ID = strings[1];
        String WCSF_TOKEN = strings[2];

        LoginAccount aLoginAccount = new LoginAccount();
        aLoginAccount.outlookAccount = strings[3];
        Single<CreateAccountResponse> vCreateAccountResponse = null;

        // Version 6 sends both id and token. Version 7 sends only the token, as OUTLOOK-TOKEN. Any
        // other version leaves the Single null, so no request is made and no message is posted.
        if (AP_VERSION == 6) {
            vCreateAccountResponse = aService.CreateAccount_SF(WCSF_ID, WCSF_TOKEN, aLoginAccount);
        } else if (AP_VERSION == 7) {
            vCreateAccountResponse = aService.CreateAccount_OL(WCSF_TOKEN, aLoginAccount);
        }

        if (vCreateAccountResponse != null) {
            // RxJava2CallAdapterFactory.create() has no scheduler, so the call runs synchronously
            // on this background thread during subscribe. sendMessage then delivers each result on
            // the Handler's own thread.
            vCreateAccountResponse.subscribe(new SingleObserver<CreateAccountResponse>() {
                @Override
                public void onSubscribe(Disposable d) {
                    Log.i("Dev20190212", "onSubscribe=" + d.toString());
                    if (mHandler != null) {
                        Message msg = new Message();
                        msg.what = ACCOUNT_CREATE_MSG;
                        // arg1 -2 is posted before the request is made.
                        msg.arg1 = -2;
                        mHandler.sendMessage(msg);
                    }
                }

                @Override
                public void onSuccess(CreateAccountResponse aCreateAccountResponse) {
                    if (mHandler != null) {
                        Message msg = new Message();
                        msg.what = ACCOUNT_CREATE_MSG;
                        msg.arg1 = 0;
                        msg.obj = aCreateAccountResponse;
                        mHandler.sendMessage(msg);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    Log.i("Dev20190212", "onError=" + e.getMessage());
                    if (mHandler != null) {
                        Message msg = new Message();
                        msg.what = ACCOUNT_CREATE_MSG;
                        if (e.getMessage() != null) {
                            if (e.getMessage().contains("401")) {
                                msg.arg1 = 401;
                            } else if (e.getMessage().contains("403")) {
                                msg.arg1 = 403;
                            } else if (e.getMessage().contains("404")) {
                                msg.arg1 = 404;
                            } else if (e.getMessage().contains("409")) {
                                msg.arg1 = 409;
                            }
                        }

                        mHandler.sendMessage(msg);
                    }
                }
            });
        }

        return null;
    }

    @Override
    protected void onPreExecute() {

    }

    /**
     * doInBackground returns nothing, so results travel only through mHandler.
     */
    @Override
    protected void onPostExecute(Void aVoid) {

    }
}
