/*
 * Base class that a push implementation extends. Every hook is open and empty by default, so a
 * subclass overrides only the calls forwarded by PushModule that it needs. Two final helpers POST
 * a signed request to bind or unbind this device's alias and report the outcome through a Boolean
 * callback. A third helper builds the ret/msg/data result string.
 */
package com.torvinor.module.push

import android.content.Context
import android.content.Intent
import android.text.TextUtils

import com.torvinor.framework.module.info.InfoModuleHandler
import com.torvinor.framework.utils.ComboLog
import com.torvinor.support.base.H
import com.landaRen.support.http.OkhttpHelper
import com.landaRen.support.http.SimpleCallback
import com.landaRen.support.utils.GsonUtils
import com.landaRen.support.utils.Tools

abstract class PushTemp {

    /**
     * 初始化推送 sdk
     */
    open fun init() { }

    /**
     * 走 [com.torvinor.module.push.PushModule.attachBaseContext]
     */
    open fun attachBaseContext(context: Context) { }

    /**
     * 走 [com.torvinor.module.push.PushModule.appOnCreate]
     */
    open fun appOnCreate(context: Context) { }

    /**
     * 走 [com.torvinor.module.push.PushModule.onNewIntent]
     */
    open fun onNewIntent(intent: Intent?) { }

    /**
     * 设置 alias
     */
    open fun setAlias(params: String?) { }

    /**
     * 设置 tag
     */
    open fun setTags(params: String?) { }

    /**
     * 添加 tag
     */
    open fun addTags(params: String?) { }

    /**
     * 删除 tag
     */
    open fun deleteTags(params: String?) { }

    /**
     * 清空 tag
     */
    open fun cleanTags(params: String?) { }

    /**
     * 删除 alias
     */
    open fun deleteAlias(params: String?) { }

    /**
     * Reached through GET_ALL_TAGS in PushModule.invoke. It returns nothing, matching invokeReturn
     * there, which always yields an empty string.
     */
    open fun getAllTags(params: String?) { }

    /**
     * 添加本地推送
     */
    open fun addLocalNotification(params: String?) { }

    /**
     * 删除本地推送
     */
    open fun removeLocalNotification(params: String?) { }

    /**
     * 清空通知栏本地推送
     */
    open fun clearLocalNotifications(params: String?) { }

    /**
     * 游戏初始化后调用该方法
     */
    open fun gameInit() { }


    /**
     * 进入游戏
     */
    open fun enterGame() { }

    /**
     * 查询标签绑定状态
     */
    open fun checkTagBindState(params: String?) { }

    /**
     * 上报 alias
     *
     * @param deviceToken 上报的 token
     * @param uid 用户的 uid ，若不传则取 [PushUtils.getRoleId]
     * @param callback 失败 -> false ; 成功 -> true
     */
    fun reportAlias(
        deviceToken: String?,
        uid: String? = PushUtils.getRoleId(),
        callback: (Boolean) -> Unit
    ) {
        // Checks run in the order token, uid, region. The first empty value logs, calls callback
        // with false before any request is built, and returns.
        if (TextUtils.isEmpty(deviceToken)) {
            ComboLog.e("report alias failed ,the device token is empty")
            callback.invoke(false)
            return
        }
        // When uid is omitted, the default PushUtils.getRoleId() is evaluated anew on each call.
        // An explicit null also fails this check.
        if (TextUtils.isEmpty(uid)) {
            ComboLog.e("report alias ,because the uid is null")
            callback.invoke(false)
            return
        }
        val region = PushUtils.getRegion()
        if (TextUtils.isEmpty(region)) {
            ComboLog.e("report alias failed,because the region is null")
            callback.invoke(false)
            return
        }
        // ts is whole seconds because Long division drops the remainder, so 12345 ms becomes 12. A
        // null deviceId is sent as an empty string, so the device_id key is always present in the
        // signed map.
        val parameter = hashMapOf<String, Any>(
            Pair("app_id", InfoModuleHandler.getInstance().appId),
            Pair("channel_id", InfoModuleHandler.getInstance().channelId),
            Pair("device_token", deviceToken as Any),
            Pair("ts", System.currentTimeMillis() / 1000),
            Pair("alias", uid as Any),
            Pair("region", region as Any),
            Pair("device_id", InfoModuleHandler.getInstance().deviceId ?: "")

        )
        // The sign is computed over the map before the sign key is added. It therefore covers
        // exactly the seven fields above and not itself, and any field added, removed or renamed
        // changes what is signed.
        parameter["sign"] = Tools.signNew(parameter, InfoModuleHandler.getInstance().appKey)
        // The request goes to the setAlias path. onUiFailure maps to false, and onUiSuccess maps
        // to true whatever data the response carries.
        OkhttpHelper.post(
            H.getBase() + "combo/postman/device/setAlias",
            parameter,
            H.getHeader(),
            object : SimpleCallback<Any>() {
                override fun onUiFailure(code: Int, msg: String?) {
                    ComboLog.e("report alias error , code : $code , msg : $msg")
                    callback.invoke(false)
                }

                override fun onUiSuccess(data: Any?) {
                    callback.invoke(true)
                }
            }, false
        )
    }

    /**
     * 请求服务端删除 alias
     *
     * @param deviceToken 上报的 token
     * @param uid 用户的 uid ，若不传则取 [PushUtils.getRoleId]
     * @param callback 失败 -> false ; 成功 -> true
     */
    fun serverDelAlias(
        deviceToken: String?,
        uid: String? = PushUtils.getRoleId(),
        callback: (Boolean) -> Unit
    ) {
        // Validation, parameters and signing are the same as in reportAlias; only the delAlias
        // path and the log texts differ.
        if (TextUtils.isEmpty(deviceToken)) {
            ComboLog.e("del alias failed ,the device token is empty")
            callback.invoke(false)
            return
        }
        if (TextUtils.isEmpty(uid)) {
            ComboLog.e("del alias ,because the uid is null")
            callback.invoke(false)
            return
        }
        val region = PushUtils.getRegion()
        if (TextUtils.isEmpty(region)) {
            ComboLog.e("del alias failed,because the region is null")
            callback.invoke(false)
            return
        }
        val parameter = hashMapOf<String, Any>(
            Pair("app_id", InfoModuleHandler.getInstance().appId),
            Pair("channel_id", InfoModuleHandler.getInstance().channelId),
            Pair("device_token", deviceToken as Any),
            Pair("ts", System.currentTimeMillis() / 1000),
            Pair("alias", uid as Any),
            Pair("region", region as Any),
            Pair("device_id", InfoModuleHandler.getInstance().deviceId ?: "")

        )
        parameter["sign"] = Tools.signNew(parameter, InfoModuleHandler.getInstance().appKey)
        OkhttpHelper.post(
            H.getBase() + "combo/postman/device/delAlias",
            parameter,
            H.getHeader(),
            object : SimpleCallback<Any>() {
                override fun onUiFailure(code: Int, msg: String?) {
                    ComboLog.e("del alias error , code : $code , msg : $msg")
                    callback.invoke(false)
                }

                override fun onUiSuccess(data: Any?) {
                    callback.invoke(true)
                }
            }, false
        )
    }

    /**
     * 获取结果信息 json
     */
    fun getResultJson(
        code: Int = 0,
        msg: String = "成功",
        data: Map<*, Any?>? = null
    ): String {
        // ret and msg are always present. With all defaults, the map holds ret 0 and msg 成功 and
        // has no data key.
        val result = hashMapOf<String, Any>(
            "ret" to code,
            "msg" to msg,
        )
        // A null data leaves the key out entirely instead of writing data as null before GsonUtils
        // serializes the map.
        data?.let {
            result["data"] = it
        }
        return GsonUtils.toString(result)
    }
}
