/*
 * ResultCallback version of PurchaseQueryCallback without event reporting. Success hands the data
 * to dispatchSkuDetails, and failure posts the code and description with an empty list through
 * postSkuDetails. Only the failure path casts, so only it requires the client to be a
 * ProxyBillingClient.
 */
package com.iap.common.model;

import com.iap.common.listener.ResultCallback;

import java.util.Collections;

public final class PurchaseQueryListener implements ResultCallback {

    public final IBillingClientImpl client;

    public PurchaseQueryListener(IBillingClientImpl client) {
        this.client = client;
    }

    @Override
    public final void onSuccess(String data) {
        client.dispatchSkuDetails(data);
    }

    @Override
    public final void onFailure(int code, String desc) {
        ProxyBillingClient impl = (ProxyBillingClient) client;
        impl.postSkuDetails(impl.buildResult(code, desc), Collections.emptyList());
    }

}
