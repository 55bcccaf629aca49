/*
 * Application entry hook whose static onCreate registers ActivityLifecycleTracker with the given
 * Application.
 */
package com.dalvivex.sdk.platform.module

import android.app.Application

import com.dalvivex.sdk.platform.common.ActivityLifecycleTracker

class MDKOSApplication {

    companion object{
        fun onCreate(application: Application){
            ActivityLifecycleTracker.register(application)
        }
    }
}
