/*
 * Builds and merges GoogleOrder records for one in-app purchase, drawn from the SDK's created
 * order and from billing-library data. The input overloads seed an order, and acquire fills its
 * blanks from another order for the same purchase, as equalGoogleOrder matches them. The isEnough
 * checks gate acknowledging, verifying and reissuing on which fields are set, and the last helpers
 * derive a payload, an amount or a symbol.
 */
package com.dalvivex.sdk.platform.common.utils

import android.text.TextUtils
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryRecord
import com.android.billingclient.api.SkuDetails
import com.landaRen.support.utils.StringUtils
import com.dalvivex.sdk.platform.config.SdkConfig
import com.dalvivex.sdk.platform.entity.CreateOrderEntity
import com.dalvivex.sdk.platform.entity.GoogleOrder

class GoogleOrderUtils {

    companion object {

        fun input(orderEntity: CreateOrderEntity): GoogleOrder {
            val order = GoogleOrder()
            order.orderNo = orderEntity.orderNo
            order.productType = orderEntity.productType
            order.productId = orderEntity.productId ?: ""
            return order
        }

        /**
         * History records carry no Google order id, so googleOrderNo keeps GoogleOrder's default;
         * productType is fixed to "1", as in the Purchase overload.
         */
        fun input(record: PurchaseHistoryRecord): GoogleOrder {
            val order = GoogleOrder()
            order.productId = record.sku
            order.originJson = record.originalJson
            order.purchaseToken = record.purchaseToken
            order.signature = record.signature
            order.productType = "1"
            return order
        }

        fun input(purchase: Purchase): GoogleOrder {
            val order = GoogleOrder()
            order.productId = purchase.getSku()
            order.googleOrderNo = purchase.getOrderId()
            order.purchaseToken = purchase.getPurchaseToken()
            order.originJson = purchase.getOriginalJson()
            order.signature = purchase.getSignature()
            order.productType = "1"
            return order
        }

        fun equalGoogleOrder(orderA: GoogleOrder, orderB: GoogleOrder): Boolean {
            // Orders match when either the Google order number or the purchase token agrees;
            // TextUtils.equals also treats two nulls as equal.
            return TextUtils.equals(orderA.googleOrderNo, orderB.googleOrderNo)
                    || TextUtils.equals(orderA.purchaseToken, orderB.purchaseToken)
        }

        /**
         * Fills only the empty fields of order, except originJson and signature, which are
         * replaced as a pair whenever acquiredOrder has both, so the copied JSON and its signature
         * come from the same source.
         */
        fun acquireGoogleApart(order: GoogleOrder, acquiredOrder: GoogleOrder) {
            checkValid(order.productId, acquiredOrder.productId)?.also {
                order.productId = it
            }
            order.purchaseToken = checkValid(order.purchaseToken, acquiredOrder.purchaseToken)
            if (!TextUtils.isEmpty(acquiredOrder.originJson) && !TextUtils.isEmpty(acquiredOrder.signature)) {
                order.originJson = acquiredOrder.originJson
                order.signature = acquiredOrder.signature
            }
            order.googleOrderNo = checkValid(order.googleOrderNo, acquiredOrder.googleOrderNo)
            order.orderNo = checkValid(order.orderNo, acquiredOrder.orderNo)
        }

        /**
         * Fills orderNo and productType only where order has none.
         */
        private fun acquireMDKApart(order: GoogleOrder, acquiredOrder: GoogleOrder) {
            if (TextUtils.isEmpty(order.orderNo)) {
                order.orderNo = acquiredOrder.orderNo
            }
            order.productType = checkValid(order.productType, acquiredOrder.productType)
        }

        /**
         * Keeps the existing value unless it is null or empty: old "" with new "abc" gives "abc",
         * while old "x" gives "x" whatever the new value is.
         */
        private fun checkValid(oldValue: String, newValue: String): String {
            if (TextUtils.isEmpty(oldValue)) {
                return newValue
            }
            return oldValue
        }


        /**
         * An id of 0 counts as unset, so order takes acquiredOrder's id only when that id is
         * non-zero.
         */
        private fun acquireIdColumnValue(order: GoogleOrder, acquiredOrder: GoogleOrder) {
            if (acquiredOrder.id != 0) {
                order.id = acquiredOrder.id
            }
        }

        /**
         * Merges acquiredOrder into order in place; only order's blanks, the JSON and signature
         * pair, and its id can change.
         */
        fun acquire(order: GoogleOrder, acquiredOrder: GoogleOrder) {
            acquireGoogleApart(order, acquiredOrder)
            acquireMDKApart(order, acquiredOrder)
            acquireIdColumnValue(order, acquiredOrder)
        }

        fun isEnoughToAck(order: GoogleOrder): Boolean {
            return !StringUtils.isEmpty(order.purchaseToken, order.productType)
        }

        fun isEnoughToVerify(order: GoogleOrder): Boolean {
            return !StringUtils.isEmpty(order.orderNo, order.originJson, order.signature)
        }

        fun isEnoughToReissue(order: GoogleOrder): Boolean {
            return !StringUtils.isEmpty(
                SdkConfig.getInstance().gameConfig.region,
                SdkConfig.getInstance().gameConfig.roleId
            ) && SdkConfig.getInstance().currentAccount != null
                    && !StringUtils.isEmpty(
                order.productType,
                order.productId
            )
        }

        /**
         * Accepts only the strings "0", "1" and "2".
         */
        fun checkProductTypeValid(productId: String): Boolean {
            return listOf("0", "1", "2")
                .contains(productId)
        }

        fun generatePayload(order: GoogleOrder): String {
            // The order number is inserted as is, so orderNo "A1" gives {"order_no":"A1"}.
            return "{\"order_no\":\"${order.orderNo}\"}"
        }

        // Converts micros to hundredths of the currency unit
        fun getRealAmount(skuDetails: SkuDetails): Long {
            // Integer division truncates: 1990000 micros becomes 199, and 1995000 micros also
            // becomes 199.
            return skuDetails.priceAmountMicros / 10000
        }

        // Strips digits, word characters and separators, leaving the currency symbol
        fun getCurrencySymbol(skuDetails: SkuDetails): String {
            // Because \w also matches letters, a price such as "US$1.99" is reduced to just "$".
            return skuDetails.price.replace("\\d".toRegex(), "")
                .replace("\\w".toRegex(), "")
                .replace(",", "")
                .replace(".", "")
        }
    }
}
