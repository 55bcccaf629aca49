/*
 * Static helpers that inspect this app's running tasks and processes to decide whether it is alive
 * or in the foreground, and that bring its task to the front. They also read the role id and
 * region from the login module through the framework handler. isMainActivityAlive depends on
 * getLauncherActivity to know which class to look for, and setTopApp depends on
 * isRunningForeground to skip work when the app is already in front. The class holds no state.
 */
package com.torvinor.module.push;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.torvinor.framework.base.FrameworkHandler;
import com.landaRen.support.utils.LogUtils;

import java.util.List;

public class PushUtils {

    /**
     * Scans up to 100 running tasks and returns true when the launcher activity is the top or base
     * activity of any of them. A null launcher class makes every check fail, so the result is
     * false.
     */
    public static boolean isMainActivityAlive(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(100);
        for (ActivityManager.RunningTaskInfo runningTaskInfo : runningTaskInfos) {
            Class launcherActivity = getLauncherActivity(context);
            if (launcherActivity != null && (runningTaskInfo.topActivity.getClassName()
                    .equals(launcherActivity.getName()) || runningTaskInfo.baseActivity.getClassName()
                    .equals(launcherActivity.getName()))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Queries launcher activities across all installed packages, takes the first whose package is
     * this app's, and loads its class by name. Any exception, including a class that cannot be
     * loaded, is logged and yields null, as does finding no match.
     */
    public static Class<?> getLauncherActivity(Context context) {
        try {
            Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
            resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            PackageManager pm = context.getPackageManager();
            List<ResolveInfo> infos = pm.queryIntentActivities(resolveIntent, 0);
            for (int i = 0; i < infos.size(); i++) {
                ResolveInfo resolveInfo = infos.get(i);
                if (resolveInfo.activityInfo.packageName.equals(context.getPackageName())) {
                    return Class.forName(resolveInfo.activityInfo.name);
                }
            }
        } catch (Exception e) {
            LogUtils.d("getLauncherActivity error ,e:" + e.getMessage());
        }
        return null;
    }

    /**
     * Matches only a process whose name equals the package name, so a process named like
     * "<package>:remote" is never counted. A null context, service or process list gives false.
     */
    public static boolean isAppForeground(Context context) {
        if (null == context) {
            return false;
        }

        ActivityManager activityManager = (ActivityManager) context.getSystemService(
            Context.ACTIVITY_SERVICE
        );
        if (activityManager == null) {
            return false;
        }

        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.processName.equals(context.getPackageName())
                    && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /**
     * Differs from isAppForeground by comparing against the application's declared processName
     * rather than the package name.
     */
    public static boolean isRunningForeground(Context context) {
        //判断当前的应用是否在栈顶
        boolean isTopSuc = false;
        //获取ActivityManager
        ActivityManager activityManager = ((ActivityManager) context.getSystemService(
            Context.ACTIVITY_SERVICE
        ));
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && appProcess.processName.equals(context.getApplicationInfo().processName)) {
                isTopSuc = true;
                break;
            }
        }
        return isTopSuc;
    }

    /**
     * Moves the first task whose top activity belongs to this package to the front. If no task
     * matches, nothing happens. moveTaskToFront requires the REORDER_TASKS permission.
     */
    public static void setTopApp(Context context) {
        if (isRunningForeground(context)) {
            return;
        }
        ActivityManager activityManager = (ActivityManager) context.getSystemService(
            Context.ACTIVITY_SERVICE
        );
        // 获取正在运行的任务
        List<ActivityManager.RunningTaskInfo> appTaskList = activityManager.getRunningTasks(100);
        for (ActivityManager.RunningTaskInfo appTask : appTaskList) {
            if (appTask.topActivity.getPackageName().equals(context.getPackageName())) {
                activityManager.moveTaskToFront(appTask.id, 0);
                return;
            }
        }
    }

    /**
     * Cross-module call to the "login" module with an empty argument. The string comes straight
     * from that module.
     */
    public static String getRoleId() {
        return FrameworkHandler.Companion.getInstance()
            .moduleCallReturn("login", "get_role_id", "");
    }

    /**
     * Same call shape as getRoleId, with the "get_region" action.
     */
    public static String getRegion() {
        return FrameworkHandler.Companion.getInstance()
            .moduleCallReturn("login", "get_region", "");
    }
}
