/*
 * Checks that SdkActivity builds the screen an intent's model names, and that backing out returns
 * to the model given to load. A WebManager load from a plain game activity must open the web
 * screen. Pressing back must finish that screen and start SdkActivity again with the model passed
 * to load. That second screen must then build the layout for that model.
 */
package com.dalvivex.sdk.platform

import android.app.Activity
import android.view.ViewGroup
import com.dalvivex.sdk.platform.config.SdkConfig
import com.dalvivex.sdk.platform.module.other.GuestBindTipsActivity
import com.dalvivex.sdk.platform.module.other.view.GuestBindTipsLayout
import com.dalvivex.sdk.platform.module.web.WebManager
import com.dalvivex.sdk.platform.module.web.view.ExWebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SdkActivityTest {

    /**
     * Finds the view the hosted screen set as its content, which is what each check looks at; the
     * !! fails the test when there is no content frame.
     */
    private fun screenOf(activity: Activity) = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0)

    @Test
    fun buildsTheScreenTheModelNamesAndGoesBackToTheBackModel() {
        val game = Robolectric.buildActivity(Activity::class.java).setup().get()
        SdkConfig.getInstance().activity = game
        WebManager.getInstance().load("http://127.0.0.1:18765/forget", GuestBindTipsActivity::class.java.name, null, "")

        // The intent the game activity was asked to start is handed to a new SdkActivity, as the
        // system would do.
        val web = Robolectric.buildActivity(SdkActivity::class.java, shadowOf(game).nextStartedActivity).setup().get()
        assertTrue(screenOf(web) is ExWebView)

        web.onBackPressed()
        assertTrue(web.isFinishing)
        // Back starts the next screen from the web activity itself, so its intent is read from the
        // web activity's shadow, not the game's.
        val back = shadowOf(web).nextStartedActivity
        assertEquals(GuestBindTipsActivity::class.java.name, back.getStringExtra("model"))
        assertTrue(screenOf(Robolectric.buildActivity(SdkActivity::class.java, back).setup().get()) is GuestBindTipsLayout)
    }
}
