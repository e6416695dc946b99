/*
 * In-process counterpart of AcknowledgeCallback that implements ResultCallback, so results from a
 * local call reach the same notifyAcknowledgeResponse path: code 0 with a fixed message on
 * success, the given code and description on failure, and no event reporting on either path.
 */
package com.iap.common.model;

import com.iap.common.listener.ResultCallback;

public final class AcknowledgeListener implements ResultCallback {

    public final IBillingClientImpl client;

    public AcknowledgeListener(IBillingClientImpl client) {
        this.client = client;
    }

    @Override
    public final void onSuccess(String data) {
        // The cast requires the client to be a ProxyBillingClient. Any other implementation throws
        // ClassCastException.
        ProxyBillingClient impl = (ProxyBillingClient) client;
        impl.notifyAcknowledgeResponse(impl.buildResult(0, "acknowledge purchase success"));
    }

    @Override
    public final void onFailure(int code, String desc) {
        ProxyBillingClient impl = (ProxyBillingClient) client;
        impl.notifyAcknowledgeResponse(impl.buildResult(code, desc));
    }

}
