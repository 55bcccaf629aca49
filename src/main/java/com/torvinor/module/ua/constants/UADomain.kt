/*
 * Holds the endpoint addresses and request headers for the user-agreement module. The three URL
 * fields start with defaults, and setEnv replaces them together from the loaded environment
 * config, so it must run before reading base or calling getAgreementUrl for that environment to
 * apply. getAgreementUrl fills the four placeholders of the chosen template, and header builds a
 * new map on each read.
 */
package com.torvinor.module.ua.constants

import com.torvinor.framework.base.SDKConfig
import com.torvinor.framework.module.info.InfoModuleHandler
import com.torvinor.module.ua.UserAgreementHandler
import com.torvinor.support.base.BaseInfo
import com.torvinor.support.config.ConfigCenter
import com.landaRen.support.utils.DeviceUtils
import java.net.URLEncoder

object UADomain {

    var base = "https://api-sdk.example/"

    var privateAgreement =
        "https://user.example#/about/privacyInGame?app_id=%s&lang=%s&channel_id=%s&biz=%s"
    var userAgreement =
        "https://user.example#/about/userAgreementInGame?app_id=%s&lang=%s&channel_id=%s&biz=%s"


    fun setEnv(env: Int, gameBiz: String = "") {
        val config = ConfigCenter.loadConfig(env, gameBiz)
        base = config.apiSDKDomain
        // Only the domain changes per environment; the fragment and its placeholders stay fixed,
        // with type=sdk added before the '#'.
        privateAgreement =
            config.userDomain + "?type=sdk#/about/privacyInGame?app_id=%s&lang=%s&channel_id=%s&biz=%s"
        userAgreement =
            config.userDomain + "?type=sdk#/about/userAgreementInGame?app_id=%s&lang=%s&channel_id=%s&biz=%s"
    }


    /**
     * Rebuilt on every access, so current language and channel values are always sent; client_type
     * is the one value not URL-encoded, and a null device id becomes an empty string.
     */
    val header: Map<String, String> get() {
        val hashMap = HashMap<String, String>()
        URLEncoder.encode(InfoModuleHandler.getInstance().deviceId ?: "").apply {
            hashMap["x-rpc-device_id"] = this
        }
        URLEncoder.encode(DeviceUtils.getSystemVersion()).apply {
            hashMap["x-rpc-sys_version"] = this
        }
        URLEncoder.encode(DeviceUtils.getDeviceModel()).apply {
            hashMap["x-rpc-device_model"] = this
        }
        URLEncoder.encode(DeviceUtils.getUserName(SDKConfig.getInstance().activity)).apply {
            hashMap["x-rpc-device_name"] = this
        }
        hashMap["x-rpc-client_type"] = BaseInfo.getInstance().clientType.toString()
        URLEncoder.encode(UserAgreementHandler.getInstance().language).apply {
            hashMap["x-rpc-language"] = this
        }
        URLEncoder.encode(UserAgreementHandler.getInstance().channelVersion).apply {
            hashMap["x-rpc-channel_version"] = this
        }
        URLEncoder.encode(UserAgreementHandler.getInstance().channelId).apply {
            hashMap["x-rpc-channel_id"] = this
        }
        return hashMap
    }

    // type 1 selects the user agreement, anything else the privacy agreement
    fun getAgreementUrl(
        type: Int,
        appId: String,
        language: String,
        channelId: String,
        biz: String,
    ): String {
        // The argument order appId, language, channelId, biz matches the app_id, lang, channel_id,
        // biz placeholders.
        return String.format(
            if (type == 1) userAgreement
            else privateAgreement,
            appId, language, channelId, biz
        )
    }
}
