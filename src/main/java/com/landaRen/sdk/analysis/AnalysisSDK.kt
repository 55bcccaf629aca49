/*
 * Collects analytics events on one background thread. report and reportV2 filter each event by
 * openType, copy its fields into a ReportEntity and post it as a SAVE message to the work handler.
 * That handler's callback builds an UploadContent from the entity plus device and app data, stores
 * it as JSON through DbManagerV2, then asks the TimerHandler to start if it is not running.
 * init(context, log) must run before any report call, because it prepares the database and creates
 * the worker thread and the handler that reports are posted to.
 */
package com.landaRen.sdk.analysis

import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import com.landaRen.sdk.analysis.internal.AnalysisLog
import com.landaRen.sdk.analysis.internal.CommonInfo
import com.landaRen.sdk.analysis.internal.DbEntityV2
import com.landaRen.sdk.analysis.internal.DbManagerV2
import com.landaRen.sdk.analysis.internal.EventInfo
import com.landaRen.sdk.analysis.internal.ExtraInfo
import com.landaRen.sdk.analysis.internal.H
import com.landaRen.sdk.analysis.internal.ReportEntity
import com.landaRen.sdk.analysis.internal.TimerHandler
import com.landaRen.sdk.analysis.internal.UploadContent
import com.landaRen.support.utils.DeviceUtils
import com.landaRen.support.utils.GsonUtils
import java.util.UUID

class AnalysisSDK private constructor() {

    /**
     * Set by init; when true, all AnalysisLog output is switched on.
     */
    var log = false
    var context: Context? = null
    val version = "1.0.3"
    object AnalysisHolder {
        /**
         * The one shared instance; the private constructor leaves this as the only way to get an
         * AnalysisSDK.
         */
        val holder: AnalysisSDK = AnalysisSDK()
    }

    companion object{
        const val SAVE = 1
        /**
         * Renaming the getter keeps it from clashing on the JVM with the explicit getInstance()
         * below.
         */
        @get:JvmName("instance")
        val instance: AnalysisSDK = AnalysisHolder.holder
        fun getInstance() = instance
        const val TYPE_INFO = 1
        const val TYPE_ERROR = 2
        const val TYPE_WARNING = 3
        const val WARNING = "warning"
        const val ERROR = "error"
    }

    /**
     * Only the first context is kept. Later calls still re-run DbManagerV2 init and reach init(),
     * which returns early once the work handler exists.
     */
    fun init(context: Context, log: Boolean){
        this.log = log
        if (log){
            AnalysisLog.openAll()
        }
        if (this.context == null)
        this.context = context
        DbManagerV2.getInstance().init(context)
        init()
    }

    private var mWorkHandler: Handler? = null
    private var mTimerHandler: TimerHandler? = null
    /**
     * Filter level read by needReport. TYPE_INFO or any other value, including null, records every
     * action; TYPE_WARNING records only warning and error; TYPE_ERROR records only error.
     */
    var openType: Int? = null

    private fun init() {
        // Guard so repeated init calls never start a second worker thread.
        if(mWorkHandler != null) {
            return
        }
        val workThread = HandlerThread("analysisWorkThread").also {
            it.start()
        }
        val looper = workThread.looper
        // Handles only SAVE messages carrying a ReportEntity, but returns true for every message,
        // so none falls through to the handler.
        val workHandlerCallback =
            Handler.Callback { msg ->
                if (msg.what == SAVE && msg.obj is ReportEntity) {
                    val wrapper = msg.obj as ReportEntity
                    AnalysisLog.d("save db now : $wrapper")
                    // One timestamp feeds both the event's time and the row's eventTime, so the
                    // two always match.
                    val time = System.currentTimeMillis()
                    val uploadContent = UploadContent().apply {
                        commonInfo = CommonInfo().apply {
                            platform = "android"
                            systemVersion = DeviceUtils.getSystemVersion()
                            // Uses the caller's deviceId if given, otherwise the one DeviceUtils
                            // reads from the stored context.
                            deviceId =
                                wrapper.deviceId ?:DeviceUtils.getDeviceID(this@AnalysisSDK.context)
                            appVersion = wrapper.channelVersion ?: "0.0.0"
                            // A null channelId becomes "0"; report's default of 1 becomes "1".
                            pkgChannel = (wrapper.channelId ?: 0).toString()
                            extraInfo = ExtraInfo().apply {
                                appid = wrapper.appId ?: "0"
                                comboVersion = wrapper.comboVersion ?: "0.0.0"
                                clientMerchant = Build.BRAND
                            }
                        }
                        eventInfo = EventInfo().apply {
                            this.time = time.toString()
                            moduleName = wrapper.action?:"no action"
                            extra_info = wrapper.eventInfoExtra
                        }
                    }
                    DbEntityV2().apply {
                        // The string template prints a null deviceId as "null", giving an id like
                        // "null_<uuid>"; the UUID keeps ids distinct even when deviceId repeats.
                        msgId = "${wrapper.deviceId}_${UUID.randomUUID()}"
                        eventTime = time.toString()
                        this.uploadContent = GsonUtils.toString(uploadContent)
                    }.run {
                        DbManagerV2.getInstance().save(this)
                    }
                    // Restarts the timer after a save when it reports not running, so new rows get
                    // picked up.
                    if (mTimerHandler == null || !mTimerHandler!!.isRunning) {
                        AnalysisLog.d("不包含上报的消息")
                        mTimerHandler?.start()
                    }
                }
                true
            }
        mWorkHandler = Handler(looper, workHandlerCallback)
        // The timer gets the worker thread's looper and is started once, during the first init.
        if (mTimerHandler == null) {
            mTimerHandler =
                TimerHandler(workThread.looper)
            mTimerHandler!!.start()
        }
    }

    /**
     * Needs init to have run so mWorkHandler exists. Filtered actions are dropped before any
     * object is built.
     */
    fun report(
        appId: String? = "",
        channelId: Int? = 1,
        comboVersion: String? = "",
        action: String?,
        openId: String?,
        channelVersion: String?,
        deviceId: String?,
        eventInfoExtra: Map<String, String>? = null
    ) {
        if (!needReport(action)) {
            AnalysisLog.d(
                "the open type is $openType and the action is $action,it need not report!"
            )
            return
        }
        val wrapper = ReportEntity().apply {
            this.appId = appId
            this.channelId = channelId
            this.comboVersion = comboVersion
            this.action = action
            this.openId = openId
            this.channelVersion = channelVersion
            this.deviceId = deviceId
            this.eventInfoExtra = eventInfoExtra
        }
        AnalysisLog.d(wrapper.toString())
        Message.obtain(mWorkHandler, SAVE, wrapper).sendToTarget()
    }

    /**
     * Same as report, except the extra map may hold values of any type instead of only strings.
     */
    fun reportV2(
        appId: String? = "",
        channelId: Int? = 1,
        comboVersion: String? = "",
        action: String?,
        openId: String?,
        channelVersion: String?,
        deviceId: String?,
        eventInfoExtra: Map<String, Any>? = null
    ) {
        if (!needReport(action)) {
            AnalysisLog.d(
                "the open type is $openType and the action is $action,it need not report!"
            )
            return
        }
        val wrapper = ReportEntity().apply {
            this.appId = appId
            this.channelId = channelId
            this.comboVersion = comboVersion
            this.action = action
            this.openId = openId
            this.channelVersion = channelVersion
            this.deviceId = deviceId
            this.eventInfoExtra = eventInfoExtra
        }
        AnalysisLog.d(wrapper.toString())
        Message.obtain(mWorkHandler, SAVE, wrapper).sendToTarget()
    }

    fun setUrl(url: String) {
        H.setBase(url)
    }

    /**
     * Example: with openType = TYPE_WARNING, the action "warning" returns true and "click" returns
     * false.
     */
    private fun needReport(action: String?): Boolean {
        return if (openType == TYPE_INFO) {
            true
        } else {
            if (openType == TYPE_WARNING) {
                action == WARNING || action == ERROR
            } else {
                if (openType == TYPE_ERROR) {
                    action == ERROR
                } else {
                    true
                }
            }
        }
    }
}
