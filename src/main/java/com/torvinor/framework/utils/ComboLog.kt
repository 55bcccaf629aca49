package com.torvinor.framework.utils

import android.content.Context
import android.content.pm.ApplicationInfo
import android.util.Log

/**
 * The framework's log. v, d and i are written only for a debuggable app; w and e always.
 */
object ComboLog {
    private var tag = "ComboLog"
    private var enabled = false

    /**
     * Returns whether the detailed levels are on.
     */
    @JvmStatic
    fun init(context: Context, tag: String): Boolean {
        this.tag = tag
        enabled = context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
        return enabled
    }

    @JvmStatic
    @JvmOverloads
    fun v(msg: String?, tr: Throwable? = null) {
        if (enabled) Log.v(tag, "$msg", tr)
    }

    @JvmStatic
    @JvmOverloads
    fun d(msg: String?, tr: Throwable? = null) {
        if (enabled) Log.d(tag, "$msg", tr)
    }

    @JvmStatic
    @JvmOverloads
    fun i(msg: String?, tr: Throwable? = null) {
        if (enabled) Log.i(tag, "$msg", tr)
    }

    @JvmStatic
    @JvmOverloads
    fun w(msg: String?, tr: Throwable? = null) {
        Log.w(tag, "$msg", tr)
    }

    @JvmStatic
    @JvmOverloads
    fun e(msg: String?, tr: Throwable? = null) {
        Log.e(tag, "$msg", tr)
    }
}
