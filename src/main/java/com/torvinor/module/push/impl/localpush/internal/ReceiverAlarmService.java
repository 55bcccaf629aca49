/*
 * Started by LocalAlarmManager's alarm PendingIntent when a scheduled time arrives. It removes the
 * fired id from the saved list, and reports the entity to the callback if the app is in the
 * foreground. It then shows a notification whose tap sends a broadcast to NotificationReceiver
 * carrying the same entity.
 */
package com.torvinor.module.push.impl.localpush.internal;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.torvinor.framework.utils.ComboLog;
import com.torvinor.module.push.NotifyUtils;
import com.torvinor.module.push.PushUtils;
import com.torvinor.module.push.impl.localpush.LocalPushManager;

public class ReceiverAlarmService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            // Sticky restarts deliver a null intent, which has no entity to handle.
            return Service.START_STICKY;
        }
        Bundle bundle = intent.getBundleExtra("bundle");
        // Relies on the "bundle" and "entity" extras that LocalAlarmManager puts into the alarm
        // intent.
        MessageEntity entity = (MessageEntity) bundle.getSerializable("entity");
        ComboLog.d("receiver onStartCommand:" + entity.toString());

        ComboLog.d("del id " + entity.getId());
        // The id is removed first so that a later deleteAllAlarm does not try to cancel an alarm
        // that has already fired.
        LocalAlarmManager.getInstance(getApplicationContext()).delIds(entity.getId());
        ComboLog.d("还剩的id:" + DiskCache.getInner(this));
        // The foreground callback fires only when the main activity is alive and the app is in the
        // foreground.
        if (PushUtils.isMainActivityAlive(this) && PushUtils.isAppForeground(this)
                && LocalPushManager.getInstance().getCallback() != null) {
            LocalPushManager.getInstance().getCallback().onReceiveForwardTime(entity.toJson());
        }
        PendingIntent pendingIntent = getPendingIntent(entity);
        if (pendingIntent != null) {
            try {
                // The notification id is the same int cast of the id as the request code, so a
                // later message with the same id replaces this notification.
                NotifyUtils.show(getApplicationContext(), (int)entity.getId(), entity.getTitle(), entity.getContent(),
                        true, entity.getSoundName(), entity.getSmallIconPath(), entity.getLargeIconPath(), pendingIntent);
            } catch (Exception e) {
                // A failure is only logged; the service still returns START_STICKY.
                ComboLog.e("show notification error", e);
            }
        }
        return Service.START_STICKY;
    }

    private PendingIntent getPendingIntent(MessageEntity entity) {
        Intent pIntent = new Intent();
        Bundle mBundle = new Bundle();//创建Bundle对象
        mBundle.putSerializable("entity", entity);//装入消息对象
        pIntent.putExtra("bundle", mBundle);//将Bundle传递给intent
        pIntent.setClass(getApplicationContext(), NotificationReceiver.class);
        pIntent.setAction(getPackageName() + ".localpush");
        // Setting the package is what lets NotificationReceiver's package check pass.
        pIntent.setPackage(getPackageName());
        // FLAG_ONE_SHOT lets the tap intent be sent once; the request code is again the id cast to
        // int.
        return PendingIntent.getBroadcast(this, (int)entity.getId(), pIntent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
    }
}
