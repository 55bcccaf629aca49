/*
 * Connects the host framework's module interface to a push implementation that is located by
 * reflection at runtime. When the object first initializes, it loads PushImpl and keeps that
 * instance in pushImpl, or keeps null if any caught step of the lookup fails. Four startup
 * callbacks and the string-keyed invoke and moduleCall entry points forward to that instance
 * through ?., so every forward does nothing when there is no implementation. The other lifecycle
 * callbacks and both return-value entry points do nothing themselves.
 */
package com.torvinor.module.push

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.text.TextUtils
import android.util.Log

import com.torvinor.framework.base.BaseModule
import com.torvinor.framework.utils.ComboLog
import com.torvinor.framework.utils.FrameworkTools

import java.lang.reflect.InvocationTargetException

object PushModule : BaseModule() {

    /**
     * 不自动上报别名
     */
    const val NOT_AUTO_SEND_ALIAS = 0

    /**
     * 游戏客户端自动上报别名
     */
    const val CLIENT_AUTO_SEND_ALIAS = 1

    /**
     * 服务端自动上报别名
     */
    const val SERVER_AUTO_SEND_ALIAS = 2

    /**
     * In this class it is written only by moduleCall with set_alias_type. It holds one of the
     * three constants above when the caller sends 0, 1 or 2. No range check is made here, so any
     * other integer the parser returns is stored as given.
     */
    var aliasType = NOT_AUTO_SEND_ALIAS

    /**
     * Runs once, when PushModule is first initialized. Each caught failure logs a warning and
     * yields null instead of throwing, so startup continues and every forwarding call below
     * becomes a no-op.
     */
    private val pushImpl: PushTemp? = run {
        // 通过反射取推送实现类 Companion 的 getInstance()，失败时返回 null
        val className = "com.torvinor.module.push.impl.PushImpl"
        ComboLog.d("class loading className : $className,isKotlin : true")
        if (TextUtils.isEmpty(className)) {
            ComboLog.w("class name is null")
            return@run null
        }
        val clz = try {
            Class.forName(className)
        } catch (e: Exception) {
            ComboLog.w("class name can not for name to T ." + Log.getStackTraceString(e))
            return@run null
        }
        try {
            // Passing null to get reads Companion as a static field, and the object read from it
            // becomes the receiver for getInstance.
            val companionField = clz.getDeclaredField("Companion")
            companionField.isAccessible = true
            val companion = companionField.get(null)!!
            // getInstance is looked up on the companion's own runtime class, not on PushImpl, and
            // is called with no arguments. The result is cast to PushTemp?, so the loaded
            // implementation has to extend PushTemp.
            val getInstance = companion.javaClass.getDeclaredMethod("getInstance")
            try {
                getInstance.invoke(companion) as PushTemp?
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
        } catch (e: NoSuchFieldException) {
            ComboLog.w("$className NoSuchFieldException ,Failed to invoke, ignored")
            ComboLog.v("it can not find field 'Companion'." + Log.getStackTraceString(e))
            null
        } catch (e: NoSuchMethodException) {
            ComboLog.w("$className NoSuchMethodException ,Failed to invoke, ignored")
            ComboLog.v("it can not find method 'getInstance'." + Log.getStackTraceString(e))
            null
        }
    }

    /**
     * params is dropped; only the context reaches the implementation.
     */
    override fun attachBaseContext(context: Context, params: String?) {
        pushImpl?.attachBaseContext(context)
    }

    /**
     * The Application is passed on as a plain Context, which is what PushTemp.appOnCreate accepts.
     */
    override fun appOnCreate(app: Application) {
        pushImpl?.appOnCreate(app)
    }

    override fun init() {
        pushImpl?.init()
    }

    override fun onNewIntent(intent: Intent?) {
        pushImpl?.onNewIntent(intent)
    }

    /**
     * This callback and the lifecycle callbacks below are not forwarded, and PushTemp has no hooks
     * that match them.
     */
    override fun onStart() {
    }

    override fun onRestart() {
    }

    override fun onResume() {
    }

    override fun onPause() {
    }

    override fun onStop() {
    }

    override fun onDestroy() {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

    }

    override fun onSaveInstanceState(outState: Bundle?) {
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>?,
        grantResults: IntArray?
    ) {
    }

    override fun onBackPressed() {
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
    }

    /**
     * Developer parameters are ignored by this module.
     */
    override fun setDevParams(params: String) {
    }

    /**
     * funcName must match a full prefixed name from PushConst.FuncName. A name with no branch,
     * including both RECEIVE_* constants, falls through the when and is ignored. params is passed
     * on as the raw string, which may be null.
     */
    override fun invoke(funcName: String, params: String?) {
        ComboLog.i("invoke:$funcName,params:$params")
        when (funcName) {
            PushConst.FuncName.SET_ALIAS -> pushImpl?.setAlias(params)
            PushConst.FuncName.SET_TAGS -> pushImpl?.setTags(params)
            PushConst.FuncName.ADD_TAGS -> pushImpl?.addTags(params)
            PushConst.FuncName.DELETE_TAGS -> pushImpl?.deleteTags(params)
            PushConst.FuncName.CLEAR_TAGS -> pushImpl?.cleanTags(params)
            PushConst.FuncName.GET_ALL_TAGS -> pushImpl?.getAllTags(params)
            PushConst.FuncName.DELETE_ALIAS -> pushImpl?.deleteAlias(params)
            PushConst.FuncName.ADD_LOCAL_NOTIFICATION -> pushImpl?.addLocalNotification(params)
            PushConst.FuncName.REMOVE_LOCAL_NOTIFICATION -> pushImpl?.removeLocalNotification(params)
            PushConst.FuncName.CLEAR_LOCAL_NOTIFICATION -> pushImpl?.clearLocalNotifications(params)
            // gameInit is the one routed call that receives no params.
            PushConst.FuncName.GAME_INIT -> pushImpl?.gameInit()
            PushConst.FuncName.CHECK_TAG_BIND_STATE -> pushImpl?.checkTagBindState(params)
        }
    }

    /**
     * Returns an empty string for every funcName, so none of the routed calls gives a synchronous
     * result here.
     */
    override fun invokeReturn(funcName: String, params: String?): String {
        return ""
    }

    /**
     * Calls from other modules use bare names without the push_ prefix, and any unlisted name is
     * ignored.
     */
    override fun moduleCall(fromModuleName: String, funcName: String, params: String?) {
        ComboLog.i("push module call :from module name $fromModuleName , function name $funcName , params $params")
        when (funcName) {
            "set_alias_type" -> {
                // For example, params "2" stores SERVER_AUTO_SEND_ALIAS. NOT_AUTO_SEND_ALIAS is
                // passed as the fallback argument.
                aliasType = FrameworkTools.stringToIntSafely(params, NOT_AUTO_SEND_ALIAS)
            }
            "enter_game" -> {
                pushImpl?.enterGame()
            }
        }
    }

    /**
     * Returns an empty string whatever funcName is.
     */
    override fun moduleCallReturn(funcName: String, params: String?): String {
        return ""
    }
}
