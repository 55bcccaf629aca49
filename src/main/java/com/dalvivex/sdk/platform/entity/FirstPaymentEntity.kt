/*
 * Gson-mapped result of a first payment, pairing a transaction id with the server order number.
 */
package com.dalvivex.sdk.platform.entity

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class FirstPaymentEntity {

    @Expose
    @SerializedName("txid")
    val txid: String = ""

    @Expose
    @SerializedName("order_no")
    val orderNo: String = ""


    override fun toString(): String {
        return "FirstPaymentEntity(txid='$txid', orderNo='$orderNo')"
    }

}
