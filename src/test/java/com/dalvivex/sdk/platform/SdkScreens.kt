package com.dalvivex.sdk.platform

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.dalvivex.sdk.platform.common.db.dao.BaseDao
import com.dalvivex.sdk.platform.config.SdkConfig
import com.dalvivex.sdk.platform.module.web.view.ExWebView
import com.landaRen.support.db.DbUtils
import com.torvinor.framework.GameHarness
import com.torvinor.module.ua.UserAgreementActivity
import org.json.JSONObject
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.net.URL

/**
 * The harness for jobs that pass through the account SDK's screens. open() waits for the next
 * activity the SDK starts and builds it, as the system would (screens are SdkActivity); click and
 * type find a view by its text or hint, as the user would. Screens still open are destroyed after
 * each test.
 */
abstract class SdkScreens : GameHarness() {
    private val opened = ArrayList<ActivityController<out Activity>>()
    private var login: String? = null

    override fun onCallback(funcName: String?, data: String?) {
        if (funcName == "login_login") login = data
        super.onCallback(funcName, data)
    }

    /**
     * The account database is opened once per process; each test starts with no account stored or
     * current.
     */
    @Before
    fun forgetAccounts() {
        BaseDao.mDBUtils = DbUtils.create(RuntimeEnvironment.getApplication(), "mihoyo_account_os", 9, null)
        SdkConfig.getInstance().clearCurrentAccount(false)
    }

    /**
     * The next activity started, built; as the system does, the screens it clears (CLEAR_TOP) and
     * those finished are then destroyed.
     */
    fun <T : Activity> open(type: Class<T>): T {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        assertTrue("no ${type.simpleName} started", waitUntil { app.peekNextStartedActivity() != null })
        val intent = app.nextStartedActivity
        assertEquals(type.name, intent.component?.className)
        val clearTop = intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0
        val old = opened.filter { it.get().isFinishing || clearTop && it.get().javaClass == type }
        return Robolectric.buildActivity(type, intent).setup().also { opened.add(it); old.forEach(::destroy) }.get()
    }

    fun screen(): SdkActivity = open(SdkActivity::class.java)

    /**
     * The game's login_login, in the overseas env and English once the account SDK's init has
     * answered.
     */
    fun startLogin() {
        invoke("all_set_env", "2")
        invoke("all_set_language", "en")
        await("login_init")
        invoke("login_login", "")
    }

    /**
     * Starts a login from the game as a guest (no name) or with name's password.
     */
    open fun login(name: String?) {
        startLogin()
        if (name == null) screen().click("Guest") else passwordLogin(name)
    }

    /**
     * Logs name in on the password screen login_login has opened.
     */
    fun passwordLogin(name: String) {
        val screen = screen()
        screen.type("Email / username", name)
        screen.type("Password", "secret")
        screen.click("Enter game")
    }

    /**
     * login_login's answer; an account's first login asks for the user agreement on the way.
     */
    fun loginResult(): JSONObject {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        waitUntil { login != null || app.peekNextStartedActivity()?.component?.className == UserAgreementActivity::class.java.name }
        if (login == null) open(UserAgreementActivity::class.java).click("Agree")
        return JSONObject(await("login_login")!!).also { login = null }
    }

    /**
     * Fills the form of the page the web screen shows and follows the link to the SDK its answer
     * carries.
     */
    fun followPage(web: SdkActivity, form: String) {
        val view = (web.content as ExWebView).webView
        val page = URL(shadowOf(view).lastLoadedUrl + "?" + form).readText()
        val link = Regex("href=\"(uniwebview://[^\"]+)\"").find(page)!!.groupValues[1].replace("&amp;", "&")
        shadowOf(view).webViewClient.shouldOverrideUrlLoading(view, link)
    }

    /**
     * Destroys a screen the SDK has finished or the user has left.
     */
    fun close(activity: Activity) = destroy(opened.first { it.get() === activity })

    private fun destroy(screen: ActivityController<out Activity>) {
        opened.remove(screen)
        screen.pause().stop().destroy()
    }

    @After
    fun closeScreens() = opened.reversed().forEach(::destroy)
}

fun View.find(text: String): View? = when {
    this is TextView && (this.text.toString() == text || this is EditText && hint?.toString() == text) -> this
    this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).find(text) }
    else -> null
}

fun Activity.click(text: String) {
    val view = window.decorView.find(text)
    assertNotNull("no view $text", view)
    // a label inside a clickable group stands for the group
    var target: View = view!!
    while (!target.hasOnClickListeners() && target.parent is View) target = target.parent as View
    target.performClick()
}

fun Activity.type(hint: String, text: String) = (window.decorView.find(hint) as EditText).setText(text)

/**
 * The screen's own view, as the hosted screen set it.
 */
val Activity.content: View get() = findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0)
