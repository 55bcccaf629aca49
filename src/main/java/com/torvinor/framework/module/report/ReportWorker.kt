/*
 * Uploads stored report events in batches on a dedicated background thread. start schedules a
 * REPORT message ten seconds ahead unless one is already pending. Each run reads up to 100 stored
 * strings from ReportEventDao, decrypts them with AESUtils, and posts them as one JSON array under
 * an HMAC-SHA1 signed header set. When the server answers code 0, that many events are deleted.
 * After any non-empty batch the next run is scheduled, so the loop continues until the store is
 * empty, and init must have set the context first.
 */
package com.torvinor.framework.module.report

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.text.TextUtils
import com.torvinor.framework.module.report.db.ReportEventDao
import com.torvinor.framework.utils.ComboLog
import com.torvinor.support.base.utils.AESUtils
import com.landaRen.support.http.OkhttpHelper
import com.landaRen.support.utils.GsonUtils
import com.landaRen.support.utils.MD5Utils
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import org.json.JSONException
import org.json.JSONObject

object ReportWorker {
    private const val REPORT = 1
    @Suppress("SpellCheckingInspection")
    private const val SECRET_KEY = "YOUR_REPORT_SECRET_KEY"
    /**
     * Set by init to the application context. report fails if it runs before init.
     */
    private lateinit var sContext: Context

    /**
     * Created together with the object, so the thread starts the first time ReportWorker is used.
     * Uploads and database work run on this thread, not on the caller's.
     */
    private val sHandler: Handler = object : Handler(HandlerThread("report-thread").apply { start() }.looper) {
        override fun handleMessage(msg: Message) {
            if (msg.what == REPORT) {
                report()
            }
        }
    }

    fun init(context: Context) {
        sContext = context.applicationContext
    }

    private fun report() {
        // Passes 100 as the count, so at most 100 events go up per run. When none are returned the
        // loop stops until start is called again.
        val encryptedEvents = ReportEventDao.queryCountEvents(sContext, 100)
        if (encryptedEvents.isEmpty()) {
            return
        }
        val reportEntities = encryptedEvents.map {
            GsonUtils.toBean(AESUtils.decrypt(it), ReportEntity::class.java)
        }
        reportInternal(reportEntities)
        // Scheduled whether or not the upload succeeded, so a failed batch stays stored and is
        // retried ten seconds later.
        scheduleNext()
    }

    private fun scheduleNext() {
        val msg = Message.obtain()
        msg.what = REPORT
        @Suppress("MagicNumber")
        sHandler.sendMessageDelayed(msg, 10000)
    }

    fun start() {
        // Prevents stacked timers: repeated reportEvent calls while a run is pending add nothing.
        if (!sHandler.hasMessages(REPORT)) {
            scheduleNext()
        }
    }

    private fun reportInternal(reportEntities: List<ReportEntity>) {
        val reportCounts = reportEntities.size

        val postParams = GsonUtils.toString(reportEntities)
        val md5Str: String = MD5Utils.toMD5(postParams)
        val headers: MutableMap<String, String> = mutableMapOf(
                "cms-signature" to "hmac-sha1",
                "CONTENT-TYPE" to "application/json; charset=utf-8",
                "CONTENT-MD5" to md5Str,
                "DATE" to (System.currentTimeMillis() / 1000).toString()
        )
        // The signed text joins method, MD5, content type, seconds timestamp and signature name
        // with newlines, in this order. Changing the order or any of those header values changes
        // the signature.
        headers["Authorization"] = hmacSha1("POST\n${headers["CONTENT-MD5"]}\n${headers["CONTENT-TYPE"]}\n${headers["DATE"]}\n${headers["cms-signature"]}", SECRET_KEY)
        // A blocking call, made on the report thread.
        val result = OkhttpHelper.postSync(ReportH.url, postParams, headers)
        ComboLog.d("http result:$result")
        if (TextUtils.isEmpty(result)) {
            return
        }
        try {
            val jsonObject = JSONObject(result)
            val code = jsonObject.getInt("code")
            // Any other code, an empty body or unparsable JSON keeps the events for the next run.
            if (code == 0) {
                reportSucceed(reportCounts)
            }
        } catch (e: JSONException) {
        }
    }

    private fun reportSucceed(reportCounts: Int) {
        // Deletes as many events as were just sent.
        ReportEventDao.deleteOldestEvents(sContext, reportCounts)
    }

    @Suppress("SameParameterValue")
    private fun hmacSha1(data: String, key: String): String {
        ComboLog.d("sha1 :\n$data")
        var result = ""
        try {
            //根据给定的字节数组构造一个密钥,第二参数指定一个密钥算法的名称
            val signingKey = SecretKeySpec(key.toByteArray(), "HmacSHA1")

            // 生成一个指定 Mac 算法 的 Mac 对象
            val mac = Mac.getInstance("HmacSHA1")
            // 用给定密钥初始化 Mac 对象
            mac.init(signingKey)
            //完成 Mac 操作
            result = byte2hex((mac.doFinal(data.toByteArray())))
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        } catch (e: InvalidKeyException) {
            e.printStackTrace()
        }
        return result
    }

    private fun byte2hex(b: ByteArray): String {
        val sb = StringBuilder()
        var tmp: String
        for (i in b.indices) {
            // The mask turns a signed byte into 0..255: byte -1 gives "ff", and byte 10 gives "a",
            // which is padded below to "0a". A 20-byte SHA1 MAC therefore becomes 40 hex
            // characters.
            tmp = Integer.toHexString(b[i].toInt() and 0XFF)
            if (tmp.length == 1) {
                sb.append("0")
            }
            sb.append(tmp)
        }
        return sb.toString().toLowerCase()
    }
}
