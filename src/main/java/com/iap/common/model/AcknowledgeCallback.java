/*
 * Binder callback that turns the outcome of a remote acknowledge request into a billing result for
 * the client. Success becomes code 0 with a fixed message, failure keeps the remote code and
 * description, and each path first reports its own event number (26 or 27) before calling
 * notifyAcknowledgeResponse.
 */
package com.iap.common.model;

import com.xiaomi.billingclient.IBillingResultCallback;

public final class AcknowledgeCallback extends IBillingResultCallback.Stub {

    public final IBillingClientImpl client;

    public AcknowledgeCallback(IBillingClientImpl client) {
        this.client = client;
    }

    @Override
    public final void onResponse(String data) {
        client.reportEvent(26);
        ProxyBillingClient impl = (ProxyBillingClient) client;
        impl.notifyAcknowledgeResponse(impl.buildResult(0, "acknowledge purchase success"));
    }

    @Override
    public final void onResult(int code, String desc) {
        client.reportEvent(27);
        ProxyBillingClient impl = (ProxyBillingClient) client;
        impl.notifyAcknowledgeResponse(impl.buildResult(code, desc));
    }

}
