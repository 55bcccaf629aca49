/*
 * Exercises the login module's platform jobs (env init, logout, exit, role switch, a refused
 * verify and queries) through the GameHarness call interface under Robolectric. onCallback is
 * overridden to record every callback name in heard, so a test can assert that a callback never
 * fired. start brings the SDK to the point where init has answered ret 0 and English strings are
 * in use. press then clicks a labelled button on the latest dialog and checks that the dialog
 * closed.
 */
package com.torvinor.module.platform

import com.dalvivex.sdk.platform.find
import com.landaRen.support.utils.PreferenceTools
import com.torvinor.framework.GameHarness
import com.torvinor.framework.base.FrameworkHandler
import com.torvinor.module.platform.data.InitData
import com.torvinor.module.platform.data.SDKData
import com.torvinor.support.base.BaseInfo
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PlatformJobsTest : GameHarness() {
    /**
     * Every callback name in arrival order, nulls included; JUnit makes a new instance for each
     * test, so the list starts empty each time.
     */
    private val heard = ArrayList<String?>()

    override fun onCallback(funcName: String?, data: String?) {
        heard.add(funcName)
        // Calling super keeps the harness's own handling of the callback.
        super.onCallback(funcName, data)
    }

    /**
     * Reads the integer ret code of a callback's JSON; a null payload throws from the !!.
     */
    private fun ret(json: String?) = JSONObject(json!!).getInt("ret")

    /**
     * The overseas env and English, as a game starts; the account SDK's init has answered.
     */
    private fun start() {
        invoke("all_set_env", "2")
        invoke("all_set_language", "en")
        assertEquals(0, ret(await("login_init")))
        // press looks buttons up by their English text, so start waits until this string reads OK.
        assertTrue(waitUntil { BaseInfo.instance.getString("combo_platform_ensure") == "OK" })
    }

    /**
     * Presses the button named label on the confirmation dialog now showing.
     */
    private fun press(label: String) {
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // A null from find for the label throws here, so a missing button fails the test.
        dialog.window!!.decorView.find(label)!!.performClick()
        // No wait is made, so the dialog must close synchronously on the click.
        assertFalse(dialog.isShowing)
    }

    @Test
    fun setEnvInitsTheAccountSdk() {
        // A fresh InitData drops whatever an earlier init left, so the analysisType checked below
        // comes from this env's init.
        SDKData.instance.initData = InitData()
        invoke("all_set_env", "2")
        assertEquals("mdkos init success", JSONObject(await("login_init")!!).getString("msg"))
        // the stand-in's getConfig says log level ERROR
        assertTrue(waitUntil { SDKData.instance.initData.analysisType == 2 })
        // The init config is kept in preferences as JSON text, checked here for a game_key field.
        assertTrue(PreferenceTools.getString(game.get(), "mdkos_init_config").contains("\"game_key\""))
    }

    @Test
    fun logoutAsksFirst() {
        start()
        invoke("login_logout", "")
        // Cancelling answers -105 and OK answers 0. Each press needs its own logout call because
        // the first dialog has closed.
        press("Cancel")
        assertEquals(-105, ret(await("login_logout")))
        invoke("login_logout", "")
        press("OK")
        assertEquals(0, ret(await("login_logout")))
    }

    @Test
    fun logoutWithoutConfirmAnswersOnce() {
        start()
        invoke("login_logout_without_confirm", "")
        assertEquals(0, ret(await("login_logout_without_confirm")))
        // heard shows that the path without confirmation does not also fire the plain login_logout
        // callback.
        assertFalse(heard.contains("login_logout"))
    }

    @Test
    fun refusedVerifyEndsTheLoginWithoutALogout() {
        start()
        // what the plugin hands on when the account SDK's login succeeds, with a token the server doesn't know
        PlatformHandler.instance.loginVerify(PlatformModule.mTemp, JSONObject().put("uid", "10001").put("token", "stale").put("guest", false))
        assertEquals(-101, ret(await("login_login")))
        assertFalse(heard.contains("login_logout"))
    }

    @Test
    fun switchRoleLeavesTheRole() {
        start()
        invoke("login_enter_game", """{"server_id":"s1","role_id":"r1"}""")
        invoke("login_switch_role", "")
        assertEquals(0, ret(await("login_switch_role")))
        // Switching role clears the role id to an empty string, not null.
        assertEquals("", SDKData.instance.gameData.roleId)
    }

    @Test
    fun exitAsksFirst() {
        start()
        invoke("login_exit", "")
        press("Cancel")
        // Cancelling the exit answers -112; OK then answers 0.
        assertEquals(-112, ret(await("login_exit")))
        invoke("login_exit", "")
        press("OK")
        assertEquals(0, ret(await("login_exit")))
    }

    @Test
    fun queriesAnswerFromThePluginAndTheRole() {
        start()
        assertEquals("true", invokeReturn("login_has_user_center", null))
        assertEquals("true", invokeReturn("login_has_scan_func", null))
        // no player is logged in yet: no name
        assertEquals("", invokeReturn("login_get_account_name", null))
        assertEquals("", invokeReturn("login_get_asterisk_name", null))
        // Calls the login module through FrameworkHandler as another module would, and returns its
        // string answer.
        val login = { funcName: String, params: String -> FrameworkHandler.instance.moduleCallReturn("login", funcName, params) }
        invoke("login_enter_game", """{"server_id":"s1","role_id":"r1","role_level":"7"}""")
        assertEquals("s1", login("get_region", ""))
        assertEquals("r1", login("get_role_id", ""))
        assertEquals("7", login("get_level", ""))
        assertEquals("true", login("has_login_info", ""))
        // get_string resolves the key in English, and get_icon_path puts the combo normal image
        // folder in front of the file name.
        assertEquals("Log out?", login("get_string", "combo_platform_ensure_logout"))
        assertEquals("sdk/image/combo/normal/close.png", login("get_icon_path", "close.png"))
        // Open id and combo token stay empty because no account has logged in.
        assertEquals("", login("get_open_id", ""))
        assertEquals("", login("get_combo_token", ""))
    }
}
