/*
 * Adapts the download features to the framework's module interface. invoke maps string function
 * names to DownloadHandler methods and passes the raw params string through, and invokeReturn does
 * the same for the one call that returns a value. Of the lifecycle hooks, only onDestroy and
 * onAppForward do work: the first calls stop with the current activity, and the second has the
 * handler cancel a notification.
 */
package com.torvinor.module.download

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import com.torvinor.framework.base.BaseModule
import com.torvinor.framework.base.SDKConfig
import com.torvinor.framework.utils.ComboLog

object DownloadModule : BaseModule() {
    override fun init() {
        DownloadHandler.instance.init()
    }

    override fun invoke(funcName: String, params: String?) {
        // Every call is logged with its raw params at info level before dispatch.
        ComboLog.i("invoke:funcName-->$funcName,params-->$params")
        // Names not listed fall through without effect, and the handler does any JSON parsing. Two
        // names differ from their targets: the download-content key goes to setNotificationTitle
        // and the notification-content key goes to setNotificationFinishContent.
        when (funcName) {
            "download_start_live"   ->
                DownloadHandler.instance.startLive(params)
            "download_stop_live"    ->
                DownloadHandler.instance.stopLive()
            "download_update_progress" ->
                DownloadHandler.instance.updateProgress(params)
            "download_show_download_finish_notice" ->
                DownloadHandler.instance.showDownloadFinishNotice(params)
            "download_show_start_download_notice" ->
                DownloadHandler.instance.showDownloadStartNotice(params)
            "download_create_download_tasks" ->
                DownloadHandler.instance.createDownloadTasks(params)
            "download_delete_download_tasks" ->
                DownloadHandler.instance.deleteDownloadTasks(params)
            "download_pause_download_tasks" ->
                DownloadHandler.instance.pauseDownloadTasks(params)
            "download_restart_download_tasks" ->
                DownloadHandler.instance.restartDownloadTasks(params)
            "download_pause_all_download_task" ->
                DownloadHandler.instance.pauseAllDownloadTask()
            "download_restart_all_download_task" ->
                DownloadHandler.instance.restartAllDownloadTask()
            "download_set_notification_download_content" ->
                DownloadHandler.instance.setNotificationTitle(params)
            "download_set_notification_content" ->
                DownloadHandler.instance.setNotificationFinishContent(params)
            "download_allow_notification" ->
                DownloadHandler.instance.allowNotification(params)
            "download_allow_cellular_download" -> {
                // Logged at debug level besides the info line above, so cellular settings appear
                // twice in the log.
                ComboLog.d("allowCellularDownload:$params")
                DownloadHandler.instance.allowCellularDownload(params)
            }
            "download_set_max_concurrent_count" ->
                DownloadHandler.instance.setMaxConcurrentCount(params)
        }

    }

    override fun invokeReturn(funcName: String, params: String?): String {
        ComboLog.i("invokeReturn:funcName-->$funcName,params-->$params")
        // Any name other than the unfinished-tasks query returns an empty string instead of
        // failing.
        return when (funcName) {
            "download_get_unfinished_download_tasks" ->
                DownloadHandler.instance.getUnfinishedTasks()
            else                                   -> ""
        }
    }

    override fun onDestroy() {
        // Calls stop directly instead of stopLive, so no kibana report is sent and
        // lastProgressTime is not reset.
        stop(SDKConfig.instance.activity)
    }

    override fun onAppForward() {
        // Runs the base behaviour first, then has the handler cancel notification id 3.
        super.onAppForward()
        DownloadHandler.instance.onAppForward()
    }

    override fun moduleCall(fromModuleName: String, funcName: String, params: String?) {

    }

    override fun moduleCallReturn(funcName: String, params: String?): String {
        return ""
    }

    override fun setDevParams(params: String) {

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

    }

    /**
     * 在 application 创建的时候调用
     */
    override fun appOnCreate(app: Application) {
    }

    override fun attachBaseContext(context: Context, params: String?) {
    }

    override fun onNewIntent(intent: Intent?) {
    }

    override fun onStart() {
    }

    override fun onResume() {
    }

    override fun onPause() {
    }

    override fun onStop() {
    }

    override fun onSaveInstanceState(outState: Bundle?) {
    }

    override fun onRestart() {
    }

    override fun onBackPressed() {
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
    }

    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<out String>,
            grantResults: IntArray
                                           ) {
    }
}
