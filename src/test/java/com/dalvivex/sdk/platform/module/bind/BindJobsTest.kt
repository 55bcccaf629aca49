/*
 * Runs the game's login_bind job end to end through the SDK's screens, along with the email and
 * third-party binds that follow a login or come from the user center. Each test logs in through
 * SdkScreens and drives each screen the SDK opens in turn with screen(). It reads the job's JSON
 * answer with await, then checks the outcome on SdkConfig's current account. The local server on
 * port 18765 answers the requests, and server.sentCode reads back the code it sent to a phone or
 * an email.
 */
package com.dalvivex.sdk.platform.module.bind

import android.app.Activity
import android.content.Intent
import android.view.View
import com.dalvivex.sdk.platform.SdkScreens
import com.dalvivex.sdk.platform.click
import com.dalvivex.sdk.platform.config.SdkConfig
import com.dalvivex.sdk.platform.content
import com.dalvivex.sdk.platform.module.web.view.ExWebView
import com.dalvivex.sdk.platform.type
import com.landaRen.support.http.OkhttpHelper
import com.torvinor.support.base.BaseInfo
import com.torvinor.support.constants.Keys
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class BindJobsTest : SdkScreens() {
    /**
     * Parses login_bind's answer; the !! fails the test when await gives null.
     */
    private fun bindResult() = JSONObject(await("login_bind")!!)

    @Test
    fun guestBindsAnExistingAccountPassingItsCaptcha() {
        // A guest login comes first, since the bind is made for the current guest.
        login(null)
        loginResult()
        invoke("login_bind", "")
        screen().click("Existing account")
        val account = screen()
        account.type("Email / username", "heidi") // the server asks a captcha of heidi
        account.type("Password", "secret")
        account.click("Bind")
        // Binding opens a tips screen, and login_bind answers only after its OK.
        val tips = screen()
        tips.click("OK")
        val data = bindResult().getJSONObject("data")
        assertEquals("10008", data.getString("open_id"))
        assertFalse(data.getBoolean("guest"))
        assertEquals("heidi", SdkConfig.getInstance().currentAccount.loginAccount)
        // an account that is no guest is refused with a result
        invoke("login_bind", "")
        assertEquals(-1, bindResult().getInt("ret"))
    }

    @Test
    fun guestBindsAnAccountRegisteredOnThePageAndClosingFails() {
        login(null)
        loginResult()
        invoke("login_bind", "")
        screen().findViewById<View>(10)!!.performClick() // close
        assertEquals(-1, bindResult().getInt("ret"))
        invoke("login_bind", "")
        screen().click("Register a new account")
        // Fills the registration page with newbie and pw, then follows the uniwebview link in the
        // page's answer back into the SDK.
        followPage(screen(), "username=newbie&password=pw")
        screen() // back on the select screen, which binds the new account
        screen().click("OK")
        assertEquals(0, bindResult().getInt("ret"))
        assertEquals("newbie", SdkConfig.getInstance().currentAccount.loginAccount)
    }

    @Test
    fun emailIsBoundAfterThePhoneIsVerified() {
        // ivan's login is followed by a phone code check and then the email bind.
        login("ivan")
        val phone = screen()
        phone.click("Get code")
        // The code is sent off the test thread, so the test waits until the server has recorded it
        // before reading it.
        assertTrue(waitUntil { server.sentCode("5550109") != null })
        phone.type("Email code", server.sentCode("5550109"))
        phone.click("Next")
        val email = screen()
        email.click("Get code")
        // Get code with an empty email field is refused with a toast before any request is made.
        assertEquals("Please enter your email", ShadowToast.getTextOfLatestToast())
        email.type("Email", "ivan@example.com")
        email.click("Get code")
        assertTrue(waitUntil { server.sentCode("ivan@example.com") != null })
        email.type("Email code", server.sentCode("ivan@example.com"))
        email.click("Bind email")
        // The email bind ends the login, so login_login answers with ret 0.
        assertEquals(0, loginResult().getInt("ret"))
        assertEquals("ivan@example.com", SdkConfig.getInstance().currentAccount.email)
    }

    @Test
    fun skippedEmailReminderWaitsItsIntervalUnlessSkipIsDisabled() {
        login("liam")
        val phone = screen()
        // A code the server never sent is refused, and the screen stays open for the skip.
        phone.type("Email code", "12345")
        phone.click("Next")
        assertEquals("Wrong code", ShadowToast.getTextOfLatestToast())
        phone.findViewById<View>(10)!!.performClick() // skip
        assertEquals(0, loginResult().getInt("ret"))

        invoke("login_login", "")
        screen() // the remembered account logs in, with no reminder within the interval
        assertEquals(0, loginResult().getInt("ret"))

        val config = BaseInfo.instance.config
        // The original map is kept in config so it can be restored afterwards; Map.plus returns a
        // new map and leaves config unchanged.
        BaseInfo.instance.config = config + (Keys.DISABLE_EMAIL_BIND_SKIP to true)
        invoke("login_login", "")
        // The first screen is the remembered account's login; the second is the reminder.
        screen()
        val again = screen()
        // The config is restored before the assertion, so a failed assertion does not carry the
        // change into later tests.
        BaseInfo.instance.config = config
        // With no view of id 10 on the reminder, it offers no skip.
        assertNull(again.findViewById<View>(10))
    }

    @Test
    fun googleAndFacebookAreBoundFromTheUserCenter() {
        login("heidi")
        loginResult()
        invoke("login_open_user_center", "")
        val center = screen()
        val page = (center.content as ExWebView).webView
        // Each bind follows a uniwebview link on the page and feeds the started intent's result
        // back to the user center. It then waits for done, and checks that the latest dialog was
        // dismissed.
        fun bind(link: String, answer: Intent, done: () -> Boolean) {
            shadowOf(page).webViewClient.shouldOverrideUrlLoading(page, "uniwebview://$link")
            shadowOf(center).receiveResult(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity, Activity.RESULT_OK, answer)
            assertTrue(waitUntil(condition = done))
            assertFalse(ShadowDialog.getLatestDialog().isShowing)
        }
        val google = Intent().putExtra("email", "heidi@example.org")
        // Each bind that succeeds reloads the page once, so the reload count goes from 1 to 2.
        bind("bindGoogle", google) { shadowOf(page).reloadInvocations == 1 }
        bind("bindFacebook", Intent().putExtra("user_id", "heidi-fb")) { shadowOf(page).reloadInvocations == 2 }
        // Binding the same Google email a second time is refused with a toast and no reload, so
        // the count stays at 2.
        bind("bindGoogle", google) { ShadowToast.getTextOfLatestToast() == "this gl account is bound to another account" }
        assertEquals(2, shadowOf(page).reloadInvocations)
        for ((thirdparty, token) in listOf("gl" to "local-google-client.heidi@example.org", "fb" to "fb.heidi-fb")) {
            // Logging in directly with each third-party token (for example "fb.heidi-fb" for
            // user_id heidi-fb) must reach heidi's uid. That shows both binds reached the server.
            val login = OkhttpHelper.postSync("http://127.0.0.1:18765/mdk/shield/api/loginByThirdparty", mapOf("thirdparty" to thirdparty, "access_token" to token), null)
            assertEquals("10008", JSONObject(login).getJSONObject("data").getJSONObject("account").getString("uid"))
        }
    }
}
