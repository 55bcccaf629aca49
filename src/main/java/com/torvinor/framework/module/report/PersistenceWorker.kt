/*
 * Stores report events in a local database on one background thread. init must run before
 * recordEvent, since it sets the lateinit context and handler. It also registers a one-time
 * callback that may replace the row limit and delete percentage from config. recordEvent encrypts
 * on the caller's thread and posts the result, and the handler then calls persistenceRecord, which
 * trims the oldest rows when over the limit before inserting.
 */
package com.torvinor.framework.module.report

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.os.Message

import com.torvinor.framework.module.report.db.ReportEventDao
import com.torvinor.support.base.BaseInfo
import com.torvinor.support.base.utils.AESUtils

internal object PersistenceWorker {

    private lateinit var sContext: Context
    /**
     * Bound to the persistence-thread looper, so the posted writes run one at a time in posting
     * order.
     */
    private lateinit var sHandler: Handler

    //最大上限
    private var persistenceLimitation = 500

    //弃删百分比
    private var deletePercentage = 10

    const val PUBLIC_KEY =
        "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDDvekdPMHN3AYhm/vktJT+YJr7cI5DcsNKqdsx5DZX0gDuWFuIjzdwButrIYPNmRJ1G8ybDIF7oDW2eEpm5sMbL9zs\n9ExXCdvqrn51qELbqj0XxtMTIpaCHFSI50PfPpTFV9Xt/hmyVwokoOXFlAEgCn+Q\nCgGs52bFoYMtyi+xEQIDAQAB\n"
    private const val PERSISTENCE = 1

    fun init(context: Context) {
        sContext = context.applicationContext

        BaseInfo.instance.registerConfigReadyCallback(object : BaseInfo.IConfigReadyCallback {
            override fun whenReady(config: Map<String, Any>) {
                config["report_local_max_count"]?.let {
                    // Parsing through a double accepts both 500 and 500.0; a value such as 12.7 is
                    // cut to 12.
                    persistenceLimitation = it.toString().toDouble().toInt()
                }
                config["report_local_delete_percentage"]?.let {
                    deletePercentage = it.toString().toDouble().toInt()
                }
                // Removing itself after the first delivery keeps later config updates from
                // changing the limits.
                BaseInfo.instance.unregisterConfigReadyCallback(this)
            }
        })

        initReportThread()
    }

    private fun initReportThread() {
        val handlerThread = HandlerThread("persistence-thread")
        handlerThread.start()
        sHandler = object : Handler(handlerThread.looper) {
            override fun handleMessage(msg: Message) {

                val msgObject = msg.obj as MsgObject

                when (msg.what) {
                    PERSISTENCE -> persistenceRecord(msgObject.detail)
                    else -> {
                    }
                }

            }
        }
    }

    fun recordEvent(event: String) {
        val aes = AESUtils.encrypt(event)
        val message = obtainMessage(PERSISTENCE, MsgObject(aes))
        sHandler.sendMessage(message)
    }

    fun persistenceRecord(event: String) {

        val count = ReportEventDao.count(sContext)

        if (count > persistenceLimitation) {
            // Integer arithmetic: 501 rows, a limit of 500 and 10 percent give 501 * 10 / 100 = 50
            // deleted. A table at exactly the limit is not trimmed.
            val deleteCount = count * deletePercentage / 100
            ReportEventDao.deleteOldestEvents(
                sContext,
                deleteCount
            )
        }

        ReportEventDao.insert(sContext, event)

    }

    private fun obtainMessage(what: Int, obj: Any): Message {
        val message = Message.obtain()
        message.what = what
        message.obj = obj
        return message
    }

    private class MsgObject(var detail: String)

}
