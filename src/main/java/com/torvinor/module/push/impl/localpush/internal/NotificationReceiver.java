/*
 * Handles the broadcast sent when a local push notification is tapped. It ignores intents not
 * addressed to this package, clears notifications and, when the main activity is alive, passes the
 * entity's JSON to the callback as a foreground or background receipt. It then starts the launcher
 * activity with the entity attached, choosing task flags by whether the main activity is alive.
 */
package com.torvinor.module.push.impl.localpush.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.torvinor.framework.utils.ComboLog;
import com.torvinor.module.push.NotifyUtils;
import com.torvinor.module.push.PushUtils;
import com.torvinor.module.push.impl.localpush.LocalPushManager;

public class NotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ComboLog.v("receive message");
        // An intent with no package set also fails this check, so only intents with this app's
        // package pass.
        if (!context.getPackageName().equals(intent.getPackage())) {
            return;
        }
        NotifyUtils.clearNotification(context);//隐藏通知栏
        ComboLog.v("package name is " + context.getPackageName() + " | " + intent.getPackage());
        Bundle bundle = intent.getBundleExtra("bundle");
        MessageEntity entity = null;
        boolean isAlive = false;
        if (bundle != null) {
            entity = (MessageEntity) bundle.getSerializable("entity");
            isAlive = PushUtils.isMainActivityAlive(context);
            // The callback gets nothing when the main activity is not alive or the bundle held no
            // entity.
            if (isAlive && entity != null && LocalPushManager.getInstance().getCallback() != null) {
                if (PushUtils.isAppForeground(context)) {
                    LocalPushManager.getInstance().getCallback().onReceiveForwardApp(entity.toJson());
                } else {
                    LocalPushManager.getInstance().getCallback().onReceiveBackApp(entity.toJson());
                }
            }
        }
        Class<?> launcher = PushUtils.getLauncherActivity(context);
        //后台启动activity 需要新任务 单开栈
        ComboLog.v("launcher " + launcher);
        if (launcher != null) {
            Intent launcherIntent = new Intent(Intent.ACTION_MAIN);
            launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            launcherIntent.setClass(context, launcher);
            launcherIntent.putExtra("push_message", true);
            // Put even when null, so the activity must handle a missing entity.
            launcherIntent.putExtra("entity", entity);
            // When the app is alive, RESET_TASK_IF_NEEDED brings its existing task forward;
            // otherwise CLEAR_TOP clears any activities above the launcher.
            if (isAlive) {
                launcherIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            } else {
                launcherIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
            // The application context is used because a receiver's context is not an activity, so
            // NEW_TASK above is required.
            context.getApplicationContext().startActivity(launcherIntent);
        }
    }
}
