/*
 * Runs a repeating anti-indulgence heartbeat on its own background looper. Each queued WHAT
 * message gathers app, device, user and role identifiers, merges in extra fields from
 * PlatformModule.mTemp's getAiData callback, and posts them synchronously to the guard ping
 * endpoint. The server reply can end the loop or, when no local aiTime is set, choose the next
 * interval. init must run first so that workHandler exists; start reports at once, stop cancels
 * and records how long it has been since the last send, and restart resumes with only the rest of
 * that interval.
 */
package com.torvinor.module.platform.module.ai

import android.os.Handler
import android.os.HandlerThread
import com.torvinor.framework.module.info.InfoModuleHandler
import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.platform.PlatformModule
import com.torvinor.module.platform.PlatformSimpleCallback
import com.torvinor.module.platform.data.SDKData
import com.torvinor.support.base.BaseInfo
import com.torvinor.support.base.H
import com.landaRen.support.http.OkhttpHelper
import com.landaRen.support.utils.StringUtils
import org.json.JSONException
import org.json.JSONObject

class AntiIndulgenceManager private constructor() {
    /**
     * Null until init, and every scheduling call checks it, so start, stop and restart queue
     * nothing before init.
     */
    private var workHandler: Handler? = null
    /**
     * Wall-clock milliseconds of the latest reply or start; stop subtracts it from now to fill
     * cacheSendTime.
     */
    @Volatile
    private var lastSendTime: Long = 0L
    /**
     * Milliseconds since the last send at the moment stop was called; restart takes it off the
     * interval, and start resets it to 0.
     */
    @Volatile
    private var cacheSendTime: Long = 0L
    @Volatile
    private var isStop = true
    /**
     * Delay in milliseconds between reports, 5 minutes by default; a positive aiTime in start or
     * the server interval in report replaces it.
     */
    private var time: Long = 5 * 60 * 1000L

    companion object {
        const val WHAT = 291
        const val WORK_THREAD_NAME = "anti_indulgence"

        @get:JvmName("instance")
        val instance: AntiIndulgenceManager = AntiInduHolder.holder

        fun getInstance() = instance
    }

    object AntiInduHolder {
        val holder = AntiIndulgenceManager()
    }

    fun init() {
        val workThread = HandlerThread(WORK_THREAD_NAME)
        workThread.start()
        // Runs on the worker thread for each WHAT message; returning true marks the message as
        // handled.
        workHandler = Handler(workThread.looper) {
            ComboLog.d("start report")
            val map = hashMapOf<String, Any?>(
                "app_id" to InfoModuleHandler.getInstance().appId,
                "channel_id" to InfoModuleHandler.getInstance().channelId,
                "client_type" to BaseInfo.getInstance().clientType,
                "combo_token" to SDKData.getInstance().userData?.token,
                "open_id" to SDKData.getInstance().userData?.openId,
                "device_id" to InfoModuleHandler.getInstance().deviceId,
                "role" to hashMapOf(
                    "region" to SDKData.getInstance().gameData.serverId,
                    "uid" to SDKData.getInstance().gameData.roleId
                )
            )
            // If mTemp is null, getAiData is not called and no next message is queued, so
            // reporting waits for start or restart.
            PlatformModule.mTemp?.getAiData(object :
                PlatformSimpleCallback<Map<String, Any?>?, Any?> {
                override fun onFailed(reason: Any?) {
                    ComboLog.d("onFailed thread:" + Thread.currentThread())
                    // A failed data fetch still keeps the cycle going at the current interval,
                    // unless stop was called in the meantime.
                    if (isStop) return
                    if (workHandler != null) {
                        workHandler!!.removeMessages(WHAT)
                        workHandler!!.sendEmptyMessageDelayed(WHAT, time)
                    }
                }

                override fun onSuccess(result: Map<String, Any?>?) {
                    ComboLog.d("onSuccess thread:" + Thread.currentThread())
                    if (result != null) {
                        // Keys in the result overwrite base fields with the same name in map.
                        for ((key, value) in result) {
                            map[key] = value
                        }
                    }
                    report()
                }

                private fun report() {
                    // postSync blocks until the reply arrives, so the timestamp below marks when
                    // the response came back, not when the request left.
                    val ret = OkhttpHelper.postSync(
                        H.getBase() + "combo/guard/api/ping",
                        map,
                        H.getHeader()
                    )
                    //保存记录操作
                    lastSendTime = System.currentTimeMillis()
                    ComboLog.d("防沉迷上报结果：$ret")
                    try {
                        val obj = JSONObject(ret)
                        if (obj.optInt("retcode", -1) == 0) {
                            val dataObj = obj.optJSONObject("data")
                            if (dataObj != null) {
                                // A true stop flag returns before the reschedule below and ends
                                // the loop, even though isStop stays false.
                                if (dataObj.optBoolean("stop")) {
                                    ComboLog.d("服务端要求停止上报")
                                    return
                                }
                                val mTemp = PlatformModule.mTemp ?: return
                                //如果没拉到数据，默认服务端控制间隔
                                if (mTemp.getAiTime() <= 0) {
                                    // The server interval is in seconds: 120 becomes 120000 ms,
                                    // while 60 or less, including a missing value read as 0, falls
                                    // back to 300000 ms.
                                    val interval = dataObj.optInt("interval")
                                    time =
                                        if (interval > 60) interval * 1000L else 5 * 60 * 1000L
                                }
                                ComboLog.d("start report finish :$time")
                            }
                        }
                    } catch (e: JSONException) {
                        ComboLog.d("上报接口请求失败，解析出错", e)
                    }
                    if (isStop) return
                    if (workHandler != null) {
                        // Clearing first keeps at most one WHAT message pending.
                        workHandler!!.removeMessages(WHAT)
                        workHandler!!.sendEmptyMessageDelayed(
                            WHAT,
                            time
                        )
                    }
                }
            })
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
        //恢复上报操作
        //取消之前的上报
        if (workHandler != null) {
            workHandler!!.removeMessages(WHAT)
        }
        //距下次上报的剩余时间
        var sendTime = if (cacheSendTime < time) time - cacheSendTime else time
        if (workHandler != null) {
            workHandler!!.sendEmptyMessageDelayed(
                WHAT,
                sendTime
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
            //aiTime 大于 0 时作为上报间隔
            if (PlatformModule.mTemp!!.getAiTime() > 0) {
                time = PlatformModule.mTemp!!.getAiTime().toLong()
            }
            //保存记录操作
            lastSendTime = System.currentTimeMillis()
            cacheSendTime = 0
            if (workHandler != null) {
                workHandler!!.removeMessages(WHAT)
            }
            if (workHandler != null) {
                // The first report goes out at once rather than after an interval.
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
        //停止上报操作
        isStop = true
        //计算距上次上报已过去的时间
        cacheSendTime = System.currentTimeMillis() - lastSendTime
        if (workHandler != null) {
            workHandler!!.removeMessages(WHAT)
        }
    }

}
