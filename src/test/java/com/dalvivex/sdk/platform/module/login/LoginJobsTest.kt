/*
 * Runs the game's login_login job through the account SDK's screens against the local server on
 * port 18765. The tests cover password, guest, registration-page, third-party and reactivation
 * logins. They also cover the steps a login may pass through: captcha, new-device code,
 * another-device reminder and bind reminder. Each test starts with startLogin, drives each screen
 * the SDK opens with screen(), and reads login_login's answer through openId or loginResult. Some
 * tests first post to the server directly to set up its state.
 */
package com.dalvivex.sdk.platform.module.login

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.View.MeasureSpec
import android.view.ViewGroup
import android.view.WindowManagerImpl
import androidx.recyclerview.widget.RecyclerView
import com.dalvivex.sdk.platform.module.login.view.SelectLayout
import com.dalvivex.sdk.platform.SdkScreens
import com.dalvivex.sdk.platform.click
import com.dalvivex.sdk.platform.content
import com.dalvivex.sdk.platform.module.login.view.AutoLoginNoticeNewLayout
import com.dalvivex.sdk.platform.config.SdkConfig
import com.dalvivex.sdk.platform.find
import com.dalvivex.sdk.platform.type
import com.landaRen.support.http.OkhttpHelper
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWindowManagerImpl
import server.StandInServer

@RunWith(RobolectricTestRunner::class)
class LoginJobsTest : SdkScreens() {
    /**
     * A getter, so each use reads the application's shadow afresh.
     */
    private val app get() = shadowOf(RuntimeEnvironment.getApplication())
    private val base = "http://127.0.0.1:18765/"
    /**
     * Posts synchronously with no extra headers and returns the response body.
     */
    private fun post(path: String, params: Map<String, String>) = OkhttpHelper.postSync(base + path, params, null)

    /**
     * Asserts the login succeeded (ret 0) and returns its open_id, such as 10001 for alice.
     */
    private fun openId(): String {
        val result = loginResult()
        assertEquals(0, result.getInt("ret"))
        return result.getJSONObject("data").getString("open_id")
    }

    /**
     * The bind reminder that follows the login of an account with no email, closed.
     */
    private fun closeBindReminder() = screen().findViewById<View>(10)!!.performClick()

    @Test
    fun passwordLoginIsRememberedForTheNextLogin() {
        startLogin()
        passwordLogin("alice")
        assertEquals("10001", openId())
        // The welcome banner is added through the game activity's window manager rather than as a
        // screen, so its views are read from that WindowManagerImpl's shadow.
        val banner = Shadow.extract<ShadowWindowManagerImpl>(game.get().windowManager as WindowManagerImpl).views
        assertNotNull(banner.firstNotNullOfOrNull { it.find("Welcome, alice") })
        invoke("login_login", "")
        // A second login_login for the remembered account shows the auto-login notice instead of
        // the password form.
        assertTrue(screen().content is AutoLoginNoticeNewLayout)
        assertEquals("10001", openId())
    }

    @Test
    fun afterLogoutTheAccountListLogsInTheChosenAccount() {
        startLogin()
        passwordLogin("alice")
        assertEquals("10001", openId())
        invoke("login_logout_without_confirm", "")
        // Waiting for the logout answer ensures the next login starts from the account list.
        await("login_logout_without_confirm")
        invoke("login_login", "")
        val list = screen()
        (list.content as SelectLayout).selectView!!.performClick()
        // The popup's RecyclerView gets no layout pass in the test, so it is measured and laid out
        // here; without that, getChildAt(0) has no row to click.
        val rows = app.latestPopupWindow.contentView as RecyclerView
        rows.measure(0, 0)
        rows.layout(0, 0, 500, 500)
        // The first row is alice, the only account stored.
        rows.getChildAt(0).performClick()
        list.click("Enter game")
        assertEquals("10001", openId())
    }

    @Test
    fun emptyFieldsAndUnknownAccountAreRefusedAndBackCancels() {
        startLogin()
        val screen = screen()
        // Empty fields are refused one at a time, the account before the password.
        screen.click("Enter game")
        assertEquals("Please enter your account", ShadowToast.getTextOfLatestToast())
        screen.type("Email / username", "nobody")
        screen.click("Enter game")
        assertEquals("Please enter your password", ShadowToast.getTextOfLatestToast())
        screen.type("Password", "secret")
        screen.click("Enter game")
        // The unknown account is refused by the server, so the toast comes after the request
        // returns.
        assertTrue(waitUntil { ShadowToast.getTextOfLatestToast() == "wrong account or password" })
        screen.onBackPressed()
        close(screen)
        // Only after the screen is closed is login_login's answer checked, with ret -102.
        assertEquals(-102, loginResult().getInt("ret"))
    }

    @Test
    fun riskyAccountPassesTheCaptcha() {
        startLogin()
        // dave's login passes through a captcha before succeeding.
        passwordLogin("dave")
        assertEquals("10004", openId())
    }

    @Test
    fun registerPageLogsTheNewAccountIn() {
        startLogin()
        screen().click("Register")
        followPage(screen(), "username=newcomer&password=pw")
        openId()
    }

    @Test
    fun guestLogin() {
        startLogin()
        screen().click("Guest")
        assertTrue(loginResult().getJSONObject("data").getBoolean("guest"))
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun aFailedGuestLoginLeavesTheButtonsWorking() {
        startLogin()
        val login = screen()
        // With the server stopped, the guest request fails, and the loading dialog must still be
        // dismissed.
        server.stop()
        login.click("Guest")
        assertTrue(waitUntil { !ShadowDialog.getLatestDialog().isShowing })
        // Restarted on the same port, the server answers the second click on the same screen.
        StandInServer.start(18765)
        login.click("Guest")
        assertTrue(loginResult().getJSONObject("data").getBoolean("guest"))
    }

    @Test
    fun aDeviceWithNoGuestsLeftShowsTheTips() {
        startLogin()
        // Uses up this device's guests: two guest logins for the same device id, each bound to
        // alice's account with her token.
        val alice = JSONObject(post("mdk/shield/api/login", mapOf("account" to "alice", "password" to "x")))
        val token = alice.getJSONObject("data").getJSONObject("account").getString("token")
        repeat(2) {
            val guest = JSONObject(post("mdk/guest/guest/login", mapOf("device" to SdkConfig.getInstance().gameConfig.deviceId)))
            post("mdk/guest/guest/bind", mapOf("guest_id" to guest.getJSONObject("data").getString("guest_id"), "aid" to "10001", "token" to token))
        }
        screen().click("Guest")
        val tips = screen()
        assertNotNull(tips.content.find("This device can make no more guest accounts. Please log in with an account."))
        tips.click("OK")
        // OK finishes the tips screen.
        assertTrue(tips.isFinishing)
    }

    /**
     * On a landscape phone the login panel's content fits the height it is laid out in, and the
     * Google button is drawn inside the screen.
     */
    @Test
    @Config(qualifiers = "w731dp-h411dp-land-xxhdpi")
    fun googleLoginOnALandscapePhone() {
        startLogin()
        val screen = screen()
        val panel = (screen.content as ViewGroup).getChildAt(0)
        assertTrue(waitUntil { panel.height > 0 })
        val laidOut = panel.height
        // Measuring at the laid-out width with unspecified height gives the content's natural
        // height, which must not exceed the height the panel was laid out in.
        panel.measure(MeasureSpec.makeMeasureSpec(panel.width, MeasureSpec.EXACTLY), MeasureSpec.UNSPECIFIED)
        assertTrue("content ${panel.measuredHeight} px, laid out $laidOut", panel.measuredHeight <= laidOut)
        val google = screen.window.decorView.find("Google")!!
        // getLocationOnScreen fills [x, y], so index 1 is the top; the button's bottom, top plus
        // height, must lie within the display height.
        val top = IntArray(2).also(google::getLocationOnScreen)[1]
        assertTrue(google.height > 0 && top + google.height <= screen.resources.displayMetrics.heightPixels)
        screen.click("Google")
        // Answers the started sign-in activity with RESULT_OK and an email, as the Google sign-in
        // would.
        shadowOf(screen).receiveResult(app.nextStartedActivity, Activity.RESULT_OK, Intent().putExtra("email", "gina@example.com"))
        openId()
    }

    @Test
    fun facebookLoginFromMore() {
        startLogin()
        screen().click("More")
        val more = screen()
        more.click("Facebook")
        shadowOf(more).receiveResult(app.nextStartedActivity, Activity.RESULT_OK, Intent().putExtra("user_id", "fb-user"))
        openId()
    }

    @Test
    fun twitterLoginFromMoreLogsInOnce() {
        startLogin()
        screen().click("More")
        screen().click("Twitter")
        // Fills the Twitter page with user=tw-user and follows its link back into the SDK.
        followPage(screen(), "user=tw-user")
        // Builds the screen the page's link started.
        screen()
        openId()
        // No further activity was started, so the login ran only once.
        assertNull(app.peekNextStartedActivity())
    }

    @Test
    fun deactivatedAccountIsReactivated() {
        startLogin()
        passwordLogin("carol")
        // carol's account is deactivated, and the login asks to reactivate it first.
        screen().click("Reactivate")
        assertEquals("10003", openId())
    }

    @Test
    fun newDeviceIsGrantedWithTheCodeSent() {
        startLogin()
        passwordLogin("bob")
        val grant = screen()
        grant.click("Get code")
        assertTrue(waitUntil { ShadowToast.getTextOfLatestToast() == "Code sent" })
        // The new-device grant takes the code the server sent to bob's phone.
        grant.type("Email code", server.sentCode("5550102"))
        grant.click("Next")
        closeBindReminder()
        assertEquals("10002", openId())
    }

    @Test
    fun loginFromAnotherDeviceIsReminded() {
        startLogin()
        val other = mapOf("x-rpc-device_id" to "other-phone", "x-rpc-client_type" to "2")
        // Logs erin in first with another device id and client type, so that this device's login
        // is then reminded of it.
        OkhttpHelper.postSync(base + "mdk/shield/api/login", mapOf("account" to "erin", "password" to "x"), other)
        passwordLogin("erin")
        screen().click("Got it")
        closeBindReminder()
        assertEquals("10005", openId())
    }
}
