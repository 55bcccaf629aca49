/*
 * Runs the platform half of a game SDK: one shared instance drives login verification, the role
 * entry check, order creation before payment, price-tier and product lookups, language switching,
 * and confirmation dialogs for logout and exit. Most flows build a parameter map from
 * InfoModuleHandler and SDKData, post it with OkhttpHelper, and report the outcome through
 * CallbackManager from the UI callbacks of SimpleCallback. Login has two stages: loginVerify
 * stores the response entity and both listeners in fields and asks the user_agreement module to
 * load, and handlLoadUserAgreementResult later reads those fields to send the final login result.
 * attachBaseContext should run before init, willEnterGame and setLanguage, because each of them
 * checks context and skips its work while it is null. The two dialog fields stop a second logout
 * or exit prompt from being stacked on one that is still showing.
 */
package com.torvinor.module.platform

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.torvinor.framework.base.ComboConst
import com.torvinor.framework.base.FrameworkHandler
import com.torvinor.framework.base.SDKConfig
import com.torvinor.framework.module.info.InfoModuleHandler
import com.torvinor.framework.utils.ClassUtils
import com.torvinor.framework.utils.ComboLog
import com.torvinor.framework.view.ProgressViewUtils
import com.torvinor.lib.third.okhttp3.Request
import com.torvinor.lib.third.okhttp3.Response
import com.torvinor.module.platform.constants.PlatformConst
import com.torvinor.module.platform.constants.PlatformResult
import com.torvinor.module.platform.data.SDKData
import com.torvinor.module.platform.module.ai.AntiIndulgenceManager
import com.torvinor.module.platform.module.ai.AntiIndulgenceManagerV2
import com.torvinor.module.platform.utils.PlatformTools
import com.torvinor.module.platform.view.EnsureTipsDialog
import com.torvinor.module.platform.view.EnsureTwoBtnDialog
import com.torvinor.support.base.BaseInfo
import com.torvinor.support.base.H
import com.torvinor.support.base.ReportInterceptor
import com.torvinor.support.base.Text
import com.torvinor.support.base.Tools
import com.landaRen.sdk.analysis.AnalysisSDK
import com.landaRen.support.http.HttpUtils
import com.landaRen.support.http.OkhttpHelper
import com.landaRen.support.http.SimpleCallback
import com.landaRen.support.utils.DrawableUtils
import com.landaRen.support.utils.GsonUtils
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.StringUtils
import com.landaRen.support.utils.ToastUtils
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * The constructor is private, so the only instance is PlatformHolder.holder, reached through the
 * companion's instance getter.
 */
class PlatformHandler private constructor() {

    /**
     * Holds the exit prompt while it is on screen so that exit returns early instead of opening a
     * second one; each of the prompt's callbacks sets it back to null.
     */
    private var exitDialog: EnsureTwoBtnDialog? = null

    /**
     * Holds the logout prompt while it is on screen; logout returns early while it is showing, and
     * every callback of the prompt clears it so the next logout can show a new one.
     */
    private var logoutDialog: EnsureTwoBtnDialog? = null

    /**
     * Set by attachBaseContext. init, willEnterGame and setLanguage check it for null before doing
     * any work, and it is also passed to toasts and drawable loading.
     */
    var context: Context? = null

    /**
     * 登录的时候会用，验签广播出去的时候需要加入其他参数
     */
    private var paramsGetListener: ParamsGetListener? = null

    /**
     * 保存Entity方便处理显示协议之后的验签结果
     */
    private var entity: PlatformApiServer.LoginVerifyEntity? = null

    /**
     * 登录结果
     */
    interface LoginListener {

        /**
         * 登录成功
         */
        fun onSuccess()

    }

    /**
     * 结果
     */
    private var loginListener: LoginListener? = null

    /**
     * 云平台登录结果
     */
    var cloudLoginCallback: Map<String, Any>? = null

    /**
     * Runs once, when PlatformHolder creates the single instance, so the interceptor is added to
     * OkhttpHelper only once per process.
     */
    init {
        // Only requests that carry a non-empty "platform" header are reported. Requests without
        // that header pass through with no report.
        OkhttpHelper.addOkHttpClientsInterceptor(object : ReportInterceptor() {
            override fun needReport(request: Request, response: Response?, exception: java.lang.Exception?): Boolean {
                return !TextUtils.isEmpty(request.header("platform"))
            }

            // The base class handles the map first; PlatformTools.getKibanaData then receives the
            // same map.
            override fun callbackReport(reportDataMap: MutableMap<String, Any>) {
                super.callbackReport(reportDataMap)
                PlatformTools.getKibanaData(reportDataMap)
            }
        })
    }

    /**
     * 给接口使用的
     */
    interface ParamsGetListener {
        fun addParams(): String
    }

    /**
     * A Kotlin object is initialised on first access, so PlatformHandler is built the first time
     * instance is read, not when the class loads.
     */
    object PlatformHolder {
        val holder = PlatformHandler()
    }

    /**
     * Must be called before init, willEnterGame and setLanguage. Those methods skip their work,
     * and two of them log an error, while context is still null.
     */
    fun attachBaseContext(context: Context) {
        this.context = context
    }

    /**
     * Reports the module version from PlatformModule, not a value kept in this class.
     */
    val version: String
        get() = PlatformModule.getModuleVersion()

    /**
     * Both anti-indulgence managers are initialised on every call, whatever the region; only one
     * of them is started later, by enterGame or ping.
     */
    fun init() {
        AntiIndulgenceManager.instance.init()
        AntiIndulgenceManagerV2.instance.init()

        // Without a context the font size config is skipped, but the managers above are still
        // initialised.
        if (context != null) {
            val context = context!!
            // Each size key is optional. A key whose value is null changes the size by 0 in the
            // given direction.
            val configMap = Tools.getConfigMapJson(context, "config_combo.json")
            if (configMap.containsKey("word_size_add")) {
                Text.changeSize(Text.Type.ADD, configMap["word_size_add"]?.toInt() ?: 0)
            }
            if (configMap.containsKey("word_size_sub")) {
                Text.changeSize(Text.Type.SUB, configMap["word_size_sub"]?.toInt() ?: 0)
            }
        }
    }

    /**
     * A null temp makes this a no-op, with no login result sent.
     */
    fun login(temp: PlatformTemp?) {
        temp?.login()
    }

    /**
     * 进入游戏
     * 启动当前防沉迷
     */
    fun enterGame() {
        // Both the server id and the role id come from SDKData.gameData, which map2extData fills.
        // When StringUtils.isEmpty reports them empty, nothing is started.
        if (StringUtils.isEmpty(SDKData.instance.gameData.serverId, SDKData.instance.gameData.roleId)) {
            ComboLog.e("region or role id is empty,please check it")
            return
        }
        // Exactly one manager is started, chosen by H.isOversea().
        if (H.isOversea()) AntiIndulgenceManagerV2.instance.start() else AntiIndulgenceManager.instance.start()
    }

    /**
     * 注销
     */
    fun logout(temp: PlatformTemp?) {
        // A null temp returns with no logout result at all.
        temp?: return
        // Only these two logout types get the SDK's own confirmation prompt. Every other type
        // calls temp.logout() at once, with no prompt.
        if (temp.logoutType == PlatformConst.LogoutInfo.LOGOUT_TYPE_NOT_DIALOG || temp.logoutType == PlatformConst.LogoutInfo.LOGOUT_TYPE_NO_IMPLEMENT) {
            // A second call while the prompt is visible is ignored and sends no result.
            if (logoutDialog?.isShowing == true) {
                return
            }
            val activity = SDKConfig.instance.activity
            // The prompt is built with canBackCancel = true. The cancelCallback set below then
            // reports the same cancel result as the left button.
            val logoutDialog = EnsureTwoBtnDialog(activity, PlatformTools.getString("combo_platform_ensure_logout"), canBackCancel = true)
            // The left button declines. It clears the field so a later logout can prompt again,
            // and it sends LOGOUT_CANCEL to the game.
            logoutDialog.leftCallback = {
                logoutDialog.dismiss()
                this.logoutDialog = null
                PlatformTools.analysisReport("logout_cancel")
                CallbackManager.instance.callLogoutResult(PlatformResult.LOGOUT_CANCEL, "user logout cancel in combo")
            }
            // The right button confirms. No result is sent here; any logout result has to come
            // from temp.logout().
            logoutDialog.rightCallback = {
                logoutDialog.dismiss()
                this.logoutDialog = null
                PlatformTools.analysisReport("logout_confirm")
                temp.logout()
            }

            // Unlike the two buttons, this path does not call dismiss. It only clears the field
            // and reports the cancel.
            logoutDialog.cancelCallback = {
                this.logoutDialog = null
                PlatformTools.analysisReport("logout_cancel")
                CallbackManager.instance.callLogoutResult(PlatformResult.LOGOUT_CANCEL, "user logout cancel in combo")
            }
            logoutDialog.show()
            PlatformTools.analysisReport("logout")
            // The field is set only after show() and after the "logout" event is reported.
            this.logoutDialog = logoutDialog
        } else {
            temp.logout()
        }
    }

    /**
     * Logs the plugin out without sending its login_logout result to the game.
     */
    fun resetTemp(temp: PlatformTemp?) {
        // The flag is true only while temp.logout() is running. A result that CallbackManager
        // delivers after that call has returned sees resetting back at false.
        CallbackManager.instance.resetting = true
        temp?.logout()
        CallbackManager.instance.resetting = false
    }

    /**
     * Works like logout, but it also sends EXIT_CANCEL at once when the prompt text is missing.
     */
    fun exit(temp: PlatformTemp?) {
        temp?: return
        if (temp.exitType == PlatformConst.ExitInfo.EXIT_TYPE_NO_IMPLEMENT || temp.exitType == PlatformConst.ExitInfo.EXIT_TYPE_NOT_DIALOG) {
            if (exitDialog?.isShowing == true) {
                return
            }
            // A lookup that returns its own key unchanged counts as having no prompt text. For
            // example, if getString("combo_platform_ensure_exit") returns
            // "combo_platform_ensure_exit", no prompt appears and the game gets EXIT_CANCEL.
            val hasExitDialogKey = PlatformTools.getString("combo_platform_ensure_exit") != "combo_platform_ensure_exit"
            if (!hasExitDialogKey) {
                CallbackManager.instance.callExitResult(PlatformResult.EXIT_CANCEL, "user exit cancel in combo")
                return
            }
            // Unlike logout, the "exit" event is reported before the prompt is shown.
            PlatformTools.analysisReport("exit")
            val activity = SDKConfig.instance.activity
            val exitDialog = EnsureTwoBtnDialog(activity, PlatformTools.getString("combo_platform_ensure_exit"), canBackCancel = true)
            // This callback dismisses through the field, which already holds this prompt because
            // it is assigned right after show() below.
            exitDialog.leftCallback = {
                this.exitDialog?.dismiss()
                PlatformTools.analysisReport("exit_cancel")
                CallbackManager.instance.callExitResult(PlatformResult.EXIT_CANCEL, "user exit cancel in combo")
                this.exitDialog = null
            }
            // Confirming clears the field before calling temp.exit(). Any exit result has to come
            // from the plugin.
            exitDialog.rightCallback = {
                this.exitDialog?.dismiss()
                this.exitDialog = null
                PlatformTools.analysisReport("exit_confirm")
                temp.exit()
            }
            // A cancel without a button sends the same EXIT_CANCEL as the left button.
            exitDialog.cancelCallback = {
                PlatformTools.analysisReport("exit_cancel")
                CallbackManager.instance.callExitResult(PlatformResult.EXIT_CANCEL, "user exit cancel in combo")
                this.exitDialog = null
            }
            exitDialog.show()
            this.exitDialog = exitDialog
        } else {
            // Exit types that have their own handling go straight to the plugin, with no prompt.
            temp.exit()
        }
    }

    /**
     * 在主线程中运行
     */
    fun runOnUiThread(callback: () -> Unit) {
        // Uses Activity.runOnUiThread on the activity held by SDKConfig. That call runs the block
        // at once when already on the UI thread and posts it otherwise.
        SDKConfig.instance.activity.runOnUiThread { callback() }
    }

    /**
     * The env argument is not read. The request always asks for the getConfig path with the app
     * id, the channel id and the client type, each sent as a string.
     */
    fun setEnv(env: String?) {
        val params = Tools.getSortMap(String::class.java)
        params["app_id"] = InfoModuleHandler.instance.appId.toString()
        params["channel_id"] = InfoModuleHandler.instance.channelId.toString()
        params["client_type"] = BaseInfo.instance.clientType.toString()
        OkhttpHelper.get(H.cdnBase + "combo/granter/api/getConfig", params, PlatformTools.getPlatformHeader(), object : SimpleCallback<PlatformApiServer.InitEntity>() {
            // A null entity still calls initSDKEnv, using whatever SDKData.initData already holds,
            // but it reports neither init_success nor init_fail.
            override fun onUiSuccess(entity: PlatformApiServer.InitEntity?) {
                if (entity == null) {
                    initSDKEnv()
                    return
                }
                // initData is replaced before initSDKEnv runs, so the agreement switch and the
                // analysis type come from this response.
                SDKData.instance.initData = entity.toInitData()
                initSDKEnv()

                // The announcement urls, the picture-popup flag and the push alias type are
                // forwarded as strings to other modules. This happens only when the request
                // returned an entity.
                FrameworkHandler.instance.moduleCall("login", "notice", "set_urls", entity.announceUrl)
                FrameworkHandler.instance.moduleCall("login", "notice", "set_pic_switch", entity.isEnableAnnouncePicPopup.toString())
                FrameworkHandler.instance.moduleCall("login", "push", "set_alias_type", entity.pushAliasType.toString())
                PlatformTools.analysisReport("init_success")
            }

            // A failed request still configures the SDK from the existing initData, so the
            // agreement switch and the analysis type are always set by one of the two paths.
            override fun onUiFailure(code: Int, msg: String?) {
                LogUtils.e("getConfig failed:$code msg:$msg")
                initSDKEnv()
                PlatformTools.analysisReport("init_fail")
            }

            /**
             * 成功失败都需要走这个然后去设置SDK
             */
            fun initSDKEnv() {
                // Runs on every path of setEnv. It sends the protocol flag to the user_agreement
                // module and sets AnalysisSDK's openType.
                FrameworkHandler.instance.moduleCall("login", "user_agreement", "set_is_open", SDKData.instance.initData.protocol.toString())
                AnalysisSDK.instance.openType = SDKData.instance.initData.analysisType
            }
        })
    }

    /**
     * Every shorter overload forwards to a longer one, filling the missing arguments with null,
     * and all of them end at the five-argument version.
     */
    fun loginVerify(json: JSONObject) {
        loginVerify(null, json)
    }

    fun loginVerify(temp: PlatformTemp? = null, json: JSONObject) {
        loginVerify(temp, json, null)
    }

    fun loginVerify(json: JSONObject, result: LoginListener? = null) {
        loginVerify(null, json, result, null)
    }

    fun loginVerify(temp: PlatformTemp?, json: JSONObject, result: LoginListener? = null) {
        loginVerify(temp, json, result, null)
    }

    fun loginVerify(json: JSONObject, result: LoginListener? = null, paramsGetListener: ParamsGetListener? = null) {
        loginVerify(null, json, result, paramsGetListener)
    }

    fun loginVerify(temp: PlatformTemp?, json: JSONObject, result: LoginListener? = null, paramsGetListener: ParamsGetListener? = null) {
        loginVerify(temp, json, result, paramsGetListener, null)
    }

    /**
     * Posts the signed login data, then on success hands control to the user_agreement module. The
     * final login result is sent later, by handlLoadUserAgreementResult. The listeners are kept on
     * the singleton until then.
     */
    fun loginVerify(temp: PlatformTemp?, json: JSONObject, result: LoginListener? = null, paramsGetListener: ParamsGetListener? = null, loginVerifyWithParamListener: LoginVerifyWithParamsListener?) {
        runOnUiThread {
            // Once cloudLoginCallback holds a map, for example the one justLoginVerify stores on
            // success, no request is made and the stored map is reported as a login success.
            if (cloudLoginCallback != null) {
                // 需要直接回调
                justCallbackVerify()
                return@runOnUiThread
            }
            val params = HashMap<String, Any?>()
            params["app_id"] = InfoModuleHandler.instance.appId
            params["channel_id"] = InfoModuleHandler.instance.channelId
            params["device"] = InfoModuleHandler.instance.deviceId
            params["data"] = json.toString()
            // The signature is computed from the map as it stands, so "sign" must be the last
            // entry added. An entry put in after this line would not be covered by the signature.
            params["sign"] = com.landaRen.support.utils.Tools.signNew(params, InfoModuleHandler.instance.appKey)

            //保存回调
            PlatformHandler.instance.paramsGetListener = paramsGetListener
            // Both listeners are stored before the request. A second call made before the first
            // finishes overwrites them, and the earlier caller is never notified.
            PlatformHandler.instance.loginListener = result
            // On success the progress view stays up. It is hidden in handlLoadUserAgreementResult,
            // or here on the null-entity and failure paths.
            ProgressViewUtils.show(SDKConfig.instance.activity)
            OkhttpHelper.post(H.base + "combo/granter/login/v2/login", params, PlatformTools.getPlatformHeader(), object : SimpleCallback<PlatformApiServer.LoginVerifyEntity>() {
                override fun onUiSuccess(entity: PlatformApiServer.LoginVerifyEntity?) {
                    entity?.let {
                        // Kept so that handlLoadUserAgreementResult can build the login result map
                        // from it later.
                        PlatformHandler.instance.entity = it
                        SDKData.instance.userData = it.toUserData()
                        // This listener fires before the agreement is shown. loginListener fires
                        // only after the user accepts it or it is not shown.
                        loginVerifyWithParamListener?.onSuccess(it)
                        // optString returns "" for a missing key. For example, {"uid":"42"}
                        // produces token "", uid "42" and country_code "".
                        val map = mutableMapOf(
                                "token" to json.optString("token"),
                                "uid" to json.optString("uid"),
                                "country_code" to json.optString("country_code")
                        )
                        FrameworkHandler.instance.moduleCall("login", "user_agreement", "load", GsonUtils.toString(map))
                        // Returns from onUiSuccess itself, because let is inline; this skips the
                        // failure result below.
                        return
                    }
                    CallbackManager.instance.callLoginResult(PlatformResult.LOGIN_FAILED, "verify error,callback entity is null!")
                    ProgressViewUtils.hide(SDKConfig.instance.activity)
                }

                override fun onUiFailure(code: Int, msg: String?) {
                    // Unless the plugin's logout type is LOGOUT_TYPE_OPEN_DIALOG, the plugin is
                    // logged out through resetTemp, which sets the resetting flag on
                    // CallbackManager for the duration of the call. The game then receives
                    // LOGIN_FAILED.
                    if (PlatformModule.mTemp?.logoutType != PlatformConst.LogoutInfo.LOGOUT_TYPE_OPEN_DIALOG) {
                        resetTemp(PlatformModule.mTemp)
                    }
                    CallbackManager.instance.callLoginResult(PlatformResult.LOGIN_FAILED, "verify error!")
                    // A LOGIN_AI code shows the server message in a dialog that only its OK button
                    // closes. Any other failure shows the message as a toast.
                    if (code == PlatformConst.HttpCode.LOGIN_AI) {
                        val dialog = EnsureTipsDialog(SDKConfig.instance.activity, msg, PlatformTools.getString("tips_ok"))
                        dialog.setEnsureListener(View.OnClickListener { dialog.dismiss() })
                        dialog.setCancelable(false)
                        dialog.show()
                    } else {
                        ToastUtils.show(context, msg)
                    }
                    ProgressViewUtils.hide(SDKConfig.instance.activity)
                }
            }, false)
        }
    }

    /**
     * Sends code 0 with the stored cloudLoginCallback map. If nothing has been stored yet, that
     * map is null.
     */
    fun justCallbackVerify() {
        CallbackManager.instance.callLoginResult(0, "login success!!", cloudLoginCallback)
    }

    /**
     * Makes the same signed request as loginVerify, but with no progress view, no stored entity
     * and no agreement step. It reports through callLoginWithAccountResult and keeps the result
     * map so a later loginVerify short-circuits.
     */
    fun justLoginVerify(json: JSONObject, result: LoginListener? = null, paramsGetListener: ParamsGetListener? = null) {
        runOnUiThread {
            val params = HashMap<String, Any?>()
            params["app_id"] = InfoModuleHandler.instance.appId
            params["channel_id"] = InfoModuleHandler.instance.channelId
            params["device"] = InfoModuleHandler.instance.deviceId
            params["data"] = json.toString()
            params["sign"] = com.landaRen.support.utils.Tools.signNew(params, InfoModuleHandler.instance.appKey)
            //保存回调
            PlatformHandler.instance.paramsGetListener = paramsGetListener
            PlatformHandler.instance.loginListener = result
            OkhttpHelper.post(H.base + "combo/granter/login/v2/login", params, PlatformTools.getPlatformHeader(), object : SimpleCallback<PlatformApiServer.LoginVerifyEntity>() {
                override fun onUiSuccess(entity: PlatformApiServer.LoginVerifyEntity?) {
                    entity?.let {
                        SDKData.instance.userData = it.toUserData()
                        // The extra parameters come from the listener passed to this call, not
                        // from the one stored on the singleton.
                        cloudLoginCallback = it.toMap(paramsGetListener?.addParams())
                        CallbackManager.instance.callLoginWithAccountResult(0, "login success!!", cloudLoginCallback)
                        return
                    }
                    CallbackManager.instance.callLoginWithAccountResult(PlatformResult.LOGIN_FAILED, "verify error,callback entity is null!")
                }

                override fun onUiFailure(code: Int, msg: String?) {
                    CallbackManager.instance.callLoginWithAccountResult(PlatformResult.LOGIN_FAILED, "verify error,code:$code,msg:$msg")
                }
            }, false)
        }
    }

    /**
     * Works on a copy, so the caller's map is left unchanged. The five known keys fill gameData
     * fields and are removed from the copy, so they do not repeat in extData. For example,
     * {"server_id":1001,"vip":3} sets serverId to "1001" and extData "vip" to "3".
     */
    fun map2extData(map: Map<String, Any>?) {
        map ?: return
        val hMap = map.toMutableMap()
        val data = SDKData.instance.gameData
        if (hMap.containsKey("server_id")) {
            // toString on a null value yields the text "null", not an empty field.
            data.serverId = hMap["server_id"].toString()
            hMap.remove("server_id")
        }
        if (hMap.containsKey("server_name")) {
            data.serverName = hMap["server_name"].toString()
            hMap.remove("server_name")
        }
        if (hMap.containsKey("role_id")) {
            data.roleId = hMap["role_id"].toString()
            hMap.remove("role_id")
        }
        if (hMap.containsKey("role_name")) {
            data.roleName = hMap["role_name"].toString()
            hMap.remove("role_name")
        }
        if (hMap.containsKey("role_level")) {
            data.roleLevel = hMap["role_level"].toString()
            hMap.remove("role_level")
        }
        // Every remaining entry is stored as a string, so extData also receives "null" for null
        // values.
        for ((key, value) in hMap) {
            data.extData.put(key, value.toString())
        }
    }

    /**
     * A null paramsMap or a null context returns without sending a willEnterGame result.
     */
    fun willEnterGame(temp: PlatformTemp?, paramsMap: Map<String, Any>?) {
        paramsMap ?: return
        if (context == null) {
            ComboLog.e("willEnterGame failed because context is null!")
            return
        }
        val params = HashMap<String, Any?>()
        params["app_id"] = InfoModuleHandler.instance.appId
        params["channel_id"] = InfoModuleHandler.instance.channelId
        // Without a logged-in user, open_id and combo_token are sent as null.
        params["open_id"] = SDKData.instance.userData?.openId
        params["combo_token"] = SDKData.instance.userData?.token

        // The role is sent as a nested map, with region set to the server id and uid set to the
        // role id. Both are taken from SDKData.gameData.
        val map = HashMap<String, Any?>()
        map["region"] = SDKData.instance.gameData.serverId
        map["uid"] = SDKData.instance.gameData.roleId
        params["role"] = map

        // Uses the client returned by OkhttpHelper.resetSpecialOkHttpClientTimeout(5) instead of
        // the default client.
        OkhttpHelper.post(OkhttpHelper.resetSpecialOkHttpClientTimeout(5), H.base + "combo/granter/login/beforeVerify", params, PlatformTools.getPlatformHeader(), object : SimpleCallback<PlatformApiServer.BeforeVerifyEntity>() {
            override fun onUiSuccess(entity: PlatformApiServer.BeforeVerifyEntity?) {
                entity?.let {
                    // The real-name check wins over the guardian check. Either one reports its
                    // code, calls the plugin function that FrameworkHandler maps to that step, and
                    // returns before any heartbeat or enter_game notice.
                    if (it.isRealname) {
                        CallbackManager.instance.callWillEnterGameResult(PlatformConst.RoleInfo.WILL_ENTER_GAME_NEED_REAL_NAME, PlatformTools.getString("oversea_realname"))
                        val funcName = FrameworkHandler.instance.getFuncName("login_realName")
                        ClassUtils.invoke(temp, funcName!!, paramsMap)
                        return
                    } else if (it.isGuardian) {
                        CallbackManager.instance.callWillEnterGameResult(PlatformConst.RoleInfo.WILL_ENTER_GAME_NEED_GUARDIAN, PlatformTools.getString("oversea_guardian"))
                        val funcName = FrameworkHandler.instance.getFuncName("login_guardian")
                        ClassUtils.invoke(temp, funcName!!, paramsMap)
                        return
                    }
                    // The heartbeat flag is stored on the user data, and ping starts the V2
                    // manager only when the flag is true.
                    SDKData.instance.userData?.heartBeat = it.isHeartbeat
                    if (it.isHeartbeat) {
                        ping()
                    }
                    CallbackManager.instance.callWillEnterGameResult(0, "willEnterGame success")
                    temp?.onEnterGame(SDKData.instance.gameData)
                    // The enter_game notices go to both the notice and the push modules, after the
                    // plugin's onEnterGame.
                    FrameworkHandler.instance.moduleCall("login", "notice", "enter_game", "")
                    FrameworkHandler.instance.moduleCall("login", "push", "enter_game", "")
                }
            }

            override fun onUiFailure(code: Int, msg: String?) {
                // Only LOGIN_AI blocks entry. Any other failure is reported as code 0 and entry
                // continues, just as on success.
                if (code == PlatformConst.HttpCode.LOGIN_AI) {
                    CallbackManager.instance.callWillEnterGameResult(PlatformConst.RoleInfo.WILL_ENTER_GAME_NEED_ANTI_INDULGENCE, msg ?: "")
                } else {
                    CallbackManager.instance.callWillEnterGameResult(0, "")
                    temp?.onEnterGame(SDKData.instance.gameData)
                    FrameworkHandler.instance.moduleCall("login", "notice", "enter_game", "")
                    FrameworkHandler.instance.moduleCall("login", "push", "enter_game", "")
                }
            }
        }, false)
    }

    /**
     * Needs a logged-in user and a parameter map; otherwise it returns without sending a pay
     * result.
     */
    fun pay(temp: PlatformTemp?, paramsMap: Map<String, Any>?) {
        paramsMap ?: return
        if (SDKData.instance.userData == null) {
            ComboLog.e("未登录")
            return
        }
        // amount must be present and must read as an Int. For example, 600 or "600" works, while a
        // missing amount gives "" and 6.0 gives "6.0", and both throw NumberFormatException.
        val amount = getParams(paramsMap, "amount").toInt()
        val productId = getParams(paramsMap, "product_id")
        val productName = getParams(paramsMap, "product_name")
        val productDesc = getParams(paramsMap, "product_desc")
        val orderId = getParams(paramsMap, "order_id")
        val currency = getParams(paramsMap, "currency")
        val notifyUrl = getParams(paramsMap, "notify_url")
        val priceTier = getParams(paramsMap, "price_tier")
        val expend = getParams(paramsMap, "expend")
        // The callback's last three slots are filled differently on the two paths. For channel 1
        // they hold the game's own order id, priceTier and notifyUrl; otherwise they hold the
        // server's orderNo, foreignSerial and encodeOrder.
        createOrderId(amount, productId, currency, productName, productDesc, orderId, notifyUrl, priceTier, expend, temp?.createOrderSpecialInfo) { orderNo, a, product, url ->
            temp?.pay(a, productId, productName, productDesc, expend, orderNo, currency, product, url, SDKData.instance.gameData)
        }
    }


    /**
     * A null map is logged and the method returns at once; the ComboLog.e call is the returned
     * expression.
     */
    fun setLanguage(temp: PlatformTemp?, paramsMap: Map<String, Any>?) {
        paramsMap ?: return ComboLog.e("set language but the param is null!")
        if (context == null) {
            ComboLog.e("parse language failed because context is null!")
            return
        }
        // A missing default_key is passed on as the text "null".
        BaseInfo.instance.setLanguage(paramsMap["default_key"].toString(), InfoModuleHandler.instance.appId) { langFlag, map ->
            if (map.isNullOrEmpty()) {
                temp?.let {
                    val funcName = FrameworkHandler.instance.getFuncName("login_set_language")
                    // ClassUtils.invoke returns false when the plugin has no such function, which
                    // is logged only at debug level.
                    if (!ClassUtils.invoke(temp, funcName!!, paramsMap)) {
                        LogUtils.d("there is no function named login_set_language")
                    }
                }
                return@setLanguage
            }
            // The HTTP 429, 4xx and 5xx messages are read again so that they follow the newly
            // loaded language.
            HttpUtils.setTimeOutNotice(PlatformTools.getString("status_code_429"), PlatformTools.getString("status_code_4xx"), PlatformTools.getString("status_code_5xx"))
            val paramsNew = paramsMap.toMutableMap()
            // The plugin receives the loaded strings under LANGUAGE_S, added to a copy of the
            // caller's parameters.
            paramsNew[LANGUAGE_S] = map
            temp?.let {
                val funcName = FrameworkHandler.instance.getFuncName("login_set_language")
                if (!ClassUtils.invoke(temp, funcName!!, paramsNew)) {
                    LogUtils.d("there is no function named login_set_language")
                }
            }
        }
    }

    /**
     * 处理用户协议的返回结果
     */
    fun handlLoadUserAgreementResult(params: String?) {
        // Expects JSON such as {"ret":...}. Text that is not JSON, or has no "ret", ends in the
        // catch block, which sends no login result and leaves the progress view up.
        try {
            val json = JSONObject(params)
            val result = json.getInt("ret")
            when (result) {
                // 拒绝协议
                ComboConst.ModuleCallCode.UserAgreement.REFUSE -> {
                    // On refusal the game receives LOGIN_CANCEL. Channel 1 also logs the current
                    // plugin out.
                    PlatformTools.analysisReport("agreement_refuse")
                    CallbackManager.instance.callLoginResult(PlatformResult.LOGIN_CANCEL, "login cancel!")
                    ProgressViewUtils.hide(SDKConfig.instance.activity)
                    if (BaseInfo.instance.channelId == 1) {
                        PlatformModule.mTemp?.logout()
                    }
                }
                ComboConst.ModuleCallCode.UserAgreement.AGREE -> {
                    PlatformTools.analysisReport("agreement_agree")
                    // The result map comes from the entity saved by loginVerify. If no entity was
                    // saved, the game receives code 0 with a null map.
                    CallbackManager.instance.callLoginResult(0, "login success!!", entity?.toMap(paramsGetListener?.addParams()))
                    this.loginListener?.onSuccess()
                    ProgressViewUtils.hide(SDKConfig.instance.activity)
                }
                // 协议已显示
                ComboConst.ModuleCallCode.UserAgreement.SHOW -> {
                    // Only hides the progress view. The login result waits for a later call with
                    // REFUSE or AGREE.
                    PlatformTools.analysisReport("agreement_show")
                    ProgressViewUtils.hide(SDKConfig.instance.activity)
                }
                ComboConst.ModuleCallCode.UserAgreement.NOT_SHOW -> {
                    // When no agreement is shown, login succeeds exactly as if the user had
                    // agreed, including the "agreement_agree" report.
                    PlatformTools.analysisReport("agreement_agree")
                    CallbackManager.instance.callLoginResult(0, "login success!!", entity?.toMap(paramsGetListener?.addParams()))
                    this.loginListener?.onSuccess()
                    ProgressViewUtils.hide(SDKConfig.instance.activity)
                }
            }
        } catch (e: JSONException) {
            ComboLog.e("handlLoadUserAgreementResult error", e)
        }

    }

    /**
     * 获取对应的语言
     */
    fun getString(str: String): String {
        // Passes straight to BaseInfo, which holds the loaded language strings.
        return BaseInfo.instance.getString(str)
    }

    /**
     * 获取pricetier
     */
    fun getPriceTier(params: String?) {
        // The currency defaults to "CNY" only when H.isOversea is false and params is null or
        // empty. Otherwise params is sent as given, so it can be null.
        val bodyParams = hashMapOf<String, Any?>(
                "currency" to if (!H.isOversea && TextUtils.isEmpty(params)) {
                    "CNY"
                } else {
                    params
                }
        )
        OkhttpHelper.post(H.base + "mdk/shopwindow/shopwindow/listPriceTier", bodyParams, PlatformTools.getPlatformHeader(), object : SimpleCallback<Any>() {
            override fun onUiFailure(code: Int, msg: String?) {
                // The raw response is passed to the game without parsing; only the failure path
                // has a fixed code, -117.
                CallbackManager.instance.callPriceTierResult(-117, "获取price tier失败")
            }

            override fun onUiSuccess(data: Any?) {
                CallbackManager.instance.callPriceTierResult(0, "获取price tier成功", data)
            }
        }, false)
    }

    /**
     * There are three paths. A null map fails at once, an H.isOversea result of true hands the
     * request to the plugin, and otherwise product ids are matched against the price tiers fetched
     * from the server.
     */
    fun getProductList(temp: PlatformTemp?, paramMap: Map<String, Any>?) {
        if (paramMap == null) {
            CallbackManager.instance.callOtherResult("login_get_product_list", -118, "getProductList failed | params are empty")
        } else if (H.isOversea) {
            temp?.getProductList(paramMap)
        } else {
            try {
                // A currency that is not a String, or data that is not a JSONArray, throws
                // ClassCastException, and the catch below reports -118.
                var curCurrency = paramMap["currency"] as String?

                val productIds = paramMap["data"] as JSONArray?
                if (TextUtils.isEmpty(curCurrency)) {
                    curCurrency = "CNY"
                }

                // An empty or missing product list fails before any request is made.
                if (productIds == null || productIds.length() == 0) {
                    CallbackManager.instance.callOtherResult("login_get_product_list", -118, "getProductList failed | param data is empty")
                } else {
                    val bodyParams = hashMapOf<String, Any?>(
                            "currency" to curCurrency
                    )
                    OkhttpHelper.post(H.base + "mdk/shopwindow/shopwindow/listPriceTier", bodyParams, PlatformTools.getPlatformHeader(), object : SimpleCallback<PlatformApiServer.PriceTierListEntity>() {
                        override fun onUiFailure(code: Int, msg: String?) {
                            CallbackManager.instance.callOtherResult("login_get_product_list", -118, "getProductList failed | api error")
                        }

                        override fun onUiSuccess(data: PlatformApiServer.PriceTierListEntity?) {
                            if (data == null) {
                                CallbackManager.instance.callOtherResult("login_get_product_list", -118, "getProductList failed | api error")
                            } else {
                                // Each entry needs both a product_id and a price_tier, or it is
                                // skipped. Entries whose tier is not found are dropped without an
                                // error.
                                val productList = ArrayList<HashMap<String, Any?>>()
                                val length = productIds.length()
                                for (i in 0 until length) {
                                    val productId = productIds.optJSONObject(i)?.optString("product_id")
                                    val priceTier = productIds.optJSONObject(i)?.optString("price_tier")
                                    if (!productId.isNullOrEmpty() && !priceTier.isNullOrEmpty()) {
                                        for (j in 0 until data.tiers.size) {
                                            val tier = data.tiers[j]
                                            val curTierId = tier?.tierId
                                            val curTierPriceList = tier?.gettPrice()
                                            // Tiers without an id or a price list are skipped.
                                            // Only the first price of each tier is used.
                                            if (curTierId.isNullOrEmpty() || curTierPriceList.isNullOrEmpty()) {
                                                continue
                                            }

                                            val curTierPrice = curTierPriceList[0] ?: continue
                                            val curTierValue = curTierPrice.price
                                            if (!curTierValue.isNullOrEmpty()) {
                                                val currencySymbol = curTierPrice.symbol
                                                if (curTierId == priceTier) {
                                                    val prdMap = HashMap<String, Any?>()
                                                    prdMap["priceTier"] = priceTier
                                                    prdMap["productIdentifier"] = productId
                                                    prdMap["price"] = curTierValue
                                                    // The price is taken as hundredths and shown with
                                                    // two decimals. For example, symbol "¥" and price
                                                    // "648" give "¥6.48", and "64800" gives "¥648.00".
                                                    prdMap["showPrice"] = "${currencySymbol}${"%.2f".format(curTierValue.toDouble() / 100)}"
                                                    prdMap["currencySymbol"] = currencySymbol
                                                    prdMap["countryCode"] = curTierPrice.country
                                                    // 接口返回的币种会替换后续商品的默认币种
                                                    val tierCurrency = curTierPrice.currency
                                                    if (!tierCurrency.isNullOrEmpty()) {
                                                        // For example, if the first matched tier has
                                                        // currency "USD", a later product whose tier has no
                                                        // currency is labelled "USD" and not "CNY".
                                                        curCurrency = tierCurrency
                                                    }
                                                    prdMap["currencyCode"] = curCurrency
                                                    productList.add(prdMap)
                                                    // Only the first tier whose id matches is used for
                                                    // each product.
                                                    break
                                                }
                                            }
                                        }
                                    }
                                }

                                // Finding no matches fails with -118, even though the request
                                // itself succeeded.
                                if (productList.isEmpty()) {
                                    CallbackManager.instance.callOtherResult("login_get_product_list", -118, "getProductList failed | not find available price_tier")
                                } else {
                                    CallbackManager.instance.callOtherResult("login_get_product_list", 0, "getProductList succeed", productList)
                                }
                            }
                        }
                    }, false)
                }
            } catch (e: Exception) {
                CallbackManager.instance.callOtherResult("login_get_product_list", -118, "getProductList failed | param productId_list does not exists")
                ComboLog.w("getProductList failed | param productId_list does not exists", e)
            }
        }
    }

    /**
     * 创建订单号
     * @param productId 商品ID
     * @param productName 商品名称
     * @param productDesc 商品描述
     * @param gameOrderId 游戏订单号
     */
    private fun createOrderId(amount: Int?, productId: String?, currency: String?, productName: String?, productDesc: String?, gameOrderId: String?, notifyUrl: String?, priceTier: String?, expend: String?, special: Map<String, Any>?, callback: (String?, Int?, String?, String?) -> Unit) {
        // 渠道1不在combo中下单
        if (InfoModuleHandler.instance.channelId == 1) {
            ComboLog.i("mdk does not create order in combo sdk!")
            // The game's own order id is passed back as the order number, with priceTier and
            // notifyUrl in the last two slots.
            callback(gameOrderId, amount, priceTier, notifyUrl)
            return
        }
        // A null openId is sent as the text "null", because toString on a null reference returns
        // that string.
        val userMap = hashMapOf<String, Any?>(
                "channel_id" to InfoModuleHandler.instance.channelId,
                "account" to SDKData.instance.userData?.openId.toString(),
                "token" to SDKData.instance.userData?.token
        )
        // Each order is for exactly one item, so goods_num is fixed at 1.
        val orderMap = hashMapOf<String, Any?>(
                "app_id" to InfoModuleHandler.instance.appId,
                "channel_id" to InfoModuleHandler.instance.channelId,
                "account" to SDKData.instance.userData?.openId.toString(),
                "country" to InfoModuleHandler.instance.countryCode,
                "currency" to currency,
                "amount" to amount,
                "region" to SDKData.instance.gameData.serverId,
                "uid" to SDKData.instance.gameData.roleId,
                "goods_num" to 1,
                "goods_id" to productId,
                "goods_title" to productName,
                "goods_extra" to productDesc,
                "client_type" to BaseInfo.instance.clientType,
                "device" to InfoModuleHandler.instance.deviceId,
                "note" to expend,
                "delivery_url" to notifyUrl,
                "price_tier" to priceTier
        )
        val params = hashMapOf<String, Any?>(
                "who" to userMap,
                "order" to orderMap
        )
        if (special != null) {
            // special_info is sent as a JSON string, and only when the plugin provides it.
            params["special_info"] = GsonUtils.toString(special)
        }
        // Only orderMap is passed to the signing call with the app key; the who map and
        // special_info are not.
        val sign = com.landaRen.support.utils.Tools.sign(orderMap, InfoModuleHandler.instance.appKey)
        params["sign"] = sign
        // The progress view is hidden again in both callbacks, before any result or dialog.
        ProgressViewUtils.show(SDKConfig.instance.activity)
        OkhttpHelper.post(H.base + "combo/cashier/cashier/createOrder", params, PlatformTools.getPlatformHeader(), object : SimpleCallback<PlatformApiServer.CreateOrderEntity>() {
            override fun onUiSuccess(entity: PlatformApiServer.CreateOrderEntity?) {
                ProgressViewUtils.hide(SDKConfig.instance.activity)
                entity?.let {
                    callback(it.orderNo, it.amount.toInt(), it.foreignSerial, it.encodeOrder)
                    return
                }
                // A null entity is reported to the game as pay result -109.
                CallbackManager.instance.callPayResult(-109, "create order failed,the data is null!")
            }

            override fun onUiFailure(code: Int, msg: String?) {
                // Code 122 shows the server message in a tips dialog. Every other failure shows a
                // generic toast, and both send -109.
                if (code == 122) {
                    EnsureTipsDialog(SDKConfig.instance.activity as Context?, msg, PlatformTools.getString("tips_ok")).show()
                } else {
                    ToastUtils.show(context, PlatformTools.getString("createOrder_failed"))
                }
                CallbackManager.instance.callPayResult(-109, "create order failed,code is $code and the msg is $msg")
                ProgressViewUtils.hide(SDKConfig.instance.activity)
            }
        }, false)
    }

    /**
     * Only runs when a sdk_splash.png asset exists. It lays a full-screen image over the
     * activity's decor view and removes it 2000 ms later on the main looper.
     */
    private fun showSplash() {
        val activity = SDKConfig.instance.activity
        if (!com.landaRen.support.utils.Tools.isAssetsExits(activity!!, "sdk_splash.png")) {
            ComboLog.i("There is no splash image!")
            return
        }
        val window = activity.window
        val contentView = window.decorView
        val imageView = ImageView(SDKConfig.instance.activity)
        imageView.scaleType = ImageView.ScaleType.FIT_XY
        imageView.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        imageView.setImageDrawable(DrawableUtils.getDrawable(context, "sdk_splash.png"))
        (contentView as ViewGroup).addView(imageView)
        val handler = Handler(Looper.getMainLooper())
        handler.postDelayed({ (contentView as ViewGroup).removeView(imageView) }, 2000)
    }

    /**
     * 启动防沉迷心跳
     */
    private fun ping() {
        // Always starts the V2 manager, unlike enterGame, which chooses between the two managers.
        AntiIndulgenceManagerV2.instance.start()
    }

    /**
     * Returns "" for a null map, a missing key or a null value, and the value's toString
     * otherwise. For example, {"amount":600} with the key "amount" returns "600".
     */
    private fun getParams(map: Map<String, Any>?, key: String): String {
        map ?: return ""
        if (!map.containsKey(key)) {
            return ""
        }
        map[key] ?: return ""
        return map[key].toString()
    }


    companion object {
        /**
         * The key under which setLanguage passes the loaded language map to the plugin.
         */
        const val LANGUAGE_S = "language_s"
        val instance: PlatformHandler
            /**
             * Java callers reach this getter as instance() on the companion. getInstance returns
             * the same object.
             */
            @JvmName("instance") get() = PlatformHolder.holder

        fun getInstance() = instance
    }

    val gameResType: String
        get() {
            // Read from InfoModuleHandler on every access and never stored here.
            return InfoModuleHandler.instance.gameName
        }

    fun getS(): Map<String?, String?>? {
        // Returns BaseInfo's string table through toMap.
        return BaseInfo.instance.strings.toMap()
    }

    /**
     * Called from loginVerify on success, with the non-null entity, before the user agreement is
     * loaded.
     */
    interface LoginVerifyWithParamsListener {
        fun onSuccess(entity: PlatformApiServer.LoginVerifyEntity?)
    }
}
