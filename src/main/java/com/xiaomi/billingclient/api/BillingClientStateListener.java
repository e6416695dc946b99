/*
 * Callback for a billing connection: setup finishing with a result, or disconnecting.
 */
package com.xiaomi.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
