/*
 * Holds a sku's parsed fields in private state set through setters, with nested static classes for
 * offers: at most one OneTimePurchaseOfferDetails per sku and a list of SubscriptionOfferDetails,
 * each of which wraps its pricing in a PricingPhases object holding a list of PricingPhase. Only
 * sku and type can be read back; every other field, and every field of the nested classes, has a
 * setter and no getter. Setters store what they get, nulls and lists by reference, with no checks.
 */
package com.iap.common.apiHelper;

import java.util.List;

/**
 * Fields of a sku as the billing service's JSON gives them.
 */
public abstract class ISkuDetails {
    private String title;
    private String sku;
    private String price;
    private String type;
    private String iconUrl;
    private String description;
    private String priceRegion;
    private String originalPrice;
    private String originalPriceAmountMicros;
    /**
     * Micros amounts are the price times one million, as with the 99_000_000 that ExampleRunner
     * sets for its 99.00 product; at this level they are held as text, while the nested offer and
     * phase classes hold them as long.
     */
    private String priceAmountMicros;
    private String priceCurrencyCode;
    /**
     * A single one-time offer, beside a list of subscription offers; either stays null if its
     * setter is never called.
     */
    private OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails;
    private List<SubscriptionOfferDetails> subscriptionOfferDetails;

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPriceRegion(String priceRegion) {
        this.priceRegion = priceRegion;
    }

    public void setOriginalPrice(String originalPrice) {
        this.originalPrice = originalPrice;
    }

    public void setOriginalPriceAmountMicros(String originalPriceAmountMicros) {
        this.originalPriceAmountMicros = originalPriceAmountMicros;
    }

    public void setPriceAmountMicros(String priceAmountMicros) {
        this.priceAmountMicros = priceAmountMicros;
    }

    public void setPriceCurrencyCode(String priceCurrencyCode) {
        this.priceCurrencyCode = priceCurrencyCode;
    }

    public void setOneTimePurchaseOfferDetails(OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails) {
        this.oneTimePurchaseOfferDetails = oneTimePurchaseOfferDetails;
    }

    /**
     * The list is kept by reference, so changes the caller makes afterwards show in this object.
     */
    public void setSubscriptionOfferDetails(List<SubscriptionOfferDetails> subscriptionOfferDetails) {
        this.subscriptionOfferDetails = subscriptionOfferDetails;
    }

    /**
     * Being static, the nested classes need no ISkuDetails instance and are built through their
     * implicit no-argument constructors.
     */
    public static class OneTimePurchaseOfferDetails {
        private String offerIdToken;
        private String formattedPrice;
        private long priceAmountMicros;
        private String priceCurrencyCode;

        public void setOfferIdToken(String offerIdToken) {
            this.offerIdToken = offerIdToken;
        }

        public void setFormattedPrice(String formattedPrice) {
            this.formattedPrice = formattedPrice;
        }

        public void setPriceAmountMicros(long priceAmountMicros) {
            this.priceAmountMicros = priceAmountMicros;
        }

        public void setPriceCurrencyCode(String priceCurrencyCode) {
            this.priceCurrencyCode = priceCurrencyCode;
        }
    }

    public static class SubscriptionOfferDetails {
        private String offerId;
        private String offerToken;
        private String basePlanId;
        /**
         * Pricing comes through a PricingPhases wrapper, not a list directly, so reaching a phase
         * takes two steps: pricingPhases, then its pricingPhaseList.
         */
        private PricingPhases pricingPhases;
        private List<String> offerTags;

        public void setOfferId(String offerId) {
            this.offerId = offerId;
        }

        public void setOfferToken(String offerToken) {
            this.offerToken = offerToken;
        }

        public void setBasePlanId(String basePlanId) {
            this.basePlanId = basePlanId;
        }

        public void setPricingPhases(PricingPhases pricingPhases) {
            this.pricingPhases = pricingPhases;
        }

        public void setOfferTags(List<String> offerTags) {
            this.offerTags = offerTags;
        }
    }

    public static class PricingPhase {
        private String billingPeriod;
        /**
         * billingCycleCount and recurrenceMode are plain ints stored as given, with no range
         * check.
         */
        private int billingCycleCount;
        private String formattedPrice;
        private int recurrenceMode;
        private long priceAmountMicros;
        private String priceCurrencyCode;

        public void setBillingPeriod(String billingPeriod) {
            this.billingPeriod = billingPeriod;
        }

        public void setBillingCycleCount(int billingCycleCount) {
            this.billingCycleCount = billingCycleCount;
        }

        public void setFormattedPrice(String formattedPrice) {
            this.formattedPrice = formattedPrice;
        }

        public void setRecurrenceMode(int recurrenceMode) {
            this.recurrenceMode = recurrenceMode;
        }

        public void setPriceAmountMicros(long priceAmountMicros) {
            this.priceAmountMicros = priceAmountMicros;
        }

        public void setPriceCurrencyCode(String priceCurrencyCode) {
            this.priceCurrencyCode = priceCurrencyCode;
        }
    }

    /**
     * Only wraps the phase list; an empty or null list is stored as it comes.
     */
    public static class PricingPhases {
        private List<PricingPhase> pricingPhaseList;

        public void setPricingPhaseList(List<PricingPhase> pricingPhaseList) {
            this.pricingPhaseList = pricingPhaseList;
        }
    }
}
