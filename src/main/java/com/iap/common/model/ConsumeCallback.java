/*
 * Binder callback for a remote consume request that forwards the result to notifyConsumeResponse
 * together with a purchase token. Success reports event 28 and passes code 0 plus the token given
 * at construction. Failure reports event 29 and passes the remote code and description with an
 * empty token instead.
 */
package com.iap.common.model;

import com.xiaomi.billingclient.IBillingResultCallback;

public final class ConsumeCallback extends IBillingResultCallback.Stub {

    public final IBillingClientImpl client;

    public final String purchaseToken;

    public ConsumeCallback(IBillingClientImpl client, String purchaseToken) {
        this.client = client;
        this.purchaseToken = purchaseToken;
    }

    @Override
    public final void onResponse(String data) {
        client.reportEvent(28);
        ProxyBillingClient impl = (ProxyBillingClient) client;
        impl.notifyConsumeResponse(impl.buildResult(0, "consume purchase success"), purchaseToken);
    }

    @Override
    public final void onResult(int code, String desc) {
        client.reportEvent(29);
        ProxyBillingClient impl = (ProxyBillingClient) client;
        impl.notifyConsumeResponse(impl.buildResult(code, desc), "");
    }

}
