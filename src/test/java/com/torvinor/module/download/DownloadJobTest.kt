/*
 * Follows the live download notification through start, progress, finish and the game returning to
 * the front. Each job starts DownloadLiveService with an intent instead of posting the
 * notification itself. shown() therefore replays the last started intent into the created service
 * and then reads notification 3.
 */
package com.torvinor.module.download

import android.app.Notification
import android.app.NotificationManager
import com.torvinor.framework.GameHarness
import com.torvinor.framework.base.FrameworkHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DownloadJobTest : GameHarness() {

    @Test
    fun liveNotificationShowsProgressFinishesAndGoes() {
        val app = RuntimeEnvironment.getApplication()
        val service = Robolectric.buildService(DownloadLiveService::class.java).create()
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        fun shown(): Notification? {
            service.withIntent(shadowOf(app).nextStartedService).startCommand(0, 0)
            return notifications.getNotification(3)
        }

        invoke("download_start_live", """{"title":"Downloading","content":"0%"}""")
        // While downloading, the notification carries the ongoing flag, so the user cannot swipe
        // it away.
        assertEquals(Notification.FLAG_ONGOING_EVENT, shown()!!.flags and Notification.FLAG_ONGOING_EVENT)
        invoke("download_update_progress", """{"title":"Downloading","content":"42%","progress":42}""")
        // The progress value 42 from the params lands in the notification's EXTRA_PROGRESS.
        assertEquals(42, shown()!!.extras.getInt(Notification.EXTRA_PROGRESS))
        invoke("download_show_download_finish_notice", """{"title":"Done","content":"Ready"}""")
        val finished = shown()!!
        assertEquals("Ready", finished.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        // The finish notice keeps id 3 but drops the ongoing flag.
        assertEquals(0, finished.flags and Notification.FLAG_ONGOING_EVENT)
        // the game comes back to the front: the notice goes
        FrameworkHandler.instance.onAppForward()
        assertNull(notifications.getNotification(3))
    }
}
