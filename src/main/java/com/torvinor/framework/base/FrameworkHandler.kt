/*
 * Discovers feature modules by reflection and relays app and activity lifecycle events, game calls
 * and cross-module calls to them. attachBaseContext must run first: it sets up logging, reporting
 * and config services, builds the modules map from a factory class and registers the modules with
 * a ModuleCallbackManager. Until then the lifecycle relays do nothing, because modules is null.
 * Calls from the game arrive as strings like module_func, which parseFuncName splits so invoke and
 * invokeReturn can route them to one module or, with the all prefix, to each one. Results go back
 * to the game through callback on the main thread, and getResultJson builds the JSON reply
 * strings.
 */
package com.torvinor.framework.base

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils

import com.torvinor.framework.ComboCallback
import com.torvinor.framework.http.ChangeUrlInterceptor
import com.torvinor.framework.utils.ComboLog
import com.torvinor.framework.utils.FrameworkTools
import com.torvinor.support.base.BaseInfo
import com.torvinor.support.base.H
import com.torvinor.support.base.KibanaDataReport
import com.torvinor.support.config.ConfigCenter
import com.landaRen.sdk.analysis.AnalysisSDK
import com.landaRen.support.http.HttpUtils
import com.landaRen.support.http.OkhttpHelper
import com.landaRen.support.utils.GsonUtils
import com.landaren.combo.base.IComboModuleFactory

import java.util.HashMap

import kotlin.system.exitProcess

import org.json.JSONException
import org.json.JSONObject

/**
 * There is one shared instance, created by FrameworkHolder; the constructor is private, so callers
 * reach it through instance or getInstance.
 */
class FrameworkHandler private constructor() : AppLifecycle {
    /**
     * Created in attachBaseContext; reading it earlier, as moduleCallback does, throws because it
     * is lateinit.
     */
    private lateinit var moduleCallbackManager: ModuleCallbackManager
    /**
     * Maps each module key to its singleton; stays null until attachBaseContext. Classes that
     * could not be loaded are left out, so the stored values are not null in practice.
     */
    private var modules: Map<String, BaseModule?>? = null
    /**
     * Bound to the main looper so that callback can deliver results on the UI thread from any
     * thread.
     */
    private val mMainHandler = Handler(Looper.getMainLooper())
    /**
     * One interceptor instance is added to both HTTP stacks in init.
     */
    private val changeUrlInterceptor = ChangeUrlInterceptor()


    companion object {
        // Keys of the map returned by parseFuncName.
        const val MODULE_NAME = "module_name"
        const val FUNC_NAME = "func_name"
        // Module prefix meaning the call goes to each loaded module; invoke swaps it for each
        // module's own key.
        const val ALL = "all"
        const val NEEDED_CHANGE_URL = "needed_change_url"

        // Lets Java callers read the singleton through a method named instance.
        @get:JvmName("instance")
        val instance: FrameworkHandler = FrameworkHolder.holder

        fun getInstance() = instance
    }

    private object FrameworkHolder {
        val holder: FrameworkHandler = FrameworkHandler()
    }

    /**
     * Must be called before the other methods. The services set up here are used by init and
     * invoke, and the modules map and callback manager are created here. Each module receives the
     * context, with an empty string as second argument, before the callback manager registers the
     * map.
     */
    fun attachBaseContext(context: Context) {
        KibanaDataReport.getInstance().init(context)
        val log = ComboLog.init(context, "TorviNor")
        AnalysisSDK.getInstance().init(context, log)
        ConfigCenter.init(context)
        modules = loadSupportedModules()
        if (modules == null) {
            ComboLog.e("it can not parse the channel config,please check it!!")
            return
        }
        val entries = modules!!.entries.iterator()
        while (entries.hasNext()) {
            val next = entries.next()
            next.value!!.attachBaseContext(context, "")
        }
        moduleCallbackManager = ModuleCallbackManager()
        moduleCallbackManager.register(modules)
    }

    private fun loadSupportedModules(): Map<String, BaseModule?> {
        val result: MutableMap<String, BaseModule?> = HashMap()
        // Uses this class's loader so that the factory and module classes are looked up on the
        // same class path; a missing loader is treated as fatal.
        val classLoader = javaClass.classLoader ?: throw RuntimeException("cannot found classloader when load support Modules.")

        // The factory implementation is found by a fixed class name. ClassNotFoundException or a
        // failing constructor is not caught here and propagates out of attachBaseContext.
        val factoryImpl = classLoader.loadClass("com.landaren.combo.ComboModuleFactoryImpl")

        val comboModuleFactory = factoryImpl.newInstance() as IComboModuleFactory


        // The factory maps each module key to a module class name; with no map, the result is
        // empty and no module call is routed.
        val supportModules = comboModuleFactory.loadSupportModules() ?: return result

        // Example: if the entry for pay names a class that cannot be loaded, no pay key is stored,
        // so later pay_ calls are not routed.
        for ((key, value) in supportModules) {
            val baseModule = constructBaseModule(value)
            if (baseModule != null) {
                result[key] = baseModule
            }
        }

        return result
    }

    /**
     * Returns the Kotlin object singleton held in the class's static INSTANCE field. Only a
     * class-loading failure yields null; a class without a public INSTANCE field, or one that is
     * not a BaseModule, throws.
     */
    private fun constructBaseModule(className: String): BaseModule? {
        val classLoader = javaClass.classLoader ?: throw RuntimeException("cannot found classloader when load support Modules.")
        val moduleClass: Class<*>
        try {
            moduleClass = classLoader.loadClass(className)
        } catch (e: Exception) {
            return null
        }
        val moduleField = moduleClass.getField("INSTANCE")
        // Reading a static field ignores the receiver, hence null.
        return moduleField[null] as BaseModule
    }

    //*****************************Module 生命周期******
    fun appOnCreate(app: Application) {
        // The lifecycle relays below share this pattern: nothing happens before attachBaseContext,
        // and modules are visited in HashMap order, not in the order the factory listed them.
        modules?.let {
            val modulesIterator = it.entries.iterator()
            while (modulesIterator.hasNext()) {
                val module = modulesIterator.next()
                module.value?.appOnCreate(app)
            }
        }
    }

    fun onAppForward() {
        modules?.let {
            val modulesIterator = it.entries.iterator()
            while (modulesIterator.hasNext()) {
                val module = modulesIterator.next()
                module.value?.onAppForward()
            }
        }
    }

    fun onAppBackground() {
        modules?.let {
            val modulesIterator = it.entries.iterator()
            while (modulesIterator.hasNext()) {
                val module = modulesIterator.next()
                module.value?.onAppBackground()
            }
        }
    }

    /**
     * Sets up SDKConfig with the game's callback before the modules' init runs, then installs the
     * URL-changing interceptor on both HTTP clients.
     */
    fun init(activity: Activity, callback: ComboCallback) {
        SDKConfig.getInstance().init(activity, callback)
        modules?.let{
            val modulesIterator = it.entries.iterator()
            while (modulesIterator.hasNext()) {
                val module = modulesIterator.next()
                module.value?.init()
            }
        }
        HttpUtils.addInterceptor(changeUrlInterceptor)
        OkhttpHelper.addOkHttpClientsInterceptor(changeUrlInterceptor)
    }

    /**
     * Synchronous form of invoke that routes by the module part of funcName. For example,
     * user_get_info goes to module user, which receives the whole unmodified name. There is no all
     * broadcast and no name rewriting here.
     */
    fun invokeReturn(funcName: String, params: String?): String? {
        val funcNameMap = parseFuncName(funcName)
        if (modules?.containsKey(funcNameMap?.get(MODULE_NAME))!!) {
            val baseModule = modules!![funcNameMap?.get(MODULE_NAME)]
            return baseModule!!.invokeReturn(funcName, params)
        } else {
            // Reply for an unknown module: ret -10 and msg "no such method user_get_info".
            return getResultJson(-10, "no such method $funcName")

        }
    }

    /**
     * Routes a game call by its module prefix, after rewriting some names and updating shared
     * state.
     */
    fun invoke(funcName: String, params: String?) {
        // Without a modules map, the process is terminated instead of the call being dropped.
        if (modules == null) {
            exitProcess(0)
        }

        var formatCallRequest = funcName
        // These three login calls are turned into broadcasts; for example, login_level_up becomes
        // all_level_up and reaches every module.
        if (formatCallRequest in listOf(
                        "login_enter_game",
                        "login_create_role",
                        "login_level_up")
        ) {
            formatCallRequest = formatCallRequest.replaceFirst("login", ALL)
        }

        // all_set_env is renamed info_set_env, so after the environment switch it is routed to the
        // info module alone and is not broadcast. params must be an integer string, because toInt
        // throws otherwise.
        if (formatCallRequest == "all_set_env") {

            formatCallRequest = formatCallRequest.replaceFirst(ALL, "info");
            if (params == null) {
                return
            }
            ConfigCenter.setEnv(params.toInt())
            H.setEnv(params)
            AnalysisSDK.getInstance().setUrl(ConfigCenter.currentConfig().dataReportDomain)
        }
        // params is a JSON object whose env and game_biz strings set the environment, and a
        // non-numeric env falls back to 0. A missing key or malformed JSON is logged, and the call
        // is dropped before setEnv runs. The name becomes info_set_env_and_gamebiz.
        if (formatCallRequest == "all_set_env_and_gamebiz") {
            try {
                val jsonObject = JSONObject(params!!)
                val env = jsonObject.getString("env")
                formatCallRequest = formatCallRequest.replaceFirst(ALL, "info")
                ConfigCenter.setEnv(FrameworkTools.stringToIntSafely(jsonObject.getString("env"), 0), jsonObject.getString("game_biz"))
                H.setEnv(env)
                AnalysisSDK.getInstance().setUrl(ConfigCenter.currentConfig().dataReportDomain)

            } catch (e: JSONException) {
                ComboLog.w("all_set_env_and_gamebiz  param is not the type of json", e)
                return
            }
        }

        val funcNameMap = parseFuncName(formatCallRequest)
        var formatExtras = params

        // The game's raw language is stored as given, with null stored as empty. Modules get zh-cn
        // when H.isOversea is false, and en when it is true and the value is empty.
        if (formatCallRequest == "all_set_language") {
            BaseInfo.getInstance().gameSetLanguage = params ?: ""

            if (!H.isOversea()) {
                formatExtras = "zh-cn"
            } else if (TextUtils.isEmpty(formatExtras)) {
                formatExtras = "en"
            }
        }
        // Marks the SDK as initialised before modules see all_game_init.
        if (formatCallRequest == "all_game_init") {
            BaseInfo.getInstance().isInit = true
        }

        // For a broadcast, each module gets the name with all replaced by its own key; for
        // example, all_game_init becomes pay_game_init for module pay. Otherwise only a registered
        // module gets the call. Names without an underscore parse to null and match no module, so
        // they are dropped.
        if (ALL == funcNameMap?.get(MODULE_NAME)) {
            modules?.let {
                val modulesIterator = it.entries.iterator()
                while (modulesIterator.hasNext()) {
                    val module = modulesIterator.next()
                    module.value?.invoke(formatCallRequest.replaceFirst(ALL, module.key), formatExtras)
                }
            }

        } else if (modules?.containsKey(funcNameMap?.get(MODULE_NAME))!!) {
            val baseModule = modules!![funcNameMap?.get(MODULE_NAME)]!!
            baseModule.invoke(formatCallRequest, formatExtras)
        }
    }

    /**
     * Can be called from any thread. The post runs later on the main thread, and if SDKConfig
     * holds no game callback the result is dropped.
     */
    fun callback(funcName: String?, data: String?) {
        // deliver the result to the game on the main thread
        mMainHandler.post {
            SDKConfig.getInstance().callback?.callback(funcName, data)
        }
    }

    /**
     * Forwards to the manager built in attachBaseContext.
     */
    fun moduleCallback(moduleName: String?, result: String?) {
        moduleCallbackManager.callback(moduleName, result)
    }

    override fun onStart() {
        modules?.let {
            val modulesIterator = it.entries.iterator()
            while (modulesIterator.hasNext()) {
                val module = modulesIterator.next()
                module.value?.onStart()
            }
        }
    }

    override fun onResume() {
        modules?.let {
            val modulesIterator = it.entries.iterator()
            while (modulesIterator.hasNext()) {
                val module = modulesIterator.next()
                module.value?.onResume()
            }
        }

    }

    override fun onRestart() {
        modules?.let {
            val modulesIterator = it.entries.iterator()
            while (modulesIterator.hasNext()) {
                val module = modulesIterator.next()
                module.value?.onRestart()
            }
        }
    }

    override fun onPause() {
        modules?.let {
            val modulesIterator = it.entries.iterator()
            while (modulesIterator.hasNext()) {
                val module = modulesIterator.next()
                module.value?.onPause()
            }
        }
    }

    override fun onStop() {
        modules?.let {
            val modulesIterator = it.entries.iterator()
            while (modulesIterator.hasNext()) {
                val module = modulesIterator.next()
                module.value?.onStop()
            }
        }
    }

    override fun onDestroy() {
        modules?.let {
            val modulesIterator = it.entries.iterator()
            while (modulesIterator.hasNext()) {
                val module = modulesIterator.next()
                module.value?.onDestroy()
            }
        }
    }

    override fun onNewIntent(intent: Intent?) {
        modules?.let {
            val modulesIterator = it.entries.iterator()
            while (modulesIterator.hasNext()) {
                val module = modulesIterator.next()
                module.value?.onNewIntent(intent)
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>?, grantResults: IntArray?) {
        modules?.let {
            val modulesIterator = it.entries.iterator()
            while (modulesIterator.hasNext()) {
                val module = modulesIterator.next()
                module.value?.onRequestPermissionsResult(requestCode, permissions, grantResults)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        modules?.let {
            val modulesIterator = it.entries.iterator()
            while (modulesIterator.hasNext()) {
                val module = modulesIterator.next()
                module.value?.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        modules?.let {
            val modulesIterator = it.entries.iterator()
            while (modulesIterator.hasNext()) {
                val module = modulesIterator.next()
                module.value?.onSaveInstanceState(outState)
            }

        }
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        modules?.let {
            val modulesIterator = it.entries.iterator()
            while (modulesIterator.hasNext()) {
                val module = modulesIterator.next()
                module.value?.onConfigurationChanged(newConfig)
            }

        }
    }

    override fun onBackPressed() {
        modules?.let {
            val modulesIterator = it.entries.iterator()
            while (modulesIterator.hasNext()) {
                val module = modulesIterator.next()
                module.value?.onBackPressed()
            }
        }
    }

    fun onAttachedToWindow() {
        modules?.let {
            val modulesIterator = it.entries.iterator()
            while (modulesIterator.hasNext()) {
                val module = modulesIterator.next()
                module.value?.onAttachedToWindow()
            }
        }
    }

    fun onDetachedFromWindow() {
        modules?.let {
            val modulesIterator = it.entries.iterator()
            while (modulesIterator.hasNext()) {
                val module = modulesIterator.next()
                module.value?.onDetachedFromWindow()
            }
        }
    }

    //*****************************get json******

    fun getResultJson(code: Int, msg: String, funcName: String? = null, data: Map<String, Any>? = null): String {
        // Builds the reply: code 0 with msg ok gives ret 0 and msg ok. funcName and data are added
        // only when they are given.
        val map: MutableMap<String?, Any?> = HashMap()
        map["ret"] = code
        map["msg"] = msg
        if (funcName != null) {
            map["funcName"] = funcName
        }
        if (data != null) {
            map["data"] = data
        }
        return GsonUtils.toString(map)
    }

    /**
     * Copies only the top-level keys, so nested objects and arrays stay as JSONObject or JSONArray
     * values. A key whose value cannot be read is logged and left out.
     */
    fun getMap(jsonObj: JSONObject): Map<String, Any> {
        val map: MutableMap<String, Any> = HashMap()
        val keys: Iterator<String> = jsonObj.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            try {
                val value: Any = jsonObj[key]
                map[key] = value
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        return map
    }

    //*****************************解析CallRequest******
    /**
     * @param funcName format:modulename_funcname
     */
    fun parseFuncName(funcName: String): Map<String, String>? {
        // Splits at the first underscore only: sdk_get_user_info gives module sdk and func
        // getUserInfo via standardFuncName. Empty input, or input with no underscore, gives null;
        // a leading underscore gives an empty module name.
        val resultMap: MutableMap<String, String> = HashMap()
        if (funcName.isEmpty()) {
            return null
        }
        if (!funcName.contains(Regex("_"))) {
            return null
        }
        val moduleName = funcName.substring(0, funcName.indexOf("_"))
        resultMap[MODULE_NAME] = moduleName
        var funName = funcName.substring(funcName.indexOf("_") + 1, funcName.length)
        funName = standardFuncName(funName)
        resultMap[FUNC_NAME] = funName
        return resultMap
    }

    /**
     * Relays a call from one module to others. An empty or null target sends it to every module,
     * the caller included, since fromModuleName is only passed along. An unknown target is
     * ignored.
     */
    fun moduleCall(fromModuleName: String, moduleName: String? = "", funcName: String?, params: String?) {
        ComboLog.i("module call fromModuleName-->$fromModuleName,moduleName-->$moduleName,funcName-->$funcName,params-->$params")
        if (modules == null) {
            ComboLog.w("modules is empty")
            return
        }
        if (funcName == null) {
            ComboLog.e("funcName is null")
            return
        }
        if (moduleName.isNullOrEmpty()) {
            modules?.values?.forEach {
                it?.moduleCall(fromModuleName, funcName, params)
            }
        } else {
            if (modules!!.containsKey(moduleName)) {
                val baseModule = modules!![moduleName]
                baseModule!!.moduleCall(fromModuleName, funcName, params)
            }
        }
    }

    /**
     * Returns the target module's answer, or an empty string when modules are not loaded, funcName
     * is null or moduleName is not registered. There is no broadcast form.
     */
    fun moduleCallReturn(moduleName: String?, funcName: String?, params: String? = ""): String {
        ComboLog.i("module call return moduleName-->$moduleName,funcName-->$funcName,params-->$params")
        if (modules == null) {
            ComboLog.w("modules is empty")
            return ""
        }
        if (funcName == null) {
            ComboLog.e("funcName is null")
            return ""
        }
        if (modules!!.containsKey(moduleName)) {
            val baseModule = modules!![moduleName]
            return baseModule!!.moduleCallReturn(funcName, params)
        }
        return ""
    }

    /**
     * Gives only the camel-cased function part, so pay_do_order gives doOrder; it returns null
     * whenever parseFuncName does.
     */
    fun getFuncName(funcName: String): String? {
        return parseFuncName(funcName)?.get(FUNC_NAME)
    }

    /**
     * "sDk_get_info"
     * 标准 funcname 驼峰法
     */
    private fun standardFuncName(funcName: String): String {
        // Names without an underscore, such as login, are returned unchanged.
        if (!funcName.contains("_")) {
            return funcName
        }
        val nameArr = funcName.split(Regex("_"))
        // Trailing empty segments are cut off. For example, get_info_ splits into get, info and an
        // empty string, lastIndex is 1, and the result is getInfo. If every segment is empty, as
        // for __, the list is empty and the name becomes the empty string.
        val lastIndex = nameArr.indexOfLast {
            it.isNotEmpty()
        }
        val nameArrExcludeLast = if (lastIndex < 0) listOf() else nameArr.take(lastIndex + 1)
        val standardNameArr = nameArrExcludeLast.toTypedArray()
        // The first segment keeps its case; every later non-empty segment has its first char
        // upper-cased by captureName, and empty segments stay empty.
        for (i in 1 until standardNameArr.size) {
            standardNameArr[i] = captureName(standardNameArr[i])
        }
        var standardName = ""
        // Joins the segments with no separator. For example, get__info gives get, an empty segment
        // and Info, which join to getInfo; a leading underscore, as in _get, gives Get.
        for (i in standardNameArr.indices) {
            standardName += standardNameArr[i]
        }
        return standardName
    }


    /**
     * "sDk" -> "SDk"
     *
     * @param name Str
     * @return Str
     */
    private fun captureName(name: String): String {
        // An empty segment, left by doubled underscores, is returned unchanged.
        if (name.isEmpty()) {
            return name
        }
        val chars = name.toCharArray()
        // The first char is upper-cased ('g' becomes 'G'); a char with no uppercase form is kept
        // as it is.
        chars[0] = Character.toUpperCase(chars[0])
        return String(chars)
    }

}
