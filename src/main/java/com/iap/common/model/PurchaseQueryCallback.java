/*
 * Binder callback for a query whose outcome reaches the client's SKU-details path. Success reports
 * event 13 and hands the raw data to dispatchSkuDetails. Failure reports event 14 and posts the
 * remote code and description with an empty list through postSkuDetails.
 */
package com.iap.common.model;

import com.xiaomi.billingclient.IBillingResultCallback;

import java.util.Collections;

public final class PurchaseQueryCallback extends IBillingResultCallback.Stub {

    public final IBillingClientImpl client;

    public PurchaseQueryCallback(IBillingClientImpl client) {
        this.client = client;
    }

    @Override
    public final void onResponse(String data) {
        client.reportEvent(13);
        client.dispatchSkuDetails(data);
    }

    @Override
    public final void onResult(int code, String desc) {
        client.reportEvent(14);
        ProxyBillingClient impl = (ProxyBillingClient) client;
        impl.postSkuDetails(impl.buildResult(code, desc), Collections.emptyList());
    }

}
