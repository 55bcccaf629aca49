/*
 * Stand-in for Google Play Billing's product details, not the library (see BillingClient).
 */
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku, type, price, currencyCode;
    private final long priceMicros;

    SkuDetails(String sku, String type, String price, long priceMicros, String currencyCode) {
        this.sku = sku;
        this.type = type;
        this.price = price;
        this.priceMicros = priceMicros;
        this.currencyCode = currencyCode;
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }

    /**
     * Title and description are just the product id here, not the store listing's text.
     */
    public String getTitle() {
        return sku;
    }

    public String getDescription() {
        return sku;
    }

    public String getPrice() {
        return price;
    }

    public long getPriceAmountMicros() {
        return priceMicros;
    }

    public String getPriceCurrencyCode() {
        return currencyCode;
    }
}
