/*
 * Stand-in for Google Play Billing's client, not the library: there is no store here, so no purchase is ever made.
 * The connection comes up at once, product queries answer details built from the ids asked (priced in the device's
 * currency from `prices`, in micros, which only a test sets: 0 otherwise), and a purchase flow ends with
 * USER_CANCELED. Only what a test puts in `purchases` (purchases the user is taken to hold) is ever handed back as
 * bought, consumed or acknowledged. As the library does, it answers its listeners on the main thread.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class BillingClient {
    public static final List<Purchase> purchases = new CopyOnWriteArrayList<>();
    public static final Map<String, Long> prices = new ConcurrentHashMap<>();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        MAIN.post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
        });
    }

    public void endConnection() {
        ready = false;
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        Purchase bought = find(params.getSku(), null);
        MAIN.post(() -> listener.onPurchasesUpdated(bought == null
                ? new BillingResult(BillingResponseCode.USER_CANCELED, "no purchase made") : new BillingResult(BillingResponseCode.OK, ""),
                bought == null ? null : Collections.singletonList(bought)));
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener l) {
        NumberFormat format = NumberFormat.getCurrencyInstance();
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            long micros = prices.getOrDefault(sku, 0L);
            details.add(new SkuDetails(sku, params.getType(), format.format(micros / 1e6), micros, format.getCurrency().getCurrencyCode()));
        }
        MAIN.post(() -> l.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), details));
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        // Subscriptions never count as held in this stub: any type but INAPP gives an empty list,
        // where the library lists the subscriptions the user holds.
        return new Purchase.PurchasesResult(SkuType.INAPP.equals(skuType) ? new ArrayList<>(purchases) : new ArrayList<>());
    }

    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener l) {
        // History is built from the purchases still held, so a consumed one drops out; the
        // library's history keeps the latest purchase of each product even once consumed.
        List<PurchaseHistoryRecord> records = new ArrayList<>();
        for (Purchase p : queryPurchases(skuType).getPurchasesList()) {
            records.add(new PurchaseHistoryRecord(p.getOriginalJson(), p.getSignature()));
        }
        MAIN.post(() -> l.onPurchaseHistoryResponse(new BillingResult(BillingResponseCode.OK, ""), records));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener l) {
        Purchase p = find(null, params.getPurchaseToken());
        purchases.remove(p);
        MAIN.post(() -> l.onConsumeResponse(result(p), params.getPurchaseToken()));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener l) {
        BillingResult result = result(find(null, params.getPurchaseToken()));
        MAIN.post(() -> l.onAcknowledgePurchaseResponse(result));
    }

    private static BillingResult result(Purchase held) {
        return held == null ? new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "item not owned")
                : new BillingResult(BillingResponseCode.OK, "");
    }

    private static Purchase find(String sku, String token) {
        for (Purchase p : purchases) {
            if (p.getSku().equals(sku) || p.getPurchaseToken().equals(token)) return p;
        }
        return null;
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Builds without checks; the library's build throws when no listener was set or pending
         * purchases were not enabled.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_NOT_OWNED = 8;
    }
}
