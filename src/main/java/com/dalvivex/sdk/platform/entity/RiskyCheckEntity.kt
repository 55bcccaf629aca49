/*
 * Holds a risk check result: a request id, an action and optional geetest data. isGee is true only
 * when geetest data with a non-empty gt is present, and toGeeJson builds a JSON object from that
 * data.
 */
package com.dalvivex.sdk.platform.entity

import android.text.TextUtils
import org.json.JSONObject

class RiskyCheckEntity {
    var id = ""
    var geetest: GeetestEntity? = null
    var action = ""

    val isGee: Boolean get() {
        return geetest?.run { TextUtils.isEmpty(gt).not() } ?: false;
    }

    fun toGeeJson(): JSONObject {
        return JSONObject().apply {
            geetest?.let {
                put("success", it.success)
                put("challenge", it.challenge)
                put("gt", it.gt)
                // Always written as true, whatever the new_captcha field holds.
                put("new_captcha", true)
            }
            // Put even when geetest is null, so the object then holds only request_id.
            put("request_id", id)
        }
    }

    class GeetestEntity {
        var success = 0
        var challenge = ""
        var gt = ""
        var new_captcha = 0;
    }
}
