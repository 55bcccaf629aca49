package com.torvinor.framework

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.torvinor.framework.base.FrameworkHandler

/**
 * What the game calls. The game's activity calls init in onCreate and passes on onRestart,
 * onNewIntent, onActivityResult, onRequestPermissionsResult, onConfigurationChanged,
 * onBackPressed and the window hooks to FrameworkHandler; the other hooks of that activity, and
 * the app going to the front or behind, are passed on here from ComboApplication.
 */
object ComboSDK : Application.ActivityLifecycleCallbacks {
    private val handler get() = FrameworkHandler.instance
    private var game: Activity? = null
    private var started = 0

    @JvmStatic
    fun init(activity: Activity, callback: ComboCallback) {
        game = activity
        handler.init(activity, callback)
    }

    @JvmStatic
    fun invoke(funcName: String, params: String?) = handler.invoke(funcName, params)

    @JvmStatic
    fun invokeReturn(funcName: String, params: String?): String? = handler.invokeReturn(funcName, params)

    override fun onActivityStarted(activity: Activity) {
        if (started++ == 0) handler.onAppForward()
        if (activity === game) handler.onStart()
    }

    override fun onActivityResumed(activity: Activity) {
        if (activity === game) handler.onResume()
    }

    override fun onActivityPaused(activity: Activity) {
        if (activity === game) handler.onPause()
    }

    override fun onActivityStopped(activity: Activity) {
        if (activity === game) handler.onStop()
        if (--started == 0) handler.onAppBackground()
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        if (activity === game) handler.onSaveInstanceState(outState)
    }

    override fun onActivityDestroyed(activity: Activity) {
        if (activity === game) {
            handler.onDestroy()
            game = null
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
}
