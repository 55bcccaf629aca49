/*
 * Looks up Google Play SkuDetails for one product id or a list of ids and publishes them keyed by
 * SKU. The secondary constructor that is called decides whether productId or productList is set.
 * querySkuDetails maps the numeric product type to a Billing SKU type and sends the async request
 * with this object as the listener. onSkuDetailsResponse then turns the answer into a map or an
 * OSException.
 */
package com.dalvivex.sdk.platform.module.pay.google.base

import android.text.TextUtils

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import com.torvinor.lib.third.rx.subjects.PublishSubject
import com.landaRen.support.utils.LogUtils
import com.dalvivex.sdk.platform.common.OSException
import com.dalvivex.sdk.platform.common.utils.OSTools

class GoogleQuerySkuDetail(private val productType: String?) : SkuDetailsResponseListener {
    /**
     * Emits a map from SKU id to its details; it keeps the order Play returned them in because a
     * LinkedHashMap is used.
     */
    val skuWithSkuDetails: PublishSubject<Map<String, SkuDetails>> = PublishSubject.create()
    /**
     * Public and mutable, so it can also be set after construction; it is read only when
     * productList is null.
     */
    var productId: String? = null
    /**
     * Takes precedence over productId when the request's SKU list is built.
     */
    private var productList: List<String>? = null

    constructor(productId: String?, productType: String?) : this(productType) {
        this.productId = productId
    }

    constructor(productList: List<String>?, productType: String?) : this(productType) {
        this.productList = productList
    }

    fun querySkuDetails(billingClient: BillingClient) {
        LogUtils.d("querySkuDetails type $productType sku $productId skuList $productList")
        // product type "2" is a subscription, "0" and "1" are in-app products
        val skuType = when {
            TextUtils.equals(productType, "2") -> BillingClient.SkuType.SUBS
            TextUtils.equals(productType, "0") ||
                    TextUtils.equals(productType, "1") -> BillingClient.SkuType.INAPP
            else -> ""
        }
        // With the single-id constructor, productList stays null and the request carries a
        // one-element list; for example, productId "gem_100" becomes ["gem_100"].
        val params = SkuDetailsParams.newBuilder().setType(skuType).setSkusList(productList ?: listOf(productId)).build()

        // Params are built before the readiness check, but on a client that is not ready they are
        // discarded and only the error is emitted.
        if (!billingClient.isReady) {
            LogUtils.i("querySkuDetailsAsync type $productType sku$productId skuList $productList : billingClient is not ready")
            skuWithSkuDetails.onError(OSException("Querying skuDetails failed | ${OSTools.getString("google service unavailable")}"))
            return
        }
        billingClient.querySkuDetailsAsync(params, this)
    }

    override fun onSkuDetailsResponse(billingResult: BillingResult, skuDetailsList: List<SkuDetails>?) {
        OSException("Querying skuDetails failed | ${OSTools.getString("cant_query_product_Info")}")
        val responseCode = billingResult.responseCode
        val debugMessage = billingResult.debugMessage
        LogUtils.d("onSkuDetailsResponse type $productType sku$productId $productList : $responseCode $debugMessage")
        when {
            responseCode != BillingResponseCode.OK -> skuWithSkuDetails.onError(OSException(responseCode, "Querying skuDetails failed | $debugMessage"))
            skuDetailsList == null -> {
                LogUtils.w("onSkuDetailsResponse type $productType sku$productId $productList : null SkuDetails list")
                skuWithSkuDetails.onError(OSException("Querying skuDetails failed | empty SkuDetails list"))
            }
            // An OK answer with no details is reported as an error, so onNext never carries an
            // empty map.
            skuDetailsList.isEmpty() -> {
                LogUtils.w("onSkuDetailsResponse type $productType sku$productId $productList : null SkuDetails list")
                skuWithSkuDetails.onError(OSException("Querying skuDetails failed | empty SkuDetails list"))
            }
            else -> {
                // A SKU that appears twice keeps only its last details, because each later put
                // overwrites the earlier entry.
                val skuDetailsMap: MutableMap<String, SkuDetails> = LinkedHashMap()
                for (details in skuDetailsList) {
                    skuDetailsMap[details.sku] = details
                }
                skuWithSkuDetails.onNext(skuDetailsMap)
            }
        }
    }
}
