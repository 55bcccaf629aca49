/*
 * Holds process-wide static settings for the web view layer (the static domain, the preload page,
 * the game biz key and the API-preload switch) and builds the preload page URL from them. setEnv
 * overwrites the hard-coded baseUrl and preloadUrl with the current environment's domains, so it
 * has to run before getPreloadUrl for those domains to be used. setGameBiz and setEnableApiPreLoad
 * fill the remaining query values. All fields are plain static fields with no synchronization.
 */
package com.landaRen.sdk.webview.constants;

import android.content.Context;

import com.torvinor.framework.base.FrameworkHandler;
import com.torvinor.framework.base.SDKConfig;
import com.torvinor.framework.module.info.InfoModuleHandler;
import com.torvinor.support.base.BaseInfo;
import com.torvinor.support.config.ConfigCenter;
import com.torvinor.support.config.EnvConfig;
import com.landaRen.support.utils.Tools;

/**
 * 提供配置类
 */
public class WebConfig {
    public static String baseUrl = "https://sdk-static.example";

    /**
     * Sent inverted as the unregister query value: true gives unregister=false.
     */
    public static boolean preloadEnabled = true;
    public static String preloadUrl = "https://webstatic.example/sw.html";
    /**
     * Stays empty until setGameBiz is called, in which case the URL carries an empty gameBiz=
     * value.
     */
    public static String bizKey = "";
    public static boolean enableApiPreLoad = false;

    /**
     * 设置环境
     */
    public static void setEnv() {
        EnvConfig envConfig = ConfigCenter.INSTANCE.currentConfig();
        baseUrl = envConfig.getConfigDomain();
        // No separator is inserted before "sw.html", so the trailing slash has to come from the
        // multi-language domain value.
        preloadUrl = envConfig.getMultiLanguageDomain() + "sw.html";
    }

    /**
     * 设置game biz key
     *
     * @param bizKey game biz key
     */
    public static void setGameBiz(String bizKey) {
        WebConfig.bizKey = bizKey;
    }

    /**
     * 设置是否开启API预加载
     *
     * @param isEnable is Api preload enabled
     */
    public static void setEnableApiPreLoad(boolean isEnable) {
        WebConfig.enableApiPreLoad = isEnable;
    }

    /**
     * Return the preload url of service works.
     *
     * @param context Context
     * @return preloadHtmlUrl
     */
    public static String getPreloadUrl(Context context) {
        final String UNREGISTER_PARAM = "unregister";
        final String RUNTIME_CACHE_PARAM = "runtime_cache";
        InfoModuleHandler moduleHandler = InfoModuleHandler.Companion.getInstance();
        BaseInfo baseInfo = BaseInfo.Companion.getInstance();
        FrameworkHandler handler = FrameworkHandler.Companion.getInstance();
        // Region, level and role id are string results of calls into the "login" module with an
        // empty argument; the role id is sent as the uid parameter.
        String region = handler.moduleCallReturn("login", "get_region", "");
        // Reads the package name through the activity held by SDKConfig, so an activity must be
        // registered there before this runs.
        String bundleId = SDKConfig.Companion.getInstance().getActivity().getApplicationInfo().packageName;
        String level = handler.moduleCallReturn("login", "get_level", "");
        String roleId = handler.moduleCallReturn("login", "get_role_id", "");

        // The eleven placeholders are filled in order and the values are inserted without URL
        // encoding; with preloadEnabled true and enableApiPreLoad false the URL ends
        // "&platform=android&unregister=false&runtime_cache=false".
        return String.format(
                preloadUrl + "?game=%s&gameBiz=%s&lang=%s&bundle_id=%s&region=%s&level=%s&network=%s&channel_id=%s" +
                        "&uid=%s&platform=android&" + UNREGISTER_PARAM + "=%s&" + RUNTIME_CACHE_PARAM + "=%s",
                moduleHandler.getGame(),
                bizKey,
                baseInfo.getLang(),
                bundleId,
                region,
                level,
                Tools.getNetworkType(context),
                baseInfo.getChannelId(),
                roleId,
                String.valueOf(!WebConfig.preloadEnabled),
                String.valueOf(enableApiPreLoad)
        );
    }
}
