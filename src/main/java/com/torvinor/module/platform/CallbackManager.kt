/*
 * Turns the results of SDK operations (init, login, logout, role switch, pay, exit, notifications)
 * into JSON strings and passes each one to FrameworkHandler's callback under a fixed or given
 * function name. Most methods build the payload through getResultJson, which puts the code under
 * "ret", msg under "msg" and any data under "data", then sends an extra error report whenever ret
 * is non-zero. Logout, role switch and the logout notification first clear shared SDKData state
 * and stop anti-indulgence, but only when the code is 0. One shared instance is reached through
 * the companion object.
 */
package com.torvinor.module.platform

import android.text.TextUtils
import com.torvinor.framework.base.FrameworkHandler
import com.torvinor.module.platform.data.SDKData
import com.torvinor.module.platform.module.ai.AntiIndulgenceManager
import com.torvinor.module.platform.module.ai.AntiIndulgenceManagerV2
import com.torvinor.module.platform.utils.PlatformTools
import com.torvinor.support.base.H
import com.landaRen.support.utils.GsonUtils
import org.json.JSONObject

/**
 * 统一管理CallBack　Action
 *
 */
class CallbackManager private constructor() {

    /**
     * The private constructor and this nested object leave a single instance, created when the
     * holder is first read through the companion.
     */
    private object CallbackManagerHolder {
        val holder = CallbackManager()
    }

    /**
     * 初始化回调
     * @param code 结果码
     * @param msg 结果message
     */
    fun callInitResult(code: Int, msg: String) {
        // Init, login and pay results also go to PlatformTools.kibanaReport before the game is
        // called back, whatever the code is.
        PlatformTools.kibanaReport(hashMapOf("type" to "init_callback", "func_name" to "init", "code" to code, "msg" to msg))
        FrameworkHandler.getInstance().callback("login_init", getResultJson(code, msg))
    }

    /**
     * 登录回调
     * @param code 结果码
     * @param msg 结果message
     */
    fun callLoginResult(code: Int, msg: String) {
        PlatformTools.kibanaReport(hashMapOf("type" to "login_callback", "func_name" to "login", "code" to code, "msg" to msg))
        // A call with only code and msg resolves to this overload rather than the one with a
        // defaulted data parameter, so the JSON then has no data key.
        FrameworkHandler.getInstance().callback("login_login", getResultJson(code, msg))
    }

    /**
     * 登录回调,带data
     * @param code 结果码
     * @param msg 结果message
     * @param data 登录数据
     */
    fun callLoginResult(code: Int, msg: String, data: Map<String, Any>? = null) {
        PlatformTools.kibanaReport(hashMapOf("type" to "login_callback", "func_name" to "login", "code" to code, "msg" to msg, "data" to data))
        // A null data leaves the data key out of the JSON, but the kibana map still holds a data
        // entry set to null.
        FrameworkHandler.getInstance().callback("login_login", getResultJson(code, msg, data))
    }

    /**
     * 登录回调(带指定渠道登录)
     */
    fun callLoginWithAccountResult(code: Int, msg: String, data: Map<String, Any>? = null) {
        PlatformTools.kibanaReport(hashMapOf("type" to "login_callback", "func_name" to "login", "code" to code, "msg" to msg, "data" to data))
        // The report is the same as for a normal login, but the game receives the result under
        // login_login_with_account.
        FrameworkHandler.getInstance().callback("login_login_with_account", getResultJson(code, msg, data))
    }

    /**
     * Unlike login, entering the game is not sent to kibanaReport; only a non-zero code triggers
     * the error report inside getResultJson.
     */
    fun callWillEnterGameResult(code: Int, msg: String, data: Map<String, Any>? = null) {
        FrameworkHandler.getInstance().callback("login_will_enter_game", getResultJson(code, msg, data))
    }

    /**
     * 其他回调
     */
    fun callOtherResult(funcName: String, code: Int, msg: String, data: Any? = null) {
        // Builds the same ret/msg/data shape as getResultJson but skips checkFailCallbackReport,
        // so a failing code here raises no error report; funcName is passed through unchecked.
        val resultMap = HashMap<String, Any>()
        resultMap["ret"] = code
        resultMap["msg"] = msg
        data?.let {
            resultMap["data"] = data
        }
        FrameworkHandler.getInstance().callback(funcName, GsonUtils.toString(resultMap))
    }

    fun callOtherResult(funcName: String, data: String) {
        // Forwards an already prepared string as it is, with no JSON wrapping and no report.
        FrameworkHandler.getInstance().callback(funcName, data)
    }

    /**
     * 注销回调
     * @param code 结果码
     * @param msg 结果message
     */
    fun callLogoutResult(code: Int, msg: String) {
        // While resetting is true the method returns at once, so nothing is cleared and
        // login_logout is not sent.
        if (resetting) return
        clearUser(code)

        FrameworkHandler.getInstance().moduleCall("login", "user_agreement", "hide", "")

        // A failed logout keeps userData and gameData; only a code of 0 drops them before the game
        // hears login_logout.
        if (code == 0) {
            FrameworkHandler.getInstance().moduleCall("login", "notice", "logout", "")

            if (H.isOversea()) {
                AntiIndulgenceManagerV2.getInstance().stop()
            } else {
                AntiIndulgenceManager.getInstance().stop()
            }


            SDKData.getInstance().userData = null
            SDKData.getInstance().gameData.clear()
        }
        FrameworkHandler.getInstance().callback("login_logout", getResultJson(code, msg))
    }

    /**
     * Set while a plugin is logged out only to reset it, whose login_logout result the game did
     * not ask for.
     */
    var resetting = false

    /**
     * 切角色回调
     * @param code 结果码
     * @param msg 结果message
     */
    fun callSwitchRoleResult(code: Int, msg: String) {
        // On success the role's gameData is cleared and anti-indulgence is stopped, but userData
        // stays, so the account remains logged in while a new role is chosen.
        clearRole(code)
        FrameworkHandler.getInstance().callback("login_switch_role", getResultJson(code, msg))
    }

    /**
     * 免确认注销回调
     * @param code 结果码
     * @param msg 结果message
     */
    fun callLogoutWithoutConfirm(code: Int, msg: String) {
        // Unlike callLogoutResult, this ignores resetting and does no further cleanup after
        // clearUser.
        clearUser(code)
        FrameworkHandler.getInstance().callback("login_logout_without_confirm", getResultJson(code, msg))
    }

    /**
     * 清理用户数据
     */
    private fun clearUser(code: Int) {
        // The user agreement is hidden for every code, even when the logout failed.
        FrameworkHandler.getInstance().moduleCall("login", "user_agreement", "hide", "")

        if (code == 0) {
            // clearRole receives the same code, so its own code == 0 check always passes here.
            clearRole(code)
            SDKData.getInstance().userData = null
        }
    }

    /**
     * 清理角色数据
     */
    private fun clearRole(code: Int) {
        if (code == 0) {
            FrameworkHandler.getInstance().moduleCall("login", "notice", "logout", "")
            stopAnti()
            SDKData.getInstance().gameData.clear()
        }
    }

    /**
     * 停止防沉迷相关模块
     */
    private fun stopAnti() {
        // Uses AntiIndulgenceManagerV2 when H.isOversea() returns true and AntiIndulgenceManager
        // otherwise; only one of the two is stopped.
        if (H.isOversea()) {
            AntiIndulgenceManagerV2.getInstance().stop()
        } else {
            AntiIndulgenceManager.getInstance().stop()
        }
    }

    /**
     * 其他回调
     */
    fun callNotifyResult(funcName: String, code: Int, msg: String) {
        // Passing null selects the Map<String, Any>? overload, the more specific of the two that
        // accept null; both overloads behave the same way.
        callNotifyResult(funcName, code, msg, null)
    }

    /**
     * 其他回调
     */
    fun callNotifyResult(funcName: String, code: Int, msg: String, data: Map<String, Any>? = null) {
        // Only login_notify_logout with code 0 clears userData and gameData and stops
        // anti-indulgence; unlike a logout, the notice module and the user agreement are not
        // called.
        if (funcName == "login_notify_logout" && code == 0) {
            if (H.isOversea()) {
                AntiIndulgenceManagerV2.getInstance().stop()
            } else {
                AntiIndulgenceManager.getInstance().stop()
            }

            SDKData.getInstance().userData = null
            SDKData.getInstance().gameData.clear()
        }
        FrameworkHandler.getInstance().callback(funcName, getResultJson(code, msg, data))
    }

    /**
     * 其他回调
     */
    fun callNotifyResult(funcName: String, code: Int, msg: String, data: Any? = null) {
        // This overload is chosen when the static type of data is not a Map; apart from that it
        // matches the one above.
        if (funcName == "login_notify_logout" && code == 0) {
            if (H.isOversea()) {
                AntiIndulgenceManagerV2.getInstance().stop()
            } else {
                AntiIndulgenceManager.getInstance().stop()
            }

            SDKData.getInstance().userData = null
            SDKData.getInstance().gameData.clear()
        }
        FrameworkHandler.getInstance().callback(funcName, getResultJson(code, msg, data))
    }

    /**
     * 支付回调
     * @param code 结果码
     * @param msg 结果message
     */
    fun callPayResult(code: Int, msg: String) {
        PlatformTools.kibanaReport(hashMapOf("type" to "pay_callback", "func_name" to "pay", "code" to code, "msg" to msg))
        FrameworkHandler.getInstance().callback("login_pay", getResultJson(code, msg))
    }

    /**
     * 支付回调, with data
     * @param code 结果码
     * @param msg 结果message
     * @param data 支付数据
     */
    fun callPayResult(code: Int, msg: String, data: Map<String, Any>? = null) {
        PlatformTools.kibanaReport(hashMapOf("type" to "pay_callback", "func_name" to "pay", "code" to code, "msg" to msg, "data" to data))
        FrameworkHandler.getInstance().callback("login_pay", getResultJson(code, msg, data))
    }

    /**
     * 退出回调
     * @param code 结果码
     * @param msg 结果message
     */
    fun callExitResult(code: Int, msg: String) {
        FrameworkHandler.getInstance().callback("login_exit", getResultJson(code, msg))
    }

    /**
     * 获取信息回调
     */
    fun callPriceTierResult(code: Int, msg: String, data: Any? = null) {
        FrameworkHandler.getInstance().callback("login_get_price_tier", getResultJson(code, msg, data))
    }

    /**
     * 将回调内容转成json字符串
     */
    private fun getResultJson(code: Int, msg: String, data: Any? = null): String {
        // Example: code 1, msg "fail" and data null give a JSON object with ret 1 and msg "fail"
        // and no data key; the error report then fires because ret is 1.
        val resultMap = HashMap<String, Any>()
        resultMap["ret"] = code
        resultMap["msg"] = msg
        data?.let {
            resultMap["data"] = data
        }

        val resultStr = GsonUtils.toString(resultMap)
        // The string is parsed back, so the check reads ret exactly as the game will receive it.
        checkFailCallbackReport(resultStr)
        return resultStr
    }

    /**
     * 检查callback数据，回调状态如果为失败则上报数据
     */
    private fun checkFailCallbackReport(data: String) {
        // An empty string is skipped because JSONObject would throw on it.
        if (TextUtils.isEmpty(data)) {
            return
        }

        val callbackJsonObject = JSONObject(data)
        // optInt gives 0 when ret is missing or not a number, so such payloads count as success.
        val ret = callbackJsonObject.optInt("ret")
        if (ret != 0) {
            // The report carries ret as a string and the whole JSON under msg, not just the
            // message text.
            PlatformTools.analysisReport("error", hashMapOf("ret" to callbackJsonObject.optInt("ret").toString(), "msg" to data))
        }
    }

    companion object {
        /**
         * Without this name the property getter would be getInstance() on the JVM and clash with
         * the function below; Java sees both instance() and getInstance().
         */
        @get:JvmName("instance")
        val instance = CallbackManagerHolder.holder

        fun getInstance() = instance
    }

}
