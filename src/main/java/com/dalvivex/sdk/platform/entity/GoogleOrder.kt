/*
 * Purchase record stored in a local database table, with most columns marked for per-field AES
 * encryption. Before writing, encrypt() is called, and after reading, decrypt() is called. Both
 * change this object's fields in place and return the same instance, so callers that need to keep
 * a plaintext copy should clone() first. ProductType holds the string codes that the productType
 * field takes, and productType itself is not marked for encryption. The id field is the table key.
 */
package com.dalvivex.sdk.platform.entity

import com.torvinor.support.base.annotations.AESFiled
import com.torvinor.support.base.utils.ClassFieldAESUtils
import com.landaRen.support.db.annotation.Column
import com.landaRen.support.db.annotation.Id
import com.landaRen.support.db.annotation.Table
import com.dalvivex.sdk.platform.common.db.rule.SecurityRule
import com.dalvivex.sdk.platform.config.SdkConfig
import java.io.Serializable

@Table(name = "mihoyoSdkOrder")
class GoogleOrder() : Serializable, SecurityRule<GoogleOrder> {

    /**
     * 服务器给到的商品订单号
     */
    @AESFiled
    @Column(column = "order_no")
    var orderNo: String = ""

    /**
     * 商品类型，取值见 [ProductType]
     */
    @Column(column = "product_type")
    var productType: String = ""

    @AESFiled
    @Column(column = "product_id")
    var productId: String = ""

    /**
     *
     * 在 google 上生成的订单号
     */
    @AESFiled
    @Column(column = "google_order_no")
    var googleOrderNo: String = ""

    @AESFiled
    @Column(column = "purchase_token")
    var purchaseToken: String = ""

    @AESFiled
    @Column(column = "origin_json")
    var originJson: String = ""

    @AESFiled
    var signature: String = ""

    /**
     * 自增id
     */
    @Id
    var id = 0

    override fun toString(): String {
        return "GoogleOrder(orderNo=$orderNo, productType=$productType, productId=$productId, googleOrderNo=$googleOrderNo, purchaseToken=$purchaseToken, originJson=$originJson, signature=$signature, id=$id)"
    }

    /**
     * Uses SdkConfig's activity as context, so SdkConfig must already hold an activity before this
     * is called.
     */
    override fun decrypt(): GoogleOrder {
        ClassFieldAESUtils.decrypt(SdkConfig.getInstance().activity, this)
        return this
    }

    override fun encrypt(): GoogleOrder {
        ClassFieldAESUtils.encrypt(SdkConfig.getInstance().activity, this)
        return this
    }

    object ProductType {
        const val In_APP_Non_Consumable = "0"
        const val In_APP_Consumable = "1"
        const val SUBS = "2"
    }

    /**
     * 克隆内容
     */
    fun clone(): GoogleOrder {
        // Copies every field, including id, so saving the copy may target the same row as the
        // original.
        val googleOrder = GoogleOrder()
        googleOrder.orderNo = orderNo
        googleOrder.productType = productType
        googleOrder.productId = productId
        googleOrder.googleOrderNo = googleOrderNo
        googleOrder.purchaseToken = purchaseToken
        googleOrder.originJson = originJson
        googleOrder.signature = signature
        googleOrder.id = id
        return googleOrder
    }
}
