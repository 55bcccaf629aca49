/*
 * Gson-mapped server reply to order creation, carrying the server order number, the price, the
 * encoded order and the product fields. Fields without SerializedName are matched by their Kotlin
 * names.
 */
package com.dalvivex.sdk.platform.entity

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CreateOrderEntity {

    @Expose
    @SerializedName("order_no")
    val orderNo: String = ""

    /**
     * 商品单位，如"RMB"、"USD"
     */
    val currency: String = ""

    val amount: String = ""

    @Expose
    @SerializedName("foreign_serial")
    val foreignSerial: String = ""

    @Expose
    @SerializedName("encode_order")
    val encodeOrder: String = ""

    @SerializedName("product_id")
    var productId: String? = ""

    @SerializedName("product_type")
    var productType = ""

    /**
     * Prints every field for logging, with productId left unquoted so a null shows as null.
     */
    override fun toString(): String {
        return "CreateOrderEntity(orderNo='$orderNo', currency='$currency', amount='$amount', foreignSerial='$foreignSerial', encodeOrder='$encodeOrder', productId=$productId, productType='$productType')"
    }
}
