/*
 * Finishes a Google Play purchase by either acknowledging or consuming it, depending on the
 * product type given at construction, and reports the outcome through a single PublishSubject. A
 * caller subscribes to ackConsumeResponse and then calls ackConsume with a BillingClient. Because
 * this object passes itself as the listener, the Billing library's answer arrives in
 * onConsumeResponse or onAcknowledgePurchaseResponse. Those callbacks emit either a value or an
 * OSException that carries the response code. A client that is not ready produces an error at
 * once, without contacting Play.
 */
package com.dalvivex.sdk.platform.module.pay.google.base

import android.text.TextUtils

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.torvinor.lib.third.rx.subjects.PublishSubject
import com.landaRen.support.utils.LogUtils
import com.dalvivex.sdk.platform.common.OSException
import com.dalvivex.sdk.platform.common.utils.OSTools

class GoogleAcknowledge(private val productType: String?, private val purchaseToken: String?) : AcknowledgePurchaseResponseListener,
    ConsumeResponseListener {
    /**
     * Emits the consumed purchase token after a consume, or an empty string after an acknowledge,
     * so the value alone shows which path ran; an error terminates the subject, so each instance
     * serves one operation.
     */
    val ackConsumeResponse: PublishSubject<String> = PublishSubject.create()
    override fun onConsumeResponse(billingResult: BillingResult, purchaseToken: String) {
        val responseCode = billingResult.responseCode
        val debugMessage = billingResult.debugMessage
        LogUtils.d("onConsumeResponse: $responseCode $debugMessage")
        // Any code other than OK, such as a user cancellation or an item that is not owned,
        // becomes an error carrying that code, so subscribers can branch on it.
        if (responseCode != BillingResponseCode.OK) {
            ackConsumeResponse.onError(OSException(responseCode, "Consuming order failed | $debugMessage"))
        } else {
            ackConsumeResponse.onNext(purchaseToken)
        }
    }

    override fun onAcknowledgePurchaseResponse(billingResult: BillingResult) {
        val responseCode = billingResult.responseCode
        val debugMessage = billingResult.debugMessage
        LogUtils.d("onAcknowledgePurchaseResponse type $productType: $responseCode $debugMessage")
        if (responseCode != BillingResponseCode.OK) {
            ackConsumeResponse.onError(OSException(responseCode, "Acknowledging order failed | $debugMessage"))
        } else {
            ackConsumeResponse.onNext("")
        }
    }

    /**
     * For example, type "2" is acknowledged, while type "1" or a null type fails both equals
     * checks and is consumed.
     */
    fun ackConsume(billingClient: BillingClient) {
        // product types "0" and "2" are acknowledged, every other type is consumed
        if (TextUtils.equals(productType, "0") || TextUtils.equals(productType, "2")) {
            acknowledge(billingClient)
        } else {
            consume(billingClient)
        }
    }

    private fun consume(billingClient: BillingClient) {
        if (purchaseToken != null) {
            val params = ConsumeParams.newBuilder()
            params.setPurchaseToken(purchaseToken)
            // The readiness check runs before consumeAsync, so a disconnected client gets its
            // error synchronously, inside this call, and no listener callback follows.
            if (!billingClient.isReady) {
                LogUtils.i("consumeAsync type $productType: billingClient is not ready")
                ackConsumeResponse.onError(OSException("Consuming order failed | ${OSTools.getString("google service unavailable")}"))
                return
            }
            billingClient.consumeAsync(params.build(), this)
        }
    }

    private fun acknowledge(billingClient: BillingClient) {
        if (purchaseToken != null) {
            val params = AcknowledgePurchaseParams.newBuilder()
            params.setPurchaseToken(purchaseToken).build()
            if (!billingClient.isReady) {
                LogUtils.i("acknowledgePurchase type $productType: billingClient is not ready")
                ackConsumeResponse.onError(OSException("Acknowledging order failed | ${OSTools.getString("google service unavailable")}"))
                return
            }
            billingClient.acknowledgePurchase(params.build(), this)
        }
    }
}
