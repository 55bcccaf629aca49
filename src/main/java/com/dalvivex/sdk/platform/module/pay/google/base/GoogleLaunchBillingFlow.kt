/*
 * Opens the Google Play purchase screen for one SkuDetails and relays the result of that flow to
 * subscribers of purchases. launchGoogleIAB builds the flow parameters and, when a configuration
 * flag allows it, tags them with the stored account uid and the game's role id. It only logs the
 * immediate launch result. The purchases themselves arrive later through onPurchasesUpdated, which
 * reaches this object only if the same instance was registered as the BillingClient's
 * PurchasesUpdatedListener.
 */
package com.dalvivex.sdk.platform.module.pay.google.base

import android.app.Activity
import android.text.TextUtils

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.torvinor.lib.third.rx.subjects.PublishSubject
import com.torvinor.support.base.BaseInfo
import com.torvinor.support.constants.Keys
import com.landaRen.support.utils.LogUtils
import com.dalvivex.sdk.platform.common.OSException
import com.dalvivex.sdk.platform.common.db.daoImpl.AccountDaoImpl
import com.dalvivex.sdk.platform.common.utils.OSTools
import com.dalvivex.sdk.platform.config.SdkConfig

class GoogleLaunchBillingFlow : PurchasesUpdatedListener {
    /**
     * Emits the non-empty purchase list of a successful flow; every failure, including a user
     * cancellation, arrives as an OSException instead.
     */
    val purchases: PublishSubject<List<Purchase>> = PublishSubject.create()
    val accountDao = AccountDaoImpl()

    fun launchGoogleIAB(activity: Activity, billingClient: BillingClient, skuDetails: SkuDetails) {
        val builder = BillingFlowParams.newBuilder().setSkuDetails(skuDetails)
        val config = BaseInfo.getInstance().config
        // Binding happens only when the config map holds the key and its value is the Boolean
        // true; a String "true" or any other type leaves both ids unset.
        if (config.containsKey(Keys.ENABLE_BIND_GOOGLE_PAY_AID_UID)) {
            val flag = config[Keys.ENABLE_BIND_GOOGLE_PAY_AID_UID]
            if (flag is Boolean && flag) {
                val firstAccount = accountDao.firstAccount
                // An empty or missing uid is skipped rather than sent, so in that case Play
                // receives no account id.
                if (firstAccount != null && !TextUtils.isEmpty(firstAccount.uid)) {
                    builder.setObfuscatedAccountId(firstAccount.uid)
                }
                val roleId: String? = SdkConfig.getInstance().gameConfig.roleId
                if (SdkConfig.getInstance().gameConfig != null && !TextUtils.isEmpty(roleId)) {
                    builder.setObfuscatedProfileId(roleId)
                }
            }
        }

        val billingFlowParams = builder.build()
        LogUtils.i("launchGoogleIAB: sku: " + billingFlowParams.sku + ", oldSku: " + billingFlowParams.oldSku)
        // When the client is not ready, the error is emitted and the launch is skipped, so no
        // onPurchasesUpdated call follows for this attempt.
        if (!billingClient.isReady) {
            LogUtils.i("launchBillingFlow: billingClient is not ready")
            purchases.onError(OSException("Launching billing failed | ${OSTools.getString("google service unavailable")}"))
            return
        }

        // The launch result is only logged and never emitted; subscribers learn the outcome solely
        // through onPurchasesUpdated.
        val billingResult = billingClient.launchBillingFlow(activity, billingFlowParams)
        val responseCode = billingResult?.responseCode
        val debugMessage = billingResult?.debugMessage
        LogUtils.d("launchBillingFlow: BillingResponse $responseCode $debugMessage")

    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        val responseCode = billingResult.responseCode
        val debugMessage = billingResult.debugMessage
        LogUtils.d("onPurchasesUpdated: $responseCode $debugMessage")
        when (responseCode) {
            // An OK response with a null or empty list still counts as a failure, so onNext never
            // carries an empty list.
            BillingResponseCode.OK -> if (purchases != null && purchases.isNotEmpty()) {
                LogUtils.d("processPurchases: ${purchases.size} purchase(s)")
                this.purchases.onNext(purchases)
            } else {
                LogUtils.d("onPurchasesUpdated: null purchase list")
                this.purchases.onError(OSException("Launching billing failed | null or empty purchase list"))
            }
            else -> this.purchases.onError(OSException(responseCode, "Launching billing failed | $debugMessage"))
        }
    }
}
