/*
 * Retries unfinished in-app purchases. Each pass pairs purchases queried from Google Play with
 * orders cached in the local database, then runs every merged order through a GoogleOrderFinish
 * and reports the start and end of each attempt through KibanaDataReport. A pass creates its own
 * CompositeSubscription and GoogleIABAgent and hands them to every step, so the purchase query,
 * the cache load and all finish streams share one owner. Purchases and cached orders are combined
 * with a zip, so finishing starts only after both sources have emitted. Cleanup happens in
 * endRetry, which disconnects the agent and deletes succeeded orders from the cache.
 */
package com.dalvivex.sdk.platform.module.pay.google

import android.app.Application
import android.text.TextUtils
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.torvinor.lib.third.rx.Observable
import com.torvinor.lib.third.rx.schedulers.Schedulers
import com.torvinor.lib.third.rx.subscriptions.CompositeSubscription
import com.torvinor.support.base.KibanaDataReport
import com.landaRen.support.http.APIException
import com.landaRen.support.utils.LogUtils
import com.dalvivex.sdk.platform.common.db.daoImpl.GoogleOrderDaoImpl
import com.dalvivex.sdk.platform.common.http.NoContextSubscriber
import com.dalvivex.sdk.platform.common.utils.GoogleOrderUtils
import com.dalvivex.sdk.platform.common.utils.KibanaDataReportUtils
import com.dalvivex.sdk.platform.config.SdkConfig
import com.dalvivex.sdk.platform.constants.PayRetryScene
import com.dalvivex.sdk.platform.entity.GoogleOrder
import com.dalvivex.sdk.platform.module.pay.google.base.GoogleQueryPurchase

/**
 * The constructor is private; instances come only from getInstance, and the stored Application is
 * used to build a GoogleIABAgent for each pass.
 */
class GoogleOrderRetry private constructor(private val app: Application) {

    companion object {

        /**
         * Volatile so a thread checking it outside the lock sees the instance published inside the
         * lock.
         */
        @Volatile
        private var sharedInstance: GoogleOrderRetry? = null

        /**
         * Double-checked locking creates the instance once, with the Application from the first
         * call; later calls return that instance and ignore their argument.
         */
        fun getInstance(app: Application) = run {
            sharedInstance ?: synchronized(this) {
                sharedInstance ?: GoogleOrderRetry(app).also {
                    sharedInstance = it
                }
            }
        }
    }

    /**
     * Each call starts a new pass with its own subscriptions and agent.
     */
    fun retry() {
        finishOrder()
    }

    private fun finishOrder() {
        // Only the INAPP sku type is queried here, and for it loadCachedOrders returns cached
        // orders of product types "1" and "0".
        finishOrder(BillingClient.SkuType.INAPP)
    }

    private fun queryOrders(skuType: String, compositeSubscription: CompositeSubscription, retryAgent: GoogleIABAgent): Observable<List<GoogleOrder>> {
        // Zip waits for one list from each source; a failed Google query becomes an empty list, so
        // cached orders are still retried when the query fails.
        return Observable.zip<List<Purchase>?, List<GoogleOrder>, List<GoogleOrder>>(
                fetchGooglePurchasesOffline(skuType, compositeSubscription, retryAgent)
                        .subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                        .onErrorReturn { emptyList() },
                loadCachedOrders(skuType)
                        .observeOn(Schedulers.io())
                        .subscribeOn(Schedulers.io()),
                { purchaseList: List<Purchase>?, listOrder: List<GoogleOrder> ->
                    LogUtils.d("google cached order list $listOrder")
                    LogUtils.d("purchaseList: $purchaseList")
                    // Purchases become GoogleOrder objects so they can be compared with cached
                    // orders by order number, Google order number or purchase token.
                    val googleOrderList: List<GoogleOrder> = transformPurchase(purchaseList)
                    LogUtils.d("google transform purchase list $googleOrderList")
                    mergeAllGoogleOrder(googleOrderList, listOrder)
                })
    }

    private fun transformPurchase(purchaseList: List<Purchase>?): List<GoogleOrder> {
        val googleOrderList = arrayListOf<GoogleOrder>()
        // A null list throws at the !! here; each purchase maps to exactly one GoogleOrder, in the
        // same order.
        for (purchase in purchaseList!!) {
            val googleOrder = GoogleOrderUtils.input(purchase)
            googleOrderList.add(googleOrder)
        }
        return googleOrderList
    }

    private fun finishOrder(skuType: String) {
        // Both objects last for the whole pass and are released only in endRetry.
        val compositeSubscription = CompositeSubscription()
        val retryAgent = GoogleIABAgent(this.app)
        compositeSubscription.add(queryOrders(skuType, compositeSubscription, retryAgent)
                .observeOn(Schedulers.io())
                .subscribe(object : NoContextSubscriber<List<GoogleOrder>>() {
                    override fun call(merged: List<GoogleOrder>) {
                        LogUtils.d(" all google merged order list $merged")
                        // The same composite and agent are handed on so the finish streams join
                        // the same owner.
                        finishUncompletedOrder(merged, compositeSubscription, retryAgent)
                    }
                }))
    }

    private fun loadCachedOrders(skuType: String): Observable<List<GoogleOrder>> {
        val googleOrderDao = GoogleOrderDaoImpl()
        // For INAPP, two product types are loaded in parallel on new threads and concatenated with
        // type "1" first; any other sku type loads type "2" only.
        return if (TextUtils.equals(BillingClient.SkuType.INAPP, skuType)) {
            // Each source maps its own error to an empty list, so one failing DAO query drops only
            // its part of the result.
            Observable.zip<List<GoogleOrder>, List<GoogleOrder>, List<GoogleOrder>>(
                    Observable.create<List<GoogleOrder>> { s ->
                        s.onNext(googleOrderDao.getAllOrderByProductType("1"))
                    }
                            .subscribeOn(Schedulers.newThread())
                            .onErrorReturn { emptyList() },
                    Observable.create<List<GoogleOrder>> { s ->
                        s.onNext(googleOrderDao.getAllOrderByProductType("0"))
                    }
                            .subscribeOn(Schedulers.newThread())
                            .onErrorReturn { emptyList() },
                    { onetimeProduct: List<GoogleOrder>?, subscribeProduct: List<GoogleOrder>? ->
                        val orderList = arrayListOf<GoogleOrder>()
                        // Null results are skipped so one missing list still yields the other.
                        if (onetimeProduct != null) {
                            orderList.addAll(onetimeProduct)
                        }
                        if (subscribeProduct != null) {
                            orderList.addAll(subscribeProduct)
                        }
                        orderList
                    })
        } else {
            Observable.create<List<GoogleOrder>> { s ->
                s.onNext(googleOrderDao.getAllOrderByProductType("2"))
            }
                    .subscribeOn(Schedulers.io())
                    .onErrorReturn { emptyList() }
        }
    }

    private fun finishUncompletedOrder(orders: List<GoogleOrder>, compositeSubscription: CompositeSubscription, retryAgent: GoogleIABAgent) {
        // Filled from the finish callbacks and read by endRetry to delete succeeded orders from
        // the cache.
        val succeedOrderpIdList = arrayListOf<String?>()
        // Kept so endRetry can destroy every finisher at the end of the pass.
        val googleOrderFinishList = arrayListOf<GoogleOrderFinish>()

        for (i in orders.indices) {
            val order = orders[i]
            // Each order gets its own report map, sent once as a start event and then updated in
            // the callbacks below with the end scene and outcome.
            val map = KibanaDataReportUtils.create()
            KibanaDataReportUtils.addData(map,
                    "productId" to (order.productId ?: ""),
                    "productType" to (order.productType ?: ""),
                    "txid" to (order.orderNo ?: ""),
                    "scene" to PayRetryScene.PayRetryStart.name,
                    "region" to SdkConfig.getInstance().gameConfig.region,
                    "uid" to SdkConfig.getInstance().gameConfig.roleId,
                    "game" to SdkConfig.getInstance().gameConfig.gameKey,
                    "receipt" to (order.originJson ?: ""),
                    "receipt_sign" to (order.signature ?: ""))
            val finish = GoogleOrderFinish(map)
            googleOrderFinishList.add(finish)
            KibanaDataReport.getInstance().report(map)
            // The loop index i is captured by the callbacks so endRetry can compare it with the
            // last index.
            compositeSubscription.add(finish.selectFinish(retryAgent, order, true)
                    .observeOn(Schedulers.io())
                    .subscribe(object : NoContextSubscriber<Boolean>() {
                        override fun call(aBoolean: Boolean) {
                            LogUtils.w("$order finish $aBoolean")
                            // The scene switches from start to end on the same map before the
                            // outcome message is added.
                            map?.put("scene", PayRetryScene.PayRetryEnd.name)
                            if (aBoolean) {
                                KibanaDataReportUtils.handleMessage(map, "Retrying order succeed")
                                // Only the product id is kept, so cleanup later deletes by product
                                // id rather than by order number.
                                succeedOrderpIdList.add(order.productId)
                            } else {
                                KibanaDataReportUtils.handleMessage(map, "Retrying order failed")
                            }
                        }

                        override fun handleOnError(throwable: Throwable) {
                            KibanaDataReportUtils.handleThrowable(map, throwable, "")
                            map?.put("scene", PayRetryScene.PayRetryEnd.name)
                            var error = ""
                            // An APIException with a non-empty describle supplies the text;
                            // otherwise the throwable's message is used, or an empty string when
                            // that is null.
                            if (throwable is APIException) {
                                val exception: APIException = throwable
                                error = exception.describle
                            }
                            if (TextUtils.isEmpty(error)) {
                                error = throwable.message ?: ""
                            }
                            KibanaDataReportUtils.handleMessage(map, "Retrying order failed | $error")
                        }

                        override fun onCompleted() {
                            super.onCompleted()
                            // endRetry acts only when this order's index equals the last index of
                            // orders.
                            endRetry(i, orders, googleOrderFinishList, compositeSubscription, retryAgent, succeedOrderpIdList)
                        }
                    }))
        }


    }

    // Once the last order has completed, releases all resources and drops the succeeded orders from the cache
    internal fun endRetry(index: Int, orders: List<GoogleOrder>, googleOrderFinishList: List<GoogleOrderFinish>, compositeSubscription: CompositeSubscription, retryAgent: GoogleIABAgent, succeedOrderpIdList: List<String?>) {
        val googleOrderDao = GoogleOrderDaoImpl()
        // Example: with three orders, only the completion callback for index 2 triggers cleanup.
        if (index == orders.size - 1) {
            // Clearing unsubscribes the purchase query and every finish stream before the
            // finishers are destroyed and the agent is disconnected.
            compositeSubscription.clear()
            for (finish in googleOrderFinishList) {
                finish.destroy()
            }
            retryAgent.disconnect()
            // Each recorded product id is passed to the DAO, including null if a succeeded order
            // had no product id.
            for (productId in succeedOrderpIdList) {
                googleOrderDao.deleteOrderByProductId(productId)
            }
        }
    }

    private fun fetchGooglePurchasesOffline(skuType: String, compositeSubscription: CompositeSubscription, retryAgent: GoogleIABAgent): Observable<List<Purchase>> {
        // The outer Observable forwards the purchases or the error from GoogleQueryPurchase to the
        // caller's subscriber.
        return Observable.create<List<Purchase>> { subscriber ->
            val queryPurchase = GoogleQueryPurchase(skuType)
            val subscription = queryPurchase.purchases
                    .subscribeOn(Schedulers.io())
                    .subscribe(object : NoContextSubscriber<List<Purchase>>() {
                        override fun call(billingResult: List<Purchase>) {
                            subscriber.onNext(billingResult)
                        }

                        override fun handleOnError(throwable: Throwable) {
                            subscriber.onError(throwable)
                        }
                    })
            // Registered with the pass's composite so the clear in endRetry unsubscribes it.
            compositeSubscription.add(subscription)
            // The subscriber is attached before the agent is asked to run the query.
            retryAgent.queryPurchasesOffline(queryPurchase)
        }
    }

    private fun updateOrder(order: GoogleOrder, acquiredOrder: GoogleOrder) {
        // Delegates to GoogleOrderUtils.acquire with the purchase-derived order first and its
        // matching cached order second.
        GoogleOrderUtils.acquire(order, acquiredOrder)
    }

    // Matches purchases to cached orders by order number, Google order number or purchase token,
    // then appends the cached orders that matched no purchase
    private fun mergeAllGoogleOrder(mergedGooglePurchase: List<GoogleOrder>, cacheOrders: List<GoogleOrder>?): List<GoogleOrder> {
        var retOrders: List<GoogleOrder> = emptyList()
        val acquiredOrders = arrayListOf<GoogleOrder>()
        for (order in mergedGooglePurchase) {
            // Each identifier is compared only when the purchase's value is non-empty, since
            // TextUtils.equals treats two nulls as equal and would otherwise pair orders that both
            // lack it.
            val hasOrderNo = !TextUtils.isEmpty(order.orderNo)
            if (cacheOrders != null) {
                for (acquiredOrder in cacheOrders) {
                    // Each clause is an && pair joined by ||; the first cached order matching any
                    // of the three is taken and the inner loop stops.
                    if (hasOrderNo && TextUtils.equals(acquiredOrder.orderNo, order.orderNo) || !TextUtils.isEmpty(order.googleOrderNo) && TextUtils.equals(acquiredOrder.googleOrderNo, order.googleOrderNo) || !TextUtils.isEmpty(order.purchaseToken) && TextUtils.equals(acquiredOrder.purchaseToken, order.purchaseToken)) {
                        updateOrder(order, acquiredOrder)
                        acquiredOrders.add(acquiredOrder)
                        break
                    }
                }
            }
        }
        if (cacheOrders != null) {
            val unAcquiredOrders = arrayListOf<GoogleOrder>()
            for (acquiredOrder in cacheOrders) {
                // contains uses GoogleOrder equality; matched cached orders are left out because
                // the purchase-derived order already stands for them.
                if (!acquiredOrders.contains(acquiredOrder)) {
                    unAcquiredOrders.add(acquiredOrder)
                }
            }
            // Example: purchases P1 (token t1) and P2 (order number A) with cached C1 (order
            // number A) and C2 give P1, P2, C2.
            retOrders = mergedGooglePurchase + unAcquiredOrders
        } else {
            retOrders = mergedGooglePurchase
        }
        return retOrders
    }

}
