/*
 * Builds the request maps for the two payment calls and sends each one to an ApiServer created
 * against MDKOverSeaDomain.getBaseSdkLogin(). createOrder reads the current account and game
 * config from SdkConfig, signs the order map and nests it with the caller's identity. payVerify
 * sends purchase ids and receipt data as one flat map. Each call returns the Observable produced
 * by HttpUtils.compose.
 */
package com.dalvivex.sdk.platform.module.pay

import com.torvinor.lib.third.rx.Observable
import com.torvinor.support.base.BaseInfo
import com.landaRen.support.http.HttpUtils
import com.landaRen.support.utils.LogUtils
import com.dalvivex.sdk.platform.common.http.ApiContract
import com.dalvivex.sdk.platform.common.http.ApiServer
import com.dalvivex.sdk.platform.common.utils.HttpCompleteUtils
import com.dalvivex.sdk.platform.config.SdkConfig
import com.dalvivex.sdk.platform.constants.MDKOverSeaDomain
import com.dalvivex.sdk.platform.entity.CreateOrderEntity
import com.dalvivex.sdk.platform.entity.PayVerifyEntity

class PayModel : ApiContract.Pay {
    override fun createOrder(
        country: String?,
        gameOrderId: String?,
        payPlat: String?,
        payType: String?,
        currency: String?,
        amount: Int,
        productId: String?,
        productName: String?,
        notifyUrl: String?,
        expend: String?
    ): Observable<CreateOrderEntity> {
        // SdkConfig is read when the call is made, so account, game key, region, role id, device
        // id and language are whatever is current at that moment.
        val withParams = SdkConfig.getInstance()
        val account = withParams.currentAccount
        // Identity block sent beside the order, holding the current account's uid and token; the
        // uid also appears inside the order map.
        val who = hashMapOf(
            "account" to account.uid,
            "token" to account.token
        ) as MutableMap<String, Any>

        // amount is passed on as the Int the caller gives. channel_id and goods_num are fixed at
        // 1, so each order is for one item. Nullable caller values stay in the map as null
        // entries.
        val order = hashMapOf<String, Any?>(
            "account" to account.uid,
            "pay_plat" to payPlat,
            "pay_type" to payType,
            "country" to country,
            "currency" to currency,
            "amount" to amount,
            "game" to withParams.gameConfig.gameKey,
            "region" to withParams.gameConfig.region,
            "uid" to withParams.gameConfig.roleId,
            "goods_title" to productName,
            "goods_id" to productId,
            "client_type" to BaseInfo.getInstance().clientType,
            "device" to withParams.gameConfig.deviceId,
            "note" to expend,
            "channel_id" to 1,
            "delivery_url" to notifyUrl,
            "goods_num" to 1
        ) as MutableMap<String, Any?>
        // The sign is computed from the order map alone, so who is not covered, and any change to
        // order made after this line would not be reflected in the sign.
        val sign = HttpCompleteUtils.generateSign(order)
        // The request body has three top-level keys: who, order and sign.
        val map = hashMapOf("who" to who, "order" to order, "sign" to sign) as MutableMap<String, Any>
        val apiServer = HttpUtils.create(
            ApiServer::class.java,
            MDKOverSeaDomain.getBaseSdkLogin()
        )
        // The language from SdkConfig is sent as its own argument, separate from the body.
        return HttpUtils.compose(
            apiServer.createOrder(
                withParams.lang,
                HttpCompleteUtils.generateRequestBody(map.toMutableMap())
            )
        )
    }

    override fun payVerify(
        txid: Array<String>,
        oder_no: Array<String>,
        receipt: String?,
        receipt_sign: String?
    ): Observable<PayVerifyEntity> {
        val withParams = SdkConfig.getInstance()
        // Unlike createOrder, this map has no who block and no sign of its own; the whole flat map
        // goes to generateSignedRequestBody. txid and order_no are arrays, so one call can carry
        // several ids of each kind.
        val params = hashMapOf(
            "txid" to txid,
            "order_no" to oder_no,
            "receipt" to receipt,
            "game" to withParams.gameConfig.gameKey,
            "client_type" to BaseInfo.getInstance().clientType,
            "device" to withParams.gameConfig.deviceId,
            "receipt_sign" to receipt_sign
        ) as MutableMap<String, Any>

        // Subtracting the key builds a new map without the receipt, used only for this log line;
        // params still holds the receipt when it is sent.
        LogUtils.e("verifyparma: ${params - "receipt"}")
        val apiServer = HttpUtils.create(
            ApiServer::class.java,
            MDKOverSeaDomain.getBaseSdkLogin()
        )
        return HttpUtils.compose(
            apiServer.payVerify(
                withParams.lang,
                HttpCompleteUtils.generateSignedRequestBody(params.toMutableMap())
            )
        )
    }
}
