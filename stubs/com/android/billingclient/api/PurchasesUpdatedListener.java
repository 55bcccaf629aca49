/*
 * Stand-in for Google Play Billing's listener, not the library (see BillingClient).
 */
package com.android.billingclient.api;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, java.util.List<Purchase> purchases);
}
