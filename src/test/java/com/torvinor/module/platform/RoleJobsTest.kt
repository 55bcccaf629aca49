package com.torvinor.module.platform

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.dalvivex.sdk.platform.SdkScreens
import com.dalvivex.sdk.platform.click
import com.dalvivex.sdk.platform.config.SdkConfig
import com.dalvivex.sdk.platform.type
import com.torvinor.framework.base.FrameworkHandler
import com.torvinor.module.ua.UserAgreementActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.URL
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class RoleJobsTest : SdkScreens() {
    private var bans = 0

    override fun onCallback(funcName: String?, data: String?) {
        if (funcName == "notify_anti_addiction") bans++
        super.onCallback(funcName, data)
    }

    private val app get() = shadowOf(RuntimeEnvironment.getApplication())

    /**
     * Logs in through the login screen, as the account name, or as a guest; a first login answers
     * the user agreement.
     */
    private fun login(name: String?) {
        org.robolectric.shadows.ShadowLog.stream = System.out
        com.torvinor.framework.utils.ComboLog::class.java.getDeclaredField("enabled").apply { isAccessible = true }.set(com.torvinor.framework.utils.ComboLog, true)
        invoke("all_set_env", "2")
        invoke("all_set_language", "en")
        await("login_init")
        invoke("login_login", "")
        println("NEXT " + app.peekNextStartedActivity()?.extras)
        val screen = screen()
        if (name == null) {
            screen.click("Guest")
        } else {
            screen.type("Email / username", name)
            screen.type("Password", "secret")
            screen.click("Enter game")
        }
        waitUntil { app.peekNextStartedActivity()?.component?.className == UserAgreementActivity::class.java.name }
        if (app.peekNextStartedActivity() != null) open(UserAgreementActivity::class.java).also { it.click("Agree"); close(it) }
        assertEquals(0, ret("login_login"))
        close(screen)
    }

    private fun ret(funcName: String) = JSONObject(await(funcName)!!).getInt("ret")

    private fun role(what: String) = FrameworkHandler.instance.moduleCallReturn("login", what)

    /**
     * Lets the heartbeat's minutes pass.
     */
    private fun minutes(n: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(n))

    @Test
    fun roleEventsHandTheRoleOn() {
        login("alice")
        invoke("login_create_role", """{"server_id":"os_asia","role_id":"r1","role_level":"1"}""")
        invoke("login_enter_game", """{"server_id":"os_asia","server_name":"Asia","role_id":"r1","role_name":"Ann","role_level":"1"}""")
        val game = SdkConfig.getInstance().gameConfig
        assertEquals("os_asia r1", game.region + " " + game.roleId)
        invoke("login_level_up", """{"role_level":"2"}""")
        invoke("login_set_server_id", "os_euro")
        assertEquals("os_euro r1 2 true", role("get_region") + " " + role("get_role_id") + " " + role("get_level") + " " + role("has_login_info"))
    }

    @Test
    fun willEnterGameLetsAnAccountIn() {
        login("alice")
        invoke("login_will_enter_game", """{"server_id":"os_asia","role_id":"r2"}""")
        assertEquals(0, ret("login_will_enter_game"))
        assertEquals("r2", SdkConfig.getInstance().gameConfig.roleId)
    }

    @Test
    fun willEnterGameAsksForRealNameThenGuardian() {
        login("erin")
        invoke("login_will_enter_game", """{"server_id":"os_asia","role_id":"r3"}""")
        assertEquals(-118, ret("login_will_enter_game"))
        // the browser's page, verified there
        val page = app.nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, page.action)
        assertTrue(page.dataString, page.dataString!!.contains("/realname_kr?uid=10005&token=") && page.dataString!!.endsWith("guardian=false"))
        URL(page.dataString + "&done=1").readText()
        invoke("login_will_enter_game", """{"server_id":"os_asia","role_id":"r3"}""")
        assertEquals(-119, ret("login_will_enter_game"))
        assertTrue(app.nextStartedActivity.dataString!!.endsWith("guardian=true"))
    }

    @Test
    fun guestHeartbeatReportsTheBan() {
        login(null)
        invoke("login_will_enter_game", """{"server_id":"os_asia","role_id":"r4"}""")
        assertEquals(0, ret("login_will_enter_game"))
        assertEquals("Guest play time is used up for today", JSONObject(await("notify_anti_addiction")!!).getJSONObject("data").getString("content"))
    }

    @Test
    fun enterGameHeartbeatPausesBehindAndStopsAtLogout() {
        login(null)
        invoke("login_enter_game", """{"server_id":"os_asia","role_id":"r5"}""")
        assertTrue(waitUntil { bans == 1 })
        game.pause().stop()
        minutes(6)
        assertFalse(waitUntil(500) { bans > 1 })
        game.restart().resume()
        minutes(6)
        assertTrue(waitUntil { bans == 2 })
        invoke("login_logout_without_confirm", "")
        minutes(6)
        assertFalse(waitUntil(500) { bans > 2 })
    }

    @Test
    fun userCenterOpensAndSwitchingAccountLeavesIt() {
        login("alice")
        val token = SdkConfig.getInstance().currentAccount.token
        invoke("login_open_user_center", "")
        println("NEXT " + app.peekNextStartedActivity()?.extras)
        val screen = screen()
        val web = screen.window.decorView.webView()!!
        assertTrue(shadowOf(web).lastLoadedUrl.endsWith("/user_center?uid=10001&token=$token&login_types=google,facebook,twitter"))
        // the page's link
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "uniwebview://switch_account")
        assertTrue(screen.isFinishing)
        assertEquals(0, ret("login_notify_logout"))
    }

    private fun View.webView(): WebView? = this as? WebView ?: (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).webView() } }
}
