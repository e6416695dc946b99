package com.iap.common.model;

import android.util.Log;

import com.iap.common.listener.ResultListener;
import com.xiaomi.billingclient.IBillingResultCallback;

/**
 * Success forwards the raw login data. On failure the code and message are only logged as a tag,
 * and the listener just gets onFailure.
 */
public final class LoginCallback extends IBillingResultCallback.Stub {

    public final IBillingClientImpl client;

    public final ResultListener listener;

    public LoginCallback(IBillingClientImpl client, ResultListener listener) {
        this.client = client;
        this.listener = listener;
    }

    @Override
    public final void onResponse(String data) {
        Log.d(client.tag, "doLogin：onSuccess");
        listener.onSuccess(data);
    }

    @Override
    public final void onResult(int code, String message) {
        Log.d(client.tag, "doLogin：onFailure");
        listener.onFailure();
    }

}
