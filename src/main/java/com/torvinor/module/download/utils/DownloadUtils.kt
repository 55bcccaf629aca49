/*
 * Stateless Context helpers for the download module: they find the app's launcher activity class,
 * check whether the app is in the foreground or still has a task, pick a notification icon, and
 * send analytics events. kibanaReport builds one map per event. It starts from fixed fields, then
 * adds caller extras, then adds the open id, role id and region that the "login" module returns
 * through FrameworkHandler.
 */
package com.torvinor.module.download.utils

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.text.TextUtils

import com.torvinor.framework.base.FrameworkHandler
import com.torvinor.framework.utils.ComboLog
import com.torvinor.support.base.KibanaDataReport
import com.landaRen.support.utils.LogUtils

/**
 * Scans every activity that answers MAIN/LAUNCHER and loads the class of the first one in this
 * app's package. It returns null when none match, or when the query or the class loading throws;
 * that error is logged rather than rethrown.
 */
fun Context.getLauncherActivity(): Class<*>? {
    try {
        val resolveIntent = Intent(Intent.ACTION_MAIN, null)
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER)
        val resolveInfoList = packageManager.queryIntentActivities(resolveIntent, 0)
        for (resolveInfo in resolveInfoList) {
            if (resolveInfo.activityInfo.packageName == packageName) {
                return Class.forName(resolveInfo.activityInfo.name)
            }
        }
    } catch (error: Exception) {
        LogUtils.d("getLauncherActivity error ,e:${error.message}")
    }
    return null
}

/**
 * 数数埋点
 */
fun kibanaReport(type: String, ext: Map<String, Any>? = null) {
    // Order matters here. Extras go in after model and type, so an ext of {"type": "x"} overrides
    // the type argument. Login fields go in last and overwrite any ext entry named open_id, uid or
    // region.
    val extra = mutableMapOf<String, Any>()
    extra["model"] = "download_live"
    extra["type"] = type
    if (ext != null) {
        extra.putAll(ext)
    }

    // Each login value is added only when it is not null and not empty, so a logged-out user sends
    // the event without identity fields. The role id is stored under "uid".
    val openId =
        FrameworkHandler.getInstance().moduleCallReturn("login", "get_open_id")
    if (!TextUtils.isEmpty(openId)) {
        extra["open_id"] = openId
    }

    val roleId =
        FrameworkHandler.getInstance().moduleCallReturn("login", "get_role_id")
    if (!TextUtils.isEmpty(roleId)) {
        extra["uid"] = roleId
    }

    val region =
        FrameworkHandler.getInstance().moduleCallReturn("login", "get_region")

    if (!TextUtils.isEmpty(region)) {
        extra["region"] = region
    }
    KibanaDataReport.getInstance().report(extra)
}


/**
 * 判断app是否处于前台
 */
fun Context?.isAppForeground(): Boolean {
    // A null receiver counts as not in the foreground.
    if (this == null) return false
    val activityManager = getSystemService(Context.ACTIVITY_SERVICE)
    if (activityManager != null) {
        val appProcesses =
            (activityManager as ActivityManager).runningAppProcesses
        if (appProcesses != null) {
            // Returns true only if some process whose name equals the package name has foreground
            // importance. A process with a different name, or one at a lower importance, is not
            // counted.
            for (appProcess in appProcesses) {
                if (appProcess.processName == packageName &&
                    appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                ) {
                    return true
                }
            }
        }
    }
    return false
}

/**
 * 获取通知图标
 */
internal fun Context.getSmallIconId(): Int {
    // getIdentifier returns 0 when no drawable named "combo_download_icon" exists, and a thrown
    // error also maps to 0. Either way the app's own icon is used instead.
    val id = try {
        resources.getIdentifier("combo_download_icon", "drawable", applicationInfo.packageName)
    } catch (e: Exception) {
        ComboLog.w("getSmallIconId error", e)
        0
    }
    return if (id == 0) applicationInfo.icon else id
}

/**
 * 判断当前app是否存活
 */
internal fun Context.isAppAlive(): Int {
    // Looks at up to 20 tasks. It returns 1 when the first task's top activity is in this package,
    // 2 when another task's top activity is, and 0 when none is or the list is empty.
    val activityManager =
        getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    val runningTaskInfos = activityManager.getRunningTasks(20)
    if (runningTaskInfos.isNullOrEmpty()) return 0
    val runningTopActivity = runningTaskInfos[0].topActivity!!
    if (runningTopActivity.packageName == applicationInfo.packageName) {
        return 1
    }
    for (runningTaskInfo in runningTaskInfos) {
        val runningActivity = runningTaskInfo.topActivity
        if (runningActivity!!.packageName == applicationInfo.packageName)
            return 2
    }
    return 0
}
