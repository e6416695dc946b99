/*
 * Adapts a binder result callback to a ResultListener: raw response data goes to onSuccess, while
 * on failure the code and message are dropped and only onFailure() is called.
 */
package com.iap.common.model;

import com.iap.common.listener.ResultListener;
import com.xiaomi.billingclient.IBillingResultCallback;

public final class LoginCallbackAdapter extends IBillingResultCallback.Stub {

    public final ResultListener listener;

    public LoginCallbackAdapter(ResultListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onResponse(String data) {
        listener.onSuccess(data);
    }

    @Override
    public final void onResult(int code, String message) {
        listener.onFailure();
    }

}
