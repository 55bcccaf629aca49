package com.landaRen.sdk.analysis.internal

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.landaRen.support.http.OkhttpHelper
import com.landaRen.support.utils.GsonUtils
import org.json.JSONObject

/**
 * Uploads the saved events in batches every [INTERVAL] ms while there are any; stops when none are left.
 */
class TimerHandler(looper: Looper) : Handler(looper) {
    /**
     * An upload is waiting.
     */
    val isRunning get() = hasMessages(UPLOAD)

    fun start() {
        sendEmptyMessageDelayed(UPLOAD, INTERVAL)
    }

    override fun handleMessage(msg: Message) {
        val events = DbManagerV2.getInstance().query(BATCH)
        if (events.isEmpty()) return
        val result = OkhttpHelper.postSync(LogUploadConfig.base + PATH, GsonUtils.toString(events),
            mapOf("Content-Type" to "application/json; charset=utf-8"))
        AnalysisLog.d("upload ${events.size} events: $result")
        // Only an answer with retcode 0 removes the batch; anything else is sent again next time.
        if (runCatching { JSONObject(result).getInt("retcode") }.getOrNull() == 0) {
            DbManagerV2.getInstance().delete(events)
        }
        sendEmptyMessageDelayed(UPLOAD, INTERVAL)
    }

    companion object {
        private const val UPLOAD = 1
        private const val BATCH = 50
        private const val INTERVAL = 10000L
        private const val PATH = "analysis/upload"
    }
}
