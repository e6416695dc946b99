/*
 * A query for store sku details. Builder collects the sku id list and the type, and build copies
 * both into a new SkuDetailsParams that exposes them through getters only.
 */
package com.xiaomi.billingclient.api;

import java.util.List;

/**
 * The sku ids and the sku type ("inapp" or "subs") of a sku details query.
 */
public class SkuDetailsParams {
    private String skuType;
    /**
     * Held as given, not copied, so later changes the caller makes to its list show through
     * getSkuList.
     */
    private List<String> skuList;

    public String getSkuType() {
        return skuType;
    }

    public List<String> getSkuList() {
        return skuList;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private String skuType;
        private List<String> skuList;

        /**
         * Private; obtain one through newBuilder.
         */
        private Builder() {
        }

        public Builder setSkusList(List<String> skuList) {
            this.skuList = skuList;
            return this;
        }

        public Builder setType(String skuType) {
            this.skuType = skuType;
            return this;
        }

        public SkuDetailsParams build() {
            SkuDetailsParams params = new SkuDetailsParams();
            params.skuType = skuType;
            params.skuList = skuList;
            return params;
        }
    }
}
