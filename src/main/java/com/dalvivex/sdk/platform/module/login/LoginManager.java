/*
 * Coordinates the SDK's login flow from one process-wide instance. login chooses between silent
 * verification, a chooser and the account screen, using the first stored account and the
 * login_status_os preference. Each screen opens as SdkActivity with a model extra naming the
 * screen class. Screens and presenters report back through loginResult, afterLogin, loginFailed
 * and loginCancel, which forward to the LoginCallback the game last supplied. afterLogin is the
 * shared step after verification: it matches the account with its stored record, branches to
 * reactivation, device grant, real-name, device reminder or email binding, and reports success
 * only when none of these applies.
 */
package com.dalvivex.sdk.platform.module.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.landaRen.support.http.OkhttpHelper;
import com.landaRen.support.http.SimpleCallback;
import com.landaRen.support.utils.GsonUtils;
import com.landaRen.support.utils.LogUtils;
import com.landaRen.support.utils.PreferenceTools;
import com.landaRen.support.utils.RSAUtils;
import com.dalvivex.sdk.platform.SdkActivity;
import com.dalvivex.sdk.platform.callback.LoginCallback;
import com.dalvivex.sdk.platform.common.db.dao.AccountDao;
import com.dalvivex.sdk.platform.common.db.daoImpl.AccountDaoImpl;
import com.dalvivex.sdk.platform.common.utils.OSTools;
import com.dalvivex.sdk.platform.config.SdkConfig;
import com.dalvivex.sdk.platform.constants.MDKOverSeaDomain;
import com.dalvivex.sdk.platform.entity.Account;
import com.dalvivex.sdk.platform.entity.LoginEntity;
import com.dalvivex.sdk.platform.entity.PhoneLoginEntity;
import com.dalvivex.sdk.platform.module.bind.BindManager;
import com.dalvivex.sdk.platform.module.init.InitManager;
import com.dalvivex.sdk.platform.module.other.DeviceSafeManager;
import com.dalvivex.sdk.platform.module.other.LoginSuccessTipsManager;
import com.dalvivex.sdk.platform.module.realname.RealNameManager;
import com.dalvivex.sdk.platform.module.web.WebManager;

import java.util.HashMap;
import java.util.Map;

public class LoginManager {
    private AccountDao accountDao = new AccountDaoImpl();
    /**
     * The game's callback; entries that take a non-null callback replace it, and a null argument
     * keeps the previous one.
     */
    private LoginCallback mCallback;
    /**
     * Set to true by login() and reset by loginResult().
     */
    public boolean logining;

    private LoginManager() {
    }

    /**
     * Holder idiom: the JVM creates INSTANCE when getInstance first loads Inner, which gives lazy,
     * thread-safe construction without locking.
     */
    private static class Inner {
        private static final LoginManager INSTANCE = new LoginManager();
    }

    public static LoginManager getInstance() {
        return Inner.INSTANCE;
    }

    /**
     * Fails through onFailed when init has not run or no activity is available; a null callback is
     * only logged because there is nobody to notify.
     */
    public void login(LoginCallback callback) {
        if(callback == null) {
            LogUtils.w("Game calls login but the callback is null.Game should check please!");
            return;
        }
        if (!InitManager.getInstance().isInit()) {
            callback.onFailed(OSTools.getString("init_first"));
            return;
        }
        if (OSTools.isActivityEmpty()) {
            callback.onFailed("please init first");
            return;
        }
        mCallback = callback;
        AccountDao dao = new AccountDaoImpl();
        Account firstAccount = dao.getFirstAccount();
        logining = true;
        // afterLogin writes false after a completed login and the auto-login presenter writes true
        // after a failure, so this flag decides whether the stored account is tried silently.
        boolean loginStatusOs = PreferenceTools.getBoolean(SdkConfig.getInstance().getActivity(), "login_status_os");
        if (firstAccount != null) {
            // Example: a stored account with the flag false goes to the auto-login notice; with
            // the flag true and a zero count for the account and guest types, control falls
            // through to account login.
            if (!loginStatusOs) {
                autoLogin();
                return;
            } else {
                if (dao.countByTypes(Account.TYPE_ACCOUNT, Account.TYPE_GUEST) > 0) {
                    selectUi();
                    return;
                }
            }
        }
        // Reached when nothing is stored, or when the flag is true and the count check finds none.
        accountLogin(null);
    }

    public void selectUi() {
        // Every screen is hosted by SdkActivity and picked by the model extra; CLEAR_TOP closes
        // activities above an existing SdkActivity in the task.
        Intent intent = new Intent(SdkConfig.getInstance().getActivity(), SdkActivity.class);
        intent.putExtra("model", "com.dalvivex.sdk.platform.module.login.SelectUiActivity");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        SdkConfig.getInstance().getActivity().startActivity(intent);
    }

    /**
     * Each screen opener below replaces mCallback only when given a non-null callback; selectUi
     * and autoLogin keep the current one.
     */
    public void chooseLogin(LoginCallback callback) {
        if (callback != null) {
            mCallback = callback;
        }
        Intent intent = new Intent(SdkConfig.getInstance().getActivity(), SdkActivity.class);
        intent.putExtra("model", "com.dalvivex.sdk.platform.module.login.ChooseLoginActivity");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        SdkConfig.getInstance().getActivity().startActivity(intent);
    }

    public void phoneLogin(LoginCallback callback) {
        if (callback != null) {
            mCallback = callback;
        }
        Intent intent = new Intent(SdkConfig.getInstance().getActivity(), SdkActivity.class);
        intent.putExtra("model", "com.dalvivex.sdk.platform.module.login.PhoneLoginActivity");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        SdkConfig.getInstance().getActivity().startActivity(intent);
    }

    public void accountLogin(LoginCallback callback) {
        if (callback != null) {
            mCallback = callback;
        }
        Intent intent = new Intent(SdkConfig.getInstance().getActivity(), SdkActivity.class);
        intent.putExtra("model", "com.dalvivex.sdk.platform.module.login.AccountLoginActivity");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        SdkConfig.getInstance().getActivity().startActivity(intent);
    }

    /**
     * Same as accountLogin above plus an activity_bundle extra; the token-failure path uses it to
     * pass previous_login_type and username.
     */
    public void accountLogin(LoginCallback callback, Bundle bundle) {
        if (callback != null) {
            mCallback = callback;
        }
        Intent intent = new Intent(SdkConfig.getInstance().getActivity(), SdkActivity.class);
        intent.putExtra("activity_bundle", bundle);
        intent.putExtra("model", "com.dalvivex.sdk.platform.module.login.AccountLoginActivity");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        SdkConfig.getInstance().getActivity().startActivity(intent);
    }

    /**
     * Opens the notice screen whose presenter verifies the first stored account.
     */
    public void autoLogin() {
        Intent intent = new Intent(SdkConfig.getInstance().getActivity(), SdkActivity.class);
        intent.putExtra("model", "com.dalvivex.sdk.platform.module.login.AutoLoginNoticeActivity");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        SdkConfig.getInstance().getActivity().startActivity(intent);
    }


    public void showBindAccountTips(Activity activity, boolean isShowBind) {
        showBindAccountTips(activity, isShowBind, "");
    }

    /**
     * Started from the caller's activity with NEW_TASK only, so no screens are cleared; the
     * two-argument form passes an empty notice.
     */
    public void showBindAccountTips(Activity activity, boolean isShowBind, String guestNotice) {
        Intent intent = new Intent(activity, SdkActivity.class);
        intent.putExtra("model", "com.dalvivex.sdk.platform.module.other.GuestBindTipsActivity");
        intent.putExtra("is_show_bind", isShowBind);
        intent.putExtra("guest_notice", guestNotice);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /**
     * Only an account-type current account leads to account login; no account, a phone account or
     * any other type opens phone login.
     */
    public void showLoginUI() {
        Account currentAccount = SdkConfig.getInstance().getCurrentAccount();
        if (currentAccount == null) {
            phoneLogin(null);
        } else {
            if (currentAccount.getType() == Account.TYPE_PHONE) {
                phoneLogin(null);
            } else if (currentAccount.getType() == Account.TYPE_ACCOUNT) {
                accountLogin(null);
            } else {
                phoneLogin(null);
            }
        }
    }

    public void showWeb(String url, String title) {
        WebManager.getInstance().load(url, "com.dalvivex.sdk.platform.module.login.AccountLoginActivity", null, title);
    }

    /**
     * Does not set mCallback, so a callback must already be registered for the result to reach the
     * game.
     */
    public void loginByAccount(final String username, String password) {
        Map<String, Object> params = new HashMap<>();
        params.put("account", username);
        String publicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDDvekdPMHN3AYhm/vktJT+YJr7cI5DcsNKqdsx5DZX0gDuWFuIjzdwButrIYPNmRJ1G8ybDIF7oDW2eEpm5sMbL9zs\n9ExXCdvqrn51qELbqj0XxtMTIpaCHFSI50PfPpTFV9Xt/hmyVwokoOXFlAEgCn+Q\nCgGs52bFoYMtyi+xEQIDAQAB\n";
        // The password is RSA-encrypted with the embedded public key before sending, and is_crypto
        // is sent as true alongside it.
        String encryptPwd = RSAUtils.encryptByPublicKey(password, publicKey);
        params.put("password", encryptPwd);
        params.put("is_crypto", true);
        OkhttpHelper.post(MDKOverSeaDomain.INSTANCE.getBaseSdkLogin() + "mdk/shield/api/login", params, new SimpleCallback<PhoneLoginEntity>() {
            @Override
            public void onUiSuccess(PhoneLoginEntity response) {
                LoginEntity loginEntity = response.getAccount();
                Account account = loginEntity.toAccount();
                account.setLoginAccount(username);
                account.setType(Account.TYPE_ACCOUNT);

                new AccountDaoImpl().saveOrUpdate(account);

                SdkConfig.getInstance().setCurrentAccount(account);

                boolean needRealName = RealNameManager.Companion.needRealName(account);
                // When real-name is needed the game hears nothing yet and RealNameManager takes
                // over.
                if (!needRealName) {
                    loginResult(loginEntity.getUid(), loginEntity.getToken(), false, loginEntity.getCountry());
                    LoginSuccessTipsManager.getInstance().showOld();
                } else {
                    RealNameManager.Companion.getInstance().open();
                }
            }

            @Override
            public void onUiFailure(int code, String msg) {
                // Server and network failures both go out through loginFailed.
                loginFailed(code, msg);
            }
        });
    }

    public LoginCallback getCallback() {
        return mCallback;
    }

    public void setCallback(LoginCallback callback) {
        mCallback = callback;
    }

    /**
     * Clears the logining flag and forwards success; with no callback registered the result is
     * dropped.
     */
    public void loginResult(String uid, String token, boolean isGuest, String country) {
        logining = false;
        if (mCallback != null) {
            mCallback.onSuccess(uid, token, isGuest, country);
        }
    }

    /**
     * needDeviceSafeCheck lets callers skip the device reminder, and auto-login passes true; a
     * null account returns with no screen change.
     */
    public void afterLogin(Activity activity, boolean isReactivateRequired, boolean isDeviceGrantRequired, boolean needDeviceSafeCheck, Account account) {
        if(account == null) {
            return;
        }
        // The account stays as the temp account until every blocking check passes; temp2Current
        // promotes it only on the normal path.
        SdkConfig.getInstance().setTempAccount(account);
        Account linkedAccount = accountDao.getFirstAccountByUid(account.getUid());
        // Gives the incoming account the stored row's id and local data before the later
        // saveOrUpdate.
        if (linkedAccount != null) {
            account.setId(linkedAccount.getId());
            account.setLocalData(linkedAccount);
        }

        // Reactivation and device grant both clear the current account and delete the stored rows
        // for this uid before opening their screen.
        if (isReactivateRequired) {
            SdkConfig.getInstance().clearCurrentAccount();
            accountDao.deleteByUid(account.getUid());

            gotoReactivateAccount();
            return;
        }

        if (isDeviceGrantRequired) {
            boolean hasBindMobile = !TextUtils.isEmpty(account.getMobile());
            boolean hasBindEmail = !TextUtils.isEmpty(account.getEmail());

            // Email wins when both are bound. Example: mobile only gives Way_BindMobile with
            // switchable false, both give Way_Email with switchable true, and neither gives an
            // empty way.
            String way = "";
            if (hasBindEmail) {
                way = "Way_Email";
            } else if (hasBindMobile) {
                way = "Way_BindMobile";
            }
            boolean switchable = hasBindMobile && hasBindEmail;

            SdkConfig.getInstance().clearCurrentAccount();
            accountDao.deleteByUid(account.getUid());

            gotoGrantDevice(way, switchable);
            return;
        }

        // Normal path: promote, save, and clear login_status_os so the next login() tries
        // auto-login.
        SdkConfig.getInstance().temp2Current();
        accountDao.saveOrUpdate(account);
        PreferenceTools.saveBoolean(SdkConfig.getInstance().getActivity(), "login_status_os", false);
        // Blocking steps are checked in the order real-name, device reminder, email binding; the
        // first that applies takes over and the game is not told yet.
        if (RealNameManager.Companion.needRealName(account)) {
            gotoRealName();
        } else {
            if (needDeviceSafeCheck && DeviceSafeManager.Companion.getInstance().needDeviceRemind()) {
                DeviceSafeManager.Companion.getInstance().deviceRemind(activity);
            } else {
                if (BindManager.Companion.getInstance().needBindEmail()) {
                    BindManager.Companion.getInstance().bindEmail();
                } else {
                    // isGuest comes from the account type; the caller's activity is finished only
                    // on this success branch.
                    loginResult(account.getUid(), account.getToken(), account.getType() == Account.TYPE_GUEST, account.getCountry());

                    activity.finish();

                    LoginSuccessTipsManager.getInstance().showOld();
                }
            }
        }
    }

    private void gotoGrantDevice(String way, boolean switchable) {
        Intent intent = new Intent(SdkConfig.getInstance().getActivity(), SdkActivity.class);
        intent.putExtra("model", "com.dalvivex.sdk.platform.module.other.DeviceGrantActivity");
        intent.putExtra("device_grant_way", way);
        intent.putExtra("device_grant_switchable", switchable);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        SdkConfig.getInstance().getActivity().startActivity(intent);

    }

    private void gotoReactivateAccount() {
        Intent intent = new Intent(SdkConfig.getInstance().getActivity(), SdkActivity.class);
        intent.putExtra("model", "com.dalvivex.sdk.platform.module.login.ReactivateAccountActivity");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        SdkConfig.getInstance().getActivity().startActivity(intent);
    }

    public void gotoRealName() {
        RealNameManager.Companion.getInstance().open();
    }

    public void loginCancel() {
        // Requires a registered callback: unlike loginResult and loginFailed, this does not
        // null-check mCallback.
        mCallback.onCancel();
    }

    /**
     * Sends failure as a JSON object with string values under ret and msg; for example code 1001
     * with msg Timeout gives ret "1001" and msg "Timeout". Nothing is sent without a callback.
     */
    public void loginFailed(int code, String msg) {
        if (mCallback != null) {
            Map<String, String> result = new HashMap<>();
            result.put("ret", "" + code);
            result.put("msg", msg);
            mCallback.onFailed(GsonUtils.toString(result));
        }
    }
}
