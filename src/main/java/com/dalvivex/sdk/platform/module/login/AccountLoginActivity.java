/*
 * Username and password login screen. The constructor picks the layout variant by whether stored
 * account or guest records exist, and pre-fills the username. enterGame stores the credentials and
 * asks the presenter to run the risk check. When the presenter calls startMMT with captcha data,
 * GeeManager runs its flow and reports back through onSuccess, which passes the captcha fields and
 * the stored credentials to presenter.login. The screen subscribes to GeeManager in the
 * constructor and unsubscribes in onDestroy.
 */
package com.dalvivex.sdk.platform.module.login;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import com.torvinor.framework.utils.ComboLog;
import com.dalvivex.sdk.platform.SdkActivity;
import com.dalvivex.sdk.platform.common.db.dao.AccountDao;
import com.dalvivex.sdk.platform.common.db.daoImpl.AccountDaoImpl;
import com.dalvivex.sdk.platform.common.utils.OSTools;
import com.dalvivex.sdk.platform.common.utils.ResUtils;
import com.dalvivex.sdk.platform.config.GeeManager;
import com.dalvivex.sdk.platform.config.GeeSubscriber;
import com.dalvivex.sdk.platform.config.SdkConfig;
import com.dalvivex.sdk.platform.constants.MDKOverSeaDomain;
import com.dalvivex.sdk.platform.entity.Account;
import com.dalvivex.sdk.platform.module.login.view.AccountLoginLayout;
import com.dalvivex.sdk.platform.module.login.view.MultipleLoginLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountLoginActivity extends FlexibleLoginActivity<AccountLoginActivity, AccountLoginPresenter> implements AccountLoginLayout.OnClickListener, GeeSubscriber {
    private final AccountDao accountDao = new AccountDaoImpl();
    private String userName;
    private String password;
    /**
     * Set by startMMT and read in onSuccess, so onSuccess depends on startMMT having run first.
     */
    private JSONObject geeJson;

    public AccountLoginActivity(SdkActivity sdkActivity, Intent intent) {
        super(sdkActivity, intent);
        AccountLoginLayout view;
        List<MultipleLoginLayout> layouts = getLoginSelectLayouts(0);
        // With no stored account or guest records, the layout is built with the extra false
        // argument.
        if (accountDao.countByTypes(Account.TYPE_ACCOUNT, Account.TYPE_GUEST) == 0) {
            view = new AccountLoginLayout(sdkActivity, false, layouts);
        } else {
            view = new AccountLoginLayout(sdkActivity, layouts);
        }
        sdkActivity.setContentView(view);
        view.setClickListener(this);
        GeeManager.getInstance().configGee(mSdkActivity);
        GeeManager.getInstance().add(this);
        // Username pre-fill order: the current account if it is TYPE_ACCOUNT, then "username" from
        // the intent's "activity_bundle", then the first stored account if it is TYPE_ACCOUNT.
        if (SdkConfig.getInstance().getCurrentAccount() != null && SdkConfig.getInstance().getCurrentAccount().getType() == Account.TYPE_ACCOUNT) {
            view.setUserInfo(SdkConfig.getInstance().getCurrentAccount().getLoginAccount());
        } else {
            // This reads the constructor parameter, not the base field, so a non-null intent is
            // required here even without a back model.
            Bundle bundle = intent.getBundleExtra("activity_bundle");
            if (bundle != null) {
                view.setUserInfo(bundle.getString("username"));
            } else {
                Account account = accountDao.getFirstAccount();
                if (account != null && account.getType() == Account.TYPE_ACCOUNT) {
                    view.setUserInfo(account.getLoginAccount());
                }
            }
        }
    }

    @Override
    protected AccountLoginPresenter getPresenter() {
        return new AccountLoginPresenter(this);
    }

    @Override
    protected String getBackModel() {
        if (accountDao.countByTypes(Account.TYPE_ACCOUNT, Account.TYPE_GUEST) > 0) {
            return "com.dalvivex.sdk.platform.module.login.SelectUiActivity";
        } else {
            return "";
        }
    }

    @Override
    public void register() {
        LoginManager.getInstance().showWeb(MDKOverSeaDomain.INSTANCE.getRegisterUrl(), OSTools.getString("register_now"));
    }

    @Override
    public void forgetPwd() {
        LoginManager.getInstance().showWeb(MDKOverSeaDomain.INSTANCE.getForgetUrl(), OSTools.getString("forget_pwd"));
    }

    @Override
    public void enterGame(String userName, String password) {
        this.userName = userName;
        this.password = password;
        mPresenter.check(userName, password);
    }

    @Override
    public List<String> getPlatforms() {
        String state = ResUtils.Companion.getString(getSdkActivity().getApplicationContext(), "third_party_login_open");
        List<String> result = new ArrayList<>();
        if (SdkConfig.getInstance().getInitConfig().supportGuestLogin()) {
            result.add("ts");
        }
        if (TextUtils.equals(state, "true")) {
            result.addAll(SdkConfig.getInstance().getInitConfig().supportOtherLogin());
        }
        if (result.size() > 3) {
            result.add(2, "more");
        }
        return result;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        GeeManager.getInstance().onConfigurationChanged();
    }

    @Override
    public JSONObject getGeeKey() {
        return geeJson;
    }

    @Override
    public void onSuccess(String result) {
        if (TextUtils.isEmpty(result)) {
            return;
        }
        try {
            JSONObject resultObj = new JSONObject(result);
            GeeManager.getInstance().showSuccessDialog();
            mPresenter.login(userName, password, geeJson.getString("request_id"), resultObj.getString("geetest_challenge"), resultObj.getString("geetest_seccode"), resultObj.getString("geetest_validate"));
        } catch (JSONException e) {
            ComboLog.d("onSuccess(@Nullable String result)", e);
        }
    }

    /**
     * Stores the captcha data before starting the flow, because onSuccess reads it later.
     */
    public void startMMT(JSONObject jsonObject) {
        geeJson = jsonObject;
        GeeManager.getInstance().startFlow();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        GeeManager.getInstance().onDestroy(this);
    }
}
