package com.torvinor.module.ua

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.landaren.combo.MHYCombo
import com.landaren.combo.interf.IUAModule
import com.torvinor.framework.GameHarness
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

    private fun View.find(text: String): View? = when {
        this is TextView && this.text == text -> this
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).find(text) }
        else -> null
    }

    /**
     * Opens the agreement screen the SDK started and presses the button named label, once the
     * protocol versions are stored.
     */
    private fun answer(label: String) {
        val prefs = game.get().getSharedPreferences("user_agreement", 0)
        assertTrue(waitUntil { prefs.all.isNotEmpty() })
        val intent = shadowOf(game.get()).nextStartedActivity
        assertEquals(UserAgreementActivity::class.java.name, intent.component?.className)
        val screen = Robolectric.buildActivity(UserAgreementActivity::class.java, intent).setup()
        screen.get().window.decorView.find(label)!!.performClick()
        assertTrue(screen.get().isFinishing)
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
        assertEquals(1, ret(await("launch_show_user_agreement")))
        assertNull(shadowOf(game.get()).nextStartedActivity)
    }

    @Test
    fun launchAgreementRefusedIsAskedAgain() {
        invoke("all_set_env", "2")
        invoke("launch_show_user_agreement_with_parameters", """{"env":2,"language":"en"}""")
        answer("Refuse")
        assertEquals(-1, ret(await("launch_show_user_agreement_with_parameters")))
        invoke("launch_show_user_agreement", "")
        assertNotNull(shadowOf(game.get()).nextStartedActivity)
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
        assertEquals(listOf("shown", "accept", "skip"), heard)
        assertTrue(module.getCurrentUserAgreementUrl().startsWith("http://127.0.0.1:18765?type=sdk#/about/userAgreementInGame"))
    }
}
