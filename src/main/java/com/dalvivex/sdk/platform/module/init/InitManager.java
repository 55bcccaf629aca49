/*
 * Process-wide singleton that loads the SDK's remote configuration and its localized strings. init
 * installs the network interceptors, applies any config cached in preferences, and then requests a
 * fresh config from the CDN; it caches a non-null reply, and every outcome ends in
 * initCallback.onSuccess. Requests marked with the "mdkOs: true" header get device and SDK headers
 * added and are reported under module "mdkos". Strings come either from a supplied map or from an
 * asset JSON chosen by language, falling back first to the system language and then to English.
 * The constructor registers a listener that cancels a login in progress once ActivityManager
 * reports no activities.
 */
package com.dalvivex.sdk.platform.module.init;

import android.text.TextUtils;

import com.torvinor.lib.third.okhttp3.Interceptor;
import com.torvinor.lib.third.okhttp3.Request;
import com.torvinor.lib.third.okhttp3.Response;
import com.torvinor.support.base.BaseInfo;
import com.torvinor.support.base.H;
import com.torvinor.support.base.ReportInterceptor;
import com.torvinor.support.base.Tools;
import com.landaRen.support.http.HttpUtils;
import com.landaRen.support.http.OkhttpHelper;
import com.landaRen.support.http.SimpleCallback;
import com.landaRen.support.utils.ActivityManager;
import com.landaRen.support.utils.DeviceUtils;
import com.landaRen.support.utils.GsonUtils;
import com.landaRen.support.utils.LogUtils;
import com.landaRen.support.utils.PreferenceTools;
import com.dalvivex.sdk.platform.callback.InitCallback;
import com.dalvivex.sdk.platform.common.utils.OSTools;
import com.dalvivex.sdk.platform.config.SdkConfig;
import com.dalvivex.sdk.platform.entity.InitConfig;
import com.dalvivex.sdk.platform.module.login.LoginManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class InitManager {
    /**
     * Asset path template. The "sdk/s/" prefix is 6 characters and the ".json" suffix is 5, which
     * parseS relies on to recover the language code.
     */
    private static final String RES_PATH = "sdk/s/%s.json";
    /**
     * Replaced as a whole on every successful load; it is never merged.
     */
    private Map<String, String> strings = new HashMap<>();
    /**
     * Set as soon as the config request has been sent, not when its reply arrives.
     */
    private boolean init;
    private InitCallback mInitCallback;

    private InitManager() {
        ActivityManager.getInstance().setActivityEmptyListener(listener);
    }

    /**
     * Holder class: INSTANCE is created on the first call to getInstance, and JVM class
     * initialization makes that creation happen once.
     */
    private static class Inner {
        private static final InitManager INSTANCE = new InitManager();
    }

    public static InitManager getInstance() {
        return Inner.INSTANCE;
    }

    /**
     * The cached config from preferences is applied first, so a config exists before the network
     * replies. On failure or a null body the callback still gets onSuccess.
     */
    public void init(InitCallback initCallback) {
        mInitCallback = initCallback;
        // Installed before the request below so that it already passes through them.
        addNetInterceptor();
        if (SdkConfig.getInstance().getActivity() != null) {
            String initConfigStr = PreferenceTools.getString(SdkConfig.getInstance().getActivity(), "mdkos_init_config");
            if (!TextUtils.isEmpty(initConfigStr)) {
                InitConfig initConfig = GsonUtils.toBean(initConfigStr, InitConfig.class);
                SdkConfig.getInstance().setInitConfig(initConfig);
            }
        }
        Map<String, String> map = Tools.INSTANCE.getSortMap(String.class);
        map.put("game_key", SdkConfig.getInstance().getGameConfig().getGameKey());
        map.put("client", "Android");
        Map<String, String> head = new HashMap<>();
        head.put("X-Rpc-Language", SdkConfig.getInstance().getLang());
        // Marker header that tells the interceptor and the report filter to treat this request as
        // an "mdkos" call.
        head.put("mdkOs", "true");
        OkhttpHelper.get(H.INSTANCE.getCdnBase() + "mdk/shield/api/loadConfig", map, head, new SimpleCallback<InitConfig>() {
            @Override
            public void onUiFailure(int code, String msg) {
                initCallback.onSuccess();
            }

            @Override
            public void onUiSuccess(InitConfig initConfig) {
                if (initConfig == null) {
                    initCallback.onSuccess();
                    return;
                }
                LogUtils.d("init config:" + initConfig.toString());
                String s = GsonUtils.toString(initConfig);
                if (SdkConfig.getInstance().getActivity() != null) {
                    PreferenceTools.saveString(SdkConfig.getInstance().getActivity(), "mdkos_init_config", s);
                }
                SdkConfig.getInstance().setInitConfig(initConfig);
                initCallback.onSuccess();
            }
        });
        // Runs synchronously after the request is sent, so isInit() can be true while the callback
        // is still pending.
        init = true;
    }

    private void addNetInterceptor() {
        HttpUtils.addInterceptor(new ReportInterceptor() {
            @Override
            public boolean needReport(Request request, Response response, Exception e) {
                return TextUtils.equals(request.header("mdkOS"), "true");
            }

            @Override
            public void callbackReport(Map<String, Object> map) {
                map.put("module", "mdkos");
            }
        });
        Interceptor interceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                // Marked requests have the marker removed and device and SDK headers added. Values
                // taken from the device are URL-encoded so the header values stay ASCII.
                if (TextUtils.equals(chain.request().header("mdkOS"), "true")) {
                    return chain.proceed(chain.request().newBuilder()
                            .removeHeader("mdkOs")
                            .addHeader("x-rpc-sys_version", URLEncoder.encode(DeviceUtils.getSystemVersion()))
                            .addHeader("x-rpc-device_id", URLEncoder.encode(SdkConfig.getInstance().getGameConfig().getDeviceId()))
                            .addHeader("x-rpc-device_model", URLEncoder.encode(DeviceUtils.getDeviceModel()))
                            .addHeader("x-rpc-device_name", URLEncoder.encode(DeviceUtils.getUserName(SdkConfig.getInstance().getActivity())))
                            .addHeader("x-rpc-client_type", String.valueOf(BaseInfo.Companion.getInstance().getClientType()))
                            .addHeader("x-rpc-mdk_version", SdkConfig.getInstance().getVersion())
                            .addHeader("x-rpc-game_biz", SdkConfig.getInstance().getGameConfig().getGameKey())
                            .build());
                }

                // Requests without the marker go through unchanged.
                return chain.proceed(chain.request());
            }
        };
        // The same interceptor is added to both HttpUtils and the OkhttpHelper clients, so both
        // routes add the headers.
        HttpUtils.addInterceptor(interceptor);
        OkhttpHelper.addOkHttpClientsInterceptor(interceptor);
    }

    private ActivityManager.OnActivityListener listener = new ActivityManager.OnActivityListener() {
        @Override
        public void onActivityEmpty() {
            // The flag is cleared after the cancel call, which keeps a second empty event from
            // cancelling again.
            if (LoginManager.getInstance().logining) {
                LoginManager.getInstance().loginCancel();
                LoginManager.getInstance().logining = false;
            }
        }
    };


    /**
     * A null or empty map triggers loading from the asset for the current language. If every
     * fallback fails, strings keeps its earlier contents. The notice words are taken from strings
     * in every case, and a missing key gives null.
     */
    public void onParseS(Map<String, String> bean) {
        if (bean == null || bean.isEmpty()) {
            String para = String.format(RES_PATH, SdkConfig.getInstance().getLang());
            parseS(para, false, false);
        } else {
            strings = bean;
        }
        HttpUtils.setNoticeWords(strings.get("http_unknow_host"), strings.get("http_time_out"), strings.get("phone_message_request"));
    }

    /**
     * Fallback chain: the requested language first, then the system language (isChangeLan=true),
     * then English (isDefaultEN=true); once English fails it returns false. It returns false
     * without any fallback when no activity is available.
     */
    private boolean parseS(String para, boolean isChangeLan, boolean isDefaultEN) {
        try {
            if (SdkConfig.getInstance().getActivity() == null) {
                return false;
            }
            InputStream open = SdkConfig.getInstance().getActivity().getAssets().open(para);
            String string = com.landaRen.support.utils.Tools.readByIs(open);
            strings = GsonUtils.toMaps(string);
            // Worked example: "sdk/s/en.json" becomes "en" after dropping 6 leading and 5 trailing
            // characters. The language is updated only after a successful read.
            SdkConfig.getInstance().setLang(para.substring(6, para.length() - 5));
            return true;
        } catch (IOException e) {
            // Loading the language resource failed: try the system language, then English
            LogUtils.w("load resource failed", e);
            if (isDefaultEN) {
                return false;
            }

            if (isChangeLan) {
                return parseS(String.format(RES_PATH, "en"), false, true);
            }

            return parseS(String.format(RES_PATH, OSTools.getLanguage(SdkConfig.getInstance().getActivity())), true, false);
        }
    }

    /**
     * A missing key returns the key itself, so the screen shows the key instead of null.
     */
    public String getString(String key) {
        return strings.containsKey(key) ? strings.get(key) : key;
    }

    public Map<String, String> getS() {
        return strings;
    }

    public boolean isInit() {
        return init;
    }

    public void callOpenBindCallback() {
        if (mInitCallback != null) {
            mInitCallback.onOpenBind();
        }
    }
}
