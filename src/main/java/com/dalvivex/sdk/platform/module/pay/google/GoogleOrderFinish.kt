/*
 * Finishes one Google Play purchase as a single Observable<Boolean>: it verifies the order with
 * the server, falls back to reissuing it through the first-payment API when verification cannot be
 * attempted, and acknowledges the purchase when either step succeeds. The shared dataMap is the
 * report context: each stage rewrites its "scene" key and adds fields, and per-request copies of
 * it are sent through KibanaDataReportUtils. Acknowledgement and SKU lookup subscribe to a result
 * stream first and only then ask the GoogleIABAgent to start the work. Those subscriptions go into
 * compositeSubscription, and destroy cancels them and empties dataMap.
 */
package com.dalvivex.sdk.platform.module.pay.google

import android.text.TextUtils
import com.android.billingclient.api.SkuDetails
import com.torvinor.lib.third.rx.Observable
import com.torvinor.lib.third.rx.Subscriber
import com.torvinor.lib.third.rx.android.schedulers.AndroidSchedulers
import com.torvinor.lib.third.rx.schedulers.Schedulers
import com.torvinor.lib.third.rx.subscriptions.CompositeSubscription
import com.torvinor.support.base.BaseInfo
import com.landaRen.support.http.APIException
import com.landaRen.support.http.HttpUtils
import com.landaRen.support.http.SafeSubscriber
import com.landaRen.support.utils.LogUtils
import com.dalvivex.sdk.platform.common.OSException
import com.dalvivex.sdk.platform.common.db.daoImpl.AccountDaoImpl
import com.dalvivex.sdk.platform.common.db.daoImpl.GoogleOrderDaoImpl
import com.dalvivex.sdk.platform.common.http.ApiServer
import com.dalvivex.sdk.platform.common.http.NoContextSubscriber
import com.dalvivex.sdk.platform.common.http.OverSeaProgressSubscriber
import com.dalvivex.sdk.platform.common.utils.GoogleOrderUtils
import com.dalvivex.sdk.platform.common.utils.HttpCompleteUtils
import com.dalvivex.sdk.platform.common.utils.KibanaDataReportUtils
import com.dalvivex.sdk.platform.common.utils.OSTools
import com.dalvivex.sdk.platform.config.SdkConfig
import com.dalvivex.sdk.platform.constants.MDKOverSeaDomain
import com.dalvivex.sdk.platform.constants.PayPlat
import com.dalvivex.sdk.platform.constants.PayRetryScene
import com.dalvivex.sdk.platform.constants.PayScene
import com.dalvivex.sdk.platform.entity.FirstPaymentEntity
import com.dalvivex.sdk.platform.entity.GoogleOrder
import com.dalvivex.sdk.platform.entity.PayVerifyEntity
import com.dalvivex.sdk.platform.module.pay.google.base.GoogleAcknowledge
import com.dalvivex.sdk.platform.module.pay.google.base.GoogleQuerySkuDetail
import org.json.JSONArray
import org.json.JSONObject

/**
 * dataMap may be null, so every read or write of it goes through a safe call and reporting then
 * runs without context.
 */
class GoogleOrderFinish(val dataMap: MutableMap<String, Any?>?) {

    /**
     * Holds the subscriptions made in acknowledge and querySkuDetail, so destroy can cancel Play
     * callbacks that are still pending.
     */
    private val compositeSubscription = CompositeSubscription()

    /**
     * Public entry point. slient picks a verify subscriber that needs no activity (true) or one
     * built on the configured activity (false).
     */
    fun selectFinish(
        agent: GoogleIABAgent,
        order: GoogleOrder,
        slient: Boolean
    ): Observable<Boolean> {
        return serialFinish(agent, order, slient)
    }

    // Verify the order, reissue it if verification did not succeed, then acknowledge on success.
    private fun serialFinish(
        agent: GoogleIABAgent,
        googleOrder: GoogleOrder,
        slient: Boolean
    ): Observable<Boolean> {
        // verify emits false only when the order lacks the fields needed to verify. Server
        // failures and txid mismatches arrive as errors, which skip both later steps and end the
        // chain with an error.
        return verify(googleOrder, slient).flatMap { result ->
            if (!result) return@flatMap reissue(googleOrder, agent)
            return@flatMap Observable.just(result)
        }.flatMap { result ->
            if (result) return@flatMap acknowledge(agent, googleOrder)
            return@flatMap Observable.just(result)
        }
    }


    private fun verify(order: GoogleOrder, slient: Boolean): Observable<Boolean> {
        LogUtils.d("verify start")
        dataMap?.let {
            // The scene moves LaunchBilling to PayVerify and PayRetryStart to PayRetryVerify. Any
            // other value, including a missing key (read as "null"), is left as it is.
            it["scene"].toString().apply {
                when {
                    TextUtils.equals(this, PayScene.LaunchBilling.name) -> it["scene"] =
                        PayScene.PayVerify.name
                    TextUtils.equals(this, PayRetryScene.PayRetryStart.name) -> it["scene"] =
                        PayRetryScene.PayRetryVerify.name
                }
            }
        }
        // This early false is the signal serialFinish uses to try a reissue instead.
        if (!GoogleOrderUtils.isEnoughToVerify(order)) {
            KibanaDataReportUtils.handleMessage(
                dataMap,
                "Verifying failed | parameter not enough"
            )
            return Observable.just(false)
        }
        val firstAccount = AccountDaoImpl().firstAccount
        val gameConfig = SdkConfig.getInstance().gameConfig
        // txid and order_no are single-element arrays so the server receives them as lists. The
        // reply is checked against this same one-element shape in handleVerifyOnSucceed.
        val params: HashMap<String, Any?> = hashMapOf(
            "txid" to arrayOf(order.googleOrderNo),
            "order_no" to arrayOf(order.orderNo),
            "receipt" to order.originJson,
            "game" to gameConfig.gameKey,
            "client_type" to BaseInfo.getInstance().clientType,
            "device" to gameConfig.deviceId,
            "receipt_sign" to order.signature
        )
        // The signature covers only the keys present at this point. account_id and game_token are
        // added afterwards, so they are sent but not signed.
        params["sign"] = HttpCompleteUtils.generateSign(params)
        params["account_id"] = firstAccount?.uid?.toInt()
        params["game_token"] = firstAccount?.token

        // The upload map is a copy, so the request-only keys params, address and result never leak
        // into the shared dataMap.
        val uploadDataMap = HashMap<String, Any?>()
        dataMap?.let {
            for (entry in it) {
                uploadDataMap[entry.key] = entry.value
            }
        }
        // paramsJson is built only for the report. The request body is built from params itself
        // further down.
        val paramsJson = JSONObject()
        for (key in params.keys) {
            val value = params[key]
            try {
                when (value) {
                    is Array<*> -> {
                        val jSONArray = JSONArray()
                        for (s in value)
                            jSONArray.put(s)
                        paramsJson.put(key, jSONArray)
                    }
                    else -> {
                        paramsJson.put(key, value)
                    }
                }
            } catch (e: Exception) {
                LogUtils.d("verify param is not type of json")
            }
        }
        uploadDataMap["params"] = paramsJson.toString()
        uploadDataMap["address"] =
            MDKOverSeaDomain.baseSdkLogin
        KibanaDataReportUtils.handleMessage(uploadDataMap, "Verifying request")
        // The request is deferred until subscription, and the Rx subscriber is handed to the
        // success and failure handlers, which emit the result.
        return Observable.create(Observable.OnSubscribe<Boolean> {
            val safeSubscriber: SafeSubscriber<PayVerifyEntity> =
                if (slient) object : NoContextSubscriber<PayVerifyEntity>() {
                    override fun call(entity: PayVerifyEntity) {
                        handleVerifyOnSucceed(entity, order, uploadDataMap, it)
                    }

                    override fun onError(t: Throwable) {
                        // The base class handles the error first, and then the order-specific
                        // reporting runs.
                        super.onError(t)
                        handleVerifyOnFailed(t, order, uploadDataMap, it)
                    }
                } else object : OverSeaProgressSubscriber<PayVerifyEntity>(SdkConfig.getInstance().activity) {
                    override fun call(entity: PayVerifyEntity) {
                        handleVerifyOnSucceed(entity, order, uploadDataMap, it)
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        handleVerifyOnFailed(e, order, uploadDataMap, it)
                    }
                }
            HttpUtils.compose(
                HttpUtils.create(ApiServer::class.java, MDKOverSeaDomain.baseSdkLogin).payVerify(
                    SdkConfig.getInstance().lang, HttpCompleteUtils.generateRequestBody(params.toMutableMap())
                )
            ).subscribe(safeSubscriber)
        }).subscribeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Success needs exactly one returned txid, equal to the order's Google number. For example,
     * txids [A, B] fail even when A matches, and the mismatch is raised as an OSException, not
     * emitted as false.
     */
    fun handleVerifyOnSucceed(
        entity: PayVerifyEntity,
        order: GoogleOrder,
        uploadDataMap: HashMap<String, Any?>,
        it: Subscriber<in Boolean>
    ) {
        uploadDataMap["result"] = entity.toString()
        if (entity.txids.size == 1 && TextUtils.equals(entity.txids[0], order.googleOrderNo)) {
            KibanaDataReportUtils.handleMessage(
                uploadDataMap, "Verifying succeed"
            )
            it.onNext(true)
        } else {
            it.onError(OSException("Verifying failed | txid error"))
        }
    }

    /**
     * Every failure is reported and re-raised, so serialFinish never reissues after a server
     * rejection.
     */
    fun handleVerifyOnFailed(
        t: Throwable,
        order: GoogleOrder,
        uploadDataMap: HashMap<String, Any?>,
        it: Subscriber<in Boolean>
    ) {
        // Error code 121 drops the locally stored order
        if (t is APIException && t.code == 121) {
            // The locally stored copy is deleted only for this error code, and the error is still
            // passed on.
            GoogleOrderDaoImpl().deleteOrderByGoodleOrderId(order.googleOrderNo)
        }
        KibanaDataReportUtils.handleThrowable(
            uploadDataMap, t, "Verifying failed | "
        )
        it.onError(t)
    }

    private fun acknowledge(agent: GoogleIABAgent, order: GoogleOrder): Observable<Boolean> {
        // Consumption is reported as PayConsume after a normal verify, or as PayRetryConsume after
        // a retry verify or a reissue.
        return Observable.create(Observable.OnSubscribe { subscriber ->
            LogUtils.d("acknowledge start")
            dataMap?.let {
                it["scene"].toString().apply {
                    when {
                        TextUtils.equals(this, PayScene.PayVerify.name) ->
                            it["scene"] = PayScene.PayConsume.name
                        TextUtils.equals(this, PayRetryScene.PayRetryVerify.name)
                                || TextUtils.equals(this, PayRetryScene.Reissue.name) ->
                            it["scene"] =
                                PayRetryScene.PayRetryConsume.name
                    }
                }
            }
            // Unlike verify and reissue, missing fields here end the chain with an error instead
            // of false.
            if (!GoogleOrderUtils.isEnoughToAck(order)) {
                KibanaDataReportUtils.handleMessage(
                    dataMap,
                    "Consuming order failed | parameter not enough"
                )
                subscriber.onError(OSException(OSTools.getString("consume fail")))
            } else {
                val ga = GoogleAcknowledge(order.productType, order.purchaseToken)
                // The response stream is subscribed before agent.ackConsume(ga) is called, so the
                // listener is in place when the agent starts the request. The emitted token is not
                // used; any success yields true.
                val s = ga.ackConsumeResponse
                    .observeOn(Schedulers.io())
                    .subscribe(object : NoContextSubscriber<String>() {
                        override fun call(token: String) {
                            KibanaDataReportUtils.handleMessage(
                                dataMap,
                                "Consuming order succeed"
                            )
                            subscriber.onNext(true)
                        }

                        override fun handleOnError(t: Throwable) {
                            subscriber.onError(t)
                        }
                    })
                // Registered so destroy can drop the callback if the finisher is torn down before
                // Play answers.
                compositeSubscription.add(s)
                agent.ackConsume(ga)
            }
        })
    }

    /**
     * Reports the first-payment call under the Reissue scene, whatever the previous scene was.
     * With no SKU details, title and currency are null and amount falls back to 0.
     */
    private fun firstPayment(
        order: GoogleOrder,
        skuDetails: SkuDetails?
    ): Observable<FirstPaymentEntity> {
        dataMap?.let {
            it["scene"] = PayRetryScene.Reissue.name
        }
        val firstAccount = AccountDaoImpl().firstAccount
        val buyerInfo = hashMapOf<String, Any?>(
            "account" to firstAccount?.uid,
            "token" to firstAccount?.token
        )
        val amount = skuDetails?.let { GoogleOrderUtils.getRealAmount(it) } ?: 0L
        val gameConfig = SdkConfig.getInstance().gameConfig
        val params: HashMap<String, Any?> = hashMapOf(
            "receipt" to order.originJson,
            "txid" to order.googleOrderNo,
            "game" to gameConfig.gameKey,
            "region" to gameConfig.region,
            "uid" to SdkConfig.getInstance().gameConfig.roleId,
            "goods_id" to order.productId,
            "goods_title" to skuDetails?.title,
            "currency" to skuDetails?.priceCurrencyCode,
            "amount" to amount,
            "device" to gameConfig.deviceId,
            "pay_plat" to PayPlat.GooglePlay.displayName,
            "client_type" to BaseInfo.getInstance().clientType,
            "receipt_sign" to order.signature
        )
        // Buyer account and token are nested under "who". The signature is computed from params
        // only, so "who" is not covered by it.
        val who = hashMapOf<String, Any?>("who" to buyerInfo)
        who.putAll(params)
        who["sign"] = HttpCompleteUtils.generateSign(params)
        val uploadDataMap = HashMap<String, Any?>()
        dataMap?.let {
            for (entry in it) {
                uploadDataMap[entry.key] = entry.value
            }
        }
        // This report uses HashMap.toString, not JSON as verify does.
        uploadDataMap["params"] = who.toString()
        uploadDataMap["address"] =
            MDKOverSeaDomain.baseSdkLogin
        KibanaDataReportUtils.handleMessage(uploadDataMap, "Reissuing order request")
        return HttpUtils.compose(
            HttpUtils.create(ApiServer::class.java, MDKOverSeaDomain.baseSdkLogin).firstPayment(
                SdkConfig.getInstance().lang, HttpCompleteUtils.generateRequestBody(who.toMutableMap())
            )
        )
    }

    /**
     * Missing reissue fields yield false, which serialFinish passes on without acknowledging.
     */
    private fun reissue(order: GoogleOrder, agent: GoogleIABAgent): Observable<Boolean> {
        if (!GoogleOrderUtils.isEnoughToReissue(order)) {
            KibanaDataReportUtils.handleMessage(
                dataMap,
                "Reissuing order failed | parameter not enough"
            )
            return Observable.just(false)
        }
        // The SKU lookup must succeed first; its error, or a missing SKU, goes to the error branch
        // below.
        return querySkuDetail(order, agent).flatMap {
            return@flatMap firstPayment(order, it)
        }.observeOn(Schedulers.io()).flatMap({ entity: FirstPaymentEntity ->
            val uploadDataMap = HashMap<String, Any?>()
            dataMap?.let {
                for (entry in it) {
                    uploadDataMap[entry.key] = entry.value
                }
            }
            uploadDataMap["result"] = entity.toString()
            var google = true
            // The Google number is compared only when the local order has one. An order with an
            // empty number accepts whatever txid the server returns.
            if (!TextUtils.isEmpty(order.googleOrderNo) && !TextUtils.equals(
                    entity.txid,
                    order.googleOrderNo
                )
            ) {
                google = false
            }
            var sdk = true
            // A non-empty server order number is written to dataMap as sdkOrderId even when the
            // txid check fails.
            if (!TextUtils.isEmpty(entity.orderNo)) {
                dataMap?.let {
                    it["sdkOrderId"] = entity.orderNo
                }
            } else {
                sdk = false
            }
            return@flatMap if (google && sdk) {
                // The caller's order object is changed in place, so the acknowledgement and later
                // use of this order see the server-assigned number.
                order.orderNo = entity.orderNo
                KibanaDataReportUtils.handleMessage(uploadDataMap, "Reissuing order succeed")
                Observable.just(true)
            } else {
                // Both checks failing gives the message "google orderNo weren't same,sdk orderNo
                // were empty".
                var errorMsg = ""
                if (!google)
                    errorMsg += "google orderNo weren't same,"
                if (!sdk)
                    errorMsg += "sdk orderNo were empty"
                KibanaDataReportUtils.handleMessage(
                    uploadDataMap,
                    "Reissuing order failed | $errorMsg"
                )
                Observable.just(false)
            }
        }, { e: Throwable ->
            val uploadDataMap = HashMap<String, Any?>()
            dataMap?.let {
                for (entry in it) {
                    uploadDataMap[entry.key] = entry.value
                }
            }
            KibanaDataReportUtils.handleThrowable(
                uploadDataMap, e, "Reissuing order failed | "
            )
            Observable.error(e)
        }, null)
    }

    /**
     * Sets the SKU-query scene, subscribes to the detail stream and then asks the agent to run the
     * query. The match is emitted on the io scheduler.
     */
    private fun querySkuDetail(order: GoogleOrder, agent: GoogleIABAgent): Observable<SkuDetails> {
        return Observable.create(Observable.OnSubscribe { subscriber ->
            dataMap?.let {
                it["scene"] = PayRetryScene.PayRetryQuerySkuDetails.name
            }
            val detail = GoogleQuerySkuDetail(order.productId, order.productType)
            val s = detail.skuWithSkuDetails
                .observeOn(Schedulers.io())
                .subscribe(object : NoContextSubscriber<Map<String, SkuDetails>>() {
                    override fun call(skuMap: Map<String, SkuDetails>) {
                        // Takes the first entry whose key equals the order's productId, adds its
                        // amount, title and currency to dataMap for later reports, and emits it.
                        // The return skips the not-found error.
                        for ((sku, skuDetail) in skuMap) {
                            if (TextUtils.equals(sku, order.productId)) {
                                KibanaDataReportUtils.addData(
                                    dataMap,
                                    "amount" to GoogleOrderUtils.getRealAmount(skuDetail),
                                    "productName" to skuDetail.title,
                                    "currency" to skuDetail.priceCurrencyCode
                                )
                                KibanaDataReportUtils.handleMessage(
                                    dataMap, "Querying skuDetails succeed"
                                )
                                subscriber.onNext(skuDetail)
                                return
                            }
                        }
                        // Reached when the result holds no entry for this productId, including
                        // when it is empty.
                        subscriber.onError(
                            OSException("Querying skuDetails failed | not find skuDetail with same productId")
                        )
                    }

                    override fun handleOnError(t: Throwable) {
                        subscriber.onError(t)
                    }
                })
            compositeSubscription.add(s)

            agent.querySkuDetails(detail)
        })
    }

    /**
     * Cancels pending Play callbacks and empties the shared report map. Because dataMap is cleared
     * and not replaced, later calls on this instance report without scene or order context.
     */
    fun destroy() {
        compositeSubscription.clear()
        dataMap?.clear()
    }

}
