/*
 * Holds a third-party login response: the account plus flags for whether reactivation or a device
 * grant is required.
 */
package com.dalvivex.sdk.platform.entity

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ThirdPartyLoginEntity {
    @Expose
    @SerializedName("account")
    lateinit var account: LoginEntity

    @Expose
    @SerializedName("reactivate_required")
    var reactivateRequired = false
    @Expose
    @SerializedName("device_grant_required")
    var deviceGrantRequired = false

    override fun toString(): String {
        return "ThirdPartyLoginEntity(account=$account, reactivateRequired=$reactivateRequired, deviceGrantRequired=$deviceGrantRequired)"
    }
}
