/*
 * Fetches the purchase history for one SKU type from Google Play and publishes it on
 * historyPurchases. queryPurchasesOnline only starts the request. The records arrive in
 * onPurchaseHistoryResponse because this object passes itself as the listener. That callback turns
 * a failed response, a null list or an empty list into an OSException. The not-ready error carries
 * only the translated message, without a response code.
 */
package com.dalvivex.sdk.platform.module.pay.google.base

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PurchaseHistoryRecord
import com.android.billingclient.api.PurchaseHistoryResponseListener
import com.torvinor.lib.third.rx.subjects.PublishSubject
import com.landaRen.support.utils.LogUtils
import com.dalvivex.sdk.platform.common.OSException
import com.dalvivex.sdk.platform.common.utils.OSTools

class GoogleQueryPurchaseHistory(//inapp(商店消耗型/非消耗型), subs（商店订阅商品类型）
    private val skuType: String
) : PurchaseHistoryResponseListener {
    /**
     * Subscribers receive one non-empty list of history records or one error; an account with no
     * history shows up as an error, not as an empty list.
     */
    val historyPurchases: PublishSubject<List<PurchaseHistoryRecord>> = PublishSubject.create()

    fun queryPurchasesOnline(billingClient: BillingClient) {
        if (!billingClient.isReady) {
            LogUtils.i("queryPurchaseHistoryAsync $skuType: billingClient is not ready")
            historyPurchases.onError(OSException(OSTools.getString("google service unavailable")))
            return
        }

        billingClient.queryPurchaseHistoryAsync(skuType, this)
    }

    override fun onPurchaseHistoryResponse(billingResult: BillingResult, purchaseHistoryRecordList: List<PurchaseHistoryRecord>?) {
        // Built up front so the null and empty cases share one exception; the non-OK branch builds
        // its own exception so that it can carry the response code.
        val throwable = OSException(OSTools.getString("cant query purchase"))
        val responseCode = billingResult.responseCode
        val debugMessage = billingResult.debugMessage
        LogUtils.d("onPurchaseHistoryResponse $skuType: $responseCode $debugMessage")
        when {
            // A failed response is checked first, so the list is examined only when Play answered
            // OK.
            responseCode != BillingResponseCode.OK -> historyPurchases.onError(OSException(responseCode, debugMessage))
            purchaseHistoryRecordList == null -> {
                LogUtils.d("onPurchaseHistoryResponse $skuType: null purchaseHistoryRecordList")
                historyPurchases.onError(throwable)
            }
            purchaseHistoryRecordList.isEmpty() -> {
                LogUtils.d("onPurchaseHistoryResponse $skuType: null purchaseHistoryRecordList")
                historyPurchases.onError(throwable)
            }
            else -> historyPurchases.onNext(purchaseHistoryRecordList)
        }
    }
}
