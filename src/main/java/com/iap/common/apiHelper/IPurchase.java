/*
 * Holds the parsed purchase fields as plain private state behind setters, with no validation or
 * conversion: every field has a setter, while only five of them, among them orderId, purchaseToken
 * and skus, can be read back. The class is abstract but declares no abstract method, so it is only
 * created through subclasses.
 */
package com.iap.common.apiHelper;

import java.util.List;

/**
 * Fields of a purchase as the billing service's JSON gives them.
 */
public abstract class IPurchase {
    private String packageName;
    private String orderId;
    private String purchaseToken;
    /**
     * Any int is stored as given; no range is checked here.
     */
    private int purchaseState;
    private boolean acknowledged;
    /**
     * Kept as text, not a number; nothing here parses or compares it.
     */
    private String purchaseTime;
    private int quantity;
    /**
     * The signature is stored as text with no check against the purchase data here.
     */
    private String signature;
    private String obfuscatedAccountId;
    private String obfuscatedProfileId;
    private String developerPayload;
    private boolean autoRenewing;
    /**
     * setSkus keeps the caller's list itself, not a copy, so later changes to that list show
     * through getSkus; null is stored as null.
     */
    private List<String> skus;

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public void setPurchaseState(int purchaseState) {
        this.purchaseState = purchaseState;
    }

    public void setAcknowledged(boolean acknowledged) {
        this.acknowledged = acknowledged;
    }

    public void setPurchaseTime(String purchaseTime) {
        this.purchaseTime = purchaseTime;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setObfuscatedAccountId(String obfuscatedAccountId) {
        this.obfuscatedAccountId = obfuscatedAccountId;
    }

    public String getObfuscatedProfileId() {
        return obfuscatedProfileId;
    }

    public void setObfuscatedProfileId(String obfuscatedProfileId) {
        this.obfuscatedProfileId = obfuscatedProfileId;
    }

    public void setDeveloperPayload(String developerPayload) {
        this.developerPayload = developerPayload;
    }

    public void setAutoRenewing(boolean autoRenewing) {
        this.autoRenewing = autoRenewing;
    }

    public List<String> getSkus() {
        return skus;
    }

    public void setSkus(List<String> skus) {
        this.skus = skus;
    }
}
