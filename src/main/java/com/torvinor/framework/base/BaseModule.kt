/*
 * Defines the contract every pluggable module implements: lifecycle hooks inherited from
 * AppLifecycle, startup steps (attachBaseContext, appOnCreate, init), the string-keyed invoke and
 * invokeReturn entry points, and moduleCall and moduleCallReturn for requests from other modules.
 * The optional hooks only log their own name by default, so a subclass overrides just the ones it
 * needs.
 */
package com.torvinor.framework.base

import android.app.Application
import android.content.Context

import com.torvinor.framework.utils.ComboLog
import com.torvinor.framework.utils.FrameworkTools

abstract class BaseModule : AppLifecycle {


    /**
     * Callback of this module
     */
    var moduleCallback: ModuleCallback? = null

    @Deprecated("deprecated since 1.5.0")
    abstract fun setDevParams(params: String)

    abstract fun init()

    @Deprecated("deprecated since 1.5.0")
    open fun setOsParams(context: Context, params: String?) {
        ComboLog.i("setOsParams")
    }

    @Deprecated("deprecated since 1.5.0")
    open fun setOsDevParams(params: String?) {
        ComboLog.i("setOsDevParams")
    }

    open fun onAppForward() {
        ComboLog.i("onAppForward")
    }

    open fun onAppBackground() {
        ComboLog.i("onAppBackground")
    }

    open fun onAttachedToWindow() {
        ComboLog.i("onAttachedToWindow")
    }

    open fun onDetachedFromWindow() {
        ComboLog.i("onDetachedFromWindow")
    }

    abstract fun attachBaseContext(context: Context, params: String?)
    abstract fun appOnCreate(app: Application)

    abstract fun invokeReturn(funcName: String, params: String?): String
    abstract fun invoke(funcName: String, params: String?)
    /**
     * Falls back to "1.0.0" when FrameworkTools cannot supply an SDK version, so every module
     * reports the same version unless it overrides this.
     */
    open fun getModuleVersion(): String {
        return FrameworkTools.getSdkVersion(defaultVersion = "1.0.0")
    }

    /**
     * Call from another module
     * [fromModuleName] is the sending module
     */
    abstract fun moduleCall(fromModuleName: String, funcName: String, params: String?)

    /**
     * Call from another module that returns a result
     */
    abstract fun moduleCallReturn(funcName: String, params: String?): String

}
