/*
 * Callback receiving a consume call's BillingResult and the purchase token involved.
 */
package com.xiaomi.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
