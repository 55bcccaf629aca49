package com.torvinor.module.download

import android.app.Activity
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import androidx.core.content.ContextCompat
import com.torvinor.module.download.constants.DownloadConst.Key
import com.torvinor.module.download.utils.getLauncherActivity
import com.torvinor.module.download.utils.getSmallIconId

private const val NOTIFICATION_ID = 3
private const val CHANNEL_ID = "combo_download"
private const val ACTION = "action"

/**
 * 通知栏直播: the calls below drive [DownloadLiveService] with an [Action].
 */
fun start(activity: Activity, title: String, content: String) = send(activity, Action.START_LIVE, title, content, 0.0)

fun updateServiceProgress(activity: Activity, title: String, content: String, progress: Double) =
    send(activity, Action.UPDATE_PROGRESS, title, content, progress)

fun showFinish(activity: Activity, title: String, content: String) = send(activity, Action.FINISH, title, content, 100.0)

/**
 * Stopping the service takes its notification away.
 */
fun stop(activity: Activity) {
    activity.stopService(Intent(activity, DownloadLiveService::class.java))
}

private fun send(activity: Activity, action: Action, title: String, content: String, progress: Double) {
    ContextCompat.startForegroundService(activity, Intent(activity, DownloadLiveService::class.java)
        .putExtra(ACTION, action.name)
        .putExtra(Key.NOTIFICATION_TITLE, title)
        .putExtra(Key.NOTIFICATION_CONTENT, content)
        .putExtra(Key.NOTIFICATION_PROGRESS, progress))
}

/**
 * Shows the download progress (0-100) in notification 3 while live; on FINISH leaves a plain notice there and stops.
 */
class DownloadLiveService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(NotificationChannel(CHANNEL_ID, "download", NotificationManager.IMPORTANCE_LOW))
            Notification.Builder(this, CHANNEL_ID)
        } else {
            @Suppress("DEPRECATION") Notification.Builder(this)
        }
        val finish = intent?.getStringExtra(ACTION) == Action.FINISH.name
        builder
            .setSmallIcon(getSmallIconId())
            .setContentTitle(intent?.getStringExtra(Key.NOTIFICATION_TITLE))
            .setContentText(intent?.getStringExtra(Key.NOTIFICATION_CONTENT))
            .setOnlyAlertOnce(true)
            .setOngoing(!finish)
            .setAutoCancel(finish)
        if (!finish) {
            builder.setProgress(100, (intent?.getDoubleExtra(Key.NOTIFICATION_PROGRESS, 0.0) ?: 0.0).toInt(), false)
        }
        getLauncherActivity()?.let {
            builder.setContentIntent(PendingIntent.getActivity(this, 0, Intent(this, it),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))
        }
        // A service started for the foreground must enter it, even to finish.
        startForeground(NOTIFICATION_ID, builder.build())
        if (finish) {
            stopForeground(true)
            manager.notify(NOTIFICATION_ID, builder.build())
            stopSelf()
        }
        return START_NOT_STICKY
    }
}
