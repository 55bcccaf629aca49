/*
 * Lists Android application, window and activity lifecycle hooks as abstract methods, so every
 * implementing module must provide all of them. Parameters are non-null, except the
 * activity-result Intent.
 */
package com.landaren.combo.interf

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle

interface IAndroidLifecycle {

    fun appOnCreate(

        application: Application

    )

    fun attachBaseContext(

        context: Context

    )

    fun onAttachedToWindow()

    fun onDetachedFromWindow()

    fun onConfigurationChanged(

        newConfig: Configuration

    )

    fun onStart()

    fun onResume()

    fun onAppForward()

    fun onAppBackground()

    fun onPause()

    fun onStop()

    fun onRestart()

    fun onNewIntent(

        intent: Intent

    )

    fun onSaveInstanceState(

        outState: Bundle

    )

    fun onDestroy()

    fun onRequestPermissionsResult(

        requestCode: Int,

        permissions: Array<String>,

        grantResults: IntArray

    )

    /**
     * data stays nullable because an activity can finish without returning an Intent.
     */
    fun onActivityResult(

        requestCode: Int,

        resultCode: Int,

        data: Intent?

    )

    fun onBackPressed()
}
