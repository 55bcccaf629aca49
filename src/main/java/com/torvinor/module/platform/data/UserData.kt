/*
 * Holds the logged-in account's ids, token, heartbeat flag and a raw JSON string of account
 * attributes. getDataByKey reads one field from that string, and toDataJSON merges the account
 * fields with app and device info into one map.
 */
package com.torvinor.module.platform.data

import android.text.TextUtils
import com.torvinor.framework.module.info.InfoModuleHandler
import com.torvinor.module.platform.PlatformModule
import com.torvinor.module.platform.constants.PlatformConst
import java.util.HashMap
import org.json.JSONException
import org.json.JSONObject

/**
 * ComboID [Long] 平台唯一ID
 * OpenID [String] 平台业务ID，账号主ID，属于该账号的唯一ID
 * Token [String] 平台账号校验字符串，用于校验用户是否是已登录状态
 */
class UserData {
    /**
     * ComboID 平台唯一Id
     */
    var comboId: Long = 0
    var accountType: Int = 0 //账户类型

    /**
     * data-openId 业务ID，账号主ID，属于该账号的唯一ID
     */
    var openId: String = ""

    /**
     * data-token 平台token,账号校验字符串，用于校验用户是否是已登录状态
     */
    var token: String = ""

    /**
     * 游客心跳状态
     */
    var heartBeat: Boolean? = false

    /**
     * 平台账号属性字段
     */
    var data: String = ""

    /**
     * 获取 data 中的字段
     */
    fun getDataByKey(key: String?): Any? {
        // This requires data to hold valid JSON. It is parsed anew on each call, and an empty or
        // malformed string throws JSONException to the caller.
        val jsonObject = JSONObject(data)
        // An absent key gives null, but a key stored as JSON null returns JSONObject.NULL instead.
        return if (jsonObject.has(key)) {
            jsonObject[key]
        } else null
    }

    /**
     * Builds the map in two passes: fixed fields first, then every top-level key from data. A data
     * key with the same name as a fixed field, such as open_id, therefore replaces it.
     */
    fun toDataJSON(): Map<String, Any?> {
        val data = HashMap<String, Any?>()
        data["app_id"] = InfoModuleHandler.instance.appId
        data["channel_id"] = InfoModuleHandler.instance.channelId
        data["combo_id"] = comboId
        data["open_id"] = openId
        data["combo_token"] = token
        data["device_id"] = InfoModuleHandler.instance.deviceId
        data["heartbeat"] = heartBeat
        data["account_type"] = accountType
        // The value comes from calling GET_ASTERISK_NAME with an empty string as the second
        // argument.
        data["asterisk_name"] = PlatformModule.invokeReturn(PlatformConst.FuncName.GET_ASTERISK_NAME, "")

        // Empty data skips parsing, and malformed data is dropped by the catch, leaving only the
        // fixed fields.
        if (!TextUtils.isEmpty(this.data)) {
            try {
                val dataObj = JSONObject(this.data)
                val itKeys: Iterator<String> = dataObj.keys()
                var key: String?
                while (itKeys.hasNext()) {
                    key = itKeys.next()
                    // Values are copied as org.json types, so nested objects stay JSONObject or
                    // JSONArray.
                    data[key] = dataObj.get(key)
                }
            } catch (ignore: JSONException) {
            }
        }
        return data
    }


}
