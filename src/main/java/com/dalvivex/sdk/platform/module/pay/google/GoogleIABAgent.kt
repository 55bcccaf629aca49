/*
 * Owns one BillingClient and runs Google Play billing operations on it, each carried out by a
 * helper object that is handed the client. The client is built once in init with launchBillingFlow
 * as its purchase listener, so results from any launched flow reach that same object. Every
 * operation checks isReady first. If the client is not connected, it asks GoogleStartConnect to
 * connect and runs the operation inside the block passed to connect; otherwise it runs at once.
 * disconnect ends the connection on the shared client.
 */
package com.dalvivex.sdk.platform.module.pay.google

import android.app.Activity
import android.content.Context

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.SkuDetails
import com.landaRen.support.utils.LogUtils
import com.dalvivex.sdk.platform.module.pay.google.base.GoogleAcknowledge
import com.dalvivex.sdk.platform.module.pay.google.base.GoogleLaunchBillingFlow
import com.dalvivex.sdk.platform.module.pay.google.base.GoogleQueryPurchase
import com.dalvivex.sdk.platform.module.pay.google.base.GoogleQueryPurchaseHistory
import com.dalvivex.sdk.platform.module.pay.google.base.GoogleQuerySkuDetail
import com.dalvivex.sdk.platform.module.pay.google.base.GoogleStartConnect

/**
 * 持有 BillingClient，连接就绪后把具体操作交给各个 Google 支付操作类去执行
 */
class GoogleIABAgent(private val app: Context) {

    /**
     * Public, so callers can reach the same instance that create registers as the client's
     * listener.
     */
    val launchBillingFlow = GoogleLaunchBillingFlow()
    private val googleServiceConnect = GoogleStartConnect()
    /**
     * Assigned in init, so every public method sees a client that has been built.
     */
    private lateinit var billingClient: BillingClient

    init {
        create(launchBillingFlow)
    }

    /**
     *  创建 BillingClient 并注册购买监听
     */
    private fun create(
        launchBillingFlow: GoogleLaunchBillingFlow,
    ) {
        LogUtils.d("billingClient ON_CREATE")
        // The client is given the application context of app rather than app itself.
        billingClient = BillingClient.newBuilder(app.applicationContext)
            .setListener(launchBillingFlow)
            .enablePendingPurchases()
            .build()
    }

    /**
     *  唤起支付sdk
     */
    fun launchGoogleIAB(activity: Activity, skuDetails: SkuDetails) {
        // Launching needs a connected client. When the client is not ready, the launch is deferred
        // to the block passed to connect.
        if (!billingClient.isReady) {
            googleServiceConnect.connect(billingClient) {
                launchBillingFlow.launchGoogleIAB(activity, billingClient, skuDetails)
            }
        } else {
            launchBillingFlow.launchGoogleIAB(activity, billingClient, skuDetails)
        }
    }

    /**
     *  查询未处理订单
     */
    fun queryPurchasesOffline(googleQueryPurchase: GoogleQueryPurchase) {
        // Same ready-or-connect pattern as launchGoogleIAB; the helper is handed the shared
        // client.
        if (!billingClient.isReady) {
            googleServiceConnect.connect(billingClient) {
                googleQueryPurchase.queryPurchases(billingClient)
            }
        } else {
            googleQueryPurchase.queryPurchases(billingClient)
        }
    }

    /**
     *  查询最近获得订单
     */
    fun queryPurchasesOnline(googleQueryPurchaseHistory: GoogleQueryPurchaseHistory) {
        if (!billingClient.isReady) {
            googleServiceConnect.connect(billingClient) {
                googleQueryPurchaseHistory.queryPurchasesOnline(billingClient)
            }
        } else {
            googleQueryPurchaseHistory.queryPurchasesOnline(billingClient)
        }
    }

    /**
     *  查询商品详情
     */
    fun querySkuDetails(querySkuDetails: GoogleQuerySkuDetail) {
        // The helper performs the query with the shared client and handles the result itself; this
        // method returns nothing.
        if (!billingClient.isReady) {
            googleServiceConnect.connect(billingClient) {
                querySkuDetails.querySkuDetails(billingClient)
            }
        } else {
            querySkuDetails.querySkuDetails(billingClient)
        }
    }

    /**
     *  消耗掉游戏币后，需要ack消耗
     */
    fun ackConsume(googleAcknowledge: GoogleAcknowledge) {
        // As with the other operations, the ack runs either at once or only after the connect
        // block is invoked.
        if (!billingClient.isReady) {
            googleServiceConnect.connect(billingClient) {
                googleAcknowledge.ackConsume(billingClient)
            }
        } else {
            googleAcknowledge.ackConsume(billingClient)
        }
    }

    /**
     * 断开与 Google Play 的连接
     */
    fun disconnect() {
        // Ends the connection on the shared client. billingClient stays assigned, so later calls
        // find isReady false and go through connect again.
        billingClient.endConnection()
    }
}
