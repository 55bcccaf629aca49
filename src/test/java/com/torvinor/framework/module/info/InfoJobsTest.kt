/*
 * Drives the info module's setters and getters through invoke and invokeReturn, then reads the
 * results off BaseInfo, InfoModuleHandler and H. The client config and the language strings load
 * asynchronously, so those tests first empty them and then wait until they are filled again.
 */
package com.torvinor.framework.module.info

import com.torvinor.framework.GameHarness
import com.torvinor.support.base.BaseInfo
import com.torvinor.support.base.H
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InfoJobsTest : GameHarness() {

    @Test
    fun setEnvLoadsTheEnvAndTheClientConfig() {
        // Emptied first so the wait below only passes once the config loaded by this call has
        // arrived.
        BaseInfo.instance.config = emptyMap()
        invoke("all_set_env", "2")
        assertEquals(2, BaseInfo.instance.env)
        // Env 2 yields app id 4 and the overseas setting.
        assertEquals(4, InfoModuleHandler.instance.appId)
        assertTrue(H.isOversea())
        assertTrue(waitUntil { BaseInfo.instance.config["report_local_max_count"] != null })
    }

    @Test
    fun setEnvAndGameBizTakesTheBizEntry() {
        invoke("all_set_env_and_gamebiz", """{"env":"2","game_biz":"demo_global"}""")
        assertEquals("demo_global", InfoModuleHandler.instance.gameBiz)
        // After this call the base URL points at the local server on port 18765.
        assertEquals("http://127.0.0.1:18765/", H.base)
    }

    @Test
    fun setLanguageLoadsItsStrings() {
        invoke("all_set_env", "2")
        BaseInfo.instance.strings = emptyMap()
        invoke("all_set_language", "en")
        assertEquals("en", BaseInfo.instance.gameSetLanguage)
        assertTrue(waitUntil { BaseInfo.instance.strings.isNotEmpty() })
        // The string comes back different from its key, showing it was found in the loaded
        // strings.
        assertNotEquals("status_code_429", BaseInfo.instance.getString("status_code_429"))
    }

    @Test
    fun gameAndDeviceInfoAreSetAndReturned() {
        invoke("all_set_env", "2")
        invoke("info_set_game_version", "1.2.3")
        invoke("info_set_game_parameters", """{"game":"g1","game_biz":"biz1"}""")
        invoke("info_set_device_id", "device-1")
        assertEquals("1.2.3", BaseInfo.instance.gameVersion)
        assertEquals("g1", InfoModuleHandler.instance.game)
        assertEquals("biz1", InfoModuleHandler.instance.gameBiz)
        assertEquals("device-1", invokeReturn("info_get_device_id", null))
        assertEquals("1", invokeReturn("info_get_channel_id", null))
        // sub-channel 1 is the official package, 0 overseas
        assertEquals("0", invokeReturn("info_get_sub_channel_id", null))
        // An unknown module answers with ret -10 as JSON instead of throwing.
        assertEquals(-10, JSONObject(invokeReturn("nosuch_get_x", null)!!).getInt("ret"))
        // a name with a doubled underscore finds no method and changes nothing
        invoke("info_set__device_id", "device-2")
        assertEquals("device-1", invokeReturn("info_get_device_id", null))
    }
}
