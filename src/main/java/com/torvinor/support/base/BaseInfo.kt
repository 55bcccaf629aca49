package com.torvinor.support.base

import android.app.Activity
import android.content.Context
import com.torvinor.framework.utils.ComboLog
import com.torvinor.framework.utils.FrameworkTools
import com.torvinor.support.constants.Keys
import com.landaRen.support.http.OkhttpHelper
import com.landaRen.support.http.SimpleCallback
import com.landaRen.support.utils.GsonUtils

/**
 * Game and device info, the string table of the current language and the client config that the
 * server hands out for the game.
 */
class BaseInfo private constructor() {
    var channelId = 1
    var subChannelId = 1
    var env = 0
    var clientType = 2
    var orientation = 0
    var domain = ""
    var comboVersion: String? = null
    var deviceId: String? = null
    var gameVersion: String? = null
    var isInit = false

    /**
     * The language the SDK shows, and the one the game passed to all_set_language.
     */
    var lang = "en"
    var gameSetLanguage = ""

    /**
     * The strings of lang, by key.
     */
    var strings: Map<String, String> = emptyMap()

    /**
     * The client config: the server's "vals" for the game.
     */
    var config: Map<String, Any> = emptyMap()

    private var context: Context? = null
    private val configReadyCallbacks = ArrayList<IConfigReadyCallback>()

    interface IConfigReadyCallback {
        fun whenReady(config: Map<String, Any>)
    }

    fun init(activity: Activity) {
        context = activity.applicationContext
    }

    fun initSdkVersion(context: Context) {
        comboVersion = FrameworkTools.getSdkVersion(context)
    }

    /**
     * The string of key in the current language, or the key itself when the table lacks it.
     */
    fun getString(key: String): String = strings[key] ?: key

    /**
     * Loads the strings of lang from the server, keeps them for setLanguageByCache and hands them
     * to callback, or null when they can't be had.
     */
    fun setLanguage(lang: String, appId: Int, callback: (String, Map<String, String>?) -> Unit) {
        val params = mapOf("lang" to lang, "app_id" to appId.toString())
        OkhttpHelper.get(H.base + "combo/box/api/language", params, H.header, object : SimpleCallback<Map<String, String>>() {
            override fun onUiSuccess(data: Map<String, String>?) {
                if (!data.isNullOrEmpty()) {
                    this@BaseInfo.lang = lang
                    strings = data
                    prefs()?.edit()?.putString(LANGUAGE_PREFIX + lang, GsonUtils.toString(data))?.apply()
                }
                callback(lang, data)
            }

            override fun onUiFailure(code: Int, msg: String?) {
                ComboLog.w("load language $lang failed: $code $msg")
                callback(lang, null)
            }
        })
    }

    /**
     * Takes language, or defaultLanguage when it is empty, with the strings last loaded for it.
     */
    fun setLanguageByCache(language: String?, defaultLanguage: String) {
        lang = if (language.isNullOrEmpty()) defaultLanguage else language
        prefs()?.getString(LANGUAGE_PREFIX + lang, null)?.let {
            strings = GsonUtils.toMaps<String>(it) ?: strings
        }
    }

    /**
     * Loads the client config of gameBiz; the callbacks registered get it when it arrives, and the
     * last one stays in use when the server can't be reached.
     */
    fun pullClientConfig(activity: Activity, gameBiz: String) {
        context = activity.applicationContext
        prefs()?.getString(Keys.COMBO_CLIENT_CONFIG, null)?.let {
            config = GsonUtils.toMaps<Any>(it) ?: config
        }
        val params = mapOf("game_biz" to gameBiz, "client_type" to clientType.toString())
        OkhttpHelper.get(H.cdnBase + "combo/box/api/config", params, H.header, object : SimpleCallback<Map<String, Any>>() {
            override fun onUiSuccess(data: Map<String, Any>?) {
                @Suppress("UNCHECKED_CAST")
                val vals = data?.get(Keys.VALS) as? Map<String, Any> ?: return
                config = vals
                prefs()?.edit()?.putString(Keys.COMBO_CLIENT_CONFIG, GsonUtils.toString(vals))?.apply()
                ArrayList(configReadyCallbacks).forEach { it.whenReady(vals) }
            }

            override fun onUiFailure(code: Int, msg: String?) {
                ComboLog.w("pull client config failed: $code $msg")
            }
        })
    }

    fun registerConfigReadyCallback(callback: IConfigReadyCallback) {
        configReadyCallbacks.add(callback)
    }

    fun unregisterConfigReadyCallback(callback: IConfigReadyCallback) {
        configReadyCallbacks.remove(callback)
    }

    private fun prefs() = context?.getSharedPreferences("combo_base_info", Context.MODE_PRIVATE)

    companion object {
        private const val LANGUAGE_PREFIX = "language_"

        @get:JvmName("instance")
        val instance = BaseInfo()

        fun getInstance() = instance
    }
}
