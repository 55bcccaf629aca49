/*
 * A started, non-bindable service that moves itself to the foreground as soon as it is created,
 * with a notification built differently per API level. On API 26 and above it first registers a
 * silent channel, because notifications there need a channel. onStartCommand reads the entity from
 * the "bundle" extra and returns START_STICKY, so the system may restart the service with a null
 * intent, which the null check covers.
 */
package com.torvinor.module.push.impl.localpush.internal;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.torvinor.framework.utils.ComboLog;

@TargetApi(18)
public class LocalPushService extends Service {
    /**
     * Id passed to startForeground, which requires a nonzero value.
     */
    public static final int NOTICE_ID = 10;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ComboLog.d("start local push service");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            initChannel();
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, this.getChannel());
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // If the manager is missing, the method returns before startForeground is called.
            if (notificationManager == null) {
                ComboLog.e("NotificationManager is null");
                return;
            }
            builder.setContentTitle("消息");
            builder.setContentText("您设置了一个定时任务");
            // The app's icon is used because a notification without a small icon cannot be shown.
            builder.setSmallIcon(getApplicationInfo().icon);
            startForeground(NOTICE_ID, builder.build());
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Below API 18 an empty Notification is accepted for startForeground.
            startForeground(NOTICE_ID, new Notification());
        } else {
            Notification.Builder builder = new Notification.Builder(this);
            builder.setContentTitle(getApplicationInfo().name);
            startForeground(NOTICE_ID, builder.build());
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            Bundle bundle = intent.getBundleExtra("bundle");
            MessageEntity entity = (MessageEntity) bundle.getSerializable("entity");
        }
        return Service.START_STICKY;
    }

    private static final String CHANNEL_ID = "local push";

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void initChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(getChannel(), getChannel(),
                    NotificationManager.IMPORTANCE_DEFAULT);
            // Null sound makes the channel silent; once created, a channel's sound cannot be
            // changed by recreating it with the same id.
            notificationChannel.setSound(null, null);

            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(notificationChannel);
        }
    }

    private String getChannel() {
        return CHANNEL_ID;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ComboLog.d("onDestroy");
    }
}
