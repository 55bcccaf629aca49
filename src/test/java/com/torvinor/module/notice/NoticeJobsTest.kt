package com.torvinor.module.notice

import com.torvinor.framework.GameHarness
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.IOException
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class NoticeJobsTest : GameHarness() {

    @Test
    fun startServiceServesTheSdkAssetsOnLoopback() {
        invoke("notice_start_service", null)
        val asset = game.get().assets.open("sdk/image/common/notice_pic_close.png").use { it.readBytes() }
        var served: ByteArray? = null
        assertTrue(waitUntil {
            served = try {
                URL("http://127.0.0.1:1221/image/common/notice_pic_close.png").readBytes()
            } catch (e: IOException) {
                null
            }
            served != null
        })
        assertArrayEquals(asset, served)
    }
}
