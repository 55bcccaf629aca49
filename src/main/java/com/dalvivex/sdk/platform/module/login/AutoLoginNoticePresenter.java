/*
 * Drives the auto-login notice screen. startVerify takes the first stored account, or opens the
 * account login screen when none exists. On the next handler turn it either hands third-party
 * accounts to the inherited loginWithCache or checks the saved credentials with the server. Guest
 * accounts are logged in again with a signed device request and reported straight to the game
 * callback; other accounts have their token checked through AutoLoginNoticeModel and then go on to
 * LoginManager.afterLogin. On failure the login_status_os preference is set to true, so the next
 * LoginManager.login skips auto-login, and a manual login screen is opened.
 */
package com.dalvivex.sdk.platform.module.login;

import android.os.Bundle;
import android.os.Handler;

import com.torvinor.lib.third.okhttp3.RequestBody;
import com.torvinor.lib.third.rx.Subscription;
import com.torvinor.support.base.BaseInfo;
import com.landaRen.support.http.APIException;
import com.landaRen.support.http.SimpleSubscriber;
import com.landaRen.support.utils.PreferenceTools;
import com.dalvivex.sdk.platform.common.db.dao.AccountDao;
import com.dalvivex.sdk.platform.common.db.daoImpl.AccountDaoImpl;
import com.dalvivex.sdk.platform.common.utils.HttpCompleteUtils;
import com.dalvivex.sdk.platform.common.utils.OSTools;
import com.dalvivex.sdk.platform.config.SdkConfig;
import com.dalvivex.sdk.platform.entity.Account;
import com.dalvivex.sdk.platform.entity.GuestLoginEntity;
import com.dalvivex.sdk.platform.entity.PhoneLoginEntity;
import com.dalvivex.sdk.platform.module.other.LoginSuccessTipsManager;

import java.util.HashMap;
import java.util.Map;

public class AutoLoginNoticePresenter extends
    FlexibleLoginPresenter<AutoLoginNoticePresenter, AutoLoginNoticeActivity, AutoLoginNoticeModel> {

    /**
     * Used by check() to find the account and by the token-failure path to delete the record that
     * failed.
     */
    private final AccountDao accountDao = new AccountDaoImpl();
    /**
     * Created anew on each startVerify call on the calling thread's looper; it serves only to
     * defer the login work.
     */
    private Handler mTimeHandler;

    public AutoLoginNoticePresenter(AutoLoginNoticeActivity activity) {
        super(activity, new AutoLoginNoticeModel());
    }

    /**
     * Returns without posting anything when check() has already redirected to account login.
     */
    public void startVerify() {
        Account currentAccount = check();
        if (currentAccount == null) {
            return;
        }
        mTimeHandler = new Handler();
        final int type = currentAccount.getType();
        if (currentAccount.isThirdPartyAccount()) {
            // A zero delay still queues the work behind the current message, so startVerify
            // returns before any request or screen change begins.
            mTimeHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    thirdPartyLogin(type);
                }
            }, 0);
        } else {
            mTimeHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startVerify(currentAccount);
                }
            }, 0);
        }
    }

    /**
     * Returns the first stored account, or opens account login and returns null when nothing is
     * stored, so the caller needs only a null check.
     */
    private Account check() {
        Account firstAccount = accountDao.getFirstAccount();
        if (firstAccount == null) {
            LoginManager.getInstance().accountLogin(null);
            return null;
        }
        return firstAccount;
    }

    private void thirdPartyLogin(int type) {
        loginWithCache(type);
    }

    /**
     * The type is captured up front so the callbacks can restore it on the verified account and
     * choose the fallback screen.
     */
    private void startVerify(final Account account) {
        final int type = account.getType();
        if (account.getType() == Account.TYPE_GUEST) {
            // Guest login identifies the player by device id; g_version is passed to completeSign
            // separately from the parameter map.
            Map<String, Object> params = new HashMap<>();
            params.put("client", "Android");
            params.put("device", SdkConfig.getInstance().getGameConfig().getDeviceId());

            Map<String, Object> unsignedExtras = new HashMap<>();
            unsignedExtras.put("g_version", BaseInfo.Companion.getInstance().getGameVersion());

            RequestBody requestBody = HttpCompleteUtils.Companion.completeSign(params, unsignedExtras);

            Subscription subscription = mModel.guestLogin(requestBody).subscribe(new SimpleSubscriber<GuestLoginEntity>(mActivity.getSdkActivity().getApplicationContext()) {
                @Override
                public void call(GuestLoginEntity response) {
                    mActivity.getSdkActivity().finish();
                    Account guest = response.obtainGuest();
                    AccountDao dao = new AccountDaoImpl();
                    SdkConfig.getInstance().setCurrentAccount(dao.saveGuestAccount(guest));
                    LoginManager.getInstance().loginResult(guest.getUid(), guest.getToken(), true,  guest.getCountry());
                    LoginSuccessTipsManager.getInstance().showOld();
                }

                @Override
                public void handleOnError(Throwable throwable) {
                    // Marks auto-login as failed so the next login() shows the chooser instead of
                    // retrying, then opens the chooser now.
                    PreferenceTools.saveBoolean(mActivity.getSdkActivity(), "login_status_os", true);
                    LoginManager.getInstance().selectUi();
                }
            });

            // Registers the request with the presenter's inherited compositeSubscription.
            compositeSubscription.add(subscription);
        } else {
            Subscription subscription = mModel.verifyToken(account.getUid(), account.getToken()).subscribe(new SimpleSubscriber<PhoneLoginEntity>(mActivity.getSdkActivity()) {

                @Override
                public void call(PhoneLoginEntity response) {
                    Account verifiedAccount = response.getAccount().toAccount();
                    verifiedAccount.setType(type);
                    verifiedAccount.setLoginAccount(account.getLoginAccount());
                    LoginManager.getInstance().afterLogin(mActivity.getSdkActivity(), response.isReactivateRequired(), response.isDeviceGrantRequired(), true, verifiedAccount);
                }

                @Override
                public String getAPIExceptionShow() {
                    return OSTools.getString("token_invalid");
                }

                @Override
                public void handleOnError(Throwable e) {
                    // Same failure flag as the guest branch, written through the SDK's current
                    // activity.
                    PreferenceTools.saveBoolean(SdkConfig.getInstance().getActivity(), "login_status_os", true);
                    // Phone accounts fall back to phone login whatever the error; every other type
                    // goes to account login.
                    if (type == Account.TYPE_PHONE) {
                        LoginManager.getInstance().phoneLogin(null);
                    } else {
                        if (e instanceof APIException) {
                            // An invalid token deletes the stored record and opens account login
                            // with previous_login_type and username in the activity_bundle extra.
                            if (((APIException) e).isTokenInvalid()) {
                                accountDao.deleteById(account.getId());
                                Bundle bundle = new Bundle();
                                bundle.putInt("previous_login_type", account.getType());
                                bundle.putString("username", account.getLoginAccount());
                                LoginManager.getInstance().accountLogin(null, bundle);
                                return;
                            }
                        }
                        // Any other API error, or a non-API exception, keeps the stored record and
                        // opens a plain account login.
                        LoginManager.getInstance().accountLogin(null);
                    }
                }
            });
            compositeSubscription.add(subscription);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mTimeHandler = null;
    }
}
