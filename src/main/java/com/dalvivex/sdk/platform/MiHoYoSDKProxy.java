package com.dalvivex.sdk.platform;

import android.app.Activity;

import com.landaRen.support.utils.LogUtils;
import com.torvinor.module.platform.utils.PlatformTools;
import com.dalvivex.sdk.platform.callback.BindCallback;
import com.dalvivex.sdk.platform.callback.GetProductInfosCallback;
import com.dalvivex.sdk.platform.callback.InitCallback;
import com.dalvivex.sdk.platform.callback.LoginCallback;
import com.dalvivex.sdk.platform.callback.LogoutCallback;
import com.dalvivex.sdk.platform.callback.PayCallback;
import com.dalvivex.sdk.platform.callback.ProductPriceCallback;
import com.dalvivex.sdk.platform.common.utils.GoogleHelper;
import com.dalvivex.sdk.platform.config.GameConfig;
import com.dalvivex.sdk.platform.config.SdkConfig;
import com.dalvivex.sdk.platform.entity.Account;
import com.dalvivex.sdk.platform.module.bind.BindManager;
import com.dalvivex.sdk.platform.module.init.InitManager;
import com.dalvivex.sdk.platform.module.login.LoginManager;
import com.dalvivex.sdk.platform.module.logout.LogoutManager;
import com.dalvivex.sdk.platform.module.other.LoginSuccessTipsManager;
import com.dalvivex.sdk.platform.module.other.UserCenterManager;
import com.dalvivex.sdk.platform.module.realname.RealNameManager;

import java.util.List;
import java.util.Map;

/**
 * The account SDK's entry for the login plugin: each call goes to the manager that does the work.
 */
public class MiHoYoSDKProxy {

    private MiHoYoSDKProxy() {
    }

    private static class Inner {
        private static final MiHoYoSDKProxy INSTANCE = new MiHoYoSDKProxy();
    }

    public static MiHoYoSDKProxy getInstance() {
        return Inner.INSTANCE;
    }

    public void setEnv(String env) {
        SdkConfig.getInstance().setEnv(env);
    }

    public void setActivity(Activity activity) {
        SdkConfig.getInstance().setActivity(activity);
    }

    public void init(Activity activity, GameConfig gameConfig, InitCallback callback) {
        SdkConfig.getInstance().setActivity(activity);
        SdkConfig.getInstance().setGameConfig(gameConfig);
        SdkConfig.getInstance().parseGameRes();
        InitManager.getInstance().init(callback);
    }

    /**
     * The game side has its init result; the SDK has nothing left to do for it.
     */
    public void initFinish() {
        LogUtils.d("init finish");
    }

    public void login(LoginCallback callback) {
        LoginManager.getInstance().login(callback);
    }

    public void showLoginSuccessTips() {
        LoginSuccessTipsManager.getInstance().show();
    }

    public void logout(LogoutCallback callback) {
        LogoutManager.getInstance().logout(callback);
    }

    public void switchRole(LogoutCallback callback) {
        LogoutManager.getInstance().switchRole(callback);
    }

    /**
     * The current account's name as the account lists show it, masked; null when no one is logged
     * in.
     */
    public String getDesenAccountName() {
        Account account = SdkConfig.getInstance().getCurrentAccount();
        return account == null ? null : PlatformTools.getAsteriskName(account.getAccountNameNew(), false);
    }

    /**
     * strings, when given, replaces the SDK's texts; otherwise those of lang are read from assets.
     */
    public void setLang(String lang, Map<String, String> strings) {
        SdkConfig.getInstance().setLang(lang);
        InitManager.getInstance().onParseS(strings);
    }

    public void onEnterGame(String serverId, String roleId) {
        SdkConfig.getInstance().getGameConfig().updateRoleInfo(serverId, roleId);
        GoogleHelper.getInstance().enterGame();
    }

    public void setProducts(List<String> productIds, String productType, GetProductInfosCallback callback) {
        GoogleHelper.getInstance().setProducts(productIds, productType, callback);
    }

    public void getProductList(String currency, String productType, List<String> productIds, ProductPriceCallback callback) {
        GoogleHelper.getInstance().getProductList(currency, productType, productIds, callback);
    }

    /**
     * The arguments go on in PayManager.pay's order; GoogleHelper adds the product type.
     */
    public void pay(Integer amount, String productName, String productId, String currency, String productDesc,
                    String orderId, String notifyUrl, String expend, PayCallback callback) {
        GoogleHelper.getInstance().pay(amount, productName, productId, currency, productDesc, orderId, notifyUrl, expend, null, callback);
    }

    public void bind(BindCallback callback) {
        BindManager.Companion.getInstance().guestBindAccount(callback);
    }

    /**
     * Vietnamese players get the in-SDK page, others the browser's.
     */
    public void realName() {
        if (RealNameManager.Companion.realNameByLang()) {
            RealNameManager.Companion.getInstance().open();
        } else {
            RealNameManager.Companion.getInstance().openBrowser(false);
        }
    }

    public void guardian() {
        RealNameManager.Companion.getInstance().openBrowser(true);
    }

    public void openUserCenter() {
        UserCenterManager.Companion.getInstance().openUserCenter();
    }

    /**
     * Nothing in the SDK waits for the app to come back to the front.
     */
    public void onAppForward() {
        LogUtils.d("app forward");
    }
}
