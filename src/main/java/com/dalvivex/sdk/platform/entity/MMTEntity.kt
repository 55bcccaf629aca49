/*
 * Holds a key and a captcha result, either the three geetest fields or aliData.
 */
package com.dalvivex.sdk.platform.entity

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.landaRen.support.utils.StringUtils

internal class MMTEntity {

    var key: String = ""

    @Expose
    @SerializedName("geetest_challenge")
    var geetestChallenge: String = ""

    @Expose
    @SerializedName("geetest_validate")
    var geetestValidate: String = ""

    @Expose
    @SerializedName("geetest_seccode")
    var geetestSeccode: String = ""

    @Expose
    @SerializedName("ali_data")
    var aliData: String = ""

    /**
     * Counts as empty when key is blank. It also counts as empty when both StringUtils checks, on
     * the geetest fields and on aliData, report empty.
     */
    fun isEmpty(): Boolean {
        return StringUtils.isEmpty(key) ||
                (StringUtils.isEmpty(geetestChallenge, geetestValidate, geetestSeccode) && StringUtils.isEmpty(aliData))
    }
}
