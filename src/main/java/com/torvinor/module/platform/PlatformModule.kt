/*
 * Loads platform plugins by reflection while the base context is attached, stores each with the
 * environment ids it serves, and chooses one of them as the active plugin. attachBaseContext fills
 * cacheTemp, and appOnCreate and init then reach every cached plugin. moduleCall "set_env" picks
 * mTemp by matching the current env against those id lists. invoke and invokeReturn then route
 * string-named calls to mTemp, either through fixed branches or through a reflective method
 * lookup, so set_env must run before those calls can reach a plugin. Lifecycle callbacks go only
 * to mTemp once it is chosen; until then they go to every cached plugin.
 */
package com.torvinor.module.platform

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import com.torvinor.framework.base.BaseModule
import com.torvinor.framework.base.FrameworkHandler
import com.torvinor.framework.base.SDKConfig
import com.torvinor.framework.module.info.InfoModuleHandler
import com.torvinor.framework.utils.ClassUtils
import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.platform.constants.PlatformConst
import com.torvinor.module.platform.data.SDKData
import com.torvinor.module.platform.module.ai.AntiIndulgenceManager
import com.torvinor.module.platform.module.ai.AntiIndulgenceManagerV2
import com.torvinor.module.platform.module.qr.QRManager
import com.torvinor.module.platform.utils.PlatformTools
import com.torvinor.support.base.H
import com.torvinor.module.platform.constants.Icon
import com.torvinor.support.config.ConfigCenter
import java.lang.reflect.InvocationTargetException
import org.json.JSONObject

/**
 * Singleton module whose state lives in the two plugin fields below, so every caller shares the
 * same plugin selection.
 */
object PlatformModule : BaseModule() {

    /**
     * Active plugin, null until set_env finds a cached plugin whose env list holds the current
     * env; each set_env replaces it, so it can return to null.
     */
    var mTemp: PlatformTemp? = null
    /**
     * Maps each loaded plugin to the env ids it serves. Keys are the plugin objects, so if the
     * same object is loaded twice, the second put replaces its list instead of merging it.
     * Iteration follows HashMap order, not load order.
     */
    private val cacheTemp = HashMap<PlatformTemp, List<Int>>()
    /**
     * Key under which a non-JSON, non-empty params string is wrapped before being passed to a
     * plugin method.
     */
    const val DEFAULT_KEY = "default_key"

    const val RESULT_DATA = "result_data"

    /**
     * A getter, so it reads InfoModuleHandler on each access instead of caching the value at
     * startup.
     */
    val gameResType
        get() = InfoModuleHandler.getInstance().gameName

    /**
     * Read fresh on each access; findTemp compares it with the env lists stored in cacheTemp.
     */
    val env
        get() = InfoModuleHandler.getInstance().env

    /**
     * Splits the runtime configurations into mainland ("cn") and overseas ("os") env lists, loads
     * up to three plugins, and attaches each one before PlatformHandler. Configurations with any
     * other area are logged and dropped, so their envs can never select a plugin.
     */
    override fun attachBaseContext(context: Context, params: String?) {
        ComboLog.d("platform attach base context :" + params)
        val cnEnvs = mutableListOf<Int>()
        val osEnvs = mutableListOf<Int>()
        ConfigCenter.configurations().forEach {
            when (it.area) {
                "cn" -> cnEnvs.add(it.env)
                "os" -> osEnvs.add(it.env)
                else -> ComboLog.e("find unknown area '${it.area}' in runtime config")
            }
        }
        // A class missing from the classpath gives null here, and nothing is cached for that area.
        var temp: PlatformTemp? = loadTemp("com.torvinor.forMDK.PluginImpl")
        temp?.also { cacheTemp[it] = cnEnvs }
        temp = loadTemp("com.torvinor.forMDKOS.PluginImpl")
        temp?.also { cacheTemp[it] = osEnvs }
        // An extra plugin, named by the "jar_name" extension, serves exactly one env, taken from
        // the "env" extension.
        ConfigCenter.runtimeConfig().extensionValue("jar_name")?.let {
            // Example: "2" gives env 2, while "abc" or a missing "env" gives env 0.
            val env = ConfigCenter.runtimeConfig().extensionValue("env")?.let { value ->
                try {
                    value.toInt()
                } catch (e: Exception) {
                    0 // 忽略错误，使用默认环境
                }
            } ?: 0
            temp = loadTemp(it)
            temp?.also { cacheTemp[it] = listOf(env) }
        }
        // Attach runs on each loaded plugin in map order, before PlatformHandler is attached.
        cacheTemp.keys.forEach {
            it.attachBaseContext(context)
        }
        PlatformHandler.getInstance().attachBaseContext(context)
    }

    // Loads a plugin singleton through its static getInstance(), null on any reflection failure
    private fun loadTemp(className: String): PlatformTemp? {
        ComboLog.d("class loading className : $className,isKotlin : false")
        // Empty or null names stop here and yield no plugin.
        if (TextUtils.isEmpty(className)) {
            ComboLog.w("class name is null")
            return null
        }
        // Load failures that are Exceptions become a null plugin; the stack trace is only logged.
        val clazz = try {
            Class.forName(className)
        } catch (e: Exception) {
            ComboLog.w("class name can not for name to T ." + Log.getStackTraceString(e))
            return null
        }
        val method = try {
            // getDeclaredMethod finds only a no-argument getInstance declared on the class itself,
            // not one it inherits.
            clazz.getDeclaredMethod("getInstance")
        } catch (e: NoSuchMethodException) {
            ComboLog.w("$className NoSuchMethodException ,Failed to invoke, ignored")
            ComboLog.v("it can not find method 'getInstance'." + Log.getStackTraceString(e))
            return null
        }
        return try {
            // The receiver is null, so getInstance must be static; a null return stays null and
            // nothing is cached.
            method.invoke(null) as PlatformTemp?
        } catch (e: IllegalAccessException) {
            ComboLog.w("$className IllegalAccessException,Failed to invoke, ignored")
            ComboLog.v(Log.getStackTraceString(e))
            null
        } catch (e: IllegalArgumentException) {
            ComboLog.w("$className IllegalArgumentException,Failed to invoke, ignored")
            ComboLog.v(Log.getStackTraceString(e))
            null
        } catch (e: InvocationTargetException) {
            ComboLog.w("$className InvocationTargetException,Failed to invoke, ignored")
            ComboLog.v(Log.getStackTraceString(e))
            null
        }
    }


    override fun setDevParams(params: String) {

    }

    /**
     * The anti-indulgence timer is stopped in the V2 manager overseas and in the original manager
     * otherwise; onAppForward restarts the same one.
     */
    override fun onAppBackground() {
        super.onAppBackground()
        if (H.isOversea()) {
            AntiIndulgenceManagerV2.getInstance().stop()
        } else {
            AntiIndulgenceManager.getInstance().stop()
        }
        // Same fan-out rule as the lifecycle methods below: the chosen plugin only, otherwise
        // every cached plugin.
        if (mTemp != null) {
            mTemp?.onAppBackground()
        } else {
            cacheTemp.forEach { (temp, _) ->
                temp.onAppBackground()
            }
        }
    }

    override fun onAppForward() {
        super.onAppForward()
        if (H.isOversea()) {
            AntiIndulgenceManagerV2.getInstance().restart()
        } else {
            AntiIndulgenceManager.getInstance().restart()
        }
        if (mTemp != null) {
            mTemp?.onAppForward()
        } else {
            cacheTemp.forEach { (temp, _) ->
                temp.onAppForward()
            }
        }
    }

    /**
     * Always reaches every cached plugin, whether or not mTemp has been chosen.
     */
    override fun appOnCreate(app: Application) {
        cacheTemp.keys.forEach {
            it.appOnCreate(app)
        }
    }

    /**
     * PlatformHandler is initialised before any plugin.
     */
    override fun init() {
        PlatformHandler.getInstance().init()
        cacheTemp.keys.forEach {
            it.init()
        }
    }

    /**
     * Reports each call, then answers it from mTemp. Fixed names are handled here; any other name
     * is mapped through getFuncName and called by reflection with the parsed params. With no
     * active plugin the result is an error JSON with code -10.
     */
    override fun invokeReturn(funcName: String, params: String?): String {
        ComboLog.i("invokeReturn funcName $funcName params $params")
        PlatformTools.kibanaReport(hashMapOf("type" to "invokeReturn", "func_name" to funcName, "params" to params))
        mTemp?.also {
            return when (funcName) {
                "login_has_customer_service" -> {
                    it.hasCustomerService().toString()
                }
                "login_has_forum" -> {
                    it.hasForum().toString()
                }
                "login_has_scan_func" -> {
                    // Decided without asking the plugin. If QR is disabled, the answer is "false".
                    // On channel 1 with a guest user, it is also "false". In every other case it
                    // is "true". Example: qrEnabled true, channelId 1, guest flag true gives
                    // "false"; channelId 2 gives "true".
                    if (SDKData.getInstance().initData.qrEnabled) {
                        if (InfoModuleHandler.getInstance().channelId == 1) {
                            val userData = SDKData.getInstance().userData
                            // Only a guest value equal to true counts; with no userData the
                            // comparison is false and the answer is "true".
                            if (userData?.getDataByKey("guest") == true) {
                                false.toString()
                            } else true.toString()
                        } else true.toString()
                    } else false.toString()
                }
                "login_has_user_center" -> {
                    it.hasUserCenter().toString()
                }
                "login_get_account_name" -> {
                    getAccountName()
                }
                "login_get_asterisk_name" -> {
                    // The plugin's own method is tried first. A null result falls back to masking
                    // the account name, with hasNickName choosing how it is masked. getFuncName
                    // must know this name, or the !! throws.
                    val result = ClassUtils.invokeReturn(
                        mTemp,
                        FrameworkHandler.getInstance().getFuncName(funcName)!!,
                        HashMap()
                    )
                    PlatformTools.kibanaReport(hashMapOf("result" to result?.toString()))
                    result?.toString() ?: PlatformTools.getAsteriskName(getAccountName(), hasNickName())
                }
                else -> {
                    // params is parsed as JSON into a map. A non-empty non-JSON string becomes a
                    // one-entry map, for example "abc" gives {default_key=abc}. Null or empty
                    // params leave map null.
                    var map: Map<String, Any?>? = null
                    try {
                        val json = JSONObject(params)
                        map = FrameworkHandler.getInstance().getMap(json)
                    } catch (e: Exception) {
                        ComboLog.d("params is not the type of json")
                        if (!TextUtils.isEmpty(params)) {
                            map = HashMap()
                            map[DEFAULT_KEY] = params!!
                        } else {
                            ComboLog.d("params is null")
                        }
                    }
                    // A null result from reflection is reported as -10 "no such method" rather
                    // than as the text "null".
                    val ret = ClassUtils.invokeReturn(it,
                        FrameworkHandler.getInstance().getFuncName(funcName)!!, map)
                    if (ret != null) {
                        ret.toString()
                    } else {
                        FrameworkHandler.getInstance()
                            .getResultJson(-10, "no such method $funcName")
                    }
                }
            }

        }
        // Reached only when no plugin has been chosen, since every branch above returns.
        return FrameworkHandler.getInstance().getResultJson(-10, "没有找到实体接入代码")
    }

    /**
     * Uses the plugin's account name, falls back to the logged-in user's openId, and gives "" when
     * no user exists. mTemp must be non-null; the shown callers run only inside mTemp?.also.
     */
    private fun getAccountName(): String {
        val accountName = mTemp!!.accountName
        return if (TextUtils.isEmpty(accountName)) {
            if (SDKData.getInstance().userData == null) "" else SDKData.getInstance().userData!!.openId
        } else {
            accountName!!
        }
    }

    /**
     * True when the plugin supplies a non-empty account name, which getAsteriskName uses to choose
     * its masking.
     */
    private fun hasNickName(): Boolean {
        return !TextUtils.isEmpty(mTemp!!.accountName)
    }

    /**
     * Parses params the same way as invokeReturn, but does not stop when mTemp is null.
     * PlatformHandler branches then receive null, and the mTemp?. calls do nothing.
     */
    override fun invoke(funcName: String, params: String?) {
        ComboLog.i("invoke funcName $funcName params $params")
        PlatformTools.kibanaReport(hashMapOf("type" to "invoke", "func_name" to funcName, "params" to params))
        var map: Map<String, Any>? = null
        try {
            val json = JSONObject(params)
            map = FrameworkHandler.getInstance().getMap(json)
        } catch (e: Exception) {
            ComboLog.d("params is not the type of json")
            if (!TextUtils.isEmpty(params)) {
                map = HashMap()
                map[DEFAULT_KEY] = params!!
            } else {
                ComboLog.d("params is null")
            }
        }

        when (funcName) {
            "login_login" -> {
                PlatformHandler.getInstance().login(mTemp)
            }

            "login_switch_role" -> {
                // When ClassUtils.invoke returns false, the plugin is logged out unless its
                // logoutType is LOGOUT_TYPE_OPEN_DIALOG, and success is still reported.
                if (!ClassUtils.invoke(mTemp, FrameworkHandler.getInstance().getFuncName(funcName)!!, map)) {
                    if (mTemp?.logoutType != PlatformConst.LogoutInfo.LOGOUT_TYPE_OPEN_DIALOG) {
                        mTemp?.logout()
                    }
                    CallbackManager.getInstance().callSwitchRoleResult(0, "switch role success")
                }
            }

            "login_logout" -> {
                PlatformHandler.getInstance().logout(mTemp)
            }

            "login_logout_without_confirm" -> {
                // The plugin is reset unless its logout opens a dialog; success code 0 is reported
                // in both cases.
                if (mTemp?.logoutType != PlatformConst.LogoutInfo.LOGOUT_TYPE_OPEN_DIALOG) {
                    PlatformHandler.getInstance().resetTemp(mTemp)
                }
                CallbackManager.getInstance().callLogoutWithoutConfirm(0, "logout with confirm success")
            }

            "login_exit" -> {
                PlatformHandler.getInstance().exit(mTemp)
            }

            "login_set_language" -> {
                PlatformHandler.getInstance().setLanguage(mTemp, map)
            }

            "login_open_forum" -> {
                mTemp?.openForum()
            }

            "login_open_user_center" -> {
                mTemp?.openUserCenter()
            }

            "login_enter_game" -> {
                // map2extData runs first so that gameData already holds the new role data when the
                // plugin reads it. The notice and push modules are told afterwards.
                PlatformHandler.getInstance().map2extData(map)
                mTemp?.onEnterGame(SDKData.getInstance().gameData)
                PlatformHandler.getInstance().enterGame()
                FrameworkHandler.getInstance().moduleCall("login", "notice", "enter_game", "")
                FrameworkHandler.getInstance().moduleCall("login", "push", "enter_game", "")
            }

            "login_open_customer_service" -> {
                mTemp?.openCustomerService()
            }

            "login_will_enter_game" -> {
                PlatformHandler.getInstance().map2extData(map)
                // Overseas, the whole flow is handed to PlatformHandler. On the mainland, success
                // is reported at once and then the same steps as login_enter_game run.
                if (H.isOversea()) {
                    PlatformHandler.getInstance().willEnterGame(mTemp, map)
                } else {
                    CallbackManager.getInstance().callWillEnterGameResult(0, "willEnterGame success")
                    mTemp?.onEnterGame(SDKData.getInstance().gameData)
                    PlatformHandler.getInstance().enterGame()
                    FrameworkHandler.getInstance().moduleCall("login", "notice", "enter_game", "")
                    FrameworkHandler.getInstance().moduleCall("login", "push", "enter_game", "")
                }
            }

            "login_level_up" -> {
                // Only the notice module is told about a level-up; create_role tells no other
                // module.
                PlatformHandler.getInstance().map2extData(map)
                mTemp?.onLevelUp(SDKData.getInstance().gameData)
                FrameworkHandler.getInstance().moduleCall("login", "notice", "level_up", "")
            }

            "login_create_role" -> {
                PlatformHandler.getInstance().map2extData(map)
                mTemp?.onCreateRole(SDKData.getInstance().gameData)
            }

            "login_pay" -> {
                PlatformHandler.getInstance().pay(mTemp, map)
            }

            "login_get_product_list" -> {
                PlatformHandler.getInstance().getProductList(mTemp, map)
            }

            "login_exit_game" -> {
                mTemp?.exitGame()
            }

            "login_scan_code" -> {
                // Takes the raw params string, not the parsed map; null becomes "".
                QRManager.getInstance().open(params ?: "")
            }

            "login_set_server_id" -> {
                // The raw params string is the server id; empty input is ignored and the notice
                // module is not called.
                if (!TextUtils.isEmpty(params)) {
                    val data = SDKData.getInstance().gameData
                    data.serverId = params!!
                    FrameworkHandler.getInstance().moduleCall("login", "notice", "set_server_id", "")
                }
            }
            "login_set_device_id" -> {
                // Sent to every cached plugin, not only mTemp, and each reflective result is
                // ignored.
                cacheTemp.forEach { (temp, _) ->
                    ClassUtils.invoke(temp,
                        FrameworkHandler.getInstance().getFuncName(funcName)!!, map)
                }
            }
            "login_get_price_tier" -> {
                PlatformHandler.getInstance().getPriceTier(params)
            }
            else -> {
                // Unknown names are called by reflection. Because invoke returns nothing, a failed
                // call is reported through the SDKConfig callback for that function name, with
                // code -10.
                val result = ClassUtils.invoke(mTemp, FrameworkHandler.getInstance().getFuncName(funcName)!!, map)
                if (!result) {
                    val resultJson = FrameworkHandler.getInstance().getResultJson(-10, "no such method $funcName", funcName)
                    SDKConfig.getInstance().callback(funcName, resultJson)
                }
            }
        }
    }

    /**
     * Returns the first plugin in map order whose env list contains env, or null when none does.
     */
    private fun findTemp(): PlatformTemp? {
        return cacheTemp.entries.find {
            it.value.contains(env)
        }?.key
    }

    /**
     * Only "set_env" and "load" are handled; any other function name is ignored.
     */
    override fun moduleCall(fromModuleName: String, funcName: String, params: String?) {
        ComboLog.i("module call , from module name -> $fromModuleName,func name -> $funcName,params -> $params")
        when (funcName) {
            "set_env" -> {
                // Selection uses env from InfoModuleHandler, not params; params only reaches
                // PlatformHandler and, when non-empty, the plugin.
                mTemp = findTemp()
                mTemp?.setGameResType(gameResType)
                PlatformHandler.getInstance().setEnv(params)
                if (!TextUtils.isEmpty(params)) {
                    mTemp?.setEnv(params!!)
                }
            }
            "load" -> {
                // Passes the raw params to PlatformHandler's user-agreement result handler.
                PlatformHandler.getInstance().handlLoadUserAgreementResult(params)
            }
            else -> {

            }
        }
    }

    /**
     * Answers other modules from the SDKData user and game records; it does not consult the
     * plugin.
     */
    override fun moduleCallReturn(funcName: String, params: String?): String {
        when (funcName) {
            "get_open_id" -> {
                // Empty when no user has logged in, as are unknown function names.
                return SDKData.getInstance().userData?.openId ?: ""
            }
            "get_combo_token" -> {
                return SDKData.getInstance().userData?.token ?: ""
            }
            "get_icon_path" -> {
                // Empty or null params gives "" without a lookup.
                return if (TextUtils.isEmpty(params)) "" else Icon.getIcon(params!!)
            }
            "get_string" -> {
                return PlatformTools.getString(params)
            }
            "get_level" -> {
                return SDKData.getInstance().gameData.roleLevel
            }
            "get_region" -> {
                return SDKData.getInstance().gameData.serverId
            }
            "get_role_id" -> {
                return SDKData.getInstance().gameData.roleId
            }
            "get_account_type" -> {
                return SDKData.getInstance().userData?.accountType?.toString() ?: ""
            }
            "has_login_info" -> {
                // "true" only when both serverId and roleId are non-empty; for example serverId
                // "s1" with roleId "" gives "false".
                return (!TextUtils.isEmpty(SDKData.getInstance().gameData.serverId) && !TextUtils.isEmpty(SDKData.getInstance().gameData.roleId)).toString()
            }
        }
        return ""

    }

    /**
     * This and each later lifecycle forward keeps the rule that the chosen plugin gets the call,
     * and before set_env every cached plugin gets it.
     */
    override fun onStart() {
        if (mTemp != null) {
            mTemp?.onStart()
        } else {
            cacheTemp.forEach { (temp, _) ->
                temp.onStart()
            }
        }
    }

    override fun onResume() {
        if (mTemp != null) {
            mTemp?.onResume()
        } else {
            cacheTemp.forEach { (temp, _) ->
                temp.onResume()
            }
        }
    }

    override fun onRestart() {
        if (mTemp != null) {
            mTemp?.onRestart()
        } else {
            cacheTemp.forEach { (temp, _) ->
                temp.onRestart()
            }
        }
    }

    override fun onPause() {
        if (mTemp != null) {
            mTemp?.onPause()
        } else {
            cacheTemp.forEach { (temp, _) ->
                temp.onPause()
            }
        }
    }

    override fun onStop() {
        if (mTemp != null) {
            mTemp?.onStop()
        } else {
            cacheTemp.forEach { (temp, _) ->
                temp.onStop()
            }
        }
    }

    override fun onDestroy() {
        if (mTemp != null) {
            mTemp?.onDestroy()
        } else {
            cacheTemp.forEach { (temp, _) ->
                temp.onDestroy()
            }
        }
    }

    /**
     * The nullable intent is passed on unchanged.
     */
    override fun onNewIntent(intent: Intent?) {
        if (mTemp != null) {
            mTemp?.onNewIntent(intent)
        } else {
            cacheTemp.forEach { (temp, _) ->
                temp.onNewIntent(intent)
            }
        }
    }

    /**
     * Permission results are sent as received, including null arrays.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>?, grantResults: IntArray?) {
        if (mTemp != null) {
            mTemp?.onRequestPermissionsResult(requestCode, permissions, grantResults)
        } else {
            cacheTemp.forEach { (temp, _) ->
                temp.onRequestPermissionsResult(requestCode, permissions, grantResults)
            }
        }
    }

    /**
     * The result data is passed on unchanged, null included, so each plugin must accept a null
     * intent.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (mTemp != null) {
            mTemp?.onActivityResult(requestCode, resultCode, data)
        } else {
            cacheTemp.forEach { (temp, _) ->
                temp.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    /**
     * The same Bundle reaches each plugin in turn, so anything one writes is visible to the next.
     */
    override fun onSaveInstanceState(outState: Bundle?) {
        if (mTemp != null) {
            mTemp?.onSaveInstanceState(outState)
        } else {
            cacheTemp.forEach { (temp, _) ->
                temp.onSaveInstanceState(outState)
            }
        }
    }

    /**
     * A null configuration is passed on as is.
     */
    override fun onConfigurationChanged(newConfig: Configuration?) {
        if (mTemp != null) {
            mTemp?.onConfigurationChanged(newConfig)
        } else {
            cacheTemp.forEach { (temp, _) ->
                temp.onConfigurationChanged(newConfig)
            }
        }
    }

    /**
     * Without a chosen plugin, every cached plugin handles back, since the call is not stopped
     * after the first one.
     */
    override fun onBackPressed() {
        if (mTemp != null) {
            mTemp?.onBackPressed()
        } else {
            cacheTemp.forEach { (temp, _) ->
                temp.onBackPressed()
            }
        }
    }

    private fun isOs(env: String): Boolean {
        return env == "2" || env == "3"
    }

    private fun isDev(env: String): Boolean {
        return env == "1" || env == "3"
    }

}
