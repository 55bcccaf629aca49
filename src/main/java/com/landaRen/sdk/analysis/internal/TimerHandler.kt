package com.landaRen.sdk.analysis.internal

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.landaRen.support.http.OkhttpHelper
import org.json.JSONObject

/**
 * Uploads the saved events every 10 s, up to 100 a time, to analysis/upload under the env's
 * data report domain, and deletes what the server took; it stops when none are left.
 */
class TimerHandler(looper: Looper) : Handler(looper) {
    var isRunning = false

    fun start() {
        isRunning = true
        if (!hasMessages(UPLOAD)) sendEmptyMessageDelayed(UPLOAD, INTERVAL)
    }

    override fun handleMessage(msg: Message) {
        val events = DbManagerV2.getInstance().query(100)
        if (events.isEmpty()) {
            isRunning = false
            return
        }
        val body = events.joinToString(",", "[", "]") { it.uploadContent }
        val result = OkhttpHelper.postSync(LogUploadConfig.base + "analysis/upload", body, null)
        AnalysisLog.d("upload ${events.size} events: $result")
        if (runCatching { JSONObject(result).getInt("retcode") }.getOrNull() == 0) {
            DbManagerV2.getInstance().delete(events)
        }
        sendEmptyMessageDelayed(UPLOAD, INTERVAL)
    }

    companion object {
        private const val UPLOAD = 1
        private const val INTERVAL = 10_000L
    }
}
