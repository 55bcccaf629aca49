/*
 * Runs one Google Play purchase as a single Rx chain: it checks the game's pay request, looks up
 * the product on Play, creates an SDK order on the server, opens the billing flow, then finishes
 * the order and emits the SDK order number. Each step writes to the shared report map `dataMap`,
 * setting its "scene" and adding fields, and some steps send a report. `querySkuDetail` must run
 * before `launchBillingFlow`, because it sets `skuDetails`, which the billing launch reads with
 * `!!`. `handleCreateOrderMsg` sets `orderNo`, and `finishOrder` emits it. The local order table
 * is written after billing succeeds and cleared by productId after finishing succeeds.
 */
package com.dalvivex.sdk.platform.module.pay

import android.app.Activity
import android.text.TextUtils
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.torvinor.lib.third.rx.Observable
import com.torvinor.lib.third.rx.Subscriber
import com.torvinor.lib.third.rx.android.schedulers.AndroidSchedulers
import com.torvinor.lib.third.rx.schedulers.Schedulers
import com.torvinor.support.base.KibanaDataReport
import com.landaRen.support.http.APIException
import com.dalvivex.sdk.platform.common.OSException
import com.dalvivex.sdk.platform.common.db.dao.GoogleOrderDao
import com.dalvivex.sdk.platform.common.db.daoImpl.GoogleOrderDaoImpl
import com.dalvivex.sdk.platform.common.http.NoContextSubscriber
import com.dalvivex.sdk.platform.common.http.OverSeaProgressSubscriber
import com.dalvivex.sdk.platform.common.mvp.BaseMvpPresenter
import com.dalvivex.sdk.platform.common.utils.CountryUtils
import com.dalvivex.sdk.platform.common.utils.GoogleOrderUtils
import com.dalvivex.sdk.platform.common.utils.KibanaDataReportUtils
import com.dalvivex.sdk.platform.common.utils.OSTools
import com.dalvivex.sdk.platform.config.SdkConfig
import com.dalvivex.sdk.platform.constants.PayPlat
import com.dalvivex.sdk.platform.constants.PayScene
import com.dalvivex.sdk.platform.entity.CreateOrderEntity
import com.dalvivex.sdk.platform.entity.GamePayEntity
import com.dalvivex.sdk.platform.entity.GoogleOrder
import com.dalvivex.sdk.platform.module.pay.google.GoogleIABAgent
import com.dalvivex.sdk.platform.module.pay.google.GoogleOrderFinish
import com.dalvivex.sdk.platform.module.pay.google.GoogleOrderRetry
import com.dalvivex.sdk.platform.module.pay.google.base.GoogleQuerySkuDetail

/**
 * The fields hold state from the latest `googlePay` call, and each step reads what an earlier step
 * wrote.
 */
class PayPresenter(activity: PayActivity) : BaseMvpPresenter<PayActivity, PayModel>(activity, PayModel()) {
    /**
     * Built from the application context and disconnected in `onDestroy`.
     */
    private val payAgent: GoogleIABAgent = GoogleIABAgent(activity.sdkActivity.application)
    /**
     * The caller's map, changed in place by every step. It is null until `googlePay` runs, so the
     * `?.set` calls do nothing before then.
     */
    private var dataMap: MutableMap<String, Any?>? = null
    private var orderNo: String? = null
    /**
     * Set only when a matching SkuDetails is found. The billing launch needs it.
     */
    private var skuDetails: SkuDetails? = null

    /**
     * Threading: the order is created on the main thread. The chain switches to main before the
     * billing launch, which needs the Activity, and then to io for finishing.
     */
    fun googlePay(dataMap: MutableMap<String, Any?>, gamePayEntity: GamePayEntity?): Observable<String> {
        // Replaced when `createOrder` emits, so `finishOrder` gets the same order object that
        // `launchBillingFlow` merged purchase data into.
        var googleOrder = GoogleOrder()
        this.dataMap = dataMap
        return this.checkParam(dataMap, gamePayEntity)
                .flatMap { querySkuDetail(it) }
                .flatMap { createOrder(it) }
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap {
                    googleOrder = it
                    launchBillingFlow(googleOrder)
                }
                .observeOn(Schedulers.io())
                .flatMap { finishOrder(googleOrder) }
    }

    /**
     * A null entity fails with "empty gamePayEntity". A null or "" productId fails with "empty
     * productId". Otherwise the entity is emitted first and then the PayStart report is sent.
     */
    private fun checkParam(dataMap: MutableMap<String, Any?>, gamePayEntity: GamePayEntity?) =
            Observable.create<GamePayEntity> { subscriber ->
                when {
                    gamePayEntity == null -> subscriber.onError(OSException("empty gamePayEntity"))
                    TextUtils.isEmpty(gamePayEntity.productId) -> subscriber.onError(OSException("empty productId"))
                    else -> {
                        subscriber.onNext(gamePayEntity)
                        // Null strings are reported as "" through `orEmpty`. Region, uid and game
                        // come from the SDK game config, not from the request.
                        KibanaDataReportUtils.addData(dataMap,
                                "productId" to gamePayEntity.productId.orEmpty(),
                                "productDesc" to gamePayEntity.productDesc.orEmpty(),
                                "productType" to gamePayEntity.productType.orEmpty(),
                                "orderId" to gamePayEntity.orderId.orEmpty(),
                                "notifyUrl" to gamePayEntity.notifyUrl.orEmpty(),
                                "expend" to gamePayEntity.expend.orEmpty(),
                                "amount" to gamePayEntity.amount,
                                "productName" to gamePayEntity.productName.orEmpty(),
                                "currency" to gamePayEntity.currency.orEmpty(),
                                "scene" to PayScene.PayStart.name,
                                "region" to SdkConfig.getInstance().gameConfig.region,
                                "uid" to SdkConfig.getInstance().gameConfig.roleId,
                                "game" to SdkConfig.getInstance().gameConfig.gameKey
                        )
                        KibanaDataReport.getInstance().report(dataMap)

                    }
                }
            }


    /**
     * Attaches a listener to the query result first, then starts the query at the end through
     * `payAgent.querySkuDetails`.
     */
    private fun querySkuDetail(gamePayEntity: GamePayEntity) =
            Observable.create<GamePayEntity> { subscriber ->
                val sku = GoogleQuerySkuDetail(gamePayEntity.productId, gamePayEntity.productType)
                dataMap?.set("scene", PayScene.PayQuerySkuDetails.name)
                sku.skuWithSkuDetails.subscribe(object : NoContextSubscriber<Map<String, SkuDetails>>() {
                    override fun call(map: Map<String, SkuDetails>) {
                        // Only the entry whose key equals the requested productId is used. An
                        // empty map, or one with no match, fails with the
                        // "cant_query_product_Info" string.
                        for (entry in map) {
                            if (TextUtils.equals(entry.key, gamePayEntity.productId)) {
                                val skuDetail = entry.value
                                skuDetails = skuDetail
                                val realAmount = GoogleOrderUtils.getRealAmount(skuDetail)
                                // The new entity stores `realAmount.toInt()`, while the report
                                // below keeps `realAmount` itself. Title, sku, description and
                                // currency come from Play. Product type, orderId, notifyUrl and
                                // expend are carried over from the request.
                                val entity = GamePayEntity(
                                        realAmount.toInt(),
                                        skuDetail.title,
                                        skuDetail.sku,
                                        skuDetail.description,
                                        gamePayEntity.productType,
                                        gamePayEntity.orderId,
                                        gamePayEntity.notifyUrl,
                                        gamePayEntity.expend,
                                        skuDetail.priceCurrencyCode)

                                // Overwrites the request values reported at PayStart with Play's
                                // values. productType here is `skuDetail.type`, not the request's
                                // type.
                                KibanaDataReportUtils.addData(dataMap,
                                        "amount" to realAmount,
                                        "productName" to skuDetail.title,
                                        "productId" to skuDetail.sku,
                                        "productDesc" to skuDetail.description,
                                        "productType" to skuDetail.type,
                                        "currency" to skuDetail.priceCurrencyCode)
                                KibanaDataReportUtils.handleMessage(dataMap, "Querying skuDetails succeed")
                                subscriber.onNext(entity)
                                // Returns after the first match, so at most one entity is emitted.
                                return
                            }
                        }
                        subscriber.onError(OSException(OSTools.getString("cant_query_product_Info")))
                    }

                    // The base handling runs first, then the error is passed down the chain.
                    override fun onError(throwable: Throwable) {
                        super.onError(throwable)
                        subscriber.onError(throwable)
                    }

                })
                payAgent.querySkuDetails(sku)
            }

    /**
     * A null country falls back to "CHN". Google Play's display name is passed as the platform,
     * and "" is passed as the fourth argument.
     */
    private fun createOrder(gamePayEntity: GamePayEntity): Observable<GoogleOrder> {
        dataMap?.set("scene", PayScene.CreateOrder.name)
        val country = CountryUtils.getCountry()
        return Observable.create<GoogleOrder> { subscriber ->
            mModel.createOrder(country
                    ?: "CHN", gamePayEntity.orderId, PayPlat.GooglePlay.displayName, "", gamePayEntity.currency, gamePayEntity.amount,
                    gamePayEntity.productId, gamePayEntity.productName, gamePayEntity.notifyUrl, gamePayEntity.expend)
                    .subscribe(object : OverSeaProgressSubscriber<CreateOrderEntity>(mActivity.sdkActivity as Activity) {
                        override fun call(orderEntity: CreateOrderEntity) {
                            handleCreateOrderMsg(gamePayEntity, orderEntity, subscriber)
                        }

                        // Every failure is reported and passed to the chain. For an `APIException`
                        // with `isPayLimit4Janpan` on an account whose type is not 3, or with
                        // `isAi`, only the dialog is dismissed and the base `onError` is skipped.
                        // All other errors go through the base handler.
                        override fun onError(t: Throwable) {
                            KibanaDataReportUtils.handleThrowable(dataMap, t, "Creating order failed | ")
                            when (t) {
                                is APIException -> {
                                    if (t.isPayLimit4Janpan && SdkConfig.getInstance().currentAccount.type != 3) {
                                        dismissDialog()
                                    } else if (t.isAi) {
                                        dismissDialog()
                                    } else {
                                        super.onError(t)
                                    }
                                }
                                else -> super.onError(t)
                            }
                            subscriber.onError(t)
                        }
                    })
        }.subscribeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Subscribes to purchase results, moving them to io, before the billing UI is launched. That
     * way the listener is in place when results arrive.
     */
    private fun launchBillingFlow(googleOrder: GoogleOrder): Observable<Purchase> {
        return Observable.create { subscriber ->
            dataMap?.set("scene", PayScene.LaunchBilling.name)
            payAgent.launchBillingFlow.purchases
                    .observeOn(Schedulers.io())
                    .subscribe(object : NoContextSubscriber<List<Purchase>>() {
                        override fun call(purchases: List<Purchase>) {
                            handleLaunchBillingPurchase(purchases, googleOrder, subscriber)
                        }

                        // Code 7 on an order whose productType is "1" first triggers a retry of
                        // pending Google orders. The error is still passed on afterwards.
                        override fun handleOnError(throwable: Throwable) {
                            if (throwable is OSException && throwable.code == 7 // ITEM_ALREADY_OWNED 该商品已有库存，需要处理未处理订单
                                    && googleOrder.productType == "1") {
                                GoogleOrderRetry.getInstance(mActivity.sdkActivity.application).retry()
                            }
                            subscriber.onError(throwable)
                        }
                    })
            // Throws if `skuDetails` was never set. In `googlePay` this cannot happen, because
            // `querySkuDetail` assigns it before emitting.
            payAgent.launchGoogleIAB(mActivity.sdkActivity as Activity, skuDetails!!)
        }
    }

    /**
     * A null order fails at once. When `selectFinish` (called with false) returns true, the stored
     * order is deleted and `orderNo` is emitted. When it returns false, the chain fails with the
     * "finish order fail" string.
     */
    private fun finishOrder(googleOrder: GoogleOrder?): Observable<String?> {
        return Observable.create<String?> { subscriber ->
            if (googleOrder != null) {
                GoogleOrderFinish(dataMap).selectFinish(payAgent, googleOrder, false)
                        .observeOn(Schedulers.io()).subscribe(object : NoContextSubscriber<Boolean>() {
                            override fun call(result: Boolean) {
                                if (result) {
                                    update(googleOrder)
                                    subscriber.onNext(orderNo)
                                } else {
                                    subscriber.onError(OSException(OSTools.getString("finish order fail")))
                                }
                            }

                            override fun handleOnError(e: Throwable) {
                                subscriber.onError(e)
                            }
                        })
            } else {
                subscriber.onError(OSException("empty google order"))
            }
        }
    }

    /**
     * Takes the first purchase whose sku equals the order's productId. It reports that purchase's
     * JSON and signature, stores the merged order and emits the purchase. If nothing matches, the
     * chain fails.
     */
    private fun handleLaunchBillingPurchase(purchaseList: List<Purchase>, googleOrder: GoogleOrder, subscriber: Subscriber<in Purchase>) {
        for (purchase in purchaseList) {
            if (TextUtils.equals(purchase.sku, googleOrder.productId)) {
                KibanaDataReportUtils.addData(dataMap,
                        "receipt" to purchase.originalJson,
                        "receipt_sign" to purchase.signature)
                KibanaDataReportUtils.handleMessage(dataMap, "Launching billing succeed")
                update(googleOrder, purchase) //根据purchase丰富googleOrder信息 并入库
                subscriber.onNext(purchase)
                return
            }
        }
        subscriber.onError(OSException("Launching billing failed | not find purchase with same productId"))
    }

    /**
     * An empty or null orderNo fails with "empty orderId!". Otherwise productId and productType
     * are copied from the request onto the server entity before it is turned into a GoogleOrder.
     * `productType!!` throws if the request had none.
     */
    private fun handleCreateOrderMsg(gamePayEntity: GamePayEntity, orderEntity: CreateOrderEntity, subscriber: Subscriber<in GoogleOrder>) {
        if (!TextUtils.isEmpty(orderEntity.orderNo)) {
            orderEntity.apply {
                productId = gamePayEntity.productId
                productType = gamePayEntity.productType!!
            }
            orderNo = orderEntity.orderNo
            // The success report is sent from a copy, so "result" is never added to the shared
            // `dataMap`. "sdkOrderId" is added to the shared map afterwards, so later steps report
            // it.
            val map = LinkedHashMap<String, Any?>()
            for ((key, value) in dataMap.orEmpty().entries) {
                map[key] = value
            }
            map["result"] = orderEntity.toString()
            KibanaDataReportUtils.handleMessage(map, "Creating order succeed")
            KibanaDataReportUtils.addData(dataMap, "sdkOrderId" to orderEntity.orderNo!!)

            subscriber.onNext(GoogleOrderUtils.input(orderEntity))
        } else {
            subscriber.onError(OSException("empty orderId!"))
        }
    }

    /**
     * Builds an order from the purchase and merges it into `googleOrder` with
     * `acquireGoogleApart`, then `replaceOrder` writes the result. A null `googleOrder` writes
     * nothing.
     */
    private fun update(googleOrder: GoogleOrder?, purchase: Purchase) {
        val googleOrderDao: GoogleOrderDao = GoogleOrderDaoImpl()
        val googleOrderRule = GoogleOrderUtils.input(purchase)
        if (googleOrder != null) {
            GoogleOrderUtils.acquireGoogleApart(googleOrder, googleOrderRule)
            googleOrderDao.replaceOrder(googleOrder)
        }
    }

    /**
     * Deletes the stored order by its productId. It is called after finishing succeeds, and a null
     * order is ignored.
     */
    fun update(googleOrder: GoogleOrder?) {
        val googleOrderDao: GoogleOrderDao = GoogleOrderDaoImpl()
        if (googleOrder != null) {
            googleOrderDao.deleteOrderByProductId(googleOrder.productId)
        }
    }

    /**
     * Disconnects the billing agent after the base cleanup.
     */
    override fun onDestroy() {
        super.onDestroy()
        payAgent.disconnect()
    }

}
