/*
 * Handles the download module's calls. Each public method with a body reads title, content or
 * progress from a JSON string and passes them, with the activity from SDKConfig, to the package's
 * start, stop, updateServiceProgress and showFinish functions or to a toast. JSON errors are
 * logged and swallowed. Live start, live stop and progress updates also send a kibana report, and
 * progress reports are throttled through lastProgressTime.
 */
package com.torvinor.module.download

import android.app.NotificationManager
import android.content.Context
import android.widget.Toast
import com.torvinor.framework.base.FrameworkHandler
import com.torvinor.framework.base.SDKConfig
import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.download.utils.kibanaReport
import com.landaRen.support.utils.GsonUtils
import org.json.JSONException
import org.json.JSONObject

class DownloadHandler private constructor() {

    /**
     * Time in ms of the last progress report. Zero means no report yet, so the next update reports
     * at once; stopLive resets it so a new live session reports its first progress immediately.
     */
    private var lastProgressTime: Long = 0

    fun init() {}

    /**
     * 通知栏直播数据
     */
    fun startLive(params: String?) {
        var title: String
        // This default text is kept only if parsing fails; a parsed object without "content"
        // yields an empty string instead.
        var content = FrameworkHandler.instance
            .moduleCallReturn("login", "get_string", "combo_download_downloading")
        try {
            val json = JSONObject(params)
            title = json.optString("title")
            content = json.optString("content")
        } catch (e: JSONException) {
            ComboLog.d("start live params empty", e)
            // On bad JSON the title falls back to empty, while content keeps the default text.
            title = ""
        }
        start(SDKConfig.instance.activity, title, content)
        //kibana 上报
        kibanaReport("download_start_live")
    }

    /**
     * 停止直播
     */
    fun stopLive() {
        stop(SDKConfig.instance.activity)
        //kibana 上报
        kibanaReport("download_stop_live")
        lastProgressTime = 0
    }

    /**
     * 更新通知栏进度
     */
    fun updateProgress(params: String?) {
        try {
            val json = JSONObject(params)
            val title = json.optString("title")
            val content = json.optString("content")
            // A missing or non-numeric progress becomes NaN, which is passed on unchanged.
            val progress = json.optDouble("progress")

            updateServiceProgress(SDKConfig.instance.activity, title, content, progress)

            // Reports at most once per PROGRESS_REPORT_INTERVAL_MS. Updates at 0 s, 30 s and 61 s
            // report only at 0 s and 61 s, and the first call always reports because the time
            // starts at 0. The notification update above runs every time.
            if (System.currentTimeMillis() - lastProgressTime >= PROGRESS_REPORT_INTERVAL_MS) {
                kibanaReport("download_update_progress")
                lastProgressTime = System.currentTimeMillis()
            }
        } catch (e: JSONException) {
            ComboLog.e("update progress error", e)
        }
    }

    /**
     * 通知栏下载完成
     */
    fun showDownloadFinishNotice(params: String?) {
        try {
            val json = JSONObject(params)
            val title = json.optString("title")
            val content = json.optString("content")

            showFinish(SDKConfig.instance.activity, title, content)

        } catch (e: JSONException) {
            ComboLog.e("update progress error", e)
        }
    }

    /**
     * 显示下载开始的提示
     */
    fun showDownloadStartNotice(params: String?) {
        try {
            val jsonObject: JSONObject = JSONObject(params)
            val content: String = jsonObject.optString("content")
            // A missing content key yields an empty string, so an empty toast is still shown.
            Toast.makeText(SDKConfig.instance.activity, content, Toast.LENGTH_LONG).show()
        } catch (t: JSONException) {
            ComboLog.e("showDownloadStartNotice error", t)
        }
    }

    private fun runOnUiThread(task: () -> Unit) {
        SDKConfig.instance.activity.runOnUiThread {
            task.invoke()
        }
    }

    /**
     * Posts the framework callback to the UI thread with ret 0 and an empty msg. For example, data
     * 5 gives ret 0, msg "" and data 5, while null data leaves out the data key.
     */
    fun callNotifyResult(funcName: String, data: Any? = null) {
        SDKConfig.instance.activity.runOnUiThread {
            FrameworkHandler.instance.callback(funcName, getResultJson(0, "", data))
        }
    }

    fun createDownloadTasks(params: String?) {

    }

    fun deleteDownloadTasks(params: String?) {

    }

    fun pauseDownloadTasks(params: String?) {

    }

    fun restartDownloadTasks(params: String?) {

    }

    fun pauseAllDownloadTask() {

    }

    fun restartAllDownloadTask() {

    }

    /**
     * @return 剩余的任务
     */
    fun getUnfinishedTasks(): String {
        return ""
    }

    fun allowCellularDownload(params: String?) {

    }

    fun setNotificationTitle(params: String?) {

    }

    fun setNotificationFinishContent(params: String?) {

    }

    fun allowNotification(params: String?) {

    }

    fun setMaxConcurrentCount(params: String?) {

    }


    fun onAppForward() {
        try {
            // Cancels the notification posted under id 3; any exception is only logged.
            val manager = SDKConfig.instance.activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            manager.cancel(3)
        } catch (e: Exception) {
            ComboLog.e("cancel notification error", e)
        }
    }

    private fun getResultJson(code: Int, msg: String, data: Any? = null): String {
        val resultMap: MutableMap<String, Any?> = hashMapOf()
        resultMap["ret"] = code
        resultMap["msg"] = msg
        data?.run {
            resultMap["data"] = this
        }
        return GsonUtils.toString(resultMap)
    }

    /**
     * Holds the single instance; the private constructor keeps other code from making more.
     */
    private object DownloadHandlerHolder {
        val holder: DownloadHandler = DownloadHandler()
    }

    companion object {
        var instance: DownloadHandler = DownloadHandlerHolder.holder
        /**
         * Minimum gap in ms between two progress reports, one minute.
         */
        const val PROGRESS_REPORT_INTERVAL_MS = 60000
    }
}
