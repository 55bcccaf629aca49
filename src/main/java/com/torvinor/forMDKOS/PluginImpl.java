/*
 * Connects the platform plugin contract to an external account and payment SDK, reached through a
 * singleton proxy, and sends results back through the shared CallbackManager. setEnv passes the
 * environment to the SDK and then runs initNew, which builds the game config from channel
 * parameters plus the device id and resource type stored earlier. init and the init callback meet
 * through three shared flags. Login results are verified by PlatformHandler, while bind results
 * are verified by a signed HTTP POST in loginVerify, which stores the returned user data and adds
 * the SDK token to it. Product methods parse a JSON array parameter, query the SDK and report
 * under fixed function names.
 */
package com.torvinor.forMDKOS;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.torvinor.framework.base.SDKConfig;
import com.torvinor.framework.module.info.InfoModuleHandler;
import com.torvinor.framework.utils.ComboLog;
import com.torvinor.module.platform.CallbackManager;
import com.torvinor.module.platform.PlatformApiServer;
import com.torvinor.module.platform.PlatformHandler;
import com.torvinor.module.platform.PlatformTemp;
import com.torvinor.module.platform.constants.PlatformConst;
import com.torvinor.module.platform.constants.PlatformResult;
import com.torvinor.module.platform.data.GameData;
import com.torvinor.module.platform.data.SDKData;
import com.torvinor.module.platform.utils.PlatformTools;
import com.torvinor.module.platform.view.EnsureTipsDialog;
import com.torvinor.support.base.H;
import com.torvinor.support.config.EnvConfig;
import com.landaRen.support.http.OkhttpHelper;
import com.landaRen.support.http.SimpleCallback;
import com.landaRen.support.utils.LogUtils;
import com.landaRen.support.utils.ToastUtils;
import com.landaRen.support.utils.Tools;
import com.dalvivex.sdk.platform.MiHoYoSDKProxy;
import com.dalvivex.sdk.platform.callback.BindCallback;
import com.dalvivex.sdk.platform.callback.GetProductInfosCallback;
import com.dalvivex.sdk.platform.callback.InitCallback;
import com.dalvivex.sdk.platform.callback.LoginCallback;
import com.dalvivex.sdk.platform.callback.LogoutCallback;
import com.dalvivex.sdk.platform.callback.PayCallback;
import com.dalvivex.sdk.platform.callback.ProductPriceCallback;
import com.dalvivex.sdk.platform.config.GameConfig;
import com.dalvivex.sdk.platform.config.SdkConfig;
import com.dalvivex.sdk.platform.entity.ProductInfoEntity;
import com.dalvivex.sdk.platform.entity.ProductPriceEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single instance reached through getInstance; the fields below carry state between setters,
 * setEnv, init and the SDK callbacks.
 */
public class PluginImpl extends PlatformTemp {


    /**
     * Set in initNew from the CallbackManager singleton and null until setEnv has run, which is
     * why most result paths test checkCallbackNotNull first.
     */
    protected CallbackManager mCallback;
    /**
     * Filled by setDeviceId. initNew copies it into the new GameConfig, so setDeviceId must run
     * before setEnv for the value to reach SDK init; a later call updates the SDK's existing
     * config instead.
     */
    private String deviceId;
    private Map<String, String> data;


    /**
     * initCallbackDone marks that the init callback arrived before init(), initCalled marks that
     * init() ran before the callback, and isInit holds whether SDK init succeeded.
     */
    private boolean initCallbackDone, initCalled, isInit;
    /**
     * Read by initNew, so setGameResType must run before setEnv for the resource type to reach the
     * SDK config.
     */
    private String gameType;

    /**
     * Forwards to the SDK in its own argument order; the encoded order goes in its notify-url slot.
     * Result codes are 0 for success, -107 for failure, -108 for cancel and -116 for unknown.
     */
    @Override
    public void pay(Integer amount, String productId, String productName,
                    String productDesc, String expend, String orderNo,
                    String currency, String foreignSerial, String encodeOrder,
                    GameData gameUserData) {


        // productName comes before productId here, and expend is passed last, after encodeOrder.
        MiHoYoSDKProxy.getInstance().pay(amount, productName, productId, currency, productDesc, orderNo, encodeOrder, expend,
                new PayCallback() {
                    private Map<String, Object> updateMap;

                    @Override
                    public void onSuccess(String orderNum) {
                        if (checkCallbackNotNull()) {
                            // The SDK's order number only travels inside the message text,
                            // appended after the colon.
                            mCallback.callPayResult(0, "mdk pay success:" + orderNum, updateMap);
                        }
                    }

                    @Override
                    public void onFailed(String error) {
                        if (checkCallbackNotNull()) {
                            mCallback.callPayResult(-107, "mdk pay failed:" + error, updateMap);

                        }
                    }

                    @Override
                    public void onCancel(String msg) {
                        if (checkCallbackNotNull()) {
                            mCallback.callPayResult(-108, "mdk pay cancel:" + msg, updateMap);

                        }
                    }

                    @Override
                    public void onUnknown(String msg) {
                        if (checkCallbackNotNull()) {
                            mCallback.callPayResult(-116, "mdk pay cancel:" + msg, updateMap);

                        }
                    }
                });
    }


    /**
     * The JVM initializes PluginHolder on the first call, so the instance is created once and only
     * when first needed.
     */
    public static PluginImpl getInstance() {
        return PluginHolder.HOLDER;
    }

    @Override
    public void setEnv(String env) {
        super.setEnv(env);
        MiHoYoSDKProxy.getInstance().setEnv(env);
        // The environment is pushed to the SDK before initNew starts SDK init, so init runs
        // against the chosen environment.
        initNew();
    }

    /**
     * init() and the InitCallback can finish in either order, and whichever runs second reports.
     * If the callback already ran (initCallbackDone), report here from isInit. Otherwise set
     * initCalled so the callback reports.
     */
    @Override
    public void init() {
        try {
            // The activity is handed to the SDK on every call, before the flags are checked.
            MiHoYoSDKProxy.getInstance().setActivity(SDKConfig.Companion.getInstance().getActivity());
            if (initCallbackDone) {
                // The callback came first: SDK init is finished here and the outcome stored in
                // isInit is reported, e.g. isInit true gives code 0.
                MiHoYoSDKProxy.getInstance().initFinish();
                if (isInit) {
                    mCallback.callInitResult(0, "mdk os init success");
                } else {
                    mCallback.callInitResult(PlatformResult.INIT_FAILED, "mdk os init failed");
                }
            } else {
                initCalled = true;
            }
        } catch (Throwable e) {
            // Any throwable, including one from a null mCallback when setEnv has not run, is
            // logged and swallowed, and the caller then gets no init result.
            ComboLog.w("init exception", e);
        }

    }

    @Override
    public void setGameResType(String gameResType) {
        super.setGameResType(gameResType);
        this.gameType = gameResType;
    }

    /**
     * Builds the SDK game config from the EnvConfig channel keys plus the gameType and deviceId
     * fields, which stay null if their setters have not run, and then starts SDK init.
     */
    public void initNew() {
        // mCallback is bound before SDK init starts, so the callbacks below can report through it.
        mCallback = CallbackManager.Companion.getInstance();
        EnvConfig channelParams = SDKData.Companion.getInstance().getChannelParams();
        com.dalvivex.sdk.platform.config.GameConfig gameConfigNew = new GameConfig();
        gameConfigNew.setGameKey(channelParams.getGameBiz());//渠道提供的游戏标识
        gameConfigNew.setAppKey(channelParams.getCpAppKey());//渠道提供的app标识
        gameConfigNew.setGameResourceName(gameType);//游戏资源包类型
        gameConfigNew.setDeviceId(deviceId);//设备id

        MiHoYoSDKProxy.getInstance().init(SDKConfig.Companion.getInstance().getActivity(), gameConfigNew, new InitCallback() {
            @Override
            public void onSuccess() {
                // Recorded before the branch so init() can report the outcome if it runs later.
                isInit = true;
                if (initCalled) {
                    MiHoYoSDKProxy.getInstance().initFinish();
                    mCallback.callInitResult(0, "mdkos init success");
                } else {
                    // init() has not run yet; it will finish SDK init and report using isInit.
                    initCallbackDone = true;
                }
            }

            @Override
            public void onFailed(String error) {
                // Recorded as a failure so a later init() reports INIT_FAILED.
                isInit = false;
                if (initCalled) {
                    mCallback.callInitResult(PlatformResult.INIT_FAILED, "mdkos init failed");
                } else {
                    initCallbackDone = true;
                }
            }

            @Override
            public void onOpenBind() {
                if (checkCallbackNotNull()) {
                    mCallback.callNotifyResult("notify_guest_bind_uid", 0,
                            "bind Success", "");
                }
            }
        });
    }

    @Override
    public void login() {
        // SDK login is followed by server verification in PlatformHandler, and only a verified
        // login makes the SDK show its success tip.
        MiHoYoSDKProxy.getInstance().login(new LoginCallback() {
            @Override
            public void onSuccess(String uid, String token, boolean isGuest,
                                  String ext) {
                // The uid, token, guest flag and the ext value (stored under country_code) go to
                // verification; a JSONException is only printed and the partly filled object is
                // still sent.
                JSONObject json = new JSONObject();
                try {
                    json.put("uid", uid);
                    json.put("token", token);
                    json.put("guest", isGuest);
                    json.put("country_code", ext);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                PlatformHandler.Companion.getInstance().loginVerify(PluginImpl.this, json, new PlatformHandler.LoginListener() {
                    @Override
                    public void onSuccess() {
                        MiHoYoSDKProxy.getInstance().showLoginSuccessTips();
                    }
                });

            }

            @Override
            public void onSwitch() {
                if (checkCallbackNotNull()) {
                    mCallback.callNotifyResult("login_notify_logout", 0, "mdk主动切换账号");
                }
            }

            @Override
            public void onCancel() {
                if (checkCallbackNotNull()) {
                    mCallback.callLoginResult(PlatformResult.LOGIN_CANCEL, "mdk os login cancel");
                }
            }

            @Override
            public void onFailed(String error) {
                //登录失败
                mCallback.callLoginResult(PlatformResult.LOGIN_FAILED, "mdk os login failed " + error);
            }
        });
    }

    @Override
    public void logout() {
        // The result is reported with code 0 or LOGOUT_FAILED; the SDK's error text is not passed
        // on.
        MiHoYoSDKProxy.getInstance().logout(new LogoutCallback() {
            @Override
            public void onSuccess() {
                mCallback.callLogoutResult(0, "mdk os logout success");
            }

            @Override
            public void onFailed(String error) {
                mCallback.callLogoutResult(PlatformResult.LOGOUT_FAILED, "mdk os logout failed");
            }
        });
    }


    /**
     * Takes the id from the default_key entry and ignores null data. If the SDK already holds a
     * GameConfig, that config is updated in place so the id also reaches an SDK that was
     * initialized earlier.
     */
    public void setDeviceId(Map<String, Object> data) {
        if (data != null) {
            // The cast throws ClassCastException if default_key holds something other than a
            // String.
            deviceId = (String) data.get("default_key");
            if (SdkConfig.getInstance().getGameConfig() != null) {
                SdkConfig.getInstance().getGameConfig().setDeviceId(deviceId);
            }
        }
    }

    public String getAsteriskName(Map<String, Object> data) {
        // Returns the SDK's desensitized account name.
        return MiHoYoSDKProxy.getInstance().getDesenAccountName();
    }

    @Override
    public void exit() {
        //无退出功能时
        mCallback.callExitResult(0, "mdk os no exit!");
    }

    /**
     * default_key gives the language code and the optional language_s entry gives a string map;
     * when language_s is absent, setLang receives null. ext must not be null.
     */
    public void setLanguage(Map<String, Object> ext) {
        String languageDefault = (String) ext.get("default_key");
        Map<String, String> stringMap = null;
        if (ext.containsKey("language_s")) {
            stringMap = (Map<String, String>) ext.get("language_s");
        }
        MiHoYoSDKProxy.getInstance().setLang(languageDefault, stringMap);
    }

    @Override
    public void onEnterGame(GameData gameUserData) {
        super.onEnterGame(gameUserData);
        // The base class handles the event first, then the SDK gets the role's server id and role
        // id.
        MiHoYoSDKProxy.getInstance().onEnterGame(gameUserData.getServerId(), gameUserData.getRoleId());
    }

    /**
     * Callback是否为null的判断
     *
     * @return
     */
    protected boolean checkCallbackNotNull() {
        return mCallback != null;
    }

    /**
     * Expects a JSON array of product id strings under the key data, e.g. ["a","b"], and reports
     * login_set_products with 0 or -1. Null or empty data returns without any report.
     */
    public void setProducts(Map<String, Object> data) {
        if (data != null && data.size() > 0) {
            Object pObj = data.get(OSConstant.ProductInfo.Key_Product_List);
            if (pObj == null) {
                ComboLog.i("setProducts param is null");
                CallbackManager.Companion.getInstance().callOtherResult(OSConstant.FuncName.Key_Set_Product,
                        OSConstant.Result.Key_Code_Set_Products_Failed, "set products failed | param is null", null);
                return;
            }
            try {
                // Parsing pObj.toString() accepts either a JSONArray or its string form; a value
                // that is not an array throws, which the catch below reports.
                List<String> list = array2List(new JSONArray(pObj.toString()));
                MiHoYoSDKProxy.getInstance().setProducts(list, "1",
                        new GetProductInfosCallback() {
                            @Override
                            public void onSuccess(List<ProductInfoEntity> list) {
                                // The SDK's ProductInfoEntity list is passed through as the result
                                // data.
                                CallbackManager.Companion.getInstance().callOtherResult(OSConstant.FuncName.Key_Set_Product,
                                        0, "set products succeed", list);
                            }

                            @Override
                            public void onFailed(String error) {
                                CallbackManager.Companion.getInstance().callOtherResult(OSConstant.FuncName.Key_Set_Product,
                                        OSConstant.Result.Key_Code_Set_Products_Failed, "set products failed | " + error, null);
                            }
                        });
            } catch (Exception e) {
                // Any exception from parsing or from the SDK call is reported here with the
                // non-array message and code -1.
                ComboLog.i("set products failed | param is not the array");
                CallbackManager.Companion.getInstance().callOtherResult(OSConstant.FuncName.Key_Set_Product,
                        OSConstant.Result.Key_Code_Set_Products_Failed,
                        "set products failed | param is not the array", null);
            }
        }
    }

    /**
     * SDK bind is followed by server verification through loginVerify, and the outcome is reported
     * under login_bind.
     */
    public void bind(Map<String, Object> extParams) {
        MiHoYoSDKProxy.getInstance().bind(new BindCallback() {
            @Override
            public void onSuccess(String openId, String uid, String token) {
                JSONObject json = new JSONObject();
                try {
                    json.put("uid", uid);
                    json.put("token", token);
                    // guest is sent as false because the account has just been bound.
                    json.put("guest", false);
                } catch (JSONException excp) {
                    ComboLog.d("bind", excp);
                }

                loginVerify(json, new LoginVerifyResult() {
                    @Override
                    public void onSuccess(PlatformApiServer.LoginVerifyEntity data) {
                        if (checkCallbackNotNull()) {
                            // On success the verified entity goes to the caller as a map, with
                            // code 0.
                            mCallback.callOtherResult("login_bind", 0, "bind Success", data.toMap());
                        }
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        // When verification fails, a dialog asks the user to confirm, and a logout
                        // notify is sent only after the ensure button is pressed.
                        final EnsureTipsDialog dialog = new EnsureTipsDialog(getActivity(), PlatformTools.getString("combo_re_login"), PlatformTools.getString("combo_platform_ensure"));

                        dialog.setEnsureListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                if (checkCallbackNotNull()) {
                                    mCallback.callNotifyResult("login_notify_logout", 0, "guest bind | refresh combo token failed");
                                }
                            }
                        });
                        // Not cancelable, so the ensure button is the only way to close the dialog
                        // and send the notify.
                        dialog.setCancelable(false);
                        dialog.show();
                    }
                });
            }

            @Override
            public void onFailed(String error) {
                if (checkCallbackNotNull()) {
                    mCallback.callOtherResult("login_bind", -1, "bind failed", null);
                }
            }
        });
    }

    @Override
    public void getProductList(Map<String, ?> ext) {
        super.getProductList(ext);
        if (ext != null && !ext.isEmpty()) {
            Object dataObj = ext.get("data");
            if (dataObj == null) {
                ComboLog.i("getProductList failed | param data is null");
                CallbackManager.Companion.getInstance().callOtherResult("login_get_product_list",
                        -118, "getProductList failed | param data is null", null);
                return;
            }

            // currency stays null when it is absent or not a String; the failed cast is only
            // logged.
            String currency = null;
            try {
                currency = (String) ext.get("currency");
            } catch (Exception e) {
                LogUtils.w("getProductList failed | param currency is not the type of string", e);
            }

            try {
                // Final so the callback can walk the same array again and rebuild the results in
                // request order.
                final JSONArray array = new JSONArray(dataObj.toString());
                List<String> ids = new ArrayList<>();
                // Only entries with both product_id and price_tier non-empty are queried, e.g.
                // {"product_id":"p1"} with no tier is skipped.
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.optJSONObject(i);
                    if (object == null) {
                        continue;
                    }
                    String productId = object.optString("product_id");
                    String priceTier = object.optString("price_tier");
                    if (!TextUtils.isEmpty(productId) && !TextUtils.isEmpty(priceTier)) {
                        ids.add(productId);
                    }
                }
                MiHoYoSDKProxy.getInstance().getProductList(currency, "1", ids, new ProductPriceCallback() {
                    @Override
                    public void onSuccess(List<ProductPriceEntity> list) {
                        List<Map<String, Object>> results = new ArrayList<>();
                        // keep the requested order; entries without a matching price are skipped
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject oldObj = array.optJSONObject(i);
                            if (oldObj == null) {
                                continue;
                            }
                            String olcPrdId = oldObj.optString("product_id");
                            String oldPriceTier = oldObj.optString("price_tier");
                            if (TextUtils.isEmpty(olcPrdId)) {
                                continue;
                            }
                            // Linear scan: the first entity with the same product id is used and
                            // break stops the search, so a requested id that appears twice yields
                            // two elements.
                            for (ProductPriceEntity entity : list) {
                                if (TextUtils.equals(entity.getProductId(), olcPrdId)) {
                                    Map<String, Object> element = new HashMap<String, Object>();
                                    element.put("productIdentifier", olcPrdId);
                                    element.put("priceTier", oldPriceTier);

                                    // price comes from getPrice and showPrice from getRawPrice;
                                    // the price tier comes from the request, not the SDK.
                                    element.put("price", entity.getPrice());
                                    element.put("showPrice", entity.getRawPrice());
                                    element.put("currencyCode", entity.getCurrencyCode());
                                    element.put("countryCode", entity.getCountryCode());
                                    element.put("localizedTitle", entity.getLocalizedTitle());
                                    element.put("localizedDescription", entity.getLocalizedDescription());
                                    if (!TextUtils.isEmpty(entity.getCurrencySymbol())) {
                                        element.put("currencySymbol", entity.getCurrencySymbol());
                                    }
                                    results.add(element);
                                    break;
                                }
                            }
                        }
                        // results may be empty when nothing matched, and it is still reported as
                        // success with code 0.
                        CallbackManager.Companion.getInstance().callOtherResult("login_get_product_list",
                                0, "getProductList succeed", results);
                    }

                    @Override
                    public void onFailed(String error) {
                        CallbackManager.Companion.getInstance().callOtherResult("login_get_product_list",
                                -118, "getProductList failed | " + error, null);
                    }
                });
            } catch (Exception e) {
                // Any exception from parsing or from the SDK call is reported with code -118 and
                // the non-array message.
                ComboLog.i("getProductList failed | param data is not the array");
                CallbackManager.Companion.getInstance().callOtherResult("login_get_product_list",
                        -118, "getProductList failed | param data is not the array", null);
            }
        }
    }

    public void switchRole(Map<String, Object> ext) {
        // The result goes to callSwitchRoleResult with 0 or -104; the SDK's error text is not
        // forwarded.
        MiHoYoSDKProxy.getInstance().switchRole(new LogoutCallback() {
            @Override
            public void onSuccess() {
                if (checkCallbackNotNull()) {
                    mCallback.callSwitchRoleResult(0, "mdk switch role success");
                }
            }

            @Override
            public void onFailed(String error) {
                if (checkCallbackNotNull()) {
                    mCallback.callSwitchRoleResult(-104, "mdk switch role failed");
                }
            }
        });
    }

    public void realName(Map<String, Object> extParams) {
        // Forwards straight to the SDK and reports nothing through mCallback.
        MiHoYoSDKProxy.getInstance().realName();
    }

    public void guardian(Map<String, Object> extParams) {
        MiHoYoSDKProxy.getInstance().guardian();
    }

    /**
     * Posts the SDK account JSON to the combo login endpoint together with the app id, channel id
     * and device id. The signature from Tools.signNew is computed last, over these four entries
     * with the app key.
     */
    private void loginVerify(final JSONObject json, final LoginVerifyResult loginVerifyResult) {
        HashMap<String, String> params = new HashMap<>();

        params.put("app_id", String.valueOf(InfoModuleHandler.Companion.getInstance().getAppId()));
        params.put("channel_id", String.valueOf(InfoModuleHandler.Companion.getInstance().getChannelId()));
        params.put("device", InfoModuleHandler.Companion.getInstance().getDeviceId());
        params.put("data", json.toString());
        // The sign must be added after the other entries, or it would not cover them.
        params.put("sign", Tools.signNew(params, InfoModuleHandler.Companion.getInstance().getAppKey()));

        OkhttpHelper.post(H.INSTANCE.getBase() + "combo/granter/login/v2/login",
                params, H.INSTANCE.getHeader(), new SimpleCallback<PlatformApiServer.LoginVerifyEntity>() {

                    @Override
                    public void onUiSuccess(PlatformApiServer.LoginVerifyEntity response) {
                        // The server's user data replaces what SDKData holds, and the SDK token is
                        // added to it before the caller is told, so the caller already sees
                        // open_token set.
                        SDKData.Companion.getInstance().setUserData(response.toUserData());
                        try {
                            addOpenToken(json.getString("token"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        loginVerifyResult.onSuccess(response);
                    }

                    @Override
                    public void onUiFailure(int code, String msg) {
                        // The server message is shown as a toast before the caller's failure
                        // handler runs.
                        ToastUtils.show(SDKConfig.Companion.getInstance().getActivity(), msg);
                        loginVerifyResult.onFailed(code, msg);
                    }
                }, false);
    }

    /**
     * Parses the stored user data string as JSON, adds open_token and writes it back. With no user
     * data nothing happens, and a parse failure leaves the data unchanged.
     */
    private void addOpenToken(String token) {
        if (SDKData.Companion.getInstance().getUserData() != null) {
            try {
                JSONObject json = new JSONObject(SDKData.Companion.getInstance().getUserData().getData());
                json.put("open_token", token);
                SDKData.Companion.getInstance().getUserData().setData(json.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }


        }

    }


    /**
     * Result of loginVerify: the server entity on success, or the failure code and message.
     */
    private interface LoginVerifyResult {
        void onSuccess(PlatformApiServer.LoginVerifyEntity data);

        void onFailed(int code, String msg);
    }


    @Override
    public void openUserCenter() {
        super.openUserCenter();
        MiHoYoSDKProxy.getInstance().openUserCenter();
    }

    //渠道有用户中心，返回true
    @Override
    public boolean hasUserCenter() {
        // The base class result is discarded and true is returned every time.
        super.hasUserCenter();
        return true;
    }

    @Override
    public int getLogoutType() {
        // Logout needs no confirmation dialog from the framework.
        return PlatformConst.LogoutInfo.LOGOUT_TYPE_NOT_DIALOG;
    }

    /**
     * Returns null for a null array, or otherwise the getString value of each element. On a
     * JSONException the loop stops and the items read so far are returned.
     */
    protected List<String> array2List(JSONArray jsonArray) {
        List<String> list = null;
        if (jsonArray != null) {
            list = new ArrayList<>();
            try {
                for (int i = 0; i < jsonArray.length(); i ++) {
                    list.add(jsonArray.getString(i));
                }
            } catch (JSONException e) {
                ComboLog.w("array2List", e);
            }
        }
        return list;
    }

    @Override
    public int getExitType() {
        return PlatformConst.ExitInfo.EXIT_TYPE_NOT_DIALOG;
    }

    /**
     * Current activity from SDKConfig, used as the dialog owner in bind.
     */
    private Activity getActivity() {
        return SDKConfig.Companion.getInstance().getActivity();
    }

    private static class PluginHolder {
        private static final PluginImpl HOLDER = new PluginImpl();
    }

    @Override
    public void onAppForward() {
        super.onAppForward();
        // The base class handles the foreground event first, then the SDK is told.
        MiHoYoSDKProxy.getInstance().onAppForward();
    }
}
