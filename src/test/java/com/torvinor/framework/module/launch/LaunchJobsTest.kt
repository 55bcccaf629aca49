/*
 * Calls the launch jobs and checks their effects on the activity and system shadows: the intents
 * started, the notifications posted, the permission requested and the disk space figure. Boolean
 * and number answers from invokeReturn come back as strings.
 */
package com.torvinor.framework.module.launch

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.Settings
import com.torvinor.framework.GameHarness
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LaunchJobsTest : GameHarness() {

    @Test
    fun urlAndNotificationSettingsOpen() {
        invoke("launch_open_url", "http://127.0.0.1:18765/")
        // open_url starts an ACTION_VIEW intent on the game's activity with the URL as its data.
        val view = shadowOf(game.get()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("http://127.0.0.1:18765/", view.dataString)
        invoke("launch_open_notification_setting", null)
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(game.get()).nextStartedActivity.action)
    }

    @Test
    fun notificationIsPostedAndRemoved() {
        val manager = shadowOf(game.get().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        assertEquals("true", invokeReturn("launch_is_notification_open", null))
        invoke("launch_show_notification", """{"id":7,"title":"Hello","content":"Your energy is full"}""")
        // The id in the params becomes the notification id, and the content goes into the
        // android.text extra.
        assertEquals("Your energy is full", manager.getNotification(7).extras.getString("android.text"))
        invoke("launch_del_notification", """{"id":7}""")
        assertNull(manager.getNotification(7))
    }

    @Test
    fun permissionIsAskedAndItsAnswerReturned() {
        // Camera has not been granted, so the check reads "false".
        assertEquals("false", invokeReturn("launch_is_permission_open", Manifest.permission.CAMERA))
        invoke("launch_request_permission", Manifest.permission.CAMERA)
        val asked = shadowOf(game.get()).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), asked.requestedPermissions.toList())
        // The request only answers once the activity gets the result; this feeds a denial back,
        // which the job reports as ret -1.
        game.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(-1, JSONObject(await("launch_request_permission")!!).getInt("ret"))
    }

    @Test
    fun diskFreeSpaceIsANumber() {
        // Any non-negative whole number passes, since the free space depends on the host.
        assertTrue(invokeReturn("launch_get_disk_free_space", null)!!.toLong() >= 0)
    }
}
