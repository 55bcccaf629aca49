/*
 * Tests the role and anti-addiction jobs on SdkScreens, which can drive the SDK's login screens.
 * login is overridden so each test starts logged in with ret 0 and no screen left open, and
 * onCallback counts notify_anti_addiction callbacks in bans. The tests check how role events
 * update SdkConfig and SDKData, how login_will_enter_game answers in the real-name and guardian
 * cases, how the guest heartbeat reports bans as the clock runs and the activity pauses, and how
 * the user center page answers through its url scheme and its JsBridge.
 */
package com.torvinor.module.platform

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import com.dalvivex.sdk.platform.SdkScreens
import com.dalvivex.sdk.platform.click
import com.dalvivex.sdk.platform.config.SdkConfig
import com.dalvivex.sdk.platform.content
import com.dalvivex.sdk.platform.module.web.view.ExWebView
import com.torvinor.framework.base.FrameworkHandler
import com.torvinor.module.platform.data.SDKData
import com.torvinor.support.basewebview.js.JsBridge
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
    /**
     * A getter, so each use shadows the current test's application.
     */
    private val app get() = shadowOf(RuntimeEnvironment.getApplication())
    /**
     * Number of notify_anti_addiction callbacks, counted before the harness handles each one.
     */
    private var bans = 0

    override fun onCallback(funcName: String?, data: String?) {
        if (funcName == "notify_anti_addiction") bans++
        super.onCallback(funcName, data)
    }

    private fun ret(funcName: String) = JSONObject(await(funcName)!!).getInt("ret")

    /**
     * Logs in on the login screen as the account name, or as a guest with null; the screens are
     * closed after.
     */
    override fun login(name: String?) {
        super.login(name)
        assertEquals(0, loginResult().getInt("ret"))
        closeScreens()
    }

    /**
     * Lets the heartbeat's minutes pass.
     */
    private fun minutes(n: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(n))

    @Test
    fun roleEventsHandTheRoleOn() {
        invoke("all_set_env", "2")
        // Waiting for login_init makes the role calls run only after init has answered.
        await("login_init")
        invoke("login_create_role", """{"server_id":"os_asia","role_id":"r1","role_level":"1"}""")
        invoke("login_enter_game", """{"server_id":"os_asia","server_name":"Asia","role_id":"r1","role_name":"Ann","role_level":"1","vip_level":3}""")
        val config = SdkConfig.getInstance().gameConfig
        // Region and role id are joined so that one assertion reports both.
        assertEquals("os_asia r1", config.region + " " + config.roleId)
        // vip_level is not one of the fields read above; it is kept as ext data, and the number 3
        // comes back as the string "3".
        assertEquals("3", SDKData.getInstance().gameData.getExtData("vip_level", null))
        invoke("login_level_up", """{"role_level":"2"}""")
        invoke("login_set_server_id", "os_euro")
        // what the other modules read of the role
        val role = listOf("get_region", "get_role_id", "get_level", "has_login_info").map { FrameworkHandler.instance.moduleCallReturn("login", it) }
        // After level_up and set_server_id the region reads os_euro and the level 2, while the
        // role id stays r1.
        assertEquals(listOf("os_euro", "r1", "2", "true"), role)
    }

    @Test
    fun willEnterGameLetsAnAccountIn() {
        login("ken")
        invoke("login_will_enter_game", """{"server_id":"os_asia","role_id":"r2"}""")
        assertEquals(0, ret("login_will_enter_game"))
        // A successful will-enter also records the role id in SdkConfig.
        assertEquals("r2", SdkConfig.getInstance().gameConfig.roleId)
    }

    @Test
    fun willEnterGameAsksForRealNameThenGuardian() {
        login("judy")
        // a browser is installed
        val browser = ComponentName("browser", "Browser")
        val packages = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        packages.addActivityIfNotPresent(browser)
        // The filter matches http VIEW intents, so the verification page can open in the browser.
        packages.addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("http") })
        invoke("login_will_enter_game", """{"server_id":"os_asia","role_id":"r3"}""")
        // The first answer is -118, and the page it opens carries guardian=false.
        assertEquals(-118, ret("login_will_enter_game"))
        // the browser's page, verified there
        val page = app.nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, page.action)
        assertTrue(page.dataString, page.dataString!!.contains("/realname_kr?uid=10010&token=") && page.dataString!!.endsWith("guardian=false"))
        // The page is completed from the test by fetching its url with done=1. The next will-enter
        // then answers -119 and opens the guardian=true page.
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
        // The ban arrives as a notify_anti_addiction callback whose data holds the message in
        // content.
        val ban = JSONObject(await("notify_anti_addiction")!!).getJSONObject("data")
        assertEquals("Guest play time is used up for today", ban.getString("content"))
    }

    @Test
    fun enterGameHeartbeatPausesBehindAndStopsAtLogout() {
        login(null)
        invoke("login_enter_game", """{"server_id":"os_asia","role_id":"r5"}""")
        assertTrue(waitUntil { bans == 1 })
        // While the activity is paused and stopped, six minutes must pass with no heartbeat ban.
        // After restart and resume one more ban comes, and after logout none.
        game.pause().stop()
        minutes(6)
        // This shorter wait is expected to run out; any extra ban within it fails the test.
        assertFalse(waitUntil(500) { bans > 1 })
        game.restart().resume()
        minutes(6)
        assertTrue(waitUntil { bans == 2 })
        invoke("login_logout_without_confirm", "")
        minutes(6)
        assertFalse(waitUntil(500) { bans > 2 })
    }

    @Test
    fun userCenterOpensAndItsSwitchAccountLeavesIt() {
        login("ken")
        // The token is read before the user center opens because the page url must carry it.
        val token = SdkConfig.getInstance().currentAccount.token
        invoke("login_open_user_center", "")
        val screen = screen()
        val web = (screen.content as ExWebView).webView
        val url = shadowOf(web).lastLoadedUrl
        assertTrue(url, url.endsWith("/user_center?uid=10011&token=$token&login_types=google,facebook,twitter"))
        // Fetching the page shows that the switch_account link is really on it before the test
        // triggers that link.
        assertTrue(URL(url).readText().contains("uniwebview://switch_account"))
        // Passing the url to shouldOverrideUrlLoading is how a tap on that link reaches the SDK.
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "uniwebview://switch_account")
        assertTrue(screen.isFinishing)
        // Switching account finishes the screen and reports a logout with ret 0.
        assertEquals(0, ret("login_notify_logout"))
    }

    @Test
    fun userCenterThirdAuthAnswersThePageWithTheToken() {
        login("ken")
        invoke("login_open_user_center", "")
        val screen = screen()
        val web = (screen.content as ExWebView).webView
        (shadowOf(web).getJavascriptInterface("MiHoYoSDKInvoke") as JsBridge).postMessage("""{"method":"thirdAuth","data":{"type":4},"callback":"signedIn"}""")
        assertTrue(waitUntil { app.peekNextStartedActivity() != null })
        // The started activity's result is handed back to the screen as RESULT_OK with an email
        // extra, as a finished sign-in would return it.
        shadowOf(screen).receiveResult(app.nextStartedActivity, Activity.RESULT_OK, Intent().putExtra("email", "ken@example.com"))
        // The answer reaches the page as evaluated script, and only its ending, the email followed
        // by a closing quote and parenthesis, is checked.
        assertTrue(waitUntil { shadowOf(web).lastEvaluatedJavascript?.endsWith(".ken@example.com\")") == true })
    }
}
