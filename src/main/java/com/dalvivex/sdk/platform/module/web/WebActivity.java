/*
 * Hosts a web page inside an SdkActivity and turns page events into SDK actions, choosing
 * behaviour by the integer type extra. The constructor builds an ExWebView with a client from
 * getWebClient, sets it as the activity's content and loads the web_url extra, and for type 2 it
 * also registers a JavaScript bridge that onDestroy removes again. Each client subclass covers one
 * kind of page, such as password recovery, the user center, real-name checks, Twitter login and
 * pay limits. Results meant for the previous screen travel in backIntent through
 * onBackPressed(false).
 */
package com.dalvivex.sdk.platform.module.web;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.torvinor.support.basewebview.js.JsBridge;
import com.torvinor.support.basewebview.js.JsFactory;
import com.landaRen.support.utils.ApplicationUtils;
import com.landaRen.support.utils.LiuHaiScreenUtils;
import com.landaRen.support.utils.LogUtils;
import com.landaRen.support.utils.ToastUtils;
import com.dalvivex.sdk.platform.SdkActivity;
import com.dalvivex.sdk.platform.callback.LoginCallback;
import com.dalvivex.sdk.platform.common.db.daoImpl.AccountDaoImpl;
import com.dalvivex.sdk.platform.common.js.ThirdAuthBridge;
import com.dalvivex.sdk.platform.common.utils.OSTools;
import com.dalvivex.sdk.platform.config.SdkConfig;
import com.dalvivex.sdk.platform.entity.Account;
import com.dalvivex.sdk.platform.module.BaseActivity;
import com.dalvivex.sdk.platform.module.bind.BindManager;
import com.dalvivex.sdk.platform.module.bind.ThirdPartyBindManager;
import com.dalvivex.sdk.platform.module.init.InitManager;
import com.dalvivex.sdk.platform.module.login.LoginManager;
import com.dalvivex.sdk.platform.module.web.view.ExWebView;
import com.dalvivex.sdk.platform.module.web.webclient.BaseWebClient;
import com.dalvivex.sdk.platform.module.web.webclient.ForgetPwdWebClient;
import com.dalvivex.sdk.platform.module.web.webclient.PayLimitWebClient;
import com.dalvivex.sdk.platform.module.web.webclient.RealNameWebClient;
import com.dalvivex.sdk.platform.module.web.webclient.TwitterLoginWebClient;
import com.dalvivex.sdk.platform.module.web.webclient.UserCenterWebClient;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class WebActivity extends BaseActivity {
    private String url;

    private String registerSource;
    private ExWebView mWebView;
    /**
     * Name under which ThirdAuthBridge is registered in JsFactory for type 2 and removed in
     * onDestroy.
     */
    private String THIRD_AUTH_NAME = "thirdAuth";

    public WebActivity(SdkActivity sdkActivity, Intent intent) {
        super(sdkActivity, intent);
        // A missing type extra defaults to 1, the password-recovery client; WebManager.load
        // without a type also sends 1.
        int type = intent.getIntExtra("type", 1);
        // getWebClient runs before registerSource is assigned below; the type 1 client reads that
        // field inside onSuccess, not when the client is created.
        mWebView = new ExWebView(sdkActivity, type, intent.getStringExtra("title"), getWebClient(type));
        sdkActivity.setContentView(mWebView);
        LogUtils.d("mWebView:" + mWebView.getParent());

        url = intent.getStringExtra("web_url");
        // pay limit page
        if (type == 8) {
            // Colour 0 is fully transparent, so the web view draws no background of its own.
            mWebView.setBackgroundColor(0);
        }
        mWebView.getWebView().loadUrl(url);
        LiuHaiScreenUtils.deal(getSdkActivity(), true);
        // twitter login page
        if (type == ExWebView.Type.TWITTER_LOGIN) {
            // Back and close both report a null token, so leaving the Twitter page is passed back
            // the same way as a login with no result.
            mWebView.setBackOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callbackTwitterH5(null);
                }
            });
            mWebView.setCloseOnClickListener((new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callbackTwitterH5(null);
                }
            }));
        }

        // Only set when the caller supplied it; WebManager passes it along only through the data
        // Intent's extras, which it copies when a back model is given.
        if (intent.hasExtra("register_source")) {
            registerSource = intent.getStringExtra("register_source");
        }
        // user center page
        if (type == 2) {
            // JsFactory is a global singleton, so this entry outlives the page unless onDestroy
            // removes it; the bridge object is exposed to the page's JavaScript under a fixed
            // interface name.
            JsFactory.INSTANCE.register(THIRD_AUTH_NAME, new ThirdAuthBridge(this));
            JsBridge jsBridge = new JsBridge(mWebView.getWebView());
            mWebView.getWebView().addJavascriptInterface(jsBridge, "MiHoYoSDKInvoke");
        }
    }

    @Override
    public boolean interceptBackPressed() {
        // Delegates to the web view, whose return value decides whether this back press is
        // consumed here.
        return mWebView.onBackPressed();
    }

    private BaseWebClient getWebClient(int type) {
        if (type == 1) {
            return new ForgetPwdWebClient() {
                @Override
                public void onSuccess(String username, String password) {
                    // When register_source is "bind", the recovered credentials go back to the
                    // previous screen; otherwise they are used to log in directly. The activity
                    // finishes in both cases.
                    if (TextUtils.equals(registerSource, "bind")) {
                        callbackBindSelect(username, password);
                    } else {
                        LoginManager.getInstance().loginByAccount(username, password);
                    }
                    mSdkActivity.finish();
                }
            };
        } else if (type == 2) {
            return new UserCenterWebClient() {
                @Override
                public void bindGoogle() {
                    // After a successful Google or Facebook bind the page reloads so it reflects
                    // the new binding; the final argument is passed as null.
                    ThirdPartyBindManager.Companion.getInstance().bind(WebActivity.this, Account.TYPE_GOOGLE, new Function0<Unit>() {
                        @Override
                        public Unit invoke() {
                            mWebView.getWebView().reload();
                            return null;
                        }
                    }, null);
                }

                @Override
                public void bindFacebook() {
                    ThirdPartyBindManager.Companion.getInstance().bind(WebActivity.this, Account.TYPE_FACEBOOK, new Function0<Unit>() {
                        @Override
                        public Unit invoke() {
                            mWebView.getWebView().reload();
                            return null;
                        }
                    }, null);
                }

                @Override
                public void logout() {
                    // Finishes first, then clears the current account and, if the game registered
                    // a login callback, asks it to switch accounts.
                    mSdkActivity.finish();
                    SdkConfig.getInstance().clearCurrentAccount();
                    LoginCallback loginCallback = LoginManager.getInstance().getCallback();
                    if (loginCallback != null) {
                        loginCallback.onSwitch();
                    }
                }

                @Override
                public void changePwd(String token) {
                    // Stores the new token on the current account and persists it through
                    // AccountDaoImpl so the saved account matches.
                    mSdkActivity.finish();
                    ToastUtils.show(mSdkActivity.getApplicationContext(), OSTools.getString("change_password_success"));
                    SdkConfig.getInstance().getCurrentAccount().setToken(token);
                    new AccountDaoImpl().saveOrUpdate(SdkConfig.getInstance().getCurrentAccount());
                }

                @Override
                public void bind() {
                    LogUtils.d("bind->" + ApplicationUtils.getProcessName(getSdkActivity()));
                    getSdkActivity().finish();

                    // Closes the page and hands the bind request to InitManager's open-bind
                    // callback.
                    InitManager.getInstance().callOpenBindCallback();
                }

                @Override
                public void tokenError() {
                    // A token error is handled exactly like a user logout.
                    logout();
                }
            };
        } else if (type == ExWebView.Type.BIND_FIND_PWD) {
            return new ForgetPwdWebClient() {
                @Override
                public void onSuccess(String username, String password) {
                    // On this recovery page the returned credentials are discarded and the
                    // activity simply goes back with onBackPressed(true).
                    WebActivity.this.onBackPressed(true);
                }
            };
        } else if (type == ExWebView.Type.TWITTER_LOGIN) {
            return new TwitterLoginWebClient() {

                @Override
                public void onSuccess(String token) {
                    callbackTwitterH5(token);
                }
            };
        } else if (type == ExWebView.Type.REAL_NAME) {
            return new RealNameWebClient() {

                @Override
                public void onSuccess() {
                    // Reads the account before finishing. With an account it is marked real-name
                    // and saved, then either email binding starts or the login result is delivered
                    // with its uid, token and country; without one the screen goes back.
                    Account account = SdkConfig.getInstance().getCurrentAccount();
                    mSdkActivity.finish();
                    if (account != null) {
                        account.setRealName(true);
                        new AccountDaoImpl().saveOrUpdate(account);

                        if (BindManager.Companion.getInstance().needBindEmail()) {
                            BindManager.Companion.getInstance().bindEmail();
                        } else {
                            LoginManager.getInstance().loginResult(account.getUid(), account.getToken(), false, account.getCountry());
                        }
                    } else {
                        WebActivity.this.onBackPressed(false);
                    }
                }
            };
        } else if (type == 8) {
            return new PayLimitWebClient() {
                @Override
                public void close() {
                    mSdkActivity.finish();
                }
            };
        } else {
            // Any other type gets a plain BaseWebClient with no SDK callbacks.
            return new BaseWebClient();
        }
    }

    /**
     * Finishes, creates backIntent when absent, stores the token (null on back or close) under
     * twitter_token, and returns to the previous screen.
     */
    private void callbackTwitterH5(String token) {
        mSdkActivity.finish();
        if (backIntent == null) {
            backIntent = new Intent();
        }
        backIntent.putExtra("twitter_token", token);
        onBackPressed(false);
    }

    /**
     * Puts the recovered username and password in backIntent for the screen that started the bind
     * flow, then goes back without finishing here first.
     */
    private void callbackBindSelect(String username, String password) {
        if (backIntent == null) {
            backIntent = new Intent();
        }
        backIntent.putExtra("username", username);
        backIntent.putExtra("password", password);
        onBackPressed(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results so that a third-party bind started from the user center can complete.
        ThirdPartyBindManager.Companion.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        // Removes the bridge name for every type, including pages that never registered it, before
        // the base teardown runs.
        JsFactory.INSTANCE.remove(THIRD_AUTH_NAME);
        super.onDestroy();
    }

}
