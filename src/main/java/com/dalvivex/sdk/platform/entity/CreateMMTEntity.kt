/*
 * Holds the verification-challenge payload returned by the server and turns it into JSON for a
 * challenge widget. Callers check isGee() first and then call toGeeJson() to get the widget's
 * config.
 */
package com.dalvivex.sdk.platform.entity

import android.text.TextUtils
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import org.json.JSONObject

class CreateMMTEntity {

    @Expose
    @SerializedName("mmt_data")
    var mmtData: MMTData? = null

    /**
     * Returns false both when mmtData is null and when gt is null or empty, so one check covers a
     * missing payload.
     */
    fun isGee(): Boolean {
        return !TextUtils.isEmpty(mmtData?.gt)
    }

    /**
     * The safe-call values are null when mmtData is null, and org.json's put with a null value
     * removes the key. In that case the object holds only new_captcha=true.
     */
    fun toGeeJson(): JSONObject {
        val jo = JSONObject()
        jo.put("success", mmtData?.success)
        jo.put("challenge", mmtData?.challenge)
        jo.put("mmt_key", mmtData?.mmtKey)
        jo.put("gt", mmtData?.gt)
        jo.put("new_captcha", true)
        return jo
    }

    class MMTData {
        var success = 0
            private set
        val gt: String = ""
        val challenge: String = ""

        @Expose
        @SerializedName("new_captcha")
        val newCaptcha: String = ""

        @Expose
        @SerializedName("mmt_key")
        val mmtKey: String = ""

        @Expose
        @SerializedName("ali_appkey")
        val aliAppkey: String = ""

        @Expose
        @SerializedName("ali_scene")
        val aliScene: String = ""

    }
}
