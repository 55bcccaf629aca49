/*
 * Drives the phone sign-in screen: it checks the number and code the user typed, asks the model
 * for a captcha or a login, and turns the replies into a current, stored account. getCaptcha must
 * succeed before login will send anything, because the server's action string from the captcha
 * reply is kept in actionType and passed on with the login. guestLogin is a separate path that
 * needs no input: it signs a small parameter map and stores the guest account it gets back. Each
 * request's subscription is added to compositeSubscription, and results come back to the activity
 * through its callbacks.
 */
package com.dalvivex.sdk.platform.module.login;

import android.text.TextUtils;

import com.torvinor.lib.third.okhttp3.RequestBody;
import com.torvinor.lib.third.rx.Subscription;
import com.landaRen.support.http.APIException;
import com.landaRen.support.utils.DeviceUtils;
import com.landaRen.support.utils.ToastUtils;
import com.landaRen.support.utils.Tools;
import com.dalvivex.sdk.platform.common.db.dao.AccountDao;
import com.dalvivex.sdk.platform.common.db.daoImpl.AccountDaoImpl;
import com.dalvivex.sdk.platform.common.http.OverSeaProgressSubscriber;
import com.dalvivex.sdk.platform.common.mvp.BaseMvpPresenter;
import com.dalvivex.sdk.platform.common.utils.HttpCompleteUtils;
import com.dalvivex.sdk.platform.common.utils.OSTools;
import com.dalvivex.sdk.platform.config.SdkConfig;
import com.dalvivex.sdk.platform.entity.Account;
import com.dalvivex.sdk.platform.entity.GuestLoginEntity;
import com.dalvivex.sdk.platform.entity.LoginOrRegistCaptchaResp;
import com.dalvivex.sdk.platform.entity.PhoneLoginEntity;
import com.dalvivex.sdk.platform.module.other.LoginSuccessTipsManager;
import com.dalvivex.sdk.platform.module.realname.RealNameManager;

import java.util.HashMap;
import java.util.Map;

public class PhoneLoginPresenter extends BaseMvpPresenter<PhoneLoginActivity, PhoneLoginModel> {

    /**
     * Action string from the last successful captcha reply. It stays empty until then and is
     * cleared again when a captcha request fails, so login refuses to run without it. It is not
     * cleared after a login.
     */
    private String actionType = "";

    /**
     * Local store where every account that signs in, by phone or as a guest, is saved or updated.
     */
    private AccountDao accountDao = new AccountDaoImpl();

    public PhoneLoginPresenter(PhoneLoginActivity activity) {
        super(activity, new PhoneLoginModel());
    }

    /**
     * Shows a toast and sends nothing when the number is empty or fails Tools.isPhone. The same
     * two checks run first in login.
     */
    public void getCaptcha(String mobile) {
        if (TextUtils.isEmpty(mobile)) {
            ToastUtils.show(mActivity.getSdkActivity(), OSTools.getString("phone_empty"));
            return;
        }
        if (!Tools.isPhone(mobile)) {
            ToastUtils.show(mActivity.getSdkActivity(), OSTools.getString("invaild_phone"));
            return;
        }

        Subscription subscription = mModel.sendCaptcha(mobile).subscribe(new OverSeaProgressSubscriber<LoginOrRegistCaptchaResp>(mActivity.getSdkActivity()) {

            @Override
            public void call(LoginOrRegistCaptchaResp loginOrRegistCaptchaResp) {
                ToastUtils.show(mActivity.getSdkActivity(), OSTools.getString("captcha_success"));
                // Keeps the server's action so the next login call can send it. A new captcha
                // request replaces the old value.
                actionType = loginOrRegistCaptchaResp.getAction();
                mActivity.getCaptchaSuccess();
            }

            @Override
            public void handleOnError(Throwable throwable) {
                super.onError(throwable);
                // Clearing the action makes a later login stop at the "no_captcha" toast instead
                // of reusing an action from an earlier request.
                actionType = "";
            }
        });

        compositeSubscription.add(subscription);
    }

    /**
     * Checks run in a fixed order and the first failure shows its toast and returns: empty number,
     * bad number, empty code, wrong code length, no captcha action yet.
     */
    public void login(String mobile, String captcha) {
        if (TextUtils.isEmpty(mobile)) {
            ToastUtils.show(mActivity.getSdkActivity(), OSTools.getString("phone_empty"));
            return;
        }
        if (!Tools.isPhone(mobile)) {
            ToastUtils.show(mActivity.getSdkActivity(), OSTools.getString("invaild_phone"));
            return;
        }

        if (TextUtils.isEmpty(captcha)) {
            ToastUtils.show(mActivity.getSdkActivity(), OSTools.getString("captcha_empty"));
            return;
        }

        // The code must be exactly six characters, so "12345" or "1234567" is rejected here before
        // any request is made.
        if (captcha.length() != 6) {
            ToastUtils.show(mActivity.getSdkActivity(), OSTools.getString("invaild_captcha"));
            return;
        }

        if(TextUtils.isEmpty(actionType)){
            ToastUtils.show(mActivity.getSdkActivity(), OSTools.getString("no_captcha"));
            return;
        }

        Subscription subscription = mModel.phoneLogin(mobile,captcha,actionType).subscribe(new OverSeaProgressSubscriber<PhoneLoginEntity>(mActivity.getSdkActivity()) {
            @Override
            public void call(PhoneLoginEntity phoneLoginEntity) {
                // The reply's account is converted, then given the typed number as its login name
                // and type 1, made current, and persisted, in that order.
                Account account = phoneLoginEntity.getAccount().toAccount();
                account.setLoginAccount(mobile);
                account.setType(1);
                SdkConfig.getInstance().setCurrentAccount(account);
                accountDao.saveOrUpdate(account);
                // The screen closes in both cases. The game only gets the login result and the
                // success tips when no real-name step is needed for this account.
                mActivity.getSdkActivity().finish();
                if(!RealNameManager.Companion.needRealName(account)){
                    //如果不需要实名，那么进入游戏提示登录成功
                    LoginManager.getInstance().loginResult(phoneLoginEntity.getAccount().getUid(), phoneLoginEntity.getAccount().getToken(),
                            false,phoneLoginEntity.getAccount().getCountry());
                    LoginSuccessTipsManager.getInstance().showOld();
                }
            }
        });
        compositeSubscription.add(subscription);
    }

    public void guestLogin(){

        Map<String,Object> params = new HashMap<>();
        params.put("client","Android");
        params.put("device", DeviceUtils.getDeviceID(mActivity.getSdkActivity()));
        // The client tag and device ID are turned into a signed request body by completeSign.
        RequestBody body = HttpCompleteUtils.Companion.completeSign(params);
        Subscription subscription = mModel.guestLogin(body).subscribe(new OverSeaProgressSubscriber<GuestLoginEntity>(mActivity.getSdkActivity()){

            @Override
            public void call(GuestLoginEntity guestLoginEntity) {
                // Unlike the phone path, the guest account is stored as it comes, and the user is
                // then shown the prompt to bind an account.
                Account account = guestLoginEntity.obtainGuest();
                SdkConfig.getInstance().setCurrentAccount(account);
                accountDao.saveOrUpdate(account);
                LoginManager.getInstance().showBindAccountTips(mActivity.getSdkActivity(), true);
            }

            @Override
            public void handleOnError(Throwable e) {
                // Only an APIException flagged as guest-full is handled here: the progress
                // handling is interrupted, the dialog is dismissed, and the server's description
                // is passed to the activity.
                if (e instanceof APIException) {
                    APIException e1 = (APIException) e;
                    if (e1.isGuestFull()) {
                        interruptOnError(true);
                        dismissDialog();
                        //游客数量超过系统设置上限
                        mActivity.guestFull(e1.getDescrible());
                    }
                }
            }
        });
        compositeSubscription.add(subscription);
    }
}
