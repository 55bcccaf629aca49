/*
 * Gson model of an auth key response. isValid passes only when authKey is non-empty; the version
 * and sign type can be set only by deserialization.
 */
package com.torvinor.module.notice.entity

import android.text.TextUtils
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class GetAuthKeyEntity {
    @SerializedName("authkey")
    @Expose
    val authKey = ""

    @SerializedName("authkey_ver")
    @Expose
    var authKeyVer = 0
        private set

    @SerializedName("sign_type")
    @Expose
    var signType = 0
        private set
    var cacheAuthKeyTime: Long = 0

    fun isValid(): Boolean {
        return !TextUtils.isEmpty(authKey)
    }
}
