/*
 * Owns the single local HTTP server and a dedicated HandlerThread. init builds the server once.
 * start and stop are posted to that thread, so they run in call order and off the caller's thread.
 */
package com.torvinor.support.localhttp

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import com.torvinor.framework.utils.ComboLog

class LocalHttpManager private constructor() {
    @Volatile
    var server: WiMoTransferServer? = null
    var isInit = false
    var workHandler: Handler? = null

    object LocalHttpHolder {
        val instance: LocalHttpManager = LocalHttpManager()
    }

    /**
     * The worker thread is started when the singleton is created and is never quit here.
     */
    init {
        val thread = HandlerThread("local_http_thread")
        thread.start()
        workHandler = Handler(thread.looper)
    }


    companion object {
        val instance: LocalHttpManager = LocalHttpHolder.instance
    }

    fun init(context: Context) {
        if (isInit) {
            return
        }
        try {
            server = WiMoTransferServer(
                context
            )
            // Set only after construction succeeds, so a failed init can be tried again.
            isInit = true
        } catch (e: Exception) {
            ComboLog.e("local http key store failed", e)
        }
    }

    fun start() {
        workHandler?.post {
            try {
                // Skips a second start while the server is already serving.
                if (server != null && server!!.isAlive) {
                    ComboLog.w("server is alive")
                    return@post
                }
                server?.start()
            } catch (e: Exception) {
                ComboLog.d("start server failed", e)
            }
        }
    }

    fun stop() {
        workHandler?.post {
            try {
                // Only closes open connections; the server object is kept and start can be posted
                // again later.
                server?.closeAllConnections()
            } catch (e: Exception) {
                ComboLog.d("stop server failed", e)
            }
        }
    }
}
