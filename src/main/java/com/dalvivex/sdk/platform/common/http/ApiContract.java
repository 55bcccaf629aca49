/*
 * Declares the network operations for each login, account, device and payment feature, each as an
 * interface extending BaseMvpModel whose methods return an rx Observable of a response entity.
 * Most methods take separate fields; only AccountBinding.bind and the two guestLogin methods take
 * a prebuilt RequestBody. The ApiServer endpoints in this package instead take a language header
 * plus a RequestBody and wrap their results in BaseResponse, while the return types declared here
 * name the bare entity.
 */
package com.dalvivex.sdk.platform.common.http;

import com.torvinor.lib.third.okhttp3.RequestBody;
import com.torvinor.lib.third.rx.Observable;
import com.dalvivex.sdk.platform.common.mvp.BaseMvpModel;
import com.dalvivex.sdk.platform.entity.BindRealNameEntity;
import com.dalvivex.sdk.platform.entity.CreateMMTEntity;
import com.dalvivex.sdk.platform.entity.CreateOrderEntity;
import com.dalvivex.sdk.platform.entity.GrantEntity;
import com.dalvivex.sdk.platform.entity.GuestLoginEntity;
import com.dalvivex.sdk.platform.entity.LoginOrRegistCaptchaResp;
import com.dalvivex.sdk.platform.entity.PayVerifyEntity;
import com.dalvivex.sdk.platform.entity.PhoneLoginEntity;
import com.dalvivex.sdk.platform.entity.PreGrantTicketEntity;
import com.dalvivex.sdk.platform.entity.RiskyCheckEntity;
import com.dalvivex.sdk.platform.entity.ThirdPartyLoginEntity;
import com.dalvivex.sdk.platform.entity.TicketEntity;

/**
 * Serves only as a namespace for the nested interfaces and has no fields or methods of its own.
 */
public class ApiContract{

    public interface DeviceRemind extends BaseMvpModel {
        /**
         * latestId is a long, while every other argument here is a String.
         */
        Observable<Object> ackNewerDevices(long latestId, String gameToken, String accountId);
    }

    public interface DeviceGrant extends BaseMvpModel{
        Observable<GrantEntity> grant(String code, String ticket);
        /**
         * The trailing requestId, challenge, seccode and validate Strings also appear in
         * sendMobileCaptcha, emailCaptcha and AccountLogin.login. Exactly these four operations
         * correspond to the ApiServer endpoints that take an extra x-rpc-risky header. All of them
         * are Strings, so their order must be kept by hand.
         */
        Observable<PreGrantTicketEntity> preGrant(String actionTicket, String way, String requestId, String challenge, String seccode, String validate);
    }


    public interface ReactivateAccount extends BaseMvpModel{
        Observable<PhoneLoginEntity> reactivateAccount(String ticket);
    }

    public interface ThirdPartyLogin extends BaseMvpModel{
        Observable<ThirdPartyLoginEntity> thirdPartyLogin(String platform, String accessToken);
    }

    public interface Pay extends BaseMvpModel{
        /**
         * Takes ten parameters, all Strings except env, which is an int, so a swap between two
         * String positions still compiles.
         */
        Observable<CreateOrderEntity> createOrder(String amount, String productId, String productSetCode, String coupon, String language, int env, String role, String server, String uid, String cycleType);
        /**
         * channels and subChannels are arrays, unlike every other argument in this file.
         */
        Observable<PayVerifyEntity> payVerify(String[] channels, String[] subChannels, String uid, String orderId);
    }

    public interface EmailRegister extends BaseMvpModel{
        Observable<PhoneLoginEntity> register(String email, String code, String password, String language, String clientType, String deviceId);
    }

    public interface CreateTicket extends BaseMvpModel{
        Observable<TicketEntity> createTicket(String accountId, String gameToken, String actionType);
    }

    public interface CreateMMT extends BaseMvpModel{
        Observable<CreateMMTEntity> createMMT(String language);
    }

    public interface RiskyCheck extends BaseMvpModel {
        Observable<RiskyCheckEntity> check( String actionType, String apiName, String email, String mobile, String username);
    }

    public interface VerifyPhone extends BaseMvpModel{
        Observable<Object> verifyMobileCaptcha( String actionTicket, String actionType, String captcha);
        Observable<Object> sendMobileCaptcha(String actionTicket, String actionType, String mobile, String safeMobile, String requestId, String challenge, String seccode, String validate);
    }

    public interface BindEmail extends BaseMvpModel{
        Observable<Object> bindEmail(String ticket, String captcha, String email);
        Observable<Object> emailCaptcha(String email, String requestId, String challenge, String seccode, String validate);
    }

    public interface AutoLogin extends BaseMvpModel{
        Observable<PhoneLoginEntity> verifyToken(String uid, String token);
    }

    public interface RealName extends BaseMvpModel{
        /**
         * This createTicket is separate from CreateTicket.createTicket, which takes accountId,
         * gameToken and actionType. Both yield a TicketEntity.
         */
        Observable<BindRealNameEntity> bindIdentityCard(String idCard, String realName, String token);

        /**
         * The argument order is language, then token. Both are Strings, so a swap is not caught
         * by the compiler.
         */
        Observable<TicketEntity> createTicket(String language, String token);
    }

    public interface AccountLogin extends BaseMvpModel{
        Observable<PhoneLoginEntity> login(String username, String password, String requestId, String challenge, String seccode, String validate);
    }

    public interface BasePhoneLogin extends BaseMvpModel{
        Observable<PhoneLoginEntity> phoneLogin(String ticket, String mobileCaptcha, String region);

        Observable<LoginOrRegistCaptchaResp> sendCaptcha(String mobile);
    }

    public interface AccountBinding extends BaseMvpModel{
        Observable<Object> bind(RequestBody accountBind);
    }

    public interface GuestLogin extends BaseMvpModel{
        Observable<GuestLoginEntity> guestLogin(RequestBody params);
    }

    /**
     * Repeats GuestLogin's guestLogin signature without extending GuestLogin, so a PhoneLogin
     * model cannot be passed where a GuestLogin is expected.
     */
    public interface PhoneLogin extends BasePhoneLogin {
        Observable<GuestLoginEntity> guestLogin(RequestBody params);
    }

}
