/*
 * Reads the purchases the Play client currently holds for one SKU type and delivers them on a
 * subject within a single synchronous call. Because queryPurchases emits before it returns,
 * subscribers must be attached first or they miss the result.
 */
package com.dalvivex.sdk.platform.module.pay.google.base

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.torvinor.lib.third.rx.subjects.PublishSubject
import com.landaRen.support.utils.LogUtils
import com.dalvivex.sdk.platform.common.OSException
import com.dalvivex.sdk.platform.common.utils.OSTools

class GoogleQueryPurchase(//inapp 商店购买的商品，subs 商店订阅的商品类型
    private val skuType: String
) {
    /**
     * Receives either a non-empty list or one OSException; a missing result, a null list and an
     * empty list all become errors.
     */
    val purchases: PublishSubject<List<Purchase>> = PublishSubject.create()

    fun queryPurchases(billingClient: BillingClient) {
        if (!billingClient.isReady) {
            LogUtils.i("queryPurchases $skuType: billingClient is not ready")
            purchases.onError(OSException("Querying purchases failed | ${OSTools.getString("google service unavailable")}"))
            return
        }

        // This overload returns its result directly instead of through a listener, so the emission
        // happens on the caller's thread.
        val result = billingClient.queryPurchases(skuType)
        when {
            result == null -> {
                LogUtils.i("queryPurchases $skuType: null purchase result")
                purchases.onError(OSException("Querying purchases failed | null result"))
            }
            result.purchasesList == null -> {
                LogUtils.i("queryPurchases $skuType: null purchase list")
                purchases.onError(OSException("Querying purchases failed | null purchasesList"))
            }
            result.purchasesList!!.isEmpty() -> {
                LogUtils.i("queryPurchases $skuType: null purchase list")
                purchases.onError(OSException("Querying purchases failed | null purchasesList"))
            }
            else -> {
                LogUtils.d("processPurchases $skuType: ${result.purchasesList!!.size} purchase(s)")
                purchases.onNext(result.purchasesList)
            }
        }
    }
}
