/*
 * Sends a card-count increment to the license server, either as an AsyncTask whose doInBackground
 * reads string parameters or through the static PlusNumberSync with typed arguments. Both paths
 * fall back to a second id, token and account when the first id or token is empty. Both choose the
 * _SF or _OL endpoint by version and report to a Handler, with what set to CARD_NUMBER_PLUS_MSG
 * and a status in arg1. The server reply arrives only as msg.obj.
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

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class PlusNumberTask extends AsyncTask<String, Void, Void> {
    private Handler mHandler;
    public static final Object SYNOBJ = new Object();
    /**
     * Same value as Consts.CARD_NUMBER_PLUS_MSG. Both paths use it as msg.what.
     */
    public static final int CARD_NUMBER_PLUS_MSG = 4;

    /**
     * Set this before execute, or doInBackground's callbacks post nothing. PlusNumberSync ignores
     * this field and uses its own Handler argument.
     */
    public void setHandler(Handler aHandler) {
        this.mHandler = aHandler;
    }

    @Override
    protected Void doInBackground(String... strings) {

        final Retrofit vRetrofit;

        // Consts.serverUrl puts in the server named by the license.server system property when it
        // is set. Otherwise BASE_URL is used unchanged.
        vRetrofit = new Retrofit.Builder()
                .baseUrl(Consts.serverUrl(Consts.BASE_URL)) //OL365
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();

        final ApiService aService = vRetrofit.create(ApiService.class);

        // Parameters: [0] version, [1] id, [2] token, [3] account, [4] card number, and [5] to [7]
        // the fallback id, token and account. Both [0] and [4] must parse as int, or
        // Integer.valueOf throws NumberFormatException.
        int AP_VERSION = Integer.valueOf(strings[0]);
        String WCSF_ID = strings[1];
        String WCSF_TOKEN = strings[2];
        UpdateCardNumber aUpdateCardNumber = new UpdateCardNumber();
        aUpdateCardNumber.outlookAccount = strings[3];
        aUpdateCardNumber.cardNumber = Integer.valueOf(strings[4]);
        PPLog.debugLog("DevDebug20190723", "1 更新離線使用評估名片數量, AP_VERSION = " + AP_VERSION);
        PPLog.debugLog("DevDebug20190723", "1 更新離線使用評估名片數量, WCSF_ID = " + WCSF_ID);
        // Token values are logged only as <empty> or <hidden>, not as their text.
        PPLog.debugLog("DevDebug20190723", "1 更新離線使用評估名片數量, WCSF_TOKEN = "
                + (WCSF_TOKEN == null || WCSF_TOKEN.isEmpty() ? "<empty>" : "<hidden>"));
        PPLog.debugLog("DevDebug20190723", "1 更新離線使用評估名片數量, updateCardNumber.cardNumber = " + aUpdateCardNumber.cardNumber);
        PPLog.debugLog("DevDebug20190723", "1 離線使用評估名片數量 value = " + aUpdateCardNumber.cardNumber);

        //如果是空字串
        if (WCSF_ID == null || WCSF_ID.isEmpty() || WCSF_TOKEN == null || WCSF_TOKEN.isEmpty() ||
                strings[2] == null || strings[2].isEmpty()) {
            // When the id or token is null or empty, the fallback id, token and account replace
            // them, and the card number from strings[4] is kept. For example, {"7", "", "",
            // "acctA", "3", "id2", "tok2", "acctB"} calls PlusCardNumber_OL("tok2") with
            // outlookAccount acctB and cardNumber 3.
            PPLog.debugLog("DevDebug20190723", "更新離線使用評估名片數量, 但是沒有舊的帳號 ");
            WCSF_ID =  strings[5];
            WCSF_TOKEN = strings[6];
            aUpdateCardNumber.outlookAccount = strings[7];
        }

        PPLog.debugLog("DevDebug20190723", "2 更新離線使用評估名片數量, WCSF_ID = " + WCSF_ID);
        PPLog.debugLog("DevDebug20190723", "2 更新離線使用評估名片數量, WCSF_TOKEN = "
                + (WCSF_TOKEN == null || WCSF_TOKEN.isEmpty() ? "<empty>" : "<hidden>"));
        PPLog.debugLog("DevDebug20190723", "2 更新離線使用評估名片數量, updateCardNumber.cardNumber = " + aUpdateCardNumber.cardNumber);
        // These logs read strings[5] to strings[7] on every call. The array therefore needs eight
        // entries even when the fallback is not taken, or an ArrayIndexOutOfBoundsException is
        // thrown.
        PPLog.debugLog("DevDebug20190723", "2 更新離線使用評估名片數量, aParams[5] = " + strings[5]);
        PPLog.debugLog("DevDebug20190723", "2 更新離線使用評估名片數量, aParams[6] = "
                + (strings[6] == null || strings[6].isEmpty() ? "<empty>" : "<hidden>"));
        PPLog.debugLog("DevDebug20190723", "2 更新離線使用評估名片數量, aParams[7] = " + strings[7]);


        Single<PlusCardNumberResponse> vPlusCardNumberResponse = null;

        // Version 6 sends id and token, and version 7 sends only the token. Any other version
        // makes no request and posts no message.
        if (AP_VERSION == 6) {
            vPlusCardNumberResponse = aService.PlusCardNumber_SF(WCSF_ID, WCSF_TOKEN, aUpdateCardNumber);
        } else if (AP_VERSION == 7) {
            vPlusCardNumberResponse = aService.PlusCardNumber_OL(WCSF_TOKEN, aUpdateCardNumber);
        }

        if (vPlusCardNumberResponse != null) {
            // The synchronous call adapter runs the request on this worker thread during
            // subscribe. The callbacks run here too, and sendMessage delivers each Message on
            // mHandler's thread.
            vPlusCardNumberResponse.subscribe(new SingleObserver<PlusCardNumberResponse>() {
                @Override
                public void onSubscribe(Disposable d) {
                    Log.i("Dev20190212", "onSubscribe=" + d.toString());
                    if (mHandler != null) {
                        Message msg = new Message();
                        msg.what = CARD_NUMBER_PLUS_MSG;
                        // arg1 -2 is posted before the request is made.
                        msg.arg1 = -2;
                        mHandler.sendMessage(msg);
                    }
                }

                @Override
                public void onSuccess(PlusCardNumberResponse aPlusCardNumberResponse) {
                    if (mHandler != null) {
                        Message msg = new Message();
                        msg.what = CARD_NUMBER_PLUS_MSG;
                        msg.arg1 = 0;
                        msg.obj = aPlusCardNumberResponse;
                        mHandler.sendMessage(msg);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    Log.i("Dev20190212", "onError=" + e.getMessage());
                    if (mHandler != null) {
                        Message msg = new Message();
                        msg.what = CARD_NUMBER_PLUS_MSG;

                        // The error text is checked for 400, 401, 403 and 404 in that order, and
                        // the first match wins, so "HTTP 401 Unauthorized" gives 401. Unmatched
                        // errors keep arg1 at 0 with a null obj.
                        if (e.getMessage() != null) {
                            if (e.getMessage().contains("400")) {
                                msg.arg1 = 400;
                            } else  if (e.getMessage().contains("401")) {
                                msg.arg1 = 401;
                            } else if (e.getMessage().contains("403")) {
                                msg.arg1 = 403;
                            } else if (e.getMessage().contains("404")) {
                                msg.arg1 = 404;
                            }
                        }

                        mHandler.sendMessage(msg);
                    }
                }
            });
        }

        return null;
    }

    /**
     * Static counterpart of doInBackground that takes typed arguments. It logs no parameters and
     * posts to aHandler instead of mHandler. The request runs on the calling thread during
     * subscribe, so call this off Android's main thread.
     */
    public static boolean PlusNumberSync(final int AP_VERSION,
                                         final String WCSF_ID, final String WCSF_TOKEN,
                                         final String UPDATE_CARD_NUMBER_ACCT, final int UPDATE_CARD_NUMBER,
                                         final String NEW_ACCOUNT_ID, final String NEW_ACCOUNT_WCS_TOKEN,
                                         final String NEW_ACCOUNT_ACCT, final Handler aHandler) {
        UpdateCardNumber updateCardNumber = new UpdateCardNumber();

        updateCardNumber.outlookAccount = UPDATE_CARD_NUMBER_ACCT;
        updateCardNumber.cardNumber = UPDATE_CARD_NUMBER;

        // Locals are needed because the parameters are final and the fallback may replace them.
        String REAL_WCSF_ID = WCSF_ID;
        String REAL_WCSF_TOKEN = WCSF_TOKEN;

        //如果是空字串
        if (REAL_WCSF_ID == null || REAL_WCSF_ID.isEmpty() || REAL_WCSF_TOKEN == null || REAL_WCSF_TOKEN.isEmpty() ||
                REAL_WCSF_TOKEN == null || REAL_WCSF_TOKEN.isEmpty()) {
            // Same fallback as doInBackground: a null or empty WCSF_ID or WCSF_TOKEN switches to
            // the NEW_ACCOUNT_ id, token and account, and UPDATE_CARD_NUMBER is kept.
            PPLog.debugLog("DevDebug20190723", "更新離線使用評估名片數量, 但是沒有舊的帳號 ");
            REAL_WCSF_ID = NEW_ACCOUNT_ID;
            REAL_WCSF_TOKEN = NEW_ACCOUNT_WCS_TOKEN;
            updateCardNumber.outlookAccount = NEW_ACCOUNT_ACCT;
        }

        Retrofit vRetrofit = new Retrofit.Builder()
                .baseUrl(Consts.serverUrl(Consts.BASE_URL)) //OL365
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();

        final ApiService aService = vRetrofit.create(ApiService.class);
        Single<PlusCardNumberResponse> vPlusCardNumberResponse = null;

        // Version 6 uses both values, and version 7 uses only REAL_WCSF_TOKEN. Other versions skip
        // the request.
        if (AP_VERSION == 6) {
            vPlusCardNumberResponse = aService.PlusCardNumber_SF(REAL_WCSF_ID, REAL_WCSF_TOKEN, updateCardNumber);
        } else if (AP_VERSION == 7) {
            vPlusCardNumberResponse = aService.PlusCardNumber_OL(REAL_WCSF_TOKEN, updateCardNumber);
        }

        if (vPlusCardNumberResponse != null) {
            vPlusCardNumberResponse.subscribe(new SingleObserver<PlusCardNumberResponse>() {
                @Override
                public void onSubscribe(Disposable d) {
                    Log.i("Dev20190212", "onSubscribe=" + d.toString());
                    if (aHandler != null) {
                        Message msg = new Message();
                        msg.what = CARD_NUMBER_PLUS_MSG;
                        msg.arg1 = -2;
                        aHandler.sendMessage(msg);
                    }
                }

                @Override
                public void onSuccess(PlusCardNumberResponse aPlusCardNumberResponse) {
                    if (aHandler != null) {
                        Message msg = new Message();
                        msg.what = CARD_NUMBER_PLUS_MSG;
                        msg.arg1 = 0;
                        msg.obj = aPlusCardNumberResponse;
                        aHandler.sendMessage(msg);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    // Same mapping as the task: 400, 401, 403 and 404 by substring. Anything else
                    // leaves arg1 at 0 with no obj.
                    Log.i("Dev20190212", "onError=" + e.getMessage());
                    if (aHandler != null) {
                        Message msg = new Message();
                        msg.what = CARD_NUMBER_PLUS_MSG;

                        if (e.getMessage() != null) {
                            if (e.getMessage().contains("400")) {
                                msg.arg1 = 400;
                            } else  if (e.getMessage().contains("401")) {
                                msg.arg1 = 401;
                            } else if (e.getMessage().contains("403")) {
                                msg.arg1 = 403;
                            } else if (e.getMessage().contains("404")) {
                                msg.arg1 = 404;
                            }
                        }

                        aHandler.sendMessage(msg);
                    }
                }
            });
        }

        // Returns true on every path, including an unknown version or a failed request. The
        // outcome is known only from aHandler's messages.
        return true;
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected void onPostExecute(Void aVoid) {

    }
}
