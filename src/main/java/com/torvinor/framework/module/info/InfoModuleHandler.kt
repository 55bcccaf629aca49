/*
 * Serves app and environment info for the SDK, kept in the shared BaseInfo singleton and in
 * ConfigCenter configs. attachBaseContext seeds BaseInfo from the env-0 and runtime configs and
 * sets currentData. After that, invoke changes env, game biz, language, domain or device id by
 * name, and invokeReturn answers reads. appId, appKey and gameBiz read currentData first and fall
 * back to the env-0 config.
 */
package com.torvinor.framework.module.info

import android.content.Context
import android.text.TextUtils

import com.torvinor.framework.base.FrameworkHandler
import com.torvinor.framework.base.SDKConfig
import com.torvinor.framework.utils.ComboLog
import com.torvinor.framework.utils.FrameworkTools
import com.torvinor.support.base.BaseInfo
import com.torvinor.support.base.H
import com.torvinor.support.base.KibanaDataReport
import com.torvinor.support.config.ConfigCenter
import com.torvinor.support.config.EnvConfig
import com.landaRen.support.utils.DeviceUtils
import com.landaRen.support.http.HttpUtils

import java.util.Locale

import org.json.JSONException
import org.json.JSONObject

class InfoModuleHandler private constructor() {
    /**
     * The constructor is private, so this holder's single object is the only instance.
     */
    object InfoHandlerHolder {
        val holder = InfoModuleHandler()
    }

    /**
     * Written only by info_set_game_parameters from its "game" key, and null if that key is
     * absent.
     */
    var game:String? = ""

    val channelId: Int get() {
        return BaseInfo.getInstance().channelId
    }

    val env: Int get() {
        return BaseInfo.getInstance().env
    }

    val language: String get() {
        return BaseInfo.getInstance().lang
    }

    val deviceId: String? get() {
        return BaseInfo.getInstance().deviceId
    }

    fun getOrientation(): Int {
        return BaseInfo.getInstance().orientation
    }

    val channelVersion: String? get() {
        // Prefers the channel_version runtime extension and uses BaseInfo's comboVersion when that
        // extension is null.
        return ConfigCenter.runtimeConfig().extensionValue("channel_version") ?: BaseInfo.getInstance().comboVersion;
    }

    val gameName: String get() {
        return ConfigCenter.runtimeConfig().game()
    }

    val gameBiz: String get() {
        return currentData?.gameBiz ?: ConfigCenter.loadConfig(0).gameBiz
    }


    companion object {
        /**
         * Renames the Java getter to instance() so it does not clash on the JVM with the
         * getInstance() function below.
         */
        @get:JvmName("instance")
        val instance = InfoHandlerHolder.holder

        fun getInstance() = instance
    }

    private var defaultData: InfoData? = null
    private var currentData: InfoData? = null
    /**
     * Set by either env call; once it is true, info_set_domain_prefix is ignored.
     */
    private var isSetEnv = false


    fun init() {
        BaseInfo.getInstance().init(SDKConfig.instance.activity)
    }

    val appId: Int get() {
        return currentData?.appId ?: ConfigCenter.loadConfig(0).appId
    }

    val appKey: String get() {
        return currentData?.appKey ?: ConfigCenter.loadConfig(0).appKey
    }

    fun attachBaseContext(context: Context, params: String?) {
        val config  = ConfigCenter.loadConfig(0)
        val rconfig = ConfigCenter.runtimeConfig()
        BaseInfo.getInstance().initSdkVersion(context)
        // Missing extensions default to channel 1, sub-channel 1 and client type 2.
        BaseInfo.getInstance().channelId = rconfig.extensionValue("channel_id")?.toInt() ?: 1
        // A horizontal config maps to orientation 0, and any other config maps to 1.
        BaseInfo.getInstance().orientation = if (!config.horizontal) 1 else 0
        BaseInfo.getInstance().domain = config.domainPrefix ?: ""
        BaseInfo.getInstance().clientType = rconfig.load("client_type")?.toInt() ?: 2
        BaseInfo.getInstance().subChannelId = (rconfig.extensionValue("sub_channel_id")?.toInt() ?: 1)
        currentData = config.toInfoData()
    }

    private fun officialPackageChannelId() : Int {
        // The official sub-channel is 0 for oversea builds and 1 otherwise.
        return if (H.isOversea()) {
            0
        } else {
            1
        }
    }

    /**
     * 返回错误码规定：
     *     -10：unknown method，未知方法
     */
    fun invokeReturn(funcName: String, params: String?): String {
        ComboLog.i("invokeReturn funcName $funcName params $params")
        // An unknown name returns the getResultJson result with code -10 and does not throw.
        return when (funcName) {
            "info_get_channel_id" -> channelId.toString()
            "info_get_device_id" -> {
                // A null or empty stored id falls back to DeviceUtils, and that result is not
                // stored.
                if (TextUtils.isEmpty(deviceId)) {
                    DeviceUtils.getDeviceID(SDKConfig.instance.activity)
                } else deviceId!!
            }

            "info_get_sub_channel_id" -> {
                // A stored value of 1, which is also the attachBaseContext default, is reported as
                // the official id, so an oversea build returns "0".
                if (BaseInfo.getInstance().subChannelId == 1) {
                    officialPackageChannelId().toString()
                } else {
                    BaseInfo.getInstance().subChannelId.toString()
                }
            }
            else -> FrameworkHandler.instance.getResultJson(-10,
                "no such method :$funcName")
        }
    }

    fun invoke(funcName: String, params: String?) {
        ComboLog.i("invoke funcName $funcName params $params")
        when (funcName) {
            "info_set_env_and_gamebiz" -> {
                try {
                    // Both keys are read before any state changes, so bad JSON or a missing key
                    // only logs a warning.
                    val json = JSONObject(params)
                    val env = json.getString("env")
                    val gameBiz = json.getString("game_biz")
                    isSetEnv = true
                    // A non-numeric env becomes 0. currentData is reloaded before pullClientConfig
                    // so that this.gameBiz returns the new biz. Other modules then get set_env
                    // with the raw env string, and KibanaDataReport starts last.
                    BaseInfo.getInstance().env = FrameworkTools.stringToIntSafely(env, 0)
                    currentData = ConfigCenter.loadConfig(BaseInfo.getInstance().env,gameBiz).toInfoData()
                    BaseInfo.getInstance().pullClientConfig(SDKConfig.instance.activity, this.gameBiz)
                    FrameworkHandler.instance.moduleCall("info", funcName = "set_env", params = env)
                    KibanaDataReport.instance.start()
                } catch (e: JSONException) {
                    ComboLog.w("info_set_env_and_gamebiz is not the type of json", e)
                }
            }
            "info_set_env" -> {
                // Follows the same order as above, but the gameBiz comes from the env-only config
                // and the raw params act as the env string.
                isSetEnv = true
                BaseInfo.getInstance().env = FrameworkTools.stringToIntSafely(params, 0)
                currentData = ConfigCenter.loadConfig(BaseInfo.getInstance().env).toInfoData()
                BaseInfo.getInstance().pullClientConfig(SDKConfig.instance.activity,gameBiz)
                FrameworkHandler.instance.moduleCall("info", funcName = "set_env", params = params)
                KibanaDataReport.instance.start()
            }

            "info_set_game_version" -> {
                BaseInfo.getInstance().gameVersion = params
            }


            "info_set_game_parameters" -> {
                // Only the game and game_biz keys are read. The raw params are forwarded through
                // FrameworkHandler even when no game_biz is given.
                val gameParams = FrameworkTools.jsonToMapSafety(params)
                game = gameParams["game"]?.toString()
                val biz = gameParams["game_biz"]?.toString()
                if (!TextUtils.isEmpty(biz)) {
                    currentData?.apply {
                        // biz is non-empty here, so the throw does not fire; if currentData is
                        // null, the biz is dropped.
                        gameBiz = biz?: throw NullPointerException()
                    }
                }
                FrameworkHandler.instance.moduleCall("info","notice","set_game_config",params)
            }

            "info_set_domain_prefix" -> {
                if (!isSetEnv) {
                    // Null params keep the current domain.
                    BaseInfo.getInstance().domain = params ?: BaseInfo.getInstance().domain
                }
            }

            "info_set_device_id" -> {
                // Null params store DeviceUtils' id instead.
                BaseInfo.getInstance().deviceId = params ?: DeviceUtils.getDeviceID(SDKConfig.instance.activity)
            }
            "info_set_language" -> {
                setLanguage(params)
            }
            else -> {}
        }
    }



    val countryCode: String get() {
        val locale = Locale.getDefault()
        // Gives the ISO alpha-3 country of the default locale, for example "USA" for en_US.
        return locale.isO3Country
    }

    /**
     * Builds InfoData for any env and biz without touching currentData.
     */
    fun getInfoDataByEnv(env: Int,gameBiz:String): InfoData {
        return ConfigCenter.loadConfig(env,gameBiz).toInfoData()
    }

    /**
     * env, channelVersion and domain keep their defaults, so equals on these objects compares env
     * 0 and in effect only gameBiz.
     */
    private fun EnvConfig.toInfoData(): InfoData {
        return InfoData().apply {
            appId = this@toInfoData.appId
            appKey = this@toInfoData.appKey
            gameBiz = this@toInfoData.gameBiz
            gameType = ConfigCenter.runtimeConfig().game()
        }
    }

    private fun setLanguage(params: String?) {
        // Null params store the default tag ("en" for oversea builds, "ch-zn" otherwise). Only
        // non-null params go to BaseInfo.setLanguage with the current appId, and its callback
        // refreshes HttpUtils' timeout notices with localized status strings when the returned
        // language list is non-empty.
        val lang = if (H.isOversea()) "en" else "ch-zn"
        BaseInfo.getInstance().lang = params ?: lang
        if(params != null) BaseInfo.getInstance().setLanguage(params, appId) { lang, lang_list ->
            if (lang_list != null && lang_list.isNotEmpty()) {
                HttpUtils.setTimeOutNotice(BaseInfo.getInstance().getString("status_code_429"),BaseInfo.getInstance().getString("status_code_4xx"), BaseInfo.getInstance().getString("status_code_5xx"))
            }
        }
    }
}
