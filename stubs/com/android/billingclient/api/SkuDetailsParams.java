/*
 * Stand-in for Google Play Billing's product query parameters, not the library (see BillingClient).
 */
package com.android.billingclient.api;

import java.util.List;

public class SkuDetailsParams {
    private String type;
    private List<String> skus;

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getType() {
        return type;
    }

    public List<String> getSkusList() {
        return skus;
    }

    public static class Builder {
        private final SkuDetailsParams params = new SkuDetailsParams();

        public Builder setType(String type) {
            params.type = type;
            return this;
        }

        public Builder setSkusList(List<String> skus) {
            params.skus = skus;
            return this;
        }

        /**
         * No checks here; the library's build throws when the type or the product list is unset.
         */
        public SkuDetailsParams build() {
            return params;
        }
    }
}
