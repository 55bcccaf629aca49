/*
 * Holds the env code as a string and derives only the oversea and dev checks from it, while the
 * URL bases come from ConfigCenter's current config. Each header read builds a fresh map from the
 * info module and BaseInfo, so it reflects their values at the time of the call. Paired JvmName
 * getters and get-methods give Java callers both call styles.
 */
package com.torvinor.support.base

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.torvinor.framework.module.info.InfoModuleHandler
import com.torvinor.support.config.ConfigCenter
import com.landaRen.support.utils.DeviceUtils
import java.net.URLEncoder

/**
 * The combo API's bases and headers for the env the game set. Envs 2 and 3 are overseas, 1 and 3
 * development.
 */
object H {
    /**
     * Defaults to "0", which is neither overseas nor development; setEnv stores any code as given.
     */
    private var env = "0"

    fun setEnv(env: String) {
        this.env = env
    }

    val base: String
        @JvmName("baseUrl") get() = ConfigCenter.currentConfig().apiSDKDomain

    fun getBase() = base

    val cdnBase: String
        get() = ConfigCenter.currentConfig().cdnDomain

    val header: Map<String, String>
        @JvmName("commonHeader") get() = getHeader(emptyMap())

    fun getHeader() = header

    /**
     * The common headers with extra added, such as the "platform" marker of the login module's requests.
     */
    fun getHeader(extra: Map<String, String>): Map<String, String> {
        val info = InfoModuleHandler.instance
        // The common keys are written after the extra ones, so an extra entry with the same name
        // is overwritten.
        val header = HashMap(extra)
        header["x-rpc-app_id"] = info.appId.toString()
        header["x-rpc-channel_id"] = info.channelId.toString()
        header["x-rpc-client_type"] = BaseInfo.instance.clientType.toString()
        // The values taken from device and info strings are URL-encoded; the three written with
        // toString are not.
        header["x-rpc-device_id"] = URLEncoder.encode(info.deviceId ?: "")
        header["x-rpc-device_model"] = URLEncoder.encode(DeviceUtils.getDeviceModel())
        header["x-rpc-sys_version"] = URLEncoder.encode(DeviceUtils.getSystemVersion())
        header["x-rpc-language"] = URLEncoder.encode(info.language)
        header["x-rpc-combo_version"] = URLEncoder.encode(BaseInfo.instance.comboVersion ?: "")
        header["x-rpc-game_biz"] = URLEncoder.encode(info.gameBiz)
        return header
    }

    fun isOversea() = env == "2" || env == "3"

    val isOversea: Boolean
        @JvmName("oversea") get() = isOversea()

    fun isDev() = env == "1" || env == "3"

    /**
     * Opens url in the browser.
     */
    fun jumpWeb(activity: Activity, url: String, newTask: Boolean, clearTop: Boolean) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        if (newTask) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        if (clearTop) intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        activity.startActivity(intent)
    }
}
