/*
 * Sends a periodic anti-indulgence ping on a dedicated background looper, reporting a running
 * total of played seconds along with app, device, user and role identifiers. Each WHAT message
 * adds the current interval to playedSeconds, posts synchronously to the ping2 endpoint, takes the
 * next interval from the reply and, if the reply marks the player banned, passes the server
 * message to CallbackManager as a notify_anti_addiction result. init must run before start. start
 * resets the total and reports at once, stop cancels pending messages, and restart waits one full
 * interval without resetting the total.
 */
package com.torvinor.module.platform.module.ai

import android.os.Handler
import android.os.HandlerThread
import com.torvinor.framework.module.info.InfoModuleHandler
import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.platform.CallbackManager
import com.torvinor.module.platform.data.SDKData
import com.torvinor.support.base.BaseInfo
import com.torvinor.support.base.H
import com.landaRen.support.http.OkhttpHelper
import com.landaRen.support.utils.StringUtils
import org.json.JSONException
import org.json.JSONObject

class AntiIndulgenceManagerV2 private constructor() {
    private var workHandler: Handler? = null
    @Volatile
    private var playedSeconds: Long = 0L
    @Volatile
    private var isStop = true
    /**
     * Interval in seconds, not milliseconds; it is multiplied by 1000 wherever a message is
     * scheduled.
     */
    private var time: Long = 5 * 60L

    companion object {
        const val WHAT = 0x1234
        const val WORK_THREAD_NAME = "anti_indulgence_v2"

        @get:JvmName("instance")
        val instance: AntiIndulgenceManagerV2 = AntiInduHolder.holder

        fun getInstance() = instance
    }

    object AntiInduHolder {
        val holder = AntiIndulgenceManagerV2()
    }

    fun init() {
        val workThread = HandlerThread(WORK_THREAD_NAME)
        workThread.start()
        workHandler = Handler(workThread.looper) {
            ComboLog.d("start report")
            //累计上报时长（秒）
            playedSeconds += (time)
            val roleMap = hashMapOf(
                "region" to SDKData.getInstance().gameData.serverId,
                "uid" to SDKData.getInstance().gameData.roleId,
            )
            val map = hashMapOf<String, Any?>(
                "app_id" to InfoModuleHandler.getInstance().appId,
                "channel_id" to InfoModuleHandler.getInstance().channelId,
                "client_type" to BaseInfo.getInstance().clientType,
                "combo_token" to SDKData.getInstance().userData?.token,
                "open_id" to SDKData.getInstance().userData?.openId,
                "device_id" to InfoModuleHandler.getInstance().deviceId,
                "role" to roleMap,
                "time" to playedSeconds
            )
            val ret = OkhttpHelper.postSync(
                H.getBase() + "combo/guard/api/ping2",
                map,
                H.getHeader()
            )
            ComboLog.d("AntiIndulgence result：$ret")
            try {
                val obj = JSONObject(ret)
                if (obj.optInt("retcode", -1) == 0) {
                    val dataObj = obj.optJSONObject("data")
                    if (dataObj != null) {
                        val interval = dataObj.optInt("interval")
                        // An interval of 60 or less, or a missing one, becomes 60 seconds, so each
                        // reply sets a delay of at least one minute.
                        time = if (interval > 60) interval.toLong() else 1 * 60L
                        // A ban does not stop the loop, and pings continue at the new interval;
                        // nothing is forwarded when msg is absent.
                        if (dataObj.optBoolean("banned", false)) {
                            ComboLog.d("server request banned")
                            dataObj.optJSONObject("msg")?.let {
                                CallbackManager.getInstance().callOtherResult(
                                    "notify_anti_addiction",
                                    0,
                                    "",
                                    it
                                )
                            }
                        }
                        ComboLog.d("start report finish :$time")
                    }
                }
            } catch (e: JSONException) {
                ComboLog.d("ping api error", e)
            }
            // Checked after the blocking request, so a stop during the call prevents rescheduling.
            if (isStop) return@Handler true
            if (workHandler != null) {
                workHandler!!.removeMessages(WHAT)
                workHandler!!.sendEmptyMessageDelayed(
                    WHAT,
                    time * 1000L
                )
            }
            true
        }
    }

    fun restart() {
        if (SDKData.getInstance().userData == null || SDKData.getInstance().userData
                ?.heartBeat != true
        ) {
            ComboLog.d("the ping is close")
            return
        }
        if (StringUtils.isEmpty(
                SDKData.getInstance().gameData
                    .serverId,
                SDKData.getInstance().gameData.roleId
            )
        ) {
            ComboLog.d("server id or role id is empty")
            return
        }
        if (workHandler != null) {
            workHandler!!.removeMessages(WHAT)
        }
        if (workHandler != null) {
            // Unlike start, this waits a full interval and leaves playedSeconds as it is.
            workHandler!!.sendEmptyMessageDelayed(
                WHAT,
                time * 1000
            )
        }
        isStop = false
    }

    fun start() {
        if (SDKData.getInstance().userData != null && SDKData.getInstance().userData
                ?.heartBeat == true
        ) {
            //SDK组件初始化，必要数据缺失
            if (StringUtils.isEmpty(
                    SDKData.getInstance().gameData.serverId,
                    SDKData.getInstance().gameData.roleId
                )
            ) {
                ComboLog.d("server id or role id is empty")
                return
            }
            //重置上报计时
            playedSeconds = 0
            time = 5 * 60L
            if (workHandler != null) {
                workHandler!!.removeMessages(WHAT)
            }
            if (workHandler != null) {
                // The first report goes out immediately rather than after an interval.
                workHandler!!.sendEmptyMessage(WHAT)
            }
            isStop = false
        } else {
            ComboLog.d("the ping is close")
        }
    }

    fun stop() {
        if (SDKData.getInstance().userData == null || SDKData.getInstance().userData
                ?.heartBeat != true
        ) {
            ComboLog.d("the ping is close")
            return
        }
        // A message already running still completes its request but sees isStop and does not
        // reschedule.
        isStop = true
        if (workHandler != null) {
            workHandler!!.removeMessages(WHAT)
        }
    }

}
