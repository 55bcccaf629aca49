/*
 * Schedules and cancels local push alarms through the system AlarmManager and keeps the ids of
 * scheduled alarms in DiskCache as a "|"-terminated list such as "3|5|". startAlarm wraps the
 * entity in a service PendingIntent aimed at ReceiverAlarmService and registers it only if its
 * show time is still ahead. The id is then moved to the end of the saved list. Cancelling rebuilds
 * an equal PendingIntent from the id alone. deleteAllAlarm walks the saved list, cancels each
 * alarm, clears the cache and reports the outcome through the LocalPushManager callback.
 */
package com.torvinor.module.push.impl.localpush.internal;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.torvinor.framework.utils.ComboLog;
import com.torvinor.module.push.impl.localpush.LocalPushManager;

import java.util.Arrays;

/**
 * One shared instance holds the application context, so the id list and alarms are managed from a
 * single place.
 */
public class LocalAlarmManager {
    private Context mContext;
    private static LocalAlarmManager instance;

    private LocalAlarmManager(Context context) {
        //避免引起内存泄漏
        this.mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Synchronized so that concurrent first calls create one instance; the context argument only
     * matters on the first call and is ignored afterwards.
     */
    public static synchronized LocalAlarmManager getInstance(Context context) {
        if (instance == null) {
            instance = new LocalAlarmManager(context);
        }
        return instance;
    }

    public void startAlarm(MessageEntity entity) {
        ComboLog.d("startAlarm,entity is " + entity.toString());
        PendingIntent alarmPendingIntent = getAlarmPendingIntent(entity);
        setAlarm(entity.getId(), alarmPendingIntent, entity.getShowTime());
    }

    private PendingIntent getAlarmPendingIntent(MessageEntity entity) {
        Intent intent = new Intent(mContext, ReceiverAlarmService.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("entity", entity);
        ComboLog.d("get Alarm PendingIntent entity is " + entity.toString());
        intent.putExtra("bundle", bundle);
        intent.setComponent(new ComponentName(mContext.getPackageName(), ReceiverAlarmService.class.getName()));
        // The request code is the id cast to int, which keeps the low 32 bits, so ids 4294967297
        // and 1 both map to request code 1. FLAG_UPDATE_CURRENT makes a reschedule of the same id
        // replace the stored entity extras.
        return PendingIntent.getService(mContext, (int) entity.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * 根据id删除定时任务
     */
    public void cancelAlarmById(long id) {
        // An entity holding only the id is enough, because PendingIntent matching compares the
        // request code and the intent's component but not its extras.
        PendingIntent alarmPendingIntent = getAlarmPendingIntent(new MessageEntity(id));

        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(alarmPendingIntent);
    }

    /**
     * 设置任务
     */
    private void setAlarm(long id, PendingIntent pendingIntent, long time) {
        // getShowTime is in milliseconds, so both sides are epoch milliseconds; a time equal to or
        // before now is only logged, and the id is not saved.
        if (time > System.currentTimeMillis()) {
            //设置定时任务
            setRealAlarm(id, time, pendingIntent);
        } else {
            ComboLog.e("set alarm but the time is outdated");
        }
    }

    /**
     * 适配android 版本 设置任务
     */
    @SuppressWarnings("NewApi")
    public void setRealAlarm(long id, long triggerAtMillis, PendingIntent pendingIntent) {
        ComboLog.d("setRealAlarm time is " + triggerAtMillis);
        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            ComboLog.e("can not get AlarmManager");
            return;
        }
        // Removing before appending keeps each id in the list once and at the end, e.g. "3|5|"
        // rescheduling 3 becomes "5|3|".
        delIds(id);
        saveIds(id);
        // On API 23 and above the alarm also fires in Doze. On 19 to 22 it is exact. Below 19,
        // plain set is already exact.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
        }
    }

    /**
     * 删除所有任务
     */
    public void deleteAllAlarm() {
        try {
            String savedIds = DiskCache.getInner(mContext);
            if (!TextUtils.isEmpty(savedIds)) {
                // The pipe is escaped because split takes a regex; split also drops trailing empty
                // strings, and the empty check skips any remaining blank segments.
                String[] idArr = savedIds.split("\\|");
                for (String id : idArr) {
                    if (!TextUtils.isEmpty(id)) {
                        // A non-numeric entry makes parseLong throw, which skips the clear below
                        // and reports onClearFailed.
                        cancelAlarmById(Long.parseLong(id));
                    }
                }
            }
            // Reached only when every saved id was cancelled without an exception.
            DiskCache.clear(mContext);
            if (LocalPushManager.getInstance().getCallback() != null) {
                LocalPushManager.getInstance().getCallback().onClearSuccess();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (LocalPushManager.getInstance().getCallback() != null) {
                LocalPushManager.getInstance().getCallback().onClearFailed(e.getMessage());
            }
        }
    }

    public void delIds(long id) {
        String savedIds = DiskCache.getInner(mContext);
        ComboLog.d("start del id:" + savedIds);
        if (!TextUtils.isEmpty(savedIds)) {
            String[] idArr = savedIds.split("\\|");
            ComboLog.d("idArr:" + Arrays.toString(idArr) + "|" + idArr.length);
            StringBuilder keptIds = new StringBuilder();
            for (String savedId : idArr) {
                // Matching is by decimal string, so the entry must equal the id's text exactly;
                // every kept entry is rewritten with a trailing "|".
                if (!TextUtils.equals(savedId, id + "") && !TextUtils.isEmpty(savedId)) {
                    keptIds.append(savedId).append("|");
                }
            }
            ComboLog.d("delIds:" + keptIds.toString());
            DiskCache.saveInner(mContext, keptIds.toString());
        }
    }

    public void saveIds(long id) {
        String idsStr = DiskCache.getInner(mContext);
        // Appends without checking for duplicates, which is why setRealAlarm calls delIds first.
        String idAll = idsStr + id + "|";
        ComboLog.d("saveIds:" + idAll);
        DiskCache.saveInner(mContext, idAll);
    }
}
