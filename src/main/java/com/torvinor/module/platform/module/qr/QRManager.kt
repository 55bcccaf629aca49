/*
 * Runs QR-code login: it checks the signed-in user, opens a scanner activity configured through
 * reflection, checks each scanned code with the server, and on confirmation sends a signed confirm
 * request. open builds the scanner's config and attaches a dynamic proxy as its scan callback. The
 * proxy passes the scanned text and a finish handle to deal, which checks app_id and ticket and
 * posts them to the scan endpoint. On success it shows a dialog whose confirm button calls login.
 * login builds its payload from getRawData and posts it to the confirm endpoint.
 */
package com.torvinor.module.platform.module.qr

import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import com.torvinor.framework.base.SDKConfig
import com.torvinor.framework.module.info.InfoModuleHandler
import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.platform.PlatformModule
import com.torvinor.module.platform.data.SDKData
import com.torvinor.module.platform.utils.PlatformTools
import com.torvinor.module.platform.view.EnsureTwoBtnDialog
import com.torvinor.support.base.H
import com.landaRen.support.http.OkhttpHelper
import com.landaRen.support.http.SimpleCallback
import com.landaRen.support.utils.ReflectionUtils
import com.landaRen.support.utils.ToastUtils
import com.landaRen.support.utils.Tools
import org.json.JSONObject
import java.io.Serializable
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method

/**
 * Singleton reached through instance or getInstance(). The private constructor and Holder object
 * mean only Holder creates the one QRManager.
 */
class QRManager private constructor() : Serializable {

    private object Holder {
        val holder = QRManager()
    }

    companion object {
        /**
         * Renaming the Java getter to instance() stops it clashing with the explicit getInstance()
         * below, which would have the same JVM signature.
         */
        @get:JvmName("instance")
        val instance: QRManager = Holder.holder

        fun getInstance() = instance
    }

    /**
     * ext is not read here. It is captured by the scan callback and sent as payload.ext in login.
     * Any exception while building or starting the scanner is logged and swallowed, so the scanner
     * just does not open.
     */
    fun open(ext: String) {
        //扫码弹登录框需要进行登陆检测
        val userData = SDKData.instance.userData
        if (userData == null) {
            ToastUtils.show(
                SDKConfig.instance.activity,
                PlatformTools.getString("combo_login_first")
            )
            return
        }
        // The check compares with true, so a missing or non-Boolean "guest" value lets the scan go
        // ahead.
        if (InfoModuleHandler.instance.channelId == 1
            && userData.getDataByKey("guest") == true
        ) {
            ToastUtils.show(
                SDKConfig.instance.activity,
                PlatformTools.getString("combo_guest_scan_invalid")
            )
            return
        }

        try {
            // The scanner classes are found by fully qualified name at runtime. If one is renamed,
            // the lookup throws into the catch below, not at compile time.
            val captureActivityClass: Class<*> =
                ReflectionUtils.getClass("com.torvinor.module.platform.zxing.android.CaptureActivity")
            val intent: Intent = Intent(SDKConfig.instance.activity, captureActivityClass)
            // 获取 ZxingConfig 新实例
            val zxingConfig: Any? =
                ReflectionUtils.newInstance("com.torvinor.module.platform.zxing.bean.ZxingConfig")

            // 设置不为全屏扫码
            ReflectionUtils.invokeMethod(
                zxingConfig,
                "setFullScreenScan",
                arrayOf<Class<*>>(Boolean::class.javaPrimitiveType!!),
                arrayOf(false)
            )

            // 获取 ScanResult
            val scanResultClazz: Class<*> =
                ReflectionUtils.getClass("com.torvinor.module.platform.zxing.bean.ZxingConfig\$ScanResult")
            // Every call on the generated ScanResult object reaches invoke, whatever the method
            // name. args[0] is taken as the scanned text and args[1] as the object that later gets
            // onValid or onInvalid.
            val scanResultInstance: Any? = ReflectionUtils.newInstanceInterface(
                QRManager::class.java.classLoader,
                "com.torvinor.module.platform.zxing.bean.ZxingConfig\$ScanResult",
                object : ScanResultProxy {
                    override fun invoke(proxy: Any, method: Method, args: Array<Any>?): Any? {
                        if (args == null) {
                            deal(null, ext, null)
                        } else {
                            deal(args[0], ext, args[1])
                        }
                        return null
                    }
                })
            // 设置 ScanResult
            ReflectionUtils.invokeMethod(
                zxingConfig,
                "setScanResult",
                arrayOf(scanResultClazz),
                arrayOf(scanResultInstance)
            )
            // 获取 UINoticeWords Clazz
            val uiNoticeWordsClazz: Class<*> =
                ReflectionUtils.getClass("com.torvinor.module.platform.zxing.bean.UINoticeWords")
            // The seven strings are matched to the constructor by position, so their order must
            // match the UINoticeWords constructor parameters.
            val uiNoticeWordsInstance: Any? = ReflectionUtils.newInstance(
                "com.torvinor.module.platform.zxing.bean.UINoticeWords",
                arrayOf(
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java
                ),
                arrayOf(
                    PlatformTools.getString("combo_qrcode_title"),
                    PlatformTools.getString("combo_go_setting"),
                    PlatformTools.getString("combo_qrcode_notice_scan"),
                    PlatformTools.getString("file_upload_setting_camera_title"),
                    PlatformTools.getString("combo_qrcode_notice_permission"),
                    PlatformTools.getString("combo_platform_cancel"),
                    PlatformTools.getString("scan_tips_request_camera_permission")
                )
            )
            // 设置 UINoticeWords
            ReflectionUtils.invokeMethod(
                zxingConfig,
                "setNoticeWords",
                arrayOf(uiNoticeWordsClazz),
                arrayOf(uiNoticeWordsInstance)
            )

            // 设置 Intent 额外数据
            intent.putExtra(
                ReflectionUtils.getStaticFieldValue(
                    "com.torvinor.module.platform.zxing.common.Constant",
                    "INTENT_ZXING_CONFIG"
                ) as String,
                zxingConfig as Serializable
            )
            // 启动 Activity
            SDKConfig.instance.activity.startActivity(intent)
            // This is reached, and the open is reported, only if startActivity returned without
            // throwing.
            PlatformTools.analysisReport("qrcode")
        } catch (e: Exception) {
            ComboLog.d("QRManager.open", e)
        }
    }

    /**
     * Lets the anonymous scan handler be one type that is both an InvocationHandler and
     * Serializable.
     */
    interface ScanResultProxy : InvocationHandler, Serializable

    private fun deal(data: Any?, ext: String, scanFinish: Any?) {
        val uri = Uri.parse(data as String)
        val appId = uri.getQueryParameter("app_id")
        val ticket = uri.getQueryParameter("ticket")
        val appName = uri.getQueryParameter("app_name")
        if (TextUtils.isEmpty(appId)
            || appId != InfoModuleHandler.instance.appId.toString()
            || TextUtils.isEmpty(ticket)
        ) {
            ToastUtils.show(
                SDKConfig.instance.activity,
                PlatformTools.getString("combo_invalid_qrcode")
            )
            // onInvalid is looked up and called with no parameters on the finish handle.
            ReflectionUtils.invokeMethod(scanFinish, "onInvalid", null, null)
            return
        }
        //二维码是否有效
        val map = hashMapOf<String, Any?>(
            "app_id" to appId!!.toInt(),
            "ticket" to ticket,
            "device" to InfoModuleHandler.instance.deviceId,
            "ts" to System.currentTimeMillis() / 1000L
        )
        // The signature is computed before "sign" is added, so it covers only the four fields
        // above.
        map["sign"] = Tools.signNew(map, InfoModuleHandler.instance.appKey)
        OkhttpHelper.post(
            "${H.base}combo/panda/qrcode/scan",
            map,
            object : SimpleCallback<Any?>() {
                // Every failure, network or server-side, is shown to the user as an expired code.
                override fun onUiFailure(code: Int, msg: String?) {
                    ToastUtils.show(
                        SDKConfig.instance.activity,
                        PlatformTools.getString("combo_expired_qrcode")
                    )
                    ReflectionUtils.invokeMethod(scanFinish, "onInvalid", null, null)
                }

                override fun onUiSuccess(ret: Any?) {
                    // The scanner is told the code is valid before the confirmation dialog
                    // appears.
                    ReflectionUtils.invokeMethod(scanFinish, "onValid", null, null)
                    PlatformTools.analysisReport("qrcode_verify")
                    val dialog = EnsureTwoBtnDialog(
                        SDKConfig.instance.activity,
                        String.format(
                            PlatformTools.getString("combo_ensure_login_tips"),
                            appName
                        ),
                        PlatformTools.getString("combo_platform_cancel"),
                        PlatformTools.getString("combo_ensure_login")
                    )
                    // login is asynchronous, so the dialog closes right away and does not wait for
                    // the confirm result.
                    dialog.rightCallback = {
                        PlatformTools.analysisReport("qrcode_verify_enter")
                        login(appId.toInt(), ticket!!, ext)
                        dialog.dismiss()
                    }
                    dialog.leftCallback = {
                        dialog.dismiss()
                    }
                    dialog.show()
                }
            }
        )
    }

    internal fun login(appId: Int, ticket: String, ext: String) {
        var ext = ext
        if (TextUtils.isEmpty(ext)) {
            ext = ""
        }
        // The payload travels as a nested map under "payload" in the request body.
        val payload = hashMapOf<String, Any?>(
            "proto" to "Combo",
            "raw" to getRawData(),
            "ext" to ext
        )

        val map = hashMapOf<String, Any?>(
            "app_id" to appId,
            "ticket" to ticket,
            "device" to InfoModuleHandler.instance.deviceId,
            "payload" to payload,
            "ts" to System.currentTimeMillis() / 1000L
        )
        // The signature is computed over a flat copy where each payload field is its own dotted
        // key, e.g. "payload.raw". Any new payload field must also be added here, or it will not
        // be covered by the signature.
        val sortMap = HashMap<String, Any?>()
        sortMap.putAll(map)
        sortMap.remove("payload")
        sortMap["payload.proto"] = payload["proto"]
        sortMap["payload.raw"] = payload["raw"]
        sortMap["payload.ext"] = payload["ext"]

        // sortMap never contains "sign", so the signature does not cover itself.
        map["sign"] = Tools.signNew(sortMap, InfoModuleHandler.instance.appKey)

        OkhttpHelper.post(
            "${H.base}combo/panda/qrcode/confirm",
            map,
            object : SimpleCallback<Any?>() {
                override fun onUiFailure(code: Int, msg: String?) {
                    ToastUtils.show(
                        SDKConfig.instance.activity,
                        PlatformTools.getString("combo_scan_qrcode_fail")
                    )
                    // code and msg are sent as strings, so a null msg is reported as "null".
                    PlatformTools.analysisReport("qrcode_verify_result",
                        mutableMapOf("success" to "false", "msg" to "$msg", "code" to "$code"))
                }

                override fun onUiSuccess(ret: Any?) {
                    ToastUtils.show(
                        SDKConfig.instance.activity,
                        PlatformTools.getString("combo_scan_qrcode_succ")
                    )
                    PlatformTools.analysisReport("qrcode_verify_result",
                        mutableMapOf("success" to "true"))
                }
            }
        )
    }

    /**
     * With an empty qrRawData, the user data is sent as JSON. Otherwise qrRawData is merged over
     * it, winning on duplicate keys: user {uid:1,name:a} plus {name:b} gives {uid:1,name:b}. A
     * null mTemp or qrRawData throws before either branch. Only the first branch catches errors
     * and returns "".
     */
    private fun getRawData(): String {
        return if (PlatformModule.mTemp?.qrRawData!!.isEmpty()) {
            try {
                val map = SDKData.instance.userData!!.toDataJSON()
                JSONObject(map).toString()
            } catch (e: Exception) {
                ComboLog.e("get raw data error", e)
                ""
            }
        } else {
            // This branch has no try, so a null userData or a JSON error here propagates out of
            // login.
            val userDataMap = SDKData.instance.userData!!.toDataJSON()
            val qrRawData = PlatformModule.mTemp?.qrRawData!!
            val merged = userDataMap.toMutableMap()
            merged.putAll(qrRawData)
            JSONObject(merged).toString()
        }
    }
}
