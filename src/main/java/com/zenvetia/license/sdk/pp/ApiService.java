/*
 * Declares the Retrofit endpoints of the license server: account creation, subscription query,
 * subscription registration and card-count increment. Each is a POST with a JSON body and a JSON
 * Accept header. Each endpoint has an _SF form, which sends two header values, and an _OL form,
 * which sends a single OUTLOOK-TOKEN header. Each call returns an RxJava Single, which sends the
 * request only when it is subscribed to.
 */
package com.zenvetia.license.sdk.pp;

import io.reactivex.Single;

import retrofit2.http.Body;
import retrofit2.http.HTTP;
import retrofit2.http.Header;
import retrofit2.http.Headers;

/**
 * In every _SF method the header is chosen by position: the first String fills WCSF-ID and the
 * second fills WCSF-TOKEN. CreateAccountTask and PlusNumberTask pass the id first and the token
 * second.
 */
public interface ApiService {

    //建立帳戶
    @Headers({"Accept: application/json;charset=UTF-8"})
    @HTTP(method = "POST", path = "api/account/create", hasBody = true)
    Single<CreateAccountResponse> CreateAccount_SF(@Header("WCSF-ID") String token, @Header("WCSF-TOKEN") String wcsfId, @Body LoginAccount aLoginAccount);

    /**
     * Uses the same path as CreateAccount_SF. Callers pass their token string as the only header
     * value.
     */
    @Headers({"Accept: application/json;charset=UTF-8"})
    @HTTP(method = "POST", path = "api/account/create", hasBody = true)
    Single<CreateAccountResponse> CreateAccount_OL(@Header("OUTLOOK-TOKEN") String outlookId, @Body LoginAccount aLoginAccount);

    //取得資訊
    @Headers({"Accept: application/json;charset=UTF-8"})
    @HTTP(method = "POST", path = "api/account/get_subscription_google", hasBody = true)
    Single<QueryInfoResponse> QuerySubscriptionInfo_SF(@Header("WCSF-ID") String token, @Header("WCSF-TOKEN") String wcsfId, @Body SubscriptionInfoQuery aSubscriptionInfoQuery);

    /**
     * The reply of the subscription query, in either form, is parsed into QueryInfoResponse, whose
     * data is an InfoDetail.
     */
    @Headers({"Accept: application/json;charset=UTF-8"})
    @HTTP(method = "POST", path = "api/account/get_subscription_google", hasBody = true)
    Single<QueryInfoResponse> QuerySubscriptionInfo_OL(@Header("OUTLOOK-TOKEN") String outlookId, @Body SubscriptionInfoQuery aSubscriptionInfoQuery);

    //建立帳戶/更新 購買線上訂閱帳戶資訊
    @Headers({"Accept: application/json;charset=UTF-8"})
    @HTTP(method = "POST", path = "api/account/subscribe_google", hasBody = true)
    Single<CreateInfoResponse> CreateSubscriptionInfo_SF(@Header("WCSF-ID") String token, @Header("WCSF-TOKEN") String wcsfId, @Body SubscriptionInfo aSubscriptionInfo);

    /**
     * Both forms of subscription registration send a SubscriptionInfo body and read a
     * CreateInfoResponse.
     */
    @Headers({"Accept: application/json;charset=UTF-8"})
    @HTTP(method = "POST", path = "api/account/subscribe_google", hasBody = true)
    Single<CreateInfoResponse> CreateSubscriptionInfo_OL(@Header("OUTLOOK-TOKEN") String outlookId, @Body SubscriptionInfo aSubscriptionInfo);

    //更新 離線使用評估名片數量
    @Headers({"Accept: application/json;charset=UTF-8"})
    @HTTP(method = "POST", path = "api/account/plus_card_number", hasBody = true)
    Single<PlusCardNumberResponse> PlusCardNumber_SF(@Header("WCSF-ID") String token, @Header("WCSF-TOKEN") String wcsfId, @Body UpdateCardNumber aUpdateCardNumber);

    /**
     * The card-count body is an UpdateCardNumber holding an account and a count. The reply carries
     * the updated limit and count in a CardNumberInfo.
     */
    @Headers({"Accept: application/json;charset=UTF-8"})
    @HTTP(method = "POST", path = "api/account/plus_card_number", hasBody = true)
    Single<PlusCardNumberResponse> PlusCardNumber_OL(@Header("OUTLOOK-TOKEN") String outlookId, @Body UpdateCardNumber aUpdateCardNumber);
}
