/*
 * Buffers reports under a lock on pending until start sets started, then posts each report as a
 * separate task on one background HandlerThread, which sends it as JSON with a blocking POST. init
 * must run first: without it there is no handler to post to and packageName stays empty.
 */
package com.torvinor.support.base

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import com.torvinor.framework.utils.ComboLog
import com.torvinor.support.config.ConfigCenter
import com.landaRen.support.http.OkhttpHelper
import com.landaRen.support.utils.GsonUtils

/**
 * The error log: reports are kept until start (after the env is set) and then posted one by one
 * to the env's kibana domain on a worker thread.
 */
class KibanaDataReport private constructor() {
    private var handler: Handler? = null
    private val pending = ArrayList<Map<String, Any?>>()
    private var started = false
    private var packageName = ""

    fun init(context: Context) {
        packageName = context.packageName
        // Repeated init calls reuse the one thread instead of starting another.
        if (handler == null) {
            handler = Handler(HandlerThread("kibana-report").apply { start() }.looper)
        }
    }

    fun start() {
        synchronized(pending) {
            started = true
            pending.forEach { post(it) }
            pending.clear()
        }
    }

    fun report(data: Map<String, *>) {
        val report = HashMap<String, Any?>(data)
        report["bundle_id"] = packageName
        report["time"] = System.currentTimeMillis()
        synchronized(pending) {
            if (started) post(report) else pending.add(report)
        }
    }

    private fun post(report: Map<String, Any?>) {
        handler?.post {
            // The domain is read when the task runs, so reports buffered before the env was set go
            // to the env current at send time. An empty response is only logged, with no retry.
            val url = ConfigCenter.currentConfig().kibanaDomain + "log/report"
            val headers = mapOf("Content-Type" to "application/json; charset=utf-8")
            if (OkhttpHelper.postSync(url, GsonUtils.toString(report), headers).isNullOrEmpty()) {
                ComboLog.w("kibana report failed: $report")
            }
        }
    }

    companion object {
        @get:JvmName("instance")
        val instance = KibanaDataReport()

        fun getInstance() = instance
    }
}
