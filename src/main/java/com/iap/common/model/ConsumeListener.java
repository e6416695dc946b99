/*
 * ResultCallback version of ConsumeCallback for local calls. Success passes code 0 and the stored
 * purchase token to notifyConsumeResponse, failure passes the given code and description with an
 * empty token, and neither path reports an event. Both casts require the client to be a
 * ProxyBillingClient.
 */
package com.iap.common.model;

import com.iap.common.listener.ResultCallback;

public final class ConsumeListener implements ResultCallback {

    public final IBillingClientImpl client;

    public final String purchaseToken;

    public ConsumeListener(IBillingClientImpl client, String purchaseToken) {
        this.client = client;
        this.purchaseToken = purchaseToken;
    }

    @Override
    public final void onSuccess(String data) {
        ProxyBillingClient impl = (ProxyBillingClient) client;
        impl.notifyConsumeResponse(impl.buildResult(0, "consume purchase success"), purchaseToken);
    }

    @Override
    public final void onFailure(int code, String desc) {
        ProxyBillingClient impl = (ProxyBillingClient) client;
        impl.notifyConsumeResponse(impl.buildResult(code, desc), "");
    }

}
