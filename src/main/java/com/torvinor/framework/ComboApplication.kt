package com.torvinor.framework

import android.app.Application
import android.content.Context
import com.torvinor.framework.base.FrameworkHandler

/**
 * The game's Application: loads the modules first, then starts them and the facade's lifecycle
 * forwarding.
 */
open class ComboApplication : Application() {
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        FrameworkHandler.instance.attachBaseContext(base)
    }

    override fun onCreate() {
        super.onCreate()
        FrameworkHandler.instance.appOnCreate(this)
        registerActivityLifecycleCallbacks(ComboSDK)
    }
}
