/*
 * Starts purchases and looks up Google Play product details for the game, reporting every outcome
 * both to a caller callback and to a Kibana report map. A purchase goes through checkState, which
 * stores the PayCallback in the shared callback field and checks init, activity, login and guest
 * status. It then launches SdkActivity with a GamePayEntity, and the purchase outcome is later
 * delivered to that stored field through callback(). Both product queries validate their
 * parameters, subscribe to a GoogleQuerySkuDetail stream and only then ask a short-lived
 * GoogleIABAgent to run the query. They map the returned details in request order and disconnect
 * the agent when the stream completes.
 */
package com.dalvivex.sdk.platform.module.pay

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.android.billingclient.api.SkuDetails
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.ToastUtils
import com.dalvivex.sdk.platform.SdkActivity
import com.dalvivex.sdk.platform.callback.GetProductInfosCallback
import com.dalvivex.sdk.platform.callback.PayCallback
import com.dalvivex.sdk.platform.callback.ProductPriceCallback
import com.dalvivex.sdk.platform.common.http.NoContextSubscriber
import com.dalvivex.sdk.platform.common.utils.CountryUtils
import com.dalvivex.sdk.platform.common.utils.GoogleOrderUtils
import com.dalvivex.sdk.platform.common.utils.KibanaDataReportUtils
import com.dalvivex.sdk.platform.common.utils.OSTools
import com.dalvivex.sdk.platform.config.SdkConfig
import com.dalvivex.sdk.platform.constants.PayScene
import com.dalvivex.sdk.platform.entity.GamePayEntity
import com.dalvivex.sdk.platform.entity.ProductInfoEntity
import com.dalvivex.sdk.platform.entity.ProductPriceEntity
import com.dalvivex.sdk.platform.module.init.InitManager
import com.dalvivex.sdk.platform.module.pay.google.GoogleIABAgent
import com.dalvivex.sdk.platform.module.pay.google.GoogleOrderRetry
import com.dalvivex.sdk.platform.module.pay.google.base.GoogleQuerySkuDetail

/** @suppress */
class PayManager private constructor() {

    /**
     * Overwritten by checkState on every pay call, even when a check then fails, so only the most
     * recent pay caller receives the outcome later sent through callback(); it stays null until
     * pay is first called.
     */
    var callback: PayCallback? = null

    fun pay(
        amount: Int,
        productName: String?,
        productId: String?,
        currency: String?,
        productDesc: String?,
        productType: String?,
        orderId: String?,
        notifyUrl: String?,
        expend: String?,
        callback: PayCallback?
    ) {

        // The block runs only if every check passes; otherwise the callback has already received
        // onFailed and no activity is launched.
        checkState(callback) {

            // GamePayEntity takes currency as its last argument, unlike pay's own parameter order,
            // so keep the positions aligned if either signature changes.
            val gamePayEntity = GamePayEntity(
                amount, productName, productId, productDesc,
                productType, orderId, notifyUrl, expend, currency
            )

            val context = SdkConfig.getInstance().activity
            val target = Intent(context, SdkActivity::class.java)
            // The target class is named by a plain string, so renaming or moving PayActivity needs
            // this value updated by hand; the compiler will not catch it.
            target.putExtra("model", "com.dalvivex.sdk.platform.module.pay.PayActivity")
            target.putExtra("pay", gamePayEntity)
            // If SdkActivity is already on top of the task, the intent goes to that instance
            // instead of stacking a second one.
            target.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP

            // Starting from an Activity context means the intent needs no FLAG_ACTIVITY_NEW_TASK.
            SdkConfig.getInstance().activity.startActivity(target)
        }
    }

    /**
     * Results arrive asynchronously through the callback, never as a return value; bad parameters
     * fail immediately without contacting Play.
     */
    fun getProductInfos(
        productList: List<String>?,
        productType: String?,
        callback: GetProductInfosCallback?
    ) {
        val kibanaMap = KibanaDataReportUtils.create()
        KibanaDataReportUtils.addData(
            kibanaMap,
            "productId" to (productList ?: ""),
            "productType" to (productType
                ?: "")
        )
        // parmas check
        if (productList == null || productList.isEmpty() || productType == null || TextUtils.isEmpty(
                productType
            )
            || !GoogleOrderUtils.checkProductTypeValid(productType)
        ) {
            // Reached for a null or empty list, a null or empty type, or a type that
            // checkProductTypeValid rejects.
            val error: String = OSTools.getString("invalid_product_parmas")
            callback?.onFailed(error)
            KibanaDataReportUtils.handleMessage(kibanaMap, "Querying skuDetails failed | $error")
            return
        }

        // The application context keeps the agent from holding a reference to the current
        // activity.
        val context: Context =
            SdkConfig.getInstance().activity.applicationContext
        val agent = GoogleIABAgent(context)

        val query = GoogleQuerySkuDetail(productList, productType)
        val productInfoList: MutableList<ProductInfoEntity> = ArrayList()
        // The subscriber captures this local, which is the callback argument and not the manager's
        // callback field.
        val finalCallback = callback

        // The subscription is set up before agent.querySkuDetails(query) at the end of the method,
        // so the listener is in place when the agent delivers results.
        query.skuWithSkuDetails.subscribe(object :
            NoContextSubscriber<Map<String, SkuDetails>>() {
            override fun call(skuWithSkuDetails: Map<String, SkuDetails>) {
                // Iterating the request list rather than the map keeps the output in request order
                // and skips missing ids. For example, a request of [a, b, c] with details for only
                // a and c yields [a, c]; an id requested twice appears twice.
                for (itemProductId in productList) {
                    if (!skuWithSkuDetails.containsKey(itemProductId)) {
                        continue
                    }
                    val skuDetail = skuWithSkuDetails.get(itemProductId)
                    val product = ProductInfoEntity()
                    // The containsKey check above ensures get finds an entry, so the !! does not
                    // throw here.
                    product.price = GoogleOrderUtils.getRealAmount(skuDetail!!)
                    product.currencyCode = skuDetail.priceCurrencyCode
                    // When CountryUtils returns null, the country code falls back to "CHN".
                    product.countryCode = CountryUtils.getCountry() ?: "CHN"
                    product.localizedDescription = skuDetail.description
                    product.localizedTitle = skuDetail.title
                    product.productIdentifier = skuDetail.sku
                    product.currencySymbol = GoogleOrderUtils.getCurrencySymbol(skuDetail)
                    // rawPrice keeps the price string from SkuDetails as is, while price holds the
                    // value computed by getRealAmount.
                    product.rawPrice = skuDetail.price
                    productInfoList.add(product)
                }
                // If none of the requested ids came back, the result is reported as a failure
                // rather than as a successful empty list.
                if (productInfoList.isEmpty()) {
                    val error: String = OSTools.getString("cant_query_product_Info")
                    finalCallback?.onFailed(error)
                    KibanaDataReportUtils.handleMessage(kibanaMap, "Querying skuDetails failed | $error")
                } else {
                    finalCallback?.onSuccess(productInfoList)
                    KibanaDataReportUtils.handleMessage(kibanaMap, "Querying skuDetails succeed")
                }
            }

            // Stream errors give the caller only the generic message; the throwable itself goes
            // only to the report.
            override fun handleOnError(throwable: Throwable) {
                finalCallback?.onFailed(OSTools.getString("cant_query_product_Info"))
                KibanaDataReportUtils.handleThrowable(
                    kibanaMap,
                    throwable,
                    "Querying skuDetails failed | "
                )
            }

            // The agent is disconnected only on completion, and it is a fresh agent created for
            // this query alone.
            override fun onCompleted() {
                super.onCompleted()
                agent.disconnect()
            }
        })
        agent.querySkuDetails(query)
    }

    /**
     * Follows the same flow as getProductInfos but builds ProductPriceEntity, which stores the
     * price as a string and has no currency symbol.
     */
    fun getProductList(
        productList: List<String>?,
        productType: String?,
        callback: ProductPriceCallback?
    ) {
        val kibanaMapProductList = KibanaDataReportUtils.create()
        KibanaDataReportUtils.addData(
            kibanaMapProductList,
            "productId" to (productList ?: ""),
            "productType" to (productType
                ?: "")
        )
        if (productList == null || productList.isEmpty() || productType == null || TextUtils.isEmpty(
                productType
            ) || !GoogleOrderUtils.checkProductTypeValid(productType)
        ) {
            val error: String = OSTools.getString("invalid_product_parmas")
            callback?.onFailed(error)
            KibanaDataReportUtils.handleMessage(kibanaMapProductList, "Querying skuDetails failed | $error")
            return
        }

        val context: Context =
            SdkConfig.getInstance().activity.applicationContext
        val agent = GoogleIABAgent(context)

        val query = GoogleQuerySkuDetail(productList, productType)
        val productInfoList: MutableList<ProductPriceEntity> = ArrayList()
        val finalCallback = callback

        query.skuWithSkuDetails.subscribe(object :
            NoContextSubscriber<Map<String, SkuDetails>>() {
            override fun call(skuWithSkuDetails: Map<String, SkuDetails>) {
                for (itemProductId in productList) {
                    if (!skuWithSkuDetails.containsKey(itemProductId)) {
                        continue
                    }
                    val skuDetail = skuWithSkuDetails.get(itemProductId)
                    val product = ProductPriceEntity()
                    product.price =
                        GoogleOrderUtils.getRealAmount(skuDetail!!).toString()
                    product.productId = skuDetail.sku
                    product.rawPrice = skuDetail.price
                    product.currencyCode = skuDetail.priceCurrencyCode
                    product.countryCode = CountryUtils.getCountry() ?: "CHN"
                    product.localizedDescription = skuDetail.description
                    product.localizedTitle = skuDetail.title
                    productInfoList.add(product)
                }
                if (productInfoList.isEmpty()) {
                    val error: String = OSTools.getString("cant_query_product_Info")
                    finalCallback?.onFailed(error)
                    KibanaDataReportUtils.handleMessage(kibanaMapProductList, "Querying skuDetails failed | $error")
                } else {
                    finalCallback?.onSuccess(productInfoList)
                    KibanaDataReportUtils.handleMessage(kibanaMapProductList, "Querying skuDetails succeed")
                }
            }

            override fun handleOnError(throwable: Throwable) {
                finalCallback?.onFailed(OSTools.getString("cant_query_product_Info"))
                KibanaDataReportUtils.handleThrowable(
                    kibanaMapProductList,
                    throwable,
                    "Querying skuDetails failed | "
                )
            }

            override fun onCompleted() {
                super.onCompleted()
                agent.disconnect()
            }
        })
        agent.querySkuDetails(query)
    }

    /**
     * The first non-empty argument wins, in the order orderId, cancelDesc, failedDesc,
     * unknownDesc. For example, ("", "user closed") calls onCancel("user closed"). If all are null
     * or empty, nothing is called, and nothing happens either if no pay call has set the callback
     * field yet.
     */
    fun callback(orderId: String? = "", cancelDesc: String? = "", failedDesc: String? = "", unknownDesc: String? = "") {
        if (!TextUtils.isEmpty(orderId)) {
            callback?.onSuccess(orderId)
        } else if (!TextUtils.isEmpty(cancelDesc)) {
            callback?.onCancel(cancelDesc)
        } else if (!TextUtils.isEmpty(failedDesc)) {
            callback?.onFailed(failedDesc)
        } else if (!TextUtils.isEmpty(unknownDesc)) {
            callback?.onUnknown(unknownDesc)
        }
    }

    /**
     * Checks run in a fixed order (SDK initialised, activity present, account logged in, account
     * not a guest). The first failure calls onFailed, records a PayEnd scene report and returns
     * without running onPass.
     */
    private fun checkState(callback: PayCallback?, onPass: () -> Unit) {
        this.callback = callback
        if (!InitManager.getInstance().isInit) {
            val error = OSTools.getString("init_first")
            callback?.onFailed(error)
            val kibanaMap = KibanaDataReportUtils.create()
            kibanaMap["scene"] = PayScene.PayEnd.name
            KibanaDataReportUtils.handleMessage(kibanaMap, "failed | $error")
            // Of all the failure branches, only this one also writes to the error log.
            LogUtils.e(error)
            return
        }

        if (OSTools.isActivityEmpty()) {
            callback?.onFailed("empty activity")
            val kibanaMap = KibanaDataReportUtils.create()
            kibanaMap["scene"] = PayScene.PayEnd.name
            KibanaDataReportUtils.handleMessage(kibanaMap, "failed | " + "empty activity")
            return
        }

        val account = SdkConfig.getInstance().currentAccount
        if (account == null) {
            val error = OSTools.getString("login_first")
            callback?.onFailed(error)
            val kibanaMap = KibanaDataReportUtils.create()
            kibanaMap["scene"] = PayScene.PayEnd.name
            KibanaDataReportUtils.handleMessage(kibanaMap, "failed | $error")
            return
        }
        // guest accounts (type 3) are not allowed to pay
        if (account.type == 3) {
            val error = OSTools.getString("guest_pay_error")
            // Only the guest case also shows a toast, because this message is meant for the player
            // as well as the caller.
            ToastUtils.show(SdkConfig.getInstance().activity, error)
            callback?.onFailed(error)
            val kibanaMap = KibanaDataReportUtils.create()
            kibanaMap["scene"] = PayScene.PayEnd.name
            KibanaDataReportUtils.handleMessage(kibanaMap, "failed | $error")
            return
        }

        onPass()
    }

    fun retryGoogleOrder() {
        // Hands retrying of Google orders to the GoogleOrderRetry instance obtained with the
        // application from the current activity.
        GoogleOrderRetry.getInstance(SdkConfig.getInstance().activity.application).retry()
    }

    /**
     * The nested object is initialised on first access, and JVM class loading makes that creation
     * happen once even across threads.
     */
    private object PayHolder {
        val holder = PayManager()
    }

    companion object {
        @JvmField val instance: PayManager = PayHolder.holder
        fun getInstance() = instance
    }
}
