/*
 * Builds log maps and sends them to KibanaDataReport. create starts a map with an id, the account
 * uid and the SDK version, and addData adds fields. handleThrowable or handleMessage then write
 * the outcome into that same map and report it, so one map can serve several reports.
 */
package com.dalvivex.sdk.platform.common.utils

import com.torvinor.support.base.KibanaDataReport
import com.dalvivex.sdk.platform.common.OSException
import com.dalvivex.sdk.platform.config.SdkConfig
import java.io.PrintWriter
import java.io.StringWriter
import java.util.UUID

class KibanaDataReportUtils {

    companion object {

        fun create(): MutableMap<String, Any?> {
            // The id is a fresh UUID, with the account uid appended when an account is set.
            var id = UUID.randomUUID().toString()
            if (SdkConfig.getInstance().currentAccount != null) {
                id += SdkConfig.getInstance().currentAccount.uid
            }
            return mutableMapOf(
                Pair("id", id),
                Pair("aid", SdkConfig.getInstance().currentAccount?.uid),
                Pair("mdk_version", SdkConfig.getInstance().version)
            )
        }

        fun addData(map: MutableMap<String, Any?>?, vararg pairs: Pair<String, Any?>): MutableMap<String, Any?>? {
            return map?.apply {
                pairs.forEach {
                    this[it.first] = it.second
                }
            }
        }

        fun handleThrowable(map: MutableMap<String, Any?>?, t: Throwable, extraMessage: String? = null) {
            map?.apply {
                // Only an OSException sets code; other throwables leave any earlier code in the
                // map.
                if (t is OSException) {
                    this["code"] = t.code
                }
                // A throwable without a message leaves message as it was, but the map is still
                // reported.
                t.message?.also {
                    this["message"] = extraMessage.orEmpty() + it
                }

                KibanaDataReport.getInstance().report(this)
            }

        }

        fun handleMessage(map: MutableMap<String, Any?>?, message: String) {
            map?.apply {
                // Removing code stops an earlier error's code from riding along with this plain
                // message.
                this.remove("code")
                this["message"] = message
                KibanaDataReport.getInstance().report(this)
            }
        }

        fun handleStackTrace(t: Throwable?) {
            t?.apply {
                val writer = StringWriter()
                t.printStackTrace(PrintWriter(writer))
                // The stack trace is sent in its own map, without the id fields from create.
                KibanaDataReport.getInstance().report(mutableMapOf(Pair("stack", writer.toString())))
            }
        }
    }

}
