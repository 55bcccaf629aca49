/*
 * Retrofit service for the SDK's backend. Every method POSTs a RequestBody to a path resolved
 * against the Retrofit base URL, sends the caller's language in X-Rpc-Language, and returns an rx
 * Observable of BaseResponse wrapping the entity type. The same three fixed headers are declared
 * on every method, so a change to them must be made on each one. Only emailCaptcha, login,
 * preGrant and sendMobileCaptcha also take an x-rpc-risky header. Nothing is sent until the
 * returned Observable is subscribed.
 */
package com.dalvivex.sdk.platform.common.http;

import com.torvinor.lib.third.okhttp3.RequestBody;
import com.torvinor.lib.third.retrofit2.http.Body;
import com.torvinor.lib.third.retrofit2.http.Header;
import com.torvinor.lib.third.retrofit2.http.Headers;
import com.torvinor.lib.third.retrofit2.http.POST;
import com.torvinor.lib.third.rx.Observable;
import com.landaRen.support.http.BaseResponse;
import com.dalvivex.sdk.platform.entity.CreateMMTEntity;
import com.dalvivex.sdk.platform.entity.CreateOrderEntity;
import com.dalvivex.sdk.platform.entity.FirstPaymentEntity;
import com.dalvivex.sdk.platform.entity.GrantEntity;
import com.dalvivex.sdk.platform.entity.GuestLoginEntity;
import com.dalvivex.sdk.platform.entity.LoginOrRegistCaptchaResp;
import com.dalvivex.sdk.platform.entity.PayVerifyEntity;
import com.dalvivex.sdk.platform.entity.PhoneLoginEntity;
import com.dalvivex.sdk.platform.entity.PreGrantTicketEntity;
import com.dalvivex.sdk.platform.entity.RiskyCheckEntity;
import com.dalvivex.sdk.platform.entity.ThirdPartyLoginEntity;
import com.dalvivex.sdk.platform.entity.TicketEntity;

public interface ApiServer {

    @Headers({
        "Content-Type: application/json",
        "Accept: application/json",
        "mdkOs: true"
    })
    @POST("account/device/api/ackNewerDevices")
    Observable<BaseResponse<Object>> ackNewerDevices(
        @Header("X-Rpc-Language") String language,
        @Body RequestBody params
    );

    /**
     * The Java name autoLogin differs from the verify path segment, so search by path when
     * matching server-side records to this method.
     */
    @Headers({
        "Content-Type: application/json",
        "Accept: application/json",
        "mdkOs: true"
    })
    @POST("mdk/shield/api/verify")
    Observable<BaseResponse<PhoneLoginEntity>> autoLogin(
        @Header("X-Rpc-Language") String language,
        @Body RequestBody params
    );

    /**
     * Unlike the other paths, this one starts with a slash, so Retrofit resolves it from the host
     * root and drops any path segment the base URL carries.
     */
    @Headers({
        "Content-Type: application/json",
        "Accept: application/json",
        "mdkOs: true"
    })
    @POST("/mdk/shield/api/bindEmail")
    Observable<BaseResponse<Object>> bindEmail(
        @Header("X-Rpc-Language") String language,
        @Body RequestBody params
    );

    @Headers({
        "Content-Type: application/json",
        "Accept: application/json",
        "mdkOs: true"
    })
    @POST("mdk/shield/api/bindThirdparty")
    Observable<BaseResponse<Object>> bindThirdParty(
        @Header("X-Rpc-Language") String language,
        @Body RequestBody params
    );

    /**
     * Returns a RiskyCheckEntity and, like most endpoints here, takes only the language header
     * besides the body.
     */
    @Headers({
        "Content-Type: application/json",
        "Accept: application/json",
        "mdkOs: true"
    })
    @POST("account/risky/api/check")
    Observable<BaseResponse<RiskyCheckEntity>> check(
        @Header("X-Rpc-Language") String language,
        @Body RequestBody params
    );

    @Headers({
        "Content-Type: application/json",
        "Accept: application/json",
        "mdkOs: true"
    })
    @POST("mdk/shield/api/createMmt")
    Observable<BaseResponse<CreateMMTEntity>> createMMT(
        @Header("X-Rpc-Language") String language,
        @Body RequestBody params
    );

    @Headers({
        "Content-Type: application/json",
        "Accept: application/json",
        "mdkOs: true"
    })
    @POST("mdk/luckycat/luckycat/createOrder")
    Observable<BaseResponse<CreateOrderEntity>> createOrder(
        @Header("X-Rpc-Language") String language,
        @Body RequestBody params
    );

    /**
     * Posts to actionTicket. ApiContract.CreateTicket and ApiContract.RealName each declare a
     * createTicket that returns a TicketEntity, with different arguments.
     */
    @Headers({
        "Content-Type: application/json",
        "Accept: application/json",
        "mdkOs: true"
    })
    @POST("mdk/shield/api/actionTicket")
    Observable<BaseResponse<TicketEntity>> createTicket(
        @Header("X-Rpc-Language") String language,
        @Body RequestBody params
    );

    @Headers({
        "Content-Type: application/json",
        "Accept: application/json",
        "mdkOs: true"
    })
    @POST("mdk/shield/api/emailCaptcha")
    Observable<BaseResponse<Object>> emailCaptcha(
        @Header("X-Rpc-Language") String language,
        @Header("x-rpc-risky") String riskyHeader,
        @Body RequestBody params
    );

    /**
     * Returns FirstPaymentEntity under the same luckycat path prefix as createOrder and payVerify.
     */
    @Headers({
        "Content-Type: application/json",
        "Accept: application/json",
        "mdkOs: true"
    })
    @POST("mdk/luckycat/luckycat/firstPayment")
    Observable<BaseResponse<FirstPaymentEntity>> firstPayment(
        @Header("X-Rpc-Language") String language,
        @Body RequestBody params
    );

    @Headers({
        "Content-Type: application/json",
        "Accept: application/json",
        "mdkOs: true"
    })
    @POST("account/device/api/grant")
    Observable<BaseResponse<GrantEntity>> grant(
        @Header("X-Rpc-Language") String language,
        @Body RequestBody params
    );

    /**
     * guestBind and guestLogin share the mdk/guest/guest prefix, which is separate from the shield
     * paths used for account login.
     */
    @Headers({
        "Content-Type: application/json",
        "Accept: application/json",
        "mdkOs: true"
    })
    @POST("mdk/guest/guest/bind")
    Observable<BaseResponse<Object>> guestBind(
        @Header("X-Rpc-Language") String language,
        @Body RequestBody params
    );

    @Headers({
        "Content-Type: application/json",
        "Accept: application/json",
        "mdkOs: true"
    })
    @POST("mdk/guest/guest/login")
    Observable<BaseResponse<GuestLoginEntity>> guestLogin(
        @Header("X-Rpc-Language") String language,
        @Body RequestBody params
    );

    /**
     * The parameter order is language, then riskyHeader, then body. Both headers are Strings, so
     * swapping them compiles but sends each value under the wrong header name.
     */
    @Headers({
        "Content-Type: application/json",
        "Accept: application/json",
        "mdkOs: true"
    })
    @POST("mdk/shield/api/login")
    Observable<BaseResponse<PhoneLoginEntity>> login(
        @Header("X-Rpc-Language") String language,
        @Header("x-rpc-risky") String riskyHeader,
        @Body RequestBody params
    );

    /**
     * Returns the same entity type as ApiContract.Pay.payVerify, here wrapped in BaseResponse.
     */
    @Headers({
        "Content-Type: application/json",
        "Accept: application/json",
        "mdkOs: true"
    })
    @POST("mdk/luckycat/luckycat/verify")
    Observable<BaseResponse<PayVerifyEntity>> payVerify(
        @Header("X-Rpc-Language") String language,
        @Body RequestBody params
    );

    @Headers({
        "Content-Type: application/json",
        "Accept: application/json",
        "mdkOs: true"
    })
    @POST("mdk/shield/api/loginMobile")
    Observable<BaseResponse<PhoneLoginEntity>> phoneLogin(
        @Header("X-Rpc-Language") String language,
        @Body RequestBody params
    );

    /**
     * Posts to preGrantByTicket and takes the x-rpc-risky header, as login does.
     */
    @Headers({
        "Content-Type: application/json",
        "Accept: application/json",
        "mdkOs: true"
    })
    @POST("account/device/api/preGrantByTicket")
    Observable<BaseResponse<PreGrantTicketEntity>> preGrant(
        @Header("X-Rpc-Language") String language,
        @Header("x-rpc-risky") String riskyHeader,
        @Body RequestBody params
    );

    @Headers({
        "Content-Type: application/json",
        "Accept: application/json",
        "mdkOs: true"
    })
    @POST("mdk/shield/api/reactivateAccount")
    Observable<BaseResponse<PhoneLoginEntity>> reactivateAccount(
        @Header("X-Rpc-Language") String language,
        @Body RequestBody params
    );

    /**
     * Posts to loginCaptcha. Unlike the other captcha senders here, it takes no x-rpc-risky header
     * and returns a LoginOrRegistCaptchaResp rather than Object.
     */
    @Headers({
        "Content-Type: application/json",
        "Accept: application/json",
        "mdkOs: true"
    })
    @POST("mdk/shield/api/loginCaptcha")
    Observable<BaseResponse<LoginOrRegistCaptchaResp>> sendCaptcha(
        @Header("X-Rpc-Language") String language,
        @Body RequestBody params
    );

    @Headers({
        "Content-Type: application/json",
        "Accept: application/json",
        "mdkOs: true"
    })
    @POST("mdk/shield/api/mobileCaptcha")
    Observable<BaseResponse<Object>> sendMobileCaptcha(
        @Header("X-Rpc-Language") String language,
        @Header("x-rpc-risky") String riskyHeader,
        @Body RequestBody params
    );

    @Headers({
        "Content-Type: application/json",
        "Accept: application/json",
        "mdkOs: true"
    })
    @POST("mdk/shield/api/loginByThirdparty")
    Observable<BaseResponse<ThirdPartyLoginEntity>> thirdPartyLogin(
        @Header("X-Rpc-Language") String language,
        @Body RequestBody params
    );

    /**
     * Verifying a mobile captcha carries no x-rpc-risky header, while sending one through
     * sendMobileCaptcha does.
     */
    @Headers({
        "Content-Type: application/json",
        "Accept: application/json",
        "mdkOs: true"
    })
    @POST("mdk/shield/api/verifyMobileCaptcha")
    Observable<BaseResponse<Object>> verifyMobileCaptcha(
        @Header("X-Rpc-Language") String language,
        @Body RequestBody params
    );

}
