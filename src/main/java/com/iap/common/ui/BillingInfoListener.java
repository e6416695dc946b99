package com.iap.common.ui;

import com.iap.common.listener.H5ResultListener;

public final class BillingInfoListener implements H5ResultListener {
    public final ClientPaymentWebActivity activity;

    public BillingInfoListener(ClientPaymentWebActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess(String response) {
        activity.paymentInfo = response;
        ClientPaymentWebActivity.sendPaymentInfoToPage(activity);
    }

    @Override
    public final void onError(int code, String msg) {
        activity.showError(msg);
    }
}
