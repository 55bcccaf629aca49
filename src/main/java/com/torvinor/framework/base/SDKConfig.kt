package com.torvinor.framework.base

import android.app.Activity
import com.torvinor.framework.ComboCallback

/**
 * The game's activity and result receiver, set by FrameworkHandler.init.
 */
class SDKConfig private constructor() {
    lateinit var activity: Activity
    var callback: ComboCallback? = null

    fun init(activity: Activity, callback: ComboCallback) {
        this.activity = activity
        this.callback = callback
    }

    /**
     * Sends a result to the game on the main thread.
     */
    fun callback(funcName: String?, data: String?) {
        FrameworkHandler.instance.callback(funcName, data)
    }

    companion object {
        @get:JvmName("instance")
        val instance = SDKConfig()

        fun getInstance() = instance
    }
}
