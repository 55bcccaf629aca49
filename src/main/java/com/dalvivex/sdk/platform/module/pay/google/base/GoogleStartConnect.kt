/*
 * Connects a BillingClient to Google Play and runs queued callbacks once the connection attempt
 * ends. If the client is already ready, the callback passed to the second connect runs at once.
 * Otherwise it is queued and startConnection is called. Both setup-finished and disconnect flush
 * the queue, so each callback runs whether or not setup succeeded and must check isReady itself.
 */
package com.dalvivex.sdk.platform.module.pay.google.base

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.landaRen.support.utils.LogUtils

class GoogleStartConnect : BillingClientStateListener {
    private lateinit var billingClient: BillingClient
    /**
     * Guarded by this object's monitor; each entry is invoked once and the list is then cleared.
     */
    private val callbacks: MutableList<((client: BillingClient) -> Unit)?> = mutableListOf()
    fun connect(billingClient: BillingClient) {
        // Stored so syncCallback can pass the latest client to queued callbacks; a later connect
        // with another client replaces it for all pending entries.
        this.billingClient = billingClient
        if (!billingClient.isReady) {
            LogUtils.d("BillingClient Start connection...")
            billingClient.startConnection(this)
        }
    }

    fun connect(billingClient: BillingClient, callback: ((client: BillingClient) -> Unit)?) {
        this.billingClient = billingClient
        // Locking both here and in syncCallback keeps a callback from being added between the
        // flush and the clear, where it would be dropped without ever running.
        synchronized(this) {
            if (!billingClient.isReady) {
                callback?.let { callbacks.add(it) }
                LogUtils.d("BillingClient wait connection...")
                billingClient.startConnection(this)
            } else {
                callback?.invoke(billingClient)
            }
        }
    }

    override fun onBillingServiceDisconnected() {
        LogUtils.d("onBillingServiceDisconnected ")
        syncCallback()
    }

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        LogUtils.d("onBillingSetupFinished  ${billingResult.responseCode} ${billingResult.debugMessage}")
        syncCallback()
    }

    /**
     * Runs for a success, a failure or a disconnect alike, passing the same stored client each
     * time.
     */
    private fun syncCallback() {
        synchronized(this) {
            for (f in callbacks) {
                f?.invoke(billingClient)
            }
            callbacks.clear()
        }
    }

}
