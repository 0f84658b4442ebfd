/*
 * Asks the server for the subscription tied to an account and Google token, and posts the outcome
 * to a Handler as SUBSCRIPTION_QUERY_MSG. doInBackground takes the same five string arguments as
 * the create task. It uses the SF endpoint for version 6 or the OL endpoint for 7, and subscribes
 * synchronously on the worker thread. arg1 is -2 at start and 0 with the QueryInfoResponse in obj
 * on success; on error it is an HTTP status with the response text in obj.
 */
package com.zenvetia.license.sdk.pp;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zenvetia.ppbasicsupport.PPLog;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import retrofit2.HttpException;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class SubscriptionInfoTask extends AsyncTask<String, Void, Void> {
    public static final int SUBSCRIPTION_QUERY_MSG = 3;
    private Handler mHandler;
    public void setHandler(Handler aHandler) {
        mHandler = aHandler;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Void doInBackground(String... aStringCmdline) {
        // The argument order must be version, authorization, token, account, Google token; the
        // version must be 6 or 7 or the Single stays null.
        int aApVersion = Integer.valueOf(aStringCmdline[0]);
        String aOutlookauthorization = aStringCmdline[1];
        String aWcsftoken = aStringCmdline[2];
        SubscriptionInfoQuery aQueryInfo = new SubscriptionInfoQuery();
        aQueryInfo.outlookAccount = aStringCmdline[3];
        aQueryInfo.googleSubscriptionToken = aStringCmdline[4];


        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Consts.serverUrl("https://service.example/OAM/"))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();

        ApiService api = retrofit.create(ApiService.class);

        Single<QueryInfoResponse> QuerySubscriptionCompletable = null;

        if (aApVersion == 6) {
            QuerySubscriptionCompletable = api.QuerySubscriptionInfo_SF(aOutlookauthorization,
                    aWcsftoken, aQueryInfo);
        } else if (aApVersion == 7) {
            QuerySubscriptionCompletable = api.QuerySubscriptionInfo_OL(aWcsftoken, aQueryInfo);
        }

        QuerySubscriptionCompletable.subscribe(new SingleObserver<QueryInfoResponse>() {

            @Override
            public void onSubscribe(Disposable d) {
                Log.i("Dev20190212", "onSubscribe=" + d.toString());
                if (mHandler != null) {
                    Message msg = new Message();
                    msg.what = SUBSCRIPTION_QUERY_MSG;
                    msg.arg1 = -2; // communication start
                    mHandler.sendMessage(msg);
                }
            }
            @Override
            public void onSuccess(QueryInfoResponse queryInfoResponse) {
                if (mHandler != null) {
                    Message msg = new Message();
                    msg.what = SUBSCRIPTION_QUERY_MSG;
                    msg.arg1 = 0; // Communication work done.
                    msg.obj = queryInfoResponse;
                    mHandler.sendMessage(msg);
                }
            }

            @Override
            public void onError(Throwable e) {
                Log.i("Dev20190212", "onError=" + e.getMessage());
                if (mHandler != null) {
                    Message msg = new Message();
                    msg.what = SUBSCRIPTION_QUERY_MSG;
                    // The 400 check is a separate if, so a message containing both 400 and 404
                    // ends with 404. Every match casts to HttpException, which assumes the error
                    // came from an HTTP response.
                    if (e.getMessage() != null) {
                        if (e.getMessage().contains("400")) {
                            msg.arg1 = 400;
                            msg.obj = ((HttpException)e).response().toString();
                        }
                        if (e.getMessage().contains("401")) {
                            msg.arg1 = 401;
                            msg.obj = ((HttpException)e).response().toString();
                        } else if (e.getMessage().contains("403")) {
                            msg.arg1 = 403;
                            msg.obj = ((HttpException)e).response().toString();
                        } else if (e.getMessage().contains("404")) {
                            msg.arg1 = 404;
                            msg.obj = ((HttpException)e).response().toString();
                        }
                    }

                    // Logged even when no status matched, in which case arg1 stays 0 and obj is
                    // null.
                    PPLog.releaseLog("Dev20190628", "SubscriptionInfo, error = " + msg.obj);
                    mHandler.sendMessage(msg);
                }
            }
        });
        // The whole exchange has finished by this point, and its outcome is delivered only through
        // the Handler.
        return null;
    }// end of doInBackground

    @Override
    protected void onPostExecute(Void result) {
    }

}
