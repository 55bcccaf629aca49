/*
 * Holds the transaction ids from a pay verify response. The list starts empty.
 */
package com.dalvivex.sdk.platform.entity

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PayVerifyEntity {
    @Expose
    @SerializedName("txids")
    val txids = emptyList<String>()

    override fun toString(): String {
        return "PayVerifyEntity(txids=$txids)"
    }
}
