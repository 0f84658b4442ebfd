/*
 * Checks an account's existing subscription on the server and, unless it is still within its
 * tolerant date, registers the Google subscription token. Each stage is reported to a Handler as
 * SUBSCRIPTION_CREATE_MSG. doInBackground reads five string arguments, builds a Retrofit
 * ApiService and chooses the SF or OL endpoints by version 6 or 7. The query's success callback
 * chains the create call. Messages go out only while a Handler has been set through setHandler.
 */
package com.zenvetia.license.sdk.pp;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zenvetia.ppbasicsupport.DateTimeUtil;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import java.text.ParseException;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class SubscriptionCreateTask extends AsyncTask<String, Void, Void> {

    /**
     * Message what for this task. arg1 is -2 at each call start, 0 with the CreateInfoResponse in
     * obj on success, 406 when the existing subscription is still tolerated, 401/403/409 from
     * error text, and -1 for other errors.
     */
    public static final int SUBSCRIPTION_CREATE_MSG = 2;
    private Handler mHandler;
    public void setHandler(Handler aHandler) {
        mHandler = aHandler;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Void doInBackground(String... aStringCmdline) {

        // Arguments must be version, authorization, token, account and subscription token in that
        // order; a non-numeric version makes Integer.valueOf throw NumberFormatException.
        int aApVersion = Integer.valueOf(aStringCmdline[0]);
        String aOutlookauthorization = aStringCmdline[1];
        String aWcsftoken = aStringCmdline[2];
        SubscriptionInfo aSubscriptionInfo = new SubscriptionInfo();
        aSubscriptionInfo.outlookAccount = aStringCmdline[3];
        aSubscriptionInfo.subscriptionToken = aStringCmdline[4];

        // step1:
        SubscriptionInfoQuery aQueryInfo = new SubscriptionInfoQuery();
        aQueryInfo.outlookAccount = aStringCmdline[3];
        aQueryInfo.googleSubscriptionToken = aStringCmdline[4];

        // Gson maps the JSON replies onto the response classes, and the RxJava2 adapter lets
        // ApiService methods return Single.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Consts.serverUrl("https://service.example/OAM/"))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();

        ApiService api = retrofit.create(ApiService.class);
        Single<QueryInfoResponse> QuerySubscriptionCompletable = null;

        // The version must be 6 or 7; any other value leaves the Single null, and the subscribe
        // call below then throws NullPointerException.
        if (aApVersion == 6) {
            QuerySubscriptionCompletable = api.QuerySubscriptionInfo_SF(aOutlookauthorization,
                    aWcsftoken, aQueryInfo);
        } else if (aApVersion == 7) {
            QuerySubscriptionCompletable = api.QuerySubscriptionInfo_OL(aWcsftoken, aQueryInfo);
        }

        // With RxJava2CallAdapterFactory.create() and no scheduler, the request runs synchronously
        // on this worker thread, so the nested create call also finishes before doInBackground
        // returns.
        QuerySubscriptionCompletable.subscribe(new SingleObserver<QueryInfoResponse>() {
            @Override
            public void onSubscribe(Disposable d) {
                Log.i("Dev20190212", "onSubscribe=" + d.toString());
                if (mHandler != null) {
                    Message msg = new Message();
                    msg.what = SUBSCRIPTION_CREATE_MSG;
                    msg.arg1 = -2; // communication start
                    mHandler.sendMessage(msg);
                }
            }

            @Override
            public void onSuccess(QueryInfoResponse queryInfoResponse) {
                // handle message
                if (mHandler != null) {
                    Message msg = new Message();

                    // suscription token already exist, check if is valid
                    if (queryInfoResponse.data.originTransactionInfo != null) {
                        String szTolerantDate = queryInfoResponse.data.originTransactionInfo.tolerantDate;
                        long uTolerantDate = 0;

                        // A null, empty or unparseable date leaves uTolerantDate at 0, so the
                        // comparison below fails and the create call proceeds.
                        if (szTolerantDate != null && !szTolerantDate.isEmpty())
                        {
                            try {
                                uTolerantDate = DateTimeUtil.convertStringToUnixTime(szTolerantDate,  "yyyy-MM-dd'T'HH:mm:ss");
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }

                        // A tolerant date still in the future stops the flow with 406, and no
                        // create request is sent.
                        if (System.currentTimeMillis() < uTolerantDate && mHandler != null) {
                            msg.what = SUBSCRIPTION_CREATE_MSG;
                            msg.arg1 = 406;
                            mHandler.sendMessage(msg);
                            return;
                        }
                    }
                    Single<CreateInfoResponse> SubscriptionCompletable = null;

                    if (aApVersion == 6) {
                        SubscriptionCompletable = api.CreateSubscriptionInfo_SF(aOutlookauthorization,
                                aWcsftoken, aSubscriptionInfo);
                    } else if (aApVersion == 7) {
                        SubscriptionCompletable = api.CreateSubscriptionInfo_OL(aWcsftoken, aSubscriptionInfo);
                    }

                    // This observer posts its own -2, so on the create path the Handler receives
                    // two start messages.
                    SubscriptionCompletable.subscribe(new SingleObserver<CreateInfoResponse>() {

                        @Override
                        public void onSubscribe(Disposable d) {
                            Log.i("Dev20190212", "onSubscribe=" + d.toString());
                            if (mHandler != null) {
                                Message msg = new Message();
                                msg.what = SUBSCRIPTION_CREATE_MSG;
                                msg.arg1 = -2; // communication start
                                mHandler.sendMessage(msg);
                            }
                        }

                        @Override
                        public void onSuccess(CreateInfoResponse createInfoResponse) {
                            if (mHandler != null) {
                                Message msg = new Message();
                                msg.what = SUBSCRIPTION_CREATE_MSG;

                                msg.arg1 = 0; // Communication work done.
                                msg.obj = createInfoResponse;
                                mHandler.sendMessage(msg);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            if (mHandler != null) {
                                Message msg = new Message();
                                msg.what = SUBSCRIPTION_CREATE_MSG;
                                // Status is taken by substring match on the error text, tested in
                                // the order 401, 403, 409; a null message leaves arg1 at its
                                // default 0 with obj null.
                                if (e.getMessage() != null) {
                                    if (e.getMessage().contains("401")) {
                                        msg.arg1 = 401;
                                    } else if (e.getMessage().contains("403")) {
                                        msg.arg1 = 403;
                                    } else if (e.getMessage().contains("409")) {
                                        msg.arg1 = 409;
                                    } else {
                                        msg.arg1 = -1;
                                    }
                                }
                                mHandler.sendMessage(msg);
                            }
                        }
                    });

                }
            } // end of onSuccess function


            @Override
            public void onError(Throwable e) {
                if (mHandler != null) {
                    Message msg = new Message();
                    msg.what = SUBSCRIPTION_CREATE_MSG;
                    if (e.getMessage() != null) {
                            // Same mapping as the create error, so arg1 alone does not tell the
                            // Handler whether the query or the create call failed.
                            if (e.getMessage().contains("401")) {
                                msg.arg1 = 401;
                            } else if (e.getMessage().contains("403")) {
                                msg.arg1 = 403;
                            } else if (e.getMessage().contains("409")) {
                                msg.arg1 = 409;
                            } else {
                                msg.arg1 = -1;
                            }
                    }
                    mHandler.sendMessage(msg);
                }
            }
        }); // end of QuerySubscriptionCompletable.subscribe


        // Results travel only through the Handler; the return value and onPostExecute carry
        // nothing.
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
    }
}
