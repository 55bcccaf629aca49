/*
 * Converts each incoming Firebase Cloud Messaging message into a remote-push event. The
 * notification payload supplies the title and body. The data payload is serialized to JSON and
 * reduced to one nested ext field. The three values are then sent through the PushImpl singleton's
 * callback under push_notify_receive_remote_push.
 */
package com.torvinor.module.push.impl

import com.torvinor.framework.utils.ComboLog
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import org.json.JSONException
import org.json.JSONObject

class MiHoYoFirebaseMessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage?) {
        super.onMessageReceived(remoteMessage)
        ComboLog.d("From: " + remoteMessage!!.from!!)
        var title = ""
        var body = ""
        var ext = ""

        // Check if message contains a data payload.
        if (remoteMessage.data.isNotEmpty()) {
            ComboLog.d("Message data payload: " + remoteMessage.data)
            // The whole data map becomes a JSON string here so that the try block below can read a
            // single field back out of it.
            ext = JSONObject(remoteMessage.data as Map<*, *>).toString()
        }

        // Check if message contains a notification payload.
        if (remoteMessage.notification != null) {
            ComboLog.d("Message Notification Body: " + remoteMessage.notification!!.body)
            title = remoteMessage.notification!!.title ?: ""
            body = remoteMessage.notification!!.body ?: ""
        }
        // With no data payload, ext is still empty, so JSONObject throws and the catch leaves ext
        // empty. If the payload lacks the field, optString yields an empty string.
        try {
            ext = JSONObject(ext).optString("mihoyo_ext")
        } catch (e: JSONException) {
            ComboLog.d("ext error ,$ext", e)
        }
        var paramsMap = hashMapOf<Any, Any>()
        paramsMap["title"] = title
        paramsMap["content"] = body
        paramsMap["ext"] = ext
        PushImpl.instance.callback("push_notify_receive_remote_push", PushImpl.instance.getResultJson(data = paramsMap))
    }

    override fun onDeletedMessages() {
        super.onDeletedMessages()
    }
}
