/*
 * Implements the push module's operations on top of Firebase instance IDs and a local notification
 * manager, and reports outcomes as named events carrying a JSON result through FrameworkHandler.
 * init must run first: it checks the launch intent for push extras and registers the listener for
 * local-notification events, and onNewIntent repeats the intent check. Alias calls fetch the
 * Firebase token with getId, pass it to the inherited reportAlias or serverDelAlias, and choose a
 * success or -201 event from the boolean result. Local notification calls parse their string
 * argument with json2Map or parseLongOrOne and hand the values to LocalPushManager.
 */
package com.torvinor.module.push.impl

import android.content.Intent
import android.text.TextUtils
import com.torvinor.framework.base.FrameworkHandler
import com.torvinor.framework.base.SDKConfig
import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.push.PushModule
import com.torvinor.module.push.PushTemp
import com.torvinor.module.push.impl.localpush.LocalPushManager
import com.torvinor.module.push.impl.localpush.internal.LocalCallback
import com.torvinor.module.push.impl.localpush.internal.MessageEntity
import com.google.firebase.iid.FirebaseInstanceId
import com.landaRen.support.utils.GsonUtils
import org.json.JSONException
import org.json.JSONObject

class PushImpl private constructor() : PushTemp() {
    /**
     * instance is read from the holder object, which builds its PushImpl when the holder is first
     * loaded; the private constructor keeps construction inside this class.
     */
    companion object {
        var instance: PushImpl = PushImplHolder.holder
    }

    private object PushImplHolder {
        val holder: PushImpl = PushImpl()
    }

    var token: String? = ""

    override fun init() {
        super.init()
        parseIntent(SDKConfig.instance.activity.intent)

        // Add, delete and clear results are only logged; the two receive methods below turn a
        // delivered local notification into a push_notify_receive_local_push event.
        val callback: LocalCallback = object : LocalCallback {
            override fun onAddSuccess(localId: Long) {
                ComboLog.d("onAddSuccess: $localId")
            }

            override fun onAddFailed(localId: Long, msg: String?) {
                ComboLog.d("onAddFailed: $localId, msg: $msg")
            }

            override fun onDelSuccess(localId: Long) {
                ComboLog.d("onDelSuccess: $localId")
            }

            override fun onDelFailed(localId: Long, msg: String?) {
                ComboLog.d("onDelFailed: $localId, msg:$msg")
            }

            override fun onClearSuccess() {
                ComboLog.d("onClearSuccess")
            }

            override fun onClearFailed(msg: String?) {
                ComboLog.d("onClearFailed: $msg")
            }

            override fun onReceiveForwardTime(result: String?) {
                ComboLog.d("onReceiveForwardTime: $result")
            }

            override fun onReceiveForwardApp(result: String?) {
                ComboLog.d("onReceiveForwardApp: $result")
                // If Gson yields a null entity, title, content and ext all go out as null; the
                // entity's userInfo is reported under the ext key.
                val entity: MessageEntity? = GsonUtils.toBean(result, MessageEntity::class.java)
                val paramsMap = hashMapOf(
                    "title" to entity?.title,
                    "content" to entity?.content,
                    "ext" to entity?.userInfo
                )
                this@PushImpl.callback("push_notify_receive_local_push", getResultJson(data = paramsMap))
            }

            override fun onReceiveBackApp(result: String?) {
                ComboLog.d("onReceiveBackApp: $result")
                val entity: MessageEntity? = GsonUtils.toBean(result, MessageEntity::class.java)
                val paramsMap = hashMapOf(
                    "title" to entity?.title,
                    "content" to entity?.content,
                    "ext" to entity?.userInfo
                )
                this@PushImpl.callback("push_notify_receive_local_push", getResultJson(data = paramsMap))
            }
        }
        LocalPushManager.getInstance().init(SDKConfig.instance.activity, callback)
    }

    /**
     * Only SERVER_AUTO_SEND_ALIAS reports an alias here, with no alias argument and the result
     * dropped by the empty lambda; any other aliasType value does nothing.
     */
    override fun enterGame() {
        if (PushModule.aliasType == PushModule.NOT_AUTO_SEND_ALIAS) {
            ComboLog.i("need not auto set alias on enter game")
            return
        }
        if (PushModule.aliasType == PushModule.SERVER_AUTO_SEND_ALIAS) {
            ComboLog.i("auto set alias by server")
            getId { token ->
                reportAlias(token) {
                }
            }
            return
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        parseIntent(intent)
    }

    /**
     * Looks for the same ext key the Firebase service reads and, if its value is non-empty, emits
     * push_notify_receive_remote_push with empty title and content; an intent without it emits
     * nothing.
     */
    private fun parseIntent(intent: Intent?) {
        if (intent == null) {
            return
        }

        var miHoYoExt = ""
        intent.extras?.keySet()?.forEach {
            if (TextUtils.equals(it, "mihoyo_ext")) {
                // toString is used, so a non-string extra is passed on as its text form, and a
                // null value becomes an empty string.
                miHoYoExt = intent.extras?.get(it)?.toString() ?: ""
            }
        }
        var paramsMap = hashMapOf<Any, Any>()
        paramsMap["title"] = ""
        paramsMap["content"] = ""
        paramsMap["ext"] = miHoYoExt

        if (!TextUtils.isEmpty(miHoYoExt)) {
            instance.callback("push_notify_receive_remote_push", instance.getResultJson(data = paramsMap))
            return
        }
    }

    /**
     * Both branches carry the requested alias; a false result from reportAlias adds code -201 and
     * an error message.
     */
    override fun setAlias(params: String?) {
        super.setAlias(params)
        getId { token ->
            reportAlias(token, params) { result ->
                if (result) {
                    callback("push_set_alias", getResultJson(data = hashMapOf("alias" to params)))
                } else {
                    callback("push_set_alias", getResultJson(-201, "设置alias失败", hashMapOf("alias" to params)))
                }
            }
        }
    }

    /**
     * Same shape as setAlias but with serverDelAlias and the push_delete_alias event, and without
     * calling the superclass method first.
     */
    override fun deleteAlias(params: String?) {
        getId { token ->
            serverDelAlias(token, params) { result ->
                if (result) {
                    callback("push_delete_alias", getResultJson(data = hashMapOf("alias" to params)))
                } else {
                    callback("push_delete_alias", getResultJson(-201, "删除alias失败", hashMapOf("alias" to params)))
                }
            }
        }
    }

    private fun getId(callback: (String?) -> Unit) {
        val instanceId: FirebaseInstanceId = FirebaseInstanceId.getInstance()

        // On failure the callback is called with a null token, so setAlias and deleteAlias still
        // send a result. The token passed on may also be null.
        instanceId.instanceId.addOnCompleteListener { task ->
            if (!task.isSuccessful) {
                ComboLog.w("getInstanceId failed", task.exception)
                callback(null)
                return@addOnCompleteListener
            }

            // Get new Instance ID token
            val token = task.result?.token
            ComboLog.d("token :$token")
            callback(token)
        }
    }

    fun callback(funcName: String?, params: String?) {
        FrameworkHandler.instance.callback(funcName, params)
    }

    /**
     * Adds only when both notification_id and time keys exist. For example,
     * {"notification_id":"7","time":"abc"} schedules id 7 at time 1, since unparsable numbers fall
     * back to 1. A fixed icon resource name is passed along with the other fields.
     */
    override fun addLocalNotification(params: String?) {
        super.addLocalNotification(params)
        val paramsMap = json2Map(params)
        if (paramsMap.keys.contains("notification_id") && paramsMap.keys.contains("time")) {
            val localId = parseLongOrOne("${paramsMap["notification_id"]}")
            val title = "${paramsMap["title"]}"
            val time = parseLongOrOne("${paramsMap["time"]}")
            val content = "${paramsMap["content"]}"
            val ext = "${paramsMap["ext"]}"
            LocalPushManager.getInstance().add(
                localId,
                title,
                content,
                time,
                "",
                ext,
                "jpush_notification_icon",
                ""
            )
        } else {
            ComboLog.w("notification id is null or time is null")
        }
    }

    override fun removeLocalNotification(params: String?) {
        super.removeLocalNotification(params)
        // params is the raw id string, not JSON: "12" deletes id 12, while empty or non-numeric
        // input deletes id 1.
        LocalPushManager.getInstance().delete(parseLongOrOne(params))
    }

    override fun clearLocalNotifications(params: String?) {
        super.clearLocalNotifications(params)
        LocalPushManager.getInstance().clear()
    }

    private fun json2Map(params: String?): Map<String, Any?> {
        val paramsMap = mutableMapOf<String, Any?>()
        try {
            // A null params returns the empty map through the elvis return. Values keep the types
            // JSONObject.get returns, and addLocalNotification turns them back into text, so a
            // time given as the number 5000 parses the same as "5000".
            val jsonObject = JSONObject(params ?: return paramsMap)
            for (key in jsonObject.keys()) {
                paramsMap[key] = jsonObject.get(key)
            }
        } catch (e: JSONException) {
            // invalid JSON yields the entries read so far
        }
        return paramsMap
    }

    /**
     * Returns 1 for null, empty or non-numeric text such as "1.5" or "abc"; "-3" parses to -3
     * because toLongOrNull accepts a sign.
     */
    private fun parseLongOrOne(params: String?): Long {
        if (TextUtils.isEmpty(params)) {
            return 1
        }
        return params?.toLongOrNull() ?: 1
    }
}
