/*
 * Tests the local and remote push jobs on GameHarness under Robolectric.
 * push_add_local_notification schedules an alarm; firing it starts ReceiverAlarmService, which
 * posts the notification, and tapping that notification calls back and starts an activity. Remote
 * pushes come in as intents to the Firebase messaging service or as a new intent to the activity.
 * Aliases are checked against the harness's server by the Firebase token.
 */
package com.torvinor.module.push

import android.app.ActivityManager
import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Intent
import com.google.firebase.iid.FirebaseInstanceId
import com.torvinor.framework.GameHarness
import com.torvinor.framework.base.FrameworkHandler
import com.torvinor.module.push.impl.MiHoYoFirebaseMessagingService
import com.torvinor.module.push.impl.localpush.internal.LocalAlarmManager
import com.torvinor.module.push.impl.localpush.internal.ReceiverAlarmService
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushJobsTest : GameHarness() {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Getters, so each use reaches the current application's alarm manager.
     */
    private val alarms get() = shadowOf(app.getSystemService(AlarmManager::class.java))

    @Before
    fun newAlarmManager() {
        // the alarm manager keeps the first app's context; each test has a new app
        LocalAlarmManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    private fun add(id: Int): Long {
        // The time is in seconds, one minute ahead; add returns it so the test can compare it with
        // the alarm's trigger time.
        val at = System.currentTimeMillis() / 1000 + 60
        // The id is the one later read as the alarm's request code and the posted notification's
        // id.
        invoke("push_add_local_notification", """{"notification_id":$id,"time":$at,"title":"T$id","content":"C","ext":"e$id"}""")
        return at
    }

    /**
     * The token from Firebase's instance id result is the key the server stores aliases under.
     */
    private val token get() = FirebaseInstanceId.getInstance().instanceId.result.token

    private fun ret(funcName: String) = JSONObject(await(funcName)!!).getInt("ret")

    private fun data(funcName: String) = JSONObject(await(funcName)!!).getJSONObject("data")

    @Test
    fun addedNotificationFiresAndItsTapCallsBack() {
        val at = add(7)
        val alarm = alarms.peekNextScheduledAlarm()!!
        // Seconds times 1000 must equal the trigger time in milliseconds; for example 60 s gives
        // 60000.
        assertEquals(at * 1000, alarm.triggerAtTime)
        alarms.fireAlarm(alarm)
        // Firing the alarm only starts a service, and running that service by hand is what posts
        // the notification.
        Robolectric.buildService(ReceiverAlarmService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(7)
        // the game's task is alive
        val task = ActivityManager.RunningTaskInfo().apply { topActivity = game.get().componentName; baseActivity = topActivity }
        shadowOf(app.getSystemService(ActivityManager::class.java)).setTasks(listOf(task))
        // Sending the tap's PendingIntent delivers the local push callback and starts an activity
        // marked with push_message.
        notification.contentIntent.send()
        val data = data("push_notify_receive_local_push")
        assertEquals("T7 C e7", data.getString("title") + " " + data.getString("content") + " " + data.getString("ext"))
        assertTrue(shadowOf(app).nextStartedActivity.getBooleanExtra("push_message", false))
    }

    @Test
    fun removedAndClearedNotificationsAreCancelled() {
        add(8)
        add(9)
        invoke("push_remove_local_notification", "8")
        // Removing 8 leaves only the alarm with request code 9, and clearing then removes that one
        // too.
        assertEquals(listOf(9), alarms.scheduledAlarms.map { shadowOf(it.operation).requestCode })
        invoke("push_clear_local_notification", null)
        assertEquals(0, alarms.scheduledAlarms.size)
    }

    @Test
    fun deliveredRemoteMessageCallsBack() {
        // The intent carries the keys the Firebase messaging service reads, plus mihoyo_ext, which
        // becomes the callback's ext.
        val message = Intent("com.google.firebase.MESSAGING_EVENT").putExtra("from", "sender")
            .putExtra("notification.title", "Hi").putExtra("mihoyo_ext", "x1")
        Robolectric.buildService(MiHoYoFirebaseMessagingService::class.java, message).create().startCommand(0, 1)
        val data = data("push_notify_receive_remote_push")
        // a notification without a body has empty content
        assertEquals("Hi||x1", data.getString("title") + "|" + data.getString("content") + "|" + data.getString("ext"))
    }

    @Test
    fun aliasIsSetAndDeletedOnTheServer() {
        invoke("login_set_server_id", "os_asia")
        invoke("push_set_alias", "r1")
        assertEquals(0, ret("push_set_alias"))
        // server.alias gives the alias the server holds for the token, or null once it is deleted.
        assertEquals("r1", server.alias(token))
        invoke("push_delete_alias", "r1")
        assertEquals(0, ret("push_delete_alias"))
        assertNull(server.alias(token))
        // the server refuses an alias that isn't set
        invoke("push_delete_alias", "r1")
        assertEquals(-201, ret("push_delete_alias"))
    }

    @Test
    fun serverSideAliasIsSetAtEnterGame() {
        // what the login module passes on when the server's config says 2
        FrameworkHandler.instance.moduleCall("login", "push", "set_alias_type", "2")
        invoke("login_enter_game", """{"server_id":"os_asia","role_id":"r2"}""")
        assertTrue(waitUntil { server.alias(token) == "r2" })
    }

    @Test
    fun tappedTrayMessageCallsBack() {
        // A new intent carrying mihoyo_ext, like one from a tapped tray message, is reported as a
        // remote push.
        game.newIntent(Intent().putExtra("mihoyo_ext", "x2"))
        assertEquals("x2", data("push_notify_receive_remote_push").getString("ext"))
    }
}
