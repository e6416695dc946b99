/*
 * Binder callback for a native purchase query: a response reports event 24 and is parsed by
 * dispatchQueryPurchases; a failure reports event 25 and is delivered as its code with an empty
 * list.
 */
package com.iap.common.model;

import com.xiaomi.billingclient.IBillingResultCallback;
import com.xiaomi.billingclient.api.BillingResult;

import java.util.Collections;

public final class PurchaseCallback extends IBillingResultCallback.Stub {
    public final IBillingClientImpl billing;

    public PurchaseCallback(IBillingClientImpl billing) {
        this.billing = billing;
    }

    @Override
    public void onResponse(String purchasesJson) {
        billing.reportEvent(24);
        billing.dispatchQueryPurchases(purchasesJson);
    }

    @Override
    public void onResult(int responseCode, String debugMsg) {
        billing.reportEvent(25);
        BillingResult queryResult = ((ProxyBillingClient) billing).buildResult(responseCode, debugMsg);
        ((ProxyBillingClient) billing).postQueryPurchases(queryResult, Collections.emptyList());
    }
}
