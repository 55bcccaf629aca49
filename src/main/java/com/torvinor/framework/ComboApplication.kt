package com.torvinor.framework

import android.app.Application
import android.content.Context
import com.torvinor.framework.base.FrameworkHandler
import com.dalvivex.sdk.platform.module.MDKOSApplication

/**
 * The game's Application: loads the modules first, then starts them and the facade's lifecycle
 * forwarding, and the account SDK's foreground tracking.
 */
open class ComboApplication : Application() {
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        FrameworkHandler.instance.attachBaseContext(base)
    }

    override fun onCreate() {
        super.onCreate()
        FrameworkHandler.instance.appOnCreate(this)
        MDKOSApplication.onCreate(this)
        registerActivityLifecycleCallbacks(ComboSDK)
    }
}
