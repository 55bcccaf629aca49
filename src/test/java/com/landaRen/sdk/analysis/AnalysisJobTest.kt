package com.landaRen.sdk.analysis

import android.os.SystemClock
import com.google.gson.JsonParser
import com.torvinor.framework.GameHarness
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AnalysisJobTest : GameHarness() {

    @Test
    fun eventIsUploadedByTheTimer() {
        invoke("all_set_env", "2")
        // errors pass every open type the login config may set
        AnalysisSDK.instance.report("4", 1, "1.0.0", AnalysisSDK.ERROR, "", "1.0.0", "device-1", mapOf("msg" to "m1"))
        // the clock moves on until the timer has sent it
        assertTrue(waitUntil {
            SystemClock.sleep(1_000)
            server.reports().map { it.asJsonObject }.any {
                it.has("uploadContent") && it["uploadContent"].isJsonPrimitive &&
                    JsonParser.parseString(it["uploadContent"].asString).asJsonObject["eventInfo"]
                        .asJsonObject["extra_info"].asJsonObject["msg"].asString == "m1"
            }
        })
    }
}
