/*
 * A purchase-flow request: newBuilder hands out a Builder, and build copies its values into a new
 * BillingFlowParams, which has getters and no setters. Builder carries only the sku details and
 * the profile id. Every other field keeps its Java default: null, or false for
 * isOfferPersonalized.
 */
package com.xiaomi.billingclient.api;

/**
 * What launchBillingFlow buys: the sku, the developer's account and profile ids, and for a
 * subscription change the purchase it replaces.
 */
public class BillingFlowParams {
    /**
     * Set from Builder.setSkuDetails; null when the builder was never given one.
     */
    private SkuDetails skuDetails;
    private String obfuscatedAccountId;
    private String obfuscatedProfileId;
    private String webHookUrl;
    private String offerToken;
    private boolean offerPersonalized;
    /**
     * Stays null for params made by Builder.
     */
    private SubscriptionUpdateParams subscriptionUpdateParams;

    public SkuDetails getSkuDetails() {
        return skuDetails;
    }

    public String getObfuscatedAccountId() {
        return obfuscatedAccountId;
    }

    public String getObfuscatedProfileId() {
        return obfuscatedProfileId;
    }

    public String getWebHookUrl() {
        return webHookUrl;
    }

    public String getOfferToken() {
        return offerToken;
    }

    public boolean isOfferPersonalized() {
        return offerPersonalized;
    }

    public SubscriptionUpdateParams getSubscriptionUpdateParams() {
        return subscriptionUpdateParams;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private SkuDetails skuDetails;
        private String obfuscatedProfileId;

        /**
         * Private, so newBuilder is the only way to get one.
         */
        private Builder() {
        }

        public Builder setSkuDetails(SkuDetails skuDetails) {
            this.skuDetails = skuDetails;
            return this;
        }

        public Builder setObfuscatedProfileId(String obfuscatedProfileId) {
            this.obfuscatedProfileId = obfuscatedProfileId;
            return this;
        }

        public BillingFlowParams build() {
            // Each build makes a new object, so changing the builder afterwards leaves params
            // already built untouched.
            BillingFlowParams params = new BillingFlowParams();
            params.skuDetails = skuDetails;
            params.obfuscatedProfileId = obfuscatedProfileId;
            return params;
        }
    }

    /**
     * The purchase a subscription change replaces, and how it is replaced.
     */
    public static class SubscriptionUpdateParams {
        /**
         * Nothing in this class assigns these, so an instance made here reports null and 0.
         */
        private String oldPurchaseToken;
        private int subscriptionReplacementMode;

        public String getOldPurchaseToken() {
            return oldPurchaseToken;
        }

        public int getSubscriptionReplacementMode() {
            return subscriptionReplacementMode;
        }
    }
}
