package com.torvinor.framework

import android.os.Looper
import com.unity3d.player.UnityPlayerActivity
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import server.StandInServer

/**
 * The job tests' harness. Extend it and run with RobolectricTestRunner:
 *
 *     @RunWith(RobolectricTestRunner::class)
 *     class LoginTest : GameHarness() {
 *         @Test fun login() {
 *             invoke("all_set_env", "2")
 *             val data = await("login_init")      // that callback's JSON; fails after 10 s
 *             assertTrue(waitUntil { SomeState.ready })
 *         }
 *     }
 *
 * Before each test the app from the manifest (ComboApplication) has attached the framework, the
 * stand-in server (`server`) runs on 127.0.0.1:18765, started once, and the game's activity (the
 * engine stand-in UnityPlayerActivity, `game`) is created and resumed, which calls ComboSDK.init.
 * invoke and invokeReturn go through the facade. await and waitUntil idle the main looper while
 * OkHttp's threads run, so that what they post to it, the callbacks among it, is delivered.
 */
abstract class GameHarness {
    private val callbacks = ArrayList<Pair<String?, String?>>()
    protected val server: StandInServer = StandInServer.start(18765)
    protected lateinit var game: ActivityController<UnityPlayerActivity>

    @Before
    fun startGame() {
        // ComboSDK outlives each test's app: no activity a test left started counts in the next
        ComboSDK::class.java.getDeclaredField("started").apply { isAccessible = true }.setInt(ComboSDK, 0)
        UnityPlayerActivity.callback = ComboCallback { funcName, data -> onCallback(funcName, data) }
        game = Robolectric.buildActivity(UnityPlayerActivity::class.java).setup()
    }

    @After
    fun stopGame() {
        game.pause().stop().destroy()
    }

    protected open fun onCallback(funcName: String?, data: String?) {
        callbacks.add(funcName to data)
    }

    fun invoke(funcName: String, params: String?) = ComboSDK.invoke(funcName, params)

    fun invokeReturn(funcName: String, params: String?) = ComboSDK.invokeReturn(funcName, params)

    /**
     * The data of the next callback named funcName.
     */
    fun await(funcName: String): String? {
        var found: Pair<String?, String?>? = null
        assertTrue("no callback $funcName", waitUntil { callbacks.firstOrNull { it.first == funcName }?.also { found = it } != null })
        callbacks.remove(found)
        return found!!.second
    }

    /**
     * Idles the main looper until condition holds (true) or timeoutMs has passed (false).
     */
    fun waitUntil(timeoutMs: Long = 10_000, condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return true
            if (System.currentTimeMillis() > end) return false
            Thread.sleep(10)
        }
    }
}
