/*
 * A single process-wide instance forwards the scheduling of local notifications to
 * LocalAlarmManager and reports results through a LocalCallback. init must run before add and
 * delete, because they call the stored callback, and delete and clear also use the stored context.
 * init also passes any entity serialized under the launching intent's "entity" extra to
 * onReceiveBackApp, then clears shown notifications.
 */
package com.torvinor.module.push.impl.localpush;

import android.app.Activity;
import android.content.Context;

import com.torvinor.framework.base.SDKConfig;
import com.torvinor.framework.utils.ComboLog;
import com.torvinor.module.push.NotifyUtils;
import com.torvinor.module.push.impl.localpush.internal.LocalAlarmManager;
import com.torvinor.module.push.impl.localpush.internal.LocalCallback;
import com.torvinor.module.push.impl.localpush.internal.MessageEntity;

public class LocalPushManager {
    /**
     * Null until init runs.
     */
    private LocalCallback mCallback;
    private Context mContext;

    private LocalPushManager() {
    }

    /**
     * The holder class creates the instance once, on the first call.
     */
    public static LocalPushManager getInstance() {
        return LocalPushHolder.INSTANCE;
    }

    /**
     * Keeps the application context rather than the activity, so the stored context is not tied to
     * that activity's lifetime.
     */
    public void init(Activity context, LocalCallback callback) {
        this.mContext = context.getApplicationContext();
        this.mCallback = callback;
        if (context.getIntent() != null && context.getIntent().hasExtra("entity")) {
            MessageEntity entity = (MessageEntity) context.getIntent().getSerializableExtra("entity");
            if (entity != null) {
                callback.onReceiveBackApp(entity.toJson());
            }
        }
        NotifyUtils.clearNotification(context);
    }

    public void add(
        long id, String title, String content, long showTime, String soundName,
        String userInfo, String smallIconPath, String largeIconPath
    ) {
        MessageEntity entity = new MessageEntity(
            id, title, content, showTime,
            soundName, userInfo, smallIconPath, largeIconPath
        );
        ComboLog.d("json:" + entity.toJson());
        // The alarm context comes from the framework's current activity, not mContext.
        LocalAlarmManager.getInstance(SDKConfig.Companion.getInstance().getActivity())
            .startAlarm(entity);
        // Success is reported as soon as startAlarm returns, with no check of its outcome.
        mCallback.onAddSuccess(id);
    }

    /**
     * id is the key that identifies a scheduled alarm when cancelling it.
     */
    public void delete(long id) {
        // onDelSuccess is reported once cancelAlarmById returns, with no check of its outcome.
        LocalAlarmManager.getInstance(this.mContext).cancelAlarmById(id);
        mCallback.onDelSuccess(id);
    }

    public void clear() {
        // Unlike add and delete, clear reports nothing to the callback.
        LocalAlarmManager.getInstance(this.mContext).deleteAllAlarm();
    }

    public LocalCallback getCallback() {
        return mCallback;
    }

    private static class LocalPushHolder {
        private static final LocalPushManager INSTANCE = new LocalPushManager();
    }
}
