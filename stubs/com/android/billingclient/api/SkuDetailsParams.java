package com.android.billingclient.api;

import java.util.List;

/** Stand-in for Google Play Billing Library 4 (a billing service, not rebuilt here). */
public final class SkuDetailsParams {
    private List<String> skusList;
    private String skuType;

    public static Builder newBuilder() {
        return new Builder();
    }

    public List<String> getSkusList() {
        return skusList;
    }

    public String getSkuType() {
        return skuType;
    }

    public static final class Builder {
        private final SkuDetailsParams params = new SkuDetailsParams();

        public Builder setSkusList(List<String> skusList) {
            params.skusList = skusList;
            return this;
        }

        public Builder setType(String skuType) {
            params.skuType = skuType;
            return this;
        }

        /**
         * The Billing Library throws when type or SKU list is unset; this stub keeps nulls.
         */
        public SkuDetailsParams build() {
            return params;
        }
    }
}
