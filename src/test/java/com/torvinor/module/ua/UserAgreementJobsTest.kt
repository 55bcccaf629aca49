/*
 * Tests the user agreement jobs through GameHarness: the launch agreement, the agreement at first
 * login and the typed IUAModule API. answer waits for the SDK to start UserAgreementActivity,
 * builds it from that intent, clicks the named controls and checks that the screen finished before
 * tearing it down. Results are read as ret codes from the matching callbacks, and the acceptance
 * made at login is checked on the harness's server by uid.
 */
package com.torvinor.module.ua

import android.view.ViewGroup
import com.dalvivex.sdk.platform.find
import com.landaren.combo.MHYCombo
import com.landaren.combo.interf.IUAModule
import com.landaRen.support.http.OkhttpHelper
import com.torvinor.framework.GameHarness
import com.torvinor.framework.base.FrameworkHandler
import com.torvinor.module.ua.view.ExWebView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UserAgreementJobsTest : GameHarness() {

    /**
     * Opens the agreement screen the SDK started, once it has started it, and presses the controls
     * named labels.
     */
    private fun answer(vararg labels: String) {
        assertTrue(waitUntil { shadowOf(game.get()).peekNextStartedActivity() != null })
        val intent = shadowOf(game.get()).nextStartedActivity
        // The first started activity must be the agreement screen; any other start fails here and
        // is not skipped.
        assertEquals(UserAgreementActivity::class.java.name, intent.component?.className)
        val screen = Robolectric.buildActivity(UserAgreementActivity::class.java, intent).setup()
        labels.forEach { screen.get().window.decorView.find(it)!!.performClick() }
        assertTrue(screen.get().isFinishing)
        // The screen is taken through pause, stop and destroy, so no live activity is left for
        // later steps.
        screen.pause().stop().destroy()
    }

    private fun ret(json: String?) = JSONObject(json!!).getInt("ret")

    @Test
    fun launchAgreementAgreedIsSkippedNextTime() {
        invoke("all_set_env", "2")
        invoke("launch_show_user_agreement", "")
        answer("Agree")
        assertEquals(0, ret(await("launch_show_user_agreement")))
        invoke("launch_show_user_agreement", "")
        // Once agreed, the launch call answers 1 and starts no screen.
        assertEquals(1, ret(await("launch_show_user_agreement")))
        assertNull(shadowOf(game.get()).nextStartedActivity)
    }

    @Test
    fun launchAgreementRefusedIsAskedAgain() {
        invoke("all_set_env", "2")
        invoke("launch_show_user_agreement_with_parameters", """{"env":2,"language":"en"}""")
        answer("Privacy Policy", "Refuse")
        // Refusing answers -1, and the Privacy Policy control started a WebActivity before that.
        assertEquals(-1, ret(await("launch_show_user_agreement_with_parameters")))
        val page = Robolectric.buildActivity(WebActivity::class.java, shadowOf(game.get()).nextStartedActivity).setup()
        val web = page.get().findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ExWebView
        // The policy url carries the language given in the parameters.
        assertTrue(shadowOf(web.webView).lastLoadedUrl.startsWith("http://127.0.0.1:18765?type=sdk#/about/privacyInGame?app_id=4&lang=en"))
        page.pause().stop().destroy()
        invoke("launch_show_user_agreement", "")
        // After a refusal the launch call opens the agreement screen again.
        assertNotNull(shadowOf(game.get()).nextStartedActivity)
    }

    @Test
    fun agreementAtFirstLoginTakesTheAdChoice() {
        invoke("all_set_env", "2")
        // Logs in to the harness server directly to get a real token for the load call.
        val account = OkhttpHelper.postSync("http://127.0.0.1:18765/mdk/shield/api/login", mapOf("account" to "grace", "password" to "x"), null)
        val token = JSONObject(account).getJSONObject("data").getJSONObject("account").getString("token")
        // as PlatformHandler does after the login verify
        val load = """{"token":"$token","uid":"10007","country_code":"US"}"""
        // load is called as the login module would call it, and the agreement screen opens before
        // login_login answers.
        FrameworkHandler.instance.moduleCall("login", "user_agreement", "load", load)
        answer("I accept personalised ads", "Agree")
        assertEquals(0, ret(await("login_login")))
        // Accepting personalised ads is stored on the server as an ACCEPT operation for uid 10007.
        assertTrue(waitUntil { server.agreement("10007")?.get("operation")?.asString == "ACCEPT" })
        FrameworkHandler.instance.moduleCall("login", "user_agreement", "load", load)
        assertEquals(0, ret(await("login_login")))
        // A second load for the same uid answers 0 at once and starts no screen.
        assertNull(shadowOf(game.get()).nextStartedActivity)
    }

    @Test
    fun typedModuleShowsAndReportsTheAnswer() {
        invoke("all_set_env", "2")
        val heard = ArrayList<String>()
        val module = MHYCombo.uaModule()
        val callback = object : IUAModule.IUACallback {
            override fun onShown() { heard.add("shown") }
            override fun onAccept() { heard.add("accept") }
            override fun onRefuse() { heard.add("refuse") }
            override fun onSkip(reason: String?) { heard.add("skip") }
        }
        module.show(callback)
        answer("Agree")
        module.show(callback)
        // The first show is shown and then accepted; the second is skipped because the agreement
        // stands, so the order is shown, accept, skip.
        assertEquals(listOf("shown", "accept", "skip"), heard)
        assertTrue(module.getCurrentUserAgreementUrl().startsWith("http://127.0.0.1:18765?type=sdk#/about/userAgreementInGame"))
    }
}
